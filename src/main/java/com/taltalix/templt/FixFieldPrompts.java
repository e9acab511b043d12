/*
 * Shows a template's fixed-length field prompts as a single-selection list with move up, move down
 * and remove buttons. Each button rebuilds the whole ordered list of FieldSpec.Fix entries from
 * the list model and hands it to MilTemplate.setFixFieldPrompts. The template in turn notifies
 * this panel as a PromptListener through fixPromptsChanged, which refills the model. setTemplate
 * must be called to attach a template, and pack to build the widgets before the actions exist.
 * Button enablement is recomputed on each settled selection change and on each editability change.
 */
package com.taltalix.templt;

import com.taltalix.NamedAction;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.fixflds;
import com.taltalix.iiiaction;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.text.FieldUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FixFieldPrompts 
									extends iiipanel 
									implements ListSelectionListener, MilTemplate.PromptListener
{
	private JList m_list;
	private MilTemplate m_template;
	private DefaultListModel m_model;
	/**
	 * Starts true; when false, all three actions report disabled.
	 */
	private boolean m_bEditable= true;
	/**
	 * Stays empty until the actions have been created by pack.
	 */
	private Action[] m_actions= new Action[0];

	private NamedAction m_moveUpActn;
	private NamedAction m_moveDownActn;
	private NamedAction m_removeActn;

	public FixFieldPrompts()
	{
		super(new BorderLayout());
		m_model= new DefaultListModel();
	}

	public void setTemplate( MilTemplate template )
	{
		// Detaches from the previous template first, so its later prompt changes no longer refill
		// this list.
		if (m_template != null)
			m_template.removePromptListener(this);

		m_template= template;

		if (m_template != null)
		{
			// Fills the model before subscribing, so the list shows the current prompts right
			// away.
			fixPromptsChanged(m_template, m_template.getFixFieldPrompts());
			m_template.addPromptListener(this);
		}
		else
		{
			m_model.removeAllElements();
		}
	}

	public void setEditable( boolean b )
	{
		boolean oldValue= m_bEditable;
		m_bEditable= b;

		// An unchanged flag needs no re-enabling of the buttons.
		if (oldValue == m_bEditable)
			return;

		enableActions();
	}

	public void pack()
	{
		// Clears earlier children so that calling pack twice does not add duplicate components.
		removeAll();
		add(new JScrollPane(getList()), BorderLayout.CENTER);

		JPanel p= new JPanel(new GridLayout(3, 1));
		p.add(new JButton( getMoveUpAction() ));
		p.add(new JButton( getMoveDownAction() ));
		p.add(new JButton( getRemoveAction() ));
		add(p, BorderLayout.EAST);

		setBorder(BorderFactory.createTitledBorder( 
			milstring.getInstance().getString("Fixed-length field prompts")));
	}

	private JList getList()
	{
		if (m_list == null)
		{
			m_list= new JList(m_model);
			m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_list.setVisibleRowCount(4);
			m_list.addListSelectionListener(this);
		}

		return m_list;
	}

	private void enableActions()
	{
		// Fills the array once the move-up action exists; pack creates all three actions together.
		if (m_actions.length == 0 && m_moveUpActn != null)
			m_actions= new Action[]{ m_moveUpActn, m_moveDownActn, m_removeActn };

		for (int i= 0; i < m_actions.length; i++)
		{
			if (m_actions[i] != null)
				m_actions[i].setEnabled(m_actions[i].isEnabled());
		}
	}

	private NamedAction getMoveUpAction()
	{
		if (m_moveUpActn == null)
			m_moveUpActn= new MoveUpAction();

		return m_moveUpActn;
	}

	private class MoveUpAction extends iiiaction
	{
		private MoveUpAction()
		{
			super("MoveUp", "Move &Up");
			setEnabled(isEnabled());
		}

		public boolean isEnabled()
		{
			if (!m_bEditable)
				return false;

			if (m_list == null)
				return false;

			int index= m_list.getSelectedIndex();
			// Index 0 is already at the top, and -1 means no selection.
			return (index > 0);
		}

		public void actionPerformed( ActionEvent e )
		{
			if (m_template == null)
				return;

			int index= (m_list != null ? m_list.getSelectedIndex() : -1);
			if (index < 1)
				return;

			int cnt= m_model.getSize();
			List specs= new ArrayList(cnt);
			for( int i= 0; i < cnt; i++ )
			{
				Object o= m_model.getElementAt(i);
				if (o instanceof Entry)
					specs.add(((Entry)o).im_spec);
			}

			// Swaps the selected spec with the one above it. For example, with [A, B, C] and index
			// 2 the list becomes [A, C, B] and the selection moves to 1.
			Object o= specs.remove(index);
			specs.add(index - 1, o);
			m_template.setFixFieldPrompts(specs);
			m_list.setSelectedIndex(index - 1);
			m_list.requestFocus();
		}
	}

	private NamedAction getMoveDownAction()
	{
		if (m_moveDownActn == null)
			m_moveDownActn= new MoveDownAction();

		return m_moveDownActn;
	}

	private class MoveDownAction extends iiiaction
	{
		private MoveDownAction()
		{
			super("MoveDown", "Move &Down");
			setEnabled(isEnabled());
		}

		public boolean isEnabled()
		{
			if (!m_bEditable)
				return false;

			if (m_list == null)
				return false;

			int index= m_list.getSelectedIndex();
			int last= (m_list.getModel().getSize() - 1);
			// The last row cannot move down. With three rows, last is 2, so only indexes 0 and 1
			// enable the action.
			return (index > -1 && index < last);
		}

		public void actionPerformed( ActionEvent e )
		{
			if (m_template == null)
				return;

			int index= (m_list != null ? m_list.getSelectedIndex() : -1);
			int cnt= m_model.getSize();
			if (index < 0 || (index + 1) >= cnt)
				return;

			List specs= new ArrayList(cnt);
			for( int i= 0; i < cnt; i++ )
			{
				Object o= m_model.getElementAt(i);
				if (o instanceof Entry)
					specs.add(((Entry)o).im_spec);
			}

			Object o= specs.remove(index);
			specs.add(index + 1, o);
			m_template.setFixFieldPrompts(specs);
			m_list.setSelectedIndex(index + 1);
			m_list.requestFocus();
		}
	}

	private NamedAction getRemoveAction()
	{
		if (m_removeActn == null)
			m_removeActn= new RemoveAction();

		return m_removeActn;
	}

	private class RemoveAction extends iiiaction
	{
		private RemoveAction()
		{
			super("Remove", "&Remove");
			setEnabled(isEnabled());
		}

		public boolean isEnabled()
		{
			if (!m_bEditable)
				return false;

			if (m_list == null)
				return false;

			return !m_list.isSelectionEmpty();
		}

		public void actionPerformed( ActionEvent e )
		{
			if (m_template == null)
				return;

			int index= (m_list != null ? m_list.getSelectedIndex() : -1);
			if (index < 0)
				return;

			int cnt= m_model.getSize();
			List specs= new ArrayList(cnt);
			for( int i= 0; i < cnt; i++ )
			{
				// Copies every spec except the selected one; the template then publishes the
				// shortened list.
				if (i == index)
					continue;

				Object o= m_model.getElementAt(i);
				if (o instanceof Entry)
					specs.add(((Entry)o).im_spec);
			}

			m_template.setFixFieldPrompts(specs);
			m_list.requestFocus();
		}
	}

	public void valueChanged( ListSelectionEvent e)
	{
		// Skips intermediate events, including those during the bracketed refill in
		// fixPromptsChanged.
		if (e.getValueIsAdjusting())
			return;

		enableActions();
	}

	public void fixPromptsChanged( MilTemplate template, List/*FieldSpec.Fix*/ fixSpecs )
	{
		int origSelection= -1;

		if (m_list != null)
		{
			origSelection= m_list.getSelectedIndex();
			// Marks the list as adjusting so that clearing and refilling the model does not
			// trigger action re-enabling for each step.
			m_list.setValueIsAdjusting(true);
		}

		m_model.removeAllElements();

		int cnt= fixSpecs.size();
		for( int i= 0; i < cnt; i++ )
		{
			Object o= fixSpecs.get(i);
			// Elements that are not FieldSpec.Fix are dropped.
			if (o instanceof FieldSpec.Fix)
				m_model.addElement(new Entry((FieldSpec.Fix)o));
		}

		if (m_list != null)
		{
			m_list.setValueIsAdjusting(false);

			if (origSelection > -1)
			{
				// Keeps the previous selection index and clamps it to the new last row. For
				// example, if index 3 was selected and only 3 entries remain, index 2 is selected.
				int newSelection= (origSelection < m_model.getSize()
														? origSelection 
														: (m_model.getSize() - 1));
				m_list.setSelectedIndex(newSelection);
			}
		}
	}

	/**
	 * Wraps a spec so the JList shows a field name rather than the spec's own toString.
	 */
	private static class Entry
	{
		private final FieldSpec.Fix im_spec;
		private String im_sDisplay;

		private Entry( FieldSpec.Fix spec )
		{
			im_spec= spec;
		}

		public String toString()
		{
			// Looks up the display name once through fixflds.getName and caches it for later
			// repaints.
			if (im_sDisplay == null)
			{
				String sFixnum= FieldUtils.getFixnumStr(im_spec.getFixnum());
				im_sDisplay= fixflds.getName(sFixnum);
			}

			return im_sDisplay;
		}
	}
}
