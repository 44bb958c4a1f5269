/*
 * Links a phone number to the account that is already logged in, using an SMS verification code.
 * Typing exactly 11 characters enables the obtain button, which requests a code for country code
 * 86 and starts a 60-second countdown on that button. The finish button checks the three fields,
 * shows a progress dialog and submits the code. The SMS SDK answers through eventHandler, which on
 * success calls bindPhoneNum to send the number, an MD5 of the password and the user's third-party
 * account data to UserManager. SDK failures travel through handler, which dismisses the dialog and
 * shows the returned detail text.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.my.xcircle.manager.ForgetPWDActivity;
import com.my.xcircle.manager.ZhuceTTYYActivity;
import com.ng.custom.util.Listener;
import com.ng.custom.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;

public class BindingActivity extends Activity implements View.OnClickListener {
    /**
     * The phone and code fields are read again inside the SMS callback, and the phone and password
     * fields in bindPhoneNum, so whatever they hold at callback time is what gets checked and
     * bound.
     */
    private EditText                    bind_number_et, bindCode_et, bindPassword_et;
    private Button                      bindObtain_btn;
    /**
     * Kept in a field so onDestroy can unregister the same instance that initSMS registered.
     */
    private EventHandler                eventHandler;
    private ProgressDialog              dialog;
    /**
     * Created without a Looper argument in a field initializer, so it attaches to the thread
     * constructing the activity. Only what == 0 is handled, with msg.obj holding the error detail
     * string from the SDK failure branch.
     */
    private Handler                     handler = new Handler() {
                                                    public void handleMessage(android.os.Message msg) {
                                                        switch (msg.what) {
                                                            case 0:
                                                                if (dialog != null) {
                                                                    dialog.dismiss();
                                                                }
                                                                String des = (String) msg.obj;
                                                                showToas("错误:" + des);

                                                                break;

                                                            default:
                                                                break;
                                                        }
                                                    };

                                                };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView; requesting it afterwards throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        initUI();
        // initUI runs first because the SMS callback reads the EditText fields it assigns.
        initSMS();
    }

    private void initSMS() {
        // The SDK must be initialized before any getVerificationCode or submitVerificationCode
        // call reaches it.
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // Any result other than RESULT_COMPLETE goes to the else branch, which treats data
                // as a Throwable.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        //提交验证码成功
                        if (!TextUtils.isEmpty(bind_number_et.getText().toString().trim())) {
                            // Both fields are checked again here because the user may have cleared
                            // them after pressing finish and before the SDK answered.
                            if (!TextUtils.isEmpty(bindCode_et.getText().toString().trim())) {
                                String guojia = data.toString();
                                Log.i("信息", "提交服务器，返回国家代码和电话号码为：" + guojia);
                                // The code is accepted only if the text of the returned data
                                // contains the number currently in the field. If that text
                                // includes the 11 digits typed, binding proceeds; otherwise a
                                // wrong-code toast is shown.
                                if (guojia.contains(bind_number_et.getText().toString().trim())) {
                                    //绑定手机号
                                    bindPhoneNum();
                                } else {
                                    showToas("验证码错误");
                                }
                            } else {
                                showToas("请输入验证码");

                            }
                        } else {
                            showToas("请输入手机号");
                        }

                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        //获取验证码成功
                        Log.i("信息", "获取验证码成功");

                    } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                        //返回支持发送验证码的国家列表

                        Log.i("信息", "返回支持发送验证码的国家列表");
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;
                    throwable.printStackTrace();
                    JSONObject object;
                    try {
                        // The failure message is parsed as JSON. If it is not valid JSON, the
                        // JSONException is only printed and no message reaches the handler.
                        object = new JSONObject(throwable.getMessage());

                        // optString and optInt fall back to an empty string and 0 when the keys
                        // are absent, so the toast may show only the error prefix.
                        String des = object.optString("detail");
                        int status = object.optInt("status");
                        Log.i("信息", des + status);
                        // The dialog dismissal and toast are done through handler rather than
                        // directly here.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = des;
                        handler.sendMessage(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        };
        // Registered once per activity instance; onDestroy removes it.
        SMSSDK.registerEventHandler(eventHandler); //注册短信回调
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the SDK from calling afterEvent on this activity after it has been
        // destroyed.
        SMSSDK.unregisterEventHandler(eventHandler);
        super.onDestroy();
    }

    private void initUI() {
        TextView binding_title = (TextView) findViewById(R.id.binding_title);
        // Every label, input and button takes its size in sp from shared constants in Public.
        binding_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        TextView bindlocal_tv = (TextView) findViewById(R.id.bindlocal_tv);
        bindlocal_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        TextView bindCountry_tv = (TextView) findViewById(R.id.bindCountry_tv);
        bindCountry_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        TextView bindPhone_tv = (TextView) findViewById(R.id.bindPhone_tv);
        bindPhone_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        TextView bindVerifi_tv = (TextView) findViewById(R.id.bindVerifi_tv);
        bindVerifi_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        TextView bindPassword_tv = (TextView) findViewById(R.id.bindPassword_tv);
        bindPassword_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        TextView bindingRegist_tv = (TextView) findViewById(R.id.bindingRegist_tv);
        bindingRegist_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        TextView bindForget_tv = (TextView) findViewById(R.id.bindForget_tv);
        bindForget_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

        ImageView binding_back = (ImageView) findViewById(R.id.binding_back);
        Button bindFinish_btn = (Button) findViewById(R.id.bindFinish_btn);
        bindFinish_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_56pt);
        bindObtain_btn = (Button) findViewById(R.id.bindObtain_btn);
        bindObtain_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        bind_number_et = (EditText) findViewById(R.id.bind_number_et);
        bind_number_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        bindCode_et = (EditText) findViewById(R.id.bindCode_et);
        bindCode_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        bindPassword_et = (EditText) findViewById(R.id.bindPassword_et);
        bindPassword_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        // numWatcher is assigned by a field initializer, so it is already set here even though it
        // is declared below this method.
        bind_number_et.addTextChangedListener(numWatcher);

        // One listener serves all five clickable views, and onClick dispatches on the view id.
        bindFinish_btn.setOnClickListener(this);
        bindingRegist_tv.setOnClickListener(this);
        binding_back.setOnClickListener(this);
        bindObtain_btn.setOnClickListener(this);
        bindForget_tv.setOnClickListener(this);
    }

    /**
     * 限定发送验证码按钮点击条件
     */
    private TextWatcher numWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only an exact trimmed length of 11 enables the button; 10 or 12 characters disable
            // it and reset the label to "获取". A countdown that is already running keeps ticking
            // and rewrites the label on its next tick.
            String strNum = s.toString().trim();
            if (strNum.length() == 11) {
                bindObtain_btn.setEnabled(true);
                bindObtain_btn.setBackgroundResource(R.drawable.shape_verificode_true);

            } else {
                bindObtain_btn.setEnabled(false);
                bindObtain_btn.setText("获取");
                bindObtain_btn.setBackgroundResource(R.drawable.shape_verificode);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void showToas(String msg) {
        Toast.makeText(BindingActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.binding_back:
                BindingActivity.this.finish();
                break;
            case R.id.bindingRegist_tv:
                // The register screen replaces this one because finish follows startActivity; the
                // forgot-password case below does the same.
                Intent intent = new Intent(BindingActivity.this, ZhuceTTYYActivity.class);
                startActivity(intent);
                BindingActivity.this.finish();
                break;
            case R.id.bindObtain_btn:
                // The countdown starts whether or not the SDK request succeeds, and its ticks keep
                // the button disabled for 60 seconds.
                getSMScode();
                countDownTimer(60);
                break;
            case R.id.bindFinish_btn:
                String phoneNum = bind_number_et.getText().toString().trim();
                String bindCode = bindCode_et.getText().toString().trim();
                String bindPassword = bindPassword_et.getText().toString().trim();


                // Checks run in field order and stop at the first failure, so each press shows at
                // most one toast.
                if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) {
                    if (!TextUtils.isEmpty(bindCode)) {
                        if (!TextUtils.isEmpty(bindPassword)) {
                            // The dialog is kept in a field so that handler and the binding
                            // callback can dismiss it later.
                            dialog = new ProgressDialog(this);
                            dialog.setMessage("正在进行绑定操作,请稍候...");
                            dialog.show();
                            // Country code 86 is fixed here and in getSMScode; the outcome arrives
                            // asynchronously in eventHandler.afterEvent.
                            SMSSDK.submitVerificationCode("86", phoneNum, bindCode);
                        } else {
                            showToas("请输入密码");
                        }
                    } else {
                        showToas("请输入获取到的验证码");
                    }
                } else {
                    showToas("请输入正确手机号码");
                }
                break;
            case R.id.bindForget_tv:
                Intent it = new Intent(BindingActivity.this, ForgetPWDActivity.class);
                startActivity(it);
                BindingActivity.this.finish();
                break;
            default:
                break;
        }
    }

    private void bindPhoneNum() {

        try {


            // Binding needs the current logged-in user; when there is none, no request is sent.
            UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
            if (userInfo != null) {
                // The hash is taken from the untrimmed password text, not the trimmed value
                // validated in onClick, so surrounding spaces become part of the hash.
                String password = MD5.encode(bindPassword_et.getText().toString().getBytes());
                // The account type, open id, nickname and image of the logged-in third-party
                // account are passed along with the number and the hash.
                UserManager.getInstance().binding(this, bind_number_et.getText().toString(), password, userInfo.getAccountType(),
                        userInfo.getOpenId(), userInfo.getThirdNickName(), userInfo.getThirdImg(),
                        new Listener<Integer, UserInfo>() {
                            @Override
                            public void onCallBack(Integer status, UserInfo reply) {
                                // Status codes map to messages: 0 is a server fault, 1 is a wrong
                                // account or password, 2 means bound, and 3 means the number is
                                // already bound. Each of these branches dismisses the dialog
                                // first.
                                if (status == 0) {
                                    dialog.dismiss();
                                    showToas("服务端故障");
                                } else if (status == 1) {
                                    dialog.dismiss();
                                    showToas("账号或密码错误");
                                } else if (status == 2) {
                                    dialog.dismiss();
                                    startActivity(new Intent(BindingActivity.this, MyAccouActivity.class));
                                    // The local "finsh" broadcast lets other screens that listen
                                    // for that action close before this one finishes.
                                    LocalBroadcastManager.getInstance(BindingActivity.this).sendBroadcast(new Intent("finsh"));
                                    showToas("绑定成功");


                                    BindingActivity.this.finish();
                                } else if (status == 3) {
                                    dialog.dismiss();
                                    showToas("账号已被绑定");
                                }

                            }
                        });
            }

        } catch (Exception e) {
            // Any exception thrown while building or sending the request is only printed.
            e.printStackTrace();
        }
    }

    private void getSMScode() {
        // The country list is requested before the code, and its result is only logged in
        // afterEvent.
        SMSSDK.getSupportedCountries();
        // Uses the trimmed number with the fixed country code 86.
        SMSSDK.getVerificationCode("86", bind_number_et.getText().toString().trim());
        Toast.makeText(BindingActivity.this, "获取验证码", Toast.LENGTH_SHORT).show();
    }

    private void countDownTimer(long time) {

        // Seconds are converted to milliseconds with a one-second interval, so countDownTimer(60)
        // runs a 60000 ms timer.
        CountDownTimer timer = new CountDownTimer(time * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                bindObtain_btn.setEnabled(false);
                // Integer division rounds down, so 45300 ms remaining shows "45秒".
                bindObtain_btn.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // When the time runs out, the button is enabled again and labelled for resending.
                bindObtain_btn.setEnabled(true);
                bindObtain_btn.setText("重发");
            }
        };
        timer.start();
    }
}
