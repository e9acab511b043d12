package com.taltalix.metafind;

import com.edulib.ice.util.data.ICEDataException;
import com.edulib.ice.util.data.ICEList;
import com.edulib.ice.util.data.ICEListFactory;
import com.edulib.ice.util.data.ICERecord;
import com.edulib.ice.util.data.xml.ICEXmlList;
import com.edulib.ice.util.data.xml.ICEXmlListFactory;
import com.edulib.ice.util.data.xml.ICEXmlRecordFactory;

import java.util.Observable;
import java.util.Observer;

import org.apache.crimson.tree.XmlDocument;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Keeps track of the results related to a specific resource.
 * <p>
 * Holds the resource and reference ID of a search request together with
 * the records received for it, the hit counts, the estimate and the status.
 * 
 * <p>
 * The instance for "AllResources" observes the single resource results and
 * collects their records and estimates into one cumulative list; its status
 * message comes from m_ResultsMap.
 */

public class MFResult extends Observable implements Observer
{
  private static Logger mLog = Logger.getLogger( MFResult.class.getName() );

  static public String getVersion( ) { return "320.26"; }

  /**
   * The end codes are negative so they cannot clash with record hit numbers, which start at 1.
   * getSubList writes them as LastRecordIndex.
   */
  public static final int DONE = 100;
  public static final int EOF = -1;
  public static final int FAILED = -2;
  public static final int STOPPED = -3;

  /**
   * Status messages are matched with startsWith, so any message that begins with one of these
   * words counts.
   */
  public static final String FAILED_MSG = "Failed";
  public static final String STOPPED_MSG = "Stopped";
  public static final String DONE_MSG = "Done";
  public static final String WORKING_MSG = "Working...";

  private boolean m_bAtEOF = false; // set once the end of the result list has been reached

  private MFResultsMap m_ResultsMap;
  private String m_sResource;
  private String m_sReferenceID;
  private int m_nTotalHits = 0;
  private int m_nEstimate = 0;  // estimated total hits
  private int m_nStatus;
  private String m_sStatusMessage = WORKING_MSG;
  private ICEXmlRecordFactory m_ICEXmlRecordFactory = new ICEXmlRecordFactory();
  private ICEListFactory m_ICEListFactory = new ICEXmlListFactory();

  private ICEList	 m_vICEList = m_ICEListFactory.createEmptyList();
  /**
   * Each zero-length array is only a monitor. lock1 guards the list and the total hits, lock2 the
   * status code and lock3 the status message.
   */
  private byte lock1[] = new byte[0];
  private byte lock2[] = new byte[0];
  private byte lock3[] = new byte[0];

  public static final String ALL = "AllResources";

  public MFResult( MFResultsMap resultsMap, String sResource, String sReferenceID )
  {
    m_ResultsMap = resultsMap;
    m_sResource = sResource;
    m_sReferenceID = sReferenceID;
  }

  public boolean isAll()
  {
    // The resource name must be non-null, since nearly every method calls this.
    return m_sResource.equals( ALL );
  }

  /**
   * @return Retrieves the resource it was assigned to from init.
   */
  public String getResource()
  {
    return ( m_sResource );
  }

  /**
   * @return Retrieves the reference ID it was assigned to from init.
   */
  public String getReferenceID()
  {
    return ( m_sReferenceID );
  }

  /**
   * @param in true when the end of the result list has been reached
   * 
   */
  public void setAtEOF( boolean in )
  {
    m_bAtEOF = in;
  }

  /**
   * @return    indicate whether the end of the result list of this resource
   * has been reached
   * 
   */
  public boolean atEOF()
  {
    return m_bAtEOF;
  }

  /**
   * Reset the estimate to 0 and tell the observers to subtract the old one
   */
  public void resetEstimate()
  {
    // The observer adds whatever it is sent, so the old estimate goes out negated. For example, an
    // estimate of 40 sends -40 and then becomes 0.
    if ( ! this.isAll() )
    {
      Integer nNewEstimate = new Integer( -m_nEstimate );

      setChanged();
      notifyObservers( nNewEstimate );

      m_nEstimate = 0;
    }
  }

