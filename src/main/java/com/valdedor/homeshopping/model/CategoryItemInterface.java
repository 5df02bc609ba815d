/*
 * Listener that receives the CategoryModel item that was clicked.
 */
package com.valdedor.homeshopping.model;

public interface CategoryItemInterface {
    void onClick(CategoryModel item);
}
