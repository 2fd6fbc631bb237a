/*
 * Builds the progress dialog in code: a vertical, centred layout with a ProgressBar and an
 * optional TextView, set as the content of a title-less Dialog and shown at once. Callers keep the
 * returned dialog so they can dismiss it later.
 */
package com.dalvimex.tunisieemploi.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress dialog: a spinner, and the message under it when there is one.
 */
public class ProgressHUD extends Dialog {

    /**
     * Private, so a dialog is only made through show, which fills in its content before showing
     * it.
     */
    private ProgressHUD(Context context) {
        super(context);
    }

    /**
     * Builds the dialog and shows it.
     */
    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD hud = new ProgressHUD(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 20 dp of padding in pixels: on a density of 2 this is 40 px, and the cast drops any
        // fraction.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(indeterminate);
        layout.addView(spinner);
        // A null or empty message adds no TextView, leaving the spinner alone.
        if (message != null && message.length() > 0) {
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
        }
        // Must come before setContentView, since Android refuses window features once content is
        // set.
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hud.setContentView(layout);
        // Set before show, so cancel rules and the listener already apply while the dialog is on
        // screen.
        hud.setCancelable(cancelable);
        hud.setOnCancelListener(cancelListener);
        hud.show();
        return hud;
    }
}
