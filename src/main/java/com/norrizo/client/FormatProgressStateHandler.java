/*
 * Progress-dialog callback for formatting the central unit: it lends the receiver's activity to
 * the dialog and restarts the app when the action ends.
 */
package com.norrizo.client;

import android.app.Activity;

import com.norrizo.client.dialogs.ProgressDialog;

class FormatProgressStateHandler implements ProgressDialog.StateHandler {
    final MainActivityMessageReceiver receiver;

    FormatProgressStateHandler(MainActivityMessageReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onActionEnd() {
        Globals.restartApp(receiver.activity);
    }

    @Override
    public Activity getActivity() {
        return receiver.activity;
    }

}