  /**
   * @param  nEstimate
   *          estimated total hits for this resource.
   */
  public void setEstimate( int nEstimate )
  {
    // The value is sent as an amount to add, so call resetEstimate before replacing an estimate.
    // Setting 30 and then 50 without a reset leaves the AllResources total at 80.
    if ( ! this.isAll() )
    {
      m_nEstimate = nEstimate;
      setChanged();
      notifyObservers( new Integer( m_nEstimate ) );
    }
  }

  /**
   * @return estimated total hits for this resource.
   */
  public int getEstimate()
  {
    return m_nEstimate;
  }

  /**
   * @return actual total hits recorded for this resource.
   */
  public int getTotalHits()
  {
    return m_nTotalHits;
  }

  /**
   * @return the number of records received so far.
   */
  public int getHitsReceived()
  {
    synchronized( lock1 )
    {
      return ( m_vICEList.getHits() );
    }
  }

  /**
   * @param nStatus the status code
   */
  public void setStatus( int nStatus )
  {
    synchronized( lock2 )
    {
      m_nStatus = nStatus;
    }
  }

  /**
   * @return the status code
   */
  public int getStatus()
  {
    synchronized( lock2 )
    { 
      return m_nStatus;
    }
  }

  /**
   * @param sStatus the status message 
   */
  public void setStatusMessage( String sStatus )
  {
    synchronized( lock3 )
    {
      m_sStatusMessage = sStatus;
    }
  }

  /**
   * @return the status message
   * <p>
   * For "AllResources" the cumulative status is returned.
   */
  public String getStatusMessage()
  {
    if ( isAll() )
    {
      // For AllResources the message comes from the results map, and lock3 is not used.
      return( m_ResultsMap.getCumulativeStatus() );
    }
    else
    {
      synchronized( lock3 )
      { 
        return m_sStatusMessage;
      }
    }
  }

  /**
   * @param  record
   *          ICERecord to add to the result list.
   */
  public void addRecord( ICERecord record )
  {
    synchronized( lock1 )
    {
      // Hit numbers run 1, 2, 3 in the order records are added to this result.
      m_nTotalHits++;
      record.setHit( m_nTotalHits );
      m_vICEList.addRecord (record );
      if ( ! this.isAll() )
      {
        // Observers are notified while lock1 is held, so the AllResources copy happens inside this
        // lock.
        setChanged();
        notifyObservers( record );
      }
    }
  }

  /**
   * @return the list of received records
   */
  public ICEList getRecords()
  {
    synchronized( lock1 )
    {
      // Returns the list object itself, so records added later show up through it.
      return m_vICEList;
    }
  }

  /**
   * @return ICERecord at specified index from m_vICEList
   * @param i is the index in the ICEList.
   */
  public ICERecord getRecord( int i) throws ICEDataException
  {
    synchronized( lock1 )
    {
      return ( m_vICEList.getRecord( i ) );
    }
  }

  /**
   * setLastRecordIndex
   * adds lastRecordIndex info to the outgoing xml
   */
  private void setLastRecordIndex( Element root, int nHit )
  {
    mLog.debug( "SETTING LastRecordIndex Element to " + nHit );
    root.setAttribute( "LastRecordIndex", Integer.toString( nHit ) );
  }

