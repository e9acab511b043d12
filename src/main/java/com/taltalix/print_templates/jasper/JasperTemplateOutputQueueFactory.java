/*
 * Supplies JasperTemplateOutputQueue instances through the TemplateOutputQueueFactory methods,
 * either built with the default constructor or wrapping a given list of queued print jobs.
 */
package com.taltalix.print_templates.jasper;

import com.taltalix.print_templates.queue.QueuedPrintJob;
import com.taltalix.print_templates.queue.TemplateOutputQueue;
import com.taltalix.print_templates.queue.TemplateOutputQueueFactory;

import java.util.List;

public class JasperTemplateOutputQueueFactory extends TemplateOutputQueueFactory {

    @Override
    public TemplateOutputQueue createQueue() {
        return new JasperTemplateOutputQueue();
    }
    
    @Override
    public TemplateOutputQueue createQueue(List<QueuedPrintJob> queue) {
        return new JasperTemplateOutputQueue(queue);
    }
}
