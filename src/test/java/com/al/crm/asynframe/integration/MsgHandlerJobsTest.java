/*
 * Tests the message handlers one at a time, each on a DefaultMessage holding the CEP from req.xml.
 * It reuses TRANS_ID, cep() and value() from HttpJobsTest. The sending side (the client and the
 * Client2CSB handlers) adds ClientID, BeanID and BeanMethod to TcpCont. The receiving side reads
 * transaction ids and bean names back into the head or the body, and the getter/setter pair copies
 * thread-local attributes through a message head into another thread.
 */
package com.al.crm.asynframe.integration;

import static com.al.crm.asynframe.integration.HttpJobsTest.TRANS_ID;
import static com.al.crm.asynframe.integration.HttpJobsTest.cep;
import static com.al.crm.asynframe.integration.HttpJobsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.al.common.exception.BaseException;
import com.al.crm.asynframe.integration.example.ExampleHost;
import com.al.crm.asynframe.integration.resolver.BusiServicePriorityHandler;
import com.al.crm.asynframe.integration.resolver.CRMRespCEPMsgHandler;
import com.al.crm.asynframe.integration.resolver.CSB2CRMReqCEPMsgHandler;
import com.al.crm.asynframe.integration.resolver.CSB2ClientRespCEPMsgHandler;
import com.al.crm.asynframe.integration.resolver.CSB2ClientRespCEPMsgHandler1;
import com.al.crm.asynframe.integration.resolver.CSBRespCEPMsgHandler;
import com.al.crm.asynframe.integration.resolver.Client2CSBReqCEPMsgHandler;
import com.al.crm.asynframe.integration.resolver.Client2CSBReqCEPMsgHandler1;
import com.al.crm.asynframe.integration.resolver.IMsgHandler;
import com.al.crm.asynframe.integration.resolver.MsgHeadFromCEPResolver;
import com.al.crm.asynframe.integration.util.CepXmlUtil;
import com.al.crm.asynframe.integration.util.ThreadLocalAtrrGetter;
import com.al.crm.asynframe.integration.util.ThreadLocalAtrrSetter;
import com.al.crm.log.LogThreadLocalAttrHolder;
import com.linkage.crm.csb.core.message.DefaultMessage;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.util.AppServerUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.httpservice.RequestFacade;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The message handlers, as the example's context wires them: the sending side, the receiving side
 * and the thread-local carriers.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:" + ExampleHost.CONTEXT_CONFIG)
public class MsgHandlerJobsTest {
	/**
	 * AppServerUtil gives host name + "_" + instance name, and the instance name is "default"
	 * while csb.appServerInstanceName is unset. The test assumes that property is unset.
	 */
	private static final String CLIENT_ID = AppServerUtil.getHostName() + "_default";

	@Autowired
	private IAsynClient client;
	@Autowired
	private MsgHeadFromCEPResolver headResolver;
	@Autowired
	private BusiServicePriorityHandler priorityHandler;
	@Autowired
	private CSB2CRMReqCEPMsgHandler csb2CRMHandler;
	@Autowired
	private CSBRespCEPMsgHandler csbRespHandler;
	@Autowired
	private CSB2ClientRespCEPMsgHandler1 csb2ClientRespHandler1;
	@Autowired
	private CSB2ClientRespCEPMsgHandler csb2ClientRespHandler;
	@Autowired
	private CRMRespCEPMsgHandler crmRespHandler;
	@Autowired
	private ThreadLocalAtrrGetter attrGetter;
	@Autowired
	private ThreadLocalAtrrSetter attrSetter;

	/**
	 * The head starts empty, and a null body is allowed for handlers that read only the head.
	 */
	private static IMessage message(Object body) {
		IMessage msg = new DefaultMessage();
		msg.setMsgBody(body);
		return msg;
	}

	/**
	 * The answer contains the CEP as the sending handlers changed it: BeanID, BeanMethod and
	 * ClientID added right before </TcpCont>. A single argument that is not a string makes invoke
	 * throw BaseException.
	 */
	@Test
	public void asynFrameClientRunsItsHandlersAndSendsThroughAsynInvoke() throws Exception {
		String answer = (String) client.invoke("testBean", "echo", cep());
		assertTrue(answer, answer.endsWith("</ContractRoot>\n ..."));
		assertTrue(answer, answer.contains("\n<BeanID>testBean</BeanID>"
				+ "<BeanMethod>echo</BeanMethod><ClientID>" + CLIENT_ID + "</ClientID></TcpCont>"));
		assertThrows(BaseException.class, () -> client.invoke(42));
	}

