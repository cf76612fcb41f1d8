/*
 * Keeps the app's link to one central unit. It builds a network manager for the chosen connection
 * type, gives it the unit's address, and sends commands through it. A connection attempt
 * (ConnectionProcess) races three worker threads: an internal try on the stored local IP, an
 * internal try after a network search, and an external try using an address looked up from a
 * server. They report through HandleConnectionResult, which lets the first success win and reports
 * failure once all three have failed or a 30 second timer fires. On success the winning manager
 * becomes the default and a connectivity receiver is registered, so later network loss clears the
 * connected flag and regained network starts a new attempt.
 */
package com.norrizo.client.cuInterface.connection;

import android.content.Context;
import android.content.IntentFilter;

import com.crashlytics.android.Crashlytics;
import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.cuInterface.CuAsyncSend;
import com.norrizo.client.cuInterface.CuInterface;
import com.norrizo.client.cuInterface.CuResponseHandler;
import com.norrizo.client.cuInterface.protocol.NetworkChangedListener;
import com.norrizo.client.cuInterface.protocol.users.NetworkChangedObservable;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.client.network.DemoModeManager;
import com.norrizo.client.network.HttpsDefaultNetworkManager;
import com.norrizo.client.network.NetworkManager;
import com.norrizo.client.network.TcpSwitchNetworkManager;
import com.norrizo.client.network.Tcps2WayAuthNetworkManager;
import com.norrizo.client.network.TcpsNetworkManager;
import com.norrizo.client.serverInterface.CuAddress;
import com.norrizo.client.serverInterface.ServerInterface;
import com.norrizo.client.serverInterface.ServerResponseHandler;
import com.norrizo.client.splash.FindCuListener;
import com.norrizo.data.CuData;
import com.norrizo.data.GsonSerializable;
import com.norrizo.data.RemoteConnectionType;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.utils.StringTools;
import com.norrizo.utils.TestTools;

import java.util.Timer;
import java.util.TimerTask;

public class CuConnectionManager implements NetworkChangedListener{

    /**
     * Static, so every instance and the static isDemoMode share it. Besides the setters, a
     * successful connection overwrites it with TCPSwitch or TCP2Way, chosen by the class of the
     * winning manager.
     */
    private static ConnectionType connectionType = ConnectionType.TCP2Way;
    /**
     * Observers receive every value passed to SetIsConnectedToCU, even when the flag does not
     * change.
     */
    private NetworkChangedObservable networkChangedObserver;
    /**
     * Target of every Send that does not name its own manager. setConnectionType replaces it, and
     * so does a successful ConnectionProcess, which installs the manager that connected.
     */
    private NetworkManager defaultNetworkManager;
    private CentralUnitLocal mCentralUnitLocal;
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Guards against registering the receiver twice or unregistering it when it is not registered.
     */
    private boolean isNetworkListenerRegistered = false;
    private boolean isConnectedToCU = false;
    private boolean isDuringConnectingProcess = false;
    private Context mContext;
    /**
     * Set again on each registration, so the first "connected" event after registering is ignored
     * and registering does not itself start a new connection process.
     */
    private boolean firstNetworkConnectionReceiver = true;
    /**
     * The attempt currently running, or null; it is cleared through onConnectionProcessEnd when
     * the attempt finishes or is cancelled.
     */
    private ConnectionProcess connectionProcess = null;
    private ConnectionMode connectionMode = ConnectionMode.External;
    /**
     * Set by Connect and cleared by stop. While it is false, HandleConnectionResult ignores every
     * result, so attempts still running after stop cannot report a connection.
     */
    private boolean isConnectionProcessStarted = false;

    public void setContext(Context ctx) {
        mContext = ctx;
    }

    /**
     * Selects which NetworkManager subclass setConnectionType creates.
     */
    public enum ConnectionType implements GsonSerializable {
        TCP2Way,
        TCPSwitch,
        Demo,
        HTTPS,
    }

    public enum ConnectionMode {
        Internal,
        External
    }

