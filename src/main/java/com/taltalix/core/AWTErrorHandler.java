/*
 * Reports an uncaught Throwable by printing one line and its top frame to the console, then
 * showing a modal error dialog whose stack-trace view is hidden until asked for. handle calls
 * showDialog, which asks getDialog for an owner-bound dialog, fills a JOptionPane with the fixed
 * messages and the Close and Details buttons, and builds the trace text up front. getDialog picks
 * the owner from the last window in the shared milmainpanel window queue, falling back to the main
 * panel's window.
 */
package com.taltalix.core;

import com.taltalix.AppContext;
import com.taltalix.milmainpanel;
import com.taltalix.milstring;
import com.taltalix.WindowQueue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class AWTErrorHandler {

	/**
	 * These are resolved through milstring once, when the class is initialised, and keep that text
	 * for the class's lifetime.
	 */
	public static final String          CLOSE_LABEL            = milstring.getInstance().getString("Close");
	public static final String          DETAILS_LABEL          = milstring.getInstance().getString("Details");
	public static final String          HIDE_DETAILS_LABEL     = milstring.getInstance().getString("Hide Details");
	public static final String          EXIT_LABEL             = milstring.getInstance().getString("Exit Now");
	public static final String          DIALOG_TITLE           = milstring.getInstance().getString("Error Report");
	                                                           
	/**
	 * JOptionPane shows an array message as one row per element.
	 */
	public static final String[] EXCEPTION_MESSAGES     = { milstring.getInstance().getString("An unexpected error was encountered while handling actions"),
	                                                           milstring.getInstance().getString("If the problem persists, please contact Innovative")};

	public void handle(Throwable thrown) throws Exception {
		StackTraceElement[] traceElems = thrown.getStackTrace();
		System.out.println("AWTErrorHandler caught exception");
		// Prints only the top frame, when there is one. The full trace goes to
		// the dialog.
		if ( traceElems!=null && traceElems.length>0 ) {
			System.out.println( traceElems[0].toString() );
		}
    showDialog(thrown);
	}

	private void showDialog(Throwable thrown) {
		final JPanel 						 panel      = new JPanel(new BorderLayout());
		final JEditorPane 			 details    = new JEditorPane();
		final JScrollPane  sp         = new JScrollPane(details,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		final JDialog      dialog 		 = getDialog(true);
		JButton 			 closeBtn   = new JButton(CLOSE_LABEL);
		      // With DISPOSE_ON_CLOSE, closing the window acts the same as the Close button.
		      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		      closeBtn.addActionListener(new ActionListener() {
		                                   public void actionPerformed(ActionEvent e) {
		                                   	dialog.dispose();
		                                 	} } );
		JButton 			 detailsBtn = new JButton(DETAILS_LABEL);
		       			 JButton exitBtn = new JButton(EXIT_LABEL);
		      exitBtn.addActionListener(new ActionListener() {
		                                  public void actionPerformed(ActionEvent e) { } } );
		// JOptionPane puts these component options directly into its button row, so only Close and
		// Details appear.
		Object[] buttons = new Object[]{closeBtn,detailsBtn};
		final JOptionPane upper    = new JOptionPane(EXCEPTION_MESSAGES,JOptionPane.ERROR_MESSAGE,JOptionPane.DEFAULT_OPTION,null,buttons);
		
		// Details clears the panel and re-adds the option pane above the scroll pane, so repeated
		// clicks rebuild the same layout. The final pack resizes the dialog to preferred sizes, so
		// the scroll pane's 425x250 preference sets the result.
		detailsBtn.addActionListener(new ActionListener() {
			                             public void actionPerformed(ActionEvent e) {
			                             	Rectangle r = dialog.getBounds();
			                             	sp.setVisible(true);
			                             	panel.removeAll();
			                             	panel.add(upper,BorderLayout.NORTH);
			                             	panel.add(sp,BorderLayout.CENTER);
			                             	sp.setVisible(true);
			                             	dialog.setBounds(new Rectangle(r.x,r.y,r.width,400));
			                             	r = details.getBounds();
			                             	// Scrolls the viewport back to the top-left of the
			                             	// trace text.
			                             	sp.getViewport().scrollRectToVisible(new Rectangle(r.x,r.y,10,10));
			                             	panel.invalidate();
			                             	panel.validate();
			                             	panel.repaint();
			                             	dialog.pack(); } } );

		// The text is the message line if non-null, then toString, then one line per frame, capped
		// at 100; a 250-frame trace gives 100 frame lines.
		StackTraceElement[] traceElems = thrown.getStackTrace();
		StringBuffer sbf = new StringBuffer();
		if ( thrown.getMessage()!=null ) {
			sbf.append(thrown.getMessage()+"\n");
		}
		sbf.append(thrown.toString());
		for (int i=0;traceElems!=null && i<100 && i<traceElems.length;i++) {
			sbf.append("\n");
			sbf.append( traceElems[i].toString() );
		}
		// Takes effect only once Details adds the scroll pane; the first pack sees only the option
		// pane.
		sp.setPreferredSize(new Dimension(425,250));
		panel.add(upper,BorderLayout.NORTH);
		details.setText(sbf.toString());
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(panel,BorderLayout.CENTER);
		dialog.pack();
		// Every getDialog branch yields a modal dialog here, so this call blocks until the dialog
		// is disposed.
		dialog.setVisible(true);
	}

	/**
	 * The owner type decides which JDialog constructor is used, so the report stays tied to the
	 * window the user is working in.
	 */
	private JDialog getDialog(boolean isModal) {
		AppContext.getAppContext().getMainPanel();
		WindowQueue WQueue = milmainpanel.m_WindowQueue;
		Window window = WQueue.getLastWindow();

		// Covers an empty queue or a last window that has been closed or hidden.
		if ( window==null || !window.isShowing() ) {
			window = SwingUtilities.getWindowAncestor(AppContext.getAppContext().getMainPanel());
		}
		JDialog dialog = null;
		if ( window instanceof java.awt.Frame ) {
			dialog = new JDialog((Frame) window,DIALOG_TITLE,isModal);
		}
		else if ( window instanceof JDialog ) {
			JDialog jdialog = (JDialog) window;
			dialog = new JDialog( jdialog,DIALOG_TITLE,jdialog.isModal()||isModal);
		}
		else {
			JComponent parent = AppContext.getAppContext().getMainPanel();
			dialog = new JDialog(JOptionPane.getFrameForComponent(parent),DIALOG_TITLE,isModal);
		}
		return dialog;
	}

}
