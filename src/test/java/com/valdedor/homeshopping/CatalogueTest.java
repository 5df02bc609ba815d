/*
 * Robolectric tests for the catalogue screens: category pages, the paged product grid with its
 * sort popup, search field and filter dialogs, and the deal screens. Each test starts an activity
 * and reads the grid through ids, which first waits for the grid's loader (the last child of the
 * grid's parent) to be hidden, so a check never sees a half-loaded page. sortMenu opens the action
 * bar's Sort popup, whose entry 0 is Filter. byPrice and the filter test go from there into the
 * filter list's rows, and nextDialog tells a newly opened dialog from the one that launched it.
 */
package com.valdedor.homeshopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.valdedor.homeshopping.activity.CategoryActivity;
import com.valdedor.homeshopping.activity.CategoryProductActivity;
import com.valdedor.homeshopping.activity.DealCategoryActivity;
import com.valdedor.homeshopping.activity.DealProductActivity;
import com.valdedor.homeshopping.activity.ProductActivity;
import com.valdedor.homeshopping.model.ProductModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Category pages, product grids with sort, search and filters, deals. */
public class CatalogueTest extends ShopTestCase {

    /**
     * Only extras are set and no component, so this intent serves as launch data for start: an int
     * "id" and a String "title".
     */
    private static Intent category(int id, String title) {
        return new Intent().putExtra("id", id).putExtra("title", title);
    }

