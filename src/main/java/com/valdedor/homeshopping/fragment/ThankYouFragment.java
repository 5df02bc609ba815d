/*
 * Shows the order confirmation screen. It reads a JSON array passed in the "response" argument and
 * joins every "Order" value and every "TransactionId" value into comma-separated strings. It
 * writes these into the order-number and message views, wires the categories button to open the
 * drawer, then requests a fixed best-seller list whose reply fills a product grid. The loader, the
 * grid and the not-available label share one visibility state: the request turns the loader on,
 * and each reply path turns it off and shows either the grid or the label.
 */
package com.valdedor.homeshopping.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.DrawerActivity;
import com.valdedor.homeshopping.adapter.ProductListAdapter;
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

public class ThankYouFragment extends Fragment {
    private View root;
    private GridView productList;
    private List<ProductModel> bestSellerProducts;
    private ProgressBar loader;
    private CustomTextView notAvailable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_thankyou, null);
        initControls();
        return root;
    }

    private void initControls() {
        // Both start empty, and an empty string means nothing has been collected yet, which
        // decides whether a comma goes before the next value.
        String transactions = "", orders = "";
        String response = getArguments().getString("response");
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject section = array.getJSONObject(i);

                // An entry may carry either key, both or neither; for
                // [{"Order":"A1","TransactionId":"T1"},{"Order":"A2"}] this gives orders "A1,A2"
                // and transactions "T1".
                if(section.has("Order")){
                    if(!orders.equalsIgnoreCase(""))
                        orders += ",";
                    orders += section.getString("Order");
                }
                if(section.has("TransactionId")){
                    if(!transactions.equalsIgnoreCase(""))
                        transactions += ",";
                    transactions += section.getString("TransactionId");
                }

            }
        } catch (JSONException e) {
            // A parse error stops the loop but keeps whatever was joined before it, so the screen
            // still shows the values read up to that point.
            e.printStackTrace();
        }
        // With no order numbers at all the label reads "ORDER`S # -" rather than ending in a
        // blank.
        if(orders.equalsIgnoreCase(""))
            orders = "-";
        CustomTextView orderNo = (CustomTextView) root.findViewById(R.id.orderNo);
        orderNo.setText("ORDER`S # " + orders);

        // Without transaction ids the message view keeps whatever text the layout gives it.
        if(!transactions.equalsIgnoreCase("")) {
            CustomTextView message = (CustomTextView) root.findViewById(R.id.message);
            message.setText(getActivity().getString(R.string.contactShortly) + " and Please pay your bill through these Token Number`s: " + transactions);
        }

        loader = (ProgressBar) root.findViewById(R.id.loader);
        notAvailable = (CustomTextView) root.findViewById(R.id.notAvailable);
        productList = (GridView) root.findViewById(R.id.productList);
        // The cast fails if the host is not a DrawerActivity; the exception is swallowed, so the
        // tap does nothing.
        root.findViewById(R.id.allCategories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((DrawerActivity) getActivity()).openDrawer();
                } catch (Exception ignored) {
                }
            }
        });
        getBestSellers();
    }

    private void getBestSellers() {
        loader.setVisibility(View.VISIBLE);
        notAvailable.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);
        // Fixed query for the best-seller list: page 1, 10 items, sorted "popular", in category
        // 2206, with no brand or feature filter.
        RestClient.get().topseller(1, 10, "popular", 2206, "null", "null", new Callback<JsonElement>() {
            @Override
            public void success(JsonElement element, Response response) {
                // A reply that lands after the screen was left has nowhere to go.
                if (getActivity() == null) return;
                loader.setVisibility(View.GONE);
                if (response.getStatus() == Constant.REQUEST_OK) {
                    try {
                        // A fresh list is made for each reply before any parsing can throw, so the
                        // finally block never sees a null or a list left over from an earlier
                        // reply.
                        bestSellerProducts = new ArrayList<>();
                        JSONArray array = new JSONArray(element.toString());
                        for (int i = 0; i < array.length(); i++) {
                            bestSellerProducts.add(new ProductModel(array.getJSONObject(i)));
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // Runs even after a parse error, so products added before the bad entry
                        // are still shown; only an empty list falls back to the not-available
                        // label.
                        if (bestSellerProducts.size() > 0) {
                            notAvailable.setVisibility(View.GONE);
                            productList.setVisibility(View.VISIBLE);
                            productList.setAdapter(new ProductListAdapter(getActivity(), bestSellerProducts));
                        } else {
                            notAvailable.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-OK status leaves the grid hidden, as it was set before the request,
                    // and shows the label.
                    notAvailable.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Any Retrofit error ends the same way as an empty result.
                loader.setVisibility(View.GONE);
                notAvailable.setVisibility(View.VISIBLE);
            }
        });
    }
}
