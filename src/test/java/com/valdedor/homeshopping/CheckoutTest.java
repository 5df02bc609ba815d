/*
 * Robolectric tests walk the checkout: the cart rows and their plus, minus and remove buttons,
 * Checkout with login or sign-up, the confirmation screen's footer of addresses, payment methods
 * and shipping price, the order it sends, and the thank-you page. Products come from the shop's
 * API through get at Constant.BASE_URL, and cart writes Constant.orderProducts directly instead of
 * going through the product pages. Constant.user, Constant.shippingPrice, Constant.orderProducts
 * and Constant.BASE_URL are static state shared by the app and these tests. After each offline()
 * the tests set BASE_URL back to the value it returned.
 */
package com.valdedor.homeshopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.valdedor.homeshopping.activity.CartActivity;
import com.valdedor.homeshopping.activity.ConfirmationActivity;
import com.valdedor.homeshopping.activity.ProductActivity;
import com.valdedor.homeshopping.activity.ThankYouActivity;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.model.UserModel;
import com.valdedor.homeshopping.util.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cart, checkout, confirmation, order and thank-you.
 */
public class CheckoutTest extends ShopTestCase {

    @Test
    public void cartListsProductsAndFollowsPlusMinusRemove() throws Exception {
        // Both products go in through their product pages; 162 is a product whose row carries a
        // shipping charge.
        addToCart(104);
        ProductActivity product = addToCart(162);
        tap(product.getSupportActionBar().getCustomView().findViewById(R.id.cart));
        // Built through a controller so that pause and resume can be driven later.
        ActivityController<CartActivity> controller =
                Robolectric.buildActivity(CartActivity.class, shadowOf(product).getNextStartedActivity()).setup();
        CartActivity cart = controller.get();
        ListView list = (ListView) cart.findViewById(R.id.list);
        // Row 162 adds its 1,500 shipping charge, so its row total is 84,999 + 1,500 = 86,499. The
        // cart total is 28,999 + 86,499 = 115,498.
        String row162 = "Frostline Inverter AC 1.5 Ton\nIn stock\nRs: 84,999\n*Shipping Charges: Rs: 1,500\n1\nRs: 86,499\n";
        assertEquals("Nova A5 Smartphone\nIn stock\nRs: 28,999\n1\nRs: 28,999\n" + row162, shownTexts(list));
        assertEquals("Total Rs: 115,498/-", total(cart, R.id.checkout));
        clickFirstRow(list, R.id.increment);
        // Plus doubles row 104: 2 × 28,999 = 57,998, and the total becomes 57,998 + 86,499 =
        // 144,497.
        assertEquals("Nova A5 Smartphone\nIn stock\nRs: 28,999\n2\nRs: 57,998\n", shownTexts(list.getChildAt(0)));
        assertEquals("Total Rs: 144,497/-", total(cart, R.id.checkout));
        clickFirstRow(list, R.id.decrement);
        assertEquals("Total Rs: 115,498/-", total(cart, R.id.checkout));
        // Remove drops the first row, and 162 becomes the only row.
        clickFirstRow(list, R.id.remove);
        assertEquals(row162, shownTexts(list));
        assertEquals("Total Rs: 86,499/-", total(cart, R.id.checkout));
        clickFirstRow(list, R.id.remove);
        assertEquals("Total Rs: 0/-", total(cart, R.id.checkout));
        // Leaving the emptied cart and coming back closes it.
        controller.pause().resume();
        assertEquals("There is not Products Available in your cart.", latestMessage());
        ok();
        assertTrue(cart.isFinishing());
    }

    @Test
    public void checkoutAsksForLoginThenOpensConfirmationWithLastAddresses() throws Exception {
        cart(104, 1);
        CartActivity cart = checkOut();
        // With no user logged in, Checkout opens the login dialog and starts no activity.
        assertNull(shadowOf(cart).getNextStartedActivity());
        Dialog login = dialogWith(R.id.login);
        type(login, R.id.email, "ali@example.com");
        type(login, R.id.password, "secret123");
        login.findViewById(R.id.login).performClick();
        // After login the confirmation screen fills in this account's last billing and shipping
        // addresses.
        View footer = footer(confirmation(cart));
        assertEquals("House 12, Street 5, F-7", text(footer, R.id.billingAddress));
        assertEquals("Office 3, Blue Area", text(footer, R.id.shippingAddress));
        assertEquals(Arrays.asList("Cash on Delivery", "EasyPaisa", "Bank Transfer"), methods(footer, 3));
    }

