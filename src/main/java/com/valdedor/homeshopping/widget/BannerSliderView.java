/*
 * Turns one banner into an image-slider slide that, when tapped, loads the banner's product and
 * opens the product screen. The constructor sets the image URL and a fallback image, and registers
 * the view as its own click listener. A tap calls getProductDetail, which shows a progress dialog
 * and fetches the product detail. Its success handler calls getProductFeatures, which fetches the
 * features and starts ProductActivity with both as JSON strings. The dialog and productDetail
 * fields carry state between these two asynchronous callbacks.
 */
package com.valdedor.homeshopping.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.ProductActivity;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.BannerModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BannerSliderView extends DefaultSliderView implements BaseSliderView.OnSliderClickListener {
    private BannerModel banner;
    /**
     * Created on each tap and dismissed by whichever callback ends the request chain.
     */
    private ProgressDialog dialog;
    /**
     * First object of the detail response as a JSON string; the detail callback writes it and the
     * features callback reads it when it builds the intent.
     */
    private String productDetail;

    public BannerSliderView(Context context, BannerModel banner) {
        super(context);
        this.banner = banner;
        // Shows the sample drawable if the banner image fails to load.
        error(R.drawable.sample_image);
        image(banner.getImageURL());
        setOnSliderClickListener(this);
    }

    private void getProductDetail(int id){
        dialog = new ProgressDialog(getContext());
        dialog.setTitle("Product Detail");
        dialog.setView(new ProgressBar(getContext()));
        dialog.show();
        RestClient.get().getProductDetail(id, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                try {
                    // A non-OK status is turned into an exception so it shares the error dialog
                    // below with a malformed body, an empty array (getJSONObject(0) throws) or a
                    // null element.
                    if(response.getStatus()!= Constant.REQUEST_OK){
                        throw new Exception();
                    }
                    // Example: a body of [{"id":7},{"id":8}] stores {"id":7}; only the first
                    // element is kept.
                    productDetail = (new JSONArray(jsonElement.toString())).getJSONObject(0).toString();
                    // The progress dialog stays up here; the features callback closes it.
                    getProductFeatures();
                } catch (Exception e) {
                    dialog.dismiss();
                    CommonHelper.showDialog(getContext(), "Product Detail", "Unable to get Product Detail...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This dialog parameter shadows the field, so it closes the error
                            // dialog itself; the progress dialog was dismissed above.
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
    }

    private void getProductFeatures(){
        RestClient.get().getProductFeatures(banner.getProductID(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                dialog.dismiss();
                String features = "[]";
                // A missing or non-OK features body falls back to an empty JSON array, so the
                // product still opens without features.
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

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {
        getProductDetail(banner.getProductID());
    }
}
