/*
 * Builds and runs a touch-screen card where a patron reviews card details captured from a swipe,
 * types a ZIP code and, for some cards, a security code, and then pays outstanding charges.
 * enter() rebuilds the whole component tree through pack(). It then sets the prompt, field states
 * and button states from the PaymentInfo held in the shared Session singleton. Keystrokes in the
 * ZIP and security code fields pass through SkipCardReaderInfoDocument, whose listeners recolor
 * the labels and ask PayButtonEnabler whether Pay may be enabled. Pressing Pay gathers the field
 * values into PaymentParameters and runs the payment on a background thread; a failure returns to
 * the event thread to re-arm the swipe listener. The receipt methods print or email a receipt
 * using the stored processor response.
 */
package com.taltalix.myselfcheck.cards.ecom.cardswipe;

import com.taltalix.CardPanel;
import com.taltalix.circ.ecom.ChargesPayerDisplay;
import com.taltalix.circ.ecom.CreditCardNumberField;
import com.taltalix.circ.ecom.CreditCardSecurityCodeField;
import com.taltalix.circ.ecom.ECommerceManager;
import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.circ.ecom.PaymentInfo;
import com.taltalix.circ.ecom.PaymentParameter;
import com.taltalix.circ.ecom.PaymentParameterValidator;
import com.taltalix.circ.ecom.PaymentParameters;
import com.taltalix.circ.ecom.ProcessorResponse;
import com.taltalix.circ.ecom.cardswipe.CreditCardSwipeCompletionEvent;
import com.taltalix.circ.ecom.cardswipe.CreditCardSwipeCompletionListener;
import com.taltalix.circ.ecom.cardswipe.CreditCardSwipeListener;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.milcircprotocol;
import com.taltalix.milprinter;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.components.ClockBorder;
import com.taltalix.myselfcheck.components.CustomCreditCardExpirationField;
import com.taltalix.myselfcheck.components.CustomCreditCardNumberField;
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
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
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
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Passes itself to ECommerceManager.makePayment as the ChargesPayerDisplay, so prompt, approval
 * and receipt callbacks for the payment arrive at this card.
 */
public class PaymentInfoCard extends Card implements ChargesPayerDisplay {

	// Font sizes
	private static final int MESSAGE_FONT_SIZE = Preference.getFontSize(22);
	private static final int LABEL_FONT_SIZE = Preference.getFontSize(22);

	private static final int FIELD_FONT_SIZE = Preference.getFontSize(22);

	private static final int BUTTON_FONT_SIZE = Preference.getFontSize(18);

	/**
	 * Shared Session singleton; its current PaymentInfo is read by refresh, the field formatters,
	 * PayAction and the receipt methods, so each of them reflects the latest swipe stored by
	 * onCreditCardSwipe.
	 */
	private Session session;
	/**
	 * Set by setPaymentProcessorResponse; both receipt methods read its transaction reference, so
	 * it must be set before either of them is called.
	 */
	private ProcessorResponse processorResponse;

	private PromptLabel promptPanel;
	private CustomLabel billingInformationCaptionLabel;
	private CustomLabel nameLabel;
	private CustomLabel zipPostalCodeLabel;
	private CustomLabel creditCardLabel;
	private CustomLabel expirationLabel;
	private CustomLabel securityCodeLabel;
	private CustomTextField nameField;
	private CustomTextField zipPostalCodeField;
	private CustomCreditCardNumberField creditCardField;
	private CustomCreditCardExpirationField expirationField;
	private CreditCardSecurityCodeField securityCodeField;

	/**
	 * Touch buttons that focus and clear the ZIP and security code fields; the CVV one is shown or
	 * hidden together with the security code row in refresh.
	 */
	private PatronInfoButton focusButtonZIP;
	private PatronInfoButton focusButtonCVV;

    private TouchableButton payButton;

    private TouchableButton doneButton;

	// for image panel
	private KeyPad keyPad;
	/**
	 * refresh switches between its "keypad" and "image" cards only when this is non-null.
	 */
	private CardPanel imagePanel = null;
	
	private PatronInfoButton fieldFocusButton;

	// Credit card swipe listener
	private CreditCardSwipeListener creditCardSwipeListener;

	/**
	 * Disabled while a payment runs and re-enabled by enter() or enablePayButton().
	 */
	private TouchableLogoutButton logoutButton;

	/**
	 * Only the layout and session are set here; pack(), run from enter(), creates every child
	 * component, so the fields stay null until the card is first entered.
	 */
	public PaymentInfoCard() {
		super("PatronChargesCard", Utils.getLoginTimeoutValue());
		setLayout(new BorderLayout());
		session = Session.getInstance();
		setFocusable(false);
	}
	
	/**
	 * The decision rests on the first two digits alone: an account starting "3412" yields true and
	 * one starting "4012" yields false. A null account throws NullPointerException.
	 */
	private boolean securityCodeIsRequired(String account) {
		return account.startsWith("34") || account.startsWith("37");
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// Before pack() has run the labels and fields do not exist, so nothing beyond the base
		// refresh is done.
		if (securityCodeLabel == null) {
			return;
		}
		PaymentInfo creditCardInfo = session.getPaymentInfo();
		// The label, the field and its focus button all follow one check, so the security code row
		// always shows or hides as a unit.
		boolean showSecurityCode = securityCodeIsRequired(creditCardInfo.getAccountNumber());
    	securityCodeLabel.setVisible(showSecurityCode);
    	securityCodeField.setVisible(showSecurityCode);
    	focusButtonCVV.setVisible(showSecurityCode);
    	if (imagePanel != null) {
	    	if (showSecurityCode) {
	    		imagePanel.showCard("keypad");
	    	} else {
	    		imagePanel.showCard("image");
	    	}
    	}
	}

