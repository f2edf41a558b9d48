/*
 * Reads RelaTransactionID and TransactionID from a CEP response body into the head keys
 * ASYN_TRANS_ID and SRC_TRANSACTION_ID, returning the same message with its body untouched.
 */
package com.al.crm.asynframe.integration.resolver;

import com.al.crm.asynframe.integration.util.CepXmlUtil;
import com.linkage.crm.csb.core.message.IMessage;

public class CSBRespCEPMsgHandler implements IMsgHandler {
	private String relaTransIdResolveExpr = "<RelaTransactionID>(.*?)</RelaTransactionID>";

	public Object handleMsg(Object msg) {
		IMessage message = (IMessage) msg;
		
		// The injected pattern is trimmed before matching.
		String relaTransId = CepXmlUtil.getCepNodeValue((String) message.getMsgBody(),relaTransIdResolveExpr.trim());
		if(relaTransId!=null){
			message.getMsgHead().put("ASYN_TRANS_ID",relaTransId);
		}
		// As above, a null result leaves any existing SRC_TRANSACTION_ID in place rather than
		// clearing it.
		String srcTransId = CepXmlUtil.getCepNodeValue((String) message.getMsgBody(), "<TransactionID>(.*?)</TransactionID>");
		if(srcTransId!=null){
			message.getMsgHead().put("SRC_TRANSACTION_ID",srcTransId);
		}
		return message;
	}

	public void setRelaTransIdResolveExpr(String relaTransIdResolveExpr) {
		this.relaTransIdResolveExpr = relaTransIdResolveExpr;
	}

	public String getRelaTransIdResolveExpr() {
		return relaTransIdResolveExpr;
	}
}
