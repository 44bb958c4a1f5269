/*
 * Hosts the app's five-tab bottom bar through a CustomFragmentTabHost, where Tab3 has no fragment
 * and opens PublishActivity instead. The static currentTabId and onResumable let the publish flow
 * or the static setCurrentTab pick which tab onResume shows next. It also registers a connectivity
 * receiver that keeps Public.networkType current and shows a toast on changes. It checks the
 * server's client info for a newer version, and hides the tab bar in landscape. The back key
 * closes panels, restores portrait, or exits on a double press after an animation.
 */
package smc.ng.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.view.CustomFragmentTabHost;
import com.ng.custom.view.animation.AnimationAdapter;

import io.vov.vitamio.LibsChecker;

import smc.ng.activity.main.mediaself.subscription.SubscriptionFragment;
import smc.ng.activity.main.publish.PublishActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.ClientInfo;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;

public class MainActivity extends FragmentActivity {

	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms exits.
	 */
	private long lastKeyTime;// 按键时间间隔判断
	private static String currentTabId;
	private static boolean onResumable;
	private CustomFragmentTabHost mTabHost;// 标签页管理器
	/**
	 * True once the exit animation has started, so further back presses are swallowed.
	 */
	private boolean animimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returns before any window or tab setup when the Vitamio check fails.
		if (!LibsChecker.checkVitamioLibs(this)) return;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.activity_main);
		mTabHost = (CustomFragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// Selecting Tab3 runs this listener instead of showing a fragment. Setting onResumable
		// makes onResume restore the tab stored in currentTabId on return.
		mTabHost.setEmptyTab("Tab3", new CustomFragmentTabHost.OnEmptyTabSelectedListener() {
			@Override
			public void onSelected() {
				onResumable = true;
				startActivity(new Intent(MainActivity.this, PublishActivity.class));
				overridePendingTransition(R.anim.alpha_in, 0);
			}
		});

		mTabHost.addTab(mTabHost.newTabSpec("Tab1").setIndicator(getTabView("首页", R.drawable.selector_main_btn_home)),
				MediaSelfFragment.class, null);

		mTabHost.addTab(mTabHost.newTabSpec("Tab2").setIndicator(getTabView("订阅", R.drawable.selector_main_btn_subscribe)),
				SubscriptionFragment.class, null);

		mTabHost.addTab(mTabHost.newTabSpec("Tab3").setIndicator(View.inflate(MainActivity.this, R.layout.item_main_tab_empty, null)), null, null);

		mTabHost.addTab(mTabHost.newTabSpec("Tab4").setIndicator(getTabView("精选", R.drawable.selector_main_btn_handpick)), LiveFragment.class,
				null);

		mTabHost.addTab(mTabHost.newTabSpec("Tab5").setIndicator(getTabView("我的", R.drawable.selector_main_btn_my)), MyActivity.class, null);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Every tab switch stores the new tag and releases the video player, so playback
				// does not carry over to another tab.
				MainActivity.currentTabId = tabId;

				if (!VideoPlayer.isRelease()) {
					VideoPlayer.release();
				}
			}
		});

		// Seeds currentTabId with the initial tab, because the change listener has not fired yet.
		currentTabId = mTabHost.getCurrentTabTag();

		// //////////////////////////////////////接收网络状态改变的广播Start
		// activeNetInfo
		// 成功连接wifi或mobile时非空，失败、无线飞行模式、关闭等状态都是空的，如果为空则表示没有网络连接

		Public.networkType = -1;

		// With networkType first set to -1, the first broadcast only records the current type and
		// shows no switch toast.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkChangeBroadcastReceiver, intentFilter);

		// //////////////////////////////////////接收网络状态改变的广播End

		// 检查更新
		Public.getClientInfo(this, new Listener<Void, ClientInfo>() {

			@Override
			public void onCallBack(Void result, ClientInfo clientInfo) {

				if (MainActivity.this.isFinishing()) return;
				if (clientInfo == null) return;

				// Stays 0 if the package lookup fails, so any server version above 0 then prompts
				// an update.
				int versionCode = 0;
				try {
					PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					versionCode = packageInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// Prompts only when a download path exists and the server version is higher, e.g.
				// installed 12 and server 13. A forceupdate value above 0 becomes the boolean
				// extra.
				if (!TextUtils.isEmpty(clientInfo.getFilepath()) && versionCode < clientInfo.getVersion()) {

					Intent intent = new Intent(MainActivity.this, UpdateRemindActivity.class);
					intent.putExtra("updateUrl", clientInfo.getFilepath());
					intent.putExtra("forceUpdate", clientInfo.getForceupdate() > 0);
					intent.putExtra("message", clientInfo.getDescription());
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, 0);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (onResumable) {
			// The flag is consumed so later resumes do not jump tabs again.
			onResumable = false;
			mTabHost.setCurrentTabByTag(currentTabId);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The tab bar is shown in portrait and removed from layout in landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			mTabHost.setVisibility(View.VISIBLE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			mTabHost.setVisibility(View.GONE);
		}
	}

	/**
	 * 对返回键进行监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean statu = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				// On tab index 0 or 2, if the fragment there is a HomeFragment or
				// MediaSelfFragment whose hideTabPanel returns true, back only closes that panel.
				if (mTabHost.getCurrentTab() == 0 || 2 == mTabHost.getCurrentTab()) {
					Fragment fragment = mTabHost.getFragment(mTabHost.getCurrentTab());
					if (fragment instanceof HomeFragment) {
						if (((HomeFragment) fragment).hideTabPanel()) {
							statu = true;
							break;
						}
					} else if (fragment instanceof MediaSelfFragment) {
						if (((MediaSelfFragment) fragment).hideTabPanel()) {
							statu = true;
							break;
						}
					}
				}

				// While the exit animation runs, back presses do nothing.
				if (animimg) {
					statu = true;
					break;
				}

				// In landscape, back switches to portrait instead of exiting.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏时切回竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					statu = true;
					break;
				}

				// E.g. presses at 10000 ms and 11500 ms are 1500 ms apart, not over 2000, so the
				// second one exits. A press after a longer gap restarts the timer and shows the
				// toast again.
				if (System.currentTimeMillis() - lastKeyTime > 2000) {

					lastKeyTime = System.currentTimeMillis();

					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				} else {

					// Any exception from unregistering is ignored, so exit continues.
					if (networkChangeBroadcastReceiver != null) {
						try {
							unregisterReceiver(networkChangeBroadcastReceiver);
						} catch (Exception e) {
						}
					}

					VideoPlayer.release();// 释放视频播放服务
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.tv_off);
					animation.setAnimationListener(new AnimationAdapter() {
						@Override
						public void onAnimationEnd(Animation animation) {
							Public.killAPP(MainActivity.this);
						}
					});

					((View) findViewById(R.id.realtabcontent).getParent()).startAnimation(animation);
					animimg = true;
				}

				// Back is always consumed here; it never reaches the default handling.
				statu = true;
				break;
			default:
				statu = super.onKeyDown(keyCode, event);
				break;
		}
		return statu;
	}

	/**
	 * Keeps Public.networkType equal to the active network type, or -1 when there is none.
	 */
	private final BroadcastReceiver networkChangeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			Log.i("信息", "网络状态改变 action=" + action + " lastType=" + Public.networkType);

			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();// 当前网络信息
			// No active network, or one that is not available, resets the type to -1 and shows a
			// toast.
			if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
				Toast.makeText(context, "网络连接中断", Toast.LENGTH_LONG).show();
				Public.networkType = -1;
				return;
			}

			int newNetworkType = activeNetInfo.getType();

			// A broadcast for the same type as before changes nothing.
			if (newNetworkType == Public.networkType) {
				return;
			}

			// The switch toast appears only if a network was known before; any type other than
			// WIFI is reported as 3G.
			if (activeNetInfo.isConnected() && Public.networkType != -1) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					Toast.makeText(context, "切换到" + activeNetInfo.getTypeName() + "网络", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "切换到3G网络", Toast.LENGTH_LONG).show();
				}
			}

			Public.networkType = newNetworkType;

		}

	};

	private View getTabView(String text, int img) {
		View view;
		view = View.inflate(MainActivity.this, R.layout.item_main_tab_normal, null);
		((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(img);
		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		// Text size comes from Public.getTextSize with a 0.028 ratio, applied in sp.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.getTextSize(MainActivity.this, 0.028F));
		tv.setText(text);
		return view;
	}

	/**
	 * Stores the tag and sets onResumable, so the next onResume switches to that tab.
	 */
	public static void setCurrentTab(String tab) {
		onResumable = true;
		currentTabId = tab;
	}

}
