/*
 * Holds the shared codes, field tags and localized labels used across the package, and turns
 * loosely formatted numeric text into ints. Each coded setting (frequency, rollover, enumeration
 * mode, display format, card status, box status, hold update) is kept as a pair of static parallel
 * Vectors: one holds the codes and the other holds the labels at the same index. Callers can bind
 * the pairs to lists or search them with the get...Desc methods. These Vectors stay null until the
 * constructor or a fill method runs. Each fill method builds its pair once, and later calls return
 * at once. The static parsers pick the first or the n-th run of digits out of text such as a link
 * subfield, and toRomanString renders an int as Roman numerals.
 */
package com.taltalix;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.Subfield;
import com.taltalix.text.VarField;

import java.util.Vector;

public class milserconst {
	/**
	 * Must stay above every constant that calls getString. Static fields initialize in textual
	 * order, so a label declared before this line would read m_String while it is still null.
	 */
	private static milstring m_String = computil.m_String;

	public static final char FIELD_TAG = '2';
	public static final String FIELD_TAG_STR = "2";
	public static final String SUB_FLD_DELIMITER = "|";
	public static final String MARC_FIELD_TAG_STR = "y";

	public static final int MARC_CARD_NUM = 950;

	/**
	 * Tags come in MARC/user pairs where the user tag is the MARC tag plus 100: 853/953, 854/954,
	 * 855/955, 863/963, 864/964 and 865/965.
	 */
	public static final int MARC_LINK_BBU = 853;
	public static final int USER_LINK_BBU = 953;
	public static final int MARC_LINK_SUPPLEMENT = 854;
	public static final int USER_LINK_SUPPLEMENT = 954;
	public static final int MARC_LINK_INDEX = 855;
	public static final int USER_LINK_INDEX = 955;
	public static final int MARC_BOX_BBU = 863;
	public static final int USER_BOX_BBU = 963;
	public static final int MARC_BOX_SUPPLEMENT = 864;
	public static final int USER_BOX_SUPPLEMENT = 964;
	public static final int MARC_BOX_INDEX = 865;
	public static final int USER_BOX_INDEX = 965;

	/**
	 * Subfield codes; SFLD_LINK is the one that parseSequence and parseLink look up in a field.
	 */
	public static final char SFLD_LINK               = '8';
	public static final char SFLD_FREQUENCY          = 'w';
	public static final char SFLD_BASE_ENUM          = 'a';
	public static final char SFLD_BASE_ALT_ENUM      = 'g';
	public static final char SFLD_BASE_CHRON         = 'i';

	public static final int ENUM_LEVELS = 6;
	public static final int ALT_ENUM_LEVELS = 2;
	public static final int COVER_LEVELS = 5;

	/* indexes into fld of subfield of date contents */
	public static final int YEAR = 0;
	public static final int MONTH = 1;
  public static final int DAY = 2;

	public static final int MAX_CHRON_ENUM=3;

	/**
	 * Four consecutive season ints; the labels below give both FALL_STR and AUTUMN_STR for the
	 * single FALL value.
	 */
	public static final int SPRING = 21;
	public static final int SUMMER = 22;
	public static final int FALL   = 23;
	public static final int WINTER = 24;
	public static final String SPRING_STR = m_String.getString("Spr")	;
	public static final String SUMMER_STR = m_String.getString("Sum");
	public static final String FALL_STR   = m_String.getString("Fal");;
	public static final String AUTUMN_STR = m_String.getString("Aut");;
	public static final String WINTER_STR = m_String.getString("Win");;

	/**
	 * Like most groups here, the code is a char; the fill methods store it as a one-character
	 * String by appending "".
	 */
	public static final char ROLLOVER_CONTINUE = 'c';
	public static final char ROLLOVER_RESTART  = 'r';
	public static final String ROLLOVER_CONTINUE_STR = m_String.getString("Continue");
	public static final String ROLLOVER_RESTART_STR = m_String.getString("Restart");

	public static final char DISPLAY_FMT_LINE = 'L';
	public static final char DISPLAY_FMT_BOX = 'C';
	public static final char DISPLAY_FMT_MARC = 'M';
	public static final String DISPLAY_FMT_LINE_STR = m_String.getString("Line Display");
	public static final String DISPLAY_FMT_BOX_STR = m_String.getString("Box Display");
	public static final String DISPLAY_FMT_MARC_STR = m_String.getString("MARC Display");

