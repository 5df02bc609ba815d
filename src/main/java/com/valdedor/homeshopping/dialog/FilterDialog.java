/*
 * Offers three filter choices in a plain list and a Clear Filter button, and forwards the chosen
 * one to a FilterInterface. Brand and feature go straight to the interface. Price opens a
 * FilterPriceDialog that is handed the same interface.
 */
package com.valdedor.homeshopping.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdedor.homeshopping.model.FilterInterface;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends DismissDialog implements AdapterView.OnItemClickListener {

	private FilterInterface filterInterface;

	public FilterInterface getFilterInterface() {
		return filterInterface;
	}

	public void setFilterInterface(FilterInterface filterInterface) {
		this.filterInterface = filterInterface;
	}

	private ListView listView;

	public FilterDialog(Context context) {
		super(context);

		listView = new ListView(getContext());

		List<String> items = new ArrayList<>();
		items.add("By Brand");
		items.add("By Price");
		items.add("By Feature");

		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(this);

		// Builder buttons close the dialog on their own; this one calls clearFilter on whichever
		// interface is set when it is clicked.
		setNegativeButton("Clear Filter", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				filterInterface.clearFilter();
			}
		});

	}

	@Override
	protected String getTitle() {
		return "Filter";
	}

	@Override
	protected View getView() {
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The list closes before any action, so the price dialog opens by itself rather than on
		// top of this one; with no interface set, a tap only closes.
		dismiss();

		if (filterInterface != null) {

			// Positions follow the order the items were added: 0 is brand, 1 is price and 2 is
			// feature.
			switch (position) {

				case 0:
					filterInterface.filterByBrand();
					break;

				case 1:
					FilterPriceDialog dialog = new FilterPriceDialog(getContext());
					dialog.setFilterInterface(filterInterface);
					dialog.showDialog();
					break;

				case 2:
					filterInterface.filterByFeature();
					break;
			}
		}
	}
}
