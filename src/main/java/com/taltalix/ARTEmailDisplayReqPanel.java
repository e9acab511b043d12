/*
 * Builds and shows the text of an ARTEmail request message in a read-only monospaced text area.
 * Callers set the request with setRequest, may call setDeliverySetting, then call setRequestData
 * and read the result with getARTEmailText. For mtypes B, J and P, a format object renders the
 * request from a per-mtype map of elements to request field names. That map comes from a mapping
 * list fetched through milillprotocol and from the field prompts in mililloptions, and both are
 * cached in static fields shared by every panel. Other mtypes get a line-based layout: non-empty
 * values wrapped at 40 characters within an 11-row budget. A nonzero delivery setting appends a
 * delivery block built from the patron record; when it cannot be built, a message is recorded on
 * the request instead.
 */
package com.taltalix;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.taltalix.ARTEMailFormat.ARTEMailElement;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.PatronRecord;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/** ILL Request ARTEmail Display Panel.
* Contains text which is to be emailed to ARTEmail
*/
public class ARTEmailDisplayReqPanel extends iiipanel
{
    /**
     * Row budget for the request text; setDeliverySetting adds 9 rows (5 address lines plus 4) for
     * a nonzero setting, giving 20.
     */
    public final static int MAX_ARTEMAIL_LINES = 11;
    public final static int MAX_ARTEMAIL_ADD_ADDRESS_LINES = 5;
    /**
     * Longer address lines are cut to one less than this, 32 characters.
     */
    public final static int MAX_ARTEMAIL_ADD_ADDRESS_LINE_LEN = 33;

    //Contains reference to the arte mail configuration mapping
    private static Multimap<String, ARTEMailElement> arteMailMapping = null;
    //Cache mapping of arte mail elements to illoptions for each mtype
    private static Map<String, Map<ARTEMailElement, String>> illoptionsMap = null;

    /**
     * Line budget read by addToStringBuffer and the address loop; it is 11 for request lines and
     * becomes 5 once addNonReturnableText runs.
     */
    private int m_iMaxTextAreaLines = MAX_ARTEMAIL_LINES;
    /**
     * Zero means no delivery block, 2 means e-mail delivery, and any other value means delivery to
     * the patron's postal address.
     */
    private int m_eDeliverySetting;

    private JTextArea m_TextArea = new JTextArea();

    private boolean m_bIsPacked;
    /**
     * Number of logical lines accepted by addToStringBuffer so far.
     */
    private int m_nLineCnt;
    /**
     * Spare rows left in the budget that long lines may use as continuation lines.
     */
    private int m_nWrapCnt;
    private milillreq m_Request;

    /**
    * ARTEmail Display Panel
    */
    public ARTEmailDisplayReqPanel()
    {
        m_TextArea.setEditable(false);
        m_TextArea.setRows(m_iMaxTextAreaLines);
        m_TextArea.setFont(new Font("monospaced", Font.PLAIN, 12));
    }

    public void setRequest(milillreq req)
    {
        m_Request = req;
    }

    //Add the text to the string buffer if there is room.
    private void addToStringBuffer(
        StringBuffer sb, String s)
    {
        // One logical line is added only while the budget has room. A line over 40 characters
        // breaks at the last space at or before index 40, or hard at 40 if there is none.
        // Continuation pieces are added only while spare rows remain, and any rest is dropped.
        // Example: with 9 items and 11 rows, m_nWrapCnt is 2, so a 100-character title with no
        // spaces gives pieces 0-40 and 40-80, then 80-100, which is shorter than 40 and ends the
        // line.
        if (m_nLineCnt < m_iMaxTextAreaLines) {
            if (s.length() > 40) {
                int beg = 0;
                int len = 40;
                int i = s.lastIndexOf ((int) ' ', len);

                if (i < 0) {
                    i = len;
                }

                sb.append(s.substring(beg, i));
                beg = i;

                // Each pass emits one continuation piece and uses up one spare row.
                while (m_nWrapCnt > 0) {
                    len = Math.min(s.length() - beg, 40);

                    if (len < 40) {
                        sb.append("\n");
                        sb.append(s.substring(beg, beg + len));
                        m_nWrapCnt--;
                        break;
                    }

                    // Searching back from beg+len puts the break at the last space within the next
                    // 40 characters.
                    i = s.lastIndexOf ((int) ' ', beg + len);

                    if (i < 0) {
                        i = beg + len;
                    }

                    sb.append("\n");
                    sb.append(s.substring(beg, i));

                    beg = i;
                    m_nWrapCnt--;
                }
            } else {
                sb.append(s);
            }

            sb.append("\n");
            m_nLineCnt++;
        }
    }

