/*
 * Shared static helpers for the NR request screens. They ask the user for a pass or cancel reason,
 * run a task behind an indeterminate progress dialog, and build request detail text as either HTML
 * table markup or plain text. setHTMLMode sets static state (mode flag, font, font-start markup,
 * line separator) that addLabel, doTrim, formatBibInfo, rowFormat, startDetailDisplay and addRow
 * all read, so it has to be called before they produce output, and every caller shares that state.
 * The appendTableRow and addLines overloads measure values with FontMetrics and send any value
 * wider than the data column through wrapText.
 */
package com.taltalix.nr;

import com.taltalix.MilNRProtocol;
import com.taltalix.ProgressDialog;
import com.taltalix.common.Constants;
import com.taltalix.computil;
import com.taltalix.fixcodes;
import com.taltalix.iiilog;
import com.taltalix.iiitextfield;
import com.taltalix.iiiutils;
import com.taltalix.illcirctextpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.nr.NRSystemConfigInfo.Reason;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;

public final class NRShared
{

  /**
   * Actions a request page can take. Each constant carries a page action code, a dialog title and
   * a prompt; only NR_PASS and NR_CANCEL override getReasons.
   */
  public enum NR_ACTION
  { // m_sPageAction is Not currently used in NRShared
    NR_NONE( null, "", "" ),
    NR_PASS( "NR_PASS", "Pass Request", "Choose a pass reason or enter one of your own.")
      {
        @Override
        protected List<NRSystemConfigInfo.Reason> getReasons( ) {
          return NRSystemConfigInfo.getPassReasons();
        }
      },
    NR_SCAN( "NR_ELECT", "", "" ),
    NR_FAX( "", "", "" ),
    NR_LOCAL( "NR_LOCAL", "", "" ),
    NR_MAIL( "NR_MAIL", "", "" ),
    NR_CANCEL( "NR_CANCEL", "Cancel Request", "Choose a cancellation reason or enter one of your own." )
    {
      @Override
      protected List<NRSystemConfigInfo.Reason> getReasons() {
        return NRSystemConfigInfo.getCancelReasons();
      }
    };

    /**
     * getReason accepts only these actions; any other action is logged and gets a null Reason.
     */
    public final static EnumSet<NR_ACTION> REASON_ACTIONS = EnumSet.of( NR_PASS, NR_CANCEL );

    private final String m_sDialogTitle;
    private final String m_sPageAction;
    private final String m_sPrompt;

    /**
     * Title and prompt are stored as lookup keys; reasonTitle and reasonPrompt translate them
     * through computil's string table on every call.
     */
    NR_ACTION(String sPageAction, String sTitle, String sPrompt) {
      m_sPageAction = sPageAction;
      m_sPrompt = sPrompt;
      m_sDialogTitle = sTitle;
    }

    public String pageAction() { return m_sPageAction; }

    protected String reasonTitle() { return computil.m_String.getString( m_sDialogTitle ); }
    protected String reasonPrompt() { return computil.m_String.getString( m_sPrompt ); }
    /**
     * A null list means no predefined reasons, so getReason falls back to noSelectionReason.
     */
    protected List<NRSystemConfigInfo.Reason> getReasons() { return null; }
  }

  /**
   * This has to stay above the label constants, because their initializers read it and Java runs
   * static initializers in textual order.
   */
  private static final milstring m_String = milstring.getInstance();

  public static final String REC_INFO_DATA_DELIM = "";
  /**
   * Each label is translated once, when the class loads, so later changes to the string table do
   * not reach these constants.
   */
  public static final String ARTICLE             = m_String.getString( "ARTICLE" );
  public static final String AUTHOR              = m_String.getString( "AUTHOR" );
  public static final String BIBLIOGRAPHIC_INFO  = m_String.getString( "BIBLIOGRAPHIC INFORMATION" );
  public static final String CALLNUM             = m_String.getString( "CALL NUMBER" );
  public static final String  CENTRAL            = m_String.getString( "CENTRAL RECORD" );
  public static final String  CITATION           = m_String.getString( "CITATION SOURCE" );
  public static final String  CODEN              = m_String.getString( "CODEN" );
  public static final String DAY                 = m_String.getString( "DAY" );
  public static final String DETAIL_TITLE        = m_String.getString( "Paged Request Details" );
  public static final String EISSN               = m_String.getString( "EISSN" );

