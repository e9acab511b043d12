package com.taltalix;

import com.google.common.base.Optional;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class combobox extends SierraJComboBox 
	implements iiifld, ActionListener {

	public static final String VERSION = "150@(#) combobox.java 165.1@(#) 2/7/03 09:09:08";
	/**
	 * This is placed between the code and the description when both are drawn.
	 */
	public static final String DEFAULT_DELIMETER = " ";
	/**
	 * Use this to sort your entries by the code value.
	 */
	public static final SortKey SORT_BY_CODE = new SortKey("SortByCode");
	/**
	 * Use this to sort your entries by description
	 */
	public static final SortKey SORT_BY_DESCRIPTION = new SortKey("SortByDesc");

	/**
	 * Use this if you don't want the entries to be sorted.
	 */
	public static final SortKey DONT_SORT = new SortKey("SortByDesc");
	/**
	 * time information about how long to pause before considering the numeric
	 * key pressed to be complete and the searching for that to begin.
	 */
	private static final int KEY_NUMBER_DELAY_IN_MILLIS = 500;
	/**
	 * Timer used to keep track of the keys being pressed. See setMultiCharCode()
	 */
	protected Timer m_KeyTimer;
	/**
	 * Data model abstraction class for the combobox.
	 */
	private combomodel m_Model;
	/**
	 * Internal editor associated with the <code>JComboBox</code>
	 */
	private comboeditor m_Editor;
	/**
	 * Used by the <CODE>MultiCharCode</CODE> selection. Samples the
	 * keys pressed over a short duration to determine what the person is trying to
	 * select.
	 */
	protected String m_sSelection = null;
	/**
	 * Default to <CODE>true</CODE> meaning that the value inserted into the
	 * component must correspond exactly to an item in the model.
	 */
	private boolean m_bExact = true;
	/**
	 * Default to <CODE>false</CODE> meaning that unknown codes passed to
	 * setCode are not added to the model.
	 */
	private boolean m_bAddCodes = false;
	/**
	 * By default do not sort the list after adding the blank line.
	 */
	private boolean m_bSortBlankLine = false;
	/**
	 * By default do not reverse the code and the description, i.e. the code
	 * appears on the left and the description on the right.
	 */
	private boolean m_bReverseCodeAndDescription = false;
	/**
	 * A key stroke combination that will open the pop-up list of the combo box
	 */
	KeyStroke m_AcceleratorKeyStroke = null;
	/**
	 * The JComponent on which the accelerator key stroke is registered
	 */
	JComponent m_KeySource = null;

	/**
	 * Default constructor. Initializes all the internal data structures.
	 */
	public combobox() {
		this(DONT_SORT, false);
	}

	/**
	 * The possible items in the list will be sorted as indicated by the
	 * parameter to this constructor.
	 * @param sortKey Should the list of codes be sorted basted on the code or
	 *     on the description.
	 * @param bReversCodeAndDescription Should the code and the Description be displayed reversed.
	 */
	public combobox(SortKey sortKey, boolean bReversCodeAndDescription) {
		m_bReverseCodeAndDescription = bReversCodeAndDescription;
		m_Editor = new comboeditor();
		m_Model = new combomodel();
		// The model must exist before setSortKey, which forwards the key to it.
		setModel(m_Model);
		setEditor(m_Editor);
		setSortKey(sortKey);
	}

	/**
	 * Sets the lightweight keyboard navigation client property of the combobox.
	 * @param bValue <code>true</code> for lightweight, <code>false</code> for heavyweight navigation
	 */
	public void setLightWeightNavigation(boolean bValue) {

		if (bValue) {
			// This client property is read by the look and feel.
			this.putClientProperty("JComboBox.lightweightKeyboardNavigation", "Lightweight");
		}
		else {
			this.putClientProperty("JComboBox.lightweightKeyboardNavigation", "Heavyweight");
		}
	}

	/**
	 * Enables multi-character-code selection: keys typed in quick succession
	 * are collected and the next code starting with them is selected.
	 */
	public void setMultiCharCode() {
		ActionListener action = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_sSelection == null) {
					return;
				}

				int index = m_Model.find_next_code(m_sSelection);

				if (index >= 0) {
					setSelectedIndex(index);
				}

				// The buffer is reset to "" rather than null, so the next burst appends to an
				// empty string.
				m_sSelection = "";
				m_KeyTimer.stop();
			}
		};

		KeyAdapter keylistener = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (possibleKey(e) && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED
					&& !Character.isISOControl(e.getKeyChar())) {
					if (m_KeyTimer.isRunning()) {
						m_KeyTimer.restart();
					}
					else {
						m_KeyTimer.start();
					}

					if (m_sSelection == null) {
						m_sSelection = new String(new char[]{e.getKeyChar()});
					}
					else {
						m_sSelection = m_sSelection + (e.getKeyChar());
					}
					// Consuming the key keeps the JComboBox's own key handling from acting on the
					// same keystroke.
					e.consume();
				}
			}
		};

		// The timer does not repeat. Every accepted key restarts it, so the search runs 500 ms
		// after the last key of a burst.
		m_KeyTimer = new Timer(KEY_NUMBER_DELAY_IN_MILLIS, action);
		m_KeyTimer.stop();
		m_KeyTimer.setRepeats(false);

		this.addKeyListener(keylistener);

		this.setKeySelectionManager(new keyselectionmanager());
	}

	/**
	 * Adds the listener to the combobox and to its button children.
	 * @param listener
	 */
	public void addKeyListener(KeyListener listener) {
		super.addKeyListener(listener);

		// The button children are taken as they exist at this call. A button added later does not
		// get the listener.
		Component[] comps = getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JButton) {
				comps[i].addKeyListener(listener);
			}
		}
	}

	/**
	 * If this flag is true, then the selected item must corresond to an item in
	 * the model.
	 * @param value
	 */
	public void setExact(boolean value) {
		m_bExact = value;
	}

	/**
	 * @param bValue
	 */
	public void setAddCodes(boolean bValue) {
		m_bAddCodes = bValue;
	}

	/**
	 * 
	 * @param bValue
	 */
	public void setSortBlankLine(boolean bValue) {
		m_bSortBlankLine = bValue;
	}

	/**
	 * @return
	 */
	public boolean getSortBlankLine() {
		return m_bSortBlankLine;
	}

	/**
	 * This should be set to false when you dont want to reverse the code and
	 * description
	 * @param bValue
	 */
	public void setReversCodeAndDescription(boolean bValue) {
		m_bReverseCodeAndDescription = bValue;
	}

	/**
	 * 
	 * @return
	 */
	public boolean getReversCodeAndDescription() {
		return m_bReverseCodeAndDescription;
	}

	/**
	 * @param CodeVector
	 */
	public void setCodeVector(Vector<String> CodeVector, boolean showCode) {
		m_Model.setCodeVector(CodeVector, showCode);
	}

	/**
	 * 
	 * @return
	 */
	public Vector<String> getCodeVector() {
		return m_Model.getCodeVector();
	}

	/**
	 * @param DescVector
	 */
	public void setDescVector(Vector<String> DescVector) {
		m_Model.setDescVector(DescVector);
	}

	/**
	 * @param prefixToIgnoreInSorts
	 */
	public void setPrefixToIgnoreInSorts(String prefixToIgnoreInSorts) {
		m_Model.setPrefixToIgnoreInSorts(prefixToIgnoreInSorts);
	}

	/**
	 * 
	 * @return
	 */
	public Vector<String> getDescVector() {
		return m_Model.getDescVector();
	}

	/**
	 * This overloads rather than overrides JComboBox.setSelectedItem(Object). Calls with a
	 * String-typed argument go straight to the model and skip the base class.
	 */
	public void setSelectedItem(String s) {
		m_Model.setSelectedItem(s);
	}

	public void setSelectedIndex(int index) {
		// The model index is set before the base class is told, so the model already points at the
		// item when the base class reacts.
		m_Model.setSelectedIndex(index);
		super.setSelectedIndex(index);
	}

	/**
	 * Selects the item with the given code. Unknown codes are only added to the
	 * model when adding codes is enabled.
	 * @param s The code to select
	 * @return <code>true</code> if the code could be selected, <code>false</code> otherwise.
	 */
	public boolean setCode(String s) {
		return m_Model.setCode(s);
	}

	public String getCode() {
		return m_Model.getCode();
	}

	/**
	 * Looks up a code in the code vector.
	 * @param code the code to look for.
	 * @return the index of the code in the code vector, or -1 if it is not found.
	 */
	public int findCode(String code) {
		return m_Model.find_code(code);
	}

	/**
	 * Get the text field used by the editor of this combobox.
	 * @return the editor's <code>JTextField</code>.
	 */
	public JTextField getField() {
		return m_Editor.getField();
	}

	/**
	 * Sets the sort key used when the model is sorted. A <code>null</code> key is ignored.
	 * @param key Sorts by the code or the description of items in the list.
	 */
	public void setSortKey(SortKey key) {
		if (key != null) {
			m_Model.setSortKey(key);
		}
	}

	/**
	 * Registers a key stroke on a component that opens the pop-up list.
	 * @param keySource The component on which the key stroke is registered
	 * @param key KeyStroke combination that will trigger the pop-up list
	 */
	public void setPopUpAccelerator(JComponent keySource, KeyStroke key) {
		m_AcceleratorKeyStroke = key;
		// The keystroke's string form is used as the action command, and actionPerformed compares
		// against it. The action fires whenever the window holding keySource has focus. A later
		// call replaces the stored keystroke and source, so only the newest pair opens the pop-up.
		keySource.registerKeyboardAction(this, key.toString(), key,
			JComponent.WHEN_IN_FOCUSED_WINDOW);

		m_KeySource = keySource;
	}

	/**
	 * Utility method that removes all the listeners from the component.
	 */
	public void removeAllListeners() {
		Object[] listeners = listenerList.getListenerList();

		// The listener list holds class and listener pairs, so it is walked in steps of two. Only
		// listeners kept in listenerList are removed, such as action, item and change listeners.
		// AWT key listeners are kept elsewhere.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == null || listeners[i + 1] == null) {
				continue;
			}

			listenerList.remove((Class) listeners[i], (EventListener) listeners[i + 1]);
		}
	}

	protected void fireChangeEvent() {
		ChangeEvent e = new ChangeEvent(this);

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// This is fired from the model's setSelectedItem.
			if (listeners[i] == ChangeListener.class) {
				((ChangeListener) listeners[i + 1]).stateChanged(e);
			}
		}
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * A key is usable for code selection if it is no arrow key and no modifier is held.
	 */
	protected boolean possibleKey(KeyEvent e) {
		if (arrowKey(e.getKeyCode())) {
			return false;
		}

		// Shift also disqualifies a key, so capital letters typed with Shift never join a code
		// search.
		if (e.isControlDown() || e.isMetaDown() || e.isShiftDown() || e.isAltDown()) {
			return false;
		}

		return true;
	}

	protected boolean arrowKey(int code) {
		if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_UP ||
			code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_LEFT) {
			return true;
		}

		return false;
	}

	/**
	 * This is the interface method between the host system and the actual combobox.
	 * @return The current value of the combobox. In exact mode this is the value
	 *      of the selected item, or an empty string if nothing is selected;
	 *      otherwise the text of the editor.
	 */
	public String getText() {
		return m_Model.getText();
	}

	/**
	 * This is the interface method between the host system and the actual combobox.
	 * @param s the String to be set as text
	 */
	public void setText(String s) {
		m_Model.setText(s);
	}

	/**
	 * @return this combobox.
	 */
	public Component getComponent() {
		return this;
	}

	/**
	 * Adds an action listener to the combobox.
	 * @param l an action listener to be added to the combobox
	 */
	public void addComboBoxActionListener(ActionListener l) {
		this.addActionListener(l);
	}

	/**
	 * Removes an action listener from the combobox.
	 * @param l an action listener to be removed from the combobox
	 */
	public void removeComboBoxActionListener(ActionListener l) {
		this.removeActionListener(l);
	}

	/**
	 * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// Only actions coming from the registered source with the matching command open the
		// pop-up. Any other action reaching this listener is ignored.
		if (m_AcceleratorKeyStroke == null
			|| m_KeySource == null
			|| source != m_KeySource) {
			return;
		}

		if (e.getActionCommand().equals(m_AcceleratorKeyStroke.toString())) {
			// Focus is requested before the pop-up is shown.
			requestFocus();
			showPopup();
		}
	}

	/**
	 * This data model is responsible for maintaining the internal lists of the codes
	 * and the descriptions.
	 */
	class combomodel extends AbstractListModel implements ComboBoxModel {
		String m_Delimeter = DEFAULT_DELIMETER;
		private Vector<String> m_CodeVector = null;
		private Vector<String> m_DescVector = null;
		private int m_nSelectedIndex = -1;
		private boolean m_bShowCode;

		/**
		 * Decides whether the model is sorted by code, by description or not at all.
		 */
		private SortKey sortKey = DONT_SORT;
		private Optional<String> prefixToIgnoreInSorts = Optional.absent();

		/**
		 * Constructs the combobox model.
		 */
		combomodel() {
			m_CodeVector = null;
			m_DescVector = null;
			m_nSelectedIndex = -1;
		}

		/**
		 * @param Delimeter
		 */
		public void setDelimiter(String Delimeter) {
			m_Delimeter = Delimeter;
		}

		/**
		 * Set the item for the combobox.
		 * @param anObject Base value that defines the current state of the combobox.
		 */
		public void setSelectedItem(Object anObject) {
			String s = (String) anObject;

			setText(s);
			fireContentsChanged(this, -1, -1);
			fireChangeEvent();
		}

		/**
		 * @return Object
		 */
		public Object getSelectedItem() {
			String s_match;

			if (m_nSelectedIndex < 0) {
				return "";
			}
			else {
				s_match = (String) getElementAt(m_nSelectedIndex);
			}

			return s_match;
		}

		/**
		 * @return Number of values this list supports.
		 */
		public int getSize() {
			// The size follows the description vector alone, so a model with codes but no
			// descriptions shows as empty.
			if (m_DescVector == null) {
				return 0;
			}

			return getDescVector().size();
		}

		/**
		 * Given the certain value of the index, I intend to draw a Code and
		 * a description at that value
		 * Make the elementAt value seperated by the Delimeter (Default=" ")
		 */
		public String drawString(int nIndex) {
			// With code "10", description "Red" and the default delimiter, this draws "10 Red", or
			// "Red 10" when reversed.
			String sDescription = getDescVector().elementAt(nIndex);
			String sRetString = sDescription;

			if (m_bShowCode && (getCodeVector() != null)) {
				String sCode = getCodeVector().elementAt(nIndex);
				StringBuilder sBuf = null;

				if (m_bReverseCodeAndDescription == true) {
					sBuf = new StringBuilder(sDescription).append(m_Delimeter).append(sCode);
				}
				else {
					sBuf = new StringBuilder(sCode).append(m_Delimeter).append(sDescription);
				}

				sRetString = sBuf.toString();
			}

			return sRetString;
		}

		/**
		 * @return the drawn string for this element, or <code>null</code> if the index is out of range.
		 */
		public Object getElementAt(int index) {
			return (index >= 0) && (index < getSize()) ? drawString(index) : null;
		}

		/**
		 * @return The number of items that are in the model.
		 */
		public int getItemCount() {
			// Unlike getSize, this requires a description vector to be set.
			return m_DescVector.size();
		}

		/**
		 * @return The current selected index, or -1 if none are selected.
		 */
		public int getSelectedIndex() {
			return m_nSelectedIndex;
		}

		/**
		 * Set the selected index for this value.
		 */
		public void setSelectedIndex(int nSelectedIndex) {
			m_nSelectedIndex = nSelectedIndex;
		}

		/**
		 * Sets the code vector and whether the codes are shown, then sorts the model.
		 * @param CodeVector
		 */
		public void setCodeVector(Vector<String> CodeVector, boolean showCode) {
			// The caller's vector is kept by reference. Sorting and added codes change it in
			// place.
			m_CodeVector = CodeVector;
			m_bShowCode = showCode;
			sortModel();
		}

		/**
		 * Return the vector for the set of all the codes.
		 * @return <code>Vector</code> of Strings.
		 */
		public Vector<String> getCodeVector() {
			return m_CodeVector;
		}

		/**
		 * Return the vector for the set of all the cdescriptions.
		 * @return <code>Vector</code> of Strings.
		 */
		public Vector<String> getDescVector() {
			return m_DescVector;
		}

		/**
		 * Set the description vector, then sorts the model.
		 * @param DescVector The vector of text entries.
		 */
		public void setDescVector(Vector<String> DescVector) {
			m_DescVector = DescVector;
			sortModel();
		}

		/**
		 * Sets a prefix that is stripped from the keys when they are compared for sorting.
		 * @param prefixToIgnoreInSorts
		 */
		public void setPrefixToIgnoreInSorts(String prefixToIgnoreInSorts) {
			this.prefixToIgnoreInSorts = Optional.fromNullable(prefixToIgnoreInSorts);
		}

		/**
		 * Allows you to set the key to be used for this class.
		 * @param key the Key by which all the values would be sorted, defaults to {@link #DONT_SORT}
		 */
		public void setSortKey(SortKey key) {
			sortKey = key;
		}

		private int find_code(String s) {
			if (m_CodeVector == null) {
				return -1;
			}

			int cnt = m_CodeVector.size();

			for (int i = 0; i < cnt; i++) {
				String s_match = m_CodeVector.elementAt(i);

				if (s.compareTo(s_match) == 0) {
					return i;
				}
			}

			return -1;
		}

		/**
		 * The search starts after the current selection, wraps to the front and stops before the
		 * current index. Repeating the same prefix therefore cycles through the matching codes.
		 * For example, with codes "10", "12", "20" and index 0 selected, "1" selects index 1, and
		 * typing "1" again wraps back to index 0. This requires a code vector.
		 */
		private int find_next_code(String s) {
			int nCurrentIndex = getSelectedIndex();
			int i;
			String s_match;
			int cnt = m_CodeVector.size();

			// check the list starting from the current position
			// on to the end of the list (not all the way to the end of
			// the entire list cause that will cause a complete trip
			// around the room
			for (i = nCurrentIndex + 1; i < cnt; i++) {
				s_match = m_CodeVector.elementAt(i);

				if (s_match.startsWith(s, 0)) {
					// The match was found after this index position
					return i;
				}
			}

			for (i = 0; i < nCurrentIndex; i++) {
				s_match = m_CodeVector.elementAt(i);

				if (s_match.startsWith(s, 0)) {
					return i;
				}
			}

			return -1;
		}

		/**
		 * Selects the item with the given code. If the code is not in the model,
		 * it is only added when adding codes is enabled.
		 * @param s the code to select; <code>null</code> selects nothing.
		 * @return <code>true</code> if the code can be set successfully,
		 * 				<code>false</code> otherwise.
		 */
		public boolean setCode(String s) {
			int code_index;

			// Even on failure, a description vector is created so later calls can append to it.
			if ((s == null) || (m_CodeVector == null)) {
				if (m_DescVector == null) {
					m_DescVector = new Vector<String>();
				}

				return false;
			}

			code_index = find_code(s);

			if (code_index < 0) {
				if (!m_bAddCodes) {
					return false;
				}
				else {
					// add the code to our list
					if (m_CodeVector == null) {
						if (m_DescVector == null) {
							m_DescVector = new Vector<String>();
						}

						m_DescVector.addElement(s);
					}
					else {
						m_CodeVector.addElement(s);
						m_DescVector.addElement("");
					}

					// After the new code is added with an empty description, the model is
					// resorted. The code is then searched again because its position may have
					// changed.
					sortModel();
					code_index = find_code(s);
				}
			}

			// This changes only the index and the editor text. No change or contents event is
			// fired here.
			setSelectedIndex(code_index);

			m_Editor.setItem(s);

			return true;
		}

		/**
		 * Returns the code for the current selected item
		 * @return Return the corresponding code for the current item; if
		 *      no internal code vector exists the empty string is returned.
		 *      Do not use this routine to obtain the data field that was
		 *      actually put onto the screen; use getField[.getText()] instead.
		 */
		public String getCode() {
			// In non-exact mode the typed editor text is returned even if it matches no code.
			if (!m_bExact) {
				// if we are not exact, then get the edit value from the combobox.
				return (String) m_Editor.getItem();
			}

			if (m_CodeVector == null) {
				return "";
			}

			if (m_nSelectedIndex < 0 || m_nSelectedIndex >= m_CodeVector.size()) {
				return "";
			}

			return m_CodeVector.elementAt(m_nSelectedIndex);
		}

		/**
		 * @param s
		 * @return the index of the first element starting with s, or -1.
		 */
		protected int find_match(String s) {
			if (s == null) {
				return -1;
			}

			int len = s.length();
			int cnt = this.getSize();
			String s_match;

			for (int i = 0; i < cnt; i++) {
				s_match = (String) getElementAt(i);

				// Matching is done against the drawn string, not the raw code. With codes shown
				// and codes on the left, "1" and "10 R" both match "10 Red".
				if (s_match.length() >= len
					&& s.compareTo(s_match.substring(0, len)) == 0) {
					return i;
				}
			}

			return -1;
		}

		public void setText(String s) {
			// A null text selects a blank entry, adding an empty code and description first if no
			// empty code exists yet.
			if (s == null) {
				if (m_DescVector == null) {
					m_DescVector = new Vector<String>();
				}

				int blank_code_index = (m_CodeVector != null) ? find_code("") : m_DescVector.indexOf("");

				if (blank_code_index < 0) {
					// Add the blank line if parameter s == null
					if (m_CodeVector != null) {
						m_CodeVector.addElement("");
					}

					m_DescVector.addElement("");

					if (m_bSortBlankLine) {
						sortModel();
					}
				}

				if (m_CodeVector == null) {
					setSelectedIndex(m_DescVector.indexOf(""));
					m_Editor.setItem("");
					return;
				}

				setCode("");
				return;
			}

			// The lookup order is: an exact code first, then a prefix of a drawn entry. Only when
			// neither is found is the text added as a new entry.
			int code_index = find_code(s);

			if (code_index >= 0) {
				setCode(s);
				return;
			}

			int match_index = find_match(s);

			// With a code vector the text becomes a code with an empty description. Without one it
			// becomes a description.
			if (match_index < 0) { // add this description to our repository
				if (m_CodeVector == null) {
					if (m_DescVector == null) {
						m_DescVector = new Vector<String>();
					}

					m_DescVector.addElement(s);
				}
				else {
					m_CodeVector.addElement(s);
					m_DescVector.addElement("");
				}

				// Sorting can move the new entry, so its index is looked up again afterwards.
				sortModel();
				match_index = find_match(s);
			}

			setSelectedIndex(match_index);

			m_Editor.setItem(s);
		}

		/**
		 * In case editable combo box lets you enter the text of your own
		 * @return A <code>String</code> text, a description possibly entered by
		 *      a person into an editbox, or selected by the user from the list,
		 *      which is suppose to then match the corresponding entry in the
		 *      code vector.
		 */
		public String getText() {
			if (!m_bExact) {
				// if we are not exact, then get the edit value from the combobox.
				return (String) m_Editor.getItem();
			}

			if (m_nSelectedIndex < 0) {
				return "";
			}

			// In exact mode with codes present, the text is the selected code, not its
			// description.
			if (m_CodeVector == null) {
				return m_DescVector.elementAt(m_nSelectedIndex);
			}

			return getCode();
		}

		/**
		 * Sorts the code and description vectors together by the sort key,
		 * if both exist and have the same size.
		 */
		private void sortModel() {
			// Sort keys are compared by identity, not by name. A custom SortKey that is neither
			// DONT_SORT nor SORT_BY_CODE therefore sorts by description, even if its name matches
			// one of the constants.
			if (sortKey == DONT_SORT) {
				return;
			}

			// Codes and descriptions are parallel vectors, with entry i of one belonging to entry
			// i of the other. Sorting is skipped unless both exist and have the same length,
			// because otherwise the pairs could not be kept together.
			if (m_CodeVector == null || m_DescVector == null
				|| m_CodeVector.size() != m_DescVector.size()) {
				return;
			}

			@SuppressWarnings("unchecked")
			SortEntry[] list = new SortEntry[m_CodeVector.size()];
			Vector<String> keyVector = m_DescVector;
			Vector<String> dataVector = m_CodeVector;

			if (sortKey == SORT_BY_CODE) {
				keyVector = m_CodeVector;
				dataVector = m_DescVector;
			}

			for (int i = 0; i < list.length; i++) {
				list[i] = new SortEntry(keyVector.get(i), dataVector.get(i), prefixToIgnoreInSorts);
			}

			// Arrays.sort on objects is stable, so entries with equal keys keep their previous
			// relative order.
			Arrays.sort(list);

			// The vectors are cleared and refilled in place rather than replaced. Callers that
			// handed them in through setCodeVector or setDescVector hold the same objects and see
			// the new order.
			keyVector.clear();
			dataVector.clear();

			for (int i = 0; i < list.length; i++) {
				keyVector.add(list[i].key);
				dataVector.add((String) list[i].data);
			}
		}

		private class SortEntry implements Comparable {
			public String key;
			public Object data;
			public Optional<String> prefixToIgnoreComparisons = Optional.absent();

			public SortEntry(String key, Object data, Optional<String> prefixToIgnoreInComparisons) {
				this.key = key;
				this.data = data;
				this.prefixToIgnoreComparisons = prefixToIgnoreInComparisons;
			}

			/**
			 * Compares the keys numerically if both are integers, otherwise as
			 * strings with the model's prefix to ignore stripped off.
			 * @param o the SortEntry to be compared.
			 * @return a negative integer, zero, or a positive integer as this entry
			 *         is less than, equal to, or greater than the specified entry.
			 */
			public int compareTo(Object o) {
				SortEntry entry = (SortEntry) o;

				// When both keys parse as integers they compare as numbers, so "9" sorts before
				// "10". Integer keys sort before all other keys, which compare as strings.
				try {
					Integer keyAsInteger = Integer.valueOf(key);

					if (!isInteger(entry.key)) {
						return -1;
					}

					Integer entryAsInteger = Integer.valueOf(entry.key);

					return keyAsInteger.compareTo(entryAsInteger);
				}
				catch (NumberFormatException nfe) {
					if (isInteger(entry.key)) {
						return 1;
					}

					// The prefix is removed only for comparing; the stored key keeps it. For
					// example, with prefix "Z", "Zeta" is compared as "eta".
					if (prefixToIgnoreInSorts.isPresent()) {
						String k1 = key;
						String k2 = entry.key;
						String prefix = prefixToIgnoreInSorts.get();

						if (k1.startsWith(prefix)) {
							k1 = k1.substring(prefix.length());
						}

						if (k2.startsWith(prefix)) {
							k2 = k2.substring(prefix.length());
						}

						return k1.compareTo(k2);
					}

					return key.compareTo(entry.key);
				}
			}

			private boolean isInteger(String s) {
				try {
					Integer.valueOf(s);
					return true;
				}
				catch (NumberFormatException nfe) {
					return false;
				}
			}
		}
	}

	/**
	 * Text field editor for the combobox.
	 * In order for the editor to behave, we behave:
	 *      (1) Exact - force the description to be a description that we know about.
	 *      (2) non-exact - allow the user to enter anything into the field.
	 */
	class comboeditor implements ComboBoxEditor, KeyListener {
		private JTextField m_Field;
		private boolean m_bDownkey = false;

		/**
		 * Constructs the editor for combobox elements.
		 */
		comboeditor() {
			m_Field = new SierraJTextField();
			m_Field.addKeyListener(this);
		}

		/**
		 * @return the text field used as editor component.
		 */
		public Component getEditorComponent() {
			return m_Field;
		}

		/**
		 * Shows the given item in the text field, or an empty text for <code>null</code>.
		 * param anObject item that will be displayed
		 */
		private void selectItem(Object anObject) {
			if (anObject == null) {
				m_Field.setText("");
			}
			else {
				m_Field.setText(anObject.toString());
			}
		}

		/* (non-Javadoc)
		 * @see javax.swing.ComboBoxEditor#setItem(java.lang.Object)
		 */
		public void setItem(Object anObject) {
			if (anObject == null) {
				selectItem(null);
				return;
			}

			selectItem(anObject);
		}

		/* (non-Javadoc)
		 * @see javax.swing.ComboBoxEditor#getItem()
		 */
		public Object getItem() {
			return m_Field.getText();
		}

		/* (non-Javadoc)
		 * @see javax.swing.ComboBoxEditor#selectAll()
		 */
		public void selectAll() {
			m_Field.selectAll();
		}

		/* (non-Javadoc)
		 * @see javax.swing.ComboBoxEditor#addActionListener(java.awt.event.ActionListener)
		 */
		public void addActionListener(ActionListener l) {
			m_Field.addActionListener(l);
		}

		/* (non-Javadoc)
		 * @see javax.swing.ComboBoxEditor#removeActionListener(java.awt.event.ActionListener)
		 */
		public void removeActionListener(ActionListener l) {
			m_Field.removeActionListener(l);
		}

		/**
		 * @return
		 */
		public JTextField getField() {
			return m_Field;
		}

		private void backspace_one_character() {
			// remove the character before the caret
			String s = m_Field.getText();
			int pos = m_Field.getSelectionStart(); // the position of the caret
			String t = s.substring(0, pos - 1) + s.substring(pos);
			pos--;
			m_Field.setText(t);
			m_Field.select(pos, pos); // keep the caret where it was
		}

		private void append_match(String match_s) {
			String s = m_Field.getText();

			int len = s.length();
			// find_match only returns entries that start with the field text, so substring(len)
			// stays in range.
			String t = s + match_s.substring(len);

			// add the description to the text editbox
			m_Field.setText(t);
			m_Field.select(len, t.length());
		}

		private void adjust_target() {
			String s = m_Field.getText();
			int match_index = m_Model.find_match(s);

			// In exact mode, characters are dropped from the end until the text is a prefix of
			// some entry. The model is updated once a match is found.
			while (match_index < 0 && m_bExact && s.length() > 0) {
				backspace_one_character();
				s = m_Field.getText();
				match_index = m_Model.find_match(s);

				if (match_index >= 0) {
					setText(s);
				}
			}

			if (match_index >= 0) {
				String match_s = (String) m_Model.getElementAt(match_index);
				// The rest of the matched entry is appended and left selected, so the next typed
				// character replaces it. For example, "Re" with the entry "Red" becomes "Red" with
				// "d" selected.
				append_match(match_s);
			}
		}

		private void submitField() {
		}

		private void fixTarget() {
			// s is the displayed string
			String s = m_Field.getText();
			int len = s.length();
			int pos = m_Field.getSelectionStart();

			// An empty field clears the editor instead of completing, since every entry would
			// match "".
			if (s.length() == 0) {
				// clear the editor
				setItem(null);
				return;
			}
			else if (pos == len) {
				// the caret is at the end of the textfield
				adjust_target();
			}
			else {
				// In exact mode, edits in the middle are not completed in place; the caret is
				// moved to the end first.
				if (m_bExact) {
					//pevent changes in the middle of the line
					m_Field.select(len, len);
				}

				adjust_target();
				pos = m_Field.getSelectionStart();
				m_Field.select(pos, pos);
			}
		}

		private void adjustSelect() {
			// cut off the text after the caret
			int pos = m_Field.getSelectionStart();
			String s = m_Field.getText();

			// Everything after the caret, usually the selected completion, is cut so the
			// completion is rebuilt from the typed prefix only.
			String t = s.substring(0, pos);
			m_Field.setText(t);
			m_Field.select(pos, pos);
		}

		public void keyPressed(KeyEvent e) {
			if (m_bDownkey == true) {
				e.consume();
			}
		}

		public void keyTyped(KeyEvent e) {
			// keep the focus in the text field
			m_Field.requestFocus();
		}

		public void keyReleased(KeyEvent e) {
			int nKey = e.getKeyCode();
			m_bDownkey = false;

			// Enter neither completes nor changes the text.
			if (nKey == KeyEvent.VK_ENTER) {
				submitField();
				return;
			}

			if (nKey == KeyEvent.VK_BACK_SPACE || nKey == KeyEvent.VK_DELETE) {
				adjustSelect();
			}

			fixTarget();
		}
	}

	/**
	 * Key selection manager that never selects an item by key.
	 */
	class keyselectionmanager implements KeySelectionManager {
		/**
		 * Returning -1 means the JComboBox base class never picks an item from a typed letter.
		 * Typed codes are handled only by the timer that setMultiCharCode installs.
		 */
		public int selectionForKey(char aKey, ComboBoxModel aModel) {
			return -1;
		}
	}

	//Sorting can be done through a couple sort keys.
	//For cases outside of the normal, you can pass your custom sort key in if you wish.
	protected static class SortKey {
		/**
		 * Only the name is printed; equality between keys is by identity.
		 */
		private String name;

		public SortKey(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

}
