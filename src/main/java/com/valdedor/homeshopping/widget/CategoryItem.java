/*
 * Row that shows a category name and, when a touch is released, either hands the category to an
 * optional listener or opens the product list for that category. setItem stores the model and
 * refreshes the title; without a model, init does nothing.
 */
package com.valdedor.homeshopping.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.CategoryProductActivity;
import com.valdedor.homeshopping.model.CategoryItemInterface;
import com.valdedor.homeshopping.model.CategoryModel;

public class CategoryItem extends RelativeLayout {


    private CategoryModel item;

    public CategoryModel getItem() {
        return item;
    }

    public void setItem(CategoryModel item) {
        this.item = item;
        init();
    }

    public CategoryItem(Context context) {
        super(context);

        inflate(getContext(), R.layout.view_category_item, this);

        init();

    }
    public CategoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_category_item, this);
        init();
    }

    public CategoryItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.view_category_item, this);
        init();
    }

    private void init(){
        // Constructors run before any item is set, so the early return keeps them from touching
        // the views.
        if(item == null) return;


        try{

            ((CustomTextView)findViewById(R.id.title)).setText(item.getName());
            // This widget never shows the count view.
            findViewById(R.id.count).setVisibility(View.GONE);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acting only on ACTION_UP gives one navigation per tap. With no listener, an item must
        // already be set, since its name and id go into the intent.
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            if (getOnClick() != null) {
                getOnClick().onClick(this.item);
            } else {
                Intent intent = new Intent(getContext(), CategoryProductActivity.class);
                intent.putExtra("title", getItem().getName());
                intent.putExtra("id", getItem().getId());
                getContext().startActivity(intent);
            }
        }
        // The event still goes to super, so child views receive it too.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * When set, replaces the default CategoryProductActivity launch.
     */
    private CategoryItemInterface onClick;

    public CategoryItemInterface getOnClick() {
        return onClick;
    }

    public void setOnClick(CategoryItemInterface onClick) {
        this.onClick = onClick;
    }
}
