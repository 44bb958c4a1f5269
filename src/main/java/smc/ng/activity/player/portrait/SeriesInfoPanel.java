/*
 * Sets up the portrait player's episode selector: a concise grid, shown by updateVideoInfo, and a
 * full grid panel that slides in from the bottom. Both grids get their adapters from the video's
 * series data. A listener on that data sets both grids to three columns or one, then asks the
 * portrait's comment panel to refresh. The animing flag is set on a tap and cleared in
 * onAnimationEnd, and it drops taps while a slide runs. The full panel's visibility changes only
 * when its animation ends.
 */
package smc.ng.activity.player.portrait;

import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.Listener;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gridview.TableView;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.VideoPlayerPortrait;
import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class SeriesInfoPanel {

	private VideoPlayerActivity activity;
	private VideoPlayerPortrait portrait;

	private View seriesConcisePanel;
	private TableView seriesListConcise;
	private View seriesPanel;
	private GridView seriesList;

	private Animation panelAnimIn;
	private Animation panelAnimOut;

	/**
	 * True from the tap that starts a slide until that animation ends. While it is set, further
	 * open and close taps are ignored.
	 */
	private boolean animing;

	/**
	 * activity and portrait are stored before initView. initView uses activity for the adapters
	 * and animations, and portrait inside the series listener.
	 */
	public SeriesInfoPanel(final VideoPlayerActivity activity, VideoPlayerPortrait portrait, View view) {
		this.activity = activity;
		this.portrait = portrait;

		initView(view);
	}

	private void initView(View view) {
		/* 精简版的选集布局 */
		seriesConcisePanel = view.findViewById(R.id.series_panel_concise);
		((LayoutParams) seriesConcisePanel.getLayoutParams()).topMargin = 20;

		TextView text = (TextView) view.findViewById(R.id.series_text_concise);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		text.setText("选集");
		((RelativeLayout.LayoutParams) text.getLayoutParams()).setMargins(20, 30, 0, 0);
		TextView text1 = (TextView) view.findViewById(R.id.series_more_concise);
		text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		text1.setText("更多");
		// Shares the single click listener with the close button, which tells them apart by view
		// id.
		text1.setOnClickListener(onClickListener);
		((RelativeLayout.LayoutParams) text1.getLayoutParams()).setMargins(0, 30, 20, 30);
		seriesListConcise = (TableView) seriesConcisePanel.findViewById(R.id.series_list_concise);
		seriesListConcise.setTag(0xFF000000);
		seriesListConcise.setPadding(20, 30, 20, 20);
		seriesListConcise.setVerticalSpacing(20);
		seriesListConcise.setHorizontalSpacing(20);
		seriesListConcise.setAdapter(activity.getVideoInfo().getSeriesData().getConciseAdapter());

		seriesPanel = view.findViewById(R.id.series_panel);
		TextView text2 = (TextView) view.findViewById(R.id.series_panel_text);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		text2.setText("选集");
		((RelativeLayout.LayoutParams) text2.getLayoutParams()).setMargins(20, 20, 0, 0);
		View close = seriesPanel.findViewById(R.id.series_panel_close);
		close.setOnClickListener(onClickListener);
		((RelativeLayout.LayoutParams) close.getLayoutParams()).setMargins(0, 20, 20, 20);
		seriesList = (GridView) seriesPanel.findViewById(R.id.series_list);
		seriesList.setTag(0xFF000000);
		((RelativeLayout.LayoutParams) seriesList.getLayoutParams()).setMargins(20, 30, 20, 0);
		seriesList.setVerticalSpacing(20);
		seriesList.setHorizontalSpacing(20);
		seriesList.setAdapter(activity.getVideoInfo().getSeriesData().getSeriesAdapter());

		panelAnimIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		panelAnimIn.setAnimationListener(animAdapter);
		panelAnimOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
		panelAnimOut.setAnimationListener(animAdapter);

		activity.getVideoInfo().getSeriesData().addListener(new Listener<Boolean, Boolean>() {

			@Override
			public void onCallBack(Boolean status, Boolean reply) {
				// A false status leaves the column counts unchanged. A true status sets both grids
				// together: three columns when reply is true, one otherwise.
				if(status){
					if (reply) {
						seriesListConcise.setNumColumns(3);
						seriesList.setNumColumns(3);
					} else {
						seriesListConcise.setNumColumns(1);
						seriesList.setNumColumns(1);
					}
				}
				// 选集信息获取完成才加载评论
				portrait.getCommentPanel().updateVideoInfo();
			}
		});
	}

	public void updateVideoInfo() {

		seriesConcisePanel.setVisibility(View.VISIBLE);
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.series_more_concise://选集更多:精简版--》全面版
				if (!animing) {
					animing = true;
					seriesPanel.startAnimation(panelAnimIn);
				}
				break;
			case R.id.series_panel_close://选集更多:全面版--》精简版
				if (!animing) {
					animing = true;
					seriesPanel.startAnimation(panelAnimOut);
				}
				break;
			}
		}
	};

	private AnimationAdapter animAdapter = new AnimationAdapter() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Compared by identity because both animations share this adapter. Any animation other
			// than panelAnimIn hides the full panel.
			if (animation == panelAnimIn) {
				seriesPanel.setVisibility(View.VISIBLE);
			} else {
				seriesPanel.setVisibility(View.INVISIBLE);
			}
			// Cleared only here, so if an animation never ends, open and close taps stay blocked.
			animing = false;
		}
	};
}
