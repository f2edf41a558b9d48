/*
 * Re-stamps a CEP XML string with a fresh transaction id, keeping the old one as
 * RelaTransactionID; strings without a TransactionID come back unchanged.
 */
package com.al.crm.asynframe.integration.resolver;

import com.al.crm.asynframe.integration.AIConstants;
import com.al.crm.asynframe.integration.util.CepXmlUtil;

public class CRMRespCEPMsgHandler implements IMsgHandler {

	public Object handleMsg(Object msg) {
		return generateNewCEP((String)msg);
	}
	
	private String generateNewCEP(String oldXml) {
		String oldTransId=CepXmlUtil.getCepNodeValue(oldXml, AIConstants.CEP_TRANS_ID_RESOLVER_EXPR);
		if (oldTransId == null) {
			return oldXml;
		}
		String newTransId = CepXmlUtil.generateTransId("");
		StringBuilder buffer=new StringBuilder();
		buffer.append(AIConstants.BEGIN_TRANS_ID_NODE);
		buffer.append(newTransId);
		buffer.append(AIConstants.END_TRANS_ID_NODE);
		buffer.append(AIConstants.BEGIN_RELA_TRANS_ID_NODE);
		buffer.append(oldTransId);
		buffer.append(AIConstants.END_RELA_TRANS_ID_NODE);
		
		// The first TransactionID element is swapped for the new pair:
		// <TransactionID>A</TransactionID> becomes
		// <TransactionID>N</TransactionID><RelaTransactionID>A</RelaTransactionID>, with N from
		// generateTransId.
		int startIndex=oldXml.indexOf(AIConstants.BEGIN_TRANS_ID_NODE);
		// A tag at index 0 is also left unchanged, since only positions above zero are rewritten.
		if (startIndex > 0) {
			StringBuilder newXml=new StringBuilder();
			int endIndex=oldXml.indexOf(AIConstants.END_TRANS_ID_NODE);
			newXml.append(oldXml.substring(0, startIndex));
			newXml.append(buffer);
			newXml.append(oldXml.substring(endIndex+AIConstants.END_TRANS_ID_NODE.length()));
			return newXml.toString();
		}
		else {
			return oldXml;
		}
	}

}
