/*
 * Shows a deal category's products in a grid that loads more as the user scrolls, requesting pages
 * of 20 through RestClient. initControls resets the paging state, wires the scroll listener and
 * starts the first request. getProducts is the single entry point for loading, and it is guarded
 * by two flags. fetchLock blocks overlapping requests, and canFetchProducts stops paging after a
 * short page or a failed request. setCategory must be called before the view is created, because
 * the first request reads the category's ID.
 */
package com.valdedor.homeshopping.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.adapter.ProductListAdapter;
import com.valdedor.homeshopping.model.DealCategoryModel;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.valdedor.homeshopping.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DealProductFragment extends Fragment {
    private View root;

    private DealCategoryModel category;
    private ProductListAdapter adapter;

    /**
     * Page number of the next request, starting at 1; it only advances after a non-empty page has
     * been added to the adapter.
     */
    private int page;
    /**
     * Once false it stays false until initControls runs again, so a short page or a single failed
     * request ends paging for this view.
     */
    private boolean canFetchProducts;
    /**
     * True while a request is in flight; onScroll fires many times per gesture, and without the
     * lock each call would start another request for the same page.
     */
    private boolean fetchLock;

    private ProgressBar loader;
    private CustomTextView error;

    public DealCategoryModel getCategory() {
        return category;
    }

    public void setCategory(DealCategoryModel category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_categoryproduct, container, false);
        initControls();

        return root;
    }

    private void initControls() {
        // Reset on every view creation because the adapter built below starts empty, so paging
        // must restart at page 1.
        page = 1;
        canFetchProducts = true;
        fetchLock = false;

        loader = (ProgressBar)root.findViewById(R.id.loader);
        error = (CustomTextView)root.findViewById(R.id.error);

        GridView productList = (GridView)root.findViewById(R.id.productList);
        productList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.v("visible", firstVisibleItem + "," + visibleItemCount);

                // Asks for more when the last visible position reaches the second-to-last item,
                // e.g. first 10 + visible 9 = 19 >= 20 - 1. An empty grid also passes (0 + 0 >=
                // -1), so the flags in getProducts decide whether a request is actually made.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    getProducts();
                }
            }
        });
        adapter = new ProductListAdapter(getActivity(), new ArrayList<ProductModel>());
        productList.setAdapter(adapter);

        getProducts();
    }

    private void getProducts() {
        if (canFetchProducts && !fetchLock) {
            fetchLock = true;

            loader.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);

            // Fetches page number `page` with a page size of 20; the same 20 is the threshold used
            // below to detect the last page.
            RestClient.get().getProductByDeal(getCategory().getID(), page, 20, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonElement, Response response) {
                    // Released before parsing so that every path through this callback, including
                    // a non-OK status, allows the next scroll to fetch again.
                    fetchLock = false;

                    if (response.getStatus() == Constant.REQUEST_OK) {
                        List<ProductModel> items = new ArrayList<>();
                        try {
                            JSONArray arr = new JSONArray(jsonElement.toString());
                            for (int i = 0; i < arr.length(); i++) {
                                items.add(new ProductModel(arr.getJSONObject(i)));
                            }

                        } catch (Exception e) {
                            // keep whatever items were parsed before the failure
                        } finally {
                            // Fewer than 20 items means the server has no further pages, e.g. 13
                            // items ends paging; a parse error partway through also lands here
                            // with a short count.
                            if (items.size() < 20) {
                                canFetchProducts = false;
                            }

                            // page is only incremented when items were added, so an empty page
                            // never skips a page number.
                            if (items.size() > 0) {
                                loader.setVisibility(View.GONE);
                                error.setVisibility(View.GONE);

                                adapter.addAll(items);
                                adapter.notifyDataSetChanged();

                                page++;
                            } else {
                                loader.setVisibility(View.GONE);
                                // The error text appears only when the grid has nothing to show;
                                // an empty later page just hides the loader and keeps the earlier
                                // products.
                                if (adapter.getCount() == 0) {
                                    error.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        loader.setVisibility(View.GONE);
                        if (adapter.getCount() == 0) {
                            error.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError exception) {
                    fetchLock = false;
                    // Unlike a non-OK status, a transport failure also disables paging, so
                    // scrolling will not retry.
                    canFetchProducts = false;

                    loader.setVisibility(View.GONE);
                    if (adapter.getCount() == 0) {
                        error.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
