/*
 * Draws a bitmap centred in the view and, on top of it, the rectangles from setXYList, each with
 * two tappable labels. A tap inside a rectangle flips its check flag, which switches it between
 * filled and outlined drawing and changes its label text. A tap on the small box at the lower left
 * calls onEditClick instead. Coordinates in each RectBean are in bitmap pixels. Every draw and hit
 * test adds the same centring margins, so drawing and touch stay aligned. getXYListData and
 * getXYListDataString copy out only the checked rectangles.
 */
package com.telreza.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.nortator.patriarch.model.bean.RectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 给图片画框框
 */

public class OcrV3View extends View {
    private Bitmap mBitmap;
    private float scale;//图片缩放比
    private List<RectBean> list = new ArrayList<>();
    private List<RectBean> checkedRects = new ArrayList<>();
    private List<String> checkedRectTexts = new ArrayList<>();

    private Paint labelPaint = new Paint();
    private Context context;
    private RectF rectF;

    public OcrV3View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * This must be set before the first draw, because onDraw, the margin helpers and touch
     * handling all read its size.
     */
    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawTopicRect(canvas);
    }

    //设置坐标数据
    public void setXYList(List<RectBean> list) {
        this.list = list;
        // postInvalidate allows this to be called from any thread. The list is kept by reference,
        // so touches change the caller's RectBean objects.
        postInvalidate();
    }

    //坐标对象返回
    public List<RectBean> getXYListData() {
        // The same checkedRects is cleared and refilled on every call, so a list returned earlier changes
        // with it. Only checked boxes are copied.
        checkedRects.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCheck()) {
                RectBean rectBean = new RectBean();
                rectBean.setLeftTopX(list.get(i).getLeftTopX());
                rectBean.setLeftTopY(list.get(i).getLeftTopY());
                rectBean.setLeftBottomX(list.get(i).getLeftBottomX());
                rectBean.setLeftBottomY(list.get(i).getLeftBottomY());
                rectBean.setRightTopX(list.get(i).getRightTopX());
                rectBean.setRightTopY(list.get(i).getRightTopY());
                rectBean.setRightBottomX(list.get(i).getRightBottomX());
                rectBean.setRightBottomY(list.get(i).getRightBottomY());
                rectBean.setCheck(true);
                checkedRects.add(rectBean);
            }
        }
        return checkedRects;
    }

    //坐标字符串返回
    public List<String> getXYListDataString() {
        // Like checkedRects, this same list is cleared and refilled, so a list returned earlier
        // changes with each call.
        checkedRectTexts.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCheck()) {
                RectBean rectBean = new RectBean();
                rectBean.setLeftTopX(list.get(i).getLeftTopX());
                rectBean.setLeftTopY(list.get(i).getLeftTopY());
                rectBean.setLeftBottomX(list.get(i).getLeftBottomX());
                rectBean.setLeftBottomY(list.get(i).getLeftBottomY());
                rectBean.setRightTopX(list.get(i).getRightTopX());
                rectBean.setRightTopY(list.get(i).getRightTopY());
                rectBean.setRightBottomX(list.get(i).getRightBottomX());
                rectBean.setRightBottomY(list.get(i).getRightBottomY());
                rectBean.setCheck(true);
                checkedRectTexts.add(rectBean.toString());
            }
        }
        return checkedRectTexts;
    }


    public void drawBackground(Canvas canvas) {
        // The bitmap is drawn at its own pixel size, not scaled, and centred by the margins.
        rectF = new RectF(marginLeft(), marginTop(), mBitmap.getWidth() + marginLeft(), mBitmap.getHeight() + marginTop());
        canvas.drawBitmap(mBitmap, null, rectF, null);
    }

    /**
     * Half of the spare width. For example, a 1080-wide view with an 800-wide bitmap gives (1080 -
     * 800) / 2 = 140. A bitmap wider than the view gives a negative margin.
     */
    private int marginLeft() {
        return (getWidth() - mBitmap.getWidth()) / 2;
    }

    private int marginTop() {
        return (getHeight() - mBitmap.getHeight()) / 2;
    }

    public void drawTopicRect(Canvas canvas) {
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Paint paint = new Paint();
                paint.setStrokeWidth(4);
                paint.setColor(Color.parseColor("#801962E8"));
                if (list.get(i).isCheck()) {
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                }
                // The fill style marks checked rectangles; unchecked ones are only outlined. Both
                // use the same translucent colour.
                canvas.drawRect(list.get(i).getLeftTopX() + marginLeft(), list.get(i).getLeftTopY() + marginTop(), list.get(i).getRightBottomX() + marginLeft(), list.get(i).getRightBottomY() + marginTop(), paint);

                labelPaint.setTextSize(30f);
                labelPaint.setStyle(Paint.Style.FILL);

                labelPaint.setColor(Color.parseColor("#B0FFFFFF"));
                // Label box 160 wide and 50 high, anchored at the bottom-right corner. With
                // right-bottom (500, 600) and margins (140, 100), it spans x 480–640 and y
                // 650–700, and the text below starts at (490, 690).
                canvas.drawRect(list.get(i).getRightBottomX() - 160 + marginLeft(), list.get(i).getRightBottomY() - 50 + marginTop(), list.get(i).getRightBottomX() + marginLeft(), list.get(i).getRightBottomY() + marginTop(), labelPaint);

                String text = "";
                // The label text and colour depend on the check flag, so they follow each toggle
                // after postInvalidate.
                if (!list.get(i).isCheck()) {
                    text = "加入错题本";
                    labelPaint.setColor(Color.parseColor("#333333"));
                } else {
                    text = "移除错题本";
                    labelPaint.setColor(Color.parseColor("#EB4445"));

                }
                canvas.drawText(text, list.get(i).getRightBottomX() - 150 + marginLeft(), list.get(i).getRightBottomY() - 10 + marginTop(), labelPaint);

                labelPaint.setColor(Color.parseColor("#B0FFFFFF"));
                // Edit box 70 wide and 40 high at the bottom-left corner. onTouchEvent tests
                // exactly this area, so the two must change together.
                canvas.drawRect(list.get(i).getLeftTopX() + marginLeft(), list.get(i).getLeftBottomY() - 40 + marginTop(), list.get(i).getLeftTopX() + 70 + marginLeft(), list.get(i).getLeftBottomY() + marginTop(), labelPaint);
                labelPaint.setColor(Color.parseColor("#1962E8"));
                Log.d("marginLeft()", marginLeft() + "");
                canvas.drawText("编辑", list.get(i).getLeftBottomX() + 5 + marginLeft(), list.get(i).getLeftBottomY() - 5 + marginTop(), labelPaint);

            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled, so a check flips when the finger goes down, not when it
        // lifts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    RectBean rectBean = list.get(i);
                    // Hit test for the edit box drawn in drawTopicRect. Its x range comes from
                    // getLeftTopX and its y range from getLeftBottomY, each with the margins
                    // added.
                    if (list.get(i).getLeftTopX() + marginLeft() <= x &&
                            x <= list.get(i).getLeftTopX() + 70 + marginLeft()) {
                        Log.d("yyy1", list.get(i).getLeftTopY() + "");
                        Log.d("yyy2", list.get(i).getLeftTopY() + 70 + "");
                        if (list.get(i).getLeftBottomY() - 40 + marginTop() <= y &&
                                y <= list.get(i).getLeftBottomY() + marginTop()) {
                            mViewClick.onEditClick(i, rectBean);
                            postInvalidate();
                            // Returning here means the rectangle's check flag is left unchanged
                            // and no later rectangle is tested.
                            return false;
                        }
                    }

                    // A body hit uses the left-top to right-top span for x and the left-top to
                    // left-bottom span for y. A point where rectangles overlap toggles each of
                    // them.
                    if (rectBean.getLeftTopX() + marginLeft() <= x &&
                            x <= rectBean.getRightTopX() + marginLeft() &&
                            rectBean.getLeftTopY() + marginTop() <= y &&
                            y <= rectBean.getLeftBottomY() + marginTop()) {
                        // The listener receives the new state, so true means the rectangle has
                        // just become checked.
                        if (rectBean.isCheck()) {
                            rectBean.setCheck(false);
                            mViewClick.onClick(false);

                        } else {
                            rectBean.setCheck(true);
                            mViewClick.onClick(true);

                        }
                        postInvalidate();
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * Receives the toggle and edit callbacks. onTouchEvent calls it without a null check, so it
     * must be set before touches can hit a rectangle.
     */
    private onViewClick mViewClick;

    public interface onViewClick {
        public void onClick(boolean checked);

        public void onEditClick(int pos, RectBean rectBean);
    }

    public void setOnViewClick(onViewClick mViewClick) {
        this.mViewClick = mViewClick;
    }
}
