package com.linkage.crm.csb.util.valuefinder;

/**
 * Stand-in for the service bus: finds values in a source by an expression.
 */
public interface IValueFinder {
	Object find(String source, String expr);
}
