/*
 * Lists the current user's wish-list products in a grid using two chained requests. The first
 * fetches the wish lists for the customer id in Constant.user and takes the "wishlistid" of the
 * first one. The second fetches that list's products and wraps each one in a ProductModel. The
 * loader stays visible across both requests, every failure path hides it and shows the error
 * label, and only a non-empty product list makes the grid visible.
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
import com.valdedor.homeshopping.adapter.ProductListAdapter;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.valdedor.homeshopping.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WishListFragment extends Fragment {
    private View root;
    private GridView productList;
    private ProgressBar loader;
    private CustomTextView error;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the layout's root parameters apply
        // and the fragment manager adds the view itself.
        root = inflater.inflate(R.layout.fragment_categoryproduct, container, false);
        initControls();
        return root;
    }

    private void initControls() {
        productList = (GridView) root.findViewById(R.id.productList);
        loader = (ProgressBar) root.findViewById(R.id.loader);
        error = (CustomTextView) root.findViewById(R.id.error);
        getProducts();
    }

    private void getProducts() {
        loader.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);
        // Constant.user must already be set when this runs; its customer id selects whose wish
        // lists come back.
        RestClient.get().getWishLists(Constant.user.getCustomerID(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement element, Response response) {
                if (response.getStatus() == Constant.REQUEST_OK) {
                    try {
                        JSONArray array = new JSONArray(element.toString());
                        // Only the first wish list is used; any later ones in the array are
                        // ignored.
                        if (array.length() > 0) {
                            JSONObject section = array.getJSONObject(0);
                            int id = section.getInt("wishlistid");
                            // On this path the loader is left running, because the product request
                            // that follows settles the view.
                            getWishListProducts(id);
                        } else {
                            // An empty array is thrown into the catch below so it ends like a
                            // parse error: loader off, error label on.
                            throw new Exception("WishList");
                        }
                    } catch (Exception ignored) {
                        // This also covers a missing or non-numeric "wishlistid".
                        loader.setVisibility(View.GONE);
                        error.setVisibility(View.VISIBLE);
                    }
                } else {
                    loader.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError er) {
                loader.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Expects the state getProducts leaves: loader visible, error label and grid hidden; every
     * branch below turns the loader off.
     */
    void getWishListProducts(int id) {
        RestClient.get().getWishListProducts(id, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement element, Response response) {
                // A reply that lands after the screen was left has nowhere to go.
                if (getActivity() == null) return;
                if (response.getStatus() == Constant.REQUEST_OK) {
                    // Entries parsed before a bad one stay in this list, and the finally block
                    // shows them.
                    List<ProductModel> items = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(element.toString());
                        for (int i = 0; i < array.length(); i++) {
                            items.add(new ProductModel(array.getJSONObject(i)));
                        }
                    } catch (Exception ignored) {
                    } finally {
                        if (items.size() > 0) {
                            loader.setVisibility(View.GONE);
                            error.setVisibility(View.GONE);
                            productList.setVisibility(View.VISIBLE);
                            productList.setAdapter(new ProductListAdapter(getActivity(), items));
                        } else {
                            // An empty list, whether from an empty reply or from a parse error on
                            // the first entry, shows the error label and leaves the grid hidden.
                            loader.setVisibility(View.GONE);
                            error.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    loader.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError er) {
                loader.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
            }
        });
    }
}