	/**
	 * Handles a completed credit card swipe: stores the payment info in the
	 * session and prepares the prompt, fields and pay button.
	 */
    private void onCreditCardSwipe(CreditCardSwipeCompletionListener creditCardSwipeCompletionListener)
    {
		// On a bad read the patron sees the not-valid prompt and the listener is restarted so that
		// the next swipe is captured; the session keeps its previous payment info.
		if (!creditCardSwipeListener.isValid()) {
			setMessage(Preference.ECOM_PAY_FINES_SWIPE_NOT_VALID.getValue());
			creditCardSwipeListener.start();
			return;
		}

		// Valid credit card swipe.
		// Save the active payment info in your session.
		//
		PaymentInfo paymentInfo = creditCardSwipeCompletionListener.getPaymentInfo();
		// Stored before refresh() so that refresh, the formatters and the security code check all
		// read the newly swiped card.
		session.setPaymentInfo(paymentInfo);

		// Set your labels, fields, and button.
        boolean securityCodeRequired = securityCodeIsRequired(paymentInfo.getAccountNumber());
		// Four prompts cover the combinations of the ZIP option and the security code need, for
		// example ZIP on with an account starting "37" shows the review-with-CVV text.
		if (EOs.isMyselfcheckEcomZipOn()) {
            if (securityCodeRequired) {
                setMessage(Preference.ECOM_REVIEW_CHARGE_INFO_WITH_CVV.getValue());
            } else {
                setMessage(Preference.ECOM_REVIEW_CHARGE_INFO.getValue());
            }
		} else {
            if (securityCodeRequired) {
                setMessage(Preference.ECOM_REVIEW_CHARGE_NO_ZIP_WITH_CVV.getValue());
            } else {
                setMessage(Preference.ECOM_REVIEW_CHARGE_NO_ZIP_NO_CVV_2011.getValue());
            }
	    }
		refresh();
        // Enabled whatever the ZIP option is; when the option is off the ZIP row is never added to
        // the panel, so the field is not shown.
        zipPostalCodeField.setEnabled(true);
        if (securityCodeRequired) {
            securityCodeField.setEnabled(true);
        }
        // Pay is ready at once only when no typed input is needed; otherwise PayButtonEnabler
        // turns it on as valid digits arrive.
        payButton.setEnabled(!EOs.isMyselfcheckEcomZipOn()&&!securityCodeRequired);
        // Making the card unfocusable first makes the overridden requestFocusInWindow hand focus
        // to the ZIP or security code field instead of the card.
        setFocusable(false);
		requestFocusInWindow();

    }
	

	private void setupCreditCardSwipeInterface() {
		money serviceCharge = Preference.ECOM_SERVICE_CHARGE.getMoneyValue();
		// Registered as a key listener on the card itself, so it only sees swipe keystrokes while
		// the card, not a text field, holds focus.
		creditCardSwipeListener = new CreditCardSwipeListener(this, 1000);
		addKeyListener(creditCardSwipeListener);
		// Create a card swipe listener
		CreditCardSwipeCompletionListener listener = new CreditCardSwipeCompletionListener(creditCardSwipeListener,
  			serviceCharge,
  			session.getPatronRecid().getRecordNumber(),
  			session.getHomeLib(),
  			session.getLibuser(),
  			session.getPatronChargesToPay())
		{
			// Passes the completion listener itself so onCreditCardSwipe can read the PaymentInfo
			// it built from the swipe.
			@Override
			public void completed(CreditCardSwipeCompletionEvent e) {
				onCreditCardSwipe(this);
			}
		};
		// Done after the fields exist, because the completion handler writes to the prompt, fields
		// and Pay button.
		creditCardSwipeListener.addCreditCardSwipeCompletionListener(listener);
		
		// the key pad is attached to a field when that field gains focus
		if (keyPad != null) {
		    // Detaches the key pad; setupFieldListeners attaches it again to whichever field gains
		    // focus.
		    keyPad.setTextField(null);
		}
	}
	
	private void setupFieldListeners() {
	    // One shared listener routes key pad presses to the field that last gained focus; focus
	    // loss leaves the key pad attached.
	    FocusListener fl = new FocusListener() {

	        @Override
	        public void focusGained(FocusEvent e) {
	            if (keyPad != null) {
	                // The cast holds because this listener is added only to the ZIP and security
	                // code text fields.
	                keyPad.setTextField((JTextField)e.getComponent());
	            }
	        }

	        @Override
            public void focusLost(FocusEvent e) {}
	    };
    
        zipPostalCodeField.addFocusListener(fl);
        securityCodeField.addFocusListener(fl);
	}
	
    /**
     * Keeps the label's font family and style and only changes the size, the same pattern used for
     * fields and focus buttons.
     */
    private CustomLabel createLabel(Preference textPreference) {
        CustomLabel label = new CustomLabel(textPreference);
        Font font = label.getFont();
        font = new Font(font.getName(), font.getStyle(), LABEL_FONT_SIZE);        
        label.setFont(font);
        
        return label;

    }

    private void configureTextField(JTextField field) {
        Font font = field.getFont();
        font = new Font(font.getName(), font.getStyle(), FIELD_FONT_SIZE);
        field.setFont(font);
    }
    
    /**
     * Each call replaces the fieldFocusButton field, so after setup it holds the last button
     * built, the one for the security code.
     */
    private PatronInfoButton createFocusButton(JComponent field) {
        fieldFocusButton = new PatronInfoButton(Preference.ICON_ECOM_FIELD_FOCUS, Preference.FOCUS_BUTTON_CLEAR);
        Font font = fieldFocusButton.getFont();
        font = new Font(font.getName(), font.getStyle(), FIELD_FONT_SIZE);
        fieldFocusButton.setFont(font, false);
        fieldFocusButton.setHorizontalAlignment(SwingConstants.LEFT);
        fieldFocusButton.setIconTextGap(0);
        fieldFocusButton.addActionListener(new FieldFocusActionListener(field));
 
        FontMetrics fm = field.getFontMetrics(font);
                               
        // Caps the button height at one line of the field font so it does not make its row taller
        // than the text field.
        fieldFocusButton.setMaximumSize(new Dimension(fieldFocusButton.getPreferredSize().width, fm.getHeight()));
        return fieldFocusButton;
    }

    /**
     * Used for read-only values filled from the swipe; removing the border makes them read as text
     * rather than inputs.
     */
    private void configureDisabledTextField(JTextField field) {

          field.setBorder(BorderFactory.createEmptyBorder());          
          field.setEnabled(false);

          Font font = field.getFont();
          font = new Font(font.getName(), font.getStyle(), FIELD_FONT_SIZE);
          field.setFont(font);
    }

    private CustomTextField createTextField(int size) {
        CustomTextField field = new CustomTextField(size);
        configureTextField(field);
        return field;
    }
    
    private CustomTextField createDisabledTextField(int size) {
        CustomTextField field = new CustomTextField(size);
        configureDisabledTextField(field);
        return field;
    }

    /**
     * The prompt label and logout button share a horizontal box; the trailing glue keeps both
     * pushed to the left.
     */
    private Component setupPromptPanel() {
		
		promptPanel = new PromptLabel(MESSAGE_FONT_SIZE, 1);
		promptPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		
		logoutButton = new TouchableLogoutButton();


		Box panel = Box.createHorizontalBox();
        panel.add(promptPanel);
		panel.add(logoutButton);
        panel.add(Box.createHorizontalGlue());

		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		logoutButton.addActionListener(new LogoutButtonAction());
		return panel;
	}
	
