/*
 * Shows a full-window, dimmed editor for a barrage message. It has a text field filled from the
 * "draft" extra, a grid of text colours read from a resource array, and option groups for display
 * position and text size. The current choices are kept in three int indices: textColor,
 * textLocation and textSize. Each click handler first uses the old index to return the previous
 * option to its default look, then highlights the clicked view and stores its index. The cancel
 * handler returns the typed text as "draft" with RESULT_CODE. The Enter key finishes the activity
 * with a fade-out.
 */
package smc.ng.activity.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ng.custom.view.BarrageTextColor;
import com.ng.custom.view.KeyboardLayout;

import java.util.ArrayList;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

/**
 * @功能描述 弹幕编辑界面Activity
 */
public class BarrageEditActivity extends Activity {
    
    
    /**
     * Root container of the screen. initView inflates the orientation-specific layout into it, so
     * it must exist before initView runs.
     */
    private KeyboardLayout keyboardLayout;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        keyboardLayout = new KeyboardLayout(this);
        setContentView(keyboardLayout);
        
        // Stretches the window to the full screen and removes the decor padding, so the inflated
        // layout reaches the edges.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        
        WindowManager.LayoutParams windowManager = this.getWindow().getAttributes();
        // Sets a dim amount of 0.8 on the window's attribute object.
        windowManager.dimAmount = 0.8f;
        
        // The extra may be absent (null) or empty. initView copies it into the field only when it
        // has text.
        editTextContent = this.getIntent().getStringExtra("draft");
        
        // Starting choices are colour 0, location 0 (random) and size 1 (middle). These must match
        // the views that start out highlighted, because each click handler resets whatever view
        // the old index names. The adapter marks item 0 as selected to agree with textColor = 0.
        textColor = 0;
        textLocation = 0;
        textSize = 1;
        // Highlight colour given to the selected location and size labels. Unselected labels are
        // reset to white.
        appStyleColor = this.getResources().getColor(R.color.app_style);
        
