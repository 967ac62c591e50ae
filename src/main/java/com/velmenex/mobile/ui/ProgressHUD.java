/*
 * Adds nothing to Dialog; ProgressUtil gives it its window feature, layout, message and cancel
 * behaviour.
 */
package com.velmenex.mobile.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * A small dialog with a spinner and a message, shown by ProgressUtil.
 */
public class ProgressHUD extends Dialog {
    public ProgressHUD(Context context) {
        super(context);
    }
}
