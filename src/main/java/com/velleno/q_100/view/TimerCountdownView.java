/*
 * Draws a countdown ring and drives it with a main-thread Handler. setMaxTime converts minutes to
 * whole seconds, and updateView resets to the full time and schedules tick one second later. Each
 * tick lowers the count, redraws and tells listeners the seconds left as text, then either
 * reschedules itself or, at zero, reports the end. Detaching the view removes any pending tick.
 */
package com.velleno.q_100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring that empties while a countdown runs; its listeners get the seconds left each second and
 * are told when the time is up.
 */
public class TimerCountdownView extends View {

    public interface CountdownTimerListener {
        void onCountDown(String time);

        void onTimeArrive(boolean arrive);
    }

    private final List<CountdownTimerListener> listeners = new ArrayList<CountdownTimerListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int maxSeconds;
    private int leftSeconds;

    public TimerCountdownView(Context context) {
        super(context);
    }

    public TimerCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param minutes length of the countdown
     */
    public void setMaxTime(double minutes) {
        // Rounded to whole seconds: 1.5 minutes gives 90, and 0.01 gives round(0.6) = 1.
        maxSeconds = (int) Math.round(minutes * 60);
        leftSeconds = maxSeconds;
    }

    public void addCountdownTimerListener(CountdownTimerListener listener) {
        listeners.add(listener);
    }

    /** Starts the countdown from the full time. */
    public void updateView() {
        // Removing a pending tick first keeps a restart from running two chains at once, which
        // would count down twice per second.
        handler.removeCallbacks(tick);
        leftSeconds = maxSeconds;
        invalidate();
        handler.postDelayed(tick, 1000);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            leftSeconds--;
            invalidate();
            // Listeners are walked over a copy, so one that adds a listener during its callback
            // does not break the loop.
            for (CountdownTimerListener l : new ArrayList<CountdownTimerListener>(listeners)) {
                l.onCountDown(leftSeconds + "s");
            }
            if (leftSeconds <= 0) {
                for (CountdownTimerListener l : new ArrayList<CountdownTimerListener>(listeners)) {
                    l.onTimeArrive(true);
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(4, getWidth() / 20f);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        // The blue arc starts at the top (-90 degrees) and shrinks with the time left: 45 of 90
        // seconds sweeps 180 degrees. A zero max draws no arc instead of dividing by zero.
        float sweep = maxSeconds == 0 ? 0 : 360f * leftSeconds / maxSeconds;
        canvas.drawArc(oval, -90, sweep, false, paint);
    }
}
