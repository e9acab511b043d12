/*
 * Drives a self-check card payment for patron fines, or a donation, against a remote e-commerce
 * web application, and leaves the final completion step and all display and logging hooks to
 * subclasses. The two final entry points, makePayment and makeDonation, validate the payment
 * parameters and call the start hook. They then run a recent-duplicate check (fines only), post a
 * form request to the server's pay endpoint, turn its XML reply into a ProcessorResponse, and call
 * the success or failure hook and logTransaction. Server settings are looked up once per instance
 * and cached, and one SAX builder is created lazily and shared by the account lookup and the reply
 * parser.
 */
package com.taltalix.circ.ecom;

import com.taltalix.MoneyFormatter;
import com.taltalix.common.connect.ConfigurableUnsecureSSLSocketFactory;
import com.taltalix.common.connect.SimpleHostnameVerifier;
import com.taltalix.connect.money;
import com.taltalix.fine.FineManager;
import com.taltalix.fine.FinesPaid;
import com.taltalix.fine.FinesPaidLimitCriteria;
import com.taltalix.fine.FinesPaidSort;
import com.taltalix.fine.stub.FinesPaidLimitCriteriaStub;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Session;
import com.taltalix.record2.RecordKey;
import com.taltalix.util.iiitok;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.swing.JComponent;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Subclasses must supply completePayment(pp, amount, cardSwiped) and may override the empty hook
 * methods to update the display or record transactions; every hook here does nothing.
 */
public abstract class ECommerceManager {

    /**
     * Key used by ECommerceServerSettings.lookupSettings to find this webapp's server settings.
     */
    private String webappName;
    /**
     * Passed both to the settings lookup and, for https connections, to the socket factory.
     */
    private int timeout;
    /**
     * Created on first use by either the account lookup or the charge reply parser, and reused
     * afterwards.
     */
    private SAXBuilder xmlBuilder = null;
    /**
     * Cache for obtainServerSettings; it stays null while the lookup keeps returning null.
     */
    private ECommerceServerSettings ecomServerSettings = null;

    public ECommerceManager(String webappName, int timeout) {
	this.webappName = webappName;
	this.timeout = timeout;
    }

    /**
     * Because only a non-null result is cached, a failed lookup is retried on every later call
     * instead of being remembered.
     */
    public ECommerceServerSettings obtainServerSettings() {
	if (ecomServerSettings == null) {
	    ecomServerSettings = ECommerceServerSettings.lookupSettings(webappName, timeout);
	}
	return ecomServerSettings;
    }

    /**
     * Returns the second colon-separated token and drops the first, so "a:b:c" gives "b"; with
     * fewer than two tokens it returns null.
     */
    private String parseVerisignConnectionInfo(String connectionInfo) {
	iiitok tokens = new iiitok(connectionInfo, ":");
	if (!tokens.hasMoreTokens()) {
	    return null;
	}
	tokens.nextToken();
	if (!tokens.hasMoreTokens()) {
	    return null;
	}
	return tokens.nextToken();
    }

    /**
     * Joins the first two colon-separated tokens with no separator, so "M1:T2" gives "M1T2"; with
     * fewer than two tokens it returns null.
     */
    private String parseFirstDataConnectionInformation(String connectionInfo) {
	iiitok tokens = new iiitok(connectionInfo, ":");
	if (!tokens.hasMoreTokens()) {
	    return null;
	}
	String merchantId = tokens.nextToken();
	if (!tokens.hasMoreTokens()) {
	    return null;
	}
	String terminalId = tokens.nextToken();
	return merchantId + terminalId;
    }

    /**
     * Driver names are matched without regard to case, and any driver other than the two
     * recognized names yields null.
     */
    private String parseConnectionInfo(String driver, String connectionInfo) {
	if (driver.equalsIgnoreCase("verisign")) {
	    return parseVerisignConnectionInfo(connectionInfo);
	} else if (driver.equalsIgnoreCase("firstd")) {
	    return parseFirstDataConnectionInformation(connectionInfo);
	} else {
	    return null;
	}
    }

