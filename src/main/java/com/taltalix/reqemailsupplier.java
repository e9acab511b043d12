/*
 * Notifies a request's supplier by email or, when the supplier record has no valid email address,
 * by a printed letter. Requests with illtype "1" or "2" take the supplier from the supnum field
 * and show one compose page; other requests first let the user browse patron records to pick a
 * supplier and then compose. run resets per-request state, shows the wizard while listening to its
 * progress events, then prints or sends from the server. It pushes exactly one result message onto
 * the stack that callers read through status(). Batch mode is ignored because isBatch returns
 * false, so the wizard is shown for every request.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.print.EmailPrinter;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashSet;
import java.util.Stack;

import javax.swing.JPanel;

public class reqemailsupplier
	implements reqoperation, reqoperationwizardlistener
{
    //
    // Members
    ///////////////////////////////////////////////////////////////
    protected recordlistener m_RecordHandler;

    /**
     * Cleared at the start of each run and then given exactly one message.
     */
    private Stack m_MsgStack;
    private reqoperationwizard m_Wizard;
    private milillmesgutil m_Mesg;
    /**
     * Set by the wizard's cancel event (ID 2) and read by run once the wizard closes.
     */
    private boolean m_bIsCancelled = false;
    /**
     * Set by reset so the next run shows the wizard again; cleared when it does.
     */
    private boolean m_bIsReset = false;
    /**
     * True when the chosen supplier cannot take email, which routes run to print instead of send.
     */
    private boolean m_bIsLetter = false;
    /**
     * m_Emailer serves the fixed-supplier path and m_BrowseEmailer the browse path; both get the
     * same options.
     */
    private illmsgselector m_Emailer;
    private illmsgselector m_BrowseEmailer;
    private bibpanel m_SupplierBrowse;
    /**
     * Last supplier submitted in the browse; run does not clear it, so a choice carries over to
     * later requests.
     */
    private PatronRecord m_SupplierRec;

    public reqemailsupplier()
    {
    m_MsgStack = new Stack();
    m_Mesg = milillmesgutil.getInstance();

    // The browse must exist first, because setSupplierDisplay looks up the browse panel's status
    // bar.
    initializeSupplierBrowse();
    initializeEmailComponent();
    setSupplierDisplay(null);
    }

    protected bibpanel getSupplierBrowse()
    {
    initializeSupplierBrowse();

    return(m_SupplierBrowse);
    }

    protected void initializeSupplierBrowse()
    {
    // Built once; later calls return the same panel.
    if( m_SupplierBrowse == null )
        {
        // create a supplier browse page
        m_SupplierBrowse = new bibpanel(RecordType.PATRON, "");
        m_SupplierBrowse.setPreferredSize(new Dimension(500, 400));
        m_SupplierBrowse.startPanel();
        m_SupplierBrowse.setEnableNew(false);
        m_SupplierBrowse.setVisibleCloseRecord(false);
        m_SupplierBrowse.clean();
        m_SupplierBrowse.setDisplayRecMode(2);
        m_SupplierBrowse.doBrowse();

        // supply to the record handler
        m_SupplierBrowse.addRecordListener(getDefaultRecordHandler());
        }
    }

    private void initializeEmailComponent()
    {
    if( m_BrowseEmailer == null )
        {
        // Set the options
        HashSet set = new HashSet();
        // Both selectors are given the "print" and "preview" options.
        set.add("print");
        set.add("preview");

        // create an emailer
        m_BrowseEmailer = new illmsgselector(false, set);
        m_BrowseEmailer.setHeaderFooterType(3);
        m_Emailer = new illmsgselector(false, set);
        m_Emailer.setHeaderFooterType(3);
        }
    }

    private void setSupplierDisplay(Object supplier)
    {
    milstring m = milstring.getInstance();
    // The tray shows the bare label, then the label with the supplier's text when one is given.
    String s = m.getString("Selected supplier:");
    statusbar statusBar = statusbar.getStatusBar(m_SupplierBrowse);
    statusBar.setMessageTray(s);

    if( supplier != null )
        {
        Object params[] = {supplier.toString()};
        s = m.format("Selected supplier:  %0", params);
        statusBar.setMessageTray(s);
        }
    }

    private boolean canEmail(PatronRecord prec)
    {
    // Loads the record, reads the field under the ILL email tag and checks its content as an
    // address; a null record or a missing field gives false.
    if( prec != null )
        {
        String tag = EOFactory.getIllEmailTag();
        FieldSpec.Var spec = FieldSpecFactory.getVar(tag);
        prec.load();

        VarField fld = FieldUtils.getVarField(prec, spec);
        if( fld != null )
            return(EmailPrinter.isValidEmailAddress(fld.getContent()));
        }

    return(false);
    }

    public boolean override()
    {
    milstring m = milstring.getInstance();
    String s = "Send letter?";
    String msg = "This supplier is not capable of receiving email.  " +
        "Would you like to send a letter instead?";

    milmsgbox mb = new milmsgbox(s, milmsgbox.YESORNO_DIALOG);
    mb.addMessage(m.getString(msg));

    Component comp = windowstack.getInstance().getTopComponent();
    int val = ((Integer)mb.showDialog(comp)).intValue();

    // True only when the dialog's result is 0.
    return(val == 0);
    }

