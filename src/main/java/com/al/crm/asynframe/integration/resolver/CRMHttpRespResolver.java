/*
 * Builds the HTTP reply for a processed message: it records the given exception, possibly null, on
 * the message, renders a response CEP from it and returns that text as the result.
 */
package com.al.crm.asynframe.integration.resolver;

import com.al.crm.asynframe.integration.util.CepXmlUtil;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.resolver.HttpResp;
import com.linkage.crm.csb.resolver.IHttpRespResolver;

import javax.servlet.ServletException;

public class CRMHttpRespResolver implements IHttpRespResolver {

	public HttpResp resolveHttpResp(IMessage msg, Exception e) throws ServletException {
		msg.setException(e);
		StringBuilder newValue=CepXmlUtil.buildRespCEP(msg);
		HttpResp resp=new HttpResp();
		resp.setResult(newValue.toString());
		return resp;
	}

}
