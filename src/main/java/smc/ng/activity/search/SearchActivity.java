/*
 * Search screen: the user types a keyword or taps a hot word, and search() trims it, hides the
 * keyboard, swaps the hot-word panel for the result panel and hands the keyword to the result
 * fragment. Clearing the input switches back to the hot-word panel. Hot words are fetched once at
 * creation as the names of the 10 most-played contents. One click listener serves the back, clear
 * and search buttons.
 */
package smc.ng.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.R;

/**
 * 搜索页面: 输入关键字搜索节目, 未搜索时显示热门搜索
 */
public class SearchActivity extends FragmentActivity {

	private EditText inputBox;
	private View btnClear;
	private View hotWordPanel;
	private View resultPanel;
	private HotWordAdapter hotWordAdapter;
	private SearchResultFragment resultFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// The back, clear and search buttons share onClickListener, which tells them apart by view
		// id.
		findViewById(R.id.btn_back).setOnClickListener(onClickListener);

		btnClear = findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(onClickListener);

		inputBox = (EditText) findViewById(R.id.input_box);
		inputBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		// Only afterTextChanged acts: it shows the clear button while there is text, and when the
		// box becomes empty it also returns to the hot-word panel.
		inputBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					btnClear.setVisibility(View.VISIBLE);
				} else {
					// 清空关键字时回到热门搜索
					btnClear.setVisibility(View.INVISIBLE);
					resultPanel.setVisibility(View.GONE);
					hotWordPanel.setVisibility(View.VISIBLE);
				}
			}
		});
		inputBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action runs the same search as the search button and
				// consumes the event; other actions are left to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(inputBox.getText().toString());
					return true;
				}
				return false;
			}
		});

		TextView btnSearch = (TextView) findViewById(R.id.btn_search);
		btnSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		btnSearch.setOnClickListener(onClickListener);

		hotWordPanel = findViewById(R.id.hot_word_panel);
		((TextView) hotWordPanel.findViewById(R.id.hot_word_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		hotWordAdapter = new HotWordAdapter();
		GridView hotWordList = (GridView) hotWordPanel.findViewById(R.id.hot_word_list);
		hotWordList.setAdapter(hotWordAdapter);
		hotWordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Puts the hot word into the box with the cursor at its end, then searches it at
				// once.
				String word = hotWordAdapter.getItem(position);
				inputBox.setText(word);
				inputBox.setSelection(word.length());
				search(word);
			}
		});

		resultPanel = findViewById(R.id.result_panel);
		resultFragment = new SearchResultFragment();
		// The result fragment is added to the result panel once here; later searches reuse it
		// through resultFragment.search.
		getSupportFragmentManager().beginTransaction().add(R.id.result_panel, resultFragment).commit();

		getHotWords();
	}

	/**
	 * 按关键字搜索
	 */
	private void search(String keyword) {
		// Leading and trailing spaces are removed, so input of only spaces counts as empty and
		// just shows a toast.
		keyword = keyword.trim();
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(this, R.string.search_input_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);

		// The result panel is shown and the hot-word panel hidden before the fragment starts
		// loading.
		hotWordPanel.setVisibility(View.GONE);
		resultPanel.setVisibility(View.VISIBLE);
		resultFragment.search(keyword);
	}

	/**
	 * 热门搜索: 播放最多的节目名称
	 */
	private void getHotWords() {
		// Reuses the content search endpoint with no keyword, sorted by play count descending, and
		// takes the first 10.
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 1);
		entity.put("limit", 10);
		entity.put("sort", "playCount desc");

		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setName("获取热门搜索");
		httpUtil.setUrl(Public._getUrl(Public.URL_CONTENT_SEARCH));
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (jsonObj != null) {
					String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
					List<SectionContentInfo> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<SectionContentInfo>>() {
					}.getType());
					// The old words are cleared first, and contents with an empty name are
					// skipped, so there may be fewer than 10 hot words.
					hotWordAdapter.words.clear();
					for (SectionContentInfo info : list) {
						if (!TextUtils.isEmpty(info.getName())) hotWordAdapter.words.add(info.getName());
					}
					hotWordAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_clear:
				// Emptying the box triggers afterTextChanged, which hides the clear button and
				// brings back the hot words.
				inputBox.setText("");
				break;
			case R.id.btn_search:
				search(inputBox.getText().toString());
				break;
			}
		}
	};

	/**
	 * Holds the hot-word strings that getHotWords fills directly through the words field.
	 */
	private class HotWordAdapter extends BaseAdapter {

		private List<String> words = new ArrayList<String>();

		@Override
		public int getCount() {
			return words.size();
		}

		@Override
		public String getItem(int position) {
			return words.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled TextView when there is one; the text size is set only when a
			// view is first inflated.
			TextView text = (TextView) convertView;
			if (text == null) {
				text = (TextView) View.inflate(SearchActivity.this, R.layout.item_hot_word, null);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
			}
			text.setText(words.get(position));
			return text;
		}
	}
}
