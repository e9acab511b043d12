/*
 * Holds one rendered job of type T for a queue. Subclasses decide how it prints to a Disposition
 * and how many pages it has. Serializing the job only succeeds when the held T is serializable
 * too.
 */
package com.taltalix.print_templates.queue;

import com.taltalix.print_templates.disposition.Disposition;

import java.io.Serializable;

public abstract class QueuedPrintJob<T>
	implements Serializable
{
	private T renderedPrintJob;
	
	/*====================================================================*/

	protected QueuedPrintJob (
		final T renderedPrintJob)
	{
		this.renderedPrintJob = renderedPrintJob;
	}
	
	/*====================================================================*/

	public abstract boolean print(
		final Disposition disposition);

	public abstract int getPageCount();
	
	/*------------------------------------------------------------*/

	public T getRenderedPrintJob() {
		return this.renderedPrintJob;
	}

}
