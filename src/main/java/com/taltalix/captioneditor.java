/*
 * Swing panel that edits a holdcaption's enumeration levels (up to six) and chronology levels (up
 * to five), each a text value with a "Display Caption" checkbox. setCaption copies the caption
 * into the widgets, and pack builds the grid for the counts chosen in the two combo boxes.
 * Changing either combo rebuilds that grid. Submit writes the widgets back through updateCaption,
 * and Cancel drops a caption opened in create mode. Both then unregister the panel's listeners and
 * notify its own ActionListeners with "submit" or "cancel". A hidden level is stored as its text
 * wrapped in parentheses.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class captioneditor extends iiipanel implements ActionListener
{
	/**
	 * Item i of each combo reads "i", so the selected index is itself the number of rows shown:
	 * index 0 shows none and index 6 shows all six enumeration levels.
	 */
	private JComboBox m_EnumLevelCount;
	private JComboBox m_CoverCount;
	/**
	 * The fields and checkboxes live as long as the panel and pack only re-adds them, so typed
	 * text survives a count change. Rows beyond the count keep their text but are neither shown
	 * nor saved.
	 */
	private iiitextfield m_EnumLevel[] = new iiitextfield[6];
	private iiitextfield m_CoverDate[] = new iiitextfield[5];
	private JCheckBox m_CoverChecks[] = new SierraJCheckBox[5];
	private JCheckBox m_EnumChecks[] = new SierraJCheckBox[6];
	private JButton m_Submit;
	private JButton m_Cancel;
	private holdcaption m_HoldCaption;

	private static final String YEAR_STRING = "year";
	private static final String MONTH_STRING = "month";
	private static final String DAY_STRING = "day";
	private static final int YEAR = 0;
	private static final int MONTH = 1;
	private static final int DAY = 2;

	public static final int EDIT_CAPTION = 0;
	public static final int CREATE_CAPTION = 1;
	private int m_nMode = EDIT_CAPTION;
	/**
	 * Last command sent to listeners, "submit" or "cancel"; it stays null until one is fired.
	 */
	public String m_sAction = null;

public captioneditor()
{
	m_EnumLevelCount = new SierraJComboBox();
	m_EnumLevelCount.addItem("0");
	for (int i = 0; i < 6; ++i)
	{
		m_EnumLevelCount.addItem("" + (i + 1));
		m_EnumLevel[i] = new iiitextfield();
		m_EnumLevel[i].setExcludeKeys("|");
		m_EnumLevel[i].setAutoSelectAll(false);
		m_EnumChecks[i] = new SierraJCheckBox("Display Caption");
	}

	m_CoverCount = new SierraJComboBox();
	m_CoverCount.addItem("0");
	for (int i = 0; i < 5; ++i)
	{
		m_CoverCount.addItem("" + (i + 1));
		m_CoverDate[i] = new iiitextfield();
		m_CoverDate[i].setExcludeKeys("|");
		m_CoverDate[i].setAutoSelectAll(false);
		m_CoverChecks[i] = new SierraJCheckBox("Display Caption");
	}

	// The defaults of two enumeration levels and one chronology level are set before the panel
	// listens to the combos, so they do not trigger a rebuild.
	m_EnumLevelCount.setSelectedIndex(2);
	m_CoverCount.setSelectedIndex(1);
	m_EnumLevelCount.addActionListener(this);
	m_CoverCount.addActionListener(this);
	m_Submit = computil.getJButton("&Submit");
	m_Cancel = computil.getJButton("&Cancel");
	m_Submit.addActionListener(this);
	m_Cancel.addActionListener(this);
}

/**
 * Rebuilds the whole panel, so removeAll must come first or each call would stack another grid.
 * With an enumeration count of 2, the header sits on grid row 0, the levels on rows 1 and 2, a
 * blank on row 3 and the chronology header on row 4.
 */
