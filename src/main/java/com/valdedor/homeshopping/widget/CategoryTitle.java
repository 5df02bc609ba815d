/*
 * Section header whose text comes from the hsCategoryTitleText XML attribute; setText can replace
 * it later.
 */
package com.valdedor.homeshopping.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valdedor.homeshopping.R;

public class CategoryTitle extends RelativeLayout {

    private CustomTextView textView;

    public CategoryTitle(Context context) {
        super(context);
        // With no attribute set, getString returns null and the title starts empty.
        init(null);
    }

    public CategoryTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CategoryTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        inflate(getContext(), R.layout.view_categorytitle,this);
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CategoryTitle, 0, 0);
        try {
            String title = a.getString(R.styleable.CategoryTitle_hsCategoryTitleText);
            textView = (CustomTextView) findViewById(R.id.title);
            textView.setText(title);
        } finally {
            // The TypedArray is recycled even if a lookup throws, as the platform requires.
            a.recycle();
        }
    }
    public void setText(String text){
        // textView is assigned in init, which every constructor calls, so it is already set here.
        textView.setText(text);
    }
}
