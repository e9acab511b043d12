/*
 * Reads running-number rules from the "running_numbers" string obtained from EOFactory, matches
 * them to record fields and runs a Swing dialog that picks a running number and writes it into a
 * field. The constructor splits the string on ':' and parses each rule into an Entry through
 * createEntry and instantiateEntry. It also gathers every matcher's record types and a combined
 * field selector. Each Entry sends milproto requests to fetch the next free number, normalize a
 * field or find which record already holds a number, and it pads numbers to a fixed width. A UI
 * edits one field by splitting its content into sections and rebuilding a preview on each change
 * of the number box, then writes sections back on OK. RecordActionBase walks a record's eligible
 * fields with one reused dialog, and verify warns about numbers more than one past the next free
 * one.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FilteredTextField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.VarField;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * Subclasses supply the pad character, the question marker added to fields and Entry construction;
 * because the constructor calls instantiateEntry, subclass overrides run before the subclass's own
 * field initializers have run.
 */
public abstract class RunningNumbersBase
{
	/**
	 * Parsed rules in the order they appear in the string; getEntry returns the first match, so
	 * that order sets priority between overlapping rules.
	 */
	protected Entry[] m_entries;
	/**
	 * Union of the record types of all entry matchers, filled in the constructor; stays empty when
	 * no rule parses.
	 */
	protected Set m_rectypes;
	/**
	 * Built from all entry matchers in the constructor; left null when there are no entries, so
	 * callers must allow for null.
	 */
	protected FieldSelector.VarFieldSelector m_fldSelector;

	protected abstract char getPadChar();
	protected abstract String addQuestionToField(String sField);
	protected abstract StringBuffer prepareBuffer(Entry entry, boolean bFldWithDigit);
	/**
	 * Builds the concrete Entry from the four parsed values plus the raw matcher text, which Entry
	 * later splits on "/" when it builds requests.
	 */
	protected abstract Entry instantiateEntry(FieldSpec.Var.Matcher matcher, char cSfldTag, char cItag, int nLength, String sMatchInfo);
	
	/**
	 * Linear scan in array order returning the first entry whose matcher accepts the field spec;
	 * null when none does or the array is empty.
	 */
	protected static Entry getEntry(FieldSpec.Var fldSpec, Entry[] entries)
	{
		Entry entry = null;
		for(Entry currentEntry : entries) {
			if(currentEntry.m_matcher.matches(fldSpec)) {
				entry = currentEntry;
				break;
			}
		}
	    return entry;
	}
	
	protected Entry[] getEntries() {
	    return m_entries;
	}
	
	protected Set getRectypes() {
	    return m_rectypes;
	}
	
	protected FieldSelector.VarFieldSelector getFieldSelector() {
	    return m_fldSelector;
	}
	
    /**
	 * This is the first EO parsing.
	 * 
     * @return an array of entries
     */
    private Entry[] createEntries() {
	    // A null or empty string yields no entries, which keeps m_fldSelector null in the
	    // constructor.
	    String s = EOFactory.getEOString("running_numbers", "");
	    if(s == null || s.length() == 0) {
	        return new Entry[0];
	    }

	    Vector v = new Vector();
	    // 1-based position of the current entry inside the whole string, used to turn an offset
	    // within one entry into an absolute position for the error message.
	    int pos = 1;
	    List tokens = iiitok.split(s, ":");  // entries are separated by ':'
	    int cnt = tokens.size();
	    for(int i = 0;i < cnt;i++) {
	        String sEntry = (String)tokens.get(i);
	        try {
	        	EntryInitValues eiv = createEntry(sEntry);
	            Entry entry = instantiateEntry(eiv.matcher,eiv.sfldTag,eiv.itag,eiv.length,eiv.sMatch);
	            v.add(entry);
	        } 
	        catch(ParseException e) {
	            // A malformed entry is reported and skipped while the rest still load; e.g. if the
	            // first entry is 10 characters, the second starts at pos 12, and an error at its
	            // offset 3 prints 15.
	            System.err.println("running_numbers EO parse error at " + (pos + e.getErrorOffset()));
	        }
	        // Advances past this entry and its ':' separator even for skipped entries, so later
	        // error positions stay correct.
	        pos += sEntry.length() + 1;
	    }
	    Entry[] entries = new Entry[v.size()];
	    v.copyInto(entries);
	    return entries;
	}
	
	
	/**
	 * Parses the entries once, then walks every matcher to collect its record types and to build
	 * the selector with the matchers in the same order as m_entries.
	 */
	RunningNumbersBase()
	{
	    m_entries = createEntries();
	    m_rectypes = new HashSet(5);
	    int len = m_entries.length;
	    if(len > 0) {
	        FieldSpec.Var.Matcher[] matchers = new FieldSpec.Var.Matcher[len];
	        FieldSpec.Var.Matcher matcher;
	        Iterator iter;
	        for(int i = 0;i < len;i++) {
	            matcher = m_entries[i].m_matcher;
	            iter = matcher.rectypes();
	            while(iter.hasNext()) {
	                m_rectypes.add(iter.next());
	            }
	            matchers[i] = matcher;
	        }
	        m_fldSelector = FieldSelector.getVarFields(matchers);
	    }
	}


