/*
 * Wraps one product's JSON and adds cart state the JSON lacks: a quantity, an optional warranty
 * and a list of configurable fields. Getters read keys and fall back to defaults when a key is
 * missing or unreadable. An attached warranty changes both getName and getPrice, and getPrice
 * feeds getPriceWithQuantity, isOnSale, getSavingPriceFormat and getSalePerc, so setting the
 * warranty shifts every derived price. Each Format method truncates to a whole number and prefixes
 * "Rs: ".
 */
package com.valdedor.homeshopping.model;

import com.valdedor.homeshopping.OrderModule.configurableFieldModel;
import com.valdedor.homeshopping.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductModel extends CommonModel {

	/**
	 * Starts at 1 and is kept at 1 or more by decQuantity; incQuantity has no upper bound.
	 */
	private int quantity = 1;

	/**
	 * Returns null until addFeature or clearFeatures first runs, so callers must handle a null
	 * list.
	 */
	public List<configurableFieldModel> getFeatures() {
		return features;
	}

	public ProductModel(JSONObject obj) {
		super(obj);
	}

	public int getQuantity() {
		return quantity;
	}

	public void incQuantity() {
		quantity = quantity + 1;
	}

	/**
	 * Decrementing at 1 does nothing, so the quantity never drops below 1 through this method.
	 */
	public void decQuantity() {
		if (quantity > 1) {
			quantity = quantity - 1;
		}
	}

	/**
	 * Parses the string itself; malformed JSON throws JSONException to the caller instead of being
	 * swallowed.
	 */
	public ProductModel(String source) throws JSONException {
		super(new JSONObject(source));
	}

	/**
	 * Optional; when set, its title is appended to the name and its price is added to the unit
	 * price.
	 */
	private WarrantyItemModel warranty;
	private List<configurableFieldModel> features;

	public WarrantyItemModel getWarranty() {
		return warranty;
	}

	public void setWarranty(WarrantyItemModel warranty) {
		this.warranty = warranty;
	}

	public int getID() {
		int productid = -1;
		try {
			productid = obj.getInt("productid");
		} catch (Exception e) {
		}

		return productid;
	}

	/**
	 * For example, "Phone" with a warranty titled "1 Year" gives "Phone with 1 Year";
	 * getProductDisplayName returns the bare name.
	 */
	public String getName() {
		String dname = "Not Available";
		try {
			dname = (getWarranty() == null) ? obj.getString("proddisplayname")
					: obj.getString("proddisplayname") + " with "
							+ getWarranty().getTitle();
		} catch (JSONException e) {
		}
		return dname;
	}

	public String getProductDisplayName() {
		String dname = "Not Available";
		try {
			dname = obj.getString("proddisplayname");
		} catch (JSONException e) {
		}
		return dname;
	}

	public String getProductName() {
		String prodname = "Not Available";
		try {
			prodname = obj.getString("prodname");
		} catch (JSONException e) {
		}
		return prodname;
	}

	public String getProductWeight() {
		String prodweight = "";
		try {
			prodweight = obj.getString("prodweight");
		} catch (JSONException e) {
		}
		return prodweight;
	}

	public String getDescription() {
		String desc = "Not Available";
		try {
			desc = obj.getString("proddesc");
		} catch (JSONException e) {
		}
		return desc;
	}

	public String getProductSupID() {
		String prodsupid = "";
		try {
			prodsupid = obj.getString("prodsupid");
		} catch (JSONException e) {
		}
		return prodsupid;
	}

	public String getProductCode() {
		String prodcode = "";
		try {
			prodcode = obj.getString("prodcode");
		} catch (JSONException e) {
		}
		return prodcode;
	}

	/**
	 * Returns the unit price plus the warranty price when a warranty is set, so 500 plus a 50
	 * warranty gives 550. A missing prodcalculatedprice yields 0 even with a warranty, because the
	 * exception skips the addition.
	 */
	public double getPrice() {
		double price = 0.0;
		try {
			price = (getWarranty() == null) ? obj
					.getDouble("prodcalculatedprice") : obj
					.getDouble("prodcalculatedprice") + getWarranty().getPrice();
		} catch (JSONException e) {
		}
		return price;
	}

	public double getProductCostPrice() {
		double productCostPrice = 0.0;
		try {
			productCostPrice = obj.getDouble("prodcostprice");
		} catch (JSONException e) {
		}
		return productCostPrice;
	}

	public double getProductShippingPrice() {
		double productShippingPrice = 0.0;
		try {
			productShippingPrice = obj.getDouble("prodfixedshippingcost");
		} catch (JSONException e) {
		}
		return productShippingPrice;
	}

	public String getProductShippingPriceFormat() {
		return "Rs: "
				+ String.format("%,d",
						(int) this.getProductShippingPrice());
	}

	public boolean hasShippingPrice() {
		return getProductShippingPrice()>0;
	}

	/**
	 * Unit price and per-item shipping both scale with quantity: price 500, shipping 50 and
	 * quantity 2 give 500*2 + 50*2 = 1100. Zero or negative shipping adds nothing.
	 */
	public double getPriceWithQuantity() {
		return getPrice() * getQuantity()
				+ (hasShippingPrice() ? getProductShippingPrice() : 0)
				* getQuantity();
	}

	public String getPriceFormatWithQuantity() {
		return "Rs: "
				+ String.format("%,d",
						(int) this.getPriceWithQuantity());
	}

	public String getPriceFormat() {
		return "Rs: "
				+ String.format("%,d", (int) this.getPrice());
	}

	/**
	 * Returns null, not a placeholder, when imagefilestd is missing; otherwise the file name is
	 * appended to Constant.IMAGE_BASE_URL.
	 */
	public String getSmallImageURL() {
		String imgurl = null;
		try {
			imgurl = Constant.IMAGE_BASE_URL + obj.getString("imagefilestd");
		} catch (JSONException e) {
		}
		return imgurl;
	}

	public String getLargeImageURL() {
		String imgurl = null;
		try {
			imgurl = Constant.IMAGE_BASE_URL + obj.getString("imagefilezoom");
		} catch (JSONException e) {
		}
		return imgurl;
	}

	public int getRating() {
		int ret = 0;
		try {
			ret = obj.getInt("prodratingtotal");
		} catch (JSONException e) {
		}
		return ret;
	}

	public String getAvailability() {
		String availability = "Not Available";
		try {
			availability = obj.getString("prodavailability");
		} catch (JSONException e) {
		}
		return availability;
	}

	public String getCondition() {
		String condition = "Not Available";
		try {
			condition = obj.getString("prodcondition");
		} catch (JSONException e) {
		}
		return condition;
	}

	public String getLabel() {
		String label = "-";
		try {
			label = obj.getString("prodcallforpricinglabel");
		} catch (JSONException e) {
		}
		return label;
	}

	public boolean hidePrice() {
		boolean ret = false;
		try {
			ret = obj.getString("prodhideprice").equalsIgnoreCase("1");
		} catch (JSONException e) {
		}
		return ret;
	}

	public boolean canPurchase() {
		boolean ret = false;
		try {
			ret = obj.getString("prodallowpurchases").equalsIgnoreCase("1");
		} catch (JSONException e) {
		}
		return ret;
	}

	public boolean isComingSoon() {
		boolean ret = false;
		try {
			ret = obj.getString("prodcomingsoon").equalsIgnoreCase("1");
		} catch (JSONException e) {
		}
		return ret;
	}

	public boolean isShippingFree() {
		boolean ret = false;
		try {
			ret = obj.getString("prodfreeshipping").equalsIgnoreCase("1");
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * Reads the same call-for-pricing label as getLabel and compares it, ignoring case, with "Out
	 * Of Stock".
	 */
	public boolean isOutOfStock() {
		boolean ret = false;
		try {
			ret = obj.getString("prodcallforpricinglabel").equalsIgnoreCase(
					"Out Of Stock");
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * Returns null when vendorname is missing, unlike the text getters above, which return "Not
	 * Available".
	 */
	public String getVendor() {
		String ret = null;
		try {
			ret = obj.getString("vendorname");
		} catch (JSONException e) {
		}
		return ret;
	}

	public int getVendorID() {
		int ret = -1;
		try {
			ret = obj.getInt("vendorid");
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * Needs a retail price above the current price, and stays false for coming-soon or
	 * price-hidden products even then.
	 */
	public boolean isOnSale() {
		return (getRetailPrice() > getPrice() && !isComingSoon() && !hidePrice());
	}

	public double getRetailPrice() {
		double price = 0.0;
		try {
			price = obj.getDouble("prodretailprice");
		} catch (JSONException e) {
		}
		return price;
	}

	public String getRetailPriceFormat() {
		return "Rs: "
				+ String.format("%,d",
						(int) this.getRetailPrice());
	}

	/**
	 * Truncates the difference: retail 1000 and price 749.5 give 250.5, shown as "Rs: 250".
	 */
	public String getSavingPriceFormat() {
		return "Rs: "
				+ String.format("%,d",
						(int) (this.getRetailPrice() - this.getPrice()));
	}

	/**
	 * Price 750 and retail 1000 give 100 - 75 = 25. When isOnSale holds, retail exceeds price, so
	 * for a non-negative price the result lies between 0 and 100.
	 */
	public int getSalePerc() {
		return (int) (100.0 - this.getPrice() / this.getRetailPrice() * 100.0);
	}

	/**
	 * Creates the list if needed, so after this call getFeatures returns an empty list instead of
	 * null.
	 */
	public void clearFeatures() {
		if (features == null) {
			features = new ArrayList<configurableFieldModel>();
		}
		features.clear();
	}

	public void addFeature(configurableFieldModel field) {
		if (features == null) {
			features = new ArrayList<configurableFieldModel>();
		}
		features.add(field);
	}

	/**
	 * Products are equal when their ids match, so two products with no readable productid both
	 * have -1 and compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ProductModel)
			return this.getID() == ((ProductModel) obj).getID();
		else
			return super.equals(obj);
	}

	@Override
	public String toString() {
		return obj.toString();
	}

}
