package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
			iiisearchlist () - same as iiisearchlist(3, ListSelectionModel.SINGLE_SELECTION)
			iiisearchlist (int nVisibleRows, int nSelectionMode) - same as iiisearchlist (nVisibleRows, nSelectionMode, true)
			iiisearchlist (int nVisibleRows, int nSelectionMode, boolean bShowEditList) - constructor
			setSelectZeroethElementFalse() - stops the first List element from being selected automatically when nothing is selected
			setIsExactSelectionOnlyTrue() - clears the List selection when the typed text does not match the selected entry
			setSelectNearestEntry (boolean bSetNearestEntry) - when the typed text matches no entry, selects the entry just before the first one that sorts after it (or the last entry)
			getSelectedIndex() - returns the selected List index
			setSelectedIndex(int index) - sets the selected List index
			getField() - get the edit field
			setFocusLostFireAction(boolean bfireAction) - does nothing
			setEditColumnLen(int) - sets the Scrollbox text field size
			setEditMaxTextLen(int) - sets the Scrollbox textfield max allowable text size
			sortData() - sorts the List entries
			setSortData(boolean) - sets sortData value
			setExactFalse() - getCode() and getText() return the edit field text instead of the selected entry
			setImmediateSelection(bIsImmediateSelection) - sets if immediate selection should be enabled
			setSortByCode(boolean bSortByCode)
			isSortByCode() 
			setTextFieldContents(String text) - sets the edit field text and selects the first matching entry in the model
			listmodel.setDelimiter(String delim) - a set of characters which separate the List code from description. Default:  2 spaces.
			listmodel.getCode() - returns the selected List element Code
			listmodel.getText() - returns the selected List element Code, or its description when there are no codes
			setEnableNone( boolean bEnableNone)
			isNoneEnabled()
			setListItem(String) - Private:  searches for a match in the List and highlights the selected List item if found 
 */

public class iiisearchlist extends JPanel implements KeyListener, ListSelectionListener, ActionListener, MouseListener, iiifld {
	// Action "codes"
	public static final String MULTI = "multi";
	/**
	 * The trailing space is part of the code. Entries are compared to it with equals, so "none"
	 * without the space is an ordinary code.
	 */
	public static final String NONE = "none ";
	public static final String ENTERPRESSED = "enterpressed";
	public static final String CTRL_ENTERPRESSED = "ctrl_enterpressed";
	public static final String FOCUS_LOST = "focus_lost";
	public static final String ITEM_SELECTED = "itemselected";
	public static final String LIST_DOUBLECLICKED = "listdoubleclicked";

	static public final String DEFAULT_DELIMETER = "  ";
	/**
	 * This equals MouseEvent.BUTTON1_MASK.
	 */
	static public final int LEFT_MOUSE_BTN = 16; // from MouseEvent

	protected iiitextfield m_Edit = null;
	private JList m_List = null;
	private JScrollPane m_Scroll = null;
	private listmodel m_Model = null;
	private Vector m_Data = null;
	private boolean m_bDataIsSorted = false;
	private boolean m_bExact = true;
	private boolean m_bIsImmediateSelection = false;
	private boolean m_bSortByCode = true;
	private boolean m_bEnableNone = false;
	private boolean m_bSelectZeroethElement = true; // set to false ONLY if you want to prevent the first List item from always being seleted
	private boolean m_bIsExactSelectionOnly = false;
	private int m_nSelectionMode = 0;
	private boolean m_bSelectNearestEntry = false; // by default, the "nearest" entry is not selected.
	private boolean m_bSortData = false;

	private String name;

	// inner class used for sorting keys which are not numeric
	static class CaseInsensitiveAlphaSort implements Comparator {
		/**
		 * Compares element [0] of the pairs built by combine, ignoring case.
		 */
		public int compare(Object obj1, Object obj2) {
			Object[] data = (Object[]) obj1;
			String key1 = (String) data[0];
			data = (Object[]) obj2;
			String key2 = (String) data[0];
			return key1.toLowerCase().compareTo(key2.toLowerCase());
		}
	}
	static class CaseInsensitiveAlphaSortByDesc implements Comparator {
		public int compare(Object obj1, Object obj2) {
			Object[] data = (Object[]) obj1;
			String key1 = (String) data[1];
			data = (Object[]) obj2;
			String key2 = (String) data[1];
			return key1.toLowerCase().compareTo(key2.toLowerCase());
		}
	}

