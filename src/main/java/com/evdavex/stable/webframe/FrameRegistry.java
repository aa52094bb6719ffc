/*
 * The frames that are alive: registered by initBridge, unregistered on release.
 */
package com.evdavex.stable.webframe;

import java.util.ArrayList;
import java.util.List;

public class FrameRegistry {

    public interface Listener {
    }

    private static final List<Listener> frames = new ArrayList<>();

    public static void register(Listener frame) {
        frames.add(frame);
    }

    public static void unregister(Listener frame) {
        frames.remove(frame);
    }
}
