/*
 * Collects the billing address, shipping address, payment method and shipping price for a
 * checkout, then opens ConfirmationActivity and finishes the host activity. Addresses come from a
 * JSON array passed in the "addresses" argument, preselected by ids kept in shared preferences,
 * and can be replaced by picking another existing one or filling in AddressFormDialog. Confirm
 * checks that both addresses are set, fetches payment methods for the shipping address's country
 * and state and lists them. Picking one, after an extra EasyPaisa step when that module is chosen,
 * requests the shipping price, whose amount goes to Constant.shippingPrice. Every choice is
 * written to static Constant fields rather than fragment fields, so each step reads what the
 * earlier steps stored.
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
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.ConfirmationActivity;
import com.valdedor.homeshopping.dialog.AddressFormDialog;
import com.valdedor.homeshopping.dialog.EasyPaisaDialog;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.AddressModel;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.model.PaymentMethodModel;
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

public class CheckOutInfoFragment extends Fragment {

    /**
     * Inflated view that every findViewById in initControls searches, so initControls must run
     * only after it is set.
     */
    private View root;

    private CustomTextView billingAddress, shippingAddress;

    /**
     * Addresses offered by existAddress: those parsed from the arguments plus any entered through
     * the form during this visit; list index equals the picker item index.
     */
    private List<AddressModel> allAddresses;

    /**
     * Reused by both the payment-method and shipping-price requests; each request replaces it
     * before showing, and its callbacks dismiss the current one.
     */
    private ProgressDialog dialog;

    /**
     * Filled by getPaymentMethods in response order, which showPaymentMethods keeps so a clicked
     * index maps straight back to its model.
     */
    private List<PaymentMethodModel> paymentMethodModels;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's layout_ attributes are not resolved
        // against the container.
        root = inflater.inflate(R.layout.fragment_checkoutinfo, null);

        initControls();

        return root;
    }


    private void initControls() {

        // Cleared on each view creation, so the confirm check passes only for addresses matched
        // from saved ids below or chosen again on this screen.
        Constant.billingAddress = null;
        Constant.shippingAddress = null;

        billingAddress = (CustomTextView) root.findViewById(R.id.billingAddress);
        shippingAddress = (CustomTextView) root.findViewById(R.id.shippingAddress);

        allAddresses = new ArrayList<>();
        // Ids stored by showPaymentMethods on an earlier checkout; each is checked for null before
        // being compared.
        String idBilling = CommonHelper.getSharedPreferenceData(getActivity(), "idBilling"), idShipping = CommonHelper.getSharedPreferenceData(getActivity(), "idShipping");
        if (getArguments().getString("addresses") != null) {
            try {
                JSONArray arr = new JSONArray(getArguments().getString("addresses"));
                for (int i = 0; i < arr.length(); i++) {
                    AddressModel model = new AddressModel(arr.getJSONObject(i));
                    // Ids are compared as text, e.g. a saved "12" matches a model whose getID() is
                    // 12; if several models match, the last one parsed wins.
                    if (idBilling != null && idBilling.equalsIgnoreCase(model.getID() + "")) {
                        billingAddress.setText(model.getAddress());
                        Constant.billingAddress = model;
                    }
                    if (idShipping != null && idShipping.equalsIgnoreCase(model.getID() + "")) {
                        shippingAddress.setText(model.getAddress());
                        Constant.shippingAddress = model;
                    }
                    allAddresses.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The four address buttons share two methods; the boolean argument picks billing (true) or
        // shipping (false).
        root.findViewById(R.id.billingAddressNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newAddress(true);
            }
        });
        root.findViewById(R.id.billingAddressExist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                existAddress(true);
            }
        });

        root.findViewById(R.id.shippingAddressNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newAddress(false);
            }
        });
        root.findViewById(R.id.shippingAddressExist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                existAddress(false);
            }
        });

        root.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Billing is checked first, so with both addresses missing only the billing dialog
                // appears.
                if (Constant.billingAddress == null)
                    CommonHelper.showDialog(getActivity(), "Billing Address", "Invalid Billing Address", new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }), null);
                else if (Constant.shippingAddress == null)
                    CommonHelper.showDialog(getActivity(), "Shipping Address", "Invalid Shipping Address", new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }), null);
                else
                    getPaymentMethods();
            }
        });
    }

    private void getPaymentMethods() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Getting Payment Methods");
        dialog.setView(new ProgressBar(getActivity()));
        dialog.show();

        // Only the shipping address's country and state choose the methods; each callback
        // dismisses the progress dialog before anything else.
        RestClient.get().getPaymentMethods(Constant.shippingAddress.getCountryID(), Constant.shippingAddress.getStateID(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                dialog.dismiss();
                if (response.getStatus() == Constant.REQUEST_OK) {
                    try {
                        paymentMethodModels = new ArrayList<>();
                        // The Gson element is re-serialised and parsed as an org.json array; a
                        // non-array body or a bad element throws into the catch below, while an
                        // empty array yields an empty picker.
                        JSONArray arr = new JSONArray(jsonElement.toString());
                        for (int i = 0; i < arr.length(); i++) {
                            paymentMethodModels.add(new PaymentMethodModel(arr.getJSONObject(i)));
                        }

                        showPaymentMethods();
                    } catch (Exception ignored) {
                        // Any exception here, including one thrown while building or showing the
                        // picker, ends in the same message.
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

    private void showPaymentMethods() {
        // Ids are saved once methods have loaded, before a method is picked, so the next visit
        // preselects these addresses even if the picker is dismissed.
        CommonHelper.saveSharedPreferenceData(getActivity(), "idShipping", Constant.shippingAddress.getID() + "");
        CommonHelper.saveSharedPreferenceData(getActivity(), "idBilling", Constant.billingAddress
                .getID() + "");
        List<String> items = new ArrayList<>();
        for (PaymentMethodModel model : paymentMethodModels)
            items.add(model.getName());

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Select Payment Method");

        // Labels were built in the order of paymentMethodModels, so which indexes that list
        // directly.
        dialog.setItems(items.toArray(new String[paymentMethodModels.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final PaymentMethodModel m = paymentMethodModels.get(which);
                Constant.paymentMethodModel = m;
                // Only the module name checkout_easypaisa, in any letter case, goes through the
                // sub-type choice; any other method clears easyPayType so a value from an earlier
                // pick does not carry over.
                if (m.getModuleName().equalsIgnoreCase("checkout_easypaisa")) {
                    showEasyPaisa(m.getModuleName());
                } else {
                    Constant.easyPayType = null;
                    getShippingPrice(m.getModuleName());
                }
            }
        });

        dialog.show();
    }

    private void showEasyPaisa(final String moduleName) {
        // Index 0 becomes type "MA" and index 1 "OTA"; EasyPaisaDialog gets true only for the
        // first.
        String[] items = new String[]{"Mobile Account", "Pay at Easy Shop"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // No item starts selected (-1), and a tap dismisses the chooser before opening the detail
        // dialog.
        dialog.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Constant.easyPayType = which == 0 ? "MA" : "OTA";

                // Held in a field so the callback can read the phone number and email entered in
                // it.
                easyPaisaDialog = new EasyPaisaDialog(getActivity(), which == 0, new CallbackInterface() {
                    @Override
                    public void callback() {
                        // The price request is started with the EasyPaisa module name, and the
                        // contact details entered in the dialog are stored next to the chosen
                        // type.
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

    private EasyPaisaDialog easyPaisaDialog;

    /**
     * Fetches the cost of shipping to the shipping address's country and state using the chosen
     * payment module name.
     */
    private void getShippingPrice(final String moduleName) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Getting Shipping Price");
        dialog.setView(new ProgressBar(getActivity()));
        dialog.show();

        RestClient.get().getShippingPrice(moduleName, Constant.shippingAddress.getCountryID(), Constant.shippingAddress.getStateID(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                dialog.dismiss();
                if (response.getStatus() == Constant.REQUEST_OK) {
                    try {
                        // Expects a JSON object with a numeric "amount", e.g. {"amount": 150}
                        // passes 150.0; a missing field or non-object body throws and shows the
                        // error dialog.
                        toCheckout(new JSONObject(jsonElement.toString()).getDouble("amount"));
                    } catch (Exception ignored) {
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

    private void toCheckout(double shippingPrice) {
        // Stored statically before starting ConfirmationActivity; finishing the host activity
        // removes the checkout screen from the back stack.
        Constant.shippingPrice = shippingPrice;
        getActivity().startActivity(new Intent(getActivity(), ConfirmationActivity.class));
        getActivity().finish();
    }

    /**
     * Lists every known address by its text; with none, an empty picker is shown, and a pick
     * overwrites only the side named by the flag.
     */
    private void existAddress(final boolean isBillingAddress) {
        List<String> items = new ArrayList<>();
        for (AddressModel model : allAddresses)
            items.add(model.getAddress());

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Select Address");

        dialog.setItems(items.toArray(new String[allAddresses.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isBillingAddress) {
                    Constant.billingAddress = allAddresses.get(which);
                    billingAddress.setText(Constant.billingAddress.getAddress());
                } else {
                    Constant.shippingAddress = allAddresses.get(which);
                    shippingAddress.setText(Constant.shippingAddress.getAddress());
                }
            }
        });

        dialog.show();
    }

    /**
     * The form's object becomes an AddressModel only when the form calls back, and it is added to
     * allAddresses so it can later be picked for the other side too.
     */
    private void newAddress(final boolean isBillingAddress) {
        final AddressFormDialog dialog = new AddressFormDialog(getActivity());
        dialog.setCallbackInterface(new CallbackInterface() {
            @Override
            public void callback() {
                if (isBillingAddress) {
                    Constant.billingAddress = new AddressModel(dialog.getObj());
                    billingAddress.setText(Constant.billingAddress.getAddress());
                    allAddresses.add(Constant.billingAddress);
                } else {
                    Constant.shippingAddress = new AddressModel(dialog.getObj());
                    shippingAddress.setText(Constant.shippingAddress.getAddress());
                    allAddresses.add(Constant.shippingAddress);
                }
            }
        });
        dialog.showDialog();
    }
}
