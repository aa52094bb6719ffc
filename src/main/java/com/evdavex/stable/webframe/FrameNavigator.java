/*
 * Moves between the pages of a frame; set on a frame by its caller.
 */
package com.evdavex.stable.webframe;

public interface FrameNavigator {
}
