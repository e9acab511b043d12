package com.taltalix.core;

import com.google.common.base.Optional;
import com.taltalix.computil;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiipanel;
import com.taltalix.sierraweb.ui.SierraPopField;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SingleSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;

/**
 *  PopField contains a text box which is linked to a popup list of data. When the user presses space a popup window with the entries is displayed. While the popup is shown the user can navigate with the arrow up and down keys and select with ENTER, or type text until the right entry is selected. The arrow left and right keys move the marker within the typed text.
 */
public class PopField extends iiipanel implements ActionListener,
		iiieventlistener, KeyListener, PopModelProvider, SierraPopField {
	/**
	 * DisplayMode values are compared by identity in setSelectedIndex and setEditorPreferredSize.
	 */
	private static class DisplayMode {
		private int id;

		private DisplayMode(int id) {
			this.id = id;
		}
	}

	public static DisplayMode CODE = new DisplayMode(0); // Only the code is displayed in the text box.
	public static DisplayMode DESC = new DisplayMode(1); // Only the description is displayed in the text box.
	public static DisplayMode CODE_DESC = new DisplayMode(2); // Code and description are displayed in the text box.

	public static final int ITEMSELECT = 0;
	public static final int ITEMENTER = 1;
	public static final int DEFAULTNUMSHOW = 9;
	public static final int ENTER_DESCRIPTION = 1;
	public static final int ENTER_CODE = 0;
	public static final int INSERT = 0;
	public static final int ARROW_UP = 1;
	public static final int ARROW_DOWN = 2;
	public static final int ARROW_LEFT = 3;
	public static final int ARROW_RIGHT = 4;
	public static final int ENTER = 5;
	public static final int CANCEL = 6;

	public PopModel m_model; // The object that holds the entries displayed in the PopField
	private SingleSelectionModel m_selectionModel;	// Swing Selection controller that manages the selected option in text box

	private int m_nDefaultIndex; // Index selected when no valid index is given.
	private DisplayMode m_displayMode = CODE; // This variable determines how the values are displayed (see static fields above possible values)
	private MarkedBuffer m_buffer; // Typed-ahead text used to search the model; its marker tracks the matched prefix.
	private PopModelDoubleClickHandler m_doubleClickHandler;
	protected PopWindow m_Popup; // This window is the one that contains the text box with the description and list labels of the items.
	protected int m_nBegin, m_nEnd, m_nOldIndex;// m_nBegin keeps the index of the entry shown in the first label of the popup window, m_nEnd the index after the last one. m_nOldIndex keeps the index of the previous selection in case user presses Cancel.
	protected int m_nMode; // Set with setMode. ENTER_CODE and ENTER_DESCRIPTION are the two possible values.
	protected int m_nNumShow; // The number of labels used for the popup window that shows the entries.
	protected PopTextField m_TextField; // The text box that shows the selected entry.
	private Font m_EditorFont;
	private Optional<String> m_ifWatermark = Optional.absent(); // Text shown in italics when nothing is selected; absent when not set
	protected boolean m_bUseBorder; // When true the popup panel and the description label get a border. The default value is false.
	protected Point m_DescPlacement; // Screen location of the description window.
	protected String m_sSeparator = "-"; // The separator between the code and the description.
	boolean m_bPressedWasAlt = false; // Set when a key is pressed with Alt down, so the typed key is ignored
	boolean m_bConsumeTab = false; // used for indicate the tab to get consumed
	boolean m_bToolTipsInSetCode = true; // When true the tooltip follows the selected description
	boolean m_bAllowEmptyField = false; // Allows deleting the whole text when it is fully selected
	boolean m_bUseVendorPopModel = true; // the default behavior of setting the model

	private String m_sCode; // This keeps the code of the selected entry from the list.

	public PopField() {
		this(null, -1);
	}

	/**
	 * @param model  -  If we want to instantiate the text pop field with a model, the model object is passed as a parameter here.
	 */
	public PopField(PopModel model) {
		this(model, -1);
	}

	/**
	 * @param model - PopModel object which is associated with the instance of the textbox.
	 * @param dfltIndex - The index of the default value
	 * Creates the text field and popup window, sets the model and adds the text field to the panel.
	 */
	public PopField(PopModel model, int dfltIndex) {
		super(new GridLayout(1, 1, 0, 0));

		computil.applyComponentOrientation(this);
		m_nNumShow = DEFAULTNUMSHOW; // The number of labels shown in the popwindow.
		m_nMode = ENTER_CODE; // Codes are entered by default
		m_Popup = new PopWindow(); // The popup window shown when user activates the text box
		m_TextField = new PopTextField(); // Intialized the text field
		m_EditorFont = m_TextField.getFont();
		m_TextField.addFocusListener(new FocusAdapter() { // When the text field loses focus the Alt flag is reset.
			public void focusLost(FocusEvent e) {
				m_bPressedWasAlt = false;
			}
		});

		m_TextField.addKeyListener(this);

		m_doubleClickHandler = new PopModelDoubleClickHandler(this, this, this, m_TextField) {
			@Override
			public void onVendorCodeSelected(String selectedCode) {
				PopField.this.setViewCode(selectedCode);
			}

			@Override
			public void onModelChanged(PopModel newModel) {
				// Assigned directly, so the enabled state, column count and selection that
				// setModel would set are left unchanged.
				PopField.this.m_model = newModel; // set directly instead of through setModel
				PopField.this.handleEnter(null, false);
			}

			@Override
			public void onViewCodeSelected(String selectedCode) {
				PopField.this.setViewCode(selectedCode);
				PopField.this.handleEnter(null, false);
			}

			@Override
			public void onCanceled() {
				PopField.this.fireAction(CANCEL, null);
			}
		};
		m_TextField.addMouseListener(m_doubleClickHandler);

		m_Popup.addiiieventlistener(this); // The popup reports key and mouse actions back through processiiievent.
		m_buffer = new MarkedBuffer(); // used as preparation for the typing.
		m_DescPlacement = null;
		m_selectionModel = createSelectionModel();
		// Needs m_TextField and m_selectionModel, which are set above. It runs before
		// m_nDefaultIndex is assigned, so dfltIndex is passed as the initial index; with none, the
		// first selection uses 0, the field's default value.
		setModel(model, dfltIndex);
		m_nDefaultIndex = dfltIndex; // The default index is saved.
		this.add(m_TextField); // The text field is added to the panel.
	}

	protected SingleSelectionModel createSelectionModel() {
		return new DefaultSingleSelectionModel();
	}

	/**
	 * @param b - border used for the pop field text field.
	 */
	@Override
	public void setPopFieldBorder(Border b) {
		m_TextField.setBorder(b);
	}
	
	/**
	 * @return - the pop model which is associated with the pop field object.
	 */
	@Override
	public PopModel getModel() {
		return m_model;
	}

	/**
	 * @return - the pop model which is associated with the pop field object.
	 */
	@Override
	public PopModel getPopModel() {
		return getModel();
	}
	
	@Override
	public JComponent asComponent() {
		return this;
	}
	
	/**
	 * @param model - PopModel object which to be used by the popfield. 
	 */
	@Override
	public void setModel(PopModel model) {
		setModel(model, -1);
	}

	/**
	* @param model - PopModel object which to be used by the popfield. 
	* @param initialIndex - starting index of the PopModel object.
	* If the model is null or empty the text field is disabled.
	* Otherwise the text field is sized and enabled, m_nOldIndex is reset to 0 and initialIndex is selected when it is bigger than -1, else the default index.
	*/
	@Override
	public void setModel(PopModel model, int initialIndex) {
		m_model = model;
		// A null or empty model disables the text field. Otherwise the field follows the panel's
		// own enabled state.
		if (m_model == null || m_model.size() == 0) {
			m_TextField.setEnabled(false);
		} else {
			setEditorPreferredSize();
			m_TextField.setEnabled(isEnabled());
			m_nOldIndex = 0;
			if (initialIndex > -1) {
				setSelectedIndex(initialIndex);
			} else {
				setSelectedIndex(m_nDefaultIndex);
			}
		}
	}
	
	public SingleSelectionModel getSelectionModel() {
		return m_selectionModel;
	}
	
	/**
	 * @return - the String value of the watermark or the default "" string if no watermark is set
	 */
	protected String getWatermark() {
		return m_ifWatermark.or("");
	}
	
	@Override
	public void setWatermark(String s) {
		m_ifWatermark = Optional.fromNullable(s);
		// The new watermark is shown at once only when nothing is selected.
		if (m_ifWatermark.isPresent() && getSelectedIndex() < 0) clearTextDisplay();
	}
	
	private void displayText(String s) {
		// Any text other than the watermark restores the normal editor font. clearTextDisplay sets
		// the italic font before showing the watermark.
		if (m_ifWatermark.isPresent() && !m_ifWatermark.get().equals(s)) {
			// displaying text other than the watermark
			m_TextField.setFont(m_EditorFont);
		}
		m_TextField.setText(s);
	}
	
	private void clearTextDisplay() {
		if (m_ifWatermark.isPresent()) {
			m_TextField.setFont(m_EditorFont.deriveFont(Font.ITALIC));
			displayText(m_ifWatermark.get());
			m_TextField.setCaretPosition(0); // always show start of watermark
		} else {
			displayText("");
		}
	}
	
	/**
	* @return - returns the position of currently selected item.
	*/
	@Override
	public int getSelectedIndex() {
		return m_selectionModel.getSelectedIndex();
	}

	/**
	 * @param index - the index of the entry to select; a negative index means the default index
	 * 
	 *  If the index is out of range the selection is cleared. Otherwise the entry is selected and its code, description or both
	 *  (joined by the separator) are shown in the text field depending on the display mode. The tooltip is set to the description
	 *  unless a fixed tooltip was set, and an ITEMSELECT event is fired with the selected code.
	 */
	@Override
	public void setSelectedIndex(int index) {
		// A negative index falls back to the default index, and if that is still outside the model
		// the selection is cleared. Every successful selection fires ITEMSELECT, including
		// selections made by code.
		if (index < 0)
			index = m_nDefaultIndex;
		if ((m_model == null) || (index < 0) || (index >= m_model.size())) {
			clearSelection();
		} else {
			m_selectionModel.setSelectedIndex(index);
			PopModel.Entry entry = m_model.getEntry(index);
			String sCode = entry.getViewCode();
			String sDesc = entry.getDescription();
			if (m_displayMode == CODE_DESC) {
				displayText(sCode + m_sSeparator + sDesc);
			} else if (m_displayMode == CODE) {
				displayText(sCode);
			} else {
				displayText(sDesc);
			}
			m_TextField.setCaretPosition(0);
			if (m_bToolTipsInSetCode) {
				m_TextField.setToolTipText(sDesc);
			}
			fireAction(ITEMSELECT, getSelectedCode());
		}
	}

	/**
	* Clears the selection if there is one.
	*/
	@Override
	public void clearSelection() {
		m_selectionModel.clearSelection();
		clearTextDisplay();
		if (m_bToolTipsInSetCode) {
			m_TextField.setToolTipText(null);
		}
	}

	/**
	 *  @return - the currently selected entry
	 */
	@Override
	public PopModel.Entry getSelectedEntry() {
		if (m_model == null) return null;
		int i = getSelectedIndex();
		return i > -1 && i < m_model.size() ? m_model.getEntry(i) : null;
	}

	/**
	 * @return - code that corresponding to the selected entry text
	 */
	@Override
	public String getSelectedCode() {
		PopModel.Entry entry = getSelectedEntry();
		return entry != null ? entry.getCode() : null;
	}

	/**
	 * @param code - if not null the matching entry is selected, otherwise the selection is cleared.
	 */
	@Override
	public void setSelectedCode(Object code) {
		if (m_model != null) {
			if (code != null) {
				setSelectedIndex(m_model.getIndexOf(code));
			} else {
				clearSelection();
			}
		}
	}

	/**
	 * @param code - the view code or description to select.
	 * 
	 * Selects the first entry whose view code (or description, when entering descriptions) matches the trimmed code.
	 * Entries with an empty value are compared by their code. A VendorPopModel is searched through its cached model,
	 * and the original model is restored afterwards.
	 */
	private void setViewCode(String code) {
		if (code == null) {
			setSelectedIndex(-1);
			return;
		}
		PopModel originalModel = m_model;
		if (m_model instanceof VendorPopModel) {
			// The search and the setSelectedIndex call below run against the cached model, so the
			// selected index refers to its entries. m_model is restored afterwards.
			m_model = ((VendorPopModel) m_model).getCachedPopModel();
		}
		int cnt = m_model.size();
		for (int i = 0; i < cnt; i++) {
			PopModel.Entry e = m_model.getEntry(i);
			// An empty value falls back to the entry's code, and both sides are trimmed before
			// comparing.
			String s = isEnteringCodes() ? e.getViewCode() : e.getDescription();
			if (s.equals("")) {
				s = e.getCode();
			}
			if (s.trim().equals(code.trim())) {
				setSelectedIndex(i);
				break;
			}
		}
		m_model = originalModel;
	}

	/**
	 * @param b - passed to the text field and the popup text field.
	 */
	@Override
	public void setManagingFocus(boolean b) {
		m_TextField.setManagingFocus(b);
		m_Popup.setManagingFocus(b);
	}

	/**
	 * @return true when the mode is ENTER_CODE
	 */
	public boolean isEnteringCodes() {
		return m_nMode == ENTER_CODE;
	}

	/**
	 * @param bValue - bConsumeTab is set to the passed by the caller value.
	 */
	@Override
	public void setConsumeTab(boolean bValue) {
		m_bConsumeTab = bValue;
	}

	
	/**
	 * @param d - new size of the pop field and its text field
	 */
	@Override
	public void setSize(Dimension d) {
		super.setSize(d);
		m_TextField.setSize(d);
	}

	/**
	 * Sets the column count of the text field to fit the longest entry for the current display mode.
	 */
	protected void setEditorPreferredSize() {
		if (m_model == null) return;
		int mode = (m_displayMode == CODE) ? 0 : ((m_displayMode == DESC) ? 1 : 2);
		int len = 0;
		for (Iterator i = m_model.iterator(); i.hasNext();) {
			PopModel.Entry entry = (PopModel.Entry) i.next();
			String sCode = entry.getViewCode();
			// Missing values count as one character, and CODE_DESC adds one for the separator
			// whatever its length. Code "AB" with description "Books" gives 8, so the columns
			// become 9.
			int codeLen = sCode != null ? sCode.length() : 1;
			String sDesc = entry.getDescription();
			int descLen = sDesc != null ? sDesc.length() : 1;
			switch (mode) {
				case 0:
					len = Math.max(len, codeLen);
					break;
				case 2:
					len = Math.max(len, codeLen + descLen + 1);
					break;
				case 1:
					len = Math.max(len, descLen);
					break;
			}
		}
		m_TextField.setColumns(len + 1);
	}
	
	/**
	 * @param mode - the mode of the pop field to be set.
	 * Mode can be set to be one of the ENTER_CODE or ENTER_DESCRIPTION constants
	 */
	public void setMode(int mode) {
		m_nMode = mode;
	}
	
	/**
	 * @param mode - Sets the displayMode to the mode passed as mode value later used in setSelectedIndex method
	 */
	public void setDisplayMode(DisplayMode mode) {
		m_displayMode = mode;
	}
	
	/**
	 * @param s - string used a sepapator between the code and description of the selected element of the pop field.
	 */
	@Override
	public void setSeparator(String s) {
		// A null separator becomes a single space.
		m_sSeparator = (s != null) ? s : " ";
	}

	/**
	 * @param bValue - not used
	 * The displayMode is always set to CODE_DESC
	 */
	@Override
	public void setShowAll(boolean bValue) {
		setDisplayMode(CODE_DESC);
	}
	
	/**
	 * @return - returns the object itself after setting it in DESC mode
	 */
	@Override
	public SierraPopField setShowDesc() {
		setDisplayMode(DESC);
		return this;
	}
	
	
	/**
	 * @param f - new font which is passed as argument and then set as a font of the popfield.
	 * setEditorFont(Font f) sets both the font of the internal pop text field and the m_EditorFont variable.
	 */
	public void setEditorFont(Font f) {
		m_TextField.setFont(f);
		m_EditorFont = f;
	}

	/**
	* This method takes the selected index and thereby sets the Text field value according to the setSelectedIndex logic.
	*/
	public void setSelectedIndexText() {
		if (m_model != null && m_model.size() > 0) {
			setSelectedIndex(getSelectedIndex());
		}
	}

	/**
	 * @param b - new boolean value, the UseBorder is set to the passed value
	 * setUseBorder(boolean b) is the method which sets m_bUseBorder to the boolean which is passed from the arguments list.
	 */
	@Override
	public void setUseBorder(boolean b) {
		m_bUseBorder = b;
	}
	
	/**
	 * @param nValue 
	 * In the PopField(PopModel model, int dfltIndex), we initialize the "num to show" member variable to a 9. This method allows this number to be changed. 
	 * 
	 */
	public void setNumShow(int nValue) {
		m_nNumShow = nValue;
	}

	/**
	 * @param b - boolean value
	 * The method sets the values of m_allowEmptyField variable to the flag passed as an element in the argument list. The flag value determines the behaviour of PopField object in relation of whether the entire textField can be deleted.
	 */
	public void setAllowEmptyField(boolean b) {
		m_bAllowEmptyField = b;
	}
	
	/**
	 * @param b - whether the text field is editable
	 */
	@Override
	public void setAllowEdit(boolean b) {
		m_TextField.setEditable(b);
	}

	/**
	 * @param b - Sets the "use vendor pop model" field
	 */
	public void setUseVendorPopModel(boolean b) {
		m_bUseVendorPopModel = b;
	}

	/**
	 * @return - the UseVendorPopModel attribute's value
	 */
	public boolean isUseVendorPopModel() {
		return m_bUseVendorPopModel;
	}

	/**
	 * @param e - the key event of the text field
	 * Keys pressed with Meta or Control are ignored. With an empty model only TAB and ENTER are handled.
	 */
	public void keyPressed(KeyEvent e) {
		// if meta or control...
		if (e.isMetaDown() || e.isControlDown()) // Insure keyEvent isn't a shortcut
		{
			return;
		}
		// If we are empty
		if (m_model.size() == 0) {
			// Let TAB and ENTER through
			if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_ENTER) {
				handleEnter(e, false);
				if (m_bConsumeTab) {
					e.consume();
				}
			}
			return;
		}
		if (e.isAltDown()) {
			
			// Remembered so keyTyped consumes the character this Alt key produces. The flag is
			// cleared on focus loss or on a key release with Alt still down.
			m_bPressedWasAlt = true;
			// the key is left unconsumed so Alt shortcuts still work
			return;
		}

		switch (e.getKeyCode()) {
			/**
			 * Backspace is always consumed.
			 */
			case KeyEvent.VK_BACK_SPACE :
				e.consume();
				break;
			/**
			 * TAB and ENTER confirm the selection; the key is consumed when m_bConsumeTab is set.
			 */
			case KeyEvent.VK_TAB :
				
			case KeyEvent.VK_ENTER :
				handleEnter(e, false);
				if (m_bConsumeTab) {
					e.consume();
				}
				break;
			/**
			 * Delete is consumed unless empty fields are allowed and the whole text is selected.
			 * Left and right move the buffer marker; up and down remember the old index and shift the popup.
			 */
			case KeyEvent.VK_DELETE :
				// The key reaches the text field only when empty fields are allowed and the
				// selection covers the whole text. Any partial delete is blocked.
				if (!m_bAllowEmptyField || m_TextField.getSelectedText() == null
						|| m_TextField.getSelectedText().length() != m_TextField.getText().length()) {
					e.consume();
				}
				break;
			case KeyEvent.VK_LEFT :
				// Not consumed, so the caret moves in the text field as well as the buffer marker.
				m_buffer.adjustMarker(-1);
				break;
			case KeyEvent.VK_RIGHT :
				m_buffer.adjustMarker(1);
				break;
			case KeyEvent.VK_UP :
				e.consume();
				// Saves the selection for a later CANCEL before the popup moves.
				m_nOldIndex = getSelectedIndex();
				shiftPopup(-1);
				break;
			case KeyEvent.VK_DOWN :
				e.consume();
				m_nOldIndex = getSelectedIndex();
				shiftPopup(1);
				break;
			/**
			 * Escape sends CANCEL to the listeners.
			 */
			case KeyEvent.VK_ESCAPE :
				// Send cancel to listeners
				fireAction(CANCEL, null, e);
				break;
		}
	}

	/**
	 * @param e - KeyEvent which is used to determine the type of the event that starts the method
	 */
	public void keyReleased(KeyEvent e) {
		// look up only happens with a non-empty model and no modifiers
		if (m_model.size() != 0 && e.getModifiers() == 0) {
			/**
			 * On space the old index is saved and the popup is shown for the text before the first space
			 * (or the whole text when there is none). The space is consumed.
			 */
			if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				m_nOldIndex = getSelectedIndex();
				// Only the text before the first space is searched, so "AB CD" searches "AB". A
				// space at index 0 is not above 0, so the whole text is used.
				int nCodeEnd = m_TextField.getText().indexOf(" ");
				String sCurCode = nCodeEnd > 0 ? m_TextField.getText().substring(0, nCodeEnd) : m_TextField.getText();
				showPopup(sCurCode);
				e.consume();
			}
			return;
		}
		if (e.isAltDown()) {
			m_bPressedWasAlt = false;
		}
	}

	/**
	 * @param e - KeyEvent which is used to determine the type of the event that is being typed
	 */
	public void keyTyped(KeyEvent e) {
		// If Alt was pressed, just consume
		if (m_bPressedWasAlt) {
			e.consume();
			return;
		}
		/**
		 * Keys typed with modifiers other than Shift are ignored.
		 * A regular character with a non-empty model is added to the buffer and, when the popup is shown, an ITEMSELECT event is fired.
		 * The event is consumed in every other case.
		 */
		if (e.getModifiers() != 0 && !e.isShiftDown()) {
			// Characters typed with Shift are still handled.
			return;
		}
		if (regularChar(e) && m_model.size() > 0) {
			// Resetting the selection to 0 first makes showPopup search from the top of the model,
			// so the first entry in model order with the typed prefix is taken. This call already
			// fires an ITEMSELECT of its own.
			setSelectedIndex(0);
			if (processKey(e)) {
				fireAction(ITEMSELECT, getSelectedCode());
			}
		}
		// Every other typed key is consumed too, so typed characters never reach the text field's
		// document; the text only changes through selection.
		e.consume();
	}

	/**
	 * @param evt
	 * The handler responds to the "enterpressed", "listdoubleclicked" or "SUBMIT" action commands by calling clickOK of the doubleClickHandler.
	 */
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// Only these three action commands confirm through the double-click handler.
		if (cmd.equals("enterpressed") || cmd.equals("listdoubleclicked") || cmd.equals("SUBMIT")) {
			m_doubleClickHandler.clickOK();
		}
	}
	
	/**
	 * Requests the focus for the text field.
	 */
	public void requestFocus() {
		m_TextField.requestFocus();
	}

	/**
	 *  This method returns true if the key pressed is a regular key, such as a charicter keypress
	 */
	public static boolean regularChar(KeyEvent e) {
		// Rejects separators, control, format, private use and surrogate characters
		int type = Character.getType(e.getKeyChar());
		// Also rejects any key held with Meta, Alt or Control.
		if ((type != Character.SPACE_SEPARATOR) && (type != Character.LINE_SEPARATOR) && (type != Character.PARAGRAPH_SEPARATOR) && (type != Character.PRIVATE_USE) && (type != Character.CONTROL) && (type != Character.FORMAT) && (type != Character.SURROGATE) && (!e.isMetaDown()) && (!e.isAltDown()) && (!e.isControlDown())) {
			return true;
		}
		return false;
	}
	/**
	 * @param e - the key event to add to the buffer, or null to delete the last character.
	 * @return true when the popup was shown
	 */
	public boolean processKey(KeyEvent e) {
		if (e == null) // A null event means delete
		{
			m_buffer.chomp(); // Delete a char.
		} else {
			m_buffer.insertString(String.valueOf(e.getKeyChar())); // Insert it
		}
		/**
		 * When the marker is at the end of the buffer the old index is saved and the popup is shown for the buffer text.
		 */
		if (m_buffer.m_markerPosition >= m_buffer.length()) {
			m_nOldIndex = getSelectedIndex();
			showPopup(m_buffer.getText());
			return true;
		}
		return false;
	}

	/**
	 * @param target - the text to look up
	 * Looks for an entry starting with the target; if there is none the buffer is cleared and the closest entry is used.
	 * The range of shown entries is computed, the entry is selected and the popup window is shown with the buffer marker highlighted.
	 */
	protected void showPopup(String target) {
		int index = findExactMatch(m_model, isEnteringCodes(), getSelectedIndex(), target);
		// No entry starts with the target, so the typed text is dropped and the next key starts a
		// new prefix. The close match is searched from the current selection.
		if (index < 0) {
			m_buffer.setText("");
			index = findCloseMatch(m_model, isEnteringCodes(), getSelectedIndex(), target);
		}
		calcRange(index);
		setSelectedIndex(index);
		m_Popup.show(m_TextField, m_model, isEnteringCodes(), m_nBegin, m_nEnd, index);
		m_Popup.highlight(m_buffer.m_markerPosition);
	}

	protected Dimension popupSizeFor(Component comp) {
		return comp.getSize();
	}

	protected void resetBuffer() {
		m_buffer.setText("");
	}

	/**
	 * A front end call to hide the internal PopWindow
	 */
	public void hidePopup() {
		m_Popup.cleanUp();
	}

	/**
	 * @param model - the model to search.
	 * @param checkCodes -  the flag determines if the description of the entry or the code used in the iterations below.
	 * @param start - the start point 
	 * @param target - the text an entry has to start with.
	 * @return the index of the matching entry, or -1
	 */
	public static int findExactMatch(PopModel model, boolean checkCodes, int start, String target) {
		if ((model == null) || (model.size() == 0)) {
			return -1;
		}
		boolean ignoreCase = model.ignoreCase();
		if (ignoreCase) {
			target = target.toLowerCase();
		}
		int cnt = model.size();
		if ((start < 0) || (start >= cnt)) {
			start = 0;
		}
		// A whole-value lookup through the model comes first. It uses the trimmed target,
		// lowercased when the model ignores case. The prefix scan only runs when this returns a
		// negative index.
		int index = model.getIndexOf(target.trim());
		if (index >= 0)
			return index;
		int i = start;
		// Ring scan: it begins at start, wraps to 0 after the last entry and stops on returning to
		// start, so each entry is checked once. The first match at or after the current selection
		// wins. A null entry ends the scan with -1.
		for (;;) {
			PopModel.Entry entry = model.getEntry(i);
			// items can be null, but not ""
			if (entry == null) { return -1; }
			String s;
			if (checkCodes) {
				s = entry.getViewCode();
			} else {
				s = entry.getDescription();
			}
			if (s != null) {
				if (ignoreCase) {
					s = s.toLowerCase();
				}
				// When an entry starts with "@ ", a target like "@x" is rewritten to "@ x" so the
				// space after the at sign need not be typed. The rewritten target is kept for the
				// entries checked after it.
				if (s.startsWith("@ ") && target.length() > 1 && target.charAt(0) == '@' && target.charAt(1) != ' ') {
					target = "@ " + target.substring(1);
				}
				if (s.startsWith(target))
					return i;
			}

			i++;
			if (i >= cnt)
				i = 0;
			if (i == start)
				break;
		}
		return -1;
	}

	/**
	 * @param model - parameters are the same as for findExactMatch
	 * The method compares the target with the prefixes of the codes or descriptions of the entries, starting at start,
	 * and returns the index of the closest entry.
	 */
	public static int findCloseMatch(PopModel model, boolean checkCodes, int start, String target) {
		if ((model == null) || (model.size() == 0)) {
			return -1;
		}

		int cnt = model.size();
		if ((start < 0) || (start >= cnt)) {
			start = 0;
		}
		int secondvalue = 0;
		int length = target.length();
		PopModel.Entry e = model.getEntry(start);
		String first;
		if (checkCodes) {
			first = e.getViewCode();
		} else {
			first = e.getDescription();
		}
		// We only care right now about the same length as the target.
		if (first.length() > length) {
			// Prefixes are cut to the target's length so only the typed part is compared. An empty
			// target matches the start entry at once.
			first = first.substring(0, length);
		}
		int firstvalue = 0;

		if ((firstvalue = first.compareToIgnoreCase(target)) == 0)
			return start;

		for (int i = start + 1; i < cnt; i++) {
			e = model.getEntry(i);
			// items can be null, but not ""
			if (e == null) { break; }
			String second;
			if (checkCodes) {
				second = e.getViewCode();
			} else {
				second = e.getDescription();
			}
			if (second.length() > length) {
				second = second.substring(0, length);
			}
			if ((secondvalue = second.compareToIgnoreCase(target)) == 0)
				return i;
			// test to see if we should start over and find the match
			if (firstvalue > secondvalue) {
				return 0;
			}
			// negative number and postive, we are in the range of
			// highlighted item.
			if ((firstvalue < 0) && (secondvalue > 0)) {
				// Both values are compareToIgnoreCase results. Their sign says on which side of
				// the target a prefix falls, and their size how far apart the first differing
				// characters are. When the sum is positive, the earlier entry is nearer. With
				// target "m", a previous prefix "k" gives -2 and the next prefix "p" gives 3, so
				// the sum 1 picks index i - 1.
				int middle = secondvalue + firstvalue;
				if (middle > 0) return i - 1;
				return i;
			}
			firstvalue = secondvalue;
		}
		for (int i = 0; (i < start) && (i < cnt); i++) {
			e = model.getEntry(i);
			// items can be null, but not ""
			if (e == null) { break; }
			String second;
			if (checkCodes) {
				second = e.getViewCode();
			} else {
				second = e.getDescription();
			}
			if (second.length() > length) {
				second = second.substring(0, length);
			}
			if ((secondvalue = second.compareToIgnoreCase(target)) == 0)
				return i;
			// test to see if we should start over and find the match
			if (firstvalue > secondvalue) {
				return 0;
			}
			// negative number and postive, we are in the range of
			// this is the closest match, as it is the closes
			if ((firstvalue < 0) && (secondvalue > 0)) {
				int middle = secondvalue + firstvalue;
				if (middle > 0) {
					if (i == 0) return cnt - 1;
					return i - 1;
				}
				return i;
			}
		}
		return 0;
	}

	/**
	 * @param s - the tooltip text of the text field
	 * After this call setSelectedIndex no longer replaces the tooltip.
	 */
	@Override
	public void setToolTipText(String s)
	{
		m_TextField.setToolTipText(s);
		m_bToolTipsInSetCode = false;
	}

	/**
	 * @param middle -  the index to center the shown range on
	 */
	protected void calcRange(int middle) {
		// Centres a range of m_nNumShow entries on middle and pushes it inward at either end. With
		// 9 shown and 20 entries, middle 2 gives begin 0 and end 9. Middle 18 gives end 23, which
		// is clipped to 20, and begin 14 is moved back by 3 to 11. With only 5 entries the range
		// is 0 to 5.
		int half = m_nNumShow >> 1;
		int overflow = 0;
		int max = m_model.size();
		m_nBegin = middle - half;
		if (m_nBegin < 0) {
			overflow -= m_nBegin;
			m_nBegin = 0;
		}
		m_nEnd = middle + overflow + (m_nNumShow - half);
		if (m_nEnd > max) {
			int underflow = m_nEnd - max;
			m_nEnd = max;
			if (overflow == 0) {
				m_nBegin -= underflow;
				if (m_nBegin < 0) {
					m_nBegin = 0;
				}
			}
		}
	}

	/**
	 * @param numPosition - number of entries to move the selection by
	 */
	protected void shiftPopup(int numPosition) {
		// Moves the selection by numPosition, clamped to the first and last entry, and clears the
		// typed buffer.
		int middle = getSelectedIndex() + numPosition;

		if (middle < 0) {
			middle = 0;
		} else if (middle >= m_model.size()) {
			middle = m_model.size() - 1;
		}
		calcRange(middle);
		setSelectedIndex(middle);
		m_buffer.setText("");
		m_Popup.show(m_TextField, m_model, isEnteringCodes(), m_nBegin, m_nEnd, middle);
		m_Popup.highlight(m_buffer.m_markerPosition);
	}

	protected void shiftLeft() {
		// A null key makes processKey delete the last buffered character and search again.
		processKey(null);
	}

	protected void shiftRight() {
		PopModel.Entry entry = getSelectedEntry();
		if (entry == null) return;
		String s = isEnteringCodes() ? entry.getViewCode() : entry.getDescription();
		// Copies the next character of the selected entry's code or description into the buffer,
		// extending the typed prefix by one. Entry "BOOK" with marker 2 gives "BOO".
		if (s.length() > m_buffer.m_markerPosition) {
			m_buffer.insertString(String.valueOf(s.charAt(m_buffer.m_markerPosition)));
			m_Popup.highlight(m_buffer.m_markerPosition);
		}
	}

	/**
	 * Handles the events fired by the popup window.
	 * The types processed are: INSERT, ARROW_UP, ARROW_DOWN, ARROW_LEFT, ARROW_RIGHT, ENTER and CANCEL.
	 */
	public void processiiievent(iiievent e) {
		if (e == null) return;
		switch (e.getId()) {
			case INSERT : // a key typed in the popup
				KeyEvent data = (KeyEvent) e.getData();
				if (processKey(data)) {
					fireAction(ITEMSELECT, getSelectedCode());
				}
				break;
			case ARROW_UP :
				shiftPopup(-1);
				fireAction(ITEMSELECT, getSelectedCode());
				break;
			case ARROW_DOWN :
				shiftPopup(1);
				fireAction(ITEMSELECT, getSelectedCode());
				break;
			case ARROW_LEFT :
				shiftLeft();
				break;
			case ARROW_RIGHT :
				shiftRight();
				break;
			case ENTER :
				handleEnter(e, true);
				break;
			case CANCEL :
				m_Popup.cleanUp();
				m_buffer.setText("");
				// Restores the selection saved before the popup was opened or moved.
				setSelectedIndex(m_nOldIndex);
				fireAction(CANCEL, null, e.getEvent());
				break;
		}
	}

	/**
	 * @param e - the keyEvent
	 * @param cleanPopup - cleans the popup 
	 */
	protected void handleEnter(EventObject e, boolean cleanPopup) {
		if (cleanPopup) {
			requestFocus();

			m_Popup.cleanUp();
			// select the entry shown in the popup text field
			setViewCode(m_Popup.getCurrentCode());
			m_buffer.setText("");
			requestFocus();
		}
		// Kept on every confirmation. It is null when no entry is selected.
		m_sCode = getSelectedCode();
		// The AWT event wrapped in an iiievent is passed on. A null e gives a null event.
		AWTEvent evt = (e instanceof iiievent) ? ((iiievent) e).getEvent() : (AWTEvent) e;
		fireAction(ENTER, m_sCode, evt);
	}

	///////////////////////////////////////////////
	// iieventlistener methods
	public void addiiieventlistener(iiieventlistener l) {
		listenerList.add(iiieventlistener.class, l);
	}

	public void removeiiieventlistener(iiieventlistener l) {
		listenerList.remove(iiieventlistener.class, l);
	}

	public void fireAction(int id, Object data, AWTEvent e) {
		fireAction(new iiievent(this, id, data, e));
	}

	public void fireAction(int id, Object data) {
		fireAction(id, data, null);
	}

	public void fireAction(iiievent e) {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores class and listener in pairs. Walking back from the end notifies
		// the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == iiieventlistener.class)
				((iiieventlistener) listeners[i + 1]).processiiievent(e);
	}

	/////////////////////////////////
	// Key Listeners, we need to forward
	// to the popup text field and allow people
	// to register
	public void addKeyListener(KeyListener l) {
		// Registered listeners also receive the keys pressed in the popup field.
		super.addKeyListener(l); // tell our container to listen
		m_Popup.addKeyListener(l); // allow the popup to listen for the events...
	}

	public void removeKeyListener(KeyListener l) {
		super.removeKeyListener(l); // stop our container listening
		m_Popup.removeKeyListener(l); // and the popup
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		m_TextField.setEnabled(b);
	}

	 ////////////////////////////////////////////////////
	// Popup window with the list of entries
	public class PopWindow implements FocusListener, KeyListener, MouseListener {
		private JWindow m_Window, m_DescWindow;
		private JPanel m_Panel;
		private JLabel[] m_Labels;
		private int m_nNumLabels;
		private int m_nTextPosition;
		private boolean m_bVisible;
		private EventListenerList m_listenerList = new EventListenerList();
		protected PopTextField m_Text = new PopTextField();
		protected JLabel m_DescLabel = new JLabel();

		public PopWindow() {
			m_nTextPosition = -1;
			m_Text.addFocusListener(this);
			m_Text.addKeyListener(this);
			m_Text.addMouseListener(this);
			// With no traversal keys set, TAB reaches this window's key listener instead of moving
			// the focus.
			m_Text.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
			m_Text.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
			m_bVisible = false;
			m_Labels = null;
		}

		public void setManagingFocus(boolean b) {
			m_Text.setManagingFocus(b);
		}

		public String getCurrentCode() {
			return m_Text.getText();
		}

		public String getCurrentDesc() {
			return m_DescLabel.getText();
		}

		public void show(JComponent comp, PopModel model, boolean showCodes, int starting, int ending, int textPosition) {
			// Make sure comp is visible. This can happen when the user hits the iiievent used
			// to show the PopWindow but then, through some other mechanism, changes views in
			// the application
			if ((comp == null) || (!comp.isShowing()))
				return;
			// The windows are created only on the first show and reused by later calls, so
			// m_DescPlacement stays fixed while the popup is open.
			if (!m_bVisible) 
			 {
				m_Panel = new JPanel();
				// background a little darker than the default panel color
				java.awt.Color c = m_Panel.getBackground();
				// Each colour channel is scaled to 85 percent, so 238 becomes 202.
				c = new Color(Math.max((int) (c.getRed() * 0.85), 0), Math.max((int) (c.getGreen() * 0.85), 0), Math.max((int) (c.getBlue() * 0.85), 0));
				m_Panel.setBackground(c);
				if (m_bUseBorder) {
					m_Panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createLineBorder(Color.black)));
				}
				Window frame = getWindow(comp);
				m_Window = new JWindow(frame);
				m_Window.getContentPane().add(m_Panel);
				m_DescWindow = new JWindow(m_Window);
				m_DescPlacement = setUpDescPane(comp);
				m_DescWindow.getContentPane().setBackground(c);
			}
			if (m_bUseBorder) {
				m_DescLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createLineBorder(Color.black)));
			}
			setUpPanel(m_Panel, popupSizeFor(comp), starting, ending, textPosition);


			Dimension newDim = setupLabelFields(m_Labels, model, showCodes, starting, ending);
			m_Panel.setSize(newDim);
			m_Panel.setPreferredSize(newDim);
			m_Panel.setMinimumSize(newDim);
			m_Panel.setMaximumSize(newDim);

			m_Window.setSize(newDim);

			// Move the description box to the correct side of the text field
			if (comp.getLocationOnScreen().x > m_DescPlacement.x) {
				m_DescLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			} else {
				m_DescLabel.setHorizontalAlignment(SwingConstants.LEFT);
			}

			Point place = computePlace(comp);

			showPopup(place, m_DescPlacement);
		}

		private JPanel setUpPanel(JPanel panel, Dimension r, int begin, int end, int textPosition) {
			int nTotalLength = 0;
			int i = 0;
			// Labels are reused between shows. New ones start hidden and at the given size, and
			// the grid layout is replaced only when the array has to grow.
			m_nNumLabels = end - begin;
			if (m_nNumLabels <= 0) {
				m_nNumLabels = 0;
				m_Labels = null;
			} else if (m_Labels == null) {
				m_Labels = new JLabel[m_nNumLabels];
				panel.setLayout(new GridLayout(end - begin, 1, 0, 0));
			} else if (m_Labels.length < m_nNumLabels) {
				panel.setLayout(new GridLayout(end - begin, 1, 0, 0));
				JLabel newlabel[] = new JLabel[m_nNumLabels];
				for (i = 0; i < m_Labels.length; i++) {
					newlabel[i] = m_Labels[i];
				}
				m_Labels = newlabel;
			} else {
				i = m_Labels.length;
				for (int j = 0; j < i; j++) {
					m_Labels[j].setSize(r);
				}
			}
			for (; i < m_nNumLabels; i++) {
				m_Labels[i] = new JLabel();
				m_Labels[i].setSize(r);
				m_Labels[i].setPreferredSize(r);
				m_Labels[i].setMaximumSize(r);
				m_Labels[i].setMinimumSize(r);
				panel.add(m_Labels[i]);
				m_Labels[i].setVisible(false);
			}

			if (m_nTextPosition == -1) {
				// Row of the current entry relative to the first shown entry. computePlace and
				// setupLabelFields depend on it.
				m_nTextPosition = textPosition - begin;
			} else if (textPosition - begin != m_nTextPosition) {
				m_nTextPosition = textPosition - begin;
			}


			return panel;
		}

		protected Dimension setupLabelFields(JLabel[] Labels, PopModel model, boolean showCodes, int starting, int ending) {
			StringBuffer buf = new StringBuffer();
			Dimension size = new Dimension(0, 0);
			int j = 0;
			int i = 0;

			for (j = starting, i = 0; j < m_nTextPosition + starting && i < m_nNumLabels; j++, i++) {
				String s1, s2;
				PopModel.Entry entry = model.getEntry(j);
				buf.setLength(0); // faster than object delete and create is supposed to be
				s1 = showCodes ? entry.getViewCode() : entry.getDescription();
				if (s1 != null) {
					buf.append(s1);
					s2 = showCodes ? entry.getDescription() : entry.getViewCode();
					if (s2 != null) {
						// In a list row, code and description are joined by two spaces, not by
						// m_sSeparator.
						buf.append("  ");
						buf.append(s2);
					}
					Labels[i].setText(buf.toString());
					size.height += Labels[i].getSize().height;
					Labels[i].setVisible(true);
				} else {
					Labels[i].setVisible(false);
				}
			}
			// j now equals the index of the current entry. That entry goes into the editable text
			// field and the description label.
			PopModel.Entry entry = model.getEntry(j);
			String s1 = showCodes ? entry.getViewCode() : entry.getDescription();
			// Make some room for the description display.
			size.width = (int) (1.5 * m_Text.getSize().width);


			// The current entry goes into the text field and the description label
			if (s1 != null) {
				m_Text.setText(s1);
				String s2 = showCodes ? entry.getDescription() : entry.getViewCode();
				m_DescLabel.setText(s2);
			} else {
				m_Text.setText("");
				m_DescLabel.setText("");
			}
			// Continues from the current entry, so the current entry also gets its own row in the
			// list.
			for (; j < ending && i < m_nNumLabels; j++, i++) {
				String s2;
				entry = model.getEntry(j);
				buf.setLength(0); // faster than object delete and create is supposed to be
				if (entry == null)
				{
					break;
				}
				s1 = showCodes ? entry.getViewCode() : entry.getDescription();
				if (s1 != null) {
					buf.append(s1);
					s2 = showCodes ? entry.getDescription() : entry.getViewCode();
					if (s2 != null) {
						buf.append("  ");
						buf.append(s2);
					}
					Labels[i].setText(buf.toString());
					size.height += Labels[i].getSize().height;
					Labels[i].setVisible(true);
				} else {
					Labels[i].setVisible(false);
				}
			}
			return size;
		}


		protected Point setUpDescPane(Component comp) {
			Container panel = m_DescWindow.getContentPane();
			GridBagLayout gridBag = new GridBagLayout();
			GridBagConstraints conts = new GridBagConstraints();

			Point descPoint = computePlaceDesc(comp);
			Point compPoint = comp.getLocationOnScreen();
			Dimension compSize = popupSizeFor(comp);

			panel.setLayout(gridBag);
			m_Text.setSize(compSize);
			m_Text.setPreferredSize(compSize);
			m_Text.setMaximumSize(compSize);
			m_Text.setMinimumSize(compSize);

			// The description space is a little bigger than the code field!
			Dimension descSize = new Dimension((int) (1.5 * compSize.width), compSize.height);
			m_DescLabel.setSize(descSize);
			m_DescLabel.setPreferredSize(descSize);
			m_DescLabel.setMinimumSize(descSize);
			m_DescLabel.setMaximumSize(descSize);

			conts.fill = GridBagConstraints.BOTH;

			// The two points are equal only when computePlaceDesc did not move the window.
			// Otherwise the description goes first, so the code field stays over the original text
			// field.
			if (compPoint.x == descPoint.x) {
				//LEFT TO RIGHT
				// Add the Code field
				conts.weightx = 1.0;
				gridBag.setConstraints(m_Text, conts);
				panel.add(m_Text);
				// Add the Description field
				conts.weightx = 1.5;
				gridBag.setConstraints(m_DescLabel, conts);
				panel.add(m_DescLabel);
			} else {
				//RIGHT TO LEFT
				// Add the Description field
				conts.weightx = 1.5;
				gridBag.setConstraints(m_DescLabel, conts);
				panel.add(m_DescLabel);
				// Add the Code field
				conts.weightx = 1.0;
				gridBag.setConstraints(m_Text, conts);
				panel.add(m_Text);
			}

			Dimension newSize = new Dimension((int) (2.5 * compSize.width), compSize.height);
			m_DescWindow.setSize(newSize);

			return descPoint;
		}


		protected void moveTextBox(int begin, int end, int place) {
			if (place - begin == m_nTextPosition)
				{
				return;
				 }
			m_Panel.remove(m_nTextPosition);
			m_nTextPosition = place - begin;
			m_Panel.add(m_Text, m_nTextPosition);
		}

		protected Point computePlace(Component comp) {
			Point p = comp.getLocationOnScreen();
			Dimension s = popupSizeFor(comp);

			// Moves the list up by m_nTextPosition rows so the row of the current entry lies at
			// the height of the text field, where the description window sits. With rows 20 pixels
			// high and position 4, the list starts 80 pixels higher.
			p.y = p.y - (s.height * m_nTextPosition);

			// Shift the list left when the description window was moved left
			if (m_DescPlacement.x != p.x) {
				p.x -= (int) (0.5 * s.width);
			}
			return p;
		}

		protected Point computePlaceDesc(Component comp) {
			Point p = comp.getLocationOnScreen();
			Dimension s = popupSizeFor(comp);
			Toolkit t = Toolkit.getDefaultToolkit();

			// If the description window would run off the right edge of the screen
			if ((p.x + (int) (2.5 * s.width)) > t.getScreenSize().width) {
				p.x -= (int) (1.5 * s.width);
			}

			return p;
		}

		private void showPopup(Point p, Point desc) {
			m_Window.setLocation(p);
			m_DescWindow.setLocation(desc);
			// Only the first call shows the windows and takes focus; later calls just move them.
			if (!m_bVisible) {
				m_Window.setVisible(true);
				m_DescWindow.setVisible(true);
				m_bVisible = true;
				requestFocus();
			}
		}

		private Window getWindow(Component c) {
			Component w;
			// Walks up the parents to the first Window, giving null when there is none.
			for (w = c; !((w instanceof Window) || w == null); w = w.getParent())
				;
			return (Window) w;
		}

		public void requestFocus() {
			Window parent = (Window) m_Window.getParent();
			// A synthetic WINDOW_ACTIVATED for the owner is sent to the description window before
			// focus is requested.
			WindowEvent we = new WindowEvent(parent, WindowEvent.WINDOW_ACTIVATED);
			m_DescWindow.dispatchEvent(we);
			m_DescWindow.requestFocus();
			m_Text.requestFocus();
		}

		public void highlight(int pos) {
			String text = m_Text.getText();
			if (text.length() > pos) {
				m_Text.setCaretPosition(text.length());
				// Putting the caret at the end and then moving it back to pos selects everything
				// after the typed part. "BOOK" with pos 2 selects "OK".
				m_Text.moveCaretPosition(pos);
			}
		}

		/**
		 * Does nothing while hidden. m_Text and m_DescLabel survive, so their last text stays
		 * readable. After disposing, it sends WINDOW_ACTIVATED to the owner window.
		 */
		synchronized protected void cleanUp() {
			if (!m_bVisible)
				return;

			m_Panel.removeAll();
			m_Panel = null;
			m_Labels = null;
			m_bVisible = false;
			m_nTextPosition = -1;
			Window parent = (Window) m_Window.getParent();
			m_Window.dispose();
			m_Window = null;
			m_DescWindow.dispose();
			m_DescWindow = null;

			WindowEvent we = new WindowEvent(parent, WindowEvent.WINDOW_ACTIVATED);
			parent.dispatchEvent(we);
		}

		protected void setVisible(boolean b)
				 {
			m_bVisible = b;
		}

		/////////////////////////////////////////////////////////
		// iieventlistener methods
		public void addiiieventlistener(iiieventlistener l) {
			m_listenerList.add(iiieventlistener.class, l);
		}

		public void removeiiieventlistener(iiieventlistener l) {
			m_listenerList.remove(iiieventlistener.class, l);
		}

		public void fireAction(int id, Object data) {
			fireAction(id, data, null);
		}

		public void fireAction(int id, Object data, AWTEvent e) {
			fireAction(new iiievent(this, id, data, e));
		}

		public void fireAction(iiievent e) {
			Object[] listeners = m_listenerList.getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2)
				if (listeners[i] == iiieventlistener.class)
					((iiieventlistener) listeners[i + 1]).processiiievent(e);
		}

		////////////////////////////////////////////////////////
		// Key Listeners, we need a way to get to the text field
		public void addKeyListener(KeyListener l) {
			m_Text.addKeyListener(l);
		}

		public void removeKeyListener(KeyListener l) {
			m_Text.removeKeyListener(l);
		}

		/////////////////////////////////////////////////////////
		// Focus listeners
		public void focusGained(FocusEvent e) {
		}

		// losing the focus while visible confirms the current entry
		public void focusLost(FocusEvent e) {
			// Focus leaving the popup field while it is visible confirms the current entry, as
			// ENTER does.
			if (m_bVisible)
				fireAction(ENTER, null);
		}

		//////////////////////////////////////////////////////////
		// Popup Key listener...
		public void keyPressed(KeyEvent e) {
			if (e.isMetaDown() || e.isAltDown() || e.isControlDown()) return;
			switch (e.getKeyCode()) {
				// TAB and SPACE do nothing on press, and keyReleased treats them as ENTER. SPACE
				// therefore confirms in the popup, while in the main field it opens the popup.
				case KeyEvent.VK_TAB : // tab and space are handled on release
				case KeyEvent.VK_SPACE :
					break;
				case KeyEvent.VK_UP :
					e.consume();
					fireAction(ARROW_UP, null);
					break;
				case KeyEvent.VK_DOWN :
					e.consume();
					fireAction(ARROW_DOWN, null);
					break;
				case KeyEvent.VK_RIGHT :
					fireAction(ARROW_RIGHT, null);
					break;
				case KeyEvent.VK_LEFT :
					fireAction(ARROW_LEFT, null);
					break;
				case KeyEvent.VK_BACK_SPACE :
				case KeyEvent.VK_DELETE :
					fireAction(INSERT, null); // null is a basic signal of Delete
					break;
				default :
					if (regularChar(e))
						fireAction(INSERT, e);
			}
			e.consume();
		}

		public void keyTyped(KeyEvent e) {
			if (e.isMetaDown() || e.isControlDown()) {
				return;
			}
			e.consume();
		}

		public void keyReleased(KeyEvent e) {
			if (e.getModifiers() != 0)
				return;

			switch (e.getKeyCode()) {
				case KeyEvent.VK_ENTER :
				case KeyEvent.VK_TAB :
				case KeyEvent.VK_SPACE :
					fireAction(ENTER, null, e);
					break;
				case KeyEvent.VK_ESCAPE :
					// Send cancel to listeners
					fireAction(CANCEL, null, e);
					break;
				case KeyEvent.VK_BACK_SPACE :
				case KeyEvent.VK_DELETE :
					e.consume();
					break;
			}
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e)
				 {
		}

		public void mouseClicked(MouseEvent e) { //ENTER
			fireAction(ENTER, null);
		}
	}

	public static class MarkedBuffer {
		private StringBuffer m_buf = new StringBuffer();
		private int m_markerPosition = m_buf.length();

		public void setText(String str) {
			if (str != null)
			{
				m_buf.replace(0, m_buf.length(), str);
			}
			else
			{
				m_buf.setLength(0);
			}
			m_markerPosition = m_buf.length();
		}

		public String getText() {
			return m_buf.toString();
		}

		public int length() {
			return m_buf.length();
		}

		public synchronized void insertString(String str) {
			if ((str == null) || (str.length() == 0))
			{
				return;
			}
			if (m_buf.length() == 0) {
				setText(str);
			} else {
				// Text is inserted at the marker, and the marker then jumps to the end. With "abc"
				// and the marker moved back to 2, inserting "x" gives "abxc" with the marker at 4.
				m_buf.insert(m_markerPosition, str);
				m_markerPosition = m_buf.length();
			}
		}

		public void chomp()
		{
			if (m_buf.length() < 1) 
			{
				return;
			}
			// Removes the last character and moves the marker to the end. An empty buffer is left
			// as it is.
			m_buf.setLength(m_buf.length() - 1);
			m_markerPosition = m_buf.length();
		}

		// Doesn't adjust beyond buffer length...
		public synchronized int adjustMarker(int amount)
		{
			m_markerPosition += amount;
			// Keeps the marker between 0 and the buffer length.
			if (m_markerPosition < 0)
			{
				m_markerPosition = 0;
			}
			else if (m_markerPosition > m_buf.length())
			{
				m_markerPosition = m_buf.length(); 
			}

			return m_markerPosition;
		}
	}
	public static class PopTextField extends JTextField {
		public PopTextField() {
			// A left-to-right default is used as it is; any other default is replaced by
			// RIGHT_TO_LEFT.
			if (computil.getDefaultComponentOrientation().isLeftToRight()) {
				setComponentOrientation(computil.getDefaultComponentOrientation());
			} else {
				setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}	
		}

		private boolean m_isManagingFocus = false;

		public void setManagingFocus(boolean b) {
			m_isManagingFocus = b;
		}

		public boolean isManagingFocus() {
			return m_isManagingFocus;
		}
	}

}
