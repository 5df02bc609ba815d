/*
 * Wraps one payment method's JSON, reading its display name from variableval and its module name
 * from modulename, with defaults when a key is missing.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodModel extends CommonModel {
	public PaymentMethodModel(JSONObject obj) {
		super(obj);
	}

	public String getName() {
		String name = "Unknown Payment Method";
		try {
			name = obj.getString("variableval");
		} catch (JSONException e) {
		}
		return name;
	}

	/**
	 * Returns an empty string, not a placeholder, when modulename is absent.
	 */
	public String getModuleName() {
		String name = "";
		try {
			name = obj.getString("modulename");
		} catch (JSONException e) {
		}
		return name;
	}
}