    public CuConnectionManager() {
        networkChangedObserver = new NetworkChangedObservable();
    }


    /**
     * Updates the connection flag and notifies the network observers.
     */
    public void SetIsConnectedToCU(boolean isConnect) {
        // Only the write is locked; observers are then notified outside the monitor with the new
        // value.
        synchronized (this) {
            isConnectedToCU = isConnect;
        }
        if (networkChangedObserver != null)
            networkChangedObserver.setConnections(isConnect);
    }

    public boolean isConnectedToCU() {
        return isConnectedToCU;
    }


    public boolean isDuringConnectingProcess() {
        return isDuringConnectingProcess;
    }

    /**
     * Called from SetConnectionProcessDone after the process is marked done, so reconnectIfNeeded
     * and initiateConnectionProcess see that no attempt is active.
     */
    public void onConnectionProcessEnd() {
        connectionProcess = null;
        isDuringConnectingProcess = false;
    }

    /**
     * Marks the attempt done and stops its timer without calling its listener. Threads already
     * running go on, but their results are dropped and their managers disconnected in
     * HandleConnectionResult.
     */
    public void cancelConnectionProcess() {
        if (connectionProcess != null)
            connectionProcess.SetConnectionProcessDone();
    }

    /**
     * Cancels any attempt before disconnecting, so a late success cannot install a new manager
     * afterwards. The receiver is unregistered only if a process was started. The connected flag
     * is cleared directly, so observers are not notified here.
     */
    public void stop() {
        OrLogger.debug("[restartApp][CuConnectionManager] :STOP");
        cancelConnectionProcess();
        if (defaultNetworkManager != null)
            defaultNetworkManager.disconnect();
        if(isConnectionProcessStarted)
        unRegisterNetworkChangeReceiver();
        isConnectionProcessStarted = false;
        isConnectedToCU = false;
    }
    /**
     * Closes only the current manager; flags, mode and the network receiver stay as they are.
     */
    public void disconnect(){
        if (defaultNetworkManager != null)
            defaultNetworkManager.disconnect();
    }


    public NetworkChangedObservable getNetworkChangedObserver() {
        return networkChangedObserver;
    }


    /**
     * On network loss the flag is cleared (and observers told) only if it was set. On regain a new
     * attempt starts for the current central unit, except for the first event after the receiver
     * was registered.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {//this is what happens when network status changes..
        OrLogger.debug("[CuConnectionManager] :observers: "+networkChangedObserver.countObservers()+" isConnected :"+isConnected);
        if (!isConnected) {
            if (isConnectedToCU())
                SetIsConnectedToCU(false);

        } else {
            OrLogger.debug("[CuConnectionManager] : firstNetworkConnectionReceiver : "+firstNetworkConnectionReceiver);
            if (firstNetworkConnectionReceiver) {
                firstNetworkConnectionReceiver = false;
            } else {
                initiateConnectionProcess();
                OrLogger.debug("[CuConnectionManager] :connected : " + isConnected);
            }
        }
    }


    /**
     * A process calls at most one of these, from whichever thread delivered the deciding result,
     * and calls neither when it is cancelled.
     */
    public interface CuConnectionListener {
        public void onConnect(ConnectionMode con);

        public void onFailed(ConnectionErrorType errorType);
    }

    /**
     * A running attempt is cancelled first, which also clears isDuringConnectingProcess and
     * connectionProcess through onConnectionProcessEnd; that is why both are set again only after
     * cancelling.
     */
    public void initiateConnectionProcess(CentralUnitLocal centralUnit, CuConnectionListener cuConnectionListener) {
        if (connectionProcess != null) {
            OrLogger.error("[CuConnectionManager initiateConnectionProcess] Other connection process is active!");
            connectionProcess.SetConnectionProcessDone();
        }
        isDuringConnectingProcess = true;
        connectionProcess = new ConnectionProcess( centralUnit, cuConnectionListener);
        connectionProcess.Connect();
    }


