/*
 * Holds a handshake's state, starting as InProgress; set replaces it with any value, and
 * inProgress and success test it.
 */
package com.norrizo.client.network;

public class HanshakeStatus {
	public static enum Values {
		Success, InProgress, Failed
	};
	
	Values status = Values.InProgress;
	public boolean inProgress(){
		return status == Values.InProgress;
	}

	public boolean success(){
		return status == Values.Success;
	}
	
	public void set(Values value){
		status = value;
		return;
	}
	
	public Values getStatus(){
		return status;
	}
}
