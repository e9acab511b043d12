package com.taltalix;

import com.taltalix.connect.money;

import java.util.Arrays;
import java.util.Vector;

/**
  * This is the table model for the budget report.
  */
public class FundManageTableModel extends fundhiertablemodel
{
  private int m_nSubFGroups = 1;
  /**
   * Slot 0 is subfund group 1 and slot 1 is group 2. They are shown only when two groups are set.
   */
  private String[] m_SubFundHeaders = new String[2];

  /**
    * Called by the parent before data is added, subsequent fireTableChanged() needed.
    */
  public void setSubFundGroups(int nGroups)
  {
    m_nSubFGroups = nGroups;
  }

  public void setSubFundHeader(int row, String header)
  {
    m_SubFundHeaders[row] = header;
  }

  protected boolean sortModel(int nCol, boolean bDirection)
  {
    return true;
  }

//
// Format for display
//
  public Object getActualValueAt(int nRow, int nCol)
  {
    // Rows outside the data give an empty string.
    if ( m_vData.size()!=0 && nRow<m_vData.size() )
    {
      Vector vRow = (Vector)m_vData.elementAt(nRow);

      if ( nCol==0 ) 	// Label
      {
        hiernode hn = (hiernode)(vRow.elementAt(nCol));
        String sLabel = hn.toString();

        // Indent by the node's level
        return padLabel(sLabel, hn.getLevel()-2);
      }
      else
      if ( nCol==getColumnCount()-1 && vRow.size()>1 )
      {
        return calcExpPercent(vRow);
      }
      else
      if ( nCol==1 )
      {
        hiernode hn = (hiernode)(vRow.elementAt(0));

        // Non-leaf rows that carry data are labelled "Total". Leaf and label-only rows stay blank.
        if ( (hn.getNodeType()!=hiernode.Level.LEAF) && (vRow.size()>1) )	// Label attributes
          return milstring.getInstance().getString("Total");
        else
          return "";
      }
      else
      if ( m_nSubFGroups==2 && (nCol==3 || nCol==4) && vRow.size()>6 )
        return vRow.elementAt(3+nCol);

// Remapping the original 7 columns to the current 8
      int nSetCol = nCol-1;

      // Remap two column accross one more
      if ( m_nSubFGroups==2 && nCol>4 )
        nSetCol = nCol-2;

      return super.getActualValueAt(nRow, nSetCol);
    }

    return "";
  }

  //
  // Calculate our % expended value
  //
  private String calcExpPercent(Vector vRow)
  {
    money free = (money)vRow.elementAt(4);
    money appro = (money)vRow.elementAt(1);

    // Appropriation is element 1 and free is element 4. Appropriation 200 with 50 free gives 75%.
    // Zero or negative appropriation shows "**%".
    if ( appro.valueOf()>0 )
    {
      float f = (appro.valueOf()-free.valueOf())*100.0f/appro.valueOf();

      String s = "" + Math.round(f) + '%';
      return s;
    }
    else
      return "**%";
  }

  private String padLabel(String sLabel, int nLevel)
  {
    if ( nLevel==0 )
      return sLabel;
    else
    {
      char[] ca = new char[4*nLevel];
      java.util.Arrays.fill(ca, ' ');

      StringBuffer sTxt = new StringBuffer();
      sTxt.append(ca).append(sLabel);

      return sTxt.toString();
    }
  }

  //
  // TableModel Patterns
  //
  public int getColumnCount()
  {
    return 8;
  }

  public String getColumnName(int nCol)
  {
    if ( nCol==0 )		// Label
      return super.getColumnName(nCol);
    else if ( nCol==getColumnCount()-1 )	// %
      return "%";
    else if ( nCol==1 )	// Blank
      return "";
    else if ( m_nSubFGroups==2 && (nCol==3||nCol==4) )
      return m_SubFundHeaders[nCol-3];

// Remapping the original 7 columns to the current 8
    int nSetCol = nCol-1;

    // Skip two columns accross one more
    if ( m_nSubFGroups==2 && nCol>4 )
      nSetCol = nCol-2;

    return super.getColumnName(nSetCol);
  }

  public float getColumnWeight(int nCol) 
  {
    // Label 0.3 plus % 0.05, with 0.65 split over the 6 middle columns (about 0.108 each), adds up
    // to 1.0.
    if ( nCol==0 )
      return 0.3f;
    else if ( nCol==getColumnCount()-1 )
      return 0.05f;
    else
      return 0.65f/((float)getColumnCount()-2.0f);
  }

} // end of FundManageTableModel
