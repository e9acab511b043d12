/*
 * Supplies two shared commons-lang toString styles that omit identity hash codes, with SIMPLE also
 * using short class names. Both render Date field values as compact yyyyMMddHHmmss timestamps, and
 * every other value is appended as-is.
 */
package com.taltalix.record2.dao.util;

import java.util.Date;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.time.FastDateFormat;

public class ToStringStyle extends StandardToStringStyle {
	private static final long serialVersionUID = 7390444789174860874L;
	/**
	 * FastDateFormat is thread-safe, so one formatter can serve both static styles.
	 */
	private static final FastDateFormat formatter = FastDateFormat.getInstance("yyyyMMddHHmmss");
	public final static ToStringStyle DEFAULT_STYLE = new ToStringStyle();
	public final static ToStringStyle SIMPLE = new ToStringStyle();
	static {
		DEFAULT_STYLE.setUseIdentityHashCode(false);
		SIMPLE.setUseShortClassName(true);
		SIMPLE.setUseIdentityHashCode(false);
	}

	protected void appendDetail(StringBuffer buffer, String fieldName, Object value) {
		if (value instanceof Date) {
			value = formatter.format(value);
		}
		buffer.append(value);
	}
}
