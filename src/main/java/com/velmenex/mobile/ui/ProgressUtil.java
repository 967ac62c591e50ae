/*
 * A single static helper builds a ProgressHUD, shows it at once and returns it, so the caller
 * keeps it to dismiss later.
 */
package com.velmenex.mobile.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.velmenex.mobile.R;

public class ProgressUtil {
    /**
     * Shows a progress dialog with the message of messageId and returns it.
     */
    public static ProgressHUD show(Context context, int messageId, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD hud = new ProgressHUD(context);
        // requestWindowFeature must come before setContentView, or the dialog throws.
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hud.setContentView(R.layout.progress_hud);
        ((TextView) hud.findViewById(R.id.progress_message)).setText(messageId);
        hud.setCancelable(cancelable);
        // A null listener is allowed; a cancelable dialog then simply closes on back.
        hud.setOnCancelListener(cancelListener);
        hud.show();
        return hud;
    }
}