	/**
	 * Before logging out, a due slip query card is shown instead when that option is on and the
	 * due slip has dates.
	 */
	private class LogoutButtonAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			session.update();
			// session.update() runs first so the due slip check sees current session data.
			if (Utils.needQueryDueslipOption() && session.getDueSlip().getDueslipDateSize() > 0) {
				getCardPanel().showCard("QueryDueslipOptionCard");
			} else {
				session.logoutCurrentPatron();
				getCardPanel().showCard("LoggedOutCard");
			}
		}
	}	
	
	/**
	 * Builds the billing box: caption, read-only name and, when the ZIP option is on, the ZIP
	 * entry row.
	 */
	private Component setupBillingFields() {
		billingInformationCaptionLabel =
			createLabel(Preference.ECOM_BILLING_INFORMATION_CAPTION_2011);
		billingInformationCaptionLabel.setOpaque(true);
		billingInformationCaptionLabel.setBackgroundColor(new Color(240, 240, 240));
		billingInformationCaptionLabel.setBorder(BorderFactory.createMatteBorder(10, 10, 10, 10, new Color(240, 240, 240)));

		nameLabel = createLabel(Preference.ECOM_PATRON_NAME_LABEL);

        zipPostalCodeLabel = createLabel(Preference.ECOM_ZIP_POSTAL_CODE_LABEL);
        // Starts in the error color; SkipCardReaderInfoDocumentListener switches it to the normal
        // color once five digits are present.
        zipPostalCodeLabel.setForeground(Utils.getErrorColor());
		
		
		
        // Disabled and filled by NameFieldFormatter from the swiped cardholder name rather than
        // typed.
        nameField = createDisabledTextField(16);
  		nameField.setPreferenceFormatter(new NameFieldFormatter());
  		
  		zipPostalCodeField = createTextField(5);
 		
 		focusButtonZIP = createFocusButton(zipPostalCodeField);
 		



		CustomPanel panel = new CustomPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createLineBorder(getForeground(), 1));
		GridBagConstraints c = new GridBagConstraints();
		
		// billingInformationCaptionLabel
		c.anchor = GridBagConstraints.WEST;
		// REMAINDER makes the caption take the whole first row, so later rows start at column
		// zero.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(billingInformationCaptionLabel, c);
		
		// nameLabel and nameField
		Box nBox = Box.createHorizontalBox();
		nBox.add(nameLabel);
		nBox.add(Box.createHorizontalStrut(10));
		nBox.add(nameField);
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.gridheight = GridBagConstraints.RELATIVE;
		c.insets = new Insets(10, 10, 10, 10);
		panel.add(nBox, c);

		// Without the ZIP option the row is left out, and PayButtonEnabler then ignores the ZIP
		// length.
		if (EOs.isMyselfcheckEcomZipOn()) {
		  // zipPostalCodeLabel and zipPostalCodeField
		  Box zBox = Box.createHorizontalBox();
          zBox.add(zipPostalCodeLabel);
          zBox.add(Box.createHorizontalStrut(10));
          zBox.add(zipPostalCodeField);
		  c.gridx = 0;
		  c.gridy = 2;
		  c.gridwidth = GridBagConstraints.RELATIVE;
		  c.gridheight = GridBagConstraints.RELATIVE;
	      c.insets = new Insets(0, 10, 10, 10);
		  panel.add(zBox, c);
		}
		return panel;
	}

	/**
	 * Builds the card box; number and expiration come from the swipe through formatters and stay
	 * disabled, while only the security code is editable.
	 */
	private Component setupCreditCardFields() {
		CustomLabel captionLabel =
			createLabel(Preference.ECOM_CREDIT_CARD_INFORMATION_CAPTION_2011);
		captionLabel.setOpaque(true);
		captionLabel.setBackgroundColor(new Color(240, 240, 240));
		captionLabel.setBorder(BorderFactory.createMatteBorder(10, 10, 10, 10, new Color(240, 240, 240)));

		creditCardLabel = createLabel(Preference.ECOM_CREDIT_CARD_NUMBER_LABEL);
		expirationLabel = createLabel(Preference.ECOM_EXPIRATION_DATE_LABEL);
		securityCodeLabel = createLabel(Preference.ECOM_SECURITY_CODE_LABEL);
		// Red until three or four digits are typed, matching
		// SkipCardReaderInfoDocument.isValidLength for the security code.
		securityCodeLabel.setForeground(Utils.getErrorColor());

  		creditCardField = new CustomCreditCardNumberField(new CreditCardFieldFormatter(),16);
  		configureDisabledTextField(creditCardField);
  		// The echo char hides the account digits on screen while getText still returns the full
  		// number used by PayAction.
  		creditCardField.setEchoChar('*');
  		expirationField = new CustomCreditCardExpirationField(new ExpirationFieldFormatter(),8);
  		configureDisabledTextField(expirationField);
  		// Replaces the field created at the start of pack(); the document, listeners and
  		// PayButtonEnabler set up later in pack() attach to this one.
  		securityCodeField = new CreditCardSecurityCodeField(4);
  		configureTextField(securityCodeField);
  		focusButtonCVV = createFocusButton(securityCodeField);

		
		CustomPanel panel = new CustomPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createLineBorder(getForeground(), 1));
		GridBagConstraints c = new GridBagConstraints();
		
		// captionLabel
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(captionLabel, c);
		
		Box cBox = Box.createHorizontalBox();
		Box eBox = Box.createHorizontalBox();
		Box sBox = Box.createHorizontalBox();
		Box vBox = Box.createVerticalBox();
		cBox.add(creditCardLabel);
		cBox.add(Box.createHorizontalStrut(10));
		cBox.add(creditCardField);
		eBox.add(expirationLabel);
		eBox.add(Box.createHorizontalStrut(10));
		eBox.add(expirationField);
		sBox.add(securityCodeLabel);
		sBox.add(Box.createHorizontalStrut(10));
		sBox.add(securityCodeField);
		vBox.add(cBox);
		vBox.add(Box.createVerticalStrut(10));
		vBox.add(eBox);
		vBox.add(Box.createVerticalStrut(10));
		vBox.add(sBox);

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.gridheight = GridBagConstraints.RELATIVE;
		c.insets = new Insets(10, 10, 10, 10);
		panel.add(vBox, c);
		return panel;
	}

	/**
	 * Built only in the touch layout; the key pad is told whether the security code is required
	 * for the current card.
	 */
	private Component setupImagePanel() {
		PaymentInfo creditCardInfo = session.getPaymentInfo();
    	boolean showSecurityCode = securityCodeIsRequired(creditCardInfo.getAccountNumber());

		keyPad = new KeyPad(KeyPad.ONE_AT_LEFT, new Dimension(75, 75), showSecurityCode );
		keyPad.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return keyPad;
	}
	
	/**
	 * The billing box goes above the card box; the bottom inset of 20 on the first add separates
	 * the two.
	 */
	private Component setupFieldsPanel() {
		CustomPanel panel = new CustomPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTH;;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = GridBagConstraints.RELATIVE;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 20, 0);
		// As a focus cycle root with the text-field-only policy, Tab cycles among the editable
		// text fields inside this panel.
		panel.setFocusCycleRoot(true);
		panel.setFocusTraversalPolicy(new RequiredTextFieldFocusTraversalPolicy());
		panel.add(setupBillingFields(), c);
		c.gridheight = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0, 0, 0, 0);
		panel.add(setupCreditCardFields(), c);
		return panel;
	}
	
	/**
	 * Chooses between a two-column layout with the key pad on the left and a single column of
	 * fields.
	 */
	private Component setupCenterPanel() {
		CustomPanel panel = new CustomPanel(new GridBagLayout());
		panel.setFocusable(false);
		boolean securityCodeRequired = 
			    securityCodeIsRequired(session.getPaymentInfo().getAccountNumber());

		GridBagConstraints c = new GridBagConstraints();
		// The key pad appears only in touch mode and only when something must be typed, that is
		// when the ZIP option is on or the card needs a security code.
		if (EOs.MyselfcheckTouchEcom() == 1 &&
				(EOs.isMyselfcheckEcomZipOn() || securityCodeRequired)) {
			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.gridheight = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(0, 20, 0, 0);
			c.weightx = 0.3;
			panel.add(setupImagePanel(), c);

			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.gridheight = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.VERTICAL;
			c.weightx = 1;
			c.insets = new Insets(0, 40, 0, 0);
			panel.add(setupFieldsPanel(), c);
		} else {
			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.gridheight = GridBagConstraints.RELATIVE;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(0, 20, 0, 0);
			panel.add(setupFieldsPanel(), c);
		}
		return panel;
	}

	/**
	 * Back goes on the left and Pay on the right; Pay shows the total through
	 * PayButtonTextFormatter.
	 */
	private Component setupButtonsPanel() {
        payButton = new TouchableButton(Preference.ICON_BLANK_BUTTON,
				new DefaultFormatter(Preference.BUTTON_TEXT_PAY_FINES),
				Preference.TEXT_COLOR_ACTION,
				new PayButtonTextFormatter(),
				Preference.TEXT_COLOR_STATUS);
		
		// Pay starts disabled; enter(), onCreditCardSwipe or PayButtonEnabler decide when it is
		// enabled.
		payButton.setEnabled(false);
		payButton.addActionListener(new PayAction());


        doneButton = new TouchableButton(Preference.ICON_BLANK_BUTTON,
				new DefaultFormatter(Preference.BUTTON_TEXT_BACK_TO_PREVIOUS),
				Preference.TEXT_COLOR_NAVIGATION);

		doneButton.addActionListener(new DoneAction());

		CustomPanel buttonsPanel = null;
		
	    buttonsPanel = new CustomPanel(new BorderLayout());
	    buttonsPanel.add(doneButton, BorderLayout.WEST);
	    buttonsPanel.add(payButton, BorderLayout.EAST);
		
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(40, 20, 20, 20));
	    return buttonsPanel;
	}

	/**
	 * Runs the payment; the buttons are disabled first so a second press cannot start a second
	 * payment while the first is in flight.
	 */
	private class PayAction implements ActionListener {
	    @Override
	    public void actionPerformed(ActionEvent e) {
	        final PaymentInfo creditCardInfo =
	            PaymentInfoCard.this.session.getPaymentInfo();
	        
	        Runnable r1 = new Runnable() {
	            @Override
	            public void run() {
	                payButton.setEnabled(false);
	                doneButton.setEnabled(false);
	                logoutButton.setEnabled(false);
	            }
	        };
	        
	        // Action events normally arrive on the event thread, so r1 usually runs at once; the
	        // invokeLater branch keeps Swing updates on that thread otherwise.
	        if (SwingUtilities.isEventDispatchThread()) {
	            r1.run();
	        } else {
	            SwingUtilities.invokeLater(r1);
	        }
	        // Clears the prompt and resets label colors before the payment, so results shown
	        // during the payment are not mixed with earlier errors.
	        PaymentInfoCard.this.setMessage("");
	        PaymentInfoCard.this.zipPostalCodeLabel.setForeground(PaymentInfoCard.this.getForeground());
	        if (PaymentInfoCard.this.securityCodeLabel.isVisible())
	            PaymentInfoCard.this.securityCodeLabel.setForeground(PaymentInfoCard.this.getForeground());
	        // Values are read on the event thread before the worker thread starts, because Swing
	        // components should not be read from other threads.
	        final String name=PaymentInfoCard.this.nameField.getText();
	        final String zipPostalCode=PaymentInfoCard.this.zipPostalCodeField.getText();
	        final String creditCardNumber=PaymentInfoCard.this.creditCardField.getText();
	        final String expirationDate=PaymentInfoCard.this.expirationField.getText();
	        final String securityCode=PaymentInfoCard.this.securityCodeField.getText();
	        // The ZIP value saved here is read back later by both receipt paths.
	        PaymentInfoCard.this.session.setNameFieldValue(name);
	        PaymentInfoCard.this.session.setZipPostalCodeFieldValue(zipPostalCode);
	        PaymentInfoCard.this.session.setCreditCardFieldValue(creditCardNumber);
	        final PaymentParameters params = new PaymentParameters();
	        // Each visible input is passed with its validator, label and field; the card number
	        // and expiration come from the disabled fields filled from the swipe.
	        params.add(
	            new PaymentParameter(PaymentParameter.PRECNUM,null,true,new Integer(creditCardInfo.getPrecnum())));
	        params.add(
	            new PaymentParameter(PaymentParameter.HOME_LIBRARY,null,true,creditCardInfo.getHomeLibrary()));
	        params.add(
	            new PaymentParameter(
	                PaymentParameter.NAME,
	                PaymentParameterValidator.EMPTY_STRING,
	                true,
	                name,
	                PaymentInfoCard.this.nameLabel,
	                PaymentInfoCard.this.nameField));
	        // Added only with the ZIP option on, matching whether the ZIP row is shown at all.
	        if (EOs.isMyselfcheckEcomZipOn()) {
	              params.add(
	                new PaymentParameter(
	                    PaymentParameter.ZIP_POSTAL_CODE,
	                    PaymentParameterValidator.EMPTY_STRING,
	                    true,
	                    zipPostalCode,
	                    PaymentInfoCard.this.zipPostalCodeLabel,
	                    PaymentInfoCard.this.zipPostalCodeField));
	        }
	        params.add(
	                new PaymentParameter(
	                        PaymentParameter.CREDIT_CARD_NUMBER,
	                        PaymentParameterValidator.CREDIT_CARD,
	                        true,
	                        creditCardNumber,
	                        PaymentInfoCard.this.creditCardLabel,
	                        PaymentInfoCard.this.creditCardField));
	        params.add(
	                new PaymentParameter(
	                        PaymentParameter.EXPIRATION_DATE,
	                        PaymentParameterValidator.EXPIRATION_DATE,
	                        true,
	                        expirationDate,
	                        PaymentInfoCard.this.expirationLabel,
	                        PaymentInfoCard.this.expirationField));
	  
	        // The raw magnetic stripe track data from the swipe is sent alongside the typed
	        // values.
	        String trackOne = creditCardInfo.getStripeTrackOne();
	        String trackTwo = creditCardInfo.getStripeTrackTwo();
	        params.add(new PaymentParameter(PaymentParameter.RAW_TRACK_ONE, null, true, trackOne));
	        params.add(new PaymentParameter(PaymentParameter.RAW_TRACK_TWO, null, true, trackTwo));

	        // Checked against the number read from the card field, the same prefix rule used to
	        // show the security code row.
	        if (PaymentInfoCard.this.securityCodeIsRequired(creditCardNumber)) {
	            params.add(
	                    new PaymentParameter(
	                            PaymentParameter.SECURITY_CODE,
	                            PaymentParameterValidator.SECURITY_CODE,
	                            true,
	                            securityCode,
	                            PaymentInfoCard.this.securityCodeLabel,
	                            PaymentInfoCard.this.securityCodeField));
	          
	        }
			// The email value comes from a fresh read of the patron record and may be an empty
			// string when no such field is found.
			params.add(
			    new PaymentParameter(PaymentParameter.EMAIL_ADDRESS, 
			                  PaymentParameterValidator.EMAIL,
			                  true,
			                  getPatronEmailAddress(),
			                  null, null));
	        
	        // makePayment runs off the event thread so the screen stays responsive while the
	        // processor is contacted.
	        Runnable r = new Runnable() {
	            @Override
	            public void run() {
	                ECommerceManager ecomManager = Utils.getEcommerceManager();
	                boolean successfulPayment = ecomManager.makePayment(
	                    PaymentInfoCard.this,
	                    creditCardInfo.getLibuser(),
	                    params,
	                    creditCardInfo.getCharges(),
	                    creditCardInfo.getServiceCharge(),
	                    true);
	                if (!successfulPayment) {
	                    SwingUtilities.invokeLater(new Runnable() {
	                        @Override
	                        public void run() {
	                            // exit() sets creditCardSwipeListener to null, so a failure
	                            // reported after leaving the card does not reach
	                            // setChargesApproved, which restarts that listener.
	                            if (creditCardSwipeListener != null) {
	                                PaymentInfoCard.this.setChargesApproved(false);
	                            }
	                        }
	                    });
	                }
	            }
	        };
	        new Thread(r).start();
	    }
	}

	/**
	 * Back returns to the charges list without touching the session's payment info.
	 */
	private class DoneAction implements ActionListener {
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
	        getCardPanel().showCard("PatronChargesCard");
	    }
	}

	/**
	 * Enter in the ZIP field moves focus to the security code field, but only when that row is
	 * visible.
	 */
	private class ZipPostalCodeFieldListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (!securityCodeField.isVisible()) {
                return;
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    securityCodeField.requestFocusInWindow();
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }

	/**
	 * Enter in the security code field moves focus back to ZIP only when the ZIP option is on;
	 * otherwise focus stays put.
	 */
	private class SecurityCodeFieldListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (!EOs.isMyselfcheckEcomZipOn()) {
                return;
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    zipPostalCodeField.requestFocusInWindow();
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }

	/**
	 * Restricts focus traversal to text fields; super.accept also rejects disabled or hidden ones,
	 * so the read-only name, card and expiration fields are skipped.
	 */
	private class RequiredTextFieldFocusTraversalPolicy
	extends ContainerOrderFocusTraversalPolicy {
		@Override
        protected boolean accept(Component comp) {
			if (comp instanceof JTextField) {
				return super.accept(comp);
			}
			return false;
		}
	}

	/**
	 * The formatters read the session when asked for text, so they reflect whichever swipe is
	 * current.
	 */
	private class NameFieldFormatter implements PreferenceFormatter {
		@Override
		public String format() {
			PaymentInfo paymentInfo =
        		PaymentInfoCard.this.session.getPaymentInfo();
        	return paymentInfo.getFormatedName();
		}
	}

    private class CreditCardFieldFormatter implements PreferenceFormatter {
        @Override
        public String format() {
            PaymentInfo creditCardInfo =
                PaymentInfoCard.this.session.getPaymentInfo();
            return creditCardInfo.getAccountNumber();
        }
    }

	private class ExpirationFieldFormatter implements PreferenceFormatter {
		@Override
		public String format() {
			PaymentInfo creditCardInfo =
        		PaymentInfoCard.this.session.getPaymentInfo();
        	// Joins month and year with a slash exactly as PaymentInfo returns them.
        	return creditCardInfo.getExpirationMonth()
					+ "/" + creditCardInfo.getExpirationYear();
		}
	}
	
	private class PayButtonTextFormatter implements PreferenceFormatter {
	    @Override
        public String format() {
	        PaymentInfo creditCardInfo = PaymentInfoCard.this.session
	        .getPaymentInfo();
	        // The total charge is inserted as the only argument of the localized pay button text.
	        return Preference.BUTTON_TEXT_PAY_CHARGES_WITH_AMOUNT.format(
	                new Object[] {creditCardInfo.getTotalCharge().toString()});
	    }
	}

	/**
	 * Rebuilds everything from scratch on each entry; removeAll drops the previous tree, and later
	 * steps rely on this order of creation.
	 */
	private void pack() {
		removeAll();
		
		// Placeholder; setupCreditCardFields, called through setupCenterPanel, replaces it with
		// the field that is actually displayed.
		securityCodeField = new CreditCardSecurityCodeField(4);

		setBorder(new ClockBorder(10, 10, 15, 10));
		add(setupPromptPanel(), BorderLayout.NORTH);

		add(setupCenterPanel(), BorderLayout.WEST);
        // Buttons are built before PayButtonEnabler so it receives the live payButton.
        add(setupButtonsPanel(), BorderLayout.SOUTH);
        // add listener to enable pay button
        PayButtonEnabler payButtonEnabler =
            new PayButtonEnabler(payButton, zipPostalCodeField, securityCodeField);
        // The security code document has a limit of four digits; its listener recolors the
        // security code label.
        SkipCardReaderInfoDocument doc = new SkipCardReaderInfoDocument(false);
        // setDocument replaces the document the field was created with, so the digit filter and
        // listeners apply to everything typed after this point.
        securityCodeField.setDocument(doc);
        doc.addDocumentListener(new SkipCardReaderInfoDocumentListener(
            securityCodeLabel, zipPostalCodeField, payButtonEnabler));
        // The ZIP document has a limit of five digits; its listener recolors the ZIP label.
        doc = new SkipCardReaderInfoDocument(true);
        zipPostalCodeField.setDocument(doc);
        doc.addDocumentListener(new SkipCardReaderInfoDocumentListener(
            zipPostalCodeLabel, securityCodeField, payButtonEnabler));
        // move focus between the zip and security code fields on Enter
        zipPostalCodeField.addActionListener(new ZipPostalCodeFieldListener());
        securityCodeField.addActionListener(new SecurityCodeFieldListener());
        
        // Set up last because the swipe handler and focus listener need the fields and key pad
        // that now exist.
        setupCreditCardSwipeInterface();
        setupFieldListeners();
	}

	@Override
	public void clear(boolean timeout) {
		nameField.setText("");
		zipPostalCodeField.setText("");
		creditCardField.setText("");
		expirationField.setText("");
		securityCodeField.setText("");
	}

	@Override
	public boolean enter() {
		// If the base card declines entry, the component tree is left as it was.
		if (!super.enter()) {
			return false;
		}
		// pack() runs before any field is touched, since it creates the fields used below.
		pack();
		boolean securityCodeRequired = securityCodeIsRequired(session.getPaymentInfo().getAccountNumber());
		if (EOs.isMyselfcheckEcomZipOn()) {
			if (securityCodeRequired) {
				setMessage(Preference.ECOM_REVIEW_CHARGE_INFO_WITH_CVV.getValue());
			} else {
				setMessage(Preference.ECOM_REVIEW_CHARGE_INFO.getValue());
			}
		} else {
			if (securityCodeRequired) {
				setMessage(Preference.ECOM_REVIEW_CHARGE_NO_ZIP_WITH_CVV.getValue());
			} else {
				setMessage(Preference.ECOM_REVIEW_CHARGE_NO_ZIP_NO_CVV_2011.getValue());
			}
		}
		refresh();
		// Reset to error color each entry, because the new ZIP document starts empty.
		zipPostalCodeLabel.setForeground(Utils.getErrorColor());
		zipPostalCodeField.setEnabled(true);
		if (securityCodeRequired) {
			securityCodeField.setEnabled(true);
		}
		setFocusable(false);
		requestFocusInWindow();
		// Unlike onCreditCardSwipe, this only enables Pay and never disables it, leaving the
		// disabled state from setupButtonsPanel otherwise.
		if (!EOs.isMyselfcheckEcomZipOn() && !securityCodeRequired) {
			payButton.setEnabled(true);
		}
		// Re-enables navigation that PayAction may have disabled during an earlier visit.
		doneButton.setEnabled(true);
		logoutButton.setEnabled(true);
		return true;
	}

	@Override
	public boolean exit() {
		// Stops swipe capture and detaches the listener so keystrokes after leaving are ignored;
		// the null field also tells PayAction's failure path to do nothing.
		if (!super.exit()) {
			return false;
		}
		if (creditCardSwipeListener != null) {
			creditCardSwipeListener.stop();
			removeKeyListener(creditCardSwipeListener);
			creditCardSwipeListener = null;
		}
		return true;
	}

	@Override
	public boolean requestFocusInWindow() {
		if (isFocusable()) {
			return super.requestFocusInWindow();
		}
		if (!EOs.isMyselfcheckEcomZipOn()) {
			if (securityCodeField.isVisible()) {
				return securityCodeField.requestFocusInWindow();
			}
			return false;
		}
		return zipPostalCodeField.requestFocusInWindow();
	}

	@Override
	public void setMessage(String message) {
		promptPanel.setText(message);
	}

	@Override
	public void setMessage(String message, boolean error) {
		if (error) {
			message = Preference.ECOM_PAYMENT_REJECTED_MESSAGE.format(new Object[] {message});
			promptPanel.setText(message, true);
		} else {
			promptPanel.setText(message);
		}
	}

	public String getMessage() {
		return promptPanel.getText();
	}

	@Override
	public void enablePayButton() {
		payButton.setEnabled(true);
		doneButton.setEnabled(true);
		logoutButton.setEnabled(true);
	}

	@Override
	public void setChargesApproved(boolean chargesApproved) {
		if (chargesApproved) {
			getCardPanel().showCard("SuccessfulPaymentCard");
		} else {
			enablePayButton();
			creditCardSwipeListener.start();
			setFocusable(true);
			// Dropping focus cycle root status lets focus leave the card before
			// requestFocusInWindow puts it on the card itself.
			setFocusCycleRoot(false);
			requestFocusInWindow();
		}
	}

	@Override
	public void setPaymentProcessorResponse(ProcessorResponse pr) {
		processorResponse = pr;
		session.setPaymentProcessorResponseMap(processorResponse);
	}

	private boolean receiptPrinterSelected() {
		return Utils.hasReceiptPrinter();
	}

	@Override
	public boolean shouldAutoPrintReceipt() {
		// Automatic printing needs both a receipt printer and the auto-receipt option;
		// canPrintReceipt uses the receipt option instead.
		return receiptPrinterSelected() && EOs.isMyselfcheckRecautoOn();
	}

	private boolean canPrintReceipt() {
		return receiptPrinterSelected() && EOs.isMyselfcheckReceiptOn();
	}

	/**
	 * Returns false when the patron has no email field or a blank one, or when the Spiffy path is
	 * not used and no email printer is available.
	 */
	public boolean canEmailReceipt() {
		Session session = Session.getInstance();
		if (session.getPatronRecord().getEmailField() == null) {
			return false;
		}
		String emailAddress = session.getPatronRecord().getEmailField().getContent();
		if (emailAddress.trim().length() == 0) {
			return false;
		}
		milprinter.Email printer = milprinter.getEmailPrinter();
		// The printer check applies only outside the Spiffy path; with Spiffy on, a non-blank
		// address is enough.
		if (!Utils.isUsingSpiffy(OutputType.ECOM_RECEIPT) && (printer == null || printer.getPrinterNoBlock() == null)) {
			return false;
		}
		return true;
	}

	private String getPatronName() {
		// Builds the record ID from "p" and the patron number, for example patron 1234 gives
		// "p1234".
		RecordID precid = RecordID.getRecordID("p" + session.getPaymentInfo().getPrecnum());
		PatronRecord prec = (PatronRecord) WorkRec.getRecord(this, precid, WorkRec.Op.READ);
		// A missing record gives an empty name rather than failing the receipt.
		if (prec == null) {
			return "";
		}
		String patronName = prec.getName();
		// The record is closed once the name is read, since it was opened here in read mode.
		prec.close();
		return patronName;
	}

	private String getPatronEmailAddress() {
		String emailAddress = "";
		RecordID precid = RecordID.getRecordID("p" + session.getPaymentInfo().getPrecnum());
		PatronRecord prec = (PatronRecord) WorkRec.getRecord(this, precid, WorkRec.Op.READ);
		if (prec == null) {
			return "";
		}
		String emailTag = EOs.getEmailPatronEOValue();
		// Only the first character of the configured value is used as the variable field tag.
		VarField varfld = FieldUtils.getVarField(prec, FieldSpecFactory.getVar(emailTag.charAt(0)));
		if (varfld != null) {
			emailAddress = varfld.getContent();
		}
		prec.close();
		return emailAddress;
	}

	@Override
	public void printPaperReceipt() {
		if (!canPrintReceipt()) {
			return;
		}
		milprinter printer = milprinter.getReceiptPrinter();
		if (printer == null) {
			return;
		}
		PaymentInfo paymentInfo = session.getPaymentInfo();
		// Requires setPaymentProcessorResponse to have been called first, since processorResponse
		// is read directly.
		String pnref = processorResponse.getTransactionReference();
		String patronName = getPatronName();
		String cardHolder = paymentInfo.getFormatedName();
		String accountNumber = CreditCardNumberField.obfuscateText(paymentInfo.getAccountNumber());
		PatronCharge[] charges = paymentInfo.getCharges();
		// With Spiffy on, the receipt is printed only to a local printer; any other printer type
		// returns without printing.
		if (Utils.isUsingSpiffy(OutputType.ECOM_RECEIPT)) {
			String familyName = PrintTemplatesGuiUtils.getFirstTemplateFamilyName(OutputType.ECOM_RECEIPT);
			if (familyName == null) {
				return;
			}
			if (printer != null && printer.isLocalPrinter()) {
				LocalPrinter lp = (LocalPrinter) printer.getPrinterNoBlock();
				if (lp == null) {
					return;
				}
				milcircprotocol protocol = new milcircprotocol();
				// Payment data is fetched from the server and printed only if the reply's status
				// is "ok"; the reply also supplies the patron language for the template.
				Hashtable response = protocol.getPatronPaymentData(session.getPatronChargesToPay(), new money(0L),
						"Credit Card", Preference.ECOM_SERVICE_CHARGE.getMoneyValue(), new money(0L),
						session.getPatronRecid(), Utils.getLibraryName(), accountNumber, null, null,
						session.getZipPostalCodeFieldValue(), null, pnref);
				String status = (String) response.get("status");
				if (status.equals("ok")) {
					String lang = (String) response.get("patron_lang");
					DataSource ds = PrintTemplatesUtils.parseNoticesInformation(response);
					PrintTemplatesGuiUtils.printToPrinter(familyName, OutputType.ECOM_RECEIPT, ds, lang,
							DispositionType.PRINTER, null, lp.getPrintService());
				}
				return;
			}
			return;
		}
		// Without Spiffy the built-in receipt layout is printed from the values gathered above.
		ReceiptMilprintable.printPaperReceipt(pnref, patronName, cardHolder, accountNumber, charges);
	}

	@Override
	public boolean printEmailReceipt() {
		PaymentInfo paymentInfo = session.getPaymentInfo();
		String emailAddress = getPatronEmailAddress();
		if (emailAddress != null && emailAddress.trim().length() != 0) {
			String pnref = processorResponse.getTransactionReference();
			String patronName = getPatronName();
			String cardHolder = paymentInfo.getFormatedName();
			String accountNumber = CreditCardNumberField.obfuscateText(paymentInfo.getAccountNumber());
			PatronCharge[] charges = paymentInfo.getCharges();
			// On the Spiffy path the server sends the email and success means a status of "ok".
			if (Utils.isUsingSpiffy(OutputType.ECOM_RECEIPT)) {
				milcircprotocol protocol = new milcircprotocol();
				Hashtable response = protocol.printPatronPayment(session.getPatronChargesToPay(), new money(0L),
						"Credit Card", Preference.ECOM_SERVICE_CHARGE.getMoneyValue(), new money(0L),
						session.getPatronRecid(), Utils.getLibraryName(), accountNumber, null, null,
						session.getZipPostalCodeFieldValue(), emailAddress.trim(), pnref,
						PrintTemplatesGuiUtils.getFirstTemplateFamilyName(OutputType.ECOM_RECEIPT), "email_patron");
				String status = (String) response.get("status");
				return status.equals("ok");
			}
			return ReceiptMilprintable.printEmailReceipt(pnref, patronName, cardHolder, accountNumber, charges,
					emailAddress);
		}
		return false;
	}
	
	/**
	 * Holds the Pay button and the two input fields so both document listeners can apply the same
	 * enabling rule.
	 */
	private class PayButtonEnabler {
	    private JButton payButton;
	    private JTextField zipField;
	    private JTextField cvvField;

	    public PayButtonEnabler(JButton payButton, JTextField zipField, JTextField cvvField) {
	        this.payButton = payButton;
	        this.zipField = zipField;
	        this.cvvField = cvvField;
	    }
	    
	    /**
	     * Enabling rule: with a security code required, ZIP (when on) must have 5 digits and the
	     * code 3 or 4; without it, only ZIP counts; with neither, Pay is simply enabled.
	     */
	    public void tryEnabling() {
	        if (payButton == null) return;
	        if (zipField == null) return;
            boolean securityCodeRequired = cvvField != null &&
            securityCodeIsRequired(
                    session.getPaymentInfo().getAccountNumber());
	        if (securityCodeRequired) {
	            SkipCardReaderInfoDocument doc = null;
	            boolean enable = false;
	            if (EOs.isMyselfcheckEcomZipOn()) {
	                // The casts rely on pack() having installed SkipCardReaderInfoDocument on both
	                // fields.
	                doc = (SkipCardReaderInfoDocument)zipField.getDocument();
	                // The security code is checked only after a valid ZIP, so both must pass.
	                enable = doc.isValidLength();
	                if (enable) {
	                    doc = (SkipCardReaderInfoDocument)cvvField.getDocument();
	                    enable = doc.isValidLength();
	                }
	            } else {
	                doc = (SkipCardReaderInfoDocument)cvvField.getDocument();
	                enable = doc.isValidLength();
	            }
	            payButton.setEnabled(enable);
	        } else if (EOs.isMyselfcheckEcomZipOn()) {
	            SkipCardReaderInfoDocument doc =
	                (SkipCardReaderInfoDocument)zipField.getDocument();
	            payButton.setEnabled(doc.isValidLength());
	        } else {
	            // No typed input is required, so Pay can be enabled at once.
	            payButton.setEnabled(true);
	        }
	    }
	}
	
	/**
	 * Attached to one field's document; it recolors that field's label on each insert or removal
	 * and then reevaluates Pay.
	 */
	private class SkipCardReaderInfoDocumentListener implements DocumentListener {
	    private JLabel label;
	    private JTextField field;
	    private PayButtonEnabler payButtonEnabler;
	    
	    public SkipCardReaderInfoDocumentListener(JLabel label,
	                                              JTextField field,
	                                              PayButtonEnabler payButtonEnabler){
	        this.label = label;
	        this.field = field;
	        this.payButtonEnabler = payButtonEnabler;
	    }
	    
	    private void setLabelForeground(DocumentEvent e) {
	        SkipCardReaderInfoDocument doc = (SkipCardReaderInfoDocument)
	            e.getDocument();
	        // A valid length restores the normal color and defers to the enabler, which may still
	        // keep Pay off if the other field is incomplete.
	        if (doc.isValidLength()) {
	            label.setForeground(getForeground());
	            if (payButtonEnabler != null) payButtonEnabler.tryEnabling();
	        } else {
	            label.setForeground(Utils.getErrorColor());
	            // Any invalid field disables Pay at once, without checking the other field.
	            payButton.setEnabled(false);
	        }
	    }
	    
	    @Override
	    public void changedUpdate(DocumentEvent e) {
	        
	    }

	    @Override
	    public void insertUpdate(DocumentEvent e) {
	        setLabelForeground(e);

	    }

	    @Override
	    public void removeUpdate(DocumentEvent e) {
	        setLabelForeground(e);

	    }
	}
	
	/**
	 * Moves focus to the target field and clears its text, so a tap starts fresh entry.
	 */
	private class FieldFocusActionListener implements ActionListener {
        private JComponent focusField;
        
        public FieldFocusActionListener(JComponent comp) {
            focusField = comp;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) { 
            // Requests focus only when needed, but the text is cleared on every tap.
            if (!focusField.hasFocus()) {
                    focusField.requestFocusInWindow();
                }
            if (focusField instanceof JTextField) {
                ((JTextField)focusField).setText("");
            }
        }
    }

	/*
	 *  Don't allow non-digits in document
	 *  Prevent text insert of more than 5 chars for zip code
	 *    and more than 4 chars for the security code
	 *  Start skipping on a '%' (card reader info)
	 *  stop skipping after two inserts ending in '?' (end of card reader info)
	 */
	static class SkipCardReaderInfoDocument extends PlainDocument {
	    /**
	     * True while the characters of a card read are arriving and must be discarded.
	     */
	    private boolean skipping = false;
	    /**
	     * Counts inserts ending in "?" during skipping; reset to zero when skipping ends.
	     */
	    private int endCount = 0;
	    private boolean isZipcode;
	    /**
	     * Replaced in the constructor with 5 for ZIP or 4 for the security code.
	     */
	    private int maxLen = 10;
	    
	    public SkipCardReaderInfoDocument(boolean isZipcode) {
	        super();
	        this.isZipcode = isZipcode;
	        if (isZipcode) {
	            this.maxLen = 5;
	        } else {
	            this.maxLen = 4;
	        }
	    }
        public boolean isZipCodeDocument() {
            return isZipcode;
        }
	    /**
	     * ZIP must be exactly 5 digits; a security code must be 3 or 4, so lengths 0 to 2 are
	     * invalid.
	     */
	    public boolean isValidLength() {
	        int currenLen = getLength();
	        if (isZipcode) {
	            return currenLen == 5;
	        }
	        return currenLen > 2 && currenLen < 5;
	    }
        @Override
        public void insertString(int offs, String str, AttributeSet a)
        throws BadLocationException {
            // Null inserts are ignored.
            if (str == null) {
                return;
            }

            // inside card reader info: drop input until its end
            if (skipping) {
                if (str.endsWith("?")) {
                    endCount++;
                    if (endCount == 2) {
                      skipping = false;
                      endCount = 0;
                    }
                }
                return;
            }
            
            // A "%" at the start of an insert starts skipping, so a swipe typed into the field
            // never shows up as text.
            if (str.charAt(0) == '%') {
                // first character of card reader info
                skipping = true;
                return;
            } 
            // Any non-digit rejects the whole insert rather than removing that one character.
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return;
                }
            }

            int currentLen = getLength();

            // the text box should only have the number of
            // digits we have determined for the field
            if (currentLen == maxLen) {
                // Inserts into a full field are dropped; typing a sixth ZIP digit changes nothing.
                return;
            }

            // Overlong inserts are cut to fit, for example 3 digits present with a limit of 5 and
            // "1234" pasted keeps "12".
            if (currentLen + str.length() > maxLen) {
                // trim str
                int diff = maxLen - currentLen;
                str = str.substring(0,diff);

            }
            // Only filtered, trimmed digits reach the document, which in turn fires the listeners
            // that recolor labels and update Pay.
            super.insertString(offs, str, a);

        }
	}
}
