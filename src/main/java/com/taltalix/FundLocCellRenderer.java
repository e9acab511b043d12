/*
 * Paints fund/location table cells in one of two modes. In line mode each column shows one field
 * of a FundLocData through a checkbox, a numbered toggle button or a text field. In box mode each
 * cell is a text area listing location, fund, copies and total price. The background reflects the
 * entry's state (out of scope for the current user, completed, or incomplete) and is darkened for
 * selection. The same few components serve every cell, so each call resets their text, colour and
 * border.
 */
package com.taltalix;

import com.taltalix.acq.FundLocData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * This class is a renderer for the FundLocTableModel.  It can paint itself
 * like a box as well as a regular table cell.
 *
 */

public class FundLocCellRenderer extends SierraDefaultTableCellRenderer
{
	/**
	 * The labels are looked up once through milstring when the class loads and are used only in
	 * box mode.
	 */
	public static milstring m_String = milstring.getInstance();

	public static final String NEWLINE = "\n";
	public static final String LOCATION= m_String.getString("Loc:");
	public static final String FUND = m_String.getString("Fund:");
    public static final String COPIES = m_String.getString("Copies:");
    public static final String TOTAL_PRICE = m_String.getString("Total Price:");

	private int m_nDisplayMode;
	private JTextField m_TextDisplay;
	private JToggleButton m_NumberDisplay;
	private JCheckBox m_BooleanDisplay;
	private JTextArea m_Box = new JTextArea();

	/**
	 * These state colours are static, so setColors on any instance changes them for all renderers.
	 */
	private static Color m_CompletedColor = new Color(143, 167, 209);
	private static Color m_InCompleteColor = new Color(247, 179, 87);
	private static Color m_OutOfScopeColor = new Color(255, 0, 0);


	public FundLocCellRenderer()
	{
		// The box area asks for 60x60, while the index button keeps its default height but is
		// narrowed to 15 pixels wide.
		m_Box.setPreferredSize(new Dimension(60,60));
		m_Box.setRows(5);
    	m_Box.setColumns(20);
	    m_Box.setEnabled(true);

		computil.installHeaderCellBorder(m_Box);
		m_TextDisplay = new SierraJTextField();
		m_BooleanDisplay = new SierraJCheckBox();
		m_NumberDisplay = new JToggleButton();


		computil.installHeaderCellBorder(m_NumberDisplay);
		Dimension oldD = m_NumberDisplay.getPreferredSize();
		m_NumberDisplay.setPreferredSize(new Dimension(15, oldD.height));
		// Starts in line mode until setDisplayMode is called.
		m_nDisplayMode = FundLocTableModel.LINE_MODE;

	}
	public void setDisplayMode(int nMode)
	{
		m_nDisplayMode = nMode;
	}
	synchronized public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		JComponent rComponent = null;

		FundLocData data = (FundLocData)value;


		if (m_nDisplayMode == FundLocTableModel.LINE_MODE)
		{
			String sValue = null;
			switch(column)
			{
				case FundLocTableModel.SELECT_COLUMN:
					// A null value, an empty cell, renders as unchecked or blank text in every
					// column.
					m_BooleanDisplay.setSelected(data == null?false:data.isSelected());
					rComponent = m_BooleanDisplay;
					break;
				case FundLocTableModel.INDEX_COLUMN:
					// The index column shows the 1-based view row, e.g. row 0 reads "1"; it is not
					// taken from the data.
					m_NumberDisplay.setLabel(String.valueOf(row+1));
					rComponent = m_NumberDisplay;
					break;
				case FundLocTableModel.LOCATION_COLUMN:
 					m_TextDisplay.setText(data == null?"":data.getLocation());
 					rComponent = m_TextDisplay;
					break;
				case FundLocTableModel.FUND_COLUMN:
					if (data == null)
					{
						m_TextDisplay.setText("");
 					}
					else
					{
						m_TextDisplay.setText(data.getFund());
					}
					rComponent = m_TextDisplay;
					break;
				case FundLocTableModel.VALUE_COLUMN:
					m_TextDisplay.setText(data == null?"":String.valueOf(data.getValue()));
					rComponent = m_TextDisplay;
					break;
                case FundLocTableModel.PRICE_COLUMN:
                    m_TextDisplay.setText(data == null ? "" : data.getTotalPriceValue() );
                    rComponent = m_TextDisplay;
                    break;
				default:
					m_TextDisplay.setText("");
					rComponent = m_TextDisplay;
					break;

			}
		}
		else
		{
			// In box mode a null value marks an empty slot at the end of the last row and gets a
			// blank box.
			if (value != null)
			{
				m_Box.setText(" "+LOCATION+" "+data.getLocation()+NEWLINE);
				m_Box.append(" "+FUND+" "+data.getFund()+NEWLINE);
				m_Box.append(" "+COPIES+" "+String.valueOf(data.getValue())+NEWLINE);
                m_Box.append(" "+TOTAL_PRICE+" "+data.getTotalPriceValue() );
            }
			else
			{
				m_Box.setText("");
			}
			rComponent = m_Box;

		}

		Color backGround;
		// Editability is tested first, so an entry the current user cannot edit keeps the
		// out-of-scope colour even when completed; a null cell gets the incomplete colour.
		if(data!=null && !data.isEditable(user.getCurrentUser()))
		{
			backGround = m_OutOfScopeColor;
		}
		else if (data != null && data.isCompleted())
		{
    		backGround = m_CompletedColor;
		}
    	else
    	{
			backGround = m_InCompleteColor;
		}


		if (m_nDisplayMode == FundLocTableModel.LINE_MODE)
		{
			// A selected cell without focus is darkened; the focused cell keeps the normal colour
			// and gets the look-and-feel focus border.
			if (isSelected && !hasFocus)
			{
            	rComponent.setBackground(backGround.darker());
            	rComponent.setBorder(noFocusBorder);
        	}
        	else
        	{
       	    	if (hasFocus)
       	    	{
					rComponent.setBackground(backGround);
	                rComponent.setBorder(UIManager.getBorder( "Table.focusCellHighlightBorder"));
    	    	}
        		else
        		{
					rComponent.setBackground(backGround);
            		rComponent.setBorder(noFocusBorder);
        		}
        	}
        }
        else
        {
			// Box mode leaves the border alone and darkens only when the cell is both selected and
			// focused.
			if (isSelected && hasFocus)
			{
            	rComponent.setBackground(backGround.darker());
			}
        	else
        	{
				rComponent.setBackground(backGround);
			}
		}
		return rComponent;
	}
	public void setColors(loginOptions Options)
	{
		// Replaces all three static colours from the login options.
		m_OutOfScopeColor = Options.getColor(OptionKey.BOX_OUTOFSCOPE_COLOR);
		m_CompletedColor = Options.getColor(OptionKey.BOX_COMPLETED_COLOR);
		m_InCompleteColor = Options.getColor(OptionKey.BOX_INCOMPLETE_COLOR);

	}
}