    /**
     * Sends a GET to the server's account lookup action with the library value URL-encoded and the
     * record number as decimal text, then reads the XML reply. The reply must carry a "result"
     * other than "-1", a non-empty "ecomConnection", a non-empty "connection" and a non-empty
     * "driver", or null is returned. Only connection and driver feed the result; ecomConnection is
     * checked but its text is not used.
     */
    private String lookupEcomAccountForPatronPrivate(String homelib, int precnum)
	throws IOException, JDOMException {
	ECommerceServerSettings serverSettings = obtainServerSettings();
	if (serverSettings == null) {
	    System.out.println("ECOMSELFCHECK: Could not obtain ECOM server settings");
	    return null;
	}
	StringBuffer request = new StringBuffer();
	request.append(serverSettings.getProtocol());
	request.append("://");
	request.append(serverSettings.getHost());
	request.append(':');
	request.append(serverSettings.getPort());
	request.append(serverSettings.getContext());
	request.append("/milcircEcomAcctLookup.do?libValue=");
	request.append(URLEncoder.encode(homelib));
	request.append("&precnum=");
	request.append(Integer.toString(precnum));
	System.out.println("ECOMSELFCHECK: " + request.toString());
	URL url = new URL(request.toString());
	URLConnection connection = url.openConnection();
	// For https, the connection gets the factory's default instance, configured with the server's
	// ignore-certificate flag and this manager's timeout. A hostname verifier is installed only
	// when certificates are ignored.
	if (url.getProtocol().equals("https")) {
	    HttpsURLConnection sslConnection = (HttpsURLConnection)connection;
	    ConfigurableUnsecureSSLSocketFactory factory =
		(ConfigurableUnsecureSSLSocketFactory)ConfigurableUnsecureSSLSocketFactory.getDefault();
	    sslConnection.setSSLSocketFactory(factory);
	    boolean ignoreCertificate = serverSettings.getIgnoreCertificate();
	    factory.setIgnoreCertificates(ignoreCertificate);
	    if (ignoreCertificate) {
		HostnameVerifier hv = new SimpleHostnameVerifier();
		sslConnection.setHostnameVerifier(hv);
	    }
	    factory.setTimeout(timeout);
	}
	InputStream in = connection.getInputStream();
	if (xmlBuilder == null) {
	    xmlBuilder = new SAXBuilder(false);
	}
	Document doc;
	try {
	    doc = xmlBuilder.build(in);
	} finally {
	    in.close();
	}
	Element root = doc.getRootElement();
	Element child = root.getChild("result");
	if (child == null) {
	    System.out.println("ECOMSELFCHECK: Could not find \"result\"  element in XML response");
	    return null;
	}
	String value = child.getTextTrim();
	if ((value == null) || value.equals("-1") ) {
	    System.out.println("ECOMSELFCHECK: Value of \"result\" element is bad: " + value);
	    return null;
	}
	child = root.getChild("ecomConnection");
	if (child == null) {
	    System.out.println("ECOMSELFCHECK: Could not find \"ecomConnection\" element in XML response");
	    return null;
	}
	value = child.getTextTrim();
	if ((value == null) || (value.length () == 0)) {
	    System.out.println("ECOMSELFCHECK: Value of \"ecomConnection\" element is bad: " + value);
	    return null;
	}
	child = root.getChild("connection");
	if (child == null) {
	    System.out.println("ECOMSELFCHECK: Could not find \"connection\" element in XML response");
	    return null;
	}
	String connectionInfo = child.getTextTrim();
	if ((connectionInfo == null) || (connectionInfo.length () == 0)) {
	    System.out.println("ECOMSELFCHECK: Value of \"connection\" element is bad: " + value);
	    return null;
	}
	child = root.getChild("driver");
	if (child == null) {
	    System.out.println("ECOMSELFCHECK: Value of \"driver\" element is bad: " + value);
	    return null;
	}
	String driver = child.getTextTrim();
	if ((driver == null) || (driver.length () == 0)) {
	    System.out.println("ECOMSELFCHECK: Value of \"driver\" element is bad: " + value);
	    return null;
	}
	// Lowercasing here is redundant with the case-insensitive match in parseConnectionInfo, but it
	// does no harm.
	driver = driver.toLowerCase();
	return parseConnectionInfo(driver, connectionInfo);
    }

    /**
     * Turns I/O and XML parse failures into a printed stack trace and a null return, so callers
     * see null for every failure.
     */
    public String lookupEcomAccountForPatron(String homelib, int precnum) {
	try {
	    return lookupEcomAccountForPatronPrivate(homelib, precnum);
	} catch (java.io.IOException ioe) {
	    ioe.printStackTrace(System.err);
	    return null;
	} catch (JDOMException e) {
	    e.printStackTrace(System.err);
	    return null;
	}
    }

