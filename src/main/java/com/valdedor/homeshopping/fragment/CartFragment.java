/*
 * Runs the cart screen and the checkout flow around it. The cart list and its total come from the
 * shared Constant.orderProducts, and the total is recomputed whenever the adapter reports a
 * change. The checkout button requires a logged-in user and then makes two chained REST calls for
 * the saved addresses and the last-used addresses before opening ConfirmationActivity. The other
 * methods chain dialogs that store results in Constant: billing address, then shipping address,
 * then payment method (with an extra Easy Pay step), then shipping price, then the confirmation
 * screen. Each step starts the next from its own callback, so the steps always run in that order.
 */
package com.valdedor.homeshopping.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.ConfirmationActivity;
import com.valdedor.homeshopping.adapter.CartAdapter;
import com.valdedor.homeshopping.dialog.AddressFormDialog;
import com.valdedor.homeshopping.dialog.EasyPaisaDialog;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.AddressModel;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.model.LoginInterface;
import com.valdedor.homeshopping.model.PaymentMethodModel;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.valdedor.homeshopping.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the adapter's change listener through callback() and as the checkout button's click
 * listener through onClick().
 */
public class CartFragment extends Fragment implements CallbackInterface, View.OnClickListener {

    private ListView list;
    private CustomTextView totalPrice;
    /**
     * Shared by every network step: each step replaces this field with a new progress dialog, and
     * that step's callbacks dismiss whatever the field holds when the response arrives.
     */
    private ProgressDialog dialog;
    /**
     * Stays null until setLoginInterface is called; while it is null, a checkout tap with no
     * logged-in user does nothing.
     */
    private LoginInterface loginInterface;
    /**
     * Kept as a field so the completion callback built in showEasyPaisa can read the phone number
     * and email back from the same dialog instance.
     */
    private EasyPaisaDialog easyPaisaDialog;
    /**
     * Filled by selectAddress and read by showAddresses; the picker's item index is used directly
     * as an index into this list, so the two must stay in the same order.
     */
    private ArrayList<AddressModel> addresses;
    private List<PaymentMethodModel> paymentMethodModels;
    /**
     * Taken from the chosen shipping address, either a saved one or a new form entry.
     * getPaymentMethods and getShippingPrice both send these values, so they must be set before
     * either call.
     */
    private int countryID, stateID;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cart, container, false);
        list = (ListView) root.findViewById(R.id.list);
        totalPrice = (CustomTextView) root.findViewById(R.id.totalPrice);
        root.findViewById(R.id.checkout).setOnClickListener(this);
        // setProducts uses the list view and triggers callback(), which writes into totalPrice, so
        // both views must be looked up before this call.
        setProducts();
        return root;
    }

    private void setProducts() {
        // The adapter is given the shared Constant.orderProducts list, so quantity edits made
        // through it change the same data that callback() sums.
        CartAdapter adapter = new CartAdapter(getActivity(), Constant.orderProducts);
        adapter.setOnNotifyChange(this);
        list.setAdapter(adapter);
        // Fills in the total once at startup, because the adapter only reports later changes.
        callback();
    }

    @Override
    public void callback() {
        // Adds getPriceWithQuantity over every cart item. The sum is then truncated to int, and
        // "%,d" groups its digits. For example, 1234.99 becomes "Total Rs: 1,234/-" under a locale
        // that groups with commas. An empty cart shows "Total Rs: 0/-".
        double total = 0.00;
        for (ProductModel item : Constant.orderProducts)
            total += item.getPriceWithQuantity();
        totalPrice.setText("Total Rs: " + String.format("%,d", (int) total) + "/-");
    }

    @Override
    public void onClick(View v) {
        // A user who is not logged in is sent to the login dialog. Its callback calls onClick
        // again, so a successful login continues straight into checkout. The view argument is not
        // read, so passing null is fine.
        if (Constant.user == null) {
            if (loginInterface != null)
                loginInterface.openLoginDialog(new CallbackInterface() {
                    @Override
                    public void callback() {
                        onClick(null);
                    }

                });
        } else {
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle("Getting Info...");
            dialog.setView(new ProgressBar(getActivity()));
            // Not cancelable, so the user cannot start a second checkout while the two requests
            // are in flight.
            dialog.setCancelable(false);
            dialog.show();
            RestClient.get().getAddresses(Constant.user.getCustomerID(), new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonElement, Response response) {
                    // The first request only counts as success when the HTTP status equals
                    // Constant.REQUEST_OK. Any other status ends in the error dialog.
                    if (response.getStatus() == Constant.REQUEST_OK) {
                        final Intent intent = new Intent(getActivity(), ConfirmationActivity.class);
                        // Passes the address response to the next activity as raw JSON text, not
                        // as parsed models.
                        intent.putExtra("addresses", jsonElement.toString());
                        // The last-addresses request is nested inside the first so the intent
                        // already holds the address list when it is launched.
                        RestClient.get().getLastAddresses(Constant.user.getCustomerID(), new Callback<JsonElement>() {
                            @Override
                            public void success(JsonElement jsonElement, Response response) {
                                dialog.dismiss();
                                try {
                                    JSONObject obj = new JSONObject(jsonElement.toString());
                                    // When "status" is false, or the JSON cannot be parsed, the
                                    // extras are simply not added. The activity still opens, only
                                    // without preselected addresses.
                                    if (obj.getBoolean("status")) {
                                        // The server sends "false" when there is no last address
                                        intent.putExtra("billingAddress", obj.getString("billingAddress").equalsIgnoreCase("false") ? null : obj.getString("billingAddress"));
                                        intent.putExtra("shippingAddress", obj.getString("shippingAddress").equalsIgnoreCase("false") ? null : obj.getString("shippingAddress"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Finishes the host activity after starting confirmation, so the
                                // back button does not return to the cart.
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // If the last-addresses request fails, the fragment still moves to
                                // confirmation with the address list alone; only the first request
                                // can stop checkout.
                                dialog.dismiss();
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            }
                        });
                    } else {
                        dialog.dismiss();
                        CommonHelper.showDialog(getActivity(), "CheckOut", "Unable to get Info...", new DialogButton("OK", new DialogInterface.OnClickListener() {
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
                    CommonHelper.showDialog(getActivity(), "CheckOut", "Unable to get Info...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }), null);
                }
            });
        }
    }

    /**
     * Loads the saved addresses and shows them for picking, with isBilling carried through to
     * decide which address slot the pick fills. Unlike the checkout dialog, this progress dialog
     * is left cancelable.
     */
    private void selectAddress(final boolean isBilling) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Getting Addresses");
        dialog.setView(new ProgressBar(getActivity()));
        dialog.show();
        RestClient.get().getAddresses(Constant.user.getCustomerID(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                dialog.dismiss();
                if (response.getStatus() == Constant.REQUEST_OK) {
                    try {
                        // A new list replaces the old one on each load, so the picker never shows
                        // addresses from an earlier request.
                        addresses = new ArrayList<>();
                        JSONArray arr = new JSONArray(jsonElement.toString());
                        for (int i = 0; i < arr.length(); i++)
                            addresses.add(new AddressModel(arr.getJSONObject(i)));
                        // Any exception while parsing or building the picker is swallowed, so the
                        // flow stops with no picker and no message.
                        showAddresses(isBilling);
                    } catch (Exception ignore) {
                    }
                } else
                    CommonHelper.showDialog(getActivity(), "Addresses", "Unable to get Address...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }), null);
            }

            @Override
            public void failure(RetrofitError error) {
                dialog.dismiss();
                CommonHelper.showDialog(getActivity(), "Addresses", "Unable to get Address...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }), null);
            }
        });
    }

    /**
     * Builds one label per address with getAddress, in list order, so the index of the tapped row
     * picks the matching AddressModel.
     */
    private void showAddresses(final boolean isBilling) {
        List<String> items = new ArrayList<>();
        for (AddressModel model : addresses)
            items.add(model.getAddress());
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Select Address");
        dialog.setItems(items.toArray(new String[addresses.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isBilling) {
                    // Choosing a billing address moves on to the shipping step.
                    Constant.billingAddress = addresses.get(which);
                    toShipment();
                } else {
                    Constant.shippingAddress = addresses.get(which);
                    // A shipping choice also records its country and state, which the
                    // payment-method and shipping-price requests depend on.
                    countryID = addresses.get(which).getCountryID();
                    stateID = addresses.get(which).getStateID();
                    getPaymentMethods();
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens the address form and, once it completes, stores the result as the billing address and
     * moves on to shipping.
     */
    private void newBillingAddress() {
        final AddressFormDialog dialog = new AddressFormDialog(getActivity());
        dialog.setCallbackInterface(new CallbackInterface() {
            @Override
            public void callback() {
                // Builds the model from the form's getObj() output, the same way saved addresses
                // are built from server JSON objects.
                Constant.billingAddress = new AddressModel(dialog.getObj());
                toShipment();
            }
        });
        dialog.showDialog();
    }

    private void newShippingAddress() {
        final AddressFormDialog dialog = new AddressFormDialog(getActivity());
        dialog.setCallbackInterface(new CallbackInterface() {
            @Override
            public void callback() {
                Constant.shippingAddress = new AddressModel(dialog.getObj());
                // Country and state come from the form's current selections, not from the built
                // model, before payment methods are fetched.
                countryID = dialog.getSelectedCountryID();
                stateID = dialog.getSelectedStateID();
                getPaymentMethods();
            }
        });
        dialog.showDialog();
    }


    /**
     * Final step of the chain: stores the shipping price in Constant, which confirmation reads
     * along with the addresses and payment choices stored earlier, then replaces the host
     * activity.
     */
    private void toCheckout(double shippingPrice) {
        Constant.shippingPrice = shippingPrice;
        getActivity().startActivity(new Intent(getActivity(), ConfirmationActivity.class));
        getActivity().finish();
    }

    private void getPaymentMethods() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Getting Payment Methods");
        dialog.setView(new ProgressBar(getActivity()));
        dialog.show();
        // Payment methods depend on the shipping location, so this request must come after
        // countryID and stateID are set.
        RestClient.get().getPaymentMethods(countryID, stateID, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                dialog.dismiss();
                if (response.getStatus() == Constant.REQUEST_OK) {
                    try {
                        paymentMethodModels = new ArrayList<>();
                        JSONArray arr = new JSONArray(jsonElement.toString());
                        for (int i = 0; i < arr.length(); i++)
                            paymentMethodModels.add(new PaymentMethodModel(arr.getJSONObject(i)));
                        showPaymentMethods();
                    } catch (Exception e) {
                        CommonHelper.showDialog(getActivity(), "Payment Methods", "Unable to get Payment Methods...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }), null);
                    }
                } else
                    CommonHelper.showDialog(getActivity(), "Payment Methods", "Unable to get Payment Methods...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }), null);
            }

            @Override
            public void failure(RetrofitError error) {
                dialog.dismiss();
                CommonHelper.showDialog(getActivity(), "Payment Methods", "Unable to get Payment Methods...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }), null);
            }
        });
    }

    /**
     * Labels come from getName in list order, so the tapped index maps straight back to
     * paymentMethodModels.
     */
    private void showPaymentMethods() {
        List<String> items = new ArrayList<>();
        for (PaymentMethodModel model : paymentMethodModels)
            items.add(model.getName());
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Select Payment Method");
        dialog.setItems(items.toArray(new String[paymentMethodModels.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final PaymentMethodModel m = paymentMethodModels.get(which);
                // The selection is stored before branching, so both paths leave it in Constant for
                // confirmation.
                Constant.paymentMethodModel = m;
                // Only the "checkout_easypaisa" module (matched ignoring case) gets the extra Easy
                // Pay step. Every other method clears easyPayType so an earlier Easy Pay choice
                // does not carry over.
                if (m.getModuleName().equalsIgnoreCase("checkout_easypaisa"))
                    showEasyPaisa(m.getModuleName());
                else {
                    Constant.easyPayType = null;
                    getShippingPrice(m.getModuleName());
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks for the Easy Pay variant first, then opens EasyPaisaDialog for contact details, and
     * only then fetches the shipping price.
     */
    private void showEasyPaisa(final String moduleName) {
        String[] items = new String[]{"Mobile Account", "Pay at Easy Shop"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Starts with no row checked (-1), and the dialog closes on the first tap.
        dialog.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Index 0 ("Mobile Account") stores "MA", and index 1 ("Pay at Easy Shop") stores
                // "OTA". The same index-0 test tells EasyPaisaDialog which mode to use.
                Constant.easyPayType = which == 0 ? "MA" : "OTA";
                easyPaisaDialog = new EasyPaisaDialog(getActivity(), which == 0, new CallbackInterface() {
                    @Override
                    public void callback() {
                        // The shipping request is asynchronous, so the phone and email stored on
                        // the next lines are already in Constant before its response calls
                        // toCheckout.
                        getShippingPrice(moduleName);
                        Constant.easyPayPhone = easyPaisaDialog.getPhoneNumber();
                        Constant.easyPayEmail = easyPaisaDialog.getEmail();
                    }
                });
                easyPaisaDialog.showDialog();
            }
        });
        dialog.setTitle("Easy Pay");
        dialog.show();
    }

    /**
     * Sends the chosen module name with the stored country and state, and expects a JSON object
     * whose "amount" field holds the shipping price.
     */
    private void getShippingPrice(String moduleName) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Getting Shipping Price");
        dialog.setView(new ProgressBar(getActivity()));
        dialog.show();
        RestClient.get().getShippingPrice(moduleName, countryID, stateID, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                dialog.dismiss();
                if (response.getStatus() == Constant.REQUEST_OK) {
                    try {
                        // A missing or non-numeric "amount" throws here and lands in the error
                        // dialog instead of continuing to confirmation.
                        toCheckout(new JSONObject(jsonElement.toString()).getDouble("amount"));
                    } catch (Exception e) {
                        CommonHelper.showDialog(getActivity(), "Shipping Price", "Unable to get Shipping Price...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }), null);
                    }
                } else
                    CommonHelper.showDialog(getActivity(), "Shipping Price", "Unable to get Shipping Price...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }), null);
            }

            @Override
            public void failure(RetrofitError error) {
                dialog.dismiss();
                CommonHelper.showDialog(getActivity(), "Shipping Price", "Unable to get Shipping Price...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }), null);
            }
        });
    }

    /**
     * Offers two ways to give a shipping address: "New Address" opens the form, and "Select Exist
     * Address" runs selectAddress in shipping mode. Both paths end in getPaymentMethods.
     */
    private void toShipment() {
        CommonHelper.showDialog(getActivity(), "Shipping Information", "Please provide your shipping information.",
                new DialogButton("New Address", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        newShippingAddress();
                    }
                }),
                new DialogButton("Select Exist Address", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectAddress(false);
                    }
                }));
    }

    /**
     * Must be called by the host before checkout is used by a user who is not logged in; otherwise
     * the login prompt in onClick is skipped.
     */
    public void setLoginInterface(LoginInterface loginInterface) {
        this.loginInterface = loginInterface;
    }
}
