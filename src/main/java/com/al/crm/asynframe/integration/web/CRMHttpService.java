/*
 * Handles every GET and POST the same way. It splits the path into a bean id and a method name,
 * reads the request body as UTF-8 and wraps it in a request message. It then passes the message to
 * the "exchange" bean and writes the returned body back as UTF-8 XML. The configurable
 * httpServiceName is used both when creating the message and when calling the exchange.
 */
package com.al.crm.asynframe.integration.web;

import com.linkage.crm.csb.core.exchange.IExchange;
import com.linkage.crm.csb.core.helper.DataExchangeHelper;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.util.BeanRepository;
import com.linkage.crm.csb.util.RuquestHelper;
import com.linkage.crm.csb.util.StringUtil;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.httpservice.RequestFacade;

public class CRMHttpService extends HttpServlet implements Servlet
{
	private static final long	serialVersionUID		= -9091354313410957695L;
	protected final transient Logger		log				= LoggerFactory.getLogger(CRMHttpService.class);
	private String				httpServiceName	= "httpService";

	public CRMHttpService()
	{
		super();
	}

	public String getHttpServiceName()
	{
		return httpServiceName;
	}

	public void setHttpServiceName(String httpServiceName)
	{
		this.httpServiceName = httpServiceName;
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		dataExchange(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		dataExchange(request, response);
	}

	private void dataExchange(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		if (log.isDebugEnabled())
		{
			log.debug("Http path: " + request.getPathInfo());
		}
		// path info has the form /beanId/method
		int index = request.getPathInfo() == null ? -1 : request.getPathInfo().indexOf('/', 1);
		// The search starts at position 1 to skip the leading slash. For example, "/orders/query"
		// gives index 7, so beanId is "orders" and method is "query". A null path or "/orders"
		// gives -1 and gets a 400 response.
		if (index < 0)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Http path must have the form /beanId/method");
			return;
		}
		String beanId = request.getPathInfo().substring(1, index);
		String method = request.getPathInfo().substring(index + 1);
		String inputData = StringUtil.getString(request.getInputStream(), "UTF-8");

		IMessage msg = DataExchangeHelper.createReqMsg(httpServiceName, request, inputData, null);

		// Only fills in a missing source system id, taking it from the request and falling back to
		// the default.
		if (msg.getMsgHead().get("SRC_SYS_ID") == null)
		{
			String sysId = RuquestHelper.getReqSysId(request);
			if (sysId == null)
				sysId = DataExchangeHelper.getDefaultAccessSysId();
			msg.getMsgHead().put("SRC_SYS_ID", sysId);
		}
		RequestFacade rf = new RequestFacade(request);
		// The original body becomes the third element, after the bean id and method name.
		Object[] body = new Object[] { beanId, method, msg.getMsgBody(), rf };
		msg.setMsgBody(body);
		IExchange exchange = (IExchange) BeanRepository.getBean("exchange");
		// If the reply body is not a String, this cast throws a ClassCastException.
		String returnValue = (String) exchange.exchange(httpServiceName, msg).getMsgBody();
		// Ensures the writer is never given null.
		if (returnValue == null)
			returnValue = "";
		doResponse(response, returnValue);
		
	}
	
	private void doResponse(HttpServletResponse response, String respMsg) throws IOException
	{
		// The content type is set before getWriter so that the UTF-8 charset applies to the
		// writer.
		response.setContentType("text/xml; charset=UTF-8");
		response.getWriter().write(respMsg);
		response.getWriter().flush();
		response.getWriter().close();
	}

}
