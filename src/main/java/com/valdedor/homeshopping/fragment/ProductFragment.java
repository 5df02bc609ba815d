/*
 * Shows one product's detail screen. It parses the product JSON from the fragment arguments into a
 * ProductModel, fills the layout from it, and builds configurable-feature widgets from an optional
 * second JSON argument. Two REST calls feed the screen: the warranty list, fetched once the
 * controls are set up, fills a spinner that rewrites the price; the image gallery is fetched on
 * the first image tap and cached in a field. Add to cart validates each feature widget, copies its
 * values onto the model and appends the model to the shared order list in Constant, while the
 * wish-list path needs a logged-in user and chains up to three calls sharing one progress dialog.
 */
package com.valdedor.homeshopping.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.OrderModule.configurableFieldModel;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.CartActivity;
import com.valdedor.homeshopping.activity.DrawerActivity;
import com.valdedor.homeshopping.dialog.ProductGalleryDialog;
import com.valdedor.homeshopping.dialog.ProductReviewDialog;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.model.FieldType;
import com.valdedor.homeshopping.model.LoginInterface;
import com.valdedor.homeshopping.model.ProductFeatureInterface;
import com.valdedor.homeshopping.model.ProductFeatureModel;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.model.WarrantyItemModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.valdedor.homeshopping.widget.CustomTextView;
import com.valdedor.homeshopping.widget.SelectFeature;
import com.valdedor.homeshopping.widget.TextFeature;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts must put a "product" JSON string in the arguments and may set the login and cart callbacks
 * before the view is created; the hosting activity must be a DrawerActivity because analytics
 * events are logged through it.
 */
public class ProductFragment extends Fragment {

    /**
     * Single progress dialog shared by the gallery fetch and the wish-list chain; every terminal
     * path of those flows dismisses whichever instance was last assigned here.
     */
    private ProgressDialog dialog;
    private View root;
    private ProductModel item;
    /**
     * Gallery cache: null means not fetched yet, and an empty list means the server returned no
     * images; showGallery branches on exactly these two states.
     */
    private List<String> images;
    /**
     * Optional; invoked after every toCart that passes validation, including when the product was
     * already in the cart.
     */
    private CallbackInterface cartCallback;
    private CustomTextView price;
    /**
     * Null until the warranty response arrives; its order matches the spinner adapter's rows, so a
     * spinner position indexes straight into it.
     */
    private List<WarrantyItemModel> warranties;
    private CustomTextView warrantyLabel;
    private Spinner warrantySpinner;
    /**
     * Optional; when absent, a logged-out user tapping the wish-list button only gets a plain
     * login prompt.
     */
    private LoginInterface loginInterface;

    /**
     * Assigned in initControls; holds only SelectFeature or TextFeature views, which toCart reads
     * back as ProductFeatureInterface.
     */
    private LinearLayout featuresContainer;

    public void setLoginInterface(LoginInterface loginInterface) {
        this.loginInterface = loginInterface;
    }

