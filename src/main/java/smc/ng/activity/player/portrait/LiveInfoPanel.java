/*
 * Binds the live-channel part of the portrait player layout: channel header, short program list,
 * and a sliding full program panel with per-week pages and tabs. Program data and list adapters
 * come from the LiveProgramsData the activity holds, and this class only wires views to it.
 * Opening and closing the full panel run slide animations, and the triggering buttons stay
 * disabled until animAdapter sees the animation end. updateVideoInfo fills in the channel and
 * requests programs, and LiveProgramsData answers through the refresh listener set in initView,
 * which picks the tab and toggles the empty message.
 */
package smc.ng.activity.player.portrait;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.listview.LinearLayoutForListView;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.activity.player.portrait.live.LiveProgramPagerAdapter;
import smc.ng.data.Public;
import smc.ng.fristvideo.R;

/**
 * 竖屏直播信息面板(直播+节目单)
 */
public class LiveInfoPanel {

	/** 上下文 */
	private VideoPlayerActivity activity;

	/** 频道图标 */
	private ImageView liveIcon;

	/** 频道名字 */
	private TextView liveName;

	/** 观看人数 */
	private TextView liveSpectator;

	/** 精简节目单 */
	private LinearLayoutForListView liveProgramList;

	/** 空节目单 */
	private TextView empty;

	/** 更多节目单动作 */
	private TextView liveProgramMore;

	/** 收起全部节目单面板的按钮 */
	private View btnPanelClose;

	/** 往期回顾按钮 */
	private TextView liveRewindEntrance;

	/** 全部节目单面板 */
	private View liveProgramPanel;

	/** 节目单的页面 */
	private ViewPager viewPager;

	/** 节目单的Adapter */
	private LiveProgramPagerAdapter pagerAdapter;

	/** 标签页索引器 */
	private TabPageIndicator indicator;

	/** 全部节目单面板动画(显示) */
	private Animation panelAnimIn;

	/** 全部节目单面板动画(隐藏) */
	private Animation panelAnimOut;

