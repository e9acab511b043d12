package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.util.MilDenseTimestamp;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.event.EventListenerList;

/**
 * The base class for classes that are meant to perform acquisition
 * methods on loan requests.
 *
 * @see com.taltalix.milillreq
 */
public abstract class acqmethod {
    /**
     *
     * The integer constant value representing OCLC acquisition.
     *
     */
    public static final int OCLC = 0;

    /**
     *
     * The integer constant value representing ARTEmail acquisition.
     *
     */
    public static final int ARTEMAIL = 1;

    /**
     *
     * The integer constant value representing ISO acquisition.
     *
     */
    public static final int ISO = 2;

    /**
     *
     * The integer constant value representing Email acquisition.
     *
     */
    public static final int EMAIL = 3;

    /**
     *
     * The integer constant value representing Letter acquisition.
     *
     */
    public static final int LETTER = 4;

    /**
     *
     * The integer constant value representing Purchase acquisition.
     *
     */
    public static final int PURCHASE = 5;

    /**
     *
     * The integer constant value representing ISOEmail acquisition.
     *
     */
    public static final int ISOEMAIL = 6;

    /**
     * The String constant value representing OCLC acquisition.
     */
    public static final String OCLC_CHAR = "o";

    /**
     * The String constant value representing ARTEmail acquisition.
     */
    public static final String ARTEMAIL_CHAR = "a";

    /**
     * The String constant value representing ISO acquisition.
     */
    public static final String ISO_CHAR = "i";

    /**
     * The String constant value representing Email acquisition.
     */
    public static final String EMAIL_CHAR = "e";

    /**
     * The String constant value representing Letter acquisition.
     */
    public static final String LETTER_CHAR = "l";

    /**
     * The String constant value representing Purchase acquisition.
     */
    public static final String PURCHASE_CHAR = "p";

    /**
     * The String constant value representing IsoEmailacquisition.
     */
    public static final String ISOEMAIL_CHAR = "s";

    // The data source used by the method.
    protected milillacqdatasource m_DataSource;

    protected String m_sFollowupDate = null;

    /**
     *
     * Indicates when we are working with a rerequest record.
     * Defaults to <code>false</code>.
     */
    protected boolean m_bIsRerequest = false;

    /**
     *
     * Indicates when we are working with a method that holds data.
     * Defaults to <code>false</code>.
     */
    protected boolean m_bIsLoaded = false;

    protected EventListenerList m_Listeners;

    /**
     *
     * A collection of status messages, normally of type <code>reqoperationmesg</code>.
     */
    protected List m_Status;

    protected boolean m_bARTEmailNonReturnable = false;


    /**
     *
     * Creates a new <code>acqmethod</code> instance.
     */
    public acqmethod(){
        // A null source is replaced by an empty one, so getDataSource starts out non-null.
        setDataSource(null);
        m_Listeners = new EventListenerList();
        // Called from the constructor, so a subclass override runs before that subclass's own
        // fields are initialized.
        m_Status = getDefaultStatusCollection();
    }

    /**
     * Gets the constant value of for this method.
     *
     * @return an <code>int</code> value
     */
    public int getMethod(){
        // The base returns -1. methodToString maps that to "", and postAcquire's switch sets no
        // type fields for it.
        return -1;
    }

    /**
     * Does nothing by default; subclasses may load data for the given index.
     *
     * @param nIndex the index to load
     */
    public void load( int nIndex ){}

    /**
     *
     * Perform any actions before the acquire takes place.
     *
     * @param request The loan request to acquire
     * @param borrower The borrower for the request
     * @return <code>true</code> if the preliminary stages were completed
     * successfully, <code>false</code> otherwise.
     */
    protected boolean preAcquire( milillreq request, PatronRecord borrower )
    {
        return true;
    }

    /**
     *
     * Perform the actual acquire
     *
     * @param request The loan request to acquire
     * @param borrower The borrower for the request
     * @return <code>true</code> if the acquisition was able to complete,
     * <code>false</code> otherwise.
     */
    protected abstract boolean doAcquire( milillreq request, PatronRecord borrower );

    /**
     *
     * Perform any actions after the acquire takes place.
     *
     * @param request The loan request to acquire
     * @param borrower The borrower for the request
     * @param sFollowupDate
     */
    protected boolean postAcquire( milillreq request, PatronRecord borrower, String sFollowupDate )
    {
        // The request is reloaded under the panel's lock before any field is set, and the save at
        // the end writes the changes.
        request.load( milillreqpanel.getLock() );
        request.setFieldValue( "method", methodToString( getMethod() ) );
        request.setFieldValue( "followupon", sFollowupDate );

        if( !isRerequest() )
        {
        // OCLC has no break after setting the supplier name, so it also falls into the illtype "1"
        // assignment.
        switch( getMethod() )
            {
            case OCLC:
            request.setFieldValue( "fld_sname", "OCLC" );
            case ARTEMAIL:
            case ISO:
            case EMAIL:
            case LETTER:
            request.setFieldValue( "illtype", "1" ); // request, not supply
            break;
            case PURCHASE:
            request.setFieldValue( "illtype", "0" ); // purchase, not request
            break;
            case ISOEMAIL:
            request.setFieldValue( "fld_sname", (String)getDataSource().get("isoemail_name"));
            request.setFieldValue("illtype", "1"); // request, not supply
            break;
            }
        }
        else
        {
            // A rerequest sets supplier fields only for OCLC. Every rerequest gets date_pro
            // stamped with the server's date.
            if( getMethod() == OCLC )
            {
                request.setFieldValue( "supnum", "0" );
                request.setFieldValue( "fld_sname", "OCLC" );
            }
            // The date comes from the server rather than the local clock.
            Calendar now = datefield.getDateFromServer();
            String timestamp = new MilDenseTimestamp(now).toString();
            request.setFieldValue( "date_pro", timestamp );
        }

        request.save( 0 );
        return true;
    }

