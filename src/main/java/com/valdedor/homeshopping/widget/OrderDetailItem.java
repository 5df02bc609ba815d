/*
 * Label and value pair for an order detail screen, filled from the hsDetailStateText and
 * hsDetailValueText XML attributes and replaceable through the two setters.
 */
package com.valdedor.homeshopping.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valdedor.homeshopping.R;

public class OrderDetailItem extends LinearLayout {

    /**
     * Both are looked up once in init and reused by the setters.
     */
    private CustomTextView state, value;
    public OrderDetailItem(Context context) {
        super(context);
        init(null);
    }

    public OrderDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public OrderDetailItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        inflate(getContext(), R.layout.view_orderdetailitem,this);
        // A null AttributeSet from the one-argument constructor gives an array with no values, so
        // both texts start empty.
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.OrderDetailItem, 0, 0);
        try {
            String stateText = a.getString(R.styleable.OrderDetailItem_hsDetailStateText);
            state = (CustomTextView) findViewById(R.id.state);
            state.setText(stateText);

            String valueText = a.getString(R.styleable.OrderDetailItem_hsDetailValueText);
            value = (CustomTextView) findViewById(R.id.value);
            value.setText(valueText);
        } finally {
            // Recycled in finally so the array is released even when a view lookup or cast throws.
            a.recycle();
        }
    }


    public void setStateText(String text){
        state.setText(text);
    }

    public void setValueText(String text){
        value.setText(text);
    }
}
