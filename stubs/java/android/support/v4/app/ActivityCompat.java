package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat, which no registry here serves: the request
 * goes to the framework's own Activity.requestPermissions.
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // There is no fallback below API 23, unlike ActivityCompat.
        activity.requestPermissions(permissions, requestCode);
    }
}
