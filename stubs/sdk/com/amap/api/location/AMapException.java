package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK: the error a located result carries, 0 when located.
 */
public class AMapException extends Exception {
	private final int errorCode;

	AMapException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
