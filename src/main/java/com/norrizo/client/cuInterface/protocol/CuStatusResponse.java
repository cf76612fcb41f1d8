/*
 * Base for reply objects; its only exposed field is the outcome status, and subclasses add their
 * own payload fields.
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;

/**
 * CU response title
 *
 */
public class CuStatusResponse {

	/**
	 * Gson matches these constants by name, so renaming one changes the JSON text it accepts.
	 */
	public enum OperationStatus {
		OK, ERROR, KeyError, EmailError, PermissionError, UserNotFound, DeviceNotFound, FileNotFound, LastAdminError, NameError, Busy, Full, Empty, SignalError, Timeout, Cancelled
	};

	@Expose	public OperationStatus status;
}