  /**
   * Provides an interface for getting a subset of recs in an ICEList
   * 
   * @return ICEList representing the subset of m_vICEList requested
   * @param nStart is the place to start delivering from.
   * @param nCount is the max number of recs to try to deliver.
   */
  public ICEList getSubList( int nStart, int nCount )
  {
    synchronized( lock1 )
    {
    ICEList list;
    list = m_vICEList.getSubList( nStart, nCount );

    mLog.debug( "requesting " + nStart + " - " + nCount + " of total " + m_nTotalHits + 
                " and estimated " + m_nEstimate + " from " + m_sResource );

      XmlDocument doc = ( ( ICEXmlList )list ).getXmlDocument();
      Element root = doc.getDocumentElement();

    // Set LastRecordIndex from the last record, or from the status if the list is empty
    int nHit = 0;
    // With an empty list, only Stopped, Failed or Done give a LastRecordIndex. While still working
    // the attribute is left off and EOF is not set.
    String sStatus = getStatusMessage();

    if ( list.getHits() > 0 )
    {
      try
      {
        ICERecord record = list.getLastRecord();

        if ( record != null )
        {
          nHit = record.getHit();

          // Stopped or Failed replace the last hit number, so the caller sees the end state
          // instead of a position, and no further fetching is expected.
          if ( sStatus != null && sStatus.startsWith( STOPPED_MSG ) )
          {
            nHit = STOPPED;
            m_bAtEOF = true;
          }
          if ( sStatus != null && sStatus.startsWith( FAILED_MSG ) )
          {
            nHit = FAILED;
            m_bAtEOF = true;
          }
          setLastRecordIndex( root, nHit );
        }
      }
      catch ( ICEDataException e )
      {
        mLog.error( "getSubList " + e );
      }
    }
    else  // we received an EMPTY list from list.getSubList
    {
      // A message can begin with only one of these words, so at most one attribute value is
      // written here.
      if ( sStatus != null && sStatus.startsWith( STOPPED_MSG ) )
      {
        m_bAtEOF = true;
        setLastRecordIndex( root, STOPPED );
      }
      if ( sStatus != null && sStatus.startsWith( FAILED_MSG ) )
      {
        m_bAtEOF = true;
        setLastRecordIndex( root, FAILED );
      }
      else if ( sStatus != null && sStatus.startsWith( DONE_MSG ) )
      {
        m_bAtEOF = true;
        setLastRecordIndex( root, EOF );
      }
    }
    return list;
   }
  }

  public String toString()
  {
    StringBuffer s = new StringBuffer();
    s.append( "target resource: " + m_sResource );
    s.append( "\n" );
    s.append( "reference ID: " + m_sReferenceID );
    s.append( "\n" );
    s.append( "status code: " + m_nStatus );
    s.append( "\n" );
    s.append( "status message: " + m_sStatusMessage );
    s.append( "\n" );
    s.append( "estimated total hits: " + m_nEstimate );
    s.append( "\n" );
    s.append( "total hits received: " + getHitsReceived() );
    s.append( "\n" );
    ICEList records = getRecords();
    int nHits = records.getHits();
    s.append( "nhits: " + nHits ) ;
    s.append( "\n" );
    for ( int i = 1; i <= nHits; i++ )
    {
      try
      {
        ICERecord record = records.getRecord( i );
        s.append( "\thit: " + record.getHit() );
        s.append( "\t\n" );
        s.append( "\ttitle: " + record.getField( "TITLE" ) );
        s.append( "\t\n" );
        s.append( "\tauthor: " + record.getField( "AUTHOR" ) );
        s.append( "\t\n" );
        s.append( "\turl: " + record.getField( "URL" ) );
        s.append( "\n---------------------------------\n" );
      }
      catch ( ICEDataException e )
      {
        mLog.error( "toString " + e );
      }
    }
    return s.toString();
  }


  /**
   * @param result the observed MFResult
   * @param arg either an ICERecord or an estimate change
   */
  public void update( Observable result, Object arg )
  {
    ICERecord record;
    Integer nEstimate;
    MFResult r = ( MFResult )result;

    // Only the AllResources instance aggregates; on any other instance this logs an error and
    // ignores the update.
    if ( ! this.isAll() )
    {
      mLog.error( "update only applicable to AllResources" );
      return;
    }

    if ( arg instanceof ICERecord )
    {
      record = ( ICERecord )arg;
      // Each record is copied and renumbered in the cumulative sequence. For example, the first
      // records of two resources, each hit 1 in their own result, become hits 1 and 2 here.
      ICERecord newRecord = m_ICEXmlRecordFactory.createICEXmlRecord( record );
      synchronized( lock1 )
      {
        m_nTotalHits++;
        newRecord.setHit( m_nTotalHits );
        m_vICEList.addRecord( newRecord );
      }
    }
    else if ( arg instanceof Integer )
    {
      nEstimate = ( Integer )arg;
      // The Integer is a change, not a total: positive from setEstimate and negative from
      // resetEstimate.
      synchronized( lock1 )
      {
        m_nEstimate += nEstimate.intValue();
      }
    }
  }
}
