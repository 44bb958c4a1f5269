/*
 * Shows a two-tab chat screen with a scrolling barrage overlay and a comment bar whose layout
 * follows the soft keyboard. onCreate builds the tabs and the 120-pixel screen rows, then starts a
 * Handler loop. Every DELAY_TIME ms the loop drops a random phrase into a free row of layout3, and
 * the row is released when the view reports that its roll has ended. The isOnPause flag, set by
 * onPause and cleared by onResume, stops new views without stopping the loop; onDestroy cancels
 * the loop. onGlobalLayout compares root and bar heights to detect the keyboard, showing et_really
 * and later restoring the bars that openEditText hid.
 */
package com.my.xcircle.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.xcircle.R;
import com.my.xcircle.data.Public;
import com.my.xcircle.view.fang360.SimpleViewPagerIndicator;
import com.my.xcircle.view.fang360.TabFragment2;
import com.my.xcircle.views.BarrageView;
import com.my.xcircle.views.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HotChatActivity extends FragmentActivity implements View.OnClickListener,ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * 用于存放每个条目的内容
     */
    String[] mTitles = new String[]{"最新", "最热"};
    /**
     * One fragment per title, filled by initDatas and returned by index from the pager adapter, so
     * its length must match mTitles.
     */
    TabFragment2[] mFragments = new TabFragment2[mTitles.length];

    /**
     * While true, the barrage runnable skips creating views but still reschedules itself.
     */
    boolean isOnPause = false;

    /**
     * Delay in milliseconds between barrage ticks, passed to postDelayed.
     */
    public static final int DELAY_TIME = 2000;
    Random random = new Random();

    BarrageView tempView;

    private Handler handler;

    SimpleViewPagerIndicator mIndicator;

    private ViewPager viewPager;
    private FragmentPagerAdapter mAdapter;
    private RelativeLayout layout2;
    private Button switch_danmu;//开启关闭弹幕
    private ImageView back_small;
    //弹墓父布局
    RelativeLayout layout3;
    EditText commentEdit;
    ImageView commentIcon;
    TextView commentSend;
    /**
     * Scratch holder; init replaces it with a new array for each row, so every entry in pos is a
     * distinct [top, bottom] pair.
     */
    private Integer[] posArray=new Integer[2];//弹幕布局起始位置与结束位置
    private LinearLayout bottomBar;
