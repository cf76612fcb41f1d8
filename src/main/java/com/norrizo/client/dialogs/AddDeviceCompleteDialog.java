package com.norrizo.client.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrizo.client.R;

/**
 * Shows the registration code of a newly added device, with its QR code; the caller fills the views and
 * sets what the Send and Done buttons do.
 */
public class AddDeviceCompleteDialog extends Dialog {

    public TextView registrationCodeTextView;
    public ImageView registrationCodeQR;
    public Button sendButton;
    public Button doneButton;

    public AddDeviceCompleteDialog(Activity activity) {
        super(activity, R.style.switchDialog);
        setContentView(R.layout.dialog_add_device_complete);

        registrationCodeTextView = findViewById(R.id.registrationCodeTextView);
        registrationCodeQR = findViewById(R.id.registrationCodeQR);
        sendButton = findViewById(R.id.sendButton);
        doneButton = findViewById(R.id.doneButton);
    }
}
