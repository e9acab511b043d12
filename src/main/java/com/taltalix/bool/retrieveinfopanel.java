package com.taltalix.bool;

import com.google.common.base.Predicate;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraJSplitPane;
import com.taltalix.ToggleButtonCellRenderer;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.computil;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiicachedtablemodel;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.security.MagicInitials;
import com.taltalix.tablemanager;
import com.taltalix.user;
import com.taltalix.util.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 *
 * select and retrieve boolquery panel
 */
public class retrieveinfopanel extends iiipanel implements iiieventlistener, ActionListener, ErrorHandler, WindowListener
{
	public static final int SUBMIT = 1;
	private static final int DATE_FIELD_INDEX = 7;

	//members
	private JButton m_UseButton;
	private JButton m_CancelButton;

	private boolinfopanel m_BoolInfoPanel;
	private boolfileTable m_Table;
	private boolqueryinfo m_BoolQueryInfo;
	private tablemanager m_BoolTableManager;
	private iiidialog m_Dialog;
	private boolTableModel m_TableModel;

	public retrieveinfopanel()
	{
		loadBoolFile();
		startPanel();
	}

	public void pack()
	{
		boolqueryinfo m_BoolQueryInfo = boolqueryinfo.Create.empty();
		m_BoolInfoPanel = new boolinfopanel(m_BoolQueryInfo, boolinfopanel.Params.forEditing(false));
		m_BoolInfoPanel.setPreferredSize(new Dimension(800,300));
		m_BoolInfoPanel.startPanel();
		m_BoolInfoPanel.setEnabled(false);

		m_Table = new boolfileTable(m_TableModel);
		JScrollPane scroll = new JScrollPane(m_Table);
		m_BoolTableManager = new tablemanager(m_Table, scroll, false);
		m_BoolTableManager.addiiieventlistener(this);

		m_UseButton = computil.getJButton("&Use");
		m_CancelButton = computil.getJButton("&Cancel");
		JPanel buttonPanel = new JPanel();

		m_UseButton.addActionListener(this);
		m_CancelButton.addActionListener(this);

		buttonPanel.add(m_UseButton);
		buttonPanel.add(m_CancelButton);

		setLayout(new BorderLayout());
		JSplitPane splitPane = new SierraJSplitPane(JSplitPane.VERTICAL_SPLIT, true, m_BoolInfoPanel, scroll);
		splitPane.setDividerLocation(.5);

		add(splitPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	
	protected void loadBoolFile()
	{
		Vector data = new Vector();
		BoolFileTableModel fileTableModel = boolmanagerPanel.getboolfiletablemodel();
		fileTableModel.getDataAtRow(0);
		Vector vData = fileTableModel.getDataVector();
		int numElement = (vData != null) ? vData.size() : 0;
		for (ReviewFile file : ReviewFileServiceMethods.allFilesThat(areNonEmptyFilesWithQuery)) {
			data.add( (boolfile)(vData.get(file.id()-1))  );
		}
		m_TableModel = new boolTableModel(data);
	}
	private static final Predicate<ReviewFile> areNonEmptyFilesWithQuery = new Predicate<ReviewFile>() {
		@Override public boolean apply(ReviewFile file) {
			return file.status() != ReviewFile.Status.EMPTY && file.definition().isPresent() && file.definition().get().query().isPresent();
		}
	};




	public void show(Frame parent)
	{
		if (m_Dialog != null)
		{
			m_Dialog.show();
			return;
		}

		m_Dialog = new iiidialog(this, parent,
			computil.m_String.getString("Existing Boolean Searches"), true);
		int width = 800;
		if (parent != null)
		{
			width = Math.max((int)(.95 * parent.getWidth()), width);
		}

		m_Dialog.setSize(width, 600);
		m_Dialog.addWindowListener(this);
		m_Dialog.show();        //setvisible
	}

	public void show(JPanel parent)
	{
		if (m_Dialog != null)
		{
			m_Dialog.show();
			return;
		}

		m_Dialog = iiidialog.createDialog(this, parent,
			computil.m_String.getString("Existing Boolean Searches"), true);
		int width = 800;
		if (parent != null)
		{
			Window parentWindow = SwingUtilities.getWindowAncestor(parent);
			if (parentWindow != null)
			{
				width = Math.max((int)(.95 * parentWindow.getWidth()), width);
			}

		}
		m_Dialog.setSize(width, 600);
		m_Dialog.addWindowListener(this);
		m_Dialog.show();        //setvisible
	}

	public void close()
	{
		//dispose of my dialog
		if (m_Dialog != null)
		{
			m_Dialog.setVisible(false);
			m_Dialog.dispose();
			m_Dialog = null;
		}
	}

	/**
	 * show the details of the selected bool file
	 */
	public void setSelected(boolfile boolFile)
	{
		if (boolFile != null && !boolFile.getStatus().equals("empty"))
		{
			boolqueryinfo boolInfo = boolqueryinfo.Create.withNameAndAbsentQuery(boolFile.getFileName());
			if (boolInfo.retrieve(this))
			{
				m_BoolInfoPanel.setInfo(boolInfo);
			}
		}
	}

	/**
	 * fire a SUBMIT iiievent
	 */
	public void submitSelection()
	{

		int nRow = m_Table.getSelectedRow();
		if (nRow<0)
		{
			select(null);
		}
		else
		{
			select((boolfile)m_TableModel.getDataAtRow(nRow));
		}
	}

	/**
	 * select a boolquery
	 */
	public void select(boolfile boolFile)
	{
		if (boolFile != null && !boolFile.getStatus().equals("empty"))
		{
			boolqueryinfo boolInfo = boolqueryinfo.Create.withNameAndAbsentQuery(boolFile.getFileName());
			if (boolInfo.retrieve(this))
			{
				m_BoolInfoPanel.setInfo(boolInfo);
				fireiiievent(boolInfo, SUBMIT);
			}
			else
			{
				fireiiievent(null, SUBMIT);
			}
		}
		else
		{
			fireiiievent(null, SUBMIT);
		}
	}



	/**
	 * add an iiieventlistener, open to developer
	 */
	public void addiiieventlistener(iiieventlistener ls)
	{
		if (ls != null)
		{
			listenerList.add(iiieventlistener.class, ls);
		}
	}

	/**
	 * remove an iiieventlistener
	 */
	public void removeiiieventlistener(iiieventlistener ls)
	{
		if (ls != null)
		{
			listenerList.remove(iiieventlistener.class, ls);
		}
	}
	/**
	 * Notify all listeners that an event has occurred.
	 */
	public void fireiiievent(Object data, int type)
	{
		iiievent e = new iiievent(this, type, data);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length-2; i >= 0; i -= 2)  //back to front
		{
			if (listeners[i]==iiieventlistener.class)
			{
				iiieventlistener al = (iiieventlistener)listeners[i+1];
				al.processiiievent(e);
			}
		}

	}

	/**
	 * handle the Use and Cancel buttons
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == m_UseButton)
		{
			submitSelection();
		}
		else if (source == m_CancelButton)
		{
			close();    //dispose dialog
		}
	}

	public void windowActivated(WindowEvent e)
	{
	}
	public void windowClosed(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
		close();
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}

	/**
	 * process iiievent
	 */
	public void processiiievent(iiievent e)
	{
		if (e.getSource() == m_BoolTableManager)
		{
			boolfile newBoolFile = (boolfile)e.getData();
			switch (e.getId())
			{
			case 1:
				setSelected(newBoolFile);
				break;

			case 2:
				select(newBoolFile);
				break;
       
			default:
			}
		}
	}


	/**
	 * implement {@link ErrorHandler}.
	 * Use {@link milmsgbox} to display the message.
	 */
	public void publish(String errorMsg) {
		milmsgbox msgbox = new milmsgbox("Warning");
		msgbox.addMessage(errorMsg);
		msgbox.showDialog(this);
	}




	//table model
	class boolTableModel extends iiicachedtablemodel
	{
		boolTableModel(Vector data)
		{
			super (data);
		}

		public int getExpectedNumberObjects()
		{
			if (null == m_Data)
			{
				return 0;
			}
			else
			{
				return m_Data.size();
			}
		}

		/**
		 * return the captions for this table
		 */
		public String[] getOrderedCaptions()
		{
			return BoolFileTableModel.ORDERED_CAPTIONS;
		}

		/**
		 * this is not used
		 */
		public Vector createData(int startIndex, int endExclusiveIndex, String timeStamp)
		{
			return null;
		}

		/**
		 * return the data at the row for the desired column
		 * the columns can be set up by overriding getOrderedCaptions()
		 */
		public Object getFieldDataFromObject(Object data, String fieldName)
		{
			if (data==null)
			{
				return null;
			}

			boolfile b = (boolfile)data;

			if (fieldName.equals(BoolFileTableModel.INDEX))
			{
				return new Integer(b.getIndex());
			}
			if (fieldName.equals(BoolFileTableModel.NAME))
			{
				return b.getName();
			}
			if (fieldName.equals(BoolFileTableModel.CURRENT_NUMBER_RECORDS))
			{
				return new Integer(b.getCurrentNumberRecords());
			}
			if (fieldName.equals(BoolFileTableModel.MAX_RECORDS))
			{
				return new Integer(b.getMaxRecords());
			}
			if (fieldName.equals(BoolFileTableModel.RECORD_TYPE))
			{
				return b.getRecordType();
			}
			if (fieldName.equals(BoolFileTableModel.STATUS))
			{
				return computil.m_String.getString(b.getStatus());
			}
			if (fieldName.equals(BoolFileTableModel.INITIALS))
			{
				String sInitials = null;
				if (boolfile.usePassword()) // check owner
				{
					String sOwner = b.getOwner();
					if (null != sOwner && sOwner.length() > 0)
					{
						if (MagicInitials.isMagicUserForDisplayTest(sOwner))
						{
							sOwner = user.getMagicInitialsName();
						}
						sInitials = "\u0001" + sOwner;
					}
				}
				if (null == sInitials)
				{
					sInitials = b.getInitials();
				}
				if (MagicInitials.isMagicUserForDisplayTest(sInitials))
				{
					sInitials = "\u0002" + user.getMagicInitialsName();
				}
				return sInitials;
			}
			if (fieldName.equals(BoolFileTableModel.CREATED))
			{
				return b.getCreated();
			}

			return null;
		}


		/**
		 * Weight determines display width. Use a value of 2 for the
		 * default.
		 * <P>
		 * The width of the display is calculated as:
		 * (totalWidth)*(columnData->weight)/(sum of the total weights of the columns);
		 */
		public int getWeight(String fieldName)
		{
			if (fieldName.equals(BoolFileTableModel.NAME))
			{
				return 9;
			}
			if (fieldName.equals(BoolFileTableModel.INDEX))
			{
				return 2;
			}
			if (fieldName.equals(BoolFileTableModel.CURRENT_NUMBER_RECORDS))
			{
				return 4;
			}
			if (fieldName.equals(BoolFileTableModel.MAX_RECORDS))
			{
				return 4;
			}
			if (fieldName.equals(BoolFileTableModel.RECORD_TYPE))
			{
				return 2;
			}
			if (fieldName.equals(BoolFileTableModel.STATUS))
			{
				return 3;
			}
			if (fieldName.equals(BoolFileTableModel.INITIALS))
			{
				return 2;
			}
			if (fieldName.equals(BoolFileTableModel.CREATED))
			{
				return 5;
			}

			return 2;
		}

		/**
		 * Compare o1 and o2 using column columnIndex in the sorting
		 */
		public int compare(Object o1,Object o2, int columnIndex)
		{
			if (columnIndex==DATE_FIELD_INDEX && o1 instanceof boolfile && o2 instanceof boolfile)
			{
				Date d1 = ((boolfile)o1).getCreatedDate();
				Date d2 = ((boolfile)o2).getCreatedDate();
				if (d1==null)
				{
					return (d2==null) ? 0 : -1;
				}
				else if (d2==null)
				{
					return 1;
				}
				return d1.compareTo(d2);
			}
			else
			{
				return super.compare(o1,o2,columnIndex);
			}
		}

	}

	class boolfileTable extends javax.swing.JTable
	{
		//This table sub classes the JTable class
		//It overrides the following methods:
		//		getCellRenderer
		/**
		 * store the renderers for this table
		 */

		private TableCellRenderer rowHeaderRenderer = new ToggleButtonCellRenderer();
		private TableCellRenderer column6Renderer = new Cell6();
		boolfileTable(TableModel dm)
		{
			super(dm);
		}

		/**
		 * Return the renderer for the desired cell
		 * @param row index of row
		 * @param column index of column
		 */
		public TableCellRenderer getCellRenderer(int row,int column)
		{
			switch (column)
			{
			case 0:
				return rowHeaderRenderer;
			case 6:
				return column6Renderer;
			default:
				return super.getCellRenderer(row,column);
			}
		}

		protected class Cell6 extends SierraDefaultTableCellRenderer
		{

			public Cell6()
			{
			}

			public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
			{
				if (value==null)
				{
					return super.getTableCellRendererComponent(
						table,
						value,
						isSelected,
						hasFocus,
						row,
						column);
				}
				String objectString = value.toString();
				Component returnComponent = null;
				if (objectString != null && objectString.length() > 0)
				{
					if (objectString.charAt(0) == '\001')
					{
						returnComponent =
							super.getTableCellRendererComponent(
								table,
								objectString.substring(1),
								isSelected,
								hasFocus,
								row,
								column);
						returnComponent.setForeground(Color.red);
						Font compFont = returnComponent.getFont();
						returnComponent.setFont(compFont.deriveFont(Font.ITALIC));
						if (returnComponent instanceof JComponent)
						{
							((JComponent) returnComponent).setToolTipText("Owned by " + objectString.substring(1));
						}
					}
					else if (objectString.charAt(0) == '\002')
					{
						returnComponent =
							super.getTableCellRendererComponent(
								table,
								objectString.substring(1),
								isSelected,
								hasFocus,
								row,
								column);
						returnComponent.setForeground(Color.green.darker());
						((JComponent) returnComponent).setToolTipText(null);
					}
					else
					{
						returnComponent = 
							super.getTableCellRendererComponent(
								table,
								value,
								isSelected,
								hasFocus,
								row,
								column);
						returnComponent.setForeground(null);
						((JComponent) returnComponent).setToolTipText(null);
					}
				}
				else
				{
					returnComponent = 
						super.getTableCellRendererComponent(
							table,
							value,
							isSelected,
							hasFocus,
							row,
							column);
				}
				return returnComponent;
			}

		}
		/**
		 * select the cell
		 */
		public void gotoCell(int nRow, int nColumn)
		{
			Rectangle cellRect = getCellRect(nRow, nColumn, false);
			if (cellRect!=null)
			{
				scrollRectToVisible(cellRect);
			}
            ListSelectionModel rsm = getSelectionModel();
			ListSelectionModel csm = getColumnModel().getSelectionModel();

			rsm.setValueIsAdjusting(true);
			csm.setValueIsAdjusting(true);

			rsm.setSelectionInterval(nRow,nRow);
			csm.setSelectionInterval(nColumn,nColumn);

			rsm.setValueIsAdjusting(false);
			csm.setValueIsAdjusting(false);
		}
	}


}
