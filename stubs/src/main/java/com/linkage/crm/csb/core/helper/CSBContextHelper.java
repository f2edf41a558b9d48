package com.linkage.crm.csb.core.helper;

import com.linkage.crm.csb.util.BeanRepository;

/**
 * Stand-in for the service bus: whether it has a service of that name.
 */
public class CSBContextHelper {

	public static boolean existsService(String serviceName) {
		return BeanRepository.getBean(serviceName) != null;
	}
}
