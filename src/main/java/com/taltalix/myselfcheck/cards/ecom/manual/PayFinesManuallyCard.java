/*
 * Runs a self-check kiosk screen where a patron types billing and credit card details and pays the
 * charges the session has marked for payment. The constructor builds the whole screen once. Each
 * time the card is shown, enter works out the fines, service charge and total, and
 * formatter-backed labels display them. The Pay button copies the typed values into the session,
 * wraps them in validated payment parameters and runs the payment on a worker thread; a failed
 * payment puts the buttons back. setChargesApproved(true) stores a PaymentInfo and moves on to the
 * success card. The receipt methods read only session values, so they still work after clear has
 * emptied the fields.
 */
package com.taltalix.myselfcheck.cards.ecom.manual;

import com.taltalix.CardPanel;
import com.taltalix.circ.ecom.ChargesPayerDisplay;
import com.taltalix.circ.ecom.CreditCardExpirationField;
import com.taltalix.circ.ecom.CreditCardNumberField;
import com.taltalix.circ.ecom.CreditCardSecurityCodeField;
import com.taltalix.circ.ecom.ECommerceManager;
import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.circ.ecom.PaymentInfo;
import com.taltalix.circ.ecom.PaymentParameter;
import com.taltalix.circ.ecom.PaymentParameterValidator;
import com.taltalix.circ.ecom.PaymentParameters;
import com.taltalix.circ.ecom.ProcessorResponse;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.milcircprotocol;
import com.taltalix.milprinter;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.components.CustomLabel;
import com.taltalix.myselfcheck.components.CustomPanel;
import com.taltalix.myselfcheck.components.CustomTextField;
import com.taltalix.myselfcheck.components.KeyPad;
import com.taltalix.myselfcheck.components.PatronInfoButton;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.TouchableButton;
import com.taltalix.myselfcheck.components.TouchableLogoutButton;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;
import com.taltalix.myselfcheck.ecom.ReceiptMilprintable;
import com.taltalix.print.LocalPrinter;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Implements ChargesPayerDisplay, so PayFinesAction can hand this card to
 * ECommerceManager.makePayment. The card's public methods take a rejection, a processor response
 * or an approval, and print or email the receipts.
 */
public class PayFinesManuallyCard extends Card implements ChargesPayerDisplay {
	/**
	 * Text sizes for the prompt, the captions, the text fields and the buttons. Each comes from
	 * Preference.getFontSize, given a base value of 22 or 18.
	 */
	private static final int MESSAGE_FONT_SIZE = Preference.getFontSize(22);
	private static final int LABEL_FONT_SIZE = Preference.getFontSize(22);
	private static final int FIELD_FONT_SIZE = Preference.getFontSize(22);
	private static final int BUTTON_FONT_SIZE = Preference.getFontSize(18);

	private static String datefmt = null;

	/**
	 * Holds the last flag passed to setChargesApproved, which branches on it right after the
	 * assignment.
	 */
	private boolean chargesApproved = false;

	/**
	 * Shared session object. The card reads the charges and the patron's identity from it, and
	 * writes the typed values and payment results back to it.
	 */
	private Session session = Session.getInstance();
	private Color foregroundFieldColor =  Utils.getDefaultFieldForeground();
	private Color backgroundFieldColor =  Utils.getDefaultFieldBackground();
	
	private PromptLabel promptPanel;
	private KeyPad keyPad;
	private CustomPanel infoPanel;
	private TouchableButton payButton;
	private TouchableLogoutButton logoutButton;
	private TouchableButton cancelButton;
	private PatronInfoButton doneButton;
	private CustomLabel billingInformationCaptionLabel;
	private CustomLabel nameLabel;
	private CustomLabel addressLabel;
	private CustomLabel cityLabel;
	private CustomLabel stateProvinceLabel;
	private CustomLabel zipPostalCodeLabel;
	private CustomLabel emailLabel;
	private CustomLabel creditCardLabel;
	private CustomLabel expirationLabel;
	private CardPanel securityCodeLabelPanel;
	private CustomLabel securityCodeLabel;
	private CustomTextField nameField;
	private CustomTextField addressField;
	private CustomTextField cityField;
	private CustomTextField stateProvinceField;
	private CustomTextField zipPostalCodeField;
	private CustomTextField emailField;
	private CustomLabel creditCardInformationCaptionLabel;
	private CreditCardNumberField creditCardField;
	private CreditCardExpirationField expirationField;
	private CardPanel securityCodeFieldPanel;
	private CreditCardSecurityCodeField securityCodeField;
	private CustomLabel totalFinesCaptionLabel;
	private CustomLabel finesPromptLabel;
	private CustomLabel serviceChargePromptLabel;
	private CustomLabel totalChargePromptLabel;
	private CustomLabel finesTotalLabel;
	private CustomLabel serviceChargeLabel;
	private CustomLabel totalChargeLabel;

	private Box eastBox;
	private Box westBox;

	private Box hBox2;

	/**
	 * Patron name read from the patron record by NameFieldFormatter. It stays null until that
	 * formatter runs. The non-template receipts print it next to the typed billing name.
	 */
	private String actualPatronName;
	/**
	 * Amounts set in enter and shown by the three label formatters and the Pay button. The payment
	 * thread also sends serviceCharge to makePayment. While an amount is null, its label shows an
	 * empty string.
	 */
	private money finesTotal;
	private money serviceCharge;
	private money totalCharge;

