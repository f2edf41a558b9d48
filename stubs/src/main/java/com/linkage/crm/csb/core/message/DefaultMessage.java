package com.linkage.crm.csb.core.message;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the service bus: the plain message.
 */
public class DefaultMessage implements IMessage {
	private final Map<String, Object> msgHead = new HashMap<String, Object>();
	private Object msgBody = null;
	private Exception exception = null;

	public Map<String, Object> getMsgHead() {
		return msgHead;
	}

	public Object getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(Object msgBody) {
		this.msgBody = msgBody;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
