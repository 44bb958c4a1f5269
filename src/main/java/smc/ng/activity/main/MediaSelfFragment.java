/*
 * Shows a pager of content sections under a tab indicator, with a slide-in panel where the user
 * picks and orders which sections appear as tabs. The layout is inflated and the section list
 * fetched only once. The HTTP reply splits sections between the selected and unselected grid
 * adapters, using either a saved comma-separated id string or each section's recommend flag, then
 * feeds the selected list to the pager and saves the resulting order. Closing the panel pushes any
 * changes to the pager and storage. The tabEditor flag is shared by the click handlers, the drag
 * listener and the adapters, and animing blocks overlapping panel animations.
 */
package smc.ng.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.gridview.DragGridView;
import com.ng.custom.view.gridview.QLGridView;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.MediaSelfPagerAdapter;
import smc.ng.activity.search.SearchActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.TabsManager;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;

public class MediaSelfFragment extends Fragment {

	private View view;

	private TabPageIndicator indicator;
	private MediaSelfPagerAdapter pageAdapter;
	private GestureViewPager viewPager;

	private ImageView btnAddTab;

	private View tabPanel;
	private DragGridView tabSelectedList;
	private QLGridView tabUnselectedList;
	private TextView tabBtnEditor;
	private TextView tabSelectedText;
	private TextView tabUnselectedText;
	private TabSelectAdapter tabSelectedAdapter;
	private TabSelectAdapter tabUnselectedAdapter;

