/*
 * Carries one event between parts of the program as a java.util.EventObject that holds its source,
 * an integer kind code, and optionally a RecordID and a data payload of any type. The kind codes
 * are the public int constants. The four constructors differ only in which of the two optional
 * values they fill, and any value not passed stays null. The fields are written only in the
 * constructors and read back through the getters, so a receiver calls getID to learn the kind and
 * then getRecordID or getData for the details. milcircEventIdToString turns a kind code back into
 * its constant's name.
 */
package com.taltalix;

import com.taltalix.record.RecordID;

import java.util.EventObject;

public class  milcircevent extends EventObject 
{
	/**
	 * The kind code, stored exactly as given; no constructor checks it against the constants
	 * below.
	 */
	protected int id;
	/**
	 * Stays null unless a constructor that takes a RecordID is used.
	 */
	protected RecordID  m_RecordID;
	protected Object    m_Data = null;

	/**
	 * Codes sit in separate numbered bands rather than one sequence, for example 7 to 16, 100 to
	 * 107, 200 to 239 and 700 to 701, with gaps between them. Values must stay distinct, because
	 * two constants that share a value cannot both be case labels in milcircEventIdToString; Java
	 * rejects duplicate labels at compile time.
	 */
	public final static int SUBMITPATRONONFLY         = 7;
	public final static int LAUNCHPATRONONFLY         = 8;
	public final static int ABORTPATRONONFLY          = 9;
	public final static int LAUNCHITEMONFLY   = 12;
	public final static int UPDATEPICTURE             = 15;
	public final static int UPDATESIGNATURE           = 16;
	public final static int GOODITEMSCAN              = 100;
	public final static int GOODTRANSITBOXSCAN        = 101;
	public final static int GOODPATRONSCAN            = 102;
	public final static int BADBARCODESCAN            = 104;  
	public final static int ADDRECENTPATRON           = 105;
	public final static int SCANPATRON                = 106;
	public final static int ADDRECENTCHECKIN          = 107;
	public final static int CLEARPANELS               = 200;
	public final static int PLAYSOUND                 = 203;
	public final static int UPDATEBRIEFPATRON         = 204;
	public final static int CHECKPANELFOCUS           = 205;
	public final static int STARTCHECKINPPMODE        = 206;
	public final static int ENDCHECKINPPMODE          = 207;
	public final static int DOLOGIN                   = 209;
	public final static int DOLOGOUT                  = 210;
	public final static int SELECTPRINTER             = 211;
	public final static int LOGINMANAGER              = 213;
	public final static int PREFRENCES                = 214;
	public final static int SHOWCURRENTMODE           = 215;
	public final static int GOCHECKOUTMODE            = 217;
	public final static int GOVIEWCHECKOUTS           = 218;
	public final static int GOVIEWCURCHECKOUTS        = 219;
	public final static int GOVIEWHOLDS               = 220;
	public final static int GOVIEWFINES               = 221;
	public final static int GOCHECKINPATRONPRESENT    = 222;
	public final static int GOCHECKIN                 = 223;
	public final static int GORENEWNOPATRON           = 224;
	public final static int GOHOLDTITLE               = 225;
	public final static int GOHOLDCLEAR               = 226;
	public final static int GOVIEWOUTSTANDINGHOLDS    = 227;
	public final static int DOABOUT                   = 228;
	public final static int CAMERAOPTIONS             = 229;
	public final static int HIDENAVBAR                = 231;
	public final static int ENABLEPRINTBUTTON         = 233;
	public final static int ENABLEBROWSEBUTTON        = 234;
	public final static int SHOWNAVBARTEXT            = 235;
	public final static int SHOWNAVBARIMAGE           = 236;
	public final static int SHOWNAVBARIMAGEANDTEXT    = 237;
	public final static int UPDATEFINETABLE           = 238;
	public final static int UPDATEBRIEFPATRONVIEWONLY = 239;
	public final static int TOOLBARCLICK              = 300;
	public final static int CHECKPANELDONE            = 301;
	public final static int RUNSCRIPT                 = 475;
	public final static int BROWSEACTION              = 500;
	public final static int BROWSESTART               = 502;
	public final static int BROWSEQUIT                = 503;
	public final static int BIBPANELSTART             = 601;
	public final static int BIBPANELITEMSELECTED      = 602;
	public final static int BIBPANELQUIT              = 603;
	public final static int ADDHOLDSTART              = 700;
    public final static int AUTOADDHOLDSTART          = 701;

	/**
	 * EventObject's constructor throws IllegalArgumentException when the source is null, so each
	 * constructor here needs a non-null source. This one leaves both the record ID and the data
	 * null.
	 */
	public milcircevent (Object SOURCEOBJECTREF, int id)
	{
		super (SOURCEOBJECTREF);
        this.id = id;
    }
        
    /**
     * The compiler picks the overload from the static type of the third argument. A RecordID held
     * in an Object-typed variable therefore lands here as data, not as the record ID.
     */
    public milcircevent (Object SOURCEOBJECTREF, int id, Object Data)
	{
		super (SOURCEOBJECTREF);
        this.id   = id; 
        m_Data = Data;
    }

