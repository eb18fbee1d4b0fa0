/*
 * Shows a bitmap centred in the view, dims the image outside a movable crop frame, and lets the
 * user drag the frame's corners, edges or interior. A caller first loads an image through
 * setBmpPath, which decodes or takes the bitmap, places it using margins from the screen size or
 * the view's minimum size, and seeds the frame either centred at the minimum 250x80 size or from a
 * given RectBean. On touch down, detectTouchPosition picks the region that was hit. Each move
 * applies the finger delta through the reset and fix methods, which clamp the frame to the image
 * and enforce the minimum size, then redraw. getXYData turns the frame back into bitmap-relative
 * corner coordinates.
 */
package com.telreza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.telreza.utils.DensityUtils;
import com.nortator.patriarch.model.bean.RectBean;

/**
 * Image cropping frame custom view.
 *
 */

public class PhotoCropView extends View {

    /**
     * Also the width of the frame placed when no RectBean is given, and the width that every left
     * or right resize is pushed back to.
     */
    private static final float DEFAULT_BORDER_RECT_WIDTH = 250;  //剪切框的最小宽度
    /**
     * Likewise the default frame height and the height that top and bottom resizes are pushed back
     * to.
     */
    private static final float DEFAULT_BORDER_RECT_HEIGHT = 80;  //剪切框的最小高度
    /**
     * Length in pixels of each of the eight corner marker lines drawn by drawCape.
     */
    private static final float BORDER_LINE_CAPE = 40;
    /**
     * Depth of the corner hit zones in detectTouchPosition; a third of it (10) is the stroke width
     * of the corner markers.
     */
    private static final float BORDER_CORNER_LENGTH = 30;
    private static final float BORDER_LINE_WIDTH = 3;

    /**
     * Origin of the black fill that onDraw paints over the whole view behind the bitmap.
     */
    private static final float BMP_LEFT=0f;
    private static final float BMP_TOP=0f;

    /**
     * Tolerance in pixels on either side of an edge that still counts as touching it; it also
     * insets the interior region used for centre drags.
     */
    private static final float TOUCH_FIELD = 10;

    private Paint mGuidelinePaint;
    private Paint mCornerPaint;
    private Paint mBgPaint;
    private Paint mBorderPaint;

    private Paint mBmpPaint;
    private Bitmap mBmpToCrop;  //原始图片
    private Rect mBmpBound; //原始图片的位置和长宽
    private String mBmpPath;

    /**
     * Bean passed to the last setBmp call; after setup it is read only for its check flag in
     * getXYData.
     */
    private RectBean rectBean;

    /**
     * mBorderBound starts as a copy of this rectangle, so later drags leave it unchanged.
     */
    private RectF mDefaultBorderBound; //这个是默认开始的长宽
    /**
     * The current frame in view coordinates. It is null until setBmpPath succeeds, so drawing and
     * touch need that first.
     */
    private RectF mBorderBound;
    /**
     * Region codes returned by detectTouchPosition and switched on in onActionMove; -1 means no
     * region was hit.
     */
    private static final int POS_TOP_LEFT = 0;
    private static final int POS_TOP_RIGHT = 1;
    private static final int POS_BOTTOM_LEFT = 2;
    private static final int POS_BOTTOM_RIGHT = 3;
    private static final int POS_TOP = 4;
    private static final int POS_BOTTOM = 5;
    private static final int POS_LEFT = 6;
    private static final int POS_RIGHT = 7;
    private static final int POS_CENTER = 8;

    /**
     * Region chosen on the last ACTION_DOWN; it is kept for every move of that gesture.
     */
    private int touchPos;

    /**
     * Finger position of the previous event. Each move applies the difference from it, so deltas
     * are incremental rather than measured from the first touch.
     */
    private PointF mLastPoint = new PointF();


    /** 剪切框的长宽 */
    private float mBorderWidth;
    /**
     * Cached frame size used by centre drags. The reset methods refresh it before and after their
     * fixes run.
     */
    private float mBorderHeight;

