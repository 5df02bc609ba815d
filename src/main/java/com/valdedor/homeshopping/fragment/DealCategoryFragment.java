/*
 * Loads deal categories from the server and lists their titles, opening DealProductActivity with
 * the chosen category's toString() in the "category" extra. The loader is shown while the request
 * runs; afterwards either the list or the not-available text is visible, with the loader hidden.
 * The categories list is rebuilt on each successful reply and kept in the same order as the
 * adapter items, so a list position indexes it directly.
 */
package com.valdedor.homeshopping.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.DealProductActivity;
import com.valdedor.homeshopping.model.DealCategoryModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.valdedor.homeshopping.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DealCategoryFragment extends Fragment {

    private View root;

    private ListView list;

    private ProgressBar loader;

    private CustomTextView notAvailable;

    /**
     * Same order as the adapter titles, so position i in the list is categories.get(i).
     */
    private List<DealCategoryModel> categories;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the view to the container itself.
        root = inflater.inflate(R.layout.fragment_dealcategory, container, false);

        initControls();

        return root;
    }

    private void initControls() {

        loader = (ProgressBar) root.findViewById(R.id.loader);
        list = (ListView) root.findViewById(R.id.list);

        // A selection change and a tap both start the same intent for the item at that position.
        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DealProductActivity.class);
                // The category travels as its string form, to be read by DealProductActivity.
                intent.putExtra("category", categories.get(position).toString());
                startActivity(intent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DealProductActivity.class);
                intent.putExtra("category", categories.get(position).toString());
                startActivity(intent);
            }
        });

        notAvailable = (CustomTextView) root.findViewById(R.id.notAvailable);

        // Runs on every view creation, so recreating the view fetches the categories again.
        getCategories();
    }

    private void getCategories() {
        // Only the loader shows until a callback decides between the list and the not-available
        // text.
        loader.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        notAvailable.setVisibility(View.GONE);

        RestClient.get().getDealCategories(new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                // A reply that lands after the screen was left has nowhere to go.
                if (getActivity() == null) return;
                if (response.getStatus() == Constant.REQUEST_OK) {
                    // Fresh lists for each reply, so titles from an earlier response are never
                    // mixed in.
                    categories = new ArrayList<>();
                    List<String> items = new ArrayList<>();
                    try {
                        JSONArray arr = new JSONArray(jsonElement.toString());
                        for (int i = 0; i < arr.length(); i++) {
                            DealCategoryModel model = new DealCategoryModel(arr.getJSONObject(i));
                            categories.add(model);
                            items.add(model.getTitle());
                        }
                    } catch (Exception ignored) {
                        // show whatever categories were parsed before the error
                    } finally {
                        // Runs after a parse error too; if nothing was parsed, even an OK response
                        // shows the not-available text.
                        if (categories.size() == 0) {
                            loader.setVisibility(View.GONE);
                            list.setVisibility(View.GONE);
                            notAvailable.setVisibility(View.VISIBLE);
                        } else {
                            loader.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                            notAvailable.setVisibility(View.GONE);
                            list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));
                        }
                    }
                } else {
                    // A status other than Constant.REQUEST_OK is treated the same as an empty
                    // result.
                    loader.setVisibility(View.GONE);
                    list.setVisibility(View.GONE);
                    notAvailable.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or conversion failures also end with the not-available text.
                loader.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                notAvailable.setVisibility(View.VISIBLE);
            }
        });


    }
}
