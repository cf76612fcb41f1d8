/*
 * Package-private pairing of a ConnectionErrorType with its message text, both public fields set
 * by the constructor.
 */
package com.norrizo.client.cuInterface.connection;

class ConnectionTestError
{
	public ConnectionErrorType error;
	public String errorMassage;

	public ConnectionTestError(ConnectionErrorType error, String errorMassage)
	{
		this.error = error;
		this.errorMassage = errorMassage;
	}
}
