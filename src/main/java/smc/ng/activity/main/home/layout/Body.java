/*
 * Builds one home-page section block: a title bar with optional links on the right and a content
 * area whose form depends on the section's showmode. Showmode 10 uses a fixed five-slot layout
 * driven by BodyNoneListAdapter; 6, 8, 9 and 11 use a TableView with a grid or FM adapter. The
 * constructor creates the adapter before fetching content, because the HTTP reply pushes the
 * parsed list into that adapter. Tapping an item opens the player, and tapping a title link opens
 * SectionActivity.
 */
package smc.ng.activity.main.home.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import smc.ng.activity.main.home.layout.adapter.BodyNoneListAdapter;
import smc.ng.activity.main.home.layout.adapter.ContentAdapter;
import smc.ng.activity.main.home.layout.adapter.FMAdapter;
import smc.ng.activity.main.home.layout.adapter.LayoutAdapter;
import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.data.pojo.SectionJson;
import smc.ng.data.pojo.SectionJsonData;
import smc.ng.fristvideo.R;

public class Body {

	private Context context;
	private View view;
	private LayoutAdapter adapter;
	private TableView list;
	/**
	 * Section showmode; it selects the title-bar variant, whether a list or the fixed layout is
	 * used, and the list's column count and adapter.
	 */
	private int type;

	/** 根据配置信息，创建首页主体布局 */
	public Body(Context context, QLAsyncImage asyncImage, ViewGroup.LayoutParams layout, SectionInfo info) {
		this.context = context;
		type = info.getShowmode();
		SectionJson json = new SectionJson(info.getJsonprameters());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Showmode 9 gives the layout params to the root and uses the compact title bar; every
		// other mode gives them to the title bar instead.
		if(9 == type){
			root.setLayoutParams(layout);
			root.addView(createTopBar(info.getSectionname(), json));
		}else {
			root.addView(createTopBar(layout, info.getSectionname(), json));
		}
		if (10 == type) {
			// The adapter must exist before initView runs, since initItem casts it to
			// BodyNoneListAdapter and registers each slot with it.
			adapter = new BodyNoneListAdapter(context, asyncImage);
			root.addView(initView(View.inflate(context, R.layout.home_tab_layout_body, null)));
		} else {
			initList(asyncImage);
			root.addView(list);
		}
		view = root;
		// Runs last so the adapter is already set when the asynchronous reply calls setInfos on
		// it.
		getSectionContentInfo(info.getId());
	}
	
	

	/** 创建栏目标题 */
	private View createTopBar(LayoutParams layout, String name, SectionJson json) {
		RelativeLayout topBar = new RelativeLayout(context);
		topBar.setLayoutParams(layout);

		TextView text = new TextView(context);
		text.setTextColor(Color.rgb(69, 69, 69));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		Drawable drawable = null;
		// Icon index 0, 1 and 2 picks the recommend, praise or like title drawable.
		switch (json.getIcon()) {
		case 0:
			drawable = context.getResources().getDrawable(R.drawable.img_item_tab_recommend_name);
			break;
		case 1:
			drawable = context.getResources().getDrawable(R.drawable.img_item_tab_recommend_name_praise);
			break;
		case 2:
			drawable = context.getResources().getDrawable(R.drawable.img_item_tab_recommend_name_like);
			break;
		}
		// setCompoundDrawables draws a drawable only within its bounds, so they are set here to
		// its minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		text.setCompoundDrawables(drawable, null, null, null);
		text.setText(name);
		text.setCompoundDrawablePadding(5);
		topBar.addView(text);

		createTopBarRight(topBar, json.getDatas());

		return topBar;
	}
	
	/** 创建栏目标题 */
	private View createTopBar(String name, SectionJson json) {
		RelativeLayout topBar;
		LinearLayout leftBar;
		TextView text;
		// Side length of the square icon box, 5.5% of the screen width, e.g. 1080 * 0.055 = 59
		// pixels.
		int userRange = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.055);
		
