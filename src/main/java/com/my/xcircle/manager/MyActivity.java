/*
 * Builds the personal-center screen as a fragment: onCreateView inflates the layout, initView
 * looks up the rows and labels and makes this fragment their click listener, and initData sizes
 * the text from AppConfig before changeLogin fills the header. changeLogin shows either the
 * logged-in or the logged-out header block, taking the name and avatar from local storage for
 * phone logins and from third-party fields otherwise. onClick switches on the clicked view id to
 * open the matching screen, and may open the login screen or a bind dialog depending on the
 * UserManager state it reads on each call.
 */
package com.my.xcircle.manager;

import com.my.xcircle.R;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.my.xcircle.data.Public;
import com.my.xcircle.lib.proportion.ProportionFrameLayout;
import com.my.xcircle.utils.ActivityManager;
import com.my.xcircle.utils.LoadPicUtils;
import com.ng.custom.util.image.AsyncImageLoader;
import com.ng.custom.util.image.ImageLoadListener;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.my.help.HelpActivity;
import smc.ng.activity.my.favorite.FavoriteActivity;
import smc.ng.activity.my.reserve.ReserveActivity;
import smc.ng.data.AppConfig;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.AccouManageActivtiy;
import smc.ng.fristvideo.activity.MyLoginActivity;

/**
 * Fragment that is its own click listener for all eleven rows, so onClick needs a case for every
 * id registered in initView.
 */
public class MyActivity extends Fragment implements OnClickListener {

	/**
	 * Labels whose text size is set in initData; my_name changes with login state in changeLogin,
	 * and cache_size is blanked by the clear-cache row.
	 */
	private TextView my_name, level, self_media, msg_inform, player_record,
			my_college, my_yuyue, my_cache, share_manage, clear_cache,
			cache_size, help_uss, about_uss, msg_count, login_regisit;
	/**
	 * Header area; its clicks lead to profile settings or to login depending on login state.
	 */
	private ProportionFrameLayout item1;
	/**
	 * item2 to item11 are the menu rows, each handled by its own id case in onClick.
	 */
	private RelativeLayout item2;
	private RelativeLayout item3;
	private RelativeLayout item4;
	private RelativeLayout item5;
	private RelativeLayout item6;
	private RelativeLayout item7;
	private RelativeLayout item8;
	private RelativeLayout item9;
	private RelativeLayout item10;
	private RelativeLayout item11;
	private LayoutInflater inflater;
	/**
	 * Loads third-party avatars by URL and reports back through ImageLoadListener; it is created
	 * in initView, so changeLogin needs initView to have run first.
	 */
	private AsyncImageLoader asyncImage;

