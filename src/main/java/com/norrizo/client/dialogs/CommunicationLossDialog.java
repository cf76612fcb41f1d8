package com.norrizo.client.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.norrizo.client.R;

/**
 * Shown while the connection to the CU is lost (cancelable, closed on reconnect), or when the CU can no
 * longer be used as it is (not cancelable).
 */
public class CommunicationLossDialog extends Dialog {

    static CommunicationLossDialog alert;

    TextView messageTextView;

    public static boolean isShown() {
        return alert != null && alert.isShowing();
    }

    public CommunicationLossDialog(Activity activity, boolean cancelable) {
        super(activity, R.style.communicationLossDialog);
        setContentView(R.layout.dialog_communication_loss);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(cancelable);

        messageTextView = (TextView) findViewById(R.id.messageTextView);
        findViewById(R.id.progressBar).setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    public void setMassage(String message) {
        messageTextView.setText(message);
    }

    @Override
    public void show() {
        alert = this;
        super.show();
    }
}