    public String getARTEmailText()
    {
        return m_TextArea.getText();
    }

    /**
     * Stores the setting that setRequestData checks later and sizes the text area to 11 rows, or
     * to 20 for a nonzero setting so the delivery block fits.
     */
    public void setDeliverySetting(int iDeliverySetting)
    {
        m_eDeliverySetting = iDeliverySetting;

        boolean bReturnable = iDeliverySetting != 0;

        int nRowSize = MAX_ARTEMAIL_LINES;

        if (bReturnable) {
            nRowSize += (MAX_ARTEMAIL_ADD_ADDRESS_LINES + 4);
        }

        m_TextArea.setRows(nRowSize);
    }

    /**
     * Trims the value and skips null or blank values, so only real content uses a row of the
     * budget.
     */
    private void addNonEmptyToVector(Vector v, String s)
    {
        if (s == null) {
            return;
        }

        s = s.trim();

        if (s.length() > 0) {
            v.add(s);
        }
    }

    public boolean setRequestData(String sTX, String sMesg)
    {
        return setRequestData(sTX, sMesg, null);
    }

    /**
     * Returns the shared format for type B, J or P, ignoring case; any other type gives null,
     * which makes setRequestData use the line-based layout.
     */
    public ARTEMailFormat getFormatByMType(String mtype) {
        if(mtype.equalsIgnoreCase("B"))
            return ARTEBookFormat.getInstance();
        else if(mtype.equalsIgnoreCase("J"))
            return ARTEJournalFormat.getInstance();
        else if(mtype.equalsIgnoreCase("P"))
            return ARTEConferenceFormat.getInstance();
        else
            return null;
    }
    
    
    /**
     * Builds the element-to-field map once per upper-cased mtype and caches it. For each of the 11
     * candidate fields, the field's display prompt for this mtype is looked up in the mapping, and
     * the first element there that accepts the mtype is taken. If two fields lead to the same
     * element, the later field replaces the earlier one. When the mapping cannot be loaded it
     * returns null without caching, so a later call tries again.
     */
    private Map<ARTEMailElement,String> getMappedARTEMailRequest() {
        String curRequestType = m_Request.getField("mtype").getFieldValue().toString().toUpperCase(); 
        if(illoptionsMap == null)
            illoptionsMap = new HashMap<String, Map<ARTEMailElement, String>>();
        
        Map<ARTEMailElement,String> curReqMap = illoptionsMap.get(curRequestType);
        if(curReqMap == null) {
            String[] fieldList = {"fld_author", "fld_title", "fld_pubinfo1", "fld_pubinfo2", "fld_pubinfo3", 
                    "fld_pubinfo4", "fld_pubinfo5", "fld_place", "fld_other1", "fld_other2", "fld_other3"};
            Multimap<String,ARTEMailElement> arteMailMapping = getARTEMailMapping();
            if(arteMailMapping == null)
                return null;
            
            curReqMap = new HashMap<ARTEMailElement,String>();
            for(String field : fieldList) {
                // The trimmed prompt must match a mapping key exactly, case included.
                String curPrompt = mililloptions.getInstance().getDisplayText(curRequestType, field).trim();
                if(arteMailMapping.get(curPrompt) != null) {
                    Iterator<ARTEMailElement> iter = arteMailMapping.get(curPrompt).iterator();
                    ARTEMailElement elem = null;
                    while(iter.hasNext()) {
                        elem = iter.next();
                        if(elem.isMType(curRequestType)) {
                            curReqMap.put(elem, field);
                            break;
                        }
                    }
                }
            }
            illoptionsMap.put(curRequestType, curReqMap);
        }
        return curReqMap;
    }

