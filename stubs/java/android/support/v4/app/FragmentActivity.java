package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity, which no registry here serves. Glide 3's
 * Glide.with overloads name this type; the app's activities are not of it.
 */
public class FragmentActivity extends Activity {
}
