package com.linkage.crm.csb.core.message;

import java.util.Map;

/**
 * Stand-in for the service bus: a message with a mutable head, a body and an exception.
 */
public interface IMessage {
	Map<String, Object> getMsgHead();

	Object getMsgBody();

	void setMsgBody(Object body);

	Exception getException();

	void setException(Exception exception);
}
