/*
 * Edits table cells in a styled text pane with bold text aligned to the component orientation,
 * growing or shrinking the row height as text is inserted or removed. getTableCellEditorComponent
 * records the table, row and column that the document listener and key handler rely on, so it must
 * run before any typing. With validation on, the column class's String constructor is looked up,
 * and stopCellEditing refuses to finish, with a red border, when that constructor throws. Enter,
 * Down and Up end the edit and move the selection by one row, and a right click shows the optional
 * popup menu.
 */
package com.taltalix.table;

import com.taltalix.AppContext;
import com.taltalix.RowSelector;
import com.taltalix.abstractcelleditor;
import com.taltalix.computil;
import com.taltalix.iiidefaultstyleddocument;
import com.taltalix.iiipopupmenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The <b>MultilineTableCellEditor</b> class can be used
 * as a TableCellEditor. It displays a
 * text pane on the table cell and optionally updates the table model
 * with the field text.
 *
 */

public class MultilineTableCellEditor extends abstractcelleditor implements TableCellEditor,
                                                        DocumentListener, KeyListener,
                                                        MouseListener
{
    private JTextPane m_TextField;
    private iiidefaultstyleddocument m_Doc;
    private JTable m_Table;
    /**
     * The row being edited, stepped up or down by the arrow and Enter keys after a successful
     * stop.
     */
    private int m_nCurrentRow;
    private int m_nCurrentCol;
    /**
     * While null, a right click does nothing.
     */
    private iiipopupmenu m_MenuPopup=null;
    /**
     * Validation is off unless setValidate turns it on.
     */
    private boolean m_bValidate=false;

    public MultilineTableCellEditor()
    {
        m_Doc = new iiidefaultstyleddocument(true);
        initialize();
    }

    public MultilineTableCellEditor(int m_nMaxTextLength)
    {
        // The length limit is handed to the document, which owns the text.
        m_Doc = new iiidefaultstyleddocument(true,m_nMaxTextLength);
        initialize();
    }
    
    private void initialize()
    {
        if(m_Doc != null)
        {
            m_Doc.addDocumentListener(this);
            // After every paint the pane calls the AppContext helpers on itself.
            m_TextField = new JTextPane(m_Doc) {
                public void paint(Graphics g) {
                    super.paint(g);
		    AppContext.preventMouseClick(m_TextField);
		    AppContext.preventNewLineOnEnter(m_TextField);
		    AppContext.fixTextAreaPos(m_TextField);
                }
            };
            m_TextField.setOpaque(true);
            SimpleAttributeSet attribs = new SimpleAttributeSet();
            attribs.addAttribute (StyleConstants.CharacterConstants.Bold, Boolean.TRUE);

            // Right-to-left orientation aligns paragraphs to the right, and any other orientation
            // aligns them to the left.
            if(computil.getDefaultComponentOrientation().equals
                        (ComponentOrientation.RIGHT_TO_LEFT))
            {
                StyleConstants.setAlignment (attribs, StyleConstants.ALIGN_RIGHT);
            }
            else
            {
                StyleConstants.setAlignment (attribs, StyleConstants.ALIGN_LEFT);
            }

            // Passing true replaces the paragraph's existing attributes rather than merging with
            // them.
            m_TextField.setParagraphAttributes (attribs, true);

            m_TextField.addKeyListener(this);
            m_TextField.addMouseListener(this);

	    if (AppContext.isWebSkin())
		m_TextField.setFont(UIManager.getFont("TextArea.font"));
        }
    }

    public JTextComponent getTextComponent()
    {
        return m_TextField;
    }

    /**
     * Null shows as empty text. Subclasses can override this to format values.
     */
    protected String convertValueToText(Object value)
    {
        return value != null ? value.toString() : "";
    }

    //Implement the one CellEditor method that AbstractCellEditor doesn't.
    public synchronized Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,int column)
    {
        // A column of class Object is validated as a String. If the class has no String
        // constructor, no editor component is returned.
        if (m_bValidate)
    	{
	        m_TextField.setBorder(new LineBorder(Color.black));
	        Class type;
			try {
				type =  table.getColumnClass(column);
				if (type == Object.class)
				    type = String.class;
				// Kept in a field so stopCellEditing can test the text against this column's type.
				constructor = type.getConstructor(argTypes);
			} catch(Exception e) {
				return null;
			}
		}
		// Stored for insertUpdate, removeUpdate and keyPressed, which all work on this cell.
		m_nCurrentRow = row;
		m_nCurrentCol = column;

        m_Table = table;
		m_TextField.setText(convertValueToText(value));
        m_TextField.setEnabled(table.isEnabled());
        if(m_TextField.isEnabled())
        {
            TableModel model = table.getModel();
            if(model instanceof RowSelector)
            {
                m_TextField.setEnabled(((RowSelector)model).isRowSelectable(row));
            }
        }
        return m_TextField;
    }

    public Object getCellEditorValue()
    {
        // Always returns the raw text as a String, whatever the column class.
        return m_TextField.getText();
    }
    private Constructor constructor;
    private Class[] argTypes = new Class[] { String.class };

    public boolean stopCellEditing()
    {
        if (m_bValidate)
        {

			// Empty text is always accepted without calling the constructor.
			String s = (String)getCellEditorValue();
			if("".equals(s))
			{
				if(constructor.getDeclaringClass() ==  String.class)
				{
					String s1 =s;
				}
				return super.stopCellEditing();
			}
			try {
				System.out.println("constructing " + constructor + " s = " + s);
				// The new object is discarded, because only the exception matters. For example, in
				// an Integer column "12a" makes the constructor throw, which gives a red border
				// and a false return.
				constructor.newInstance(s);
			} catch(Exception e) {
			    System.out.println("invalid field");
				m_TextField.setBorder(new LineBorder(Color.red));
				return false;
			}
        }
       return super.stopCellEditing();
    }
	
    /**
     * Must be set before editing starts, since the constructor is looked up in
     * getTableCellEditorComponent.
     */
    public void setValidate(boolean b)
    {
	    m_bValidate = b;
    }

    public void setPopupMenu(iiipopupmenu menuPopup)
    {
        m_MenuPopup = menuPopup;
    }

    /**
     * Rows needed is ceil(text pixel width / column width), and the height is the font line height
     * times that. For example, 250 px of text in a 100 px column gives 3 rows, and with 16 px
     * lines that is 48. Insertion only ever raises the row height.
     */
    public void insertUpdate(DocumentEvent e)   //Extra code to handle cell height
    {
        String sNewText = m_TextField.getText();
        if(sNewText != null)
        {
            int nStrWd = 0;
            int nRowHt = 0;
            int nRows = 0;
            int nFinalRowHt = 0;
            int nTableRowHt = m_Table.getRowHeight(m_nCurrentRow);
            double nColWd = m_Table.getColumnModel().getColumn(m_nCurrentCol).getWidth();
            FontMetrics metrics = m_TextField.getFontMetrics(m_TextField.getFont());
            if(nColWd > 0)
            {
                nStrWd = metrics.stringWidth(sNewText);
                nRowHt = metrics.getHeight();
                nRows = (int)java.lang.Math.ceil(nStrWd/nColWd);
                nFinalRowHt = nRowHt*nRows;
                if(nTableRowHt < nFinalRowHt)
                {
                   m_Table.setRowHeight(m_nCurrentRow,nFinalRowHt);
                }
            }
        }
    }

    /**
     * Removal only ever lowers the height, and never to 0. Empty text gives 0 rows and is ignored.
     * For example, a 48 px row whose text now fits in 1 line of 16 px drops to 16.
     */
    public void removeUpdate(DocumentEvent e)   //Extra code to handle cell height
    {
        String sNewText = m_TextField.getText();
        if(sNewText != null)
        {
            int nStrWd = 0;
            int nRowHt = 0;
            int nRows = 0;
            int nFinalRowHt = 0;
            int nTableRowHt = m_Table.getRowHeight(m_nCurrentRow);
            double nColWd = m_Table.getColumnModel().getColumn(m_nCurrentCol).getWidth();
            FontMetrics metrics = m_TextField.getFontMetrics(m_TextField.getFont());
            if(nColWd > 0)
            {
                nStrWd = metrics.stringWidth(sNewText);
                nRowHt = metrics.getHeight();
                nRows = (int)java.lang.Math.ceil(nStrWd/nColWd);
                nFinalRowHt = nRowHt*nRows;
                if ((nFinalRowHt < nTableRowHt) && (nFinalRowHt > 0))
                {
                   m_Table.setRowHeight(m_nCurrentRow,nFinalRowHt);
                }
            }
        }
    }

    public void changedUpdate(DocumentEvent e)
    {
    }

    /**
     * Enter or Down is handled only above the last row, and Up only below the first. A stop that
     * fails validation leaves the edit and the selection where they are.
     */
    public void keyPressed(KeyEvent e)
    {
        int nKeyCode = e.getKeyCode();
        if((m_nCurrentRow < m_Table.getRowCount()-1)
            && (nKeyCode == e.VK_ENTER || nKeyCode == e.VK_DOWN))
        {
            if(stopCellEditing())
            {
                // The stored row is advanced before changing the selection, so the next edit
                // starts from the new row.
                m_nCurrentRow++;
                m_Table.changeSelection(m_nCurrentRow,m_nCurrentCol,false,false);
                e.consume();
            }
        }
        else if ((m_nCurrentRow > 0) && (nKeyCode == e.VK_UP))
        {
            if(stopCellEditing())
            {
                m_nCurrentRow--;
                m_Table.changeSelection(m_nCurrentRow,m_nCurrentCol,false,false);
                e.consume();
            }
        }
        else
        {
            //In case any other code wants to listen to it
            super.keyPressed(e);
        }
    }

    public void keyTyped(KeyEvent e)
    {
        super.keyPressed(e);
    }

    public void keyReleased(KeyEvent e)
    {
        super.keyReleased(e);
    }

     //MouseListener methods; a right click shows the popup menu
     public void mouseEntered(MouseEvent e)
     {
     }
     
     public void mouseExited(MouseEvent e)
     {
     }
     
    public void mouseClicked(MouseEvent e)
    {
        // BUTTON3_MASK marks the right button. The menu opens at the click point in the pane's own
        // coordinates.
        if ((e.getModifiers() & e.BUTTON3_MASK) != 0)
        {
         int x = e.getX();
         int y = e.getY();
         if(m_MenuPopup != null)
         {
             m_MenuPopup.show(m_TextField, x, y);
         }
        }
     }

     public void mousePressed(MouseEvent e)
     {
     }

     public void mouseReleased(MouseEvent e)
     {
     }
}
