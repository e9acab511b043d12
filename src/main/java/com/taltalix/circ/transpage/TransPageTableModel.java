/*
 * Supplies the rows of the transfer-paging table in pages of 30, fetching each page from the
 * server through miltranspageprotocol.queryPagedItems and keeping one PageEntry per row. Display
 * values, column classes and width weights all follow from the column constants, which the table
 * view also uses to pick renderers. Only the checkbox and status cells are writable, and reading
 * or writing a row whose page is not yet loaded loads that page first under the page's lock.
 * transferItems sends eligible or busy rows to the server and writes the returned status codes
 * back into those rows, whose status is kept as translated text.
 */
package com.taltalix.circ.transpage;

import com.taltalix.iiipagingtablemodel;
import com.taltalix.milstring;

import java.util.Hashtable;
import java.util.Vector;

public class TransPageTableModel
    extends iiipagingtablemodel {

  /**
   * Localized strings for the column headers, the copies label and the status text.
   */
  public static milstring m_String = milstring.getInstance();

  /**
   * Column indexes; they must match the order in which setColumnNames adds headers, from CHECKBOX
   * first to STATUS last.
   */
  public static final int CHECKBOX = 0;
  public static final int INDEX = 1;
  public static final int TITLE = 2;
  public static final int CALL_NUM = 3;
  public static final int CURRENT_ITEM = 4;
  public static final int TIME_PAGED = 5;
  public static final int TRANSFER_ITEM = 6;
  public static final int STATUS = 7;
  /**
   * One past the last column index, so it equals the column count of 8.
   */
  public static final int MAX_COLUMN = 8;

  public TransPageTableModel() {
    super(30); // 30 rows in a page
    setColumnNames();
  }


  private void setColumnNames() {
    addColumnName(m_String.getString("All"));
    addColumnName(m_String.getString("#"));
    addColumnName(m_String.getString("Title"));
    addColumnName(m_String.getString("Call #"));
    addColumnName(m_String.getString("Current Item"));
    addColumnName(m_String.getString("Time Paged"));
    addColumnName(m_String.getString("Transfer To"));
    addColumnName(m_String.getString("Status"));
  }


  public float getColumnWeight(int col) {
    switch (col) {
      case CHECKBOX:
        return (0.05f);
      case INDEX:
        return (0.1f);
      case TITLE:
        // Title has the largest weight, 0.8, twice that of each 0.4 column; an unlisted column
        // gets 0.3.
        return (0.8f);
      case CALL_NUM:
        return (0.4f);
      case CURRENT_ITEM:
        return (0.4f);
      case TIME_PAGED:
        return (0.4f);
      case TRANSFER_ITEM:
        return (0.4f);
      case STATUS:
        return (0.2f);
      default:
        return (0.3f);
    }
  }


  public void fillPage(int pageNbr, int startRow) {
    // stopRow is clamped to the row count, so with 30-row pages and 95 rows the page starting at
    // 90 asks for rows 90 to 95.
    int stopRow = startRow + m_nPageSize;
    if (stopRow > getRowCount()) {
      stopRow = getRowCount();
    }

    // The reply has a "status" key and one Vector per returned row under keys such as "row90"; any
    // status other than "ok" leaves the page unchanged.
    Hashtable ht = miltranspageprotocol.queryPagedItems(startRow, stopRow);
    String status = (String) ht.get("status");
    if (status != null && status.compareTo("ok") == 0) {
      Page page = (Page) getPage(pageNbr);
      // The loop runs a full page length and stops at the first row number the reply has no entry
      // for, so a short last page ends early.
      for (int row = startRow; row < startRow + m_nPageSize; row++) {
        Vector data = (Vector) ht.get("row" + row);
        PageEntry pageentry = new PageEntry(data);
        if (data == null) {
          return;
        }
        // Entries are stored by absolute row number, not by offset within the page.
        page.setDataElementAt(pageentry, row);
      }
    }
    else {
      return;
    }

  }


  public void clearPage(int pageNum, int realStart) {

  }


  /*************************************************************************
   * method getDisplayElementAt
   * "data" is the object for the cell at the row, col location.
   * This method needs to return the display value for that object.
   *************************************************************************/
  public Object getDisplayElementAt(int row, int col, Object data) {
    PageEntry pageentry = (PageEntry) data;
    Object result = "";
    switch (col) {
      case CHECKBOX:
        // Checkbox cells report the entry's own flag as a Boolean.
        result = new Boolean(pageentry.getCheckBox());
        break;
      case INDEX:
        // Row numbers shown are one-based, so row 0 displays as "1".
        result = (row + 1) + "";
        break;
      case TITLE:
        result = pageentry.getTitle();
        break;
      case CALL_NUM:
        result = pageentry.getCallNumber();
        break;
      case CURRENT_ITEM:

        // Three lines for the multi-line renderer: location, item, then the copies count and the
        // localized word; location Main, item B123 and 2 copies give "Main", "B123" and "2 "
        // followed by the localized "Copies".
        result = pageentry.getCurrentLocation() + "\n" +
            pageentry.getCurrentItem() + "\n" +
            pageentry.getCopies() + " " +
            m_String.getString("Copies");
        break;
      case TIME_PAGED:
        result = new Integer(pageentry.getTimePaged());
        break;
      case TRANSFER_ITEM:
        // Two lines: the transfer-to location, then the transfer-to item.
        result = pageentry.getTransferToLocation() + "\n" +
            pageentry.getTransferToItem();
        break;
      case STATUS:
        result = pageentry.getStatus();
        break;
    }

    return result;
  }


  /*****************************************************************
   * method getColumnClass
   *****************************************************************/
  public Class getColumnClass(int columnIndex) {
    if (columnIndex == TransPageTableModel.INDEX ||
        columnIndex == TransPageTableModel.TIME_PAGED) {
      return Number.class;
    }

    if (columnIndex == TransPageTableModel.CHECKBOX) {
      return Boolean.class;
    }

    return String.class;
  }


  public void setValueAtActualCell(Object data, int nRow, int nCol) {
    // which page is this row on, if it's not loaded, go load it now
    if (nCol == CHECKBOX) {
      Page p = getPageForRow(nRow);
      // get the row it is on, if it's not loaded, go load now.
      synchronized (p) {
        if (!p.isFilled()) {
          fillPage(p.getPageNum(), p.getPageStart());
        }
        PageEntry pageentry = (PageEntry) p.getDataElement(nRow);
        // data must be a Boolean here; any other type fails the cast.
        pageentry.setCheckBox( ( (Boolean) data).booleanValue());
      }
    }
    else if (nCol == STATUS) {
      Page p = getPageForRow(nRow);
      // get the row it is on, if it's not loaded, go load now.
      synchronized (p) {
        if (!p.isFilled()) {
          fillPage(p.getPageNum(), p.getPageStart());
        }
        PageEntry pageentry = (PageEntry) p.getDataElement(nRow);
        // The incoming value is a status code such as TRANSFERRED, which setStatus stores as its
        // translated text.
        pageentry.setStatus( (String) data);
      }

    }
  }


  /**
   * Returns the raw item text behind the multi-line current and transfer cells, loading the row's
   * page if needed; every other column gives an empty string.
   */
  public Object getHiddenValueAt(int nRow, int nCol) {
    Page p = getPageForRow(nRow);
    // get the row it is on, if it's not loaded, go load now.
    synchronized (p) {
      if (!p.isFilled()) {
        fillPage(p.getPageNum(), p.getPageStart());
      }
      PageEntry pageentry = (PageEntry) p.getDataElement(nRow);
      switch (nCol) {
        case CURRENT_ITEM:
          return pageentry.getCurrentItem();
        case TRANSFER_ITEM:
          return pageentry.getTransferToItem();
      }
      return "";
    }
  }


  public boolean transferItems(int[] indexes) {
    Vector indexVector = new Vector();
    int row = 0;
    // Only rows whose stored status text equals the translation of Eligible or Busy are sent;
    // other rows in indexes are skipped.
    for (int index = 0; index < indexes.length; index++) {
      row = indexes[index];

      PageEntry pageentry = (PageEntry) getRowObject(row);
      String status = pageentry.getStatus();
      if (status.compareTo(pageentry.translateStatus(PageEntry.ELIGIBLE)) == 0 ||
          status.compareTo(pageentry.translateStatus(PageEntry.NOT_AVAILABLE)) == 0) {
        indexVector.add(new Integer(row));
      }

    }
    // The row indexes go to the server as Integers, and position i of the reply's item_status
    // Vector is taken to belong to position i of indexVector.
    Hashtable ht = miltranspageprotocol.transferPagedItems(indexVector);
    String status = (String) ht.get("status");
    if (status != null && status.compareTo("ok") == 0) {
      Vector itemStatus = (Vector) ht.get("item_status");
      for (int index = 0; index < itemStatus.size(); index++) {
        // Each returned code goes into the status column; if rows 4 and 9 were sent, item_status
        // element 0 updates row 4 and element 1 updates row 9.
        setValueAt(itemStatus.get(index), ( (Integer)indexVector.get(index)).intValue(), STATUS);
      }
      // True only when the reply status is "ok"; otherwise no row is changed and false is
      // returned.
      return true;
    }
    else {
      return false;
    }

  }


  public Vector getTranferredItemsIndex() {
    int nSize = getRealSize();
    Vector transferredIndex = new Vector();

    for (int index = 0; index < nSize; index++) {
      Page p = getPageForRow(index);
      // Rows on pages not yet loaded are skipped rather than fetched, so only rows already loaded
      // can be reported as transferred.
      if (p.isFilled()) {
        PageEntry pageentry = (PageEntry) p.getDataElement(index);
        String status = pageentry.getStatus();
        // Statuses are stored translated, so the comparison is against the translated text of
        // TRANSFERRED.
        if (status.compareTo(pageentry.translateStatus(PageEntry.
            TRANSFERRED)) == 0) {
          transferredIndex.add(new Integer(index));
        }

      }
    }
    return transferredIndex;
  }


  public boolean sortModel(int nColumn, boolean bAscending) {
    // Always returns false and leaves the row order as it is.
    return false;
  }


  /**
   * One table row as read from the server, plus the checkbox flag, which is kept only on this
   * side.
   */
  private class PageEntry {
    private boolean m_bCheckBox;
    private String m_sTitle;
    private String m_sCallNumber;
    private String m_sCurrentLocation;
    private String m_sCurrentItem;
    private int m_nCopies;
    private int m_nTimePaged;
    private String m_sTransferToLocation;
    private String m_sTransferToItem;
    private String m_sStatus;

    /**
     * Position of each field within the row Vector of a server reply.
     */
    private static final int TITLE = 0;
    private static final int CALLNUM = 1;
    private static final int CURRENTLOC = 2;
    private static final int CURRENTITEM = 3;
    private static final int COPIES = 4;
    private static final int TIMEPAGED = 5;
    private static final int TRANSFERTOLOC = 6;
    private static final int TRANSFERTOITEM = 7;
    private static final int STATUS = 8;

    /**
     * Status codes as the server sends them; translateStatus maps each one to display text.
     */
    public static final String ELIGIBLE = "0";
    public static final String INELIGIBLE = "1";
    public static final String TRANSFERRED = "2";
    public static final String NOT_AVAILABLE = "3";
    public static final String NOT_PAGED = "4";
    public static final String TRANSFER_ERROR = "5";

    /**
     * A null vector leaves every field at its default: false, null strings and zero counts.
     */
    public PageEntry(Vector vector) {

      // initialize the page with data from the vector
      if (vector != null) {
        setCheckBox(false);
        setTitle( (String) vector.get(TITLE));
        setCallNumber( (String) vector.get(CALLNUM));
        setCurrentLocation( (String) vector.get(CURRENTLOC));
        setCurrentItem( (String) vector.get(CURRENTITEM));
        // Copies and time paged arrive as strings and are parsed; non-numeric text throws
        // NumberFormatException.
        setCopies(Integer.parseInt( (String) vector.get(COPIES)));
        setTimePaged(Integer.parseInt( (String) vector.get(TIMEPAGED)));
        setTransferToLocation( (String) vector.get(TRANSFERTOLOC));
        setTransferToItem( (String) vector.get(TRANSFERTOITEM));
        setStatus( (String) vector.get(STATUS));
      }
    }


    public void setCheckBox(boolean bSelected) {
      m_bCheckBox = bSelected;
    }


    public boolean getCheckBox() {
      return m_bCheckBox;
    }


    public void setTitle(String sTitle) {
      m_sTitle = sTitle;
    }


    public String getTitle() {
      return m_sTitle;
    }


    public void setCallNumber(String sCallNumber) {
      m_sCallNumber = sCallNumber;
    }


    public String getCallNumber() {
      return m_sCallNumber;
    }


    public void setCurrentLocation(String sCurrentLocation) {
      m_sCurrentLocation = sCurrentLocation;
    }


    public String getCurrentLocation() {
      return m_sCurrentLocation;
    }


    public void setCurrentItem(String sCurrentItem) {
      m_sCurrentItem = sCurrentItem;
    }


    public String getCurrentItem() {
      return m_sCurrentItem;
    }


    public void setTransferToLocation(String sTransferToLocation) {
      m_sTransferToLocation = sTransferToLocation;
    }


    public String getTransferToLocation() {
      return m_sTransferToLocation;
    }


    public void setTransferToItem(String sTransferToItem) {
      m_sTransferToItem = sTransferToItem;
    }


    public String getTransferToItem() {
      return m_sTransferToItem;
    }


    public void setCopies(int nCopies) {
      m_nCopies = nCopies;
    }


    public int getCopies() {
      return m_nCopies;
    }


    public void setTimePaged(int nTimePaged) {
      m_nTimePaged = nTimePaged;
    }


    public int getTimePaged() {
      return m_nTimePaged;
    }


    /*****************************************************************
     * Stores the translated text for the given status code.
     *****************************************************************/
    public void setStatus(String sStatus) {
      m_sStatus = translateStatus(sStatus);
    }


    public String getStatus() {
      return m_sStatus;
    }


    /*****************************************************************
     * @return the localized text for the status code, or "" if unknown
     * @param sStatus the status code
     *****************************************************************/
    public String translateStatus(String sStatus) {
      String sTranslatedStatus = "";

      if (sStatus.compareTo(INELIGIBLE) == 0) {
        sTranslatedStatus = m_String.getString("Ineligible");
      }
      else if (sStatus.compareTo(ELIGIBLE) == 0) {
        sTranslatedStatus = m_String.getString("Eligible");
      }
      else if (sStatus.compareTo(TRANSFERRED) == 0) {
        sTranslatedStatus = m_String.getString("Transferred");
      }
      else if (sStatus.compareTo(NOT_AVAILABLE) == 0) {
        // NOT_AVAILABLE is shown with the text for "Busy".
        sTranslatedStatus = m_String.getString("Busy");
      }
      else if (sStatus.compareTo(NOT_PAGED) == 0) {
        sTranslatedStatus = m_String.getString("Not paged");
      }
      else if (sStatus.compareTo(TRANSFER_ERROR) == 0) {
        sTranslatedStatus = m_String.getString("Transfer error");
      }

      return sTranslatedStatus;
    }
  }


}