	/**
	 * Carries the values parsed by createEntry to instantiateEntry; it is an inner class, so
	 * createEntry builds it with this.new.
	 */
	class EntryInitValues {
		public FieldSpec.Var.Matcher matcher;
		public char sfldTag;
		public char itag;
		public int length;
		public String sMatch;
		
		EntryInitValues(FieldSpec.Var.Matcher matcher, char sfldTag, char itag, int length, String sMatch) {
			this.matcher=matcher;
			this.sfldTag=sfldTag;
			this.itag=itag;
			this.length=length;
			this.sMatch=sMatch;
		}
	}
	
    /**
     * This is the second EO parsing.
     * 
     * @param text the content of the entry
     * @return the entry
     * @throws ParseException if the entry is malformed
     */
    public EntryInitValues createEntry(String text) throws ParseException	
    {
        // A valid entry has exactly four comma-separated tokens: matcher, subfield tag, index tag
        // and padding length; any other count fails at offset 0.
        List tokens = iiitok.split(text, ",");
        if(tokens.size() != 4) {
            throw new ParseException("not enough elements", 0);
        }

        // parse matcher
        String sMatch = (String)tokens.get(0);
        FieldSpec.Var.Matcher matcher = FieldUtils.getVarMatcher(sMatch);

        // parse subfield tag
        String sSfldTag = (String)tokens.get(1);
        if(sSfldTag.length() != 1) {
            // Each offset points at the start of the bad token: the lengths of the earlier tokens
            // plus one per comma, so a 7-character matcher puts the subfield tag at offset 8.
            throw new ParseException("invalid subfield tag", sMatch.length() + 1);
        }
        char sfldTag = sSfldTag.charAt(0);

        // parse index tag
        String sItag = (String)tokens.get(2);
        if(sItag.length() != 1) {
            throw new ParseException("invalid index tag",
                sMatch.length() + sSfldTag.length() + 2);
        }
        char itag = sItag.charAt(0);

        // parse padding length
        String sLength = (String)tokens.get(3);
        int length;
        try {
            // Zero or a negative length is accepted here; pad then leaves numbers unpadded.
            length = Integer.parseInt(sLength);
        }
        catch(NumberFormatException e) {
            throw new ParseException("invalid padding length",
                sMatch.length() + sSfldTag.length() + sItag.length() + 3);
        }

        EntryInitValues ret = this.new EntryInitValues(matcher, sfldTag, itag, length, sMatch);
        return ret;
    }

    
    //====================================================================
    //==  class: Entry
    //====================================================================
    //entry = matcher ',' sfld ',' itag ',' length
    /**
     * This is the third class of EO parsing.
     *  
     */
    public abstract static class Entry
    {
        protected FieldSpec.Var.Matcher m_matcher;
        /**
         * Raw matcher text; addToRequest splits it on "/" and reads its first three parts as
         * record types, tag and mtag.
         */
        private String m_sMatcher;
        /**
         * A blank ' ' tag means the number is not looked up as a '|'-prefixed subfield; UI,
         * NextNumberTask and verify all treat the blank tag as its own case.
         */
        private char m_cSfldTag;
        private char m_cItag;
        /**
         * Minimum width used by pad; zero or less turns padding off.
         */
        private int m_nLength;
        protected UI m_ui;

        protected Entry(FieldSpec.Var.Matcher matcher, char cSfldTag, char cItag,
            int nLength, String sMatchInfo)
        {
            m_matcher = matcher;
            m_cSfldTag = cSfldTag;
            m_cItag = cItag;
            m_nLength = nLength;
            m_sMatcher = sMatchInfo;
        }

        /**
         * Same as the three-argument form with a null message, which selects the default waiting
         * text.
         */
        public UI createUI(VarField fld, Component editor)
        {
        	return createUI(fld, editor, null);
        }
        
        protected abstract char getPadChar();
        public abstract UI createUI(VarField fld, Component editor, String waiterMessage);
        protected abstract String addQuestionToField(String sField);
        protected abstract String retrieveStandFld(Map response);

        protected char getSubfieldTag() {
        	return m_cSfldTag;
        }
        
        /**
         * Sends a milproto request to the server for normalizing the field.
         * @param fld the field to normalize
         * @return the standard tag section or an empty string if the server
         * didn't return a normalization for the field
         */
        protected String normalizeField(VarField fld)
        {
            // Uses the same request name as the next-number lookup but with "search" set to false;
            // the subclass reads the normalized field from the response, and a null result becomes
            // "", which makes browse do nothing.
            milproto.Request req = new milproto.Request("runnum_next_number");
            addToRequest(req, fld);
            req.put("search", false);
            Map response = milstdprotocol.sendRequest(req);
            String sStandFld = retrieveStandFld(response);
            return (sStandFld != null ? sStandFld : "");
        }

