/*
 * Tests the HTTP path into the bus and back out. Requests are built on Spring mock servlets from
 * the CEP in req.xml and go to CRMHttpService, to ExampleHost.CsbEntry and to the resolvers and
 * handlers taken from the Spring context. Several tests first run CRMHttpReqResolver to get a
 * message head and then pass that message on to the next handler. Failures are checked by editing
 * the CEP text: ">hello<" becomes ">error<" so the bean throws, PackageGroup is removed, or
 * BusCode gets a value that has no mapping.
 */
package com.al.crm.asynframe.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.al.common.utils.DateUtil;
import com.al.crm.asynframe.integration.bean.ExceptionHandler4CEP;
import com.al.crm.asynframe.integration.example.ExampleHost;
import com.al.crm.asynframe.integration.resolver.AsynResponseHttpReqResolver;
import com.al.crm.asynframe.integration.resolver.CRM2CSBReqCEPMsgHandler;
import com.al.crm.asynframe.integration.resolver.CRMHttpReqResolver;
import com.al.crm.asynframe.integration.util.CepXmlUtil;
import com.al.crm.asynframe.integration.web.CRMHttpService;
import com.linkage.crm.csb.core.helper.DataExchangeHelper;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.exception.DataConvertException;
import com.linkage.crm.csb.util.BeanRepository;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.httpservice.IHttpService;
import org.springframework.httpservice.RequestFacade;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.util.StreamUtils;