	public static final char ENUM_MODE_NUMERIC = 'n';
	public static final char ENUM_MODE_ALPHA   = 'a';
	public static final char ENUM_MODE_ROMAN   = 'r';
	public static final String ENUM_MODE_NUMERIC_STR = m_String.getString("Numeric");
	public static final String ENUM_MODE_ALPHA_STR   = m_String.getString("Alpha");
	public static final String ENUM_MODE_ROMAN_STR   = m_String.getString("Roman");

	/**
	 * Frequency codes are already Strings, unlike the char codes of the other groups.
	 * getFrequencyDesc therefore matches them with compareTo, while the card and box lookups
	 * compare a char to the first character of a stored code.
	 */
	public static final String FREQUENCY_ANNUAL      = "a" ;
	public static final String FREQUENCY_BIMONTHLY   = "b" ;
	public static final String FREQUENCY_SEMIWEEKLY  = "c" ;
	public static final String FREQUENCY_DAILY       = "d" ;
	public static final String FREQUENCY_BIWEEKLY    = "e" ;
	public static final String FREQUENCY_SEMIANNUAL  = "f" ;
	public static final String FREQUENCY_BIENNIAL    = "g" ;
	public static final String FREQUENCY_TRIENNIAL   = "h" ;
	public static final String FREQUENCY_3XWEEK      = "i" ;
	public static final String FREQUENCY_3XMONTH     = "j" ;
	public static final String FREQUENCY_MONTHLY     = "m" ;
	public static final String FREQUENCY_DAILY_EXCEPT= "n" ;
	public static final String FREQUENCY_MONTHLY_EXCEPT= "p" ;
	public static final String FREQUENCY_QUARTERLY   = "q" ;
	public static final String FREQUENCY_SEMIMONTHLY = "s" ;
	public static final String FREQUENCY_3XYEAR      = "t" ;
	public static final String FREQUENCY_WEEKLY      = "w" ;
	public static final String FREQUENCY_IRREGULAR   = "x" ;
	public static final String FREQUENCY_CUSTOM      = "z" ;

	/**
	 * Each label holds whatever getString returned for its key when the class loaded; being static
	 * final, it does not follow later changes behind getString.
	 */
	public static final String FREQUENCY_ANNUAL_STR      = m_String.getString("Annual") ;
	public static final String FREQUENCY_BIMONTHLY_STR   = m_String.getString("Bimonthly") ;
	public static final String FREQUENCY_SEMIWEEKLY_STR  = m_String.getString("Semiweekly") ;
	public static final String FREQUENCY_DAILY_STR       = m_String.getString("Daily") ;
	public static final String FREQUENCY_BIWEEKLY_STR    = m_String.getString("Biweekly") ;
	public static final String FREQUENCY_SEMIANNUAL_STR  = m_String.getString("Semiannual") ;
	public static final String FREQUENCY_BIENNIAL_STR    = m_String.getString("Biennial") ;
	public static final String FREQUENCY_TRIENNIAL_STR   = m_String.getString("Triennial") ;
	public static final String FREQUENCY_3XWEEK_STR      = m_String.getString("3 Times a Week") ;
	public static final String FREQUENCY_3XMONTH_STR     = m_String.getString("3 Times a Month") ;
	public static final String FREQUENCY_MONTHLY_STR     = m_String.getString("Monthly") ;
	public static final String FREQUENCY_DAILY_EXCEPT_STR= m_String.getString("Weekdays") ;
	public static final String FREQUENCY_MONTHLY_EXCEPT_STR= m_String.getString("10 per year") ;
	public static final String FREQUENCY_QUARTERLY_STR   = m_String.getString("Quarterly") ;
	public static final String FREQUENCY_SEMIMONTHLY_STR = m_String.getString("Semimonthly") ;
	public static final String FREQUENCY_3XYEAR_STR      = m_String.getString("3 Times a Year") ;
	public static final String FREQUENCY_WEEKLY_STR      = m_String.getString("Weekly") ;
	public static final String FREQUENCY_IRREGULAR_STR   = m_String.getString("Irregular") ;
	public static final String FREQUENCY_CUSTOM_STR      = m_String.getString("Custom") ;

