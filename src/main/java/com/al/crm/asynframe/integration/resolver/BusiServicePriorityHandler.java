/*
 * Assigns a message priority by business method: setPriorityCfg loads a classpath properties file
 * into a map from beanId/method to integer, and handleMsg looks up the message's BUSI_BEAN_METHOD
 * head value there and, on a hit, stores the number as MSG_PRIORITY. Messages pass through
 * unchanged when the map is empty or absent, or when no entry matches.
 */
package com.al.crm.asynframe.integration.resolver;

import com.al.crm.asynframe.integration.AIConstants;
import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.util.PropsUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

public class BusiServicePriorityHandler implements IMsgHandler {

	private static Logger logger = LoggerFactory.getLogger(BusiServicePriorityHandler.class);
	private static String PROP_PREFIX="asyn.service.priority.";
	
	private String priorityCfg=null;
	
	private Map<String, Integer> prioritys=null;
	
	public Object handleMsg(Object msg) {
		if ((prioritys == null) || prioritys.isEmpty()) {
			return msg;
		}
		IMessage message = (IMessage) msg;
		String beanIdMethod = (String) message.getMsgHead().get(
				AIConstants.BUSI_BEAN_METHOD_IN_MSG_HEAD);
		if (beanIdMethod == null) {
			return msg;
		}
		Integer priority = prioritys.get(beanIdMethod);
		if (priority !=null) {
			message.getMsgHead().put("MSG_PRIORITY", priority);
		}
		return msg;
	}

	public void setPriorityCfg(String priorityCfg) {
		this.priorityCfg = priorityCfg;
		
		ClassPathResource res = new ClassPathResource(priorityCfg);
		try {
			Properties props = PropsUtil.load(res.getInputStream(),"UTF-8",true);
			prioritys=new HashMap<String, Integer>();
			for (Map.Entry<Object, Object> entry : props.entrySet()) {
				String propKey = (String) entry.getKey();
				// Only keys with the prefix count, and the prefix is stripped, so
				// asyn.service.priority.orderBean/submit=5 maps orderBean/submit to 5. A
				// non-integer value throws NumberFormatException out of this setter, as only
				// IOException is caught.
				if (propKey.trim().startsWith(PROP_PREFIX) && (entry.getValue() !=null)) {
					String propValue=entry.getValue().toString().trim();
					prioritys.put(propKey.substring(PROP_PREFIX.length()), Integer.parseInt(propValue));
				}
			}
		} catch (IOException e) {
			// On a load failure the map keeps its earlier value, null if none, and handleMsg then
			// passes messages through.
			logger.error("Can' load priorityCfg!!! priorityCfg={}",priorityCfg,e );
		}

	}

	public String getPriorityCfg() {
		return priorityCfg;
	}

}
