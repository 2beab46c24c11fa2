/*
 * Stand-in for the calendar library's callback: the shown month changed (month 1-based), or a
 * day was tapped.
 */
package com.dvr.calendar;

public interface UpdateCalendarInterface {
    void updateCalendar(int year, int month);

    void selectDay(int year, int month, int day, boolean isSelectMonthToNext);
}
