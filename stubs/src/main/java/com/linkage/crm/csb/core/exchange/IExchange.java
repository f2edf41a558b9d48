package com.linkage.crm.csb.core.exchange;

import com.linkage.crm.csb.core.message.IMessage;

/**
 * Stand-in for the service bus: sends a message to a named service and gives back the answer.
 */
public interface IExchange {
	IMessage exchange(String serviceName, IMessage msg);
}
