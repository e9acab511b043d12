/*
 * Runs a browse for index entries and shows a brief bib display above the browse list; the search
 * text comes from a given target or from a field's content with some subfields stripped. Selecting
 * an entry updates the bib display, and submitting one opens an InnAuthVerificationDialog for that
 * entry. While that dialog is shown, this object listens for its MODIFIED_HEADING event, which
 * hides the browse dialog and marks that the caller should return to its record. The
 * headings-report flag and bib record ID stored here are copied into each verification dialog.
 * getInstance hands out a single shared instance, so these settings carry over between searches
 * until changed.
 */
package com.taltalix;

import com.taltalix.browse2.BasicBrowseTableModel;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.browse2.DefaultZ39Handler;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

public class InnAuthSearcher implements recordlistener, iiieventlistener
{
  protected EventListenerList listenerList = new EventListenerList();
  private browse m_browse;
  private bibBriefDisplay m_BibDisplay;
  private iiidialog m_dialog = null;
  private Container m_parent;
  private VarField m_fld;
  private InnAuthVerificationDialog m_innauthDialog = null;
  private DefaultZ39Handler m_handler;
  private milz39 m_milz39;
  /**
   * Set when a verification dialog reports MODIFIED_HEADING, and read by callers through
   * isReturnToRec after doSearch returns. Nothing in this class sets it back to false.
   */
  private boolean m_bReturnToRec = false;
// true if the INN-Auth search is opened from the Headings Reports search list;
// in this case, if the user saves a record or updates/saves a record by editing or selecting
// a return heading from INN-Auth, the associated bib rec is also updated
  private boolean m_bIsHeadRptEntry = false;
  /**
   * ID of the bib record that the verification dialog opens and updates when headings-report mode
   * is on; copied into each dialog on submit.
   */
  private RecordID m_HeadRptRecID;
  /**
   * Shared instance returned by getInstance, built with no parent, which getInstance replaces on
   * every call. Because it is shared, callers should set the headings-report flag and record ID
   * before each search rather than rely on earlier values.
   */
  private static InnAuthSearcher m_searcher =
    new InnAuthSearcher(null);
    

  public InnAuthSearcher(Container parent)
  {
    m_parent = parent;
  }


  public static InnAuthSearcher getInstance(Container parent)
  {
    m_searcher.m_parent = parent;
    return m_searcher;
  }


  /**
   * Builds a fresh browse for each call, reuses the bib display and shows the dialog; after
   * setVisible returns it undoes the registrations made here. A target of two or more characters
   * becomes the search text; an empty or one-character target falls back to the field's content
   * passed through removeSubflds.
   */
  public void doSearch(String sTarget, VarField fld)
  {
    boolean bSetIndex = false;
    m_browse = new browse(RecordType.getBrowsableTypes());
    m_browse.setMode(browse.useINNViewSearchConnection() ?
                             BrowseMode.INNVIEW : BrowseMode.INNAUTH);
    ILSModel model = new ILSModel();
    model.setAllowCreateAny(false);
    model.setDisplayInnAuthBtn(false);
    m_browse.setILSModel(model);
    m_browse.setEnableIndexList(false);
    m_browse.setCanToggleMode(false);
    m_browse.setRectypes(RecordType.getBrowsableTypes());
    m_browse.setSelectedItem("s");
    m_browse.setSubmitOnOneHit(false);

    // The bib display is created once and reused by later searches; the removeAll calls at the end
    // detach it from this search's split pane.
    if (m_BibDisplay == null)
    {
      m_BibDisplay = new bibBriefDisplay(ResourceModel.createModel());
      m_BibDisplay.startPanel();
    }

    m_fld = fld;
    iiisplitpane splitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT,
                                              m_BibDisplay, m_browse);
    // Leaves 180 pixels for the bib display above the browse list.
    splitPane.setDividerLocation(180);

    iiipanel panel = new iiipanel(new BorderLayout());
    panel.add(splitPane);

