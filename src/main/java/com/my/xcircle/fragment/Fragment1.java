/*
 * Page that shows a description label 描述N and a counter N/3, where N is the zero-based position
 * plus one.
 */
package com.my.xcircle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.xcircle.R;

public class Fragment1 extends Fragment {
	private LayoutInflater inflater;
	private int position;
	/**
	 * The stored inflater goes unused by onCreateView, which inflates with its own parameter.
	 */
	public Fragment1(Context ctx,int position) {
		this.inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.position = position;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.upload_photo_fragment_item, null);
		TextView textview =  (TextView) view.findViewById(R.id.textview);
		TextView current = (TextView) view.findViewById(R.id.current);
		textview.setText("描述"+(position+1));
		// The total is fixed at 3; for example, position 0 shows 1/3 and position 2 shows 3/3.
		current.setText((position+1)+"/"+(3));
		return view;
	}
}
