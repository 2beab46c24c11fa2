/*
 * Stand-in for the calendar library's month view: a grid of one month's days, Sunday first.
 * Days in mRecordTimeInfo.nDayBits are drawn with a mark (when nYear/nMonth name the shown
 * month), the selected day is filled, a tap on a day selects it and reports selectDay, and the
 * month/year steps report updateCalendar with the new month (1-based) and return "yyyy/M".
 * updateCalendar() only redraws.
 */
package com.dvr.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CalendarView extends View {

    /** Days of one month that hold recordings. */
    public static class RecordTimeInfo {
        public Set<Integer> nDayBits = new HashSet<Integer>();
        public int nYear;
        public int nMonth;
    }

    public RecordTimeInfo mRecordTimeInfo = new RecordTimeInfo();

    private static final int COLUMNS = 7;
    private static final int ROWS = 6;
    private final Calendar shown = Calendar.getInstance();
    private int selectedYear, selectedMonth, selectedDay;
    private UpdateCalendarInterface updateCalendarInterface;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shown.set(Calendar.DAY_OF_MONTH, 1);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(Color.rgb(0x03, 0xA9, 0xF4));
        selectPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
    }

    public void setUpdateCalendarInterface(UpdateCalendarInterface updateCalendarInterface) {
        this.updateCalendarInterface = updateCalendarInterface;
    }

    public int getCurrentYear() {
        return shown.get(Calendar.YEAR);
    }

    public int getCurrentMonth() {
        return shown.get(Calendar.MONTH) + 1;
    }

    public String setNextViewYearItem() {
        return move(Calendar.YEAR, 1);
    }

    public String setPrevViewYearItem() {
        return move(Calendar.YEAR, -1);
    }

    public String setNextViewMonthItem() {
        return move(Calendar.MONTH, 1);
    }

    public String setPrevViewMonthItem() {
        return move(Calendar.MONTH, -1);
    }

    private String move(int field, int amount) {
        shown.add(field, amount);
        invalidate();
        if (updateCalendarInterface != null) {
            updateCalendarInterface.updateCalendar(getCurrentYear(), getCurrentMonth());
        }
        return String.format(Locale.ENGLISH, "%d/%d", getCurrentYear(), getCurrentMonth());
    }

    /** Redraw only. */
    public void updateCalendar() {
        invalidate();
    }

    /** Shows the month (0-based) and selects the day in it, reporting the selection. */
    public void setInitSelectedCalender(int year, int month, int day) {
        shown.set(year, month, 1);
        select(day);
    }

    private void select(int day) {
        selectedYear = getCurrentYear();
        selectedMonth = getCurrentMonth();
        selectedDay = day;
        invalidate();
        if (updateCalendarInterface != null) {
            updateCalendarInterface.selectDay(selectedYear, selectedMonth, day, false);
        }
    }

    private int firstColumn() {
        return shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * ROWS / COLUMNS / 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / (float) COLUMNS;
        float cellH = getHeight() / (float) ROWS;
        textPaint.setTextSize(cellH / 2);
        boolean marksThisMonth = mRecordTimeInfo.nYear == getCurrentYear() && mRecordTimeInfo.nMonth == getCurrentMonth();
        int days = shown.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int cell = firstColumn() + day - 1;
            float cx = (cell % COLUMNS + 0.5f) * cellW;
            float cy = (cell / COLUMNS + 0.5f) * cellH;
            if (day == selectedDay && selectedYear == getCurrentYear() && selectedMonth == getCurrentMonth()) {
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) / 2, selectPaint);
            }
            if (marksThisMonth && mRecordTimeInfo.nDayBits.contains(day)) {
                canvas.drawRect(cx - cellW / 3, cy + cellH / 3, cx + cellW / 3, cy + cellH / 2, markPaint);
            }
            canvas.drawText(String.valueOf(day), cx, cy + cellH / 6, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int column = (int) (event.getX() * COLUMNS / getWidth());
            int row = (int) (event.getY() * ROWS / getHeight());
            int day = row * COLUMNS + column - firstColumn() + 1;
            if (day >= 1 && day <= shown.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                select(day);
            }
        }
        return true;
    }
}
