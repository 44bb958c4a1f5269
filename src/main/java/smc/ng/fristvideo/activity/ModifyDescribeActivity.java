/*
 * Lets the logged-in user edit their personal signature. initUI prefills the EditText from the
 * "DESCRIBE" intent extra, and the text watcher keeps a remaining-character counter next to it.
 * The finish button sends the trimmed text through UserManager.updateUserMsg. When the callback
 * reports status 2, the activity returns the new text to its caller under "descrobeResult" with
 * result code 3 and closes; statuses 0 and 1 only show a toast.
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
 * 用户个性签名修改 Activity
 * Title: ModifyDescribeActivity.java
 * Package smc.ng.fristvideo.activity
 * ClassName: [ModifyDescribeActivity]
 */
public class ModifyDescribeActivity extends Activity implements View.OnClickListener{

	
	/**
	 * Counter label that the watcher rewrites on each text change.
	 */
	private TextView canPutDescribe_tv;
	private EditText inPutDescribe_et;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifydescribe);
		initUI();
		
		
	}
	/**
	 * Created as an instance field, so it already exists when initUI attaches it during onCreate.
	 * The counter works against a 20-character budget: 15 characters shows 20-15=5 in the normal
	 * color, and exactly 20 shows 0 in red.
	 */
	private TextWatcher textWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//onTextChanged()在字符投串改变后触发
			String str=s.toString();
			// The bound is strict, so a length of exactly 20 is handled only by the next branch.
			if(str.length()<20)
			{
				int num=20-str.length();
				canPutDescribe_tv.setText("还可以输入"+num+"个字");
				canPutDescribe_tv.setTextColor(getResources().getColor(R.color.modify_color));
			}
			if(str.length()==20)
			{
				canPutDescribe_tv.setText("还可以输入0个字");
				canPutDescribe_tv.setTextColor(getResources().getColor(R.color.red));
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
	/**
	 * 初始化UI
	 * Title: initUI
	 */
	private void initUI()
	{
		ImageView modifyDescribe_back=(ImageView)findViewById(R.id.modifyDescribe_back);
    	TextView modifyDescribe_title=(TextView)findViewById(R.id.modifyDescribe_title);
    	TextView modifyDescribe_finish=(TextView)findViewById(R.id.modifyDescribe_finish);
    	inPutDescribe_et=(EditText)findViewById(R.id.inPutDescribe_et);//输入内容
    	canPutDescribe_tv=(TextView)findViewById(R.id.canPutDescribe_tv);
    	modifyDescribe_finish.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
    	modifyDescribe_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
    	inPutDescribe_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
    	canPutDescribe_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
    	modifyDescribe_back.setOnClickListener(this);
    	modifyDescribe_finish.setOnClickListener(this);
    	// The watcher is attached before setText, so the prefilled signature also fires
    	// onTextChanged and the counter starts out matching it.
    	inPutDescribe_et.addTextChangedListener(textWatcher);
    	String desc=getIntent().getStringExtra("DESCRIBE");
    	inPutDescribe_et.setText(desc);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifyDescribe_back://返回
			finish();
			break;
		case R.id.modifyDescribe_finish://完成
			modifyDescribe();//修改个性签名
			break;
		default:
			break;
		}
		
	}
	/**
	 * 修改个性签名
	 * Title: modifyDescribe
	 */
	private void  modifyDescribe()
	{
		// Trimmed so that a signature made only of spaces counts as empty, is not sent, and gets
		// the "请输入" toast.
		String describle=inPutDescribe_et.getText().toString().trim();
		if(!TextUtils.isEmpty(describle))
		{
			UserInfo userInfo=UserManager.getInstance().getLoginedUserInfo();
			// The current avatar and sex are passed back unchanged, with null in the nickname
			// argument, so only the description differs from the stored user info.
			UserManager.getInstance().updateUserMsg(this, userInfo.getHeadimg(), userInfo, null, describle, userInfo.getSex(),new Listener<Integer, UserInfo>() {

				@Override
				public void onCallBack(Integer status, UserInfo reply) {
					// Status codes from updateUserMsg: 0 shows a server-failure toast, 1 shows the
					// name-taken toast, and 2 means success; any other value does nothing and the
					// screen stays open.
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
						// The caller reads the new signature from this extra; the text is read and
						// trimmed again from the EditText when the callback runs.
						intent.putExtra("descrobeResult", inPutDescribe_et.getText().toString().trim());
						setResult(3, intent);
						finish();
					}
					
				}
			});
		}
		else 
		{
			showToas("请输入");
		}
	}
}
