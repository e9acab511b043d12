/*
 * Provides a navigation sub-mode for checking out items to a visiting patron; its name, labels,
 * option key and availability depend on whether the system reports DCB. The SwingWorker from
 * createLoader returns buildPanel's result, and buildPanel fetches the shared scan panel and
 * registers this mode with the main panel. performSpecialOperation needs the fields that
 * buildPanel sets; it configures the check panel, installs a Close action and shows a lazily built
 * checkout card, and doQuit reverses those settings. updateProperty copies the brief patron record
 * into the shared patron state and the checkout table.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.PatronRecord;
import com.taltalix.security.authfunc;
import com.taltalix.util.DueslipDeliveryMethodsUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class visitingpatronmode extends milmainpanel.NavModeImpl
{
   private milcirccurcheckout m_CheckoutPanel;
   private scanpanel m_ModePanel;
   /**
    * Read once when the class loads; the static fields below are initialized after it in textual
    * order, so each of them sees its value.
    */
   private static boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
   private final static String NAME = m_bDCBMode?"Visitor Check-Out":"INN-Reach - Visiting Patron Check-Out";
   public final static String PANEL = "scan_panel";
   private SwingWorker m_VisitingPatronLoader;
   /**
    * These four statics feed the superclass constructor, so the menu entry and option key follow
    * the DCB flag.
    */
   private static OptionKey key = m_bDCBMode?OptionKey.DCB_VISITOR_CHECKOUT_MODE:OptionKey.VISITING_PATRON_CHECKOUT_MODE;
   private static String sActionID = m_bDCBMode?"V&isitor Check-Out":"INN-Reach &Visiting Patron Check-Out";
   private static String sActionName = m_bDCBMode?"Visitor Check-Out":"Visiting Patron Check-Out";
   private static String sDesc = m_bDCBMode?"VISITOR CHECK-OUT":"VISITING PATRON CHECK-OUT";
   private HashSet<authfunc> m_AuthList;
   milcircmainpanel  m_MainPanel;
   private iiiaction m_ClearActn;
   public static milstring         m_String = milstring.getInstance();
   
   public visitingpatronmode()
   {
   	super(key,sActionID,sActionName,sDesc);
   }	
   
   public Object buildPanel() 
   {
	   m_ModePanel = scanpanel.getInstance();
	   m_ModePanel.setAuthorization();
	   m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
	   m_MainPanel.setVisitingPatronMode(this);
	   return m_ModePanel;
   }
   public void createLoader() 
   {
	   // createLoader must be called before getLoader, or getLoader returns null.
	   m_VisitingPatronLoader = new SwingWorker() 
	   { 	 	   	
	   	   public Object construct() 
	       { 	          
	   		  return buildPanel();  	     
	       }
	   };
   }   
   public SwingWorker getLoader(){return m_VisitingPatronLoader;}     
   public String getName() {return NAME;}  
   public void setPanel(Object panel){m_ModePanel = (scanpanel) panel;}
   public iiipanel getPanel (){return m_ModePanel;}   
   public String getPanelName () {return PANEL;}
   public String toString(){ return milstring.getInstance().getString(NAME); }
   
  public HashSet<authfunc> getPermissionsListToEnter ()
  {
		// Built on first call and cached, so later calls return the same set holding one item.
		if (m_AuthList==null) { 
		   m_AuthList=new HashSet<authfunc>(1);
		   authfunc  item;
		   item=milcircmainpanel.getAuthorizedFunction("visitingcheckout");
		   // Renames the returned function object itself to the localized entry label.
		   item.setName(m_String.getString("enter Visitor Check-Out mode"));
		   m_AuthList.add(item);
	    }
		return m_AuthList;
  }
 	
 	//override	
   public boolean authorizationRequiredToEnter(){return (true);}
   public boolean hasSpecialOperation(){return (true);}
   public void performSpecialOperation()
   {
   	m_MainPanel.getCheckPanel().m_Search.setEnabled(false);
   	m_MainPanel.m_Frame.setSearchPanel(m_MainPanel.getCheckPanel());
   	iiiactionmanager  actionMgr = iiiactionmanager.getManager(m_MainPanel);
   	actionMgr.enableMenu("&Full Record",true);
   	m_MainPanel.getCheckPanel().setScanMode(6);
      //Quiet the Create and View buttons until user has scanned Item   	      	
   	m_MainPanel.setCreateRecordAllowed(false);
	m_MainPanel.setViewRecordAllowed(false);
	m_MainPanel.setEditRecordAllowed(false);	
   	setupActions(iiiactionmanager.getManager(m_MainPanel));
   	
   	m_MainPanel.showCard(getPanel().getName());	
   	milcircmainpanel.m_Protocol.setCheckoutMode("visiting");
   	m_MainPanel.setVisitingPatron();

   	// The checkout panel is created and added as a scan-panel card only on first entry; later
   	// entries reuse it and its table.
   	if (m_CheckoutPanel==null)
   	{
   	   m_CheckoutPanel = new milcirccurcheckout(true,true,true,true);
   		m_CheckoutPanel.setName("VisitorCheckoutPanel");
   	   m_CheckoutPanel.startPanel();
   	   m_ModePanel.addCard(m_CheckoutPanel,m_CheckoutPanel.getName());   	      	
   	}
   	
   	m_ModePanel.showScanPanel();  //Show the Scan panel as well
   	// The card is found by the name set on creation, which is the same name it was added under.
   	m_ModePanel.showCard(m_CheckoutPanel.getName());   	
   	m_CheckoutPanel.loadTable(true);
   	m_ModePanel.showBriefPatron();
   	m_ModePanel.requestFocus();
   	m_CheckoutPanel.setCircDueslipValue(DueslipDeliveryMethodsUtils.getPrintingOption());   	    	 	
   }
   
   public boolean doQuit()
   {   	 
   	iiiactionmanager  actionMgr = iiiactionmanager.getManager(m_MainPanel);
   	
   	// Clears the visiting-patron prompt, then resets the check panel and main panel before the
   	// Close action and Full Record menu are withdrawn.
   	m_MainPanel.getCheckPanel().setVisitingPatronScanPrompt(null);
   	m_MainPanel.getCheckPanel().doDone();
   	m_MainPanel.setVisitingPatronDone();
   	removeActions(iiiactionmanager.getManager(m_MainPanel));   	
   	actionMgr.enableMenu("&Full Record",false);      	 
	m_MainPanel.getCheckPanel().setCampusListBoxVisible(false);
   	m_MainPanel.m_Frame.setSearchPanel(null);
	m_MainPanel.getCheckPanel().setScanBarcodeLabel(m_String.getString("Key or Scan Patron Barcode"));
   	m_MainPanel.getCheckPanel().getBackToBrowseBtn().setVisible(false);
    
   	return (true);   
   }
   
   public void clear()
   {
   	// The guard lets clear run before performSpecialOperation has ever built the checkout panel.
   	if (m_CheckoutPanel!=null) m_CheckoutPanel.clearTable(); 
   	m_MainPanel.doBriefPatron(null);
 	  	m_MainPanel.getPatronBrowse().clearData();
   }
   
   public void refresh()
   {
   	milcircmainpanel.m_Protocol.checkoutDonePost();//behaves the same as checkout done
   	m_MainPanel.setVisitingPatron();
   }
   
   public void updateProperty(String propName, Object value)
   {
   	// Both branches store this same brief-patron record in the shared state and the checkout
   	// panel, so they stay in step; m_CheckoutPanel must already exist.
   	PatronRecord patronRec = m_MainPanel.getBriefPatron().getRecord();
		if (propName.equals("patron_record"))
		{
			milcircstates.m_Patron=patronRec;
			m_CheckoutPanel.setPatronRec(patronRec);
			// The scan type switches between 2 and 4 on whether a patron record is present.
			if (patronRec!=null)
				m_MainPanel.getCheckPanel().setScanType(2);
			else
			   m_MainPanel.getCheckPanel().setScanType(4);
			requestFocus();
		}
		else if (propName.equals("item_record"))
		{
			milcircstates.m_Patron=patronRec;
			m_CheckoutPanel.setPatronRec(patronRec);
			m_CheckoutPanel.loadTable();
			// Only in DCB mode is the check pane re-enabled and focus returned after an item
			// record arrives.
			if (m_bDCBMode)
			{
				m_MainPanel.getCheckPanel().enablePane(true);
				requestFocus();
			}	
		}
   }
   
   public boolean isAvailable()
   {
   	// DCB systems always offer this mode; other systems offer it only when INN-Reach is reachable.
   	return ApplicationContext.Utils.systemIsDCB()?true:AppContext.isINNReachable();
   }
   
   public void requestFocus()
   {
   	scanpanel.getInstance().requestFocus();
   }
   
   public void setupActions(iiiactionmanager actionMgr)
   {
   	// The action is built once; each entry re-adds the same object to the File menu, and doQuit
   	// removes it.
   	if (m_ClearActn == null)
      {
   		new iiiimageloader();
   		m_ClearActn = new iiiaction("Clear", "&Close",
   			                            "Close", "Close", "close_file.png")
   													
   		{
   			public void actionPerformed(ActionEvent e)
   	      {
   				// Close finishes the check panel through the main panel first, then calls the
   				// check panel's own doDone(false).
   				m_MainPanel.doCheckPanelDone();
   																				   	
   				m_MainPanel.getCheckPanel().doDone(false);    
   				
   				
   	      }
   		};
   		m_ClearActn.setEnabled(true);
   		// Alt+Q triggers Close.
   		m_ClearActn.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));
   	}
   						
   	actionMgr.add(iiiactionmanager.FILE_MENU, m_ClearActn,true);   	
   }
   public void removeActions(iiiactionmanager actionMgr)
   {
   	// With no action built yet, removal is skipped.
   	if (m_ClearActn != null) 
      actionMgr.remove(m_ClearActn);
   }
   
   public boolean isSubMode(){return true;}   
}
