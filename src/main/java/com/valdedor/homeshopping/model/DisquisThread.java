/*
 * Wraps one discussion thread JSON object: its id kept as a string, its title, and its like,
 * dislike and post counts.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DisquisThread extends CommonModel {

    public DisquisThread(JSONObject object) {
        super(object);
    }

    public String getID() {
        try {
            // The id stays a string, with "-1" as its text fallback, so it is compared as text
            // rather than as a number.
            return obj.getString("id");
        } catch (JSONException e) {
            return "-1";
        }
    }

    public String getTitle() {
        try {
            return obj.getString("title");
        } catch (JSONException e) {
            return "Unknown Thread";
        }
    }

    /**
     * Each count falls back to 0 when absent, so a thread without counts reads as having none.
     */
    public int getLikes() {
        try {
            return obj.getInt("likes");
        } catch (JSONException e) {
            return 0;
        }
    }

    public int getDislikes() {
        try {
            return obj.getInt("dislikes");
        } catch (JSONException e) {
            return 0;
        }
    }

    public int getPostsCount() {
        try {
            return obj.getInt("posts");
        } catch (JSONException e) {
            return 0;
        }
    }
}
