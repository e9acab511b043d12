/*
 * Sends one document to a print service on a separate thread, together with a set of print request
 * attributes. The caller builds the thread with the service, document and attributes, then starts
 * it; run creates a job from the service and prints on that thread.
 */
package com.taltalix;

import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.PrintRequestAttributeSet;

class AttributedPrintThread extends Thread 
{
    private final PrintService service;
    private final SimpleDoc doc;
    private final PrintRequestAttributeSet attributes;
    private final mccheckpanel owner;

    AttributedPrintThread(final mccheckpanel owner, final PrintService service, 
            final SimpleDoc doc, final PrintRequestAttributeSet attributes) 
    {
        this.owner = owner;
        this.service = service;
        this.doc = doc;
        this.attributes = attributes;
    }

    // Print through a separate thread.
    public void run() 
    {
        try 
        {
            DocPrintJob pj = service.createPrintJob();
            if (pj != null) {
                pj.print(doc, attributes);
            }
        } 
        catch (final PrintException e)
        {
            // A failed print only writes its stack trace to standard output, and the thread then
            // ends.
            e.printStackTrace(System.out);
        }
    }
}