	/**
	 * The ClientID element goes after </CurrentPackage> on a new line, with no BeanID. The head
	 * also gets the CEP's TransactionID.
	 */
	@Test
	public void client2CSBHandler1AddsClientIdAloneWithoutBeanId() throws IOException {
		IMessage msg = message(cep());
		new Client2CSBReqCEPMsgHandler1().handleMsg(msg);
		String body = (String) msg.getMsgBody();
		assertTrue(body.contains("</CurrentPackage>\n<ClientID>" + CLIENT_ID + "</ClientID></TcpCont>"));
		assertFalse(body.contains("<BeanID>"));
		assertEquals(CLIENT_ID, msg.getMsgHead().get("ClientID"));
		assertEquals(TRANS_ID, msg.getMsgHead().get("SRC_TRANSACTION_ID"));
	}

	/**
	 * The handler joins the package values that the resolver put in the head with an underscore,
	 * giving "G1_1" for req.xml.
	 */
	@Test
	public void headResolverFindsPackageKeysThatClient2CSBHandlerJoins() throws IOException {
		IMessage msg = message(cep());
		new Client2CSBReqCEPMsgHandler().handleMsg(headResolver.handleMsg(msg));
		assertEquals("G1_1", msg.getMsgHead().get("ASYN_TRANS_ID"));
	}

	/**
	 * A "regex:" entry stores group 1 of its match and stores nothing when there is no match.
	 * "${name}" templates are filled from the head after every expression has run. So Key sees
	 * both TransId from the regex and CEP_BUS_CODE set beforehand: TRANS_ID + "-B1". A resolver
	 * whose exprs were never set throws IllegalArgumentException.
	 */
	@Test
	public void headResolverFillsTemplatesAfterExpressionsAndNeedsExprs() throws IOException {
		Map<String, String> exprs = new HashMap<String, String>();
		exprs.put("TransId", "regex:<TransactionID>(.*?)</TransactionID>");
		exprs.put("Missing", "regex:<Nothing>(.*?)</Nothing>");
		exprs.put("Key", "${TransId}-${CEP_BUS_CODE}");
		MsgHeadFromCEPResolver resolver = new MsgHeadFromCEPResolver();
		resolver.setExprs(exprs);
		IMessage msg = message(cep());
		msg.getMsgHead().put("CEP_BUS_CODE", "B1");
		resolver.handleMsg(msg);
		assertEquals(TRANS_ID + "-B1", msg.getMsgHead().get("Key"));
		assertFalse(msg.getMsgHead().containsKey("Missing"));
		assertThrows(IllegalArgumentException.class, () -> new MsgHeadFromCEPResolver().handleMsg(message(cep())));
	}

	/**
	 * testBean/echo has priority 5 in the context. A method without a configured priority gets no
	 * MSG_PRIORITY key at all, not a default value.
	 */
	@Test
	public void priorityHandlerSetsOnlyAConfiguredPriority() {
		IMessage msg = message(null);
		msg.getMsgHead().put(AIConstants.BUSI_BEAN_METHOD_IN_MSG_HEAD, "testBean/echo");
		priorityHandler.handleMsg(msg);
		assertEquals(5, msg.getMsgHead().get("MSG_PRIORITY"));
		msg = message(null);
		msg.getMsgHead().put(AIConstants.BUSI_BEAN_METHOD_IN_MSG_HEAD, "testBean/other");
		priorityHandler.handleMsg(msg);
		assertNull(msg.getMsgHead().get("MSG_PRIORITY"));
	}

