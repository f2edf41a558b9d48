/*
 * Fills a message head from a CEP body using the configured map of head key to expression. Values
 * written as "finderType:expression" are evaluated by the value finder that ValueFinderFactory
 * returns for that type. Values without a colon are templates, resolved afterward with ${...}
 * placeholders against the head, so they can use values extracted in the first pass. exprs must be
 * set before handleMsg is called.
 */
package com.al.crm.asynframe.integration.resolver;

import com.linkage.crm.csb.core.message.IMessage;
import com.linkage.crm.csb.util.StringUtil;
import com.linkage.crm.csb.util.valuefinder.ValueFinderFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 异步框架接口实现类，负责对CEP发出的进行解析.
 */
public class MsgHeadFromCEPResolver implements IMsgHandler {
	private Map<String,String> exprs = null;
	
	public Object handleMsg(Object msg) {
		IMessage message = (IMessage) msg;
		String cep = (String)message.getMsgBody();
		
		if (exprs == null) {
			throw new IllegalArgumentException(
					"exprs can not be null!!!"
					);
		}
		Map<String,String> notExpr = new HashMap<String,String>();
		Map<String, Object> msgHead = message.getMsgHead();
		for(Map.Entry<String, String> entry:exprs.entrySet()){
			// split(":") cuts at every colon and only the first two parts are used, e.g. "x:a:b"
			// yields finder "x" and expression "a".
			String[] exprAttr =  entry.getValue().split(":");
			if(exprAttr.length<2){
				notExpr.put(entry.getKey(), entry.getValue());
				continue;
			}
			Object value = ValueFinderFactory.getInstance().getValueFinder(exprAttr[0].trim())
					.find(cep, exprAttr[1].trim());
			// For a collection result only its first element is stored; an empty collection or
			// null leaves any existing head value for that key as it was.
			if(value instanceof Collection){
				Iterator iter = ((Collection)value).iterator();
				if(iter.hasNext()){
					msgHead.put(entry.getKey(), iter.next());
				}
			}else if(value!=null){
				msgHead.put(entry.getKey(), value);
			}
		}
		// Templates run after every expression has been evaluated, but notExpr is a HashMap, so
		// their order relative to one another is not fixed.
		for(Map.Entry<String, String> entry:notExpr.entrySet()){
			msgHead.put(entry.getKey(), StringUtil.replacePlaceholder(entry.getValue(), "${", "}", msgHead));
		}
		return message;
	}
	
	/**
	 * 设置解析表达式.设置从CEP报文中解析消息头的表达式.
	 * @param exprs 解析表达式，key为最终要取得的变量名，value为解析表达式
	 */
	public void setExprs(Map<String, String> exprs) {
		this.exprs = exprs;
	}

	public Map<String, String> getExprs() {
		return exprs;
	}
}
