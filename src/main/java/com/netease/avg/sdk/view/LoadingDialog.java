/*
 * A dialog with no title over the given activity, whose look comes from the avg_loading_dialog
 * layout.
 */
package com.netease.avg.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.netease.avg.sdk.R;

/**
 * The "loading" dialog shown while a share picture or an ad is made ready. Only the code closes it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.avg_loading_dialog);
        // This covers the back key as well as touches outside the dialog.
        setCancelable(false);
    }
}
