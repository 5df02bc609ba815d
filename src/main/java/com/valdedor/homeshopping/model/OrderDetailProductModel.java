/*
 * Wraps one product line of an order: id, quantity, display name and base price, with 0 as the
 * numeric fallback and "Not Available" for the name.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailProductModel extends CommonModel {
    public OrderDetailProductModel(JSONObject object) {
        super(object);
    }

    public int getID() {
        try {
            return obj.getInt("orderprodid");
        } catch (JSONException e) {
            return 0;
        }
    }

    public int getQuantity() {
        try {
            return obj.getInt("ordprodqty");
        } catch (JSONException e) {
            return 0;
        }
    }

    public String getTitle() {
        try {
            return obj.getString("ordproddisplayname");
        } catch (JSONException e) {
            return "Not Available";
        }
    }

    public int getPrice() {
        try {
            return obj.getInt("base_price");
        } catch (JSONException e) {
            return 0;
        }
    }

    public String getPriceFormat() {
        // Uses the default locale's grouping separator, so 12500 becomes "Rs: 12,500/-" in an
        // English locale, and a missing price gives "Rs: 0/-".
        return "Rs: " + String.format("%,d", getPrice()) + "/-";
    }
}
