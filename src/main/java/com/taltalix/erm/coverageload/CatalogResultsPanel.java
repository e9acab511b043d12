/*
 * A tab panel that shows catalog coverage load results for one load source as a table, and lets
 * the user print them or save them as a tab-delimited text report. Each call to enter() builds the
 * contents. If there are no results, or the catalog load is still running, it shows a message
 * label. Otherwise it builds a table model over the results, adds paging under the web skin, and
 * writes an entry count to the status bar. setupActions and removeActions install and withdraw the
 * print and save actions and swap the toolbar order, but they act only after enter() has built the
 * table. reload() clears the panel and rebuilds it, and exit() clears it.
 */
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

public class CatalogResultsPanel extends tabpanel
{
   /**
    * Queried both for the message checks in enter() and, through the table model, for the rows
    * that are shown, printed and exported.
    */
   private CoverageLoadResults m_LoadResults;
   private CoverageLoadSource m_LoadSource;
   private BasicTable m_Table;
   private CoverageLoadResultsTableModel m_TableModel;

   private PagingPanel pagingPanel;

   /**
    * Created lazily on the first enter() and kept across reloads, so setupActions and
    * removeActions add and remove the same instances.
    */
   private NamedAction m_PrintAction = null;
   private NamedAction m_ExportResultsAction = null;
   /**
    * Toolbar order saved by setupActions before it is overridden, and put back by removeActions;
    * null until a toolbar has been found.
    */
   private List m_OriginalToolbarOrder;

   /**
    * Directory of the last approved save. It seeds the file chooser on the next export, and it
    * stays null until the first save.
    */
   private String m_DirectoryLastBrowsed;

   // keep track of whether initialization is completed
   private boolean m_bInitialized = false;

   /**
    * Bare file name, so without a remembered directory it resolves against the working directory.
    */
   private static final String DEFAULT_REPORT_PATH = "report.txt";
   /**
    * Separator between exported cells; each one is written followed by a space.
    */
   private static final String EXPORT_RESULTS_DELIMITER = "\t";    // tab

   public CatalogResultsPanel(CoverageLoadResults loadResults, CoverageLoadSource loadSource)
   {
      m_LoadResults = loadResults;
      m_LoadSource = loadSource;
   }

   /**
    * Adds components without removing earlier ones, so a second build should go through reload(),
    * which clears first. It always returns true, even when only a message label is shown.
    */
   public boolean enter()
   {
      computil.applyComponentOrientation(this);

      milstring mstring = milstring.getInstance();

      if ( null == m_PrintAction )
      {
         m_PrintAction = new iiiaction( "PrintTable",
                                        "&Print",
                                        "Print",
                                        "Print",
                                        "print.png" )
         {
            public void actionPerformed( ActionEvent e )
            {
               e.setSource(this);
               printTable();
            }
         };
      }

      if ( null == m_ExportResultsAction )
      {
         m_ExportResultsAction = new iiiaction("Save All",
            "Save &Report",
            "Save Rpt.",
            "Save Report", "save_changes.png")
         {
            public void actionPerformed(ActionEvent e)
            {
               e.setSource(this);
               exportResults();
            }
         };
      }

      setLayout(new BorderLayout());

      // display a message if catalog load data are not available
      int iTotal = m_LoadResults.getLoadParameterTotal( m_LoadSource, CoverageLoadType.CATALOG );
      // A total of zero or below leaves the actions created but disabled, and m_bInitialized stays
      // false, so setupActions and removeActions do nothing for this panel.
      if ( iTotal < 1 )
      {
         add ( new JLabel( mstring.getString("No results to load") ), BorderLayout.NORTH );
         m_ExportResultsAction.setEnabled(false);
         m_PrintAction.setEnabled(false);
         return true;
      }

      // display a message if the catalog load for this source is in progress
      if ( m_LoadResults.loadInProgress( m_LoadSource, CoverageLoadType.CATALOG ) )
      {

         // Element 1 of the parameter info array is shown as the load start date in the
         // in-progress message.
         String[] resultsArray = m_LoadResults.getLoadParameterInfo(m_LoadSource, CoverageLoadType.COVERAGE);
         String sLoadDate = resultsArray[1];

         String sCovLoad = mstring.getString("Coverage Load started");
         String sInProgress = mstring.getString("in progress");
         add ( new JLabel( sCovLoad + " " + sLoadDate + " " + sInProgress ), BorderLayout.NORTH );
         m_ExportResultsAction.setEnabled(false);
         m_PrintAction.setEnabled(false);
         return true;
      }

      m_TableModel = new CoverageLoadResultsTableModel( m_LoadResults, m_LoadSource, CoverageLoadType.CATALOG );

      // Under the web skin the model pages its rows and the paging control sits below the table.
      if (AppContext.isWebSkin()) {
    	  m_TableModel.enablePaging();
    	  pagingPanel = new PagingPanel(m_TableModel);
    	  add(pagingPanel, BorderLayout.SOUTH);
      } 
      
      m_Table = new BasicTable( m_TableModel );
      JScrollPane scrollPane = new JScrollPane( m_Table );

      add( scrollPane, BorderLayout.CENTER );

      m_ExportResultsAction.setEnabled(true);
      m_PrintAction.setEnabled(true);

      // The count goes to the status bar tray: 1 gives "1 Entry" and 5 gives "5 Entries".
      int nRows = m_TableModel.getActualRowCount();

      setResultsTray(nRows);

      // Set only on this full-table path; clear() resets it.
      m_bInitialized = true;
      return true;
   }

