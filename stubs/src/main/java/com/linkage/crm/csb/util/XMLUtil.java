package com.linkage.crm.csb.util;

/**
 * Stand-in for the service bus: reads a node's text out of XML.
 */
public class XMLUtil {

	/** The text of the first child element inside the first parent element; null when missing. */
	public static String getNodeValue(String xml, String parent, String child) {
		String parentText = between(xml, "<" + parent + ">", "</" + parent + ">");
		return parentText == null ? null : between(parentText, "<" + child + ">", "</" + child + ">");
	}

	private static String between(String text, String begin, String end) {
		int start = text.indexOf(begin);
		int stop = start < 0 ? -1 : text.indexOf(end, start + begin.length());
		return stop < 0 ? null : text.substring(start + begin.length(), stop).trim();
	}
}
