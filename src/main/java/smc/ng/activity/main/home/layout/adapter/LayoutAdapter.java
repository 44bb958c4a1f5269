/*
 * Base for the layered-layout adapters, holding the context, image loader and item list that
 * subclasses read. The list starts empty, so counts and lookups work before any data is set.
 */
package smc.ng.activity.main.home.layout.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.pojo.SectionContentInfo;

/**
 * 层式布局内容的适配器基类
 */

public abstract class LayoutAdapter extends BaseAdapter {

	protected Context context;
	protected QLAsyncImage asyncImage;
	protected List<SectionContentInfo> infos;
	
	public LayoutAdapter(Context context, QLAsyncImage asyncImage) {
		this.context = context;
		this.asyncImage = asyncImage;
		infos = new ArrayList<SectionContentInfo>();
	}
	
	/**
	 * 设置栏目内容布局的数据集
	 * @param infos
	 */
	public void setInfos(List<SectionContentInfo> infos) {
		// Keeps the caller's list object itself; callers then call notifyDataSetChanged, as Header
		// does, for views to show the new items.
		this.infos = infos;
	}
}
