/*
 * Keeps an ordered list of queued jobs and a selected template for subclasses, which supply print.
 * Index methods accept only 0 to count minus one and otherwise throw IllegalArgumentException, so
 * an empty queue rejects every index.
 */
package com.taltalix.print_templates.queue;

import com.taltalix.print_templates.disposition.Disposition;
import com.taltalix.print_templates.template.OutputTemplate;

import java.util.ArrayList;
import java.util.List;

public abstract class TemplateOutputQueue {
	private OutputTemplate selectedTemplate = null;
	private List<QueuedPrintJob> queue;

	protected TemplateOutputQueue(
		final List<QueuedPrintJob> queue)
	{
		// The list is stored as is, so changes made through the caller's reference show in this
		// queue.
		this.queue = queue;
	}

	protected TemplateOutputQueue() {
		this.queue = new ArrayList<QueuedPrintJob>();
	}

	protected void setSelectedTemplate(OutputTemplate template) {
		this.selectedTemplate = template;
	}
	
	protected OutputTemplate getSelectedTemplate() {
		return this.selectedTemplate;
	}
	
	protected List<QueuedPrintJob> getQueue() {
		return this.queue;
	}
	
	public int getCount() {
		return this.queue.size();
	}
	
	public void clear() {
		this.queue.clear();
	}

	public boolean remove(int n) {
		if (n < 0 || n > (queue.size() - 1)) {
			throw new IllegalArgumentException("n out of range: " + n);
		}
		// List.remove(int) returns the removed element, so this is false only when that slot held
		// null.
		return queue.remove(n) != null;
	}
	
	/*------------------------------------------------------------*/

	public boolean replace(int n, QueuedPrintJob printJob) {
		if (n < 0 || n > (queue.size() - 1)) {
			throw new IllegalArgumentException("n out of range: " + n);
		}
		// Likewise, true only when the slot being replaced held a non-null job.
		return queue.set(n, printJob) != null;
	}

	/*------------------------------------------------------------*/

	public QueuedPrintJob get(int n) {
		if (n < 0 || n > (queue.size() - 1)) {
			throw new IllegalArgumentException("n out of range: " + n);
		}
		return queue.get(n);
	}

	/*------------------------------------------------------------*/

	public void add(QueuedPrintJob printJob) {
		// No null or duplicate check, so one job may be queued twice and print twice.
		this.queue.add(printJob);
	}
	
	/*------------------------------------------------------------*/

	public abstract boolean print(
		final Disposition disposition);
}
