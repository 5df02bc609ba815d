/*
 * Drives MainActivity's drawer through login, forgotten password, sign-up, Facebook login,
 * profile, addresses, orders and logout. It checks both the validation errors the forms show and
 * the results that come back from the shop's API. Each test taps a drawer row, picks the newest
 * dialog holding a known button id, types into its fields and then waits with waitFor until the
 * asynchronous Retrofit callbacks have updated the dialogs or Constant. The tests read and set
 * Constant.user and Constant.BASE_URL directly.
 */
package com.valdedor.homeshopping;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.gson.JsonElement;
import com.valdedor.homeshopping.activity.MainActivity;
import com.valdedor.homeshopping.activity.ProductActivity;
import com.valdedor.homeshopping.dialog.AddressFormDialog;
import com.valdedor.homeshopping.fragment.OrderFragment;
import com.valdedor.homeshopping.model.AddressModel;
import com.valdedor.homeshopping.model.DrawerListItemModel;
import com.valdedor.homeshopping.model.UserModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, opened from the drawer as a user opens them. */
public class AccountJobsTest extends ShopTestCase {

    /**
     * JUnit makes a new instance for each test, so this field is null at the start of every test
     * and the first drawer() call starts MainActivity.
     */
    private MainActivity activity;

    @Test
    public void loginChecksFieldsThenOpensTheOrdersThatAskedForIt() throws Exception {
        Dialog login = drawer(2);
        TextView email = field(login, R.id.email), password = field(login, R.id.password);
        View button = login.findViewById(R.id.login);
        // With both fields empty only the email error appears, so the form stops at the first
        // invalid field. errors() would join two errors with "; ".
        assertEquals("Invalid Email Address", errors(button, email, password));
        email.setText("ali@");
        // An address with no domain part is still rejected.
        assertEquals("Invalid Email Address", errors(button, email, password));
        email.setText("ali@example.com");
        assertEquals("Invalid Password", errors(button, email, password));
        password.setText("wrong");
        // A wrong password reaches the server; the refusal must leave the dialog open and no one
        // logged in.
        button.performClick();
        waitFor("refusal", () -> "Invalid Username or Password.".equals(latestMessage()));
        assertTrue(login.isShowing() && Constant.user == null);

        password.setText("secret123");
        button.performClick();
        // The login dialog was opened from the My Orders row, so a successful login goes on to the
        // orders; the test therefore waits for the list rather than for a message.
        waitFor("orders", () -> orders() != null && orders().getCount() == 1);
        ListView orders = orders();
        assertEquals(1, Constant.user.getCustomerID());
        assertFalse(login.isShowing());
        // Row 4 switches from Login to Logout once Constant.user is set.
        assertEquals("Logout", drawerRow(4));
        // The expected string lists the row's visible texts in order, each followed by a newline.
        assertEquals("Order No\n1\nOrder Date\n23 Jan, 2024\nShipping\n150.0\nTotal\nRs: 32,147\nStatus: Completed\n",
                shownTexts(orders.getChildAt(0)));
    }

    @Test
    public void forgotPasswordShowsTheShopsAnswerAndClosesOnSuccess() throws Exception {
        // While logged out, row 4 opens the login dialog, and its forgot-password link leads to a
        // second dialog with a send button.
        drawer(4).findViewById(R.id.forgetPassword).performClick();
        Dialog form = dialogWith(R.id.send);
        TextView email = field(form, R.id.email);
        View send = form.findViewById(R.id.send);
        email.setText("ali@");
        assertEquals("Invalid Email", errors(send, email));
        email.setText("nobody@example.com");
        send.performClick();
        waitFor("unknown", () -> "No account is registered with this email.".equals(latestMessage()));
        // An unknown address keeps the form open so it can be corrected; only a success closes it.
        assertTrue(form.isShowing());
        email.setText("ali@example.com");
        send.performClick();
        waitFor("known", () -> "A password reset link has been sent to your email.".equals(latestMessage()));
        assertFalse(form.isShowing());
    }

