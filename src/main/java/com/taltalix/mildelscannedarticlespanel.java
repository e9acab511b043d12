package com.taltalix;

import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
*
*****************************************************************************<p>
* Delete Scanned Articles panel.
*
*****************************************************************************
*/
public class mildelscannedarticlespanel extends iiipanel implements
recordlistener
{
  /**
   * The string translation class instance
   */
  private milstring m_String = milstring.getInstance();
  
  /**
  * The protocol object for message passing to the milres daemon.
  */
  private milresvprotocol m_Milresvproto = new milresvprotocol();
  
  /**
   * The panel for the number input
   */
  private milresvrangepanel m_RangePanel;
  
  /**
   * The panel containing the bib table
   */
  private milresvcoursebibtablepanel m_BibTable;
  
  /**
   * The course list viewer panel
   */
  private milresvcourselistpanel m_ViewCoursesPanel;
  
/**
* Flag that indicates whether this panel has been initialized.
*/
private boolean m_bInitialized = false;

// ****************************************************************************
// ** Member Functions
// ****************************************************************************

/**
*****************************************************************************<p>
* Constructs the panel.
*
*****************************************************************************
*/
public mildelscannedarticlespanel ()
{
  super (new BorderLayout ());
  setPanelName ("DeleteScannedArticlePanel");  
  
  m_RangePanel = new milresvrangepanel();
  m_BibTable = new milresvcoursebibtablepanel();
  m_BibTable.startPanel();
  
  m_RangePanel.addRecordListener(this);
  m_BibTable.addRecordListener(this);
} // constructor mildelscannedarticlespanel ()

/**
*****************************************************************************<p>
* Packs the panel.
*****************************************************************************
*/
public void pack ()
{
  // pack can be called more than once. This guard makes sure the split pane is built and added
  // only once, so the layout never gets a second copy.
  if (m_bInitialized)
  {
    return;
  } // if
  
  m_RangePanel.pack();
  m_BibTable.pack();
  
  iiisplitpane sp = new iiisplitpane(JSplitPane.VERTICAL_SPLIT,
      m_RangePanel, m_BibTable);
  // The range panel gets 30% of any extra height and the bib table gets the remaining 70%.
  sp.setResizeWeight(0.3);
  
  add(sp, BorderLayout.CENTER);
  m_bInitialized = true;
} // pack ()

/**
*****************************************************************************<p>
* Resets the panel.
*****************************************************************************
*/
public void reset ()
{
  m_RangePanel.reset();
  m_BibTable.clearTable();
} // reset ()

/**
*****************************************************************************<p>
* Requests the focus for this panel and passes it on to the range panel.
* This method is overridden from {@link Component#requestFocus()}.
*****************************************************************************
*/
public void 
requestFocus ()
{
  super.requestFocus();
  // The range panel asks for focus last, so keyboard input lands in its number field rather than
  // on the outer panel.
  m_RangePanel.requestFocus();
} // requestFocus

/**
*****************************************************************************<p>
* Sets up all the actions that this component supports.
*****************************************************************************
*/
public void
setupActions (iiiactionmanager actionMgr)
{
  m_RangePanel.setupActions(actionMgr);
  m_BibTable.setupActions(actionMgr);
} // setupActions

/**
*****************************************************************************<p>
* Removes all the actions that this component supports.
*****************************************************************************
*/
public void
removeActions (iiiactionmanager actionMgr)
{
  m_RangePanel.removeActions(actionMgr);
  m_BibTable.removeActions(actionMgr);
} // removeActions

/**
*****************************************************************************<p>
* on->SUBMIT_RANGE.  Submit range panel submit range event.
*****************************************************************************
*/
private void
onSubmitRange (recordevent e)
{
  /*
   * Send a call to milres to get the information for the BIBs in the range
   */
  busyCursor();
  // The range panel sends the entered range as a String, and it is passed to the server unchanged.
  String range = (String)e.getData();
  Object obj = m_Milresvproto.getScannedArticles(range);
  unbusyCursor();
  // Any result that is not a Hashtable counts as a failure, and its string form is shown after the
  // error text.
  if (!(obj instanceof Hashtable))
  {
    milmsgbox dlg = new milmsgbox("Error");
    dlg.addMessage(m_String.getString("The server query failed:  ") + obj);
    dlg.showDialog(this);
    return;
  } // if
  
  Hashtable ht = (Hashtable)obj;
  Vector v = (Vector)ht.get("bib_recnum");
  // An empty record list clears the table, so rows from an earlier range do not stay on screen
  // next to the error.
  if (v.size() == 0)
  {
    milmsgbox dlg = new milmsgbox("Error");
    dlg.addMessage(m_String.getString("No bib records were found with the " +
        "specified search criteria."));
    dlg.showDialog(this);
    
    m_BibTable.clearTable();
  }
  else
  {
    m_BibTable.loadTable(ht);
  }
} // onSubmitRange ()

/**
*****************************************************************************<p>
* on->DELETE_RECORD on bib table.
*****************************************************************************
*/
private void
onBibTableRecordDelete (recordevent e)
{
  // The bib table sends the record numbers of the selected rows. Later, the server's removal list
  // refers to positions in this array.
  String[] bibRecnumList = (String[])e.getData();
  
  /*
   * If there is no bib record num array, just return.
   */
  if (bibRecnumList == null)
  {
    return;
  } // if
  
  /*
   * Get the confirmation for deleting article data
   */
  JPanel p = new JPanel(new BorderLayout());
  JRadioButton delArticleOnlyButton = computil.getJRadioButton(m_String.getString(
      "Delete &articles only, keeping BIBLIOGRAPHIC record"));
  JRadioButton delBothButton = computil.getJRadioButton(m_String.getString(
      "Delete articles and &BIBLIOGRAPHIC and attached ITEM records"));
  ButtonGroup bg = new ButtonGroup();
  bg.add(delArticleOnlyButton);
  bg.add(delBothButton);
  p.add(delArticleOnlyButton, BorderLayout.NORTH);
  p.add(delBothButton, BorderLayout.SOUTH);
  // Exactly one option is selected at a time, and the safer article-only option starts selected.
  delArticleOnlyButton.setSelected(true);
  milmsgbox dlg = new milmsgbox("Question", milmsgbox.YESORNO_DIALOG);
  dlg.changeOptButton("&OK", 0);
  dlg.changeOptButton("&Cancel", 1);
  // Focus starts on Cancel (index 1), so pressing Enter straight away does not confirm the delete.
  dlg.setInitFocusButton(1);
  dlg.addObjElement(p);
  Integer retval = (Integer)dlg.showDialog(this);
  // Only OK (index 0) goes on. Cancel or closing the dialog returns without changing anything.
  if (retval.intValue() != 0)
  {
    return;
  } // if
  
  /*
   * Get the confirmation yet again
   */
  dlg = new milmsgbox(milmsgbox.YESORNO_DIALOG);
  dlg.addMessage(m_String.getString("Are you sure?"));
  JButton noButton = computil.getJButton("&No");
  dlg.changeOptButton(noButton, 1);
  // No is both the default and the focused button, so a reflexive Enter cancels here too.
  dlg.setDefaultButton(noButton);
  dlg.setInitFocusButton(1);
  retval = (Integer)dlg.showDialog(this);
  if (retval.intValue() != 0)
  {
    return;
  } // if
  
  /*
   * Ask for authorization
   */
  HashSet functions = new HashSet(8);
  // These five functions are needed for any delete.
  functions.add(authfunc.getFunction(101));
  functions.add(authfunc.getFunction(104));
  functions.add(authfunc.getFunction(192));
  functions.add(authfunc.getFunction(195));
  functions.add(authfunc.getFunction(196));
  if (delBothButton.isSelected())
  {
    // Deleting bib and item records as well needs three more functions on top of the five.
    functions.add(authfunc.getFunction(105));
    functions.add(authfunc.getFunction(106));
    functions.add(authfunc.getFunction(108));
  } // if
  // A null result stops the delete before any request reaches the server.
  if (user.getCurrentUser().getAuthorization(functions, this) == null)
  {
    return;
  } // if
  
  /*
   * Send a call to milres to delete each of the BIBs
   */
  busyCursor();
  Hashtable ht = m_Milresvproto.deleteScannedArticles(bibRecnumList, 
      delBothButton.isSelected());
  unbusyCursor();
  // The type under "message" depends on the status. It is a String on failure and a Vector of
  // per-record messages on success.
  String status = (String)ht.get("status");
  if (!status.equals("ok"))
  {
    dlg = new milmsgbox("Error");
    String msg = (String)ht.get("message");
    dlg.addMessage(m_String.getString("The server query failed:  ") + msg);
    dlg.showDialog(this);
    return;
  } // if
  Vector messages = (Vector)ht.get("message");
  dlg = new milmsgbox("Status");
  p = new JPanel(new BorderLayout());
  JList list = new JList(messages);
  list.setVisibleRowCount(5);
  p.add(new JScrollPane(list), BorderLayout.CENTER);
  dlg.addObjElement(p);
  // The placeholder goes into the same vector the list was built on, before the dialog is shown.
  if (messages.size() == 0)
  {
    messages.addElement(m_String.getString("No errors were reported."));
  } // if
  dlg.showDialog(this);
  // Each entry is a position in bibRecnumList, not a table row. For example, entry "2" removes the
  // row whose column 1 equals bibRecnumList[2].
  Vector bibrecRemovalList = (Vector)ht.get("bibrec_removal_list");
  miltable t = m_BibTable.getTable();
  // The selection is cleared before rows are removed, so it cannot point at rows that no longer
  // exist.
  t.clearSelection();
  miltablemodel tm = (miltablemodel)t.getModel();
  for (Enumeration rows = bibrecRemovalList.elements();
      rows.hasMoreElements(); )
  {
    int index;
    try
    {
      index = Integer.parseInt(rows.nextElement().toString());
    }
    catch (NumberFormatException f)
    {
      //non-number returned in remove_list...ignore
      continue;
    } // try-catch

    // remove the table row holding the deleted bib record number
    int rowCount = tm.getRowCount();
    for (int i = 0; i < rowCount; i++)
    {
      // Column 1 of the bib table holds the bib record number.
      String value = tm.getValueAt(i, 1).toString();
      String recnum = bibRecnumList[index];
      if (value.equals(recnum))
      {
        tm.removeRow(i);
        // Only the first matching row is removed. Stopping here also keeps i from running up to
        // rowCount, which is one too high after a removal.
        break;
      }
    } // for 
  } // for
  // The table is refreshed once, after all removals are done.
  t.revalidate();
  t.repaint();
} // onBibTableRecordDelete ()

/**
*****************************************************************************<p>
* on->VIEW_RECORD on bib table.
*****************************************************************************
*/
private void
onBibTableRecordView (recordevent e)
{
  RecordID recID = e.getRecordID();
  // A BIB record ID opens the bib viewer. Any other event that carries a Vector is treated as a
  // list of course record IDs.
  if (recID != null && recID.getRecordType() == RecordType.BIB)
  {
    doViewBib(recID);
  }
  else
  {
    Object data = e.getData();
    if (data instanceof Vector)
    {
      doViewCourses((Vector)data);
    } // if
  } // if
} // onBibTableRecordView ()

/**
*****************************************************************************<p>
* Do view of the BIB.
*****************************************************************************
*/
private void
doViewBib (RecordID recID)
{
  /*
   * Create the view panel
   */
  ShowRecord showRecord = new ShowRecord();
  showRecord.setSelectMode(false);
  showRecord.setAllowBrowse(false);
  // The viewer is read-only, so records cannot be changed from this screen.
  showRecord.setViewOnly(true, true);
  showRecord.setViewOnlyHolds(true);
  showRecord.setSummaryHideButtons(true);
  showRecord.setPrimaryLinkType(RecordType.ITEM);
  showRecord.setInitialTab(tabpanel.RECORD_SUMMARY);
  // Course records cannot be created from inside this viewer.
  showRecord.getILSModel().setAllowCreateRectype(RecordType.COURSE, false);
  
  /*
   * Load the record
   */
  WorkRec rec = WorkRec.getRecord(this, recID, RecordOp.READ);
  RecordStatus status = rec.load();
  if (status.isError())
  {
    milmsgbox errorDlg = new milmsgbox("Error");
    errorDlg.addMessage(status.getMessage());
    errorDlg.showDialog(this);
    rec.close();
    return;
  } // if
  
  showRecord.showDialog(this, rec, m_String.getString("View Bib"));
  // The record is closed only after the modal view dialog returns.
  rec.close();
} // doViewBib ()

/**
*****************************************************************************<p>
* Do view of the courses.
*****************************************************************************
*/
private void
doViewCourses (Vector courseRecidList)
{
  /*
   * First time through, create the course list viewer panel
   */
  if (m_ViewCoursesPanel == null)
  {
    m_ViewCoursesPanel = new milresvcourselistpanel();
    m_ViewCoursesPanel.addRecordListener(this);
  } // if
  
  /*
   * Create a dialog, set the courses, and show.
   */
  iiidialog dlg = m_ViewCoursesPanel.createDialog(getTopLevelFrame());
  m_ViewCoursesPanel.setCourseRecordList(courseRecidList);
  dlg.setVisible(true);
} // doViewCourses ()

/**
*****************************************************************************<p>
* on->PRINT_TABLE on bib table.
*****************************************************************************
*/
private void
onBibTablePrint (recordevent e)
{
  Object data = e.getData();
  // Print events that do not carry a miltable are ignored.
  if (!(data instanceof miltable))
  {
    return;
  } // if
  miltablemodel model = (miltablemodel)((miltable)data).getModel();
  
  /*
   * Print the table
   */
  Vector header = new Vector(2);
  header.add("List of Scanned Articles:  Range " + m_RangePanel.getRangeString());
  header.add(new Date().toString());
  
  milprinter printer = milprinter.getStandardPrinter();
  
  // For a local printer, the user picks the printer first. Cancelling stops printing, and the
  // chosen printer is saved as the current one.
  if (printer.isLocalPrinter())
  {
    if (!printer.getPrinter().select(printer, null, true))
    {
      return;
    } // if
    PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(),
        printer.getLocalPrinter());
  }
  // Forty-column printers get the narrow layout, and all other printers get the wide one.
  PrintDoc doc = printer.isFortyColumnPrinting() ? 
      model.createNarrowPrintDoc(header) : model.createWidePrintDoc(header);
  doc.setCharacterMargin(1);
  printer.print(doc, false);
} // onBibTablePrint ()

