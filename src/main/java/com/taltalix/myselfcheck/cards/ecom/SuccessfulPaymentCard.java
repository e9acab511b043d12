/*
 * Shows the screen after an approved payment: a prompt with the total charged (fines plus the
 * e-commerce service charge) and, depending on printer and email settings, buttons to print, email
 * or skip a receipt, or only a continue button. enter() decides which controls are visible, and
 * when auto-print is on it prints at once and offers only continue. Continue, print, no-receipt,
 * logout and the timeout clear each move the session's charges-to-pay into the paid map, write
 * them through Protocol and call session.update(). Printing, emailing and the email check are
 * passed to whichever payment card took the payment, found by name in the card panel.
 */
package com.taltalix.myselfcheck.cards.ecom;

import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.circ.ecom.PaymentInfo;
import com.taltalix.connect.money;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Protocol;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.ScanItemCard;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.cards.ecom.cardswipe.PaymentInfoCard;
import com.taltalix.myselfcheck.cards.ecom.manual.PayFinesManuallyCard;
import com.taltalix.myselfcheck.components.ClockBorder;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.TouchableButton;
import com.taltalix.myselfcheck.components.TouchableLogoutButton;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;
import com.taltalix.user;
import com.jacob.activeX.ActiveXComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.SwingConstants;

public class SuccessfulPaymentCard extends Card {
    /**
     * Font sizes are resolved once, when the class loads, so later preference changes do not
     * affect this card.
     */
    private static final int MESSAGE_FONT_SIZE = Preference.getFontSize(22);
    private static final int BUTTON_FONT_SIZE = Preference.getFontSize(18);

    private Session session;
    private TouchableButton continueButton;
    private TouchableLogoutButton logoutButton;

    private TouchableButton printReceiptButton;
    private TouchableButton emailReceiptButton;
    private TouchableButton noReceiptButton;
    
    PromptLabel promptLabel;
    PromptLabel queryLabel;
    PromptLabel emailSentLabel;
    PromptLabel emailErrorLabel;

    
    /**
     * Both are set only by PromptFormatter.format(), so the prompt must have been formatted before
     * clear() or continueProcess() compare totalCharge.
     */
    private money finesTotal;
    private money totalCharge;
	/**
	 * PIN pad component given through setActXComp; exit() dereferences it whenever usingPCIEcom()
	 * is true, so it must be set by then.
	 */
	private ActiveXComponent m_actXComp = null;

    
    public SuccessfulPaymentCard() {
        // ScanItemCard is the starting timeout target; clear() may switch it to PatronChargesCard.
        super("ScanItemCard", Utils.getLoginTimeoutValue());
        setLayout(new BorderLayout());
        session = Session.getInstance();
        // pack() builds every component, so all buttons and labels exist before enter() changes
        // their visibility.
        pack();
    }
    
    private boolean receiptPrinterSelected() {
        return Utils.hasReceiptPrinter();
    }
    
    /**
     * Auto-print needs both a receipt printer and the auto-receipt option, and in enter() it
     * overrides the print/email/none choice.
     */
    public boolean shouldAutoPrintReceipt() {
        return receiptPrinterSelected() && EOs.isMyselfcheckRecautoOn();
    }

    private boolean canPrintReceipt() {
        return receiptPrinterSelected() && EOs.isMyselfcheckReceiptOn();
    }