    /**
     * Used by the network receiver and reconnectIfNeeded. Its listener ignores the outcome, so the
     * result shows only through isConnectedToCU and the observers.
     */
    private void initiateConnectionProcess() {
        initiateConnectionProcess(Globals.currentCentralUnit, new CuConnectionListener() {

            @Override

            public void onConnect(ConnectionMode con) {
                //Nothing to do here
            }

            @Override
            public void onFailed(ConnectionErrorType errorType) {
                //Nothing to do here
            }
        });


    }


    /**
     * Starts an attempt only when the app is neither connected nor already trying to connect.
     */
    public void reconnectIfNeeded() {
        OrLogger.debug("[CuConnectionManager] : isConnectedToCU : "+isConnectedToCU()+" isDuringConnectingProcess : "+isDuringConnectingProcess());
        if (!isConnectedToCU() && !isDuringConnectingProcess())
            initiateConnectionProcess();

    }

    public NetworkManager getDefaultNetworkManager() {
        return defaultNetworkManager;
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    /**
     * The mode is stored first, and setConnectionType runs before initCuAddress so the address
     * goes to the newly created manager. Demo mode gets no address.
     */
    public void setConnectionType(ConnectionType connectionType, ConnectionMode connectionMode) {
        OrLogger.debug("Set Connection Type : " + connectionType.name() + " " + connectionMode.name());


        this.connectionMode = connectionMode;
        setConnectionType(connectionType);
        if (connectionType != ConnectionType.Demo)
            initCuAddress(connectionMode);
    }

    /**
     * Disconnects the old manager and clears the connected flag (notifying observers) only when a
     * manager existed. The new manager has no address until initCuAddress runs, and the TCPSwitch
     * manager also needs its SSL context set before use.
     */
    public void setConnectionType(ConnectionType connectionType) {
        CuConnectionManager.connectionType = connectionType;
        if (defaultNetworkManager != null) {
            defaultNetworkManager.disconnect();
            SetIsConnectedToCU(false);
        }
        switch (connectionType) {
            case HTTPS:
                defaultNetworkManager = new HttpsDefaultNetworkManager();
                break;
            case TCPSwitch:
                defaultNetworkManager = new TcpSwitchNetworkManager();
                ((TcpSwitchNetworkManager) defaultNetworkManager).setSSLContext();
                break;
            case TCP2Way:
                defaultNetworkManager = new Tcps2WayAuthNetworkManager();
                break;
            case Demo:
                defaultNetworkManager = new DemoModeManager();
                break;
        }
    }

    /**
     * Marks the app connected by writing the field directly, so observers are not notified.
     */
    public void switchToDemoMode() {
        setConnectionType(CuConnectionManager.ConnectionType.Demo);
        initCuAddress(ConnectionMode.Internal);
        isConnectedToCU = true;
    }

    /**
     * initCuAddress must be initialized before using any network manager for Send function.
     */
    public void initCuAddress(ConnectionMode connectionMode) {
        // With no current central unit this returns without changing the mode or the address.
        // Otherwise defaultNetworkManager must already exist. External mode uses the remote ip and
        // port only when ip is non-empty and port is above 0; for example, ip "" with port 0 falls
        // back to CUIP with the manager's default port.
        CentralUnitLocal cu = Globals.currentCentralUnit;
        if (cu == null) {
            return;
        }
        if (connectionMode == ConnectionMode.External) {
            this.connectionMode = ConnectionMode.External;
            if (!StringTools.isNullOrEmpty(cu.ip) && cu.port > 0) {
                defaultNetworkManager.setCuAddress(cu.ip, cu.port);
            } else {
                defaultNetworkManager.setCuAddress(cu.CUIP, defaultNetworkManager.getDefaultPort());
            }
        } else {
            this.connectionMode = ConnectionMode.Internal;
            defaultNetworkManager.setCuAddress(cu.CUIP, defaultNetworkManager.getDefaultPort());
        }
    }
    /**
     * Applies the same address rule as initCuAddress, but to a given manager and unit, and leaves
     * connectionMode alone. The attempt threads use it so they can probe without touching the
     * default manager.
     */
    private void initNetworkManagerCuAddress(ConnectionMode connectionMode,NetworkManager networkManager,CentralUnitLocal centralUnit) {
        if (centralUnit == null) {
            return;
        }
        if (connectionMode == ConnectionMode.External) {
            if (!StringTools.isNullOrEmpty(centralUnit.ip) && centralUnit.port > 0) {
                networkManager.setCuAddress(centralUnit.ip, centralUnit.port);
            } else {
                networkManager.setCuAddress(centralUnit.CUIP, networkManager.getDefaultPort());
            }
        } else {
            networkManager.setCuAddress(centralUnit.CUIP, networkManager.getDefaultPort());
        }
    }

    public String getCuAddress() {
        if (defaultNetworkManager != null)
            return defaultNetworkManager.getCuAddress();
        return "0.0.0.0";

    }

    public int getCuPort() {
        return defaultNetworkManager.mCuPort;
    }


    public boolean isExternal() {
        return connectionMode.equals(ConnectionMode.External);
    }

    public boolean isInternal() {
        return connectionMode.equals(ConnectionMode.Internal);
    }


    /**
     * Reads the shared static type, so it answers the same for every instance.
     */
    public static boolean isDemoMode() {
        if (connectionType != null)
            return connectionType.equals(ConnectionType.Demo);
        return false;
    }

    public String getWifiLocalIpAddress() {
        return defaultNetworkManager.getWifiLocalIpAddress();
    }

    public boolean isNetworkManagerNull() {
        return defaultNetworkManager == null;
    }

    /**
     * The extra true argument marks this send as a cancel command. run() is invoked directly
     * rather than on a new thread.
     */
    public void SendCancel(String cmd, final CuAsyncSend.ResponseHandler handler) {
        new CuAsyncSend(cmd, handler, true, defaultNetworkManager).run();
    }

    public void Send(String cmd, final CuAsyncSend.ResponseHandler handler) {
        new CuAsyncSend(cmd, handler, defaultNetworkManager).run();
    }

    public void Send(String cmd, int timeout, final CuAsyncSend.ResponseHandler handler) {
        new CuAsyncSend(cmd, timeout, handler, defaultNetworkManager).run();
    }

    /**
     * Sends through a caller-chosen manager instead of the default one.
     */
    public void Send(String cmd, int timeout, NetworkManager nm, final CuAsyncSend.ResponseHandler handler) {
        new CuAsyncSend(cmd, timeout, handler, nm).run();
    }

    /**
     * Needs setContext to have been called. It is called only after a successful connection, which
     * makes the receiver's later events reconnect or drop the link.
     */
    private void registerNetworkChangeReceiver() {
        if (isNetworkListenerRegistered)
            return;
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver(this);
        firstNetworkConnectionReceiver = true;
        mContext.registerReceiver(networkChangeReceiver, intentFilter);
        isNetworkListenerRegistered = true;
        OrLogger.debug("[CuConnectionManager] registerNetworkChangeReceiver ON");
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that exception is swallowed, and the flag is cleared either way.
     */
    private void unRegisterNetworkChangeReceiver() {
        if (!isNetworkListenerRegistered)
            return;
        try {
            mContext.unregisterReceiver(networkChangeReceiver);
        } catch (IllegalArgumentException e) {

        };
        isNetworkListenerRegistered = false;
        OrLogger.debug("[CuConnectionManager] registerNetworkChangeReceiver OFF");

    }




    /**
     * One connection attempt. Its counters and flags are changed under the process's own monitor
     * in HandleConnectionResult, and it reads and writes the outer manager's fields.
     */
    public class ConnectionProcess {

        /**
         * 30000 ms, so a failure is reported no later than 30 seconds after Connect unless the
         * attempt has already ended.
         */
        private static final long SUPER_DUPER_TIMEOUT_DELAY = 30000;

        CuConnectionListener cuConnectionListener;
        CentralUnitLocal connectionProcessCentralUnit;
        /**
         * Results still expected, one per attempt thread (three); failure is reported when it
         * reaches 0.
         */
        int getUserInfoSemaphore;
        /**
         * Results still expected from the two internal threads. It decides whether an internal SSL
         * failure is final.
         */
        int internalConnectionsSemaphore;
        Timer superDuperTimer;
        /**
         * Set when an internal attempt fails the SSL handshake while the other internal attempt is
         * still pending.
         */
        boolean sslHandshakeFlag = false;
        boolean connectionProcessDone = false;


        public ConnectionProcess(CentralUnitLocal connectionProcessCentralUnit, CuConnectionListener cuConnectionListener) {
            this.connectionProcessCentralUnit = connectionProcessCentralUnit;
            this.cuConnectionListener = cuConnectionListener;
            OrLogger.debug("[CuConnectionManager] ConnectionProcess started");

        }

        public boolean isInProgress() {
            return isConnectionProcessStarted && !connectionProcessDone;
        }

        /**
         * The counters, the done flag and the timer are all set before any thread starts, so no
         * result can arrive against stale values. Clearing the connected flag here also notifies
         * observers. The three threads: internal try on the stored IP, internal try after a
         * search, and external try.
         */
        public void Connect() {
            if(defaultNetworkManager != null)
                defaultNetworkManager.disconnect();//drop any previous connection before starting a new one
            isConnectionProcessStarted = true;
            getUserInfoSemaphore = 3;
            internalConnectionsSemaphore = 2;
            sslHandshakeFlag = false;
            connectionProcessDone = false;
            SetIsConnectedToCU(false);
            superDuperTimer = new Timer();
            superDuperTimer.schedule(new SuperDuperSafetyTimeout(), SUPER_DUPER_TIMEOUT_DELAY);
            Thread internal = new Thread(new connectInternal(false));
            Thread find = new Thread(new connectInternal(true));
            Thread external = new Thread(new connectExternal());

            internal.start();
            find.start();
            external.start();
        }


        /**
         * On success the user is stored globally and the manager is passed on as the candidate
         * connection. On error the manager is disconnected and only the error goes on. A result
         * starting with "error:SSLHandshakeException" or "error:ConnectionClosedByPeer" counts as
         * SSLHandshakeFail; any other error, including a null result, counts as TimeOut.
         */
        protected void getUserInfo(final NetworkManager networkManager, final ConnectionMode connectionMode) {
            Globals.trace("getUserInfo",
                    "Connecting cu with ip: " + networkManager.getCuAddress() + ":" + networkManager.mCuPort);
            CuInterface.getUserInfo(networkManager, new CuResponseHandler() {
                @Override
                public void onReceive(final Object result, final boolean isError) {

                    OrLogger.debug("[CuConnectionManager] : getUserInfo onRecived : "+getUserInfoSemaphore);
                    ConnectionTestError connectionTestError;
                    if (!isError) {
                        Globals.currentUser = (NorriZoUser) result;
                        HandleConnectionResult(null, networkManager, connectionMode);

                    } else {
                        networkManager.disconnect();
                        if (result != null &&
                                (result.toString().startsWith("error:SSLHandshakeException")
                                        || result.toString().startsWith("error:ConnectionClosedByPeer"))) {
                            connectionTestError = new ConnectionTestError(ConnectionErrorType.SSLHandshakeFail, result.toString());
                            OrLogger.debug("[CuConnectionManager] [" + connectionMode.toString() + "]: Failed! : " + connectionTestError.errorMassage);
                            HandleConnectionResult(connectionTestError, null, connectionMode);
                            Globals.trace("connect",
                                    "Wrong Authorisation Params: " + networkManager.getCuAddress() + ":" + networkManager.mCuPort);
                        } else {
                            connectionTestError = new ConnectionTestError(ConnectionErrorType.TimeOut, "error:Timeout");
                            OrLogger.debug("[CuConnectionManager] [" + connectionMode.toString() + "]: Failed! : " + connectionTestError.errorMassage);
                            HandleConnectionResult(connectionTestError, null, connectionMode);
                        }

                    }

                }

            });
        }


        /**
         * The lock is reentrant, so this can be called from inside HandleConnectionResult. When
         * the timer task itself leads here, cancel only stops later runs.
         */
        void SetConnectionProcessDone() {
            synchronized (this) {
                OrLogger.debugWithTrace("[CuConnectionManager] SetConnectionProcessDone!");
                connectionProcessDone = true;
                superDuperTimer.cancel();
            }
            onConnectionProcessEnd();

        }

        /**
         * Decides the outcome under the process lock. Example: the direct internal try fails SSL,
         * so the counters go 3 to 2 and 2 to 1 and the flag is set; then the search try times out,
         * the counters go 2 to 1 and 1 to 0, and because the flag is set the process fails with
         * SSLHandshakeFail without waiting for the external result. A success at any point wins.
         */
        void HandleConnectionResult(ConnectionTestError connectionTestError, final NetworkManager networkManager, ConnectionMode connectionMode) {
            if (connectionTestError != null)
                OrLogger.debug("[CuConnectionManager] [" + connectionMode.toString() + "]: -HandleConnectionResult- getUserInfoSemaphore : " + getUserInfoSemaphore +
                        " connectionTestError : " + connectionTestError.error.name() + " isConnectionProcessStarted : " + isConnectionProcessStarted);
            else
                OrLogger.debug("[CuConnectionManager] [" + connectionMode.toString() + "]: -HandleConnectionResult- getUserInfoSemaphore : " + getUserInfoSemaphore +
                        " connectionTestError : No Error! isConnectionProcessStarted : " + isConnectionProcessStarted);
            if (!isConnectionProcessStarted)
                return;
            synchronized (this) {// one result at a time, so that only the first ends the process
                // The safety timeout is checked before the done flag and changes no counter. It
                // reports TimeOut to the listener, not SuperDuperTimeOut.
                if (connectionTestError != null && connectionTestError.error.equals(ConnectionErrorType.SuperDuperTimeOut) && !connectionProcessDone) {
                    OrLogger.debug("[CuConnectionManager] [" + connectionMode.toString() + "]: SUPER DUPER TIME OUT! ");
                    SetConnectionProcessDone();
                    cuConnectionListener.onFailed(ConnectionErrorType.TimeOut);
                    return;
                }
                if (connectionProcessDone) {//another attempt already finished the process, so drop this connection
                    OrLogger.debug("[CuConnectionManager] [" + connectionMode.toString() + "]:>>>>> ABORTED! <<<<");
                    if (networkManager != null)
                        networkManager.disconnect();
                    return;
                }

                // Counters drop only for results that arrive while the process is live; dropped
                // results count nothing.
                getUserInfoSemaphore--;
                if (connectionMode == ConnectionMode.Internal)
                    internalConnectionsSemaphore--;
                if (connectionTestError == null) {
                    OrLogger.debug("[CuConnectionManager] [" + connectionMode.toString() + "]: ~~~~ CONNECTED! ~~~~");
                    TestTools.addEvent("Connected " + connectionMode.toString());
                    Crashlytics.setUserEmail(Globals.currentUser.email);
                    // The process is marked done before the manager is installed, so a concurrent
                    // success blocked on the lock sees it done and disconnects its own manager.
                    SetConnectionProcessDone();
                    SetIsConnectedToCU(true);
                    defaultNetworkManager = networkManager;
                    connectionType = networkManager instanceof TcpSwitchNetworkManager ? ConnectionType.TCPSwitch : ConnectionType.TCP2Way;
                    mCentralUnitLocal = connectionProcessCentralUnit;
                    registerNetworkChangeReceiver();
                    CuConnectionManager.this.connectionMode = connectionMode;
                    cuConnectionListener.onConnect(connectionMode);
                } else {
                    if (connectionMode == ConnectionMode.Internal) {
                        if (connectionTestError.error.equals(ConnectionErrorType.SSLHandshakeFail)) {
                            // Another internal result is still pending and may succeed, so this
                            // SSL failure is only noted.
                            if (internalConnectionsSemaphore > 0) {
                                OrLogger.debug("[CuConnectionManager] [" + connectionMode.toString() + "]:Error : internalConnectionsSemaphore > 0 ");
                                sslHandshakeFlag = true;
                                return;
                            } else {
                                OrLogger.debug("[CuConnectionManager] [" + connectionMode.toString() + "]:Error : internalConnectionsSemaphore == 0 ");
                                SetConnectionProcessDone();
                                cuConnectionListener.onFailed(ConnectionErrorType.SSLHandshakeFail);
                                return;
                            }
                        } else {
                            OrLogger.debug("[CuConnectionManager] [" + connectionMode.toString() + "]:Error : sslHandshakeFlag :" + sslHandshakeFlag);
                            // An earlier internal SSL failure plus this failure of the last
                            // internal attempt makes the SSL error final.
                            if (sslHandshakeFlag) {
                                SetConnectionProcessDone();
                                cuConnectionListener.onFailed(ConnectionErrorType.SSLHandshakeFail);
                                return;
                            }
                        }
                    }

                    OrLogger.debug("[CuConnectionManager] [" + connectionMode.toString() + "]:Error : getUserInfoSemaphore :" + getUserInfoSemaphore);

                    // External errors and internal errors that decide nothing end here; a generic
                    // TimeOut is reported only after all three attempts have failed.
                    if (getUserInfoSemaphore == 0) {
                        SetConnectionProcessDone();
                        cuConnectionListener.onFailed(ConnectionErrorType.TimeOut);
                    }
                }
            }
        }


        /**
         * With find false it tries the stored local IP at once. With find true it first searches
         * the network and tries again only when the unit is found at a different IP; otherwise it
         * reports TimeOut so the counters still drop.
         */
        public class connectInternal implements Runnable {
            private boolean findNeeded = false;

            public connectInternal(boolean find) {
                findNeeded = find;
            }

            @Override
            public void run() {
                OrLogger.debug("[CuConnectionManager] [Internal]: start Thread : find:" + findNeeded);
                if (findNeeded) {
                    FindCentralUnitsTask findCentralUnitsTask = new FindCentralUnitsTask(Globals.currentCentralUnit, new FindCuListener() {
                        @Override
                        public void onFindEnded() {
                            ConnectionTestError connectionTestError;
                            connectionTestError = new ConnectionTestError(ConnectionErrorType.TimeOut, "error:Timeout");
                            OrLogger.debug("[CuConnectionManager] [FindInternal]: Failed! : " + "error:Timeout");
                            HandleConnectionResult(connectionTestError, null, ConnectionMode.Internal);

                        }

                        @Override
                        public void onCuFound(final CuData found) {
                            // Globals.currentCentralUnit is updated and saved, but
                            // connectInternalTry reads its address from
                            // connectionProcessCentralUnit, so the found IP is used only when both
                            // refer to the same object.
                            if (!found.CUIP.equalsIgnoreCase(Globals.currentCentralUnit.CUIP)) {
                                Globals.currentCentralUnit.updateWithCentralUnitInfo(found, false);
                                NorriZoApp.app.addOrUpdatePlace(Globals.currentCentralUnit);
                                OrLogger.debug("[CuConnectionManager] : specificFounded");
                                connectInternalTry();
                            } else {
                                ConnectionTestError connectionTestError;
                                connectionTestError = new ConnectionTestError(ConnectionErrorType.TimeOut, "error:Timeout");
                                OrLogger.debug("[CuConnectionManager] [FindInternal]: specificFounded - no change!");
                                HandleConnectionResult(connectionTestError, null, ConnectionMode.Internal);

                            }
                        }
                    });
                    findCentralUnitsTask.execute();
                } else
                    connectInternalTry();
            }

            /**
             * Each try builds its own Tcps2WayAuthNetworkManager addressed in Internal mode, which
             * always means CUIP with the default port.
             */
            private void connectInternalTry() {
                final NetworkManager networkManager = new Tcps2WayAuthNetworkManager();
                initNetworkManagerCuAddress(ConnectionMode.Internal,networkManager,connectionProcessCentralUnit);

                Globals.trace("connect", "Has last cu with internal ip: " + Globals.currentCentralUnit.CUIP);
                getUserInfo(networkManager, ConnectionMode.Internal);
            }

        }

        /**
         * Without remote access it reports TimeOut at once. Otherwise it asks the server for the
         * address by MAC and picks TcpSwitchNetworkManager when the remote type is Server, else
         * Tcps2WayAuthNetworkManager. On a server error it reports only for rct Server or
         * Disabled; for any other rct this thread reports nothing, so the counter cannot reach 0
         * and failure can come only from the safety timeout.
         */
        public class connectExternal implements Runnable {
            @Override

            public void run() {
                OrLogger.debug("[CuConnectionManager] [External]: start Thread : " + connectionProcessCentralUnit.isRemoteAccessEnabled());
                ConnectionTestError connectionTestError;
                if (connectionProcessCentralUnit.isRemoteAccessEnabled()) {
                    Globals.trace("getCuAddress", "external ip: " + connectionProcessCentralUnit.ip + ":" + connectionProcessCentralUnit.port);
                    OrLogger.debug("[CuConnectionManager] [External]: Before Server! : ");
                    ServerInterface.getCuAddress(connectionProcessCentralUnit.mac, new ServerResponseHandler() {
                        @Override
                        public void onReceive(Object result, boolean isError) {
                            OrLogger.debug("[CuConnectionManager] [External]: onReceive Server! : ");
                            if (!isError) {
                                TcpsNetworkManager networkManager;
                                CuAddress cu = (CuAddress) result;
                                if (!StringTools.isNullOrEmpty(cu.ip)) {
                                    // Writes the server's address into the unit object itself, so
                                    // later address lookups for this unit see it too.
                                    connectionProcessCentralUnit.ip = cu.ip;
                                    connectionProcessCentralUnit.port = cu.inPort;
                                }
                                if (cu.rct == RemoteConnectionType.Server) {
                                    networkManager = new TcpSwitchNetworkManager();
                                } else {
                                    networkManager = new Tcps2WayAuthNetworkManager();
                                }
                                OrLogger.debug("[CuConnectionManager] [External]: Before Connection! : ");
                                initNetworkManagerCuAddress(ConnectionMode.External,networkManager,connectionProcessCentralUnit);
                                getUserInfo(networkManager, ConnectionMode.External);
                            } else if (connectionProcessCentralUnit.rct == RemoteConnectionType.Server || connectionProcessCentralUnit.rct == RemoteConnectionType.Disabled) {//in case of direct connection, first find ip then try to connect.. if the server answers i will not get error, so must check for the disabled here too
                                OrLogger.debug("[CuConnectionManager] [External]: Failed! : No Response From Server");
                                ConnectionTestError connectionTestError = new ConnectionTestError(ConnectionErrorType.TimeOut, "error:No Response From Server");
                                HandleConnectionResult(connectionTestError, null, ConnectionMode.External);
                            }
                        }
                    });

                } else {
                    connectionTestError = new ConnectionTestError(ConnectionErrorType.TimeOut, "error:No Remote Access");
                    HandleConnectionResult(connectionTestError, null, ConnectionMode.External);
                }
                return;
            }
        }


        /**
         * Runs on the Timer thread 30 seconds after Connect unless the timer has been cancelled.
         * The External mode it passes shows up only in log lines, because this error returns
         * before any counter is touched.
         */
        class SuperDuperSafetyTimeout extends TimerTask {
            @Override
            public void run() {
                ConnectionTestError connectionTestError;
                connectionTestError = new ConnectionTestError(ConnectionErrorType.SuperDuperTimeOut, "error:TimeoutSuperDuperTimeOut");
                HandleConnectionResult(connectionTestError, null, ConnectionMode.External);
            }
        }
    }
}
