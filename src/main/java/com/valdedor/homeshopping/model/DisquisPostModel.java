/*
 * Wraps one comment post JSON object, reading the author's name, the author's large avatar link
 * and the raw message text.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DisquisPostModel extends CommonModel {
    public DisquisPostModel(JSONObject object) {
        super(object);
    }

    public String getUserImage() {
        try {
            // Walks author, avatar, large, then permalink; a missing object at any level throws,
            // and the method returns an empty string.
            return obj.getJSONObject("author").getJSONObject("avatar").getJSONObject("large").getString("permalink");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getUsername() {
        try {
            return obj.getJSONObject("author").getString("name");
        } catch (JSONException e) {
            return "Anonymous";
        }
    }

    public String getMessage() {
        try {
            return obj.getString("raw_message");
        } catch (JSONException e) {
            return "Anonymous";
        }
    }
}
