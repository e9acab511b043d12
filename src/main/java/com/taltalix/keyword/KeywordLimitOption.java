/*
 * Builds the Swing panels that let a user enter one keyword-search limit and turn that entry into
 * a KeywordSearchObj. Utils.getOption picks the panel from the limit's validate setting: a record
 * chooser, a date range, a combo of configured values, or a plain text field as the fallback. Each
 * panel is its own iiipanel display and fires ENTER_PRESSED through it when the user presses Enter
 * or changes a selection. getSearch reads the widgets' current state on demand. In the combo and
 * date panels, clear() detaches the listener while resetting, so clearing does not itself fire
 * ENTER_PRESSED.
 */
package com.taltalix.keyword;

import com.taltalix.ILSModel;
import com.taltalix.ShowRecord;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.common.fields.FieldFinder;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.datefield;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.stacklayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Actual box used for selection criteria.
 **/
public interface KeywordLimitOption {
    /**
     * Action-map key under which text fields bind their Enter keystroke to an EnterAction.
     */
    public static final String ENTER_ACTION = "$enter_action";
    /**
     * Event code passed to fireIIIEvent whenever a limit panel signals that its search should run.
     */
    public static final int ENTER_PRESSED = 0;
    /**
     * Height in pixels given to every label and input, so the rows of all panel kinds line up.
     */
    public static final int COMP_HEIGHT = 22;
    
    /**
     * Returns a search object indicating the given option.
     **/
    public KeywordSearchObj getSearch();
    
    /**
     * Set the given search string into the result area if possible.
     * This will have no affect if the search string type doesn't match.
     **/
    public void setSearchString(String sText);
    
    public iiipanel getDisplay();
    
    public void clear();
    
    public static class Utils {
        /**
         * Constructs new Option panel.  This is a straight forward GUI
         * object implementation for the specified Limit
         **/
        public static KeywordLimitOption getOption(KeywordConfig.Limit limit) {
            // Only validated limits get a special widget: "record" and "daterange" pick those
            // panels, and any other validate string is looked up as a list of valid values.
            if (limit.isValidated()) {
                String sValidate = limit.getValidate();
                if (sValidate.equals("record")) {
                    return new DefaultRecordLimit(limit);
                } else if (sValidate.equals("daterange")) {
                    return new DefaultDateLimit(limit);
                } else {
                    List lValidValues = KeywordConfig.Utils.getValidValues(ApplicationContext.Registry.lookup(), limit);
                    // When no valid-value list is found, control falls through to the plain text
                    // panel.
                    if (lValidValues != null) {
                        return new DefaultComboBoxLimit(limit, lValidValues);
                    }
                }
            }
            return new DefaultTextLimit(limit);
        }
        
        /**
         * Picks the tag of the field holding a readable name for each record type: 'n' for member
         * and patron, 't' for bib, community and collection, 'f' for order, 'b' for checkin and
         * item, and tag char 0 for any other type.
         */
        public static String getDisplayName(WorkRec rec) {
            RecordType recordType = rec.getRecordType();
            if (recordType == RecordType.MEMBER || recordType == RecordType.PATRON) {
                return getDisplayName(rec, 'n');
            } else if (recordType == RecordType.BIB || recordType == RecordType.COMMUNITY |
                    recordType == RecordType.COLLECTION) {
                return getDisplayName(rec, 't');
            } else if (recordType == RecordType.ORDER) {
                return getDisplayName(rec, 'f');
            } else if (recordType == RecordType.CHECKIN || recordType == RecordType.ITEM) {
                return getDisplayName(rec, 'b');
            } else {
                return getDisplayName(rec, (char) 0);
            }
        }
        
        /**
         * Returns the content of the field the finder locates for the tag, or the record's own
         * name when no such field is found.
         */
        private static String getDisplayName(WorkRec rec, char cTag) {
            FieldFinder ffind = FieldFinder.createFinder(cTag);
            String sField = null;
            FieldSpec spec = ffind.findField(rec.getData());
            if (spec != null) {
                sField = spec.getContent();
            } else {
                sField = rec.getRecordName();
            }
            return sField;
        }
    }
    