    private Component setupPromptPanel() {
        promptLabel = new PromptLabel(new PromptFormatter(), MESSAGE_FONT_SIZE, SwingConstants.CENTER);
        queryLabel = new PromptLabel(new DefaultFormatter(Preference.QUERY_RECEIPT_PROMPT));
        emailSentLabel = new PromptLabel(new DefaultFormatter(Preference.EMAIL_SENT_PAYMENT_RECEIPT));
        emailErrorLabel = new PromptLabel();
    	emailErrorLabel.setText(
                new DefaultFormatter(Preference.EMAIL_FAILED_PAYMENT_RECEIPT).format(), true);
    	
        logoutButton = new TouchableLogoutButton();
        Box panel = Box.createHorizontalBox();
        
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));
        Box vBox = Box.createVerticalBox();
        vBox.add(promptLabel);
        vBox.add(Box.createVerticalStrut(5));
        vBox.add(queryLabel);
        vBox.add(Box.createVerticalStrut(5));
        vBox.add(emailSentLabel);
        vBox.add(Box.createVerticalStrut(5));
        vBox.add(emailErrorLabel);
        vBox.add(Box.createVerticalGlue());
        panel.add(vBox);
        panel.add(Box.createHorizontalGlue());
        panel.add(logoutButton);
        return panel;
    }

    private Component createSouthPanel() {
        continueButton = new TouchableButton(Preference.ICON_CONTINUE,
                new DefaultFormatter(Preference.BUTTON_TEXT_ECOM_APPROVED_CONTINUE), Preference.TEXT_COLOR_ACTION);
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
        buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(continueButton);
		// Continue uses the same action as no-receipt, so both finish through continueProcess();
		// it starts hidden and enter() decides whether to show it.
		continueButton.addActionListener(new NoReceiptAction());
        continueButton.setVisible(false);
        return buttonBox;
   }
    
    private Component createWestPanel() {
        printReceiptButton = new TouchableButton(Preference.ICON_PRINT,
                new DefaultFormatter(Preference.BUTTON_TEXT_PRINT), Preference.TEXT_COLOR_ACTION);
        printReceiptButton.addActionListener(new PrintReceiptAction());

        emailReceiptButton = new TouchableButton(Preference.ICON_EMAIL,
            new DefaultFormatter(Preference.BUTTON_TEXT_EMAIL), Preference.TEXT_COLOR_ACTION);
        emailReceiptButton.addActionListener(new EmailReceiptAction());

        noReceiptButton = new TouchableButton(Preference.ICON_BLANK_BUTTON,
            new DefaultFormatter(Preference.BUTTON_TEXT_NONE), Preference.TEXT_COLOR_ACTION);
        noReceiptButton.addActionListener(new NoReceiptAction());
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalStrut(20));

        buttonBox.add(emailReceiptButton);
        buttonBox.add(Box.createHorizontalStrut(10));
        buttonBox.add(printReceiptButton);
        buttonBox.add(Box.createHorizontalStrut(10));
        buttonBox.add(noReceiptButton);

        buttonBox.add(Box.createHorizontalGlue());
        Box vBox = Box.createVerticalBox();
        vBox.add(buttonBox);
        vBox.add(Box.createVerticalGlue());
        return vBox;
    }
    
    private void writeChargesPaid() {
        Map<java.lang.Integer, PatronCharge> chargesPaidMap = session.getChargesPaidMap();
        // Protocol is called only when something was paid; if clearPaidFines returns false the map
        // is kept, so those charges are sent again on the next call.
        if(chargesPaidMap.keySet().size() > 0) {
            String initials = user.getCurrentUser().getInitials();
            if(Protocol.getInstance().clearPaidFines(chargesPaidMap, initials)) {                
                session.clearChargesPaidMap();
            }
        }
    }
        
    @ Override
    public void clear(boolean timeout) {
      // On clear, amountOwed is read before the paid charges are written and the session updated.
      // With fines of 5.00 and a 1.00 fee, totalCharge is 6.00; if 5.00 was owed, 5.00 + 1.00
      // matches and the timeout leads to ScanItemCard, but with 8.00 owed the sum is 9.00 and it
      // leads to PatronChargesCard.
      for (PatronCharge charge : session.getPatronChargesToPay()) {
          session.addChargePaid(charge);
      }
      money serviceCharge = Preference.ECOM_SERVICE_CHARGE.getMoneyValue();
      money amountOwed = session.getAmountOwed().add(serviceCharge); 
      writeChargesPaid();
      session.update();
      if (totalCharge.equals(amountOwed)){
        setTimeoutCardName("ScanItemCard");
      }
      else {
        setTimeoutCardName("PatronChargesCard");
      }
    }
    
    private void pack() {
        // Clock border around the whole card; the three panels go inside it.
        setBorder(new ClockBorder(10, 10, 15, 28));
        add(setupPromptPanel(), BorderLayout.NORTH);
        add(createWestPanel(), BorderLayout.WEST);
        add(createSouthPanel(), BorderLayout.SOUTH);
        // The logout listener is attached here because logoutButton is created inside
        // setupPromptPanel().
        logoutButton.addActionListener(new LogoutAction());
    }
    
    @Override
    public boolean enter() {
        if (!super.enter()) {
            return false;
        }
        refresh();
        if (shouldAutoPrintReceipt()) {
            printPaperReceipt();
            // After auto-printing, receipt choices are hidden and continue is the only way
            // forward.
            printReceiptButton.setVisible(false);
            emailReceiptButton.setVisible(false);
            noReceiptButton.setVisible(false);
            continueButton.setVisible(true);
            promptLabel.setVisible(true);
            queryLabel.setVisible(false);
            emailSentLabel.setVisible(false);
            emailErrorLabel.setVisible(false);
        } else {
            // Counts receipt options. Print only gives 1, then the no-receipt button raises it to
            // 2 and the query is shown; with neither option the count stays 0 and only continue
            // appears, so the count is never exactly 1 at the check below.
            int availableOptions = 0;
            if (canPrintReceipt()) {
                printReceiptButton.setVisible(true);
                availableOptions++;
                
            } else {
                printReceiptButton.setVisible(false);
            }
            if (canEmailReceipt()) {
                emailReceiptButton.setVisible(true);
                availableOptions++;
                
            } else {
                emailReceiptButton.setVisible(false);
            }
            if (availableOptions != 0) {
                noReceiptButton.setVisible(true);
                availableOptions++;
                
            } 
            if (availableOptions > 1) {
            	continueButton.setVisible(false);
                queryLabel.setVisible(true);
            } else {
                // Hides no-receipt too, because it may still be visible from an earlier visit to
                // this card.
                printReceiptButton.setVisible(false);
                emailReceiptButton.setVisible(false);
                noReceiptButton.setVisible(false);
                queryLabel.setVisible(false);
                continueButton.setVisible(true);
            }
            promptLabel.setVisible(true);
            emailSentLabel.setVisible(false);
            emailErrorLabel.setVisible(false);
        }
        return true;
    }
    
	@ Override
	public boolean exit() {
		// super.exit() runs first, then the PIN pad is reset to its welcome text and reinitialised
		// through the InitalizePinPad call.
		boolean result = super.exit();
		if (EOs.usingPCIEcom()) {
			getActXComp().setProperty("DisplayString", "Welcome.");
			getActXComp().invoke("InitalizePinPad");

		}
		return result;
	}
	
    public void setActXComp(ActiveXComponent x) {
		m_actXComp = x;
    }
    
	public ActiveXComponent getActXComp() {
		return m_actXComp;
	}


    
    /**
     * Builds finesTotal from the charges in the session's PaymentInfo, sets totalCharge to that
     * plus the service charge as a side effect, and returns the approved message with totalCharge
     * as its argument.
     */
    private class PromptFormatter implements PreferenceFormatter {
        public String format() {
          PaymentInfo paymentInfo = session.getPaymentInfo();
          PatronCharge[] charges = paymentInfo.getCharges();
          finesTotal = new money();
          for (PatronCharge charge: charges) {
              finesTotal.add(charge.getCharge());
          }
          money serviceCharge = Preference.ECOM_SERVICE_CHARGE.getMoneyValue();
          totalCharge = finesTotal.add(serviceCharge);
          return Preference.ECOM_CC_CHARGE_APPROVED.format(new Object[] {totalCharge});
        }
    }
    
    /**
     * Same sequence as clear(), but shows the next card at once instead of setting the timeout
     * target.
     */
    private void continueProcess() {
      for (PatronCharge charge : session.getPatronChargesToPay()) {
          session.addChargePaid(charge);
      }
      money serviceCharge = Preference.ECOM_SERVICE_CHARGE.getMoneyValue();
      money amountOwed = session.getAmountOwed().add(serviceCharge);                   
      writeChargesPaid();
      session.update();
      if (totalCharge.equals(amountOwed)){
        getCardPanel().showCard("ScanItemCard");
      }
      else {
        getCardPanel().showCard("PatronChargesCard");
      }
    }
    /**
     * Logout writes paid charges without comparing totals. It resets
     * ScanItemCard.firstItemScanned, then goes to the due-slip query when that option applies and
     * the due slip has dates; otherwise it logs the patron out and shows LoggedOutCard.
     */
    private class LogoutAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            for (PatronCharge charge : session.getPatronChargesToPay()) {
                session.addChargePaid(charge);
            }
            writeChargesPaid();
            session.update();
            // Static flag, so this reset also applies to the next patron's ScanItemCard.
            ScanItemCard.firstItemScanned = false;
            if (Utils.needQueryDueslipOption() && session.getDueSlip().getDueslipDateSize() > 0) {
            	getCardPanel().showCard("QueryDueslipOptionCard");
            	
            } else {
            	// Logout happens only on this branch; on the due-slip branch the patron is still
            	// logged in when QueryDueslipOptionCard is shown.
            	session.logoutCurrentPatron();
            	getCardPanel().showCard("LoggedOutCard");
            }
        }
    }
    
    /**
     * A null payment card name is treated as PaymentInfoCard. Unknown names, or a card that is not
     * in the panel, print nothing without any message.
     */
    private void printPaperReceipt() {
    	PaymentInfo paymentInfo = session.getPaymentInfo();
    	String cardName = paymentInfo.getPaymentCardName();  
    	if ( (cardName == null) || cardName.equalsIgnoreCase("PaymentInfoCard")) {
	        PaymentInfoCard paymentInfoPanel = (PaymentInfoCard)getCardPanel().findComponent("PaymentInfoCard");
	        if (paymentInfoPanel == null)
	        	return;
	        paymentInfoPanel.printPaperReceipt(); 
    	}
    	else if (cardName.equalsIgnoreCase("PayFinesManuallyCard")) {
          PayFinesManuallyCard payeFinesManuallyCard = (PayFinesManuallyCard)getCardPanel().findComponent("PayFinesManuallyCard");
          if (payeFinesManuallyCard == null)
              return;
          payeFinesManuallyCard.printPaperReceipt(); 
      	}
    	
    }
    
    private class PrintReceiptAction implements ActionListener {
         public void actionPerformed(ActionEvent e) {
              printPaperReceipt();
              // Printing and moving on happen in one click, so after printing there is no chance
              // to email as well.
              continueProcess();
         }
    }

    private class EmailReceiptAction implements ActionListener {
        /**
         * Emailing stays on this card; the result only changes labels and buttons through
         * setEmailSentSuccessful.
         */
        public void actionPerformed(ActionEvent e) {
        	boolean emailSent = false;
        	PaymentInfo paymentInfo = session.getPaymentInfo();
        	String cardName = paymentInfo.getPaymentCardName();  
        	if ( (cardName == null) || cardName.equalsIgnoreCase("PaymentInfoCard")) {
	            PaymentInfoCard paymentInfoPanel = (PaymentInfoCard) getCardPanel().findComponent("PaymentInfoCard");
	            // Returns before setEmailSentSuccessful, so a missing card leaves the screen
	            // unchanged.
	            if (paymentInfoPanel == null)
	            	return;
	            emailSent = paymentInfoPanel.printEmailReceipt(); 
        	}	
        	else if (cardName.equalsIgnoreCase("PayFinesManuallyCard")) {
              PayFinesManuallyCard payeFinesManuallyCard = (PayFinesManuallyCard)getCardPanel().findComponent("PayFinesManuallyCard");
              if (payeFinesManuallyCard == null)
                  return;
              emailSent = payeFinesManuallyCard.printEmailReceipt(); 
          	}	
            setEmailSentSuccessful(emailSent);
        }
    }

    private class NoReceiptAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            continueProcess();
       }
    }

    /**
     * Uses the same name dispatch as printing, but returns false for unknown names or a missing
     * card, which hides the email button in enter().
     */
    private boolean canEmailReceipt() {
    	PaymentInfo paymentInfo = session.getPaymentInfo();
    	String cardName = paymentInfo.getPaymentCardName();  
    	if ( (cardName == null) || cardName.equalsIgnoreCase("PaymentInfoCard")) {
	        PaymentInfoCard paymentInfoPanel = (PaymentInfoCard) getCardPanel().findComponent("PaymentInfoCard");
	        if (paymentInfoPanel == null)
	        	return false;
	        return paymentInfoPanel.canEmailReceipt();
    	}	
    	else if (cardName.equalsIgnoreCase("PayFinesManuallyCard")) {
          PayFinesManuallyCard payeFinesManuallyCard = (PayFinesManuallyCard)getCardPanel().findComponent("PayFinesManuallyCard");
          if (payeFinesManuallyCard == null)
              return false;
          return payeFinesManuallyCard.canEmailReceipt();
      	}	
    	else {
    		return false;
    	}
    }

    private void setEmailSentSuccessful(boolean emailSent) {
    	// On success every receipt choice is hidden and continue becomes the only action.
    	if (emailSent) {
	        promptLabel.setVisible(false);
	        queryLabel.setVisible(false);
	        emailErrorLabel.setVisible(false);
	        emailSentLabel.setVisible(true);
	        printReceiptButton.setVisible(false);
	        emailReceiptButton.setVisible(false);
	        noReceiptButton.setVisible(false);
            continueButton.setVisible(true);
    	}
    	else {
	        // On failure the buttons keep their current visibility, so the patron can retry email
	        // or pick print or no receipt.
	        promptLabel.setVisible(false);
	        queryLabel.setVisible(false);
	        emailErrorLabel.setVisible(true);
    	}
    }
}