    @Test
    public void confirmationTakesNewOrExistingAddressAndSameAsBilling() throws Exception {
        cart(104, 1);
        CartActivity cart = checkOut();
        // The login dialog's register button opens the sign-up form.
        dialogWith(R.id.register).findViewById(R.id.register).performClick();
        Dialog signUp = dialogWith(R.id.signup);
        type(signUp, R.id.firstName, "Omar");
        type(signUp, R.id.lastName, "Raza");
        type(signUp, R.id.phone, "03331234567");
        type(signUp, R.id.email, "omar@example.com");
        type(signUp, R.id.password, "pass123");
        signUp.findViewById(R.id.signup).performClick();
        waitFor("sign-up", () -> "Sign Up Successfully".equals(latestMessage()));
        ok();
        View footer = footer(confirmation(cart));
        // A new account has no saved addresses, so picking an existing one only shows a message.
        footer.findViewById(R.id.billingAddressExist).performClick();
        assertEquals("No Addresses Available", latestMessage());
        ok();
        newAddress(footer, R.id.billingAddressNew, "House 7, Street 9, G-9");
        assertEquals("House 7, Street 9, G-9", text(footer, R.id.billingAddress));
        // The same-as-billing option is shown once a billing address is set. It hides the shipping
        // form and copies the billing address.
        View same = footer.findViewById(R.id.sameShippingAddress);
        assertEquals(View.VISIBLE, same.getVisibility());
        same.performClick();
        assertEquals(View.GONE, footer.findViewById(R.id.shippingAddressContainer).getVisibility());
        assertEquals("House 7, Street 9, G-9", text(footer, R.id.shippingAddress));
        assertEquals(Arrays.asList("Cash on Delivery", "EasyPaisa", "Bank Transfer"), methods(footer, 3));
        footer.findViewById(R.id.billingAddressExist).performClick();
        // The address saved through the form is now offered in the existing-address list.
        assertEquals(Arrays.asList("House 7, Street 9, G-9"), items());
    }

