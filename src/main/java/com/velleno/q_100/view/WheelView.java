/*
 * Draws a vertical picker of up to five adapter items around the current one and turns vertical
 * drags into item steps. Apart from its initial value, currentItem is changed only in
 * setCurrentItem, which ignores a missing or empty adapter and rejects out-of-range indices unless
 * the wheel is cyclic, in which case it wraps them. Listeners are notified only when the index
 * really changes. onMeasure sizes the view from the longest item plus the label, onDraw renders
 * the window around the current item, and onTouchEvent turns accumulated drag distance into whole
 * item steps.
 */
package com.velleno.q_100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hh.timeselector.timeutil.datedialog.WheelAdapter;
import com.velleno.q_100.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: shows the adapter's items around the current one (in the middle,
 * followed by the label) and moves one item for each item height dragged up or down. A cyclic
 * wheel wraps from the last item to the first. Each change of the current item is told to the
 * changing listeners.
 */
public class WheelView extends View {

    /**
     * Text size of the items in pixels; callers set it to suit the screen before the wheel draws.
     */
    public int TEXT_SIZE = 24;

    /**
     * An odd count, so the current item sits in the middle with two items above it and two below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private String label;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastTouchY;
    private float scrollDistance;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A shorter list (e.g. fewer days in the month) keeps the current item in range.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            // Going through setCurrentItem lets listeners hear of the change; with 28 items, index
            // 30 moves to 27. With an empty adapter that call returns early and the index stays.
            setCurrentItem(adapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps both ways: with 12 items, 13 becomes 1 and -1 becomes 11. The extra + count
            // keeps Java's negative remainder from giving a negative index.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        // Each row is twice the text size, so at the default size of 24 a 48 px drag moves one
        // item.
        return TEXT_SIZE * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(TEXT_SIZE);
        int maxLength = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 1);
        // The width is one digit's width for each character of the longest item, plus the label
        // and one more character, plus TEXT_SIZE of padding. With no adapter, two characters are
        // assumed.
        int width = (int) (paint.measureText("0") * (maxLength + (label == null ? 0 : label.length() + 1))) + TEXT_SIZE;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        paint.setTextSize(TEXT_SIZE);
        paint.setTextAlign(Paint.Align.CENTER);
        int itemHeight = getItemHeight();
        int centerY = getHeight() / 2;
        int count = adapter.getItemsCount();
        // Runs i from -2 to 2 relative to the current item; a non-cyclic wheel skips positions
        // before the first item or after the last.
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (i == 0 && label != null) {
                text = text + label;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight + TEXT_SIZE / 3f, paint);
        }
        paint.setColor(Color.GRAY);
        // The two lines frame the middle row, half an item height above and below the center.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                scrollDistance = 0;
                // Keeps the parent from intercepting the drag until the finger lifts or the
                // gesture is cancelled.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up gives a positive distance and moves to later items. The cast
                // truncates toward zero, so only whole item heights step and the rest carries
                // over: 110 px at an item height of 48 steps 2 items and keeps 14.
                scrollDistance += lastTouchY - event.getY();
                lastTouchY = event.getY();
                int steps = (int) (scrollDistance / getItemHeight());
                if (steps != 0) {
                    scrollDistance -= steps * getItemHeight();
                    setCurrentItem(currentItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
