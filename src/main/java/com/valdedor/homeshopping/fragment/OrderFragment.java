/*
 * Lists the signed-in customer's orders page by page, 20 at a time, in an endlessly scrolling
 * ListView. initControls resets the paging state and installs a scroll listener that calls
 * getOrders near the bottom of the list. It also installs an item click handler that passes the
 * chosen order, in its string form, to a new OrderDetailFragment through the host's
 * DrawerInterface. The isEnd and canFetch flags guard getOrders, so only one request runs at a
 * time and none are sent after the last page. Each successful, non-empty reply is appended to the
 * adapter and advances page.
 */
package com.valdedor.homeshopping.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.adapter.OrderAdapter;
import com.valdedor.homeshopping.model.DrawerInterface;
import com.valdedor.homeshopping.model.OrderModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.valdedor.homeshopping.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderFragment extends Fragment {
    /**
     * 1-based number of the next page to request; it is incremented only after a non-empty page
     * has been added.
     */
    private int page;
    /**
     * Once true, no further pages load until initControls resets it with page.
     */
    private boolean isEnd = false;
    /**
     * False while a request is in flight, so scroll events cannot start overlapping requests.
     */
    private boolean canFetch = true;

    private View root;
    private ListView list;
    private OrderAdapter adapter;
    private ProgressBar loader;
    private CustomTextView status;

    /**
     * Set by the host; while it is null, tapping an order does nothing.
     */
    private DrawerInterface drawerInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_order, container, false);
        initControls();
        return root;
    }

    private void initControls() {
        page = 1;
        isEnd = false;

        status = (CustomTextView) root.findViewById(R.id.status);
        loader = (ProgressBar) root.findViewById(R.id.loader);

        list = (ListView) root.findViewById(R.id.list);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the second-to-last item. For example,
                // with 21 items, a first visible row of 12 and 8 visible rows, 12 + 8 = 20 >= 20.
                // onScroll fires often, so getOrders relies on its own guards.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1)
                    getOrders();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderDetailFragment detailFragment = new OrderDetailFragment();
                Bundle bundle = new Bundle();
                // OrderDetailFragment parses this string with JSONObject, so OrderModel.toString
                // must produce JSON that the OrderModel constructor can read. Otherwise the detail
                // screen shows its error dialog.
                bundle.putString("order", adapter.getItem(position).toString());
                detailFragment.setArguments(bundle);

                if (drawerInterface != null)
                    drawerInterface.changeFragment(detailFragment);
            }
        });

        this.adapter = new OrderAdapter(getActivity(), new ArrayList<OrderModel>());
        list.setAdapter(adapter);

        // Loads the first page; the scroll listener requests the later ones.
        getOrders();
    }

    //get orders by customerID
    private void getOrders() {
        if (!isEnd && canFetch) {
            canFetch = false;
            loader.setVisibility(View.VISIBLE);

            // Page 1 gives offset 0, which is sent as the literal string "null"; page 3 gives 40,
            // which is sent as "40".
            int itemOffset = (page - 1) * 20;
            String offset = "null";

            if (itemOffset > 0)
                offset = "" + itemOffset;

            // Constant.user is dereferenced here, so a user must be set before this screen loads.
            RestClient.get().getOrders(Constant.user.getCustomerID(), offset, 20, new Callback<JsonElement>() {

                @Override
                public void success(JsonElement jsonElement, Response response) {
                    loader.setVisibility(View.GONE);

                    if (response.getStatus() == Constant.REQUEST_OK) {
                        List<OrderModel> orderItems = new ArrayList<>();

                        try {
                            JSONArray arr = new JSONArray(jsonElement.toString());
                            // If an element fails to parse, the empty catch swallows the error and
                            // keeps only the orders parsed before it.
                            for (int i = 0; i < arr.length(); i++)
                                orderItems.add(new OrderModel(arr.getJSONObject(i)));
                        } catch (Exception e) {
                        } finally {
                            // An empty page marks the end of the list. The status view replaces
                            // the list only if nothing was ever loaded, so earlier pages stay
                            // visible.
                            if (orderItems.size() == 0) {
                                isEnd = true;

                                if (adapter.getCount() == 0) {
                                    root.findViewById(R.id.status).setVisibility(View.VISIBLE);
                                    list.setVisibility(View.GONE);
                                }
                            } else {
                                list.setVisibility(View.VISIBLE);

                                adapter.addAll(orderItems);
                                // Advancing here makes the next request's offset 20 higher.
                                page++;
                                adapter.notifyDataSetChanged();
                            }

                            // Fetching is re-enabled only on this path. After a non-OK status or a
                            // failure, canFetch stays false and no further page is requested.
                            canFetch = true;
                        }
                    } else {
                        status.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Any failure ends paging and hides the list, even when earlier pages were
                    // already loaded.
                    isEnd = true;
                    loader.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }
            });
        }
    }

    public DrawerInterface getDrawerInterface() {
        return drawerInterface;
    }

    public void setDrawerInterface(DrawerInterface drawerInterface) {
        this.drawerInterface = drawerInterface;
    }
}
