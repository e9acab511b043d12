/*
 * Sends documents to an email address instead of a device, passing the actual printing on to
 * ServerPrinter's print path. Every read and write of the address goes through getEmailAddress and
 * setEmailAddress, which the nested Patron class overrides to use the patron's address field.
 * select shows a dialog for the address and an optional note, print calls select only when no
 * address is set, and addAuxPrinterInfo copies the address and note into the outgoing request. One
 * static note editor, capped by a document filter, is shared by all dialogs.
 */
package com.taltalix.print;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiigbc;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.util.StringUtils;
import com.taltalix.util.iiitok;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.Doc;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

public class EmailPrinter extends ServerPrinter {
    /**
     * Upper bound on address length: isValidEmailAddress rejects lengths of 80 and up, while
     * select rejects only lengths above 80.
     */
    private static final int MAX_EMAIL_ADDRESS_LENGTH = 80;

    EmailPrinter(int nID, String sServerID, String sDeviceType,
        String sDescription, String sUserType, int nMaxColumns,
        int nMaxLines, String sPrinterID) {
        super(nID, sServerID, sDeviceType, sDescription, sUserType,
            nMaxColumns, nMaxLines, sPrinterID);
    }

    /**
     * Reads the email_printer_note boolean setting, defaulting to false; when false,
     * getEmailNoteEditor returns null and no note field is shown.
     */
    private static boolean useEmailNote()     {
        return EOFactory.getEOBoolean("email_printer_note", false);
    }

    /**
     * Accepts a non-null string of 1 to 79 characters containing an '@' anywhere; for example
     * "a@b" passes, while "" and "ab" fail. No other format check is made.
     */
    public static boolean isValidEmailAddress(String s) {
        if (s == null) return false;
        int len = s.length();
        if (len == 0 || len >= MAX_EMAIL_ADDRESS_LENGTH) return false;
        return s.indexOf('@') > -1;
    }

