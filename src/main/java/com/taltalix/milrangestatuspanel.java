/*
 * Shows the progress of a server-side record range scan and lets the user step through its hits.
 * queryUpdate starts a background thread running doUpdate. That thread repeatedly asks the server
 * for the next record, updates the Current field, stores each hit in parallel vectors and fires a
 * record event on the Swing thread. After a hit it idles until resumeScan or stopServer releases
 * it. doNext, doPrevious and doJump move through stored hits, or set a jump position that the
 * scanning thread sends with its next request. When the server reports done or error, or the
 * thread is replaced, the thread shows a summary dialog on the Swing thread while holding
 * m_LockObject, which quit waits on.
 */
package com.taltalix;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.util.iiithread;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The layout depends on the mode passed to the constructor. Every control is shared between
 * layouts, so only one sub-panel is added at a time, and setFilter rebuilds it after removeAll.
 */
class milrangestatuspanel extends iiipanel
	implements ActionListener, ItemListener, enableable
{
	protected JLabel			m_Current;
	protected JButton			m_StopButton;
	protected JButton			m_NextButton;
	protected JButton			m_PrevButton;
	protected iiitextfield		m_RvTotalText;
	protected iiitextfield		m_CurText;

	protected iiitextfield		m_StartText;
	protected iiitextfield		m_StopText;

	/**
	 * Mode string fixed at construction. It is compared exactly against range, index, review and
	 * AVS throughout, and any other value builds no sub-panel.
	 */
	protected String			m_sCurMode;

	/**
	 * Records that matched, in the order the scan found them. m_nCurrRec indexes into it, and the
	 * vectors below are filled alongside it on each hit.
	 */
	protected Vector<RecordID>	m_vFoundRecs;
	/**
	 * Server's current text for each hit, shown in index mode when stepping with Next or Previous.
	 */
	protected Vector<String>	m_vCurrentText;
	/**
	 * Review position of each hit as a decimal string, taken as curOf-1 at the time of the hit,
	 * which is the position counter before it advanced. doNext adds one to it to build the next
	 * jump.
	 */
	protected Vector<String>	m_vCurrRecsIndex;
	/**
	 * Text of the Current field at each hit. It is stored only for CLAIMABLE filters and read back
	 * by doPrevious in review mode.
	 */
	protected Vector<String>	m_vCurrRecsPosIndex;
	/**
	 * Pending rapid-update record names. They are handed to listeners in batches of 25 during the
	 * scan and once more after it ends.
	 */
	public Vector<String>		m_vRapidUpdateRecords;

	/**
	 * doUpdate resets this to -1 before its first request, so -1 means there is no hit yet.
	 */
	protected int				m_nCurrRec;	// index into m_vFoundRecs of current
											// position
	protected static milproto	m_Milproto = new milproto ( 1 );
	String						m_sRecType = "c";
	iiithread					m_queryThread;
	protected Object			m_bStopped = new Object();
	protected boolean			m_bStoppable = true;
	/**
	 * Cleared by the scanning thread on each hit and set by resumeScan or stopServer from the
	 * Swing thread. It is volatile so the thread's polling loop sees the change.
	 */
	protected volatile boolean	m_bResumeOK = true;
	protected boolean			m_bEnabled = true;
	protected milrangepanel.Filter	
								m_filter = milrangepanel.Filter.NONE;
	/**
	 * Status of the most recent server response. Null or error makes showStopDialog report an
	 * error instead of a summary.
	 */
	private String				m_sLastStatus;
	/**
	 * Records checked in this scan. On a done state it is replaced by the total shown in
	 * m_RvTotalText when that field is enabled.
	 */
	private int					m_nTotalChecked;
	private int					m_nTotalFound;	
	/**
	 * Distinct records reported through incrementProcessed since the last summary. It is shown as
	 * the claimed count for the CLAIMABLE filter.
	 */
	private int					m_nProcessed = 0;
	/**
	 * Records already counted by incrementProcessed, so the same record is counted at most once
	 * per scan.
	 */
	private Hashtable<RecordID, String>
								m_HTable = 
										new Hashtable<RecordID, String>();
	/**
	 * Monitor shared by doUpdate and quit. Its busied flag is true while the Swing thread runs
	 * showStopDialog.
	 */
	private final milrangeLock 	m_LockObject = new milrangeLock();
	/**
	 * Last response map, also read by showStopDialog for the server's error message.
	 */
	private Map					m_response;

	// review jump
	private int 				m_iReviewJumpTo = -1;
	/**
	 * Created lazily by setFilter for claimable review and reused on later calls. It stays null in
	 * other modes and filters.
	 */
	private wholenumberfield	m_JumpToText;
	protected JButton			m_JumpButton;

	private static milstring	m_String = milstring.getInstance();

	public
	milrangestatuspanel ( String curMode )
	{
		super ( );

		m_sCurMode = new String(curMode);

    	m_Current    = computil.getJLabel ( "Current" );
    	m_CurText   = new iiitextfield ( 8 );
    	m_RvTotalText    = new iiitextfield ( 5 );

    	m_StartText = new iiitextfield ( 8 );
    	m_StopText  = new iiitextfield ( 8 );

    	// The start and stop fields only display the range set through setRangeSpec.
    	m_StartText.setEditable(false);
    	m_StopText.setEditable(false);

    	m_vFoundRecs = new Vector<RecordID>();
    	m_vRapidUpdateRecords = new Vector<String>();
    	m_vCurrentText = new Vector<String>();
    	m_vCurrRecsIndex = new Vector<String>();
    	m_vCurrRecsPosIndex = new Vector<String>();

    	m_StopButton = computil.getJButton ( "St&op" );
    	m_StopButton.addActionListener ( this );

    	m_NextButton = computil.getJButton ( "Ne&xt" );
    	m_NextButton.addActionListener ( this );

    	m_PrevButton = computil.getJButton ( "Previo&us" );
    	m_PrevButton.addActionListener ( this );

		// Exactly one layout is built, and the fields and buttons created above are placed into
		// it.
		if ( m_sCurMode.compareTo("range") == 0 )
		{
			add ( prepRangePanel() );
		}
		else if ( m_sCurMode.compareTo("index") == 0 )
		{
			add ( prepIndexPanel() );
		}
		else if ( m_sCurMode.compareTo("review") == 0 )
		{
			add ( prepReviewPanel() );
		}
		else if ( m_sCurMode.compareTo("AVS") == 0 )
		{
			add ( prepAVSPanel() );
		}

		// Navigation controls start disabled. doUpdate enables Next and sets Previous when it
		// records a hit.
		m_StopButton.setEnabled(false);
		m_NextButton.setEnabled(false);
		m_PrevButton.setEnabled(false);
		m_CurText.setEnabled(false);
		m_RvTotalText.setEnabled(false);

		setAlignmentY ( TOP_ALIGNMENT );
	}

	/*---------------------------------------------------------------*/
	/*	setFilter - indicate filter to search for					 */
	/*---------------------------------------------------------------*/
	public void
	setFilter ( milrangepanel.Filter ifilter )
	{
		// Assigned before rebuilding, because prepReviewPanel reads m_filter to decide whether to
		// include the jump controls.
		m_filter = ifilter;
		//
		// in case of review mode we have to display jump option
		//
		if ( m_sCurMode.compareTo("review") == 0)
		{
			// Both claimable filters get the jump field and button. Other filters in review mode
			// take the else branch.
			if(milrangepanel.Filter.existsIn(m_filter, milrangepanel.Filter.CLAIMABLE, milrangepanel.Filter.ACQUISITION_CLAIMABLE))
			{
				//
				// remove container
				//
				removeAll();
				// Created only on the first claimable call. Later calls reuse the same components,
				// so listeners are not registered twice.
				if (m_JumpToText == null)
				{
					//
					// allocate jump text field
					//
					m_JumpToText = new wholenumberfield(0, 5, false);
					m_JumpToText.setHorizontalAlignment(SwingConstants.RIGHT);
					m_JumpToText.addActionListener(this);
				}
				if (m_JumpButton == null)
				{
					//
					// allocate jump button
					//
					m_JumpButton = computil.getJButton ( "&Jump" );
					m_JumpButton.addActionListener ( this );
				}

				//
				// make it visible
				//
				m_JumpButton.setVisible(true);
				m_JumpToText.setVisible(true);

				//
				// reconstruct the panel container
				//
				add(prepReviewPanel());

				//
				// set the button label
				//
				computil.changeJButton(m_PrevButton, "&Back");
			}
			else
			{
				// Rebuilds without jump controls. The components are hidden rather than dropped,
				// so a later claimable filter can show them again.
				removeAll();
				add(prepReviewPanel());
				//
				// hide jump comp's
				//
				if (m_JumpButton != null)
					m_JumpButton.setVisible(false);
				if (m_JumpToText != null)
					m_JumpToText.setVisible(false);

				//
				// restore the usual label
				//
				computil.changeJButton(m_PrevButton, "Previo&us");
			}
		}
	}

	/*---------------------------------------------------------------*/
	/*	getFilter - returns filter to search for					 */
	/*---------------------------------------------------------------*/
	public milrangepanel.Filter
	getFilter (  )
	{
		return m_filter;
	}

	/*---------------------------------------------------------------*/
	/*	setRectype - indicate record type to search for				 */
	/*---------------------------------------------------------------*/
	public void
	setRectype ( String sType )
	{
		m_sRecType = sType;
	}

	/*------------------------------------------------------------------*/
	/* filterToRangeFunciton - return range function for filter */
	/*------------------------------------------------------------------*/
	private String filterToRangeFunciton(milrangepanel.Filter filter)
	{
		// For the four listed filters the filter's own name is returned. For any other filter the
		// name is used when present, and a null filter or null name yields none.
		String sFunc = "none";
		if(milrangepanel.Filter.existsIn(filter, milrangepanel.Filter.BINDABLE, milrangepanel.Filter.CLAIMABLE,milrangepanel.Filter.ACQUISITION_CLAIMABLE,milrangepanel.Filter.RAPID_UPDATE))
		{
			sFunc = filter.getFilterName();
		}
		else
		{
			if (filter != null && filter.getFilterName() != null)
			{
				sFunc = filter.getFilterName();
			}
		}

		return sFunc;
	}

	/**
	 * Focus is instead moved to specific buttons by queryUpdate, doNext and doPrevious.
	 */
	public void
	requestFocus (  )
	{
		// intentionally does nothing
	}
	/*---------------------------------------------------------------*/
	/*	enableObject:	called when user changes enabling/disabling  */
	/*---------------------------------------------------------------*/
	public void
	enableObject ( )
	{
		// Re-enables only the two text fields. The buttons stay disabled until the next hit, and
		// m_bEnabled lets queryUpdate enable Stop when a scan starts.
		m_bEnabled = true;
		m_CurText.setEnabled( m_bEnabled );
		m_RvTotalText.setEnabled( m_bEnabled );
		m_NextButton.setEnabled(false);
		m_PrevButton.setEnabled(false);
		m_StopButton.setEnabled(false);
	}

	/*---------------------------------------------------------------*/
	/*	disableObject:	called when user changes enabling/disabling  */
	/*---------------------------------------------------------------*/
	public void
	disableObject ( )
	{
		// Disables every control. m_bEnabled false also keeps queryUpdate from enabling Stop on
		// the next scan.
		m_bEnabled = false;
		m_CurText.setEnabled( m_bEnabled );
		m_RvTotalText.setEnabled( m_bEnabled );
		m_NextButton.setEnabled(m_bEnabled);
		m_PrevButton.setEnabled(m_bEnabled);
		m_StopButton.setEnabled(m_bEnabled);
	}

	/*---------------------------------------------------------------*/
	/*	setRangeSpec - reset begin and end record					 */
	/*---------------------------------------------------------------*/
	public void
	setRangeSpec ( String sBegin, String sEnd )
	{
		m_StartText.setText(sBegin);
		m_StopText.setText(sEnd);
	}

	/*---------------------------------------------------------------*/
	/*	setRangeSpec - reset total hit count					 */
	/*---------------------------------------------------------------*/
	public void
	setRangeSpec ( int	nCnt )
	{
		// The total is shown as given. For example, a count of 40 shows 40 and, in claimable
		// review, limits the jump field to 40.
		m_RvTotalText.setText(""+nCnt);
		// check for enhanced review
		if ( m_sCurMode.compareTo("review") == 0 )
		{
			if(milrangepanel.Filter.existsIn(m_filter, milrangepanel.Filter.CLAIMABLE, milrangepanel.Filter.ACQUISITION_CLAIMABLE))
			{
				//
				// limit the jump input to the total hit count
				//
				m_JumpToText.setMaxValue(nCnt);
				m_JumpToText.setHasMaxValue(true);
			}
		}
	}

	/*---------------------------------------------------------------*/
	/*	prepAVSPanel - create, populate, and return AVS panel		 */
	/*---------------------------------------------------------------*/
	private iiipanel
	prepAVSPanel (  )
	{
		// Same row as the range panel, but with one Searching label and m_StartText in place of a
		// start-to-stop pair.
		iiipanel range_p = new iiipanel();
    	int x=0;

		range_p.setLayout ( new GridBagLayout() );

		range_p.add ( m_Current, new iiigbc( x++,0,   1,1, 1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );
		range_p.add ( m_CurText, new iiigbc ( x++,0, 1,1,   1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		range_p.add ( computil.getJLabel ( "Searching" ),
			new iiigbc ( x++,0, 1,1, 1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		range_p.add ( m_StartText, new iiigbc(x++,0,   1,1, 5.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH) );

		range_p.add ( m_PrevButton, new iiigbc ( x++,0, 1,1,   1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );
		range_p.add ( m_NextButton, new iiigbc ( x++,0, 1,1,   1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );
		range_p.add ( m_StopButton, new iiigbc ( x++,0, 1,1,   1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ), false );

		return range_p;
	}

	/*---------------------------------------------------------------*/
	/*	prepRangePanel - create, populate, and return range panel	 */
	/*---------------------------------------------------------------*/
	private iiipanel
	prepRangePanel (  )
	{
		iiipanel range_p = new iiipanel();
    	int x=0;

		range_p.setLayout ( new GridBagLayout() );

		// Each control takes the next column through x++, so the order of add calls is the
		// left-to-right order on screen.
		range_p.add ( m_Current, new iiigbc( x++,0,   1,1, 1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );
		range_p.add ( m_CurText, new iiigbc ( x++,0, 1,1,   1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		range_p.add ( m_StartText, new iiigbc(x++,0,   1,1, 1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH) );

		range_p.add ( computil.getJLabel ( "To" ),
			new iiigbc ( x++,0, 1,1, 1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE ) );

		range_p.add ( m_StopText, new iiigbc ( x++,0, 1,1,   1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		range_p.add ( m_PrevButton, new iiigbc ( x++,0, 1,1,   1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );
		range_p.add ( m_NextButton, new iiigbc ( x++,0, 1,1,   1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );
		range_p.add ( m_StopButton, new iiigbc ( x++,0, 1,1,   1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ), false );

		return range_p;
	}

	/*---------------------------------------------------------------*/
	/*	prepReviewPanel - prepare the review panel					 */
	/*---------------------------------------------------------------*/
	private JPanel
	prepReviewPanel (  )
	{
		iiipanel review_p = new iiipanel();
    	int x=0;

		// Narrows the shared fields to five columns, since in review they show positions and
		// totals rather than names.
		m_RvTotalText.setColumns ( 5);
		m_CurText.setColumns(5);
		review_p.setLayout ( new GridBagLayout() );
		review_p.setBorder (
			BorderFactory.createEmptyBorder(0,0,1,0) );

		int	gw = 0;
		review_p.add ( m_Current, new iiigbc(
			x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		review_p.add ( m_CurText, new iiigbc(
			x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		review_p.add ( computil.getJLabel ( "of" ), new iiigbc(
			x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		review_p.add ( m_RvTotalText, new iiigbc(
			x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		review_p.add ( m_PrevButton, new iiigbc(
			x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		review_p.add ( m_NextButton, new iiigbc(
			x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		//
		// jump controls for claimable review
		//
		if(milrangepanel.Filter.existsIn(m_filter, milrangepanel.Filter.CLAIMABLE, milrangepanel.Filter.ACQUISITION_CLAIMABLE) 
				&& m_sCurMode.compareTo("review") == 0)
		{
			// Spacer labels set the jump controls apart from Previous/Next and Stop.
			review_p.add ( new JLabel("    "), new iiigbc(
				x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

			review_p.add ( m_JumpToText, new iiigbc(
				x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

			review_p.add ( m_JumpButton, new iiigbc(
				x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

			review_p.add ( new JLabel("    "), new iiigbc(
				x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );
		}

		review_p.add ( m_StopButton, new iiigbc(
			x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ), false );

		// push buttons to the left
		review_p.add ( new JPanel(), new iiigbc(
			x++,0, gw,1, 0.001,0.001,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		return review_p;
	}

	/*---------------------------------------------------------------*/
	/*	prepIndexPanel - prepare the browse index panel				 */
	/*---------------------------------------------------------------*/
	private JPanel
	prepIndexPanel (  )
	{
		iiipanel index_p = new iiipanel();
    	int x=0;
		int	gw = 0;

		index_p.setLayout ( new GridBagLayout() );
		index_p.setBorder (
			BorderFactory.createEmptyBorder(0,0,1,0) );

		index_p.add ( m_Current, new iiigbc(
			x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		index_p.add ( m_CurText, new iiigbc(
			x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		index_p.add ( m_StartText, new iiigbc ( x++,0, 1,1,   1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		index_p.add ( computil.getJLabel ( "To" ),
			new iiigbc ( x++,0, 1,1, 1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE ) );

		index_p.add ( m_StopText, new iiigbc ( x++,0, 1,1,   1.0,1.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		index_p.add ( m_PrevButton, new iiigbc(
			x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		index_p.add ( m_NextButton, new iiigbc(
			x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ) );

		index_p.add ( m_StopButton, new iiigbc(
			x++,0, GridBagConstraints.WEST, GridBagConstraints.BOTH ), false );

		// push buttons to the left
		index_p.add ( new JPanel(),	new iiigbc (
			x++,0, gw, 1, 0.001,0.001,
			GridBagConstraints.WEST, GridBagConstraints.BOTH ) );
		return index_p;
	}

	/*---------------------------------------------------------------*/
	/*	incrementProcessed - indicate one additional card processed  */
	/*---------------------------------------------------------------*/
	public void
	incrementProcessed (  )
	{
		// Nothing to count before the first hit, while m_nCurrRec is still -1.
		if ( m_vFoundRecs.size() == 0 )
			return;

		RecordID recID = m_vFoundRecs.get ( m_nCurrRec );

		// A record is counted once. For example, two calls while the same hit is current raise
		// m_nProcessed by one.
		if ( m_HTable.get( recID ) == null )
		{
			m_nProcessed++;
			m_HTable.put ( recID , "claimed" );
		}
	}

	/*---------------------------------------------------------------*/
	/*	queryUpdate - start scanning for matching records			 */
	/*---------------------------------------------------------------*/
	public void
	queryUpdate (  )
	{
		// Stop is enabled only when the panel is enabled. For ADD_ORDER no scan thread is started.
		m_StopButton.setEnabled(m_bEnabled);

		if ( m_filter == milrangepanel.Filter.ADD_ORDER )
		{
			return;
		}

		// Replacing m_queryThread makes any scan thread still running leave its loop at its next
		// check, since doUpdate compares itself against this field.
		m_queryThread = new iiithread  ( "queryUpdate" )
		{
			public void
			start ( )
			{
				super.start();
			}
			public void
			run ( )
			{
				doUpdate(  );
			}
		};
		m_queryThread.start();

		// Focus moves to Next later, on the Swing thread, and only if the panel is on screen.
		SwingUtilities.invokeLater ( new Runnable ( ) {
			public void
			run (  )
			{
				if ( isShowing() )
				{
					m_NextButton.requestFocus();
				}
			}
		} );
	}

	/*---------------------------------------------------------------*/
	/*	doUpdate - scan for matching records						 */
	/*---------------------------------------------------------------*/
	protected void
	doUpdate (  )
	{

		// Review position counter. It starts at 1, advances once per checked record in review
		// mode, and is reset to the target when a jump is sent.
		int			 curOf = 1;

		// Clears all per-scan state, so hits from an earlier scan cannot be stepped through.
		m_nTotalChecked = 0;
		m_nTotalFound = 0;
		m_CurText.setText("");
		m_vFoundRecs.setSize(0);
		m_vCurrentText.setSize(0);
		m_vCurrRecsIndex.setSize(0);
		m_vCurrRecsPosIndex.setSize(0);
		m_vRapidUpdateRecords.clear();
		m_nCurrRec = -1;
		// suspend the session timeout while searching through the range
		AppContext.getAppContext().getMainPanel().suspendTimeout ( true );
		do {
			try {iiithread.sleep(10);} catch (InterruptedException e){}
			m_bStoppable = false;
			// Reset each round. Only a hit below clears it, so rounds without a hit continue
			// without waiting.
			m_bResumeOK = true;
			// stop if this thread is no longer the current query thread
			Thread myThread = iiithread.currentThread();
			// stopServer nulls m_queryThread and queryUpdate replaces it. Either way this thread
			// leaves the loop and still runs the closing steps and summary below.
			if ( myThread != m_queryThread )
			{
				m_bStoppable = true;
				break;
			}
			milproto.Request req;

			req = new milproto.Request ( "milstd_range_next_num" );

			// A pending jump is sent once and cleared, and curOf restarts at the target. For
			// example, a jump to 12 labels the next checked record 12.
			if ( m_iReviewJumpTo > 0 && "review".equals(m_sCurMode))
			{
				req.put ( "jumpto" , m_iReviewJumpTo);
				curOf = m_iReviewJumpTo;
				m_iReviewJumpTo = -1;
			}

			m_response = m_Milproto.sendGet ( req );

			m_sLastStatus = (String)m_response.get("status");

			String				rec;
			// A response without recnum records nothing, but the state check at the end of the
			// loop still applies.
			if ( (rec = (String) m_response.get("recnum")) != null)
			{
				RecordID	recID;
				String current;
				String matched;
				String posId;

				recID = RecordID.getRecordID ( rec );
				// Only records that exist or are new are counted and shown.
				if ( RecordUtils.recordExists(recID) ||
						RecordUtils.isNewRecord(recID))
				{
					m_nTotalChecked++;
					current = (String) m_response.get("current");
					matched = (String) m_response.get("matched");
					posId = (String)m_response.get("posId");
					if ( m_sCurMode.compareTo("review") == 0 )
					{
						//
						// use the posId value if there is one,
						// otherwise curOf
						//
						if (posId.equals("0"))
						{
							// For example, with posId 0 and curOf 3 the field shows 3. With posId
							// 17 it shows 17, yet curOf still advances to 4.
							m_CurText.setText("" + curOf);
						}
						else
						{
							m_CurText.setText("" + posId);
						}
						curOf++;
					}
					else if ( m_sCurMode.compareTo("range") == 0 )
					{
						m_CurText.setText(recID.getName());
					}
					else
					{
						// In modes other than review and range, the current text is shown for
						// every record checked; it is stored only for hits.
						m_CurText.setText(current);
					}

					m_bStoppable = true;

					// Filters other than ACQUISITION_CLAIMABLE and RAPID_UPDATE treat any matched
					// value other than 0 as a hit.
					if(!milrangepanel.Filter.existsIn(getFilter(), milrangepanel.Filter.ACQUISITION_CLAIMABLE, milrangepanel.Filter.RAPID_UPDATE))
					{
						//
						// standard case
						//
						if ( matched.compareTo("0") != 0 )
						{
							// On a hit the session timeout resumes, and the thread pauses at the
							// wait loop below until resumeScan or stopServer sets m_bResumeOK
							// again.
							AppContext.getAppContext().getMainPanel().suspendTimeout(false);
							m_bResumeOK = false;
							m_nTotalFound++;
							m_vFoundRecs.add ( recID );
							m_vCurrentText.add(current);
							// curOf was already incremented above, so curOf-1 is the position just
							// shown when posId was 0.
							m_vCurrRecsIndex.add(String.valueOf(curOf-1));
							if(milrangepanel.Filter.existsIn(getFilter(), milrangepanel.Filter.CLAIMABLE))
								m_vCurrRecsPosIndex.add(m_CurText.getText());
							// The newest hit becomes current. Previous is enabled once its index
							// is above 0, that is from the second hit on.
							m_nCurrRec = m_vFoundRecs.size()-1;
							m_NextButton.setEnabled(true);
							m_PrevButton.setEnabled(m_nCurrRec>0);
							try {
								// Listeners are notified on the Swing thread with code 0 and the
								// hit's record id.
								SwingUtilities.invokeLater
								(
									new Runnable()
									{
										public void
										run (  )
										{
											fireRecordEvent ( new
											recordevent(
											milrangestatuspanel.this,
											0,
											recID ) );
										}
									}
								);
							} catch ( Exception e ) { }
						}

					}
					else
					{
						//
						// specific functions
						//
						if(matched.equals("0"))
						{
							//
							// reuse the next entry if it is the same record
							//
							System.out.println ("Is it coming here");
							// For ACQUISITION_CLAIMABLE and RAPID_UPDATE, a matched value of 0 is
							// the hit case.
							AppContext.getAppContext().getMainPanel().suspendTimeout(false);
							m_bResumeOK = false;
							m_nTotalFound++;
							// For example, with hits [A, B], m_nCurrRec 0 and record B arriving,
							// m_nCurrRec becomes 1 and nothing is appended.
							if ( ( m_vFoundRecs.size() > (m_nCurrRec+1) )
									&&	m_vFoundRecs.get ( m_nCurrRec + 1 ).equals(recID) )
							{
								m_nCurrRec++;
							}
							else
							{
								m_vFoundRecs.add ( recID );
								m_vCurrentText.add(current);
								m_nCurrRec = m_vFoundRecs.size() - 1;
							}
							// add the position index only if it is not there yet
							if ( m_sCurMode.compareTo("review") == 0 &&
									m_vCurrRecsIndex.contains(String.valueOf(curOf-1)) == false )
								m_vCurrRecsIndex.add(String.valueOf(curOf-1));


							m_NextButton.setEnabled(true);
							m_PrevButton.setEnabled(m_nCurrRec>0);
							try {
								SwingUtilities.invokeLater
								(
									new Runnable()
									{
										public void
										run (  )
										{
											fireRecordEvent ( new
											recordevent(
											milrangestatuspanel.this,
											0,
											recID ) );
										}
									}
								);
							} catch ( Exception e ) { }
						}
						else if(matched.equals("5") && getFilter() == milrangepanel.Filter.RAPID_UPDATE)
						{
							// Rapid-update matches (matched 5 with the RAPID_UPDATE filter) are
							// batched and do not pause the scan.
							m_nTotalFound++;
							m_vRapidUpdateRecords.addElement(recID.toString());

							// Each 25th entry sends a copy of the batch to the Swing thread and
							// clears the list. For example, 60 matches send batches at 25 and 50,
							// and the last 10 go out after the loop.
							if ( m_vRapidUpdateRecords.size() % 25 == 0)
							{
								try
								{
									Vector<String> vData = (Vector<String>)m_vRapidUpdateRecords.clone();
									UpdateHistoryTable proc = new UpdateHistoryTable(vData);
									SwingUtilities.invokeLater(proc);
									m_vRapidUpdateRecords.clear();
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}
			m_bStoppable = true;

			// After a hit the thread waits here, polling every 10 ms, until the user resumes or
			// stops the scan.
			while ( m_bResumeOK == false )
			{
				try {iiithread.sleep(10);} catch (InterruptedException e){}
			}
			// On a done state, the summary's checked count is taken from the total field when that
			// field is enabled.
			if ( ((String)m_response.get("state")).compareTo("done") == 0 )
			{
				// trim total_checked
				if(m_RvTotalText.isEnabled())
				{
					m_nTotalChecked = Integer.parseInt(m_RvTotalText.getText());
				}
			}

		} while (	m_response == null ||
					( ( ((String)m_response.get("state")).compareTo("done") == 0 )
						|| ( ((String)m_response.get("status")).compareTo("error") == 0 ) ) == false);

		// The loop ends once state is done or status is error, or on a stop. The session timeout
		// is no longer suspended from here on.
		AppContext.getAppContext().getMainPanel().suspendTimeout(false);
		Runnable fireEvent = new Runnable()
		{
			public void run()
			{
				//
				// in case of rapid update we have to fire event to collect remaining record when we completed searching
				//
				if(m_filter == milrangepanel.Filter.RAPID_UPDATE && m_vRapidUpdateRecords.size() > 0)
				{
				    Vector<String> vData = (Vector<String>)m_vRapidUpdateRecords.clone();
					fireRecordEvent(new recordevent(milrangestatuspanel.this,
						20, (WorkRec)null, vData));
					m_vRapidUpdateRecords.clear();
				}

				if(m_filter == milrangepanel.Filter.RAPID_UPDATE)
				{
					//
					// we should also fire the collection completed event
					//
					fireRecordEvent(new recordevent(milrangestatuspanel.this,
                                                         21));
				}
			}
		};
		SwingUtilities.invokeLater(fireEvent);

		synchronized(m_LockObject)
		{
			// busied stays true until showStopDialog returns on the Swing thread. notify then
			// wakes quit if it is waiting.
			m_LockObject.busied = true;

			try { SwingUtilities.invokeAndWait ( new Runnable ( ) {public void run ( ) {showStopDialog();}});
			} catch (Exception e)
			{}

			System.out.println("*** Range quit while loop ");
			m_LockObject.busied = false;
			m_LockObject.notify();
		}
	}

	/*---------------------------------------------------------------*/
	/*	resumeScan - resume scan after call to stop function		 */
	/*---------------------------------------------------------------*/
	public void
	resumeScan (  )
	{
		// suspend the session timeout while the scan continues
		AppContext.getAppContext().getMainPanel().suspendTimeout ( true );
		// Navigation is disabled while the scan runs. The next hit re-enables Next and sets
		// Previous by position.
		m_NextButton.setEnabled ( false );
		m_PrevButton.setEnabled ( false );

		// Releases the scanning thread from its polling loop in doUpdate.
		m_bResumeOK = true;
	}

	/*---------------------------------------------------------------*/
	/*	stopServer - close the range search on the server			 */
	/*---------------------------------------------------------------*/
	protected void
	stopServer(  )
	{
		AppContext.getAppContext().getMainPanel().suspendTimeout ( false );
		if ( m_queryThread != null )
		{
			// m_queryThread is cleared first so the scanning thread exits at its next check. The
			// resume flag is then set so a thread paused on a hit wakes up to reach that check.
			m_queryThread = null;
			milproto.Request req = new milproto.Request ( "milstd_range_close" );
			m_Milproto.sendGet ( req );
			m_bResumeOK = true;

			// reset whatever jump text is there
			m_iReviewJumpTo = -1;
			if ( m_JumpToText != null)
			{
				m_JumpToText.setText("");
			}
		}
	}

	/*---------------------------------------------------------------*/
	/*	showStopDialog - show stop dialog and take action			 */
	/*---------------------------------------------------------------*/
	protected void
	showStopDialog (  )
	{
		// A null or error status shows the server's errormessage when it has one, otherwise a
		// generic text.
		if ( m_sLastStatus == null || m_sLastStatus.equals("error") )
		{
			String errmess = (String)m_response.get("errormessage");
			if ( errmess != null && errmess.length() > 0 )
			{
				milmsgbox msgbox = new milmsgbox ( "Error encountered while filtering range" );
				msgbox.addMessage ( errmess );
				msgbox.showDialog ( this);
			}
			else
			{
				milmsgbox msgbox = new milmsgbox ( "Error" );
				msgbox.addMessage ( "Error encountered while filtering range" );
				msgbox.showDialog ( this);
			}
		}
		else
			{
				// RAPID_UPDATE gets no summary, because its results went to listeners as codes 20
				// and 21.
				if(m_filter != milrangepanel.Filter.RAPID_UPDATE)
					{
						milmsgbox msgbox = new milmsgbox ( "Search Complete" );
						msgbox.addMessage ( m_String.format("%0  records scanned." ,
							"" + m_nTotalChecked) );
						msgbox.addMessage ( m_String.format("%0 record(s) found." ,
							"" + m_nTotalFound));

						String sProcs = "";

						if(m_filter == milrangepanel.Filter.CLAIMABLE)
						{
							sProcs = sProcs + m_String.format("%0 cards claimed.",
								"" + m_nProcessed);
							msgbox.addMessage ( sProcs );
						}
						else if(m_filter == milrangepanel.Filter.ACQUISITION_CLAIMABLE)
						{
							// need to call server to get number of records claimed, cancelled
							Map response = milpayprotocol.getInstance().getAcqClaimTotals();
							String status = (String)response.get("status");
							// Claimed and cancelled counts are added only when the server reports
							// ok.
							if(status.equals("ok"))
							{
								sProcs = response.get("claimed") + " claimed";
								msgbox.addMessage ( sProcs );
								sProcs = response.get("cancelled") + " cancelled";
								msgbox.addMessage ( sProcs );
							}
						}
						msgbox.showDialog(this);
					} // of if
			} // of else

		// Resets the controls, the jump text and the claim counting for the next scan, then fires
		// code 4 to listeners.
		m_StopButton.setEnabled ( false );
		m_NextButton.setEnabled(false);
		m_PrevButton.setEnabled(false);
		m_CurText.setText("");
		// reset whatever jump text is there
		if ( m_JumpToText != null)
		{
			m_JumpToText.setText("");
		}

		m_nProcessed = 0;
		m_HTable.clear();
		fireRecordEvent(new recordevent(
						this, 4));
		// Stop's handler passes true to this call; false is passed here once the scan's closing
		// dialog step is done.
		AppContext.changeUpdateInterval (false);
	}

	/*---------------------------------------------------------------*/
	/*	quit - quit any operation									 */
	/*---------------------------------------------------------------*/
	public boolean
	quit (  )
	{
		iiithread t = m_queryThread;
		// Stops the scan first so the thread leaves its loop, then blocks on m_LockObject while
		// the closing dialog is up.
		stopServer(  );
		try
		{
			wait(30);
		}
		catch (Exception ex)
		{}

		synchronized(m_LockObject)
		{
			// Waits only while busied is set. If doUpdate has not yet reached its synchronized
			// block, quit returns without waiting.
			if(m_LockObject.busied)
			{
				try
				{
					m_LockObject.wait();
				}catch(Exception e)
				{}
			}
		}
		return true;

	}
	
	/*---------------------------------------------------------------*/
	/*	doJump - jump to the entered review position				 */
	/*---------------------------------------------------------------*/
	protected void doJump()
	{
		// Jumps only to a positive position that differs from the one shown. For example, entering
		// 7 while 7 is shown does nothing but move focus.
		int value = m_JumpToText.getValue();
		if (value > 0)
		{
			if (String.valueOf(value).compareTo(m_CurText.getText()) != 0)
			{
				//
				// we need actual record
				//
				m_iReviewJumpTo = value;
				// The target is stored for doUpdate to send with its next request, and the same
				// code 1 that doNext uses to request the next match is fired.
				fireRecordEvent(new recordevent(this, 1));
			}
		}
		// ask focus on next button
		m_NextButton.requestFocus();
	}

	/*---------------------------------------------------------------*/
	/*	doNext - move to the next found record						 */
	/*---------------------------------------------------------------*/
	protected void
	doNext (  )
	{
		// With 3 hits and m_nCurrRec 2, Next fires code 1 without a record. With m_nCurrRec 1 it
		// uses the stored hits instead.
		if ( m_nCurrRec == m_vFoundRecs.size()-1 )
		{
			//
			// request the next match
			//
			fireRecordEvent ( new recordevent (
				milrangestatuspanel.this,
				1) );
		}
		else
		{
			//
			// just return next
			//
			if ( m_sCurMode.compareTo("review") == 0 )
			{
				// find next record pos
				if(milrangepanel.Filter.existsIn(m_filter, milrangepanel.Filter.CLAIMABLE))
				{
					try
					{
						m_iReviewJumpTo =
							Integer.parseInt( m_vCurrRecsIndex.get( m_nCurrRec ) ) + 1;
					}
					catch (NumberFormatException ex)
					{
						// A non-numeric value cancels the jump and leaves without firing an event
						// or moving focus.
						m_iReviewJumpTo = -1;
						return;
					}


				}
				else
				{
					try
					{
						// Filters other than CLAIMABLE add one to the position displayed in the
						// Current field.
						m_iReviewJumpTo = Integer.parseInt( m_CurText.getText() ) + 1;
					}
					catch (NumberFormatException ex)
					{
						m_iReviewJumpTo = -1;
						return;
					}
				}
				fireRecordEvent(
					new recordevent(
						milrangestatuspanel.this,
							1) );
			}
			else
			{
				// Steps forward through the stored hits. The field shows the record name in range
				// mode, or the stored current text in index mode.
				m_PrevButton.setEnabled(true);
				m_nCurrRec++;

				RecordID recID = m_vFoundRecs.get ( m_nCurrRec );

				if ( m_sCurMode.compareTo("range") == 0 )
				{
				    m_CurText.setText(recID.getName());
				}
				else if ( m_sCurMode.compareTo("review") == 0 )
				{
					m_CurText.setText(
						m_vCurrRecsIndex.get( m_nCurrRec ) );
				}
				else if ( m_sCurMode.compareTo("index") == 0 &&
						m_nCurrRec <= m_vCurrentText.size())
				{
					m_CurText.setText(m_vCurrentText.elementAt(m_nCurrRec));

					// set cursor at first char of text field (to make beginning of lastname visible)
					m_CurText.setCaretPosition(0);
				}

				// Code 1 with a record id tells listeners which stored hit is now current.
				fireRecordEvent ( new
					recordevent( this , 1,
					recID ) );
			 }
		}

		m_NextButton.requestFocus();
	}

	/*---------------------------------------------------------------*/
	/*	doPrevious - move to the previous found record				 */
	/*---------------------------------------------------------------*/
	protected void
	doPrevious (  )
	{

		// Previous is disabled on reaching index 0, so the button cannot move the index below the
		// first hit.
		m_nCurrRec--;
		if ( m_nCurrRec == 0 )
		{
			m_PrevButton.setEnabled(false);
		}

		RecordID recID = m_vFoundRecs.get ( m_nCurrRec );
		if ( m_sCurMode.compareTo("range") == 0 )
		{
	    	m_CurText.setText(recID.getName());
	    }
		else if ( m_sCurMode.compareTo("review") == 0 )
		{
			// Claimable review shows the text saved when the hit was found. Other review filters
			// show the stored position.
			if ( milrangepanel.Filter.existsIn ( m_filter,
					milrangepanel.Filter.CLAIMABLE ) )
				m_CurText.setText(
					m_vCurrRecsPosIndex.get( m_nCurrRec ) );
			else
				m_CurText.setText(
					m_vCurrRecsIndex.get( m_nCurrRec ) );
		}
		else if ( m_sCurMode.compareTo("index") == 0 &&
				m_nCurrRec <= m_vCurrentText.size())
		{
			m_CurText.setText(m_vCurrentText.elementAt(m_nCurrRec));

			// set cursor at first char of text field (to make beginning of lastname visible)
			m_CurText.setCaretPosition(0);
		}

		// Code 2 carries the record that is now current.
		fireRecordEvent ( new
			recordevent( this , 2,
			recID ) );

		// Focus stays on Previous while earlier hits remain, otherwise it moves to Next.
		if (m_PrevButton.isEnabled())
			m_PrevButton.requestFocus();
		else
			m_NextButton.requestFocus();
	}

	/*---------------------------------------------------------------*/
	/*	decrementCurrent - reset current rec back as though it was	 */
	/*  never processed												 */
	/*---------------------------------------------------------------*/
	public void
	decrementCurrent (  )
	{
		// Adjusts only the index and the Previous button. No text is updated and no event is
		// fired.
		m_nCurrRec--;
		if ( m_nCurrRec == 0 )
		{
			m_PrevButton.setEnabled(false);
		}
	}

	/*---------------------------------------------------------------*/
	/*	incrementCurrent - reset current rec forward as though it	 */
	/*  had just been processed										 */
	/*---------------------------------------------------------------*/
	public void
	incrementCurrent (  )
	{
		m_nCurrRec++;
		// moving forward makes the previous record reachable again
		m_PrevButton.setEnabled(true);
	}

	/*---------------------------------------------------------------*/
	/*	actionPerformed - process user actions						 */
	/*---------------------------------------------------------------*/
	public void
	actionPerformed ( ActionEvent	e )
	{
		// Next and Previous are tested separately from the Stop/Jump chain, but each source
		// matches only one branch.
		Object	source = e.getSource();

		if ( source == m_NextButton )
		{
			doNext();
		}
		if ( source == m_PrevButton )
		{
			doPrevious();
		}
		if ( source == m_StopButton )
		{
			// Stop closes the server scan. The scanning thread then runs the closing steps and
			// summary itself.
			stopServer(  );
			AppContext.changeUpdateInterval (true);
		}
		else if ( source == m_JumpButton )
		{
			doJump();
		}
		else if (source == m_JumpToText)
		{
			// enter key pressed in jump field, move focus to jump button
			m_JumpButton.requestFocus();
		}
	}

	/*---------------------------------------------------------------*/
	/*	itemStateChanged - checkboxes have been updated			 */
	/*---------------------------------------------------------------*/
	public void
	itemStateChanged ( ItemEvent e )
	{
	}

	public void prepareForGc()
	{
	}
	/*------------------------------------------------------------------*/
	/* Class : UpdateHistoryTable											*/
	/*------------------------------------------------------------------*/
	protected class UpdateHistoryTable implements Runnable
	{
		private Vector<String> m_vData;
		public UpdateHistoryTable(Vector<String> vData)
		{
			// A null batch becomes an empty one, so run never passes null to listeners.
			if(vData == null)
				m_vData = new Vector<String>();
			else
				m_vData = vData;
		}

		public void run()
		{
			// Runs on the Swing thread through invokeLater and fires code 20 with the batch, the
			// same code used for the final partial batch.
			fireRecordEvent(new recordevent(milrangestatuspanel.this,
                	20, (WorkRec)null, m_vData));
		}
	}
}
