/*
 * Builds the list of share targets shown to the user from resource arrays and posts a ShareInfo to
 * one of five ShareSDK platforms chosen by index. The constructor always fills the icon list, but
 * fills the name array only when shareDirect is false, and that choice changes how getCount sizes
 * the list. share dispatches to a per-platform method that fills that platform's ShareParams and
 * attaches the one shared listener. The listener forwards each outcome to a Handler, which shows a
 * toast for success, failure or cancel.
 */
package com.ng.custom.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QQClientNotExistException;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.ArrayList;
import java.util.HashMap;

import smc.ng.data.pojo.ShareInfo;
import smc.ng.fristvideo.R;

public class ShareApps {
	private final int SHARE_SUCCEED = 0;
	private final int SHARE_FAILURE = 1;
	private final int SHARE_CANCEL = 2;
	private Context context;
	/**
	 * Stays null when the constructor runs with shareDirect true, so only getAppIcon and getCount
	 * apply to that list.
	 */
	private String[] shareAppNames;
	private ArrayList<Integer> shareAppIcons;
	/**
	 * Assigned in the instance initializer at the end of the class, which runs before the
	 * constructor body, so it is set before any share can start.
	 */
	private Handler handler;

	/**
	 * With shareDirect true only the comment icon set is loaded; otherwise the names and the
	 * pressed icon set are loaded. An icon entry that is not a resource reads as 0.
	 */
	public ShareApps(Context context, boolean shareDirect) {
		this.context = context;
		shareAppIcons = new ArrayList<Integer>();
		TypedArray typedArray;
		if (shareDirect) {
			typedArray = context.getResources().obtainTypedArray(
					R.array.share_app_icon_comment);
			for (int i = 0; i < typedArray.length(); i++) {
				shareAppIcons.add(typedArray.getResourceId(i, 0));
			}
		} else {
			shareAppNames = context.getResources().getStringArray(
					R.array.share_app_names);
			typedArray = context.getResources().obtainTypedArray(
					R.array.share_app_icon_press);
			for (int i = 0; i < typedArray.length(); i++) {
				shareAppIcons.add(typedArray.getResourceId(i, 0));
			}
		}
		// Recycling once after either branch releases the TypedArray, so it must not be read after
		// this line.
		typedArray.recycle();
	}

	public String getAppName(int position) {
		return shareAppNames[position];
	}

	public int getAppIcon(int position) {
		return shareAppIcons.get(position);
	}

	/**
	 * With names loaded the count is the shorter of names and icons, so any position under it is
	 * valid for both lists; without names it is half the icon count, e.g. 10 icons give 5.
	 */
	public int getCount() {
		return shareAppNames != null ? Math.min(shareAppNames.length,
				shareAppIcons.size()) : shareAppIcons.size() / 2;
	}

	/**
	 * Indexes 0 to 4 pick WeChat Moments, WeChat, QZone, QQ and Weibo in that order; any other
	 * index does nothing, with no callback and no toast.
	 */
	public void share(int which, ShareInfo shareInfo) {
		switch (which) {
		case 0:
			shareWechatMoments(shareInfo);
			break;
		case 1:
			shareWeChat(shareInfo);
			break;
		case 2:
			shareQZone(shareInfo);
			break;
		case 3:
			shareQQ(shareInfo);
			break;
		case 4:
			shareSina(shareInfo);
			break;

		default:
			break;
		}
	}

	private void shareWeChat(ShareInfo shareInfo) {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setTitle(shareInfo.getName());
		sp.setText(shareInfo.getDescription());
		sp.setImageUrl(shareInfo.getPoster());
		sp.setUrl(shareInfo.getUrl());
		sp.setShareType(Platform.SHARE_WEBPAGE); // 非常重要：一定要设置分享属性
		Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
		wechat.setPlatformActionListener(shareListener); // 设置分享事件回调
		wechat.share(sp);
	}

