package com.taltalix.erm.coverageload;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.NamedAction;
import com.taltalix.SierraJFileChooser;
import com.taltalix.computil;
import com.taltalix.erm.CoverageLoadSource;
import com.taltalix.erm.CoverageLoadType;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiiframe;
import com.taltalix.iiitoolbar;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.paging.PagingPanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.statusbar;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Tab that shows the coverage load results for one load source. It offers Print and Save Report
 * actions once results exist.
 */
public class CoverageResultsPanel extends tabpanel
{
   private CoverageLoadResults m_LoadResults;
   private CoverageLoadSource m_LoadSource;
   private BasicTable m_Table;
   private CoverageLoadResultsTableModel m_TableModel;
   private PagingPanel pagingPanel;
   private NamedAction m_PrintAction = null;
   private NamedAction m_ExportResultsAction = null;
   private List m_OriginalToolbarOrder;
   private String m_DirectoryLastBrowsed;
   private boolean m_bInitialized = false;
   private boolean m_bActionsInstalled = false;

   private static final String DEFAULT_REPORT_PATH = "report.txt";
   private static final String EXPORT_RESULTS_DELIMITER = "\t";

   public CoverageResultsPanel(CoverageLoadResults _loadResults, CoverageLoadSource _loadSource )
   {
      m_LoadResults = _loadResults;
      m_LoadSource = _loadSource;
   }

   /**
    * Method enter()
    *
    * @return boolean
    */
   public boolean enter()
   {
      computil.applyComponentOrientation(this);
      milstring mstring = milstring.getInstance();

      // Each action is built only once and kept across reload. removeActions can then take the
      // same instances back out of the action manager.
      if( m_PrintAction == null )
      {
         m_PrintAction = new iiiaction("PrintTable", "&Print", "Print", "Print", "print.png")
         {
            public void actionPerformed(ActionEvent ae)
            {
               ae.setSource(this);
               CoverageResultsPanel.this.printTable();
            }
         };
      }

      if( m_ExportResultsAction == null )
      {
         m_ExportResultsAction = new iiiaction("Save All", "Save &Report", "Save Rpt.", "Save Report", "save_changes.png")
         {
            public void actionPerformed(ActionEvent ae)
            {
               ae.setSource(this);
               CoverageResultsPanel.this.exportResults();
            }
         };
      }

      // create layout manager        
      setLayout(new BorderLayout());
      //-------------------------------------------------------------------------------------------------------
      // Check to see if coverage load has been initiated. If not, then print out 
      // string message to user that no results are available to show.
      //-------------------------------------------------------------------------------------------------------
      if (m_LoadResults.getLoadParameterTotal(m_LoadSource, CoverageLoadType.COVERAGE ) < 1)
      {
         add(new JLabel(mstring.getString("No results to load")), BorderLayout.NORTH);    
         m_ExportResultsAction.setEnabled(false);
         m_PrintAction.setEnabled(false);
         return true;
      }
      //-------------------------------------------------------------------------------------------------------
      // Check to see if coverage load is currently in progress. If so, then print out 
      // string message to user that it is not ready to show any results yet.
      //-------------------------------------------------------------------------------------------------------
      if (m_LoadResults.loadInProgress(m_LoadSource, CoverageLoadType.COVERAGE))
      {
         String [] resultsArray = m_LoadResults.getLoadParameterInfo(m_LoadSource, CoverageLoadType.COVERAGE);
         // The second entry of the load parameter info is shown as the load start date.
         String sLoadDate = resultsArray[1];
         String sCovLoad = mstring.getString("Coverage Load started");
         String sInProgress = mstring.getString("in progress");
         add(new JLabel(sCovLoad + " " + sLoadDate + " " + sInProgress), BorderLayout.NORTH);    
         m_ExportResultsAction.setEnabled(false);
         m_PrintAction.setEnabled(false);
         return true;
      }

      m_TableModel = new CoverageLoadResultsTableModel(m_LoadResults, m_LoadSource, CoverageLoadType.COVERAGE);
      // Paging controls are only added for the web skin. Otherwise the table model is left without
      // enablePaging.
      if( AppContext.isWebSkin() )
      {
         m_TableModel.enablePaging();
         pagingPanel = new PagingPanel(m_TableModel);
         add(pagingPanel, BorderLayout.SOUTH);
      }
      m_Table = new BasicTable(m_TableModel);
      JScrollPane scrollPane = new JScrollPane(m_Table);
      add(scrollPane, BorderLayout.CENTER);

      m_ExportResultsAction.setEnabled(true);
      m_PrintAction.setEnabled(true);

      int nRows = m_TableModel.getActualRowCount();
      // set tray with number of rows in table
      setResultsTray(nRows);

      // Set only once a table exists. It gates setupActions.
      m_bInitialized = true;
      return true;
   }

   /**
    * Method exit()
    *
    * @return boolean
    */
   public boolean exit()
   {
      clear();
      return true;
   }

   /**
    * Method getTabName()
    *
    * @return tabpanel.Name
    */
   public tabpanel.Name getTabName()
   {
      return tabpanel.COVERAGE_UPDATES;
   }