    @Test
    public void signUpChecksFieldsInOrderThenLogsInAndGoesOn() throws Exception {
        drawer(0).findViewById(R.id.register).performClick();
        Dialog form = dialogWith(R.id.signup);
        TextView[] fields = {field(form, R.id.firstName), field(form, R.id.lastName), field(form, R.id.phone),
                field(form, R.id.email), field(form, R.id.password)};
        assertTrue(fields[4].getTransformationMethod() instanceof PasswordTransformationMethod);
        View signUp = form.findViewById(R.id.signup);
        // Each step is {expected error, index of the field to fill, value}. The loop clicks with
        // the current values, checks the single error, then fills one more field, which proves the
        // rules run in field order. For example, step three expects the mobile error with the
        // phone empty and then enters seven digits, which step four rejects as not 11.
        String[][] steps = {{"Invalid First Name", "0", "Zara"}, {"Invalid Last Name", "1", "Iqbal"},
                {"Invalid Mobile Number", "2", "0300123"},
                {"Mobile Number cannot be greater or less than 11 digits", "2", "03001112222"},
                {"Invalid Email", "3", "ali@example.com"}, {"Invalid Password", "4", "pass123"}};
        for (String[] step : steps) {
            assertEquals(step[0], errors(signUp, fields));
            fields[Integer.parseInt(step[1])].setText(step[2]);
        }
        // Every field now passes, and the email belongs to an existing account, so the refusal
        // comes from the server.
        signUp.performClick();
        waitFor("refusal", () -> "This email is already registered.".equals(latestMessage()));
        assertTrue(form.isShowing() && Constant.user == null);

        fields[3].setText("zara@example.com");
        signUp.performClick();
        waitFor("sign-up", () -> "Sign Up Successfully".equals(latestMessage()));
        // The new account becomes customer 3 and is logged in at once.
        assertEquals(3, Constant.user.getCustomerID());
        assertFalse(form.isShowing());
        ok();
        // After sign-up the same layout reopens as My Account: its button reads Update and its
        // fields fill from the profile call.
        Dialog account = dialogWith(R.id.signup);
        assertEquals("Update", text(account, R.id.signup));
        waitFor("profile", () -> "Zara".equals(text(account, R.id.firstName)));
        assertEquals("Logout", drawerRow(4));
    }

    @Test
    public void facebookButtonOpensFacebooksLoginAndATokenLogsInAKnownIdOrOpensSignUp() throws Exception {
        Dialog login = drawer(4);
        login.findViewById(R.id.facebook).performClick();
        // With no current token, the button starts the Facebook SDK's login activity.
        assertStarted(FacebookActivity.class, next(activity));
        login.dismiss();

        // With a current token whose user id belongs to a known customer, tapping the Login row
        // logs in by that id and shows no login dialog.
        AccessToken.setCurrentAccessToken(token("1000000001"));
        drawer(4);
        waitFor("facebook login", () -> Constant.user != null);
        assertEquals("Sara Ahmed", Constant.user.getName());
        assertNull(dialogWith(R.id.login));
        assertEquals("Logout", drawerRow(4));

        drawer(4); // Logout, which also drops the token
        // An id with no account opens the sign-up form instead, and the customer it creates holds
        // the token's id as custfbid.
        AccessToken.setCurrentAccessToken(token("1000000099"));
        drawer(4);
        waitFor("sign-up", () -> dialogWith(R.id.signup) != null);
        Dialog form = dialogWith(R.id.signup);
        assertNull(dialogWith(R.id.login));
        type(form, R.id.firstName, "Omar");
        type(form, R.id.lastName, "Farooq");
        type(form, R.id.phone, "03004445555");
        type(form, R.id.email, "omar@example.com");
        type(form, R.id.password, "pass123");
        form.findViewById(R.id.signup).performClick();
        waitFor("sign-up", () -> Constant.user != null);
        assertEquals("1000000099", Constant.user.getObj().getString("custfbid"));
    }