    /**
     * Uses the decimal form of the location number as the library value; for example 12 is sent as
     * libValue=12.
     */
    public String lookupEcomAccountForPatron(int portloca, int precnum) {
	return lookupEcomAccountForPatron(Integer.toString(portloca), precnum);
    }

    /**
     * A parameter is checked only when it has a validator and both a corresponding label and a
     * corresponding field; parameters without a label or field are skipped even if they have a
     * validator. Every parameter whose value fails its validator goes into the response's invalid
     * list.
     */
    public ValidationResponse validateParameters(PaymentParameters pp) {
	PaymentParameter.Name[] array = pp.getParameters();
	List invalidParams = new ArrayList(array.length);
	for (int i = 0; i < array.length; i++) {
	    PaymentParameter param = pp.get(array[i]);
	    PaymentParameterValidator validator = param.getValidator();
	    if (validator != null) {
		JComponent comp = param.getCorrespondingLabel();
		if (comp == null) {
		    continue;
		}
		comp = param.getCorrespondingField();
		if (comp == null) {
		    continue;
		}
		if (!validator.isValid(param.getValue())) {
		    invalidParams.add(param);
		}
	    }
	}	
	return new ValidationResponse(invalidParams);
    }

    /**
     * Totals the charges plus the optional service charge into a fresh money value, then delegates
     * as a fine or donation according to isDonation.
     */
    public ProcessorResponse authorizePayment(PaymentParameters pp,
					      PatronCharge[] charges,
					      money serviceCharge,
					      boolean cardSwiped,
					      boolean isDonation) {
	money amount = new money();	
	for (int i = 0; i < charges.length; i++) {
	    amount.add(charges[i].getCharge());
	}
	if (serviceCharge != null) {
	    amount.add(serviceCharge);
	}
	return authorizePayment(pp, amount, cardSwiped, isDonation);
    }

    /**
     * Builds a form-encoded POST to the server's pay action and returns the raw reply stream, or
     * null if settings are missing or any I/O step fails. The precnum, home library, amount, card
     * number, expiration, type code and, when present, the card security code must be set; absent
     * optional fields leave their keys with empty values.
     */
    private InputStream sendCreditCardChargeRequest(PaymentParameters paymentInfo) {
	ECommerceServerSettings serverSettings = obtainServerSettings();
	if (serverSettings == null) {
	    System.out.println("ECOMSELFCHECK: Could not obtain ECOM server settings");
	    return null;
	}
	StringBuffer request = new StringBuffer();
	request.append(serverSettings.getProtocol());
	request.append("://");
	request.append(serverSettings.getHost());
	request.append(':');
	request.append(serverSettings.getPort());
	request.append(serverSettings.getContext());
	request.append("/milcircPay.do");
	StringBuffer data = new StringBuffer();
	data.append("precnum=");
	data.append(paymentInfo.get(PaymentParameter.PRECNUM).getValue());
	data.append("&libValue=");
	data.append(paymentInfo.get(PaymentParameter.HOME_LIBRARY).getValue());
	data.append("&amount=");
	money amount = (money)paymentInfo.get(PaymentParameter.AMOUNT).getValue();
	data.append(MoneyFormatter.getDefaultFormat().formatAsContent(amount));
	data.append("&ccnum=");
	data.append(paymentInfo.get(PaymentParameter.CREDIT_CARD_NUMBER).getValue());
	// The expiration value's first two characters become the month and the rest the year; a value
	// shorter than two characters makes substring throw.
	String expiration = (paymentInfo.get(PaymentParameter.EXPIRATION_DATE).getValue()).toString();
	data.append("&ccexp_month=");
	data.append(expiration.substring(0,2));
	data.append("&ccexp_year=");
	data.append(expiration.substring(2));
	data.append("&cvv=");
	PaymentParameter param = paymentInfo.get(PaymentParameter.SECURITY_CODE);
	if (param != null) {
	    data.append(param.getValue());
	}
	data.append("&typecode=");
	data.append(paymentInfo.get(PaymentParameter.TYPE_CODE).getValue());
	param = paymentInfo.get(PaymentParameter.RAW_TRACK_ONE);
	// The raw card track keys are sent only when those parameters exist, unlike the other optional
	// fields, whose keys are always sent.
	if ( param != null) {
	    data.append("&rawTrackOne=");
	    data.append(param.getValue());
	}
	param = paymentInfo.get(PaymentParameter.RAW_TRACK_TWO);
	if ( param != null) {
	    data.append("&rawTrackTwo=");
	    data.append(param.getValue());
	}
	data.append("&name=");
	param = paymentInfo.get(PaymentParameter.NAME);
	if ( param != null) {
	    data.append(URLEncoder.encode(String.valueOf(param.getValue())));
	}
	data.append("&address1=");
	param = paymentInfo.get(PaymentParameter.ADDRESS);
	if ( param != null) {
	    data.append(URLEncoder.encode(String.valueOf(param.getValue())));
	}
	// address2 is always sent empty.
	data.append("&address2=");
	data.append("&city=");
	param = paymentInfo.get(PaymentParameter.CITY);
	if (param != null) {
	    data.append(URLEncoder.encode(String.valueOf(param.getValue())));
	}
	data.append("&state=");
	param = paymentInfo.get(PaymentParameter.STATE_PROVINCE);
	if (param != null) {
	    data.append(URLEncoder.encode(String.valueOf(param.getValue())));
	}
	data.append("&zip=");
	param = paymentInfo.get(PaymentParameter.ZIP_POSTAL_CODE);
	if (param != null) {
	    data.append(URLEncoder.encode(String.valueOf(param.getValue())));
	}
	data.append("&action=milcircPay");
	try {
	    URL url = new URL(request.toString());
	    URLConnection connection = url.openConnection();
	    if (url.getProtocol().equals("https")) {
		HttpsURLConnection sslConnection = (HttpsURLConnection)connection;
		ConfigurableUnsecureSSLSocketFactory factory =
		    (ConfigurableUnsecureSSLSocketFactory)ConfigurableUnsecureSSLSocketFactory.getDefault();
		sslConnection.setSSLSocketFactory(factory);
		boolean ignoreCertificate = serverSettings.getIgnoreCertificate();
		factory.setIgnoreCertificates(ignoreCertificate);
		if (ignoreCertificate) {
		    HostnameVerifier hv = new SimpleHostnameVerifier();
		    sslConnection.setHostnameVerifier(hv);
		}
		factory.setTimeout(timeout);
	    }
	    // Output must be enabled before getOutputStream, and the body is written and closed before
	    // the reply stream is requested.
	    connection.setDoOutput(true);
	    OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
	    out.write(data.toString());
	    out.flush();
	    out.close();
	    return connection.getInputStream();
	} catch (IOException e) {
	    e.printStackTrace(System.err);
	    return null;
	}
    }

