/*
 * Builds the rows of a menu-style list from MoreItemModel items, each row an icon loaded by
 * Picasso beside a title. Rows reuse the drawer list item layout and keep their views in a holder
 * set as the row's tag.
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
import com.valdedor.homeshopping.model.MoreItemModel;
import com.valdedor.homeshopping.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MoreAdapter extends ArrayAdapter<MoreItemModel> {

    private class ViewHolder {
        CustomTextView title;
        ImageView image;
    }


    public MoreAdapter(Context context, List<MoreItemModel> items) {
        super(context, R.layout.view_drawerlist_item, items);

    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        MoreItemModel item = getItem(position);
        if (convertView == null) {
            // Inflated without a parent, so the layout's own root layout parameters are not
            // applied and the list supplies default ones.
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.view_drawerlist_item, null);

            holder = new ViewHolder();

            holder.title = (CustomTextView) convertView.findViewById(R.id.title);
            // The black text color is set only when a row is first inflated; recycled rows keep
            // it, since nothing else in this adapter changes the color.
            holder.title.setTextColor(getContext().getResources().getColor(R.color.black));
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(item.getTitle());
        // The image is scaled to fit inside a square of drawerListItemImageSize on each side,
        // without cropping.
        Picasso.with(getContext())
                .load(item.getImage())
                .resizeDimen(R.dimen.drawerListItemImageSize,
                        R.dimen.drawerListItemImageSize)
                .centerInside().into(holder.image);
        
        return convertView;
    }
}
