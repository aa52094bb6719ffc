/*
 * Builds the JSON text of an event's extra, one value at a time.
 */
package com.evdavex.stable.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParams {

    private final JSONObject json = new JSONObject();

    public void put(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String build() {
        return json.toString();
    }
}
