/*
 * How a URL is loaded: the change URL announced before it, and the extra HTTP headers.
 */
package com.evdavex.stable.util;

import java.util.Map;

public class LoadParams {

    private final String changeUrl;
    private final Map<String, String> headers;

    public LoadParams(String changeUrl, Map<String, String> headers) {
        this.changeUrl = changeUrl;
        this.headers = headers;
    }

    public String getChangeUrl() {
        return changeUrl;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
