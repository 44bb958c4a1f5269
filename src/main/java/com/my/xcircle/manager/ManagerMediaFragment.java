/*
 * One page of the media manager pager, showing a grid of ManagerMediaInfo items through
 * ManagerMediaAdapter. newInstance stores the title in the arguments bundle and onCreate reads it
 * back. onCreate also fills the list with eight blank entries. onCreateView inflates the grid and
 * attaches an adapter over that same list.
 */
package com.my.xcircle.manager;

import com.my.xcircle.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.my.xcircle.data.ManagerMediaInfo;

import java.util.ArrayList;
import java.util.List;

public class ManagerMediaFragment extends Fragment
{
    public static final String TITLE = "title";
    /**
     * Kept only when the fragment is created without arguments; newInstance always supplies a
     * title.
     */
    private String mTitle = "Defaut Value";
    private GridView mListView;
    private ManagerMediaAdapter listAdapter;
    private List<ManagerMediaInfo> mDatas = new ArrayList<ManagerMediaInfo>();

    public static ManagerMediaFragment newInstance(String title)
    {
        ManagerMediaFragment fragment = new ManagerMediaFragment();
        // Passing the title through arguments instead of a constructor lets it survive when the
        // system recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mTitle = getArguments().getString(TITLE);
        }

        // onCreate runs once per fragment instance, so these entries are not added again when the
        // view is rebuilt.
        for(int i=0;i<8;i++)
        {
        	mDatas.add(new ManagerMediaInfo());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_manager_media, container, false);
        mListView = (GridView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        listAdapter = new ManagerMediaAdapter(getActivity(),mDatas);
        mListView.setAdapter(listAdapter);
        return view;
    }
}
