/*
 * Kinds of connection failure: a timeout, an SSL handshake failure and a further timeout kind.
 */
package com.norrizo.client.cuInterface.connection;

public enum ConnectionErrorType
{
	TimeOut, SSLHandshakeFail, SuperDuperTimeOut
}