    @Test
    public void myAccountShowsTheProfileAndUpdatesIt() throws Exception {
        logIn();
        // While logged in, row 0 opens My Account, found by its signup button id.
        Dialog account = drawer(0, R.id.signup);
        TextView[] fields = {field(account, R.id.firstName), field(account, R.id.lastName), field(account, R.id.phone),
                field(account, R.id.email)};
        assertTrue(field(account, R.id.password).getTransformationMethod() instanceof PasswordTransformationMethod);
        waitFor("profile", () -> fields[0].length() > 0);
        assertEquals("Ali Khan 03001234567 ali@example.com", fields[0].getText() + " " + fields[1].getText()
                + " " + fields[2].getText() + " " + fields[3].getText());
        View update = account.findViewById(R.id.signup);
        // Ten digits break the 11-digit rule; the other fields are valid, so this is the only
        // error.
        fields[2].setText("0300123456");
        assertEquals("Mobile Number cannot be greater or less than 11 digits", errors(update, fields));
        fields[2].setText("03335555555");
        fields[3].setText("ali.khan@");
        assertEquals("Invalid Email", errors(update, fields));
        fields[3].setText("ali.khan@example.com");
        fields[0].setText("Aly");
        update.performClick();
        waitFor("update", () -> "Successfully Updated Your Account.".equals(latestMessage()));
        assertFalse(account.isShowing());

        // Reopening fetches the profile again, so the new values must have been stored by the
        // shop.
        Dialog again = drawer(0, R.id.signup);
        waitFor("new profile", () -> "Aly".equals(text(again, R.id.firstName)));
        assertEquals("03335555555 ali.khan@example.com", text(again, R.id.phone) + " " + text(again, R.id.email));
    }

