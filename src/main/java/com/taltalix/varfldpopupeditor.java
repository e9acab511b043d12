/*
 * Runs a popup dialog that edits one variable-length field of a record, or inserts a new one, on
 * top of a host record editor. The public entry points all go through showDialog. It fills the tag
 * combo box, loads the field into the field editor, then sizes, places and shows the dialog, and
 * returns m_bResult once setVisible returns. Changing the tag box re-tags the field and, when
 * inserting into a record type that allows MARC, applies that tag's default MARC tag and
 * indicators. OK runs handleSubmit and Cancel runs handleCancel. When an EditFieldIterator is set,
 * each submit verifies the field and loads the next one into the same dialog rather than closing
 * it. All state lives in fields of one lazily created instance, so values that showDialog sets are
 * later read by the event handlers.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.FieldEditor;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.sierraweb.ui.SWCustomRenderedPopComboBox;
import com.taltalix.sierraweb.ui.SWFieldEditor;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import com.taltalix.text.AbstractRecordDocument;
import com.taltalix.text.ElementEditor;
import com.taltalix.text.ExpandableField;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;
import com.taltalix.text.NavigationFilter;
import com.taltalix.text.OrderISBNField;
import com.taltalix.text.PINField;
import com.taltalix.text.PhoneNumberContent;
import com.taltalix.text.RecordElement;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

/**
 * Acts as its own listener for the tag box, the field editor and both buttons. It is also the
 * RecordVerifier.Handler passed to RecordUtils.verifyRecord, so verification failures come back
 * through ignore and displayVerifyFailure.
 */
