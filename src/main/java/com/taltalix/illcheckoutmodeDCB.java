package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.PatronRecord;
import com.taltalix.security.authfunc;

import java.awt.event.ActionEvent;
import java.util.HashSet;

/**
 * Checkout Mode.
 */
public class illcheckoutmodeDCB extends illcheckoutmode
{
  /**
   * The constructor gives the superclass the information necessary to create this
   * mode. The superclass creates the necessary objects.
   */
  public illcheckoutmodeDCB ()
  {
    // Passes the option key plus three forms of the label: with the menu mnemonic marker, plain,
    // and uppercase.
    super(OptionKey.DCB_INST_CHECKOUT_MODE,
          "&Library Check-Out",
          "Library Check-Out",
          "LIBRARY CHECK-OUT");
  }

  private milcirccurcheckout m_CheckoutPanel; //new checkout panel   
  private scanpanel m_ModePanel;
  
  private static final String NAME = "Library Check-Out";
  public static final String PANEL = "scan_panel";

  private SwingWorker m_ILLCheckOutDCBLoader;
  private HashSet<authfunc> m_AuthList;
  milcircmainpanel m_MainPanel;
  private iiiaction m_ClearActn;

  /**
   * Creates the panel for the checkout manager.
   *
   * @return Object [exactly this...] In this case, we return a scanpanel.
   */
  public Object buildPanel()
  {
     // fetch our scanpanel
    m_ModePanel = scanpanel.getInstance();
    m_ModePanel.setAuthorization();
    
    // m_MainPanel is set only here, and every later step (activation, quit, clear, property
    // updates) dereferences it, so buildPanel must run before any of them.
    m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

    // return it.
    return m_ModePanel;
  }  // buildPanel

  /**
   * Creates the loader for our panel.
   */
  public void createLoader ()
  {
    // Until createLoader runs, getLoader returns null; the worker only calls buildPanel.
    m_ILLCheckOutDCBLoader = new SwingWorker()
      {
        public Object construct ()
        {
          return illcheckoutmodeDCB.this.buildPanel();
        } // construct
      };  // loader
  }  // createLoader

  /**
   * Returns the loader for our panel.
   *
   * @return SwingWorker [the loader we created in createLoader]
   */
  public SwingWorker getLoader ()
  {
    // return our loader to our invoker
    return m_ILLCheckOutDCBLoader;
  }  // getLoader

  /**
   * Return the name of our panel
   *
   * @return String [the name of our panel]
   */
  public String getName ()
  {
    // return the name we've given our panel
    return NAME;
  }  // getName

  /**
   * Sets the panel built by the loader.
   */
  public void setPanel (Object panel)
  {
    m_ModePanel = (scanpanel)panel;
  }  // setPanel

  public scanpanel getPanel ()
  {
    return m_ModePanel;
  }  // getPanel

  public String getPanelName ()
  {
    return PANEL;
  }  // getPanelName

  /**
   * Returns the name of the mode. Used by menus.
   *
   * @return String [the name of the mode]
   */
  public String toString ()
  {
    return milstring.getInstance().getString(NAME);
  }  // toString
  
  /**
   * Built once on first call and then reused: the set holds the single "illcheckout" function,
   * renamed for display.
   */
  public HashSet<authfunc> getPermissionsListToEnter() {
    if(m_AuthList == null) {
      m_AuthList = new HashSet<authfunc>(1);
      authfunc item = milcircmainpanel.getAuthorizedFunction("illcheckout");
      item.setName(m_String.getString("enter Library Check-Out mode"));
      m_AuthList.add(item);
    }
    return(m_AuthList);
  }