	/**
	 * The BeanID, BeanMethod and ClientID added to TcpCont become the same four-part body that
	 * CRMHttpReqResolver builds. The handler also stores TRANS_ID as this thread's INTERACTION_ID
	 * log attribute.
	 */
	@Test
	public void csb2CRMHandlerUnpacksTheCepForTheBean() throws IOException {
		String cep = cep().replace("</TcpCont>",
				"<BeanID>testBean</BeanID><BeanMethod>echo</BeanMethod><ClientID>h_1</ClientID></TcpCont>");
		IMessage msg = message(cep);
		csb2CRMHandler.handleMsg(msg);
		Object[] body = (Object[]) msg.getMsgBody();
		assertEquals(Arrays.asList("testBean", "echo", cep), Arrays.asList(body).subList(0, 3));
		assertTrue(body[3] instanceof RequestFacade);
		Map<String, Object> head = msg.getMsgHead();
		assertEquals("h_1", head.get("ClientID"));
		assertEquals(TRANS_ID, head.get("CSB_TRANSACTION_ID"));
		assertEquals("BUS10001.SVC10001.100", head.get("CEP_BUS_CODE") + "." + head.get("CEP_SERVICE_CODE") + "."
				+ head.get("CEP_SERVICE_CONTRACT_VER"));
		assertEquals(TRANS_ID, LogThreadLocalAttrHolder.getAttr(LogThreadLocalAttrHolder.INTERACTION_ID_ATTR_NAME));
	}

	/**
	 * This handler takes and returns a CEP string, not an IMessage. The answer gets a new
	 * TransactionID and the old one moves to RelaTransactionID. A CEP without TransactionID comes
	 * back unchanged.
	 */
	@Test
	public void crmRespHandlerRenumbersTheCepOnlyWhenItHasATransactionId() throws IOException {
		String renumbered = (String) crmRespHandler.handleMsg(cep());
		assertNotEquals(TRANS_ID, value(renumbered, "TransactionID"));
		assertEquals(TRANS_ID, value(renumbered, "RelaTransactionID"));
		String noTransId = cep().replace("<TransactionID>" + TRANS_ID + "</TransactionID>", "");
		assertEquals(noTransId, crmRespHandler.handleMsg(noTransId));
	}

	/**
	 * Both handlers read ASYN_TRANS_ID from RelaTransactionID ("R1") and SRC_TRANSACTION_ID from
	 * TransactionID.
	 */
	@Test
	public void respHandlersReadRelaTransactionIdAndTransactionId() throws IOException {
		String cep = cep().replace("</TransactionID>", "</TransactionID><RelaTransactionID>R1</RelaTransactionID>");
		for (IMsgHandler handler : new IMsgHandler[] { csbRespHandler, csb2ClientRespHandler1 }) {
			IMessage msg = message(cep);
			handler.handleMsg(msg);
			assertEquals("R1", msg.getMsgHead().get("ASYN_TRANS_ID"));
			assertEquals(TRANS_ID, msg.getMsgHead().get("SRC_TRANSACTION_ID"));
		}
	}

	/**
	 * buildRespCEP puts "<a>x</a>" into SvcCont without CDATA, and the handler gives that content
	 * back unchanged as the body.
	 */
	@Test
	public void csb2ClientRespHandlerKeepsSvcContWithoutCdata() {
		IMessage resp = message("<a>x</a>");
		resp.getMsgHead().put("SRC_TRANSACTION_ID", TRANS_ID);
		IMessage msg = message(CepXmlUtil.buildRespCEP(resp).toString());
		csb2ClientRespHandler.handleMsg(msg);
		assertEquals("<a>x</a>", msg.getMsgBody());
	}

	/**
	 * The getter copies this thread's attributes into the head, and the setter restores them on
	 * the new thread. One-element arrays carry the result out of the lambda because a lambda
	 * cannot assign a local variable.
	 */
	@Test
	public void threadLocalAttrsCrossToAnotherThreadThroughTheHead() throws Exception {
		LogThreadLocalAttrHolder.putAttr("USER", "u1");
		final IMessage msg = attrGetter.setAttr(message(null));
		final Object[] seen = new Object[1];
		Thread thread = new Thread(() -> {
			attrSetter.setAttr(msg);
			seen[0] = LogThreadLocalAttrHolder.getAttr("USER");
		});
		thread.start();
		thread.join();
		assertEquals("u1", seen[0]);

		// An entry with no dot is skipped, so the head stays empty. A class that cannot be found
		// throws IllegalArgumentException.
		ThreadLocalAtrrGetter getter = new ThreadLocalAtrrGetter();
		getter.setStaticClassAttrList(Collections.singletonList("nodot"));
		assertTrue(getter.setAttr(message(null)).getMsgHead().isEmpty());
		getter.setStaticClassAttrList(Collections.singletonList("no.such.Holder.attrs"));
		assertThrows(IllegalArgumentException.class, () -> getter.setAttr(message(null)));
	}
}
