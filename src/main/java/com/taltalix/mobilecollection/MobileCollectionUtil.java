package com.taltalix.mobilecollection;

import com.taltalix.AppContext;
import com.taltalix.DancingBearDialog;
import com.taltalix.LocationEditor;
import com.taltalix.datefield;
import com.taltalix.milcircmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.portloca;
import com.taltalix.record.RecordType;
import com.taltalix.resources.IconProxy;

import java.awt.Component;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Provides common methods for other classes.
 */
public class MobileCollectionUtil
{
    /**
     * The cached fields below are created lazily on first use and are never reset.
     */
    private static final milstring m_String = milstring.getInstance();
    private static portloca m_PortLoca = null;
    private static String m_EmptyDateString = null;
    private static LocationEditor.LocationModel m_LocationModel = null;


    /**
     * Five spaces. isValidLoc treats this exactly like an empty code.
     */
    public static final String EMPTY_LOCATION_CODE = "     ";
    
    private MobileCollectionUtil()
    {
    }


    /**
     * Get the port location from protocol class.
     */
    public static portloca getPortLoca()
    {
        // Created on the first call and reused afterwards.
        if ( m_PortLoca == null )
            m_PortLoca = new portloca( milcircmainpanel.getMilcircProto() );

        return m_PortLoca;
    }

    /**
     * Get current time.
     * @return current time
     */
    public static String getTimeNow()
    {
        Calendar today = Calendar.getInstance();
        // Differs from getCalDateString only in the flag passed to datefield.format.
        String time = datefield.format( today, true );
        return time;
    }


    /**
     * Return string representation of date.
     * @return date
     */
    public static String getCalDateString( Calendar cal )
    {
        // A null date gives an empty string.
        if ( cal == null )
            return "";

        return datefield.format( cal, false );
    }

    /**
     * Show the error message.
     * @param parent component
     * @param error string
     */
    public static void showError( Component parent, String error )
    {
        milmsgbox.doWarning( parent, m_String.getString("Error"), error );
    }


    /**
     * Check if Collection ID is valid.
     * @return true if valid, false otherwise
     */
    public static boolean checkCollectionID( Component parent, Map response )
    {
        // Only the presence of the "BadCollectionID" key matters. When it is present, a warning
        // dialog is shown before returning false.
        String badID = (String)response.get("BadCollectionID");
        if ( badID == null )
            return true;

        showError( parent, getInvalidIDMsg( badID ) );
        return false;
    }


    /**
     * Validate id.
     * @param parent component
     * @param id string
     * @return false if id is empty or null
     */
    public static boolean validateCollectionID( Component parent, String id )
    {
        // Only null and "" are rejected, so a whitespace-only id passes. For null, the message
        // ends in "null".
        if ( id == null || id.equals( "" ) )
        {
            showError( parent, getInvalidIDMsg( id ) );
            return false;
        }

        return true;
    }


