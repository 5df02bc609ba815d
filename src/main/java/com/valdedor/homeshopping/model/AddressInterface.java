package com.valdedor.homeshopping.model;

/**
 * Callbacks for acting on an address, by its position in the adapter.
 */
public interface AddressInterface {
    void edit(int position);

    void remove(int position);
}
