/*
 * Builds a modal dialog that shows the ViewStrategyPanel for a result file and its saved query.
 * The constructor records the dialog, panel and a text width in static fields. The static
 * showDialog then sizes the dialog from those fields, so it must run after a constructor.
 */
package com.taltalix.statistics;

import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.milstring;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ViewStrategyDlg extends JDialog
{
  private static JDialog m_Dialog;
  static ViewStrategyPanel m_Panel;
  private static int m_iWidth;

  private static milstring m_String = milstring.getInstance();

  public ViewStrategyDlg(StatResultFile oSRF, Component comp)
  {
    // comp must be an iiipanel, because its top-level frame becomes the owner.
    super(((iiipanel)comp).getTopLevelFrame());
    computil.applyComponentOrientation(this);
    setModal(true);
    StatDerivedColDlg.setMillenniumIcon(this);

    StatSavedQuery oSSQ = new StatSavedQuery(oSRF.get_idSavedQuery(),true);
    if(oSSQ == null)
    {
      System.out.println(m_String.getString( "ViewStrategyDialog was unable to load saved query!"));
      return;
    }
    
    FontMetrics fm = comp.getFontMetrics(comp.getFont());
    int iW1 = fm.stringWidth
      ( oSRF.get_sResultsFileName()+m_String.getString( "Choose Number of Periods") );
    int iW2 = fm.stringWidth
      ( oSSQ.get_sSavedQueryName()+m_String.getString( "Choose Number of Periods") );
    // Width of the longer of the two headings in comp's font, each measured with the periods
    // prompt appended.
    m_iWidth = Math.max(iW1, iW2);
    JOptionPane.getFrameForComponent(comp);
    m_Panel = new ViewStrategyPanel(oSRF, oSSQ, this);
    setTitle(m_String.getString( "View the Query, Results File")+" "+oSRF.get_idResultsFile());
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setContentPane(m_Panel);
    m_Dialog = this;
  }

  public static void showDialog(Component comp)
  {
    // Width is the larger of the heading width and the panel's two-column width, plus 60 pixels;
    // the height is fixed at 400.
    m_Dialog.setSize(Math.max(m_iWidth, m_Panel.getFWidth()) + 60, 400);
    m_Dialog.setLocationRelativeTo(comp);
    m_Dialog.setVisible(true);
  }

}
