/*
 * Plain address record with every value, ids and item count included, held as a string;
 * vendorModel keeps two of these, in orderaddress and shippingaddress.
 */
package com.valdedor.homeshopping.OrderModule;

public class orderAddress {
    public String first_name;
    public String last_name;
    public String company;
    public String address_1;
    public String address_2;
    public String city;
    public String state;
    public String state_id;
    public String zip;
    public String country_id;
    public String country;
    public String phone;
    public String email;
    public String total_items;
}