   public boolean exit()
   {
      clear();
      return true;
   }

   public void pack() {}

   public Name getTabName() { return CATALOG_UPDATES;}

   /**
    * Looks for the toolbar on the top-level frame first, then on a top-level dialog, and puts save
    * before print. The menu items are added even when no toolbar is found.
    */
   public void setupActions( iiiactionmanager actionMgr)
   {
      if ( !m_bInitialized ) return;

      Frame frame = getTopLevelFrame();
      iiitoolbar toolbar = null;
      if ( frame instanceof iiiframe )
         toolbar = ((iiiframe)frame).getToolbar();
      else
      {
         Dialog dialog;
         if ( (dialog = getTopLevelDialog()) != null  &&
              dialog instanceof iiidialog )
         {
            toolbar = ((iiidialog)dialog).getToolbar();
         }
      }
      if ( toolbar != null)
      {
         // save the original toolbar order
         // then override it with the custom order
         m_OriginalToolbarOrder = toolbar.getOrder();

         List<String> toolbarOrder = new ArrayList<String>();
         toolbarOrder.add( m_ExportResultsAction.getID() );
         toolbarOrder.add( m_PrintAction.getID() );
         toolbar.setOrder(toolbarOrder);
      }
      else
         System.err.println("Error: unable to get iiitoolbar");

      // menu items
      actionMgr.add( iiiactionmanager.FILE_MENU, m_PrintAction, true);
      actionMgr.add( iiiactionmanager.FILE_MENU, m_ExportResultsAction, true);
   }

   /**
    * Undoes setupActions: removes both menu actions, restores the saved toolbar order if one was
    * captured, and re-enables the Tools menu.
    */
   public void removeActions( iiiactionmanager actionMgr)
   {
      if ( !m_bInitialized ) return;

      actionMgr.remove(m_PrintAction);
      actionMgr.remove(m_ExportResultsAction);

      if ( m_OriginalToolbarOrder != null )
      {
         Frame frame = getTopLevelFrame();
         iiitoolbar toolbar = null;
         if ( frame instanceof iiiframe )
            toolbar = ((iiiframe)frame).getToolbar();
         else if ( getTopLevelDialog() instanceof iiidialog )
            toolbar = ((iiidialog)getTopLevelDialog()).getToolbar();
         if ( toolbar != null )
            toolbar.setOrder(m_OriginalToolbarOrder);
      }

      actionMgr.enableMenu("&Tools",true);
   }

   public boolean updateStatusBar(boolean bForce, boolean bClear)
   {
      return true;
   }

   public void setLoadSource( CoverageLoadSource loadSource )
   {
      m_LoadSource = loadSource;
   }

   public boolean reload()
   {
      clear();
      return enter();
   }

   /**
    * removeAll drops any label, table, scroll pane and paging panel. The tray is blanked and the
    * flag reset, so the action methods are no-ops until the next full enter().
    */
   private void clear()
   {
      removeAll();
      m_TableModel = null;
      m_Table = null;

      statusbar s = statusbar.getStatusBar( this );
      s.setResultsTray(null);
      m_bInitialized = false;
   }

   private void setResultsTray(int nEntries)
   {
      statusbar s = statusbar.getStatusBar( this );

      milstring mstring = milstring.getInstance();

      String sEntries = ( nEntries == 1 ? "Entry" : "Entries" );
      s.setResultsTray ( "  " + nEntries + " " + mstring.getString(sEntries) ) ;
   }

   /**
    * The printable pulls its rows only when the printer calls addPrintData. It relies on
    * m_TableModel, which exists only when the table path of enter() ran, and that is the only path
    * that enables this action.
    */
   private void printTable()
   {
      milprinter printer = new milprinter();
      milprintable mp = new milprintable()
      {
         public void addPrintData(List prtData)
         {
            milstring mstring = milstring.getInstance();
            List vData = m_TableModel.formatDataForOutput(mstring.getString("Catalog load results"));
            prtData.addAll(vData);
         }
      };
      printer.print(new PrintDoc(mp),true);
   }

