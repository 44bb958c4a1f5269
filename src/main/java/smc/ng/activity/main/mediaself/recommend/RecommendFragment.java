/*
 * Builds a list view whose adapter loads data for the category given at construction and shares an
 * image loader that lives from view creation until view destruction.
 */
package smc.ng.activity.main.mediaself.recommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ng.custom.util.image.AsyncImageLoader;
import com.ng.custom.view.listview.LinearLayoutForListView;

import smc.ng.R;

public class RecommendFragment extends Fragment {

	/**
	 * Category handed to the adapter when its data is loaded.
	 */
	private int category;

	public RecommendFragment(int category) {
		super();
		this.category = category;
	}

	private AsyncImageLoader imageLoader;
	private RecommendAdapter adapter;
	private LinearLayoutForListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh loader is made on each view creation, pairing with the release in onDestroyView.
		imageLoader = new AsyncImageLoader(getActivity());
		View view = inflater.inflate(R.layout.fragment_mediaself_recommend, null);
		listView = (LinearLayoutForListView) view.findViewById(R.id.lv_mediaself_recommend_rec);
		adapter = new RecommendAdapter(getActivity(), imageLoader);
		listView.setAdapter(adapter);
		// Loading starts only after the adapter is attached to the list view.
		adapter.loadData(category);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Releases this view's loader before the view is torn down.
		imageLoader.release();
		super.onDestroyView();
	};

}
