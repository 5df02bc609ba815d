/*
 * Runs the order confirmation screen. It lists the cart products from Constant.orderProducts, with
 * a footer where the user picks billing and shipping addresses, a payment method and a comment,
 * and then sends one order per vendor. The selections live in static fields on Constant
 * (billingAddress, shippingAddress, paymentMethodModel, shippingPrice, easyPay*), so the steps
 * have to happen in order. Setting a shipping address calls getPaymentMethods, which fills the
 * payment list. Tapping a method calls onClick(CategoryModel), which gets a shipping price, after
 * the EasyPaisa dialogs for that module, and refreshes the totals in updatePrice. The confirm
 * button checks the three selections and calls sendOrder, which posts the JSON and opens
 * ThankYouActivity on success.
 */
package com.valdedor.homeshopping.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.valdedor.homeshopping.OrderModule.order;
import com.valdedor.homeshopping.OrderModule.orderAddress;
import com.valdedor.homeshopping.OrderModule.orderDetail;
import com.valdedor.homeshopping.OrderModule.orderProductCustomDetails;
import com.valdedor.homeshopping.OrderModule.orderShipping;
import com.valdedor.homeshopping.OrderModule.vendorModel;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.adapter.ConfirmAdapter;
import com.valdedor.homeshopping.dialog.AddressFormDialog;
import com.valdedor.homeshopping.dialog.EasyPaisaDialog;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.AddressModel;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.model.CategoryItemInterface;
import com.valdedor.homeshopping.model.CategoryModel;
import com.valdedor.homeshopping.model.PaymentMethodModel;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.valdedor.homeshopping.widget.CategoryItem;
import com.valdedor.homeshopping.widget.CustomTextView;
import com.valdedor.homeshopping.widget.OrderDetailItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the click listener for the confirm button and, through CategoryItemInterface, for the
 * payment-method rows built in showPaymentMethods.
 */
public class ConfirmationActivity extends AppCompatActivity implements View.OnClickListener, CategoryItemInterface {
    /**
     * These are the text views that show the chosen address text; the chosen AddressModel objects
     * are kept in Constant.billingAddress and Constant.shippingAddress.
     */
    private CustomTextView billingAddress, shippingAddress;
    /**
     * Kept as a field so that the dialog's callback can read the phone number and email back from
     * the same instance.
     */
    private EasyPaisaDialog easyPaisaDialog;
    /**
     * Holds one CategoryItem per payment method; showPaymentMethods empties it before refilling,
     * so a reload never leaves stale rows.
     */
    private LinearLayout paymentContainer;
    /**
     * A single progress dialog reference is shared by all three requests. Each request replaces
     * it, and each callback dismisses whatever the field holds when the callback runs.
     */
    private ProgressDialog dialog;
    /**
     * When checked, the shipping address follows the billing address: it is rebuilt from the
     * billing model each time billing or shipping changes.
     */
    private CheckBox sameShippingAddress;
    /**
     * Shows only the shipping part of the total, as computed in updatePrice.
     */
    private OrderDetailItem shippingDetail;

    /**
     * Hidden as soon as a payment list is shown.
     */
    private CustomTextView paymentStatus;
    /**
     * Hidden while sameShippingAddress is checked, and shown again when it is unchecked.
     */
    private LinearLayout shippingAddressContainer;
    /**
     * Its text is sent as ordcustmessage on every vendor order.
     */
    private EditText commentText;

    /**
     * Shows the grand total; sendOrder declares a local double with the same name that shadows
     * this field inside that method.
     */
    private TextView totalPrice;
    /**
     * Replaced on every successful fetch. Its indices are the ids given to the CategoryModel rows,
     * which is how onClick(CategoryModel) maps a tap back to a method.
     */
    private List<PaymentMethodModel> paymentMethodModels;
    /**
     * Holds the addresses parsed from the intent plus any added through the form dialog;
     * existAddress builds its picker from this list.
     */
    private List<AddressModel> allAddresses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set before setContentView, and the screen hit below initialises the
        // analytics tracker on first use.
        this.setTitle("Confirmation");
        this.setContentView(R.layout.activity_confirmation);
        sendTrackingMessage("Confirmation Screen");

        ListView listView = (ListView) this.findViewById(R.id.list);

