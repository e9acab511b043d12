/*
 * Models one search limit as an ordered list of conditions and renders them as a limit string.
 * createLimit picks a subclass from a one-letter type code, and each subclass's show opens a
 * dialog that edits the shared condition list through the protected add, set and remove methods.
 * limString reads that list back, except in the year subclass, which builds its string from its
 * own input fields. The text, year and list subclasses build their Swing components on first use
 * and reuse them on later calls to show, so typed or checked values persist between dialogs.
 */
package com.taltalix;

import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

/*
    Utility class that defines limits. Control that defines the default condition for the limit must construct an object that derives from this class.
*/
public abstract class limit
{
	private String m_sID;
	private String m_sName;
	/**
	 * Holds Condition objects in display order; only this class and its subclasses change it.
	 */
	private List m_conds;

	/**
	 * Type "y" gives a year limit, "l" a list limit and "r" a record limit; any other code gives a
	 * free-text limit. sRectype is used only for "r" and list only for "l".
	 */
	public static limit createLimit(String sID, String sType, String sRectype, String sName, List list)
	{
		limit instance=null;

		if(sType.equals("y"))
			instance=new YearLimit(sID, sName);
		else if(sType.equals("l"))
			instance=new ListLimit(sID, sName, list);
		else if(sType.equals("r"))
			instance=new RecordLimit(sID, sName, sRectype);
		else
			instance=new TextLimit(sID, sName);

		return instance;
	}

	protected limit(String sID, String sName)
	{
		m_sID=sID;
		m_sName=sName;
		m_conds=new Vector();
	}

	public String getID()
		{return m_sID;}
	public String getName()
		{return m_sName;}

	public int getConditionCount()
		{return m_conds.size();}
	public Condition getCondition(int i)
		{return (Condition)m_conds.get(i);}

	public void clearConditions()
	{
		m_conds.clear();
	}

	protected void addCondition(Condition cond)
	{
		m_conds.add(cond);
	}

	protected void setCondition(int i, Condition cond)
	{
		m_conds.set(i,cond);
	}

	protected void removeCondition(int i)
	{
		m_conds.remove(i);
	}

	/**
	 * Each condition adds ":ID=value" using its formatted value. For example, ID "ti" with
	 * conditions "cat" and "dog" gives "(+:ti=cat:ti=dog)"; with no conditions the result is
	 * "(+)".
	 */
	public String limString()
	{
		StringBuffer buf=new StringBuffer();
		buf.append("(+");
		int cnt=getConditionCount();
		for (int i=0;i<cnt; ++i)
		{
			buf.append(':');
			buf.append(getID());
			buf.append('=');
			buf.append(getCondition(i).getFormattedValue());
		}
		buf.append(')');
		return buf.toString();
	}

	/**
	 * In the text subclass, index 0 means add a new condition and index n edits condition n-1; the
	 * other subclasses ignore index.
	 */
	protected abstract void show(JDialog parent, int index);

	public static interface Condition
	{
		public String getFormattedValue();
	}

	/**
	 * Keeps the value written into the limit string apart from the text shown to the user through
	 * toString; the one-argument form uses the same string for both.
	 */
	protected static class DefaultCondition implements Condition
	{
		private String m_sFormatted, m_sDisplay;

		protected DefaultCondition(String s)
			{ this (s, s);}
		protected DefaultCondition(String sFormatted, String sDisplay)
		{
			m_sFormatted=sFormatted;
			m_sDisplay=sDisplay;
		}

		public String getFormattedValue()
			{return m_sFormatted;}

		public String toString()
			{return m_sDisplay;}
	}

	private static class TextLimit extends limit implements ActionListener
	{
		private JTextField m_text;
		private JButton m_okBtn;
		private TextLimit(String sID, String sName)
		{
			super(sID,sName);
		}

		/**
		 * Created once and reused by every later show; the action listener makes Enter in the
		 * field click Save.
		 */
		private JTextField getTextField()
		{
			if(m_text==null)
			{
				iiitextfield tf=new iiitextfield();
				tf.setMaxLength(100);
				tf.addActionListener(this);
				m_text=tf;
			}
			return m_text;
		}

