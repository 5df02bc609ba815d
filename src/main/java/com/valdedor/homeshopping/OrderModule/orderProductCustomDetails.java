/*
 * Three string fields attached to an order line through orderDetail.
 */
package com.valdedor.homeshopping.OrderModule;

public class orderProductCustomDetails {
    public String product_item_no;
    public String cost;
    public String vendor;
}
