/*
 * Keeps one serial port in use and reopens it whenever it goes away or fails. The constructor
 * starts a guard thread that polls the system port list. The guard opens a PortWrapper on the
 * named port, or on the first port whose name contains "ttyUSB" or "COM", and waits for that
 * wrapper's thread to end before it tries again. Callers reach the current wrapper through
 * isConnected, getPortName and send, which report failure while no wrapper exists.
 */
package com.vallerix.commdrivers;

import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrThreadUtils;

import jssc.SerialPortList;

public class OrSerialPort
{
	public static int RECONNECT_CHECK_INTERVAL = 500;

	private String portName = null;
	private PortWrapper portWrapper = null;
	private OrPortEventHandler eventHandler = null;


	public OrSerialPort(String portName, OrPortEventHandler eventHandler){
		this.portName	  = portName;
		this.eventHandler = eventHandler;
		new PortGuard().start();
	}

	public boolean isConnected(){
		if (portWrapper == null)
			return false;
		return portWrapper.connected;
	}

	public String getPortName(){
		if (portWrapper == null)
			return null;
		else
			return portWrapper.portName;
	}

	public boolean send(byte [] data){
		if (portWrapper == null)
			return false;
		return portWrapper.send(data);
	}

	public class PortGuard extends Thread {

		public PortGuard() {
			setName("PortGuard");
		}

		public void run(){
			OrLogger.debug(getName() + " - " + OrThreadUtils.getCurrentThreadPid());
			while(true){
				String [] allPorts = SerialPortList.getPortNames();
				if (allPorts.length > 0) {
					if (portName != null) {
						for (int i = 0; i < allPorts.length; i++)
							if (allPorts[i].equals(portName)) {
								portWrapper = new PortWrapper(portName, eventHandler);
								break;
							}
					} else {
						for (int i = 0; i < allPorts.length; i++)
							if (allPorts[i].contains("ttyUSB") || allPorts[i].contains("COM")) {
								portWrapper = new PortWrapper(allPorts[i], eventHandler);
								break;
							}
					}
					if (portWrapper != null){
						boolean connected = portWrapper.connected;
						// Join returns at once when the open failed, because the wrapper's thread
						// never started. onDisconnect fires only when the open had succeeded.
						try {portWrapper.join();}catch(Exception e){}
						if (connected)
							eventHandler.onDisconnect();
					}
					portWrapper = null;
				}

				try{Thread.sleep(RECONNECT_CHECK_INTERVAL);} catch(Exception e){OrLogger.exception(e);}
			}
		}
	}  
}
