/*
 * A log4j pattern layout that tags the current thread name in each formatted line with the
 * application id, whenever AppContext can supply one.
 */
package com.taltalix.sierraweb;

import com.taltalix.AppContext;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class SW4jLayout extends PatternLayout {
	SW4jLayout(String format) {
		super(format);
	}
	
	@Override
	public String format(LoggingEvent  event) {

		String message = super.format(event);
		String idInfo = null;
		try {
			// An Error from getAppID leaves idInfo null, so the line is returned unchanged.
			idInfo = AppContext.getAppID();
		} catch (Error err) {
			// app id not available; log without it
		}
		message = addAppIdInfo(message, idInfo);
		return message;
	}

	private String addAppIdInfo(String message, String idInfo) {
		if (idInfo != null) {
			String currThreadName = Thread.currentThread().getName();
			// Every occurrence of the thread name is replaced; for example, thread main with id A1
			// becomes main;A1.
			message = message.replace(currThreadName, currThreadName+";"+idInfo);			
		}
		return message;
	}
}
