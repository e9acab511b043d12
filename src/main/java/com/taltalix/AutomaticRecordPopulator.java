package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.text.VarField;

import java.util.List;
import java.util.Map;

import javax.swing.JButton;

/**
 * This abstract class defines various methods for dealing with the process of
 * creating a new library record. The abstract methods below should be
 * implemented by subclasses, one for each distinct database that is able to
 * populate records.
 */
public abstract class AutomaticRecordPopulator
{
    /**
     * Shared instance, set by createInstance and cleared by reset. Access is not synchronized.
     */
    private static AutomaticRecordPopulator instance = null;
    private editrec editor;
    private String lookupKey;
    private Map serverResponse = null;
    /**
     * Starts empty so errorExists is false until an error is set. It must not be set to null,
     * because errorExists and displayErrorMessage call methods on it.
     */
    private String errorMessage = "";
    private boolean userTerminatedRecordCreation = false;

    /**
     * A null editor is rejected here, so getEditor never returns null.
     */
    protected AutomaticRecordPopulator( editrec editor )
    {
        if( editor == null )
            throw new IllegalArgumentException( "editor is null" );

        this.editor = editor;
    }

    /**
     * @return the name of the database from which records are obtained.
     */
    abstract public String getDatabaseName();

    /**
     * Logs error information.
     * 
     * @param message
     *            an error message to log.
     * 
     * @return true if the message was successfully written, else return false.
     */
    abstract public boolean logError( String message );

    // -----------------------------------------------------------------------------------------------------
    // General Purpose Methods

    /**
     * Gets the editor instance that was specified via the constructor.
     * 
     * @return the editrec instance specified via the constructor.
     */
    public final editrec getEditor()
    {
        return this.editor;
    }

    /**
     * Called to determine if this record creation step may populate or modify
     * the fields of the record.
     */
    abstract public boolean isRecordPopulationRequired( RecordType record_type );

    // -----------------------------------------------------------------------------------------------------
    // Methods dealing with the lookup key. This is information that is obtained
    // from the user to be sent to the database for a subsequent search.

    /**
     * Gets the lookup key from the user. See displayErrorMessage for more
     * information about error handling.
     * 
     * @return true if the user chose a lookup key. false implies that the user
     *         canceled the request or did not fill out the request information
     *         properly.
     */
    abstract public boolean obtainLookupKey();

    /**
     * Sets a reference to the lookup key.
     */
    public final void setLookupKey( String key )
    {
        this.lookupKey = key;
    }

    /**
     * Gets the reference to the lookup key that was specified by a previous
     * invocation of the setLookupKey method.
     * 
     * @return the last lookup key supplied to the setLookupKey method.
     */
    public final String getLookupKey()
    {
        return this.lookupKey;
    }

    // -----------------------------------------------------------------------------------------------------
    // Methods dealing with the record data. This is information that was
    // obtained from the database server, based on the user specified lookup
    // key.

    /**
     * Sets a reference to the server response. The specified Map instance is
     * retained for later use.
     */
    protected final void setServerResponse( Map data )
    {
        this.serverResponse = data;
    }

    /**
     * Gets the reference to the server response Map.
     * 
     * @return response data obtained from a database, or null if none was set.
     * 
     * @see #obtainRecordData
     */
    protected final Map getServerResponse()
    {
        return this.serverResponse;
    }

    /**
     * Obtains the data required to create a record. See displayErrorMessage
     * for more information about error handling.
     * 
     * @return true if input was provided and parsed successfully, false
     *         otherwise.
     */
    abstract public boolean obtainRecordData();

    /**
     * Called to populate/modify the fields of the current (empty) record using
     * the data that was retrieved from the server.
     * 
     * @param pasteTemplate
     *            specifies whether or not the "Paste Template Record" option is
     *            in effect.
     */
    abstract public void populateRecord( boolean pasteTemplate );

    /**
     * Removes the first variable field with the given tag from the list.
     * 
     * @param varFields
     *            the list of variable fields.
     * @param fieldTag
     *            the field to remove.
     */
    protected static void removeVarFieldTag( List varFields, char fieldTag )
    {
        // Removes only the first match. The loop stops there because removal shifts the later
        // indices. Every element must be a VarField.
        int i;
        for( i = 0; i < varFields.size(); i++ )
        {
            VarField var = (VarField)varFields.get( i );
            if( var.getTag() == fieldTag )
            {
                varFields.remove( i );
                break;
            }

        }

    }

    protected static void removeFixFieldTag( List fixFields, String fixnum )
    {
        // fixnum must be a decimal integer, otherwise parseInt throws NumberFormatException. "30"
        // removes the first Integer 30, and the list must hold only Integers.
        int fix = Integer.parseInt( fixnum );
        int i;
        for( i = 0; i < fixFields.size(); i++ )
        {
            Integer tmp = (Integer)fixFields.get( i );
            if( tmp.intValue() == fix )
            {
                fixFields.remove( i );
                break;
            }

        }

    }