    /**
     * Runs when a text field's Enter binding fires; built with the no-argument constructor it has
     * no option and does nothing.
     */
    public static class EnterAction extends AbstractAction {
        private KeywordLimitOption im_option;
        
        public EnterAction() {
        }
        
        public EnterAction(KeywordLimitOption option) {
            im_option = option;
        }
        
        public void actionPerformed(ActionEvent e) {
            if (im_option != null) {
                im_option.getDisplay().fireIIIEvent(ENTER_PRESSED);
            }
        }
    }
    
    /**
     * Base for all panels here: it drops the border, serves as its own display, and ignores
     * setSearchString unless a subclass overrides it, as only the text panel does.
     */
    public static abstract class DefaultLimit extends iiipanel implements KeywordLimitOption {
        public DefaultLimit() {
            setBorder(null);
        }
        
        public void setSearchString(String sText) {
        }
        
        public iiipanel getDisplay() {
            return this;
        }
        
        public abstract KeywordSearchObj getSearch();
        public abstract void clear();
        
        /**
         * Called from subclass listeners to tell whoever listens on the display that the limit
         * changed.
         */
        public void fireEnter() {
            getDisplay().fireIIIEvent(ENTER_PRESSED);
        }
    }
    
    public static class DefaultTextLimit extends DefaultLimit implements KeywordLimitOption {
        private JTextField m_valueText = new SierraJTextField();
        private KeywordConfig.Limit m_limit;
        private String m_sField;
        
        public DefaultTextLimit(KeywordConfig.Limit limit) {
            super();
            m_valueText.setPreferredSize(new Dimension(130, COMP_HEIGHT));
            m_sField = limit.getField();
            JLabel label = computil.getJLabelFor(limit.getName(), m_valueText);
            label.setPreferredSize(new Dimension(80, COMP_HEIGHT));
            add(label);
            add(m_valueText);
            m_limit = limit;
            
            // The third argument makes the binding trigger on key release, so the action runs when
            // Enter is let go rather than when it is pressed.
            m_valueText.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
                    ENTER_ACTION);
            m_valueText.getActionMap().put(ENTER_ACTION, new EnterAction(this));
        }
        
        public void clear() {
            setText("");
        }
        
        public void setSearchString(String sText) {
            setText(sText);
        }
        
        private void setText(String sText) {
            m_valueText.setText(sText);
        }
        
