/*
 * Lists operation messages for requests as rows of key, status and detail text, and shades
 * consecutive batches of rows in alternating colours. Each set call adds rows to the model instead
 * of replacing them, so rows build up until clear empties both the model and the renderer's colour
 * map. The showAll flag must be set on the table beforehand; it decides whether a batch holds
 * every message for the request or only the last one. The model takes the next batch colour from
 * the renderer and stores it per row index, and the renderer reads it back when painting.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class reqoperationstatustable extends JTable
{
	private MesgTableModel m_TableModel;
	private MesgCellRenderer m_CellRenderer;
	private boolean m_bShowAll = false;

	/**
	 * Creates a reqoperationstatustable
	 */
	public reqoperationstatustable()
	{
		super();
		
		m_CellRenderer = new MesgCellRenderer();
		m_TableModel = new MesgTableModel();
		super.setModel(m_TableModel);
		// Triple row height leaves room for the wrapped text the text-area renderer draws.
		super.setRowHeight(super.getRowHeight()*3);
		// Object is the default column class of AbstractTableModel, so registering the renderer
		// for it makes it paint all three columns.
		super.setDefaultRenderer(new Object().getClass(), m_CellRenderer);

		TableColumnModel cm = super.getColumnModel();
		TableColumn c1 = cm.getColumn(0);
		TableColumn c2 = cm.getColumn(1);
		// The key and status columns are capped at 85 and 100 pixels, which leaves the remaining
		// width to the details column.
		c1.setMaxWidth(85);
		c1.setPreferredWidth(85);	
		c2.setMaxWidth(100);
		c2.setPreferredWidth(100);	
		
	}

	/**
	 * Sets the request and the messages
	 * @param request the request
	 * @param messages the messages
	 */
	public void set(milillreq request,List messages)
	{
    	m_TableModel.set(request,messages);
	}

	/**
	 * clear the table
	 */
	public void clear()
	{
    	m_TableModel.clear();
    	m_CellRenderer.clear();
	}

	/**
	 * Display all the messages
	 * @param bShowAll true if display all messages
	 */
	public void showAll(boolean bShowAll)
	{
    	m_bShowAll = bShowAll;
	}

	/**
	 * Returns true if all the messages are displayed
	 */
	public boolean isShowAll()
	{
    	return m_bShowAll;
	}

	/**
	 *	Table model
	 */
	class  MesgTableModel extends AbstractTableModel
	{
		/**
		 * Each element is a one-entry map from the request to one of its messages, and a row's
		 * index is its position in this list.
		 */
		private List im_Data;
		private List im_Columns;

		/**
		 * Constructor for MesgTableModel
		 */
		public  MesgTableModel()
		{
			im_Data = new Vector();
			im_Columns = new ArrayList();

			mililloptions m = mililloptions.getInstance();
			im_Columns.add(m.getColumnDisplayText("key"));
			im_Columns.add("Status");
			im_Columns.add("Details");
		}

		/**
		 * Set the table
		 */
		public void set(milillreq request,List messages)
		{ 
    		HashMap map = null;
			List mesgList = messages;
			// A null or empty list becomes a single "Unknown Error" message, so every call adds at
			// least one row.
			if(mesgList == null || mesgList.size() == 0)
			{
				mesgList = new ArrayList();
				mesgList.add(new reqoperationmesg("Unknown Error","Unknown Error"));
			}
			
    		reqoperationmesg mesg = null;
    		List rows = new ArrayList();
    		
    		if(m_bShowAll)
    		{
        		for(Iterator iter = mesgList.iterator(); iter.hasNext();)
	    		{
		    		map = new HashMap();
    				map.put(request,iter.next());
    				im_Data.add(map);
    				// Rows are only ever appended, so the new row's index is size minus one. For
    				// example, a fresh model given three messages with showAll on records rows 0,
    				// 1 and 2.
    				rows.add(new Integer(im_Data.size() - 1));
    			}
    		}
    		else
    		{
	    		map = new HashMap();
    			// Without showAll, only the last message in the list becomes a row.
    			map.put(request,mesgList.get(mesgList.size() -
       				1));
	    		im_Data.add(map);
    			rows.add(new Integer(im_Data.size() - 1));
    		}
    		
    		int row = 0;
    		// One colour is taken per call, so all rows of this batch share it and the next batch
    		// gets the other colour.
    		Color c = m_CellRenderer.getColor();
    		for(Iterator iter = rows.iterator(); iter.hasNext();)
    		{
        		row = ((Integer)iter.next()).intValue();
        		
        		m_CellRenderer.setRowColor(row,c);
    		}
    		
    		tableChanged();
		}
	
		/**
		 * Clear the table
		 */
		public void clear()
		{
			im_Data.clear();
			
			tableChanged();
		}

		private  void  tableChanged()
		{	
			fireTableChanged(new TableModelEvent(this));
		}

		public int getRowCount()
		{
			return im_Data.size();
		}
	
		public int getColumnCount()
		{
			return im_Columns.size();
		}

		public  String getColumnName(int column)
		{
			if(column < 0  || column >= im_Columns.size())
			{
				return "";
			}
			
			return (String)(im_Columns.get(column));
		}

		public Object getValueAt(int row, int col)
		{
			Map entry = (Map)im_Data.get(row);
			
			if(entry == null || entry.size() == 0)
			{
				return "";
			}

			// The map holds one entry, so its first key is the request for this row.
			milillreq request = (milillreq)entry.keySet().iterator().next();
			reqoperationmesg mesg = (reqoperationmesg)entry.get(request);		
			
			if(request == null || mesg == null)
			{
    			return "";
			}
			
			if(col == 0)
			{
				return request.getFieldValue("key");
			}
			else
			if(col == 1)
			{
				return mesg.getStatus();
			}
			else
			if(col == 2)
			{
				return mesg.getLongMessage();
			}
					
			return "";
		}

	}
	
	class MesgCellRenderer extends SierraJTextArea implements TableCellRenderer
	{
		private Map im_ColorMap;
		private Color im_Color1;
		private Color im_Color2;
		private Color im_CurrentColor;
		
		public MesgCellRenderer()
		{
			super();
			setLineWrap(true);		
			setWrapStyleWord(true);
			setOpaque(true);
			
			im_ColorMap = new HashMap();
			im_Color1 = reqoperationstatustable.this.getBackground();
			im_Color2 = new Color(255,255,220);
		}	

		public void clear()
		{
			im_ColorMap.clear();
			im_CurrentColor = null;
		}
		
		public void setRowColor(int row,Color c)
		{
			// The key is the row index as a string. Rows never given a colour fall back to the
			// table background.
			im_ColorMap.put(String.valueOf(row),c);
		}
		
		private Color getRowColor(int row)
		{
			Object key = String.valueOf(row);
			if(!im_ColorMap.containsKey(key))
			{
				return im_Color1;
			}
			
			return (Color)im_ColorMap.get(key);	
		}	

		public Color getColor()
		{
			// With no current colour, the value is primed to the second colour so that the flip
			// below returns the table background first. After clear, batches therefore go
			// background, second colour, background, and so on.
			if(im_CurrentColor == null)
			{
	    		im_CurrentColor = im_Color2;
			}

			im_CurrentColor = (im_CurrentColor == im_Color1) ? im_Color2 : im_Color1;

	    	return im_CurrentColor;
		}

    	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
		{			
		 	String text = value == null ? "" : value.toString();
		 	JComponent comp;
		 	
		 	// Under the web skin a new label is built for each cell. Otherwise this text area is
		 	// reused, so its text has to be reset on every call.
		 	if(AppContext.isWebSkin())
		 	{
			 	AppContext.refreshBrowser();
			 	JLabel l = new JLabel(text);
			 	l.setOpaque(true);
			 	comp = l;	
			}
			else
			{
				comp = this;
				setText(text);
			}
			 	
			comp.setForeground(table.getForeground());
			comp.setBackground(getRowColor(row));
			
			comp.setFont(table.getFont());
			
			if(hasFocus)
			{
				comp.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				// Focus colours replace the row shading only for editable cells. Other focused
				// cells keep their batch colour and only gain the focus border.
				if(table.isCellEditable(row, column))
				{
					comp.setForeground(UIManager.getColor("Table.focusCellForeground"));
					comp.setBackground(UIManager.getColor("Table.focusCellBackground"));
				}
			}
			else
			{
				comp.setBorder(new EmptyBorder(1,2,1,2));
			}

			return comp;
		}
	}
}