	/**
	 * pack must run before the focus policy is created, because
	 * CustomContainerOrderFocusTraversalPolicy copies the nine field references into its list at
	 * construction; if it were built earlier, every entry would be null. The card is not its own
	 * focus cycle root but supplies the policy for its children.
	 */
	public PayFinesManuallyCard() {
		super("PatronChargesCard", Utils.getLoginTimeoutValue());
		pack();
		setFocusTraversalPolicy(new CustomContainerOrderFocusTraversalPolicy());
		setFocusCycleRoot(false);
		setFocusTraversalPolicyProvider(true);
	}

	/**
	 * Response last stored by setPaymentProcessorResponse. clear resets it to null, and
	 * PayFinesAction copies whatever it holds into the session before each attempt.
	 */
	private ProcessorResponse paymentProcessorResponseMap;

	/**
	 * With true, builds the PaymentInfo for the success screen and switches to it. With false,
	 * shows and re-enables Pay, Back and Logout after a rejected or cancelled payment. The true
	 * path must run while the fields still hold the typed values, because it reads the name, card,
	 * expiry and postal code fields before calling clear.
	 */
	public void setChargesApproved(boolean b) {
		chargesApproved = b;
		if (chargesApproved) {
			PatronCharge[] patronCharges = session.getPatronChargesToPay();

			// These locals shadow the fields of the same names, so the amounts are recomputed from
			// the session's charges and the labels keep the values set in enter. Example: charges
			// of 1.50 and 2.25 with a service charge of 1.00 give fines of 3.75 and a total of
			// 4.75.
			money finesTotal = new money();
			for (int i = 0; i < patronCharges.length; ++i) {
				finesTotal.add(patronCharges[i].getCharge());
			}
			
			money serviceCharge = Preference.ECOM_SERVICE_CHARGE.getMoneyValue();
			money totalCharge = new money();
			totalCharge.add(finesTotal);
			totalCharge.add(serviceCharge);

			String expirationDate = expirationField.getText();
			String expirationMonth = null;
			String expirationYear = null;
			// Month and year are split out only when a slash appears after the first character.
			// "AA/BB" gives month AA and year BB. "/BB", "AA/" (split drops the trailing empty
			// token, leaving one) and text without a slash leave both null.
			if (expirationDate.indexOf("/") > 0) {
				String[] tokens = expirationDate.split("/");
				if (tokens.length > 1) {
					expirationMonth = tokens[0];
					expirationYear = tokens[1];
				}
			}
			// Patron number, home library and account user come from the session. The card number
			// goes through the same CreditCardNumberField conversion as the session copy. The
			// final argument names this card as the source.
			PaymentInfo paymentInfo = new PaymentInfo(session.getPatronRecid().getRecordNumber(),
					session.getHomeLib(), session.getLibuser(), finesTotal, serviceCharge,
					totalCharge, patronCharges,
					nameField.getText(), CreditCardNumberField.obfuscateText(creditCardField.getText()), expirationMonth, expirationYear, (String)null, (String)null, "PayFinesManuallyCard");
			paymentInfo.setPostalCode(zipPostalCodeField.getText());
			// The payment is already authorized: the session keeps only the masked card number and
			// no security code.
			paymentInfo.setSecurityCode("");
			
			session.setPaymentInfo(paymentInfo);

			// clear drops the card's processor response, but the session still holds its own copy,
			// so receipts can use its transaction reference. nameField keeps its text.
			clear(false);
			getCardPanel().showCard("SuccessfulPaymentCard");
		} else {
			payButton.setVisible(true);
			payButton.setEnabled(true);
			cancelButton.setVisible(true);
			cancelButton.setEnabled(true);
			logoutButton.setVisible(true);
			logoutButton.setEnabled(true);
		}
	}

	/**
	 * Re-enables the three action buttons without touching their visibility, unlike the false
	 * branch of setChargesApproved.
	 */
	public void enablePayButton() {
		payButton.setEnabled(true);
		cancelButton.setEnabled(true);
		logoutButton.setEnabled(true);		
	}

	/**
	 * Copies the label's font and replaces only the size with LABEL_FONT_SIZE, keeping
	 * CustomLabel's family and style.
	 */
	private CustomLabel createLabel(PreferenceFormatter formatter) {
		CustomLabel label = new CustomLabel(formatter);

		Font font = label.getFont();
		font = new Font(font.getName(), font.getStyle(), LABEL_FONT_SIZE);
		label.setFont(font);

		return label;
	}

	/**
	 * Shortcut for labels whose text is a single preference, wrapped in a DefaultFormatter.
	 */
	private CustomLabel createLabel(Preference textPreference) {
		return createLabel(new DefaultFormatter(textPreference));
	}

	/**
	 * Applies the same size-only font change to text fields. It is used for the plain fields and
	 * for the three card fields, which their own constructors build.
	 */
	private void configureTextField(JTextField field) {
		Font font = field.getFont();
		font = new Font(font.getName(), font.getStyle(), FIELD_FONT_SIZE);
		field.setFont(font);
	}

	private CustomTextField createTextField(int size) {
		CustomTextField field = new CustomTextField(size);
		configureTextField(field);
		return field;
	}

