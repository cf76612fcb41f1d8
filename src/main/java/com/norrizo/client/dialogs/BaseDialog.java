package com.norrizo.client.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.norrizo.data.UnitItem;

/**
 * Base of the unit control dialogs. A dialog opened with an ActionListener hands the chosen value back
 * through it instead of sending it.
 */
public class BaseDialog extends Dialog {

    protected ActionListener actionListener;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface ActionListener {
        void onAction(UnitItem unitItem);
    }
}