    public void setCartCallback(CallbackInterface cartCallback) {
        this.cartCallback = cartCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_product_description, container, false);
        // If parsing the product or the features throws JSONException, it is only printed and the
        // layout is returned as far as it was filled.
        try {
            item = new ProductModel(getArguments().getString("product"));
            // Logs a content-view analytics event valued at the product price, with a fixed
            // currency code and the product name as content id.
            Bundle parameters = new Bundle();
            parameters.putString("fb_currency", "PKR");
            parameters.putString("fb_content_type", "product");
            parameters.putString("fb_content_id", item.getProductName());
            ((DrawerActivity) getActivity()).getLogger().logEvent("fb_mobile_content_view", item.getPrice(), parameters);
            // Must run before the feature loop because it assigns featuresContainer.
            initControls();
            String features = getArguments().getString("features");
            // A missing features argument and an empty string both leave the container as
            // inflated; only non-empty text is parsed as a JSON array.
            if (features != null) {
                if (features.equalsIgnoreCase("")) return root;
                JSONArray arr = new JSONArray(getArguments().getString("features"));
                // Clears whatever the layout placed in the container so only the parsed features
                // show, in array order.
                featuresContainer.removeAllViews();
                for (int i = 0; i < arr.length(); i++) {
                    addFeature(new ProductFeatureModel(arr.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Feature types other than Select and Text are dropped here, so they are not displayed,
     * validated or sent with the order.
     */
    private void addFeature(ProductFeatureModel featureModel) {
        if (featureModel.getFieldType() == FieldType.Select) {
            SelectFeature selectFeature = new SelectFeature(getActivity());
            selectFeature.setModel(featureModel);
            featuresContainer.addView(selectFeature);
        } else if (featureModel.getFieldType() == FieldType.Text) {
            TextFeature textFeature = new TextFeature(getActivity());
            textFeature.setModel(featureModel);
            featuresContainer.addView(textFeature);
        }
    }


    private void initControls() {
        // The loader is hidden on both success and error; on error Picasso shows the bundled
        // sample image instead.
        Picasso.with(getActivity()).load(item.getLargeImageURL())
                .resizeDimen(R.dimen.ProductDescriptionImageWidth,R.dimen.ProductDescriptionImageHeight)
                .centerInside()
                .error(R.drawable.sample_image)
                .into((ImageView) root.findViewById(R.id.image), new Callback() {
                    @Override
                    public void onSuccess() {
                        root.findViewById(R.id.loader).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        root.findViewById(R.id.loader).setVisibility(View.GONE);
                    }
                });
        // Tapping the image opens the gallery, triggering the network fetch the first time.
        root.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGallery();
            }
        });
        CustomTextView productID = (CustomTextView) root.findViewById(R.id.productID);
        productID.setText("Product # " + item.getID());

        price = (CustomTextView) root.findViewById(R.id.price);
        price.setText(item.getPriceFormat());

        CustomTextView otherPrice = (CustomTextView) root.findViewById(R.id.otherPrice);

        CustomTextView savingPrice = (CustomTextView) root.findViewById(R.id.savingPrice);
        // Sale layout strikes through the retail price beside the current price and shows the
        // saving amount and sale percentage; non-sale products hide the sale badge and retail
        // price.
        if (item.isOnSale()) {
            root.findViewById(R.id.saleContainer).setVisibility(View.VISIBLE);
            otherPrice.setVisibility(View.VISIBLE);
            savingPrice.setVisibility(View.VISIBLE);
            otherPrice.setText(item.getRetailPriceFormat());
            savingPrice.setText("You Save: " + item.getSavingPriceFormat());
            otherPrice.setPaintFlags(otherPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            CustomTextView salePerc = (CustomTextView) root.findViewById(R.id.salePerc);
            salePerc.setText(item.getSalePerc() + "%");
        } else {
            root.findViewById(R.id.saleContainer).setVisibility(View.GONE);
            otherPrice.setVisibility(View.GONE);
        }

        RatingBar rating = ((RatingBar) root.findViewById(R.id.rating));
        // A rating of zero or below is treated as unrated, so the bar is hidden rather than shown
        // empty.
        if (item.getRating() > 0) {
            rating.setRating(item.getRating());
        } else {
            rating.setVisibility(View.GONE);
        }
        CustomTextView condition = (CustomTextView) root.findViewById(R.id.condition);
        condition.setText(item.getCondition());

        CustomTextView availability = (CustomTextView) root.findViewById(R.id.availability);
        availability.setText(item.getAvailability());

        root.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Builds a product page link by replacing each space in the product name with a
                // hyphen, e.g. "Blue Kettle" becomes "Blue-Kettle".
                String url = "http://shop.example/products/" + item.getProductName().replace(' ', '-') + ".html#";
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        warrantyLabel = (CustomTextView) root.findViewById(R.id.warrantyLabel);

        featuresContainer = (LinearLayout) root.findViewById(R.id.featuresContainer);

        root.findViewById(R.id.description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(item.getName());
                // The description is HTML, so it is rendered in a WebView with overview mode, wide
                // viewport and zoom controls rather than as plain text.
                WebView wv = new WebView(getActivity());
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.getSettings().setBuiltInZoomControls(true);
                wv.loadDataWithBaseURL(null, item.getDescription(), "text/html", "UTF-8", null);
                alert.setView(wv);
                alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });

        root.findViewById(R.id.reviews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductReviewDialog d = new ProductReviewDialog();
                d.setProduct(item);
                // Shown through the child fragment manager so the dialog is tied to this fragment.
                d.show(getChildFragmentManager(), "");
            }
        });

        root.findViewById(R.id.addToWishList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null Constant.user means logged out; with a login interface the wish-list add
                // runs from the login callback, otherwise the user only sees a prompt and nothing
                // is added.
                if (Constant.user == null) {
                    if (loginInterface != null) {
                        loginInterface.openLoginDialog(new CallbackInterface() {
                            @Override
                            public void callback() {
                                toWishList();
                            }
                        });
                    } else {
                        CommonHelper.showDialog(getActivity(), "Login", "Please Login first...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }), null);
                    }
                } else {
                    toWishList();
                }
            }
        });

