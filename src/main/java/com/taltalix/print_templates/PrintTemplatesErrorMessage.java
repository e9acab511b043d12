/*
 * Defines a fixed set of shared error constants, each pairing an English message with an error
 * number and a flag saying whether the message has a %0 slot. Only UNKNOWN_ERROR (0) and the
 * negative numbers -1 to -14 are registered in errorMessageList, so only they can be found by
 * number. getErrorMessage translates the text through PrintTemplatesUtils and then merges in
 * whatever setAdditionalMessage last stored. The constants are static shared instances, so an
 * additional message set on one stays visible to every later user of that constant until it is
 * replaced.
 */
package com.taltalix.print_templates;

import java.util.Hashtable;

/**
 * <p>Numbered error messages for the PrintTemplates modules.</p>
 */
public class PrintTemplatesErrorMessage
{

    // Known design time error messages
    public final static PrintTemplatesErrorMessage CREATE_SESSION_FAILED = new PrintTemplatesErrorMessage( "Failed to create a new notice session", 1, false );
    /**
     * Numbers 1 to 17 in this group are never put into errorMessageList, so
     * getPrintTemplatesErrorMessage returns null for them.
     */
    public final static PrintTemplatesErrorMessage NO_SUCH_SESSION = new PrintTemplatesErrorMessage( "No such session created", 2, false );
    public final static PrintTemplatesErrorMessage FAIL_ADD_NOTICE = new PrintTemplatesErrorMessage( "Failed to add notice", 3, false );
    public final static PrintTemplatesErrorMessage FAIL_DISPOSE = new PrintTemplatesErrorMessage( "Failed to dispose notices in notice session", 4, false );
    public final static PrintTemplatesErrorMessage FAIL_CLOSE_SESSION = new PrintTemplatesErrorMessage( "Failed to close notice session", 5, false );
    public final static PrintTemplatesErrorMessage FAIL_PRINTER = new PrintTemplatesErrorMessage( "Failed to get printer", 6, false );
    public final static PrintTemplatesErrorMessage FAIL_SET_TEMPLATE = new PrintTemplatesErrorMessage( "Failed to set template", 7, false );
    public final static PrintTemplatesErrorMessage INVALID_EMAIL_ADDRESS = new PrintTemplatesErrorMessage( "Invalid email address", 8, false );
    public final static PrintTemplatesErrorMessage FAIL_CREATE_DISP = new PrintTemplatesErrorMessage( "failed to create disposition", 9, false );
    public final static PrintTemplatesErrorMessage UNKNOWN_REQUEST = new PrintTemplatesErrorMessage( "unkown request", 10, false );
    public final static PrintTemplatesErrorMessage NO_OUTPUT_FILE = new PrintTemplatesErrorMessage( "No output file specified for local printer", 11, false );
    public final static PrintTemplatesErrorMessage FAIL_CREATE_NOTICE = new PrintTemplatesErrorMessage( "unable to create notice from request", 12, false );
    public final static PrintTemplatesErrorMessage INVALID_TEMPLATE = new PrintTemplatesErrorMessage( "invalid template", 13, false );
    public final static PrintTemplatesErrorMessage INVALID_NOTICE_INFO = new PrintTemplatesErrorMessage( "invalid notice information", 14, false );
    public final static PrintTemplatesErrorMessage FAIL_COMPILE_TEMPLATE = new PrintTemplatesErrorMessage( "failed to compile template", 15, false );
    public final static PrintTemplatesErrorMessage FAIL_SEND_EMAIL = new PrintTemplatesErrorMessage( "failed to send email", 16, false );
    public final static PrintTemplatesErrorMessage NETWORKPRINTER_CONNECTION_ERROR = new PrintTemplatesErrorMessage( "failed to send notice to network printer", 17, false );

    // unknown error
    public final static PrintTemplatesErrorMessage UNKNOWN_ERROR =  new PrintTemplatesErrorMessage( "Unknown Error", 0, false );
    
