/*
 * Wraps one review's JSON: reviewer name, text and rating, with defaults of "Anonymous", "Not
 * Available" and 0 when a key is missing.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewModel extends CommonModel {
	public ReviewModel(JSONObject obj) {
		super(obj);
	}

	public String getName() {
		String name = "Anonymous";
		try {
			// An empty revfromname also maps to "Anonymous".
			name = obj.getString("revfromname").equalsIgnoreCase("") ? "Anonymous"
					: obj.getString("revfromname");
		} catch (JSONException e) {
		}
		return name;
	}

	public String getMessage() {
		String msg = "Not Available";
		try {
			msg = obj.getString("revtext");
		} catch (JSONException e) {
		}
		return msg;
	}

	public int getRating() {
		int rating = 0;
		try {
			rating = obj.getInt("revrating");
		} catch (JSONException e) {
		}
		return rating;
	}
}
