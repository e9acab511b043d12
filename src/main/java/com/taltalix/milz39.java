/*
 * Drives Z39.50 remote-database work against a server reached through the shared milproto channel.
 * It loads the database list at construction, lets the user pick databases and search limits in
 * modal dialogs, and runs searches whose progress a background thread polls from the server. The
 * accepted selection lives in m_SelectedDBs and m_nTotalSelected; z39SelectDbs fills them, and
 * getZ39Tags, getSelectedDBs and search read them, so selection has to come first. During a search
 * the UI thread and the polling thread share m_bStopped, m_bSearchWindowClosed and m_Dialog: the
 * Stop button and window closing set the flags, and the poller reads them to choose between stop
 * and continue requests. The remaining methods wrap single requests for record retrieval, record
 * creation, overlay and holdings updates.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Listens to every button it creates; actionPerformed tells them apart by event source.
 */
public class milz39 implements ActionListener
{
    /**
     * Shared by all instances and by the static overlay helpers; every server call in this class
     * goes through it.
     */
    public static milproto m_Milproto = new milproto(1);
    public static milstring m_String = milstring.getInstance();
    private Component m_Parent;
    private iiidialog m_Z39ServersDlg;
    private JButton m_OKBtn;
    private JButton m_CancelBtn;
    private JButton m_ClearBtn;
    private boolean m_bSelCanceled = false;
    /**
     * Holds one check box per entry of m_Databases, in the same order, so a box's position is the
     * database index sent to the server.
     */
    private Vector m_CheckBoxes = new Vector();
    private java.util.List m_Databases;
    /**
     * Holds indices into m_Databases for the accepted selection. Only the first m_nTotalSelected
     * entries are meaningful, and they are in ascending order because z39SelectDbs scans the boxes
     * from the start.
     */
    private int m_SelectedDBs[] = new int[1000];
    /**
     * Count of accepted selections; it changes only when the database dialog is hidden by
     * something other than Cancel.
     */
    private int m_nTotalSelected;
    /**
     * When true, every getz39recs request in search also carries isPro=1.
     */
    private boolean m_bIsProBrowse = false;


    private int m_nInnAuthDBIndex;  // index of the iidatabase that
                                    // represents this InnView system,
                                    // or -1 if none
    private String m_sInnAuthDBName = "";

    /**
     * Progress dialog of the running search. It is created per search and set back to null when
     * the search method returns, so the Stop button only hides a dialog that is still up.
     */
    private iiidialog m_Dialog;
    private JButton m_StopBtn;
    /**
     * Set by the Stop button, by window closing, or by the poller on completion; the polling
     * thread reads it on each pass to choose between a stop request and a continue request.
     */
    private boolean m_bStopped;
    /**
     * Set when the user closes the search window before completion; in search the poller then
     * disposes the window itself instead of relabelling Stop as Close.
     */
    private boolean m_bSearchWindowClosed;

    /**
     * Stores four status messages per selected database in one flat list, so database row r uses
     * slots 4r to 4r+3.
     */
    private Vector msgs;
    /**
     * These localized labels serve as table column headers and as line prefixes in the row details
     * box.
     */
    private String srv = m_String.getString("SERVER");
    private String dba = m_String.getString("DATABASE");
    private String fnd = m_String.getString("FOUND");
    private String rcv = m_String.getString("RECV'D");
    private String sta = m_String.getString("STATUS");

    private iiidialog m_LimitDlg;
    private JButton m_LimitOKBtn;
    private JButton m_LimitCancelBtn;
    private JButton m_LimitClearBtn;
    private boolean m_bLimCanceled = false;
    /**
     * The limit fields are created once and keep their text between putLimits calls, so earlier
     * limits show again the next time the dialog opens.
     */
    private iiitextfield m_AfterYrFld = new iiitextfield();
    private iiitextfield m_BeforeYrFld = new iiitextfield();
    private iiitextfield m_RecordTypeFld = new iiitextfield();
    private iiitextfield m_LanguageFld = new iiitextfield();

    private simpletablemodel m_TableModel;
    private JTable m_Table;


    /**
     * The database list and the InnView authority index are fetched once here; later calls use
     * these cached values.
     */
    public milz39(Component parent)
    {
        m_Parent = parent;

      // Under Symposia nothing is fetched, so getZ39IsAvailable returns false and isInnAuthDB
      // returns false.
      if (ApplicationContext.Utils.systemIsSymposia()) {
	  m_Databases = Collections.EMPTY_LIST;
	  m_nInnAuthDBIndex = -1;
	  m_sInnAuthDBName = "";

      } else {
	  milproto.Request req = new milproto.Request("getz39dbs");
	  java.util.Map response = m_Milproto.sendPost(req);

	  // Entries are strings of the form name~description; the dialog, the search table and
	  // getSelectedDBs all split or rewrite them at the tilde.
	  m_Databases = (java.util.List)response.get("z39dblist");

	  // The server sends the index as text; a negative value means there is no InnView authority
	  // database, which isInnAuthDB checks.
	  m_nInnAuthDBIndex =
	  Integer.parseInt((String)response.get("innauth"));
	  m_sInnAuthDBName = (String)response.get("innauthname");
      }

        // One Stop button is made here and reused by both search methods, each of which adds it to
        // its own panel.
        m_StopBtn = computil.getJButton("&Stop");
        m_StopBtn.addActionListener(this);
    }

