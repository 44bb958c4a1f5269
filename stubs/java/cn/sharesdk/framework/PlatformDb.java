// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account a platform signed in with.
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId;
	private String userName;
	private String userIcon;

	PlatformDb() {
	}

	synchronized void putAccount(String userId, String userName, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	synchronized boolean isValid() {
		// Only the user id counts here, whereas ShareSDK checks the token and its expiry.
		return userId != null;
	}

	synchronized void removeAccount() {
		userId = null;
		userName = null;
		userIcon = null;
	}

	public synchronized String getUserId() {
		return userId;
	}

	public synchronized String getUserName() {
		return userName;
	}

	public synchronized String getUserIcon() {
		return userIcon;
	}
}
