package com.valdedor.homeshopping.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.adapter.ProductListAdapter;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.BrandModel;
import com.valdedor.homeshopping.model.FeatureCategoryModel;
import com.valdedor.homeshopping.model.FeatureModel;
import com.valdedor.homeshopping.model.FilterInterface;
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

/**
 * Shows the products of category "id" (or, with a "query" argument, the search results) in a grid,
 * loading further pages of 20 as the user scrolls near the end. Sorting, searching and the filters
 * all reload the list from page 1.
 */
public class CategoryProductFragment extends Fragment implements FilterInterface {
    private View root;

    /**
     * Category id from the arguments; 0 when absent.
     */
    private int id;
    /** Search text, or null when not searching. */
    private String query;
    private String sortType = "popular";
    /** Filter slots sent to topseller; the text "null" means no filter. */
    private String brandID = "null";
    private String featureID = "null";
    /** Price bounds; null means no bound. */
    private Integer minPrice;
    private Integer maxPrice;

    private ProductListAdapter adapter;

    /** One-based page number of the next page to request. */
    private int page;
    /** Cleared once a page returns fewer than 20 items or a request fails. */
    private boolean canFetchProducts;
    /** Held while a request is in flight, so scrolling starts at most one request. */
    private boolean fetchLock;
    /** Bumped on every reload; a reply to a request made before the reload is dropped. */
    private int listing;

    private ProgressBar loader;
    /**
     * Shown when the grid is still empty after a request.
     */
    private CustomTextView error;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be given arguments, since getArguments is used without a null check.
        id = getArguments().getInt("id", 0);
        query = getArguments().getString("query");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_categoryproduct, container, false);
        initControls();

        return root;
    }

    /**
     * Resets paging state each time the view is created, then loads the first page.
     */
    private void initControls() {
        // Also runs when the view is recreated from the back stack. Sort, search and filters are
        // kept, and only paging restarts.
        page = 1;
        canFetchProducts = true;
        fetchLock = false;

        loader = (ProgressBar) root.findViewById(R.id.loader);
        error = (CustomTextView) root.findViewById(R.id.error);

        GridView productList = (GridView) root.findViewById(R.id.productList);
        productList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Also fires on layout with an empty list; the flags in getProducts guard that.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    getProducts();
                }
            }
        });
        // A fresh adapter each time the view is created, so results are fetched again from page 1.
        adapter = new ProductListAdapter(getActivity(), new ArrayList<ProductModel>());
        productList.setAdapter(adapter);

        getProducts();
    }

    /**
     * Sorts by one of the menu_sort keys and reloads.
     */
    public void setType(String sortKey) {
        sortType = sortKey;
        reload();
    }

    /**
     * Searches for the text and reloads.
     */
    public void searchProduct(String text) {
        query = text;
        reload();
    }

    @Override
    public void filterByBrand() {
        // Brands of the current category only.
        RestClient.get().getBrands(id, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                final List<BrandModel> brands = new ArrayList<>();
                try {
                    JSONArray arr = new JSONArray(jsonElement.toString());
                    for (int i = 0; i < arr.length(); i++) {
                        // A row that fails to parse ends the loop, but rows parsed before it are
                        // still offered.
                        brands.add(new BrandModel(arr.getJSONObject(i)));
                    }
                } catch (Exception ignored) {
                }

                // An empty or unparsable reply shows a message instead of an empty dialog.
                if (brands.size() == 0) {
                    showNoFilter("No Brands Available.");
                    return;
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("Filter By Brand");
                dialog.setAdapter(new ArrayAdapter<BrandModel>(getActivity(), android.R.layout.simple_list_item_1, brands), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored as text because the request takes the string "null" for no
                        // filter.
                        brandID = String.valueOf(brands.get(which).getID());
                        reload();
                    }
                });
                dialog.show();
            }

            @Override
            public void failure(RetrofitError exception) {
                showNoFilter("No Brands Available.");
            }
        });
    }

    @Override
    public void filterByFeature() {
        RestClient.get().getFeatures(id, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                // One row per option, carrying its group as well.
                final List<FeatureModel> options = new ArrayList<>();
                List<String> labels = new ArrayList<>();
                try {
                    JSONArray arr = new JSONArray(jsonElement.toString());
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject row = arr.getJSONObject(i);
                        // Group and option are both read from the same row.
                        FeatureCategoryModel group = new FeatureCategoryModel(row);
                        FeatureModel option = new FeatureModel(row);
                        options.add(option);
                        labels.add(group.getName() + ": " + option.getName());
                    }
                } catch (Exception ignored) {
                }

                if (options.size() == 0) {
                    showNoFilter("No Features Available.");
                    return;
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("Filter By Feature");
                dialog.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new choice replaces the previous feature; brand and price filters
                        // stay.
                        featureID = String.valueOf(options.get(which).getID());
                        reload();
                    }
                });
                dialog.show();
            }

            @Override
            public void failure(RetrofitError exception) {
                showNoFilter("No Features Available.");
            }
        });
    }

    /**
     * highest == -1 means no upper bound.
     */
    @Override
    public void filterByPrice(int lowest, int highest) {
        // lowest is always a bound, 0 included. For example, (100, -1) means 100 and up.
        minPrice = lowest;
        maxPrice = highest == -1 ? null : highest;
        reload();
    }

    /**
     * Drops the brand, feature and price filters; the sort key and search text stay.
     */
    @Override
    public void clearFilter() {
        brandID = "null";
        featureID = "null";
        minPrice = null;
        maxPrice = null;
        reload();
    }

    private void showNoFilter(String message) {
        CommonHelper.showDialog(getActivity(), "Filter", message, new DialogButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }), null);
    }

    /**
     * Empties the grid and loads page 1 with the current sort, search and filters.
     */
    private void reload() {
        // Bumped first so replies to requests made before now are dropped.
        listing++;
        page = 1;
        canFetchProducts = true;
        // Released here because a dropped reply never clears it.
        fetchLock = false;
        // The grid empties at once, and the loader shows until page 1 answers.
        adapter.clear();

        getProducts();
    }

    private void getProducts() {
        // At most one request at a time, and none after the last page or a failure.
        if (canFetchProducts && !fetchLock) {
            fetchLock = true;
            // Captured so the reply can tell whether a reload happened meanwhile.
            final int current = listing;

            loader.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);

            // The 20 here must match the short-page check below.
            RestClient.get().topseller(page, 20, sortType, id, brandID, featureID, query, minPrice, maxPrice, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonElement, Response response) {
                    // The reload already reset the lock and paging, so a stale reply touches
                    // nothing.
                    if (current != listing) {
                        return;
                    }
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
                            // A short page is the last one.
                            if (items.size() < 20) {
                                // For example, 20 items keep paging on and 7 stop it. A last page
                                // of exactly 20 costs one more request, which returns none.
                                canFetchProducts = false;
                            }

                            loader.setVisibility(View.GONE);
                            if (items.size() > 0) {
                                error.setVisibility(View.GONE);

                                adapter.addAll(items);
                                adapter.notifyDataSetChanged();

                                // Advances only when items arrived, so an empty reply does not
                                // skip a page.
                                page++;
                            } else if (adapter.getCount() == 0) {
                                // The empty message appears only when nothing at all is listed.
                                error.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A non-OK status leaves canFetchProducts set, so the next scroll asks for
                        // the same page again.
                        loader.setVisibility(View.GONE);
                        if (adapter.getCount() == 0) {
                            error.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError exception) {
                    if (current != listing) {
                        return;
                    }
                    // A failed request stops paging until the next reload.
                    fetchLock = false;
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
