/*
 * Reads one order's fields out of the JSON object handed to the CommonModel constructor, one
 * getter per key. Every getter swallows JSONException and returns a fixed fallback instead: -1 for
 * the id, "Not Available" for text, and 0 for amounts. The Format methods build display strings
 * from the numeric getters, so their output inherits the same fallbacks.
 */
package com.valdedor.homeshopping.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel extends CommonModel {
	public OrderModel(JSONObject obj) {
		super(obj);
	}

	public int getID() {
		int orderid = -1;
		try {
			orderid = obj.getInt("orderid");
		} catch (JSONException e) {
		}

		return orderid;
	}

	public String getDate() {
		String date = "Not Available";
		try {
			// The date is formatted in the default time zone; a missing or unreadable orddate
			// leaves "Not Available".
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy",
					Locale.US);
			// orddate is in seconds, Date wants milliseconds; e.g. 1 becomes 1000 ms, one second
			// past the epoch.
			date = sdf.format(new Date(obj.getLong("orddate") * 1000));
		} catch (JSONException e) {
		}
		return date;
	}

	public String getStatus() {
		String status = "Not Available";
		try {
			status = obj.getString("statusdesc");
		} catch (JSONException e) {
		}

		return status;
	}

	public double getShipping() {
		double shipping = 0;
		try {
			shipping = obj.getDouble("shipping");
		} catch (JSONException e) {
		}
		return shipping;
	}

	public String getDiscount() {
		String discount = "Not Available";
		try {
			discount = obj.getString("discount");
		} catch (JSONException e) {
		}
		return discount;
	}

	public double getSubTotal() {
		double subtotal = 0;
		try {
			subtotal = obj.getDouble("subtotal_inc_tax");
		} catch (JSONException e) {
		}
		return subtotal;
	}

	/**
	 * The cast truncates toward zero before grouping, so 1234.99 shows as "Rs: 1,234"; the
	 * grouping separator comes from the default locale.
	 */
	public String getSubTotalFormat() {
		return "Rs: "
				+ String.format("%,d", (int) this.getSubTotal());
	}

	public double getTotal() {
		double total = 0;
		try {
			total = obj.getDouble("total_inc_tax");
		} catch (JSONException e) {
		}
		return total;
	}

	public String getTotalFormat() {
		return "Rs: "
				+ String.format("%,d", (int) this.getTotal());
	}

	public String toString() {
		return obj.toString();
	}

}
