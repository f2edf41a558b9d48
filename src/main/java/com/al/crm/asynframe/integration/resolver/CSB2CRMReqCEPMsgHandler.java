/*
 * Unpacks an incoming CEP request string. Lazy regex lookups pull the bean id, bean method and
 * several header values out of the XML and copy the header values into the message head. The body
 * is then replaced with an invocation array. The same IMessage instance is returned, now holding
 * an Object[] body instead of the raw string, and the transaction id is also stored as a
 * thread-local log attribute for the current thread.
 */
package com.al.crm.asynframe.integration.resolver;

import com.al.crm.asynframe.integration.util.CepXmlUtil;
import com.al.crm.log.LogThreadLocalAttrHolder;
import com.linkage.crm.csb.core.message.IMessage;

import org.springframework.httpservice.RequestFacade;

public class CSB2CRMReqCEPMsgHandler implements IMsgHandler {
	/**
	 * The lazy group (.*?) makes each capture end at the first matching closing tag rather than
	 * the last.
	 */
	private String beanIdResolveExpr = "<BeanID>(.*?)</BeanID>";
	private String beanMethodResolveExpr = "<BeanMethod>(.*?)</BeanMethod>";
	
	public Object handleMsg(Object msg) {
		IMessage message = (IMessage) msg;
		String cep = (String) message.getMsgBody();
		
		String beanId = CepXmlUtil.getCepNodeValue(cep, beanIdResolveExpr);
		String methodName = CepXmlUtil.getCepNodeValue(cep, beanMethodResolveExpr);
		
		String clientId = CepXmlUtil.getCepNodeValue(cep,"<ClientID>(.*?)</ClientID>");
		message.getMsgHead().put("ClientID", clientId);
		
		String transId = CepXmlUtil.getCepNodeValue(cep, "<TransactionID>(.*?)</TransactionID>");
		message.getMsgHead().put("SRC_TRANSACTION_ID", transId);
		// One transaction id is recorded under two head keys, SRC_TRANSACTION_ID and
		// CSB_TRANSACTION_ID.
		message.getMsgHead().put("CSB_TRANSACTION_ID", transId);
		
		String busiCode = CepXmlUtil.getCepNodeValue(cep,"<BusCode>(.*?)</BusCode>");
		message.getMsgHead().put("CEP_BUS_CODE", busiCode);
		
		String serviceCode = CepXmlUtil.getCepNodeValue(cep,"<ServiceCode>(.*?)</ServiceCode>");
		message.getMsgHead().put("CEP_SERVICE_CODE", serviceCode);
		
		String servContractVer = CepXmlUtil.getCepNodeValue(cep,"<ServiceContractVer>(.*?)</ServiceContractVer>");
		message.getMsgHead().put("CEP_SERVICE_CONTRACT_VER", servContractVer);
		
		
		
		RequestFacade requestFacade = new RequestFacade();
		
		// Array order is bean id, method name, original CEP string, fresh RequestFacade; the
		// original string is read here before the next line overwrites the body.
		Object[] body = new Object[] { beanId, methodName, message.getMsgBody(), requestFacade };

		message.setMsgBody(body);
		LogThreadLocalAttrHolder.putAttr(LogThreadLocalAttrHolder.INTERACTION_ID_ATTR_NAME, transId);
		return message;
	}
}
