/*
 * Draws a ring used as a recording countdown: a grey track circle, plus an accent arc that grows
 * clockwise from the top while progress is shown. start() runs a daemon timer that posts a message
 * every 5 ms to a handler, which advances the sweep angle and redraws. Once the sweep passes 360
 * degrees the handler cancels the timer itself, and resetProgress() hides the arc and zeroes the
 * angle.
 */
package com.velleno.q_100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.velleno.q_100.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordAudioView extends View {

    private Paint mPaint;
    private Context context;
    private int CIRCLE_R = 0;
    private int CIRCLE_WIDTH = 30;
    private Timer progressTimer;
    private int countTime = 15;  //录音设置的最长时间，单位秒
    private float progress = 0;
    private boolean drawProgress = false;

    public RecordAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The radius is half of a 130 dp diameter: at density 2.0 that is 260 px, so the radius is
        // 130 px.
        CIRCLE_R = dip2px(context, 130) / 2;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(CIRCLE_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(context.getResources().getColor(R.color.splite_line_color));
        // The bounds are inset by half the 30 px stroke so the whole stroke stays inside the 2R
        // square.
        canvas.drawArc(new RectF(CIRCLE_WIDTH / 2, CIRCLE_WIDTH / 2, CIRCLE_R * 2 - CIRCLE_WIDTH / 2, CIRCLE_R * 2 - CIRCLE_WIDTH / 2), 0, 360, false, mPaint);
        if (drawProgress) {
            drawProgress(canvas);
        }
    }

    public static int dip2px(final Context context, final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Each 5 ms tick adds 360 / (15 * 1000 / 5) = 0.12 degrees, so 3000 ticks fill the
                // ring in about 15 seconds.
                progress += 360.0 / (countTime * 1000.0 / 5);
                if (progress > 360) {
                    postInvalidate();
                    progressTimer.cancel();
                } else {
                    postInvalidate();
                }
            }
        }
    };

    public void start() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // Drops ticks still queued from a previous run so they do not add to the new progress.
        mHandler.removeMessages(1);
        resetProgress();
        drawProgress = true;
        progressTimer = new Timer(true);
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }, 0, 5);
    }

    public void stop() {
        progressTimer.cancel();
    }

    public void resetProgress() {
        drawProgress = false;
        progress = 0;
        postInvalidate();
    }

    private void drawProgress(Canvas canvas) {
        mPaint.setColor(getResources().getColor(R.color.colorAccent));
        // A start angle of -90 puts the beginning of the sweep at the top of the ring.
        canvas.drawArc(new RectF(CIRCLE_WIDTH / 2, CIRCLE_WIDTH / 2, CIRCLE_R * 2 - CIRCLE_WIDTH / 2, CIRCLE_R * 2 - CIRCLE_WIDTH / 2), -90, progress, false, mPaint);
    }

}
