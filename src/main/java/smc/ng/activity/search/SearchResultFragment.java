/*
 * Shows keyword search results in a pull-to-refresh list, ten per page, and plays the tapped item
 * through PlayerManager. search() must be called after onCreateView, because it uses the list and
 * empty-text views made there. It stores the keyword, clears the rows and starts a list refresh.
 * The list listener sets the page to 1 on refresh or increments it on load-more, and getResult
 * then requests that page. Each reply is checked against the current keyword before it changes the
 * adapter's shared datas list. The last step of each reply decides whether the empty message
 * shows.
 */
package smc.ng.activity.search;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.R;

/**
 * 搜索结果列表, 点击结果与其它列表一样打开节目
 */
public class SearchResultFragment extends Fragment {

	private String keyword;
	/**
	 * One-based number of the page last requested; a refresh resets it to 1 and each load-more
	 * adds 1.
	 */
	private int page;
	private QLXListView listView;
	private TextView emptyText;
	private ResultAdapter adapter;
	private QLAsyncImage asyncImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		asyncImage = new QLAsyncImage(getActivity());
		adapter = new ResultAdapter();

		View view = View.inflate(getActivity(), R.layout.fragment_search_result, null);
		emptyText = (TextView) view.findViewById(R.id.empty_text);
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		listView = (QLXListView) view.findViewById(R.id.list);
		listView.setAdapter(adapter);
		// Load-more stays off until a reply brings back a full page of 10.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new QLXListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				getResult(keyword, page);
			}

			@Override
			public void onLoadMore() {
				page++;
				getResult(keyword, page);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count the list's header views, so they are shifted back to
				// adapter indexes; the bounds check then drops taps on headers or footers.
				position -= listView.getHeaderViewsCount();
				if (position >= 0 && position < adapter.getCount()) {
					SectionContentInfo info = adapter.getItem(position);
					PlayerManager.play(getActivity(), info.getType(), info.getSectionId(), info.getId());
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		// Releases the image loader made in onCreateView; a recreated view makes a new one.
		asyncImage.release();
		super.onDestroyView();
	}

	/**
	 * 搜索关键字, 从第一页开始
	 */
	public void search(String keyword) {
		// The field is set before the refresh starts, so the reply check in getResult compares
		// against this keyword and drops results for an earlier one.
		this.keyword = keyword;
		emptyText.setVisibility(View.GONE);
		// Old rows are cleared at once, so the previous search's results are not shown while the
		// new one loads.
		adapter.datas.clear();
		adapter.notifyDataSetChanged();
		listView.startRefresh();
	}

	private void getResult(final String keyword, final int start) {
		// No search has been made yet, so the refresh spinner is just stopped and nothing is sent.
		if (keyword == null) {
			listView.stopRefresh();
			return;
		}

		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("keyword", keyword);
		// The page number is sent as "start"; the page size sent as "limit" must match the 10
		// checked in the reply.
		entity.put("start", start);
		entity.put("limit", 10);

		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setName("搜索节目");
		httpUtil.setUrl(Public._getUrl(Public.URL_CONTENT_SEARCH));
		httpUtil.setUseCache(false);
		httpUtil.setEntity(entity);
		// The callback captures this request's keyword and page, so it can tell its own reply
		// apart from replies to a newer search.
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				// 关键字已变, 丢弃旧的结果
				if (!keyword.equals(SearchResultFragment.this.keyword)) return;

				// If the reply does not parse, the rows are left as they are, but the empty-text
				// check and the spinner stops below still run.
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (jsonObj != null) {
					// A missing "jsonObject" value falls back to "[]", which gives an empty list
					// rather than a parse failure.
					String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
					List<SectionContentInfo> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<SectionContentInfo>>() {
					}.getType());

					// A full page of 10 turns load-more on; a short page, for example 7 rows,
					// marks the last page and turns it off.
					listView.setPullLoadEnable(list.size() == 10);
					// Page 1 replaces the rows and later pages append to them; for example, two
					// full pages leave 20 rows.
					if (start == 1) adapter.datas.clear();
					adapter.datas.addAll(list);
					adapter.notifyDataSetChanged();
				}

				// The empty message names the keyword and shows only when no rows are left after
				// this reply.
				if (adapter.getCount() == 0) {
					emptyText.setText(emptyText.getContext().getString(R.string.search_empty, keyword));
					emptyText.setVisibility(View.VISIBLE);
				} else {
					emptyText.setVisibility(View.GONE);
				}

				// Both spinners are stopped, because the same reply path serves refresh and
				// load-more.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}

	/**
	 * Serves the search rows held in datas. Each row shows a name, a description and a cover that
	 * loads asynchronously.
	 */
	private class ResultAdapter extends BaseAdapter {

		private List<SectionContentInfo> datas = new ArrayList<SectionContentInfo>();
		/**
		 * Cover width asked of the image URL, one third of the screen; for example, a
		 * 1080-pixel-wide screen gives 360.
		 */
		private int imgWidth = Public.getScreenWidthPixels(getActivity()) / 3;

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public SectionContentInfo getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Text sizes are set only when a row is inflated; recycled rows keep the sizes they
			// already have.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_search_result, null);
				((TextView) convertView.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				((TextView) convertView.findViewById(R.id.describe)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
			}
			SectionContentInfo info = datas.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(info.getName());
			((TextView) convertView.findViewById(R.id.describe)).setText(info.getDescription());

			final ImageView img = (ImageView) convertView.findViewById(R.id.img);
			// The placeholder goes in first, so a recycled row does not show the previous item's
			// cover while the new one loads.
			img.setImageResource(R.drawable.img_nodata_loading_small);
			final String url = Public._addParamsToImageUrl(info.getCover(), imgWidth, 0);
			// The view's tag records which URL this row is waiting for.
			img.setTag(url);
			asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					// A bitmap is dropped if the row has since been rebound to another URL, or if
					// loading gave no bitmap.
					if (bitmap != null && imageUrl.equals(img.getTag())) {
						img.setImageBitmap(bitmap);
					}
				}
			});
			return convertView;
		}
	}
}