	/**
	 * Four card status codes, each paired with its label in fillCardStatusVectors.
	 */
	public static final char CARD_STATUS_FILLED = 'F';
	public static final char CARD_STATUS_CURRENT = 'C';
	public static final char CARD_STATUS_INCOMPLETE = 'I';
	public static final char CARD_STATUS_UNUSED = 'U';
	public static final String CARD_STATUS_FILLED_STR = m_String.getString("Filled");
	public static final String CARD_STATUS_CURRENT_STR = m_String.getString("Current");
	public static final String CARD_STATUS_INCOMPLETE_STR = m_String.getString("Incomplete");
	public static final String CARD_STATUS_UNUSED_STR = m_String.getString("Unused");

	/**
	 * Twelve box status codes with labels. LATE_STR and CLAIMED_STR have labels but no char code,
	 * so they never enter the box status Vectors.
	 */
	public static final char BOX_STATUS_EXPECTED = 'E';
	public static final char BOX_STATUS_ARRIVED  = 'A';
	public static final char BOX_STATUS_PARTIAL  = 'P';
	public static final char BOX_STATUS_MISSING  = 'M';
	public static final char BOX_STATUS_BOUND    = 'B';
	public static final char BOX_STATUS_TO_BIND  = 'T';
	public static final char BOX_STATUS_BIND_PREP  = 'S';
	public static final char BOX_STATUS_REMOVED  = 'R';
	public static final char BOX_STATUS_BLANK  = 'N';
	public static final char BOX_STATUS_OUT_OF_PRINT = 'O';
	public static final char BOX_STATUS_UNAVAILABLE = 'U';
	public static final char BOX_STATUS_NOT_PUBLISHED = 'L';
	public static final String BOX_STATUS_EXPECTED_STR = m_String.getString("EXPECTED");
	public static final String BOX_STATUS_ARRIVED_STR  = m_String.getString("ARRIVED");
	public static final String BOX_STATUS_PARTIAL_STR  = m_String.getString("PARTIAL");
	public static final String BOX_STATUS_MISSING_STR  = m_String.getString("MISSING");
	public static final String BOX_STATUS_BOUND_STR    = m_String.getString("BOUND");
	public static final String BOX_STATUS_TO_BIND_STR  = m_String.getString("TO BIND");
	public static final String BOX_STATUS_BIND_PREP_STR  = m_String.getString("BIND PREP");
	public static final String BOX_STATUS_REMOVED_STR  = m_String.getString("REMOVED");
	public static final String BOX_STATUS_BLANK_STR  = m_String.getString("BLANK");
	public static final String BOX_STATUS_NOT_PUBLISHED_STR  = m_String.getString("NOT PUBLISHED");
	public static final String BOX_STATUS_OUT_OF_PRINT_STR = m_String.getString("OUT OF PRINT");
	public static final String BOX_STATUS_UNAVAILABLE_STR = m_String.getString("UNAVAILABLE");
	public static final String BOX_STATUS_LATE_STR = m_String.getString("LATE");
	public static final String BOX_STATUS_CLAIMED_STR = m_String.getString("CLAIMED");

	/**
	 * Guava predicates over box status chars, which autobox to Character and compare with equals.
	 * NOT_EXPECTED accepts every status except 'E'. NOT_EXPECTED_OR_LATE rejects both 'E'
	 * (EXPECTED) and 'L' (NOT_PUBLISHED) and accepts all others.
	 */
	public static final Predicate<Character> NOT_EXPECTED = Predicates.not(Predicates.equalTo(BOX_STATUS_EXPECTED));
	public static final Predicate<Character> NOT_EXPECTED_OR_LATE = Predicates.not(Predicates.or(Predicates.equalTo(BOX_STATUS_EXPECTED), Predicates.equalTo(BOX_STATUS_NOT_PUBLISHED)));

	public static final char CARD_ENUM_TYPE_SIMPLE = 'S';
	public static final char CARD_ENUM_TYPE_ADVANCED = 'A';

  public static final int MAX_BOX_COUNT = 120;

