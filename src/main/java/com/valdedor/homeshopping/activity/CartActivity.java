/*
 * Shows the cart by placing a CartFragment inside the drawer layout, and closes itself whenever it
 * comes to the foreground with an empty cart.
 */
package com.valdedor.homeshopping.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.valdedor.homeshopping.fragment.CartFragment;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.util.Constant;

public class CartActivity extends DrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("My Cart");
        sendTrackingMessage("Cart Screen");

        CartFragment fragment = new CartFragment();
        // Registers this activity as the fragment's login interface, so login requests from the
        // cart go back through this activity.
        fragment.setLoginInterface(this);
        changeFragment(fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only the first, so coming back after the cart was emptied
        // also closes the screen; null and an empty list are treated alike.
        if (Constant.orderProducts==null || Constant.orderProducts.size()==0) {
            CommonHelper.showDialog(this, "My Cart", "There is not Products Available in your cart.",
                    new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Dismissing alone would leave an empty cart screen open; finishing
                            // returns to the previous screen.
                            finish();
                        }
                    }), null);
        }
    }
}
