/*
 * Builds and runs a dialog panel where users pick search limits and choose whether to apply them.
 * pack() rebuilds the whole layout from limitPanels, filling that list from getLimits() when it is
 * empty. It adds "+" and "-" buttons per row and a ButtonPanel along the bottom. actionPerformed
 * handles every button: it edits the panel list and repacks, or sets a one-shot apply or no-limit
 * flag around fireAction. Listeners can then read getPhraseLimits() during that flag.
 * setKeywordType swaps between two panel lists, so keyword and non-keyword modes each keep their
 * own rows and selections.
 */
package com.taltalix.browse2;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.mildataprotocol;
import com.taltalix.milstring;
import com.taltalix.phraseindex.PhraseLimit;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

public class LimitsPanel extends iiipanel
                                 implements ActionListener
{
  /**
   * Set through setDialog; closeAction disposes it, so it must be set before Apply, No Limit or
   * Cancel is pressed.
   */
  JDialog m_dialog;

  milstring ms = milstring.getInstance();

  private static Logger
      logger = Logger.getLogger(LimitsPanel.class);

  private static final String
      ALWAYS_APPLY_ACTION = "ALWAYS_APPLY";
  private static final String
      APPLY_LIMIT_ACTION = "APPLY_LIMITS";
  private static final String
      CLEAR_LIMIT_ACTION = "CLEAR_LIMITS";
  private static final String
      NO_LIMIT_ACTION = "NO_LIMITS";
  private static final String
      CANCEL_LIMIT_ACTION = "CANCEL_LIMITS";

  public static final int
      LIMITS_PANEL_APPLY = 1;

  /**
   * True only while APPLY_LIMITS listeners run; actionPerformed resets it right after fireAction.
   */
  private boolean
      isApplyLimitSearch = false;

  /**
   * Mirrors the "apply to all searches" checkbox and survives pack(), which recreates that
   * checkbox from this value.
   */
  private boolean
      m_bApplyLimitsAlways = false;

  /**
   * True only while NO_LIMITS listeners run, making getPhraseLimits return an empty list.
   */
  private boolean
      isNoLimitSearch = false;

  private boolean
      m_bKeywordType = false;

  /**
   * Rows for the current mode, including rows hidden by the record-type filter in pack().
   */
  private List<LimitPanel>
      limitPanels = new ArrayList<LimitPanel>();

  /**
   * Rows for the mode not in use; setKeywordType swaps this list with limitPanels.
   */
  private List<LimitPanel>
      savedLimitPanels = new ArrayList<LimitPanel>();

  private ButtonPanel
      button_panel;

  private Collection<RecordType>
      m_recordTypes = null;

  /**
   * Cache filled by getLimits() on first use in non-keyword mode.
   */
  private List<BrowseLimit>
      lsearchLimits = null;

  /**
   * Cache filled by getLimits() on first use in keyword mode.
   */
  private List<BrowseLimit>
      keywordLimits = null;

  public LimitsPanel()
  {
    setLayout(new BorderLayout());
    pack();
  }

  public void setRecordTypes(Collection<RecordType> recordTypes)
  {
    m_recordTypes = recordTypes;
    pack();
  }

  /**
   * Because m_bKeywordType changes before pack(), an empty swapped-in list is refilled from the
   * limit set of the new mode.
   */
  public void setKeywordType(boolean bKeywordType)
  {
    if (bKeywordType != m_bKeywordType)
    {
      m_bKeywordType = bKeywordType;
      List<LimitPanel> swapPanels = limitPanels;
      limitPanels = savedLimitPanels;
      savedLimitPanels = swapPanels;
      pack();
    }
  }

  /**
   * Rebuilds every child on each call. The "+"/"-" buttons and the ButtonPanel are new objects
   * each time, so nothing may keep references to them across calls.
   */
  public void pack()
  {
    removeAll();

    JPanel mainPanel = new JPanel();
    GroupLayout layout = new GroupLayout(mainPanel);
    mainPanel.setLayout(layout);
    layout.setAutoCreateContainerGaps(true);
    layout.setAutoCreateGaps(true);

    mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    GroupLayout.ParallelGroup hg =
            layout.createParallelGroup(GroupLayout.Alignment.LEADING);

    layout.setHorizontalGroup(hg);
    GroupLayout.SequentialGroup vg = layout.createSequentialGroup();
    layout.setVerticalGroup(vg);
    int nOrder = 0;
    int nPreferredSize = 0;
    if(limitPanels.isEmpty())
    {
      for(BrowseLimit limit : getLimits())
      {
        // Display order grows in steps of 1000 in getLimits() order: 0, 1000, 2000 and so on.
        LimitPanel panel = LimitPanel.getPanel(limit, nOrder * 1000);
        nOrder ++;
        limitPanels.add(panel);
      }
    }

    for (LimitPanel panel : limitPanels)
    {
      JButton addBtn = new JButton("+");
      JButton removeBtn = new JButton("-");
      //remove focus from the button
      addBtn.setFocusable(false);
      addBtn.addActionListener(this);
      removeBtn.setFocusable(false);
      removeBtn.addActionListener(this);
      // The command has the form "Add<id>:<panel hashCode>"; actionPerformed splits it on ':' to
      // find the row again.
      addBtn.setActionCommand("Add" + panel.getBrowseLimit().getId() + ":" + panel.hashCode());
      removeBtn.setActionCommand("Remove" + panel.getBrowseLimit().getId() + ":" + panel.hashCode());
      // A row whose limit has a record type outside m_recordTypes is left out of the layout but
      // stays in limitPanels. A null m_recordTypes or a null record type always shows the row.
      if(panel.getBrowseLimit().getRecordType() != null  &&
          m_recordTypes != null &&
          !m_recordTypes.contains(panel.getBrowseLimit().getRecordType())
          )
      {
        //because from the panel we like it to remember to checkBox selections -
        // we still have to create the panels
        continue;
      }
      GroupLayout.SequentialGroup hgSeq = layout.createSequentialGroup();
      hg.addGroup(hgSeq);
      hgSeq.addComponent(panel);
      hgSeq.addComponent(addBtn);
      hgSeq.addComponent(removeBtn);

      GroupLayout.ParallelGroup vgPar =
            layout.createParallelGroup(GroupLayout.Alignment.LEADING);
      vg.addGroup(vgPar);

      vgPar.addComponent(panel);
      vgPar.addComponent(addBtn);
      vgPar.addComponent(removeBtn);

      // The height sums each shown row plus 10 pixels; for example, two rows 30 pixels high give
      // 80.
      nPreferredSize += panel.getPreferredSize().getHeight() + 10;
    }


    // This gap takes up the spare vertical space, so the rows stay at the top.
    vg.addContainerGap(Short.MAX_VALUE, Short.MAX_VALUE); 
    mainPanel.setPreferredSize(new Dimension((int)mainPanel.getPreferredSize().getWidth(), nPreferredSize));
    System.out.println("dimensions = " + mainPanel.getPreferredSize());
    JScrollPane pane = new JScrollPane(mainPanel);
    add(pane);
    //need to keep this value
    button_panel = new ButtonPanel();
    // Restores the checkbox from the saved flag, because the ButtonPanel is recreated here.
    button_panel.setApplyLimitsAlways(m_bApplyLimitsAlways);
    add(button_panel, BorderLayout.SOUTH);
    revalidate();
  }

  public void setDialog(JDialog dialog)
  {
    m_dialog = dialog;
  }

  public void closeAction()
  {
    m_dialog.dispose();
  }

  public void actionPerformed(ActionEvent ae)
  {
    String sActionCommand = ae.getActionCommand();
    logger.info("action: " + sActionCommand);
    if (sActionCommand.equals(CLEAR_LIMIT_ACTION))
    {
      // Clears both modes' rows, then empties the lists so that pack() rebuilds fresh rows from
      // the cached limits.
      for(LimitPanel panel : limitPanels)
        panel.clear();
      limitPanels.clear();

      for(LimitPanel panel : savedLimitPanels)
        panel.clear();
      savedLimitPanels.clear();
      
      m_bApplyLimitsAlways = false;
      pack();
      requestFocusInWindow();
    }
    else if (sActionCommand.equals(CANCEL_LIMIT_ACTION))
    {
      closeAction();
    }
    else if (sActionCommand.equals(NO_LIMIT_ACTION))
    {
      // The flag must be set while fireAction runs so listeners calling getPhraseLimits see it. It
      // is reset afterwards, so later searches are unaffected.
      setIsNoLimitSearch(true);
      closeAction();
      fireAction(new iiievent(this, LIMITS_PANEL_APPLY));
      setIsNoLimitSearch(false);
    }
    else if (sActionCommand.equals(APPLY_LIMIT_ACTION))
    {
      setIsApplyLimitSearch(true);
      closeAction();
      fireAction(new iiievent(this, LIMITS_PANEL_APPLY));
      setIsApplyLimitSearch(false);
    }
    else if (sActionCommand.equals(ALWAYS_APPLY_ACTION))
    {
      // The checkbox lives in the ButtonPanel, so its state is copied into the flag, which
      // outlives repacks.
      if (button_panel != null && button_panel.m_ApplyLimitsAlways != null)
        m_bApplyLimitsAlways = button_panel.m_ApplyLimitsAlways.isSelected();
    }
    else if(sActionCommand.startsWith("Add"))
    {
      String sData[] = sActionCommand.split(":");
      String sType = sData[0].substring(3);
      // The hash code in the command identifies the clicked row among rows that share a limit id.
      int nHashCode = Integer.parseInt(sData[1]);
      int i = 0;
      BrowseLimit limit = null;
      // i is incremented before the test, so the new row goes right after the match. For rows
      // [P0,P1,P2], clicking P1's "+" gives i=2 and inserts at index 2.
      for(LimitPanel panel : limitPanels)
      {
        i++;
        if (panel.hashCode() == nHashCode)
        {
          limit = panel.getBrowseLimit();
          break;
        }
      }
      //add here
      limitPanels.add(i, LimitPanel.getPanel(limit, 0));
      pack();
      return;
    }
    else if(sActionCommand.startsWith("Remove"))
    {
      String sData[] = sActionCommand.split(":");
      String sType = sData[0].substring(6);
      int nHashCode = Integer.parseInt(sData[1]);
      // Stays true only if the first row with this id is the one clicked. That row is then cleared
      // rather than removed, so each limit id keeps at least one row. Clicking "-" on a second row
      // with the same id removes it.
      boolean bFirst = true;
      for(Iterator<LimitPanel> iter = limitPanels.iterator(); iter.hasNext();)
      {
        LimitPanel limitPanel = iter.next();
        if(!limitPanel.getBrowseLimit().getId().equals(sType))
          continue;
        if(limitPanel.hashCode() != nHashCode)
        {
          bFirst = false;
          continue;
        }
        if(bFirst)
        {
          logger.info("clearing  = " + limitPanel);
          limitPanel.clear();
        }
        else
        {
          logger.info("removing  = " + limitPanel);
          iter.remove();
        }
        break;
      }
      pack();
      return;
    }
  }

  public List<BrowseLimit> getLimits()
  {
    // The "sda_lsearch" setting defaults to true; keyword mode always takes the fixed keyword
    // list.
    if(EOFactory.getEOBoolean("sda_lsearch", true) && !m_bKeywordType)
    {
      if (lsearchLimits != null)
        return lsearchLimits;
      lsearchLimits = new ArrayList<BrowseLimit>();

      Request req = new Request("milpac");
      req.put("PROTO", "LIMITTAGS");

      // The reply's first LIMITTAGS entry is a '|'-separated list. In each tag, comma field 3 is
      // the display name, and the first character of field 0 selects the matching line of the
      // lsearch data file.
      String[] aLimitTags = ApplicationContext.Registry.lookup().sendRequest(req).getList("LIMITTAGS").get(0).split("\\|");
      List<String> lLSearch = mildataprotocol.getDataFile("lsearch");
      if (lLSearch != null)
      {
        // Lines are keyed by their first character, so a later line with the same first character
        // replaces an earlier one.
        Map<Character, String> hMap = new HashMap<Character, String>();
        for(String sLsearch : lLSearch)
        {
          hMap.put(sLsearch.charAt(0), sLsearch);
        }
        logger.debug("map = " + hMap);
        for (String sLimitTag : aLimitTags)
        {
          String[] aLimitTag = sLimitTag.split(",");
          String sName = aLimitTag[3];
          String sLine = hMap.get(aLimitTag[0].charAt(0));
          logger.debug("name = " + sName + ", line = " + sLine);
          lsearchLimits.add(new BrowseLimit.LSearchLimit(sName, sLine));
        }
        return lsearchLimits;
      }
      else
      {
        String errMsg = "milproto return null on mildataprotocol.getDataFile(\"lsearch\")";
        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
        {
          ClientAgent agent = ClientAgent.getCurrentInstance();
          if (agent != null)
          {
            errMsg += ", clientID=" + Integer.toString(agent.getClientId());
            errMsg += ", processId=" + agent.getProcessId();
          }
        }
        // lsearchLimits has already been set to an empty list, so later calls return that cached
        // empty list without asking the server again.
        logger.error(errMsg);
        return Collections.emptyList();
      }
    }
    else
    {
      if (keywordLimits != null)
        return keywordLimits;
      keywordLimits = new ArrayList<BrowseLimit>();
      keywordLimits.add(new BrowseLimit.MaterialTypeLimit());
      keywordLimits.add(new BrowseLimit.PublishYearLimit());
      keywordLimits.add(new BrowseLimit.LanguageLimit());
      keywordLimits.add(new BrowseLimit.LocationLimit());
      keywordLimits.add(new BrowseLimit.BibLevelLimit());
      keywordLimits.add(new BrowseLimit.VarFieldLimit("&Publisher", "Tp"));
      keywordLimits.add(new BrowseLimit.VarFieldLimit("&Title", "Tt"));
      keywordLimits.add(new BrowseLimit.VarFieldLimit("&Author", "Ta"));
      keywordLimits.add(new BrowseLimit.VarFieldLimit("&Subject", "Td"));
      return keywordLimits;
    }
    
  }

  /**
   * Collects limits from every row in limitPanels, including rows pack() hides. Returns an empty
   * list unless an apply is under way or "apply always" is set, and no-limit is not.
   */
  public List<PhraseLimit> getPhraseLimits()
  {
    List<PhraseLimit> lLimits = new ArrayList<PhraseLimit>();
    if (!isNoLimitSearch())
    {
      if (isApplyLimitsAlways() || isApplyLimitSearch())
      {
        for (LimitPanel limitPanel : limitPanels)
        {
          lLimits.addAll(limitPanel.getLimits());
        }
      }
    }
    return lLimits;
  }

  public void setIsApplyLimitSearch(boolean bApply)
  {
     isApplyLimitSearch = bApply;
  }

  public boolean isApplyLimitSearch()
  {
    return isApplyLimitSearch;
  }

  public void setIsNoLimitSearch(boolean bNoLimit)
  {
     isNoLimitSearch = bNoLimit;
  }

  public boolean isNoLimitSearch()
  {
    return isNoLimitSearch;
  }
  public boolean isApplyLimitsAlways()
  {
    return m_bApplyLimitsAlways;
  }

  /**
   * The listener list holds pairs of a listener class followed by its listener. Walking back by
   * two visits each pair, the last one added first.
   */
  public void fireAction( iiievent e )
  {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for ( int i = listeners.length - 2; i >= 0; i -= 2 )
    {
      if ( listeners[ i ] == iiieventlistener.class )
      {
        ( (iiieventlistener)listeners[ i + 1 ] ).processiiievent( e );
      }
    }
  }

  public boolean hasiiieventListener( Class clazz )
  {
    Object[] listeners = listenerList.getListenerList();
    for ( int i=0; i < listeners.length; i++ )
    {
      if ( listeners[i].getClass() == clazz )
        return true;
    }
    return false;
  }

  public void addiiieventListener( iiieventlistener l )
  {
    listenerList.add( iiieventlistener.class, l );
  }

  public void removeiiieventlistener( iiieventlistener l )
  {
    listenerList.remove( iiieventlistener.class, l );
  }

  /**
   * Built anew by each pack(); every control sends its command to the enclosing LimitsPanel.
   */
  class ButtonPanel
      extends JPanel
  {
    JPanel topPanel = new JPanel(new GridBagLayout());
    JPanel bottomPanel;

    private JCheckBox m_ApplyLimitsAlways = computil.getJCheckbox(
        "Apply limit to all searches.", 0.0);
    JButton applyBtn;
    JButton clearBtn;
    JButton noLimitBtn;
    JButton cancelBtn;

    ButtonPanel()
    {
      super(new BorderLayout());
      m_ApplyLimitsAlways.setActionCommand(ALWAYS_APPLY_ACTION);
      m_ApplyLimitsAlways.addActionListener(LimitsPanel.this);
      topPanel.add(m_ApplyLimitsAlways, new iiigbc(0, 0, 22, 0));

      bottomPanel = new JPanel();

      applyBtn = computil.getJButton("&Apply",APPLY_LIMIT_ACTION);
      applyBtn.addActionListener(LimitsPanel.this);
      bottomPanel.add(applyBtn);

      clearBtn = computil.getJButton("C&lear", CLEAR_LIMIT_ACTION);
      clearBtn.addActionListener(LimitsPanel.this);
      bottomPanel.add(clearBtn);

      noLimitBtn = computil.getJButton("&No Limit", NO_LIMIT_ACTION);
      noLimitBtn.addActionListener(LimitsPanel.this);
      bottomPanel.add(noLimitBtn);

      cancelBtn = computil.getJButton("&Cancel",CANCEL_LIMIT_ACTION);
      cancelBtn.addActionListener(LimitsPanel.this);
      bottomPanel.add(cancelBtn);

      add(topPanel, BorderLayout.NORTH);
      add(bottomPanel, BorderLayout.SOUTH);
    }

    public void setApplyLimitsAlways(boolean bSet)
    {
      m_ApplyLimitsAlways.setSelected(bSet);
    }

  }

  /**
   * Sorts rows by ascending display order; the subtraction is the difference of the two orders.
   */
  static class LimitComparator implements Comparator<LimitPanel> {
    public int compare(LimitPanel o1, LimitPanel o2) {
      return o1.getDisplayOrder() - o2.getDisplayOrder();
    }
    public boolean equals(Object obj) {
      return super.equals(obj);
    }
  }
}