	public static final char NEVER = 'n';
	public static final char ALWAYS = 'a';
	public static final char ALWAYS_WITH_DIALOG = 'd';
	public static final String NEVER_STR = m_String.getString("No");
	public static final String ALWAYS_STR = m_String.getString("Yes");
	public static final String ALWAYS_WITH_DIALOG_STR = m_String.getString("Yes w/ dialog");
	/**
	 * Static pairs shared by every instance: in each group the code at index i belongs with the
	 * label at index i. Adding to one list without the other shifts every later pairing.
	 */
	private static Vector m_vFrequencyCode;
	private static Vector m_vFrequencyDesc;
	private static Vector m_vRolloverCode;
	private static Vector m_vRolloverDesc;
	private static Vector m_vEnumModeCode;
	private static Vector m_vEnumModeDesc;
	private static Vector m_vDisplayFmtCode;
	private static Vector m_vDisplayFmtDesc;
	private static Vector m_vCardStatusCode;
	private static Vector m_vCardStatusDesc;
	private static Vector m_vBoxStatusCode;
	private static Vector m_vBoxStatusDesc;
	private static Vector m_vHoldUpdDesc;
	private static Vector m_vHoldUpdCode;

	/**
	 * Plain int function ids; getInitialsLevel below compares ILSModel.Function values instead of
	 * these.
	 */
	public static final int FUNCTION_CHECKIN    = 0;
	public static final int FUNCTION_CLAIM      = 1;
	public static final int FUNCTION_BIND       = 2;
	public static final int FUNCTION_BOUND      = 3;

  /**
   * Picks a level by identity comparison. FUNCTION_CLAIM gives 88, FUNCTION_BIND or FUNCTION_BOUND
   * gives 89, and any other value, null included, falls through to 77.
   */
  public static int getInitialsLevel(ILSModel.Function function) {
    if (function == ILSModel.FUNCTION_CLAIM) {
      return 88;
    } else if (function == ILSModel.FUNCTION_BIND || function == ILSModel.FUNCTION_BOUND) {
      return 89;
    }
	  return 77;
  }

	public void prepareForGc() {
	}

   /**
    * Fills all seven Vector pairs. Each fill method returns early once its code Vector exists, so
    * building a second instance leaves the shared lists as they are. An instance must be built
    * before the getters or get...Desc methods are used, or those see null lists.
    */
   milserconst() {
		fillFrequencyVectors();
	  fillRolloverVectors();
    fillDisplayFmtVectors();
		fillEnumModeVectors();
    fillCardStatusVectors();
    fillBoxStatusVectors();
    fillHoldUpdModel();
   }

	/**
	 * Adds the 19 frequency codes and labels in pairs, code then label, so every index lines up;
	 * this order is the order the lists expose. Only the code Vector is null-checked, so both
	 * Vectors are created together right after the check.
	 */
	public void fillFrequencyVectors() {
		if (m_vFrequencyCode != null) return;
		m_vFrequencyCode = new	Vector();
		m_vFrequencyDesc = new Vector();

		m_vFrequencyCode.addElement(FREQUENCY_ANNUAL    )  ;
		m_vFrequencyDesc.addElement(FREQUENCY_ANNUAL_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_BIMONTHLY    )  ;
  	m_vFrequencyDesc.addElement(FREQUENCY_BIMONTHLY_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_SEMIWEEKLY )  ;
	 	m_vFrequencyDesc.addElement(FREQUENCY_SEMIWEEKLY_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_DAILY       )  ;
		m_vFrequencyDesc.addElement(FREQUENCY_DAILY_STR    )   ;
		m_vFrequencyCode.addElement(FREQUENCY_BIWEEKLY    )  ;
		m_vFrequencyDesc.addElement(FREQUENCY_BIWEEKLY_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_SEMIANNUAL  )  ;
		m_vFrequencyDesc.addElement(FREQUENCY_SEMIANNUAL_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_BIENNIAL    )  ;
		m_vFrequencyDesc.addElement(FREQUENCY_BIENNIAL_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_TRIENNIAL   )  ;
		m_vFrequencyDesc.addElement(FREQUENCY_TRIENNIAL_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_3XWEEK      )  ;
		m_vFrequencyDesc.addElement(FREQUENCY_3XWEEK_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_3XMONTH     )  ;
		m_vFrequencyDesc.addElement(FREQUENCY_3XMONTH_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_MONTHLY     )  ;
		m_vFrequencyDesc.addElement(FREQUENCY_MONTHLY_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_DAILY_EXCEPT);
		m_vFrequencyDesc.addElement(FREQUENCY_DAILY_EXCEPT_STR) ;
		m_vFrequencyCode.addElement(FREQUENCY_MONTHLY_EXCEPT ) ;
		m_vFrequencyDesc.addElement(FREQUENCY_MONTHLY_EXCEPT_STR) ;
		m_vFrequencyCode.addElement(FREQUENCY_QUARTERLY )  ;
		m_vFrequencyDesc.addElement(FREQUENCY_QUARTERLY_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_SEMIMONTHLY )  ;
		m_vFrequencyDesc.addElement(FREQUENCY_SEMIMONTHLY_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_3XYEAR )  ;
		m_vFrequencyDesc.addElement(FREQUENCY_3XYEAR_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_WEEKLY)  ;
		m_vFrequencyDesc.addElement(FREQUENCY_WEEKLY_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_IRREGULAR)  ;
		m_vFrequencyDesc.addElement(FREQUENCY_IRREGULAR_STR)   ;
		m_vFrequencyCode.addElement(FREQUENCY_CUSTOM)  ;
		m_vFrequencyDesc.addElement(FREQUENCY_CUSTOM_STR)   ;
	}

