/*
 * A Swing editor panel for composing an interlibrary loan notification. A combo box at the top
 * lists message choices fetched through milillprotocol, and picking one loads that message's body
 * into the editor. Header and footer text fetched by getStaticMessageText wrap the body in
 * getEditorText, which both the preview and sending use. Sending goes to the address in the patron
 * record field named by the email tag, either through the client email printer or through
 * milillprotocol.sendIllEmail. With no valid address (including when setEmailAddress was never
 * called), it falls back to the standard printer if the user selects one.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.print.EmailPrinter;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class milillemailcomponent extends iiisimpletexteditor
{
    /**
     * Keys of the header and footer line vectors in the map returned by getIllMessageTypeText.
     */
    public static final String HEADER = "header";
    public static final String FOOTER = "footer";

    private String          m_sHeader;
    private String          m_sFooter;
    /**
     * Body text saved by getEditorText with leading and trailing newlines trimmed; showPreview
     * puts it back when preview is turned off.
     */
    private String          m_sBody;
    private String          m_sEmailTag;
    private milillreq       m_Request;
    private JComboBox       m_IllMessageCmb;
    /**
     * Result of the last send; clear resets it to false.
     */
    private boolean         m_bSent               = false;
    /**
     * Toggled by showPreview.
     */
    private boolean         m_bIsPreview          = false;
    /**
     * True only while showPreview rewrites the editor, so that getEditorText still reads the body
     * from the editor once.
     */
    private boolean         m_bIsPreviewDisplay   = false;
    /**
     * Passed to getIllMessageTypeText to choose which header and footer set is fetched.
     */
    private int             m_nHeaderFooterType   = 0;

    /**
     * Patron record whose field, named by m_sEmailTag, supplies the recipient address.
     */
    private PatronRecord    m_EmailRec;

    public milillemailcomponent(boolean bCancellation)
    {
        setWordWrap(true);

        // The list begins with a blank entry, so index 0 means no message selected.
        Vector messages = getIllMessageTypes(bCancellation);
        m_IllMessageCmb = new SierraJComboBox(messages);
        m_IllMessageCmb.addActionListener(new ActionHandler());

        iiipanel p = new iiipanel(new GridBagLayout());
        iiigbc gbc1 = new iiigbc(0,0,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,5),0,0);
        iiigbc gbc2 = new iiigbc(1,0,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE);
        iiigbc gbc3 = new iiigbc(2,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE);

        // Both cells anchor east and only the label column has horizontal weight, so the label and
        // combo sit at the right edge.
        p.add(computil.getJLabel("Select ILL message: "),gbc2);
        p.add(m_IllMessageCmb,gbc3);

        add(p,BorderLayout.NORTH);
    }

    public void     setRequest(milillreq request)
    {
        m_Request = request;
    }

    public boolean  sendFromClient()
    {
        // Reset first so that a cancelled printer dialog or a missing address reports false.
        m_bSent = false;

        String sEmailTo = getEmailAddressFromEmailRec();
        if (sEmailTo != null)
        {
            milprinter.getEmailPrinter().setEmailAddress(sEmailTo);
            m_bSent = milprinter.getEmailPrinter().print(this);
        }
        else if (milprinter.getStandardPrinter().select(true))
            m_bSent = milprinter.getStandardPrinter().print(this,false);

        return m_bSent;
    }

    public boolean sendFromServer()
    {
        return sendFromServer(false);
    }

    public boolean sendFromServer(boolean bCheckPickup)
    {
        m_bSent = false;

        String sEmailTo = getEmailAddressFromEmailRec();
        if (sEmailTo != null)
        {
            milillprotocol m = milillprotocol.getInstance();
            List body = new ArrayList();
            // Receives the centred title, a newline and the composed text, or nothing if there is
            // no content.
            getPrintDataForMilproto(body);
            Map t = m.sendIllEmail(m_Request,sEmailTo,body,bCheckPickup);
            milillmesghandler mh = milillmesghandler.getInstance();
            mh.processMessage(t,this);

            // Success means the message handler allowed continuation after processing the server
            // reply.
            m_bSent = mh.canContinue();
        }
        else if (milprinter.getStandardPrinter().select(true))
            m_bSent = milprinter.getStandardPrinter().print(this,false);

        return m_bSent;
    }

    public boolean messageSent()
    {
        return m_bSent;
    }

    private Vector getIllMessageTypes(boolean bCancellation)
    {
        Vector choices = new Vector();
        choices.add("");

        milillprotocol m = milillprotocol.getInstance();
        Hashtable t = m.getIllMessages(bCancellation);
        milillmesghandler h = milillmesghandler.getInstance();
        h.processMessage(t,this);

        // Message choices are added only when the handler accepts the reply; otherwise just the
        // blank entry is offered.
        if (h.canContinue())
        {
            Vector v = (Vector)t.get("circtext_menu");
            Iterator iter = v.iterator();
            while (iter.hasNext())
            {
                // Each string from the "circtext_menu" vector becomes a selectable milillmessage.
                choices.add(new milillmessage((String)iter.next()));
            }
        }

        return choices;
    }

    public int getMessageId()
    {
        Object message = m_IllMessageCmb.getSelectedItem();

        // The blank entry is a String, not a milillmessage, so selecting it yields -1.
        if (message != null && message instanceof milillmessage)
        {
            milillmessage msg = (milillmessage)message;
            return msg.getId();
        }

        return -1;
    }

    public void setHeaderFooterType(int nType)
    {
        m_nHeaderFooterType = nType;
    }

    public void getStaticMessageText()
    {
        // Cleared first, so a missing request or a rejected reply leaves no stale header or
        // footer.
        m_sHeader = "";
        m_sFooter = "";

        if (m_Request == null) return;

        // The request's "key" field identifies the request in the header/footer lookup.
        String sKey = m_Request.getField("key").toString();

        milillprotocol m = milillprotocol.getInstance();
        Hashtable t = m.getIllMessageTypeText(m_nHeaderFooterType,sKey);
        milillmesghandler msgHandler = milillmesghandler.getInstance();
        msgHandler.processMessage(t,this);

        if (msgHandler.canContinue())
        {
            t.keys();
            m_sHeader = getStaticText(HEADER,t);
            m_sFooter = getStaticText(FOOTER,t);
        }
    }

    /**
     * Joins the vector's lines with "\n" and adds no trailing newline; for example, ["Dear
     * patron","Thanks"] gives "Dear patron\nThanks". A missing key gives "".
     */
    private String getStaticText(String sType, Map m)
    {
        String s = "";
        Vector v = (Vector)m.get(sType);

        if (v != null)
        {
            Iterator iter = v.iterator();
            while (iter.hasNext())
            {
                s += iter.next().toString();
                if (iter.hasNext()) s += "\n";
            }
        }

        return s;
    }

    public void clear()
    {
        getEditor().setText("");
        m_IllMessageCmb.setSelectedIndex(0);
        setIllMessageSelectorEnabled(true);
        getEditor().setEditable(true);
        getEditor().setEnabled(true);
        m_bIsPreview = false;
        m_bSent = false;
    }

    /**
     * Only the inner editor is affected; the message combo keeps its own state.
     */
    @Override
    public void setEnabled(boolean bIsEnabled)
    {
        getEditor().setEnabled(bIsEnabled);
    }

    @Override
    public void setEditable(boolean bIsEditable)
    {
        getEditor().setEditable(bIsEditable);
    }

    public void setIllMessageSelectorEnabled(boolean bIsEnabled)
    {
        m_IllMessageCmb.setEnabled(bIsEnabled);
    }

    /**
     * Reads and loads the request's patron record, passes it with a null tag so the default ILL
     * email tag is used, then closes it. Without a patron ID the stored record becomes null, so
     * sending falls back to printing.
     */
    public void setEmailAddress(milillreq request)
    {
        PatronRecord prec = null;
        RecordID patronID = milillreq.getPatronID(request);
        if (patronID != null)
        {
            prec = (PatronRecord)WorkRec.getRecord(this,patronID,WorkRec.Op.READ);
            prec.load();
        }

        setEmailAddress(prec,null);

        if (prec != null) prec.close();
    }

    public void setEmailAddress(PatronRecord prec, String sEmailTag)
    {
        m_EmailRec = prec;

        String sDefaultEoTag = EOFactory.getIllEmailTag();
        // A null tag selects the default from EOFactory.
        m_sEmailTag = (sEmailTag == null)?sDefaultEoTag:sEmailTag;
    }

    private String getEmailAddressFromEmailRec()
    {
        String sEmail = null;
        // A record is needed and the tag must be non-empty; a missing field becomes "", and only
        // an address passing isValidEmailAddress is returned.
        if (m_EmailRec != null && !m_sEmailTag.equals(""))
        {
            FieldSpec.Var spec = FieldSpecFactory.getVar(m_sEmailTag);
            VarField email = FieldUtils.getVarField(m_EmailRec,spec);
            sEmail = (email != null)?email.getContent():"";

            if (EmailPrinter.isValidEmailAddress(sEmail)) return sEmail;
        }

        return null;
    }

    /**
     * Unlike getEmailAddressFromEmailRec, this prompts the user when the record gives no valid
     * address, and returns null unless the typed text passes the same check.
     */
    public String getEmailAddress()
    {
        String sEmail = getEmailAddressFromEmailRec();

        if (sEmail != null) return sEmail;

        milstring m = milstring.getInstance();
        sEmail = JOptionPane.showInputDialog(this,m.getString("Email address:"),
                                             m.getString("Input"),JOptionPane.QUESTION_MESSAGE);

        if (EmailPrinter.isValidEmailAddress(sEmail))
            return sEmail;

        return null;
    }

    /**
     * Invoked on combo selection: a real message loads its body into the editor, while the blank
     * entry empties it.
     */
    private void addILLMessage(Object message)
    {
        if (message != null && message instanceof milillmessage)
        {
            milillmessage m = (milillmessage)message;
            m.loadBody();
            getEditor().setText(m.getBody());
        }
        else
            getEditor().setText("");
    }

    /**
     * Entering preview locks the combo and editor and shows the full header, body and footer.
     * m_bIsPreviewDisplay makes getEditorText capture the body before the editor text is replaced.
     * Leaving preview restores the saved body.
     */
    public void showPreview()
    {
        m_bIsPreview = !m_bIsPreview;
        if (m_bIsPreview)
        {
            m_IllMessageCmb.setEnabled(false);
            getEditor().setEditable(false);
            getEditor().setEnabled(false);
            m_bIsPreviewDisplay = true;
            getEditor().setText(getEditorText());
            m_bIsPreviewDisplay = false;
        }
        else
        {
            m_IllMessageCmb.setEnabled(true);
            getEditor().setEditable(true);
            getEditor().setEnabled(true);
            getEditor().setText(m_sBody);
        }
    }

    /**
     * Strips only '\n' characters from both ends, not spaces or '\r'; "\n\nHi\nthere\n" becomes
     * "Hi\nthere", and an all-newline or null input gives "".
     */
    private String trimNewlines(String sText)
    {
        if (sText != null && sText.length() > 0)
        {
            StringBuffer buf = new StringBuffer(sText);
            while (buf.length() > 0 && buf.charAt(0) == '\n')
                buf.deleteCharAt(0);

            if (buf.length() == 0) return "";

            for (int i = buf.length() - 1; i >= 0; i--)
            {
                if (buf.charAt(i) == '\n')
                    buf.deleteCharAt(i);
                else
                    break;
            }

            return buf.toString();
        }
        else
            return "";
    }

    @Override
    protected String getEditorText()
    {
        // While the preview is shown the editor holds the full text, so the stored body is kept
        if (!m_bIsPreview || (m_bIsPreview && m_bIsPreviewDisplay))
            m_sBody = trimNewlines(getEditor().getText());

        String s = null;

        // Parts are joined with a blank line between them: header "H", body "B" and footer "F"
        // give "H\n\nB\n\nF". An empty header gives "B\n\nF".
        if (m_sHeader != null && m_sHeader.length() > 0)
        {
            s = m_sHeader;
            s += "\n\n";
            s += m_sBody;
        }
        else
            s = m_sBody;

        if (m_sFooter != null && m_sFooter.length() > 0)
        {
            s += "\n\n";
            s += m_sFooter;
        }

        return s;
    }

    @Override
    public String getTitle()
    {
        milstring m = milstring.getInstance();
        return m.getString("$SYSTEM_TYPE Interlibrary Loan Notification");
    }

    public void getPrintDataForMilproto(List prtData)
    {
        // Measures the editor document, which during preview holds the composed text rather than
        // the body alone.
        int nLen = m_Editor.getDocument().getLength();
        // Adds nothing when the editor is empty and there is no header or footer, so the caller's
        // list stays empty.
        if (nLen == 0 && ((m_sHeader == null || m_sHeader.length() == 0) &&
                          (m_sFooter == null || m_sFooter.length() == 0) ))
            return;

        // The title is centred to an 80-column width ahead of the text.
        prtData.add( milprinter.center(getTitle(),80) );
        prtData.add("\n");
        String sData = getEditorText();
        prtData.add(sData);
    }

    class ActionHandler extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Object source = e.getSource();
            // Only events from the message combo are handled; other sources are ignored.
            if (source == m_IllMessageCmb)
                addILLMessage(m_IllMessageCmb.getSelectedItem());
        }
    }
}
