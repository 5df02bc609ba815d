/*
 * Shipping charge record for an order, with method, costs, handling, tax and zone all held as
 * strings; vendorModel refers to one through its ordershipping field.
 */
package com.valdedor.homeshopping.OrderModule;

public class orderShipping {
    public String method;
    public String module;
    public String base_cost;
    public String cost_ex_tax;
    public String cost_inc_tax;
    public String base_handling_cost;
    public String handling_cost_ex_tax;
    public String handling_cost_inc_tax;
    public String handling_cost_tax;
    public String handling_cost_tax_class_id;
    public String tax;
    public String tax_class_id;
    public String total_shipped;
    public String order_id;
    public String shipping_zone_id;
    public String shipping_zone_name;
}
