/*
 * Checks the product page as a shopper reaches it: open() builds a product card in a plain host
 * activity, taps it, and starts ProductActivity from the intent the card launched, waiting until
 * the warranty list has loaded. Tests then read shown texts, spinners, dialogs and started
 * intents, and inspect Constant.orderProducts for what reached the cart. Reviews are reached
 * through reviews(), which returns the child fragment holding the review tabs. Replies from the
 * shop arrive asynchronously, so many steps wait on a message or a count before asserting.
 */
package com.valdedor.homeshopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valdedor.homeshopping.activity.CartActivity;
import com.valdedor.homeshopping.activity.MainActivity;
import com.valdedor.homeshopping.activity.ProductActivity;
import com.valdedor.homeshopping.dialog.ProductGalleryDialog;
import com.valdedor.homeshopping.fragment.DisquisTabFragment;
import com.valdedor.homeshopping.fragment.WishListFragment;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.model.ReviewModel;
import com.valdedor.homeshopping.stub.ShopServer;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.valdedor.homeshopping.widget.ProductItem;
import com.valdedor.homeshopping.widget.SelectFeature;
import com.valdedor.homeshopping.widget.TextFeature;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product page, opened by tapping a product card as the listings do.
 */
public class ProductScreenTest extends ShopTestCase {

