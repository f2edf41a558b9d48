package com.linkage.crm.csb.util.valuefinder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the service bus: its value finders. The one type, "regex", gives the first group of
 * every match as a list; "." matches line ends too.
 */
public class ValueFinderFactory {
	private static final ValueFinderFactory instance = new ValueFinderFactory();

	private static final IValueFinder REGEX_FINDER = new IValueFinder() {
		public Object find(String source, String expr) {
			List<String> values = new ArrayList<String>();
			if (source != null) {
				Matcher m = Pattern.compile(expr, Pattern.DOTALL).matcher(source);
				while (m.find()) {
					values.add(m.group(1));
				}
			}
			return values;
		}
	};

	public static ValueFinderFactory getInstance() {
		return instance;
	}

	public IValueFinder getValueFinder(String type) {
		if (!"regex".equals(type)) {
			throw new IllegalArgumentException("Unknown value finder type: " + type);
		}
		return REGEX_FINDER;
	}
}
