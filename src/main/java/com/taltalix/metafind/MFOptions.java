/*
 * Loads the MF_ settings once from a server data connection, checks a few of them, and keeps them
 * in two static tables that every instance shares. The tables are split by whether an option may
 * have language variants. Lookups fall back from account- and language-suffixed keys to the plain
 * key, then to built-in defaults, and a value that starts with '@' is read from the named file.
 * The constructor loads the two timeout maps before reading the options, because the timeout
 * checks and defaults use them. The class also builds readable query strings from index, term and
 * boolean lists.
 */
package com.taltalix.metafind;

import com.taltalix.AppContext;
import com.taltalix.milproto;
import com.taltalix.webapps.WebAppEnvVars;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**

 * MFOptions is used in conjunction with the wwwoptions file

 *

 */

public final class MFOptions {

    //Application defaults if wwwoption is not set.

    public static final String DEFAULT_LANGLIST = "eng";

    public static final String DEFAULT_ENCODING="utf-8";



    /**
     * Pipe-separated entries, each "index,label". The first entry's index is what
     * getDefaultSearchIndex returns when its flag is set, here "Keywords".
     */
    public static final String DEFAULT_SEARCHINDEX="Keywords,Keywords|:CREATOR,Author|:TITLE,Title|:SUBJECT,Subject";

    /**
     * Two parts split by '|': a comma list of page-size choices, then the default size.
     * checkPageLimit and getDefaultPageLimit both depend on this two-part shape.
     */
    public static final String DEFAULT_PAGELIMIT="5,10,25,50|10";

    public static final String DEFAULT_LANGUAGE="eng,English";

    /**
     * Each entry pairs a stylesheet file name with its display label, in the same "value,label"
     * form that getOptionAsMap parses.
     */
    public static final String DEFAULT_RECORD_VIEW="MFRecordBrief2HTML.xsl,Brief Record Detail|MFRecordFull2HTML.xsl,Full Record Detail";

    public static final String DEFAULT_SORT="none,(none)|ICERankingKeyTitle,Title|ICERankingKeyAuthor,Author|ICERankingKeyDate,Date|ICERankingKeySource,Resource";

    public static final String DEFAULT_DUPES="none,(none)|ICEKeyTitle3111,Title|ICEKeyURL,URL|ICEKeyField:IDR:IDENTIFIER[@scheme='ISSN'],ISSN|ICEKeyField:IDR:IDENTIFIER[@scheme='ISBN'],ISBN";

    public static final int DEFAULT_PAGELIMIT_NBR = 10;

    /**
     * Upper bound used by checkPageLimit: a page-size choice above 100 is dropped from the list.
     */
    public static final int MAX_PAGELIMIT_NBR = 100;

    /**
     * Returned by hasDefault for a missing MF_SCREEN_TIMEOUT_MARGIN. That path does not pass
     * through checkTimeoutMargin.
     */
    public static final String DEFAULT_TIMEOUT_MARGIN="15";

    /**
     * One of the two values that checkSortOrder accepts; the other is "sortorder", compared
     * without regard to case.
     */
    public static final String DEFAULT_SORT_ORDER = "alpha";

    public static final String DEFAULT_SORT_OPTIONS = "title,Title|creator,Author|date,Date|retrieved,Retrieved Order";



    /**
     * Log4j logger shared by all instances; debug dumps, load messages and validation errors go
     * here.
     */
    private static Logger mLog = Logger.getLogger(MFOptions.class.getName());

    public static String getVersion()

    {

        return "320.73";

    }



    private static final String WWWOPTION_PREFIX ="MF_";

    private static final String DEFAULT_TIMEOUT_MESSAGE =

           "If you need additional time, please click to extend your session, "+

           "otherwise you will be logged off your current session automatically.";





    private static final String DEFAULT_NORESOURCE_MESSAGE =

           "Select at least one resource.";

    private static final String DEFAULT_EMPTYTERMS_MESSAGE =

           "No empty terms allowed.";



    private static final String DEFAULT_EMPTYTERMBEFORENONEMPTYTERM_MESSAGE =

           "No empty term allowed before a non-empty term.";



    public static final String DEFAULT_PVERIFY_NONAME_MSG=

           "You must enter a name to login.";

    public static final String DEFAULT_PVERIFY_NOBARCODE_MSG=

           "You must enter a barcode to login.";



    public static final String DEFAULT_PVERIFY_NOPIN_MSG=

           "You must enter a PIN  to login.";



    public static final String DEFAULT_PVERIFY_INVALID_MSG=

           "Sorry, the information you submitted was invalid. "+

           "Please try again.";



    public static final String DEFAULT_MFACCESS_BLOCKED_IP_MSG=

           "Sorry, this computer is not allowed to access federated searching.";



    public static final String DEFAULT_MFACCESS_BLOCKED_NETACCESS_MSG=

           "Sorry, this computer is not allowed to access federated searching on this network.";



    public static final String DEFAULT_MFACCESS_BLOCKED_ACCOUNT_MSG=

           "Sorry, this computer is not allowed to access the selected federated searching account.";



    public static final String DEFAULT_MFACCESS_BLOCKED_SRVC_LVL_MSG=

           "Sorry, you do not have a high enough service level to access this federated searching account.";



    public static final String DEFAULT_MFACCESS_BLOCKED_PTYPE_MSG=

           "Sorry, your patron type is blocked from accessing this federated searching account.";



    public static final String DEFAULT_MFACCESS_BLOCKED_HOMELIB_MSG=

           "Sorry, patrons from your home library are blocked from accessing this federated searching account.";



    private static final String DEFAULT_MFFAVSGROUP_MESSAGE =

           "You must have at least one resource selected before saving.";



    /* for user info */

    private static final String DEFAULT_MF_LOGGED_IN_MSG =

           "You are logged into %0 as %1";

    private static final String DEFAULT_SCREEN="Simple";

    private static final String DEFAULT_RESULTS_SCREEN="Standard";

    private static final String DEFAULT_RESULTS_VIEW="tabbed,Tabbed|standard,Standard";

    private static final String DEFAULT_SCREEN_TIMEOUT_URL="/search";

    private static final String DEFAULT_ICON_STOP="Stop";

    private static final String DEFAULT_ICON_HELP="Help";

    private static final String DEFAULT_ICON_NEWSEARCH="New Search";

    private static final String DEFAULT_ICON_SEARCH="Search";

    private static final String DEFAULT_ICON_SIMPLESEARCH="Simple Search";

    private static final String DEFAULT_ICON_ADVANCEDSEARCH="Advanced Search";

    private static final String DEFAULT_ICON_TABBEDSEARCH="Tabbed Search";

    private static final String DEFAULT_ICON_NEXT="Next";

    private static final String DEFAULT_ICON_PREV="Prev";

    private static final String DEFAULT_ICON_PATSUBMIT="Submit";



    // an option value starting with this character names a file holding the value

    private static final char FILE_INDICATOR='@';





    /**
     * Options that have no language variants, keyed by upper-cased, trimmed name. A Hashtable
     * rejects null keys and values, so a value must be non-null before it is stored.
     */
    private static final Map mOptionMap = new Hashtable();

    /**
     * Options that may have language variants, including suffixed keys such as a name followed by
     * "_FRE". getValue picks this table or the other one through isLangable.
     */
    private static final Map mOptionMapLang = new Hashtable();



    /**
     * Set by either getInstance; the one-argument form replaces it on every call.
     */
    private static MFOptions mInstance = null;

    private static MFICECoreMap mICECore = null;

    private static MFMusePeerMap mMusePeer = null;

    /**
     * Result of the most recent readFromFile. Both getInstance methods log a fatal message while
     * it is false, but they still return the instance.
     */
    private static boolean mReadOK = false;



    /**
     * Name prefixes, not exact names. isLangable uses startsWith, so "MF_SCREEN_TIMEOUT" also
     * covers MF_SCREEN_TIMEOUT_URL, MF_SCREEN_TIMEOUT_MSG and MF_SCREEN_TIMEOUT_MARGIN.
     */
    private static List mNotLangableOptions = new ArrayList();

