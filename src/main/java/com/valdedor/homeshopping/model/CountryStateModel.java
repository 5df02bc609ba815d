/*
 * Wraps one state JSON object, returning "stateid" or -1, and "statename" or "Other State", when a
 * key is absent or unreadable.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryStateModel extends CommonModel {
    public CountryStateModel(JSONObject object) {
        super(object);
    }

    public int getID() {
        try {
            return obj.getInt("stateid");
        } catch (JSONException e) {
            return -1;
        }
    }

    public String getName() {
        try {
            return obj.getString("statename");
        } catch (JSONException e) {
            return "Other State";
        }
    }
}
