/*
 * User centre screen that opens on AccountBindFragment and stays open after a 1168 result.
 */
package com.netease.a14.activity;

import android.support.v4.app.Fragment;

import com.netease.a14.fragment.AccountBindFragment;

/**
 * The user centre that AVG.showUserCenter opens: AccountBindFragment, which reloads the account
 * when a screen it started ends with 1168.
 */
public class UserCenterActivity extends A13SdkFragmentActivity {

    @Override
    protected Fragment firstFragment() {
        // This turns off the base class's close on 1168, so the fragment gets the result and the
        // screen stays open.
        mCloseWhenDone = false;
        return new AccountBindFragment();
    }
}
