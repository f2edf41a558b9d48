package com.linkage.crm.csb.core.exchange;

import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.util.BeanRepository;

import org.springframework.httpservice.IHttpService;
import org.springframework.httpservice.RequestFacade;

/**
 * Stand-in for the service bus's exchange: calls the IHttpService of that name in BeanRepository,
 * in this thread. An Object[] body {beanId, method, param, RequestFacade} goes to the four-argument
 * handleService, any other body to handleService(String). The answer becomes the message body; a
 * service's exception goes up to the caller.
 */
public class DefaultExchange implements IExchange {

	public IMessage exchange(String serviceName, IMessage msg) {
		Object service = BeanRepository.getBean(serviceName);
		if (!(service instanceof IHttpService)) {
			throw new IllegalArgumentException("No service named " + serviceName);
		}
		IHttpService httpService = (IHttpService) service;
		if (msg.getMsgBody() instanceof Object[]) {
			Object[] args = (Object[]) msg.getMsgBody();
			msg.setMsgBody(httpService.handleService((String) args[0], (String) args[1], args[2], (RequestFacade) args[3]));
		} else {
			msg.setMsgBody(httpService.handleService((String) msg.getMsgBody()));
		}
		return msg;
	}
}