    /**
     * Prompts for a temporary address and returns the trimmed text when the first (OK) button is
     * chosen, or null for any other result. OK starts disabled, and the listener enables it only
     * while the trimmed field is non-blank.
     */
    public static String askForEmail(Component parentComponent,
                    String secondButtonMessage) {
        milstring ms = milstring.getInstance();
        final iiitextfield emailFld = new iiitextfield();
        milmsgbox dlg = new milmsgbox(
            ms.getString("Email to Patron"), milmsgbox.PLAIN_DIALOG);
        dlg.addMessage(ms.getString("Current patron has no email address."));
        dlg.addMessage(ms.getString("Temporary address:"));
        dlg.addObjElement(emailFld);
        dlg.setInitFocusElement(emailFld);
        final JButton okBtn = computil.getJButton("&OK");
        okBtn.setEnabled(false);
        dlg.addOptButton(okBtn);
        dlg.addOptButton(computil.getJButton(secondButtonMessage));
        emailFld.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {}
            // Insertions and removals share the same blank check; attribute-only changes cannot
            // alter the text.
            public void insertUpdate(DocumentEvent e) {removeUpdate(e);}
            public void removeUpdate(DocumentEvent e)  {
                okBtn.setEnabled(
                    emailFld.getText().trim().length() > 0);
            }
        });
        Integer response = (Integer) dlg.showDialog(parentComponent);
        if (response.intValue() == 0) {         // OK
            return emailFld.getText().trim();
        }
        return null;
    }

    /**
     * Asks a yes/no question naming the address, with the second button relabelled by the caller,
     * and returns the chosen button index; Patron treats 0 as send.
     */
    public static int askSendEmailOrNot(Component mp,
                           String email, String secondButtonMessage) {

        milstring ms = milstring.getInstance();
        milmsgbox dlg = new milmsgbox(
            ms.getString("Email to Patron"), milmsgbox.YESORNO_DIALOG);
        dlg.addMessage(ms.format("Send email to %0?", email));
        dlg.changeOptButton(computil.getJButton(secondButtonMessage), 1);
        return ((Integer)dlg.showDialog(mp)).intValue();
    }

    /**
     * The default address lives in the milprinter's general email field; Patron overrides this
     * pair to use the patron field, and the other methods here read and write through them.
     */
    public String getEmailAddress(milprinter mp) {
        return mp.getEmailAddress();
    }

    public void setEmailAddress(milprinter mp, String s) {
        mp.setEmailAddress(s);
    }

    /**
     * The destination for this printer type is the email address, so generic destination callers
     * reach the overridable accessors.
     */
    public String getDestination(milprinter mp) {
        return getEmailAddress(mp);
    }

    public void setDestination(milprinter mp, String s) {
        setEmailAddress(mp, s);
    }

    /**
     * Reports that selection cannot be skipped, whatever the document.
     */
    public boolean canIgnoreSelect(Doc doc) {
        return false;
    }

    /**
     * Prefills the dialog with the current address and, when notes are enabled, the current note.
     * Returns false on cancel. Otherwise it stores the address and note on mp before validating
     * them. For an address with no '@' or over 80 characters, it asks whether to try again: yes
     * re-enters selection through mp.selectForDocument, and no returns false.
     */
    public boolean select(final milprinter mp, Doc doc, boolean check) {
        String emailAddress = getEmailAddress(mp);
        String emailNote = mp.getEmailNote();
        milmsgbox dlg = new milmsgbox("Question", milmsgbox.PLAIN_DIALOG);
        // Any dialog action refreshes the application page.
        dlg.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    AppContext.updatePage();
                }
            });

        final JTextField emailFld = new SierraJTextField(16);
        if (emailAddress != null)
            emailFld.setText(emailAddress);
        dlg.addObjElement(computil.getJLabel("Email address:"));
        dlg.addObjElement(emailFld);
        JTextComponent noteEditor = getEmailNoteEditor();
        if (noteEditor != null) {
            dlg.addObjElement(computil.getJLabel("Email note:"));
            JScrollPane sp = new JScrollPane(noteEditor);
            JViewport vp = sp.getViewport();
            Dimension d = vp.getPreferredSize();
            // Doubles the viewport's preferred height so the note area shows more lines than the
            // text area's default.
            d.height *= 2;
            vp.setPreferredSize(d);
            if (emailNote != null) {
                noteEditor.setText(emailNote);
                // Selecting the prefilled note lets typing replace it in one step.
                noteEditor.selectAll();
            }
            dlg.addObjElement(sp);
        }
        final JButton okButton = computil.getJButton(
            doc != null ? "&Print" : "&OK");
        // Starts enabled only if the prefilled address is non-blank; the listener below keeps this
        // in step with edits.
        okButton.setEnabled(emailFld.getText().trim().length() > 0);
        dlg.addOptButton(okButton);
        dlg.addOptButton("&Cancel");
        dlg.setInitFocusElement(emailFld);
        emailFld.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {}
            public void insertUpdate(DocumentEvent e) {removeUpdate(e);}
            public void removeUpdate(DocumentEvent e)  {
                okButton.setEnabled(
                    emailFld.getText().trim().length() > 0);
            }
        });
        AppContext.reloadPage();
        Integer result = (Integer)dlg.showDialog(mp.getParent());
        // Index 0 is the Print/OK button; any other value ends selection.
        if (result.intValue() != 0) {
            // User pressed "Cancel"
            return false;
        }
        // The untrimmed text is stored, so surrounding spaces are kept even though the button
        // check trimmed them.
        emailAddress = emailFld.getText();
        setEmailAddress(mp, emailAddress);
        // Sets the note to null when the editor is disabled, so a note from an earlier selection
        // is not sent.
        mp.setEmailNote(noteEditor != null ? noteEditor.getText() : null);
        if (emailAddress.indexOf("@") == -1 ||
            emailAddress.length() > MAX_EMAIL_ADDRESS_LENGTH) {
            milstring ms = milstring.getInstance();
            dlg = new milmsgbox (milmsgbox.YESORNO_DIALOG);
            dlg.addMessage(ms.getString("Not a valid email address."));
            dlg.addMessage(ms.getString("Try again?"));
            result = (Integer) dlg.showDialog(mp.getParent());
            if (result.intValue() == 0) {
                // yes: try again
                return mp.selectForDocument(doc, check, false);
            }
            return false;       // no: user cancelled print
        }
        return true;
    }

    /**
     * Prompts only when the address is null or the literal "NONE". After a successful select, the
     * printer is set on mp before the document is handed to ServerPrinter's print.
     */
    public boolean print(milprinter mp, Doc doc) {
        String emailAddr = getEmailAddress(mp);
        if (emailAddr == null || emailAddr.equals("NONE")) {
            if (!select(mp, doc, true))   {
                return false;
            }
            mp.setPrinter(this, true);
        }
        return super.print(mp, doc);
    }

    public void addDisplayInfo(milprinter mp, JPanel p) {
        p.add(computil.getJLabel("Email Address:"), new iiigbc(0, 1));
        p.add(new JLabel(getEmailAddress(mp)), new iiigbc(1, 1));
    }

    protected void addAuxPrinterInfo(milprinter mp, milproto.Request req) {
        String emailAddress = getEmailAddress(mp);
        // A missing address is sent as " NONE", with a leading space.
        req.put("name", emailAddress != null ? emailAddress : " NONE");
        String emailNote = mp.getEmailNote();
        if (emailNote != null) {
            // The note is passed through iiitok.split with a newline separator.
            req.put("emailNote", iiitok.split(emailNote, "\n"));
        }
    }

    /**
     * Maximum note length, enforced by EmailNoteFilter on inserts and replacements.
     */
    private static int EMAIL_NOTE_MAX_CHARS = 200;
    /**
     * One editor instance shared by all dialogs, created lazily and emptied each time it is handed
     * out.
     */
    private static JTextComponent emailNoteEditor;

    /**
     * Returns null when notes are disabled; otherwise returns the shared editor with its text
     * cleared, so select must fill in the note after this call.
     */
    private static JTextComponent getEmailNoteEditor()     {
        if (!useEmailNote()) return null;
        if (emailNoteEditor == null) {
            JTextArea ta = new JTextArea();
            // Passing null makes the text area inherit its container's focus keys, so Tab moves
            // focus instead of inserting a tab.
            ta.setFocusTraversalKeys(
                KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
            ta.setFocusTraversalKeys(
                KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
            AbstractDocument doc = (AbstractDocument) ta.getDocument();
            doc.setDocumentFilter(new EmailNoteFilter());
            emailNoteEditor = ta;
        }
        emailNoteEditor.setText("");
        return emailNoteEditor;
    }

    /**
     * Truncates inserted or replacing text to keep the document within EMAIL_NOTE_MAX_CHARS;
     * removals pass through unchanged.
     */
    private static class EmailNoteFilter extends DocumentFilter {
        public void insertString(FilterBypass fb, int offs,
                                 String str, AttributeSet attr)
            throws BadLocationException {
            if (str != null && str.length() > 0) {
                int docLen = fb.getDocument().getLength();
                int strLen = str.length();
                // Example: with 195 characters present, inserting "abcdefgh" keeps only "abcde";
                // at 200 characters the insert is dropped entirely.
                if (docLen + strLen > EMAIL_NOTE_MAX_CHARS) {
                    int avail = EMAIL_NOTE_MAX_CHARS - docLen;
                    if (avail == 0) {
                        return;
                    }
                    str = str.substring(0, avail);
                }
            }
            fb.insertString(offs, str, attr);
        }

        public void remove(FilterBypass fb, int offs, int len)
            throws BadLocationException {
            fb.remove(offs, len);
        }

        public void replace(FilterBypass fb, int offs, int len,
                            String str, AttributeSet attr)
            throws BadLocationException {

	    if (str != null && str.length() > 0) {
                int docLen = fb.getDocument().getLength();
                int strLen = str.length();
                // The span being replaced counts as free room. Example: with 200 characters
                // present, replacing 3 of them with 10 characters leaves room for 3, so only the
                // first 3 are used.
                if (docLen - len + strLen > EMAIL_NOTE_MAX_CHARS) {
                    int avail = EMAIL_NOTE_MAX_CHARS - docLen + len;
                    if (avail == 0) {
                        return;
                    }
                    str = str.substring(0, avail);
                }
            }
            fb.replace(offs, len, str, attr);
        }
    }

    /**
     * Email printer for the patron: the address is kept in the patron address field, with a fixed
     * description, user type "u", 80 columns, 60 lines and printer ID "-1".
     */
    static class Patron extends EmailPrinter {
        Patron(int nID, Printer p) {
            super(nID,
                  p.getServerID(),
                  p.getDeviceType(),
                  milstring.getInstance().getString(
                                  "Email to Patron"),
                  "u", 80, 60,
                  "-1");
        }

        public String getEmailAddress(milprinter mp) {
            return mp.getEmailPatronAddress();
        }

        public void setEmailAddress(milprinter mp, String s) {
            mp.setEmailPatronAddress(s);
        }

        /**
         * Skips the selection dialog; the address is handled in print through verifyEmailAddress.
         */
        public boolean select(milprinter mp, Doc doc, boolean check) {
            return true;
        }

        /**
         * Sends when the address is confirmed. Otherwise verifyEmailAddress has already opened
         * printer selection. If mp now holds a different printer, the document is printed there,
         * mp is switched back to this patron printer, the note is cleared, and true is returned.
         * If the printer is unchanged, the user cancelled and false is returned.
         */
        public boolean print(milprinter mp, Doc doc) {
            if (verifyEmailAddress(mp, doc)) {
                return super.print(mp, doc);
            }
            Printer p = mp.getPrinter();
            if (p != this) {            // if user did not cancel
                mp.print(doc, false);
                mp.setPrinter(this, false);
                mp.setEmailNote(null);
                return true;
            }
            return false;
        }

        /**
         * nResponse stays -1 unless an address is entered at the prompt (treated as 0) or the user
         * answers the send question. Any outcome other than 0 with a usable address opens printer
         * selection for the document and returns false; otherwise this printer is set on mp and
         * true is returned.
         */
        private boolean verifyEmailAddress(milprinter mp, Doc doc) {
            int nResponse = -1;
            String emailAddr = getEmailAddress(mp);
            if (StringUtils.isEmptyOrNone(emailAddr)) {
                emailAddr = askForEmail(mp.getParent(), "Change Printer");
                if (!StringUtils.isEmptyOrNone(emailAddr)) {
                    setEmailAddress(mp, emailAddr);
                    nResponse = 0;       // Yes (send)
                }
            } else {
                nResponse = askSendEmailOrNot(mp.getParent(),
                    emailAddr, "No; Change Printer");
            }
            // Re-reads the stored address, since the prompt may have stored a new one.
            emailAddr = getEmailAddress(mp);
            boolean accept;
            if (StringUtils.isEmptyOrNone(emailAddr) || nResponse != 0) {
                mp.selectForDocument(doc, false, false);
                accept = false;
            } else {
                mp.setPrinter(this);
                accept = true;
            }
            return accept;
        }
    }
}
