/*
 * Shows a borderless progress window owned by the parent's frame. While it is open, the parent is
 * disabled and the main panel's timeout is suspended. createDialog wraps a progress panel in a
 * bevelled border and packs the window around it. close reverses both the disabling and the
 * suspension, so each dialog that is created should end with close.
 */
package com.taltalix.transferfiles;

import com.taltalix.AppContext;
import com.taltalix.milmsgbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.border.BevelBorder;

public class JLoadProgressDialog extends JWindow 
{
    public static String VERSION = "$Id: JLoadProgressDialog.java 216940 2013-08-12 18:41:57Z jdoe $ $Rev$ $Date$";

    Component parent;

    JLoadProgressDialog(Component p)
    {
	super( JOptionPane.getFrameForComponent(p) );
	parent = p;
        setLocationRelativeTo(p);
        setSize(400,130);
	// The parent stays disabled until close re-enables it.
	parent.setEnabled(false);
	AppContext.getAppContext().getMainPanel().suspendTimeout(true);
    }
    
    public static JLoadProgressDialog createDialog(
		JLoadProgressPanel progressPanel,
		Component parent)
    {

	progressPanel.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createBevelBorder(BevelBorder.RAISED), 
		BorderFactory.createEmptyBorder(20, 20, 20, 20)));

	JLoadProgressDialog progressDialog = 
		new JLoadProgressDialog(parent);

	Container contentPane = progressDialog.getContentPane();
	contentPane.setLayout(new BorderLayout());
	contentPane.add(progressPanel, BorderLayout.CENTER);
	// pack resizes the window to the panel's preferred size, replacing the 400x130 set in the
	// constructor.
	progressDialog.pack();

	return progressDialog;
    }

    public static void displayError(Component parent, String title, String message)
    {
	// The message goes to standard error as well as to a warning box.
	System.err.println(message);
	milmsgbox.doWarning( parent, title, message );
    }

    public void close()
    {
	// This undoes both constructor side effects before the window is hidden and disposed.
	AppContext.getAppContext().getMainPanel().suspendTimeout(false);
	parent.setEnabled(true);
        setVisible(false);
	dispose();
    }
}
