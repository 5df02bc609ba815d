/*
 * Drives the app's home screen under Robolectric and checks it against the served shop data:
 * banner sliders, category tiles, the side drawer, the header menu, the cart badge, search and
 * banner taps. Each test first calls start(), which launches MainActivity and waits until both
 * banner loaders are hidden, so later assertions see settled sliders. A tap is judged either by
 * the next intent the activity started, read through next(), or by the title of the newest dialog
 * still showing. Constant.user and Constant.orderProducts are static state that the tests set or
 * check directly to steer login and cart behaviour.
 */
package com.valdedor.homeshopping;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.valdedor.homeshopping.activity.CartActivity;
import com.valdedor.homeshopping.activity.CategoryActivity;
import com.valdedor.homeshopping.activity.CategoryProductActivity;
import com.valdedor.homeshopping.activity.DealCategoryActivity;
import com.valdedor.homeshopping.activity.MainActivity;
import com.valdedor.homeshopping.activity.ProductActivity;
import com.valdedor.homeshopping.fragment.MainFragment;
import com.valdedor.homeshopping.fragment.OrderFragment;
import com.valdedor.homeshopping.fragment.WishListFragment;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.util.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, drawer, header menu, cart badge and search. */
public class MainScreenTest extends ShopTestCase {

    /**
     * Holds the activity from the latest start(); each call replaces it, so view() and next() act
     * on the newest screen.
     */
    private MainActivity activity;

