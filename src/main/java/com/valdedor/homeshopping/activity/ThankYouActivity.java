package com.valdedor.homeshopping.activity;

import android.os.Bundle;

import com.valdedor.homeshopping.fragment.ThankYouFragment;

/**
 * Shown after an order is sent; the "response" extra is the raw sendOrder reply.
 */
public class ThankYouActivity extends DrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Thank You");
        sendTrackingMessage("Thank You Screen");

        Bundle bundle = new Bundle();
        // Passed through unparsed; a missing extra becomes a null argument.
        bundle.putString("response", getIntent().getStringExtra("response"));
        ThankYouFragment fragment = new ThankYouFragment();
        fragment.setArguments(bundle);
        // The only fragment, so back leaves the screen.
        changeFragment(fragment);
    }
}
