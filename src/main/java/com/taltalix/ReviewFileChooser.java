/*
 * Fetches the review file list from the server, parses each delimited line into an Entry, and
 * shows the entries in a single-selection table. chooseReviewFile clears the last choice and opens
 * the panel in a dialog. It then reads m_SelectedEntry, which selectEntry fills when OK or a
 * double click hides the dialog; Cancel leaves it null. With a rename prompt, the new name is sent
 * to the server and copied into the cached Entry. The nested model maps each view column to a
 * fixed model column number through ColumnData.data, so renderers and getData always work on model
 * numbers.
 */
package com.taltalix;

import com.taltalix.bool.ReviewFileServiceMethods;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.record.RecordType;
import com.taltalix.table.DateRenderer;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * {@description.open}
 * A panel that lists the review files and lets the user choose one of them.
 * {@description.close}
 */
public class ReviewFileChooser extends iiipanel implements MouseListener, ActionListener
{
	/**
	 * Event code passed with the chosen Entry to fireIIIEvent in selectEntry.
	 */
	public static final int SELECTED = 1;

	private BasicTable m_Table;
	private ReviewFileTableModel m_Model;
	/**
	 * Set by showDialog and cleared by selectEntry after OK or a double click; Cancel only hides
	 * the dialog and leaves this set.
	 */
	private iiidialog m_dialog;
	//keeps track of selected entry
	private ReviewFileTableModel.Entry m_SelectedEntry = null;
	private JButton m_okBtn;
	private JButton m_cancelBtn;

	public ReviewFileChooser()
	{
		milproto.Request req = new milproto.Request("bool_revfile_list");
		Map response = milstdprotocol.m_Milproto.sendGet(req);
		// Each element of the "reviewfiles" Vector is cast to String and parsed as one Entry, so
		// the response must hold that key.
		m_Model = new ReviewFileTableModel((Vector)response.get("reviewfiles"));
		// Model column numbers to show: #, Name, Current, Max, Type, Init and Date; ID (1), Owner
		// (3) and Status (7) stay hidden. This must run before the model reaches a table, because
		// getColumnCount reads the column list it builds.
		List defaultList = new ArrayList();
		defaultList.add(new Integer(0));
		defaultList.add(new Integer(2));
		defaultList.add(new Integer(4));
		defaultList.add(new Integer(5));
		defaultList.add(new Integer(6));
		defaultList.add(new Integer(8));
		defaultList.add(new Integer(9));
		m_Model.setVisibleColumns(defaultList);

		m_Table = new BasicTable(m_Model)
		{
			public boolean syncCheckBoxSelection()
			{
				return false;
			}
		};

		m_Table.getTableHeader().setReorderingAllowed(false);

		// set up a number renderer and a date (mildensetimestamp) renderer
		m_Table.setDefaultRenderer(Integer.class,new NumberRenderer());
		m_Table.setDefaultRenderer(MilDenseTimestamp.class,new DateRenderer());

		// "Init" is the header name of INITIALS_COL. getColumnIndex throws
		// IllegalArgumentException when no shown column has that header, and the default list
		// above keeps column 8 shown.
		int redIndex = m_Table.getColumnModel().getColumnIndex("Init");
		m_Table.getColumnModel().getColumn(redIndex).setCellRenderer(new InitialsRenderer());

		// turn off multiple-selection
		m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Only double clicks act, through mouseClicked; selection itself is handled by the table.
		m_Table.addMouseListener(this);
		// select the first row
		m_Table.setRowSelectionInterval(0,0);

		// The buttons are only created here; showDialog places them below the panel, and
		// actionPerformed tells them apart by source.
		m_okBtn = computil.getJButton("&OK");
		m_cancelBtn = computil.getJButton("&Cancel");
		m_okBtn.addActionListener(this);
		m_cancelBtn.addActionListener(this);

		// Calls this class's pack, which puts the table in a scroll pane at the panel's centre.
		pack();
	}

