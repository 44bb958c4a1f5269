/*
 * Builds and drives the landscape player's top bar: title and source labels, back, favorite, share
 * and "more" buttons, plus two slide-in panels it inflates itself. One click listener dispatches
 * on view id, and the share and more buttons hand their panel to the landscape controller's
 * slidePanel, whose callback disables the panel's lists while they move. The more panel switches
 * between a related list fed by the video info's recommend data and a series grid fed by its
 * series data, and listeners registered on both sources update those widgets when loads finish.
 * After construction, updateVideoInfo fills the labels and picks the visible tab, and
 * startAnimation slides the bar in or out.
 */
package smc.ng.activity.player.landscape;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.share.ShareApps;
import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXListView.IXListViewListener;

import java.util.HashMap;
import java.util.List;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.VideoPlayerLandscape;
import smc.ng.activity.player.VideoPlayerLandscape.SlidePanelListener;
import smc.ng.activity.player.data.RecommendData;
import smc.ng.activity.player.data.RecommendData.ContentData;
import smc.ng.data.Public;
import smc.ng.data.pojo.AlbumInfo;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.data.pojo.MediaSelfVideoInfo;
import smc.ng.data.pojo.VideoContentInfo;
import smc.ng.fristvideo.R;

/**
 * Every view field is resolved once in initView and reused afterwards; the activity supplies the
 * video info, player and image loader that each part reads from.
 */
public class TopBar {
    private VideoPlayerActivity activity;
    private VideoPlayerLandscape landscape;
    private View topBar;
    private TextView videoName;
    private TextView videoSrc;
    /**
     * Starts hidden in initView and is exposed through the getter so code outside this class can
     * reach it.
     */
    private ImageView btnBarrageSwitch;
    private ImageView btnCollet;
    /**
     * Inflated with no parent, so it is not in any layout until slidePanel places it.
     */
    private View sharePanel;
    private ShareAdapter shareAdapter;
    private ListView shareList;
    private View morePanel;
    private TextView btnRelatedSelect;
    private QLXListView relatedList;
    /**
     * Holds the list reference taken from the recommend data at construction time.
     */
    private RelatedAdapter relatedAdapter;
    private View divider;
    private TextView btnSeriesSelect;
    private GridView seriesList;

    /**
     * Both animations share animAdapter, which sets the bar's final visibility when either one
     * ends.
     */
    private Animation topAnimIn;
    private Animation topAnimOut;

    /**
     * initView runs here and immediately reads the video type, recommend data and series data, so
     * activity.getVideoInfo() must already be usable when this object is built.
     */
    public TopBar(VideoPlayerActivity activity, VideoPlayerLandscape landscape,
                  View panel) {
        this.activity = activity;
        this.landscape = landscape;
        initView(panel);
    }