    /**
     *
     * Act on the loan request. This is the central method of this class.
     * <code>acquire</code> uses a <i>template method</i> design pattern.
     *
     * @param request The loan request to acquire
     * @param borrower The borrower for the request
     * @param sFollowupDate
     * @return <code>true</code> if the request was successful, <code>false</code>
     * otherwise.
     * @see com.taltalix.milillreq
     */
    public boolean acquire( milillreq request, PatronRecord borrower, String sFollowupDate )
    {
        return acquire( request, borrower, sFollowupDate, false );
    }

    public boolean acquire( milillreq request, PatronRecord borrower, String sFollowupDate, boolean bARTEmailNonReturnable )
    {
        // Status messages from an earlier request are cleared, so status() reflects only this
        // call.
        m_Status.clear();
        // Stored before preAcquire so all three stages can read it.
        m_bARTEmailNonReturnable = bARTEmailNonReturnable;
        // Each stage runs only if the previous one returned true. The first false skips the rest
        // and returns false.
        if( preAcquire( request, borrower ) )
            if( doAcquire( request, borrower ) )
                if( postAcquire( request, borrower, sFollowupDate ) )
                    return true;

        return false;
    }

    /**
     * Given the constant value of the method, i.e. <code>OCLC</code>, convert
     * it into a nice display string. Not final, because subclasses may want
     * to display them differently.
     *
     * @param nMethod one of the constant values of this class
     * @return The String that corresponds to the method.
     */
    protected String methodToString( int nMethod )
    {
        switch( nMethod )
        {
        case OCLC:
            return OCLC_CHAR;
        case ARTEMAIL:
            return ARTEMAIL_CHAR;
        case ISO:
            return ISO_CHAR;
        case EMAIL:
            // Treat an email subclass as a letter if it is being sent as a letter
            if( this instanceof emailacqmethod && ((emailacqmethod)this).isLetter() )
                return LETTER_CHAR;
            return EMAIL_CHAR;
        case LETTER:
            return LETTER_CHAR;
        case PURCHASE:
            return PURCHASE_CHAR;
        case ISOEMAIL:
            return ISOEMAIL_CHAR;
        // Unknown method values give an empty string.
        default:
            return "";
        }
    }

    /**
     * After a method has acted upon a loan request, it will return
     * <code>false</code> if the acquisition is not initialized.
     *
     * @return is the acquisition initialized?
     */
    public boolean isInitialized()
    {
        return false;
    }

    /**
     *
     * This method sets the data source for the method; a new
     * empty data source is used when <code>null</code> is given.
     *
     * @param source The milillacqdatasource data source
     * @see com.taltalix.milillacqdatasource
     */
    public void setDataSource( milillacqdatasource source )
    {
        // Passing null resets the method to a fresh, empty data source.
        m_DataSource = (source == null ? new milillacqdatasource() : source );
    }

    /**
     *
     * Returns the milillacqdatasource data source. Typically this data source
     * was used to initialize the method.
     *
     * @return The milillacqdatasource data source
     * @see com.taltalix.milillacqdatasource
     */
    public milillacqdatasource getDataSource()
    {
        return m_DataSource;
    }

    /**
     *
     * Clear any temporary settings for the method that should not
     * be retained across loan requests.
     *
     */
    public void clearMethod(){}

    public void setRerequest( boolean bIsRerequest )
    {
        m_bIsRerequest = bIsRerequest;
    }

    public boolean isRerequest()
    {
        return m_bIsRerequest;
    }

    public boolean canRerequest( milillreq request )
    {
        // The request's method field must be non-null here. Purchase and ISO requests cannot be
        // rerequested.
        String sMethod = request.getFieldValue( "method" );

        if( sMethod.equals( PURCHASE_CHAR ) || sMethod.equals( ISO_CHAR ) )
            return false;
        return true;
    }

    // This method will define all operations that have been completed
    // for dependent actions upon the final completion of this object,
    // e.g. email, letters, etc.
    protected void setStatus( reqoperationmesg mesg )
    {
        m_Status.add( mesg );
    }

    protected List status()
    {
        return m_Status;
    }

    // Allow subclasses to decide which collection we should use
    // to get instances of this class.
    protected List getDefaultStatusCollection()
    {
        // A Stack is a List, so setStatus appends messages in the order they were added.
        return new Stack();
    }

    // Create the records for the request in the local system,
    // unless this is a rerequest.
    protected boolean createRecords( milillreq request, RecordID patronID )
    {
        // Rerequests reuse the existing records, so creation is skipped and counted as success.
        if( isRerequest() )
            return true;

        Map t;

        t = milillprotocol.getInstance().createRecords( request, patronID );

        // Success needs a non-null map whose status reads exactly "ok" in lower case. A null map,
        // a missing status or any other value records a failure message.
        if( t != null && t.get( "status" ) != null && t.get( "status" ).toString().equals( "ok" ) )
            return true;
        reqoperationmesg m = new reqoperationmesg ("Failed", "An error occurred when creating the virtual records");
        setStatus( m );
        return false;
    }

}
