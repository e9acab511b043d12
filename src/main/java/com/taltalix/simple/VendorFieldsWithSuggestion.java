/*
 * A Swing panel pairs a vendor code field with a vendor name field and shows a popup list of
 * matching vendors as the user types in either one. The field with focus sets the lookup kind:
 * typing in the code field clears the name and suggests by code prefix, and typing in the name
 * field clears the code and suggests by description prefix. getSuggestions keeps a sorted working
 * list in itemList and cuts out the matching range with two binary searches. Code lookups query a
 * paged index by first character, while description lookups use a full vendor list loaded once on
 * a background thread. Enter, focus loss, a list click or the record dialog can commit a vendor
 * into both fields and into code, with m_bInActionHandler raised so those text changes are not
 * taken as typing.
 */
package com.taltalix.simple;

import com.taltalix.PagedNDXPopModel;
import com.taltalix.ShowRecord;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.VendorRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.text.PagedPopModelValidator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.apache.commons.lang.StringUtils;

public class VendorFieldsWithSuggestion
        extends JPanel
        implements ListSelectionListener, ActionListener, KeyListener, DocumentListener, MouseListener, FocusListener {
    private static final long serialVersionUID = -6500515765774251986L;

    /**
     * Used only as the column width of the code field; the character limit comes from the document
     * filter's own default of 5.
     */
    public final int MAX_CODE_LENGTH = 5;
    protected JPanel m_vendorCodePanel;
    protected JTextField m_vendorCode;
    protected JTextField m_vendorName;
    /**
     * Model behind list2; showSuggestion and processDownArrow cast list2.getModel() to
     * DefaultListModel, so list2 must keep a model of that class.
     */
    protected DefaultListModel listModel = new DefaultListModel<>();
    protected JList list2 = new JList<>(listModel);
    protected JPanel listPanel = new JPanel();
    JScrollPane listpane = new JScrollPane(list2);
    /**
     * The suggestion popup on screen, or null; each place that hides it also sets it to null, so a
     * non-null value means a list is showing.
     */
    protected Popup popup = null;
    /**
     * Working list of suggestions, sorted by the key of the last lookup (code or description);
     * searchByCode and searchByDesc binary-search it, so its order must match the key being
     * searched.
     */
    protected Vector<VendorEntry> itemList = new Vector<VendorEntry>();
    /**
     * Full vendor list, copied from the background loader on the first description lookup after
     * loading finishes and sorted by description; once filled it stays filled and is copied into
     * itemList for each description lookup.
     */
    private Vector<VendorEntry> vendorCache = new Vector<VendorEntry>();
    /**
     * Kind of lookup for the field that last gained focus; it is null until the first focus event,
     * and the document listeners treat null like BY_DESC.
     */
    protected SuggestionType m_lookupType;

    /**
     * FIRST and LAST find the first and last index whose key starts with the prefix; EXACT finds a
     * key equal to it, ignoring case.
     */
    private static enum SearchType {
        FIRST,
        LAST,
        EXACT
    }

    /**
     * BY_CODE and BY_DESC name the field that drives a lookup; UNDEFINED is only the starting
     * value of m_previousLookupType.
     */
    protected static enum SuggestionType {
        UNDEFINED,
        BY_CODE,
        BY_DESC
    }

    protected String m_CurSuggestionPrefix = "";
    /**
     * Lookup kind of the previous getSuggestions call, also overwritten by focusGained; when a new
     * call's kind differs, itemList is cleared because it is sorted by the other key.
     */
    protected SuggestionType m_previousLookupType = SuggestionType.UNDEFINED;
    /**
     * Per-field typing mode, true for insert and false for overwrite; the Insert key toggles one,
     * and typing into an empty field resets both to insert.
     */
    boolean m_bInsertReplace_Code = true;
    boolean m_bInsertReplace_Name = true;
    /**
     * Re-entrancy guard: while true, the document listeners ignore text changes and showSuggestion
     * only hides the popup, so programmatic setText calls do not clear the other field or reopen
     * suggestions.
     */
    boolean m_bInActionHandler = false;
    /**
     * True while the mouse pointer is over the suggestion list, so focusLost keeps the popup open
     * when focus leaves a field because the user is clicking a list entry.
     */
    boolean m_bInPopup = false;
    /**
     * Index model used for code-prefix queries; m_descPopModel serves the description-prefix
     * queries in loadSuggestionList.
     */
    protected PagedNDXPopModel m_codePopModel;
    protected PagedNDXPopModel m_descPopModel;
    protected VendorInfoRenderer m_listCellRenderer = new VendorInfoRenderer();
    private final OrderRecord orderRecord;
    private final milstring milString;
    /**
     * Code of the committed vendor: set when an entry or record is applied, "" after typing or a
     * cleared entry, and null after handleRecord receives no record.
     */
    private String code;
    /**
     * Background loader of the full vendor list behind description suggestions; the constructor
     * starts it before building the panel.
     */
    VendorEntryLoader m_vendorListLoader = new VendorEntryLoader();

    public VendorFieldsWithSuggestion(OrderRecord orderRecord) {
        this(orderRecord, milstring.getInstance());
    }

    public VendorFieldsWithSuggestion(OrderRecord orderRecord, milstring milString) {
        super();
        setLayout(new BorderLayout());
        this.orderRecord = orderRecord;
        this.milString = milString;
        code = "";
        //initialize the vendor list loader, load vendor code cache and initialize the panel in parallel
        m_vendorListLoader.init();
        // initPanel reads orderRecord through setRecord, so it must run after the field
        // assignments above; the loader already runs on its own thread, and description
        // suggestions stay empty until it finishes.
        initPanel();
    }

    /**
     * Builds both fields and registers this object as focus, document, key and action listener on
     * each. It then sets up the single-selection suggestion list and finally fills the fields from
     * the order record.
     */
    protected void initPanel() {
        // initialize all the related components of the display panel
        m_vendorCode = new JTextField(MAX_CODE_LENGTH);
        m_vendorCode.setBorder(BorderFactory.createLineBorder(Color.black));
        m_vendorName = new JTextField(15);
        m_vendorName.setBorder(BorderFactory.createLineBorder(Color.black));

        // The filter caps the code document at five characters, trimming over-long replacements
        // instead of rejecting them.
        AbstractDocument d = (AbstractDocument) m_vendorCode.getDocument();
        d.setDocumentFilter(new vendorCodeFieldFilter());

        FlowLayout vendorCodelayout = new FlowLayout();
        vendorCodelayout.setHgap(0);
        vendorCodelayout.setVgap(0);
        // This FlowLayout with no gaps replaces the BorderLayout set in the constructor, placing
        // the code field directly left of the name field.
        this.setLayout(vendorCodelayout);
        this.add(m_vendorCode);
        this.add(m_vendorName);

        DefaultListSelectionModel m = new DefaultListSelectionModel();
        m.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        // Single selection with lead/anchor notifications off keeps list2 to one highlighted
        // suggestion, which the arrow-key handlers move by index.
        m.setLeadAnchorNotificationEnabled(false);
        list2.setSelectionModel(m);

        list2.setCellRenderer(m_listCellRenderer);
        // This object's mouse handlers on list2 track whether the pointer is over the list and
        // commit a clicked entry.
        list2.addMouseListener(this);

        m_vendorCode.addFocusListener(this);
        m_vendorName.addFocusListener(this);

        // Both documents report to the same listener; insertUpdate and removeUpdate tell the
        // fields apart by m_lookupType, not by which document fired.
        m_vendorCode.getDocument().addDocumentListener(this);
        m_vendorCode.getDocument().putProperty("TextField", m_vendorCode);
        m_vendorName.getDocument().addDocumentListener(this);
        m_vendorName.getDocument().putProperty("TextField", m_vendorName);

        m_vendorCode.addKeyListener(this);
        m_vendorName.addKeyListener(this);

        m_vendorCode.addActionListener(this);
        m_vendorName.addActionListener(this);

        m_codePopModel = PagedNDXPopModel.getInstance(3);
        m_descPopModel = PagedNDXPopModel.getInstance(3, 2);

        // A double click on the panel or on either field opens the vendor selection dialog.
        ShowDialogListener l = new ShowDialogListener();
        for (JComponent c : Arrays.asList(this, m_vendorCode, m_vendorName)) {
            c.addMouseListener(l);
        }
        // Runs while the panel is still being constructed; handleRecord raises m_bInActionHandler,
        // so filling the fields shows no suggestions.
        setRecord(orderRecord);
    }

    /**
     * Remembers the previous lookup kind before switching, so the next getSuggestions call sees
     * the change and rebuilds itemList for the new sort key. The cast holds because only the two
     * text fields register this listener.
     */
    @Override
    public void focusGained(FocusEvent e) {
        JTextField field = (JTextField) e.getSource();
        if (field == m_vendorCode) {
            m_previousLookupType = m_lookupType;
            m_lookupType = SuggestionType.BY_CODE;
        } else {
            m_previousLookupType = m_lookupType;
            m_lookupType = SuggestionType.BY_DESC;
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        // The popup stays up while the pointer is over the list, so a click on a suggestion that
        // takes focus from the field can still reach mouseClicked.
        if (popup != null && !m_bInPopup) {
            popup.hide();
            popup = null;
        }

        // Raised so that filling the fields below is not taken as typing; updateFromRecord drops
        // it again on return.
        m_bInActionHandler = true;
        int index;
        boolean bDone = false;
        List<VendorEntry> entries = null;
        // An exact case-insensitive match in itemList wins. Otherwise a prefix lookup that yields
        // exactly one vendor commits it, and with zero or several matches the typed text stays as
        // it is. For example, code "ac" matching only ACME1 fills both fields with that vendor.
        if (e.getSource() == m_vendorCode) {
            //search exact code first
            index = searchByCode(itemList, m_vendorCode.getText(), SearchType.EXACT);
            if (index < 0) {
                entries = getSuggestions(itemList, m_vendorCode.getText(), SuggestionType.BY_CODE);    //if code does not match, load entry and search by prefix
            } else {
                updateFromRecord(itemList.get(index));
                bDone = true;
            }
        } else {
            index = searchByDesc(itemList, m_vendorName.getText(), SearchType.EXACT);
            if (index < 0) {
                entries = getSuggestions(itemList, m_vendorName.getText(), SuggestionType.BY_DESC);    //if description does not match, load entry and search by prefix
            } else {
                updateFromRecord(itemList.get(index));
                bDone = true;
            }
        }
        if (!bDone && entries != null && entries.size() == 1) {
            updateFromRecord(entries.get(0));
        }

        m_bInActionHandler = false;
    }

    /**
     * Sends focus to the field that last had it, or to the code field while m_lookupType is still
     * null.
     */
    @Override
    public void requestFocus() {
        if (m_lookupType == SuggestionType.BY_DESC) {
            m_vendorName.requestFocus();
        } else {
            m_vendorCode.requestFocus();
        }
    }

    /**
     * Resolves a code to a vendor: first an exact match in itemList, then a code-prefix query on
     * m_codePopModel that commits only a single hit. A null, empty or unresolved code clears the
     * name field.
     */
    protected void updateNameField(String code) {
        if (code == null || code.isEmpty()) {
            m_vendorName.setText("");
        } else {
            int matchedIdx = searchByCode(itemList, code, SearchType.EXACT);
            if (matchedIdx < 0) {
                //search prefix next, if prefix search returns only one entry, then load that entry and update the description field
                List<VendorEntry> entries = m_codePopModel.searchNdxCodeWithPrefix(code);
                if (entries != null && entries.size() == 1) {
                    updateFromRecord(entries.get(0));
                } else {
                    m_vendorName.setText("");
                }
            } else {
                updateFromRecord(itemList.get(matchedIdx));
            }
        }
    }

    /**
     * Commits an entry into code and both fields, or clears all three for null, for example when a
     * list click finds no selected row.
     */
    protected void updateFromRecord(VendorEntry vendor) {
        m_bInActionHandler = true;
        if (vendor != null) {
            code = vendor.getCode();
            m_vendorCode.setText(vendor.getCode());
            m_vendorName.setText(vendor.getDescription());
            // The caret goes to 0 so the start of a long description is visible.
            m_vendorName.setCaretPosition(0);
        } else {
            code = "";
            m_vendorCode.setText("");
            m_vendorName.setText("");
        }
        // The flag is false on return whatever its value on entry, so callers that raised it
        // before calling run unguarded afterwards.
        m_bInActionHandler = false;
    }

    /**
     * Clicking a suggestion commits the selected entry and closes the popup.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        e.consume();
        // A click with nothing selected in the list passes null and clears both fields.
        updateFromRecord((VendorEntry) list2.getSelectedValue());
        if (popup != null) {
            popup.hide();
            popup = null;
            m_bInPopup = false;
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        e.consume();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        e.consume();
    }

    /**
     * Tracks the pointer entering list2, so focusLost, which fires when the click takes focus from
     * a field, leaves the popup up for mouseClicked to use.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        m_bInPopup = true;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Closes the popup only when neither field has focus, meaning focus moved elsewhere while
        // the pointer was over the list.
        if (popup != null && !m_vendorCode.isFocusOwner() && !m_vendorName.isFocusOwner()) {
            popup.hide();
            popup = null;
        }
        m_bInPopup = false;
    }

    /**
     * Reacts only to user edits. Editing one field clears the other field and the committed code,
     * then rebuilds the suggestion popup from the full text of the edited document.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        if (!m_bInActionHandler) {
            String fieldValue = "";

            try {
                // getText(0, length) reads the whole document; the catch leaves fieldValue empty,
                // which makes showSuggestion hide the popup.
                fieldValue = e.getDocument().getText(0, e.getDocument().getLength());
            } catch (BadLocationException ee) {
            }
            // Raised so the updateField call below, whose own document events land back in these
            // listeners, is ignored.
            m_bInActionHandler = true;
            if (m_lookupType == SuggestionType.BY_CODE) {
                updateField(m_vendorName, "");
            } else {
                updateField(m_vendorCode, "");
            }
            code = "";
            // Must be down before showSuggestion, which only hides the popup while the guard is
            // up.
            m_bInActionHandler = false;

            if (m_lookupType == SuggestionType.BY_CODE) {
                showSuggestion(m_vendorCode, list2, listpane, fieldValue);
            } else {
                showSuggestion(m_vendorName, list2, listpane, fieldValue);
            }
        }
    }

    /**
     * Same steps as insertUpdate, so deleting characters narrows or widens the suggestions just as
     * typing does; deleting the last character hides the popup through the empty-value check in
     * showSuggestion.
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        if (!m_bInActionHandler) {
            String fieldValue = "";

            try {
                fieldValue = e.getDocument().getText(0, e.getDocument().getLength());
            } catch (BadLocationException ee) {
            }

            m_bInActionHandler = true;
            if (m_lookupType == SuggestionType.BY_CODE) {
                updateField(m_vendorName, "");
            } else {
                updateField(m_vendorCode, "");
            }
            code = "";
            m_bInActionHandler = false;

            if (m_lookupType == SuggestionType.BY_CODE) {
                showSuggestion(m_vendorCode, list2, listpane, fieldValue);
            } else {
                showSuggestion(m_vendorName, list2, listpane, fieldValue);
            }
        }
    }

    /**
     * Plain text fields report text edits through insertUpdate and removeUpdate, so nothing is
     * done here.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }


    @Override
    public void keyTyped(KeyEvent e) {
        JTextField field = (JTextField) e.getSource();
        String fieldValue = field.getText();
        int curPos = field.getCaretPosition();

        switch (e.getKeyChar()) {
            //inserting characters, if the cursor is not at end or home, we emulate the overwrite
            //behavior by replacing the character at the cursor position by the character typed
            case KeyEvent.VK_ENTER:
                break;
            case KeyEvent.VK_END:
                // '#' and '$' share these values; typed characters fall through to default.
                if (e.getKeyCode() == KeyEvent.VK_END && !e.isConsumed() && popup == null) {
                    e.consume();
                    JTextField eventfield = (JTextField) e.getSource();
                    eventfield.setCaretPosition(eventfield.getText().length());
                    break;
                }
            case KeyEvent.VK_HOME:
                if (e.getKeyCode() == KeyEvent.VK_HOME && !e.isConsumed() && popup == null) {
                    e.consume();
                    JTextField eventfield = (JTextField) e.getSource();
                    eventfield.setCaretPosition(0);
                    break;
                }
            default:
                // An emptied field always starts again in insert mode, and both fields are reset
                // at once.
                if (fieldValue.isEmpty()) {
                    m_bInsertReplace_Code = true;
                    m_bInsertReplace_Name = true;
                }
                boolean bInsertMode = isInsertMode(field);
                // Example: field "abc", caret at 1, overwrite mode: typing 'x' consumes the key,
                // sets "axc" and moves the caret to 2. With the caret at the end, the key goes
                // through as a normal insert.
                if ((curPos < fieldValue.length()) && (!bInsertMode)) {
                    e.consume();
                    char[] tmpbuffer = fieldValue.toCharArray();
                    tmpbuffer[curPos] = e.getKeyChar();
                    fieldValue = String.valueOf(tmpbuffer);
                    // setText fires remove and insert events, so the suggestions are refreshed as
                    // for normal typing.
                    field.setText(fieldValue);
                    field.setCaretPosition(curPos + 1);
                }
                break;
        }
    }

    /**
     * Turns navigation keys into moves within the suggestion list. Each handled key is consumed so
     * the field's own key bindings do not also run. End and Home are taken only while a popup is
     * open, and otherwise reach the field unchanged; Escape is always consumed.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        if (!e.isConsumed())
            switch (e.getKeyCode()) {
                case KeyEvent.VK_DOWN:
                    e.consume();
                    // Down arrow opens the popup when none is shown; otherwise it moves the
                    // selection.
                    processDownArrow(e);
                    return;
                case KeyEvent.VK_UP:
                    e.consume();
                    processUpArrow();
                    return;
                case KeyEvent.VK_PAGE_DOWN:
                    e.consume();
                    processPageDown(e);
                    return;
                case KeyEvent.VK_PAGE_UP:
                    e.consume();
                    processPageUp(e);
                    return;
                case KeyEvent.VK_END:
                    if (popup != null) {
                        e.consume();
                        int lastIdx = list2.getModel().getSize() - 1;
                        list2.setSelectedIndex(lastIdx);
                        list2.ensureIndexIsVisible(lastIdx);
                    }
                    return;
                case KeyEvent.VK_HOME:
                    if (popup != null) {
                        e.consume();
                        list2.setSelectedIndex(0);
                        list2.ensureIndexIsVisible(0);
                    }
                    return;
                case KeyEvent.VK_ESCAPE:
                    e.consume();
                    if (popup != null) {
                        popup.hide();
                        popup = null;
                        m_bInPopup = false;
                    }
                    return;
                default:
                    return;
            }
    }

    /**
     * Jumps one page, less one row, past the last visible row, clamped to the last entry. For
     * example, with 10 visible rows, no horizontal scrollbar and rows 0-9 showing, 9 + 10 - 1 = 18
     * selects row 18, or the last row if the list is shorter. A visible horizontal scrollbar
     * counts as one row less.
     */
    protected void processPageDown(KeyEvent e) {
        if (popup != null) {
            int row_cnt = list2.getVisibleRowCount();
            if (listpane.getHorizontalScrollBar().isVisible())
                row_cnt--;
            int idx = list2.getLastVisibleIndex();

            idx += row_cnt - 1;
            int lastIdx = list2.getModel().getSize() - 1;
            if (idx > lastIdx)
                idx = lastIdx;
            list2.setSelectedIndex(idx);
            list2.ensureIndexIsVisible(idx);
        }
    }

    /**
     * Mirror of processPageDown: the first visible index minus one page less one row, clamped at
     * 0; for example, first visible row 20 with 10 rows gives 11.
     */
    protected void processPageUp(KeyEvent e) {
        if (popup != null) {
            int row_cnt = list2.getVisibleRowCount();
            if (listpane.getHorizontalScrollBar().isVisible())
                row_cnt--;

            int idx = list2.getFirstVisibleIndex();

            idx -= row_cnt - 1;
            if (idx < 0) {
                idx = 0;
            }
            list2.setSelectedIndex(idx);
            list2.ensureIndexIsVisible(idx);
        }
    }

    /**
     * With nothing selected, row 0 is chosen; otherwise the selection moves up one row and stops
     * at row 0.
     */
    protected void processUpArrow() {
        if (popup != null) {
            int idx = list2.getSelectedIndex();
            if (idx < 0)
                idx = 0;
            else if (idx > 0)
                idx -= 1;
            list2.setSelectedIndex(idx);
            list2.ensureIndexIsVisible(idx);
        }
    }

    /**
     * The Insert key flips the insert/overwrite mode of the field that received it; keyTyped reads
     * the mode through isInsertMode.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        if (!e.isConsumed())
            switch (e.getKeyCode()) {
                case KeyEvent.VK_INSERT: {
                    e.consume();
                    JTextField field = (JTextField) e.getSource();

                    toggleInsertReplaceMode(field);
                    boolean bInsertMode = isInsertMode(field);
                    System.out.println("debug, mode = " + (bInsertMode ? "Insert" : "OverWrite"));
                }
                break;
            }
    }

    /**
     * Enter in either field. With the popup open, it commits the selected entry, and a null
     * selection clears the fields. Otherwise it resolves the text as focusLost does, and when
     * there is no exact or single match it opens the suggestion list.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        m_bInActionHandler = true;
        if (popup != null) {
            popup.hide();
            popup = null;
            m_bInPopup = false;
            updateFromRecord((VendorEntry) list2.getSelectedValue());
        } else {
            int index;
            boolean bDone = false;
            List<VendorEntry> entries = null;
            if (e.getSource() == m_vendorCode) {
                //search exact code first
                index = searchByCode(itemList, m_vendorCode.getText(), SearchType.EXACT);
                if (index < 0) {
                    entries = getSuggestions(itemList, m_vendorCode.getText(), SuggestionType.BY_CODE);    //if code does not match, load entry and search by prefix
                } else {
                    updateFromRecord(itemList.get(index));
                    bDone = true;
                }
            } else {
                index = searchByDesc(itemList, m_vendorName.getText(), SearchType.EXACT);
                if (index < 0) {
                    entries = getSuggestions(itemList, m_vendorName.getText(), SuggestionType.BY_DESC);    //if description does not match, load entry and search by prefix
                } else {
                    updateFromRecord(itemList.get(index));
                    bDone = true;
                }
            }
            if (!bDone) {
                if (entries != null && entries.size() == 1)
                    updateFromRecord(entries.get(0));
                else {
                    // The guard must be down here, or showSuggestion would only hide the popup and
                    // return.
                    m_bInActionHandler = false;
                    JTextField sourceField = (JTextField) e.getSource();
                    showSuggestion(sourceField, list2, listpane, sourceField.getText());
                }
            }
        }
        m_bInActionHandler = false;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
    }

    /**
     * Only the two fields change; super.setEnabled is not called, so the panel's own enabled
     * property stays as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        m_vendorCode.setEnabled(enabled);
        m_vendorName.setEnabled(enabled);
    }

    /**
     * A blank code (null, empty or whitespace, per StringUtils.isBlank) clears the panel. Any
     * other code is looked up as a VendorRecord, and handleRecord clears the fields if that lookup
     * yields null.
     */
    public void setCode(final String code) {
        handleRecord(StringUtils.isBlank(code)
                ? null
                : VendorRecord.getVendorRecord(this, code));
    }

    /**
     * Walks up the container chain to the nearest iiipanel ancestor, used as the dialog parent;
     * returns null when the panel is not inside one.
     */
    private iiipanel getParentPanel() {
        for (Container c = this.getParent(); c != null; c = c.getParent()) {
            if (c instanceof iiipanel) {
                return (iiipanel) c;
            }
        }
        return null;
    }

    /**
     * Fills the fields from the vendor that VendorRecord.getVendorRecord finds for the order
     * record; a null result clears them.
     */
    public void setRecord(OrderRecord orderRecord) {
        handleRecord(VendorRecord.getVendorRecord(this, orderRecord));
    }

    public String getCode() {
        return code;
    }

    /**
     * Applies a record under the guard, so the field updates show no suggestions. The record is
     * closed once its code and description are read, so callers must not use it afterwards. A null
     * record sets code to null, not "".
     */
    private void handleRecord(final VendorRecord vendorRecord) {
        m_bInActionHandler = true;
        if (vendorRecord == null) {
            code = null;
            updateField(m_vendorCode, "");
            updateField(m_vendorName, "");
        } else {
            code = vendorRecord.getCode();
            updateField(m_vendorCode, code);
            updateField(m_vendorName, vendorRecord.getDescription());
            vendorRecord.close();
        }
        m_bInActionHandler = false;
    }

    /**
     * Sets text only when it differs, so an equal value fires no document events. A change in
     * letter case only keeps caret and selection, so "acme" with the caret at 3 becoming "ACME"
     * keeps the caret at 3. Any other change puts the caret at 0.
     */
    private void updateField(JTextField field, String text) {
        if (text == null) {
            text = "";
        }
        if (!text.equals(field.getText())) {
            //if we are case correcting, we need to keep track of the caret and selection position
            if (text.equalsIgnoreCase(field.getText())) {
                int oldCaretPos = field.getCaretPosition();
                int oldSelectionStart = field.getSelectionStart();
                int oldSelectionEnd = field.getSelectionEnd();
                field.setText(text);
                field.setCaretPosition(oldCaretPos);
                field.setSelectionStart(oldSelectionStart);
                field.setSelectionEnd(oldSelectionEnd);
            } else {
                field.setText(text);
                field.setCaretPosition(0);
            }
        }
    }

    /**
     * Rebuilds the popup from getSuggestions for the current lookup kind and selects the first
     * row. It returns the number of suggestions, or 0 when the guard is up, the value is empty or
     * nothing matches. Every call in this class passes the panel's own list2 and listpane, which
     * these parameters shadow. The popup is placed under the code field even for name lookups.
     */
    public int showSuggestion(JTextField textfield,
                              JList list2,
                              JScrollPane listpane,
                              String fieldValue) {
        if (m_bInActionHandler) {
            if (popup != null) {
                popup.hide();
                popup = null;
                m_bInPopup = false;
            }
            return 0;
        }
        int idx = list2.getSelectedIndex();

        DefaultListModel listmodel = (DefaultListModel) list2.getModel();

        if (fieldValue.isEmpty()) {
            if (popup != null) {
                popup.hide();
                popup = null;
                m_bInPopup = false;
            }
            return 0;
        }
        idx = 0;

        List<VendorEntry> newSuggestionList = getSuggestions(itemList, fieldValue, m_lookupType);
        if (newSuggestionList == null || newSuggestionList.isEmpty()) {
            if (popup != null) {
                popup.hide();
                popup = null;
                m_bInPopup = false;
            }
        } else {

            listmodel.clear();
            for (VendorEntry item : newSuggestionList) {
                listmodel.addElement(item);
            }

            int lineheight;

            // Shows up to 10 rows. The height is line height times rows plus 4 pixels, so 3
            // suggestions at a 16-pixel line height give 3 * 16 + 4 = 52 pixels, and the width
            // matches the panel.
            if (newSuggestionList.size() < 10) {
                list2.setVisibleRowCount(newSuggestionList.size());
            } else {
                list2.setVisibleRowCount(10);
            }

            lineheight = listpane.getFontMetrics(listpane.getFont()).getHeight();
            listpane.setPreferredSize(new Dimension(this.getWidth(), (lineheight * (list2.getVisibleRowCount())) + 4));
            // A new Popup is created on every refresh because the old one is hidden and dropped
            // first, so the null check that follows always passes.
            if (popup != null) {
                popup.hide();
                popup = null;
                m_bInPopup = false;
            }
            if (popup == null) {
                //if the horizontal scrollbar is visible, we need to compensate by
                //showing one more line since the scrollbar reduces the number of
                //visible lines by 1

                if (listpane.getHorizontalScrollBar().isVisible()) {
                    int cnt = list2.getVisibleRowCount();
                    if (cnt < 10) {
                        list2.setVisibleRowCount(cnt + 1);
                        listpane.setPreferredSize(new Dimension(this.getWidth(), (lineheight * (list2.getVisibleRowCount())) + 4));
                    }
                }
                PopupFactory factory = PopupFactory.getSharedInstance();
                // PopupFactory takes screen coordinates, so the code field's on-screen location
                // plus its height places the list directly beneath it.
                popup = factory.getPopup(textfield.getParent(), listpane, (m_vendorCode.getLocationOnScreen().x), (m_vendorCode.getLocationOnScreen().y + m_vendorCode.getBounds().height));
                popup.show();
            }
            list2.setSelectedIndex(idx);
            list2.ensureIndexIsVisible(idx);
        }
        return newSuggestionList == null ? 0 : newSuggestionList.size();
    }

    /**
     * Any field other than m_vendorCode toggles the name field's flag.
     */
    public void toggleInsertReplaceMode(JTextField field) {
        if (field == m_vendorCode)
            m_bInsertReplace_Code = !m_bInsertReplace_Code;
        else
            m_bInsertReplace_Name = !m_bInsertReplace_Name;
    }

    /**
     * True means insert; any field other than m_vendorCode reads the name field's flag.
     */
    public boolean isInsertMode(JTextField field) {
        if (field == m_vendorCode)
            return m_bInsertReplace_Code;

        return m_bInsertReplace_Name;
    }

    /**
     * One label instance paints every row, so each call sets colours and text afresh. Values are
     * cast to VendorEntry, so the list model must hold only entries.
     */
    public class VendorInfoRenderer extends JLabel implements ListCellRenderer {
        private static final long serialVersionUID = -3278802209324075969L;

        public VendorInfoRenderer() {
            setOpaque(true);
            setHorizontalAlignment(JLabel.LEFT);
            setVerticalAlignment(JLabel.CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            VendorEntry entry = (VendorEntry) value;
            String cellValue = entry.toDisplayString();

            setText(cellValue);

            return this;
        }
    }

    /**
     * Binary search over a list sorted by code, comparing case-insensitively. It returns the found
     * index, or -1 for no match and for a null or empty list or prefix. The list order must agree
     * with case-insensitive comparison of codes, or matches can be missed.
     */
    private int searchByCode(Vector<VendorEntry> sortedItemList, String prefix, SearchType searchType) {
        int rc = -1;
        if (sortedItemList == null || sortedItemList.isEmpty() ||
                prefix == null || prefix.isEmpty()) {
            return rc;
        }
        int begin = 0;
        int end = sortedItemList.size() - 1;
        String prefix_normalized = prefix.toLowerCase();
        if (searchType == SearchType.FIRST) {
            // FIRST and LAST check their boundary element first, which answers at once when the
            // list starts or ends with a match.
            if (sortedItemList.elementAt(begin).getCode().toLowerCase().startsWith(prefix_normalized)) {
                return begin;
            }
        } else if (searchType == SearchType.LAST) {
            if (sortedItemList.elementAt(end).getCode().toLowerCase().startsWith(prefix_normalized)) {
                return end;
            }
        } else {
            //if exact search, we first examine the 2 boundary cases for quick exit
            if (sortedItemList.elementAt(begin).getCode().compareToIgnoreCase(prefix) == 0) {
                return begin;
            } else if (sortedItemList.elementAt(end).getCode().compareToIgnoreCase(prefix) == 0) {
                return end;
            }
        }

        while (begin <= end) {
            int mid = begin + (end - begin) / 2;

            if (searchType == SearchType.EXACT) {
                int compareToRc = sortedItemList.elementAt(mid).getCode().compareToIgnoreCase(prefix);
                if (compareToRc == 0) {
                    rc = mid;
                    break;
                } else if (compareToRc < 0) {
                    begin = mid + 1;
                } else {
                    end = mid - 1;
                }
            } else {
                String comparingItem = sortedItemList.elementAt(mid).getCode().toLowerCase();
                // Example with codes A10, AB1, AB2, AC5 and prefix "ab". FIRST hits AB1 at mid 1,
                // shrinks the range to 0..1 and returns 1, since A10 does not match. LAST hits
                // AB1, moves begin to 1, hits AB2 at mid 2 and returns 2, since AC5 does not
                // match.
                if (comparingItem.startsWith(prefix_normalized)) {
                    //when we found a string that matches, for the FIRST search type, the first matching item can only be at the left
                    //and for the LAST search type, the last matching item can only be at the right
                    if (searchType == SearchType.FIRST) {
                        end = mid;
                        //because we have truncated the list to smaller than 3 items, the matched item must be at one of the ends
                        if (end - begin > 1)
                            continue;    //we check again with truncated array
                        if (sortedItemList.elementAt(begin).getCode().toLowerCase().startsWith(prefix_normalized))
                            rc = begin;
                        else
                            rc = mid;
                    } else {
                        begin = mid;
                        if (end - begin > 1)
                            continue;    //we check again with truncated array
                        if (sortedItemList.elementAt(end).getCode().toLowerCase().startsWith(prefix_normalized))
                            rc = end;
                        else
                            rc = mid;
                    }
                    break;
                }
                // On a non-matching middle element, a key that sorts below the prefix lies left of
                // every match, so the search goes right; otherwise it goes left.
                if (comparingItem.compareToIgnoreCase(prefix_normalized) < 0) {
                    begin = mid + 1;
                } else {
                    end = mid - 1;
                }
            }
        }
        return rc;
    }

    /**
     * Same search as searchByCode, but on descriptions and for a list sorted by description; an
     * exact hit returns straight from the loop.
     */
    private int searchByDesc(Vector<VendorEntry> sortedItemList, String prefix, SearchType searchType) {
        int rc = -1;
        if (sortedItemList == null || sortedItemList.isEmpty() ||
                prefix == null || prefix.isEmpty()) {
            return rc;
        }
        int begin = 0;
        int end = sortedItemList.size() - 1;
        String prefix_normalized = prefix.toLowerCase();
        if (searchType == SearchType.FIRST) {
            if (sortedItemList.elementAt(begin).getDescription().toLowerCase().startsWith(prefix_normalized)) {
                return begin;
            }
        } else if (searchType == SearchType.LAST) {
            if (sortedItemList.elementAt(end).getDescription().toLowerCase().startsWith(prefix_normalized)) {
                return end;
            }
        } else {
            //if exact search, we first examine the 2 boundary cases for quick exit
            if (sortedItemList.elementAt(begin).getDescription().compareToIgnoreCase(prefix) == 0) {
                return begin;
            } else if (sortedItemList.elementAt(end).getDescription().compareToIgnoreCase(prefix) == 0) {
                return end;
            }
        }

        while (begin <= end) {
            int mid = begin + (end - begin) / 2;

            if (searchType == SearchType.EXACT) {
                int compareToRc = sortedItemList.elementAt(mid).getDescription().compareToIgnoreCase(prefix);
                if (compareToRc == 0) {
                    return mid;
                } else if (compareToRc < 0) {
                    begin = mid + 1;
                } else {
                    end = mid - 1;
                }
            } else {
                String comparingItem = sortedItemList.elementAt(mid).getDescription().toLowerCase();
                if (comparingItem.startsWith(prefix_normalized)) {
                    //when we found a string that matches, for the FIRST search type, the first matching item can only be at the left
                    //and for the LAST search type, the last matching item can only be at the right
                    if (searchType == SearchType.FIRST) {
                        end = mid;
                        //because we have truncated the list to smaller than 3 items, the matched item must be at one of the ends
                        if (end - begin > 1)
                            continue;    //we check again with truncated array
                        if (sortedItemList.elementAt(begin).getDescription().toLowerCase().startsWith(prefix_normalized))
                            rc = begin;
                        else
                            rc = mid;
                    } else {
                        begin = mid;
                        if (end - begin > 1)
                            continue;    //we check again with truncated array
                        if (sortedItemList.elementAt(end).getDescription().toLowerCase().startsWith(prefix_normalized))
                            rc = end;
                        else
                            rc = mid;
                    }
                    break;
                }
                if (comparingItem.compareToIgnoreCase(prefix_normalized) < 0) {
                    begin = mid + 1;
                } else {
                    end = mid - 1;
                }
            }
        }
        return rc;
    }

    /**
     * Returns the entries whose key starts with prefix, ignoring case, as a sub-list view of
     * sortedItemList, or null for a null or empty prefix. The result must be used before
     * sortedItemList changes again. Each call also records sgtype as the previous lookup kind,
     * even when it returns null.
     */
    protected List<VendorEntry> getSuggestions(Vector<VendorEntry> sortedItemList, String prefix, SuggestionType sgtype) {
        List<VendorEntry> result = null;

        // Clears on the first lookup and whenever the kind changes, since the list is then sorted
        // by the other key.
        if ((m_previousLookupType == SuggestionType.UNDEFINED) || sgtype != m_previousLookupType) {
            sortedItemList.clear();
        }
        m_previousLookupType = sgtype;

        if (prefix == null || prefix.isEmpty()) {
            return null;
        }
        if (!sortedItemList.isEmpty() && !prefix.isEmpty()) {
            //if itemlist is not empty, we need to check whether it is obsolete or not
            if (sgtype == SuggestionType.BY_CODE) {
                // Code lookups load every vendor that shares the prefix's first character, so the
                // list can be reused while that character stays the same, ignoring case. Typing
                // "a", "ab", "abc" loads once; typing "b" then reloads.
                if (Character.toLowerCase(sortedItemList.get(0).getCode().charAt(0)) != Character.toLowerCase(prefix.charAt(0)))
                    sortedItemList.clear();    //if lookup key is not compatible with current cache, we need to clear and re-load
            } else {
                sortedItemList.clear();    //if lookup by description, we must clear whatever is in cache
            }
        }
        if (sortedItemList.isEmpty()) {
            if (sgtype == SuggestionType.BY_CODE) {
                // Loads by the first character only, so later, longer prefixes with the same first
                // character are answered from itemList by binary search.
                result = m_codePopModel.searchNdxCodeWithPrefix(prefix.substring(0, 1));
                //sort them by code
                Collections.sort(result, VendorEntry.getComparator(VendorEntry.ComparatorType.BY_CODE));
            } else {
                // The full list is taken once, after the loader reports it is done. Before then
                // description lookups get an empty list and vendorCache stays empty, so later
                // calls try again.
                if (vendorCache.isEmpty()) {
                    if (m_vendorListLoader.isInitialized()) {
                        vendorCache.addAll(m_vendorListLoader.getVendorList());
                        Collections.sort(vendorCache, VendorEntry.getComparator(VendorEntry.ComparatorType.BY_DESC));
                        result = vendorCache;
                    } else {
                        result = new Vector<VendorEntry>();    //return empty list
                    }
                } else {
                    result = vendorCache;
                }
            }
            // itemList gets its own vector of the entries, so clearing it leaves vendorCache
            // filled.
            sortedItemList.addAll(result);
        }
        if (!sortedItemList.isEmpty()) {
            int start, end;
            if (sgtype == SuggestionType.BY_CODE)
                start = searchByCode(sortedItemList, prefix, SearchType.FIRST);
            else
                start = searchByDesc(sortedItemList, prefix, SearchType.FIRST);
            if (start >= 0) {
                if (sgtype == SuggestionType.BY_CODE)
                    end = searchByCode(sortedItemList, prefix, SearchType.LAST);
                else
                    end = searchByDesc(sortedItemList, prefix, SearchType.LAST);
                // end is searched only once start exists, so the sub-list covers start through end
                // inclusive.
                result = sortedItemList.subList(start, end + 1);
            } else if (result != null) {
                result.clear();
            }
        }

        return result;
    }

    /**
     * Replaces itemList with the index results for the prefix, from the code or description model
     * by sgtype, then sorts them by code for both kinds and copies them into listModel. A null
     * listModel leaves everything untouched, and a null prefix is searched as "".
     */
    public void loadSuggestionList(DefaultListModel listModel, String prefix, SuggestionType sgtype) {
        List<VendorEntry> entries;

        if (prefix == null)
            prefix = "";
        if (listModel != null) {
            itemList.clear();
            if (sgtype == SuggestionType.BY_CODE) {
                entries = m_codePopModel.searchNdxCodeWithPrefix(prefix);
            } else {
                entries = m_descPopModel.searchNdxDescWithPrefix(prefix);
            }
            itemList.addAll(entries);
            VendorEntry entry = itemList.get(0);
            Collections.sort(itemList, VendorEntry.getComparator(VendorEntry.ComparatorType.BY_CODE));
            listModel.clear();
            for (VendorEntry listItem : itemList) {
                listModel.addElement(listItem);
            }
        }
    }

    /**
     * With an empty field nothing happens. Without a popup, it builds the list for the source
     * field's kind and shows it with no row selected. With a popup, it moves the selection down
     * one row, or selects row 0 if none is selected.
     */
    protected void processDownArrow(KeyEvent e) {
        JTextField source = (JTextField) e.getSource();
        if (source.getText().isEmpty())
            return;
        if (popup == null) {
            DefaultListModel listmodel = (DefaultListModel) list2.getModel();
            listmodel.clear();
            List<VendorEntry> entries = getSuggestions(itemList, source.getText(), (e.getSource() == m_vendorCode ? SuggestionType.BY_CODE : SuggestionType.BY_DESC));
            if (entries != null) {
                for (VendorEntry entry : entries)
                    listmodel.addElement(entry);
            }
            if (listmodel.size() > 0) {
                int lineheight;

                if (listmodel.size() < 10) {
                    list2.setVisibleRowCount(listmodel.size());
                } else {
                    list2.setVisibleRowCount(10);
                }

                lineheight = listpane.getFontMetrics(listpane.getFont()).getHeight();
                listpane.setPreferredSize(new Dimension(this.getWidth(), (lineheight * (list2.getVisibleRowCount())) + 4));
                PopupFactory factory = PopupFactory.getSharedInstance();
                JTextField thisfield = (JTextField) e.getSource();
                //if the horizontal scrollbar is visible, we need to compensate by
                //showing one more line since the scrollbar reduces the number of
                //visible lines by 1
                if (listpane.getHorizontalScrollBar().isVisible()) {
                    int cnt = list2.getVisibleRowCount();
                    if (cnt < 10) {
                        list2.setVisibleRowCount(cnt + 1);
                        listpane.setPreferredSize(new Dimension(this.getWidth(), (lineheight * (list2.getVisibleRowCount())) + 4));
                    }
                }
                popup = factory.getPopup(thisfield.getParent(), listpane, (m_vendorCode.getLocationOnScreen().x), (m_vendorCode.getLocationOnScreen().y + m_vendorCode.getBounds().height));
                popup.show();
            }
        } else    //popup already showed, I am just going to up the index
        {
            if (list2.getModel().getSize() > 0) {
                int idx = list2.getSelectedIndex();
                if (idx < 0)
                    idx = 0;
                else if (idx < list2.getModel().getSize())
                    idx++;
                // On the last row idx becomes the list size, which JList.setSelectedIndex ignores,
                // so the selection stays on the last row.
                list2.setSelectedIndex(idx);
                list2.ensureIndexIsVisible(idx);
            }
        }
    }

    /**
     * Only double clicks open the dialog; single clicks are left alone.
     */
    private class ShowDialogListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                new RecordSelector(VendorFieldsWithSuggestion.this).showDialog();
            }
        }
    }

    /**
     * Connects the ShowRecord dialog back to this panel: it listens only while the dialog is
     * shown, and on USE applies a freshly loaded VendorRecord through handleRecord.
     */
    private class RecordSelector implements recordlistener {
        private final VendorFieldsWithSuggestion panel;
        private final ShowRecord showRecord;

        public RecordSelector(final VendorFieldsWithSuggestion panel) {
            this.panel = panel;
            showRecord = new ShowRecord();
            // Configures the dialog for vendor records through PagedPopModelValidator.
            PagedPopModelValidator.initShowRecord(showRecord, RecordType.VENDOR);
        }

        public void showDialog() {
            String title = milString.format("Select a %0", RecordType.VENDOR.getTitleDisplay());
            showRecord.addRecordListener(this);
            showRecord.showDialog(panel.getParentPanel(), title);
            showRecord.removeRecordListener(this);
        }

        @Override
        public void recordAction(recordevent e) {
            // Only the USE event is handled, and other events leave the panel as it is; the
            // listener is removed before the dialog is closed.
            if (e.getID() == recordevent.USE) {
                showRecord.removeRecordListener(this);
                showRecord.closeDialog();

                WorkRec rec = e.getRecord();
                // Other record kinds are ignored. The chosen record is fetched again by ID and op
                // instead of using the event's instance.
                if (rec instanceof VendorRecord) {
                    //load a fresh copy of the selected vendor record
                    VendorRecord vendorRecord = (VendorRecord) WorkRec.getRecord(VendorFieldsWithSuggestion.this, rec.getRecordID(), rec.getOp());
                    // handleRecord closes this fetched record after reading it.
                    panel.handleRecord(vendorRecord);
                }
            }
        }
    }

    /**
     * Loads all vendors once on a worker thread and publishes them through synchronized state.
     * m_vendorCache is filled outside the lock but handed out only after m_bInitialized is set
     * under the same monitor, so readers that go through isInitialized or getVendorList see the
     * list complete.
     */
    private class VendorEntryLoader implements Runnable {
        private Vector<VendorEntry> m_vendorCache = new Vector<VendorEntry>();
        private boolean m_bInitialized = false;
        /**
         * The thread doing the load, or null. init sets it under the lock and the load clears it
         * when done, so at most one load starts.
         */
        private Thread m_loadThread = null;
        /**
         * Each of these 36 characters is queried as a one-character code prefix.
         */
        private final String firstChars = "0123456789abcdefghijklmnopqrstuvwxyz";    //0-9 and a-z

        @Override
        public void run() {
            Thread thisThread = Thread.currentThread();
            boolean bOKToRun;
            synchronized (this) {
                // Only the thread that init registered performs the load; a call to run from any
                // other thread, or after loading, does nothing.
                bOKToRun = !m_bInitialized
                        && m_loadThread != null
                        && thisThread.getId() == m_loadThread.getId();
            }

            if (bOKToRun) {
                List<VendorEntry> tmp_result;
                System.out.println("loading vendor list...");
                PagedNDXPopModel codePopModel = PagedNDXPopModel.getInstance(3, 1);
                // Entries already present are not loaded a second time.
                if (m_vendorCache.isEmpty()) {
                    for (char ch : firstChars.toCharArray()) {
                        tmp_result = codePopModel.searchNdxCodeWithPrefix(String.valueOf(ch));
                        m_vendorCache.addAll(tmp_result);
                    }
                }
                synchronized (this) {
                    m_bInitialized = true;
                    // Setting both under the monitor publishes the filled list to isInitialized
                    // and getVendorList.
                    m_loadThread = null;
                }
                System.out.println("vendor list loaded");
            }
        }

        public boolean isInitialized() {

            synchronized (this) {
                return m_bInitialized;
            }
        }

        /**
         * Returns a read-only view of the loaded list, or null before loading finishes;
         * getSuggestions checks isInitialized before calling.
         */
        public List<VendorEntry> getVendorList() {
            List<VendorEntry> rc;
            synchronized (this) {

                if (m_bInitialized) {
                    rc = Collections.unmodifiableList(m_vendorCache);
                } else {
                    rc = null;
                }
            }

            return rc;
        }

        /**
         * Starts loading in the background and returns at once.
         */
        public boolean init() {
            return init(true);
        }

        /**
         * Starts the worker only if no load has finished or is running. It returns true when this
         * call started it, after waiting for the load when bBackground is false. It returns false
         * otherwise, including when the wait is interrupted.
         */
        public boolean init(boolean bBackground) {
            boolean status = false;
            Thread loaderThread = null;

            synchronized (this) {
                if (!m_bInitialized && m_loadThread == null) {
                    m_loadThread = new Thread(this);
                    loaderThread = m_loadThread;
                    // The check in run also synchronizes on this object, so the worker sees
                    // m_loadThread already set.
                    m_loadThread.start();
                }
            }
            if (loaderThread != null) {
                if (!bBackground) {

                    try {
                        loaderThread.join();    //wait until the loading thread is completed
                        status = true;    //if join return then we are done, set initialize status to true.
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else
                    status = true;
            }

            return status;
        }
    }

    /**
     * Caps the code document at maxlength characters; removals are never restricted.
     */
    private class vendorCodeFieldFilter extends DocumentFilter
    {
        private static final int DEFAULT_MAX_LENGTH = 5;
        private int maxlength;

        public vendorCodeFieldFilter()
        {
            maxlength = DEFAULT_MAX_LENGTH;
        }

        /**
         * A negative length falls back to the default of 5; zero is kept and then allows no text.
         */
        public vendorCodeFieldFilter(int length)
        {
            if (length < 0)
                maxlength = DEFAULT_MAX_LENGTH;
            else
                maxlength = length;
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
        		throws BadLocationException
        {
            // An insertion that would overflow is dropped whole, so adding "ef" to "abcd" leaves
            // "abcd".
            if ((fb.getDocument().getLength() + string.length()) > maxlength)
              return;
            fb.insertString(offset, string, attr);
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length)
        		throws BadLocationException
      {
            // Removal only shortens the text, so it needs no length check.
            fb.remove(offset, length);
      }

        @Override
        public void replace(FilterBypass fb,
                int offset,
                int length,
                String text,
                AttributeSet attrs)
        		throws BadLocationException
        {
            // Text typed into or set on the field arrives here. An over-long replacement is
            // applied and then cut back from position maxlength, so the tail is dropped. Inserting
            // "x" at offset 2 of "abcde" gives "abxcde", then remove(5, 1) leaves "abxcd". Typing
            // "f" at the end of "abcde" leaves "abcde".
            int docLength = fb.getDocument().getLength();
            // length of the document once the replaced range is gone and the text is in
            if (((docLength - length + text.length())) > maxlength)
            {
            		fb.replace(offset, length, text, attrs);
            		fb.remove(maxlength, docLength - length + text.length() - maxlength);
            		return;
            }
            fb.replace(offset, length, text, attrs);
        }
    }
}