  public static final String HTMLSTART  = "<html><body style=\"font-weight:500\">";
  public static final String ISSN                = m_String.getString( "ISSN" );
  public static final String ISSUE               = m_String.getString( "ISSUE" );
  public static final String JOURNAL             = m_String.getString( "JOURNAL" );
  public static final String LOCATION            = m_String.getString( "LOCATION" );

  public static final String MONTH               = m_String.getString( "MONTH" );
  public static final String NUMBER              = m_String.getString( "NUMBER" );
  public static final String PAGEDLIST           = m_String.getString( "PAGED LOCATIONS" );
  public static final String PAGES               = m_String.getString( "PAGES" );
  public static final String PATRON_EMAIL        = m_String.getString( "PATRON EMAIL" );
  public static final String PATRON_INFO         = m_String.getString( "PATRON INFORMATION" );
  public static final String PATRON_NOTE         = m_String.getString( "PATRON NOTE" );
  public static final String PATRON_NUM          = m_String.getString( "PATRON #" );
  public static final String PATRON_PREF         = m_String.getString( "PATRON DELIVERY PREFERENCE" );
  public static final String PATRON_TYPE         = m_String.getString( "CENTRAL PATRON TYPE" );
  public static final  String  PICKUP_LOC          = m_String.getString( "PICKUP LOCATION" );
  public static final String PICKUP_PREF         = m_String.getString( "PATRON DELIVERY PREFERENCE" );
  public static final String QUARTER             = m_String.getString( "QUARTER" );

  public static final String REQ_RECEIVING_INFO  = m_String.getString( "REQUESTING LIBRARY RECEIVING INFORMATION" );
  public static final String REQID               = m_String.getString( "REQUEST ID" );
  public static final String REQUEST_URL         = m_String.getString( "URL" );

  public static final String SEASON              = m_String.getString( "SEASON" );
  public static final String STAFFNOTE           = m_String.getString( "STAFF NOTE" );
  public static final String VOLUME              = m_String.getString( "VOLUME" );
  public static final String YEAR                = m_String.getString( "YEAR" );
  /**
   * Set only by setHTMLMode. The mode flag decides whether the formatting methods emit markup or
   * plain lines.
   */
  private static Font m_Fnt;
  private static boolean m_bFormatAsHTML;
  private static String m_sHtmlFont;
  private static String m_sNl;
  // Static MILNR-only local constants
  private static final int DLG_HT = 85;
  private static final int DLG_WIDTH = 300;
  private static final int PADDING = 5;
  /**
   * Caps how many rows the reason pick list shows at once.
   */
  private static final int SELECTION_HT = 12;
  private static final String AMPS_OK = "";
  private static final String AMPS_RTRN_TO_VIEW = "&Return to View Requests";

  /**
   * Separator written between every caption and its value.
   */
  private static final String CLSP = ": ";

  private static final String HTML_NL = "";
  private static final String HTML_NO_WRAP = "</font></td><td nowrap align=\"left\">";
  private static final String HTML_TD_TR = "";
  private static final String HTML_TR_VALIGN = "<tr valign=top><td nowrap width=\"";
  private static final  String HTMLENDTABLE = "</font></td></tr></tbody></table>";
  private static final String HTMLTABLE = "<br></font><table cols=\"3\" width=\"100%\" align=\"left\" VSpace=0 CellPadding=0 CellSpacing=0><tbody><tr>";
  private static final String HTMLTD = "</font></td><td NOWRAP>";

