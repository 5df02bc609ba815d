/*
 * Product tile that shows a ProductModel's name, rating, image, price, sale details and buy
 * button, and opens the product screen when a touch is released. setItem stores the model and runs
 * init, which fills the views; init returns at once while no model is set, as happens in the
 * constructors. A tap shows a progress dialog and requests the product detail. The success handler
 * keeps the first detail object in productDetail and calls getProductFeatures, whose success
 * handler closes the dialog and starts ProductActivity with the detail and features as JSON
 * strings.
 */
package com.valdedor.homeshopping.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.ProductActivity;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductItem extends LinearLayout {

    private ProductModel item;
    /**
     * Created on each release and closed by whichever callback ends the request chain.
     */
    private ProgressDialog dialog;
    public ProductModel getItem() {
        return item;
    }

    public void setItem(ProductModel item) {
        this.item = item;
        init();
    }

    public ProductItem(Context context) {
        super(context);

        inflate(getContext(), R.layout.view_product, this);

        init();

    }
    public ProductItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_product, this);
        init();
    }

    public ProductItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_product, this);
        init();
    }

    private void init(){
        if(this.item == null) return;


        try{

            ((CustomTextView)findViewById(R.id.title)).setText(item.getName());

            RatingBar rating = (RatingBar) findViewById(R.id.rating);
            // A rating of 0 or less hides the bar; INVISIBLE keeps its space, so the layout does
            // not shift.
            if(item.getRating()>0)
                rating.setRating(item.getRating());
            else
                rating.setVisibility(View.INVISIBLE);

            ImageView imageView = (ImageView) findViewById(R.id.image);

            // Picasso loads the small image resized to the productItemWidth and productImageHeight
            // dimensions, scaled to fit inside them, with the sample drawable on error.
            Picasso.with(getContext()).load(item.getSmallImageURL()).resizeDimen(R.dimen.productItemWidth,R.dimen.productImageHeight).centerInside().error(R.drawable.sample_image).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // The image is made visible only once it loads; the loader is hidden in both
                    // callbacks.
                    findViewById(R.id.image).setVisibility(View.VISIBLE);
                    findViewById(R.id.loader).setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // On error the loader goes away, but the image view's visibility is left
                    // unchanged.
                    findViewById(R.id.loader).setVisibility(View.GONE);
                }
            });


            Button button = (Button)findViewById(R.id.buyNow);
            // Coming soon wins over a hidden price; when neither applies, the button keeps the
            // layout's text and color.
            if(item.isComingSoon()) {
                button.setText("Coming Soon");
                button.setBackgroundColor(getContext().getResources().getColor(R.color.dark_grey));
            }
            else if(item.hidePrice()) {
                button.setText(item.getLabel());
                button.setBackgroundColor(getContext().getResources().getColor(R.color.red));
            }
            CustomTextView price = ((CustomTextView)findViewById(R.id.price));

            CustomTextView otherPrice = ((CustomTextView) findViewById(R.id.otherPrice));

            price.setText(item.getPriceFormat());

            if(item.isOnSale())
            {

                findViewById(R.id.saleContainer).setVisibility(View.VISIBLE);
                CustomTextView salePerc =(CustomTextView)findViewById(R.id.salePerc);

                // A sale percentage of 25 shows as "25%".
                salePerc.setText(item.getSalePerc() + "%");


                otherPrice.setTextColor(getResources().getColor(R.color.BlackOpacityColor));
                otherPrice.setVisibility(View.VISIBLE);
                otherPrice.setText(item.getRetailPriceFormat());
                // OR-ing the strike-through flag into the current paint flags crosses out the
                // retail price while keeping the other flags.
                otherPrice.setPaintFlags(otherPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else {

                // INVISIBLE rather than GONE keeps the space of the sale area and retail price, so
                // the tile's layout stays the same with or without a sale.
                findViewById(R.id.saleContainer).setVisibility(View.INVISIBLE);
                otherPrice.setVisibility(View.INVISIBLE);

            }


            ((CustomTextView)findViewById(R.id.price)).setText(item.getPriceFormat());
        }catch (Exception e){
            // A failure in any view lookup or cast is printed and stops the rest of the fill.
            e.printStackTrace();
        }
    }
    /**
     * First detail object as a JSON string; the detail callback sets it and the features callback
     * reads it.
     */
    private String productDetail;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP starts the request, so one tap makes one detail call. An item must be set
        // first, since its ID is read.
        if(ev.getAction() == MotionEvent.ACTION_UP) {


                dialog = new ProgressDialog(getContext());
                dialog.setTitle("Product Detail");
                dialog.setView(new ProgressBar(getContext()));
                dialog.show();
                RestClient.get().getProductDetail(item.getID(), new retrofit.Callback<JsonElement>() {
                    @Override
                    public void success(JsonElement jsonElement, Response response) {
                        // The progress dialog stays open here; it is dismissed when the features
                        // call returns, or on an error.
                        try {
                            // A non-OK status is thrown so it shares the error dialog with a body
                            // that is not a JSON array, an empty array or a null element.
                            if (response.getStatus() != Constant.REQUEST_OK) {
                                throw new Exception();
                            }
                            // For a body of [{"id":7},{"id":8}] this stores {"id":7}.
                            productDetail = (new JSONArray(jsonElement.toString())).getJSONObject(0).toString();
                            getProductFeatures();
                        } catch (Exception e) {
                            dialog.dismiss();
                            CommonHelper.showDialog(getContext(), "Product Detail", "Unable to get Product Detail...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This parameter shadows the dialog field, so it closes the
                                    // error dialog; the progress dialog was closed just above.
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
        // The event still goes to super, so child views such as the buy button get it too.
        return super.dispatchTouchEvent(ev);
    }

    private void getProductFeatures(){
        RestClient.get().getProductFeatures(item.getID(), new retrofit.Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {

                try
                {
                    // Dialog.dismiss can throw IllegalArgumentException when the dialog's window
                    // is no longer attached; ignoring it lets the product screen still open.
                    dialog.dismiss();
                }
                catch(IllegalArgumentException e) {}

                // A null body or non-OK status falls back to an empty JSON array, so the product
                // opens with no features.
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
