/*
 * Shows the addresses of the customer held in Constant.user in a list and lets the user add, edit
 * or remove them. showDialog opens the window, then fetches the addresses through RestClient and
 * parses the JSON array into AddressModel items. showAddresses then does one of two things: it
 * closes the window and offers to add an address, or it binds an AddressAdapter that calls back
 * remove and edit with a row position. Remove asks for confirmation, deletes the address on the
 * server and drops the row. Edit opens AddressFormDialog and fetches the list again when the form
 * reports back.
 */
package com.valdedor.homeshopping.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.adapter.AddressAdapter;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.AddressInterface;
import com.valdedor.homeshopping.model.AddressModel;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddressesDialog extends DismissDialog implements AddressInterface {

	private View root;
	private ListView list;
	/**
	 * Replaced by a fresh list on each fetch, so an edit that refetches rebuilds the rows rather
	 * than patching them.
	 */
	private List<AddressModel> addresses;
	private AddressAdapter adapter;
	/**
	 * Progress window for the running request; each request stores a new one here and its
	 * callbacks dismiss it.
	 */
	private ProgressDialog dialog;

	public AddressesDialog(Context context) {
		super(context);
		root = LayoutInflater.from(context).inflate(R.layout.dialog_addresses, null);
		list = (ListView) root.findViewById(R.id.list);
		root.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this list before the empty form opens; this class does not reopen the
				// list afterwards.
				dismiss();
				new AddressFormDialog(getContext()).showDialog();
			}
		});
	}

	@Override
	public void showDialog() {
		// The base call must come first, because it creates and shows the window that the fetched
		// rows are bound into.
		super.showDialog();
		getAddresses();
	}

	private void getAddresses() {
		dialog = new ProgressDialog(getContext());
		dialog.setTitle("My Addresses");
		dialog.setView(new ProgressBar(getContext()));
		dialog.show();
		RestClient.get().getAddresses(Constant.user.getCustomerID(), new Callback<JsonElement>() {
			@Override
			public void success(JsonElement jsonElement, Response response) {
				dialog.dismiss();
				// Only the exact status Constant.REQUEST_OK counts as success; any other status
				// that reaches here shows the error message, and OK closes the list.
				if (response.getStatus() == Constant.REQUEST_OK) {
					addresses = new ArrayList<>();
					// A parse failure is swallowed, and the finally block still shows what was
					// parsed so far. If the third of five elements fails, the first two are
					// listed; if the first fails, the list is empty and the no-addresses prompt
					// appears.
					try {
						JSONArray arr = new JSONArray(jsonElement.toString());
						for (int i = 0; i < arr.length(); i++) {
							addresses.add(new AddressModel(arr.getJSONObject(i)));
						}
					} catch (Exception e) {
					} finally {
						showAddresses();
					}
				} else {
					CommonHelper.showDialog(getContext(), "My Addresses", "Unable to get Address...", new DialogButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Here dialog is the message window passed to the listener, while
							// dismiss() closes this address list.
							dialog.dismiss();
							dismiss();
						}
					}), null);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				dialog.dismiss();
				CommonHelper.showDialog(getContext(), "My Addresses", "Unable to get Address...", new DialogButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dismiss();
					}
				}), null);
			}
		});
	}

	private void showAddresses() {
		// An empty list closes this window and replaces it with a prompt whose Add Address button
		// opens a blank AddressFormDialog.
		if (addresses.size() == 0) {
			dismiss();
			CommonHelper.showDialog(getContext(), "My Addresses", "No Addresses Available.", new DialogButton("Add Address", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					new AddressFormDialog(getContext()).showDialog();
				}
			}), new DialogButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}));
		} else {
			adapter = new AddressAdapter(getContext(), addresses);
			// The adapter reports row actions back through remove and edit, passing the row's
			// position.
			adapter.setAddressInterface(this);
			list.setAdapter(adapter);
		}
	}

	@Override
	protected String getTitle() {
		return "My Addresses";
	}

	@Override
	protected View getView() {
		return root;
	}

	@Override
	public void remove(final int position) {
		CommonHelper.showDialog(getContext(),
				"Remove Address",
				"Do you want to remove address?",
				new DialogButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						dialog = new ProgressDialog(getContext());
						dialog.setTitle("Removing Address");
						dialog.setView(new ProgressBar(getContext()));
						dialog.show();
						// The position is captured when the row action fires. It is read from the
						// adapter again on success, both for the ID sent here and for the row
						// removed below.
						RestClient.get().removeAddress(adapter.getItem(position).getID(), new Callback<JsonElement>() {
							@Override
							public void success(JsonElement jsonElement, Response response) {
								dialog.dismiss();

								CommonHelper.showDialog(getContext(), "Remove Address", "Successfully removed your Address.", new DialogButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// This runs only when OK is pressed, after the row has
										// already been removed below. A count of zero therefore
										// means the last address is gone, and the empty prompt is
										// shown.
										if (adapter.getCount() == 0) {
											showAddresses();
										}
									}
								}), null);
								adapter.remove(adapter.getItem(position));
								adapter.notifyDataSetChanged();
							}

							@Override
							public void failure(RetrofitError error) {
								dialog.dismiss();
								CommonHelper.showDialog(getContext(), "Remove Address", "Unable to removing Address, Please try later...", new DialogButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}), null);
							}
						});
					}
				}), new DialogButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
		);
	}

	@Override
	public void edit(final int position) {
		// The form opens with the existing model; when it calls back, the whole list is fetched
		// again and a new adapter replaces the old one.
		AddressFormDialog d = new AddressFormDialog(getContext(), adapter.getItem(position));
		d.setCallbackInterface(new CallbackInterface() {
			@Override
			public void callback() {
				getAddresses();
			}
		});
		d.showDialog();
	}
}