  private static final String HTMLTR = "";
  private static final String NL = "\n";
  private static final String NO_REASONS_FOUND = "No STANDARD pass reasons found in central REASON_TEXT MILNR MySQL table";
  private static final String NR_CENTRAL_CONTACT = "Contacting central server...";
  private static final String NR_HREF = "<a href=";
  private static final String NR_HREF_END = "";
  private static final String PATRON_SITE  = m_String.getString( "PATRON SITE" );
  private static final String PLEASE_ENTER_REASON = m_String.getString( "Please enter your cancellation reason:" );
  private static final String REASONS_NOT_SUPPORTED= "Reasons not supported for action type %s.";
  private static final String REASON_PREFIX = "";


  private NRShared() {  }

    /* METHODS*/
  public static void setDialogTask( Frame fr, ProgressDialog.Task task )
  {
    // Dialog Initializer that may be used with any NR Tasks
    setProgressDialogTask( new ProgressDialog( fr, NR_CENTRAL_CONTACT, false, true ), task );
  }

  /**
   * Attaches the task, makes the bar indeterminate, then sizes the dialog. getValue is called only
   * after the dialog is fully configured, and its result is discarded.
   */
  public static void setProgressDialogTask( ProgressDialog dlg, ProgressDialog.Task task )
  {
    dlg.setTask( task );
    dlg.setIndeterminate( true );
    dlg.pack();
    dlg.setSize( DLG_WIDTH, DLG_HT );
    dlg.getValue();
  }

  public static void setHTMLMode( Font fnt, boolean bFormatAsHTML )
  {
    m_bFormatAsHTML = bFormatAsHTML;
    if( bFormatAsHTML )
    {
      m_Fnt = fnt;
      // Builds the font-start markup from the font's face name and point size; it is prepended to
      // every HTML cell and row.
      m_sHtmlFont = "<font Face=\"" + fnt.getName() + "\" style=\"font-size:" + fnt.getSize() + "" + HTML_TD_TR;
      m_sNl = HTML_NL;
    }
    else
    {
      // Clearing the font keeps the two-argument addLabel from using a stale font while plain mode
      // is on.
      m_Fnt = null;
      m_sHtmlFont = "";
      m_sNl = NL;
    }
  }

  /**
   * String.split treats the delimiter as a regular expression and drops trailing empty pieces, so
   * the list can be shorter than the number of delimiters. A null sInfo throws
   * NullPointerException.
   */
  public static List<String> parsePassHistory( String sInfo )
  {
    List<String> vPassHistory = new ArrayList<>();
    String[] sHistory = sInfo.split( REC_INFO_DATA_DELIM );
    for( String sReason : sHistory )
    {
      vPassHistory.add( sReason );
    }
    return vPassHistory;
  }

  /**
   * Returns null when the action has no reason support or the user dismisses the dialog. For
   * example, NR_PASS with a configured list goes to selectionReason, while an action whose
   * getReasons returns null goes to the free-text path.
   */
  public static Reason getReason( NR_ACTION eFillStatus, Component parent )
  {
    List<Reason> aChoices = null;
    Reason rs = null;
    if( NR_ACTION.REASON_ACTIONS.contains( eFillStatus ))
    {
      aChoices = eFillStatus.getReasons();
      rs = ( aChoices == null ) ?
        noSelectionReason( eFillStatus, parent ) :
        selectionReason( eFillStatus, aChoices, parent );
    }
    else
      iiilog.sysprint( String.format( REASONS_NOT_SUPPORTED, eFillStatus.toString() ) );
    return rs;
  }

  /**
   * Only NR_CANCEL gets a free-text entry dialog. Any other action that reaches here is logged and
   * gets a Reason built from the prefix alone, without asking the user.
   */
  private static Reason noSelectionReason( NR_ACTION eFillStatus, Component parent )
  {
    Reason r = null;
    if( eFillStatus == NR_ACTION.NR_CANCEL )
    {
      milmsgbox m = new milmsgbox( eFillStatus.reasonTitle(), milmsgbox.PLAIN_DIALOG );
      JLabel  label = new JLabel( PLEASE_ENTER_REASON );
      iiitextfield tf = new iiitextfield( 30 );
      m.addObjElement( label );
      m.addObjElement( tf );
      JButton btnOK = computil.getJButton( AMPS_OK );
      JButton btnCancel = computil.getJButton( AMPS_RTRN_TO_VIEW );
      m.addOptButton( AMPS_OK );
      m.addOptButton( btnCancel );
      m.assocOKButtonToTextField( btnOK, tf );
      m.assocCancelButtonToTextField( btnCancel, tf );
      // Only a dialog result of 0 builds a Reason from the typed text; any other result leaves r
      // null.
      if( ((Integer) m.showDialog( parent )).intValue() == 0 )
        r = new Reason( REASON_PREFIX + tf.getText() );
    }
    else
    {
      iiilog.sysprint( NO_REASONS_FOUND );
      r = new Reason( REASON_PREFIX );
    }
    return r;
  }

