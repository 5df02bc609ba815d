/*
 * Home screen with two banner sliders and a grid of shortcut tiles. After the layout is inflated,
 * initControls starts two separate banner requests and wires the click handlers. Most tiles open
 * CategoryActivity with a fixed integer "id" extra, one opens DealCategoryActivity, and "all
 * categories" asks the host's DrawerInterface to open the drawer. Each banner request moves its
 * section between three view states (loader, "not available" label, slider) and fills the slider
 * with one BannerSliderView per banner when the reply is non-empty. The host must call
 * setDrawerInterface for the drawer tile to do anything.
 */
package com.valdedor.homeshopping.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.CategoryActivity;
import com.valdedor.homeshopping.activity.DealCategoryActivity;
import com.valdedor.homeshopping.model.BannerModel;
import com.valdedor.homeshopping.model.DrawerInterface;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.valdedor.homeshopping.widget.BannerSliderView;
import com.valdedor.homeshopping.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainFragment extends Fragment {
    private ObservableScrollView root;
    /**
     * Supplied by the host through setDrawerInterface; while it is null, the all-categories tile
     * does nothing.
     */
    private DrawerInterface drawerInterface;

    private SliderLayout slider;
    /**
     * Replaced with a new list on each successful reply; showBanners reads it to build the slides.
     */
    private List<BannerModel> allBanners;

    private SliderLayout hotNowSlider;
    /**
     * Same role as allBanners, but for the hot-now slider; showHotNowBanners reads it.
     */
    private List<BannerModel> allHotNowBanners;

    public DrawerInterface getDrawerInterface() {
        return drawerInterface;
    }

    public void setDrawerInterface(DrawerInterface drawerInterface) {
        this.drawerInterface = drawerInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent; the cast requires the root element of fragment_main to be
        // an ObservableScrollView.
        root = (ObservableScrollView) inflater.inflate(R.layout.fragment_main, null);
        // initControls looks every view up through root, so root must be assigned before this
        // call.
        initControls();
        return root;
    }

    private void initControls() {
        slider = (SliderLayout) root.findViewById(R.id.slider);
        // Auto-cycling is stopped before any slides exist, and nothing in this class restarts it,
        // so the sliders move only when swiped.
        slider.stopAutoCycle();
        // Sends an asynchronous request; the top slider stays hidden until its callback runs.
        getBanners();

        hotNowSlider = (SliderLayout) root.findViewById(R.id.hotNowSlider);
        hotNowSlider.stopAutoCycle();
        getHotNowBanners();

        // Each category tile starts CategoryActivity with an int extra under the key "id", taken
        // from the constant written in its handler.
        root.findViewById(R.id.mobiles).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra("id", 2206);
                startActivity(intent);
            }
        });

        root.findViewById(R.id.laptops).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra("id", 2106);
                startActivity(intent);
            }
        });

        root.findViewById(R.id.homeAppliance).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra("id", 844);
                startActivity(intent);
            }
        });

        root.findViewById(R.id.fashion).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra("id", 60);
                startActivity(intent);
            }
        });

        root.findViewById(R.id.perfume).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra("id", 2443);
                startActivity(intent);
            }
        });

        root.findViewById(R.id.perfume).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra("id", 2443);
                startActivity(intent);
            }
        });

        root.findViewById(R.id.watches).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra("id", 481);
                startActivity(intent);
            }
        });

        root.findViewById(R.id.allCategories).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Null-checked because the host may never have called setDrawerInterface.
                if (drawerInterface != null)
                    drawerInterface.openDrawer();
            }
        });

        root.findViewById(R.id.dailyDeals).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DealCategoryActivity.class));
            }
        });
    }

    //get hot now banners for HOT NOW slider
    private void getHotNowBanners() {
        // Starting state for the section: spinner shown, and both the label and the slider hidden.
        root.findViewById(R.id.hotNowLoader).setVisibility(View.VISIBLE);
        root.findViewById(R.id.hotNowNotAvailable).setVisibility(View.GONE);
        hotNowSlider.setVisibility(View.GONE);

        RestClient.get().getHotNowBanners(new Callback<JsonElement>() {

            @Override
            public void success(JsonElement jsonElement, Response response) {
                try {
                    // A non-OK status is thrown into the catch block, so it ends in the same "not
                    // available" state as a parse error.
                    if (response.getStatus() != Constant.REQUEST_OK)
                        throw new Exception();

                    allHotNowBanners = new ArrayList<>();
                    // The Gson element is written back to text and parsed with org.json, because
                    // BannerModel is built from a JSONObject.
                    JSONArray arr = new JSONArray(jsonElement.toString());
                    for (int i = 0; i < arr.length(); i++)
                        allHotNowBanners.add(new BannerModel(arr.getJSONObject(i)));

                    root.findViewById(R.id.hotNowLoader).setVisibility(View.GONE);
                    root.findViewById(R.id.hotNowNotAvailable).setVisibility(View.GONE);
                    // The slider is shown before the emptiness check. An empty array then throws
                    // below, and the catch hides the slider again, so an empty reply ends in the
                    // "not available" state.
                    hotNowSlider.setVisibility(View.VISIBLE);

                    if (allHotNowBanners.size() == 0)
                        throw new Exception();

                    showHotNowBanners();
                }
                catch (Exception e) {
                    // Reached on a non-OK status, an empty array, or any parse or model error.
                    root.findViewById(R.id.hotNowLoader).setVisibility(View.GONE);
                    root.findViewById(R.id.hotNowNotAvailable).setVisibility(View.VISIBLE);
                    hotNowSlider.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Retrofit network or conversion failure; it ends in the same state as an empty or
                // unreadable reply.
                root.findViewById(R.id.hotNowLoader).setVisibility(View.GONE);
                root.findViewById(R.id.hotNowNotAvailable).setVisibility(View.VISIBLE);
                hotNowSlider.setVisibility(View.GONE);
            }
        });
    }

    //Show banners for HOT NOW slider
    private void showHotNowBanners() {
        // One slide per banner, in the order the server returned them.
        for (final BannerModel item : allHotNowBanners) {
            BannerSliderView view = new BannerSliderView(getActivity(), item);
            // CenterInside scales each image down to fit the slider without cropping.
            view.setScaleType(BaseSliderView.ScaleType.CenterInside);

            hotNowSlider.addSlider(view);
        }

        // The success path has already made the slider visible; setting it again here means this
        // method leaves the slider shown by itself.
        hotNowSlider.setVisibility(View.VISIBLE);
    }

    //get banners
    private void getBanners() {
        // Uses the same loader, label and slider states as the hot-now section, but with its own
        // view ids.
        root.findViewById(R.id.sliderLoader).setVisibility(View.VISIBLE);
        root.findViewById(R.id.topBannersNotAvailable).setVisibility(View.GONE);
        slider.setVisibility(View.GONE);

        RestClient.get().getBanners(new Callback<JsonElement>() {

            @Override
            public void success(JsonElement jsonElement, Response response) {
                try {
                    if (response.getStatus() != Constant.REQUEST_OK)
                        throw new Exception();

                    allBanners = new ArrayList<>();

                    JSONArray arr = new JSONArray(jsonElement.toString());
                    for (int i = 0; i < arr.length(); i++)
                        allBanners.add(new BannerModel(arr.getJSONObject(i)));

                    root.findViewById(R.id.sliderLoader).setVisibility(View.GONE);
                    root.findViewById(R.id.topBannersNotAvailable).setVisibility(View.GONE);
                    slider.setVisibility(View.VISIBLE);

                    // An empty array throws to the catch, which swaps the slider that was just
                    // shown for the "not available" label.
                    if (allBanners.size() == 0)
                        throw new Exception();

                    showBanners();
                }
                catch (Exception e) {
                    root.findViewById(R.id.sliderLoader).setVisibility(View.GONE);
                    root.findViewById(R.id.topBannersNotAvailable).setVisibility(View.VISIBLE);
                    slider.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                root.findViewById(R.id.sliderLoader).setVisibility(View.GONE);
                root.findViewById(R.id.topBannersNotAvailable).setVisibility(View.VISIBLE);
                slider.setVisibility(View.GONE);
            }
        });
    }

    //show banners for top slider
    private void showBanners() {
        // Unlike showHotNowBanners, no scale type is set here, so each slide keeps the one
        // BannerSliderView uses by default.
        for (BannerModel item : allBanners) {
            slider.addSlider(new BannerSliderView(getActivity(), item));
        }
    }
}