    public PhotoCropView(Context context) {
        super(context);
        init(context);
    }

    public PhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected   void onSizeChanged(int w,int h,int oldw,int oldh){
    }

    @Override
    protected void onDraw(Canvas c) {
        //画图片剪切frame
        c.drawRect(BMP_LEFT, BMP_TOP, getWidth(), getHeight(), mBmpPaint);
        // A null source rect draws the whole bitmap, and because mBmpBound has the bitmap's own
        // size it is drawn unscaled.
        c.drawBitmap(mBmpToCrop, null, mBmpBound, mBmpPaint);
        c.drawRect(mBorderBound.left, mBorderBound.top, mBorderBound.right, mBorderBound.bottom, mBorderPaint);

        // Drawn after the bitmap so the dimming covers it; the corner markers come last so they
        // sit on top of the border line.
        drawBackground(c);  //画出剪切后的背景
        drawCape(c);//画出四个角
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //设置父控件不接管触摸事件
                //点击的时候保存上一个位置
                setLastPosition(event);
                // Stops scrolling parents from taking over the gesture partway through a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchPos = detectTouchPosition(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event.getX(), event.getY());
                // Updated after the move so the next delta is measured from this event.
                setLastPosition(event);
                break;
        }
        // Returning true for every event, including the down, keeps the move events arriving at
        // this view.
        return true;
    }

    public String getBmpPath() {
        return mBmpPath;
    }

    /**
     * Returns false when no bitmap could be obtained, in which case the frame is not set up.
     */
    public boolean setBmpPath(String mBmpPath, RectBean rectBean) {
        this.mBmpPath = mBmpPath;
        return setBmp(rectBean);
    }

    /**
     * The result of setBmp is discarded here, so a caller cannot tell whether the setup succeeded.
     */
    public void setBmpPath(Bitmap mBmp, RectBean rectBean) {
        this.mBmpToCrop = mBmp;
        setBmp(rectBean);
    }

    /**
     * Subtracts the same margins that setBmp added, which gives bitmap pixel coordinates. Because
     * the frame is axis-aligned, both left corners share one x, both top corners share one y, and
     * so on. Example: margin 290 and frame left 415.4 give 125.
     */
    public RectBean getXYData() {
        RectBean rectBean = new RectBean();
        rectBean.setLeftTopX(Math.round(mBorderBound.left - marginLeft()));
        rectBean.setLeftBottomX(Math.round(mBorderBound.left - marginLeft()));
        rectBean.setLeftTopY(Math.round(mBorderBound.top - marginTop()));
        rectBean.setRightTopY(Math.round(mBorderBound.top - marginTop()));
        rectBean.setRightBottomX(Math.round(mBorderBound.right - marginLeft()));
        rectBean.setRightTopX(Math.round(mBorderBound.right - marginLeft()));
        rectBean.setRightBottomY(Math.round(mBorderBound.bottom - marginTop()));
        rectBean.setLeftBottomY(Math.round(mBorderBound.bottom - marginTop()));
        // The check flag defaults to true when no bean was supplied; otherwise it is copied from
        // the supplied bean.
        if (this.rectBean == null) {
            rectBean.setCheck(true);
        } else {
            rectBean.setCheck(this.rectBean.isCheck());
        }
        return rectBean;

    }

    private void init(Context context) {

        mBmpPaint = new Paint();
        mBmpPaint.setAntiAlias(true);
        mBmpPaint.setFilterBitmap(true);
        mBmpPaint.setColor(Color.BLACK);
        mBmpPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.parseColor("#1962E8"));
        mBorderPaint.setStrokeWidth(BORDER_LINE_WIDTH);

        mGuidelinePaint = new Paint();
        mGuidelinePaint.setColor(Color.parseColor("#1962E8"));
        mGuidelinePaint.setStrokeWidth(1);

        mCornerPaint = new Paint();

        mBgPaint = new Paint();
        mBgPaint.setColor(Color.parseColor("#B0000000"));
        // setAlpha replaces the alpha given in the colour string, so the dimming uses alpha 150.
        mBgPaint.setAlpha(150);
    }

    private boolean setBmp(RectBean rectBean) {
        this.rectBean = rectBean;
        // The file is decoded whenever the path is non-empty, even after the Bitmap overload.
        // Without a bitmap (a missing, unreadable or non-image file) no frame is set up and false
        // is returned.
        if (!TextUtils.isEmpty(mBmpPath)) {
            mBmpToCrop = BitmapFactory.decodeFile(mBmpPath);
        }
        if (mBmpToCrop == null) {
            return false;
        }
        Log.d("图片宽度",mBmpToCrop.getWidth()+ "");
        Log.d("宽度",this.getMeasuredWidth()+ "");
        // The image rectangle has exactly the bitmap's size, offset by the centring margins.
        mBmpBound = new Rect();
        mBmpBound.left = (int) marginLeft();
        mBmpBound.top = (int) marginTop();
        mBmpBound.right = Math.round(mBmpToCrop.getWidth() + marginLeft());
        mBmpBound.bottom = Math.round(mBmpToCrop.getHeight() + marginTop());
        mDefaultBorderBound = new RectF();
        // Centres the minimum-size frame on the image. Example: an image spanning 290..790 gives
        // left (290+790-250)/2 = 415 and right 665.
        if (rectBean == null) {
            mDefaultBorderBound.left = (mBmpBound.left + mBmpBound.right - DEFAULT_BORDER_RECT_WIDTH) / 2;
            mDefaultBorderBound.top = (mBmpBound.top + mBmpBound.bottom - DEFAULT_BORDER_RECT_HEIGHT) / 2;
            mDefaultBorderBound.right = mDefaultBorderBound.left + DEFAULT_BORDER_RECT_WIDTH;
            mDefaultBorderBound.bottom = mDefaultBorderBound.top + DEFAULT_BORDER_RECT_HEIGHT;
        } else {
            // Bean coordinates are bitmap-relative, in the same form getXYData produces, so the
            // margins are added back. Only the top-left and bottom-right corners are read.
            mDefaultBorderBound.left = rectBean.getLeftTopX() + marginLeft();
            mDefaultBorderBound.top = rectBean.getLeftTopY() + marginTop();
            mDefaultBorderBound.right = rectBean.getRightBottomX() + marginLeft();
            mDefaultBorderBound.bottom = rectBean.getRightBottomY() + marginTop();
        }
        mBorderBound = new RectF();
        mBorderBound.left = mDefaultBorderBound.left;
        mBorderBound.top = mDefaultBorderBound.top;
        mBorderBound.right = mDefaultBorderBound.right;
        mBorderBound.bottom = mDefaultBorderBound.bottom;
        //记录剪切框的宽高
        getBorderEdgeLength();
        invalidate();
        return true;
    }

    /**
     * Horizontal offset that centres the bitmap across the screen width when the view has no
     * minimum width, or across the minimum width otherwise. It is negative when the bitmap is
     * wider. In the second branch the int division truncates before widening: (1081-500)/2 gives
     * 290.
     */
    private float marginLeft(){
        if (this.getMinimumWidth() == 0){
            return (DensityUtils.getScreenWidth(getContext()) - mBmpToCrop.getWidth()) / 2;
        }else{
            return ( this.getMinimumWidth()- mBmpToCrop.getWidth()) / 2;
        }
    }

    /**
     * Same centring vertically, except that the screen-height branch also raises the image by
     * 65dp.
     */
    private float marginTop(){
        if (this.getMinimumHeight() == 0){
            return (DensityUtils.getScreenHeight(getContext()) - mBmpToCrop.getHeight()) / 2 - DensityUtils.dip2px(getContext(), 65f);
        }else{
            return (this.getMinimumHeight() - mBmpToCrop.getHeight()) / 2;
        }
    }

    /**
     * Dims the four strips of image outside the frame. The frame edges are pushed out by half the
     * line width (1.5), so the dimming stops at the outer edge of the border stroke. The top and
     * bottom strips span the full image width, while the side strips span only the frame height,
     * so the strips do not overlap.
     */
    private void drawBackground(Canvas canvas) {
        float left = mBorderBound.left - BORDER_LINE_WIDTH / 2;
        float top = mBorderBound.top - BORDER_LINE_WIDTH / 2;
        float right = mBorderBound.right + BORDER_LINE_WIDTH / 2;
        float bottom = mBorderBound.bottom + BORDER_LINE_WIDTH / 2;
        canvas.drawRect(mBmpBound.left, mBmpBound.top, mBmpBound.right, top, mBgPaint);
        canvas.drawRect(mBmpBound.left, bottom, mBmpBound.right, mBmpBound.bottom, mBgPaint);
        canvas.drawRect(mBmpBound.left, top, left, bottom, mBgPaint);
        canvas.drawRect(right, top, mBmpBound.right, bottom, mBgPaint);
    }

    /**
     * Draws two lines per corner, each running 40px inward along an edge from the corner point.
     */
    private void drawCape(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#1962E8"));
        paint.setStrokeWidth(BORDER_CORNER_LENGTH / 3);
        canvas.drawLine(mBorderBound.left, mBorderBound.top, mBorderBound.left + BORDER_LINE_CAPE, mBorderBound.top, paint);
        canvas.drawLine(mBorderBound.left, mBorderBound.top, mBorderBound.left, mBorderBound.top + BORDER_LINE_CAPE, paint);
        canvas.drawLine(mBorderBound.left, mBorderBound.bottom, mBorderBound.left + BORDER_LINE_CAPE, mBorderBound.bottom, paint);
        canvas.drawLine(mBorderBound.left, mBorderBound.bottom, mBorderBound.left, mBorderBound.bottom - BORDER_LINE_CAPE, paint);
        canvas.drawLine(mBorderBound.right, mBorderBound.top, mBorderBound.right - BORDER_LINE_CAPE, mBorderBound.top, paint);
        canvas.drawLine(mBorderBound.right, mBorderBound.top, mBorderBound.right, mBorderBound.top + BORDER_LINE_CAPE, paint);
        canvas.drawLine(mBorderBound.right, mBorderBound.bottom, mBorderBound.right - BORDER_LINE_CAPE, mBorderBound.bottom, paint);
        canvas.drawLine(mBorderBound.right, mBorderBound.bottom, mBorderBound.right, mBorderBound.bottom - BORDER_LINE_CAPE, paint);
        invalidate();
    }

    /**
     * In the corner cases the vertical edge is reset first and then the horizontal one; each axis
     * is clamped on its own.
     */
    private void onActionMove(float toX, float toY) {
        float dx = toX - mLastPoint.x;
        float dy = toY - mLastPoint.y;
        // A code of -1 matches no case, so the frame stays put and the view only redraws.
        switch (touchPos) {
            case POS_TOP_LEFT:
                resetTop(dy);
                resetLeft(dx);
                break;
            case POS_TOP_RIGHT:
                resetTop(dy);
                resetRight(dx);
                break;
            case POS_BOTTOM_LEFT:
                resetBottom(dy);
                resetLeft(dx);
                break;
            case POS_BOTTOM_RIGHT:
                resetBottom(dy);
                resetRight(dx);
                break;
            case POS_TOP:
                resetTop(dy);
                break;
            case POS_BOTTOM:
                resetBottom(dy);
                break;
            case POS_LEFT:
                resetLeft(dx);
                break;
            case POS_RIGHT:
                resetRight(dx);
                break;
            // Moves the whole frame while clamping its left edge to [image left, image right minus
            // width]. Example: image 0..500, width 250, left 240 dragged +30 gives 270, which is
            // clamped to 250, so right becomes 500.
            case POS_CENTER:
                mBorderBound.left += dx;
                if (mBorderBound.left < mBmpBound.left) {
                    mBorderBound.left = mBmpBound.left;
                }
                if (mBorderBound.left > mBmpBound.right - mBorderWidth) {
                    mBorderBound.left = mBmpBound.right - mBorderWidth;
                }
                mBorderBound.top += dy;
                if (mBorderBound.top < mBmpBound.top) {
                    mBorderBound.top = mBmpBound.top;
                }
                if (mBorderBound.top > mBmpBound.bottom - mBorderHeight) {
                    mBorderBound.top = mBmpBound.bottom - mBorderHeight;
                }
                // Right and bottom are rebuilt from the cached size, so clamping shifts the frame
                // without resizing it.
                mBorderBound.right = mBorderBound.left + mBorderWidth;
                mBorderBound.bottom = mBorderBound.top + mBorderHeight;
                break;
        }
        invalidate();
    }

    /**
     * 检测是否碰触控制点,返回触碰位置符号
     *
     * @param toX
     * @param toY
     */
    private int detectTouchPosition(float toX, float toY) {
        // The order matters: the inset interior is tested first, then the edges, then the corners.
        // The edge tests exclude the 30px corner zones, so a touch near a corner falls through to
        // the corner tests. Example: frame 100,200,350,280 and touch (105,205) fail the interior
        // (x not above 110), the top edge (x not above 130) and the left edge (y not above 230),
        // and then match TOP_LEFT.
        if (toX > (mBorderBound.left + TOUCH_FIELD) && toX < (mBorderBound.right
                - TOUCH_FIELD) && toY > (mBorderBound.top + TOUCH_FIELD) && toY
                < (mBorderBound.bottom - TOUCH_FIELD)) {
            return POS_CENTER;
        }
        if (toX > (mBorderBound.left + BORDER_CORNER_LENGTH) && toX < (mBorderBound.right - BORDER_CORNER_LENGTH)) {
            //判断上下两条边
            if (toY > (mBorderBound.top - TOUCH_FIELD) && toY < (mBorderBound.top + TOUCH_FIELD)) {
                return POS_TOP;
            }
            if (toY > (mBorderBound.bottom - TOUCH_FIELD) && toY < (mBorderBound.bottom + TOUCH_FIELD)) {
                return POS_BOTTOM;
            }
        }
        if (toY > (mBorderBound.top + BORDER_CORNER_LENGTH) && toY < (mBorderBound.bottom - BORDER_CORNER_LENGTH)) {
            if (toX > (mBorderBound.left - TOUCH_FIELD) && toX < (mBorderBound.left + TOUCH_FIELD)) {
                return POS_LEFT;
            }
            if (toX > (mBorderBound.right - TOUCH_FIELD) && toX < (mBorderBound.right + TOUCH_FIELD)) {
                return POS_RIGHT;
            }
        }

        if (toX > (mBorderBound.left - TOUCH_FIELD) && toX < (mBorderBound.left + BORDER_CORNER_LENGTH)) {
            if (toY > (mBorderBound.top - TOUCH_FIELD) && toY < (mBorderBound.top + BORDER_CORNER_LENGTH)) {
                return POS_TOP_LEFT;
            }
            if (toY > (mBorderBound.bottom - BORDER_CORNER_LENGTH) && toY < (mBorderBound.bottom + TOUCH_FIELD)) {
                return POS_BOTTOM_LEFT;
            }
        }

        if (toX > (mBorderBound.right - BORDER_CORNER_LENGTH) && toX < (mBorderBound.right + TOUCH_FIELD)) {
            if (toY > (mBorderBound.top - TOUCH_FIELD) && toY < (mBorderBound.top + BORDER_CORNER_LENGTH)) {
                return POS_TOP_RIGHT;
            }
            if (toY > (mBorderBound.bottom - BORDER_CORNER_LENGTH) && toY < (mBorderBound.bottom + TOUCH_FIELD)) {
                return POS_BOTTOM_RIGHT;
            }
        }
        // The touch lies outside every zone, so moves in this gesture change nothing.
        return -1;
    }

    private void onActionDown(float toX, float toY) {

    }

    private void onActionUp(float toX, float toY) {

    }


    private void setLastPosition(MotionEvent event) {
        // Raw view coordinates, matching those that onActionMove receives.
        mLastPoint.x = event.getX();
        mLastPoint.y = event.getY();
    }

    /**
     * 记录剪切框的宽高
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void getBorderEdgeLength() {
        mBorderWidth = mBorderBound.width();
        mBorderHeight = mBorderBound.height();
    }

    private void getBorderEdgeWidth() {
        mBorderWidth = mBorderBound.width();
    }

    private void getBorderEdgeHeight() {
        mBorderHeight = mBorderBound.height();
    }

    private void resetLeft(float dx) {
        // The width is recomputed from the moved edge before the fix, so the minimum check sees
        // the size the drag attempted, and again after it, so centre drags keep the fixed size.
        mBorderBound.left += dx;
        getBorderEdgeWidth();
        fixBorderLeft();
        getBorderEdgeWidth();
    }

    private void resetTop(float dy) {
        mBorderBound.top += dy;
        getBorderEdgeHeight();
        fixBorderTop();
        getBorderEdgeHeight();
    }

    private void resetRight(float dx) {
        mBorderBound.right += dx;
        getBorderEdgeWidth();
        fixBorderRight();
        getBorderEdgeWidth();
    }

    private void resetBottom(float dy) {
        mBorderBound.bottom += dy;
        getBorderEdgeHeight();
        fixBorderBottom();
        getBorderEdgeHeight();
    }

    /** 剪切框不能左拉超出图片,宽度不能小于最小宽度 */
    private void fixBorderLeft() {
        // Clamps to the image first. Then, if the width measured before clamping is under the
        // minimum, the frame is anchored to the right edge. Example: right 400, left dragged from
        // 100 to 180, width 220 gives left 150.
        if (mBorderBound.left < mBmpBound.left){
            mBorderBound.left=mBmpBound.left;
        }
        if (mBorderWidth < DEFAULT_BORDER_RECT_WIDTH){
            mBorderBound.left = mBorderBound.right - DEFAULT_BORDER_RECT_WIDTH;
        }
        Log.d("mBorderBound.left",mBorderBound.left+ "");
        Log.d("mBorderBound.right",mBorderBound.right+ "");
        Log.d("mBorderWidth",mBorderWidth+ "");
    }

    /** 剪切框不能上移超出图片,高度不能小于最小高度 */
    private void fixBorderTop() {
        // Same rule vertically: the frame is clamped to the image top, and a height under 80 is
        // anchored to the bottom edge.
        if (mBorderBound.top < mBmpBound.top){
            mBorderBound.top = mBmpBound.top;
        }
        if (mBorderHeight < DEFAULT_BORDER_RECT_HEIGHT){
            mBorderBound.top =mBorderBound.bottom - DEFAULT_BORDER_RECT_HEIGHT;
        }
    }

    /** 剪切框不能右移大于图片本身长度 */
    private void fixBorderRight() {
        // The frame is clamped to the image's right edge, and a width under 250 is extended from
        // the left edge. Example: left 100, right dragged to 300 gives right 350.
        if (mBorderBound.right > mBmpBound.right){
            mBorderBound.right = mBmpBound.right;
        }
        if (mBorderWidth < DEFAULT_BORDER_RECT_WIDTH){
            mBorderBound.right = mBorderBound.left + DEFAULT_BORDER_RECT_WIDTH;
        }
    }

    /** 剪切框不能向下移动大于图片的高度 */
    private void fixBorderBottom() {
        // The frame is clamped to the image bottom, and a height under 80 is extended from the top
        // edge.
        if (mBorderBound.bottom > mBmpBound.bottom){
            mBorderBound.bottom = mBmpBound.bottom;
        }
        if (mBorderHeight < DEFAULT_BORDER_RECT_HEIGHT){
            mBorderBound.bottom = mBorderBound.top + DEFAULT_BORDER_RECT_HEIGHT;
        }
    }
}
