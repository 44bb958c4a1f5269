/*
 * Draws a crop frame over a photo preview and lets the user move or resize it by touch, then cuts
 * the matching region out of an image file. tailored sizes the view to the photo plus a 20 px
 * margin on each side and, once laid out, calls alterProportion, which picks the starting crop
 * size and minimum size for either free or fixed height-to-width ratio mode. Every change of
 * position or size goes through measureRects, which rebuilds all touch, shading, frame, handle and
 * grid-line geometry from the frame's top-left corner plus tailorWidth and tailorHeight; onDraw
 * only paints those shapes. onTouchEvent picks one of nine touch regions on ACTION_DOWN, caches
 * grab offsets and limits in shared fields, and applies them on each ACTION_MOVE; tailorBitmap
 * reads the final frame.
 */
package com.ng.custom.view.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * Coordinates are view pixels and the photo's area spans INTERVAL to photoWidth + INTERVAL, so the
 * crop rectangle's top-left in photo pixels equals the frame origin that measureRects receives.
 * The proportion field holds the fixed height divided by width, with 0 meaning free cropping.
 */
public class TailorView extends View {

    /**
     * Size of the preview bitmap passed to tailored; the view is made TOUCH_INTERVAL larger on
     * each axis, and shading and frame edges are clamped to the range INTERVAL to photoWidth +
     * INTERVAL (or photoHeight + INTERVAL).
     */
    private int photoWidth;
    private int photoHeight;

    /**
     * Loop counter reused by the three drawing loops in onDraw.
     */
    private int drawIndex;

    /**
     * One paint shared by all drawing; onDraw sets its colour before each group of shapes.
     */
    private Paint paint;
    private int bgColor;
    private int sideColor;
    private int handleColor;

    /**
     * Four grid segments stored as x0, y0, x1, y1 each, splitting the crop rectangle into thirds;
     * filled by measureRects.
     */
    private float linePoints[];
    /**
     * Dimming strips over the photo outside the frame: index 0 left, 1 top, 2 right, 3 bottom.
     */
    private ArrayList<RectF> bgRects;
    /**
     * Outer halves of the frame's edge bands, split around the mid-edge handles and drawn in
     * bgColor, so the dimming continues under the frame margin.
     */
    private ArrayList<RectF> bgSideRects;
    /**
     * Inner halves of the same edge pieces, drawn in sideColor as the visible frame line.
     */
    private ArrayList<RectF> sideRects;
    /**
     * Indices 0 to 7 are two bars per corner forming L-shaped brackets; 8 to 11 are SIDE-long bars
     * at the middle of the top, right, bottom and left edges.
     */
    private ArrayList<RectF> handleRects;

    /**
     * Region grabbed on ACTION_DOWN: 0 top-left, 1 top, 2 top-right, 3 right, 4 bottom-right, 5
     * bottom, 6 bottom-left, 7 left, 8 moves the whole frame; -1 means the touch hit no region, so
     * later moves change nothing.
     */
    private int handleType;
    /**
     * Scratch reference used by measureRects while deriving shapes from one touch region at a
     * time.
     */
    private RectF touchRect;
    /**
     * Nine hit regions in handleType order; index 8 is the crop rectangle itself, and the others
     * tile a band reaching INTERVAL outside and TOUCH_INTERVAL inside its edges.
     */
    private ArrayList<RectF> touchRects;
    /**
     * Scratch values whose meaning depends on handleType: a new frame origin, a new outer right or
     * bottom edge, a signed per-move delta, or the old width or height kept for re-centring.
     */
    private float touchX;
    private float touchY;

    // 裁剪元素 左上角偏移量 offset显示坐标
    private float offsetX;
    /**
     * Set on ACTION_DOWN; besides the grab offset they hold the last pointer position in
     * fixed-ratio corner drags, and for the top and left edges one of them is reused as the
     * largest allowed pointer coordinate (offsetX for the top edge, offsetY for the left edge).
     */
    private float offsetY;

    /**
     * Crop rectangle size in view pixels, which match photo pixels until tailorBitmap scales them.
     */
    private float tailorWidth;
    private float tailorHeight;

    // 裁剪元素 最小宽高
    private float minTailorWidth;
    /**
     * Set by alterProportion so the shorter side is at least SIDE * 2 + 20 = 140 px, which keeps
     * the two corner touch squares on that side apart.
     */
    private float minTailorHeight;

    // 裁剪元素 活动最大坐标
    private float regionX;
    /**
     * During a whole-frame drag they hold the largest frame origin, getWidth() - (tailorWidth +
     * TOUCH_INTERVAL); ACTION_DOWN on a resize region overwrites them with that region's pointer
     * limits or maximum size, and ACTION_UP restores the origin limits.
     */
    private float regionY;

    // 可否裁剪
    private boolean horizontalable;
    /**
     * Cleared by alterProportion when the minimum size does not fit the photo; ACTION_DOWN then
     * maps touches to edges or to a plain move.
     */
    private boolean verticalable;

    // 裁剪元素 宽高比例
    private double proportion;

    /**
     * Each corner touch square is SIDE wide, with INTERVAL of it outside the crop rectangle and
     * TOUCH_INTERVAL inside.
     */
    private final int SIDE = 60; // 点击区域 宽
    private final int HALF_SIDE = SIDE / 2;  // 点击区域 半宽
    /**
     * The touch frame reaches INTERVAL beyond the crop rectangle on every side, and the photo area
     * sits INTERVAL in from the view edges.
     */
    private final int INTERVAL = 20;   // 背景宽
    private final int HALF_INTERVAL = INTERVAL / 2;
    /**
     * Equals 2 * INTERVAL, so the full frame is tailorWidth + TOUCH_INTERVAL wide and the view is
     * photoWidth + TOUCH_INTERVAL wide.
     */
    private final int TOUCH_INTERVAL = SIDE - INTERVAL;

    /**
     * Both constructors only allocate geometry and colours; nothing is positioned until tailored
     * or alterProportion runs.
     */
    public TailorView(Context context) {
        super(context);
        initView(context);
    }