    /**
     * Any missing stream or parse failure becomes a code "1000" response with its error flag set.
     * Otherwise result, pnref, authcode and respmsg are read, each defaulting to "" when absent.
     * The error flag is set for any result other than "0", so a reply without a result element
     * also counts as an error.
     */
    private ProcessorResponse obtainChargeRequestResponse(InputStream stream) {
	if (stream == null) {
	    return new ProcessorResponse("1000", "Software error.  Call Vendorco.", "", "", true);
	}
	Document doc;
	if (xmlBuilder == null) {
	    xmlBuilder = new SAXBuilder(false);
	}
	try {
	    doc = xmlBuilder.build(stream);
	} catch (JDOMException e) {
	    e.printStackTrace(System.err);
	    return new ProcessorResponse("1000", "Software error.  Call Vendorco.", "", "", true);
	} catch (IOException e) {
	    e.printStackTrace(System.err);
	    return new ProcessorResponse("1000", "Software error.  Call Vendorco.", "", "", true);
	} finally {
	    try {
		stream.close();
	    } catch (IOException e) {
		e.printStackTrace(System.err);
	    }
	}
	Element element;
	Element root = doc.getRootElement();
	element = root.getChild("result");
	String result;
	if (element != null) {
	    result = element.getTextTrim();
	} else {
	    result = "";
	}
	element = root.getChild("pnref");
	String pnref;
	if (element != null) {
	    pnref = element.getTextTrim();
	} else {
	    pnref = "";
	}
	element = root.getChild("authcode");
	String authcode;
	if (element != null) {
	    authcode = element.getTextTrim();
	} else {
	    authcode = "";
	}
	element = root.getChild("respmsg");
	String respmesg;
	if (element != null) {
	    respmesg = element.getTextTrim();
	} else {
	    respmesg = "";
	}
	return new ProcessorResponse(result, respmesg, authcode, pnref, !result.equals("0"));
    }

