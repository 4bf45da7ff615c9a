/*
 * Adds nothing to ProgressDialog, so it shows, cancels and takes messages exactly as
 * ProgressDialog does.
 */
package com.lorratix.lightstudio;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog of the pages that send settings to the lights.
 */
public class ImDialog extends ProgressDialog {
    public ImDialog(Context context) {
        super(context);
    }
}