        // Clears the selections left from an earlier visit. The loop below fills each field only
        // while it is null, so this reset makes the first matching address win.
        Constant.billingAddress = Constant.shippingAddress = null;

        // The footer is inflated with no parent because the ListView attaches it later, at
        // addFooterView.
        View footer = LayoutInflater.from(this).inflate(R.layout.view_confirmation_footer, null);
        shippingDetail = (OrderDetailItem) footer.findViewById(R.id.shippingPrice);
        shippingDetail.setBackgroundResource(R.drawable.white_background_style);
        shippingDetail.setStateText("Shipping Price");

        paymentContainer = (LinearLayout) footer.findViewById(R.id.paymentContainer);

        billingAddress = (CustomTextView) footer.findViewById(R.id.billingAddress);
        paymentStatus = (CustomTextView) footer.findViewById(R.id.paymentStatus);
        shippingAddress = (CustomTextView) footer.findViewById(R.id.shippingAddress);

        allAddresses = new ArrayList<>();

        // These extras are address texts, not ids; each one is compared case-insensitively with
        // the address text of every parsed entry.
        String billing = getIntent().getStringExtra("billingAddress");
        String shipping = getIntent().getStringExtra("shippingAddress");

        // When the extra is missing, allAddresses stays empty and both "existing address" buttons
        // only show the "No Addresses Available" dialog.
        if (getIntent().getStringExtra("addresses") != null) {
            try {
                JSONArray array = new JSONArray(getIntent().getStringExtra("addresses"));

                for (int i = 0; i < array.length(); i++) {
                    AddressModel addressModel = new AddressModel(array.getJSONObject(i));

                    // Every match overwrites the visible text, but only the first match is stored
                    // as the billing model, because the null check below guards it.
                    if (billing != null && billing.equalsIgnoreCase("" + addressModel.getAddress())) {
                        billingAddress.setText(addressModel.getAddress());

                        if (Constant.billingAddress == null) {
                            Constant.billingAddress = addressModel;
                        }
                    }

                    // Payment methods are fetched only once here, for the first shipping match,
                    // since Constant.shippingAddress is no longer null afterwards.
                    if (shipping != null && shipping.equalsIgnoreCase("" + addressModel.getAddress())) {
                        shippingAddress.setText(addressModel.getAddress());

                        if (Constant.shippingAddress == null) {
                            Constant.shippingAddress = addressModel;

                            // Safe to call here because getPaymentMethods reads the country and
                            // state ids from Constant.shippingAddress, which was just set.
                            getPaymentMethods();
                        }
                    }

                    // Every parsed address is kept for the picker, whether or not it matched
                    // either extra.
                    allAddresses.add(addressModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For both newAddress and existAddress, true means the billing address and false means the
        // shipping address.
        footer.findViewById(R.id.billingAddressNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newAddress(true);
            }
        });

        footer.findViewById(R.id.billingAddressExist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                existAddress(true);
            }
        });