		protected void show(JDialog parent,int index)
		{
			JTextField text=getTextField();
			// Cleared first so that adding a new condition does not show the text from the
			// previous dialog.
			text.setText("");
			if(index!=0)
				text.setText(getCondition(index-1).toString());

			milmsgbox dlg=new milmsgbox(getName(), milmsgbox.PLAIN_DIALOG);
			dlg.addObjElement(text);
			dlg.setInitFocusElement(text);
			m_okBtn=dlg.addOptButton("&Save");
			dlg.addOptButton("&Delete");
			dlg.addOptButton("&Cancel");

			// The response is the position of the pressed option button in the order added: 0
			// Save, 1 Delete, 2 Cancel. Cancel matches no case, so the conditions stay unchanged.
			Integer response=(Integer)dlg.showDialog(parent);

			String s=text.getText();
			boolean isEmpty = (s==null ? true : s.length()==0);

			switch (response.intValue())
			{
			case 0:  // Save
				if (index==0)
				{
					if (!isEmpty)
						addCondition(new DefaultCondition(s));
					break;
				}
				// Saving an existing condition with empty text removes it rather than storing an
				// empty value.
				if (isEmpty)
					removeCondition(index-1);
				else
					setCondition(index-1,new DefaultCondition(s));
				break;

			case 1:  // Delete
				if (index!=0)
					removeCondition(index-1);
				break;
			}
		}

		/**
		 * m_okBtn is only set once show has run, hence the null check.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Enter key pressed on text item
			if (m_okBtn!=null)
				m_okBtn.doClick();
		}
	}

	private static class YearLimit extends limit implements ActionListener
	{
		private JTextField m_afterFld;
		private JTextField m_beforeFld;

		private JPanel m_panel;
		private JButton m_okBtn;

		private YearLimit(String sID, String sName)
		{
			super(sID, sName);
		}

		/**
		 * Built once; the two fields keep their text between dialogs, and limString reads them
		 * directly.
		 */
		private JPanel getPanel()
		{
			if (m_panel==null)
			{
				m_afterFld=new iiinumberfield(false, 9999L, "", 4);
				m_afterFld.addActionListener(this);
				m_beforeFld=new iiinumberfield(false, 9999L, "", 4);
				m_beforeFld.addActionListener(this);

				m_panel=new JPanel(new GridBagLayout());
				m_panel.add(computil.getJLabel("Published after year:"), new iiigbc(0,0));
				m_panel.add(m_afterFld, new iiigbc(1,0));
				m_panel.add(computil.getJLabel("Published before year:"), new iiigbc(0,1));
				m_panel.add(m_beforeFld, new iiigbc(1,1));

				UIManager.addPropertyChangeListener(new uipropertychangelistener(m_panel));
			}
			return m_panel;
		}

		protected void show(JDialog parent, int index)
		{
			milmsgbox dlg=new milmsgbox(getName(), milmsgbox.PLAIN_DIALOG);
			dlg.addObjElement(getPanel());
			// getPanel must run first, because m_afterFld is only created there.
			dlg.setInitFocusElement(m_afterFld);
			m_okBtn=dlg.addOptButton("&Save");
			dlg.addOptButton("&Delete");
			dlg.addOptButton("&Cancel");

			// Captured before the dialog opens so that Cancel can put back the earlier text.
			String sAfter=m_afterFld.getText();
			String sBefore=m_beforeFld.getText();

			Integer response=(Integer)dlg.showDialog(parent);
			switch (response.intValue())
			{
			case 1: // Delete
				m_afterFld.setText("");
				m_beforeFld.setText("");
				break;
			case 2: // Cancel
				m_afterFld.setText(sAfter);
				m_beforeFld.setText(sBefore);
				break;
			}

			sAfter=m_afterFld.getText();
			sBefore=m_beforeFld.getText();
			milstring ms=milstring.getInstance();
			String s=null;

			// Keeps at most one condition, at position 0, which is a readable summary. For
			// example, after "1990" and an empty before field give "After 1990"; both empty clears
			// the list.
			if (sAfter.length()==0 && sBefore.length()==0)
				clearConditions();
			else if (sAfter.length()!=0 && sBefore.length()==0)
				s=ms.format("After %0", sAfter);
			else if (sAfter.length()==0 && sBefore.length()!=0)
				s=ms.format("Before %0", sBefore);
			else
				s=ms.format("After %0 and Before %1", sAfter, sBefore);

			if (s!=null)
			{
				if (getConditionCount()>0)
					setCondition(0, new DefaultCondition(s));
				else
					addCondition(new DefaultCondition(s));
			}
		}

		/**
		 * Builds the string from the fields, not from the condition text. ID "yr" with after 1990
		 * and before 2000 gives "(*:yr>1990:yr<2000)"; before any show the fields are null and the
		 * result is "(*)".
		 */
		public String limString()
		{
			StringBuffer buf=new StringBuffer();
			buf.append("(*");

			String sAfter=(m_afterFld==null) ? "" : m_afterFld.getText();
			if (sAfter.length()>0)
			{
				buf.append(':');
				buf.append(getID());
				buf.append('>');
				buf.append(sAfter);
			}

			String sBefore=(m_beforeFld==null) ? "" : m_beforeFld.getText();
			if (sBefore.length()>0)
			{
				buf.append(':');
				buf.append(getID());
				buf.append('<');
				buf.append(sBefore);
			}

			buf.append(')');
			return buf.toString();
		}

