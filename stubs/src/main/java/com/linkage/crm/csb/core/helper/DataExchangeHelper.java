package com.linkage.crm.csb.core.helper;

import com.linkage.crm.csb.core.exchange.IExchange;
import com.linkage.crm.csb.core.message.DefaultMessage;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.util.BeanRepository;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the service bus: builds request messages and sends them through the bean
 * "exchange". The default access system id is the system property csb.defaultAccessSysId.
 */
public class DataExchangeHelper {
	public static final String SERVICE_NAME = "SERVICE_NAME";

	/** A message for serviceName with inputData as its body and headEntries, if any, in its head. */
	public static IMessage createReqMsg(String serviceName, HttpServletRequest request, Object inputData,
			Map<String, Object> headEntries) {
		IMessage msg = new DefaultMessage();
		if (headEntries != null) {
			msg.getMsgHead().putAll(headEntries);
		}
		msg.getMsgHead().put(SERVICE_NAME, serviceName);
		msg.setMsgBody(inputData);
		return msg;
	}

	public static String getDefaultAccessSysId() {
		return System.getProperty("csb.defaultAccessSysId");
	}

	/** The body of the service's answer. */
	public static Object exchange(String serviceName, IMessage msg) {
		IExchange exchange = (IExchange) BeanRepository.getBean("exchange");
		return exchange.exchange(serviceName, msg).getMsgBody();
	}
}