    /**
     * Removes any fix/variable fields from the template that shouldn't or can't
     * be entered in the template wizard.
     * 
     * @param varFields
     *            the list of variable fields.
     * @param fixFields
     *            the list of fixed fields.
     */
    public void removeTemplateWizardPrompts( List varFields, List fixFields )
    {

    }

    /**
     * Allows override of the required template name for the specific client
     * implementation.
     * 
     * @return the required template name for the specific client
     *         implementation. Default is "".
     */
    public String getRequiredTemplateName()
    {
        return "";
    }

    // -----------------------------------------------------------------------------------------------------
    // Methods dealing with processing errors that may occur during
    // initialization or at any other time.

    /**
     * Specifies an error message for the subclass to pass to the user if an
     * unexpected error occurs.
     */
    protected final void setErrorMessage( String errMsg )
    {
        this.errorMessage = errMsg;
    }

    /**
     * Allows the subclass to retrieve the last error encountered.
     * 
     * @return the result of the last call to the setErrorMessage method.
     */
    protected final String getErrorMessage()
    {
        return this.errorMessage;
    }

    /**
     * Returns whether or not the error message text length is greater than 0.
     * 
     * @return true if error message exists, false otherwise.
     */
    public boolean errorExists()
    {
        return ( this.errorMessage.length() > 0 );
    }

    /**
     * Sets a flag indicating whether the user terminated the record creation
     * process.
     * 
     * @param terminated
     *            indicates whether the user terminated the record creation
     *            process.
     */
    public final void setUserTerminatedRecordCreation( boolean terminated )
    {
        this.userTerminatedRecordCreation = terminated;
    }

    /**
     * Determines whether or not the user terminated the record creation
     * process.
     * 
     * @return true if an error occurred and the user terminated the record
     *         creation process, false otherwise.
     */
    public final boolean getUserTerminatedRecordCreation()
    {
        return this.userTerminatedRecordCreation;
    }

    /**
     * Shows the current error message and asks the user whether to continue
     * keying the record. If the user declines, the record creation is marked
     * as terminated by the user.
     * 
     * @return true if the client should continue the record creation process,
     *         false otherwise.
     */
    public boolean displayErrorMessage()
    {
        // Cleared first so a termination from an earlier prompt does not carry over.
        setUserTerminatedRecordCreation( false );

        String msg = getErrorMessage();

        // trim is used only for the test, so trailing spaces stay before the added period: "Not
        // found  " becomes "Not found  .".
        if( msg.trim().endsWith( "." ) == false )
            msg = msg + ".";

        milmsgbox dlg = new milmsgbox( "Warning", milmsgbox.YESORNO_DIALOG );
        dlg.addMessage( msg );
        dlg.addMessage( milstring.getInstance().getString( "Do you want to continue keying this record?" ) );

        JButton yesButton = computil.getJButton( "&Yes" );
        // Yes is the default button, so the default action is to continue.
        dlg.setDefaultButton( yesButton );

        Integer result = (Integer)dlg.showDialog( getEditor() );
        // Only result 0 continues. Any other result marks the creation as terminated by the user.
        boolean okToContinue = ( result.intValue() == 0 ) ? true : false;

        if( okToContinue == false )
            setUserTerminatedRecordCreation( true );

        return okToContinue;
    }

    /**
     * Determines if the process is able to use resources available via
     * SPARClient.
     * 
     * @return true if SPARClient functionality is on, false otherwise.
     */
    private static boolean isSparProcessingTurnedOn()
    {
        // On when the first character of the value is not a space. The default " " is off, "y" is
        // on, and " y" is off.
        String eoValue = EOFactory.getEO( "patron_on_fly_spar", "c", " " );
        boolean doSparProcessing = false;
        if( eoValue != null && eoValue.length() > 0 )
        {
            int len = eoValue.length();
            if( len > 1 )
                eoValue = eoValue.substring( 0, 1 );

            if( eoValue.charAt( 0 ) != ' ' )
                doSparProcessing = true;
        }
        return doSparProcessing;
    }

    /**
     * Determines if the process is able to use resources available via
     * WCPatronServer.
     * 
     * @return true if WCPatronServer functionality is on, false otherwise.
     */
    private static boolean isWCPatronProcessingTurnedOn()
    {
        // Any non-empty value turns this on, including "0" or "n".
        String eoValue = EOFactory.getEOString( "has_wcpatron", "" );
        return ( eoValue.length() > 0 );
    }

    public static final AutomaticRecordPopulator createInstance( editrec editor )
    {
        // Cleared first so an earlier populator is not kept when neither service is on. SPAR takes
        // precedence over WCPatron, and null is returned when neither is on.
        instance = null;

        if( isSparProcessingTurnedOn() )
        {
            instance = new SPARAutomaticRecordPopulator( editor );
        }
        else if( isWCPatronProcessingTurnedOn() )
        {
            instance = new WCPatronAutomaticRecordPopulator( editor );
        }

        return instance;
    }

    /**
     * Result of the last createInstance, or null before any call or after reset.
     */
    public static final AutomaticRecordPopulator getInstance()
    {
        return instance;
    }

    public static final void reset()
    {
        instance = null;
    }

}
