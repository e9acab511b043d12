/*
 * Combo box that takes computil's default orientation after every constructor; in right-to-left it
 * also installs a list renderer that right-aligns each entry's label.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

public class SierraJComboBox<E> extends JComboBox<E> {
    private static final long serialVersionUID = 1L;

    public SierraJComboBox()
	{
	    super();
	    setOrientation();
	}
    
    public SierraJComboBox(ComboBoxModel<E> cbmodel)
    {
        super(cbmodel);
        setOrientation();
    }
    
    public SierraJComboBox(E[] items)
    {
        super(items);
        setOrientation();
    }

    public SierraJComboBox(Vector<E> items)
    {
        super(items);
        setOrientation();
    }

    private void setOrientation()
    {
        // Left-to-right keeps the stock renderer; only the right-to-left branch replaces it, so a
        // later setRenderer call would drop the right alignment.
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            setComponentOrientation(computil.getDefaultComponentOrientation());
        else
        {
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            setRenderer(new DefaultListCellRenderer()
            {
            	@Override
            	public Component getListCellRendererComponent(
            			JList list,
            			Object value,
            			int index,
            			boolean isSelected,
            			boolean cellHasFocus)
            	{
            		// DefaultListCellRenderer returns itself, a JLabel, so the cast holds; only
            		// the horizontal alignment changes, and selection colors and text stay as the
            		// default draws them.
            		JLabel lbl = (JLabel) super.getListCellRendererComponent(
            				list,
            				value,
            				index,
            				isSelected,
            				cellHasFocus);
            		lbl.setHorizontalAlignment(SwingConstants.RIGHT);
            		
            		return lbl;
            	}
            });
        }
    }
}
