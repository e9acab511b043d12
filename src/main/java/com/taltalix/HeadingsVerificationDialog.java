/*
 * Shows the heading the user entered next to a heading taken from an index record in a modal
 * dialog, and lets the user overwrite the field with the index heading, optionally joined with the
 * user's extended information. The constructor builds a DialogPanel, which reads the chosen field
 * from the index record and fills a read-only text area. For an authority record whose chosen
 * field has a tag not starting with 1 or 2, the panel swaps in a 1XX/2XX field instead. OK writes
 * the new content into the field, hides the dialog and fires HEADING_CHANGED, while View opens the
 * index record in a read-only viewer. Static helpers classify records and tags and pick the label
 * text.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class HeadingsVerificationDialog extends iiidialog {
    /**
     * Event code fired by OK only after the field content has been overwritten, so listeners see
     * the new value.
     */
    public static final int HEADING_CHANGED = 1;

    static public final milstring ms = milstring.getInstance();

    private iiipanel m_Panel;

    /**
     * fldRec owns fld, the field being edited; rec is the index record; sIndexField names the
     * field in rec whose heading is offered.
     */
    public HeadingsVerificationDialog(Container parent, WorkRec fldRec, VarField fld, WorkRec rec, String sIndexField) {
        super(iiiframe.getIiipanelParent(parent), milstring.getInstance().getString("Verify Heading"), true);

        m_Panel = new DialogPanel(fldRec, fld, rec, sIndexField);

        setWorkPanel(m_Panel);

        setSize(550, 400);
        MilActions.addCloseDialogAction(m_Panel, this);
    }

    /**
     * True when the record's type equals AUTHORITY.
     */
    public static boolean isAuth(WorkRec rec) {
        return rec.getRecordID().getRecordType().equals(RecordType.AUTHORITY);
    }

    /**
     * Tests only the first character of the tag's string form, e.g. tag 245 gives "245" and so
     * true.
     */
    public static boolean is2XX(VarField fld) {
        return String.valueOf(fld.getMARCTag()).charAt(0) == '2';
    }

    /**
     * For authority records any tag whose first character is neither 1 nor 2 is invalid, e.g. a
     * tag starting with 4; records of other types never report an invalid field.
     */
    public static boolean isInvalidAuthField(WorkRec rec, VarField fld) {
        if (rec.getRecordID().getRecordType().equals(RecordType.AUTHORITY)) {
            return String.valueOf(fld.getMARCTag()).charAt(0) != '1' && String.valueOf(fld.getMARCTag()).charAt(0) != '2';
        } else {
            return false;
        }
    }

    /**
     * When the MARC type is 'u' a 2XX field is tried first; if there is none, or the type differs,
     * the 1XX,2XX selector decides, and its result may be null.
     */
    public static VarField getValidAuthField(WorkRec rec) {
        if (FieldUtils.getMARCType(rec) == 'u') {
            FieldSelector.MARCFieldSelector selector = FieldSelector.MARCFieldSelector.getMARCFields("2XX");
            VarField fld = selector.getVarField(rec);
            if (fld != null)
                return fld;
        }
        FieldSelector.MARCFieldSelector selector = FieldSelector.MARCFieldSelector.getMARCFields("1XX,2XX");
        return selector.getVarField(rec);
    }

    /**
     * MARC fields show tag, both indicators, a space and the content, e.g. tag "100" with
     * indicators '1' and ' ' gives "1001  Smith"; the content getters in the text area drop the
     * first six characters of this form.
     */
    public static String getDisplayForm(VarField fld) {
        String sSelected;
        if (fld.isMARC()) {
            sSelected = FieldUtils.getMARCTagStr(fld.getMARCTag()) + fld.getMARCIndicator1() + fld.getMARCIndicator2() + " " + fld.getContent();
        } else {
            sSelected = fld.getContent();
        }
        return sSelected;
    }

    /**
     * Builds the choice UI from the edited field and the index record, and applies the user's
     * choice back to the edited field.
     */
    public class DialogPanel extends iiipanel implements ActionListener {
        private HeadingsVerifcationTextArea m_TextArea;

        private JButton m_OKBtn = computil.getJButton("&OK", null, true);
        private JButton m_CancelBtn = computil.getJButton("&Cancel", null, true);
        private JButton m_ViewBtn = computil.getJButton("&View", null, true);

        /**
         * The two radio buttons are shown only when a distinct extended heading exists; otherwise
         * m_Label shows the single outcome.
         */
        private JRadioButton m_UseSelectedExtendedRb;
        private JRadioButton m_UseSelectedRb;
        private JLabel m_Label;

        // references
        private WorkRec im_fldRec;
        private VarField im_fld;
        private WorkRec im_rec;

        /**
         * Together these two flags decide in pack whether the radio choice or the plain label is
         * laid out.
         */
        private boolean m_bHasExtended;
        private boolean m_bExtendedDiffersFromSelected;
        private boolean m_bHasCorrect;

        public DialogPanel(WorkRec fldRec, VarField fld, WorkRec rec, String sIndexField) {
            super();
            m_OKBtn.addActionListener(this);
            m_CancelBtn.addActionListener(this);
            m_ViewBtn.addActionListener(this);

            im_fldRec = fldRec;
            im_fld = fld;
            im_rec = rec;

            // Accepting a heading writes to fld, so OK starts enabled only while the owning record
            // is locked.
            m_OKBtn.setEnabled(im_fldRec.isLocked());

            m_TextArea = new HeadingsVerifcationTextArea(im_rec);

            m_bHasExtended = HeadingsVerifier.hasExtendedInfo(fld);
            m_TextArea.setYourHeading(getDisplayForm(fld));

            // get the selected field
            VarField selectedField = FieldUtils.getField(rec, sIndexField);
            // On this path the radio buttons are never created; clearing the flags makes pack take
            // the label branch, and the disabled OK keeps actionPerformed from reading them.
            if (selectedField == null) {
                String sSubtitle = milstring.getInstance().getString("Invalid Index Entry");
                m_Label = computil.getJLabel(sSubtitle);

                m_OKBtn.setEnabled(false); // cannot accept an invalid entry as a heading -- one must override

                m_bHasExtended = false; // and prevent the user from picking (invalid index entry) as a "correct" heading
                // so the UI won't allow the user to choose invalid entries
                m_bExtendedDiffersFromSelected = false;
                pack();
                return;
            } else if (isInvalidAuthField(rec, selectedField)) {
                m_TextArea.setInvalidHeading(getDisplayForm(selectedField));

                selectedField = getValidAuthField(rec);
                m_bHasCorrect = true;

                m_UseSelectedExtendedRb = computil.getJRadioButton(getButtonLabel(true, is2XX(selectedField), false, true));
                m_UseSelectedRb = computil.getJRadioButton(getButtonLabel(true, is2XX(selectedField), false, false));
                m_Label = computil.getJLabel(getButtonLabel(true, is2XX(selectedField), false, false));
            } else {
                String sSelected = getDisplayForm(selectedField);

                m_TextArea.setSelectedMARC(selectedField.isMARC());

                m_UseSelectedExtendedRb = computil.getJRadioButton(getButtonLabel(isAuth(rec), is2XX(selectedField), true, true));
                m_UseSelectedRb = computil.getJRadioButton(getButtonLabel(isAuth(rec), is2XX(selectedField), true, false));

                m_Label = computil.getJLabel(getButtonLabel(isAuth(rec), is2XX(selectedField), true, false));
            }

            String sSelected = getDisplayForm(selectedField);

            m_TextArea.setSelectedMARC(selectedField.isMARC());

            m_TextArea.setSelectedHeading(sSelected);
            // If the index heading already equals the user's heading, no extended variant is
            // offered.
            m_bExtendedDiffersFromSelected = !sSelected.equals(getDisplayForm(fld));

            // The extended variant is the base part of the index field followed by the extended
            // part of the user's field.
            if (m_bHasExtended && m_bExtendedDiffersFromSelected)
                m_TextArea.setExtendedHeading(HeadingsVerifier.getBaseInfo(selectedField) + HeadingsVerifier.getExtendedInfo(fld));

            // Grouping makes the two radio buttons mutually exclusive.
            ButtonGroup bg = new ButtonGroup();

            bg.add(m_UseSelectedExtendedRb);
            bg.add(m_UseSelectedRb);

            pack();
        }

        public Component getDefaultFocusComponent() {
            return m_OKBtn;
        }

        /**
         * Lays out the scrolling text area in the centre and, at the bottom, the choice row above
         * the OK, Cancel and View buttons.
         */
        public void pack() {
            setLayout(new BorderLayout());
            JPanel centerPanel = new JPanel(new BorderLayout());
            JScrollPane scrollPane = new JScrollPane(m_TextArea);
            scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            centerPanel.add(scrollPane, BorderLayout.CENTER);

            JPanel choicePanel = new JPanel(new stacklayout(5));
            if (m_bHasExtended && m_bExtendedDiffersFromSelected) {
                choicePanel.add(m_UseSelectedRb);
                choicePanel.add(m_UseSelectedExtendedRb);
                // The plain index heading is the default choice.
                m_UseSelectedRb.setSelected(true);
            } else {
                choicePanel.add(m_Label);
            }

            JPanel buttonPanel = new JPanel();

            buttonPanel.add(m_OKBtn);
            buttonPanel.add(m_CancelBtn);
            buttonPanel.add(m_ViewBtn);

            JPanel bottomPanel = new JPanel(new stacklayout(10));

            bottomPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            bottomPanel.add(choicePanel);
            bottomPanel.add(buttonPanel);

            add(centerPanel, BorderLayout.CENTER);
            add(bottomPanel, BorderLayout.SOUTH);
        }

        public void actionPerformed(ActionEvent ae) {
            Object source = ae.getSource();

            if (source == m_OKBtn) {

                // Extended content is used only when its radio button is selected; when only the
                // label was shown that button is never selected, so the plain heading is written.
                if (m_UseSelectedExtendedRb.isSelected()) {
                    FieldUtils.setContent(im_fld, m_TextArea.getExtendedHeadingContent());
                } else { // as default
                    FieldUtils.setContent(im_fld, m_TextArea.getSelectedHeadingContent());
                }

                HeadingsVerificationDialog.this.hide();

                fireIIIEvent(HEADING_CHANGED);
            } else if (source == m_CancelBtn) {
                HeadingsVerificationDialog.this.hide();
            } else if (source == m_ViewBtn) {
                // Opens the index record read-only: browsing, editing, creation, summary, media
                // and resource views are off, and the verifyHeadings toolbar action is hidden in
                // the viewer.
                ShowRecord showRecord = new ShowRecord();
                showRecord.setAllowBrowse(false);
                showRecord.getILSModel().enableAllowEdit(false);
                showRecord.getILSModel().enableAllowView(true);
                showRecord.getILSModel().getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, false);
                showRecord.getILSModel().getPolicy().setViewAllowed(ILSModel.RESOURCE_VIEW, false);
                showRecord.getILSModel().getPolicy().setPreferredParentView(ILSModel.VIEW_VIEW);
                showRecord.getILSModel().enableAllowSummary(false);
                showRecord.getILSModel().setAllowEditAny(false);
                showRecord.getILSModel().setAllowCreateAny(false);
                showRecord.getILSModel().getPolicy().setHideToolBarAction("verifyHeadings", true);

                showRecord.showDialog(this, im_rec, "Record");
            }
        }
    }

    /**
     * Read-only, word-wrapped text that lists the headings under fixed captions and returns their
     * content without the MARC prefix.
     */
    public static class HeadingsVerifcationTextArea extends JTextArea {
        /**
         * Captions are localized once, when the class is initialized.
         */
        static final String sSelectedIndex = ms.getString("selected from the index is:");
        static final String sCorrectIndex = ms.getString("from the index is:");
        static final String sExtendedIndexInfo = ms.getString("selected from the index with your extended information is:");
        static final String sExtendedInfo = ms.getString("in selected record with your extended info is:");

        // fields
        private String im_sYourHeading = null;
        /**
         * A heading left null is omitted from the text.
         */
        private String im_sSelectedHeading = null;
        private String im_sInvalidHeading = null;
        private String im_sExtendedHeading = null;

        private WorkRec im_textRec;
        /**
         * Set by the panel from the index field; decides whether the content getters strip the
         * six-character MARC prefix.
         */
        private boolean im_bSelectedMARC;

        public HeadingsVerifcationTextArea(WorkRec rec) {
            super();

            im_textRec = rec;

            setLineWrap(true);
            setWrapStyleWord(true);
            setEditable(false);

            setMargin(new Insets(5, 5, 5, 5));
        }

        /**
         * Rebuilds the whole text in a fixed order (your, invalid, selected, extended heading) and
         * scrolls back to the top.
         */
        public void refresh() {
            setText("");

            if (im_sYourHeading != null) {
                append(milstring.getInstance().getString("Your heading is:") + "\n");
                append(im_sYourHeading + "\n\n");
            }

            if (im_sInvalidHeading != null) {
                append(getDisplayString(im_textRec, im_sInvalidHeading) + sSelectedIndex + "\n");
                append(im_sInvalidHeading + "\n\n");
            }

            if (im_sSelectedHeading != null) {

                // When an invalid heading is listed above, the substituted heading gets the "from
                // the index is" caption instead of "selected from the index is".
                if (im_sInvalidHeading == null)
                    append(getDisplayString(im_textRec, im_sSelectedHeading) + sSelectedIndex + "\n");
                else
                    append(getDisplayString(im_textRec, im_sSelectedHeading) + sCorrectIndex + "\n");
                append(im_sSelectedHeading + "\n\n");
            }

            if (im_sExtendedHeading != null) {
                // The caption prefix is taken from the selected heading, whose tag also starts the
                // extended heading.
                append(getDisplayString(im_textRec, im_sSelectedHeading) +
                        (im_textRec.getRecordID().getRecordType().equals(RecordType.AUTHORITY) ? sExtendedIndexInfo : sExtendedInfo) + "\n");

                append(im_sExtendedHeading + "\n\n");
            }

            setCaretPosition(0);
        }

        public void setSelectedMARC(boolean b) {
            im_bSelectedMARC = b;
        }

        public boolean isSelectedMARC() {
            return im_bSelectedMARC;
        }

        public String getYourHeading() {
            return im_sYourHeading;
        }

        public void setYourHeading(String sHeading) {
            im_sYourHeading = sHeading;
            refresh();
        }

        public String getSelectedHeading() {
            return im_sSelectedHeading;
        }

        /**
         * E.g. "1001  Smith" with the MARC flag set returns "Smith".
         */
        public String getSelectedHeadingContent() {
            if (isSelectedMARC()) {
                return getSelectedHeading().substring(6);
            } else {
                return getSelectedHeading();
            }
        }

        public void setSelectedHeading(String sHeading) {
            im_sSelectedHeading = sHeading;
            refresh();
        }

        /**
         * Unlike the other setters this does not refresh; the panel calls setSelectedHeading right
         * after, which redraws.
         */
        public void setInvalidHeading(String sHeading) {
            im_sInvalidHeading = sHeading;
        }

        public String getExtendedHeading() {
            return im_sExtendedHeading;
        }

        /**
         * Strips the same prefix as the selected heading, since the extended form begins with the
         * selected field's base part.
         */
        public String getExtendedHeadingContent() {
            if (isSelectedMARC()) {
                return getExtendedHeading().substring(6);
            } else {
                return getExtendedHeading();
            }
        }

        public void setExtendedHeading(String sHeading) {
            im_sExtendedHeading = sHeading;
            refresh();
        }

    }

    /**
     * Label texts for the choice controls; getButtonLabel picks among them.
     */
    public static String hs = "Use heading selected from the index";
    public static String hse = "Use heading selected from the index with your extended information";

    public static String h1s = "Use 1XX heading selected from the index";
    public static String h1se = "Use 1XX heading selected from the index with your extended information";
    public static String h1 = "Use 1XX heading from the index";
    public static String h1e = "Use 1XX heading from the index with your extended information";

    public static String h2s = "Use 2XX heading selected from the index";
    public static String h2se = "Use 2XX heading selected from the index with your extended information";
    public static String h2 = "Use 2XX heading from the index";
    public static String h2e = "Use 2XX heading from the index with your extended information";

    /**
     * Non-authority records ignore tag and selection; e.g. authority, 2XX, selected, extended
     * gives h2se.
     */
    public static String getButtonLabel(boolean bIsAuth, boolean bIs2XX, boolean bIsSelected, boolean bHasExtended) {
        if (bIsAuth)
            return getButtonLabelAuth(bIs2XX, bIsSelected, bHasExtended);
        else
            return bHasExtended ? hse : hs;
    }

    public static String getButtonLabelAuth(boolean bIs2XX, boolean bIsSelected, boolean bHasExtended) {
        if (bIs2XX)
            return getButtonLabelAuth2XX(bIsSelected, bHasExtended);
        else if (bIsSelected)
            return bHasExtended ? h1se : h1s;
        else
            return bHasExtended ? h1e : h1;
    }

    public static String getButtonLabelAuth2XX(boolean bIsSelected, boolean bHasExtended) {
        if (bIsSelected)
            return bHasExtended ? h2se : h2s;
        else
            return bHasExtended ? h2e : h2;
    }

    /**
     * Authority records get the heading's first character plus "XX heading ", e.g. a heading
     * starting "245" gives "2XX heading "; for authority records sFld must not be empty.
     */
    private static String getDisplayString(WorkRec record, String sFld) {
        if (record.getRecordID().getRecordType().equals(RecordType.AUTHORITY)) {
            return sFld.charAt(0) + "XX " + milstring.getInstance().getString("heading") + " ";
        } else {
            return milstring.getInstance().getString("Heading") + " ";
        }
    }
}