	private void createButtons() {
		// The Pay button shows the pay-fines text plus the total charge in the status color, taken
		// from TotalChargeLabelFormatter. That second part is empty until enter has set
		// totalCharge.
		payButton = new TouchableButton(Preference.ICON_BLANK_BUTTON, new DefaultFormatter(
				Preference.BUTTON_TEXT_PAY_FINES), Preference.TEXT_COLOR_ACTION, new TotalChargeLabelFormatter(),
				Preference.TEXT_COLOR_STATUS);
		
		payButton.addActionListener(new PayFinesAction());

		cancelButton = new TouchableButton(Preference.ICON_BLANK_BUTTON, new DefaultFormatter(
				Preference.BUTTON_TEXT_BACK_TO_PREVIOUS), Preference.TEXT_COLOR_NAVIGATION);

		cancelButton.addActionListener(new CancelAction());
		cancelButton.setFont(new Font("", Font.BOLD, BUTTON_FONT_SIZE));

		// The continue button is created hidden, and enter hides it again each time the card is
		// shown.
		doneButton = new PatronInfoButton(Preference.ICON_ECOM_APPROVED_CONTINUE,
				Preference.BUTTON_TEXT_ECOM_APPROVED_CONTINUE);
		
		doneButton.addActionListener(new DoneAction());
		doneButton.setFont(new Font("", Font.BOLD, BUTTON_FONT_SIZE));

		doneButton.setVisible(false);
	}

	/**
	 * Only the name and email fields get a formatter, and each formatter reads the patron record.
	 * The remaining fields have none.
	 */
	private void createLabelsAndFields() {
		nameLabel = createLabel(Preference.ECOM_PATRON_NAME_LABEL);
		addressLabel = createLabel(Preference.ECOM_ADDRESS_LABEL);
		cityLabel = createLabel(Preference.ECOM_CITY_LABEL);
		stateProvinceLabel = createLabel(Preference.ECOM_STATE_PROVINCE_LABEL);
		zipPostalCodeLabel = createLabel(Preference.ECOM_ZIP_POSTAL_CODE_LABEL);
		emailLabel = createLabel(Preference.ECOM_EMAIL_ADDRESS_LABEL);

		creditCardLabel = createLabel(Preference.ECOM_CREDIT_CARD_NUMBER_LABEL);
		expirationLabel = createLabel(Preference.ECOM_EXPIRATION_DATE_LABEL);
		securityCodeLabel = createLabel(Preference.ECOM_SECURITY_CODE_LABEL);

		nameField = createTextField(16);
		nameField.setPreferenceFormatter(new NameFieldFormatter());
		addressField = createTextField(16);
		cityField = createTextField(16);
		stateProvinceField = createTextField(4);
		zipPostalCodeField = createTextField(8);
		emailField = createTextField(16);
		emailField.setPreferenceFormatter(new EmailFieldFormatter());

		creditCardField = new CreditCardNumberField(16);
		configureTextField(creditCardField);
		expirationField = new CreditCardExpirationField(8);
		configureTextField(expirationField);
		securityCodeField = new CreditCardSecurityCodeField(4);
		configureTextField(securityCodeField);
	}

	/**
	 * Builds the left panel as a two-column grid. The caption spans both columns, and each label
	 * sits above its field. State/province and postal code sit side by side in rows 7 and 8. One
	 * GridBagConstraints object is reused, so any setting not changed before an add carries over
	 * from the previous add; GridBagLayout keeps its own copy for each component.
	 */
	private CustomPanel createBillingInformationPanel() {
		CustomPanel panel = new CustomPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createLineBorder(getForeground(), 1));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		billingInformationCaptionLabel = createLabel(Preference.ECOM_BILLING_INFORMATION_CAPTION_2011);
		billingInformationCaptionLabel.setOpaque(true);
		billingInformationCaptionLabel.setBackgroundColor(new Color(240, 240, 240));
		billingInformationCaptionLabel.setBorder(BorderFactory.createMatteBorder(10, 10, 10, 10,
				new Color(240, 240, 240)));
		
		panel.add(billingInformationCaptionLabel, c);

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		// Labels get a 10-pixel top inset to separate the groups. The field below each label gets
		// 0, so it sits close to its label.
		c.insets = new Insets(10, 10, 3, 30);
		panel.add(nameLabel, c);

		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(0, 10, 3, 30);
		panel.add(nameField, c);

		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		c.insets = new Insets(10, 10, 3, 30);
		panel.add(addressLabel, c);

		c.gridx = 0;
		c.gridy = 4;
		c.insets = new Insets(0, 10, 3, 30);
		panel.add(addressField, c);

		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 2;
		c.insets = new Insets(10, 10, 3, 30);
		panel.add(cityLabel, c);

		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 2;
		c.insets = new Insets(0, 10, 3, 30);
		panel.add(cityField, c);

		c.gridx = 0;
		c.gridy = 7;
		c.gridwidth = 1;
		c.insets = new Insets(10, 10, 3, 30);
		panel.add(stateProvinceLabel, c);

		c.gridx = 0;
		c.gridy = 8;
		c.gridwidth = 1;
		c.insets = new Insets(0, 10, 3, 30);
		panel.add(stateProvinceField, c);

		c.gridx = 1;
		c.gridy = 7;
		c.gridwidth = 1;
		c.insets = new Insets(10, 10, 3, 30);
		panel.add(zipPostalCodeLabel, c);

		c.gridx = 1;
		c.gridy = 8;
		c.gridwidth = 2;
		c.insets = new Insets(0, 10, 3, 30);
		panel.add(zipPostalCodeField, c);

		c.gridx = 0;
		c.gridy = 9;
		c.gridwidth = 2;
		c.insets = new Insets(10, 10, 3, 30);
		panel.add(emailLabel, c);

		c.gridx = 0;
		c.gridy = 10;
		c.gridwidth = 2;
		// The last field gets a 30-pixel bottom inset, leaving space above the panel's bottom
		// border.
		c.insets = new Insets(0, 10, 30, 30);
		panel.add(emailField, c);

