/*
 * Copies the current values of configured static ThreadLocal fields into a message head, keyed by
 * each "className.fieldName" entry, so they can travel with the message. ThreadLocalAtrrSetter
 * reads the same keys back into ThreadLocals on the receiving thread. The list must be set before
 * setAttr is called; a null list leaves the message untouched.
 */
package com.al.crm.asynframe.integration.util;

import com.linkage.crm.csb.core.message.IMessage;

import java.lang.reflect.Field;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * 用来把本地静态ThreadLocal属性的值设置到IMessage中，结合ThreadLocalAtrrSetter使用，可以通过IMessage传递ThreadLocal属性.
 *
 */
public class ThreadLocalAtrrGetter {
	private static Logger logger = LoggerFactory.getLogger(ThreadLocalAtrrSetter.class);
	private List<String> staticClassAttrList = null;

	public List<String> getStaticClassAttrList() {
		return staticClassAttrList;
	}

	public void setStaticClassAttrList(List<String> staticClassAttrList) {
		this.staticClassAttrList = staticClassAttrList;
	}

	public IMessage setAttr(IMessage msg) {
		if (staticClassAttrList != null) {
			for (String staticClassAttr : staticClassAttrList) {
				// The split happens at the last dot: "com.x.Ctx.userId" gives class com.x.Ctx and
				// field userId; a nested class must be written in binary form, such as
				// Outer$Inner, for Class.forName to find it.
				int lastIndex = staticClassAttr.lastIndexOf('.');
				// An entry with no dot is logged and skipped. An unknown class or field throws
				// IllegalArgumentException instead.
				if (lastIndex < 0) {
					logger.warn("In ThreadLocalAtrrSetter, {} is invalid!!!",
							staticClassAttr);
					continue;
				}
				String staticClass = staticClassAttr.substring(0, lastIndex);
				String attrName = staticClassAttr.substring(lastIndex + 1);
				Field field = null;
				try {
					field = ReflectionUtils
							.findField(Class.forName(staticClass), attrName);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException("Class " + staticClass
							+ " is not found!!!");
				}
				if (field == null) {
					throw new IllegalArgumentException("Field " + staticClassAttr
							+ " is not found!!!");
				}
				ReflectionUtils.makeAccessible(field);
				@SuppressWarnings("rawtypes")
				ThreadLocal tlocal = (ThreadLocal)ReflectionUtils.getField(field, null);
				msg.getMsgHead().put(staticClassAttr, tlocal.get());
			}
		}
		return msg;
	}
}
