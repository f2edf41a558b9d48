package com.linkage.crm.csb.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the service bus: the calling system's id, from the request header SRC_SYS_ID.
 */
public class RuquestHelper {

	/** Null when the request carries none. */
	public static String getReqSysId(HttpServletRequest request) {
		return request.getHeader("SRC_SYS_ID");
	}
}
