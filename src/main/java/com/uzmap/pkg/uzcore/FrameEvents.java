/*
 * The names of the page events that a frame knows.
 */
package com.uzmap.pkg.uzcore;

public class FrameEvents {

    /**
     * Each constant carries the event name that page listeners register under. TouchHelper looks
     * listeners up by that name.
     */
    public enum Type {
        PRESS("keypress"),
        SWIPE_LEFT("swipeleft"),
        SWIPE_RIGHT("swiperight"),
        SWIPE_UP("swipeup"),
        SWIPE_DOWN("swipedown");

        public final String eventName;

        Type(String eventName) {
            this.eventName = eventName;
        }
    }

    public static boolean isViewAppear(String type) {
        // The tests use equals on the literal, so null or a different case, such as "ViewAppear",
        // gives false.
        return "viewappear".equals(type);
    }

    public static boolean isFocusChange(String type) {
        return "focuschange".equals(type);
    }

    public static boolean isScrollToBottom(String type) {
        return "scrolltobottom".equals(type);
    }
}
