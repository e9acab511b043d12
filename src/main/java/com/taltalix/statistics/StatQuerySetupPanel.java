/*
 * Drives the query editor tab: it holds one Saved Query and one results file, fills the subpanels
 * from the query, writes their values back, and saves, copies, schedules or runs the query.
 * gainFocus must run first; it creates or loads the query and a new results file row, builds the
 * layout on the first call, and then loads every subpanel through initPanelFromSQ. Button handlers
 * pull the dialog's values into the query through updateSavedQueryFromDlg before writing anything
 * to SQL. Four flags record whether the query came from the model and whether it was saved, saved
 * as or run, and startAccumulation and cleanup branch on them.
 */
package com.taltalix.statistics;

import com.taltalix.computil;
import com.taltalix.editoptions;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.indexlabelinfo;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milrangepanel;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/*******************************************************************************
* StatQuerySetupPanel is the controlling panel for the query setup tab. It is
* based on StatTopModel, and interfaces to nearly all of the tab's subpanels.
* Most of the logic for saving and running of queries is implemented in this
* panel.
******************************************************************************/
@SuppressWarnings("serial")
public class StatQuerySetupPanel extends iiipanel
{
    /**
     * Save as is the only button kept as a field, because gainFocus enables it only when the query
     * came from the model; the other buttons exist only inside jbInit and its listeners.
     */
    private transient JButton m_jButtonSaveAs = null;

    /**
     * The subpanels are created in jbInit, so they stay null until the first gainFocus that finds
     * a query with a non-negative id.
     */
    private transient StatNameResultSubPanel m_StatNameResultSubPanel = null;
    private transient milrangepanel m_MilRangePanel                   = null;
    private transient StatQTypeSubPanel m_StatQTypeSubPanel           = null;
    private transient StatSplitSubPanel m_StatSplitSubPanel           = null;
    private transient StatOrdersSubPanel m_StatOrdersSubPanel         = null;
    private transient StatPeriodicSubPanel m_StatPeriodicSubPanel     = null;

    /**
     * Holds the periodic and orders subpanels as CardLayout cards; queryTypeChanged picks the
     * visible one by the card names given in jbInit.
     */
    private transient JPanel m_jPanelCards                            = null;

    /**
     * The query being edited and the results file row created for it; both are replaced in
     * gainFocus and set to null by cleanup, so gainFocus must run before any handler that reads
     * them.
     */
    private transient StatSavedQuery m_StatSavedQuery                 = null;
    private transient StatResultFile m_StatResultFile                 = null;
    /**
     * m_bQueryWasRun keeps cleanup from deleting the results file; m_bQueryWasSaved and
     * m_bQueryWasSavedAs keep it from deleting a new query and steer Save and startAccumulation to
     * the branch for a stored query. All three are reset on each gainFocus.
     */
    private transient boolean m_bQueryWasRun                          = false;
    private transient boolean m_bQueryWasSaved                        = false;
    private transient boolean m_bQueryWasSavedAs                      = false;
    /**
     * Names shown just after the panel was loaded; Run, Save and Save as compare them with the
     * current fields to tell whether the user changed a name. Only initPanelFromSQ sets them.
     */
    private transient String m_InitialSavedQueryName                  = null;
    private transient String m_InitialResultFileName                  = null;
    /**
     * True until the first gainFocus that passes the id check builds the layout.
     */
    private transient boolean m_bFirstFocus                           = true;
    /**
     * Copied from the model on each gainFocus; true means an existing query from the model is
     * being edited, false means a new one.
     */
    private transient boolean m_bUseQueryInModel                      = false;

    private transient StatEventListener m_StatListener                = null;

    /**
     * Name and value columns filled by buildViewVectors in printSQPanel and read back by position
     * in its printable, so the value at index i belongs to the name at index i.
     */
    private final transient Vector<String> m_vNames                   = new Vector<>();
    private final transient Vector<String> m_vValue                   = new Vector<>();

    private transient JCheckBox m_jCBoxLimitTime                      = null;
    private transient JCheckBox m_jCBoxFastAccum                      = null;

