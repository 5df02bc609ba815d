/*
 * Collects first name, last name, mobile number, email and password, checks them in a fixed order,
 * and registers the user through RestClient's registerUser call. The sign-up button and the
 * password field's done action both lead to onClick. A second constructor pre-fills the name and
 * email and stores an fbID, which is sent with the request and picks the registration method
 * logged to the Facebook app-events logger. On success the response JSON, plus the typed names,
 * becomes Constant.user and the LoginInterface is told once the confirmation is acknowledged.
 * Server-reported errors, parse errors and network failures show a message dialog instead.
 */
package com.valdedor.homeshopping.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.LoginInterface;
import com.valdedor.homeshopping.model.UserModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpDialog extends DismissDialog implements View.OnClickListener {
    private View root;
    /**
     * Stays null when built with the two-argument constructor, so a custom sign-up sends null here
     * and logs "Custom" as its method.
     */
    private String fbID;
    private MaterialEditText firstName;
    private MaterialEditText lastName;
    private MaterialEditText phone;
    private MaterialEditText password;
    private MaterialEditText email;
    private LoginInterface loginInterface;
    /**
     * A new progress dialog is made on each valid submission, and both callbacks dismiss it before
     * showing any result.
     */
    private ProgressDialog dialog;

    public SignUpDialog(Context context, LoginInterface loginInterface) {
        super(context);
        this.loginInterface = loginInterface;
        // Inflated without a parent because the view is handed over through getView rather than
        // attached here.
        root = LayoutInflater.from(context).inflate(R.layout.dialog_signup, null);
        root.findViewById(R.id.signup).setOnClickListener(this);
        firstName = (MaterialEditText) root.findViewById(R.id.firstName);
        lastName = (MaterialEditText) root.findViewById(R.id.lastName);
        phone = (MaterialEditText) root.findViewById(R.id.phone);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        password = (MaterialEditText) root.findViewById(R.id.password);
        // Adding the password variation to the text class masks what is typed.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        email = (MaterialEditText) root.findViewById(R.id.email);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's "done" action submits the form.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // onClick never reads its View argument, so passing the TextView runs the same
                    // checks and request as the button.
                    onClick(v);
                }
                // Returning false leaves the keyboard's own handling of the action in place.
                return false;
            }
        });
    }

    /**
     * Chains to the base constructor first so the fields exist before they are filled. The whole
     * name goes into the first-name field, and last name stays empty until the user types it.
     */
    public SignUpDialog(Context context, LoginInterface loginInterface, String fbID, String name, String email) {
        this(context, loginInterface);
        this.fbID = fbID;
        firstName.setText(name);
        if (email != null) {
            // The field has to be qualified with this because the email parameter hides it.
            this.email.setText(email);
        }
    }

    @Override
    protected String getTitle() {
        return "Sign Up";
    }

    @Override
    protected View getView() {
        return root;
    }

    @Override
    public void onClick(View v) {
        // Only the first failing field gets an error on each click. Whitespace-only input counts
        // as empty, because the text is trimmed before the comparison.
        if (firstName.getText().toString().trim().equalsIgnoreCase("")) {
            firstName.setError("Invalid First Name");
        } else if (lastName.getText().toString().trim().equalsIgnoreCase("")) {
            lastName.setError("Invalid Last Name");
        } else if (phone.getText().toString().trim().equalsIgnoreCase("")) {
            phone.setError("Invalid Mobile Number");
        } else if (phone.getText().toString().trim().length() != 11) {
            phone.setError("Mobile Number cannot be greater or less than 11 digits");
        } else if (email.getText().toString().trim().equalsIgnoreCase("") || !CommonHelper.isValidEmail(email.getText().toString(), getContext())) {
            email.setError("Invalid Email");
        } else if (password.getText().toString().trim().equalsIgnoreCase("")) {
            password.setError("Invalid Password");
        } else {
            dialog = new ProgressDialog(getContext());
            dialog.setTitle("Login");
            dialog.setMessage("Please Wait...");
            dialog.show();
            // Field values are sent untrimmed. The two string literals are the same for every
            // request.
            RestClient.get().registerUser(firstName.getText().toString(),
                    lastName.getText().toString(),
                    phone.getText().toString(),
                    "192.168.0.1",
                    email.getText().toString(),
                    password.getText().toString(),
                    fbID,
                    "2",
                    new Callback<JsonElement>() {
                        @Override
                        public void success(JsonElement jsonElement, Response response) {
                            dialog.dismiss();
                            try {
                                // Re-parses the Gson element as an org.json object so that
                                // getBoolean and put can be used. A missing "status" or "message"
                                // key throws and falls into the generic error dialog below.
                                JSONObject obj = new JSONObject(jsonElement.toString());
                                if (!obj.getBoolean("status")) {
                                    CommonHelper.showDialog(getContext(), "Sign Up", obj.getString("message"), new DialogButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }), null);
                                } else {
                                    // The entered names are added to the response before UserModel
                                    // is built, so the stored user carries them.
                                    obj.put("custconfirstname", firstName.getText().toString());
                                    obj.put("custconlastname", lastName.getText().toString());
                                    Constant.user = new UserModel(obj);
                                    Bundle parameters = new Bundle();
                                    parameters.putString("fb_registration_method", fbID == null ? "Custom" : "Facebook");
                                    AppEventsLogger.newLogger(getContext()).logEvent("fb_mobile_complete_registration", parameters);
                                    CommonHelper.showDialog(getContext(), "Sign Up", "Sign Up Successfully", new DialogButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (loginInterface != null) {
                                                loginInterface.onDismiss();
                                            }
                                        }
                                    }), null);
                                    // The sign-up dialog closes right away while the confirmation
                                    // stays up. onDismiss fires only when OK is tapped.
                                    SignUpDialog.this.dismiss();
                                }
                            } catch (Exception e) {
                                CommonHelper.showDialog(getContext(), "Sign Up", "Unable to Sign Up. Please try later...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }), null);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On a network or HTTP failure the form stays open with its values, so
                            // the user can submit again.
                            dialog.dismiss();
                            CommonHelper.showDialog(getContext(), "Sign Up", "Unable to Sign Up. Please try later...", new DialogButton("OK", new DialogInterface.OnClickListener() {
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