	// inner class used for sorting keys which are numeric
	static class NumericCodeSort implements Comparator {
		/**
		 * This is reached only after isKeyNumeric accepted every key, so parseInt does not throw
		 * here.
		 */
		public int compare(Object obj1, Object obj2) {
			Object[] data = (Object[]) obj1;
			String key1 = (String) data[0];
			data = (Object[]) obj2;
			String key2 = (String) data[0];
			return (Integer.parseInt(key1) - Integer.parseInt(key2));
		}
	}

	// a generic search list with no opcode
	public iiisearchlist() {
		this(3, ListSelectionModel.SINGLE_SELECTION);
	}

	public iiisearchlist(int nVisibleRows, int nSelectionMode) {
		// a generic search list with no opcode
		this(nVisibleRows, nSelectionMode, true);
	}

	public iiisearchlist(int nVisibleRows, int nSelectionMode, boolean bShowEditList) {
		m_Edit = new iiitextfield() {
			/**
			 * Overrides default setText to skip the update
			 * when there is no actual change to the text.
			 */
			public void setText(String s) {
				// Setting the same text again is skipped, which leaves the document, caret and
				// selection untouched. Null still reaches super.
				if( s != null && s.equals( super.getText() ) ) {
					return; // no change to model
				}
				super.setText(s);
			}
		};
		m_Edit.setColumns(20);
		m_Edit.addKeyListener(this);
		m_Edit.addActionListener(this);

		m_Model = new listmodel();
		m_List = new JList(m_Model);

		m_nSelectionMode = nSelectionMode;
		m_List.setSelectionMode(m_nSelectionMode);

		m_List.setVisibleRowCount(nVisibleRows);
		m_List.addListSelectionListener(this);
		m_List.addMouseListener(this);
		m_List.addKeyListener(this);
		m_Scroll = new JScrollPane(m_List);

		setLayout( new BorderLayout() );
		add(m_Edit, "North");
		if (!bShowEditList) {
			m_Edit.setVisible(false);
		}
		add(m_Scroll, "Center");
	}

	public void paint( Graphics g ) {
		super.paint(g);
		// Added to set a default selection in the scrollbox, if
		// the user has not selected an element in the list.
		// BUT, we don't want to do this every time, or we will lose a selected value
	   // when tabbing off the scrollbox.

		if ( m_List.isSelectionEmpty() && m_bSelectZeroethElement ) {
			// This runs on every repaint while nothing is selected, so row 0 becomes the selection
			// as soon as the list has entries.
			ListModel lm = m_List.getModel();
			if ( lm.getSize() > 0 ) {
				String firstElement = lm.getElementAt(0).toString();
				setTextFieldContents(firstElement);
				m_List.setSelectedIndex(0);

				if (m_Edit != null) {
					m_Edit.selectAll();
				}
			}
		}
	}
	
	public void clear() {
		// Row 0, when the list has entries, is selected before the field is cleared, and
		// requestFocus then selects the field text.
		if (m_Model.getSize() > 0) {
			setSelectedIndex(0);
		}
		m_Edit.setText("");

		requestFocus();
	}		

	public int getSelectedIndex() {
		return m_Model.getSelectedIndex();
	}
	/**
	 * Negative indexes are ignored, so this cannot clear the selection; clearListSelectionIndex
	 * does that. The JList and the model keep separate indexes, so both are set.
	 */
	public void setSelectedIndex(int nIndex) {
		if (nIndex >= 0) {
			m_List.setSelectedIndex(nIndex);			
			m_Model.setSelectedIndex(nIndex);
			m_Scroll.getViewport().setViewPosition(m_List.indexToLocation(nIndex));
		}		
	}
	public listmodel getModel() {
		return m_Model;
	}
	public ListSelectionModel getSelectionModel() {
		return m_List.getSelectionModel();		
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		if( name != null ) {
			this.name = name;
		} else {
			this.name = "";
		}
	}
	
