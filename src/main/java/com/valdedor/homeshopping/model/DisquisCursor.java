/*
 * Wraps a cursor JSON object; it adds no accessors of its own.
 */
package com.valdedor.homeshopping.model;

import org.json.JSONObject;

public class DisquisCursor extends CommonModel {
    public DisquisCursor(JSONObject object) {
        super(object);
    }
}
