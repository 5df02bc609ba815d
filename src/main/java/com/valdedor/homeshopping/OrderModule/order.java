/*
 * Wraps a list of vendorModel records under a single orders field.
 */
package com.valdedor.homeshopping.OrderModule;

import java.util.List;

public class order {
    public List<vendorModel> orders;
}