	public boolean fieldTextIsValid() {
		// Only the first whitespace-separated token counts, and it must be at most 5 characters.
		// For "ab12  Main", "ab12" is checked against each code, trimmed and lowercased.
		String text = m_Edit.getText().toLowerCase();
		if (text.length() <= 0) {
			return false;
		}
		StringTokenizer tokens = new StringTokenizer(text);
		if (tokens.hasMoreTokens() == false) {
			return false;
		}
		text = tokens.nextToken();
		if (text.length() > 5) {
			return false;
		}
		Vector codes = getModel().getCodeVector();
		if (codes == null) {
			return false;
		}
		for (int i=0, size=codes.size(); i<size; i++) {
			String code = (String) codes.get(i);
			if (code.trim().toLowerCase().equals(text)) {
				return true;
			}
		}
		return false;
	}

	public void setSelectionMode (int nSelectionMode ) {
		m_nSelectionMode = nSelectionMode;
		m_List.setSelectionMode( m_nSelectionMode);	
	}
	public int getSelectionMode() {
		return m_nSelectionMode;
	}

	public void setVisibleRowCount(int nRows) {
		m_List.setVisibleRowCount(nRows);		
	}	
	public void setSelectZeroethElementFalse () {
		m_bSelectZeroethElement = false;
	}
	public void setIsExactSelectionOnlyTrue () {
		m_bIsExactSelectionOnly = true;
	}
	public void setSelectNearestEntry( boolean bNearest ) {
		m_bSelectNearestEntry = bNearest;
	}
	public void setSortData (boolean bSort) {
		m_bSortData = bSort;
		// Sorting happens at once only if both vectors are present and the data is not yet marked
		// sorted.
		if ( m_bSortData && ! m_bDataIsSorted && m_Model.getCodeVector() != null && m_Model.getDescVector() != null) {
			sortData();
		}		
	}
	public void setExactFalse() {
		m_bExact = false;
	}
	public void setTextFieldContents(String text) {
		if (text != null && text.length() > 0) {
			m_Edit.setText(text);
			// This matches the model's display strings case-sensitively and moves only the model
			// index, not the JList highlight. No match selects row 0. Null or empty text is
			// ignored.
			int match_index = m_Model.find_match(text);
			if (match_index >= 0) {
				m_Model.setSelectedIndex(match_index);
			} else {
				m_Model.setSelectedIndex(0);
			}
		}
	}		

	// iiifld interface
	public void setEnabled(boolean b) {
		m_Edit.setEnabled( b );
		m_List.setEnabled( b );
	}
	public void setText(String s) {
		m_Model.setText(s);
	}
	public String getText() {
		return m_Model.getText();
	}
	public Component getComponent() {
		return this;
	}
	public void setCode (String s) {
		m_Model.setCode(s);
	}
	public String getCode() {
		return m_Model.getCode();
	}
	public String getCodes() {
		return m_Model.getCodes();
	}
	public JTextField getField() {
		return m_Edit;
	}
	public int getEditLen() {
		return m_Edit.getText().length();
	}
	public int getEditSelectedTextLen() {
		return (m_Edit.getSelectedText()!=null)?m_Edit.getSelectedText().length() : 0;
	}
	public void setFocusLostFireAction(boolean bfireAction) {
	}
	public void setEditColumnLen(int len) {
		if (len >= 0) {
			m_Edit.setColumns(len);
		}
	}
	public void setEditMaxTextLen(int len) {
		// -1 and up are passed on; anything below -1 is ignored.
		if (len >= -1) {
			m_Edit.setMaxLength(len);
		}
	}
	public void requestFocus() {
		m_Edit.selectAll();
		m_Edit.requestFocus();
		m_Edit.selectOnPaint(2);
		AppContext.updatePage();
	}

