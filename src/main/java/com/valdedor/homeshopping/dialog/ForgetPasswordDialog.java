/*
 * Asks for an email address and requests a password reset from the website service. The
 * constructor inflates the form and prefills the address saved in shared preferences under
 * "email", which the login dialog also writes. Both the send button and the keyboard Done action
 * lead into onClick. onClick validates the address, shows a progress dialog and fires an
 * asynchronous request whose callbacks dismiss the indicator and report the outcome in an alert.
 * The form itself closes only when the reply says the reset succeeded.
 */
package com.valdedor.homeshopping.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.util.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgetPasswordDialog extends DismissDialog implements View.OnClickListener {

	private EditText email;
	/**
	 * Progress indicator for the pending request; a new one is created on every send and dismissed
	 * by whichever callback runs.
	 */
	private ProgressDialog dialog;
	private View root;

	public ForgetPasswordDialog(Context context) {
		super(context);
		root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forgetpassword, null);
		email = (EditText) root.findViewById(R.id.email);
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Done submits through the same path as the send button; the view passed is
					// the text field, which onClick never inspects.
					ForgetPasswordDialog.this.onClick(v);
				}
				// Returning false leaves the action unconsumed, so the keyboard's default handling
				// still runs.
				return false;
			}
		});

		String emailAddress = CommonHelper.getSharedPreferenceData(getContext(), "email");
		if (emailAddress != null) {
			email.setText(emailAddress);
		}
		root.findViewById(R.id.send).setOnClickListener(this);
	}

	protected String getTitle() {
		return "Forget Password";
	}

	protected View getView() {
		return root;
	}

	@Override
	public void onClick(View v) {
		// Blank input is rejected before the format check, e.g. "   " fails the trim test; any
		// rejection only flags the field and sends nothing.
		if (email.getText().toString().trim().equalsIgnoreCase("") || !CommonHelper.isValidEmail(email.getText().toString(), getContext())) {
			email.setError("Invalid Email");
		} else {
			dialog = new ProgressDialog(getContext());
			dialog.setTitle(getTitle());
			dialog.setMessage("Please Wait...");
			dialog.show();
			RestClient.getWebsiteServices().forgetPassword(email.getText().toString(), "1", new Callback<JsonElement>() {
				@Override
				public void success(JsonElement jsonElement, Response response) {
					dialog.dismiss();
					try {
						// Reparses the Gson element as org.json so "message" and "status" can be
						// read; a non-object body or a missing "message" throws JSONException and
						// shows the generic error instead.
						JSONObject obj = new JSONObject(jsonElement.toString());
						CommonHelper.showDialog(getContext(), getTitle(), obj.getString("message"), new DialogButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}), null);
						// The server message is shown either way, but the form stays open when
						// status is false so the address can be corrected.
						if (obj.getBoolean("status")) {
							dismiss();
						}
					} catch (JSONException e) {
						CommonHelper.showDialog(getContext(), getTitle(), "Unable to process your request, please try later!", new DialogButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}), null);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
					CommonHelper.showDialog(getContext(), getTitle(), "Unable to process your request, please try later!", new DialogButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}), null);
				}
			});
		}
	}
}
