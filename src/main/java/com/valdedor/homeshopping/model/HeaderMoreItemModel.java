package com.valdedor.homeshopping.model;

/**
 * A row of the header menu dialog: a title and a drawable resource id, like a More dialog row.
 */
public class HeaderMoreItemModel extends MoreItemModel {

    /**
     * Adds no fields or behaviour to MoreItemModel; it is only a separate type for the header
     * menu's rows.
     */
    public HeaderMoreItemModel(String title, int image) {
        super(title, image);
    }
}
