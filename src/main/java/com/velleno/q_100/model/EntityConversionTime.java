package com.velleno.q_100.model;

/**
 * One moment split into its calendar fields (month 1-based), as the time ruler reads them.
 */
public class EntityConversionTime {
    private int year;
    private int month;
    private int day;
    private int hourOfDay;
    private int minute;
    private int second;

    public EntityConversionTime(int year, int month, int day, int hourOfDay, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.second = second;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
