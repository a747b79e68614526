/*
 * Confirmation dialog built from a layout resource. Its two buttons each close the dialog and then
 * call the matching Listener method. The caller gives the ok button's text and colour.
 */
package com.netease.a14.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.a14.util.CommomUtil;

/**
 * The "are you sure" dialog: a message, an ok button with the caller's word and colour, and a
 * cancel button. Either button closes it and then tells the listener.
 */
public class MakeSureDialog extends Dialog {

    public interface Listener {
        void ok();

        void cancel();
    }

    public MakeSureDialog(Activity activity, String message, final Listener listener, String okText, String okColor) {
        super(activity);
        // This must come before setContentView, or Android throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(CommomUtil.getLayoutResourceId(activity, "make_sure_dialog_layout"));
        ((TextView) findViewById(CommomUtil.getIdResourceId(activity, "message"))).setText(message);
        TextView ok = (TextView) findViewById(CommomUtil.getIdResourceId(activity, "ok"));
        ok.setText(okText);
        // okColor must be a string Color.parseColor accepts, such as "#FF0000"; anything else
        // throws IllegalArgumentException.
        ok.setTextColor(Color.parseColor(okColor));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so the listener can open another
                // dialog or finish the activity. A null listener throws only when a button is
                // clicked.
                dismiss();
                listener.ok();
            }
        });
        // The dialog stays cancelable, so the back button closes it without calling either
        // listener method.
        findViewById(CommomUtil.getIdResourceId(activity, "cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.cancel();
            }
        });
    }
}
