package com.linkage.crm.csb.resolver;

import com.linkage.crm.csb.core.message.IMessage;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the service bus: turns an HTTP request into a bus message.
 */
public interface IHttpReqResolver {
	IMessage resolveHttpRequest(HttpServletRequest request) throws IOException;
}
