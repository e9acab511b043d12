/*
 * Sends one document to a print service on a separate thread, without request attributes. Once the
 * thread is started, run creates a job from the service and prints, so the starting thread does
 * not wait for printing.
 */
package com.taltalix;

import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;

class PrintThread extends Thread 
{
    private final PrintService service;
    private final SimpleDoc doc;
    private final mccheckpanel owner;

    PrintThread(final mccheckpanel owner, final PrintService service, final SimpleDoc doc) 
    {
        this.owner = owner;
        this.service = service;
        this.doc = doc;
    }

    // Print through a separate thread.
    public void run() 
    {
        try {
            DocPrintJob pj = service.createPrintJob();
            if (pj != null) {
                // A null attribute set makes the job use the service's default attributes.
                pj.print(doc, null);
            }
        } catch (final PrintException e) {
            e.printStackTrace(System.out);
        }
    }
}
