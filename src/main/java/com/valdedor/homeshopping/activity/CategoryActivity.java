/*
 * Opens a category screen: it reads the id extra, picks a screen title, reports the screen under
 * that title, and hands both id and title to a CategoryFragment shown in the drawer layout.
 */
package com.valdedor.homeshopping.activity;

import android.os.Bundle;

import com.valdedor.homeshopping.fragment.CategoryFragment;

public class CategoryActivity extends DrawerActivity {
    private int id;
    private CategoryFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id defaults to 0, which falls through to the default branch below.
        id = getIntent().getIntExtra("id", 0);
        // These category ids get fixed titles. Any other id uses the caller's "title" extra; without
        // one the screen keeps its label.
        switch (id) {
            case 60: //hsn fashion
                setTitle("HSN Fashion");
                break;
            case 481: //watches
                setTitle("Watches");
                break;
            case 844: //home appliances
                setTitle("Home Appliances");
                break;
            case 2106:
                //laptops
                setTitle("Computers & Laptops");
                break;
            case 2206:
                //mobiles
                setTitle("Mobile Phone & Tablets");
                break;
            case 2443:
                //perfumes
                setTitle("Perfumes and Fragrances");
                break;
            default:
                if (getIntent().getStringExtra("title") != null)
                    setTitle(getIntent().getStringExtra("title"));
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        // Passes on whatever title the switch left; for example id 481 sends Watches and tracks
        // Watches Screen, while an unknown id with no title extra sends the title the screen
        // already had.
        bundle.putString("title", this.getTitle().toString());
        sendTrackingMessage(this.getTitle().toString()+" Screen");
        fragment = new CategoryFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment);
    }
}
