/*
 * Binds discussion posts into rows that show the avatar, the username and the message. The
 * looked-up views are kept in a ViewHolder in the row tag, so recycled rows skip the lookups.
 */
package com.valdedor.homeshopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.model.DisquisPostModel;
import com.valdedor.homeshopping.widget.CustomTextView;

import java.util.List;

/**
 * Discussion post rows: the author's avatar and name, and the message.
 */
public class DisquisPostAdapter extends ArrayAdapter<DisquisPostModel> {

    public DisquisPostAdapter(Context context, List<DisquisPostModel> objects) {
        super(context, R.layout.view_disquis_post, objects);
    }

    /**
     * Cached views for one row, stored as its tag.
     */
    class ViewHolder {
        ImageView image;
        CustomTextView username;
        CustomTextView message;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched before the branch because both paths bind the same item.
        DisquisPostModel item = getItem(position);
        ViewHolder holder;
        // Only a new row inflates the layout and fills a holder; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.view_disquis_post, parent, false);

            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.username = (CustomTextView) convertView.findViewById(R.id.username);
            holder.message = (CustomTextView) convertView.findViewById(R.id.message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The text is rebound on every call because a recycled row still shows the previous post.
        holder.username.setText(item.getUsername());
        holder.message.setText(item.getMessage());
        // getUserImage() gives "" when there is no avatar, and Picasso rejects an empty path.
        if (!item.getUserImage().isEmpty())
            Picasso.with(getContext()).load(item.getUserImage()).into(holder.image);

        return convertView;
    }
}
