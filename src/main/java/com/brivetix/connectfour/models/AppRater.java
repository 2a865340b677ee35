/*
 * Shows a two-button dialog asking for a rating, and on the positive button opens the store page
 * for the running package.
 */
package com.brivetix.connectfour.models;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivetix.connectfour.R;

/**
 * Asks the player to rate the app; accepting opens the app's store page.
 */
public class AppRater {
    /**
     * The dialog is built on this activity, and it also starts the store intent, so it must still
     * be alive when the button is pressed.
     */
    private final Activity activity;

    public AppRater(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new MaterialDialog.Builder(activity)
                .title(R.string.rate_title)
                .content(R.string.rate_message)
                .positiveText(R.string.okay)
                .negativeText(R.string.nope)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .show();
    }
}
