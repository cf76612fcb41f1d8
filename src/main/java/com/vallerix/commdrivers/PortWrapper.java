/*
 * Opens one serial port at 115200 baud, 8 data bits, 1 stop bit and no parity, and runs a thread
 * that watches the port for loss. Incoming bytes arrive through a library event listener and go to
 * the event handler, and any reply is written back to the port. The constructor, the monitor
 * thread, send and close all share the connected flag. Once the flag is cleared, the monitor
 * thread exits.
 */
package com.vallerix.commdrivers;

import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrThreadUtils;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

public class PortWrapper extends Thread{
	public static int CONNECTION_CHECK_INTERVAL = 500;


	OrPortEventHandler eventHandler = null;
	public boolean     connected    = false;
	public String      portName     = null;
	private SerialPort serialPort	= null;
	private int baudrate	= 115200;
	private int databits	= 8;
	private int stopbits 	= 1;
	private int parity		= SerialPort.PARITY_NONE;

	public PortWrapper(String portName, OrPortEventHandler eventHandler){
		this.portName = portName;
		this.eventHandler = eventHandler;

		setName("PortWrapper");

		try {
			serialPort = new SerialPort(portName);				
			if (!serialPort.openPort()){
				return;
			}

			// The flag is set before setParams and start because the monitor loop runs only while
			// it is true. A failure below calls close, which releases the port only when this flag
			// is set.
			connected = true;

			serialPort.setParams(baudrate, databits, stopbits, parity);
			serialPort.setEventsMask(SerialPort.MASK_RXCHAR);
			serialPort.addEventListener(new SerialPortReader());

			start();

			eventHandler.onConnect();  //trigger connected event
		} 
		catch (SerialPortException ex) {
			if (ex.getExceptionType().equals("Port busy"))
				OrLogger.debug("Trying to open " + portName + ": Port Busy!");
			else
				OrLogger.exception(ex);
			
			close();
		}
	}

	public void run(){

		OrLogger.debug(getName() + " - " + OrThreadUtils.getCurrentThreadPid());

		while(connected){
			try {
				// A negative count or an exception means the port is gone, and close then ends the
				// loop.
				if(serialPort.getInputBufferBytesCount() >= 0){
					Thread.sleep(CONNECTION_CHECK_INTERVAL);
				} else {
					close();
					return;
				}
			} catch (Exception ex) {
				close();
				return;
			}
		}
	}

	public boolean send(byte[] data){
		if (!connected)
			return false;
		try {
			if (serialPort.writeBytes(data)) {
				return true;
			}
		} catch (SerialPortException e) {}        	
		close();
		return false;
	}

	public void close(){
		// Repeat calls only clear the reference, so close can safely run from several failure
		// paths.
		if (!connected){
			serialPort = null;
			return;
		}

		connected = false;

		try{serialPort.removeEventListener();}catch(Exception e){}
		try{serialPort.closePort();}catch(Exception e){}

		serialPort = null;
	}

	class SerialPortReader implements SerialPortEventListener {
		public SerialPortReader() {}
		public void serialEvent(SerialPortEvent event) {
			if(event.isRXCHAR()){
				int msglen = event.getEventValue();
				if(msglen > 0){
					try{
						byte[] data = serialPort.readBytes(msglen);
						if (eventHandler != null){
							byte [] resp = eventHandler.handleReceived(null, data);
							if (resp != null)
								send(resp);
						}
					}catch (Exception ex){
						OrLogger.exception(ex);
					}
				}
			}
		}
	}
}
