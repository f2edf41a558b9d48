package com.al.crm.asynframe.integration.resolver;

import java.util.Map;

/**
 * 消息头解析器
 */
public interface IMsgHeadResolver {
	
	/**
	 * 从消息中解析出消息头
	 * @param msg 消息
	 * @return 消息头
	 */
	public Map<String, Object> resolveMsgHead(Object msg);
}
