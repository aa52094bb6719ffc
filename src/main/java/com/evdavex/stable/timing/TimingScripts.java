/*
 * A script is marked for timing when it starts with a comment "timing:NAME" that names its mark.
 */
package com.evdavex.stable.timing;

public class TimingScripts {

    private static final String PREFIX = "/*timing:";

    public static boolean isMarked(String script) {
        return script != null && script.startsWith(PREFIX);
    }

    // null when the comment is not closed.
    public static String extractMarker(String script) {
        int end = script.indexOf("*/", PREFIX.length());
        return end < 0 ? null : script.substring(PREFIX.length(), end);
    }
}
