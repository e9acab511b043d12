package com.taltalix;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Circulation main panel that holds the check panel, brief patron and patron browse, one recycled
 * bib dialog and one edit dialog, and stores patron pictures and signatures as variable fields.
 */
public class milcircpanel extends milmainpanel
                          implements  milcameralistener,

                                      milcirclistener,
									  recordlistener  
									  {

    public static    milcircprotocol m_Protocol;
    public static    milcirceos      m_MilCircEos = milcirceos.getInstance();
 
    mode                             m_CurrentMode;
 
    private int                      m_nInitialMode;

    mccheckpanel                     m_CheckPanel;
    briefpatron                      m_BriefPatron;
    browse                           m_PatronBrowse;
    
    iiidialog                        m_BibDialog;
    private iiidialog                m_EditDlg;
    private WindowListener           m_EditDlgWindowListener;

    private editrec                  m_Editrec                  =  null;
    
    /**
     * When false, doEditRecord skips the server refresh.
     */
    private boolean                  m_bIsPatronRecordNotify    =  true;
   
    private boolean                  m_bExternalPatronImages    =  false;
    
   
    private boolean                  m_bInternalPatronImages    =  false;
    
    public boolean                   m_bIsIllMode               = false;
    public int                       m_nDisplayMode             = 1;

    iiipanel m_ActiveBottomPanel                                = null;
  

    protected void clearInitials(boolean safeExit) {
        mode initialMode;
        boolean authRequired;

        // The current mode is exited before the user and the recent lists are cleared.
        m_CurrentMode.exit();
        user.setCurrentUser(null);
        clearRecentPatronList();
        clearRecentCheckinsList();


        // The initial mode comes from the ILL factory in ILL mode and from the circulation factory
        // otherwise, both with the same mode number.
        if (m_bIsIllMode== true)
           initialMode =  milillmodefactory.createMode(this,m_nInitialMode);
        else                    
           initialMode =  circmodefactory.createMode(this, m_nInitialMode);
        HashSet funcs = initialMode.getPermissionsList();

        authRequired = true;
        // A null or empty permission list needs no authorization. Otherwise a new default user is
        // tried first, so the prompt appears only when that user lacks one of the listed
        // functions.
        if ((funcs != null) && (funcs.size() != 0)) {
            user initialUser = new user();
            if (initialUser.hasAuthorization(funcs)) {
                authRequired = false;
            }
        } else {
            authRequired = false;
        }

        if (authRequired) {
            // The loop has no exit other than a non-null user from getAuthorization. Each refusal
            // shows the initials-requirement dialog and prompts again.
            while (true) {
                user theUser =
                    user.getCurrentUser().getAuthorization(funcs, this);
                if (theUser != null) {
                    user.setCurrentUser(theUser);
                    break;
                }
                displayInitialsRequirementDialog(initialMode.getDisplayName());
            }
        }

        /*  .............................................................
         *  Go to initial mode.   Disable the ClearInitials action and
         *  enable the SetInitials action.
         *  ............................................................
         */
        m_nDisplayMode = -1;
        doInitialMode();
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
	actionMgr.setEnabled("ClearInitials", false);
        actionMgr.setEnabled("SetInitials", true);
        m_Frame.setTitle2("");
	doCheckPanelFocus();
	super.setAuthorization();
    }

    private void closeEditrecDialog() {
        setEnabled(true);
        if (m_EditDlg != null) {
            m_EditDlg.setVisible(false);
            m_EditDlg.dispose();
            // Both listeners are removed because m_Editrec outlives the dialog and is reused by
            // the next edit or on-the-fly session.
            if (m_EditDlgWindowListener != null) {
                m_EditDlg.removeWindowListener(m_EditDlgWindowListener);
            }
            if (m_Editrec != null) {
                m_EditDlg.removeWindowListener(m_Editrec);
            }
            // From here m_EditDlg is null. doEditRecord and startPatronOnFly call
            // initializeEditDialog before they use it again.
            m_EditDlg = null;
        }
    }

   
    public iiidialog  getRecycledBibDialog()   
	{
        /*  ........................................................
         *  If there is no bib dialog yet, create one and build
         *  its menus.
         *  .......................................................
         */
	iiiactionmanager actionMgr = null;
        // The dialog is built once and recycled. Menus, toolbar and actions are created only on
        // the first call.
        if (m_BibDialog == null)
		{
           m_BibDialog = new iiidialog(getTopLevelFrame());
           // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so the window's close box does nothing.
           // Closing goes through the CloseWindow action and hideBibPanelDialog, where a bibpanel
           // or ILSPanel can refuse.
           m_BibDialog.setDefaultCloseOperation(0); 

           m_BibDialog.setToolbar(new iiitoolbar());
           actionMgr  = iiiactionmanager.getManager(m_BibDialog);


            /*  ...............................................................
             *  Section to prepare new File menu.
             *  .............................................................
             */

            Vector fileOrder = new Vector(5);
            fileOrder.add("PrintTable");
            fileOrder.add( "Selec&t Printer");
            fileOrder.add("Separator");
            fileOrder.add("CloseWindow");
            actionMgr.createMenu("&File", fileOrder);
            iiiaction closeAction =
                new iiiaction("CloseWindow", "&Close", "Close", "Close", IconProxy.getProxy("tbclosefolder.gif"))
                    {
                        public void iiiactionPerformed(ActionEvent event) {
                            hideBibPanelDialog();
                        }
                    };
            // Alt+Q closes the window.
            closeAction.putValue(Action.ACCELERATOR_KEY,
                                 KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                                                        java.awt.Event.ALT_MASK));
            actionMgr.add("&File", closeAction, true);

            /*  .............................................................
             *  Section to create the new Edit menu.
             *  ............................................................
             */

             Vector editOrder = editrec.getMenuOrder();
             // Cut, Copy, Paste and Select All are added after editrec's own menu entries.
             editOrder.add("Cut");
             editOrder.add("Copy");
             editOrder.add("Paste");
             editOrder.add("SelectAll");
            
             actionMgr.createMenu("&Edit", editOrder);
	        
               iiiaction cutAction =
               new iiiaction("Cut", "Cu&t") 
               {
                public void iiiactionPerformed(ActionEvent event) {
                        FieldEventHelper helper = FieldEventHelper.getInstance();
                        helper.doCut();
                }
               };

            cutAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X,
                                                   java.awt.Event.CTRL_MASK));
             actionMgr.add("&Edit", cutAction);

            iiiaction copyAction = new iiiaction("Copy", "&Copy")
              {
                public void iiiactionPerformed(ActionEvent event) {
                        FieldEventHelper helper = FieldEventHelper.getInstance();
                        helper.doCopy();
                }
            };
            copyAction.putValue(Action.ACCELERATOR_KEY,
                                KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.Event.CTRL_MASK));
            actionMgr.add("&Edit", copyAction);
            
            iiiaction paste_Action = new iiiaction("Paste", "&Paste") 
            {
                public void iiiactionPerformed(ActionEvent event) {
                        FieldEventHelper helper = FieldEventHelper.getInstance();
                        helper.doPaste();
                }
            };
            paste_Action.putValue(Action.ACCELERATOR_KEY,
                                  KeyStroke.getKeyStroke(KeyEvent.VK_V, java.awt.Event.CTRL_MASK));
            actionMgr.add("&Edit",paste_Action);
            iiiaction selectAllAction =
                new iiiaction("SelectAll", "&Select All") 
                {
                    public void iiiactionPerformed(ActionEvent event) {
                        FieldEventHelper helper =
                            FieldEventHelper.getInstance();
                        helper.doSelectAll();
                    }

            };
           selectAllAction.putValue(Action.ACCELERATOR_KEY,
                                    KeyStroke.getKeyStroke(KeyEvent.VK_A,
                                                           java.awt.Event.CTRL_MASK));

            actionMgr.add("&Edit",selectAllAction);



            /*  ..............................................................
             *  Section to prepare work-dependent ViewMenuSection menu
             *  ..............................................................
             */

            Vector viewOrder = new Vector(5);
            viewOrder.add("&Toolbar");
            viewOrder.add("Separator");
            viewOrder.add("ViewPatron");
            viewOrder.add("ViewBibRecord");
            viewOrder.add("ViewItemRecord");
            actionMgr.createMenu("&View", viewOrder);
            actionMgr.addToolbarSubmenu("&View");
            
        } 
	else
	    {

            // On reuse, the ILS model's parent view is reset to the summary view.
            ILSPanel.getInstance(true, "").getILSModel()
                .setParentView(ILSModel.SUMMARY_VIEW);
        }

        // Clear the mode label

        m_BibDialog.getModeLabel().setText("");

        /*  .............................................................
         *  Done preparing menus.
         *  ............................................................
         */


	if (actionMgr == null)
	   actionMgr  = iiiactionmanager.getManager(m_BibDialog);

	// These run on every call, for a new or a recycled dialog.
	actionMgr.restore("Selec&t Printer");
        actionMgr.restore("CloseWindow");
	actionMgr.createMenu("&Edit");
     
        return m_BibDialog;

      }

    
    public void hideBibPanelDialog() {
        if (m_BibDialog != null)
            {

        if (m_BibDialog.isVisible() == false) {
            return;
        }

        /*  ...............................................................
         *  Check to make sure we could exit the dialog properly.  It 
         *  might have been a bibpanel or an ILSPanel, which can refuse
         *  to exit.
         *  ...............................................................
         */

        iiipanel panel = m_BibDialog.getWorkPanel();
        // A bibpanel that refuses to exit keeps the dialog open.
        if (panel instanceof bibpanel)
            if (((bibpanel) panel).exit() == false)
                return;
        // The default search is cleared before quit, even when quit then refuses.
        if (panel instanceof ILSPanel)
            {
            ((ILSPanel) panel).setDefaultSearch("");
            }
        if (panel instanceof ILSPanel) {

            if (((ILSPanel) panel).quit() == true)
                m_BibDialog.setVisible(false);
            else
                return;
        } else
            m_BibDialog.setVisible(false);


        m_CheckPanel.enableObject();
        // The brief patron panel stays disabled in milillpatronmode.
        if (  (m_CurrentMode == null) ||
              !(m_CurrentMode instanceof milillpatronmode)
           )
		 m_BriefPatron.enableObject();

        ((enableable) m_ActiveBottomPanel).enableObject();
            }
    
        // These run even when no bib dialog exists. Focus goes to the check panel, not the browse
        // list.
        initializePatronBrowse();
        m_PatronBrowse.clearData();
        doCheckPanelFocus();          // Don't want to focus browse  
    }


    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    //                       SavePicture()                             //
    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
   
    
    private boolean  removeFirstImageFromRecord(PatronRecord prec,
                                                String picTag) {
        FieldSelector.VarFieldSelector selector =
            FieldSelector.getVarFields(picTag);
        selector.setRecord(prec);
        // Returns on the first match; callers repeat the call to remove every image field.
        while (selector.hasNext()) {
            VarField fld = (VarField) selector.next();
            if (fld.getContent().startsWith("image:")) {
                FieldUtils.removeField(fld);
                return true;
            }
        }
        return false;
    }

    public void savePicture(Hashtable ht)
             {
	         String picTag = m_MilCircEos.codeToValue("milpix_tag");
                 // Without a configured picture tag nothing is saved.
                 if (picTag == null)
                     return ;

                 // The edit request refreshes the brief patron's field list before the record is
                 // read and changed.
                 Hashtable erht = m_Protocol.editRecord();

                 if(erht.get("milrec_fldlist")!=null){		
                    Vector v = (Vector)erht.get("milrec_fldlist");
                    doBriefPatronList(v);
                 }

	         initializeBriefPatron();  
                 PatronRecord prec = 	m_BriefPatron.getRecord();
                 String sData = (String)ht.get("value");

                 // Each call builds a new selector and stops after one removal, so no selector is
                 // advanced past a field it has just removed. The loop ends when no "image:" field
                 // is left under the tag.
                 while (removeFirstImageFromRecord(prec, picTag)) {}
                 // A null value only removes existing images. Otherwise the value is stored as
                 // "image:" plus the data, so "abc" becomes "image:abc", under a field tag taken
                 // from the first character of picTag.
                 if (sData != null)
                     {
                     sData =  "image:" + sData;
                     FieldUtils.insertField(prec, 
                                   FieldSpecFactory.getVar(picTag.charAt(0),
                                                        sData));
                     RecordUtils.updateRecord(prec,
                                     WorkRec.BusyState.LEAVEBUSY,
                                     this);
                     }
 
		// The record is requested again after the update, so the picture shown comes from the
		// server's url and pictype.
		erht = m_Protocol.editRecord();

		if(erht.get("milrec_fldlist")!=null){		
                   Vector v = (Vector)erht.get("milrec_fldlist");
                   doBriefPatronList(v);
                }

        	String  sPicture = (String)erht.get("url");
                String  sPictype = (String)erht.get("pictype");

               // An empty url clears the picture. A url with an empty pictype leaves the display
               // unchanged.
               if ((sPicture == null) || sPicture.equals(""))
               {
                      this.doUpdatePicture(null);
    		}
                else
		     if ((sPictype != null) && !sPictype.equals(""))
                     {
                       String sPicinfo = sPictype +"|"+ sPicture;
                       this.doUpdatePicture(sPicinfo);
                     }
       }

 