        String vendorName = item.getVendor();
        // The seller line stays as laid out unless a vendor name is present.
        if (vendorName != null) {
            CustomTextView vendor = (CustomTextView) root.findViewById(R.id.vendor);
            vendor.setVisibility(View.VISIBLE);
            vendor.setText("Seller : " + vendorName);
        }

        Button buyNow = (Button) root.findViewById(R.id.buyNow);
        buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toCart returns false only when a feature fails validation, so the cart screen
                // also opens when the product was already in the cart.
                if (toCart()) {
                    getActivity().startActivity(new Intent(getActivity(), CartActivity.class));
                }
            }
        });
        // Hidden by default and revealed only in the purchasable branch below.
        buyNow.setVisibility(View.GONE);

        Button addToCart = (Button) root.findViewById(R.id.addToCart);
        // Coming-soon and hidden-price products get a relabelled, recoloured button with no click
        // listener, so tapping it does nothing.
        if (item.isComingSoon()) {
            addToCart.setText("Coming Soon");
            addToCart.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_grey));
        } else if (item.hidePrice()) {

            addToCart.setText(item.getLabel());
            addToCart.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
        } else {
            buyNow.setVisibility(View.VISIBLE);
            addToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toCart();
                }
            });
        }

        warrantySpinner = (Spinner) root.findViewById(R.id.warrantySpinner);
        warrantySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs on user picks and for the spinner's initial selection once getWarranties
                // sets the adapter, so the first warranty is applied to the item and the price
                // text is re-rendered from the model.
                if (price != null) {
                    if (warranties != null) {
                        if (warranties.size() > 0) {
                            // Position indexes warranties directly because the adapter rows were
                            // built in the same loop and order.
                            item.setWarranty(warranties.get(position));
                            price.setText(item.getPriceFormat());
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Called last so price, warrantyLabel and warrantySpinner are already assigned when the
        // asynchronous response touches them.
        getWarranties();
    }

    private boolean toCart() {
        // Features are rebuilt from scratch on each call so repeated taps don't pile duplicate
        // entries onto the model.
        item.clearFeatures();

        for (int i = 0; i < featuresContainer.getChildCount(); i++) {
            // Every child is cast, so anything added to featuresContainer must implement
            // ProductFeatureInterface.
            ProductFeatureInterface featureInterface = (ProductFeatureInterface) featuresContainer.getChildAt(i);
            // Stops at the first invalid widget, shows its title and error, and returns false
            // before the order list is touched; features copied earlier in this call stay on the
            // item.
            if (!featureInterface.isValid()) {
                CommonHelper.showDialog(getActivity(), featureInterface.getTitle(), featureInterface.getError(), new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }), null);
                return false;
            }

            // Numeric ids become strings by concatenation with an empty string; the file-name
            // fields are left blank.
            configurableFieldModel fieldModel = new configurableFieldModel();
            fieldModel.productid = "" + item.getID();
            fieldModel.fieldid = "" + featureInterface.getID();
            fieldModel.fieldname = "" + featureInterface.getTitle();
            fieldModel.originalfilename = "";
            fieldModel.filename = "";
            fieldModel.textcontents = featureInterface.getValue();
            fieldModel.fieldselectoptions = featureInterface.getSelectedOptions();
            fieldModel.fieldtype = featureInterface.getType();
            item.addFeature(fieldModel);
        }

        // The shared order list is created on first add.
        if (Constant.orderProducts == null) {
            Constant.orderProducts = new ArrayList<>();
        }
        // Duplicate detection uses List.contains, so it depends on ProductModel's equality; a
        // duplicate gets only a toast and no add-to-cart analytics event.
        if (Constant.orderProducts.contains(item)) {
            Toast.makeText(getActivity(), item.getName() + " already exist in your cart.", Toast.LENGTH_LONG).show();
        } else {

            Bundle parameters = new Bundle();
            parameters.putString("fb_currency", "PKR");
            parameters.putString("fb_content_type", "product");
            parameters.putString("fb_content_id", item.getProductName());
            ((DrawerActivity) getActivity()).getLogger().logEvent("fb_mobile_add_to_cart", item.getPrice(), parameters);
            Constant.orderProducts.add(item);
            Toast.makeText(getActivity(), item.getName() + " has been in your cart.", Toast.LENGTH_LONG).show();
        }

        // Runs for both the newly added and the already-present case.
        if (cartCallback != null) {
            cartCallback.callback();
        }
        return true;
    }

    /**
     * Null fetches and re-enters here on success, empty shows the error dialog, and anything else
     * opens a full-screen gallery dialog.
     */
    private void showGallery() {
        if (images == null) {
            getGallery();
        } else if (images.size() == 0) {
            showGalleryError();
        } else {
            ProductGalleryDialog d = new ProductGalleryDialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            d.setImages(images);
            d.show();
        }
    }

    /**
     * Dismisses the progress dialog first because this is also the error path of getGallery.
     */
    private void showGalleryError() {
        if (dialog != null) {
            dialog.dismiss();
        }
        CommonHelper.showDialog(getActivity(), item.getName(), "Product Images not Available", new DialogButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }), null);
    }

    private void getGallery() {
        // Stays up, titled with the product name, until the response or failure callback dismisses
        // it.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(item.getName());
        dialog.setMessage("Getting Product Images...");
        dialog.show();
        RestClient.get().getProductGallery(item.getID(), new retrofit.Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                // Only a status equal to Constant.REQUEST_OK is treated as data; any other status
                // shows the error and leaves images null, so the next tap fetches again.
                if (response.getStatus() == Constant.REQUEST_OK) {
                    dialog.dismiss();
                    // Assigned before parsing, so even if parsing fails later taps see a non-null
                    // list and do not refetch; entries parsed before a failure are kept.
                    images = new ArrayList<String>();
                    try {
                        JSONArray arr = new JSONArray(jsonElement.toString());
                        // Each entry's imagefilezoom value is appended to Constant.IMAGE_BASE_URL
                        // to form a full image URL.
                        for (int i = 0; i < arr.length(); i++)
                            images.add(Constant.IMAGE_BASE_URL + arr.getJSONObject(i).getString("imagefilezoom"));
                        // Re-enters showGallery, which now takes the empty or non-empty branch
                        // instead of fetching again.
                        showGallery();
                    } catch (Exception e) {
                        showGalleryError();
                    }
                } else {
                    showGalleryError();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure leaves images null, so the next tap retries the request.
                dialog.dismiss();
                CommonHelper.showDialog(getActivity(), item.getName(), "Product Images not Available", new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }), null);
            }
        });
    }

    private void getWarranties() {
        RestClient.get().getWarranties(item.getID(), new retrofit.Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                if (response.getStatus() == Constant.REQUEST_OK) {
                    // A fresh list replaces any earlier one; the titles list built beside it
                    // becomes the spinner rows, index for index.
                    warranties = new ArrayList<>();
                    List<String> items = new ArrayList<>();
                    try {
                        JSONArray arr = new JSONArray(jsonElement.toString());
                        for (int i = 0; i < arr.length(); i++) {
                            WarrantyItemModel model = new WarrantyItemModel(arr.getJSONObject(i));
                            warranties.add(model);
                            items.add(model.getTitle());
                        }
                    } catch (Exception e) {
                        // keep whatever warranties were parsed; the finally block updates the UI
                    } finally {
                        // Each outcome hides the warranty loader; an empty list, a parse failure
                        // before any entry, a non-OK status or a network failure all show the
                        // not-available notice instead.
                        if (warranties.size() == 0) {
                            root.findViewById(R.id.warrantyLoader).setVisibility(View.GONE);
                            root.findViewById(R.id.warrantyNotAvailable).setVisibility(View.VISIBLE);
                        } else {
                            root.findViewById(R.id.warrantyLoader).setVisibility(View.GONE);
                            root.findViewById(R.id.warrantyNotAvailable).setVisibility(View.GONE);
                            try {
                                warrantyLabel.setVisibility(View.VISIBLE);
                                warrantySpinner.setVisibility(View.VISIBLE);
                                // The label shows the first warranty's key for the whole list.
                                warrantyLabel.setText(warranties.get(0).getKey());
                                warrantySpinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, items));
                            } catch (Exception e) {
                                // If showing the label or spinner throws, the screen falls back to
                                // the not-available notice.
                                root.findViewById(R.id.warrantyLoader).setVisibility(View.GONE);
                                root.findViewById(R.id.warrantyNotAvailable).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    root.findViewById(R.id.warrantyLoader).setVisibility(View.GONE);
                    root.findViewById(R.id.warrantyNotAvailable).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                root.findViewById(R.id.warrantyLoader).setVisibility(View.GONE);
                root.findViewById(R.id.warrantyNotAvailable).setVisibility(View.VISIBLE);
            }
        });
    }

    private void toWishList() {
        // Creates the shared progress dialog that each branch of the wish-list chain below must
        // dismiss.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Adding to WishList");
        dialog.setMessage("Please Wait...");
        dialog.show();

        // Reached only after the login check, so Constant.user is set here.
        RestClient.get().getWishLists(Constant.user.getCustomerID(), new retrofit.Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                try {
                    JSONArray arr = new JSONArray(jsonElement.toString());
                    // Uses the customer's first existing wish list; with none, addNewWishList
                    // creates one and then adds the item to it.
                    if (arr.length() > 0) {
                        addtoWishlist(arr.getJSONObject(0).getString("wishlistid"));
                    } else {
                        addNewWishList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    CommonHelper.showDialog(getActivity(), "WishList", "Unable to add item to wishlist...", new DialogButton("OK", new DialogInterface.OnClickListener() {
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
                CommonHelper.showDialog(getActivity(), "WishList", "Unable to add item to wishlist...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }), null);
            }
        });

    }

    private void addtoWishlist(String wishListID) {
        // 0 is sent as the variation when no warranty has been picked; otherwise the selected
        // warranty's id is sent.
        int VariationID = 0;
        if (item.getWarranty() != null) {
            VariationID = item.getWarranty().getID();
        }
        RestClient.get().addItemToWishList(wishListID, item.getID(), VariationID, new retrofit.Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                try {
                    JSONObject obj = new JSONObject(jsonElement.toString());
                    // The body's message must equal "success" ignoring case; anything else is
                    // thrown so it reaches the same failure dialog as a parse error.
                    if (!obj.getString("message").equalsIgnoreCase("success")) {
                        throw new Exception("New WishList Exception");
                    }
                    dialog.dismiss();
                    // The add-to-wishlist analytics event is logged only after the server confirms
                    // success.
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_currency", "PKR");
                    parameters.putString("fb_content_type", "product");
                    parameters.putString("fb_content_id", item.getProductName());
                    ((DrawerActivity) getActivity()).getLogger().logEvent("fb_mobile_add_to_wishlist", item.getPrice(), parameters);
                    CommonHelper.showDialog(getActivity(), "WishList", "Item has been added to WishList.", new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }), null);
                } catch (Exception e) {
                    dialog.dismiss();
                    CommonHelper.showDialog(getActivity(), "WishList", "Unable to add item to wishlist...", new DialogButton("OK", new DialogInterface.OnClickListener() {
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
                CommonHelper.showDialog(getActivity(), "WishList", "Unable to add item to wishlist...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }), null);
            }
        });
    }

    private void addNewWishList() {
        // Second step of the chain: the progress dialog stays open here and is dismissed by
        // addtoWishlist or by this method's error paths.
        RestClient.get().addWishList(Constant.user.getCustomerID(), "wishlist", true, new retrofit.Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                try {
                    JSONObject obj = new JSONObject(jsonElement.toString());
                    if (!obj.getString("message").equalsIgnoreCase("success")) {
                        throw new Exception("New WishList Exception");
                    }
                    // Feeds the new list's id straight into the add-item call.
                    addtoWishlist(obj.getString("wishlistid"));
                } catch (Exception e) {
                    dialog.dismiss();
                    CommonHelper.showDialog(getActivity(), "WishList", "Unable to add item to wishlist...", new DialogButton("OK", new DialogInterface.OnClickListener() {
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
                CommonHelper.showDialog(getActivity(), "WishList", "Unable to add item to wishlist...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }), null);
            }
        });
    }
}
