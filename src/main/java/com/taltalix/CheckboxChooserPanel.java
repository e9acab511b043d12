/*
 * Shows one checkbox per entry of a PopModel in a grid, optionally preceded by an All box that is
 * kept in step with the others. m_Checkboxes holds the boxes in model order, so when getSelected
 * and getSelectedFullDesc build their lists, the box at list index i maps to model entry i.
 * actionPerformed keeps the All box and the single boxes consistent after user clicks.
 */
package com.taltalix;

import com.taltalix.core.PopModel;
import com.taltalix.util.Lists;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CheckboxChooserPanel
    extends JPanel
    implements ActionListener
{

    /**
     * Same order as m_choices; the selection getters depend on this index alignment.
     */
    private List<JCheckBox> m_Checkboxes;
    private PopModel        m_choices;
    /**
     * Null unless pack was called with bIncludeAll.
     */
    private JCheckBox       m_allBox;


    public CheckboxChooserPanel (PopModel choices,
				 int      nRows,
				 int      nColumns,
				 boolean  bIncludeAll)
    {
	m_choices = choices;
	m_Checkboxes = Lists.<JCheckBox>newArrayList();
	// pack adds to the current list and panel, so a later call appends another full set of boxes.
	pack (nRows, nColumns, bIncludeAll);
    }


    public void selectAll ()
    {
	Iterator<JCheckBox> i = m_Checkboxes.iterator();
	while (i.hasNext ())
	{
	    JCheckBox cb = i.next();
	    cb.setSelected (true);
	}
	if ((m_allBox != null) && (!m_allBox.isSelected()))
	{
	    m_allBox.setSelected (true);
	}
    }


    public void deselectAll ()
    {
	Iterator<JCheckBox> i = m_Checkboxes.iterator();
	while (i.hasNext ())
	{
	    JCheckBox cb = i.next();
	    cb.setSelected (false);
	}
	if ((m_allBox != null) && (m_allBox.isSelected()))
	{
	    m_allBox.setSelected (false);
	}
    }


    public void pack (int nRows, int nColumns, boolean bIncludeAll)
    {
	// A grid with the given rows and columns; the All box, if there is one, takes the first cell.
	setLayout (new GridLayout (nRows, nColumns));
	if (bIncludeAll)
	{
	    m_allBox = computil.getJCheckbox ("All", 0.0);
	    m_allBox.addActionListener (this);
	    add (m_allBox);
	}
	Iterator<PopModel.Entry> i = m_choices.iterator();
	while (i.hasNext ())
	{
	    PopModel.Entry obj = i.next();
	    JCheckBox checkbox = computil.getJCheckbox (obj.getDescription ());
	    checkbox.addActionListener (this);
	    m_Checkboxes.add (checkbox);
	    add (checkbox);
	}
    }


    public boolean isAllSelected ()
    {
	// When there is an All box, its state is the answer; otherwise every box must be selected,
	// which holds for an empty model.
	if (m_allBox != null)
	{
	    return m_allBox.isSelected();
	}
	else
	{
	    Iterator<JCheckBox> i = m_Checkboxes.iterator();
	    while (i.hasNext ())
	    {
	    	JCheckBox cb = i.next();
	    	if (!cb.isSelected ())
	    	{
		    return false;
	        }
	    }
	}
	return true;
    }


    public List<String> getSelectedFullDesc()
    {
	List<String> list = Lists.<String>newArrayList ();
	Iterator<JCheckBox> i = m_Checkboxes.iterator();
	int nIndex = 0;
	while (i.hasNext ())
	{
	  JCheckBox cb = i.next();
	  if (cb.isSelected ())
	  {
	      PopModel.Entry entry = m_choices.getEntry (nIndex);
	      // Each item is the view code, a space, then the description; code a with description
	      // Adult gives "a Adult".
	      list.add (entry.getViewCode() + " " + entry.getDescription ());
	  }
	  nIndex ++;
	}
	return list;
    }


    public List getSelected ()
    {
	List<String> list = Lists.<String>newArrayList ();
	Iterator<JCheckBox> i = m_Checkboxes.iterator();
	int nIndex = 0;
	while (i.hasNext ())
	{
	  JCheckBox cb = i.next();
	  if (cb.isSelected ())
	  {
	      PopModel.Entry entry = m_choices.getEntry (nIndex);
	      list.add (entry.getCode());
	  }
	  nIndex ++;
	}
	return list;
    }


    public void requestFocus ()
    {
	if (m_allBox != null)
	{
	    m_allBox.requestFocus ();
	}
	else
	{
	    if (m_Checkboxes.size() > 0)
	    {
	        m_Checkboxes.get (0).requestFocus ();
	    }
	}
    }

    // ACTIONLISTENER INTERFACE

    public void actionPerformed (ActionEvent e)
    {
	// Every registered source is a JCheckBox, so the cast holds for events from this panel.
	JCheckBox box = (JCheckBox)e.getSource();
	if (box == m_allBox)
	{
	    Iterator<JCheckBox> i = m_Checkboxes.iterator();
	    while (i.hasNext ())
	    {
		JCheckBox cb = i.next();
		cb.removeActionListener (this);
		// Each box takes the All box's new state; the listener is detached around setSelected and
		// attached again once.
		cb.setSelected (box.isSelected ());
		cb.addActionListener (this);
	    }
	}
	else if (m_allBox != null)
	{
	    Iterator<JCheckBox> i = m_Checkboxes.iterator();
	    while (i.hasNext ())
	    {
		JCheckBox cb = i.next();
		if (cb.isSelected())
		{
		}
		else
		{
		    // A single unselected box is enough to clear the All box.
		    m_allBox.removeActionListener (this);
		    m_allBox.setSelected (false);
		    m_allBox.addActionListener (this);
		    return;
		}
	    }
	    // if we get out of the loop, we know
	    // that they're all selected and we correct
	    // the "All" checkbox accordingly
	    m_allBox.removeActionListener (this);
	    m_allBox.setSelected (true);
	    m_allBox.addActionListener (this);
	}
    }
}