// ...................................................................
//                       doUpdatePicture(String sPicture)
// ...................................................................
    public void doUpdatePicture(String pictureInfo) {
    
       String sUrl = "";
       String sPictype = "";
     
       // With both image flags off the display is left as it is, even for null.
       if (!m_bExternalPatronImages && !m_bInternalPatronImages)
       {
               return ;
       }
       if (pictureInfo != null)
       {
            // pictureInfo is "type|value", split at the first '|'. For "file|abc" the type is
            // "file" and "abc" is passed to showPicture.
            int nIndex = pictureInfo.indexOf("|");
            // Without a '|' the error is logged and the display is left unchanged.
            if(nIndex == -1)
            {
    		iiilog.sysprint("error parsing url in updating picture");
	  	return ;
            }
        
            sPictype = pictureInfo.substring(0,nIndex);
            // A "url" type is shown only when external images are enabled; otherwise the picture
            // is cleared. Other types are shown whenever either image flag is set.
            if((sPictype.compareTo("url") ==0) && !m_bExternalPatronImages)
	        sUrl = null;
            else
	        sUrl = pictureInfo.substring(nIndex+1);
       }
       else
	   sUrl = null;
    	initializeBriefPatron();
        m_BriefPatron.showPicture(sUrl);

    }
    
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    //                       SaveSignature()                           //
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
   
    private boolean removeFirstSignatureFromRecord(PatronRecord prec,
                                                   String picTag) {
        FieldSelector.VarFieldSelector selector =
            FieldSelector.getVarFields(picTag);
        selector.setRecord(prec);
        while (selector.hasNext()) {
            VarField fld = (VarField) selector.next();
            if (fld.getContent().startsWith("signature:")) {
                FieldUtils.removeField(fld);
                return true;
            }
        }
        return false;
    }

    public void saveSignature(Hashtable ht) {
        String picTag =  m_MilCircEos.codeToValue("has_signature");


        // An empty tag is rejected too, because its first character becomes the field tag below.
        if((picTag == null) || (picTag.compareTo("") == 0) )
             return ;

        Hashtable erht = m_Protocol.editRecord();
        if(erht.get("milrec_fldlist")!=null){		
           Vector v = (Vector)erht.get("milrec_fldlist");
           doBriefPatronList(v);
        }

	initializeBriefPatron();  
        PatronRecord prec = m_BriefPatron.getRecord();
        String sData = (String)ht.get("value");

        // Same pattern as for images: repeat until no "signature:" field remains under the tag.
        while (removeFirstSignatureFromRecord(prec, picTag)) {
        }
        if (sData != null) {
            MilDenseTimestamp now =
                new MilDenseTimestamp(datefield.getTimestampFromServer());
            // Stored as "signature:<value>:<server timestamp>". The same timestamp string is then
            // shown as the signature date, so the display matches the record.
            sData =
                "signature:" + sData + ":" + now.toString();
            FieldUtils.insertField(prec,
                                   FieldSpecFactory.getVar(picTag.charAt(0),
                                                        sData));
            RecordUtils.updateRecord(prec, WorkRec.BusyState.LEAVEBUSY, this);
	    m_BriefPatron.setSignatureDate(now.toString());
        }

    }

    public void doUpdateSignature(String signatureInfo) {

        String sSignature = "";

        String sSignatureDate =  "";

        // signatureInfo is "signature|date", split at the first '|', so the date part may itself
        // contain '|'. The literal text "null" in either part means no value: "null|null" shows
        // neither.
        int nIndex = signatureInfo.indexOf("|");
        if (nIndex == -1) {
            iiilog.sysprint("error parsing url in updating picture");
            return;
        }

        sSignature = signatureInfo.substring(0, nIndex);
        sSignatureDate = signatureInfo.substring(nIndex + 1);

        if (sSignature.compareTo("null") == 0)
            sSignature = null;
        if (sSignatureDate.compareTo("null") == 0)
            sSignatureDate = null;

    	initializeBriefPatron();
        m_BriefPatron.showSignature(sSignature, sSignatureDate);
    }

    
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    //                       startpatronOnFly()                        //
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//


    public void startPatronOnFly(String sBarcode) 
    {
        if (!patronOnFlyAllowed())
            return;

        // With a patron loaded, a rental warning cancels the on-the-fly session. Otherwise that
        // patron's checkout is finished before a new record starts.
        if (m_BriefPatron != null && m_BriefPatron.getRecord() != null) {
            if (this.checkRentalWarning()) {
                return;
            }
            m_Protocol.checkoutDonePost();
        } // if
        m_Frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        m_CurrentMode.clear();

        if (m_Editrec == null) {
            // Mode 3 is used here and in handleCreateCopy; doEditRecord uses mode 2.
            m_Editrec = new editrec(3);
            m_Editrec.addRecordListener(this);
        } else {
            m_Editrec.clear();
            m_Editrec.setMode(3);
        }

        m_Editrec.setSaveCloseActionName(true);
        m_Editrec.setShowCloseOnToolBar(false);
	m_Editrec.setShowUndoRedo(true);
        m_Editrec.setBarcode(sBarcode);
        m_Editrec.setIsOnFly(true);
        m_Editrec.startPanel();
        
        m_Editrec.setOnFlyFld(getPatronOnFlyFld());
        m_Editrec.setOnFlyFldValue(getPatronOnFlyFldValue());

        ILSModel ilsModel = new ILSModel();
        ilsModel.enableOnFly(true);      

        AutomaticRecordPopulator recordPopulator = 
               AutomaticRecordPopulator.createInstance(m_Editrec);     
        // The lookup runs only when patron records need populating; otherwise the populator is
        // reset.
        if(recordPopulator != null && 
           recordPopulator.isRecordPopulationRequired(RecordType.PATRON))
        {          
           recordPopulator.obtainLookupKey();
        }
        else
        {
           AutomaticRecordPopulator.reset();
        }

        NewRecordModel newRecordModel =
              new NewRecordModel(RecordType.PATRON, ilsModel);

        // If the user ends creation during the lookup, the barcode field and editrec are cleared
        // and no dialog opens.
        if(recordPopulator != null && recordPopulator.getUserTerminatedRecordCreation())
        { 
            m_CheckPanel.getTarget().setText("");
            m_Editrec.clear();
	    requestFocus();
	    return;
        }
 
        m_Editrec.createNewRecord(newRecordModel);
        setEnabled(false);
        m_Frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        initializeEditDialog();

        m_EditDlg.setWorkPanel(m_Editrec);

        // Actions left from an earlier session of the reused editrec are removed before setup, so
        // each session starts from one set.
        if (iiiactionmanager.hasManager(m_Editrec)) {
            m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));
        }
        m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));
        m_EditDlg.setSize(750, 550);

        m_EditDlg.setTitle(m_String.getString("Patron On-Fly"));

        // The lines below run once setVisible returns. They close the dialog, and
        // closeEditrecDialog undoes the setEnabled(false) above.
        m_EditDlg.setVisible(true);
        closeEditrecDialog();
        m_CheckPanel.setFieldText("");

     
    }



    public void doPatronOnFly(milcircevent e)
          {
          
              this.initializeBriefPatron();
              this.initializeCheckPanel();
              this.m_CheckPanel.setFieldText("");
              this.m_CheckPanel.enableEditPatron(true);
              // The new patron is loaded by scanning its record ID with a leading '.', the same
              // form doSubmitItemOnFly builds from the record name.
              this.m_CheckPanel.doScanBarcode("." +
                 this.m_BriefPatron.
                   getRecord().getRecordID().toString());
     
          } 
 
    public boolean patronOnFlyAllowed()
    {
	
	int nPatronOnFlyFld = m_MilCircEos.getCreatedOnFlyFld(1);
        // A negative field number turns patron on-the-fly creation off.
        if(nPatronOnFlyFld < 0)
          return false;
       
        return true;

    
    }

    public int getPatronOnFlyFld()
    {
        return m_MilCircEos.getCreatedOnFlyFld(1) ;
 
    } 
 
    public String  getPatronOnFlyFldValue()
    {
        return m_MilCircEos.getCreatedOnFlyVal(1);
    
    }
   
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    //                       submitItemOnFly()                           //
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    public void doSubmitItemOnFly(RecordID recID)
    {
        String sRecord = "."+ recID.getName();
        this.initializeCheckPanel();
        this.m_CheckPanel.doScanBarcode(sRecord);
	this.m_CheckPanel.enableObject();
        this.m_BriefPatron.enableObject();
        ((enableable) m_ActiveBottomPanel).enableObject();
        this.m_CurrentMode.requestFocus();
  
    } 


    public void doAbortItemOnFly()
    {
        this.initializeCheckPanel();
        this.m_CheckPanel.setFieldText("");
        this.m_CheckPanel.enableObject();
        this.m_BriefPatron.enableObject();
        ((enableable) m_ActiveBottomPanel).enableObject();
        this.m_CurrentMode.requestFocus();
      
    }
 

   // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
   //                     Edit Record tables                          //
   // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    public void setPatronRecordNotify(boolean bIsPatronRecordNotify)
    {
           m_bIsPatronRecordNotify = bIsPatronRecordNotify;
    } 


 // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
   //                       handleCreateCopy()                      //
   // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//

    private void handleCreateCopy(com.taltalix.record.WorkRec record) {

        m_Editrec.setMode(3);  
        m_Editrec.setRecord(record,false);
        
    }


   // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
   //                       doEditRecord()                          //
   // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//

    final void doEditRecord()
    {
        // When notification is off, the server refresh, picture, signature and check-in table
        // steps are skipped, and the brief patron's current record is edited as it is.
        if (m_bIsPatronRecordNotify)
        {
            Hashtable ht = m_Protocol.editRecord();

            if (ht == null)
            {
                iiilog.sysprint(this, "Hashtable is null: doEditRecord");
                return ;
            }

            // Both failures return before the panel is disabled, so nothing needs undoing.
            if (ht.get("status").equals("error"))
            {
                iiilog.sysprint(this, "Status error returned: doEditRecord");
                milmsgbox mb = new milmsgbox("Error", 0);
                mb.addMessage(m_String.getString("Unable to edit patron record at this time.  Please close the patron record and try again."));
                mb.showDialog(this);
                return ;
            }

            if(ht.get("milrec_fldlist")!=null){
               Vector v = (Vector)ht.get("milrec_fldlist");
               doBriefPatronList(v);
            }

            String  sPicture = (String)ht.get("url");
            String  sPictype = (String)ht.get("pictype");

            // Unlike savePicture, an empty url here leaves the current picture, and a url without
            // a pictype clears it.
            if ((sPicture != null) && !sPicture.equals(""))
            {
                if ((sPictype != null) && !sPictype.equals(""))
                {
                    String sPicinfo = sPictype +"|"+ sPicture;
                    this.doUpdatePicture(sPicinfo);
                }
                else
                    this.doUpdatePicture(null);
            }

            String sSignature = (String)ht.get("signature");
            String sSignatureDate = (String)ht.get("signature_date");
            m_BriefPatron.showSignature(sSignature, sSignatureDate);

            // Empty the check-in table
            tabpanel checkin = milcircdatapanel.getInstance().getTab(tabpanel.CHECK_IN);
            if (checkin instanceof milcirctablepanel)
                ((milcirctablepanel) checkin).clearTable();
        }

        initializeBriefPatron();
        PatronRecord prec = m_BriefPatron.getRecord();
        // Re-enabled by closeEditrecDialog after the dialog closes.
        setEnabled(false);

        if (m_Editrec == null) {
            m_Editrec = new editrec(2);
            m_Editrec.addRecordListener(this);
        } else {
            m_Editrec.clear();
            m_Editrec.setMode(2);
        }

        m_Editrec.setSaveCloseActionName(true);
        m_Editrec.setShowUndoRedo(true);
        m_Editrec.setShowTitle(true);
        m_Editrec.setShowPanelTitle(false);
        m_Editrec.setShowCloseOnToolBar(true);
        m_Editrec.setAllowCopy(true);
        // Same busy state that savePicture and saveSignature pass to updateRecord.
        prec.setBusyState(WorkRec.BusyState.LEAVEBUSY);
        m_Editrec.setRecord(prec, false);

        ILSModel ilsModel = new ILSModel();
        m_Editrec.setILSModel(ilsModel);
        m_Editrec.startPanel();

        initializeEditDialog();

        statusbar s  = m_EditDlg.getStatusBar();
        s.setStateTray("");
        s.setMessageTray("");
        s.setResultsTray(m_Editrec.getModeName());
        m_EditDlg.setStatusBar(s);

        if (m_EditDlg.getToolbar() == null)
            m_EditDlg.setToolbar(new iiitoolbar());

        m_EditDlg.setWorkPanel(m_Editrec);

        if (iiiactionmanager.hasManager(m_Editrec)) {
            m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));
        }
        m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));
        m_EditDlg.setSize(750, 550);

        m_EditDlg.setTitle(m_String.getString("Edit Patron Record"));

        m_EditDlg.setVisible(true);
        // Runs after the dialog has closed and resets the action name set above. The record is
        // then detached from the reused editrec.
        m_Editrec.setSaveCloseActionName(false);
        closeEditrecDialog();
        m_Editrec.setRecord((WorkRec) null);
    }

}