    private static List mNotAccountableOptions = new ArrayList();



    /**
     * Language list text from the server reply. It must be set before MF_LANGUAGE is processed,
     * because checkLanguages searches it.
     */
    private static String mIIILangList;



    /* init Lists */

    static {



        mNotLangableOptions.add("MF_LANGUAGE");

        mNotLangableOptions.add("MF_SEARCHRESULTSSCREEN");



        mNotLangableOptions.add("MF_STYLESHEET");

        mNotLangableOptions.add("MF_CHARSET");

        mNotLangableOptions.add("MF_SCREEN_TIMEOUT");

        mNotLangableOptions.add("MF_SCREEN_TIMEOUT_MARGIN");

        mNotLangableOptions.add("MF_RETURN");

        mNotLangableOptions.add("MF_JAVASCRIPT");

        mNotLangableOptions.add("MF_SORT_PREFERENCE");

        // Listed so the value stored by addFakeWwwoptionVerifypatronCheckName through putOption is
        // looked up in mOptionMap, the table it is written to.
        mNotLangableOptions.add("MF_FAKE_VERIFYPATRON_IND6");



        mNotAccountableOptions.add("dummy");



    }               



    /** private constructor */

    private MFOptions(String sFileName)

    {

        // The timeout maps are fetched before readFromFile, because checkTimeout and
        // checkTimeoutMargin read them while each option line is processed.
        if (mICECore == null)

        {

            mICECore = MFICECoreMap.getInstance();

        }



        if (mMusePeer == null)

        {

            mMusePeer = MFMusePeerMap.getInstance();

        }



        // Reading comes first; the verifypatron flag is added afterwards whether or not the read
        // succeeded.
        mReadOK = readFromFile(sFileName);

        addFakeWwwoptionVerifypatronCheckName(); 

    }



    /** singleton pattern */

    public static synchronized MFOptions getInstance(String sWwwOptionsFileName)

    {

        // A new instance is built and the options are reloaded on every call. The static tables
        // are not cleared, so keys from an earlier load remain unless the new file redefines them.
        mInstance = new MFOptions(sWwwOptionsFileName);



        if ( ! mReadOK )

        {

            mLog.fatal("Could not read options "+sWwwOptionsFileName);

        }



        return (mInstance);

    }



    public static synchronized MFOptions getInstance()

    {

        // Created on first use with a null name, which makes readFromFile fall back to the screens
        // directory.
        if (mInstance == null)

        {

            mInstance = new MFOptions(null);

        }



        if ( ! mReadOK )

        {

            mLog.fatal("Could not read options");

        }



        return (mInstance);

    }



    public String getFilename()

    {

        // Path chosen by readFromFile: either the given name or the screens-directory default.
        return( mFileName );

    }



    public int getLength() {

        // Total entries across both tables, suffixed variants included; readFromFile logs an error
        // when this is zero.
        return mOptionMap.size() + mOptionMapLang.size();

    }



    public String toString()

    {

        return ("MFOptions contains "+mOptionMap.size()+" unlanged and "+mOptionMapLang.size()+" langed options");

    }



    public boolean exists(String name) {

        // getOption passes through hasDefault, which turns a missing value into a built-in default
        // or "". So for a non-null name this returns true; only a null name gives false.
        String value = getOption(name);

        if (value == null)

            return false;

        else

            return true;

    }



    /**
     * All paths of the three-argument getOption end in getOption(String), so the same rule holds:
     * false only when name is null.
     */
    public boolean exists(String name, String sLanguage, String sAccountID) {

        String value = getOption(name, sLanguage, sAccountID);

        if (value == null)

            return false;

        else

            return true;

    }



    /**

     * Search the options in MFOptions for the requested

     * option name.

     *

     * @param String theOption the option name being searched

     * @return HashMap where key=1st token in the each section of the option, up to first comma

     * and value = 2nd token in the each section of the option, after first comma and up to

     * next vertical bar.

     *

     * Example: MF_LANGUAGE=eng,English|fre,French would return a HashMap with 2 items

     * where eng -> English and fre -> French

     */

    public HashMap getOptionAsMap(String theOption, String sLanguage, String sAccountID) {



        // Returns null only when theOption is null or the lookup yields null.
        if (theOption != null) {

            String option = getOption(theOption, sLanguage, sAccountID);



            if (option != null) {



                HashMap hMap = new HashMap();



                StringTokenizer tokens = new StringTokenizer(option, "|");



                while (tokens.hasMoreTokens()) {

                    String nextToken = tokens.nextToken();

                    // The split is at the first comma, so "a,b,c" maps "a" to "b,c". A segment
                    // with no comma is skipped, and a repeated key keeps the last value.
                    int index = nextToken.indexOf(',');



                    if (index > -1) {

                        String first =   nextToken.substring(0, index).trim();

                        String second =   nextToken.substring(index+1).trim();

                        hMap.put(first,second);

                    }

                }



                return hMap;

            }

        }



        return null;

    }



    /**
     * Options without language variants try NAME_ACCOUNT first and then NAME. Options with
     * language variants go through getOptionMultiLang. Names are upper-cased and trimmed before
     * lookup.
     */
    public String getOption(String name, String sLanguage, String sAccountID) {

        String value = null;



        if (name != null) {

            if (!isLangable(name)) {



                if (sAccountID != null) {



                    value = getOption((name.toUpperCase()).trim() + "_" + sAccountID.trim());



                    // A suffixed name is not in hasDefault's list, so a missing NAME_ACCOUNT comes
                    // back as "" and triggers this fallback. Example: MF_CHARSET with account "12"
                    // tries MF_CHARSET_12, gets "", then returns the stored MF_CHARSET or "utf-8".
                    if ((value == null) || (value.length() == 0)){

                        value = getOption((name.toUpperCase()).trim());



                    }

                } else {

                    value = getOption((name.toUpperCase()).trim());

                }

            } else {

                if (sLanguage != null) {

                    // The language is normalised here and again inside getOptionMultiLang, so
                    // either caller can pass any case.
                    sLanguage = (sLanguage.toUpperCase()).trim();

                }



                value = getOptionMultiLang((name.toUpperCase()).trim(), sLanguage, sAccountID);

            }

        }



        return(value);

    }



    /**
     * Same routing as the three-argument form, but without an account level.
     */
    public String getOption(String sName, String sLanguage) {

        String value = null;



        if (sName != null) {

            if (!isLangable(sName)) {

                value = getOption((sName.toUpperCase()).trim());

             } else {

                if (sLanguage != null) {

                    sLanguage = (sLanguage.toUpperCase()).trim();

                }



                value = getOptionMultiLang((sName.toUpperCase()).trim(), sLanguage);

            }

        }



        return(value);

    }



    /**
     * Every public lookup ends here. hasDefault compares the name exactly as given, so
     * "mf_charset" with nothing stored returns "" even though getValue upper-cases the key.
     */
    public String getOption(String sName) {



        String sValue = getValue(sName);

        sValue = hasDefault(sValue, sName);



        return (sValue);



    }



    /**

     * Like getOption, but without falling back to the built-in defaults

     */

    public String getOptionTokenDefault(String sName) {



        // Returns the raw stored value, or an explanatory message instead of null, so a screen can
        // show the message in place of the option. An empty stored value is returned as "".
        String sValue = getValue(sName);

        if (sValue == null){

            return("wwwoption "+sName+" is not defined.");

        }



        return (sValue);

    }



    private String getValue(String sName){

        String value = null;



        if (sName != null) {

            // isLangable is called with the name before it is upper-cased. A lower-case name
            // therefore matches no prefix and is looked up in mOptionMapLang.
            if (isLangable(sName)){

                value = (String) mOptionMapLang.get((sName.toUpperCase()).trim());

            } else {

                value = (String) mOptionMap.get((sName.toUpperCase()).trim());

            }



            // Only a non-empty value whose first character is '@' is treated as a file reference.
            // The rest of the value is the file name, and the file is read again on every lookup.
            if ((value != null) && (value.length() > 0) && (value.charAt(0) == FILE_INDICATOR)){

                String fileName = value.substring(1);

                value = MFFileUtil.getFileContentsAsString(fileName, true);

            }

        }



        return value;

    }



