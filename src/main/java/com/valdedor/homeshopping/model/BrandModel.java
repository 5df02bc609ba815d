/*
 * Wraps one brand JSON object, reading "brandid" (-1 when absent) and "branddisplayname" ("Other
 * Brand" when absent).
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandModel extends CommonModel {
    public BrandModel(JSONObject object) {
        super(object);
    }

    public int getID() {
        try {
            return obj.getInt("brandid");
        } catch (JSONException e) {
            return -1;
        }
    }

    public String getName() {
        try {
            return obj.getString("branddisplayname");
        } catch (JSONException e) {
            return "Other Brand";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BrandModel) {
            BrandModel temp = (BrandModel) o;
            // Brands are equal when their ids match, so list lookups such as contains or indexOf
            // find a brand by its id, whatever the instance.
            return temp.getID() == getID();
        } else {
            return super.equals(o);
        }
    }

    /**
     * Returns the display name, so any widget that renders items through toString shows the
     * brand's name.
     */
    @Override
    public String toString() {
        return getName();
    }
}
