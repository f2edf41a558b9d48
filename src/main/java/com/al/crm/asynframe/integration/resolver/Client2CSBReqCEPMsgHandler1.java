/*
 * Prepares an outgoing CEP request. It builds extra XML nodes (BeanID and BeanMethod when the head
 * names a service bean, plus a ClientID made from the host name and app server instance name) and
 * splices them in at the first closing TcpCont tag. It also records the transaction id and client
 * id in the message head.
 */
package com.al.crm.asynframe.integration.resolver;

import com.al.crm.asynframe.integration.util.CepXmlUtil;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.util.AppServerUtil;

public class Client2CSBReqCEPMsgHandler1 implements IMsgHandler {

	public Object handleMsg(Object msg) {
		IMessage message = (IMessage) msg;
		//在TcpCont末尾补充BeanID、BeanMethod和client端的ID
		StringBuilder sb = new StringBuilder();
		// Only SVC_BEAN_ID is checked; if SVC_METHOD is absent, StringBuilder appends the text
		// "null" inside BeanMethod.
		if(message.getMsgHead().get("SVC_BEAN_ID")!=null){
			sb.append("<BeanID>");
			sb.append(message.getMsgHead().get("SVC_BEAN_ID"));
			sb.append("</BeanID>");
			sb.append("<BeanMethod>");
			sb.append(message.getMsgHead().get("SVC_METHOD"));
			sb.append("</BeanMethod>");
		}
		sb.append("<ClientID>");
		String clientId = AppServerUtil.getHostName() + "_"+ AppServerUtil.getAppServerInstanceName();
		sb.append(clientId);
		sb.append("</ClientID>");
		// The closing TcpCont tag is added back at the end of the fragment because replaceFirst
		// below consumes the original one.
		sb.append("</TcpCont>");
		String cepXml = (String)message.getMsgBody();
		
		//从cep报文中获取事务ID
		String transId = CepXmlUtil.getCepNodeValue(cepXml, "<TransactionID>(.*?)</TransactionID>");
		//放到msghead里
		message.getMsgHead().put("SRC_TRANSACTION_ID", transId);
		//放到msghead里
		message.getMsgHead().put("ClientID", clientId);
		
		//放到消息体里
		cepXml=cepXml.replaceFirst("</TcpCont>", sb.toString());
		message.setMsgBody(cepXml);
		return message;
	}
}
