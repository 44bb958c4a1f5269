/*
 * Runs the withdrawal screen for the logged-in user. onCreate fills the shared text sizes, and
 * initUI wires the views and listeners, then sends a GET whose reply puts the available balance
 * into amount. While the user types, the TextWatcher parses the input into rmb and enables or
 * greys the confirm button by comparing it with amount and with 2000. On confirm, onClick parses
 * the text again, rejects values under 2, converts the value to hundredths and sends a second GET.
 * A success reply opens AlreadyWithdrawals with the typed string and closes this screen, so
 * amount, rmb and money act as state shared by the watcher, the click handler and the reply
 * callbacks.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;

public class GetRmbWithdrawalsActivity extends Activity implements
		View.OnClickListener {

	private EditText getRmb_et;   //REB提现金额的编辑框
	private ImageView getRmb_black_iv;  //关闭提现窗口
	private TextView getRmb_exceed; //超出金额警示/可用余额
	private TextView allExtract_tv;  //全部提现
	private Button truewithdraw_btn;   //确认提现
	private ProgressDialog dialog;   //发送提现请求时的进度提示

	private int details_user_id;   //获取可用余额的user_id
	private String accountDetails_BASEURL="http://203.0.113.10:8080/dShang/PayeeUserInfo";

	/**
	 * Stays 0 until the balance reply arrives, so before that any positive input counts as
	 * exceeding the balance and the confirm button stays disabled.
	 */
	private float amount;  //可用余额金额
	/**
	 * Last successfully parsed input; a failed parse keeps the previous number, so the button
	 * state follows that older value.
	 */
	private float rmb;     //输入的REB提现金额
	private String return_msg;  //请求取现返回成功还是失败
	/**
	 * Hundredths of the entered amount, e.g. 12.34 becomes Math.round(1234.0) = 1234.
	 */
	private int get_amount;   //提现金额，乘了100

	private int get_user_id;  //发送提现请求的user_id
	/**
	 * The exact typed text, passed unchanged to the success screen under the extra "rmb".
	 */
	private String money=null;   //输入的提现金额
	private UserInfo userInfo;

	/**
	 * getNetOperation appends user_id and amount to this base.
	 */
	private String getToUserBaseUrl="http://203.0.113.10:8080/dShang/zhifuToUser";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which is the order Android requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getrmbwithdrawals);

		// These are static fields of Public, so GiveActivity reads the textSize_30pt and
		// textSize_26pt values computed here.
		Public.textSize_30pt=Public.getTextSize(this, 0.045f);
		Public.textSize_26pt=Public.getTextSize(this, 0.038f);
        Public.textSize_24pt=Public.getTextSize(this,0.036f);
        Public.textSize_18pt=Public.getTextSize(this,0.025f);
        
		initUI();
	}

	private void initUI() {
		
		getRmb_et = (EditText) findViewById(R.id.getRmb_et);    //提现金额
		/*
		 * 给提现输入法框设置限制：只能输入小数
		 */
		getRmb_et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);   //只能输入数字和小数点
		SpannableString ss = new SpannableString("单笔提现不能低于2元");
		// The second argument true makes the 20 a dip value, so the hint size does not depend on
		// the EditText's own text size.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20,true);
		ss.setSpan(ass,0,ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getRmb_et.setHint(new SpannedString(ss));   //设置提现输入框中提示文字的大小

		getRmb_black_iv = (ImageView) findViewById(R.id.getRmb_black_iv);    //关闭提现窗口

		TextView getRmb_title_tv=(TextView) findViewById(R.id.getRmb_title_tv);    //提现
		getRmb_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		// setTextSize(20) sets 20 sp and replaces the size set on the line before.
		getRmb_title_tv.setTextSize(20);

		TextView getRmb_tv=(TextView) findViewById(R.id.getRmb_tv);         //提现
		getRmb_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		
		getRmb_exceed = (TextView) findViewById(R.id.getRmb_exceed);     //超出可用余额/可用余额
		getRmb_exceed.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		allExtract_tv=(TextView) findViewById(R.id.allExtract_tv);  //全部提现,当点击为全部提交，默认为提现的金额为可用余额
		allExtract_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
		
		TextView mark_tip_tv=(TextView) findViewById(R.id.mark_tip_tv);     //提示文字
		mark_tip_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		TextView tip_tv=(TextView)findViewById(R.id.tip_tv);          //提示文字
		tip_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		truewithdraw_btn = (Button) findViewById(R.id.truewithdraw_btn);   //确认提现

		getRmb_black_iv.setOnClickListener(this);
		allExtract_tv.setOnClickListener(this);
		truewithdraw_btn.setOnClickListener(this);
		// Registered before the balance reply arrives, so early input is compared against amount =
		// 0.
		getRmb_et.addTextChangedListener(watcher);     //给提现输入框添加TextWatcher这个类

		//初始化进行明细网络通信的user_id，即进行提现操作的人的id
		userInfo= UserManager.getInstance().getLoginedUserInfo();
		// Login type 0 or a bound account uses the own id, while type 1 unbound uses the
		// third-party id; any other combination leaves details_user_id at 0.
		int drLoginType=userInfo.getLoginType();
		if(drLoginType == 0 || userInfo.isBinding()) {
			details_user_id = userInfo.getId();
		}
		else if(drLoginType == 1 && !userInfo.isBinding()) {
			details_user_id=userInfo.getThirdId();
		}
		// Asynchronous; the balance only reaches amount and the label once the reply callback
		// runs.
		detailsNetOperation(accountDetails_BASEURL,details_user_id);
	}
	
	  /**
     * 当人在输入金额时候，应该一直判断输入的与可用余额与2元的关系
     */
     
 private TextWatcher watcher = new TextWatcher() {
      // Runs on each edit, and the branches are checked in order: over balance, zero, over 2000,
      // then valid. Example: with amount 50, input 60 takes the first branch and shows the
      // over-balance text.
      @Override
      public void onTextChanged(CharSequence s, int start,
        int before, int count) {
             	  
       String edtRmb = s.toString();  //输入的金额
      // Only matches a whole string made of a dot and digits, such as ".5"; a lone "." does not
      // match, and the toast only warns while the text is kept.
      if(edtRmb.matches("\\.\\d+$")){  //第一个不能是"."
      	Toast.makeText(GetRmbWithdrawalsActivity.this, "小数点不能开头", Toast.LENGTH_SHORT).show();	  	
      }    
    	  
      /*
       * 避免人在输入时候，出现的错误
       */
      try {
    	  rmb = (float) Double.parseDouble(edtRmb);
	} catch (NumberFormatException e) {
		e.getMessage();
	}
         
      /*
       * 当输入的钱超过可用的钱，要提现的按钮是灰色的，且提现金额的数字变红了；默认是黑色
       */ 
      if(rmb > amount){
    	  truewithdraw_btn.setEnabled(false);
    	  truewithdraw_btn.setBackgroundResource(R.drawable.shape_getrmb_2);
    	  getRmb_exceed.setText("输入金额超过可用金额");
    	  getRmb_exceed.setTextColor(getResources().getColor(R.color.red));
    	  allExtract_tv.setVisibility(View.GONE);
      }
      
      else if(rmb == 0.0f){
    	  truewithdraw_btn.setEnabled(false);
    	  truewithdraw_btn.setBackgroundResource(R.drawable.shape_getrmb_2);  //灰色
    	  getRmb_exceed.setTextColor(getResources().getColor(R.color.red));  //变成红色 
    	  allExtract_tv.setVisibility(View.GONE);
      }
      
      /*
       * 当输入的金额超过2000时，按钮是灰色的，且提示输入金额不能超过2000
       */
      
     else if(rmb > 2000.0f){
    	  truewithdraw_btn.setEnabled(false);
    	  truewithdraw_btn.setBackgroundResource(R.drawable.shape_getrmb_2);   
    	  getRmb_exceed.setText("输入金额不能超过2000");
    	  getRmb_exceed.setTextColor(getResources().getColor(R.color.red));  //变成红色
    	  allExtract_tv.setVisibility(View.GONE);
      }
      
      else if(rmb > 0.0f && rmb <= amount){   //当输入的值和可用余额同时满足时，提现按钮可以点击
    	  truewithdraw_btn.setEnabled(true);
    	  truewithdraw_btn.setBackgroundResource(R.drawable.shape_getrmb_1);   //正常点击
    	  getRmb_exceed.setText("可用余额￥"+amount);
    	  getRmb_exceed.setTextColor(getResources().getColor(R.color.black));  //黑色
    	  allExtract_tv.setVisibility(View.VISIBLE);   //全部提现显示
      }

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {         
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
     };

	//对点击事件的监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getRmb_black_iv:     //点击"X",退出提现界面,关闭提现窗口 
			finish();
			break;

		case R.id.allExtract_tv:     //全部提现
			// Float string form, e.g. 12.5f gives "12.5"; setText fires the watcher, which
			// re-evaluates the button.
			getRmb_et.setText(amount+"");   //提现金额等于可用余额
			break;

		case R.id.truewithdraw_btn:    //确认提现
			// Parsed again here because the watcher keeps the last good number when parsing fails.
			money = getRmb_et.getText().toString();   //输入的金额是String类型
			try {
				rmb = (float) Double.parseDouble(money);  //当输入的值不是数字时，会报错
			} catch (NumberFormatException e) {
				Toast.makeText(GetRmbWithdrawalsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			}
			
			// The 2 minimum is enforced only here, so values between 0 and 2 enable the button but
			// are stopped on click.
			if(rmb < 2.0f){
				Toast.makeText(GetRmbWithdrawalsActivity.this,"单笔提现不能低于2元", Toast.LENGTH_SHORT).show();
				break;
			}
			dialog=new ProgressDialog(this);
			dialog.setMessage("正在发送取现请求....");
			get_user_id=details_user_id;
			// Since rmb is at least 2 here, the result is at least 200.
			get_amount=(int)Math.round(rmb*100); 
			if(get_amount > 0){
			dialog.show();
			getNetOperation(getToUserBaseUrl,get_user_id,get_amount);
			}
			break;
		}
	}

	/**
	 * 获取该用户的可用余额及其他信息
	 * @param accountDetails_BASEURL：基本网址
	 * @param details_user_id:获取可用余额的id
	 */
	private void detailsNetOperation(String accountDetails_BASEURL,
			int details_user_id) {

		String URL = accountDetails_BASEURL + "?" + "user_id="
				+ details_user_id;

		QLHttpUtil httpUtil = new SMCHttpGet(GetRmbWithdrawalsActivity.this);
		httpUtil.setUrl(URL);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {

				// Expects a "user" array whose first element holds "amount"; a missing or empty
				// array leaves amount and the label unchanged.
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply
						.getReplyMsgAsString());
				if (jsonObj != null) {
					JSONArray userArr = QLJsonUtil.doJSONArray(jsonObj.get("user"));
					if (userArr != null && !userArr.isEmpty()) {
						JSONObject jsonObj1 = (JSONObject) userArr.get(0);

						amount = QLJsonUtil.doFloat(jsonObj1.get("amount"));

						getRmb_exceed.setText("可用余额￥" + amount);
					}

				} else {
					// Duration 1 is the value of Toast.LENGTH_LONG.
					Toast.makeText(GetRmbWithdrawalsActivity.this, "服务器出错！", 1)
							.show();
				}
			}
		});
	}

	/**
	 * 点击提现按钮后，发送提现请求
	 * @param getToUserBaseUrl：基本地址
	 * @param get_user_id：取现人的id
	 * @param get_amount：提现金额（乘了100）
	 */
	private void getNetOperation(String getToUserBaseUrl, int get_user_id,
			int get_amount) {

		String getUrl = getToUserBaseUrl + "?" + "user_id=" + get_user_id + "&"
				+ "amount=" +get_amount;
		QLHttpUtil httpUtil = new SMCHttpGet(GetRmbWithdrawalsActivity.this);
		httpUtil.setUrl(getUrl);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {

				JSONObject jsObject = QLJsonUtil.doJSONObject(reply
						.getReplyMsgAsString());
				if (jsObject != null) {
					// Success is recognised only by an exact match with this literal; any other
					// text is shown to the user as it is.
					return_msg = QLJsonUtil.doString(jsObject.get("return_msg"));

					if (return_msg.equals("取现请求成功")) {  //如果取现成功，跳转到提现成功的界面
						dialog.dismiss();

						//跳转到提现成功界面，并传入提现金额
						Intent intent = new Intent(GetRmbWithdrawalsActivity.this,
								AlreadyWithdrawals.class);
						// money is the raw input text, e.g. "2.50", not the hundredths value.
						intent.putExtra("rmb", money);
						startActivity(intent);
						finish();   //将提现窗口关掉
					} else {
						Toast.makeText(GetRmbWithdrawalsActivity.this, return_msg, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

				} else {
					Toast.makeText(GetRmbWithdrawalsActivity.this, "服务器出错！", 1)
							.show();
				}
			}
		});
	}
}
