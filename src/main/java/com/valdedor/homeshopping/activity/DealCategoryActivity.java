/*
 * Shows deal categories in a DealCategoryFragment and reports the Deals Screen once, on create.
 */
package com.valdedor.homeshopping.activity;

import android.os.Bundle;

import com.valdedor.homeshopping.fragment.DealCategoryFragment;

public class DealCategoryActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeFragment(new DealCategoryFragment());
        sendTrackingMessage("Deals Screen");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart rather than onCreate, so the title is reapplied each time the screen
        // becomes visible.
        setTitle("Deal Categories");
    }
}
