/*
 * Binds saved addresses into rows of name, street, city with state, country and phone, reusing
 * inflated rows through a ViewHolder kept in the row tag. Edit and Remove taps call
 * addressInterface with the row position, so the caller acts on its own list by index.
 */
package com.valdedor.homeshopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.model.AddressInterface;
import com.valdedor.homeshopping.model.AddressModel;
import com.valdedor.homeshopping.widget.CustomTextView;

import java.util.List;

/**
 * Saved address rows with Edit and Remove buttons, which pass the row position to the
 * AddressInterface.
 */
public class AddressAdapter extends ArrayAdapter<AddressModel> {

    /**
     * Receives the button taps; it must be set before any button is pressed.
     */
    private AddressInterface addressInterface;

    /**
     * Holds the row's views so a recycled row skips findViewById.
     */
    private class ViewHolder {
        CustomTextView name;
        CustomTextView address;
        CustomTextView city;
        CustomTextView country;
        CustomTextView phone;
        Button edit;
        Button remove;
    }

    public AddressAdapter(Context context, List<AddressModel> items) {
        // ArrayAdapter uses the given list as its backing list, so the positions passed to the
        // interface index the caller's list.
        super(context, R.layout.view_address_item, items);
    }

    public void setAddressInterface(AddressInterface addressInterface) {
        this.addressInterface = addressInterface;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        AddressModel item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.view_address_item, parent, false);

            holder = new ViewHolder();
            holder.name = (CustomTextView) convertView.findViewById(R.id.name);
            holder.address = (CustomTextView) convertView.findViewById(R.id.address);
            holder.city = (CustomTextView) convertView.findViewById(R.id.city);
            holder.country = (CustomTextView) convertView.findViewById(R.id.country);
            holder.phone = (CustomTextView) convertView.findViewById(R.id.phone);
            holder.edit = (Button) convertView.findViewById(R.id.edit);
            holder.remove = (Button) convertView.findViewById(R.id.remove);
            // The tag is what the else branch reads back when the row is reused.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Joins the names with one space: first name A and last name B show as "A B".
        holder.name.setText(item.getFirstName() + " " + item.getLastName());
        holder.address.setText(item.getAddress());
        // City and state share one line, separated by a comma and a space.
        holder.city.setText(item.getCity() + ", " + item.getStateName());
        holder.country.setText(item.getCountryName());
        holder.phone.setText(item.getMobileNumber());
        // Listeners are set on every bind so a recycled row reports its current position.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressInterface.edit(position);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressInterface.remove(position);
            }
        });

        return convertView;
    }
}
