package com.taltalix.acq;

import com.taltalix.fundhiertablemodel;
import com.taltalix.hiernode;
import com.taltalix.iiilog;
import com.taltalix.milpayprotocol;
import com.taltalix.milproto;
import com.taltalix.milstring;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Two-column model whose rows come from m_vData, while the new-fund codes are kept on the child
 * hiernodes of FundLoader's fund root and looked up by fund name.
 */
public class FundReallocTableModel extends fundhiertablemodel {

  // Columns
  public static final int FUND     = 0;
  public static final int NEW_FUND = 1;

  protected static final int NUM_COLUMNS = 2;

  // Constants
  private static final String DELIMITER      = "|";

  // Milproto
  private milproto m_Milproto;

  // Funds
  private FundLoader m_FundLoader;

  /**
   * Fund Reallocation specific table model.  Shows each fund with the
   * new fund it is reallocated to.
   */
  FundReallocTableModel() {
    super();
    super.noTotals();

    // Must run in the constructor: every lookup below dereferences m_FundLoader.
    loadFunds();
  }

  /**
   * Load fund codes.
   */
  public void loadFunds() {
    // Each call replaces the loader, so later lookups and edits go through the new loader's fund
    // root.
    m_FundLoader = new FundLoader(this);
  }

  /**
   * Return the number of columns the model has.
   * @return the number of columns the model has.
   */
  public int getColumnCount() {
    return NUM_COLUMNS;
  }

  /**
   * Returns true, if the cell at rowIndex and columnIndex is editable.
   * @param rowIndex row index.
   * @param columnIndex coulmn index.
   * @return true if editable, false otherwise.
   */
  public boolean isCellEditable( int rowIndex, int columnIndex ) {
    // Only the "To Fund" column is editable; the "From Fund" column is fixed.
    if (columnIndex == NEW_FUND)
      return true;
    else
      return false;
  }

  /**
   * Return whether or not there are any changes, to help with detecting
   * whether or not to warn a user.
   */
  public boolean isEmpty() {
    // Only direct children of the fund root are examined; deeper nodes never count as changes.
    Enumeration            e    = m_FundLoader.getFundRoot().children();

    while( e.hasMoreElements() ) {
      hiernode Node = (hiernode) e.nextElement();

      if (Node.getNewFundCode() == null)
        continue;

      // The "none " marker, with its trailing space, means no reallocation, the same as null; an
      // empty string would count as a change.
      if (Node.getNewFundCode().equals("none "))
        continue;

      return false;
    }

    return true;
  }

  /**
   * Returns the localized header of the given column.
   * @param column column index.
   * @return the column name.
   */
  public String getColumnName( int column ) {
    milstring i18nString = milstring.getInstance();

    switch (column) {
      case FUND : return i18nString.getString( "From Fund" );
      case NEW_FUND     : return i18nString.getString( "To Fund"   );
      default: return super.getColumnName( column );
    }
  }

  /**
   * Nothing needs to be done; the hiernodes are not sorted.
   */
  protected boolean sortModel(int col, boolean asc ) {
    return true;
  }

  /**
   * Returns the old fund for the first column and its new fund code
   * for the second.
   * @param rowIndex row index.
   * @param columnIndex column index.
   * @return the cell value.
   */
  public Object getActualValueAt( int rowIndex, int columnIndex ) {
    Vector v = null;

    // With no rows at all, every cell shows a single blank rather than null.
    if (m_vData.size() == 0)
      return " ";

    if (rowIndex < m_vData.size()) {
      // A row shorter than the requested column also shows a blank.
      if (columnIndex >= ((Vector)m_vData.elementAt(rowIndex)).size())
        return " ";

      switch(columnIndex) {
        case FUND:
          v = (Vector)m_vData.elementAt(rowIndex);
          return ((hiernode)v.elementAt(columnIndex)).toString();
        case NEW_FUND:
          v = (Vector)m_vData.elementAt(rowIndex);
          // The new code is not stored in the row; it is found by the old fund's display name,
          // with one scan of the fund root per cell.
          String fund = ((hiernode)v.elementAt(0)).toString();
          return getNewFundCode(fund);
        default:
          iiilog.sysprint( "FundReallocTableModel: invalid column selection" );
      }
    }
    // Rows past the end and unknown columns give an empty string.
    return "";
  }