////////////////////////
    protected recordlistener getDefaultRecordHandler()
    { return(new RecordHandler()); }
////////////////////////

    class RecordHandler
    implements recordlistener
    {
    public void recordAction(recordevent e)
    {
        switch( e.getID() )
        {
	// Only a SUBMIT event carrying a patron record changes the selection; other events and record
	// types are ignored.
	case recordevent.SUBMIT: // record retrieved
	{
            WorkRec rec = e.getRecord();
            if( rec instanceof PatronRecord )
		{
		m_SupplierRec = (PatronRecord)rec;
		setSupplierDisplay(m_SupplierRec);
		}
            break;
	}
	default:
            break;
            }
        }
	}

////////////////////////
    private void showNoSelectionMesg()
    {
	String s = "Select supplier";
	String[] msg = {"You must select a supplier before you can continue"};
	Component comp = windowstack.getInstance().getTopComponent();

	milillmesghandler mh = milillmesghandler.getInstance();
	mh.showMessage(s, msg, comp);
    }

    private void setupEmailer(illmsgselector emailer, PatronRecord supplierRec)
    {
    // The address comes from the acquisition items' email tag, while canEmail checks the tag given
    // by EOFactory.
    String sTag = milillacqitems.getInstance().getEmailTag();
    emailer.setEmailTo(supplierRec, sTag);
    emailer.getStaticMessageText();

    if( canEmail(supplierRec) )
        m_bIsLetter = false;
    else
        m_bIsLetter = true;
    }

    /**
     * Runs on progress events 1 and 3. On the browse page with no supplier it shows a message and
     * stays; with a supplier it sets up the browse emailer and moves to child 0, the compose page.
     * On either compose page it closes the wizard, which lets run go on.
     */
    public void processWizardPanel()
    {
    // get the current node of the wizard
    Object userObject = m_Wizard.getCurrentNode().getUserObject();

    if( userObject == m_SupplierBrowse )
	{
        // see if a supplier has been selected
        if( m_SupplierRec == null )
            {
            showNoSelectionMesg();
            }
        else
            {
            // we can continue...
                setupEmailer(m_BrowseEmailer, m_SupplierRec);
                m_Wizard.next(0);
            }
        }
    else if( userObject == m_BrowseEmailer ||
        userObject == m_Emailer )
        {
            m_Wizard.display(false);
        }
    }

    private int selectNotifySupplierType(milillreq request)
    {
    // Returns the root child index: illtype "1" or "2" gives 1, the compose-only node; any other
    // value, e.g. "3", gives 0, the browse node.
    String sIlltype = request.getFieldValue("illtype");

    if( sIlltype.equals("1") || sIlltype.equals("2") )
        return(1);

    return(0);
    }

    private void addNotifyViaBrowseNodes(reqoperationwizardnode root)
    {
    // The node's user object is the browse panel itself, with p only as its display, so the
    // identity test in processWizardPanel matches.
    iiipanel p = new iiipanel(new BorderLayout());
    p.add(getSupplierBrowse(), BorderLayout.CENTER);

    reqoperationwizardnode browseType =
        new reqoperationwizardnode(getSupplierBrowse());
    
    milstring m = milstring.getInstance();
    browseType.setDisplay(p);
    browseType.setMessage(m.getString("Select supplier"));
    browseType.setNextCapable(true);

    reqoperationwizardnode email =
        new reqoperationwizardnode(m_BrowseEmailer);
    email.setMessage(m.getString("Compose message"));

    // Root child 0 is the browse page, with compose as its child 0.
    root.add(browseType, 0);
    browseType.add(email, 0);
    }

    private void addNotifyEmailOnlyNodes(reqoperationwizardnode root)
    {
    reqoperationwizardnode emailType =
        new reqoperationwizardnode(m_Emailer);
    emailType.setMessage(milstring.getInstance().getString("Compose message"));
    // A single page, so both next and previous are turned off.
    emailType.setNextCapable(false);
    emailType.setPrevCapable(false);

    // Index 1 matches the value returned for illtype "1" or "2".
    root.add(emailType, 1);
    }

    private void initializeWizard(milillreq request)
    {
    // The node tree is built once; each call moves to the child chosen for this request.
    if( m_Wizard == null )
        {
        // create the root node
        reqoperationwizardnode root = new reqoperationwizardnode(new JPanel());

        // create the children
        addNotifyViaBrowseNodes(root);
        addNotifyEmailOnlyNodes(root);

        // create the wizard
        m_Wizard = new reqoperationwizard();

        // initialize the wizard object
        m_Wizard.setRoot(root);
        }

    int firstNode = selectNotifySupplierType(request);
    m_Wizard.next(firstNode);
    }

	private void setStatus(reqoperationmesg mesg)
    { m_MsgStack.push(mesg); }
