package org.springframework.httpservice;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the maker's HTTP-service layer (not part of Spring): the request handed to a
 * service, if there was one.
 */
public class RequestFacade {
	private HttpServletRequest request = null;

	public RequestFacade() {
	}

	public RequestFacade(HttpServletRequest request) {
		this.request = request;
	}
}