    if (sTarget.length() > 1)
    {
      m_browse.setSearchText(sTarget);
    }
    else
    {
      m_browse.setSearchText(removeSubflds(m_fld.getContent()));
    }

    m_BibDisplay.getDisplayRec().setVisibleViewRecord(false);
    m_BibDisplay.getDisplayRec().setShowEditBibRecordActn(false);
    m_dialog = new iiidialog(panel, iiiframe.getIiipanelParent(m_parent),
                             "Select Entry", true);
    m_dialog.setSearchPanel(m_browse.getBrowseSearchPanel());
    m_browse.resubmitSearch();
    m_browse.addRecordListener(this);
    if (m_dialog.getToolbar() == null)
    {
      m_dialog.setToolbar(new iiitoolbar());
    }

    iiiactionmanager actionMgr = iiiactionmanager.getManager(panel);
    iiiaction closeActn = new iiiaction("CloseWindow", "&Close", "Close",
                          "Close", "close_file.png") {
                          public void actionPerformed(ActionEvent e) {
                            if (m_dialog != null) {
                              m_dialog.setVisible(false);
                            }
                          }
                        };
    closeActn.putValue(Action.ACCELERATOR_KEY,
                       KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
    if (actionMgr != null)
    {
      m_browse.setupActions(actionMgr);
      m_BibDisplay.setupActions(actionMgr);
      actionMgr.add(iiiactionmanager.FILE_MENU, closeActn, true);
    }
    m_dialog.getModeLabel().setText("INN-View");
    m_dialog.setSize(1000, 800);
    m_dialog.setVisible(true);
    // Runs when setVisible returns and removes the actions and this record listener, so nothing
    // registered for this search stays on the manager or the browse.
    if (actionMgr != null)
    {
      m_browse.removeActions(actionMgr);
      m_BibDisplay.removeActions(actionMgr);
      actionMgr.remove(closeActn);
    }
    m_browse.removeRecordListener(this);
    splitPane.removeAll();
    panel.removeAll();
  }

  /**
   * Reacts to the browse list: SELECTED previews the entry's bib brief, SUBMIT opens the
   * verification dialog, and QUIT hides whichever dialogs exist.
   */
  public void recordAction(recordevent e)
  {
    switch (e.getID())
    {
      case recordevent.SELECTED:
// display bib brief while entries are being browsed
        m_BibDisplay.setRecord(e.getRecord(), true);
        break;
      case recordevent.SUBMIT:
        m_BibDisplay.setRecord(e.getRecord(), true);
// open the INN-Auth Verification dialog for the selected entry
        int selRow = m_browse.getSelectedRow();

        BasicBrowseTableModel model = m_browse.getModel();
        WorkRec rec =
          m_browse.createINNViewRecord(model.getEntry(selRow));
        m_innauthDialog = new InnAuthVerificationDialog(m_browse);
        m_innauthDialog.setRecordData(m_fld, rec);
        m_innauthDialog.setIsHeadingsReportEntry(m_bIsHeadRptEntry);
        m_innauthDialog.setHeadRptRecID(m_HeadRptRecID);
        // This listener is attached only while the verification dialog is shown, so its
        // MODIFIED_HEADING reaches processiiievent. The temporary record built from the entry is
        // closed once show returns.
        m_innauthDialog.getWorkPanel().addIIIEventListener(this);
        m_innauthDialog.show();
        m_innauthDialog.getWorkPanel().removeIIIEventListener(this);
        rec.close();  // get rid of it
        break;
      case recordevent.QUIT:
// a close was requested: hide both dialogs
        if (m_innauthDialog != null)
        {
          m_innauthDialog.hide();
        }
        if (m_dialog != null)
        {
          m_dialog.setVisible(false);
        }
        break;
    }
  }


  /**
   * Only MODIFIED_HEADING is handled: the browse dialog is hidden and isReturnToRec will report
   * true.
   */
  public void processiiievent(iiievent e)
  {
    int id = e.getId();
    switch (id)
    {
      case InnAuthVerificationDialog.MODIFIED_HEADING:
        if (m_dialog != null)
        {
          m_dialog.setVisible(false);
        }
        m_bReturnToRec = true;
        break;
    }
  }


