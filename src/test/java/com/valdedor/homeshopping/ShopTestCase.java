package com.valdedor.homeshopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valdedor.homeshopping.model.UserModel;
import com.valdedor.homeshopping.stub.ShopServer;
import com.valdedor.homeshopping.util.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in shop server, with fresh seed data and an empty session, in UTC.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

    /**
     * Captured when the test instance is built, before startShop switches to UTC, so finishReplies
     * can put the machine's zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startShop() {
        // Dates (e.g. orddate 1706000000, "23 Jan, 2024") read the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Set on every test because offline() leaves BASE_URL pointing at a closed port.
        Constant.BASE_URL = ShopServer.start();
        // Drops rows that the previous test's requests or serveEmpty() added or changed.
        ShopServer.reset();
        // These Constant fields are statics that outlive a test; clearing them starts each test
        // with no session and no checkout.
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

    @After
    public void finishReplies() throws Exception {
        // A reply to a request the test left running lands here, while its screens still exist,
        // rather than in the next test.
        settle();
        // Restored only after settle(), so replies that land there still format dates in UTC.
        TimeZone.setDefault(zone);
    }

    /** Waits until no request is in flight and runs the replies. Retrofit names a thread "Retrofit-Idle" between requests. */
    protected static void settle() throws Exception {
        // A reply run on the main looper may start another request, so each round also waits for
        // those. A chain more than three requests deep can still be in flight when this returns.
        for (int round = 0; round < 3; round++) {
            waitFor("requests in flight", () -> {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.getName().startsWith("Retrofit-") && !thread.getName().equals("Retrofit-Idle")) return false;
                }
                return true;
            });
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the screen and leaves it while the stand-in, which answers under its class lock, holds the replies; then they land. */
    protected static <T extends Activity> T leftBeforeReplies(Class<T> type, Intent intent) throws Exception {
        return leftBeforeReplies(type, intent, screen -> { });
    }

    /** The same, with a step taken on the screen before it is left. */
    protected static <T extends Activity> T leftBeforeReplies(Class<T> type, Intent intent, Consumer<T> step) throws Exception {
        ActivityController<T> screen;
        // While this lock is held, ShopServer.answer() cannot run route(), so no reply is built
        // until the screen is destroyed.
        synchronized (ShopServer.class) {
            screen = Robolectric.buildActivity(type, intent).setup();
            step.accept(screen.get());
            // Destroyed inside the lock, so every reply reaches a screen that no longer exists.
            screen.pause().stop().destroy();
        }
        settle();
        return screen.get();
    }

    /** Points the app at a port where nothing listens, as when the device is offline; gives the shop's address. */
    protected static String offline() throws Exception {
        String shop = Constant.BASE_URL;
        // Port 0 lets the OS pick a free port. Closing the socket leaves nothing listening there,
        // so connections are refused.
        ServerSocket socket = new ServerSocket(0);
        Constant.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        return shop;
    }

    /** Logs customer 1 of the seed in, as LoginDialog leaves it after a good password. */
    protected static void logIn() throws Exception {
        Constant.user = new UserModel(new JSONObject("{\"customerid\":1,\"custconfirstname\":\"Ali\","
                + "\"custconlastname\":\"Khan\",\"custconemail\":\"ali@example.com\",\"custconphone\":\"03001234567\"}"));
    }

    /** The dialog shown last (message dialogs and the DismissDialog screens), or null. */
    protected static AlertDialog latestDialog() {
        // Throws ClassCastException when the last dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of the alert dialog shown last. */
    protected static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog with no message gives the text "null", not null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The newest showing dialog that holds the view id, or null. */
    protected static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the end so that the newest showing dialog wins when several hold the id.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    /** Taps the positive button of the alert dialog shown last. */
    protected static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The text of the TextView with this id under root. */
    protected static String text(View root, int id) {
        // Throws NullPointerException when no view has the id, and ClassCastException when the
        // view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Lifts a finger off the view, which is what the app's touch handlers act on. */
    protected static void tap(View view) {
        // A lone ACTION_UP at (0, 0) with no ACTION_DOWN before it. Handlers that need a preceding
        // down or a position inside the view ignore it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the screen the activity starts next. */
    protected static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so a second call waits for a
        // later start.
        waitFor("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void assertStarted(Class<?> screen, Intent intent) {
        // Throws NullPointerException for an implicit intent, which has no component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Runs the drawer's slide until it is open: Robolectric draws no frames, and the drawer slides on draw. */
    protected static void waitForDrawer(Activity activity) throws Exception {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        waitFor("the drawer", () -> {
            // Each round moves the looper clock 50 ms and draws onto a 1x1 bitmap, which steps the
            // drawer's slide.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    /** Makes the stand-in serve empty lists under these keys of its data, until the next test's reset(). */
    protected static void serveEmpty(String... keys) {
        JsonObject db = ReflectionHelpers.getStaticField(ShopServer.class, "db");
        // Replaces the whole array; the private field is reached by reflection.
        for (String key : keys) db.add(key, new JsonArray());
    }

    /** Every text shown in a view tree, one per line. */
    protected static String shownTexts(View view) {
        StringBuilder texts = new StringBuilder();
        // isShown() also needs every ancestor visible, so texts under a hidden parent are left
        // out.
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

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, where Retrofit posts its replies, until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Ten-second limit; fail() throws AssertionError and so ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs before the first check, so a condition already met returns without sleeping.
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