  /**
   * The pick list shows min(nSize, SELECTION_HT) rows: 20 reasons give 12 visible rows and 5
   * reasons give 5.
   */
  private static Reason selectionReason( NR_ACTION eFillStatus, List<Reason> aChoices, Component parent )
  {
    Reason r = null;
    Vector<String> vChoices = new Vector<>();
    for( Reason aChoice : aChoices )
      vChoices.add( aChoice.getReasonText() );
    int nSize = vChoices.size();
    illcirctextpanel msgbox = new illcirctextpanel( eFillStatus.reasonTitle(), vChoices,
            eFillStatus.reasonPrompt(), (( nSize > SELECTION_HT ) ? SELECTION_HT : nSize ));
    // Only a dialog result of 0 reads the selection. Otherwise the method returns null.
    if( ((Integer) msgbox.showDialog( parent )).intValue() == 0 )
    {
      String sSelectedText = msgbox.getICTOkayText();
      // The loop does not stop at the first match, so if two reasons share the same text the later
      // one is returned.
      for( Reason aChoice : aChoices )
        if( aChoice.getReasonText().equals( sSelectedText )) r = aChoice;
      // Text that matches no configured reason is treated as the user's own entry and wrapped in a
      // new Reason; a null selection leaves r null.
      if(( r == null ) && ( sSelectedText != null ))
        r = new Reason( REASON_PREFIX + sSelectedText );
    }
    return r;
  }

  /**
   * Writes one row: a label cell `width` pixels wide and a data cell holding each value of vData.
   * The space left for data is dwidth - width; with width 80 and dwidth 300, any value wider than
   * 220 pixels is wrapped. fm must be non-null whenever vData holds values.
   */
  public static void appendTableRow( StringBuilder s, String sHtmlFontStart,
                String sLabelKey, List<String> vData, FontMetrics fm,
                int width, int dwidth )
  {
    // vData can be null; the row is still written so that empty rows appear properly
    s.append( HTML_TR_VALIGN + width + "\">"+sHtmlFontStart+
      sLabelKey+HTML_NO_WRAP+
      sHtmlFontStart );
    if( vData == null ) s.append( HTML_NL );
    else
      for( String str : vData )
      {
        // Values wider than the data column are wrapped
        if( fm.stringWidth( str ) > ( dwidth - width ) )
        {
          // Wrapping runs with bNoHTMLBreak false, so anchors get no special handling; each
          // wrapped piece is HTML-encoded separately.
          String[] lines = wrapText( str, fm, ( dwidth - width ), false );
          for( String l : lines ) s.append( iiiutils.htmlEncode( l )+HTML_NL );
        }
        else
          s.append( iiiutils.htmlEncode( str )+HTML_NL );
      }
    s.append( HTML_TD_TR );
  }

  /**
   * Encodes both label and data, then delegates to the String-first overload. Empty data is
   * written as HTMLTR rather than encoded text, and a null sData throws NullPointerException.
   */
  public static void appendTableRow( StringBuilder s, String sHtmlFontStart, String sLabel,
                String sData, int width )
  {
    appendTableRow( sData.isEmpty() ? HTMLTR : iiiutils.htmlEncode( sData ),
                            sHtmlFontStart, iiiutils.htmlEncode( sLabel ), s, width );
  }

