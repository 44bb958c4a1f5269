/*
 * Pull-to-refresh header row whose visible size is its layout height, starting at 0. Its state
 * moves between normal, ready and refreshing: pull drives it during drags, loosen on release, and
 * startRefresh and stopRefresh when QLRecyclerView calls them. setState swaps the arrow rotation,
 * the hint text and the progress bar. Height changes on release and on refresh are started on the
 * Scroller passed in, whose current y QLRecyclerView.computeScroll writes back as the height.
 * recycled resets the height to match the state before the holder is reused.
 */
package com.ng.custom.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class RefreshViewHolder extends RecyclerView.ViewHolder {
    /**
     * 400 ms is both the height animation length and the delay QLRecyclerView and stopRefresh use
     * before acting after that animation; 180 ms is the arrow flip.
     */
    final int SHRINK_DURATION = 400;
    final int ROTATE_ANIM_DURATION = 180;
    private View content;
    private ImageView arrow;
    private TextView text;
    private ProgressBar progressBar;
    private Animation mRotateUpAnim, mRotateDownAnim;
    private int mState;
    private RecyclerView.LayoutParams refreshParams;
    final int STATE_NORMAL = 0;
    final int STATE_READY = 1;
    final int STATE_REFRESHING = 2;

    public RefreshViewHolder(View itemView) {
        super(itemView);
        // Starts at height 0, so the header is hidden until pulled.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0));
        View mContainer = itemView.findViewById(R.id.logo);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        // The logo is a third of the screen width, and its height is 0.28 of that: 1080 px gives
        // 360×100, since 100.8 is truncated.
        lp.width = Public.getScreenWidthPixels(itemView.getContext()) / 3;
        lp.height = (int) (lp.width * 0.28);
        content = itemView.findViewById(R.id.content);
        arrow = (ImageView) content.findViewById(R.id.arrow);
        text = (TextView) content.findViewById(R.id.text);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        progressBar = (ProgressBar) content.findViewById(R.id.progressbar);
        lp = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        lp.width = Public.getScreenWidthPixels(itemView.getContext()) / 10 - 20;
        lp.height = lp.width;
        // Both rotations turn about the arrow's centre. fillAfter keeps the arrow at its final
        // angle: it flips up on READY and back down on NORMAL.
        mRotateUpAnim = new RotateAnimation(0f, -180f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    /**
     * @param distance 拉伸的高度
     * @param pull     上拉时是否允许收缩
     */
    public void pull(float distance, boolean pull) {
        // The header grows only when its top is at 0, meaning it sits at the top of the list. The
        // compound add truncates the float, so 50 + 12.7 becomes 62.
        if (distance > 0 && itemView.getTop() == 0) {//下拉
            refreshParams = (RecyclerView.LayoutParams) itemView
                    .getLayoutParams();

            refreshParams.height += distance;
            itemView.setLayoutParams(refreshParams);
        } else if (distance < 0 && pull) {//上拉
            refreshParams = (RecyclerView.LayoutParams) itemView
                    .getLayoutParams();
            refreshParams.height += distance;
            switch (mState) {
                case STATE_REFRESHING:
                    // While refreshing, the height stops at 1 instead of 0, so the header keeps a
                    // nonzero height that isStretch and the stopRefresh caller check.
                    if (refreshParams.height <= 0) {
                        refreshParams.height = 1;
                    }
                    break;
                default:
                    if (refreshParams.height < 0) {
                        refreshParams.height = 0;
                    }
                    break;
            }

            itemView.setLayoutParams(refreshParams);
        }
        // The state flips by comparing the header's bottom with the content height. With content
        // 150, a bottom of 150 gives READY and 149 returns to NORMAL; REFRESHING is not changed
        // here.
        switch (mState) {
            case STATE_NORMAL:
                if (itemView.getBottom() >= content.getHeight()) {
                    setState(STATE_READY);
                }
                break;
            case STATE_READY:
                if (itemView.getBottom() < content.getHeight()) {
                    setState(STATE_NORMAL);
                }
                break;

        }
    }

    /**
     * 松开
     *
     * @return 是否触发刷新
     */
    public boolean loosen(Scroller scroller) {
        // The Scroller starts at the current height, and its delta reaches the target. NORMAL
        // collapses to 0, while READY and REFRESHING settle at the content height: height 300 with
        // content 150 ends at 150. Only READY returns true and moves to refreshing.
        boolean yes = false;
        switch (mState) {
            case STATE_NORMAL:
                scroller.startScroll(0, itemView.getHeight(), 0, -itemView.getHeight(), SHRINK_DURATION);
                itemView.invalidate();
                break;
            case STATE_READY:
                scroller.startScroll(0, itemView.getHeight(), 0, -(itemView.getHeight() - content.getHeight()), SHRINK_DURATION);
                itemView.invalidate();
                setState(STATE_REFRESHING);
                yes = true;
                break;
            case STATE_REFRESHING:
                scroller.startScroll(0, itemView.getHeight(), 0, -(itemView.getHeight() - content.getHeight()), SHRINK_DURATION);
                itemView.invalidate();
                break;
        }
        return yes;
    }

    /**
     * 是否已经拉伸出来
     */
    public boolean isStretch() {
        // Uses the measured height from the last layout, not the layout params.
        return itemView.getHeight() > 0;
    }

    /**
     * 开始刷新
     */
    public void startRefresh(Scroller scroller) {
        // From normal or ready, the spinner is shown and the height animates from 0 up to the
        // content height. If already refreshing, only the state is set again.
        switch (mState) {
            case STATE_NORMAL:
            case STATE_READY:
                arrow.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scroller.startScroll(0, 0, 0, content.getHeight(), SHRINK_DURATION);
                itemView.invalidate();
                break;
        }
        mState = STATE_REFRESHING;
    }

    /**
     * 停止刷新
     */
    public void stopRefresh(Scroller scroller, final QLRecyclerAdapter adapter) {
        // The state turns normal at once, while the height animates from its layout value to 0.
        // After the animation, the arrow and text come back and the whole list is rebound.
        if (STATE_REFRESHING == mState) {
            mState = STATE_NORMAL;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView
                    .getLayoutParams();
            scroller.startScroll(0, lp.height, 0, -lp.height, SHRINK_DURATION);
            itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    arrow.setVisibility(View.VISIBLE);
                    arrow.clearAnimation();
                    text.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }, SHRINK_DURATION);
        }
    }

    /**
     * 设置状态
     */
    private void setState(int state) {
        // NORMAL and READY only rotate the arrow and change the hint. Arrow and text visibility is
        // restored in stopRefresh, not here.
        mState = state;
        switch (mState) {
            case STATE_NORMAL:
                arrow.startAnimation(mRotateDownAnim);
                text.setText(R.string.ql_xlistview_header_hint_normal);
                break;
            case STATE_READY:
                arrow.startAnimation(mRotateUpAnim);
                text.setText(R.string.ql_xlistview_header_hint_ready);
                break;
            case STATE_REFRESHING:
                arrow.setVisibility(View.GONE);
                arrow.clearAnimation();
                text.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Called from the adapter when the holder is recycled. A refreshing header keeps the content
     * height so the spinner stays visible; any other state collapses to 0 and is set back to
     * NORMAL.
     */
    public void recycled() {
        refreshParams = (RecyclerView.LayoutParams) itemView
                .getLayoutParams();
        switch (mState) {
            case STATE_NORMAL:
            case STATE_READY:
                setState(STATE_NORMAL);
                refreshParams = (RecyclerView.LayoutParams) itemView
                        .getLayoutParams();
                refreshParams.height = 0;
                itemView.setLayoutParams(refreshParams);
                break;
            case STATE_REFRESHING:
                refreshParams = (RecyclerView.LayoutParams) itemView
                        .getLayoutParams();
                refreshParams.height = content.getHeight();
                itemView.setLayoutParams(refreshParams);
                break;
        }
    }
}
