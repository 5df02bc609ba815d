/*
 * Fills read-only order confirmation rows, one per product, with name, quantity, unit price and
 * line total, each set through an OrderDetailItem's setValueText. Rows are recycled through a
 * holder kept in the view's tag, so the four lookups happen once per inflated row.
 */
package com.valdedor.homeshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.widget.OrderDetailItem;

import java.util.List;

public class ConfirmAdapter extends ArrayAdapter<ProductModel> {

	public ConfirmAdapter(Context context, List<ProductModel> objects) {
		super(context, R.layout.view_confirm_item, objects);

	}

	/**
	 * Holds the four OrderDetailItem views found when the row is first inflated.
	 */
	class ViewHolder {
		public OrderDetailItem name, quantity, itemPrice, totalPrice;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ProductModel item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.view_confirm_item, parent, false);

			holder = new ViewHolder();
			holder.name = (OrderDetailItem) convertView
					.findViewById(R.id.name);
			holder.quantity = (OrderDetailItem) convertView
					.findViewById(R.id.quantity);
			holder.itemPrice = (OrderDetailItem) convertView
					.findViewById(R.id.itemPrice);
			holder.totalPrice = (OrderDetailItem) convertView
					.findViewById(R.id.totalPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setValueText(item.getName());
		// Appending an empty string turns the quantity into text.
		holder.quantity.setValueText(item.getQuantity() + "");
		// The price is cast to int before formatting, which drops any fraction, and %,d adds the
		// default locale's grouping separators: in an English locale, 12499.75 shows as "Rs:
		// 12,499/-".
		holder.itemPrice.setValueText("Rs: "
				+ String.format("%,d", (int) item.getPrice()) + "/-");
		holder.totalPrice.setValueText("Rs: "
				+ String.format("%,d", (int) item.getPriceWithQuantity())
				+ "/-");

		return convertView;
	}
}
