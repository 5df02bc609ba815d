/*
 * Signs a user in either with email and password or through a Facebook account, then stores the
 * user in Constant.user and notifies a LoginInterface. Email login runs onClick, then login, then
 * the server callback. Facebook login runs from the SDK's onSuccess through a Graph "me" request
 * into loginFacebook, which asks the server for the matching account. If a Facebook access token
 * already exists when the dialog is built, showDialog starts loginFacebook at once. The dialog
 * field and fbID, fbName and fbEmail are shared across these asynchronous steps.
 */
package com.valdedor.homeshopping.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.LoginInterface;
import com.valdedor.homeshopping.model.UserModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginDialog extends DismissDialog implements View.OnClickListener, FacebookCallback<LoginResult> {

	private EditText email;
	private EditText password;

	/**
	 * Notified through onDismiss after a successful login; set to null when the user moves to
	 * password recovery.
	 */
	private LoginInterface loginInterface;
	private View root;
	/**
	 * Progress indicator shared by both login flows; each step creates a fresh one, and
	 * showFacebookLoginError dismisses whichever is current.
	 */
	private ProgressDialog dialog;
	private String fbID;
	/**
	 * Starts empty rather than null, so a sign-up form opened on the stored-token path, where no
	 * Graph request ran, receives an empty name.
	 */
	private String fbName = "";
	private String fbEmail;

	public LoginDialog(Context context, LoginInterface loginInterface, CallbackManager callbackManager) {
		super(context);
		this.loginInterface = loginInterface;
		root = LayoutInflater.from(context).inflate(R.layout.dialog_login, null);
		root.findViewById(R.id.login).setOnClickListener(this);
		root.findViewById(R.id.forgetPassword).setOnClickListener(this);
		root.findViewById(R.id.register).setOnClickListener(this);

		LoginButton facebook = (LoginButton) root.findViewById(R.id.facebook);
		// Facebook results reach onSuccess, onCancel and onError through the supplied
		// CallbackManager, which the host must feed its activity results.
		facebook.registerCallback(callbackManager, this);
		facebook.setReadPermissions("public_profile");
		facebook.setReadPermissions("email");

		email = (EditText) root.findViewById(R.id.email);
		String emailAddress = CommonHelper.getSharedPreferenceData(getContext(), "email");
		if (emailAddress != null) {
			email.setText(emailAddress);
		}

		password = (EditText) root.findViewById(R.id.password);
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Done on the password field acts like pressing login; the login button is
					// passed so onClick's id check matches.
					LoginDialog.this.onClick(root.findViewById(R.id.login));
				}
				return false;
			}
		});
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token != null) {
			// Only the user id is kept here; fbEmail stays null, so the automatic login started in
			// showDialog sends the id with a null email.
			fbID = token.getUserId();
		}
	}

	@Override
	public void showDialog() {
		super.showDialog();
		// A token found at construction triggers server login as soon as the dialog is shown,
		// without any button press.
		if (fbID != null) {
			loginFacebook();
		}
	}

	protected String getTitle() {
		return "Login";
	}

	protected View getView() {
		return root;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login) {
			// Checks stop at the first failure: an empty or malformed email is flagged before the
			// password is examined, and a password of only spaces counts as empty.
			if (email.getText().toString().trim().equalsIgnoreCase("") || !CommonHelper.isValidEmail(email.getText().toString(), getContext())) {
				email.setError("Invalid Email Address");
			} else if (password.getText().toString().trim().equalsIgnoreCase("")) {
				password.setError("Invalid Password");
			} else {
				login();
			}
		} else if (v.getId() == R.id.register) {
			// The listener is passed on to the sign-up dialog before this one closes.
			new SignUpDialog(getContext(), loginInterface).showDialog();
			dismiss();
		} else if (v.getId() == R.id.forgetPassword) {
			new ForgetPasswordDialog(getContext()).showDialog();
			// Password recovery takes no listener, and this dialog drops its own before closing.
			loginInterface = null;
			dismiss();
		}
	}

	private void login() {
		// Saved before the request, so the address is prefilled next time even if login fails.
		CommonHelper.saveSharedPreferenceData(getContext(), "email", email.getText().toString());
		dialog = new ProgressDialog(getContext());
		dialog.setTitle("Login");
		dialog.setMessage("Please Wait...");
		dialog.show();
		RestClient.get().login(email.getText().toString(), password.getText().toString(), new Callback<JsonElement>() {
			@Override
			public void success(JsonElement jsonElement, Response response) {
				dialog.dismiss();
				// A completed call can still carry a status other than Constant.REQUEST_OK, which
				// gets the retry message rather than the credentials message.
				if (response.getStatus() == Constant.REQUEST_OK) {
					try {
						JSONObject obj = new JSONObject(jsonElement.toString());
						// An "info" key marks rejected credentials; throwing sends it to the same
						// catch that handles malformed JSON or a UserModel that cannot be built.
						if (obj.has("info")) {
							throw new Exception("Invalid Username or Password.");
						}
						Constant.user = new UserModel(obj);
						if (loginInterface != null) {
							loginInterface.onDismiss();
						}
						dismiss();
					} catch (Exception e) {
						CommonHelper.showDialog(getContext(), "Login", "Invalid Username or Password.", new DialogButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}), null);
					}
				} else {
					CommonHelper.showDialog(getContext(), "Login", "Unable to login. Please try again...", new DialogButton("OK", new DialogInterface.OnClickListener() {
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
				CommonHelper.showDialog(getContext(), "Login", "Unable to login. Please try again...", new DialogButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}), null);
			}
		});
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		dialog = new ProgressDialog(getContext());
		dialog.setTitle("Login");
		dialog.setMessage("Please Wait...");
		dialog.show();
		// Fetches the profile of the newly authorised account; the callback fills fbID, fbName and
		// fbEmail and then reuses loginFacebook.
		GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
				if (graphResponse.getError() != null) {
					// On this path showFacebookLoginError is what dismisses the progress
					// indicator.
					showFacebookLoginError();
				} else {
					dialog.dismiss();
					try {
						fbID = jsonObject.getString("id");
						fbName = jsonObject.getString("name");
						// Email may be absent from the Graph reply, so fbEmail can stay null.
						if (jsonObject.has("email")) {
							fbEmail = jsonObject.getString("email");
						}
						loginFacebook();
					} catch (JSONException e) {
						e.printStackTrace();
						showFacebookLoginError();
					}
				}
			}
		});
		Bundle parameters = new Bundle();
		// Only id, name and email are read back from these requested fields.
		parameters.putString("fields", "id,name,email,gender,birthday");
		request.setParameters(parameters);
		request.executeAsync();
	}

	private void loginFacebook() {
		dialog = new ProgressDialog(getContext());
		dialog.setTitle("Login");
		dialog.setMessage("Please Wait...");
		dialog.show();
		RestClient.get().loginFacebook(fbID, fbEmail, new Callback<JsonElement>() {
			@Override
			public void success(JsonElement jsonElement, Response response) {
				try {
					dialog.dismiss();
					JSONObject obj = new JSONObject(jsonElement.toString());
					// An "info" key means the server has no account for this Facebook id, so a
					// sign-up form prefilled with the Facebook details replaces this dialog.
					if (obj.has("info")) {
						new SignUpDialog(getContext(), loginInterface, fbID, fbName, fbEmail).showDialog(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								// Logging out clears the current access token, so a later
								// LoginDialog does not start automatic Facebook login with it.
								LoginManager.getInstance().logOut();
							}
						});
						dismiss();
					} else {
						Constant.user = new UserModel(obj);
						if (loginInterface != null) {
							loginInterface.onDismiss();
						}
						dismiss();
					}
				} catch (Exception e) {
					// Parse and model failures end in the same alert as a failed request.
					showFacebookLoginError();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showFacebookLoginError();
			}
		});
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onError(FacebookException e) {
		showFacebookLoginError();
	}

	private void showFacebookLoginError() {
		// Null when no progress indicator has been created yet, e.g. an SDK error before any
		// request was made.
		if (dialog != null) {
			dialog.dismiss();
		}
		CommonHelper.showDialog(getContext(), "Login", "Unable login from facebook. Please try again...", new DialogButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}), null);
	}
}