    @Test
    public void myAddressesListsEditsAndRemoves() throws Exception {
        logIn();
        ListView list = addresses();
        assertEquals("Ali Khan\nHouse 12, Street 5, F-7\nIslamabad, Islamabad Capital Territory\nPakistan\n"
                + "03001234567\nEdit\nRemove\n", shownTexts(row(list, 0)));
        // The city view shows the city followed by ", " and the state, so an address without a
        // state ends in a comma and a space.
        assertEquals("Dubai, ", text(row(list, 2), R.id.city));

        // The list gets a new adapter when it reloads, so comparing identities below tells the
        // reload apart from the old rows.
        Adapter before = list.getAdapter();
        row(list, 1).findViewById(R.id.edit).performClick();
        Dialog form = dialogWith(R.id.submit);
        Spinner state = (Spinner) form.findViewById(R.id.state);
        // The form loads the states for the address's country before it selects the saved one, so
        // the test waits for that selection before typing.
        waitFor("states", () -> "Punjab".equals(String.valueOf(state.getSelectedItem())));
        type(form, R.id.address, "Office 4, Blue Area");
        form.findViewById(R.id.submit).performClick();
        waitFor("saved", () -> "Submit Successfully".equals(latestMessage()));
        ok();
        waitFor("reload", () -> list.getAdapter() != before);
        assertEquals("Office 4, Blue Area", text(row(list, 1), R.id.address));

        // Removing asks for confirmation first; the count drops from 3 to 2 only after the shop
        // confirms.
        row(list, 2).findViewById(R.id.remove).performClick();
        assertEquals("Do you want to remove address?", latestMessage());
        ok();
        waitFor("removed", () -> "Successfully removed your Address.".equals(latestMessage()));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void addingAnAddressWhenNoneIsLeftAsksForTheCityOfAStatelessCountry() throws Exception {
        // Customer 2 is set directly with only an id, without logging in; this customer starts
        // with exactly one address.
        Constant.user = new UserModel(new JSONObject("{\"customerid\":2}"));
        row(addresses(), 0).findViewById(R.id.remove).performClick();
        ok();
        waitFor("removed", () -> "Successfully removed your Address.".equals(latestMessage()));
        ok();
        // Once the last address is gone the screen reports that none are left, and then the add
        // form opens.
        assertEquals("No Addresses Available.", latestMessage());
        ok();

        Dialog form = dialogWith(R.id.submit);
        Spinner country = (Spinner) form.findViewById(R.id.country), state = (Spinner) form.findViewById(R.id.state);
        // The first country in the list is selected, and its six states fill the spinner.
        waitFor("states", () -> state.isShown() && state.getCount() == 6);
        assertEquals("Pakistan", country.getSelectedItem());
        // Position 2 is a country without states, so the state spinner hides and a free-text city
        // field takes its place.
        country.setSelection(2);
        TextView city = field(form, R.id.city);
        waitFor("city", () -> !state.isShown() && city.isShown());
        fill(form);
        View submit = form.findViewById(R.id.submit);
        // errors() is given only the city, so this checks that the city becomes required once it
        // replaces the state spinner.
        assertEquals("Invalid City", errors(submit, city));
        city.setText("Dubai");
        submit.performClick();
        waitFor("saved", () -> "Submit Successfully".equals(latestMessage()));
        // The submit button's listener is the AddressFormDialog itself, and its obj must hold the
        // same shipid as the address now listed first.
        AddressFormDialog dialog = (AddressFormDialog) shadowOf(submit).getOnClickListener();
        ListView list = addresses();
        assertEquals("Sara Ahmed\nVilla 7, Jumeirah\nDubai, \nUnited Arab Emirates\n03219876543\nEdit\nRemove\n",
                shownTexts(row(list, 0)));
        assertEquals(((AddressModel) list.getAdapter().getItem(0)).getID(), dialog.getObj().getInt("shipid"));
    }

    @Test
    public void addressFormWithoutTheShopsListsAsksForTheCountryOrTheCity() throws Exception {
        logIn();
        Dialog addresses = drawer(1, R.id.add);
        // After offline() the request for countries fails. Its return value is kept so that the
        // shop's address can be written back into Constant.BASE_URL.
        String shop = offline();
        addresses.findViewById(R.id.add).performClick();
        Dialog form = dialogWith(R.id.submit);
        waitFor("the error", () -> "Unable to get Countries...".equals(latestMessage()));
        ok();
        fill(form);
        type(form, R.id.city, "Dubai");
        form.findViewById(R.id.submit).performClick();
        // Without a country list, submit stops at the country check even though the city is
        // filled.
        assertEquals("Please Select Country", latestMessage());
        form.dismiss();

        // Pakistan's states came; the next country's do not.
        Constant.BASE_URL = shop;
        // Writing BASE_URL back makes RestClient.get() rebuild its services for the shop on the
        // next request, because builtFor no longer matches.
        addresses.findViewById(R.id.add).performClick();
        Dialog second = dialogWith(R.id.submit);
        Spinner state = (Spinner) second.findViewById(R.id.state);
        waitFor("states", () -> state.isShown() && state.getCount() == 6);
        offline();
        ((Spinner) second.findViewById(R.id.country)).setSelection(2);
        TextView city = field(second, R.id.city);
        // When the states request fails, the form falls back to the city field, so the city
        // becomes required just as for a country without states.
        waitFor("the city", city::isShown);
        fill(second);
        assertEquals("Invalid City", errors(second.findViewById(R.id.submit), city));
    }

    @Test
    public void myOrdersPageOnScrollAndOpenTheirProducts() throws Exception {
        logIn();
        // Customer 1 already has one order, so after twenty more the listing holds 21: the first
        // page shows 20, and selecting its last row loads the one that remains.
        placeOrders(20);
        drawer(2);
        waitFor("first page", () -> orders() != null && orders().getCount() == 20);
        ListView orders = orders();
        orders.setSelection(19);
        waitFor("second page", () -> orders.getCount() == 21);
        // Position 20 is the 21st row, the earlier order number 1, whose details hold two product
        // lines.
        orders.performItemClick(null, 20, 20);
        waitFor("details", () -> {
            LinearLayout lines = (LinearLayout) activity.findViewById(R.id.productList);
            return lines != null && lines.getChildCount() == 2;
        });
        LinearLayout lines = (LinearLayout) activity.findViewById(R.id.productList);
        assertEquals("Order No\n1\nOrder Date\n23 Jan, 2024\nSub Total\nRs: 31,997\nShipping\n150.0\nDiscount\n0\n"
                + "Total\nRs: 32,147\nProducts\n1X\nNova A5 Smartphone\nRs: 28,999/-\n2X\nLumen Wireless Mouse\n"
                + "Rs: 1,499/-\n", shownTexts(activity.findViewById(R.id.container)));

        // A finger put down and lifted asks for the product once.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Counting dialogs before the press lets the check below require exactly one new dialog
        // for the whole gesture.
        lines.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tap(lines.getChildAt(0));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        Intent intent = next(activity);
        assertStarted(ProductActivity.class, intent);
        // The product is handed over as JSON text in the "product" extra; the first line is
        // product 104.
        assertEquals(104, new JSONObject(intent.getStringExtra("product")).getInt("productid"));

        // Back leaves the order details and shows the list again with its first page of 20.
        activity.onBackPressed();
        waitFor("the orders again", () -> orders() != null && orders().getCount() == 20);
        assertTrue(orders().isShown());
    }

    @Test
    public void logoutMakesTheAccountEntriesAskForLoginAgain() throws Exception {
        logIn();
        // While logged in, row 4 reads Logout, so tapping it logs out.
        drawer(4);
        assertTrue(Constant.user == null && "Login".equals(drawerRow(4)));
        // Rows 0 to 3 are the account entries; each must now open a dialog titled Login.
        for (int row = 0; row < 4; row++) {
            Dialog login = drawer(row);
            assertEquals("Login", text(login, R.id.title));
            login.dismiss();
        }
    }

    private void start() {
        if (activity == null) {
            activity = start(MainActivity.class, null);
        }
    }

    /** Taps a drawer row and returns the newest dialog holding the login button. */
    private Dialog drawer(int row) throws Exception {
        return drawer(row, R.id.login);
    }

    /** Taps a drawer row and returns the newest dialog holding the view id. */
    private Dialog drawer(int row, int id) throws Exception {
        start();
        ((ListView) activity.findViewById(R.id.drawerList)).performItemClick(null, row, row);
        idle();
        return dialogWith(id);
    }

    /** Scrolls the list to row i and returns its view. */
    private static View row(ListView list, int i) throws Exception {
        list.setSelection(i);
        // The wait ends once i lies within the visible range. getChildAt needs an index relative
        // to the first visible row: with the first visible row at 1, i of 2 gives child 1.
        waitFor("row " + i, () -> i >= list.getFirstVisiblePosition() && i <= list.getLastVisiblePosition());
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** My Orders' list once OrderFragment is in the container, else null. */
    private ListView orders() {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Returns null while another fragment, or none, fills the container, so the waitFor
        // conditions check for null before use.
        return shown instanceof OrderFragment ? (ListView) shown.getView().findViewById(R.id.list) : null;
    }

    private String drawerRow(int row) {
        Adapter adapter = ((ListView) activity.findViewById(R.id.drawerList)).getAdapter();
        // Reads the row's model from the adapter rather than its view, so the label is available
        // even when the row is off screen.
        return ((DrawerListItemModel) adapter.getItem(row)).getName();
    }

    /** My Addresses' list once its rows are laid out. */
    private ListView addresses() throws Exception {
        ListView list = (ListView) drawer(1, R.id.add).findViewById(R.id.list);
        waitFor("addresses", () -> list.getChildCount() > 0);
        return list;
    }

    /** Clears the fields' errors, taps the button and returns the errors shown. */
    private static String errors(View button, TextView... fields) {
        // Errors left by an earlier click are cleared first so that only this click's errors
        // count.
        for (TextView field : fields) field.setError(null);
        button.performClick();
        StringBuilder shown = new StringBuilder();
        for (TextView field : fields) {
            // Errors are joined with "; ", so two failing fields would give "Invalid First Name;
            // Invalid Email"; an empty result means the click raised none.
            if (field.getError() != null) shown.append(shown.length() > 0 ? "; " : "").append(field.getError());
        }
        return shown.toString();
    }

    /** Fills the address form's name, street and mobile. */
    private static void fill(Dialog form) {
        type(form, R.id.firstName, "Sara");
        type(form, R.id.lastName, "Ahmed");
        type(form, R.id.address, "Villa 7, Jumeirah");
        type(form, R.id.mobile, "03219876543");
    }

    private static TextView field(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    private static AccessToken token(String facebookID) {
        // The third argument is the Facebook user id. An expiry of Long.MAX_VALUE / 2 milliseconds
        // lies far in the future, so the token counts as unexpired.
        return new AccessToken("token", "0", facebookID, null, null, null, new Date(Long.MAX_VALUE / 2), null);
    }

    /** Places count orders (without lines) for customer 1 through the shop's order call. */
    private static void placeOrders(int count) throws Exception {
        // Builds a JSON array of identical orders, each for customer 1 with a total of 999; count
        // 2 gives [{...},{...}].
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            json.append(i > 0 ? "," : "").append("{\"ordcustid\":\"1\",\"ordvendorid\":\"1\",\"total_inc_tax\":\"999\"}");
        }
        // A one-element array gives the anonymous callback a flag it can set, because a captured
        // local must be effectively final.
        final boolean[] done = {false};
        RestClient.get().sendOrder(json.append("]").toString(), new Callback<JsonElement>() {
            public void success(JsonElement jsonElement, Response response) {
                done[0] = true;
            }

            // A failure leaves done[0] false, so the wait below does not pass.
            public void failure(RetrofitError error) {
            }
        });
        waitFor("orders placed", () -> done[0]);
    }
}
