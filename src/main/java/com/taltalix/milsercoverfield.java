/*
 * Implements a text field for one part of a date, chosen by the format code passed in: a month (as
 * a number, a short month name or a season), a day from 1 to 31, or a four-digit year, with slash
 * or dash separators allowed between values. Each key release runs validateField without
 * enforcement, which drops characters that cannot lead to a valid entry but keeps partial ones.
 * setText, focus loss and Tab run it with enforcement, which expands partial or numeric months to
 * full names and removes leftover fragments. For month fields getText turns the shown names back
 * into two-digit month numbers or season codes 21 to 24. That coded form is what m_sOriginalText
 * holds and what change detection compares, and ChangeListeners are notified when it differs after
 * focus loss or Tab.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormatSymbols;
import java.util.Locale;

import javax.swing.DefaultFocusManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class milsercoverfield extends iiitextfield implements FocusListener, iiifld,
	KeyListener
{
   /**
    * Values for m_nFmt; with any other value numericIndex matches nothing, so an enforced
    * validation removes every character.
    */
   final public static int FORMAT_MONTH = 1 ;
   final public static int FORMAT_DAY = 2 ;
   final public static int FORMAT_YEAR = 3 ;
	final public static char SLASH = '/' ;
	final public static char DASH = '-' ;
    
   private int m_nFmt ;
	private String m_sOriginalText = null;
	private transient ActionEvent actionEvent = null;
   /**
    * Keys whose release skips live validation in keyReleased: commit, cancel, Tab and caret
    * movement.
    */
   private int[] m_naPassKeys = {KeyEvent.VK_ENTER,KeyEvent.VK_ESCAPE,
    KeyEvent.VK_TAB,KeyEvent.VK_LEFT,KeyEvent.VK_RIGHT,
    KeyEvent.VK_HOME,KeyEvent.VK_END};

   /**
    * Static fields initialise in textual order, so m_DateFormat must come before m_sMonths and
    * m_String before m_sSeasons; the symbols are chosen once, from the application language at
    * class load.
    */
   private static DateFormatSymbols m_DateFormat = getDateFormatForLoginLang();
   private static String[] m_sMonths = m_DateFormat.getShortMonths() ;
	public static milstring m_String = milstring.getInstance();
	/**
	 * Season names searched by seasonStringIndex; fall and autumn both map to code 23 through the
	 * matching slot of m_nSeasons.
	 */
	private static String[] m_sSeasons = { m_String.getString(milserconst.SPRING_STR),
			m_String.getString(milserconst.SUMMER_STR),
			m_String.getString(milserconst.FALL_STR),
			m_String.getString(milserconst.AUTUMN_STR),
			m_String.getString(milserconst.WINTER_STR), "" };
	// season codes matching m_sSeasons: 21 spring, 22 summer, 23 fall/autumn, 24 winter
	private static int[] m_nSeasons = { 21, 22,
			23, 23, 24, -1 };
	/**
	 * Chooses the autumn name over fall when code 23 is shown; seasonStringIndex sets it whenever
	 * it matches the autumn name, and only setUseAutumn can clear it.
	 */
	private boolean m_bUseAutumn = false;
	/**
	 * Enables the logConsole trace to standard output; nothing in this class sets it.
	 */
	private boolean m_bVerbose = false;
	private Component m_NextComponentOnMulti = null;

	/**
	 * m_nFmt is assigned before setText because setText validates according to the format; the key
	 * listener is added afterwards, so the initial text is checked only by setText's enforced
	 * pass.
	 */
	milsercoverfield(int nFmt, String sText)
   {
      m_nFmt = nFmt ;
      setText(sText) ;
      addKeyListener(this) ;
      enableInputMethods(false);
   }

   milsercoverfield(int nFmt)
   {
      this(nFmt, null) ;
   }
    
    /**
     * Uses US symbols when the application language is eng, otherwise the default locale's, so
     * short month names follow that choice.
     */
    private static DateFormatSymbols getDateFormatForLoginLang() {
        String lang = AppContext.getAppContext().getLanguage();
        DateFormatSymbols dateFormat;
        if (lang.equals("eng")) {
            dateFormat = new DateFormatSymbols(Locale.US);
        } else {
            dateFormat = new DateFormatSymbols();
        }

        return dateFormat;
    }

    /**
     * Result holder filled by the index methods and read by validateField and getText:
     * m_sOldString is the segment as typed, m_sNewString its canonical replacement, m_bMatch says
     * a valid value was found, m_bExact that the typed segment already equals it, and m_bEnforce
     * that the segment must be rewritten or removed even during live typing.
     */
    class comparetext
    {
       boolean m_bEnforce ;
       boolean m_bMatch ;
       boolean m_bExact ;
       String m_sNewString ;
       String m_sOldString ;
       comparetext()
       {
          clear() ;
       }

       /**
        * Resets all results; the index methods call it first, so r carries nothing over between
        * segments.
        */
       public void clear()
       {
          m_bEnforce = false ;
          m_bMatch = false ;
          m_bExact = false ;
          m_sNewString = "" ;
          m_sOldString = "" ;
       }
    }

   /**
    * Prefix-matches the part of sText before its first slash or dash against each entry, ignoring
    * case, and returns the first matching index or -1. With US months, 'mar/Apr' gives segment
    * 'mar', which matches 'Mar' at index 2 with full length, so m_bEnforce is set and m_bExact is
    * false, forcing the rewrite to 'Mar'; 'Ja' matches 'Jan' only as a prefix, so nothing is
    * enforced and the partial text survives typing.
    */
   private int stringIndex(String[] sValue, String sText,
      comparetext r )
   {
      int i ;
      r.clear() ;

      int nDash = sText.indexOf( DASH ) ;
      int nSlash = sText.indexOf( SLASH ) ;

      //find characters that would delimit this field
      int nOldString = sText.length() ;
      // A separator at position 0 does not end the segment, so '/Feb' is one four-character
      // segment and matches nothing.
      if( nDash <= 0 )
      {
         if( nSlash > 0 )
            nOldString = sText.indexOf( SLASH ) ;
      }
      else if( nSlash <= 0 )
      {
         nOldString = nDash ;
      }
      else
         nOldString = Math.min( nDash, nSlash ) ;

      r.m_sOldString = sText.substring( 0, nOldString ) ;

      logConsole( "nOldString="+ new Integer( nOldString ) ) ;
      logConsole( "r.m_sOldString="+r.m_sOldString ) ;

      // Stops before the final entry of the array, so the last month slot and the last season slot
      // are never compared.
      for( i = 0 ; i < (sValue.length)-1 ; i++ )
      {
         //test to see if the beginning of the string or the whole string
         //matches
         logConsole( "Compare to value="+sValue[ i ] );
         // Comparing only the shorter length lets a partial entry match, while a longer segment
         // such as 'Janx' fails because the whole segment must equal the entry's prefix.
         int nLen = Math.min( nOldString, sValue[ i ].length() ) ;
         if( r.m_sOldString.equalsIgnoreCase(
            sValue[ i ].substring( 0, nLen ) ) )
         {
            logConsole( "sValue[ i ].substring( 0, nOldString )="+
               sValue[ i ].substring( 0, nLen ) ) ;
            //the beginning matches, so keep it

            r.m_bMatch = true ;
            r.m_sNewString = sValue[ i ] ;

            if( nOldString == sValue[ i ].length() )
            {
               r.m_bExact = r.m_sOldString.equals( sValue[ i ] ) ;
               r.m_bEnforce = true ;
            }

            return i ;
         }
      }

      logConsole( "no match" );
      // No entry fits, so the caller must remove the text even during live typing.
      r.m_bEnforce = true ;

      return -1 ;
   }

   private int monthStringIndex(String sText, comparetext r)
   {
      logConsole( "monthStringIndex="+sText );
      return stringIndex( m_sMonths, sText, r ) ;
   }

   /**
    * Returns the leading run of digits, cut at nMax characters when nMax is non-zero; ('20245', 4)
    * gives '2024' and ('ab', 0) gives an empty string.
    */
   private String getNextInt( String sText, int nMax )
   {
      int i ;
      for( i = 0 ; i < sText.length() ; i++ )
         if( !Character.isDigit( sText.charAt( i ) ) ||
            ( nMax != 0 && i == nMax ) )
            break ;

      if( i == 0 )
         return "" ;

      if( i == sText.length() )
         return sText ;

      return sText.substring( 0, i ) ;
   }

   private String getNextInt( String sText )
   {
      return getNextInt( sText, 0 ) ;
   }

   /**
    * Maps a leading number 1 to 12 to its short month name and returns the zero-based index, or
    * -1.
    */
   private int monthDigitIndex( String sText, comparetext r,
      boolean bEnforce )
   {
      r.clear() ;

      r.m_sOldString = getNextInt( sText ) ;

      logConsole( "monthDigitIndex r.m_sOldString ="+r.m_sOldString ) ;
      if( r.m_sOldString.length() == 0 )
         return -1;

      // While typing, a lone final 0, 1 or 2 stays pending without enforcement, since a second
      // digit can still make a month such as 12 or, through seasonIndex, a season code such as 21.
      if( !bEnforce )
      {
         // a single leading digit may still become a two-digit month
         if( sText.length() == 1 &&
            ( r.m_sOldString.equals( "0" ) ||
            r.m_sOldString.equals( "1" ) ||
            r.m_sOldString.equals( "2" ) ) &&
            r.m_sOldString.length() == 1 )
            return -1 ;
      }

      int nMonth = milserconst.parseInt(r.m_sOldString);
      // Out-of-range numbers are enforced: '13' fails here and as a season, and validateField
      // strips its last digit, leaving '1'.
      if( nMonth < 1 || nMonth > 12 )
      {
         r.m_bEnforce = true ;
         return -1 ;
      }
      int nMonthIndex = nMonth-1 ;
      r.m_sNewString = m_sMonths[ nMonthIndex ] ;
      // m_bExact is false whenever the name differs from the digits, so with m_bEnforce set the
      // number is rewritten at once even while typing; '3' becomes 'Mar' with US symbols.
      r.m_bExact = r.m_sOldString.equals(r.m_sNewString) ;
      r.m_bMatch = true ;
      r.m_bEnforce = true ;

      return nMonthIndex ;
   }

	public void setUseAutumn(boolean b) {
		m_bUseAutumn = b ;
	}
	public boolean getUseAutumn() { return m_bUseAutumn ; }

	/**
	 * Searches the season names like monthStringIndex; matching the autumn name also switches
	 * later display of code 23 to autumn, including when getText runs.
	 */
	private int seasonStringIndex(String sText, comparetext r) {
		logConsole("seasonStringIndex=" + sText);
		int nInd = stringIndex(m_sSeasons, sText, r);
		if (r.m_sNewString.equals(m_String.getString(milserconst.AUTUMN_STR))) {
			m_bUseAutumn = true;
		}
		return nInd;
	}

	/**
	 * Returns the display name for a season code 21 to 24, or null for anything else.
	 */
	private String getSeasonString(int nSeason) {
		switch (nSeason) {
		case 21:
			return m_String.getString(milserconst.SPRING_STR);
		case 22:
			return m_String.getString(milserconst.SUMMER_STR);
		case 23:
			if (m_bUseAutumn)
				return m_String.getString(milserconst.AUTUMN_STR);
			else
				return m_String.getString(milserconst.FALL_STR);
		case 24:
			return m_String.getString(milserconst.WINTER_STR);
		}

		return null;
	}

	/**
	 * Accepts only codes 21 to 24 and returns the code itself rather than an array index, so
	 * callers test only for a negative result.
	 */
	private int seasonDigitIndex(String sText, comparetext r) {
		r.clear();

		r.m_sOldString = getNextInt(sText);
		logConsole("seasonDigitIndex r.m_sOldString ="
				+ r.m_sOldString);
		if (r.m_sOldString.length() == 0)
			return -1;

		int nSeason = milserconst.parseInt(r.m_sOldString);
		// Values 0 to 12 stay pending, as they may be a month or the start of a code, except '00';
		// anything above 12 is enforced, so '2' waits for a possible '21' while '30' is removed.
		if (nSeason < 21
				|| nSeason > 24) {
			if (nSeason < 0 || nSeason > 12)
				r.m_bEnforce = true;

			if (nSeason == 0 && r.m_sOldString.length() == 2)
				r.m_bEnforce = true;

			return -1;
		}

		r.m_sNewString = getSeasonString(nSeason);
		if (r.m_sNewString == null) {
			r.m_sNewString = "";
			return -1;
		}

		r.m_bExact = r.m_sOldString.equals(r.m_sNewString);
		r.m_bEnforce = true;
		r.m_bMatch = true;

		return nSeason;
	}

	/**
	 * Dispatches on the first character at i: a digit goes to the code check, anything else to the
	 * name search; sText must have a character at i.
	 */
	private boolean seasonIndex(String sText, int i, comparetext r) {
		String sIndex = sText.substring(i);
		r.clear();
		if (Character.isDigit(sIndex.charAt(0))) {
			if (seasonDigitIndex(sIndex, r) < 0)
				return false;
		} else if (seasonStringIndex(sIndex, r) < 0) {
			return false;
		}
		return true;
	}

   /**
    * Same split as seasonIndex for months; bEnforce affects only the digit path.
    */
   private boolean monthIndex( String sText, int i, comparetext r,
      boolean bEnforce )
   {
      String sIndex = sText.substring( i ) ;

      r.clear() ;

      if( Character.isDigit( sIndex.charAt( 0 ) ) )
      {
         if( monthDigitIndex( sIndex, r, bEnforce ) < 0 )
            return false;
      }
      else if( monthStringIndex( sIndex, r ) < 0 )
         return false ;

      return true ;
   }

   /**
    * Replaces the r.m_sOldString length of text starting at i with r.m_sNewString; with old '12'
    * and new 'Dec', ('12/2', 0) gives 'Dec/2', and an empty m_sNewString deletes the segment.
    */
   private String updateString( String sText, int i,
      comparetext r )
   {
      String sNew ;

      int nEnd = i+r.m_sOldString.length() ;
      logConsole( "r.m_sOldString="+r.m_sOldString  ) ;
      logConsole( "sText="+sText ) ;
      logConsole( "m_sOldString.length="+new Integer(r.m_sOldString.length()) ) ;
      logConsole( "i="+new Integer( i ) ) ;

      if( sText.length() == nEnd-1 )
         sNew = sText.substring( 0, i )+r.m_sNewString ;
      else
         sNew = sText.substring( 0, i )+r.m_sNewString+
            sText.substring( nEnd ) ;

      if( sText.length() == nEnd-1 )
         logConsole( "*sNew="+sNew  ) ;
      else
         logConsole( "sNew="+sNew  ) ;

      return sNew ;
   }

   /**
    * Only the length of m_sOldString matters to updateString, so one character of sText plus the
    * empty m_sNewString left by clear deletes the character at i; 'Jx' with i 1 gives 'J'.
    */
   private String removeChar( String sText, int i, comparetext r )
   {
      logConsole( ""+new Integer( i )+" remove char" ) ;
      r.clear() ;
      r.m_sOldString = sText.substring( 0, 1 ) ;
      return updateString( sText, i, r ) ;
   }

   /**
    * Accepts exactly four leading digits. Fewer return false without enforcement so typing can
    * continue, no digits mark the whole rest for removal, and a fifth digit is removed by
    * validateField because a matched year blocks further numbers.
    */
   private boolean yearIndex( String sText, int i,
      comparetext r, boolean bEnforce )
   {
      String sIndex = sText.substring( i ) ;

      r.clear() ;

      r.m_sOldString = getNextInt( sIndex, 4 ) ;

      if( r.m_sOldString.length() < 1 || r.m_sOldString.length() > 4 )
      {
         if( r.m_sOldString.length() < 1 )
            r.m_sOldString = sIndex ;
         r.m_bEnforce = true ;
         return false ;
      }

      // One to three digits are a year still being typed; on an enforced pass validateField treats
      // this as failure and keeps focus in the field.
      if( r.m_sOldString.length() < 4 )
         return false ;

      r.m_sNewString = r.m_sOldString ;
      r.m_bExact = true ;
      r.m_bMatch = true ;

      return true ;
   }

   /**
    * Accepts one or two leading digits forming 1 to 31.
    */
   private boolean dayIndex( String sText, int i, comparetext r,
      boolean bEnforce )
   {
      String sIndex = sText.substring( i ) ;

      r.clear() ;

      r.m_sOldString = getNextInt( sIndex, 2 ) ;

      logConsole( "dayIndex r.m_sOldString ="+r.m_sOldString ) ;

      if( r.m_sOldString.length() == 0 )
      {
         r.m_bEnforce = true ;
         r.m_sOldString = "" ;
         return false ;
      }

      // A lone final 0 to 3 may still gain a second digit, so it is kept unenforced while typing.
      if( !bEnforce && ( r.m_sOldString.equals( "0" ) ||
         r.m_sOldString.equals( "1" ) ||
         r.m_sOldString.equals( "2" ) ||
         r.m_sOldString.equals( "3" ) ) &&
         sIndex.length() == 1 )

         // a single leading digit may still become a two-digit day
         return false ;


      int nDay = milserconst.parseInt( r.m_sOldString ) ;
      logConsole( "dayIndex day="+new Integer( nDay ) ) ;
      // '45' is enforced here and validateField removes the 5; '00' likewise loses its second 0.
      if( nDay < 1 || nDay > 31 )
      {
         r.m_bEnforce = true ;
         return false ;
      }

      r.m_sNewString = r.m_sOldString ;

      r.m_bExact = true ;
      r.m_bMatch = true ;

      return true ;
   }

   /**
    * Month fields try a month first and then a season; the season attempt clears r, so after a
    * failed month only the season result counts.
    */
   private boolean numericIndex( String sText, int i, comparetext r,
      boolean bEnforce )
   {
      if( m_nFmt == FORMAT_MONTH )
         return monthIndex( sText, i, r, bEnforce ) || seasonIndex(sText, i, r);
      if( m_nFmt == FORMAT_YEAR )
         return yearIndex( sText, i, r, bEnforce ) ;
      if( m_nFmt == FORMAT_DAY )
         return dayIndex( sText, i, r, bEnforce ) ;

      return false ;
   }

   private void logConsole( String sLog )
   {
      if( m_bVerbose )
         System.out.println( sLog ) ;
   }

   private String boolString( boolean bValue )
   {
      if( bValue )
         return "true" ;
      return "false" ;
   }

   /**
    * Scans the text once left to right, rewriting or deleting characters in place and pushing each
    * intermediate text back to the component. Separators are allowed only right after a matched
    * value, and the counters cap the sequence: 'Jan/Feb' may be followed only by a dash, and
    * nothing may follow 'Jan-Feb/Mar'. Returns false only on an enforced pass over a year field
    * holding a partial or non-numeric year.
    */
   private boolean validateField( boolean bEnforce )
   {
      comparetext r = new comparetext() ;
      boolean bCanSlash = false ;
		boolean bCanDash = false;
      boolean bCanNumber = true ;
      int nSlashCnt = 0 ;
		int nDashCnt = 0;
      int i ;

      String sText = super.getText() ;

      logConsole( "Validate Field enforce="+boolString( bEnforce )+
         " "+fieldTypeString()+",text="+sText );
      for( i = 0 ; i < sText.length() ; i++ )
      {
			logConsole("" + i + " sText=" + sText + ", "
					+ sText.substring(i));
         if( sText.charAt( i ) == SLASH )
         {
	         logConsole( "Slash" ) ;
            // A separator is dropped when not allowed here or, on an enforced pass, when it ends
            // the text; i steps back so the character that moved into this position is checked
            // next.
            if( !bCanSlash || ( bEnforce &&
                i == sText.length()-1 ) )
            {
               sText = removeChar( sText, i, r ) ;
               i-- ;
               super.setText( sText ) ;
               continue ;
            }

            bCanSlash = false ;
				nSlashCnt++;

            bCanNumber = true ;
				bCanDash = false;

            super.setText( sText ) ;
         }
			else if (sText.charAt(i) == DASH) {
				logConsole("Dash");
				if (!bCanDash || (bEnforce && i == sText.length() - 1)) {
					sText = removeChar(sText, i, r);
					i--;
					super.setText(sText);
					continue;
				}

				bCanDash = false;
				nDashCnt++;

				// A dash counts as one slash, so after it at most one further slash can follow.
				nSlashCnt = 1;
				bCanSlash = false;

				bCanNumber = true;

				super.setText(sText);
			}
         else if( !bCanNumber )
         {
            logConsole( "Remove char (bCanNumber == false)" ) ;
            sText = removeChar( sText, i, r ) ;
            i-- ;
            super.setText( sText ) ;
            continue ;
         }
			else if (numericIndex(sText, i, r, bEnforce)) {
				logConsole("" + i + " " + fieldTypeString() + ":"
						+ sText);
				logConsole(" r.m_bExact=" + boolString(r.m_bExact));
				logConsole(" bEnforce=" + boolString(bEnforce));
				logConsole(" r.m_bEnforce="
						+ boolString(r.m_bEnforce));
				// Rewrite the segment when it is not yet canonical and this pass or the match
				// requires it, then move i to the last character of whatever text now stands
				// there; enforced 'Ja' becomes 'Jan' and i advances by 2.
				if( !r.m_bExact && ( bEnforce||r.m_bEnforce ) )
				{
					sText = updateString(sText, i, r);
					if( r.m_sNewString.length() > 0 )
						i += r.m_sNewString.length() - 1;
				}
				else if( r.m_sOldString.length() > 0 )
					i += r.m_sOldString.length() - 1;

				super.setText(sText);
				logConsole("" + i + " Now " + fieldTypeString()
						+ ":" + sText);

				if (r.m_bMatch) {
					bCanNumber = false;
				}
				// Opens the separators the next position may take, based on how many slashes and
				// dashes came before.
				if (nSlashCnt < 1) {
					bCanSlash = true;
					if (nDashCnt < 1)
						bCanDash = true;
				} else if (nDashCnt < 1) {
					bCanDash = true;
				} else if (nDashCnt > 0 && nSlashCnt < 2)
					bCanSlash = true;
			}
			else if (bEnforce || r.m_bEnforce) {
				// An enforced pass over a year that is not four digits leaves the text as is and
				// reports failure, so focusLost and Tab return focus to the field.
				if (bEnforce && m_nFmt == FORMAT_YEAR)
					return false;

				logConsole("Remove char (enforce)");

				// Jump to the last character of the failed segment and delete it, so '13' loses
				// its 3.
				if (r.m_sOldString.length() > 0) {
					i += r.m_sOldString.length() - 1;
				}

				sText = removeChar(sText, i, r);
				super.setText(sText);
			}
      }

      return true ;
   }

   /**
    * Month fields report managing their own focus, which in Swing's older focus model lets Tab
    * reach keyPressed instead of the focus manager.
    */
   public boolean isManagingFocus()
   {
      if( m_nFmt == FORMAT_MONTH )
         return true ;
      return false ;
   }

   /**
    * True when the text contains a slash or, in the coded form getText gives month fields, is a
    * season code 21 to 24; keyPressed uses this on Tab. A non-numeric two-character text makes
    * parseInt throw and yields false.
    */
   public boolean isMulti()
   {
		String sText = getText();
		for (int i = 0; i < sText.length(); i++) {
			if (sText.charAt(i) == SLASH)
				return true;
		}
		if (sText.length() == String.valueOf(21)
				.length()) {
			int nFromString = 0;
			try {
				nFromString = Integer.parseInt(sText);
			} catch (Exception e) {
				return false;
			}
			if (nFromString == 21
					|| nFromString == 22
					|| nFromString == 23
					|| nFromString == 24)
				return true;
		}
		return false;
   }

	private String fieldTypeString() {
		if (m_nFmt == FORMAT_MONTH)
			return "Month";
		if (m_nFmt == FORMAT_YEAR)
			return "Year";
		if (m_nFmt == FORMAT_DAY)
			return "Day";

		return "Unset";
	}

   /**
    * Change listeners live in the inherited listenerList, keyed by ChangeListener.class.
    */
   public void addChangeListener(ChangeListener l) {

   	listenerList.add(ChangeListener.class, l);

   }

   public void removeChangeListener(ChangeListener l) {

   	listenerList.remove(ChangeListener.class, l);

   }
   /**
    * EventListenerList keeps class and listener in alternate slots, so the loop walks pairs from
    * the end, notifying the most recently added listener first with one shared ChangeEvent.
    */
   public void fireChange() {

   	Object[] listeners = listenerList.getListenerList();

   	ChangeListener cListener = null;
   	ChangeEvent e = new ChangeEvent(this);

   	for (int i = listeners.length - 2; i >= 0; i -= 2) {

   		if (listeners[i] == ChangeListener.class) {

   			cListener = (ChangeListener)listeners[i + 1];
   			cListener.stateChanged(e);
   		}
   	}
   }
   /**
    * Month fields return a coded form: each month name becomes its two-digit number, each season
    * name its code from m_nSeasons, and other characters pass through one by one; with US symbols
    * 'Mar/Apr' gives '03/04'.
    */
   public String getText()
   {
      String sText = super.getText() ;
		logConsole("sText=" + sText);
      if( m_nFmt != FORMAT_MONTH )
         return sText ;

      int i ;
      comparetext r = new comparetext() ;
      String sRaw = "" ;

		int nMonthIndex = -1;
		int nSeasonIndex = -1;

      for( i = 0 ; i < sText.length() ; i++ )
      {
			if ((nMonthIndex = monthStringIndex(sText.substring(i), r)) < 0
					&& (nSeasonIndex = seasonStringIndex(sText.substring(i),
							r)) < 0) {
				if (i + 1 == sText.length()) {
					logConsole("adding substring=" + sText.substring(i));
					sRaw += sText.substring(i);
				} else {
				logConsole( "adding substring="+sText.substring(i, i+1) ) ;
				sRaw += sText.substring(i, i + 1);
				}
         }
			else if (nMonthIndex >= 0) {
				logConsole("adding index=" + new Integer(nMonthIndex + 1));
            if( nMonthIndex+1 < 10 )
               sRaw += "0" ;
            sRaw += ""+(nMonthIndex+1) ;
				// Skips the rest of the matched name; advancing by the full entry length assumes
				// the whole name is present, as an enforced validation leaves it.
				i += r.m_sNewString.length() - 1;
			}
			else if (nSeasonIndex >= 0) {
				logConsole("adding index="
						+ new Integer(m_nSeasons[nSeasonIndex]));
				sRaw += "" + m_nSeasons[nSeasonIndex];
				i += r.m_sNewString.length() - 1;
			}
      }

      return sRaw ;
   }

   public void setText(String sText)
   {
      // After validation the text is stored in the coded form that getText returns, so focusLost
      // and the Tab handling compare like with like.
      m_sOriginalText = sText ;
      if( m_sOriginalText == null )
         m_sOriginalText = "" ;

      super.setText( m_sOriginalText ) ;
      // The result of validateField is not checked here, so a partial year is stored and shown
      // unchanged.
      validateField( true ) ;
      m_sOriginalText = getText() ;
   }

   public Component getComponent()
   {
      return this ;
   }

   public void focusGained( FocusEvent e )
   {
		logConsole("focusGained");
      super.focusGained( e ) ;
   }

   /**
    * Refuses to let focus go while an enforced validation fails, which only a partial year can
    * cause; otherwise fires a change when the coded text differs from the value last stored by
    * setText, Tab or an earlier focus loss.
    */
   public void focusLost( FocusEvent e )
   {
      if( !validateField( true ) )
      {
         requestFocus() ;
         return ;
      }

      super.focusLost( e ) ;

      // Notify listeners if the value has changed.

      String currentText = getText();

		logConsole("Raw=" + currentText);

      if( ! currentText.equals( m_sOriginalText ) )
      {
         m_sOriginalText = currentText ;
         fireChange() ;
      }
   }

   public void requestFocus() {
		logConsole("milsercoverfield: requestFocus() "
				+ fieldTypeString());
      super.requestFocus() ;
   }

   /**
    * Tab repeats the validation and change check of focusLost, then moves focus itself and
    * consumes the event. Shift alone moves back; for a multi value whose component two steps ahead
    * is also a milsercoverfield, focus skips the next component and lands on that one, otherwise
    * on the next component.
    */
   public void keyPressed(KeyEvent e)
   {
      if (e.getKeyCode()==KeyEvent.VK_TAB)
      {
         if( !validateField( true ) )
         {
            requestFocus() ;
            return ;
         }

         String currentText = getText();
         if( ! currentText.equals( m_sOriginalText ) )
         {
            m_sOriginalText = currentText ;
            fireChange() ;
         }

			DefaultFocusManager f = (DefaultFocusManager) (DefaultFocusManager
					.getCurrentManager());

         Container c = getParent();

         // If user pressed shift-tab, go to previous component
         if (e.getModifiers()==InputEvent.SHIFT_MASK)
         {
            f.focusPreviousComponent( this );
         }
			else if (f instanceof DefaultFocusManager && isMulti() &&
				f.getComponentAfter(c, f.getComponentAfter(c, this )) instanceof
				milsercoverfield )
      	{
            f.focusNextComponent(f.getComponentAfter(c, this ));
         }
         else {
            System.out.println("notmulti");
				f.focusNextComponent(this);
         }

         e.consume();
      }
   }

   /**
    * Revalidates without enforcement after every other key, so typed text is corrected live while
    * partial entries are kept.
    */
   public void keyReleased( KeyEvent e )
   {
      for( int i = 0 ; i < m_naPassKeys.length ; i++ )
         if( e.getKeyCode() == m_naPassKeys[ i ] )
            return ;
      validateField( false ) ;
   }

   public void keyTyped( KeyEvent e )
   {
   }

   public void prepareForGc()
   {
   }
}
