package com.valdedor.homeshopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view; a plain TextView under its own name.
 */
public class CustomTextView extends TextView {
    /**
     * These mirror TextView's constructors, so the view can be created in code or inflated from
     * XML, with or without a default style attribute.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
