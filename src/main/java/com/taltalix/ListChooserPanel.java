/*
 * Builds a two-list chooser in which entries move between a leading list backed by model A and a
 * trailing list backed by model B. Each PopModel is wrapped in a PaginatedPopComboBoxModel and
 * shown in a ListChooser. Entries move through the Add and Remove buttons or through ctrl+arrow
 * key bindings, and all of these paths go through moveSelection. A shared focus listener and a
 * shared selection listener enable only the button that moves entries out of the list being used.
 * The constructor creates every component before calling pack, which lays them out side by side.
 */
package com.taltalix;

import com.taltalix.core.PaginatedPopComboBoxModel;
import com.taltalix.core.PopListCellRenderer;
import com.taltalix.core.PopModel;
import com.taltalix.headrpt.HeadingsChooserPanel;
import com.taltalix.paging.PaginatedJList;
import com.taltalix.paging.PaginatedListJPanel;
import com.taltalix.paging.PaginatedListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Position;

public class ListChooserPanel extends JPanel 
	implements ActionListener, KeyListener
{
	/**
	 * Shows model A in the leading column; the Remove button and ctrl+right move its selected
	 * entries into m_choicesList.
	 */
	private ListChooser m_selectedList;
	private ListChooser m_choicesList;
	private JButton m_AddBtn;
	private JButton m_RemoveBtn;
	private JLabel  m_TitleA;
	private JLabel  m_TitleB;
	/**
	 * The constructor overwrites these; 30 is also the size at which the arrow icons are used
	 * unscaled.
	 */
	private int nButtonSizeX = 30;
	private int nButtonSizeY = 30;

	/**
	 * The PopModels as passed in, not their paginated wrappers; pack uses them to choose paging or
	 * scrolling for each list.
	 */
	private PopModel           m_ModelA;
	private PopModel           m_ModelB;

	/**
	 * Starts with nothing selected and the given model as the choices.
	 */
	public ListChooserPanel(PopModel choices)
	{
		this(new com.taltalix.core.DefaultPopModel(), choices);
	}

	public ListChooserPanel(PopModel listA, PopModel listB)
	{
		// Uses 30-pixel buttons and bCodeFirst true, which makes both the renderer and type-ahead
		// search use the entry code.
		this(listA,listB,30,true);
	}
	public ListChooserPanel(PopModel listA, PopModel listB, int nButtonSize,boolean bCodeFirst)
	{
		super();

		m_ModelA = listA;
		m_ModelB = listB;
		nButtonSizeX = nButtonSize;
		nButtonSizeY = nButtonSize;
		
		// One adapter serves both lists, and getSource tells them apart, so the button state
		// follows whichever list last gained focus.
		FocusAdapter focusAdapter = new FocusAdapter()
		{
			public void focusGained (FocusEvent fe)
			{
				JList list = (JList) fe.getSource ();
				if (fe.getSource() == m_selectedList)
				{
					list = m_selectedList;
					if (list.isSelectionEmpty())
						m_RemoveBtn.setEnabled(false);
					else
						m_RemoveBtn.setEnabled(true);
					m_AddBtn.setEnabled(false);
				}
				else if (fe.getSource() == m_choicesList)
				{
					list = m_choicesList;
					if (list.isSelectionEmpty())
						m_AddBtn.setEnabled(false);
					else
						m_AddBtn.setEnabled(true);
					m_RemoveBtn.setEnabled(false);
				}

				//	if no item is selected in the focused list and there are items
				//	to select, select the first item 
				if (list.getSelectedIndex() == -1 && list.getModel().getSize() > 0)
					list.setSelectedIndex (0);
			}
		};

		m_selectedList = new ListChooser (new PaginatedPopComboBoxModel(listA), bCodeFirst);
		m_choicesList = new ListChooser (new PaginatedPopComboBoxModel(listB), bCodeFirst);
		//	
		//	Add the focus listeners
		//	
		m_selectedList.addFocusListener(focusAdapter);
		m_choicesList.addFocusListener(focusAdapter);

		//	Register this panel as key listener on both lists.
		m_selectedList.addKeyListener (this);
		// The key listener methods are empty; keyboard moves come from the bindings installed in
		// setupActionMap.
		m_choicesList.addKeyListener (this);

		m_selectedList.setCellRenderer (new ListChooserCellRenderer(bCodeFirst));
		m_choicesList.setCellRenderer (new ListChooserCellRenderer(bCodeFirst));

		// A single handler serves both lists; it tells them apart by comparing the event source
		// with each selection model.
		ListSelectionListener lsl = new SelectionHandler();
		m_selectedList.getSelectionModel().addListSelectionListener(lsl);
		m_choicesList.getSelectionModel().addListSelectionListener(lsl);

		ImageIcon right = new ImageIcon (SierraImage.getInstance().getImage(0, "tbarrowright.png"));
		ImageIcon left = new ImageIcon (SierraImage.getInstance().getImage(0, "tbarrowleft.png"));
	    resourceutil util = resourceutil.getInstance(); 
	    
		// Scales the icons to 80% of the button size, truncated: a size of 40 gives 32x32 icons,
		// and a size of 25 gives 20x20.
		if (nButtonSizeX != 30)
		{
			//	The ImageIcon objects can be shared so we need a new instance
			right = new ImageIcon(right.getImage());
			left = new ImageIcon(left.getImage());
			int nIconSizeX = (int)(nButtonSizeX*0.8);
			int nIconSizeY = (int)(nButtonSizeY*0.8);
			
			right.setImage(util.scaleImage(right.getImage(),nIconSizeX,nIconSizeY));
			left.setImage(util.scaleImage(left.getImage(),nIconSizeX,nIconSizeY));
		}
		
		
		// In left-to-right orientation, Add shows the left arrow because it moves entries from the
		// trailing choices list into the leading list; right-to-left orientation swaps both icons.
		m_AddBtn = computil.getDefaultComponentOrientation().isLeftToRight () ? new JButton (left) : new JButton (right);
		m_RemoveBtn = computil.getDefaultComponentOrientation().isLeftToRight () ? new JButton (right) : new JButton (left);

		// The buttons stay disabled until a list gains focus or changes its selection.
		m_AddBtn.setEnabled(false);
		m_RemoveBtn.setEnabled(false);

		int x = nButtonSizeX;
		int y = nButtonSizeY;
		// Setting the minimum, maximum and preferred size to the same value keeps the BoxLayout
		// column from stretching the buttons.
		Dimension d = new Dimension(x,y);
		m_AddBtn.setMinimumSize(d);
		m_AddBtn.setMaximumSize(d);
		m_AddBtn.setPreferredSize(d);

		m_RemoveBtn.setMinimumSize(d);
		m_RemoveBtn.setMaximumSize(d);
		m_RemoveBtn.setPreferredSize(d);

		m_AddBtn.addActionListener (this);
		m_RemoveBtn.addActionListener (this);

		// If a button took focus when clicked, the list would lose focus and the renderer would
		// stop drawing its selection.
		m_AddBtn.setFocusable(false);
		m_RemoveBtn.setFocusable(false);

		// A single space gives the labels a text height before setTitleA or setTitleB sets the
		// real text.
		m_TitleA = new JLabel(" ");
		m_TitleB = new JLabel(" ");
		m_TitleA.setBorder(BorderFactory.createEmptyBorder (3,3,3,3));
		m_TitleB.setBorder(BorderFactory.createEmptyBorder (3,3,3,3));

		// pack must run last because it places the buttons and labels created above.
		setupActionMap ();
		pack ();

	}

	/**
	 * Handler for listener events from the lists.
	 */
	private class SelectionHandler implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// Intermediate events from a drag are skipped, so the buttons and scrolling update
			// once the selection settles.
			if (e.getValueIsAdjusting()) 
				return;

			PaginatedJList list = null;
			Object source = e.getSource();
			if (source == m_selectedList.getSelectionModel())
			{
				list = m_selectedList;

				if (list.isSelectionEmpty())
					m_RemoveBtn.setEnabled(false);
				else
					m_RemoveBtn.setEnabled(true);
				m_AddBtn.setEnabled(false);
			}
			else if (source == m_choicesList.getSelectionModel())
			{
				list = m_choicesList;

				if (list.isSelectionEmpty())
					m_AddBtn.setEnabled(false);
				else
					m_AddBtn.setEnabled(true);
				m_RemoveBtn.setEnabled(false);
			}

			if (list != null)
			{
				int selectedIndex = list.getSelectedIndex();
				if (selectedIndex > -1)
				{
					// The selected index goes through getRelativeRow before ensureIndexIsVisible,
					// so the list scrolls to that row's position in the rows it shows.
					int relativeIndex = list.getModel().getRelativeRow(selectedIndex);
					list.ensureIndexIsVisible(relativeIndex);
				}
			}
		}
	}

	public PopModel getModelA()
	{
		return m_ModelA;
	}
	
	public PopModel getModelB()
	{
		return m_ModelB;
	}

	/**
	 * Only the list model is replaced; pack has already chosen paging or scrolling from the model
	 * held at that time, and that choice is kept.
	 */
	public void setModelA(PopModel model)
	{
		m_ModelA = model;
		m_selectedList.setModel (new PaginatedPopComboBoxModel(model));
	}
	
	public void setModelB(PopModel model)
	{
		m_ModelB = model;
		m_choicesList.setModel (new PaginatedPopComboBoxModel(model));
	}

	public void setTitleA (String sTitle)
	{	
		// A '\0' mnemonic leaves any mnemonic set earlier in place; the label text comes from
		// getString with the same key.
		char cMnemonic = milstring.getInstance().getMnemonic(sTitle);
		
		if(cMnemonic != '\0')
			m_TitleA.setDisplayedMnemonic(cMnemonic);
		
		// Linking the label to the list makes its mnemonic move focus into that list.
		m_TitleA.setLabelFor(m_selectedList);
		m_TitleA.setText (milstring.getInstance().getString(sTitle));
	}

	public void setTitleB (String sTitle)
	{
		char cMnemonic = milstring.getInstance().getMnemonic(sTitle);
		
		if(cMnemonic != '\0')
			m_TitleB.setDisplayedMnemonic(cMnemonic);
		
		m_TitleB.setLabelFor(m_choicesList);
		m_TitleB.setText (milstring.getInstance().getString(sTitle));
	}

	public void setEmptyTextA(String sText)
	{
		m_selectedList.setEmptyText(sText);
	}

	public void setEmptyTextB(String sText)
	{
		m_choicesList.setEmptyText(sText);
	}

	public void setListsVisibleRowCount(int visibleRowCount)
	{
	    m_selectedList.setVisibleRowCount(visibleRowCount);
	    m_choicesList.setVisibleRowCount(visibleRowCount);
	}

	/**
	 * SideBySideLayout places the three parts by the constraints leading, middle and trailing.
	 */
	public void pack() 
	{
		setLayout (new BorderLayout());
		JPanel mainPanel = new JPanel (new SideBySideLayout());
		JPanel panel = new JPanel (new BorderLayout());
    
		panel.add (m_TitleA, "North");
		addListChooser(panel, m_ModelA, m_selectedList);
		mainPanel.add (panel, "leading");

		JPanel buttonPanel = new JPanel ();
		buttonPanel.setLayout (new BoxLayout(buttonPanel,BoxLayout.Y_AXIS));
		// The glue above and below the buttons centres them vertically.
		buttonPanel.add (Box.createGlue());
		buttonPanel.add (m_AddBtn);
		buttonPanel.add (m_RemoveBtn);
		buttonPanel.add (Box.createGlue());
		mainPanel.add (buttonPanel, "middle");

		panel = new JPanel (new BorderLayout());
		panel.add (m_TitleB, "North");
		addListChooser(panel, m_ModelB, m_choicesList);
		mainPanel.add (panel, "trailing");
		
		add (mainPanel);
	}

	private void addListChooser(JPanel panel, PopModel model, ListChooser chooser)
	{
		//	Web skin with a sorted model shows a paged list, otherwise a scrolled list.
		if (AppContext.isWebSkin() && model instanceof HeadingsChooserPanel.SortedPopModel)
		{
			// Paging is turned on in the list's model before PaginatedListJPanel wraps the list.
			chooser.getModel().enablePaging();
			panel.add(new PaginatedListJPanel(chooser));
		}
		else
		{
			JScrollPane jsp = new JScrollPane (chooser);
			// An unfocusable scroll bar lets focus traversal go straight from one list to the
			// other.
			jsp.getVerticalScrollBar().setFocusable(false);
	        jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			panel.add (jsp);
		}
	}
	
	private void moveSelection (ListChooser fromList, ListChooser toList)
	{
		// The lead index is read before anything moves, so the source list can be reselected near
		// the same place afterwards.
		int nIndex = fromList.getSelectedIndex();
		// get all selected values
		List<PopModel.Entry> values = fromList.getSelectedValuesList();
		for (PopModel.Entry entry : values)
		{
			// Each entry is added to the target before it is removed from the source.
			toList.getModel().add(entry);
			fromList.getModel().remove(entry);
		}

		// select new item that has replaced value at nIndex (if any)
		int nSize = fromList.getModel().getSize();
		// If the mapped row is still inside the shrunken list it is kept; otherwise the last row
		// is chosen. For example, moving the last of 5 entries leaves 4, so row 4 is out of range
		// and row 3 is selected.
		int listRowIndex = fromList.getModel().getRelativeRow(nIndex);
		fromList.setSelectedIndex(listRowIndex < nSize && listRowIndex > -1 ? listRowIndex : nSize - 1);
	}


	/**
	 * Passes 42 to setFirstPreferredWidth and otherwise draws cells like PopListCellRenderer,
	 * apart from how selection is shown.
	 */
	private class ListChooserCellRenderer extends PopListCellRenderer
	{
		ListChooserCellRenderer (boolean bCodeFirst)
		{
			super (bCodeFirst);
			setFirstPreferredWidth(42);
		}

	  	/** 
	  	 * Return a component that has been configured to display the specified
	  	 * value. Selection is only shown while the list has the focus.
	  	 */
		public Component getListCellRendererComponent(JList list, 
														Object value,            // value to display
														int index,               // cell index
														boolean isSelected,      // is the cell selected
														boolean cellHasFocus)    // the list and the cell have the focus
	
		{
			// Cells of an unfocused list are drawn unselected, so only the list that has focus
			// shows a selection, which matches the one enabled button.
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected && list.hasFocus(), cellHasFocus);
			return comp;
		}
	
	}

	/**
	 * The action map keys shared by the input map entries and the actions in setupActionMap.
	 */
	private static final String MOVE_FOCUS = "$move_focus";
	private static final String MOVE_ELEMENT = "$move_element";
	
	private void setupActionMap ()
	{
		//	Set up input and action maps so that the right arrow will move
		//	the focus from the selected values list to the available values list
		//	and the ctrl-right arrow combination will move the selected items
		//	in the selected values list over to the available values list.
		//	The left arrow and ctrl-left arrow combinations do the same in
		//	the other direction.
		m_selectedList.getInputMap().put (KeyStroke.getKeyStroke (KeyEvent.VK_RIGHT, 0), MOVE_FOCUS);
		// With ctrl, the same arrow moves the selected entries instead of moving focus.
		m_selectedList.getInputMap().put (KeyStroke.getKeyStroke (KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK), MOVE_ELEMENT);
		m_choicesList.getInputMap().put (KeyStroke.getKeyStroke (KeyEvent.VK_LEFT, 0), MOVE_FOCUS);
		m_choicesList.getInputMap().put (KeyStroke.getKeyStroke (KeyEvent.VK_LEFT, InputEvent.CTRL_MASK), MOVE_ELEMENT);
		m_selectedList.getActionMap().put (MOVE_FOCUS, new FocusMove(m_choicesList));
		m_choicesList.getActionMap().put (MOVE_FOCUS, new FocusMove(m_selectedList));
		m_selectedList.getActionMap().put (MOVE_ELEMENT, new ElementMove(m_selectedList, m_choicesList));
		m_choicesList.getActionMap().put (MOVE_ELEMENT, new ElementMove(m_choicesList, m_selectedList));
	}

	public void actionPerformed (ActionEvent ae)
	{
		// Both buttons report here; the source decides which way entries move.
		Object obj = ae.getSource();
		if (obj == m_AddBtn)
		{
			// move items from choices that have been selected to selected
			moveSelection (m_choicesList, m_selectedList);
		}
		else if (obj == m_RemoveBtn)
		{
			// move items from selected that have been selected to choices
			moveSelection (m_selectedList, m_choicesList);
		}
	}

	/**
	 *  Requests the focus for the selected list or if it is not focusable
	 *  the available list. 
	 */
	public void requestFocus ()
	{
		// ListChooser is focusable only when it has entries, so an empty leading list sends focus
		// to the choices list.
		if (m_selectedList.isFocusable())
			m_selectedList.requestFocus();
		else
			m_choicesList.requestFocus();
	}

	/**
	 * Bound to a plain arrow key; it moves focus to the other list, and the focus listener then
	 * selects that list's first row if nothing is selected.
	 */
	private class FocusMove extends AbstractAction
	{
		private JComponent im_target;

		FocusMove (JComponent comp)
		{
			im_target = comp;
		}

		public void actionPerformed(ActionEvent e)
		{
			im_target.requestFocus ();
		}
	}

	public void keyPressed(KeyEvent e)
	{}
	
	public void keyTyped(KeyEvent e)
	{}
	
	public void keyReleased(KeyEvent e)
	{}


	/**
	 * Bound to ctrl+arrow; it does the same move as the button for its direction.
	 */
	private class ElementMove extends AbstractAction
	{
		private ListChooser im_from;
		private ListChooser im_to;

		ElementMove (ListChooser fromList, ListChooser toList)
		{
			im_from = fromList;
			im_to = toList;
		}

		public void actionPerformed(ActionEvent e)
		{
			moveSelection (im_from, im_to);
		}
	}

    
	/**
	 * A PaginatedJList that always uses a PaginatedPopComboBoxModel, draws a placeholder text
	 * while empty and searches every row when the user types a prefix.
	 */
	private class ListChooser extends PaginatedJList
	{
    	private boolean im_bCodeFirst;
		private String im_sEmptyText = null;

		ListChooser (PaginatedPopComboBoxModel model, boolean codeFirst)
		{
			super (model);
			im_bCodeFirst = codeFirst;
		}
		
        public PaginatedPopComboBoxModel getModel ()
        {
        	return (PaginatedPopComboBoxModel)super.getModel();
        }
    	
		void setEmptyText (String s)
		{
			im_sEmptyText = s;
		}
		
		/**
		 * Paint the list and, if the list has no entries, the empty text.
		 */
		public void paint(Graphics g)
		{
			super.paint(g);
			
			// isFocusable is false only when the model is empty, so the placeholder is drawn just
			// then, one font height down at x 0 in the disabled combo box colour; the old colour
			// is restored afterwards.
			if (!isFocusable() && im_sEmptyText != null)
			{
				Color c = g.getColor();
				g.setColor (UIManager.getColor ("ComboBox.disabledForeground"));
				g.drawString (im_sEmptyText, 0,
							  getFontMetrics(g.getFont()).getHeight());
				g.setColor (c);
			}
		}

		public boolean isFocusable()
		{
			// An empty list is skipped by focus traversal, so the focus listener and the key
			// bindings never act on it.
			return (getModel().getSize() > 0);
		}
    	
        /**
         * Find the next row (starting at startIndex) whose text starts with
         * prefix, ignoring case.
         * @see javax.swing.text.Position.Bias
         */
		@Override
        public int getNextMatch (String prefix, int startIndex, Position.Bias bias)
        {
            // The search uses actual rows through getActualSize and getElementAtActualRow, so
            // type-ahead can find entries that are not among the rows shown. When the model is
            // empty, every startIndex throws.
            PaginatedListModel model = (PaginatedListModel)getModel();
            int max = model.getActualSize();
            if (startIndex < 0 || startIndex >= max)
            {
                throw new IllegalArgumentException();
            }
            if (prefix == null)
            {
                throw new IllegalArgumentException();
            }
            // The prefix and each row's text are upper-cased, so the match ignores case.
            prefix = prefix.toUpperCase();
            
            // Search backwards?
            int increment = (bias == Position.Bias.Forward) ? 1 : -1;
    
            int index = startIndex;
            do
            {
                Object o = model.getElementAtActualRow(index);
                if (o != null)
                {
                    String s;
                    if (o instanceof String)
                        s = ((String)o).toUpperCase();
                    else
                    {
                    	if (o instanceof PopModel.Entry)
                    	{
                    		PopModel.Entry entry = (PopModel.Entry)o;
                        	// An entry is matched on its code or its description, following the
                        	// same bCodeFirst flag given to the renderer.
                        	s = im_bCodeFirst ? entry.getCode()
                        				   : entry.getDescription();
                        	if (s != null)
                        	    s = s.toUpperCase();
                    	}
                    	else
                    	{
                    	    s = o.toString();
                    	    if (s != null)
                    	        s = s.toUpperCase();
                    	}
                    }
                    if (s != null && s.startsWith(prefix))
                        return index;
                }
                // Adding max before the modulo wraps in both directions: with max 5, stepping back
                // from 0 gives (0-1+5)%5 = 4, and stepping forward from 4 gives 0. The loop stops
                // after one full cycle and then returns -1.
                index = (index + increment + max) % max;
            }
            while (index != startIndex);
            return -1;
        }    	
    }
}
