/*
 * The timing record of a frame's page, as JSON: times in ms since boot, each mark under its name.
 */
package com.evdavex.stable.timing;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public class PageTiming {

    private final JSONObject record = new JSONObject();
    private String title;

    public void start() {
        // uptimeMillis stops while the device sleeps, so the gaps between marks count only awake
        // time.
        put("start", SystemClock.uptimeMillis());
    }

    public void startPage(String url) {
        put("url", url);
        put("pageStart", SystemClock.uptimeMillis());
    }

    public void mark(String name) {
        // The marks object is created on the first mark and reused. A repeated name overwrites its
        // earlier time.
        JSONObject marks = record.optJSONObject("marks");
        if (marks == null) {
            marks = new JSONObject();
            put("marks", marks);
        }
        try {
            marks.put(name, SystemClock.uptimeMillis());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void pageLoaded() {
        put("pageLoaded", SystemClock.uptimeMillis());
    }

    public void finish() {
        put("finish", SystemClock.uptimeMillis());
    }

    public void put(String key, Object value) {
        try {
            // JSONObject.put fails on a null key or a NaN or infinite number. The failure is
            // rethrown unchecked, so callers need no try.
            record.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // The title is kept both as a field and in the record. A null title removes the key from
        // the record.
        put("title", title);
    }

    @Override
    public String toString() {
        // The record's JSON text, which is what TimingReporter writes to the log.
        return record.toString();
    }
}
