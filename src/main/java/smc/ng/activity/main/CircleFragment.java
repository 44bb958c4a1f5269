/*
 * Builds a channel screen: a swipeable pager of category pages with a tab strip, plus an edit
 * panel that holds a draggable grid of the same titles and a second grid of suggested items. The
 * root view is inflated once and kept across view re-creations, and initViews wires the widgets to
 * listener objects built with this fragment. Package-private fields keep the widgets, adapters,
 * flags and animations within reach of other classes in this package. Orientation changes toggle
 * the edit bar, and pausing the fragment pauses the video player.
 */
package smc.ng.activity.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.gridview.DragGridView;
import com.ng.custom.view.gridview.QLGridView;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import java.util.ArrayList;

import smc.ng.R;
import smc.ng.activity.main.circle.HomePagerAdapter;
import smc.ng.data.AppConfig;
import smc.ng.player.VideoPlayer;

public class CircleFragment extends Fragment {

    private View rootView;

    // 页面切换
    private HomePagerAdapter pagerAdapter;
    private GestureViewPager viewPager;
    private TabPageIndicator tabIndicator;

    private View editBar;

    /**
     * Package-private, unlike most fields, so other classes in this package can read and change
     * these flags.
     */
    boolean editing;
    boolean loaded;

    /**
     * Field initializers run before onCreateView, so these listener objects already exist when
     * initViews attaches them.
     */
    private DragGridView.OnSortChangeListener sortListener = new SortListener(this);
    private DragGridView.OnDragStatusChangeListener dragStatusListener = new DragStatusListener(this);
    private AnimationAdapter animationListener = new AnimationListener(this);
    private View.OnClickListener clickListener = new ClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    ImageView closeButton;

    View editHint;
    TextView editText;
    TextView clickHint;
    private TextView moreHint;

    DragGridView dragGrid;
    private QLGridView recommendGrid;
    ChannelAdapter subscribedAdapter;
    ChannelAdapter suggestedAdapter;

    Animation slideInAnim;
    Animation slideOutAnim;

    /**
     * Needs rootView already inflated; onCreateView calls this once, right after inflation.
     */
    private void initViews() {
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("推荐");
        titles.add("FM");
        titles.add("影视剧");
        titles.add("综艺");
        titles.add("动漫");
        titles.add("资讯");
        titles.add("财经");
        titles.add("社会");
        titles.add("东方故事");
        titles.add("搞笑");
        ArrayList<String> recommendItems = new ArrayList<String>();
        recommendItems.add("FM1");
        recommendItems.add("影视剧1");
        recommendItems.add("综艺1");
        recommendItems.add("动漫1");
        recommendItems.add("资讯1");
        recommendItems.add("财经1");
        recommendItems.add("社会1");
        recommendItems.add("东方故事1");
        recommendItems.add("搞笑1");

        viewPager = (GestureViewPager) rootView.findViewById(R.id.clip_frameLayout);
        // Keeps two pages on each side of the current one alive instead of rebuilding them on
        // every swipe.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new HomePagerAdapter(getActivity(), viewPager);
        // The same titles list object is handed to the pager adapter here and to the subscribed
        // grid's adapter below.
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setOnPageChangeListener(new PageChangeListener(this));
        editBar = rootView.findViewById(R.id.edit_bar_layout);

        // edit_layout
        closeButton = (ImageView) rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(clickListener);
        rootView.findViewById(R.id.testtest).setOnClickListener(clickListener);
        editHint = rootView.findViewById(R.id.edit_hint);

        rootView.findViewById(R.id.edit_hint_bg).setPadding(20, 30, 20, 0);
        editText = (TextView) rootView.findViewById(R.id.edit);
        editText.setOnClickListener(clickListener);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.editTextSize);
        editText.setText("编辑");
        clickHint = (TextView) rootView.findViewById(R.id.click_hint);
        clickHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.editTextSize);
        clickHint.setText("点击进入频道");

        moreHint = (TextView) rootView.findViewById(R.id.more_hint);
        moreHint.setPadding(20, 40, 0, 0);
        moreHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.editTextSize);
        moreHint.setText("更多频道，请点击添加");

        subscribedAdapter = new ChannelAdapter(this, true, titles);
        dragGrid = (DragGridView) rootView.findViewById(R.id.drag_grid);
        dragGrid.setFixedPostions(0);
        dragGrid.setPadding(10, 10, 10, 0);
        dragGrid.setAdapter(subscribedAdapter);
        dragGrid.setOnSortChangeListener(sortListener);
        dragGrid.setOnDragStatusChangeListener(dragStatusListener);
        dragGrid.setOnItemClickListener(itemClickListener);

        // Suggested items use their own list, and the one item click listener serves both grids.
        suggestedAdapter = new ChannelAdapter(this, false, recommendItems);
        recommendGrid = (QLGridView) rootView.findViewById(R.id.recommend_grid);
        recommendGrid.setPadding(10, 10, 10, 0);
        recommendGrid.setAdapter(suggestedAdapter);
        recommendGrid.setOnItemClickListener(itemClickListener);

        slideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_channel_in);
        // Both slide animations report to the same listener.
        slideInAnim.setAnimationListener(animationListener);
        slideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_channel_out);
        slideOutAnim.setAnimationListener(animationListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape are handled; any other orientation leaves the edit bar as it
        // was.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            editBar.setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            editBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its widgets are built only on the first call; later calls reuse them,
        // keeping pager and grid state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_home, null);
            initViews();
        }
        ViewGroup parentView = (ViewGroup) rootView.getParent();
        // A reused view can still be attached to its previous container, and adding a view that
        // already has a parent throws, so it is detached first.
        if (null != parentView) {
            parentView.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        // Pauses playback only while the player has not been released, before the fragment itself
        // pauses.
        if (!VideoPlayer.isRelease()) {
            VideoPlayer.pause();
        }
        super.onPause();
    }
}
