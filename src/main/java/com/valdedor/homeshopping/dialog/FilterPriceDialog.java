/*
 * Reads a whole-number minimum price and an optional maximum and passes them to a FilterInterface,
 * closing the window only when that call succeeds.
 */
package com.valdedor.homeshopping.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.model.FilterInterface;

public class FilterPriceDialog extends DismissDialog implements View.OnClickListener {

	private FilterInterface filterInterface;

	public FilterInterface getFilterInterface() {
		return filterInterface;
	}

	public void setFilterInterface(FilterInterface filterInterface) {
		this.filterInterface = filterInterface;
	}

	private View root;

	public FilterPriceDialog(Context context) {
		super(context);
		root = LayoutInflater.from(context).inflate(R.layout.dialog_filterprice, null);
		root.findViewById(R.id.filter).setOnClickListener(this);
	}


	@Override
	protected String getTitle() {
		return "Filter By Price";
	}

	@Override
	protected View getView() {
		return root;
	}

	@Override
	public void onClick(View v) {
		// With no interface set, pressing filter does nothing.
		if (filterInterface != null) {
			EditText minPrice = (EditText) root.findViewById(R.id.minPrice);
			EditText maxPrice = (EditText) root.findViewById(R.id.maxPrice);

			int min = 0;
			// -1 is what a blank max field is sent as. For example, min 100 with max blank gives
			// filterByPrice(100, -1).
			int max = -1;

			// A blank min is rejected, and so is text Integer.parseInt cannot read, such as 12.5;
			// both mark the min field.
			if (minPrice.getText().toString().equalsIgnoreCase("")) {
				minPrice.setError("Invalid Price");
			} else {
				boolean minValid = true;
				try {
					min = Integer.parseInt(minPrice.getText().toString());
				} catch (Exception e) {
					minValid = false;
					minPrice.setError("Invalid Price");
				}
				if (minValid) {
					// Any exception here, whether from parsing the max or from filterByPrice
					// itself, marks the max field and keeps the window open.
					try {
						if (!maxPrice.getText().toString().equalsIgnoreCase("")) {
							max = Integer.parseInt(maxPrice.getText().toString());
						}
						filterInterface.filterByPrice(min, max);
						dismiss();
					} catch (Exception e) {
						maxPrice.setError("Invalid Price");
					}
				}
			}
		}
	}
}
