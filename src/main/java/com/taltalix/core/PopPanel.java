package com.taltalix.core;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.AppContext;
import com.taltalix.computil;
import com.taltalix.paging.PaginatedPopGridPanel;
import com.taltalix.sierraweb.ui.SWJTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import org.jdesktop.swingx.JXPanel;

/**
 * The PopPanel displays pop entries.
 */
public class PopPanel
	extends JPanel
	implements ItemListener, KeyListener
{
	/**
	 * Action command fired when Enter is released or a button is double-clicked.
	 */
	public static final String SUBMIT = "SUBMIT";
	public static final String SELECTED = "SELECTED";
	
	private static final boolean DEBUG = false;
	
	private boolean isPagingEnabled = false;

	/** the data model for this panel */
	protected PopModel m_model;

	private int m_nInitialIndex;
	
	private ButtonGroup m_buttonGroup;
	private List m_buttons;
	private JTabbedPane m_tabpane;
	private int m_gridColumns;
	private int m_visibleRows;

	private boolean m_bPacked;
	private int m_selectedIndex = -1;
	private Timer m_keyTimer;
	private StringBuffer m_lastKeys;
	private Map m_selectors;
	private MouseListener m_mouseListener;

	/**
	 * Creates an empty PopPanel; the model is set with setModel
	 */
	public PopPanel()
	{
		super(new BorderLayout());
		
		// Ctrl+T moves to the next tab and wraps from the last tab to the first; with 3 tabs,
		// index 2 goes to 0.
		registerKeyboardAction(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (m_tabpane != null)
					{
						int i = m_tabpane.getSelectedIndex();
						int cnt = m_tabpane.getTabCount();

						m_tabpane.setSelectedIndex((i == cnt - 1) ? 0 : i + 1);
					}
				}
			}
			,KeyStroke.getKeyStroke("control released T"), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
		);

		// Ctrl+Shift+T moves to the previous tab and wraps from the first tab to the last; index 0
		// goes to cnt - 1.
		registerKeyboardAction(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (m_tabpane != null)
					{
						int i = m_tabpane.getSelectedIndex();
						int cnt = m_tabpane.getTabCount();

						m_tabpane.setSelectedIndex((i > 0) ? i - 1 : cnt - 1);
					}
				}
			}
			,KeyStroke.getKeyStroke("control shift released T"), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
		);

		// Enter fires SUBMIT on release, and it works while any descendant, such as a grid button,
		// has focus.
		registerKeyboardAction(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					fireActionEvent(SUBMIT);
				}
			}
			,KeyStroke.getKeyStroke('\n', 0, true), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
		);
				
		// One shared instance, so uninstallButton can remove the same listener that installButton
		// added.
		m_mouseListener = new DoubleClicker();
	}

	/**
	 * Set the model to use for this panel
	 * @param model the model to use for this panel
	 */
	public void setModel(PopModel model)
	{
		setModel(model, -1);
	}
	
	/**
	 * Set the model to use for this panel
	 * @param model the model to use for this panel
	 * @param iInitial the index of the initially selected item
	 */
	public void setModel(PopModel model, int iInitial)
	{
		m_model = model;
		m_nInitialIndex = iInitial;

		// Clearing the flag makes pack recompute and store the preferred size and grid metrics for
		// the new model; iInitial -1 selects nothing.
		m_bPacked = false;
		pack();
	}

	/**
	 * Request the focus.
	 */
	public void requestFocus()
	{

		GridButton b = getSelectedButton();
		// With no selection, focus falls back to the first button.
		if (b == null) b = (GridButton) m_buttons.get(0);
		makeVisible(b);
		b.requestFocus();
	}
	
	/**
	 * Gets the currently selected entry
	 * @return the currently selected entry
	 */
	public PopModel.Entry getSelectedEntry()
	{
		GridButton b = getSelectedButton();
		return (b != null) ? b.m_entry : null;
	}
	
	public List<PopModel.Entry> getSelectedEntryList()
	{
		if (m_buttons == null) return null;
		List<PopModel.Entry> entries = new Vector<PopModel.Entry>();
		Iterator iter = m_buttons.iterator();
		while (iter.hasNext())
		{
			GridButton b = (GridButton) iter.next();
			if (b.isSelected()) entries.add(b.m_entry);
		}
		return entries;
	}

	/**
	 * Gets the currently selected button
	 * @return the currently selected button
	 */
	protected GridButton getSelectedButton()
	{
		// m_selectedIndex stays -1 until a button sends a SELECTED item event; an out-of-range
		// index gives null.
		if (m_selectedIndex >= 0 && m_selectedIndex < m_buttons.size())
		{
			return (GridButton) m_buttons.get(m_selectedIndex);
		}
		return null;
	}

	/**
	 * Get the index of the currently selected tab
	 * @return the index of the currently selected tab
	 */
	private int getSelectedTab()
	{
		return (m_tabpane != null) ?
			m_tabpane.getSelectedIndex() : -1;
	}

	/**
	 * Adds an item to the button group
	 */
	protected GridButton addButton(PopModel.Entry entry, int page, int row, int column)
	{
		GridButton btn = new GridButton(entry, page, row, column);

		// keep a list of our buttons for selecting with the keyboard
		if (m_buttons == null) m_buttons = new Vector();
		// m_buttons is kept in model order, so the arrow-key arithmetic in adjustSelection maps to
		// grid positions.
		m_buttons.add(btn);

		// create the button group for exclusive selection
		if (m_buttonGroup == null) m_buttonGroup = new ButtonGroup();
		m_buttonGroup.add(btn);
		
		return btn;
	}
	
	/**
	 * Hook the button for listening to item state changes
	 */
	protected void installButton(GridButton btn)
	{
		// add listeners
		btn.addItemListener(this);
		btn.addKeyListener(this);
		btn.addMouseListener(m_mouseListener);
	}

	/**
	 * Removes a button from the button group and from our list of active buttons
	 */
	protected void removeButton(GridButton b)
	{
		if (m_buttons != null) m_buttons.remove(b);
		if (m_buttonGroup != null) m_buttonGroup.remove(b);
		uninstallButton(b);
	}

	/**
	 * Unhooks a button from listening to item state changes
	 */
	protected void uninstallButton(GridButton btn)
	{
		// remove listeners
		btn.removeItemListener(this);
		btn.removeKeyListener(this);
		btn.removeMouseListener(m_mouseListener);
	}

	/**
	 * Calculate the selector key based on data row and column positions
	 * @param row the row position
	 * @param column the column position
	 * @return a string representing the hot key
	 */
	protected String getSelector(int row, int column)
	{
		// Row is 1-based and column 0-based, so row 1, column 0 gives "a1" and row 2, column 2
		// gives "b3".
		char[] chars = new char[2];
		chars[0] = (char) ('a' + (row - 1));
		chars[1] = (char) ('1' + column);
		return new String(chars);
	}

	/**
	 * Make the specified component visible in the scroll pane viewport
	 * @param c the JComponent to make visible
	 */
	public void makeVisible(JComponent c)
	{
		Rectangle visiRect = c.getVisibleRect();
		// Scrolls only when the component is partly hidden, and widens the rectangle by one row
		// above and below so neighbours show too.
		if (visiRect.height < c.getHeight())
		{
			visiRect.y -= c.getHeight(); // scroll one row up
			visiRect.height += 2 * c.getHeight(); // make room for two rows
			c.scrollRectToVisible(visiRect);
		}
	}

	/**
	 * Adjusts the current selection by the specified amount
	 * @param amount amount to adjust the selection
	 */
	private void adjustSelection(int amount)
	{
		// Does nothing when there is no selection, when the target is out of range, or when the
		// target is on another tab page. Selecting b2 fires itemStateChanged, which updates
		// m_selectedIndex.
		if (m_selectedIndex < 0) return;
		int newIndex = m_selectedIndex + amount;
			
		if( newIndex >= 0 && newIndex < m_buttons.size() )
		{
			// page up/dn
			GridButton b1 = (GridButton) m_buttons.get(m_selectedIndex);
			GridButton b2 = (GridButton) m_buttons.get(newIndex);

			// only adjust the selection if the sections are the same
			if( b1.m_page == b2.m_page )
			{
				b2.setSelected(true);
			}
		}
	}

	/**
	 * Removes all components from this component.  Also clears the button group and list.
	 */
	public void removeAll()
	{
		super.removeAll(); // remove all added components
		if( m_tabpane != null )
		{
			m_tabpane.removeAll(); // remove all components
			m_tabpane = null;
		}
		m_selectedIndex = -1;

		if (m_buttons != null)
		{
			Iterator iter = m_buttons.iterator();
			while (iter.hasNext()) uninstallButton((GridButton) iter.next());
			m_buttons.clear();
			m_buttonGroup = null;
		}
		
		if (m_selectors != null)
		{
			m_selectors.clear();
		}
	}
	
	/**
	 * Initializes the component with default buttons
	 */
	protected void pack()
	{
		pack(-1);
	}
	
	/**
	 * Initializes the component with default buttons
	 */
	protected void pack(int gridColumns)
	{
		removeAll();
		
		// -1 means use the model's column count.
		if (gridColumns < 0)
		{
			gridColumns = m_model.getColumnCount();
		}
		
		int gridRows = 0;
		int gridRowIndex = 0;
		int buttonCnt = 0;

		JXPanel box = null;
		JXPanel groupPanel = null;
		JXPanel gridPanel = null;

		String pageHeader = null;
		String lastPageHeader = null;
		String groupHeader = null;
		String lastGroupHeader = null;
		
		int cnt = m_model.size();
		for (int i = 0; i < cnt; i++)
		{
			pageHeader = m_model.getPageHeader(i);
			groupHeader = m_model.getGroupHeader(i);

			// set up new tab
			if (i == 0 || (pageHeader != null && !pageHeader.equals(lastPageHeader)))
			{
				gridRowIndex = 0;
				
				if (groupPanel != null) // fill the last tab
				{
					// Rows are ceil(buttonCnt / gridColumns), so 7 buttons in 3 columns give 3
					// rows.
					gridRows = ((buttonCnt - 1) / gridColumns) + 1;
					gridPanel.setLayout(new GridLayout(gridRows, gridColumns));
					box.add(groupPanel);
					groupPanel = null;
				}

				box = new JXPanel();
				box.setScrollableTracksViewportHeight(false);
				box.setScrollableTracksViewportWidth(true);
				box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
				
				JScrollPane sp = new JScrollPane(box);
				sp.setComponentOrientation(computil.getDefaultComponentOrientation());


				// An empty or null page header puts the scroll pane straight on this panel instead
				// of in a tab.
				if (pageHeader != null && pageHeader.length() > 0)
				{
					if (m_tabpane == null)
					{
						if(!AppContext.isWebSkin()) {
							m_tabpane = new JTabbedPane();
						} else {
							m_tabpane = new SWJTabbedPane();
						}
						m_tabpane.addKeyListener(this);
					}
					
					m_tabpane.addTab(pageHeader, null, sp);
					lastPageHeader = pageHeader;
				}
				else
				{
					add(sp);
				}
			}
			
			// set up new group
			if (i == 0 || groupPanel == null || (groupHeader != null && !groupHeader.equals(lastGroupHeader)))
			{
				if (groupPanel != null) // fill the last section
				{
					gridRows = ((buttonCnt - 1) / gridColumns) + 1;
					gridPanel.setLayout(new GridLayout(gridRows, gridColumns));
					box.add(groupPanel);
				}

				buttonCnt = 0;

				groupPanel = new JXPanel(new BorderLayout());

				// Provisional row count sized for the whole model. Groups closed above get a count
				// from their own buttons.
				gridRows = (m_model.size() - 1) / gridColumns + 1;

				// Web skin with more than 20 entries and no tabs uses a paged grid, with its
				// paging controls docked at the bottom.
				if (AppContext.isWebSkin() && m_model.size() > 20 && m_tabpane == null) {
                    gridPanel = new PaginatedPopGridPanel(gridColumns);
                    add(((PaginatedPopGridPanel)gridPanel).createControlPanel(), BorderLayout.SOUTH);
                    isPagingEnabled = true;
				} else {
					gridPanel = new JXPanel() {
						public void paint(Graphics g) {
							super.paint(g);
							AppContext.fixPopPanel(this);
						}
					};
					gridPanel.setLayout(new GridLayout(gridRows, gridColumns));
				}
				
				if (groupHeader != null)
				{
					groupPanel.add(computil.getJLabel(groupHeader), BorderLayout.NORTH);
				}
				lastGroupHeader = groupHeader;
				groupPanel.add(gridPanel, BorderLayout.CENTER);

				// Incremented before the first button, so the first row's selector letter is 'a'.
				gridRowIndex++;
			}

			// get data to make the new button
			PopModel.Entry entry = m_model.getEntry(i);
			// Index of the tab being filled, or -1 when there are no tabs.
			int page = (m_tabpane != null) ? (m_tabpane.getTabCount() - 1) : -1;

			// create the button
			GridButton b = addButton(entry, page, gridRowIndex, buttonCnt % gridColumns);

			// hook up listeners
			installButton(b);

			// if requested, select initial button
			if (i == m_nInitialIndex)
			{
				b.setSelected(true); // set the correct item selected
				
				// if I select the button in a page in a tabbed pane, I have to set the page
				if (m_tabpane != null)
				{
					// The initial button must be on the visible tab, so its page is selected too.
					m_tabpane.setSelectedIndex(page);
				}
			}
			
			// store the selector key for quick key based selection lookups
			String selectorKey = b.m_selector;
			// The page suffix keeps equal selectors on different tabs apart; "a1" on tab 2 becomes
			// "a12". keyPressed appends the same suffix. A duplicate key replaces the earlier
			// button.
			if (page >= 0) selectorKey += String.valueOf(page);
			if (m_selectors == null) m_selectors = new Hashtable();
			m_selectors.put(selectorKey, b);

			// add the button to the current group
			gridPanel.add(b);

			buttonCnt++;
			if (buttonCnt % gridColumns == 0) gridRowIndex++;
		}
		
		// need to hook up last group to box
		if (box != null)
		{
			if (!(gridPanel instanceof PaginatedPopGridPanel))
			{
				gridRows = ((buttonCnt - 1) / gridColumns) + 1;
				gridPanel.setLayout(new GridLayout(gridRows, gridColumns));
			}
			box.add(groupPanel);
		}

		if (m_tabpane != null) add(m_tabpane);
		
		Dimension preferred = getPreferredSize();
		// Too wide: rebuild with as many columns as fit in 560 px. For example, 900 px over 6
		// columns is 150 px each, so 560/150 = 3 columns. The inner call sets m_bPacked, so this
		// outer call skips the sizing below.
		if (preferred.width > 630 && gridColumns > 1)
		{
			gridColumns = 560 / (preferred.width / gridColumns);
			if (gridColumns < 1) gridColumns = 1;
			pack(gridColumns);
		}
		
		if (!m_bPacked)
		{
			m_bPacked = true;

			// Height is capped at 350 with 60 px extra width for the scrollbar. Otherwise 40 px is
			// added for decorations.
			if (preferred.height > 350)
			{
				preferred.width += 60; // add enough room for the scrollbar
				preferred.height = 350; // limit to 350
			}
			else
			{
				preferred.width += 40; // add enough room for the panel decorations
			}
			m_gridColumns = gridColumns;
			// Rows per page for Page Up/Down; a height of 350 gives 11.
			m_visibleRows = preferred.height / 30;

			setPreferredSize(preferred);
		}
	}

	/**
	 * Invoked when a button is selected.  Ensures that the selected button is visible
	 * @param e the itemEvent that occurred
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getItem() instanceof GridButton)
		{
			GridButton b = (GridButton) e.getItem();
			int stateChange = e.getStateChange();

			if (stateChange == ItemEvent.SELECTED)
			{
				m_selectedIndex = m_buttons.indexOf(b);

				// first, make sure the newly selected button is visible
				makeVisible(b);

				// dispatch focus to button if it is on the active tab
				if (b.isShowing()) b.requestFocus();
			}
			else
			{
				// Clears the leftover rollover highlight on the deselected button.
				b.getModel().setRollover(false);
			}
		}
	}

	/**
	 * does nothing
	 * @param e the keyEvent that occurred
	 */
	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * does nothing
	 * @param e the keyEvent that occurred
	 */
	public void keyReleased(KeyEvent e)
	{
	}


	/**
	 * Adjusts the viewport in response to the page up/page down keys
	 * Also selects a button in response to a key stroke
 	 * @param e the keyEvent that occurred
	 */
	public void keyPressed(KeyEvent e)
	{
		// Alt combinations are left for mnemonics.
		if (e.isAltDown()) return;

		int increment = 0;
		switch (e.getKeyCode())
		{
		case KeyEvent.VK_LEFT:
			increment = -1;
			break;
		case KeyEvent.VK_RIGHT:
			increment = 1;
			break;
		case KeyEvent.VK_UP:
			// Up and Down move one grid row through m_buttons; with 3 columns, Up moves the index
			// by -3.
			increment = -m_gridColumns;
			break;
		case KeyEvent.VK_DOWN:
			increment = m_gridColumns;
			break;
		case KeyEvent.VK_PAGE_UP:
			increment = -(m_gridColumns * m_visibleRows);
			break;
		case KeyEvent.VK_PAGE_DOWN:
			increment = (m_gridColumns * m_visibleRows);
			break;
		}
		// Navigation keys are consumed and do not feed the selector buffer.
		if (increment != 0)
		{
			adjustSelection(increment);
			e.consume();
			return;
		}
		
		// Typed characters accumulate. An exact selector match (with the tab suffix) is selected;
		// otherwise the first button on the current tab whose selector starts with the typed text
		// is.
		if (m_lastKeys == null) m_lastKeys = new StringBuffer();
		if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
		{
			m_lastKeys.append(e.getKeyChar());
		}
		
		String s = m_lastKeys.toString();
		String selectorKey = s;
		if (getSelectedTab() >= 0)
		{
			selectorKey += String.valueOf(getSelectedTab());
		}
		
		Object obj = m_selectors.get(selectorKey);
		if (obj instanceof AbstractButton)
		{
			((AbstractButton) obj).setSelected(true);
		}
		else
		{
			Iterator iter = m_buttons.iterator();
			while (iter.hasNext())
			{
				GridButton gb = (GridButton) iter.next();
				// Selectors are stored lowercase, so under the web skin the typed prefix is
				// lowercased before matching.
				if (gb.m_selector.startsWith(AppContext.isWebSkin() ? s.toLowerCase() : s) && gb.m_page == getSelectedTab())
				{
					gb.setSelected(true);
					break;
				}
			}
		}
		
		if (m_keyTimer == null)
		{
			// After a 650 ms pause, an exact match is tried once more and the buffer is cleared.
			// Each keystroke restarts the wait.
			m_keyTimer = new Timer(650, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String s = m_lastKeys.toString();
					if (getSelectedTab() >= 0)
					{
						s += String.valueOf(getSelectedTab());
					}
					Object obj = m_selectors.get(s);
					if (obj instanceof AbstractButton)
					{
						((AbstractButton) obj).setSelected(true);
					}
					m_lastKeys.setLength(0);
					m_keyTimer.stop();
				}
			});
			m_keyTimer.start();
		}
		else
		{
			m_keyTimer.restart();
		}
	}

	/**
	 * A toggle button used in the PopPanel to handle pop entries.
	 */
	protected class GridButton extends JToggleButton
	{
		/** the entry associated with this button */
		private PopModel.Entry m_entry;
		
		private String m_selector;
		private String m_selectorLabel;

		private int m_page;

		/**
		 * Creates and initializes a GridButton to show the specified Entry
		 * @param entry the data entry that this button represents
		 */
		protected GridButton(PopModel.Entry entry, int page, int row, int column)
		{
			// The label keeps the selector's case for display; m_selector is lowercased for
			// matching.
			super(entry.getDescription());
			setVerticalAlignment(BOTTOM); // position text at the bottom, below the hot key
			m_entry = entry;
			setActionCommand(entry.getCode());
			m_page = page;
			
			String s = entry.getSelectorCode();
			if (s == null) s = getSelector(row, column);
			
			m_selectorLabel = s.trim();
			m_selector = m_selectorLabel.toLowerCase();

			Dimension d = getPreferredSize();
			// One third taller to fit the hot key above the text; 24 px becomes 32 px.
			d.height += (d.height / 3); // make it taller so there's room for the hot key

			// make it wider if we need room for the selector key
			// this creates a bit of a white space, but at least we can be sure
			// it doesn't overlap the description
			JLabel b = new JLabel(m_selector);
			// At least as wide as the selector text, so the two never overlap.
			d.width = Math.max(d.width, b.getPreferredSize().width);
			
			setPreferredSize(d);
		}

		public String toString()
		{
			return
				"(" + m_entry.getCode() + ", " + m_entry.getDescription() +
				"(on page: " + m_page + ", m_selector: " + m_selector +"))";
		}

		/**
		 * Displays the button with the selection key in very small text at the upper leading corner
		 * @param g the graphics context to paint with
		 */
		public void paint(Graphics g)
		{
			super.paint(g);
			Font f = g.getFont();
			// The selector is drawn 4 points smaller than the button font, and the font is
			// restored afterwards.
			g.setFont(f.deriveFont(f.getSize() - 4));

			int x = 3;
			int y = 13;
			
			int width = getWidth();

			if (computil.getDefaultComponentOrientation().isLeftToRight())
			{
				g.drawString(m_selectorLabel, x, y);
			}
			else
			{
				
				FontRenderContext frc = new FontRenderContext(null, false, false);
				Rectangle2D rec = f.getStringBounds(m_selectorLabel, frc);
				// Right-to-left places the selector 17 px from the trailing edge, measured with
				// the normal font and clamped to 3 px.
				x = (int) (width - rec.getWidth() - 17);
				
				// guard against selectors that can't fit in the allocatd space
				if( x < 3 ) x = 3;
				
				g.drawString(m_selectorLabel, x, y);
			}
			g.setFont(f);
		}
	}

	/**
	 * Calls doClick on the button under the mouse when the user double clicks.
	 */
	private class DoubleClicker
		extends MouseAdapter
	{
		/**
		 * Calls doClick on the button under the mouse when the user double clicks.
		 * @param e the mouseEvent that occurred
		 */
		public void mouseClicked(MouseEvent e)
		{
			if (e.getClickCount() == 2)
			{
				final Object source = e.getSource();
				if (source instanceof AbstractButton)
				{
				    // In the web skin under AjaxSwing, the client is marked busy before the
				    // submit.
				    if(AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
				        ClientAgent agent = ClientAgent.getCurrentInstance();
				        if(agent != null) {
				            agent.setBusy();
				        }
				    }
					// The click runs before SUBMIT, so listeners see the double-clicked entry
					// already selected.
					AppContext.routeToEventQueue(
						new Runnable()
						{
							public void run()
							{
								((AbstractButton) source).doClick();
								fireActionEvent(SUBMIT);
							}
						}
					);
				}
			}
		}
	}
	
	
	////////////////////////////////////////////////////////////
	// ActionEvent handling:
	//
	
	protected void fireActionEvent(String sAction)
	{
		ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
		Object[] listeners = listenerList.getListenerList();
		// The listener array holds (class, listener) pairs, walked back to front, so the listener
		// added last is notified first.
		for (int i = listeners.length - 2; i >= 0; i-=2)
		{
			if (listeners[i] == ActionListener.class)
			{
				((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
			}
		}
	}
	
	/**
	 * Adds an ActionListener to the panel.
	 * @param l the listener to receive action events from this panel
	 */
	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	/**
	 * Removes an ActionListener from the panel.
	 *
	 * @param l the listener to remove
	 */
	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}
}