    /**
     * Keys are tried in this order: NAME_LANG_ACCOUNT, then NAME_LANG, then NAME. Example: "fre"
     * with account "a1" tries MF_SEARCHINDEX_FRE_A1, then MF_SEARCHINDEX_FRE, then MF_SEARCHINDEX.
     * NAME_ACCOUNT alone is not tried when a language is given.
     */
    public String getOptionMultiLang(String sName, String sLanguage, String sAccountID) {

        String sValue = null;



        // find the value somewhere in the hash table.

        // First try for a language specific value including the accountID

        // then without the accountID, then try for a default value

        String newName = null;



        if (sName != null) {

            // With no language, newName equals sName, so the steps become NAME_ACCOUNT, NAME,
            // NAME.
            if (sLanguage == null) {

                newName = sName;

            } else {

                newName = sName + "_" + (sLanguage.toUpperCase()).trim();

            }



            // get the records if the accountID is specified

            if (sAccountID != null) {

                sValue = getOption(newName + "_" + (sAccountID.toUpperCase()).trim());

            }



            // Suffixed names get "" from hasDefault, not null, so the length test is what moves
            // the search on. Only the final plain-name step can pick up a built-in default.
            if ((sValue == null) || (sValue.length() == 0)){

                sValue = getOption(newName);

            }



            if ((sValue == null) || (sValue.length() == 0)){

                sValue = getOption(sName);

            }

        }



        return(sValue);

    }



    public String getOptionMultiLang(String name, String sLanguage) {

        String value = null;



        // find the value somewhere in the hash table.

        String newName = null;



        if (name != null) {

            if (sLanguage == null) {

                 newName = name;

            }

            else

            {

                newName = name + "_" + (sLanguage.toUpperCase()).trim();

            }



            // Two steps: NAME_LANG, then NAME, which is where a built-in default can apply.
            value = getOption(newName);

            if ((value == null) || (value.length() == 0))

            {

                value = getOption(name);

            }



        }



        return(value);

    }



    /** return the nth parameter of a pipe delimited option */

    public String getOptionParam(String name, int which) {



        // Example: for "5,10,25,50|10", which = 2 returns "10".
        return getOptionParam(name, "|", which);



    }



    /** return the nth parameter of  a delimited option */

    public String getOptionParam(String name, String delim, int which) {



        String value = getOption(name);



        // When which is zero or negative, or larger than the number of parameters, the whole value
        // is returned. Example: "5,10,25,50|10" with which = 3 returns the full string.
        if (which > 0) {



            int i = 0;

            StringTokenizer tokens = new StringTokenizer(value, delim);



            while (tokens.hasMoreTokens()) {

                String param = tokens.nextToken();

                i++;

                if (i == which) {

                    return param;

                }

            }



        }



        return value;

    }



    /**
     * Equality and the hash use only mKeyName. Any other object equals this one when its toString
     * matches mKeyName.
     */
    public boolean equals(Object o) {

        if (o == null) {

          return false;

        }

        if (o instanceof MFOptions) {

          return Objects.equals(mKeyName, ((MFOptions)o).mKeyName);

        }

        return (mKeyName != null) && mKeyName.equals(o.toString());



    }



    public int hashCode() {

        return Objects.hashCode(mKeyName);

    }



    /**
     * Only the first character is checked. "yes", "True" and "1" give true; "no", "0" and "" give
     * false; "10" also gives true.
     */
    public boolean isTrue(String value) {

        boolean rtn = false;



        if ((value != null) && (value.length() > 0)) {

            if ((value.charAt(0) == 'y') || (value.charAt(0) == 'Y') ||

                (value.charAt(0) == 't') || (value.charAt(0) == 'T') ||

                (value.charAt(0) == '1')) {

                rtn = true;

            }

        }



        return rtn;



    }



    /**
     * Returns the smaller of the two maps' timeout intervals, or 0 when either map is missing.
     * Example: 1800 and 1200 give 1200.
     */
    public int getShortestMuseTimeout() {

            int rtn = 0;



            // need to set timeout to the smaller of the ICE and MUSE timeouts

            if ((mICECore != null) && (mMusePeer != null)) {

                int iceTimeout = mICECore.getTimeoutInterval();

                int museTimeout = mMusePeer.getTimeoutInterval();



                if (iceTimeout > museTimeout) {

                    rtn = museTimeout;

                } else {

                    rtn = iceTimeout;

                }



            }



            return rtn;

    }



    /**
     * Writes both option tables to the debug log. The static dump(Map, String) further down prints
     * to standard output instead.
     */
    public void dump(){

        Iterator iter = mOptionMap.keySet().iterator();

        String keyword;



        mLog.debug("MFOptions.dump, Begin mOptionMap");



        while (iter.hasNext()) {

            keyword = (String)iter.next();



            mLog.debug("key: "+keyword+" value: "+mOptionMap.get(keyword));

        }



        iter = mOptionMapLang.keySet().iterator();

        mLog.debug("MFOptions.dump, Begin mOptionMapLang");



        while (iter.hasNext()) {

            keyword = (String)iter.next();



            mLog.debug("key: "+keyword+" value: "+mOptionMapLang.get(keyword));

        }



    }





    /**
     * Fixed values, not read from the options.
     */
    public String getDefaultBooleanOrder() {



        return "0";



    }



    public String getDefaultBoolean1() {



        return "AND";



    }



    public String getDefaultBoolean2() {



        return "AND";



    }



    /**
     * With flag false, returns the whole MF_SEARCHINDEX value. With flag true, returns the index
     * part of the first entry, e.g. "Keywords" for the default.
     */
    public String getDefaultSearchIndex(String sLanguage, String sAccountID,

                                        boolean flag){

        String value = getOption("MF_SEARCHINDEX", sLanguage, sAccountID);



        // try to get default if none is found

        if (value == null) {

            value = "Keywords,Keywords|:CREATOR,Author|:TITLE,Title|:SUBJECT,Subject";

        }



        if (flag) {



          StringTokenizer tokens = new StringTokenizer(value, "|");

          String nextToken = tokens.nextToken();

          int index = nextToken.indexOf(',');



          if (index > -1) {

            value = nextToken.substring(0, index).trim();

          }

        }



        return value;



    }



    /**
     * With flag set, returns the text after the first '|', e.g. "10" for "5,10,25,50|10"; this
     * assumes the value has that second part.
     */
    public String getDefaultPageLimit(String sLanguage, String sAccountID, boolean flag) {



        String value = getOption("MF_PAGELIMIT", sLanguage, sAccountID);



        // try to get default if none is found

        if (value == null) {

            value = "5,10,25,50|10";

        }



        if (flag) {



          StringTokenizer tokens = new StringTokenizer(value, "|");

          tokens.nextToken();

          value = tokens.nextToken();

        }



        return value;



    }



    /**
     * With flag set, returns the first entry's code. A stored value from checkLanguages starts
     * with '|', as in "|eng,English", but StringTokenizer skips the empty leading token, so "eng"
     * is still found.
     */
    public String getDefaultLanguage(boolean flag){

        String value = getOption("MF_LANGUAGE");



        // try to get default if none is found

        if (value == null) {

            value = "eng,English";

        }



        if (flag) {



            StringTokenizer tokens = new StringTokenizer(value, "|");

            String nextToken = tokens.nextToken();

            int index = nextToken.indexOf(',');



            if (index > -1) {

                value = nextToken.substring(0, index).trim();

            }

        }



        return value;

    }



