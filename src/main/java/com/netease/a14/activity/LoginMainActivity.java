/*
 * Login screen that takes its device id from the starting intent and shows MainLoginFragment
 * first; closing on 1168 comes from the base class.
 */
package com.netease.a14.activity;

import android.support.v4.app.Fragment;

import com.netease.a14.AVG;
import com.netease.a14.fragment.MainLoginFragment;

/**
 * The login screen that AVG.showLoginView opens: it shows MainLoginFragment for the device id in
 * the "uni_id" extra, and closes when a login screen it started ends with 1168 (logged in).
 */
public class LoginMainActivity extends A13SdkFragmentActivity {

    @Override
    protected Fragment firstFragment() {
        // firstFragment runs only on a fresh start, so a recreated screen does not set sDeviceId
        // again.
        AVG.sDeviceId = getIntent().getStringExtra("uni_id");
        return new MainLoginFragment();
    }
}
