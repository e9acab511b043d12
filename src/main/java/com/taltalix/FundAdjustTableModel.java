/*
 * Keeps one row per leaf fund of a hierarchy, holding appropriation, expenditure and encumbrance
 * amounts plus two derived columns, and overlays server-stored fund deltas on them. loadData must
 * run first: it builds the rows from the fund table model and saves that model and the
 * code-to-index map, which the delta recalculation reads back later. loadPayfileFundDeltas and
 * appendFundDelta add deltas grouped by fund code, then recompute the affected rows from the fund
 * model's base values. Other methods send deltas to the server or close the adjustment session
 * through one shared protocol client.
 */
package com.taltalix;

import com.taltalix.connect.money;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

/**
 * TableModel for fund adjust screen.
 */
public class FundAdjustTableModel extends fundhiertablemodel{

  /**
   * Static, so every instance of this model sends its requests through the same client.
   */
  private static milproto m_Milproto= new milproto(1);

  // maps fund code to a vector of fund deltas.
  private Hashtable m_FundDeltaTable  = new Hashtable();
  private boolean   m_bEditorOnTable  = true;
  /**
   * Starts true, so cells in columns 1 to 3 are editable until loadPayfileFundDeltas sets this
   * from the server's reply.
   */
  private boolean   m_bPayfileLocked  = true;
  private boolean   m_bHasNewFundDelta= false;
  private boolean   m_bHasOldFundDelta= false;

  /**
   * Kept so recalculation can reread the base amounts rather than the stored row cells, which
   * already include earlier deltas.
   */
  private miltablemodel m_FundModel;
  // fundcode to index map;
  private Hashtable     m_FundCode2Index;


  // given a model, construct the table.
  public void loadData(hiernode root, Hashtable curhtab, miltablemodel fundmodel){
    m_vData.clear();
    m_FundDeltaTable.clear();

    m_FundModel= fundmodel;
    m_FundCode2Index= curhtab;

    int nApproCol= fundmodel.findColumn("appro");
    int nExpendCol= fundmodel.findColumn("expend");
    int nEncumCol= fundmodel.findColumn("lien");

    Enumeration en= root.children();
    while (en.hasMoreElements()) {
      hiernode child = (hiernode) (en.nextElement());
      // Only leaf nodes become rows; leaves whose code is not in the index map are skipped as
      // well.
      if (child.getNodeType() != hiernode.Level.LEAF)
        continue;

      Integer nIndex= (Integer) curhtab.get(child.getCode());
      if(nIndex==null) continue;
      int nFundIndex=nIndex.intValue();

      money appro= new money((String)fundmodel.getValueAt(nFundIndex, nApproCol));
      money expend= new money((String)fundmodel.getValueAt(nFundIndex, nExpendCol));
      money encum= new money((String)fundmodel.getValueAt(nFundIndex, nEncumCol));

      Vector v = new Vector(6);
      v.add(child);
      v.add(appro);
      v.add(expend);
      v.add(encum);
      // Column 5 is cash, appropriation minus expenditure; column 4 is that cash minus
      // encumbrance, so 100, 30 and 20 give 50 free and 70 cash.
      money cash= new money(appro).subtract(expend);
      v.add(new money(cash).subtract(encum));
      v.add(cash);
      m_vData.add(v);
    } // for fundnode
  }

  public boolean hasPayfileLock(){
    return m_bPayfileLocked;
  }

  public void loadPayfileFundDeltas(){
    milproto.Request req= new milproto.Request("milacq_load_adjust_deltas");
    Map response=  m_Milproto.sendGet(req);

    List list= (List)response.get("adjust_deltas");
    // true when the server reports the payfiles as locked
    m_bPayfileLocked= response.get("status").equals("ok") &&
                        response.get("payfiles_locked").equals("1");

    for(int ii=0; list!=null && ii < list.size(); ii++){
      FundDelta fd= new FundDelta();
      fd.parse((String)list.get(ii));

      Vector v= (Vector)m_FundDeltaTable.get(fd.getFundCode());
      if(v==null){
        v= new Vector();
        m_FundDeltaTable.put(fd.getFundCode(), v);
      }
      v.add(fd);
    } // for ii

    // Any returned delta marks the model as having old deltas; an empty or absent list leaves the
    // flag unchanged.
    if(list!=null && list.size()>=1)
      m_bHasOldFundDelta= true;

    recalculate();
  }

  public void appendFundDelta(int row, FundDelta delta){
    Vector v= (Vector)m_FundDeltaTable.get(delta.getFundCode());
    if(v==null){
      v= new Vector();
      m_FundDeltaTable.put(delta.getFundCode(), v);
    }

    v.add(delta);
    m_bHasNewFundDelta= true;
    // Fires updates for this row and for the totals row, unlike the bulk recalculation, which
    // fires one table-wide change.
    recalculate(row, true);
  }

  public void setHasOldFundDeltas(boolean bValue){
    m_bHasOldFundDelta= bValue;
  }

  public boolean hasOldFundDeltas(){
    return m_bHasOldFundDelta;
  }

  public boolean hasNewFundDeltas(){
    return m_bHasNewFundDelta;
  }


  public Map sendToPayWork(List fd_array){
    milproto.Request req= new milproto.Request("milacq_adjust_add_fund_delta");
    req.put("fund_deltas", fd_array);

    return m_Milproto.sendPost(req);
  }