        footer.findViewById(R.id.shippingAddressNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newAddress(false);
            }
        });

        footer.findViewById(R.id.shippingAddressExist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                existAddress(false);
            }
        });

        shippingAddressContainer = (LinearLayout) footer.findViewById(R.id.shippingAddressContainer);
        sameShippingAddress = (CheckBox) footer.findViewById(R.id.sameShippingAddress);
        sameShippingAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box hides the shipping buttons and rebuilds the shipping model from
                // the billing address's underlying object.
                if (sameShippingAddress.isChecked()) {
                    shippingAddressContainer.setVisibility(View.GONE);

                    // With no billing address yet, checking only hides the container; shipping is
                    // filled later, when a billing address is picked, through the isChecked branch
                    // in existAddress or newAddress.
                    if (Constant.billingAddress != null) {
                        Constant.shippingAddress = new AddressModel(Constant.billingAddress.getObj());
                        shippingAddress.setText(Constant.shippingAddress.getAddress());

                        getPaymentMethods();
                    }
                } else {
                    // Unchecking leaves Constant.shippingAddress as it was, so the mirrored
                    // billing address stays selected until another one is chosen.
                    shippingAddressContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        commentText = (EditText) footer.findViewById(R.id.comment);

        // The footer is added before setAdapter, which ListView required on releases before API
        // 19.
        listView.addFooterView(footer);
        listView.setAdapter(new ConfirmAdapter(this, Constant.orderProducts));

        totalPrice = (TextView) this.findViewById(R.id.totalPrice);

        // -1 means there is no shipping quote yet. updatePrice and sendOrder add the flat
        // per-vendor charge only when the value is above -1, so the first total shown leaves out
        // vendor-level shipping.
        Constant.shippingPrice = -1;
        updatePrice();

        // The confirm button is handled by onClick(View), which checks the selections before it
        // sends anything.
        this.findViewById(R.id.confirm).setOnClickListener(this);
    }

    /**
     * Shows a picker over allAddresses, or an information dialog when the list is empty. A pick
     * updates the matching Constant field and its text, applies the same-address rule, and
     * refetches payment methods whenever the shipping address changed.
     */
    private void existAddress(final boolean isBillingAddress) {
        if (allAddresses.size() == 0) {
            CommonHelper.showDialog(ConfirmationActivity.this,
                    "Addresses", "No Addresses Available", new DialogButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }), null);
        } else {
            List<String> items = new ArrayList<>();

            for (AddressModel address : allAddresses) {
                items.add(address.getAddress());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Address");

            // The value of which indexes allAddresses directly, because items was built from that
            // list in the same order.
            builder.setItems(items.toArray(new String[allAddresses.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isBillingAddress) {
                        Constant.billingAddress = allAddresses.get(which);
                        billingAddress.setText(Constant.billingAddress.getAddress());

                        // The "same shipping address" checkbox appears only after a billing
                        // address exists to copy from.
                        sameShippingAddress.setVisibility(View.VISIBLE);
                    } else {
                        Constant.shippingAddress = allAddresses.get(which);
                    }

                    // While the box is checked, shipping is rebuilt from billing after either kind
                    // of pick, so a mirrored shipping address follows each new billing choice.
                    if (sameShippingAddress.isChecked()) {
                        Constant.shippingAddress = new AddressModel(Constant.billingAddress.getObj());
                    }

                    // A billing pick with the box unchecked leaves shipping and the payment list
                    // alone; any change to the shipping address reloads the payment methods,
                    // because they depend on its country and state.
                    if (!isBillingAddress || sameShippingAddress.isChecked()) {
                        shippingAddress.setText(Constant.shippingAddress.getAddress());

                        getPaymentMethods();
                    }
                }
            });

            builder.show();
        }
    }

    /**
     * Opens the address form and, when the form's callback fires, wraps the form's object in a new
     * AddressModel. It follows the same flow as existAddress, except that the new model is also
     * added to allAddresses so later pickers list it.
     */
    private void newAddress(final boolean isBillingAddress) {
        final AddressFormDialog dialog = new AddressFormDialog(this);
        dialog.setCallbackInterface(new CallbackInterface() {
            @Override
            public void callback() {
                if (isBillingAddress) {
                    Constant.billingAddress = new AddressModel(dialog.getObj());
                    billingAddress.setText(Constant.billingAddress.getAddress());

                    // Appended so that the new billing address can be picked again through
                    // existAddress.
                    allAddresses.add(Constant.billingAddress);

                    sameShippingAddress.setVisibility(View.VISIBLE);
                } else {
                    Constant.shippingAddress = new AddressModel(dialog.getObj());
                }

                if (sameShippingAddress.isChecked()) {
                    Constant.shippingAddress = new AddressModel(Constant.billingAddress.getObj());
                }

                if (!isBillingAddress || sameShippingAddress.isChecked()) {
                    shippingAddress.setText(Constant.shippingAddress.getAddress());

                    // Appends the shipping model, including a copy mirrored from billing, so
                    // allAddresses can end up holding that address twice.
                    allAddresses.add(Constant.shippingAddress);

                    getPaymentMethods();
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * Requires Constant.shippingAddress to be set, because the request is keyed by its country and
     * state ids. Any outcome other than a parsed OK response ends in the same "Unable to get
     * Payment Methods" dialog.
     */
    private void getPaymentMethods() {
        dialog = new ProgressDialog(this);
        dialog.setTitle("Getting Payment Methods");
        dialog.setView(new ProgressBar(this));
        dialog.show();

        RestClient.get().getPaymentMethods(Constant.shippingAddress.getCountryID(), Constant.shippingAddress.getStateID(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                dialog.dismiss();

                // Only a status equal to Constant.REQUEST_OK is parsed; any other status that
                // reaches success is reported as a failure.
                if (response.getStatus() == Constant.REQUEST_OK) {
                    try {
                        // A new list is made before parsing, so after a parse error
                        // paymentMethodModels holds only the methods read before the bad element,
                        // and the rows are not rebuilt.
                        paymentMethodModels = new ArrayList<>();
                        JSONArray array = new JSONArray(jsonElement.toString());

                        for (int i = 0; i < array.length(); i++) {
                            paymentMethodModels.add(new PaymentMethodModel(array.getJSONObject(i)));
                        }

                        showPaymentMethods();
                    } catch (Exception e) {
                        CommonHelper.showDialog(ConfirmationActivity.this,
                                "Payment Methods", "Unable to get Payment Methods...", new DialogButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }), null);
                    }
                } else {
                    CommonHelper.showDialog(ConfirmationActivity.this,
                            "Payment Methods", "Unable to get Payment Methods...", new DialogButton("OK",
                                    new DialogInterface.OnClickListener() {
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

                CommonHelper.showDialog(ConfirmationActivity.this,
                        "Payment Methods", "Unable to get Payment Methods...", new DialogButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }), null);
            }
        });
    }

    /**
     * Rebuilds the payment rows from paymentMethodModels, using each method's list index as its
     * CategoryModel id. For example, with three methods the ids are 0, 1 and 2, and tapping the
     * second row passes id 1 to onClick(CategoryModel).
     */
    private void showPaymentMethods() {
        // Clearing the choice forces the user to pick again after the list changes, so the confirm
        // check for a payment method fails until a row is tapped.
        Constant.paymentMethodModel = null;
        paymentStatus.setVisibility(View.GONE);
        paymentContainer.removeAllViews();

        for (int i = 0; i < paymentMethodModels.size(); i++) {
            CategoryModel categoryModel = new CategoryModel();
            categoryModel.setId(i);
            categoryModel.setName(paymentMethodModels.get(i).getName());

            CategoryItem categoryItem = new CategoryItem(this);
            categoryItem.setItem(categoryModel);
            categoryItem.setOnClick(this);

            paymentContainer.addView(categoryItem);
        }
    }

    /**
     * Asks for the shipping charge of the chosen payment module at the shipping address's country
     * and state, stores it in Constant.shippingPrice, and recomputes the totals. On any failure
     * the previous value, possibly -1, stays in place.
     */
    private void getShippingPrice(final String moduleName) {
        dialog = new ProgressDialog(this);
        dialog.setTitle("Getting Shipping Price");
        dialog.setView(new ProgressBar(this));
        dialog.show();

        RestClient.get().getShippingPrice(moduleName, Constant.shippingAddress.getCountryID(), Constant.shippingAddress.getStateID(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                dialog.dismiss();

                if (response.getStatus() == Constant.REQUEST_OK) {
                    try {
                        JSONObject obj = new JSONObject(jsonElement.toString());
                        // A response without a numeric "amount" throws, and the catch below shows
                        // the error dialog instead of updating the price.
                        Constant.shippingPrice = obj.getDouble("amount");

                        updatePrice();
                    } catch (Exception e) {
                        CommonHelper.showDialog(ConfirmationActivity.this,
                                "Shipping Price", "Unable to get Shipping Price...", new DialogButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }), null);
                    }
                } else {
                    CommonHelper.showDialog(ConfirmationActivity.this,
                            "Shipping Price", "Unable to get Shipping Price...", new DialogButton("OK",
                                    new DialogInterface.OnClickListener() {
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

                CommonHelper.showDialog(ConfirmationActivity.this, "Shipping Price", "Unable to get Shipping Price...", new DialogButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }), null);
            }
        });
    }

    /**
     * Recomputes the display totals from the cart. A product with its own shipping price adds that
     * price times its quantity. The first product of each vendor that is neither free to ship nor
     * separately priced adds Constant.shippingPrice once. For example, vendor 7 with items at
     * 100×2 and 50×1 and a quote of 200 gives a total of 450 and shipping of 200.
     */
    private void updatePrice() {
        double total = 0, shipping = 0;
        List<Integer> vendors = new ArrayList<>();

        for (ProductModel item : Constant.orderProducts) {
            if (item.hasShippingPrice()) {
                total += item.getProductShippingPrice() * item.getQuantity();
                shipping += item.getProductShippingPrice() * item.getQuantity();
            } else if (!item.isShippingFree() && !vendors.contains(item.getVendorID())) {
                vendors.add(item.getVendorID());

                if (Constant.shippingPrice > -1) {
                    total += Constant.shippingPrice;
                    shipping += Constant.shippingPrice;
                }
            }

            total += item.getPrice() * item.getQuantity();
        }

        // The cast truncates toward zero and %,d adds grouping separators, so 1234.9 is shown as
        // "Total Rs: 1,234".
        totalPrice.setText("Total Rs: " + String.format("%,d", (int) total));
        shippingDetail.setValueText("Rs: " + String.format("%,d", (int) shipping));
    }

    /**
     * Groups the cart by vendor and builds one vendorModel per vendor from the Constant
     * selections. It serialises the list of vendor orders with Gson and posts it, and on a
     * "success" message it logs a purchase event and moves to ThankYouActivity. It relies on
     * onClick(View) having checked that both addresses and a payment method are set.
     */
    private void sendOrder() {
        double totalPrice = 0;
        // Hashtable does not keep insertion order, so the vendor orders are sent in whatever order
        // keySet returns.
        Map<Integer, List<ProductModel>> productsByVendor = new Hashtable<>();
        // Collects product ids with a trailing comma, for example "12,15,", for the purchase
        // event's content id.
        String ids = "";

        for (ProductModel productModel : Constant.orderProducts) {
            if (!productsByVendor.containsKey(productModel.getVendorID())) {
                productsByVendor.put(productModel.getVendorID(), new ArrayList<ProductModel>());
            }

            ids += productModel.getID() + ",";

            productsByVendor.get(productModel.getVendorID()).add(productModel);
        }

        order model = new order();
        model.orders = new ArrayList<>();

        // Records which vendors have already had the flat shipping charge added, using the same
        // rule as updatePrice.
        List<Integer> vendors = new ArrayList<>();

        for (int vendorID : productsByVendor.keySet()) {
            vendorModel order = new vendorModel();

            order.shippingaddress = new orderAddress();

            order.ordcustid = Constant.user.getCustomerID() + "";
            order.ordbillfirstname = Constant.billingAddress.getFirstName();
            order.ordbillcompany = Constant.billingAddress.getCompanyName();
            order.ordbillemail = Constant.user.getEmail();
            order.ordbillcountry = Constant.billingAddress.getCountryName();
            // The shipping block is filled with fixed strings; the computed shipping amounts go
            // into the shipping_cost fields further down.
            order.ordershipping = new orderShipping();
            order.ordershipping.method = "0";
            order.ordershipping.shipping_zone_name = "0";
            order.ordershipping.tax = "0";
            order.ordershipping.base_handling_cost = "0";
            order.ordershipping.handling_cost_ex_tax = "0";
            order.ordershipping.handling_cost_tax_class_id = "2";
            order.ordershipping.order_id = "0";
            order.ordershipping.base_cost = "0";
            order.ordershipping.module = "0";
            order.ordershipping.handling_cost_tax = "0";
            order.ordershipping.cost_inc_tax = "0";
            order.ordershipping.cost_ex_tax = "0";
            order.ordershipping.tax_class_id = "2";
            order.ordershipping.handling_cost_inc_tax = "0";
            order.ordershipping.shipping_zone_id = "0";
            order.ordershipping.total_shipped = "0";
            order.orderpaymentmethod = Constant.paymentMethodModel.getName();
            order.shipid = Constant.shippingAddress.getID() + "";
            order.ordbillstateid = Constant.billingAddress.getStateID() + "";
            order.ordbillstate = Constant.billingAddress.getStateName() + "";
            order.ordbilllastname = Constant.billingAddress.getLastName();
            order.ordbillcountrycode = "PK";
            order.ordbillphone = Constant.billingAddress.getMobileNumber();
            order.ordbillcountryid = Constant.billingAddress.getCountryID() + "";
            order.ordgeoipcountry = Constant.billingAddress.getCountryName() + "";
            order.ordgeoipcountrycode = "PK";
            order.ordbillstreet1 = Constant.billingAddress.getAddress();

            // orderaddress is filled from the shipping address, while the shippingaddress object
            // created above stays empty.
            order.orderaddress = new orderAddress();
            order.orderaddress.city = Constant.shippingAddress.getCity();
            order.orderaddress.phone = Constant.shippingAddress.getMobileNumber();
            order.orderaddress.zip = "";
            order.orderaddress.address_1 = Constant.shippingAddress.getAddress();
            order.orderaddress.state_id = Constant.shippingAddress.getStateID() + "";
            order.orderaddress.state = Constant.shippingAddress.getStateName();
            order.orderaddress.email = Constant.user.getEmail();
            order.orderaddress.last_name = Constant.shippingAddress.getLastName();
            order.orderaddress.address_2 = "";
            order.orderaddress.company = Constant.shippingAddress.getCompanyName();
            order.orderaddress.country = Constant.shippingAddress.getCountryName();
            order.orderaddress.first_name = Constant.shippingAddress.getFirstName();
            order.orderaddress.country_id = Constant.shippingAddress.getCountryID() + "";
            order.orderpaymentmodule = Constant.paymentMethodModel.getModuleName();
            order.ordbillsuburb = "";

            order.orderdetail = new ArrayList<>();

            // Per-vendor running values; they reset on each pass of the vendor loop.
            double total = 0;
            int quantity = 0;
            double shipping = 0.0;

            for (ProductModel productModel : productsByVendor.get(vendorID)) {
                orderDetail orderDetail = new orderDetail();
                orderDetail.ordprodid = productModel.getID() + "";
                orderDetail.orderconfigurablefields = productModel.getFeatures();
                orderDetail.ordoriginalprice = "prodcalculatedprice";

                orderDetail.orderproductcustomdetails = new ArrayList<>();

                // Adds one custom-details entry per unit, numbered from 0, so a quantity of 3
                // yields item numbers "0", "1" and "2".
                for (int itemNo = 0; itemNo < productModel.getQuantity(); itemNo++) {
                    orderProductCustomDetails customDetails = new orderProductCustomDetails();
                    customDetails.product_item_no = itemNo + "";
                    customDetails.cost = productModel.getProductCostPrice() + "";
                    customDetails.vendor = productModel.getProductSupID() + "";

                    orderDetail.orderproductcustomdetails.add(customDetails);
                }

                orderDetail.ordprodweight = productModel.getProductWeight();
                orderDetail.ordprodsupid = productModel.getProductSupID();
                orderDetail.base_cost_price = productModel.getProductCostPrice() + "";
                orderDetail.ordprodtype = "1";
                orderDetail.total_inc_tax = (productModel.getPrice() * productModel.getQuantity()) + "";
                orderDetail.price_ex_tax = productModel.getPrice() + "";
                orderDetail.ordprodqty = productModel.getQuantity() + "";
                orderDetail.ordprodsku = productModel.getProductCode();
                orderDetail.base_price = productModel.getPrice() + "";

                // Without a warranty, the variation id is the literal text "null" and the options
                // map below stays empty.
                if (productModel.getWarranty() != null) {
                    orderDetail.ordprodvariationid = productModel.getWarranty().getID() + "";
                } else {
                    orderDetail.ordprodvariationid = "null";
                }

                orderDetail.ordvendorid = productModel.getVendorID() + "";
                orderDetail.ordproddisplayname = productModel.getName();
                orderDetail.base_total = (productModel.getPrice() * productModel.getQuantity()) + "";
                orderDetail.total_ex_tax = (productModel.getPrice() * productModel.getQuantity()) + "";
                orderDetail.cost_price_ex_tax = productModel.getProductCostPrice() + "";
                orderDetail.cost_price_inc_tax = productModel.getProductCostPrice() + "";
                orderDetail.price_inc_tax = productModel.getPrice() + "";
                orderDetail.ordprodname = productModel.getProductName();

                orderDetail.ordprodoptions = new Hashtable<>();

                if (productModel.getWarranty() != null) {
                    orderDetail.ordprodoptions.put(productModel.getWarranty().getKey(), productModel.getWarranty().getTitle());
                }

                order.orderdetail.add(orderDetail);

                // The subtotal covers product prices only; shipping is kept apart and added only
                // into the total fields.
                total += productModel.getPrice() * productModel.getQuantity();
                quantity += productModel.getQuantity();

                // This matches updatePrice, so each vendor's shipping here equals that vendor's
                // share of the displayed shipping figure.
                if (productModel.hasShippingPrice()) {
                    shipping += productModel.getProductShippingPrice() * productModel.getQuantity();
                } else if (!productModel.isShippingFree() && !vendors.contains(vendorID)) {
                    // If no shipping quote was stored, Constant.shippingPrice is still -1 and, as in
                    // updatePrice, nothing is added.
                    if (Constant.shippingPrice > -1)
                        shipping += Constant.shippingPrice;
                    vendors.add(vendorID);
                }
            }

            // Sums product prices over all vendors, without shipping; this sum is the value logged
            // with the purchase event.
            totalPrice += total;

            // easyPayType is non-null only after the EasyPaisa type dialog; choosing any other
            // method sets it back to null in onClick(CategoryModel).
            if (Constant.easyPayType != null) {
                order.email = Constant.easyPayEmail;
                order.mobile = Constant.easyPayPhone;
                order.paytype = Constant.easyPayType;
                order.paymentvia = "EasyPaisa";
            } else {
                order.mobile = Constant.user.getPhone();
            }

            order.from_application = "2";
            order.ordvendorid = vendorID + "";
            order.ordtotalqty = quantity + "";
            order.orderaddress.total_items = quantity + "";
            order.subtotal_inc_tax = total + "";
            order.subtotal_ex_tax = total + "";
            // Adding two doubles and then a string gives text such as "450.0" for a subtotal of
            // 250 plus shipping of 200.
            order.total = (total + shipping) + "";
            order.total_inc_tax = (total + shipping) + "";
            order.total_ex_tax = (total + shipping) + "";
            order.ordipaddress = CommonHelper.getIpAddress(this);
            order.shipping_cost_ex_tax = shipping + "";
            order.shipping_address_count = "1";
            order.orddefaultcurrencyid = "1";
            order.ordcurrencyid = "1";
            order.ordcustmessage = commentText.getText().toString();
            order.ordbillzip = "";
            order.shipping_cost_inc_tax = shipping + "";

            model.orders.add(order);
        }

        // Only the list is serialised, so the request body is a JSON array of vendor orders rather
        // than the order wrapper.
        String json = new Gson().toJson(model.orders);
        Log.v("JSON", json);

        dialog = new ProgressDialog(this);
        dialog.setTitle("Confirmation");
        dialog.setMessage("Submitting...");
        dialog.show();

        // Final copies let the anonymous callback read these values.
        final String finalIds = ids;
        final double finalTotalPrice = totalPrice;

        RestClient.get().sendOrder(json, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                dialog.dismiss();

                try {
                    // Expects a JSON array whose first object has a "Message" string; an empty
                    // array or a missing key falls into the catch below.
                    JSONArray array = new JSONArray(jsonElement.toString());
                    String msg = array.getJSONObject(0).getString("Message");

                    if (msg.equalsIgnoreCase("success")) {
                        Bundle parameters = new Bundle();
                        // Counts product lines rather than units, so two of one product count as
                        // 1.
                        parameters.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, "" + Constant.orderProducts.size());
                        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "PKR");
                        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "products");
                        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, finalIds);

                        AppEventsLogger.newLogger(ConfirmationActivity.this).logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, finalTotalPrice, parameters);

                        Intent intent = new Intent(ConfirmationActivity.this, ThankYouActivity.class);
                        intent.putExtra("response", jsonElement.toString());
                        startActivity(intent);

                        // Empties the cart before closing, so returning to this screen needs a new
                        // product list.
                        Constant.orderProducts = null;
                        ConfirmationActivity.this.finish();
                    } else {
                        CommonHelper.showDialog(ConfirmationActivity.this, "Confirmation", msg, new DialogButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // With EasyPaisa, any message other than success leads
                                        // back into its details dialog.
                                        if (Constant.easyPayType != null)
                                            showEasyPaisa();
                                    }
                                }), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    CommonHelper.showDialog(ConfirmationActivity.this, "Confirmation", "Unable to submit your order...", new DialogButton("OK",
                            new DialogInterface.OnClickListener() {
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

                CommonHelper.showDialog(ConfirmationActivity.this, "Confirmation", "Unable to submit your order...", new DialogButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }), null);
            }
        });
    }

    /**
     * Reopens the EasyPaisa details dialog, in mobile-account mode when the stored type is "MA".
     * On submit it stores the new phone and email, closes the dialog and sends the order again
     * with those values.
     */
    private void showEasyPaisa() {
        easyPaisaDialog = new EasyPaisaDialog(ConfirmationActivity.this, Constant.easyPayType.equalsIgnoreCase("MA"), new CallbackInterface() {
            @Override
            public void callback() {
                Constant.easyPayPhone = easyPaisaDialog.getPhoneNumber();
                Constant.easyPayEmail = easyPaisaDialog.getEmail();

                easyPaisaDialog.dismiss();
                sendOrder();
            }
        });
        easyPaisaDialog.showDialog();
    }

    /**
     * First EasyPaisa step: the user picks a type, index 0 gives "MA" and index 1 gives "OTC", and
     * then fills the details dialog. Its callback starts the shipping-price request for the module
     * and stores the phone and email, which sendOrder reads later.
     */
    private void showEasyPaisa(final String moduleName) {
        String[] items = {"Mobile Account", "Pay at Easy Shop"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // -1 means that no type is preselected.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                dialog.dismiss();

                Constant.easyPayType = which == 0 ? "MA" : "OTC";

                easyPaisaDialog = new EasyPaisaDialog(ConfirmationActivity.this, which == 0, new CallbackInterface() {
                    @Override
                    public void callback() {
                        getShippingPrice(moduleName);

                        Constant.easyPayPhone = easyPaisaDialog.getPhoneNumber();
                        Constant.easyPayEmail = easyPaisaDialog.getEmail();
                    }
                });
                easyPaisaDialog.showDialog();
            }
        });
        builder.setTitle("Easy Pay");
        builder.show();
    }

    /**
     * Checks billing, then shipping, then the payment method, and reports only the first one
     * missing. When all three are set, it saves both address ids to shared preferences as strings
     * and sends the order.
     */
    @Override
    public void onClick(View v) {
        if (Constant.billingAddress == null) {
            CommonHelper.showDialog(ConfirmationActivity.this,
                    "Confirmation", "Invalid Billing Address", new DialogButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }), null);
        } else if (Constant.shippingAddress == null) {
            CommonHelper.showDialog(ConfirmationActivity.this,
                    "Confirmation", "Invalid Shipping Address", new DialogButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }), null);
        } else if (Constant.paymentMethodModel == null) {
            CommonHelper.showDialog(ConfirmationActivity.this,
                    "Confirmation", "Please Select Payment Method", new DialogButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }), null);
        } else {
            CommonHelper.saveSharedPreferenceData(ConfirmationActivity.this, "idShipping", Constant.shippingAddress.getID() + "");
            CommonHelper.saveSharedPreferenceData(ConfirmationActivity.this, "idBilling", Constant.billingAddress.getID() + "");
            sendOrder();
        }
    }

    /**
     * Creates the shared tracker on Constant with a local dispatch period of 60 seconds and
     * exception, advertising-id and automatic activity tracking turned on.
     */
    protected void initGoogleAnalytics() {
        Constant.analytics = GoogleAnalytics.getInstance(this);
        Constant.analytics.setLocalDispatchPeriod(60);
        Constant.analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        Constant.tracker = Constant.analytics.newTracker(R.xml.app_tracker);
        Constant.tracker.enableExceptionReporting(true);
        Constant.tracker.enableAdvertisingIdCollection(true);
        Constant.tracker.enableAutoActivityTracking(true);
    }

    /**
     * Initialises analytics on first use, then sends a screen-view hit under the given name.
     */
    protected void sendTrackingMessage(String name) {
        if (Constant.tracker == null) {
            initGoogleAnalytics();
        }

        Constant.tracker.setScreenName(name);
        Constant.tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * The item id is the index into paymentMethodModels set in showPaymentMethods. The EasyPaisa
     * module goes through the type and details dialogs before the shipping price is fetched. Any
     * other method clears easyPayType, so sendOrder sends the account phone instead of the
     * EasyPaisa fields.
     */
    @Override
    public void onClick(CategoryModel item) {
        Constant.paymentMethodModel = paymentMethodModels.get(item.getId());

        if (Constant.paymentMethodModel.getModuleName().equalsIgnoreCase("checkout_easypaisa")) {
            showEasyPaisa(Constant.paymentMethodModel.getModuleName());
        } else {
            Constant.easyPayType = null;
            getShippingPrice(Constant.paymentMethodModel.getModuleName());
        }
    }
}
