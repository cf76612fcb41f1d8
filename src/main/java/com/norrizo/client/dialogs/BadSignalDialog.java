package com.norrizo.client.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.norrizo.client.NorriZoApp;
import com.norrizo.client.R;
import com.norrizo.client.widgets.SignalQuality;
import com.norrizo.data.UnitItem;

/**
 * Warns that a unit being paired has a weak signal; the user cancels the pairing or continues it.
 * The answer goes out as a local broadcast ("cancel" or "continue").
 */
public class BadSignalDialog extends Dialog {

    public final static String NOTIFICATION_ID = BadSignalDialog.class.getSimpleName();

    public BadSignalDialog(Activity activity, UnitItem unitItem) {
        super(activity, R.style.switchDialog);
        setContentView(R.layout.dialog_bad_signal);
        setCancelable(false);

        ((SignalQuality) findViewById(R.id.signalQuality)).setValue(unitItem.rssiEu);

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswer("cancel");
            }
        });

        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswer("continue");
            }
        });
    }

    private void sendAnswer(String answer) {
        Intent intent = new Intent("norrizo-local-broadcast-messages");
        intent.putExtra("sb-source", NOTIFICATION_ID);
        intent.putExtra("sb-param", answer);
        LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(intent);
        dismiss();
    }
}
