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
import com.taltalix.myselfcheck.Utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Payment manager that never contacts a processor. It returns fixed settings and a fixed account,
 * and simulates authorization.
 */
public class TestECommerceManager extends ECommerceManager
{
	private ECommerceServerSettings ecomServerSettings = null;

	public TestECommerceManager(String webappName, int timeout)
	{
		super(webappName, timeout);
	}

	@Override
	public ECommerceServerSettings obtainServerSettings()
	{
		// Settings are created on the first call and cached for the lifetime of this manager.
		if (this.ecomServerSettings != null)
			return this.ecomServerSettings;

		this.ecomServerSettings = new ECommerceServerSettings(
				"foo", 90, "bar", "baz", false);
		return this.ecomServerSettings;
	}

	@Override
	public String lookupEcomAccountForPatron(String homelib, int precnum)
	{
		return "foobar";
	}

	@Override
	public String lookupEcomAccountForPatron(int portloca, int precnum)
	{
		// The location number is converted to a string and delegated, so both overloads return the
		// same account.
		return this.lookupEcomAccountForPatron(
				Integer.toString(portloca), precnum);
	}

	@Override
	public void onValidationFailure(final ChargesPayerDisplay panel, final ValidationResponse response)
	{
		// The message and pay button are updated on the calling thread. Label colouring and focus
		// are deferred to the Swing event thread.
		panel.setMessage(Preference.ECOM_INVALID_FIELD.getValue(), true);
		panel.enablePayButton();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				PaymentParameter[] parameters = response.getInvalidParams();
				Color errorColor = Utils.getErrorColor();
				for (int i = 0; i < parameters.length; ++i)
				{
					JComponent label = parameters[i].getCorrespondingLabel();
					if (label != null)
						label.setForeground(errorColor);
					// Only the first invalid parameter gets focus. Parameters without a label are
					// skipped for colouring but still count toward the index.
					if (i == 0)
						parameters[i].getCorrespondingField().requestFocusInWindow();
				}
			}
		};
		SwingUtilities.invokeLater(r);
	}

	/**
	 * This should be overridden to perform any operations that are needed
	 * to provide visual feedback while communicating with the payment
	 * processor.
	 */
	@Override
	public void onPaymentAuthorizationStart(
			final ChargesPayerDisplay panel, PaymentParameters pp,
			PatronCharge[] charges, money serviceCharge)
	{
		Runnable r = new Runnable() {
			@Override
			public void run() {
				panel.setMessage(Preference.ECOM_PAYMENT_REQUEST_SENT.getValue());
			}
		};
		SwingUtilities.invokeLater(r);
	}

	@Override
	public ProcessorResponse completePayment(PaymentParameters paymentInfo, money totalAmount, boolean isSwiped)
	{
		return null;
	}

	/**
	 * This should be overridden to perform any operations that are needed
	 * when the payment has been approved.
	 */
	@Override
	public void onPaymentAuthorizationSuccess(
			final ChargesPayerDisplay panel,
			final PaymentParameters pp,
			final ProcessorResponse pr,
			final PatronCharge[] charges,
			final money serviceCharge)
	{
		// Null entries in charges are skipped. The service charge is added once after the loop.
		money chargeAmt = new money(0L);
		for (PatronCharge charge : charges)
		{
			if (charge != null)
				chargeAmt.add(charge.getCharge());
		}
		chargeAmt.add(serviceCharge);

		Runnable r = new Runnable() {
			@Override
			public void run() {
				String message;
				message = Preference.ECOM_CC_CHARGE_APPROVED.format(
						new Object[]{ chargeAmt.toString() });
				panel.setMessage(message);
				pp.get(PaymentParameter.EMAIL_ADDRESS);
				panel.setPaymentProcessorResponse(pr);
				panel.setChargesApproved(true);
			}
		};
		SwingUtilities.invokeLater(r);
	}

	/**
	 * This should be overridden to perform any operations that are needed
	 * when the payment has been declined by the payment processor.
	 */
	@Override
	public void onPaymentAuthorizationFailure(
			final ChargesPayerDisplay panel,
			final PaymentParameters pp,
			final ProcessorResponse pr,
			final PatronCharge[] charges,
			final money serviceCharge)
	{
		Runnable r = new Runnable() {
			@Override
			public void run() {
				panel.setMessage(pr.getMessage(), true);
				panel.setChargesApproved(false);
			}
		};
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Simulates the authorization of the payment. The response code
	 * will be "1" if the total amount is 1000, otherwise "0".
	 * @param paymentInfo  (IN/OUT) the items of the request; the amount
	 *                     and the type code are added to it.
	 * @param totalAmount (IN) the total amount for which the payment is
	 *                       to be authorized.
	 * @param cardSwiped indicates whether this payment request is for a swiped
	 *                 credit card or for a manually keyed account number.
	 * @param isDonation true if the payment is a donation rather than fines.
	 * @return the simulated payment processor's response.
	 */
	@Override
	public ProcessorResponse authorizePayment(PaymentParameters paymentInfo, money totalAmount, boolean cardSwiped, boolean isDonation)
	{
		// These parameters are appended to the caller's paymentInfo. logTransaction later reads
		// TYPE_CODE from the same parameters, so authorizePayment must have run on them first.
		paymentInfo.add(new PaymentParameter(
				PaymentParameter.AMOUNT, null, true, totalAmount));

		if (isDonation)
			paymentInfo.add(new PaymentParameter(
					PaymentParameter.TYPE_CODE, null, true, "d"));
		else
			paymentInfo.add(new PaymentParameter(
					PaymentParameter.TYPE_CODE, null, true, "f"));

		// The result is "1" only when valueOf() is exactly 1000. The approval flag below is true
		// for any result other than "0".
		String result = (totalAmount.valueOf() == 1000L) ? "1" : "0";
		String respmesg = "foobar";
		String authcode = "12345";
		String pnref = "09876";

		return new ProcessorResponse(result, respmesg, authcode, pnref,
				!result.equals("0"));
	}

	@Override
	public void logTransaction(
			String libuser, PaymentParameters pp,
			ProcessorResponse pr, PatronCharge[] charges,
			money serviceCharge, boolean cardSwiped)
	{
		StringBuffer invoices = new StringBuffer();
		boolean first = true;
		for (PatronCharge charge : charges)
		{
			if (first)
				first = false;
			else
				invoices.append(", ");

			// The invoice number is followed directly by the amount, with no separator; invoice
			// 123 and amount "5.00" give "1235.00". getInvoice must be an integral type for %d.
			invoices.append(String.format("%d%s", charge.getInvoice(), charge.getCharge().toString()));
		}

		money amount = new money();
		for (PatronCharge charge : charges)
			amount.add(charge.getCharge());
		// A null service charge is tolerated here and simply not added.
		if (serviceCharge != null)
			amount.add(serviceCharge);
		PaymentParameter param = pp.get(PaymentParameter.TYPE_CODE);
		String typeCode = param.getValue().toString();
		String result = pr.getResponseCode();
		String pnref = pr.getTransactionReference();
		// Missing references are logged as empty fields so the field count stays fixed.
		if (pnref == null)
			pnref = "";
		String authcode = pr.getAuthorizationCode();
		if (authcode == null)
			authcode = "";

		// One colon-separated line: type, invoices, result, amount, reference, authorization code,
		// user.
		System.err.println(typeCode + ":" + invoices.toString() + ":" + result + ":" + amount
			+ ":" + pnref + ":" + authcode + ":" + libuser);
	}

	@Override
	public ValidationResponse validateParameters(PaymentParameters pp)
	{
		//...The labels for the invalid parameters will be rendered in the
		//   error color, and the field of the first invalid parameter
		//   will receive focus.

		//...In this example, no validation is done, so
		//   the list of invalid parameters is empty.

		PaymentParameter.Name[] array = pp.getParameters();
		// The list is never filled, so validation always passes.
		List invalidParams = new ArrayList(array.length); //...empty for no error
		return new ValidationResponse(invalidParams);
	}
}
