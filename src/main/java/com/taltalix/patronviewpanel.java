/*
 * Shows one patron record in a tabbed pane with a Quit button and opens it in an iiidialog placed
 * over the window that holds a given component. Escape, the Quit button and closing the window
 * each run disposeDialog, which hides and disposes the dialog and releases the panel's parts. The
 * visibility flag is static, so while any instance's dialog is open, showPanel on every instance
 * does nothing. setRecord should run before showPanel, because the record ID it stores becomes
 * part of the dialog title.
 */
package com.taltalix;

import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * A popup dialog box showing a patron's record.
 *
 */

public class patronviewpanel extends iiipanel
    implements ActionListener, WindowListener
{
	// ---------------------------------------------------------------------------
	public static final String DISPOSE_DIALOG = "dispose_dialog";
	/**
	 * Shared string lookup used for the tab title.
	 */
	public static milstring m_String = milstring.getInstance();
	// --------------------------------------------------------------------------
	private iiitabpane m_TabbedPane;
	private JPanel m_BtnPanel;
	private JButton m_QuitBtn;
    private editrecpanel m_PatronRecDisplay;
	private String m_sPatronRecId;

	// --------------------------------------------------------------------------
    private iiidialog m_Dialog;
    private boolean m_bIsPacked = false;
	/**
	 * Static, so it is shared by every instance: set when a dialog opens, cleared when one is
	 * disposed.
	 */
	private static boolean m_bIsVisible = false;

	// --------------------------------------------------------------------------
	public patronviewpanel()
	{
		m_QuitBtn = computil.getJButton("Quit");
		m_QuitBtn.setActionCommand(DISPOSE_DIALOG);
		m_QuitBtn.addActionListener(this);

		m_BtnPanel = new JPanel(new FlowLayout());
		m_BtnPanel.add(m_QuitBtn);

		m_PatronRecDisplay = new editrecpanel();
		m_PatronRecDisplay.pack();

		m_TabbedPane = new iiitabpane();
		m_TabbedPane.addTab(m_String.getString("Patron Record"), m_PatronRecDisplay);

		// Escape sends the same DISPOSE_DIALOG command as Quit while the panel's window has focus.
		registerKeyboardAction(this, DISPOSE_DIALOG,
							 KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
							 JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	// --------------------------------------------------------------------------
	public void setRecord(WorkRec prec)
	{
		m_PatronRecDisplay.setRecord(prec);
		// Becomes "" when prec is null, so the title always gets a string.
		m_sPatronRecId = "";
		if ( prec != null )
			m_sPatronRecId = prec.getRecordID().toString();
	}

	// ---------------------------------------------------------------------------
	public void pack()
	{
		// Makes pack add the tab pane and button panel only once.
		if ( m_bIsPacked )
			return;
		m_bIsPacked = true;

		setLayout(new BorderLayout());
		this.add(m_TabbedPane, BorderLayout.CENTER);
		this.add(m_BtnPanel, BorderLayout.SOUTH);
	}

	// --------------------------------------------------------------------------
	private void setDialogIsVisible(boolean bIsVisible)
	{
		m_bIsVisible = bIsVisible;
	}

	// --------------------------------------------------------------------------
	private boolean isDialogVisible()
	{
		return m_bIsVisible;
	}

	// ---------------------------------------------------------------------------
	public void showPanel(JComponent parent)
	{
		// The flag is set before the dialog is built, so a second call while it is open returns at
		// once.
		if ( ! isDialogVisible() )
		{
			setDialogIsVisible(true);
			String sTitle = milstring.getInstance().getString("View Patron");

			// A Frame ancestor uses one iiidialog constructor, a JDialog ancestor the other, which
			// also takes the title.
			Window window = SwingUtilities.getWindowAncestor(parent);
			if (window instanceof Frame)
			{
				m_Dialog = new iiidialog(this, (Frame) window, true);
			}
			else
			if (window instanceof JDialog)
			{
				m_Dialog = new iiidialog( (JDialog)window, this, sTitle, true );
			}
			// The title is set here for both cases, with the stored record ID as its second part.
			m_Dialog.setTitle(sTitle, m_sPatronRecId);
			m_Dialog.addWindowListener(this);
			m_Dialog.setSize(700,600);
			m_Dialog.show();
		}
	}

	// --------------------------------------------------------------------------
	private void disposeDialog()
	{
        // The shared flag is cleared first so that a later showPanel can open a dialog again.
        setDialogIsVisible(false);
		m_Dialog.setVisible(false);
		m_Dialog.removeWindowListener(this);
		m_Dialog.dispose(); m_Dialog = null;
		// After this the panel has no tab pane, Quit button or record display, so the instance is
		// not set up to be shown again.
		this.removeAll();
		if ( m_QuitBtn != null )
		{
			m_QuitBtn.removeActionListener( this );
			m_QuitBtn = null;
		}
		if ( m_PatronRecDisplay != null )
		{
			m_PatronRecDisplay.prepareForGc();
			m_PatronRecDisplay = null;
		}
	}

	// ---------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e)
	{
		// Only DISPOSE_DIALOG commands, from Quit or Escape, are handled.
		if (e.getActionCommand().equals(DISPOSE_DIALOG))
		{
			disposeDialog();
		}
	}

	// --------------------------------------------------------------------------
	public void windowClosing(WindowEvent e) { disposeDialog(); }

	// --------------------------------------------------------------------------
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
}
