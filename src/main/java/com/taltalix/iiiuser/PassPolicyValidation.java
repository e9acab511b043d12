/*
 * Validates a new password, entered twice, against a PassPolicy and the user's account, and
 * returns the first rule it breaks or PASSWD_OK. checkPassword runs equality, length, login and
 * old-password checks first. It then counts character classes in one pass, compares the counts
 * with the policy minimums, and ends with the simple-pattern and allowed-symbol regexes.
 */
package com.taltalix.iiiuser;

import com.taltalix.security.PwCompare;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum PassPolicyValidation {
	PASSWD_OK,
    EMPTY_PASSWD,
    NONMATCHING_PASSWD,
    PASSWD_MIN_CHARS,
    PASSWD_IDENTICAL_LOGIN,
    PASSWD_NOTDIFF_FROM_OLD,
    PASSWD_NON_NUMERIC,
    PASSWD_MIN_ALPH_UP,
    PASSWD_MIN_ALPH_LOW,
    PASSWD_MIN_NON_ALPHA,
    PASSWD_MIN_NUMERIC,
    PASSWD_MIN_SPEC,
    PASSWD_SIMPLE_PATTERN,
    PASSWD_HAS_WRONG_SYMBOLS;
	
	/**
	 * Whole-string whitelist of ASCII letters, digits and the listed punctuation. A space or an
	 * accented letter such as é falls outside it.
	 */
	private static final Pattern PWD_ALLOWED_PATTERN = Pattern.compile("[-_+=!@#$%\\.\\^\\(\\)\\{\\}\\[\\]\"'?<>a-zA-Z0-9]+");
	
	private static boolean isSimplePattern (String password) {
		// A character repeated three times, or a 2-4 character sequence repeated twice
		final String regex = "((.)\\2\\2)|((.{2,4})\\4)";
		
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(password);
		
		// find() searches anywhere in the string. "xaaay" matches through the repeated-character
		// branch, and "abcabc" matches through the repeated-sequence branch with "abc".
		if (matcher.find())
			return true;
		else 
			return false;
	}
	
	public static boolean containsWrongSymbols(String password) {
		// matches() needs the entire string to fit. The + quantifier makes an empty string count
		// as wrong, but checkPassword never reaches here with an empty value.
		boolean hasWrongSymbols = !PWD_ALLOWED_PATTERN.matcher(password).matches();
		return hasWrongSymbols;
	}
	
	/**
	 * Checks run in a fixed order and the first failure is returned, so a password breaking
	 * several rules reports only the earliest one.
	 */
	public static PassPolicyValidation checkPassword(PassPolicy p, IIIUser user, String sPass1, String sPass2) throws Exception {
        if ( p == null || user == null )
            throw new IllegalArgumentException("PassPolicyValidation: null args are invalid");
        if ( sPass1 == null || sPass1.equals("") || sPass2 == null ||sPass2.equals("") )
            return EMPTY_PASSWD;
        if ( sPass1.compareTo( sPass2 )!= 0 )
            return NONMATCHING_PASSWD;
        if ( sPass1.length() < p.getMinimumCharacters() )
            return PASSWD_MIN_CHARS;
        if ( !p.isAllowPasswordToMatchLogin() && sPass1.equals( user.getName() ) )
            return PASSWD_IDENTICAL_LOGIN;
        if ( p.isNewPasswordMustDifferFromOld()  && PwCompare.matches(sPass1, user.getEncryptedPassword()) )
            return PASSWD_NOTDIFF_FROM_OLD;

        // Every character lands in exactly one of lowercase, uppercase, digit or special, and
        // non_alpha_chars is digits plus special. For "Ab1!" each of the four counts is 1 and
        // non_alpha_chars is 2.
        int lowercase_chars = 0;
        int uppercase_chars = 0;
        int special_chars = 0;
        int non_alpha_chars = 0;
        int digits = 0;

        for (int i = 0; i < sPass1.length(); i++) {
            char c = sPass1.charAt(i);

            if (Character.isLetter(c)) {
                if (Character.isLowerCase(c)) {
                    ++lowercase_chars;
                }
                else {
                    ++uppercase_chars;
                }
            } else {
                ++non_alpha_chars;
                if (Character.isDigit(c)) {
                    ++digits;
                } else {
                    ++special_chars;
                }
            }
        }

        if (p.isDisallowAllNumericPassword() && digits == sPass1.length())
        	return PASSWD_NON_NUMERIC;
        if (p.getMinimumUppercaseCharacters() > uppercase_chars)
        	return PASSWD_MIN_ALPH_UP;
        if (p.getMinimumLowercaseCharacters() > lowercase_chars)
        	return PASSWD_MIN_ALPH_LOW;
        if (p.getMinimumNonAlphaCharacters() > non_alpha_chars)
        	return PASSWD_MIN_NON_ALPHA;
        if (p.getMinimumNumericCharacters() > digits)
        	return PASSWD_MIN_NUMERIC;
        if (p.getMinimumSpecialCharacters() > special_chars)
        	return PASSWD_MIN_SPEC;
        if (p.isDisallowSimplePattern() && isSimplePattern(sPass1))
        	return PASSWD_SIMPLE_PATTERN;
        // This runs last, so a password with a disallowed character may fail an earlier rule
        // first.
        if (containsWrongSymbols(sPass1)) 
        	return PASSWD_HAS_WRONG_SYMBOLS;
        return PASSWD_OK;
	}	
	
}
