/*
 * Holds a set of password rules and builds them from a loosely typed map of string values.
 * parseMilproto is the entry point: it returns absent unless the map carries status ok, reads
 * yes/no flags by case-insensitive comparison, and passes each numeric key through parseIntFrom.
 * parseIntFrom caps the number and records any key that fails to parse in one shared set. That set
 * is stored on the result, so a caller still gets a policy when some numbers were bad and can
 * check getParseExceptions to learn which keys failed. equals compares every field, the exception
 * set included.
 */
package com.taltalix.iiiuser;

import com.google.common.base.Optional;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PassPolicy {

	/**
	 * Upper cap for the six minimum-character counts read in parseMilproto; because it is not
	 * final, changing it alters the cap for every later parse.
	 */
	public static int MAX_PASSWORD = 64;
	/**
	 * Cap for days_before_expiration, so a value of 500 is stored as 360.
	 */
	public static final int MAX_DAYS_UNTIL_EXPIRATION = 360;
	/**
	 * Cap for days_before_expiration_to_show_warning, so a value of 45 is stored as 30.
	 */
	public static final int MAX_DAYS_UNTIL_WARNING = 30;


	private boolean mustChangeNewAccounts = false;	
    private int minimumCharacters;
    private int minimumUppercaseCharacters;
    private int minimumLowercaseCharacters;
    private int minimumNumericCharacters;
    private int minimumNonAlphaCharacters;
    private int minimumSpecialCharacters;
    private int daysUntilExpiration;
    private int daysUntilWarning;
    /**
     * Defaults to true for a policy made with the constructor, but parseMilproto sets it true only
     * when do_not_allow_password_to_match_login is "n", so a missing key gives false there.
     */
    private boolean allowPasswordToMatchLogin=true;
	private boolean newPasswordMustDifferFromOld = false;
	private boolean disallowAllNumericPassword = false;
	private boolean disallowSimplePattern = false;

	/**
	 * Names of map keys whose values were not integers; null on a constructed policy until set,
	 * and equals treats null and an empty set as different.
	 */
	private Set<String> parseExceptions;

	
	/**
	 * All ints start at zero and all flags at false except allowPasswordToMatchLogin, which starts
	 * at true.
	 */
	public PassPolicy() {		
	}

	/**
	 * @return the mustChangeNewAccounts
	 */
	public boolean isMustChangeNewAccounts() {
		return mustChangeNewAccounts;
	}

	/**
	 * @param mustChangeNewAccounts the mustChangeNewAccounts to set
	 */
	public void setMustChangeNewAccounts(boolean mustChangeNewAccounts) {
		this.mustChangeNewAccounts = mustChangeNewAccounts;
	}

	/** 
	 * @return the minimumCharacters
	 */
	public int getMinimumCharacters() {
		return minimumCharacters;
	}

	/**
	 * @param minimumCharacters the minimumCharacters to set
	 */
	public void setMinimumCharacters(int minimumCharacters) {
		this.minimumCharacters = minimumCharacters;
	}

	/**
	 * @return the minimumUppercaseCharacters
	 */
	public int getMinimumUppercaseCharacters() {
		return minimumUppercaseCharacters;
	}

	/**
	 * @param minimumUppercaseCharacters the minimumUppercaseCharacters to set
	 */
	public void setMinimumUppercaseCharacters(int minimumUppercaseCharacters) {
		this.minimumUppercaseCharacters = minimumUppercaseCharacters;
	}

	/**
	 * @return the minimumLowercaseCharacters
	 */
	public int getMinimumLowercaseCharacters() {
		return minimumLowercaseCharacters;
	}

	/**
	 * @param minimumLowercaseCharacters the minimumLowercaseCharacters to set
	 */
	public void setMinimumLowercaseCharacters(int minimumLowercaseCharacters) {
		this.minimumLowercaseCharacters = minimumLowercaseCharacters;
	}

	/**
	 * @return the minimumNumericCharacters
	 */
	public int getMinimumNumericCharacters() {
		return minimumNumericCharacters;
	}

	/**
	 * @param minimumNumericCharacters the minimumNumericCharacters to set
	 */
	public void setMinimumNumericCharacters(int minimumNumericCharacters) {
		this.minimumNumericCharacters = minimumNumericCharacters;
	}

	/**
	 * @return the minimumNonAlphaCharacters
	 */
	public int getMinimumNonAlphaCharacters() {
		return minimumNonAlphaCharacters;
	}

	/**
	 * @param minimumNonAlphaCharacters the minimumNonAlphaCharacters to set
	 */
	public void setMinimumNonAlphaCharacters(int minimumNonAlphaCharacters) {
		this.minimumNonAlphaCharacters = minimumNonAlphaCharacters;
	}

	/**
	 * @return the minimumSpecialCharacters
	 */
	public int getMinimumSpecialCharacters() {
		return minimumSpecialCharacters;
	}

	/**
	 * @param minimumSpecialCharacters the minimumSpecialCharacters to set
	 */
	public void setMinimumSpecialCharacters(int minimumSpecialCharacters) {
		this.minimumSpecialCharacters = minimumSpecialCharacters;
	}

	/**
	 * @return the daysUntilExpiration
	 */
	public int getDaysUntilExpiration() {
		return daysUntilExpiration;
	}

	/**
	 * @param daysUntilExpiration the daysUntilExpiration to set
	 */
	public void setDaysUntilExpiration(int daysUntilExpiration) {
		this.daysUntilExpiration = daysUntilExpiration;
	}

	/**
	 * @return the daysUntilWarning
	 */
	public int getDaysUntilWarning() {
		return daysUntilWarning;
	}

	/**
	 * @param daysUntilWarning the daysUntilWarning to set
	 */
	public void setDaysUntilWarning(int daysUntilWarning) {
		this.daysUntilWarning = daysUntilWarning;
	}

	/**
	 * @return the allowPasswordToMatchLogin
	 */
	public boolean isAllowPasswordToMatchLogin() {
		return allowPasswordToMatchLogin;
	}

	/**
	 * @param allowPasswordToMatchLogin the allowPasswordToMatchLogin to set
	 */
	public void setAllowPasswordToMatchLogin(boolean allowPasswordToMatchLogin) {
		this.allowPasswordToMatchLogin = allowPasswordToMatchLogin;
	}

	  /**
	 * @return the newPasswordMustDifferFromOld
	 */
	public boolean isNewPasswordMustDifferFromOld() {
		return newPasswordMustDifferFromOld;
	}

	/**
	 * @param newPasswordMustDifferFromOld the newPasswordMustDifferFromOld to set
	 */
	public void setNewPasswordMustDifferFromOld(boolean newPasswordMustDifferFromOld) {
		this.newPasswordMustDifferFromOld = newPasswordMustDifferFromOld;
	}

	/**
	 * @return the disallowAllNumericPassword
	 */
	public boolean isDisallowAllNumericPassword() {
		return disallowAllNumericPassword;
	}

	/**
	 * @param disallowAllNumericPassword the disallowAllNumericPassword to set
	 */
	public void setDisallowAllNumericPassword(boolean disallowAllNumericPassword) {
		this.disallowAllNumericPassword = disallowAllNumericPassword;
	}

	/**
	 * @return the disallowSimplePattern
	 */
	public boolean isDisallowSimplePattern() {
		return disallowSimplePattern;
	}

	/**
	 * @param disallowSimplePattern the disallowSimplePattern to set
	 */
	public void setDisallowSimplePattern(boolean disallowSimplePattern) {
		this.disallowSimplePattern = disallowSimplePattern;
	}
	
	/**
	 * @return the parseExceptions
	 */
	public Set<String> getParseExceptions() {
		return parseExceptions;
	}

	/**
	 * @param parseExceptions the parseExceptions to set
	 */
	public void setParseExceptions(Set<String> parseExceptions) {
		this.parseExceptions = parseExceptions;
	}

	/**
	 * After the exact class check only PassPolicy instances, not subclasses, can be equal; the
	 * other object's fields are then read through its getters.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PassPolicy other = (PassPolicy) obj;
		if (allowPasswordToMatchLogin != other.isAllowPasswordToMatchLogin())
			return false;
		if (daysUntilExpiration != other.getDaysUntilExpiration())
			return false;
		if (daysUntilWarning != other.getDaysUntilWarning())
			return false;
		if ( disallowAllNumericPassword != other.isDisallowAllNumericPassword() )
			return false;
		if ( disallowSimplePattern != other.isDisallowSimplePattern() )
			return false;

		if (minimumCharacters != other.getMinimumCharacters())
			return false;
		if (minimumLowercaseCharacters != other.getMinimumLowercaseCharacters())
			return false;
		if (minimumNonAlphaCharacters != other.getMinimumNonAlphaCharacters())
			return false;
		if (minimumNumericCharacters != other.getMinimumNumericCharacters())
			return false;
		if (minimumSpecialCharacters != other.getMinimumSpecialCharacters())
			return false;
		if (minimumUppercaseCharacters != other.getMinimumUppercaseCharacters())
			return false;
		if (mustChangeNewAccounts != other.isMustChangeNewAccounts())
			return false;
		if (newPasswordMustDifferFromOld != other.isNewPasswordMustDifferFromOld())
			return false;
		// Null-aware set comparison: two nulls match, and a null never matches a set, even an
		// empty one.
		if ( parseExceptions == null ) {
			if ( other.parseExceptions != null )
				return false;
		}
		else {
			if ( ! parseExceptions.equals(other.getParseExceptions()) )
				return false;
		}
		return true;
	}
	
	/**
	 * Returns 0 when the key is absent, empty or not a number, so a bad value reads the same as no
	 * rule; only the NumberFormatException case adds the key name to parseExceptions, which lets
	 * the caller tell these cases apart. The map value is cast to String, so a non-string value
	 * throws ClassCastException.
	 */
	private static int parseIntFrom(Map protoPolicies, String name, int max, Set<String> parseExceptions) {
		int i=0;
		String value = (String)protoPolicies.get(name);
		if (value != null && ! value.equals("")) {
			try {
				i = Integer.parseInt(value);
				// Only the upper bound is applied: "100" with max 64 yields 64, while "-3" passes
				// through as -3.
				i = Math.min(i, max);
			}
			catch (NumberFormatException e) {
				// For example "12a" leaves i at 0 and adds the key; " 8" also lands here, since
				// Integer.parseInt does not trim spaces.
				parseExceptions.add(name);
			}
		}
		return i;
	}
	
	/**
	 * Returns absent for a null map or for any status other than exactly "ok", a case-sensitive
	 * match unlike the "y" flags.
	 */
	public static Optional<PassPolicy> parseMilproto(Map policies) {
		if (policies == null) {
			return Optional.absent();
		}

		String value = (String)policies.get("status");
        if (value == null || ! value.equals("ok")) {
			return Optional.absent(); 
		}
		
		PassPolicy passpolicy = new PassPolicy();
		// Each such flag is true only for "y" in any case; a missing key gives false because
		// equalsIgnoreCase with a null argument returns false.
		passpolicy.setMustChangeNewAccounts("y".equalsIgnoreCase((String)policies.get("change_password_on_1st_login")));
		passpolicy.setNewPasswordMustDifferFromOld("y".equalsIgnoreCase((String)policies.get("new_password_must_differ_from_old")));

		// One set is shared by every parseIntFrom call, so all failing keys are collected before
		// the set is attached to the policy.
		Set<String> parseExceptions = new HashSet<String>();

		passpolicy.setMinimumCharacters(parseIntFrom(policies, "minimum_number_of_chars", MAX_PASSWORD, parseExceptions));
		passpolicy.setMinimumUppercaseCharacters(parseIntFrom(policies, "minimum_uppercase_chars", MAX_PASSWORD, parseExceptions));
		passpolicy.setMinimumLowercaseCharacters(parseIntFrom(policies, "minimum_lowercase_chars", MAX_PASSWORD, parseExceptions));
		passpolicy.setMinimumNumericCharacters(parseIntFrom(policies, "minimum_numeric_chars", MAX_PASSWORD, parseExceptions));
		passpolicy.setMinimumNonAlphaCharacters(parseIntFrom(policies, "minimum_non_alpha_chars", MAX_PASSWORD, parseExceptions));
		passpolicy.setMinimumSpecialCharacters(parseIntFrom(policies, "minimum_special_chars", MAX_PASSWORD, parseExceptions));

		passpolicy.setDisallowAllNumericPassword("y".equalsIgnoreCase((String)policies.get("do_not_allow_all_numeric_password")));
		passpolicy.setDisallowSimplePattern("y".equalsIgnoreCase((String)policies.get("do_not_allow_simple_pattern")));		
		
		// The expiration and warning periods are capped separately: values of "400" and "45" give
		// 360 and 30.
		passpolicy.setDaysUntilExpiration(parseIntFrom(policies, "days_before_expiration", MAX_DAYS_UNTIL_EXPIRATION, parseExceptions));
		passpolicy.setDaysUntilWarning(parseIntFrom(policies, "days_before_expiration_to_show_warning", MAX_DAYS_UNTIL_WARNING, parseExceptions));
		// The key forbids matching the login, so the flag is inverted: a match is allowed only
		// when the value is "n" in any case, and "y", other text or a missing key all give false.
		passpolicy.setAllowPasswordToMatchLogin("n".equalsIgnoreCase((String)policies.get("do_not_allow_password_to_match_login")));

		// Stored even when empty, so a parsed policy never has a null parseExceptions, unlike a
		// constructed one.
		passpolicy.setParseExceptions(parseExceptions);
		return Optional.of(passpolicy);
	}


}
