/*
 * Shows one album: a header with poster, title, description and item count, above a grid of the
 * album's videos. onCreate sizes the header, the buttons and the loading spinner from the screen
 * width. getMediaSelfAlbum then fetches the items of the album whose id comes from the "videoId"
 * intent extra (0 if absent) and fills both the grid and the header. The delete button puts the
 * adapter into delete mode, where taps go to deletePosition instead of playing. The delete-list
 * button then either leaves that mode when nothing is marked, or shows the loading view and passes
 * the marked ids to deleteVideo.
 */
package smc.ng.activity.main.mediaself.home.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.fristvideo.R;

public class MediaSelfAlbumActivity extends Activity {

	/**
	 * btnDelete and btnDeleteList swap visibility to show which mode the grid is in.
	 */
	private View btnDelete;
	private TextView btnDeleteList;
	/**
	 * This loading view is made visible when marked items are passed on for deletion.
	 */
	private View loadding;

	private VideoAdapter videoAdapter;
	private QLAsyncImage asyncImage;
	private ImageView poster;
	private TextView title;
	private TextView describe;
	private TextView classify;
	private TextView count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediaself_home_album);

		asyncImage = new QLAsyncImage(this);

		View top = findViewById(R.id.top);
		top.setPadding(20, 30, 20, 30);

		int screenWidth = Public.getScreenWidthPixels(this);
		poster = (ImageView) top.findViewById(R.id.poster);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poster.getLayoutParams();
		// The poster is 0.3125 of the screen width with a 4:3 ratio; on a 1080-pixel screen it is
		// 337 by 252 pixels.
		params.width = (int) (0.3125 * screenWidth);
		params.height = (int) (0.75 * params.width);
		params.rightMargin = 20;
		// The width is kept in the tag so the reply can request a poster image sized to it.
		poster.setTag(params.width);

		title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);

		describe = (TextView) top.findViewById(R.id.describe);
		describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		classify = (TextView) top.findViewById(R.id.classify);
		classify.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		count = (TextView) top.findViewById(R.id.count);
		count.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		videoAdapter = new VideoAdapter(this, asyncImage);
		GridView videoList = (GridView) findViewById(R.id.video_list);
		videoList.setAdapter(videoAdapter);
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In delete mode a tap goes to deletePosition along with that row's delete icon,
				// instead of starting playback. The grid has no header, so position indexes the
				// adapter directly.
				if (videoAdapter.isDelete()) {
					videoAdapter.deletePosition(position,
							(ImageView) view.findViewById(R.id.btn_delete));
				} else {
					AlbumItem item = videoAdapter.getItem(position);
					PlayerManager.play(view.getContext(), item.getType(), 0, item.getId());
				}
			}
		});

		// The buttons are a tenth of the screen width, so on a 1080-pixel screen they are 108
		// pixels square. The delete-list button is 1.5 times as wide, 162 by 108.
		int btnHeight = screenWidth / 10;
		View btnBack = findViewById(R.id.btn_back);
		params = (RelativeLayout.LayoutParams) btnBack.getLayoutParams();
		params.width = btnHeight;
		params.height = btnHeight;
		params.setMargins(20, 0, 0, 30);
		btnBack.setOnClickListener(onClickListener);

		btnDelete = findViewById(R.id.btn_delete);
		params = (RelativeLayout.LayoutParams) btnDelete.getLayoutParams();
		params.width = btnHeight;
		params.height = btnHeight;
		params.setMargins(20, 0, 30, 30);
		btnDelete.setOnClickListener(onClickListener);

		btnDeleteList = (TextView) findViewById(R.id.btn_delete_list);
		btnDeleteList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		btnDeleteList.setText("删除");
		params = (RelativeLayout.LayoutParams) btnDeleteList.getLayoutParams();
		params.width = (int) (1.5 * btnHeight);
		params.height = btnHeight;
		params.setMargins(20, 0, 30, 30);
		btnDeleteList.setOnClickListener(onClickListener);

		loadding = findViewById(R.id.loadding);
		View loaddingProgress = loadding.findViewById(R.id.loadding_progress);
		params = (RelativeLayout.LayoutParams) loaddingProgress.getLayoutParams();
		// The spinner is a square one fifth of the screen width.
		params.width = Public.getScreenWidthPixels(this) / 5;
		params.height = params.width;

		// Every field the reply callback touches is assigned above, so the request starts last.
		getMediaSelfAlbum(getIntent().getIntExtra("videoId", 0));
	}

	@Override
	protected void onDestroy() {
		// Releases the image loader created in onCreate.
		asyncImage.release();
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	private void getMediaSelfAlbum(int id) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setName("获取自媒体专辑内容列表");
		httpUtil.setUrl(Public
				._getUrl("/topic-service/original/getVideoInfoByAlbum.to"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		// Requests the first page with a limit of 1000, ordered by createTime, so an album of up
		// to 1000 items arrives in one request.
		entity.put("start", 1);
		entity.put("limit", 1000);
		entity.put("orderBy", "createTime");
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsgAsString() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply
							.getReplyMsgAsString());
					if (jsonObj != null) {
						// Both the item list and the album details sit under "parameterMap"; if
						// that entry is missing, nothing is updated.
						jsonObj = QLJsonUtil.doJSONObject(jsonObj
								.get("parameterMap"));
						if (jsonObj != null) {
							// If "contentList" is missing, it falls back to "[]", which gives an
							// empty grid and a count of 0.
							String jsonStr = QLJsonUtil.doString(
									jsonObj.get("contentList"), "[]");
							List<AlbumItem> datas = Public.getGson().fromJson(
									jsonStr,
									new TypeToken<List<AlbumItem>>() {
									}.getType());
							videoAdapter.setDatas(datas);

							jsonStr = QLJsonUtil.doString(
									jsonObj.get("albumDetai"), "");
							MediaSelfAlbumInfo info = Public.getGson()
									.fromJson(jsonStr,
											MediaSelfAlbumInfo.class);
							// The image URL carries the poster width stored in the tag; a null
							// bitmap leaves the poster as it was.
							asyncImage.loadImage(
									Public._addParamsToImageUrl(
											info.getImgpath(),
											((Integer) poster.getTag()).intValue(), 0),
									new QLAsyncImage.ImageCallback() {

										@Override
										public void imageLoaded(Bitmap bitmap,
												String imageUrl) {
											if (bitmap != null) {
												poster.setImageBitmap(bitmap);
											}
										}
									});
							title.setText(info.getAlbumname());
							describe.setText("简介：" + info.getDescription());
							classify.setText("类型：");
							// The count is the number of items received, so it is capped by the
							// limit of 1000.
							count.setText("节目数：" + datas.size());
						}
					}
				}
			}
		});
	}

	private void deleteVideo(String ids) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setName("删除自媒体专辑内容");
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_delete:
				// Entering delete mode: the tapped button hides and the delete-list button takes
				// its place.
				v.setVisibility(View.INVISIBLE);
				btnDeleteList.setVisibility(View.VISIBLE);
				videoAdapter.setDelete(true);
				break;
			case R.id.btn_delete_list:
				String ids = videoAdapter.getDeleteIds();
				// With no marked ids, the button just leaves delete mode and brings btnDelete
				// back. Otherwise the loading view is shown and the ids go to deleteVideo.
				if (TextUtils.isEmpty(ids)) {
					v.setVisibility(View.INVISIBLE);
					btnDelete.setVisibility(View.VISIBLE);
					videoAdapter.setDelete(false);
				} else {
					loadding.setVisibility(View.VISIBLE);
					deleteVideo(ids);
				}
				break;
			}
		}
	};

}
