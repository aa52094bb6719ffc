/*
 * Keeps a frame's page listeners by event type, fires them, and turns touches into swipes.
 */
package com.evdavex.stable.frame;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evdavex.stable.event.Event;
import com.uzmap.pkg.uzcore.FrameEvents;

import java.util.HashMap;
import java.util.Map;

public class TouchHelper {

    private final Map<String, Event> listeners = new HashMap<>();

    /**
     * A move shorter than this, in pixels, is no swipe.
     */
    private final int touchSlop;

    private float downX;
    private float downY;

    public TouchHelper(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Keeps the listener under its type, replacing an older one, and consumes it.
     */
    public void handleEvent(Event e) {
        listeners.put(e.type, e);
        e.consume();
    }

    public void onEventForwarded(String type) {
        listeners.remove(type);
    }

    /**
     * @return false when no listener is kept for the name
     */
    public boolean dispatch(String name, Object extra) {
        Event listener = listeners.get(name);
        if (listener == null) {
            return false;
        }
        listener.fire(extra != null ? extra.toString() : null);
        return true;
    }

    public boolean canHandle(FrameEvents.Type type) {
        return listeners.containsKey(type.eventName);
    }

    public boolean isScrollToBottomEnabled() {
        return listeners.containsKey("scrolltobottom");
    }

    public boolean isTouchIgnored() {
        return !canHandle(FrameEvents.Type.SWIPE_LEFT) && !canHandle(FrameEvents.Type.SWIPE_RIGHT)
                && !canHandle(FrameEvents.Type.SWIPE_UP) && !canHandle(FrameEvents.Type.SWIPE_DOWN);
    }

    public void onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return;
        }
        // The longer axis of the move from the down point gives the direction.
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (Math.abs(dx) > touchSlop) {
                dispatch((dx < 0 ? FrameEvents.Type.SWIPE_LEFT : FrameEvents.Type.SWIPE_RIGHT).eventName, null);
            }
        } else if (Math.abs(dy) > touchSlop) {
            dispatch((dy < 0 ? FrameEvents.Type.SWIPE_UP : FrameEvents.Type.SWIPE_DOWN).eventName, null);
        }
    }

    public void reset() {
        listeners.clear();
    }

    public void release() {
        reset();
    }
}