    private void initializeServersDialog()
    {
        // The dialog is built on first use only; later calls reuse it and its check boxes, so
        // checked states persist between openings.
        if (m_Z39ServersDlg == null)
        {
            iiigbc col1gbc = new iiigbc(0, -1);
            iiigbc col2gbc = new iiigbc(1, -1);

            JPanel z39Panel = new JPanel(new GridBagLayout());

            String sz;
            for (int i=0; i<m_Databases.size(); i++)
            {
                sz = (String)m_Databases.get(i);
                int k, ind;
		// Example: for ServerA~Library catalog, ind and k are both 7, so the check box reads
		// ServerA and the label starts after the tilde.
		ind = k = sz.indexOf("~");

		// Caps the check box text at the first 30 characters of the name.
		if (k > 30)
		{
		    k = 30;
		}

		// l counts the tilde plus the description, capped at 30, so the label shows at most 29
		// description characters. With a 40-character description l becomes 30, and
		// substring(ind+1, ind+30) keeps 29.
		int l = sz.length() - ind;
		if (l > 30) l = 30;


                // Box i is stored at index i, matching m_Databases.get(i); z39SelectDbs relies on
                // this when it records indices.
                m_CheckBoxes.addElement(
                    new SierraJCheckBox(sz.substring(0, k)));
                z39Panel.add((JCheckBox)m_CheckBoxes.elementAt(i), col1gbc);
                z39Panel.add(new JLabel(sz.substring(ind+1, l + ind)),
                    col2gbc);
            }

            JScrollPane scrollPane = new JScrollPane(z39Panel);
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            scrollPane.getViewport().setPreferredSize(
                new Dimension(400, 400));

            m_OKBtn = computil.getJButton("&OK");
            m_OKBtn.addActionListener(this);

            m_ClearBtn = computil.getJButton("C&lear");
            m_ClearBtn.addActionListener(this);

            m_CancelBtn = computil.getJButton("&Cancel");
            m_CancelBtn.addActionListener(this);

            iiigbc gbc = new iiigbc(GridBagConstraints.RELATIVE, 0,
                                    GridBagConstraints.WEST, 1);
            JPanel buttonPanel = new JPanel(new GridBagLayout());
            buttonPanel.add(m_OKBtn, gbc);
            buttonPanel.add(m_ClearBtn, gbc);
            buttonPanel.add(m_CancelBtn, gbc);

            buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));


            iiipanel p = new iiipanel(new BorderLayout());
            p.add(scrollPane, BorderLayout.CENTER);
            p.add(buttonPanel, BorderLayout.SOUTH);

            m_Z39ServersDlg = new iiidialog(p, getTopLevelFrame(), true);
            m_Z39ServersDlg.setIiipanel(p);
            // The look-and-feel listener is added only once because the dialog is built only once.
            UIManager.addPropertyChangeListener(
                    new uipropertychangelistener(p));

            // Pressing Enter fires OK, which z39SelectDbs treats as acceptance just like a click.
            m_Z39ServersDlg.getRootPane().setDefaultButton(m_OKBtn);