/**
 * The HTTP side, wired by the example's context: CRMHttpService, the bus entry with its resolvers,
 * and the request CEP that goes back to the bus.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:" + ExampleHost.CONTEXT_CONFIG)
public class HttpJobsTest {
	/**
	 * The TransactionID that req.xml carries; the assertions expect it to come back unchanged in
	 * parsed heads and answers.
	 */
	static final String TRANS_ID = "1000000001202612170000000001";

	/**
	 * Used to build a CsbEntry the way the host does, and to look up the "httpService" bean by
	 * name.
	 */
	@Autowired
	private ApplicationContext context;
	@Autowired
	private CRMHttpReqResolver reqResolver;
	@Autowired
	private AsynResponseHttpReqResolver asynRespResolver;
	@Autowired
	private CRM2CSBReqCEPMsgHandler crm2CSBHandler;

	/**
	 * Rereads req.xml on every call, so each test can edit its own copy with replace().
	 */
	static String cep() throws IOException {
		return StreamUtils.copyToString(new ClassPathResource("req.xml").getInputStream(), StandardCharsets.UTF_8);
	}

	/**
	 * Captures the text between the first opening and closing tag of that name, since the group is
	 * non-greedy. To reach a nested tag, call it twice, as in value(value(req, "SvcCont"),
	 * "RspCode").
	 */
	static String value(String xml, String tag) {
		return CepXmlUtil.getCepNodeValue(xml, "<" + tag + ">(.*?)</" + tag + ">");
	}

	/**
	 * The path also goes in as path info because the resolvers split path info into segments. The
	 * body is encoded as UTF-8 to match the charset that cep() reads with.
	 */
	private static MockHttpServletRequest post(String pathInfo, String body) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", pathInfo);
		request.setPathInfo(pathInfo);
		request.setContent(body.getBytes(StandardCharsets.UTF_8));
		return request;
	}

	/**
	 * service() sends the POST to CsbEntry.doPost. The leading "/x" segment is skipped: the
	 * resolver test shows that only "testBean/echo" reaches the head.
	 */
	private String csb(String body) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ExampleHost.CsbEntry(context).service(post("/x/testBean/echo", body), response);
		return response.getContentAsString();
	}

	/**
	 * testResp.xml holds the literal placeholder TRANS_ID, which is replaced here by the request's
	 * id.
	 */
	private String testResp() throws IOException {
		return CepXmlUtil.readTempleteFile("testResp.xml").replace("TRANS_ID", TRANS_ID);
	}

	/**
	 * This path has no leading segment, unlike the one the bus entry uses, and the whole body must
	 * match the filled template exactly.
	 */
	@Test
	public void crmHttpServiceAnswersTestRespWithTheRequestTransactionId() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new CRMHttpService().service(post("/testBean/echo", cep()), response);
		assertTrue(response.getContentType().startsWith("text/xml"));
		assertEquals(testResp(), response.getContentAsString());
	}

	/**
	 * handleService("hi") answers "hi ...". The four-argument call with the edited CEP must throw,
	 * and the lambda can capture error only because that variable is effectively final.
	 */
	@Test
	public void testHttpServiceEchoesTextAndThrowsOnError() throws IOException {
		IHttpService service = (IHttpService) context.getBean("httpService");
		assertEquals("hi ...", service.handleService("hi"));
		String error = cep().replace(">hello<", ">error<");
		assertThrows(IllegalArgumentException.class,
				() -> service.handleService("testBean", "echo", error, new RequestFacade()));
	}

	/**
	 * The body is {beanId, method, the unchanged CEP, a RequestFacade}, which is the shape that
	 * DefaultExchange unpacks. SERVICE_NAME is "asynHttpService", so the bus sends the call to
	 * that service and not straight to the bean.
	 */
	@Test
	public void crmHttpReqResolverPutsPathAndSwappedTcpContIntoTheMessage() throws IOException {
		IMessage msg = reqResolver.resolveHttpRequest(post("/x/testBean/echo", cep()));
		Object[] body = (Object[]) msg.getMsgBody();
		assertEquals(Arrays.asList("testBean", "echo", cep()), Arrays.asList(body).subList(0, 3));
		assertTrue(body[3] instanceof RequestFacade);
		Map<String, Object> head = msg.getMsgHead();
		assertEquals("asynHttpService", head.get(DataExchangeHelper.SERVICE_NAME));
		assertEquals("testBean/echo", head.get(AIConstants.BUSI_BEAN_METHOD_IN_MSG_HEAD));
		assertEquals(TRANS_ID, head.get("SRC_TRANSACTION_ID"));
		assertEquals("BUS10001.SVC10001.100", head.get(AIConstants.CEP_BUS_CODE) + "."
				+ head.get(AIConstants.CEP_SERVICE_CODE) + "." + head.get(AIConstants.CEP_SERVICE_CONTRACT_VER));
		assertEquals("1000000001", head.get(AIConstants.CEP_DST_SYS_ID));
		assertEquals("100000", head.get(AIConstants.CEP_DST_ORG_ID));
		assertEquals("6000000001", head.get(AIConstants.CEP_SRC_SYS_ID));
		assertEquals("600000", head.get(AIConstants.CEP_SRC_ORG_ID));
		assertEquals("G1", head.get(AIConstants.CEP_OLD_PKG_GROUP));
	}

	/**
	 * "/echo" gives a single path segment, too few to name both bean and method, so the resolver
	 * throws IOException. A CEP without PackageGroup fails with IllegalArgumentException instead.
	 */
	@Test
	public void crmHttpReqResolverRefusesShortPathAndMissingPackageGroup() throws IOException {
		String noPkgGroup = cep().replace("<PackageGroup>G1</PackageGroup>", "");
		assertThrows(IOException.class, () -> reqResolver.resolveHttpRequest(post("/echo", cep())));
		assertThrows(IllegalArgumentException.class,
				() -> reqResolver.resolveHttpRequest(post("/x/testBean/echo", noPkgGroup)));
	}

	/**
	 * In both answers TransactionID echoes the request's. On success the service's answer is
	 * wrapped whole in CDATA inside SvcCont with RspType 0 and RspCode 0000. On failure RspType is
	 * 1, RspCode is 1113, and RspDesc names the exception class and its message.
	 */
	@Test
	public void busEntryAnswersResponseCepOrTheServiceError() throws Exception {
		String ok = csb(cep());
		assertEquals(TRANS_ID, value(ok, "TransactionID"));
		assertEquals("0", value(ok, "RspType"));
		assertEquals("0000", value(ok, "RspCode"));
		assertTrue(ok.contains("<SvcCont><![CDATA[" + testResp() + "]]></SvcCont>"));

		String error = csb(cep().replace(">hello<", ">error<"));
		assertEquals(TRANS_ID, value(error, "TransactionID"));
		assertEquals("1", value(error, "RspType"));
		assertEquals("1113", value(error, "RspCode"));
		assertTrue(value(error, "RspDesc").contains("IllegalArgumentException: This is a test!!!"));
	}

	/**
	 * Reuses the head that the incoming request produced and sets only a new body. The handler
	 * maps the request's codes to BUS20001/SVC20001/100 and makes a new TransactionID: the prefix,
	 * today's yyyyMMdd, then ten digits. The CEP is then posted back to /asynResp. SRC_SYS_ID
	 * comes from the request header when one is sent; without it, it comes from the system
	 * property csb.defaultAccessSysId.
	 */
	@Test
	public void requestCepFromCrm2CSBHandlerIsReadBackByAsynResponseResolver() throws IOException {
		IMessage msg = reqResolver.resolveHttpRequest(post("/x/testBean/echo", cep()));
		msg.setMsgBody("<answer/>");
		String req = (String) crm2CSBHandler.handleMsg(msg);
		assertEquals("BUS20001", value(req, "BusCode"));
		assertEquals("SVC20001", value(req, "ServiceCode"));
		assertEquals("100", value(req, "ServiceContractVer"));
		String transId = value(req, "TransactionID");
		assertTrue(transId, transId.matches("1000000001" + DateUtil.getNow("yyyyMMdd") + "\\d{10}"));
		assertEquals("G1", value(req, "OldPackageGroup"));
		assertEquals("<answer/>", value(req, "SvcCont"));

		MockHttpServletRequest back = post("/asynResp", req);
		back.addHeader("SRC_SYS_ID", "9000000001");
		Map<String, Object> head = asynRespResolver.resolveHttpRequest(back).getMsgHead();
		assertEquals("asynResp", head.get(DataExchangeHelper.SERVICE_NAME));
		assertEquals("9000000001", head.get("SRC_SYS_ID"));
		assertEquals(transId, head.get("SRC_TRANSACTION_ID"));
		assertEquals("G1", head.get(AIConstants.CEP_OLD_PKG_GROUP));
		System.setProperty("csb.defaultAccessSysId", "8000000001");
		assertEquals("8000000001", asynRespResolver.resolveHttpRequest(post("/asynResp", req)).getMsgHead().get("SRC_SYS_ID"));
	}

	/**
	 * An exception as body does not fail; it is sent as a response CEP in SvcCont with RspCode
	 * 1113. Once BUS10001 is replaced by BUS99999 the codes have no mapping, and handleMsg throws
	 * DataConvertException.
	 */
	@Test
	public void crm2CSBHandlerSendsExceptionsAsResponseCepAndNeedsMappedCodes() throws IOException {
		IMessage msg = reqResolver.resolveHttpRequest(post("/x/testBean/echo", cep()));
		msg.setMsgBody(new IllegalStateException("boom"));
		String req = (String) crm2CSBHandler.handleMsg(msg);
		assertEquals("BUS20001", value(req, "BusCode"));
		assertEquals("1113", value(value(req, "SvcCont"), "RspCode"));

		IMessage unmapped = reqResolver.resolveHttpRequest(post("/x/testBean/echo", cep().replace("BUS10001", "BUS99999")));
		unmapped.setMsgBody("<answer/>");
		assertThrows(DataConvertException.class, () -> crm2CSBHandler.handleMsg(unmapped));
	}

	/**
	 * The handler is fetched from BeanRepository rather than autowired, so the test fails unless
	 * it was put there under "expHandler4CEP". Its SvcCont is JSON with resultCode "1" and the
	 * exception's message as resultMsg.
	 */
	@Test
	public void exceptionHandlerRegistersItselfAndAnswersJsonResult() throws IOException {
		ExceptionHandler4CEP handler = (ExceptionHandler4CEP) BeanRepository.getBean("expHandler4CEP");
		IMessage msg = reqResolver.resolveHttpRequest(post("/x/testBean/echo", cep()));
		msg.setException(new IllegalStateException("boom"));
		String svcCont = value(handler.handleException(msg), "SvcCont");
		assertTrue(svcCont, svcCont.contains("\"resultCode\":\"1\"") && svcCont.contains("\"resultMsg\":\"boom\""));
	}
}
