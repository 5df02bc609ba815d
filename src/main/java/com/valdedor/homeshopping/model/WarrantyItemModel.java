/*
 * Wraps one warranty option's JSON; ProductModel appends its title to the product name and adds
 * its price to the product price. Missing keys give "Unknown Warranty", -1 or 0.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WarrantyItemModel extends CommonModel {
	public WarrantyItemModel(JSONObject obj) {
		super(obj);
	}

	public String getTitle() {
		String title = "Unknown Warranty";
		try {
			title = obj.getString("vovalue");
		} catch (JSONException e) {
		}
		return title;
	}

	public String getKey() {
		String key = "Unknown Warranty";
		try {
			key = obj.getString("voname");
		} catch (JSONException e) {
		}
		return key;
	}

	public int getID() {
		int idx = -1;
		try {
			idx = obj.getInt("combinationid");
		} catch (JSONException e) {
		}
		return idx;
	}

	/**
	 * A missing vcprice gives 0, so the warranty then leaves the product price unchanged.
	 */
	public double getPrice() {
		double price = 0.0;
		try {
			price = obj.getDouble("vcprice");
		} catch (JSONException e) {
		}
		return price;
	}

}
