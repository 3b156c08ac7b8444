/*
 * Callbacks through which a TCP socket client reports connection, received bytes, disconnect and
 * connect errors.
 */
package com.core.service;

public interface TCPSocketCallback {

	public void onConnected();

	public void onReceive(byte[] mBuffer);

	public void onDisconnect();
	
	public void onConnectError(String error);
	
}
