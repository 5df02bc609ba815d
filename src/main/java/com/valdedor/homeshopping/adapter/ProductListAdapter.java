/*
 * Shows products by creating a new ProductItem for each row and handing it the product at that
 * position to display.
 */
package com.valdedor.homeshopping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.widget.ProductItem;

import java.util.List;

public class ProductListAdapter extends ArrayAdapter<ProductModel> {

	public ProductListAdapter(Context context, List<ProductModel> objects) {
		super(context, R.layout.view_product, objects);

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call builds a fresh widget and no state from an
		// earlier row can carry over.
		ProductItem product = new ProductItem(getContext());
		product.setItem(getItem(position));
		return product;
	}
}
