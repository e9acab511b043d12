package com.taltalix.browse2;

import com.taltalix.indexentryPro;

import org.apache.log4j.Logger;

/**
 * Implements the model data layer for the Browse Index.
 *
 */
public class BrowseTableModel
  extends BasicBrowseTableModel {

    private static Logger logger =
        Logger.getLogger(BrowseTableModel.class);

  /**
   * Header sets are resolved through m_milstring when the class loads. Most have four entries, the
   * brief barcode set has two, and the custom vendor set has five. Empty strings give blank
   * headers.
   */
  public final static String[] COLUMN_NAMES = new String[]{m_milstring.getString( "Format" ), m_milstring.getString( "Description" ), m_milstring.getString( "Summary" ),m_milstring.getString( "Preview" )};
  //column names for Barcode Card
  public final static String []BARCODE_COLUMN_NAMES = new String []{m_milstring.getString( "Type" ),m_milstring.getString( "Description" ),m_milstring.getString( "Location" ),m_milstring.getString( "Status/Message" )};
  //third version of barcode column names.. (brief: 2 columns)
  public final static String[] BRIEF_BARCODE_COLUMN_NAMES = new String[]{m_milstring.getString( "Type" ),m_milstring.getString( "Description" )};
  
  //column names for Order Card.
  public final static String []ORDER_COLUMN_NAMES = new String []{m_milstring.getString( "Format" ),m_milstring.getString( "Description" ),m_milstring.getString( "Summary" ),m_milstring.getString( "Preview" )};
  //column names for Item card
  public final static String []ITEM_COLUMN_NAMES = new String []{m_milstring.getString( "Format" ),m_milstring.getString( "Description" ),m_milstring.getString( "Summary" ),m_milstring.getString( "Preview" )};
  //column names for Patron card
  public final static String []PATRON_COLUMN_NAMES = new String []{m_milstring.getString( "Type" ),m_milstring.getString( "Description" ),m_milstring.getString( "Home Library" ),m_milstring.getString( "Patron Message" )};
//used for innview..
  public final static String []INNVIEW_COLUMN_NAMES = new String []{m_milstring.getString( "#" ),m_milstring.getString( "Heading" ),"",""};
  //column names for resource card..
  public final static String []RESOURCE_COLUMN_NAMES = new String []{m_milstring.getString( "Format" ),m_milstring.getString( "Description" ),m_milstring.getString( "Summary" ),m_milstring.getString( "Status" )};
//column names for contact card...
  public final static String []CONTACT_COLUMN_NAMES = new String []{"",m_milstring.getString( "Description" ),m_milstring.getString( "Summary" ),m_milstring.getString( "" )};
 //column names for vendor card...
  public final static String []VENDOR_COLUMN_NAMES = new String []{"",m_milstring.getString( "Description" ),m_milstring.getString( "" ),m_milstring.getString( "" )};
 //column names for authority card...
 public final static String []AUTHORITY_COLUMN_NAMES = new String []{m_milstring.getString( "Type" ),m_milstring.getString( "Authority Reference" ),"",""};
//column names for program card...
 public final static String []PROGRAM_COLUMN_NAMES = new String []{m_milstring.getString( "Type" ),m_milstring.getString( "Description" ),m_milstring.getString( "Summary" ),m_milstring.getString( "Preview" )};
 //column names for course card...
 public final static String []COURSE_COLUMN_NAMES = new String []{"",m_milstring.getString( "Description" ),m_milstring.getString( "Professor/TA" ),""};
 //column names for Z39.50 results...
 public final static String []Z39_COLUMN_NAMES = new String []{m_milstring.getString( "Media" ),m_milstring.getString( "Title/Author" ),m_milstring.getString( "Database" ),""};

 public final static String []VENDORWS_COLUMN_NAMES = new String []{"",m_milstring.getString( "ORIGIN" ),m_milstring.getString( "PRICE" ),m_milstring.getString( "AVAILABLITY" )};
 public final static String []VENDORWS_CUSTOM_COLUMN_NAMES = new String []{"",m_milstring.getString( "ORIGIN" ),m_milstring.getString( "PRICE" ),m_milstring.getString( "AVAILABLITY" ),""};

 public final static String []ROUT_COLUMN_NAMES = new String []{"",m_milstring.getString( "Initial" ) + " · " + m_milstring.getString( "Name" ),"",""};
//column names for INVOICE-line card...
 public final static String []INVOICE_COLUMN_NAMES = new String []{"",m_milstring.getString( "Description" ),"",""};
 


  /**
   * The page size is stored in the inherited m_nPageSize.
   */
  public BrowseTableModel(int nPageSize) {
    super();

    m_nPageSize = nPageSize;
  }

  /**
   * Returns the number of columns in the model.
   *
   * @return the number of columns in the model.
   */
  public int getColumnCount() {
    // In verify-heading mode only the first two columns are shown, whatever the length of the name
    // array.
    return isVeryifyHeading()?BRIEF_VIEW_COLUMN_COUNT:
        im_aColumns.length;
  }

  protected String []im_aColumns = new String[] {"","","",""};  //Default value..
  private static final int
      BRIEF_VIEW_COLUMN_COUNT = 2; 
  
  /**
   * Returns the name of the column at columnIndex.  This is used to initialize
   * the table column header name.
   *
   * @param column the column being queried
   * @return a string containing the default name of column
   */
  public String getColumnName( int column ) {
    // Indexes past the name array give a blank header instead of failing.
    if ( column >= im_aColumns.length )  {
      return "";
    }
    return im_aColumns[ column ];
  }

  public void setColumnNames( String[] colNames )
  {
    // Array equals compares identity, not contents. A new array with the same names still replaces
    // the headers and fires tableChanged, and only the same instance is skipped.
    if( !im_aColumns.equals( colNames )){
      im_aColumns = colNames;
      tableChanged();
    }
  }
  
  /**
   * Maps a view row through getActualRow. getActualValueAt instead expects a row that is already
   * actual.
   */
  public indexentryPro getEntry(int i) {
    return super.getEntry(getActualRow(i));
  }

  @Override
  public Object getActualValueAt(int row, int col) {
    indexentryPro entry = super.getEntry(row);
    // Entries that have not finished loading return null, so nothing is shown for them until
    // loadFields completes.
    if (entry != null && entry.isLoaded())
      return entry;
    return null;
  }

}
