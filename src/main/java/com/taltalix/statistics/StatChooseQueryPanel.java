/*
 * Swing panel that lists saved statistics queries from the shared StatTopModel singleton and lets
 * the user edit, start, copy, rename, delete, print, run or schedule them. The table is built on
 * that same model, so model calls such as deleteSingleRowNoFire or setDataRow change what it
 * shows, and dataModelUpdated repaints it. The layout is built lazily by jbInit on the first
 * tabDisplayed call, which also registers a StatEventListener that repaints the table and shows or
 * clears a status-bar loading message. Running a query goes through doAccumulationNow, which
 * writes a hidden copy of the query and a result-file row, then starts the background accumulation
 * and asks the model to switch tabs.
 */
package com.taltalix.statistics;

import com.taltalix.BasicTable;
import com.taltalix.SierraTitleButtons;
import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class StatChooseQueryPanel extends iiipanel implements MouseListener {

  private BasicTable m_ChooseQueryTable;
  private StatTopModel m_statTopModel;
  private StatEventListener m_StatListener;
  private boolean m_bPacked = false;                                                        // layout built by jbInit()
  private boolean m_bTabDisplayed; // set by tabDisplayed() and tabNoLongerDisplayed()
  public static milstring m_String = milstring.getInstance();
  private JButton  m_jButtonEditQuery,
                   m_jButtonStartNew;

  private JButton m_jButtonRunSaved;
  private JButton m_jButtonSchedule;


  public final static int SAVED_QUERY_NAME         = 0;   // table column indexes
  public final static int SAVED_QUERY_INITIAL      = 1;
  public final static int SAVED_QUERY_CREATED      = 2;
  public final static int SAVED_QUERY_LAST_RUN     = 3;
  /**
   * Column holding the saved query id as a String; getSelectedQueryId and tabNoLongerDisplayed
   * parse it with new Integer.
   */
  public final static int SAVED_QUERY_ID_SAVEQ     = 4;
  public final static int SAVED_QUERY_MAX_COLS     = 5;  // count of columns


  /**
   * Only the model is set here; the table and buttons exist only after tabDisplayed has run
   * jbInit, so methods touching them need that call first.
   */
  public StatChooseQueryPanel() {
    this.m_statTopModel = StatTopModel.getInstance();
  }


  /**
   * The first call builds the layout and later calls only repaint the table; m_bPacked is set even
   * when jbInit throws, so the build is not attempted again.
   */
  public void tabDisplayed() {
    m_bTabDisplayed = true;
    if (! m_bPacked) {
      try {
        jbInit();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      m_bPacked = true;
    }
    else {
      dataModelUpdated();
    }
    m_statTopModel.set_bUseQueryInModel(true);
    // All four buttons follow the model's get_bAuth19 flag.
    enableButtons(m_statTopModel.get_bAuth19());
  }
  

  /**
   * Hands the current choice to the model when the tab is left: the id of the single selected row,
   * or -1 when no row or several rows are selected.
   */
  public void tabNoLongerDisplayed() {
    m_bTabDisplayed = false;
    if (m_ChooseQueryTable.getSelectedRowCount() != 1) {
      m_statTopModel.set_idSavedQuery(-1);
      return;
    }
    int iRow = m_ChooseQueryTable.getSelectedRow();
    String sID = (String) m_statTopModel.getValueAt(iRow, SAVED_QUERY_ID_SAVEQ);
    m_statTopModel.set_idSavedQuery((new Integer(sID)).intValue());
  }

  
  /**
   * Creates the four buttons, registers them as title buttons and places them in a grid (New Query
   * alone in row 0, column 1; Run Saved, Schedule and Edit in row 1, columns 0 to 2), then builds
   * the table with whole-row selection, shows the loading message and hooks the model listener.
   */
  private void jbInit() throws Exception {
    TitledBorder titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),m_String.getString("Run"));
    setLayout(new BorderLayout());
    JPanel jPanelRunQuery = new JPanel();
    jPanelRunQuery.setLayout(new GridBagLayout());               // panel for buttons
    jPanelRunQuery.setBorder(titledBorder);
    
    m_jButtonEditQuery = computil.getJButton("Edit &Query", 3.0);
    m_jButtonEditQuery.addActionListener(new ActionListener()     {
       public void actionPerformed(ActionEvent e)                 {
         jButtonEditQuery_actionPerformed(e);
       }
    });

    m_jButtonStartNew = computil.getJButton("&New Query", 3.0);
    m_jButtonStartNew.addActionListener(new ActionListener()     {
      public void actionPerformed(ActionEvent e)                 {
        jButtonStartNew_actionPerformed(e);
      }
    });

    m_jButtonRunSaved = computil.getJButton("&Run Saved Query", 3.0);
    m_jButtonRunSaved.addActionListener(new ActionListener()     {
      public void actionPerformed(ActionEvent e)                 {
        jButtonRunSaved_actionPerformed(e);
    }
    });

    m_jButtonSchedule = computil.getJButton("&Schedule Saved Query", 3.0);
    m_jButtonSchedule.addActionListener(new ActionListener() {
    
       public void actionPerformed(ActionEvent e)            {
          jButtonSchedule_actionPerformed(e);
       }
    });
    
    m_sierraTitleButtons.clear();
    setContentTitle("Saved Queries");
    m_sierraTitleButtons.add(new SierraTitleButtons(m_jButtonEditQuery, false));
    m_sierraTitleButtons.add(new SierraTitleButtons(m_jButtonStartNew, false));
    m_sierraTitleButtons.add(new SierraTitleButtons(m_jButtonRunSaved, false));
    m_sierraTitleButtons.add(new SierraTitleButtons(m_jButtonSchedule, false));
    
    jPanelRunQuery.add(m_jButtonEditQuery,
      new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 7, 0), 0, 0));

    jPanelRunQuery.add(m_jButtonStartNew,
      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  
    jPanelRunQuery.add(m_jButtonRunSaved,
      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 7, 0), 0, 0));


    jPanelRunQuery.add(m_jButtonSchedule,
      new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
	      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 20, 7, 20), 0, 0));


    m_ChooseQueryTable = new BasicTable(m_statTopModel);
    m_ChooseQueryTable.setRowHeightResizable(false);
    m_ChooseQueryTable.setCellSelectionEnabled(false);
    m_ChooseQueryTable.setColumnSelectionAllowed(false);
    m_ChooseQueryTable.setRowSelectionAllowed(true);
    m_ChooseQueryTable.addMouseListener(this);
    setLoadingResultsMessage();


    // Delete runs doDelete on the selection; Ctrl+Shift+D runs the selected query in debug mode,
    // but only when the model allows another result file.
    m_ChooseQueryTable.addKeyListener(new KeyAdapter() {
    public void keyReleased(KeyEvent e) {
       if(e.getKeyCode()== KeyEvent.VK_DELETE)
         doDelete();

       // Ctrl+Shift+D starts a debug accumulation
       if(e.getKeyCode() == KeyEvent.VK_D && KeyEvent.getKeyModifiersText(e.getModifiers()).equals("Ctrl+Shift")) {
          if (!m_statTopModel.okToAddResultFile())
             return;
          doAccumulationNow(null, true);
       }
       }});

   JScrollPane scrollPane = new JScrollPane(m_ChooseQueryTable);
   add(scrollPane, BorderLayout.CENTER);
   scrollPane.getViewport().add(m_ChooseQueryTable, null);
   // The listener is hooked last, after the table it repaints exists.
   setStatTopModel();
  }

  
  public void enableButtons(boolean b) {
    m_jButtonEditQuery.setEnabled(b);
    m_jButtonStartNew.setEnabled(b);
    m_jButtonRunSaved.setEnabled(b);
    m_jButtonSchedule.setEnabled(b);
  }


  public void setStatTopModel() {
    if (StatTopModel.getInstance() != null && m_StatListener != null) 
      m_statTopModel.removeStatEventListener (m_StatListener);
    // The listener is created and added only when none has been made yet; event id 13 repaints the
    // table, 14 shows the loading message only while this tab is displayed, 15 clears it, and
    // other ids are ignored.
    if (m_StatListener == null) {
       m_StatListener = new StatEventListener() {
         public void StatAction(StatEvent e)   {
           switch(e.getId()) {
               case 13: {
                 dataModelUpdated() ;
                 break;
               }
               case 14: {
                 if (m_bTabDisplayed)
                    setLoadingResultsMessage();
                 break;
               }

               case 15: {
                 clearLoadingResultsMessage();
                 break;
               }
                  default:
               break;
           }
         }};
       m_statTopModel.addStatEventListener (m_StatListener);
    }
  }


  /**
   * Puts the localized loading text in the results tray of the status bar found for this panel;
   * clearLoadingResultsMessage passes null to empty the tray.
   */
  private void setLoadingResultsMessage() {
    statusbar.getStatusBar(this).setResultsTray(m_String.getString("Loading saved queries..."));
  }
  
  public void clearLoadingResultsMessage() {
    statusbar.getStatusBar(this).setResultsTray(null);
  }


  public void dataModelUpdated() {   // called from the StatEventListener on a saved query data change
    m_ChooseQueryTable.revalidate();
    m_ChooseQueryTable.repaint();
  }



  /**
   * Deletes the selected saved queries after confirmation, refusing with a warning when nothing is
   * selected or the model is still loading in the background.
   */
  public void doDelete() { 
     boolean bAll = false;
     Integer iResult = new Integer(0);  // stuff an int in a Integer
     int [] iaSelRows = m_ChooseQueryTable.getSelectedRows();
     int iSelectedRowCnt = m_ChooseQueryTable.getSelectedRowCount();
     if (iSelectedRowCnt < 1) {
       milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
       mb.addMessage(m_String.getString("No lines are selected for deletion!"));
       mb.showDialog(this);
       return;
     }
     if (m_statTopModel.isBackgroundLoading()) {
       milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
       mb.addMessage(m_String.getString("Deletion not allowed while the queries are still loading!"));
       mb.showDialog(this);
       return;
     }
      
     // The StatSavedQuery objects are collected before anything is deleted, because each removal
     // shifts the indexes of later rows.
     Vector<StatSavedQuery> vSavedQueries = new Vector(); 
     for (int i=0; i<iaSelRows.length; i++)
        vSavedQueries.add((StatSavedQuery)m_statTopModel.getDataAtRow(iaSelRows[i]));

     // Deselecting each selected row leaves the selection empty before rows are removed.
     for (int j=0; j < m_ChooseQueryTable.getRowCount(); j++)
       if (m_ChooseQueryTable.isRowSelected(j))  // toggle the selection off
         m_ChooseQueryTable.changeSelection(j, 0, true, false);

     // Each model deletion moves later rows up one, so each index is reduced by the count already
     // deleted: with rows 4 and 6 both confirmed, model rows 4 and then 5 are removed; if row 4 is
     // declined, row 6 is removed as 6.
     int iNumDeleted = 0;                      // this will determine how much is subtracted from ultimate displayed row post-delete
    for (int i=0; i<iaSelRows.length; i++)  {
       StatSavedQuery oSSQ = vSavedQueries.elementAt(i);
       int idSavedQuery = oSSQ.get_idSavedQuery();

       // With several rows selected, the dialog offers All; choosing it sets bAll, so the
       // remaining rows are deleted without asking, while any answer other than Yes skips only the
       // current row.
       if (!bAll) {
          iResult = deleteConfirmation(idSavedQuery,iSelectedRowCnt);
         if (iResult == milmsgbox.ALL_INT)
           bAll = true;
       }

       if (bAll || iResult == milmsgbox.YES_INT) {
         oSSQ.deleteThisSavedQuery();
         // The saved query is deleted first, then its model row without an event; dataModelUpdated
         // repaints once after the loop.
         m_statTopModel.deleteSingleRowNoFire(iaSelRows[i] - iNumDeleted++);     //also updates the model

         System.out.println(m_String.getString("Statistics: idSavedQuery  #") + " " + idSavedQuery + ",  " + m_String.getString("has been deleted"));
       }
     }
     dataModelUpdated();
    // For rows 4 and 6 both deleted this gives min(4 - 2, max - 1) = 2, capped at the model's
    // getMaxSavedQueries minus one.
    int iRowToDisplay= Math.min(iaSelRows[0] - iNumDeleted, m_statTopModel.getMaxSavedQueries() - 1);  // scroll near the first deleted row
    m_ChooseQueryTable.scrollToCell( iRowToDisplay,  0, true);
  }


  /**
   * Copies the single selected query as a new displayable query, gated by
   * okToAddVisSavedQuery(false); ids below 1 stop here, covering the -1 returned for a wrong
   * selection count.
   */
  public void doCopy() {
    if (! m_statTopModel.okToAddVisSavedQuery(false))
       return;
    int idSQSrc = getSelectedQueryId(m_String.getString("copy"));  // validate selection-count/sourceid
    if (idSQSrc < 1)
       return;
    int iRow = m_ChooseQueryTable.getSelectedRow();      // row of source

    int iSQNew = m_statTopModel.copySavedQuery(iRow, true); // true == display by default
    System.out.println("Saved Query with idSavedQuery = " + idSQSrc + "  has been copied as " + iSQNew);
    // The selection is read again after the copy, and that row is then toggled off so the
    // selection does not stay on the source.
    iRow = m_ChooseQueryTable.getSelectedRow();          // revised row of source check
    if (iRow == -1)                                      // should not be possible, abort if so
       return;
        m_ChooseQueryTable.changeSelection(iRow, 0, true, false);
    // The copy is taken to be the last table row, which is scrolled into view.
    iRow = m_ChooseQueryTable.getRowCount()-1;           // new copy placed at end
    m_ChooseQueryTable.scrollToCell( iRow, 0, true);     //new line must be visible
  }


  /**
   * Renames the single selected query through a text dialog prefilled with its current name; a
   * null result leaves the name unchanged, and the table is repainted either way.
   */
  public void doRename() {
     int queryId = getSelectedQueryId(m_String.getString("rename"));
     if (queryId < 1)
        return;
     int iRow = m_ChooseQueryTable.getSelectedRow();
     String sName = m_ChooseQueryTable.getModel().getValueAt(iRow, SAVED_QUERY_NAME).toString();
     TextCopyDialog tcd = new TextCopyDialog(m_String.getString("Rename the Saved Query"), sName, getTopLevelFrame());
     TextCopyDialog.showDialog(this);
     String sInput = tcd.getString();
     if (sInput != null) {
       m_statTopModel.renameSavedQuery(iRow, sInput);
       // The id is read back from the same row only for the console log.
       int idSQSrc = (new Integer(m_ChooseQueryTable.getModel().getValueAt(iRow, SAVED_QUERY_ID_SAVEQ).toString())).intValue();
       System.out.println(m_String.getString("Saved Query with idSavedQuery") + " = " + idSQSrc + "  " + m_String.getString("has been renamed as") + "  '" + sInput + "'");
     }
     dataModelUpdated();
  }


  /**
   * After the model's okToAddResultFile check, passes the selected query's id to the model with
   * bUseQueryInModel set true, then requests top card 25.
   */
  void jButtonEditQuery_actionPerformed(ActionEvent e)   {    // opens the selected query for editing
     if (!m_statTopModel.okToAddResultFile())
        return;
     int idSavedQuery= getSelectedQueryId( m_String.getString("query"));
     if (idSavedQuery < 1)
       return;
     m_statTopModel.set_idSavedQuery(idSavedQuery);
     m_statTopModel.set_bUseQueryInModel(true);
     m_statTopModel.fireRequestTopCardChange(25);
  }


  /**
   * Both model checks must pass; bUseQueryInModel is set false here, while the edit button sets it
   * true before its own request.
   */
  void jButtonStartNew_actionPerformed(ActionEvent e) {        // bring up an empty query tab
    if (! m_statTopModel.okToAddVisSavedQuery(true))
      return;
    if (! m_statTopModel.okToAddResultFile())
       return;
    m_statTopModel.set_bUseQueryInModel(false);
    m_statTopModel.fireRequestFileTabChange(25);
  }


  void jButtonRunSaved_actionPerformed(ActionEvent e)    {    // immediately generate accumulation to new file tab
    if (! m_statTopModel.okToAddResultFile())
       return;
    doAccumulationNow(null,false);
  }


  /**
   * Returns the id of the single selected row, parsed from the ID column, or -1 after a warning
   * that gives how many rows are selected and ends with sMessageEnd; an id string that is not a
   * number makes new Integer throw NumberFormatException.
   */
  private int getSelectedQueryId(String sMessageEnd) {
    if (m_ChooseQueryTable.getSelectedRowCount() != 1)  {
       milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
       mb.addMessage(m_ChooseQueryTable.getSelectedRowCount() + " " + m_String.getString("lines are selected: A single line must be selected for a " + sMessageEnd));
       mb.showDialog(this);
       return -1;
    }
    int iRow = m_ChooseQueryTable.getSelectedRow();
    String sID = (String) m_statTopModel.getValueAt(iRow, SAVED_QUERY_ID_SAVEQ);
    return  (new Integer(sID)).intValue();
  }


   /**
    * With more than one selected row the dialog also offers All; the dialog result is cast to
    * Integer, and doDelete compares it with milmsgbox.YES_INT and ALL_INT.
    */
   private Integer deleteConfirmation(int idSavedQuery,int iCnt)  {
      String sMsg = m_String.getString("Delete Saved Query #") + " " + idSavedQuery + "?";
      milmsgbox mb;
      if (iCnt > 1)
        mb = new milmsgbox(milmsgbox.YESORNOORALL_DIALOG);
      else
        mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);
      mb.addMessage(sMsg);
      return (Integer) mb.showDialog(this);
   }


   public void mouseClicked(MouseEvent e) {               //start background run on double click
      if (((e.getModifiers() & InputEvent.BUTTON1_MASK ) != 0) ) {  // left button was clicked
         // Runs only on a left double click with exactly one selected row and the get_bAuth19 flag
         // set, the same flag that enables the buttons.
         if (e.getClickCount() == 2) 
            if (m_ChooseQueryTable.getSelectedRowCount() == 1)
               if (m_statTopModel.get_bAuth19())   
                 doAccumulationNow(null, false);
      }
   }


   public void mouseExited(MouseEvent e) {}
	
	public void mouseEntered(MouseEvent e) {}
	
	public void mouseReleased(MouseEvent e) {}
 	
	public void mousePressed(MouseEvent e) {}
   
  
  // if previous statResultsFile exists, we're rescheduling/reviewing things
  private void doAccumulationNow(StatResultFile oSRF, boolean bDebug) {
    // For an immediate run oSRF is null, so a new result-file row is created for the selected
    // query and registered with the model; a scheduled result file from the schedule dialog is
    // reused instead, with its process id reset to 0.
    int queryId = getSelectedQueryId(m_String.getString("query"));
    if (queryId < 1)
      return;
   int iSelectedRow = m_ChooseQueryTable.getSelectedRow();
   StatSavedQuery oSSQ = (StatSavedQuery) m_statTopModel.getDataAtRow(iSelectedRow);

   if (oSRF == null) {
      oSRF = new StatResultFile();                // create new statResultFile row
      oSRF.createNewResultFileRow(oSSQ.get_idSavedQuery());
      m_statTopModel.set_NewStatResultFile(oSRF);
   } else {                                       // don't create a new STATResultFile
      oSRF.set_iAccumProcessPid(0);   // reset the accumulation process id of the re-used object
   }


    // The run uses a hidden, non-displayable copy saved with writeToSQL; the result file is linked
    // to the copy's id but takes its file name from the listed query.
    StatSavedQuery oSQCopy = oSSQ.doCopy(false);   // make a copy which is NOT visible in user qry list (it's ready to be run)
    oSQCopy.set_bIsDisplayableSavedQuery(false);
    oSQCopy.writeToSQL();

    m_statTopModel.updateInitials(oSSQ,oSRF);  //update the non-copy with new initials
    oSRF.set_sResultsFileName(oSSQ.get_sSavedQueryName());
    oSRF.set_idSavedQuery(oSQCopy.get_idSavedQuery());      // linked to id of copy data
    oSRF.writeToSQL();

    // When startAccumulation returns false, a warning is shown and the hidden copy and the
    // result-file row are deleted again; the listed query keeps only the updateInitials change.
    if (! oSRF.startAccumulation(this, bDebug)) {
      milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
      mb.addMessage(m_String.getString("A user license was not available for a background accumulation, so the accumulation did not start!"));
      mb.showDialog(this);
      if (oSQCopy.deleteThisSavedQuery())   // delete hidden copy
        System.out.println("Statistics: " + m_String.getString("idSavedQuery (hidden) #") + " " + oSQCopy.get_idSavedQuery() + ", " + m_String.getString("has been deleted."));
      if (oSRF.deleteThisResultFile())
        System.out.println("Statistics: " + m_String.getString("idResultsFile #") + " "  + oSRF.get_idResultsFile() + ", " + m_String.getString("has been deleted."));
    }
    else {
      // On success the listed query records its start time, is saved and replaced in its model
      // row, and the new result file is marked for selection before file tab 21 is requested.
      oSSQ.setStartedDateTime();
      oSSQ.writeToSQL();
      m_statTopModel.setDataRow(oSSQ, iSelectedRow);
      m_statTopModel.set_iSelectRFOnEntry(oSRF.get_idResultsFile());   // identify the new result file for user viewing
      m_statTopModel.fireRequestFileTabChange(21);
    }
  }


  /**
   * Prints two centered titles, then a header row before the first data row and one line per model
   * row with every column cast to String; the header has five cells with a blank under the
   * initials column, and an empty model prints only the titles.
   */
  public void printSQList() {
    PrintDoc doc = new PrintDoc(
        new milprintable() {
           public void addPrintData(List prtData) {
              milprinter.addCenteredLine(milstring.getInstance().getString("$SYSTEM_TYPE Statistics"), prtData);
              milprinter.addCenteredLine(milstring.getInstance().getString("Saved Queries"),prtData);
              for(int i=0; i< m_statTopModel.getRowCount();i++) {
                 Vector vLine = new Vector();
                 if(i==0) {
                    Vector vTitle = new Vector();
                    vTitle.addElement(m_String.getString("Saved Query Name"));
                    vTitle.addElement("   ");
                    vTitle.addElement(m_String.getString("Created"));
                    vTitle.addElement(m_String.getString("Last Run"));
                    vTitle.addElement(m_String.getString("id"));
                    prtData.add(vTitle);
                 }
                 for( int j=0; j< m_statTopModel.getColumnCount();j++)
                     vLine.addElement((String) m_statTopModel.getValueAt( i,j));
                 prtData.add(vLine);
              }
           }
        }
    );
    milprinter.getStandardPrinter().print(doc);

  } 
  

  /**
   * A result-file row with saved query id 0 is created for the dialog to fill; only when the
   * dialog leaves it scheduled, and the model allows another result file, is it passed to
   * doAccumulationNow, which links it to the selected query's copy.
   */
  void jButtonSchedule_actionPerformed(ActionEvent e) {    // bring up the scheduled time dialog, then run the saved query if scheduled
    StatResultFile oSRF = new StatResultFile();  // creating a dummy
    oSRF.createNewResultFileRow(0);

    new StartTimeDialog( getTopLevelFrame(), oSRF);  // the dialog writes the chosen fields to oSRF
    StartTimeDialog.showDialog( this);      // relative Component param
    
    if (oSRF.get_bScheduled()) {
       if (! m_statTopModel.okToAddResultFile())
          return;
       doAccumulationNow(oSRF, false);
    }
  }


}
