/*
 * Shows a grid of fourteen placeholder cache entries through CacheAdapter2 and wires three
 * buttons. The back button closes the hosting activity. The delete icon calls deleteItem on the
 * adapter and reveals the cancel bar. The cancel bar calls cancelItem and brings the delete icon
 * back.
 */
package com.my.xcircle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.xcircle.R;
import com.my.xcircle.adapter.CacheAdapter2;
import com.my.xcircle.data.CacheInfo;

import java.util.ArrayList;
import java.util.List;

public class AudioCacheFragment extends Fragment{
	
	private Context ctx;
	public static boolean display = false;
	
	public AudioCacheFragment() {
	}
	
	/**
	 * Stores the context directly. When the fragment is built through the empty constructor, as on
	 * framework recreation, ctx stays null, and onCreateView falls back to getActivity.
	 */
	public AudioCacheFragment(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Every entry is a new empty CacheInfo, so the grid always gets exactly 14 items.
	 */
	private List<CacheInfo> getData(){
		List<CacheInfo> list = new ArrayList<CacheInfo>();
		list.add(new CacheInfo());
		list.add(new CacheInfo());
		list.add(new CacheInfo());
		list.add(new CacheInfo());
		
		list.add(new CacheInfo());
		list.add(new CacheInfo());
		list.add(new CacheInfo());
		list.add(new CacheInfo());
		
		list.add(new CacheInfo());
		list.add(new CacheInfo());
		list.add(new CacheInfo());
		list.add(new CacheInfo());
		
		list.add(new CacheInfo());
		list.add(new CacheInfo());
		return list;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_audio_cache, container, false);
		
		final List<CacheInfo> list = getData();
		if (ctx == null) {
			ctx = getActivity();
		}
		final CacheAdapter2 adapter = new CacheAdapter2(ctx,list);
		
		GridView gridView = (GridView)view.findViewById(R.id.video_cache_gridview);
		gridView.setAdapter(adapter);
		
		ImageView back = (ImageView)view.findViewById(R.id.back_btn);
		final ImageView delete = (ImageView)view.findViewById(R.id.video_cache_delete);
		final RelativeLayout cancel = (RelativeLayout)view.findViewById(R.id.video_cache_cancel);
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes the whole hosting activity rather than just removing this fragment.
				getActivity().finish();
			}
		});
		
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adapter.deleteItem();
				// Hides the delete icon and shows the cancel bar; the cancel handler reverses this
				// pair.
				delete.setVisibility(View.GONE);
				cancel.setVisibility(View.VISIBLE);
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adapter.cancelItem();
				cancel.setVisibility(View.GONE);
				delete.setVisibility(View.VISIBLE);
			}
		});
		
		return view;
	}
}
