package com.taltalix;

import com.taltalix.enums.EnumDueSlip;
import com.taltalix.print_templates.OutputType;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.text.VarField;
import com.taltalix.util.DueslipDeliveryMethodsUtils;
import com.taltalix.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Drives the due slip button: keeps the current delivery method code, shows it in the button text,
 * and on each click changes it by dialog or by toggling, depending on which methods are
 * configured.
 */
public class DueSlipButtonManager {
	private static final String DUE_SLIP = "D&ue Slip:";
	private milcircmainpanel app = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
	private milstring string = milstring.getInstance();
	private Options options;
	private RecordID patronRecordID;
	private JButton button;
	/**
	 * Static, so all instances share it, and every constructor resets it to the configured
	 * default, including for managers already created.
	 */
	private static String currentDueSlipDeliveryMethod;
	private boolean isRenewMode;
	
	/**
	 * changeDeliveryMethodDialog looks up the chosen button's text here, so each key must equal
	 * the text a dialog button shows. A label that is missing here sets the method to null.
	 */
	private HashMap<String, String> translatedHashMap = new HashMap<String, String>() {{
		put(string.getString(EnumDueSlip.EMAIL.getCode()), EnumDueSlip.EMAIL.getCode());
		put(string.getString(EnumDueSlip.PRINT.getCode()), EnumDueSlip.PRINT.getCode());
		put(string.getString(EnumDueSlip.NO_SLIP.getCode()), EnumDueSlip.NO_SLIP.getCode());
	}};
	
	public DueSlipButtonManager() {
		this(optionscache.getInstance(), computil.getJButton("", 0.0));
	}
	
	public DueSlipButtonManager(Options options, JButton button) {
		this.options = options;
		this.button = button;
		// The button stays disabled until initDueSlipButton decides whether it applies.
		currentDueSlipDeliveryMethod = DueslipDeliveryMethodsUtils.getOption(OptionKey.DUESLIP_DEFAULT_DELIVERY_METHODS, EnumDueSlip.NO_SLIP);
		button.setEnabled(false);
		setDueSlipButtonName();
	}
	
