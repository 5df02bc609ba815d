package com.valdedor.homeshopping;

import com.valdedor.homeshopping.stub.ShopServer;
import com.valdedor.homeshopping.util.Constant;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in shop server, with fresh seed data and an empty session.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

    @Before
    public void startShop() {
        Constant.BASE_URL = ShopServer.start();
        ShopServer.reset();
        Constant.user = null;
        Constant.orderProducts = null;
        Constant.billingAddress = null;
        Constant.shippingAddress = null;
        Constant.paymentMethodModel = null;
        Constant.shippingPrice = -1;
        Constant.easyPayType = null;
        // Robolectric hands the Facebook SDK's ad-id service connection a null binder.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Runs the main looper, where Retrofit posts its replies, until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
