/*
 * Shows one home tab: it fetches the sub-sections of its SectionInfo and stacks one layout per
 * sub-section, chosen by that sub-section's show mode. The fetch is deferred until loadPage() is
 * called, unless loadedPage is already true when the view is created. Pull-to-refresh runs the
 * same request again and rebuilds the content. Banner view flows are registered with the enclosing
 * pager and scroll view for gesture handling, and onDestroyView unregisters them from the pager
 * and releases the image loader.
 */
package smc.ng.activity.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureScrollView;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXListViewHeader;
import com.ng.custom.view.scrollview.RefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.layout.Banner;
import smc.ng.activity.main.home.layout.Body;
import smc.ng.activity.main.home.layout.FMRecommend;
import smc.ng.activity.main.home.layout.Header;
import smc.ng.activity.main.home.layout.LiveRecommend;
import smc.ng.activity.main.home.layout.adapter.LayoutAdapter;
import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.R;

public class TabFragment extends Fragment {
	/**
	 * Show-mode codes matched against SectionInfo.getShowmode() in getSectionList; a code with no
	 * case here adds nothing to the page.
	 */
	public static final int LAYOUT_HEADER_LIST_NONE = 2;
	public static final int LAYOUT_HEADER_LIST_BISERIAL = 3;
	public static final int LAYOUT_HEADER_LIST_THREE = 4;
	public static final int LAYOUT_BODY_LIST_BISERIAL = 6;
	public static final int LAYOUT_BODY_FM_LIST_THREE = 8;
	public static final int LAYOUT_BODY_FM_LIST_SINGLE = 9;
	public static final int LAYOUT_BODY_LIST_NONE = 10;
	public static final int LAYOUT_BODY_LIST_THREE = 11;

	/**
	 * Show-mode codes only this fragment needs, for the banner and the live and FM recommendation
	 * blocks.
	 */
	private final int LAYOUT_BANNER = 1;
	private final int LAYOUT_LIVE_RECOMMEND = 5;
	private final int LAYOUT_FM_RECOMMEND = 7;

	private GestureViewPager viewPager;
	private SectionInfo sectionInfo;
	/**
	 * True once the section list should be fetched; loadPage() sets it so the first fetch happens
	 * only once.
	 */
	private boolean loadedPage;

	/**
	 * Every banner view flow is added here so onDestroyView can remove it from the pager.
	 */
	private ArrayList<View> gestureViews;//用于释放手势控制View
	private ArrayList<LayoutAdapter> adapters;
	private QLAsyncImage asyncImage;

	private GestureScrollView scrollView;
	private LinearLayout content;

	/**
	 * Used when the framework recreates the fragment; it then supplies the saved arguments, which
	 * onCreateView reads back because viewPager is still null.
	 */
	public TabFragment() {
		this(null, null, false);
	}

