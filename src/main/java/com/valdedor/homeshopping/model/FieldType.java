/*
 * Three kinds of field: select, text, or none.
 */
package com.valdedor.homeshopping.model;

public enum FieldType {
    Select, Text, None
}
