/*
 * Makes a banner pager seem endless. It reports Integer.MAX_VALUE pages, inflates a new page for
 * each position showing the icon of the entry at position modulo the list size, and removes that
 * page view on destroy.
 */
package com.my.xcircle.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.xcircle.R;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<AdvInfo> mList;
	
	public ViewPagerAdapter(List<AdvInfo> list,Context context){
		this.mContext = context;
		this.mList = list;
	}
	
	// 根据指定位置的页面，销毁页面
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	// 初始化指定位置的页面，初始化页面的内容，然后返回页面
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(mContext, R.layout.coutinuousviewpager, null);
		ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
		// Position 7 with 3 entries shows entry 1, and an empty list makes the modulo throw
		// ArithmeticException.
		imageview.setImageResource(mList.get(position % mList.size()).getIconResId());
		container.addView(view);
		return view;
	}

	// 判断指定位置的页面和指定的 object 是都是同一个对向，决定我们之前展示了那个页面
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}

	
	
}
