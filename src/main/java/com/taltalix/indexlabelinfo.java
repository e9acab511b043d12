package com.taltalix;

import com.google.common.collect.ImmutableList;
import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

//////////////////////////////////////////////////////////////////////////////////
//		indexlabelinfo 
//////////////////////////////////////////////////////////////////////////////////
// Framework holding index label info records in a vector
// Index tag (i.e. "g", ...) identifies a label
// Fields are: Record type,  Index Tag,  Singular Name, Plural Name 
//   The following is example info; 
//   c|a|XSEE|XSEES
//   c|b|SeAlSO|SeAlSOS
//   c|d|FGE|FGES
//   c|e|XXX|XXX
//////////////////////////////////////////////////////////////////////////////////

public class indexlabelinfo {
	
	///////////////////////////////////////////////////////////////////
	//	Local "Record" Class
	///////////////////////////////////////////////////////////////////
	class indexlabelinforec {
		/**
		 * m_Rectype is null for an unrecognised type. Fields beyond what the entry supplies stay
		 * null.
		 */
		RecordType	m_Rectype;
		String		m_sTag;
		String		m_sSingularName;
		String		m_sPluralName;
		
		// example input
		// c|a|SEE|SEES		
		// c|b|SeAlSO|SeAlSOS  
		indexlabelinforec( String sNetEntry ){
			// StringTokenizer skips empty tokens, so "c||X|Y" yields tag "X" and singular "Y",
			// shifting every later field.
			StringTokenizer st = new StringTokenizer( sNetEntry, "|" );
			if( !st.hasMoreTokens() )
				return;
			try {
				m_Rectype = RecordType.getRecordType( st.nextToken() );
			} catch( RecordType.UnknownRecordType urt ) {
				m_Rectype = null;
			}
			if( !st.hasMoreTokens() )
				return;
			m_sTag = st.nextToken();
			if( !st.hasMoreTokens() )
				return;
			m_sSingularName = st.nextToken();
			if( !st.hasMoreTokens() )
				return;
			m_sPluralName = st.nextToken();
		}
	}
	
	
	// vector to hold records of requested format
	private static Vector m_IndexLabelInfo = null;
	// lock to read file once 
	private static final Object m_Lock = new Object();
	/**
	 * Static, so the labels load once and are shared by every instance.
	 */
	private static boolean m_bLoaded = false;
		
	//////////////////////////////////////////////////////////////////////
	//	indexlabelinfo class constructor
	//////////////////////////////////////////////////////////////////////
	public indexlabelinfo() {
		// Only a constructor that runs before the load finishes starts a loader. The thread is a
		// daemon so it cannot keep the JVM alive.
		synchronized( m_Lock ) {
			if( !m_bLoaded ) {
				LoadIndexLabelsThread loader = new LoadIndexLabelsThread();
				loader.setDaemon( true );
				loader.start();
			}
		}
	}
	
	// Find appropriate singular name for indicated tag
	public String tagToSingular( RecordType rectype, String itag ){
		waitUntilLoaded();
		for(int i = 0; i < m_IndexLabelInfo.size(); i++ ) {
			indexlabelinforec label = (indexlabelinforec)m_IndexLabelInfo.get(i);
			// A BIB lookup for tag "b" is answered by the ITEM "b" label. Otherwise the first
			// label matching both type and tag wins, and null means no match.
			if( rectype == RecordType.BIB && itag.equals("b") ) {
				if( label.m_Rectype == RecordType.ITEM && "b".equals( label.m_sTag ) )
					return label.m_sSingularName;
			} else {
				if( label.m_Rectype == rectype && label.m_sTag != null && label.m_sTag.equals( itag ) )
					return label.m_sSingularName;  
			}
		}
		return null;
	}
	
	// Find appropriate plural name for indicated tag
	public String tagToPlural( RecordType rectype, String itag ){
		waitUntilLoaded();
		for(int i = 0; i < m_IndexLabelInfo.size(); i++ ) {
			indexlabelinforec label = (indexlabelinforec)m_IndexLabelInfo.get(i);
			if( rectype == RecordType.BIB && itag.equals("b") ) {
				if( label.m_Rectype == RecordType.ITEM && "b".equals( label.m_sTag ) )
					return label.m_sPluralName;
			} else {
				if( label.m_Rectype == rectype && label.m_sTag != null && label.m_sTag.equals( itag ) )
					return label.m_sPluralName;  
			}
		}
		return null;
	}

	// Find all rectypes that this tag shows up in
	public List<RecordType> rectypesForIndex(String itag) {
		waitUntilLoaded();
		ArrayList<RecordType> aRecTypes = new ArrayList<RecordType>();
		// One entry per matching label, in load order, so the same type can appear more than once.
		for(int i = 0; i < m_IndexLabelInfo.size(); i++ ) {
			indexlabelinforec label = (indexlabelinforec)m_IndexLabelInfo.get(i);
			if(label.m_Rectype != null && label.m_sTag != null && label.m_sTag.equals(itag)) {
				aRecTypes.add(label.m_Rectype);
			}
		}
		return ImmutableList.copyOf(aRecTypes);
	}

