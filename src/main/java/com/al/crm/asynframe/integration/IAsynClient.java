/*
 * Contract for sending a payload asynchronously, either to a default target or to a named bean and
 * method.
 */
package com.al.crm.asynframe.integration;

import com.al.common.exception.BaseException;

public interface IAsynClient {
	public Object invoke(Object param) throws BaseException ;
	public Object invoke(String beanId, String method, Object param) throws BaseException ;
}
