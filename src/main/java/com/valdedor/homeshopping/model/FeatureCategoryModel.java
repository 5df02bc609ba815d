/*
 * Wraps one feature group JSON object with its "pfg_name" and "pfg_id"; any exception while
 * reading returns "Other Feature" or -1.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONObject;

public class FeatureCategoryModel extends CommonModel {
    public FeatureCategoryModel(JSONObject object) {
        super(object);
    }

    public String getName() {
        try {
            return obj.getString("pfg_name");
        } catch (Exception e) {
            return "Other Feature";
        }
    }

    public int getID() {
        try {
            return obj.getInt("pfg_id");
        } catch (Exception e) {
            return -1;
        }
    }
}
