/*
 * Shows a list of comments with a placeholder bar et that is swapped for the real input bar
 * et_really while the soft keyboard is open. onCreate binds the views, wires et to onClick and
 * fills the adapter with five fixed sample entries. onClick focuses the comment field and toggles
 * the keyboard. onGlobalLayout uses the height gap between the root view and et_really to detect
 * the keyboard and swap the two bars, while touches outside a focused EditText hide the keyboard
 * and the send button's look follows the text length.
 */
package com.my.xcircle.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.xcircle.R;
import com.my.xcircle.adapter.TuCaoAdapter;
import com.my.xcircle.data.Public;
import com.my.xcircle.data.TuCaoInfo;

import java.util.ArrayList;
import java.util.List;

public class TucaoActivity extends Activity implements View.OnClickListener,ViewTreeObserver.OnGlobalLayoutListener{
    private ListView lv;
    private RelativeLayout et,et_really;
    /**
     * Becomes true once the keyboard has been detected; until then onGlobalLayout leaves both bars
     * as the layout declares them.
     */
    private Boolean isDis=false;
    private TuCaoAdapter adapter;
    /**
     * Backing list handed to TuCaoAdapter in onCreate.
     */
    private List<TuCaoInfo> mDatas=new ArrayList<TuCaoInfo>();
    EditText commentEdit;
    ImageView commentIcon;
    TextView commentSend;
    /**
     * Binds the views and sets text sizes to 3.9% of Public.screenWidth in pixels, for example
     * 42.12 px for a width of 1080.
     */
    private void initview(){
        lv=(ListView)findViewById(R.id.comment_lv);
        et=(RelativeLayout)findViewById(R.id.et);
        et_really=(RelativeLayout)findViewById(R.id.et_really);
        commentIcon = (ImageView) findViewById(R.id.comment_icon);
        commentEdit = (EditText) findViewById(R.id.comment_bar);
        commentEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(this) * 0.039F);
        commentEdit.setHint("说点儿什么吧");
        // After each layout with nonzero height, a field top below 80% of Public.screenHeight
        // counts as resting at the bottom: the icon shows and the background is cleared while the
        // text is empty. Higher up, the icon is hidden and the rounded background used.
        commentEdit.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private int[] location;

                    @Override
                    public void onGlobalLayout() {
                        if (commentEdit.getHeight() > 0) {
                            location = new int[2];
                            commentEdit.getLocationOnScreen(location);
                            if (location[1] > Public.screenHeight(TucaoActivity.this) * 0.8) {
                                if (TextUtils.isEmpty(commentEdit.getText()
                                        .toString())) {
                                    commentIcon.setVisibility(View.VISIBLE);
                                    commentEdit.setBackgroundResource(0);
                                } else {
                                    commentEdit
                                            .setBackgroundResource(R.drawable.bg_corners_f2);
                                }
                            } else {
                                commentIcon.setVisibility(View.GONE);
                                commentEdit.setBackgroundResource(R.drawable.bg_corners_f2);
                            }
                        }
                    }
                });
        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty text or more than COMMENT_SIZE characters gives the disabled grey look;
                // otherwise the button turns white and enabled. commentSend is bound below but is
                // only used when the text changes.
                if (TextUtils.isEmpty(s.toString()) || s.length() > COMMENT_SIZE) {
                    commentSend
                            .setBackgroundResource(R.drawable.shape_reply_disable);
                    commentSend.setTextColor(Color.argb(255, 78, 78, 78));

                } else {
                    commentSend.setBackgroundResource(R.drawable.shape_reply);
                    commentSend.setTextColor(Color.argb(255, 255, 255, 255));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Consumes every editor action, so the action key triggers no further handling.
                return true;
            }
        });
        commentSend = (TextView) findViewById(R.id.comment_send);
        commentSend.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(this) * 0.039F);
        commentSend.setText("发送");

    }
    /**
     * On ACTION_DOWN, hides the keyboard when focus is in an EditText and the touch falls outside
     * it; other actions go to the window and then to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * True only for a non-null EditText whose window rectangle, edges excluded, does not contain
     * the touch. Example: a field at left 20 and 300 wide keeps the keyboard for x strictly
     * between 20 and 320.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Longest comment length that keeps the send button enabled.
     */
    private final int COMMENT_SIZE = 140;

    private void sendComment() {
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the placeholder focuses the real field and toggles the keyboard.
            case R.id.et:
                commentEdit.requestFocus();
                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request must come before setContentView. Resize mode lets the keyboard
        // shrink the window, which onGlobalLayout measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_tucao);
        initview();
        et.setOnClickListener(this);
        // et and et_really are bound by initview, so these calls must follow it.
        et_really.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mDatas.add(new TuCaoInfo("阿明","喂，你想怎么样，打我啊","19:30"));
        mDatas.add(new TuCaoInfo("小屎","喂，你想怎么样，打我啊","2014-10-11"));
        mDatas.add(new TuCaoInfo("小屎","喂，你想怎么样，打我啊","2014-10-11"));
        mDatas.add(new TuCaoInfo("小屎","喂，你想怎么样，打我啊","2014-10-11"));
        mDatas.add(new TuCaoInfo("小屎","喂，你想怎么样，打我啊","2014-10-11"));
        adapter=new TuCaoAdapter(this,mDatas);
        lv.setAdapter(adapter);
    }

    @Override
    public void onGlobalLayout() {
        // A gap above 100 pixels between the root and et_really heights means the keyboard is up,
        // so the placeholder is removed and the real bar shown. Once that has happened, a smaller
        // gap swaps them back, leaving et_really invisible but still taking up space.
        int heightDiff = et_really.getRootView().getHeight() - et_really.getHeight();
        Log.v("xxxxx","view.getRootView().getHeight() = "+et_really.getRootView().getHeight());
        Log.v("xxxxx","view.getHeight() = "+et_really.getHeight());
        if (heightDiff > 100) {
            et.setVisibility(View.GONE);
            et_really.setVisibility(View.VISIBLE);
            isDis=true;
        }else if(isDis){
            et.setVisibility(View.VISIBLE);
            et_really.setVisibility(View.INVISIBLE);
        }
    }
}