    /** The grid's own loader (each card has one with the same id, met first by findViewById). */
    private static View loader(Activity activity) {
        // The loader is found by position, as the last child of the grid's parent; if the layout
        // gains a later sibling, ids would wait on the wrong view.
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.productList).getParent();
        return screen.getChildAt(screen.getChildCount() - 1);
    }

    /** Waits for the grid's loader to go, then lists the product ids in the grid. */
    private static List<Integer> ids(Activity activity) throws Exception {
        // Reading the adapter while a page is still loading would give a partial count, so the
        // wait comes first.
        waitFor("products", () -> loader(activity).getVisibility() == View.GONE);
        GridView grid = (GridView) activity.findViewById(R.id.productList);
        List<Integer> ids = new ArrayList<>();
        // Items keep the grid's order, so the sort test can compare positions; callers that check
        // only membership pass the list through sorted.
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((ProductModel) grid.getItemAtPosition(i)).getID());
        }
        return ids;
    }

    private static List<Integer> sorted(List<Integer> ids) {
        // Sorts in place and returns the same list, so the caller's list is reordered as well.
        Collections.sort(ids);
        return ids;
    }

    /** Scrolls the grid to its last card and lays it out at once, which reports the scroll. */
    private static void scrollToEnd(Activity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.productList);
        grid.setSelection(grid.getCount() - 1);
        // setSelection alone does not report the scroll until a layout pass. Measuring with
        // EXACTLY specs of the current size and laying out at the current bounds forces that pass
        // without changing the grid's geometry.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    /** Taps the action bar's Sort button and picks entry i of its popup (0 is Filter). */
    private static void sortMenu(CategoryProductActivity activity, int i) {
        ((ViewGroup) activity.getSupportActionBar().getCustomView()).getChildAt(2).performClick();
        // This is the popup Robolectric recorded last, so the click above must be the one that
        // opened it.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item at position i, so i must be below the
        // menu's size.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
    }

    /** The alert dialog shown after the one given. */
    private static AlertDialog nextDialog(AlertDialog before) throws Exception {
        // The dialog is compared by reference because the launching dialog can stay the latest for
        // a moment; the new one must also be showing.
        waitFor("a dialog", () -> latestDialog() != before && latestDialog().isShowing());
        return latestDialog();
    }

    @Test
    public void categoryShowsBestSellersAndSubcategories() throws Exception {
        CategoryActivity activity = start(CategoryActivity.class, new Intent().putExtra("id", 2206));
        ViewGroup sellers = (ViewGroup) activity.findViewById(R.id.sellerContainer);
        ViewGroup categories = (ViewGroup) activity.findViewById(R.id.categoryContainer);
        // Best sellers and subcategories fill separately, so the wait covers both containers.
        waitFor("category", () -> sellers.getChildCount() > 0 && categories.getChildCount() > 0);
        assertEquals("Mobile Phone & Tablets", activity.getTitle());
        assertEquals(10, sellers.getChildCount());
        // Each seller card shows the name, the price as "Rs: " with thousands grouping, then Buy
        // Now; only the start of the ten cards is checked.
        assertTrue(shownTexts(sellers).startsWith("Nova Pro Smartphone\nRs: 64,999\nBuy Now\nOrbit Plus Smartphone"));
        assertEquals("Smartphones\nTablets\n", shownTexts(categories));

        tap(categories.getChildAt(0));
        // Tapping a subcategory opens another CategoryActivity rather than a grid.
        Intent sub = shadowOf(activity).getNextStartedActivity();
        assertStarted(CategoryActivity.class, sub);

        // Smartphones has no subcategories: its screen gives way to its product grid.
        CategoryActivity leaf = start(CategoryActivity.class, sub);
        // The leaf screen starts the grid for its own id and title and then finishes, so Back does
        // not return to an empty category page.
        Intent grid = next(leaf);
        assertStarted(CategoryProductActivity.class, grid);
        assertEquals(2207, grid.getIntExtra("id", 0));
        assertEquals("Smartphones", grid.getStringExtra("title"));
        assertTrue(leaf.isFinishing());
        assertNull(shadowOf(leftBeforeReplies(CategoryActivity.class, sub)).getNextStartedActivity());

        // An id without a fixed title, opened with no title: the screen keeps the app's label.
        CategoryActivity untitled = start(CategoryActivity.class, new Intent().putExtra("id", 2207));
        // Without a title extra the title falls back to app_name, and that same text is passed on
        // as the grid's title.
        assertEquals(untitled.getString(R.string.app_name), untitled.getTitle());
        assertEquals(untitled.getString(R.string.app_name), next(untitled).getStringExtra("title"));
    }

    @Test
    public void gridPagesByTwentyUntilAShortPage() throws Exception {
        CategoryProductActivity activity = start(CategoryProductActivity.class, category(2207, "Smartphones"));
        // The first page holds 20 products.
        assertEquals(20, ids(activity).size());
        scrollToEnd(activity);
        // This waits on the count rather than calling ids, because right after the scroll the
        // loader may still be hidden, and ids would then return the first 20.
        waitFor("page 2", () -> ((GridView) activity.findViewById(R.id.productList)).getCount() > 20);
        // Page two brings five more, 25 in all. Having fewer than 20, it is the last page.
        assertEquals(Arrays.asList(123, 104, 112, 120, 101), ids(activity).subList(20, 25));
        // The short page was the last: scrolling on starts no request.
        scrollToEnd(activity);
        assertEquals(View.GONE, loader(activity).getVisibility());

        // Opened as a search for "zzz", which matches nothing: the grid is empty and the error
        // view is shown.
        CategoryProductActivity none = start(CategoryProductActivity.class,
                new Intent().putExtra("title", "zzz").putExtra("query", true));
        assertEquals(0, ids(none).size());
        assertTrue(none.findViewById(R.id.error).isShown());
    }

    @Test
    public void eachSortReordersTheGrid() throws Exception {
        CategoryProductActivity activity = start(CategoryProductActivity.class, category(2206, "Mobiles"));
        // Waits for the first load before any sort is picked; the ids themselves are not needed.
        ids(activity);
        // The first ten of category 2206 per sort (SEED.md gives five; the rest from seed.json), in menu order.
        String[] firsts = {"109, 117, 125, 106, 114, 122, 103, 111, 119, 108",
                "101, 102, 103, 104, 105, 106, 107, 108, 109, 110", "125, 132, 124, 123, 122, 121, 120, 119, 118, 117",
                "104, 107, 110, 113, 116, 119, 122, 125, 103, 106", "101, 102, 103, 104, 105, 106, 107, 108, 109, 131",
                "121, 120, 119, 118, 125, 124, 123, 122, 114, 113", "106, 112, 118, 124, 101, 105, 111, 117, 123, 131",
                "116, 108, 118, 106, 119, 110, 120, 101, 111, 102", "109, 125, 107, 123, 132, 122, 115, 117, 105, 131"};
        // Entry 0 is Filter, so the nine sorts are entries 1 to 9, and entry i is checked against
        // firsts[i - 1].
        for (int i = 1; i <= firsts.length; i++) {
            sortMenu(activity, i);
            // Only the first ten ids are compared, as a string, and the message names the entry
            // that failed.
            assertEquals("entry " + i, "[" + firsts[i - 1] + "]", ids(activity).subList(0, 10).toString());
        }
    }

    @Test
    public void searchFieldListsMatches() throws Exception {
        CategoryProductActivity activity = start(CategoryProductActivity.class, category(2206, "Mobiles"));
        ids(activity);
        // The search field sits in the action bar's custom view, not in the content view.
        EditText search = (EditText) activity.getSupportActionBar().getCustomView().findViewById(R.id.searchProduct);
        search.setText("nova");
        // Sends the keyboard's search action, which runs the query; the query then becomes the
        // title.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106, 107, 108, 109, 131), sorted(ids(activity)));
        assertEquals("nova", activity.getTitle());
    }

    @Test
    public void filtersNarrowTheGridAndClearRestoresIt() throws Exception {
        CategoryProductActivity activity = start(CategoryProductActivity.class, category(2206, "Mobiles"));
        List<Integer> all = ids(activity);
        // Sort entry 0 opens the filter dialog. Its list rows are brand (0), price (1) and
        // features (2), as this test and byPrice use them.
        sortMenu(activity, 0);
        AlertDialog filter = latestDialog();
        ((ListView) shadowOf(filter).getView()).performItemClick(null, 0, 0);
        AlertDialog brands = nextDialog(filter);
        assertEquals("Nova, Orbit, Zento", itemsOf(brands));
        shadowOf(brands).clickOnItem(1);
        // Brand 1, Orbit, narrows the grid to nine products.
        assertEquals(Arrays.asList(110, 111, 112, 113, 114, 115, 116, 117, 132), sorted(ids(activity)));

        sortMenu(activity, 0);
        // The negative button clears every filter, and the grid returns in the same order as the
        // first load.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(all, ids(activity));

        assertEquals(Arrays.asList(102, 103, 104, 112, 113, 121, 124), sorted(byPrice(activity, "20000", "30000")));
        // An empty maximum leaves the top open: only product 109 costs 60000 or more.
        assertEquals(Arrays.asList(109), byPrice(activity, "60000", ""));
        // An empty minimum and an eleven-digit one are both refused.
        for (String min : new String[] {"", "99999999999"}) {
            // A refused submit loads nothing new, so the grid still shows [109] from the filter
            // before it.
            assertEquals(Arrays.asList(109), byPrice(activity, min, "30000"));
            AlertDialog price = latestDialog();
            assertTrue(price.isShowing());
            assertEquals("Invalid Price", ((EditText) price.findViewById(R.id.minPrice)).getError());
            type(price, R.id.minPrice, "60000");
            type(price, R.id.maxPrice, "");
            price.findViewById(R.id.filter).performClick();
            // Once the bounds are valid the dialog closes, and the grid is filtered again.
            assertFalse(price.isShowing());
            assertEquals(Arrays.asList(109), ids(activity));
        }
        // The price filter is cleared so that the feature filter below starts from the whole
        // category.
        sortMenu(activity, 0);
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        sortMenu(activity, 0);
        filter = latestDialog();
        ((ListView) shadowOf(filter).getView()).performItemClick(null, 2, 2);
        AlertDialog features = nextDialog(filter);
        // Row 2 of the features dialog is "RAM: 6 GB"; picking it leaves nine products.
        assertEquals("RAM: 6 GB", shadowOf(features).getItems()[2]);
        shadowOf(features).clickOnItem(2);
        assertEquals(Arrays.asList(105, 107, 109, 115, 117, 122, 123, 125, 132), sorted(ids(activity)));
    }

    /** Filter > By Price with the bounds given; gives the grid after it. */
    private static List<Integer> byPrice(CategoryProductActivity activity, String min, String max) throws Exception {
        sortMenu(activity, 0);
        ((ListView) shadowOf(latestDialog()).getView()).performItemClick(null, 1, 1);
        // The price dialog is taken as the latest at once, without the wait nextDialog adds.
        AlertDialog price = latestDialog();
        type(price, R.id.minPrice, min);
        type(price, R.id.maxPrice, max);
        price.findViewById(R.id.filter).performClick();
        // Returns whatever the grid shows even when the dialog refused the input, which the
        // invalid-price loop relies on.
        return ids(activity);
    }

    private static String itemsOf(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < shadowOf(dialog).getAdapter().getCount(); i++) {
            // String.valueOf turns any adapter item into text, so the brand list reads as one
            // comma-joined line.
            items.add(String.valueOf(shadowOf(dialog).getAdapter().getItem(i)));
        }
        return String.join(", ", items);
    }

    @Test
    public void dealsListCategoriesAndTheirProducts() throws Exception {
        DealCategoryActivity activity = start(DealCategoryActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The deal categories are loaded after start, so the list gets its adapter later.
        waitFor("deal categories", () -> list.getAdapter() != null);
        assertEquals("Deal Categories", activity.getTitle());
        assertEquals("Daily Deals\nClearance\n", shownTexts(list));
        // Row 1 is Clearance, whose intent is checked and then started below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertStarted(DealProductActivity.class, intent);

        DealProductActivity deal = start(DealProductActivity.class, intent);
        assertEquals("Clearance", deal.getTitle());
        assertEquals(Arrays.asList(143, 162, 192), ids(deal));
        scrollToEnd(deal);
        // Three products make a short page, so scrolling to the end starts no request and the
        // loader stays hidden.
        assertEquals(View.GONE, loader(deal).getVisibility());
        leftBeforeReplies(DealCategoryActivity.class, new Intent());
    }

    @Test
    public void noDealsShowsNotAvailable() throws Exception {
        // Set before start, so the deal categories request already gets the empty reply.
        serveEmpty("dealcategories");
        DealCategoryActivity activity = start(DealCategoryActivity.class, new Intent());
        View notAvailable = activity.findViewById(R.id.notAvailable);
        waitFor("not available", notAvailable::isShown);
        assertEquals("No deals available\n", shownTexts(activity.findViewById(R.id.container)));
    }

    @Test
    public void productCardOpensProduct() throws Exception {
        // Here the deal category comes as a JSON string holding its id and name.
        DealProductActivity activity = start(DealProductActivity.class, new Intent().putExtra("category",
                "{\"topdealcategoryid\":1,\"topdealcategoryname\":\"Daily Deals\"}"));
        ids(activity);
        tap(((GridView) activity.findViewById(R.id.productList)).getChildAt(0));
        // Tapping a card shows a "Product Detail" dialog while the product is fetched.
        // ProductActivity then gets the product and its features as JSON strings, and the dialog
        // is gone.
        assertEquals("Product Detail", shadowOf(latestDialog()).getTitle());
        Intent intent = next(activity);
        assertStarted(ProductActivity.class, intent);
        assertEquals(101, new JSONObject(intent.getStringExtra("product")).getInt("productid"));
        assertTrue(intent.getStringExtra("features").contains("\"productfieldid\":7001"));
        assertFalse(latestDialog().isShowing());

        // A product gone from the shop since the grid loaded.
        serveEmpty("products");
        // The grid still holds the card, but the fetch for it now comes back empty.
        tap(((GridView) activity.findViewById(R.id.productList)).getChildAt(0));
        AlertDialog progress = latestDialog();
        waitFor("the error", () -> "Unable to get Product Detail...".equals(latestMessage()));
        // The progress dialog is dismissed on failure too, leaving only the error.
        assertFalse(progress.isShowing());
    }
}