		/**
		 * Enter in the after field moves focus to the before field; Enter there clicks Save.
		 */
		public void actionPerformed(ActionEvent e)
		{
			Object source=e.getSource();

			if (source==m_afterFld)
				// Enter key pressed on after field
				m_beforeFld.requestFocus();
			else if (source==m_beforeFld)
			{
				if (m_okBtn!=null)
					m_okBtn.doClick();
			}
		}
	}

	private static class ListLimit extends limit implements ActionListener, FocusListener, KeyListener
	{
		private List m_menuLines;
		private String m_sAddlLine;
		private PopModel m_addlValues;
		private AddlTableModel m_addlModel;
		private iiidialog m_dialog;
		private iiipanel m_panel;
		private JScrollPane m_scrollPane;
		private List m_boxes;
		private JTable m_addlTable;
		private int m_returnMode=0;

		/**
		 * menuLines holds a count in element 0, then that many menu lines, then optionally a
		 * "code:label" line. For example, ["2","Books","Films","lang:Language"] gives menu lines
		 * Books and Films, a model looked up with "lang", and the label "Language". If element 0
		 * is not a number, every remaining line is treated as a menu line.
		 */
		private ListLimit(String sID, String sName, List menuLines)
		{
			super(sID,sName);

			int cnt=menuLines.size();
			if (cnt>1)
			{
				int menuCnt=cnt-1;
				try
				{
					String sCnt=(String)menuLines.get(0);
					menuCnt=Integer.parseInt(sCnt);
					if (cnt>(menuCnt+1))
					{
						String s=(String)menuLines.get(menuCnt+1);
						int index=s.indexOf(':');
						if (index>-1)
						{
							m_addlValues=fixcodes.getInstance().getModel(s.substring(0, index));
							m_sAddlLine=s.substring(index+1);
						}
					}
				}
				catch (NumberFormatException e)
				{}
				// With one line or none, the list limit has no check boxes.
				m_menuLines=menuLines.subList(1, menuCnt+1);
			}
			else
				m_menuLines=Collections.EMPTY_LIST;
		}

		/**
		 * The split pane with the additional-value area is added only when a "code:label" line was
		 * parsed.
		 */
		private iiipanel getPanel()
		{
			if (m_panel==null)
			{
				m_panel=new iiipanel(new BorderLayout());
				UIManager.addPropertyChangeListener(new uipropertychangelistener(m_panel));

				m_scrollPane=new JScrollPane(createCheckBoxPanel());
				m_scrollPane.getViewport().setPreferredSize(new Dimension(400,400));
				m_scrollPane.getVerticalScrollBar().setUnitIncrement(10);

				if (m_sAddlLine!=null)
				{
					JSplitPane splitPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_scrollPane, createAddlPanel());
					splitPane.setResizeWeight(0.9f); // Keep extra space in menu area when resized
					m_panel.add(splitPane, BorderLayout.CENTER);
				}
				else
					m_panel.add(m_scrollPane, BorderLayout.CENTER);
				m_panel.add(createButtonPanel(), BorderLayout.SOUTH);
			}
			return m_panel;
		}

		private JPanel createCheckBoxPanel()
		{
			JPanel p=new JPanel(new stacklayout(5));
			int cnt=m_menuLines.size();
			// Box i corresponds to menu line i; show relies on this to number the conditions.
			m_boxes=new Vector(cnt);
			for (int i=0; i<cnt;  ++i)
			{
				JCheckBox cb=new SierraJCheckBox((String)m_menuLines.get(i));
				cb.addFocusListener(this);
				m_boxes.add(cb);
				p.add(cb);
			}
			return p;
		}

		private JPanel createButtonPanel()
		{
			JPanel p=new JPanel();
			p.add(createButton("&Save", "save"));
			p.add(createButton("C&lear", "clear"));
			p.add(createButton("&Cancel", "cancel"));
			return p;
		}

		private JPanel createAddlPanel()
		{
			JPanel p=new JPanel(new BorderLayout());

			JPanel topPanel=new JPanel(new BorderLayout());
			topPanel.add(new JLabel(m_sAddlLine), BorderLayout.WEST);
			JPanel ctrlPanel=new JPanel();
			ctrlPanel.add(createButton("&Add", "add_addl"));
			ctrlPanel.add(createButton("&Remove", "rem_addl"));
			topPanel.add(ctrlPanel, BorderLayout.EAST);

			p.add(topPanel, BorderLayout.NORTH);
			p.add(new JScrollPane(createAddlTable()), BorderLayout.CENTER);
			return p;
		}

