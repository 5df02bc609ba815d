package com.valdedor.homeshopping.model;

import org.json.JSONObject;

/**
 * Base of the JSON-backed models. Subclass getters read the wrapped object directly.
 */
public class CommonModel {
    protected JSONObject obj;

    /**
     * Keeps the given object itself, and getObj returns that same instance, so edits made through
     * either show up in the model.
     */
    protected CommonModel(JSONObject obj) {
        this.obj = obj;
    }

    public JSONObject getObj() {
        return obj;
    }
}