            m_Z39ServersDlg.setTitle(m_String.getString("Select Databases"));
            m_Z39ServersDlg.setSize(400, 500);
        }
    }

    private void initializeLimitDialog()
    {
	// Built once like the database dialog; because the text fields are instance fields, cleared or
	// typed values survive closing.
	if (m_LimitDlg == null)
        {
            iiigbc col1gbc = new iiigbc(0, -1);
            iiigbc col2gbc = new iiigbc(1, -1);

            JPanel limitPanel = new JPanel(new GridBagLayout());

            limitPanel.add(computil.getJLabel(
                "Published in or after year:"), col1gbc);
            limitPanel.add(m_AfterYrFld, col2gbc);


            limitPanel.add(computil.getJLabel(
                "Published in or before year:"), col1gbc);
            limitPanel.add(m_BeforeYrFld, col2gbc);


            limitPanel.add(computil.getJLabel(
                "Record Type:"), col1gbc);
            limitPanel.add(m_RecordTypeFld, col2gbc);

            limitPanel.add(computil.getJLabel(
                "Language Code:"), col1gbc);
            limitPanel.add(m_LanguageFld, col2gbc);

            m_LimitOKBtn = computil.getJButton("&OK");
            m_LimitOKBtn.addActionListener(this);

            m_LimitClearBtn = computil.getJButton("C&lear");
            m_LimitClearBtn.addActionListener(this);

            m_LimitCancelBtn = computil.getJButton("C&ancel");
            m_LimitCancelBtn.addActionListener(this);

            iiigbc gbc = new iiigbc(GridBagConstraints.RELATIVE, 0,
                                    GridBagConstraints.WEST, 1);

            JPanel buttonPanel = new JPanel(new GridBagLayout());
            buttonPanel.add(m_LimitOKBtn, gbc);
            buttonPanel.add(m_LimitClearBtn, gbc);
            buttonPanel.add(m_LimitCancelBtn, gbc);

            buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

            iiipanel p = new iiipanel(new BorderLayout());
            p.add(limitPanel, BorderLayout.CENTER);
            p.add(buttonPanel, BorderLayout.SOUTH);

            UIManager.addPropertyChangeListener(
                    new uipropertychangelistener(p));
            m_LimitDlg = new iiidialog(p, getTopLevelFrame(), true);
            m_LimitDlg.setIiipanel(p);
            // Pressing Enter fires the limits OK button, so putLimits sends the limits.
            m_LimitDlg.getRootPane().setDefaultButton(m_LimitOKBtn);

            m_LimitDlg.setTitle(m_String.getString("Current Search Limits"));
            m_LimitDlg.setSize(350, 200);
	}
    }

    /**
     * Returns whether the InnView authority database is available.
     */
    public boolean isInnAuthDB() {
	return m_nInnAuthDBIndex >= 0;
    }

    // Returns the server's no-hit browse value for the InnView authority
    // database, or -1 if none was returned.
    public int innauthNoHitBrowse() {
        // The server is asked on every call; nothing is cached.
        milproto.Request req = new milproto.Request("getz39authnohit");
        java.util.Map response = m_Milproto.sendPost(req);
        if(response == null)
            return -1;
        
        Vector v = (Vector)response.get("z39authnohit");
        // A missing or empty value gives -1, the same as a missing reply; otherwise the first
        // element is parsed as an int.
        if (v == null || v.size() == 0)
            return -1;
        String s = (String)v.elementAt(0);
        return Integer.parseInt(s);
    }
    
    public boolean getZ39IsAvailable()
    {
        // True only when a non-empty list was fetched; under Symposia the list is empty, so this
        // is false.
        return (m_Databases != null && !m_Databases.isEmpty());
    }

    private Frame getTopLevelFrame()
    {
        // Dialogs get the main application frame as owner only when the parent is an iiipanel;
        // otherwise they are created with a null owner.
        if (m_Parent instanceof iiipanel)
        {
            return AppContext.getAppContext().getMainPanel().m_Frame;
        }
        return null;
    }

    /**
     * Shows the database dialog and returns whether at least one database is selected afterwards.
     * Cancel rolls the check boxes back to the last accepted selection. Any other way of hiding
     * the dialog, OK included, takes the checked boxes as the new selection.
     */
    public boolean z39SelectDbs()
    {
        initializeServersDialog();

        m_Z39ServersDlg.setVisible(true);

        // Only the Cancel button sets this flag, and it is reset here so the next opening starts
        // clean.
        if (m_bSelCanceled)
        {
            m_bSelCanceled = false;
            // All boxes are cleared first and the saved indices are then checked again, which
            // undoes any clicks or Clear made while the dialog was open.
            for (int i=0; i<m_CheckBoxes.size(); i++)
            {
                JCheckBox checkBox = (JCheckBox)m_CheckBoxes.elementAt(i);
                checkBox.setSelected(false);
            }
            for (int i=0; i<m_nTotalSelected; i++)
            {
                JCheckBox checkBox = (JCheckBox)(m_CheckBoxes.elementAt(
                                                 m_SelectedDBs[i]));
                checkBox.setSelected(true);
            }
            return m_nTotalSelected > 0;
        }
        else
        {
            // Example: with boxes 0, 2 and 5 checked, m_SelectedDBs starts with 0, 2, 5 and
            // m_nTotalSelected becomes 3.
            m_nTotalSelected = 0;
            for (int i=0; i<m_CheckBoxes.size(); i++)
            {
                if (((JCheckBox)m_CheckBoxes.elementAt(i)).isSelected())
                {
                    m_SelectedDBs[m_nTotalSelected++] = i;
                }
            }
        }
        return m_nTotalSelected > 0;
    }

    /**
     * Only unchecks the boxes; m_SelectedDBs changes only if the dialog is then accepted.
     */
    private void clearSelectedDBs()
    {
        for (int i=0; i<m_CheckBoxes.size(); i++)
        {
            JCheckBox cb = (JCheckBox)m_CheckBoxes.elementAt(i);
            cb.setSelected(false);
        }
    }

    public Vector getZ39Tags()
    {
	return getZ39Tags(false);
    }

    /**
     * Asks the server for the search tags of the chosen databases, sent as a pipe-joined index
     * list under z39dbs, and returns the reply's z39tags vector.
     */
    public Vector getZ39Tags(boolean  innauthMode)
    {
        milproto.Request req = new milproto.Request("getz39tags");
        StringBuffer buf = new StringBuffer();

	// In InnView mode only the authority database index is sent, and the user's selection is
	// ignored.
	if (innauthMode) {
	    buf.append(m_nInnAuthDBIndex);
	}
        else {
	    // Example: the selection 0, 2, 5 becomes 0|2|5; the separator is skipped after the last
	    // index, so there is no trailing pipe.
	    for (int i = 0; i < m_nTotalSelected; i++)
		{
		    buf.append(m_SelectedDBs[i]);
		    if (i < m_nTotalSelected - 1)
			{
			    buf.append('|');
			}
		}
	}
        req.put("z39dbs", buf.toString());

        java.util.Map response = m_Milproto.sendPost(req);
        return (Vector)response.get("z39tags");
    }

    /**
     * Returns 0 when the reply, its value or its first element is missing; otherwise it returns
     * the first element parsed as an int.
     */
    public int getNumGroups()
    {
        milproto.Request req = new milproto.Request("z39getnumgroups");
        java.util.Map response = m_Milproto.sendPost(req);

        if(response == null)
            return 0;
	Vector v = (Vector)response.get("z39numgroups");
	if (v == null || v.size() == 0)
		return 0;
	String s = (String)v.elementAt(0);
        return Integer.parseInt(s);
    }

    /**
     * Follows the same rule as getNumGroups but reads z39numentries.
     */
    public int getNumEntries()
    {
        milproto.Request req = new milproto.Request("z39getnumentries");
        java.util.Map response = m_Milproto.sendPost(req);
        if(response == null)
            return 0;
	Vector v = (Vector)response.get("z39numentries");
	if (v == null || v.size() == 0)
		return 0;
	String s = (String)v.elementAt(0);
        return Integer.parseInt(s);
    }

    /**
     * Returns the server's vector as it stands, or null when the key is absent.
     */
    public Vector getGroupInfo()
    {
        milproto.Request req = new milproto.Request("getz39groups");
        java.util.Map response = m_Milproto.sendPost(req);
        return (Vector)response.get("z39groups");
    }

    /**
     * Returns the reply's z39groupinfo vector as it stands, or null when the key is absent.
     */
    public Vector getExtendedGroupInfo()
    {
        milproto.Request req = new milproto.Request("getz39groupinfo");
        java.util.Map response = m_Milproto.sendPost(req);
        return (Vector)response.get("z39groupinfo");
    }

    /**
     * The group index i is sent as decimal text in the query value.
     */
    public Vector getEntryInfo(int i)
    {
        milproto.Request req = new milproto.Request("getz39entries");
	req.put("query", String.valueOf(i));
        java.util.Map response = m_Milproto.sendPost(req);
        return (Vector)response.get("z39entries");
    }

    /**
     * Sends to getz39entriesinfo but reads the same z39entries key as getEntryInfo.
     */
    public Vector getExtendedEntryInfo(int i)
    {
        milproto.Request req = new milproto.Request("getz39entriesinfo");
	req.put("query", String.valueOf(i));
        java.util.Map response = m_Milproto.sendPost(req);
        return (Vector)response.get("z39entries");
    }

    public Vector getz39record(String recnum, StringBuffer suffix)
    {
        milproto.Request req = new milproto.Request("milrec_z39");
        req.put("recnum", recnum);
        java.util.Map response = m_Milproto.sendPost(req);

        Vector recordData = new Vector();

        // get suffix
        String suf = (String)response.get("milrec_suffix");
        if (suf != null)
        {
            // The buffer is appended to without being cleared, so the caller must pass an empty
            // buffer to receive only this suffix.
            suffix.append(suf);
        }
        // get any wb_urls
        String[] wbfields = {"wb_icon", "wb_url"};
        for (int i = 0; i < wbfields.length; i++)
        {
            String s = (String)response.get(wbfields[i]);
            if (s != null)
            {
                recordData.add("@" + wbfields[i] + "=" + s);
            }
        }

	java.util.List fldlist = (java.util.List)response.get("milrec_fldlist");
        if (fldlist != null)
        {
            recordData.addAll(fldlist);
        }

        return recordData;
    }

    /**
     * Sends edited record data to the same milrec_z39 command and collects the server's field
     * lines into the caller's list, with any wb lines first. It returns the suffix, which is null
     * when the server sends none.
     */
    public String createRecord(java.util.List recordData, java.util.List fields)
    {
        milproto.Request req = new milproto.Request("milrec_z39");
        req.put("data", recordData);
        java.util.Map response = m_Milproto.sendPost(req);

        // get any wb_urls
        String[] wbfields = {"wb_icon", "wb_url"};
        for (int i = 0; i < wbfields.length; i++)
        {
            String s = (String)response.get(wbfields[i]);
            if (s != null)
            {
                fields.add("@" + wbfields[i] + "=" + s);
            }
        }

        java.util.List fldlist = (java.util.List)response.get("milrec_fldlist");
        if (fldlist != null)
        {
            int cnt = fldlist.size();
            for (int i = 0; i < cnt; i++)
            {
                String s = (String)fldlist.get(i);
                // Each record id line is cut to its first character plus 0: @record_id=b1234567
                // becomes @record_id=b0, and an empty value becomes @record_id=0.
                if (s.startsWith("@record_id="))
                {
                    StringBuffer buf = new StringBuffer();
                    buf.append("@record_id=");
                    String s2 = s.substring("@record_id=".length());
                    if (s2.length() > 0)
                    {
                        buf.append(s2.charAt(0));
                    }
                    buf.append("0");

                    // The list held in the server response is rewritten in place before it is
                    // copied into fields.
                    fldlist.set(i, buf.toString());
                }
            }
            fields.addAll(fldlist);
        }

        return (String)response.get("milrec_suffix");
    }
    /**
     * The reply is ignored, so the caller gets no result from this call.
     */
    public static void updateHoldings(String z39recnum)
    {
        milproto.Request req = new milproto.Request("update_holdings");
        req.put("recnum", z39recnum);
        m_Milproto.sendPost(req);
    }


    /**
     * Builds an overlay request from the local record id, the optional remote number and suffix,
     * and the operation, then writes the record document into the same request. The raw reply map
     * is returned for the caller to inspect.
     */
    public static java.util.Map doOverlay(WorkRec z39record, RecordID localRecid,
                                    RecordOp opcode,
                                    String z39RecNum,
                                    String z39Suffix)
    {

        milproto.Request req = new milproto.Request("z39do_overlay");

        // a null local record id is sent as an empty recnum
	    if(localRecid == null)
	    {
	        req.put("recnum", "");
	    }
	    else
	    {
	        req.put("recnum", localRecid.toString());
	    }

        // A null remote number or suffix leaves its key out entirely instead of sending empty
        // text.
        if(z39RecNum != null)
        {
        	req.put("z39recnum", z39RecNum);
        }
        if(z39Suffix != null)
        {
        	req.put("suffix", z39Suffix);
        }
		req.put("op", opcode.toString());

		// The document is written after the scalar keys, and everything goes out in one POST.
		z39record.getDocument().write(req);

        java.util.Map response =  m_Milproto.sendPost(req);
        return response;
    }

   /**
    * Asks the server to enable automatic overlay for a remote record; null arguments leave their
    * keys out of the request.
    */
   public static boolean enableAutomatic(String z39recnum, String z39Suffix) {
     milproto.Request req = new milproto.Request("z39_automatic_overlay");
     if (z39recnum != null) {
       req.put("z39recnum", z39recnum);
     }
     if (z39Suffix != null) {
	req.put("suffix", z39Suffix);
     }
   java.util.Map response = m_Milproto.sendPost(req);
    // True only when the reply's status is exactly ok, compared case-sensitively.
    if(((String)response.get("status")).equals("ok")) {
	return true;
    } else {
	return false;
	}
   }

	//
	// Sends the Z39.50 record to the server for automatic overlay matching
	//
	public static java.util.Map getAutomaticOverlayRecnum(WorkRec z39rec, String z39recnum, String z39Suffix, RecordOp op) {

	milproto.Request req = new milproto.Request("z39_automatic_overlay_recnum");

    	if (z39recnum != null) {
	    req.put("z39recnum", z39recnum);
	}
	if (z39Suffix != null) {
	    req.put("suffix", z39Suffix);
	}
	// The record type chooses a placeholder number: b0 for BIB and a0 for AUTHORITY, the same
	// letter-plus-zero form that createRecord produces. Other types send no recnum.
	if (z39rec.getRecordType() == RecordType.BIB) {
		req.put("recnum", "b0");
	} else 	if (z39rec.getRecordType() == RecordType.AUTHORITY) {
	    req.put("recnum", "a0");
	}

	req.put("op", op.toString());
	z39rec.getDocument().write(req);

	return m_Milproto.sendPost(req);
    }


    /**
     * Blanks all four limit fields; if OK follows, putLimits sends none of them.
     */
    public void clearLimitParameters()
    {
        m_AfterYrFld.setText("");
        m_BeforeYrFld.setText("");
        m_RecordTypeFld.setText("");
        m_LanguageFld.setText("");
    }

    /**
     * Shows the limits dialog. On OK it sends the non-empty fields to the server; on Cancel it
     * restores the fields to their text from before the dialog opened and sends nothing.
     */
    public void putLimits()
    {
	// The snapshot is taken before the dialog is shown so that Cancel can undo both edits and
	// Clear.
	String sAy = m_AfterYrFld.getText();
	String sBy = m_BeforeYrFld.getText();
	String sRt = m_RecordTypeFld.getText();
	String sLc = m_LanguageFld.getText();

	initializeLimitDialog();

        m_LimitDlg.setVisible(true);

        if (m_bLimCanceled)
        {
            m_bLimCanceled = false;

            m_AfterYrFld.setText(sAy);
            m_BeforeYrFld.setText(sBy);
            m_RecordTypeFld.setText(sRt);
            m_LanguageFld.setText(sLc);
	}
        else
        {
            milproto.Request req = new milproto.Request("putz39limits");

            // Empty fields are left out, so with all four blank the request carries only the
            // command.
            if (m_AfterYrFld.getText().length() > 0)
                req.put("AfterDate", m_AfterYrFld.getText());
            if (m_BeforeYrFld.getText().length() > 0)
                req.put("BeforeDate", m_BeforeYrFld.getText());
            if (m_RecordTypeFld.getText().length() > 0)
                req.put("RecType", m_RecordTypeFld.getText());
            if (m_LanguageFld.getText().length() > 0)
                req.put("LangCode", m_LanguageFld.getText());

	    m_Milproto.sendPost(req);
	}
    }

    public int getSelectedDBCount()
    {
        return m_nTotalSelected;
    }

    public String getSelectedDBs()
    {
	return getSelectedDBs(false);
    }

    /**
     * Builds the bracketed title for the current search, and more than one selected database takes
     * precedence over innauthSelected. Example: a single selected entry ServerA~Catalog gives
     * [ServerA-Catalog].
     */
    public String getSelectedDBs(boolean innauthSelected)
    {
        if (m_nTotalSelected > 1)
        {
            return "[Z39.50 Broadcast Search]";
        }
	else if (innauthSelected) {
	    String sName = m_sInnAuthDBName;
	    return "[" + sName.replace('~', '-') + "]";
	}
        else
        {
            return "[" +
                ((String)m_Databases.get(m_SelectedDBs[0])).replace('~', '-') +
                "]";
        }
    }

    /**
     * Runs an InnView authority retrieval for key. It shows a progress dialog with an
     * indeterminate bar while a background thread polls the server, and returns after the dialog
     * is hidden and disposed.
     */
    public void innauthSearch(final String key)
    {
        // Both flags are reset for each search because the window listener, the Stop button and
        // the poller all share them.
        m_bStopped = false;
        m_bSearchWindowClosed = false;

        iiipanel panel = new iiipanel(new BorderLayout());

	JLabel progressLbl = new JLabel();
	// The label is filled with four-digit numbers before pack so it is sized for large counts,
	// then reset to question marks once packed.
	updateProgress(progressLbl, "9999", "9999");
	progressLbl.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        panel.add(progressLbl, BorderLayout.NORTH);

	JProgressBar progressBar = new JProgressBar();
	progressBar.setIndeterminate(true);

	Border border = BorderFactory.createEmptyBorder(3, 5, 3, 5);
        // Any existing look-and-feel border is wrapped inside the padding rather than replaced.
        if (progressBar.getBorder() != null) {
	    progressBar.setBorder(BorderFactory.createCompoundBorder
				  (border, progressBar.getBorder()));

	}
	else {
	    progressBar.setBorder(border);
	}
        panel.add(progressBar, BorderLayout.CENTER);

        JPanel stopPanel = new JPanel();
        stopPanel.add(m_StopBtn);
        panel.add(stopPanel, BorderLayout.SOUTH);

        m_Dialog = new iiidialog(panel, getTopLevelFrame(), true);
        // Closing is routed through the listener below, so a first close only requests a stop.
        m_Dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        m_Dialog.setIiipanel(panel);
  	    m_Dialog.setTitle(milstring.getInstance().getString("INN-View"));
		m_Dialog.pack();
    final iiidialog dialog = m_Dialog;


	updateProgress(progressLbl, "?", "?");

    WindowAdapter windowListener = new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {

            // The first close asks the poller to stop. A later close, for example after the poller
            // has finished, hides the dialog directly and restores the Stop button.
            if (!m_bStopped && !m_bSearchWindowClosed) {
                m_bStopped = true;
                m_bSearchWindowClosed = true;
            }
            else {
                if (m_Dialog!=null)
		      m_Dialog.setVisible(false);
            if (m_StopBtn!=null)
            {
                computil.changeJButton(m_StopBtn, "&Stop");
                m_StopBtn.setEnabled(true);
            }
			}
        }
    };

    m_Dialog.addWindowListener(windowListener);


    Runnable r = new Runnable() {
        @Override
        public void run() {
			java.util.Map response;

            milproto.Request req = new milproto.Request("getz39recs");
            // The first request is getr followed by the key; later passes send cont or stop.
            req.put("query", "getr" + key);
            response = m_Milproto.sendPost(req);

            boolean done = false;

            while (true) {
                java.util.List statuses = (Vector)response.get("stats");
                if (statuses != null) {
                    int cnt = statuses.size();

                    for (int i = 0; i < cnt; i++) {
                        String status = (String)statuses.get(i);

                        // COMPLETE ends the scan of this reply, and statuses after it are not
                        // read.
                        if (status.startsWith("COMPLETE")) {
                            done = true;
                            break;
                        }
                        else if (status.startsWith("INPROGRESS")) {
			    // Following the status layout described in search, token 3 is the total and token
			    // 4 is the number received.
			    java.util.List tokens = iiitok.split(status, "|");
			    String total = (String)tokens.get(3);
			    String recvd = (String)tokens.get(4);

			    updateProgress(progressLbl, recvd, total);
			}
                    }
                }

                // On completion the dialog is hidden, which lets innauthSearch continue to its
                // cleanup.
                if (done) {
                    m_bStopped = true;
                    if (m_StopBtn != null)
                        m_StopBtn.setEnabled(true);
                    dialog.setVisible(false);
                    return;
                }
                else {
                    // While stopped, each pass sends another stop request and hides the dialog
                    // again; the thread returns only after a reply containing COMPLETE.
                    if (m_bStopped) {
                        req = new milproto.Request("getz39recs");
                        req.put("query", "stop");
                        response = m_Milproto.sendPost(req);
                        if (m_StopBtn != null)
                            m_StopBtn.setEnabled(true);
                        dialog.setVisible(false);
                    }
                    else {
                        req = new milproto.Request("getz39recs");
                        req.put("query", "cont");
                        response = m_Milproto.sendPost(req);
                    }
                }
            }
        }
    };


    Thread t = new Thread(r, "mythread");
    t.start();

    // The cleanup below runs once setVisible returns, after the poller, the Stop button or a close
    // has hidden the dialog.
    m_Dialog.setVisible(true);
    m_Dialog.removeWindowListener(windowListener);
    m_Dialog.clear();
    m_Dialog.dispose();
	// Setting the field to null keeps the Stop button from acting on a disposed dialog.
	m_Dialog = null;
    }

    /**
     * A total of 0 shows a message without counts; otherwise recvd and total fill the two
     * placeholders, for example 12 received of 40.
     */
    private static void updateProgress(JLabel lbl, String recvd, String total) {
	milstring ms = milstring.getInstance();
	if (total.equals("0")) {
	    lbl.setText(ms.getString("Retrieving entries..."));
	}
	else {
	    lbl.setText(ms.format("Retrieving %0 of %1 entries", recvd, total));
	}
    }

    public void setProBrowse(boolean isPro)
    {
        m_bIsProBrowse = isPro;
    }

    /**
     * Searches every selected database for key. It shows a table row per database, which a
     * background poller updates from server status lines, and removes the dialog, listeners and
     * table when it returns.
     */
    public void search(final String key)
    {
	// Four blank messages are created per database so the poller can set any slot; with three
	// databases msgs holds 12 blanks.
	msgs = new Vector(4 * m_nTotalSelected);
	for (int i_ = 0; i_ < 4 * m_nTotalSelected; i_++)
	{
	    msgs.addElement(" ");
	}

	Vector rows = new Vector();

	// Row i describes m_SelectedDBs[i], and the who field in server status lines is this row
	// index.
	for (int i_ = 0; i_ < m_nTotalSelected; i_++)
	{
	    Vector v = new Vector();
	    String s = (String)m_Databases.get(m_SelectedDBs[i_]);
	    int ind = s.indexOf("~");
	    // Each row holds the name, the description, the found count, the received count and the
	    // status, matching the five columns below.
	    v.addElement(s.substring(0, ind));
	    v.addElement(s.substring(ind+1));
	    v.addElement("?");
	    v.addElement("0");
	    v.addElement( m_String.getString("INPROGRESS") );
	    rows.addElement(v);
	}

	Vector cols = new Vector();
	cols.addElement(srv);
	cols.addElement(dba);
	cols.addElement(fnd);
	cols.addElement(rcv);
	cols.addElement(sta);

        m_bStopped = false;
        m_bSearchWindowClosed = false;


	m_TableModel = new simpletablemodel(rows, cols);
	m_Table = new JTable(m_TableModel);
  	m_Table.setRowSelectionAllowed(true);

	// Clicking a row shows its first four columns and all four stored messages for that database;
	// a click below the last row gives -1 and is ignored.
	MouseAdapter mouseListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    Point p = e.getPoint();
		    int nRow = m_Table.rowAtPoint(p);
		    if (nRow < 0) return;

	            milmsgbox mb;
	            mb = new milmsgbox("Database Status", milmsgbox.PLAIN_DIALOG);
		    mb.addOptButton("&OK");
	       	    mb.addMessage(srv + ": " +
			      (String)m_TableModel.getValueAt(nRow, 0));
	       	    mb.addMessage(dba + ": " +
			      (String)m_TableModel.getValueAt(nRow, 1));
	       	    mb.addMessage(fnd + ": " +
			      (String)m_TableModel.getValueAt(nRow, 2));
	       	    mb.addMessage(rcv + ": " +
			      (String)m_TableModel.getValueAt(nRow, 3));

		    for (int j = 0; j < 4; j++)
		    {
		       mb.addMessage(sta + ": " +
		       (String)msgs.elementAt( (nRow * 4) + j));
  		    }
		    mb.showDialog(m_Parent);
		}
	};

        m_Table.addMouseListener(mouseListener);

        JScrollPane jsp = new JScrollPane(m_Table);

	// Example: 3 databases give a 600 by 80 viewport and a dialog 180 pixels tall; 20 databases
	// are capped at 12 rows, giving 260 and 360.
	int sz = m_nTotalSelected;

	if (m_nTotalSelected > 12)
	    sz = 12;

	jsp.getViewport().setPreferredSize(new Dimension(600, 20 * ( sz + 1 ) ));
  	jsp.getVerticalScrollBar().setUnitIncrement(20);

        JPanel stopPanel = new JPanel(new FlowLayout());
        stopPanel.add(m_StopBtn);

        iiipanel iiip = new iiipanel(new BorderLayout());
        iiip.add(jsp, BorderLayout.CENTER);
        iiip.add(stopPanel, BorderLayout.SOUTH);

        m_Dialog = new iiidialog(iiip, getTopLevelFrame(), true);
        m_Dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        m_Dialog.setIiipanel(iiip);
  	    m_Dialog.setTitle( m_String.getString("Searching Remote Databases") );
		m_Dialog.setSize(600, 20 * (sz+1) + 100);
    final iiidialog dialog = m_Dialog;
    final simpletablemodel tableModel = m_TableModel;


    WindowAdapter windowListener = new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {

            // The first close sets both flags and disposes the dialog; a second close hides and
            // disposes it and resets the Stop button.
            if (!m_bStopped && !m_bSearchWindowClosed) {
                m_bStopped = true;
                m_bSearchWindowClosed = true;
				if (m_Dialog != null) {
				    m_Dialog.dispose();
			}
            }
            else {
                if (m_Dialog!=null)
		        {
				    m_Dialog.setVisible(false);
				    m_Dialog.dispose();
	            }
            if (m_StopBtn!=null)
            {
                computil.changeJButton(m_StopBtn, "&Stop");
                m_StopBtn.setEnabled(true);
            }
			}
        }
    };

    m_Dialog.addWindowListener(windowListener);


    Runnable r = new Runnable() {
        @Override
        public void run() {
			java.util.Map response;
			int i;
            boolean done = false;

            milproto.Request req = new milproto.Request("getz39recs");
            req.put("query", "getr" + key);

            if( m_bIsProBrowse ) {
               req.put("isPro", "1" );
            }
            response = m_Milproto.sendPost(req);



/*
 *  status string "INPROGRESS|id|who|dbtot|dbrcv|msg1|msg2|msg3|msg4"
 *	      id: numeric field, parsed but not used
 *	      who: index of database in selected database array (used to allow
 *                   more than one "INPROGRESS" status to exist at a time
 *           msg: messages separated by\x04
 */

            while (true)
	    {
                Vector stats = (Vector)response.get("stats");


                if (stats != null)
		{
                    for (i = 0; i < stats.size(); i++)
		    {
			int who;
			String st = (String) stats.elementAt(i);


                        if ( st.startsWith("COMPLETE") )
			{
				        	done = true;
				            break;
			    }
			else if ( st.startsWith("INPROGRESS") )
			{

			    int dbtot, dbrcv;
 			    int index;

 			    // Each step cuts the text up to the next pipe. Example: INPROGRESS|7|1|40|12
 			    // followed by four messages gives who 1, dbtot 40 and dbrcv 12.
 			    index = st.indexOf("|");
 			    st = st.substring(index + 1);  //Gobble "INPROGRESS"

 			    index = st.indexOf("|");
 			    Integer.valueOf(st.substring(0,index)).intValue();
 			    st = st.substring(index + 1);

 			    index = st.indexOf("|");
 			    who = Integer.valueOf(st.substring(0,index)).intValue();
 			    st = st.substring(index + 1);

 			    index = st.indexOf("|");
 			    dbtot = Integer.valueOf(st.substring(0,index)).intValue();
 			    st = st.substring(index + 1);

 			    index = st.indexOf("|");
 			    dbrcv = Integer.valueOf(st.substring(0,index)).intValue();
 			    st = st.substring(index + 1);

                            //Now the real message. 4 substrings ending with\x04
                            // unless its the last one

                            index = st.indexOf(4);
			    // The messages are split at character code 4, and the fourth takes the rest of the
			    // string; for who 1 they fill slots 4 to 7.
			    if (msgs.size() > 0)
			    {
                                   msgs.setElementAt(st.substring(0,index), who * 4 );
                                   st = st.substring(index + 1);
                                   index = st.indexOf(4);
                                   msgs.setElementAt(st.substring(0,index), (who * 4) + 1 );
                                   st = st.substring(index + 1);
                                   index = st.indexOf(4);
                                   msgs.setElementAt(st.substring(0,index), (who * 4) + 2 );
                                   st = st.substring(index + 1);
                                   msgs.setElementAt(st, (who * 4) + 3 );

                                   // The table shows the found and received counts and, as the
                                   // status, the second of the four messages.
                                   tableModel.setValueAt("" + dbtot  , who, 2);
                                   tableModel.setValueAt("" + dbrcv, who, 3);
                                   tableModel.setValueAt(msgs.elementAt((who * 4) + 1), who, 4);

                                   // push periodic updates to the web client
                                   if (i%10==0 && AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                                       // A push happens only on every tenth status of a reply (i =
                                       // 0, 10, 20 and so on), and only under the web skin with
                                       // AjaxSwing running.
                                       ClientAgent agent = ClientAgent.getCurrentInstance();
                                       if (agent!=null) {
                                           agent.setUpdateBrowser(true);
                                           agent.monitorAsynchronousUpdates(4, 2);
                                       }
                                   }
                            } // if

                        }
                    }
                }

                // On completion Stop becomes Close while the window is open, so the next click
                // hides the window through actionPerformed. If the user has already closed the
                // window, the poller hides and disposes it.
                if (done) {
                    m_bStopped = true;
                    if (m_StopBtn != null) {
				    if (!m_bSearchWindowClosed) {
                            computil.changeJButton(m_StopBtn, "&Close");
                            m_StopBtn.setEnabled(true);
                        }
                        else {
                            dialog.setVisible(false);
				            dialog.dispose();
	                    }
			}

                    return;
                }

                // Until COMPLETE arrives the loop keeps polling, sending stop while stopped and
                // cont otherwise, each request carrying isPro when it is set.
                if (m_bStopped) {
                    req = new milproto.Request("getz39recs");
                    req.put("query", "stop");
                    if( m_bIsProBrowse ) {
                       req.put("isPro", "1" );
                    }
                    response = m_Milproto.sendPost(req);
                }

                else {
                    req = new milproto.Request("getz39recs");
                    req.put("query", "cont");
                    if( m_bIsProBrowse ) {
                       req.put("isPro", "1" );
                    }
                    response = m_Milproto.sendPost(req);
                }
            }
        }
    };


    Thread t = new Thread(r, "mythread");
    // With no database selected msgs is empty, so no thread starts and a warning is shown over the
    // database dialog instead of the progress dialog.
    if (msgs.size() > 0)
        t.start();

    if (msgs.size() > 0)
    {
	m_Dialog.setVisible(true);
	}
	else
	{
	   milmsgbox mb;
	   mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
	   mb.addMessage( m_String.getString(
	   "You have not selected a remote database."));
	   mb.showDialog(m_Z39ServersDlg);
    }

    // This cleanup runs on both paths, including when the progress dialog was never shown.
    m_Dialog.removeWindowListener(windowListener);
    m_Dialog.clear();
    m_Dialog.dispose();
    m_Dialog = null;

    m_Table.removeMouseListener(mouseListener);
    // The JTable registered itself as a listener of its model; detaching it lets both objects be
    // released.
    m_TableModel.removeTableModelListener(m_Table);
    m_Table = null;
    m_TableModel = null;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == m_StopBtn)
        {
            // The first press only requests a stop and disables the button until the poller or the
            // window listener enables it again. Once stopped, a press (the button may then read
            // Close) hides the dialog and relabels the button Stop.
            if (!m_bStopped)
            {
                m_StopBtn.setEnabled(false);
                m_bStopped = true;
            }
            else
            {
                if (m_Dialog != null)
                {
                    m_Dialog.setVisible(false);
                }
                computil.changeJButton(m_StopBtn, "&Stop");
            }
        }
        else if (source == m_ClearBtn)
        {
            // Only the check boxes are cleared; the accepted selection stays until the dialog is
            // accepted.
            clearSelectedDBs();
        }
        else if (source == m_CancelBtn)
        {
            m_bSelCanceled = true;
            if (m_Z39ServersDlg != null)
            {
                m_Z39ServersDlg.setVisible(false);
            }
        }
        else if (source == m_OKBtn)
        {
            // hide the dialog, then pause briefly
            if (m_Z39ServersDlg != null)
            {
                // Hiding the dialog without setting m_bSelCanceled is what z39SelectDbs reads as
                // acceptance.
                m_Z39ServersDlg.setVisible(false);
				try { Thread.sleep(200); } catch(Exception ie) { };
			}
        }
        else if (source == m_LimitClearBtn)
        {
            clearLimitParameters();
        }
        else if (source == m_LimitCancelBtn)
        {
            // putLimits reads and resets this flag after the dialog returns.
            m_bLimCanceled = true;
            if (m_LimitDlg != null)
            {
                m_LimitDlg.setVisible(false);
            }
        }
        else if (source == m_LimitOKBtn)
        {
            if (m_LimitDlg != null)
            {
				// As with the database OK, hiding the dialog without the cancel flag makes
				// putLimits send the limits.
				m_LimitDlg.setVisible(false);
				try { Thread.sleep(200); } catch(Exception ie) { };
            }
        }

    }

}
