/*
 * Shows one order's summary values and its product lines. The order arrives as a JSON string in
 * the "order" argument and onCreateView parses it into an OrderModel. onStart then either shows an
 * error dialog or fills the summary rows and requests the order's products by its ID. Each product
 * in the reply becomes an OrderDetailProduct view appended to productList. The loader, status text
 * and list are then toggled to show either the products or an error message.
 */
package com.valdedor.homeshopping.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.OrderDetailProductModel;
import com.valdedor.homeshopping.model.OrderModel;
import com.valdedor.homeshopping.util.RestClient;
import com.valdedor.homeshopping.widget.CustomTextView;
import com.valdedor.homeshopping.widget.OrderDetailItem;
import com.valdedor.homeshopping.widget.OrderDetailProduct;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderDetailFragment extends Fragment {
    private View root;

    /**
     * Null when the argument was missing or could not be parsed; onStart checks this before using
     * any view.
     */
    private OrderModel orderModel;

    private LinearLayout productList;
    private ProgressBar productLoader;
    private CustomTextView productStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment_orderdetails, container, false);

        try {
            // Any exception here, including a missing arguments bundle or malformed JSON, leaves
            // orderModel null instead of crashing.
            orderModel = new OrderModel(new JSONObject(getArguments().getString("order")));
        } catch (Exception e) {
            e.printStackTrace();
            orderModel = null;
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Parsing failed: the dialog's only button leaves this screen through onBackPressed.
        if (orderModel == null) {
            CommonHelper.showDialog(getActivity(), "Order Detail", "Unable to show Order Details...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            }), null);
        } else {
            // onStart runs each time the fragment becomes visible again, so the summary is
            // refilled and the products are requested again every time.
            initControls();
        }
    }

    private void initControls() {
        OrderDetailItem orderNo = (OrderDetailItem) root.findViewById(R.id.orderNo);
        // The empty-string concatenation turns the numeric ID into text for setValueText; shipping
        // below is converted the same way.
        orderNo.setValueText("" + orderModel.getID());

        OrderDetailItem orderDate = (OrderDetailItem) root.findViewById(R.id.orderDate);
        orderDate.setValueText(orderModel.getDate());

        OrderDetailItem subTotal = (OrderDetailItem) root.findViewById(R.id.subTotal);
        subTotal.setValueText(orderModel.getSubTotalFormat());

        OrderDetailItem orderShipping = (OrderDetailItem) root.findViewById(R.id.orderShipping);
        orderShipping.setValueText("" + orderModel.getShipping());

        OrderDetailItem discount = (OrderDetailItem) root.findViewById(R.id.discount);
        discount.setValueText(orderModel.getDiscount());

        OrderDetailItem total = (OrderDetailItem) root.findViewById(R.id.total);
        total.setValueText(orderModel.getTotalFormat());

        productLoader = (ProgressBar) root.findViewById(R.id.productLoader);
        // The three product views are assigned before getProducts, because its callbacks use them.
        productList = (LinearLayout) root.findViewById(R.id.productList);
        productStatus = (CustomTextView) root.findViewById(R.id.productStatus);

        getProducts();
    }

    //get products by orderID
    private void getProducts() {
        RestClient.get().getOrderProducts(orderModel.getID(), new Callback<JsonElement>() {

            @Override
            public void success(JsonElement jsonElement, Response response) {
                try {
                    // Removes rows left by an earlier onStart, so repeated fetches do not stack
                    // duplicate products.
                    productList.removeAllViews();

                    // The HTTP status is not checked here; a body that is not a JSON array throws
                    // and lands in the catch.
                    JSONArray arr = new JSONArray(jsonElement.toString());
                    for (int i = 0; i < arr.length(); i++) {
                        OrderDetailProduct product = new OrderDetailProduct(getActivity());
                        product.setProductModel(new OrderDetailProductModel(arr.getJSONObject(i)));
                        productList.addView(product);
                    }

                    // An empty array also reaches this point, showing an empty list instead of the
                    // status message.
                    productLoader.setVisibility(View.GONE);
                    productStatus.setVisibility(View.GONE);
                    productList.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Shows the same error state as the network failure handler below.
                    productLoader.setVisibility(View.GONE);
                    productStatus.setVisibility(View.VISIBLE);
                    productStatus.setText("Unable to get Products...");
                    productList.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                productLoader.setVisibility(View.GONE);
                productStatus.setVisibility(View.VISIBLE);
                productStatus.setText("Unable to get Products...");
                productList.setVisibility(View.GONE);
            }
        });
    }
}
