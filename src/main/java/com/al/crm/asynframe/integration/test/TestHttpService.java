/*
 * Test implementation of the HTTP service interface that answers CEP-style XML requests with a
 * canned response read from testResp.xml. The four-argument handleService pulls TransactionID and
 * SvcCont out of the request with regular expressions. It throws when the content is "error" and
 * otherwise returns the template with its first TRANS_ID token replaced by the request's id. The
 * one-argument form just echoes the message. Both forms share one counter and print a progress
 * line on every 1000th call, and the resolver setters and getServicePath do nothing.
 */
package com.al.crm.asynframe.integration.test;

import com.al.crm.asynframe.integration.util.CepXmlUtil;
import com.linkage.crm.csb.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.httpservice.HandlerAuthenticationResolver;
import org.springframework.httpservice.HandlerExceptionResolver;
import org.springframework.httpservice.HandlerLogResolver;
import org.springframework.httpservice.HandlerParameterResolver;
import org.springframework.httpservice.HandlerResultResolver;
import org.springframework.httpservice.IHttpService;
import org.springframework.httpservice.RequestFacade;

public class TestHttpService implements IHttpService {
	private static Logger logger = LoggerFactory.getLogger(TestHttpService.class);
	private String respData = null;
	/**
	 * The non-greedy group captures the text inside the first TransactionID element; it is applied
	 * through CepXmlUtil.getCepNodeValue with the "regex" value finder.
	 */
	private String transIdResolveExpr = "<TransactionID>(.*?)</TransactionID>";
	private String contentResolveExpr = "<SvcCont>(.*?)</SvcCont>";
	/**
	 * Both handleService overloads share this counter; because it is atomic, concurrent calls each
	 * get a distinct count, so exactly one call prints at 1000, 2000 and so on.
	 */
	private AtomicInteger count = new AtomicInteger(0);
	
	public void setHandlerAuthenticationResolvers(
			HandlerAuthenticationResolver[] handlerAuthenticationResolvers) {
	}

	public void setHandlerExceptionResolvers(
			HandlerExceptionResolver[] handlerExceptionResolvers) {
	}

	public void setHandlerLogResolvers(
			HandlerLogResolver[] handlerLogResolvers) {
	}

	public void setHandlerParameterResolvers(
			HandlerParameterResolver[] handlerParameterResolvers) {
	}

	public void setHandlerResultResolvers(
			HandlerResultResolver[] handlerResultResolvers) {
	}

	public void setMethod(String method) {
	}

	public String getServicePath(String serviceName, String serviceMethod) {
		return null;
	}

	public Object handleService(String msg) {
        int cnt = count.incrementAndGet();
        if (cnt % 1000 == 0) {
    		System.out.println("--------------- in TestHttpService cnt : " + cnt);
    		System.out.println("--------------- "+new Date());
        }
        // Echo case: "abc" comes back as "abc ...".
        return msg+" ...";
	}

	public Object handleService(String serviceName, String serviceMethod, Object param, RequestFacade requestFacade) {
		// The param is cast to String, so a param of any other type fails here with
		// ClassCastException before any counting.
		String oldTransId = CepXmlUtil.getCepNodeValue((String) param, transIdResolveExpr);
		String content = CepXmlUtil.getCepNodeValue((String) param, contentResolveExpr);
		// A SvcCont of "error" in any letter case, for example <SvcCont>ERROR</SvcCont>, makes the
		// call throw, so callers can exercise their error path.
		if ("error".equalsIgnoreCase(content)) {
			throw new IllegalArgumentException("This is a test!!!");
		}
		
		int cnt = count.incrementAndGet();
        if (cnt % 1000 == 0) {
    		System.out.println("--------------- in testBean cnt : " + cnt);
    		System.out.println("--------------- "+new Date());
        }
		// A missing TransactionID is answered with an empty one.
		return getRespData().replaceFirst("TRANS_ID",
				oldTransId == null ? "" : Matcher.quoteReplacement(oldTransId));
	}
	
	/**
	 * The file is read again on every call, and respData holds only the latest copy.
	 */
	private String getRespData() {
		respData = readTempleteFile("testResp.xml");
		return respData;
	}
	
	/**
	 * The resource is looked up relative to this class's package, then from the classpath root,
	 * then through the system class loader; any failure is printed and null is returned, which
	 * makes the replaceFirst in handleService throw NullPointerException.
	 */
	private String readTempleteFile(String file) {
		try {
	    	URL url = this.getClass().getResource(file);
	    	if (url == null) {
	    		url = this.getClass().getResource("/" + file);
	    	}
	    	if (url == null) {
	    		url = ClassLoader.getSystemResource(file);
	    	}
	    	if (url == null) {
	    		throw new IOException();
	    	}
	        InputStream in = url.openStream();
	        return StringUtil.getString(in, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
	}

}
