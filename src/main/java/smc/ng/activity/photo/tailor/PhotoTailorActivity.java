/*
 * Lets the user turn a photo in quarter steps and pick a crop frame ratio before cropping it.
 * onCreate reads the photo path and an optional fixed ratio from the intent, sizes the top and
 * bottom bars to a tenth of the screen width, and waits for the first layout to work out the
 * largest box the photo may fill. loadPhoto then decodes, rotates and scales the photo on a worker
 * thread and hands the result to the image view and TailorView on the UI thread. Pressing next
 * stores the cropped bitmap in a static field and returns to the activity named by the
 * "originator" extra, which can take it once through tailorBitmap.
 */
package smc.ng.activity.photo.tailor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.view.gesture.TailorView;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

/**
 * 照片裁剪
 */
public class PhotoTailorActivity extends Activity {
    private TailorView tailor;
    private ImageView drawingDoard;
    private String photoPath;
    /**
     * Crop ratio handed to TailorView: 0 for free, or 0.75, 1.333 or 1 from the buttons; any value
     * of -1 or less means the caller fixed none.
     */
    private double proportion;
    /**
     * Number of 90-degree turns, kept in 0..3 and applied in loadPhoto as postRotate(90 *
     * direction).
     */
    private int direction;
    /**
     * Raised on every load so that only the newest decode reaches the screen.
     */
    private int loadSeq;

    /**
     * Static so the originator activity can take the cropped result through tailorBitmap instead
     * of through the intent.
     */
    private static Bitmap bitmap;

    /**
     * Set in the layout listener; loadPhoto divides by both, and the listener sets them before it
     * starts the first load.
     */
    private int maxWidth, maxHeight;