    private static milstring m_String                               =
                                                          milstring.getInstance();

/**************************************************************************
* Constructor to setup member variables.
**************************************************************************/
    public StatQuerySetupPanel()
    {
       super();
    }
/**************************************************************************
* True if an advanced search range has no search term.
**************************************************************************/
    private boolean checkForAdvancedBlank()
    {
       // True only when the range string begins with "X" and the rest is empty or whitespace: "X
       // " gives true, while "Xabc" and "" give false. Every action button and startAccumulation
       // call this first and stop with a warning on true.
       final String sRange = m_MilRangePanel.getRangeStr();
       if( sRange.startsWith( "X" ) && sRange.substring( 1 ).trim().isEmpty() )
       {
          return( true );
       }
       return( false );
    }
/**************************************************************************
* Deletes the unsaved query and the unused results file, and reloads a
* query taken from the model.
**************************************************************************/
    public void cleanup()
    {
       // A new query is deleted only when it did not come from the model and neither Save nor Save
       // as ran during this visit; a query loaded from the model is never deleted here.
       if( m_StatSavedQuery != null && !m_bUseQueryInModel &&
              !m_bQueryWasSaved && !m_bQueryWasSavedAs )
       {
          if( m_StatSavedQuery.deleteThisSavedQuery() )
          {
             System.out.println( "Statistics: idSavedQuery  # " +
               m_StatSavedQuery.get_idSavedQuery() + ", " +
                            m_String.getString( "has been deleted." ) );
          }
       }
       // For a query from the model, the query is read back with loadFromSQL and the query list is
       // told to refresh.
       if( m_StatSavedQuery != null && m_bUseQueryInModel )
       {
          m_StatSavedQuery.loadFromSQL();
          StatTopModel.getInstance().fireQueryListModelChanged();
       }

       // The results file row made in gainFocus is deleted unless startAccumulation set
       // m_bQueryWasRun.
       if( m_StatResultFile != null && !m_bQueryWasRun )
       {
          if( m_StatResultFile.deleteThisResultFile() )
          {
             System.out.println( "Statistics: idResultsFile # " +
                m_StatResultFile.get_idResultsFile() + ", " +
                               m_String.getString( "has been deleted." ) );
          }
       }

       // Dropping both references makes the next gainFocus create fresh ones.
       m_StatSavedQuery = null;
       m_StatResultFile = null;
    }
/**************************************************************************
* Enables the orders, limit-by-time and split controls for the query's
* record type.
**************************************************************************/
    protected void fieldTypeChanged()
    {
       // With no query set, the record-type controls are left as they are; the periodic subpanel
       // below is refreshed either way.
       if( m_StatSavedQuery != null )
       {
          // 'b' and 'c' get the same treatment: orders and limit by time off, split panel in its
          // non-orders mode. Only 'o' enables the limit-by-time checkbox, and its order controls
          // follow the stored limit-by-time flag; any other record type also disables the split
          // panel.
          switch( m_StatSavedQuery.get_cRecordType() )
          {
          case 'b':
             m_StatOrdersSubPanel.enableAllObjects( false );
             m_jCBoxLimitTime.setEnabled( false );
             m_StatSplitSubPanel.enablePanelNonOrders( m_StatSavedQuery );
             break;

          case 'c':
             m_StatOrdersSubPanel.enableAllObjects( false );
             m_jCBoxLimitTime.setEnabled( false );
             m_StatSplitSubPanel.enablePanelNonOrders( m_StatSavedQuery );
             break;

          case 'o':
             m_jCBoxLimitTime.setEnabled( true );
             m_StatSplitSubPanel.enablePanelOrders( m_StatSavedQuery );
             m_StatOrdersSubPanel.enableAllObjects(
                               m_StatSavedQuery.get_bLimitByTime() );
             break;

          default:
             m_StatOrdersSubPanel.enableAllObjects( false );
             m_jCBoxLimitTime.setEnabled( false );
             m_StatSplitSubPanel.disablePanel();
             break;
          }
       }

       if( m_StatPeriodicSubPanel != null )
       {
          m_StatPeriodicSubPanel.initPanelFromSQ( m_StatSavedQuery );
       }
    }
/**************************************************************************
* Sets up the query and a new results file when the tab gains focus.
**************************************************************************/
    public void gainFocus()
    {
       // Each visit to the tab starts with no run or save recorded, so cleanup judges only what
       // happened during this visit.
       m_bQueryWasRun     = false;
       m_bQueryWasSaved   = false;
       m_bQueryWasSavedAs = false;
       m_bUseQueryInModel =
                StatTopModel.getInstance().get_bUseQueryInModel();

       if( m_bUseQueryInModel )
       {
          // The model's selected query is loaded by its id; otherwise a new query is made with id
          // -1.
          m_StatSavedQuery = new StatSavedQuery(
            StatTopModel.getInstance().get_idSavedQuery(), true );
       }
       else
       {
          m_StatSavedQuery = new StatSavedQuery( -1, false );

          // Tag it as a visible Saved Query since user starts new.
          m_StatSavedQuery.set_bIsDisplayableSavedQuery( true );
          m_StatSavedQuery.setCreatedDateTime();
       }

       // With a negative id nothing further is set up: no results file row, no layout on the first
       // visit, and no panel loading.
       if( m_StatSavedQuery.get_idSavedQuery() < 0 )
       {
          return;
       }

       // A results file row is created on every gainFocus that passes the id check, tied to the
       // query's id; cleanup deletes it again if the query is not run.
       m_StatResultFile = new StatResultFile();
       m_StatResultFile.createNewResultFileRow(
                m_StatSavedQuery.get_idSavedQuery() );

       // Tell the model which results file is selected for the panel.
       StatTopModel.getInstance().set_iSelectRFOnEntry(
          m_StatResultFile.get_idResultsFile() );

       // The layout is built only once; jbInit reads m_StatSavedQuery, so the query must be set
       // before this point. On later visits the range panel only refreshes its record types.
       if( m_bFirstFocus )
       {
          m_bFirstFocus = false;

          try
          {
             jbInit();
          }
          catch( final Exception e )
          {
             e.printStackTrace();
          }
       }
       else
       {
          m_MilRangePanel.updateRecordTypes();
       }

       // Save as copies an existing stored query, so it is enabled only for a query from the
       // model.
       m_jButtonSaveAs.setEnabled( m_bUseQueryInModel );

       // The orders subpanel is given the new query before initPanelFromSQ so its controls act on
       // this query.
       m_StatOrdersSubPanel.setNewSavedQuery( m_StatSavedQuery );
       initPanelFromSQ();
    }

    /**
     * Used by the deferred focus request queued in initPanelFromSQ.
     */
    public StatNameResultSubPanel getM_StatNameResultSubPanel()
    {
       return( m_StatNameResultSubPanel );
    }