    // Known error messages
    public final static PrintTemplatesErrorMessage PARAMETER_MISSING = new PrintTemplatesErrorMessage( "Parameter %0 is missing",-1, true );
    /**
     * A true flag means %0 is replaced by the additional message; with no additional message set,
     * getErrorMessage falls back to the unknown-error text.
     */
    public final static PrintTemplatesErrorMessage PARAMETER_INVALID = new PrintTemplatesErrorMessage( "Invalid parameter for %0",-2, true );
    public final static PrintTemplatesErrorMessage MANIFEST_MISSING = new PrintTemplatesErrorMessage( "Missing manifest file %0", -3, true );
    public final static PrintTemplatesErrorMessage MANIFEST_LOCKED = new PrintTemplatesErrorMessage( "Manifest file %0 locked", -4, true );
    public final static PrintTemplatesErrorMessage MANIFEST_PARSE_ERROR = new PrintTemplatesErrorMessage( "Failed to parse manifest file %0", -5, true );
    public final static PrintTemplatesErrorMessage MANIFEST_CREATE_ERROR = new PrintTemplatesErrorMessage( "Failed to create manifest file %0", -6, true );
    /**
     * The flag is false here, so any additional message is appended after ": " rather than
     * substituted.
     */
    public final static PrintTemplatesErrorMessage DIRECTORY_LOOKUP_ERROR = new PrintTemplatesErrorMessage( "Failed to lookup directory", -7, false );
    public final static PrintTemplatesErrorMessage FILE_MISSING = new PrintTemplatesErrorMessage( "Could not find file %0", -8, true );
    public final static PrintTemplatesErrorMessage FILE_OPEN_ERROR = new PrintTemplatesErrorMessage( "Failed to open file %0", -9, true );
    public final static PrintTemplatesErrorMessage FILE_COPY_ERROR = new PrintTemplatesErrorMessage( "Failed to copy file", -10, false );
    public final static PrintTemplatesErrorMessage OUTPUT_TYPE_NOT_FOUND = new PrintTemplatesErrorMessage( "Unable to find output type %0 in manifest", -11, true );
    public final static PrintTemplatesErrorMessage OUTPUT_TYPE_INVALID = new PrintTemplatesErrorMessage( "Invalid output type", -12, false );

    public final static PrintTemplatesErrorMessage TEMPLATE_NOT_FOUND = new PrintTemplatesErrorMessage( "Could not find template", -13, false );
    public final static PrintTemplatesErrorMessage TEMPLATE_EXISTED = new PrintTemplatesErrorMessage( "A template with these attributes already exists in template family", -14, false );    

    /**
     * Hashtable keyed by error number; it is public and mutable, and a put with a number already
     * present would replace the earlier constant.
     */
    public static Hashtable<Integer,PrintTemplatesErrorMessage> errorMessageList = new Hashtable<Integer,PrintTemplatesErrorMessage>();
    static
    {
        // Static initializers run in textual order, so this block must stay below the constant
        // declarations; moved above them, every constant would still be null and getErrorNumber
        // would throw.
        errorMessageList.put( UNKNOWN_ERROR.getErrorNumber(), UNKNOWN_ERROR );
        errorMessageList.put( PARAMETER_MISSING.getErrorNumber(), PARAMETER_MISSING );
        errorMessageList.put( PARAMETER_INVALID.getErrorNumber(), PARAMETER_INVALID );
        errorMessageList.put( MANIFEST_MISSING.getErrorNumber(), MANIFEST_MISSING );
        errorMessageList.put( MANIFEST_LOCKED.getErrorNumber(), MANIFEST_LOCKED );
        errorMessageList.put( MANIFEST_PARSE_ERROR.getErrorNumber(), MANIFEST_PARSE_ERROR );
        errorMessageList.put( MANIFEST_CREATE_ERROR.getErrorNumber(), MANIFEST_CREATE_ERROR );
        errorMessageList.put( DIRECTORY_LOOKUP_ERROR.getErrorNumber(), DIRECTORY_LOOKUP_ERROR );
        errorMessageList.put( FILE_MISSING.getErrorNumber(), FILE_MISSING );
        errorMessageList.put( FILE_OPEN_ERROR.getErrorNumber(), FILE_OPEN_ERROR );
        errorMessageList.put( FILE_COPY_ERROR.getErrorNumber(), FILE_COPY_ERROR );
        errorMessageList.put( OUTPUT_TYPE_NOT_FOUND.getErrorNumber(), OUTPUT_TYPE_NOT_FOUND );
        errorMessageList.put( OUTPUT_TYPE_INVALID.getErrorNumber(), OUTPUT_TYPE_INVALID );

        errorMessageList.put( TEMPLATE_NOT_FOUND.getErrorNumber(), TEMPLATE_NOT_FOUND );        
        errorMessageList.put( TEMPLATE_EXISTED.getErrorNumber(), TEMPLATE_EXISTED );        
    }