    /**
     * Loads the mapping once from lines of the form name=prompt, storing the element named on the
     * left under the prompt key. Lines that do not split into exactly two parts are skipped, such
     * as "a=b=c" or "a=". Unknown element names are reported on stderr. If no list is returned,
     * the field stays null and the next call retries.
     */
    private Multimap<String,ARTEMailElement> getARTEMailMapping() {
        if(arteMailMapping == null) {
            List<String> rawData = milillprotocol.getInstance().getARTEMailMapping();
            if(rawData != null) {
                arteMailMapping = HashMultimap.create();
                for(String s : rawData) {
                    String[] tmp = s.split("=");
                    if(tmp.length == 2) {
                        ARTEMailElement element = ARTEMailFormat.ARTEMailElement.getByName(tmp[0]);
                        if(element == null)
                            System.err.println("ARTEMailElement '" + tmp[0] + "' not found!");
                        else
                            arteMailMapping.put(tmp[1], element);
                    }
                }
            } else {
                System.err.println("ERROR: Unable to retrieve ARTEmail Mapping file");
            }
        }
        return arteMailMapping;
    }
    
    /**
     * Rebuilds the whole text. It returns false when no request is set, or when the format path
     * lacks configuration, in which case an error message is shown. Otherwise it returns true even
     * if the delivery block could not be added, because that failure is recorded on the request
     * instead.
     */
    public boolean setRequestData(String sTX, String sMesg, PatronRecord prec)
    {
        StringBuffer sb = new StringBuffer();
        
        if (m_Request == null) {
            return false;
        }

        ARTEMailFormat format = getFormatByMType(m_Request.getField("mtype").getFieldValue());
        if(format != null) {    //Use the format-specific output for this mtype
            Map<ARTEMailElement, String> reqMap = getMappedARTEMailRequest();
            if(reqMap == null) {
                m_TextArea.setText("ERROR: Missing configuration!\nPlease contact Example Systems.");
                return false;            
            }
            String ARTEMailOutput = format.generateOutput(m_Request, reqMap);
            sb.append(sTX + sMesg + "\n" + ARTEMailOutput);
        }
        else {                  //Otherwise use the line-based output format
            if ((sTX == null) || (m_Request == null)) {
                return false;
            }
            
            // The budget is restored here because addNonReturnableText leaves it at 5.
            m_iMaxTextAreaLines = MAX_ARTEMAIL_LINES;
    
            // Items are added in display order: sTX, message, author, title, five publication
            // fields, then ISBN for book requests or ISSN for the rest.
            Vector v = new Vector(m_iMaxTextAreaLines);
    
            addNonEmptyToVector(v, sTX);
            addNonEmptyToVector(v, sMesg);
    
            String s = milillreqfield.getFieldDisplay(m_Request, "fld_author");
            addNonEmptyToVector(v, s);
            s = milillreqfield.getFieldDisplay(m_Request, "fld_title");
            addNonEmptyToVector(v, s);
    
            s = milillreqfield.getFieldDisplay(m_Request, "fld_pubinfo1");
            addNonEmptyToVector(v, s);
            s = milillreqfield.getFieldDisplay(m_Request, "fld_pubinfo2");
            addNonEmptyToVector(v, s);
            s = milillreqfield.getFieldDisplay(m_Request, "fld_pubinfo3");
            addNonEmptyToVector(v, s);
            s = milillreqfield.getFieldDisplay(m_Request, "fld_pubinfo4");
            addNonEmptyToVector(v, s);
            s = milillreqfield.getFieldDisplay(m_Request, "fld_pubinfo5");
            addNonEmptyToVector(v, s);
            milillreqfield mf = m_Request.getField("mtype");
            boolean bIsBookRequest = (mf.getFieldValue().toString().toLowerCase().equals("b"));
            s = m_Request.getIIOFromHoldingsOrOther(bIsBookRequest ? "ISBN" : "ISSN", true);
            addNonEmptyToVector(v, s);
    
            // Example: 7 non-empty items leave 4 spare rows for wrapping. More than 11 items makes
            // this negative, so nothing wraps and only the first 11 items are shown.
            m_nWrapCnt = m_iMaxTextAreaLines - v.size();
            m_nLineCnt = 0;
    
            //Build the opening lines of the ARTEMail message
            for (int i = 0; i < m_iMaxTextAreaLines && i < v.size(); i++) {
                s = (String) v.get(i);
                addToStringBuffer(sb, s);
            }
        }
        if(m_eDeliverySetting != 0)
            addNonReturnableText(sb, prec);
        
        m_TextArea.setText(sb.toString());

        return true;
    }

