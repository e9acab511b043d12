package com.taltalix.text;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.AppContext;
import com.taltalix.ContextSensitiveRdaToolkitViewer;
import com.taltalix.FindPanel;
import com.taltalix.HeadingsVerifier;
import com.taltalix.MarcInfoPanel;
import com.taltalix.MarcPointer;
import com.taltalix.MilHappiness;
import com.taltalix.NamedAction;
import com.taltalix.OptionKey;
import com.taltalix.PatronHistoryDialog;
import com.taltalix.RecordEditorPane;
import com.taltalix.SubPhraseEditor;
import com.taltalix.iiidialog;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.patronviewpanel;
import com.taltalix.prefstabpanel;
import com.taltalix.subphrases;
import com.taltalix.varfldpopupeditor;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordID;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.sierraweb.ui.SWRecordEditor;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

/**
 * The editor kit of the record editor. Documents are record documents; the views come from the
 * editor's UI. Besides the plain text actions it offers the record actions that the editor's
 * keymap binds by name (insert/edit/copy/paste/delete field, tab between fields, overwrite,
 * verify heading, MARC toggle, special fields, Kanji/Yomi, find) and the menu actions the
 * editors build (cut, copy, paste, MARC tag info, RDA Toolkit, preferences, substitution
 * phrases, patron views).
 */
public class RecordEditorKit extends DefaultEditorKit
{
    public static final String insertFieldAction = "insert-field";
    public static final String editFieldAction = "edit-field";
    public static final String copyFieldAction = "copy-field";
    public static final String pasteFieldAction = "paste-field";
    public static final String insertFieldDialogAction = "insert-field-dialog";
    public static final String deleteFieldAction = "delete-field";
    public static final String insertShiftTabAction = "insert-shift-tab";
    public static final String toggleOverwriteAction = "toggle-overwrite";
    public static final String insertAddressLineAction = "insert-address-line";
    public static final String verifyHeadingAction = "verify-heading";
    public static final String toggleMarcAction = "toggle-marc";
    public static final String toggleSpecialFieldAction = "toggle-special-field";
    public static final String happinessKanjiAction = "happiness-kanji";
    public static final String happinessYomiAction = "happiness-yomi";
    public static final String findSelectedTextAction = "find-selected-text";
    public static final String noneAction = "none";

    private static Action[] recordActions;

    public RecordEditorKit() {
    }

    @Override
    public String getContentType() {
        return "text/plain";
    }

    @Override
    public Document createDefaultDocument() {
        return new PlainRecordDocument();
    }

    /**
     * The plain text actions plus the record actions, which replace plain ones of the same name
     * (e.g. insert-tab).
     */
    @Override
    public Action[] getActions() {
        return TextAction.augmentList(super.getActions(), getRecordActions());
    }

    private static synchronized Action[] getRecordActions() {
        if (recordActions == null) {
            recordActions = new Action[] {
                new InsertFieldAction(),
                new EditFieldAction(editFieldAction, null),
                new CopyFieldAction(copyFieldAction, null),
                new PasteFieldAction(pasteFieldAction, null),
                new InsertPopupFieldAction(null, insertFieldDialogAction),
                new DeleteFieldAction(null, deleteFieldAction),
                new InsertTabAction(insertTabAction, true),
                new InsertTabAction(insertShiftTabAction, false),
                new ToggleOverwriteAction(),
                new InsertAddressLineAction(),
                new VerifyHeadingAction(verifyHeadingAction, null),
                new ToggleMARCAction(toggleMarcAction, null),
                new ToggleSpecialFieldAction(toggleSpecialFieldAction, null),
                new HappinessKanjiAction(happinessKanjiAction, null),
                new HappinessYomiAction(happinessYomiAction, null),
                new FindSelectedTextAction(findSelectedTextAction, null),
                new NoneAction(),
                new DeletePrevCharAction(),
            };
        }
        return recordActions;
    }

    private static final ClipboardOwner defaultClipboardOwner = new ClipboardOwner() {
        public void lostOwnership(Clipboard c, Transferable t) {
        }
    };