	/**
	 * Returns the shared static Vector itself, so a caller that edits it changes the list for
	 * every other caller.
	 */
	public Vector getFrequencyCodeVector() {
		return m_vFrequencyCode;
	}

  public Vector getFrequencyDescVector() {
    return m_vFrequencyDesc;
  }

  /**
   * Linear search of the code list with compareTo. For example, "q" matches index 13 and returns
   * the quarterly label. An unknown code gives an empty string, and a null argument throws
   * NullPointerException at compareTo.
   */
  public String getFrequencyDesc(String sFrequency) {
	  for (int i = 0; i < m_vFrequencyCode.size(); i++) {
		  if (sFrequency.compareTo((String) m_vFrequencyCode.elementAt(i)) == 0)
        return (String) m_vFrequencyDesc.elementAt(i);
	  }
    return "";
  }

  public void fillCardStatusVectors() {
		if (m_vCardStatusCode != null) return;
		m_vCardStatusCode = new	Vector();
		m_vCardStatusDesc = new Vector();

    	m_vCardStatusCode.addElement(CARD_STATUS_FILLED + "");
    	m_vCardStatusDesc.addElement(CARD_STATUS_FILLED_STR);
    	m_vCardStatusCode.addElement(CARD_STATUS_CURRENT + "");
    	m_vCardStatusDesc.addElement(CARD_STATUS_CURRENT_STR);
    	m_vCardStatusCode.addElement(CARD_STATUS_INCOMPLETE + "");
    	m_vCardStatusDesc.addElement(CARD_STATUS_INCOMPLETE_STR);
    	m_vCardStatusCode.addElement(CARD_STATUS_UNUSED + "");
    	m_vCardStatusDesc.addElement(CARD_STATUS_UNUSED_STR);
	}

	public Vector getCardStatusCodeVector() {
		return m_vCardStatusCode;
	}

  public Vector getCardStatusDescVector() {
    return m_vCardStatusDesc;
  }

  /**
   * Compares the char with the first character of each stored code, so every stored code must be
   * non-empty. For example, 'I' returns the incomplete label, and an unknown char returns an empty
   * string.
   */
  public String getCardStatusDesc(char cCardStatus) {
	  for (int i = 0; i < m_vCardStatusCode.size(); i++) {
		  if (cCardStatus == ((String) m_vCardStatusCode.elementAt(i)).charAt(0))
        return (String) m_vCardStatusDesc.elementAt(i);
	  }
    return "";
  }

