/*
 * Lists the saved query's strategy as name/value rows, with the rows filled by buildViewVectors on
 * the query. It also offers OK, which closes the owning dialog, and Print, which sends a title and
 * the same pairs to the standard printer. While building the rows, it measures the widest name and
 * the widest value so that the owning dialog can size itself through getFWidth.
 */
package com.taltalix.statistics;

import com.taltalix.computil;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;

import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ViewStrategyPanel extends iiipanel
{
  private StatResultFile m_ResultFile;
  private StatSavedQuery m_SavedQuery;
  private JDialog m_jDialog;

  private JButton m_jButtonOk       = computil.getJButton("&OK");
  private JButton m_jButtonPrint    = computil.getJButton("&Print");

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Next grid row to fill; addALine advances it by one.
   */
  private int m_iRow=0;
  private static milstring m_String = milstring.getInstance();

  /**
   * Parallel to m_vValue: entry i of each forms one row, so m_vValue needs at least as many
   * entries as m_vNames.
   */
  private Vector m_vNames = new Vector();
  private Vector m_vValue = new Vector();

  private int m_iWidth;

  public ViewStrategyPanel(StatResultFile oSRF, StatSavedQuery oSSQ, JDialog oJD)
  {
    m_ResultFile  = oSRF;
    m_SavedQuery  = oSSQ;
    m_jDialog     = oJD;
    try 
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

  }

  // component initialization
  private void jbInit() throws Exception
  {
    int iMaxName = 0, iMaxValue = 0;
    
    m_jButtonOk.addActionListener(  new ActionListener() 
      { 
        public void actionPerformed(ActionEvent e) 
        { 
          jButtonOk_actionPerformed(e); 
        } 
      });

    m_jButtonPrint.addActionListener(  new ActionListener() 
      { 
        public void actionPerformed(ActionEvent e) 
        { 
          jButtonPrint_actionPerformed(e); 
        } 
      });

    setLayout(gridBagLayout1);

    computil.applyComponentOrientation(this);

    // buildViewVectors fills both vectors before any row is added or measured.
    m_SavedQuery.buildViewVectors(m_vNames, m_vValue, m_ResultFile);
    FontMetrics fm = getFontMetrics(getFont());
    for(int i=0; i<m_vNames.size(); i++)
    {
      String sName = (String)m_vNames.elementAt(i);
      if(iMaxName < fm.stringWidth(sName))
        iMaxName = fm.stringWidth(sName);
      String sValue = (String)m_vValue.elementAt(i);
      if(iMaxValue < fm.stringWidth(sValue))
        iMaxValue = fm.stringWidth(sValue);
    
      addALine(sName, sValue);
    }
    // Sum of the two column maxima, not the widest single line. Example: the widest name is 80 and
    // the widest value is 120, giving 200, without the 10-pixel gap between the columns.
    m_iWidth = iMaxValue + iMaxName;

    // Row 101 keeps the buttons below the data rows only while there are at most 101 of them (rows
    // 0 to 100); empty grid rows take no space.
    add(m_jButtonOk,    new iiigbc(0, 101, 1, 1, 0.0, 0.0
      ,iiigbc.CENTER,iiigbc.NONE, new Insets(15,3,3,3), 0, 0));
    add(m_jButtonPrint, new iiigbc(1, 101, 1, 1, 0.0, 0.0
      ,iiigbc.CENTER,iiigbc.NONE, new Insets(15,3,3,3), 0, 0));
  }

  private void addALine(String sName, String sValue)
  {
    // In right-to-left layouts, both columns anchor to the east.
    final int iGbcWest = (computil.isLeftToRight(this)) ? iiigbc.WEST : iiigbc.EAST;
    add(new JLabel(sName),
      new iiigbc(0, m_iRow, 1, 1, 0.0, 0.0, iGbcWest
        ,iiigbc.NONE, new Insets(0,0,0,10), 0, 0));
    add(new JLabel(sValue),
      new iiigbc(1, m_iRow++, 1, 1, 0.0, 0.0, iGbcWest
        ,iiigbc.NONE, new Insets(0,0,0,0), 0, 0));
  }
  void jButtonOk_actionPerformed(ActionEvent e)
  {
    quitDlg();
  }
  void jButtonPrint_actionPerformed(ActionEvent e)
  {
    // The printable reads the vectors when the printer asks for data; each row goes in as a
    // two-element vector of name and value, after two centered title lines.
    PrintDoc doc = new PrintDoc(new milprintable()
    {
      public void addPrintData(List prtData)
      {
        milprinter.addCenteredLine
          ( milstring.getInstance().getString( "$SYSTEM_TYPE Statistics")
          , prtData);
        milprinter.addCenteredLine(milstring.getInstance().getString( "Strategy Report"), prtData);
        for(int i=0; i<m_vNames.size(); i++)
        {
          Vector vLine = new Vector(2);
          vLine.addElement((String)m_vNames.elementAt(i));
          vLine.addElement((String)m_vValue.elementAt(i));
          prtData.add(vLine);
        }
      }
    });

    doc.setPageNumbering(false);
    milprinter.getStandardPrinter().print(doc);
  }
  private void quitDlg()
  {
    // With no owning dialog, OK does nothing.
    if(m_jDialog != null)
    {
      m_jDialog.setVisible(false);
      m_jDialog.dispose();
    }
  }

  public void cleanup() 
  {
  }
  /**
   * Read by ViewStrategyDlg.showDialog; it is 0 until jbInit has measured the rows.
   */
  public int getFWidth()
  {
    return m_iWidth;
  }
}
