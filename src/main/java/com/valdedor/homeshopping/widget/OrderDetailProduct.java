/*
 * Row for one product of an order that shows its quantity, title and formatted price. When a touch
 * is released, it fetches that product's detail and features and opens the product screen.
 * setProductModel stores the model and fills the three text views; until then, init leaves them as
 * inflated. The touch handler shows a progress dialog and requests the detail. Its success handler
 * saves the first detail object in productDetail and calls getProductFeatures, whose success
 * handler starts ProductActivity with both strings, while any failure closes the dialog and shows
 * an error dialog.
 */
package com.valdedor.homeshopping.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.ProductActivity;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.OrderDetailProductModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderDetailProduct extends LinearLayout {
    public OrderDetailProduct(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_orderdetailproduct,this);
        init();
    }

    public OrderDetailProduct(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_orderdetailproduct,this);
        init();
    }

    public OrderDetailProduct(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_orderdetailproduct,this);
        init();
    }
    /**
     * Set after construction; the init calls in all three constructors find it null and skip the
     * fill.
     */
    private OrderDetailProductModel productModel;

    public OrderDetailProductModel getProductModel() {
        return productModel;
    }

    public void setProductModel(OrderDetailProductModel productModel) {
        this.productModel = productModel;
        init();
    }

    private void init(){
        if(productModel!=null){
            CustomTextView quantity = (CustomTextView) findViewById(R.id.quantity);
            CustomTextView title = (CustomTextView) findViewById(R.id.title);
            CustomTextView price = (CustomTextView) findViewById(R.id.price);

            // A quantity of 2 shows as "2X".
            quantity.setText(productModel.getQuantity()+"X");
            title.setText(productModel.getTitle());
            price.setText(productModel.getPriceFormat());
        }
    }

    /**
     * Written by the detail callback and read by the features callback when it builds the intent.
     */
    private String productDetail;
    /**
     * Created on each release and dismissed from the callbacks through this field.
     */
    private ProgressDialog dialog;
    /**
     * Only the release of a touch starts the request, so one tap makes one call; the model must be
     * set first or getID fails.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_UP) return super.dispatchTouchEvent(ev);
        dialog = new ProgressDialog(getContext());
        dialog.setTitle("Product Detail");
        dialog.setView(new ProgressBar(getContext()));
        dialog.show();
        RestClient.get().getProductDetail(productModel.getID(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                // The dialog closes as soon as the detail reply arrives, so no progress dialog is
                // shown while the features request runs.
                dialog.dismiss();
                try {
                    // A non-OK status becomes an exception so it shares the error path with a body
                    // that is not a JSON array, an empty array or a null element.
                    if(response.getStatus()!= Constant.REQUEST_OK){
                        throw new Exception();
                    }
                    // For a body of [{"id":7}] this stores {"id":7}; any later elements are
                    // ignored.
                    productDetail = (new JSONArray(jsonElement.toString())).getJSONObject(0).toString();
                    getProductFeatures();
                } catch (Exception e) {
                    CommonHelper.showDialog(getContext(), "Product Detail", "Unable to get Product Detail...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The parameter shadows the field, so this closes the error dialog,
                            // not the progress dialog.
                            dialog.dismiss();
                        }
                    }), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dialog.dismiss();
                CommonHelper.showDialog(getContext(), "Product Detail", "Unable to get Product Detail...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }), null);
            }
        });
        // The event still reaches super, so child views receive it.
        return super.dispatchTouchEvent(ev);
    }

    private void getProductFeatures(){
        RestClient.get().getProductFeatures(productModel.getID(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                dialog.dismiss();
                // With no body or a non-OK status, the features fall back to an empty JSON array,
                // so the product screen still opens.
                String features = "[]";
                if(jsonElement!=null && response.getStatus() == Constant.REQUEST_OK){
                    features = jsonElement.toString();
                }
                Intent intent = new Intent(getContext(), ProductActivity.class);
                intent.putExtra("product",productDetail);
                intent.putExtra("features",features);
                getContext().startActivity(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                dialog.dismiss();
                CommonHelper.showDialog(getContext(), "Product Detail", "Unable to get Product Detail...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }), null);
            }
        });
    }
}
