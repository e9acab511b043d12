/*
 * Shows records gathered from several Source objects in the inherited record viewer's browse, set
 * up for viewing only, and lets the user pick one. Choosing or submitting a browse row turns the
 * row's IndexEntry back into its Source to fetch the WorkRec. A submit fires a USE event; the
 * private listener keeps that record and closes the dialog, and showResults then returns it. Call
 * setupControlBar before showResults if the button bar should appear.
 */
package com.taltalix.core;

import com.taltalix.ShowRecord;
import com.taltalix.browse;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.indexelement;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.tabpanel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
*
* Shows the results of a federated search and lets the user choose a record
*/

public class FederatedSearch extends ShowRecord implements browse.SelectionHandler,browse.SubmitHandler,ActionListener
{
  

  /**
   * Supplies match entries and turns one of its own entries back into a full record.
   */
  public interface Source
  {
    public IndexEntry[] getMatches();

    public WorkRec getRecord( IndexEntry record );

  }

  /**
   * Each match carries its Source, so the row handlers can fetch the record without knowing which
   * source made the row.
   */
  public interface IndexEntry
  {
    public Source getSource();

  }

  private iiipanel m_ControlBar = new iiipanel();
  private JButton  m_CancelBtn;
  private JButton  m_SelectBtn;
  private JButton  m_ContBtn;
  private JButton  m_ViewBtn;
  /**
   * Set only by setupControlBar; showResults reads it to decide whether to add the bar.
   */
  private boolean  m_bUseControlBar = false;

  /**
   * Each button reports to actionPerformed on this object, which tells them apart by event source.
   */
  public void setupControlBar()
  {
    m_CancelBtn = computil.getJButton("&Cancel");
    m_CancelBtn.addActionListener(this);
    m_SelectBtn = computil.getJButton("Se&lect");
    m_SelectBtn.addActionListener(this);
    m_ContBtn = computil.getJButton("Continue");
    m_ContBtn.addActionListener(this);
    m_ViewBtn = computil.getJButton("View");
    m_ViewBtn.addActionListener(this);
    m_ControlBar.setLayout( new FlowLayout() );
    m_ControlBar.add( m_SelectBtn );
    m_ControlBar.add( m_ViewBtn );
    m_ControlBar.add( m_ContBtn );
    m_ControlBar.add( m_CancelBtn );
    m_bUseControlBar = true;
  }

  public WorkRec showResults(Source srcs[], boolean bAlsoLocal, String sSearchKey
    ,boolean bExactLocalOnly, String title, iiipanel parent,boolean isVendAWSSelected)
  {
    setAllowBrowse(true);
    getILSModel().enableAllowView(true);
    getILSModel().enableAllowEdit(false);
    getILSModel().setAllowEditAny(false);
    getILSModel().setAllowCreateAny(false);
    getILSModel().setAllowSelectRectype(RecordType.BIB, true);
    setViewOnly(true,false);
    setViewOnlyHolds(true);
    setInitialTab(tabpanel.RECORD_SUMMARY);
    setEnableSearch(false);
    setCanToggleMode(false);
    getBibPanel().getBrowse().setMode(BrowseMode.VENDORWS);
    // With exact local matching, the local browse is capped at one hit.
    if(bExactLocalOnly)
    {
      getBibPanel().getBrowse().setMaxLocalHits(1);
    }
    getBibPanel().getBrowse().setSubmitOnOneHit(false);
    // When local results are also wanted, the key becomes the default search; otherwise it is only
    // placed in the search field after startPanel.
    if( bAlsoLocal )
    {
      setDefaultSearch(sSearchKey);
    }
    else
    {
      setDefaultSearch(null);
    }
    getILSModel().enableAutoFire(false);
    setPrimaryLinkType(RecordType.ALL);
                   
    // The listener must be registered before the dialog opens so it can catch the USE event that
    // closes it.
    BrowseResultRecordListener bml = new BrowseResultRecordListener();
    addRecordListener(bml);
    getBibPanel().getBrowse().setSubmitHandler(this);
    getBibPanel().getBrowse().setSelectionHandler(this);
    getBibPanel().startPanel();
    if (!bAlsoLocal) 
      getBibPanel().getBrowse().setSearchKey( sSearchKey );
    if( m_bUseControlBar )
      getBibPanel().getBrowse().add( m_ControlBar, "North" );

    getBibPanel().getBrowse().appendToTable(srcs,isVendAWSSelected);
    getBibPanel().setDefaultSearch(null);
    // Once this returns, bml holds the chosen record, or null if the dialog closed through
    // Continue or Cancel.
    showDialog( parent, null, title, title );
    // Removing the listener before re-firing USE keeps that event from reaching bml and calling
    // closeDialog again.
    removeRecordListener(bml);
    // 13: federated record chosen
    fireRecordEvent( new recordevent(this, recordevent.USE
      , bml.im_Record, bml.im_entry) );
    return bml.im_Record;
  }

  /**
   * Returns a SELECTED event with the fetched record for rows that are IndexEntry, and null for
   * any other row.
   */
  public recordevent handleSelection( int row )
  {
    browse br = getBibPanel().getBrowse();
    indexelement elem = br.getModel().getEntry(row);
    if( elem instanceof IndexEntry )
    {
      Source src = (( IndexEntry )elem).getSource();
      WorkRec rec = src.getRecord(( IndexEntry ) elem);
      // 3: view record
      return new recordevent( br, recordevent.SELECTED, rec );
    }
    return null;
  }

  /**
   * Fires USE for an IndexEntry row, which bml turns into closing the dialog, and returns true;
   * any other row returns false.
   */
  public boolean handleSubmit( int row )
  {
    browse br = getBibPanel().getBrowse();
    indexelement elem = br.getModel().getEntry(row);
    if( elem instanceof IndexEntry )
    {
      Source src = (( IndexEntry )elem).getSource();
      WorkRec rec = src.getRecord(( IndexEntry ) elem);
      fireRecordEvent(new recordevent(this, recordevent.USE
        , rec, elem) );
      return true;
    }
    return false;
  }

  private class BrowseResultRecordListener implements recordlistener
  {
    WorkRec im_Record;
    IndexEntry im_entry;

    public void recordAction(recordevent e)
    {
      if (e.getID() == recordevent.USE)
      {
        im_Record = e.getRecord();
        // The cast holds for the USE event fired by handleSubmit, whose data is always the
        // IndexEntry row.
        im_entry = ( IndexEntry ) e.getData();
        closeDialog();
      }
    }
  }

  /**
   * Continue and Cancel both close the dialog, but only Cancel fires event 12; neither sets a
   * record.
   */
  public void actionPerformed( ActionEvent e )
  {
    if( e.getSource() == m_ContBtn
      || e.getSource() == m_CancelBtn )
    {
      if( e.getSource() == m_CancelBtn )
      {
        // 12: federated search cancelled
        fireRecordEvent(new recordevent(this, 12));
      }
      closeDialog();
    }
    if( e.getSource() == m_ViewBtn )
    {
      // View runs the action registered under "ILSView" for the bib panel.
      iiiaction action = (iiiaction) iiiactionmanager.getManager(getBibPanel())
        .getAction("ILSView");
      action.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "") );
    }
    if( e.getSource() == m_SelectBtn )
    {
      // Select does not close the dialog itself; it submits the currently selected browse row.
      getBibPanel().getBrowse().submitRow(getBibPanel().getBrowse().getSelectedRow());
    }
  }
}