  /**
   * Writes label and data exactly as given, with no encoding, so callers pass text that is already
   * encoded or is intended markup. Only the parameter order tells this overload apart from the
   * encoding one.
   */
  public static void appendTableRow( String sData, String sHtmlFontStart,
                String sLabel, StringBuilder s, int width )
  {
    s.append( HTML_TR_VALIGN + width+"\">" + sHtmlFontStart+sLabel+ HTML_NO_WRAP +
            sHtmlFontStart+sData+HTML_TD_TR );
  }

  /**
   * Wrapped lines go to the non-encoding overload unchanged, so anchor markup kept whole by
   * wrapText with bNoHTMLBreak stays live. Data that fits goes through the encoding overload
   * instead.
   */
  public static void addLines( StringBuilder s, String sData, FontMetrics fm, int width, int dwidth,
                  String sLabelKey, String sHtmlFont, boolean bNoHTMLBreak )
  {
    if( fm.stringWidth( sData ) > ( dwidth - width ))
    {
      String[] lines = wrapText( sData, fm, ( dwidth - width ), bNoHTMLBreak );
      StringBuilder k = new StringBuilder();
      for( String l : lines )
        k.append( l+HTML_NL );
      NRShared.appendTableRow( k.toString(), sHtmlFont, sLabelKey, s, width );
    }
    else
      appendTableRow( s, sHtmlFont, sLabelKey, sData, width );
  }

  /**
   * Returns the widest label plus PADDING. Labels measuring 40 and 62 pixels give 67, and an empty
   * array gives 5.
   */
  public static int getLabelWidth( FontMetrics fm, String[] sLabels )
  {
    int width = 0;
    for( String s : sLabels )
    {
      int label_width = fm.stringWidth( s );
      if( label_width > width ) width = label_width;
    }
    return width+PADDING;
  }