		return panel;
	}

	/**
	 * Same grid pattern as the billing panel. The card number spans both columns, then expiration
	 * and security code sit side by side in rows 3 and 4.
	 */
	private CustomPanel createCreditCardInfoPanel() {
		CustomPanel panel = new CustomPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createLineBorder(getForeground(), 1));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		creditCardInformationCaptionLabel = createLabel(Preference.ECOM_CREDIT_CARD_INFORMATION_CAPTION_2011);
		creditCardInformationCaptionLabel.setOpaque(true);
		creditCardInformationCaptionLabel.setBackgroundColor(new Color(240, 240, 240));
		creditCardInformationCaptionLabel.setBorder(BorderFactory.createMatteBorder(10, 10, 10, 10,
				new Color(240, 240, 240)));

		panel.add(creditCardInformationCaptionLabel, c);

		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(10, 10, 3, 30);
		panel.add(creditCardLabel, c);

		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		c.insets = new Insets(0, 10, 3, 30);
		panel.add(creditCardField, c);

		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		c.insets = new Insets(10, 10, 3, 30);
		panel.add(expirationLabel, c);

		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 1;
		c.insets = new Insets(0, 10, 30, 30);
		panel.add(expirationField, c);

		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		c.insets = new Insets(10, 10, 3, 30);
		panel.add(securityCodeLabel, c);

		c.gridx = 1;
		c.gridy = 4;
		c.gridwidth = 1;
		c.insets = new Insets(0, 10, 30, 30);
		panel.add(securityCodeField, c);

		return panel;
	}

	/**
	 * Builds a two-column amount table: right-aligned captions with their values, a separator,
	 * then the total. RELATIVE makes the caption the next-to-last cell of its row, and REMAINDER
	 * makes the value the last.
	 */
	private Component createFinesSummaryPanel() {
		CustomPanel panel = new CustomPanel(new GridBagLayout());
		panel.setFocusable(false);
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.insets = new Insets(10, 10, 0, 30);
		c.anchor = GridBagConstraints.EAST;
		finesPromptLabel = createLabel(Preference.ECOM_FINES_LABEL);
		panel.add(finesPromptLabel, c);

		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(10, 10, 0, 10);
		finesTotalLabel = createLabel(new FinesTotalLabelFormatter());
		finesTotalLabel.setHorizontalAlignment(CustomLabel.RIGHT);
		panel.add(finesTotalLabel, c);

		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 0, 30);
		c.gridwidth = GridBagConstraints.RELATIVE;
		serviceChargePromptLabel = createLabel(Preference.ECOM_SERVICE_CHARGE_LABEL);
		serviceChargePromptLabel.setHorizontalAlignment(CustomLabel.RIGHT);
		panel.add(serviceChargePromptLabel, c);

		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(10, 10, 0, 10);
		serviceChargeLabel = createLabel(new ServiceChargeLabelFormatter());
		serviceChargeLabel.setHorizontalAlignment(CustomLabel.RIGHT);
		panel.add(serviceChargeLabel, c);

		c.gridx = 0;
		c.gridy = 2;
		c.gridheight = 1;
		c.gridwidth = 2;
		JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
		panel.add(sep, c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.gridheight = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.insets = new Insets(10, 10, 0, 30);
		totalChargePromptLabel = createLabel(Preference.ECOM_TOTAL_CHARGE_LABEL);
		totalChargePromptLabel.setHorizontalAlignment(CustomLabel.RIGHT);
		panel.add(totalChargePromptLabel, c);

		c.gridx = 1;
		c.gridy = 3;
		c.gridheight = 1;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(10, 10, 0, 10);
		totalChargeLabel = createLabel(new TotalChargeLabelFormatter());
		totalChargeLabel.setHorizontalAlignment(CustomLabel.RIGHT);
		panel.add(totalChargeLabel, c);

		// Horizontal glue pushes the table to the right edge, with a 20-pixel gap after it.
		// Vertical struts pad above and below inside the bordered box.
		Box hBox = Box.createHorizontalBox();
		hBox.add(Box.createHorizontalGlue());
		hBox.add(panel);
		hBox.add(Box.createHorizontalStrut(20));

		Box vBox = Box.createVerticalBox();
		vBox.add(Box.createVerticalStrut(20));
		vBox.add(hBox);
		vBox.add(Box.createVerticalStrut(20));
		vBox.setBorder(BorderFactory.createLineBorder(getForeground(), 1));

		return vBox;
	}

	/**
	 * Places the billing panel on the left across two rows. The card panel sits on the right above
	 * the fines summary. Weights of 1 with BOTH fill let the panels share extra space.
	 */
	private CustomPanel createInfoPanel(CustomPanel billingPanel, CustomPanel creditCardInfoPanel,
			Component finesSummaryPanel) {
		CustomPanel panel = new CustomPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.NORTH;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 2;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(0, 0, 0, 10);
		c.fill = GridBagConstraints.BOTH;
		panel.add(billingPanel, c);

		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(0, 0, 10, 0);
		c.fill = GridBagConstraints.BOTH;
		panel.add(creditCardInfoPanel, c);

		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		panel.add(finesSummaryPanel, c);

		return panel;
	}

	/**
	 * Listeners are added only when EOs.MyselfcheckTouchEcom() returns 1. Focus on the postal code
	 * or security code field then hands that field to the keypad; nothing happens while keyPad is
	 * null. The cast to JTextField holds for both fields.
	 */
	private void setupFieldListeners() {
		if (EOs.MyselfcheckTouchEcom() != 1) {
			return;
		}
		FocusListener fl = new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (keyPad != null)
					keyPad.setTextField((JTextField) e.getComponent());
			}

			public void focusLost(FocusEvent e) {
			}
		};
		// zip field
		zipPostalCodeField.addFocusListener(fl);
		// sec code field
		securityCodeField.addFocusListener(fl);
	}

	/**
	 * Order matters: the buttons and fields are created before the panel builders that add them,
	 * focus listeners go on once the fields exist, and the caret listeners are attached last. The
	 * prompt and logout button go at the top, the info panel on the west, and Back and Pay along
	 * the bottom.
	 */
	private void pack() {
		setLayout(new BorderLayout(5, 5));
		setFocusable(true);

		promptPanel = new PromptLabel(Preference.ECOM_PAY_FINES_INSTRUCTIONS);
		promptPanel.setBorder(BorderFactory.createEmptyBorder(40, 20, 0, 20));
		promptPanel.setWrapStyleWord(true);
		promptPanel.setLineWrap(true);
		promptPanel.setFont(new Font("", Font.BOLD, MESSAGE_FONT_SIZE));
		promptPanel.setEditable(false);
		promptPanel.setFocusable(false);

		logoutButton = new TouchableLogoutButton();

		// The logout button sits 40 pixels down on the right of the prompt, matching the prompt's
		// 40-pixel top border.
		Box hBox = Box.createHorizontalBox();
		hBox.add(promptPanel);
		hBox.add(Box.createHorizontalGlue());

		Box vBox = Box.createVerticalBox();
		vBox.add(Box.createVerticalStrut(40));
		vBox.add(logoutButton);
		hBox.add(vBox);
		hBox.add(Box.createHorizontalStrut(20));

		logoutButton.addActionListener(new LogoutButtonAction());

		createButtons();
		createLabelsAndFields();

		CustomPanel billingPanel = createBillingInformationPanel();
		CustomPanel creditCardInfoPanel = createCreditCardInfoPanel();
		Component finesSummaryPanel = createFinesSummaryPanel();

		infoPanel = createInfoPanel(billingPanel, creditCardInfoPanel, finesSummaryPanel);
		infoPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

		setupFieldListeners();

		new CustomPanel() {
			public Dimension getSize() {
				return new Dimension(300, 100);
			}

			public Dimension getMinimumHeight() {
				return getSize();
			}

			public Dimension getPreferredSize() {
				return getSize();
			}
		};

		new CustomPanel(new BorderLayout());

		add(hBox, BorderLayout.NORTH);
		add(infoPanel, BorderLayout.WEST);

		// Back stays on the left and Pay on the right, with glue filling the space between them.
		hBox2 = Box.createHorizontalBox();
		hBox2.setFocusable(false);
		hBox2.add(Box.createHorizontalStrut(20));
		hBox2.add(cancelButton);
		hBox2.add(Box.createHorizontalGlue());
		hBox2.add(payButton);
		hBox2.add(Box.createHorizontalStrut(20));

		add(hBox2, BorderLayout.SOUTH);

		// One listener is shared by all nine fields, so any typing or caret move restarts the
		// card's timer.
		CaretListener listener = new CustomCaretListener();

		nameField.addCaretListener(listener);
		addressField.addCaretListener(listener);
		cityField.addCaretListener(listener);
		stateProvinceField.addCaretListener(listener);
		zipPostalCodeField.addCaretListener(listener);
		emailField.addCaretListener(listener);
		creditCardField.addCaretListener(listener);
		expirationField.addCaretListener(listener);
		securityCodeField.addCaretListener(listener);
	}

	/**
	 * Empties every input except nameField and drops the held processor response; the timeout flag
	 * is not read. Session copies made by PayFinesAction are left as they are.
	 */
	@Override
	public void clear(boolean timeout) {
		paymentProcessorResponseMap = null;
		addressField.setText("");
		cityField.setText("");
		stateProvinceField.setText("");
		zipPostalCodeField.setText("");
		emailField.setText("");
		creditCardField.setText("");
		expirationField.setText("");
		securityCodeField.setText("");
	}

	/**
	 * The three formatters read the amount fields at format time rather than capturing them, so
	 * the labels follow whatever enter last stored. A null amount formats as an empty string.
	 */
	private class FinesTotalLabelFormatter implements PreferenceFormatter {
		public String format() {
			if (finesTotal == null) {
				return "";
			}

			return finesTotal.toString();
		}
	}

	private class ServiceChargeLabelFormatter implements PreferenceFormatter {
		public String format() {
			if (serviceCharge == null) {
				return "";
			}

			return serviceCharge.toString();
		}
	}

	private class TotalChargeLabelFormatter implements PreferenceFormatter {
		public String format() {
			if (totalCharge == null) {
				return "";
			}

			return totalCharge.toString();
		}
	}

	/**
	 * Stops at once when the base Card refuses entry. Otherwise the amounts are set before
	 * refresh, so the formatters see them, and the buttons are then reset to the ready state.
	 * Example: charges totalling 3.75 with a service charge preference of 1.00 show 3.75, 1.00 and
	 * 4.75.
	 */
	@Override
	public boolean enter() {
		if (super.enter() == false) {
			return false;
		}

		finesTotal = session.totalPatronChargesToPay();
		serviceCharge = Preference.ECOM_SERVICE_CHARGE.getMoneyValue();
		totalCharge = new money();
		totalCharge.add(finesTotal);
		totalCharge.add(serviceCharge);
		refresh();

		doneButton.setVisible(false);
		payButton.setVisible(true);
		payButton.setEnabled(true);
		cancelButton.setVisible(true);
		cancelButton.setEnabled(true);
		logoutButton.setVisible(true);
		logoutButton.setEnabled(true);

		return true;
	}

	/**
	 * Initial focus goes to the address field, the second entry in the traversal order, rather
	 * than the name field.
	 */
	public boolean requestFocusInWindow() {
		return addressField.requestFocusInWindow();
	}

	public void setMessage(String message) {
		promptPanel.setText(message);
	}

	/**
	 * An error message becomes argument 0 of the rejection message preference and is shown with
	 * the error flag. Any other message is shown as given.
	 */
	public void setMessage(String message, boolean error) {
		if (error) {
			message = Preference.ECOM_PAYMENT_REJECTED_MESSAGE
					.format(new Object[] { message });

			promptPanel.setText(message, true);
		} else {
			promptPanel.setText(message);
		}
	}

	/**
	 * Automatic printing needs a receipt printer and the auto-receipt setting. canPrintReceipt
	 * checks the separate receipt setting instead.
	 */
	public boolean shouldAutoPrintReceipt() {
		if (Utils.hasReceiptPrinter()
				&& EOs.isMyselfcheckRecautoOn()) {
			return true;
		}
		return false;
	}

	private boolean canPrintReceipt() {
		if (Utils.hasReceiptPrinter()
				&& EOs.isMyselfcheckReceiptOn()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false for an empty or blank session email, and the session value must not be null.
	 * With template output nothing more is needed. Otherwise there must be an email printer whose
	 * getPrinterNoBlock returns non-null.
	 */
	public boolean canEmailReceipt() {
		String emailAddress = session.getEmailFieldValue();

		if (emailAddress.trim().length() == 0) {
			return false;
		}

		milprinter.Email printer = milprinter.getEmailPrinter();
		if (!Utils.isUsingSpiffy(OutputType.ECOM_RECEIPT)) {
			if (printer == null || printer.getPrinterNoBlock() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps the response both on the card and in the session. Only the session copy survives
	 * clear, and it supplies the receipts' transaction reference.
	 */
	public void setPaymentProcessorResponse(ProcessorResponse pr) {
		paymentProcessorResponseMap = pr;
		session.setPaymentProcessorResponseMap(paymentProcessorResponseMap);
	}

	/**
	 * Returns quietly when printing is not allowed or there is no receipt printer. Template output
	 * uses the first ECOM_RECEIPT template family and goes only to a local printer. Otherwise
	 * ReceiptMilprintable builds the receipt from session values and actualPatronName.
	 */
	public void printPaperReceipt() {
		if (canPrintReceipt() == false) {
			return;
		}

		milprinter printer = milprinter.getReceiptPrinter();
		if (printer == null) {
			return;
		}

		if (Utils.isUsingSpiffy(OutputType.ECOM_RECEIPT)) {
			String familyName = PrintTemplatesGuiUtils.getFirstTemplateFamilyName(OutputType.ECOM_RECEIPT);
			if (familyName == null) {
				return;
			}

			// spiffy
			// send receipt to printer template
			if (printer != null && printer.isLocalPrinter()) {
				LocalPrinter lp = (LocalPrinter)printer.getPrinterNoBlock();
				if (lp == null) {
					return;
				}
				milcircprotocol m_Protocol = new milcircprotocol();
				// The server builds the receipt data from the session's charges. The two zero
				// amounts and "Credit Card" are fixed, the service charge is the current
				// preference, and the transaction reference is null when no processor response was
				// stored. Printing happens only when the reply's status is "ok".
				Hashtable response = m_Protocol.getPatronPaymentData(session.getPatronChargesToPay(), new money(0L), "Credit Card", Preference.ECOM_SERVICE_CHARGE.getMoneyValue(), new money(0L), session.getPatronRecid(), Utils.getLibraryName(), CreditCardNumberField.obfuscateText(session.getCreditCardFieldValue()), session.getCityFieldValue(), session.getStateProvinceFieldValue(), session.getZipPostalCodeFieldValue(), session.getEmailFieldValue(), session.getPaymentProcessorResponseMap() == null ? null : session.getPaymentProcessorResponseMap().getTransactionReference());
				String status = (String)response.get("status");
				if (status.equals("ok")) {
					String lang = (String)response.get("patron_lang");
					DataSource ds = PrintTemplatesUtils.parseNoticesInformation(response);
					PrintTemplatesGuiUtils.printToPrinter(familyName, OutputType.ECOM_RECEIPT, ds, lang, DispositionType.PRINTER, null, lp.getPrintService());
				}
			}
		} else {
			ReceiptMilprintable.printPaperReceipt(session
					.getPaymentProcessorResponseMap() == null ? null 
			: session.getPaymentProcessorResponseMap().getTransactionReference(),
					actualPatronName, session.getNameFieldValue(),
					CreditCardNumberField.obfuscateText(session.getCreditCardFieldValue()),
					session.getPatronChargesToPay(), session.getAddressFieldValue(),
					session.getCityFieldValue(), session.getStateProvinceFieldValue(),
					session.getZipPostalCodeFieldValue(), session.getEmailFieldValue());
		}
	}

	/**
	 * Returns false for a blank email. The template path asks the server to print the payment with
	 * the "email_patron" disposition and reports whether the status was "ok". The other path
	 * returns ReceiptMilprintable's result. Only the template path trims the address before
	 * sending it.
	 */
	public boolean printEmailReceipt() {
		String emailAddress = session.getEmailFieldValue();

		if (emailAddress.trim().length() == 0) {
			return false;
		}
		if (Utils.isUsingSpiffy(OutputType.ECOM_RECEIPT)) {
			milcircprotocol m_Protocol = new milcircprotocol();
			Hashtable response = m_Protocol.printPatronPayment(session.getPatronChargesToPay(), new money(0L), "Credit Card", Preference.ECOM_SERVICE_CHARGE.getMoneyValue(), new money(0L), session.getPatronRecid(), Utils.getLibraryName(), CreditCardNumberField.obfuscateText(session.getCreditCardFieldValue()), session.getCityFieldValue(), session.getStateProvinceFieldValue(), session.getZipPostalCodeFieldValue(), emailAddress.trim(), session.getPaymentProcessorResponseMap() == null ? null : session.getPaymentProcessorResponseMap().getTransactionReference(), PrintTemplatesGuiUtils.getFirstTemplateFamilyName(OutputType.ECOM_RECEIPT), "email_patron");
			String status = (String)response.get("status");
			if (status.equals("ok")) {
				return true;
			}
			return false;
		} else {
		return ReceiptMilprintable.printEmailReceipt(session.getPaymentProcessorResponseMap() == null ? null 
				: session.getPaymentProcessorResponseMap().getTransactionReference(),
				actualPatronName, session.getNameFieldValue(),
				CreditCardNumberField.obfuscateText(session.getCreditCardFieldValue()),
				session.getPatronChargesToPay(), session.getAddressFieldValue(),
				session.getCityFieldValue(), session.getStateProvinceFieldValue(),
				session.getZipPostalCodeFieldValue(), emailAddress);
		}
	}

	/**
	 * Looks up the patron record by "p" plus the session's patron number, returns its 'n' field
	 * and also stores it in actualPatronName for the receipts. A missing record returns "" and
	 * leaves actualPatronName unchanged; a missing field sets it to "". The record is closed only
	 * when it was found.
	 */
	private class NameFieldFormatter implements PreferenceFormatter {
		public String format() {
			int precnum = session.getPatronRecid().getRecordNumber();
			RecordID precid = RecordID.getRecordID("p" + precnum);
			PatronRecord prec = (PatronRecord) WorkRec.getRecord(this,
					precid, WorkRec.Op.READ);
			if (prec == null) {
				return "";
			}
			VarField varfld;

			varfld = FieldUtils.getVarField(prec, FieldSpecFactory.getVar('n'));
			if (varfld != null) {
				actualPatronName = varfld.getContent();
			} else {
				actualPatronName = "";
			}
			prec.close();
			return actualPatronName;
		}
	}

	/**
	 * Same record lookup, but the field tag is the first character of the patron email setting, so
	 * that setting must hold at least one character. The result is not cached.
	 */
	private class EmailFieldFormatter implements PreferenceFormatter {
		public String format() {
			int precnum = session.getPatronRecid().getRecordNumber();
			RecordID precid = RecordID.getRecordID("p" + precnum);
			PatronRecord prec = (PatronRecord) WorkRec.getRecord(this,
					precid, WorkRec.Op.READ);
			if (prec == null) {
				return "";
			}

			String emailAddress;
			VarField varfld;

			String emailTag = EOs.getEmailPatronEOValue();
			varfld = FieldUtils.getVarField(prec,
					FieldSpecFactory.getVar(emailTag.charAt(0)));
			if (varfld != null) {
				emailAddress = varfld.getContent();
			} else {
				emailAddress = "";
			}
			prec.close();
			return emailAddress;
		}
	}
	
	/**
	 * The three buttons are disabled first, so they cannot be pressed again while the payment
	 * runs. The thread check posts the change to the event thread when called from elsewhere.
	 */
	private class PayFinesAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Runnable r1 = new Runnable() {
				public void run() {
					payButton.setEnabled(false);
					cancelButton.setEnabled(false);
					logoutButton.setEnabled(false);
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				r1.run();
			} else {
				SwingUtilities.invokeLater(r1);
			}
			
			// Clears the prompt and resets every caption to the normal foreground, undoing any
			// color an earlier attempt left on them.
			promptPanel.setText("");
			nameLabel.setForeground(getForeground());
			addressLabel.setForeground(getForeground());
			cityLabel.setForeground(getForeground());
			stateProvinceLabel.setForeground(getForeground());
			zipPostalCodeLabel.setForeground(getForeground());
			emailLabel.setForeground(getForeground());
			creditCardLabel.setForeground(getForeground());
			expirationLabel.setForeground(getForeground());
			securityCodeLabel.setForeground(getForeground());

			String name = nameField.getText();
			String address = addressField.getText();
			String city = cityField.getText();
			String stateProvince = stateProvinceField.getText();
			String zipPostalCode = zipPostalCodeField.getText();
			String emailAddress = emailField.getText();
			String creditCardNumber = creditCardField.getText();
			String expirationDate = expirationField.getText();
			String securityCode = securityCodeField.getText();
			
			// The session keeps its own copy of what was typed, the card number masked. A successful
			// payment clears the fields, and the receipt methods read only the session values.
			session.setNameFieldValue(name);
			session.setEmailFieldValue(emailAddress);
			session.setCreditCardFieldValue(CreditCardNumberField.obfuscateText(creditCardNumber));

			session.setAddressFieldValue(address);
			session.setCityFieldValue(city);
			session.setStateProvinceFieldValue(stateProvince);
			session.setZipPostalCodeFieldValue(zipPostalCode);
			
			session.setPaymentProcessorResponseMap(paymentProcessorResponseMap);

			// Patron number and home library carry a null validator. Each typed value is paired
			// with a validator, its caption and its field.
			PaymentParameters params = new PaymentParameters();
			params.add(new PaymentParameter(PaymentParameter.PRECNUM, null, true, session.getPatronRecid().getRecordNumber()));
			
			params.add(new PaymentParameter(PaymentParameter.HOME_LIBRARY, null, true, session.getHomeLib()));
			params.add(new PaymentParameter(PaymentParameter.NAME, PaymentParameterValidator.EMPTY_STRING, true,
					name, nameLabel, nameField));
			params.add(new PaymentParameter(PaymentParameter.ADDRESS,
					PaymentParameterValidator.EMPTY_STRING, true, address,
					addressLabel, addressField));
			params.add(new PaymentParameter(PaymentParameter.CITY,
					PaymentParameterValidator.EMPTY_STRING, true, city,
					cityLabel, cityField));
			params.add(new PaymentParameter(PaymentParameter.STATE_PROVINCE,
					PaymentParameterValidator.EMPTY_STRING, true,
					stateProvince, stateProvinceLabel, stateProvinceField));
			params.add(new PaymentParameter(PaymentParameter.ZIP_POSTAL_CODE,
					PaymentParameterValidator.EMPTY_STRING, true,
					zipPostalCode, zipPostalCodeLabel, zipPostalCodeField));
			params.add(new PaymentParameter(PaymentParameter.EMAIL_ADDRESS,
					PaymentParameterValidator.EMAIL, true, emailAddress,
					emailLabel, emailField));
			params.add(new PaymentParameter(PaymentParameter.CREDIT_CARD_NUMBER,
					PaymentParameterValidator.CREDIT_CARD, true,
					creditCardNumber, creditCardLabel, creditCardField));
			params.add(new PaymentParameter(PaymentParameter.EXPIRATION_DATE,
					PaymentParameterValidator.EXPIRATION_DATE, true,
					expirationDate, expirationLabel, expirationField));
			params.add(new PaymentParameter(PaymentParameter.SECURITY_CODE,
					PaymentParameterValidator.SECURITY_CODE, true,
					securityCode, securityCodeLabel, securityCodeField));

			// The account lookup runs on the calling thread, before the worker starts. libuser is
			// final so the runnable can read it.
			final String libuser = Utils.getEcommerceManager().lookupEcomAccountForPatron(session.getHomeLib(), session.getPatronRecid().getRecordNumber());
			
			// makePayment runs on a new thread, keeping the event thread free while it works. On a
			// false result, setChargesApproved(false) is queued back on the event thread to
			// restore the buttons. A true result triggers nothing here.
			Runnable r = new Runnable() {
				public void run() {
					ECommerceManager ecomManager = Utils.getEcommerceManager();
					boolean successfulPayment = ecomManager.makePayment(PayFinesManuallyCard.this,
							libuser, params, session.getPatronChargesToPay(),
							serviceCharge, false);
					if (!successfulPayment) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								setChargesApproved(false);
							}
						});
					}								
				}
			};

			new Thread(r).start();	
		}
	}

	/**
	 * Restores the buttons, clears the fields and shows the card named by getTimeoutCardName.
	 */
	private class CancelAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			setChargesApproved(false);
			clear(false);
			getCardPanel().showCard(getTimeoutCardName());
		}
	}

	/**
	 * Clears the fields and shows the card named by getTimeoutCardName, without changing the
	 * buttons.
	 */
	private class DoneAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			clear(false);
			getCardPanel().showCard(getTimeoutCardName());
		}
	}

	/**
	 * Clears the fields first. When the due slip option is needed and the slip has dates, shows
	 * the due slip query card; otherwise logs the patron out and shows the logged-out card.
	 */
	private class LogoutButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			clear(false);

			if (Utils.needQueryDueslipOption()
					&& session.getDueSlip().getDueslipDateSize() > 0) {
				getCardPanel().showCard("QueryDueslipOptionCard");
			} else {
				// if there is no slip or no printer, simply logout current patron
				session.logoutCurrentPatron();
				getCardPanel().showCard("LoggedOutCard");
			}
		}
	}

	private class CustomCaretListener implements CaretListener {
		public void caretUpdate(CaretEvent e) {
			resetTimer();
		}
	}

	/**
	 * Tab order covers only the nine input fields, in form order; accept rejects every other
	 * component.
	 */
	private class CustomContainerOrderFocusTraversalPolicy extends
			ContainerOrderFocusTraversalPolicy {
		private Component list[] = { nameField, addressField, cityField,
				stateProvinceField, zipPostalCodeField, emailField,
				creditCardField, expirationField, securityCodeField };

		protected boolean accept(Component component) {
			for (Component element : list) {
				if (component == element) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Finds the component's index and moves forward, wrapping around: after securityCodeField
		 * (index 8) comes nameField (index 0). A component not in the list gets the default
		 * component.
		 */
		public Component getComponentAfter(Container container,
				Component component) {
			int index = -1;

			for (int i = 0; i < list.length; ++i) {
				if (list[i] == component) {
					index = i;
					break;
				}
			}

			if (index == -1) {
				return getDefaultComponent(container);
			} else if (index == list.length - 1) {
				index = 0;
			} else {
				++index;
			}

			return list[index];
		}

		/**
		 * Mirror of getComponentAfter, moving backward: before nameField (index 0) comes
		 * securityCodeField (index 8).
		 */
		public Component getComponentBefore(Container container,
				Component component) {
			int index = -1;

			for (int i = 0; i < list.length; ++i) {
				if (list[i] == component) {
					index = i;
					break;
				}
			}

			if (index == -1) {
				return getDefaultComponent(container);
			} else if (index == 0) {
				index = list.length - 1;
			} else {
				--index;
			}

			return list[index];
		}

		/**
		 * Default and first are both nameField, so focus that enters the card or leaves an
		 * unlisted component lands there.
		 */
		public Component getDefaultComponent(Container component) {
			return list[0];
		}

		public Component getFirstComponent(Container component) {
			return list[0];
		}

		public Component getLastComponent(Container container) {
			return list[list.length - 1];
		}
	}
}