public void pack()
{
	removeAll();
	JPanel p1 = new JPanel();
	p1.add(m_Submit);
	p1.add(m_Cancel);
	iiipanel p = new iiipanel();
	int y = 0;
	int x = 0;
	p.setLayout(new GridBagLayout());
	p.setBorder(BorderFactory.createTitledBorder("Enumeration and Chronology"));
	p.add(new JLabel("Levels of Enumeration"), new iiigbc(0, y, 2, 1, 25.0, 0.0,
				iiigbc.WEST, iiigbc.NONE));
	p.add(m_EnumLevelCount, new iiigbc(2, y++, 1, 1, 25.0, 0.0, iiigbc.CENTER,
				iiigbc.HORIZONTAL));
	int nEnumLevelCount = m_EnumLevelCount.getSelectedIndex();
	if (nEnumLevelCount == 0)
		p.add(new JLabel(" "), new iiigbc(3, y - 1, 1, 1, 40.0, 0.0, iiigbc.CENTER,
					iiigbc.NONE));
	for (int i = 0; i < nEnumLevelCount; ++i)
	{
		// Each row holds the number label, text field and checkbox in columns 0 to 2. y advances
		// only after the checkbox, so the three share one row.
		x = 0;
		p.add(new JLabel("" + (i + 1)), new iiigbc(x, y, 1, 1, 0.0, 0.0,
					iiigbc.EAST, iiigbc.HORIZONTAL, new Insets(0,0,0,2), 0, 0));
		p.add(m_EnumLevel[i], new iiigbc(x + 1, y, 1, 1, 0.0, 0.0, iiigbc.CENTER,
					iiigbc.HORIZONTAL));
		p.add(m_EnumChecks[i], new iiigbc(x + 2, y++, 1, 1, 0.0, 0.0,
					iiigbc.CENTER, iiigbc.NONE));
	}

	p.add(new JLabel(" "), new iiigbc(0, y++, 1, 1, 0.0, 0.0, iiigbc.EAST,
				iiigbc.BOTH, new Insets(0,0,0,2), 0, 0));
	p.add(new JLabel("Levels of Chronology"), new iiigbc(0, y, 2, 1, 25.0, 0.0,
				iiigbc.WEST, iiigbc.NONE));
	p.add(m_CoverCount, new iiigbc(2, y++, 1, 1, 25.0, 0.0, iiigbc.CENTER,
				iiigbc.HORIZONTAL));
	int nCoverCount = m_CoverCount.getSelectedIndex();
	x = 0;
	if (nCoverCount == 0)
		p.add(new JLabel(" "), new iiigbc(3, y - 1, 1, 1, 40.0, 0.0, iiigbc.CENTER,
					iiigbc.NONE));
	for (int i = 0; i < nCoverCount; ++i)
	{
		x = 0;
		p.add(new JLabel("" + (i + 1)), new iiigbc(x, y, 1, 1, 0.0, 0.0,
					iiigbc.EAST, iiigbc.HORIZONTAL, new Insets(0,0,0,2), 0, 0));
		p.add(m_CoverDate[i], new iiigbc(x + 1, y, 1, 1, 0.0, 0.0, iiigbc.CENTER,
					iiigbc.HORIZONTAL));
		p.add(m_CoverChecks[i], new iiigbc(x + 2, y++, 1, 1, 0.0, 0.0,
					iiigbc.CENTER, iiigbc.NONE));
	}

	setLayout(new BorderLayout());
	add(p, BorderLayout.CENTER);
	add(p1, BorderLayout.SOUTH);
}

/**
 * The counts must fit the combos, 0 to 6 levels and 0 to 5 dates, or setSelectedIndex throws
 * IllegalArgumentException. The caption is kept so that updateCaption and Cancel act on the same
 * object.
 */
