/*
 * Derives the asynchronous transaction id for an outgoing request from two values already present
 * in its head.
 */
package com.al.crm.asynframe.integration.resolver;

import com.linkage.crm.csb.core.message.IMessage;

public class Client2CSBReqCEPMsgHandler implements IMsgHandler {

	public Object handleMsg(Object msg) {
		IMessage message = (IMessage) msg;
		
		//ASYN_TRANS_ID=PackageGroup + "_" + CurrentPackage
		String asynTransId= (String)message.getMsgHead().get("PackageGroup")+"_"+(String)message.getMsgHead().get("CurrentPackage");
		// A missing head value becomes the text "null" through string concatenation, e.g. group G1
		// with no CurrentPackage gives "G1_null".
		message.getMsgHead().put("ASYN_TRANS_ID", asynTransId);
		return message;
	}

}
