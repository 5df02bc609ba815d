/*
 * Shows reviews by wrapping each ReviewModel in a newly created ReviewItem widget.
 */
package com.valdedor.homeshopping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.model.ReviewModel;
import com.valdedor.homeshopping.widget.ReviewItem;

import java.util.List;

public class ReviewAdapter extends ArrayAdapter<ReviewModel> {

	public ReviewAdapter(Context context, List<ReviewModel> objects) {
		super(context, R.layout.view_review, objects);

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ReviewItem is made on every call instead of recycling convertView, so setItem
		// always starts from a blank view.
		ReviewItem review = new ReviewItem(getContext());
		review.setItem(getItem(position));
		return review;
	}
}
