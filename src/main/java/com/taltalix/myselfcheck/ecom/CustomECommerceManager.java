/*
 * Extends the e-commerce manager with server-settings overrides read from preferences and with UI
 * updates for each payment step. obtainServerSettings builds the settings once and caches them.
 * When host, port, protocol and context are all set locally they replace the lookup; otherwise the
 * superclass lookup is patched with whichever values are set. The authorization callbacks post
 * their panel updates to the Swing event thread with invokeLater. logTransaction sums the charges
 * and passes them, with the processor's codes, to the shared Protocol instance for logging.
 */
package com.taltalix.myselfcheck.ecom;

import com.taltalix.circ.ecom.ChargesPayerDisplay;
import com.taltalix.circ.ecom.ECommerceManager;
import com.taltalix.circ.ecom.ECommerceServerSettings;
import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.circ.ecom.PaymentParameter;
import com.taltalix.circ.ecom.PaymentParameters;
import com.taltalix.circ.ecom.ProcessorResponse;
import com.taltalix.circ.ecom.ValidationResponse;
import com.taltalix.connect.money;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Protocol;
import com.taltalix.myselfcheck.Utils;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class CustomECommerceManager extends ECommerceManager {
 
 /**
  * Cached result of obtainServerSettings; it stays null after a failed lookup, so the next call
  * tries again.
  */
 private ECommerceServerSettings ecomServerSettings = null;
 
 private Protocol protocol = Protocol.getInstance();
 
 public CustomECommerceManager(String webappName, int timeout) {
  super(webappName, timeout);
 }
 
 public ECommerceServerSettings obtainServerSettings() {

  // Cache server settings...
  if (this.ecomServerSettings != null)
   return this.ecomServerSettings;
  
  String ignoreCertificate = Preference.ECOM_IGNORE_CERTIFICATE.getValue();
  String host = Preference.ECOM_PAY_HOST.getValue();
  String port = Preference.ECOM_PAY_PORT.getValue();
  // Inside this method the local protocol string hides the Protocol field of the same name.
  String protocol = Preference.ECOM_PAY_PROTOCOL.getValue();
  String ecomContext = Preference.ECOM_PAY_CONTEXT.getValue();
  
  // Standardize values...
  if (ignoreCertificate != null) {
   // Trimmed and lower-cased, so TRUE, Yes or y all count; any other value, and a missing one,
   // become false.
   ignoreCertificate = ignoreCertificate.trim().toLowerCase();
   ignoreCertificate = 
    ignoreCertificate.equals("true") || 
    ignoreCertificate.equals("yes") || 
    ignoreCertificate.equals("y") ? "true" : "false";
  }
  else
   ignoreCertificate = "false";
  if (host != null) host = host.trim();
  else host = "";
  if (port != null) {
   port = port.trim();
   try {
    // Parsed only to validate; a value such as 80a becomes empty and is treated as unset.
    int portnum = Integer.parseInt(port);
   }
   catch (NumberFormatException nfe) {
    port = ""; // Invalid numeric format, so nullify the entry
   }
  }
  else port = "";
  if (protocol != null) {
   protocol = protocol.trim();
   // Protocol should be "" (no override), "http", or "https"
   if (protocol.length() > 0 && 
    !protocol.equals("http") && 
    !protocol.equals("https")) {
    // Invalid protocol, so nullify the entry
    protocol = "";
   }
  }
  else protocol = "";
  if (ecomContext != null) {
   ecomContext = ecomContext.trim();
   // A context of pay becomes /pay, while /pay is kept as it is.
   if (ecomContext.length() > 0 && ecomContext.charAt(0) != '/')
    // Add leading slash if not supplied
    ecomContext = "/" + ecomContext;
  }
  else ecomContext = "";
  
  // ignoreCertificate set to true counts as an override here even when nothing else is set.
  if (ignoreCertificate.equals("true") || 
   host.length() > 0 || 
   port.length() > 0 || 
   protocol.length() > 0 || 
   ecomContext.length() > 0)
   System.out.println("ECOMSELFCHECK: Using test server settings in myselfcheck_msg");
   
  // If data supplied by myselfcheck_msg is sufficient to build 
  // test settings, then simply use them...
  if (ignoreCertificate.length() > 0 && 
   host.length() > 0 && 
   port.length() > 0 && 
   protocol.length() > 0 &&
   ecomContext.length() > 0) {
   // ignoreCertificate is never empty after normalization, so this path needs only host, port,
   // protocol and context. The port parse succeeds because it was validated above.
   this.ecomServerSettings =
    new ECommerceServerSettings(
    host, Integer.parseInt(port), protocol, ecomContext, 
    ignoreCertificate.equals("true")
   );
   return this.ecomServerSettings;
  }
  
  // Otherwise the superclass lookup supplies the base settings, and each non-empty local value
  // replaces its counterpart below.
  this.ecomServerSettings = super.obtainServerSettings();
  
  // Could not lookup server settings...
  if (this.ecomServerSettings == null) {
   System.err.println("Could not lookup ECOM server settings.");
   return null;
  }
  
  if (host != null && host.length() > 0)
   this.ecomServerSettings.setHost(host);
  
  if (port != null && port.length() > 0)
   try {
    this.ecomServerSettings.setPort(Integer.parseInt(port));
   }
   catch (NumberFormatException nfe) {}
  
  if (protocol != null && protocol.length() > 0)
   this.ecomServerSettings.setProtocol(protocol);
  
  if (ecomContext != null && ecomContext.length() > 0)
   this.ecomServerSettings.setContext(ecomContext);
  
  // Applied unconditionally, so the looked-up value is always replaced, with false when the
  // preference is unset or not true.
  this.ecomServerSettings.setIgnoreCertificate(ignoreCertificate.equals("true"));
  
  return this.ecomServerSettings;
 }

 /**
  * Shows the error message and re-enables the pay button on the calling thread. On the event
  * thread it then colours the label of each invalid parameter with the error colour and moves
  * focus to the first invalid field; an empty array changes nothing there.
  */
 public void onValidationFailure(final ChargesPayerDisplay panel, final ValidationResponse response) {
       
  // Notify user of error and enable button...
  panel.setMessage(Preference.ECOM_INVALID_FIELD.getValue(), true);
  panel.enablePayButton();
  
  Runnable r = new Runnable() {
   public void run() {

    // Display invalid fields...
    PaymentParameter[] parameters = response.getInvalidParams();
    Color errorColor = Utils.getErrorColor();
    for (int i = 0; i < parameters.length; i++) {
     // Set foreground color for corresponding labels...
     JComponent label = parameters[i].getCorrespondingLabel();
     if (label != null)
      label.setForeground(errorColor);
     // Set focus to first field found invalid...
     if (i == 0)
      parameters[i].getCorrespondingField().requestFocusInWindow();
    }
   
   }
  };
  SwingUtilities.invokeLater(r);
      
 }
 
 /**
  * Shows the request-sent message on the event thread; the parameters and charges are not used.
  */
 public void onPaymentAuthorizationStart(final ChargesPayerDisplay panel, PaymentParameters pp, PatronCharge[] charges, money serviceCharge) {
  Runnable r = new Runnable() {
   public void run() {
    panel.setMessage(Preference.ECOM_PAYMENT_REQUEST_SENT.getValue());
   }
  };
  SwingUtilities.invokeLater(r);
 }

 /**
  * Returns null for any input; no payment is processed here.
  */
 public ProcessorResponse completePayment(PaymentParameters paymentInfo, money amount, boolean cardSwiped) {
  return null;
 }

 public void onPaymentAuthorizationSuccess(final ChargesPayerDisplay panel, final PaymentParameters pp, final ProcessorResponse pr, PatronCharge[] charges, money serviceCharge) {

  // Totals the non-null charges plus the service charge before scheduling, so the runnable only
  // formats the finished amount into the approved message.
  final money chargeAmt = new money(0L);
  for (PatronCharge charge : charges) {
   if (charge != null) {
    chargeAmt.add(charge.getCharge());
   }
  }
  chargeAmt.add(serviceCharge);
  Runnable r = new Runnable() {
   public void run() {
    String message = Preference.ECOM_CC_CHARGE_APPROVED.format(new Object[] { chargeAmt.toString() });
    panel.setMessage(message);
    pp.get(PaymentParameter.EMAIL_ADDRESS);
    // Stores the processor response on the panel and marks the charges approved after the message
    // is shown.
    panel.setPaymentProcessorResponse(pr);
    panel.setChargesApproved(true);
   }
  };
  SwingUtilities.invokeLater(r);
 }

 public void onPaymentAuthorizationFailure(final ChargesPayerDisplay panel, PaymentParameters pp, final ProcessorResponse pr, PatronCharge[] charges, money serviceCharge) {
  Runnable r = new Runnable() {
   public void run() {
    // Shows the processor's own message as an error and marks the charges not approved.
    panel.setMessage(pr.getMessage(), true);
    panel.setChargesApproved(false);
   }
  };
  SwingUtilities.invokeLater(r);
 }

 /**
  * Builds the invoice list, each entry being the invoice number directly followed by the charge
  * text, with entries joined by a comma and space. It then sums all charges, adding the service
  * charge only when it is non-null.
  */
 public void logTransaction(String libuser, PaymentParameters pp, ProcessorResponse pr, PatronCharge[] charges, money serviceCharge, boolean cardSwiped) {
  	StringBuffer invoices = new StringBuffer();
        boolean first = true;
        for (PatronCharge charge : charges) {
         if (first) {
          first = false;
         }
         else {
          invoices.append(", ");
         }
         // %d requires getInvoice to return an integral value; the charge text follows it with no
         // separator.
         invoices.append(String.format("%d%s", charge.getInvoice(), charge.getCharge().toString()));
        }
     
        money amount = new money();
        for (PatronCharge charge : charges) {
         amount.add(charge.getCharge());
        }
        if (serviceCharge != null)
         amount.add(serviceCharge);
        
        PaymentParameter param = pp.get(PaymentParameter.TYPE_CODE);
        String typeCode = param.getValue().toString();
        String result = pr.getResponseCode();

        String pnref = pr.getTransactionReference();
        // A null transaction reference or authorization code is logged as an empty string.
        if (pnref == null) 
         pnref = "";
        String authcode = pr.getAuthorizationCode();
        if (authcode == null) 
         authcode = "";
        
  // Hands the type code, invoice list, response code, total and references to the Protocol
  // instance obtained when this manager was built.
  protocol.logCreditCardTransaction(typeCode, invoices.toString(), result, amount, pnref, authcode, libuser);
 }

}
