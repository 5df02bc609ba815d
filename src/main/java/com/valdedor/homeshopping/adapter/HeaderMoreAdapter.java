/*
 * Backs the list in HeaderMoreDialog: each row shows a title and an icon and, when tapped, runs
 * the action fixed for its position in onItemClick. Positions 0 to 4 map to home, cart, account,
 * deals and the More dialog, so the item list must keep that order. The account entry goes through
 * the DrawerActivity found beneath the context, because openAccount and its login flow live there.
 */
package com.valdedor.homeshopping.adapter;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.CartActivity;
import com.valdedor.homeshopping.activity.DealCategoryActivity;
import com.valdedor.homeshopping.activity.DrawerActivity;
import com.valdedor.homeshopping.activity.MainActivity;
import com.valdedor.homeshopping.dialog.MoreDialog;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.HeaderMoreItemModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.widget.CustomTextView;

import java.util.List;

/**
 * Rows of HeaderMoreDialog (Home, My Cart, My Account, Deals, More, in that order). The dialog
 * sets no item listener, so each row handles its own click; the dialog stays open behind.
 */
public class HeaderMoreAdapter extends ArrayAdapter<HeaderMoreItemModel> {

    /**
     * The layout chosen by the caller; getView inflates it for each new row.
     */
    private int resource;

    public HeaderMoreAdapter(Context context, int resource, List<HeaderMoreItemModel> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        HeaderMoreItemModel item = getItem(position);
        ((CustomTextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(item.getImage());
        // Set on every bind so a reused row acts for its new position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
        return convertView;
    }

    private void onItemClick(int position) {
        switch (position) {
            case 0:
                Intent intent = new Intent(getContext(), MainActivity.class);
                // If MainActivity is already in the task, the activities above it are finished and
                // the user lands back on home.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
                break;
            case 1:
                // The cart opens only when it holds at least one product; a null or empty
                // orderProducts shows a dialog whose OK just closes it.
                if (Constant.orderProducts != null && Constant.orderProducts.size() > 0) {
                    getContext().startActivity(new Intent(getContext(), CartActivity.class));
                } else {
                    CommonHelper.showDialog(getContext(), "My Cart", "There is not Products Available in your cart.", new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }), null);
                }
                break;
            case 2:
                // openAccount belongs to DrawerActivity and is not on Context, hence the unwrap.
                getDrawerActivity().openAccount();
                break;
            case 3:
                getContext().startActivity(new Intent(getContext(), DealCategoryActivity.class));
                break;
            case 4:
                new MoreDialog(getContext()).showDialog();
                break;
        }
    }

    /**
     * The dialog hands over its themed wrapper of the activity, so unwrap it.
     */
    private DrawerActivity getDrawerActivity() {
        Context context = getContext();
        // Walks down the chain of ContextWrapper base contexts until it reaches the
        // DrawerActivity.
        while (!(context instanceof DrawerActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (DrawerActivity) context;
    }
}