public class varfldpopupeditor extends iiipanel
        implements ActionListener, ItemListener, RecordVerifier.Handler {

    /**
     * The one instance handed out by getInstance. Fields below therefore carry state from one
     * dialog session into the next unless they are reset.
     */
    private static varfldpopupeditor m_instance;
    /**
     * Non-null only between the dialog's creation in showDialog and the cleanup after it closes.
     * busyCursor, the deferred focus requests and the close paths all test it.
     */
    private iiidialog m_dialog;
    private SierraPopComboBox m_tagField;
    private FieldEditor m_fieldEditor;
    /**
     * Record editor the dialog was opened over. handleSubmit inserts new fields into it, and it is
     * cleared when the dialog closes through submit or cancel.
     */
    private RecordEditor m_hostEditor;
    private JButton m_btnOK;
    private JButton m_btnCancel;
    /**
     * Set only for the duration of editFields. It switches the button labels, the verifier, the
     * focus target and whether submit closes the dialog or advances to the next field.
     */
    private EditFieldIterator m_fieldIterator;
    /**
     * Only read by FocusHandler, to give an OrderISBNField its parent record; null outside
     * editFields.
     */
    private ILSModel m_ilsModel;
    /**
     * True for inserts. It selects the dialog title wording, makes requestFocus start at the tag
     * box, and lets setFieldGroupTag apply default MARC data.
     */
    private boolean m_bInsert;
    /**
     * Value that showDialog returns: handleSubmit sets it true and handleCancel sets it false.
     */
    private boolean m_bResult;
    /**
     * True only while the deferred OK click queued by an Enter in the field editor is running, so
     * code reached from that click can tell an Enter submit from a button press.
     */
    private boolean m_bCRTriggeredSubmit = false;

    /**
     * Builds the layout: the tag box and the scrolled field editor share one grid row, with the OK
     * and Cancel buttons below. The web skin uses the SW field editor and wraps the tag box in a
     * panel with a 3-pixel top border.
     */
    private varfldpopupeditor() {
        super(new BorderLayout());

        m_tagField = createTagField();
        if (AppContext.isWebSkin()) {
            m_fieldEditor = createSWFieldEditor();
        }
        else {
            m_fieldEditor = createEditor();
        }
        configureEditor();

        m_btnOK = computil.getJButton("&OK");
        m_btnCancel = computil.getJButton("&Cancel");

        iiipanel container = new iiipanel(new BorderLayout());

        JPanel p = new JPanel(new GridBagLayout());
        if (AppContext.isWebSkin()) {
            JPanel panel = new JPanel();
            panel.add((Component)m_tagField);
            panel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
            p.add(panel,
                  new iiigbc(-1, 0, 1, 1, 0.0, 0.0,
                             18, 2));
        }
        else {
            p.add((Component)m_tagField,
                  new iiigbc(-1, 0, 1, 1, 0.0, 0.0,
                             18, 2));
        }
        p.add(new JScrollPane(m_fieldEditor.asComponent()),
                new iiigbc(-1, 0, 1, 1, 0.7, 1.0,
                    18, 1));
        container.add(p, BorderLayout.CENTER);

        p = new JPanel();
        p.add(m_btnOK);
        p.add(m_btnCancel);
        container.add(p, BorderLayout.SOUTH);

        add(container, BorderLayout.CENTER);

        // All five event sources report to this object. actionPerformed tells them apart by
        // comparing the event source, and item changes go to itemStateChanged.
        m_tagField.getComponent().addActionListener(this);
        m_tagField.getComponent().addItemListener(this);
        m_fieldEditor.addActionListener(this);
        m_btnOK.addActionListener(this);
        m_btnCancel.addActionListener(this);
    }

    /**
     * Creates the instance on the first call only. Every call, including later ones, resets the
     * session timed-out flag.
     */
    public static varfldpopupeditor getInstance() {
        if (m_instance == null) {
            m_instance = new varfldpopupeditor();
        }
        TimedOut.setSessionHasTimedOut(false);
        return m_instance;
    }

    /**
     * With the web skin, focus traversal keys are turned off on the combo box so that TAB reaches
     * the input map binding, which moves focus to the field editor. The desktop variant is a
     * non-editable PopComboBox.
     */
    protected SierraPopComboBox createTagField() {
        if (AppContext.isWebSkin()) {
            SWPopComboBox cb = new SWCustomRenderedPopComboBox();
            cb.setFocusTraversalKeysEnabled(false);
            cb.getActionMap().put("tab-action",
                                  new AbstractAction() {
                                      public void actionPerformed(ActionEvent e) {
                                          m_fieldEditor.asComponent().requestFocus();
                                      }
                                  });
            cb.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
              .put(KeyStroke.getKeyStroke("TAB"), "tab-action");
            cb.setQaID("AQARecordComboBox");
            return cb;
        }
        else {
            PopComboBox pcb = new PopComboBox();
            pcb.setEditable(false);
            return pcb;
        }
    }

    /**
     * The anonymous subclass keeps the dialog in step with the pane. Switching between MARC and
     * non-MARC form retitles the dialog, and expanding or collapsing a field resizes it. Both
     * overrides use m_dialog, so they assume the dialog is open.
     */
    protected FieldEditorPane createEditor() {
        FieldEditorPane editor =
                new FieldEditorPane() {
                    public void toggleMARC() {
                        VarField fld = (VarField)getField();
                        // The MARC state is captured before the toggle and getField is read again
                        // afterwards, because super.toggleMARC can put a different field object in
                        // the editor. The title changes only when the state really flipped.
                        boolean isMARC = fld != null && fld.isMARC();
                        super.toggleMARC();
                        fld = (VarField)getField();
                        if (fld != null && fld.isMARC() != isMARC) {
                            m_dialog.setTitle(
                                    getDialogTitle(fld, true, m_bInsert));
                        }
                    }

                    public int toggleExpand(ExpandableField expFld, int offs) {
                        int newOffs = super.toggleExpand(expFld, offs);
                        // A null argument takes the branch of ensureDialogSize that adjusts the
                        // size of an already-shown dialog.
                        ensureDialogSize(null);
                        return newOffs;
                    }
                };
        editor.setNavigationFilter(NavigationFilter.createOverwriteFilter());
        return editor;
    }

    protected SWFieldEditor createSWFieldEditor() {
        SWFieldEditor editor = new SWFieldEditor();
        editor.setAllowPopupMenu(true);
        return editor;
    }

    private void configureEditor() {
        m_fieldEditor.asComponent().addFocusListener(new FocusHandler());
    }

    /**
     * Opens a field's auxiliary editor the first time the field editor gains focus while showing a
     * PIN or order ISBN field. The work is posted with invokeLater so it runs after the focus
     * event has finished.
     */
    private class FocusHandler extends FocusAdapter implements Runnable {

        private RecordElement lastElem;

        @Override public void focusGained(FocusEvent e) {
            // Compared by identity: refocusing the same field element does nothing, so the
            // auxiliary editor opens only once per field.
            if (lastElem == m_fieldEditor.getField()) {
                return;
            }
            lastElem = m_fieldEditor.getField();
            if (lastElem instanceof PINField ||
                    lastElem instanceof OrderISBNField) {
                SwingUtilities.invokeLater(this);
            }
        }

        public void run() {
            if (lastElem instanceof PINField) {
                ElementEditor auxEdit = lastElem.getAuxiliaryEditor();
                auxEdit.edit(m_fieldEditor);
            }
            else if (lastElem instanceof OrderISBNField) {
                // The parent record is only available during editFields; otherwise m_ilsModel is
                // null and the ISBN field keeps whatever parent it already had.
                if (m_ilsModel != null) {
                    ((OrderISBNField)lastElem)
                        .setParentRecord(m_ilsModel.getParentRecord());
                }
                ElementEditor auxEdit = lastElem.getAuxiliaryEditor();
                auxEdit.edit(m_fieldEditor);
            }
        }
    }

    /**
     * For a plain insert, focus starts at the tag box so the user picks the field type first. In
     * every other case it goes to the field editor. The web skin defers the request to the event
     * queue.
     */
    @Override public void requestFocus() {
        if (m_bInsert && m_fieldIterator == null) {
            if (AppContext.isWebSkin()) {
                SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                ((Component)m_tagField).requestFocus();
                            }
                        });
            }
            else {
                ((Component)m_tagField).requestFocus();
            }
        }
        else {
            m_fieldEditor.asComponent().requestFocus();
        }
    }

    /**
     * Loads spec into the field editor. A VarField is edited directly, and any other spec is built
     * against the host record's document. For the placeholder tag '?' it applies the currently
     * selected tag and, when MARC is allowed and visible, the default MARC tag. That tag is padded
     * to five characters, and its first three characters are parsed as the tag number while the
     * next two become the indicators. For example, a default "100" pads to "100  ", giving tag 100
     * with both indicators blank.
     */
    private void setField(RecordEditor editor, FieldSpec.Var spec) {
        if (spec instanceof VarField) {
            m_fieldEditor.setField((VarField)spec);
            if (spec.getTag() == '?') { // inserting new field
                String sTag = m_tagField.getSelectedCode();
                m_fieldEditor.setFieldGroupTag(sTag.charAt(0));
                // Read back after setFieldGroupTag, because the editor may now hold a different
                // field object.
                VarField field = (VarField)m_fieldEditor.getField();
                RecordType rectype = field.getRecordType();
                if (editoptions.sharedInstance().getRecsCanMarc(rectype) &&
                        m_fieldEditor.isMARCVisible() &&
                        field.isMARC()) {
                    MARCField marcFld = (MARCField)field;
                    String sMARC =
                            varflds.getDefaultMARCTag(field.getRecordType(),
                                                      sTag);
                    if (sMARC.length() < 5) {
                        int len = 5 - sMARC.length();
                        StringBuffer buf = new StringBuffer(5);
                        buf.append(sMARC);
                        for (int i = 0; i < len; i++) {
                            buf.append(' ');
                        }
                        sMARC = buf.toString();
                    }
                    try {
                        FieldUtils.setMARCTag(marcFld,
                                              Integer.parseInt(sMARC.substring(0, 3)));
                        // Fetched again because setting the MARC tag can replace the field held by
                        // the editor, and the indicators must go on the current one.
                        marcFld = (MARCField)m_fieldEditor.getField();
                        FieldUtils.setMARCIndicator1(marcFld, sMARC.charAt(3));
                        FieldUtils.setMARCIndicator2(marcFld, sMARC.charAt(4));
                    } catch (NumberFormatException nfe) {
                    }
                }
            }
        }
        else {
            WorkRec rec = editor.getRecord();
            m_fieldEditor.setField(spec, rec.getDocument());
        }

        // In iterator mode the iterator may decorate each field as it is loaded, both on the first
        // show and in setNextField.
        VarField fld = (VarField)m_fieldEditor.getField();
        if (m_fieldIterator != null && fld != null) {
            m_fieldIterator.decorate(this, fld);
        }

        // Desktop pane: the caret goes to the start of the subfields when that offset lies inside
        // the document, or else to the visible end. The caret placement must happen before focus
        // is transferred.
        if (m_fieldEditor instanceof FieldEditorPane) {
            RecordElement subfields = fld != null ? fld.getSubfields() : null;
            if (subfields != null) {
                int pos = subfields.getStartOffset();
                if (pos <= m_fieldEditor.getDocument().getLength()) {
                    m_fieldEditor.setCaretPosition(pos);
                }
            }
            else {
                m_fieldEditor
                    .setCaretPosition(
                        ((FieldEditorPane)m_fieldEditor).getVisibleEnd());
            }
            m_fieldEditor.asComponent().transferFocus();
        }
        else if (AppContext.isWebSkin()) {
            // The web skin instead selects the whole content so that typing replaces it.
            m_fieldEditor.selectAllForOverwrite();
        }
    }
    /**
     * Reuses the open dialog for the next iterator field. It reloads the tag box and the field,
     * reattaches this panel, retitles the dialog as an insert, resizes it and refocuses. When
     * there is no host editor, the title is built as if MARC were visible.
     */
    private void setNextField(VarField fld) {
        setTagField(null, fld);
        setField(null, fld);
        if (m_dialog != null) {
            m_dialog.setIiipanel(this);
            m_dialog.setTitle(
                    getDialogTitle(fld,
                                   m_hostEditor == null
                                   || m_hostEditor.isMARCVisible(),
                                   true));
            ensureDialogSize(null);
            requestFocus();
        }
    }

    /**
     * Picks the record type (BIB by default, then the field's own type, or else the host record's
     * type) and styles the tag box like the host editor. It then loads that type's editable-field
     * model and selects the entry for spec's tag. Returns spec, which is newly built when null was
     * passed.
     */
    private FieldSpec.Var setTagField(RecordEditor editor, FieldSpec.Var spec) {
        RecordType rectype = RecordType.BIB;
        if (editor != null) {
            m_tagField.displayCodeDesc();
        }
        if (spec instanceof VarField) {
            rectype = ((VarField)spec).getRecordType();
        }
        else if (editor != null) {
            if (AppContext.isWebSkin()) {
                // Web skin: a bold 12-point font with an empty family name. The style strings are
                // derived from it, so here they come out as "Plain" for italic and "Bold" for
                // weight.
                Font f = new Font("", Font.BOLD , 12);
                AppContext.setFont((SWPopComboBox)m_tagField,
                                   f.getName(),
                                   Integer.toString(f.getSize()),
                                   f.isItalic() ? "Italic" : "Plain",
                                   (f.getStyle() == Font.BOLD ||
                                           f.getStyle() == (Font.BOLD | Font.ITALIC))
                                           ? "Bold" : "Plain");
            }
            else {
                // Desktop: the tag box editor takes the font of the host document's "default"
                // style, when that document is a StyledDocument.
                Document doc = editor.getDocument();
                if (doc instanceof StyledDocument) {
                    StyledDocument sdoc = (StyledDocument)doc;
                    Style style = sdoc.getStyle("default");
                    Font f = sdoc.getFont(style);
                    ((PopComboBox)m_tagField).getEditor().getEditorComponent().setFont(f);
                }
            }
            WorkRec rec = editor.getRecord();
            if (rec != null) {
                rectype = rec.getRecordType();
            }
        }
        PopModel tagModel =
                editoptions.sharedInstance().getEditableFields(rectype);
        String sTag;
        int index;
        // With no spec, the first editable tag is used. When MARC is allowed and visible, its
        // default MARC tag is appended before the spec is built, so a code "a" and a default "100"
        // become "a100".
        if (spec == null) { // inserting new field
            sTag = tagModel.getEntry(0).getCode();
            if (editoptions.sharedInstance().getRecsCanMarc(rectype) &&
                    editor.isMARCVisible()) {
                StringBuffer buf = new StringBuffer(6);
                buf.append(sTag);
                buf.append(varflds.getDefaultMARCTag(rectype, sTag));
                spec = FieldSpecFactory.getVar(buf.toString());
            }
            else {
                spec = FieldSpecFactory.getVar(sTag);
            }
            index = 0;
        }
        else if (spec.getTag() == '?') { // inserting new field
            sTag = tagModel.getEntry(0).getCode();
            index = 0;
        }
        else {
            sTag = String.valueOf(spec.getTag());
            index = tagModel.getIndexOf(sTag);
        }

        // The field's tag is not in the editable model, so a new model is built with that tag
        // first, followed by every editable entry. Index 0 then keeps the field's own tag shown.
        if (index < 0) {
            DefaultPopModel model = new DefaultPopModel();
            model.add(new DefaultPopModel.Entry(sTag, varflds.getName(rectype, sTag)));
            Iterator i = tagModel.iterator();
            while (i.hasNext()) {
                model.add((PopModel.Entry)i.next());
            }
            tagModel = model;
            index = 0;
        }

        m_tagField.setPopModel(tagModel, index);

        return spec;
    }

    /**
     * Runs when the tag box selection changes. It always re-tags the field, then returns early
     * unless the field exists, its record type allows MARC, this is an insert and MARC is visible.
     * Past those checks, a non-blank default MARC tag that does not start with "000" is written
     * into the field, which is toggled to MARC form first if needed. Any other default clears the
     * MARC tag and indicators of a MARC field and toggles it back to non-MARC.
     */
    private void setFieldGroupTag(char tag) {
        m_fieldEditor.setFieldGroupTag(tag);
        VarField field = (VarField)m_fieldEditor.getField();
        if (field == null) {
            return;
        }
        RecordType rectype = field.getRecordType();
        if (!editoptions.sharedInstance().getRecsCanMarc(rectype)) {
            return;
        }
        // Editing an existing field never changes its MARC data when the tag changes.
        if (!m_bInsert) {
            return;
        }
        if (!m_fieldEditor.isMARCVisible()) {
            return;
        }
        String sMARCTag = varflds.getDefaultMARCTag(rectype, String.valueOf(tag));
        if (sMARCTag.length() < 5) {
            StringBuffer buf = new StringBuffer(5);
            buf.append(sMARCTag);
            int cnt = 5 - sMARCTag.length();
            for (int i = 0; i < cnt; i++) {
                buf.append(' ');
            }
            sMARCTag = buf.toString();
        }

        // After padding, an empty default becomes five spaces and trims to empty, so it counts as
        // non-MARC, and so does "000" followed by indicators.
        boolean isMARC =
                sMARCTag.trim().length() > 0 && !sMARCTag.startsWith("000");
        if (isMARC) {
            MARCField mfld;
            if (field.isMARC()) {
                mfld = (MARCField)field;
            }
            else {
                // The cast relies on toggleMARC leaving a MARCField in the editor, since field was
                // not MARC before the toggle.
                m_fieldEditor.toggleMARC();
                mfld = (MARCField)m_fieldEditor.getField();
            }
            try {
                FieldUtils.setMARCTag(mfld,
                                      Integer.parseInt(sMARCTag.substring(0, 3)));
                mfld = (MARCField)m_fieldEditor.getField();
                FieldUtils.setMARCIndicator1(mfld, sMARCTag.charAt(3));
                FieldUtils.setMARCIndicator2(mfld, sMARCTag.charAt(4));
            } catch (NumberFormatException nfe) {
            }
        }
        else if (field.isMARC()) {
            // The indicators and tag are emptied before the toggle back to non-MARC form, and a
            // missing element is skipped.
            try {
                RecordElement elem;
                if ((elem = field.getMARCIndicator2Element()) != null) {
                    elem.setText("");
                }
                if ((elem = field.getMARCIndicator1Element()) != null) {
                    elem.setText("");
                }
                if ((elem = field.getMARCTagElement()) != null) {
                    elem.setText("");
                }
            } catch (BadLocationException exc) {
            }
            m_fieldEditor.toggleMARC();
        }
    }

    /**
     * Core of the edit, insert and editFields entry points. It records the mode and host, creates
     * the dialog, fills the tag box and field, then titles, sizes and places the dialog before
     * showing it. Returns m_bResult as left by handleSubmit or handleCancel.
     */
    private boolean showDialog(RecordEditor editor,
                               FieldSpec.Var spec,
                               boolean insert) {
        m_bInsert = insert;
        m_hostEditor = editor;

        m_dialog =
                iiidialog.createOrFail(this, editor.asComponent(), null, true);

        // setTagField must run first: it builds the spec when null was passed, and it selects the
        // tag that setField reads for the '?' placeholder.
        spec = setTagField(editor, spec);
        setField(editor, spec);
        m_dialog.setTitle(
                getDialogTitle(spec, editor.isMARCVisible(), m_bInsert));
        // Passing the host component sizes the dialog for a first showing and makes it at least as
        // wide as the host.
        ensureDialogSize(editor.asComponent());
        m_dialog.setCentered(false);
        // The dialog's left edge lines up with the host editor, and its top is moved down by the
        // dialog's own height. Negative coordinates are clamped to 0 only when a single screen
        // exists, since with several monitors a negative position can be on screen.
        if (editor.asComponent().isShowing()) {
            int topx = editor.asComponent().getLocationOnScreen().x;
            int topy = editor.asComponent().getLocationOnScreen().y;
            topy += m_dialog.size().height;
            if (topx < 0 || topy < 0) {
                GraphicsDevice[] devices =
                        GraphicsEnvironment.getLocalGraphicsEnvironment()
                                .getScreenDevices();
                if (devices.length == 1) {
                    topx = Math.max(0, topx);
                    topy = Math.max(0, topy);
                }
            }
            m_dialog.setLocation(topx, topy);
        }

        // The deferred focus request and the cleanup after closing both synchronize on this lock
        // and test m_dialog, so a late focus request does nothing once the dialog is gone.
        final Object lockObject = new Object();
        if (AppContext.isWebSkin()) {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            synchronized (lockObject) {
                                if (m_dialog != null) {
                                    requestFocus();
                                }
                            }
                        }
                    });
        }
        else {
            // The desktop skin waits 250 ms on a background thread before posting the focus
            // request to the event thread.
            new Thread() {
                public void run() {
                    try {
                        sleep(250);
                    } catch (Exception e) {
                    }
                    SwingUtilities.invokeLater(
                            new Runnable() {
                                public void run() {
                                    synchronized (lockObject) {
                                        if (m_dialog != null) {
                                            requestFocus();
                                        }
                                    }
                                }
                            });
                }
            }.start();
        }

        try {
            // The host is marked as behind the dialog only while it shows; the finally block
            // resets it even if showing throws.
            editor.setBehindDialog(true);
            AppContext.logToAjaxSwing(m_dialog,
                    "Showing var field dialog");
            VarField fld =
                    (VarField)m_fieldEditor.getField();
            if (fld != null) {
                // PIN field contents are logged as "****", before and after the dialog, instead of
                // their value.
                AppContext.logToAjaxSwing(this,
                        String.format("field value before showing dialog: [%s]",
                                fld instanceof PINField ? "****" : fld.getContent()));
            }
            m_dialog.setVisible(true);
            fld =
                    (VarField)m_fieldEditor.getField();
            if (fld != null) {
                AppContext.logToAjaxSwing(this,
                        String.format("field value after showing dialog: [%s]",
                                fld instanceof PINField ? "****" : fld.getContent()));
            }
            AppContext.logToAjaxSwing(m_dialog,
                    "Done showing var field dialog");
        }
        finally {
            editor.setBehindDialog(false);
        }
        synchronized (lockObject) {
            // Detaches this panel and clears m_dialog under the lock, which ends any pending focus
            // request.
            m_dialog.setIiipanel(null);
            m_dialog = null;
        }

        return m_bResult;
    }

    /**
     * With a host component (first showing): packs the dialog and, when the field editor has never
     * been laid out (height 0), widens it to at least the host's width. The height comes from the
     * preferred size, with the editor's top and bottom insets plus 1 added when the editor is
     * narrower than its preferred width. The width becomes the host's width with the web skin, or
     * whenever the dialog is narrower. Without a component, only the width correction and the
     * preferred height below apply.
     */
    private void ensureDialogSize(JComponent editor) {
        if (editor != null) {
            boolean firstTime =
                    m_fieldEditor.asComponent().getSize().height == 0;
            m_dialog.pack();
            Dimension size = m_dialog.getSize();
            if (firstTime) {
                Dimension d = m_fieldEditor.asComponent().getSize();
                d.width = Math.max(d.width, editor.getSize().width);
                m_fieldEditor.asComponent().setSize(d);
                if (AppContext.isWebSkin()) {
                    m_dialog.pack();
                }
            }
            size.height = m_dialog.getPreferredSize().height;
            if (m_fieldEditor.asComponent().getWidth() <
                    m_fieldEditor.asComponent().getPreferredSize().width) {
                Insets insets = m_fieldEditor.asComponent().getInsets();
                size.height += insets.top + insets.bottom + 1;
            }
            if (AppContext.isWebSkin() ||
                    size.width < editor.getWidth()) {
                size.setSize(editor.getWidth(), size.height);
            }
            m_dialog.setSize(size);
        }
        else {
            int w1 = m_tagField.getComponent().getWidth();
            int w2 = m_fieldEditor.asComponent().getWidth();
            // diff is negative when the tag box is more than twice as wide as the field editor.
            // For example, w1 = 300 and w2 = 100 give diff = -100, and the dialog grows by 200
            // pixels.
            int diff = w2 * 2 - w1;
            if (diff < 0) {
                Dimension size = m_dialog.getSize();
                size.setSize(size.width - 2 * diff, size.height);
                m_dialog.setSize(size);
            }
            // Re-read so the height follows content that has changed, such as an expanded field.
            Dimension size = m_dialog.getSize();
            size.height = m_dialog.getPreferredSize().height;
            m_dialog.setSize(size);
        }
    }

    public boolean editField(RecordEditor editor, VarField fld) {
        return showDialog(editor, fld, false);
    }

    /**
     * A null spec makes setTagField build a new spec from the first editable tag.
     */
    public boolean insertField(RecordEditor editor) {
        return showDialog(editor, null, true);
    }

    public boolean insertField(RecordEditor editor, FieldSpec.Var spec) {
        return showDialog(editor, spec, true);
    }

    /**
     * Walks the iterator's fields in one dialog session. An empty iterator returns true without
     * showing anything. Only the first field is loaded here; handleSubmit loads the rest. For a
     * record that does not exist yet, the buttons read Next and Cancel New Record Creation. The
     * labels and both iterator fields are restored once the dialog closes.
     */
    public boolean editFields(RecordEditor editor,
                              WorkRec rec,
                              EditFieldIterator fldIterator,
                              ILSModel ilsModel) {
        if (!fldIterator.hasNext()) {
            return true;
        }
        if (!RecordUtils.recordExists(rec)) {
            computil.changeJButton(m_btnOK, "&Next");
            computil.changeJButton(m_btnCancel, "&Cancel New Record Creation");
        }

        m_fieldIterator = fldIterator;
        m_ilsModel = ilsModel;
        // Each field is shown in insert mode, so the title says Insert and setFieldGroupTag may
        // apply default MARC data.
        VarField fld = (VarField)m_fieldIterator.next();
        boolean result = insertField(editor, fld);
        computil.changeJButton(m_btnOK, "&OK");
        computil.changeJButton(m_btnCancel, "&Cancel");
        m_fieldIterator = null;
        m_ilsModel = null;
        return result;
    }

    /**
     * Builds a localized title from milstring. The MARC or non-MARC wording appears only when
     * showMARC is true; for example, an insert with MARC visible on a non-MARC spec formats
     * "Insert a %0 field" with the "non-MARC" string.
     */
    private static String getDialogTitle(FieldSpec.Var spec,
                                         boolean showMARC,
                                         boolean insert) {
        milstring m = milstring.getInstance();
        String s;
        if (showMARC) {
            String fmt = insert ? "Insert a %0 field" : "Edit %0 field";
            s = m.format(fmt,
                         spec.isMARC() ? m.getString("MARC") : m.getString("non-MARC"));
        }
        else {
            s = m.getString(insert ? "Insert a field" : "Edit field");
        }
        return s;
    }

    /**
     * While the dialog is open, the busy state goes to the dialog instead of this panel, and
     * unbusyCursor follows the same rule.
     */
    @Override public void busyCursor() {
        if (m_dialog != null) {
            m_dialog.setBusy(true);
        }
        else {
            super.busyCursor();
        }
    }

    @Override public void unbusyCursor() {
        if (m_dialog != null) {
            m_dialog.setBusy(false);
        }
        else {
            super.unbusyCursor();
        }
    }

    public boolean isCRTriggeredSubmit() {
        return m_bCRTriggeredSubmit;
    }
    
    /**
     * Sets the result to false and, in iterator mode, reports the editor's original field as
     * cancelled. Hiding the dialog lets showDialog return.
     */
    public void handleCancel() {
        m_bResult = false;
        if (m_fieldIterator != null) {
            VarField origFld = (VarField)m_fieldEditor.getOriginalField();
            m_fieldIterator.fieldEditCancelled(origFld);
        }
        if (m_dialog != null) {
            m_dialog.setVisible(false);
        }
        m_hostEditor = null;
    }

    /**
     * Has three outcomes. A missing field, or an empty one that may not be empty, removes the
     * original field. A new field is verified and inserted into the host. An existing field is
     * verified and updated in place. A failed verification or insert returns early with the dialog
     * still open and m_bResult unchanged. On success the field is re-enabled for the duplicate
     * check and marked phone-verified. Outside iterator mode the dialog then closes; in iterator
     * mode the iterator is told and the next field is loaded.
     */
    public void handleSubmit() {
        VarField fld = (VarField)m_fieldEditor.getField();
        VarField origFld = (VarField)m_fieldEditor.getOriginalField();

        //Logging field value of a submit
        if (fld != null) {
            AppContext.logToAjaxSwing(this,
                    String.format("new field value: [%s]",
                            fld instanceof PINField ? "****" : fld.getContent()));
        }

        if (fld != null) {
            // Subphrases are replaced before the emptiness test, so that test sees the replaced
            // content.
            FieldUtils.replaceSubphrases(fld);
        }
        // After a removal origFld is null, so the duplicate check, phone mark and insert notice
        // below are all skipped.
        if (fld == null ||
                (FieldUtils.isEmpty(fld) && !FieldUtils.isAllowEmpty(fld))) {
            if (origFld != null) {
                FieldUtils.removeField(origFld);
                origFld = null;
            }
        }
        else if (m_fieldEditor.getOriginalField() == null) {
            // The whole record document is verified, with this object as the failure handler.
            // getFieldVerifier adds barcode and ISBN checks in iterator mode.
            if (!RecordUtils.verifyRecord(getFieldVerifier(),
                    (AbstractRecordDocument)fld.getRecordDocument(),
                    this,
                    true))
            {
                return;
            }
            try {
                // If the insert fails, the dialog stays open, so no duplicate check, verification
                // mark or insert notice follows.
                origFld = m_hostEditor.insertField(fld);
            } catch (BadLocationException exc) {
                // The insert failed: the host beeps and the dialog stays open.
                m_hostEditor.beep();
                System.err.println(exc.getMessage());
                return;
            }
        }
        else { // editing the original field
            if (!RecordUtils.verifyRecord(getFieldVerifier(),
                    (AbstractRecordDocument)fld.getRecordDocument(),
                    this,
                    true))
            {
                return;
            }
            // In iterator mode the host's caret is moved into the original field and editing is
            // stopped before update. Afterwards the caret goes to that field's start, never before
            // the field's own offset.
            if (m_fieldIterator != null) {
                m_hostEditor.setCaretPosition(origFld.getStartOffset());
                m_hostEditor.stopEditing();
            }
            // Writes the dialog's edits back into the original field.
            m_fieldEditor.update();
            if (m_fieldIterator != null) {
                int offs = origFld.getStartOffset();
                int pos = m_hostEditor.getFieldStart(offs);
                if (pos < offs) {
                    pos = offs;
                }
                m_hostEditor.setCaretPosition(pos);
                m_hostEditor.stopEditing();
            }
        }
        if (origFld != null) {
            origFld.enableDupCheck();
            Element subfields = origFld.getSubfields();
            if (subfields instanceof PhoneNumberContent) {
                ((PhoneNumberContent)subfields).setVerified(true);
            }
        }

        m_bResult = true;

        if (m_fieldIterator == null) {
            if (m_dialog != null) {
                m_dialog.setVisible(false);
            }
            if (origFld != null && m_fieldEditor.getOriginalField() == null) {
                // Inserted a new field. Notify the parent record editor(s).
                for (Container parent = m_hostEditor.asComponent().getParent();
                     parent != null;
                     parent = parent.getParent()) {
                    if (parent instanceof editrec) {
                        ((editrec)parent).fieldInserted(origFld);
                    }
                }
            }
            m_hostEditor = null;
        }
        else {
            origFld = m_fieldEditor.getOriginalField() != null
                      ? (VarField)m_fieldEditor.getOriginalField() : origFld;
            // The iterator is given the editor's original field, or after an insert the field
            // that was just added.
            m_fieldIterator.fieldEdited(origFld);
            // Clicking Cancel goes through actionPerformed to handleCancel while m_fieldIterator
            // is still set, so the iterator also receives fieldEditCancelled before it is cleared.
            if (m_fieldIterator.isCancelledForDup()) {
                m_btnCancel.doClick();
                m_fieldIterator = null;
                m_hostEditor = null;
                return;
            }
            if (m_fieldIterator.hasNext()) {
                fld = (VarField)m_fieldIterator.next();
                if (fld != null) {
                    // The host caret is pulled back to one past the next field's start only when
                    // it currently sits further along.
                    int offs = fld.getStartOffset() + 1;
                    if (offs < m_hostEditor.getCaretPosition()) {
                        m_hostEditor.setCaretPosition(offs);
                    }
                }
                setNextField(fld);
            }
            else {
                // The iterator is exhausted: the dialog closes, and editFields restores the button
                // labels.
                if (m_dialog != null) {
                    m_dialog.setVisible(false);
                }
                m_fieldIterator = null;
                m_hostEditor = null;
            }
        }
    }

    /**
     * Dispatches on the event source: the tag box re-tags the field and moves focus to the editor,
     * Enter in the editor submits through the OK button, and the two buttons submit or cancel.
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == m_tagField) {
            String sCode = m_tagField.getSelectedCode();
            // An empty or null selection leaves the field's tag as it is.
            if (sCode != null && sCode.length() > 0) {
                setFieldGroupTag(sCode.charAt(0));
            }
            if (AppContext.isWebSkin()) {
                // With the web skin, focus stays on the tag box while its popup list is open, so
                // browsing the list is not interrupted.
                if (m_tagField instanceof JComboBox &&
                        !((JComboBox)m_tagField).isPopupVisible()) {
                    SwingUtilities.invokeLater(
                            new Runnable() {
                                public void run() {
                                    m_fieldEditor.asComponent().requestFocus();
                                }
                            });
                }
            }
            else {
                m_fieldEditor.asComponent().requestFocus();
            }
            VarField fld = (VarField)m_fieldEditor.getField();
            RecordElement subfields =
                    fld != null ? fld.getSubfields() : null;
            if (subfields != null) {
                int pos = subfields.getStartOffset();
                // Unlike setField, an offset equal to the document length is not used here.
                if (pos < m_fieldEditor.getDocument().getLength()) {
                    m_fieldEditor.setCaretPosition(pos);
                }
            }
        }
        else if (src == m_fieldEditor) {
            // Focus moves to OK first, and the click is deferred to the event queue. The flag is
            // true only during that click, and the finally block resets it even if submit throws.
            m_btnOK.requestFocus();
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            m_bCRTriggeredSubmit = true;
                            try {
                                m_btnOK.doClick();
                            }
                            finally
                            {
                                m_bCRTriggeredSubmit = false;
                            }
                        }
                    });
        }
        else if (src == m_btnOK) {
            AppContext.logToAjaxSwing(this,
                    "Handling OK button to submit var field change");
            handleSubmit();
            AppContext.logToAjaxSwing(this,
                    "Done handling OK button to submit var field change");

        }
        else if (src == m_btnCancel) {
            handleCancel();
        }
    }

    /**
     * Item changes apply the selected tag too, so one selection can reach setFieldGroupTag through
     * both this and actionPerformed.
     */
    public void itemStateChanged(ItemEvent e) {
        String sCode = m_tagField.getSelectedCode();
        if (sCode != null && sCode.length() > 0) {
            setFieldGroupTag(sCode.charAt(0));
        }
    }

    /**
     * A new verifier is made on each call; the stricter FieldVerifier is used only in iterator
     * mode.
     */
    public RecordVerifier getFieldVerifier() {
        return m_fieldIterator != null ?
               new FieldVerifier() : new RecordVerifier();
    }

    /**
     * Adds barcode and ISBN checks to the base verification. When the base reports a failure, that
     * true result is returned. Otherwise at most one InvalidContent failure is added (barcode
     * checked first) and false is returned.
     */
    private static class FieldVerifier extends RecordVerifier {
        protected boolean verifyFailed(RecordElement elem, Result result) {
            if (super.verifyFailed(elem, result)) {
                return true;
            }

            if (elem instanceof VarField) {
                VarField fld = (VarField)elem;
                if (RecordUtils.isInvalidBarcode(fld)) {
                    result.addFailure(new InvalidContent(fld));
                }
                else if (BibRecord.isInvalidISBN(fld)) {
                    result.addFailure(new InvalidContent(fld));
                }
            }

            return false;
        }
    }

    /**
     * Handles only failures of type 4 and returns false for all others. It selects the failing
     * text in the field editor and shows the reasons. An invalid phone number on a new field
     * cannot be ignored, so no Ignore question is asked and false is returned. Otherwise a
     * response of 0 means ignore.
     */
    public boolean ignore(RecordVerifier.Failure failure) {
        if (failure.getType() == 4) {
            boolean canIgnore = true;
            if (m_fieldEditor != null) {
                m_fieldEditor.setCaretPosition(failure.getStartOffset());
                m_fieldEditor.moveCaretPosition(failure.getEndOffset());
                if (failure instanceof RecordVerifier.InvalidPhoneNumber &&
                    m_fieldEditor.getOriginalField() == null) {
                    canIgnore = false;
                }
            }
            milmsgbox dlg = new milmsgbox("Verifier Error",
                                          canIgnore ? 1 : 0);
            Iterator i = failure.getReason().iterator();
            while (i.hasNext()) {
                dlg.addMessage((String)i.next());
            }
            if (canIgnore) {
                dlg.addMessage(milstring.getInstance().getString("Ignore?"));
            }
            Integer response = (Integer)dlg.showDialog(this);
            m_fieldEditor.asComponent().requestFocus();
            return canIgnore ? response.intValue() == 0 : false;
        }
        return false;
    }
    /**
     * No failure is ever corrected automatically, and correct below likewise does nothing.
     */
    public boolean canCorrect(RecordVerifier.Failure failure) {
        return false;
    }
    public boolean correct(RecordVerifier.Failure failure) {
        return false;
    }

    /**
     * Type 4 failures are shown through ignore instead, so they return here without a message.
     */
    public void displayVerifyFailure(RecordVerifier.Failure failure) {
        if (failure.getType() == 4) {
            return;
        }
        if (m_fieldEditor != null) {
            m_fieldEditor.setCaretPosition(failure.getStartOffset());
            m_fieldEditor.moveCaretPosition(failure.getEndOffset());
        }
        milmsgbox dlg = new milmsgbox("Verifier Error");
        Iterator i = failure.getReason().iterator();
        while (i.hasNext()) {
            dlg.addMessage((String)i.next());
        }
        dlg.showDialog(this);
    }

    /**
     * Drives editFields. next() must return VarField elements. decorate is called as each field is
     * loaded, fieldEdited after each successful submit and fieldEditCancelled on cancel.
     * isCancelledForDup is checked right after fieldEdited and, when true, cancels the session.
     */
    public interface EditFieldIterator extends Iterator {
        public void fieldEdited(VarField fld);
        public void decorate(varfldpopupeditor dlg, VarField fld);
        public void fieldEditCancelled(VarField fld);
        public boolean isCancelledForDup();
    }

}
