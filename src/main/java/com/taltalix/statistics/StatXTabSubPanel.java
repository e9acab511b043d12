/*
 * Shows two combo boxes for picking the horizontal and vertical fields of a cross tab, and writes
 * each pick back into the StatSavedQuery given to setInitialSetup. Both boxes hold the same list:
 * first the fixed fields allowed for the query's record type, in the order of m_vFixedFldNums,
 * then the latest scat section names. The query keeps the picks as an X field, a Y field and a
 * type: 1 means both axes are fixed fields, 2 means horizontal is scat, and 3 means vertical is
 * scat. A fixed pick is stored as its field number, and a scat pick as its 1-based section number.
 * m_bEnableChangeListeners turns the listeners off while code fills or repositions the boxes.
 */
package com.taltalix.statistics;

import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.fixflds;
import com.taltalix.iiigbc;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class StatXTabSubPanel extends JPanel
{
  private TitledBorder titledBorder1;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JLabel m_jLabelPick2Flds = new JLabel();
  private JLabel m_jLabelVertical = new JLabel();
  private JLabel m_jLabelHorizontal = new JLabel();
  private JComboBox m_jCBVert = new SierraJComboBox();
  private JComboBox m_jCBHoriz = new SierraJComboBox();

  private StatSavedQuery m_statSavedQuery;

  /**
   * Field numbers as returned by the fixed-field entries, without padding; element i is the field
   * shown at combo index i.
   */
  private Vector m_vFixedFldNums;
  /**
   * Starts false by Java default, so combo events before setInitialSetup are ignored.
   */
  private boolean m_bEnableChangeListeners;

  private static milstring m_String = milstring.getInstance();


  public StatXTabSubPanel()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // component initialization
  private void jbInit() throws Exception
  {
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(), m_String.getString("Cross Tab Field Selection"));
    m_jLabelPick2Flds.setText(m_String.getString( "Pick Two Fields"));
    setBorder(titledBorder1);
    setMinimumSize(new Dimension(215, 87));
    setPreferredSize(new Dimension(215, 88));
    setLayout(gridBagLayout1);
    m_jLabelVertical.setText(m_String.getString( "Vertical"));
    m_jLabelHorizontal.setText(m_String.getString( "Horizontal"));
    m_jCBVert.setMinimumSize(new Dimension(130, 21));
    m_jCBVert.setPreferredSize(new Dimension(175, 21));
    m_jCBVert.addActionListener(  new ActionListener() 
    { 
      public void actionPerformed(ActionEvent e) 
      { 
        jCBVert_actionPerformed(e); 
      } 
    });
    m_jCBHoriz.setMinimumSize(new Dimension(130, 21));
    m_jCBHoriz.setPreferredSize(new Dimension(175, 21));
    m_jCBHoriz.addActionListener(  new ActionListener() 
    { 
      public void actionPerformed(ActionEvent e) 
      { 
        jCBHoriz_actionPerformed(e); 
      } 
    });

    computil.applyComponentOrientation(this);

    final int iGbcWest = (computil.isLeftToRight(this)) ? iiigbc.WEST : iiigbc.EAST;

    add(m_jLabelPick2Flds,  new iiigbc(0, 0, 2, 1, 0.0, 0.0
      ,iGbcWest, iiigbc.NONE, new Insets(0, 5, 0, 0), 0, 0));
    add(m_jLabelVertical,   new iiigbc(0, 1, 1, 1, 0.0, 0.0
      ,iGbcWest, iiigbc.NONE, new Insets(0, 10, 0, 0), 0, 0));
    add(m_jLabelHorizontal, new iiigbc(0, 2, 1, 1, 0.0, 0.0
      ,iGbcWest, iiigbc.NONE, new Insets(0, 10, 0, 5), 0, 0));
    add(m_jCBVert,          new iiigbc(1, 1, 1, 1, 0.0, 0.0
      ,iiigbc.CENTER, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
    add(m_jCBHoriz,         new iiigbc(1, 2, 1, 1, 0.0, 0.0
      ,iiigbc.CENTER, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }

  public void setInitialSetup(StatSavedQuery oSSQ)
  {
    m_statSavedQuery = oSSQ;
    // Filling and selecting items in a JComboBox fires action events; with the flag off these
    // don't overwrite the saved query.
    m_bEnableChangeListeners = false;
    initComboBoxes();
    m_bEnableChangeListeners = true;
  }

  private void initComboBoxes()
  {
    // With no query, the boxes keep their current items.
    if(m_statSavedQuery == null)
      return;

    m_jCBVert.removeAllItems();
    m_jCBHoriz.removeAllItems();
    m_vFixedFldNums     = new Vector();

    char cTag;
    // The record type picks the tag passed to getEntries; an unlisted type passes char 0.
    switch (m_statSavedQuery.get_cRecordType())
    {
      case 'a': cTag = '%'; break;
      case 'b': cTag = '"'; break;
      case 'c': cTag = '$'; break;
      case 'e': cTag = '@'; break;
      case 'i': cTag = '&'; break;
      case 'l': cTag = ':'; break;
      case 'o': cTag = '#'; break;
      case 'p': cTag = '\''; break;
      case 'r': cTag = '('; break;
      case 't': cTag = ';'; break;
      case 'v': cTag = '+'; break;
      default : cTag = (char)0;
    }

    List fflds = fixflds.getInstance().getEntries(cTag);
    for (Iterator i = fflds.iterator(); i.hasNext();)
    {
      fixflds.Entry entry = (fixflds.Entry)i.next();
      // Entries whose division is below 1 never become cross-tab candidates.
      if (entry.getDivision() < 1)
        continue;

      String sNum = entry.getNum();
      // A non-numeric number string makes this throw NumberFormatException.
      int iNum = new Integer(sNum).intValue();
      // Type lookup uses a two-digit key, e.g. "7" becomes "07", but the unpadded string is what
      // gets stored.
      if(sNum.length() == 1)
        sNum = "0"+sNum;

      // Types s, n, l, m, b, c and k are always accepted; d, j and t accept only the listed field
      // numbers; any other type is dropped.
      switch (fixflds.getType(sNum))
      {
        case 's':
        case 'n':
        case 'l':
        case 'm':
        case 'b':
        case 'c':
        case 'k':
          m_vFixedFldNums.add(entry.getNum());
          break;
        case 'd':
          if (iNum == 51)
            m_vFixedFldNums.add(entry.getNum());
          break;
        case 'j':
          if (iNum == 126 || iNum == 158 || iNum == 127 || iNum == 61
              || iNum == 47)
            m_vFixedFldNums.add(entry.getNum());
          break;
        case 't':
          if (iNum == 43)
            m_vFixedFldNums.add(entry.getNum());
          break;
      }
    }

    for (Iterator fixedIter = m_vFixedFldNums.iterator(); fixedIter.hasNext();)
    {
      String sNum = (String)fixedIter.next();
      if(sNum.length() == 1)
      sNum = "0"+sNum;

      // Both boxes get the same name at the same index, so one index maps to the same field on
      // either axis.
      m_jCBVert.addItem(fixflds.getInstance().getName(sNum));
      m_jCBHoriz.addItem(fixflds.getInstance().getName(sNum));
    }

    // Scat sections follow the fixed fields, so with n fixed fields the section at position k sits
    // at combo index n + k.
    Vector v = StatScat.getInstance().getLastestScatSections();
    if (v != null)
    {
      final int imax = v.size();
      for (int iScat = 0; iScat < imax; iScat++)
      {
        String sName = (String)v.elementAt(iScat);
        if (sName == null || sName.isEmpty())
        {
          // A blank section name is shown as "Scat Table" plus its zero-based position.
          sName = m_String.getString( "Scat Table")+" "+iScat;
        }
        m_jCBVert.addItem(sName);
        m_jCBHoriz.addItem(sName);
      }
    }

    setInitialComboBoxPosition();
  }

// figure out which combo box selections to hilite when combos are first set up
  private void setInitialComboBoxPosition()
  {
    // X field 0 means nothing saved yet: the defaults are horizontal = first fixed field and
    // vertical = second fixed field, with type 1. This needs at least two fixed fields.
    if(m_statSavedQuery.get_iXTabXField() == 0)
    {// No cross tab field settings
      int iX = new Integer((String)m_vFixedFldNums.elementAt(0)).intValue();
      int iY = new Integer((String)m_vFixedFldNums.elementAt(1)).intValue();
      m_statSavedQuery.set_iXTabXField(iX);
      m_statSavedQuery.set_iXTabYField(iY);
      m_statSavedQuery.set_eXTabType(1);
      m_jCBHoriz.setSelectedIndex(0);
      m_jCBVert.setSelectedIndex(1);

      return;
    }

    int iX = m_statSavedQuery.get_iXTabXField();// Field ID
    int iY = m_statSavedQuery.get_iXTabYField();// Field ID

    boolean bHorizSet=false, bVertSet=false;
    int eType = m_statSavedQuery.get_eXTabType();
    // Only fixed-field indexes are searched here; type 2 skips the horizontal match and type 3
    // skips the vertical one, since those axes hold scat numbers. If a number appears twice, the
    // last match wins.
    for(int i=0; i<m_vFixedFldNums.size(); i++)
    {
      if( (eType == 1 || 
           eType == 3) &&
        new Integer((String)m_vFixedFldNums.elementAt(i)).intValue() == iX)
      {
        m_jCBHoriz.setSelectedIndex(i);
        bHorizSet = true;
      }
      if( (eType == 1 ||
           eType == 2) &&
        new Integer((String)m_vFixedFldNums.elementAt(i)).intValue() ==iY)
      {
        m_jCBVert.setSelectedIndex(i);
        bVertSet = true;
      }
    }

    // For type 1, a saved field missing from the current list clears X and re-enters the method.
    // That takes the default branch, which returns, so the recursion is one level deep.
    if(!(bHorizSet && bVertSet) && eType == 1)
    {// The fields are not in the fixed list
      m_statSavedQuery.set_iXTabXField(0);
      setInitialComboBoxPosition();
      return;
    }
    if(eType == 2)// Scat is in horiz
    {
      // Example: 5 fixed fields and scat section 2 give index 5 + 2 - 1 = 6.
      m_jCBHoriz.setSelectedIndex(m_vFixedFldNums.size() + iX - 1);
    }// subtract one because of zero based index of array
    if(eType == 3)// Scat is in vert
    {
      m_jCBVert.setSelectedIndex(m_vFixedFldNums.size() + iY - 1);
    }
  }

  void jCBHoriz_actionPerformed(ActionEvent e)
  {
    if(!m_bEnableChangeListeners)
      return;
    int iIndex = m_jCBHoriz.getSelectedIndex();
    // An index past the last fixed field is a scat section.
    if(iIndex > (m_vFixedFldNums.size()-1))
    {// Scat Section
      // Type 3 means the vertical axis already holds scat, so the pick is rejected and both boxes
      // are reset from the query.
      if(m_statSavedQuery.get_eXTabType() == 3)
      {
        milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
        mb.addMessage(m_String.getString("Both the Vertical and Horizontal axes can not be Scat!"));
        mb.showDialog(this);
        restorePreviousComboSettings();
        return;
      }
      m_statSavedQuery.set_eXTabType(2);
      // Inverse of the index mapping: with 5 fixed fields, index 6 is stored as 6 + 1 - 5 = 2.
      m_statSavedQuery.set_iXTabXField(iIndex + 1 - m_vFixedFldNums.size());
                               // ^ [because of zero based]
      return;
    }

    // Only fixed picks are compared; two scat picks are already blocked by the type check.
    if(checkForIdenticalSelections())
      return;

    int iFixed = new Integer((String)m_vFixedFldNums.elementAt(iIndex)).intValue();
    m_statSavedQuery.set_iXTabXField(iFixed);
    // Leaving scat on the horizontal axis returns the type to 1; with type 3, the vertical axis
    // stays scat.
    switch(m_statSavedQuery.get_eXTabType())
    {
      case 2:
        m_statSavedQuery.set_eXTabType
          ( 1);
        break;
    }
  }

  void jCBVert_actionPerformed(ActionEvent e)
  {
    if(!m_bEnableChangeListeners)
      return;
    int iIndex = m_jCBVert.getSelectedIndex();
    // Mirror of the horizontal handler, with types 2 and 3 swapped and the Y field written.
    if(iIndex > (m_vFixedFldNums.size()-1))
    {// Scat Section
      if(m_statSavedQuery.get_eXTabType() == 2)
      {
        milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
        mb.addMessage(m_String.getString("Both the Vertical and Horizontal axes can not be Scat!"));
        mb.showDialog(this);
        restorePreviousComboSettings();
        return;
      }
      m_statSavedQuery.set_eXTabType(3);
      m_statSavedQuery.set_iXTabYField(iIndex+1-m_vFixedFldNums.size());
                               // ^ [because of zero based]
      return;
    }

    if(checkForIdenticalSelections())
      return;

    int iFixed = new Integer((String)m_vFixedFldNums.elementAt(iIndex)).intValue();
    m_statSavedQuery.set_iXTabYField(iFixed);
    switch(m_statSavedQuery.get_eXTabType())
    {
      case 3:
        m_statSavedQuery.set_eXTabType
          ( 1);
        break;
    }

  }
  // true if horiz and vert axes are identical
  private boolean checkForIdenticalSelections()
  {
    // Compares combo indexes, which stand for the same field in both boxes.
    if(m_jCBVert.getSelectedIndex() == m_jCBHoriz.getSelectedIndex())
    {
      milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
      mb.addMessage(m_String.getString("The Vertical and Horizontal axes can not be the same!"));
      mb.showDialog(this);
      // The query still holds the previous picks at this point, so the reset brings back the last
      // accepted selection.
      restorePreviousComboSettings();
      return true;
    }
    return false;
  }
  // Set selections subect to m_statSavedQuery
  private void restorePreviousComboSettings()
  {
    // Listeners are off here so that setSelectedIndex doesn't re-enter the handlers and show the
    // warning again.
    m_bEnableChangeListeners = false;
    setInitialComboBoxPosition();
    m_bEnableChangeListeners = true;
  }
}
