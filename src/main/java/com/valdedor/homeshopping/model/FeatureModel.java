/*
 * Wraps one feature option JSON object, its "pfgo_value" text and its "pfgo_id" number, with
 * "Other" and -1 as fallbacks.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureModel extends CommonModel {
    public FeatureModel(JSONObject object) {
        super(object);
    }

    public String getName() {
        try {
            return obj.getString("pfgo_value");
        } catch (JSONException e) {
            return "Other";
        }
    }

    public int getID() {
        try {
            return obj.getInt("pfgo_id");
        } catch (JSONException e) {
            return -1;
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Options are equal when their ids match, and toString gives the value text, so lists find an
     * option by id and widgets show it by name.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FeatureModel) {
            FeatureModel temp = (FeatureModel) o;
            return temp.getID() == getID();
        } else {
            return super.equals(o);
        }
    }
}
