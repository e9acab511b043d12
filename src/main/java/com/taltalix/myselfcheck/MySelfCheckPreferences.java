/*
 * Holds the kiosk's text, icon, colour and setting values as one shared name-to-value map, reached
 * through a lazily built singleton. Building the instance first fills the map with hard-coded
 * defaults, then asks the server for two files, "myselfcheck_gui" and then "myselfcheck_msg",
 * whose lines override or add entries. Server lines are parsed as key=value pairs, and special
 * markers turn the following lines into Vector values. Callers then read values back as strings or
 * ints through synchronized accessors that share the one map.
 */
package com.taltalix.myselfcheck;

import com.taltalix.mesglist;
import com.taltalix.milproto;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class MySelfCheckPreferences
{
   /**
    * Markers in a server value that start a run of raw lines, each kept as a String until a line
    * equal to LISTEND.
    */
   private static final String LISTBEGIN = "__listbegin__";
   private static final String LISTEND = "__listend__";
   /**
    * Markers for a run of lines that are each wrapped in a mesglist object; the leading "mesg"
    * keeps this marker from matching LISTBEGIN.
    */
   private static final String MESGLISTBEGIN = "__mesglistbegin__";   
   private static final String MESGLISTEND = "__mesglistend__";
   /**
    * Whole server lines that frame the key=value section: a line equal to POSTBEGIN is skipped,
    * and a line equal to POSTEND stops all parsing.
    */
   private static final String POSTBEGIN = "begin=";
   private static final String POSTEND = "end=";
   private static MySelfCheckPreferences m_Instance = null;
   /**
    * Values are Strings from put and from plain server lines, or Vectors built from list markers;
    * created by createDefaultProperties, so it is null until that runs.
    */
   private Map m_Properties = null;
   /**
    * Private so instances come only from getInstance; construction does network requests before
    * returning.
    */
   private MySelfCheckPreferences()
   {
      loadPreferencesFromServer();
   }
   // singleton pattern
   public static synchronized MySelfCheckPreferences getInstance()
   {
      if ( m_Instance == null )
         m_Instance = new MySelfCheckPreferences();
      return m_Instance;
   }
   /**
    * Both arguments are required; the name is trimmed before storing, so put(" A ", v) is read
    * back with get("A"), but get does not trim its own argument.
    */
   public synchronized void put( String name, String value )
   {
      if ( name == null )
         throw new IllegalArgumentException( "name is null" );
      if ( value == null )
         throw new IllegalArgumentException( "value is null" );
      m_Properties.put( name.trim(), value );
   }
   /**
    * Stores the decimal form, so put("ECOM_SOCKET_TIMEOUT_SECONDS", 30) keeps "30", which getInt
    * turns back into 30.
    */
   public void put( String name, int value )
   {
      if ( name == null )
         throw new IllegalArgumentException( "name is null" );
      put( name, Integer.toString( value ) );
   }
   /**
    * A missing key returns null after logging to standard error; the result is cast to String, so
    * only plain string entries should be read here.
    */
   public synchronized String get( String name )
   {
      if ( name == null )
         throw new IllegalArgumentException( "name is null" );
      String value = (String)m_Properties.get( name );
      if ( value == null)
         System.err.println( "Could not look up MySelfCheck property \"" + name + "\"" );
      return value;
   }
   /**
    * Falls back to 0 both when the key is missing and when the value is not a whole number. For
    * example, "158" yields 158, while the default "" for ECOM_PAY_PORT makes parseInt throw and
    * returns 0, so 0 cannot tell a real zero from bad input.
    */
   public int getInt( String name )
   {
      String value = get( name );
      if ( value == null )
         return 0;
      try
      {
         return Integer.parseInt( value );
      }
      catch ( NumberFormatException e )
      {
         System.err.println( "Value for MySelfCheck property \"" + name + "\" is not formatted as an int but the client is requesting "
               + " that it be converted to one: " + value );
         return 0;
      }
   }
   /**
    * Replaces the map with a fresh one, so it must run before any put; it goes through put, so
    * each name is trimmed and null values are refused. Entries with %0 or %1 are templates whose
    * placeholders are not filled in this class.
    */
   private void createDefaultProperties()
   {
      m_Properties = new HashMap();
      put( "COPYRIGHT_INFO", "Copyright 2000-2006 Sample Software Corp." );
      put( "APP_TITLE", "MySelfcheck Check-Out Station" );
      put( "APP_EXIT_QUESTION", "Are you sure you want to exit MySelfcheck?" );
      put( "APP_NOT_SETUP", "Product has not been properly setup or purchased. Exiting ..." );
      put( "SCAN_PATRON", "\nPlease scan your library card." );
      put( "KEY_PIN", "\nPlease enter your PIN." );
      put( "NEW_PIN", "\nPlease enter a new PIN." );
      put( "NEW_PIN_AGAIN", "\nPlease reenter your PIN." );
      put( "NO_CURRENT_PIN_MATCH", "PIN does not match, please try again." );
      put( "NO_NEW_PIN_MATCH", "New PIN does not match, please try again." );
      put( "SCAN_ITEM", "Welcome, %0.\nPlease scan your item." );
      put( "SCAN_NEXTITEM", "Welcome, %0.\nPlease scan your next item." );
      put( "SCAN_DONE", "Thank you for your visit." );
      put( "SCAN_ERROR", "An internal error has occurred." );
      put( "ECOM_PAY_FINES_INSTRUCTIONS", "Enter your credit card account and billing information." );
      put( "ECOM_BILLING_INFORMATION_CAPTION", "BILLING INFORMATION" );
      put( "ECOM_CREDIT_CARD_INFORMATION_CAPTION", "CREDIT CARD INFORMATION" );
      put( "ECOM_TOTAL_FINES_CAPTION", "TOTAL FINES");

      put( "ECOM_PATRON_NAME_LABEL", "Patron name" );
      put( "ECOM_ADDRESS_LABEL", "Address" );
      put( "ECOM_CITY_LABEL", "City" );
      put( "ECOM_STATE_PROVINCE_LABEL", "State" );
      put( "ECOM_ZIP_POSTAL_CODE_LABEL", "Zip code" );
      put( "ECOM_EMAIL_ADDRESS_LABEL", "E-mail" );
      put( "ECOM_CREDIT_CARD_NUMBER_LABEL", "Card #" );
      put( "ECOM_EXPIRATION_DATE_LABEL", "Expiration" );
      put( "ECOM_SECURITY_CODE_LABEL", "Security code" );
      put( "ECOM_FINES_LABEL", "Fines" );
      put( "ECOM_SERVICE_CHARGE_LABEL", "Service charge" );
      put( "ECOM_TOTAL_CHARGE_LABEL", "TOTAL" );
      put( "ECOM_PAYMENT_REQUEST_SENT", "Request sent.  Waiting for response..." );
      put( "ECOM_SERVICE_UNAVAILBLE_MESSAGE", "The credit card payment system is currently not available at the moment." );
      put( "ECOM_CC_CHARGE_APPROVED", "Approved." );

      put( "CHKOUT_ERROR_PATRON_NOT_FOUND", "Your library card number cannot be located. \nPlease try again or see a staff member for assistance.");
      put( "CHKOUT_ERROR_PATRON_BUSY", "Your record is currently not available. \nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_PATRON_SCOPE", "Your record is currently not available. \nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_PATRON_EXPIRED", "Your library card has expired.\nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_TOO_MANY_ODUES", "You have too many overdue items.\nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_OWES_MONEY", "There are outstanding fines on your account.\nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_MANUAL_BLOCK", "There are unresolved issues with your account.\nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_TOO_MANY_ITEMS", "You have checked out the maximum number of items allowed. \nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_TOO_MANY_ITEMABCD", "You have checked out the maximum number of items \nfor this type of item. Please see a staff member for assistance." );
      put( "CHKOUT_ERROR_UNKNOWN_BLOCK", "Please see a staff member for assistance." );

      put( "CHKOUT_ERROR_ITEM_NOT_FOUND", "The item record cannot be located.\nPlease try again or see a staff member for assitance." );
      put( "CHKOUT_ERROR_ITEM_BUSY", "This item record is currently not available.\nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_CANNOT_CIRC", "This item cannot be checked out.\nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_BAD_ITEMSTAT", "This item cannot be checked out.\nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_NO_LOANRULE", "This item cannot be checked out by the system.\nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_CANNOT_RENEW", "This item cannot be renewed.\nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_ODUE_RENEW", "This item cannot be renewed.\nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_BIB_BUSY", "This item record is currently not available.\nPlease see a staff member for assistance." );
      put( "CHKOUT_ERROR_ALREADY_SCANNED", "This item has already been scanned." );
      put( "CHOUT_ERROR_ON_HOLD", "This item is on hold for another patron and cannot be checked out.  Please see a staff member for assistance." );
      put( "CHKOUT_UNKNOWN", "An internal error has occurred.");

      put( "SCAN_RETRY_PATRON", "Please scan your library card again." );
      put( "SCAN_RETRY_ITEM", "%0, please scan your item again." );
      put( "SCAN_RETRY_NEXTITEM", "%0, please scan your next item again." );
      put( "ECOM_INVALID_FIELD", "The field(s) in red are not valid." );

      put( "CHKOUT_MESSAGE", "1 item checked out" );
      put( "CHKOUTS_MESSAGE", "%0 items checked out" );

      put( "PATRON_INFO_HEADING", "%0, you currently have:" );
      put( "CHECKED_OUT_ITEM", "1 checked out item" );
      put( "CHECKED_OUT_ITEMS", "%0 checked out items" );
      put( "CHECKED_OUT_ITEM_ODUE", "1 checked out item, 1 item overdue" );
      put( "CHECKED_OUT_ITEMS_ODUE", "%0 checked out items, 1 item overdue" );
      put( "CHECKED_OUT_ITEMS_ODUES", "%0 checked out items, %1 items overdue" );
      put( "HOLD_OUTSTANDING", "1 hold" );
      put( "HOLDS_OUTSTANDING", "%0 holds" );
      put( "HOLD_OUTSTANDING_PICKUP", "1 hold, 1 ready for pickup" );
      put( "HOLDS_OUTSTANDING_PICKUP", "%0 holds, 1 ready for pickup" );
      put( "HOLDS_OUTSTANDING_PICKUPS", "%0 holds, %1 ready for pickup" );
      put( "FINES_OWED", "%0 in fines" );
      put( "PRESS_ENTER_MESSAGE", "Press ENTER to Finish or Clear" );
      put( "CHKDOUT_ITEMS_TABLE_TITLE", "List of Checked Out Items" );
      put( "HELD_ITEMS_TABLE_TITLE", "List of Holds" );
      put( "CHARGES_TABLE_TITLE", "List of Current Fines and Charges" );
      put( "CHARGES_TABLE_TITLE2", "" );
      put( "ECOM_CANT_PAY_FINES_MESSAGE", "Fine payment is unavailable.  Please try again or see a staff member for assistance." );
      // Read as a string like any other value; nothing in this class checks it against input.
      put( "EXIT_SEQUENCE", "xyzzy" );
      put( "HAS_MOUSE", "true" );
      
      put( "ICON_SCAN_PATRON", "scomillogo.gif" );
      put( "ICON_RETRY_PATRON", "scomillogo.gif" );
      put( "ICON_KEY_PIN", "scomillogo.jpg" );
      put( "ICON_NEW_PIN", "scomillogo.jpg" );
      put( "ICON_NEW_PIN_AGAIN", "scomillogo.jpg" );
      put( "ICON_NO_CURRENT_PIN_MATCH", "scomillogo.jpg" );
      put( "ICON_NO_NEW_PIN_MATCH", "scomillogo.jpg" );
      put( "ICON_SCAN_ITEM", "scomillogo.gif" );
      put( "ICON_RETRY_ITEM", "scomillogo.gif" );
      put( "ICON_SCAN_NEXTITEM", "scomillogo.gif" );
      put( "ICON_RETRY_NEXTITEM", "scomillogo.gif" );
      put( "ICON_DONE", "scomillogo.jpg" );
      put( "ICON_ERROR_UNKNOWN", "scounknown.jpg" );
      put( "ICON_KEYPAD_0", "keypad_zero.jpg" );      
      put( "ICON_KEYPAD_1", "keypad_one.jpg" );    
      put( "ICON_KEYPAD_2", "keypad_two.jpg" );      
      put( "ICON_KEYPAD_3", "keypad_three.jpg" );      
      put( "ICON_KEYPAD_4", "keypad_four.jpg" );      
      put( "ICON_KEYPAD_5", "keypad_five.jpg" );      
      put( "ICON_KEYPAD_6", "keypad_six.jpg" );      
      put( "ICON_KEYPAD_7", "keypad_seven.jpg" );      
      put( "ICON_KEYPAD_8", "keypad_eight.jpg" );      
      put( "ICON_KEYPAD_9", "keypad_nine.jpg" );      
      put( "ICON_KEYPAD_ENTER", "keypad_enter.jpg" );    
      put( "ICON_KEYPAD_CORRECTION", "keypad_correction.jpg" );      
      put( "ICON_KEYPAD_EXTRA", "keypad_dummy.jpg" );    
      put( "ICON_SELECT_ALL_BUTTON", "scoselectall.gif" );
      put( "ICON_CLEAR_ALL_BUTTON", "scoclearall.gif" );
      put( "ICON_PAY_FINES_BUTTON", "scopayfines.gif" );
      put( "ICON_RETURN", "scofinished.gif" );
      put( "ICON_DONE_BUTTON", "scofinished.gif" );
      put( "ICON_PAY_WITH_CC_BUTTON", "scopaywithcc.gif" );
      put( "ICON_PRINT_CC_RECEIPT", "scoprintreceipt.gif" );
      put( "ICON_CANCEL_BUTTON", "scocancel.gif" );

      // Colour parts are stored as strings for getInt to parse; red, green and blue for background
      // and foreground each use 0 to 255.
      put( "BACKGROUNDCOLOR_RED", "158" );
      put( "BACKGROUNDCOLOR_GREEN", "176" );
      put( "BACKGROUNDCOLOR_BLUE", "201" );
      put( "FOREGROUNDCOLOR_RED", "255" );
      put( "FOREGROUNDCOLOR_GREEN", "255" );
      put( "FOREGROUNDCOLOR_BLUE", "255" );
      put( "BACKGROUNDCOLOR_SCAN_RED", "255" );
      put( "BACKGROUNDCOLOR_SCAN_GREEN", "255" );
      put( "BACKGROUNDCOLOR_SCAN_BLUE", "255" );
      put( "FOREGROUNDCOLOR_SCAN_RED", "0" );
      put( "FOREGROUNDCOLOR_SCAN_GREEN", "0" );
      put( "FOREGROUNDCOLOR_SCAN_BLUE", "0" );

      // Stored as strings and read with getInt; empty host, port and protocol strings read back as
      // 0 through getInt.
      put( "ECOM_MIN_FEE", "500" );
      put( "ECOM_SERVICE_CHARGE", "250" );
      put( "ECOM_SOCKET_TIMEOUT_SECONDS", "30" );
      put( "ECOM_PAY_HOST", "" );
      put( "ECOM_PAY_PORT", "" );
      put( "ECOM_PAY_PROTOCOL", "" );
      put( "ECOM_PAY_CONTEXT", "/iii/ecom" );
      put( "IS_BARCODE_ONLY", "true" );
   }
   /**
    * Only the two known file names are accepted, and any other name throws
    * IllegalArgumentException before any request is sent. The response map must have status "ok"
    * and a Vector under "file". Otherwise a message is logged and false is returned, and the map
    * is left as it was.
    */
   private boolean loadPropertiesFromServer( String file )
   {
      milproto mp = new milproto();
      milproto.Request request;
      if ( file.equals( "myselfcheck_gui" ) )
         request = new milproto.Request( "getmyselfcheckgui" );
      else if ( file.equals( "myselfcheck_msg" ) )
         request = new milproto.Request( "getmyselfcheckmsg" );
      else
         throw new IllegalArgumentException( "Unknown myselfcheck_xxx file." );
      // The response is used as a map right away, so this code expects sendGet to return a map,
      // not null.
      Map response = mp.sendGet( request );
      String status = (String) response.get( "status" );
      if ( status == null || !status.equals( "ok" ) )
      {
	      System.err.println( "MySelfcheckPreferences: Couldn't load file " + file + "  from server with status " + status );
         return false;
      }
      Vector lines = (Vector) response.get( "file" );
      if ( lines == null )
      {
	      System.err.println( "MySelfcheckPreferences: No 'file' in server response" );
         return false;
      }
      // Lines from the server are written over the defaults, so a key given by the server replaces
      // the hard-coded value.
      loadLinesIntoPropertiesMap( lines );
      return true;
   }
   /**
    * Order matters: defaults first so the map exists, then the gui file, then the msg file, so a
    * key in both files keeps the msg value. The boolean results are ignored, so a failed load
    * leaves the defaults or the earlier file's values in place.
    */
   private synchronized void loadPreferencesFromServer()
   {
      createDefaultProperties();
      loadPropertiesFromServer( "myselfcheck_gui" );
      loadPropertiesFromServer( "myselfcheck_msg" );
   }
   /**
    * Walks the lines with one index, which the list branches move forward as well. For ["begin=",
    * "T = Hi", "C=__listbegin__=2", "red", "blue", "__listend__", "end=", "X=1"], T gets "Hi", C
    * gets a two-element Vector, and X is never read.
    */
   private void loadLinesIntoPropertiesMap( Vector v )
   {
      int i = 0;
      int nSize = v.size();
      for ( i = 0; i < nSize; ++i )
      {
         String sElement = (String) v.elementAt( i );
         // Exact match only, so "begin= " with a trailing space would be treated as a key "begin"
         // with an empty value.
         if ( sElement.equals( POSTBEGIN ) )
            continue;
         if ( sElement.equals( POSTEND ) )
            break;
         // Lines with no '=' are skipped without a message; the key is what comes before the first
         // '=', so later '=' signs stay in the value.
         int nIndex = sElement.indexOf( '=' );
         if ( nIndex < 0 )
            continue;
         String sKey = sElement.substring( 0, nIndex ).trim();
         String sValue = sElement.substring( nIndex + 1 ).trim();
         // The marker can appear anywhere in the value. Any text after the value's first '=' is
         // parsed as the expected size; "__listbegin__=2" gives 2, and a non-number there throws
         // NumberFormatException, which is not caught here.
         if ( sValue.indexOf( LISTBEGIN ) >= 0 )
         {
            int nCount = -1;
            nIndex = sValue.indexOf( '=' );
            if ( nIndex >= 0 )
               nCount = Integer.parseInt( sValue.substring( nIndex + 1 ) );
            Vector list;
            // The count only sets the Vector's starting capacity; the number of lines read is set
            // by the end marker, not by the count.
            if ( nCount >= 0 )
               list = new Vector( nCount );
            else
               list = new Vector();
            // Step past the marker line so it is not added to the list.
            i++;
            while ( i < nSize )
            {
               sElement = (String) v.elementAt( i );
               // If no end marker comes, every remaining line is taken into the list and the outer
               // loop ends; when it is found, the outer loop's increment moves past it.
               if ( sElement.compareTo( LISTEND ) == 0 )
                  break;
               list.addElement( sElement );
               i++;
            }
            // Stored directly, not through put, so a Vector value is allowed here and the key was
            // already trimmed above.
            m_Properties.put( sKey, list );
         }
         else if ( sValue.indexOf( MESGLISTBEGIN ) >= 0 )
         {
            // Same count handling as the plain list, but each collected line is wrapped in a
            // mesglist and the run ends at MESGLISTEND.
            int nCount = -1;
            nIndex = sValue.indexOf( '=' );
            if ( nIndex >= 0 )
               nCount = Integer.parseInt( sValue.substring( nIndex + 1 ) );
            Vector list;
            if ( nCount >= 0 )
               list = new Vector( nCount );
            else
               list = new Vector();
            i++;
            while ( i < nSize )
            {
               sElement = (String) v.elementAt( i );
               if ( sElement.compareTo( MESGLISTEND ) == 0 )
                  break;
               list.addElement( new mesglist( sElement ) );
               i++;
            }
            m_Properties.put( sKey, list );
         }
         else
         {
            // Plain values are trimmed on both sides, so "T =  Hi " stores "Hi" under "T".
            m_Properties.put( sKey, sValue );
         }
      }
   }
}
