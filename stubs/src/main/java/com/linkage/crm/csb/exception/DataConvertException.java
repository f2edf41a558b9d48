package com.linkage.crm.csb.exception;

/**
 * Stand-in for the service bus: a message could not be converted.
 */
public class DataConvertException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataConvertException(String msg) {
		super(msg);
	}

	public DataConvertException(Throwable cause) {
		super(cause);
	}
}