/**
*****************************************************************************<p>
* on->PRINT on course view panel.
*****************************************************************************
*/
private void
onViewCoursesPanelPrint (recordevent e)
{
  miltable bibListTable = m_BibTable.getTable();
  // This assumes a row in the bib table is selected. Columns 4, 5 and 6 supply the author, the bib
  // title and the article title for the header.
  int selectedRow = bibListTable.getSelectedRow();
  miltablemodel bibListTableModel = 
      (miltablemodel)bibListTable.getModel();

  String author = (String)bibListTableModel.getValueAt(selectedRow, 4);
  String bibTitle = (String)bibListTableModel.getValueAt(selectedRow, 5);
  String articleTitle = (String)bibListTableModel.getValueAt(selectedRow, 6);

  // The event data is the course table from the course viewer panel.
  miltablemodel model = 
      (miltablemodel)((miltable)e.getData()).getModel();
  
  /*
   * Print
   */
  Vector header = new Vector(2);
  header.add("List of Courses for Article \"" + author + " / " + bibTitle + 
      " (" + articleTitle + ")\"");
  header.add(new Date().toString());
  milprinter prt = milprinter.getStandardPrinter();
  PrintDoc doc = prt.isFortyColumnPrinting() ?
      model.createNarrowPrintDoc(header) : model.createWidePrintDoc(header);
  doc.setCharacterMargin(1);
  prt.print(doc, false);
} // onViewCoursesPanelPrint ()

