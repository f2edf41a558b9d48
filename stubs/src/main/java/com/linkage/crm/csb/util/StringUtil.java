package com.linkage.crm.csb.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * Stand-in for the service bus: string helpers.
 */
public class StringUtil {

	public static String getString(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		return out.toString(charset);
	}

	/** Fills each prefix+name+suffix from values; a name that values lacks stays as it is. */
	public static String replacePlaceholder(String text, String prefix, String suffix, Map<String, ?> values) {
		StringBuilder buf = new StringBuilder(text);
		int start = buf.indexOf(prefix);
		while (start >= 0) {
			int end = buf.indexOf(suffix, start + prefix.length());
			if (end < 0) {
				break;
			}
			Object value = values.get(buf.substring(start + prefix.length(), end));
			if (value == null) {
				start = buf.indexOf(prefix, end + suffix.length());
				continue;
			}
			buf.replace(start, end + suffix.length(), value.toString());
			start = buf.indexOf(prefix, start + value.toString().length());
		}
		return buf.toString();
	}

	/** The stack trace as text, cut to maxLength characters; -1 keeps all of it. */
	public static String getExceptionDetail(Throwable e, int maxLength) {
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		String detail = out.toString();
		return (maxLength >= 0 && detail.length() > maxLength) ? detail.substring(0, maxLength) : detail;
	}
}
