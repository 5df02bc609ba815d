/*
 * Wraps one configurable product field's JSON: its id, title, type, whether it is required, and
 * its sort order. Each getter returns a default (-1, "Unknown Field", None, false, 0) when its key
 * is missing or unreadable.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductFeatureModel extends CommonModel {
	public ProductFeatureModel(JSONObject obj) {
		super(obj);
	}

	public int getID() {
		int idx = -1;
		try {
			idx = obj.getInt("productfieldid");
		} catch (JSONException e) {
		}
		return idx;
	}

	public String getTitle() {
		String title = "Unknown Field";
		try {
			title = obj.getString("fieldname");
		} catch (JSONException e) {
		}
		return title;
	}

	/**
	 * The match ignores case, so "SELECT" gives Select, "Text" gives Text, and anything else gives
	 * None.
	 */
	public FieldType getFieldType() {
		FieldType type = FieldType.None;
		try {
			type = obj.getString("fieldtype").equalsIgnoreCase("select") ? FieldType.Select
					: obj.getString("fieldtype").equalsIgnoreCase("text") ? FieldType.Text
							: FieldType.None;
		} catch (JSONException e) {
		}
		return type;
	}

	public boolean isRequired() {
		boolean ret = false;
		try {
			ret = obj.getString("fieldrequired").equalsIgnoreCase("1");
		} catch (JSONException e) {
		}
		return ret;
	}

	public int getSortOrder() {
		int ret = 0;
		try {
			ret = obj.getInt("fieldsortorder");
		} catch (JSONException e) {
		}
		return ret;
	}

}
