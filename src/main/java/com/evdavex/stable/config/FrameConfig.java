/*
 * Settings of a frame or its window, as a JSON object; null gives an empty one.
 */
package com.evdavex.stable.config;

import org.json.JSONObject;

public class FrameConfig {

    public final JSONObject values;

    public FrameConfig(JSONObject values) {
        this.values = values != null ? values : new JSONObject();
    }
}
