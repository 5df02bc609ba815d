/*
 * Launcher screen that sets the app name as title, sends a "Home Screen" hit, then puts
 * MainFragment, wired back to this activity for drawer control, into the container.
 */
package com.valdedor.homeshopping.activity;

import android.os.Bundle;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.fragment.MainFragment;

/**
 * The launcher: the home screen inside the drawer.
 */
public class MainActivity extends DrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_name));
        sendTrackingMessage("Home Screen");

        MainFragment fragment = new MainFragment();
        fragment.setDrawerInterface(this);
        changeFragment(fragment);
    }
}
