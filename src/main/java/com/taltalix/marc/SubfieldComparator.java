package com.taltalix.marc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 *This Class implements the Comparator interface.
 *This is used for comparing the subfields.
 */


public class SubfieldComparator implements Comparator {

	/**An implementation is instantiated by passing the tag to which this comparator pertains.
	 *Only one tag at a time is allowed.
	 */
	public SubfieldComparator(String sMtag) {
		m_sMtag = sMtag;
	}

/**The default implementation of the compare function of the Comparator interface. The arguments are
 *assumed to be Strings. The first character in each is the subfield and the remaining is the subfield value.
 *The order of the subfield is got from a private hash table which has the key as the marc tag. The
 *static function getSortOrder is used for this.
 *
 *If the sort order could be retrieved, and both of the subfields are within the sort order table,
 *the order is according to their index within that string. If not both are within the sort order and,
 *at least one is in the order, that subfield is considered less. If no sort order was retrieved,
 *the ASCII values of the subfield is compared and returned.
 *
 *If both subfields are not within the sort order and the sort order is retrieved, the ASCII values are compared.
 */
	public int compare(Object s1, Object s2) {
		 // Looked up on every comparison, so entries added by a later init call apply to
		 // comparators already built.
		 String sSortOrder = getSortOrder(m_sMtag);
		 int nSfld1Index = -1;
		 int nSfld2Index = -1;
		 // Each argument must be a non-empty String. Only the first character (the subfield code)
		 // is compared, so two values of the same subfield compare equal.
		 char cSfld1Tag = ((String)s1).charAt(0);
		 char cSfld2Tag = ((String)s2).charAt(0);


		 // If the sort order string was not found for the tag of interest,
		 //simple ASCII comparison of the subfield should be done.
		 if (sSortOrder == null) {
			 // With no order for the tag, the result is the char difference, e.g. 'a' - 'c' = -2.
			 return cSfld1Tag - cSfld2Tag;
		 }

		 // Returning early on equal codes matters: the else-if below would record only the first
		 // index, and the result would wrongly be -1.
		 if (cSfld1Tag == cSfld2Tag) {
			 return 0;
		 }

		 // Determine the index of the subfields to be compared within the string containing the sort order.
		 for (int i = 0; i < sSortOrder.length(); i++) {
			 if (sSortOrder.charAt(i) == cSfld1Tag) {
				 nSfld1Index = i;
			 }
			 else if (sSortOrder.charAt(i) == cSfld2Tag) {
				 nSfld2Index = i;
			 }
			 // Stop scanning once both positions are known.
			 if (nSfld1Index >= 0 && nSfld2Index >= 0) {
				 break;
			 }
		 }


		 if (nSfld1Index == -1 && nSfld2Index == -1) {
			 //Both subfield not found in the sort order string. Compare their ASCII values.
			 return (cSfld1Tag - cSfld2Tag);
		 }
		 else {
			 // A listed subfield sorts before an unlisted one. Otherwise the position difference
			 // decides: in " e d c b a", 'a' (9) against 'e' (1) gives 8, so a sorts after e.
			 return ((nSfld1Index < 0) ? 1 : ((nSfld2Index < 0) ? -1 : (nSfld1Index - nSfld2Index)));
		 }
	}


/**	Static initializer for this class.
 * Retrieval of the sort order is not performed for all the tags.
 * Instead a static private hash table is initialized with the key as the tag.
 * The string given the value in the table is listed is the list of sorted subfields.
 * For example (020 - i, q, z, v) indicates the sort order for the tag 020.
 * An example of the contents of the file is given below.
 * #Specifies the subfield sorting for the given Millennium marc tags
010: b a z
006: a #007
040: e d c b a
015: a z q 2
054: a b c e f v
300: a f e b c g # 301
440: v a x
490: a v x
538: 4 i a u
982: d #1122
653: z y x w v u t p o n m l k j h f a ## ind2 = 4
 *
 *
 */

	public static void init(String sSubfieldSortFile) {

		File fp = null;
		FileReader fr = null;
		long nFsize = 0;
		Logger logger = Logger.getLogger("com.taltalix.server.XMLHarvester");

		// A null name leaves the table as it was, so lookups keep falling back to char order.
		if (sSubfieldSortFile == null) {
			return;
		}


		// Create the hashtable
		if (hMtagSort == null) {
			// Created only once, so repeated init calls add to or overwrite earlier entries rather
			// than clearing them.
			hMtagSort = new Hashtable(20);
		}


		try {
			fp = new File(sSubfieldSortFile);
			fr = new FileReader(fp);
			nFsize = fp.length();
		}
		catch (FileNotFoundException e) {
			logger.severe("Open Failed for " + sSubfieldSortFile);
			// A missing file ends the whole JVM with status 1.
			System.exit(1);
		}

		//Now read the contents of the file
		char[] cbuf = new char[(int)nFsize + 10];
		try {
			// The buffer is the file length plus 10. Unfilled slots stay '\0', which the tokenizer
			// below treats as a delimiter.
			fr.read(cbuf);
		}
		catch(IOException ioe){
			System.out.println("Failed to read file " + sSubfieldSortFile);
			System.exit(1);
		}

		String sFileContents = new String(cbuf);

		// Delimiters are returned as tokens so that the ':' after a tag can be checked.
		StringTokenizer st = new StringTokenizer(sFileContents, "\r\n\0:", true);
		String token;
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			//Now we have to read in a pair
			//The tag and the subfield order
			if ((token.charAt(0) == '\r') ||
			(token.charAt(0) == '\n') ||
			(token.charAt(0) == '\0') ||
			(token.charAt(0) == ':')) {
				continue;
			}
			// Only lines starting with a digit and followed by ':' are kept, so '#' lines are
			// skipped. The key is the tag as written, e.g. "040". The value is everything after
			// the colon to the end of the line, including the leading space and any trailing text,
			// e.g. " e d c b a".
			if (Character.isDigit(token.charAt(0)) && st.hasMoreTokens()) {
				String name = token;
				//Now retrieve "sortorder"
				token = st.nextToken();
				//Here the token must be a ':'
				if (token.charAt(0) != ':') {
					continue;
				}
				//Get the sortorder of the subfields
				token = st.nextToken();
				hMtagSort.put(name, token);
			}
		}

		try {
			fr.close();
		}
		catch(IOException ioe){
			System.out.println("Failed to close file " + sSubfieldSortFile);
			System.exit(1);
		}
	}

	/**
	 *Looks up the sort order in the private hash table. As mentioned above, the keys of this table are the tags and
	 *the values are the string containing the sorting order. The string serves as a lookup.
	 *An index of a subfield within this string is used to determine its location in the sort order.
	 */
	public static String getSortOrder(String sMtag) {
		String sSortOrder = null;

		// Returns null before init has loaded a table, and for any tag with no line.
		if (hMtagSort == null) {
			//init has not been called yet
			return (null);
		}
		else {
			sSortOrder = (String)hMtagSort.get(sMtag);
		}
		//Returns null if the string was not placed in the table.
		return (sSortOrder);
	}


	private String m_sMtag;
	/**
	 * Shared by all comparators. Hashtable synchronizes each individual call.
	 */
	private static Hashtable hMtagSort = null;
}
