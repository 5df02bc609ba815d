package com.valdedor.homeshopping.model;

/**
 * A row of the More dialog: a title and a drawable resource id.
 */
public class MoreItemModel {
    private String title;
    /**
     * A drawable resource id, not an image. Both fields are fixed by the constructor because there
     * are no setters.
     */
    private int image;

    public MoreItemModel(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
