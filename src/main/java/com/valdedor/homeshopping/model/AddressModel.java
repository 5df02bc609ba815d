/*
 * Wraps one shipping-address JSON object and reads each field by its "ship" key on demand,
 * returning a fallback instead of throwing when a key is absent or of the wrong type. Numeric ids
 * and the zip return -1. The names, company, city, destination and street return their own label
 * text, and phone, country and state names return an empty string.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressModel extends CommonModel {
    public AddressModel(JSONObject object) {
        super(object);
    }

    public int getID() {
        try {
            return obj.getInt("shipid");
        } catch (JSONException ignored) {
        }
        return -1;
    }

    public String getFirstName() {
        try {
            return obj.getString("shipfirstname");
        } catch (JSONException ignored) {
        }
        // A missing name comes back as the placeholder words themselves, so a view shows "First
        // Name" rather than a blank.
        return "First Name";
    }

    public String getLastName() {
        try {
            return obj.getString("shiplastname");
        } catch (JSONException ignored) {
        }
        return "Last Name";
    }

    public String getCompanyName() {
        try {
            return obj.getString("shipcompany");
        } catch (JSONException ignored) {
        }
        return "Company";
    }

    public String getCity() {
        try {
            return obj.getString("shipcity");
        } catch (JSONException ignored) {
        }
        return "City";
    }

    public String getDestination() {
        try {
            return obj.getString("shipdestination");
        } catch (JSONException ignored) {
        }
        return "Destination";
    }

    /**
     * Read as a number, so a value such as "04500" comes back as 4500.
     */
    public int getZip() {
        try {
            return obj.getInt("shipzip");
        } catch (JSONException ignored) {
        }
        return -1;
    }

    public String getMobileNumber() {
        try {
            return obj.getString("shipphone");
        } catch (JSONException ignored) {
        }
        return "";
    }
    
    public int getCountryID() {
        try {
            return obj.getInt("shipcountryid");
        } catch (JSONException ignored) {
        }
        return -1;
    }

    public String getCountryName() {
        try {
            return obj.getString("shipcountry");
        } catch (JSONException ignored) {
        }
        return "";
    }

    public int getStateID() {
        try {
            return obj.getInt("shipstateid");
        } catch (JSONException ignored) {
        }
        return -1;
    }

    public String getStateName() {
        try {
            return obj.getString("shipstate");
        } catch (JSONException ignored) {
        }
        return "";
    }

    public String getAddress() {
        try {
            return obj.getString("shipaddress1");
        } catch (JSONException ignored) {
        }
        return "Unknown Address";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AddressModel) {
            AddressModel temp = (AddressModel) o;
            // Equality rests only on "shipid", so two addresses that both lack it compare equal
            // through the shared -1, whatever their other fields hold.
            return temp.getID() == getID();
        } else {
            // Anything that is not an AddressModel goes to the inherited equality.
            return super.equals(o);
        }
    }
}
