/*
 * Lets the user draw up to four rectangles by dragging. The touch-down point becomes the top-left
 * corner and the release point, clamped to the view's width and height, the bottom-right; a
 * rectangle is kept only if it runs right and down. onDraw outlines the stored rectangles and,
 * during a drag, the one from preX/preY to curX/curY; zeroing all four coordinates after a kept
 * release ends that outline.
 */
package com.velleno.q_100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义绘制矩形窗口的View
 */

public class CustomRectView extends View {

    private int mParentWidth, mParentHeight;

    public CustomRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            mParentWidth = parent.getWidth();
            mParentHeight = parent.getHeight();
        }
    }

    /**
     * Pixel coordinates truncated from the touch floats; all four at 0 means no rectangle is in
     * progress.
     */
    private int preX, preY, curX, curY;
    private List<MyRect> list = new ArrayList<>();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        curX = (int) event.getX();
        curY = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                preX = curX;
                preY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the right and bottom edges are clamped; coordinates left of or above the
                // view pass through unchanged.
                if (curX > getWidth()) {
                    curX = getWidth();
                }
                if (curY > getHeight()) {
                    curY = getHeight();
                }
                invalidate();//重绘
                break;
            case MotionEvent.ACTION_UP:
                if (curX > getWidth()) {
                    curX = getWidth();
                }
                if (curY > getHeight()) {
                    curY = getHeight();
                }
                MyRect rect = new MyRect();
                rect.x0 = preX;
                rect.x1 = curX;
                rect.y0 = preY;
                rect.y1 = curY;

                // A rejected release keeps the coordinates and does not redraw, so the last
                // outline stays until the next touch-down.
                if (rect.x0 <= rect.x1 && rect.y0 <= rect.y1) {//不允许左上角更大
                    // A fifth rectangle is dropped, yet the in-progress outline is still cleared
                    // below.
                    if (list.size() < 4) {
                        list.add(rect);
                    }
                    preX = curX = preY = curY = 0;
                    invalidate();//重绘
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        //绘制矩形
        if (list.size() > 0) {
            drawRects(list, canvas, paint);
        }
        // Nothing in progress, which is also the state before the first touch.
        if (preX == 0 && preY == 0 && curX == 0 && curY == 0) {
            return;
        }
        canvas.drawRect(preX, preY, curX, curY, paint);

        Log.e("dev_", "" + preX + ":" + preY + ":" + curX + ":" + curY);
    }

    /**
     * 绘制矩形
     */
    private void drawRects(List<MyRect> list, Canvas canvas, Paint paint) {
        for (int i = 0; i < list.size(); i++) {
            MyRect rect = list.get(i);
            canvas.drawRect(rect.x0, rect.y0, rect.x1, rect.y1, paint);
        }
    }

    public void setList(List<MyRect> list) {
        this.list.clear();
        this.list.addAll(list);
        invalidate();
    }

    /**
     * Returns the live list; only setList copies elements.
     */
    public List<MyRect> getList() {
        return list;
    }

    public void clearList() {
        list.clear();
        invalidate();
    }

    public static class MyRect {
        public int x0;
        public int y0;
        public int x1;
        public int y1;
    }
}
