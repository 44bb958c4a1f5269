/*
 * Shows a section's content items in a pull-to-refresh list and opens the player for a tapped
 * item. Creating the view starts a refresh, which requests page 1. Each load-more then requests
 * the next page of 10 items. Both go through getSectionContent, whose reply either replaces or
 * extends the adapter's data depending on the shared page counter. It also decides whether more
 * pages can be pulled.
 */
package smc.ng.activity.main.home.section;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.R;

/**
 * @description:频道内容Fragment
 */
@SuppressLint("ValidFragment")
public class SectionFragment extends Fragment {
	private QLXListView listView;
	private QLAsyncImage asyncImage;
	/**
	 * One-based page counter shared by the list listener and the HTTP reply; it is set before each
	 * request and read when the reply arrives.
	 */
	private int page;
	private SectionContentAdapter adapter;
	private SectionInfo sectionInfo;

	public SectionFragment() {
	}

	public SectionFragment(SectionInfo info) {
		this.sectionInfo = info;
		Bundle args = new Bundle();
		args.putSerializable("sectionInfo", info);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reading the section from the arguments lets the no-argument constructor, used when the
		// system recreates the fragment, still find its section.
		sectionInfo = (SectionInfo) getArguments().getSerializable("sectionInfo");// 系统重建时从参数恢复
		this.asyncImage = new QLAsyncImage(getActivity());
		View view = View.inflate(getActivity(), R.layout.pager_section, null);
		listView = (QLXListView) view.findViewById(R.id.list);
		adapter = new SectionContentAdapter(getActivity(), asyncImage,
				sectionInfo.getShowmode());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// List positions count header rows, so the header count is subtracted; with one
			// header, position 3 maps to data index 2.
			private int headerCount = listView.getHeaderViewsCount();

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SectionContentInfo info = adapter.getDatas().get(
						position - headerCount);
				PlayerManager.play(getActivity(), info.getType(),
						sectionInfo.getId(), info.getId());
			}
		});

		listView.setXListViewListener(new QLXListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				getSectionContent(sectionInfo.getId(), page, 10);
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request; the reply steps it back if this page
				// fails, so the next load-more asks for the same page again.
				page++;
				getSectionContent(sectionInfo.getId(), page, 10);
			}
		});
		listView.startRefresh();
		return view;
	}

	@Override
	public void onDestroyView() {
		if (asyncImage != null) {
			// The image loader is created per view, so it is released together with the view.
			asyncImage.release();
		}
		super.onDestroyView();
	}

	/**
	 * 获取频道内容列表
	 * 
	 * @param id
	 *            频道ID
	 * @param start
	 *            分页起始位置
	 * @param limit
	 *            分页每页最大数
	 */
	private void getSectionContent(int id, int start, int limit) {
		QLHttpUtil httpUtil = new SMCHttpGet(getContext());
		httpUtil.setUrl(Public._getUrl("/topic-service/section/contentList.to"));
		httpUtil.setName("获取" + sectionInfo.getSectionname() + "频道内容列表");
		HashMap<String, Object> entity = new HashMap<String, Object>();
		// The page number, not an item offset, is sent as "start".
		entity.put("start", start);
		entity.put("limit", limit);
		entity.put("id", id);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					if (jsonObj != null) {
						String jsonStr = QLJsonUtil.doString(
								jsonObj.get("jsonObject"), "[]");
						List<SectionContentInfo> list = Public.getGson()
								.fromJson(
										jsonStr,
										new TypeToken<List<SectionContentInfo>>() {
										}.getType());
						// Only a full page of 10 leaves pull-up loading enabled; a page of 7 items
						// disables it.
						if (list.size() == 10) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						// Page 1 replaces the data, so a refresh drops older pages; later pages
						// are appended.
						if (page == 1) {
							adapter.setDatas(list);
						} else {
							adapter.getDatas().addAll(list);
						}
						adapter.notifyDataSetChanged();
					} else if (page > 1) {
						page--;
					}
				} else if (page > 1) {
					page--;
				}
				// Both indicators are stopped after every reply, so the list never stays in a
				// loading state.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
}
