package com.taltalix;
import com.taltalix.circ.galic.PostalRegister;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class milcircpanel extends milmainpanel implements milcameralistener, milcirclistener, recordlistener
{
    public static milcircprotocol m_Protocol = null;
    mode m_CurrentMode = null;
    iiinavbar m_IIINavBar = null;
    mccheckpanel m_CheckPanel = null;
    briefpatron m_BriefPatron = null;
    browse m_PatronBrowse = null;
    private ILSPanel m_MilSerBibPanel = null;
    private BackToBrowseAction m_BackToBrowseActn;
    private milcircsettingspanel m_settingsPanel = null;
    private Map m_Permissions = null;
    protected Vector m_Listeners = new Vector();

    protected void doSettings()
    /**************************************************************************/
    {
    	while (m_settingsPanel == null)
	        try {Thread.currentThread();
				Thread.sleep(500);}
	        catch (InterruptedException e)
	        {System.out.println("Loading settings panel"); }

        m_settingsPanel.changeSettings();
        m_settingsPanel.selectTab(m_settingsPanel.getInitialTab(m_nDisplayMode));
        m_settingsPanel.showDialog(m_Frame);
    } //doSettings

    protected NamedAction createLoginManagerAction()
    /**************************************************************************/
	{
		return
			//create action specific to circ
			new NamedAction("LoginManager","&Login Manager")
			{
				public void actionPerformed(ActionEvent ev)
				{
					loginmanager.showDialog(milcircpanel.this, m_String.getString("Login Manager"));
				}
			};
	} //createLoginManagerAction

    public void doCheckPanelDone()
    /**************************************************************************/
    {
        m_CurrentMode.refresh();
        if (m_CurrentMode instanceof checkoutmode)
            disableBrowseNavigationMenuItems();
    }

    public void doCheckPanelFocus()
    /**************************************************************************/
    {
        m_CurrentMode.requestFocus();
    }

    public void doAddHoldStart(milcircevent e)
    /**************************************************************************/
    {
        m_CheckPanel.disableObject();
        m_BriefPatron.disableObject();
        ((enableable)m_ActiveBottomPanel).disableObject();

        iiidialog dialog = getRecycledBibDialog();
        String sName = "";
        initializeBriefPatron();
        PatronRecord prec = m_BriefPatron.getRecord();
        if (prec != null)
            sName = prec.getName();
        dialog.getModeLabel().setText(m_String.format("Hold for %0", new Object[] {sName}));

        getBibPanel();
        milmanageropt optFile = (milmanageropt)(optionscache.getInstance(0));
        boolean linkAllowed = ! optFile.getBooleanValue(OptionKey.ALLOW_BIB_HOLD_NO_ITEMS);
        m_MilSerBibPanel.getILSModel().enableAutoFire(false);
        m_MilSerBibPanel.getILSModel().setNoItemLinkNoLoad(linkAllowed);
        m_MilSerBibPanel.getILSModel().setNoOrderLinkNoLoad(linkAllowed);
        m_MilSerBibPanel.getILSModel().setSubmitTab(tabpanel.RECORD_SUMMARY);
        m_MilSerBibPanel.getILSModel().setForceSingleWindowMode(true);
        m_MilSerBibPanel.getILSModel().setAllowEditTab(tabpanel.BOOKINGS, false);

		RecordID patronID = prec != null ? prec.getRecordID() : null;
		final addholdmediator mediator = new addholdmediator(m_MilSerBibPanel, patronID, dialog);
		ChangeListener changeListener = new ChangeListener()
		{
            public void stateChanged(ChangeEvent e)
            {
                Hashtable data = mediator.getServerResponse();
				addHold(data);
                hideBibPanelDialog();
			}
		};
		mediator.addChangeListener(changeListener);

		mediator.setPatronID(patronID);
        dialog.setWorkPanel(m_MilSerBibPanel);
        iiiactionmanager actionMgr = iiiactionmanager.getManager(dialog);
        m_MilSerBibPanel.setupActions(actionMgr);
        dialog.setTitle(m_String.getString("Browse"));
        dialog.pack();
        dialog.setSize(750, 550);
        dialog.requestFocus();
        dialog.show();

        m_MilSerBibPanel.removeActions(actionMgr);
        hideBibPanelDialog();
		mediator.removeChangeListener(changeListener);
		mediator.setPatronID(null);
    }

    private void addHold(Hashtable data)
	/**************************************************************************/
	{
		initializeBriefPatron();
        milcircdatapanel dataPanel = milcircdatapanel.getInstance();
        if (dataPanel.getTab(tabpanel.HOLDS_PATRON) != null)
        {
            milholdspanel holds = (milholdspanel) dataPanel.getTab(tabpanel.HOLDS_PATRON);
	        if (data != null)
		        holds.addTableRow(data);
	        else
		        holds.loadTable();

            holds.setPatronRec(m_BriefPatron.getRecord());
            milcircstates.m_Patron = m_BriefPatron.getRecord();
        }
	}

    public void PaintBottomPanel(tabpanel.Name tabName)
    /**************************************************************************/
    {
        //change selected tab in the bottom panel
        milcircdatapanel.getInstance().setSelectedTab(tabName);
    }

    public void doBackToBrowse()
    /**************************************************************************/
    {
        initializeCheckPanel();
        if (m_CheckPanel.getMode() == 2 ||
            m_CheckPanel.getScanMode() == 3) {
            doBibPanelStart("");
        }
        if (m_CheckPanel.getMode() == 1)
            doBackToPatron();
    }

    public void doBackToPatron()
    /**************************************************************************/
    {
        m_CheckPanel.enableObject();
        m_BriefPatron.disableObject();
        setBrowseVisible(true);
        disableAllPatronButtons();
        setPatronMessage(0);
        initializePatronBrowse();
        scanpanel.getInstance().showCard(m_PatronBrowse.getName());
        disableBrowseNavigationMenuItems();
        m_PatronBrowse.requestFocus();
    }

    public boolean verifyRegressionTest()
    /**************************************************************************/
    {
        String sInitials = "";
        String sPassword = "";
        milmsgbox msgbox = new milmsgbox("Regression Test: Enter Initials and Password", 2);
        Object ob = msgbox.showDialog(m_Frame);
        String sReturn = null;

        if(ob == null) {
             iiilog.sysprint(this,
                  "verifyRegressionTest(): showDialog returned null");
             return false;
        }

        // Check if ob is integer in the event they hit cancel or close.
        if(ob instanceof Integer)  {
             return false;
        }

        sReturn = (String)ob;
        // initials and password are separated by the character \u0001
        int nIndex = sReturn.indexOf(1);
        if (nIndex != -1)
        {
            sInitials = sReturn.substring(0, nIndex);
            sPassword = sReturn.substring(nIndex +1);

            if (user.isMagicUser(sInitials, sPassword))
                return true;
            else
            {
                milmsgbox errorbox = new milmsgbox("BAD PASSWORD", 0);
                errorbox.addMessage("Regression Testing: Enter Initials or Password");
                errorbox.showDialog(m_Frame);
                return false;
            }
        }

        return false;
    }

    public String getRegressionScriptFilename()
    /**************************************************************************/
    {
         milmsgbox dlg = new milmsgbox("Enter regression test information", 5);

        JPanel p = new JPanel(new GridBagLayout());
		iiigbc labelGbc = new iiigbc(0, 0, GridBagConstraints.EAST, 2);
		iiigbc fieldGbc = new iiigbc(1, 0);
		JLabel commandLabel = new JLabel("Command File:");
        JTextField commandFld = new JTextField("commands");
        commandFld.selectAll();
		p.add(commandLabel, labelGbc);
        p.add(commandFld, fieldGbc);

		dlg.addObjElement(p);
		dlg.addOptButton("OK");
		dlg.addOptButton("Cancel");
		Object obj = dlg.showDialog(m_Frame);

		int nRetVal = -1;
        if(obj instanceof Integer)
            nRetVal = ((Integer) obj).intValue();

		// second option button is Cancel
		if (nRetVal == 1 )
             return "";
        else
            //hand back the file name
            return commandFld.getText();
    } //getRegressionScriptFilename

    public void runCommand(testcommand cmd)
    /**************************************************************************/
    {
        //run a regression test command
        String cmdName = cmd.getName();
        String cmdTarget = cmd.getValue();

        if (cmdName.equals(circtestscript.MODE))
            setMode((new Integer(cmdTarget)).intValue());
        else if (cmdName.equals(circtestscript.SCAN))
        {
            if (! (m_CurrentMode instanceof titleholdsmode) )
            {
                //must init scan panel, even if mode doesn't need it
                initializeCheckPanel();
                m_CheckPanel.runCommand(cmd);
            }
        }
        else if ( (cmdName.equals(circtestscript.PLACE_HOLD)) ||
                 (cmdName.equals(circtestscript.CANCEL_HOLD)) )
        {
            if (! (m_CurrentMode instanceof titleholdsmode) )
            {
                //hand off to holds panel
                PaintBottomPanel(tabpanel.HOLDS_PATRON);
                tabpanel holds = milcircdatapanel.getInstance().getTab(tabpanel.HOLDS_PATRON);
                if (holds instanceof scriptable)
                    ((scriptable)holds).runCommand(cmd);
            }
        }
    } //runCommand

    protected boolean confirmExit()
    /**************************************************************************/
    {
    	String sText;
        if (m_bIsIllMode)
            sText = m_String.getString("Exit $SYSTEM_TYPE ILL?");
        else
            sText = m_String.getString("Exit $SYSTEM_TYPE Circulation?");
    	milmsgbox confirmDlg = new milmsgbox("Question", 1);
    	confirmDlg.addMessage(sText);
        Integer response = (Integer)confirmDlg.showDialog(getTopLevelFrame());
        return response.intValue() == 0;
    } //confirmExit

    final int ARTEmailFileSend()
    /**************************************************************************/
    {
	    //return -1 for an error, 0 for nothing sent, 1 for something sent

        //try and send pending ARTEmail requests
        ARTEmailVouchers av = ARTEmailVouchers.getInstance();
        milmsgbox msg = new milmsgbox("ARTEmail File Send", 0);
        int ret_val = 1;

        String sRange = av.getVoucherRange();
        if (ARTEmailLogin.getInstance().isSet() &&
                 (sRange.length() != 0 || av.hasSentNonAcquire()))
        {
            Map t = milillprotocol.getInstance().sendARTEmailFile();
            if (t != null && t.containsKey("status") &&
                t.get("status").toString().equals("ok"))
            {
	            msg.addMessage(m_String.format("ARTEmail requests %0 have been sent.", new Object[] {sRange.length() != 0 ? sRange : ""}));
	            av.reset();
	            //if we're in artemail mode, re-load the table
	            SwingUtilities.invokeLater(new Runnable()
	            {
	                public void run()
	                {
			            if (m_CurrentMode instanceof milillartemailmode)
				            ((milillartemailmode)m_CurrentMode).loadTable();
		            }
	            });
            }
            else
            {
                msg.addMessage(m_String.getString("Unable to send ARTEmail.  Please contact Innovative."));
                ret_val = -1;
            }
    	}
        else
        {
        	msg.addMessage(m_String.getString("There are no ARTEmail requests to send."));
	        ret_val = 0;
        }
        msg.showDialog(getTopLevelFrame());
        return ret_val;
    } //ARTEmailFileSend

    protected boolean doIllExit()
    /**************************************************************************/
    {
        //true if ok to exit
        if (m_bIsIllMode && milillacqitems.getInstance().isAvailable(1) &&
            ARTEmailLogin.getInstance().isSet())
        {
            //user has unsent ARTEmail requests and is logged in to ARTEmail;
            //exit only if the file send did not fail
            return ARTEmailFileSend() >= 0;
        }
        return true;
    } //doIllExit

    public void doExit()
    /**************************************************************************/
    {
        //if this is ILL, and we have unsent ARTEmail, try to send
        if (! doIllExit())
            return;

        //do cleanup, remove message queue bodies, etc
        //if false, user elected to NOT exit application
        if (m_CurrentMode != null && !m_CurrentMode.exit())
             return;

        cleanup();

        m_Protocol.exitApp();

        //free memory
        m_Permissions = null;

        super.doExit();

        return;
    } //doExit

    public void cleanup()
    /****************************************************************************/
    {
        if(m_MainRequestPanel != null) {
             removePropertyChangeListener(m_MainRequestPanel);
        }

        removeAllListeners();
        removeMilcircListener(this);
        // we need to clear this panel or prepareforgc for each panel
        initializePatronBrowse();
        m_PatronBrowse.prepareForGc();

        removeAll();
        if(m_Listeners != null)
           m_Listeners.removeAllElements();

        if(m_WindowQueue != null)
           m_WindowQueue.prepareForGc();
        if(m_Progress != null)
           m_Progress.prepareForGc();

        if(m_Frame != null)
           m_Frame.dispose();

    } //cleanup

    protected void preferencesUpdated()
    /**************************************************************************/
    {
        super.preferencesUpdated();

        milcircdatapanel.getInstance().setTabWarningColor(
                getUserOptions().getColor(OptionKey.TAB_WARNING_COLOR));
    } //preferencesUpdated

    protected void loginManagerUpdated()
    /**************************************************************************/
    {
        super.loginManagerUpdated();

        //configure toolbar buttons, navbar buttons, etc
        initializeNavigationBar();
        m_IIINavBar.resetButton();

        m_BriefPatron.determineView();
        m_BriefPatron.startPanel();
        doBriefPatron(m_BriefPatron.getRecord());

        updatePrinterInfo(getCircOptInstance(), false);
        editrec.setSearchListSortOrder(
                getManagerOptions().getBooleanValue(OptionKey.SORT_FIXFLD_LIST_BY_CODE));

        milcircdatapanel.getInstance().setTabWarningColor(
                getUserOptions().getColor(OptionKey.TAB_WARNING_COLOR));

        m_CheckPanel.setDisableBarcodeValidation(getManagerOptions().getBooleanValue(OptionKey.DISABLE_BARCODE_VALIDATION));
    } //loginManagerUpdated

    private void addPostalRegister()
    /**************************************************************************/
    {
        if(PostalRegister.isToolbarEnabled() && oldPatronRecordID != null) {
             PostalRegister.printMailingLabel(oldPatronRecordID);
             iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
             actionMgr.setEnabled("PrintPostalRegister", true);
             PostalRegister.clear();
        }
    }

    private void doScanTrackingNumber()
    /**************************************************************************/
    {
       if(m_CheckPanel.isPostalRegisterChecked()) {
        RecordID newPatronID = m_BriefPatron.getRecord().getRecordID();
        if(oldPatronRecordID == null ||
           !oldPatronRecordID.equals(newPatronID)) {
           addPostalRegister();
           oldPatronRecordID = newPatronID;
           if (!isPatronViewOnly())
                 PostalRegister.scanTrackingNumber(this, newPatronID);
           else
                 showPostalRegisterError();
        }
       }
    } //doScanTrackingNumber

    private void showPostalRegisterError()
    /**************************************************************************/
    {
        milmsgbox msgbox = new milmsgbox("Postal Register", 5);
        msgbox.addMessage(m_String.format("Patron .%0 in use by the system; Postal Register unavailable.",
                                          new Object[]{m_BriefPatron.getRecord().getRecordName()}));
        JButton OKButton = computil.getJButton("&OK");
        msgbox.addOptButton(OKButton);

        msgbox.showDialog(this);
    } //showPostalRegisterError

    public void milcameraAction(milcameraevent e)
    /**************************************************************************/
    {
        // 1: picture sent back, 3: signature sent back
        if (e.getID() == 1 || e.getID() == 3) {
            String sRecnum = e.getRecnum();
            String sPictype = e.getPictype();
            byte[] byData = (byte[])e.getData();
            Hashtable ht = m_Protocol.putPicture(byData,sPictype,sRecnum);
            String sStatus = (String)ht.get("status");
            if (sStatus != null && sStatus.equals("ok")) {
                if (e.getID() == 3) {
                    saveSignature(ht);
                } else if (e.getID() == 1) {
                    savePicture(ht);
                }
            }
        }
    } //milcameraAction

    //
    // addPropertyChangeListener
    //
    // Registers a PropertyChange listener.
    public void addPropertyChangeListener( PropertyChangeListener l )
    /**************************************************************************/
    {
        listenerList.add( PropertyChangeListener.class, l );
    }

    //
    // removePropertyChangeListener
    //
    // Unregisters a PropertyChange listener.
    public void removePropertyChangeListener( PropertyChangeListener l )
    /**************************************************************************/
    {
        listenerList.remove( PropertyChangeListener.class, l );
    }

    //
    // firePropertyChange
    //
    // Hands PropertyChange event to registered PropertyChange listeners.
    private void firePropertyChange( PropertyChangeEvent e )
    /**************************************************************************/
    {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for( int i = listeners.length - 2; i >= 0; i -= 2 ) {
            if (listeners[i] == PropertyChangeListener.class) {
                PropertyChangeListener p = (PropertyChangeListener)listeners[i+1];
                p.propertyChange( e );
            }
        }

    }

    public void addMilcircListener(milcirclistener mcl)
    /******************************************************************/
    {
        m_Listeners.addElement(mcl);
    }
    public void removeMilcircListener(milcirclistener mcl)
    /******************************************************************/
    {
        m_Listeners.removeElement(mcl);
    }
    public void fireEvent(milcircevent e)
    /******************************************************************/
    {
        Vector list = (Vector) m_Listeners.clone();
        for (int i = 0; i < list.size(); i++)
        {
            milcirclistener listener = (milcirclistener)list.elementAt(i);
            listener.milcircAction (e);
        }
    }

    final void doLaunchItemOnTheFly(milcircevent e)
    /**************************************************************************/
    {
        String sBarcode = (String)e.getData();
        ShowRecord sr = new ShowRecord();
        setEnabled(false);
        itemonflymediator mediator = new itemonflymediator(this, sBarcode, sr);
        sr.showDialog(this, "Item-on-fly");
        mediator.prepareForGc();
        setEnabled(true);
    }

    public void milcircAction(final milcircevent e)
    /**************************************************************************/
    {
        switch (e.getID())
        {
            case 7:
                doPatronOnFly(e);
                break;
            case 8:
            {
                authorizedaction action = new authorizedaction(this)
                {
                    public void doAuthorizedAction(ActionEvent ae)
                    {
                        doLaunchItemOnTheFly(e);
                    }
                };
                action.actionPerformed(null);
                break;
            }
            case 12:
            {
                authorizedaction action = new authorizedaction(this)
                {
                    public void doAuthorizedAction(ActionEvent ae)
                    {
                        doPatronOnFly(e);
                    }
                };
                action.actionPerformed(null);
                break;
            }
            case 15:
                doUpdatePicture((String) e.getData());
                break;
            case 16:
                doUpdateSignature((String) e.getData());
                break;
            case 100:
                m_CurrentMode.updateProperty("item_record", (Hashtable) e.getData());
                break;
            case 300: //mode change clicked from left side of main panel
            {
                m_bToolbarClick = true;
                int newMode = ((Integer)e.getData()).intValue();
                setMode(newMode);
                if (newMode == 1)
                	setMode(newMode,tabpanel.CHECK_OUT);
                else setMode(newMode);
                m_bToolbarClick = false;
                break;
            }
            case 204:
                setupBriefPatron(false, e);
                break;
            case 102:
                m_CurrentMode.updateProperty("patron_record", (Hashtable) e.getData());
                setupStatusbar();
                doAddRecentPatron();
                doScanTrackingNumber();
                break;
            case 200:
                m_CurrentMode.clear();
                addPostalRegister();
                oldPatronRecordID = null;
                break;
            case 104:
                m_CurrentMode.clear();
                break;
            case 107:
                if (m_CurrentMode instanceof patroncheckinmode) {
                    doAddRecentCheckinPatronPresent();
                } else if (m_CurrentMode instanceof checkinmode) {
                    doAddRecentCheckin();
                }
                break;
            case 105:
                doAddRecentPatron();
                break;
            case 301:
                doCheckPanelDone();
                break;
            case 205:
                doCheckPanelFocus();
                break;
            case 235:
                initializeNavigationBar();
                m_IIINavBar.setButtonMode(iiinavbar.TEXT_ONLY);
                m_IIINavBar.resetButton();
                showNavBar();
                break;
            case 236:
                initializeNavigationBar();
                m_IIINavBar.setButtonMode(iiinavbar.IMAGE_ONLY);
                m_IIINavBar.resetButton();
                showNavBar();
                break;
            case 237:
                initializeNavigationBar();
                m_IIINavBar.setButtonMode(iiinavbar.IMAGE_AND_TEXT);
                m_IIINavBar.resetButton();
                showNavBar();
                break;
            case 231:
                hideNavBar();
                break;
            case 228:
                doAbout();
                break;
            case 229:
            {
                authorizedaction action = new authorizedaction(this)
                {
                    public void doAuthorizedAction(ActionEvent ae)
                    {
                        doSettings();
                    }
                };
                action.actionPerformed(null);
                break;
            }
            case 234:
                //handles enabling/disabling the back button
                // on the navbar and Back to browse menu items
                boolean loadedFromBrowse = ((Boolean) e.getData());
                if (! loadedFromBrowse) {
                    if (m_BackToBrowseActn != null && m_BackToBrowseActn.isEnabled())
                        disableBrowseNavigationMenuItems();
                }
                if (m_BackToBrowseActn != null) {
                    m_BackToBrowseActn.im_bPatronLoadedFromBrowse = loadedFromBrowse;
                    m_BackToBrowseActn.setEnabled(m_BackToBrowseActn.isEnabled());
                }
                break;
            case 500:
                doBrowseAction(e);
                break;
            case 502:
                doBrowseStart(e);
                break;
            case 503:
                doBrowseQuit();
                break;
            case 601:
                doBibPanelStart((String) e.getData());
                break;
            case 700:
                doAddHoldStart(e);
                break;
            case 233:
            {
                boolean b = (Boolean)e.getData();
                iiiactionmanager.getManager(this).setEnabled("PrintTable", b);
                break;
            }
            case 210:
                clearInitials();
                break;
            case 209:
                setInitials();
                break;
            case 475:
                if (verifyRegressionTest())
                {
                    String scriptName = getRegressionScriptFilename();
                        if (scriptName.length() > 0)
                        {
                            circtestscript script = new circtestscript(this);
                            script.runScript(scriptName);
                        }
                }
                break;
            case 238:
                doUpdateFineTable();
                break;
            case 239:
                // select loaded patron in brief patron panel:
                setupBriefPatron(true, e);
                break;
            case 106:
                String sRecord = (String)e.getData();

                initializeCheckPanel();
                m_CheckPanel.enableEditPatron(true);
                m_CheckPanel.doScanBarcode("."+sRecord);
                break;
            case 203:
                String sFileName = (String)e.getData();
                playSound(sFileName);
                break;
            case 211:
            {
	            //deselect the receipt printer
	            milprinter.getReceiptPrinter().select(false);
            }
            break;

            default:
                break;
        }

        if (m_Frame != null)
            unbusyCursor();
    } //milcircAction

    private boolean m_bToolbarClick = false;
    public boolean m_bIsIllMode = false;
    milillreqpanel m_MainRequestPanel;
    public int m_nDisplayMode = 1;
    iiipanel m_ActiveBottomPanel = null;
    private RecordID oldPatronRecordID = null;
} //milcircpanel
