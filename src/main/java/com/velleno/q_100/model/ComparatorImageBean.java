package com.velleno.q_100.model;

/**
 * One local picture with its day and modification time, for sorting.
 */
public class ComparatorImageBean {

    public String imagePath;
    public String imageTimes;
    public long lastModified;

    public ComparatorImageBean(String imagePath, String imageTimes, long lastModified) {
        this.imagePath = imagePath;
        this.imageTimes = imageTimes;
        this.lastModified = lastModified;
    }
}
