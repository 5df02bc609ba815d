package com.valdedor.homeshopping;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdedor.homeshopping.model.UserModel;
import com.valdedor.homeshopping.stub.ShopServer;
import com.valdedor.homeshopping.util.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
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

    /** Logs customer 1 of the seed in, as LoginDialog leaves it after a good password. */
    protected static void logIn() throws Exception {
        Constant.user = new UserModel(new JSONObject("{\"customerid\":1,\"custconfirstname\":\"Ali\","
                + "\"custconlastname\":\"Khan\",\"custconemail\":\"ali@example.com\",\"custconphone\":\"03001234567\"}"));
    }

    /** The dialog shown last (message dialogs and the DismissDialog screens), or null. */
    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of the alert dialog shown last. */
    protected static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Every text shown in a view tree, one per line. */
    protected static String shownTexts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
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
