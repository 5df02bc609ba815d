package com.valdedor.homeshopping;

import com.valdedor.homeshopping.activity.MainActivity;
import com.valdedor.homeshopping.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class HomeScreenTest extends ShopTestCase {

    @Test
    public void launcherShowsMainFragment() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
    }
}