private RelativeLayout tucao;
    /**
     * Row bands in pixels, each [i*120, (i+1)*120], built by init; index i matches posArray2[i].
     */
    List<Integer[]> pos = new ArrayList<Integer[]>();
    /**
     * Occupancy flag per row: true while a barrage view added to that row is still rolling.
     */
    Boolean[] posArray2;
    private RelativeLayout et_really;
    private Boolean first = true;
    /**
     * Number of whole 120-pixel rows that fit the screen height, set by init.
     */
    private int count = 0;
    /**
     * True while the barrage layer is shown; flipped by the switch button.
     */
    private Boolean Open_Close = true;
    /**
     * Becomes true once the keyboard has been detected, so the restore branch of onGlobalLayout
     * does nothing before the keyboard first opens.
     */
    private Boolean isDis=false;
    /**
     * Set by openEditText and cleared on the next layout pass without the keyboard, so the bars
     * hidden there are not brought back before the keyboard appears.
     */
    private Boolean sBUG=false;
    /**
     * Splits the screen height into fixed 120-pixel rows using integer division, which drops any
     * remainder. A 1920-pixel screen gives 16 rows, from 0-120 up to 1800-1920. A 1900-pixel
     * screen gives 15 rows, and its bottom 100 pixels belong to no row.
     */
    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height2 = dm.heightPixels;//获取屏幕宽高
        count = height2 / 120;
        for (int i = 0; i < count; i++) {
            posArray = new Integer[2];
            posArray[0] = i * 120;
            posArray[1] = (i + 1) * 120;
            pos.add(posArray);
        }
        // Boolean entries start as null, so the loop fills them with false; testing a null entry
        // in the barrage runnable would throw on unboxing.
        posArray2 = new Boolean[count];
        for (int i = 0; i < posArray2.length; i++) {
            posArray2[i] = false;
        }
    }

    /**
     * Creates one TabFragment2 per title and serves them from the fragment array through a
     * FragmentPagerAdapter. It then shows the first page and links the indicator to the pager, so
     * mIndicator and viewPager must already be bound by initView.
     */
    private void initDatas() {
        mIndicator.setTitles(mTitles);
        for (int i = 0; i < mTitles.length; i++) {
            TabFragment2 tabFragment = TabFragment2.newInstance(mTitles[i]);
            mFragments[i] = tabFragment;
        }
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }
        };
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);

        mIndicator.setViewPager(viewPager);
    }

    /**
     * Keeps the indicator in step with paging: its offset follows drags and its highlight follows
     * the selected page. The final call highlights tab 0 to match setCurrentItem(0).
     */
    private void initEvents() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                mIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                mIndicator.changColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mIndicator.changColor(0);
    }

    /**
     * Binds the tab views, the barrage layer layout3, the bars hidden while typing and the two
     * buttons routed to onClick.
     */
    private void initView() {
        mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.sp_indicator);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        layout3 = (RelativeLayout) findViewById(R.id.popwindow_layout);
        layout2 = (RelativeLayout) findViewById(R.id.fabulous_two);
        bottomBar=(LinearLayout)findViewById(R.id.rl_bottom_bar);
        switch_danmu = (Button) findViewById(R.id.switch_danmu);
        switch_danmu.setOnClickListener(this);
        back_small = (ImageView) findViewById(R.id.back_small);
        back_small.setOnClickListener(this);
    }
    /**
     * On each ACTION_DOWN, hides the keyboard when the focused view is an EditText and the touch
     * lands outside it, then passes the event on as usual. Other actions go first to the window
     * and then to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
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
     * Returns true only when v is an EditText and the point lies outside its window rectangle; the
     * tests are strict, so edges count as outside. Example: a field at left 20, top 1700, 300 wide
     * and 100 high keeps the keyboard for x in (20, 320) and y in (1700, 1800). Null or
     * non-EditText views give false.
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

    /**
     * 点击监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Back closes the activity. The switch flips Open_Close, hides or shows layout3, and sets
        // the label to the action the next press will take.
        switch (v.getId()) {
            case R.id.back_small:
                HotChatActivity.this.finish();
                break;
            case R.id.switch_danmu:
                if (Open_Close) {
                    switch_danmu.setText("开弹幕");
                    layout3.setVisibility(View.GONE);
                    Open_Close = false;
                } else {
                    switch_danmu.setText("关弹幕");
                    layout3.setVisibility(View.VISIBLE);
                    Open_Close = true;
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView. Resize mode makes the window shrink
        // when the keyboard opens, and onGlobalLayout measures that height change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_hotchat);
        String s=getIntent().getStringExtra("openDialog");
        // TextUtils.equals tolerates a missing extra, so the dialog opens only when the extra is
        // exactly "1".
        if (TextUtils.equals(s,"1")) {
            openDialog();
        }
        initView();
        initDatas();
        initEvents();
        // init needs no views, but the runnable below uses layout3, which initView has already
        // bound.
        init();
        final String[] strs=getResources().getStringArray(R.array.popwindow_tabs);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Handler on the main thread; posted runnables run after onCreate returns, so every view
        // is bound by the first tick.
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each tick builds one view with a random phrase, then looks for the row whose
                // band strictly contains its posY. If that row is taken, the view is hidden and
                // not added; if it is free, the row is marked and the view added to layout3. A
                // posY exactly on a boundary such as 240, or below the last row, matches no row,
                // so the view is not added.
                if (!isOnPause) {
                    Log.e("xxxxx","发送弹幕");
                    final BarrageView view = new BarrageView(HotChatActivity.this);
                    tempView = view;
                    view.setTextContent(strs[random.nextInt(strs.length)]);
                    // When the roll ends, clears the flag of the row containing posY, so a later
                    // tick can use that row again.
                    view.setOnRollEndListener(new BarrageView.OnRollEndListener() {
                        @Override
                        public void onRollEnd() {
                            for (int i = 0; i < pos.size(); i++) {
                                Integer[] values = pos.get(i);
                                if (view.posY > values[0] && view.posY < values[1]) {
                                    //判断标记位是可用
                                    posArray2[i] = false;

                                }
                            }
                        }
                    });
                    for (int i = 0; i < pos.size(); i++) {
                        Integer[] values = pos.get(i);
                        if (view.posY > values[0] && view.posY < values[1]) {
                            //判断是否已经存在一个窗口了
                            //判断标记位是否已经被用
                            if (posArray2[i]) {
                                view.setVisibility(View.GONE);
                            } else {
                                posArray2[i] = true;
                                layout3.addView(view, layoutParams);
                            }

                        }
                    }

                }
                // Reposts even while paused, so the loop runs until onDestroy removes it.
                handler.postDelayed(this, DELAY_TIME);
            }
        });
        initview();
        // et_really is bound by initview, so this registration must come after that call.
        et_really.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // In resize mode an open keyboard shrinks et_really relative to the root view, and a gap
        // above 100 pixels is taken as the keyboard being up. Otherwise, once the keyboard has
        // been seen and unless openEditText just ran, the input bar is hidden and the bars and
        // barrage layer return. sBUG is cleared either way, so only one pass is skipped.
        int heightDiff = et_really.getRootView().getHeight() - et_really.getHeight();
        Log.v("xxxxx","view.getRootView().getHeight() = "+et_really.getRootView().getHeight());
        Log.v("xxxxx","view.getHeight() = "+et_really.getHeight());
        if (heightDiff > 100){
            et_really.setVisibility(View.VISIBLE);
            isDis=true;
        }else {
            if(isDis&&!sBUG){
                et_really.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.VISIBLE);
                layout3.setVisibility(View.VISIBLE);
            }
            sBUG=false;
        }
    }
    @Override
    protected void onPause() {

        super.onPause();
        isOnPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPause = false;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending barrage runnable so it stops rescheduling once the activity ends.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * 初始化
     */
    private void initview() {
        // Binds the comment bar and sets its text size to 3.9% of Public.screenWidth in pixels,
        // for example 42.12 px when that width is 1080.
        et_really=(RelativeLayout)findViewById(R.id.et_really);
        commentIcon = (ImageView) findViewById(R.id.comment_icon);
        commentEdit = (EditText) findViewById(R.id.comment_bar);
        commentEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(this) * 0.039F);
        commentEdit.setHint("说点儿什么吧");
        // Runs after each layout once the field has height. If its top is below 80% of
        // Public.screenHeight, it counts as resting at the bottom: the icon shows and the
        // background is dropped while the text is empty. Higher up, the icon is hidden and the
        // rounded background used.
        commentEdit.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private int[] location;

                    @Override
                    public void onGlobalLayout() {
                        if (commentEdit.getHeight() > 0) {
                            location = new int[2];
                            commentEdit.getLocationOnScreen(location);
                            if (location[1] > Public.screenHeight(HotChatActivity.this) * 0.8) {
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
                // The send button looks disabled, with grey text, for empty text or more than
                // COMMENT_SIZE characters, and enabled, with white text, otherwise. commentSend is
                // bound later in this method but is only used once the text changes.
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
                // Returning true consumes every editor action, so the keyboard action key gets no
                // default handling.
                return true;
            }
        });
        commentSend = (TextView) findViewById(R.id.comment_send);
        commentSend.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(this) * 0.039F);
        commentSend.setText("发送");
    }

    private void sendComment() {
    }

    public void openDialog() {
        CustomDialog mD = new CustomDialog(this,
                R.style.MyDialog, R.layout.dialog_hengping);
        mD.show();

    }

    /**
     * Hides the bars and barrage layer, focuses the comment field and toggles the keyboard. sBUG
     * stops onGlobalLayout from restoring the bars on the layout pass that runs before the
     * keyboard has resized the window.
     */
    public void openEditText() {
        sBUG=true;
        bottomBar.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
        commentEdit.requestFocus();
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
