/*
 * Top-level order record held in the order wrapper's list: customer, payment, currency and billing
 * values sit flat on the class, while line items, two addresses and shipping hang off nested
 * objects. Every amount and count is a String, and nothing in the class ties total or ordtotalqty
 * to the orderdetail lines.
 */
package com.valdedor.homeshopping.OrderModule;

import java.util.List;

public class vendorModel {
    public String ordvendorid;
    public String ordcustid;
    public String ordcustmessage;
    public String ordgeoipcountry;
    public String ordgeoipcountrycode;
    public String ordipaddress;
    public String orderpaymentmodule;
    public String orderpaymentmethod;
    public String ordcurrencyid;
    public String orddefaultcurrencyid;
    public String ordbillfirstname;
    public String ordbilllastname;
    public String ordbillcompany;
    public String ordbillstreet1;
    public String ordbillsuburb;
    public String ordbillstate;
    public String ordbillstateid;
    public String ordbillzip;
    public String ordbillcountry;
    public String ordbillcountrycode;
    public String ordbillcountryid;
    public String ordbillemail;
    public String ordbillphone;
    public String ordtotalqty;
    public String from_application;
    public String total;
    /**
     * Line items for this record; nothing initialises the list, so it stays null until assigned.
     */
    public List<orderDetail> orderdetail;
    /**
     * Both addresses share the orderAddress type, so the same fields describe each.
     */
    public orderAddress orderaddress;
    public orderAddress shippingaddress;
    public orderShipping ordershipping;
    public String shipping_address_count;
    public String shipping_cost_ex_tax;
    public String shipping_cost_inc_tax;
    public String total_inc_tax;
    public String total_ex_tax;
    public String subtotal_inc_tax;
    public String subtotal_ex_tax;
    public String paymentvia;
    public String paytype;
    public String mobile;
    public String email;
    public String shipid;
}