    /**
     * Assigned only when no ratio was passed in; otherwise they stay null and their click cases
     * are never reached.
     */
    private TextView btnFree, btnSquare, btnPortrait, btnLandscape;

    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_next:
                    try {
                        bitmap = tailor.tailorBitmap(photoPath, direction);

                        // The extra must hold a fully qualified class name. CLEAR_TOP with
                        // SINGLE_TOP brings an existing instance of that activity back to the
                        // front rather than creating a new one. Any failure, such as an unknown
                        // class, is only printed, and this screen stays open.
                        Class<?> intentClass = Class.forName(
                                getIntent().getStringExtra("originator"));
                        Intent intent = new Intent(PhotoTailorActivity.this, intentClass);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_rotate:
                    // Wraps the turn count, e.g. 3 becomes 4, which is over 3, so it resets to 0.
                    // It then reloads with the new angle.
                    if(++direction > 3)
                        direction = 0;
                    loadPhoto();
                    break;
                case R.id.btn_free:
                    // Runs before proportion changes, so it whitens the button of the previous
                    // choice.
                    updateBtn();
                    proportion = 0D;
                    tailor.alterProportion(proportion);
                    btnFree.setTextColor(getResources().getColor(R.color.app_style));
                    break;
                case R.id.btn_landscape:
                    updateBtn();
                    proportion = 0.75D;
                    tailor.alterProportion(proportion);
                    btnLandscape.setTextColor(getResources().getColor(R.color.app_style));
                    break;
                case R.id.btn_portrait:
                    updateBtn();
                    proportion = 1.333D;
                    tailor.alterProportion(proportion);
                    btnPortrait.setTextColor(getResources().getColor(R.color.app_style));
                    break;
                case R.id.btn_square:
                    updateBtn();
                    proportion = 1D;
                    tailor.alterProportion(proportion);
                    btnSquare.setTextColor(getResources().getColor(R.color.app_style));
                    break;
                default:
                    break;
            }
        }

        // Maps the current ratio back to its button. The exact double comparisons hold because
        // only these same literals are assigned; any other value falls through to the square
        // button.
        private void updateBtn() {
            if (0D == proportion)
                btnFree.setTextColor(Color.WHITE);
            else if (0.75D == proportion)
                btnLandscape.setTextColor(Color.WHITE);
            else if (1.333D == proportion)
                btnPortrait.setTextColor(Color.WHITE);
            else
                btnSquare.setTextColor(Color.WHITE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);

        photoPath = getIntent().getStringExtra("photo_path");
        // Defaults to -1 when the caller passes no ratio, which shows the ratio buttons below.
        proportion = getIntent().getDoubleExtra("tailor_proportion", -1D);

        final int screenWidth = Public.getScreenWidthPixels(this);

        // Bar height is a tenth of the screen width, e.g. 1080 px wide gives 108 px bars.
        final int viewHeight = screenWidth / 10;

        final View top = findViewById(R.id.top);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top.getLayoutParams();
        params.height = viewHeight;
        // 获得视图树
        ViewTreeObserver vto = top.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a real layout pass, then removes itself so the box is computed and the
                // photo loaded only once.
                if (top.getHeight() > 0) {
                    top.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Rect r = new Rect();
                    // 获取当前可视区域
                    PhotoTailorActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    maxWidth = screenWidth - 40;
                    // Subtracts both bars, a 40 px margin and the status bar top. E.g. a 1080x1920
                    // screen with 108 px bars and r.top 72 gives maxWidth 1040 and maxHeight 1920
                    // - 216 - 40 - 72 = 1592.
                    maxHeight = Public.getScreenHeightPixels(PhotoTailorActivity.this) - viewHeight * 2 - 40 - r.top;

                    loadPhoto();
                }
            }
        });

        TextView btnBack = (TextView) top.findViewById(R.id.btn_back);
        btnBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        btnBack.setText("取消");
        btnBack.setOnClickListener(OnClickListener);

        RelativeLayout.LayoutParams btnBackParams =
                (RelativeLayout.LayoutParams) btnBack.getLayoutParams();
        btnBackParams.leftMargin = 20;

        TextView title = (TextView) top.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        title.setText("旋转/裁剪");

        TextView btnNext = (TextView) top.findViewById(R.id.btn_next);
        btnNext.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        btnNext.setText("下一步");
        btnNext.setOnClickListener(OnClickListener);

        RelativeLayout.LayoutParams btnNextParams =
                (RelativeLayout.LayoutParams) btnNext.getLayoutParams();
        btnNextParams.rightMargin = 20;

        drawingDoard = (ImageView) findViewById(R.id.drawing_board);
        tailor = (TailorView) findViewById(R.id.tailor);

        View bottom = findViewById(R.id.bottom);
        bottom.getLayoutParams().height = viewHeight;

        TextView btnRotate = (TextView) bottom.findViewById(R.id.btn_rotate);
        btnRotate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        btnRotate.setText("旋转");
        btnRotate.setOnClickListener(OnClickListener);

        // When the caller fixes a ratio, the ratio buttons stay hidden and only rotation is
        // offered.
        if (proportion <= -1D) {
            btnFree = (TextView) bottom.findViewById(R.id.btn_free);
            btnFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
            btnFree.setText("自由");
            btnFree.setOnClickListener(OnClickListener);
            btnFree.setVisibility(View.VISIBLE);

            btnLandscape = (TextView) bottom.findViewById(R.id.btn_landscape);
            btnLandscape.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
            btnLandscape.setText("4:3");
            btnLandscape.setOnClickListener(OnClickListener);
            btnLandscape.setVisibility(View.VISIBLE);

            btnPortrait = (TextView) bottom.findViewById(R.id.btn_portrait);
            btnPortrait.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
            btnPortrait.setText("3:4");
            btnPortrait.setOnClickListener(OnClickListener);
            btnPortrait.setVisibility(View.VISIBLE);

            btnSquare = (TextView) bottom.findViewById(R.id.btn_square);
            btnSquare.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
            btnSquare.setText("1:1");
            btnSquare.setOnClickListener(OnClickListener);
            btnSquare.setVisibility(View.VISIBLE);
        }
    }

    private void loadPhoto() {
        // Captures the sequence number and direction, so a later tap on rotate cannot change this
        // run's angle.
        final int seq = ++loadSeq;
        final int dir = direction;
        // 使用子线程加载和处理大图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass reads only outWidth and outHeight, without allocating pixels.
                opts.inJustDecodeBounds = true;
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                BitmapFactory.decodeFile(photoPath, opts);
                
                // 根据旋转方向和原始长宽计算缩放比例
                if(dir % 2 != 0) {
                    if(opts.outWidth >= opts.outHeight)
                        opts.inSampleSize = opts.outHeight / maxWidth;
                    else
                        opts.inSampleSize = opts.outWidth / maxHeight;
                } else {
                    if(opts.outWidth >= opts.outHeight)
                        opts.inSampleSize = opts.outWidth / maxWidth;
                    else
                        opts.inSampleSize = opts.outHeight / maxHeight;
                }

                opts.inJustDecodeBounds = false;
                Bitmap decoded = BitmapFactory.decodeFile(photoPath, opts);

                float scale;
                // 根据旋转方向和原始图片长宽计算该图片的缩放比例
                if (dir % 2 != 0) { // 垂直方向
                    // Fits the turned image inside the box. E.g. 2000x1500 decoded at direction 0
                    // gives min(1040/2000, 1592/1500) = 0.52, about 1040x780 on screen.
                    scale = Math.min(maxWidth * 1F / decoded.getHeight(),
                            maxHeight * 1F / decoded.getWidth());
                } else { // 水平方向
                    scale = Math.min(maxWidth * 1F / decoded.getWidth(),
                            maxHeight * 1F / decoded.getHeight());
                }

                Matrix matrix = new Matrix();
                // The rotation is applied first, then the uniform scale, in one filtered
                // createBitmap call.
                matrix.postRotate(90 * dir);
                matrix.postScale(scale, scale);
                
                // 根据矩阵变化生成新的位图（旋转和缩放）
                final Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
                        decoded.getHeight(), matrix, true);
                
                // 在画布上显示处理后的位图
                drawingDoard.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops results of loads that a newer rotate has overtaken.
                        if (seq != loadSeq)
                            return;
                        drawingDoard.setImageBitmap(result);
                        // Passes the ratio current at display time, not the one at decode time.
                        tailor.tailored(proportion, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Hands out the stored crop once and clears the field, so a second call returns null until
     * next is pressed again.
     */
    public static Bitmap tailorBitmap() {
        if(bitmap != null) {
            Bitmap tmp = bitmap;
            bitmap = null;
            return tmp;
        }
        return null;
    }
}
