/*
 * Hosts two tabs of media-self accounts, a recommended list of accounts not yet followed and a
 * followed list, sharing one QLXListView and SubscriptionAdapter. A tab click sets the adapter's
 * subscribed flag, clears its rows and starts a list refresh. The list's refresh and load-more
 * callbacks move the page counter and call getSectionContent, whose reply replaces the rows on
 * page 1 or appends them on later pages. Replies for a tab that is no longer selected are dropped.
 * The first refresh is started once the category request returns a parsable body.
 */
package smc.ng.activity.main.mediaself.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXListView.IXListViewListener;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfSubscribe;
import smc.ng.data.pojo.MediaSelfUserCategory;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;

public class SubscriptionFragment extends Fragment
{
	/**
	 * Page number sent as "start": reset to 1 by refresh, raised by load-more, and lowered again
	 * when a later page fails so the next load-more retries it.
	 */
	private int page;
	private View view;
	private QLAsyncImage asyncImage;
	private TextView btnRecommendList;
	private TextView btnSubscribedList;
	private View recommendListUnderline;
	private View subscribedListUnderline;
	private SubscriptionAdapter subscriptionAdapter;
	private QLXListView subscriptionList;

	/**
	 * Both tab buttons share this listener. Any click, even on the tab already selected, clears
	 * the rows and reloads.
	 */
	private OnClickListener onClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_recommend_list:
					btnRecommendList.setTextColor(0xFF333333);
					btnSubscribedList.setTextColor(0xFF666666);
					subscriptionAdapter.setSubscribed(false);
					recommendListUnderline.setVisibility(View.VISIBLE);
					subscribedListUnderline.setVisibility(View.INVISIBLE);
					break;
				case R.id.btn_subscribed_list:
					btnRecommendList.setTextColor(0xFF666666);
					btnSubscribedList.setTextColor(0xFF333333);
					subscriptionAdapter.setSubscribed(true);
					recommendListUnderline.setVisibility(View.INVISIBLE);
					subscribedListUnderline.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}

			subscriptionAdapter.clearDatas();

			subscriptionList.startRefresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		asyncImage = new QLAsyncImage(getActivity());
		// The inflated view is kept in the field, so setup and the first request run only once per
		// fragment instance.
		if (view == null)
		{
			view = View.inflate(getActivity(), R.layout.pager_mediaself_subscription, null);
			initView();
			getUserCategory();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		// A view can have only one parent, so the kept view is detached from the previous
		// container before being returned again.
		if (parent != null)
		{
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onDestroy()
	{
		asyncImage.release();
		super.onDestroy();
	}

	private void initView()
	{
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		title.setText("我的订阅");
		// The title is 7.74% of screen height, e.g. (int)(1920 * 0.0774) = 148 px.
		title.getLayoutParams().height = (int) (Public.getScreenHeightPixels(getContext()) * 0.0774);

		int width = Public.getScreenWidthPixels(getContext());

		View btnBar = view.findViewById(R.id.btn_bar);
		// The tab bar is a tenth of screen width, 108 px at 1080 px; each underline is 24% of
		// width, 259 px.
		btnBar.getLayoutParams().height = width / 10;

		btnRecommendList = (TextView) btnBar.findViewById(R.id.btn_recommend_list);
		btnRecommendList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnRecommendList.setText("热门推荐");
		btnRecommendList.setOnClickListener(onClickListener);

		recommendListUnderline = btnBar.findViewById(R.id.recommend_list_underline);
		recommendListUnderline.getLayoutParams().width = (int) (width * 0.24);

		btnSubscribedList = (TextView) btnBar.findViewById(R.id.btn_subscribed_list);
		btnSubscribedList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnSubscribedList.setText("已订阅");
		btnSubscribedList.setOnClickListener(onClickListener);

		subscribedListUnderline = btnBar.findViewById(R.id.subscribed_list_underline);
		subscribedListUnderline.getLayoutParams().width = recommendListUnderline.getLayoutParams().width;

		subscriptionAdapter = new SubscriptionAdapter(getActivity(), asyncImage);

		subscriptionList = (QLXListView) view.findViewById(R.id.subscription_list);
		subscriptionList.setAdapter(subscriptionAdapter);
		subscriptionList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(getActivity(), MediaSelfHomeActivity.class);
				intent.putExtra("visitor", true);
				// The position is shifted by the header count because list positions include
				// header views and the adapter's do not.
				intent.putExtra("media_self_id",
						subscriptionAdapter.getItem(position - subscriptionList.getHeaderViewsCount()).getId());
				startActivity(intent);
			}
		});
		subscriptionList.setXListViewListener(new IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				page = 1;
				// The tab is read from the adapter so the request matches the list currently
				// shown.
				getSectionContent(page, 10, subscriptionAdapter.isSubscribed());
			}

			@Override
			public void onLoadMore()
			{
				page++;
				getSectionContent(page, 10, subscriptionAdapter.isSubscribed());
			}
		});
	}

	private void getUserCategory()
	{
		QLHttpUtil httpUtil = new SMCHttpGet(getContext());
		httpUtil.setUrl(Public._getUrl("/topic-service/original/getUserCategoryList.to"));

		httpUtil.startConnection(new QLHttpResult()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void reply(QLHttpReply reply)
			{
				if (reply.getReplyMsg() == null)
				{
					return;
				}
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
				if (jsonObj != null)
				{
					String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
					// The parsed categories and the added entry are used only inside this
					// callback.
					List<MediaSelfUserCategory> list = Public.getGson().fromJson(jsonStr,
							new TypeToken<List<MediaSelfUserCategory>>()
							{
							}.getType());
					list.add(0, new MediaSelfUserCategory("全部"));
					subscriptionList.startRefresh();
				}
			}
		});
	}

	/**
	 * start is the page number, not a row offset. The limit of 10 must match the full-page test in
	 * the reply.
	 */
	private void getSectionContent(final int start, final int limit, final boolean subscribed)
	{
		QLHttpUtil httpUtil = new SMCHttpGet(getContext());
		if (subscribed)
		{
			httpUtil.setUrl(Public._getUrl("/topic-service/user/getAllUserInFollow.to"));
		}
		else
		{
			httpUtil.setUrl(Public._getUrl("/topic-service/user/getAllUserWithoutFollow.to"));
		}
		// Caching is turned off so a refresh always shows the current server list.
		httpUtil.setUseCache(false);

		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", start);
		entity.put("limit", limit);
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		// Without a logged-in user only start and limit are sent.
		if (user != null)
		{
			if (1 == user.getLoginType() && !user.isBinding())
			{
				entity.put("userThirdId", user.getThirdId());
			}
			else
			{
				entity.put("userId", user.getId());
			}
		}
		httpUtil.setEntity(entity);

		httpUtil.startConnection(new QLHttpResult()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void reply(QLHttpReply reply)
			{
				// Ignore replies for a tab that is no longer selected
				if (subscribed != subscriptionAdapter.isSubscribed())
				{
					return;
				}
				if (reply.getReplyMsg() != null)
				{
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					if (jsonObj != null)
					{
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						List<MediaSelfSubscribe> list = Public.getGson().fromJson(jsonStr,
								new TypeToken<List<MediaSelfSubscribe>>()
								{
								}.getType());
						// A full page of 10 means more may follow; fewer, e.g. 7, marks the last
						// page and turns load-more off.
						if (list.size() == 10)
						{
							subscriptionList.setPullLoadEnable(true);
						}
						else
						{
							subscriptionList.setPullLoadEnable(false);
						}
						// Followed-list rows are forced to subscribed so their buttons offer
						// unsubscribe; recommended rows keep the parsed value.
						if (subscribed)
						{
							for (MediaSelfSubscribe item : list)
							{
								item.setSubscribed(subscribed);
							}
						}
						// The page field, not start, decides between replacing and appending.
						if (page == 1)
						{
							subscriptionAdapter.setDatas(list);
						}
						else
						{
							subscriptionAdapter.addDatas(list);
						}
						subscriptionAdapter.notifyDataSetChanged();
					}
					else if (page > 1)
					{
						// A failed later page steps back so the next load-more asks for the same
						// page; page 1 is never lowered.
						page--;
					}
				}
				else if (page > 1)
				{
					page--;
				}
				// Both are stopped whichever action started the request, since a reply can end
				// either one.
				subscriptionList.stopRefresh();
				subscriptionList.stopLoadMore();
			}
		});
	}
}