  // Tries to smartly wrap around HTML anchors (if present) and words
  private static String[] wrapText( String text, FontMetrics fm, int len, boolean bNoHTMLBreak )
  {
    if( text == null ) return new String[0];
    // A len of zero or less disables wrapping, and text that already fits comes back unchanged as
    // a single line.
    if( len <= 0 || fm.stringWidth( text ) <= len ) return new String[] { text };

    // line holds the output line being built, word holds characters since the last break point,
    // and url holds an anchor while it is assembled.
    List<String> lines = new ArrayList<>();
    StringBuilder line = new StringBuilder();
    StringBuilder word = new StringBuilder();
    StringBuilder url = new StringBuilder();
    int lwidth, nURLDescEnd, wwidth;
    char[] chars = text.toCharArray();
    int hlen = NR_HREF.length();
    int start = -1;
    int nURLWidth = 0;
    String sURLDesc;
    for( int i = 0; i < chars.length; i++ )
    {
      char ch = chars[i];
      // Anchors are recognized only when bNoHTMLBreak is set, by a case-insensitive match of the
      // opening tag text at the current position.
      if( bNoHTMLBreak && ch == '<' && (( i + hlen ) <= chars.length ) 
              && text.substring( i, i + hlen ).equalsIgnoreCase( NR_HREF ))
      {
        url.append( ch );
        start = i;
        i++;
        while( i < chars.length && chars[i] != '>' )
        {
          url.append( chars[i] );
          i++;
        }
        // Unterminated anchor tag: treat the '<' as plain text
        if( i == chars.length )
        {
          // Rewinding to the '<' and adding it to word makes the loop rescan the rest of the tag
          // as ordinary characters.
          i = start;
          word.append( ch );
          continue;
        }
        url.append( chars[i] );
        // Looks for the anchor end marker after the tag; if there is none, the anchor is handled
        // as plain text, exactly as an unterminated tag is.
        nURLDescEnd = text.substring( i + 1 ).toLowerCase().indexOf( NR_HREF_END );
        if( nURLDescEnd == -1 )
        {
          i = start;
          word.append( ch );
          continue;
        }
        // sURLDesc is the visible link text between the tag and the end marker, and i moves past
        // the text and the marker.
        sURLDesc = text.substring( i + 1, ( i + nURLDescEnd ) + 1 );
        url.append( sURLDesc+NR_HREF_END );
        i += sURLDesc.length() + NR_HREF_END.length() + 1;
        nURLWidth = fm.stringWidth( sURLDesc );
        // Now check to see if the link descr is too large for a line
        if( nURLWidth > len )
           addURLToLines( lines, line, word, url );
        else
        {
          // It will fit and this is key 'cause it may SPLIT if stuff is already in word or line
          nURLWidth = fm.stringWidth( url.toString() ) - nURLWidth;
          appendToBuf( url, word, url.length() );
        }
        // The character after the anchor joins word and becomes ch, so it is the one tested as a
        // break point below.
        if( i < chars.length ) word.append( ch = chars[i] );
      }
      else
        word.append( ch );
      // The markup width is subtracted from whichever buffer currently holds the anchor, so only
      // visible text counts toward the limit.
      if( nURLWidth > 0 )
      {
        if( line.toString().toLowerCase().indexOf( "<a href=" ) >= 0 )
        {
          lwidth = fm.stringWidth( line.toString() ) - nURLWidth;
          wwidth = fm.stringWidth( word.toString() );
        }
        else
        {
          lwidth = fm.stringWidth( line.toString() );
          wwidth = fm.stringWidth( word.toString() ) - nURLWidth;
        }
      } else {
        lwidth = fm.stringWidth( line.toString() );
        wwidth = fm.stringWidth( word.toString() );
      }
      // Whitespace and punctuation are possible break points
      if( Character.isWhitespace( ch ) || ( ch >= '!' && ch <= '/' ) || ( ch >= ':' && ch <= '?' ))
      {
        // If line plus word would overflow, the line is flushed first, so the word starts the next
        // line.
        if(( lwidth + wwidth ) > len )
        {
          // Once the anchor's line has been flushed, its markup width no longer applies to what
          // remains.
          if(( nURLWidth > 0 ) && line.toString().toLowerCase().indexOf( NR_HREF ) >= 0 )
          {
            // Reset URL width cuz its in line and length calcs have been done for both
            nURLWidth = 0;
          }
          addToLines( lines, line, line.length() );
        }
        appendToBuf( word, line, word.length() );
      } // if whitespace
      else
      {
        // A run with no break point that grows wider than len is cut here. Because ch is already
        // in word, the emitted piece can be one character wider than len.
        if( wwidth > len ) // if no whitespace to this point, check to see if w/o a line-break the totallness of what we have is "too large"
        {
          int llen = line.length();
          if( llen > 0 ) addToLines( lines, line, llen );
          addToLines( lines, word, word.length() );
          nURLWidth = 0; // reset
        }
      } // else not whitespace - treat as a character/digit
    } // for all characters
    // Leftover text after the loop joins the current line, or starts a new one if adding it would
    // exceed len.
    if( word.length() > 0 )
    {
      int width;
        width = fm.stringWidth( word.toString() ) + fm.stringWidth( line.toString() ) - nURLWidth;
      if( width > len ) addToLines( lines, line, line.length() );
      line.append( word );
    }
    if( line.length() > 0 ) lines.add( line.toString() );
    String[] ret = new String[lines.size()];
    int c = 0;
    for( String s : lines ) ret[c++] = s;
    return ret;
  }

  /**
   * Puts any pending word onto the line, flushes that line, then emits the whole anchor as its own
   * line.
   */
  private static void addURLToLines( List<String> lines, StringBuilder line, StringBuilder word, StringBuilder url )
  {
    int wlen = word.length();
    if( wlen > 0 )
    {
      appendToBuf( word, line, wlen );
      int llen = line.length();
      if( llen > 0 ) addToLines( lines, line, llen );
    }
    addToLines( lines, url, url.length() );
  }

  /**
   * Every caller passes the full buffer length, so the buffer is left empty for the next line.
   */
  private static void addToLines( List<String> lines, StringBuilder sBuf, int len )
  {
    lines.add( sBuf.toString() );
    sBuf.delete( 0, len );
  }

  /**
   * Moves the source into the destination; every caller passes the source's full length, so the
   * source ends empty.
   */
  private static void appendToBuf( StringBuilder sSrc, StringBuilder sDest, int len )
  {
    sDest.append( sSrc );
    sSrc.delete( 0, len );
  }

