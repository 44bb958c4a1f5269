/*
 * Lets the logged-in user change their nickname. initUI prefills the EditText from the "NICKNAME"
 * extra, the text watcher shows how many of 10 characters remain, and the finish button submits
 * the trimmed name through UserManager.updateUserMsg. The callback maps status codes to toasts. On
 * status 2 it returns the name under "nickNameResult" with result code 1 and then closes.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;

/**
 * 用户信息昵称修改 Activity
 * Title: ModifykNameActivity.java
 * Package smc.ng.fristvideo.activity
 * ClassName: [ModifykNameActivity]
 */
public class ModifykNameActivity extends Activity implements View.OnClickListener{

	
	private EditText inPutName_et;
	/**
	 * Label showing the remaining character count; the watcher rewrites it.
	 */
	private TextView canPut_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyname);
		initUI();
	}
	/**
	 * 初始化UI
	 * Title: initUI
	 */
	private void initUI()
	{
		ImageView back_iv=(ImageView)findViewById(R.id.modifyName_back);
    	TextView modifyName_title=(TextView)findViewById(R.id.modifyName_title);
    	TextView modifyName_finish=(TextView)findViewById(R.id.modifyName_finish);
    	inPutName_et=(EditText)findViewById(R.id.inPutName_et);
    	canPut_tv=(TextView)findViewById(R.id.canPut_tv);
    	modifyName_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
    	modifyName_finish.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
    	canPut_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
    	inPutName_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
    	back_iv.setOnClickListener(this);//返回
    	modifyName_finish.setOnClickListener(this);//完成
    	// Added before setText so that the prefilled nickname updates the counter right away.
    	inPutName_et.addTextChangedListener(textWatcher);//输入回调
    	String nickName=getIntent().getStringExtra("NICKNAME");
    	inPutName_et.setText(nickName);
	}
	/**
	 * Field initializers run at construction, before onCreate, so the watcher is ready by the time
	 * initUI attaches it.
	 */
	private TextWatcher textWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//onTextChanged()在字符投串改变后触发
			String str=s.toString();
			// The bound is inclusive: at 10 characters this branch writes 0 in the normal color
			// and the next branch then repaints the label red; at 7 characters it shows 10-7=3.
			if(str.length()<=10)
			{
				int num=10-str.length();
				canPut_tv.setText("还可以输入"+num+"个字");
				canPut_tv.setTextColor(getResources().getColor(R.color.modify_color));
			}
			if(str.length()==10)
			{
				canPut_tv.setText("还可以输入0个字");
				canPut_tv.setTextColor(getResources().getColor(R.color.red));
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
		case R.id.modifyName_back://返回
			finish();
			break;
		case R.id.modifyName_finish://完成
			modifyNickName();//修改昵称
			break;
		default:
			break;
		}
		
	}
	/**
	 * 修改昵称
	 * Title: modifyNickName
	 */
	private void modifyNickName()
	{
		// Trimmed first so that whitespace-only input is rejected with the "请输入昵称" toast.
		String putName=inPutName_et.getText().toString().trim();
		if(!TextUtils.isEmpty(putName))
		{
			UserInfo userInfo=UserManager.getInstance().getLoginedUserInfo();
			// The new name goes in the nickname argument, while the avatar, description and sex
			// are passed unchanged from the stored user info.
			UserManager.getInstance().updateUserMsg(this, userInfo.getHeadimg(), userInfo, putName, userInfo.getDescription(), userInfo.getSex(),new Listener<Integer, UserInfo>() {

				@Override
				public void onCallBack(Integer status, UserInfo reply) {
					// 0 means server failure, 1 means the nickname is already taken, and 2 means
					// success; any other status is ignored and the screen stays open.
					if(status==0)
					{
						Toast.makeText(ModifykNameActivity.this, "修改失败，服务器故障", Toast.LENGTH_SHORT).show();
					}
					else if(status==1)
					{
						Toast.makeText(ModifykNameActivity.this, "昵称已存在", Toast.LENGTH_SHORT).show();;
					}
					else if(status==2)
					{
						Toast.makeText(ModifykNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();;
						Intent intent=new Intent();
						// The text is read again from the field when the callback runs, not taken
						// from putName.
						intent.putExtra("nickNameResult", inPutName_et.getText().toString().trim());
						setResult(1, intent);
						finish();
					}
					
				}
			});
		}
		else 
		{
			showToas("请输入昵称");
		}
	}
}
