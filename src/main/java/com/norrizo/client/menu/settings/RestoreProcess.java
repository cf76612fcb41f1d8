package com.norrizo.client.menu.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.norrizo.client.Globals;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.R;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.BackupsListResponse;
import com.norrizo.client.dialogs.PINCodeDialog;
import com.norrizo.client.dialogs.RestoreDialog;
import com.norrizo.data.BroadCastMessage;

/**
 * Restores the CU configuration from a backup: the user picks the backup (when the CU keeps several),
 * confirms with the PIN code (PINCodeDialog sends "restore"), then the CU restores it.
 */
public class RestoreProcess {

    private Activity activity;
    private boolean multiBackups;
    private ProcessDoneListener processDoneListener;

    private String restoreName;
    private boolean backupSelected = false;
    private boolean restoreStarted = false;

    private BroadcastReceiver pinCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"PINCodeDialog".equalsIgnoreCase(intent.getStringExtra("sb-source"))) {
                return;
            }
            Parcelable p = intent.getParcelableExtra("sb-param");
            if (p instanceof BroadCastMessage && Globals.RESTORE_CU_MESSAGE.equalsIgnoreCase(((BroadCastMessage) p).message)) {
                restoreStarted = true;
                restore();
            }
        }
    };

    public RestoreProcess(Activity activity, boolean multiBackups, ProcessDoneListener processDoneListener) {
        this.activity = activity;
        this.multiBackups = multiBackups;
        this.processDoneListener = processDoneListener;
    }

    public void startProcess() {
        if (!multiBackups) {
            askPinCode("");
            return;
        }

        CuInterface.getBackupsList(new CuResponseHandler() {
            @Override
            public void onReceive(final Object response, final boolean isError) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isError) {
                            finish(true);
                            return;
                        }
                        RestoreDialog restoreDialog = new RestoreDialog(activity, (BackupsListResponse) response, new RestoreDialog.OnRestoreSelect() {
                            @Override
                            public void onSelect(String restoreFile) {
                                backupSelected = true;
                                askPinCode(restoreFile);
                            }
                        });
                        restoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!backupSelected) {
                                    processDoneListener.onDone();
                                }
                            }
                        });
                        restoreDialog.show();
                    }
                });
            }
        });
    }

    private void askPinCode(String name) {
        restoreName = name;
        LocalBroadcastManager.getInstance(NorriZoApp.app).registerReceiver(pinCodeReceiver, new IntentFilter(Globals.LOCAL_BROADCAST_RECEIVER_ID));

        PINCodeDialog pinCodeDialog = new PINCodeDialog(activity, PINCodeDialog.DialogMode.CENTRAL_UNIT_RESTORE);
        // the PIN dialog sends "restore" before it closes
        pinCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!restoreStarted) {
                    LocalBroadcastManager.getInstance(NorriZoApp.app).unregisterReceiver(pinCodeReceiver);
                    processDoneListener.onDone();
                }
            }
        });
        pinCodeDialog.show();
    }

    private void restore() {
        LocalBroadcastManager.getInstance(NorriZoApp.app).unregisterReceiver(pinCodeReceiver);

        CuInterface.restoreCUDataFromBackUp(restoreName, new CuResponseHandler() {
            @Override
            public void onReceive(Object response, final boolean isError) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish(isError);
                    }
                });
            }
        });
    }

    private void finish(boolean isError) {
        Toast.makeText(activity, activity.getString(isError ? R.string.operation_failed : R.string.done), Toast.LENGTH_LONG).show();
        processDoneListener.onDone();
    }
}