    /**
     * Asks for up to 100 fines-paid records for the patron, paid between now and the configured
     * number of minutes ago; with a setting of 10, the window starts 10 minutes before now.
     */
    private FinesPaidLimitCriteria getFinesPaidLimitCriteria(RecordKey patronKey) {
	FinesPaidLimitCriteriaStub criteria = new FinesPaidLimitCriteriaStub();
	Date now = new Date();
	criteria.setRequestGmt(now);
	criteria.setPatronKey(patronKey);
	criteria.setOffset(0);
	criteria.setPageSize(100);
	Calendar cal = Calendar.getInstance();
	cal.setTime(now);
	cal.add(Calendar.MINUTE, -EOs.myselfcheckEcomDups());
	criteria.setBeginDate(cal.getTime());
	criteria.setEndDate(now);
	return criteria;
    }

    /**
     * Runs only when the duplicate window setting is positive, and takes the patron from the
     * current session rather than from the charges. If any recently paid fine's invoice number
     * matches an invoice being paid, it returns an error response with code "-930" and the
     * preference message. Otherwise it returns a code "0" response without an error, which lets
     * makePayment go on to authorization.
     */
    private ProcessorResponse checkForRecentDuplicatePayments(PatronCharge[] charges) {
	if (EOs.myselfcheckEcomDups() > 0) {
	    RecordKey patronKey = new RecordKey(Session.getInstance().getPatronRecid().toString());
	    FinesPaidLimitCriteria criteria = getFinesPaidLimitCriteria(patronKey);
	    FineManager m = BeanLoader.getFineManager();
	    Collection<FinesPaid> finesPaidList = m.getSelectedFinesPaid(criteria, FinesPaidSort.DATE_PAID, true);
	    if (finesPaidList.size() > 0) {
		HashSet<Integer> invoicesToPay = new HashSet(charges.length);
		for (PatronCharge charge : charges) {
		    invoicesToPay.add(charge.getInvoice());
		}
		for (FinesPaid paid : finesPaidList) {
		    if ( invoicesToPay.contains(paid.getInvoiceNum())) {
			return new ProcessorResponse(
			    "-930",
			    Preference.ECOM_DUPLICATE_PAYMENTS_DETECTED.getValue(),
			    "",
			    "",
			    true);
		    }
		}
	    }
	}
	return new ProcessorResponse(
	    "0",
	    "No duplicate fines",
	    "",
	    "",
	    false);
    }
    
    public ProcessorResponse authorizePayment(PaymentParameters paymentInfo,
					      money amount,
					      boolean cardSwiped,
					      boolean isDonation) {
	// Adds the amount and the type code ("d" for donation, "f" for fines) to the caller's
	// parameter set, because sendCreditCardChargeRequest reads both from there.
	paymentInfo.add(new PaymentParameter(PaymentParameter.AMOUNT, null, true, amount));
	if (isDonation) {
	    paymentInfo.add(new PaymentParameter(PaymentParameter.TYPE_CODE, null, true, "d"));
	} else {
	    paymentInfo.add(new PaymentParameter(PaymentParameter.TYPE_CODE, null, true, "f"));
	}
	InputStream stream = sendCreditCardChargeRequest(paymentInfo);
	return obtainChargeRequestResponse(stream);
    }

    /**
     * Totals only the charges; unlike authorizePayment, no service charge is added before
     * delegating to the subclass's completePayment.
     */
    public ProcessorResponse completePayment(PaymentParameters pp,
					      PatronCharge[] charges,
					      boolean cardSwiped) {
	
	money amount = new money();	
	for (int i = 0; i < charges.length; i++) {
	    amount.add(charges[i].getCharge());
	}
	return completePayment(pp, amount, cardSwiped);	
    }

    public abstract ProcessorResponse completePayment(PaymentParameters pp,
						       money amount,
						       boolean cardSwiped);

    /**
     * Hook called with the invalid parameters when validation fails; empty by default.
     */
    public void onValidationFailure(ChargesPayerDisplay panel, ValidationResponse response) {
    }

    public void onValidationSuccess(ChargesPayerDisplay panel) {
    }

    /**
     * Start hook for fine payments; the overload that takes an amount is the donation variant.
     */
    public void onPaymentAuthorizationStart(ChargesPayerDisplay panel,
					    PaymentParameters pp,
					    PatronCharge[] charges,
					    money serviceCharge) {
    }

    public void onPaymentAuthorizationStart(ChargesPayerDisplay panel,
					    PaymentParameters pp,
					    money amount) {
    }
    
    public void onPaymentAuthorizationFailure(ChargesPayerDisplay panel,
					      PaymentParameters pp,
					      ProcessorResponse pr,
					      PatronCharge[] charges,
					      money serviceCharge) {
    }

