/*
 * ProgressDialog that the user cannot dismiss.
 */
package com.netease.a14.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * The account screens' "busy" dialog: a spinner with the screen's message, shown while a request
 * runs. Only the code closes it.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(FragmentActivity activity) {
        super(activity);
        // The back button and taps outside do not close it, so the code must call dismiss.
        setCancelable(false);
    }
}