   /**
    * Method setupActions()
    *
    * @param iiiactionmanager
    * @return void
    */
   public void setupActions(iiiactionmanager actionMgr)
   {
      // If not initialized, do not bother
      if( !m_bInitialized )
         return;

      // The toolbar is looked for on the top-level iiiframe first, then on an iiidialog. When
      // neither is found, only the menu entries are added.
      Frame frame = getTopLevelFrame();
      iiitoolbar toolbar = null;
      if( frame instanceof iiiframe )
      {
         toolbar = ((iiiframe)frame).getToolbar();
      }
      else
      {
         Dialog dialog;
         if(( dialog = getTopLevelDialog() ) != null &&
            dialog instanceof iiidialog )
         {
            toolbar = ((iiidialog)dialog).getToolbar();
         }
      }

      if( toolbar != null )
      {
         // The current order is kept so removeActions can restore it after this tab puts Save
         // Report and Print first.
         m_OriginalToolbarOrder = toolbar.getOrder();
         List toolbarOrder = new ArrayList();
         toolbarOrder.add(m_ExportResultsAction.getID());
         toolbarOrder.add(m_PrintAction.getID());
         toolbar.setOrder(toolbarOrder);
      }
      else
      {
         System.err.println("Error: unable to get iiitoolbar");
      }
      actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true); 
      actionMgr.add(iiiactionmanager.FILE_MENU, m_ExportResultsAction, true);
      m_bActionsInstalled = true;
   } 
   
   /**
    * Method removeActions()
    *
    * @param iiiactionmanager
    * @return void
    */
   public void removeActions(iiiactionmanager actionMgr)
   {
      // If the actions are not installed, do not bother
      if( !m_bActionsInstalled )
         return;
      m_bActionsInstalled = false;

      actionMgr.remove(m_PrintAction);
      actionMgr.remove(m_ExportResultsAction);
      if( m_OriginalToolbarOrder != null )
      {
         Frame frame = getTopLevelFrame();
         iiitoolbar toolbar = null;
         if( frame instanceof iiiframe )
         {
            toolbar = ((iiiframe)frame).getToolbar();
         }
         else
         {
            Dialog dialog;
            if(( dialog = getTopLevelDialog() ) != null &&
               dialog instanceof iiidialog )
            {
               toolbar = ((iiidialog)dialog).getToolbar();
            }
         }
         if( toolbar != null )
            toolbar.setOrder(m_OriginalToolbarOrder);
      }

      // The Tools menu is re-enabled every time installed actions are removed.
      actionMgr.enableMenu("&Tools", true);
   }        

   /**
    * Method updateStatusBar()
    *
    * @param boolean, boolean
    * @return boolean
    */
   public boolean updateStatusBar(boolean force, boolean clear)
   {
      return false;
   }

   /**
    * Method setLoadSource()
    *
    * @param CoverageLoadSource
    * @return void
    */
   public void setLoadSource(CoverageLoadSource source)
   {
      // Takes effect on the next enter or reload. The current table keeps the source it was built
      // with.
      m_LoadSource = source;
   }

   /**
    * Method reload()
    * Clears the panel and rebuilds it.
    *
    * @return boolean
    */
   public boolean reload()
   {
      clear();
      // clear removes every component first, so enter can rebuild the layout from scratch.
      return enter();
   }

   /**
    * Method clear()
    *
    * @return void
    */
   private void clear()
   {
      removeAll();
      m_TableModel = null;
      m_Table = null;
      statusbar s = statusbar.getStatusBar(this);
      s.setResultsTray(null);
      // After this, setupActions returns at once until enter builds a table again.
      m_bInitialized = false;
   }

   /**
    * Method setResultsTray()
    *
    * @param int
    * @return void
    */
   private void setResultsTray(int nEntries)
   {
      statusbar s = statusbar.getStatusBar(this);
      milstring mstring = milstring.getInstance();
      // Only exactly one row uses the singular; zero gives "Entries".
      String sEntries = nEntries == 1 ? "Entry" : "Entries";
      s.setResultsTray("  " + nEntries + " " + mstring.getString(sEntries));
   }

   /**
    * Method printTable()
    *
    * @return void
    */
   private void printTable()
   {
      milprinter printer = new milprinter();
      milprintable mp = new milprintable()
      {
         public void addPrintData(List prtData)
         {
            milstring mstring = milstring.getInstance();
            // The report data is built when the printer asks for it, from whatever table model is
            // current at that time.
            List vData = m_TableModel.formatDataForOutput(mstring.getString("Coverage load results"));
            prtData.addAll(vData);
         }
      };
      printer.print(new PrintDoc(mp), true);
   }

   /**
    * Method exportResults()
    * Saves the formatted table data to a user-chosen report file.
    *
    * @return void
    */
   private void exportResults()
   {
      //##########################################################
      // Choose the line separator to write after each line.
      //##########################################################
      String sOsName = (System.getProperty("os.name")).toLowerCase();
      String sCarriageReturn;
      // The line ending is chosen from the os.name property. Names that contain "unix", "linux" or
      // "mac" get a bare line feed.
      if (sOsName.indexOf("unix") > -1 || sOsName.indexOf("linux") > -1 || sOsName.indexOf("mac") > -1)
         sCarriageReturn = "\n"; // line-feed
      else
         sCarriageReturn = "\r\n"; // carriage-return line-feed
      milstring mstring = milstring.getInstance();
      //------------------------------------------------------------------------
      // Retrieve the formatted data list from our CoverageLoadResultsTableModel
      // so we can then write it out to the selected file below.
      //------------------------------------------------------------------------
      List vData = m_TableModel.formatDataForOutput(mstring.getString("Coverage load results"));
      File exportFile = null;

      // build filename and path for export
      if (m_DirectoryLastBrowsed  != null)
      {
         // This default path is replaced by the chooser's selection when the user approves, and is
         // not used if the dialog is cancelled.
         exportFile = new File(m_DirectoryLastBrowsed , DEFAULT_REPORT_PATH);
      }
      else
      {
         exportFile  = new File(DEFAULT_REPORT_PATH);
      }
            
      //=================================================
      // Use JFileChooser ...
      //=================================================
      JFileChooser chooser = new SierraJFileChooser(m_DirectoryLastBrowsed );
      chooser.setDialogType(JFileChooser.SAVE_DIALOG);
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setDialogTitle(mstring.getString("Save report file"));
      if( AppContext.isWebSkin() ) // default file name for web
         chooser.setSelectedFile(new File(DEFAULT_REPORT_PATH));
      int ret = chooser.showSaveDialog(getTopLevelAncestor());
      if (ret == JFileChooser.APPROVE_OPTION)
      {
         // The chosen directory is remembered, so the next save dialog opens there.
         m_DirectoryLastBrowsed  = chooser.getCurrentDirectory().getAbsolutePath();
         exportFile = chooser.getSelectedFile();
      }
      else
         return;
      //--------------------------------------------------------
      // iterate over the rpt list and write to file; list
      // entries are written as TAB-delimited lines.
      //--------------------------------------------------------
      FileWriter writer = null;
      try
      {
         writer = new FileWriter(exportFile);
         boolean no_error = true;
         ListIterator iter = vData.listIterator();
            
         // A List entry is written as one line; a String entry is written as it stands. Any other
         // entry stops the loop. Lines already written are still flushed and closed, leaving a
         // partial file.
         while (no_error && iter.hasNext())
         {
            Object ob = iter.next();
            if (ob instanceof List)
            {
               ListIterator inner_iter = ((List)ob).listIterator();
               StringBuilder output = new StringBuilder();
               // The TAB warning appears at most once per row, not once per file.
               boolean not_warned = true;
               int col = 0; //set to zero prior to looping over next row
               String row=null;
               while (inner_iter.hasNext())
               {
                  Object inner_ob = inner_iter.next();
                  String item;
                  if (inner_ob == null)
                  {
                     item="";
                  }
                  else
                     item = inner_ob.toString();
                  
                  col++;
                  // The row's first cell, the result message, labels the row in the warning. col
                  // counts from 1, so the third cell is reported as col 3.
                  if (row==null)
                  {
                     row=item;
                  }
                  
                  // Check for TAB (delimiter) in item text, if found inform the user
                  // once.
                  if (not_warned && item.contains(EXPORT_RESULTS_DELIMITER))
                  {
                     JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this),
                                                   mstring.getString("Element-string [#") + row + "," + col+ mstring.getString("] of the Save Report output contains a TAB."),
                                                   mstring.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                     not_warned = false;
                  }
                  output.append(item);
                  if (inner_iter.hasNext())
                  {
                     // Cells are separated by a TAB followed by a space. No delimiter follows the
                     // last cell.
                     output.append(EXPORT_RESULTS_DELIMITER);
                     output.append(" ");
                  }
               }
               writer.write(output.toString());
               writer.write(sCarriageReturn);
            }
            else if (ob instanceof String)
            {
               writer.write(ob.toString());
               writer.write(sCarriageReturn);
            }
            else
            {
               // ERROR: We were expecting only Strings and Lists of objects in vData obtained
               // from the table model
               JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), 
                                             mstring.getString("Report data invalid.")+"  " + ob, 
                                             mstring.getString("Error"), 
                                             JOptionPane.WARNING_MESSAGE);
               no_error = false;
            }
         }
         writer.flush();
         writer.close();
      }
      catch (IOException e2)
      {
         // A write failure is logged to stderr and shown to the user.
         System.err.println(mstring.getString("unable to save ") + exportFile.getPath());
         JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this),
                                       mstring.getString("unable to save ") + exportFile.getPath(),
                                       mstring.getString("Error"),
                                       JOptionPane.ERROR_MESSAGE);
      }
      finally
      {
         if (writer != null)
         {
            try
            {
               writer.close();
            }
            catch (IOException e3)
            {
            }
         }
      }
   }
}
