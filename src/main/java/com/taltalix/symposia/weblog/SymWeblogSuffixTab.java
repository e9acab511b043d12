/*
 * Builds a Swing report of web log hit counts grouped by domain suffix and supports drilling down
 * from a clicked cell. pack calls init, which creates the table over the shared m_model, and
 * update schedules a grouped SQL query on the event thread inside a progress dialog that refills
 * the model through update(String). Each row's first column holds a "domainID|suffix" value, from
 * which the click methods derive titles, secondary limits and a per-type drill-down query, with
 * column nCol mapped to SymWeblogType.ORDERED_TYPES[nCol-1]. The date limit action reopens the
 * limit panel and reruns update when that returns true, and renderer classes named in column
 * aliases are loaded once into static fields.
 */
package com.taltalix.symposia.weblog;

import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiiimageloader;
import com.taltalix.iiiutils;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.resources.StringsResource;
import com.taltalix.table.SQLTableModel;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class SymWeblogSuffixTab extends SymWeblogPanel.ReportTab implements SymWeblogTable.Clickable
{
  /**
   * Null until init runs, so getTable, addPrintData and setupTable depend on init having been
   * called first, as pack does.
   */
  private SymWeblogTable m_table;
  /**
   * Shared between the table and update(String), which clears and refills it with each query's
   * results.
   */
  private SQLTableModel m_model = new SQLTableModel();
  private DateLimitAction m_limitAction = new DateLimitAction(this);

  /**
   * Keeps repeated init calls, such as from pack, from building a second table or installing the
   * click handler again.
   */
  private boolean m_bInitted = false;


  /** init.
    */
  public void init()
  {
    if( !m_bInitted )
    {
      m_table = new SymWeblogTable( m_model, getReportPanel().getDatabase() );
      m_table.setColumnSelectionAllowed( false );
      m_table.setRowSelectionAllowed( false );
      SymWeblogTable.MouseClickable.install( this, this );

      m_bInitted = true;
    }
  }


  /** getName.
    */
  public String getName()
  {
    // Also printed as the report heading by addPrintData.
    return "Suffix";
  }


  /** adds appropriate print data.
    */
  @Override()
  public void addPrintData( List/*<String>*/ prtData )
  {
    milprinter.addCenteredLine( milstring.getInstance().getString("Symposia Web Statistics")+" - "+iiiutils.getTodaysDate(), prtData );
    milprinter.addCenteredLine( getReportPanel().getLimitPanel().getDateLimitString(), prtData );
    milprinter.addLeftJustifiedLine( "", prtData );

    milprinter.addLeftJustifiedLine( getName(), prtData );

    m_table.addPrintData( prtData );
  }


  /** tab name.
    */
  @Override()
  public tabpanel.Name getTabName()
  {
    return SymWeblogPanel.SUFFIX_TAB;
  }


  /** Sets up actions.
    */
  @Override()
  public void setupActions( iiiactionmanager actionMgr )
  {
    // Registered here and taken off again by removeActions, so the same action instance must be
    // passed to both.
    actionMgr.add( "&Tools", m_limitAction, true );
  }


  /** Removes actions.
    */
  @Override()
  public void removeActions( iiiactionmanager actionMgr )
  {
    actionMgr.remove( m_limitAction );
  }


  /** gets title for a popup dialog of the given cell
    */
  public String getTitle( final int nRow, final int nCol )
  {
    // Column 0 is the suffix column and has no type, so it, like a negative row, gets an empty
    // title.
    if( nCol <= 0 || nRow < 0 )
      return "";

    // Type columns start at 1, so column 1 maps to index 0; a column past the array's end throws
    // ArrayIndexOutOfBoundsException.
    final SymWeblogType type = SymWeblogType.ORDERED_TYPES[nCol-1];
    // Takes the text after the bar, so "12|edu" gives "edu".
    final String sSuffix = getName( (String) m_model.getValueAt( nRow, 0 ) );

    return StringsResource.Utils.format( ApplicationContext.Registry.lookup(), "%0 Limited by %1", new String[]{ type.getName(), sSuffix } ); //$NON-NLS$
  }


  /** Returns the table implementation.
    */
  public JTable getTable()
  {
    return m_table;
  }


  /** Returns a secondary limit.
    */
  public SymWeblogPopupTablePanel.SecondaryLimit getSecondaryLimit( int nRow )
  {
    // The limit value is the domain ID as text, so "12|edu" gives "12".
    return new SymWeblogPopupTablePanel.SecondaryLimit( SymWeblogPopupTablePanel.SecondaryLimit.Type.SUFFIX,
                                                        String.valueOf( getDomainID( (String) m_model.getValueAt( nRow, 0 ) ) ),
                                                        getReportPanel().getLimitPanel().getDateLimit() );
  }


  /** Returns a query for the given cell.
    */
  public String getQuery( int nRow, int nCol )
  {
    // The suffix column has no drill-down query.
    if( nCol == 0 )
      return null;

    final int nDomainID = getDomainID( (String) m_model.getValueAt( nRow, 0 ) );
    final SymWeblogType type = SymWeblogType.ORDERED_TYPES[nCol-1];

    final String sFields =
        "SELECT "+
        "concat(type_table.sType, type_table.sData, '|', type_table.sRecid) "+
        type.getDisplay()+", ";

    // Lists each entry of the clicked domain with its hit count, highest first; ALL adds no type
    // filter, and record types also filter on rectype. The 'Count:' alias pairs the header with a
    // renderer class name, and HIDDEN groups by record id for type R and by data otherwise.
    final String sQuery = sFields+
                          "COUNT(*) as 'Count:"+
                          (clickRendererClass == null ? ( clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" ) ) : clickRendererClass).getName()+"', "+
                          "IF (type_table.sType = 'R', type_table.sRecID, type_table.sData) as HIDDEN "+
                          "FROM type_table "+
                          "JOIN log_table USING (nTypeID), "+
                          "source_table JOIN domain_table USING (nDomainID) "+
                          "WHERE source_table.nSourceID = log_table.nSourceID "+
                          ( type != SymWeblogType.ALL ?
                            "AND type_table.sType = '"+type.getID()+"'"+
                            ( type.isRecord() ?
                              " AND type_table.sRectype = '"+type.getRectype()+"'"
                              :
                              ""
                            )
                            :
                            ""
                          )+
                          "AND domain_table.nDomainID = '"+nDomainID+"' "+
                          getDateLimit()+
                          "GROUP BY HIDDEN "+
                          "ORDER BY COUNT(*) DESC";

    return sQuery;
  }


  /** Does the update given by the query string.
    */
  public boolean update( final String sQuery )
  {
    final SymWeblogDatabaseMySQL database = getReportPanel().getDatabase();

    // Returns false without touching the model when there is no database or no query, as for the
    // suffix column.
    if( database == null ) return false;
    if( sQuery == null ) return false;

    // Cleared first so rows from the previous query don't remain next to the new results.
    m_model.clear();
    m_model.updateResults( database.doQuery( sQuery ) );

    return true;
  }


  /** converts a suffix field into an id.
    */
  private static int getDomainID( final String sSuffixField )
  {
    // The ID is the text before the first bar; with no bar, substring(0, -1) throws, and a
    // non-numeric prefix makes parseInt throw NumberFormatException.
    final int nDelim = sSuffixField.indexOf( "|" ); //$NON-NLS$
    return Integer.parseInt( sSuffixField.substring( 0, nDelim ) );
  }


  /** converts a suffix field into a name.
    */
  private static String getName( final String sSuffixField )
  {
    final int nDelim = sSuffixField.indexOf( "|" ); //$NON-NLS$
    // With no bar, nDelim is -1 and the whole field is returned.
    return sSuffixField.substring( nDelim+1 );
  }


  /** update.
    */
  protected boolean update()
  {
System.out.println( "update suffix" );
    // Returns false without scheduling anything when there is no database; the runnable checks
    // again because the database is read once more when it runs later.
    if( getReportPanel().getDatabase() == null ) return false;

    // Runs the dialog and query on the Swing event thread.
    SwingUtilities.invokeLater( new Runnable()
    {
      public void run()
      {
        final SymWeblogDatabaseMySQL database = getReportPanel().getDatabase();
        if( database == null ) return;

        updateStatusBar();

        ProgressDialog.Task task = new ProgressDialog.Task()
        {
          JLabel status_label = computil.getJLabel( "Processing. Please Wait..." );

          // Single-step maximum; the dialog is set indeterminate below.
          public int getMaximumValue() { return 1; }
          public Component getComponent() { return status_label; }
          public void doTask()
          {
            final String sLang = "spi";
            // One row per suffix: each COUNT(IF(...,1,NULL)) counts only matching rows because
            // COUNT skips NULLs, so Community counts rows whose type is R and rectype is u, and
            // Total counts every row. The first column's "id|suffix" value is what getDomainID and
            // getName later split.
            final String sQuery =
                  "SELECT "+
                  "concat(domain_table.nDomainID, '|', domain_table.sSuffix) as 'Suffix:"+
                  (suffixRendererClass == null ? ( suffixRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$SuffixRenderer" ) ) : suffixRendererClass).getName()+"', "+
                  "COUNT(IF(type_table.sRectype = 'u' AND type_table.sType = 'R', 1, NULL)) as 'Community:"+(clickRendererClass == null ? ( clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" ) ) : clickRendererClass).getName()+"', "+
                  "COUNT(IF(type_table.sRectype = 'k' AND type_table.sType = 'R', 1, NULL)) as 'Collection:"+(clickRendererClass == null ? ( clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" ) ) : clickRendererClass).getName()+"', "+
                  "COUNT(IF(type_table.sRectype = 'd' AND type_table.sType = 'R', 1, NULL)) as 'Item:"+(clickRendererClass == null ? ( clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" ) ) : clickRendererClass).getName()+"', "+
                  "COUNT(IF(type_table.sType = 'B', 1, NULL)) as 'Object:"+(clickRendererClass == null ? ( clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" ) ) : clickRendererClass).getName()+"', "+
                  "COUNT(IF(type_table.sType = 'S', 1, NULL)) as 'Search:"+(clickRendererClass == null ? ( clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" ) ) : clickRendererClass).getName()+"', "+
                  "COUNT(IF(type_table.sType = 'P', 1, NULL)) as 'Static:"+(clickRendererClass == null ? ( clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" ) ) : clickRendererClass).getName()+"', "+
                  "COUNT(*) as 'Total:"+(clickRendererClass == null ? ( clickRendererClass = classForName( "com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer" ) ) : clickRendererClass).getName()+"' "+
                  "FROM "+
                  "type_table JOIN log_table USING (nTypeID) "+
                  "JOIN source_table USING (nSourceID) "+
                  "JOIN domain_table USING (nDomainID) "+
                  "WHERE "+
                  "source_table.nDomainID = domain_table.nDomainID "+
                  SymWeblogSuffixTab.this.getDateLimit()+
                  "GROUP BY domain_table.sSuffix;";

            // Goes through update(String), which replaces the model contents.
            SymWeblogSuffixTab.this.update( sQuery );
          }
        };


        //Perform the query

        final ProgressDialog progress_dialog = new ProgressDialog( SymWeblogSuffixTab.this.getTopLevelFrame(), "Generating"+ //$NON-NLS$
                                                                   " Report...", false, true ); //$NON-NLS$
        progress_dialog.setTask( task );
        progress_dialog.setIndeterminate( true );
        progress_dialog.pack();
        progress_dialog.getValue();

        //Setup the table
        setupTable();
      }
    } );

    return true;
  }


  /** Sets up the table after an update.
    */
  private void setupTable()
  {
    // Before results arrive the column model can be empty, and getColumn(0) would then throw.
    if( m_table.getColumnCount() > 0 )
      m_table.getColumnModel().getColumn(0).setPreferredWidth( 130 );  //for right now just set suffix
  }


  /** pack.
    */
  public void pack()
  {
    // Ensures m_table exists before it is wrapped in the scroll pane.
    init();

    setLayout( new BorderLayout() );
    add( new JScrollPane( m_table ) );
  }


  //<editor-fold defaultstate="collapsed" desc="other stuff">
  /***************************************************************************************/
  /*** INNER CLASS: DateLimitAction ******************************************************/
  /***************************************************************************************/
  public static class DateLimitAction extends iiiaction
  {
    /***********************************************************************************/
    /*** data members ******************************************************************/
    /***********************************************************************************/
    private final SymWeblogSuffixTab tab;

    
    /***********************************************************************************/
    /*** methods ***********************************************************************/
    /***********************************************************************************/
    /** contructor.
      */
    public DateLimitAction( SymWeblogSuffixTab tab )
    {
      super( "Limit", "Li&mit", "Limit", "Limit", iiiimageloader.getInstance().getDefaultImage( "tblimit.gif" ) );

      this.tab = tab;
    }

    /** actionPerformed.
      */
    public void actionPerformed( ActionEvent e )
    {
      // Reruns the report only when showLimit returns true.
      if( tab.getReportPanel().showLimit( false, false ) )
        tab.update();
    }
  }


  /***************************************************************************************/
  /*** classes ***************************************************************************/
  /***************************************************************************************/
  static Class clickRendererClass;
  /**
   * Cached on first use by the conditional expressions in the query builders, so each class is
   * looked up once for all tabs.
   */
  static Class suffixRendererClass;


  /** Loads a class by name.
    */
  static Class classForName( final String className )
  {
    try
    {
      // A ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked error, so the
      // query-building expressions need no checked handling.
      return Class.forName( className );
    }
    catch( ClassNotFoundException exception )
    {
      throw new NoClassDefFoundError( exception.getMessage() );
    }
  }
  //</editor-fold>
}
