/*
 * Binds cart products to rows that show an image, name, availability, unit and line price,
 * quantity and a shipping note, each row with remove, increment and decrement buttons. getView
 * stores each row's position in the tag of its three buttons and makes the adapter their click
 * listener, so onClick reads the tag back to find the product it acts on. Every change then goes
 * through notifyDataSetChanged, which redraws the list and then runs the optional onNotifyChange
 * callback so an outside listener can react.
 */
package com.valdedor.homeshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CartAdapter extends ArrayAdapter<ProductModel> implements
		View.OnClickListener {
	/**
	 * Optional listener run after every data-set change; while it is null, changes only redraw the
	 * list.
	 */
	private CallbackInterface onNotifyChange;

	public CallbackInterface getOnNotifyChange() {
		return onNotifyChange;
	}

	public void setOnNotifyChange(CallbackInterface onNotifyChange) {
		this.onNotifyChange = onNotifyChange;
	}

	/**
	 * The tag holds the row position set in getView, so it indexes the current list; after a
	 * removal, the rebind that follows gives every visible row fresh positions.
	 * ArrayAdapter.remove already notifies by default, so for a removal the callback can run
	 * twice.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.remove) {
			remove(getItem((Integer) v.getTag()));
		} else if (v.getId() == R.id.increment) {
			getItem((Integer) v.getTag()).incQuantity();
		} else if (v.getId() == R.id.decrement) {
			getItem((Integer) v.getTag()).decQuantity();
		}
		notifyDataSetChanged();
	}

	/**
	 * Overridden so that every refresh, whether from a click here or from ArrayAdapter's own add,
	 * remove or clear, also reaches onNotifyChange after the list has been told to redraw.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (onNotifyChange != null)
			onNotifyChange.callback();
	}

	public CartAdapter(Context context, List<ProductModel> objects) {
		super(context, R.layout.view_cart_item, objects);

	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView image;
		CustomTextView title;
		CustomTextView desc;
		CustomTextView price;
		CustomTextView quantity;
		CustomTextView totalPrice;
		CustomTextView info;
		ImageView remove;
		ImageView increment;
		ImageView decrement;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ProductModel item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.view_cart_item, parent, false);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (CustomTextView) convertView.findViewById(R.id.title);
			holder.desc = (CustomTextView) convertView.findViewById(R.id.desc);
			holder.price = (CustomTextView) convertView.findViewById(R.id.price);
			holder.quantity = (CustomTextView) convertView
					.findViewById(R.id.quantity);
			holder.totalPrice = (CustomTextView) convertView
					.findViewById(R.id.totalPrice);
			holder.info = (CustomTextView) convertView.findViewById(R.id.info);
			holder.remove = (ImageView) convertView.findViewById(R.id.remove);
			holder.decrement = (ImageView) convertView
					.findViewById(R.id.decrement);
			holder.increment = (ImageView) convertView
					.findViewById(R.id.increment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Picasso.with(getContext()).load(item.getLargeImageURL())
				.error(R.drawable.sample_image).into(holder.image);
		holder.title.setText(item.getName());
		holder.desc.setText(item.getAvailability());
		holder.price.setText(item.getPriceFormat());
		holder.quantity.setText(item.getQuantity() + "");
		holder.totalPrice.setText(item.getPriceFormatWithQuantity());

		// Reset to visible first, because a recycled row may still be hidden from an earlier
		// product that had no shipping note; a shipping price takes precedence over free shipping.
		holder.info.setVisibility(View.VISIBLE);
		if (item.hasShippingPrice())
			holder.info.setText("*Shipping Charges: "
					+ item.getProductShippingPriceFormat());
		else if (item.isShippingFree())
			holder.info.setText("*Free Shipping");
		else
			holder.info.setVisibility(View.GONE);
		
		// Positions are rewritten on every bind, since a recycled row's buttons may still carry
		// the position of the product it showed before.
		holder.remove.setTag(position);
		holder.increment.setTag(position);
		holder.decrement.setTag(position);

		holder.remove.setOnClickListener(this);
		holder.increment.setOnClickListener(this);
		holder.decrement.setOnClickListener(this);

		return convertView;
	}
}
