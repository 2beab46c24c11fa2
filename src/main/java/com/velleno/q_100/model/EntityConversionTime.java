package com.velleno.q_100.model;

/**
 * The time of day of one moment, as the time ruler reads it.
 */
public class EntityConversionTime {
    private int hourOfDay;
    private int minute;
    private int second;

    public EntityConversionTime(int hourOfDay, int minute, int second) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.second = second;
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
