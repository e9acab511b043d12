/*
 * Loads the circulation EO codes and their values from the server with one "circeos" request and
 * keeps them in a shared hashtable. Each accessor looks up one code with codeToValue, splits its
 * value on ":" or "|" with iiitok, and picks one token by index. Callers get the object through
 * getInstance, which makes the request on first use.
 */
package com.taltalix;

import com.taltalix.util.IntegerRange;
import com.taltalix.util.iiitok;

import java.util.Hashtable;

/**
 * This is a singleton class that is used to request and hold all of the circ eo's
 */
public class milcirceos
{
	// Fly template indexes
	public static final int BIB_FLY_TEMPLATE = 0;
	public static final int ITEM_FLY_TEMPLATE = 1;
	public static final int PATRON_FLY_TEMPLATE = 2;
	
	// Fly template field indexes
	public static final int ITEM_FLD_TEMPLATE = 0;
	public static final int PATRON_FLD_TEMPLATE = 1;

    /**
     * Static and filled by the constructor, so it holds the reply of the one request made through
     * getInstance.
     */
    private static Hashtable m_CircEosHash;
    /**
     * Built lazily by getHomeBoundPatronTypes and then kept for the life of the class.
     */
    private static IntegerRange m_HomeBoundPTypes = null;
	
    // this is a singleton class
    private static milcirceos m_Instance;
    
    /** 
     * Constructor
     * Use getInstance instead
     * @see getInstance
     */
    private milcirceos()
    {
        milproto m = milproto.getPermanentConnection();
        milproto.Request req = new milproto.Request( "circeos" );
        
        // The reply is cast to Hashtable here, and codeToValue casts each stored value to String.
        m_CircEosHash = (Hashtable)m.sendGet( req );
    }
	
	
	/**
     * Return an instance of the circ eos class
     */
    public static milcirceos getInstance()
    {
        if ( m_Instance == null )
            m_Instance = new milcirceos();
        return m_Instance;
    }
	
	
    /**
     * Return an value for a eo code
     * @return The value of the codename (may be null)
     */
    public String codeToValue( String sCode )
    {
        return( (String)m_CircEosHash.get( sCode ));
    }
    
    
    public int getCircFlyTemplate(int template_num)
    {
        // Starts at 0, so a missing EO, a missing token or a non-numeric token ends as -1 after
        // the final decrement; a token of 5 returns 4.
        int num = 0;
        String eo = codeToValue("circ_fly_template");
        
        if (eo != null)
        {
            iiitok template = new iiitok(eo, ":");
            
            String nthTemplate = template.nthToken(template_num);
            if (nthTemplate != null)
            {
                try 
                {
                    num = Integer.parseInt(nthTemplate);
                }
                catch (NumberFormatException n)
                {
                    // ignore
                }
            }
        }
        // Convert to a zero-based number.
        num--;
        return num;
    }

    public int getCreatedOnFlyFld( int nTemplateNum )
    {
        // Parses like getCircFlyTemplate but without the decrement, so a missing or bad token
        // returns 0 here.
        int num = 0;
        String eo = codeToValue("created_on_fly_fld");
        
        if (eo != null)
        {
            iiitok template = new iiitok(eo, ":");
            
            String nthTemplate = template.nthToken(nTemplateNum);
            if (nthTemplate != null)
            {
                try 
                {
                    num = Integer.parseInt(nthTemplate);
                }
                catch (NumberFormatException n)
                {
                    // ignore
                }
            }
        }
        return( num );
    }

    public String getCreatedOnFlyVal( int nTemplateNum )
    {
        String eo = codeToValue("created_on_fly_val");
        
        // Returns null, not an empty string, when the EO is absent.
        if (eo == null)
            return null;
        
        iiitok template = new iiitok(eo, ":");
            
        return template.nthToken(nTemplateNum);
    }
    
    public IntegerRange getHomeBoundPatronTypes()
    {
        if (m_HomeBoundPTypes == null)
        {
            String value = codeToValue("home_patron_type");
            
            // A missing EO is parsed as empty text rather than passed on as null, and the range is
            // built only once and then reused.
            if (value == null) value = "";
            
            m_HomeBoundPTypes = new IntegerRange(value);
        }
        
        return m_HomeBoundPTypes;
    }
    
    // Field of the email_* EO's.
    public String getEmailEoElement(boolean bCircEo, int field_num)
    {
        String eo;
        
        if (field_num < 0)
            return "";
            
        if (bCircEo)
            eo = codeToValue("email_circ");
        else
            eo = codeToValue("email_ill");
        
        if (eo == null)
            return "";

        iiitok element = new iiitok(eo, "|");
        
        String from = element.nthToken(0);
        // An absent or empty first token makes every field of this EO read as empty.
        if (from == null || from.equals(""))
        {
            return "";
        }
        
        if (field_num == 0)
        {
            return from;
        }
        
        // Fields after the first are shifted down by one before lookup, so field 1 reads the same
        // token as field 0, and field 3 reads token 2.
        field_num--;
        String nthField = element.nthToken(field_num);
        if (nthField != null)
            return nthField;
        
        return "";
    }
	
    public String getIllEmailTag()
    {
        // Field 3 reads token 2 of email_ill after the shift in getEmailEoElement.
        return getEmailEoElement(false, 3);
    }
}
