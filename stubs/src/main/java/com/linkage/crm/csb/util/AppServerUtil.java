package com.linkage.crm.csb.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the service bus: this host and application-server instance. The instance name is
 * the system property csb.appServerInstanceName, "default" when unset.
 */
public class AppServerUtil {

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	public static String getAppServerInstanceName() {
		return System.getProperty("csb.appServerInstanceName", "default");
	}
}
