/*
 * Sends a payload to the asynchronous service through DataExchangeHelper: invoke wraps the
 * argument in a DefaultMessage, tags the head with the target bean, method and default source
 * system, passes the message through the configured handler chain in list order, and exchanges it
 * under the configured service name.
 */
package com.al.crm.asynframe.integration;

import com.al.common.exception.BaseException;
import com.al.crm.asynframe.integration.resolver.IMsgHandler;
import com.linkage.crm.csb.core.helper.DataExchangeHelper;
import com.linkage.crm.csb.core.message.DefaultMessage;
import com.linkage.crm.csb.core.message.IMessage;

import java.util.List;

public class AsynFrameClient implements IAsynClient {
	
	private List<IMsgHandler> msgHandlers=null;
	
	/**
	 * Service name given to DataExchangeHelper.exchange; defaults to asynInvoke.
	 */
	private String asynClientService="asynInvoke";
	
	public Object invoke(Object param) throws BaseException {
		return invoke(null,null,param);
	}

	public Object invoke(String beanId, String method, Object param) throws BaseException {
		try {
			IMessage msg=new DefaultMessage();
			msg.setMsgBody(param);
			
			if (beanId !=null) {
				msg.getMsgHead().put("SVC_BEAN_ID", beanId);
			}
			if (method !=null) {
				msg.getMsgHead().put("SVC_METHOD", method);
			}
			
			msg.getMsgHead().put("SRC_SYS_ID", DataExchangeHelper.getDefaultAccessSysId());
			
			// Each handler receives the previous handler's result, which is cast back to IMessage,
			// so a handler in this list must return a message object.
			if (this.msgHandlers != null) {
				for (IMsgHandler msgHandler : msgHandlers) {
					msg=(IMessage) msgHandler.handleMsg(msg);
				}
			}
			
			return DataExchangeHelper.exchange(
					asynClientService,
					msg);
		} catch (Exception e) {
			// Any failure, including one from a handler, surfaces as a BaseException carrying the
			// cause's message.
			throw new BaseException(e.getMessage(), e);
		}
		
	}

	public void setAsynClientService(String asynClientService) {
		this.asynClientService = asynClientService;
	}

	public String getAsynClientService() {
		return asynClientService;
	}

	public void setMsgHandlers(List<IMsgHandler> msgHandlers) {
		this.msgHandlers = msgHandlers;
	}

	public List<IMsgHandler> getMsgHandlers() {
		return msgHandlers;
	}
	
}
