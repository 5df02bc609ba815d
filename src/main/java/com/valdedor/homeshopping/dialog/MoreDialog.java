/*
 * Offers five contact and social entries in a DismissDialog and acts on the tapped row. The list
 * is built in code and bound through MoreAdapter, with this class as the item click listener.
 * onItemClick closes the dialog first and then switches on the row position, so the order in which
 * initControls adds entries must match the cases.
 */
package com.valdedor.homeshopping.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.adapter.MoreAdapter;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.MoreItemModel;

import java.util.ArrayList;
import java.util.List;

public class MoreDialog extends DismissDialog implements AdapterView.OnItemClickListener {

	private ListView listView;

	public MoreDialog(Context context) {
		super(context);
		listView = new ListView(context);
		initControls();
	}

	private void initControls() {
		List<MoreItemModel> items = new ArrayList<>();
		items.add(new MoreItemModel("About Us", R.drawable.ic_aboutus));
		items.add(new MoreItemModel("Contact Us", R.drawable.ic_message));
		items.add(new MoreItemModel("Call Us", R.drawable.ic_action_call));
		items.add(new MoreItemModel("Like Us On Facebook", R.drawable.ic_fb));
		items.add(new MoreItemModel("Follow Us On Twitter", R.drawable.ic_tw));
		listView.setAdapter(new MoreAdapter(getContext(), items));
		listView.setOnItemClickListener(this);
	}

	@Override
	protected String getTitle() {
		return "More";
	}

	@Override
	protected View getView() {
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Closing first means any alert, toast or launched screen appears without this list over
		// it.
		dismiss();
		// A position outside 0 to 4 matches no case, so the tap only closes the dialog.
		switch (position) {
			// Rows 0 and 1 fall through to the same web page.
			case 0:
			case 1:
				getContext().startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse ("http://shop.example/pages/Contact-Us.html")));
				break;
			case 2:
				// Devices without telephony get an explanatory alert and no dialer intent.
				if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
					CommonHelper.showDialog(getContext(), "Call Us", "This device does not support calling feature.", new DialogButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}), null);
					break;
				}
				try {
					// ACTION_DIAL only opens the dialer with the number filled in, so no call
					// permission is needed; if no app can take the intent, startActivity throws
					// and a toast is shown.
					getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:00-000-000-000")));
				} catch (Exception exception) {
					Toast.makeText(getContext(), "Your Call has failed...", Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				// Open the Facebook app page, falling back to the web page when the app is missing
				Intent i;
				try {
					i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/00000000000"));
					getContext().startActivity(i);
				} catch (Exception e) {
					i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStorePage"));
					getContext().startActivity(i);
				}
				break;
			case 4:
				getContext().startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse ("https://twitter.com/examplestore")));
				break;
		}
	}
}
