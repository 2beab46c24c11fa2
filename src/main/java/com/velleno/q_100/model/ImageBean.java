package com.velleno.q_100.model;

import java.util.List;

/**
 * The local pictures of one day.
 */
public class ImageBean {

    /** the day, e.g. "2019/05/06" */
    public String time;
    public List<ImageStateBean> imageStateBeanLists;

    public ImageBean(String time, List<ImageStateBean> imageStateBeanLists) {
        this.time = time;
        this.imageStateBeanLists = imageStateBeanLists;
    }
}
