package com.linkage.crm.csb.resolver;

import com.linkage.crm.csb.core.message.IMessage;

import javax.servlet.ServletException;

/**
 * Stand-in for the service bus: turns an answered message, or its exception, into the HTTP answer.
 */
public interface IHttpRespResolver {
	HttpResp resolveHttpResp(IMessage msg, Exception e) throws ServletException;
}