    /**
     * Starts from index+term, then replaces it with "label:term", or just the term for Keywords,
     * when the index matches an entry. Example: ":TITLE" with "gone with wind" gives Title:"gone
     * with wind". sTerm must not be null.
     */
    public String getDisplayForSearchIndex(String sLanguage,

                                           String sAccountID,

                                           String sIndex,

                                           String sTerm) {



        String sRtnQuery = sTerm;



        if (sIndex != null) {

            if (sIndex.length() > 0) {

                // This raw index+term form is returned unquoted when no MF_SEARCHINDEX entry
                // matches sIndex.
                sRtnQuery = sIndex + sTerm;

            }

        }



        String  sValue = getOption("MF_SEARCHINDEX", sLanguage, sAccountID);

        if (sValue == null) {

            sValue = "Keywords,Keywords|:CREATOR,Author|:TITLE,Title|:SUBJECT,Subject";

        }



        int nTerm = sTerm.indexOf(' ');

        // A term containing a space is wrapped in double quotes before it goes into the labelled
        // result.
        if (nTerm > -1) {

            sTerm = "\"" + sTerm + "\"";

        }



        StringTokenizer tokens = new StringTokenizer(sValue, "|");

        while (tokens.hasMoreTokens()) {

            String nextToken = tokens.nextToken();



            int index = nextToken.indexOf(',');



            if (index > -1) {

                // sValue is reused for the current entry's index code. The tokenizer already holds
                // the full string, so this does not change the loop.
                sValue = nextToken.substring(0, index).trim();

                String sLabel = nextToken.substring(index + 1).trim();



                if (sIndex != null) {

                    if(sIndex.length() > 0) {



                        if (sValue.equals(sIndex)) {

                            if (sValue.equals("Keywords")) {

                                sRtnQuery = sTerm;

                            } else {

                                sRtnQuery = sLabel + ":" +  sTerm;

                            }

                        }

                    }

                }



            }

        }



        return sRtnQuery;



    }



    /**
     * Builds a three-clause display string. It only uses the lists when there are exactly three
     * indexes, three terms and two booleans; otherwise blanks are used. sOrder "1" groups on the
     * right, as in t1 B1 (t2 B2 t3); any other order groups on the left, as in (t1 B1 t2) B2 t3.
     */
    public String getDisplayForSearchIndex(String sLanguage,

                                           String sAccountID,

                                           String sOrder,

                                           List sIndexes,

                                           List sTerms,

                                           List sBools,

                                           boolean fQuote) {



        String sValue = getOption("MF_SEARCHINDEX", sLanguage, sAccountID);



        String sDisplayIndex1 = "";

        String sDisplayIndex2 = "";

        String sDisplayIndex3 = "";



        if (sValue == null) {

            sValue = "Keywords,Keywords|:CREATOR,Author|:TITLE,Title|:SUBJECT,Subject";

        }



        // Indexes are used as Terms get processed

        int nIndex = 0;

        if (sIndexes != null) {

            nIndex = sIndexes.size();

        }



        String sIndex1 = "";

        String sIndex2 = "";

        String sIndex3 = "";



        // Any count other than 3 leaves all three indexes blank, so no labels are added.
        if (nIndex == 3) {

            sIndex1 = (String) sIndexes.get(0);

            sIndex2 = (String) sIndexes.get(1);

            sIndex3 = (String) sIndexes.get(2);

        }



        // Look up the display label for each index

        StringTokenizer tokens = new StringTokenizer(sValue, "|");



        while (tokens.hasMoreTokens()) {

             String nextToken = tokens.nextToken();

             int index = nextToken.indexOf(',');



             if (index > -1) {

                 sValue = nextToken.substring(0, index).trim();

                 String sLabel =  nextToken.substring(index + 1).trim();



                 if (sIndex1 != null) {

                      if (sIndex1.length() > 0) {

                          if (sValue.equals(sIndex1)) {

                                // Keywords gets no prefix. Example: indexes [":TITLE", "Keywords",
                                // ":CREATOR"] give prefixes "Title:", "" and "Author:".
                                if (!sValue.equals("Keywords")) {

                                      sDisplayIndex1 = sLabel + ":";

                                }

                          }

                      }

                 }



                 if (sIndex2 != null) {

                      if (sIndex2.length() > 0) {

                          if (sValue.equals(sIndex2)) {

                                if (!sValue.equals("Keywords")) {

                                      sDisplayIndex2 = sLabel + ":";

                                }

                          }

                      }

                 }



                 if (sIndex3 != null) {

                       if (sIndex3.length() > 0) {

                            if (sValue.equals(sIndex3)) {

                                 if (!sValue.equals("Keywords")) {

                                     sDisplayIndex3 = sLabel + ":";

                                 }

                            }

                       }

                 }



             }

        } // End of while



        // Terms are used as Indexes are processed

        int nTerms = 0;

        if (sTerms != null) {

            nTerms = sTerms.size();

        }



        String sTerm1 = "";

        String sTerm2 = "";

        String sTerm3 = "";



        // Like the indexes, terms are used only when exactly three are given.
        if (nTerms == 3) {

            sTerm1 = (String) sTerms.get(0);

            sTerm2 = (String) sTerms.get(1);

            sTerm3 = (String) sTerms.get(2);

        }



        String sRtnQuery =  sTerm1 + sTerm2 + sTerm3;



        // Processing Bools

        int nBools = 0;

        if (sBools != null) {

            nBools = sBools.size();

        }



        String sBool1 = "";

        String sBool2 = "";



        // Exactly two booleans are needed; otherwise they are blank, leaving double spaces between
        // terms.
        if (nBools == 2) {

            sBool1 = (String) sBools.get(0);

            sBool2 = (String) sBools.get(1);

        }



        if (fQuote) {

          // indexOf runs on the term before the null test, so the terms must not be null here.
          // They are "" when unset.
          int nTerm1 = sTerm1.indexOf(' ');

          if (nTerm1 > -1 && sTerm1 != null && sTerm1.length() > 0)

          {

            sTerm1 = "\"" + sTerm1 + "\"";

          }



          int nTerm2 = sTerm2.indexOf(' ');

          if (nTerm2 > -1 && sTerm2 != null && sTerm2.length() > 0)

          {

            sTerm2 = "\"" + sTerm2 + "\"";

          }



          int nTerm3 = sTerm3.indexOf(' ');

          if (nTerm3 > -1 && sTerm3 != null && sTerm3.length() > 0)

          {

            sTerm3 = "\"" + sTerm3 + "\"";

          }

        }



        if ((sOrder != null) && (sOrder.trim().equals("1")))

        {



            // The shape depends on which trailing terms are empty. If term3 is set, all three are
            // used even when term2 is empty. Example with order "1", terms cats, dogs and smith,
            // and AND/OR: "Title:cats AND (dogs OR Author:smith)".
            if (sTerm3 != null && sTerm3.length() > 0)

            {

                sRtnQuery = sDisplayIndex1 + sTerm1 +

                            " " + sBool1 + " " +

                            "(" +

                            sDisplayIndex2  + sTerm2 +

                            " " + sBool2 + " " +

                            sDisplayIndex3 + sTerm3 +

                            ")";

            } else if (sTerm2 != null && sTerm2.length() > 0) {

                sRtnQuery = sDisplayIndex1 + sTerm1 +

                            " " + sBool1 + " " +

                            "(" +

                            sDisplayIndex2  + sTerm2 +

                            ")";



            } else {

                sRtnQuery = sDisplayIndex1 + sTerm1;

            }

        } else {



            // The same inputs with any other order give "(Title:cats AND dogs) OR Author:smith".
            if (sTerm3 != null && sTerm3.length() > 0) {

                sRtnQuery = "(" +

                            sDisplayIndex1 + sTerm1 +

                            " " + sBool1 + " " +

                            sDisplayIndex2  + sTerm2 +

                            ")" +

                            " " + sBool2 + " " +

                            sDisplayIndex3 + sTerm3;

            } else if (sTerm2 != null && sTerm2.length() > 0) {

                sRtnQuery = "(" +

                            sDisplayIndex1 + sTerm1 +

                            " " + sBool1 + " " +

                            sDisplayIndex2  + sTerm2 +

                            ")";



            } else {

                // A single term is still wrapped in parentheses in this ordering, e.g.
                // "(Title:cats)".
                sRtnQuery =   "(" + sDisplayIndex1 + sTerm1 + ")";

            }



        }



        return sRtnQuery;



    }