    /**
     * Read by the printable built in printSQPanel.
     */
    protected Vector<String> getM_vNames()
    {
       return( m_vNames );
    }
/**************************************************************************
* Return the last record of the range as a string.
**************************************************************************/
    private String getRangeStop(
        final RecordType rectype )
    {
        // Reads the "recmax" entry of the range table for the record type, turns it into a
        // RecordID and returns its name; updateRangeAndType trims and compares it with the entered
        // stop record.
        final Hashtable<String, String> h =
                milstdprotocol.milstdRangeInit( rectype );
        final String stop = h.get( "recmax" );
        final RecordID stopID = RecordID.Utils.createID( null, stop );
        return stopID.getName();
    }
/**************************************************************************
* Handles range actions from the range panel: stores the range and sets
* the record type of the query.
**************************************************************************/
    protected void handleRecordAction()
    {
       // Record type used when the range gives nothing more specific.
       char c                      = 'b';
       // Kept so the record type is changed below only when the stored range string itself
       // changed.
       final String sRangeBefore = m_StatSavedQuery.get_sRange();
       final String sRange       = m_MilRangePanel.getRangeStr();

       // Called first so get_eRangeType below matches the range panel's current type: 0 range, 1
       // review, 2 index, 3 the remaining type, as numbered in updateRangeAndType.
       updateRangeAndType( false );

       switch( m_StatSavedQuery.get_eRangeType() )
       {
       case 0:

          // For a plain range the record type is the first character of the range string, so
          // "o100-200" gives 'o'; a null or empty string gives 'b'.
          if( sRange == null || sRange.isEmpty() )
          {
             c = 'b';
          }
          else
          {
             c = sRange.charAt( 0 );
          }
          m_StatSavedQuery.set_sReviewFileName( "" );
          break;

          case 1:
       {
          // For a review range the type comes from the first character of the review record type's
          // identifier; with no review type the method returns at once, leaving the record type
          // and the query type subpanel untouched.
          final RecordType rt = m_MilRangePanel.getReviewRecordType();
       if( rt == null )
       {
          return;
       }
          final String sType = rt.getIdentifier();
       c = sType.charAt( 0 );
       final String sRevFileName = m_MilRangePanel.getReviewFileName();
       m_StatSavedQuery.set_sReviewFileName( sRevFileName );
          break;
       }

          case 2:
          // The second character of the range string names the index; the first record type found
          // for it sets the type, and with none found it stays 'b'.
          final List<RecordType> typesForTag =
          new indexlabelinfo().rectypesForIndex(sRange.substring(1, 2));
          if (typesForTag.size() > 0)
          {
             c = typesForTag.get(0).getIdentifier().charAt(0);
          }
          // Fall through to clear the review file name.

       case 3:
          // The review file name is kept only for the review range type; every other type clears
          // it.
          m_StatSavedQuery.set_sReviewFileName( "" );
          break;

       default:
          break;
       }

       // Reselecting the same range keeps whatever record type the query already had.
       if( !sRangeBefore.equals( m_StatSavedQuery.get_sRange() ) )
       {
       m_StatSavedQuery.set_cRecordType( c );
       }
       // Null before jbInit has created the subpanel.
       if( m_StatQTypeSubPanel != null )
       {
          m_StatQTypeSubPanel.initPanelFromSQ( m_StatSavedQuery,
                        m_MilRangePanel.getReviewRecordType() );
       }
    }
/**************************************************************************
* Load all fields of the panel from the current Saved Query.
**************************************************************************/
    public void initPanelFromSQ()
    {
       // Null until jbInit has run.
       if( m_MilRangePanel != null )
       {
          // A query with no stored range takes the range panel's current range; otherwise the
          // panel is set from the query.
          m_MilRangePanel.resetRangeStrings();
          if( m_StatSavedQuery.get_sRange() == null )
          {
             updateRangeAndType( false );
          }
          else
          {
             m_MilRangePanel.setRangeStr2( m_StatSavedQuery.get_sRange() );
          }
       }

       // The query type subpanel is filled before queryTypeChanged so the card chosen matches the
       // loaded query.
       m_StatQTypeSubPanel.initPanelFromSQ( m_StatSavedQuery,
                                  m_MilRangePanel.getReviewRecordType() );

       // Must call the handler to be sure the start/stop dates for
       // periodic are correctly initialized.
       queryTypeChanged();

       m_StatNameResultSubPanel.initPanelFromSQ( m_StatSavedQuery );

       // Remember the initial names so we can tell whether the user
       // changed them.
       m_InitialResultFileName = m_StatNameResultSubPanel.getResultsFileName();
       m_InitialSavedQueryName = m_StatNameResultSubPanel.getSavedQueryName();

       m_StatSplitSubPanel.initPanelFromSQ( m_StatSavedQuery );
       m_jCBoxLimitTime.setSelected( m_StatSavedQuery.get_bLimitByTime() );

       m_jCBoxFastAccum.setSelected( m_StatSavedQuery.get_bFastAccumulation() );

       // Order controls are enabled only when limit by time is on and the record type is 'o'; this
       // overrides the full enable that queryTypeChanged applies for query types 1 and 3.
       final char cRecType = m_StatSavedQuery.get_cRecordType();
       final boolean bEnable = m_StatSavedQuery.get_bLimitByTime() &&
               ( cRecType == 'o' );
       m_StatOrdersSubPanel.enableAllObjects( bEnable );
       m_StatPeriodicSubPanel.initPanelFromSQ( m_StatSavedQuery );

       // Focus is requested through invokeLater, so it happens after the events already queued
       // have been handled.
       SwingUtilities.invokeLater( new Runnable()
       {
          @Override
        public void run()
          {
             getM_StatNameResultSubPanel().setInitialFocus();
          }
       }
       );
    }
/**************************************************************************
* Build the actual layout of the panel.  Uses nested panels to make a clean
* visible layout.
**************************************************************************/
    private void jbInit()
                             throws Exception
    {
       setBorder( new TitledBorder(
         BorderFactory.createEtchedBorder(), m_String.getString("Query Editor") ) );

       // Every component is built here, and the listeners added below are the only path from the
       // buttons to their handlers; the method ends by registering the model listener.
       final CardLayout cardLayout = new CardLayout();
       final JPanel JPanelOuter    = new JPanel();
        final JButton jButtonRun             = computil.getJButton( "&Run the Query!" );
        final JButton jButtonSchedule        = computil.getJButton( "Sche&dule the Query" );
        final JButton jButtonSave            = computil.getJButton( "Save the &Query" );
        m_jButtonSaveAs        = computil.getJButton( "&Save as", 2.0 );
        m_StatSplitSubPanel    = new StatSplitSubPanel();
        final JPanel jPanelButtons     = new JPanel();

        m_jPanelCards = new JPanel( cardLayout );
        // The range panel is configured before its record types are set and before startPanel is
        // called.
        m_MilRangePanel = new milrangepanel( false );
        m_MilRangePanel.setAllowRangeIndex( false );
        m_MilRangePanel.setFilter( milrangepanel.Filter.ADMIN_STATISTICS );
        m_MilRangePanel.setPreferredSize( new Dimension( 655, 70 ) );
        // Only the three events that change the record type, index type or review file selection
        // are handled, and handleRecordAction is queued with invokeLater so it runs after the
        // range panel's own event handling finishes.
        m_MilRangePanel.addRecordListener( new recordlistener()
        {
            @Override
            public void recordAction( final recordevent e )
            {
            if( e.getID() == recordevent.NEW_REC_TYPE ||
                     e.getID() == recordevent.NEW_INDEX_TYPE ||
                     e.getID() == recordevent.NEW_REV_FILE_SEL )
            {
                  SwingUtilities.invokeLater( new Runnable()
                  {
                     @Override
                    public void run()
                     {
                        handleRecordAction();
                     }
                  }
                  );
               }
            }
        } );

       m_jCBoxLimitTime = computil.getJCheckbox( m_String.getString("Limit the results by a time range") );
       m_jCBoxFastAccum = computil.getJCheckbox( m_String.getString("Fastest accumulation") );

       // Limit by time goes on the leading side and the split subpanel on the trailing side,
       // swapped for right-to-left orientation; fast accumulation sits in the centre.
       final iiipanel iiipanelMisc = new iiipanel( new BorderLayout() );
       iiipanelMisc.add( m_jCBoxLimitTime,
          computil.getDefaultComponentOrientation().isLeftToRight() ?
          BorderLayout.WEST : BorderLayout.EAST );
       iiipanelMisc.add(m_jCBoxFastAccum, BorderLayout.CENTER );
       iiipanelMisc.add( m_StatSplitSubPanel,
          computil.getDefaultComponentOrientation().isLeftToRight() ?
          BorderLayout.EAST : BorderLayout.WEST );

       m_jCBoxLimitTime.addActionListener( new java.awt.event.ActionListener()
       {
        @Override
        public void actionPerformed( final ActionEvent e )
          {
             m_jCBoxLimitTime_actionPerformed( e );
          }
       }
       );

       m_jCBoxFastAccum.addActionListener( new java.awt.event.ActionListener()
       {
        @Override
        public void actionPerformed( final ActionEvent e )
          {
             jCBoxFastAccum_actionPerformed( e );
          }
       }
       );

       // The checkbox starts enabled only for record type 'o'; fieldTypeChanged later enables or
       // disables it again.
       if( m_StatSavedQuery.get_cRecordType() != 'o' )
       {
          m_jCBoxLimitTime.setEnabled( false );
       }

       // The range panel lists only primary record types whose identifier is not found in
       // StatQTypeSubPanel.EXCLUDED_RECORDS.
       final List<RecordType> lRecTypes =
                editoptions.sharedInstance().getPrimaryRecsList();
       final Vector<RecordType> vRecTypesCleaned = new Vector<>();
       for( final RecordType oRT : lRecTypes )
       {
          final String sRecType = oRT.getIdentifier();
       if( StatQTypeSubPanel.EXCLUDED_RECORDS.indexOf( sRecType ) < 0 )
       {
          vRecTypesCleaned.add( oRT );
       }
    }

       m_MilRangePanel.setRecordTypes( vRecTypesCleaned );
       m_MilRangePanel.enableObject();
       m_MilRangePanel.startPanel();

       // Created here rather than in the field initialisers, so all of them are null until this
       // first layout build.
       m_StatNameResultSubPanel = new StatNameResultSubPanel();
       m_StatQTypeSubPanel      = new StatQTypeSubPanel();
       m_StatOrdersSubPanel     = new StatOrdersSubPanel();
       m_StatPeriodicSubPanel   = new StatPeriodicSubPanel();

       JPanelOuter.setLayout( new GridBagLayout() );

       // Anchors: 17 west, 13 east, 10 center, 18 north west; fill 0 none.
       JPanelOuter.add( m_StatNameResultSubPanel,
          new iiigbc( 0, 0, 1, 1, 0, 0,
            computil.getDefaultComponentOrientation().isLeftToRight()
             ? 17 : 13,
             0, new Insets( 0, 0, 0, 0 ), 1, 1 ) );

       // The range panel always anchors west, unlike the rows around it, and gets a 20-pixel right
       // inset.
       JPanelOuter.add( m_MilRangePanel,
          new iiigbc( 0, 1, 1, 1, 0, 0, 17,
            0, new Insets( 0, 0, 0, 20 ), 1, 1 ) );

       JPanelOuter.add( m_StatQTypeSubPanel,
          new iiigbc( 0, 2, 1, 1, 0, 0,
            computil.getDefaultComponentOrientation().isLeftToRight()
             ? 17 : 13,
             0, new Insets( 0, 0, 0, 0 ), 1, 1 ) );

       JPanelOuter.add( iiipanelMisc,
            new iiigbc( 0, 3, 1, 1, 0, 0,
             computil.getDefaultComponentOrientation().isLeftToRight()
             ? 17 : 13,
             0, new Insets( 0, 5, 0 ,0 ), 1, 1 ) );

       // The card names must match the strings used in queryTypeChanged; until it picks one,
       // CardLayout shows the first card added, the periodic subpanel.
       m_jPanelCards.add( m_StatPeriodicSubPanel, "m_StatPeriodicSubPanel" );
       m_jPanelCards.add( m_StatOrdersSubPanel, "m_StatOrdersSubPanel" );

       JPanelOuter.add( m_jPanelCards,
          new iiigbc( 0, 4, 1, 1, 0, 0,
            17, 0, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

       jPanelButtons.setLayout( new GridBagLayout() );
       // One constraints object is reused with gridx stepped by one, placing Save, Save as,
       // Schedule and Run in columns 0 to 3, each with weightx .25 and a 10-pixel right inset.
       iiigbc ogbc = new iiigbc( 0, 0, 1, 1, .25, 0,
          10,
            0,
            new Insets( 0, 0, 0, 10 ),
            0,
            0 );

       jPanelButtons.add( jButtonSave, ogbc );
       ogbc.gridx++;
       jPanelButtons.add( m_jButtonSaveAs, ogbc );
       ogbc.gridx++;
       jPanelButtons.add( jButtonSchedule, ogbc );
       ogbc.gridx++;
       jPanelButtons.add( jButtonRun, ogbc );
       JPanelOuter.add( jPanelButtons,
          new iiigbc( 0, 5, 1, 1, 0, 0,
            10, 0,
            new Insets( 5, 0, 0, 0 ), 0, 0 ) );

        add( JPanelOuter, new iiigbc( 0, 0, 1, 1, 0, 0,
           18, 0, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

       jButtonSave.addActionListener( new java.awt.event.ActionListener()
       {
        @Override
        public void actionPerformed( final ActionEvent e )
          {
             jButtonSave_actionPerformed( e );
          }
       } );
       m_jButtonSaveAs.addActionListener( new java.awt.event.ActionListener()
       {
        @Override
        public void actionPerformed( final ActionEvent e )
          {
             jButtonSaveAs_actionPerformed( e );
          }
       } );
       jButtonRun.addActionListener( new java.awt.event.ActionListener()
       {
        @Override
        public void actionPerformed( final ActionEvent e )
          {
             jButtonRun_actionPerformed( e );
          }
       } );

       jButtonSchedule.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed( final ActionEvent e )
          {
             jButtonSchedule_actionPerformed( e );
          }
       } );

       // The model listener is registered only now, once the subpanels its handlers touch exist.
       setStatTopModel();
    }
/**************************************************************************
* Checks the query and starts its accumulation.
**************************************************************************/
    void jButtonRun_actionPerformed(
       final ActionEvent e )
    {
       // The same blank-advanced-range check is repeated in startAccumulation, which this method
       // calls last.
       if( checkForAdvancedBlank() )
       {
          milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
          mb.addMessage( m_String.getString("Can not run a query with an advanced search if there is nosearch term.  The \"Run the Query\" did not happen!") );
          mb.showDialog( this );
          return;
       }

       // The model decides whether another results file may be added; nothing is shown here when
       // it refuses.
       if( !StatTopModel.getInstance().okToAddResultFile() )
       {
          return;
       }

       // Only for a query from the model: a changed query name with an unchanged results file name
       // prompts first, and any answer but Yes stops the run.
       if( !m_InitialSavedQueryName.equals(
          m_StatNameResultSubPanel.getSavedQueryName() ) &&
          m_InitialResultFileName.equals(
       m_StatNameResultSubPanel.getResultsFileName() ) &&
       m_bUseQueryInModel )
       {
          final milmsgbox mb =
            new milmsgbox( milmsgbox.YESORNO_DIALOG );
          mb.addMessage(
             m_String.getString("You have modified the Saved Query name, but not the Results File name.  Do you want to use the default name?") );
          if( (Integer)mb.showDialog( this ) != milmsgbox.YES_INT )
          {
             milmsgbox mb2 = new milmsgbox( milmsgbox.WARNING_DIALOG );
             mb2.addMessage( m_String.getString("The \"Run\" did not start!") );
             mb2.showDialog( this );
             return;
          }
       }

       // Pulls every subpanel's values into the query and results file; a false result, such as an
       // empty range, stops the run.
       if( !updateSavedQueryFromDlg() )
       {
          milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
          mb.addMessage( m_String.getString("The \"Run\" did not start!") );
          mb.showDialog( this );
          return;
       }

       // Warn the user that the new query has not been saved.
       if( !m_bUseQueryInModel && !m_bQueryWasSaved && !m_bQueryWasSavedAs )
       {
          final milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
          mb.addMessage(
             m_String.getString("The query you have set up has not been saved.  You can always recreate it at a later time by using 'Extract new Saved Query from Results File.'") );
          mb.showDialog( this );
       }

       // Schedule also reaches this point through this method once the start time dialog marks the
       // file scheduled.
       startAccumulation();
    }
/**************************************************************************
* Saves the query, asking before overwriting an existing one.
**************************************************************************/
    protected void jButtonSave_actionPerformed( final ActionEvent e )
    {
       if( checkForAdvancedBlank() )
       {
          milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
          mb.addMessage( m_String.getString("Can not save a query with an advanced search if there is no search term.  The \"Save\" did not happen!" ));
          mb.showDialog( this );
          return;
       }

       // For a plain range an EndDialog is shown for the query before saving; its outcome is not
       // read here and saving continues.
       if( m_MilRangePanel.getRangeType().equals(
          milrangepanel.RANGE_STR ) )
       {
          new EndDialog( getTopLevelFrame(), m_StatSavedQuery );
          EndDialog.showDialog( this );
       }

       // Editing a stored query asks for confirmation, with a different question when the name was
       // changed; any answer but Yes stops the save.
       if( m_bUseQueryInModel )
       {
          final String sMsg;

          if( m_InitialSavedQueryName.equals(
             m_StatNameResultSubPanel.getSavedQueryName() ) )
          {
            sMsg =
                m_String.getString("Do you want to overwrite the Saved Query's setup with these changes?" );
          }
          else
          {
            sMsg =
                m_String.getString("Do you want to rename the Saved Query to the new name you have entered and overwrite its setup with these changes?" );
          }

          final milmsgbox mb =
             new milmsgbox( milmsgbox.YESORNO_DIALOG );
          mb.addMessage( sMsg );
          if( (Integer)mb.showDialog( this ) != milmsgbox.YES_INT )
          {
             milmsgbox mb2 = new milmsgbox( milmsgbox.WARNING_DIALOG );
             mb2.addMessage( m_String.getString("The \"Save\" did not complete!") );
             mb2.showDialog( this );
             return;
          }
       }

       if( !updateSavedQueryFromDlg() )
       {
          milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
          mb.addMessage( m_String.getString("The \"Save\" did not complete!") );
          mb.showDialog( this );
          return;
       }

       // The first save of a new query inserts it and adds it to the model; every later save, and
       // any save of a query from the model or after Save as, goes through
       // writeExistingSavedQuery. Pressing Save twice on a new query therefore inserts once and
       // then overwrites.
       if( !m_bQueryWasSaved && !m_bQueryWasSavedAs && !m_bUseQueryInModel )
       {
          m_StatSavedQuery.writeToSQL();
          StatTopModel.getInstance().addSavedQuery( m_StatSavedQuery );
          m_bQueryWasSaved = true;
       }
       else
       {
          StatTopModel.getInstance().writeExistingSavedQuery(
             m_StatSavedQuery );
          m_bQueryWasSaved = true;
       }

    }
/**************************************************************************
* Duplicates current SavedQuery for modification, reconnects panels onto
* the copy.
**************************************************************************/
    protected void jButtonSaveAs_actionPerformed( final ActionEvent e )
    {
       // The model is asked first whether another visible query may be added.
       if( !StatTopModel.getInstance().okToAddVisSavedQuery( false ) )
       {
          return;
       }

       if( checkForAdvancedBlank() )
       {
          milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
          mb.addMessage( m_String.getString("Can not save a query with an advanced search if there is no search term.  The \"Save as\" did not happen!" ) );
          mb.showDialog( this );
          return;
       }

       if( m_MilRangePanel.getRangeType().equals(
          milrangepanel.RANGE_STR ) )
       {
          new EndDialog( getTopLevelFrame(), m_StatSavedQuery );
          EndDialog.showDialog( this );
       }

       // Keeping the original name needs a Yes, which leaves two stored queries with the same
       // name.
       if( m_InitialSavedQueryName.equals(
          m_StatNameResultSubPanel.getSavedQueryName() ) )
       {
          final milmsgbox mb =
                new milmsgbox( milmsgbox.YESORNO_DIALOG );
          mb.addMessage( m_String.getString("You have not modified the Saved Query name.  Do you want to \'Save As\' with the same name as the original query?") );
          if( (Integer)mb.showDialog( this )  != milmsgbox.YES_INT )
          {
             milmsgbox mb2 = new milmsgbox( milmsgbox.WARNING_DIALOG );
             mb2.addMessage( m_String.getString("The \"Save as\" did not complete!") );
             mb2.showDialog( this );
             return;
          }
       }

       if( !updateSavedQueryFromDlg() )
       {
          milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
          mb.addMessage( m_String.getString("The \"Save as\" did not complete!") );
          mb.showDialog( this );
          return;
       }

       // The copy carries the dialog's values, is made visible, has its started time cleared and
       // is written as its own row.
       final StatSavedQuery oSQCopy =
          m_StatSavedQuery.doCopy( false );
       oSQCopy.set_bIsDisplayableSavedQuery( true );
       oSQCopy.clearStartedDateTime();
       oSQCopy.writeToSQL();
       // The original is read back from SQL and the list refreshed; the copy then becomes the
       // edited query and every subpanel is pointed at it.
       m_StatSavedQuery.loadFromSQL();
       StatTopModel.getInstance().fireQueryListModelChanged();

       m_StatSavedQuery = null;
       m_StatSavedQuery = oSQCopy;
       updateQueryReferenceInPanels();
       // The model now selects the copy's id and lists the copy.
       StatTopModel.getInstance().set_idSavedQuery(
          m_StatSavedQuery.get_idSavedQuery() );
       StatTopModel.getInstance().addSavedQuery( oSQCopy );


       // Marks the copy as stored, so cleanup keeps it and startAccumulation writes its started
       // time to SQL.
       m_bQueryWasSavedAs = true;
    }
/**************************************************************************
* Lets the user pick a start time and runs the query if it was scheduled.
**************************************************************************/
    protected void jButtonSchedule_actionPerformed( final ActionEvent e )
    {
       if( checkForAdvancedBlank() )
       {
          milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
          mb.addMessage( m_String.getString("Can not schedule a query with an advanced search if there is no search term.  The \"Scheduling\" did not happen!" ) );
          mb.showDialog( this );
          return;
       }

       // The dialog works on the results file; only when it marks the file scheduled is the Run
       // path taken, with all of Run's checks, and otherwise nothing further happens.
       new StartTimeDialog(
          (Frame)getTopLevelAncestor(), m_StatResultFile );
       StartTimeDialog.showDialog( this );

       if( m_StatResultFile.get_bScheduled() )
       {
          jButtonRun_actionPerformed( e );
       }
    }

    protected void jCBoxFastAccum_actionPerformed( final ActionEvent e )
    {
       // Fast accumulation is written to the query at once; updateSavedQueryFromDlg copies it
       // again from the checkbox.
       final boolean b = m_jCBoxFastAccum.isSelected();
       m_StatSavedQuery.set_bFastAccumulation( b );
    }

    protected void m_jCBoxLimitTime_actionPerformed( final ActionEvent e )
    {
       // Limit by time is written to the query at once and the order controls follow it, so
       // turning it off disables them.
       final boolean b = m_jCBoxLimitTime.isSelected();
       m_StatSavedQuery.set_bLimitByTime( b );
       m_StatOrdersSubPanel.enableAllObjects( b );
    }
/**************************************************************************
* Print the content of the query.
**************************************************************************/
    public void printSQPanel()
    {
       // Pulls the current dialog values into the query before the name and value lists are built
       // from it.
       updateSavedQueryFromDlg();
       m_StatSavedQuery.buildViewVectors( m_vNames, m_vValue,
          m_StatResultFile );
       // The printable reads both lists through their getters when the document asks for data;
       // each name becomes one two-column line with the value at the same position, name 0 with
       // value 0 and so on.
       final PrintDoc doc = new PrintDoc( new milprintable()
        {
            @Override
         public void addPrintData( final List prtData )
           {
              milprinter.addCenteredLine( milstring.getInstance().getString("$SYSTEM_TYPE Statistics"), prtData );
              milprinter.addCenteredLine( milstring.getInstance().getString("Saved Query"), prtData );
              final Vector<String> vNames = getM_vNames();

              int i = 0;
              for( final String sName : vNames )
              {
                 final Vector<String> vLine = new Vector<>( 2 );
                 vLine.addElement( sName );
                 vLine.addElement( getM_vValue().elementAt( i++ ));
                 prtData.add( vLine );
              }

           }
       } );
       // The print is a title, a subtitle and one line per name, without page numbers.
       doc.setPageNumbering( false );
       milprinter.getStandardPrinter().print( doc );
    }
/**************************************************************************
* Shows the orders or the periodic card for the query type.
**************************************************************************/
    protected void queryTypeChanged()
    {
       // Query types 1 and 3 show the orders card, show the limit-by-time checkbox and enable
       // every order control; type 2 shows the periodic card and hides the checkbox; any other
       // value changes nothing. Callers then correct the order controls, as initPanelFromSQ does
       // and as event 30 does by calling fieldTypeChanged afterwards.
       switch( m_StatSavedQuery.get_eQueryType() )
       {
       case 1:
       case 3:
          ( (CardLayout)m_jPanelCards.getLayout() ).show(
             m_jPanelCards, "m_StatOrdersSubPanel" );

          m_jCBoxLimitTime.setVisible( true );
          m_StatOrdersSubPanel.enableAllObjects( true );
          break;

       case 2:
          ( (CardLayout)m_jPanelCards.getLayout() ).show(
             m_jPanelCards, "m_StatPeriodicSubPanel" );
          m_jCBoxLimitTime.setVisible( false );
          break;
       }
    }
/**************************************************************************
* Registers the listener for query and field type changes on the model.
**************************************************************************/
    public void setStatTopModel()
    {
       if( StatTopModel.getInstance() != null && m_StatListener != null )
       {
          StatTopModel.getInstance().removeStatEventListener(
             m_StatListener );
       }

       // On the first call the listener is created and registered. Event 30 refreshes the card and
       // then the record-type controls, so fieldTypeChanged decides the final state of the order
       // controls; event 31 refreshes only the controls, and other ids are ignored.
       if( m_StatListener == null )
       {
          m_StatListener = new StatEventListener()
          {
            @Override
            public void StatAction( final StatEvent e )
             {
                switch( e.getId() )
                {
                case 30:
                   queryTypeChanged();
                   fieldTypeChanged();
                   break;

                case 31:
                   fieldTypeChanged();
                   break;
                }
             }
          };

          StatTopModel.getInstance().addStatEventListener( m_StatListener );
       }
    }
/**************************************************************************
* Writes a hidden copy of the query and starts the accumulation of the
* results file.
**************************************************************************/
    private void startAccumulation()
    {
       if( checkForAdvancedBlank() )
       {
          milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
          mb.addMessage( m_String.getString("Can not start a query with an advanced search if there is nosearch term.  The \"Start\" did not happen!") );
          mb.showDialog( this );
          return;
       }

       // A new unsaved query gets its started time only in memory, and the copy below carries it
       // into SQL; a stored query has it written straight to SQL.
       if( !m_bUseQueryInModel && !m_bQueryWasSaved && !m_bQueryWasSavedAs )
       {
          m_StatSavedQuery.setStartedDateTime();
       }
       else
       {
          m_StatSavedQuery.writeStartedDateTimeToSQL();
       }

       // The results file is tied to a separate hidden copy, so the run keeps its own stored setup
       // even when cleanup later deletes an unsaved edited query.
       final StatSavedQuery oSQCopy =
          m_StatSavedQuery.doCopy( false );
       // Mark the Saved Query copy as being invisible.
        oSQCopy.set_bIsDisplayableSavedQuery( false );
       oSQCopy.writeToSQL();

       // A stored Saved Query is reloaded so it shows the time it was run.
       if( m_bUseQueryInModel || m_bQueryWasSaved || m_bQueryWasSavedAs )
       {
          m_StatSavedQuery.loadFromSQL();
          StatTopModel.getInstance().fireQueryListModelChanged();
       }

       // The results file is linked to the copy's id before it is written.
       m_StatResultFile.set_idSavedQuery(
          oSQCopy.get_idSavedQuery() );

       m_StatResultFile.writeToSQL();

       // True marks the run, which keeps cleanup from deleting the results file; on false the tab
       // does not change.
       m_bQueryWasRun =
          m_StatResultFile.startAccumulation( this, false );
       if( !m_bQueryWasRun )
       {
          milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
          mb.addMessage( m_String.getString("A user license was not available for a background accumulation, so the accumulation did not start!" ) );
          mb.showDialog( this );
          return;
       }

       // Switch to the results tab.
       StatTopModel.getInstance().fireRequestFileTabChange( 21 );
    }
/**************************************************************************
* Reloads all subpanels from the current Saved Query.
**************************************************************************/
    private void updateQueryReferenceInPanels()
    {
       // Same loading as initPanelFromSQ, but without touching the range panel or the initial
       // names, and with the orders subpanel switched to the current query; after Save as the name
       // checks still compare against the names from when the tab gained focus.
       m_StatQTypeSubPanel.initPanelFromSQ( m_StatSavedQuery,
            m_MilRangePanel.getReviewRecordType() );
       // Must call the handler to be sure the start/stop dates for
       // periodic are correctly initialized.
       queryTypeChanged();

       m_StatNameResultSubPanel.initPanelFromSQ( m_StatSavedQuery );
       m_StatSplitSubPanel.initPanelFromSQ( m_StatSavedQuery );
       m_jCBoxLimitTime.setSelected( m_StatSavedQuery.get_bLimitByTime() );
       m_jCBoxFastAccum.setSelected( m_StatSavedQuery.get_bFastAccumulation() );
       final char cRecType = m_StatSavedQuery.get_cRecordType();

       final boolean bEnable = m_StatSavedQuery.get_bLimitByTime() &&
               cRecType == 'o';

       // The orders subpanel is given the new query before its enabled state is set.
       m_StatOrdersSubPanel.setNewSavedQuery( m_StatSavedQuery );
       m_StatOrdersSubPanel.enableAllObjects( bEnable );
       m_StatPeriodicSubPanel.initPanelFromSQ( m_StatSavedQuery );
    }
/**************************************************************************
* Stores the range string and range type of the range panel in the query.
**************************************************************************/
    private void updateRangeAndType( final boolean bSave )
    {
       // The range may be rewritten below before it is stored.
       String sRange = m_MilRangePanel.getRangeStr();
       final String sType  = m_MilRangePanel.getRangeType();

       // Range types are numbered 0 to 3 in the order range, review, index and the remaining type;
       // an unknown type leaves the stored range type as it was, while the range string is stored
       // in every case.
       if( sType.equals( milrangepanel.RANGE_STR ) )
       {
          m_StatSavedQuery.set_eRangeType( 0 );
          final int iIndex = sRange.indexOf( '-' );
          // The stop is clamped only when saving, and only when a '-' appears after the first
          // character. With a trimmed stop of "850", an entered "o100-700" is kept, because both
          // ends have three digits and "850" sorts after "700".
          if( bSave && iIndex > 0 )
          {
             // This is a range.
             final String sEnd = sRange.substring( iIndex + 1 );
             String sMax = getRangeStop( m_MilRangePanel.getRangeRecordType() );
             // The stop record name loses its first and last characters before the comparison. The
             // comparison is by length, then by character: a stop of "900" or "1000" is replaced
             // by "850".
             sMax = sMax.substring( 1, sMax.length() - 1 );
             if( sMax.length() < sEnd.length() ||
                 ( sMax.length() == sEnd.length() && sMax.compareTo( sEnd ) < 0 ) )
             {
                // The entered stop record is after the last record of the file.
                // Keep the START, but change the STOP to the last record.
                   sRange = sRange.substring( 0, iIndex + 1 ) + sMax;
             }
          }
       }
       else if( sType.equals( milrangepanel.REVIEW_STR ) )
       {
          m_StatSavedQuery.set_eRangeType( 1 );
       }
       else if( sType.equals( milrangepanel.INDEX_STR ) )
       {
          m_StatSavedQuery.set_eRangeType( 2 );
       }
       else if( sType.equals( milrangepanel.AVS_STR ) )
       {
          m_StatSavedQuery.set_eRangeType( 3 );
       }

       // Stored even when the range type is unknown or the range was not clamped.
       m_StatSavedQuery.set_sRange( sRange );
    }
/**************************************************************************
* Used to be sure that all subPanels have a chance to update underlying
* data if user clicks on JButtonSave without losing focus on a textbox.
**************************************************************************/
    private boolean updateSavedQueryFromDlg()
    {
       // Do this panel so the query will have a default start date
       // when it's time to run the query.
       if( !m_StatPeriodicSubPanel.updateSavedQueryFromDlg() )
       {
          // The periodic subpanel is asked first; a false result from any subpanel or from the
          // range check skips all the writes below.
          return( false );
       }

       final String sRange = m_MilRangePanel.getRangeStr();
       // An empty range fails without a message here; the calling button shows its own warning.
       if( sRange.isEmpty() )
       {
          return( false );
       }
       else if( !m_StatOrdersSubPanel.updateSavedQueryFromDlg() )
       {
          return( false );
       }

       // bSave is true here, so an entered stop beyond the last record is clamped before the range
       // is stored.
       updateRangeAndType( true );
       m_StatResultFile.set_sResultsFileName(
          m_StatNameResultSubPanel.getResultsFileName() );
       m_StatSavedQuery.set_sSavedQueryName(
          m_StatNameResultSubPanel.getSavedQueryName() );
       // The checkbox states are copied again, matching what their action listeners already wrote.
       m_StatSavedQuery.set_bLimitByTime( m_jCBoxLimitTime.isSelected() );
       m_StatSavedQuery.set_bFastAccumulation( m_jCBoxFastAccum.isSelected() );
       // The model receives both objects only after every field has been set.
       StatTopModel.getInstance().updateInitials(
          m_StatSavedQuery, m_StatResultFile );
       return( true );
    }
/**
 * Read by the printable in printSQPanel and paired by position with getM_vNames.
 */
public Vector<String> getM_vValue()
{
    return m_vValue;
}
}
