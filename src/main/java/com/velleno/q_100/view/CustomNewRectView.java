/*
 * Lets the user select cells of a 16 by 12 grid by dragging, and draws the inner grid lines plus a
 * filled square for each selected cell. onMeasure fixes the cell size. The touch handler turns the
 * start and current points into cell indexes with calculateByTouch and adds the covered cells to
 * dateSet through array2Set. onDraw paints that set, but only once canDrawRect has been set by a
 * touch-down or by setDateSet.
 */
package com.velleno.q_100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自定义绘制矩形窗口的View
 */

public class CustomNewRectView extends View {

    private static final int X_COUNT = 16;//横坐标的分割数
    private static final int Y_COUNT = 12;//纵坐标的分割数

    /**
     * Stays 0 until the parent has been laid out; once non-zero it takes precedence over this
     * view's own size for the cell size and the drawn lines.
     */
    private int mParentWidth, mParentHeight;
    private int mWidth, mHeight;
    private float preX, preY, curX, curY;
    private static final int DELTA = 5;//允许触摸时的偏移值
    private float intervalX, intervalY;//横纵坐标轴线段比例上的实际长度

    /**
     * Never set back to false in this class; until it is true, onDraw shows only the grid lines.
     */
    private boolean canDrawRect = false;
    private List<MyRect> list = new ArrayList<>();
    private List<String> listDate = new ArrayList<>();
    private Map<String, String> tmpMap = new HashMap<>();
    /**
     * Selected cells; as a set it stores each cell once even when repeated move events cover it
     * again, relying on XYLocation's equals and hashCode.
     */
    private Set<XYLocation> dateSet = new HashSet<>();
    private int[] indexArray;