  /**
   * Get the new fund code for an old fund.  FundLoader keeps state as to what
   * new fund codes are attached to old funds.
   * @param fund the old fund.
   * @return the new fund code, if it exists.  otherwise, the empty string.
   */
  public String getNewFundCode( String fund ) {
    Enumeration         e    = m_FundLoader.getFundRoot().children();

    while( e.hasMoreElements() ) {
      hiernode Node = (hiernode)e.nextElement();
      // Matches on toString(); if two funds share a name, the first one wins.
      if (Node.toString().equals(fund)) {
        String newFund = Node.getNewFundCode();
        if (newFund == null)
          return "";
        else
          return newFund;
      }
    }

    // An unknown fund is logged but returns "", the same as a fund that has no new code.
    iiilog.sysprint( "FundReallocTableModel: could not locate fund [" + fund + "]" );
    return "";
  }

  /**
   * Add a new fund code to the list.  FundLoader keeps state as to what
   * new fund codes are attached to old funds.
   * @param fund the old fund code.
   * @param newCode the new fund code to set.
   * @return true upon success, and false if it couldn't locate the fund code.
   */
  public boolean addNewFundCode( String fund, String newCode ) {
    Enumeration         e    = m_FundLoader.getFundRoot().children();

    while( e.hasMoreElements() ) {
      hiernode Node = (hiernode)e.nextElement();

      // Same matching as getNewFundCode: only the first node with this name is updated.
      if (Node.toString().equals(fund)) {
        Node.setNewFundCode(newCode);
        return true;
      }
    }

    return false;
  }

  /**
   * Send the reallocation request.
   * @param isAuto whether or not to send relative new fund code.
   * @param isCopy whether or not to copy rather than move.
   * @param isTransfer whether or not to transfer to new funds.
   * @param isChangePartials whether or not to change partials.
   * @param range the range option.
   * @param statuslimit the status limit option.
   * @param statuschange the status change option.
   * @return a hashtable with the data received from the milproto response.
   */
  public Hashtable sendReallocRequest(boolean isAuto, boolean isCopy, boolean isTransfer, boolean isChangePartials, String range, String statuslimit, String statuschange ) {
    Hashtable reallocOptions = new Hashtable();
    // The boolean options are autoboxed into Boolean values.
    reallocOptions.put("is_auto", isAuto);
    reallocOptions.put("is_copy", isCopy);
    reallocOptions.put("is_tranfer", isTransfer);
    reallocOptions.put("is_change_partials", isChangePartials);
    reallocOptions.put("range", range);
    reallocOptions.put("status_limit", statuslimit);
    reallocOptions.put("status_change", statuschange);

    Vector funds = getFundVector();
    // funds is null when there is no fund root.
    Hashtable response = milpayprotocol.getInstance().sendReallocRequest(reallocOptions, funds);

    return response;
  }

  // Builds "oldcode|newcode" lines for every fund.
  private Vector getFundVector() {
    if (m_FundLoader.getFundRoot() == null)
      return null;

    Vector         fundVector = new Vector();
    Enumeration         e    = m_FundLoader.getFundRoot().children();

    while( e.hasMoreElements() ) {
      hiernode Node = (hiernode)e.nextElement();
      // The request uses getCode(), while the lookups above match on toString().
      String   fundCode = Node.getCode();
      String   newCode  = Node.getNewFundCode();

      if (newCode == null)
        newCode = "";

      if (newCode.equals("none ")) {
        newCode = "";
      }

      if (newCode.equals("none "))
        newCode = "";

      // Example: code "abc" with new code "xyz" gives "abc|xyz"; with null or "none " it gives
      // "abc|".
      String line = new String(fundCode + DELIMITER + newCode);
      fundVector.add(line);
    }

    return fundVector;
  }
}
