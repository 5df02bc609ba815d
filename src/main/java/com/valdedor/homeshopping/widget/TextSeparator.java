/*
 * Renders a labelled divider: every constructor funnels into init, which inflates the separator
 * layout and copies the hsSeparatorText attribute into its title view.
 */
package com.valdedor.homeshopping.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valdedor.homeshopping.R;

public class TextSeparator extends RelativeLayout {
    public TextSeparator(Context context) {
        super(context);
        init(null);
    }
    public TextSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextSeparator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_textseparator, this);
        // With null attrs, as from the one-argument constructor, no attribute is set and getString
        // yields null, leaving the title empty.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TextSeparator,0,0);
        try {
            String title = a.getString(R.styleable.TextSeparator_hsSeparatorText);
            CustomTextView textView = (CustomTextView) findViewById(R.id.title);
            textView.setText(title);
        } finally {
            // Recycling in finally returns the TypedArray even if the view lookup or cast throws.
            a.recycle();
        }
    }
}