  /**
   * Twelve pairs in list order, which differs from the declaration order of the constants: out of
   * print, then unavailable, then not published come last.
   */
  public void fillBoxStatusVectors() {
		if (m_vBoxStatusCode != null) return;
		m_vBoxStatusCode = new	Vector();
		m_vBoxStatusDesc = new Vector();

    	m_vBoxStatusCode.addElement(BOX_STATUS_EXPECTED + "");
    	m_vBoxStatusDesc.addElement(BOX_STATUS_EXPECTED_STR + "");
    	m_vBoxStatusCode.addElement(BOX_STATUS_ARRIVED + "");
    	m_vBoxStatusDesc.addElement(BOX_STATUS_ARRIVED_STR + "");
    	m_vBoxStatusCode.addElement(BOX_STATUS_PARTIAL + "");
    	m_vBoxStatusDesc.addElement(BOX_STATUS_PARTIAL_STR + "");
    	m_vBoxStatusCode.addElement(BOX_STATUS_MISSING + "");
    	m_vBoxStatusDesc.addElement(BOX_STATUS_MISSING_STR + "");
    	m_vBoxStatusCode.addElement(BOX_STATUS_BOUND + "");
    	m_vBoxStatusDesc.addElement(BOX_STATUS_BOUND_STR + "");
    	m_vBoxStatusCode.addElement(BOX_STATUS_TO_BIND + "");
    	m_vBoxStatusDesc.addElement(BOX_STATUS_TO_BIND_STR + "");
    	m_vBoxStatusCode.addElement(BOX_STATUS_BIND_PREP + "");
    	m_vBoxStatusDesc.addElement(BOX_STATUS_BIND_PREP_STR + "");
    	m_vBoxStatusCode.addElement(BOX_STATUS_REMOVED + "");
    	m_vBoxStatusDesc.addElement(BOX_STATUS_REMOVED_STR + "");
    	m_vBoxStatusCode.addElement(BOX_STATUS_BLANK + "");
    	m_vBoxStatusDesc.addElement(BOX_STATUS_BLANK_STR + "");
    	m_vBoxStatusCode.addElement(BOX_STATUS_OUT_OF_PRINT + "");
    	m_vBoxStatusDesc.addElement(BOX_STATUS_OUT_OF_PRINT_STR + "");
    	m_vBoxStatusCode.addElement(BOX_STATUS_UNAVAILABLE + "");
    	m_vBoxStatusDesc.addElement(BOX_STATUS_UNAVAILABLE_STR + "");
    	m_vBoxStatusCode.addElement(BOX_STATUS_NOT_PUBLISHED + "");
    	m_vBoxStatusDesc.addElement(BOX_STATUS_NOT_PUBLISHED_STR + "");
	}

	public Vector getBoxStatusCodeVector() {
		return m_vBoxStatusCode;
	}

  public Vector getBoxStatusDescVector() {
    return m_vBoxStatusDesc;
  }

  /**
   * Same first-character search as the card lookup. For example, 'M' matches index 3 and returns
   * the missing label, and an unknown char gives "".
   */
  public String getBoxStatusDesc(char cBoxStatus) {
	  for (int i = 0; i < m_vBoxStatusCode.size(); i++) {
		  if (cBoxStatus == ((String) m_vBoxStatusCode.elementAt(i)).charAt(0))
        return (String) m_vBoxStatusDesc.elementAt(i);
	  }
    return "";
  }

	/**
	 * Two pairs, 'c' then 'r', so index 0 of both lists is continue.
	 */
	public void fillRolloverVectors() {
		if (m_vRolloverCode != null) return;
		m_vRolloverCode = new	Vector();
		m_vRolloverDesc = new Vector();

		m_vRolloverCode.addElement(ROLLOVER_CONTINUE+ ""  )  ;
		m_vRolloverDesc.addElement(ROLLOVER_CONTINUE_STR)   ;
		m_vRolloverCode.addElement(ROLLOVER_RESTART+ "" )  ;
		m_vRolloverDesc.addElement(ROLLOVER_RESTART_STR) ;
	}

	public Vector getRolloverCodeVector() {
		return m_vRolloverCode;
	}

  public Vector getRolloverDescVector() {
    return m_vRolloverDesc;
  }

	/**
	 * Three pairs in the order n, a, r, so index 0 is numeric.
	 */
	public void fillEnumModeVectors() {
		if (m_vEnumModeCode != null) return;
		m_vEnumModeCode = new	Vector();
		m_vEnumModeDesc = new Vector();

		m_vEnumModeCode.addElement(ENUM_MODE_NUMERIC+ ""  );
		m_vEnumModeDesc.addElement(ENUM_MODE_NUMERIC_STR);
		m_vEnumModeCode.addElement(ENUM_MODE_ALPHA + ""  );
		m_vEnumModeDesc.addElement(ENUM_MODE_ALPHA_STR);
		m_vEnumModeCode.addElement(ENUM_MODE_ROMAN + ""  );
		m_vEnumModeDesc.addElement(ENUM_MODE_ROMAN_STR);
	}

	public Vector getEnumModeCodeVector() {
		return m_vEnumModeCode;
	}

  public Vector getEnumModeDescVector() {
    return m_vEnumModeDesc;
  }

