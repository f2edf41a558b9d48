package com.al.crm.asynframe.integration.resolver;

/**
 * 消息处理器
 */
public interface IMsgHandler {
	/**
	 * 处理消息
	 * @param msg 消息，根据具体应用不同，可以是CRMEvent也可以是CEP包（字符串）
	 * @return 要处理的处理结果，根据具体应用，可以是boolean，也可以是数据表达式，还可以
	 * 		是一个IMessage对象（异步框架）
	 */
	public Object handleMsg(Object msg);
}
