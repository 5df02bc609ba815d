/*
 * Shows the signed-in customer's profile in editable fields and sends edits back to the server.
 * showDialog makes the dialog visible and then calls getProfile, which fetches the profile by the
 * customer ID in Constant.user and fills the fields from the first object of the returned JSON
 * array. The Update button and the Done key on the password field both run onClick, which checks
 * the fields in a fixed order and calls updateProfile only when every check passes. Every network
 * step shows a progress dialog stored in the shared dialog field, and each callback dismisses it
 * before reporting success or failure.
 */
package com.valdedor.homeshopping.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.UserModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends DismissDialog, which gets its content from getView and its heading from getTitle.
 */
public class AccountDialog extends DismissDialog implements View.OnClickListener {
    private MaterialEditText firstName,lastName,email,phone,password;
    private View root;
    /**
     * Each request assigns a new ProgressDialog here, and the callbacks dismiss whatever this
     * field holds when they run.
     */
    private ProgressDialog dialog;
    public AccountDialog(Context context) {
        super(context);
        // Inflates the signup layout with no parent, so it is used as the dialog body and its
        // button is relabelled for editing.
        root= LayoutInflater.from(context).inflate(R.layout.dialog_signup,null);
        initControls();

    }
    private void initControls(){
        firstName=(MaterialEditText)root.findViewById(R.id.firstName);
        lastName=(MaterialEditText)root.findViewById(R.id.lastName);
        phone =(MaterialEditText)root.findViewById(R.id.phone);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        password=(MaterialEditText)root.findViewById(R.id.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        email=(MaterialEditText)root.findViewById(R.id.email);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button updateBtn=(Button) root.findViewById(R.id.signup);
        // The signup layout's button is reused, so only its label and click handler mark it as an
        // update.
        updateBtn.setText("Update");
        updateBtn.setOnClickListener(this);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            //this is for done button working for keyboard of android
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the password keyboard runs the same checks as the Update
                // button. Returning false lets the keyboard go on with its default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(v);
                }
                return false;
            }
        });

    }
    @Override
    public void showDialog() {
        // The dialog is shown first and the fields are filled later, when the asynchronous profile
        // request returns.
        super.showDialog();
        getProfile();
    }

    private void getProfile(){
        dialog=new ProgressDialog(getContext());
        dialog.setTitle("My Account");
        dialog.setMessage("Please Wait...");
        dialog.show();
        // Constant.user must already be set, because its customer ID is read before the request
        // starts.
        RestClient.get().getProfile(Constant.user.getCustomerID(),new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                if(response.getStatus()== Constant.REQUEST_OK){
                    dialog.dismiss();
                    try {
                        // The reply is expected to be a JSON array. Only element 0 is used, so a
                        // reply like [{...},{...}] fills the form from the first object. An empty
                        // array makes getJSONObject(0) throw, which leads to the error alert.
                        UserModel model = new UserModel(new JSONArray(jsonElement.toString()).getJSONObject(0));
                        firstName.setText(model.getFirstName());
                        lastName.setText(model.getLastName());
                        email.setText(model.getEmail());
                        phone.setText(model.getPhone());
                    } catch (JSONException e) {
                        // Without a profile there is nothing to edit, so OK closes the alert and
                        // this whole dialog.
                        CommonHelper.showDialog(getContext(),"My Account","Unable to get Profile...",new DialogButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AccountDialog.this.dismiss();
                            }
                        }),null);
                    }

                    // Logs the raw reply whenever the status matched, even after a parse failure.
                    Log.v("Profile",jsonElement.toString());
                }
                else {
                    // A status other than REQUEST_OK is handled like a network failure: the
                    // progress dialog closes and OK closes the account dialog.
                    dialog.dismiss();
                    CommonHelper.showDialog(getContext(),"My Account","Unable to get Profile...",new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AccountDialog.this.dismiss();
                        }
                    }),null);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dialog.dismiss();
                CommonHelper.showDialog(getContext(),"My Account","Unable to get Profile...",new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AccountDialog.this.dismiss();
                    }
                }),null);
            }
        });
    }
    @Override
    protected String getTitle() {
        return getContext().getString(R.string.myAccount);
    }

    @Override
    protected View getView() {
        return root;
    }

    @Override
    public void onClick(View v) {
       // The checks stop at the first failure and put the error on that field only. Empty checks
       // use trimmed text, but the length check counts the raw text, so " 03001234567" has 12
       // characters and is rejected. The password is not checked and is sent as typed.
       if(firstName.getText().toString().trim().equalsIgnoreCase("")){
           firstName.setError("Invalid First Name");
       }
        else if(lastName.getText().toString().trim().equalsIgnoreCase(""))
           lastName.setError("Invalid Last Name");
       else if(phone.getText().toString().trim().equalsIgnoreCase(""))
           phone.setError("Invalid Mobile Number");
       else if(phone.getText().toString().length()!=11)
           phone.setError("Mobile Number cannot be greater or less than 11 digits");
       else if(email.getText().toString().trim().equalsIgnoreCase("")|| !CommonHelper.isValidEmail(email.getText().toString(),getContext()))
           email.setError("Invalid Email");
        else {

           dialog=new ProgressDialog(getContext());
           dialog.setTitle("My Account");
           dialog.setMessage("Updating...");
           dialog.show();
           // Sends the untrimmed field values, a fixed literal argument and the customer ID. The
           // reply arrives in one of the callbacks below.
           RestClient.get().updateProfile(firstName.getText().toString(),lastName.getText().toString(), phone.getText().toString(),"192.168.0.1",email.getText().toString(),password.getText().toString(),Constant.user.getCustomerID(),new Callback<JsonElement>() {
               @Override
               public void success(JsonElement jsonElement, Response response) {
                   dialog.dismiss();
                  try {
                      JSONObject obj=new JSONObject(jsonElement.toString());
                      // A reply object that contains an "info" key counts as a failure. The throw,
                      // like a reply that isn't a JSON object, jumps to the catch and its failure
                      // alert.
                      if(obj.has("info"))
                        throw  new Exception("My Account");
                      CommonHelper.showDialog(getContext(),"My Account","Successfully Updated Your Account." ,new DialogButton("OK", new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      dialog.dismiss();

                                  }
                              }),null);
                              // The account dialog closes at once. The success alert is a separate
                              // window, so it stays open until OK is pressed.
                              dismiss();
                  }
                   catch (Exception ex){
                       // On failure this dialog stays open, so the user can correct the fields and
                       // press Update again.
                       CommonHelper.showDialog(getContext(),"My Account","Unable to Update Account. Please try later..." ,new DialogButton("OK", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();

                           }
                       }),null);
                   }
               }

               @Override
               public void failure(RetrofitError retrofitError) {
                   dialog.dismiss();
                   CommonHelper.showDialog(getContext(),"My Account","Unable to Update Account. Please try later..." ,new DialogButton("OK", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();

                       }
                   }),null);
               }
           });

       }
    }
}