        public KeywordSearchObj getSearch() {
            // The raw text is passed on; KeywordSearchObj trims it, and blank text yields an empty
            // search string.
            return new KeywordSearchObj(m_limit, m_valueText.getText());
        }
    }
    
    /**
     * Combo that starts with "-" (empty value, no limit) and "Select", which opens a record
     * chooser; each chosen record is added as a further entry.
     */
    public static class DefaultRecordLimit extends DefaultLimit implements KeywordLimitOption, ActionListener {
        private KeywordConfig.Limit m_limit;
        private String m_sField;
        private RecordType m_recordType;
        private JComboBox m_valueText;
        
        public DefaultRecordLimit(KeywordConfig.Limit limit) {
            super();
            m_sField = limit.getField();
            // The validate data names the record type the chooser will offer.
            m_recordType = RecordType.getRecordType(limit.getValidateData());
            
            Vector v = new Vector();
            v.add( new KeywordConfig.NameValue("-", ""));
            v.add( new KeywordConfig.NameValue("Select", "_select"));
            m_valueText = new SierraJComboBox(v);
            // The combo's width is set from this ten-character prototype, not from its longest
            // entry.
            m_valueText.setPrototypeDisplayValue("1234567890");
            m_valueText.setPreferredSize(new Dimension(130, COMP_HEIGHT));
            JLabel label = computil.getJLabelFor(limit.getName(), m_valueText);
            label.setPreferredSize(new Dimension(80, COMP_HEIGHT));
            add(label);
            add(m_valueText);
            m_valueText.getModel().getSize();
            // The listener is attached only after the items exist, so building the combo fires
            // nothing.
            m_valueText.addActionListener(this);
            m_limit = limit;
        }
        
        /**
         * sText must have at least one character: its first character is dropped to form the
         * stored value, so a name "b1234" is stored as "1234". If an entry with that value exists
         * it is selected; otherwise an entry labelled sDisplay is added. Choosing the same record
         * twice therefore does not duplicate it.
         */
        private void setText(String sText, String sDisplay) {
            int nCount = m_valueText.getItemCount();
            for (int i = 0; i < nCount; i++) {
                if (((KeywordConfig.NameValue) m_valueText.getItemAt(i)).getValue().equals(sText.substring(1))) {
                    // Changing the selection fires an action event, which re-enters
                    // actionPerformed with an index other than 1 and so fires ENTER_PRESSED.
                    m_valueText.setSelectedIndex(i);
                    return;
                }
            }
            m_valueText.addItem(new KeywordConfig.NameValue(sDisplay, sText.substring(1)));
            m_valueText.setSelectedIndex(m_valueText.getItemCount() - 1);
        }
        
        public void clear() {
            // setSelectedIndex fires an action event, and the listener would turn it into
            // fireEnter; detaching it makes clearing silent.
            m_valueText.removeActionListener(this);
            m_valueText.setSelectedIndex(0);
            m_valueText.addActionListener(this);
        }
        
        public KeywordSearchObj getSearch() {
            // Only NameValue entries are ever added, so the cast holds; the "-" entry gives an
            // empty value and so an empty search string.
            KeywordConfig.NameValue oValue = (KeywordConfig.NameValue) m_valueText.getSelectedItem();
            return new KeywordSearchObj(m_limit, oValue.getValue());
        }
        
        public void actionPerformed(ActionEvent ae) {
            // Index 1 is the "Select" entry, which opens the record chooser
            if (m_valueText.getSelectedIndex() != 1) {
                fireEnter();
                return;
            }
            ILSModel model = new ILSModel();
            model.setAllowLimiting(false);
            
            // The chooser is limited to the single configured record type.
            WorkRec rec = ShowRecord.chooseRecord(this, new RecordType[] {m_recordType},
                "Choose " + m_recordType.getDisplay(), false, null, model);
            if (rec != null) {
                // The selection change inside setText fires ENTER_PRESSED through the re-entered
                // listener; the record is closed only after its name and display name have been
                // copied.
                setText(rec.getRecordName(), KeywordLimitOption.Utils.getDisplayName(rec));
                rec.close();
                return;
            }
            // With no record chosen, the combo falls back to "-" so "Select" is not left selected;
            // this change also reaches fireEnter.
            m_valueText.setSelectedIndex(0);
        }
    }
    
    /**
     * Two date fields bounding a range; a change in either one fires ENTER_PRESSED.
     */
    public static class DefaultDateLimit extends DefaultLimit implements KeywordLimitOption, ChangeListener {
        private datefield m_start;
        private datefield m_end;
        private KeywordConfig.Limit m_limit;
        
        public DefaultDateLimit(KeywordConfig.Limit limit) {
            super();
            // Stacks three rows: a title row, then Start and End rows whose blank spacer labels
            // indent them and pad widths so the columns align.
            setLayout(new stacklayout(-5));
            
            m_start = new datefield();
            m_end = new datefield();
            JLabel spacer = new JLabel("");
            JLabel label = computil.getJLabel(limit.getName());
            label.setPreferredSize(new Dimension(80, COMP_HEIGHT));
            spacer.setPreferredSize(new Dimension(130, COMP_HEIGHT));
            
            JPanel panel = new JPanel();
            panel.add(label);
            panel.add(spacer);
            add(panel);
            
            spacer = new JLabel("");
            label = computil.getJLabelFor("Start", m_start);
            label.setPreferredSize(new Dimension(60, COMP_HEIGHT));
            spacer.setPreferredSize(new Dimension(20, COMP_HEIGHT));
            m_start.setPreferredSize(new Dimension(130, COMP_HEIGHT));
            panel = new JPanel();
            panel.add(spacer);
            panel.add(label);
            panel.add(m_start);
            add(panel);
            
            spacer = new JLabel("");
            label = computil.getJLabelFor("End", m_end);
            label.setPreferredSize(new Dimension(60, COMP_HEIGHT));
            spacer.setPreferredSize(new Dimension(20, COMP_HEIGHT));
            m_end.setPreferredSize(new Dimension(130, COMP_HEIGHT));
            panel = new JPanel();
            panel.add(spacer);
            panel.add(label);
            panel.add(m_end);
            add(panel);
            
            m_limit = limit;
            // Listeners are added last, so setting up the fields fires nothing.
            m_end.addChangeListener(this);
            m_start.addChangeListener(this);
        }
        
        /**
         * Both fields are detached before clearing, so clearing the two dates produces no
         * ENTER_PRESSED from this panel.
         */
        public void clear() {
            m_start.removeChangeListener(this);
            m_end.removeChangeListener(this);
            m_start.clearDate();
            m_end.clearDate();
            m_start.addChangeListener(this);
            m_end.addChangeListener(this);
        }
        
        public KeywordSearchObj getSearch() {
            // Either date may be null for an open end; when both are null, KeywordSearchObj yields
            // an empty search string.
            Calendar calStart = m_start.getDate();
            Calendar calEnd = m_end.getDate();
            
            return new KeywordSearchObj(m_limit,
                (calStart != null ? calStart.getTime() : null),
                (calEnd != null ? calEnd.getTime() : null));
        }
        
        public void stateChanged(ChangeEvent e) {
            fireEnter();
        }
    }
    
    /**
     * Combo of configured valid values headed by "-" with an empty value; every selection change
     * fires ENTER_PRESSED.
     */
    public static class DefaultComboBoxLimit extends DefaultLimit implements KeywordLimitOption, ActionListener {
        private JComboBox m_valueText;
        private KeywordConfig.Limit m_limit;
        private String m_sField;
        
        public DefaultComboBoxLimit(KeywordConfig.Limit limit, List lValidValues) {
            super();
            m_sField = limit.getField();
            
            Vector v = new Vector();
            v.add( new KeywordConfig.NameValue("-", ""));
            // Entries must be NameValue objects, because getSearch casts the selected item to that
            // type.
            v.addAll(lValidValues);
            
            m_valueText = new SierraJComboBox(v);
            m_valueText.setPrototypeDisplayValue("1234567890");
            m_valueText.setPreferredSize(new Dimension(130, COMP_HEIGHT));
            m_valueText.addActionListener(this);
            JLabel label = computil.getJLabelFor(limit.getName(), m_valueText);
            label.setPreferredSize(new Dimension(80, COMP_HEIGHT));
            add(label);
            add(m_valueText);
            
            m_limit = limit;
        }
        
        /**
         * The listener is detached for the same reason as in the record panel: resetting the
         * selection would otherwise fire ENTER_PRESSED.
         */
        public void clear() {
            m_valueText.removeActionListener(this);
            m_valueText.setSelectedIndex(0);
            m_valueText.addActionListener(this);
        }
        
        public KeywordSearchObj getSearch() {
            KeywordConfig.NameValue oValue = (KeywordConfig.NameValue) m_valueText.getSelectedItem();
            return new KeywordSearchObj(m_limit, oValue.getValue());
        }
        
        public void actionPerformed(ActionEvent ae) {
            fireEnter();
        }
    }
}
