/*
 * Lists the products of a category or a search result in a CategoryProductFragment, under a custom
 * action bar holding a search box and title, plus a popup menu for sorting and filtering. onCreate
 * gives the fragment the id and, for a search, the query text; later searches and sort choices go
 * straight to that same fragment instance through its methods. The search listener reads the
 * fragment field only when a search is submitted, so it uses the instance set in onCreate even
 * though the bar is built in initActionBar.
 */
package com.valdedor.homeshopping.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.dialog.FilterDialog;
import com.valdedor.homeshopping.fragment.CategoryProductFragment;
import com.valdedor.homeshopping.widget.CustomTextView;

public class CategoryProductActivity extends DrawerActivity implements PopupMenu.OnMenuItemClickListener {
    private CategoryProductFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        // A missing id defaults to 0.
        bundle.putInt("id", getIntent().getIntExtra("id", 0));
        // For a search, the title extra carries the query text, so it is passed on under query;
        // otherwise no query key is set.
        if (getIntent().getBooleanExtra("query", false)) {
            Log.v("query","search");
            bundle.putString("query", getIntent().getStringExtra("title"));
        }
        fragment = new CategoryProductFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        // Hides the stock home icon and title so that only the inflated custom view shows.
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);

        View v = getLayoutInflater().inflate(R.layout.view_categoryproduct_actionbar, null);
        String title = getIntent().getStringExtra("title");
        EditText searchProduct = (EditText)v.findViewById(R.id.searchProduct);
        searchProduct.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; returning false leaves the
                // editor's default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    fragment.searchProduct(v.getText().toString());
                    // The searched text also becomes the screen title.
                    setTitle(v.getText().toString());
                }
                return false;
            }
        });
        searchProduct.setHint("Search "+title+"...");
        // Points the inherited title field at the custom bar's text view before setTitle runs
        // below.
        this.title = (CustomTextView)v.findViewById(R.id.title);
        this.setTitle(title);
        sendTrackingMessage(this.getTitle().toString()+" Screen");

        actionbar.setCustomView(v);
        // The parent is read only after setCustomView has attached v to the bar; zero insets let
        // the custom view span the full bar width.
        Toolbar parent = (Toolbar)v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Public with a single View parameter, so it can serve as a layout onClick handler; the menu
     * is anchored to the tapped view and choices go to onMenuItemClick.
     */
    public void sortMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.menu_sort);
        popupMenu.show();
        // Setting the listener after show still works, because clicks arrive only once the user
        // picks an item.
        popupMenu.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu adds no items of its own.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Filter opens a dialog that reports back to the fragment; every other item sets a sort
        // key string on the fragment, for example the low price item sends priceasc.
        switch(item.getItemId()) {
            case R.id.filter:
                FilterDialog filterDialog = new FilterDialog(this);
                filterDialog.setFilterInterface(fragment);
                filterDialog.showDialog();
                break;
            case R.id.popularItems:
                fragment.setType("popular");
                break;
            case R.id.featuredItems:
                fragment.setType("featured");
                break;
            case R.id.newestItems:
                fragment.setType("newest");
                break;
            case R.id.bestSellingItems:
                fragment.setType("bestselling");
                break;
            case R.id.aToZ:
                fragment.setType("alphaasc");
                break;
            case R.id.zToA:
                fragment.setType("alphadesc");
                break;
            case R.id.avgCustomerReview:
                fragment.setType("avgcustomerreview");
                break;
            case R.id.priceLow:
                fragment.setType("priceasc");
                break;
            case R.id.priceHigh:
                fragment.setType("pricedesc");
                break;
        }
        // Returning false marks the click as not consumed; the chosen action has already run
        // above.
        return false;
    }
}
