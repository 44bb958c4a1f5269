/*
 * Screen for linking the logged-in account to Sina Weibo, QQ or WeChat, or for removing an
 * existing link. initUI disables every row, then initUserInfo enables rows from the user's state.
 * A click on an enabled row either removes the binding or starts ShareSDK authorization. The
 * authorization listener posts a Message to handler, and on success the handler unpacks the
 * platform's user id, name and icon and calls bindPhoneNum, which sends them with the user's phone
 * and password to UserManager.binding. Binding and unbinding each answer with an integer status
 * that is shown in a toast, and success closes the screen.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ng.custom.util.Listener;

import java.util.HashMap;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;

public class  AccouManageActivtiy extends Activity implements
		OnClickListener {
	private RelativeLayout weiboBind_layout;
	private RelativeLayout qqBind_layout;
	private RelativeLayout weChatBind_layout;
	private UserInfo userInfo;
	/**
	 * Wording for the chosen platform account, set on each row click; it is used only in the
	 * status 3 "already bound" toast.
	 */
	private String acc=null;
	/**
	 * Obtained fresh in each platLogin call; whichever listener callback fires sets its what code,
	 * and its data on success, before sending it.
	 */
	private Message message;
	/**
	 * Codes written into message.what by the authorization listener and switched on in handler.
	 */
	private static final int ONERROR = 0;
	private static final int ONCOMPLETE = 1;
	private static final int ONCANCLE = 2;
	 private ProgressDialog dialog;
	 
	 private TextView removeBind_weibo_tv;
	 private TextView removeBind_qq_tv;
	 private TextView removeBind_WeChatBind_tv;
	 
	
	 /**
	  * Moves authorization results onto the thread that created this activity, whatever thread the
	  * listener runs on, so the dialog and toasts are touched there. The Bundle keys read under
	  * ONCOMPLETE must match the ones written in platLogin's onComplete.
	  */
	 private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ONERROR:
					showToas("授权出错");
					break;
				case ONCOMPLETE:
					dialog.setMessage("授权成功，正在进行操作…");
					dialog.show();
					Bundle b = msg.getData();
					String icon= b.getString("icon");
					String useName= b.getString("useName");
					String useId= b.getString("useId");
					String accountType = b.getString("plat");
					bindPhoneNum(accountType,useId,useName, icon);
				break;
				case ONCANCLE:
					showToas("授权取消");
					break;
				}
			}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accoumanage);
		initUI();
	}

	private void initUI() {
		ImageView removeBind_back = (ImageView) findViewById(R.id.removeBind_back);//返回
		TextView removeBind_title = (TextView) findViewById(R.id.removeBind_title);
		TextView sinweibo_tv = (TextView) findViewById(R.id.sinweibo_tv);
		removeBind_weibo_tv = (TextView) findViewById(R.id.removeBind_weibo_tv);
		TextView qq_tv = (TextView) findViewById(R.id.qq_tv);
		removeBind_qq_tv = (TextView) findViewById(R.id.removeBind_qq_tv);
		TextView wechat_tv = (TextView) findViewById(R.id.wechat_tv);
		removeBind_WeChatBind_tv = (TextView) findViewById(R.id.removeBind_WeChatBind_tv);
		weiboBind_layout = (RelativeLayout) findViewById(R.id.weiboBind_layout);
		qqBind_layout = (RelativeLayout) findViewById(R.id.qqBind_layout);
		weChatBind_layout = (RelativeLayout) findViewById(R.id.WeChatBind_layout);
		weiboBind_layout.setOnClickListener(this);
		qqBind_layout.setOnClickListener(this);
		weChatBind_layout.setOnClickListener(this);
		removeBind_back.setOnClickListener(this);
		// Every row and its action label start disabled, and initUserInfo turns on only the ones
		// that apply; with no logged-in user, only the back button responds.
		removeBind_weibo_tv.setEnabled(false);
		removeBind_qq_tv.setEnabled(false);
		removeBind_WeChatBind_tv.setEnabled(false);
		weiboBind_layout.setEnabled(false);
		qqBind_layout.setEnabled(false);
		weChatBind_layout.setEnabled(false);
		removeBind_weibo_tv.setEnabled(false);
		removeBind_qq_tv.setEnabled(false);
		removeBind_WeChatBind_tv.setEnabled(false);
		
		//文字大小
		removeBind_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		sinweibo_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
		removeBind_weibo_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
		qq_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
		removeBind_qq_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
		wechat_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
		removeBind_WeChatBind_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
		
		// One dialog is shared by binding and unbinding; touches outside it do not cancel it.
		dialog = new ProgressDialog(AccouManageActivtiy.this);
		dialog.setCanceledOnTouchOutside(false);
		// Read once when the screen opens; every later click uses this same object.
		userInfo = UserManager.getInstance().getLoginedUserInfo();
		initUserInfo(userInfo);
	}

	/**
	 * Picks the enabled rows from the binding state. Example: a bound user with account type
	 * "SinaWeibo" gets the Weibo label changed to 解绑 and enabled along with its row, while the QQ
	 * and WeChat labels are recoloured and stay disabled. An unbound user with login type 1 gets
	 * nothing enabled, and any other unbound user gets all three rows.
	 */
	private void initUserInfo(UserInfo u) {
		if (u != null) {
			if (u.isBinding()) {
				String types = u.getAccountType();
				// An empty account type, or one matching none of the three names, leaves every row
				// disabled even for a bound user.
				if (!TextUtils.isEmpty(types)) {
					if (types.equals("QQ")) {
						removeBind_qq_tv.setText("解绑");
						removeBind_qq_tv.setEnabled(true);
						qqBind_layout.setEnabled(true);
						removeBind_weibo_tv.setTextColor(getResources().getColor(R.color.modify_color));
						removeBind_WeChatBind_tv.setTextColor(getResources().getColor(R.color.modify_color));
						
					}
					if (types.equals("SinaWeibo")) {
						removeBind_weibo_tv.setText("解绑");
						removeBind_weibo_tv.setEnabled(true);
						weiboBind_layout.setEnabled(true);
						qqBind_layout.setEnabled(false);
						weChatBind_layout.setEnabled(false);
						removeBind_qq_tv.setTextColor(getResources().getColor(R.color.modify_color));
						removeBind_WeChatBind_tv.setTextColor(getResources().getColor(R.color.modify_color));
					}
					if (types.equals("Wechat")) {
						removeBind_WeChatBind_tv.setText("解绑");
						removeBind_WeChatBind_tv.setEnabled(true);
						weiboBind_layout.setEnabled(false);
						qqBind_layout.setEnabled(false);
						weChatBind_layout.setEnabled(true);
						removeBind_qq_tv.setTextColor(getResources().getColor(R.color.modify_color));
						removeBind_weibo_tv.setTextColor(getResources().getColor(R.color.modify_color));
					}
				}
			} else if (u.getLoginType() == 1) {
				removeBind_weibo_tv.setEnabled(false);
				removeBind_qq_tv.setEnabled(false);
				removeBind_WeChatBind_tv.setEnabled(false);
				removeBind_WeChatBind_tv.setTextColor(getResources().getColor(R.color.modify_color));
				removeBind_qq_tv.setTextColor(getResources().getColor(R.color.modify_color));
				removeBind_weibo_tv.setTextColor(getResources().getColor(R.color.modify_color));

			} else {
				removeBind_weibo_tv.setEnabled(true);
				removeBind_qq_tv.setEnabled(true);
				removeBind_WeChatBind_tv.setEnabled(true);
				weiboBind_layout.setEnabled(true);
				qqBind_layout.setEnabled(true);
				weChatBind_layout.setEnabled(true);}
			
		}
	}

	@Override
	public void onClick(View v) {
		// All three platform rows follow the same rule. A bound user goes to removeBind whichever
		// row is tapped. Otherwise authorization starts only for login type 0, and unbound users
		// with any other login type get no response. acc records the chosen platform for the
		// status 3 toast.
		switch (v.getId()) {
		case R.id.removeBind_back:
			finish();
			break;
		case R.id.weiboBind_layout:
			if (userInfo.isBinding()) {
				removeBind();
			} else {
				if (userInfo.getLoginType() == 0 && !userInfo.isBinding()) {
					platLogin(SinaWeibo.NAME);
					acc = "该微博账号";
				}
			}
			break;
		case R.id.qqBind_layout:
			if (userInfo.isBinding()) {
				removeBind();
			} else {
				if (userInfo.getLoginType() == 0 && !userInfo.isBinding()) {
					platLogin(QQ.NAME);
					acc = "该QQ账号";
				}
			}
			break;
		case R.id.WeChatBind_layout:
			if (userInfo.isBinding()) {
				removeBind();
			} else {
				if (userInfo.getLoginType() == 0 && !userInfo.isBinding()) {
					platLogin(Wechat.NAME);
					acc = "该微信账号";
				}
			}
			break;
		}

	}
	
	
	 private void showToas(String string) {
		   Toast.makeText(AccouManageActivtiy.this, string, Toast.LENGTH_LONG).show();
	   }
	   /**
	    * 
	    * 解除绑定
	    * 
	    * */
	   private void removeBind(){
		   // The dialog is shown before UserManager is called; the callback dismisses it for
		   // statuses 1, 2 and 3, and only status 2 closes the screen.
		   dialog.setMessage("正在解除绑定,请稍候..");
			dialog.show();
		   UserManager.getInstance().removeBinding(this, userInfo, new Listener<Integer, UserInfo>() {
			
			@SuppressLint("NewApi")
			@Override
			public void onCallBack(Integer status, UserInfo reply) {
				if (status == 1) {  //账号未绑定
					dialog.dismiss();
					showToas("账号未绑定");
				}       
				else if (status == 2) {   //解除绑定成功
					dialog.dismiss();
					showToas("解除绑定成功");
					AccouManageActivtiy.this.finish();
				}else if (status == 3) {   //解除绑定失败 ,服务端故障
					dialog.dismiss();
					showToas("解除绑定失败,服务端故障");
				}
				
			}
		});
	   }
		/**
		 * Fetches the ShareSDK platform by name and attaches a listener that turns its error,
		 * completion or cancel callback into a message for handler. Only then does it call
		 * authorize, so the listener is in place before any result can arrive.
		 */
		private void platLogin(String platformName) {
			// 授权，获取资料
			Platform plat = ShareSDK.getPlatform(AccouManageActivtiy.this, platformName);
			message = handler.obtainMessage();
			plat.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action,
						Throwable throwable) {
					message.what = ONERROR;
					handler.sendMessage(message);
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> hashMap) {
					Bundle b=new Bundle();
					// User id, name and icon come from the platform's stored user data. The
					// platform's own name goes under "plat", and handler passes it on as the
					// account type.
					PlatformDb platDB = platform.getDb();
					String icon= platDB.getUserIcon();
					String useId= platDB.getUserId();
					String useName = platDB.getUserName();
					String plat = platform.getName();
					b.putString("icon", icon);
					b.putString("useName", useName);
					b.putString("useId", useId);
					b.putString("plat", plat);
					message.setData(b);
					message.what = ONCOMPLETE;
					handler.sendMessage(message);
				}
	
				@Override
				public void onCancel(Platform platform, int action) {
					message.what = ONCANCLE;
					handler.sendMessage(message);
				}
			});
	
			plat.authorize();
		}
		
		/**
		 * Nothing is sent if userInfo is null. Status 2 reports success and closes the screen, 3
		 * names the account held in acc as already bound, and 0 and 1 only report the error. Any
		 * exception thrown while starting the call is caught and printed.
		 */
		@SuppressLint("NewApi")
		private void bindPhoneNum(String accountType , String useId , String useName, String icon) {
			try {
				if (userInfo != null) {
					UserManager.getInstance().binding(AccouManageActivtiy.this, userInfo.getPhone(),
							userInfo.getPassword(), accountType,useId,useName,icon,
							new Listener<Integer, UserInfo>() {
		
								@Override
								public void onCallBack(Integer status, UserInfo reply) {
									if (status == 0) {  //服务端故障
										dialog.dismiss();
										showToas("服务端故障");
									}
									 else if (status == 1) {          //绑定失败,账号或密码错误
										dialog.dismiss();
										showToas("绑定失败！账号或密码错误");
									}
									else if (status == 2) { //绑定成功
										dialog.dismiss();
										showToas("绑定成功");
										AccouManageActivtiy.this.finish();
									}else if (status == 3) {  //该账号已被绑定
										dialog.dismiss();showToas(acc + "已被绑定");
									}
								}
							});
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	

}
