/*
 * Product screen: the intent's product JSON supplies the title and, together with the features
 * JSON, the ProductFragment arguments. The fragment reports login requests and cart changes back
 * to this activity. disquisLogin starts DisquisLoginActivity and runs its stored callback when
 * that result returns.
 */
package com.valdedor.homeshopping.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valdedor.homeshopping.fragment.ProductFragment;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.model.ProductModel;

import org.json.JSONException;

/**
 * One product. The "product" (JSON object) and "features" (JSON array) extras become the
 * fragment's arguments.
 */
public class ProductActivity extends DrawerActivity {
    /**
     * Request code that onActivityResult checks to tell the Disqus result apart from other
     * results, such as Facebook's.
     */
    private static final int DISQUS_LOGIN = 1;

    private CallbackInterface disquisCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String product = getIntent().getStringExtra("product");
        try {
            // A malformed product string leaves the title unset; the fragment still gets the raw
            // string.
            setTitle(new ProductModel(product).getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendTrackingMessage(this.getTitle() + " Product Screen");

        Bundle bundle = new Bundle();
        bundle.putString("product", product);
        bundle.putString("features", getIntent().getStringExtra("features"));
        ProductFragment fragment = new ProductFragment();
        fragment.setArguments(bundle);
        fragment.setLoginInterface(this);
        // Keeps the action bar's cart badge in step when the fragment changes the cart.
        fragment.setCartCallback(new CallbackInterface() {
            @Override
            public void callback() {
                refreshCart();
            }
        });
        changeFragment(fragment);
    }

    /**
     * Signs in to Disqus, then runs the callback whatever the outcome; it checks
     * Constant.disquisUser itself.
     */
    public void disquisLogin(CallbackInterface callback) {
        disquisCallback = callback;
        startActivityForResult(new Intent(this, DisquisLoginActivity.class), DISQUS_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs the callback only for this request code; super has already handed the result to the
        // Facebook CallbackManager.
        if (requestCode == DISQUS_LOGIN && disquisCallback != null) {
            disquisCallback.callback();
        }
    }
}
