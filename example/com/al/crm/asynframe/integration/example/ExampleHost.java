package com.al.crm.asynframe.integration.example;

import com.al.crm.asynframe.integration.web.CRMHttpService;
import com.linkage.crm.csb.core.helper.DataExchangeHelper;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.resolver.IHttpReqResolver;
import com.linkage.crm.csb.resolver.IHttpRespResolver;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Example host: does the service bus's and the servlet container's part and no more. It loads
 * asynframe-integration.xml and serves on localhost, port from the system property http.port
 * (default 8080): /crm/* is CRMHttpService, /csb/* the bus's HTTP entry.
 */
public class ExampleHost {
	public static final String CONTEXT_CONFIG = "asynframe-integration.xml";

	public static void main(String[] args) throws Exception {
		ApplicationContext context = new ClassPathXmlApplicationContext(CONTEXT_CONFIG);
		Server server = new Server(new InetSocketAddress("localhost", Integer.getInteger("http.port", 8080)));
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(new ServletHolder(new CRMHttpService()), "/crm/*");
		handler.addServlet(new ServletHolder(new CsbEntry(context)), "/csb/*");
		server.setHandler(handler);
		server.start();
		server.join();
	}

	/**
	 * The bus's HTTP entry: CRMHttpReqResolver makes the message, the exchange sends it to its
	 * service, and CRMHttpRespResolver answers with the result or the service's exception.
	 */
	public static class CsbEntry extends HttpServlet {
		private static final long serialVersionUID = 1L;
		private final IHttpReqResolver reqResolver;
		private final IHttpRespResolver respResolver;

		public CsbEntry(ApplicationContext context) {
			reqResolver = (IHttpReqResolver) context.getBean("crmHttpReqResolver");
			respResolver = (IHttpRespResolver) context.getBean("crmHttpRespResolver");
		}

		protected void doPost(HttpServletRequest request, HttpServletResponse response)
				throws ServletException, IOException {
			IMessage msg = reqResolver.resolveHttpRequest(request);
			Exception error = null;
			try {
				msg.setMsgBody(DataExchangeHelper.exchange((String) msg.getMsgHead().get(DataExchangeHelper.SERVICE_NAME), msg));
			} catch (Exception e) {
				error = e;
			}
			response.setContentType("text/xml; charset=UTF-8");
			response.getWriter().write(respResolver.resolveHttpResp(msg, error).getResult());
		}
	}
}
