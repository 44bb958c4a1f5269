/*
 * Lets the logged-in user choose male or female. initUI ticks the option that matches the stored
 * sex, each row tap moves the tick and records the choice in the sex field, and the finish button
 * submits it through UserManager.updateUserMsg. The sex field starts as null and is set only by a
 * row tap, or defaulted to male when no recognised sex is stored. Pressing finish without tapping,
 * while a recognised sex is stored, therefore only shows the "请选择" prompt. On success the chosen
 * value is returned under "sexResult" with result code 2.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;

/**
 * 用户信息性别修改 Activity
 * Title: ModifySexActivity.java
 * Package smc.ng.fristvideo.activity
 * ClassName: [ModifySexActivity]
 */
public class ModifySexActivity extends Activity implements View.OnClickListener{

	
	private ImageView modifSex_manyes_iv;
	private ImageView modifSex_grilyes_iv;
	/**
	 * Pending choice, either "男" or "女"; null means there is nothing to submit.
	 */
	private String sex;
	/**
	 * Loaded once in initUI so that modifySex reuses the same avatar and description that were
	 * shown.
	 */
	private UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifysex);
		initUI();
	}
	
	/**
	 * 初始化UI
	 * Title: initUI
	 */
	private void initUI()
	{
		ImageView modifySex_back=(ImageView)findViewById(R.id.modifySex_back);
		TextView modifySex_title=(TextView)findViewById(R.id.modifySex_title);//title
		TextView modifySex_finish=(TextView)findViewById(R.id.modifySex_finish);//完成
		TextView modifSex_man_tv=(TextView)findViewById(R.id.modifSex_man_tv);//男
		TextView modifSex_girl_tv=(TextView)findViewById(R.id.modifSex_girl_tv);//女
		modifSex_manyes_iv=(ImageView)findViewById(R.id.modifSex_manyes_iv);
		modifSex_grilyes_iv=(ImageView)findViewById(R.id.modifSex_grilyes_iv);
		RelativeLayout modifSex_man_layout=(RelativeLayout)findViewById(R.id.modifSex_man_layout);
		RelativeLayout modifSex_gril_layout=(RelativeLayout)findViewById(R.id.modifSex_gril_layout);
		modifySex_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		modifySex_finish.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		modifSex_man_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		modifSex_girl_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		modifSex_man_layout.setOnClickListener(this);//男
		modifSex_gril_layout.setOnClickListener(this);//女
		modifySex_back.setOnClickListener(this);//返回
		modifySex_finish.setOnClickListener(this);//完成
		// Reset so that the stored sex is displayed but not treated as a new choice; for example,
		// a stored "女" ticks the female row but leaves sex null until a row is tapped.
		sex=null;
		userInfo=UserManager.getInstance().getLoginedUserInfo();//获得用户的所有信息
		String userSex=userInfo.getSex();
		if(!TextUtils.isEmpty(userSex)&&userSex.equals("男"))
		{
			modifSex_manyes_iv.setVisibility(View.VISIBLE);//对号显示
			modifSex_grilyes_iv.setVisibility(View.GONE);
		}
		else if(!TextUtils.isEmpty(userSex)&&userSex.equals("女"))
		{
			modifSex_manyes_iv.setVisibility(View.GONE);
			modifSex_grilyes_iv.setVisibility(View.VISIBLE);//对号显示
		}
		else 
    	{
			// When nothing recognised is stored, male is both ticked and preselected, so finish
			// can submit without a tap.
			modifSex_manyes_iv.setVisibility(View.VISIBLE);//对号显示
			modifSex_grilyes_iv.setVisibility(View.GONE);
			sex="男";
    	}
	}
	
	/**
	 * Toast提示
	 * Title: showToas
	 * @param msg
	 */
	private void showToas(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifySex_back://返回
			finish();//返回
			break;
		case R.id.modifySex_finish://完成
			modifySex();//修改性别
			break;
		case R.id.modifSex_man_layout://男
			// Each branch shows one tick and hides the other, so only one option appears selected
			// at a time.
			modifSex_manyes_iv.setVisibility(View.VISIBLE);//对号显示
			modifSex_grilyes_iv.setVisibility(View.GONE);
			sex="男";
			break;
		case R.id.modifSex_gril_layout://女
			modifSex_grilyes_iv.setVisibility(View.VISIBLE);//对号显示
			modifSex_manyes_iv.setVisibility(View.GONE);
			sex="女";
			break;
		default:
			break;
		}
		
	}
	/**
	 * 修改性别
	 * Title: modifySex
	 */
	private void modifySex()
	{
		if(!TextUtils.isEmpty(sex))
		{
			// The stored avatar and description are sent unchanged with null for the nickname
			// argument, so only the sex changes.
			UserManager.getInstance().updateUserMsg(this, userInfo.getHeadimg(), userInfo, null, userInfo.getDescription(), sex,new Listener<Integer, UserInfo>() {

				@Override
				public void onCallBack(Integer status, UserInfo reply) {
					// 0 means server failure, 1 shows the name-taken toast, and 2 means success;
					// other statuses leave the screen open with no message.
					if(status==0)
					{
						showToas("修改失败，服务器故障");
					}
					else if(status==1)
					{
						showToas("昵称已存在");
					}
					else if(status==2)
					{
						showToas("修改成功");
						Intent intent=new Intent();
						// sex is read when the callback runs, so it holds the last row tapped
						// before finish.
						intent.putExtra("sexResult", sex);
						setResult(2, intent);
						finish();
					}
					
				}
			});
		}
		else 
		{
			showToas("请选择");
		}
	}
}
