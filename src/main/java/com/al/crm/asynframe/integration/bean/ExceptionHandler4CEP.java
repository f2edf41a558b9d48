/*
 * Turns a failed message into a CEP error reply: handleException builds the CEP envelope from the
 * message, code map and sequence generator, then fills its service content with a JSON result of
 * code 1 and the exception text. init registers the instance in BeanRepository, and the setters
 * must supply the code map and generator before use.
 */
package com.al.crm.asynframe.integration.bean;

import com.al.common.json.JsonConverter;
import com.al.crm.asynframe.integration.AIConstants;
import com.al.crm.asynframe.integration.seq.ISeqGenerator;
import com.al.crm.asynframe.integration.util.CepXmlUtil;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.util.BeanRepository;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ExceptionHandler4CEP {
	
	private final static String BEAN_ID="expHandler4CEP";
	
	private ISeqGenerator seqGenerator=null;
	
	private String cepCodeMapConfig = null;
	private Properties cepCodeMap = null;
	
	private JsonConverter jsonConverter = JsonConverter.buildNormalConverter();
	

	/**
	 * Requires msg to carry an exception, since its message text is read without a null check.
	 */
	public String handleException(IMessage msg) throws IOException {
		Exception ex=msg.getException();
		StringBuilder respBuf = CepXmlUtil.buildReqCEP(msg, cepCodeMap, seqGenerator);
		Map<String, Object> svcCont=new HashMap<String, Object>();
		svcCont.put("resultCode", "1");
		svcCont.put("resultMsg", ex.getMessage());
		CepXmlUtil.replaceOne(respBuf, AIConstants.CEP_SVC_CONT, jsonConverter.toJson(svcCont));
		return respBuf.toString();
	}

	public void init(){
		BeanRepository.putBean(BEAN_ID, this);
	}
	
	public void setCepCodeMapConfig(String cepCodeMapConfig) {
		this.cepCodeMapConfig = cepCodeMapConfig;
		// The properties load eagerly here, so a bad path fails at configuration time as
		// IllegalArgumentException.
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
