package smc.ng.activity.my.favorite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class FavoritePageAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> classifies;
	
	
	public FavoritePageAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
		classifies = new ArrayList<String>();
		classifies.add("视频");
		classifies.add("音频");
		classifies.add("直播");
	}

	@Override
	public Fragment getItem(int position) {
		return new FavoriteFragment(position);
	}

	@Override
	public int getCount() {
		return classifies.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return classifies.get(position);
	}
}
