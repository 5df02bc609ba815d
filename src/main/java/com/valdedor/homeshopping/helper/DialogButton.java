/*
 * Pairs a button label with its click listener, both fixed at construction, so
 * CommonHelper.showDialog can hand each one to AlertDialog.Builder as a positive or negative
 * button.
 */
package com.valdedor.homeshopping.helper;

import android.content.DialogInterface;

/**
 * A button for CommonHelper.showDialog: its label and click listener.
 */
public class DialogButton {
    private String title;
    private DialogInterface.OnClickListener listener;

    public DialogButton(String title, DialogInterface.OnClickListener listener) {
        this.title = title;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public DialogInterface.OnClickListener getListener() {
        return listener;
    }
}