    private void start() throws Exception {
        activity = start(MainActivity.class, null);
        // Both loaders must be hidden before any test looks at the sliders, whether banners came
        // or not; the not-available test goes through this same wait.
        waitFor("banners", new Callable<Boolean>() {
            public Boolean call() {
                return !view(R.id.sliderLoader).isShown() && !view(R.id.hotNowLoader).isShown();
            }
        });
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static int slides(View slider) {
        // Counts slides through the slider's adapter, read from its private mSliderAdapter field,
        // so the count is what the adapter holds and not what is laid out on screen.
        return ((SliderAdapter) ReflectionHelpers.getField(slider, "mSliderAdapter")).getCount();
    }

    /** The title of the newest dialog still showing. */
    private static String dialogTitle() {
        // Every dialog's window holds android.R.id.content.
        return shownTexts(dialogWith(android.R.id.content).getWindow().getDecorView()).split("\n")[0];
    }

    private Intent next() {
        // Robolectric removes each started intent it returns, so successive calls see successive
        // launches and give null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsOneSlidePerBanner() throws Exception {
        start();
        // The home content is a MainFragment placed in R.id.container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        // The served data gives three top banners and two hot-now banners, one slide each.
        assertEquals(3, slides(view(R.id.slider)));
        assertEquals(2, slides(view(R.id.hotNowSlider)));
        assertTrue(view(R.id.slider).isShown() && view(R.id.hotNowSlider).isShown());
        assertTrue(!view(R.id.topBannersNotAvailable).isShown() && !view(R.id.hotNowNotAvailable).isShown());
    }

    @Test
    public void slidersSayNotAvailableWithoutBannersOrServer() throws Exception {
        // Both banner lists come back empty in both rounds, and round 1 also cuts the connection,
        // so the same not-available state must appear for an empty reply and for a failed one.
        serveEmpty("banners", "hotnowbanners");
        for (int round = 0; round < 2; round++) {
            if (round == 1) offline();
            // A fresh start each round gives a new activity, so round 1 never sees round 0's
            // views.
            start();
            assertTrue(view(R.id.topBannersNotAvailable).isShown() && view(R.id.hotNowNotAvailable).isShown());
            assertTrue(!view(R.id.slider).isShown() && !view(R.id.hotNowSlider).isShown());
        }
    }

    @Test
    public void tilesOpenTheirCategoriesDealsAndDrawer() throws Exception {
        start();
        int[] tiles = {R.id.mobiles, R.id.laptops, R.id.homeAppliance, R.id.fashion, R.id.perfume, R.id.watches};
        // ids and titles line up with tiles by index: tapping tiles[i] must start CategoryActivity
        // with extra id ids[i], and that activity, once started from the intent, must take
        // titles[i] as its title.
        int[] ids = {2206, 2106, 844, 60, 2443, 481};
        String[] titles = {"Mobile Phone & Tablets", "Computers & Laptops", "Home Appliances", "HSN Fashion",
                "Perfumes and Fragrances", "Watches"};
        for (int i = 0; i < tiles.length; i++) {
            view(tiles[i]).performClick();
            Intent intent = next();
            assertStarted(CategoryActivity.class, intent);
            // The default 0 makes a missing id extra fail the check.
            assertEquals(ids[i], intent.getIntExtra("id", 0));
            assertEquals(titles[i], start(CategoryActivity.class, intent).getTitle());
        }
        view(R.id.dailyDeals).performClick();
        assertStarted(DealCategoryActivity.class, next());
        view(R.id.allCategories).performClick();
        // All categories opens the side drawer rather than another activity, so there is no intent
        // to check.
        waitForDrawer(activity);
    }

    @Test
    public void drawerListsTopCategoriesAndOpensOne() throws Exception {
        start();
        final ListView list = (ListView) view(R.id.drawerList);
        // The first five rows are the fixed account entries and Login; a count above five means
        // category rows have been added.
        waitFor("categories", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 5;
            }
        });
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += rowName(list, i) + "|";
        }
        assertEquals("My Account|My Addresses|My Orders|My WishList|Login|Fashion|Watches|Home Appliances|"
                + "Computers & Laptops|Mobile Phones & Tablets|Perfumes & Fragrances|Books|", rows);
        // Position 11 is the twelfth row, Books, which must carry category id 3001 and its name as
        // the title extra.
        shadowOf(list).performItemClick(11);
        Intent intent = next();
        assertStarted(CategoryActivity.class, intent);
        assertEquals(3001, intent.getIntExtra("id", 0));
        assertEquals("Books", intent.getStringExtra("title"));
    }

    private static String rowName(ListView list, int position) {
        // Passing null as convertView makes the adapter build a fresh row, so the label is read
        // even for rows not laid out on screen.
        return text(list.getAdapter().getView(position, null, list), R.id.title);
    }

    @Test
    public void drawerAccountEntriesAskForLoginFirst() throws Exception {
        start();
        ListView list = (ListView) view(R.id.drawerList);
        // Row 2 is My Orders; while logged out it opens the Login dialog instead.
        shadowOf(list).performItemClick(2);
        AlertDialog login = latestDialog();
        assertEquals("Login", dialogTitle());
        type(login, R.id.email, "ali@example.com");
        type(login, R.id.password, "secret123");
        login.findViewById(R.id.login).performClick();
        // The login reply comes back asynchronously and sets Constant.user.
        waitFor("login", new Callable<Boolean>() {
            public Boolean call() {
                return Constant.user != null;
            }
        });
        // Fragment commits are queued, so pending transactions run before the container is
        // checked; finding an OrderFragment shows the tapped My Orders went on after login.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderFragment);
        // Row 4 reads Login or Logout depending on Constant.user.
        assertEquals("Logout", rowName(list, 4));

        shadowOf(list).performItemClick(0);
        assertEquals("My Account", dialogTitle());
        shadowOf(list).performItemClick(1);
        assertEquals("My Addresses", dialogTitle());
        shadowOf(list).performItemClick(3);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WishListFragment);
        // Tapping Logout clears Constant.user with no wait and the row label goes back to Login; a
        // second tap then asks for login again.
        shadowOf(list).performItemClick(4);
        assertEquals(null, Constant.user);
        assertEquals("Login", rowName(list, 4));
        shadowOf(list).performItemClick(4);
        assertEquals("Login", dialogTitle());
    }

    @Test
    public void headerMenuRowsDoWhatTheySay() throws Exception {
        start();
        view(R.id.headerMore).performClick();
        // idle() runs the queued work so the menu dialog is up and its rows are laid out before
        // getChildAt is used.
        idle();
        AlertDialog menu = latestDialog();
        assertEquals("Menu", dialogTitle());
        ListView rows = (ListView) shadowOf(menu).getView();

        rows.getChildAt(0).performClick();
        Intent home = next();
        assertStarted(MainActivity.class, home);
        // The Home row restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // With Constant.orderProducts unset the Cart row only shows a message; a one-product list
        // then makes the same row start CartActivity.
        rows.getChildAt(1).performClick();
        assertEquals("There is not Products Available in your cart.", latestMessage());
        Constant.orderProducts = Arrays.asList(new ProductModel(new JSONObject("{\"productid\":101}")));
        rows.getChildAt(1).performClick();
        assertStarted(CartActivity.class, next());
        // Row 2 is the account entry: Login while logged out, My Account after logIn().
        rows.getChildAt(2).performClick();
        assertEquals("Login", dialogTitle());
        logIn();
        rows.getChildAt(2).performClick();
        assertEquals("My Account", dialogTitle());
        rows.getChildAt(3).performClick();
        assertStarted(DealCategoryActivity.class, next());
        // Row 4 opens the More dialog, whose rows MoreMenuTest covers.
        rows.getChildAt(4).performClick();
        assertEquals("More", dialogTitle());
    }

    @Test
    public void cartBadgeCountsProductsAndOpensCart() throws Exception {
        start();
        View cart = view(R.id.cart);
        // With no cart products the badge's count view stays hidden.
        assertTrue(!cart.findViewById(R.id.total).isShown());
        tap(cart);
        assertEquals("There is not Products Available in your cart.", latestMessage());

        // The badge is read when the screen starts, so start() runs again after two products are
        // set; the badge then shows their count.
        Constant.orderProducts = new ArrayList<>(Arrays.asList(new ProductModel(new JSONObject("{\"productid\":101}")),
                new ProductModel(new JSONObject("{\"productid\":141}"))));
        start();
        cart = view(R.id.cart);
        assertEquals("2", text(cart, R.id.total));
        tap(cart);
        assertStarted(CartActivity.class, next());
    }

    @Test
    public void searchListsMatchingProducts() throws Exception {
        start();
        EditText search = (EditText) view(R.id.search);
        search.setText("nova");
        // The search runs from the keyboard's search action, and the query becomes the results
        // screen's title.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = next();
        assertStarted(CategoryProductActivity.class, intent);
        CategoryProductActivity results = start(CategoryProductActivity.class, intent);
        assertEquals("nova", results.getTitle());
        final GridView grid = (GridView) results.findViewById(R.id.productList);
        waitFor("results", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        // A TreeSet sorts the ids, so the check does not depend on grid order; the ten ids are the
        // products that match the query.
        TreeSet<Integer> ids = new TreeSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((ProductModel) grid.getAdapter().getItem(i)).getID());
        }
        assertEquals("[101, 102, 103, 104, 105, 106, 107, 108, 109, 131]", ids.toString());
    }

    @Test
    public void bannerTapOpensItsProduct() throws Exception {
        start();
        SliderLayout slider = (SliderLayout) view(R.id.slider);
        // Tapping the current top slide opens the product it points to, passing the product and
        // its features as JSON strings.
        slider.getCurrentSlider().getView().performClick();
        Intent intent = next(activity);
        assertStarted(ProductActivity.class, intent);
        assertEquals(101, new JSONObject(intent.getStringExtra("product")).getInt("productid"));
        assertEquals(2, new JSONArray(intent.getStringExtra("features")).length());

        // A product gone from the shop since the banners loaded.
        serveEmpty("products");
        // With the products reply now empty, the tap shows a progress dialog and then an error
        // message, and the progress dialog must be dismissed again.
        slider.getCurrentSlider().getView().performClick();
        AlertDialog progress = latestDialog();
        waitFor("the error", () -> "Unable to get Product Detail...".equals(latestMessage()));
        assertFalse(progress.isShowing());
    }
}
