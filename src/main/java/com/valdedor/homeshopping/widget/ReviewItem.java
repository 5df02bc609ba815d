/*
 * Review row that shows a reviewer name, star rating and message from a ReviewModel. The
 * constructors only inflate the layout; the views are filled when setItem calls init.
 */
package com.valdedor.homeshopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.model.ReviewModel;

public class ReviewItem extends LinearLayout {

    public ReviewModel getItem() {
        return item;
    }

    /**
     * Each call replaces the model and refills all three views.
     */
    public void setItem(ReviewModel item) {
        this.item = item;
        init();
    }

    private void init(){
        // Any exception, such as a null item or a missing view, is swallowed, leaving whichever
        // fields were already set.
        try{

            CustomTextView title = (CustomTextView)findViewById(R.id.title);
            title.setText(item.getName());

            RatingBar rating = (RatingBar) findViewById(R.id.rating);
            rating.setRating(item.getRating());

            CustomTextView desc = (CustomTextView)findViewById(R.id.description);
            desc.setText(item.getMessage());

        }catch (Exception e){}
    }
    /**
     * Null until setItem is called.
     */
    private ReviewModel item;

    public ReviewItem(Context context) {
        super(context);

        inflate(getContext(), R.layout.view_review, this);

    }
    public ReviewItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.view_review, this);
    }
    public ReviewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.view_review, this);
    }

}
