/*
 * What frames ask of the app: its name and its permissions.
 */
package com.uzmap.pkg.uzcore;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppContext {

    private final Context context;

    private AppContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppContext from(Context context) {
        return new AppContext(context);
    }

    // The app's label.
    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    // A page may read the location only when the app holds ACCESS_FINE_LOCATION.
    public boolean handleGeolocation(FrameView frame, String url, String id, String referrer, String locale, long length) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
