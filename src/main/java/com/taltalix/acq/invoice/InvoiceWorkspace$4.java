/*
 * Background thread that prints a PrintDoc, then posts the outcome back to the Swing event thread.
 * The success flag travels into SwingWorker, which picks a localized message and writes it to the
 * workspace's status bar, together with the shared invoice's status string when that string is
 * non-empty.
 */
package com.taltalix.acq.invoice;

import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.statusbar;

import javax.swing.SwingUtilities;

class InvoiceWorkspace$4 extends Thread
{
	private final InvoiceWorkspace workspace;
	private final milprinter printer;
	private final PrintDoc doc;

	InvoiceWorkspace$4(InvoiceWorkspace workspace, milprinter printer, PrintDoc doc)
	{
		this.workspace = workspace;
		this.printer = printer;
		this.doc = doc;
	}

	public void run()
	{
		// print runs on this thread, so a slow printer does not hold up the GUI.
		boolean bSuccess = printer.print(doc);
		SwingUtilities.invokeLater( new SwingWorker(bSuccess) );
	}

	// changes to the GUI need to be done on the EDT
	class SwingWorker implements Runnable
	{
		private boolean m_bSuccess = false;

		public SwingWorker(boolean bSuccess)
		{
			m_bSuccess = bSuccess;
		}

		public void run()
		{
			String MESG = milstring.getInstance().getString("Invoice printed");
			if (m_bSuccess == false)
				MESG = milstring.getInstance().getString("Invoice failed to print");

            statusbar sbar = statusbar.getStatusBar(InvoiceWorkspace$4.this.workspace);
            // If the workspace has no status bar, the outcome is not reported.
            if (sbar != null)
            {
				InvoiceWorkspace.m_Invoice.getVoucherNumber();
                sbar.setMessageTray(milstring.getInstance().getString(MESG));
                
                String sStatus = InvoiceWorkspace.m_Invoice.getStatusString();
				if (sStatus != null && sStatus.length() > 0)
	                sbar.setStateTray(milstring.getInstance().getString(InvoiceWorkspace.m_Invoice.getStatusString()));
            }
		}
	}
}
