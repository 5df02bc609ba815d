/*
 * Creates a new discussion thread from a title the user types. Pressing submit rejects a blank
 * title. Otherwise createThread shows a progress window and sends the title with the access token
 * of Constant.disquisUser through RestClient.getDisquisServices. A code of 0 in the reply ends
 * with a success message that closes this window and then runs the optional onSuccess callback. A
 * non-zero code, an unreadable reply or a failed request offers Retry, which sends again, or
 * Dismiss, which closes the window.
 */
package com.valdedor.homeshopping.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DisquisThreadDialog extends DismissDialog implements View.OnClickListener {

	private EditText title;
	
	/**
	 * Field initializers run after super(context) returns, so getContext is ready here and root
	 * exists before the constructor body calls initControls.
	 */
	private	View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_disquis_thread, null);
	
	/**
	 * Optional; checked for null before it is run after a successful create.
	 */
	private CallbackInterface onSuccess;

	private ProgressDialog dialog;
	
	public DisquisThreadDialog(Context context) {
		super(context);
		initControls();
	}

	private void initControls() {
		title = (EditText) root.findViewById(R.id.title);
		root.findViewById(R.id.submit).setOnClickListener(this);
	}
	
	@Override
	protected String getTitle() {
		return "Create Thread";
	}

	@Override
	protected View getView() {
		return root;
	}

	@Override
	public void onClick(View v) {
		// A whitespace-only title counts as empty, though the untrimmed text is what gets sent.
		if (title.getText().toString().trim().equalsIgnoreCase("")) {
			title.setError("Invalid Title");
		} else {
			createThread();
		}
	}

	private void createThread() {
		dialog = new ProgressDialog(getContext());
		dialog.setTitle("Creating...");
		dialog.setView(new ProgressBar(getContext()));
		dialog.show();
		// The first argument is a fixed string, not user input; only the title comes from the
		// form, and the field is read again on every retry.
		RestClient.getDisquisServices().createThread("hsnpk", "YOUR_DISQUS_API_KEY", 
				title.getText().toString(), Constant.disquisUser.getAccessToken(), new Callback<JsonElement>() {
			@Override
			public void success(JsonElement jsonElement, Response response) {
				dialog.dismiss();
				try {
					// A non-zero code is thrown so it reaches the same catch as a reply that is
					// not a JSON object or lacks code. For example, code 0 shows success, while
					// code 4 offers Retry.
					if (new JSONObject(jsonElement.toString()).getInt("code") != 0) throw new Exception();
					CommonHelper.showDialog(getContext(), "Create Thread", "Successfully Created", new DialogButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Closes the thread window first, then notifies the caller.
							dismiss();
							if (getOnSuccess() != null) getOnSuccess().callback();
						}
					}), null);
				} catch (Exception e) {
					CommonHelper.showDialog(getContext(), "Create Thread", "Unable to create Thread...", new DialogButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							createThread();
						}
					}), new DialogButton("Dismiss", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dismiss();
						}
					}));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Reached on network errors and non-2xx responses; it offers the same Retry and
				// Dismiss choices as a non-zero code.
				dialog.dismiss();
				CommonHelper.showDialog(getContext(), "Create Thread", "Unable to create Thread...", new DialogButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						createThread();
					}
				}), new DialogButton("Dismiss", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dismiss();
					}
				}));
			}
		});
	}

	public CallbackInterface getOnSuccess() {
		return onSuccess;
	}

	public void setOnSuccess(CallbackInterface onSuccess) {
		this.onSuccess = onSuccess;
	}
}
