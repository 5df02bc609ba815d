/*
 * Filter actions: by brand, by feature, by price range, or clear all filters.
 */
package com.valdedor.homeshopping.model;

public interface FilterInterface {
    void filterByBrand();

    void filterByFeature();

    void filterByPrice(int lowest, int highest);

    void clearFilter();
}
