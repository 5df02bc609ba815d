/*
 * Gives every shop screen a shared frame. onCreate sets the layout, builds the custom action bar
 * and the drawer, and starts one request for the category list. onResume refreshes the cart badge
 * and rebuilds the drawer rows. fillDrawer also runs when categories arrive, on logout and on each
 * login dialog dismissal, so the row order it builds is what onDrawerItemClick switches on.
 * Account rows go through afterLogin, which either runs the action at once or parks it in
 * loginCallback until onDismiss sees Constant.user set.
 */
package com.valdedor.homeshopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.dialog.AccountDialog;
import com.valdedor.homeshopping.dialog.AddressesDialog;
import com.valdedor.homeshopping.dialog.HeaderMoreDialog;
import com.valdedor.homeshopping.dialog.LoginDialog;
import com.valdedor.homeshopping.fragment.OrderFragment;
import com.valdedor.homeshopping.fragment.WishListFragment;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.model.DrawerInterface;
import com.valdedor.homeshopping.model.DrawerListItemModel;
import com.valdedor.homeshopping.model.LoginInterface;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.valdedor.homeshopping.widget.CartControl;
import com.valdedor.homeshopping.widget.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base of the shop screens: the action bar (title, search, cart badge, header menu), the
 * navigation drawer (account entries, Login/Logout, top-level categories) and one fragment
 * container. Subclasses put their fragment in with changeFragment and never call setContentView.
 */
public class DrawerActivity extends AppCompatActivity implements DrawerInterface, LoginInterface {

    /**
     * Set by the default initActionBar; setTitle writes to it only when it is non-null, so an
     * overriding initActionBar may leave it unset.
     */
    protected CustomTextView title;
    /**
     * Null unless the default initActionBar ran.
     */
    private CartControl cart;

    private DrawerLayout drawerLayout;
    private DrawerAdapter drawerAdapter;
    /** Top-level categories from the server; shown below the fixed entries. */
    private List<DrawerListItemModel> categories = new ArrayList<>();

