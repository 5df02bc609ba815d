/*
 * Login dialog hooks: open the dialog with a callback, and react when it is dismissed.
 */
package com.valdedor.homeshopping.model;

public interface LoginInterface {
    void onDismiss();

    void openLoginDialog(CallbackInterface callback);
}