	/**
	 * Paints the Init cell red and italic for rows with a non-empty owner, where getData shows the
	 * owner in place of the initials.
	 */
	private class InitialsRenderer extends SierraDefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus,int row,int column)
		{
			Component c = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);

			// owner may be null or a zero-length string when not set
			String sOwner = (String)ReviewFileTableModel.ColumnData.getData(ReviewFileTableModel.OWNER_COL,m_Model.getEntry(row));
			if (sOwner != null && sOwner.length() > 0)
			{
				// should show the view in red and italic
				c.setForeground(Color.red);
				// derive a new italic font from the current one
				c.setFont(c.getFont().deriveFont(java.awt.Font.ITALIC));
			}
			else
			{
				// reset the view's properties to the defaults (null --> use defaults)
				c.setForeground(null);
				// One renderer component paints every cell of the column, so a plain row must
				// reset what an owned row set; null falls back to the inherited colour and font.
				c.setFont(null);
			}

			return c;
		}
	}

	public void pack()
	{
		setLayout(new BorderLayout());
		add(new JScrollPane(m_Table));
	}

	/**
	 * Example with the default list: Init is view column 5, and viewToModel(5) gives 8, which
	 * equals INITIALS_COL, so that column gets the renderer again.
	 */
	public void setVisibleColumns(List columns)
	{
		m_Model.setVisibleColumns(columns);
		// the structure change rebuilt the table columns: put the Init renderer back if shown
		for (int i = 0; i < m_Table.getColumnModel().getColumnCount(); i++)
			if (m_Model.viewToModel(m_Table.getColumnModel().getColumn(i).getModelIndex()) == ReviewFileTableModel.INITIALS_COL)
				m_Table.getColumnModel().getColumn(i).setCellRenderer(new InitialsRenderer());
	}

	public ReviewFileTableModel.Entry chooseReviewFile(iiipanel parent,String sTitle)
	{
		return chooseReviewFile(parent, sTitle, false);
	}

	/**
	 * Returns the chosen Entry, or null when the dialog was cancelled. The Entry's name is updated
	 * only after a non-empty rename is confirmed.
	 */
	public ReviewFileTableModel.Entry chooseReviewFile(iiipanel parent,String sTitle, boolean bPromptRename)
	{
		// Cleared first so that a Cancel returns null rather than the choice from an earlier call.
		m_SelectedEntry = null;
		showDialog(parent,sTitle);

		if (bPromptRename && (m_SelectedEntry != null))
		{
			iiitextfield newname = new iiitextfield();
			// The new name may be at most 50 characters long.
			newname.setMaxLength(50);
			// need to override the milmsgbox actionPerformed method: otherwise, after rename, <enter> cancels the milmsgbox
			milmsgbox m = new milmsgbox(milstring.getInstance().getString("Rename Review File"),
				5)
			{
				// The text field's action event comes here because the box is added as its
				// listener below; other sources get the normal box handling.
				public void actionPerformed(ActionEvent e)
				{
					if (e.getSource() instanceof iiitextfield)
					{
						// <enter> = OK --> close the milmsgbox accordingly
						this.setValue("OK");
					}
					else
					{
						// make the usual milmsgbox response
						super.actionPerformed(e);
					}
				}
			};
			m.addMessage(milstring.getInstance().getString("What name would you like to give this review file?"));
			newname.addActionListener(m);
			m.addObjElement(newname);
			m.addOptButton("&OK");
			m.addOptButton("&Cancel");
			m.setInitFocusElement(newname);
			// actionPerformed() sets the milmsgbox's value accordingly

			int nResult = ((Integer)m.showDialog(parent)).intValue();
			// we're done with the textfield: remove it as a listener
			newname.removeActionListener(m);

			// Only result 0 renames; any other result returns the entry with its name unchanged.
			if (nResult == 0)
			{
				if (newname.getText().length() == 0)
				{
					// no name specified: just leave the file unnamed
					return m_SelectedEntry;
				}

				// Looks up the server record by the entry's first field (the # column value). It
				// then sends the new name with the current user's initials and the record's
				// existing status.
				ReviewFile file = ReviewFileServiceMethods.fileForId(m_SelectedEntry.getIndex()).get();
				// set the file's name on the server
				ReviewFileServiceMethods.updateInformation(file.id(),newname.getText(),user.getCurrentUser().getInitials(), file.status());
				// update the cached name value before returning
				m_SelectedEntry.m_sName = newname.getText();
			}
		}

		return m_SelectedEntry;
	}

	/**
	 * Wraps this panel in a new panel with OK and Cancel at the bottom and opens it in a 640×480
	 * dialog under the parent's top-level frame.
	 */
	public void showDialog(iiipanel parent,String sTitle)
	{
		iiipanel chooserPanel = new iiipanel(new BorderLayout());
		chooserPanel.add(this);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(m_okBtn);
		buttonPanel.add(m_cancelBtn);
		chooserPanel.add(buttonPanel,BorderLayout.SOUTH);

		m_dialog = new iiidialog(
			chooserPanel,
			parent.getTopLevelFrame(),
			sTitle,
			true
		);
		m_dialog.setToolbar(new iiitoolbar());
		m_dialog.setSize(640,480);
		// A local copy is kept because selectEntry sets m_dialog to null while the dialog is
		// showing, and dispose still needs the reference.
		iiidialog dialog = m_dialog;
		dialog.show();
		// the modal dialog has been hidden by now; release its window resources
		dialog.dispose();
	}

	/**
	 * Reads the selected view row as the model row and stores its Entry. It fires SELECTED, then
	 * hides the dialog so showDialog can return.
	 */
	private void selectEntry()
	{
		// A row is expected to be selected; the constructor selects row 0 and single selection
		// stops it being cleared by clicks on rows.
		ReviewFileTableModel.Entry entry = m_Model.getEntry(m_Table.getSelectedRow());
		m_SelectedEntry = entry;
		fireIIIEvent(SELECTED,entry);
		if (m_dialog != null)
		{
			m_dialog.setVisible(false);
			m_dialog = null;
		}
	}

	public void actionPerformed(ActionEvent ae)
	{
		Object comp = ae.getSource();
		// OK stores the choice. Cancel only hides the dialog, so m_SelectedEntry keeps the null
		// set by chooseReviewFile.
		if (comp.equals(m_okBtn)) selectEntry();
		else if (comp.equals(m_cancelBtn))
			if (m_dialog != null) m_dialog.setVisible(false);
	}

	public void mouseClicked(MouseEvent e)
	{
		// The first click of a double click arrives with count 1 and is ignored; the second, with
		// count 2, chooses the row.
		if (e.getClickCount() >= 2) selectEntry();
	}

	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	public static class ReviewFileTableModel extends BasicTableModel
	{
		/**
		 * Model column numbers; each equals its position in ColumnData.data and the token order in
		 * an Entry line.
		 */
		public static final int INDEX_COL	= 0;
		public static final int ID_COL	= 1;
		public static final int NAME_COL	= 2;
		public static final int OWNER_COL = 3;
		public static final int CURRENT_COL = 4;
		public static final int MAX_COL = 5;
		public static final int RECTYPE_COL = 6;
		public static final int STATUS_COL	= 7;
		public static final int INITIALS_COL = 8;
		public static final int DATE_COL	= 9;

		// vector of Entry objects used to fill the table
		private Vector m_vData = new Vector();

		/**
		 * ColumnData of the visible columns, kept in model order; view column i reads element i.
		 */
		private Vector m_vColData;

		public ReviewFileTableModel(Vector vData)
		{
			// create entry objects from the data vector
			Iterator iter = vData.iterator();
			while (iter.hasNext())
			{
				String sLine = (String)iter.next();
				m_vData.add(new Entry(sLine));
			}
		}

		/**
		 * The shown order follows ColumnData.data, not the list's order: [8, 2] shows Name and
		 * then Init. A null list shows all ten columns.
		 */
		public void setVisibleColumns(List lVisible)
		{
			// clear out the old column data
			m_vColData = new Vector();

			// add in the columns that are visible; every column is visible if there
			// is no list
			for (int i = 0; i < ColumnData.data.length; i++)
				if (lVisible==null || lVisible.contains(new Integer(i)))
					m_vColData.add(ColumnData.data[i]);

			// let everyone know that the structure has changed
			System.out.println("fire col count = " + m_vColData.size());
			// Makes the table rebuild its columns, which drops custom renderers; the chooser's
			// setVisibleColumns puts the Init renderer back.
			fireTableStructureChanged();
		}

		/**
		 * Translates a view column to its model number; with the default list, view 1 gives
		 * NAME_COL (2).
		 */
		public int viewToModel(int col)
		{
			return ((ColumnData)m_vColData.get(col)).getIndex();
		}
		public int getActualRowCount()
		{
			return m_vData.size();
		}

		public int getColumnCount()
		{
			System.out.println("col count = " + m_vColData.size());
			return m_vColData.size();
		}

		public ColumnData getColumnData(int col)
		{
			return ColumnData.data[viewToModel(col)];
		}

		public Class getColumnClass(int col)
		{
			return getColumnData(col).getClassType();
		}

		public String getColumnName(int col)
		{
			return getColumnData(col).getName();
		}

		public float getColumnWeight(int col)
		{
			return getColumnData(col).getWeight();
		}

		public Entry getEntry(int nRow)
		{
			return (Entry)m_vData.elementAt(nRow);
		}

		/**
		 * Rows at or past getRowCount() give an empty string; other rows go through getData with
		 * the model column number.
		 */
		public Object getActualValueAt(int nRow,int nCol)
		{
			if (getRowCount()==0 || nRow >= getRowCount())
			{
				return ("");
			}
			else
			{
				Entry entry = getEntry(nRow);
				// be sure to pass the column model index (which column the viewer
				// thinks we are grabbing) to getData()
				return (ColumnData.getData(viewToModel(nCol),entry));
			}
		}

		public class Entry
		{
			private int m_nIndex;
			private String m_sID;
			private String m_sName;
			private String m_sOwner;
			private int m_nCurrent;
			private int m_nMax;
			private RecordType m_Rectype;
			private String m_sStatus;
			private String m_sInitials;
			private MilDenseTimestamp m_Created;

			/**
			 * The line holds ten fields split on the \002 character, in the order of the column
			 * constants. The #, Current and Max fields must be integers or Integer.valueOf throws
			 * NumberFormatException.
			 */
			public Entry(String sLine)
			{
				iiitok tok = new iiitok(sLine,"\002");

				m_nIndex = Integer.valueOf(tok.nextToken()).intValue();
				m_sID = tok.nextToken();
				m_sName = tok.nextToken();
				m_sOwner = tok.nextToken();
				m_nCurrent = Integer.valueOf(tok.nextToken()).intValue();
				m_nMax = Integer.valueOf(tok.nextToken()).intValue();

				String sRectype = tok.nextToken();
				// A single space means no record type, leaving m_Rectype null.
				if (! sRectype.equals(" "))
					m_Rectype = RecordType.getRecordType(sRectype);

				m_sStatus = tok.nextToken();
				m_sInitials = tok.nextToken();

				// mildensetimestamp instance
				String sCreated = tok.nextToken();
				// m_Created stays null unless a created-time token is present.
				if (sCreated != null)
 					m_Created = new MilDenseTimestamp(sCreated);
			}
			public int getCurrent() {return m_nCurrent;}
			public int getIndex() {return m_nIndex;}
			public String getID() {return m_sID;}
			public String getName() {return m_sName;}
		}

		public static class ColumnData
		{
			private int im_nIndex;
			private String im_sCode;
			private String im_sName;
			private String im_sDescription;
			private Class im_classType;
			private boolean im_bIsVisible;
			private float im_fWeight;
			private boolean im_bOptional;
			private boolean im_bEditable;

			/**
			 * Each entry sits at the position equal to its own index, because getColumnData looks
			 * it up as data[viewToModel(col)].
			 */
			public static final ColumnData[] data =
			{
				new ColumnData(INDEX_COL,"NUM","#","",Integer.class,2.0f),
				new ColumnData(ID_COL,"ID","","",String.class,2.0f),
				new ColumnData(NAME_COL,"NAME","Name","Name",String.class,10.0f),
				new ColumnData(OWNER_COL,"OWNER","Owner","Owner",String.class,3.0f),
				new ColumnData(CURRENT_COL,"CURRENT","Current","Current Records",String.class,4.0f),
				new ColumnData(MAX_COL,"MAX","Max","Max Records",String.class,4.0f),
				new ColumnData(RECTYPE_COL,"RECTYPE","Type","Record Type",RecordType.class,2.0f),
				new ColumnData(STATUS_COL,"STATUS","Status","Status",String.class,8.0f),
				new ColumnData(INITIALS_COL,"INITIALS","Init","Initials",String.class,2.0f),
				new ColumnData(DATE_COL,"DATE","Date","Created [date/time]",MilDenseTimestamp.class,6.0f)
			};

			/**
			 * Columns made this way are optional and not editable.
			 */
			public ColumnData(int nIndex,String sCode,String sName,String sDescription,Class classType,float weight)
			{
				this(nIndex,sCode,sName,sDescription,classType,weight,true,false);
			}

			public ColumnData(int nIndex,String sCode,String sName,String sDescription,Class classType,float weight,boolean bOptional,boolean bEditable)
			{
				im_nIndex = nIndex;
				im_sCode = sCode;
				im_sName = sName;
				im_sDescription = sDescription;
				im_classType = classType;
				im_fWeight = weight;
				im_bOptional = bOptional;
				im_bEditable = bEditable;
			}

			public int getIndex() {return im_nIndex;}

			public boolean isOptional() {  return im_bOptional;  }
			public float getWeight() {return im_fWeight;}
			public String getCode() {return im_sCode;}
			public String getName() {return im_sName;}
			public String getDescription() {return im_sDescription;}
			public Class getClassType() {return im_classType;}
			public boolean isEditable() {return im_bEditable;}

			/**
			 * Current and Max come back as strings, matching their String.class type, while # is
			 * an Integer so the NumberRenderer applies. The Init column shows the owner when it is
			 * non-empty, and otherwise the initials. An unknown column gives an empty string.
			 */
			public static Object getData(int nCol,Entry entry)
			{
				switch (nCol)
				{
					case INDEX_COL: return new Integer(entry.m_nIndex);
					case ID_COL: return entry.m_sID;
					case NAME_COL: return entry.m_sName;
					case OWNER_COL: return entry.m_sOwner;
					case CURRENT_COL: return String.valueOf(entry.m_nCurrent);
					case MAX_COL: return String.valueOf(entry.m_nMax);
					case STATUS_COL: return entry.m_sStatus;
					case RECTYPE_COL: return entry.m_Rectype;
					case INITIALS_COL: return ((entry.m_sOwner != null) && (entry.m_sOwner.length() > 0)) ? entry.m_sOwner : entry.m_sInitials;
					case DATE_COL: return entry.m_Created;
				}
				return ("");
			}
		}
	}
}