    /**
     * One listener serves the top bar buttons and the two tab labels inside the more panel,
     * choosing the action by the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    // Back only requests portrait orientation; nothing else is done here.
                    activity
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case R.id.btn_barrage_switch:
                    // The seek bar is hidden before the player toggles the barrage and the edit
                    // animation starts.
                    landscape.hideSeekBar(true);
                    activity.getVideoPlayer().onBarrage();
                    landscape.animBarrageEdit();
                    break;
                case R.id.btn_share_panel:
                    // The share button disables itself and is passed to slidePanel along with the
                    // panel; while the slide runs, the callback keeps the share list disabled so
                    // items can't be tapped mid-animation.
                    view.setEnabled(false);
                    landscape.slidePanel(sharePanel, view,
                            new SlidePanelListener() {
                                public void slide(boolean animing) {
                                    shareList.setEnabled(!animing);
                                }
                            });
                    break;
                case R.id.btn_collect:
                    // Any exception thrown by favorite is caught and shown as a short toast, so a
                    // failure never escapes the click handler; btnCollet is passed along with the
                    // activity.
                    try {
                        activity.getVideoInfo().favorite(activity, btnCollet);
                    } catch (Exception e) {
                        Toast.makeText(activity, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_more:
                    view.setEnabled(false);
                    landscape.slidePanel(morePanel, view,
                            new SlidePanelListener() {
                                public void slide(boolean animing) {
                                    // Only the series grid is null-checked here; the related list
                                    // is disabled and enabled unconditionally.
                                    if (seriesList != null) {
                                        seriesList.setEnabled(!animing);
                                    }
                                    relatedList.setEnabled(!animing);
                                }
                            });
                    break;
                case R.id.btn_series_select:
                    // Switching happens only when the series grid is hidden, so a second tap on
                    // the active tab does nothing. The active label gets the app_style colour and
                    // the other turns white. The hidden list is made INVISIBLE rather than GONE,
                    // so it keeps its layout space.
                    if (seriesList.getVisibility() != View.VISIBLE) {
                        btnRelatedSelect.setTextColor(Color.WHITE);
                        btnSeriesSelect.setTextColor(activity.getResources()
                                .getColor(R.color.app_style));
                        relatedList.setVisibility(View.INVISIBLE);
                        seriesList.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btn_related_select:
                    // Mirror of the series case: highlight Related, whiten Series, and swap which
                    // list is visible.
                    if (relatedList.getVisibility() != View.VISIBLE) {
                        btnSeriesSelect.setTextColor(Color.WHITE);
                        btnRelatedSelect.setTextColor(activity.getResources()
                                .getColor(R.color.app_style));
                        seriesList.setVisibility(View.INVISIBLE);
                        relatedList.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Text sizes come from Public's scaled values and are applied in sp units.
     */
    private void initView(View panel) {
        topBar = panel.findViewById(R.id.top_bar);
        topBar.findViewById(R.id.btn_back).setOnClickListener(onClickListener);

        videoName = (TextView) topBar.findViewById(R.id.video_name);
        videoName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_30pt);
        videoSrc = (TextView) topBar.findViewById(R.id.video_source);
        videoSrc.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_18pt);

        btnBarrageSwitch = (ImageView) topBar
                .findViewById(R.id.btn_barrage_switch);
        // Starts GONE and gets no click listener here.
        btnBarrageSwitch.setVisibility(View.GONE);
        btnCollet = (ImageView) topBar.findViewById(R.id.btn_collect);
        btnCollet.setOnClickListener(onClickListener);

        topBar.findViewById(R.id.btn_share_panel).setOnClickListener(
                onClickListener);

        TextView btnMore = (TextView) topBar.findViewById(R.id.btn_more);
        btnMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        btnMore.setOnClickListener(onClickListener);
        // The more button's label depends on the video type: type 4 (live channel) gets one label
        // and every other type gets the default.
        switch (activity.getVideoInfo().getVideoType()) {
            case 4: // live channel
                btnMore.setText("选台");
                break;
            default:
                btnMore.setText("更多");
                break;
        }

        // Both panels are built before the animations; the more panel's lists must exist before
        // any click or updateVideoInfo touches them.
        initSharePanel();
        initMorePanel();
        initAnim();
    }

    private void initSharePanel() {
        // MATCH_PARENT params let the detached panel fill whatever container it is later added to.
        sharePanel = View.inflate(activity,
                R.layout.video_player_landscape_share_panel, null);
        sharePanel.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView text = (TextView) sharePanel.findViewById(R.id.share_text);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        text.setText("分享至");
        // The text's existing LinearLayout params are changed in place; the 15 is in raw pixels.
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) text
                .getLayoutParams());
        params.bottomMargin = 15;

        shareAdapter = new ShareAdapter();
        shareList = (ListView) sharePanel.findViewById(R.id.share_list);
        shareList.setAdapter(shareAdapter);
        // The row position goes straight to ShareApps.share with the current video's share info.
        // This works because the adapter takes each row's icon and name from ShareApps at that
        // same index.
        shareList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                shareAdapter.shareApps.share(position, activity.getVideoInfo()
                        .getShareInfo());
            }
        });
    }

    /**
     * Builds the tabbed more panel, with the related list and series grid stacked on top of each
     * other and the Related and Series labels as the switch between them.
     */
    private void initMorePanel() {
        morePanel = View.inflate(activity,
                R.layout.video_player_landscape_more_panel, null);
        morePanel.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // This top_bar is the panel's own header view, not the bar resolved in initView.
        morePanel.findViewById(R.id.top_bar).setPadding(30, 30, 30, 0);

        btnRelatedSelect = (TextView) morePanel
                .findViewById(R.id.btn_related_select);
        btnRelatedSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_26pt);
        btnRelatedSelect.setText("相关");
        btnRelatedSelect.setOnClickListener(onClickListener);

        // The load callback below only calls notifyDataSetChanged, so new items appear only if
        // they are written into this same list object.
        relatedAdapter = new RelatedAdapter(activity.getVideoInfo()
                .getRecommendData().getContentDatas());
        relatedList = (QLXListView) morePanel.findViewById(R.id.related_list);
        relatedList.setPadding(30, 20, 30, 0);
        relatedList.setAdapter(relatedAdapter);
        relatedList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // QLXListView counts header views in the click position, so the header count is
                // subtracted; with one header, tapping position 1 reads datas.get(0). The chosen
                // item's section id, type and id then reload the activity's content.
                ContentData contentData = relatedAdapter.datas
                        .get(position - relatedList.getHeaderViewsCount());
                activity.resetData(contentData.getSectionId(),
                        contentData.getType(), contentData.getId());
            }
        });
        // Pull-to-refresh reloads the recommend data with argument 0, and pull-up asks it to
        // loadMore; both finish through the listener registered below.
        relatedList.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                activity.getVideoInfo().getRecommendData()
                        .getDatas(activity, 0);
            }

            @Override
            public void onLoadMore() {
                activity.getVideoInfo().getRecommendData()
                        .loadMore(activity);
            }
        });
        // Runs when a recommend load ends. Pull-load stays enabled only if the load succeeded and
        // the data is not at its maximum; a failure also turns it off. Both the refresh and
        // load-more indicators are stopped each time, so the callback can end either gesture.
        activity.getVideoInfo().getRecommendData()
                .addLoadMoreListener(new Listener<Boolean, Boolean>() {
                    @Override
                    public void onCallBack(Boolean success, Boolean isAuto) {
                        if (success
                                && !activity.getVideoInfo()
                                .getRecommendData().isMax()) {
                            relatedList.setPullLoadEnable(true);
                        } else {
                            relatedList.setPullLoadEnable(false);
                        }
                        relatedAdapter.notifyDataSetChanged();
                        relatedList.stopRefresh();
                        relatedList.stopLoadMore();
                    }
                });
        divider = morePanel.findViewById(R.id.divider);
        seriesList = (GridView) morePanel.findViewById(R.id.series_list);
        seriesList.setTag(-1);
        seriesList.setVerticalSpacing(30);
        seriesList.setHorizontalSpacing(30);
        seriesList.setPadding(30, 20, 30, 0);
        // The grid uses the adapter owned by the series data, so the series data controls what it
        // shows.
        seriesList.setAdapter(activity.getVideoInfo().getSeriesData()
                .getSeriesAdapter());
        // On a successful series load the grid uses 3 columns for video series and 1 otherwise; a
        // failed load leaves the column count unchanged.
        activity.getVideoInfo().getSeriesData()
                .addListener(new Listener<Boolean, Boolean>() {
                    @Override
                    public void onCallBack(Boolean success, Boolean isVideo) {
                        if (success) {
                            if (isVideo) {
                                seriesList.setNumColumns(3);
                            } else {
                                seriesList.setNumColumns(1);
                            }
                        }
                    }
                });
        // Divider margins are set in place on its LinearLayout params, in raw pixels.
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) divider
                .getLayoutParams());
        params.setMargins(30, 0, 30, 0);
        btnSeriesSelect = (TextView) morePanel
                .findViewById(R.id.btn_series_select);
        btnSeriesSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_26pt);
        btnSeriesSelect.setText("选集");
        btnSeriesSelect.setOnClickListener(onClickListener);
    }

    private void initAnim() {
        topAnimIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_top);
        topAnimIn.setAnimationListener(animAdapter);
        topAnimOut = AnimationUtils.loadAnimation(activity,
                R.anim.slide_out_top);
        topAnimOut.setAnimationListener(animAdapter);
    }

    /**
     * Visibility changes only when an animation ends, and the two animations are told apart by
     * identity: slide-in ends VISIBLE and slide-out ends INVISIBLE.
     */
    private AnimationAdapter animAdapter = new AnimationAdapter() {
        public void onAnimationEnd(Animation animation) {
            if (animation == topAnimIn) {
                topBar.setVisibility(View.VISIBLE);
            } else if (animation == topAnimOut) {
                topBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * contentType picks which info object supplies the title and source. For example, 3 reads the
     * media-self album (album name as title, its getName as source), and 4 reads the channel name
     * with an app-name string as source. The favorite icon is refreshed after the labels are set.
     */
    public void updateVideoInfo(int contentType) {
        String name = null;
        String source = null;
        switch (contentType) {
            case 1:
            case 2:
                MediaSelfVideoInfo mediaSelfVideoInfo = activity.getVideoInfo()
                        .getMediaSelfDemandInfo().getContentInfo();
                name = mediaSelfVideoInfo.getName();
                source = mediaSelfVideoInfo.getSourceurl();
                break;
            case 3:
                MediaSelfAlbumInfo mediaSelfAlbumInfo = activity.getVideoInfo()
                        .getMediaSelfAlbumInfo();
                name = mediaSelfAlbumInfo.getAlbumname();
                source = mediaSelfAlbumInfo.getName();
                break;
            case 4: // live channel
                BroadcastChannel broadcastChannel = activity.getVideoInfo()
                        .getChannelInfo();
                name = broadcastChannel.getChannelName();
                // Live channels have no source URL here, so a string resource fills the source
                // label.
                source = activity.getResources().getString(
                        com.yixia.camera.R.string.app_name);
                break;
            case 111:
                VideoContentInfo videoContentInfo = activity.getVideoInfo()
                        .getDemandInfo().getContentInfo();
                name = videoContentInfo.getName();
                source = videoContentInfo.getSourceurl();
                break;
            case 112:
                AudioInfo audioInfo = activity.getVideoInfo().getAudioInfo();
                name = audioInfo.getName();
                source = audioInfo.getSourceurl();
                break;
            case 115:
                AlbumInfo albumInfo = activity.getVideoInfo().getAlbumInfo();
                name = albumInfo.getAlbumname();
                source = albumInfo.getSourceurl();
                break;
        }
        videoName.setText(name);
        // The source text is prefixed with a fixed label before being shown.
        videoSrc.setText("来源：" + source);
        updateBtn();

        // The tab layout is rebuilt only when the displayed content matches the activity's main
        // video type; otherwise the panel keeps its current tab state.
        if (activity.getVideoInfo().getVideoType() == contentType) {
            switch (activity.getVideoInfo().getVideoType()) {
                // album types show the series selector
                case 3:
                case 115:
                    // For types 3 and 115 the Series tab, divider and grid are shown, and Series
                    // is preselected.
                    btnSeriesSelect.setVisibility(View.VISIBLE);
                    btnSeriesSelect.setTextColor(activity.getResources()
                            .getColor(R.color.app_style));
                    divider.setVisibility(View.VISIBLE);
                    btnRelatedSelect.setTextColor(Color.WHITE);
                    // The click listener is re-attached because the default branch removes it.
                    btnRelatedSelect.setOnClickListener(onClickListener);
                    seriesList.setVisibility(View.VISIBLE);
                    relatedList.setVisibility(View.INVISIBLE);
                    break;
                default:
                    // For other types the Series tab and divider are hidden, Related is
                    // highlighted, and its listener is removed so tapping the only tab does
                    // nothing.
                    btnSeriesSelect.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    btnRelatedSelect.setTextColor(activity.getResources()
                            .getColor(R.color.app_style));
                    btnRelatedSelect.setOnClickListener(null);
                    seriesList.setVisibility(View.INVISIBLE);
                    relatedList.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Picks the pressed or default favorite drawable from the video info's current isFavorite
     * flag; it is public so the icon can be refreshed after a favorite change.
     */
    public void updateBtn() {
        if (activity.getVideoInfo().isFavorite()) {
            btnCollet.setImageResource(R.drawable.btn_favorite_pressed);
        } else {
            btnCollet.setImageResource(R.drawable.btn_favorite_default);
        }
    }

    /**
     * Only starts the animation; the bar's visibility is set by animAdapter when the animation
     * ends.
     */
    public void startAnimation(boolean out) {
        if (out) {
            topBar.startAnimation(topAnimOut);
        } else {
            topBar.startAnimation(topAnimIn);
        }
    }

    public ImageView getBtnBarrageSwitch() {
        return btnBarrageSwitch;
    }

    /**
     * Rows mirror ShareApps by index: the count, icons and names all come from it, and getItem and
     * getItemId just return the position.
     */
    private class ShareAdapter extends BaseAdapter {
        private ShareApps shareApps;

        public ShareAdapter() {
            // A single ShareApps instance, built with false, is used both for display and for the
            // share call in the item click.
            this.shareApps = new ShareApps(activity, false);
        }

        @Override
        public int getCount() {
            return shareApps.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, View> holder;
            Object object;
            // A recycled row without a tag is treated like a new one and re-inflated, so the
            // holder cast below only runs on views this adapter tagged.
            if (convertView == null
                    || (object = convertView.getTag()) == null) {
                convertView = View.inflate(activity,
                        R.layout.item_video_player_landscape_share, null);
                TextView text = (TextView) convertView.findViewById(R.id.text);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        Public.textSize_30pt);
                LinearLayout.LayoutParams textParams = (LayoutParams) text
                        .getLayoutParams();
                // Margins are raw pixels and are set only when the row is first inflated.
                textParams.setMargins(30, 15, 0, 15);
                View img = convertView.findViewById(R.id.img);
                LinearLayout.LayoutParams imgParams = (LayoutParams) img
                        .getLayoutParams();
                imgParams.setMargins(0, 15, 0, 15);
                holder = new HashMap<>();
                holder.put("img", img);
                holder.put("text", text);
                convertView.setTag(holder);
            } else {
                holder = (HashMap<String, View>) object;
            }

            ((ImageView) holder.get("img")).setImageResource(
                    shareApps.getAppIcon(position));
            ((TextView) holder.get("text")).setText(shareApps
                    .getAppName(position));

            return convertView;
        }

    }

    /**
     * Renders related items as live-channel rows or video rows. The live rows share one cached
     * circle background bitmap, sized from the first logo that gets laid out.
     */
    private class RelatedAdapter extends BaseAdapter {
        private List<RecommendData.ContentData> datas;
        private Bitmap background;
        private int imgSide;
        private int logoSide;
        private int imgWidth;

        public RelatedAdapter(List<ContentData> datas) {
            this.datas = datas;
            // The thumbnail request width is 16% of the screen width; for example, a
            // 1920-pixel-wide screen gives (int) 307.2 = 307.
            imgWidth = (int) (Public.getScreenWidthPixels(activity) * 0.16);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The layout is chosen on each call from the activity's current video type: type 4
            // gives live rows and all others give video rows.
            switch (activity.getVideoInfo().getVideoType()) {
                case 4: // live channel
                    view = getLiveView(position, convertView);
                    break;
                default:
                    view = getVideoView(position, convertView);
                    break;
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        private View getLiveView(int position, View convertView) {
            ContentData contentData = datas.get(position);
            HashMap<String, View> holder;
            Object object;
            if (convertView == null
                    || (object = convertView.getTag()) == null) {
                convertView = View.inflate(activity,
                        R.layout.item_live_related, null);
                convertView.setPadding(0, 20, 0, 20);
                convertView.findViewById(R.id.text_panel).setPadding(20, 0, 0,
                        0);
                TextView name = (TextView) convertView.findViewById(R.id.name);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        Public.textSize_30pt);
                TextView nowProgram = (TextView) convertView
                        .findViewById(R.id.now_program);
                nowProgram.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        Public.textSize_26pt);

                holder = new HashMap<>();
                holder.put("logo", convertView.findViewById(R.id.logo));
                holder.put("name", name);
                // now_program is looked up again rather than reusing the nowProgram local; both
                // refer to the same view id.
                holder.put("now_program",
                        convertView.findViewById(R.id.now_program));
                convertView.setTag(holder);
            } else {
                holder = (HashMap<String, View>) object;
            }

            ((TextView) holder.get("name")).setText(contentData.getName());
            ((TextView) holder.get("now_program")).setText("正在直播:"
                    + contentData.getProgramPlaying());

            final ImageView img = (ImageView) holder.get("logo");
            // Before its first layout the logo has no size, so neither the circle background nor
            // the image size can be derived yet. At the top of the list, the code waits for a
            // global layout; otherwise it reuses the cached background and imgSide.
            if (img.getHeight() <= 0) {
                if (relatedList.getFirstVisiblePosition() == 0) {
                    // wait for the first layout to learn the logo size
                    img.getViewTreeObserver()
                            .addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        public void onGlobalLayout() {
                                            // Layout callbacks can fire before the logo is
                                            // measured, so the listener removes itself only once a
                                            // real height exists.
                                            if (img.getHeight() > 0) {
                                                img.getViewTreeObserver()
                                                        .removeGlobalOnLayoutListener(
                                                                this);
                                                // The background is built once and shared. logoSide
                                                // is the logo width and imgSide is 66.7% of it; for
                                                // a 90 px logo, imgSide is (int) 60.03 = 60, and a
                                                // white anti-aliased circle of radius 45 is drawn.
                                                if (background == null) {
                                                    logoSide = img.getWidth();
                                                    imgSide = (int) (img.getWidth() * 0.667);
                                                    // white circle drawn behind the logo
                                                    background = Bitmap
                                                            .createBitmap(
                                                                    logoSide,
                                                                    logoSide,
                                                                    Bitmap.Config.ARGB_4444);
                                                    Paint paint = new Paint();
                                                    paint.setColor(Color.WHITE);
                                                    paint.setAntiAlias(true);
                                                    Canvas canvas = new Canvas(
                                                            background);
                                                    canvas.drawCircle(
                                                            logoSide / 2,
                                                            logoSide / 2,
                                                            logoSide / 2, paint);
                                                }
                                                img.setBackgroundDrawable(new BitmapDrawable(
                                                        activity.getResources(),
                                                        background));
                                                setImg(contentData, img);
                                            }
                                        }
                                    });
                } else {
                    img.setBackgroundDrawable(new BitmapDrawable(activity
                            .getResources(), background));
                    setImg(contentData, img);
                }
            } else {
                // A logo that already has a height has been laid out before, so only its image is
                // loaded here.
                setImg(contentData, img);
            }
            return convertView;
        }

        /**
         * Requests a square logo of imgSide pixels, so imgSide must already be set. The URL is
         * stored as the view's tag and the old image is cleared, so a recycled row never shows the
         * previous channel's logo. A loaded bitmap is applied only if it is non-null and its URL
         * matches both the request and the view's current tag.
         */
        private void setImg(final ContentData contentData, final ImageView img) {
            final String url = Public._addParamsToImageUrl(
                    contentData.getHorizontalPic(), imgSide, imgSide);
            img.setTag(url);
            img.setImageDrawable(null);
            activity.getAsyncImage().loadImage(url,
                    new ImageCallback() {
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            if (url.equals(imageUrl) && url.equals(img.getTag()) && bitmap != null) {
                                img.setImageBitmap(bitmap);
                            }
                        }
                    });
        }

        /**
         * Same holder pattern as the live rows, but with a name, a creation time and a thumbnail.
         */
        @SuppressWarnings("unchecked")
        private View getVideoView(int position, View convertView) {
            ContentData contentData = datas.get(position);
            HashMap<String, View> holder;
            Object object;
            if (convertView == null
                    || (object = convertView.getTag()) == null) {
                convertView = View.inflate(activity,
                        R.layout.item_video_related, null);
                convertView.setPadding(0, 20, 0, 20);
                convertView.findViewById(R.id.text_panel).setPadding(20, 0, 0,
                        0);
                TextView name = (TextView) convertView.findViewById(R.id.name);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        Public.textSize_26pt);
                TextView time = (TextView) convertView.findViewById(R.id.time);
                time.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        Public.textSize_26pt);

                holder = new HashMap<>();
                holder.put("img", convertView.findViewById(R.id.img));
                holder.put("name", name);
                holder.put("time", time);
                convertView.setTag(holder);
            } else {
                holder = (HashMap<String, View>) object;
            }

            ((TextView) holder.get("name")).setText(contentData.getName());
            ((TextView) holder.get("time")).setText(contentData.getCreateTime());

            final ImageView img = (ImageView) holder.get("img");
            // A recycled view may still have FIT_XY from an earlier load, so the placeholder is
            // reset to FIT_CENTER before the new request.
            img.setScaleType(ScaleType.FIT_CENTER);
            img.setImageResource(R.drawable.img_nodata_loading_small);
            // The width is imgWidth and the height argument is 0.
            final String url = Public._addParamsToImageUrl(
                    contentData.getHorizontalPic(), imgWidth, 0);
            img.setTag(url);
            activity.getAsyncImage().loadImage(url,
                    new ImageCallback() {
                        public void imageLoaded(Bitmap bitmap, String url2) {
                            // A late callback for a row that has since been rebound to another URL
                            // fails the tag check and is ignored; a loaded thumbnail switches to
                            // FIT_XY to fill the view.
                            if (url2.equals(url) && url.equals(img.getTag()) && bitmap != null) {
                                img.setScaleType(ScaleType.FIT_XY);
                                img.setImageBitmap(bitmap);
                            }
                        }
                    });
            return convertView;
        }
    }
}
