/*
 * Wraps an outgoing message in a CEP envelope and returns it as a string: the envelope comes from
 * CepXmlUtil.buildReqCEP with the code map and sequence generator, and its service content marker
 * is filled either with the message body or, for a failed message, with a CEP response built from
 * the error. The code map and generator must be set through the setters first.
 */
package com.al.crm.asynframe.integration.resolver;

import com.al.common.json.JsonConverter;
import com.al.crm.asynframe.integration.AIConstants;
import com.al.crm.asynframe.integration.seq.ISeqGenerator;
import com.al.crm.asynframe.integration.util.CepXmlUtil;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.exception.DataConvertException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CRM2CSBReqCEPMsgHandler implements IMsgHandler {

	private ISeqGenerator seqGenerator=null;
	
	private String cepCodeMapConfig = null;
	private Properties cepCodeMap = null;
	
	private JsonConverter jsonConverter = JsonConverter.buildNormalConverter();
	
	public Object handleMsg(Object message) {
		IMessage msg=(IMessage) message;
		
		try {
			StringBuilder reqBuf = CepXmlUtil.buildReqCEP(msg, cepCodeMap, seqGenerator);
			// A body that is itself an exception is treated as the message's failure.
			if (msg.getMsgBody() instanceof Exception) {
				msg.setException((Exception) msg.getMsgBody());
			}
			// On failure the body is replaced by a JSON result with code 1 and the error text,
			// while the envelope receives the response CEP built from the message.
			if (msg.getException() != null) {
				StringBuilder respBuf = CepXmlUtil.buildRespCEP(msg);
				Map<String, Object> svcCont=new HashMap<String, Object>();
				svcCont.put("resultCode", "1");
				svcCont.put("resultMsg", msg.getException().getMessage());
				msg.setMsgBody(jsonConverter.toJson(svcCont));
				CepXmlUtil.replaceOne(reqBuf, AIConstants.CEP_SVC_CONT, respBuf.toString());
			}
			else {
					// Without an error the body must be a string of XML; another type raises
					// ClassCastException, rethrown below as DataConvertException.
					String oldXml = (String)msg.getMsgBody();
					CepXmlUtil.replaceOne(reqBuf, AIConstants.CEP_SVC_CONT, oldXml);
			}
			return reqBuf.toString();
		} catch (Exception e) {
			// An existing DataConvertException is rethrown as is, so it is never nested inside
			// another.
			if (e instanceof DataConvertException) {
				throw (DataConvertException) e;
			}
			throw new DataConvertException(e);
		}
	}

	public void setCepCodeMapConfig(String cepCodeMapConfig) {
		this.cepCodeMapConfig = cepCodeMapConfig;
		try {
			cepCodeMap = CepXmlUtil.getProperties(getClass(), this.cepCodeMapConfig);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid config file:" + cepCodeMapConfig);
		}
	}

	public String getCepCodeMapConfig() {
		return cepCodeMapConfig;
	}

	public void setSeqGenerator(ISeqGenerator seqGenerator) {
		this.seqGenerator = seqGenerator;
	}

	public ISeqGenerator getSeqGenerator() {
		return seqGenerator;
	}

}