    private String m_ErrorMessage;
    private int m_ErrorNumber;
    private String m_AdditionalMessage;
    /**
     * True when m_ErrorMessage carries a %0 placeholder that must be filled from
     * m_AdditionalMessage.
     */
    private boolean m_RequireAddMessage;
    /**
     * The additional message starts as null, so a fresh instance reports only its base text.
     */
    public PrintTemplatesErrorMessage( String errorMessage, int errrorNum, boolean procAddMessage )
    {
        m_ErrorMessage = errorMessage;
        m_ErrorNumber = errrorNum;
        m_RequireAddMessage = procAddMessage;
    }

    /**
     * Gets the internationalized message associated with this error, combined with the additional
     * message if one is set.
     * @return the message associated with this error.
     */
    public String getErrorMessage()
    {
        // Translation uses the fixed template text as its key, before any additional message is
        // merged in.
        String internationalizedMsg = PrintTemplatesUtils.getInternationalizedString( m_ErrorMessage );
        
        // Example: FILE_MISSING with additional message "a.txt" gives "Could not find file a.txt",
        // assuming translation leaves the text unchanged; replace fills every %0, not just the
        // first.
        if ( m_RequireAddMessage )
        {
            // For a %0 message with nothing to substitute, the result is the unknown-error text,
            // which passes through getInternationalizedString twice: once inside
            // UNKNOWN_ERROR.getErrorMessage and once here.
            if ( m_AdditionalMessage == null )
                return PrintTemplatesUtils.getInternationalizedString( UNKNOWN_ERROR.getErrorMessage() );
            else
                return internationalizedMsg.replace( "%0", m_AdditionalMessage );
        }
        else
        {
            // With no additional message, the translated base text is returned alone.
            if ( m_AdditionalMessage == null )
                return internationalizedMsg;
            // Example: FILE_COPY_ERROR with "disk full" yields "Failed to copy file: disk full".
            return internationalizedMsg + ": " + m_AdditionalMessage;
        }
    }

    /**
     * Gets the error number associated with this error.  Use this to determine the appropriate error to
     * report to the user.
     * @return the error number associated with this error.
     */
    public int getErrorNumber()
    {
        // Positive numbers mark the design-time errors, 0 marks the unknown error, and negative
        // numbers mark the errors registered for lookup.
        return m_ErrorNumber;
    }

    /**
     * Sets an additional message string describing this error.
     * @param additionalMessage any additional info about this error.
     */
    public void setAdditionalMessage( String additionalMessage )
    {
        // This mutates the shared constant itself, so the text is seen by every caller using the
        // same constant; passing null restores the plain base message.
        m_AdditionalMessage = additionalMessage;
    }

    /**
     * Gets the additional message associated with this error.
     * @return the additional message associated with this error.
     */
    public String getAdditionalMessage()
    {
        // Returns the raw, untranslated value last stored, or null if none was set.
        return m_AdditionalMessage;
    }

    /**
     * Gets the predefined PrintTemplatesErrorMessage instance associated with the provided error number.
     * @param errorNumber the error number for which to obtain the associated error message.
     * @return predefined PrintTemplatesErrorMessage instance
     */
    public static PrintTemplatesErrorMessage getPrintTemplatesErrorMessage( int errorNumber )
    {
        // The int is autoboxed to an Integer key; unregistered or unknown numbers give null, so
        // callers must check the result before use.
        return errorMessageList.get( errorNumber );
    }
}
