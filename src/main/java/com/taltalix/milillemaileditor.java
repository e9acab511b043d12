package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.print.EmailPrinter;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * This class provides the functionality for requester E-mail messages
 * in the Millennium ILL Staff Module.
 */
public class milillemaileditor extends iiisimpletexteditor
                               implements ActionListener
{
    //
    // Static data.
    //
    public static final String PREVIEW              = "preview";
    public static final String SEND                 = "send";
    public static final String SELECT               = "select";

    public static final int UNABLE_TO_SEND_MSG      = 0;
    public static final int NO_EMAIL_ADDRESS_MSG    = 1;
    
    public static final String HEADER               = "header";
    public static final String FOOTER               = "footer";
    

    //
    // Private data.
    //
    private boolean m_bIsPreview                = false;
    private boolean m_bIsPreviewDisplay         = false;
    private String m_sHeader                    = null;
    private String m_sFooter                    = null;
    private String m_sBody                      = null;
    private String m_sEmailTag                  = null;

    private iiiaction m_PreviewActn             = null;
    private iiiaction m_SendActn                = null;
    private iiiaction m_SelectActn              = null;

    // Data needed to email message.
    private milillreq m_Request                 = null;

    // Combo selector of ILL messages.
    private JComboBox m_IllMessageCmb           = null;
    
    // Parent component.
    private Component m_Comp                    = null;
    
    private boolean m_bEmailMode                = false;
    
    // Message has been sent or canceled.  This should only be set to true
    // if the data, if any, is saved to an email recipient.
    private boolean m_bSent                     = false;
    
    // E-mail is used to print cancellation messages.
    private boolean m_bPrintOnly                = false;
    
    // The client will be sending the email.
    private boolean m_bClientSend               = false;

    // Type of header/footer.
    private int m_nHeaderFooterType             = 0;
    
    // Patron E-mail data.
    private PatronRecord m_EmailRec             = null;

    /**
     * Constructor.
     */
    public milillemaileditor(milillreq request, Component parent)
    {
        // Defaults to e-mail mode.
        this(request, parent, true);
    }
    
    /**
     * Constructor.
     */
    public milillemaileditor(milillreq request, Component parent,
            boolean bEmailMode)
    {
        // Defaults to the non-cancellation message list and an editor that can send, not print
        // only.
        this(request, parent, bEmailMode, false, false);
    }
    
    /**
     * Constructor.
     */
    public milillemaileditor(milillreq request, Component parent,
            boolean bEmailMode, boolean bCancellation, boolean bPrintOnly)
    {
        m_Request = request;
        m_Comp = parent;
        m_bEmailMode = bEmailMode;
        m_bPrintOnly = bPrintOnly;
        // The patron record is read here, so the Send action can use the stored recipient without
        // reading it again.
        setEmailAddress(request);
        
        // Enable auto word wrap.
        setWordWrap(true);
        
        // Choose previous ILL messages from a picklist.
        Vector messages = getIllMessageTypes(bCancellation);
        // Index 0 is always the blank choice added by getIllMessageTypes, and display relies on
        // that to reset the picker.
        m_IllMessageCmb = new SierraJComboBox(messages);
        // Selections come back through actionPerformed, which replaces the editor text with the
        // chosen message body.
        m_IllMessageCmb.addActionListener(this);
        iiipanel p = new iiipanel(new GridBagLayout());
        
        // Add the combo box at the top.
        iiigbc gbc1 = new iiigbc(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE);
        iiigbc gbc2 = new iiigbc(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE);
        p.add(computil.getJLabel("Select ILL message: "), gbc1);
        p.add(m_IllMessageCmb, gbc2);
        add(p, BorderLayout.NORTH);
    }
    
    /**
     * Set the request.  This must be done when dialog is active.
     * 
     * @param request the request
     */
    public void setRequest(milillreq request)
    {
        // Re-reads the patron record for the new request. This also resets the e-mail tag to the
        // default and client-send to false.
        m_Request = request;
        setEmailAddress(m_Request);
    }

    /**
     * Did the client send the message?
     * 
     * @return true = yes
     */
    public boolean messageSent()
    {
        // A print-only editor has nothing to send, so it always reports the message as handled.
        if (m_bPrintOnly)
        {
            m_bSent = true;
        }
        return m_bSent;
    }
    
    /**
     * Get the ILL email error messages from the server.   
     */
    private Vector getIllMessageTypes(boolean bCancellation)
    {
        // The blank entry goes in first so that index 0 means "no message". If the server reply
        // does not allow continuing, the list holds only this blank.
        Vector choices = new Vector();
        // Add a blank, first in list.
        choices.add("");

        milillprotocol m = milillprotocol.getInstance();
        Hashtable t = m.getIllMessages(bCancellation);
        milillmesghandler h = milillmesghandler.getInstance();
        
        h.processMessage(t, this);
        if (h.canContinue())
        {
            Vector v = (Vector) t.get("circtext_menu");
            Iterator iter = v.iterator();
            while (iter.hasNext())
            {
                // Each server menu line is wrapped in a milillmessage, and its body is loaded only
                // when it is selected.
                choices.add(new milillmessage((String) iter.next()));
            }
        }
        return choices;
    }
    
    /**
     * Get the ID of the selected ILL message.
     * 
     * @return the ID of the ILL message
     */
    public int getMessageId()
    {
        Object message = m_IllMessageCmb.getSelectedItem();
        // Both the blank string entry and an empty selection give -1.
        if (message != null && message instanceof milillmessage)
        {
            milillmessage msg = (milillmessage) message;
            return msg.getId();
        }
        return -1;
    }
    
    /**
     * Set what type of header and footer text you want.
     */
    public void setHeaderFooterType(int nType)
    {
        m_nHeaderFooterType = nType;
    }
    
    /**
     * Get the header and footer text.
     *
     */
    private void getStaticMessageText()
    {
        // Cleared first so that a failed server reply leaves no header or footer from an earlier
        // request.
        m_sHeader = "";
        m_sFooter = "";
        
        // Requires a request with a "key" field. The text is fetched per request and per
        // m_nHeaderFooterType.
        String sKey = m_Request.getField("key").toString();

        milillprotocol m = milillprotocol.getInstance();
        Hashtable t = m.getIllMessageTypeText(m_nHeaderFooterType, sKey);
        
        milillmesghandler msgHandler = milillmesghandler.getInstance();
        msgHandler.processMessage(t, this);

        if (msgHandler.canContinue())
        {
            t.keys();
            m_sHeader = getStaticText(HEADER, t);
            m_sFooter = getStaticText(FOOTER, t);
        }
    }
    
    /**
     * Get some static text for the ILL message.
     *
     */
    private String getStaticText(String sType, Map m)
    {
        // Joins the lines stored under sType with newlines and adds no trailing newline, so
        // ["Dear", "Patron"] gives "Dear\nPatron". A missing entry gives "".
        String s = "";
        Vector v = (Vector) m.get(sType);
        if (v != null)
        {
            Iterator iter = v.iterator();
            while (iter.hasNext())
            {
                s = s + iter.next().toString();
                if (iter.hasNext())
                {
                    s = s + "\n";
                }
            }
        }
        return s;
    }
   
    /**
     * Clear the editor's data.
     */
    public void clear()
    {
        getEditor().setText("");
    }
    
    /**
     * Display the editor.
     */
    public void display(boolean bIsVisible)
    {
        if (bIsVisible)
        {
            // Header and footer are fetched again on every showing, since the request or the
            // header/footer type may have changed.
            getStaticMessageText(); 
            // Reset  ILL msg drop-down to blank option.
            m_IllMessageCmb.setSelectedIndex(0);
            m_IllMessageCmb.setEnabled(true);
            // The body can be edited only in e-mail mode.
            getEditor().setEditable(m_bEmailMode);
            getEditor().setEnabled(m_bEmailMode);
            // Each showing starts outside preview and not yet sent, however the last showing
            // ended.
            m_bIsPreview = false;
            m_bSent = false;
        }
        super.display(bIsVisible);
    }

    /**
     * Get the recipient's ILL E-mail address.
     */
    public void setEmailAddress(milillreq request)
    {
        PatronRecord prec = null;
        
        // Get the patron record.
        RecordID patronID = milillreq.getPatronID(request);
        // With no patron ID the record stays null, so no stored address is found and Send falls
        // back to the e-mail printer path.
        if (patronID != null)
        {
            prec = (PatronRecord) WorkRec.getRecord(this,
                    patronID, WorkRec.Op.READ);
            prec.load();
        }

        setEmailAddress(prec, null, false);
        
        if (prec != null)
        {
            prec.close();
        }
    }
    
    /**
     * Get the recipient's ILL E-mail address.
     */
    public void setEmailAddress(PatronRecord prec, String sEmailTag,
            boolean bClientSend)
    {
        // A null sEmailTag selects the default ILL e-mail tag, and an empty tag turns off the
        // lookup in the record.
        m_bClientSend = bClientSend;
        m_EmailRec = prec;
        
        String sDefaultEoTag = EOFactory.getIllEmailTag();
        m_sEmailTag = (sEmailTag == null) ? sDefaultEoTag : sEmailTag;
    }
    
    /**
     * Get the recipient's ILL email address.
     * <ol>
     *     <li>ILL EMAIL field</li>
     * </ol>
     */
    private String getEmailAddressFromEmailRec()
    {
        String sEmail = null;
        // Returns null when there is no record, the tag is empty, the field is missing (read as
        // "") or its content fails EmailPrinter's address check.
        if (m_EmailRec != null && !m_sEmailTag.equals(""))
        {
            FieldSpec.Var spec = FieldSpecFactory.getVar(m_sEmailTag);
            VarField email = FieldUtils.getVarField(m_EmailRec, spec);
            sEmail = (email != null) ? email.getContent() : "";
            
            if (EmailPrinter.isValidEmailAddress(sEmail))
            {
                return sEmail;
            }
        }
        return null;
    }
    
    /**
     * Get the recipient's ILL email address.
     * <ol>
     *     <li>ILL email tag in the patron's email record</li>
     *     <li>Prompt for a valid email address</li>
     * </ol>
     */
    private String getEmailAddress()
    {
        String sEmail = null;

        if (m_EmailRec != null && !m_sEmailTag.equals(""))
        {
            FieldSpec.Var spec = FieldSpecFactory.getVar(m_sEmailTag);
            VarField email = FieldUtils.getVarField(m_EmailRec, spec);
            sEmail = (email != null) ? email.getContent() : "";
            
            if (EmailPrinter.isValidEmailAddress(sEmail))
            {
                return sEmail;
            }
        }
        
        // If the e-mail rec didn't have a usable email address 
        // then prompt for a valid email address
        milstring m = milstring.getInstance();
        sEmail = JOptionPane.showInputDialog(this,
                m.getString("Email address:"),
                m.getString("Input"), JOptionPane.QUESTION_MESSAGE);

        if (EmailPrinter.isValidEmailAddress(sEmail))
        {
            return sEmail;
        }
        
        return null;
    }

    /**
     * Show standard errors.  Most messages will be dependent on the message
     * type, but some may be more dynamic than others.  Still, the general
     * format will be based on the following parameters.
     *
     * @param nMsgType the type of message
     */
    private void showMessage(int nMsgType)
    {
        String sTitle = null;
        String[] msg = null;
        
        switch (nMsgType)
        {
        case UNABLE_TO_SEND_MSG:
            sTitle = "Send Error";
            msg = new String[1];
            msg[0] = "Unable to send message.  Please try again."; 
            break;

        case NO_EMAIL_ADDRESS_MSG:
            sTitle = "Unknown Email Address";
            msg = new String[2];
            msg[0] = "The message was not sent.";
            msg[1] = "The receiver's email address was not set.";
            break;
        }
        showMessage(sTitle, msg);
    }
    
    /**
     * Show a message box with the given title and message lines.
     * 
     * @param sTitle the title of the message box
     * @param message the message lines
     */
    private void showMessage(String sTitle, String[] message)
    {
        milstring m = milstring.getInstance();
        milmsgbox mb = new milmsgbox(sTitle);
        for (int i = 0; i < message.length; i++)
        {
            mb.addMessage(m.getString(message[i]));
        }
        mb.showDialog(this);
    }

    /**
     * The user selected an ILL message from the combo box.
     * 
     * @param message the selected item
     */
    private void addILLMessage(Object message)
    {
        // The body is loaded on demand before it is read. The blank choice, or anything that is
        // not a milillmessage, empties the editor.
        if (message != null && message instanceof milillmessage)
        {
            milillmessage m = (milillmessage) message;
            m.loadBody();
            getEditor().setText(m.getBody());
        }
        else
        {
            getEditor().setText("");
        }
    }

    /**
     * Leave it to the superclass to print the document.  Just collect the
     * print data here.  One significant difference here is that if the pane
     * and form are empty, collect no data.
     * 
     * @param   prtData     the collection to add the print data to
     */
    public void getPrintDataForMilproto(List prtData)
    {
        // Check for empty document.
        int nLen = m_Editor.getDocument().getLength();
        // When body, header and footer are all empty, the list is left unchanged, so nothing is
        // printed or sent.
        if (nLen == 0 && ((m_sHeader == null || m_sHeader.length() == 0)) &&
                ((m_sFooter == null || m_sFooter.length() == 0)))
        {
            return;
        }

        // Print a title.
        prtData.add(milprinter.center(getTitle(), 80));
        // Print a newline.
        prtData.add("\n");

        // Outside preview this re-reads the body from the editor before adding the header and
        // footer.
        String sData = getEditorText();
        prtData.add(sData);
    }
    
    /**
     * Show preview of document.  This must identify the boundaries of the
     * body text to allow moving between preview and user modifying the e-mail
     * message.
     */
    private void showPreview()
    {
        // Each call toggles between preview and editing. Entering preview replaces the editor text
        // with header, body and footer, and leaving it puts back only the stored body.
        m_bIsPreview = !m_bIsPreview;
        if (m_bIsPreview)
        {
            m_IllMessageCmb.setEnabled(false);
            getEditor().setEditable(false);
            getEditor().setEnabled(false);
            // The flag makes getEditorText take the body from the editor one last time, before
            // that text is replaced by the combined view. It is cleared right after, so later
            // calls in preview keep the stored body rather than reading header and footer as body.
            m_bIsPreviewDisplay = true;
            getEditor().setText(getEditorText());
            m_bIsPreviewDisplay = false;
        }
        else
        {
            m_IllMessageCmb.setEnabled(true);
            getEditor().setEditable(true);
            getEditor().setEnabled(true);
            // m_sBody is the trimmed body captured on entry, so leading and trailing blank lines
            // typed by the user are gone.
            getEditor().setText(m_sBody);
        }
    }
    
    /**
     * In order for users to move between preview and editing the e-mail,
     * the E-mail has to treat everthing between the header and footer
     * as the body of the e-mail message.  Anything above or below the
     * body message will be the static header and footer.
     * 
     * @param sText the text to trim from
     * @return the trimmed text
     */
    private String trimNewlines(String sText)
    {
        // Only '\n' is stripped, from both ends, while spaces and '\r' stay. "\n\nHi\n" gives
        // "Hi", and text made only of newlines gives "".
        if (sText != null && sText.length() > 0)
        {
            StringBuffer buf = new StringBuffer(sText);
            while (buf.length() > 0)
            {
                if (buf.charAt(0) == '\n')
                {
                    buf.deleteCharAt(0);
                }
                else
                {
                    break;
                }
            }
            
            if (buf.length() == 0)
            {
                return "";
            }
            
            for (int i = buf.length()-1; i >= 0; i--)
            {
                if (buf.charAt(i) == '\n')
                {
                    buf.deleteCharAt(i);
                }
                else
                {
                    break;
                }
            }
            
            return buf.toString();
        }

        return "";
    }
    
    /**
     * Get the editor text: the header, the body and the footer, separated
     * by blank lines.
     * 
     * @return the printer data
     */
    protected String getEditorText()
    {
        // In preview the editor shows the combined text, so the body is re-read only in edit mode
        // or during the switch into preview.
        if (!m_bIsPreview || (m_bIsPreview && m_bIsPreviewDisplay))
        {
            m_sBody = trimNewlines(getEditor().getText());
        }

        String s = null;
        // Sections are joined by one blank line. Header "H", body "B" and footer "F" give
        // "H\n\nB\n\nF", and with no header the result is "B\n\nF".
        if (m_sHeader == null || m_sHeader.length() <= 0)
        {
            s = m_sBody;
        }
        else
        {
            s = m_sHeader;
            s += "\n\n";
            s += m_sBody;
        }
        
        if (m_sFooter != null && m_sFooter.length() > 0)
        {
            s += "\n\n";
            s += m_sFooter;
        }

        return s;
    }
    
    /**
     * Get the window title.
     *
     * @return the window title
     */
    protected String getTitle()
    {
        milstring m = milstring.getInstance();
        return m.getString("$SYSTEM_TYPE Interlibrary Loan Requester " +
            "Notification");
    }
    
    /**
     * Get the container title.
     *
     * @return the container title
     */
    protected String getDisplayContainerTitle()
    {
        milillreqfield f = m_Request.getField("patron_name");
        milstring m = milstring.getInstance();
        Object[] params = new Object[]{""};
        // A missing patron_name field leaves the name empty in the title.
        if (f != null)
        {
            params[0] = (f.toString() == null) ? "" : f.toString();
        }
        return m.format("Send message to requester: %0", params);
    }

    /**
     * Use this editor for printing only.
     */
    public void setPrintOnly(boolean bPrintOnly)
    {
        m_bPrintOnly = bPrintOnly;
        setToolbarButtonState();
    }
    
    /**
     * Set the editor to E-mail mode.  In this mode the preview and send
     * actions are enabled, otherwise the select action is enabled.
     * 
     * @param bEmailMode true = E-mail mode, otherwise false
     */
    public void setEmailMode(boolean bEmailMode)
    {
        m_bEmailMode = bEmailMode;
        setToolbarButtonState();
    }
    
    /**
     * Set the enabled status of toolbar bettons.
     */
    private void setToolbarButtonState()
    {
        // The only available operation in print only.
        if (m_bPrintOnly)
        {
            // Print-only leaves only Preview enabled. The null checks cover calls made before
            // setupActions has created the actions.
            if (m_PreviewActn != null)
            {
                m_PreviewActn.setEnabled(true);
            }
            if (m_SendActn != null)
            {
                m_SendActn.setEnabled(false);
            }
            if (m_SelectActn != null)
            {
                m_SelectActn.setEnabled(false);
            }
        }
        // Enable buttons based on whether or not E-mail are enabled.
        else
        {
            if (m_PreviewActn != null)
            {
                // E-mail mode enables Preview and Send, and otherwise only Select is enabled.
                m_PreviewActn.setEnabled(m_bEmailMode);
            }
            if (m_SendActn != null)
            {
                m_SendActn.setEnabled(m_bEmailMode);
            }
            if (m_SelectActn != null)
            {
                m_SelectActn.setEnabled(!m_bEmailMode);
            }
        }
    }

    /**
     * Send the message from the server.
     * 
     * @return True for success, false otherwise.
     */
    private boolean sendMessageFromServer(String sEmailMessage)
    {
        milillprotocol m = milillprotocol.getInstance();

        // The server receives the same lines that would be printed: a title centred in 80 columns,
        // a newline, then the combined text. The list stays empty when there is nothing to print.
        List body = new ArrayList();
        // Print the message body.
        getPrintDataForMilproto(body);

        Map t = m.sendIllEmail(m_Request, sEmailMessage, body);

        milillmesghandler mh = milillmesghandler.getInstance();
        mh.processMessage(t, this);
        // The message handler shows any server message, and its verdict is the send result.
        return mh.canContinue();
    }
    
    
    /**
     * Setup this classes actions.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        super.setupActions(actionMgr);

        m_PreviewActn = new iiiaction(PREVIEW, "P&review", "P&review",
                "Preview", "view_record.png" )
        {
            public void actionPerformed(ActionEvent e)
            {
                showPreview();
            }
        };

        m_SendActn = new iiiaction(SEND, "&Send", "&Send", "Send",
                "insert.png")
        {
            public void actionPerformed(ActionEvent e)
            {
                // A null here covers both a missing and an invalid stored address.
                String sEmailAddress = getEmailAddressFromEmailRec();
                milprinter m = milprinter.getEmailPrinter();

                if (sEmailAddress == null)
                {
                    // Without a stored address the document goes to the e-mail printer instead.
                    // Only a successful print counts as sent and closes the editor.
                    PrintDoc doc = new PrintDoc(milillemaileditor.this);
                    doc.setPageNumbering(false);
                    if (m.print(doc, true))
                    { 
                        m_bSent = true;
                        display(false);
                    }
                    else
                    {
                        showMessage(UNABLE_TO_SEND_MSG);
                    }
                    return;
                }
                else
                {
                    // Send from the server unless the client is expected to
                    // send the message, in which case the email address is
                    // passed to the email printer.
                    if ( ! m_bClientSend )
                    {
                        // The editor closes whether or not the server send succeeded. m_bSent
                        // records the outcome, and the message handler has already shown any
                        // error.
                        m_bSent = sendMessageFromServer( sEmailAddress );
                        display(false);
                        return;
                    } else {
                        // The address must be set on the e-mail printer before printing.
                        milprinter.getEmailPrinter().setEmailAddress(sEmailAddress);

                        boolean bSuccess = m.print(milillemaileditor.this);
                        if (bSuccess)
                        {
                            m_bSent = true;
                            display(false);
                        }
                        else
                        {
                            showMessage(UNABLE_TO_SEND_MSG);
                        }
                    }
                }
            }
        };
        
        m_SelectActn = new iiiaction(SELECT, "&Select", "&Select",
                "Select", "correct.png")
        {
            public void actionPerformed(ActionEvent e)
            {
                // Select marks the message as handled without sending anything. In non-e-mail mode
                // it is the only one of the three actions enabled.
                m_bSent = true;
                display(false);
            }
        };
        
        // All three actions are always registered, and setToolbarButtonState then enables only
        // those valid for the current mode.
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PreviewActn, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_SendActn, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_SelectActn, true);
        
        // Set the enabled state of the email buttons.
        setToolbarButtonState();
    }
    
    /**
     * Remove the actions.
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        super.removeActions(actionMgr);
        // Which actions are removed depends on m_bEmailMode at the time of removal.
        if (m_bEmailMode)
        {
            actionMgr.remove(m_PreviewActn);
            actionMgr.remove(m_SendActn);
        }
        else
        {
            actionMgr.remove(m_SelectActn);
        }
    }

    /**
     * Initialize the display container with necessary actions and
     * an appropriate toolbar.
     */
    protected void initializeDisplayContainer()
    {
        // The container and its actions are built once, and later calls reuse them.
        if (m_Container == null)
        {
            if (!m_bIsPacked)
            {
                // The editor is packed before the dialog is created around it.
                pack();
            }
            // A dialog or frame parent becomes the owner of the new dialog, and otherwise the
            // top-level frame is used.
            if (m_Comp != null && m_Comp instanceof iiidialog)
            {
                m_Container = new iiidialog((iiidialog) m_Comp, this, "", true);
            }
            else if (m_Comp != null && m_Comp instanceof iiiframe)
            {
                m_Container = new iiidialog(this, (iiiframe) m_Comp, true);
            }
            else
            {
                m_Container = new iiidialog(this, getTopLevelFrame(), true);
            }
            m_Container.setToolbar(initializeToolbar());
            iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
            setupActions(actionMgr);
        }
    }
    
    /**
     * @return a Vector containing the file menu order value object
     */
    protected Vector getFileMenuOrder()
    {
        Vector order = new Vector(10);

        // These ids must match the names given to the actions in setupActions.
        order.addElement(PREVIEW);
        order.addElement(SEND);
        order.addElement(SELECT);
        order.addElement("print");
        order.addElement("close_editor");
        return order;
    }
    
    /**
     * @return a Vector containing the Toolbar Sort Order Value Object
     */
    protected Vector getToolbarSortOrder()
    {
        Vector toolbarOrder = new Vector(10);

        // Same ids and order as the file menu.
        toolbarOrder.add(PREVIEW);
        toolbarOrder.add(SEND);
        toolbarOrder.add(SELECT);
        toolbarOrder.add("print");
        toolbarOrder.add("close_editor");
        return toolbarOrder;
    }

    /**
     * Implementation of ActionListener interface.
     * 
     * @param e the event object
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource ();
        // Only the message picker is handled here, since the toolbar actions have their own
        // handlers.
        if (source == m_IllMessageCmb)
        {
            addILLMessage(m_IllMessageCmb.getSelectedItem());
        }
    }

}
