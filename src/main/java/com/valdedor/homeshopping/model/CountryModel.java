/*
 * Wraps one country JSON object: "countryid" (-1 when absent) and "countryname" ("Other Country"
 * when absent).
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryModel extends CommonModel {
    public CountryModel(JSONObject object) {
        super(object);
    }

    public int getID() {
        try {
            return obj.getInt("countryid");
        } catch (JSONException e) {
            return -1;
        }
    }

    public String getName() {
        try {
            return obj.getString("countryname");
        } catch (JSONException e) {
            return "Other Country";
        }
    }

    /**
     * True only when "enabled" reads as the number 1; 0, any other number, or a missing key gives
     * false.
     */
    public boolean isEnabled(){
        try {
            return obj.getInt("enabled")==1;
        } catch (JSONException e) {
            return false;
        }
    }
}
