/*
 * Shows a vertical column of tab buttons beside a content area where one wrapped component is
 * visible at a time. TabButtonPane keeps the button list model, the component list and a button
 * group in step, and uses a JList only to hold which index is selected. A change to that selection
 * runs valueChanged, which marks the buttons and calls setContent on the outer panel. setContent
 * wraps each component once in a SierraTabPanel stored by title, hides the previous wrapper and
 * shows the requested one. Most public methods of the outer panel delegate to the column, and
 * paintComponent draws a separator along it from bounds captured in setContent.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.TabbedPaneUI;

public class SierraTabbedPane
extends JPanel
{
	protected static final long serialVersionUID = -8354958930080536830L;
	/**
	 * Width in pixels of the horizontal strut placed between the button column and the content;
	 * static, so shared by every instance.
	 */
	protected static int separation = 8;
	/**
	 * When true, setContent records the column and selected-button bounds that paintComponent
	 * needs; when false they stay null and no separator is drawn.
	 */
	protected static boolean printSepLine = true;
	
	/**
	 * Button column; only pack(2) creates it, so it stays null after the layout-manager
	 * constructor.
	 */
	protected TabButtonPane tabPane = null;
	
	/**
	 * Set once setContent has added the column and strut; removeAll resets it so they are added
	 * again on the next setContent.
	 */
	private boolean m_bPacked = false;
	/**
	 * Maps a content title to the SierraTabPanel wrapper built for it; untitled content is stored
	 * under the empty string.
	 */
	HashMap<String, Component> m_sierraTabTable = new HashMap<String, Component>();
	/**
	 * Holds titles only for components that are neither tabpanel nor iiipanel, which keep their
	 * own titles; valueChanged and removeTabAt read it.
	 */
	private HashMap<Component, String> m_sierraTitleTable = new HashMap<Component, String>();
	
	/**
	 * Wrapper now visible in the content area, hidden before another is shown; null when none is
	 * shown.
	 */
	private Component m_currentComp = null;
	
    protected boolean m_bSelecting;
    
    protected int m_nCurrentIndex = -2;
    
    private SierraTabPanel m_sierraTabPanel;
    
    /**
     * Chooses which edge of the column the separator is drawn on; taken from computil's default
     * orientation at construction.
     */
    private boolean isLTR = true;
    
    /**
     * Group whose enter and exit always succeed.
     */
    protected final tabgroup m_DefaultGroup =
		new tabgroup() 
			{
				public boolean enter() { return true; }
				public boolean exit() { return true; }
			};
    
    public SierraTabbedPane()
    {
        // 2 is the only placement value that pack acts on.
        this(2);
    }
    
    public SierraTabbedPane(int placement)
    {
    	isLTR = (computil.getDefaultComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT);
    	pack(placement);
    }
    
    public SierraTabbedPane(LayoutManager layout, boolean double_buffered)
    {
        super(layout, double_buffered);
        isLTR = (computil.getDefaultComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT);
    }

    protected void pack(int placement)
    {
        // Any other placement leaves tabPane null and the layout unchanged.
        if(placement == 2)
        {
        	tabPane = new TabButtonPane(this, BoxLayout.Y_AXIS);
            setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
            add(tabPane);
            
            setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        }
    }
    
    public void removeAllTabs()
	{
		// The count is taken first because each removeTabAt(0) shrinks the list; with 3 tabs,
		// index 0 is removed three times.
		int count = this.getTabCount();
		
	    for (int i = 0; i < count; i++)
			removeTabAt(0);
	    
	    // Wrappers of tabpanel and iiipanel tabs are still in the content area; close and remove them.
	    for(Component comp : m_sierraTabTable.values())
	    {
	    	if(comp instanceof SierraTabPanel)
	    		((SierraTabPanel)comp).close();
	    	remove(comp);
	    }
	    m_currentComp = null;
	    
	    m_sierraTabTable.clear();
	    m_sierraTitleTable.clear();
	    validate();
	    repaint();
	}
    
    public void removeAll()
    {
    	// super.removeAll also takes out the button column and strut, hence m_bPacked is reset
    	// below; the column keeps its buttons and selection.
    	super.removeAll();
    	
    	for(Component comp : m_sierraTabTable.values())
    	{
    		if(comp instanceof SierraTabPanel)
    			((SierraTabPanel)comp).close();
    	}
    	
    	m_sierraTabTable.clear();
    	m_sierraTitleTable.clear();
    	
    	m_currentComp = null;
    	m_bPacked = false;
    }

    private Rectangle buttonGroupBounds = null;
    private Rectangle selectedButtonBounds = null;
    public void paintComponent(Graphics g)
    {
    	super.paintComponent(g);
    	
    	// Don't print if either bounding area is not painted
    	if (buttonGroupBounds == null || selectedButtonBounds == null)
    		return;
    	
    	// Horizontal extent comes from the column and vertical extent from the selected button,
    	// both snapshots from the last setContent call.
    	int x = buttonGroupBounds.x;
    	int width = buttonGroupBounds.width;
    	
    	int buttonY = selectedButtonBounds.y;
    	int buttonH = selectedButtonBounds.height;
    	
    	Color borderColor = SierraColor.TABBED_PANEL_BUTTON_BORDER_COLOR;
    	g.setColor(borderColor);
    	
    	// Skin 1 leaves a gap beside the selected button: with the button at y 40 and height 30,
    	// lines run from 0 to 42 and from 71 to the bottom. Skin 2 draws one unbroken line; other
    	// skins draw none.
    	if( SierraGUIUtils.getSkin() == 1)
    	{
	    	// Left-to-right puts the line on the column's right edge, x + width; right-to-left
	    	// puts it on its left edge, x.
	    	if ( isLTR )
	    	{
		    	// Draw the piece that extends down to the top of the selected button
		    	g.drawLine(x + width, 0, x + width, buttonY + 2);
		    	// Draw the piece that extends below the selected button
		    	g.drawLine(x + width, buttonY + buttonH + 1 , x + width, getHeight());
	    	}
	    	else
		    {
	    		// Draw the piece that extends down to the top of the selected button
		    	g.drawLine(x, 0, x, buttonY + 2);
		    	// Draw the piece that extends below the selected button
		    	g.drawLine(x, buttonY + buttonH + 1 , x, getHeight());	    		
		    }
    	}
    	else if( SierraGUIUtils.getSkin() == 2)
    	{
	    	if ( isLTR )
	    	{
		    	// Draw one line along the full height
		    	g.drawLine(x + width, 0, x + width, getHeight());
	    	}
	    	else
	    	{
		    	// Draw one line along the full height
		    	g.drawLine(x, 0, x, getHeight());
	    	}
    	}
    }
    
    public void setContent(Component comp, String title)
    {
		// The first call after construction or removeAll adds the column (again, if pack already
		// did) followed by the strut, so wrappers added later come after the strut in the box
		// layout.
		if (!m_bPacked)
		{
		    add(tabPane);
		    tabPane.setAlignmentY(TOP_ALIGNMENT);
		    add(Box.createHorizontalStrut(separation));
		    m_bPacked = true;
		}
		
		// Buttons are visible after here
		if (printSepLine)
		{
			// These bounds are read before validate below, so they reflect the layout as it stood
			// when this call began.
			buttonGroupBounds = tabPane.getBounds();
			SierraTabButton button = tabPane.getSelectedButton();
			selectedButtonBounds = button == null ? null : button.getBounds();
		}
    	
		// Null and blank titles collapse to one key, so all untitled content shares a single
		// wrapper.
		if (title == null || title.trim().length() == 0)
			title = "";
		
		Component newComp = null;
		
		// see if we've already stored a value under this title
		if( ( newComp = m_sierraTabTable.get(title) ) != null )
		{
			if(m_currentComp != null)
				m_currentComp.setVisible(false);
			
			newComp.setVisible(true);
			m_currentComp = newComp;
		}
		else
		{
			if(m_currentComp != null)
				m_currentComp.setVisible(false);
		    
		    String topTitleLabelStr = title;
			// Only the header text changes to Routing; the table key stays RoutEdit.
			if( comp instanceof routeditpanel && title.equals("RoutEdit") )
				topTitleLabelStr = "Routing";
					
			// The header label text is looked up through milstring with the possibly replaced
			// title, and the wrapper holds comp with that label.
			SierraTabPanel sierraTabPanel = new SierraTabPanel( new JLabel(milstring.getInstance().getString(topTitleLabelStr)), comp );
			
			// Determine which buttons this component wants to display
			List<SierraTitleButtons> buttonsList = null;
			// Only tabpanel and iiipanel supply title buttons; each is added to the wrapper in
			// list order with its getSetColor value.
			if (comp instanceof tabpanel)
				buttonsList = ((tabpanel)comp).m_sierraTitleButtons;
			else if (comp instanceof iiipanel)
				buttonsList = ((iiipanel)comp).m_sierraTitleButtons;
			
			if (buttonsList != null)
			{
				for (int i = 0; i < buttonsList.size(); ++i)
				{
					SierraTitleButtons button = buttonsList.get(i);
					sierraTabPanel.addToButtonPanel(button.getButton(), button.getSetColor());
				}
			}
			// The wrapper stays a child of this panel while hidden; switching titles only changes
			// which wrapper is visible.
			add(sierraTabPanel);
			sierraTabPanel.setAlignmentY(TOP_ALIGNMENT);
			m_sierraTabTable.put(title, sierraTabPanel);
			m_currentComp = sierraTabPanel;
		}
		
    	validate();
    	repaint();
    }
    
    public void addTab(String title, Component comp)
    {
    	// No value is passed for the button, and the tab is appended.
    	tabPane.addTab(title, null, comp);
    }
    
    public void addTab(String title, String value, Component comp)
    {
        tabPane.addTab(title, value, comp);
    }
    
    public int getTabCount()
    {
        return tabPane.getTabCount();
    }
    
    public void setEnabledAt(int index, boolean enable)
    {
        tabPane.setEnabledAt(index, enable);
    }
    
    /**
     * Reads the component's enabled state, not the button's; setEnabledAt keeps both in step.
     */
    public boolean isEnabledAt(int index)
    {
    	return tabPane.getComponentAt(index).isEnabled();
    }
    
    public Component getComponentAt(int index)
    {
        return tabPane.getComponentAt(index);
    }
    
    public Component getSelectedComponent()
    {
        return tabPane.getSelectedComponent();
    }
    
    /**
     * The button column itself serves as the selection model.
     */
    public SingleSelectionModel getModel()
    {
    	return tabPane;
    }
    
    public void addChangeListener(ChangeListener listener)
    {
    	tabPane.addChangeListener(listener);
    }
    
    public void removeChangeListener(ChangeListener listener)
    {
    	tabPane.removeChangeListener(listener);
    }
	
    public int getSelectedIndex()
    {
    	return tabPane.getSelectedIndex();
    }
    
    public int indexOfTab(String tabName)
    {
        return tabPane.indexOfTab(tabName);
    }
    
    public int getNextVisibleIndex()
    {
    	return tabPane.getNextVisibleIndex();
    }
    
    public int getPrevVisibleIndex()
    {
    	return tabPane.getPrevVisibleIndex();
    }
    
    public void refresh()
    {
    	// Reruns the selection handler with no event, which valueChanged never reads, so the
    	// selected tab's content is shown again and change listeners fire.
    	tabPane.valueChanged(null);
    }
    
    public void requestFocus()
    {
    	// Focus is taken only while a tab is selected in the column's list.
    	if( tabPane.getSelectedIndex() > -1 )
    		super.requestFocus();
    }
    
	public void setEnabledAll(boolean enable)
	{
		// The panel's own flag is set as well as each tab's button and component.
		setEnabled(enable);

		for ( int i = 0; i < getTabCount(); ++i )
			setEnabledAt(i, enable);
	}
    
    public void setTitleAt(int i, String title)
    {
    	tabPane.setTitleAt(i, title);
    }
    
    public void insertTab(String sTitle, Icon icon, Component component, String sTip, int nAtId)
    {
    	// The icon is dropped and sTip becomes the button's value argument; an nAtId outside the
    	// current range appends.
    	tabPane.insertTab(sTitle, sTip, component, nAtId);
    }
    
	public void addTab(String sTitle, Icon icon, Component component, String sTip)
	{
	    insertTab(sTitle, icon, component, sTip, -1);
	}
	
    public String getTitleAt(int index)
    {
        return tabPane.getTitleAt(index);
    }
    
    public void setUI(TabbedPaneUI ui)
    {
    	// Installs the delegate on the button column, not on this panel.
    	tabPane.setUI(ui);
    }
    
    public void setToolTipTextAt(int index, String toolTipText)
    {
    	tabPane.setToolTipTextAt(index, toolTipText);
    }
    
    public void setSelectedIndex(int nTab)
    {
      tabPane.setSelectedIndex(nTab);
    }
	
    public void removeTabAt(int nTab)
    {
    	tabPane.removeTabAt(nTab);
    }
    
    public void removeFromTabTable(String tabName)
    {
    	// Only the map entry goes; the wrapper is neither closed nor removed from this panel.
    	m_sierraTabTable.remove(tabName);
    }
	
	public void removeAllFromTabTable()
	{
		// Wrappers are closed and forgotten here but stay children of this panel, and
		// m_sierraTitleTable is left as is.
		for(Component comp : m_sierraTabTable.values())
	    {
			if(comp instanceof SierraTabPanel)
				((SierraTabPanel)comp).close();
	    }
	    
		m_sierraTabTable.clear();
	}
	
	public void clearSelection()
	{
		tabPane.clearSelection();
	}
    
    /**
     * Button column and selection model in one: index i of listModel and compList refers to the
     * same tab, and insertTab and removeTabAt change both lists together. The JList only tracks
     * the selected index, and its changes reach valueChanged. Presses and releases on the buttons
     * feed back into that selection.
     */
    class TabButtonPane extends JPanel implements ListSelectionListener, SingleSelectionModel, MouseListener
    {
    	private int orietation;
    	private SierraTabbedPane pane;
    	/**
    	 * The gap is added above each visible button by pack and once per button in
    	 * getMaximumSize.
    	 */
    	private int buttonGapY = SierraGUIUtils.getSkin() == 2 ? 0 : 1; // The amount to buffer it from buttons above.
    	/**
    	 * Notified after every valueChanged, with the outer pane as the event source.
    	 */
    	ArrayList< ChangeListener > changeListeners = new ArrayList< ChangeListener >();
    	DefaultListModel listModel;
    	ArrayList<Component> compList;
    	JList list;
    	ButtonGroup buttonGroup;
    	
    	public TabButtonPane( SierraTabbedPane sierraTabbedPane, int orietation)
    	{
    		setLayout(new BorderLayout());

    		this.orietation = orietation;
			this.pane = sierraTabbedPane;
			
    		listModel = new DefaultListModel();

			list = new JList(listModel);
			list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			// With an empty model this call does nothing, so no tab starts selected.
			list.setSelectedIndex(0);
		
			list.addListSelectionListener(this);

			JScrollPane listScrollPane = new JScrollPane(list);
			// The scroll pane is shown only until the first pack, which replaces all children with
			// the button box.
			add(listScrollPane);
			
			compList = new ArrayList<Component>();
			buttonGroup = new ButtonGroup();
    	}
    	
    	public void setVisibleTab(tabpanel.Name tab, boolean visible)
    	{
    		int index = indexOfTab(tab);
    		if (index >= 0 && index < getTabCount())
    		{
    			((SierraTabButton)listModel.get(index)).setVisible(visible);
    			compList.get(index).setVisible(visible);
    		}
    		// pack runs even for an unknown tab, so first and last flags are recomputed from the
    		// visible buttons.
    		pack();
    	}
    	
    	public void setEnabledAt(int index, boolean enable)
    	{
    		((SierraTabButton)listModel.get(index)).setEnabled(enable);
    		compList.get(index).setEnabled(enable);
    	}
    	
    	public SingleSelectionModel getModel()
    	{
    		return this;
    	}

    	public Dimension getMaximumSize()
        {
        	Dimension d = null;
        	// Only the vertical orientation has a size; any other orientation returns null.
        	if(orietation == BoxLayout.Y_AXIS)
        	{
        		int x = 0;
        		int y = 0;
        		
        		// Every grouped button counts, visible or not: the widest width is kept, heights
        		// and gaps are summed. Buttons 120x24, 100x24 and 130x24 with a gap of 1 give
        		// 130x75.
        		Enumeration buttonIter = buttonGroup.getElements();
        		while(buttonIter.hasMoreElements())
        		{
        			SierraTabButton button = (SierraTabButton)buttonIter.nextElement();
        			Dimension buttonD = button.getMaximumSize();
        			x = Math.max(x, buttonD.width);
        			y += buttonD.height;
        			y += buttonGapY;
        		}
        		d = new Dimension(x, y);
        	}
        	
            return d;
        }
    	
    	public void setTitleAt(int index, String title)
    	{
    		((SierraTabButton)listModel.get(index)).setTitle(title);
    		
    		Component comp = compList.get(index);
    		
    		if(comp instanceof tabpanel)
    			((tabpanel)comp).setTitle(title);
    		else if(comp instanceof iiipanel)
    			((iiipanel)comp).setTitle(title);
    		else if(comp instanceof SierraTabPanel)
    			((SierraTabPanel)comp).setTitle(title);
    	}
    	
    	public String getTitleAt(int index)
    	{
    		Component comp = compList.get(index);
    		// A tabpanel reports its tab title, an iiipanel its content title; any other component
    		// gives the empty string.
    		if (comp instanceof tabpanel)
    			return ((tabpanel)comp).getTabTitle();
    		else if (comp instanceof iiipanel)
    			return  ((iiipanel)comp).getContentTitle();
    		else if (comp instanceof SierraTabPanel)
    			return ((SierraTabPanel)comp).getTabTitle();
    		
    		return "";
    	}
    	
    	public void setWarningColorAt(int index, boolean warn)
    	{
    		((SierraTabButton)listModel.get(index)).setWarning(warn);
    	}
    	
    	public void setForegroundAt(int index, Color color)
    	{
    		((SierraTabButton)listModel.get(index)).setForeground(color);
    		
    		Component comp = compList.get(index);
    		
    		if(comp instanceof tabpanel)
    			((tabpanel)comp).setForeground(color);
    		if(comp instanceof iiipanel)
    			((iiipanel)comp).setForeground(color);
    		if(comp instanceof SierraTabPanel)
    			((SierraTabPanel)comp).setForeground(color);
    	}

    	public int getTabCount()
    	{
    		return listModel.getSize();
    	}

    	public Component getComponentAt(int index)
    	{
    		return compList.get(index);
    	}
    	
    	public boolean containsTab(tabpanel.Name tabName)
    	{
    		return (indexOfTab(tabName) > -1);
    	}
    	
    	public tabpanel getTab(tabpanel.Name tabName)
    	{
    		for(Component comp : compList)
    		{
    			// Every component is cast to tabpanel, so this and the other name lookups expect a
    			// column of tabpanel tabs only.
    			if(((tabpanel)comp).getTabName().equals(tabName))
    				return (tabpanel) comp;
    		}
    		
    		return null;
    	}
    	
    	public void setSelectedTab(tabpanel.Name tabName)
    	{
    		if(tabName == null)
        	{
        		// With no current selection there is no button to unselect.
        		int index = list.getSelectedIndex();
        		if (index >= 0)
        			((SierraTabButton)listModel.get(index)).setSelected(false);
        		list.clearSelection();
        	}
    		else
    		{
    			int index = indexOfTab(tabName);
        		if(index >= 0)
            	{
            		// If the index changes, the list fires valueChanged, which shows that tab's
            		// content and deselects the others; an unknown name changes nothing.
            		list.setSelectedIndex(index);
            		((SierraTabButton)listModel.get(index)).setSelected(true);
            	}
    		}
    	}

    	public SierraTabButton getSelectedButton()
    	{
    		int index = list.getSelectedIndex();
    		if(index >= 0)
    			return (SierraTabButton)listModel.get(index);

    		return null;
    	}
    	
    	public SierraTabButton getButtonAt( int index )
    	{
    		// Negative indexes give null; an index past the end reaches DefaultListModel.get,
    		// which throws.
    		if(index >= 0)
    			return (SierraTabButton)listModel.get(index);

    		return null;
    	}

    	/**
    	 * Reads the buttons' own selected flags rather than the list, and returns -2, not -1, when
    	 * none is marked.
    	 */
    	public int getSelectedTab()
    	{
    		for(int i = 0; i < listModel.size(); i++)
    		{
    			if(((SierraTabButton)listModel.get(i)).isSelected())
    				return i;
    		}
    		
    		return -2;
    	}

    	public tabpanel getTabAt(int index)
    	{
    		if(index > -1 && index < compList.size())
    			return (tabpanel)compList.get(index);

    		return null;
    	}

    	public void setToolTipTextAt(int index, String toolTipText)
    	{
    		if(index > -1 && index < compList.size())
    			((tabpanel)compList.get(index)).setToolTipText(toolTipText);
    	}

    	public int indexOfTab(tabpanel.Name tabName)
    	{
    		int i = 0;
    		// k keeps being overwritten, so with duplicate names the last match wins, while the
    		// String overload returns the first.
    		int k = -1;
    		for(Component comp : compList)
    		{
    			if(((tabpanel)comp).getTabName().equals(tabName))
    				k = i;
    			
    			i++;
    		}
    		
    		if(k == -1)
    			return -1;
    		
    		return k;
    	}

    	public int indexOfTab( String name )
    	{
    		int i = 0;
    		for(Component comp : compList)
    		{
    			// Matches on the tab name's string form, not on the title.
    			if(((tabpanel)comp).getTabName().toString().equals(name))
    				return i;
    			
    			i++;
    		}
    		
    		return -1;
    	}

    	public void removeTabAt(int index)
    	{
    		// Component and button are removed at the same index so the two lists stay aligned.
    		final Component comp = compList.remove(index);
    		SierraTabButton removedButton = (SierraTabButton)listModel.remove(index);
    		buttonGroup.remove(removedButton);
    		removedButton.removeMouseListener(this);
    		// Only components with an entry in m_sierraTitleTable have their wrapper dropped and
    		// removed from the outer pane here.
    		if(comp != null)
    		{
    			String title = pane.m_sierraTitleTable.remove(comp);
    			Component tabPanel = null;
    			if(title != null)
    				tabPanel = pane.m_sierraTabTable.remove(title);
    			if(tabPanel != null)
    				pane.remove(tabPanel);
    		}
    		
    		// pack rebuilds the box and moves the first and last flags to the new ends.
    		pack();
    	}

    	public void insertTab(String title, String value, Component comp, int index)
    	{
    		// Each component keeps its title in one place: a tabpanel holds the button and title,
    		// an iiipanel its content title, any other component an entry in m_sierraTitleTable.
    		SierraTabButton newButton = new SierraTabButton(pane, comp, title, value);
    		if (comp instanceof tabpanel)
    		{
    			((tabpanel)comp).setSierraTabButton(newButton);
    			((tabpanel)comp).setSierraTabTitle(title);
    		}
    		// Allow settings of content titles for arbitrary components
    		else if (comp instanceof iiipanel)
				((iiipanel)comp).setContentTitle(title);
    		else
    			m_sierraTitleTable.put(comp, title);
    		
    		newButton.addMouseListener(this);
    		
    		buttonGroup.add(newButton);
			
    		// Indexes 0 to size - 1 insert before the existing tab; -1 or any value from size
    		// upward appends. Inserting at 0 moves the first flag from the old first tab, now at
    		// index 1, to the new one.
    		if (index >= 0 && index < listModel.getSize())
    		{
    			compList.add(index, comp);
    			listModel.add(index, newButton);
    			
    			if(index == 0)
				{
					newButton.setFirstInList(true);
					((SierraTabButton)listModel.get(1)).setFirstInList(false);
				}
    		}
    		else
    		{
    			listModel.addElement(newButton);
    			compList.add(comp);
    			
    			newButton.setLastInList(true);
    			
    			// With tabs A and B, appending C clears B's last flag.
    			if(listModel.size() > 1)
    				((SierraTabButton)listModel.get(listModel.size() - 2)).setLastInList(false);
    		}
    		
    		// pack then recomputes both flags for the visible buttons, overriding the ones set
    		// above.
    		pack();
    		
    		// this should only happen when adding the first tab!
    		if(listModel.size() == 1)
    		{
    			// The sole tab is marked selected and its content shown directly through
    			// setContent; the list selection is not set here, so getSelectedIndex still
    			// returns -1.
    			newButton.setFirstInList(true);
    			newButton.setLastInList(true);
    			newButton.setSelected(true);
    			
    			Component c = compList.get(0);
    			// A tabpanel's content title replaces the passed title; an iiipanel gets the
    			// passed title only if it has none.
    			if (c instanceof tabpanel)
    				title = ((tabpanel)c).getContentTitle();
    			else if (c instanceof iiipanel)
    			{
    				String title1 = ((iiipanel)c).getContentTitle();
    				// The title should already be here. If it's not, set it
    				if (title1 == null || title1.equals(""))
    					((iiipanel)c).setContentTitle(title);
    			}
    			
    			pane.setContent(c, title);
    		}
    	}

    	public void addTab(String title, String value, Component comp)
    	{
    		insertTab(title, value, comp, -1);
    	}
    	
    	private void pack()
    	{
    		boolean first = true;
    		SierraTabButton lastButton = null;
    		
	    	// Clearing the column each time keeps the rebuilt box its only child.
	    	removeAll();
    		
			if(list == null)
			{
	    		list = new JList(listModel);
				list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
				list.setSelectedIndex(0);
			
				list.addListSelectionListener(this);
			}

    		Enumeration elements = listModel.elements();
    		Box box = Box.createVerticalBox();
    		while(elements.hasMoreElements())
    		{
    			SierraTabButton tabButton = (SierraTabButton)elements.nextElement();
    			tabButton.setSierraTabbedPane(pane);
    			
    			// Hidden buttons still go into the box but get no gap strut and are skipped for
    			// the flags; the first visible button is marked first, and lastButton ends as the
    			// last visible one.
    			if(tabButton.isVisible())
    			{
	    			lastButton = tabButton;
    				box.add( Box.createVerticalStrut(buttonGapY) );
    				if(first)
	    			{
	    				tabButton.setFirstInList(true);
	    				tabButton.setLastInList(false);
	    				first = false;
	    			}
	    			else
	    			{
	    				tabButton.setFirstInList(false);
	    				tabButton.setLastInList(false);
	    			}
    			}
    			box.add(tabButton);
    		}
			// The glue takes spare height so the buttons stay at the top.
			box.add(Box.createVerticalGlue());
			
			if(lastButton != null)
				lastButton.setLastInList(true);
			
			this.add(box);
			
			revalidate();
    	}
    	
    	public Component getSelectedComponent()
    	{
    		if(list.getSelectedIndex() >= 0)
        		return compList.get(list.getSelectedIndex());
    		
    		return null;
    	}

    	public void setUI(TabbedPaneUI ui)
        {
    		super.setUI(ui);
        }
    	
        public void valueChanged(ListSelectionEvent event)
		{
			// With nothing selected, only the listeners are notified.
			if(list.getSelectedIndex() >= 0)
			{
				Enumeration elements = listModel.elements();

				int index = 0;
				
				while(elements.hasMoreElements())
				{
					SierraTabButton tabButton = (SierraTabButton)elements.nextElement();
					
					// All buttons are walked so the selected one is marked and every other one is
					// cleared.
					if(index == list.getSelectedIndex())
					{
						
						Component comp = compList.get(index);
						String title;
						
						if (comp instanceof tabpanel)
		    				title = ((tabpanel)comp).getContentTitle();
						else if (comp instanceof iiipanel)
		    				title =  ((iiipanel)comp).getContentTitle();
						else
						{
							// Plain components take their title from m_sierraTitleTable; a missing
							// entry gives null, which setContent maps to the empty-string key.
							title = pane.m_sierraTitleTable.get(comp);
						}
						
						comp.setVisible(true);
						pane.setContent(comp, title);
						
						list.setSelectedIndex(index);
						tabButton.setSelected(true);
						// Focus moves to the selected button.
						tabButton.requestFocus();
					}
					else
					{
						((SierraTabButton)listModel.get(index)).setSelected(false);
					}
					
					index++;
				}
			}

			// Listeners receive the outer pane as the source on every call, including calls with
			// no selection.
			if(changeListeners != null && changeListeners.size() > 0)
			{
				for(ChangeListener listener : changeListeners)
					listener.stateChanged(new ChangeEvent(pane));
			}
		}

    	public void clearSelection()
    	{
    		list.clearSelection();
    	}
    	
    	public int getSelectedIndex()
    	{
    		return list == null ? -1 : list.getSelectedIndex();
    	}
    	
    	public int getNextVisibleIndex()
    	{
    		 if (getTabCount() == 0)
    			 return -1;
    		 
    		 // Starts one past the selection, or at 0 when nothing is selected, wrapping past the
    		 // end. With tabs 0 to 2, tab 1 selected and tabs 2 and 0 hidden, the search visits 2,
    		 // then 0, then returns 1.
    		 int nextPotentialIndex = this.getSelectedIndex() + 1;
    		 if (nextPotentialIndex >= getTabCount())
				 nextPotentialIndex = 0;
    		 
    		 // Don't infinite loop with potentially always hidden tabs
             int startingIndex = nextPotentialIndex;
    		 
    		 SierraTabButton button = getButtonAt(nextPotentialIndex);
    		 while (button != null && !button.isVisible())
    		 {
    			 ++nextPotentialIndex;
    			 if (nextPotentialIndex >= getTabCount())
    				 nextPotentialIndex = 0;
    			 
    			 // Returning to the start means every tab was checked and none is visible.
    			 if (nextPotentialIndex == startingIndex)
					return -1;
    			 
    			 button = getButtonAt(nextPotentialIndex);
    		 }
    		 
    		 if (button != null)
    			 return nextPotentialIndex;
    		 
    		return -1;
    	}
    	
    	public int getPrevVisibleIndex()
    	{
    		 // Starts one before the selection and wraps to the last tab; no selection (-1) also
    		 // starts at the last tab. With no tabs the start is -1, getButtonAt returns null and
    		 // the result is -1.
    		 int nextPotentialIndex = this.getSelectedIndex() - 1;
    		 if (nextPotentialIndex < 0)
    			 nextPotentialIndex = getTabCount() - 1;
    		 
    		 // Don't infinite loop with potentially always hidden tabs
             int startingIndex = nextPotentialIndex;
    		 
    		 SierraTabButton button = getButtonAt(nextPotentialIndex);
    		 while (button != null && !button.isVisible())
    		 {
    			 if (--nextPotentialIndex < 0)
    				 nextPotentialIndex = getTabCount() - 1;
    			 
    			 if (nextPotentialIndex == startingIndex)
					return -1;
    			 
    			 button = getButtonAt(nextPotentialIndex);
    		 }
    		 
    		 if (button != null)
    			 return nextPotentialIndex;
    		 
    		return -1;
    	}
    	
    	public boolean isSelected()
    	{
    		return (list.getSelectedIndex() >= 0);
    	}

    	public void setSelectedIndex(int index)
    	{
    		// Negative indices other than -1 select the first tab
    		if(index < 0 && index != -1)
    			index = 0;
    		
    		// An index at or past the tab count is ignored by JList; otherwise a change of
    		// selection runs valueChanged.
    		list.setSelectedIndex(index);
    	}

    	public void addChangeListener(javax.swing.event.ChangeListener listener)
    	{
    		changeListeners.add(listener);
    	}

    	public void removeChangeListener(javax.swing.event.ChangeListener listener)
    	{
    		changeListeners.remove(listener);
    	}

		public void mouseClicked(MouseEvent e) { }
		public void mouseEntered(MouseEvent e) { }
		public void mouseExited(MouseEvent e) { }
    	
		private int m_iPressedIndex = -1;
		public void mousePressed(MouseEvent e)
		{
			Enumeration elements = listModel.elements();
			// Presses from anything other than a column button are ignored; for a button, the loop
			// records its position as the pressed index.
			if(listModel.indexOf(e.getSource()) >= 0)
			{
				int index = 0;
		    	while(elements.hasMoreElements())
		    	{
		    		SierraTabButton tabButton = (SierraTabButton)elements.nextElement();
		    		if(e.getSource() == tabButton)
		    		{
		    			m_iPressedIndex = index;
						return;
		    		}
		    		
		    		index++;
		    	}
			}
		}
		
		/**
		 * Selection happens on release, and only if the pointer is still inside the pressed
		 * button, so dragging off a button cancels the click; a disabled tab is not selected. The
		 * pressed index is reset on both paths.
		 */
		public void mouseReleased(MouseEvent e)
		{
			if (m_iPressedIndex >= 0)
			{
				SierraTabButton tabButton = ((SierraTabButton)listModel.get(m_iPressedIndex));
				if(!tabButton.getMouseInBounds() || !tabButton.isEnabled())
				{
					m_iPressedIndex = -1;
					return;
				}
				
				// Selection goes through the outer pane to the list, so valueChanged shows the
				// content and notifies listeners.
				pane.setSelectedIndex(m_iPressedIndex);
				m_iPressedIndex = -1;
			}
		}
    }
}