		private JTable createAddlTable()
		{
			if (m_addlTable==null)
			{
				// The model exists only once the additional-value panel has been built, which is
				// why the other methods check it for null.
				m_addlModel=new AddlTableModel();
				m_addlTable=new JTable(m_addlModel);
			}
			return m_addlTable;
		}

		/**
		 * The action command routes the click in actionPerformed; the key listener lets Enter
		 * press the focused button.
		 */
		private JButton createButton(String label, String command)
		{
			JButton btn=computil.getJButton(label);
			btn.setActionCommand(command);
			btn.addActionListener(this);
			btn.addKeyListener(this);
			return btn;
		}

		/**
		 * The dialog and panel are built once; the check box and table state stays in the
		 * components between calls.
		 */
		protected void show(JDialog parent, int index)
		{
			if (m_dialog==null)
			{
				m_dialog=new iiidialog(getName(), parent, true);
				m_dialog.setIiipanel(getPanel());
			}

			// Move scrolled pane back to top
			m_scrollPane.getViewport().setViewPosition(new Point());

			// Save state of check boxes
			boolean[] saved=new boolean[m_boxes.size()];
			int cnt=m_boxes.size();
			for (int i=0; i<cnt; ++i)
				saved[i]=((JCheckBox)m_boxes.get(i)).isSelected();
			List savedAddl=new ArrayList();
			if (m_addlModel!=null)
				savedAddl.addAll(m_addlModel.m_entries);

			// The mode is reset to 0 so that any return other than Cancel keeps the edits.
			// m_returnMode is read right after setVisible, so this code expects setVisible to
			// return only once the dialog is hidden.
			m_returnMode=0;
			m_dialog.setSize(400,300);
			m_dialog.setVisible(true);
			switch (m_returnMode)
			{
			case 2:
				// Restore the saved check box and additional value state
				cnt=m_boxes.size();
				for (int i=0; i<cnt; ++i)
					((JCheckBox)m_boxes.get(i)).setSelected(saved[i]);
				if (m_addlModel!=null)
				{
					m_addlModel.clear();
					for (int i=0; i<savedAddl.size(); ++i)
						m_addlModel.addEntry((PopModel.Entry)savedAddl.get(i));
				}
				break;
			}
			// Uses the superclass method because the override would also uncheck the boxes it is
			// about to read. Conditions are rebuilt from scratch: for example, checked boxes 1 and
			// 3 give formatted values "1" and "3", shown as their menu text, and an additional
			// entry with code EN gives "cEN".
			super.clearConditions();
			cnt=m_boxes.size();
			for (int i=0; i<cnt; ++i)
			{
				if(((JCheckBox)m_boxes.get(i)).isSelected())
				{
					String sNum=String.valueOf(i+1);
					String sMenuLine=(String)m_menuLines.get(i);
					addCondition(new DefaultCondition(sNum, sMenuLine));
				}
			}
			if (m_addlModel!=null)
			{
				cnt=m_addlModel.getRowCount();
				for (int i=0; i<cnt; ++i)
				{
					PopModel.Entry entry=m_addlModel.getEntry(i);
					String sCode="c"+entry.getCode();
					String sDesc=entry.getDescription();
					addCondition(new DefaultCondition(sCode, sDesc));
				}
			}
		}

		/**
		 * Also resets the check boxes and the table. The Clear button calls this while the dialog
		 * is open, and Cancel later restores the state saved in show.
		 */
		public void clearConditions()
		{
			super.clearConditions();
			if (m_boxes!=null)
			{
				for (int i=0; i<m_boxes.size(); ++i)
					((JCheckBox)m_boxes.get(i)).setSelected(false);
			}
			if (m_addlModel!=null)
				m_addlModel.clear();
		}

		public void actionPerformed(ActionEvent e)
		{
			String cmd=e.getActionCommand();
			if (cmd==null)
				return;
			if (cmd.equals("save") || cmd.equals("cancel"))
			{
				m_returnMode=cmd.equals("save") ? 0 : 2;
				if (m_dialog!=null)
					m_dialog.setVisible(false);
			}
			else if (cmd.equals("clear"))
				clearConditions();
			else if (cmd.equals("add_addl"))
				addAddlValue();
			else if (cmd.equals("rem_addl"))
			{
				// Rows are removed from the last selected index back to the first, so each removal
				// leaves the lower indices still to be removed unchanged.
				int[] rows=m_addlTable.getSelectedRows();
				for (int i=rows.length-1; i>=0; --i)
					m_addlModel.removeEntry(rows[i]);
			}
		}