  /**
   * Sends the delta's string form as a one-element list, under the same request name as the list
   * overload.
   */
  public Map sendToPayWork(FundDelta delta){
    Vector v= new Vector();
    v.add(delta.toString());

    milproto.Request req= new milproto.Request("milacq_adjust_add_fund_delta");
    req.put("fund_deltas", v);

    return m_Milproto.sendPost(req);
  }

  public Map closeAdjust(boolean bUpdatePayFile){
    milproto.Request req= new milproto.Request("milacq_adjust_finish");
    req.put("save_pay_file", bUpdatePayFile? "1" : "0");

    Map m= m_Milproto.sendPost(req);
    // Cleared whatever the server replies, so new deltas are no longer reported after closing.
    m_bHasNewFundDelta= false;
    return m;
  }

  // recalc all the rows that have fund deltas.
  private void recalculate(){
    getUseTotals();
    int cnt= m_vData.size();
    for(int row=0; row<cnt; row++){
      Vector v= (Vector)m_vData.elementAt(row);
      hiernode fund = (hiernode) v.get(0);
      if(m_FundDeltaTable.get(fund.getCode())==null)
        continue;

      recalculate(row, false);
    }// for row
    fireTableDataChanged();
  }

  public Vector getFundDeltas(String sFundCode){
    return (Vector)m_FundDeltaTable.get(sFundCode);
  }

  public boolean hasDelta(int row, int col){
    // When totals are shown, the last row reports a delta in every column except 0 once any fund
    // has a delta.
    if(getUseTotals() && row==getRowCount()-1)
      return m_FundDeltaTable.size()>0 && col>0;

    String s= getFundCodeFromCell(row, col);
    Vector v= (Vector)m_FundDeltaTable.get(s);


    // The derived columns depend on all three amounts, so any delta for the fund flags them.
    if(col==4 || col==5)
      return v!=null && v.size()> 0;

    for(int ii=0; v!=null && ii< v.size(); ii++){
      FundDelta fd= (FundDelta)v.get(ii);
      // Delta type 0 maps to column 1, type 1 to column 2 and type 2 to column 3.
      if(fd.getDeltaType()==0 && col==1)
        return true;
      if(fd.getDeltaType()==1 && col==2)
        return true;
      if(fd.getDeltaType()==2 && col==3)
        return true;
    } // for fd

    return false;
  }


  private void recalculate(int row, boolean bFireUpdate){
    Vector v= (Vector)m_vData.elementAt(row);
    money appro  = getMoneyWithDeltas(row, 1);
    money expend = getMoneyWithDeltas(row, 2);
    money encum  = getMoneyWithDeltas(row, 3);

    // Columns 1 to 3 are recomputed before the derived columns, which are built from the new
    // values.
    v.setElementAt(appro, 1);
    v.setElementAt(expend, 2);
    v.setElementAt(encum, 3);

    money cash= new money(appro).subtract(expend);
    money freecash= new money(cash).subtract(encum);

    if(v.size()==6){
      v.setElementAt(freecash, 4);
      v.setElementAt(cash, 5);
    }else{
      v.add( freecash );
      v.add( cash );
    }

    if(bFireUpdate){
      fireTableChanged(new TableModelEvent(this, row));
      if (getUseTotals())
        fireTableChanged(new TableModelEvent(this, getRowCount()-1));
    }
  }

  private money getMoneyWithDeltas(int row, int col){
    Vector v= (Vector)m_vData.elementAt(row);
    hiernode fund = (hiernode) v.get(0);
    Vector deltas= (Vector)m_FundDeltaTable.get(fund.getCode());

    // A fund with no deltas keeps the value stored in its row.
    if(deltas==null)
      return (money)v.get(col);

    Integer index= (Integer) m_FundCode2Index.get(fund.getCode());
    int nConstCol=0;  // this col from the const tm
    int nType=-1;

    switch(col){
      case 1:
        nConstCol = m_FundModel.findColumn("appro");
        nType = 0;
        break;
      case 2:
        nConstCol = m_FundModel.findColumn("expend");
        nType = 1;
        break;
      case 3:
        nConstCol = m_FundModel.findColumn("lien");
        nType = 2;
    }

    // Starts from the fund model's base amount, so repeated recalculation never counts a delta
    // twice; a base of 100 with type-0 deltas of 20 and 5 gives 125 in column 1, and type-1 deltas
    // are not counted.
    money value = new money((String)m_FundModel.getValueAt(index.intValue(), nConstCol));
    for(int ii=0; ii < deltas.size(); ii++){
      FundDelta fd= (FundDelta)deltas.get(ii);
      if(fd.getDeltaType()==nType)
        value.add(fd.getAmount());
    }

    return value;
  }

  public String getFundCodeFromCell(int row, int col){
    Vector v= (Vector)m_vData.get(row);
    hiernode fund= (hiernode)v.get(0);
    return fund.getCode();
  }

  public void setValueAtActualCell(Object val, int row, int col){
  }

  public Object getActualValueAt(int row, int col){
    return super.getActualValueAt(row, col);
  }

  public String getColumnName(int col){
    if(col==0){
      return milstring.getInstance().getString("Fund");
    }
    return super.getColumnName(col);
  }


    // these cols can have fund deltas: appropriation, expenditure and encumbrances
  public boolean cellCanHaveFundDelta(int row, int col){
    // Row indexes past the stored data rows can never hold a delta.
    if(row>=m_vData.size()) return false;

    switch(col){
      case 1: case 2: case 3:
        return true;
      default:
        return false;
    }
  }

  public boolean isCellEditable(int row, int col){
    // Amount cells are editable only while the payfile lock flag is set.
    return (cellCanHaveFundDelta(row, col) && m_bPayfileLocked);
  }
}
