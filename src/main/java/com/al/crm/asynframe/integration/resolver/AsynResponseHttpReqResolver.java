/*
 * Converts an HTTP request carrying an asynchronous response into a CSB message: the path info
 * names the service, the UTF-8 body becomes the message body, and the head gets a source system
 * id, the TcpCont TransactionID and OldPackageGroup, and the current thread's log attributes.
 */
package com.al.crm.asynframe.integration.resolver;

import com.al.crm.asynframe.integration.AIConstants;
import com.al.crm.log.LogThreadLocalAttrHolder;
import com.linkage.crm.csb.core.helper.DataExchangeHelper;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.resolver.IHttpReqResolver;
import com.linkage.crm.csb.util.RuquestHelper;
import com.linkage.crm.csb.util.StringUtil;
import com.linkage.crm.csb.util.XMLUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public class AsynResponseHttpReqResolver implements IHttpReqResolver {
	

	public IMessage resolveHttpRequest(HttpServletRequest request) throws IOException {
		
		// Drops the leading slash, so path info /asynResp gives service name asynResp.
		String serviceName = request.getPathInfo().substring(1);
		
		String inputData=StringUtil.getString(request.getInputStream(), "UTF-8");

		IMessage msg=DataExchangeHelper.createReqMsg(serviceName, request, inputData,null);
		
		// Only when createReqMsg left no source system does it fall back to the request's id, then
		// to the default access id.
		if (msg.getMsgHead().get("SRC_SYS_ID") == null ) {
			String sysId = RuquestHelper.getReqSysId(request);
			if (sysId == null) {
				sysId=DataExchangeHelper.getDefaultAccessSysId();
			}
			msg.getMsgHead().put("SRC_SYS_ID",sysId);
		}
		// The same id is stored as both the source and the CSB transaction id.
		String srcTransId=XMLUtil.getNodeValue(inputData, AIConstants.TCP_CONT_NODE_NAME, AIConstants.TRANS_ID_NODE_NAME);
		msg.getMsgHead().put("SRC_TRANSACTION_ID", srcTransId);
		msg.getMsgHead().put("CSB_TRANSACTION_ID", srcTransId);
		
		String pkgGroup = XMLUtil.getNodeValue(inputData, AIConstants.TCP_CONT_NODE_NAME, AIConstants.OLD_PACKAGE_GROUP_NODE_NAME);
		msg.getMsgHead().put(AIConstants.CEP_OLD_PKG_GROUP, pkgGroup);

		if (LogThreadLocalAttrHolder.getAttrNames() != null) {
			for (String attrName : LogThreadLocalAttrHolder.getAttrNames()) {
				msg.getMsgHead().put(attrName, LogThreadLocalAttrHolder.getAttr(attrName));
			}
		}
		
		return msg;
	}

}