	/** 控件点击事件 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both the replay entrance and the "more" link open the same panel. Both are disabled
			// so a second tap cannot restart the slide-in before it ends.
			switch (v.getId()) {
			case R.id.live_rewind_entrance:

				// 禁用点击，动画结束后恢复
				liveRewindEntrance.setEnabled(false);
				liveProgramMore.setEnabled(false);
				// 禁用点击，动画结束后恢复

				// 打开全部节目单
				liveProgramPanel.startAnimation(panelAnimIn);
				break;
			case R.id.live_program_more: // 更多节目

				// 禁用点击，动画结束后恢复
				liveRewindEntrance.setEnabled(false);
				liveProgramMore.setEnabled(false);
				// 禁用点击，动画结束后恢复

				// 打开全部节目单
				liveProgramPanel.startAnimation(panelAnimIn);

				break;

			// The close button stays disabled until the slide-out ends.
			case R.id.live_program_panel_close:
				// 禁用点击，动画结束后恢复
				btnPanelClose.setEnabled(false);
				// 禁用点击，动画结束后恢复

				liveProgramPanel.startAnimation(panelAnimOut);
				break;
			default:
				break;
			}
		}
	};

	/** 动画监听 */
	private AnimationAdapter animAdapter = new AnimationAdapter() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Animations are told apart by identity. Any animation other than panelAnimIn is
			// treated as the closing one.
			if (panelAnimIn == animation) { // 打开全部节目单

				// 允许控件点击事件
				liveRewindEntrance.setEnabled(true);
				// The panel's visibility changes only when an animation finishes, so it is VISIBLE
				// after a slide-in and GONE after a slide-out.
				liveProgramMore.setEnabled(true);
				// 允许控件点击事件

				liveProgramPanel.setVisibility(View.VISIBLE);
			} else { // 关闭全部节目单

				// 允许控件点击事件
				btnPanelClose.setEnabled(true);
				// 允许控件点击事件

				liveProgramPanel.setVisibility(View.GONE);
			}
		};
	};

	/**
	 * 构造函数
	 */
	public LiveInfoPanel(VideoPlayerActivity activity, View parent) {
		// The activity is stored before initView because initView reads program data and loads
		// animations through it.
		this.activity = activity;

		initView(parent);
	}

	/** 初始化视图  */
	private void initView(View parent) {
		// Reveals the live panel container inside the shared player layout.
		parent.findViewById(R.id.live_panel).setVisibility(View.VISIBLE);

		// 公共信息面板
		View liveInfoPanel = parent.findViewById(R.id.live_info_panel);
		liveInfoPanel.setPadding(20, 30, 20, 30);
		((LinearLayout.LayoutParams) liveInfoPanel.getLayoutParams()).bottomMargin = 20;

		// 频道图标
		liveIcon = (ImageView) parent.findViewById(R.id.live_icon);

		// 频道名字
		liveName = (TextView) parent.findViewById(R.id.live_name);
		liveName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);

		// 观看数
		liveSpectator = (TextView) parent.findViewById(R.id.live_spectator);
		liveSpectator.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);

		// 节目单默认文字
		TextView text = (TextView) parent.findViewById(R.id.live_program_text);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		text.setText("节目单");

		//往期回顾按钮
		liveRewindEntrance = (TextView) parent.findViewById(R.id.live_rewind_entrance);
		liveRewindEntrance.setOnClickListener(onClickListener);
		liveRewindEntrance.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		liveRewindEntrance.setText("往期回看");
		((View) liveRewindEntrance.getParent()).setPadding(20, 30, 20, 0);

		// 更多节目
		liveProgramMore = (TextView) parent.findViewById(R.id.live_program_more);
		liveProgramMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		liveProgramMore.setText("+更多节目预告");
		liveProgramMore.setOnClickListener(onClickListener);
		liveProgramMore.setPadding(0, 20, 0, 20);

		// 空节目单
		empty = (TextView) parent.findViewById(R.id.empty);
		empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		empty.setText("节目单走丢了，搜寻中...");
		((RelativeLayout.LayoutParams) empty.getLayoutParams()).height = Public.getScreenHeightPixels(activity) / 5;

		// 精简节目单
		liveProgramList = (LinearLayoutForListView) parent.findViewById(R.id.live_program_list);
		// The short list uses the adapter and item-click listener owned by LiveProgramsData, so
		// that object both fills the list and handles taps on it.
		liveProgramList.setAdapter(activity.getVideoInfo().getLiveProgramsData().getPartProgramAdapter());
		liveProgramList.setOnItemClickListener(activity.getVideoInfo().getLiveProgramsData().onItemClickListener);

		// 节目单面板
		liveProgramPanel = parent.findViewById(R.id.live_program_panel);
		liveProgramPanel.findViewById(R.id.live_program_text_panel).setPadding(20, 30, 20, 40);

		// 节目单面板标题
		TextView programPanelText = (TextView) parent.findViewById(R.id.live_program_panel_text);
		programPanelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		programPanelText.setText("节目单");

		// 关闭按钮
		btnPanelClose = parent.findViewById(R.id.live_program_panel_close);
		btnPanelClose.setOnClickListener(onClickListener);

		// pager
		pagerAdapter = new LiveProgramPagerAdapter(activity);
		viewPager = (ViewPager)parent.findViewById(R.id.live_program_pager);
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to seven pages on each side of the current one alive in memory.
		viewPager.setOffscreenPageLimit(7);

		// indicator
		indicator = (TabPageIndicator)parent.findViewById(R.id.live_program_indicator);
		indicator.setTextConfig(Public.textSize_30pt, false);
		indicator.setVisibility(View.VISIBLE);

		indicator.setViewPager(viewPager);
		// The selected page index is passed to selectWeek as the week.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
        	@Override
        	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        	
        	@Override
        	public void onPageScrollStateChanged(int state) {}
        	
        	@Override
        	public void onPageSelected(int week) {
        		activity.getVideoInfo().getLiveProgramsData().selectWeek(week);
        	}
        });

		// 选中今天
		activity.getVideoInfo().getLiveProgramsData().setOnRefreshTodayListener(
				new LiveProgramsData.OnRefreshListener() {

					@Override
					public void refresh(int week) {

						// Called by LiveProgramsData when it settles on today. It moves the tab to
						// that week, then shows the empty message or the short list based on
						// whether the short-list adapter has items.
						indicator.setCurrentItem(week);

						// 没有节目
						if (activity.getVideoInfo().getLiveProgramsData().getPartProgramAdapter().isEmpty()) {
							liveProgramList.setVisibility(View.GONE);
							empty.setVisibility(View.VISIBLE);
						} else {
							empty.setVisibility(View.GONE);
							liveProgramList.setVisibility(View.VISIBLE);
						}
					}
				});

		// Animations are loaded last. panelAnimIn and panelAnimOut stay null until then.
		initAnim();
	}

	/** 初始化动画 */
	private void initAnim() {

		// Both animations share animAdapter, which re-enables the buttons when each one ends.
		panelAnimIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		panelAnimIn.setAnimationListener(animAdapter);

		panelAnimOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
		panelAnimOut.setAnimationListener(animAdapter);
	}

	/** 更新频道信息 */
	public void updateVideoInfo() {

		// 频道图标
		String channelLogo = Public.addParamsToImageUrl(activity.getVideoInfo().getChannelInfo().getChannelLogo(), liveIcon.getWidth(), liveIcon.getHeight());
		// The icon's current width and height are put into the image URL, and they read 0 until
		// the view has been laid out. A null bitmap leaves the previous icon in place.
		activity.getAsyncImage().loadImage(channelLogo, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (null != bitmap) {
					liveIcon.setImageBitmap(bitmap);
				}
			}
		});

		// 频道名字
		liveName.setText(activity.getVideoInfo().getChannelInfo().getChannelName());

		// 观看人数 **人围观
		liveSpectator.setText("20000人围观");

		// 节目单
		activity.getVideoInfo().getLiveProgramsData().getPrograms();
	}

}
