/*
 * Builds the top block of a section's layered layout and fills it from one content-list request
 * for that section. The constructor picks the view by show mode: mode 2 uses the inflated header
 * layout alone, and every other mode wraps that layout in a vertical LinearLayout with a TableView
 * grid below it. init then looks up the banner views inside whichever view was built, and only
 * after that is the request sent. When a non-empty list comes back, its first item becomes the
 * banner (image, title and click-to-play), and the remaining items go to the grid adapter if a
 * grid exists.
 */
package smc.ng.activity.main.home.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gridview.TableView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.layout.adapter.ContentAdapter;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.R;

/** 层式布局头部 **/

public class Header {
	private View view;
	private Context context;
	/**
	 * Show mode taken from the section info: 2 means banner only, 3 gives a two-column grid, and
	 * any other value gives three columns.
	 */
	private int type;
	/**
	 * Stays null in mode 2; init and the reply callback test this null to skip all grid work.
	 */
	private TableView list;
	
	private ContentAdapter contentAdapter;

	// 顶部banner
	private ImageView banner;
	private TextView bannerName;

	private QLAsyncImage asyncImage;

	/**
	 * 
	 * @param context
	 * @param asyncImage
	 * @param info
	 *            该栏目的信息
	 */
	@SuppressWarnings("deprecation")
	public Header(Context context, QLAsyncImage asyncImage, SectionInfo info) {
		this.context = context;
		this.asyncImage = asyncImage;

		// The mode is read before any view is built because it decides which view tree is made.
		type = info.getShowmode();

		if (2 == type) {
			view = View.inflate(context, R.layout.home_tab_layout_header, null);
		} else {
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			// Padding values here and below are raw pixels, not dp.
			root.setPadding(0, 0, 0, 15);

			View bannel = View.inflate(context, R.layout.home_tab_layout_header, null);
			bannel.setPadding(20, 20, 20, 0);
			root.addView(bannel);

			list = new TableView(context);
			list.setPadding(20, 0, 0, 0);
			list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			root.addView(list);

			view = root;
		}

		// Runs before the request so that banner, bannerName and contentAdapter are already
		// assigned when the reply callback writes to them.
		init();
		getSectionContentInfo(info.getId());
	}

	private void init() {
		banner = (ImageView) view.findViewById(R.id.banner);

		bannerName = (TextView) view.findViewById(R.id.name);
		bannerName.setPadding(20, 10, 0, 5);
		bannerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		// 栏目内容布局的切换
		if (list != null) {
			if (3 == type) {
				list.setNumColumns(2);
			} else {
				list.setNumColumns(3);
			}

			// The same show mode is passed on, so the adapter picks its item layout and image
			// width to match the column count set above.
			contentAdapter = new ContentAdapter(context, asyncImage, type);
			list.setAdapter(contentAdapter);
			list.setOnItemClickListener(new TableView.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Positions index the adapter's list, which no longer holds the banner item,
					// so position 0 is the second item of the reply.
					SectionContentInfo info = contentAdapter.getItem(position);
					PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId());
				}
			});
		}
	}

	public View getView() {
		return view;
	}

	/**
	 * Asks for items from start 1 with a limit of 1000, so in practice the whole section comes
	 * back in one page.
	 */
	private void getSectionContentInfo(int id) {
		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setUrl(Public._getUrl("/topic-service/section/contentList.to"));

		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 1);
		entity.put("limit", 1000);
		entity.put("portalId", Public.portalId);
		entity.put("id", id);

		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					if (jsonObj != null) {
						// Reads the "jsonObject" field as a string with "[]" given as the default,
						// which Gson parses as an empty list.
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						List<SectionContentInfo> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<SectionContentInfo>>() {
						}.getType());
						// An empty or null list leaves the banner and grid as they are.
						if (list != null && !list.isEmpty()) {
							final SectionContentInfo info = list.get(0);
							// The image is requested at half the screen width with height 0; on a
							// 1080 px wide screen that asks for 540 px.
							asyncImage.loadImage(Public._addParamsToImageUrl(info.getCover(), Public.getScreenWidthPixels(context) / 2, 0), new QLAsyncImage.ImageCallback() {

								@Override
								public void imageLoaded(Bitmap bitmap, String imageUrl) {
									if (bitmap != null) {
										// FIT_XY is only set once a bitmap arrives, so the
										// layout's own scale type applies until then.
										banner.setScaleType(ImageView.ScaleType.FIT_XY);
										banner.setImageBitmap(bitmap);
									}
								}
							});
							banner.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId());
								}
							});

							bannerName.setText(list.get(0).getShowName());
							// The banner item is taken out before the list goes to the grid; a
							// reply of 7 items gives 1 banner and 6 grid cells.
							list.remove(0);

							// Null in mode 2, so the remaining items are dropped there.
							if (contentAdapter != null) {
								contentAdapter.setInfos(list);
								contentAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
	}
}