    /**
     * A literal null as the third argument resolves to this overload, because RecordID is more
     * specific than Object. m_RecordID then gets null and m_Data keeps its null default.
     */
    public milcircevent (Object SOURCEOBJECTREF, int id, RecordID  recID)
	{
		super (SOURCEOBJECTREF);
        this.id   = id; 
        m_RecordID  = recID;
    }

	/**
	 * Fills both optional values; either one may be null.
	 */
	public milcircevent (Object SOURCEOBJECTREF, int id, RecordID  recID, Object Data)
	{
		super (SOURCEOBJECTREF);
        this.id   = id;
        m_RecordID  = recID;
        m_Data = Data;
    }

    /**
     * Compare the result with the constants above to find which kind of event arrived.
     */
    public int getID()
    {
        return id;
    }

	/**
	 * Returns null unless a data-taking constructor was used; the receiver must cast it to
	 * whatever type the sender stored.
	 */
	public Object getData()
	{
		return m_Data;
	}

	public RecordID getRecordID()
	{
		return m_RecordID;
	}

    public void prepareForGc()
    {
    }

    /**
     * Maps a kind code to its constant's name through a switch. A code with no matching case falls
     * to the default, so 999 yields "Unknown milcircevent ID 999" rather than an exception.
     */
    public static String milcircEventIdToString(int id) {
        switch (id) {

            case SUBMITPATRONONFLY: return "SUBMITPATRONONFLY";
            case LAUNCHPATRONONFLY: return "LAUNCHPATRONONFLY";
            case ABORTPATRONONFLY: return "ABORTPATRONONFLY";
            case LAUNCHITEMONFLY: return "LAUNCHITEMONFLY";
            case UPDATEPICTURE: return "UPDATEPICTURE";
            case GOODITEMSCAN: return "GOODITEMSCAN";
            case GOODTRANSITBOXSCAN: return "GOODTRANSITBOXSCAN";
            case GOODPATRONSCAN: return "GOODPATRONSCAN";
            case BADBARCODESCAN: return "BADBARCODESCAN";
            case ADDRECENTPATRON: return "ADDRECENTPATRON";
            case SCANPATRON: return "SCANPATRON";
            case CLEARPANELS: return "CLEARPANELS";
            case PLAYSOUND: return "PLAYSOUND";
            case UPDATEBRIEFPATRON: return "UPDATEBRIEFPATRON";
            case CHECKPANELFOCUS: return "CHECKPANELFOCUS";
            case STARTCHECKINPPMODE: return "STARTCHECKINPPMODE";
            case ENDCHECKINPPMODE: return "ENDCHECKINPPMODE";
            case DOLOGIN: return "DOLOGIN";
            case DOLOGOUT: return "DOLOGOUT";
            case SELECTPRINTER: return "SELECTPRINTER";
            case LOGINMANAGER: return "LOGINMANAGER";
            case PREFRENCES: return "PREFRENCES";
            case SHOWCURRENTMODE: return "SHOWCURRENTMODE";
            case GOCHECKOUTMODE: return "GOCHECKOUTMODE";
            case GOVIEWCHECKOUTS: return "GOVIEWCHECKOUTS";
            case GOVIEWCURCHECKOUTS: return "GOVIEWCURCHECKOUTS";
            case GOVIEWHOLDS: return "GOVIEWHOLDS";
            case GOVIEWFINES: return "GOVIEWFINES";
            case GOCHECKINPATRONPRESENT: return "GOCHECKINPATRONPRESENT";
            case GOCHECKIN: return "GOCHECKIN";
            case GORENEWNOPATRON: return "GORENEWNOPATRON";
            case GOHOLDTITLE: return "GOHOLDTITLE";
            case GOHOLDCLEAR: return "GOHOLDCLEAR";
            case GOVIEWOUTSTANDINGHOLDS: return "GOVIEWOUTSTANDINGHOLDS";
            case DOABOUT: return "DOABOUT";
            case CAMERAOPTIONS: return "CAMERAOPTIONS";
            case HIDENAVBAR: return "HIDENAVBAR";
            case ENABLEPRINTBUTTON: return "ENABLEPRINTBUTTON";
            case ENABLEBROWSEBUTTON: return "ENABLEBROWSEBUTTON";
            case SHOWNAVBARTEXT: return "SHOWNAVBARTEXT";
            case SHOWNAVBARIMAGE: return "SHOWNAVBARIMAGE";
            case SHOWNAVBARIMAGEANDTEXT: return "SHOWNAVBARIMAGEANDTEXT";
            case TOOLBARCLICK: return "TOOLBARCLICK";
            case CHECKPANELDONE: return "CHECKPANELDONE";
            case RUNSCRIPT: return "RUNSCRIPT";
            case BROWSEACTION: return "BROWSEACTION";
            case BROWSESTART: return "BROWSESTART";
            case BROWSEQUIT: return "BROWSEQUIT";
            case BIBPANELSTART: return "BIBPANELSTART";
            case BIBPANELITEMSELECTED: return "BIBPANELITEMSELECTED";
            case BIBPANELQUIT: return "BIBPANELQUIT";
            case ADDHOLDSTART: return "ADDHOLDSTART";
            // String concatenation writes the int in decimal, negatives included, so -1 gives
            // "Unknown milcircevent ID -1".
            default: return "Unknown milcircevent ID " + id;
        }

    }
 } // milcircevent
