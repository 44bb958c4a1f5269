// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: one sharing / sign-in platform.
// Nothing leaves the machine: share() completes, authorize() completes with an account for the platform
// (its PlatformDb: user id, name and icon derived from the platform name). Callbacks arrive on a
// background thread, as the SDK delivers them (the callers hand them on to a Handler).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
		this.db = new PlatformDb();
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		return db.isValid();
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void authorize() {
		final String name = getName();
		deliver(ACTION_AUTHORIZING, new Runnable() {
			@Override
			public void run() {
				db.putAccount("sharesdk_" + name.toLowerCase() + "_uid", name + "用户",
						"http://img.example/sharesdk/" + name.toLowerCase() + ".png");
			}
		});
	}

	public void share(ShareParams params) {
		// The params are ignored and the result is always onComplete, whereas ShareSDK sends them
		// and may report onError or onCancel.
		deliver(ACTION_SHARE, null);
	}

	private void deliver(final int action, final Runnable work) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (work != null) {
					work.run();
				}
				if (l != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					if (action == ACTION_AUTHORIZING) {
						res.put("id", db.getUserId());
						res.put("nickname", db.getUserName());
						res.put("icon", db.getUserIcon());
					}
					l.onComplete(Platform.this, action, res);
				}
			}
		}, "ShareSDK-" + getName()).start();
	}

	public static class ShareParams {

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setSite(String site) {
			params.put("site", site);
		}
	}
}