		topBar = new RelativeLayout(context);
		topBar.setGravity(Gravity.CENTER_VERTICAL);
		topBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		leftBar = new LinearLayout(context);
		leftBar.setOrientation(LinearLayout.HORIZONTAL);
		topBar.addView(leftBar);
		
		RelativeLayout imgParent = new RelativeLayout(context);
		imgParent.setLayoutParams(new LayoutParams(userRange, userRange));
		leftBar.addView(imgParent);
		
		text = new TextView(context);
		// A 1-pixel-wide strip, half the box tall (29 on a 59-pixel box), anchored bottom-centre;
		// it is added before the icon, so it is drawn beneath it.
		android.widget.RelativeLayout.LayoutParams rParams = new android.widget.RelativeLayout.LayoutParams(1, userRange/2);
		rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		text.setLayoutParams(rParams);
		text.setBackgroundColor(context.getResources().getColor(R.color.app_style));
		imgParent.addView(text);
		
		ImageView img = new ImageView(context);
		img.setLayoutParams(new LayoutParams(userRange, userRange));
		img.setScaleType(ScaleType.CENTER);
		img.setImageResource(R.drawable.img_item_tab_recommend_name);
		imgParent.addView(img);
		
		text = new TextView(context);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, userRange);
		lParams.leftMargin = 5;
		lParams.gravity = Gravity.CENTER_HORIZONTAL;
		text.setLayoutParams(lParams);
		text.setTextColor(Color.rgb(69, 69, 69));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		text.setText(name);
		leftBar.addView(text);

		createTopBarRight(topBar, json.getDatas());

		return topBar;
	}

	/** 创建栏目标题的右侧部分 */
	private void createTopBarRight(RelativeLayout topBar, List<SectionJsonData> datas) {
		// Shows at most the first three entries, with a divider between neighbours; any further
		// entries are ignored, and a null or empty list adds no right bar.
		if (datas != null) {
			LinearLayout rightBar = null;
			if (!datas.isEmpty()) {
				rightBar = new LinearLayout(context);
				rightBar.addView(createTextView(datas.get(0)));
			}
			if (datas.size() > 1) {
				rightBar.addView(createDivider());
				rightBar.addView(createTextView(datas.get(1)));
			}
			if (datas.size() > 2) {
				rightBar.addView(createDivider());
				rightBar.addView(createTextView(datas.get(2)));
			}
			// Right-aligned and vertically centred inside the title bar.
			if (rightBar != null) {
				topBar.addView(rightBar);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				rightBar.setLayoutParams(params);
			}
		}
	}

	/** 创建TextView */
	private View createTextView(final SectionJsonData info) {
		new TextView(context);
		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		text.setTextColor(Color.rgb(120, 79, 46));
		text.setText(info.getName());
		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens SectionActivity with the entry's "parent" flag and "id" as extras.
				Intent intent = new Intent(context, SectionActivity.class);
				intent.putExtra("parent", info.isParent());
				intent.putExtra("id", info.getId());
				context.startActivity(intent);
			}
		});
		return text;
	}
	

	/** 创建分割线 */
	private View createDivider() {
		TextView divider = new TextView(context);
		divider.setBackgroundColor(Color.rgb(120, 79, 46));
		// A 1 dp wide bar that fills the row height, with 15 pixels of space on each side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Public.dip2px(context, 1), LayoutParams.FILL_PARENT);
		params.setMargins(15, 0, 15, 0);
		divider.setLayoutParams(params);
		return divider;
	}

	/** 初始化列表 */
	private void initList(QLAsyncImage asyncImage) {
		list = new TableView(context);
		list.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		list.setOnItemClickListener(new TableView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The adapter item is cast to SectionContentInfo and its type, section id and
				// content id are passed to PlayerManager.
				SectionContentInfo info = (SectionContentInfo) adapter.getItem(position);
				PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId());
			}
		});
		// Showmode 9 is a single-column FM list; 6 gives 2 columns and 8 or 11 give 3, each using
		// ContentAdapter with the showmode passed in.
		switch (type) {
		case 9:// FM推荐
			list.setNumColumns(1);
			adapter = new FMAdapter(context, asyncImage);
			list.setAdapter(adapter);
			break;
		case 6:
		case 8:
		case 11:
			list.setNumColumns(type==6? 2: 3);
			list.setPadding(20, 0, 0, 0);
			adapter = new ContentAdapter(context, asyncImage, type);
			list.setAdapter(adapter);
			break;
		}
	}

	/** 初始化 统一展示页面 */
	private View initView(View view) {
		view.setPadding(20, 0, 0, 0);

		int imgWidth = Public.getScreenWidthPixels(context);
		// Negative right margin for each corner badge, e.g. 1080 * 0.10625 / 10 = 11.475, which
		// truncates to 11 pixels.
		int cornerOffset = (int) (imgWidth * 0.10625 / 10);

		// Five fixed slots; only item_top and item_bottom are laid out with the special margin
		// rules.
		initItem(view.findViewById(R.id.item), cornerOffset, false).setPadding(0, 30, 0, 0);
		initItem(view.findViewById(R.id.item_top), cornerOffset, true).setPadding(0, 30, 0, 0);
		initItem(view.findViewById(R.id.item_bottom), cornerOffset, true).setPadding(0, 0, 0, 0);
		initItem(view.findViewById(R.id.item_left), cornerOffset, false).setPadding(0, 30, 0, 0);
		initItem(view.findViewById(R.id.item_right), cornerOffset, false).setPadding(0, 30, 0, 0);

		return view;
	}

	/** 初始化一个视图 */
	private View initItem(View item, int cornerOffset, boolean special) {
		ImageView img = (ImageView) item.findViewById(R.id.img);
		((RelativeLayout.LayoutParams) img.getLayoutParams()).rightMargin = 20;

		ImageView corner = (ImageView) item.findViewById(R.id.corner);
		((RelativeLayout.LayoutParams) corner.getLayoutParams()).rightMargin = -cornerOffset;

		TextView name = (TextView) item.findViewById(R.id.name);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		TextView synopsis = (TextView) item.findViewById(R.id.synopsis);
		synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		// The casts follow each slot's parent layout: in special slots the name sits in a
		// RelativeLayout, in the others in a LinearLayout. A wrong flag throws ClassCastException.
		if (special) {
			((RelativeLayout.LayoutParams) name.getLayoutParams()).setMargins(0, 10, 20, 0);
			((LinearLayout.LayoutParams) synopsis.getLayoutParams()).rightMargin = 20;
		} else {
			((LinearLayout.LayoutParams) name.getLayoutParams()).setMargins(0, 10, 20, 0);
			((LinearLayout.LayoutParams) synopsis.getLayoutParams()).setMargins(0, 10, 20, 0);
		}

		((BodyNoneListAdapter) adapter).addView(item, img, name, synopsis);

		return item;
	}

	/** 获取主体 View */
	public View getView() {
		return view;
	}

	/** 获取内容数据 */
	private void getSectionContentInfo(int id) {
		// Sends the same content-list request as the banner (start 1, limit 1000, portalId,
		// section id).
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
				if (reply.getReplyMsg() != null){
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					if (jsonObj != null) {
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						List<SectionContentInfo> list = Public.getGson().fromJson(jsonStr,
								new TypeToken<List<SectionContentInfo>>(){}.getType());
						// The adapter is refreshed only when a list is parsed; a failed or empty
						// reply leaves the current content unchanged.
						if (list != null) {
							adapter.setInfos(list);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
	
	/** 
	 * 获取用于展示内容数据的适配器
	 * @return LayoutAdapter
	 */
	public LayoutAdapter getAdapter() {
		return adapter;
	}

}