		/**
		 * Option 0 is Add; if Cancel is pressed or nothing is selected, nothing is added.
		 */
		private void addAddlValue()
		{
			PopComboBox comboBox=new PopComboBox();
			comboBox.setEditable(false);
			comboBox.setDisplayMode(PopModelField.CODE_DESC);
			comboBox.setPopModel(m_addlValues, 0);

			milmsgbox dlg=new milmsgbox("Additional Value", milmsgbox.PLAIN_DIALOG);
			dlg.addMessage(milstring.getInstance().getString("Choose additional value:"));
			dlg.addObjElement(comboBox);
			dlg.addOptButton("&Add");
			dlg.addOptButton("&Cancel");

			Integer response=(Integer)dlg.showDialog(m_addlTable);
			if (response.intValue()==0)
			{
				PopModel.Entry entry=comboBox.getSelectedEntry();
				if (entry!=null)
					m_addlModel.addEntry(entry);
			}
		}

		public void focusLost(FocusEvent e)
		{}

		/**
		 * When a box receives keyboard focus outside the visible area, the view scrolls to put the
		 * box's top-left corner in sight.
		 */
		public void focusGained(FocusEvent e)
		{
			Object source=e.getSource();
			if (source instanceof JCheckBox)
			{
				Point p=((JCheckBox)source).getLocation();
				JViewport vp=m_scrollPane.getViewport();
				if (!vp.getViewRect().contains(p))
					vp.setViewPosition(p);
			}
		}

		public void keyReleased(KeyEvent e){}

		public void keyTyped(KeyEvent e){}

		public void keyPressed(KeyEvent e)
		{
			if (e.getKeyCode()==KeyEvent.VK_ENTER)
			{
				if (e.getSource() instanceof AbstractButton)
					((AbstractButton)e.getSource()).doClick();
			}
		}

		/**
		 * One unnamed column shows each entry's description. show reads m_entries directly to save
		 * and restore the table state.
		 */
		private static class AddlTableModel extends AbstractTableModel
		{
			private List m_entries;

			private AddlTableModel()
			{
				m_entries=new ArrayList();
			}

			public int getRowCount()
				{return m_entries.size();}

			public int getColumnCount()
				{return 1;}

			public String getColumnName(int col)
				{return null;}

			public Object getValueAt(int row, int col)
			{
				PopModel.Entry entry=getEntry(row);
				return (entry!=null) ? entry.getDescription() : null;
			}

			private PopModel.Entry getEntry(int row)
				{return (row>=0 && row<m_entries.size()) ? (PopModel.Entry)m_entries.get(row) : null;}

			/**
			 * An entry already present, compared by identity, is skipped, so the same code yields
			 * only one condition.
			 */
			private void addEntry(PopModel.Entry entry)
			{
				int cnt=getRowCount();
				for (int i=0; i<cnt; ++i)
					if (entry==getEntry(i))
						return;
				m_entries.add(entry);
				int row=m_entries.size()-1;
				fireTableRowsInserted(row, row);
			}

			private void removeEntry(int row)
			{
				if (row>=0 && row<m_entries.size())
				{
					m_entries.remove(row);
					fireTableRowsDeleted(row, row);
				}
			}

			/**
			 * A single delete event covers the whole range; an empty model fires nothing.
			 */
			private void clear()
			{
				int cnt=m_entries.size();
				if (cnt>0)
				{
					m_entries.clear();
					fireTableRowsDeleted(0, cnt-1);
				}
			}
		}

	}

	/**
	 * Each show replaces the conditions with at most one, holding the chosen record's name; if no
	 * record is chosen, the list is left empty.
	 */
	public static class RecordLimit extends limit
	{

		private RecordType rectype;
		public RecordLimit(String sID, String sName, String sRectype)
		{
			super(sID, sName);
			rectype = RecordType.getRecordType(sRectype);
		}

		@Override
		protected void show(JDialog parent, int index)
		{
			ILSModel model = new ILSModel();
			model.setAllowLimiting(false);
			// parent is cast to iiidialog, so this subclass requires show to be called with such a
			// dialog.
			WorkRec rec = ShowRecord.chooseRecord(((iiidialog) parent).getWorkPanel(), new RecordType[] {rectype},
					"Choose "+rectype.getDisplay(), false, null, model);
			clearConditions(); // only one entry
			if(rec != null)
			{
				addCondition(new DefaultCondition(rec.getRecordName()));
			}
		}
	}
}
