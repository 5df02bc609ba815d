/*
 * Wraps one banner JSON object, giving its image "path" (an empty string when absent) and the
 * "productid" it links to (-1 when absent).
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerModel extends CommonModel {
    public BannerModel(JSONObject object) {
        super(object);
    }

    public String getImageURL() {
        try {
            return obj.getString("path");
        } catch (JSONException ignored) {
        }
        return "";
    }

    public int getProductID() {
        try {
            return obj.getInt("productid");
        } catch (JSONException ignored) {
        }
        return -1;
    }
}