  // Appends a blue HTML heading label
  public static void addLabel( StringBuilder sText, String sLabel, Font fnt )
  {
    // The heading is two points larger than fnt, blue and heavy, with a line break before and
    // after.
    sText.append(
       "<br>"+"<font "+"style=\"font-size:"+(fnt.getSize() + 2)+"pt;color:blue;"+"font-weight:900\">" +
             sLabel+"</font>"+"<br>" );
  }

  // Appends the label as HTML or plain text depending on the current mode
  public static void addLabel( StringBuilder sText, String sLabel )
  {
    // In plain mode the label sits on its own line between newlines.
    if( m_bFormatAsHTML ) addLabel( sText, sLabel, m_Fnt );
    else sText.append( NL + sLabel + NL );
  }

  public static String doTrim( EnumMap<MilNRProtocol.PAGE_INDEX, String> em, MilNRProtocol.PAGE_INDEX pi )
  {
    String s = em.get( pi );
    // A missing entry becomes an empty string. Present values are trimmed and, in HTML mode,
    // HTML-encoded.
    return ( s == null ) ? "" : (( m_bFormatAsHTML ) ? iiiutils.htmlEncode( s.trim()) : s.trim());
  }

  /**
   * Writes the bibliographic heading and the article, author and journal lines. In HTML mode it
   * then opens a three-column table holding the ISSN, date, quarter/season and volume rows,
   * followed by the pages and citation cell, and closes the table. Pages appear as start-end, e.g.
   * "12-19", or just "-" when both are missing.
   */
  public static void formatBibInfo( StringBuilder sText, EnumMap<MilNRProtocol.PAGE_INDEX, String> vData )
  {
    addLabel( sText, BIBLIOGRAPHIC_INFO );
    sText.append( ARTICLE+CLSP+doTrim( vData,MilNRProtocol.PAGE_INDEX.ARTICLEID)+m_sNl+
                  AUTHOR+CLSP+doTrim( vData,MilNRProtocol.PAGE_INDEX.AUTHORID)+m_sNl+
                  JOURNAL+CLSP+doTrim( vData,MilNRProtocol.PAGE_INDEX.JOURNALID)+
      ((  m_bFormatAsHTML ) ? HTMLTABLE+m_sHtmlFont : NL ));
    rowFormat( sText, ISSN, EISSN, CODEN, doTrim( vData,MilNRProtocol.PAGE_INDEX.ISSNID),
               doTrim( vData,MilNRProtocol.PAGE_INDEX.EISSNID), doTrim( vData,MilNRProtocol.PAGE_INDEX.CODENID ));
    rowFormat( sText, YEAR, MONTH, DAY, doTrim( vData,MilNRProtocol.PAGE_INDEX.YEARID),
               doTrim( vData,MilNRProtocol.PAGE_INDEX.MONTHID), doTrim( vData,MilNRProtocol.PAGE_INDEX.DAYID ));
    rowFormat( sText, vData );
    rowFormat( sText, VOLUME, ISSUE, NUMBER, doTrim( vData,MilNRProtocol.PAGE_INDEX.VOLUMEID),
               doTrim( vData,MilNRProtocol.PAGE_INDEX.ISSUEID), doTrim( vData,MilNRProtocol.PAGE_INDEX.NUMBERID ));
    String sContents = PAGES+CLSP+doTrim( vData,MilNRProtocol.PAGE_INDEX.STARTID)+'-'+doTrim(vData, MilNRProtocol.PAGE_INDEX.ENDID)+m_sNl+
                       CITATION+CLSP+doTrim( vData,MilNRProtocol.PAGE_INDEX.CITATIONSOURCE);
    String sFm = ( m_bFormatAsHTML ) ? m_sHtmlFont + sContents + HTML_TD_TR+
      m_sHtmlFont+HTML_TD_TR+HTMLENDTABLE : sContents+NL+NL;
    sText.append( sFm );
  }

