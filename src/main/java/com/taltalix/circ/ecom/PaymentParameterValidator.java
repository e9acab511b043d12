package com.taltalix.circ.ecom;

import java.util.Calendar;

/**
 * Validators for a paramaters for use with PaymentParameter.  It is possible
 * to force field order be specifying a paramater without any validation.
 */
public abstract class PaymentParameterValidator 
{
	public static PaymentParameterValidator EMPTY_STRING = new NoEmptyStringValidator();
	public static PaymentParameterValidator EMAIL = new EmailAddressValidator();
	public static PaymentParameterValidator EXPIRATION_DATE = new ExpirationDateValidator();
	public static PaymentParameterValidator SECURITY_CODE = new SecurityCodeValidator();
	public static PaymentParameterValidator CREDIT_CARD = new CreditCardValidator();
	
	public abstract boolean isValid(Object value);
	
	private static class NoEmptyStringValidator extends PaymentParameterValidator {
		public boolean isValid(Object value) {
			// Null, empty and whitespace-only values fail.
			return value != null && value.toString().trim().length() > 0;
		}
	}
	
	private static class EmailAddressValidator extends PaymentParameterValidator {
		public boolean isValid(Object value) {
			if (value == null) return false;
			String email = value.toString();
			// A blank address passes, so the field can stay empty; null does not.
			if (email.length() == 0) return true;
			int index = email.indexOf('@');
			// Needs at least one character before the first '@' and at least one after it: "a@b"
			// passes, while "@b" and "a@" fail.
			if (index <= 0 || index == email.length()-1) return false;
			return true;
		}
	}
	
	private static class ExpirationDateValidator extends PaymentParameterValidator {
		public boolean isValid(Object value) {
			if (value == null) return false;
			String expiration = value.toString();
			if (expiration.length() != 4) return false;
			for (int i=0; i<expiration.length(); i++) {
				if (!Character.isDigit(expiration.charAt(i))) return false;
			}
			// The value is MMYY, month first. For example, "1230" gives (2000+30)*100+12 = 203012.
			int expMonth = Integer.parseInt(expiration.substring(0,2));
			if (expMonth < 1 || expMonth > 12) return false;
			int expYear = Integer.parseInt(expiration.substring(2));
			// simply assume the two-digit year belongs in the 2000's
			int expirationYearMonth = (2000 + expYear)*100 + expMonth;
			Calendar now = Calendar.getInstance();
			int nowMonth = now.get(Calendar.MONTH) + 1; // internally, January = 0, February=1, and so on
			int nowYear = now.get(Calendar.YEAR);
			int nowYearMonth = nowYear*100 + nowMonth;
			// An equal year-month passes, so a card stays valid through its whole expiry month.
			return nowYearMonth <= expirationYearMonth;
		}
	}
	
	private static class SecurityCodeValidator extends PaymentParameterValidator {
		public boolean isValid(Object value) {
			if (value == null) return false;
			String code = value.toString();
			if (code.length() != 3 && code.length() != 4) return false;
			for (int i=0; i<code.length(); i++) {
				if (!Character.isDigit(code.charAt(i))) return false;
			}
			return true;
		}
	}
	
	private static class CreditCardValidator extends PaymentParameterValidator {
		/**
		 * A 15-digit number must start with 34 or 37, and a 16-digit number with 2, 4, 5, 6 or 9.
		 * Every other length is rejected, so isValid never passes 13, 14 or 17 to 19 digit
		 * numbers.
		 */
		private boolean withinBINRange(String account) {
			switch(account.length()) {
				case 15:
					return account.startsWith("34") || account.startsWith("37");
				case 16:
					return account.charAt(0) == '2' ||
					       account.charAt(0) == '4' ||
					       account.charAt(0) == '5' ||
					       account.charAt(0) == '6' ||
					       account.charAt(0) == '9';
				case 13: case 14: case 17: case 18: case 19: default: 
					// there are not clearly defined BIN ranges for 13, 14,
					// 17, 18 and 19 length credit cards at this time      	     
					return false;
			}
		}
		
		// This method uses the Luhn algorithm to determine if the credit card
		// checksum matches the rest of the credit card number.  This method assumes
		// the account number is a valid format.
		private boolean validChecksum(String account) {
			// step 1
			int sum = 0;
			int multiplier = 2;
			// Starts at the second-to-last digit and doubles every other digit moving left. The
			// last digit is the check digit and is left out of the sum.
			for (int i=account.length()-2; i >= 0; i--) {
				int digit = account.charAt(i) - '0';
				int n = (digit*multiplier);
				// C = n/10+n -(n/10)*10
				// this is a little wonky way to add the components of value n
				// ie. tens plus ones components
				if (n >= 10) n = n/10+n-(n/10)*10;

				sum += n;

				// toggle multiplier
				if (multiplier == 2)
					multiplier = 1;
				else
					multiplier = 2;
			}
			// step 3
			// the check digit is what rounds the sum up to the next multiple of ten
			int checksum;
			// For example, a sum of 67 gives 60+10-67 = 3, and a sum of 70 gives 0.
			if (sum%10 == 0) checksum = 0;
			else checksum = sum/10*10+10-sum;
			int digit = account.charAt(account.length()-1) - '0';
			return digit == checksum;
		}
		
		/**
		 * The digit check must run before validChecksum, which subtracts '0' from every character.
		 */
		public boolean isValid(Object value) {
			if (value == null) return false;
			String account = value.toString();
			int len = account.length();
			if (len == 0 || len > 19) return false;
			for (int i=0; i<len; i++) {
				if (!Character.isDigit(account.charAt(i))) return false;
			}
			if (!withinBINRange(account)) return false;
			return validChecksum(account);
		}
	}
}
