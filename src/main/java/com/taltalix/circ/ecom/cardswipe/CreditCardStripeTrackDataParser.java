/*
 * Parses the text a card reader types during a swipe into account number, cardholder name and
 * expiration date. The constructor first splits track one from track two at the first newline, and
 * falls back to splitting at the '%', '?' and ';' sentinels. Either way track one is parsed, and
 * track two must repeat its account number and expiration date exactly. Any exception raised while
 * parsing, such as reading past the end of a short track, is caught and counts as a failed parse.
 * After a failure the account, name and date fields are set to empty strings and isValid returns
 * false.
 */
package com.taltalix.circ.ecom.cardswipe;

import java.util.StringTokenizer;

public class CreditCardStripeTrackDataParser {
	private static final char START_SENTINEL_TRACK1 = '%';
	private static final char STOP_SENTINEL_TRACK1 = '?';
	private static final char START_SENTINEL_TRACK2 = ';';
	private static final char STOP_SENTINEL_TRACK2 = '?';
	private static final char SEPARATOR_TRACK1 = '^';
	private static final char SEPARATOR_TRACK2 = '=';
	private static final char FORMAT_CODE = 'B';
	private String track1;
	private String track2;
	private String accountNumber;
	private String name;
	private String lastName;
	private String firstName;
	private String expirationDate;
	boolean valid;
	
	public CreditCardStripeTrackDataParser(String data) 
	{
		try
		{
			// The newline split is tried first; if there is no newline, or track two does not
			// confirm track one, the sentinel split is tried on the same data.
			valid = parseDataNewLines(data);
			if (!valid) {
				valid = parseDataNoNewLines(data);
			}
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
			// A null or truncated input lands here, because charAt and indexOf throw instead of
			// returning a failure value.
			valid = false;
		}
		
		if (!valid) {
			accountNumber = "";
			name = "";
			lastName = "";
			firstName = "";
			expirationDate = "";
		}
	}
	
	private void parseName()
	{
		// Track one names are read as surname, a slash, then the rest, so "LAST/FIRST M" gives
		// lastName "LAST" and firstName "FIRST M".
		StringTokenizer tokens = new StringTokenizer(name, "/");
		if (tokens.hasMoreElements())
		{
			lastName = tokens.nextToken();
			if (tokens.hasMoreElements()) {
				firstName = tokens.nextToken();
			}
			else {
				firstName = "";
			}
		}
		else {
			lastName = "";
			firstName = "";
		}
	}
	
	private boolean parseTrack1() {
		int i = 0; // index into track1
		// With the newline split, track1 starts at the first character of the data, so a leading
		// '%' fails this check and the sentinel path is tried instead.
		char ch = track1.charAt(i++);
		if (ch != FORMAT_CODE) return false;
		ch = 0;
		StringBuffer buf = new StringBuffer(19); // max of 19 digits for account number
		for (int j=0; j<19; j++) {
			ch = track1.charAt(i++);
			if (ch == SEPARATOR_TRACK1) break;
			buf.append(ch);
		}
		accountNumber = buf.toString().trim();
		// If 19 characters were read without meeting the separator, one more character is skipped
		// on the assumption that it is the separator.
		if (ch != SEPARATOR_TRACK1 && ch != 0) i++;
		
		buf = new StringBuffer(26); // max of 26 characters for the name
		for (int j=0; j<26; j++) {
			ch = track1.charAt(i++);
			if (ch == SEPARATOR_TRACK1) break;
			buf.append(ch);
		}
		name = buf.toString().trim();
		parseName();
		
		if (ch != SEPARATOR_TRACK1 && ch != 0) i++;
		
		buf = new StringBuffer(4); // expiration date is always 4 characters
		for (int j=0; j<4; j++) {
			ch = track1.charAt(i++);
			if (ch == SEPARATOR_TRACK1) break;
			buf.append(ch);
		}
		expirationDate = buf.toString().trim();
		
		return true;
	}
	
	private boolean parseTrack2() {
		int i=0;
		char ch = 0;
		StringBuffer buf = new StringBuffer(19); // max of 19 digits for account number
		for (int j=0; j<19; j++) {
			ch = track2.charAt(i++);
			if (ch == SEPARATOR_TRACK2) break;
			buf.append(ch);
		}
		// Track two's account field is not trimmed, so it must equal the trimmed track one value
		// character for character.
		if (!accountNumber.equals(buf.toString())) return false;
		// If ch is not '=' here, 19 characters were read without finding a separator, and the
		// swipe is rejected.
		if (ch != SEPARATOR_TRACK2 && ch != 0) return false;
		
		buf = new StringBuffer(4); // expiration date is always 4 characters
		for (int j=0; j<4; j++) {
			ch = track2.charAt(i++);
			if (ch == SEPARATOR_TRACK2) break;
			buf.append(ch);
		}
		if (!expirationDate.equals(buf.toString())) return false;
		
		return true;
	}
	
	private boolean parseDataNewLines(String data) 
	{
		int index = data.indexOf('\n');
		if (index < 0) return false;
		
		track1 = data.substring(0, index);
		track2 = data.substring(index+1);
		track2 = track2.replaceAll("\n", "").replaceAll("\r", ""); // remove extra newlines
		return parseTrack1() && parseTrack2();
	}

	// Splits tracks that have no newline between them by their sentinels.
	private boolean parseDataNoNewLines(String data) 
	{
		int startSentinelTrack1 = data.indexOf(START_SENTINEL_TRACK1);
		int stopSentinelTrack1 = data.indexOf(STOP_SENTINEL_TRACK1);
		int startSentinelTrack2 = data.indexOf(START_SENTINEL_TRACK2);
		
		// Track one must begin at index 0 and the first '%', '?' and ';' must appear in that
		// order; the first '?' is taken as the end of track one.
		boolean valid = startSentinelTrack1 == 0 && 
			startSentinelTrack1 < stopSentinelTrack1 &&
			stopSentinelTrack1 < startSentinelTrack2;
		if (!valid) return false;
		
		track1 = data.substring(startSentinelTrack1+1, stopSentinelTrack1);
		// Track two runs to the end of the data, so its closing '?' stays in track2; parseTrack2
		// reads only the account and four date characters, so that '?' is never examined.
		track2 = data.substring(startSentinelTrack2+1);
		track2 = track2.replaceAll("\n", "").replaceAll("\r", ""); // remove extra newlines
		return parseTrack1() && parseTrack2();
	}
	
	public String getAccountNumber() { return accountNumber; }
	public String getName() { return name; }
	public String getLastName() { return lastName; }
	public String getFirstNameAndInitial() { return firstName; }
	public String getExpirationDate() { return expirationDate; }
	public String getExpirationDateMonth() { 
		// Returns the last two of the four date characters; a date of any other length, including
		// the empty one left by a failed parse, gives "".
		if (expirationDate != null && expirationDate.length() != 4) return "";
		return expirationDate.substring(2); 
	}
	public String getExpirationDateYear() { 
		// Returns the first two of the four date characters, with the same empty-string rule as
		// the month getter.
		if (expirationDate != null && expirationDate.length() != 4) return "";
		return expirationDate.substring(0, 2); 
	}
	public String getTrackOne() { return track1; }
	public String getTrackTwo() { return track2; }
	public boolean isValid() { return valid; }
	
}
