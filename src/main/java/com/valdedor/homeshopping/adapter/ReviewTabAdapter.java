/*
 * Supplies a two-page pager for one product: page 0 holds reviews and page 1 a discussion tab.
 * Both fragments receive the product's ID and name as arguments.
 */
package com.valdedor.homeshopping.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valdedor.homeshopping.fragment.DisquisTabFragment;
import com.valdedor.homeshopping.fragment.ReviewTabFragment;
import com.valdedor.homeshopping.model.ProductModel;

public class ReviewTabAdapter extends FragmentPagerAdapter {

	private ProductModel product;

	public ReviewTabAdapter(FragmentManager fm, ProductModel product) {
		super(fm);
		this.product = product;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Any position other than 0 is labelled as the discussion tab, matching the choice getItem
		// makes.
		return position == 0 ? "Reviews" : "Disquis";
	}

	@Override
	public Fragment getItem(int position) {
		// The values go in a Bundle so the fragment can read them again if the system recreates
		// it.
		Bundle args = new Bundle();
		args.putInt("productID", product.getID());
		args.putString("title", product.getName());
		Fragment f = position == 0 ? new ReviewTabFragment()
				: new DisquisTabFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
