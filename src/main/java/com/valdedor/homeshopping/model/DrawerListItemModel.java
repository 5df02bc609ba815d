/*
 * Wraps one drawer category entry: "categoryid" or -1, and "catdisplayname" or "Unknown Category".
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawerListItemModel extends CommonModel {
    public DrawerListItemModel(JSONObject object) {
        super(object);
    }

    public int getID() {
        try {
            return obj.getInt("categoryid");
        } catch (JSONException e) {
            return -1;
        }
    }

    public String getName() {
        try {
            return obj.getString("catdisplayname");
        } catch (JSONException e) {
            return "Unknown Category";
        }
    }

    public String getImageURL() {
        try {
            return obj.getString("catappimage");
        } catch (JSONException e) {
            // Unlike the other getters, this one returns null when "catappimage" is absent, so
            // callers need a null check before loading an image.
            return null;
        }
    }
}
