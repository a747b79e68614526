/*
 * One eagerly built instance holds the activity; the three public show methods only choose a toast
 * length and share one private path.
 */
package com.netease.avg.sdk.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Holds the host activity that NTAvg.init gets and shows the SDK's short texts on it as toasts,
 * on the UI thread whatever thread calls. Before init there is nowhere to show them.
 */
public class ActivityUtils {

    private static final ActivityUtils sInstance = new ActivityUtils();

    private Activity mActivity;

    public static void init(Activity activity) {
        sInstance.mActivity = activity;
    }

    public static ActivityUtils getInstance() {
        return sInstance;
    }

    /**
     * A brief result, such as a charge's outcome.
     */
    public void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * A message to read, such as the server's reason or a missing app.
     */
    public void showMessage(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    /**
     * A notice about the connection.
     */
    public void showNotice(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private void show(final String text, final int duration) {
        // Read once into a local, so an init running meanwhile cannot change which activity the
        // posted toast uses.
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the toast at once on the UI thread and posts it from any other
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast outlives the activity.
                Toast.makeText(activity.getApplicationContext(), text, duration).show();
            }
        });
    }
}