	/**
	 * Two header blocks of which changeLogin keeps exactly one visible.
	 */
	private RelativeLayout had_login, no_login;
	ImageView img_circle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates through the activity's inflater service with a null parent, so no container
		// layout params are applied to the root view.
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.activity_my_info, null);

		// initView must come first: initData and changeLogin write to the views and the image
		// loader it assigns.
		initView(view);
		initData();
		return view;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers this fragment with the app's ActivityManager each time it starts.
		ActivityManager.getInstance().addActivity(this);
	}

	private void initData() {
		// Sizes are in scaled pixels, so they follow the user's font scale; the name and login
		// prompt use the title size, level the small size, the rest the content size.
		my_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.titleTextSize);
		level.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.smallTextSize);
		self_media.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		msg_inform.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		player_record.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		my_college.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		my_yuyue.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		my_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		share_manage.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		clear_cache.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		help_uss.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		about_uss.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		msg_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		login_regisit.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.titleTextSize);
		cache_size.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);

		// Called last so the header reflects the current login state once every field is assigned.
		changeLogin();
	}

	private void initView(View view) {
		// 在后台线程初始化配置
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The thread is started and not joined, so the rest of initView continues without
				// waiting for this call.
				AppConfig.init(getActivity());
			}
		}).start();
		asyncImage = new AsyncImageLoader(getActivity());

		item1 = (ProportionFrameLayout) view.findViewById(R.id.header_info);
		item2 = (RelativeLayout) view.findViewById(R.id.media_self);
		item3 = (RelativeLayout) view.findViewById(R.id.msg_inform);
		item4 = (RelativeLayout) view.findViewById(R.id.player_record);
		item5 = (RelativeLayout) view.findViewById(R.id.my_college);
		item6 = (RelativeLayout) view.findViewById(R.id.my_yuyue);
		item7 = (RelativeLayout) view.findViewById(R.id.my_cache);
		item8 = (RelativeLayout) view.findViewById(R.id.manage_friend);
		item9 = (RelativeLayout) view.findViewById(R.id.clear_cache);
		item10 = (RelativeLayout) view.findViewById(R.id.help_uss);
		item11 = (RelativeLayout) view.findViewById(R.id.about_uss);

		my_name = (TextView) view.findViewById(R.id.username);
		level = (TextView) view.findViewById(R.id.level);
		self_media = (TextView) view.findViewById(R.id.self_media);
		msg_inform = (TextView) view.findViewById(R.id.msg_inform_text);
		player_record = (TextView) view.findViewById(R.id.player_record_text);
		my_college = (TextView) view.findViewById(R.id.my_college_text);
		my_yuyue = (TextView) view.findViewById(R.id.my_yuyue_text);
		my_cache = (TextView) view.findViewById(R.id.my_cache_text);
		share_manage = (TextView) view.findViewById(R.id.share_manage);
		clear_cache = (TextView) view.findViewById(R.id.clear_cache_text);
		cache_size = (TextView) view.findViewById(R.id.cache_siz);
		help_uss = (TextView) view.findViewById(R.id.help_uss_text);
		about_uss = (TextView) view.findViewById(R.id.about_uss_text);
		msg_count = (TextView) view.findViewById(R.id.msg_count);
		login_regisit = (TextView) view.findViewById(R.id.login_rgst);

		had_login = (RelativeLayout) view.findViewById(R.id.had_login);
		no_login = (RelativeLayout) view.findViewById(R.id.no_login);

		img_circle = (ImageView) view.findViewById(R.id.img_circle);

		// All rows share this fragment as listener; onClick tells them apart by view id.
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		item5.setOnClickListener(this);
		item6.setOnClickListener(this);
		item7.setOnClickListener(this);
		item8.setOnClickListener(this);
		item9.setOnClickListener(this);
		item10.setOnClickListener(this);
		item11.setOnClickListener(this);
	}

	/**
	 * Public, so it can be called again from outside to refresh the header.
	 */
	public void changeLogin() {

		// Logged in: show the filled header and hide the prompt; a null user info leaves the name
		// and avatar as they were.
		if (UserManager.getInstance().isLogin()) {
			had_login.setVisibility(View.VISIBLE);
			no_login.setVisibility(View.GONE);
			UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
			if (UserManager.getInstance().isLogin() && userInfo != null) {
				// Login type 0 uses the account name and a locally stored avatar path; any other
				// type uses the third-party nickname and avatar URL.
				if (userInfo.getLoginType() == 0) {
					// 登录方式：手机号
					if (!TextUtils.isEmpty(userInfo.getName())) {
						my_name.setText(userInfo.getName());
					}

					SharedPreferences mSharedPreferences = getActivity()
							.getSharedPreferences("headurl", Context.MODE_PRIVATE);
					// "10086" is only the default returned when no "path" key is stored, and
					// matching it means no local avatar, so the bundled my_circle drawable is
					// shown instead.
					String path = mSharedPreferences.getString("path", "10086");
			
					if (!"10086".equals(path)) {
						// 加载本地头像
						BitmapFactory.decodeFile(path);
						// LoadPicUtils turns the stored path into the bitmap shown in the round
						// avatar view.
						Bitmap bitmap = LoadPicUtils.loadPic(getActivity(), path);
						img_circle.setImageBitmap(bitmap);
					} else {
						img_circle.setImageResource(R.drawable.my_circle);
					}
					
				} else {
					if (!TextUtils.isEmpty(userInfo.getThirdNickName())) {
						my_name.setText(userInfo.getThirdNickName());
					}
					
					if (!TextUtils.isEmpty(userInfo.getThirdImg())) {
						// 异步加载网络头像
						String url = userInfo.getThirdImg();
						// The listener runs once the image is loaded; a null bitmap keeps the
						// current image rather than resetting it to the default drawable.
						asyncImage.loadImage(url, new ImageLoadListener() {

							@Override
							public void imageLoaded(Bitmap bitmap, String iconUrl) {
								if (bitmap != null) {
									img_circle.setImageBitmap(bitmap);
								}
							}
						});
						
					}
				}		
				
			}
		} else {
			// Logged out: only the login prompt block is visible, and the name and avatar views
			// are not touched.
			no_login.setVisibility(View.VISIBLE);
			had_login.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		// Each case matches an id registered in initView; a view with any other id does nothing.
		switch (v.getId()) {
		// 点击头像
		case R.id.header_info:
			// Logged-in users go to profile settings; others go to login with an upward slide
			// transition.
			if (UserManager.getInstance().isLogin()) {
				it = new Intent(getActivity(), InfoSetActivity.class);
				startActivity(it);
			} else {
				it = new Intent(getActivity(), MyLoginActivity.class);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.activity_up_in,
						R.anim.activity_up_out);
			}
			break;
		// 点击自媒体
		case R.id.media_self:
			UserInfo info = UserManager.getInstance().getLoginedUserInfo();
			//判断是否是以登录用户
			if (info != null) {
				// 获取绑定信息，判断是否有自媒体
				if(info.getId() > 0){
					it = new Intent(getActivity(),
							MediaSelfHomeActivity.class);
					it.putExtra("visitor", false);
					it.putExtra("media_self_id", info.getId());
					startActivity(it);
				} else{
					// 自媒体尚未绑定，显示绑定对话框
					Dialog dialog = new BindDialog(getActivity(), R.style.dialog, R.layout.activity_collect_name);
					dialog.show();
				}
			} else{
				// 未登录
				Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT)
								.show();
				it = new Intent(getActivity(), MyLoginActivity.class);
				startActivity(it);
				// Same upward transition as the header's login path.
				getActivity().overridePendingTransition(R.anim.activity_up_in,
						R.anim.activity_up_out);
			}
			break;
		// 点击消息通知
		case R.id.msg_inform:
			it = new Intent(getActivity(), MsgInformActivity.class);
			startActivity(it);
			break;
		// 点击播放记录
		case R.id.player_record:
			startActivity(new Intent(getActivity(), smc.ng.activity.my.play_record.PlayRecordActivity.class));
			break;
		// 点击收藏
		case R.id.my_college:
			startActivity(new Intent(getActivity(), FavoriteActivity.class));
			break;
		// 点击预约
		case R.id.my_yuyue:
			startActivity(new Intent(getActivity(), ReserveActivity.class));
			break;
		// 点击我的缓存
		case R.id.my_cache:
			startActivity(new Intent(getActivity(), CacheActivity.class));
			break;
		// 点击好友管理
		case R.id.manage_friend:
			startActivity(new Intent(getActivity(), AccouManageActivtiy.class));
			break;		
		// 点击清除缓存
		case R.id.clear_cache:
			Toast.makeText(getActivity(), "清除缓存成功", Toast.LENGTH_SHORT).show();
			cache_size.setText("");
			break;
		// 点击帮助
		case R.id.help_uss:
			startActivity(new Intent(getActivity(), HelpActivity.class));
			break;
		// 点击关于我们
		case R.id.about_uss:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		}
	}

	private void cancelOuth() {
		// Only these three platform names are handled; any other Public.loginType leaves
		// authorization untouched.
		if ("QZone".equals(Public.loginType)
				|| "SinaWeibo".equals(Public.loginType)
				|| "Wechat".equals(Public.loginType)) {
			Platform plat = ShareSDK.getPlatform(Public.loginType);
			// 判断指定平台是否已经完成授权
			if (plat.isValid()) {
				// Removes the platform account only when its authorization is still valid.
				plat.removeAccount();
			}
		}
	}

}
