/*
 * Shows product reviews in a WebView that loads the reviews page for the productID argument. When
 * the page navigates to a login-completion URL, the reviews page is loaded again instead. Another
 * path lists threads and posts over REST in a ListView. getThreads fills the list with threads,
 * and clicking one sets currentThread and loads its posts through getThreadPosts. The button
 * creates a thread when currentThread is null and a post otherwise. If no user is set it calls the
 * host activity's login first. Each dialog's success callback reloads the matching list.
 */
package com.valdedor.homeshopping.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.ProductActivity;
import com.valdedor.homeshopping.adapter.DisquisPostAdapter;
import com.valdedor.homeshopping.adapter.DisquisThreadAdapter;
import com.valdedor.homeshopping.dialog.DisquisPostDialog;
import com.valdedor.homeshopping.dialog.DisquisThreadDialog;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.model.DisquisCursor;
import com.valdedor.homeshopping.model.DisquisPostModel;
import com.valdedor.homeshopping.model.DisquisThread;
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

public class DisquisTabFragment extends Fragment {
    private View root;
    private ListView list;
    private ProgressBar loader;
    private CustomTextView status;
    private Button writeReview;

    private List<DisquisThread> allThreads;
    /**
     * Null means the list shows threads; once set it switches clicks off and makes the button
     * create posts in this thread.
     */
    private DisquisThread currentThread;
    private List<DisquisPostModel> allPosts;
    /**
     * Replaced by the cursor object of whichever thread or post response arrived last.
     */
    private DisquisCursor cursor;

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The WebView built here is the fragment's entire view. JavaScript is enabled for the
        // loaded page, and requestFocusFromTouch gives the view focus.
        webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        webView.requestFocusFromTouch();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation after loadDisquis has queued the reviews
                // page. Other URLs go to the default handling, which returns false so the WebView
                // loads them in place.
                boolean result = false;
                // reload the reviews page once a login flow has completed
                if (url.contains("next/login-success") ||
                        url.contains("_ax/twitter/complete") ||
                        url.contains("_ax/facebook/complete") ||
                        url.contains("_ax/google/complete")){
                    loadDisquis();
                    result =  true;
                }else{
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        loadDisquis();

        return webView;
    }

    private void loadDisquis(){
        // Requires an arguments Bundle holding an int "productID"; Bundle.getInt yields 0 when the
        // key is absent.
        webView.loadUrl(Constant.BASE_URL + "/isc_products/disquisReviews/" + getArguments().getInt("productID"));
    }

    private void initControls() {
        list = (ListView)root.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks count only while threads are listed; after a thread is chosen the rows
                // are posts, whose positions do not index allThreads.
                if (currentThread == null) {
                    currentThread = allThreads.get(position);
                    getThreadPosts();
                }
            }
        });

        loader = (ProgressBar)root.findViewById(R.id.loader);
        status = (CustomTextView)root.findViewById(R.id.reviewsNotAvailable);
        writeReview = (Button)root.findViewById(R.id.writeReview);
        writeReview.setText("Create New Thread");
        writeReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is a ProductActivity. After login the user is checked
                // again, because the callback runs even when no user was set.
                if (Constant.disquisUser == null) {
                    ((ProductActivity) getActivity()).disquisLogin(new CallbackInterface() {
                        @Override
                        public void callback() {
                            if (Constant.disquisUser != null) {
                                if (currentThread == null) {
                                    createThread();
                                } else {
                                    createPost(currentThread);
                                }
                            }
                        }
                    });
                } else {
                    if (currentThread == null) {
                        createThread();
                    } else {
                        createPost(currentThread);
                    }
                }
            }
        });

        getThreads();
    }

    private void createThread() {
        DisquisThreadDialog dialog = new DisquisThreadDialog(getActivity());
        dialog.setOnSuccess(new CallbackInterface() {
            @Override
            public void callback() {
                // Reloads the whole thread list so that the new thread appears.
                getThreads();
            }
        });
        dialog.showDialog();
    }

    private void getThreads() {
        // The loader replaces both the list and the status text until the callback decides which
        // one to show.
        loader.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
        writeReview.setText("CREATE NEW THREAD");

        RestClient.getDisquisServices().getListThreads("YOUR_DISQUS_API_KEY", 1070538, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                loader.setVisibility(View.GONE);

                try {
                    // A non-OK status is thrown so that it shares the catch branch's "Unable to
                    // get Data..." display with JSON errors.
                    if (response.getStatus() != Constant.REQUEST_OK) {
                        throw new Exception();
                    }

                    JSONObject obj = new JSONObject(jsonElement.toString());
                    // The body must be an object with a "cursor" object and a "response" array; a
                    // missing key throws JSONException and ends up in the catch branch.
                    cursor = new DisquisCursor(obj.getJSONObject("cursor"));
                    JSONArray arr = obj.getJSONArray("response");
                    // A new list each time, so repeated calls replace the threads rather than
                    // append to them.
                    allThreads = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        allThreads.add(new DisquisThread(arr.getJSONObject(i)));
                    }

                    // An empty but valid response shows "Threads Not Available", which is distinct
                    // from the error text.
                    if (allThreads.size() > 0) {
                        list.setAdapter(new DisquisThreadAdapter(getActivity(), allThreads));
                        list.setVisibility(View.VISIBLE);
                        status.setVisibility(View.GONE);
                    } else {
                        list.setVisibility(View.GONE);
                        status.setVisibility(View.VISIBLE);
                        status.setText("Threads Not Available");

                    }
                } catch (Exception e) {
                    list.setVisibility(View.GONE);
                    status.setText("Unable to get Data...");
                    status.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loader.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                status.setText("Unable to get Data...");
                status.setVisibility(View.VISIBLE);
            }
        });
    }

    private void getThreadPosts() {
        loader.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
        writeReview.setText("WRITE REVIEW");

        // currentThread must already be set, because its ID selects which posts are fetched.
        RestClient.getDisquisServices().getListPosts("YOUR_DISQUS_API_KEY", currentThread.getID(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                loader.setVisibility(View.GONE);

                try {
                    if (response.getStatus() != Constant.REQUEST_OK) {
                        throw new Exception();
                    }

                    JSONObject obj = new JSONObject(jsonElement.toString());
                    cursor = new DisquisCursor(obj.getJSONObject("cursor"));
                    JSONArray arr = obj.getJSONArray("response");
                    // Posts are rebuilt from scratch on each call, so a refresh after posting
                    // shows the full current list.
                    allPosts = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        allPosts.add(new DisquisPostModel(arr.getJSONObject(i)));
                    }

                    if (allPosts.size() > 0) {
                        list.setAdapter(new DisquisPostAdapter(getActivity(), allPosts));
                        list.setVisibility(View.VISIBLE);
                        status.setVisibility(View.GONE);
                    } else {
                        list.setVisibility(View.GONE);
                        status.setVisibility(View.VISIBLE);
                        status.setText("Posts Not Available");

                    }
                } catch (Exception e) {
                    list.setVisibility(View.GONE);
                    status.setText("Unable to get Data...");
                    status.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loader.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                status.setText("Unable to get Data...");
                status.setVisibility(View.VISIBLE);
            }
        });
    }

    private void createPost(DisquisThread thread) {
        DisquisPostDialog dialog = new DisquisPostDialog(getActivity(), thread);
        dialog.setOnSuccess(new CallbackInterface() {
            @Override
            public void callback() {
                // Refreshes the posts of the same thread, so the new post appears and the view
                // stays in post mode.
                getThreadPosts();
            }
        });
        dialog.showDialog();
    }
}