	// Find appropriate singular names for all rectypes in rectypes list
	public Vector rectypeToSingularName( Collection rectypes ){
		waitUntilLoaded();
		Vector names = new Vector();
		Vector tags = new Vector();
		String sRecordNumber = "RECORD #";
		for(int i = 0; i < m_IndexLabelInfo.size(); i++ ) {
			indexlabelinforec label = (indexlabelinforec)m_IndexLabelInfo.elementAt(i);
			// Only the first label per tag counts. The last "." label whose type is not requested
			// replaces the default "RECORD #", and that name is appended at the end unless a
			// requested "." label was already added.
			if( !tags.contains( label.m_sTag ) ) {
				if( rectypes.contains(label.m_Rectype ) ) {
					names.addElement( label.m_sSingularName );	
					tags.addElement( label.m_sTag );
				}
				// hack!! need to add custom name for item .
				if( ".".equals(label.m_sTag) )
					sRecordNumber = label.m_sSingularName;
			}
		}
		// Last attempt for item . hack 
		if( !tags.contains(".") )
			names.addElement( sRecordNumber );	
		return names;
	}

	// Find all index tags for the given rectype(s)
	public Vector rectypeToTag( RecordType rectype ) {
		return rectypeToTag(Collections.singletonList(rectype));
	}

	public Vector rectypeToTag( Collection rectypes ){
		waitUntilLoaded();
		Vector tags = new Vector();
		for(int i = 0; i < m_IndexLabelInfo.size(); i++ ) {
			indexlabelinforec label = (indexlabelinforec)m_IndexLabelInfo.elementAt(i);
			if( !tags.contains( label.m_sTag ) ) {
				if( rectypes.contains(label.m_Rectype ) )
					tags.addElement( label.m_sTag );	
			}
		}
		// Last attempt for item . hack 
		if( !tags.contains(".") )
			tags.addElement( "." );	
		return tags;
	}

	// Find appropriate plural names for all rectypes in rectypes list
	public Vector rectypeToPluralName( Collection rectypes ){
		waitUntilLoaded();
		Vector names = new Vector();
		Vector tags = new Vector();
		String sRecordNumber = "RECORD #S";
		for(int i = 0; i < m_IndexLabelInfo.size(); i++ ) {
			indexlabelinforec label = (indexlabelinforec)m_IndexLabelInfo.elementAt(i);
			// Same rules as rectypeToSingularName, but using plural names and the default "RECORD
			// #S".
			if( !tags.contains( label.m_sTag ) ) {
				if( rectypes.contains(label.m_Rectype ) ) {
					names.addElement( label.m_sPluralName );	
					tags.addElement( label.m_sTag );
				}
				// hack!! need to add custom name for item .
				if( ".".equals(label.m_sTag) )
					sRecordNumber = label.m_sPluralName;
			}
		}
		// Last attempt for item . hack 
		if( !tags.contains(".") )
			names.addElement( sRecordNumber );	
		return names;
	}

	// Spin around waiting for m_IndexLabelInfo to be valid
	private void waitUntilLoaded() {
		// This polls every 10 ms and is also woken by the loader's notifyAll. Interrupts are
		// ignored, so the call waits until the flag is set.
		while( !m_bLoaded ) {
			synchronized( m_Lock ) {
				if( !m_bLoaded ) {
					try {
						m_Lock.wait( 10 );
					} catch( InterruptedException ie ) {
					}
				} else {
					break;
				}
			}
		}
	}
	
	/**
	 * Thread that gets index label info and loads in 
	 * 	m_IndexLabelInfo vector 
	 * Used  to allow loading to take place in background so top-level
	 * thread can can continue to get other UI bits prepared in the foreground
	 */
	class LoadIndexLabelsThread extends Thread {
		
		//////////////////////////////////////////////////
		//	LoadIndexLabelsThread contructor
		//////////////////////////////////////////////////
		public LoadIndexLabelsThread() {
            super( "load-indexlabels" );	
		}
		
		//////////////////////////////////////////////////
		//	LoadIndexLabelsThread thread method
		//////////////////////////////////////////////////
		public void run(){
			// The lock is held for the whole fetch, so waiters stay blocked until the list is
			// complete.
			synchronized( m_Lock ) {
				if( m_bLoaded )
					return;
				m_IndexLabelInfo = new Vector();
				// get index labels via milproto
				milproto.Request req = new milproto.Request( "indexlabel" );
				milproto proto = new milproto();			
				Map response = proto.sendGet( req );
				if( response != null ) {
					Vector v = (Vector)response.get("file");
					if( v != null ) {
						// load the labels
						int size = v.size();
						for( int i = 0; i < size; i++ ) {
							String entry = (String)v.elementAt( i );
							indexlabelinforec rec = new indexlabelinforec( entry );
							m_IndexLabelInfo.addElement( rec );
						}			
					} else {
						iiilog.sysprint("No 'file' in 'indexlabel' response!");
					}
				} else {
					iiilog.sysprint("Null response to 'indexlabel' request!");
				}
				// set flag and continue on
				m_bLoaded = true;
				m_Lock.notifyAll();
			}
		}
	}
	
	/**
	 * hook for gc
	 */
	public void prepareForGc(){
	}

}