public void setCaption(holdcaption h, int nMode)
{
	m_HoldCaption = h;
	m_nMode = nMode;
	int nEnumLevelCount = m_HoldCaption.getEnumLevelCount();
	m_EnumLevelCount.setSelectedIndex(nEnumLevelCount);
	String sValue;
	for (int i = 0; i < nEnumLevelCount; ++i)
	{
		sValue = m_HoldCaption.getCaptionLevel(i);
		// A parenthesized value such as "(v.)" is shown as "v." with its checkbox cleared. The
		// first and last characters are dropped whatever the last one is.
		if (sValue.startsWith("("))
		{
			m_EnumChecks[i].setSelected(false);
			sValue = sValue.substring(1, sValue.length() - 1);
		}
		else
			m_EnumChecks[i].setSelected(true);
		m_EnumLevel[i].setText(sValue);
	}
	int nCoverCount = m_HoldCaption.getCoverDateCount();
	m_CoverCount.setSelectedIndex(nCoverCount);
	for (int i = 0; i < nCoverCount; ++i)
	{
		sValue = m_HoldCaption.getCoverName(i);
		if (sValue.startsWith("("))
		{
			m_CoverChecks[i].setSelected(false);
			sValue = sValue.substring(1, sValue.length() - 1);
		}
		else
			m_CoverChecks[i].setSelected(true);
		m_CoverDate[i].setText(sValue);
	}
}

/**
 * Reverses setCaption: the selected counts become the caption's counts, and an unchecked row is
 * saved as its text in parentheses, so loading and then saving keeps each value unchanged.
 */
public void updateCaption()
{
	int nEnumLevelCount = m_EnumLevelCount.getSelectedIndex();
	m_HoldCaption.setEnumLevelCount(nEnumLevelCount);
	String sValue;
	for (int i = 0; i < nEnumLevelCount; ++i)
	{
		sValue = m_EnumLevel[i].getText();
		if (!m_EnumChecks[i].isSelected())
			sValue = "(" + sValue + ")";
		m_HoldCaption.setCaptionLevel(i, sValue);
	}
	int nCoverCount = m_CoverCount.getSelectedIndex();
	m_HoldCaption.setCoverDateCount(nCoverCount);
	for (int i = 0; i < nCoverCount; ++i)
	{
		sValue = m_CoverDate[i].getText();
		if (!m_CoverChecks[i].isSelected())
			sValue = "(" + sValue + ")";
		m_HoldCaption.setCoverName(i, sValue);
	}
}

/**
 * Afterwards no widget reaches actionPerformed, and nothing in this class registers it again, so
 * the panel is finished once Submit or Cancel runs.
 */
public void disposeDialog()
{
	m_EnumLevelCount.removeActionListener(this);
	m_CoverCount.removeActionListener(this);
	m_Submit.removeActionListener(this);
	m_Cancel.removeActionListener(this);
}

public void actionPerformed(ActionEvent e)
{
	Object source = e.getSource();

	if (source == m_Submit)
	{
		// The caption is updated before listeners hear "submit", so they see the new values.
		updateCaption();
		disposeDialog();
		fireActionEvent("submit");
	}
	if (source == m_Cancel)
	{
		if (m_nMode == CREATE_CAPTION)
			m_HoldCaption.m_Holding.removeCaption(m_HoldCaption);
		disposeDialog();
		fireActionEvent("cancel");
	}
	if (source == m_EnumLevelCount || source == m_CoverCount)
	{
		// pack's removeAll takes the combo out of the panel, so after the rebuild and relayout,
		// focus is handed back to the combo the user just changed.
		pack();
		invalidate();
		validate();
		repaint();
		((JComboBox)source).requestFocus();
	}
}

/**
 * Listeners are kept in the inherited listenerList under ActionListener.class, the key
 * fireActionEvent looks for.
 */
public void addActionListener(ActionListener l)
{
	listenerList.add(ActionListener.class, l);
}

public void removeActionListener(ActionListener l)
{
	listenerList.remove(ActionListener.class, l);
}

protected void fireActionEvent(String sAction)
{
	m_sAction = sAction;
	ActionEvent actionEvent = new ActionEvent(
			this,
			ActionEvent.ACTION_PERFORMED,
			sAction);

	Object[] listeners = listenerList.getListenerList();
	// getListenerList returns class/listener pairs, so the loop steps by two from the end and
	// calls the most recently added listener first.
	for (int i = listeners.length - 2; i >= 0; i -= 2)
	{
		if (listeners[i] == ActionListener.class)
			 ((ActionListener)listeners[i + 1]).actionPerformed(actionEvent);
	}
}
}