    /**
     * The key is upper-cased and trimmed so it matches getValue's normalisation. The value is
     * stored as given, whereas putOptionLang also trims it.
     */
    private void putOption(String mKeyName, String  mKeyValue) {

        mOptionMap.put(mKeyName.toUpperCase().trim(), mKeyValue);

    }



    private void putOptionLang(String mKeyName, String  mKeyValue) {

        mOptionMapLang.put(mKeyName.toUpperCase().trim(), mKeyValue.trim());

    }



    /**
     * Only the first character is tested, so "9abc" counts as a digit. The string must not be
     * empty.
     */
    private boolean isDigit(String value) {

        if ((value.charAt(0) >= '0') && (value.charAt(0) <= '9')) {

            return true;

        } else {

            return false;

        }

    }



    /**
     * Tests only whether the first character is an ASCII letter; an empty string is not allowed.
     */
    private boolean isAlpha(String value) {

        if (((value.charAt(0) >= 'A') && (value.charAt(0) <= 'Z')) ||

            ((value.charAt(0) >= 'a') && (value.charAt(0) <= 'z'))) {

            return true;

        } else {

            return false;

        }

    }



    /**
     * Asks the server for the options file over a data connection. The reply map supplies "cwd",
     * "iiilanglist" and "wwwoptions", the last being a list of "KEY=value" lines. Returns false
     * only when that list is absent; an empty result is logged but still counts as read.
     */
    private boolean readFromFile(String sFileName) {

        String    sReadLine;



        if ((sFileName != null) && (sFileName.length() != 0)) {

            mFileName = sFileName;

        } else {

            mFileName = MFDirectoryUtil.getScreensDirectory()+ "wwwoptions";

        }



        // request is just the filename we want, as a parameter

        milproto milprotoCon = milproto.getDataConnection();

        // Only the file name is sent; the server reads the file and returns its lines.
        milproto.Request req = new milproto.Request("get_mf_wwwoptions");

        req.put("set_wwwoptions_file_name", mFileName);



        Map mapOptions = milprotoCon.sendPost(req);



        String sCWD = (String)mapOptions.get("cwd");

        AppContext appContext = AppContext.getAppContext();



        mLog.info("Loading wwwoptions from '" + appContext.getServerIP() +

                  ":" + appContext.getServerPort() +

                  "' + '" + sCWD + "' + '" + mFileName + "'");



        // The whole reply is printed to standard output before it is parsed.
        dump(mapOptions, "MFOptions mapOptions dump");



        /* get the iiilanglist and save it as a class level variable for

         * use in checkLanguages

         */

        mIIILangList = (String)mapOptions.get("iiilanglist");

        if (mIIILangList == null) {

            mLog.debug("iiilanglist is null -- setting to eng");

            // With no list from the server, only "eng" passes checkLanguages, so other languages
            // are dropped from MF_LANGUAGE.
            mIIILangList = "eng";

        }



        List listWwwoptionsEncoded = (List)mapOptions.get("wwwoptions");

        if (listWwwoptionsEncoded == null) {

            mLog.error("readFromFile listWwwoptionsEncoded is null");

            return false;

        }



        Iterator iter = listWwwoptionsEncoded.iterator();

        while (iter.hasNext()) {

            sReadLine = (String)iter.next();

            // Lines are processed in file order, so a later duplicate key overwrites an earlier
            // one. checkTimeoutMargin also sees whatever MF_SCREEN_TIMEOUT has been stored so far.
            processOption(sReadLine);

        }



        if (getLength() <= 0) {

            mLog.error("readFromFile there are no MFUI related options in"+mFileName);

        }



        return true;

    }





    private boolean isAccountable(String sName) {

        if ( null == sName )

        {

            return(false);

        }



        ListIterator iter = mNotAccountableOptions.listIterator();



        while (iter.hasNext())

        {

        }



        return true;

    }





    /**
     * Applies only when the value is null or "", and only for these exact names, compared
     * case-sensitively. Suffixed names get nothing from here.
     */
    private String hasDefault(String value, String name) {

        if ( (value == null) || (value.equals("")) )

        {

            if ( name.equals("MF_LANGUAGE") )

            {

                value = DEFAULT_LANGUAGE;

            }

            else if ( name.equals("MF_SEARCHINDEX") )

            {

                value = DEFAULT_SEARCHINDEX;

            }

            else if ( name.equals("MF_PAGELIMIT") )

            {

                value = DEFAULT_PAGELIMIT;

            }

            else if ( name.equals("MF_CHARSET") )

            {

                value = DEFAULT_ENCODING;

            }

            else if ( name.equals("MF_NORESOURCE_MSG") )

            {

                value = DEFAULT_NORESOURCE_MESSAGE;

            }

            else if ( name.equals("MF_EMPTYTERMS_MSG") )

            {

                value = DEFAULT_EMPTYTERMS_MESSAGE;

            }

            else if ( name.equals("MF_MFFAVSGROUP_MSG") )

            {

                value = DEFAULT_MFFAVSGROUP_MESSAGE;

            }

            else if ( name.equals("MF_SEARCHRESULTSSCREEN") )

            {

                value = DEFAULT_RESULTS_SCREEN;

            }

            else if ( name.equals("MF_RESULTSVIEW") )

            {

                value = DEFAULT_RESULTS_VIEW;

            }

            else if ( name.equals("MF_SCREEN_TIMEOUT") )

            {

                // Computed on each lookup as the shorter timeout less 60. Example: 1800 and 1200
                // give "1140".
                value = String.valueOf(getShortestMuseTimeout() - 60);

            }

            else if ( name.equals("MF_SCREEN_TIMEOUT_URL") )

            {

                value = DEFAULT_SCREEN_TIMEOUT_URL;

            }

            else if ( name.equals("MF_SCREEN_TIMEOUT_MARGIN") )

            {

                value = DEFAULT_TIMEOUT_MARGIN;

            }

            else if ( name.equals("MF_SCREEN_TIMEOUT_MSG") )

            {

                value = DEFAULT_TIMEOUT_MESSAGE;

            }

            else if ( name.equals("MF_RETURN") )

            {

                // Read through isTrue, this default counts as false.
                value = "FALSE";

            }

            else if ( name.equals("MF_RECORD_VIEW") )

            {

                value = DEFAULT_RECORD_VIEW;

            }

            else if ( name.equals("MF_REMOVE_DUPES") )

            {

                value = DEFAULT_DUPES;

            }

            else if ( name.equals("MF_SORT_RESULTS") )

            {

                value = DEFAULT_SORT;

            }

            else if ( name.equals("MF_EMPTYTERMBEFORENONEMPTYTERM_MSG") )

            {

                value = DEFAULT_EMPTYTERMBEFORENONEMPTYTERM_MESSAGE;

            }

            else if ( name.equals("MF_PVERIFY_NONAME_MSG") )

            {

                value = DEFAULT_PVERIFY_NONAME_MSG;

            }

            else if ( name.equals("MF_PVERIFY_NOBARCODE_MSG") )

            {

                value = DEFAULT_PVERIFY_NOBARCODE_MSG;

            }

            else if ( name.equals("MF_PVERIFY_NOPIN_MSG") )

            {

                value = DEFAULT_PVERIFY_NOPIN_MSG;

            }

            else if ( name.equals("MF_PVERIFY_INVALID_MSG") )

            {

                value = DEFAULT_PVERIFY_INVALID_MSG;

            }

            else if ( name.equals("MF_MFACCESS_BLOCKED_IP_MSG") )

            {

                value = DEFAULT_MFACCESS_BLOCKED_IP_MSG;

            }

            else if ( name.equals("MF_MFACCESS_BLOCKED_NETACCESS_MSG") )

            {

                value = DEFAULT_MFACCESS_BLOCKED_NETACCESS_MSG;

            }

            else if ( name.equals("MF_MFACCESS_BLOCKED_ACCOUNT_MSG") )

            {

                value = DEFAULT_MFACCESS_BLOCKED_ACCOUNT_MSG;

            }

            else if ( name.equals("MF_MFACCESS_BLOCKED_SRVC_LVL_MSG") )

            {

                value = DEFAULT_MFACCESS_BLOCKED_SRVC_LVL_MSG;

            }

            else if ( name.equals("MF_MFACCESS_BLOCKED_PTYPE_MSG") )

            {

                value = DEFAULT_MFACCESS_BLOCKED_PTYPE_MSG;

            }

            else if ( name.equals("MF_MFACCESS_BLOCKED_HOMELIB_MSG") )

            {

                value = DEFAULT_MFACCESS_BLOCKED_HOMELIB_MSG;

            }

            else if ( name.equals("MF_SORT_PREFERENCE") )

            {

                value = DEFAULT_SORT_ORDER;

            }

            else if ( name.equals("MF_SORTOPTIONS") )

            {

                value = DEFAULT_SORT_OPTIONS;

            }

            else if ( name.equals("MF_LOGGED_IN_MSG") )

            {

                value = DEFAULT_MF_LOGGED_IN_MSG;

            }

            else if ( name.equals("MF_ICON_STOP") )

            {

                value = DEFAULT_ICON_STOP;

            }

            else if ( name.equals("MF_ICON_HELP") )

            {

                value = DEFAULT_ICON_HELP;

            }

            else if ( name.equals("MF_ICON_SEARCH") )

            {

                value = DEFAULT_ICON_SEARCH;

            }

            else if ( name.equals("MF_ICON_SIMPLE_SEARCH") )

            {

                value = DEFAULT_ICON_SIMPLESEARCH;

            }

            else if ( name.equals("MF_ICON_ADVANCED_SEARCH") )

            {

                value = DEFAULT_ICON_ADVANCEDSEARCH;

            }

            else if ( name.equals("MF_ICON_TABBED_SEARCH") )

            {

                value = DEFAULT_ICON_TABBEDSEARCH;

            }

            else if ( name.equals("MF_ICON_NEW_SEARCH") )

            {

                value = DEFAULT_ICON_NEWSEARCH;

            }

            else if ( name.equals("MF_ICON_PATSUBMIT") )

            {

                value = DEFAULT_ICON_PATSUBMIT;

            }

            else if ( name.equals("MF_ICON_NEXT") )

            {

                value = DEFAULT_ICON_NEXT;

            }

            else if ( name.equals("MF_ICON_PREV") )

            {

                value = DEFAULT_ICON_PREV;

            }

            else

            {

                // Unknown names get "" rather than null. So getOption returns null only for a null
                // name.
                value = "";

            }

        }



        return value;

    }



