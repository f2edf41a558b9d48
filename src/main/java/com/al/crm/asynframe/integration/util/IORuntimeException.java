/*
 * Unchecked wrapper for I/O failures, which CepXmlUtil throws from its static template loading.
 */
package com.al.crm.asynframe.integration.util;

public class IORuntimeException extends RuntimeException {

	private static final long serialVersionUID = 7881021415109931654L;

	public IORuntimeException(String msg) {
		super(msg);
	}

	public IORuntimeException(Throwable e) {
		super(e);
	}
	
	public IORuntimeException(String msg, Throwable e) {
		super(msg, e);
	}
}
