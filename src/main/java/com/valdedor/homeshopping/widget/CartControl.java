/*
 * Action-bar cart icon that shows the number of products in Constant.orderProducts as a badge and,
 * when touched, either opens the cart or says the cart is empty. Each constructor inflates the
 * same layout into this view, then calls init.
 */
package com.valdedor.homeshopping.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.CartActivity;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.util.Constant;

public class CartControl extends RelativeLayout {

    public CartControl(Context context) {
        super(context);

        inflate(getContext(), R.layout.view_cart_actionbar, this);

        init();

    }

    public CartControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.view_cart_actionbar, this);

        init();




    }

    public CartControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.view_cart_actionbar, this);

        init();

    }

    /**
     * Public, so callers can rerun it to refresh the badge: 3 entries show "3", and a null or
     * empty list hides the badge. Any exception, such as a missing or differently typed total
     * view, is swallowed.
     */
    public void init(){

        try{

            CustomTextView total = (CustomTextView) findViewById(R.id.total);

            if(Constant.orderProducts != null &&  Constant.orderProducts.size() != 0) {
                total.setVisibility(VISIBLE);
                total.setText("" + Constant.orderProducts.size());
            }
            else total.setVisibility(GONE);

        }
        catch(Exception e){

        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if(Constant.orderProducts != null &&  Constant.orderProducts.size() > 0) {
            getContext().startActivity(new Intent(getContext(), CartActivity.class));

        }
        else {
            CommonHelper.showDialog(getContext(), "My Cart", "There is not Products Available in your cart.", new DialogButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }), null);
        }

        // super is never called, so child views get no touch events. Returning false on the down
        // event leaves this view without the rest of the gesture, so the check runs once per
        // press.
        return false;
    }
}
