/*
 * Shows a review form for the product whose id is given at construction. It needs a title and a
 * message before it posts the name, product id, title, message and star rating through
 * RestClient.submitReview. After the root layout is inflated, initControls finds the fields and
 * wires the submit button to onClick. On success, tapping OK closes this dialog and then calls the
 * CallbackInterface if one was set. On failure a message dialog appears and the form stays open
 * for another try.
 */
package com.valdedor.homeshopping.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.util.RestClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WriteReviewDialog extends DismissDialog implements View.OnClickListener {
    private View root;
    private ProgressDialog dialog;
    private int productID;
    private EditText name;
    private EditText title;
    private EditText message;
    private RatingBar rating;
    /**
     * Optional hook; while it is null, a successful submission notifies no one.
     */
    private CallbackInterface callbackInterface;

    public WriteReviewDialog(Context context, int productID) {
        super(context);
        root = LayoutInflater.from(context).inflate(R.layout.dialog_write_review, null);
        this.productID = productID;
        // Must run after root is assigned, because every lookup goes through root.
        initControls();
    }

    private void initControls() {
        root.findViewById(R.id.submit).setOnClickListener(this);
        name = (EditText) root.findViewById(R.id.name);
        title = (EditText) root.findViewById(R.id.title);
        message = (EditText) root.findViewById(R.id.message);
        rating = (RatingBar) root.findViewById(R.id.rating);
        // A step of one keeps the rating on whole stars, so the int cast in the request drops
        // nothing.
        rating.setStepSize(1F);
        // tint the filled-stars layer of the rating bar
        if (rating.getProgressDrawable() instanceof LayerDrawable) {
            ((LayerDrawable) rating.getProgressDrawable()).getDrawable(2).setColorFilter(Color.parseColor("#a3b639"), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    protected String getTitle() {
        return "Review";
    }

    @Override
    protected View getView() {
        return root;
    }

    @Override
    public void onClick(View v) {
        // Title is checked before message, and the name is never checked, so it may be sent empty.
        if (title.getText().toString().trim().equalsIgnoreCase("")) {
            title.setError("Please input title");
        } else if (message.getText().toString().trim().equalsIgnoreCase("")) {
            message.setError("Please input message");
        } else {
            dialog = new ProgressDialog(getContext());
            dialog.setTitle("Submitting Review");
            // Puts a spinning ProgressBar inside the progress dialog, since no message is set.
            dialog.setView(new ProgressBar(getContext()));
            dialog.show();
            RestClient.get().submitReview(name.getText().toString(), productID, title.getText().toString(), message.getText().toString(), (int) rating.getRating(), new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonElement, Response response) {
                    dialog.dismiss();
                    CommonHelper.showDialog(getContext(), "Review", "Your review has been submitted.", new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The review dialog closes only when the confirmation's OK is tapped,
                            // not when the request succeeds.
                            WriteReviewDialog.this.dismiss();
                            // The getter is read at tap time, so a callback set after submitting
                            // but before OK is still called.
                            if (getCallbackInterface() != null) {
                                getCallbackInterface().callback();
                            }
                        }
                    }), null);
                }

                @Override
                public void failure(RetrofitError error) {
                    // The progress dialog is closed before the error dialog opens, and the entered
                    // text stays for a retry.
                    dialog.dismiss();
                    CommonHelper.showDialog(getContext(), "Review", "Unable to Submit Review...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }), null);
                }
            });
        }
    }

    public CallbackInterface getCallbackInterface() {
        return callbackInterface;
    }

    public void setCallbackInterface(CallbackInterface callbackInterface) {
        this.callbackInterface = callbackInterface;
    }
}
