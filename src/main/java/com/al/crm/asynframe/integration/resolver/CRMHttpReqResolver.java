/*
 * Turns an incoming CEP-over-HTTP request into a CSB message addressed to a business bean method.
 * The last two path segments give the bean id and method; the service is the one registered under
 * beanId/method if it exists, otherwise the default asynHttpService. The head is filled with
 * beanId/method, the TcpCont routing and transaction values and the thread's log attributes, and
 * the body becomes an array holding bean id, method, the original body and a request facade.
 */
package com.al.crm.asynframe.integration.resolver;

import com.al.crm.asynframe.integration.AIConstants;
import com.al.crm.asynframe.integration.util.CepXmlUtil;
import com.al.crm.log.LogThreadLocalAttrHolder;
import com.linkage.crm.csb.core.helper.CSBContextHelper;
import com.linkage.crm.csb.core.helper.DataExchangeHelper;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.resolver.IHttpReqResolver;
import com.linkage.crm.csb.util.StringUtil;
import com.linkage.crm.csb.util.XMLUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.httpservice.RequestFacade;
import org.springframework.util.Assert;

public class CRMHttpReqResolver implements IHttpReqResolver {
	
	private static Logger logger = LoggerFactory.getLogger(CRMHttpReqResolver.class);
	private String httpServiceName="asynHttpService";

	public IMessage resolveHttpRequest(HttpServletRequest request) throws IOException {
		 // A slash must appear after the first character, so /orderBean/submit passes and
		 // /orderBean fails with IOException.
		 int index=request.getPathInfo().indexOf('/', 1);
		 if (index < 0) {
			logger.error("Invalid request path:{}",request.getPathInfo());
			throw new IOException("Invalid request path:" + request.getPathInfo());
		}
		 String serviceUrl = request.getPathInfo().substring(1);
		 String[] serviceUrlSplit = serviceUrl.split("/");
		 // Only the final two segments count: /ctx/orderBean/submit gives beanId orderBean and
		 // method submit.
		 String beanId = serviceUrlSplit[serviceUrlSplit.length - 2];
		 String method = serviceUrlSplit[serviceUrlSplit.length -1];
		 
		 logger.debug("in serviceUrl : beanId={}, method={}" , beanId, method);
		String inputData=StringUtil.getString(request.getInputStream(), "UTF-8");
		 //查找这个serviceName是否能在ServiceContext中查找到,如果能够查找到,那么就按照这个指定的serviceName进行解析,否则,按照默认的serviceName进行解析
		 String beanIdMethod = beanId+"/"+method;
			 
		 String serviceName = beanIdMethod;
		 // For orderBean/submit, the message goes to that named service when the CSB context knows
		 // it, else to httpServiceName.
		 if (!CSBContextHelper.existsService(serviceName)) {
			 serviceName = httpServiceName;
		 }
		
		IMessage msg=DataExchangeHelper.createReqMsg(
				serviceName,
				request,
				inputData,
				null);
		
		// BusiServicePriorityHandler reads this key to pick a priority.
		msg.getMsgHead().put(AIConstants.BUSI_BEAN_METHOD_IN_MSG_HEAD,beanIdMethod);
		
		extractTcpContAndPutIntoMsgHead(inputData, msg);
		
		
		if (LogThreadLocalAttrHolder.getAttrNames() != null) {
			for (String attrName : LogThreadLocalAttrHolder.getAttrNames()) {
				msg.getMsgHead().put(attrName, LogThreadLocalAttrHolder.getAttr(attrName));
			}
		}
		
		//依然将BeanId和Method构造成对象放到MsgBody中去
		RequestFacade rf=new RequestFacade(request);
		// Positions: index 0 bean id, 1 method, 2 the body createReqMsg produced, 3 the request
		// facade.
		Object[] body=new Object[]{beanId,method,msg.getMsgBody(),rf};
		msg.setMsgBody(body);
		
		return msg;
	}
	
	private void extractTcpContAndPutIntoMsgHead(String inputData,IMessage msg) {
		
		// The TcpCont TransactionID serves as both the source and the CSB transaction id.
		String srcTransId= XMLUtil.getNodeValue(inputData, AIConstants.TCP_CONT_NODE_NAME, AIConstants.TRANS_ID_NODE_NAME);
		msg.getMsgHead().put("SRC_TRANSACTION_ID", srcTransId);
		msg.getMsgHead().put("CSB_TRANSACTION_ID", srcTransId);
		String busiCode=CepXmlUtil.getCepNodeValue(inputData, AIConstants.CEP_BUSI_CODE_RESOLVER_EXPR);
		msg.getMsgHead().put(AIConstants.CEP_BUS_CODE, busiCode);
		
		String serviceCode=CepXmlUtil.getCepNodeValue(inputData, AIConstants.CEP_SERVICE_CODE_RESOLVER_EXPR);
		msg.getMsgHead().put(AIConstants.CEP_SERVICE_CODE, serviceCode);
		
		String servContractVer=CepXmlUtil.getCepNodeValue(inputData, AIConstants.CEP_SERVICE_CONTRACT_VER_RESOLVER_EXPR);
		msg.getMsgHead().put(AIConstants.CEP_SERVICE_CONTRACT_VER, servContractVer);
		
		// Routing ids are stored crosswise: the request's SrcSysID and SrcOrgID go under the
		// destination keys, and its DstSysID and DstOrgID under the source keys.
		String dstSysId=CepXmlUtil.getCepNodeValue(inputData, AIConstants.CEP_SRC_SYS_ID_RESOLVER_EXPR);
		msg.getMsgHead().put(AIConstants.CEP_DST_SYS_ID, dstSysId);
		
		String dstOrgId=CepXmlUtil.getCepNodeValue(inputData, AIConstants.CEP_SRC_ORG_ID_RESOLVER_EXPR);
		msg.getMsgHead().put(AIConstants.CEP_DST_ORG_ID, dstOrgId);
		
		String srcSysId=CepXmlUtil.getCepNodeValue(inputData, AIConstants.CEP_DST_SYS_ID_RESOLVER_EXPR);
		msg.getMsgHead().put(AIConstants.CEP_SRC_SYS_ID, srcSysId);
		
		String srcOrgId=CepXmlUtil.getCepNodeValue(inputData, AIConstants.CEP_DST_ORG_ID_RESOLVER_EXPR);
		msg.getMsgHead().put(AIConstants.CEP_SRC_ORG_ID, srcOrgId);
		
		String pkgGroup = CepXmlUtil.getCepNodeValue(inputData, AIConstants.CEP_PKG_GROUP_RESOLVER_EXPR);
		// PackageGroup is mandatory; when absent, Spring's Assert throws IllegalArgumentException
		// and no message is produced. The value is stored under the old-package-group key.
		Assert.notNull(pkgGroup,"Can' found PackageGroup in input CEP message!!");
		msg.getMsgHead().put(AIConstants.CEP_OLD_PKG_GROUP, pkgGroup);
	}

}