    /**
     * Invalid ID message.
     * @param badID
     * @return string invalid message with ID added
     */
    private static String getInvalidIDMsg( String badID )
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append( m_String.getString("Invalid collection ID: ") )
              .append( badID );
        return buffer.toString();
    }


    /**
     * Get preferred date width.
     */
    private static int getPrefereredDateWidth()
    {
        Calendar cal = Calendar.getInstance();
        // The width in characters of today's date, formatted as getCalDateString formats it.
        return getCalDateString( cal ).length();
    }


    /**
     * Get empty date string.
     */
    public static String getEmptyDateString()
    {
        if ( m_EmptyDateString != null )
            return m_EmptyDateString;

        // 30% wider than a formatted date, truncated. For example, a 10-character date gives 13
        // spaces. The result is cached after the first call.
        int length = (int)( getPrefereredDateWidth() * 1.3 );
        StringBuffer buffer = new StringBuffer( length );

        for ( int i = 0; i < length; i++ )
            buffer.append( ' ' );

        m_EmptyDateString = buffer.toString();
        return m_EmptyDateString;
    }

    /**
     * Get location description.
     * @param locationCode
     * @return location description
     */
    public static String getLocationDescription( String locationCode )
    {
        if ( m_LocationModel == null )
            m_LocationModel = new LocationEditor.LocationModel
                    ( RecordType.BIB, false );

        return m_LocationModel.getDescription( locationCode );
    }

    /**
     * Location code with description.
     * @param locationCode
     * @return location string with code added
     */
    public static String getLocLongDescription( String locationCode )
    {
        // Null, empty and five-space codes give "" without creating the location model.
        if ( !isValidLoc ( locationCode ) )
            return "";
        String longDescription = getLocationDescription( locationCode );

        StringBuffer buffer = new StringBuffer( 40 );

        // Produces "Description(code)", with no space before the parenthesis.
        buffer.append( longDescription )
              .append( '(' )
              .append( locationCode )
              .append( ')' );
        return buffer.toString();
    }


    /**
     *  Utility method: Checks argument conditions and adds the error to the list.
     *
     *  @param  errorVector vector of error details
     *  @param  errorDescription other part of errorMessage
     *  @param  errorList list receiving the {description, details} pair
     *
     *  @return true if conditions valid (vector! = null and vector>0)
     */
    public static boolean addError ( Vector errorVector,
                                      String errorDescription,
                                      List   errorList )
    {
        // A null or empty vector adds nothing. Otherwise a String[2] of {description, comma-joined
        // details} is appended.
        if ( ( errorVector != null ) && ( errorVector.size () > 0 ) )
        {
            String error[] = new String[2];
            error[0] = errorDescription;
            error[1] = vectorToString ( errorVector );
            errorList.add( error );
            return true;
        }

        return false;
    }


    /**
     * Get error vectors from protocol.
     * @param response from the protocol.
     * @param errorList
     * @param definitions pairs of response key and error description
     */
    public static void getErrorsFromProtocol( Map response,
                                              List errorList,
                                              String [][] definitions )
    {
        String errorKey = null;
        String errorType = null;
        Vector  errorDetails = null;
        for ( int i = 0; i < definitions.length; i++ )
        {
            errorKey = definitions[i][0];
            // Each definitions row needs at least two entries, and each response value must be a
            // Vector. Missing keys are skipped.
            errorDetails = (Vector)response.get( errorKey );

            if ( errorDetails != null && errorDetails.size () > 0 )
            {
                errorType = definitions[i][1];
                addError( errorDetails, errorType, errorList );
            }

        }
    }


    //
    // -----------------------------------------------------------------------
    //
    //  INNER CLASS: Task
    //
    // -----------------------------------------------------------------------
    //

    public static abstract class Task extends Thread
    {
        /**
         * Worker thread that shows a progress dialog while doTask runs and suspends the inactivity
         * timeout for that time.
         */
        protected DancingBearDialog m_DancingBearDialog = null;
        /**
         * These type codes select the progress message in getDancingDialog.
         */
        public static final int LOAD_ITEMS = 0;
        public static final int REMOVE_ITEMS = 1;
        public static final int ADD_REVIEW_FILE = 2;
        public static final int READY_TRANSER = 3;
        public static final int COMMIT_TRANSFER = 4;
        public static final int PICKLIST = 5;

        public Task( DancingBearDialog dialog )
        {
            m_DancingBearDialog = dialog;
        }

        public Task( int type, JComponent parent )
        {
            // An unrecognized type yields a null dialog.
            this( getDancingDialog( type, parent ) );
        }

        @Override
        public void start()
        {
            // The worker is started before the dialog is shown, so doTask runs concurrently with
            // showDialog.
            super.start();
            suspendTimeOut(true);
            m_DancingBearDialog.showDialog();
            m_DancingBearDialog = null;
        }

        @Override
        public void run()
        {
            // cleanup runs only if doTask returns normally.
            doTask();
            cleanup();
        }

        protected void cleanup()
        {
            m_DancingBearDialog.closeDialog();
            suspendTimeOut(false);
        }

        protected DancingBearDialog getDialog()
        {
            return m_DancingBearDialog;
        }

        public static DancingBearDialog getDancingDialog
                ( int type, JComponent parent )
        {
            DancingBearDialog dialog = null;
            IconProxy proxy = IconProxy.getProxy( "circdistlearnprogress.gif" );
            String title = m_String.getString ( "In progress" );
            String [] text = new String [1];

            switch ( type )
            {
                case LOAD_ITEMS:
                    text[0] = m_String.getString ( "Please wait while "
                            + "loading item records");
                    break;

                case REMOVE_ITEMS:
                    text[0] = m_String.getString ( "Please wait while "
                            + "removing item records");
                    break;

                case ADD_REVIEW_FILE:
                    text[0] = m_String.getString ( "Please wait while "
                            + "adding item records from the review file");
                    break;

                case READY_TRANSER:
                    text[0] = m_String.getString ( "Please wait while the "
                            + "server is checking item records in this "
                            + "collection" );
                    break;

                case COMMIT_TRANSFER:
                    text[0] = m_String.getString ( "Please wait while "
                            + "transfer is being performed" );
                    break;

                case PICKLIST:
                    text[0] = m_String.getString ( "Please wait while "
                            + "preparing picklist data" );
                    break;

                // Any type other than the six above returns null instead of a dialog.
                default: return null;
            }

            dialog = new DancingBearDialog( parent, proxy, text, title, false );
            return dialog;
        }

        protected abstract void doTask();
    }


    //
    // -----------------------------------------------------------------------
    //
    //  Utility methods
    //
    // -----------------------------------------------------------------------
    //
    /**
     * Check if location is valid.
     * @param loc location
     * @return true if it's valid, false otherwise
     */
    public static boolean isValidLoc( String loc )
    {
        // Only exactly five spaces counts as empty. Blank codes of other lengths are accepted.
        if ( loc == null || loc.equals( "" ) || loc.equals( EMPTY_LOCATION_CODE ) )
            return false;

        return true;
    }


    /**
     * Returns a String representation of the vector: its elements separated
     * by the characters <tt>", "</tt> (comma and space). An element that is
     * the vector itself is written as "(this Collection)".
     * 
     * @return a String representation of the vector.
     */
    public static String vectorToString(Vector vector)
    {
        // For example, [a, b, c] gives "a, b, c", and an empty vector gives "". Null elements
        // appear as "null".
        StringBuffer buf = new StringBuffer();

        Iterator i = vector.iterator();
        boolean hasNext = i.hasNext();
        while (hasNext)
        {
            Object o = i.next();
            buf.append(o == vector ? "(this Collection)" : String.valueOf(o));
            hasNext = i.hasNext();

            if ( hasNext )
                buf.append(", ");
        }

        return buf.toString();
    }


    /**
     * Suspend the time out
     * @param bSuspend boolean
     */
    public static void suspendTimeOut ( boolean bSuspend )
    {
        // start() calls this with true and cleanup() with false.
        AppContext.getAppContext().getMainPanel().suspendTimeout( bSuspend );
    }
} // MobileCollectionUtil
