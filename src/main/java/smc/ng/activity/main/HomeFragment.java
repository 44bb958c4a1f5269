/*
 * Builds the home screen: a swipeable pager of section tabs with an indicator, plus a slide-in
 * panel where the user adds, removes and reorders tabs. On first view creation it inflates the
 * layout, wires the listeners and fetches the section list over HTTP. The reply is split into a
 * selected and an unselected list, using the comma-separated id string kept by TabsManager or,
 * when none is stored, each section's "recommend" flag. Two TabSelectAdapter instances hold those
 * lists. When the panel slides out, the pager is refreshed from the selected list and the new
 * order is written back to TabsManager. The animing flag keeps panel animations from overlapping,
 * and tabEditor switches the panel between navigation mode and edit mode.
 */
package smc.ng.activity.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.ng.custom.view.gridview.DragGridView.OnDragStatusChangeListener;
import com.ng.custom.view.gridview.DragGridView.OnSortChangeListener;
import com.ng.custom.view.gridview.QLGridView;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.HomePagerAdapter;
import smc.ng.activity.main.home.TabFragment;
import smc.ng.activity.search.SearchActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.TabsManager;
import smc.ng.data.manager.TabsManager.TabType;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;

public class HomeFragment extends Fragment {
	/**
	 * Cached across onCreateView calls, so the layout, listeners and fetched tab lists survive
	 * when the fragment's view is recreated.
	 */
	private View view;
	private HomePagerAdapter pageAdapter;
	private GestureViewPager viewPager;
	private TabPageIndicator indicator;

	private View topBar, tabPanel;
	private ImageView btnAddTab;
	private TextView tabBtnEditor, tabSelectedText, tabUnselectedText;
	private TabSelectAdapter tabSelectedAdapter, tabUnselectedAdapter;
	private DragGridView tabSelectedList;
	private QLGridView tabUnselectedList;
	private Animation tabOutAnim, tabInAnim;

	/**
	 * animing stays true from the start of a panel animation until animAdapter.onAnimationEnd.
	 * tabEditor is true while the panel is in edit mode, which shows delete marks and makes
	 * dragging immediate.
	 */
	private boolean animing, tabEditor;

	/**
	 * Keeps the selected adapter's backing list in step with the item moves DragGridView reports
	 * while dragging.
	 */
	private OnSortChangeListener onSortChangeListener = new OnSortChangeListener() {

		@Override
		public void notifyDataSetChanged(ListAdapter adapter) {
			((TabSelectAdapter) adapter).notifyDataSetChanged();
		}

		@Override
		public void change(ListAdapter adapter, int fromPosition, int toPosition) {
			// Moves the item at fromPosition to toPosition by shifting every item between them one
			// step toward fromPosition. Example: [A,B,C,D] with 1 to 3 saves B, sets positions 1
			// and 2 to C and D, then puts B at 3, giving [A,C,D,B].
			List<SectionInfo> datas = ((TabSelectAdapter) adapter).infos;
			SectionInfo custody = datas.get(fromPosition);
			if (fromPosition < toPosition) {
				for (int i = fromPosition; i < toPosition; i++) {
					datas.set(i, datas.get(i + 1));
				}
			} else {
				for (int i = fromPosition; i > toPosition; i--) {
					datas.set(i, datas.get(i - 1));
				}
			}
			datas.set(toPosition, custody);
		}
	};

	private OnDragStatusChangeListener onDragStatusChangeListener = new OnDragStatusChangeListener() {

		@Override
		public boolean change(ListAdapter adapter, boolean dragging) {
			// yes is true only when edit mode is off on entry. If a drag starts then, edit mode is
			// entered with the same labels and immediate drag as the editor button gives. The
			// adapters are refreshed so the delete marks appear.
			boolean yes = !HomeFragment.this.tabEditor;
			if (yes) {
				if (dragging) {
					HomeFragment.this.tabEditor = true;
					HomeFragment.this.tabBtnEditor.setText("完成");
					HomeFragment.this.tabSelectedText.setText("长按频道可拖动进行排序，单击可删除频道");
					HomeFragment.this.tabSelectedList.setImmediately(true);
				}
				HomeFragment.this.tabSelectedAdapter.notifyDataSetChanged();
				HomeFragment.this.tabUnselectedAdapter.notifyDataSetChanged();
			}

			return yes;
		}
	};

