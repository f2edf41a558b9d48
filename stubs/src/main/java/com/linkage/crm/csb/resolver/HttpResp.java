package com.linkage.crm.csb.resolver;

/**
 * Stand-in for the service bus: the text of an HTTP answer.
 */
public class HttpResp {
	private String result = null;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
