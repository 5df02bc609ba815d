/*
 * Holds one configurable field attached to an ordered product, with every value, including file
 * names, kept as a plain public string.
 */
package com.valdedor.homeshopping.OrderModule;

public class configurableFieldModel {
    public String fieldid;
    public String fieldname;
    public String fieldtype;
    public String productid;
    public String textcontents;
    public String fieldselectoptions;
    public String originalfilename;
    public String filename;
}
