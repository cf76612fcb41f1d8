/*
 * Sends one command string to a central unit on a background thread and reports the reply through
 * a callback. Each instance holds a command, a timeout and a handler, and run() queues the work on
 * a fixed pool of ten named threads shared by every instance. The handler gets the response plus a
 * flag that is true when there was no network manager, no response, or a response beginning with
 * "error:timeout". Instances built with cancelPort take the manager's sendCancel path instead of
 * send.
 */
package com.norrizo.client.cuInterface;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.network.NetworkManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class CuAsyncSend
{
	public interface ResponseHandler {
		public void onReceive(String response, boolean bTimeOut);
	}

	private static final int CU_SEND_POOL_SIZE = 10;

    /**
     * Names threads "CuAsyncSend #1", "#2" and so on; the atomic counter keeps names unique when
     * threads are created concurrently.
     */
    private final static ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            return new Thread(r, "CuAsyncSend #" + mCount.getAndIncrement());
        }
    };

    // Fixed pool of CU_SEND_POOL_SIZE threads shared by all sends
    public static final Executor cuSendExecutors = Executors
            .newFixedThreadPool(CU_SEND_POOL_SIZE, sThreadFactory);

	String command;
	int timeout;
	ResponseHandler handler;
	public static long lastCommandTime = 0;
	/**
	 * Every constructor replaces this default with its networkManager argument.
	 */
	private NetworkManager mNetworkManager = Globals.connectionManager.getDefaultNetworkManager();
    boolean cancelPort = false;

    public CuAsyncSend(String command, int timeout, ResponseHandler handler, NetworkManager networkManager) {
        this.mNetworkManager = networkManager;
		init(command, timeout, handler);
	}

	public CuAsyncSend(String command, ResponseHandler handler, NetworkManager networkManager) {
        this.mNetworkManager = networkManager;
		// Constructors without a timeout argument use 10000, which is passed to the network
		// manager unchanged.
		init(command, 10000, handler);
	}

    public CuAsyncSend(String command, ResponseHandler handler, boolean cancelPort, NetworkManager networkManager) {
        this.cancelPort = cancelPort;
        this.mNetworkManager = networkManager;
		init(command, 10000, handler);
	}

	public static int activeCommands() {
		// The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor. The
		// count covers threads currently running sends, not queued ones.
		return ((ThreadPoolExecutor) CuAsyncSend.cuSendExecutors).getActiveCount();
	}

	private void init(String command, int timeout, ResponseHandler handler) {
		this.command = command;
		this.timeout = timeout;
		this.handler = handler;
	}

    public void run() {
        cuSendExecutors.execute(new Runnable() {

			@Override
			public void run() {
				try {

                    if (mNetworkManager == null) {
						handler.onReceive(null, true);
						return;
					}

                    String response = null;
                    if (cancelPort)
                        response = mNetworkManager.sendCancel(command, timeout);
					else {
						try {
							// Stamped just before a normal send, not a cancel send, and shared
							// across all instances through the static field.
							CuAsyncSend.lastCommandTime = System.currentTimeMillis();
                            response = mNetworkManager.send(command, timeout);
						} catch (Exception ex) {
							OrLogger.exception(ex);
						}
					}

					// A send that threw leaves response null, so it is reported as a timeout.
					if ((response == null) || response.startsWith("error:timeout"))
						handler.onReceive(response, true);
					else
						handler.onReceive(response, false);

				} catch (Exception ex) {
					OrLogger.exception(ex);
				}
			}
		});
	}
}