    public CustomNewRectView(Context context, AttributeSet attrs) {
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
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Example: a parent of 800 by 600 pixels gives cells of 800/16 = 50 by 600/12 = 50 pixels;
        // a parent still at size 0 falls back to the measured size.
        if (mParentWidth > 0 && mParentHeight > 0) {
            intervalX = 1f * mParentWidth / X_COUNT;
            intervalY = 1f * mParentHeight / Y_COUNT;
            postInvalidate();
        } else if (mWidth > 0 && mHeight > 0) {
            intervalX = 1f * mWidth / X_COUNT;
            intervalY = 1f * mHeight / Y_COUNT;
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        curX = event.getX();
        curY = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                canDrawRect = true;//按下时开始绘制矩形
                preX = curX;
                preY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only drags running right and down from the start are applied. Cells are only
                // ever added, so shrinking the drag keeps the cells swept earlier, and cells from
                // earlier gestures stay too.
                if (curX >= preX && curY >= preY) {
                    int[] mArray = calculateByTouch(preX, preY, curX, curY);
                    array2Set(mArray);
                }
                invalidate();//重绘
                break;
            case MotionEvent.ACTION_UP:
                // A backward drift of at most DELTA pixels snaps back to the start, e.g. preX 100
                // and curX 97 gives curX 100, so a slightly slipping tap still selects its cell; a
                // 6-pixel drift adds nothing.
                if (curX < preX && preX - curX <= DELTA) {
                    curX = preX;
                }
                if (curY < preY && preY - curY <= DELTA) {
                    curY = preY;
                }
                if (curX >= preX && curY >= preY) {//不允许左上角更大
                    int[] mArray = calculateByTouch(preX, preY, curX, curY);
                    array2Set(mArray);
                }
                invalidate();//重绘
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#9571c297"));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        if (mParentWidth > 0 && mParentHeight > 0) {
            for (int i = 1; i < X_COUNT; i++) {
                canvas.drawLine(intervalX * i, 0, intervalX * i, mParentHeight, paint);
            }
            for (int i = 1; i < Y_COUNT; i++) {
                canvas.drawLine(0, intervalY * i, mParentWidth, intervalY * i, paint);
            }
            // Each cell goes in as a one-cell range in the left, top, right, bottom order that
            // drawRectByArray reads; that call leaves the paint in FILL style.
            for (XYLocation location : dateSet) {
                drawRectByArray(canvas, paint, new int[]{
                        location.indexX,
                        location.indexY,
                        location.indexX,
                        location.indexY},
                    canDrawRect);
            }
        } else if (mWidth > 0 && mHeight > 0) {
            for (int i = 1; i < X_COUNT; i++) {
                canvas.drawLine(intervalX * i, 0, intervalX * i, mHeight, paint);
            }
            for (int i = 1; i < Y_COUNT; i++) {
                canvas.drawLine(0, intervalY * i, mWidth, intervalY * i, paint);
            }
            for (XYLocation location : dateSet) {
                drawRectByArray(canvas, paint, new int[]{
                        location.indexX,
                        location.indexY,
                        location.indexX,
                        location.indexY},
                    canDrawRect);
            }
        }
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

    /**
     * Copies the elements into this view's own list, so later changes to the caller's list do not
     * reach it; the MyRect objects themselves are shared.
     */
    public void setList(List<MyRect> list) {
        this.list.clear();
        this.list.addAll(list);
        invalidate();
    }

    public List<MyRect> getList() {
        return list;
    }

    public void clearSet() {
        dateSet.clear();
        invalidate();
    }

    /**
     * Selects all 16 × 12 = 192 cells; it does not set canDrawRect, so they are filled only after
     * a touch-down or setDateSet.
     */
    public void putAllSet() {
        dateSet.clear();
        for (int i = 0; i < X_COUNT; i++) {
            for (int j = 0; j < Y_COUNT; j++) {
                dateSet.add(new XYLocation(i, j));
            }
        }
        invalidate();
    }

    public static class MyRect {
        public int x0;
        public int y0;
        public int x1;
        public int y1;
    }


    /**
     * 通过触摸坐标计算出所在的区间序号
     */
    private int[] calculateByTouch(float x0, float y0, float x1, float y1) {
        int leftIndex = 0,
            rightIndex = 0,
            topIndex = 0,
            bottomIndex = 0;
        if (mParentWidth > 0 && mParentHeight > 0 || mWidth > 0 && mHeight > 0) {
            for (int i = 0; i < X_COUNT; i++) {
                if (x0 > i * intervalX && x0 <= (i + 1) * intervalX) {
                    leftIndex = i;
                }
                if (x1 > i * intervalX && x1 <= (i + 1) * intervalX) {
                    rightIndex = i;
                }
            }
            for (int i = 0; i < Y_COUNT; i++) {
                if (y0 >= i * intervalY && y0 <= (i + 1) * intervalY) {
                    topIndex = i;
                }
                if (y1 >= i * intervalY && y1 <= (i + 1) * intervalY) {
                    bottomIndex = i;
                }
            }
        }
        return new int[]{
            leftIndex,
            rightIndex,
            topIndex,
            bottomIndex
        };
    }

    /**
     * 给定位索引值数组，绘制指定的矩形框
     */
    private void drawRectByArray(Canvas canvas, Paint paint, int[] indexs, boolean enabled) {
        if (!enabled) return;
        float mLeft = indexs[0] * intervalX;
        float mTop = indexs[1] * intervalY;
        float mRight = (1 + indexs[2]) * intervalX; //矩形右侧为坐标点的右边一个
        float mBottom = (1 + indexs[3]) * intervalY;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(mLeft, mTop, mRight, mBottom, paint);
    }

    private void array2List(int[] array) {
        judgeRect(array);

        for (int i = 0; i < listDate.size(); i++) {
            if (i == array[2]) {
                int endY = array[3];
            }
        }
    }

    private int[] judgeRect(int[] array) {
        int startX = array[0];
        int endX = array[1];
        int startY = array[2];
        int endY = array[3];

        if (startX > endX) {
            endX = startX;
        }
        return new int[]{
            startX, //start index
            endX,   //end index
            startY, //start index
            startY,
        };
    }

    /**
     * Reads {startX, endX, startY, endY} as calculateByTouch returns it and adds every cell of
     * that inclusive range; all four branches give the same cells as the general double loop.
     * Example: {1, 3, 2, 2} adds (1,2), (2,2) and (3,2).
     */
    private void array2Set(int[] array) {
        int startX = array[0];
        int endX = array[1];
        int startY = array[2];
        int endY = array[3];

        if (startX == endX && startY == endY) {//单点
            dateSet.add(new XYLocation(startX, startY));
        } else if (startX == endX && startY != endY) {//竖线
            for (int i = startY; i <= endY; i++) {
                dateSet.add(new XYLocation(startX, i));
            }
        } else if (startX != endX && startY == endY) {//横线
            for (int i = startX; i <= endX; i++) {
                dateSet.add(new XYLocation(i, startY));
            }
        } else {
            for (int i = startX; i <= endX; i++) {
                for (int j = startY; j <= endY; j++) {
                    dateSet.add(new XYLocation(i, j));
                }
            }
        }
    }

    public static class XYLocation {
        public int indexX;
        public int indexY;

        public XYLocation(int indexX, int indexY) {
            this.indexX = indexX;
            this.indexY = indexY;
        }

        @Override
        public int hashCode() {
            // Equal cells always get equal hashes; distinct cells may share one, e.g. (0,1) and
            // (1,0) both give 1 * 2 * 1234 = 2468, and equals tells them apart.
            return (indexX + 1) * (indexY + 1) * 1234;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj == null) return false;
            if (obj instanceof XYLocation) {
                XYLocation location = (XYLocation) obj;
                return indexX == location.indexX && indexY == location.indexY;
            }
            return false;
        }
    }

    /**
     * Replaces the selection with a copy of the given cells and, unlike putAllSet, enables
     * filling.
     */
    public void setDateSet(Set<XYLocation> dateSet) {
        canDrawRect = true;
        this.dateSet.clear();
        this.dateSet.addAll(dateSet);
        invalidate();
    }

    /**
     * Returns the live set; changes made through it alter the selection directly.
     */
    public Set<XYLocation> getDateSet() {
        return dateSet;
    }
}
