/*
 * Connection listener bound to a MainActivity.RefreshThread: when the connection fails, the
 * activity shows its communication-loss dialog, and when a connection succeeds, the thread's
 * pauseFlag is cleared.
 */
package com.norrizo.client;

import com.norrizo.client.cuInterface.connection.ConnectionErrorType;
import com.norrizo.client.cuInterface.connection.CuConnectionManager;

class MainActivityRefreshThreadClosure implements CuConnectionManager.CuConnectionListener {
    final MainActivity.RefreshThread refreshThread;

    MainActivityRefreshThreadClosure(MainActivity.RefreshThread refreshThread) {
        this.refreshThread = refreshThread;
    }

    @Override
    public void onFailed(ConnectionErrorType connectionError) {
        refreshThread.activity.showCommunicationLossDialog(refreshThread.activity.getResources().getString(R.string.msg_lost_connection));
    }

    @Override
    public void onConnect(CuConnectionManager.ConnectionMode connectionType) {
        refreshThread.pauseFlag = false;
    }
}
