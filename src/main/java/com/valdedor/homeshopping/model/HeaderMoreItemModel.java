package com.valdedor.homeshopping.model;

/**
 * A row of the header menu dialog: a title and a drawable resource id.
 */
public class HeaderMoreItemModel {
    private String title;
    private int image;

    public HeaderMoreItemModel(String title, int image) {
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
