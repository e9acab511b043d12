/*
 * Settings panel for choosing which multiselection groups are preferred and which one is the
 * default. changeSettings loads every group name from milpayprotocol into the "other" list, moves
 * the names named in the comma-separated preferred option into the preferred list, and fills the
 * default combo with two prompt entries followed by the preferred names. updateOptions writes the
 * preferred list and the combo choice back to the options. The static default group and
 * always-prompt flag are shared by every instance and by the static getters, and combo actions
 * change them at once, before any options are saved. Selecting a single name in either list
 * previews its templates in the table.
 */
package com.taltalix.acq;

import com.taltalix.MilSettingsPanel;
import com.taltalix.OptionKey;
import com.taltalix.ScrollableIIIPanel;
import com.taltalix.combobox;
import com.taltalix.computil;
import com.taltalix.iiigbc;
import com.taltalix.login;
import com.taltalix.loginOptions;
import com.taltalix.milpayprotocol;
import com.taltalix.milstring;
import com.taltalix.optionscache;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TempMultiSettings extends ScrollableIIIPanel implements
        ActionListener, ListSelectionListener,
        MilSettingsPanel.Settings
{
	private JList m_PreferredList;
	private JList m_AllList;
	private JButton m_AddBtn;
	private JButton m_RemoveBtn;
	private JTable m_PreviewTable;
	private combobox m_DefaultMSGCombo;
	/**
	 * Cached default group name, shared across instances; "" means no named default and null means
	 * options not yet read.
	 */
	private static String m_sDefaultGrp;
	/**
	 * Set when the stored default is "-1" or the first combo entry is picked; while true,
	 * setDefaultGroup is ignored.
	 */
	private static boolean m_bAlwaysPrompt;
	public static final String PROMPT= com.taltalix.milstring.getInstance().getString("Prompt to select");
	public static final String ALWAYS_PROMPT= com.taltalix.milstring.getInstance().getString("Always prompt");

	/**
	 * Reads the options of the logged-in user only while the cache is null; a cached empty string
	 * is returned as is.
	 */
	public static String getDefaultGroup()
	{
		if (m_sDefaultGrp != null)
		{
			return m_sDefaultGrp;
		}
		loginOptions options = optionscache.getInstance(login.instance().getUsername());
		return getDefaultGroup(options, false);
	}

	public static String getDefaultGroup(loginOptions options, boolean bWhichPrompt)
	{
		// Only a non-empty cache short-circuits, so after the "-1" case cached "" the options are
		// read again on each call.
		if (m_sDefaultGrp != null && m_sDefaultGrp.length() > 0)
		{
			return m_sDefaultGrp;
		}
		String value= options.getValue(OptionKey.DEFAULT_TEMPMULTI);
		if (value.equals("-1"))
		{
			//Always prompt for the group
			m_bAlwaysPrompt= true;
			m_sDefaultGrp= "";
			// With bWhichPrompt the caller gets the ALWAYS_PROMPT label, which changeSettings uses
			// to pick combo index 0.
			if (bWhichPrompt)
			{
				return ALWAYS_PROMPT;
			}
			else
			{
				return "";
			}
		}
		else
		{
			m_sDefaultGrp= value;
		}
		return m_sDefaultGrp;
	}

	public static void setDefaultGroup(String grp)
	{
		// Within this class the flag is cleared only by choosing a combo entry other than the
		// first.
		if (!m_bAlwaysPrompt)
		{
			m_sDefaultGrp= grp;
		}
	}

	public TempMultiSettings()
	{
		disableVerticalScrollBar(false);
		m_AddBtn= new JButton(computil.getLeftArrow());
		m_RemoveBtn= new JButton(computil.getRightArrow());
		m_PreviewTable= new JTable();
		m_DefaultMSGCombo= new combobox();

		m_PreferredList= new JList(new MSGListModel());
		m_AllList= new JList(new MSGListModel());

		m_PreferredList.addListSelectionListener(this);
		m_AllList.addListSelectionListener(this);

		m_AddBtn.addActionListener(this);
		m_RemoveBtn.addActionListener(this);
		m_DefaultMSGCombo.addActionListener(this);
		pack();
	}

	public void pack()
	{
		setLayout(new BorderLayout());
		JPanel p= new JPanel();
		p.add(computil.getJLabelFor("&Default Group", m_DefaultMSGCombo));
		p.add(m_DefaultMSGCombo);
		add(p, BorderLayout.NORTH);

		JPanel panel= new JPanel();
		JPanel subPanel;
		JScrollPane scrollPane;

		subPanel= new JPanel(new BorderLayout());
		scrollPane= new JScrollPane(m_PreferredList);
		scrollPane.setPreferredSize(new Dimension(230, 250));
		subPanel.add(computil.getJLabelFor("&Preferred Groups", m_PreferredList), BorderLayout.NORTH);
		subPanel.add(scrollPane);
		panel.add(subPanel);

		JPanel buttonPanel= new JPanel(new GridBagLayout());
		buttonPanel.add(m_AddBtn, new iiigbc(0, 0));
		buttonPanel.add(m_RemoveBtn, new iiigbc(0, 1));
		panel.add(buttonPanel);

		subPanel= new JPanel(new BorderLayout());
		scrollPane= new JScrollPane(m_AllList);
		scrollPane.setPreferredSize(new Dimension(230, 250));
		subPanel.add(computil.getJLabelFor("Other &Groups", m_AllList), BorderLayout.NORTH);
		subPanel.add(scrollPane);
		panel.add(subPanel);

		add(panel, BorderLayout.CENTER);

		panel= new JPanel(new BorderLayout());
		scrollPane= new JScrollPane(m_PreviewTable);
		scrollPane.setPreferredSize(new Dimension(560, 150));
		panel.add(computil.getJLabel("Preview Multiselection Group"), BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);

		add(panel, BorderLayout.SOUTH);
	}

	public String getSettingsTitle()
	{
		return milstring.getInstance().getString("Multiselection Groups");
	}

	public ScrollableIIIPanel getSettingsPanel()
	{
		return this;
	}

	/**
	 * Combo indices follow the order built in changeSettings and moveSelection: 0 is
	 * ALWAYS_PROMPT, 1 is PROMPT, and above 1 a group name.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_AddBtn)
		{
			moveSelection(m_AllList, m_PreferredList);
		}
		else if (e.getSource() == m_RemoveBtn)
		{
			moveSelection(m_PreferredList, m_AllList);
		}
		if (e.getSource() == m_DefaultMSGCombo)
		{
			if (m_DefaultMSGCombo.getSelectedIndex() > 1)
			{
				m_sDefaultGrp= m_DefaultMSGCombo.getCode();
			}
			else
			{
				m_sDefaultGrp= "";
			}
			if (m_DefaultMSGCombo.getSelectedIndex() == 0)
			{
				m_bAlwaysPrompt= true;
			}
			else
			{
				m_bAlwaysPrompt= false;
			}
		}
	}

	public void valueChanged(ListSelectionEvent e)
	{
		JList list= (JList)e.getSource();
		if (!e.getValueIsAdjusting())
		{
			Object[] obj= list.getSelectedValues();
			// Multiple or empty selections leave the previous preview in the table.
			if (obj.length == 1)
			{

				String name= (String)obj[0];
				// The returned map is keyed by group name and holds a Vector of template names; a
				// missing entry gives an empty group.
				Map map= milpayprotocol.getInstance().getTempMultiGroup(name);
				MultiSelectGroup group= new MultiSelectGroup(name);
				Vector v= (Vector)map.get(name);
				for (int i= 0; v != null && i < v.size(); i++)
				{
					group.addTemplate((String)v.get(i));
				}
				m_PreviewTable.setModel(group.getTableModel());
			}
		}

	}

	public void changeSettings(loginOptions options)
	{
		((MSGListModel)m_AllList.getModel()).removeAllElements();
		((MSGListModel)m_PreferredList.getModel()).removeAllElements();

		Map map= milpayprotocol.getInstance().getTempMultiList(false, false);
		Vector groups= (Vector)map.get("groups");

		// Added one by one so MSGListModel keeps the list sorted.
		for (int i= 0; i < groups.size(); i++)
		{
			((MSGListModel)m_AllList.getModel()).addElement(groups.get(i));
		}
		String preferred= options.getValue(OptionKey.PREFERRED_TEMPMULTI);
		Vector defcodes= new Vector();
		defcodes.add(ALWAYS_PROMPT);
		defcodes.add(PROMPT);

		// Tokens not found among the loaded groups are dropped, so they also vanish from the
		// option on the next updateOptions. Example: preferred "A,X" with groups [A, B] gives
		// preferred [A], other [B], combo [ALWAYS_PROMPT, PROMPT, A].
		if (preferred != null)
		{
			com.taltalix.util.iiitok tokenizer= new com.taltalix.util.iiitok(preferred, ",");
			while (tokenizer.hasMoreTokens())
			{
				String sTemplate= tokenizer.nextToken();

				if (((MSGListModel)m_AllList.getModel()).contains(sTemplate))
				{
					((MSGListModel)m_PreferredList.getModel()).addElement(sTemplate);
					((MSGListModel)m_AllList.getModel()).removeElement(sTemplate);
					defcodes.add(sTemplate);
				}
			}
		}
		m_DefaultMSGCombo.setCodeVector(defcodes, false);
		m_DefaultMSGCombo.setDescVector(defcodes);
		String defGroup= getDefaultGroup(options, true);
		// A stored "-1" yields ALWAYS_PROMPT and selects index 0; an empty or unknown default
		// falls back to PROMPT at index 1.
		if (defGroup.length() > 0 && defcodes.indexOf(defGroup) >= 0)
		{
			m_DefaultMSGCombo.setSelectedIndex(defcodes.indexOf(defGroup));
		}
		else
		{
			m_DefaultMSGCombo.setSelectedIndex(1);
		}
	}

	public void updateOptions(loginOptions options)
	{
		String prefs= "";
		ListModel model= m_PreferredList.getModel();
		// Joins names in the model's sorted order, so [A, B] is saved as "A,B".
		for (int i= 0; i < model.getSize(); i++)
		{
			if (i > 0)
				prefs+= ",";
			prefs+= model.getElementAt(i);
		}
		options.putValue(OptionKey.PREFERRED_TEMPMULTI, prefs);
		String defcode= "";

		// Index 1 (PROMPT) keeps defcode as "", which getDefaultGroup later reads as no named
		// default.
		if (m_DefaultMSGCombo.getSelectedIndex() > 1)
		{
			defcode= m_DefaultMSGCombo.getCode();
		}
		else if (m_DefaultMSGCombo.getSelectedIndex() == 0)
		{
			defcode= "-1";
		}
		options.putValue(OptionKey.DEFAULT_TEMPMULTI, defcode);
	}

	private void moveSelection(JList fromList, JList toList)
	{
		Object[] objs= fromList.getSelectedValues();
		// Captured before the combo vectors are replaced so the previous choice can be restored
		// afterwards.
		String code= m_DefaultMSGCombo.getCode();

		for (int i= 0; i < objs.length; i++)
		{
			((MSGListModel)toList.getModel()).addElement(objs[i]);
			((MSGListModel)fromList.getModel()).removeElement(objs[i]);
		}
		Enumeration enu= ((MSGListModel)m_PreferredList.getModel()).elements();
		m_DefaultMSGCombo.setSelectedIndex(-1);

		// keep the same order as changeSettings: always prompt first, then prompt
		Vector v= new Vector(Collections.list(enu));
		v.insertElementAt(PROMPT, 0);
		v.insertElementAt(ALWAYS_PROMPT, 0);

		m_DefaultMSGCombo.setDescVector(v);
		m_DefaultMSGCombo.setCodeVector(v, false);

		// If the previous default was moved out of the preferred list it no longer exists here,
		// and index 0 (ALWAYS_PROMPT) is selected.
		if (v.indexOf(code) >= 0)
		{
			m_DefaultMSGCombo.setCode(code);
		}
		else
		{
			m_DefaultMSGCombo.setSelectedIndex(0);
		}
	}

	/**
	 * List model for both lists that inserts new names in case-insensitive order; only addElement
	 * sorts, the other DefaultListModel insert methods do not. Elements must be Strings.
	 */
	public class MSGListModel extends DefaultListModel
	{

		public void addElement(Object obj)
		{
			String newStr= (String)obj;
			for (int i= 0; i < getSize(); i++)
			{
				String str= (String)getElementAt(i);
				// Inserts before the first larger entry, so equal names go after existing ones.
				// Example: [apple, Cherry] plus "banana" stops at "Cherry" (i=1) and gives [apple,
				// banana, Cherry].
				if (str.toLowerCase().compareTo(newStr.toLowerCase()) > 0)
				{
					// keep the list sorted case-insensitively
					super.insertElementAt(obj, i);
					return;
				}
			}
			super.addElement(obj);
		}
	}

}
