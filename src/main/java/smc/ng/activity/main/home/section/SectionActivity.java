/*
 * Shows a section as swipeable pages of content, one SectionFragment per SectionInfo held in a
 * SectionPagerAdapter. onCreate wires up the pager, the tab indicator and the back button, then
 * reads the intent. A parent section fetches its sub-section list and fills the adapter with it.
 * Any other section fetches its own detail, which is added as the only page. Both requests reply
 * asynchronously, update the adapter and then notify it so the pages are rebuilt.
 */
package smc.ng.activity.main.home.section;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.R;

/**
 * @description:频道详情页
 */
@SuppressLint("NewApi")
public class SectionActivity extends FragmentActivity {
	/**
	 * Intent extra key for the section id; a missing extra reads as 0.
	 */
	public static final String SECTION_ID = "id";
	/** 频道是否为父频道 */
	public static final String PARENT = "parent";
	private TextView sectionName;
	private SectionPagerAdapter adapter;
	private ViewPager viewPager;
	private TabPageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_section);
		sectionName = (TextView) findViewById(R.id.name);
		sectionName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		adapter = new SectionPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter starts empty, so pages appear only after a request reply adds data and
		// notifies it.
		viewPager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setTextConfig(Public.textSize_30pt, false);
		// Binding to the pager lets the indicator take its tab titles from the adapter's
		// getPageTitle.
		indicator.setViewPager(viewPager);

		View btnBack = findViewById(R.id.btn_back);
		((ViewGroup.MarginLayoutParams) btnBack.getLayoutParams()).setMargins(20, 0, 0, 30);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		int id = getIntent().getIntExtra(SECTION_ID, 0);
		// The indicator is made visible only on this branch; the child branch leaves it as the
		// layout sets it.
		if (getIntent().getBooleanExtra(PARENT, false)) {
			// 父频道
			indicator.setVisibility(View.VISIBLE);
			getSectionSubsectionList(id);
		} else {
			// 子频道
			getSectionDetail(id);
		}
	}

	/** 获取频道详情 */
	private void getSectionDetail(int id) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public._getUrl("/topic-service/section/detail.to"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObj != null) {
						// An empty result string skips the update below, so no page is added and
						// the title stays unset.
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "");
						if (!TextUtils.isEmpty(jsonStr)) {
							// The reply holds a single section object; its name becomes the title
							// and it is appended as the one page.
							SectionInfo info = Public.getGson().fromJson(jsonStr, SectionInfo.class);
							sectionName.setText(info.getSectionname());
							adapter.addData(info);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	/**
	 * 获得子频道列表
	 * 
	 * @param parentId
	 *            父频道ID
	 */
	private void getSectionSubsectionList(int parentId) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public._getUrl("/topic-service/section/subList.to"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 0);
		// Asks for up to 1000 sub-sections starting at position 0, so the whole list is expected
		// in one reply.
		entity.put("limit", 1000);
		entity.put("id", parentId);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObj != null) {
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "");
						if (!TextUtils.isEmpty(jsonStr)) {
							List<SectionInfo> sectionInfos = Public.getGson().fromJson(jsonStr, new TypeToken<List<SectionInfo>>() {
											}.getType());
							// An empty list leaves the pager as it was instead of clearing it.
							if (sectionInfos != null && sectionInfos.size() > 0) {
								adapter.setDatas(sectionInfos);
								adapter.notifyDataSetChanged();
								// Once the new list is set, the pager returns to the first
								// sub-section and the indicator is told to rebuild its tabs from
								// the new titles.
								viewPager.setCurrentItem(0, true);
								indicator.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
	}
}
