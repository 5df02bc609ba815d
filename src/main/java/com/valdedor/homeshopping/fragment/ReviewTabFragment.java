/*
 * Shows a product's reviews in a paged ListView and lets the user write a new review. The product
 * comes from the "productID" int argument. Pages of 20 reviews are requested by offset, one
 * request at a time, guarded by isEnd and canFetch, and appended to the adapter. When
 * WriteReviewDialog reports back through its callback, the list is rebuilt from page 1 so the new
 * review can appear. The "reviews not available" view replaces the list whenever nothing has been
 * loaded.
 */
package com.valdedor.homeshopping.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.adapter.ReviewAdapter;
import com.valdedor.homeshopping.dialog.WriteReviewDialog;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.model.ReviewModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReviewTabFragment extends Fragment {
    private View root;
    private ListView list;
    private ProgressBar loader;
    private ReviewAdapter adapter;
    /**
     * 1-based number of the next page; it sets both the request offset and the scroll threshold.
     */
    private int page;
    /**
     * Bundle.getInt returns 0 when the key is absent, so a missing argument requests the reviews
     * for ID 0.
     */
    private int productID;
    private boolean isEnd = false;
    /**
     * False while a request is in flight; every reply path, success or failure, sets it back to
     * true.
     */
    private boolean canFetch = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent; the returned view is attached by the fragment manager.
        root = inflater.inflate(R.layout.fragment_review, null);
        initControls();
        return root;
    }

    private void initControls() {
        // getArguments() must be non-null here, or this call throws.
        productID = getArguments().getInt("productID");
        page = 1;

        loader = (ProgressBar) root.findViewById(R.id.loader);
        list = (ListView) root.findViewById(R.id.list);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetches once the first visible row index passes (page - 1) * 15. With page 1
                // that is any scroll past row 0; with page 2 the fetch starts when row 16 reaches
                // the top.
                if (firstVisibleItem > (page - 1) * 15)
                    getReviews();
            }
        });

        root.findViewById(R.id.writeReview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                writeReview();
            }
        });

        adapter = new ReviewAdapter(getActivity(), new ArrayList<ReviewModel>());
        list.setAdapter(adapter);

        getReviews();
    }

    //write a review for the specific product
    private void writeReview() {
        WriteReviewDialog dialog = new WriteReviewDialog(getActivity(), productID);
        dialog.setCallbackInterface(new CallbackInterface() {
            @Override
            public void callback() {
                // A fresh adapter drops the old rows, so the reloaded first page is not appended
                // after them.
                adapter = new ReviewAdapter(getActivity(), new ArrayList<ReviewModel>());
                list.setAdapter(adapter);

                page = 1;
                // canFetch is not reset here; every reply sets it back to true.
                isEnd = false;
                // The guard skips this call if a page request is still pending when the dialog
                // reports back.
                getReviews();
            }
        });
        dialog.showDialog();
    }

    //get reviews by productID
    private void getReviews() {
        if (!isEnd && canFetch) {
            canFetch = false;
            loader.setVisibility(View.VISIBLE);

            // Page 1 gives offset 0 and page 3 gives 40; in this call the limit is passed before
            // the offset.
            int offset = (page - 1) * 20;

            RestClient.get().getReviews(productID, 20, offset, new Callback<JsonElement>() {

                @Override
                public void success(JsonElement jsonElement, Response response) {
                    loader.setVisibility(View.GONE);

                    if (response.getStatus() == Constant.REQUEST_OK) {
                        List<ReviewModel> reviewItems = new ArrayList<>();

                        try {
                            JSONArray arr = new JSONArray(jsonElement.toString());
                            for (int i = 0; i < arr.length(); i++)
                                reviewItems.add(new ReviewModel(arr.getJSONObject(i)));
                        } catch (Exception e) {
                        } finally {
                            // An empty page ends paging; the not-available view appears only if no
                            // review was ever added.
                            if (reviewItems.size() == 0) {
                                isEnd = true;

                                if (adapter.getCount() == 0) {
                                    root.findViewById(R.id.reviewsNotAvailable).setVisibility(View.VISIBLE);
                                    list.setVisibility(View.GONE);
                                }
                            } else {
                                // Hidden here as well, since a reload after writing a review can
                                // follow an earlier empty state in which this view was shown.
                                root.findViewById(R.id.reviewsNotAvailable).setVisibility(View.GONE);
                                list.setVisibility(View.VISIBLE);

                                adapter.addAll(reviewItems);
                                page++;
                                adapter.notifyDataSetChanged();
                            }

                            canFetch = true;
                        }
                    } else {
                        // Unlike the failure handler, a non-OK status leaves isEnd false while
                        // still re-enabling fetching.
                        root.findViewById(R.id.reviewsNotAvailable).setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                        canFetch = true;
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    // Any failure ends paging; reviews already loaded stay shown.
                    isEnd = true;
                    loader.setVisibility(View.GONE);
                    if (adapter.getCount() == 0) {
                        root.findViewById(R.id.reviewsNotAvailable).setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                    }
                    canFetch = true;
                }
            });
        }
    }
}