	public void setCodeVector(Vector data, boolean bExact) {
		m_Model.setCodeVector(data, bExact);
	}
	public void setDescVector(Vector data) {
		m_Model.setDescVector(data);
	}
	public void setDataVectors(Vector codes, Vector descs, boolean bExact) {
		m_Model.setCodeVector(codes, bExact);
		m_Model.setDescVector(descs);
		if (m_bSortData) {
			sortData();
		}
	}	 
	public  void sortData() {
		m_Model.sortData();
		m_bDataIsSorted = true;
	}	
	public void setImmediateSelection(boolean bIsImmediateSelection) {
		m_bIsImmediateSelection = bIsImmediateSelection;
	}
	public void setSortByCode(boolean bSortByCode) {
		m_bSortByCode = bSortByCode;
	}
	public boolean isSortByCode() {
		return m_bSortByCode;
	}
	protected boolean isMutable() {
		return true;
	}
	private void setListItem(String sItem) {
		/*
			Added these items to prevent a null pointer exception
			if no data has yet been added to the object prior to
			entry of the opcode.
		*/
		if (isSortByCode()) {
			// The vector is looked up once and kept in m_Data until the model is given new
			// vectors. With sort by code, descriptions are
			// used when there are no codes.
			if (m_Data == null) {
				m_Data = m_Model.getCodeVector();
				if (m_Data == null) {
					m_Data = m_Model.getDescVector();
					if (m_Data == null) {
						return;
					}
				}
			}
		} else {
			if (m_Data == null) {
				m_Data = m_Model.getDescVector();
				if (m_Data == null) {
					return;
				}
			}
		}

		/* Don't highlight anything if the list is empty */
		if (m_Data.size() == 0) {
			return;
		}

		// Empty text highlights row 0 when allowed, scrolls to the top and clears the field.
		int nLength = sItem.length();
		if (nLength == 0) {
			if (m_bSelectZeroethElement) {
				m_List.setSelectedIndex(0);
			}
			m_List.ensureIndexIsVisible(0);
			m_Edit.setText("");
			return;
		}

		String sListItem = null;
		int nNumList = m_Data.size();

		for (int i=0; i < nNumList; i++) {
			sListItem = (String) m_Data.elementAt(i);
			String s = sListItem;
			// Entries shorter than the typed text can never match. The match is a case-insensitive
			// prefix, so typing "ab" selects "ABC".
			if (sListItem.length() >= nLength) {
				sListItem = sListItem.substring(0, nLength);
				if (sListItem.toLowerCase().equals(sItem.toLowerCase())) {
					m_List.setSelectedIndex(i);
					m_List.ensureIndexIsVisible(i);
					m_Edit.setText(sItem);
					if ( m_bIsImmediateSelection ) {
						fireAction(ITEM_SELECTED);
					}
					return;
				}
				// In exact-only mode, a selected row that does not match is deselected and the
				// typed text is kept.
				if ( m_List.isSelectedIndex(i) && m_bIsExactSelectionOnly ) {
					m_List.clearSelection();
					m_Edit.setText(sItem);
				} else if (m_bSelectNearestEntry) {
					// Don't let it get too far ahead
					if (sListItem.compareToIgnoreCase(sItem) > 0) {
						m_List.setSelectedIndex(i -1);
						m_List.ensureIndexIsVisible(i);
						m_Edit.setText(sItem);
						return;
					} else if (   i== nNumList -1
							   && sListItem.compareToIgnoreCase(sItem) < 0) {
						// we could potentially be the last entry on list
						m_List.setSelectedIndex(i);
						m_List.ensureIndexIsVisible(i);
						m_Edit.setText(sItem);
					}
				}
			}
		}
	}
	