   /**
    * Formats the same output used for printing, asks for a target file, and writes it line by
    * line. A nested list becomes one tab-separated line, a string is written as is, and anything
    * else stops the export with a warning.
    */
   private void exportResults()
   {
      // platform line separator
      String sCarriageReturn = String.format("%n");

      milstring mstring = milstring.getInstance();
      
      // get the output data
      List vData = m_TableModel.formatDataForOutput( mstring.getString("Catalog load results") );
      
      File exportFile;
      if ( m_DirectoryLastBrowsed != null )
         exportFile = new File( m_DirectoryLastBrowsed, DEFAULT_REPORT_PATH );
      else
         exportFile = new File( DEFAULT_REPORT_PATH );

      JFileChooser chooser = new SierraJFileChooser(m_DirectoryLastBrowsed);
      chooser.setDialogType(JFileChooser.SAVE_DIALOG);
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setDialogTitle( mstring.getString("Save report file") );
      // Under the web skin the chooser is preselected with the default report name.
      if (AppContext.isWebSkin()) {
		  chooser.setSelectedFile(new File(DEFAULT_REPORT_PATH)); 
      } 
      // Cancelling or closing the dialog writes nothing and keeps the remembered directory.
      int ret = chooser.showSaveDialog(getTopLevelAncestor());
      if (ret == JFileChooser.APPROVE_OPTION)
      {
         // Remembered only on approval, so the next export opens here.
         m_DirectoryLastBrowsed = chooser.getCurrentDirectory().getAbsolutePath();
         exportFile = chooser.getSelectedFile();
         FileWriter writer = null;
         try
         {
            // write line-by-line, adding the line separator explicitly, to output file as specified
            writer = new FileWriter( exportFile );

            boolean no_error = true;
            // The loop ends at the first invalid element. Lines written before it stay in the
            // file, which is still flushed and closed.
            for( ListIterator iter = vData.listIterator();
                 no_error && iter.hasNext();     )
            {
               Object ob = iter.next();
               if( ob instanceof java.util.List )
               {
                  // output as tab-delimited line
                  ListIterator inner_iter = ((java.util.List)ob).listIterator();
                  StringBuilder output = new StringBuilder();
                  // Limits the tab warning to once per output line. The warning names the row by
                  // its first cell's text and the column counted from 1, so a tab in the third
                  // cell of row "X" reports "[#X,3]".
                  boolean not_warned = true;
                  // the first element of the line identifies the row
                  String row = null;
                  for( int col = 0; inner_iter.hasNext(); )
                  {
                     Object inner_ob = inner_iter.next();
                     String item;
                     // Null cells become empty text, so the column positions are kept.
                     if( inner_ob == null )
                        item = "";
                     else
                        item = inner_ob.toString();
                     col++;
                     if( row == null )
                        row = item;
                     if( not_warned && item.contains(EXPORT_RESULTS_DELIMITER) )    // tab
                     {
                        JOptionPane.showMessageDialog(
                           JOptionPane.getFrameForComponent(this),
                           mstring.getString("Element-string [#") +
                              row + "," + col +
                              mstring.getString("] of the Save Report output contains a TAB."),
                           mstring.getString("Warning"),
                           JOptionPane.WARNING_MESSAGE);
                        not_warned = false;
                     }
                     output.append( item );
                     // The separator goes only between cells, so cells a, b and c produce "a<TAB>
                     // b<TAB> c".
                     if( inner_iter.hasNext() )
                        output.append(EXPORT_RESULTS_DELIMITER + " ");    // tab
                  }
                  writer.write( output.toString() );
                  writer.write( sCarriageReturn );
               }
               else if( ob instanceof String )
               {
                  writer.write( ob.toString() );
                  writer.write( sCarriageReturn );
               }
               else
               {
                  // Non-list, non-string data is reported with its toString value, and no_error
                  // ends the outer loop.
                  JOptionPane.showMessageDialog(
                     JOptionPane.getFrameForComponent(this),
                     mstring.getString("Report data invalid.") + "  " + ob,
                     mstring.getString("Error"),
                     JOptionPane.WARNING_MESSAGE);
                  no_error = false;
               }
            }
            // Closing here lets a write failure surface as an IOException. The finally block then
            // closes again as a fallback, ignoring any error.
            writer.flush();
            writer.close();
         }
         catch( IOException e )
         {
            // A failed write or open reports the chosen path both on standard error and in a
            // dialog.
            System.err.println(
               mstring.getString("unable to save ") + exportFile.getPath() );
            JOptionPane.showMessageDialog(
               JOptionPane.getFrameForComponent(this),
               mstring.getString("unable to save ") + exportFile.getPath(),
               mstring.getString("Error"),
               JOptionPane.ERROR_MESSAGE);
         }
         finally
         {
            if ( writer != null )
            {
               try { writer.close(); } catch( IOException ex ) {}
            }
         }
      }
   }
}