        initView();
    }
    
    
    private EditText editText;
    private String editTextContent;
    private TextView btnCancel;
    private TextView btnSend;
    
    private GridView gridView;
    private TextColorAdapter textColorAdapter;
    
    private TextView textLocationRandom;
    private TextView textLocationTop;
    private TextView textLocationMiddle;
    private TextView textLocationBottom;
    
    private TextView textSizeBig;
    private TextView textSizeMiddle;
    private TextView textSizeSmall;
    
    @SuppressWarnings("deprecation")
    private void initView() {
        // A single size, passed with the 0.045f factor, is applied in sp to every label, button
        // and the input field below.
        float defaultTextSize = Public.getTextSize(this, 0.045f);
        View view = null;
        // Portrait and landscape use different layouts. Only the portrait branch looks up and
        // wires the cancel button. Every id found after this if/else must exist in both layouts.
        if (Configuration.ORIENTATION_PORTRAIT == this.getResources().getConfiguration().orientation) {
            view = View.inflate(this, R.layout.activity_video_player_portrait_barrage, keyboardLayout);
            btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
            btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
            btnCancel.setText("取消");
            btnCancel.setOnClickListener(onClickListener);
        } else {
            view = View.inflate(this, R.layout.activity_video_player_landscape_barrage, keyboardLayout);
        }
        editText = (EditText) view.findViewById(R.id.edit_text);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        editText.setHint("说点儿什么吧");
        editText.setPadding(20, 10, 20, 10);
        // On Enter, only the ACTION_DOWN event closes the screen, so one key press finishes just
        // once. It plays the alpha_out exit animation and sets no result.
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
                    finish();
                    overridePendingTransition(0, R.anim.alpha_out);
                }
                
                // Returning false lets the editor still apply its own handling to the key.
                return false;
            }
        });
        
        if (null != editTextContent && !editTextContent.isEmpty()) {
            editText.setText(editTextContent);
        }
        
        TextView textColorTitle = (TextView) view.findViewById(R.id.text_color_text);
        textColorTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        textColorTitle.setText("文字颜色");
        textColorAdapter = new TextColorAdapter();
        gridView = (GridView) view.findViewById(R.id.color_gridview);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the colour that is already selected changes nothing.
                if (position == textColor) {
                    return;
                }
                
                // getChildAt counts visible children, not adapter positions. It finds the item at
                // position textColor only while the grid shows its items from position 0.
                gridView.getChildAt(textColor).findViewById(R.id.color).setBackgroundResource(R.drawable.img_barrage_text_color_unselected);
                view.findViewById(R.id.color).setBackgroundResource(R.drawable.img_barrage_text_color_selected);
                textColor = position;
            }
        });
        gridView.setAdapter(textColorAdapter);
        
        TextView textLocationTitle = (TextView) view.findViewById(R.id.text_location_text);
        textLocationTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        textLocationTitle.setText("显示位置");
        textLocationRandom = (TextView) view.findViewById(R.id.text_location_random);
        textLocationRandom.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        textLocationRandom.setText("随机");
        textLocationRandom.setOnClickListener(textLocationClickListener);
        // Each tag holds the index this option stands for (0 random, 1 top, 2 middle, 3 bottom).
        // The location handler compares the tag with textLocation to ignore repeated taps.
        textLocationRandom.setTag(0);
        textLocationTop = (TextView) view.findViewById(R.id.text_location_top);
        textLocationTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        textLocationTop.setText("顶部");
        textLocationTop.setOnClickListener(textLocationClickListener);
        textLocationTop.setTag(1);
        textLocationMiddle = (TextView) view.findViewById(R.id.text_location_middle);
        textLocationMiddle.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        textLocationMiddle.setText("中间");
        textLocationMiddle.setOnClickListener(textLocationClickListener);
        textLocationMiddle.setTag(2);
        textLocationBottom = (TextView) view.findViewById(R.id.text_location_bottom);
        textLocationBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        textLocationBottom.setText("底部");
        textLocationBottom.setOnClickListener(textLocationClickListener);
        textLocationBottom.setTag(3);
        
        TextView textSizeTitle = (TextView) view.findViewById(R.id.text_size_text);
        textSizeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        textSizeTitle.setText("字号大小");
        textSizeBig = (TextView) view.findViewById(R.id.text_size_big);
        textSizeBig.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        textSizeBig.setText("大");
        textSizeBig.setOnClickListener(textSizeClickListener);
        // Size tags are 0 big, 1 middle, 2 small, matching the values textSizeClickListener stores
        // in textSize.
        textSizeBig.setTag(0);
        textSizeMiddle = (TextView) view.findViewById(R.id.text_size_middle);
        textSizeMiddle.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        textSizeMiddle.setText("中");
        textSizeMiddle.setOnClickListener(textSizeClickListener);
        textSizeMiddle.setTag(1);
        textSizeSmall = (TextView) view.findViewById(R.id.text_size_small);
        textSizeSmall.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        textSizeSmall.setText("小");
        textSizeSmall.setOnClickListener(textSizeClickListener);
        textSizeSmall.setTag(2);
        
        btnSend = (TextView) view.findViewById(R.id.btn_send);
        btnSend.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
        btnSend.setText("发送");
        btnSend.setOnClickListener(onClickListener);
    }
    
    /**
     * Backs the colour grid. An adapter position is the index into textColors and is the value
     * stored in textColor.
     */
    private class TextColorAdapter extends BaseAdapter {
        private ArrayList<Integer> textColors;
        
        public TextColorAdapter() {
            textColors = new ArrayList<Integer>();
            // Reads each entry of the barrage_colors array as a colour, using 0 when an entry is
            // not a colour. It then recycles the TypedArray to release it.
            TypedArray colorArray = BarrageEditActivity.this.getResources().obtainTypedArray(R.array.barrage_colors);
            int indexCount = colorArray.length();
            for (int i = 0; i < indexCount; ++i)
            {
                textColors.add(colorArray.getColor(i, 0));
            }
            colorArray.recycle();
        }

        @Override
        public int getCount() {
            return textColors.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position, because the activity tracks colours
            // by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A colour and the first-item selected background are set only when a new item view is
            // inflated. A passed-in convertView is returned as it is.
            if (null == convertView) {
                convertView = View.inflate(BarrageEditActivity.this, R.layout.item_barrage_send_text_color, null);
                BarrageTextColor color = (BarrageTextColor) convertView.findViewById(R.id.color);
                color.setTextColor(textColors.get(position));
                if (0 == position) {
                    color.setBackgroundResource(R.drawable.img_barrage_text_color_selected);
                }
            }
            
            return convertView;
        }
    }
    
    
    /**
     * Current selections as indices: textColor is a grid position, textLocation is 0 to 3, and
     * textSize is 0 to 2. See the tags set in initView.
     */
    private int textColor;
    private int textLocation;
    private int textSize;
    
    private int appStyleColor;

    
    /**
     * Example: textLocation is 0 and the user taps the top option (tag 1). The first switch turns
     * the random label white and gives it its default icon. The second switch colours the top
     * label with appStyleColor, picks its pressed icon and sets textLocation to 1.
     */
    private OnClickListener textLocationClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is stored as an Integer and read back through toString and parseInt. A view
            // without a tag would throw here.
            if (Integer.parseInt(v.getTag().toString()) == textLocation) {
                return;
            }
            
            Drawable drawable = null;
            switch (textLocation) {
            case 0:
                textLocationRandom.setTextColor(Color.WHITE);
                drawable = getResources().getDrawable(R.drawable.img_barrage_location_random_default);
                // setCompoundDrawables draws using the bounds the drawable already has. Without
                // setBounds the icon would have zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textLocationRandom.setCompoundDrawables(drawable, null, null, null);
                break;
            case 1:
                textLocationTop.setTextColor(Color.WHITE);
                drawable = getResources().getDrawable(R.drawable.img_barrage_location_top_default);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textLocationTop.setCompoundDrawables(drawable, null, null, null);
                break;
            case 2:
                textLocationMiddle.setTextColor(Color.WHITE);
                drawable = getResources().getDrawable(R.drawable.img_barrage_location_middle_default);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textLocationMiddle.setCompoundDrawables(drawable, null, null, null);
                break;
            case 3:
                textLocationBottom.setTextColor(Color.WHITE);
                drawable = getResources().getDrawable(R.drawable.img_barrage_location_bottom_default);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textLocationBottom.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            
            // Chooses by view id rather than by tag, so the id cases and the numbers stored here
            // must stay in line with the tags from initView.
            switch (v.getId()) {
            case R.id.text_location_random:
                textLocationRandom.setTextColor(appStyleColor);
                drawable = getResources().getDrawable(R.drawable.img_barrage_location_random_press);
                textLocation = 0;
                break;
            case R.id.text_location_top:
                textLocationTop.setTextColor(appStyleColor);
                drawable = getResources().getDrawable(R.drawable.img_barrage_location_top_press);
                textLocation = 1;
                break;
            case R.id.text_location_middle:
                textLocationMiddle.setTextColor(appStyleColor);
                drawable = getResources().getDrawable(R.drawable.img_barrage_location_middle_press);
                textLocation = 2;
                break;
            case R.id.text_location_bottom:
                textLocationBottom.setTextColor(appStyleColor);
                drawable = getResources().getDrawable(R.drawable.img_barrage_location_bottom_press);
                textLocation = 3;
                break;
            }
            // The pressed icon chosen above is sized and set on the clicked view itself, cast back
            // to TextView.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            TextView textView = (TextView) v;
            textView.setCompoundDrawables(drawable, null, null, null);
        }
    };
    
    /**
     * Works like the location handler but changes only text colour, with no icons. Example:
     * textSize is 1 and "big" is tapped. The middle label turns white, the big label takes
     * appStyleColor, and textSize becomes 0.
     */
    private OnClickListener textSizeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Integer.parseInt(v.getTag().toString()) == textSize) {
                return;
            }
            
            switch (textSize) {
            case 0:
                textSizeBig.setTextColor(Color.WHITE);
                break;
            case 1:
                textSizeMiddle.setTextColor(Color.WHITE);
                break;
            case 2:
                textSizeSmall.setTextColor(Color.WHITE);
                break;
            }
            
            switch (v.getId()) {
            case R.id.text_size_big:
                textSizeBig.setTextColor(appStyleColor);
                textSize = 0;
                break;
            case R.id.text_size_middle:
                textSizeMiddle.setTextColor(appStyleColor);
                textSize = 1;
                break;
            case R.id.text_size_small:
                textSizeSmall.setTextColor(appStyleColor);
                textSize = 2;
                break;
            }
        }
    };
    
    
    /**
     * Close and cancel share one case. They put the current field text under "draft", set
     * RESULT_CODE and finish, so the caller can restore the draft next time.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
            case R.id.btn_close:
            case R.id.btn_cancel:
                intent = new Intent();
                intent.putExtra("draft", editText.getText().toString());
                BarrageEditActivity.this.setResult(RESULT_CODE, intent);
                finish();
                break;
            }
        }
    };
    
    
    /**
     * Result code passed to setResult. The caller compares it to recognise this screen's result.
     */
    public static final int RESULT_CODE = 12;
}
