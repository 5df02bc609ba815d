/*
 * Shows one product option as a titled dropdown, filled from a ProductFeatureModel whose JSON
 * holds the choices as one comma-separated string. The constructors call init before any model
 * exists, where it throws inside its try and leaves the spinner unset; setModel stores the model
 * and runs init again to fill the views. The form then reads the choice through
 * ProductFeatureInterface, with the first row acting as a prompt rather than an option.
 */
package com.valdedor.homeshopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.model.ProductFeatureInterface;
import com.valdedor.homeshopping.model.ProductFeatureModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class SelectFeature extends LinearLayout implements ProductFeatureInterface {
    private ProductFeatureModel model;
    /**
     * Stays null until init runs with a model, so the readers below check it before use.
     */
    private Spinner spinner;

    public SelectFeature(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_feature_select, this);
        init();
    }

    public SelectFeature(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_feature_select, this);
        init();
    }

    public SelectFeature(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_feature_select, this);
        init();
    }

    public ProductFeatureModel getModel() {
        return model;
    }

    public void setModel(ProductFeatureModel model) {
        this.model = model;
        init();
    }

    private void init() {
        try {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(model.getTitle());
            spinner = (Spinner) findViewById(R.id.spinner);
            List<String> items = new ArrayList<>();
            // Row 0 is a prompt, so real options start at position 1; with title Size and options
            // "S,M,L" the rows are Select Size, S, M, L.
            items.add("Select " + model.getTitle());
            items.addAll(Arrays.asList(model.getObj().getString("fieldselectoptions").split(",")));
            spinner.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, items));
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isValid() {
        // A required field passes only when a row past the prompt is chosen, e.g. M at position 2;
        // an optional field always passes.
        return !model.isRequired() || spinner != null && spinner.getSelectedItemPosition() > 0;
    }

    @Override
    public String getTitle() {
        return model.getTitle();
    }

    @Override
    public String getValue() {
        // Returns the prompt text itself when nothing has been chosen, and "" when there are no
        // options.
        return spinner == null || spinner.getSelectedItem() == null ? "" : spinner.getSelectedItem().toString();
    }

    @Override
    public String getError() {
        return "Please Select " + getTitle();
    }

    @Override
    public String getType() {
        return "select";
    }

    @Override
    public String getSelectedOptions() {
        // Gives the whole option list rather than the chosen entry, or "" when the JSON has no
        // fieldselectoptions key.
        String options = "";
        try {
            options = model.getObj().getString("fieldselectoptions");
        } catch (JSONException e) {
        }
        return options;
    }

    @Override
    public int getID() {
        return model.getID();
    }
}
