package com.al.common.exception;

/**
 * Stand-in for the maker's common library: the checked exception that AsynFrameClient throws.
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