    /**
     * Prefix test against mNotLangableOptions. "MF_SEARCHINDEX_FRE" counts as langable;
     * "MF_LANGUAGE_FRE" and "MF_SCREEN_TIMEOUT_MSG" do not. The comparison is case-sensitive.
     */
    private boolean isLangable(String optionName) {

        if ( null == optionName )

        {

            return(false);

        }



        ListIterator iter = mNotLangableOptions.listIterator();



        while (iter.hasNext())

        {

            String notLangableOption = (String)iter.next();



            if ((notLangableOption != null) && (optionName.startsWith(notLangableOption)))

                return false;

        }



        return true;

    }



    /**

     * checkResultsScreen is used to make sure the MF_SEARCHRESULTSSCREEN

     * wwwoption is valid.  Valid values are standard and tabbed.

     *

     * unchanged when valid <- value passed(unchanged)

     * defaults to DEFAULT_RESULTS_SCREEN when invalid or null <- value passed(modified)

     *

     * @param String value

     */

    private String checkResultsScreen(String value) {

       String screen = DEFAULT_RESULTS_SCREEN;



       if (value != null) {

          // Compared without regard to case, but the original spelling is kept, so "tabbed" stays
          // "tabbed" and "grid" becomes "Standard".
          if ( (!value.toUpperCase().trim().equals("STANDARD")) &&

               (!value.toUpperCase().trim().equals("TABBED")) ) {

               mLog.error(value+" is an invalid SearchResultsScreen value.  Using "+

                          DEFAULT_RESULTS_SCREEN);

          } else {

               screen = value;

          }

       }



       return screen;

    }



   /**

     * checkSortOrder is used to make sure the THE label specified in the MF_SORT_PREFERENCE

     * wwwoption is valid. If it is not valid it will make the sortOrder = to the default

     * sort order.

     *

     * unchanged when valid OR <- value passed(unchanged)

     * defaults to DEFAULT_SORT_ORDER when invalid <- value passed(modified)

     *

     * @param String value

     */

    private String checkSortOrder(String value) {

       String screen = DEFAULT_SORT_ORDER;



       if (value != null) {

          // Same pattern as checkResultsScreen: "Alpha" is kept as written, and anything else is
          // logged and replaced by "alpha".
          if ( (!value.toUpperCase().trim().equals("ALPHA")) &&

               (!value.toUpperCase().trim().equals("SORTORDER")) ) {

               mLog.error(value+" is an invalid Sort Order value.  Using "+

                          DEFAULT_SORT_ORDER);

          } else {

               screen = value;

          }

       }



       return screen;

    }







    /**

     * checkLanguages is used to make sure THE label specified in the LANGUAGES

     * wwwoption is valid.  It should be the same as one of the 3 letter codes in

     * iiilanglist.

     *

     * Example wwwoption - eng,English|fre,French

     * "eng" and "fre" should be used from iiilanglist.

     *

     * unchanged when valid <- value passed(unchanged)

     * drops entries not in iiilanglist <- value passed(modified)

     * return ""          when null      <- value passed(modified)

     *

     * @param String sLanguage

     */

    private String checkLanguages(String sLanguage) {

       // Keeps each "code,label" entry whose code occurs as text anywhere in mIIILangList, and
       // prefixes every kept entry with '|'. Example: "eng,English|xyz,Other" with only "eng" in
       // the list gives "|eng,English". Entries without a comma are dropped without a log message.
       String sNewLanguages = "";



       if ( sLanguage != null )

       {

            StringTokenizer tokens = new StringTokenizer(sLanguage, "|");

            while (tokens.hasMoreTokens())

            {

                String nextToken = tokens.nextToken();

                int index = nextToken.indexOf(',');



                if (index > -1)

                {

                    String sOneLang = (nextToken.substring(0, index)).trim();



                    // This is a plain substring search, so a code matches if its letters appear
                    // anywhere in the list text.
                    int index2 = mIIILangList.indexOf(sOneLang);

                    if (index2 > -1)

                    {

                        sNewLanguages = sNewLanguages+"|"+nextToken;

                    }

                    else

                    {

                        mLog.error(nextToken+" is not represented in IIILANGLIST");

                    }

                }

            }

        }



        return sNewLanguages;

    }



    /**

     * checkResultsView is used to make sure THE label specified in the RESULTSVIEW

     * wwwoption is valid.  Valid labels are standard and tabbed.

     *

     * Example wwwoption - tabbed,Tabbed|standard,Standard

     *

     * unchanged when valid <- value passed(unchanged)

     * default view when invalid or null <- value passed(modified)

     *

     * @param String sView

     */

