package com.taltalix;

import com.taltalix.actionmanager.MenuHost;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;
import com.taltalix.plaf.basic.BasicRecordUI;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.text.AddressField;
import com.taltalix.text.BriefRecordDocument;
import com.taltalix.text.ElementEditor;
import com.taltalix.text.ExpandableField;
import com.taltalix.text.FieldGroup;
import com.taltalix.text.FieldGroupTag;
import com.taltalix.text.FieldGroupView;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixCodeField;
import com.taltalix.text.FixField;
import com.taltalix.text.FixFieldNumber;
import com.taltalix.text.FixFields;
import com.taltalix.text.FormattableView;
import com.taltalix.text.GridFormatter;
import com.taltalix.text.HyperLinkElement;
import com.taltalix.text.IndexedFieldElement;
import com.taltalix.text.LabelledElement;
import com.taltalix.text.LabelledGridView;
import com.taltalix.text.LeaderField;
import com.taltalix.text.LookupLocationField;
import com.taltalix.text.MoveFieldAction;
import com.taltalix.text.PlainRecordDocument;
import com.taltalix.text.RecordCaret;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordEditorKit;
import com.taltalix.text.RecordElement;
import com.taltalix.text.RecordRootElement;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.ReplaceRequest;
import com.taltalix.text.SpecialField;
import com.taltalix.text.Subfield;
import com.taltalix.text.TransferableField;
import com.taltalix.text.TransferableFieldList;
import com.taltalix.text.VarField;
import com.taltalix.util.iiitok;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.im.InputContext;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class RecordEditorPane extends JEditorPane
    implements RecordEditor, ChangeListener, DocumentListener, milprintable, MenuHost, SwingConstants, RecordVerifier.Handler, ViewFactory
{
    private static final boolean DEBUG = false;

    public static String BRIEF_DOCUMENT_CHANGE = "briefDocumentEvent";
    protected static boolean suppressBriefGridLines;
    static
    {
        // Evaluated once when the class loads. A later change of program name has no effect.
        UIManager.put("BasicRecordUI", "com.taltalix.plaf.basic.BasicRecordUI");
        suppressBriefGridLines =
            AppContext.getAppContext().getProgramName().equals("milcirc");
    }

    /**
     * Keymap related items.
     */
    protected static Keymap sharedKeymap;
    protected static final String keymapName = "RecordEditorMap";
    /**
     * Installed into sharedKeymap by setKeymap. Each name must match an action from getActions(),
     * or that binding is dropped.
     */
    protected static JTextComponent.KeyBinding[] bindings =
    {
          new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("pressed BACK_SPACE"),
                 "delete-previous")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("typed \b"),
                 "none")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ENTER"),
                 "insert-field")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ctrl E"),
                 "edit-field")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ctrl O"),
                 "copy-field")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ctrl J"),
                 "paste-field")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ctrl I"),
                 "insert-field-dialog")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ctrl D"),
                 "delete-field")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("TAB"),
                 "insert-tab")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("shift TAB"),
                 "insert-shift-tab")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("INSERT"),
                 "toggle-overwrite")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("shift ENTER"),
                 "insert-address-line")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ctrl G"),
                 "verify-heading")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ctrl M"),
                 "toggle-marc")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ctrl R"),
                 "toggle-special-field")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ctrl K"),
                 "happiness-kanji")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ctrl Y"),
                 "happiness-yomi")
        , new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ctrl F"),
                 "find-selected-text")
     };

    protected static final Insets emptyInsets = new Insets(0,0,0,0);
    public static final Insets editorIndent = new Insets(0,10,0,0);

    /**
     * A single listener shared by all panes. It records the last pane to gain focus.
     */
    private static FocusListener focusListener =
        new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                focusedEditor = (RecordEditorPane)e.getSource();
            }
        };
    /**
     * Shared across all panes. It is cleared in removeNotify only when it still refers to the pane
     * being removed.
     */
    private static RecordEditorPane focusedEditor;

    /**
     * Property that indicates whether the editor can over write text.
     * This property should never be used to initialize the editor to
     * a given mode but only to detect when the mode is changed.  Use the
     * forcesOverwrite method to determine if a given insertion point
     * requires overwrite mode.  RecordEditorPane editors should always
     * be initialized to non-overwrite mode.  When overwrite mode is set
     * (toggled) the "overwrite" property will be fired.
     *
     * @see RecordEditorPane#forcesOverwrite
     */
    public static final String OverwriteProperty = "overwrite";
    /**
     * wasOverwriting keeps the last mode set with save true, so modes forced by position do not
     * replace the user's choice.
     */
    private boolean isOverwriting;
    private boolean wasOverwriting;

    /**
     * The clipboard owner for all the RecordEditorPane clipboard interactions.
     */
    private static ClipboardOwner defaultClipboardOwner =
        new ClipboardOwner()
        {
            public void lostOwnership(Clipboard clipboard, Transferable contents)
            {
                // nothing to do, this doesn't currently effect the state of RecordEditorPane
            }
        };

    /**
     * A shared read-only placeholder. Because isEditable is false, the pane is never editable
     * while it is shown.
     */
    private static final RecordDocument EMPTY_DOCUMENT =
        new PlainRecordDocument()
        {
            public boolean isEditable()
            {
                return false;
            }
        };

    private iiipopupmenu m_PopupMenu;

    public RecordEditorPane()
    {
        this(false);
    }

    /**
     *
     * @param briefContext  use sierra brief fixed field format?
     */
    public RecordEditorPane(boolean briefContext)
    {
        super();
        computil.applyComponentOrientation(this);
        addFocusListener(focusListener);
        useSierraBrief  = briefContext;
    }

    public JComponent asComponent()
    {
        return this;
    }

    /**
     * Under the web skin the default JEditorPane UI is used. The BasicRecordUI-based lookups
     * (getFieldStart, getVisibleStart, getVisibleEnd) then return -1.
     */
    public String getUIClassID()
    {
        if ( AppContext.isWebSkin() )
        {
            return super.getUIClassID();
        }
        else
        {
            return("BasicRecordUI");
        }
    }

    /**
     * Overridden to use different colors when displaying brief records.
     *
     * @param color  suggested background color.
     */
    @Override
    public void setBackground(Color color)
    {
        if ( m_BriefDisplay != null )
        {
            color = UIManager.getColor("Label.background");
        }
        super.setBackground(color);
    }

    /**
     * return the insets corresponding to the left indentation of a field
     */
    public Insets getInsets()
    {
        return(editorIndent);
    }

    public void removeNotify()
    {
        super.removeNotify();
        if (focusedEditor == this)
        {
            focusedEditor = null;
        }
    }

    /**
     * This inidicates that the component has no reason to be around
     * anymore.  It needs to drop it's reference to the record (remove
     * listener reference) in order to be gc'ed.
     *
     */
    public void prepareForGc()
    {
        System.out.println("****RecordEditorPane prepare for gc*****");
        if (m_Record != null && m_Record.isLoaded())
            m_Record.getDocument().removeDocumentListener(this);
        setRecord(null);
        setKeymap(null);
        removeNotify();
        removeFocusListener(focusListener);
        m_Record = null;
    }

    /*
     * Overridden to enable actions if the editor is editable.
     */
    @Override
    public void setEditable(boolean b)
    {
        if (!isBriefDisplay())
        {
            super.setEditable(b);
            if (m_bSetupActions)
            {
                if (m_cutActns != null)
                    getCutAction();
                if (m_pasteActns != null)
                    getPasteAction();
                if (m_editFieldActn != null)
                    getEditFieldAction();
                if (m_copyFieldActn != null)
                    getCopyFieldAction();
                if (m_pasteFieldActn != null)
                    getPasteFieldAction();
                if (m_findSelectedTextActn != null)
                    getFindSelectedTextAction();
                if (m_insertFieldActn != null)
                    getInsertFieldAction();
                if (m_deleteFieldActn != null)
                    getDeleteFieldAction();
                if (m_MarcInfoActn != null)
                    getMarcInfoAction();
                if (m_RDAToolkitActn != null)
                    getRDAToolKitAction();
                if (m_RDAToolMenuActn != null)
                    getRDAToolMenuAction();
            }
        }
    }

    /*
     * Returns true if the fixfields are allowed to delete.
     */
    public boolean isAllowDeleteFixFields() {
        return false;
    }

    /**
     * Set whether the UI should all sorting of fieldgroups.
     *
     * @param bSort  true if sorting fields is allowed, false otherwise
     * @see #isAllowSortFields
     */
    public void setAllowSortFields(boolean bSort)
    {
        m_bAllowSortFields = bSort;
    }

    /**
     * Returns whether sorting fieldgroups in the UI is allowed.
     *
     * @return true if UI allows sorting fields, false otherwise
     */
    public boolean isAllowSortFields()
    {
        return(m_bAllowSortFields);
    }


    /*
     * Overridden to consider the document editable status.
     */
    @Override
    public boolean isEditable()
    {
        if (!super.isEditable())
            return(false);
        if (isBriefDisplay())
            return(false);
        RecordDocument doc = getRecordDocument();
        return(doc != null && doc.isEditable());
    }


    /**
     * May be null. It refers to the last pane that gained focus and has not been removed since.
     */
    static final RecordEditorPane getFocusedEditor()
    {
        return(focusedEditor);
    }

    /*
     * Horrible hack to keep the keyboard focus field visible.  There
     * are two situations that indicate this would be needed.
     * <OL>
     * <LI> <code>getFieldStart</code> for the field being focussed
     *      and the field showing the beginning (the scrollpane
     *      policy will drive right to be left aligned) visible.
     * <LI> The field has been scrolled for "readability" and the
     *      field being focussed no longer has that scroll value.
     * </OL>
     * Note that this approach assumes that only the fixfields are
     * scrolled and hence are the only fields that might be in a
     * non-displayable state.  This also assumes the order of operations
     * for a caret update.  It will cause the keyboard navigation
     * action to have it's offsets changed twice; once by this method,
     * and then again when the caret event arrives.  Ordinarily this
     * is just a pixel or so.  However if the view is scrolled such that
     * the beginning of the line is visible for the keyboard focus, and
     * then the caret is moved, the scroll bar will jump such that
     * the current navigation is preserved which will potentially cause
     * a scroll from the left boundary to be up to a screen offset.
     * At this point the model value should be one pixel off and while
     * this is obviously unwanted, won't be noticable as that field
     * is editable.  The only alternate solution would be to pick off
     * the navigation events and add them as postEvents to allow the
     * caret update to actually affect the correct component.  This
     * would then handle fixing the offsets based on the event value.
     * This alternate approach would complicate the repeating events
     * and is best just avoided if possible.
     */
    public void scrollRectToVisible(Rectangle r)
    {
        // The horizontal adjustment below only runs once getFixFieldVisibility has created the
        // model, and only for rectangles over a FixFields row.
        super.scrollRectToVisible(r);

        if (fixfieldVisibility != null)
        {
            // test value
            int offs = viewToModel(new Point(r.x,r.y));
            if ((offs > -1) && (getVarField(offs) instanceof FixFields))
            {
                Element elem = getRecordElement(offs);
                int value = fixfieldVisibility.getValue();
                // x < value holds exactly when r.x is negative, and x > value + extent exactly
                // when r.x exceeds the extent.
                int x = r.x + value;
                if (x < value)
                {
                    // the desired location is out of view on the left,
                    // we ought to shift the left side of the scrollbar
                    // appropriately
                    try {
                        r = modelToView(elem.getStartOffset());
                        if (r.x > 0)
                            x = r.x + value;
                    } catch (BadLocationException ble) {
                    }
                    // Leaves the target two pixels inside the left edge. For example, x 35 gives a
                    // value of 33, clamped by the model to its range.
                    fixfieldVisibility.setValue(x - 2);
                } else if (x > value + fixfieldVisibility.getExtent())
                {
                    // the desired location is out of view on the right,
                    // we ought to shift the left side of the scrollbar
                    // appropriately
                    try {
                        r = modelToView(elem.getEndOffset() - 1);
                        if (r.x > 0)
                            x = r.x + value;
                    } catch (BadLocationException ble) {
                    }
                    int extent = fixfieldVisibility.getExtent();
                    // Leaves the target two pixels inside the right edge. For example, value 40,
                    // extent 300 and x 400 give 102, and 102 + 300 = 402.
                    fixfieldVisibility.setValue(x - extent + 2);
                }
            }
        }
    }


    /**
     * Applies the component orientation only if it differs from the
     * orientation currently in effect for this component.
     */
    @Override public void setComponentOrientation(ComponentOrientation o)
    {
        // Only the left-to-right direction is compared, and null is ignored.
        if (o != null && o.isLeftToRight() != computil.isLeftToRight(this))
            super.setComponentOrientation(o);
    }

    /**
     * Override the method to remove the dependency on focus.
     * When the focus leaves the simple record in the brief record
     * view unfocused simple record goes black and becomes unreadable.
     * Returns null when the selected text color is overridden.
     */
    public Color getSelectedTextColor()
    {
        if (overrideSelectedTextColor)
            return(null);
        else {
            return(super.getSelectedTextColor());
        }
    }

    /**
     * Returns the work record being used for this editor.
     *
     * @return the underlying work record reference
     */
    @Override
    public synchronized WorkRec getRecord() { return(m_Record); }

    /**
     * Sets the work record used for the editor.  This edits the
     * contents of the WorkRec as it's document is the document
     * used for the Document in the JTextComponent.  This will result
     * in the Document of the editor being set to the Document of the
     * work record.
     *
     * @param rec        the work record being edited
     */
    @Override
    public synchronized void setRecord(WorkRec rec)
    {
        if (m_Record != null)
        {
            m_Record.removeChangeListener(this);
        }
        m_Record = rec;
        if (m_Record != null)
        {
            synchronized(m_Record)
            {
                RecordDocument doc = m_Record.getDocument();
                // Preparation and optional sorting only happen for the full editor. A brief
                // display shows the record's current document as it is.
                if (m_BriefDisplay == null)
                {
                    m_Record.prepareForEditor();

                    if (isAllowSortFields())
                    {
                        // The sort runs with change notifications suspended on the record.
                        m_Record.suspendChanges();
                        RecordUtils.sortRecord(m_Record);
                        m_Record.resumeChanges();
                    }

                    // re-create document after sort
                    doc = m_Record.getDocument();

                }
                setDocument(doc);

                m_Record.addChangeListener(this);
            }
        }
        else
        {
            // set to empty document
            setDocument(EMPTY_DOCUMENT);
        }
    }

    /**
     * Process a change event.  This is on the assumption that
     * a change event will be fired from the record because it
     * was loaded.
     */
    public synchronized void stateChanged(ChangeEvent e)
    {
        // Only events from the current record are handled. An unloaded record shows
        // EMPTY_DOCUMENT.
        if (e.getSource() == m_Record)
        {
            setDocument(m_Record.isLoaded() ? m_Record.getDocument() : EMPTY_DOCUMENT);
        }
    }

    /**
     * Indicates whether display should show a label for the
     * tag grouping for MARC tags.
     *
     * @return true if the tag group labels should be shown, false otherwise
     */
    public boolean isFieldGroupVisible()
    {
        boolean b = true;
        Document doc = getDocument();
        if (doc instanceof StyledDocument)
        {
            Style style = ((StyledDocument)doc).getStyle("default");
            b = RecordConstants.isShowMARCFieldGroup(style);
        }
        return(b);
    }

    /**
     * Indicates whether display should show a label for the
     * tag grouping for MARC tags.
     *
     * @return true if the tag group labels should be shown, false otherwise
     */
    public boolean isFieldGroupLabel()
    {
        boolean b = true;
        Document doc = getDocument();
        if (doc instanceof StyledDocument)
        {
            Style style = ((StyledDocument)doc).getStyle("default");
            b = (RecordConstants.getFieldGroupDisplay(style) ==
                    RecordConstants.ShowFieldGroupLabel);
        }
        return(b);
    }

    /**
     * Indicates whether display should show the marc tags to the
     * left of a field in advanced mode.  This does not have any
     * meaning in simple mode.
     *
     * @return true if the marc tags should be shown, false otherwise
     */
    public boolean isMARCVisible()
    {
        boolean b = true;
        Document doc = getDocument();
        if (doc instanceof StyledDocument)
        {
            Style style = ((StyledDocument)doc).getStyle("default");
            b = RecordConstants.isShowMARC(style);
        }
        return(b);
    }

    public boolean initiallySelectAll()
    {
        return(false);
    }

    /**
     * Gets the status of the fixed fields scrolling model.
     * This is used to adjust the scroll position of the fixfields
     * either through keyboard navigation (which is done automatically)
     * or the mouse based scrolling by adjusting this value.
     *
     * @return the boundedrangemodel that controls the scrolling of
     *         the fixed fields.
     */
    public BoundedRangeModel getFixFieldVisibility()
    {
        if (fixfieldVisibility == null)
        {
            fixfieldVisibility = new DefaultBoundedRangeModel();
            fixfieldVisibility.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    repaint();
                }
            });
        }
        return(fixfieldVisibility);
    }

    /**
     * Displays a document from a work record.  Verifies that
     * the document hadles to the currently loaded (work) record
     * for this editor.
     *
     * @param doc  the document to set the editor to.
     * @exception IllegalArgumentException if the document is not
     *            the one for the currently loaded work record.
     */
    @Override
    public void setDocument(Document doc)
    {
        if (doc == null)
        {
            doc = EMPTY_DOCUMENT;
        }
        WorkRec rec = getRecord();
        if (rec != null && rec.isLoaded() && rec.getDocument() != doc
                && (rec.getDocument() != null || doc != EMPTY_DOCUMENT))
        {
            throw new IllegalArgumentException("document does not match current record's document");
        }
        if (m_BriefDisplay == null)
        {
            // The same document is not installed again, which avoids rebuilding its views.
            if (getDocument() != doc)
            {
                super.setDocument(doc);
            }
        }
        else
        {
            // In brief mode this pane listens to the record's document and shows m_BriefDocument
            // instead. The listener moves from the last source document to the new one, so only
            // one is listened to at a time.
            if (m_LastDocument != null)
            {
                m_LastDocument.removeDocumentListener(this);
            }
            if (doc != null && doc != EMPTY_DOCUMENT)
            {
                doc.addDocumentListener(this);
            }
            m_LastDocument = doc;
            // The brief document is created once, with useSierraBrief, and then reused. Grid,
            // fixed-field display, specs and the 880 option are applied again on every call. This
            // way values set before creation still take effect.
            if (m_BriefDocument == null)
            {
                m_BriefDocument = new BriefRecordDocument(useSierraBrief);
            }
            m_BriefDocument.showFixFieldsInGrid(m_bShowFixFieldsInGrid);
            m_BriefDocument.setFixFieldDisplay(m_nFixFieldDisplay);
            m_BriefDocument.setSpecs(m_BriefDisplay, m_bBriefSingle);
            m_BriefDocument.setShow880(optionscache.getInstance().getBooleanValue(OptionKey.SHOW_880_BRIEF));
            Caret caret = getCaret();
            if (caret instanceof RecordCaret)
            {
                    // don't let the null document adjust the caret
                    ((RecordCaret)caret).setAdjustVisibility(false);  // can cause wrong place
                    m_BriefDocument.setRecord(rec);
                    ((RecordCaret)caret).setAdjustVisibility(true);
            }
            else
            {
                    m_BriefDocument.setRecord(rec);
            }
            if (getDocument() != m_BriefDocument)
            {
                super.setDocument(m_BriefDocument);
            }
        }
    }

    /**
     * Fetches the record document being edited or displayed.
     *
     * @return reference to record document or null if unavailable
     */
    @Override
    public RecordDocument getRecordDocument()
    {
        Document doc = getDocument();
        return(doc instanceof RecordDocument ? (RecordDocument)doc : null);
    }

    /**
     * Returns any top level element shared between the fields.
     * This would be either a field-group, or one of the leaf
     * elements (i.e. VarField).
     *
     * @param offs the location in the document to return element.
     * @return  the element, null if there is no section.
     */
    public RecordElement getRecordElement(int offs)
    {
        RecordElement elem = null;
        try
        {
            elem = ((RecordDocument)getDocument()).getRecordElement(offs);
        }
        catch (BadLocationException ble)
        {
            System.err.println("getRecordElement(" + offs + ") error: " + ble);
            elem = null;
        }
        return(elem);
    }

    /**
     * Fetches the fixfield at a given location in the document.
     *
     * @param offs  offset value in the document
     * @return the field or null if can't be found
     */
    public FixField getFixField(int offs)
    {
        FixField fld = null;
        try
        {
            fld = ((RecordDocument)getDocument()).getFixFieldAtOffset(offs);
        }
        catch (BadLocationException ble)
        {
            System.err.println("getFixField(" + offs + ") error: " + ble);
            fld = null;
        }
        return(fld);
    }

    /**
     * Fetches the fixfield at the current caret position.
     *
     * @return the field or null if can't be found
     */
    public FixField getFixFieldAtCaret()
    {
        return(getFixField(getCaretPosition()));
    }

    /**
     * Fetches the fixfield at the caret dot position.
     *
     * @return the field or null if can't be found
     */
    public FixField getFixFieldAtCaretDot()
    {
        RecordCaret caret = (RecordCaret)getCaret();
        int origDot = caret.getDot();
        FixField fixfld = getFixField(origDot);
        return(fixfld);
    }

    /**
     * Fetches the variable field at a given location in the document.
     *
     * @param offs  offset value in the document
     * @return the field or null if can't be found
     */
    public VarField getVarField(int offs)
    {
        VarField fld = null;
        try
        {
            fld = ((RecordDocument)getDocument()).getVarField(offs);
        }
        catch (BadLocationException ble)
        {
            System.err.println("getVarField(" + offs + ") error: " + ble);
            fld = null;
        }
        return(fld);
    }

    /**
     * Fetches the variable field at the current caret position.
     *
     * @return the field or null if can't be found
     */
    public VarField getVarFieldAtCaret()
    {
        return(getVarField(getCaretPosition()));
    }

    /**
     * Returns -1 when the UI is not a BasicRecordUI.
     */
    public int getFieldStart(int offs)
    {
        TextUI ui = getUI();
        return(ui instanceof BasicRecordUI ? ((BasicRecordUI)ui).getFieldStart(this,offs) : -1);
    }

    public int getVisibleStart()
    {
        TextUI ui = getUI();
        int pos = ui instanceof BasicRecordUI ? ((BasicRecordUI)ui).getFirstTraversablePosition(this) : -1;
        return pos;
    }

    public int getVisibleEnd()
    {
        TextUI ui = getUI();
        int pos = ui instanceof BasicRecordUI ? ((BasicRecordUI)ui).getLastTraversablePosition(this) : -1;
        return pos;
    }

    /**
     * Both ends are inclusive, so a last position equal to the field's end offset still counts.
     */
    private boolean isLastVisibleField(VarField fld)
    {
        int pos = getVisibleEnd();
        return (pos >= fld.getStartOffset() && pos <= fld.getEndOffset());
    }

    /**
     * Returns 0 when offset 0 is editable or the caret is not a RecordCaret. Otherwise it returns
     * the caret's next editable position forward from 0.
     */
    public int getEditableStart()
    {
        Document doc = getDocument();
        int len = doc.getLength();
        int offs = 0;

        Caret caret = getCaret();
        if (caret instanceof RecordCaret)
        {
            RecordCaret rc = (RecordCaret)caret;
            if (!rc.isEditable(offs))
            {
                offs = rc.getNextEditablePositionFrom(offs,
                                          3, Position.Bias.Forward);
            }
        }
        return(offs);
    }

    /**
     * Searches backwards from the document length for an editable position. For a length of 120: a
     * found position of 80 becomes 79, 119 stays 119, and -1 becomes 120.
     */
    public int getEditableEnd()
    {
        Document doc = getDocument();
        int len = doc.getLength();
        int offs = len;

        Caret caret = getCaret();
        if (caret instanceof RecordCaret)
        {
            RecordCaret rc = (RecordCaret)caret;
            if (!rc.isEditable(offs))
            {
                offs = rc.getNextEditablePositionFrom(offs,
                                          7, Position.Bias.Backward);
            }
        }
        if (offs < 0)
        {
            offs = len;
        }
        else if (offs < len - 1)
        {
            offs -= 1;
        }
        return(offs);
    }

    /**
     * Intelligently places a new field for the spec in the
     * current record and fires a notification that the record
     * has been modified.
     * The field is placed based on the location of the caret if it can
     * be determined.  If not the field is added at the end of the
     * document.
     * <p>
     * It is assumed that the caller has validated the field prior to insertion.
     *
     * @param spec  VarField specification that is to be used as
     *   the initial content of the field.
     * @return the field added in the document.
     * @exception BadLocationException for bad document locations resulting
     *      from inserting the field.
     */
    public VarField insertField(FieldSpec.Var spec) throws BadLocationException
    {
        // Commits any pending field edit before the caret offset is read.
        stopEditing();
        int offs = getCaretPosition();
        VarField fld = getVarField(offs);
        if (fld == null)
        {
            throw new BadLocationException("couldn't find current field", offs);
        }
        if (offs + 1 >= fld.getEndOffset())
        {
            // kludge here because ENTER calls getText which maps to a
            // field[i + 1].getStartOffset() - 1, which is really in the
            // middle of field[i].getEndOffset().  If in this spot we
            // cheat and move to the beginning of the next field
            setCaretPosition(fld.getStartOffset() + 1);
        }
        // get the insertion point
        RecordDocument doc = getRecordDocument();
        int insertOffs = -1;
        FieldGroup group = fld.getGroup();
        if (group.isUserCreated())
        {
            // is in user created group, put at end unless only one field
            // is there
            if (fld instanceof FixFields || getFieldStart(offs) != offs)
            {
                insertOffs = fld.getEndOffset() - 1;
            }
            else
            {
                // insert it at the beginning of the edit location
                insertOffs = fld.getStartOffset() - 1;
            }
        }
        else
        {
            group = doc.getUserCreatedGroup();
            if (group == null)
            {
                // sort the fields
                VarField lastFld = getVarField(getVisibleEnd());
                recordsorter sorter = new recordsorter(doc.getRecordType());
                // Walks backwards one whole group at a time from the last visible field while the
                // sorter orders that field after spec. It stops at the group that starts at offset
                // 0.
                while (sorter.compare(lastFld, spec) > 0)
                {
                    group = lastFld.getGroup();
                    if (group.getStartOffset() == 0)
                    {
                        break;
                    }
                    lastFld = getVarField(group.getStartOffset() - 1);
                }
                insertOffs = lastFld.getEndOffset() - 1;
            }
            else
            {
                // find the leaderFld field start as the insertion point
                VarField leaderFld = null;
                if ((group.getElementCount() > 0) && group.getElement(0) instanceof LeaderField)
                {
                    leaderFld = (VarField)group.getElement(0);
                }
                // With a user-created group present, new fields go after its leading LeaderField,
                // or just before the group when it has none.
                insertOffs = leaderFld != null ? leaderFld.getEndOffset() - 1 : group.getStartOffset() - 1;
            }
        }
        // A group or field starting at offset 0 yields -1 here. In that case nothing is inserted.
        if (insertOffs < 0)
        {
            return null;
        }

        // define string to insert based on the specification
        StringBuffer buf = new StringBuffer();
        // The inserted text is: a newline, the marker, the tag, then the MARC tag and two
        // indicators when the MARC bit is set, then the content. An indicator of 0 is written as a
        // space.
        buf.append('\n');
        char marcOcc = '\uff00';
        if (spec.isMARC())
        {
            // use the preferences to determine MARC visibility
            editoptions editopts = editoptions.sharedInstance();
            if (editopts.getRecsCanMarc(doc.getRecordType()))
            {
                marcOcc |= 0x80;
            }
        }
        buf.append(marcOcc);
        buf.append(spec.getTag());
        if (spec.getMARCTag() > 0 && (marcOcc & 0x80)>0) {
            buf.append(FieldUtils.getMARCTagStr(spec.getMARCTag()));
            char c = spec.getMARCIndicator1();
            buf.append(c == 0 ? ' ' : c);
            c = spec.getMARCIndicator2();
            buf.append(c == 0 ? ' ' : c);
        }
        buf.append(spec.getContent());
        ReplaceRequest req = new ReplaceRequest(true);
        req.initialize(insertOffs, 0, buf.toString(), false);
        replace(req);
        // need to understand where the field starts at, get the contents
        fld = getVarField(insertOffs + 2);
        if (fld == null)
        {
            return(null);
        }
        // place the caret into the tag if isVisible
        TextUI ui = getUI();
        if (ui instanceof BasicRecordUI)
        {
            BasicRecordUI mapper = (BasicRecordUI)ui;
            Element elem = fld.getTagElement();
            if (mapper.isShowing(this, elem.getStartOffset()))
            {
                // An empty field gets its tag selected with the dot at the start, so typing
                // replaces the tag.
                if (spec.getContent().length() == 0)
                {
                    setCaretPosition(elem.getEndOffset());
                    stopEditing();
                    moveCaretPosition(elem.getStartOffset());
                } else
                {
                    setCaretPosition(elem.getStartOffset());
                }
            } else
            {
                // move to first visible location after field
                int begOffs = Utilities.getRowStart(this, fld.getEndOffset() - 1);
                elem = doc.getRecordElement(begOffs);
                // When the tag is hidden, rows are skipped until one is showing and is not a
                // LabelledElement.
                while (elem != null && !mapper.isShowing(this, elem.getStartOffset()) ||
                       elem instanceof LabelledElement)
                {
                    begOffs = elem.getEndOffset();
                    elem = doc.getRecordElement(begOffs);
                }
                setCaretPosition(begOffs);
            }
        }
        return(fld);
    }

    /**
     * Removes the currently selected fields.
     *
     * @exception BadLocationException for bad locations in the document
     */
    public void clearSelectedVarFields() throws BadLocationException
    {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        VarField fld1 = getVarField(start);
        VarField fld2 = getVarField(end);
        int offs = fld1.getStartOffset();
        int len = fld2.getEndOffset() - offs;
        ReplaceRequest req = new ReplaceRequest(true);
        req.initialize(offs, len, "", false);
        replace(req);
    }

    /**
     * Select the editable regions of the content.
     */
    public void selectAll()
    {
        Document doc = getDocument();
        if (doc != null)
        {
            int pos = getVisibleStart();
            if (pos < 0)
            {
                return;
            }
            setCaretPosition(pos);
            moveCaretPosition(getVisibleEnd());
        }
    }

    /**
     * Replaces the currently selected content with new content
     * represented by the string. If there is no selection, this is
     * effectively an insert at the caret position. This is a replace
     * against the associated Document model.
     * <p>
     * This differs from JTextComponent in that the replace action
     * on the document is considered settable.
     */
    public void replaceSelection(String str)
    {
        Document doc = getDocument();
        if (doc instanceof RecordDocument)
        {
            Caret caret = getCaret();
            int offs0 = Math.min(caret.getDot(), caret.getMark());
            int offs1 = Math.max(caret.getDot(), caret.getMark());
            ReplaceRequest req = new ReplaceRequest(true);
            req.initialize(offs0, offs1 - offs0, str, isOverwriting);
            try
            {
                replace(req);
            }
            catch (BadLocationException ble)
            {
                getToolkit().beep();
            }
        }
        else
        {
            super.replaceSelection(str);
        }
    }

    /**
     * Tell the caret to handle the editable position
     * setting specially since we are going to replace the contents.
     *
     * @param b  boolean indicates "special", default if false;
     */
    public void setReplacing(boolean b)
    {
        Caret caret = getCaret();
        if (caret instanceof RecordCaret)
        {
            ((RecordCaret)caret).setReplacing(b);
        }
    }

    /**
     * Tell the caret to avoid checking editable values since we are
     * going to be doing the sorting
     *
     * @param b true if doing the sort action
     */
    @Override
    public void setSorting(boolean b)
    {
         Caret caret = getCaret();
         if (caret instanceof RecordCaret)
         {
             ((RecordCaret)caret).setSorting(b);
         }
    }

    /**
     * Apply a change to the document.  This is directed at the
     * RecordDocument.  This will perform the needed documents changes
     * and adjust any necessary carets.
     * <p>
     * If the request is rejected and defines an auxiliary editor,
     * that editor is invoked.
     *
     * @param req  the request to apply
     * @exception BadLocationException  the given position is not a valid
     *   position within the document
     * @see ReplaceRequest
     */
    public void replace(ReplaceRequest req) throws BadLocationException
    {
        if (!isEditable())
        {
            getToolkit().beep();
            return;
        }
        boolean moveToEndKludge = false;
        // Marks one special case: the request replaces the single last character of the document
        // with "=", at the caret, and that character starts its element. After the split-off text
        // is inserted again, the caret is moved to the end of the document. The flag has no effect
        // unless the insert below runs.
        if (1 == req.length && "=".equals(req.str) &&
            req.offset == getCaretPosition())
        {
            RecordDocument doc = getRecordDocument();
            if (doc != null && doc.getLength() == req.getEndOffset())
            {
                Element elem = getRecordElement(req.offset);
                if (elem != null)
                {
                    moveToEndKludge = req.offset == elem.getStartOffset();
                }
            }
        }
        // The RecordDocument does *NOT* deal well with replace
        // operations that will remove data.  It is important that if data
        // is deleted with this request, the request length ends up ending
        // at the end of the tag (the last tag if joined together)
        String insertStr = null;
        // Only a removal that adjustRemoval widened to whole fields gets its insert text detached.
        // A request of length 0 never reaches adjustRemoval. This is why the recursive replace
        // below cannot split again.
        if ((req.length > 0) && adjustRemoval(req))
        {
            if (req.str.length() > 0)
            {
                // disconnect the insert
                insertStr = req.str;
                req.str = "";
                req.complete = false;
            }
        }
        RecordDocument doc = getRecordDocument();
        if (doc != null)
        {
            try
            {
                // The caret is told a replace is in progress only for the duration of the
                // doc.replace call.
                setReplacing(true);  //  so that caret knows about replacing some stuff
                doc.replace(req);
                setReplacing(false);
                // A completed position of -1 means the document reported none, and the caret stays
                // where the document left it. With auto-select, the element under the caret is
                // selected from its last character back to that position, or back to the element
                // start when there is none.
                int pos = req.getCompletedPosition();
                boolean autoSelect = req.isAutoSelect();
                if (autoSelect)
                {
                    Element elem = getRecordElement(getCaretPosition());
                    if (elem != null)
                    {
                        setCaretPosition(elem.getEndOffset() - 1);
                        if (pos > -1)
                        {
                            moveCaretPosition(pos);
                        }
                        else
                        {
                            moveCaretPosition(elem.getStartOffset());
                        }
                    }
                }
                else if (pos > -1)
                {
                    setCaretPosition(pos);
                }
            }
            catch (BadLocationException ble)
            {
                // A request the document rejected does not propagate. Its message is printed, its
                // auxiliary editor is opened if it has one, and the method returns normally. Any
                // other BadLocationException is rethrown to the caller.
                if (req.wasRejected())
                {
                    if ((req.errorMsg != null) && (req.errorMsg.length() > 0))
                    {
                        System.out.println(req.errorMsg);
                    }
                    ElementEditor auxEditor = req.getAuxiliaryEditor();
                    if (auxEditor != null)
                    {
                        auxEditor.edit(this);
                    }
                    return;
                }
                throw ble;
            }
        }
        if (insertStr != null && insertStr.length() > 0)
        {
            // The MARC bit (0x80) in the marker character is set only when MARC tags are visible
            // and the edit options allow MARC for this record type.
            char marcOcc = '\uff00';
            if (isMARCVisible()) {
                RecordType rectype = doc.getRecordType();
                editoptions editopts=editoptions.sharedInstance();
                if (editopts.getRecsCanMarc(rectype)) {
                    marcOcc |= 0x80;
                }
            }
            int adjust = 0;
            StringBuffer buf;
            // Text that already begins with a newline is treated as a complete field. It must be
            // at least two characters long, because the character at index 1 is overwritten with
            // the marker.
            if (insertStr.charAt(0) == '\n')
            {
                // the insert occured at a structural boundary
                buf = new StringBuffer(insertStr);
                buf.setCharAt(1, marcOcc);
            }
            else
            {
                // Bare text is wrapped as a new field: a newline, the marker, a '?' tag when MARC
                // is on and field groups are hidden, then the text. The tag is therefore always at
                // index 2 of the buffer.
                buf = new StringBuffer(insertStr.length() + 2);
                buf.append('\n');
                buf.append(marcOcc);
                if ((marcOcc & 0x80) > 0 && !isFieldGroupVisible())
                {
                    buf.append('?');
                }
                buf.append(insertStr);
                RecordType rectype = doc.getRecordType();
                char tag = buf.charAt(2);
                // determine if it is a MARC (or internal) multline field
                if (multilinefield.isMultiLineField(rectype, tag))
                {
                    // Multi-line fields are inserted without the MARC bit. For a default of 3
                    // lines, two delimiters are appended and adjust becomes 2. This places the
                    // caret at the end of the first line rather than after the delimiters.
                    marcOcc = buf.charAt(1); 
                    if ((marcOcc & 0x80) > 0)
                    {
                        buf.setCharAt(1, (char)(marcOcc & ~0x80));
                    }
                    int lines = multilinefield.getDefaultLines(rectype, tag);
                    if (lines > 1)
                    {
                        char delim = multilinefield.getDelimiter(rectype, tag);
                        for (int i = 1; i < lines; i++)
                        {
                            buf.append(delim);
                        }
                        adjust = lines - 1;
                    }
                }
            }
            int pos = getCaretPosition();
            VarField fld = getVarField(pos);
            int offs;
            // When the caret is in the fixed fields and a user-created group exists, the new field
            // goes after that group's leading LeaderField if it has one, otherwise just before the
            // group.
            if ((fld instanceof FixFields) && 
                    (doc.getUserCreatedGroup() != null))
            {
                FieldGroup group = doc.getUserCreatedGroup();
                VarField leaderFld = null;
                if (group.getElementCount() > 0 && 
                        (group.getElement(0) instanceof LeaderField))
                {
                    leaderFld = (VarField)group.getElement(0);
                }
                offs = leaderFld != null 
                        ? leaderFld.getEndOffset() - 1 
                        : group.getStartOffset() - 1;
            }
            else
            {
                int visibleStart = getFieldStart(pos);
                // The new field goes after the current field only if the caret is past the field's
                // visible start and this is the last visible field. Otherwise it goes before the
                // field.
                offs = (pos > visibleStart && isLastVisibleField(fld)) ? fld.getEndOffset() - 1
                                                : fld.getStartOffset() - 1;
            }
            // The same request object is reused with length 0, so this recursive replace only
            // inserts. It never re-enters the removal split above.
            req.initialize(offs, 0, buf.toString(), false);
            replace(req);
            // Example: offset 200 and a six-character buffer ("\n", marker, "?", "abc") with
            // adjust 0 put the caret at 206. The same text with two multi-line delimiters has
            // length 8 and adjust 2, which also gives 206.
            setCaretPosition(offs + req.str.length() - adjust);
            if (moveToEndKludge)
            {
                setCaretPosition(doc.getLength());
            }
        }
    }

    /**
     * Returns true if the request has been adjusted to remove an
     * entire tag (subtag).  False indicates that the tag must
     * be preserved or tag/indicator value setting needs to be
     * checked against a validator.
     * <p>
     * Consideration needs to be taken to not allow a varfield
     * to unravel due to a partial fixed length field.  The
     * following lines from a catalog highlight that
     * the resulting text positions that have fixed lengths
     * don't have a need to represent structural data.
     * <pre>
    *      LCNA  0000554sNDLEY 960819s1993    gw            ann 0001    ita d
    * </pre>
     *
     *
     */
    protected boolean adjustRemoval(ReplaceRequest req) throws BadLocationException
    {
        boolean adjusted = false;
        int startOffs = req.offset;
        int fieldStart = getFieldStart(startOffs); // position editable
        if (startOffs > fieldStart)
        {
            // position could be edit or uneditable

        } else
        {
            int endOffs = startOffs + req.length;
            VarField fld0 = getVarField(startOffs);
            VarField fld1 = getVarField(endOffs);
            if (endOffs >= (fld1.getEndOffset() - 1))
            {
                // Example: fields at 100..130 and 130..160 with offset 104 and length 55 (end
                // 159). The length grows by 4 to 59 and the offset becomes 100. It then grows by
                // 160 - 159 to 60, covering 100..160.
                req.length += startOffs - fld0.getStartOffset(); // arrival slop
                req.offset = fld0.getStartOffset();
                req.length += fld1.getEndOffset() - endOffs;
                adjusted = true;
            }
        }
        return(adjusted);
    }

    /**
     * Request the editor remove any uncommitted editing state.
     * This will stop using any keypresses to mean a request event
     * and should enter the characters into the field.  This would
     * be done on, for instance, a paste operation, or loading the
     * data.
     * <p>
     * Should return false if the editing state could not be stopped.
     * This would be the case, for instance, if a term look-up field
     * has invalid text that can't be resolved against a term dictionary.
     * If false is returned, the client of this method should consider
     * the calling request as refused.
     *
     * @return false if the editing state could not be stopped;
     *   if true is returned, it is safe to assume the editing state
     *   has been stopped
     */
    public boolean stopEditing()
    {
        if (!isEditable())
        {
            return(true);
        }
        /**
         * if the keyboard did more than just send key events we would
         * need to send a accomodate it here.  There is no way to release
         * this kind of processing that may have started from the keyboard.
         */
        Caret caret = getCaret();
        if (! (caret instanceof RecordCaret))
        {
            // must have been some inputmethod going on here.
            InputContext ic = getInputContext();
            if (ic != null)
            {
                ic.endComposition();
            }
            caret = getCaret();
        }
        return(caret instanceof RecordCaret ? ((RecordCaret)caret).exitCurrentField() : true);
    }

    /**
     * Requests a tag to be toggled for a MARC view.  If the tag
     * can be toggled to non-marc view, it's previous  marc
     * indicator values will be lost.  This works by requesting
     * a replacement of the current field with a normalized tag
     * and the non-marc view toggled.
     */
    public void toggleMARC()
    {
        RecordDocument doc = getRecordDocument();
        if (doc == null)
        {
            return;
        }
        editoptions editopts = editoptions.sharedInstance();
        if (editopts.getRecsCanMarc(doc.getRecordType()) && isMARCVisible())
        {
            // The position travels in a one-element array so toggleMARC can return an adjusted
            // caret. On failure the caret goes back to whatever value the array holds.
            int[] pPos=new int[1];
            pPos[0] = getCaretPosition();
            try
            {
                doc.toggleMARC(pPos, false);
            }
            catch (BadLocationException ble)
            {
            }
            setCaretPosition(pPos[0]);
        }
    }

    /**
     * Expand the given field offset.
     *
     * @param expFld  the field to expand or collapse (must support the interface)
     * @param offs  the offset to apply action to;
     *   use the offset marked in the start of the field in simple mode,
     *   or anywhere in advanced mode.
     * @return -1 if no operation, 0 if collapsed, +1 if expanded.
     */
    public int toggleExpand(ExpandableField expFld, int offs)
    {
        return(expFld.toggleExpand(offs));
    }

    /**
     * Returns true if this is a brief display.
     */
    public boolean isBriefDisplay()
    {
        return(getBriefDocument() != null);
    }

    /**
     * Returns the brief document (if active)
     */
    public BriefRecordDocument getBriefDocument()
    {
        Document doc = getDocument();
        return(doc instanceof BriefRecordDocument ?
               (BriefRecordDocument)doc : null);
    }

    /**
     * Sets the editor to provide a brief view of the specific
     * MARC fields in the specification list.
     *
     * @param specs  list of FieldSpec.Var indicating the fields
     *   to display, or null to disable brief view.
     * @see FieldSpec.Var
     */
    public void setBriefDisplay(List specs)
    {
        setBriefDisplay(specs, true);
    }

    /**
     * Sets the editor to provide a brief view of the specific
     * MARC fields in the specification list.
     *
     * @param specs  list of FieldSpec.Var indicating the fields
     *   to display, or null to disable brief view.
     * @param single boolean flag to indicate whether only the first
     *   matching field is to be displayed, or all matching fields
     * @see FieldSpec.Var
     */
    public void setBriefDisplay(List specs, boolean single)
    {
        m_BriefDisplay = specs;
        m_bBriefSingle = single;
        super.setBackground(m_BriefDisplay != null
                             ?
                             UIManager.getColor("Label.background")
                             :
                             UIManager.getColor("Panel.background")
                        );
        // force ui to refresh
        WorkRec rec = getRecord();
        if (rec != null && rec.isLoaded())
        {
            setDocument(rec.getDocument());
        }
    }

    /**
     * Stored for brief documents created later, and applied at once to the current one.
     */
    public void showFixFieldsInGrid(boolean b) {
        m_bShowFixFieldsInGrid = b;
        BriefRecordDocument briefDoc = getBriefDocument();
        if ( briefDoc != null)
            briefDoc.showFixFieldsInGrid(b);
    }

    public void setFixFieldDisplay(int n)
    {
        m_nFixFieldDisplay = n;
        BriefRecordDocument briefDoc = getBriefDocument();
        if ( briefDoc != null)
            briefDoc.setFixFieldDisplay(n);
    }

    /**
     * Returns null for elements this factory does not handle. The branch for suppressed brief grid
     * lines only sets borders and never creates a view.
     */
    public View create(Element elem)
    {
        View view = null;
        String name = elem.getName();
        if (name != null)
        {
            if (name.equals("field_group"))
            {
                if (elem.getParentElement() instanceof FixFields)
                {
                    view = new FieldGroupView(elem, false);
                }
                else if (isBriefDisplay())
                {
                    FieldGroupView fgv = new FieldGroupView(elem);
                    fgv.setShowLabel(true);
                    view = fgv;
                }
            }
            else if (suppressBriefGridLines && isBriefDisplay())
            {
                // compact display with plain borders
                if (name.equals("address_lines"))
                {
                    RecordConstants.setGridBorder((RecordElement)elem, BorderFactory.createEmptyBorder(0,0,0,0));
                }
                else if (elem.getParentElement() instanceof AddressField.Lines)
                {
                    RecordConstants.setCellBorder((RecordElement)elem, BorderFactory.createEmptyBorder(0,0,0,10));
                }
            }
            else
                if ( isBriefDisplay() )
                {
                    if (name.equals("fixed_length_fields") )
                    {
                        view = new LabelledGridView(elem);
                    }
                }
                else
                {
                    // Fixed-length fields get a scrollable grid only when a record is set.
                    if (name.equals("fixed_length_fields") && getRecord() != null)
                    {
                        Color bg = UIManager.getColor("Panel.background");
                        view = new LabelledGridView(elem);
                        ((LabelledGridView)view).setCanScroll(true);
                        // Border checks run in order and the first match wins, so a more specific
                        // type must be tested before a type it extends.
                        for (int i = 0; i < ((RecordElement)elem).getElementCount(); i++)
                        {
                            if (elem.getElement(i) instanceof FixFieldNumber)
                            {
                                RecordConstants.setCellBorder((RecordElement)elem.getElement(i), BorderFactory.createEmptyBorder(1, 1, 1, 1));
                            } else if (elem.getElement(i) instanceof LookupLocationField)
                            {
                                if (((LookupLocationField)elem.getElement(i)).isEditable())
                                    RecordConstants.setCellBorder((RecordElement)elem.getElement(i), BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                                else
                                    RecordConstants.setCellBorder((RecordElement)elem.getElement(i), BorderFactory.createEmptyBorder(1, 1, 1, 1));
                            } else if (elem.getElement(i) instanceof FixField)
                            {
                                RecordConstants.setCellBorder((RecordElement)elem.getElement(i), BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                            } else if (elem.getElement(i) instanceof FixCodeField)
                            {
                                RecordConstants.setCellBorder((RecordElement)elem.getElement(i), BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                            } else
                            {
                                RecordConstants.setCellBorder((RecordElement)elem.getElement(i), BorderFactory.createEmptyBorder(1, 1, 1, 1));
                            }
                        }
                    }
                }
        }
        return(view);
    }

    /**
     * milprint operation.  Get the Views data.
     *
     * @param prtData list to collect data into.
     */
    public void addPrintData(List prtData)
    {
        WorkRec rec = getRecord();

        // collapse all expanded fields
        if (rec != null)
        {
            List fields = FieldUtils.getVarFields(rec);
            for (Iterator i = fields.iterator(); i.hasNext();)
            {
                VarField fld = (VarField)i.next();
                if (fld instanceof ExpandableField)
                {
                    if (((ExpandableField) fld).isExpanded())
                    {
                        rec.suspendChanges();
                        ((ExpandableField) fld).toggleExpand(fld.getStartOffset());
                        rec.resumeChanges();
                    }
                }
            }
        }

        TextUI mapper = getUI();
        View rootView = mapper.getRootView(this);
        Rectangle r = getBounds();
        // A component that was never laid out gets a 1x1 root view so printing still has a size.
        if (r.width == 0 && r.height == 0)
        {
            // fudge so there is at least something.
            rootView.setSize(1.0f, 1.0f);
        }
        int cnt = rootView.getViewCount();
        for (int i = 0; i < cnt; i++)
        {
            // Only direct children of the root view that implement milprintable contribute data.
            View child = rootView.getView(i);
            if (child instanceof milprintable)
            {
                ((milprintable)child).addPrintData(prtData);
            }
        }
    }

    protected EditorKit createDefaultEditorKit()
    {
        return(new RecordEditorKit());
    }

    /**
     * Maps "text/plain" to RecordEditorKit so plain content still uses the record kit.
     */
    public EditorKit getEditorKitForContentType(String type)
    {
        if (type != null && type.equals("text/plain"))
        {
            return new RecordEditorKit();
        }
        return super.getEditorKitForContentType(type);
    }

    /**
     * Override and clear the shared keymap and remove it from
     * being the component's keymap.
     */
    @Override
    public void setKeymap(Keymap map)
    {
        if (map == null)
        {
            super.setKeymap(null);
            sharedKeymap = null;
            return;
        }
        // setKeymap(null) will kill the shared components, so
        // be sure they are installed before calling super.setKeymap
        if (getKeymap() == null)
        {
            // The shared map is built once, with the given map as its parent, from the bindings
            // table and getActions(). A binding whose action name getActions() does not supply is
            // skipped by loadKeymap. Any keymap still registered under keymapName is removed
            // first.
            if (sharedKeymap == null)
            {
                removeKeymap(keymapName);
                sharedKeymap = addKeymap(keymapName, map);
                loadKeymap(sharedKeymap, bindings, getActions());
            }
            map = sharedKeymap;
        }
        super.setKeymap(map);
        // ctrl H is mapped to "ignore" in the component InputMap, which is consulted before the
        // keymap installed above.
        getInputMap().put(KeyStroke.getKeyStroke("ctrl H"), "ignore");
    }

    public void setOverwriting(boolean isOverwriting)
    {
        setOverwriting(isOverwriting, true);
    }

    /**
     * The property fires only on an actual change. With save false, wasOverwriting keeps the last
     * value set with save true.
     */
    public void setOverwriting(boolean isOverwriting, boolean save)
    {
        if (this.isOverwriting != isOverwriting)
        {
            this.isOverwriting = isOverwriting;
            if (save)
            {
                wasOverwriting = isOverwriting;
            }
            firePropertyChange(OverwriteProperty,
                               new Boolean(!isOverwriting),
                               new Boolean(isOverwriting));
        }
    }

    public boolean isOverwriting()
    {
        return(isOverwriting);
    }

    public boolean wasOverwriting()
    {
        return(wasOverwriting);
    }

    /**
     * Determine if the insertion point requires overwrite mode.
     *
     * @param pos the insertion point
     * @return true if the position requires overwrite mode
     */
    public boolean forcesOverwrite(int pos)
    {
        RecordElement elem = getRecordElement(pos);
        return(elem != null && elem.hasFixedLength());
    }

    /**
     * Returns a Transferable containing the data from the given
     * range offset0 to offset1 (inclusive).  If the range contains
     * field(s) the Transferable contains the fields and a ascii
     * string representation is available as a possible Transferable
     * flavor (the display string is the same as the one used for
     * printing the selection).  If the range if field content, the
     * ascii contents of that field will be used.
     * <p>
     * The data provided by the returned Transferable is guranteed to be
     * a currently active snapshot of the current document model for the
     * range for the life of the Transferable (unless something other
     * than a client changes the document).
     *
     * @param offs0  start offset to get transfer data from
     * @param offs1  end offset to get transfer data from
     * @return the contents represented in the offset range
     * @exception  exception BadLocationException if the snapshot cannot be made
     */
    protected Transferable getTransferable(int offs0, int offs1) throws BadLocationException
    {
        Document doc = getDocument();
        Transferable contents = null;
        
        // Create a string buffer used to hold the substitutions
        // for scrunched views.
        StringBuffer displayBuf = new StringBuffer();
        View rootView = getUI().getRootView(this);
        GridFormatter fmt = new GridFormatter();
        int cnt = rootView.getViewCount();
        for (int i = 0; i < cnt; i++)
        {
            View child = rootView.getView(i);
            if (child instanceof FormattableView)
            {
                ((FormattableView)child).format(fmt, offs0, offs1);
            }
        }
        List formattedLines = fmt.format();
        int cnt1 = formattedLines.size();
        for (int i = 0; i < cnt1; i++)
        {
            displayBuf.append(formattedLines.get(i));
            if (i + 1 < cnt1)
            {
                displayBuf.append('\n');
            }
        }

        if (doc instanceof RecordDocument) {
            RecordDocument rdoc = (RecordDocument)doc;
            VarField fld0 = rdoc.getVarField(offs0);
            VarField fld1 = rdoc.getVarField(offs1);
            if (fld0 == fld1)
            {
                // A range inside a single field becomes a field transferable only when it starts
                // at the field's visible start. Any other partial range is copied as plain text.
                if (offs0 == getFieldStart(offs0))
                {
                    contents = new TransferableField(fld0, offs1);
                }
            }
            else
            {
                Element root = rdoc.getDefaultRootElement();
                int rootIndex0 = root.getElementIndex(offs0);
                int rootIndex1 = root.getElementIndex(offs1);
                TransferableFieldList list = new TransferableFieldList();
                // Walks the top-level elements spanned by the range and skips field groups that
                // cannot be viewed. Every other element on this path is cast to VarField, so a
                // group's children must all be VarFields.
                for (int i = rootIndex0; i <= rootIndex1; i++)
                {
                    Element group = root.getElement(i);
                    if (group instanceof FieldGroup && !((FieldGroup)group).canView())
                    {
                        continue;
                    }
                    int groupIndex0, groupIndex1;
                    // add each field (or some portion on the edges to
                    // a list transferable.
                    if (offs0 > group.getStartOffset())
                    {
                        groupIndex0 = group.getElementIndex(offs0);
                        if (offs1 >= group.getEndOffset() - 1)
                        {
                            groupIndex1 = group.getElementCount() - 1;
                        }
                        else
                        {
                            groupIndex1 = group.getElementIndex(offs1);
                            Element fld = group.getElement(groupIndex1);
                            if (offs1 < fld.getEndOffset() - 1)
                            {
                                groupIndex1 -= 1;
                            }
                        }
                    }
                    else if (offs1 < group.getEndOffset() - 1)
                    {
                        groupIndex0 = 0;
                        groupIndex1 = group.getElementIndex(offs1);
                        Element fld = group.getElement(groupIndex1);
                        if (offs1 < fld.getEndOffset() - 1)
                        {
                            groupIndex1 -= 1;
                        }
                    }
                    else
                    {
                        groupIndex0 = 0;
                        groupIndex1 = group.getElementCount() - 1;
                    }
                    for (int j = groupIndex0; j <= groupIndex1; j++)
                    {
                        VarField fld = (VarField)group.getElement(j);
                        list.add(new TransferableField(fld));
                    }
                }
                // A trailing partial field is appended last when the range ends before the last
                // character of fld1.
                if (offs1 < fld1.getEndOffset() - 1)
                {
                    list.add(new TransferableField(fld1, offs1));
                }
                contents = list;
            }
        }
        if (contents == null)
        {
            contents = new StringSelection(displayBuf.toString());
        }
        else if (contents instanceof TransferableField)
        {
            ((TransferableField)contents).setDisplay(displayBuf.toString());
        }
        else if (contents instanceof TransferableFieldList)
        {
            ((TransferableFieldList)contents).setDisplay(displayBuf.toString());
        }
        return(contents);
    }

    /*
     * Transfers the currently selected range in the associated
     * text model to the system clipboard, removing the contents
     * from the model.  This is done as a removal using the associated
     * RecordDocument, and a request to place a transferable with a snapshot
     * of the content on the clipboard.
     *
     * @see java.awt.datatransfer.Clipboard
     */
    public void cut()
    {
        if (!isEditable() || !isEnabled())
        {
            getToolkit().beep();
            return;
        }
        try
        {
            Clipboard clipboard = getToolkit().getSystemClipboard();
            Caret caret = getCaret();
            int start = Math.min(caret.getDot(), caret.getMark());
            int end = Math.max(caret.getDot(), caret.getMark());
            if (start != end)
            {
                Transferable contents = getTransferable(start, end);
                ReplaceRequest req = new ReplaceRequest(true);
                req.initialize(start, end - start, "", false);
                replace(req);
                clipboard.setContents(contents, defaultClipboardOwner);
            }
        }
        catch (BadLocationException ble)
        {

        }
    }

    /**
     * Transfers a snapshot of the currently selected range in
     * the associated text model to the system clipboard.  This
     * is done as a bulk read of the content from the Document
     * using the width of the components view.
     *
     * @see java.awt.datatransfer.Clipboard
     */
    public void copy()
    {
        try
        {
            Clipboard clipboard = getToolkit().getSystemClipboard();
            Caret caret = getCaret();
            int start = Math.min(caret.getDot(), caret.getMark());
            int end = Math.max(caret.getDot(), caret.getMark());
            if (start != end)
            {
                Document doc = getDocument();
                Transferable contents = getTransferable(start, end);
                clipboard.setContents(contents, defaultClipboardOwner);
            }
        }
        catch (BadLocationException ble)
        {

        }
    }

    /**
     * Transfers the contents of the clipboard as though it were
     * inserted replacing the current selection.  If the clipboard
     * is empty, or the content is not marked to be of string
     * type, nothing is done.  This is implemented to take the ascii
     * prepresentation, strip any new lines or control characters,
     * and then does an insert into the RecordDocument.
     *
     * @see java.awt.datatransfer.Clipboard
     */
    public void paste()
    {
        Clipboard clipboard = getToolkit().getSystemClipboard();
        Transferable content = clipboard.getContents(this);
        if (isEditable() && isEnabled() && content!=null)
        {
            try
            {
                Caret caret = getCaret();
                int offs = Math.min(caret.getDot(), caret.getMark());
                int len = Math.abs(caret.getDot() - caret.getMark());
                ReplaceRequest req = null;
                if (content.isDataFlavorSupported(TransferableFieldList.fieldListFlavor))
                {
                    TransferableFieldList list = (TransferableFieldList) content.getTransferData(TransferableFieldList.fieldListFlavor);
                    StringBuffer buf = new StringBuffer();
                    // Field content is prefixed with a newline so it is inserted as new fields
                    // rather than merged into the text at the caret.
                    buf.append("\n");
                    buf.append(list.getContentStr());
                    req = new ReplaceRequest(true);
                    req.initialize(offs, len, buf.toString(), false);
                } else if (content.isDataFlavorSupported(TransferableField.fieldFlavor))
                {
                    TransferableField fld = (TransferableField) content.getTransferData(TransferableField.fieldFlavor);
                    StringBuffer buf = new StringBuffer();
                    buf.append("\n");
                    buf.append(fld.getContentStr());
                    req = new ReplaceRequest(true);
                    req.initialize(offs, len, buf.toString(), false);
                }
                else if (content.isDataFlavorSupported(DataFlavor.stringFlavor))
                {
                    // check to see if we have multiple lines
                    String str = (String) content.getTransferData(DataFlavor.stringFlavor);
                    if (str != null && str.length() > 1 && str.indexOf("\n") > -1)
                    {
                        StringBuffer buf = new StringBuffer();
                        boolean addTag = !isFieldGroupVisible();
                        List lines = iiitok.split(str, "\n");
                        for (int i = 0, cnt = lines.size(); i < cnt; i++)
                        {
                            String line = (String) lines.get(i);
                            if (line.length() == 0)
                            {
                                continue;  // blow it off, probably unintentional
                            }
                            buf.append('\n');
                            boolean isMARC = false;           
                            // A line is treated as MARC when it contains two tabs with at least
                            // one character between them. For example, "a\t245\tb" is MARC, while
                            // "a\t\tb" is not.
                            int tab1 = line.indexOf(9);
                            if (tab1 > -1)
                            {
                                int tab2 = line.indexOf(9, tab1 + 1);
                                if (tab2 > tab1 + 1)
                                {
                                    isMARC = true;
                                }
                            }
                            char marcOcc = '\uff00';
                            if (isMARC)
                            {
                                marcOcc |= 0x80;
                            }
                            buf.append(marcOcc);
                            if (addTag)
                            {
                                buf.append('?');
                            }
                            buf.append(line);
                        }

                        // Only when pasting to a new field i.e where tag is '?'
                        VarField fld = getVarField(offs);
                        // Multi-line text is inserted as fields only when the caret is in an empty
                        // field tagged '?'. Otherwise it falls through to the flattened
                        // single-field paste below.
                        if (buf.length() > 0 && fld != null && fld.getTag() == '?' && fld.getContent().length() == 0)
                        {
                            req = new ReplaceRequest(true);
                            req.initialize(offs, len, buf.toString(), false);
                        }
                    }
                }
                if (req != null)
                {
                    // find the insertion point based on the multiline insert
                    VarField fld = getVarField(offs);
                    // copied from insertField, apply same rules for lookup
                    if (fld != null)
                    {
                        int insertOffs = -1;
                        FieldGroup group = fld.getGroup();
                        if (group.isUserCreated())
                        {
                            // is in user created group, put at end unless only one field
                            // is there
                            if (fld instanceof FixFields || getFieldStart(offs) != offs)
                            {
                                insertOffs = fld.getEndOffset() - 1;
                            } 
                            else
                            {
                                // When the caret is at the start of a field in a user-created
                                // group and the selection ends on that field's last character, the
                                // text is inserted at the caret offset itself.
                                int pos = offs + len;
                                VarField lastFld = getVarField(pos);
                                if (pos + 1 == lastFld.getEndOffset())
                                {
                                    insertOffs = offs;
                                } 
                                else
                                {
                                    // insert it at the beginning of the edit location
                                    insertOffs = fld.getStartOffset() - 1;
                                }
                            }
                        }
                        else
                        {
                            RecordDocument doc = getRecordDocument();
                            group = doc.getUserCreatedGroup();
                            if (group != null)
                            {
                                insertOffs = group.getStartOffset() - 1;
                            }
                            else
                            {
                                VarField lastFld = getVarField(getVisibleEnd());
                                insertOffs = lastFld.getEndOffset() - 1;
                            }
                        }
                        if (insertOffs > -1)
                        {
                            // Only the offset is moved here. The request keeps the selection
                            // length computed above.
                            req.offset = insertOffs;
                            replace(req);
                            // replace can do it's own calculation for setting
                            // the caret position....
                            return;
                        }
                    }
                }
                // force a plain text ascii only interpretation of the data
                String dstData = (String) content.getTransferData(DataFlavor.stringFlavor);
                StringBuffer buf = new StringBuffer(dstData);
                // Iterates from the end so deleteCharAt does not shift characters not yet visited.
                // Tabs are removed, and newlines and other control characters become spaces. For
                // example, "a\tb\nc" becomes "ab c".
                for (int i = buf.length() - 1; i >= 0; i--)
                {
                    char c = buf.charAt(i);
                    // remove any characters that would have the potential
                    // to penetrate the document structure.
                    if (c < 0x20)
                    {
                        if (c == '\t')  // tab
                        {
                            buf.deleteCharAt(i);
                        }
                        else // new line or other control char
                        {
                            buf.setCharAt(i, ' ');
                        }
                    }
                }
                replaceSelection(buf.toString());
            }
            catch (Exception ex)
            {
                getToolkit().beep();
            }
        }
    }

    /**
     * Slot 1 of each clipboard array keeps the manager's existing Cut, Copy or Paste action so
     * removeActions can put it back. The record is loaded, if needed, before the MARC format check
     * reads its type.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        // reset the caret dot to the current caret position
        int off = getCaretPosition();
        Caret caret = getCaret();
        if (caret instanceof RecordCaret)
        {
            RecordCaret rc = (RecordCaret)caret;
            rc.setDot(off);
        }
        NamedAction cutActn = getCutAction();
        m_cutActns[1] = actionMgr.getAction("Cut");
        actionMgr.add(iiiactionmanager.EDIT_MENU, cutActn, false);

        NamedAction copyActn = getCopyAction();
        m_copyActns[1] = actionMgr.getAction("Copy");
        actionMgr.add(iiiactionmanager.EDIT_MENU, copyActn, false);

        NamedAction pasteActn = getPasteAction();
        m_pasteActns[1] = actionMgr.getAction("Paste");
        actionMgr.add(iiiactionmanager.EDIT_MENU, pasteActn, false);

        actionMgr.add(iiiactionmanager.EDIT_MENU, getInsertFieldAction(), true);
        actionMgr.add(iiiactionmanager.EDIT_MENU, getDeleteFieldAction());

        WorkRec wkrec = getRecord();
        if (wkrec != null && !wkrec.isLoaded())
        {
              wkrec.load();
        }

        if (wkrec != null && MARCFormatManager.hasFormatFile(getRecord().getRecordType(),
                FieldUtils.getMARCType(getRecordDocument())))
        {
            actionMgr.add("&Tools", getMarcInfoAction());
        }

        actionMgr.add("&Tools", getRDAToolMenuAction());

        // add patron view actions for item records
        setupPatronViewActions(actionMgr);

        // Set last. From here on setEditable refreshes action enabled states.
        m_bSetupActions = true;
    }

    /**
     * Used to cleanup when a hosting application closes an editor.
     *
     * @param actionMgr manager used when actions are installed
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        m_bSetupActions = false;
        if (m_cutActns != null && m_cutActns[0] != null)
        {
            actionMgr.remove(m_cutActns[0]);
            if (m_cutActns[1] != null)
            {
                actionMgr.add(iiiactionmanager.EDIT_MENU, m_cutActns[1]);
            }
        }
        if (m_copyActns != null && m_copyActns[0] != null)
        {
            actionMgr.remove(m_copyActns[0]);
            if (m_copyActns[1] != null)
            {
                actionMgr.add(iiiactionmanager.EDIT_MENU, m_copyActns[1]);
            }
            m_copyActns[1] = null;
        }
        if (m_pasteActns != null && m_pasteActns[0] != null)
        {
            actionMgr.remove(m_pasteActns[0]);
            if (m_pasteActns[1] != null)
            {
                actionMgr.add(iiiactionmanager.EDIT_MENU, m_pasteActns[1]);
            }
        }
        if (m_insertFieldActn != null)
        {
            actionMgr.remove(m_insertFieldActn);
        }
        if (m_copyFieldActn != null)
        {
            actionMgr.remove(m_copyFieldActn);
        }
        if (m_findSelectedTextActn != null)
        {
            actionMgr.remove(m_findSelectedTextActn);
        }
        if (m_deleteFieldActn != null)
        {
            actionMgr.remove(m_deleteFieldActn);
        }
        if(m_MarcInfoActn != null)
        {
            actionMgr.remove(m_MarcInfoActn);
        }
        if(m_RDAToolMenuActn != null)
        {
            actionMgr.remove(m_RDAToolMenuActn);
        }
        if (m_PatronViewAction != null) {
            for (int i = 0; i < m_PatronViewAction.length; i++)
                actionMgr.remove(m_PatronViewAction[i]);
            m_PatronViewAction = null;
        }

        // remove the patron view submenu added in setupPatronViewActions()
        try {
            if (actionMgr != null) {
                actionMgr.orderedMenuRemoveAll("Patron &View Actions");
                actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "Patron &View Actions");
            }
        } catch (Exception ex) {}
    }

    /**
     * Item records only. Each patron action is enabled only for a patron number above 0. The
     * history action requires the "circhist_item_store" option above 0, the ability to view the
     * last patron, and a non-empty history.
     */
    private void setupPatronViewActions(iiiactionmanager actionMgr)
    {
        if (getRecord() != null && getRecord().getRecordType() == RecordType.ITEM) {
            ItemRecord iRec = (ItemRecord) getRecord();
            Action act = null;
            ArrayList<Action> actionLst = new ArrayList<Action>(3);

            if (ItemRecord.canViewCurrentPatron()) {
                int curPatronNum = iRec.getCurrentPatron();
                act = new RecordEditorKit.ViewPatronAction(
                    "View patron w/item &checked out",
                    this,
                    curPatronNum);
                    act.setEnabled(curPatronNum > 0);
                    actionLst.add(act);
            }
            if (ItemRecord.canViewLastPatron()) {
                int lastPatronNum = iRec.getLastPatron();
                act = new RecordEditorKit.ViewPatronAction(
                    "View &last patron to check out item",
                    this,
                    lastPatronNum);
                act.setEnabled(lastPatronNum > 0);
                actionLst.add(act);
            }
            if (EOFactory.getEOInt("circhist_item_store", 0) > 0 &&
                ItemRecord.canViewLastPatron()) {
                Vector vPatronHist = iRec.getPatronHistory();
                act = new RecordEditorKit.PatronHistoryAction(
                    "View circulation &history",
                    this,
                    vPatronHist);
                act.setEnabled(!vPatronHist.isEmpty());
                actionLst.add(act);
            }
            if (!actionLst.isEmpty()) {
                 m_PatronViewAction = new NamedAction[actionLst.size()];
                 for (int i = 0; i < actionLst.size(); i++)
                     m_PatronViewAction[i] = iiiaction.getNamedAction(actionLst.get(i));
                 actionMgr.createSubMenuWithNamedActions(iiiactionmanager.EDIT_MENU,
                     "Patron &View Actions",
                     m_PatronViewAction);

            }
        }
    }
    
    public boolean getSetupActionsValue()
    {
        return m_bSetupActions;
    }

    /**
     * Slot 0 holds this editor's action. It is enabled only when the pane is editable and the
     * selection is non-empty.
     */
    private NamedAction getCutAction()
    {
        if (m_cutActns == null)
        {
            m_cutActns = new NamedAction[2];
            m_cutActns[0] = new RecordEditorKit.CutAction("Cu&t", this);
        }
        m_cutActns[0].setEnabled(isEditable()
                                 && getSelectionStart() != getSelectionEnd());
        return(m_cutActns[0]);
    }

    private NamedAction getCopyAction()
    {
        if (m_copyActns == null)
        {
            m_copyActns = new NamedAction[2];
            m_copyActns[0] = new RecordEditorKit.CopyAction("C&opy", this);
        }
        return(m_copyActns[0]);
    }

    /**
     * Enabled when the caret's field is MARC, and also when there is no field at the caret. This
     * instance is separate from m_RDAToolMenuActn.
     */
    private NamedAction getRDAToolKitAction()
    {
        if (m_RDAToolkitActn == null)
        {
            m_RDAToolkitActn = new RecordEditorKit.RDAToolkitAction("RDA Tool&kit", this);
        }
        int pos= getCaretPosition();
        boolean isMarc = true;

        VarField fld = getVarField(pos);

        if(fld != null)
        {
            isMarc = fld.isMARC();
        }

        m_RDAToolkitActn.setEnabled(isMarc);
        return(m_RDAToolkitActn);
    }

    private NamedAction getPasteAction()
    {
        if (m_pasteActns == null)
        {
            m_pasteActns = new NamedAction[2];
            m_pasteActns[0] = new RecordEditorKit.PasteAction("&Paste", this);
        }
        m_pasteActns[0].setEnabled(isEditable());
        return(m_pasteActns[0]);
    }

    protected NamedAction getEditFieldAction()
    {

        if (m_editFieldActn == null)
        {
            m_editFieldActn = new RecordEditorKit.EditFieldAction("&Edit Field", this);
            m_editFieldActn.putValue("AcceleratorKey",
                                 KeyStroke.getKeyStroke("ctrl E"));
        }
        m_editFieldActn.setEnabled(isEditable());
        return(m_editFieldActn);
    }

    protected NamedAction getInsertFieldAction()
    {
        milstring ms = milstring.getInstance();
        if (m_insertFieldActn == null)
        {
            m_insertFieldActn = new RecordEditorKit.InsertPopupFieldAction(this, "&Insert Field");
            m_insertFieldActn.putValue("AcceleratorKey",
                                 KeyStroke.getKeyStroke("ctrl I"));
            Icon stdIcon = new ImageIcon(SierraImage.getInstance().getImage(1, "insert.png"));
            Icon roIcon = new ImageIcon(SierraImage.getInstance().getImage(2, "insert.png"));
            m_insertFieldActn.putValue("IconStandard", stdIcon);
            m_insertFieldActn.putValue("IconRollover", roIcon);
            m_insertFieldActn.putValue("ShortName", ms.getString("Insert"));
            m_insertFieldActn.putValue("ShortDescription", ms.getString("Insert Field"));
        }
        m_insertFieldActn.setEnabled(isEditable());
        return(m_insertFieldActn);
    }

    protected NamedAction getCopyFieldAction()
    {
        if (m_copyFieldActn == null)
        {
            m_copyFieldActn = new RecordEditorKit.CopyFieldAction("C&opy Field", this);
            m_copyFieldActn.putValue("AcceleratorKey",
                                     KeyStroke.getKeyStroke("ctrl O"));
        }
        m_copyFieldActn.setEnabled(isEditable());
        return(m_copyFieldActn);
    }

    protected NamedAction getPasteFieldAction()
    {
        if (m_pasteFieldActn == null)
        {
            m_pasteFieldActn = new RecordEditorKit.PasteFieldAction("Paste Field", this);
            m_pasteFieldActn.putValue("AcceleratorKey",
                                      KeyStroke.getKeyStroke("ctrl J"));
        }
        m_pasteFieldActn.setEnabled(isEditable());
        return(m_pasteFieldActn);
    }

    protected NamedAction getFindSelectedTextAction()
    {
        if (m_findSelectedTextActn == null)
        {
            m_findSelectedTextActn = new RecordEditorKit.FindSelectedTextAction("&Find", this);
            m_findSelectedTextActn.putValue("AcceleratorKey",
                                            KeyStroke.getKeyStroke("ctrl F"));
        }
        m_findSelectedTextActn.setEnabled(isEditable());
        return(m_findSelectedTextActn);
    }

    protected NamedAction getDeleteFieldAction()
    {
        if (m_deleteFieldActn == null)
        {

            m_deleteFieldActn = new RecordEditorKit.DeleteFieldAction(this, "&Delete Field");
            m_deleteFieldActn.putValue("AcceleratorKey",
                                 KeyStroke.getKeyStroke("ctrl D"));
        }
        m_deleteFieldActn.setEnabled(isEditable());
        return(m_deleteFieldActn);
    }

    /**
     * Fetch an action to lookup term dictionary values.
     * Override to add specialized actions.
     *
     * @return null because this is useless in the basic implementation.
     */
    protected NamedAction getPromptInTemplateAction()
    {
        return(null);
    }

    /**
     * Fetch an action to verify a heading for a bibliographic or authority
     * text.
     *
     * @return the action to use or null if not valid
     */
    protected Action getVerifyHeadingAction()
    {
        WorkRec rec = getRecord();
        RecordType rectype = rec != null ? rec.getRecordType() : null;
        if (!(rectype == RecordType.BIB ||
              rectype == RecordType.AUTHORITY))
        {
            return(null);
        }
        return(new RecordEditorKit.VerifyHeadingAction("Verify Headin&g", this));
    }

    /**
     * Action to use Kanji characters.
     */
    protected Action getHappinessKanjiAction()
    {
        return(new RecordEditorKit.HappinessKanjiAction("&Kanji", this));
    }

    /**
     * Action to use Yomi characters.
     */
    protected Action getHappinessYomiAction()
    {
        return(new RecordEditorKit.HappinessYomiAction("&Yomi", this));
    }

    /**
     * Look up MARC Tag Info
     *
     */
    protected NamedAction getMarcInfoAction()
    {
        if(m_MarcInfoActn == null)
        {
            m_MarcInfoActn = new RecordEditorKit.MarcInfoAction(this, "M&ARC Tag Info");
        }

        return(m_MarcInfoActn);
    }

    protected NamedAction getRDAToolMenuAction()
    {
        if(m_RDAToolMenuActn == null)
        {
            m_RDAToolMenuActn = new RecordEditorKit.RDAToolkitAction("RDA Tool&kit", this);
        }
        return(m_RDAToolMenuActn);
    }

    /**
     * Menu names are compared by reference, so callers must pass iiiactionmanager.EDIT_MENU or the
     * interned literal "&Tools".
     */
    public Action[] getMenuActions(String menuName)
    {
        if (menuName == iiiactionmanager.EDIT_MENU)
        {
            return(getMenuActions(getCaretPosition(), false));
        }
        else if (menuName == "&Tools")
        {
            return(getToolMenuActions(getCaretPosition()));
        }
        return(null);
    }

    /**
     * Adds a new verify-heading action for each VarField from the caret element up to the root. It
     * requires an editable pane and the "has_cat" option, which defaults to true.
     */
    private Action[] getToolMenuActions(int offs)
    {
        Vector actions = new Vector();
        Element elem = null;
        if (offs > -1)
        {
            try 
            {
                elem = getRecordDocument().getRecordElement(offs);
            }
            catch (BadLocationException ble)
            {
                elem = null;
            }
        }

        // enable if there is a cataloging module and a record with field;
        if (isEditable() && (elem != null) &&
            EOFactory.getEOBoolean("has_cat", true))
        {            
            while (elem instanceof RecordElement)
            {
                if (elem instanceof VarField)
                {
                    VarField field = (VarField)elem;
                    Action a = getVerifyHeadingAction();
                    if (a != null)
                    {
                        a.setEnabled(true);
                        actions.add(a);
                    }
                }
                elem = elem.getParentElement();
            }
        }

        int size = actions.size();
        Action[] ac = new Action[size];
        actions.copyInto(ac);
        return(ac);
    }

    /**
     * Returns an array of Actions used to create
     * a Edit menu for a particular offset if popup is false or
     * a popup menu if popup is true in the editors document.
     *
     * @param offs the offset to fetch actions relative to.
     * @param popup boolean indicating if this is for a popup menu
     *              or an edit menu.
     * @return the array of Actions, possibly empty.
     * @see Action
     * @see MenuHost
     */
    private Action[] getMenuActions(int offs, boolean popup)
    {
        Vector actions = new Vector();
        Element elem = null;
        if (offs > -1)
        {
            try
            {
                elem = getRecordDocument().getRecordElement(offs);
            }
            catch (BadLocationException ble)
            {
                elem = null;
            }
        }

        // find the enclosing frame
        JFrame frame = null;
        // Uses the nearest JFrame ancestor, which may be null. It is handed to IndexedFieldElement
        // actions.
        for (Container parent = getParent(); parent != null;
             parent = parent.getParent()) {
            if (parent instanceof JFrame) {
                frame = (JFrame)parent;
                break;
            }
        }           
        boolean addedItem = false;
        if (popup && isEnabled())
        {
            // these would go into an edit menu if desired
            actions.add(getCutAction());
            actions.add(getCopyAction());
            actions.add(getPasteAction());
        }
        else
        {
            // In the Edit menu the clipboard actions are not listed. The getters are still called
            // so their enabled state is refreshed.
            getCutAction();
            getCopyAction();
            getPasteAction();
        }
        if (isEditable() && elem != null)
        {
            if (popup)
                actions.add(iiiaction.EMPTY_ACTION);

            if (!(this instanceof FieldEditorPane))
            {
                Action a = getEditFieldAction();
                if (a != null)
                {
                    actions.add(a);
                    a.setEnabled(((RecordElement)elem).isEditable());
                    addedItem = true;
                }

                a = getCopyFieldAction();
                if (a != null)
                {
                    actions.add(a);
                    // Copy and paste field are disabled on fixed fields, on non-editable elements
                    // and on fields tagged '_'. They check the caret's field, not offs.
                    // showPopupMenu moves the caret to the click first.
                    a.setEnabled(! getVarFieldAtCaret().isFixFields() && ((RecordElement)elem).isEditable() && !(getVarFieldAtCaret().getTag()=='_'));
                    addedItem = true;
                }

                a = getPasteFieldAction();
                if (a != null)
                {
                    actions.add(a);
                    // Paste Field additionally needs the clipboard marker that isFieldCopied looks
                    // for.
                    a.setEnabled(!getVarFieldAtCaret().isFixFields() && ((RecordElement)elem).isEditable() && !(getVarFieldAtCaret().getTag()=='_') && isFieldCopied());
                    addedItem = true;
                }

                if (popup) {
                    a = getInsertFieldAction();
                    if (a != null)
                    {
                        actions.add(a);
                        a.setEnabled(true);
                        addedItem = true;
                    }
                    a = getDeleteFieldAction();
                    if (a != null)
                    {
                        actions.add(a);
                        a.setEnabled(((RecordElement)elem).isEditable());
                        addedItem = true;
                    }

                    a = getPromptInTemplateAction();
                    if (a != null)
                    {
                        actions.add(a);
                        a.setEnabled(((RecordElement)elem).isEditable());
                        addedItem = true;
                    }
                }
            }

            if (elem instanceof AddressField.Line)
            {
                AddressField.Line line = (AddressField.Line)elem;
                Action a;
                if ((a = line.getInsertLineAction(this)) != null)
                {
                    a.putValue("AcceleratorKey", KeyStroke.getKeyStroke("shift ENTER"));
                    actions.add(a);
                    addedItem = true;
                }
                if ((a = line.getDeleteLineAction(this)) != null)
                {
                    actions.add(a);
                    addedItem = true;
                }
            }
            while (elem instanceof RecordElement)
            {
                RecordElement re = (RecordElement)elem;
                // In popups a separator is placed before each ancestor level once the previous
                // level added items.
                if (addedItem && popup)
                    actions.add(iiiaction.EMPTY_ACTION);
                addedItem = false;
                if (elem instanceof HyperLinkElement)
                {
                    HyperLinkElement hle = (HyperLinkElement)elem;
                    actions.add(hle.getOpenURLAction());
                    addedItem = true;
                }

                if (elem instanceof IndexedFieldElement)
                {
                    IndexedFieldElement bie = (IndexedFieldElement)elem;
                    actions.addAll(bie.getOpenURLAction(frame));
                    addedItem = true;
                }

                if (elem instanceof LookupLocationField)
                {
                    LookupLocationField llfld = (LookupLocationField)elem;
                    Action a = llfld.getInheritLocationAction(this);
                    if (a != null)
                    {
                        actions.add(a);
                        addedItem = true;
                    }
                }

                if (elem instanceof FixCodeField)
                {
                    FixCodeField ffld = (FixCodeField)elem;
                    Action a = ffld.getClearAction(this);
                    if (a != null)
                    {
                        actions.add(a);
                        addedItem = true;
                    }
                }

                if (elem instanceof VarField)
                {
                    VarField field = (VarField)elem;
                    // System-generated fields that allow auxiliary editing only get Edit Field,
                    // added once. The remaining field actions apply to all other VarFields.
                    if (field.isSystemGenerated() && field.isAuxiliaryEditAllowed())
                    {
                        Action a = getEditFieldAction();
                        if (a != null && !actions.contains(a))
                        {
                            actions.add(a);
                            a.setEnabled(isEditable());
                            addedItem = true;
                        }
                    }
                    else
                    {
                        boolean expanded =  field instanceof SpecialField && ((SpecialField)field).isExpanded();
                        if (elem instanceof ExpandableField)
                        {
                            Action a = new RecordEditorKit.ToggleSpecialFieldAction(((ExpandableField)elem).isExpanded()
                                                              ? "Collaps&e Field"
                                                              : "E&xpand Field", this
                                                              );
                            a.putValue("AcceleratorKey", KeyStroke.getKeyStroke("ctrl R"));
                            actions.add(a);
                            addedItem = true;
                        }

                        actions.addAll(MoveFieldAction.getActions(this, field));
                        addedItem = true;

                        editoptions editopts=editoptions.sharedInstance();
                        if (Character.isLetter(field.getTag()) && editopts.getRecsCanMarc(field.getRecordType()))
                        {
                            String label = field.isMARC()
                                           ? "Change to non-&MARC"
                                           : "Change to &MARC";
                            Action a = new RecordEditorKit.ToggleMARCAction(label, this);
                            a.setEnabled(field.isEditable() && !expanded);
                            actions.add(a);
                            addedItem = true;
                        }

                        // handle a single address line
                        if (elem instanceof AddressField)
                        {
                            AddressField addr = (AddressField)elem;
                            Action a;
                            if ((a = addr.getToggleCollapseAction(this)) != null)
                            {
                                actions.add(a);
                                addedItem = true;
                            }
                        }


                        if (popup && EOFactory.getEOBoolean("has_cat", true) &&
                            MARCFormatManager.hasFormatFile(field.getRecordType(),
                                FieldUtils.getMARCType(getRecordDocument())))
                        {
                               Action a = getMarcInfoAction();
                               actions.add(a);
                        }
                        
                        actions.add(getRDAToolKitAction());

                        Action a = RunningNumbers.createEditorAction(this, field);
                        if (a != null)
                        {
                            actions.add(a);
                        }
                        
                        // Add an option to set/reset prediction ranges manually
                        a = PredictRangNumber.createEditorAction(this, field);
                        if (a != null)
                        {
                            actions.add(a);
                        }

                        if (popup && EOFactory.getEOBoolean("has_cat", true))
                        {
                            a = getVerifyHeadingAction();
                            if (a != null)
                            {
                              a.setEnabled(true);
                              actions.add(a);
                            }
                        }


                        if (EOFactory.getEOBoolean("has_happiness", false))
                        {
                            Subfield subfld = field.getSubfield('8');
                            if (subfld != null && subfld.getContent().length() > 1)
                             {
                                 // Requires the $8 content to be at least two characters. A '1' at
                                 // index 1 offers Kanji and a '2' offers Yomi.
                                 if (subfld.getContent().charAt(1) == '1')
                                 {
                                     actions.add(getHappinessKanjiAction());
                                 }
                                 else if (subfld.getContent().charAt(1) == '2')
                                 {
                                     actions.add(getHappinessYomiAction());
                                 }
                             }
                        }

                    }
                }
                else
                {
                    if (elem instanceof RecordRootElement)
                    {
                        WorkRec rec = getRecord();
                        if (rec != null)
                        {
                            RecordType rectype = rec.getRecordType();
                            if (popup)
                            {
                                actions.add(new RecordEditorKit.EditPreferencesAction("P&references", this));
                                addedItem = true;
                            }
                            if (RecordType.isStandard(rectype))
                            {
                                actions.add(new RecordEditorKit.EditSubPhrasesAction("S&ubstitution Phrases", this));
                                addedItem = true;
                            }
                        }
                    }
                }
                elem = elem.getParentElement();
            }
        }

        // get lowest hyperlink if exists
        Element saved = elem;
        if (elem != null)
        {
            while (elem instanceof RecordElement)
            {
                RecordElement re = (RecordElement)elem;
                if (elem instanceof HyperLinkElement)
                {
                    if (popup)
                        actions.add(iiiaction.EMPTY_ACTION);
                    HyperLinkElement hle = (HyperLinkElement)elem;
                    actions.add(hle.getOpenURLAction());
                    addedItem = true;
                    break;
                }
                elem = elem.getParentElement();
            }
        }
        // get lowest indexed field
        elem = saved;
        if (elem != null)
        {
            while (elem instanceof RecordElement)
            {
                if (elem instanceof IndexedFieldElement)
                {
                    if (popup)
                        actions.add(iiiaction.EMPTY_ACTION);
                    IndexedFieldElement bie = (IndexedFieldElement)elem;
                    actions.addAll(bie.getOpenURLAction(frame));
                    addedItem = true;
                    break;
                }
                elem = elem.getParentElement();
            }
        }
        if (popup) {

           Action patronViewOptions = getPatronViewActions(this);
           if (patronViewOptions != null) {
               actions.add(patronViewOptions);
               addedItem = true;
           }
        }
        if (!popup) {
            // find selection action on edit menu
            Action a = getFindSelectedTextAction();
            if (a != null) {
                actions.add(a);
                a.setEnabled(true);
                addedItem = true;
            }                
        }

        /**
         * Trim the end separator
         */
        int size = actions.size();
        // Only one trailing separator is removed.
        if (size > 0 && actions.get(size - 1) == iiiaction.EMPTY_ACTION)
        {
            actions.remove(size - 1);
            size -= 1;
        }
        Action[] ac = new Action[size];
        actions.copyInto(ac);
        return(ac);
    }

    /**
     * Returns null unless the record is an ItemRecord with at least one patron action the user may
     * view.
     */
    public static Action getPatronViewActions(RecordEditor recordEditor)
    {
        Action patronViewActions = null;
        if (recordEditor.getRecord() instanceof ItemRecord) {
            final ItemRecord irec = (ItemRecord)recordEditor.getRecord();
            Action a = null;
            List<Action> submenuActions = new ArrayList<Action>(3);

            if (ItemRecord.canViewCurrentPatron()) {
               int currPatronNum = irec.getCurrentPatron();
               a = new RecordEditorKit.ViewPatronAction(
                          "View patron w/item &checked out",
                          recordEditor,
                          currPatronNum);
               a.setEnabled(currPatronNum > 0);
               submenuActions.add(a);
            }

            if (ItemRecord.canViewLastPatron()) {
               int lastPatronNum = irec.getLastPatron();
               a = new RecordEditorKit.ViewPatronAction(
                          "View &last patron to check out item",
                          recordEditor,
                          lastPatronNum);
               a.setEnabled(lastPatronNum > 0);
               submenuActions.add(a);
            }

            if (EOFactory.getEOInt("circhist_item_store", 0) > 0 &&
                ItemRecord.canViewLastPatron()) {
               Vector vPatronHist = irec.getPatronHistory();
               a = new RecordEditorKit.PatronHistoryAction(
                          "View circulation &history",
                          recordEditor,
                          vPatronHist);
               a.setEnabled(!vPatronHist.isEmpty());
               submenuActions.add(a);
            }

            if (!submenuActions.isEmpty()) {
                Action[] actionsArray = new Action[submenuActions.size()];
                actionsArray = submenuActions.toArray(actionsArray);
                patronViewActions = new iiiaction.SubmenuAction("Patron &View Actions", actionsArray);
            }
        }
        return patronViewActions;
    }

    /**
     * Display a popup menu at the given location.  The
     * pop-up may add action items for both this component
     * and the top-level window.
     *
     * @param p the location in the coordinate space of the editor
     *   component.
     * @see #getMenuActions
     */
    public void showPopupMenu(Point p)
    {
        // A click outside the selection moves the caret there, so field actions target the clicked
        // field. A click inside keeps the selection.
        int offs = getUI().viewToModel(this,p, new Position.Bias[1]);
        if (offs > -1 &&
            (offs < getSelectionStart()) || (offs > getSelectionEnd()))
            setCaretPosition(offs);
        Action actions[] = getMenuActions(offs, true);
        if (actions.length == 0)
        {
            return;
        }
        // The popup is built once and then cleared and refilled on each show. No menu is shown
        // when there are no actions.
        if (m_PopupMenu == null)
        {
            m_PopupMenu = new iiipopupmenu();
        }
        else
        {
              m_PopupMenu.removeAll();
        }
        int i = 0;
        while (i < actions.length)
        {
            Action a = actions[i++];
            if (a == iiiaction.EMPTY_ACTION)
            {
                m_PopupMenu.addSeparator();
            }
            else if (a instanceof iiiaction.SubmenuAction)
            {
                iiiaction.SubmenuAction submenuAction = (iiiaction.SubmenuAction)a;
                JMenu submenu = new JMenu(submenuAction);
                computil.applyComponentOrientation(submenu);
                Action[] submenuActions = submenuAction.getActions();
                for (int j = 0; j < submenuActions.length; j++)
                {
                    Action sa = submenuActions[j];
                    if (sa instanceof ToggleAction)
                    {
                        JCheckBoxMenuItem mi = new JCheckBoxMenuItem(sa);
                        computil.applyComponentOrientation(mi);
                        mi.setSelected(((ToggleAction)sa).getInitialState());
                        submenu.add(mi);
                    }
                    else
                    {
                        submenu.add(submenuActions[j]);
                    }
                }
                m_PopupMenu.add(submenu);
            }
            else {
                if (a instanceof ToggleAction)
                {
                    JCheckBoxMenuItem item = new JCheckBoxMenuItem(a);
                    computil.applyComponentOrientation(item);
                    item.setSelected(((ToggleAction)a).getInitialState());
                    // toggles are semi-fake, they are made to look like a menu item
                    // so we remove all icons because fake icons
                    // are used for the checkboxen
                    item.setIcon(null);
                    m_PopupMenu.add(item);
                }
                else
                {
                    JMenuItem item = m_PopupMenu.add(a);
                    computil.applyComponentOrientation(item);
                    item.setIcon(null);
                }
            }
        }
        // show it...
        m_PopupMenu.show(this, p.x, p.y);
    }

    /**
     * Find the top-level window that contains this component.
     * This can be used by application to find the appropriate
     * frame to add toolbars to if any.
     * <p>
     * If the top-level ancestor is not a Frame, the frame for this
     * component is looked up through JOptionPane.
     */
    public Frame getTopLevelFrame() {
        Container c = getTopLevelAncestor();
        if ((c != null) && (c instanceof Frame)) {
            return (Frame)c;
        } else {
            if (!testscript.isRunning())
                iiilog.sysprint("getTopLevelFrame(): Could not find a valid Frame for " + getClass(), false);
        }
        return JOptionPane.getFrameForComponent(this);
    }

    // redraw brief document upon change
    protected void documentChanged(DocumentEvent e)
    {
        Document doc = getDocument();
        if ( doc instanceof BriefRecordDocument )
        {
            BriefRecordDocument briefDoc = ( BriefRecordDocument ) doc;
            Caret caret = getCaret();
            if (caret instanceof RecordCaret)
            {
                ((RecordCaret)caret).setAdjustVisibility(false);

                briefDoc.setRecord(getRecord());
                ((RecordCaret)caret).setAdjustVisibility(true);
            }
            else
            {
                briefDoc.setRecord(getRecord());
            }
        }

    }

    public void insertUpdate(DocumentEvent e)
    {
        documentChanged(e);
    }

    public void removeUpdate(DocumentEvent e)
    {
        documentChanged(e);
    }

    public void changedUpdate(DocumentEvent e)
    {
        documentChanged(e);
    }

    /*-----------------------------------------------------------
         ***************  RecordVerifier Handler Methods *****************
         */
    /**
     * This is currently denied for the base framework.
     */
    public boolean ignore(RecordVerifier.Failure failure)
    {
        return(false);
    }

    /**
     * Indicate if automatic correction is provided for a particular error type.
     * <p>
     * This currently will only correct invalid tags (fieldgroup tags)
     *
     * @param failure  the failure to test
     * @return true if the failure is an invalid tag, false otherwise
     */
    public boolean canCorrect(RecordVerifier.Failure failure)
    {
        // Type 1 is the failure correct() handles as RecordVerifier.InvalidTag.
        return(failure.getType() == 1);
    }

    /**
     * Correct the failure.  This is currently designed for individual
     * corrections.  This differs from verify in that it is
     * guranteed to be an instance modification in the document
     * such that it won't have any effect on other instances
     * of the same invalid tag.  This is not supposed to automate
     * any corrections.
     *
     * @param failure the failure to correct
     * @return  true if corrected, false if coudn't be corrected
     */
    public boolean correct(RecordVerifier.Failure failure)
    {
        if (failure.getType() == 1)
        {
            return(fixInvalidTag((RecordVerifier.InvalidTag)failure));
        }
        else
        {
            // Every other failure is shown to the user and reported as uncorrected.
            displayVerifyFailure(failure);
            return(false);
        }
    }

    /**
     * Display a verify failure.
     *
     * @param failure the failure to display
     */
    public void displayVerifyFailure(RecordVerifier.Failure failure)
    {
        // caret needs to be visible to position the keyboard to field in question
        requestFocus();
        // Selects the failing range with the dot at its start, so the dialog can be placed under
        // the caret.
        setCaretPosition(failure.getEndOffset());
        moveCaretPosition(failure.getStartOffset());
        milmsgbox dlg =
            new milmsgbox("Verifier Error");
        for (Iterator i = failure.getReason().iterator(); i.hasNext();)
        {
            dlg.addMessage((String)i.next());
        }
        Window win = null;
        try {
            win = SwingUtilities.getWindowAncestor(this);
        } catch (Throwable tex) {}
        positionDialog(dlg, getCaretPosition(), win);
        if (win != null) {
            dlg.showDialog(win);
        }
        else {
            dlg.showDialog(this);
        }
    }

    private void positionDialog(milmsgbox dlg, int pos, Window win) {
        // The dialog is only moved when the editor is showing and the caret point is below and
        // right of the window's top-left corner. Otherwise it keeps its default location.
        if (isShowing()) {
            try {
                Rectangle alloc = modelToView(pos);
                Point p = new Point(alloc.x, alloc.y + alloc.height);
                SwingUtilities.convertPointToScreen(p, this);
                if (win != null) {
                    Point loc = win.getLocationOnScreen();
                    if (p.x > loc.x && p.y > loc.y)
                        dlg.setLocation(p);
                }
            }
            catch (BadLocationException ble){};
        }
    }

    private boolean fixInvalidTag(RecordVerifier.InvalidTag failure)
    {
        // caret needs to be visible to position the keyboard to field in question
        requestFocus();
        setCaretPosition(failure.getEndOffset());
        moveCaretPosition(failure.getStartOffset());
        milmsgbox dlg =
            new milmsgbox("Choose Field Group Tag",
                          milmsgbox.PLAIN_DIALOG);
        for (Iterator i = failure.getReason().iterator(); i.hasNext();)
        {
            dlg.addMessage((String)i.next());
        }
        FieldGroupTag tag = failure.getTagElement();
        PopComboBox comboBox = new PopComboBox();
        comboBox.setEditable(false);
        comboBox.setDisplayMode(PopModelField.CODE_DESC);
        // should retrieve EO based on either the source of the
        // potential failure, or the document type (from the current document
        //  being edited for instance (use the TagElement to get doc type)
        PopModel model = editoptions.sharedInstance().getEditableFields(tag.getRecordType());
        comboBox.setPopModel(model, 0);
        dlg.addObjElement(comboBox);
        final JButton okBtn = dlg.addOptButton("&OK");
        dlg.addOptButton("&Cancel");
        // Choosing an entry clicks OK immediately.
        comboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okBtn.doClick();
            }
        });
        Integer response = (Integer)dlg.showDialog(this);
        // A response of 0 is taken as acceptance. OK is the first option button added. Only the
        // first character of the chosen code becomes the tag, and an empty code corrects nothing.
        if (response.intValue() == 0)
        {
            PopModel.Entry entry = comboBox.getSelectedEntry();
            if (entry != null && entry.getCode().length() != 0)
            {
                // place the new description text into the field
                try
                {
                    tag.setTag(entry.getCode().charAt(0), true);
                    return(true);
                }
                catch (BadLocationException ble)
                {
                    System.err.println("couldn't correct invalid tag: " + ble);
                }
                return(false);
            }
        }
        return(false);
    }

    public void setOverrideSelectedTextColor(boolean b)
    {
        overrideSelectedTextColor = b;
    }

    public void beep()
    {
        getToolkit().beep();
    }

    public RecordElement getElementAtCaret() {
         int pos = getCaretPosition();
         RecordElement elem = getRecordElement(pos);
         return elem;
    }

    public void resetView() {
         TextUI ui = getUI();
         if (ui instanceof BasicRecordUI)
             ((BasicRecordUI)ui).resetView();
    }

    public void fixFieldDeleted(FixField fld) {};
    /**
     * A group starting at offset 0 asks for the field at -1.
     */
    public VarField getFirstVarFieldBeforeGroup(FieldGroup group) {
        return getVarField(group.getStartOffset() - 1);
    }

    /**
     * Notification that the global user preferences have been
     * updated.  This may rebuild an arbitrary number of document
     * settings that are inheritly based on the option settings.
     */
    public void preferencesChanged() {
        TextUI ui = getUI();
        if (ui instanceof BasicRecordUI) {
            // possibly stale these, reset...
            Document doc = getDocument();
            MARCFormatManager.updateValidators((RecordDocument)doc);
            if (isEditable()) {
                int pos = getCaretPosition();
                if (pos > -1) {
                    boolean ovr = forcesOverwrite(pos);
                    setOverwriting( ovr, false);
                }
            }
            ((BasicRecordUI)ui).resetView();
        }
    }

    public void setBehindDialog(boolean flag) {};

    /**
     * check if a field has been copied
     */
    private boolean isFieldCopied()
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        try
        {
            String clipboardData = (String) clipboard.getData(DataFlavor.stringFlavor);

            if (clipboardData != null && clipboardData.contains("isvarfieldcopied"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            System.err.println(ex.getMessage());
            return false;
        }
    }

    // record text search items
    private int currentSearchIndex = 0;
    private int tempCurrentSearchIndex = 0;
    private int totalSearchTxtFound = 0;
    private int addressIndexCount = 0; 
    private String lastLebel;
    private EditableStatus lastEditableStatus = EditableStatus.INITIAL;
    
    private NamedAction[] m_cutActns;
    private NamedAction[] m_copyActns;
    private NamedAction[] m_pasteActns;
    private NamedAction m_editFieldActn;
    private NamedAction m_insertFieldActn;
    private NamedAction m_deleteFieldActn;
    private NamedAction m_MarcInfoActn;
    private NamedAction m_RDAToolkitActn;
    private NamedAction m_RDAToolMenuActn;
    private NamedAction m_copyFieldActn;
    private NamedAction m_pasteFieldActn;
    private NamedAction m_findSelectedTextActn;
    private NamedAction[] m_PatronViewAction;

    public int getCurrentSearchIndex()
    {
        return currentSearchIndex;
    }

    public void setCurrentSearchIndex(int currentSearchIndex)
    {
        this.currentSearchIndex = currentSearchIndex;
    }

    public int getTempCurrentSearchIndex()
    {
        return tempCurrentSearchIndex;
    }

    public void setTempCurrentSearchIndex(int tempCurrentSearchIndex)
    {
        this.tempCurrentSearchIndex = tempCurrentSearchIndex;
    }
    
    public int getTotalSearchTxtFound() {
        return totalSearchTxtFound;
    }

    public void setTotalSearchTxtFound(int totalSearchTxtFound) {
        this.totalSearchTxtFound = totalSearchTxtFound;
    }
    
     public int getAddressIndexCount()
    {
        return addressIndexCount;
    }

    public void setAddressIndexCount(int addressIndexCount)
    {
        this.addressIndexCount = addressIndexCount;
    }
    
    public String getLastLebel()
    {
        return lastLebel;
    }

    public void setLastLebel(String lastLebel)
    {
        this.lastLebel = lastLebel;
    }
    
    public EditableStatus getLastEditableStatus()
    {
        return lastEditableStatus;
    }

    public void setLastEditableStatus(EditableStatus lastEditableStatus)
    {
        this.lastEditableStatus = lastEditableStatus;
    }
    
    /**
     * Starts as INITIAL until a caller sets it.
     */
    public enum EditableStatus  {INITIAL, ENABLE, DISABLE};
    
    private boolean m_bSetupActions=false;

    private boolean m_bAllowSortFields = false;
    private List m_BriefDisplay;
    private boolean m_bBriefSingle = true;
    private boolean m_bShowFixFieldsInGrid = true;
    private int m_nFixFieldDisplay = 2;
    private BriefRecordDocument m_BriefDocument;
    private Document m_LastDocument;

    /**
     * Stays null until getFixFieldVisibility is called.
     */
    private BoundedRangeModel fixfieldVisibility;
    private WorkRec m_Record;

    private boolean overrideSelectedTextColor = false;

    private boolean useSierraBrief=false;

    private PatronHistoryDialog m_PatronHistory;
}
