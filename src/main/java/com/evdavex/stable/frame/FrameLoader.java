/*
 * Told when its frame appears, disappears, or has an event result.
 */
package com.evdavex.stable.frame;

import com.evdavex.stable.event.EventResult;

public interface FrameLoader {

    void onAppear();

    void onDisappear();

    void onEvent(EventResult result, boolean flag);
}
