/*
 * Wraps a hiertable in a scroll pane above a panel with one "Up Directory" button, and passes
 * clicks on that button to registered listeners as hierevents. pack() builds the layout lazily and
 * needs setTable() to have been called first. Without a table it prints a message and builds
 * nothing. After one successful run, later calls return at once, so startPanel() and pack() can
 * both be called safely.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class hiertablepanel extends iiipanel implements ActionListener
{
	private hiertable m_Table;
	private JScrollPane m_Pane;
	private JButton m_UpDirButton;
	private iiipanel m_ButtonPanel;

	private Vector m_ListenerList = new Vector ();

	/**
	 * Set only after a successful pack, so the components are added to this panel once at most.
	 */
	private boolean m_bPacked;

	public hiertablepanel()
	{
		m_bPacked = false;
	}
	
	public void startPanel()
	{
		pack();
	}
	
	public void pack()
	{
		if (m_bPacked) {
			return;
		}
		// m_bPacked stays false here, so a later pack after setTable can still build the layout.
		if (m_Table == null) {
			System.out.println ("set the table for hiertablepanel");
			return;
		}
			
		m_Pane = new JScrollPane (m_Table,
									JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
									JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// A 1x1 grid makes the scroll pane fill the whole centre region.
		JPanel p = new JPanel (new GridLayout(1,1));
		p.add (m_Pane);
		
		createButtonPanel();
		
		setLayout (new BorderLayout());
		add(p, BorderLayout.CENTER);
		add(m_ButtonPanel, BorderLayout.SOUTH);
		
		m_bPacked = true;
	}

	public void setTable(hiertable table)
	{
		m_Table = table;
	}

	public hiertable getTable()
	{
		return m_Table;
	}

	public iiipanel createButtonPanel()
	{
		m_ButtonPanel = new iiipanel();

		// The button exists only after pack has run, so setUpDirButtonEnabled must not be called
		// before a successful pack.
		m_UpDirButton = computil.getJButton("&Up Directory");
		m_UpDirButton.addActionListener(this);

		m_ButtonPanel.setLayout(new GridBagLayout());
		m_ButtonPanel.add(m_UpDirButton,
					new iiigbc(0,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH));
		
		return m_ButtonPanel;
	}	

	public void addHierEventListener(hiereventlistener l)
	{
		m_ListenerList.add (l);
	}

	public void removeHierEventListener(hiereventlistener l)
	{
		m_ListenerList.remove(l);
	}


	private void fireEvent(hierevent e)
	{
		hiereventlistener listener = null;

		// Listeners are called in the order they were added, on the caller's thread. A listener
		// added twice is called twice, because the Vector keeps duplicates.
		for (int i = 0; i < m_ListenerList.size(); i++) {
			listener = (hiereventlistener)m_ListenerList.elementAt(i);
			listener.hiereventAction(e);
		}
	}

	//---------------------------------------------------------
	// start implementation of ActionListener
	//---------------------------------------------------------

    /** Invoked when an action occurs.  */
    public void actionPerformed(ActionEvent e) 
	{
		// Compares by identity, so only clicks on this panel's own button fire the event; the
		// event has a null payload.
		if (e.getSource() == m_UpDirButton) {
			// 3 is the up directory event type
			fireEvent(new hierevent(this, 3, null));
		}
	}

	public void setUpDirButtonEnabled (boolean bEnabled)
	{
		m_UpDirButton.setEnabled (bEnabled);
	}
}