	/**
	 * Clicking sets the enclosing pane's value to this button, which closes showOptionDialog and
	 * makes it return this button's index in the options array.
	 */
	private JButton createButton(EnumDueSlip deliveryMethod) {
		String name = "&" + deliveryMethod.getCode();
		final JButton button = computil.getJButton(name, 0.0);
		button.setMnemonic(string.getMnemonic(name));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane pane = getOptionPane((JComponent)e.getSource());
				pane.setValue(button);
			}
		});
		return button;
	}
	
	/**
	 * Walks up the parents until a JOptionPane is reached, so the component must sit inside one.
	 */
	private JOptionPane getOptionPane(JComponent parent) {
		if (!(parent instanceof JOptionPane)) {
			return getOptionPane((JComponent)parent.getParent());
		}
		return (JOptionPane)parent;
	}

	/**
	 * Sets the due slip button name according to current delivery method
	 */
	public void setDueSlipButtonName() {
		String text = string.getString(DUE_SLIP) + " " + string.getString(currentDueSlipDeliveryMethod);
		button.setText(text);
		// The mnemonic comes from the fixed prefix, so it does not change with the method shown.
		// The button must be a SierraButton for the cast below.
		button.setMnemonic(string.getMnemonic(DUE_SLIP));
		((SierraButton)button).setSWMnemonic(true);
	}

	private String getDeliveryMessage(boolean patronHasEmail) {
		return string.getString("Select a due slip delivery method.") + (patronHasEmail ? "" : "\n" + string.getString("Patron has no email address."));
	}
	
	private void changeDeliveryMethodDialog(JButton[] buttons, JButton defaultButton, boolean patronHasEmail) {
		int index = JOptionPane.showOptionDialog(new JFrame(), getDeliveryMessage(patronHasEmail),
				string.getString("Due Slip Delivery"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, buttons, defaultButton);
		// -1 means the dialog was closed without a choice, so the current method is kept.
		if (index == -1) {
			return;
		}
		currentDueSlipDeliveryMethod = translatedHashMap.get(buttons[index].getText());
		setDueSlipButtonName();
	}
	
	/**
	 * A second press with the same method goes back to NO_SLIP. From any other method, including
	 * the other slip type, it switches to the given one.
	 */
	private void togglingDeliveryMethod(EnumDueSlip deliveryMethod) {
		currentDueSlipDeliveryMethod = currentDueSlipDeliveryMethod.equals(deliveryMethod.getCode()) ? EnumDueSlip.NO_SLIP.getCode() : deliveryMethod.getCode();
		setDueSlipButtonName();
	}

	// Returns the button that must be focused in the dueslip delivery methods dialog window:
	// EMAIL, unless it is already the current method or the patron has no email attached;
	// then PRINT, unless it is already the current method;
	// otherwise NO_SLIP.
	JButton getFocusedDueSlipMethod(JButton print, JButton email, JButton noSlip, boolean isPatronHasEmail) {
		if (!currentDueSlipDeliveryMethod.equals(EnumDueSlip.EMAIL.getCode()) && isPatronHasEmail) {
			return email;
		}
		if (!currentDueSlipDeliveryMethod.equals(EnumDueSlip.PRINT.getCode())) {
			return print;
		}
		return noSlip;
	}
	
	/**
	 * EMAIL counts too, so printer selection and table loading below run for any method that
	 * produces a slip.
	 */
	public boolean isPrintSlip() {
		return EnumDueSlip.PRINT.getCode().equals(currentDueSlipDeliveryMethod) || EnumDueSlip.EMAIL.getCode().equals(currentDueSlipDeliveryMethod);
	}
	
	/**
	 * Needs patronRecordID to be set. Content that StringUtils.isEmptyOrNone rejects counts as no
	 * email.
	 */
	private boolean isPatronHasEmail() {
		VarField emailField = PatronRecord.getEmailField(patronRecordID);
		return emailField != null && !StringUtils.isEmptyOrNone(emailField.getContent());
	}

	/**
	 * Setup action listener on charges table panel due slip button
	 * 
	 * @param parent
	 *            table panel
	 */
	public void addActionListener(final milcirctablepanel parent) {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// True when print templates are used for due slips and we are not in renew mode
				if (options.getBooleanValue(OptionKeyUtil.getOutputTypeUseSpiffyPrintKey(OutputType.DUE_SLIP)) && !isRenewMode) {

					boolean patronHasEmail = isPatronHasEmail();

					String dueSlipDeliveryMethods = DueslipDeliveryMethodsUtils.getOption(OptionKey.DUESLIP_DELIVERY_METHODS);

					final JButton print = createButton(EnumDueSlip.PRINT);
					final JButton noSlip = createButton(EnumDueSlip.NO_SLIP);
					final JButton email = createButton(EnumDueSlip.EMAIL);

					if (!patronHasEmail) {
						email.setEnabled(false);
					}

					// contains() matches codes anywhere in the configured list, while the two
					// single-method branches need the list to be exactly one code. A list that
					// fits no branch leaves the method unchanged.
					if (dueSlipDeliveryMethods.contains(EnumDueSlip.PRINT.getCode()) && dueSlipDeliveryMethods.contains(EnumDueSlip.EMAIL.getCode())) {
						// If both PRINT and EMAIL are available, let the user choose between EMAIL/PRINT/NONE
						changeDeliveryMethodDialog(new JButton[] { email, print, noSlip }, getFocusedDueSlipMethod(print, email, noSlip, patronHasEmail), patronHasEmail);
					} else if (dueSlipDeliveryMethods.equals(EnumDueSlip.PRINT.getCode())) {
						// If we provided only PRINT then switch it between NONE and PRINT on every click
						togglingDeliveryMethod(EnumDueSlip.PRINT);
					} else if (dueSlipDeliveryMethods.equals(EnumDueSlip.EMAIL.getCode())) {
						// If we provided only EMAIL then switch it between NONE and EMAIL on every click,
						// or let the user choose when the patron has no email address
						if (patronHasEmail) {
							togglingDeliveryMethod(EnumDueSlip.EMAIL);
						} else {
							// The email button is disabled here, so NO_SLIP is the only active
							// choice and gets the focus.
							changeDeliveryMethodDialog(new JButton[] { email, noSlip }, noSlip, patronHasEmail);
						}
					}
				} else {
					// Old printing system or renew mode
					togglingDeliveryMethod(EnumDueSlip.PRINT);
				}

				// The printer prompt appears only when a slip will be produced and no receipt
				// printer is chosen yet. After a successful selection, the protocol gets 1 unless
				// standard character printing is on, which gives 0.
				if (isPrintSlip() && milprinter.getReceiptPrinter().getPrinter() == null) {
					if (milprinter.getReceiptPrinter().select(false)) {
						boolean isCharPrinting = options.getBooleanValue(OptionKey.STANDARD_CHARACTER_PRINTING);
						if (!isCharPrinting) {
							milcircmainpanel mainPanel = app;
							milcircmainpanel.m_Protocol.enablePrinting(1);
						} else {
							milcircmainpanel mainPanel = app;
							milcircmainpanel.m_Protocol.enablePrinting(0);
						}
					}
				}
				// We should not load the item records in the parent panel
				// unless we actually want to
				// print the due slip information right now.
				if (!currentDueSlipDeliveryMethod.equals(EnumDueSlip.NO_SLIP.getCode())) {
					parent.loadTable();
				}
				// Fired on every click, even when the method did not change.
				app.fireEvent(new milcircevent(parent, 205));
			}

		});
	}
	
	// Dueslip delivery method initialization:
	// The button is disabled with NO_SLIP when no delivery methods are configured, or when only
	// EMAIL is configured and template due slips are not in use outside renew mode.
	// Otherwise NO_SLIP is used when it is the default or when only EMAIL is configured and the
	// patron has no email; the default method is used when templates apply to this patron and mode;
	// PRINT is used in all remaining cases.
	public void initDueSlipButton() {
		String dueSlipDeliveryMethods = DueslipDeliveryMethodsUtils.getOption(OptionKey.DUESLIP_DELIVERY_METHODS);
		String defaultDeliveryMethod = DueslipDeliveryMethodsUtils.getOption(OptionKey.DUESLIP_DEFAULT_DELIVERY_METHODS, EnumDueSlip.NO_SLIP);
		boolean isTemplateDueSlip = options.getBooleanValue(OptionKeyUtil.getOutputTypeUseSpiffyPrintKey(OutputType.DUE_SLIP));
		
		if (!org.apache.commons.lang.StringUtils.isEmpty(dueSlipDeliveryMethods)
				&& (!isRenewMode && isTemplateDueSlip || !dueSlipDeliveryMethods.equals(EnumDueSlip.EMAIL.getCode()))) {
			if (!defaultDeliveryMethod.equals(EnumDueSlip.NO_SLIP.getCode()) && (patronRecordID == null
					|| isPatronHasEmail() || !dueSlipDeliveryMethods.equals(EnumDueSlip.EMAIL.getCode()))) {
				if (isTemplateDueSlip && (patronRecordID == null || isPatronHasEmail()
						|| !dueSlipDeliveryMethods.contains(EnumDueSlip.EMAIL.getCode()))
						&& (!isRenewMode || !defaultDeliveryMethod.equals(EnumDueSlip.EMAIL.getCode()))) {
					currentDueSlipDeliveryMethod = defaultDeliveryMethod;
					button.setEnabled(true);
				} else {
					currentDueSlipDeliveryMethod = EnumDueSlip.PRINT.getCode();
					button.setEnabled(true);
				}
			} else {
				currentDueSlipDeliveryMethod = EnumDueSlip.NO_SLIP.getCode();
				button.setEnabled(true);
			}
		} else {
			currentDueSlipDeliveryMethod = EnumDueSlip.NO_SLIP.getCode();
			button.setEnabled(false);
		}
		
		// These checks run after the branch above, in this order. So in renew mode with PRINT
		// configured, the button is enabled even without a patron.
		if (patronRecordID == null) { // Disables Print/Email button if we don't have a patron at all
			button.setEnabled(false);
		}
		
		if (isRenewMode && dueSlipDeliveryMethods.contains(EnumDueSlip.PRINT.getCode())) {
			button.setEnabled(true);
		}
		
		setDueSlipButtonName();
	}

	/**
	 * Sets patron record id value.
	 */
	public void setPatronRecordID(RecordID patronRecordID) {
		this.patronRecordID = patronRecordID;
	}
	
	/**
	 * @return Print/Email button
	 */
	public JButton getButton() {
		return button;
	}
	
	public String getCurrentDueSlipDeliveryMethod() {
		// Outside renew mode, an EMAIL choice for a patron without email is reported as PRINT if
		// PRINT is configured, otherwise as NO_SLIP. The stored method is not changed.
		String dueSlipDeliveryMethods =	options.getValue(OptionKey.DUESLIP_DELIVERY_METHODS);
		
		if (currentDueSlipDeliveryMethod.equals(EnumDueSlip.EMAIL.getCode()) && patronRecordID != null && !isRenewMode && !isPatronHasEmail()) {
			return dueSlipDeliveryMethods.contains(EnumDueSlip.PRINT.getCode()) ? EnumDueSlip.PRINT.getCode() : EnumDueSlip.NO_SLIP.getCode();
		}
		return currentDueSlipDeliveryMethod;
	}
	
	public void setRenewMode(boolean renewMode) {
		isRenewMode = renewMode;
	}
}