	/**
	 * Shared by both panel animations. onAnimationEnd tells them apart by comparing the animation
	 * with tabInAnim by identity.
	 */
	private AnimationAdapter animAdapter = new AnimationAdapter() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clicking the editor button while in edit mode toggles it off, so the panel is back
			// in navigation mode after each open or close.
			if (HomeFragment.this.tabEditor)
				HomeFragment.this.tabBtnEditor.performClick();
			if (animation == HomeFragment.this.tabInAnim) {
				HomeFragment.this.tabPanel.setVisibility(View.VISIBLE);
			} else {
				HomeFragment.this.tabPanel.setVisibility(View.INVISIBLE);
				// The indicator is refreshed and the tab order saved only when setDatas returns
				// true. The saved value is the ids joined by commas, for example ids 5, 9 and 2
				// give "5,9,2".
				if (HomeFragment.this.pageAdapter
						.setDatas(HomeFragment.this.tabSelectedAdapter.infos)) {
					HomeFragment.this.indicator.notifyDataSetChanged();
					StringBuilder tabStr = new StringBuilder();
					for (SectionInfo info : HomeFragment.this.tabSelectedAdapter.infos) {
						tabStr.append(info.getId() + ",");
					}
					// drop the trailing separator
					if (tabStr.length() > 0)
						tabStr.setLength(tabStr.length() - 1);
					TabsManager.getTabsManager().setTabs(TabType.home,
							tabStr.toString());
				}
				// The tag holds a position set by tapping a selected tab in navigation mode. After
				// the panel closes, the pager jumps to that page. The tag is then cleared so later
				// closes do not jump again.
				if (HomeFragment.this.tabPanel.getTag() != null) {
					HomeFragment.this.indicator.setCurrentItem(Integer
							.parseInt(HomeFragment.this.tabPanel.getTag()
									.toString()));
					HomeFragment.this.tabPanel.setTag(null);
				}
			}
			// Reset only here, so the add-tab button ignores taps until the running animation
			// ends.
			HomeFragment.this.animing = false;
		}
	};

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_search:
				getActivity().startActivity(
						new Intent(getActivity(), SearchActivity.class));
				break;
			case R.id.btn_add_tab:
				// Ignores taps while an animation runs. Otherwise it slides the panel out if it is
				// visible, or in if it is not.
				if (!HomeFragment.this.animing) {
					HomeFragment.this.animing = true;
					if (HomeFragment.this.tabPanel.getVisibility() == View.VISIBLE)
						HomeFragment.this.tabPanel
								.startAnimation(HomeFragment.this.tabOutAnim);
					else
						HomeFragment.this.tabPanel
								.startAnimation(HomeFragment.this.tabInAnim);
				}
				break;
			case R.id.tab_btn_editor:

				// Toggles edit mode and swaps the button label and hint text. Dragging is
				// immediate only in edit mode. Both adapters are refreshed so the delete marks
				// follow the mode.
				if (tabEditor) {
					HomeFragment.this.tabBtnEditor.setText("编辑");
					HomeFragment.this.tabSelectedText.setText("点击进入频道");
				} else {
					HomeFragment.this.tabBtnEditor.setText("完成");
					HomeFragment.this.tabSelectedText
							.setText("长按频道可拖动进行排序，单击可删除频道");
				}
				tabEditor = !tabEditor;
				HomeFragment.this.tabSelectedList.setImmediately(tabEditor);
				HomeFragment.this.tabSelectedAdapter.notifyDataSetChanged();
				HomeFragment.this.tabUnselectedAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Serves both grids and tells them apart by the id of the clicked list.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> list, View component,
				int position, long id) {
			switch (list.getId()) {
			case R.id.tab_selected_list:
				// In edit mode, tapping a selected tab moves it to the front of the unselected
				// list. getItem must run before remove, because remove shifts the positions that
				// follow. In navigation mode the position is stored in the panel tag and the panel
				// closes, and onAnimationEnd then selects that page.
				if (HomeFragment.this.tabEditor) {
					HomeFragment.this.tabUnselectedAdapter.add(0,
							HomeFragment.this.tabSelectedAdapter
									.getItem(position));
					HomeFragment.this.tabSelectedAdapter.remove(position);
					HomeFragment.this.tabSelectedAdapter.notifyDataSetChanged();
					HomeFragment.this.tabUnselectedAdapter.notifyDataSetChanged();
				} else {
					HomeFragment.this.tabPanel.setTag(position);
					HomeFragment.this.tabPanel
							.startAnimation(HomeFragment.this.tabOutAnim);
				}
				break;
			// In either mode, tapping an unselected tab appends it to the end of the selected
			// list.
			case R.id.tab_unselected_list:
				HomeFragment.this.tabSelectedAdapter
						.add(HomeFragment.this.tabSelectedAdapter.getCount(),
								HomeFragment.this.tabUnselectedAdapter
										.getItem(position));
				HomeFragment.this.tabUnselectedAdapter.remove(position);
				HomeFragment.this.tabSelectedAdapter.notifyDataSetChanged();
				HomeFragment.this.tabUnselectedAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, listener wiring and the network fetch happen only on the first call, while
		// view is still null.
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.fragment_main_home, null);
			initView();
			getHomeSectionList();
		}
		// The cached view may still be attached to the container from an earlier creation. A view
		// can have only one parent, so it is detached before being returned to be added again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {

		viewPager = (GestureViewPager) view.findViewById(R.id.pager);
		// Keeps one page on each side of the current page alive.
		viewPager.setOffscreenPageLimit(1);
		pageAdapter = new HomePagerAdapter(getActivity(), viewPager);
		viewPager.setAdapter(pageAdapter);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		indicator.setTextConfig(Public.textSize_30pt, false);
		indicator.setViewPager(viewPager);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Changing page closes an open panel through the add-tab button, so the animing
				// guard still applies. Any active video player is released so playback does not
				// carry over from the previous page.
				if (HomeFragment.this.tabPanel.getVisibility() == View.VISIBLE)
					HomeFragment.this.btnAddTab.performClick();
				if (!VideoPlayer.isRelease())
					VideoPlayer.release();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The current page is asked to load only once scrolling settles.
				// getFragmentByIndex may return null, or a fragment that is not a TabFragment, and
				// both are skipped.
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					Fragment homeSection = HomeFragment.this.viewPager
							.getFragmentByIndex(HomeFragment.this.viewPager
									.getCurrentItem());
					if (homeSection != null
							&& homeSection instanceof TabFragment)
						((TabFragment) homeSection).loadPage();
					break;
				}
			}

		});

		topBar = view.findViewById(R.id.top_bar);

		// Each top button is 4% of the screen width plus 48, which covers the 24 padding on each
		// side. On a 1080-pixel-wide screen that is 43 + 48 = 91.
		int buttonWidth = (int) (Public.getScreenWidthPixels(getContext()) * 0.04);
		btnAddTab = (ImageView) view.findViewById(R.id.btn_add_tab);
		btnAddTab.setOnClickListener(clickListener);
		btnAddTab.getLayoutParams().width = buttonWidth + 48;
		btnAddTab.setPadding(24, 0, 24, 0);
		ImageView btnSearch = (ImageView) view.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(clickListener);
		btnSearch.getLayoutParams().width = buttonWidth + 48;
		btnSearch.setPadding(24, 0, 24, 0);

		tabPanel = view.findViewById(R.id.tab_panel);
		view.findViewById(R.id.tab_selected_top_bar).setPadding(20, 30, 20, 0);
		tabBtnEditor = (TextView) view.findViewById(R.id.tab_btn_editor);
		tabBtnEditor.setOnClickListener(clickListener);
		tabBtnEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_24pt);
		tabBtnEditor.setText("编辑");
		tabSelectedText = (TextView) view.findViewById(R.id.tab_selected_text);
		tabSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_24pt);
		tabSelectedText.setText("点击进入频道");
		tabUnselectedText = (TextView) view
				.findViewById(R.id.tab_unselected_text);
		tabUnselectedText.setPadding(20, 40, 0, 0);
		tabUnselectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_24pt);
		tabUnselectedText.setText("更多频道，请点击添加");

		tabSelectedAdapter = new TabSelectAdapter(true);
		tabSelectedList = (DragGridView) view
				.findViewById(R.id.tab_selected_list);
		// Marks position 0 as fixed. getView checks isFixedPostions, so a fixed tab never shows
		// the delete mark.
		tabSelectedList.setFixedPostions(0);
		tabSelectedList.setPadding(10, 10, 10, 0);
		tabSelectedList.setAdapter(tabSelectedAdapter);
		tabSelectedList.setOnSortChangeListener(onSortChangeListener);
		tabSelectedList.setOnDragStatusChangeListener(onDragStatusChangeListener);
		tabSelectedList.setOnItemClickListener(onItemClickListener);
		tabUnselectedAdapter = new TabSelectAdapter(false);
		tabUnselectedList = (QLGridView) view
				.findViewById(R.id.tab_unselected_list);
		tabUnselectedList.setPadding(10, 10, 10, 0);
		tabUnselectedList.setAdapter(tabUnselectedAdapter);
		tabUnselectedList.setOnItemClickListener(onItemClickListener);

		// Both animations report to animAdapter, which finishes the panel state and clears
		// animing.
		tabOutAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_right);
		tabOutAnim.setAnimationListener(animAdapter);
		tabInAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_right);
		tabInAnim.setAnimationListener(animAdapter);
	}

	@Override
	public void onPause() {
		// Playback is paused rather than released, so it can resume with the fragment.
		if (!VideoPlayer.isRelease())
			VideoPlayer.pause();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the orientation from the current resources rather than newConfig. The top bar is
		// shown in portrait and removed from layout (GONE) in landscape. Any other orientation
		// value leaves it as it was.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			topBar.setVisibility(View.VISIBLE);
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			topBar.setVisibility(View.GONE);
	}

	/**
	 * Requests up to 1000 sub-sections of parent id 33, starting at 0. The tab lists are filled in
	 * the async reply.
	 */
	private void getHomeSectionList() {
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setUrl(Public
				._getUrl("/topic-service/section/subList.to"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 0);
		entity.put("limit", 1000);
		entity.put("id", 33);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply httpReply) {
				// A null reply message or unparsable JSON leaves both tab lists untouched.
				if (httpReply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(httpReply
							.getReplyMsg().toString());
					if (jsonObj != null) {
						String jsonStr = QLJsonUtil.doString(
								jsonObj.get("jsonObject"), "[]");
						List<SectionInfo> list = Public.getGson().fromJson(
								jsonStr,
								new TypeToken<List<SectionInfo>>() {
								}.getType());

						StringBuilder tabStrs = new StringBuilder();
						TabsManager tabsManager = TabsManager.getTabsManager();
						String str = TabsManager.getTabsManager().getTabs(
								TabType.home);

						String[] strs = null;
						// Uses the default selection when nothing is stored or the split yields no
						// elements, for example ",". strs is assigned inside the condition, so it
						// is non-null only when str is non-empty.
						boolean defaultTab = TextUtils.isEmpty(str)
								|| (strs = str.split(",")).length == 0;
						JSONObject paramsObj;
						// First pass over the sections: reads the "new" flag and the optional
						// nested "section" object (id and parent) from each section's
						// jsonprameters.
						for (SectionInfo info : list) {
							paramsObj = QLJsonUtil.doJSONObject(info.getJsonprameters());
							if (paramsObj != null) {
								info.setNewOnline(QLJsonUtil
										.doBoolean(paramsObj.get("new"),
												false));
								paramsObj = QLJsonUtil.doJSONObject(paramsObj.get("section"));
								if(paramsObj!=null){
									info.setSection(true);
									info.setSectionId(QLJsonUtil.doInt(paramsObj.get("id"), 0));
									info.setSectionParent(QLJsonUtil.doBoolean(paramsObj.get("parent"),false));
								}
							}
						}
						// With no stored order, sections in server order are selected when they
						// have no parameters or their "recommend" is not false. "recommend"
						// defaults to true.
						if (defaultTab) {
							for (SectionInfo info : list) {
								paramsObj = QLJsonUtil.doJSONObject(info
										.getJsonprameters());
								if (paramsObj == null
										|| QLJsonUtil
												.doBoolean(
														paramsObj.get("recommend"),
														true)) {
									HomeFragment.this.tabSelectedAdapter.infos
											.add(info);
									tabStrs.append(info.getId() + ",");
								} else
									HomeFragment.this.tabUnselectedAdapter.infos
											.add(info);
							}
						} else {
							// With a stored order, sections are selected in that order. Each match
							// is removed from list so it does not also land in the unselected
							// list. Stored ids the server no longer returns are dropped. Example:
							// stored "7,3" and server [3,5,7] give selected [7,3], unselected [5],
							// saved "7,3".
							ArrayList<Integer> selectedIds = new ArrayList<Integer>();
							for (String item : strs)
								selectedIds.add(Integer.parseInt(item));

							for (Integer selectedId : selectedIds) {
								for (int index = 0; index < list.size(); index++) {
									SectionInfo info = list.get(index);
									if (info.getId() == selectedId.intValue()) {
										HomeFragment.this.tabSelectedAdapter.infos
												.add(list.get(index));
										tabStrs.append(selectedId + ",");
										list.remove(index);
										break;
									}
								}
							}
							HomeFragment.this.tabUnselectedAdapter.infos
									.addAll(list);
						}
						HomeFragment.this.tabSelectedAdapter
								.notifyDataSetChanged();
						HomeFragment.this.tabUnselectedAdapter
								.notifyDataSetChanged();
						HomeFragment.this.pageAdapter
								.setDatas(HomeFragment.this.tabSelectedAdapter.infos);
						HomeFragment.this.indicator.notifyDataSetChanged();
						// drop the trailing separator
						if (tabStrs.length() > 0)
							tabStrs.setLength(tabStrs.length() - 1);
						// Writes back the rebuilt id string, so it matches what is now selected.
						tabsManager.setTabs(TabType.home, tabStrs.toString());
					}
				}
			}
		});
	}

	/**
	 * Returns true when the panel was visible and a close was requested through the add-tab
	 * button. That request is ignored while an animation is running. Returns false when the panel
	 * is already hidden.
	 */
	public boolean hideTabPanel() {
		if (this.tabPanel.getVisibility() == View.VISIBLE) {
			btnAddTab.performClick();
			return true;
		}

		return false;
	}

	/**
	 * One adapter class serves both grids. selected chooses the item layout, the delete mark or
	 * "new" badge handling, and the text margins.
	 */
	private class TabSelectAdapter extends BaseAdapter {

		private boolean selected;
		private List<SectionInfo> infos;
		private int padding, tabAddOffset, tabNewOffset;

		public TabSelectAdapter(boolean selected) {
			this.selected = selected;
			infos = new ArrayList<>();
			// Sizes scale with screen width: padding 2.5%, tabAddOffset 1.5625%, tabNewOffset
			// 0.78125%. A 1080-pixel-wide screen gives 27, 16 and 8.
			int width = Public.getScreenWidthPixels(getActivity());
			padding = (int) (width * 0.025);
			tabAddOffset = (int) (width * 0.03125 / 2);
			tabNewOffset = (int) (width * 0.0078125);
		}

		/**
		 * add and remove do not notify. Callers call notifyDataSetChanged themselves.
		 */
		public void add(int position, SectionInfo info) {
			infos.add(position, info);
		}

		public void remove(int position) {
			infos.remove(position);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call, and convertView is not reused.
			if (selected) {
				convertView = View.inflate(getActivity(),
						R.layout.item_home_tab_selected, null);

				// The delete mark shows only in edit mode and only on positions the drag grid does
				// not treat as fixed.
				if (HomeFragment.this.tabEditor
						&& !HomeFragment.this.tabSelectedList
								.isFixedPostions(position)){
					convertView.findViewById(R.id.tab_delete).setVisibility(
							View.VISIBLE);}
				else
					convertView.findViewById(R.id.tab_delete).setVisibility(
							View.INVISIBLE);
			} else {
				convertView = View.inflate(getActivity(),
						R.layout.item_home_tab_unselected, null);
				View tabNew = convertView.findViewById(R.id.tab_new);
				((RelativeLayout.LayoutParams) tabNew.getLayoutParams()).rightMargin = -tabNewOffset;
				if (infos.get(position).isNewOnline())
					tabNew.setVisibility(View.VISIBLE);
				else
					tabNew.setVisibility(View.INVISIBLE);
			}
			convertView.setPadding(tabAddOffset, 10, 0, 10);
			TextView text = (TextView) convertView.findViewById(R.id.tab_name);
			// Selected items use tabAddOffset as the top margin, and unselected items use the
			// smaller tabNewOffset.
			if (selected) {
				((RelativeLayout.LayoutParams) text.getLayoutParams())
						.setMargins(0, tabAddOffset, tabAddOffset, tabAddOffset);
			} else {
				((RelativeLayout.LayoutParams) text.getLayoutParams())
						.setMargins(0, tabNewOffset, tabAddOffset, tabAddOffset);
			}
			text.setPadding(0, padding, 0, padding);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
			text.setText(infos.get(position).getSectionname());
			return convertView;
		}
	}

}
