package com.velleno.q_100.model;

/**
 * One local picture and whether it is selected in edit mode.
 */
public class ImageStateBean {

    public String imagePath;
    public boolean isSelected;

    public ImageStateBean(String imagePath, boolean isSelected) {
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }
}
