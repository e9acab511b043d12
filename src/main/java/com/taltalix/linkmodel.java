/*
 * Wraps one link of a check-in record as a pair of variable fields: a MARC field whose tag gives
 * the link's type, and a user-defined field. It exposes the link's settings as typed getters and
 * setters over their subfields: link number, frequency, enumeration levels with limits and
 * rollovers, chronology captions, display modes, and claim and binding values. Every value lives
 * in a subfield, so each getter parses the field again. Each setter goes through one of two
 * private update helpers that add, replace or remove the subfield, and most of them flag the
 * owning card model. The field-creating constructor inserts both fields and seeds defaults,
 * copying from the cardlet's BBU link for tag 855 or from the record's 853 fields for tag 853.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.Subfield;
import com.taltalix.text.VarField;
import com.taltalix.util.CharUtils;

import java.util.List;
import java.util.Vector;

public class linkmodel {
    /**
     * Subfield codes read and written in the MARC-defined field; setLink also writes the link code
     * '8' into the user-defined field.
     */
    public static final char SFLD_LINK               = '8';
    public static final char SFLD_BASE_ENUM          = 'a';
    public static final char SFLD_BASE_CHRON         = 'i';
    public static final char SFLD_FREQUENCY          = 'w';
    public static final char SFLD_CAL_CHANGE         = 'x';
    public static final char SFLD_LEVEL_LIMIT        = 'u';
    public static final char SFLD_LEVEL_ROLLOVER     = 'v';

    /**
     * Subfield codes of the user-defined field. SFLD_CURRITEM and SFLD_FREQUENCY are both 'w' but
     * sit in different fields, so they do not clash.
     */
    public static final char SFLD_OPAC_LABEL         = '1';
    public static final char SFLD_ENUM_TYPE          = '2';
    public static final char SFLD_DAYSBTWISS         = '4';
    public static final char SFLD_CLAIMDAYS          = '5';
    public static final char SFLD_BINDUNIT           = '6';
    public static final char SFLD_BINDDELAY          = '7';
    public static final char SFLD_ENUM_LEVEL_COUNT   = '9';
    public static final char SFLD_ALT_ENUM_LEVEL_COUNT='n';
    public static final char SFLD_CURRITEM           = 'w';
    public static final char SFLD_AUTUMN_FALL        = 'y';
    public static final char SFLD_BIND_W_ISSUES      = 'z';

    /**
     * Length cap handed to CharUtils.shorten for enumeration captions; the calendar change and
     * OPAC label code uses a literal 20 of the same value.
     */
    public static final int MCARD_MAX_ENUM_VALUE     = 20;
    public static final int MCARD_MAX_CALCHANGE      = MCARD_MAX_ENUM_VALUE;
    public static final int MCARD_MAX_OPAC_LABEL     = MCARD_MAX_ENUM_VALUE;
    public static final int MCARD_MAX_NOTE           = 256;
    public static final int MCARD_MAX_URL            = 256;
    
    /**
     * Set only by the field-creating constructor from the cardlet's link number; getLink reads the
     * MARC subfield, not this field.
     */
    private int            m_nLink;
    private cardletmodel   m_CardletModel;
    private VarField       m_MarcDefined;
    private VarField       m_UserDefined;

    /**
     * One instance shared by every link, used here to turn a frequency code into its description.
     */
    private static milserconst       m_Const = new milserconst();

    /**
     * Wraps fields that already exist; nothing in the record is changed.
     */
    public linkmodel( cardletmodel m, VarField marc, VarField user ) {
        linkmodelInit( m, marc, user );
    }

    /**
     * Passes on the same field references, so the new link and the source read and edit the same
     * subfields.
     */
    public linkmodel( linkmodel m ) {
        this( m.getCardletModel(), m.getMarcDefined(), m.getUserDefined());
    }

    // Creates the MARC and user fields for a new link in the record and
    // fills them with defaults.
    public linkmodel( cardletmodel m, int marccode, int usercode ) {
        // Both new fields are inserted into this record with indicators '0','0': the MARC one
        // tagged marccode, the user one tagged usercode.
        CheckinRecord rec = m.getRecord();

        FieldSpec.Var spec = FieldSpecFactory.getMARC( '2', marccode,
                                                        '0', '0' );
        VarField fld8 = FieldUtils.insertField( rec, spec );

        spec = FieldSpecFactory.getMARC( '2', usercode, '0', '0' );
        VarField fld9 = FieldUtils.insertField( rec, spec );

        linkmodelInit( m, fld8, fld9 );

        //------------------------------------------------------------------
        // Initialize the defaults for the new link.
        m_nLink = m.getLink();
        // Stores the link number plus one in subfield '8' of both fields.
        setLink( m_nLink );

        //------------------------------------------------------------------
        if ( marccode == 855 ) {
            // Tag 855 links take their enumeration from the cardlet's BBU link, one level shorter.
            linkmodel bbuLink = m.getBBULink();

            // The count is set before the copy loops because the limit setter blanks any level at
            // or above the current count. Example: a BBU link with levels "v.", "no.", "pt." gives
            // this link "v." and "no.", with level 1's limit and rollover copied; level 0 has
            // neither, so its limit and rollover calls do nothing.
            setEnumLevelCount( bbuLink.getEnumLevelCount() - 1 );
            int i;
            for ( i = 0 ; i < getEnumLevelCount() ; i++ ) {
                setEnumLevel( i, bbuLink.getEnumLevel( i ) );
                setEnumLevelLimit( i, bbuLink.getEnumLevelLimit( i ) );
                setEnumLevelRollover( i, bbuLink.getEnumLevelRollover( i ) );
            }
            setAltEnumLevelCount( bbuLink.getAltEnumLevelCount() - 1 );
            for ( i = 0 ; i < getAltEnumLevelCount() ; i++ ) {
                setAltEnumLevel( i, bbuLink.getAltEnumLevel( i ) );
                setAltEnumLevelLimit( i, bbuLink.getAltEnumLevelLimit( i ) );
                setAltEnumLevelRollover( i, bbuLink.getAltEnumLevelRollover( i ) );
            }
            setEnumType( 'A' );
            setFrequency( "a" );
        }
        else {
            // Records whether a chronology caption came from an 853 field, so the placeholders
            // below are written only when none did.
            boolean bCoverDateSet = false;
            // Defaults for a link built from scratch: frequency "m", type 'S', two levels "v." and
            // "no.", and zeros for days between issues, claim days and binding values. Current
            // item 0 is stored as "1", and the empty calendar change removes that subfield.
            setFrequency( "m" );
            setEnumType( 'S' );
            setEnumLevelCount( 2 );
            setEnumLevel( 0, "v." );
            setEnumLevel( 1, "no." );
            setCalChange( "" );
            setDaysBtwIss( 0 );
            setCurrentItem( 0 );
            setClaimDays( 0 );
            setBindUnit( 0 );
            setBindDelay( 0 );

          // If there are MARC 853 fields, take the one with the highest
          // link subfield and fill the link from its contents.
            VarField bestMarc = null;
            // Only tag 853 links look at existing 853 fields; for other tags bestMarc stays null
            // and only the defaults above apply.
            if ( rec != null && marccode == 853 ) {
                spec = FieldSpecFactory.getMARC( '2', 853 );
                List marcs = FieldUtils.getVarFields( rec, spec );
                if ( !marcs.isEmpty() ) {
                    bestMarc = (VarField) marcs.get( 0 );
                    // Starting from the first 853 field, a later field replaces the current pick
                    // only when both have a '8' subfield and the later one's text sorts after it
                    // under String.compareTo. If the first field has no '8', it stays the pick.
                    int n=1, cnt = marcs.size();
                    while ( n < cnt ) {
                        VarField marc = (VarField) marcs.get( n++ );
                        Subfield sBest = FieldUtils.getSubfield( marc, SFLD_LINK );
                        Subfield sCur  = FieldUtils.getSubfield( bestMarc, SFLD_LINK );
                        if ( sBest != null &&
                             sCur  != null &&
                             sBest.getContent().compareTo( sCur.getContent() ) > 0 ) {
                            bestMarc = marc;
                        }
                    }
                }
            }
        
            if ( bestMarc != null ) {
                // An empty frequency subfield keeps the default "m".
                Subfield sfld = FieldUtils.getSubfield( bestMarc, SFLD_FREQUENCY );
                if ( sfld != null &&
                     sfld.getContent().length() > 0 )
                    setFrequency( sfld.getContent() );

                // Only more than two levels changes the count and switches the type to 'A'.
                // Example: subfields a, b, c present gives 3 levels and type 'A'; only a and b
                // keeps 2 levels and type 'S'.
                int nNewEnumLevelCount = getEnumLevelsFromMarc( bestMarc );
                if ( nNewEnumLevelCount > 2 ) {
                    setEnumLevelCount( nNewEnumLevelCount );
                    setEnumType( 'A' );
                }
                int i;
                // Copies captions level by level and stops at the first missing or empty one,
                // leaving what is already stored at that level and above.
                for ( i = 0 ; i < getEnumLevelCount() ; i++ ) {
                    sfld = FieldUtils.getSubfield( bestMarc, (char)(SFLD_BASE_ENUM + i) );
                    if ( sfld == null || sfld.getContent().length() == 0 )
                        break;
                    setEnumLevel( i, sfld.getContent() );
                }
                // Chronology captions use subfields 'i' to 'm', at most five, copied until the
                // first missing or empty one.
                for ( i = 0 ; i < 5 ; i++ ) {
                    sfld = FieldUtils.getSubfield( bestMarc, (char)(SFLD_BASE_CHRON + i) );
                    if ( sfld == null || sfld.getContent().length() == 0 )
                        break;
                    setCoverDate( i, sfld.getContent() );
                    if ( !bCoverDateSet ) bCoverDateSet = true;
                }
                
                // Now, for each level, get the 'limit' and 'rollover' for the
                // enum level.
                for ( i = 0 ; (sfld=FieldUtils.getSubfield(bestMarc,SFLD_LEVEL_LIMIT,i)) != null ; i++ ) {
                    // Occurrence i of subfield 'u' becomes the limit of level i+1, since level 0
                    // has no limit. The setter blanks levels at or above the current count, so
                    // with two levels only the first occurrence is stored.
                    if ( sfld != null && 
                         sfld.getContent().length() > 0 )
                        setEnumLevelLimit( i + 1, sfld.getContent() );
                }
                // Same mapping for rollover codes in subfield 'v', keeping the first character of
                // each; the rollover setter does no count check.
                for ( i = 0 ; (sfld=FieldUtils.getSubfield(bestMarc,SFLD_LEVEL_ROLLOVER,i)) != null ; i++ ) {
                    if ( sfld != null && 
                         sfld.getContent().length() > 0 )
                        setEnumLevelRollover( i + 1, sfld.getContent().charAt( 0 ) );
                }
            }
            
            // If we don't already have a chronology, then store in 'year'
            // 'month', 'day'.
            if ( !bCoverDateSet ) {
                // Placeholder captions for the first three chronology levels when no 853 field
                // supplied one.
                setCoverDate( 0, "(year)" );
                setCoverDate( 1, "(month)" );
                setCoverDate( 2, "(day)" );
            }
        }
    }

    /**
     * Only binds the three references; callers such as the field-creating constructor then write
     * any defaults.
     */
    private void linkmodelInit( cardletmodel m,
                                VarField marc,
                                VarField user ) {
        m_CardletModel = m;
        m_MarcDefined = marc;
        m_UserDefined = user;
    }

    // Returns the number of consecutive enum level subfields (a..f)
    // present in the given field.
    private int getEnumLevelsFromMarc( VarField bestMarc ) {
        char C;
        for ( C = SFLD_BASE_ENUM ;
              C < SFLD_BASE_ENUM + 6 ;
              C++ )
            if ( FieldUtils.getSubfield( bestMarc, C ) == null )
                break;
        // Returns how many of 'a' to 'f' are present before the first gap, from 0 to 6. Example:
        // a, b and d present gives 2, since the loop stops at the missing c.
        return ( C - SFLD_BASE_ENUM );
    }

    /**
     * Inserts two new fields built from the given specs into the cardlet's record and points this
     * link at them, so later reads and writes go to the new fields. This method copies no subfield
     * values into them.
     */
    void reset( FieldSpec.Var marc,
                FieldSpec.Var user ) {
        WorkRec rec = m_CardletModel.getRecord();
        VarField marcFld = FieldUtils.insertField( rec, marc );
        VarField userFld = FieldUtils.insertField( rec, user );
        linkmodelInit( m_CardletModel, marcFld, userFld );
    }

    // Gets the type of the object
    public int getType() {
        // The MARC tag number serves as the link type compared by isBBULink, isSupplementLink,
        // isIndexLink and equals.
        return getMarcDefined().getMARCTag(); 
    }

    private String subfldData( String sFld ) {
        return sFld.substring( 2 );
    }

    /**
     * Overwrites both of this link's fields with the source's contents through
     * FieldUtils.copyField; a null source leaves them as they are.
     */
    public void copy( linkmodel src ) {
        if ( src == null ) return;
        FieldUtils.copyField( src.getMarcDefined(), m_MarcDefined );
        FieldUtils.copyField( src.getUserDefined(), m_UserDefined );
    }

    public cardletmodel getCardletModel() {
        return m_CardletModel;
    }

    public VarField getMarcDefined() {
        return m_MarcDefined;
    }

    // Returns the user-defined field of this link
    public VarField getUserDefined() {
        return m_UserDefined;
    }
    
    // Returns whether or not this link is editable
    public boolean isEditable() {
        return m_MarcDefined.isEditable();
    }

    // Returns the first box that belongs to this link
    public boxmodel getFirstBox() {
        // Matches boxes by identity, so a box tied to another linkmodel over the same fields does
        // not count; returns null when no box belongs to this link.
        Vector v = getCardletModel().getBoxVector();
        for ( int i = 0; i < v.size() ; i++ ) {
            boxmodel m = (boxmodel)v.elementAt( i );
            if ( m.getLinkModel() == this ) return m;
        }
        return null;
    }
    
    @Override
    public String toString() {
        return m_MarcDefined.toString();
    }

    /**
     * Shared write path for the MARC field. Empty data removes occurrence nOcc if present;
     * otherwise that occurrence is overwritten or created. An empty string is how every setter
     * clears a value.
     */
    private void updateMarcSubFld( char cTag, int nOcc, String sData ) {
        Subfield sfld = FieldUtils.getSubfield( m_MarcDefined, cTag, nOcc );
        if ( sData.length() == 0 ) {
            if ( sfld != null )
                FieldUtils.removeSubfield( sfld );
        }
        else
        if ( sfld != null )
            FieldUtils.setContent( sfld, sData );
        else
            FieldUtils.setSubfield( m_MarcDefined, cTag, nOcc, sData );

        // Every MARC change, including removals, flags the card model.
        m_CardletModel.getCardModel().setMustUsMarc();
    }
    private void updateMarcSubFld( char cTag, String sData ) {
        updateMarcSubFld( cTag, 0, sData );
    }

    /**
     * Same add, replace or remove rule as updateMarcSubFld, applied to the user-defined field.
     */
    private void updateUserSubFld( char cTag, int nOcc, String sData ) {
        Subfield sfld = FieldUtils.getSubfield( m_UserDefined, cTag, nOcc );
        if ( sData.length() == 0 ) {
            if ( sfld != null )
                FieldUtils.removeSubfield( sfld );
        }
        else
        if ( sfld != null )
            FieldUtils.setContent( sfld, sData );
        else
            FieldUtils.setSubfield( m_UserDefined, cTag, nOcc, sData );

        // Claim days, binding and current item changes don't flag the card model.
        switch ( cTag ) {
            // These cases use the user-field codes; 'w' here is the current item, not the
            // frequency.
            case SFLD_CLAIMDAYS:
            case SFLD_BINDUNIT:
            case SFLD_BINDDELAY:
            case SFLD_CURRITEM:
                break;
            default:
                m_CardletModel.getCardModel().setMustUsMarc();
                break;
        }
    }
    private void updateUserSubFld( char cTag, String sData ) {
        updateUserSubFld( cTag, 0, sData );
    }

    /**
     * Falls back to sDflt when the subfield is missing or empty, then passes the result through
     * CharUtils.shorten when length is zero or more. A length of -1 skips that step, as
     * getCoverDate does.
     */
    private static String getString( VarField fld, char cSfldTag, String sDflt, int length ) {
        String s = sDflt;
        Subfield sfld = FieldUtils.getSubfield( fld, cSfldTag );
        if ( sfld != null && sfld.getContent().length() > 0 )
            s = sfld.getContent();
        if ( length >= 0 && s != null )
            s = CharUtils.shorten( s, length );
        return s;
    }
    private static char getChar( VarField fld, char cSfldTag, char cDflt ) {
        char c = cDflt;
        Subfield sfld = FieldUtils.getSubfield( fld, cSfldTag );
        if ( sfld != null && sfld.getContent().length() > 0 )
            c = sfld.getContent().charAt( 0 );
        return c;
    }
    /**
     * Parsing is left to milserconst.parseInt; a missing or empty subfield gives nDflt without
     * parsing.
     */
    private static int getInt( VarField fld, char cSfldTag, int nDflt ) {
        int n = nDflt;
        Subfield sfld = FieldUtils.getSubfield( fld, cSfldTag );
        if ( sfld != null && sfld.getContent().length() > 0 ) {
            n = milserconst.parseInt( sfld.getContent() );
        }
        return n;
    }

    public int getLink() {
        // Stored one-based, returned zero-based: "3" gives 2, and a missing subfield gives the
        // default 1, so 0.
        return getInt( m_MarcDefined, SFLD_LINK, 1 ) - 1;
    }
    public void setLink( int nLink ) {
        updateMarcSubFld( SFLD_LINK, String.valueOf( nLink + 1 ) );
        updateUserSubFld( SFLD_LINK, String.valueOf( nLink + 1 ) );
    }
    
    public String getFrequency() {
        return getString( m_MarcDefined, SFLD_FREQUENCY, "x", 1 );
    }
    /**
     * A first character '0' to '9' collapses to "z"; anything else is returned as is. Example:
     * stored "3" gives "z", and a missing subfield gives the default "x".
     */
    public String getFrequencyCode() {
        // Get the code
        String sCode = getFrequency();
        // A digit maps to "z"
        if ( sCode.charAt( 0 ) >= '0' && sCode.charAt( 0 ) <= '9' )
            sCode = "z";
        return sCode;
    }
    public String getFrequencyStr() {
        return m_Const.getFrequencyDesc( getFrequencyCode() );
    }
    public void setFrequency( String sFrequency ) {
        // Only the first character is stored; an empty string removes the subfield, after which
        // getFrequency returns "x".
        sFrequency = sFrequency.isEmpty() ? sFrequency : String.valueOf(sFrequency.charAt( 0 ));
        updateMarcSubFld( SFLD_FREQUENCY, sFrequency );
    }
    public void setUseAutumn( boolean b ) {
        updateUserSubFld( SFLD_AUTUMN_FALL, b ? "1" : "0" );
    }
    public boolean getUseAutumn() {
        // True only when the stored number is exactly 1; getBindWIssues instead accepts any
        // positive value.
        return getInt( m_UserDefined, SFLD_AUTUMN_FALL, 0 ) == 1;
    }
    public String getCalChange() {
        return getString( m_MarcDefined, SFLD_CAL_CHANGE, "", 20 );
    }
    public void setCalChange( String sCalChange ) {
        updateMarcSubFld( SFLD_CAL_CHANGE, sCalChange );
    }

    // Returns true if the enum level passed to this function is in range
    public boolean validEnumLevel( int nLevel ) {
        // Checks against the stored primary count; alternate levels are not covered.
        return ( nLevel >= 0 && nLevel < getEnumLevelCount() );
    }

    public int getEnumLevelCount() {
        // A missing or empty '9' means two levels.
        return getInt( m_UserDefined, SFLD_ENUM_LEVEL_COUNT, 2 );
    }

    public int getAltEnumLevelCount() {
        return ( getInt( m_UserDefined, SFLD_ALT_ENUM_LEVEL_COUNT, 0 ) );
    }

    public void setEnumLevelCount( int nEnumLevelCount ) {
        // Negative counts become 0. When shrinking, the dropped levels' captions, modes, limits
        // and rollovers are removed before the new count is written; growing adds no captions.
        // Example: going from 4 to 2 clears levels 2 and 3, codes 'c' and 'd'.
        if ( nEnumLevelCount < 0 ) nEnumLevelCount = 0;
        int oldLevel = getEnumLevelCount();
        if ( oldLevel > nEnumLevelCount ) {
            // Removing levels
            removeLevels( nEnumLevelCount, oldLevel, false );
        }

        updateUserSubFld( SFLD_ENUM_LEVEL_COUNT, "" + nEnumLevelCount );
    }

    public void setAltEnumLevelCount( int nAltEnumLevelCount ) {
        if ( nAltEnumLevelCount < 0 ) nAltEnumLevelCount = 0;
        int oldLevel = getAltEnumLevelCount();
        if ( oldLevel > nAltEnumLevelCount ) {
            // Removing levels
            removeLevels( nAltEnumLevelCount, oldLevel, true );
        }

        updateUserSubFld( SFLD_ALT_ENUM_LEVEL_COUNT, "" + nAltEnumLevelCount );
    }

    public void setEnumLevel( int nLevel, String sEnumLevel ) {
        setEnumLevel( nLevel, sEnumLevel, SFLD_BASE_ENUM );
    }

    public void setAltEnumLevel( int nLevel, String sAltEnumLevel ) {
        setEnumLevel( nLevel, sAltEnumLevel, 'g' );
    }

    public void setEnumLevel( int nLevel, String sEnumLevel, char cBase ) {
        // The caption code is the base letter plus the level: primary level 2 is 'c', alternate
        // level 1 is 'h'.
        char cTag = (char) (cBase + nLevel);
        if ( sEnumLevel != null )
            sEnumLevel = CharUtils.shorten( sEnumLevel, MCARD_MAX_ENUM_VALUE );
        updateMarcSubFld( cTag, sEnumLevel );
    }

    public String getEnumLevel( int nLevel ) {
        return ( getEnumLevel( nLevel, SFLD_BASE_ENUM ) );
    }

    public String getAltEnumLevel( int nLevel ) {
        return ( getEnumLevel( nLevel, 'g' ) );
    }

    /**
     * Reads with the 20-character cap; a missing caption gives "".
     */
    public String getEnumLevel( int nLevel, char cBase ) {
        char cTag = (char) (cBase + nLevel);
        return ( getString( m_MarcDefined, cTag, "", MCARD_MAX_ENUM_VALUE ) );
    }

    public void setEnumLevelLimit( int nLevel, String sEnumLevel ) {
        // Within the primary count, an empty limit is stored as "0"; at or above the count, any
        // value becomes "", which removes that occurrence.
        if ( (sEnumLevel == null || sEnumLevel.length() == 0) &&
             nLevel < getEnumLevelCount() )
            sEnumLevel = "0";
        if ( nLevel >= getEnumLevelCount() ) sEnumLevel = "";
        setEnumLevelLimit( nLevel, sEnumLevel, 0 );
    }
    public void setAltEnumLevelLimit( int nLevel, String sAltEnumLevel ) {
        // Alternate limits are blanked only past the alternate count; an empty limit in range is
        // removed, not stored as "0".
        if ( nLevel >= getAltEnumLevelCount() ) sAltEnumLevel = "";
        // Alternate limits follow the primary ones in the same 'u' list, starting at index count -
        // 1.
        setEnumLevelLimit( nLevel, sAltEnumLevel, getEnumLevelCount() - 1 );
    }
    public void setEnumLevelLimit( int nLevel, String sEnumLevel, int nBase ) {
        // Level 0 has no limit, and a negative base is treated as 0.
        if ( nLevel <= 0 ) return;
        if ( nBase < 0 ) nBase = 0;
        sEnumLevel = parseEnumLevelLimit( sEnumLevel );
        // The occurrence index is nBase + nLevel - 1. Example: with three primary levels, primary
        // level 2 uses occurrence 1 and alternate level 1 uses occurrence 2 + 1 - 1 = 2.
        updateMarcSubFld( SFLD_LEVEL_LIMIT, nBase + nLevel - 1, sEnumLevel );
    }

    public static String parseEnumLevelLimit( String enumLimit ) {
        // Non-blank text is normalised by parsing it with milserconst.parseInt and turning the
        // number back into text; null or blank text comes back unchanged.
        if ( enumLimit != null && enumLimit.trim().length() > 0 )
            enumLimit = String.valueOf( milserconst.parseInt( enumLimit ) );
        return enumLimit;
    }

    public String getEnumLevelLimit( int nLevel ) {
        if ( nLevel >= getEnumLevelCount() )
            return "";
        return getEnumLevelLimit( nLevel, 0 );
    }
    public String getAltEnumLevelLimit( int nLevel ) {
        if ( nLevel == 0 ) return "";
        return getEnumLevelLimit( nLevel, getEnumLevelCount() - 1 );
    }
    public String getEnumLevelLimit( int nLevel, int nBase ) {
        if ( nBase < 0 ) nBase = 0;
        // A missing occurrence reads as ""; unlike the setter, the stored text is returned without
        // normalising.
        Subfield sfld = FieldUtils.getSubfield
                ( m_MarcDefined, SFLD_LEVEL_LIMIT, nLevel - 1 + nBase );
        return ( (sfld != null) ? sfld.getContent() :  "" );
    }

    public void setEnumLevelRollover( int nLevel, char cEnumLevelRollover ) {
        setEnumLevelRollover( nLevel, cEnumLevelRollover, 0 );
    }

    public void setAltEnumLevelRollover( int nLevel, char cAltEnumLevelRollover ) {
        setEnumLevelRollover( nLevel, cAltEnumLevelRollover, getEnumLevelCount() - 1 );
    }

    private void setEnumLevelRollover( int nLevel, char cLevelRollover, int nBase ) {
        if ( nLevel <= 0 ) return;
        if ( nBase < 0 ) nBase = 0;
        
        // Character 0 means clear: the occurrence is removed rather than storing a NUL character.
        if ( cLevelRollover == 0 ) {
            updateMarcSubFld( SFLD_LEVEL_ROLLOVER, nLevel - 1 + nBase, "" );
        }
        else {
            updateMarcSubFld( SFLD_LEVEL_ROLLOVER, nLevel - 1 + nBase, String.valueOf( cLevelRollover ) );
        }
    }

    public char getEnumLevelRollover( int nLevel ) {
        // 'r' is the fallback for out-of-range levels, and for missing or empty occurrences below.
        if ( nLevel >= getEnumLevelCount() )
            return 'r';
        return getEnumLevelRollover( nLevel, 0 );
    }

    public char getAltEnumLevelRollover( int nLevel ) {
        // Alternative level 0 has no rollover.
        if ( nLevel == 0 ) return 'r';
        return getEnumLevelRollover( nLevel, getEnumLevelCount() - 1 );
    }

    /**
     * Uses the same occurrence index as the limits, nLevel - 1 + nBase.
     */
    public char getEnumLevelRollover( int nLevel, int nBase ) {
        if ( nBase < 0 ) nBase = 0;
        Subfield sfld = FieldUtils.getSubfield
                     ( m_MarcDefined, SFLD_LEVEL_ROLLOVER, nLevel - 1 + nBase );
        if ( sfld == null || sfld.getContent().length() == 0 )
            return 'r';
        return sfld.getContent().charAt( 0 );
    }

    public int getCoverDateCount() {
        // Counts chronology captions from 'i' up to the first missing or empty one, at most 5.
        for ( int i = 0; i < 5 ; i++ ) {
            String sValue = getCoverDate( i );
            if ( sValue == null )
                return i;
            if ( sValue.length() == 0 )
                return i;
        }
        return 5;
    }

    public String getCoverDate( int nLevel ) {
        // No length cap, unlike the enumeration captions.
        char cTag = (char) ( SFLD_BASE_CHRON + nLevel );
        return getString( m_MarcDefined, cTag, "", -1 );
    }
    public void setCoverDate( int nLevel, String sCoverDate ) {
        char cTag = (char) ( SFLD_BASE_CHRON + nLevel);
        updateMarcSubFld( cTag, sCoverDate );
    }

    public char getEnumLevelMode( int nLevel ) {
        return getEnumLevelMode( nLevel, SFLD_BASE_ENUM );
    }

    public char getAltEnumLevelMode( int nLevel ) {
        return getEnumLevelMode( nLevel, 'g' );
    }

    public char getEnumLevelMode( int nLevel, char cBase ) {
        char cTag = (char) ( cBase + nLevel );
        // Modes live in the user-defined field under the same letter as the caption in the MARC
        // field ('a' + level or 'g' + level), with default 'n'.
        return getChar( m_UserDefined, cTag, 'n' );
    }

    public void setEnumLevelMode( int nLevel, char cDispMode ) {
        setEnumLevelMode( nLevel, cDispMode, SFLD_BASE_ENUM );
    }

    public void setAltEnumLevelMode( int nLevel, char cDispMode ) {
        setEnumLevelMode( nLevel, cDispMode, 'g' );
    }

    public void setEnumLevelMode( int nLevel, char cDispMode, char cBase ) {
        char cTag = (char) ( cBase + nLevel );
        // Character 0 removes the mode subfield.
        if ( cDispMode == 0 )
            updateUserSubFld( cTag, "" );
        else
            updateUserSubFld( cTag, String.valueOf( cDispMode ) );
    }

    // Normally nFrom <= nTo <= getEnumLevelCount()
    private void removeLevels( int nFrom, int nTo, boolean bAlt ) {
        // Alternate levels use letters from 'g' and limit and rollover occurrences offset by the
        // primary count minus one, matching the alternate setters.
        int nBase = 0;
        char cBase = SFLD_BASE_ENUM;
        if ( bAlt ) {
            nBase = getEnumLevelCount() - 1;
            cBase = 'g';
        }

        for ( ; nFrom < nTo ; nFrom++ ) {
            setEnumLevel( nFrom, "", cBase );
            setEnumLevelMode( nFrom, (char) 0, cBase );
            // Level 0 has no limit or rollover occurrence, so only higher levels clear them.
            if ( nFrom > 0 ) {
                setEnumLevelLimit( nFrom, "", nBase );
                setEnumLevelRollover( nFrom, (char) 0, nBase );
            }
        }
    }

    // Moves the enum levels starting at nFrom by (nTo - nFrom) positions,
    // clearing target levels whose source is out of range, then repeats
    // for the preceding block until both ends are out of range.
    public void shiftEnumFromTo( int nFrom, int nTo ) {
        // Moves levels by nTo - nFrom. Example with four levels, (1, 2): level 1 goes to 2, the
        // call (0, 1) moves 0 to 1, (-1, 0) clears level 0, and (-2, -1) stops. The old level 2 is
        // overwritten and level 3 is untouched. With (2, 1), level 2 goes to 1, 3 goes to 2, and
        // then level 3 is cleared.
        if ( !(validEnumLevel( nFrom ) || validEnumLevel( nTo )) ) return;
        int nRange = nTo - nFrom;
        if ( nRange == 0 ) return;
        int nSign  = nRange / Math.abs( nRange );

        // Each block is walked toward nTo, and each recursion moves one block further back, so
        // every source level is read before a later step overwrites it.
        for ( int i = nFrom ; nSign * i < nSign * nTo ; i += nSign ) {
            int nNewLevel = i + nRange;
            // When the source is in range, its caption, mode, limit and rollover are copied; a
            // target of level 0 gets no limit or rollover.
            if ( validEnumLevel( i ) ) {
                setEnumLevel( nNewLevel, getEnumLevel( i ) );
                setEnumLevelMode( nNewLevel, getEnumLevelMode( i ) );
                if ( nNewLevel > 0 ) {
                    setEnumLevelLimit( nNewLevel, getEnumLevelLimit( i ) );
                    setEnumLevelRollover( nNewLevel, getEnumLevelRollover( i ) );
                }
            }
            else {
                // When the source is out of range, the target is cleared instead, so no stale
                // values remain at the vacated end.
                if ( validEnumLevel( nNewLevel ) ) {
                    setEnumLevel( nNewLevel, "" );
                    setEnumLevelMode( nNewLevel, (char) 0 );
                    if ( nNewLevel > 0 ) {
                        setEnumLevelLimit( nNewLevel, "" );
                        setEnumLevelRollover( nNewLevel, (char) 0 );
                    }
                }
            }
        }

        // Then shift the preceding block of levels the same way.
        shiftEnumFromTo( nFrom - nRange, nFrom );
    }
    
    public int getDaysBtwIss() {
        return getInt( m_UserDefined, SFLD_DAYSBTWISS, 0 );
    }
    public void setDaysBtwIss( int nDaysBtwIss ) {
        // Zero is written as "0", so the subfield stays present.
        updateUserSubFld( SFLD_DAYSBTWISS, String.valueOf( nDaysBtwIss ) );
    }

    public String getOpacLabel() {
        return getString( m_UserDefined, SFLD_OPAC_LABEL, "", 20 );
    }
    public void setOpacLabel( String sOpacLabel ) {
        // The label is capped at 20 characters, but a link whose MARC tag is 853 always has it
        // removed instead.
        if ( sOpacLabel != null )
            sOpacLabel = CharUtils.shorten( sOpacLabel, 20 );
        if ( isBBULink() )
          // No opac labels for bbu's
            updateUserSubFld( SFLD_OPAC_LABEL, "" );
        else
            updateUserSubFld( SFLD_OPAC_LABEL, sOpacLabel );
    }

    public int getCurrentItem() {
        // Stored one-based like the link number; a missing subfield gives 0.
        return ( getInt( m_UserDefined, SFLD_CURRITEM, 1 ) - 1 );
    }
    
    public void setCurrentItem( int nCurrentItem ) {
        m_CardletModel.getRecord();
        System.out.println( "*** NEED TO IMPLEMENT WorkRec.suspendChanges()" );
        // Writes the item plus one; this code skips the card model flag.
        updateUserSubFld( SFLD_CURRITEM, String.valueOf( nCurrentItem + 1 ) ); 
        System.out.println( "*** NEED TO IMPLEMENT WorkRec.resumeChanges()" );
    }

    public int getClaimDays() {
        return getInt( m_UserDefined, SFLD_CLAIMDAYS, 0 );
    }
    public void setClaimDays( int nClaimDays ) {
        // Claim days, binding unit and binding delay likewise skip the card model flag.
        updateUserSubFld( SFLD_CLAIMDAYS, String.valueOf( nClaimDays ) );
    }

    public int getBindUnit() {
        return getInt( m_UserDefined, SFLD_BINDUNIT, 0 );
    }
    public void setBindUnit( int nBindUnit ) {
        updateUserSubFld( SFLD_BINDUNIT, String.valueOf( nBindUnit ) );
    }
    public int getBindDelay() {
        return getInt( m_UserDefined, SFLD_BINDDELAY, 0 );
    }
    public void setBindDelay( int nBindDelay ) {
        updateUserSubFld( SFLD_BINDDELAY, String.valueOf( nBindDelay ) );
    }
    public void setBindWIssues( boolean b ) {
        updateUserSubFld( SFLD_BIND_W_ISSUES, b ? "1" : "0" );
    }
    public boolean getBindWIssues() {
        return getInt( m_UserDefined, SFLD_BIND_W_ISSUES, 0 ) > 0;
    }
    
    public char getEnumType() {
        // A missing or empty code reads as 'A'.
        return getChar( m_UserDefined, SFLD_ENUM_TYPE, 'A' );
    }

    public void setEnumType( char cEnumType ) {
        updateUserSubFld( SFLD_ENUM_TYPE, String.valueOf( cEnumType ) );
    }

    /**
     * Overloads rather than overrides Object.equals, so calls through an Object reference still
     * compare identity; the argument must not be null. Two links match when their link numbers and
     * MARC tags agree.
     */
    public boolean equals( linkmodel m ) {
        return( m.getLink() == getLink() &&
                m.getType() == getType() );
    }

    public boolean isBBULink() {
        return ( getType() == 853 );
    }
	
    public boolean isSupplementLink() {	
    	return ( getType() == 854 );
    }
    
    public boolean isIndexLink() {	
    	return ( getType() == 855 );
    }

    public void prepareForGc() {
    } 
}