    private String checkResultsView(String sView) {

       // Needs exactly two '|' entries, each naming "standard" or "tabbed" in any case; the labels
       // are not checked. Any failure gives the fixed default. A valid value, e.g.
       // "standard,Std|tabbed,Tab", is returned unchanged and keeps its order.
       String sNewView = sView;



       if ( sView != null )

       {

            StringTokenizer tokens = new StringTokenizer(sView, "|");

            int count = tokens.countTokens();



            // With fewer or more than two entries it returns at once; below this, both tokens are
            // known to exist.
            if (count != 2)

            {

              mLog.error("resultsview is not valid. Using tabbed,Tabbed|standard,Standard");

              sNewView="tabbed,Tabbed|standard,Standard";

              return sNewView;

            }



            String firstToken = tokens.nextToken();

            int index = firstToken.indexOf(',');



            if (index > -1) {

                String sName =   (firstToken.substring(0, index)).trim();



                 if ((!sName.trim().toLowerCase().equals("standard")) &&

                      (!sName.trim().toLowerCase().equals("tabbed"))) {

                     mLog.error(firstToken+" is not valid. Using tabbed,Tabbed|standard,Standard");

                        sNewView="tabbed,Tabbed|standard,Standard";

                }

            }  else {

              mLog.error(firstToken+" is not valid. Using tabbed,Tabbed|standard,Standard");

              sNewView="tabbed,Tabbed|standard,Standard";

            }



            String secondToken = tokens.nextToken();

            index = secondToken.indexOf(',');



            if (index > -1) {



                String sName =   (secondToken.substring(0, index)).trim();



                 if ((!sName.trim().toLowerCase().equals("standard")) &&

                      (!sName.trim().toLowerCase().equals("tabbed"))) {

                     mLog.error(secondToken+" is not valid. Using tabbed,Tabbed|standard,Standard");

                     sNewView="tabbed,Tabbed|standard,Standard";

                }

            }  else {

                mLog.error(secondToken+" is not valid. Using tabbed,Tabbed|standard,Standard");

                sNewView="tabbed,Tabbed|standard,Standard";

            }

       } else {

          sNewView="tabbed,Tabbed|standard,Standard";

       }



       return sNewView;

    }



    /**

     * checkPageLimit is used to make sure MF_PAGELIMIT wwwoption is OK.

     *

     * MF_PAGELIMIT example   x,y,z .. |default

     * keeps choices with 0 < choice <= max value allowed and checks that default is in list

     *

     * unchanged when valid <- value passed(unchanged)

     * DEFAULT_PAGELIMIT when default not in list <- value passed(modified)

     * DEFAULT_PAGELIMIT when not a number or badly formatted <- value passed(modified)

     * return ""          when null      <- value passed(modified)

     *

     * @param String pageLimit

     */

    private String checkPageLimit(String pageLimit) {

      // Rebuilds the value from valid choices. Example: "5,10,200,25|10" keeps 5, 10 and 25,
      // dropping 200 as above the maximum, giving "5,10,25,". The default 10 is then found, so the
      // result is "5,10,25,|10" with the trailing comma kept.
      StringBuffer newPageLimit =  new StringBuffer();



      if ( pageLimit != null )

      {

        StringTokenizer tokens = new StringTokenizer(pageLimit, "|");

        String value;

        int count = tokens.countTokens();



        if (count == 2)

        {

          String pageLimitChoices = tokens.nextToken();

          StringTokenizer choices= new StringTokenizer(pageLimitChoices, ",");

          choices.countTokens();



          while (choices.hasMoreTokens())

          {

            value = choices.nextToken();



            try {

              int limit = Integer.parseInt(value, 10);



              // Zero, negative and oversized choices are skipped without logging; only a
              // non-number replaces the list.
              if ((limit > 0) && (limit <= MAX_PAGELIMIT_NBR))

               newPageLimit.append(limit + ",");

            } catch(NumberFormatException nfe) {

              // On a non-numeric choice the buffer becomes DEFAULT_PAGELIMIT and scanning stops.
              // The default check below still runs against that replaced text.
              newPageLimit.replace(0, newPageLimit.length(),
                                   DEFAULT_PAGELIMIT);

              mLog.error("pagelimit is not correct ( NFE ). Using "+DEFAULT_PAGELIMIT);

              break;

            }

          }



          /* check default */

          String pageLimitDefault = tokens.nextToken();



          try {

            int defaultLimit = Integer.parseInt(pageLimitDefault, 10);

            String sDefaultLimit = String.valueOf(defaultLimit);



            // Commas are added on both sides so a default such as "1" does not match inside "10":
            // ",1," is not in ",5,10,25,".
            int limit = ("," + newPageLimit).indexOf("," + sDefaultLimit + ",");



            if (limit > -1)

                newPageLimit.append("|" + defaultLimit);

            else {

              newPageLimit.replace(0, newPageLimit.length(), DEFAULT_PAGELIMIT);

              mLog.error("pagelimit default is not in the list. Using "+DEFAULT_PAGELIMIT);

            }

          } catch(NumberFormatException nfe) {

            newPageLimit.replace(0, newPageLimit.length(), DEFAULT_PAGELIMIT);

            mLog.error("pagelimit is not correct ( NFE ). Using "+DEFAULT_PAGELIMIT);

          }

        } else {

            // Without exactly two parts, e.g. "5,10,25" with no default, the whole value becomes
            // DEFAULT_PAGELIMIT.
            newPageLimit.append(DEFAULT_PAGELIMIT);

            mLog.error("pagelimit is not in the correct format. Using "+DEFAULT_PAGELIMIT);

        }

      }



      return newPageLimit.toString();

    }



    /**

     * checkTimeout is used to make sure MF_SCREEN_TIMEOUT wwwoption is OK.

     *

     * MF_SCREEN_TIMEOUT must be less than the ICE, MUSE and tomcat session timeouts.

     * If it is not a number it is set to the ICE timeout less a minute; if it

     * reaches one of the other timeouts it is set to that timeout less a minute,

     * but never below 10.

     *

     * unchanged when null or when valid and below every timeout

     * @param String value

     */

    private String checkTimeout(String value) {

        // Clamps the value below the ICE, Muse and servlet session timeouts in turn, using each
        // limit less 60 and a floor of 10. Example with 1800, 1200 and 1800 and value "1500": the
        // ICE check passes, the Muse check sets 1140, and the session check passes, giving "1140".
        String newTimeout = value;



        // check value of MF_SCREEN_TIMEOUT to make sure it lies in the

        // timeout jurisdiction of ICE and MUSE



        if ((value != null) && (mICECore != null) && (mMusePeer != null)) {



            final int tomcatTimeout;

            final int iceTimeout = mICECore.getTimeoutInterval();

            final int museTimeout = mMusePeer.getTimeoutInterval();



            tomcatTimeout = MFCommonUtil.getTomcatTimeout();



            int timeout = iceTimeout - 60;



            mLog.debug("checkTimeout MF_SCREEN_TIMEOUT "+value+" ice "+iceTimeout+

                       " muse "+museTimeout+" tomcat "+tomcatTimeout);



            try {

               // If the value parses and is below every limit, newTimeout is still the original
               // string, with any spaces inside it kept.
               timeout = Integer.parseInt(value, 10);

            } catch(NumberFormatException nfe) {



                // A non-number starts from the ICE limit less 60. The checks below can still lower
                // it, e.g. to the Muse limit less 60 when that is smaller.
                timeout = iceTimeout - 60;



                if (timeout <= 0) {

                  mLog.error("timeout is less than 0, using 10");

                  timeout = 10;

                }



                newTimeout = String.valueOf(timeout);

                mLog.error("MF_SCREEN_TIMEOUT ("+value+") is too large and has been adjusted to "+newTimeout);

            }



            // timeout should always be the closest timeout

            if (timeout >= iceTimeout) {

                mLog.error("MF_SCREEN_TIMEOUT \""+timeout+"\" is greater than the ice timeout of \""+

                                     iceTimeout+"\" and has been adjusted.");

                timeout = iceTimeout - 60;



                if (timeout <= 0) {

                  mLog.error("timeout is less than 0, using 10");

                  timeout = 10;

                }



                newTimeout = String.valueOf(timeout);

            }



           if (timeout >= museTimeout) {

             mLog.error("MF_SCREEN_TIMEOUT \""+timeout+"\" is greater than the muse timeout of \""+

                         museTimeout+"\" and has been adjusted.");

             timeout = museTimeout - 60;



              if (timeout <= 0) {

                  mLog.error("timeout is less than 0, using 10");

                  timeout = 10;

              }



             newTimeout = String.valueOf(timeout);

           }



           // A session timeout of zero or less skips this check entirely.
           if (tomcatTimeout > 0 &&

               timeout >= tomcatTimeout) {

               mLog.error("MF_SCREEN_TIMEOUT \""+timeout+"\" is greater than the tomcat session timeout of \""+

                     tomcatTimeout+"\" and has been adjusted.");

               timeout = tomcatTimeout - 60;



              if (timeout <= 0) {

                  mLog.error("timeout is less than 0, using 10");

                  timeout = 10;

              }



               newTimeout = String.valueOf(timeout);

           }



        }



        return newTimeout;

    }



