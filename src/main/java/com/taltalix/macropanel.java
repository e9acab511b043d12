/*
 * Settings panel that edits the macro strings of a macromodel, showing one text field per modifier
 * and function key across four tabs, with a Reset button below them. Fields are filled from the
 * shared default model, and reserved combinations are shown disabled with a "RESERVED" label. Any
 * edit enables Reset, which reloads the fields from the model. updateOptions copies the fields
 * into the model and saves them to loginOptions. A popup menu on each editable field inserts a
 * command at the caret of the field that last gained focus.
 */
package com.taltalix;

import com.taltalix.sierraweb.ui.SWJTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class macropanel extends ScrollableIIIPanel implements 	MilSettingsPanel.Settings, ActionListener,
																DocumentListener, FocusListener, popuplistener
{
	/**
	 * Its length (12) sets the column count of m_fields and the rows on each tab, matching F12_KEY
	 * + 1.
	 */
	private static final String[] LABELS = {"F1  ", "F2  ", "F3  ", "F4  ", "F5  ", "F6  ", "F7  ", "F8  ", "F9  ", "F10 ", "F11 ", "F12 "};
	
	private macromodel			m_model;
	private iiitextfield[][]	m_fields = new iiitextfield[macromodel.MAX_MODIFIER][macropanel.LABELS.length];
	private JTabbedPane			m_tabPane;
	private JButton				m_resetBtn;
	private iiipopupmenu		m_popupMenu;
	/**
	 * The last editable field that gained focus; popup inserts go into it, and focus returns to it
	 * when Reset is disabled.
	 */
	private iiitextfield		m_focusedFld;
	
	public macropanel()
	{
		super(new BorderLayout());
		disableVerticalScrollBar(false);
		
		// Fields must exist before getTabPanel places them. The model is set only after the Reset
		// button exists, because updateFields calls setEnableButtons.
		createFields();
		if (!AppContext.isWebSkin())
			m_tabPane = new JTabbedPane();
		else
            m_tabPane = new SWJTabbedPane();
		
		m_tabPane.addTab(milstring.getInstance().getString("No Modifier"), getTabPanel(macromodel.NOMODIFIER));
		m_tabPane.addTab("ALT", getTabPanel(macromodel.ALT_KEY));
		m_tabPane.addTab("CTRL", getTabPanel(macromodel.CTRL_KEY));
		m_tabPane.addTab("SHIFT", getTabPanel(macromodel.SHIFT_KEY));
		
		add(m_tabPane, BorderLayout.CENTER);
		
		iiipanel btnspn = new iiipanel();
		m_resetBtn = computil.getJButton("&Reset");
		m_resetBtn.addActionListener(this);
		btnspn.add(m_resetBtn);
		add(btnspn, BorderLayout.SOUTH);
		
		macromodel actmodel = macromodel.getDefault();
		
		setModel(actmodel);
		
		setEnableButtons(false);
	}
	
	private void createFields()
	{
		iiitextfield dataFld;
		m_popupMenu = createPopupMenu();
		for (int i = 0; i < macromodel.MAX_MODIFIER; ++i)
		{
			for (int j = 0; j < LABELS.length; ++j)
			{
				dataFld = new iiitextfield();
				if (AppContext.isWebSkin())
				{
					dataFld.setFont(dataFld.getSWTextFont(3));
					dataFld.setAutoSelectAll(false);
				}
				// add listener
				if (macromodel.isMacroImplemented(i, j))
				{
					dataFld.setAutoDeSelect(false);
					dataFld.getDocument().addDocumentListener(this);
					dataFld.addFocusListener(this);
					m_popupMenu.addPopupComponent(dataFld);
				}
				else
				{
					dataFld.setEnabled(false);
					dataFld.setText(milstring.getInstance().getString("RESERVED"));
				}
                
                if (!computil.getDefaultComponentOrientation().isLeftToRight())
                {
                    Dimension dim = new Dimension(525,20);
                    dataFld.setPreferredSize(dim);                    
                }
                
                m_fields[i][j] = dataFld;
			}
		}
	}
	
	private iiipopupmenu createPopupMenu()
	{
		iiipopupmenu popmenu = new iiipopupmenu();
		
		popmenu.setKeepPopupInside(true);
		popmenu.addMenuItem(new iiimenuitem("Home", 3));
		popmenu.addMenuItem(new iiimenuitem("End", 4));
		popmenu.addMenuItem(new iiimenuitem("Left", 7));
		popmenu.addMenuItem(new iiimenuitem("Right", 8));
		popmenu.addMenuItem(new iiimenuitem("Up", 5));
		popmenu.addMenuItem(new iiimenuitem("Down", 6));
		popmenu.addMenuItem(new iiimenuitem("Tab", 9));
		popmenu.addMenuItem(new iiimenuitem("Page Up", 10));
		popmenu.addMenuItem(new iiimenuitem("Page Down", 11));
		popmenu.addMenuItem(new iiimenuitem("Enter", 12));
		
		popmenu.addMenuItem(new iiimenuitem("Alt", 0));
		popmenu.addMenuItem(new iiimenuitem("Control", 1));
		popmenu.addMenuItem(new iiimenuitem("Shift", 2));
		
		popmenu.addPopupListener(this);
		
		return popmenu;
	}
	
	private iiipanel getTabPanel(int nModifier)
	{
		iiipanel panel = new iiipanel(new GridBagLayout());
		
		for (int i = 0; i < LABELS.length; ++i)
		{
			// Row i + 1 holds the label in column 0 and the field in column 1, which stretches
			// horizontally.
			panel.add(new JLabel(LABELS[i]), new iiigbc(0, i + 1));
			panel.add(m_fields[nModifier][i], new iiigbc(1, i + 1, 1, 1, 20.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
		}
		
		return panel;
	}
	
	private void setModel(macromodel am)
	{
		if (am == null)
			return;
			
		m_model = am;
		if (m_tabPane.getTabCount() > 0)
			m_tabPane.setSelectedIndex(0);
		
		updateFields();
	}
	
	public void setEnableButtons(boolean enabled)
	{
		// When disabling Reset, focus is moved back to the last edited field.
		if (!enabled && m_focusedFld != null)
			m_focusedFld.requestFocus();
			
		m_resetBtn.setEnabled(enabled);
	}
	
	public String getSettingsTitle()
	{
		return milstring.getInstance().getString("Macros");
	}
	
	public ScrollableIIIPanel getSettingsPanel()
	{
		return this;
	}
	
	public void changeSettings(loginOptions lo)
	{
		if (m_model == null)
			return;
		m_model.setMacros(lo);
		
		updateFields();
	}
	
	private void updateFields()
	{
		if (m_model == null)
			return;
		for (int i = 0; i < macromodel.MAX_MODIFIER; ++i)
		{
			for (int j = 0; j < LABELS.length; ++j)
			{
				String sActual ="";
				// Disabled slots are shown empty, while reserved fields are left untouched so they
				// keep their "RESERVED" text.
				if (m_model.isIEnabled(i, j)) sActual = m_model.getString(i, j);
				
				if (macromodel.isMacroImplemented(i, j))
					m_fields[i][j].setText(sActual);			
			}			
		}
		
		// The setText calls above fire insert and remove events that enable Reset; this turns it
		// off again so freshly loaded fields count as unedited.
		setEnableButtons(false);
	}
	
	/**
	 * Only implemented slots are copied, and setString re-derives each enabled flag; storeMacros
	 * then writes every slot whose string is non-null.
	 */
	public void updateOptions(loginOptions lo)
	{
		if (m_model == null)
			return;
		for (int i = 0; i < macromodel.MAX_MODIFIER; ++i)
		{
			for (int j = 0; j <= macromodel.F12_KEY; ++j)
			{
				if (macromodel.isMacroImplemented(i, j))
					m_model.setString(i, j, m_fields[i][j].getText());
			}
		}

		m_model.storeMacros(lo);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// called by the reset button
		updateFields();
	}
	
	/**
	 * Plain text fields fire this only for attribute changes, which do not count as edits.
	 */
	public void changedUpdate(DocumentEvent de)
	{
		
	}
	
	public void insertUpdate(DocumentEvent de)
	{
		setEnableButtons(true);
	}
	
	public void removeUpdate(DocumentEvent de)	
	{
		setEnableButtons(true);
	}
	
	public void focusLost(FocusEvent e)
	{
		
	}
	
	public void focusGained(FocusEvent e)
	{
		// Focus events from anything other than a text field clear the target, and popupAction
		// then does nothing.
		if (e.getSource() instanceof iiitextfield)
			m_focusedFld = (iiitextfield)e.getSource();
		else
			m_focusedFld = null;
	}

	public void popupAction(popupevent pe)
	{
		if (m_focusedFld == null)
			return;
		
		// Any selected text is deleted first, so the inserted command replaces it. addCommand
		// takes the buffer, caret position and menu item id and returns the new caret position,
		// which is restored after setText.
		m_focusedFld.replaceSelection("");
		
		int nCaretPos = m_focusedFld.getCaretPosition();
		StringBuffer sbCmd = new StringBuffer(m_focusedFld.getText());
		nCaretPos = macro.addCommand(sbCmd, nCaretPos, pe.getID());
		
		m_focusedFld.setText(sbCmd.toString());
		m_focusedFld.setCaretPosition(nCaretPos);
		setEnableButtons(true);
	}
}
