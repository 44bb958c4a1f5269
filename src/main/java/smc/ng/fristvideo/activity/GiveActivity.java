/*
 * Runs a gift screen, sized as a window over the caller, where the logged-in user picks an amount
 * and starts a payment. onCreate sizes the window to 75% by 48% of the display, fills the sender's
 * name, description and avatar, and registers a local broadcast receiver for payment results. The
 * amount comes from the random button, which writes a two-decimal value below 200 into both the
 * label and the input, or from typed input, which the TextWatcher trims to two decimals and checks
 * against the open range 0 to 200. On confirm, onClick validates the text, converts it to
 * hundredths and, if the network is up, shows a progress dialog and constructs a WXPay with ids
 * taken from the launching intent. The receiver then dismisses that dialog and either finishes or
 * shows a toast.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.image.QLAsyncImage;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.util.NetWorkUtils;
import smc.ng.fristvideo.views.CircularImage;

/*
 * 赠送界面
 */
public class GiveActivity extends Activity implements View.OnClickListener {
	private ImageView delete_Iv;
	private EditText money_et;
	private Button give_Btn;
	private ImageView setMoneyIv;
	private TextView random_Tv;

	private TextView moneyNumber_Tv;
	private String text;
	private double rmb;
	private CircularImage cover_user_photo;
	private View line;
	private ImageView symbol_iv;
	private Drawable rmb_red;
	private Drawable rmb_black;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, which is the order Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_give);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Example: a 1080 by 1920 display gives an 810 by 921 pixel window.
		p.width = (int) (dm.widthPixels * 0.75);
		p.height = (int) (dm.heightPixels * 0.48);
		p.alpha = 1.0f;
		p.dimAmount = 0.8f;
		getWindow().setAttributes(p);
		setFinishOnTouchOutside(false);// 点击窗口外的地方不让其消失
		initUI();
		// The action string must equal the one the result broadcast is sent with; the receiver is
		// removed again in onDestroy.
		IntentFilter intentFilter = new IntentFilter(
				"WXPayEntryActivityTOPaymentActivity");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				intentFilter);
	}

	private void initUI() {
		cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
		// Stays if the avatar fails to load, since the callback only replaces it on a non-null
		// bitmap.
		cover_user_photo.setImageResource(R.drawable.head);//在网络不好没有图片时候显示默认头像
		delete_Iv = (ImageView) findViewById(R.id.delete_Iv);//关闭赠送
		TextView user_name_Tv = (TextView) findViewById(R.id.user_name_Tv);//用户昵称（姓名）
		user_name_Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		// 20 sp replaces the size set on the line before, as 16 and 45 do below.
		user_name_Tv.setTextSize(20);
		TextView dicuss_Tv = (TextView) findViewById(R.id.dicuss_Tv);//简介
		dicuss_Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		dicuss_Tv.setTextSize(16);
		moneyNumber_Tv = (TextView) findViewById(R.id.moneyNumber_Tv); //默认:0.01
		moneyNumber_Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		moneyNumber_Tv.setTextSize(45);
		// Initial amount, used by give_Btn when the input is empty.
		moneyNumber_Tv.setText("0.01");
		money_et = (EditText) findViewById(R.id.et);
		money_et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);   //只能输入数字和小数点
		SpannableString ss = new SpannableString("金额不能超过200");
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20,true);
		ss.setSpan(ass,0,ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		money_et.setHint(new SpannedString(ss));
		line = findViewById(R.id.line);
		setMoneyIv = (ImageView) findViewById(R.id.setMoney_Iv);//自定义输入的Rmb
		random_Tv = (TextView) findViewById(R.id.random_Tv);//随机赠送
		random_Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		give_Btn = (Button) findViewById(R.id.give_Btn);//确定赠送
		symbol_iv = (ImageView) findViewById(R.id.symbol_iv);//红色符号---RMB

		rmb_black = getResources().getDrawable(R.drawable.rmb_black);
		rmb_red = getResources().getDrawable(R.drawable.rmb_red);
		setMoneyIv.setOnClickListener(this);
		delete_Iv.setOnClickListener(this);
		give_Btn.setOnClickListener(this);
		random_Tv.setOnClickListener(this);
		money_et.addTextChangedListener(textWatcher);
		// 显示发送者的个人信息
		userInfo= UserManager.getInstance().getLoginedUserInfo();
		String dr_photoUrl=null;  //头像图片的url
		String dr_name=null;      //名称
		// Same login-type rule as the withdrawal screen; any other combination leaves name and
		// photo null.
		int drLoginType=userInfo.getLoginType();
		if(drLoginType == 0 || userInfo.isBinding()) {
			dr_photoUrl= userInfo.getHeadimg();
			dr_name=userInfo.getName();  //昵称
		}
		else if(drLoginType == 1 && !userInfo.isBinding()) {
			dr_photoUrl=userInfo.getThirdImg();
			dr_name=userInfo.getThirdNickName();
		}
		user_name_Tv.setText(dr_name);

		if(TextUtils.isEmpty(userInfo.getDescription())){
			dicuss_Tv.setVisibility(View.GONE);    //如果没有简介，就不显示了
		}
		else{
			dicuss_Tv.setText(userInfo.getDescription());
		}

		QLAsyncImage asyncImage=new QLAsyncImage(GiveActivity.this);
		// Runs during onCreate, before layout, so getWidth() returns 0 here.
		String headImgUrl= Public._addParamsToImageUrl(dr_photoUrl, cover_user_photo.getWidth(), 0);
		asyncImage.loadImage(headImgUrl, new QLAsyncImage.ImageCallback(){
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if(bitmap!=null) cover_user_photo.setImageBitmap(bitmap);
			}
		});

	}

	/**
	 * Created in onClick just before the payment starts and closed by the receiver.
	 */
	private ProgressDialog dialog;
	//跳转界面支付结果的监听器
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismissed first so the wait indicator closes for every result code.
			GiveActivity.this.dialog.dismiss();//关闭等待
			String extra = intent.getStringExtra("arg0.errCode");
			int result = Integer.valueOf(extra);
			// Code 0 closes the screen, -1 and -2 show a toast and keep it open, and any other
			// code only closes the dialog.
			if(result == 0) {
				GiveActivity.this.finish();
				return;
			}
			else if(result == -1) {
				Toast.makeText(GiveActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}
			else if(result == -2){
				Toast.makeText(GiveActivity.this,"您取消了支付",Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	private TextWatcher textWatcher = new TextWatcher() {  //给输入框添加事件的监听


		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {   //当edittext内容发生改变时，对edittext进行限制
			text = charSequence.toString();
			if(text.matches("\\.\\d+$")){  //第一个不能是"."
				Toast.makeText(GiveActivity.this, "小数点不能开头", Toast.LENGTH_SHORT).show();
			}

			// Example: "1.2345" has its dot at index 1, and 4 < 6, so it becomes "1.23"; setText
			// re-enters this watcher, where the trimmed text no longer triggers this.
			if(text.contains(".")){    //只保留小数点两位
				int index=text.indexOf(".");
				if(index+3<text.length()){
					text=text.substring(0,index+3);
					money_et.setText(text);
					money_et.setSelection(text.length());
				}
			}

            /*
             * 避免人在输入时候，出现的错误
             */
            try {
                // Reads the field rather than text, so it sees the trimmed value; empty text or
                // "." gives -1, which falls into the disabled branch.
                rmb = Double.parseDouble(money_et.getText().toString());
            } catch (NumberFormatException e) {
                rmb = -1;
            }

			// Valid range is above 0 and below 200: 200 disables the button, 199.99 enables it.
			if (rmb >= 200 || rmb<=0) {   //当赠送的钱数不小于200或不大于0时，赠送按钮不可点击，颜色变成浅色
				give_Btn.setEnabled(false);
				money_et.setCompoundDrawablesWithIntrinsicBounds(rmb_red,null,null,null);
				give_Btn.setBackgroundResource(R.drawable.shape_btn_2);
				money_et.setTextColor(getResources().getColor(R.color.lightRed));
			}
			else if(rmb<200||TextUtils.isEmpty(charSequence)){    //当赠送的钱数小于200时，赠送按钮是可以点击的，颜色变成深色
				give_Btn.setEnabled(true);
				give_Btn.setBackgroundResource(R.drawable.shape_btn_1);
				money_et.setTextColor(getResources().getColor(R.color.black));
				money_et.setCompoundDrawablesWithIntrinsicBounds(rmb_black,null,null,null);
			}

		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete_Iv:
				finish(); break;
			case R.id.setMoney_Iv:
				// Switches to typed entry by hiding the fixed label, symbol, edit icon and random
				// button and showing the input and underline.
				money_et.setEnabled(true);
				line.setVisibility(View.VISIBLE);
				symbol_iv.setVisibility(View.GONE);
				moneyNumber_Tv.setVisibility(View.GONE);   //小数
				setMoneyIv.setVisibility(View.GONE);
				money_et.setVisibility(View.VISIBLE);
				random_Tv.setVisibility(View.INVISIBLE); //随机赠送不可见
				break;
			case R.id.random_Tv:
				// 通过Math.random来获取随机数。  范围：[0,1)
				double x = Math.random() * 200;

				//保留两位小数
				DecimalFormat df = new DecimalFormat("#.00");
				String f = df.format(x);
				moneyNumber_Tv.setText("" + f);   //显示小数
				// Setting the input fires the watcher too, so the button state follows the random
				// value.
				money_et.setText("" + f);
				break;
			case R.id.give_Btn:
				// Empty input falls back to the label, which holds "0.01" or the last random
				// value.
				String str_money = money_et.getText().toString();
				if(!TextUtils.isEmpty(str_money)){
					moneyNumber_Tv.setText(str_money);    //与输入框相同
				}
				else{
					String str_money_tv=moneyNumber_Tv.getText().toString();
					money_et.setText(str_money_tv);
					str_money=str_money_tv;
				}

				// Digits, optionally followed by a dot and digits; a leading-dot value such as
				// ".50" does not match and gets the error toast.
				String moneyRegex="^\\d+$|^\\d+\\.\\d+$";

				Pattern p=Pattern.compile(moneyRegex);
				boolean isok=p.matcher(str_money).matches();
				if(isok){
					//赠送的金额(乘了100)
					double d = Double.valueOf(str_money) * 100;
					// Example: "12.34" gives 1234.0, rounded to 1234, sent as "1234".
					int i = (int) Math.round(d);
					String changRmb = Integer.toString(i);

					NetWorkUtils workUtils = new NetWorkUtils(GiveActivity.this);
					if (workUtils.isNetworkAvailable(GiveActivity.this)) {
						//获取我的ip地址
						String ip = workUtils.getLocalHostIp();
						dialog = new ProgressDialog(GiveActivity.this);
						dialog.setMessage("正在生成支付订单....");
						dialog.show();

						Intent intent=getIntent();
						String ds_uid = null;  //赠送人的id

						int loginType=userInfo.getLoginType();
						// The sender id gets the prefix "ty_z_" for login type 0 and "ty_t_" for
						// type 1; other types leave it null.
						if(loginType == 0 ){


							ds_uid =  "ty_z_"+  intent.getStringExtra("ds_uid");   //赠送人的id
						}
						else if(loginType == 1 ){
							ds_uid =  "ty_t_"+  intent.getStringExtra("ds_uid");  //从上一个视频传过来

						}

						String sh_uid = intent.getStringExtra("sh_uid");//视频所属用户的id
						String ds_vid = intent.getStringExtra("ds_vid");//视频的id

						// The outcome comes back through the broadcast registered in onCreate,
						// which closes the dialog.
						new WXPay(GiveActivity.this, ds_uid, sh_uid, ds_vid, changRmb, ip);//提交数据给服务器生成订单以及调取微信支付
						break;
					} else {
						Toast.makeText(getApplicationContext(),"请检查网络数据",Toast.LENGTH_LONG).show();
						break;
					}


				}
				else{
					Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();

				}
		}
	}
}
