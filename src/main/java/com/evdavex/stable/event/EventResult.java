/*
 * The result of an event, handed to a frame's loader.
 */
package com.evdavex.stable.event;

public class EventResult {

    public final String name;
    public final Object value;

    public EventResult(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
