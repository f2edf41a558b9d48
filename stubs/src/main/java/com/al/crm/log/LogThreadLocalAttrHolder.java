package com.al.crm.log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the maker's logging library: this thread's log attributes. They live in the static
 * ThreadLocal "attrs", so ThreadLocalAtrrGetter/Setter configured with
 * "com.al.crm.log.LogThreadLocalAttrHolder.attrs" carry them to another thread.
 */
public class LogThreadLocalAttrHolder {

	public static final String INTERACTION_ID_ATTR_NAME = "INTERACTION_ID";

	private static final ThreadLocal<Map<String, Object>> attrs = new ThreadLocal<Map<String, Object>>();

	public static void putAttr(String name, Object value) {
		if (attrs.get() == null) {
			attrs.set(new HashMap<String, Object>());
		}
		attrs.get().put(name, value);
	}

	public static Object getAttr(String name) {
		return attrs.get() == null ? null : attrs.get().get(name);
	}

	/** Null while no attribute is set on this thread. */
	public static Set<String> getAttrNames() {
		return attrs.get() == null ? null : attrs.get().keySet();
	}
}
