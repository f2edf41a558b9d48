package com.linkage.crm.csb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Stand-in for the service bus: loads properties in a given charset.
 */
public class PropsUtil {

	public static Properties load(InputStream in, String charset, boolean closeStream) throws IOException {
		Properties props = new Properties();
		try {
			props.load(new InputStreamReader(in, charset));
		} finally {
			if (closeStream) {
				in.close();
			}
		}
		return props;
	}
}
