/*
 * Lists orders one row each, showing order number, date, shipping, formatted total and a status
 * line. A holder cached in the row's tag saves the child lookups on recycled rows, and all five
 * fields are set again on every bind.
 */
package com.valdedor.homeshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.model.OrderModel;
import com.valdedor.homeshopping.widget.CategoryTitle;
import com.valdedor.homeshopping.widget.CustomTextView;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<OrderModel> {

	public OrderAdapter(Context context, List<OrderModel> objects) {
		super(context, R.layout.view_orderitem, objects);

	}

	class ViewHolder {
		CustomTextView orderNo;
		CustomTextView orderDate;
		CustomTextView orderShipping;
		CustomTextView total;
		CategoryTitle status;
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
			OrderModel item = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				// Inflated with a null parent, so the width and height given on the root of
				// view_orderitem are dropped and the list applies default layout parameters.
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.view_orderitem, null);

				holder = new ViewHolder();
				holder.orderNo = (CustomTextView) convertView.findViewById(R.id.orderNo);
				holder.orderDate = (CustomTextView) convertView.findViewById(R.id.orderDate);
				holder.orderShipping = (CustomTextView) convertView.findViewById(R.id.orderShipping);
				holder.total = (CustomTextView) convertView.findViewById(R.id.total);
				holder.status = (CategoryTitle) convertView.findViewById(R.id.status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The ID and the shipping value are appended to an empty string so that they are
			// passed as text, not as numbers.
			holder.orderNo.setText(item.getID() + "");
			holder.orderDate.setText(item.getDate());
			holder.orderShipping.setText(item.getShipping()+"");
			holder.total.setText(item.getTotalFormat());
			// The status gets a label prefix, so a status of "Shipped" reads "Status: Shipped".
			holder.status.setText("Status: " + item.getStatus());
			
			return convertView;
		}
}
