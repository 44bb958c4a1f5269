/*
 * Placeholder page that only inflates the null_content layout with no parent; HomePagerAdapter
 * uses it for every position after the first.
 */
package smc.ng.activity.main.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import smc.ng.R;

public class NullFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.null_content, null);
	}
}
