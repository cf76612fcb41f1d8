package com.norrizo.client.menu.settings;

import android.app.Activity;
import android.widget.Toast;

import com.norrizo.client.R;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Backs up the CU configuration on the CU. A CU that keeps several backups gets one named by its date.
 */
public class BackupProcess {

    private Activity activity;
    private boolean multiBackups;
    private ProcessDoneListener processDoneListener;

    public BackupProcess(Activity activity, boolean multiBackups, ProcessDoneListener processDoneListener) {
        this.activity = activity;
        this.multiBackups = multiBackups;
        this.processDoneListener = processDoneListener;
    }

    public void startProcess() {
        String name = multiBackups ? new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(new Date()) : "";

        CuInterface.backUpCUData(name, new CuResponseHandler() {
            @Override
            public void onReceive(Object response, final boolean isError) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(isError ? R.string.operation_failed : R.string.done), Toast.LENGTH_LONG).show();
                        processDoneListener.onDone();
                    }
                });
            }
        });
    }
}
