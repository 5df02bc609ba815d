/*
 * Contract for a product feature: id, type, title, value, chosen options, an error message and a
 * validity check.
 */
package com.valdedor.homeshopping.model;

public interface ProductFeatureInterface {
	public int getID();

	public String getType();

	public String getTitle();

	public String getValue();

	public String getSelectedOptions();

	public String getError();

	public boolean isValid();
}
