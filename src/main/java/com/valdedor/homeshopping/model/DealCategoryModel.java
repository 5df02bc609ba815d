/*
 * Wraps one top-deal category JSON object: the id from "topdealcategoryid" (-1 when absent) and
 * the title from "topdealcategoryname" ("Other Category" when absent).
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DealCategoryModel extends CommonModel {
    public DealCategoryModel(JSONObject object) {
        super(object);
    }

    public int getID() {
        try {
            return obj.getInt("topdealcategoryid");
        } catch (JSONException e) {
            return -1;
        }
    }

    public String getTitle() {
        try {
            return obj.getString("topdealcategoryname");
        } catch (JSONException e) {
            return "Other Category";
        }
    }

    /**
     * Returns the whole JSON text of the object rather than the title.
     */
    @Override
    public String toString() {
        return obj.toString();
    }
}
