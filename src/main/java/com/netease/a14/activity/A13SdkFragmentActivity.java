/*
 * Hosts one fragment whose lifetime follows the activity's. onCreate sets up the fragment manager
 * and, on a fresh start only, adds the fragment that firstFragment picks. onActivityResult passes
 * results on and may close the screen, and onDestroy tears the manager down. Subclasses change the
 * first fragment and mCloseWhenDone.
 */
package com.netease.a14.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.netease.a14.A13SdkFragmentManager;
import com.netease.a14.util.CommomUtil;

/**
 * The activity that A13SdkFragmentManager.startActivity opens: it shows the fragment the manager
 * holds. A screen it starts that ends with 1168 (done) ends this one with 1168 too, so a flow
 * closes back to the screen that began it.
 */
public class A13SdkFragmentActivity extends FragmentActivity {

    /**
     * Whether a screen ending with 1168 ends this one too.
     */
    protected boolean mCloseWhenDone = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommomUtil.getLayoutResourceId(this, "a13_fragment_activity_layout"));
        // The manager gets this activity before getInstance is used below, and onDestroy's destroy
        // undoes this.
        A13SdkFragmentManager.init(this);
        // A screen that Android recreates gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            A13SdkFragmentManager.getInstance().addFragment(CommomUtil.getIdResourceId(this, "fragment_container"),
                    firstFragment(), false);
        }
    }

    protected Fragment firstFragment() {
        return A13SdkFragmentManager.getCurrentFragment();
    }

    /**
     * The screens are started by the activity, so FragmentActivity keeps their results; they go on
     * to the fragments here (a fragment's own requests, with a high request index, it already got).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FragmentActivity puts a fragment's index in the top 16 bits of its request code, so only
        // the activity's own requests have zero there: 5 >> 16 is 0 and is passed on, while 65541
        // >> 16 is 1 and is skipped.
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        // This runs after the fragments have had the result, so they see it before the screen
        // closes. Setting 1168 again lets the screen that started this one close in turn.
        if (resultCode == 1168 && mCloseWhenDone) {
            setResult(1168);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        A13SdkFragmentManager.destroy();
    }
}
