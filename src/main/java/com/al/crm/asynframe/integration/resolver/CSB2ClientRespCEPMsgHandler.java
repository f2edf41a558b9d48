/*
 * Handles a response by first running the injected head resolver over the message, then narrowing
 * the body to the text between the SvcCont tags.
 */
package com.al.crm.asynframe.integration.resolver;

import com.al.crm.asynframe.integration.util.CepXmlUtil;
import com.linkage.crm.csb.core.message.IMessage;

public class CSB2ClientRespCEPMsgHandler implements IMsgHandler {
	private IMsgHandler msgHeadResolver = null;
	
	public Object handleMsg(Object msg) {
		// msgHeadResolver must be set beforehand, and its result is cast to IMessage, so the
		// resolver has to return the message itself.
		IMessage message = (IMessage) msgHeadResolver.handleMsg(msg);
		
		String svcCont = CepXmlUtil.getCepNodeValue((String) message.getMsgBody(), "<SvcCont>","</SvcCont>");
		message.setMsgBody(svcCont);
		return message;
	}

	public void setMsgHeadResolver(IMsgHandler msgHeadResolver) {
		this.msgHeadResolver = msgHeadResolver;
	}

	public IMsgHandler getMsgHeadResolver() {
		return msgHeadResolver;
	}

}