  public void addRecordListener(recordlistener l)
  {
    listenerList.add(recordlistener.class, l);
  }

  public void removeRecordListener(recordlistener l)
  {
    listenerList.remove(recordlistener.class, l);
  }

  /**
   * EventListenerList stores pairs of listener class and listener, so the loop steps by two from
   * the end and listeners added last are notified first. The value at i+1 is the listener for the
   * class at i.
   */
  public void fireRecordEvent(recordevent e)
  {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == recordlistener.class)
      {
        ((recordlistener)listeners[i+1]).recordAction(e);
      }
    }
  }

  public void setHeadRptRecID(RecordID recID)
  {
    m_HeadRptRecID = recID;
  }

  public void setIsHeadingsReportEntry(boolean bIsHeadRptEntry)
  {
    m_bIsHeadRptEntry = bIsHeadRptEntry;
  }


  public boolean isReturnToRec()
  {
    return m_bReturnToRec;
  }

  /**
   * Removes the |5, |6, |i, |w and |z subfields, each with its content up to the next delimiter or
   * the end. It then turns each remaining delimiter and its code into a space. Example:
   * "|aSmith|5xx|dJohn" becomes "|aSmith|dJohn", then "Smith|dJohn", then "Smith John".
   */
  private String removeSubflds(String field)
  {
    int nInd;
    String sBegin, sEnd;
    int nNextPos;
    while ((nInd = field.indexOf("|5")) !=  -1)
    {
      // Searching from nInd+1 skips the delimiter just found; with no later delimiter, the rest of
      // the string is cut off.
      nNextPos = field.indexOf('|', nInd + 1);
      if (nNextPos != -1)
      {
        sEnd = field.substring(nNextPos);
        field = field.substring(0, nInd).concat(sEnd);
      }
      else
        field = field.substring(0, nInd);
    }

    while ((nInd = field.indexOf("|6")) !=  -1)
    {
      nNextPos = field.indexOf('|', nInd + 1);
      if (nNextPos != -1)
      {
        sEnd = field.substring(nNextPos);
        field = field.substring(0, nInd).concat(sEnd);
      }
      else
        field = field.substring(0, nInd);
    }

    while ((nInd = field.indexOf("|i")) !=  -1)
    {
      nNextPos = field.indexOf('|', nInd + 1);
      if (nNextPos != -1)
      {
        sEnd = field.substring(nNextPos);
        field = field.substring(0, nInd).concat(sEnd);
      }
      else
        field = field.substring(0, nInd);
    }

    while ((nInd = field.indexOf("|w")) !=  -1)
    {
      nNextPos = field.indexOf('|', nInd + 1);
      if (nNextPos != -1)
      {
        sEnd = field.substring(nNextPos);
        field = field.substring(0, nInd).concat(sEnd);
      }
      else
        field = field.substring(0, nInd);
    }

    while ((nInd = field.indexOf("|z")) !=  -1)
    {
      nNextPos = field.indexOf('|', nInd + 1);
      if (nNextPos != -1)
      {
        sEnd = field.substring(nNextPos);
        field = field.substring(0, nInd).concat(sEnd);
      }
      else
        field = field.substring(0, nInd);
    }

    // A delimiter at index 0 is dropped with its code and no space is added, so the text does not
    // start with a blank. Math.min keeps the index in range for a trailing lone delimiter, e.g.
    // "abc|" becomes "abc ".
    while ((nInd = field.indexOf("|")) !=  -1)
    {
      if (nInd != 0)
      {
        sBegin = field.substring(0,nInd);
        sEnd = field.substring(Math.min(nInd + 2, field.length()));
        field = sBegin.concat(" ").concat(sEnd);
      }
      else
        field = field.substring(Math.min(nInd + 2, field.length()));
    }
    return field;
  }

}