////////////////////////

    //
    // reqoperation
    ///////////////////////////////////////////////////////////////
    /**
    * @return boolean true if the recipient was notified, false otherwise.
    */
    public boolean run(milillreq request)
    {
    // Per-request state is reset so results from an earlier request do not leak into this one.
    m_bIsCancelled = false;
    m_bIsLetter = false;
    m_MsgStack.clear();

    // if the request state is not valid, just return
    // and change the status seen by the user to say so...
    if( !reqstatusmanager.getInstance().isValid(request) )
        {
        setStatus(m_Mesg.getInvalidModeMessage(request));

        return(false);
        }

    // obtain the supplier record
    PatronRecord prec = null;
    if( selectNotifySupplierType(request) == 1 )
        {
        m_Emailer.setRequest(request);

        RecordID patronID = null;
        milillreqfield precid = request.getField("supnum");
        if ( precid != null)
        {
            String sRecnum = precid.toString();
            // The supnum text is parsed as an integer; non-numeric text throws
            // NumberFormatException.
            patronID = new RecordID(RecordType.PATRON,
                                    Integer.parseInt(sRecnum));
        }

        if( patronID != null )
        {
            // Read-only access; the record is closed on both the cancel path and the normal exit.
            prec = (PatronRecord)WorkRec.getRecord(this,patronID,WorkRec.Op.READ);
            prec.load();
        }

        // With no supnum, prec is null, canEmail is false and the letter path is chosen.
        setupEmailer(m_Emailer, prec);
        }
    else
        {
        m_BrowseEmailer.setRequest(request);
        }

    // isBatch is always false, so this branch runs each time; this object listens to the wizard
    // only around the display call.
    if( m_Wizard == null || m_bIsReset || !isBatch() )
        {
        m_bIsReset = false;
        initializeWizard(request);
        m_Wizard.addReqOperationWizardListener(this);
        m_Wizard.display(true);
        m_Wizard.removeReqOperationWizardListener(this);
        }

    if( m_bIsCancelled )
	{
        setStatus(m_Mesg.getOpCancelledMesg());
        if( prec != null )
            prec.close();

        return(false);
	}

    boolean bOk = false;
    // The selector used matches the path chosen above by illtype.
    if( m_bIsLetter )
        {
        if( selectNotifySupplierType(request) == 1 )
            bOk = m_Emailer.print();
        else
            bOk = m_BrowseEmailer.print();
        }
    else
        {
        if( selectNotifySupplierType(request) == 1 )
            bOk = m_Emailer.sendFromServer(true);
        else
        bOk = m_BrowseEmailer.sendFromServer(true);
        }

    if( bOk )
        setStatus(m_Mesg.getOpCompleteMesg(
            milstring.getInstance().getString("Message sent")));
    else
        {
        // Any failed print or send is recorded with the cancel message.
        reqoperationmesg mesg = m_Mesg.getEmailSupplierCancelMesg();
        setStatus(mesg);
        }

    if( prec != null )
        prec.close();

    return(bOk);
    }

    public Stack status()
    { return(m_MsgStack); }

    /**
     * Marks the next run to show the wizard and resets the wizard when one exists.
     */
    public void reset()
    {
    m_bIsReset = true;
    if( m_Wizard != null )
        m_Wizard.reset();
    }

    public boolean isCancelled()
    { return(m_bIsCancelled); }

    //
    // reqoperationwizardlistener implementation
    ///////////////////////////////////////////////////////////////
    public void progress(reqoperationwizardevent e)
    {
	// Event 0 steps back, 1 and 3 process the current page, 2 cancels and closes the wizard; other
	// IDs are ignored.
	switch( e.getID() )
	{
	case 0:
		// go to previous wizard panel
		m_Wizard.prev();
		break;

	case 1:
		processWizardPanel();
		break;
	case 2:
		m_bIsCancelled = true;
		m_Wizard.display(false);
		break;

	case 3:
		processWizardPanel();
		break;

	default:
		break;
	}
    }

    /**
     * The batch setting is ignored; the getter always returns false.
     */
    public void isBatch(boolean bIsBatch) {}
    public boolean isBatch()
    {return(false);}

    /**
     * The scanned-patron setting is ignored; the getter always returns false.
     */
    public void useCircScannedPatron(boolean bUseCircScannedPatron) {}
    public boolean useCircScannedPatron()
    {return(false);}

    /**
     * The batch dialog is ignored.
     */
    public void addBatchDialog(iiidialog dialog) 
	    {
	    		return;
	        }

}