        /**
         * Runs a NextNumberTask and returns its number: if the parent lies in a Frame or a Dialog,
         * the task runs under an indeterminate, non-modal progress dialog owned by that window;
         * with no parent or any other window it runs directly on the calling thread.
         */
        protected int getNextNumber(VarField fld, Component parent, String sWaiterMessage)
        {
            NextNumberTask task = new NextNumberTask(fld, sWaiterMessage);
            ProgressDialog dlg = null;
            Window w = (parent != null ? SwingUtilities.getWindowAncestor(parent) : null);
            if(w instanceof Frame) {
                dlg = new ProgressDialog((Frame)w, "Searching", false);
            }
            else if(w instanceof Dialog) {
            	dlg = new ProgressDialog((Dialog)w, "Searching", false);
            }
            if(dlg != null) {
                dlg.setIndeterminate(true);
                dlg.setTask(task);
                dlg.pack();
                dlg.getValue();	// wait for the task to complete
            }
            else {
                task.doTask();
            }
            return task.getNextNumber();
        }

        private class NextNumberTask
        extends ProgressDialog.Task
        {
        	private VarField im_fld;
        	private int im_nNextNumber;
        	/**
        	 * Default waiting text, replaced only by a non-null, non-empty message.
        	 */
        	private String im_sMessage = "Searching for next available number...";
        	
            private NextNumberTask(VarField fld, String sWaiterMessage)
            {
                im_fld = fld;
                if(sWaiterMessage != null && !sWaiterMessage.equals("")) {
                    im_sMessage = sWaiterMessage;
                }
            }
            
            public int getNextNumber() {
                return im_nNextNumber;
            }

            public Component getComponent() {
                return computil.getJLabel(im_sMessage);
            }
            
            public int getMaximumValue() {
                return 10;
            }
            
            public void doTask() {
                milproto.Request req = new milproto.Request("runnum_next_number");
                addToRequest(req, im_fld);
                Map response = milstdprotocol.sendRequest(req);

                // The server's runner text; it overrides the default below only when it parses as
                // an integer.
                String sRunner = (String)response.get("runner");

                // default when the server returns no usable runner
                if (Entry.this.getSubfieldTag() == ' ')
                	im_nNextNumber = 0;
                else
                	im_nNextNumber = 1;

                // A non-numeric runner leaves the default, so a blank subfield tag falls back to 0
                // and any other tag to 1.
                try                     
                {
					if(sRunner != null) {
					    im_nNextNumber = Integer.parseInt(sRunner);
					}
                }
                catch(NumberFormatException e) {}
            }
        }

        /**
         * Asks the server whether sRunner is already used for this entry; returns the record
         * holding it, or null when the server names none or the returned ID does not parse.
         */
        public RecordID runnerExists(VarField fld, String sRunner)
        {
        	milproto.Request req = new milproto.Request("runnum_exists");
            addToRequest(req, fld);
            req.put("runner", sRunner);

            Map response = milstdprotocol.sendRequest(req);
            RecordID recID = null;
            String sRecID = (String)response.get("recnum");
            if(sRecID != null) {
                try {
                    recID = RecordID.getRecordID(sRecID);
                }
                catch(RecordID.ParseException e) {
                }
            }
            return recID;
        }

        /**
         * Every request carries the field as written plus the subclass's question marker, the
         * record number, the whole record's field list and this entry's matcher parts, tags and
         * padding length.
         */
        private void addToRequest(milproto.Request req, VarField fld)
        {
			StringBuffer buf = new StringBuffer();
			fld.write(buf);
			String sField = buf.toString();

            sField = addQuestionToField(sField);
            req.put("field", sField);                                    
            RecordDocument doc = fld.getRecordDocument();
            req.put("recnum", doc.getRecordID().toString());

            List data = new Vector();
            try {
                // A BadLocationException is ignored and the list is sent with whatever it holds.
                doc.write(data);
            }
            catch(BadLocationException e) {
            }

            req.put("milrec_fldlist", data);  // see RecordDocument.write for format of the list

            // The matcher text needs at least three "/" parts, since parts 0 to 2 are all read.
            List matcherElems = iiitok.split(m_sMatcher,"/");
            req.put("rectypes", (String)matcherElems.get(0));
            req.put("tag", (String)matcherElems.get(1));
            req.put("mtag", (String)matcherElems.get(2));
            req.put("sfld", String.valueOf(m_cSfldTag));
            req.put("itag", String.valueOf(m_cItag));
            req.put("length", String.valueOf(m_nLength));
        }

        /**
         * Left-pads the decimal number with the subclass's pad character up to m_nLength; e.g.
         * length 5 turns 42 into three pad characters followed by "42", while 123456 or any length
         * of zero or less is returned as is.
         */
        public String pad(int num)
        {
            String s = String.valueOf(num);
            int len = m_nLength;
            char padChar = getPadChar();
            if(len > 0 && s.length() < len) {
                StringBuffer buf = new StringBuffer(len);
                for(int i = s.length();i < len;i++) {
                    buf.append(padChar);
                }
                buf.append(s);
                s = buf.toString();
            }
            return s;
        }
    }

    
    //====================================================================
    //==  class: UI
    //====================================================================
    