    /**

     * checkTimeoutMargin is used to make sure MF_SCREEN_TIMEOUT_MARGIN wwwoption is OK.

     *

     * MF_SCREEN_TIMEOUT_MARGIN must be less than half of MF_SCREEN_TIMEOUT.

     * A non-number is treated as the screen timeout; a margin that is too

     * large is set to one less than that limit.

     *

     * @param String value

     */

    private String checkTimeoutMargin(String value) {



      // Always returns a number string. The margin must be below half the screen timeout. Example:
      // screen 1140 and margin "600" give a limit of 570, so the result is "569"; a non-number
      // margin starts at 1140 and is also cut to "569".
      String newMargin = value;

      int nScreenTimeout;

      int nNewMargin;



      // This reads the stored MF_SCREEN_TIMEOUT. If the margin line comes first in the file, the
      // computed default (shorter timeout less 60) is used instead.
      String screenTimeout = getOption("MF_SCREEN_TIMEOUT");



      try {

          nScreenTimeout = Integer.parseInt(screenTimeout,10);

      } catch (NumberFormatException nfe) {

          nScreenTimeout = getShortestMuseTimeout() - 60;

      }



      try

      {

          nNewMargin = Integer.parseInt(value,10);

      } catch (NumberFormatException nfe ) {

          nNewMargin = nScreenTimeout;

      }



      // The cast truncates, so a screen timeout of 1141 gives a limit of 570.
      int limit = (int) (nScreenTimeout * 0.5);



      if (nNewMargin >= limit) {

          nNewMargin = limit - 1;

          mLog.error("MF_SCREEN_TIMEOUT_MARGIN ("+value+") is too large and has been adjusted to "+nNewMargin);

      }



      newMargin = String.valueOf(nNewMargin);

      return newMargin;

    }



    /** add a key/value pair read from a line in the config file */

    private boolean processOption(String sOptionEncoded) {



        // Splits the line at the first '=', trims both sides, and keeps it only when the key
        // starts with "MF_" (case-sensitive). Example: "MF_PAGELIMIT = 5,10|10" is stored as
        // "5,10,|10". Lines without '=' or without the prefix return false.
        int    iIndex;

        String sOptionKey;

        String sValue;



        if ( (iIndex=sOptionEncoded.indexOf("=")) > -1)

        {

            sValue = sOptionEncoded.substring(iIndex+1).trim();



            if ( sValue == null )

            {

                return(false);

            }



            sOptionKey = sOptionEncoded.substring(0,iIndex).trim();

            if ( (sOptionKey != null) &&

                (sOptionKey.startsWith("MF_")) && (sValue != null) )

            {

                // Checks run only for these exact keys. Suffixed variants such as MF_PAGELIMIT_FRE
                // are stored unchecked.
                if (sOptionKey.equals("MF_SEARCHRESULTSSCREEN"))

                {

                     sValue = checkResultsScreen(sValue);

                } else if (sOptionKey.equals("MF_RESULTSVIEW")) {

                     sValue = checkResultsView(sValue);

                } else if (sOptionKey.equals("MF_LANGUAGE")) {

                     sValue = checkLanguages(sValue);

                } else if (sOptionKey.equals("MF_SCREEN_TIMEOUT_MARGIN")) {

                     sValue = checkTimeoutMargin(sValue);

                } else if (sOptionKey.equals("MF_SCREEN_TIMEOUT")) {

                     sValue = checkTimeout(sValue);

                } else if (sOptionKey.equals("MF_PAGELIMIT")) {

                    sValue = checkPageLimit(sValue);

                } else if (sOptionKey.equals("MF_SORT_PREFERENCE")) {

                    sValue = checkSortOrder(sValue);

                }



                // The table is chosen by the same prefix test that getValue uses, so stores and
                // lookups stay in step.
                if (isLangable(sOptionKey)) {

                    putOptionLang(sOptionKey, sValue);

                } else {

                    putOption(sOptionKey, sValue);

                }



                return(true);

            }



        }



        return(false);

    }



    public void addFakeWwwoptionVerifypatronCheckName()

    {

        String sInd6isYes = "n";

        milproto milprotoCon = milproto.getDataConnection();



        if (milprotoCon == null)

        {

            mLog.error("addFakeWwwoptionVerifypatronCheckName: unable to get data connection.");

            return;

        }



        milproto.Request req =  new milproto.Request("lookup_fileinfo");



        if (req == null)

        {

            mLog.error("addFakeWwwoptionVerifypatronCheckName: unable to get request.");

            return;

        }



        req.put("filename", "verifypatron");



        // The reply's "fullpath" entry gives the file location that is passed to MFFileUtil.
        Map response = milprotoCon.sendGet(req);



        String sFileName = (String)response.get("fullpath");



        WebAppEnvVars  waEnvVars=WebAppEnvVars.getInstance(AppContext.getAppContext()::sendDataRequest);

        // The file is read only when a WebAppEnvVars instance is available; otherwise the flag
        // keeps "n".
        if (waEnvVars != null)

        {

            List lVerifypatron = MFFileUtil.getFileContents(sFileName);



            mLog.info("Loading 'verifypatron' file from '"+sFileName+"'");



            if ( lVerifypatron != null )

            {

                String sLine;

                ListIterator iterVer = lVerifypatron.listIterator();



                while (iterVer.hasNext())

                {

                    sLine = (String)iterVer.next();



                    // The first argument false makes the match case-sensitive, and 16 is the
                    // length of the prefix being compared.
                    if ( sLine.regionMatches(false, 0, "@program=webpac|" , 0, 16) )

                    {

                        // Lines shorter than 22 characters stop the scan and leave "n", so
                        // substring(21) always yields at least one character.
                        if ( sLine.length() < 22 )

                        {

                            break;

                        }



                        sInd6isYes = ( sLine.toLowerCase() ).substring(21);

                        break;

                    }

                }

            }

        }

        putOption("MF_FAKE_VERIFYPATRON_IND6",sInd6isYes);

    }





    // Print out the key and value pairs in a table

    public static final void dump(Map map, String title) {

        // Prints to standard output, not the logger. Vector values are listed one element per
        // line, and other values are cast to String.
        System.out.println();



        if(title != null) {

            System.out.println(title);

            int len = title.length();

            // Underlines the title with as many dashes as it has characters.
            for(int i = 0; i < len; i++)System.out.print("-");

            System.out.println();

        }



        if (map == null) {

            System.out.println("map is null");

            return;

        }



        Set keys = map.keySet();

        Iterator i = keys.iterator();



        while(i.hasNext()) {



            Object key = i.next();



            if (map.get(key) instanceof Vector) {



                System.out.println(key+" --> (Vector dump)");

                Enumeration enumOptions;

                enumOptions = (((Vector)map.get(key)).elements());

                while(enumOptions.hasMoreElements()) {

                    System.out.println((String)(enumOptions.nextElement()));

                }



            }

            else

            {

                System.out.println(""+key+" --> "+(String)map.get(key));

            }

        }



        System.out.println();

    }



    /**
     * Logs each key and value of the option parsed by getOptionAsMap at debug level.
     */
    private void dumpMappedOption(String option, String sAccountID, String sLanguage) {



        HashMap hm = getOptionAsMap(option, sAccountID, sLanguage);

        Iterator iter = hm.entrySet().iterator();

        Map.Entry e;



        mLog.debug("dumpMappedOption "+option);



        while (iter.hasNext()) {

            e = (Map.Entry)iter.next();

            mLog.debug("key "+(String)e.getKey()+"="+(String)e.getValue());

        }



    }



    /**
     * Set by readFromFile and returned by getFilename.
     */
    private String mFileName;



    /**
     * The only field used by equals and hashCode.
     */
    private String mKeyName;



}
