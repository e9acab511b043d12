/*
 * Lets one input slot switch among a text field, a date field, a vendor selector, an amount field
 * and a pop-up code list, based on the fixed-field code being edited, and passes each entered
 * value to the owning panel. setComponent picks the editor for a code and records in
 * m_bComponentChanged whether the panel must swap the displayed widget; the panel reads this
 * through isComponentChanged and getComponent. Document, change, action, key and pop-field events
 * lead to populateTheFieldTable on the container, and focus is then handed back to the panel's
 * fields. The text field's filter is retargeted for each code, so typed text is checked against
 * that code's field spec.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.sierraweb.ui.SWPopField;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.sierraweb.ui.SierraPopField;
import com.taltalix.text.Validator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.Segment;

class milrapidupdatefield
	implements DocumentListener, iiieventlistener, KeyListener, ActionListener
{
	private AnyDatefield m_DateField;
	private iiitextfield m_TextField;
	private SierraPopField m_CodeField;
	private VendorSelector m_VendorSelector;
	private SierraAmountField m_AmountField;
	private JComponent m_Component;  // the input component currently in use
	/**
	 * Set true when clear or setComponent switched m_Component. In the date, vendor and amount
	 * branches of setComponent an unchanged component leaves the previous value in place.
	 */
	private boolean m_bComponentChanged;
	private milrapidupdatepanel m_Container;
	/**
	 * Codes listed here are edited with the date field. The list is static, so it is shared by all
	 * instances, and each construction replaces it with a new list.
	 */
	private static Vector m_dateFields;
	private final static String DUEDATE_ERROR = computil.m_String.getString("Invalid date in Due Date field.");
	private final static String INVALID_DATE = computil.m_String.getString("Invalid Date");

	public milrapidupdatefield(milrapidupdatepanel container)
	{
		m_DateField = datefield.getInstance();
		m_DateField.setColumns(10);
		m_DateField.addDateChangedActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) {onDateChanged();} });
		m_DateField.addDateEnteredActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) { onDateEntered(); } });

		m_TextField = new iiitextfield(10);
		// Every edit of the text field reaches insertUpdate or removeUpdate, which forward the
		// current text to the panel.
		m_TextField.getDocument().addDocumentListener(this);
		((iiidefaultstyleddocument) m_TextField.getDocument()).setFilter(new fixTextFilter());
		m_TextField.addKeyListener(this);

		// The web skin uses its own amount field, seeded with a zero amount; otherwise the desktop
		// amountfield manages its own focus.
		if (AppContext.isWebSkin())
		{
			m_AmountField = new SWTextAmountField3();
			m_AmountField.setAmount(new money(0L));
		}
		else
			m_AmountField = new amountfield().setManagingFocus(true);

		m_AmountField.addChangeListener(new ChangeListener()
			{ public void stateChanged(ChangeEvent e) { onAmountChanged(); } });
		m_AmountField.addAmountEnteredActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) { onAmountEntered(); } });

		if (AppContext.isWebSkin())
			m_CodeField = new SWPopField();
		else
			m_CodeField = new PopField();

		m_CodeField.asComponent().setPreferredSize(new Dimension(150, 20));
		m_CodeField.setManagingFocus(true);
		m_CodeField.addiiieventlistener(this);
		m_CodeField.setUseBorder(true);

		// fixed-field codes that are edited with the date field
		m_dateFields = new Vector();
		m_dateFields.add("03");
		m_dateFields.add("13");
		m_dateFields.add("17");
		m_dateFields.add("98");
		m_dateFields.add("28");
		m_dateFields.add("51");
		m_dateFields.add("43");
		m_dateFields.add("101");
		m_dateFields.add("163");
		m_dateFields.add("63");
		m_dateFields.add("65");
		m_dateFields.add("69");
		m_dateFields.add("68");
		m_dateFields.add("73");
		m_dateFields.add("75");
		m_dateFields.add("78");
		m_dateFields.add("90");
		m_dateFields.add("91");
		m_dateFields.add("39");
		m_dateFields.add("282");
		m_dateFields.add("274");
		m_dateFields.add("275");
		m_dateFields.add("290");
		m_dateFields.add("291");
		m_dateFields.add("293");
		m_dateFields.add("294");
		m_dateFields.add("295");
		m_dateFields.add("192");
		m_dateFields.add("193");
		m_dateFields.add("194");
		m_dateFields.add("195");
		m_dateFields.add("196");
		m_dateFields.add("197");
		m_dateFields.add("242");
		m_dateFields.add("243");
		m_dateFields.add("244");
		m_dateFields.add("245");

		// The vendor selector reports a chosen vendor through actionPerformed and typed text
		// through the document listener.
		m_VendorSelector = new VendorSelector();
		m_VendorSelector.setPreferredSize(new Dimension(100, 20));
		m_VendorSelector.addActionListener(this);
		m_VendorSelector.getDocument().addDocumentListener(this);

		m_Container = container;

		// Starts on the empty text field and marks it changed, so the panel installs the text
		// field on first use.
		clear();
	}

	public void clear()
	{
		m_Component =  m_TextField;
		m_TextField.setText("");
		m_bComponentChanged = true;
	}

	public JComponent getComponent()
	{
		return m_Component;
	}

	public void setComponent(String sCode)
	{
		// Codes 22 and 42 use the vendor selector only when this option is true; when it is absent
		// it defaults to false.
		boolean bVendorIIIRec = EOFactory.getEOBoolean("vendor_is_iiirecord", false);
		System.out.println("AT milrapidupdatefield, setComponent, sCode = " + sCode);
		// The checks run in order and the first match wins. For example, "a" (length 1) gets the
		// unfiltered text field, and "22" with the vendor option off falls through to the type and
		// code-list checks.
		if (isVarFld(sCode)) // TODO: better way to check for REFID
		{
			// codes shorter than two characters are variable-length field tags
			iiidefaultstyleddocument doc = (iiidefaultstyleddocument) m_TextField.getDocument();
			((fixTextFilter) doc.getFilter()).clear();
			if (m_Component != m_TextField)
			{
				m_Component = m_TextField;
				m_bComponentChanged = true;
			}
			else
				m_bComponentChanged = false;
		}
		else if (isDateField(sCode))
		{
			System.out.println("AT milrapidupdatefield, setComponent, isDateField, sCode = "+ sCode);
			if (m_Component != m_DateField.asComponent())
			{
				m_Component = m_DateField.asComponent();
				m_bComponentChanged = true;
			}
		}
		else if ((sCode.equals("22") || sCode.equals("42")) && bVendorIIIRec) {
			if (m_Component != m_VendorSelector) {
				m_Component = m_VendorSelector;
				m_bComponentChanged = true;
			}
		}
		else if (fixflds.getType(sCode) == 'e')
		{
			if (m_Component != m_AmountField.asComponent())
			{
				m_Component = m_AmountField.asComponent();
				m_bComponentChanged = true;
			}
		}
        else
		{
			// A code with a pop-up model gets the code list. The model is set even when the
			// component is unchanged, so the list always shows the current code's values.
			PopModel model = fixcodes.getInstance().getModel(sCode);
			if (model != null)
			{
				m_CodeField.setModel(fixcodes.getInstance().getModel(sCode));
				if (m_Component != m_CodeField.asComponent())
				{
					m_Component = m_CodeField.asComponent();
					m_bComponentChanged = true;
				}
				else
					m_bComponentChanged = false;
			}
			else
			{
				// With no code list, the text field is kept, and its validator is built from this
				// code's fixed-field spec.
				iiidefaultstyleddocument doc = (iiidefaultstyleddocument) m_TextField.getDocument();

				((fixTextFilter) doc.getFilter()).setFixCode(sCode);
				if (m_Component != m_TextField)
				{
					m_Component = m_TextField;
					m_bComponentChanged = true;
				}
				else
					m_bComponentChanged = false;
			}
		}
	}

	public boolean isComponentChanged()
	{
		return m_bComponentChanged;
	}

	private boolean isVarFld(String sCode)
	{
		// True for "" and for any single-character code.
		return (sCode.length() < 2);
	}

	private boolean isDateField(String sCode)
	{
		// Matching is by exact string, so "3" does not match "03".
		return (m_dateFields.indexOf(sCode) > -1);
	}

	public void processiiievent(iiievent e)
	{
		int nId = e.getId();

		switch (nId)
		{
			case 0: // item selected
			// value already found
				{
				// On selection the chosen code goes straight to the panel, and focus stays in the
				// list.
				String sVal = m_CodeField.getSelectedCode();
				m_Container.populateTheFieldTable(sVal, true);
				}
				break;

			case 1: // item entered
				// find match
				{
				boolean clearField = false;
				String sVal = m_CodeField.getSelectedCode();

				// On entry, a non-empty code fills the table and moves focus on. An empty code
				// only forces focus out with putFocusOnFields(false). In both cases the selection
				// is cleared, ready for the next code.
				if (sVal != null && sVal.length() > 0)
				{
					m_Container.populateTheFieldTable(sVal, true);
					m_Container.putFocusOnFields(true);
					clearField = true;
				}
				m_CodeField.clearSelection();
				if (!clearField)
					m_Container.putFocusOnFields(false); // force to leave field
				}
				break;

			case 6: // escape pressed
				m_Container.putFocusOnFields();
				m_CodeField.clearSelection(); // to clear field!
				break;

			default:
				break;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only events from the vendor selector are handled. An empty or null vendor value is
		// ignored.
		if (e.getSource() == m_VendorSelector)
		{
			String sVal = m_VendorSelector.getValue();
			if (sVal != null && sVal.length() > 0)
			{
				m_Container.populateTheFieldTable(sVal, true);
				m_Container.putFocusOnFields(true);
			}
		}
	}

	private void doDocumentChanged(DocumentEvent e)
	{
		Document d = e.getDocument();
		String sVal = "";
		// Any other document leaves sVal as "", which onNewValue ignores.
		if (d == m_TextField.getDocument())
			sVal = m_TextField.getText();
		else if (d == m_VendorSelector.getDocument()) {
			sVal = m_VendorSelector.getValue();
		}

		onNewValue(sVal);
	}

	private void onDateChanged()
	{
		onNewValue(milrapidupValidateDate());
	}

	private void onAmountChanged()
	{
		// A null amount sends nothing to the panel.
		money amt = m_AmountField.getAmount();
		if (amt != null) {
			onNewValue(amt.toString());
		}
	}

	private void onNewValue(String sVal)
	{
		// Null or empty values, or a missing container, produce no update.
		if(sVal != null && !sVal.isEmpty() && m_Container != null)
		{
			m_Container.populateTheFieldTable(sVal, true);
		}
	}

	/**
	 * Returns the date text to pass on, or null. In mode 2, a date for which
	 * compareCalendars(today, date) is positive shows an error, sets the reset flag and returns
	 * null. A blank date is passed through as its text only outside mode 2.
	 */
	private String milrapidupValidateDate() {
		Calendar cNewDueDate = m_DateField.getDate();
		String sDateString = null;

		if (cNewDueDate != null) {
			//Validate that not before today
			Calendar today = datefield.getDateFromServer();

			int nDateCompare = datefield.compareCalendars(today, cNewDueDate);

			if ((nDateCompare > 0) && (m_Container.getMode() == 2) ) {
				milrapidupShowDateError();
				m_bResetInvalidDateNeeded = true;
			} else {
				sDateString = m_DateField.getText(true);
			}
		} else if (m_DateField.isDateBlank() && (m_Container.getMode() != 2)) {
			// if it is a blank field, we want to allow pass the value which is space char as it is.
			sDateString = m_DateField.getText(true);
		}

		// In mode 2, any rejected or blank date also clears the field table.
		if ((sDateString == null) && (m_Container.getMode() == 2))
			m_Container.clearTheFieldTable();

		return sDateString;
	}

	/**
	 * Set after a rejected date. The next insert into a listened document clears the date field
	 * once.
	 */
	private boolean m_bResetInvalidDateNeeded = false;
	private void milrapidupShowDateError()
	{
		milmsgbox mb = new milmsgbox(INVALID_DATE, milmsgbox.WARNING_DIALOG);
		mb.addMessage(DUEDATE_ERROR);
		mb.showDialog(m_Container);
	}

	public void changedUpdate(DocumentEvent e)
	{
		doDocumentChanged(e);
	}

	public void insertUpdate(DocumentEvent e)
	{
		doDocumentChanged(e);
		// The text is forwarded first, then any pending date reset runs, and the flag is cleared
		// so the reset happens only once.
		if(m_bResetInvalidDateNeeded) {
			m_DateField.clearDate();
			m_bResetInvalidDateNeeded = false;
		}
	}

	public void removeUpdate(DocumentEvent e)
	{
		doDocumentChanged(e);
	}

	public void onDateEntered()
	{
		// After a date is entered, focus leaves the field and the date is cleared for the next
		// entry.
		m_Container.putFocusOnFields(false);
		m_DateField.clearDate();
	}

	public void onAmountEntered()
	{
		// The amount was already sent by onAmountChanged, so entering it only empties the field.
		m_AmountField.setText("");
	}

	public void keyPressed(KeyEvent e)
	{
		int nKeyCode = e.getKeyCode();
		char cKeyChar = e.getKeyChar();
		// Enter hands focus back to the panel's fields and then empties the active text or amount
		// input, whose value has already been forwarded.
		if (nKeyCode == KeyEvent.VK_ENTER)
		{
			if (m_Component == m_DateField)
				m_Container.putFocusOnFields(false);
			else
				m_Container.putFocusOnFields();

			if (m_Component == m_TextField)
				m_TextField.setText("");
			else if (m_Component == m_AmountField)
				m_AmountField.setText("");
		}
	}

	public void keyReleased(KeyEvent e)
	{
		int nKeyCode = e.getKeyCode();

		if (nKeyCode == KeyEvent.VK_ENTER && m_Component == m_DateField)
		{
			m_Container.putFocusOnFields(false);
			m_DateField.clearDate();
		}
	}

	public void keyTyped(KeyEvent e)
	{

	}

	/**
	 * Checks inserted text against the validator for the current fixed-field code. A null
	 * validator, set by clear or the no-argument constructor, accepts all input.
	 */
	private class fixTextFilter implements filter
	{
		private Validator m_Validator;

		fixTextFilter(String sCode)
		{
			m_Validator = Validator.getFixFieldValidator(FieldSpecFactory.getFix(sCode));
		}

		fixTextFilter()
		{
		}

		public void setFixCode(String sCode)
		{
			m_Validator = Validator.getFixFieldValidator(FieldSpecFactory.getFix(sCode));
		}

		public void clear()
		{
			m_Validator = null;
		}

		public boolean isValid(Object thing)
		{
			// Non-String input and empty strings are accepted without checking.
			if (!(thing instanceof String))
				return true;

			if (m_Validator == null)
				return true;

			String sText = (String) thing;
			if (sText.length() <= 0)
				return true;

			// The validator takes a Segment, so the text is wrapped over a copy of its characters
			// from 0 to its length.
			Segment seg = new Segment(sText.toCharArray(), 0, sText.length()) ;
			return m_Validator.isValid(seg);
		}
	}
}
