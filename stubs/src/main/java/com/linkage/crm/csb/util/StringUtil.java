package com.linkage.crm.csb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Map;

import org.springframework.util.PropertyPlaceholderHelper;
import org.springframework.util.StreamUtils;

/**
 * Stand-in for the service bus: string helpers, handed on to Spring's StreamUtils and
 * PropertyPlaceholderHelper.
 */
public class StringUtil {

	public static String getString(InputStream in, String charset) throws IOException {
		return StreamUtils.copyToString(in, Charset.forName(charset));
	}

	/** Fills each prefix+name+suffix from values; a name that values lacks stays as it is. */
	public static String replacePlaceholder(String text, String prefix, String suffix, final Map<String, ?> values) {
		return new PropertyPlaceholderHelper(prefix, suffix, null, true).replacePlaceholders(text, name -> {
			Object value = values.get(name);
			return value == null ? null : value.toString();
		});
	}

	/** The stack trace as text, cut to maxLength characters; -1 keeps all of it. */
	public static String getExceptionDetail(Throwable e, int maxLength) {
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		String detail = out.toString();
		return (maxLength >= 0 && detail.length() > maxLength) ? detail.substring(0, maxLength) : detail;
	}
}
