/*
 * A no-argument callback, the type that LoginInterface.openLoginDialog takes.
 */
package com.valdedor.homeshopping.model;

public interface CallbackInterface {
    void callback();
}