/**
*****************************************************************************<p>
* Handles record event from the range panel.  This method is called when
* some event on the range panel causes a record action to fire.
*****************************************************************************
*/
private void
onRangePanelRecordAction (recordevent e)
{
  switch (e.getID())
  {
  // Only event ID 0 from the range panel is acted on, and all others are ignored.
  case recordevent.SUBMIT:
    onSubmitRange(e);
    break;
  default:
    break;
  } // switch
} // onRangePanelRecordAction ()

/**
*****************************************************************************<p>
* Handles record event from the bib table.  This method is called when
* some event on the bib table causes a record action to fire.
*****************************************************************************
*/
private void
onBibTableRecordAction (recordevent e)
{
  switch (e.getID())
  {
  case recordevent.VIEW:
    onBibTableRecordView(e);
    break;
  case recordevent.DELETE:
    onBibTableRecordDelete(e);
    break;
  case recordevent.PRINT:
    onBibTablePrint(e);
    break;
  default:
    break;
  } // switch
} // onBibTableRecordAction ()

/**
*****************************************************************************<p>
* Handles record event from the course viewer panel.  This method is called when
* some event on the course viewer panel causes a record action to fire.
*****************************************************************************
*/
private void
onViewCoursesPanelRecordAction (recordevent e)
{
  switch (e.getID())
  {
  case recordevent.PRINT:
    onViewCoursesPanelPrint(e);
    break;
  default:
    break;
  } // switch
} // onViewCoursesPanelRecordAction ()

/**
*****************************************************************************<p>
* Implements {@link recordlistener#recordAction(recordevent)} method to handle
* record action fired from a component source.  See {@link recordlistener}
* for a description of the defined record actions.
*****************************************************************************
*/
public void
recordAction (recordevent e)
{
  // Events are routed by comparing the source object's identity. Before the course panel exists,
  // its field is null and simply never matches.
  Object src = e.getSource();
  
  /*
   * Delegate to the correct handler for processing based on the source of
   * the event
   */
  if (src == m_RangePanel)
  {
    onRangePanelRecordAction(e);
  }
  else if (src == m_BibTable)
  {
    onBibTableRecordAction(e);
  }
  else if (src == m_ViewCoursesPanel)
  {
    onViewCoursesPanelRecordAction(e);
  } // if
} // recordAction ()

} // class mildelscannedarticlespanel