	/**
	 * Box comes first here even though LINE is declared first, so index 0 of these lists is the
	 * box display.
	 */
	public void fillDisplayFmtVectors() {
		if (m_vDisplayFmtCode != null) return;
		m_vDisplayFmtCode = new	Vector();
		m_vDisplayFmtDesc = new Vector();

		m_vDisplayFmtCode.addElement(DISPLAY_FMT_BOX + ""  );
		m_vDisplayFmtDesc.addElement(DISPLAY_FMT_BOX_STR);
		m_vDisplayFmtCode.addElement(DISPLAY_FMT_LINE + ""  );
		m_vDisplayFmtDesc.addElement(DISPLAY_FMT_LINE_STR);
		m_vDisplayFmtCode.addElement(DISPLAY_FMT_MARC + ""  );
		m_vDisplayFmtDesc.addElement(DISPLAY_FMT_MARC_STR);
	}

	public Vector getDisplayFmtCodeVector() {
		return m_vDisplayFmtCode;
	}

  public Vector getDisplayFmtDescVector() {
    return m_vDisplayFmtDesc;
  }

  /**
   * Adds all three codes, then all three labels, in the same order n, a, d, so the indexes still
   * line up. Reordering one block without the other would mispair them.
   */
  public void fillHoldUpdModel() {
	  if (m_vHoldUpdCode != null) return;
	  m_vHoldUpdCode = new Vector();
	  m_vHoldUpdDesc = new Vector();

	  m_vHoldUpdCode.addElement(NEVER + "");
	  m_vHoldUpdCode.addElement(ALWAYS + "");
	  m_vHoldUpdCode.addElement(ALWAYS_WITH_DIALOG + "");
	  m_vHoldUpdDesc.addElement(NEVER_STR);
	  m_vHoldUpdDesc.addElement(ALWAYS_STR);
	  m_vHoldUpdDesc.addElement(ALWAYS_WITH_DIALOG_STR);
  }

  public Vector getHoldUpdDescVector() {
	  return m_vHoldUpdDesc;
  }

  public Vector getHoldUpdCodeVector() {
	  return m_vHoldUpdCode;
  }

	/**
	 * Returns the index of the first ASCII digit, or -1 when there is none. For example, "v.12"
	 * gives 2.
	 */
	private static int nextInt(final String s) {
		for (int i = 0; i < s.length(); i++) {
			if ((s.charAt(i) >= '0') && (s.charAt(i) <= '9'))
				return i;
		}
		return -1;
	}

	/**
	 * Returns the index of the first character that is not an ASCII digit, or -1 when the string
	 * is all digits or empty. For example, "12-15" gives 2.
	 */
	private static int nextChar(final String s) {
		for (int i = 0; i < s.length(); i++) {
			if ((s.charAt(i) < '0') || (s.charAt(i) > '9'))
				return i;
		}
		return -1;
	}

	/**
	 * Reads only a leading run of digits: "12ab" gives 12, while "a12", "" and null give 0.
	 */
	public static int parseInt(final String s) {
		if (s == null) return 0;

		int nOff;
		int nInt;

		nOff=nextInt(s);
		// The first digit must sit at index 0. nextInt returns -1 for an empty string or one with
		// no digits, which also fails this test, so those cases give 0 too.
		if (nOff != 0) return 0;

		try {
			nOff=nextChar(s);
			// No non-digit means the whole string is digits and is parsed as is; otherwise only
			// the prefix before the first non-digit is parsed.
			if (nOff < 0)
				nInt = Integer.parseInt(s);
			else
				nInt = Integer.parseInt(s.substring(0,nOff));
		} catch (final NumberFormatException n) {
			// A digit run too long for an int makes Integer.parseInt throw, and that case becomes
			// 0 here.
			nInt=0;
		}

		return nInt;
	}

	/**
	 * Returns the digit run numbered nCount from zero, skipping the text between runs. Trace "1.3"
	 * with nCount 1: the first pass finds "1" at index 0, which is not run 1, so the gap "." is
	 * skipped and i becomes 1. The next pass lands on "3" and returns 3. Too few runs gives 0, and
	 * so does a negative nCount.
	 */
	public static int parseInt(final String s, final int nCount) {
		if (s == null) return 0;

		int nOff;
		int i=0;
		String sTmp = s;

		while (true) {
			nOff=nextInt(sTmp);
			if (nOff < 0) return 0;
			sTmp = sTmp.substring(nOff);
			// Once sTmp starts at the wanted run, the one-argument parseInt reads only that run,
			// since it stops at the next non-digit.
			if (nCount == i) {
				return parseInt(sTmp);
			}

			nOff=nextChar(sTmp);
			// A string that ends inside a run has no further gap, so asking past the last run ends
			// here with 0. For example, "1.3" with nCount 2 stops here.
			if (nOff < 0) return 0;
			sTmp = sTmp.substring(nOff);
			i++;
		}
	}

