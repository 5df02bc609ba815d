/*
 * Shows the products of one deal category, rebuilt from a JSON string passed in the category
 * extra. If parsing fails, it instead shows an error dialog whose button closes the screen.
 */
package com.valdedor.homeshopping.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.valdedor.homeshopping.fragment.DealProductFragment;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.DealCategoryModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DealProductActivity extends DrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback title that stays in place if the category cannot be parsed.
        setTitle("Deal Products");

        try {
            // Malformed JSON throws JSONException here, so no fragment is added and the catch
            // shows the dialog.
            DealCategoryModel category = new DealCategoryModel(new JSONObject(getIntent().getStringExtra("category")));
            setTitle(category.getTitle());

            DealProductFragment fragment = new DealProductFragment();
            fragment.setCategory(category);
            changeFragment(fragment);
        } catch (JSONException e) {
            e.printStackTrace();
            CommonHelper.showDialog(this, "Deal Products", "Invalid Category",
                    new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }),
                    null);
        }
        // Runs on both paths, so a failed parse tracks Deal Products Deal Screen, while a parsed
        // category tracks its own title followed by Deal Screen.
        sendTrackingMessage(this.getTitle()+" Deal Screen");
    }
}
