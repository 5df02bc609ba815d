/*
 * Shows one product option as a titled free-text field, using the model's title as both label and
 * hint. init runs in the constructors before a model exists, where it throws inside its try and
 * leaves the field unset, then runs again from setModel. The form then checks and reads the entry
 * through ProductFeatureInterface.
 */
package com.valdedor.homeshopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.model.ProductFeatureInterface;
import com.valdedor.homeshopping.model.ProductFeatureModel;

public class TextFeature extends LinearLayout implements ProductFeatureInterface {
    private ProductFeatureModel model;
    /**
     * Stays null until init runs with a model, so the readers below check it first.
     */
    private EditText text;

    public TextFeature(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_feature_text, this);
        init();
    }

    public TextFeature(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_feature_text, this);
        init();
    }

    public TextFeature(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_feature_text, this);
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
            text = (EditText) findViewById(R.id.text);
            text.setHint(model.getTitle());
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isValid() {
        // Trimming first means whitespace-only input such as "  " counts as empty for a required
        // field.
        return !model.isRequired() || text != null && !text.getText().toString().trim().equalsIgnoreCase("");
    }

    @Override
    public String getTitle() {
        return model.getTitle();
    }

    @Override
    public String getValue() {
        // Returns the text untrimmed, so surrounding spaces reach the caller even though
        // validation ignores them.
        return text == null ? "" : text.getText().toString();
    }

    @Override
    public String getError() {
        return "Please Input " + getTitle();
    }

    @Override
    public String getType() {
        return "text";
    }

    @Override
    public String getSelectedOptions() {
        // Free text has no option list to report.
        return "";
    }

    @Override
    public int getID() {
        return model.getID();
    }
}