    public TailorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Returns true for every event so the view keeps receiving the whole gesture. ACTION_DOWN
     * chooses handleType and precomputes limits, ACTION_MOVE clamps the pointer against them and
     * calls measureRects, and ACTION_UP or ACTION_CANCEL resets the move limits for the new size.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleType = -1;
                // Regions are tested in index order and the loop stops at the first hit, so a
                // corner or edge square wins over the crop rectangle it overlaps.
                for (int i = 0; i < 9; i++) {
                    if (touchRects.get(i).contains((int) event.getX(), (int) event.getY())) {
                        // direction control
                        if (horizontalable && verticalable) {
                            handleType = i;
                        } else if (horizontalable && !verticalable) {
                            // Horizontal only: left-side corners become the left edge (7),
                            // right-side corners the right edge (3), and the top or bottom band or
                            // the centre becomes a plain move.
                            switch (i) {
                                case 0:
                                case 6:
                                case 7:
                                    handleType = 7;
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    handleType = 3;
                                    break;
                                default:
                                    handleType = 8;
                            }
                        } else if (!horizontalable && verticalable) {
                            // Vertical only: top corners become the top edge (1), bottom corners
                            // the bottom edge (5), and the left or right band or the centre
                            // becomes a plain move.
                            switch (i) {
                                case 0:
                                case 1:
                                case 2:
                                    handleType = 1;
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                    handleType = 5;
                                    break;
                                default:
                                    handleType = 8;
                            }
                        } else {
                            // Neither axis can be resized, so every hit just moves the frame.
                            handleType = 8;
                        }
                        break;
                    }
                }
                // For the chosen region, store the grab offset and the pointer limits that
                // ACTION_MOVE clamps against.
                switch (handleType) {
                    case 0:
                        // 左上 lt
                        if (proportion == 0) {
                            // Free mode: offsets are the pointer's distance into the corner
                            // square, and regionX/regionY are the largest pointer x/y that still
                            // leave the minimum size with the right and bottom edges fixed.
                            // Example: right edge 500, minTailorWidth 140, pointer 10 px in:
                            // regionX = 500 - 140 - 20 + 10 = 350.
                            offsetX = event.getX() - touchRects.get(0).left;
                            offsetY = event.getY() - touchRects.get(0).top;
                            regionX = touchRects.get(8).right - minTailorWidth - INTERVAL + offsetX;
                            regionY = touchRects.get(8).bottom - minTailorHeight - INTERVAL + offsetY;
                        } else {
                            // Fixed ratio: offsets store the last pointer position for delta
                            // tracking, and regionX/regionY become the largest width and height
                            // that fit with the right and bottom edges fixed, both reduced when
                            // the height limit is tighter.
                            offsetX = event.getX();
                            offsetY = event.getY();
                            regionX = touchRects.get(8).right - INTERVAL;
                            regionY = (float) (regionX * proportion);
                            if (regionY > touchRects.get(8).bottom - INTERVAL) {
                                regionY = touchRects.get(8).bottom - INTERVAL;
                                regionX = (float) (regionY / proportion);
                            }
                        }
                        break;
                    case 1:
                        // 上 m
                        offsetY = event.getY() - touchRects.get(1).top;
                        // Free mode: regionY is the smallest pointer y, reached when the frame top
                        // is at view y 0.
                        if (proportion == 0) {
                            regionY = offsetY;
                        } else {
                            // Fixed ratio: the width grows centred, so it can gain twice the
                            // smaller horizontal gap beside the frame; converted to height by
                            // proportion and capped by the room above, this gives the smallest
                            // pointer y.
                            regionY = Math.min(touchRects.get(0).left, getWidth() - touchRects.get(2).right);
                            regionY = (float) (event.getY() - Math.min(regionY * 2 * proportion, touchRects.get(1).top));
                        }
                        // offsetX is reused as the largest pointer y, where the height equals
                        // minTailorHeight.
                        offsetX = touchRects.get(8).bottom - minTailorHeight - INTERVAL + offsetY;
                        break;
                    case 2:
                        // 右上 rt
                        if (proportion == 0) {
                            // offsetX is the pointer's distance to the square's right edge and
                            // regionX the largest pointer x that keeps that edge inside the view;
                            // the y limits match the top-left case.
                            offsetX = touchRects.get(2).right - event.getX();
                            offsetY = event.getY() - touchRects.get(2).top;
                            regionX = getWidth() - offsetX;
                            regionY = touchRects.get(8).bottom - minTailorHeight - INTERVAL + offsetY;
                        } else {
                            offsetX = event.getX();
                            offsetY = event.getY();
                            // Largest width with the left edge fixed and largest height with the
                            // bottom edge fixed, reduced together as in the top-left case.
                            regionX = getWidth() - touchRects.get(8).left - INTERVAL;
                            regionY = (float) (regionX * proportion);
                            if (regionY > touchRects.get(8).bottom - INTERVAL) {
                                regionY = touchRects.get(8).bottom - INTERVAL;
                                regionX = (float) (regionY / proportion);
                            }
                        }
                        break;
                    case 3:
                        // 右 r
                        offsetX = touchRects.get(3).right - event.getX();
                        // offsetX is the distance from pointer to the outer right edge of the
                        // band; free mode caps the pointer so that edge reaches at most
                        // getWidth().
                        if (proportion == 0) {
                            regionX = getWidth() - offsetX;
                        } else {
                            // Fixed ratio: the height grows centred by twice the smaller vertical
                            // gap, converted to width by dividing by proportion and capped by the
                            // room right of the frame, giving the largest pointer x.
                            regionX = Math.min(touchRects.get(2).top, getHeight() - touchRects.get(4).bottom);
                            regionX = (float) (event.getX() + Math.min(regionX * 2 / proportion, getWidth() - touchRects.get(3).right));
                        }
                        break;
                    case 4:
                        // 右下 rb
                        if (proportion == 0) {
                            // Free mode: both offsets measure from the pointer to the square's far
                            // edges, and the limits keep those edges inside the view.
                            offsetX = touchRects.get(4).right - event.getX();
                            offsetY = touchRects.get(4).bottom - event.getY();
                            regionX = getWidth() - offsetX;
                            regionY = getHeight() - offsetY;
                        } else {
                            offsetX = event.getX();
                            offsetY = event.getY();
                            // Fixed ratio: largest width with the left edge fixed and largest
                            // height with the top edge fixed.
                            regionX = getWidth() - touchRects.get(8).left - INTERVAL;
                            regionY = (float) (regionX * proportion);
                            if (regionY > getHeight() - touchRects.get(8).top - INTERVAL) {
                                regionY = getHeight() - touchRects.get(8).top - INTERVAL;
                                regionX = (float) (regionY / proportion);
                            }
                        }
                        break;
                    case 5:
                        // 下 b
                        offsetY = touchRects.get(5).bottom - event.getY();
                        // Mirrors the top edge: offsetY is the distance to the outer bottom edge
                        // and regionY the largest pointer y keeping it inside the view.
                        if (proportion == 0) {
                            regionY = getHeight() - offsetY;
                        } else {
                            // Fixed ratio: centred width growth converted to height, capped by the
                            // room below the frame.
                            regionY = Math.min(touchRects.get(6).left, getWidth() - touchRects.get(4).right);
                            regionY = (float) (event.getY() + Math.min(regionY * 2 * proportion, getHeight() - touchRects.get(5).bottom));
                        }
                        break;
                    case 6:
                        // 左下 lb
                        if (proportion == 0) {
                            // Free mode: x limits as for the top-left corner, y limits as for the
                            // bottom-right corner.
                            offsetX = event.getX() - touchRects.get(6).left;
                            offsetY = touchRects.get(6).bottom - event.getY();
                            regionX = touchRects.get(8).right - minTailorWidth - INTERVAL + offsetX;
                            regionY = getHeight() - offsetY;
                        } else {
                            offsetX = event.getX();
                            offsetY = event.getY();
                            // Fixed ratio: the right and top edges stay fixed while sizing.
                            regionX = touchRects.get(8).right - INTERVAL;
                            regionY = (float) (regionX * proportion);
                            if (regionY > getHeight() - touchRects.get(8).top - INTERVAL) {
                                regionY = getHeight() - touchRects.get(8).top - INTERVAL;
                                regionX = (float) (regionY / proportion);
                            }
                        }
                        break;
                    case 7:
                        // 左 l
                        offsetX = event.getX() - touchRects.get(7).left;
                        // Mirrors the top edge: in free mode the smallest pointer x puts the frame
                        // at view x 0.
                        if (proportion == 0) {
                            regionX = offsetX;
                        } else {
                            // Fixed ratio: centred height growth converted to width, capped by the
                            // room left of the frame, gives the smallest pointer x.
                            regionX = Math.min(touchRects.get(0).top, getHeight() - touchRects.get(6).bottom);
                            regionX = (float) (event.getX() - Math.min(regionX * 2 / proportion, touchRects.get(7).left));
                        }
                        // offsetY is reused as the largest pointer x, where the width equals
                        // minTailorWidth.
                        offsetY = touchRects.get(8).right - minTailorWidth - INTERVAL + offsetX;
                        break;
                    case 8:
                        // center
                        offsetX = event.getX() - touchRects.get(0).left;
                        offsetY = event.getY() - touchRects.get(0).top;
                        break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each case computes the new size and frame origin, then measureRects rebuilds
                // every shape.
                switch (handleType) {
                    case 0:
                        // 左上 lt
                        if (proportion != 0) {
                            // Deltas are positive when the pointer moves outward (left or up). The
                            // flag is true unless the pointer is left of or above the corner's
                            // outer edges; touchVertex then only shrinks, and past them it only
                            // grows.
                            touchX = offsetX - event.getX();
                            touchY = offsetY - event.getY();
                            touchVertex(event.getX() >= touchRects.get(0).left
                                    && event.getY() >= touchRects.get(0).top, event);
                            // Origin rebuilt from the fixed right and bottom edges: startX = right
                            // - tailorWidth - INTERVAL.
                            measureRects(touchRects.get(8).right - tailorWidth - INTERVAL,
                                    touchRects.get(8).bottom - tailorHeight - INTERVAL);
                        } else {
                            // Free mode: new origin is the pointer minus the grab offset, clamped
                            // between 0 and regionX - offsetX, and the width follows from the
                            // fixed right edge. Example: right 500, grab 10, pointer at 110:
                            // origin 100, width 500 - 100 - 20 = 380.
                            if (event.getX() < offsetX) {
                                touchX = 0;
                            } else if (event.getX() > regionX) {
                                touchX = regionX - offsetX;
                            } else {
                                touchX = event.getX() - offsetX;
                            }
                            tailorWidth = touchRects.get(8).right - touchX - INTERVAL;
                            if (event.getY() < offsetY) {
                                touchY = 0;
                            } else if (event.getY() > regionY) {
                                touchY = regionY - offsetY;
                            } else {
                                touchY = event.getY() - offsetY;
                            }
                            tailorHeight = touchRects.get(8).bottom - touchY - INTERVAL;
                            measureRects(touchX, touchY);
                        }
                        break;
                    case 1:
                        // 上 m
                        if (event.getY() < regionY) {
                            // Pointer clamped between regionY (largest height) and offsetX
                            // (minimum height); touchY becomes the new frame top.
                            touchY = regionY - offsetY;
                        } else if (event.getY() > offsetX) {
                            touchY = offsetX - offsetY;
                        } else {
                            touchY = event.getY() - offsetY;
                        }
                        tailorHeight = touchRects.get(8).bottom - touchY - INTERVAL;
                        if (proportion != 0) {
                            // touchX keeps the old width so the origin shifts by half the change
                            // and the frame stays centred horizontally; shrinking from 300 to 240
                            // moves the origin right by 30.
                            touchX = tailorWidth;
                            tailorWidth = (float) (tailorHeight / proportion);
                            measureRects(touchRects.get(0).left + (touchX - tailorWidth) / 2, touchY);
                        } else {
                            measureRects(touchRects.get(0).left, touchY);
                        }
                        break;
                    case 2:
                        // 右上 rt
                        if (proportion != 0) {
                            // Outward is right and up here; the flag is true unless the pointer is
                            // right of or above the corner's outer edges. The left and bottom
                            // edges stay fixed.
                            touchX = event.getX() - offsetX;
                            touchY = offsetY - event.getY();
                            touchVertex(event.getX() <= touchRects.get(2).right
                                    && event.getY() >= touchRects.get(2).top, event);
                            measureRects(touchRects.get(6).left, touchRects.get(8).bottom - tailorHeight - INTERVAL);
                        } else {
                            // Free mode: touchX is the new outer right edge of the band; the width
                            // is measured from the crop's left edge and never drops below
                            // minTailorWidth.
                            if (event.getX() > regionX) {
                                touchX = regionX + offsetX;
                            } else {
                                touchX = event.getX() + offsetX;
                            }
                            tailorWidth = touchX - touchRects.get(8).left - INTERVAL;
                            if (tailorWidth < minTailorWidth) {
                                tailorWidth = minTailorWidth;
                            }
                            if (event.getY() < offsetY) {
                                touchY = 0;
                            } else if (event.getY() > regionY) {
                                touchY = regionY - offsetY;
                            } else {
                                touchY = event.getY() - offsetY;
                            }
                            tailorHeight = touchRects.get(8).bottom - touchY - INTERVAL;
                            measureRects(touchRects.get(0).left, touchY);
                        }
                        break;
                    case 3:
                        // 右 r
                        if (event.getX() > regionX) {
                            // touchX becomes the outer right edge, with the pointer capped at
                            // regionX.
                            touchX = regionX + offsetX;
                        } else {
                            touchX = event.getX() + offsetX;
                        }
                        tailorWidth = touchX - touchRects.get(8).left - INTERVAL;
                        if (tailorWidth < minTailorWidth) {
                            tailorWidth = minTailorWidth;
                        }
                        if (proportion != 0) {
                            // Old height kept so the frame shifts by half the change and stays
                            // centred vertically.
                            touchY = tailorHeight;
                            tailorHeight = (float) (tailorWidth * proportion);
                            measureRects(touchRects.get(0).left, touchRects.get(0).top + (touchY - tailorHeight) / 2);
                        } else {
                            measureRects(touchRects.get(0).left, touchRects.get(0).top);
                        }
                        break;
                    case 4:
                        // 右下 rb
                        if (proportion != 0) {
                            // Outward is right and down; the flag is true unless the pointer is
                            // past the corner's outer right or bottom edge, and the top-left
                            // corner stays fixed.
                            touchX = event.getX() - offsetX;
                            touchY = event.getY() - offsetY;
                            touchVertex(event.getX() <= touchRects.get(4).right
                                    && event.getY() <= touchRects.get(4).bottom, event);
                            measureRects(touchRects.get(0).left, touchRects.get(0).top);
                        } else {
                            // Free mode: both far edges follow the pointer, capped at
                            // regionX/regionY and floored at the minimum size.
                            if (event.getX() > regionX) {
                                touchX = regionX + offsetX;
                            } else {
                                touchX = event.getX() + offsetX;
                            }
                            tailorWidth = touchX - touchRects.get(8).left - INTERVAL;
                            if (tailorWidth < minTailorWidth) {
                                tailorWidth = minTailorWidth;
                            }
                            if (event.getY() > regionY) {
                                touchY = regionY + offsetY;
                            } else {
                                touchY = event.getY() + offsetY;
                            }
                            tailorHeight = touchY - touchRects.get(8).top - INTERVAL;
                            if (tailorHeight < minTailorHeight) {
                                tailorHeight = minTailorHeight;
                            }
                            measureRects(touchRects.get(0).left, touchRects.get(0).top);
                        }
                        break;
                    case 5:
                        // 下 b
                        if (event.getY() > regionY) {
                            // touchY becomes the outer bottom edge, with the pointer capped at
                            // regionY.
                            touchY = regionY + offsetY;
                        } else {
                            touchY = event.getY() + offsetY;
                        }
                        tailorHeight = touchY - touchRects.get(8).top - INTERVAL;
                        if (tailorHeight < minTailorHeight) {
                            tailorHeight = minTailorHeight;
                        }
                        if (proportion != 0) {
                            // Old width kept so the frame stays centred horizontally.
                            touchX = tailorWidth;
                            tailorWidth = (float) (tailorHeight / proportion);
                            measureRects(touchRects.get(0).left + (touchX - tailorWidth) / 2, touchRects.get(0).top);
                        } else {
                            measureRects(touchRects.get(0).left, touchRects.get(0).top);
                        }
                        break;
                    case 6:
                        // 左下 lb
                        if (proportion != 0) {
                            // Outward is left and down; the flag is true unless the pointer is
                            // left of or below the corner's outer edges, and the right and top
                            // edges stay fixed.
                            touchX = offsetX - event.getX();
                            touchY = event.getY() - offsetY;
                            touchVertex(event.getX() >= touchRects.get(6).left
                                    && event.getY() <= touchRects.get(4).bottom, event);
                            measureRects(touchRects.get(8).right - tailorWidth - INTERVAL, touchRects.get(2).top);
                        } else {
                            // Free mode: x handled as for the top-left corner (new origin) and y
                            // as for the bottom-right corner (new outer bottom edge).
                            if (event.getX() < offsetX) {
                                touchX = 0;
                            } else if (event.getX() > regionX) {
                                touchX = regionX - offsetX;
                            } else {
                                touchX = event.getX() - offsetX;
                            }
                            tailorWidth = touchRects.get(8).right - touchX - INTERVAL;
                            if (event.getY() > regionY) {
                                touchY = regionY + offsetY;
                            } else {
                                touchY = event.getY() + offsetY;
                            }
                            tailorHeight = touchY - touchRects.get(8).top - INTERVAL;
                            if (tailorHeight < minTailorHeight) {
                                tailorHeight = minTailorHeight;
                            }
                            measureRects(touchX, touchRects.get(0).top);
                        }
                        break;
                    case 7:
                        // 左 l
                        if (event.getX() < regionX) {
                            // Pointer clamped between regionX (largest width) and offsetY (minimum
                            // width); touchX is the new origin.
                            touchX = regionX - offsetX;
                        } else if (event.getX() > offsetY) {
                            touchX = offsetY - offsetX;
                        } else {
                            touchX = event.getX() - offsetX;
                        }
                        tailorWidth = touchRects.get(8).right - touchX - INTERVAL;
                        if (proportion != 0) {
                            // Old height kept so the frame stays centred vertically.
                            touchY = tailorHeight;
                            tailorHeight = (float) (tailorWidth * proportion);
                            measureRects(touchX, touchRects.get(0).top + (touchY - tailorHeight) / 2);
                        } else {
                            measureRects(touchX, touchRects.get(0).top);
                        }
                        break;
                    case 8:
                        // 中部点击区域
                        touchX = event.getX() - offsetX;
                        // New origin clamped to 0..regionX and 0..regionY so the whole frame stays
                        // inside the view.
                        touchY = event.getY() - offsetY;
                        if (touchX < 0) {
                            touchX = 0;
                        } else if (touchX > regionX) {
                            touchX = regionX;
                        }
                        if (touchY < 0) {
                            touchY = 0;
                        } else if (touchY > regionY) {
                            touchY = regionY;
                        }
                        measureRects(touchX, touchY);
                        break;
                }
                // Redraws after every move, including when handleType is -1.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A resize changed the size, so recompute the limits that the next whole-frame
                // drag reads; a plain move or a missed touch keeps them.
                if (handleType != -1 && handleType != 8) {
                    regionX = getWidth() - (tailorWidth + TOUCH_INTERVAL);
                    regionY = getHeight() - (tailorHeight + TOUCH_INTERVAL);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 背景
        paint.setColor(bgColor);
        // Dimming strips are skipped when empty, which happens when the frame reaches that border
        // of the photo.
        for (drawIndex = 0; drawIndex < 4; drawIndex++) {
            if (!bgRects.get(drawIndex).isEmpty()) {
                canvas.drawRect(bgRects.get(drawIndex), paint);
            }
        }
        // 背景 边
        for (drawIndex = 0; drawIndex < 8; drawIndex++) {
            // Outer edge halves are clamped inside the photo by measureRects and so become empty
            // at the photo border.
            if (!bgSideRects.get(drawIndex).isEmpty()) {
                canvas.drawRect(bgSideRects.get(drawIndex), paint);
            }
        }
        // side
        paint.setColor(sideColor);
        // Frame edge pieces are drawn on every frame.
        for (drawIndex = 0; drawIndex < 8; drawIndex++) {
            canvas.drawRect(sideRects.get(drawIndex), paint);
        }
        // handle
        paint.setColor(handleColor);
        // All twelve handle bars are drawn on every frame.
        for (drawIndex = 0; drawIndex < 12; drawIndex++) {
            canvas.drawRect(handleRects.get(drawIndex), paint);
        }
        // line
        paint.setStrokeWidth(3f);
        // Four grid segments from linePoints, drawn with a 3 px stroke.
        canvas.drawLines(linePoints, paint);
    }

    private void initView(Context context) {
        // Each list gets a fixed number of RectF objects that measureRects later overwrites in
        // place.
        touchRects = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            touchRects.add(new RectF());
        }
        bgRects = new ArrayList<RectF>();
        for (int i = 0; i < 4; i++) {
            bgRects.add(new RectF());
        }
        bgSideRects = new ArrayList<RectF>();
        for (int i = 0; i < 8; i++) {
            bgSideRects.add(new RectF());
        }
        sideRects = new ArrayList<RectF>();
        for (int i = 0; i < 8; i++) {
            sideRects.add(new RectF());
        }
        handleRects = new ArrayList<RectF>();
        for (int i = 0; i < 12; i++) {
            handleRects.add(new RectF());
        }

        linePoints = new float[16];

        // 256 * 0.43 = 110.08, which truncates to alpha 110 for the black dimming colour.
        int alpha = (int) (256 * 0.43);
        bgColor = Color.argb(alpha, 0, 0, 0);
        sideColor = Color.argb(155, 255, 255, 255);
        handleColor = Color.argb(205, 255, 255, 255);

        paint = new Paint();
    }

