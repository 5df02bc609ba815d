/*
 * Host actions: open or close the drawer, or swap in another fragment.
 */
package com.valdedor.homeshopping.model;

import android.support.v4.app.Fragment;

public interface DrawerInterface {
    void closeDrawer();

    void openDrawer();

    void changeFragment(Fragment fragment);
}
