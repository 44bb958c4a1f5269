package smc.ng.activity.my.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.fristvideo.R;

public class FavoriteFragment extends Fragment {
	private int position;
	private FavoriteContentAdapter adapter;
	private View emptyPanel;
	private QLAsyncImage asyncImage;
	private boolean update;

	public FavoriteFragment() {
	}

	public FavoriteFragment(int position) {
		this.position = position;
		Bundle args = new Bundle();
		args.putInt("position", position);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		position = getArguments().getInt("position");// 系统重建时从参数恢复
		asyncImage = new QLAsyncImage(getActivity());
		adapter = new FavoriteContentAdapter(getActivity(), asyncImage,
				position);

		View view = View.inflate(getContext(), R.layout.fragment_favorite, null);

		GridView list = (GridView) view.findViewById(R.id.list);

		switch (position) {
		case 1: // 音频
			list.setNumColumns(3);
			break;
		default:
			list.setNumColumns(2);
			break;
		}
		list.setHorizontalSpacing(30);
		list.setVerticalSpacing(30);
		list.setPadding(20, 20, 20, 20);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter.isDelete()) {
					adapter.deletePosition(position,
							(ImageView) view.findViewById(R.id.btn_delete));
				} else {
					FavoriteInfo info = adapter.getItem(position);
					PlayerManager.play(getActivity(), info.getContentType(),
							info.getSectionId(), info.getContentId());
					update = true;
				}
			}
		});

		int width = Public.getScreenWidthPixels(getContext());

		emptyPanel = view.findViewById(R.id.empty_panel);
		setEmptyVisibility();

		View icon = emptyPanel.findViewById(R.id.empty_icon);
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) icon
				.getLayoutParams();
		lparams.width = width / 5;
		lparams.height = lparams.width;

		TextView emptyTitle = (TextView) emptyPanel
				.findViewById(R.id.empty_title);
		emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		emptyTitle.setText("您还没有收藏任何内容噢");
		((LinearLayout.LayoutParams) emptyTitle.getLayoutParams()).setMargins(
				0, 30, 0, 30);

		TextView btnEmpty = (TextView) emptyPanel.findViewById(R.id.btn_empty);
		btnEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnEmpty.setText("到处逛逛");
		btnEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (position) {
				case 2: // 直播
					MainActivity.setCurrentTab("Tab4");
					break;
				default:
					MainActivity.setCurrentTab("Tab1");
					break;
				}
				getActivity().finish();
			}
		});
		LinearLayout.LayoutParams lparams1 = (LinearLayout.LayoutParams) btnEmpty
				.getLayoutParams();
		lparams1.width = width / 4;
		lparams1.height = (int) (lparams1.width / 2.5);

		return view;
	}

	@Override
	public void onResume() {
		if (update) {
			update = false;
			adapter.updateInfos();
			setEmptyVisibility();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		asyncImage.release();
		super.onDestroyView();
	}

	public boolean isDelete() {
		return adapter.isDelete();
	}

	public void setDelete(boolean delete) {
		adapter.setDelete(delete);
	}

	public int[] getDeleteIds() {
		return adapter.getDeleteIds();
	}

	public void delete() {
		adapter.delete();
	}

	public void setEmptyVisibility() {
		if (adapter.getCount() == 0) {
			emptyPanel.setVisibility(View.VISIBLE);
		} else {
			emptyPanel.setVisibility(View.INVISIBLE);
		}
	}
}
