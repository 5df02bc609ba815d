/*
 * Displays a product's reviews as tabs inside a title-less DialogFragment. The caller sets the
 * product with setProduct before the fragment's view is created. onCreateView then builds a
 * ReviewTabAdapter for that product on the child fragment manager and attaches it to the pager. It
 * also binds the tab strip to the pager so tabs and pages stay in step.
 */
package com.valdedor.homeshopping.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.adapter.ReviewTabAdapter;
import com.valdedor.homeshopping.model.ProductModel;

public class ProductReviewDialog extends DialogFragment {

	private View root;
	private ProductModel product;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate, before the dialog and its view are created, which is when
		// it takes effect.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.dialog_product_review, container);
		ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
		// The child fragment manager is used because the tab pages are fragments nested inside
		// this dialog fragment.
		ReviewTabAdapter adapter = new ReviewTabAdapter(getChildFragmentManager(), getProduct());
		pager.setAdapter(adapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		return root;
	}

	public ProductModel getProduct() {
		return product;
	}

	public void setProduct(ProductModel product) {
		this.product = product;
	}
}