	public void addNone() {
		m_Model.addNone();
	}
	public void setEnableNone( boolean bEnableNone) {
		m_bEnableNone = bEnableNone;
	}
	public boolean isNoneEnabled() {
		return m_bEnableNone;
	}
	// KeyPressed for Enter and CTRL-Enter in the edit field
	public void keyPressed(KeyEvent e) {
		Object source = e.getSource();
		int nKeyCode = e.getKeyCode();
		if (source == m_Edit) {
			// Modifiers must equal CTRL_MASK exactly, so Ctrl+Shift+Enter is not treated as
			// Ctrl-Enter. It falls through to the plain Enter branch below.
			if ( e.getModifiers() == InputEvent.CTRL_MASK && nKeyCode == KeyEvent.VK_ENTER ) {
				fireAction(CTRL_ENTERPRESSED);
				e.consume();
			}  else {
				if (nKeyCode == KeyEvent.VK_ENTER) {
					// The model is updated from the highlighted row before listeners are told, so
					// they read the new code.
					onEditAction();
					fireAction(ENTERPRESSED);
 					e.consume();
					return;
				}
			}
		}
	}
	public void keyReleased(KeyEvent e) {
		Object source = e.getSource();		
		if (source == m_Edit) {
			// Releasing Enter on an empty field is ignored so the list is not reset. Every other
			// key release, arrows included, reruns the search.
			if (e.getKeyCode() == KeyEvent.VK_ENTER  &&  m_Edit.getText().length() == 0) {
				return;
			}
			setListItem(m_Edit.getText());
		} else if (source == m_List) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				fireAction(ENTERPRESSED);
			}
		}
	}	
	public void keyTyped(KeyEvent e) {
	}

	// ListSelectionListener		
	public void valueChanged(ListSelectionEvent e) 
	{
		// The row's display text is fed back through the model's setText, which finds the row
		// again and fires change events.
		String s = (String) m_List.getSelectedValue();
		if( s != null ) {
			m_Model.setSelectedItem( s );
		}
	}

	// MouseListener
	public void mousePressed( MouseEvent e ) {
		Object source = e.getSource();	
		if (source == m_List) {
			// Only a plain left button with no modifier keys is handled. The second press of a
			// double click fires LIST_DOUBLECLICKED instead of calling the click hook.
			switch(e.getModifiers()) {
			case MouseEvent.BUTTON1_MASK:
				if (e.getClickCount() > 1) {
					fireAction(LIST_DOUBLECLICKED);
				} else {
					processClickedItem();
				}
				break;
			}
		}
	}
	/**
	 * Called on a single left press in the list; it does nothing here.
	 */
	void processClickedItem() {
		// user should override this method for action when a list item is clicked
	}
	public void mouseClicked(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	private void onEditAction() {
		String s = (String) m_List.getSelectedValue();
		if( s != null ) {
			m_Model.setSelectedItem( s );
		}

	}
	// ActionListener
	public void actionPerformed( ActionEvent e ) {
		Object source = e.getSource();
		if( source == m_Edit ) {
			onEditAction();
		}
	}
	public void addActionListener( ActionListener listener ) {
		listenerList.add( ActionListener.class, listener );
	}
	public void removeActionListener( ActionListener listener ) {
		listenerList.remove( ActionListener.class, listener );
	}
	private void fireAction( String sAction ) {
		// Fire a Action event to registered listeners
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,sAction);
		Object[] listeners = listenerList.getListenerList();
		// The listener array holds class/listener pairs. Walking back by two notifies the most
		// recently added listener first.
		for( int i = listeners.length-2; i>=0; i-=2 ) {
			if( listeners[i] == ActionListener.class ) {
				ActionListener al = (ActionListener)listeners[i+1];
				al.actionPerformed(e);
			}
		}
	}
	public void addChangeListener( ChangeListener l ) {
		listenerList.add( ChangeListener.class, l );
	}
	public void removeChangeListener( ChangeListener l ) {
		listenerList.remove( ChangeListener.class, l );
	}
	public void addEditKeyListener (KeyListener k) {
		m_Edit.addKeyListener ( k );		
	}	
	public void removeEditKeyListener (KeyListener k) {
		m_Edit.removeKeyListener ( k );		
	}	
	public void addListListener (ListSelectionListener l) {
		m_List.addListSelectionListener ( l );		
	}	
	public void removeListListener (ListSelectionListener l) {
		m_List.removeListSelectionListener ( l );		
	}	
	public void addListMouseListener (MouseListener m) {
		m_List.addMouseListener ( m );		
	}	
	public void removeListMouseListener (MouseListener m) {
		m_List.removeMouseListener ( m );		
	}	
	public void clearListSelectionIndex() {
		m_List.clearSelection();		
	}

	protected void fireChangeEvent() {
		// Fire a change event to registered listeners
		ChangeEvent e = new ChangeEvent( this );
		Object[] listeners = listenerList.getListenerList();
		for( int i = listeners.length-2; i>=0; i-=2 ) {
			if( listeners[i] == ChangeListener.class ) {
				((ChangeListener)listeners[i+1]).stateChanged( e );
			}
		}

	}
	/**
	 * Codes and descriptions are parallel vectors that share indexes. The size comes from the
	 * description vector alone, and the code vector may be null.
	 */
	class listmodel extends AbstractListModel implements ComboBoxModel {

		private String m_Delimiter = DEFAULT_DELIMETER;
		// fields to save for future get operations
		private   Vector        m_CodeVector     = null;
		private Vector m_DescVector = null;
		private int m_nSelectedIndex = -1;

		listmodel() {
			m_CodeVector     = null;
			m_DescVector      = null;
			m_nSelectedIndex = -1;
		}
		public void setDelimiter (String Delimeter) {
			m_Delimiter = Delimeter;
		}
		public void setSelectedItem( Object anObject) {
			String s = (String) anObject;
			setText(s);
			// The index range -1, -1 is the combo box model convention for a selection change
			// rather than a content change.
			fireContentsChanged(this, -1, -1);
			fireChangeEvent();
		}
		public Object getSelectedItem() {
			if(m_nSelectedIndex < 0) {
				return "";
			} else {
				String s_match = (String) getElementAt(m_nSelectedIndex);
				return s_match;
			}
		}
		public int getSize() {
			if ( m_DescVector == null ) {
				return 0;
			} else {
				return getDescVector().size();
			}
		}

		/**
		 * With the default delimiter, code "A1" and description "Main" show as "A1  Main" when
		 * sorting by code, and as "Main  (A1)" otherwise. A NONE code shows as "NONE".
		 */
		public String drawString(int index) {
			// Assemble and return the String for a particular index in the list.

			if( getCodeVector() == null ) {
				return (String) getDescVector().elementAt( index );
			} else {
				String c = (String) getCodeVector().elementAt( index );
				if (c.equals(iiisearchlist.NONE)) {
					return "NONE";
				}
				String d = (String) getDescVector().elementAt( index );
				if (iiisearchlist.this.isSortByCode()) {
					return c + m_Delimiter + d;
				} else {
					return d + m_Delimiter + "(" + c + ")";
				}
			}
		}
		public Object getElementAt(int index) {
			if (index >= 0 && index < getDescVector().size()) {
				return drawString( index );
			}
			return null;
		}
		public int getItemCount() {
			return m_DescVector.size();
		}
		public int getSelectedIndex() {
			return m_nSelectedIndex;
		}
		public void setSelectedIndex(int nSelectedIndex) {
			m_nSelectedIndex = nSelectedIndex;
		}
		public void setCodeVector( Vector CodeVector, boolean showCode) {
			m_CodeVector = CodeVector;
			m_Data = null;
		}
		public Vector getCodeVector() {
			return  m_CodeVector;
		}
		public Vector getDescVector() {
			return m_DescVector;
		}
		public void setDescVector(Vector DescVector) {
			m_DescVector = DescVector;
			m_Data = null;
		}	

		private int find_code(String s) {
			if ( m_CodeVector == null ) {
				return -1;
			}
			int cnt = m_CodeVector.size();
			for( int i = 0; i < cnt; i++ ) {
				String s_match = (String) m_CodeVector.elementAt(i);
				if( s.compareTo(s_match) == 0 ) {
					return i;
				}
			}
			return -1;
		}
		public void setCode( String s ) {
			// With a null code or no code vector, this only makes sure the description vector
			// exists and leaves the selection alone.
			if( s == null || m_CodeVector == null) {
				if (m_DescVector == null) {
					m_DescVector = new Vector();
				}
				return;
			}
			int code_index = find_code(s);
			// If nothing is selected then add to the list.
			if ( code_index < 0 ) {
				// When the list is mutable, an unknown code is appended with an empty description
				// and selected. Otherwise row 0 is selected.
				if ( ! iiisearchlist.this.isMutable() ) {
					code_index = 0;
				} else {
					if (m_CodeVector == null) {
						if (m_DescVector == null) {
							m_DescVector = new Vector();
						}
						m_DescVector.addElement(s);
					} else {
						m_CodeVector.addElement(s);
						m_DescVector.addElement("");
					}
					code_index = m_DescVector.size() -1;
				}
			}
			setSelectedIndex(code_index);
			m_Edit.setText(s);
		}
		public String getCode() {
			// In exact mode, an index outside the code vector gives "" rather than an exception.
			if (m_bExact) {
				if (m_nSelectedIndex >= 0 && m_CodeVector != null
				    && m_nSelectedIndex < m_CodeVector.size()) {
					return (String) m_CodeVector.elementAt( m_nSelectedIndex );
				} else {
					return "";
				}
			} else {
				return m_Edit.getText();
			}
		}
		public String getCodes () {
			if ( m_bExact ) {
				String sCodes = "";
				// This uses the JList's own selection, not the model index, so several selected
				// rows give comma-joined codes such as "A1,B2".
				if (m_CodeVector == null) {
					return "";
				}
				int[] selectedIndices = m_List.getSelectedIndices();
				for (int i=0; i<selectedIndices.length; i++) {
					if (sCodes.length() != 0) {
						sCodes += ",";
					}
					sCodes += (String)m_CodeVector.elementAt( selectedIndices[i] );
				}
				return sCodes;
			} else {
				Exception e = new Exception("Cannot getCodes() if m_bExact is false");
				e.printStackTrace();
				return "";
			}
		}
		protected int find_match(String s) {
			if (s == null) {
				return -1;
			}

			int len = s.length();
			int cnt = getSize();

			for( int i = 0; i < cnt; i++ ) {
				String s_match = (String) getElementAt(i);
				int mlen = s_match.length();
				// This is a case-sensitive prefix match against the displayed string, not the raw
				// code. An empty search string matches only an empty entry: "" skips "A1  Main",
				// but "A1" matches it.
				if( mlen >= len && (!(len == 0 && mlen > 0)) && s.compareTo( s_match.substring(0,len) ) == 0 ) {
					return i;
				}
			}
			return -1;
		}	
		public void setText( String s ) {
			// Null text appends an empty entry to both vectors. When codes exist, setCode("") then
			// selects the first empty code.
			if ( s == null) {
				if ( m_CodeVector != null ) {
					m_CodeVector.addElement("");
				}
				m_DescVector.addElement("");
				setCode ("");
				return;
			}
			int code_index;
			int match_index;

			// An exact code goes through setCode, which selects it in the model. setListItem then
			// highlights and scrolls to the JList row.
			if (isSortByCode()) {
				code_index = find_code(s);
				if ( code_index >= 0 ) {
					setCode(s);
					setListItem(s);
					return;
				}
			}

			match_index = find_match(s);

			// If nothing matches then add to the list,
			// but only if the list is sorted by code.
			if( isSortByCode() == true && match_index < 0  ) {
				if ( ! iiisearchlist.this.isMutable() ) {
					match_index = 0;
				} else {
					if (m_CodeVector == null) {
						if (m_DescVector == null) {
							m_DescVector = new Vector();
						}
						m_DescVector.addElement(s); 
					} else {
						m_CodeVector.addElement(s); 
						m_DescVector.addElement(""); 
					}
					match_index = m_DescVector.size() -1;
				}
			}
			// Outside sort-by-code mode, the index moves only when the text contains "(", as in
			// the display form "desc  (code)". If such text matched nothing, the index becomes -1.
			if ( iiisearchlist.this.isSortByCode() ||
			    s.indexOf("(") > -1 ) {
				setSelectedIndex(match_index);
			}
			m_Edit.setText(s);
		}
		public String getText() {
			if ( m_bExact ) {
				if ( m_nSelectedIndex < 0 ) {
					return "";
				} else if( m_CodeVector == null ) {
					return (String) m_DescVector.elementAt(m_nSelectedIndex);
				} else {
					return getCode();
				}
			}
			// not exact
			return m_Edit.getText();
		}

		public void sortData() {
			sortData(m_CodeVector, m_DescVector);
		}

		private void sortData( Vector codes, Vector descs ) {
			if ( codes == null ) {
				return;
			}

			// Get "none",  and save it
			Object noneCode= null;
			Object noneDesc= null;
			// Only a NONE code at index 0 is lifted out, so it stays first after sorting. A NONE
			// anywhere else is sorted like any other code.
			if (codes.size()>0 && codes.elementAt(0).equals(NONE)) {
				noneCode = codes.elementAt(0); 
				codes.removeElementAt(0);
				noneDesc = descs.elementAt(0);
				descs.removeElementAt(0);
			}

			// sort the codes, descs together
			Vector v = combine( codes, descs );
			if (v==null) {
				if (noneCode!=null) {
					codes.insertElementAt(noneCode,0);
					descs.insertElementAt(noneDesc,0);
				}
				return;
			}
			Object[] array = v.toArray();

			// sort by description when the innreach_loc_sort option is set
			if (EOFactory.getEOBoolean("innreach_loc_sort", false)) {
				Arrays.sort( array, new CaseInsensitiveAlphaSortByDesc() );
			} else if (isSortByCode()) {
				// Numeric order is used only if every key parses as an int. A single non-numeric
				// key falls back to case-insensitive text order.
				if (isKeyNumeric(codes)) {
					Arrays.sort( array, new NumericCodeSort() );
				} else {
					Arrays.sort( array, new CaseInsensitiveAlphaSort() );
				}
			} else {
				if (isKeyNumeric(descs)) {
					Arrays.sort( array, new NumericCodeSort() );
				} else {
					Arrays.sort( array, new CaseInsensitiveAlphaSort() );
				}
			}

			// extract the codes, descs into the vectors
			fillSorted( codes, descs, array );

			// Put "none" back
			if (noneCode!=null) {
				codes.insertElementAt(noneCode,0);
				descs.insertElementAt(noneDesc,0);
			}
		}

		private boolean isKeyNumeric (Vector keys) {
			try {
				for (int i=0, size=keys.size(); i<size; i++) {
					Integer.parseInt( (String)keys.elementAt(i) );
				}
			} catch (NumberFormatException nfe) {
				return false;
			}
			return true;
		}

		/**
		 * Each pair holds the sort key in [0] and the other value in [1]: the code comes first
		 * when sorting by code, the description otherwise. The result is null when either vector
		 * is empty. The description vector must be at least as long as the code vector.
		 */
		private Vector combine( Vector codes, Vector descs ) {
			boolean sortByCode = iiisearchlist.this.isSortByCode();
			Vector v = null;
			if( codes != null && codes.size() > 0 && descs != null && descs.size() > 0 ) {
				v = new Vector();
				for( int i = 0; i < codes.size(); i++ ) {
					Object[] data = new Object[2];
					if (sortByCode) {
						data[0] = (String)codes.elementAt( i );
						data[1] = (String)descs.elementAt( i );
					} else {
						data[0] = (String)descs.elementAt( i );
						data[1] = (String)codes.elementAt( i );
					}
					v.addElement( data );
				}
			}
			return v;
		}

		/**
		 * The given vectors are cleared and refilled in place, so every holder of these vectors
		 * sees the new order. Unpacking must use the same sort mode that combine used.
		 */
		private void fillSorted( Vector codes, Vector descs, Object[] sortedList ) {
			codes.removeAllElements();
			descs.removeAllElements();
			boolean sortByCode = iiisearchlist.this.isSortByCode();
			for( int i = 0; i < sortedList.length; i++ ) {
				Object[] data = (Object[]) sortedList[i];
				if (sortByCode) {
					codes.addElement( data[0] );
					descs.addElement( data[1] );
				} else {
					descs.addElement( data[0] );
					codes.addElement( data[1] );
				}
			}
		}

		private void addNone() {
			addNone(m_CodeVector, m_DescVector);
		}

		/**
		 * NONE with description "(NONE)" is added at the front unless it is already first. A null
		 * first code adds nothing.
		 */
		private void addNone(Vector codeVec, Vector descVec) {
			if (codeVec==null || descVec==null) {
				return;
			}
			if (codeVec.size()==0) {
				codeVec.insertElementAt(NONE,0);
				descVec.insertElementAt("(NONE)",0);
				return;
			}
			String str = (String)codeVec.elementAt(0);
			if (str!=null && !str.equals(NONE)) {
				codeVec.insertElementAt(NONE,0);
				descVec.insertElementAt("(NONE)",0);
			}
		}

	} // end of listmodel
	public void prepareForGc() {}
}
