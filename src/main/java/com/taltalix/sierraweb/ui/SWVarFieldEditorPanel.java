/*
 * Shows and edits one variable-length record field as a row: an optional tag picker and a MARC
 * tag/indicator panel on the left, and a content component in the center whose class depends on
 * the field kind (address, special, multi, ISBN/PIN, paid table, wrapping area or single-line
 * text). setElement builds these pieces on first use and later reuses or replaces them, so one
 * panel can be pointed at successive elements. Typed text flows back into the element through
 * document listeners, and expanded content is written back on focus loss; both paths then report
 * to a single SWRecordFieldListener. Two flags stop setElement and the document listeners from
 * triggering each other while the other is running.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.NameUtils;
import com.taltalix.AppContext;
import com.taltalix.HeadingsVerificationBorder;
import com.taltalix.MARCFormatManager;
import com.taltalix.OptionKey;
import com.taltalix.core.PopModel;
import com.taltalix.optionscache;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import com.taltalix.text.AddressField;
import com.taltalix.text.ExpandableField;
import com.taltalix.text.FieldGroup;
import com.taltalix.text.FieldGroupTag;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixFieldNumber;
import com.taltalix.text.FixFields;
import com.taltalix.text.MARCField;
import com.taltalix.text.MultiField;
import com.taltalix.text.OrderISBNField;
import com.taltalix.text.PINField;
import com.taltalix.text.PaidField;
import com.taltalix.text.PhoneNumberContent;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordEditorKit;
import com.taltalix.text.RecordElement;
import com.taltalix.text.SpField;
import com.taltalix.text.Validator;
import com.taltalix.text.VarField;
import com.taltalix.text.Z39Field;
import com.taltalix.util.CharacterRange;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import org.apache.log4j.Logger;

public class SWVarFieldEditorPanel extends JPanel {
    private static Logger logger = Logger.getLogger(SWVarFieldEditorPanel.class);
    /**
     * Client-property QA ids that tell single-line text content apart from text-area content.
     */
    private static final String TEXT_CONTENT_QA_ID = "AQAPatronEditField";
    private static final String TEXT_AREA_QA_ID = "AQAVarEditField";
    /**
     * For a vendor record, a field with this tag has its content capped at 5 characters by a
     * TextFieldLimit filter.
     */
    private static final char VENDOR_CODE_TAG = 'c';

    /**
     * Gates whether the tag picker may be shown at all; setElement combines it with the MARC
     * field-group option.
     */
    private boolean displayTag;
    /**
     * When true, fields not handled by an earlier branch get a multi-line
     * SWVarFieldTextAreaContent instead of a single-line field.
     */
    private boolean wrappingContent;
    private JPanel tagsPanel;
    private JPanel tagHolder;
    /**
     * Source of the tag codes and descriptions offered by the tag picker.
     */
    private PopModel tagModel;

    private VarField element;
    private boolean editable;

    private SWVarFieldMarcPanel marcFldPanel;
    private SWPickByKeyField tagComponent;
    private SWVarFieldContent contentComponent;

    private SWRecordFieldListener fieldListener;
    private MouseListener mouseListener;

    /**
     * Top width of the content component's matte border; adjustBorder sets it to 0 for a paid
     * field that is not the first in its group, and it is read when a content component is added.
     */
    private int topBorder = 1;
    /**
     * Editor font from the options cache, applied to the tag picker and content component and
     * checked in paint.
     */
    private Font f = optionscache.getInstance().getFont(OptionKey.EDITOR_FONT);

    /**
     * AjaxSwing component names for the multi, address and PIN/ISBN content, recorded only under
     * the web skin; paint passes them to AppContext.setFont and they stay empty otherwise.
     */
    private String multiFieldId  = "";
    private String addressFieldId  = "";
    private String pinFieldId  = "";

    /**
     * Last component that gained focus inside the content component, recorded by its focus
     * listener.
     */
    private Component currentComponentOnFocus;
    /**
     * Set at the start of setElement and cleared at its end; while set, the document listeners
     * skip writing text back, so text loaded from the element is not pushed into it again.
     */
    private boolean isSetElementPerforming;
    /**
     * Set while a document listener is writing text into the element; setElement returns
     * immediately while it is set, which is why updateElement defers its reload with invokeLater.
     */
    private boolean isSWTextVarFieldContentDocumentChanging;
    /**
     * The component that already has the change listener from autoValidate, so a reused component
     * does not get a second one.
     */
    private SWVarFieldContent changeListenedComponent;
    /**
     * The component that already has the highlight focus listener from the ISBN/PIN branch, so
     * repeated setElement calls do not stack listeners.
     */
    private SWVarFieldContent focusListenedComponent;

    /**
     * Zero-gap BorderLayout: tags panel at line start, content in the center; setElement builds
     * both.
     */
    public SWVarFieldEditorPanel(VarField element, boolean editable, PopModel tagModel, boolean displayTag, boolean wrappingContent) {
        super();
        setLayout(new BorderLayout(0, 0));
        this.displayTag = displayTag;
        this.wrappingContent = wrappingContent;
        this.tagModel = tagModel;
        setElement(element,editable);
    }

    /**
     * Points the panel at a new element and brings the tag picker, MARC panel and content
     * component in line with it, reusing a component when its class still fits and replacing it
     * otherwise. A null element is stored and the method returns without touching the existing
     * children.
     */
    public void setElement(VarField inElement, boolean editable) {
        // A reload requested while a document listener is writing would modify the component that
        // is firing the notification, so it is dropped here and updateElement reschedules it.
        if (isSWTextVarFieldContentDocumentChanging){
            return;
        }

        isSetElementPerforming = true;

        element = inElement;
        this.editable = editable;
        if(element == null) {
            return;
        }

        // Null means no length filter; non-null installs a TextFieldLimit on any newly created
        // text content.
        Integer maxLength = null;

        if (element.getRecordType() == RecordType.VENDOR && element.getTag() == VENDOR_CODE_TAG) {
            maxLength = 5;
        }

        // Must run before any content component is added, since addContentComponent reads
        // topBorder for its border.
        adjustBorder(element);

        // The tag picker is shown when displayTag is on and the field is either non-MARC, or MARC
        // with the field-group display option enabled.
        boolean showFieldGroup = displayTag && (!element.isMARC() || getMARCFieldGroupVisibility());
        boolean showMarc = getMARCVisibility();
        // First build: tagHolder sits at the start of tagsPanel with the picker on top, and the
        // MARC panel sits at its end.
        if(tagsPanel == null) {
            tagsPanel = new JPanel(new BorderLayout());
            tagHolder = new JPanel(new BorderLayout(0,0));
            tagsPanel.add(tagHolder, BorderLayout.BEFORE_LINE_BEGINS);
            tagsPanel.setFocusable(false);
            add(tagsPanel,BorderLayout.BEFORE_LINE_BEGINS);
            if(showFieldGroup) {
                createTagComponent();
                tagHolder.add(tagComponent,BorderLayout.BEFORE_FIRST_LINE);
            }
            marcFldPanel = new SWVarFieldMarcPanel(element,editable,this);
            tagsPanel.add(marcFldPanel, BorderLayout.AFTER_LINE_ENDS);
            if (!element.isMARC() || !showMarc) {
                marcFldPanel.hideMarc();
            }

            // A mouse listener can already be stored here if addMouseListener ran after an earlier
            // call with a null element, so it is passed to the new children.
            if (mouseListener != null) {
                if (tagComponent != null) {
                    tagComponent.addMouseListener(mouseListener);
                }
                marcFldPanel.addMouseListener(mouseListener);
            }
        }
        else {
            // Later calls create, refresh or remove the picker to match showFieldGroup.
            if(showFieldGroup) {
                if(tagComponent == null) {
                    createTagComponent();
                    tagHolder.add(tagComponent,BorderLayout.BEFORE_FIRST_LINE);
                }
                else {
                    // A reused picker gets fresh colors, a rebuilt item list, the current tag
                    // selected and editability recomputed for the new element.
                    String code = String.valueOf(element.getTag());
                    boolean makeEditable = showEnabled(editable,element);
                    updateTagColors();
                    tagComponent.setAllItems(createTagItems());
                    tagComponent.setSelectedCode(code,false);
                    tagComponent.setEditable(makeEditable);
                }
            }
            else {
                if(tagComponent != null) {
                    tagHolder.remove(tagComponent);
                    tagComponent=null;
                }
            }
            if(element == null) {
                return;
            }
            // The MARC panel is shown only for a MARC element whose tag element has the MARC
            // display option on.
            if (element.isMARC() && showMarc) {
                marcFldPanel.showMarc(element, editable);
            }
            else {
                marcFldPanel.hideMarc();
            }
        }


        // Stays null when the existing component is reused; only a newly created component is
        // added at the end.
        SWVarFieldContent newContentComponent=null; // holds new contentComponent if required

        // Each branch first drops a component of the wrong class, then either creates a new one or
        // hands the new element to the existing one.
        if (element instanceof AddressField) {
            if (contentComponent != null && !(contentComponent instanceof SWVarFieldAddressContent)) {
                removeContentComponent();
            }
            AddressField addr = (AddressField) element;
            if (contentComponent == null) {
                newContentComponent = new SWVarFieldAddressContent(addr);
                // The name is needed only for the web-skin font calls in paint.
                if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                    addressFieldId = NameUtils.getComponentName(newContentComponent.asComponent());
                }
            } else {
                SWVarFieldAddressContent addrContent = (SWVarFieldAddressContent) contentComponent;
                addrContent.setAddressField(addr,fieldListener);
            }
        }
        else if (element.isSpecial()) {
            if (contentComponent != null && !(contentComponent instanceof SWVarFieldSpecialContent)) {
                removeContentComponent();
            }
            if (contentComponent == null) {
                SWVarFieldSpecialContent specialContent = new SWVarFieldSpecialContent(element);
                specialContent.setEditable(editable);
                // Enter inside special content asks the listener to insert a new variable field.
                specialContent.addEnterListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (fieldListener != null) {
                            fieldListener.insertVarFieldRequested();
                        }
                    }

                });
                // Binds Ctrl+R on this panel, active whenever a descendant has focus, to the
                // editor kit's toggle-special-field action.
                addToggleSpecialFieldAction();

                newContentComponent = specialContent;
            }
            else {
                SWVarFieldSpecialContent specialContent = (SWVarFieldSpecialContent) contentComponent;
                specialContent.setSpecialField(element,fieldListener);
                specialContent.setEditable(editable);
            }
        }
        else if(element instanceof MultiField) {
            if (contentComponent != null && !(contentComponent instanceof SWVarFieldMultiContent)) {
                removeContentComponent();
            }
            // A reused multi component receives no element here; its text is set by the shared
            // setText at the end.
            if (contentComponent == null) {
                newContentComponent = new SWVarFieldMultiContent(element.getRecordType(), element.getTag());

                if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                    multiFieldId = NameUtils.getComponentName(newContentComponent.asComponent());
                }
            }
        }
        else if ((element instanceof OrderISBNField) || (element instanceof PINField)) {
            if (contentComponent != null && !(contentComponent instanceof SWVarFieldTextContent)) {
                removeContentComponent();
            }
            if (contentComponent == null) {
                SWVarFieldTextContent note = new SWVarFieldTextContent();
                if (maxLength != null) {
                    ((AbstractDocument) note.getDocument()).setDocumentFilter(new TextFieldLimit(maxLength));
                    note.setMaxLength(maxLength);
                }
                newContentComponent = note;
                ((SWVarFieldTextContent)newContentComponent).putClientProperty("ajaxswing.qaId", TEXT_CONTENT_QA_ID);

                if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                    pinFieldId = NameUtils.getComponentName(newContentComponent.asComponent());
                }

                addDocumentListenerToVarFieldTextContent((JTextComponent) newContentComponent);
            }
            // Added here because the early return skips the shared add further down.
            if (newContentComponent != null) {
                addContentComponent(newContentComponent);
            }
            ((SWVarFieldTextContent) contentComponent).setEditable(false);
            AbstractAction showEditor = new AbstractAction("ShowEditor"){
                @Override
                public void actionPerformed(ActionEvent ae) {
                    fieldListener.editRequested();
                }
            };

            // The highlight listener is added once per component instance: selection background on
            // focus, white on loss.
            if (contentComponent != focusListenedComponent) {
                focusListenedComponent = contentComponent;
                contentComponent.asComponent().addFocusListener(new FocusListener() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        contentComponent.asComponent().setBackground(UIManager.getColor("TextField.selectionBackground"));
                    }

                    @Override
                    public void focusLost(FocusEvent e) {
                        contentComponent.asComponent().setBackground(Color.white);
                    }
                });
            }

            // Plain Delete, Backspace and Space, then digits 0-9 and letters A-Z below, all map to
            // ShowEditor; repeating the puts on reuse only overwrites the same entries.
            contentComponent.asComponent().getInputMap().put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "ShowEditor");
            contentComponent.asComponent().getInputMap().put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "ShowEditor");
            contentComponent.asComponent().getInputMap().put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "ShowEditor");

            for (int numbers = KeyEvent.VK_0; numbers <= KeyEvent.VK_9; numbers++){
                contentComponent.asComponent().getInputMap().put(
                        KeyStroke.getKeyStroke(numbers, 0), "ShowEditor");
            }
            for (int letters = KeyEvent.VK_A; letters <= KeyEvent.VK_Z; letters++){
                contentComponent.asComponent().getInputMap().put(
                        KeyStroke.getKeyStroke(letters, 0), "ShowEditor");
            }
            // Registers the action under its NAME value, which is the "ShowEditor" key used in the
            // input map.
            contentComponent.asComponent().getActionMap().put(showEditor.getValue(Action.NAME), showEditor);

            // A PIN shows a fixed row of asterisks instead of its content; an ISBN shows its real
            // content.
            contentComponent.setText(element instanceof PINField ? "****************************************" : element.getContent());
            contentComponent.asComponent().setFont(f);
            return;
        }
        else if (element instanceof PaidField) {
            // Paid fields use table content; a reused table is redrawn with displayPaidField.
            if (contentComponent != null && !(contentComponent instanceof SWVarFieldTableContent)) {
                removeContentComponent();
            }
            if (contentComponent == null) {
                newContentComponent = new SWVarFieldTableContent((PaidField) element);
            } else {
                SWVarFieldTableContent comp = (SWVarFieldTableContent) contentComponent;
                comp.displayPaidField((PaidField) element);
            }
        } else if (wrappingContent) {
            if (contentComponent != null && !(contentComponent instanceof SWVarFieldTextAreaContent)) {
                removeContentComponent();
            }
            if (contentComponent == null) {
                // MARC elements get their subfield character range from MARCFormatManager; for
                // other elements the range stays null.
                CharacterRange r = null;
                if (element.isMARC()) {
                    r = MARCFormatManager.getSubfieldRange(element);
                }
                SWVarFieldTextAreaContent note = new SWVarFieldTextAreaContent(r);
                if (maxLength != null) {
                    ((AbstractDocument) note.getDocument()).setDocumentFilter(new TextFieldLimit(maxLength));
                    note.setMaxLength(maxLength);
                }
                note.putClientProperty("ajaxswing.qaId", TEXT_AREA_QA_ID);
                // Z39 fields mark the text area so it can treat them differently.
                if (element instanceof Z39Field) {
                    note.setZ39(true);
                }

                // In a wrapping area, Enter inserts a new variable field rather than moving on.
                note.setEnterListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (fieldListener != null) {
                            fieldListener.insertVarFieldRequested();
                        }
                    }

                });

                addDocumentListenerToVarFieldTextContent(note);

                newContentComponent = note;
            }
        } else { // wrappingContent == false
            // A single-line field made for a PIN or ISBN, or with another length limit, is rebuilt.
            if (contentComponent != null && !(element.isMARC() ? contentComponent instanceof SWVarFieldTextAreaContent
                    : contentComponent instanceof SWVarFieldTextContent && ((SWVarFieldTextContent) contentComponent).isEditable()
                    && (maxLength == null) == (((AbstractDocument) ((SWVarFieldTextContent) contentComponent).getDocument()).getDocumentFilter() == null))) {
                    // The existing component is kept only when it still fits: a text area for
                    // MARC, or for non-MARC an editable text field whose filter presence matches
                    // maxLength. For example, a field built for vendor tag 'c' has a filter; if
                    // the panel then shows another vendor field, maxLength is null while the
                    // filter is not, so the field is rebuilt.
                    removeContentComponent();
            }
            if (contentComponent == null){
                if (element.isMARC()) {
                    // A non-wrapping MARC field still uses a text area with the subfield range,
                    // but here Enter moves to the next field instead of inserting one.
                    SWVarFieldTextAreaContent note = new SWVarFieldTextAreaContent(MARCFormatManager.getSubfieldRange(element));
                    if (maxLength != null) {
                        ((AbstractDocument) note.getDocument()).setDocumentFilter(new TextFieldLimit(maxLength));
                        note.setMaxLength(maxLength);
                    }
                    note.putClientProperty("ajaxswing.qaId", TEXT_AREA_QA_ID);

                    note.setEnterListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (fieldListener != null) {
                                fieldListener.nextRequested();
                            }
                        }

                    });
                    newContentComponent = note;
                }
                else{
                    SWVarFieldTextContent note = new SWVarFieldTextContent();
                    if (maxLength != null) {
                        ((AbstractDocument) note.getDocument()).setDocumentFilter(new TextFieldLimit(maxLength));
                        note.setMaxLength(maxLength);
                    }
                    note.putClientProperty("ajaxswing.qaId", TEXT_CONTENT_QA_ID);
                    newContentComponent = note;
                }
                // Both single-line variants write typed text back through the document listener;
                // special, multi, address and paid content instead rely on the focus-loss
                // write-back.
                addDocumentListenerToVarFieldTextContent((JTextComponent) newContentComponent);
            }
        }

        // Shared tail for every branch except ISBN/PIN.
        if (newContentComponent != null) {
            addContentComponent(newContentComponent);
        }

        // Runs while isSetElementPerforming is still true, so the document listener does not write
        // this text straight back.
        contentComponent.setText(element.getContent());

        contentComponent.asComponent().setEnabled(showEnabled(editable,element));
        // A fresh JTextField supplies the look-and-feel's normal foreground, so disabled fields
        // read like enabled ones instead of greyed out.
        JTextField tmp = new JTextField();
        contentComponent.setDisabledTextColor(tmp.getForeground());

        // Patron phone number fields are colored by their validator; all others use the record's
        // text-based colors.
        if (element != null && element.getRecordType() == RecordType.PATRON && PatronRecord.isPhoneNumberField(element)) {
            customValidate(element, contentComponent);
        }
        else {
            autoValidate(contentComponent);
        }

        contentComponent.asComponent().setFont(f);

        if (element != null) {
            // Fields flagged for heading display get a headings verification border; all others
            // have the panel border cleared.
            if (RecordConstants.isShowHeadings (element)) {
                setBorder(new HeadingsVerificationBorder(element));
            } else {
                setBorder(null);
            }
        }

        isSetElementPerforming = false;
    }

    /**
     * Registers the toggle action on this panel; only the special-content branch calls it.
     */
    private void addToggleSpecialFieldAction() {
        String actionName = "toggle-special-field";
        KeyStroke ctrlPressedR = KeyStroke.getKeyStroke("ctrl pressed R");
        getActionMap().put(actionName, new RecordEditorKit.ToggleSpecialFieldAction());
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ctrlPressedR, actionName);
    }

    /**
     * Colors the field by validator result: look-and-feel defaults when valid, the configured
     * invalid colors otherwise. It does nothing unless the element is a patron phone number field.
     */
    private void customValidate(VarField element, SWVarFieldContent contentComponent) {
        if (element != null && element.getRecordType() == RecordType.PATRON && PatronRecord.isPhoneNumberField(element)) {
            boolean valid = isFieldContentValid(element, contentComponent.getText());
            if (valid) {
                contentComponent.asComponent().setForeground(UIManager.getColor("TextField.foreground"));
                contentComponent.asComponent().setBackground(UIManager.getColor("TextField.background"));
            } else {
                contentComponent.asComponent().setForeground(optionscache.getInstance().getColor(OptionKey.EDITOR_INVALID_COLOR));
                contentComponent.asComponent().setBackground(optionscache.getInstance().getColor(OptionKey.EDITOR_INVALID_BGCOLOR));
            }
        }
    }

    /**
     * A paid field is cast to a FieldGroup child; any position other than 0 sets a zero top border
     * so stacked tables share a single line. A parent of another type would raise
     * ClassCastException.
     */
    private void adjustBorder(VarField element) {
        if(element instanceof PaidField) {
            FieldGroup fg = (FieldGroup)element.getParent();
            if(fg.whichElement(element) != 0) {
                topBorder = 0;
            }
        }
    }

    /**
     * Scans the element's children for FieldGroupTag entries and applies their colors to tagHolder
     * and the picker; if there are several, the last one wins. Needs tagComponent to exist.
     */
    public void updateTagColors() {
        int numChildren = element.getChildCount();
        for(int i=0;i < numChildren;i++) {
            RecordElement child = (RecordElement)element.getChildAt(i);
            if(child instanceof FieldGroupTag) {
                Color bg = RecordConstants.getBackground(child);
                Color fg = RecordConstants.getForeground(child);
                tagHolder.setBackground(bg);
                tagComponent.setUnfocusedFg(fg);
            }
        }
    }

    /**
     * Delegates to the content component; with no content component there is nothing to reload.
     */
    public boolean shouldReload(){
        // if no contentComponent, then either that's expected or we're in trouble. return false
        if (contentComponent != null) {
            return contentComponent.shouldReload();
        }
        return false;
    }

    /**
     * Builds the picker list: '?' first, then every tag model entry, with the entry matching this
     * field's tag labelled from the field itself. If no entry matches, the current tag is appended
     * at the end so it can still be selected; for a tag 'x' missing from the model the list ends
     * with 'x'.
     */
    private List<SelectableItem> createTagItems() {
        List<SelectableItem> items = new ArrayList<SelectableItem>();
        items.add(new SelectableItem(String.valueOf('?'),
                String.valueOf('?')));
        String code = String.valueOf(element.getTag());
        boolean matchFound = false;
        Iterator<PopModel.Entry> iter = tagModel.iterator();
        while(iter.hasNext()) {
            PopModel.Entry entry = iter.next();
            String label = entry.getDescription();
            if(entry.getCode().equals(code)) {
                label = getLabelForVarField();
                matchFound = true;
            }
            items.add(new SelectableItem(entry.getCode(),
                    chooseTagOrLabel(entry.getCode().charAt(0), label)));
        }
        if ((!matchFound)) {
            String label = getLabelForVarField();
            items.add(new SelectableItem(code, label));
        }
        return items;
    }

    /**
     * Creates the tag picker. Choosing a tag writes it into the element through FieldUtils and
     * then moves focus on; focus changes are reported to the field listener with the TAG position.
     */
    private void createTagComponent() {
        List<SelectableItem> items = createTagItems();
        String code = String.valueOf(element.getTag());
        tagComponent = new SWPickByKeyField(items,showEnabled(editable,element));
        if (element instanceof Z39Field)
            tagComponent.setZ39(true);
        tagComponent.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        tagComponent.setSelectedCode(code,false);
        tagComponent.addActionListener( new ActionListener( ) {

            @Override
            public void actionPerformed(ActionEvent e) {
                if(element != null) {
                    char tag = e.getActionCommand().charAt(0);
                    FieldUtils.setFieldGroupTag(element, tag,true);

                    // move focus on once the tag has been chosen
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            tagComponent.transferFocus();
                        }
                    });
                }
            }

        } );
        tagComponent.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                if (fieldListener != null) {
                    fieldListener.focusLostOnField(element);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                if (fieldListener != null) {
                    fieldListener.focusGainedOnField(element, SWFocusPosition.TAG);
                }
            }

        });

        // Delete and Backspace on the picker remove the whole field, but only for an empty new
        // field: content "" and tag '?'. A null content or any other tag does nothing.
        tagComponent.asComponent().getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "doDelete");
        tagComponent.asComponent().getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "doDelete");
        tagComponent.asComponent().getActionMap().put("doDelete", new AbstractAction("doDelete"){
            @Override
            public void actionPerformed(ActionEvent ae) {
                String content = element.getContent();
                if ( content != null && content.length() < 1 &&
                        element.getTag() == '?'){
                        fieldListener.deleteVarFieldRequested();
                        tagComponent.transferFocus();
                }
            }
        });

        tagComponent.setFont(f);

        updateTagColors();
    }

    /**
     * Editable only when editable is true and the tag is a letter, ' ', '?' or '~', or the field
     * is special and not MARC. A patron field tagged '=' is enabled even when editable is false.
     */
    private boolean showEnabled(boolean editable, VarField element) {
        return (editable && Character.isLetter(element.getTag())) ||
                (editable && (element.getTag() == ' ')) ||
                (editable && (element.getTag() == '?')) ||
                (editable && (element.getTag() == '~')) ||
                (editable && element.isSpecial() && !(element instanceof MARCField)) ||
                ((element != null && element.getRecordType() == RecordType.PATRON && element.getTag() == '='));
    }

    private String getLabelForVarField() {
        return chooseTagOrLabel(element.getTag(), element.getLabel());
    }

    /**
     * Returns the label only when it is non-null and this field's tag element is set to show
     * field-group labels; the tag element checked is always the current field's, even for other
     * picker entries. Otherwise returns the tag character.
     */
    private String chooseTagOrLabel(char tag, String label) {
        FieldGroupTag tagElement = element.getTagElement();
        if(label != null) {
            RecordConstants.FieldGroupDisplayType type = RecordConstants.getFieldGroupDisplay(tagElement);
            if (type == RecordConstants.ShowFieldGroupLabel) {
                return label;
            }
        }
        return String.valueOf(tag);
    }

    private void setTag(char tag) throws BadLocationException {
        FieldGroupTag tagElement = element.getTagElement();
        tagElement.setTag(tag,true);
    }

    /**
     * Reads the MARC field-group display option from the field's tag element.
     */
    private boolean getMARCFieldGroupVisibility() {
        FieldGroupTag tagElement = element.getTagElement();
        return RecordConstants.isShowMARCFieldGroup(tagElement);
    }

    /**
     * Reads the MARC display option from the field's tag element.
     */
    private boolean getMARCVisibility() {
        FieldGroupTag tagElement = element.getTagElement();
        return RecordConstants.isShowMARC(tagElement);
    }

    /**
     * Routes inserts and removes to changedUpdate, which writes the component's full text into the
     * element unless setElement is loading it. The flag around the write makes any reload
     * triggered by that write return early.
     */
    private void addDocumentListenerToVarFieldTextContent(final JTextComponent textComponent) {
        textComponent.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                if(!isSetElementPerforming) {
                    isSWTextVarFieldContentDocumentChanging = true;
                    updateVarField(textComponent.getText());
                    isSWTextVarFieldContentDocumentChanging = false;
                }
            }
        });
    }

    /**
     * Installs a content component: gray matte border with topBorder on top, a focus listener that
     * writes back and reports to the field listener, the stored mouse listener, and a place in the
     * center.
     */
    private void addContentComponent(final SWVarFieldContent newContentComponent) {
        this.contentComponent = newContentComponent;
        contentComponent.asComponent().setBorder(BorderFactory.createMatteBorder(topBorder, 1, 1, 1, Color.GRAY));

        contentComponent.asComponent().addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (getElement() == null) {
                    // no element, do nothing
                    return;
                }

                // Write the expanded content back to the element before the field listener is notified,
                // so the listener sees the current value.
                if (contentComponent.isExpanded()) {
                    // Address content is written back line by line with its delimiter; all other
                    // expanded content as a label-to-value map.
                    if (contentComponent instanceof SWVarFieldAddressContent) {
                        SWVarFieldAddressContent addr = (SWVarFieldAddressContent) contentComponent;
                        updateAddressField(addr.getTextAsList(), addr.getDelimiter());
                    } else {
                        Map<String, String> value = contentComponent.getExpandedText();
                        logger.debug("*** Focus Lost for Content and updating value to [" + value + "]");
                        updateVarField(value);
                    }
                }

                // replace marc subphrases if any
                if (getElement() != null) {
                    // Runs after the write-back so subphrase replacement works on the updated
                    // content.
                    FieldUtils.replaceSubphrases(getElement());
                }

                if (fieldListener != null) {
                    fieldListener.focusLostOnField(element);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                // Special content can report which sub-element has focus; otherwise the whole
                // field is reported as focused.
                currentComponentOnFocus = e.getComponent();
                RecordElement focusedElement = null;
                if (contentComponent instanceof SWVarFieldSpecialContent) {
                    focusedElement = ((SWVarFieldSpecialContent)contentComponent).getFocusedElement();
                }
                if (focusedElement == null) {
                    focusedElement = element;
                }
                if (fieldListener != null) {
                    fieldListener.focusGainedOnField(focusedElement, SWFocusPosition.CONTENT);
                }
            }
        });

        if (mouseListener != null) {
            contentComponent.asComponent().addMouseListener(mouseListener);
        }


        add(contentComponent.asComponent(), BorderLayout.CENTER);
    }

    public Component getCurrentComponentOnFocus() {
        return currentComponentOnFocus;
    }

    /**
     * Strips every focus listener before removing, so a detached component no longer writes into
     * the element on focus loss.
     */
    private void removeContentComponent() {
        removeUIListeners(contentComponent.asComponent());

        remove(contentComponent.asComponent());
        contentComponent = null;
    }

    /**
     * For an expanded special field, walks the fixed-field array: each FixFieldNumber sets the
     * current label, and each following SpField gets replacement.get(label). With children [number
     * "12", sp, number "15", sp], the first sp gets the "12" value and the second the "15" value.
     * An SpField before any number is skipped.
     */
    private void updateVarField(Map<String,String> replacement) {
            VarField varField = getElement();
            if(varField.isSpecial()) {
                ExpandableField specialField = (ExpandableField)varField;
                if(specialField.isExpanded()) {
                    FixFields.FixFieldArray contentElement = (FixFields.FixFieldArray)varField.getSubfields();
                    int numElements = contentElement.getElementCount();
                    String label = null;
                    for(int i=0;i < numElements;i++) {
                        RecordElement child = (RecordElement)contentElement.getElement(i);
                        if(child instanceof FixFieldNumber) {
                            label = child.getContent();
                        }
                        else if(child instanceof SpField) {
                            if(label != null) {
                                String replacementValue = replacement.get(label);
                                updateElement(child,replacementValue,false);
                            }
                        }
                    }
                }
            }
    }

    private void updateAddressField(List<String> replacements, char delimiter) {
        AddressField varField = (AddressField)getElement();
        int count = Math.min(varField.getLineCount()/2, replacements.size());
        for(int i=0;i < count;i++) {
            StringBuilder newValue = new StringBuilder(replacements.get(i));
            if(i + 1 < count) {
                newValue.append(delimiter);
            }
            RecordElement line = varField.getLine(i*2+1);
            updateElement(line,newValue.toString(),false);
        }
    }

    /**
     * Writes the component's full text into the element's subfields element; ignored when no
     * element is set.
     */
    private void updateVarField(String replacement) {
            VarField varField = getElement();
        if (varField == null) {
            return;
        }
            RecordElement contentElement = varField.getSubfields();
            updateElement(contentElement,replacement,false);
    }

    public VarField getElement() {
        return element;
    }

    /**
     * Compares trimmed text and writes only on a difference or when force is set. A write that
     * throws is logged and followed by a full reload, deferred with invokeLater during a document
     * notification since setElement would otherwise return at once. When nothing changed, a reload
     * still runs if the content component asks for one.
     */
    private void updateElement(RecordElement contentElement, String replacement, boolean force) {
        String current = contentElement.getText().trim();
        replacement = replacement.trim();

        logger.debug("*****  replacing text ["+current+"] with: ["+replacement+"]");

        if (force || !current.equals(replacement)) {
            try {
                if (isUserInitiated(contentElement)) {
                    contentElement.setText(replacement,true);
                }
                else {
                    contentElement.setText(replacement);
                }
            }
            catch(Exception ex) {
                logger.warn( ex.getMessage() );
                if (isSWTextVarFieldContentDocumentChanging) {
                    // reload once the document notification has finished
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setElement(element, editable);
                        }
                    });
                } else {
                    setElement(element, editable);
                }
            }
        }
        else if (shouldReload()) {
            setElement(element,editable);
        }
    }

    /**
     * Only patron phone number fields that have a validator are written with the user-initiated
     * flag.
     */
    private boolean isUserInitiated(RecordElement contentElement) {
        if((contentElement.getRecordType() == RecordType.PATRON) && (contentElement.getValidator() != null) &&
                PatronRecord.isPhoneNumberField(getElement())) {
            return true;
        }
        return false;
    }

    public SWVarFieldContent getContentComponent() {
        return contentComponent;
    }

    public JComponent getTagComponent() {
        return tagComponent;
    }

    public SWVarFieldMarcPanel getMarcFldPanel() {
        return marcFldPanel;
    }

    /**
     * Stores a single listener that later-built children receive, then adds it to the panel and to
     * every existing child.
     */
    @Override
    public void addMouseListener( MouseListener listener ) {
        mouseListener = listener;
        if (mouseListener != null) {
            super.addMouseListener( listener );
        }
        if (tagComponent != null) {
            tagComponent.addMouseListener( listener );
        }
        if (marcFldPanel != null) {
            marcFldPanel.addMouseListener( listener );
        }
        if (contentComponent != null) {
            contentComponent.asComponent().addMouseListener( listener );
        }
    }

    /**
     * Holds a single listener, replacing any earlier one, and forwards it to the MARC panel.
     */
    public void addFieldListener( SWRecordFieldListener listener ) {
        fieldListener = listener;
        if (marcFldPanel != null) {
            marcFldPanel.addFieldListener( listener );
        }
    }

    public void removeFieldListener() {
        if (marcFldPanel != null) {
            marcFldPanel.removeFieldListener();
        }
        fieldListener = null;
    }

    /**
     * Removes all focus listeners from the content component, including ones added outside this
     * class, and asks the MARC panel to clear its own.
     */
    public void removeUIListeners() {
        if (marcFldPanel != null) {
            marcFldPanel.removeUIListeners();
        }
        if (contentComponent != null) {
            removeUIListeners(contentComponent.asComponent());
        }
    }

    private void removeUIListeners(JComponent component) {
        FocusListener[] focusListeners = component.getFocusListeners();
        for (FocusListener l : focusListeners) {
            component.removeFocusListener(l);
        }
    }

    /**
     * Preferred width of the tags panel, or 0 before it is built.
     */
    public int getTagsPanelWidth( ) {
        if (tagsPanel != null) {
            return new Double( tagsPanel.getPreferredSize( ).getWidth( ) ).intValue();
        }
        return 0;
    }

    /**
     * Width 0 passes null to the size setters to clear the fixed size; any other value fixes min,
     * max and preferred width while keeping the preferred height.
     */
    public void setTagsPanelWidth( int tagsPanelWidth ) {
        if (tagsPanel != null) {
            Dimension d = tagsPanel.getPreferredSize();
            if (tagsPanelWidth == 0) {
                d = null; // null will remove width restriction
            } else {
                d.width = tagsPanelWidth;
            }
            tagsPanel.setMinimumSize( d );
            tagsPanel.setMaximumSize( d );
            tagsPanel.setPreferredSize( d );
            tagsPanel.invalidate( );
        }
    }

    /**
     * Only PhoneNumberContent subfields that have a validator are checked, against a Segment
     * spanning the whole text; every other case counts as valid.
     */
    private boolean isFieldContentValid( VarField customElement, String text ) {
        RecordElement elem = customElement.getSubfields( );
        if (elem == null) {
            return true;
        }

        if(elem instanceof PhoneNumberContent) {
            Segment segment = new Segment(text.toCharArray(), 0, text.length());
            Validator val = elem.getValidator();
            if (val == null) {
                return true;
            } else {
                return val.segmentIsValid(segment);
            }
        }

        return true;
    }

    /**
     * When the component asks for validation, colors it now from the element and text, then adds
     * one change listener per component instance. The listener recolors only while the field
     * listener's caret is on this element, then applies the phone validator colors on top.
     */
    private void autoValidate(final SWVarFieldContent contentField) {
        if(contentField.shouldValidate()) {
            if(element != null) {
                String text = contentField.getText();
                if(text != null) {
                    Color fg = RecordConstants.getForegroundForText(element,text);
                    Color bg = RecordConstants.getBackgroundForText(element, text);
                    contentField.asComponent().setForeground(fg);
                    contentField.asComponent().setBackground(bg);
                }
            }
            if (contentField == changeListenedComponent) {
                return;
            }
            changeListenedComponent = contentField;
            contentField.addChangeActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    if (fieldListener != null)
                    {
                        VarField fieldAtCaret = fieldListener.getVarFieldAtCaret();
                        VarField currentElement = getElement();

                        if(currentElement != null && fieldAtCaret != null) {
                            if (fieldAtCaret == currentElement) {
                                String text = contentField.getText();
                                if (text != null) {
                                    Color fg = RecordConstants.getForegroundForText(currentElement, text);
                                    Color bg = RecordConstants.getBackgroundForText(currentElement, text);
                                    contentField.asComponent().setForeground(fg);
                                    contentField.asComponent().setBackground(bg);
                                    customValidate(currentElement, contentField);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Routed through requestFocusInWindow so focus goes to a child rather than the panel itself.
     */
    @Override
    public void requestFocus() {
        requestFocusInWindow();
    }

    @Override
    public boolean requestFocusInWindow() {
        // The MARC panel takes focus when it holds an element; otherwise the content component
        // does. Depends on marcFldPanel, which the first non-null setElement creates.
        if (marcFldPanel.hasElement()) {
            return marcFldPanel.requestFocusInWindow();
        } else if (contentComponent != null){
            return contentComponent.asComponent().requestFocusInWindow();
        }
        return false;
    }

    /**
     * Scrolls the content into view first, then focuses the requested part; the MARC positions
     * fall back to the content when there is no MARC panel.
     */
    public void focusOnPosition(SWFocusPosition focusPosition) {
        logger.debug("*** requesting focus on " + focusPosition + " of " + element);
        if (contentComponent != null) {
            contentComponent.scrollIntoView(true);
        }
        switch (focusPosition) {
            case TAG:
                AppContext.requestFocusForComponent(tagComponent);
                tagComponent.requestFocusInWindow();
                contentComponent.scrollIntoView(true);
                break;
            case CONTENT:
                contentComponent.focusOnComponent();
                break;
            case MARC_TAG:
            case MARC_IND1:
            case MARC_IND2:
                if (marcFldPanel == null) {
                    logger.debug("*** requesting focus on content because we don't have marcFldPanel");
                    contentComponent.asComponent().requestFocusInWindow();
                }
                else {
                    marcFldPanel.focusOnPosition(focusPosition);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A text area created with a null range (a wrapping non-MARC field) is retried on every paint
     * until MARCFormatManager returns a non-null range.
     */
    private void updateRangeOnFieldInsert() {
        if(contentComponent instanceof SWVarFieldTextAreaContent) {
            if (((SWVarFieldTextAreaContent) contentComponent).getRange() == null) {// to ensure that range is always !=null
                ((SWVarFieldTextAreaContent) contentComponent).setRange(MARCFormatManager.getSubfieldRange(element));
            }
        }
    }

    /**
     * Under a serif editor font, pushes the font to the web-rendered tag picker and named content
     * components. The style test checks the bold bit: style 3 (bold plus italic) yields "Italic"
     * and "Bold", style 2 yields "Italic" and "Plain".
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);

        updateRangeOnFieldInsert();

        if ( f != null && f.getName().toLowerCase().equals("serif")) {
            AppContext.setFont(tagComponent, f.getName(), Integer.toString(f.getSize()), f.isItalic() ? "Italic" : "Plain", f.getStyle() == 1 || f.getStyle() == 3 ? "Bold" : "Plain");
            AppContext.setFont(multiFieldId, f.getName(), Integer.toString(f.getSize()), f.isItalic() ? "Italic" : "Plain", f.getStyle() == 1 || f.getStyle() == 3 ? "Bold" : "Plain");
            AppContext.setFont(addressFieldId, f.getName(), Integer.toString(f.getSize()), f.isItalic() ? "Italic" : "Plain", f.getStyle() == 1 || f.getStyle() == 3 ? "Bold" : "Plain");
            AppContext.setFont(pinFieldId, f.getName(), Integer.toString(f.getSize()), f.isItalic() ? "Italic" : "Plain", f.getStyle() == 1 || f.getStyle() == 3 ? "Bold" : "Plain");
        }
    }

    /**
     * Needs a content component; setElement creates one for every non-null element.
     */
    public void selectAll() {
        contentComponent.selectAll();
    }

    public SWRecordFieldListener getFieldListener() {
        return fieldListener;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Rejects any edit that would make the document longer than maxLength; the edit is dropped
     * whole, not truncated. With max 5 and 3 characters present, inserting "abc" gives 6 and is
     * refused, while replacing 2 characters with "xy" gives 3 and is allowed. Null text is
     * ignored.
     */
    private static class TextFieldLimit extends DocumentFilter {
        private int maxLength;

        TextFieldLimit(int maxLength) {
            super();
            this.maxLength = maxLength;
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String string,
                                 AttributeSet attr) throws BadLocationException {
            if (string == null) {
                return;
            } else if ((fb.getDocument().getLength() + string.length()) <= maxLength) {
                super.insertString(fb, offset, string, attr);
            }
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text,
                               AttributeSet attrs) throws BadLocationException {
            if (text == null) {
                return;
            } else if ((fb.getDocument().getLength() + text.length() - length) <= maxLength) {
                super.replace(fb, offset, length, text, attrs);
            }
        }

    }

}
