/*
 * Draws a horizontal timeline ruler whose width spans four hours, centred on middleTime. It shows
 * a fixed centre line, hour ticks with labels, a baseline at two-thirds of the height, and
 * coloured bars below it for the recordings in remoteFileList. Dragging shifts middleTime by
 * seconds per pixel and reports it to OnTimeSeeklistener while it lies inside [sTime, eTime), with
 * a final report on release. setMiddleTime supplies the time, range and files, and the scale is
 * computed once on the first draw. Times are in milliseconds.
 */
package com.velleno.q_100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velleno.q_100.R;
import com.velleno.q_100.model.EntityConversionTime;
import com.velleno.q_100.model.RemoteFile;
import com.velleno.q_100.util.TimeUtils;

import java.util.List;

public class RuleView extends View {
    private static final int NUM = 4;
    private static final String COLOR_MOTION = "#ffffcc00";
    private static final String COLOR_PLAY_RECT = "#03A9F4";
    private static final String COLOR_MANUAL = "#71c297";
    private static final String COLOR_AI = "#8000FF";
    private static final String COLOR_ALARM = "#FF4081";
    private static final String RECORD_TIME = "time";//定时
    private static final String RECORD_MOTION = "motion";//移动侦测
    private static final String RECORD_MANUAL = "manaul";//手动录像
    private static final String RECORD_AI = "aievent";//AI事件
    private static final String RECORD_ALARM = "alarm";//报警
    /**
     * Range of the loaded recordings in milliseconds. While either value is zero, no recording
     * bars are drawn and drags report nothing to the listener.
     */
    private long sTime = 0;
    private long eTime = 0;
    private Canvas mCanvas;
    private Paint mPaint;
    private OnTimeSeeklistener onTimeSeeklistener;
    private float startX;
    private float endX;
    public int mViewHeight;
    public int mViewWidth;
    private double millsWidthPrecent;//设备的真实宽度占4小时数据
    private double timePrecent;//每个像素点对应的时间差
    private boolean isTouching = false;//此sunView 是否被消费
    private RectF rectF = new RectF();
    private RectF StartAndEndRectF = new RectF();
    private List<RemoteFile> remoteFileList;
    /**
     * While this public flag is true, onTouchEvent consumes every event without moving the time.
     */
    public boolean isRecording = false;//是否正在录像
    /**
     * The centre time is kept as a string and converted with TimeUtils wherever a number is
     * needed.
     */
    private String middleTime = TimeUtils.long2String(System.currentTimeMillis());
    private int m_middleLineResource;
    private int m_RuleDegResource;
    /**
     * 用来擦除的Paint
     */
    private Paint m_clearPaint = new Paint();

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        m_middleLineResource = getResources().getColor(R.color.window_frame_selected_color);
        m_RuleDegResource = getResources().getColor(R.color.black);
    }

    // 擦除画布
    private void clearView(Canvas canvas) {
        canvas.drawPaint(m_clearPaint);
    }

    private void initData() {
        // The null check makes this run only once, on the first draw, so the size and scale taken
        // here are not refreshed if the view is resized later. A width already set on the public
        // mViewWidth is kept.
        if (mPaint == null) {
            mPaint = new Paint();
            mViewHeight = getHeight();//View 高度
            if (mViewWidth == 0) {
                mViewWidth = getWidth();
            }
            // The view spans 4 hours (14400 s). With a width of 1440 px this gives 0.1 px per
            // second, and timePrecent is its inverse, 10 s per pixel.
            millsWidthPrecent = mViewWidth * 1.0 / (60 * 60 * 4);//设备的真实宽度占4小时数据
            timePrecent = (60 * 60 * 4) * 1.0 / mViewWidth;//每个像素点对应的时间差
        }

    }


    private void drawView(Canvas canvas) {
        this.mCanvas = canvas;
        drawMiddleLine();//中间刻度线
        drawRuleDeg();
    }

    protected void onDraw(Canvas canvas) {
        clearView(canvas);
        initData();
        drawView(canvas);
        super.onDraw(canvas);
    }

    /**
     * 绘制刻度线左右四条
     */
    private void drawRuleDeg() {
        mPaint.setColor(m_RuleDegResource);
        mPaint.setTextSize(mViewHeight / 8);
        EntityConversionTime entityConversionTime = TimeUtils.getCurrentTimeEntity(middleTime);//中间时间生成一个实体方便计算
        // These are the seconds to the next full hour and the seconds since the last one. At
        // 10:15:30, leftdTime is 44*60 + 30 = 2670 and rightTime is 15*60 + 30 = 930, which sum to
        // 3600.
        int leftdTime = (60 - entityConversionTime.getMinute() - 1) * 60 + (60 - entityConversionTime.getSecond());
        int rightTime = entityConversionTime.getMinute() * 60 + entityConversionTime.getSecond();
        int hour = entityConversionTime.getHourOfDay();

        // In that example the current hour's tick sits 930 s left of centre and the previous hour
        // a further 3600 s left. The next two hours sit 2670 s and 6270 s to the right.
        drawLineText((float) (mViewWidth / 2 - (rightTime + 3600) * millsWidthPrecent), hour - 1);
        drawLineText((float) (mViewWidth / 2 - rightTime * millsWidthPrecent), hour);
        drawLineText((float) (mViewWidth / 2 + leftdTime * millsWidthPrecent), hour + 1);
        drawLineText((float) (mViewWidth / 2 + (leftdTime + 3600) * millsWidthPrecent), hour + 2);

        // The baseline is at two-thirds of the height, and recording bars fill the band below it.
        mCanvas.drawLine(0, mViewHeight * 2 / 3, mViewWidth, mViewHeight * 2 / 3, mPaint);
        //绘制有录像的部分
        if (sTime != 0 && eTime != 0) {
            // Visible window in milliseconds: half the width times seconds per pixel on each side
            // of the centre. For example, 720 px * 10 s * 1000 gives 2 hours either way.
            long begintime = (long) (TimeUtils.string2long(middleTime) - mViewWidth / 2 * timePrecent * 1000);
            long endtime = (long) (TimeUtils.string2long(middleTime) + mViewWidth / 2 * timePrecent * 1000);
            if (remoteFileList != null && remoteFileList.size() > 0) {
                for (RemoteFile remoteFile : remoteFileList) {
                    drawByStartAndEnd(begintime, endtime, remoteFile.getStartT(), remoteFile.getEndT(), remoteFile.recordType);
                }
            }
        }

    }

    /**
     * 根据开始时间结束时间画矩形（录像时间）
     */
    private void drawByStartAndEnd(long sttTime, long endTime, long startTime, long endTime2, String recordtype) {

        // First case: a recording that starts before the left edge but ends at or after it is
        // drawn from x = 0.
        if (startTime >= sttTime - (endTime2 - startTime) && startTime < sttTime && endTime2 >= sttTime) {
            // Recording types pick a colour. Scheduled recordings and any type not matched here
            // use the play colour.
            if (RECORD_MOTION.equals(recordtype)) {
                mPaint.setColor(Color.parseColor(COLOR_MOTION));
            } else if (RECORD_TIME.equals(recordtype)) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (RECORD_MANUAL.equals(recordtype)) {
                mPaint.setColor(Color.parseColor(COLOR_MANUAL));
            } else if (RECORD_AI.equals(recordtype)) {
                mPaint.setColor(Color.parseColor(COLOR_AI));
            } else {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            }
            StartAndEndRectF.left = 0;
            StartAndEndRectF.top = mViewHeight * 2 / 3;
            // The millisecond difference is divided by 1000 in long arithmetic, so it is cut to
            // whole seconds before being scaled to pixels. The right edge may lie past the view
            // width when a recording outlasts the window.
            StartAndEndRectF.right = (float) ((endTime2 - sttTime) / 1000 * millsWidthPrecent);
            StartAndEndRectF.bottom = mViewHeight;
            mCanvas.drawRect(StartAndEndRectF, mPaint);
        } else if (startTime >= sttTime && startTime < endTime) {
            if (RECORD_MOTION.equals(recordtype)) {
                mPaint.setColor(Color.parseColor(COLOR_MOTION));
            } else if (RECORD_TIME.equals(recordtype)) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (RECORD_MANUAL.equals(recordtype)) {
                mPaint.setColor(Color.parseColor(COLOR_MANUAL));
            } else if (RECORD_AI.equals(recordtype)) {
                mPaint.setColor(Color.parseColor(COLOR_AI));
            } else {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            }
            StartAndEndRectF.left = (float) ((startTime - sttTime) / 1000 * millsWidthPrecent);
            StartAndEndRectF.top = mViewHeight * 2 / 3;
            StartAndEndRectF.right = (float) ((endTime2 - sttTime) / 1000 * millsWidthPrecent);
            StartAndEndRectF.bottom = mViewHeight;
            mCanvas.drawRect(StartAndEndRectF, mPaint);
        }
    }

    /**
     * 绘制刻度线下文字
     */
    private void drawLineText(float x, int hour) {
        // The label box is 40 px wide, centred on the tick, and lies between one-third and
        // one-half of the height.
        rectF.left = x - 20;
        rectF.top = mViewHeight / 3;
        rectF.right = x + 20;
        rectF.bottom = mViewHeight / 2;
        // For a day hour of 0 to 23, the callers pass values from -1 to 25, and these checks fold
        // them back into range. For example, 25 becomes 1 and -1 becomes 23.
        if (hour > 23) {//大于24的hour 转换为正常的
            hour = hour - 24;
        }
        if (hour == -1) {
            hour = 23;
        }

        // Single-digit hours are zero-padded, so 7 shows as 07:00.
        if (hour > 9) {
            drawCenterView(rectF, mCanvas, mPaint, hour + ":00");
        } else {
            drawCenterView(rectF, mCanvas, mPaint, "0" + hour + ":00");
        }

        // A 10 px tick rises from the baseline at the label's x.
        mCanvas.drawLine(x, mViewHeight * 2 / 3 - 10, x, mViewHeight * 2 / 3, mPaint);
    }

    /**
     * 绘制中间竖线
     */
    private void drawMiddleLine() {
        mPaint.setColor(m_middleLineResource);
        // This stroke width stays on the shared paint, so it also applies to the baseline and
        // ticks drawn afterwards.
        mPaint.setStrokeWidth(2);
        mCanvas.drawLine(mViewWidth / 2, 4, mViewWidth / 2, mViewHeight - 4, mPaint);
    }


    /**
     * 居中绘制文字
     */
    private void drawCenterView(RectF textRectF, Canvas canvas, Paint RulePaint, String Text) {
        // 计算文本高度 居中绘制
        RulePaint.setTextSize(28);
        Paint.FontMetricsInt fontMetricsInt = RulePaint.getFontMetricsInt();
        // Centres the text vertically in the box; the font metrics top is negative, so subtracting
        // it moves down to the baseline. It is measured with the drawing size, 28, which also
        // stays set on the paint.
        int baseline = (int) (textRectF.top + (textRectF.bottom - textRectF.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top);
        // 设置居中
        RulePaint.setTextAlign(Paint.Align.CENTER);
        RulePaint.setAntiAlias(true);
        canvas.drawText(Text, textRectF.centerX(), baseline, RulePaint);
    }

    /**
     * 绘制中间时间
     */
    private void drawTextTopMiddle(String middleTime) {
        this.middleTime = middleTime;
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mViewHeight / 6);
        RectF textRectF = new RectF(0, 0, mViewWidth, mViewHeight / 3);
        drawCenterView(textRectF, mCanvas, mPaint, middleTime);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While recording, returning true keeps the gesture's events coming to this view, but
        // nothing moves.
        if (isRecording) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                startX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                // Dragging left gives a positive distance and moves the time forward. At 10 s per
                // pixel, a 5 px drag to the left adds 50 000 ms.
                float distance = startX - endX;
                if (distance != 0) {
                    middleTime = TimeUtils.long2String((long) (TimeUtils.string2long(middleTime) + timePrecent * distance * 1000));
                }
                invalidate();
                // The start point is reset on each move, so every step adds only the distance
                // since the previous event.
                startX = event.getX();
                if (sTime != 0 && eTime != 0) {
                    long dragTime = TimeUtils.string2long(middleTime);
                    // Seeks are reported only inside [sTime, eTime), and isMoving set to true
                    // marks a drag that is still in progress.
                    if (onTimeSeeklistener != null && dragTime >= sTime && dragTime < eTime) {
                        onTimeSeeklistener.updatePlay(dragTime, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //撒手之后保存当前点击的时间
                startX = 0;
                endX = 0;
                // On release or cancel, the final time is reported once with isMoving false, under
                // the same range check.
                if (sTime != 0 && eTime != 0) {
                    long times = TimeUtils.string2long(middleTime);
                    if (onTimeSeeklistener != null && times >= sTime && times < eTime) {
                        onTimeSeeklistener.updatePlay(times, false);
                    }
                }
                isTouching = false;
                break;
        }
        return true;
    }


    public interface OnTimeSeeklistener {
        /**
         * 更新播放器的时间
         *
         * @param clickTime 鼠标滑动时点击的时间
         * @param isMoving  是否在滑动中
         */
        void updatePlay(long clickTime, boolean isMoving);
    }

    public void setOnTimeSeeklistener(OnTimeSeeklistener onTimeSeeklistener) {
        this.onTimeSeeklistener = onTimeSeeklistener;
    }


    /**
     * 绘制时间轴
     */
    public void setMiddleTime(String middleTime, long startT, long endT, List<RemoteFile> fileList) {
        // The time, range and file list are replaced together and then redrawn, because the bars
        // and the seek range come from these values.
        this.middleTime = middleTime;
        this.sTime = startT;
        this.eTime = endT;
        this.remoteFileList = fileList;
        invalidate();
    }

    /**
     * 获取当前进度条的时间
     */
    public long getMiddleTimeByLong() {
        return TimeUtils.string2long(middleTime);
    }

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    public boolean getIsTouching() {
        return isTouching;
    }
}