    /**
     * The clipboard of the user: the browser session's under the web client, otherwise the
     * system clipboard.
     */
    static Clipboard getClipboard() {
        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
            return ClientAgent.getCurrentInstance().getClipboard();
        }
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    /**
     * Base of the record editor actions. An action made for one editor works on it; an action
     * made without one (the kit's keymap actions, popup items) works on the record editor the
     * event comes from or that has the focus.
     */
    public static abstract class EditorAction extends TextAction implements NamedAction
    {
        private RecordEditor editor;
        private final String id;

        public EditorAction(String name) {
            this(name, null);
        }

        public EditorAction(String name, RecordEditor editor) {
            super(name);
            milstring ms = milstring.getInstance();
            putValue(Action.NAME, ms.getString(name));
            char mnemonic = ms.getMnemonic(name);
            if (mnemonic != 0) {
                putValue(Action.MNEMONIC_KEY, Integer.valueOf(mnemonic));
            }
            this.id = milstring.removeMnemonicIndicator(name);
            this.editor = editor;
        }

        public String getID() {
            return id;
        }

        /**
         * The editor this action was made for, or null.
         */
        public RecordEditor getEditor() {
            return editor;
        }

        public void setEditor(RecordEditor editor) {
            this.editor = editor;
        }

        /**
         * The editor to work on: the one this action was made for, else the record editor the
         * event's source or the focused text component is in.
         */
        protected RecordEditor getEditor(ActionEvent e) {
            if (editor != null) {
                return editor;
            }
            Object src = (e != null) ? e.getSource() : null;
            RecordEditor ed = (src instanceof Component) ? findEditor((Component) src) : null;
            if (ed == null) {
                ed = findEditor(getFocusedComponent());
            }
            return ed;
        }

        private static RecordEditor findEditor(Component c) {
            for (; c != null; c = c.getParent()) {
                if (c instanceof RecordEditor) {
                    return (RecordEditor) c;
                }
            }
            return null;
        }

        /**
         * The text component to work on: the event's source if it is one, else the editor if it
         * is one, else the focused text component.
         */
        protected JTextComponent getTargetText(ActionEvent e) {
            Object src = (e != null) ? e.getSource() : null;
            if (src instanceof JTextComponent) {
                return (JTextComponent) src;
            }
            RecordEditor ed = getEditor(e);
            if (ed != null && ed.asComponent() instanceof JTextComponent) {
                return (JTextComponent) ed.asComponent();
            }
            return getFocusedComponent();
        }

        protected static void beep(RecordEditor ed) {
            if (ed != null) {
                ed.beep();
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }

    /**
     * ENTER: inserts a new blank field after the field at the caret and puts the caret in it.
     */
    public static class InsertFieldAction extends EditorAction
    {
        public InsertFieldAction() {
            super(insertFieldAction);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            if (ed == null || !ed.isEditable() || ed.getVarFieldAtCaret() == null) {
                beep(ed);
                return;
            }
            try {
                VarField fld = ed.insertField(FieldSpecFactory.getVar('?'));
                if (fld != null) {
                    ed.setCaretPosition(fld.getStartOffset());
                }
            } catch (BadLocationException ble) {
                beep(ed);
            }
        }
    }

    /**
     * Edits the variable field at the caret in the field editor dialog, or the fixed field at the
     * caret in its own editor.
     */
    public static class EditFieldAction extends EditorAction
    {
        public EditFieldAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            if (ed == null || !ed.isEditable()) {
                beep(ed);
                return;
            }
            VarField fld = ed.getVarFieldAtCaret();
            if (fld == null || !fld.isEditable()) {
                beep(ed);
                return;
            }
            if (!ed.stopEditing()) {
                return;
            }
            // The fixed-length fields block is no variable field: the fixed field at the caret
            // opens its own editor (code list, date, money).
            if (fld.isFixFields()) {
                FixField fixFld = ed.getFixFieldAtCaret();
                ElementEditor aux = fixFld != null ? fixFld.getAuxiliaryEditor() : null;
                if (aux != null) aux.edit(ed); else beep(ed);
                return;
            }
            varfldpopupeditor.getInstance().editField(ed, fld);
        }
    }

