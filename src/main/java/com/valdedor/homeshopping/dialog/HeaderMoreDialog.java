/*
 * Shows a fixed list of five navigation entries, each a label with an icon, as the content of a
 * DismissDialog. The constructor inflates the layout and casts its root straight to a ListView, so
 * that layout's root element must be a ListView. initControls then binds the entries through
 * HeaderMoreAdapter, and getView hands the list back as the dialog content.
 */
package com.valdedor.homeshopping.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.adapter.HeaderMoreAdapter;
import com.valdedor.homeshopping.model.HeaderMoreItemModel;

import java.util.ArrayList;
import java.util.List;

public class HeaderMoreDialog extends DismissDialog {

	private ListView listView;

	public HeaderMoreDialog(Context context) {
		super(context);
		listView = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_headermore, null);
		initControls();
	}

	private void initControls() {
		List<HeaderMoreItemModel> items = new ArrayList<>();
		items.add(new HeaderMoreItemModel("Home", R.drawable.ic_home));
		items.add(new HeaderMoreItemModel("My Cart", R.drawable.ic_cart));
		items.add(new HeaderMoreItemModel("My Account", R.drawable.ic_account));
		items.add(new HeaderMoreItemModel("Deals", R.drawable.ic_offer));
		items.add(new HeaderMoreItemModel("More", R.drawable.ic_more));
		listView.setAdapter(new HeaderMoreAdapter(getContext(), R.layout.view_headermoreitem, items));
	}

	@Override
	protected String getTitle() {
		// The title comes from a string resource, unlike the literal titles of the other dialogs
		// here.
		return getContext().getString(R.string.headerMoreTitle);
	}

	@Override
	protected View getView() {
		return listView;
	}
}
