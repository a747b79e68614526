/*
 * Builds a dialog without a title bar from avg_share_dialog and shows one picture in it. Every tap
 * on its six choice buttons goes to a single listener. The constructor fills the image straight
 * away, so the preview or the file must be ready before the dialog is made.
 * setOnShareClickListener can be called at any time after construction, and the listener tells the
 * buttons apart by their view id.
 */
package com.netease.avg.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.netease.avg.sdk.R;

/**
 * The dialog that offers a share picture to WeChat (wx), Moments (wxp), a QQ friend (qqhy), QZone
 * (qqzn) and Weibo (wb), or cancels it (cancel_share). It shows the given preview, or else the
 * picture at imagePath.
 */
public class ShareDialog extends Dialog {

    /**
     * These are the ids setOnShareClickListener wires. A button added to the layout reaches the
     * listener only if it is listed here.
     */
    private static final int[] BUTTONS = {R.id.wx, R.id.wxp, R.id.qqhy, R.id.qqzn, R.id.wb, R.id.cancel_share};

    public ShareDialog(Activity activity, Bitmap preview, String imagePath) {
        super(activity);
        // This must come before setContentView, because Android refuses a window feature request
        // once the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.avg_share_dialog);
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(preview != null ? preview
                : BitmapFactory.decodeFile(imagePath));
    }

    /**
     * The listener hears a tap on any of the six buttons.
     */
    public void setOnShareClickListener(View.OnClickListener listener) {
        // The same listener object goes to all six buttons and replaces any listener set on them
        // before. An id missing from the layout gives null here.
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(listener);
        }
    }
}