	private boolean tabEditor;
	private boolean animing;
	private Animation tabOutAnim;
	private Animation tabInAnim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is cached in a field, so a recreated view hierarchy reuses the same views
		// and does not repeat initView or the network request.
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.fragment_media_self, null);

			initView();
			getSectionList();
		}

		// A cached view may still be attached to its previous container; returning it while it has
		// a parent would make the framework's addView throw IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	private void initView() {
		// 初始化VewPager和IndicatorView
		viewPager = (GestureViewPager) view.findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(1);
		pageAdapter = new MediaSelfPagerAdapter(getActivity(), viewPager);
		viewPager.setAdapter(pageAdapter);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		indicator.setTextConfig(Public.textSize_30pt, false);
		indicator.setViewPager(viewPager);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Switching pages closes an open panel through the same click path as the button,
				// so the close animation and its saving logic still run.
				if (tabPanel.getVisibility() == View.VISIBLE) {
					btnAddTab.performClick();
				}

				if (!VideoPlayer.isRelease()) {
					VideoPlayer.release();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// 初始化搜索控件和调节频道按钮
		int sizeButton = (int) (Public.getScreenWidthPixels(getContext()) * 0.04);
		btnAddTab = (ImageView) view.findViewById(R.id.btn_add_tab);
		btnAddTab.setOnClickListener(clickListener);
		btnAddTab.getLayoutParams().width = sizeButton + 48;
		btnAddTab.setPadding(24, 0, 24, 0);
		ImageView btnSearch = (ImageView) view.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(clickListener);
		btnSearch.getLayoutParams().width = sizeButton + 48;
		btnSearch.setPadding(24, 0, 24, 0);

		// 初始化频道面板
		tabPanel = view.findViewById(R.id.tab_panel);
		View tabSelectedTopBar = view.findViewById(R.id.tab_selected_top_bar);
		tabSelectedTopBar.setPadding(20, 30, 20, 0);
		tabBtnEditor = (TextView) view.findViewById(R.id.tab_btn_editor);
		tabBtnEditor.setOnClickListener(clickListener);
		tabBtnEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		tabBtnEditor.setText("编辑");
		tabSelectedText = (TextView) view.findViewById(R.id.tab_selected_text);
		tabSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		tabSelectedText.setText("点击进入频道");
		tabUnselectedText = (TextView) view.findViewById(R.id.tab_unselected_text);
		tabUnselectedText.setPadding(20, 40, 0, 0);
		tabUnselectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		tabUnselectedText.setText("更多频道，请点击添加");
		tabSelectedAdapter = new TabSelectAdapter(true);
		tabSelectedList = (DragGridView) view.findViewById(R.id.tab_selected_list);
		// The first three positions are fixed; the adapter hides the delete mark for them.
		tabSelectedList.setFixedPostions(0, 1, 2);
		tabSelectedList.setPadding(10, 10, 10, 0);
		tabSelectedList.setAdapter(tabSelectedAdapter);
		tabSelectedList.setOnSortChangeListener(onSortChangeListener);
		tabSelectedList.setOnDragStatusChangeListener(onDragStatusChangeListener);
		tabSelectedList.setOnItemClickListener(onItemClickListener);
		tabUnselectedAdapter = new TabSelectAdapter(false);
		tabUnselectedList = (QLGridView) view.findViewById(R.id.tab_unselected_list);
		tabUnselectedList.setPadding(10, 10, 10, 0);
		tabUnselectedList.setAdapter(tabUnselectedAdapter);
		tabUnselectedList.setOnItemClickListener(onItemClickListener);
		tabOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		tabOutAnim.setAnimationListener(animAdapter);
		tabInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
		tabInAnim.setAnimationListener(animAdapter);
	}

	private void getSectionList() {
		// Requests up to 1000 child sections of section 37 for the current portal; the callback
		// runs once with the server reply.
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setUrl(Public._getUrl("/topic-service/section/subList.to"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 0);
		entity.put("limit", 1000);
		entity.put("portalId", Public.portalId);
		entity.put("id", 37);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					if (jsonObj != null) {
						// A missing jsonObject field falls back to "[]", so Gson yields an empty
						// list rather than null.
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						List<SectionInfo> list = Public.getGson().fromJson(jsonStr,
								new TypeToken<List<SectionInfo>>() {
								}.getType());
						SectionInfo section = new SectionInfo();
						section.setSectionname("最新");
						section.setJsonprameters("{\"recommend\":true}");
						// The "最新" and "图文" tabs are inserted at indexes 1 and 2, clamped to the
						// list size. With five server sections they land at 1 and 2; with none,
						// "最新" goes to 0 and then "图文" to min(2, 1) = 1.
						list.add(Math.min(1, list.size()), section);
						SectionInfo section1 = new SectionInfo();
						section1.setSectionname("图文");
						section1.setJsonprameters("{\"recommend\":true}");
						list.add(Math.min(2, list.size()), section1);
						StringBuilder tabStrs = new StringBuilder();
						TabsManager tabsManager = TabsManager.getTabsManager();
						String tabsStr = TabsManager.getTabsManager().getTabs(TabsManager.TabType.mediaSelf);
						JSONObject itemJsonObj;
						// Each item's jsonprameters string may carry a "new" flag for the badge
						// and a nested "section" object whose id and parent flag mark the item as
						// a section.
						for (SectionInfo info : list) {
							itemJsonObj = QLJsonUtil.doJSONObject(info.getJsonprameters());
							if (itemJsonObj != null) {
								info.setNewOnline(QLJsonUtil.doBoolean(itemJsonObj.get("new"), false));
								itemJsonObj = QLJsonUtil.doJSONObject(itemJsonObj.get("section"));
								if (itemJsonObj != null) {
									info.setSection(true);
									info.setSectionId(QLJsonUtil.doInt(itemJsonObj.get("id"), 0));
									info.setSectionParent(QLJsonUtil.doBoolean(itemJsonObj.get("parent"), false));
								}
							}
						}
						// With no saved tabs, every item goes to the selected grid unless its JSON
						// explicitly sets recommend to false. A missing recommend key counts as
						// true, and unparseable JSON also counts as selected.
						if (TextUtils.isEmpty(tabsStr) || tabsStr.split(",").length == 0) {
							for (SectionInfo info : list) {
								itemJsonObj = QLJsonUtil.doJSONObject(info.getJsonprameters());
								if (itemJsonObj != null
										&& QLJsonUtil.doBoolean(itemJsonObj.get("recommend"), true) == false) {
									tabUnselectedAdapter.infos.add(info);
								} else {
									tabSelectedAdapter.infos.add(info);
									tabStrs.append(info.getId() + ",");
								}
							}
						} else {
							// Saved ids keep their stored order. Each match moves from list to the
							// selected grid, so whatever is left becomes the unselected grid.
							// Saved ids that are no longer on the server are dropped, because
							// tabStrs is rebuilt only from matches.
							String[] strs = tabsStr.split(",");
							ArrayList<Integer> selectedIds = new ArrayList<>();
							for (String item : strs) {
								selectedIds.add(Integer.parseInt(item));
							}
							for (Integer id : selectedIds) {
								for (int i = 0; i < list.size(); i++) {
									SectionInfo info = list.get(i);
									if (info.getId() == id.intValue()) {
										tabSelectedAdapter.infos.add(list.get(i));
										tabStrs.append(id + ",");
										list.remove(i);
										break;
									}
								}
							}
							tabUnselectedAdapter.infos.addAll(list);
						}
						// The grids, pager and indicator are all refreshed before the id string is
						// saved, so the pager always shows exactly tabSelectedAdapter.infos.
						tabSelectedAdapter.notifyDataSetChanged();
						tabUnselectedAdapter.notifyDataSetChanged();
						pageAdapter.setDatas(tabSelectedAdapter.infos);
						indicator.notifyDataSetChanged();
						// Drops the trailing comma left by the loops above.
						tabStrs.setLength(tabStrs.length() - 1);
						tabsManager.setTabs(TabsManager.TabType.mediaSelf, tabStrs.toString());
					}
				}
			}
		});
	}

	/**
	 * Returns true whenever the panel is visible, after asking the button handler to close it, so
	 * the caller can treat the event as handled.
	 */
	public boolean hideTabPanel() {
		if (tabPanel.getVisibility() == View.VISIBLE) {
			btnAddTab.performClick();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called by the drag grid while sorting.
	 */
	private DragGridView.OnSortChangeListener onSortChangeListener = new DragGridView.OnSortChangeListener() {

		@Override
		public void change(ListAdapter adapter, int from, int to) {
			List<SectionInfo> datas = ((TabSelectAdapter) adapter).infos;
			SectionInfo custody = datas.get(from);
			if (from < to) {
				for (int i = from; i < to; i++) {
					datas.set(i, datas.get(i + 1));
				}
			} else {
				for (int i = from; i > to; i--) {
					datas.set(i, datas.get(i - 1));
				}
			}
			datas.set(to, custody);
		}

		@Override
		public void notifyDataSetChanged(ListAdapter adapter) {
			((TabSelectAdapter) adapter).notifyDataSetChanged();
		}
	};

	/**
	 * Called when the grid's drag state changes.
	 */
	private DragGridView.OnDragStatusChangeListener onDragStatusChangeListener = new DragGridView.OnDragStatusChangeListener() {

		@Override
		public boolean change(ListAdapter adapter, boolean dragStatus) {
			boolean result = !tabEditor;
			if (result) {
				if (dragStatus) {
					tabEditor = true;
					tabBtnEditor.setText("完成");
					tabSelectedText.setText("长按频道可拖动进行排序，单击可删除频道");
					tabSelectedList.setImmediately(true);
				}
				tabSelectedAdapter.notifyDataSetChanged();
				tabUnselectedAdapter.notifyDataSetChanged();
			}
			return result;
		}
	};

	/**
	 * Panel visibility changes only when an animation ends, so the visibility test in the button
	 * handler reflects the last finished transition.
	 */
	private AnimationAdapter animAdapter = new AnimationAdapter() {

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == tabInAnim) {
				tabPanel.setVisibility(View.VISIBLE);
			} else {
				// Any animation other than tabInAnim is treated as closing. The pager receives the
				// selected list, and the id order is saved only when setDatas returns true.
				tabPanel.setVisibility(View.INVISIBLE);
				if (pageAdapter.setDatas(tabSelectedAdapter.infos)) {
					indicator.notifyDataSetChanged();
					StringBuilder tabStr = new StringBuilder();
					for (SectionInfo info : tabSelectedAdapter.infos) {
						tabStr.append(info.getId() + ",");
					}
					tabStr.setLength(tabStr.length() - 1);
					TabsManager.getTabsManager().setTabs(TabsManager.TabType.mediaSelf, tabStr.toString());
				}
				// The tag holds the position tapped in the selected grid outside edit mode. Once
				// the pager is updated, the indicator jumps to that tab and the tag is cleared so
				// a later close does not jump again.
				if (tabPanel.getTag() != null) {
					indicator.setCurrentItem(Integer.parseInt(tabPanel.getTag().toString()));
					tabPanel.setTag(null);
				}
			}
			// Re-enables the add-tab button for the next open or close.
			animing = false;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_search:
				getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
				break;
			case R.id.btn_add_tab:
				// Taps that arrive while a panel animation is running are ignored; the direction
				// is chosen from the panel's current visibility.
				if (!animing) {
					animing = true;
					if (tabPanel.getVisibility() == View.VISIBLE) {
						tabPanel.startAnimation(tabOutAnim);
					} else {
						tabPanel.startAnimation(tabInAnim);
					}
				}
				break;
			// Toggles edit mode and its labels, passes the new mode to the drag grid, and
			// refreshes both grids so delete marks match the mode.
			case R.id.tab_btn_editor:
				if (tabEditor) {
					tabBtnEditor.setText("编辑");
					tabSelectedText.setText("点击进入频道");
				} else {
					tabBtnEditor.setText("完成");
					tabSelectedText.setText("长按频道可拖动进行排序，单击可删除频道");
				}
				tabEditor = !tabEditor;
				tabSelectedList.setImmediately(tabEditor);
				tabSelectedAdapter.notifyDataSetChanged();
				tabUnselectedAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			// In edit mode, tapping a selected tab moves it to the front of the unselected grid.
			// Otherwise the tapped position is remembered and the panel slides out, and the
			// animation end selects that tab.
			case R.id.tab_selected_list:
				if (tabEditor) {
					tabUnselectedAdapter.add(0, tabSelectedAdapter.getItem(position));
					tabSelectedAdapter.remove(position);
					tabSelectedAdapter.notifyDataSetChanged();
					tabUnselectedAdapter.notifyDataSetChanged();
				} else {
					tabPanel.setTag(position);
					tabPanel.startAnimation(tabOutAnim);
				}
				break;
			case R.id.tab_unselected_list:
				// Tapping an unselected tab, in either mode, appends it to the end of the selected
				// grid.
				tabSelectedAdapter.add(tabSelectedAdapter.getCount(), tabUnselectedAdapter.getItem(position));
				tabUnselectedAdapter.remove(position);
				tabSelectedAdapter.notifyDataSetChanged();
				tabUnselectedAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * A single adapter serves both grids: the selected flag picks the item layout and decoration.
	 * The fragment reads and edits infos directly.
	 */
	private class TabSelectAdapter extends BaseAdapter {

		private List<SectionInfo> infos;

		private boolean selected;
		private int padding;
		private int tabAddOffset;
		private int tabNewOffset;

		public TabSelectAdapter(boolean selected) {
			this.selected = selected;
			infos = new ArrayList<SectionInfo>();
			// Sizes scale with screen width. On a 1080 px screen, padding is 27, tabAddOffset is
			// 16 (33.75 / 2 truncated) and tabNewOffset is 8 (8.4375 truncated).
			int mediaSelfWidth = Public.getScreenWidthPixels(getActivity());
			padding = (int) (mediaSelfWidth * 0.025);
			tabAddOffset = (int) (mediaSelfWidth * 0.03125 / 2);
			tabNewOffset = (int) (mediaSelfWidth * 0.0078125);
		}

		public void add(int location, SectionInfo data) {
			infos.add(location, data);
		}

		public void remove(int location) {
			infos.remove(location);
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public SectionInfo getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids change whenever items move.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// convertView is ignored, and a new item view is inflated on every call.
			if (selected) {
				view = View.inflate(getActivity(), R.layout.item_home_tab_selected, null);
				// The delete mark shows only in edit mode and never on the fixed first three
				// positions.
				if (tabEditor && !tabSelectedList.isFixedPostions(position)) {
					view.findViewById(R.id.tab_delete).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.tab_delete).setVisibility(View.INVISIBLE);
				}
			} else {
				view = View.inflate(getActivity(), R.layout.item_home_tab_unselected, null);
				View tabNew = view.findViewById(R.id.tab_new);
				((RelativeLayout.LayoutParams) tabNew.getLayoutParams()).rightMargin = -tabNewOffset;
				// The badge follows the "new" flag parsed from jsonprameters in getSectionList.
				if (infos.get(position).isNewOnline()) {
					tabNew.setVisibility(View.VISIBLE);
				} else {
					tabNew.setVisibility(View.INVISIBLE);
				}
			}
			view.setPadding(tabAddOffset, 10, 0, 10);
			TextView text = (TextView) view.findViewById(R.id.tab_name);
			// Selected items get a top margin of tabAddOffset for the delete mark, and unselected
			// items get the smaller tabNewOffset; both use tabAddOffset on the right and bottom.
			if (selected) {
				((RelativeLayout.LayoutParams) text.getLayoutParams()).setMargins(0, tabAddOffset, tabAddOffset,
						tabAddOffset);
			} else {
				((RelativeLayout.LayoutParams) text.getLayoutParams()).setMargins(0, tabNewOffset, tabAddOffset,
						tabAddOffset);
			}
			text.setPadding(0, padding, 0, padding);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
			text.setText(infos.get(position).getSectionname());
			return view;
		}
	}
}