    public abstract static class UI
    extends iiipanel
    implements ActionListener, DocumentListener, KeyListener 
    {
        private Entry m_entry;
        /**
         * Cached next free number; 0 means not fetched yet, so getMaxValue asks the server again
         * whenever the cache holds 0.
         */
        private int m_nMaxValue;
        /**
         * Number read from the field when it was opened; it stays above 0 only until the number
         * box is edited, and while above 0 the "already assigned" message is shown.
         */
        private int m_nExistingValue;
        /**
         * Normalized field returned by the server; used as the search key for Browse.
         */
        private String m_sStandFld;
        private VarField m_field;
        private String[] m_fldSections = new String[4]; // contains the diff parts of the field, see definition below in setField 
        private Error m_error = Error.NONE;
        /**
         * Held weakly so this UI does not keep the editor alive; getEditor may then return null.
         */
        private WeakReference m_editorRef;

        // GUI
        private JLabel m_fldLabel;		// shows the field as it will be written
        private JLabel m_warningLabel;
        private JTextField m_numFld;	// shows the running number
        
        private String m_sLastCommand;
        /**
         * Set in setField only when the subfield tag is blank: true when the field content ends
         * with a digit.
         */
        private boolean m_bFldWithDigit = false;
                
        
        /**
         * Warning kinds shown under the number box; NONE and MAXIMUM are shared instances compared
         * by identity in setError, while the "already assigned" warning is made fresh each time.
         */
        private static class Error
        {
            private static final Error NONE = new Error("");
            private static final Error MAXIMUM =
                new Error("Warning: %0 is larger than the next available number");

            private String im_sMessage;

            private Error(String sMessage) {
                im_sMessage = sMessage;
            }
            
            private String getMessage(int num) {
                if (im_sMessage.length() == 0) return ""; // only format if the message has text
            	// The number is passed as the argument for %0, so MAXIMUM with 50 tells the user
            	// that 50 is larger than the next free number.
            	return milstring.getInstance().format(im_sMessage, String.valueOf(num));
            }
            
            public String toString() {
                return ("Error[msg='" + im_sMessage + "']");
            }
        }

        protected abstract String getMsgErrorNumberAssigned();
        protected abstract String getLabelKey();
        protected abstract StringBuffer prepareBuffer(Entry entry, boolean bFldWithDigit);
        protected abstract String getExistsDialogTitle();
        protected abstract String getBrowseDialogTitle();

        /**
         * Builds the preview label, an integer-only number box, the warning label and OK, Browse
         * and Cancel buttons, all reporting to this object; Escape anywhere in the focused window
         * sends "escape".
         */
        protected UI(Entry entry) 
        {
            super(new BorderLayout());
            m_entry = entry;

            JPanel panel = new JPanel(new stacklayout(5));
            m_fldLabel = new JLabel();
            panel.add(m_fldLabel); // shows the current changes to the field

            // The box accepts only integers from 0 to Integer.MAX_VALUE.
            m_numFld = FilteredTextField.getIntegerField(0, Integer.MAX_VALUE); // shows the current running number
            m_numFld.setColumns(10);
            // Every edit of the box runs documentChanged, which rebuilds the preview.
            m_numFld.getDocument().addDocumentListener(this);
            // Enter in the box is handled the same way as OK.
            m_numFld.setActionCommand("commit");
            m_numFld.addActionListener(this);
            m_numFld.addKeyListener(this); // to provide Cancel on Escape
            JPanel p = new JPanel();
            p.add(computil.getJLabelFor(getLabelKey(), m_numFld));
            p.add(m_numFld);
            JPanel p2 = new JPanel(new BorderLayout());
            p2.add(p, BorderLayout.WEST);
            panel.add(p2);

            // warning label, shown in the configured warning color
            m_warningLabel = new JLabel();
            loginOptions opts = optionscache.getInstance();
            m_warningLabel.setForeground(opts.getColor(OptionKey.TAB_WARNING_COLOR));
            panel.add(m_warningLabel);
            panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            add(panel, BorderLayout.CENTER);

            //create buttons (OK, Browse, Cancel)
            JPanel ctrlPanel = new JPanel();
            ctrlPanel.add(createButton("&OK", "commit"));
            ctrlPanel.add(createButton("&Browse", "browse"));
            ctrlPanel.add(createButton("&Cancel", "cancel"));
            add(ctrlPanel, BorderLayout.SOUTH);

            registerKeyboardAction(this, "escape",
                KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

        private JButton createButton(String sLabel, String sCommand)
        {
            JButton btn = computil.getJButton(sLabel);
            btn.setActionCommand(sCommand);
            btn.addActionListener(this); //press button = actionPerformed()
            return btn;
        }

        /** Sets the text in m_numFld without notifying this UI as its DocumentListener */
        private void setFieldText(int number) {
        	// Without this, the text change would run documentChanged and reset m_nExistingValue
        	// to 0 right after setField stores the number read from the field.
        	m_numFld.getDocument().removeDocumentListener(this); // this and add = no recursive calls
        	m_numFld.setText(String.valueOf(number));
        	m_numFld.getDocument().addDocumentListener(this);
        }
        
        /**
         * Sets the field for editing by this UI
         * @param fld the field to edit
         * @param editor the editor that the field is hosted in
         * @param waiterMessage the waiting message to use if a search is done to retrieve the next
         * number for this field or <code>null</code> to use the default waiting message
         */
        public void setField(VarField fld, Component editor, String waiterMessage)
        {
            m_field = fld;
            m_editorRef = new WeakReference(editor);
            m_nMaxValue = 0;
            m_nExistingValue = 0;
            
            // A server request on every setField; its result is kept for Browse.
            m_sStandFld = m_entry.normalizeField(m_field);
            
            // If the subfield tag is blank, determine if the field content ends with a digit.
            if (m_entry.getSubfieldTag() == ' ') {
            	String sFldContent = fld.getContent();
            	if (sFldContent.length() > 0 && Character.isDigit(sFldContent.charAt(sFldContent.length()-1))) 
            		m_bFldWithDigit = true;
            	else
            		m_bFldWithDigit = false;
            }
            // The box is set to 0 without notifying this UI, so no number from a previously edited
            // field is left in the box.
            setFieldText(0);
            
            /*
             * m_fldSections
             *   0. tag and its indicators
             *   1. contents not related to the running number
             *   2. the running number, padded
             *   3. subfield section following 2 (not to be touched)
             */
            
            StringBuffer buf = new StringBuffer();
            // Section 0 is used only for the preview label; commit writes back sections 1 to 3.
            buf.append(m_field.getTag());
            if(m_field.isMARC()) {
                buf.append(FieldUtils.getMARCTagStr(fld.getMARCTag()));
                buf.append(m_field.getMARCIndicator1());
                buf.append(m_field.getMARCIndicator2());
            }
            m_fldSections[0] = buf.toString();

            buf.setLength(0);
            String content = m_field.getContent();

            int start = -1;
            // With a blank tag start stays -1, so the whole content goes into section 1 and the
            // number is appended after it.
            if (m_entry.getSubfieldTag() != ' ')
            {
	            String sfldTag = (String.valueOf('|') + m_entry.getSubfieldTag());
	            start = content.indexOf(sfldTag); // position of the running number's subfield, -1 if not present
            }
            
            if(start > -1) {
                // get rest of field content into buffer
                buf.append(content.substring(0, start));
                String sRunningNum;
                int nRunningNum;
                // Example: content "|aFoo|b17|cX" with tag 'b' gives start 5 and end 9, so section
                // 3 is "|cX" and the number text is "17", taken from position 7 up to 9.
                int end = content.indexOf('|', start + 1);
                if(end > -1) {
                    m_fldSections[3] = content.substring(end);
                    sRunningNum = content.substring(start + 2, end);
                }
                else {
                    sRunningNum = content.substring(start + 2);
                }
                try {
                    // A non-numeric number keeps the box at 0 and m_nExistingValue at 0, so the
                    // next free number is fetched below.
                    nRunningNum = Integer.parseInt(sRunningNum); // current running number to m_numFld
                    setFieldText(nRunningNum);
                    m_nExistingValue = nRunningNum;
                }
                catch(NumberFormatException e) {
                }
            }
            else {
                buf.append(content);
            }
            m_fldSections[1] = buf.toString();
            
            // new next available number....no other existing number
            if (m_nExistingValue == 0) {
            	// will do a milproto call to get the next available number, given the record
            	m_numFld.setText(String.valueOf(getMaxValue(waiterMessage)));
            }
            updateView();
        }

        private boolean isFldWithDigit() {
        	return m_bFldWithDigit;
        }
        
        /**
         * Returns the component for the editor that the field is hosted in
         * (will return <code>null</code> if the field has not been set yet,
         * or if the editor has already been garbage collected).
         * @return the editor's component, or <code>null</code>
         * @see #setField
         */
        private Component getEditor() {
            return (m_editorRef != null ? (Component)m_editorRef.get() : null);
        }
        
        private int getExistingValue()
        {
        	return m_nExistingValue;
        }
        
        private int getMaxValue()
        {
            return getMaxValue(null);
        }
        
        /**
         * Gets the maximum (next available) running number using the specified
         * waiter message if a search must be performed to retrieve the next
         * number.
         * @param sWaiterMessage the waiting message to use or <code>null</code>
         * to use the default waiting message
         * @return the maximum running number value
         */
        private int getMaxValue(String sWaiterMessage)
        {
            // The first call reaches the server through the entry, using the editor as the
            // progress dialog's parent when it is still alive.
            if(m_nMaxValue == 0) {
                m_nMaxValue = m_entry.getNextNumber(m_field, getEditor(), sWaiterMessage); 
            }
            return m_nMaxValue;
        }
        
        /**
         * Rebuilds the preview from section 0, section 1, a freshly padded number as section 2 and
         * section 3, and sets the matching warning; commit writes the same sections 1 to 3, so the
         * preview shows what will be stored.
         */
        private void updateView()
        {
            StringBuffer buf = new StringBuffer();
            if(m_fldSections[0] != null) {
                buf.append(m_fldSections[0]); // tag & indicators
            }
            if(m_fldSections[1] != null) {
                buf.append(m_fldSections[1]); // subfields not related to the running numbers
            }
            int num;
            try {
                // An empty box fails to parse and counts as 0.
                num = Integer.parseInt(m_numFld.getText());

            }
            catch(NumberFormatException e) {
                num = 0;
            }
            if(num > 0) {
            	
            	// The subclass supplies the text placed before the padded number, depending on the
            	// subfield tag and, for a blank tag, on whether the field ends with a digit.
            	StringBuffer sfldBuf = prepareBuffer(m_entry, isFldWithDigit());
            	sfldBuf.append(m_entry.pad(num));
                m_fldSections[2] = sfldBuf.toString();
            		
                buf.append(m_fldSections[2]);
                
                // The "already assigned" warning takes priority; e.g. with next free number 42,
                // typing 50 gives MAXIMUM, 42 or less clears the warning, and a field that already
                // held 17 warns until the box is edited.
                if (m_nExistingValue > 0)
                    setError(new Error(getMsgErrorNumberAssigned()), num);
                else if (num > getMaxValue())
                    setError(Error.MAXIMUM, num);
                else
                    setError(Error.NONE, num);
            }
            else if (num == 0 && m_entry.getSubfieldTag() == ' ') // no number with a blank subfield tag
            {
            	StringBuffer sfldBuf = new StringBuffer();
                if (isFldWithDigit()) { // Field ends with a digit
                	m_fldSections[2] = "";
                	setError(Error.NONE, 0);
                }
                else {
					// Only the preview and section 2 receive the 1; the box keeps showing 0.
					num = 1;
					setError(Error.NONE, 0);
					sfldBuf.append(m_entry.pad(num));
					m_fldSections[2] = sfldBuf.toString();
					buf.append(m_fldSections[2]);
                }
            }
            else
            { 
            	// Covers 0 with a non-blank tag: no number section, so commit leaves the number
            	// subfield out.
            	m_fldSections[2] = "";
                setError(Error.NONE, 0);
            }
            if(m_fldSections[3] != null) {
            buf.append(m_fldSections[3]);
            }
            
            m_fldLabel.setText(buf.toString());
        }
        
        private Error getError()
        {
            return m_error;
        }
        
        private void setError(Error error, int num)
        {
            // Staying at NONE changes nothing, which spares a relabel and window repack on most
            // keystrokes; any other pair updates the label.
            if (error == Error.NONE && m_error == Error.NONE) {
                return;
            }
            m_error = error;
            m_warningLabel.setText(m_error.getMessage(num));

            Window w = SwingUtilities.getWindowAncestor(this);
            if(w != null) {
                // Repacks so the window grows or shrinks to fit the warning text.
                w.pack();
            }
        }
        
        /**
         * Keeps a per-document map, stored as the "visited-running-numbers" property and created
         * on first use, from each field to its content when last handled; with add true it records
         * the current content and returns true, with add false it returns true only if the field
         * is recorded with unchanged content; a field with no record document counts as checked.
         */
        private static boolean checkField(VarField fld, boolean add)
        {
            RecordDocument doc = fld.getRecordDocument();
            if(doc != null) {
                Map visitedFlds = (Map) doc.getProperty("visited-running-numbers");
                if(visitedFlds == null) {
                    visitedFlds = new HashMap();
                    doc.putProperty("visited-running-numbers", visitedFlds);
                }
                if(!add) {
                    String s = (String) visitedFlds.get(fld);
                    return (s != null && s.equals(fld.getContent()));
                }
                visitedFlds.put(fld, fld.getContent());
            }
            return true;
        }

        /**
         * Buttons, Enter and the Escape keystroke all arrive here; the last command is kept so
         * wasEscaped can tell the caller whether to stop.
         */
        public void actionPerformed(ActionEvent e)
        {
            String sCommand = e.getActionCommand();
            m_sLastCommand = sCommand;
            if("commit".equals(sCommand)) {
                commit();
            }
            else if("browse".equals(sCommand)) {
                browse();
            }
            else if("cancel".equals(sCommand)) {
                closeWindow();
            }
            else if("escape".equals(sCommand)) {
                closeWindow(); // just close the window...
            }
        }

        public void commit()
        {
        	String sRunner = m_numFld.getText();
        	
        	// a value of 0 on a field ending with a digit leaves the field unchanged
        	if (sRunner.length() > 0 && Integer.parseInt(sRunner) == 0 && isFldWithDigit()) {
        		// Closing still marks the field as visited through closeWindow.
        		closeWindow();
        		return;
        	}

            if(sRunner.length() > 0) {
                // Only a hit in a different record prompts the user; the record being edited may
                // already hold the number.
                RecordID recID = m_entry.runnerExists(m_field, sRunner);
                if(recID != null &&
                    !recID.equals(m_field.getRecordDocument().getRecordID()))
                {
                    milmsgbox dlg = new milmsgbox(getExistsDialogTitle(), milmsgbox.YESORNO_DIALOG);
                    milstring ms = milstring.getInstance();
                    dlg.addMessage(ms.format("This number already exists in %0.", recID.getFormalName()));
                    dlg.addMessage(ms.getString("Use anyway?"));
                    Integer response = (Integer)dlg.showDialog(this);
                    // Any answer other than index 0 returns focus to the box and keeps the dialog
                    // open without writing.
                    if(response.intValue() != 0) {
                        m_numFld.requestFocus();
                        return;
                    }
                }
            }

            StringBuffer buf = new StringBuffer();
            // Starts at 1: the tag and indicators in section 0 are not part of the content written
            // back.
            for(int i = 1;i < m_fldSections.length;i++) { 
                if(m_fldSections[i] != null) {
                	buf.append(m_fldSections[i]);
                }
            }
            FieldUtils.setContent(m_field, buf.toString());
            // Records the new content so verify skips this field while it stays unchanged.
            checkField(m_field, true);
            closeWindow();
        }

        public void browse() // executes on press "Browse..."
        {
            // nothing to search for without a normalized field
        	if (m_sStandFld == null || m_sStandFld.length() == 0) return;
        	String sSearchKey = m_sStandFld;
            RecordType rectype = m_field.getRecordType();
            ShowRecord showRecord = new ShowRecord();
            showRecord.setAllowBrowse(true);
            showRecord.getILSModel().enableAllowView(true);
            showRecord.getILSModel().enableAllowEdit(false);
            showRecord.getILSModel().setAllowEditAny(false);
            showRecord.getILSModel().setAllowCreateAny(false);
            // The record browser is fully view-only: no editing, no creating, no mode toggle and
            // no new searches, only the preset search.
            showRecord.setViewOnly(true, false);
            showRecord.setViewOnlyHolds(true);
            showRecord.setInitialTab(tabpanel.RECORD_SUMMARY);
            showRecord.setEnableSearch(false);
            showRecord.setCanToggleMode(false);
            showRecord.setDefaultSearch(sSearchKey);
            // For BIB fields both BIB and ITEM records are browsed; other types browse only their
            // own type.
            if(rectype == RecordType.BIB) {
                showRecord.getILSModel().enableAutoFire(false);
                showRecord.setPrimaryLinkType(RecordType.ALL);
                showRecord.setRectypes(new RecordType[]{RecordType.BIB, RecordType.ITEM});
            }
            else {
                showRecord.setPrimaryLinkType(rectype);
                showRecord.setRectypes(new RecordType[]{rectype});
            }
            String sTitle = milstring.getInstance().getString(getBrowseDialogTitle());
            showRecord.showDialog(this, null, sTitle, sTitle);
            showRecord.setDefaultSearch("");
        }

        /**
         * Runs on every close path, Cancel and Escape included, so even an unchanged field is
         * recorded as visited; m_field is cleared afterwards, so this UI needs setField again
         * before reuse.
         */
        protected void closeWindow()
        {
            checkField(m_field, true);
            Window w = SwingUtilities.getWindowAncestor(this);
            if(w != null) {
                w.setVisible(false); //don't show the popup anymore
                w.dispose(); //close the dialog itself
            }
            m_field = null;
        }

        /**
         * True only when the last command was Escape, from the window keystroke or the key
         * listener; Cancel returns false, so RecordActionBase moves on to the next field.
         */
        public boolean wasEscaped() {
            return ("escape".equals(m_sLastCommand));
        }

        public void insertUpdate(DocumentEvent e) {
            documentChanged();
        }
        public void removeUpdate(DocumentEvent e) {
            documentChanged();
        }
        public void changedUpdate(DocumentEvent e) {
            documentChanged();
        }
        
        /**
         * Any edit means the box no longer holds the number read from the field, so the "already
         * assigned" warning gives way to the MAXIMUM check.
         */
        private void documentChanged() {
            m_nExistingValue = 0; // resets the until-now original running number to 0...
            updateView(); // this updates the sections as to be displayed to user in the dialog
        }
        
        public void keyPressed(KeyEvent e){
        	// NOP
        }

        public void keyTyped(KeyEvent e){
        	// NOP
        }
        
        public void keyReleased(KeyEvent e) {
            // Escape on the number box is also caught here; it sets the same command as the window
            // keystroke so wasEscaped reports it.
            if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
            {
                m_sLastCommand = "escape";
                closeWindow();
            }
        }
    }

    //====================================================================
    //==  class: RecordAction
    //====================================================================
    public abstract static class RecordActionBase
    extends editrec.RecordAction
    {
        protected abstract String getMsgboxTitle();
        protected abstract String getWaiterMessage();
        protected abstract String getDialogTitle();
        public abstract List getFields(WorkRec rec);
        public abstract Entry getEntry(FieldSpec.Var fldSpec);

        protected RecordActionBase(editrec editor, String sKey, String sName) {
            super(editor, sKey, sName);
        }
        
        public void updateEnabled() {
            // The action is enabled in every state.
            setEnabled(true);
        }

        /**
         * Shows a running number dialog for each eligible field of the record,
         * or a message if the record has no eligible field.
         * @param e the event to handle
         */
        public void actionPerformed(ActionEvent e)
        {
            WorkRec rec = getRecord();
            if(rec == null) return;

            // The subclass decides which fields of the record are candidates; an empty list leads
            // to the message below.
            List fields = getFields(rec);
            if(!fields.isEmpty()) {
                editrec editor;
                iiidialog dlg = null;
                String sTitle = milstring.getInstance().getString(getMsgboxTitle());
                Entry entry;
                UI ui;
                VarField fld;
                editor = getEditor();
                // Fields without a matching entry are skipped; the first shown field creates the
                // dialog next to the editor, and each later field puts its UI into the same
                // dialog.
                for(Iterator iter = fields.iterator();iter.hasNext();) {
                    fld = (VarField)iter.next();
                    entry = getEntry(fld);
                    if (entry == null) {
                    	continue;
                    }
                    ui = entry.createUI(fld, editor);
                    if (dlg == null) {
                        dlg = iiidialog.createDialog(ui, editor, sTitle, true);
                        dlg.setCentered(false);
                        dlg.pack();
                        dlg.setLocationRelativeTo(editor);
                    }
                    else {
                        dlg.setTitle(sTitle); // used as the title of the dialog
                        dlg.setIiipanel(ui); // ui gets put into the dialog panel
                        dlg.pack();
                    }
                    dlg.setVisible(true); // dialog pops up 
                    // Escape stops the remaining fields; OK and Cancel move on to the next one.
                    if(ui.wasEscaped()) {
                        return;
                    }
                }
                return;
            }//end if

            // message goes here if no field in record is applicable to add numbers to.
            milmsgbox dlg = new milmsgbox(getMsgboxTitle());
            // Names the record so the user sees which one has no eligible field.
            dlg.addMessage(milstring.getInstance().format(
                "%0 has no eligible fields.", rec.getRecordID().getFormalName()));
            dlg.showDialog(getEditor());
            return;
        }

        /**
         * Warns, one dialog per field, about user-created fields whose existing number is more
         * than one past the next free number.
         */
        public void verify(WorkRec rec)
        {
        	// loops through all user created fields and alerts the user in a popup window 
        	// when an existing running number is beyond the next available number.
            Entry entry;
            int num;
            editrec editor = getEditor();
            List fields = getFields(rec);
            for(Iterator iter = fields.iterator();iter.hasNext();) {
                VarField fld = (VarField)iter.next();
                // Fields not created by the user are never checked.
                if(!fld.isUserCreated()) {
                    continue;
                }
                
                entry = getEntry(fld); // returns correct entry given a field
                // Skips fields with no entry and fields whose content still matches what was
                // recorded when a UI last closed on them.
                if(entry == null ||
                    UI.checkField(fld, false))
                {
                    continue;
                }

                String content = fld.getContent(); //grab the content of the field
                char subfieldTag = entry.getSubfieldTag();
                // Yields 0 for a blank tag, a missing subfield or a non-numeric number, so those
                // fields never warn.
                num = extractExistingRunningNumberValue(subfieldTag, content);
                
                if(num > 0) { 	// an existing running num is present on a field
                    // Creating the UI may contact the server, and getMaxValue below may also fetch
                    // the next free number under the subclass's waiting message.
                    UI ui = entry.createUI(fld, editor, getWaiterMessage());
                    // Example: with next free number 42, an existing 43 passes and 44 or more
                    // opens the warning dialog.
                    if(num > ui.getMaxValue(getWaiterMessage())+1)
                    {    // existing number is more than one past the next available number: alert the user
                    	ui.setError(UI.Error.MAXIMUM, num);
			            String sTitle = milstring.getInstance().getString(getDialogTitle());
			            iiidialog dlg = iiidialog.createDialog(ui, editor, sTitle, true);
			            dlg.setCentered(false);
			            dlg.pack();
			            dlg.setLocationRelativeTo(editor);
			            dlg.setVisible(true);
		            }
                }
            }
        }
        
        /**
         * Reads the number after "|" plus the tag up to the next '|'; e.g. tag 'b' on
         * "|aFoo|b17|cX" finds start 5 and end 9 and parses "17" from position 7; a blank tag,
         * missing subfield or bad number gives 0.
         */
        private static int extractExistingRunningNumberValue(char subfieldTag, String content)
        {
            int start = -1;
            int result = 0;
            if (subfieldTag != ' ')
            {
	            String sfldTag = (String.valueOf('|') + subfieldTag);
	            start = content.indexOf(sfldTag);
            }
            if(start > -1) {
                String sRunningNum;
                int end = content.indexOf('|', start + 1);
                if(end > -1) {
                    sRunningNum = content.substring(start + 2, end);
                }
                else {
                    sRunningNum = content.substring(start + 2); //+2 = to get only num, skip |x
                }
                try {
                    result = Integer.parseInt(sRunningNum);
                }
                catch(NumberFormatException e) {
                }
            }
            return result;
        }
    }
}
