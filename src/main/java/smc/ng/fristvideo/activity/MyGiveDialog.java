/*
 * A centered dialog in which the logged-in user picks an amount and starts a payment through
 * WXPay. The constructor stores the ids and calls initUI. initUI binds the views, fills in the
 * user's name, description and avatar, attaches the amount watcher and registers a local broadcast
 * receiver for the "WXPayEntryActivityTOPaymentActivity" action. give_Btn converts the amount to
 * whole cents and passes it to WXPay together with the ids and the local IP. The result comes back
 * through the receiver, which dismisses this dialog and, on success, opens a translucent MyDialog.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import smc.ng.fristvideo.views.MyDialog;

public class MyGiveDialog extends Dialog implements View.OnClickListener {

    private Button give_Btn;
    private TextView random_Tv;
    private TextView moneyNumber_Tv;
    private ImageView setMoneyIv;
    private CircularImage cover_user_photo;
    private EditText money_et;
    private View line;
    private ImageView symbol_iv;
    private ImageView delete_Iv;
    /**
     * The two left-hand icons for the amount field: black for an amount inside the range, red for
     * one outside it.
     */
    private Drawable rmb_black;
    private Drawable rmb_red;
    private Activity activity;

    /**
     * theme goes to Dialog, and the three ids are stored for the payment request before initUI
     * runs.
     */
    public MyGiveDialog(final Activity activity, int width, int height, String ds_uid, String sh_uid, String ds_vid, int theme) {
        super(activity, theme);
        this.activity = activity;
        this.ds_uid = ds_uid;
        this.sh_uid = sh_uid;
        this.ds_vid = ds_vid;
        setContentView(R.layout.activity_give);

        Window window = getWindow();
        WindowManager.LayoutParams params =
                window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        initUI();
    }

    /**
     * The logged-in user, read in initUI; onClick reads it again for the login type that decides
     * the ds_uid prefix.
     */
    private UserInfo userInfo;

    private void initUI() {
        cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
        cover_user_photo.setImageResource(R.drawable.img_mediaself_portrait);
        delete_Iv = (ImageView) findViewById(R.id.delete_Iv);
        TextView user_name_Tv = (TextView) findViewById(R.id.user_name_Tv);
        user_name_Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        user_name_Tv.setTextSize(20);
        TextView dicuss_Tv = (TextView) findViewById(R.id.dicuss_Tv);
        dicuss_Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        dicuss_Tv.setTextSize(16);
        moneyNumber_Tv = (TextView) findViewById(R.id.moneyNumber_Tv);
        moneyNumber_Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        moneyNumber_Tv.setTextSize(45);
        // This default amount is the one paid when the edit field is left empty.
        moneyNumber_Tv.setText("0.01");
        money_et = (EditText) findViewById(R.id.et);
        // Allows digits and a decimal point only.
        money_et.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        SpannableString ss = new SpannableString("金额不能超过200");
        // true makes the 20 a dip size, so the hint size is set apart from the field's text size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_et.setHint(new SpannedString(ss));
        line = findViewById(R.id.line);
        setMoneyIv = (ImageView) findViewById(R.id.setMoney_Iv);
        random_Tv = (TextView) findViewById(R.id.random_Tv);
        random_Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        give_Btn = (Button) findViewById(R.id.give_Btn);
        symbol_iv = (ImageView) findViewById(R.id.symbol_iv);

        rmb_black = activity.getResources().getDrawable(R.drawable.rmb_black);
        rmb_red = activity.getResources().getDrawable(R.drawable.rmb_red);

        setMoneyIv.setOnClickListener(this);
        delete_Iv.setOnClickListener(this);
        give_Btn.setOnClickListener(this);
        random_Tv.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter(
                "WXPayEntryActivityTOPaymentActivity");
        // Stays registered until the first payment result arrives or the dialog stops.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
                intentFilter);

        money_et.addTextChangedListener(textWatcher); //金额输入实时监听

        userInfo = UserManager.getInstance().getLoginedUserInfo();

        String name = null;    //名称
        String iconImg = null;    //头像
        // Login type 0, or any bound account, uses the own-profile name and image. Type 1 without
        // binding uses the third-party nickname and image. Any other unbound type leaves both
        // values null.
        if (userInfo.getLoginType() == 0 || userInfo.isBinding()) {
            iconImg = userInfo.getHeadimg();
            name = userInfo.getName();
        } else if (userInfo.getLoginType() == 1 && !userInfo.isBinding()) {
            iconImg = userInfo.getThirdImg();
            name = userInfo.getThirdNickName();
        }
        user_name_Tv.setText(name);
        String des = userInfo.getDescription();
        if (TextUtils.isEmpty(userInfo.getDescription())) { //描述
            dicuss_Tv.setVisibility(View.GONE);
        } else {
            // Descriptions longer than 13 characters keep the first 13 plus "...", so a
            // 20-character text shows as 16 characters.
            if (userInfo.getDescription().length() > 13) {
                des = des.substring(0, 13) + "...";
            }
            dicuss_Tv.setText(des);
        }
        //设置用户头像

        QLAsyncImage asyncImage = new QLAsyncImage(activity);
        String headImgUrl = Public._addParamsToImageUrl(iconImg, cover_user_photo.getWidth(), 0);
        asyncImage.loadImage(headImgUrl, new QLAsyncImage.ImageCallback() {

            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                // A failed load leaves the placeholder portrait set at the start of initUI.
                if (bitmap != null) {
                    cover_user_photo.setImageBitmap(bitmap);
                }
            }
        });
    }

    private String text;
    private double rmb;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Input such as ".5" gets the warning toast, but it is still parsed below, where
            // Double.parseDouble gives 0.5.
            text = s.toString();
            if (text.matches("\\.\\d+$"))
                Toast.makeText(activity, "小数点不能开头", Toast.LENGTH_SHORT).show();

            if (text.contains(".")) {
                int index = text.indexOf(".");
                // Cuts the text to two decimals. For "12.345" the point is at index 2, and 2+3=5 <
                // 6, so the text becomes "12.34" with the cursor at the end. The setText call
                // fires this watcher again with the shorter text, which then passes this check.
                if (index + 3 < text.length()) {
                    text = text.substring(0, index + 3);
                    money_et.setText(text);
                    money_et.setSelection(text.length());
                }
            }

            try {
                // Reads the field after any truncation. Empty or unparsable text becomes -1, which
                // falls into the disabled branch.
                rmb = Double.parseDouble(money_et.getText().toString());
            } catch (NumberFormatException e) {
                rmb = -1;
            }
            // Only amounts strictly between 0 and 200 enable the button: 200 or 0 disable it and
            // turn the text and icon red, while 199.99 enables it. The else branch is taken for
            // every other value.
            if (rmb >= 200 || rmb <= 0) {
                give_Btn.setEnabled(false);
                money_et.setCompoundDrawablesWithIntrinsicBounds(
                        rmb_red, null, null, null);
                give_Btn.setBackgroundResource(R.drawable.shape_btn_2);
                money_et.setTextColor(activity.getResources().getColor(
                        R.color.lightRed));
            } else if (rmb < 200 || TextUtils.isEmpty(s)) {
                give_Btn.setEnabled(true);
                give_Btn.setBackgroundResource(R.drawable.shape_btn_1);
                money_et.setTextColor(activity.getResources().getColor(
                        R.color.black));
                money_et.setCompoundDrawablesWithIntrinsicBounds(
                        rmb_black, null, null, null);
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

    String ds_uid;
    String sh_uid;
    String ds_vid;
    /**
     * Shows the mydialog layout after payment succeeds. Its window is set to 70% opacity with no
     * dim behind it and a width of 0.6 of the display, so a 1080 px display gives 648 px; these
     * attributes are applied after show().
     */
    private void showMyDialog() {
        LayoutInflater inflater = getLayoutInflater();
        final View textEntryView = inflater.inflate(R.layout.mydialog, null);
        final MyDialog dialog = new MyDialog(activity, 0, 0, textEntryView, R.style.dialog);
        dialog.show();

        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高

        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.alpha = 0.7f;
        params.dimAmount = 0.0f;

        params.width = (int) (d.getWidth() * 0.6);    //宽度设置为屏幕的0.6
        dialog.getWindow().setAttributes(params);


    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The result code arrives as a string extra. Integer.valueOf throws
            // NumberFormatException if it is absent or not numeric. Code 0 dismisses this dialog
            // and shows MyDialog, -1 and -2 dismiss it with a toast, and any other code only
            // unregisters.
            String payStatus = (String) intent
                    .getStringExtra("arg0.errCode");
            int status = Integer.valueOf(payStatus);
            switch (status) {
                case 0: //成功
                    MyGiveDialog.this.dismiss();
                    showMyDialog();
                    break;
                case -1: //失败
                    MyGiveDialog.this.dismiss();
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case -2: //用户取消
                    MyGiveDialog.this.dismiss();
                    Toast.makeText(activity, "您取消了支付", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Unregisters after the first result, whatever it is.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                    receiver);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters again when the dialog stops, which covers closing it without a payment
        // result.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_Iv:
                dismiss();
                break;
            case R.id.setMoney_Iv:
                // Switches from the shown default amount to manual entry. It reveals the edit
                // field and its underline and hides the symbol, the amount label and this icon;
                // random_Tv is made INVISIBLE, so it keeps its space.
                money_et.setEnabled(true);
                line.setVisibility(View.VISIBLE);
                symbol_iv.setVisibility(View.GONE);
                moneyNumber_Tv.setVisibility(View.GONE);
                setMoneyIv.setVisibility(View.GONE);
                money_et.setVisibility(View.VISIBLE);

                random_Tv.setVisibility(View.INVISIBLE);
                break;
            case R.id.random_Tv:
                // Picks an amount in [0, 200). The "#.00" format gives two decimals with no
                // leading zero below 1, so 123.456 becomes "123.46" and 0.5 becomes ".50". Setting
                // money_et runs the watcher, which enables or disables give_Btn.
                double d = Math.random() * 200;
                DecimalFormat df = new DecimalFormat("#.00");
                String f = df.format(d);
                moneyNumber_Tv.setText("" + f);
                money_et.setText("" + f);
                break;
            case R.id.give_Btn:
                String str_money;
                // An empty field falls back to the label's amount (the default or the random one)
                // and copies it into the field; a non-empty field is copied into the label.
                String str_money_tv = moneyNumber_Tv.getText().toString();
                str_money = money_et.getText().toString();
                if (!TextUtils.isEmpty(str_money)) {
                    moneyNumber_Tv.setText(str_money);
                } else {
                    money_et.setText(str_money_tv);
                    str_money = str_money_tv;
                }

                // Accepts only digits, or digits with a point and more digits. A random ".50"
                // fails here and gets the wrong-amount toast.
                boolean is = Pattern.compile("^\\d+$|^\\d+\\.\\d+$").matcher(str_money).matches();
                if(is) {
                    // Yuan to cents, for example "12.34" gives 1234.
                    double rmb = Double.valueOf(str_money) * 100;
                    // rounded so that amounts like 0.29 are not cut down by one cent
                    int rmb_Integer = (int) Math.round(rmb);
                    String changRmb = Integer.toString(rmb_Integer);

                    NetWorkUtils netWorkUtils = new NetWorkUtils(activity);
                    if (netWorkUtils.isNetworkAvailable(activity)) {
                        // The local IP is passed to WXPay and is read only when the network is
                        // reported as available.
                        String ip = netWorkUtils.getLocalHostIp();

                        int loginType = userInfo.getLoginType();        //登录类型
                        String ds_uid = null;  //赠送人的id
                        // This local ds_uid shadows the field of the same name, which is read
                        // through this.ds_uid. The prefix is "ty_z_" for login type 0 and "ty_t_"
                        // for type 1; other types pass null.
                        if (loginType == 0) {
                            ds_uid = "ty_z_" + this.ds_uid;
                        } else if (loginType == 1) {
                            ds_uid = "ty_t_" + this.ds_uid;
                        }

                        // Gets the amount in cents as a string; the outcome comes back later
                        // through the receiver.
                        WXPay wxpay = new WXPay(activity, ds_uid, sh_uid,
                                ds_vid, changRmb, ip);
                    } else {
                        Toast.makeText(activity, "请检查网络数据", Toast.LENGTH_LONG)
                                .show();
                    }
                }else{
                    Toast.makeText(activity, "请输入正确的金额", Toast.LENGTH_SHORT)
                            .show();
                }

        }

    }


}
