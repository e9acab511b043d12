/*
 * Value editor offering an editable combo box of term names for a subject element. Selecting or
 * typing a term fires the combo box's action events, which this panel turns into ChangeEvents for
 * its listeners. setContent detaches that listener while it selects a value, so loading is not
 * reported as an edit. Focus listeners go to the combo box and its inner editor field, and
 * editability maps to the combo box's enabled state.
 */
package com.taltalix.metadata.dc;

import com.taltalix.SierraJComboBox;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.record.RecordID;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DCSubjectEditor
	extends JPanel
	implements ActionListener,
	DCValueEditor
{
	//=============================================================================================
	// CONSTANTS & DATA
	//
	private static RecordID LAST_ID;
	private static String[] LAST_TERM_NAMES;

	private JComboBox m_termSelector;
	private String[] m_termNames;

	//=============================================================================================
	// LIFECYCLE
	//
	DCSubjectEditor(String[] termNames)
	{
		super(new BorderLayout());

		this.m_termNames = termNames;
		this.m_termSelector = new SierraJComboBox(this.m_termNames);
		// Editable, so terms outside the list can be typed.
		this.m_termSelector.setEditable(true);
		this.m_termSelector.addActionListener(this);

		add(this.m_termSelector, BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	}

	//=============================================================================================
	// INITIALIZATION
	//
	static DCSubjectEditor createEditor(XMLEditorModel model)
		{
			DCSubjectEditor editor = null;

			return editor;
		}

	/*
	 * ACCESS
	 */
	public void addFocusListener(FocusListener l)
	{
		// Registers on the combo box and on its editor component as well, because keyboard focus
		// lands in the inner text field while typing.
		if (this.m_termSelector != null)
		{
			this.m_termSelector.addFocusListener(l);
			ComboBoxEditor editor = this.m_termSelector.getEditor();
			if (editor != null)
			{
				Component editorComp = editor.getEditorComponent();
				if (editorComp != null)
				{
					editorComp.addFocusListener(l);
				}
			}
		}
	}

	public void removeFocusListener(FocusListener l)
	{
		this.m_termSelector.removeFocusListener(l);
		ComboBoxEditor editor = this.m_termSelector.getEditor();
		if (editor != null)
		{
			Component editorComp = editor.getEditorComponent();
			if (editorComp != null)
			{
				editorComp.removeFocusListener(l);
			}
		}
	}

	/*
	 * LISTENER SUPPORT
	 */
	public void addChangeListener(ChangeListener l)
	{
		this.listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l)
	{
		this.listenerList.remove(ChangeListener.class, l);
	}

	public void actionPerformed(ActionEvent e)
	{
		fireStateChanged();
	}

	protected void fireStateChanged()
	{
		Object[] listeners = this.listenerList.getListenerList();
		ChangeEvent e = null;

		// Same pairwise reverse walk as the plain editor: one shared event, listeners told in
		// reverse order of registration.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ChangeListener.class)
			{
				if (e == null)
				{
					e = new ChangeEvent(this);
				}

				((ChangeListener) listeners[i + 1]).stateChanged(e);
			}
		}
	}

	/*
	 * DCValueEditor INTERFACE
	 */
	public Component getComponent()
	{
		// Returns the combo box rather than this panel, so the host adds the combo box directly
		// and focus requests reach it.
		return this.m_termSelector;
	}

	public String getContent()
	{
		Object item = this.m_termSelector.getSelectedItem();
		// With nothing selected or typed, an empty string is returned rather than null.
		return (item != null) ? item.toString() : "";
	}

	public void setContent(String s)
	{
		this.m_termSelector.removeActionListener(this);
		try
		{
			this.m_termSelector.setSelectedItem(s);
		}
		finally
		{
			// finally re-attaches the listener even if selection throws, so later user edits are
			// still reported.
			this.m_termSelector.addActionListener(this);
		}
	}

	public boolean isEditable()
	{
		// Editable here means enabled: a disabled combo box can neither be typed in nor changed.
		return this.m_termSelector.isEnabled();
	}

	public void setEditable(boolean b)
	{
		this.m_termSelector.setEnabled(b);
	}
}