  /**
   * Called when this panel is activated.
   * Performs various operations that are needed for this particular panel.
   */
  public void performSpecialOperation(){
    // doQuit resets this search panel to null so the frame keeps no reference after leaving the
    // mode.
    m_MainPanel.m_Frame.setSearchPanel(m_MainPanel.getCheckPanel());
    iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
    actionMgr.enableMenu("&Full Record", true);
    m_MainPanel.getCheckPanel().setScanMode(4);
    m_MainPanel.setCreateRecordAllowed(false);
    m_MainPanel.setViewRecordAllowed(false);
    m_MainPanel.setEditRecordAllowed(false);
    
    // The Clear action is added on every activation and removed again in doQuit.
    setupActions(actionMgr);

    // show ourselves. 
    m_MainPanel.showCard(getPanel().getName()); 
    
    // The checkout panel is created and added as a card only on the first activation; later
    // activations reuse it.
    if (m_CheckoutPanel == null) {
      // set up checkout panel
      m_CheckoutPanel =
         new milcirccurcheckout (false);
         //we send inst = false
      m_CheckoutPanel.setName("IRCheckoutPanel");
      m_CheckoutPanel.startPanel();
      m_ModePanel.addCard(m_CheckoutPanel, m_CheckoutPanel.getName());
    }
    
    // Complete initialization upon viewing.
    m_ModePanel.showBriefPatron();
    m_ModePanel.setEnabled(true);
    m_ModePanel.showScanPanel();
    // this pushes the curbib checkout panel to the top visible level
    m_ModePanel.showCard(m_CheckoutPanel.getName());
    // The protocol is switched to "ill" checkout before the table loads.
    milcircmainpanel.m_Protocol.setCheckoutMode("ill");
    //give checkout mode to protocol
    m_CheckoutPanel.loadTable();
    //display (if not empty) patron's current checkouts
}
  
  public void setupActions(iiiactionmanager actionMgr) {
    // Created once; it does nothing when fired and stays disabled, but is re-added to the File
    // menu on each entry.
    if (m_ClearActn == null) {
      new iiiimageloader();
      m_ClearActn = new iiiaction("Clear", "", "", "") {
        public void actionPerformed (ActionEvent e) {
        }
      };
      m_ClearActn.setEnabled(false);
    }
    actionMgr.add(iiiactionmanager.FILE_MENU, m_ClearActn, true);
  }
  
  public void removeActions(iiiactionmanager actionMgr) {
    // Does nothing if setupActions never ran.
    if (m_ClearActn != null) {
      actionMgr.remove(m_ClearActn);
    }
  }

  /**
   * Called when leaving the ill checkout panel.
   */
  public boolean doQuit()
  {
    //Make sure no transactions are in process.
    m_MainPanel.getCheckPanel().doDone();
    // Undoes what performSpecialOperation set up: removes the action, disables Full Record and
    // clears the search panel. Quitting is never refused.
    iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
    removeActions(actionMgr);
    actionMgr.enableMenu("&Full Record", false);
    // Make sure that the frame doesn't carry an old reference.
    m_MainPanel.m_Frame.setSearchPanel(null);

    return (true);
  }  // doQuit

  /**
   * Cleanup the mode.
   */
  public void clear()
  {
    m_MainPanel.doBriefPatron(null);
    // The table is cleared only if the mode was activated at least once.
    if (m_CheckoutPanel != null) {
      m_CheckoutPanel.clearTable();
    }
  }  // clear
  
  public boolean hasSubMode()
  {
    return false;
  }

  /**
   * Updates the mode based on broadcasts from milcircstates.
   */
  public void updateProperty (String propName,
                              Object value)
  {
    // Read for every property, so m_MainPanel and its brief patron must exist even when propName
    // is not "item_record".
    PatronRecord patronRec = m_MainPanel.getBriefPatron().getRecord();
    if (propName.equals("item_record")) {
      // The shared static patron is updated even before the checkout panel exists.
      milcircstates.m_Patron = patronRec;
      if (m_CheckoutPanel != null) {
        m_CheckoutPanel.setPatronRec(patronRec);
        m_CheckoutPanel.loadTable();
      }
    }
  }  // updateProperty

  /**
   * For checkout, return the scanpanel.
   */
  public void requestFocus()
  {
    m_ModePanel.requestFocus();
  }  // requestFocus

  /**
   * Return availability for checkout mode.
   *
   * @return boolean [availability for checkout mode]
   */
  public boolean isAvailable()
  {
    // The mode is offered only on DCB systems.
    if (ApplicationContext.Utils.systemIsDCB())
      return true;
    else
      return false;
  }  // isAvailable
}  // illcheckoutmodeDCB