    public void onPaymentAuthorizationFailure(ChargesPayerDisplay panel,
					      PaymentParameters pp,
					      ProcessorResponse pr,
					      money amount) {
    }

    public void onPaymentAuthorizationSuccess(ChargesPayerDisplay panel,
					      PaymentParameters pp,
					      ProcessorResponse response,
					      PatronCharge[] charges,
					      money serviceCharge) {
    }

    public void onPaymentAuthorizationSuccess(ChargesPayerDisplay panel,
					      PaymentParameters pp,
					      ProcessorResponse response,
					      money amount) {
    }

    public void onPaymentCompletionStart(ChargesPayerDisplay panel,
				    PaymentParameters pp,
				    PatronCharge[] charges,
				    money serviceCharge) {
    }
    
    public void onPaymentCompletionSuccess(ChargesPayerDisplay panel,
					   PaymentParameters pp,
					   ProcessorResponse response,
					   PatronCharge[] charges,
					   money serviceCharge) {
    }

    public void onPaymentCompletionSuccess(ChargesPayerDisplay panel,
					   PaymentParameters pp,
					   ProcessorResponse response,
					   money amount) {
    }

    public void onPaymentCompletionFailure(ChargesPayerDisplay panel,
					   PaymentParameters pp,
					   ProcessorResponse response,
					   PatronCharge[] charges,
					   money serviceCharge) {

    }

    public void onPaymentCompletionFailure(ChargesPayerDisplay panel,
					   PaymentParameters pp,
					   ProcessorResponse response,
					   money amount) {

    }

    /**
     * Called once per payment attempt that passes validation, after the success or failure hook;
     * nothing is logged here by default.
     */
    public void logTransaction(String libuser,  PaymentParameters pp, ProcessorResponse pr, PatronCharge[] charges,
			   money serviceCharge, boolean cardSwiped) {
    }

    public void logTransaction(String libuser, PaymentParameters pp, ProcessorResponse pr, money amount, boolean cardSwiped) {
    
    }

    /**
     * Flow: validation (failure stops here with false and no logging), success hook, start hook,
     * duplicate check, then authorization only if no duplicate was found. After that comes the
     * failure or success hook and logTransaction. It returns true only when the final response has
     * no error condition.
     */
    public final boolean makePayment(ChargesPayerDisplay panel,
				     String libuser,
				     PaymentParameters pp,
				     PatronCharge[] charges,
				     money serviceCharge,
				     boolean cardSwiped) {
	ValidationResponse vr = validateParameters(pp);
	if (vr.hasErrors()) {
	    onValidationFailure(panel, vr);
	    return false;
	}
	onValidationSuccess(panel);
	onPaymentAuthorizationStart(panel, pp, charges, serviceCharge);
	// A duplicate response replaces authorization, so the failure hook and log receive the "-930"
	// response.
	ProcessorResponse pr = checkForRecentDuplicatePayments(charges);
	if (!pr.errorConditionExists()) {
	    pr = authorizePayment(pp, charges, serviceCharge, cardSwiped, false);
	}
	if (pr.errorConditionExists()) {
	    onPaymentAuthorizationFailure(panel, pp, pr, charges, serviceCharge);
	} else {
	    onPaymentAuthorizationSuccess(panel, pp, pr, charges, serviceCharge);
	}
	logTransaction(libuser, pp, pr, charges, serviceCharge, cardSwiped);
	return !pr.errorConditionExists();
    }

    /**
     * Same flow as makePayment, but with no duplicate check, with the amount used as given and no
     * service charge, and with the request type code set to donation.
     */
    public final boolean makeDonation(ChargesPayerDisplay panel,
				      String libuser,
				      PaymentParameters pp,
				      money amount,
				      boolean cardSwiped) {
	ValidationResponse vr = validateParameters(pp);
	if (vr.hasErrors()) {
	    onValidationFailure(panel, vr);
	    return false;
	}
	onValidationSuccess(panel);
	onPaymentAuthorizationStart(panel, pp, amount);
	ProcessorResponse pr = authorizePayment(pp, amount, cardSwiped, true);
	if (pr.errorConditionExists()) {
	    onPaymentAuthorizationFailure(panel, pp, pr, amount);
	} else {
	    onPaymentAuthorizationSuccess(panel, pp, pr, amount);
	}
	logTransaction(libuser, pp, pr, amount, cardSwiped);
	return !pr.errorConditionExists();
    }
    
}
