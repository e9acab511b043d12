/*
 * Combo box that can list JSeparator entries as drawn dividers but never leaves one selected.
 * Every constructor installs a renderer that returns the separator component itself for separator
 * values and a label for everything else. setSelectedItem routes each request through
 * getNextObject, which records the last real item in m_LastSelectedItem. When a separator is
 * requested, getNextNonSeparatorObject uses that record to choose the search direction, so coming
 * from above a divider lands below it and coming from below lands above it.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * JComboBox that can hold JSeparator items and render them.
 * Selecting a separator moves the selection to a neighbouring non-separator item.
 */
public class SeparatorComboBox extends JComboBox
{
	/**
	 * Last non-separator item that went through setSelectedItem. It anchors the direction search,
	 * and it becomes null when a search finds nothing and no earlier item exists.
	 */
	private Object m_LastSelectedItem;
	
	public SeparatorComboBox()
	{
		super();
		init();
	}

	public SeparatorComboBox( ComboBoxModel aModel )
	{
		super(aModel);
		init();
	}

	public SeparatorComboBox( final Object[] items )
	{
		super(items);
		init();
	}

	public SeparatorComboBox( final Vector items )
	{
		super(items);
		init();
	}

	private void init() 
	{
		setRenderer( new SeparatorComboBoxRenderer() );
	}

	/**
	 * Scans for whichever comes first: the last real selection or the picked separator. If the
	 * separator comes first, the search runs backward from it. Otherwise it runs forward from just
	 * after the separator. Example: one, two, sep, three with nothing chosen before; picking
	 * sep returns two.
	 */
	private Object getNextNonSeparatorObject( JSeparator selectedItem )
	{
		int nLastIndex = -1;
		int nCurrentIndex = -1;
		boolean	bForward = true;
		
		int size = dataModel.getSize();
		int i;
		Object obj;
		for ( i = 0; i < size; ++i )
		{
			obj = dataModel.getElementAt(i);
			if ( obj != null )
			{
				if ( ( m_LastSelectedItem != null ) && obj.equals( m_LastSelectedItem ) )
				{
					nLastIndex = i;
				}
				else
				if ( (obj instanceof JSeparator ) && selectedItem.equals( obj ) )
				{
					nCurrentIndex = i;
				}
				// Whichever match comes first ends the scan. If neither is found, bForward stays
				// true and nLastIndex stays -1, so the forward pass scans from index 0.
				if ( nCurrentIndex > -1)
				{
					bForward = false;
					break;
				}
				else
				if ( nLastIndex > -1 )
				{
					break;
				}
			}
		}
		
		obj = null;
		
		if ( bForward )
		{
			// Example with one, two, sep, three and one chosen before: one sits at 0, so nStart is
			// 1. The scan below finds sep at 2, and the search resumes at 3 to return three. A
			// separator at the end of the list leaves nothing to scan and yields null.
			int nStart = nLastIndex + 1;
			for ( i = nStart; i < size; ++i )
			{
				if ( selectedItem.equals( dataModel.getElementAt(i) ) )
				{
					nStart = i + 1;
					break;
				}
			}
			for ( i = nStart; i < size; ++i )
			{
				obj = dataModel.getElementAt(i);
				if ( ( obj != null ) && 
					 !( obj instanceof JSeparator ) &&
					 ( obj != selectedItem) )
				{
					return obj;
				}
			}
		}
		else
		{
			// Example: with three chosen before, sep at 2 is met first, so this walks down from 2
			// and returns two.
			for ( i = nCurrentIndex; i >= 0; --i )
			{
				obj = dataModel.getElementAt(i);
				if ( ( obj != null ) && 
					 !( obj instanceof JSeparator ) &&
					 ( obj != selectedItem) )
				{
					return obj;
				}
			}
		}
		return null;
	}

	private Object getNextObject( Object selectedItem )
	{
		if ( selectedItem != null )
		{
			// If this is the same instance as the recorded selection, it is returned unchanged
			// with no search.
			if ( ( m_LastSelectedItem != null ) &&
				 ( selectedItem == m_LastSelectedItem ) )
			{
				return selectedItem;
			}
			
			if ( selectedItem instanceof JSeparator )
			{
				Object nextObj = getNextNonSeparatorObject( (JSeparator) selectedItem );
				// When no neighbour is found, the previous real selection is kept. Null becomes
				// both the record and the selection only when no previous selection exists.
				if ( ( nextObj == null ) && ( m_LastSelectedItem != null ) )
				{
					return m_LastSelectedItem;
				}
				else
				{
					m_LastSelectedItem = nextObj;
					return nextObj;
				}
			}
			else
			{
				m_LastSelectedItem = selectedItem;
				return selectedItem;
			}
		}
		else
		{
			return selectedItem;
		}
	}


	
	/*
	 * A separator is never selected itself; the selection is redirected
	 * to a neighbouring non-separator item instead.
	 */
	@Override
	public void setSelectedItem( Object anObject )
	{
		Object obj = getNextObject( anObject );
		super.setSelectedItem( obj );
	}

	private class SeparatorComboBoxRenderer extends JLabel
												  implements ListCellRenderer
	{
		public SeparatorComboBoxRenderer()
		{
			setOpaque(true);
			setBorder( new EmptyBorder(1,1,1,1) );
		}

		public Component getListCellRendererComponent( JList  list,
													   Object value,
													   int 	  index,
													   boolean isSelected,
													   boolean cellHasFocus)
		{
			String str = ( value == null ) ? "" : value.toString();
			if ( value instanceof JSeparator )
			{
				// The separator is returned as the cell component itself, so it draws as a line
				// and skips the colour, font and text settings below.
				return (Component) value;
			}
			else
			{
				if (isSelected)
				{
					setBackground( list.getSelectionBackground() );
					setForeground( list.getSelectionForeground() );
				}
				else
				{
					setBackground( list.getBackground() );
					setForeground( list.getForeground() );
				}
			}
			
			setFont( list.getFont() );
			setText( str );

			if ( !computil.getDefaultComponentOrientation().isLeftToRight() )
				setHorizontalAlignment(RIGHT);		

			return this;
		}
	}

	public static void main( String args[] )
	{
		mildebug.iiistart(args);
		SeparatorComboBox combo = new SeparatorComboBox();
		combo.addItem("one");
		combo.addItem("two");
		combo.addItem(new JSeparator());
		combo.addItem("three");
		combo.addItem("four");
		combo.addItem(new JSeparator());
		combo.addItem("five");
		
		
		JFrame frame = new JFrame();
		Toolkit theKit = frame.getToolkit();
		Dimension dm = theKit.getScreenSize();
		frame.setBounds( dm.width/4,dm.height/4,dm.width/2,dm.height/2);
		JPanel panel = new JPanel();
		panel.add(new JLabel("Separator Combo"));
		panel.add(combo);
		frame.getContentPane().add( panel );
		frame.setVisible(true);
		
		// JComboBox.setSelectedIndex passes the element at that index to setSelectedItem, so index
		// 2, the first separator, exercises the redirect.
		combo.setSelectedIndex(2);
	}


}
