package com.veldavio.campus.android.base.exception;

/**
 * Network Exception
 */
public class NetworkException extends Exception {
	/**
	 * Thrown by HttpUtil when getNetworkType() is 0; TaskManager drops it without showing
	 * anything.
	 */
	public NetworkException(String message) {
		super(message);
	}
	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}

}
