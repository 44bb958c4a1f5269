/*
 * Adapts a list of RecommandInfo rows and builds a comment list inside each row at run time.
 * getView inflates or reuses the row, clears its comment container and adds two comments through
 * addComment. The "more" text adds two further comments per tap, another text calls openEditText
 * on the host HotChatActivity, and a third opens DialogActivity. Comments are taken from the same
 * data list as the rows, and two divider views are sized from the screen width on every bind.
 */
package com.my.xcircle.view.fang360;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.xcircle.R;
import com.my.xcircle.activity.DialogActivity;
import com.my.xcircle.activity.HotChatActivity;
import com.my.xcircle.data.RecommandInfo;

import java.util.List;

import smc.ng.data.Public;

public class MyListviewAdapter2 extends BaseAdapter {
	Context context;

	/* 布局填充器 */
	private LayoutInflater inflater;

	private List<RecommandInfo> data;

	// 追加指定条数的评论及其下方的分割线
	final void addComment(ViewHolder holder, int number) {
		// Each comment adds two children, a text row and a divider row, so half the child count is
		// the number already shown. With 4 children the next call starts at index 2 and adds
		// indexes 2 and 3, stopping early at the end of data.
		int start = holder.ll_comment.getChildCount() / 2;
		for (int i = start; i < start + number && i < data.size(); i++) {
			RecommandInfo info = data.get(i);
			RelativeLayout mrl = new RelativeLayout(context);
			TextView mtv = new TextView(context);
			mtv.setTextColor(Color.argb(255, 126, 126, 126));

			// Name and content are joined with a space, and the first name-length characters are
			// coloured brown.
			mtv.setText(getSpannableString(info.getName() + " "
					+ info.getContent(), info.getName().length()));

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			p.topMargin = 20;
			mtv.setLayoutParams(p);
			mrl.addView(mtv);
			holder.ll_comment.addView(mrl);

			mrl = new RelativeLayout(context);
			View v = new View(context);
			v.setBackgroundColor(Color.argb(255, 227, 223, 215));

			p = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 2);
			p.topMargin = 20;
			v.setLayoutParams(p);
			mrl.addView(v);
			holder.ll_comment.addView(mrl);
		}
	}

	private SpannableString getSpannableString(String str, int key) {
		SpannableString sp = new SpannableString(str);
		sp.setSpan(new ForegroundColorSpan(Color.argb(255, 120, 79, 46)), 0,
				key, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return sp;
	}

	// 构造器
	public MyListviewAdapter2(Context context, List<RecommandInfo> data) {
		this.context = context;
		this.data = data;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.test, null);

			holder = new ViewHolder();
			holder.ll_comment = (LinearLayout) convertView
					.findViewById(R.id.ll_comment);
			holder.comment_more = (TextView) convertView
					.findViewById(R.id.comment_more);
			holder.main_f3 = (TextView) convertView.findViewById(R.id.main_f3);
			holder.more_video = (TextView) convertView
					.findViewById(R.id.more_video);

			holder.d1 = (View) convertView.findViewById(R.id.d1);
			holder.d2 = (View) convertView.findViewById(R.id.d2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row still holds the comments it last showed, so they must go before the first
		// two are added again.
		holder.ll_comment.removeAllViews();
		addComment(holder, 2);

		final LinearLayout ll_comment = holder.ll_comment;

		holder.comment_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Comments added by taps live only in this view, so rebinding or recycling resets
				// the row to two.
				addComment(holder, 2);
			}
		});

		// The cast needs the adapter to be built with a HotChatActivity as its context; any other
		// context makes the tap throw ClassCastException.
		holder.main_f3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((HotChatActivity) context).openEditText();
			}
		});

		holder.more_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent p = new Intent(context, DialogActivity.class);
				context.startActivity(p);

			}
		});

		// d1 spans the full screen width at 1 dp. d2 is 0.157 of the width halved, so 1080 px
		// gives 84.78, truncated to 84.
		int w = Public.getScreenWidthPixels(context);
		android.widget.LinearLayout.LayoutParams p;
		p = new LinearLayout.LayoutParams(w, Public.dip2px(
				context, 1));
		holder.d1.setLayoutParams(p);

		p = new LinearLayout.LayoutParams(
				(int) (w * 0.157 / 2), Public.dip2px(context, 1));
		holder.d2.setLayoutParams(p);

		return convertView;
	}

	/**
	 * 在getView参数中有一个convertView，里面是新转换的跟要刷新的子View中的一些控件，
	 * 所以我们可以把一些ImageView、TextView存起来，只更新里面的内容。
	 * 
	 */
	// 相当于一个容器 用来放置Cell子项中显示的各类控件的基本信息。
	static class ViewHolder {

		LinearLayout ll_comment;
		TextView comment_more;
		TextView main_f3;
		TextView more_video;

		View d1;
		View d2;
	}

}