	/**
	 * Walks the runs like parseInt(s, nCount), but when they run out it falls back to parseInt(s),
	 * the leading number of the whole string, instead of 0. So "5-9" with nCount 1 gives 9, and
	 * "7" with nCount 1 gives 7, letting a single value serve as both ends of a range. Text that
	 * does not start with a digit falls back to 0; for example, "v.7" with nCount 1 gives 0.
	 */
	public static int parseRange(final String s, final int nCount) {
		if (s == null) return 0;

		int nOff;
		int i=0;
		String sTmp = s;

		while (true) {
			nOff=nextInt(sTmp);
			if (nOff < 0) return parseInt(s);
			sTmp = sTmp.substring(nOff);
			if (nCount == i) {
				return parseInt(sTmp);
			}

			nOff=nextChar(sTmp);
			if (nOff < 0) return parseInt(s);
			sTmp = sTmp.substring(nOff);
			i++;
		}
	}

	/**
	 * Returns the first digit run wherever it starts, so "v.12" gives 12 here although
	 * parseInt("v.12") gives 0. A string with no digits falls back to parseInt(s) and gives 0.
	 */
	public static int parseRange(final String s) {
		return parseRange(s, 0);
	}



	/**
	 * Turns a one-char code into the one-character String form that the code Vectors hold; for
	 * example, 'E' gives "E".
	 */
	public static String toCode(final char cCode) {
		String sCode;
		sCode = "" + cCode;
		return sCode;
	}

	/**
	 * Reads the second number of the field's link subfield and makes it zero-based: content "1.3"
	 * gives 3 - 1 = 2. A missing link subfield gives -1. Content with no second number also gives
	 * -1, because parseInt returns 0 there.
	 */
	public static int parseSequence(final VarField fld) {
		int n = -1;
		final Subfield sfld = FieldUtils.getSubfield(fld, SFLD_LINK);
		if (sfld != null) {
			n = milserconst.parseInt(sfld.getContent(), 1) - 1;
		} 
		return n;
	}

	/**
	 * Reads the leading number of the link subfield, zero-based: "1.3" gives 0. A missing
	 * subfield, or content that does not start with a digit, gives -1.
	 */
	public static int parseLink(final VarField fld) {
		int n = -1;
		final Subfield sfld = FieldUtils.getSubfield(fld, SFLD_LINK);
		if (sfld != null) {
			n = milserconst.parseInt(sfld.getContent()) - 1;
		} 
		return n;
	}

	private static String m_sRoman[] = {"M", "D", "C", "L", "X", "V", "I"};
	private static String m_sNextRoman[] = {"C", "C", "X", "X", "I", "I", ""};
	private static int m_nRoman[] = {1000, 500, 100, 50, 10, 5, 1};
	private static int m_nNextRoman[] = {100, 100, 10, 10, 1, 1, 0};

	/**
	 * Greedy conversion from the largest numeral down: each step appends the numeral as many times
	 * as it fits, then tries the subtractive pair. Trace 1994: M leaves 994; 994 + 100 >= 1000
	 * adds CM and leaves 94; at C, 94 + 10 >= 100 adds XC and leaves 4; at V, 4 + 1 >= 5 adds IV
	 * and leaves 0, giving MCMXCIV. Zero or a negative value gives an empty string.
	 */
	public static String toRomanString(final int nRoman) {
		String sTmp = "";
		int nTmp = nRoman;

		for (int i = 0; i < m_nRoman.length; i++) {
			while (nTmp >= m_nRoman[i]) {
				sTmp += m_sRoman[i];
				nTmp -= m_nRoman[i];
			}

			// subtractive form, e.g. CM, XL, IV
			if (nTmp + m_nNextRoman[i] >= m_nRoman[i]) {
				sTmp += m_sNextRoman[i];
				sTmp += m_sRoman[i];
				nTmp -= (m_nRoman[i] - m_nNextRoman[i]);
			}

		}
		return sTmp;

	}

	/**
	 * Three distinct ints, 0, 1 and 2; they share values with the FUNCTION_ ids above but are
	 * separate constants.
	 */
	public static final int MILSER = 0;
	public static final int MILBIND = 1;
	public static final int MILCLAIM = 2;

}