    @Test
    public void paymentFollowsRegionAndVendorShippingRule() throws Exception {
        logIn();
        // Vendor 1: 104 x2 and 151 (one flat price), 102 (free); vendor 2: 141 (free), 162 x2 (1,500 each).
        cart(104, 2, 151, 1, 102, 1, 141, 1, 162, 2);
        View footer = footer(confirmation(checkOut()));
        assertEquals(Arrays.asList("Cash on Delivery", "EasyPaisa", "Bank Transfer"), methods(footer, 3));
        // Before a method is picked, shipping is 2 × 1,500 for the two 162s, which is 3,000.
        assertTotals(footer, "Rs: 3,000", "Total Rs: 350,993");
        tap(footer, "Cash on Delivery");
        // The method's price is fetched, so the test waits for Constant.shippingPrice. Cash on
        // Delivery adds 250: 3,250, and the total grows by 250.
        waitFor("the COD price", () -> Constant.shippingPrice == 250);
        assertTotals(footer, "Rs: 3,250", "Total Rs: 351,243");

        tap(footer, "EasyPaisa");
        // EasyPaisa first asks how to pay, then opens a form for the choice.
        assertEquals("Easy Pay", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(Arrays.asList("Mobile Account", "Pay at Easy Shop"), items());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog pay = dialogWith(R.id.phone);
        assertEquals("Mobile Account", text(pay, R.id.title));
        EditText phone = (EditText) pay.findViewById(R.id.phone);
        assertEquals("Mobile Account Number", phone.getHint());
        // Submitting checks the fields in turn: an empty phone gives "Required Field", and a
        // malformed email gives "Invalid Email".
        pay.findViewById(R.id.submit).performClick();
        assertEquals("Required Field", phone.getError());
        type(pay, R.id.phone, "03001234567");
        type(pay, R.id.email, "ali@");
        pay.findViewById(R.id.submit).performClick();
        assertEquals("Invalid Email", ((EditText) pay.findViewById(R.id.email)).getError());
        type(pay, R.id.email, "ali@example.com");
        pay.findViewById(R.id.submit).performClick();
        // The price is asked for only after both fields pass. EasyPaisa adds 200: 3,200, and the
        // total is 351,193.
        waitFor("the EasyPaisa price", () -> Constant.shippingPrice == 200);
        assertTotals(footer, "Rs: 3,200", "Total Rs: 351,193");

        footer.findViewById(R.id.shippingAddressExist).performClick();
        assertEquals(Arrays.asList("House 12, Street 5, F-7", "Office 3, Blue Area", "Tower 2, Dubai Marina"), items());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Choosing the third saved address leaves a single payment method, Bank Transfer.
        assertEquals(Arrays.asList("Bank Transfer"), methods(footer, 1));
    }

    @Test
    public void confirmChecksItsFieldsThenSendsOneOrderPerVendor() throws Exception {
        // The user is set directly instead of logging in, so this account's billing address (Flat
        // 9, Clifton Block 4) is the first existing one.
        Constant.user = new UserModel(new JSONObject("{\"customerid\":2,\"custconfirstname\":\"Sara\","
                + "\"custconlastname\":\"Ahmed\",\"custconemail\":\"sara@example.com\",\"custconphone\":\"03219876543\"}"));
        cart(104, 1, 143, 2);
        ConfirmationActivity confirmation = confirmation(checkOut());
        View footer = footer(confirmation);
        View confirm = confirmation.findViewById(R.id.confirm);
        // Confirm checks billing address, shipping address and payment method in that order, and
        // shows a message for the first one missing.
        confirm.performClick();
        assertEquals("Invalid Billing Address", latestMessage());
        footer.findViewById(R.id.billingAddressExist).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        confirm.performClick();
        assertEquals("Invalid Shipping Address", latestMessage());
        newAddress(footer, R.id.shippingAddressNew, "Shop 4, Mall Road");
        // Waits for the three payment methods before the next confirm.
        methods(footer, 3);
        confirm.performClick();
        assertEquals("Please Select Payment Method", latestMessage());
        // Without a shipping quote the orders carry no flat price, as the total shown has none.
        String shop = offline();
        tap(footer, "Bank Transfer");
        waitFor("no shipping price", () -> "Unable to get Shipping Price...".equals(latestMessage()));
        Constant.BASE_URL = shop;
        confirm.performClick();
        assertStarted(ThankYouActivity.class, next(confirmation));
        // The order body is read from the first log entry tagged "JSON".
        JSONArray sent = new JSONArray(ShadowLog.getLogsForTag("JSON").get(0).msg);
        assertEquals(2, sent.length());
        // Two orders, one per vendor; their vendor ids are checked through their sum.
        assertEquals(3, sent.getJSONObject(0).getInt("ordvendorid") + sent.getJSONObject(1).getInt("ordvendorid"));
        for (int i = 0; i < 2; i++) {
            assertEquals("5", sent.getJSONObject(i).getString("shipid"));
            assertEquals("Flat 9, Clifton Block 4", sent.getJSONObject(i).getString("ordbillstreet1"));
            assertEquals("0.0", sent.getJSONObject(i).getString("shipping_cost_inc_tax"));
        }
        // A sent order empties the cart by setting Constant.orderProducts to null.
        assertNull(Constant.orderProducts);
        assertTrue(confirmation.isFinishing());
    }

    @Test
    public void thankYouShowsOrdersTokensBestSellersAndMyOrders() throws Exception {
        logIn();
        cart(104, 1, 143, 1);
        ConfirmationActivity confirmation = confirmation(checkOut());
        View footer = footer(confirmation);
        methods(footer, 3);
        tap(footer, "EasyPaisa");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Dialog pay = dialogWith(R.id.phone);
        type(pay, R.id.phone, "03001234567");
        type(pay, R.id.email, "ali@example.com");
        pay.findViewById(R.id.submit).performClick();
        waitFor("the EasyPaisa price", () -> Constant.shippingPrice == 200);
        confirmation.findViewById(R.id.confirm).performClick();
        Intent done = next(confirmation);
        ThankYouActivity thanks = start(ThankYouActivity.class, done);
        // Order numbers and token numbers come comma-joined, one of each per vendor order.
        assertEquals("ORDER`S # 2,3", text(thanks, R.id.orderNo));
        assertTrue(text(thanks, R.id.message).endsWith("Token Number`s: TX2,TX3"));
        final GridView best = (GridView) thanks.findViewById(R.id.productList);
        waitFor("the best sellers", () -> best.getAdapter() != null);
        assertEquals(10, best.getAdapter().getCount());
        assertTrue(shownTexts(best).startsWith("Nova Pro Smartphone\nRs: 64,999\n"));
        // Nothing above needs the thank-you screen's starts, so a second instance is started
        // offline and its best sellers show "not available".
        leftBeforeReplies(ThankYouActivity.class, done);
        String shop = offline();
        View none = start(ThankYouActivity.class, done).findViewById(R.id.notAvailable);
        waitFor("no best sellers", none::isShown);
        Constant.BASE_URL = shop;
        thanks.findViewById(R.id.allCategories).performClick();
        waitForDrawer(thanks);
        shadowOf((ListView) thanks.findViewById(R.id.drawerList)).performItemClick(2);
        // My Orders is drawer row 2; the test waits for the list and its three orders.
        waitFor("My Orders", () -> thanks.findViewById(R.id.list) != null
                && ((ListView) thanks.findViewById(R.id.list)).getAdapter().getCount() == 3);
        String orders = shownTexts(thanks.findViewById(R.id.list));
        // Order 3 is listed before order 2.
        assertTrue(orders, orders.startsWith("Order No\n3\n") && orders.contains("Order No\n2\n"));
    }

    // Private helpers.

    /** The stand-in's reply to a GET under /api. */
    private static String get(String path) throws Exception {
        // The "\A" delimiter makes Scanner return the whole body as one token; try-with-resources
        // closes the stream. An empty body makes next() throw NoSuchElementException.
        try (Scanner in = new Scanner(new URL(Constant.BASE_URL + "/api" + path).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    private static String product(int id) throws Exception {
        // The reply is a JSON array, and only its first element is used.
        return new JSONArray(get("/products/" + id)).getJSONObject(0).toString();
    }

    /** Opens the product page as a product tile does and taps Add to Cart. */
    private static ProductActivity addToCart(int id) throws Exception {
        // Gives the same two extras a product tile passes: the product's JSON and its features
        // reply as text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("product", product(id)).putExtra("features", get("/products/" + id + "/features"));
        ProductActivity activity = start(ProductActivity.class, intent);
        activity.findViewById(R.id.addToCart).performClick();
        return activity;
    }

    /** Fills the cart as ProductFragment does, from pairs of product id and quantity. */
    private static void cart(int... idsAndQuantities) throws Exception {
        // Replaces any earlier cart instead of adding to it.
        Constant.orderProducts = new ArrayList<>();
        for (int i = 0; i < idsAndQuantities.length; i += 2) {
            ProductModel item = new ProductModel(product(idsAndQuantities[i]));
            item.clearFeatures();
            // A new item starts at quantity 1, so the loop runs quantity − 1 times; for example,
            // cart(104, 2) calls incQuantity once.
            for (int q = 1; q < idsAndQuantities[i + 1]; q++) item.incQuantity();
            Constant.orderProducts.add(item);
        }
    }

    /** Opens the cart and taps Checkout. */
    private static CartActivity checkOut() {
        // The cart is opened with a null intent; it reads its products from
        // Constant.orderProducts.
        CartActivity cart = start(CartActivity.class, null);
        cart.findViewById(R.id.checkout).performClick();
        return cart;
    }

    /** The confirmation screen the cart opens; the cart closes. */
    private static ConfirmationActivity confirmation(CartActivity cart) throws Exception {
        Intent intent = next(cart);
        // Checks that the cart closed before the confirmation screen is started from its intent.
        assertTrue(cart.isFinishing());
        return start(ConfirmationActivity.class, intent);
    }

    /** The confirmation list's footer: addresses, payment methods and shipping price. */
    private static View footer(ConfirmationActivity confirmation) {
        ListView list = (ListView) confirmation.findViewById(R.id.list);
        // The footer is built from the adapter's last position with no convertView, so it exists
        // even when the list has not laid that row out.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static List<String> methods(View footer, final int count) throws Exception {
        final ViewGroup box = (ViewGroup) footer.findViewById(R.id.paymentContainer);
        // Methods arrive asynchronously and the count must match exactly; after an address change
        // it can drop to 1.
        waitFor(count + " payment methods", () -> box.getChildCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) names.add(text(box.getChildAt(i), R.id.title));
        return names;
    }

    private static void tap(View footer, String method) {
        ViewGroup box = (ViewGroup) footer.findViewById(R.id.paymentContainer);
        for (int i = 0; i < box.getChildCount(); i++) {
            // Taps each row whose title matches; an unknown name taps nothing.
            if (text(box.getChildAt(i), R.id.title).equals(method)) tap(box.getChildAt(i));
        }
    }

    private static void assertTotals(View footer, String shipping, String total) {
        assertEquals(shipping, text(footer.findViewById(R.id.shippingPrice), R.id.value));
        // The footer's context is cast to Activity to find the confirm button's total.
        assertEquals(total, total((Activity) footer.getContext(), R.id.confirm));
    }

    /** Fills the address form with a Punjab address and submits it. */
    private static void newAddress(View footer, int button, String street) throws Exception {
        footer.findViewById(button).performClick();
        Dialog form = dialogWith(R.id.mobile);
        final Spinner state = (Spinner) form.findViewById(R.id.state);
        // Index 1 is selected once the states have loaded, so at least two entries are needed.
        waitFor("the states", () -> state.getCount() > 1);
        state.setSelection(1);
        type(form, R.id.firstName, "Omar");
        type(form, R.id.lastName, "Raza");
        type(form, R.id.address, street);
        type(form, R.id.mobile, "03331234567");
        form.findViewById(R.id.submit).performClick();
        waitFor("the saved address", () -> "Submit Successfully".equals(latestMessage()));
        ok();
    }

    private static List<CharSequence> items() {
        return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    /** The total beside the screen's main button (the list rows have their own totalPrice). */
    private static String total(Activity activity, int button) {
        // Looks up totalPrice inside the button's parent so that the rows' own totalPrice views
        // are never matched.
        return text((View) activity.findViewById(button).getParent(), R.id.totalPrice);
    }

    private static void clickFirstRow(ListView list, int button) {
        list.getChildAt(0).findViewById(button).performClick();
        // Runs pending work after the click so the list is rebound before its rows are read.
        idle();
    }
}
