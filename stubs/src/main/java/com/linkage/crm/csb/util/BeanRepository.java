package com.linkage.crm.csb.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Stand-in for the service bus: its bean registry. Beans put here are found first, then the beans
 * of the Spring context in which a BeanRepository is declared.
 */
public class BeanRepository implements ApplicationContextAware {
	private static final Map<String, Object> beans = new ConcurrentHashMap<String, Object>();
	private static ApplicationContext context = null;

	public static void putBean(String id, Object bean) {
		beans.put(id, bean);
	}

	/** Null when no bean has that id. */
	public static Object getBean(String id) {
		Object bean = beans.get(id);
		if (bean == null && context != null && context.containsBean(id)) {
			bean = context.getBean(id);
		}
		return bean;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}
}