    /**
     * Inserts a new field through the field editor dialog.
     */
    public static class InsertPopupFieldAction extends EditorAction
    {
        public InsertPopupFieldAction(RecordEditor editor, String name) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            if (ed == null || !ed.isEditable()) {
                beep(ed);
                return;
            }
            if (!ed.stopEditing()) {
                return;
            }
            varfldpopupeditor.getInstance().insertField(ed);
        }
    }

    /**
     * Deletes the selected variable fields (the one at the caret when nothing is selected).
     */
    public static class DeleteFieldAction extends EditorAction
    {
        public DeleteFieldAction(RecordEditor editor, String name) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            if (ed == null || !ed.isEditable() || ed.getVarFieldAtCaret() == null) {
                beep(ed);
                return;
            }
            try {
                ed.clearSelectedVarFields();
            } catch (BadLocationException ble) {
                beep(ed);
            }
        }
    }

    /**
     * Puts the variable field at the caret on the clipboard.
     */
    public static class CopyFieldAction extends EditorAction
    {
        public CopyFieldAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            VarField fld = (ed != null) ? ed.getVarFieldAtCaret() : null;
            if (fld == null) {
                beep(ed);
                return;
            }
            ed.stopEditing();
            getClipboard().setContents(new TransferableField(fld), defaultClipboardOwner);
        }
    }

    /**
     * Pastes the fields on the clipboard as new fields after the field at the caret.
     */
    public static class PasteFieldAction extends EditorAction
    {
        public PasteFieldAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            if (ed == null || !ed.isEditable()) {
                beep(ed);
                return;
            }
            if (ed instanceof SWRecordEditor) {
                ((SWRecordEditor) ed).paste();
                return;
            }
            VarField fld = ed.getVarFieldAtCaret();
            JComponent c = ed.asComponent();
            if (fld == null || !(c instanceof JTextComponent)) {
                beep(ed);
                return;
            }
            if (!ed.stopEditing()) {
                return;
            }
            // The clipboard's fields go in after the end of the current field.
            ed.setCaretPosition(fld.getEndOffset() - 1);
            ((JTextComponent) c).paste();
        }
    }

    /**
     * Cuts the selection to the clipboard.
     */
    public static class CutAction extends EditorAction
    {
        public CutAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTargetText(e);
            if (target != null) {
                target.cut();
            }
        }
    }

    /**
     * BACKSPACE: deletes the selection, or the character before the caret in the part of its field
     * the caret is in (the document's checks judge a removal by the part at its start), as a
     * deletion backward; at a part's start (before a tag or the text) nothing goes.
     */
    public static class DeletePrevCharAction extends EditorAction
    {
        public DeletePrevCharAction() {
            super(deletePrevCharAction);
        }

        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTargetText(e);
            if (target instanceof RecordEditorPane) {
                RecordEditorPane editor = (RecordEditorPane) target;
                int end = editor.getSelectionEnd();
                int start = editor.getSelectionStart();
                if (start == end) {
                    VarField fld = editor.getVarField(end);
                    Element part = fld == null ? null : fld.getElement(fld.getElementIndex(end));
                    start = Math.max(part == null ? 0 : part.getStartOffset(), end - 1);
                }
                if (start == end) {
                    editor.beep();
                    return;
                }
                ReplaceRequest req = new ReplaceRequest(true);
                req.initialize(start, end - start, "", false);
                req.bias = Position.Bias.Backward;
                try {
                    editor.replace(req);
                } catch (BadLocationException ble) {
                    editor.beep();
                }
            }
        }
    }

    /**
     * Copies the selection to the clipboard.
     */
    public static class CopyAction extends EditorAction
    {
        public CopyAction(String name) {
            super(name);
        }

        public CopyAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTargetText(e);
            if (target != null) {
                target.copy();
            }
        }
    }

    /**
     * Pastes the clipboard into the selection.
     */
    public static class PasteAction extends EditorAction
    {
        public PasteAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTargetText(e);
            if (target != null) {
                target.paste();
            }
        }
    }

    /**
     * Selects the word at the caret.
     */
    public static class SelectWordAction extends EditorAction
    {
        public SelectWordAction() {
            super(selectWordAction);
        }

        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTargetText(e);
            if (target == null) {
                return;
            }
            try {
                int offs = target.getCaretPosition();
                int begin = Utilities.getWordStart(target, offs);
                int end = Utilities.getWordEnd(target, offs);
                target.setCaretPosition(begin);
                target.moveCaretPosition(end);
            } catch (BadLocationException ble) {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }

    /**
     * TAB and shift-TAB: move the caret to the start of the next (previous) editable element.
     */
    public static class InsertTabAction extends EditorAction
    {
        private final boolean forward;

        public InsertTabAction(String name, boolean forward) {
            super(name);
            this.forward = forward;
        }

        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTargetText(e);
            if (!(target instanceof RecordEditorPane)) {
                return;
            }
            RecordEditorPane editor = (RecordEditorPane) target;
            Caret caret = editor.getCaret();
            int dot = editor.getCaretPosition();
            RecordElement elem = editor.getRecordElement(dot);
            int pos = -1;
            if (caret instanceof RecordCaret) {
                RecordCaret rc = (RecordCaret) caret;
                if (forward) {
                    int from = (elem != null) ? elem.getEndOffset() : dot + 1;
                    pos = rc.getNextEditablePositionFrom(from, SwingConstants.EAST, Position.Bias.Forward);
                } else {
                    int from = ((elem != null) ? elem.getStartOffset() : dot) - 1;
                    pos = (from >= 0) ? rc.getNextEditablePositionFrom(from, SwingConstants.WEST, Position.Bias.Backward) : -1;
                    RecordElement prev = (pos >= 0) ? editor.getRecordElement(pos) : null;
                    if (prev != null && rc.isEditable(prev.getStartOffset())) {
                        pos = prev.getStartOffset();
                    }
                }
            }
            if (pos < 0) {
                if (forward) {
                    editor.transferFocus();
                } else {
                    editor.transferFocusBackward();
                }
                return;
            }
            editor.setCaretPosition(pos);
        }
    }

    /**
     * INSERT: switches between insert and overwrite typing.
     */
    public static class ToggleOverwriteAction extends EditorAction
    {
        public ToggleOverwriteAction() {
            super(toggleOverwriteAction);
        }

        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTargetText(e);
            if (target instanceof RecordEditorPane) {
                RecordEditorPane editor = (RecordEditorPane) target;
                // Positions that force overwrite keep it.
                if (editor.forcesOverwrite(editor.getCaretPosition())) {
                    editor.beep();
                    return;
                }
                editor.setOverwriting(!editor.isOverwriting(), true);
            }
        }
    }

    /**
     * shift-ENTER: adds a line after the address line at the caret.
     */
    public static class InsertAddressLineAction extends EditorAction
    {
        public InsertAddressLineAction() {
            super(insertAddressLineAction);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            if (ed == null || !ed.isEditable()) {
                beep(ed);
                return;
            }
            for (Element elem = ed.getElementAtCaret(); elem != null; elem = elem.getParentElement()) {
                if (elem instanceof AddressField.Line) {
                    Action a = ((AddressField.Line) elem).getInsertLineAction(ed);
                    if (a != null && a.isEnabled()) {
                        a.actionPerformed(e);
                        return;
                    }
                    break;
                }
            }
            beep(ed);
        }
    }

    /**
     * Verifies the heading of the field at the caret against the catalog.
     */
    public static class VerifyHeadingAction extends EditorAction
    {
        public VerifyHeadingAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            VarField fld = (ed != null) ? ed.getVarFieldAtCaret() : null;
            WorkRec rec = (ed != null) ? ed.getRecord() : null;
            if (fld == null || rec == null) {
                beep(ed);
                return;
            }
            if (!ed.stopEditing()) {
                return;
            }
            new HeadingsVerifier(ed.asComponent()).doVerification(fld, rec);
        }
    }

    /**
     * Switches the field at the caret between MARC and non-MARC display.
     */
    public static class ToggleMARCAction extends EditorAction
    {
        public ToggleMARCAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            if (ed == null || !ed.isEditable() || ed.getVarFieldAtCaret() == null) {
                beep(ed);
                return;
            }
            ed.toggleMARC();
        }
    }

    /**
     * Expands or collapses the special (expandable) field at the caret.
     */
    public static class ToggleSpecialFieldAction extends EditorAction
    {
        public ToggleSpecialFieldAction() {
            super(toggleSpecialFieldAction);
        }

        public ToggleSpecialFieldAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            if (ed == null) {
                beep(null);
                return;
            }
            for (Element elem = ed.getElementAtCaret(); elem != null; elem = elem.getParentElement()) {
                if (elem instanceof ExpandableField) {
                    if (ed.toggleExpand((ExpandableField) elem, ed.getCaretPosition()) < 0) {
                        ed.beep();
                    }
                    return;
                }
            }
            ed.beep();
        }
    }

    /**
     * Converts the field at the caret to Kanji.
     */
    public static class HappinessKanjiAction extends EditorAction
    {
        public HappinessKanjiAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            VarField fld = (ed != null) ? ed.getVarFieldAtCaret() : null;
            if (fld == null || !ed.isEditable() || ed.getRecord() == null) {
                beep(ed);
                return;
            }
            ed.stopEditing();
            MilHappiness.getInstance().doKanji(ed.getRecord(), fld);
        }
    }

    /**
     * Adds the Yomi reading of the field at the caret.
     */
    public static class HappinessYomiAction extends EditorAction
    {
        public HappinessYomiAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            VarField fld = (ed != null) ? ed.getVarFieldAtCaret() : null;
            if (fld == null || !ed.isEditable() || ed.getRecord() == null) {
                beep(ed);
                return;
            }
            ed.stopEditing();
            MilHappiness.getInstance().doYomi(ed.getRecord(), fld);
        }
    }

    /**
     * Opens the Find dialog on the editor (replacing is offered when the editor is editable).
     */
    public static class FindSelectedTextAction extends EditorAction
    {
        public FindSelectedTextAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            JComponent c = (ed != null) ? ed.asComponent() : getTargetText(e);
            if (c == null) {
                return;
            }
            FindPanel.getInstance(ed != null && ed.isEditable()).showDialog(c);
        }
    }

    /**
     * Shows the MARC tag information for the field at the caret.
     */
    public static class MarcInfoAction extends EditorAction
    {
        public MarcInfoAction(RecordEditor editor, String name) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            if (ed == null) {
                return;
            }
            MarcInfoPanel.showDialog(ed);
        }
    }

    /**
     * Opens the RDA Toolkit at the page for the MARC field at the caret (its start page when
     * there is no MARC field there).
     */
    public static class RDAToolkitAction extends EditorAction
    {
        public RDAToolkitAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            new ContextSensitiveRdaToolkitViewer().activate(getPointer(getEditor(e)));
        }

        static MarcPointer getPointer(RecordEditor ed) {
            if (ed == null) {
                return null;
            }
            WorkRec rec = ed.getRecord();
            VarField fld = ed.getVarFieldAtCaret();
            if (rec == null || fld == null || !fld.isMARC()) {
                return null;
            }
            return new MarcPointer.Builder()
                .forRecordType(String.valueOf(rec.getRecordType().getTag()))
                .forTag(String.format("%03d", fld.getMARCTag()))
                .forIndicator1(fld.getMARCIndicator1())
                .forIndicator2(fld.getMARCIndicator2())
                .build();
        }
    }

    /**
     * The RDA Toolkit entry of the Tools menu.
     */
    public static class RDAToolMenuAction extends RDAToolkitAction
    {
        public RDAToolMenuAction(RecordEditor editor, String name) {
            super(name, editor);
        }
    }

    /**
     * Edits the user's preferences; the editor takes up the new display settings.
     */
    public static class EditPreferencesAction extends EditorAction
    {
        public EditPreferencesAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            final RecordEditor ed = getEditor(e);
            milstring ms = milstring.getInstance();
            if (!optionscache.getInstance().getBooleanValue(OptionKey.CAN_EDIT_PREFS)) {
                milmsgbox dlg = new milmsgbox(ms.getString("Security Error"));
                dlg.addMessage(ms.getString("You do not have the necessary login options to perform this operation."));
                dlg.showDialog(ed != null ? ed.getTopLevelFrame() : null);
                return;
            }
            prefstabpanel prefs = new prefstabpanel(AppContext.getAppContext().getLogin());
            final iiidialog dlg = new iiidialog(ed != null ? ed.getTopLevelFrame() : null, "", true);
            prefs.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    dlg.setVisible(false);
                    if (prefstabpanel.OK_CMD.equals(ev.getActionCommand())) {
                        RecordStyleContext.updateContexts();
                        if (ed != null) {
                            ed.preferencesChanged();
                        }
                    }
                }
            });
            prefs.startPanel();
            dlg.setIiipanel(prefs);
            dlg.setTitle(ms.getString("Preferences"));
            dlg.setBounds(new Rectangle(450, 650));
            dlg.setVisible(true);
            dlg.clear();
            prefs.prepareForGc();
        }
    }

    /**
     * Shows the substitution phrases of the record type; a phrase chosen for use goes in at
     * the caret.
     */
    public static class EditSubPhrasesAction extends EditorAction
    {
        public EditSubPhrasesAction(String name, RecordEditor editor) {
            super(name, editor);
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            WorkRec rec = (ed != null) ? ed.getRecord() : null;
            if (rec == null) {
                return;
            }
            RecordType rectype = rec.getRecordType();
            subphrases.Entry entry = SubPhraseEditor.getInstance().show(rectype, ed.asComponent());
            if (entry != null && ed.isEditable()) {
                JTextComponent target = getTargetText(e);
                if (target != null) {
                    target.replaceSelection(entry.getData());
                }
            }
        }
    }

    /**
     * Shows a patron (e.g. the one who has the item checked out).
     */
    public static class ViewPatronAction extends EditorAction
    {
        private final int patronNum;

        public ViewPatronAction(String name, RecordEditor editor, int patronNum) {
            super(name, editor);
            this.patronNum = patronNum;
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            if (ed == null || patronNum <= 0) {
                return;
            }
            WorkRec prec = WorkRec.getRecord(this, new RecordID(RecordType.PATRON, patronNum), RecordOp.READ);
            if (prec.getStatusType() == RecordStatus.DELETED
                || prec.getStatusType() == RecordStatus.ERROR) {
                milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
                mb.addMessage(prec.getErrorMessage());
                mb.showDialog(ed.asComponent());
                return;
            }
            patronviewpanel p = new patronviewpanel();
            p.startPanel();
            p.setRecord(prec);
            p.showPanel(ed.asComponent());
        }
    }

    /**
     * Shows the circulation history of the item.
     */
    public static class PatronHistoryAction extends EditorAction
    {
        private final Vector history;

        public PatronHistoryAction(String name, RecordEditor editor, Vector history) {
            super(name, editor);
            this.history = history;
        }

        public void actionPerformed(ActionEvent e) {
            RecordEditor ed = getEditor(e);
            if (ed == null || history == null || history.isEmpty()) {
                return;
            }
            PatronHistoryDialog dlg = new PatronHistoryDialog(ed, history);
            dlg.pack();
            dlg.setLocationRelativeTo(ed.asComponent());
            dlg.setVisible(true);
        }
    }

    /**
     * Swallows a key (the typed backspace, which delete-previous has already handled).
     */
    public static class NoneAction extends EditorAction
    {
        public NoneAction() {
            super(noneAction);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }
}