	public TabFragment(GestureViewPager viewPager, SectionInfo sectionInfo, boolean loadedPage) {
		this.viewPager = viewPager;
		this.sectionInfo = sectionInfo;
		this.loadedPage = loadedPage;

		gestureViews = new ArrayList<View>();
		adapters = new ArrayList<LayoutAdapter>();
		// sectionInfo and loadedPage are kept in the arguments so they survive recreation, which
		// requires SectionInfo to be Serializable.
		Bundle args = new Bundle();
		args.putSerializable("sectionInfo", sectionInfo);
		args.putBoolean("loadedPage", loadedPage);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// After recreation the container is cast to the pager, so the fragment must be hosted
		// directly in a GestureViewPager.
		if (viewPager == null) {// 系统重建时从参数恢复
			viewPager = (GestureViewPager) container;
			sectionInfo = (SectionInfo) getArguments().getSerializable("sectionInfo");
			loadedPage = getArguments().getBoolean("loadedPage");
		}
		// A new image loader for each view creation, released in onDestroyView.
		asyncImage = new QLAsyncImage(getActivity());

		View rootView = View.inflate(getContext(), R.layout.pager_main_home_tab, null);

		scrollView = (GestureScrollView) rootView.findViewById(R.id.scroll_view);
		scrollView.setRefreshView((QLXListViewHeader) rootView.findViewById(R.id.refresh_view));
		scrollView.setOnRefreshListener(new RefreshScrollView.OnRefreshListener() {
			@Override
			public void refresh() {
				getSectionList();
			}
		});

		content = (LinearLayout) rootView.findViewById(R.id.content);

		//是否包含更多栏目按钮
		if (sectionInfo.isSection()) {
			// The "more sections" button stays hidden unless isSection() is true; it opens
			// SectionActivity with the parent flag and section id.
			View view = rootView.findViewById(R.id.btn_section);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SectionActivity.class);
					intent.putExtra("parent", sectionInfo.isSectionParent());
					intent.putExtra("id", sectionInfo.getSectionId());
					startActivity(intent);
				}
			});
			((RelativeLayout.LayoutParams) view.getLayoutParams()).setMargins(20, 0, 0, 30);
		}

		// Fetch now only if the tab was marked loaded; otherwise wait for loadPage().
		if (loadedPage) {
			getSectionList();
		}

		return rootView;
	}

	/**
	 * Only the first call fetches; later calls do nothing because the flag is already set, while
	 * pull-to-refresh can still fetch again.
	 */
	public void loadPage() {
		if (!loadedPage) {
			loadedPage = true;
			getSectionList();
		}
	}

	private void getSectionList() {
		QLHttpUtil httpUtil = new SMCHttpGet(getContext());
		httpUtil.setUrl(Public._getUrl("/topic-service/section/subList.to"));
		HashMap<String, Object> entity = new HashMap<>();
		// Requests the sub-sections of this section from offset 0, up to 1000 entries in one page.
		entity.put("start", 0);
		entity.put("limit", 1000);
		entity.put("portalId", Public.portalId);
		entity.put("id", sectionInfo.getId());
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply result) {
				// A reply without a message leaves the current content as it is.
				if (result.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(result.getReplyMsg().toString());
					if (jsonObj != null) {
						// A missing "jsonObject" field falls back to "[]", so the list is empty
						// and the content is cleared with nothing added.
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						List<SectionInfo> sections = Public.getGson().fromJson(jsonStr, new TypeToken<List<SectionInfo>>() {
						}.getType());
						if(sections != null) {
							content.removeAllViews();

							// One LayoutParams object is shared by the live, FM and body blocks:
							// 20 left and right, 40 top, 20 bottom.
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(20, 40, 20, 20);

							Context context = getActivity();
							for (SectionInfo info : sections) {
								// If the fragment has lost its activity during the request,
								// building stops, and views already added stay in place.
								if (getActivity() == null) {
									return;
								}
								// For example, mode 1 adds a Banner, 3 a Header, 5 a LiveRecommend
								// and 9 a Body; modes such as 12 match no case and are skipped.
								switch (info.getShowmode()) {
									case LAYOUT_BANNER: {
										Banner banner = new Banner(context, asyncImage, info.getId());
										content.addView(banner.getView());
										// The banner flow is registered so the pager and the
										// scroll view leave its swipes to the banner; it is
										// recorded for removal later.
										viewPager.addGesturesView(banner.getViewFlow());
										gestureViews.add(banner.getViewFlow());
										scrollView.addGesturesView(banner.getViewFlow());
										break;
									}
									case LAYOUT_HEADER_LIST_BISERIAL:
									case LAYOUT_HEADER_LIST_THREE:
									case LAYOUT_HEADER_LIST_NONE: {
										Header header = new Header(context, asyncImage, info);
										content.addView(header.getView());
										break;
									}
									case LAYOUT_LIVE_RECOMMEND: {
										LiveRecommend liveRecommend = new LiveRecommend(context, layoutParams, info.getId());
										content.addView(liveRecommend.getView());
										break;
									}
									case LAYOUT_FM_RECOMMEND: {
										FMRecommend fmRecommend = new FMRecommend(context, layoutParams, info.getId());
										content.addView(fmRecommend.getView());
										break;
									}
									case LAYOUT_BODY_LIST_BISERIAL:
									case LAYOUT_BODY_LIST_THREE:
									case LAYOUT_BODY_FM_LIST_THREE:
									case LAYOUT_BODY_FM_LIST_SINGLE:
									case LAYOUT_BODY_LIST_NONE: {
										Body body = new Body(context, asyncImage, layoutParams, info);
										adapters.add(body.getAdapter());
										content.addView(body.getView());
										break;
									}
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// The pager outlives this view, so each registered banner flow is removed from it before
		// the image loader is released.
		for (View view : gestureViews) {
			viewPager.removeGesturesView(view);
		}
		asyncImage.release();
		super.onDestroyView();
	}
}
