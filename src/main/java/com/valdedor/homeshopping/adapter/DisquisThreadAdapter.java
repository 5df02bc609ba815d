/*
 * Shows one row per discussion thread, with its title and labelled counts of likes, dislikes and
 * posts. A view holder stored in the row's tag lets recycled rows skip the child lookups. Every
 * field is rewritten on each bind, so no value from an earlier thread stays behind.
 */
package com.valdedor.homeshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.model.DisquisThread;
import com.valdedor.homeshopping.widget.CustomTextView;

import java.util.List;

public class DisquisThreadAdapter extends ArrayAdapter<DisquisThread> {

	public DisquisThreadAdapter(Context context, List<DisquisThread> objects) {
		super(context, R.layout.view_disquis_thread, objects);

	}

	/**
	 * Child views of one thread row, looked up once when the row is inflated.
	 */
	class ViewHolder {
		CustomTextView title;
		CustomTextView likes;
		CustomTextView dislikes;
		CustomTextView posts;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DisquisThread item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.view_disquis_thread, parent, false);

			holder = new ViewHolder();
			holder.title = (CustomTextView) convertView.findViewById(R.id.title);
			holder.likes = (CustomTextView) convertView.findViewById(R.id.likes);
			holder.dislikes = (CustomTextView) convertView.findViewById(R.id.dislikes);
			holder.posts = (CustomTextView) convertView.findViewById(R.id.posts);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
				
		holder.title.setText(item.getTitle());
		// Each count is concatenated after its label, so a thread with 3 likes reads "Likes: 3".
		holder.likes.setText("Likes: " + item.getLikes());
		holder.dislikes.setText("DisLikes: " + item.getDislikes());
		holder.posts.setText("Posts: " + item.getPostsCount());
				
		return convertView;
	}
}
