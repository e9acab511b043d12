/*
 * Shows an OptOutPanel with two buttons, the panel's Opt Out button and Close. A button press goes
 * through actionPerformed to getOptOutValue, which runs the opt-out and keeps the dialog open for
 * the first button, and hides the dialog for anything else.
 */
package com.taltalix.sms;

import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

public class OptOutDialog extends milmsgbox
{
	private OptOutPanel m_OptOutPanel;

	private milstring		m_String		= milstring.getInstance();

    public OptOutDialog()
    {
		super(5);

		setTitle( m_String.getString( "Opt Out SMS Subscriptions" ));

		m_OptOutPanel = new OptOutPanel();
		addObjElement(m_OptOutPanel);

		addOptButton(m_OptOutPanel.getOptOutButton());
		addOptButton("&Close");
    }

	/**
	 * Index 0 is the panel's Opt Out button and index 1 is Close, in the order the constructor
	 * added them. Escape, or no matching button, gives -1.
	 */
	protected int getOptOutValue()
	{
		int retval = -1;
		if (!escapeToQuit)
		{
			for (int i = 0; i < optButtons.size(); i++)
			{
				JButton b = (JButton) optButtons.elementAt(i);
				if (m_sButtonPressed.equals(b.getActionCommand()))
				{
					if (i == 0)
					{
						m_OptOutPanel.performOptOut();
						return i;
					}
					else if (i == 1)
					{
						return -1;
					}
				}
			}
		}
		return retval;
	}

	public void disposeDialog()
	{
		m_OptOutPanel.removeAll();
		panel.removeAll();
		super.disposeDialog();
	}

    public void actionPerformed( ActionEvent e )
    {
		if (dialog == null)
			return;

		if (dialog.isVisible())
		{
		 	if (e.getSource() instanceof JButton)
		 	{
				m_sButtonPressed = e.getActionCommand();
				int retval = getOptOutValue();
				if (retval == -1)
				{
					dialog.setVisible(false);
				}
			}
		}
    }
}