    /**
     * Shared with each LoginDialog and fed by onActivityResult, so Facebook login results reach
     * the callbacks registered on it.
     */
    private CallbackManager callbackManager;
    /** Run after a successful login started by openLoginDialog. */
    private CallbackInterface loginCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before LoginButton is inflated or AppEventsLogger is used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Created once per activity; openLoginDialog passes this same instance to every dialog it
        // opens.
        callbackManager = CallbackManager.Factory.create();
        // The layout must be in place before initDrawer looks up drawerLayout and drawerList.
        setContentView(R.layout.activity_drawer);
        initActionBar();
        // The adapter starts empty; its rows first appear in onResume, which runs after onCreate.
        initDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up cart changes made while another screen was in front.
        refreshCart();
        // Login state may have changed on another screen.
        fillDrawer();
    }

    @Override
    public void setTitle(CharSequence t) {
        // Keeps the activity's own title, which getTitle reads (ProductActivity builds its
        // tracking name from it), in step with the custom bar text.
        super.setTitle(t);
        if (title != null) {
            title.setText(t);
        }
    }

    /**
     * The default bar: title, product search, cart badge and the header menu button.
     */
    protected void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        // Hides the built-in icon and title so only the custom view shows.
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);

        // Inflated with no parent; setCustomView below supplies the layout params that make it
        // fill the bar.
        View v = getLayoutInflater().inflate(R.layout.view_drawer_actionbar, null);
        title = (CustomTextView) v.findViewById(R.id.title);
        cart = (CartControl) v.findViewById(R.id.cart);
        v.findViewById(R.id.headerMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap.
                new HeaderMoreDialog(DrawerActivity.this).showDialog();
            }
        });
        EditText search = (EditText) v.findViewById(R.id.search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action reacts; it opens CategoryProductActivity with
                // the typed text as the title and the boolean query extra set.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent intent = new Intent(DrawerActivity.this, CategoryProductActivity.class);
                    intent.putExtra("title", v.getText().toString());
                    intent.putExtra("query", true);
                    startActivity(intent);
                }
                // Returning false does not consume the action, so the editor's default handling
                // still runs.
                return false;
            }
        });
        actionbar.setCustomView(v, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Refreshes the cart badge; there is none when a subclass replaced the default bar.
     */
    public void refreshCart() {
        if (cart != null) {
            cart.init();
        }
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ListView drawerList = (ListView) findViewById(R.id.drawerList);
        drawerAdapter = new DrawerAdapter();
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the drawer first so it is not left open over the new screen or dialog.
                closeDrawer();
                // position is the row index in fillDrawer's order.
                onDrawerItemClick(position);
            }
        });
        // onResume fills it; the categories are added when they arrive.
        getCategories();
    }

    /**
     * Rows 0-3 are the account entries, row 4 is Login or Logout, the rest are categories.
     */
    private void fillDrawer() {
        // Rebuilding from scratch keeps the five fixed rows at positions 0 to 4 whatever the login
        // state; with 12 categories the list has 17 rows.
        drawerAdapter.clear();
        drawerAdapter.add(fixedItem("My Account"));
        drawerAdapter.add(fixedItem("My Addresses"));
        drawerAdapter.add(fixedItem("My Orders"));
        drawerAdapter.add(fixedItem("My WishList"));
        // Reads the global user on each rebuild, so the label follows logins and logouts made
        // anywhere once fillDrawer runs again.
        drawerAdapter.add(fixedItem(Constant.user == null ? "Login" : "Logout"));
        drawerAdapter.addAll(categories);
    }

    /**
     * A row with only a name; its id is -1 and it has no image.
     */
    private DrawerListItemModel fixedItem(String name) {
        // Built from a one-key map so DrawerListItemModel can parse it like a category row from
        // the server.
        return new DrawerListItemModel(new JSONObject(Collections.singletonMap("catdisplayname", name)));
    }

    private void getCategories() {
        // Requests subcategories with 0 as the argument and parses the reply as a JSON array of
        // category objects.
        RestClient.get().getSubCategories(0, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                // A success callback with any other status leaves the categories as they were.
                if (response.getStatus() == Constant.REQUEST_OK) {
                    try {
                        JSONArray arr = new JSONArray(jsonElement.toString());
                        List<DrawerListItemModel> items = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            items.add(new DrawerListItemModel(arr.getJSONObject(i)));
                        }
                        // Replacing the list whole means a repeated call cannot duplicate rows;
                        // fillDrawer then puts them after the fixed rows.
                        categories = items;
                        fillDrawer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The drawer keeps its fixed entries only.
            }
        });
    }

    private void onDrawerItemClick(int position) {
        // The cases follow fillDrawer's row order; a change there must be mirrored here.
        switch (position) {
            case 0:
                openAccount();
                break;
            case 1:
                afterLogin(new CallbackInterface() {
                    @Override
                    public void callback() {
                        new AddressesDialog(DrawerActivity.this).showDialog();
                    }
                });
                break;
            case 2:
                afterLogin(new CallbackInterface() {
                    @Override
                    public void callback() {
                        OrderFragment fragment = new OrderFragment();
                        fragment.setDrawerInterface(DrawerActivity.this);
                        changeFragment(fragment);
                    }
                });
                break;
            case 3:
                afterLogin(new CallbackInterface() {
                    @Override
                    public void callback() {
                        changeFragment(new WishListFragment());
                    }
                });
                break;
            case 4:
                if (Constant.user == null) {
                    // A plain login has no follow-up action, so onDismiss only rebuilds the
                    // drawer.
                    openLoginDialog(null);
                } else {
                    // Logout clears the shared user and the Facebook session, then the rebuild
                    // relabels row 4 as Login.
                    Constant.user = null;
                    LoginManager.getInstance().logOut();
                    fillDrawer();
                }
                break;
            default:
                // Category rows start at position 5, so position 7 is categories index 2; reading
                // from the adapter avoids that arithmetic.
                DrawerListItemModel item = drawerAdapter.getItem(position);
                Intent intent = new Intent(this, CategoryActivity.class);
                intent.putExtra("id", item.getID());
                intent.putExtra("title", item.getName());
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs the action now when a user is logged in, otherwise after the login succeeds.
     */
    private void afterLogin(CallbackInterface action) {
        if (Constant.user == null) {
            openLoginDialog(action);
        } else {
            action.callback();
        }
    }

    /**
     * My Account, from the drawer and the header menu; asks for login first.
     */
    public void openAccount() {
        afterLogin(new CallbackInterface() {
            @Override
            public void callback() {
                new AccountDialog(DrawerActivity.this).showDialog();
            }
        });
    }

    @Override
    public void changeFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // replace removes whatever fragment currently sits in the container.
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.container, fragment);
        // The first fragment is the screen itself; later ones can be left with back.
        if (manager.findFragmentById(R.id.container) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void openLoginDialog(CallbackInterface callback) {
        // Overwrites any pending action; a null here also drops one left by an earlier unfinished
        // login.
        loginCallback = callback;
        new LoginDialog(this, this, callbackManager).showDialog();
    }

    /**
     * Called by the login and sign-up dialogs after a user is set.
     */
    @Override
    public void onDismiss() {
        if (Constant.user != null && loginCallback != null) {
            // The field is cleared before the action runs, so an action that itself starts a new
            // login keeps the callback it sets.
            CallbackInterface callback = loginCallback;
            loginCallback = null;
            callback.callback();
        }
        // Runs on every dismissal, logged in or not, so the Login/Logout row matches the current
        // state.
        fillDrawer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook LoginButton in LoginDialog reports back through this.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new logger bound to this activity on each call.
     */
    public AppEventsLogger getLogger() {
        return AppEventsLogger.newLogger(this);
    }

    protected void initGoogleAnalytics() {
        Constant.analytics = GoogleAnalytics.getInstance(this);
        // Queued hits are dispatched every 60 seconds.
        Constant.analytics.setLocalDispatchPeriod(60);
        Constant.analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        // Kept in static Constant fields, so after the first set-up every screen shares one
        // analytics instance and tracker.
        Constant.tracker = Constant.analytics.newTracker(R.xml.app_tracker);
        Constant.tracker.enableExceptionReporting(true);
        Constant.tracker.enableAdvertisingIdCollection(true);
        Constant.tracker.enableAutoActivityTracking(true);
    }

    protected void sendTrackingMessage(String name) {
        // Set up lazily on the first tracked screen.
        if (Constant.tracker == null) {
            initGoogleAnalytics();
        }

        // The screen name stays on the shared tracker, so the app-view hit sent next is reported
        // under it.
        Constant.tracker.setScreenName(name);
        Constant.tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Drawer rows: the name, and the category image when there is one.
     */
    private class DrawerAdapter extends ArrayAdapter<DrawerListItemModel> {

        DrawerAdapter() {
            // Starts with its own empty list; fillDrawer clears and refills it on each call.
            super(DrawerActivity.this, R.layout.view_drawerlist_item, new ArrayList<DrawerListItemModel>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a row with nothing to recycle is inflated; recycled rows are rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_drawerlist_item, parent, false);
            }
            DrawerListItemModel item = getItem(position);
            ((CustomTextView) convertView.findViewById(R.id.title)).setText(item.getName());
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            // A category with an image loads it scaled to fit the square drawerListItemImageSize
            // dimension.
            if (item.getImageURL() != null) {
                Picasso.with(getContext())
                        .load(item.getImageURL())
                        .resizeDimen(R.dimen.drawerListItemImageSize, R.dimen.drawerListItemImageSize)
                        .centerInside().into(image);
            } else {
                // A recycled row may still hold or be loading a category image.
                Picasso.with(getContext()).cancelRequest(image);
                image.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