    /**
     * Appends the delivery block for the patron. It returns false and leaves sb unchanged when
     * there is no patron, no e-mail field or no usable address, recording the matching message on
     * the request; on success it clears that message.
     */
    private boolean addNonReturnableText(
        StringBuffer sb, PatronRecord patronRec)
    {
        m_iMaxTextAreaLines = MAX_ARTEMAIL_ADD_ADDRESS_LINES;

        milillmesgutil mmesg = milillmesgutil.getInstance();

        if (patronRec == null) {
            reqoperationmesg msg = mmesg.getARTEmailPatronFindFailureMesg();
            m_Request.setARTEMailNonDeliverableMsg(msg);

            return false;
        }

        // Delivery setting 2: deliver to the patron's e-mail address
        if (m_eDeliverySetting == 2) {
            // The e-mail address is the variable field picked by spec "z".
            FieldSpec.Var spec = FieldSpecFactory.getVar("z");
            VarField emailFld = FieldUtils.getVarField(patronRec, spec);

            if (emailFld != null) {
                String sEmail = emailFld.getContent();
                // Blank lines set the delivery block apart from the request text.
                sb.append("\n\n\n\n");
                sb.append(":DELIVER ABOVE ITEM TO:\n");
                sb.append(sEmail);
                sb.append("\n");

                m_Request.setARTEMailNonDeliverableMsg(null);

                return true;
            } else {
                reqoperationmesg msg = mmesg.getARTEmailPatronFindEmailFailureMesg(
                        patronRec.getRecordNumber() + "");
                m_Request.setARTEMailNonDeliverableMsg(msg);

                return false;
            }
        }

        Vector v = new Vector(m_iMaxTextAreaLines);

        String sPatron = patronRec.getName();
        String sAddress = patronRec.getAddress1();

        addNonEmptyToVector(v, sPatron);

        // The address is stored as one string with '$' between its lines.
        StringTokenizer stAddress = new StringTokenizer(sAddress, "$");
        int nTokenCnt = stAddress.countTokens();
        String s = null;

        while (stAddress.hasMoreElements()) {
            addNonEmptyToVector(v, stAddress.nextToken());
        }

        // No fitting is attempted here: a name plus five address lines makes 6 entries, which
        // exceeds the 5-line budget and is rejected as an address failure.
        if ((v.size() == 0) || (nTokenCnt == 0) ||
                (v.size() > m_iMaxTextAreaLines)) {
            reqoperationmesg msg = mmesg.getARTEmailPatronFindAddressFailureMesg(
                    patronRec.getRecordNumber() + "");
            m_Request.setARTEMailNonDeliverableMsg(msg);

            return false;
        }

        sb.append("\n\n\n\n");
        sb.append(":DELIVER ABOVE ITEM TO:\n");

        s = null;
        m_nLineCnt = 0;
        m_nWrapCnt = 0;

        for (int i = 0; (i < m_iMaxTextAreaLines) && (i < v.size()); i++) {
            s = (String) v.get(i);

            // Example: a 40-character line keeps only its first 32 characters.
            if (s.length() > MAX_ARTEMAIL_ADD_ADDRESS_LINE_LEN) {
                s = s.substring(0, MAX_ARTEMAIL_ADD_ADDRESS_LINE_LEN - 1);
            }

            sb.append(s);
            sb.append("\n");
        }

        m_Request.setARTEMailNonDeliverableMsg(null);

        return true;
    }

    /**
     * Clears the request and text; the delivery setting and line budget are kept.
     */
    public void reset()
    {
        m_Request = null;
        m_TextArea.setText("");
        m_nLineCnt = 0;
        m_nWrapCnt = 0;
    }

    @Override
    public void pack()
    {
        // Layout is built only once, however often pack is called.
        if (m_bIsPacked) {
            return;
        }

        m_bIsPacked = true;

        // Setting preferred, minimum and maximum to the same 300x300 keeps the text area at that
        // size whatever the layout offers.
        Dimension d = new Dimension(300, 300);

        m_TextArea.setPreferredSize(d);
        m_TextArea.setMinimumSize(d);
        m_TextArea.setMaximumSize(d);
        setLayout(new BorderLayout());

        JPanel p = new JPanel();
        p.setBorder(new EmptyBorder(5, 5, 5, 5));
        p.add(m_TextArea);
        add(p, BorderLayout.CENTER);
    }
}
