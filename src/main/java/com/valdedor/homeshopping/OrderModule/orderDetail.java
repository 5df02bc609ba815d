/*
 * One order line as public fields: prices, totals and quantity are all strings, so any arithmetic
 * needs parsing first. Options, custom details and configurable fields hang off it as a map and
 * two lists, none of which the class initialises.
 */
package com.valdedor.homeshopping.OrderModule;

import java.util.List;
import java.util.Map;

public class orderDetail {
    public String ordprodid;
    public String ordvendorid;
    public String ordprodvariationid;
    public String ordprodname;
    public String ordprodsku;
    public String ordprodskum;
    public String ordprodweight;
    public String base_cost_price;
    public String cost_price_ex_tax;
    public String cost_price_inc_tax;
    public String base_price;
    public String price_ex_tax;
    public String price_inc_tax;
    public String base_total;
    public String total_ex_tax;
    public String total_inc_tax;
    public String ordprodqty;
    public String ordprodtype;
    public String ordprodsupid;
    /**
     * Option values keyed by string; nothing here fixes which keys appear.
     */
    public Map<String, String> ordprodoptions;
    public String ordoriginalprice;
    public String ordproddisplayname;
    public List<orderProductCustomDetails> orderproductcustomdetails;
    public List<configurableFieldModel> orderconfigurablefields;
}
