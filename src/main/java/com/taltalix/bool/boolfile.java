/*
 * Holds the client-side state of one numbered review file: index, file name, display name, owner,
 * record counts, record type, status, initials and creation date. This state is usually filled
 * from a server line whose fields are separated by "\02"; parseData splits the line and assigns
 * the fields in a fixed order. Both copy and parseData then notify the registered ChangeListeners.
 * Write permission depends on the owner and on a password permission level that is read once from
 * an EO setting and cached in a static field. Other methods lock and unlock the underlying file,
 * copy a review set or a special file into this one through the bool manager, and show warnings in
 * a message dialog.
 */
package com.taltalix.bool;

import com.google.common.base.Optional;
import com.taltalix.ProgressDialog;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.text.DateFormatter;
import com.taltalix.user;
import com.taltalix.util.DateUtil;
import com.taltalix.util.ErrorHandler;
import com.taltalix.util.iiitok;

import java.awt.Component;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class boolfile{

	/**
	 * Field separator used by split; parseData expects the fields in the order index, file name,
	 * name, owner, current records, max records, record type, status, initials, created.
	 */
	public static final String STANDARD_DELIMITER = "\02";
	public static final String ACTN_BOOL_APPEND = "Append";
	public static final String ACTN_BOOL_COPY = "Copy";
	public static final String ACTN_BOOL_DEDUPE = "Dedupe";
	public static final String ACTN_BOOL_EMPTY = "Empty";
	public static final String ACTN_BOOL_IMPORT = "Import";
	public static final String ACTN_BOOL_RENAME = "Rename";
	public static final String ACTN_BOOL_SEARCH = "Search";
	public static final String ACTN_BOOL_SORT = "Sort";
	public static final String ACTN_BOOL_SUSPEND = "Suspend";
	public static final String ACTN_BOOL_RESUME = "Resume";
	public static final String ACTN_BOOL_RESTART = "Restart";
	public static final String ACTN_BOOL_STOP = "Stop";
	public static final String ACTN_BOOL_CLAIM_OWNER = "Claim Ownership";
	public static final String ACTN_BOOL_RELEASE_OWNER = "Release Ownership";
	public static final String ACTN_BOOL_LIST = "List";

	public static final String CLAIM_SHORT_NAME = "Own";
	public static final String RELEASE_SHORT_NAME = "Release";
	
	public static final String IN_PROGRESS = "in progress";
	public static final String SUSPENDED = "suspended";
	public static final String COMPLETE = "complete";
	public static final String EMPTY = "empty";
	public static final String SORTING = "sorting";
	public static final String LISTING = "listing";
	public static final String ERROR = "error";

	/**
	 * Number of fields that parseData reads; shorter input is padded with empty strings up to this
	 * count.
	 */
	public static final int STRING_CONSTRUCTED_FIELDS = 10;

	/**
	 * Password permission level; -1 means not loaded yet, and usePassword and getPassPerm load it
	 * on first use.
	 */
	protected static int m_nPassPerm = -1;

	int m_nIndex;
	String m_sFileName;
	String m_sName;
	String m_sOwner;
	int m_nCurrentNumberRecords;
	int m_nMaxRecords;
	RecordType m_Rectype;
	String m_sStatus;
	String m_sInitials;
	private Date m_createdDate;
	String m_sCreated;
	
	
	private SwingWorker m_booltask = null;
	private boolean m_bCanceling = false;

	private boolean m_bBusy=false;

	/**
	 * Shared by every instance; turns the parsed creation date into the text kept in m_sCreated.
	 */
	private static DateFormat m_dateFmt =
		DateFormatter.getDefaultFormat().getFullDateTimeFormat();

	public boolfile(){}

	public boolfile( String data )
	{
		this( split( data ) );
	}

	private boolfile( String[] s )
	{
		parseData( s );
	}
	
	/**
	 * Given null, resets this object to an empty file with EMPTY status and leaves the file name
	 * unchanged. Otherwise it copies every field from the other file, taking the creation date and
	 * its text as they are rather than parsing them again. Listeners are notified in both cases.
	 */
	public void copy( boolfile NewBoolfile )
	{
		if( NewBoolfile == null )
		{
			m_nIndex = 0;
			m_sName = "";
			m_sOwner = "";
			setCurrentNumberRecords( 0 );
			setMaxRecords( 0 );
			setRecordType( null );
			setStatus( EMPTY );
			setInitials( "" );
			setCreated( "" );
		}
		else
		{
			m_nIndex = NewBoolfile.getIndex();
			m_sFileName = NewBoolfile.getFileName();
			m_sName = NewBoolfile.getName();
			m_sOwner = NewBoolfile.getOwner();
			setCurrentNumberRecords( NewBoolfile.getCurrentNumberRecords() );
			setMaxRecords( NewBoolfile.getMaxRecords() );
			setRecordType( NewBoolfile.getRecordType() );
			setStatus( NewBoolfile.getStatus() );
			setInitials( NewBoolfile.getInitials() );
			m_createdDate = NewBoolfile.getCreatedDate();
			m_sCreated = NewBoolfile.getCreated();
		}
		fireChange();

	}

	public void parseData( String s )
	{
		parseData( split( s ) );
	}

	/**
	 * Padding to STRING_CONSTRUCTED_FIELDS keeps every index below in range: a four-field line
	 * (index, file name, name, owner) gets empty strings from current records onward, and empty
	 * numeric fields become 0 through toInt. Fields beyond the tenth are ignored.
	 */
	public void parseData( String[] s )
	{
		if ( s.length < STRING_CONSTRUCTED_FIELDS )
		{
			String[] t = new String[ STRING_CONSTRUCTED_FIELDS ];
			int i;
			for ( i = 0; i < s.length; i++ )
				t[ i ] = s[ i ];
			for ( ; i < t.length; i++ )
				t[ i ] = "";

			s = t;
		}

		int i = 0;
		m_nIndex = toInt( s[ i ] );
		++i;
		m_sFileName = s[ i ];
		++i;
		m_sName = s[ i ];
		++i;
		m_sOwner = s[ i ];
		++i;
		setCurrentNumberRecords( toInt( s[ i ] ) );
		++i;
		setMaxRecords( toInt( s[ i ] ) );
		++i;
    	RecordType rectype = null;
    	try
		{
        	// A blank type field leaves the record type null, and an unknown type is also stored
        	// as null instead of failing.
        	if( s[ i ].trim().length() > 0 )
        		rectype = RecordType.getRecordType( s[ i ] );
		}
		catch ( RecordType.UnknownRecordType e )
		{
            // do nothing
		}
		setRecordType( rectype );
		++i;
		setStatus( s[i] );
		++i;
		setInitials( s[i] );
		++i;
		setCreated( s[i] );

		fireChange();
	}



	/**
	 * A missing or empty setting is stored as 0, which turns password checks off; otherwise the
	 * setting is parsed by toInt, where text that isn't a number also gives 0.
	 */
	public static void getPassEo(){

		String seo  = com.taltalix.EOFactory.getEO("password_review", "l", "0");

		if ((seo == null) || (seo.length() == 0))
			m_nPassPerm = 0;
		else
			m_nPassPerm = toInt(seo);

	}

	public static boolean usePassword(){

		if (m_nPassPerm == (-1))
			getPassEo();
		return (m_nPassPerm != 0);

	}

	public static int getPassPerm(){

		if (m_nPassPerm == (-1))
			getPassEo();

		return m_nPassPerm;

	}

	/**
	 * Writing is allowed when passwords are off or the file has no owner. Otherwise a null user is
	 * refused, the owner's own initials pass, and any other user needs authorization at the cached
	 * permission level.
	 */
	public boolean userCanWrite(user person){

			if (!usePassword()) return true;

			if (m_sOwner == null) return true;
			if (m_sOwner.length() == 0) return true;

			if (person == null) return false;
			String sUser = person.getInitials();
			if ((sUser != null) && sUser.equals (m_sOwner)) return true;
			return person.hasAuthorization(m_nPassPerm);

	}


	/**
	 * Returns 0 after printing the exception to standard error when the text isn't an integer, so
	 * 0 stands for both that case and a real zero.
	 */
	public static int toInt( String s )
	{
		int i = 0;
		try
		{ i = new Integer( s ).intValue(); }
		catch( NumberFormatException e )
		{ System.err.println( e ); }
		return i;
	}

	/**
	 * Collects the tokens from iiitok into an array, keeping their order.
	 */
	public static String[] split( String s )
	{
		Vector v = new Vector();
		iiitok tok = new iiitok( s, STANDARD_DELIMITER );
		String sT;
		while( tok.hasMoreTokens() ){
			sT = tok.nextToken();
			v.addElement(sT);
		}

		String[] t = new String[ v.size() ];
		for( int i = 0; i < t.length; ++i )
			t[ i ] = (String)v.elementAt( i );

		return t;
	}

	/**
	 * Changes only the local name; setName goes through sendCommand instead and changes the name
	 * only when that returns 0.
	 */
	public void updateName( String s ){

		m_sName = s;

	}
	public void setName( String s ){

		if ( sendCommand( ACTN_BOOL_RENAME, s, null ) == 0 )
			m_sName = s;

	}

	public void setOwner( String s, Component parent ){
			m_sOwner = s;

	}
	public void setOwner( String s ){
		setOwner( s, null );
	}
	public void setCurrentNumberRecords( int i){

		m_nCurrentNumberRecords = i;
	}

	public void setMaxRecords( int i){

		m_nMaxRecords = i;

	}

	public void setRecordType( RecordType rectype){

		m_Rectype = rectype;

	}

	/**
	 * Any status other than IN_PROGRESS clears a pending cancel request, so a cancel lasts only
	 * while the file is in progress.
	 */
	public void setStatus( String s ){

		if ( !s.equals( boolfile.IN_PROGRESS ) )
			setCanceling( false );

		m_sStatus = s;

	}
	public void setInitials( String s ){

		m_sInitials = s;

	}
	/**
	 * Parses the text with DateFormatter.getMillenniumDate and keeps both the Date and a display
	 * string in the full date-time format; a parse failure or a null date leaves the display
	 * string empty.
	 */
	public void setCreated( String s ){

		try {
			m_createdDate = DateFormatter.getMillenniumDate(s);
			m_sCreated = (m_createdDate != null) ? m_dateFmt.format(m_createdDate) : "";
		} catch (ParseException e) {
			m_sCreated = "";
		}

	}

	public int getIndex(){

		return m_nIndex;

	}

	public String getName(){

		return m_sName;

	}

	public String getOwner(){

		return m_sOwner;

	}

	public boolean hasOwner(){

		return m_sOwner != null && m_sOwner.length() > 0;
	}

	public int getCurrentNumberRecords(){

		return m_nCurrentNumberRecords;

	}

	public int getMaxRecords(){

		return m_nMaxRecords;

	}

	public RecordType getRecordType(){

		return m_Rectype;

	}

	/** set whether the user has requested canceling **/
	public void setCanceling( boolean b )
	{
		m_bCanceling = b;
	}
	
	/** answers whether the user has requested canceling **/
	public boolean isCanceling()
	{
		return m_bCanceling;
	}

	public void setBooltask(SwingWorker sw)
	{
		m_booltask = sw;
	}
	
	public SwingWorker getBooltask()
	{
		return m_booltask;
	}

	/** returns "canceling..." while a cancel is pending on a file in progress **/
	public String getStatus()
	{
		if( isCanceling() && m_sStatus.equals( IN_PROGRESS ) )
			return "canceling...";
		else
			return m_sStatus;
	}

	public String getInitials(){

		return m_sInitials;

	}

	/**
	 * @return m_createdDate
	 */
	public Date getCreatedDate() {
		return m_createdDate;
	}

	public String getCreated(){
		return m_sCreated;
	}
	
	public boolean getBusyStatus(){
		return m_bBusy;
	}
	
	/**
	 * Looks up this file by index through ReviewFileServiceMethods and calls get on the result, so
	 * the index must match a known file. Returns true when the file has a definition that either
	 * holds a query or lacks the NO_SEARCH flag.
	 */
	public boolean hasInfoData() {
	    ReviewFile file = ReviewFileServiceMethods.fileForId(getIndex()).get();
	    return file.definition().isPresent()
	           && (file.definition().get().query().isPresent() || !file.definition().get().hasFlag(ReviewFileDefinition.Flag.NO_SEARCH));
	}

	public int sendCommand( String cmd, String arg, Component parent )
	{
		Thread.currentThread().dumpStack();
		return 0;
	}

	/**
	 * Indexes up to the manager's file count name review sets, which are copied straight into this
	 * file. Higher indexes name special files: with 5 review sets, fromIndex 7 gives special file
	 * index 1. In that case the target is emptied and renamed, marked IN_PROGRESS, filled by
	 * milstdprotocol.copyBoolSpecial and then marked COMPLETE, with the panel's table row
	 * refreshed after each status change. Returns 0 on success, or 1 after showing the error text.
	 */
	public int CopyData(Component parent, int fromIndex){

		BoolManager boolManager = boolmanagerPanel.getBoolManager();
		String sErrMessage;
		int nMaxBoolInfoId = boolManager.fileCount();
		// The doubled percent sign survives this format as %s, giving a pattern such as "%s
		// (date)"; filling it with a source name "X" gives "X (date)".
		String nameFormat = String.format("%%s (%s)", DateUtil.dateToFmtString(new Date()));

		if( fromIndex <= nMaxBoolInfoId )
		{
			int nTo = getIndex();
			boolManager.copyBoolSet(fromIndex, nTo, Optional.of(nameFormat));
			return 0;
		}

		boolspecial boolSpecial = new boolspecial();

		int nTo = getIndex();
		int nSpFileIndex = fromIndex - nMaxBoolInfoId - 1;
		String boolSpecialName = String.format(nameFormat, boolSpecial.getFile(nSpFileIndex).getContents());

		boolManager.emptyAndRenameReviewFile(nTo, boolSpecialName);
		boolManager.updateInformation(nTo, boolSpecialName, user.getCurrentUser().getInitials(), ReviewFile.Status.IN_PROGRESS);

		// update table information
		if( parent instanceof boolmanagerPanel )
		{
			// In a limited view the row to refresh is the panel's current row; otherwise the row
			// is this file's index minus one.
			if( ((boolmanagerPanel)parent).getCurrentLimitMode() != 0
					&& ((boolmanagerPanel)parent).getCurrentAtRowId() > -1 )
				((boolmanagerPanel)parent).getboolfiletablemodel().updateInfo( ((boolmanagerPanel)parent).getCurrentAtRowId() );
			else
				((boolmanagerPanel)parent).getboolfiletablemodel().updateInfo( nTo - 1 );
		}

		sErrMessage = milstdprotocol.copyBoolSpecial(nSpFileIndex, nTo);
		
		// Status is set to COMPLETE whether or not the copy returned an error message; any error
		// is reported after the table refresh.
		boolManager.updateInformation(nTo, null, user.getCurrentUser().getInitials(), ReviewFile.Status.COMPLETE);

		if( parent instanceof boolmanagerPanel )
		{
			if( ((boolmanagerPanel)parent).getCurrentLimitMode() != 0
					&& ((boolmanagerPanel)parent).getCurrentAtRowId() > -1 )
				((boolmanagerPanel)parent).getboolfiletablemodel().updateInfo( ((boolmanagerPanel)parent).getCurrentAtRowId() );
			else
				((boolmanagerPanel)parent).getboolfiletablemodel().updateInfo( nTo - 1 );
		}

		if( sErrMessage == null )
		{
			fireChange();	// notify listeners of the change
			return 0;
		}
		else
		{
			reportError( parent, sErrMessage );
			return 1;
		}
	}
	
	/**
	 * Describes a status change: the target status, the handler that receives errors, and a
	 * progress dialog built from two message strings.
	 */
	public interface ChangeStatus
	{
		String getStatus();
		
		ErrorHandler getErrorHandler();
		
		ProgressDialog getProgressDialog(String updateServerMessage,
										 String refreshData);
	}

	/**
	 * Minimal ChangeStatus built by changeStatus(String, ErrorHandler); it never supplies a
	 * progress dialog.
	 */
	private static class ChangeStatusImpl
	implements ChangeStatus
	{
		private String im_sStatus;
		private ErrorHandler im_errorHandler;
		
		private ChangeStatusImpl(String status, ErrorHandler handler)
		{
			im_sStatus = status;
			im_errorHandler = handler;
		}
		
		@Override
		public String getStatus()
		{
			return im_sStatus;
		}

		@Override
		public ErrorHandler getErrorHandler()
		{
			return im_errorHandler;
		}

		@Override
		public ProgressDialog getProgressDialog(String d, String r)
		{
			return null;
		}
	}

	public int changeStatus( String status, ErrorHandler handler )
	{
		return changeStatus( new ChangeStatusImpl(status, handler));
	}

	public int changeStatus( ChangeStatus changeStatus )
	{
		Thread.currentThread().dumpStack();
		return 0;
	}

	private int changeStatus( ChangeStatus changeStatus, ProgressDialog dlg )
	{
		Thread.currentThread().dumpStack();
		return 0;
	}

	/**
	 * Progress task labelled "Searching..." whose maximum value stays 0; messages published to it
	 * are printed to standard error.
	 */
	private class ChangeStatusTask
	extends com.taltalix.ProgressDialog.Task
	implements ErrorHandler
	{
		private int im_nMaxValue;


		@Override
		public Component getComponent(){
			return computil.getJLabel( "Searching..." );

		}

		@Override
		public int getMaximumValue(){

			return im_nMaxValue;

		}

		@Override
		public void doTask() {
			Thread.currentThread().dumpStack();
		}


		private ChangeStatusTask()
		{
			Thread.currentThread().dumpStack();
			im_nMaxValue = 0;
		}

		/**
		 * @see com.taltalix.util.ErrorHandler#publish(String)
		 */
		@Override
		public void publish(String msg) {
			System.err.println("couldn't suspend: " + msg);
		}

	}

	/**
	 * Refuses while a search is in progress, then tries to take the file lock, and sets the busy
	 * flag only after both checks pass. Returns 0 on success, or 1 after showing a warning.
	 */
	public int busy( Component parent ){

		if (m_sStatus.equals(IN_PROGRESS)){
			String sErrMessage = "Searching is in progress";
			reportError(parent, sErrMessage);
	        return 1;
		}

		if (!milstdprotocol.lockFile(getFileName(),true)){

			String sErrMessage = m_String.format("Unable to lock review file number %0.", ""+getIndex());
			reportError(parent, sErrMessage);
			return 1;
		}

		m_bBusy=true;
	    return 0;
	}

	/**
	 * Clears the busy flag only when the unlock succeeds; otherwise the flag stays set and 1 is
	 * returned.
	 */
	public int unbusy(Component parent)
	{
		if (!milstdprotocol.unlockFile(getFileName())){

			String sErrMessage = m_String.format("Unable to unlock review file number %0.", ""+getIndex());
			reportError(parent, sErrMessage);
			return 1;
		}
		m_bBusy=false;
		return 0;
	}
	public String getFileName()
	{
		return m_sFileName;

	}

	@Override
	public String toString()
	{
		System.out.println(m_nIndex+m_sName);
		return m_nIndex + ". " + m_sName;

	}

	/**
	 * Both the WARNING title and the message pass through milstring.getString before the dialog is
	 * shown.
	 */
	protected void reportError(Component parent, String sMessage)
	{
		final milmsgbox msgbox = new milmsgbox( m_String.getString( "WARNING" ), milmsgbox.WARNING_DIALOG );
        msgbox.addMessage(m_String.getString( sMessage ));
    	msgbox.showDialog( parent );
	}



	/**
	 * Shared milstring instance used to look up and format message text.
	 */
	public static milstring m_String = milstring.getInstance();


	private EventListenerList m_ListenerList = new EventListenerList();

	public synchronized void addChangeListener(ChangeListener listener){
		this.m_ListenerList.add(ChangeListener.class, listener);
	}

	public synchronized void removeChangeListener(ChangeListener listener){
		this.m_ListenerList.remove(ChangeListener.class, listener);
	}


	/**
	 * EventListenerList stores type and listener pairs in one flat array, so the loop steps by two
	 * from the end, and the listeners come back in reverse order of adding.
	 */
	private synchronized List<ChangeListener> getChangeListeners(){

		final List<ChangeListener> listeners = new ArrayList<>();

		Object[] o = this.m_ListenerList.getListenerList();
		for (int i = (o.length-2); i >= 0; i-=2)
			if (o[i] == ChangeListener.class) listeners.add((ChangeListener) o[i+1]);

		return listeners;

	}

	/**
	 * Listeners are copied under the lock before any is called, so a listener may add or remove
	 * listeners while being notified; notification runs on the calling thread.
	 */
	void fireChange(){

		final ChangeEvent c = new ChangeEvent(this);
		for(ChangeListener cl : getChangeListeners())
			cl.stateChanged(c);

	}
}
