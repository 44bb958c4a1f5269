/*
 * Footer row shown below the list, holding a progress bar and a status text. It switches between a
 * loading state and a no-more state. QLRecyclerAdapter and QLRecyclerView set the state with
 * setState and check isNoMore before triggering another load.
 */
package com.ng.custom.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    protected ProgressBar progressBar;
    protected TextView text;
    static final int STATE_LOADING = 0;
    static final int STATE_NOMORE = 1;
    /**
     * Starts at 0, which equals STATE_LOADING, until setState is called.
     */
    protected int mState;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        // The row height is a tenth of the screen width: 1080 px gives 108. The square progress
        // bar is 20 px smaller (88 px) with a 20 px right margin, so it fits inside the row.
        final int height = Public.getScreenWidthPixels(itemView.getContext()) / 10;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        text = (TextView) itemView.findViewById(R.id.text);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        text.setText("数据加载中...");
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        lp.width = Public.getScreenWidthPixels(itemView.getContext()) / 10 - 20;
        lp.height = lp.width;
        lp.rightMargin = 20;
    }

    /**
     * 设置状态
     */
    public void setState(int state) {
        this.mState = state;
        // A value other than the two constants is stored but changes no view, and isNoMore then
        // reports false.
        switch (mState) {
            case STATE_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                text.setText("数据加载中...");
                break;
            case STATE_NOMORE:
                progressBar.setVisibility(View.INVISIBLE);
                text.setText("已无更多数据");
                break;
        }
    }

    /**
     * 是否已经无更多内容
     */
    public boolean isNoMore() {
        return STATE_NOMORE == mState;
    }
}
