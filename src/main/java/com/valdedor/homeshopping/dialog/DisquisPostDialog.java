/*
 * Lets the user write a post into a given DisquisThread. Pressing submit checks that the text is
 * not blank. createPost then shows a progress window and sends the thread ID, the message and the
 * access token of Constant.disquisUser through RestClient.getDisquisServices. A response whose
 * code field is 0 ends with a success message that closes this window and then runs the optional
 * onSuccess callback. Any other response, or a failed request, offers Retry, which calls
 * createPost again, or Dismiss, which closes the window.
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
import com.valdedor.homeshopping.model.DisquisThread;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DisquisPostDialog extends DismissDialog implements View.OnClickListener {

	private EditText message;
	
	private	View root;
	
	/**
	 * Optional; it is checked for null before it is called after a successful post.
	 */
	private CallbackInterface onSuccess;

	private DisquisThread thread;

	private ProgressDialog dialog;
	
	public DisquisPostDialog(Context context, DisquisThread thread) {
		super(context);
		this.thread = thread;
		root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_disquis_post, null);
		initControls();
	}

	private void initControls() {
		message = (EditText) root.findViewById(R.id.message);
		root.findViewById(R.id.submit).setOnClickListener(this);
	}
	
	@Override
	protected String getTitle() {
		return "Write Post";
	}

	@Override
	protected View getView() {
		return root;
	}

	public CallbackInterface getOnSuccess() {
		return onSuccess;
	}

	public void setOnSuccess(CallbackInterface onSuccess) {
		this.onSuccess = onSuccess;
	}

	@Override
	public void onClick(View v) {
		// Whitespace-only text counts as empty, but the untrimmed text is what gets sent.
		if (message.getText().toString().trim().equalsIgnoreCase("")) {
			message.setError("Invalid Title");
		} else {
			createPost();
		}
	}

	private void createPost() {
		dialog = new ProgressDialog(getContext());
		dialog.setTitle("Creating...");
		dialog.setView(new ProgressBar(getContext()));
		dialog.show();
		// Retry calls this method again, which reads the message field afresh, so any edits made
		// before retrying are what gets sent.
		RestClient.getDisquisServices().createPost(thread.getID(), "YOUR_DISQUS_API_KEY", 
				message.getText().toString(), Constant.disquisUser.getAccessToken(), new Callback<JsonElement>() {
			@Override
			public void success(JsonElement jsonElement, Response response) {
				dialog.dismiss();
				try {
					// A non-zero code is turned into an exception so it shares the catch path; a
					// body that is not a JSON object, or that has no code field, lands there too.
					// For example, code 0 shows success, while code 2 shows Retry and Dismiss.
					if (new JSONObject(jsonElement.toString()).getInt("code") != 0) throw new Exception();
					CommonHelper.showDialog(getContext(), "Write Post", "Successfully", new DialogButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Closes the post window before the callback runs, so the callback
							// sees it already gone.
							dismiss();
							if (getOnSuccess() != null) getOnSuccess().callback();
						}
					}), null);
				} catch (Exception e) {
					CommonHelper.showDialog(getContext(), "Write Post", "Unable to post...", new DialogButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							createPost();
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
				// Retrofit calls failure on network errors and non-2xx responses; the user gets
				// the same Retry and Dismiss choices as for a non-zero code.
				dialog.dismiss();
				CommonHelper.showDialog(getContext(), "Write Post", "Unable to post...", new DialogButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						createPost();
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
}
