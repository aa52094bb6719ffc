/*
 * The pending event of a frame: set active with its id, code and extra, or cleared.
 */
package com.evdavex.stable.kit;

public class EventState {

    private boolean active;
    private String id;
    private int code;
    private CharSequence extra;

    public void update(boolean active, String id, int code, CharSequence extra) {
        this.active = active;
        this.id = id;
        this.code = code;
        this.extra = extra;
    }

    public boolean hasEvents() {
        return active;
    }
}
