package org.springframework.httpservice;

import org.springframework.context.ApplicationContextAware;

/**
 * Stand-in for the maker's HTTP-service layer (not part of Spring): a service that the bus calls.
 */
public interface IHttpService extends ApplicationContextAware {
	Object handleService(String msg);

	Object handleService(String serviceName, String serviceMethod, Object param, RequestFacade requestFacade);
}
