/*
 * The scripts that time a page inside it: start sets the start mark, collect returns the marks as
 * JSON.
 */
package com.evdavex.stable.script;

public class TimingScript {

    public static String getStartScript() {
        return "window.__timing={start:Date.now(),marks:{}};";
    }

    public static String getCollectScript() {
        return "(function(){var t=window.__timing||{marks:{}};t.end=Date.now();return JSON.stringify(t);})()";
    }
}
