/*
 * A page's listener for one event type: the type, its extra as JSON, and the callback that the page
 * is answered through. Consumed once a frame part has kept it.
 */
package com.evdavex.stable.event;

import android.webkit.ValueCallback;

import org.json.JSONObject;

public class Event {

    public final String type;
    private final JSONObject extra;
    private final ValueCallback<String> callback;
    private boolean consumed;

    public Event(String type, JSONObject extra, ValueCallback<String> callback) {
        this.type = type;
        this.extra = extra;
        this.callback = callback;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void consume() {
        consumed = true;
    }

    // 0 when the extra or the value is missing.
    public int getInt(String name) {
        return extra != null ? extra.optInt(name) : 0;
    }

    public void fire(String value) {
        callback.onReceiveValue(value);
    }
}