  /**
   * In HTML mode the three caption/value pairs are joined with cell separators, and the font
   * markup restarts in each cell because every cell closes its font.
   */
  private static void rowFormat( StringBuilder sText, String label1, String label2, String label3,
                                   String data1, String data2, String data3 )
  {
    String s1 = label1+CLSP+data1;
    String s2 = label2+CLSP+data2;
    String s3 = label3+CLSP+data3;
    String fm = ( m_bFormatAsHTML ) ?
            s1 + HTMLTD + m_sHtmlFont + s2 + HTMLTD + m_sHtmlFont + s3 + HTMLTR+m_sHtmlFont :
            String.format( "", s1, s2, s3 );
    sText.append( fm );
  }

  /**
   * Two-cell version of rowFormat, used only for quarter and season.
   */
  private static void rowFormat( StringBuilder sText, EnumMap<MilNRProtocol.PAGE_INDEX, String> vData )
  {
    String s1 = QUARTER+CLSP+doTrim( vData,MilNRProtocol.PAGE_INDEX.QUARTERID);
    String s2 = SEASON+CLSP+doTrim( vData, MilNRProtocol.PAGE_INDEX.SEASONID);
    String fm = ( m_bFormatAsHTML ) ? s1 + HTMLTD +m_sHtmlFont+ s2+HTMLTR+m_sHtmlFont :
      String.format( "", s1, s2 );
    sText.append( fm );
  }

  /**
   * Writes the request ID, the patron heading and the patron fields. The patron site and pickup
   * preference appear only when bIsRequest is true.
   */
  public static void startDetailDisplay( StringBuilder sText, EnumMap<MilNRProtocol.PAGE_INDEX, String> vData, boolean bIsRequest )
  {
    sText.append( REQID+CLSP+doTrim( vData,MilNRProtocol.PAGE_INDEX.REQUESTID)+m_sNl );
    addLabel( sText, PATRON_INFO );
    if( bIsRequest )
    {
      String sPinst = doTrim( vData,MilNRProtocol.PAGE_INDEX.PINSTID);
      // Translates the site code to its description through the bib location field; if there is no
      // description, the raw code is shown.
      String sBranch = fixcodes.getInstance().getDescription( Constants.getLocationFld(RecordType.BIB), sPinst );
      sText.append( PATRON_SITE+CLSP+(( sBranch == null ) ? sPinst : sBranch )+m_sNl );
    }
    String sPID = doTrim( vData,MilNRProtocol.PAGE_INDEX.PATRONID);
    String sPatronInfo = PATRON_TYPE+CLSP+doTrim( vData,MilNRProtocol.PAGE_INDEX.PATRONTYPE)+m_sNl+
                         PATRON_EMAIL+CLSP+doTrim( vData,MilNRProtocol.PAGE_INDEX.PATRONEMAIL )+m_sNl;
    // The patron number is shown with its check digit appended. This needs a numeric patron ID; an
    // empty or non-numeric value makes Integer.parseInt throw NumberFormatException.
    sText.append(PATRON_NUM+""+sPID+RecordID.getCheckDigit( Integer.parseInt( sPID ))+m_sNl+
                    (( bIsRequest ) ? PICKUP_PREF+CLSP+doTrim( vData,MilNRProtocol.PAGE_INDEX.PATRONPREFID)+m_sNl : "")+
                    sPatronInfo );
    // The patron note is omitted entirely when it is blank.
    addRow( sText, PATRON_NOTE, doTrim( vData,MilNRProtocol.PAGE_INDEX.COMMENTSID) );
  }

  /**
   * Writes nothing for null or blank data. The value is not encoded here, so callers pass
   * already-encoded text such as doTrim output.
   */
  public static void addRow( StringBuilder sText, String sCaption, String sData )
  {
    if( sData == null ) return;
    // If Data is empty, don't whine
    String sTrimmed = sData.trim();
    if( sTrimmed.isEmpty() ) return;
    String sRow = ( m_bFormatAsHTML ) ?
      m_sHtmlFont+sCaption+CLSP+sTrimmed+"<br></font>" : sCaption+CLSP+sTrimmed+NL;
    sText.append( sRow );
  }


}
