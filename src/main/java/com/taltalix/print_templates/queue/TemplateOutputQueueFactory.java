/*
 * Picks the queue factory from the configured engine name. Only "JasperReports" yields a factory,
 * and any other value gives null, so callers must check the result.
 */
package com.taltalix.print_templates.queue;

import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.jasper.JasperTemplateOutputQueueFactory;

import java.util.List;

public abstract class TemplateOutputQueueFactory {
	public abstract TemplateOutputQueue createQueue();
	public abstract TemplateOutputQueue createQueue(
		final List<QueuedPrintJob> reports);

	public static final TemplateOutputQueueFactory getImplementation() {
		String engineName;
		
		// Select the implementation by the configured print template engine
		engineName = PrintTemplatesUtils.getPtEngineEOValue();

		// A null engine name throws NullPointerException here.
		if (engineName.equals("JasperReports")) {
			return new JasperTemplateOutputQueueFactory();
		} else {
			return null;
		}
	}
}
