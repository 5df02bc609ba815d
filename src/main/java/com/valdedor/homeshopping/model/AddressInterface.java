package com.valdedor.homeshopping.model;

/**
 * Callbacks for acting on an address, by its shipid.
 */
public interface AddressInterface {
    void edit(int id);

    void remove(int id);
}
