/*
 * Builds a print dialog with a single general tab, owned by the window that holds a given
 * component and titled with the printer name, then shows it and returns the selected print
 * service.
 */
package com.taltalix.print.dialog;

import com.taltalix.milstring;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

import javax.print.PrintService;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class LocalRepeatedPrintDialog extends PrintDialog {
	public static PrintDialog createPrintDialog(Component parent, String printerName,
																							PrintDialog.Model model) {
		// The owner is the component itself when it is a Window; otherwise it is the component's
		// nearest window ancestor.
		Window w = (parent instanceof Window) ? (Window)parent : 
																						SwingUtilities.getWindowAncestor(parent);

		milstring ms = milstring.getInstance();
		String msg = "Print (%0)";
		// Select mode switches the title to the settings wording; the format call fills %0 with
		// printerName.
		if (model.isSelect())
			msg = "Local Printer Settings (%0)";
		String title= ms.format(msg, printerName);
		
		PrintDialog pd = null;
		// Only Frame and JDialog owners are handled, so any other window, or a null ancestor,
		// throws FailedToCreatePrintDialogException.
		if (w instanceof Frame)
			pd = new LocalRepeatedPrintDialog((Frame)w, title, model);
		else if (w instanceof JDialog)
			pd = new LocalRepeatedPrintDialog((JDialog)w, title, model);
		else
			throw new FailedToCreatePrintDialogException();
		return pd;
	}
	
	protected LocalRepeatedPrintDialog(Frame parent, String title, PrintDialog.Model model) {
		super(parent, title, model);
	}

	protected LocalRepeatedPrintDialog(JDialog parent, String title, PrintDialog.Model model) {
		super(parent, title, model);
	}
	
	public PrintService showAndGetPrintService() {
		// The dialog is packed and its first tab asks for focus before the dialog is shown.
		pack();
		PrintTab tab = getDefaultTab();
		if (tab != null)
			tab.requestFocusInWindow();
		show();
		return getSelectedService();
	}

	public PrintTab[] createTabs(PrintDialog.Model model) {
		return new PrintTab[] { new GeneralPrintTab(model) };
	}

	private PrintTab getDefaultTab() {
		PrintTab[] tabs = getTabs();
		// An empty tab array gives null, so the caller skips the focus request.
		return (tabs.length == 0) ? null : tabs[0];
	}
}
