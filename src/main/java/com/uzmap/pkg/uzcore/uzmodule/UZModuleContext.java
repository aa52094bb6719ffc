/*
 * The arguments of one module call from the page, parsed from JSON; text that is no JSON object
 * gives none.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {

    public final JSONObject params;

    public UZModuleContext(String json) {
        JSONObject params;
        try {
            // A missing argument reads as "null", which is no object either.
            params = new JSONObject(String.valueOf(json));
        } catch (JSONException e) {
            params = new JSONObject();
        }
        this.params = params;
    }
}
