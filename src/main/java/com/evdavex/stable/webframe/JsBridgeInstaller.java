/*
 * Gives a frame's page its bridge object, named "bridge" with the app's suffix, when the app's
 * feature is on.
 */
package com.evdavex.stable.webframe;

import com.evdavex.stable.kit.JsBridge;

class JsBridgeInstaller {

    static void install(WebFrame frame, boolean enabled, String suffix) {
        if (enabled) {
            frame.addJsBridge(new JsBridge(frame), "bridge" + suffix);
        }
    }

    static void uninstall(WebFrame frame) {
        frame.removeJsBridge("bridge" + frame.getFrameInfo().getSuffix());
    }
}