    @Test
    public void detailsShowSaleAndOnlyPurchasableProductsOfferBuyNow() throws Exception {
        ProductActivity a = open(101);
        String shown = shownTexts(a.findViewById(R.id.container));
        // Appending a newline makes each entry match a whole shown text, since shownTexts puts
        // each on its own line; the sale figures follow from 24,999 - 18,999 = 6,000, which is 24%
        // of the retail price.
        for (String text : new String[]{"Product # 101", "Rs: 18,999", "Rs: 24,999", "24%", "You Save: Rs: 6,000",
                "New", "In stock", "Seller : Gadget Hub", "Buy Now"}) {
            assertTrue(text + " in\n" + shown, shown.contains(text + "\n"));
        }
        TextView retail = (TextView) a.findViewById(R.id.otherPrice);
        // The retail price is drawn struck through.
        assertTrue((retail.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(4f, ((RatingBar) a.findViewById(R.id.rating)).getRating(), 0f);

        // Products 125 and 161 replace the Add to Cart label; tapping it adds nothing, so
        // Constant.orderProducts stays null, and Buy Now stays hidden.
        ProductActivity comingSoon = open(125);
        ProductActivity hiddenPrice = open(161);
        assertEquals("Coming Soon", text(comingSoon, R.id.addToCart));
        assertEquals("Call for Price", text(hiddenPrice, R.id.addToCart));
        for (ProductActivity other : new ProductActivity[]{comingSoon, hiddenPrice}) {
            other.findViewById(R.id.addToCart).performClick();
            assertFalse(other.findViewById(R.id.buyNow).isShown());
            assertNull(Constant.orderProducts);
        }
    }

    @Test
    public void warrantySpinnerListsWarrantiesAndChangesPrice() throws Exception {
        ProductActivity a = open(101);
        Spinner warranty = (Spinner) a.findViewById(R.id.warrantySpinner);
        assertEquals("[No Warranty, 1 Year Warranty, 2 Year Warranty]", items(warranty).toString());
        // Selecting the 2 Year Warranty raises the shown price from Rs: 18,999 to Rs: 21,799, that
        // is 2,800 more; idle() first runs the selection callback that updates it.
        warranty.setSelection(2);
        idle();
        assertEquals("Rs: 21,799", text(a, R.id.price));

        // Product 102 has no warranties, so a not-available text takes the spinner's place.
        ProductActivity none = open(102);
        assertTrue(none.findViewById(R.id.warrantyNotAvailable).isShown());
        assertFalse(none.findViewById(R.id.warrantySpinner).isShown());
    }

    @Test
    public void optionsAppearAndAnEmptyRequiredOneStopsAddToCart() throws Exception {
        ProductActivity a = open(101);
        ViewGroup options = (ViewGroup) a.findViewById(R.id.featuresContainer);
        // Product 101 has two options: a colour select whose first entry is a placeholder, and a
        // free-text gift message.
        assertEquals(2, options.getChildCount());
        assertEquals("[Select Colour, Red, Blue]", items((Spinner) options.getChildAt(0).findViewById(R.id.spinner)).toString());
        assertTrue(options.getChildAt(0) instanceof SelectFeature && options.getChildAt(1) instanceof TextFeature);
        assertTrue(shownTexts(options).contains("Gift message\n"));

        // With the placeholder still selected, the required colour stops the add with a message
        // and the cart stays unset.
        a.findViewById(R.id.addToCart).performClick();
        assertEquals("Please Select Colour", latestMessage());
        assertNull(Constant.orderProducts);

        // A select field that came without options and is not required adds as empty.
        JsonObject colour = ((JsonObject) ReflectionHelpers.getStaticField(ShopServer.class, "db"))
                .getAsJsonObject("productfields").getAsJsonArray("171").get(0).getAsJsonObject();
        // The change is made in ShopServer's served data itself, before open(171) fetches the
        // product.
        colour.remove("fieldselectoptions");
        colour.addProperty("fieldrequired", "0");
        open(171).findViewById(R.id.addToCart).performClick();
        // The cart line keeps the empty field as an empty string.
        assertEquals("", Constant.orderProducts.get(0).getFeatures().get(0).textcontents);
    }

    @Test
    public void addToCartKeepsOptionsAndWarrantyOnceAndBuyNowOpensCart() throws Exception {
        ProductActivity a = open(101);
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) a.findViewById(R.id.warrantySpinner)).setSelection(1);
        ((EditText) a.findViewById(R.id.text)).setText("Happy birthday");
        // idle() delivers the spinner selections before the tap reads them.
        idle();
        a.findViewById(R.id.addToCart).performClick();
        assertEquals("Nova A1 Smartphone with 1 Year Warranty has been in your cart.", ShadowToast.getTextOfLatestToast());
        // The cart line holds the chosen warranty, id 5001 for 1 Year, and the feature values in
        // the order the options appear.
        ProductModel line = Constant.orderProducts.get(0);
        assertEquals(5001, line.getWarranty().getID());
        assertEquals("Red", line.getFeatures().get(0).textcontents);
        assertEquals("Happy birthday", line.getFeatures().get(1).textcontents);
        assertEquals("1", badge(a));

        // Adding the same product with the same warranty again only shows a message; the cart
        // still has one line.
        a.findViewById(R.id.addToCart).performClick();
        assertEquals("Nova A1 Smartphone with 1 Year Warranty already exist in your cart.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Constant.orderProducts.size());

        ProductActivity other = open(102);
        // Buy Now on another product appends it as the second cart line, updates the badge and
        // opens the cart.
        other.findViewById(R.id.buyNow).performClick();
        assertEquals(102, Constant.orderProducts.get(1).getID());
        assertEquals("2", badge(other));
        assertStarted(CartActivity.class, shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void descriptionShowsHtmlAndImageOpensGalleryOrSaysNone() throws Exception {
        ProductActivity a = open(101);
        a.findViewById(R.id.description).performClick();
        // The description dialog shows the product's HTML through loadDataWithBaseURL; find() digs
        // the WebView out of the dialog's views.
        WebView page = find(latestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("<p>Genuine product with local warranty support.</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);

        a.findViewById(R.id.image).performClick();
        // The gallery dialog appears asynchronously; its three image paths come back prefixed with
        // Constant.BASE_URL.
        waitFor("the gallery", () -> ShadowDialog.getLatestDialog() instanceof ProductGalleryDialog);
        List<String> images = ((ProductGalleryDialog) ShadowDialog.getLatestDialog()).getImages();
        assertEquals(3, images.size());
        assertEquals(Constant.BASE_URL + "/product_images/nova-a1-front.jpg", images.get(0));

        // Product 102 has no images, so the tap ends in a message instead of a gallery.
        open(102).findViewById(R.id.image).performClick();
        waitFor("no images", () -> "Product Images not Available".equals(latestMessage()));
    }

    @Test
    public void shareSendsThePageLink() throws Exception {
        ProductActivity a = open(101);
        a.findViewById(R.id.share).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is the product page's link, ending in #.
        assertEquals("http://shop.example/products/Nova-A1-Smartphone.html#", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reviewsPageOnScrollAndTheSecondTabShowsTheDiscussion() throws Exception {
        // 20 more reviews than the seed's three, so the list has a second page.
        final int[] added = {0};
        // The counter sits in a one-element array so the callbacks can change it; failures are
        // ignored, so the wait below only passes once all 20 submissions succeeded.
        for (int i = 1; i <= 20; i++) {
            RestClient.get().submitReview("Tester", 101, "Extra " + i, "Extra review " + i, 3, new Callback<JsonElement>() {
                public void success(JsonElement element, Response response) { added[0]++; }
                public void failure(RetrofitError error) { }
            });
        }
        waitFor("the extra reviews", () -> added[0] == 20);
        Fragment dialog = reviews(101);
        final ListView list = (ListView) dialog.getView().findViewById(R.id.list);
        // Reviews load in pages of 20, so the 23 stored reviews show one full page first.
        waitFor("the first page", () -> list.getCount() == 20);
        // A second page that fails keeps what is shown, and writing a review still reloads the list.
        String shop = offline();
        // Selecting the last row asks for the next page, which fails while offline; the list must
        // still be visible once the loader hides.
        list.setSelection(19);
        waitFor("the failed page", () -> !dialog.getView().findViewById(R.id.loader).isShown());
        assertEquals(View.VISIBLE, list.getVisibility());
        Constant.BASE_URL = shop;
        writeReview(dialog);
        // The new review lists first and the list starts again from a single page of 20.
        waitFor("the reloaded list", () -> list.getCount() == 20 && "Zara".equals(names(list, 0).get(0)));
        list.setSelection(19);
        // 3 seed reviews + 20 extra + 1 new = 24, so the second page adds the last 4.
        waitFor("the second page", () -> list.getCount() == 24);
        // Rows 21 to 23 are the last three rows of the second page.
        assertEquals("[Hina, Anonymous, Usman]", names(list, 21).toString());

        ViewPager pager = (ViewPager) dialog.getView().findViewById(R.id.pager);
        // The second tab is the discussion page, titled Disquis.
        assertEquals("Disquis", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        idle();
        // The tab's fragment is found among the child fragments by type and must have loaded the
        // product's discussion URL; if no such tab exists the test fails.
        for (Fragment tab : dialog.getChildFragmentManager().getFragments()) {
            if (tab instanceof DisquisTabFragment) {
                assertEquals(Constant.BASE_URL + "/isc_products/disquisReviews/101",
                        shadowOf((WebView) tab.getView()).getLastLoadedUrl());
                return;
            }
        }
        throw new AssertionError("no discussion tab");
    }

    @Test
    public void writeReviewChecksItsFieldsAndListsTheReviewInPlaceOfNoReviewsYet() throws Exception {
        Fragment dialog = reviews(102);
        final ListView list = (ListView) dialog.getView().findViewById(R.id.list);
        View none = dialog.getView().findViewById(R.id.reviewsNotAvailable);
        // Product 102 has no reviews, so the no-reviews view is the one shown.
        waitFor("no reviews", () -> none.getVisibility() == View.VISIBLE);

        dialog.getView().findViewById(R.id.writeReview).performClick();
        AlertDialog form = latestDialog();
        // The submit button's parent holds the form's fields.
        View fields = (View) form.findViewById(R.id.submit).getParent();
        EditText title = (EditText) fields.findViewById(R.id.title);
        EditText message = (EditText) fields.findViewById(R.id.message);
        // Empty fields are checked in order: an empty title sets an error on the title field, then
        // an empty message sets one on the message field.
        fields.findViewById(R.id.submit).performClick();
        assertEquals("Please input title", String.valueOf(title.getError()));
        title.setText("Great screen");
        fields.findViewById(R.id.submit).performClick();
        assertEquals("Please input message", String.valueOf(message.getError()));
        ((EditText) fields.findViewById(R.id.name)).setText("Zara");
        message.setText("Bright and sharp.");
        fields.findViewById(R.id.submit).performClick();
        waitFor("the submission", () -> "Your review has been submitted.".equals(latestMessage()));
        // ok() answers the confirmation; the list then reloads with the one review and takes the
        // place of the no-reviews view.
        ok();
        waitFor("the reloaded list", () -> list.getCount() == 1);
        assertEquals("[Zara]", names(list, 0).toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void wishListAsksLoginCreatesOneWhenNeededAndTheDrawerShowsIt() throws Exception {
        ProductActivity a = open(101);
        // Logged out, adding to the wishlist first asks for login; after login the add goes
        // through, making a wishlist for a customer who had none.
        a.findViewById(R.id.addToWishList).performClick();
        AlertDialog login = latestDialog();
        type(login, R.id.email, "sara@example.com");
        type(login, R.id.password, "fbuser1");
        login.findViewById(R.id.login).performClick();
        waitFor("the wishlist", () -> "Item has been added to WishList.".equals(latestMessage()));
        assertEquals("[Nova A1 Smartphone]", wishList(a).toString());

        // Customer 1 already has wishlist 1 (102, 151): the product joins it.
        logIn();
        ProductActivity other = open(141);
        other.findViewById(R.id.addToWishList).performClick();
        waitFor("the wishlist", () -> "Item has been added to WishList.".equals(latestMessage()));
        assertEquals("[Nova A2 Smartphone, Tempo Classic Watch, Kestrel Book 14]", wishList(other).toString());

        // The screen left before the wishlist comes.
        leftBeforeReplies(MainActivity.class, null,
                home -> ((ListView) home.findViewById(R.id.drawerList)).performItemClick(null, 3, 3));
    }

    /** Taps a product card, as the listings show them, and opens the screen the tap starts. */
    private static ProductActivity open(int productID) throws Exception {
        // A plain Activity hosts the card so the tap starts ProductActivity just as from a
        // listing; the card is given only the product id.
        Activity host = start(Activity.class, null);
        ProductItem card = new ProductItem(host);
        card.setItem(new ProductModel("{\"productid\":" + productID + "}"));
        tap(card);
        // next(host) gives the intent the card started.
        final ProductActivity activity = start(ProductActivity.class, next(host));
        // Every caller gets a page whose warranty list has finished loading.
        waitFor("the warranties", () -> !activity.findViewById(R.id.warrantyLoader).isShown());
        return activity;
    }

    /** Opens the product's reviews and gives the fragment that holds their tabs. */
    private static Fragment reviews(int productID) throws Exception {
        ProductActivity a = open(productID);
        // Tapping Reviews puts a fragment in R.id.container; the first fragment in its child
        // manager is the one returned.
        a.findViewById(R.id.reviews).performClick();
        idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().get(0);
    }

    /** Writes a review from Zara through the tab's form and takes the shop's answer. */
    private static void writeReview(Fragment dialog) throws Exception {
        dialog.getView().findViewById(R.id.writeReview).performClick();
        // The submit button's parent is the form holding the fields.
        View fields = (View) latestDialog().findViewById(R.id.submit).getParent();
        ((EditText) fields.findViewById(R.id.name)).setText("Zara");
        ((EditText) fields.findViewById(R.id.title)).setText("Great screen");
        ((EditText) fields.findViewById(R.id.message)).setText("Bright and sharp.");
        fields.findViewById(R.id.submit).performClick();
        waitFor("the submission", () -> "Your review has been submitted.".equals(latestMessage()));
        ok();
    }

    /** Opens My WishList from the drawer and gives the names of its products. */
    private static List<String> wishList(ProductActivity a) throws Exception {
        ((ListView) a.findViewById(R.id.drawerList)).performItemClick(null, 3, 3);
        // idle() lets the drawer tap on position 3, My WishList, swap in the wishlist fragment.
        idle();
        final Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof WishListFragment);
        final GridView grid = (GridView) shown.getView().findViewById(R.id.productList);
        // Only laid-out children are read, so the names are the products the grid shows, in grid
        // order.
        waitFor("the wishlist products", () -> grid.isShown() && grid.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(text(grid.getChildAt(i), R.id.title));
        }
        return names;
    }

    private static List<String> names(AdapterView<?> list, int from) {
        List<String> names = new ArrayList<>();
        // Reads from position from to the end; a from at or past the count gives an empty list.
        for (int i = from; i < list.getCount(); i++) {
            names.add(((ReviewModel) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        // Collects the spinner's entries in order, placeholder included.
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    /** The cart badge in the action bar. */
    private static String badge(Activity a) {
        // The badge is the R.id.total text in the given activity.
        return text(a, R.id.total);
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth first: the view itself, then each child in order; the first match wins, and null
        // means none in the tree.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