	/**
	 * Unlike the WeChat share, no text is set here, only the title, image, link and webpage type.
	 */
	private void shareWechatMoments(ShareInfo shareInfo) {
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setTitle(shareInfo.getName());
		sp.setImageUrl(shareInfo.getPoster());
		sp.setUrl(shareInfo.getUrl());
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform moments = ShareSDK.getPlatform(context, WechatMoments.NAME);
		moments.setPlatformActionListener(shareListener);
		moments.share(sp);
	}

	/**
	 * The title gets a fixed tag and the app name appended, the app name also fills the site
	 * field, and the link goes through setTitleUrl.
	 */
	private void shareQZone(ShareInfo shareInfo) {
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setTitle(shareInfo.getName()
				+ "#谁上头条你说了算#@"
				+ context.getResources().getString(com.yixia.camera.R.string.app_name));
		sp.setTitleUrl(shareInfo.getUrl());
		sp.setText(shareInfo.getDescription());
		sp.setImageUrl(shareInfo.getPoster());
		sp.setSite(context.getResources().getString(com.yixia.camera.R.string.app_name));
		Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
		qzone.setPlatformActionListener(shareListener);
		qzone.share(sp);
	}

	private void shareQQ(ShareInfo shareInfo) {
		QQ.ShareParams sp = new QQ.ShareParams();
		StringBuilder title = new StringBuilder(shareInfo.getName()
				+ "#谁上头条你说了算#@"
				+ context.getResources().getString(com.yixia.camera.R.string.app_name));
		// Titles over 30 chars are cut to 27 plus three dots, keeping exactly 30: a 35-char title
		// keeps its first 27 chars. The description below is cut the same way at 40, keeping 37.
		if (title.length() > 30) {
			title.setLength(27);
			title.append("...");
		}

		StringBuilder description = new StringBuilder(
				shareInfo.getDescription());
		if (description.length() > 40) {
			description.setLength(37);
			description.append("...");
		}

		sp.setTitle(title.toString());
		sp.setTitleUrl(shareInfo.getUrl());
		sp.setText(description.toString());
		sp.setImageUrl(shareInfo.getPoster());
		Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
		qq.setPlatformActionListener(shareListener);
		qq.share(sp);
	}

	/**
	 * Weibo gets no title or link field: the name and URL go into the text, joined by a space.
	 */
	private void shareSina(ShareInfo shareInfo) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(shareInfo.getName() + " " + shareInfo.getUrl());
		sp.setImageUrl(shareInfo.getPoster());
		Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		sina.setPlatformActionListener(shareListener);
		sina.share(sp);
	}

	/**
	 * One listener serves every platform; it only turns each outcome into a message for the
	 * handler, carrying the error as the message object so the handler can choose its text.
	 */
	private PlatformActionListener shareListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			handler.sendMessage(handler.obtainMessage(SHARE_FAILURE, throwable));
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> data) {
			handler.sendEmptyMessage(SHARE_SUCCEED);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			handler.sendEmptyMessage(SHARE_CANCEL);
		}
	};

	{
		// Created with no Looper argument, so it binds to the looper of the thread that builds
		// ShareApps, and the toasts run there even if the listener is called from another thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHARE_SUCCEED:
					Toast.makeText(context, "分享成功！", Toast.LENGTH_SHORT)
							.show();
					break;
				case SHARE_FAILURE:
					// Missing-client errors get their own message; any other throwable, or a null
					// one, falls through to the generic failure toast.
					if (msg.obj instanceof WechatClientNotExistException) {
						Toast.makeText(context, "请先安装微信客户端，再进行分享！",
								Toast.LENGTH_SHORT).show();
					} else if (msg.obj instanceof QQClientNotExistException) {
						Toast.makeText(context, "请先安装QQ客户端，再进行分享！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "分享失败！", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case SHARE_CANCEL:
					Toast.makeText(context, "取消分享！", Toast.LENGTH_SHORT).show();

					break;

				default:
					break;
				}
			}

		};
	}

}
