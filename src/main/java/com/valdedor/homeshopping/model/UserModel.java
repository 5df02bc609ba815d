/*
 * Wraps a customer's JSON: id, names, email and phone. Missing keys give -1 for the id, "" for the
 * phone, and "Anonymous" for the other text fields, including the email.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends CommonModel {
	public UserModel(JSONObject obj) {
		super(obj);
	}

	public String getName() {
		String name = "Anonymous";
		try {
			// If either name key is missing, the whole result stays "Anonymous"; otherwise the
			// first and last names are joined by one space.
			name = obj.getString("custconfirstname") + " "
					+ obj.getString("custconlastname");
		} catch (JSONException e) {
		}
		return name;
	}

	public int getCustomerID() {
		int custid = -1;
		try {
			custid = obj.getInt("customerid");
		} catch (JSONException e) {
		}
		return custid;
	}

	public String getFirstName() {
		String name = "Anonymous";
		try {
			name = obj.getString("custconfirstname");
		} catch (JSONException e) {
		}
		return name;
	}

	public String getLastName() {
		String name = "Anonymous";
		try {
			name = obj.getString("custconlastname");
		} catch (JSONException e) {
		}
		return name;
	}

	public String getEmail() {
		String email = "Anonymous";
		try {
			email = obj.getString("custconemail");
		} catch (JSONException e) {
		}
		return email;
	}

	public String getPhone() {
		String phone = "";
		try {
			phone = obj.getString("custconphone");
		} catch (JSONException e) {
		}
		return phone;
	}

}
