/*
 * Shows the result messages of request operations in a table inside a dialog with an OK button.
 * Callers fill or empty the table through set, clear and showAll, which pass straight to the
 * status table, then call display to show or hide it. The first display call builds the dialog,
 * attached to the window on top of the window stack, and later calls reuse it. Both OK and Escape
 * hide it.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class reqoperationmesgview extends iiipanel
{
	private JButton m_OkBtn;
	private reqoperationstatustable m_Table;
	private iiidialog m_Dialog;
	private boolean m_bShowAll = false;

	/**
	 * Creates a reqoperationmesgview
	 */
	public reqoperationmesgview()
	{
		super();

		m_Table = new reqoperationstatustable();

		JScrollPane sp = new JScrollPane(m_Table);
		
		m_OkBtn = computil.getJButton("&OK");
		m_OkBtn.addActionListener(new ActionHandler());		

		Box b = Box.createHorizontalBox();
		b.add(Box.createHorizontalGlue());
		b.add(m_OkBtn);
		
		iiipanel p = new iiipanel(new BorderLayout());
		p.add(sp,BorderLayout.CENTER);
		p.add(b,BorderLayout.SOUTH);
		
		setLayout(new BorderLayout());		
		add(p,BorderLayout.CENTER);
	}

	/**
	 * Sets the request and the messages
	 * @param request the request
	 * @param messages the messages
	 */
	public void set(milillreq request,List messages)
	{
    	m_Table.set(request,messages);
	}

	/**
	 * clear the table
	 */
	public void clear()
	{
    	m_Table.clear();
	}

	/**
	 * Display all the messages
	 * @param bShowAll true if display all messages
	 */
	public void showAll(boolean bShowAll)
	{
    	m_Table.showAll(bShowAll);
	}

	/**
	 * Initialize the dialog
	 */
	private void initializeDialog()
	{
		// This block runs once, so the title, the content and the Escape binding are set up a
		// single time and the dialog is reused afterwards.
		if(m_Dialog == null)
		{
			milstring m = milstring.getInstance();

			m_Dialog = getDialog();
			m_Dialog.setTitle(m.getString("Operation Status"));
    		m_Dialog.setIiipanel(this);
			m_Dialog.pack();
			
			Action closeAction = new AbstractAction()
			{  
				public void actionPerformed(ActionEvent e)
				{
					reqoperationmesgview.this.display(false);
				}
			};
			// Binding Escape on the root pane with WHEN_IN_FOCUSED_WINDOW closes the dialog
			// whichever child holds focus.
			m_Dialog.getRootPane().registerKeyboardAction(closeAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
	}
	

	/**
	 *	Returns a dialog to attach to
 	 */
	private iiidialog getDialog()
	{
		// The parent follows the window on top of the stack, so the dialog opens over it. With no
		// such window the top-level frame is used, and a Frame parent and a JDialog parent each
		// need the matching constructor.
		Component comp = windowstack.getInstance().getTopComponent();
		iiidialog d = null;
		
		if(comp == null)
		{
			d = new iiidialog(getTopLevelFrame(), "", true);
		}
		else
		{
			if(comp instanceof Frame)
			{
				d = new iiidialog((Frame)comp, "", true);
			}
			else
			{
				if(comp instanceof JDialog)
				{
					d = new iiidialog("", (JDialog)comp, true);
				}
			}
		}

		return d;
	}

	/**
	 * Displays the message dialog or hides it
	 */
	public void display(boolean bIsVisible)
	{
    	initializeDialog();
    	
    	if(bIsVisible)
    	{
    		// Packing before each show resizes the dialog to fit the table and its current rows.
    		m_Dialog.pack();
    		m_Dialog.setVisible(true);
    	}
    	else
    	{
    		m_Dialog.setVisible(false);
    	}
	}

	/**
	 * Action handler
	 */
	class ActionHandler extends AbstractAction 
	{
		/**
		 * Main action method
		 */
		public void actionPerformed(ActionEvent e)
		{
			display(false);
		}
	}
}
