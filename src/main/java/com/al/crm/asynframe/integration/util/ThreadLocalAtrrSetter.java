/*
 * Inverse of ThreadLocalAtrrGetter: for each configured "className.fieldName" entry, it sets that
 * static ThreadLocal on the current thread to the message-head value stored under the same key.
 * The entry lists on both sides must match for the values to arrive. A null list leaves all
 * ThreadLocals unchanged.
 */
package com.al.crm.asynframe.integration.util;

import com.linkage.crm.csb.core.message.IMessage;

import java.lang.reflect.Field;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * 用来把IMessage中属性设置到本地静态ThreadLocal属性中，结合ThreadLocalAtrrGetter使用，可以通过IMessage传递ThreadLocal属性.
 *
 */
public class ThreadLocalAtrrSetter {
	private static Logger logger = LoggerFactory.getLogger(ThreadLocalAtrrSetter.class);
	private List<String> staticClassAttrList = null;

	public IMessage setAttr(IMessage msg) {
		if (staticClassAttrList != null) {
			for (String staticClassAttr : staticClassAttrList) {
				int lastIndex = staticClassAttr.lastIndexOf('.');
				// An entry with no dot is logged and skipped. An unknown class or field throws
				// IllegalArgumentException instead.
				if (lastIndex < 0) {
					logger.warn("In ThreadLocalAtrrSetter, {} is invalid!!!",
							staticClassAttr);
					continue;
				}
				// Splitting at the last dot separates the class name from the field name, for
				// example "com.x.Ctx.userId" into com.x.Ctx and userId.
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
				// The value is set on the calling thread only, so setAttr must run on the thread
				// that will later read the ThreadLocal.
				tlocal.set(msg.getMsgHead().get(staticClassAttr));
			}
		}
		return msg;
	}

	public void setStaticClassAttrList(List<String> staticClassAttrList) {
		this.staticClassAttrList = staticClassAttrList;
	}

	public List<String> getStaticClassAttrList() {
		return staticClassAttrList;
	}

}