    /**
     * Modifies the view's existing layout params in place, so they must already be set. The view
     * is sized to the photo plus TOUCH_INTERVAL, and alterProportion waits for a layout pass with
     * nonzero size because centring needs getWidth and getHeight.
     */
    public void tailored(final double proportion, Bitmap photo) {
        this.photoWidth = photo.getWidth();
        this.photoHeight = photo.getHeight();
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = this.photoWidth + TOUCH_INTERVAL;
        lp.height = this.photoHeight + TOUCH_INTERVAL;
        this.setLayoutParams(lp);

        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (TailorView.this.getWidth() > 0 && TailorView.this.getHeight() > 0) {
                    // The listener removes itself, so the frame is reset once per call.
                    TailorView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    TailorView.this.alterProportion(proportion);
                }
            }
        });

    }

    /**
     * Resets the frame for a ratio: 0 or any value <= -1 selects free mode, otherwise proportion
     * is height divided by width. Sets the minimum sizes, locks axes that cannot hold the minimum,
     * picks the largest fitting starting size, centres the frame and resets the move limits.
     */
    public void alterProportion(double proportion) {
        this.horizontalable = true;
        this.verticalable = true;
        if (proportion <= -1 || proportion == 0) {
            this.proportion = 0;
            // Free mode minimum is 140 x 140; an axis shorter than that in the photo cannot be
            // resized.
            minTailorWidth = SIDE * 2 + 20;
            minTailorHeight = minTailorWidth;

            if (minTailorWidth > photoWidth) {
                horizontalable = false;
            }
            if (minTailorHeight > photoHeight) {
                verticalable = false;
            }
            tailorWidth = photoWidth;
            tailorHeight = photoHeight;
        } else {
            this.proportion = proportion;
            // The shorter side gets the 140 px minimum and the other follows the ratio: proportion
            // 1.5 gives 140 x 210, and 0.5 gives 280 x 140.
            if (proportion >= 1) {
                minTailorWidth = SIDE * 2 + 20;
                minTailorHeight = (float) (minTailorWidth * proportion);
            } else {
                minTailorHeight = SIDE * 2 + 20;
                minTailorWidth = (float) (minTailorHeight / proportion);
            }

            // If the minimum frame does not fit, both axes are locked and the frame can only be
            // moved.
            if (minTailorWidth > photoWidth || minTailorHeight > photoHeight) {
                horizontalable = false;
                verticalable = false;
            }

            // Fill the photo's width when the photo is relatively taller than the ratio, else fill
            // its height. Example: 600 x 400 photo with proportion 1: 400 / 600 < 1, so height 400
            // and width 400.
            if (photoHeight * 1.0 / photoWidth >= proportion) {
                tailorWidth = photoWidth;
                if (proportion != 0) {
                    tailorHeight = (float) (tailorWidth * proportion);
                }
            } else {
                tailorHeight = photoHeight;
                if (proportion != 0) {
                    tailorWidth = (float) (tailorHeight / proportion);
                }
            }
        }

        // Centre the full frame (crop plus TOUCH_INTERVAL) in the view. With a 640 px wide view
        // and width 400: startX = 320 - 220 = 100, and regionX = 640 - 440 = 200.
        measureRects(getWidth() / 2f - (tailorWidth + TOUCH_INTERVAL) / 2,
                getHeight() / 2f - (tailorHeight + TOUCH_INTERVAL) / 2);
        regionX = getWidth() - (tailorWidth + TOUCH_INTERVAL);
        regionY = getHeight() - (tailorHeight + TOUCH_INTERVAL);
        invalidate();
    }

    /**
     * Rebuilds all geometry from the outer top-left of the touch frame (startX, startY) and the
     * current tailorWidth and tailorHeight, so callers must update the size first. The crop
     * rectangle starts INTERVAL further in.
     */
    private void measureRects(float startX, float startY) {
        // touch根据点击范围,不随着背景调整而获加宽记，这样方便测量出背景位置
        touchRects.get(8).set(startX + INTERVAL, startY + INTERVAL, startX + INTERVAL + tailorWidth,
                startY + INTERVAL + tailorHeight);
        // The corner square sits at the origin and the other regions chain clockwise, each
        // starting where the previous one ends: edge bands stop TOUCH_INTERVAL short of the crop's
        // far edges, where the next corner square begins, and corners reach INTERVAL past the
        // crop.
        touchRects.get(0).set(startX, startY, startX + SIDE, startY + SIDE);
        // top
        touchRects.get(1).set(touchRects.get(0).right, startY, touchRects.get(8).right - TOUCH_INTERVAL,
                touchRects.get(0).bottom);
        // top-right
        touchRects.get(2).set(touchRects.get(1).right, startY, touchRects.get(8).right + INTERVAL,
                touchRects.get(1).bottom);
        // right
        touchRects.get(3).set(touchRects.get(2).left, touchRects.get(2).bottom, touchRects.get(2).right,
                touchRects.get(8).bottom - TOUCH_INTERVAL);
        // right-bottom
        touchRects.get(4).set(touchRects.get(3).left, touchRects.get(3).bottom, touchRects.get(3).right,
                touchRects.get(8).bottom + INTERVAL);
        // bottom
        touchRects.get(5).set(TOUCH_INTERVAL + touchRects.get(8).left, touchRects.get(4).top, touchRects.get(4).left,
                touchRects.get(4).bottom);
        // bottom-left
        touchRects.get(6).set(startX, touchRects.get(5).top, touchRects.get(5).left, touchRects.get(5).bottom);
        // left
        touchRects.get(7).set(startX, touchRects.get(0).bottom, touchRects.get(6).right, touchRects.get(6).top);

        // bgRects
        // left
        bgRects.get(0).set(INTERVAL, INTERVAL, touchRects.get(0).left, photoHeight + INTERVAL);
        // right
        bgRects.get(2).set(touchRects.get(2).right, INTERVAL, photoWidth + INTERVAL,
                photoHeight + INTERVAL);

        // top
        bgRects.get(1).top = INTERVAL;
        // Left and right strips span the full photo height between the photo border and the frame,
        // and top and bottom strips fill the columns between them. A strip becomes empty (left >=
        // right or top >= bottom) when the frame touches or overhangs that photo border.
        bgRects.get(1).bottom = touchRects.get(0).top;
        // bottom
        bgRects.get(3).top = touchRects.get(6).bottom;
        bgRects.get(3).bottom = photoHeight + INTERVAL;
        // top&bottom 
        if (bgRects.get(0).isEmpty()) {
            // An empty left strip has its right edge left of the photo, so the top and bottom
            // strips start at the photo border instead.
            bgRects.get(1).left = INTERVAL;
            bgRects.get(3).left = INTERVAL;
        } else {
            bgRects.get(1).left = bgRects.get(0).right;
            bgRects.get(3).left = bgRects.get(0).right;
        }
        // top&bottom 
        if (bgRects.get(2).isEmpty()) {
            // Likewise, an empty right strip makes the top and bottom strips end at the photo's
            // right border.
            bgRects.get(1).right = photoWidth + INTERVAL;
            bgRects.get(3).right = photoWidth + INTERVAL;
        } else {
            bgRects.get(1).right = bgRects.get(2).left;
            bgRects.get(3).right = bgRects.get(2).left;
        }

        // 裁剪区域
        touchRect = touchRects.get(0);
        // left
        handleRects.get(0).set(touchRect.left, touchRect.top, touchRect.left + INTERVAL, touchRect.bottom);
        // top
        handleRects.get(1).set(handleRects.get(0).right, touchRect.top, touchRect.right, touchRect.top + INTERVAL);
        // Each corner square yields two INTERVAL-thick bars along its outer sides, forming a
        // bracket; the bars are placed so they do not overlap.
        touchRect = touchRects.get(2);
        // top
        handleRects.get(2).set(touchRect.left, touchRect.top, touchRect.right, touchRect.top + INTERVAL);
        // right
        handleRects.get(3).set(touchRect.right - INTERVAL, handleRects.get(2).bottom, touchRect.right,
                touchRect.bottom);
        touchRect = touchRects.get(4);
        // right
        handleRects.get(4).set(handleRects.get(3).left, touchRect.top, touchRect.right, touchRect.bottom);
        // bottom
        handleRects.get(5).set(touchRect.left, touchRect.bottom - INTERVAL, handleRects.get(4).left, touchRect.bottom);
        touchRect = touchRects.get(6);
        // bottom
        handleRects.get(6).set(touchRect.left, handleRects.get(5).top, touchRect.right, touchRect.bottom);
        // left
        handleRects.get(7).set(touchRect.left, touchRect.top, handleRects.get(0).right, handleRects.get(6).top);

        // Mid-edge handles are SIDE-long bars centred on each edge band, lying on its outer
        // INTERVAL.
        touchRect = touchRects.get(1);
        handleRects.get(8).set(touchRect.centerX() - HALF_SIDE, touchRect.top,
                touchRect.centerX() + HALF_SIDE, touchRect.top + INTERVAL);
        touchRect = touchRects.get(3);
        handleRects.get(9).set(touchRect.right - INTERVAL, touchRect.centerY() - HALF_SIDE,
                touchRect.right, touchRect.centerY() + HALF_SIDE);
        touchRect = touchRects.get(5);
        handleRects.get(10).set(touchRect.centerX() - HALF_SIDE, touchRect.bottom - INTERVAL,
                touchRect.centerX() + HALF_SIDE, touchRect.bottom);
        touchRect = touchRects.get(7);
        handleRects.get(11).set(touchRect.left, touchRect.centerY() - HALF_SIDE,
                touchRect.left + INTERVAL, touchRect.centerY() + HALF_SIDE);

        // bgSideRects
        // left
        touchRect = touchRects.get(7);
        // Outer HALF_INTERVAL of the left band, split around the mid-edge handle; the outer
        // coordinate is clamped to the photo border, so at the border the piece becomes empty and
        // is skipped instead of drawn outside the photo.
        bgSideRects.get(0).set(touchRect.left > INTERVAL ? touchRect.left : INTERVAL, handleRects.get(11).bottom,
                touchRect.left + HALF_INTERVAL, touchRect.bottom);

        bgSideRects.get(1).set(bgSideRects.get(0).left, touchRect.top,
                bgSideRects.get(0).right, handleRects.get(11).top);
        // top
        touchRect = touchRects.get(1);
        // Top band's outer half, split around handle 8, with the top clamped to the photo border.
        bgSideRects.get(2).set(touchRect.left, touchRect.top > INTERVAL ? touchRect.top : INTERVAL,
                handleRects.get(8).left, touchRect.top + HALF_INTERVAL);
        bgSideRects.get(3).set(handleRects.get(8).right, bgSideRects.get(2).top, touchRect.right,
                bgSideRects.get(2).bottom);
        // right
        touchRect = touchRects.get(3);
        // Right band's outer half, split around handle 9, with the right clamped to photoWidth +
        // INTERVAL.
        bgSideRects.get(4).set(touchRect.right - HALF_INTERVAL, touchRect.top,
                touchRect.right < photoWidth + INTERVAL ? touchRect.right : photoWidth + INTERVAL,
                handleRects.get(9).top);

        bgSideRects.get(5).set(bgSideRects.get(4).left, handleRects.get(9).bottom, bgSideRects.get(4).right, touchRect.bottom);
        // bottom
        touchRect = touchRects.get(5);
        // Bottom band's outer half, split around handle 10, with the bottom clamped to photoHeight
        // + INTERVAL.
        bgSideRects.get(6).set(handleRects.get(10).right, touchRect.bottom - HALF_INTERVAL,
                touchRect.right, touchRect.bottom < photoHeight + INTERVAL ? touchRect.bottom : photoHeight + INTERVAL);

        bgSideRects.get(7).set(touchRect.left, bgSideRects.get(6).top, handleRects.get(10).left,
                bgSideRects.get(6).bottom);

        // sideRects
        // left
        touchRect = touchRects.get(7);
        // Inner half of the left band, from HALF_INTERVAL in up to the crop edge, split around the
        // mid-edge handle.
        sideRects.get(0).set(touchRect.left + HALF_INTERVAL, handleRects.get(11).bottom,
                handleRects.get(0).right, touchRect.bottom);

        sideRects.get(1).set(sideRects.get(0).left, touchRect.top, sideRects.get(0).right, handleRects.get(11).top);
        // top
        touchRect = touchRects.get(1);
        // Top band's inner half, from HALF_INTERVAL in down to the crop's top edge.
        sideRects.get(2).set(touchRect.left, touchRect.top + HALF_INTERVAL,
                handleRects.get(8).left,  handleRects.get(1).bottom);
        sideRects.get(3).set(handleRects.get(8).right, sideRects.get(2).top, touchRect.right, handleRects.get(2).bottom);
        // right
        touchRect = touchRects.get(3);
        // Right band's inner half, from the crop's right edge out by HALF_INTERVAL.
        sideRects.get(4).set(handleRects.get(3).left, touchRect.top,
                HALF_INTERVAL + handleRects.get(3).left, handleRects.get(9).top);

        sideRects.get(5).set(sideRects.get(4).left, handleRects.get(9).bottom, sideRects.get(4).right, touchRect.bottom);
        // bottom
        touchRect = touchRects.get(5);
        // Bottom band's inner half, from the crop's bottom edge out by HALF_INTERVAL.
        sideRects.get(6).set(handleRects.get(10).right, handleRects.get(10).top, touchRect.right, touchRect.bottom - HALF_INTERVAL);
        sideRects.get(7).set(touchRect.left, sideRects.get(6).top, handleRects.get(10).left, sideRects.get(6).bottom);

        // line 1/3 2/3
        touchRect = touchRects.get(8);
        // vertical
        linePoints[0] = touchRect.left + tailorWidth * 0.333f;
        // The first vertical line sits at one third of tailorWidth and spans the crop's full
        // height; the second, below, at two thirds.
        linePoints[1] = touchRect.top;
        linePoints[2] = linePoints[0];
        linePoints[3] = touchRect.bottom;

        linePoints[4] = touchRect.left + tailorWidth * 0.666f;
        linePoints[5] = linePoints[1];
        linePoints[6] = linePoints[4];
        linePoints[7] = linePoints[3];

        // horizontal
        linePoints[8] = touchRect.left;
        // Horizontal lines at one and two thirds of tailorHeight span the crop's full width.
        linePoints[9] = touchRect.top + tailorHeight * 0.333f;
        linePoints[10] = touchRect.right;
        linePoints[11] = linePoints[9];

        linePoints[12] = linePoints[8];
        linePoints[13] = touchRect.top + tailorHeight * 0.666f;
        linePoints[14] = linePoints[10];
        linePoints[15] = linePoints[13];

    }

    /**
     * Applies one fixed-ratio corner delta: the axis with the larger absolute delta (x on a tie)
     * changes size and the other follows from proportion. With the flag true only negative
     * (inward) deltas count, floored at the minimum; otherwise only positive deltas count, capped
     * at regionX/regionY. Example: flag true, width 300, proportion 1, touchX -6, touchY -2: width
     * and height become 294.
     */
    private void touchVertex(boolean lt, MotionEvent event) {
        if (lt) {
            // 左上
            if (Math.abs(touchX) >= Math.abs(touchY)) {
                if (touchX < 0) {
                    tailorWidth += touchX;
                    if (tailorWidth < minTailorWidth) {
                        tailorWidth = minTailorWidth;
                    }
                    tailorHeight = (float) (tailorWidth * proportion);
                }
            } else {
                if (touchY < 0) {
                    tailorHeight += touchY;
                    if (tailorHeight < minTailorHeight) {
                        tailorHeight = minTailorHeight;
                    }
                    tailorWidth = (float) (tailorHeight / proportion);
                }
            }
        } else {
            // 右下
            if (Math.abs(touchX) >= Math.abs(touchY)) {
                if (touchX > 0) {
                    tailorWidth += touchX;
                    if (tailorWidth > regionX) {
                        tailorWidth = regionX;
                    }
                    tailorHeight = (float) (tailorWidth * proportion);
                }
            } else {
                if (touchY > 0) {
                    tailorHeight += touchY;
                    if (tailorHeight > regionY) {
                        tailorHeight = regionY;
                    }
                    tailorWidth = (float) (tailorHeight / proportion);
                }
            }
        }
        // The delta origin moves to the current pointer even when the delta was ignored, so the
        // next move measures only new motion.
        offsetX = event.getX();
        offsetY = event.getY();
    }

    /**
     * @return Bitmap
     * @throws java.lang.Exception
     */
    public Bitmap tailorBitmap(String path, int degree) throws Exception {
        // Crops the current frame out of the image file at path, decoded again at up to about 5
        // megapixels and turned by degree quarter turns.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // First pass reads only the image dimensions.
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(path, newOpts);
        // 5 * 1048576 = 5,242,880 pixels.
        int maxPixels = 5 * 1048576;
        int oldPixels = newOpts.outWidth * newOpts.outHeight;
        // Subsampling is used only when the linear factor exceeds 2. Example: 8000 x 6000 =
        // 48,000,000 pixels gives sqrt(9.16) = 3.03, so inSampleSize 3; 4000 x 3000 gives 1.51 and
        // decodes at full size.
        double pixelsValue = Math.sqrt(oldPixels * 1.0 / maxPixels);
        if (pixelsValue > 2) {
            newOpts.inSampleSize = (int) pixelsValue;
        }
        newOpts.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
        Matrix matrix = new Matrix();
        boolean transform = false;
        oldPixels = bitmap.getWidth() * bitmap.getHeight();
        // Linear factor that would shrink the decoded bitmap to maxPixels; applied only if the
        // bitmap is still larger.
        pixelsValue = Math.sqrt(maxPixels * 1.0 / oldPixels);
        if (degree != 0) {
            transform = true;
            // degree counts quarter turns: 1 rotates by 90 degrees, 2 by 180.
            matrix.postRotate(90 * degree);
        }
        if (oldPixels > maxPixels) {
            transform = true;
            matrix.postScale((float) pixelsValue, (float) pixelsValue);
        }
        if (transform) {
            // A new filtered bitmap is created only when rotation or scaling was requested.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // One factor from the width ratio converts photo pixels to bitmap pixels for both axes,
        // and the frame origin touchRects(0).left/top is the crop's top-left in photo pixels.
        pixelsValue = bitmap.getWidth() * 1.0 / photoWidth;
        int lt_x = (int) (touchRects.get(0).left * pixelsValue);
        int lt_y = (int) (touchRects.get(0).top * pixelsValue);
        int width = (int) (tailorWidth * pixelsValue);
        // Width and height are capped at the bitmap's size.
        if (width > bitmap.getWidth()) {
            width = bitmap.getWidth();
        }
        int height = (int) (tailorHeight * pixelsValue);
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
        }
        return Bitmap.createBitmap(bitmap, lt_x, lt_y, width, height);
    }

}
