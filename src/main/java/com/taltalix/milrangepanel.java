/*
 * Lets a user choose the set of records an operation will work on, in one of four modes: a
 * record-number range, a review file, an index search, or an advanced search string. The outer
 * panel owns a mode combo box and, for each mode, an input subpanel and a status panel. Three
 * CardLayouts show them: the toggle panel shows the input for the chosen mode, the card panel
 * shows its status, and the swap panel flips between the two. Input subpanels report Start as
 * record event 7; the outer panel then hands the range to the matching status panel and shows the
 * status view, and it relays other record and iiievents to its own listeners. The Filter passed at
 * construction decides which modes are offered and which cards pack() adds, and nothing is laid
 * out until pack() runs. Range strings encode the mode in their first character, and setRangeStr
 * and getRangeStr convert between those strings and the widgets.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.google.common.base.Predicate;
import com.taltalix.AWS;
import com.taltalix.bool.ReviewFileServiceMethods;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.RecordTypeResource;
import com.taltalix.scope.ScopeMenu;
import com.taltalix.util.RecordBridge;

import java.awt.AWTEvent;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

/**
 * Listens to its own subpanels and status panels (record and iiievents), to the mode combo (item
 * and action events) and to the combo's arrow button (Enter key). Each kind of event is handled by
 * one of the methods below.
 */
public class milrangepanel extends iiipanel
    implements ActionListener, java.awt.event.KeyListener,
	       recordlistener, enableable, iiieventlistener, ItemListener {

    /**
     * Ids carried by the iiievents this panel fires. actionPerformed sends FILTER_CHANGED with the
     * new range string as data. processiiievent re-fires a subpanel's id 0 (RVFILECHANGE) as
     * RV_REC_TYPE_CHANGED, so the two zeros never meet.
     */
    public static final int FILTER_CHANGED = 0;
    public static final int RV_REC_TYPE_CHANGED = 1;

    /**
     * Fired by the subpanels' start and stop field handlers and passed through processiiievent
     * unchanged.
     */
    public static final int START_CHANGED = 2;
    public static final int STOP_CHANGED = 3;

    /**
     * Holds the localized mode labels added in initTogglePane. Which labels are present depends on
     * the Filter, so a given index does not always mean the same mode. Most code therefore
     * compares getSelectedItem() by reference against RANGE_STR, REVIEW_STR, INDEX_STR and
     * AVS_STR.
     */
    protected JComboBox m_FilterTypes;

    public static final int RANGE_TYPE = 0;
    public static final int REVIEW_TYPE = 1;
    public static final int INDEX_TYPE = 2;
    public static final int AVS_TYPE = 3;

    /**
     * Adapts a plain text field to rangefield. asComponent returns the field itself, so layout and
     * setLabelFor calls treat both field kinds the same way.
     */
    public class rangetextfield extends iiitextfield implements rangefield {
	rangetextfield(int nColumns) {
	    super(nColumns);
	}

        @Override
	public Component asComponent() {
	    return this;
	}
    }

    /**
     * An editable combo used as a start or stop field in the web skin's range mode. Its items are
     * preset lower or upper record ids, one per record-type letter.
     */
    public class rangeboxfield extends JComboBox implements rangefield {
        public rangeboxfield(Vector<String> items) {
            super(items);
            // Goes through the override below, so the combo is also enabled here.
            setEditable(true);
        }

        @Override
        public Component asComponent() {
            return this;
        }

        @Override
        public void setText(String text) {
            setSelectedItem(text);
        }

        /**
         * Returns the first item whose first character matches the first character of rectype,
         * which is the preset for that record-type letter. It returns null for null or empty
         * input, or when no item matches. For example, with items "b100" and "o200",
         * getDefaultValue("o5") returns "o200". Every item must be non-empty for the charAt(0)
         * test to work.
         */
        public String getDefaultValue(String rectype) {
            if (rectype == null || rectype.length() < 1) {
                return null;
            }
            else {
                for (int i=0; i< this.getItemCount(); i++) {
                    String val = (String)this.getItemAt(i);
                    if (val.charAt(0) == rectype.charAt(0)) {
                        return val;
                    }
                }
            }

            return null;
        }

        @Override
        public String getText() {
            // Gives "" rather than null when nothing is selected, so the listeners' length() and
            // charAt(0) checks never receive null.
            return (getSelectedItem() == null) ? "" :
                (String)getSelectedItem();
        }

        @Override
        public void selectAll() {
            this.getEditor().selectAll();
        }

        @Override
        public void setEditable(boolean bEditable) {
            super.setEditable(bEditable);
            this.setEnabled(bEditable);
        }

        @Override
        public int getCaretPosition() {
            // The caret and selection methods act on the combo's editor component. If that editor
            // is not a JTextComponent, the caret reads as 0 and the selection calls do nothing.
            Component editfld = this.getEditor().getEditorComponent();
            if (editfld instanceof JTextComponent) {
                return ((JTextComponent)editfld).getCaretPosition();
            }
            else {
                return 0;
            }
        }

        @Override
        public void setSelectionStart(int position) {
            Component editfld = this.getEditor().getEditorComponent();
            if (editfld instanceof JTextComponent) {
                ((JTextComponent)editfld).setSelectionStart(position);
            }
        }

        @Override
        public void setSelectionEnd(int position) {
            Component editfld = this.getEditor().getEditorComponent();
            if (editfld instanceof JTextComponent) {
                ((JTextComponent)editfld).setSelectionEnd(position);
            }
        }
    }

    /**
     * The task the panel serves. It decides which modes and cards exist, some labels and layouts,
     * and what the Start action does. filterName is the function name used by
     * filterToRangeFunciton and toString, and it is null for most members.
     */
    public static enum Filter {
        CLAIMABLE("claim"),
        BINDABLE("bind"),
        ACQUISITION_CLAIMABLE("acquisitionclaimable"),
        NONE(null),
        RAPID_UPDATE("rapidupdate"),
        GLOBAL_UPDATE(null),
        EXPORT_RANGE(null),
        ADD_ORDER(null),
        TEXT_TO_HOLD(null),
        BOOL(null),
        FOREIGN_EXCHANGE(null),
        CHANGE_ESTIMATED_PRICE(null),
        VENDOR_STAT(null),
        FISCAL_CLOSE(null),
        CIRC_NOTICES(null),
        DELETE_RECS(null),
        GLOBAL_PURGE_CHARGES(null),
        ADMIN_STATISTICS(null);

        public  static final String DEFAULT_FILTER = "none";
        final String filterName;

        Filter(final String filterName) {
            this.filterName = filterName;
        }

        /**
         * All the fixed-arity overloads answer the same identity test as the varargs form below.
         * Java picks a fixed-arity overload first whenever one to five candidates are passed.
         */
        public static boolean existsIn(Filter f, Filter a) {
            return f == a;
        }

        public static boolean existsIn(Filter f, Filter a, Filter b) {
            return (f == a ||  f == b);
        }

        public static boolean existsIn(Filter f, Filter a, Filter b, Filter c) {
            return (f == a ||  f == b || f == c);
        }

        public static boolean existsIn(Filter f, Filter a, Filter b, Filter c, Filter d) {
            return (f == a ||  f == b || f == c || f == d);
        }

        public static boolean existsIn(Filter f, Filter a, Filter b, Filter c, Filter d, Filter e) {
            return (f == a ||  f == b || f == c || f == d || f == e);
        }

        public static boolean existsIn(Filter f, Filter... list) {
            for(Filter thisFilter : list) {
                if ( thisFilter == f) return true;
            }
            return false;
        }

        public String getFilterName() {
            return this.filterName;
        }

        /**
         * Null-named members print as DEFAULT_FILTER. For example, GLOBAL_UPDATE.toString() is
         * "none", while RAPID_UPDATE.toString() is "rapidupdate".
         */
        @Override
        public String toString() {
            return filterName == null ? DEFAULT_FILTER : filterName;
        }

    };

    /**
     * These exact String instances are both the combo items and the values that == tests compare
     * against. A label that is equal but a different object would match no branch.
     */
    public static final String RANGE_STR =computil.m_String.getString("Range");
    public static final String REVIEW_STR = computil.m_String.getString("Review");
    public static final String INDEX_STR = computil.m_String.getString("Index");
    public static final String AVS_STR = computil.m_String.getString("Advanced");

    /**
     * Shared with the subpanels, which use it for record-type lookups and range requests to the
     * server. It must be set before initTogglePane builds them.
     */
    private ApplicationContext m_context;

    // one per filter option
    milrangesubpanel m_RangePanel;
    milrangesubpanel m_ReviewPanel;
    milrangesubpanel m_IndexPanel;
    milrangesubpanel m_AVSPanel;

    /**
     * One status panel per mode. Each is added to the card panel under the same card name as its
     * input subpanel, so both layouts can show one name at once.
     */
    milrangestatuspanel m_RangeStatus;
    milrangestatuspanel m_ReviewStatus;
    milrangestatuspanel m_IndexStatus;
    milrangestatuspanel m_AVSStatus;

    /**
     * Card names used by the toggle and card layouts. The same strings are also the mode
     * (m_sCurMode) of each subpanel.
     */
    public static final String RANGE_PANEL = "range";
    public static final String INDEX_PANEL = "index";
    public static final String REVIEW_PANEL = "review";
    public static final String AVS_PANEL = "AVS";

    /**
     * Card names in the swap panel. VIEW_RANGE holds the toggle panel with the inputs, and
     * VIEW_STATUS holds the card panel with the status panels.
     */
    public static final String VIEW_RANGE = "ViewRange";
    public static final String VIEW_STATUS = "ViewStatus";

    /**
     * The mode currently shown. quit, doStart and incrementProcessed dispatch on it, while
     * getRangeStr and the getters dispatch on the combo selection. actionPerformed keeps the two
     * in step.
     */
    protected String m_sCurrentCard;

    protected ButtonGroup m_BGroup;
    protected JPanel m_TogglePanel;
    protected CardLayout m_ToggleLayout;
    protected JPanel m_CardPanel;
    protected CardLayout m_CardLayout;
    /**
     * The outer CardLayout container. recordAction flips it to VIEW_STATUS when a run starts and
     * back to VIEW_RANGE on event 4.
     */
    protected JPanel m_SwapPanel;
    protected CardLayout m_SwapLayout;

    protected int m_nTarget;

    /**
     * Set by recordAction from the source of the latest subpanel or status event, and cleared when
     * a status panel reports id 4.
     */
    protected milrangesubpanel m_CurSubPanel;
    protected milrangestatuspanel m_CurStatusPanel;
    /**
     * Written by the review subpanel's getRangeStr from the selected file's sort definition, and
     * left unchanged for other modes.
     */
    protected String sorterSpec;

    private EventListenerList m_ListenerList = new EventListenerList();
    /**
     * Fixed at construction. It shapes the combo items, the cards and the layout, while each
     * subpanel's own m_filter is set separately through setFilter.
     */
    protected Filter m_function;
    /**
     * Read by every subpanel's updateGoEnabled. When false, no Go button can become enabled.
     */
    protected boolean m_bEnableGoButton = true;
    protected boolean m_bEnableFilterTypes = true;

    /**
     * When true, Enter in the start field no longer clicks Go in the global-update or advanced
     * modes.
     */
    private boolean m_bDisableSearch = false;

    /**
     * When false, fillIndexTypes drops the "." tag. It only takes effect the next time the index
     * list is rebuilt.
     */
    private boolean m_bAllowRangeIndex = true;

    private boolean m_bSetBorder = true;

    /**
       Creates a milrangepanel configured to perform the specified <code>Filter</code>.
       @param function The specified <code>Filter</code>.
    */
    public milrangepanel(Filter function) {
	// Every shorter constructor ends in the four-argument one. The versions without a context take
	// it from ApplicationContext.Registry.lookup(), and defaults are a shown Start button, a
	// border and, for the boolean-only form, Filter.NONE.
	this(ApplicationContext.Registry.lookup(), function);
    }

    /**
       Creates a milrangepanel configured to perform the specified <code>Filter</code>.
       @param context <code>ApplicationContext</code> to be used for communication with the server.
       @param function The specified <code>Filter</code>.
    */
    public milrangepanel(ApplicationContext context, Filter function) {
    this(context, function, true);
    }

    /**
     *Creates an milrangepanel with the display start button indicator.
     */
    public milrangepanel(boolean bDisplayStartButton) {
    this(Filter.NONE, bDisplayStartButton);
    }

    /**
       Creates an milrangepanel for the specified filter
       with display start button indicator.
     */
     public milrangepanel(Filter function, boolean bDisplayStartButton) {
	 this(ApplicationContext.Registry.lookup(), function, bDisplayStartButton);
     }

    /**
       Creates an milrangepanel for the specified filter
       with display start button indicator.
     */
     public milrangepanel(ApplicationContext context, Filter function, boolean bDisplayStartButton) {
    	this(context, function, bDisplayStartButton, true);
     }

    public milrangepanel(Filter function, boolean bDisplayStartButton, boolean bSetBorder) {
	this(ApplicationContext.Registry.lookup(), function, bDisplayStartButton, bSetBorder);
    }

    /**
     * The field order matters. m_context and m_function are read by the subpanel constructors, and
     * m_FilterTypes by the review subpanel's reviewSetUp, all of which run inside initTogglePane.
     */
    public milrangepanel(ApplicationContext context, Filter function, boolean bDisplayStartButton, boolean bSetBorder){
	m_context = context;
	m_function = function;
    m_bSetBorder = bSetBorder;
	m_FilterTypes = new SierraJComboBox();
	m_sCurrentCard = RANGE_PANEL;
	// set up the displayed object
	initTogglePane(bDisplayStartButton);
	// Listeners are attached only after the combo is filled. Adding the first item to an empty
	// JComboBox selects it and fires item and action events, and those would otherwise reach
	// handlers before the subpanels exist.
	m_FilterTypes.addItemListener(this);
	m_FilterTypes.addActionListener(this);
    // Makes Enter on the combo's arrow button move focus into the current mode's input, through
    // keyReleased and componentKeyAction.
    addKeyListenerForEachComponent(m_FilterTypes);
    }

    public void setDisableSearch(boolean disableSearch) {
        m_bDisableSearch = disableSearch;
    }

    /**
     * Reacts on release rather than press, and only to Enter.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            componentKeyAction();
        }
    }

    public void keyTyped(KeyEvent e) {

    }

    public void keyPressed(KeyEvent e) {

    }

    /**
     * Only JButton children, such as the combo's arrow button, get the listener. The combo itself
     * does not.
     */
    private void addKeyListenerForEachComponent(JComboBox jcb){
    	Component[] comps = jcb.getComponents();
    	for(int i = 0; i < comps.length; i ++ ){
    		if(comps[i] instanceof JButton){
    		comps[i].addKeyListener(this);
    		}
    	}

    }

    public void requestFocus() {
	 m_FilterTypes.requestFocus();
    }

    /**
     * Asks for focus now and once more later on the event thread, in case the first request did
     * not land. The retry happens only if the combo is actually showing.
     */
    public void forceFocusOnFilter() {
    m_FilterTypes.requestFocus();
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
               if (!m_FilterTypes.hasFocus()) {
                    if (m_FilterTypes.isShowing())
                        m_FilterTypes.requestFocus();
               }
           }
        });
    }

    /**
     *increment the processed and process amounts
     */
    public void incrementProcessed(){
	// Dispatches on the shown card, so the count goes to the status panel of the mode that is
	// running.
	if(m_sCurrentCard.equals(RANGE_PANEL))
	    m_RangeStatus.incrementProcessed();
	else if(m_sCurrentCard.equals(REVIEW_PANEL))
	    m_ReviewStatus.incrementProcessed();
	else if(m_sCurrentCard.equals(INDEX_PANEL))
	    m_IndexStatus.incrementProcessed();
	else if(m_sCurrentCard.equals(AVS_PANEL))
	    m_AVSStatus.incrementProcessed();
    }
    /**
     *sets the next button enabled
     */
    public void setNextEnabled(boolean bValue){
	// Reaches all four subpanels, but only subpanels packed under ADD_ORDER have Next and Previous
	// buttons. The others ignore the call through their null checks.
	m_RangePanel.setNextEnabled(bValue);
	m_ReviewPanel.setNextEnabled(bValue);
	m_IndexPanel.setNextEnabled(bValue);
	m_AVSPanel.setNextEnabled(bValue);
    }
    /**
     *sets the previous button enabled
     */
    public void setPreviousEnabled(boolean bValue){
	m_RangePanel.setPreviousEnabled(bValue);
	m_ReviewPanel.setPreviousEnabled(bValue);
	m_IndexPanel.setPreviousEnabled(bValue);
	m_AVSPanel.setPreviousEnabled(bValue);
    }
    /**
     * Currently has no effect.
     */
    public void undoPrevious(){
	if(m_sCurrentCard.equals(RANGE_PANEL) ||
	   m_sCurrentCard.equals(REVIEW_PANEL) ||
	   m_sCurrentCard.equals(INDEX_PANEL) )
	{
	}
   }

    /**
     * Currently has no effect.
     */
    public void undoNext(){
	if(m_sCurrentCard.equals(RANGE_PANEL) ||
	   m_sCurrentCard.equals(REVIEW_PANEL) ||
	   m_sCurrentCard.equals(INDEX_PANEL) )
	{
	}
    }
    /**
     *set the RangePanel enabled
     */
    public void setRangeEnabled(boolean bEnabled){
	if(m_RangePanel != null){
	    m_RangePanel.setEnabled(bEnabled);
	    m_RangeStatus.setEnabled(bEnabled);
	}
    }


    /** sets the all panels and status panels enabled
     */
    @Override
	public void setEnabled(boolean bEnabled){
	// super.setEnabled runs first so that setEnableToggle's isEnabled() test sees the new state.
	// Each subpanel's setEnabled also recomputes its Go button.
	super.setEnabled(bEnabled);
	setEnableToggle(bEnabled);
	if(m_RangePanel != null){
	    m_RangePanel.setEnabled(bEnabled);
	    m_RangeStatus.setEnabled(bEnabled);
	}
	if(m_ReviewPanel != null){
	    m_ReviewPanel.setEnabled(bEnabled);
	    m_ReviewStatus.setEnabled(bEnabled);
	}
	if(m_IndexPanel != null){
	    m_IndexPanel.setEnabled(bEnabled);
	    m_IndexStatus.setEnabled(bEnabled);
	}
	if(m_AVSPanel != null){
	    m_AVSPanel.setEnabled(bEnabled);
	    m_AVSStatus.setEnabled(bEnabled);
	}
	m_FilterTypes.setEnabled(bEnabled && m_bEnableFilterTypes);
    }
    /**
     *set all panels and subpanels enabled
     */
    public void enableObject() { setEnabled(true); }
    /**
     *disable all panels and subpanels
     */
    public void disableObject() { setEnabled(false); }
    /**
     *enable or disable the range and review subpanel labels
     */
    public void setLabelsEnabled(boolean bEnabled){
	// Only the range and review subpanels' labels are touched. The index and advanced subpanels
	// keep theirs.
	m_RangePanel.setLabelsEnabled(bEnabled);
	m_ReviewPanel.setLabelsEnabled(bEnabled);
    }
    /**
     *calls quit on the selected status panel
     */
    public boolean quit(){
	// Returns the shown status panel's answer, or false when the card name matches no mode.
	if(m_sCurrentCard.equals(RANGE_PANEL)) {
	    System.out.println("Quit from range panel");
	    return m_RangeStatus.quit();
	} else if(m_sCurrentCard.equals(REVIEW_PANEL)) {
	    System.out.println("Quit from review panel");
	    return m_ReviewStatus.quit();
	} else if(m_sCurrentCard.equals(INDEX_PANEL)) {
	    System.out.println("Quit from index panel");
	    return m_IndexStatus.quit();
	} else if(m_sCurrentCard.equals(AVS_PANEL)) {
	    return m_AVSStatus.quit();
	}

	return false;
    }

    /**
     * Each subpanel refreshes by its own mode: the index list is rebuilt, range defaults are
     * fetched from the server and the review file list is reloaded.
     */
    public void updateRecordTypes(Collection<RecordType> rectypes) {
        m_RangePanel.updateRecordTypes(rectypes);
        m_ReviewPanel.updateRecordTypes(rectypes);
        m_IndexPanel.updateRecordTypes(rectypes);
        m_AVSPanel.updateRecordTypes(rectypes);
    }

    /**
     * Each subpanel re-applies its stored record types. itemStateChanged calls this on every mode
     * change.
     */
    public void updateRecordTypes() {
        m_RangePanel.updateRecordTypes();
        m_ReviewPanel.updateRecordTypes();
        m_IndexPanel.updateRecordTypes();
        m_AVSPanel.updateRecordTypes();
    }

    /* see if the combobox is disabled.  if it is, don't let the selection be
     * anything but RANGE_STR (AKA index0) */
    public void actOnDisabledState() {
	// make sure we are moving to range if we should be, for those
	//  instances where the toggle panel was being used to show
	//  review or index stuff
	if( !m_FilterTypes.isEnabled() ) {
	    // Index 0 is RANGE_STR only when the Filter offers the range mode; otherwise it is the
	    // review item. setSelectedIndex always fires an action event, even for the current index,
	    // so actionPerformed then re-derives the card from the item, shows it and fires
	    // FILTER_CHANGED.
	    m_sCurrentCard = RANGE_PANEL;
	    m_ToggleLayout.show(m_TogglePanel,m_sCurrentCard);
	    m_FilterTypes.setSelectedIndex(0);
	}
    }

    /**
     * Reaches every subpanel and status panel but leaves m_function unchanged. getFilter below
     * reads the filter back from the range subpanel.
     */
    public void setFilter(Filter filter) {
	m_RangePanel.setFilter(filter);
	m_ReviewPanel.setFilter(filter);
	m_IndexPanel.setFilter(filter);
	m_RangeStatus.setFilter(filter);
	m_ReviewStatus.setFilter(filter);
	m_IndexStatus.setFilter(filter);
	m_AVSPanel.setFilter(filter);
	m_AVSStatus.setFilter(filter);
    }

    public Filter getFilter() {
	return m_RangePanel.getFilter();
    }

    public void setRecordType(RecordType rectype) {
        setRecordTypes(Collections.singleton(rectype));
    }

    /**
     * Replaces each type with RecordType.getBrowsableType and drops it when that returns null. The
     * copy is made lazily, so the caller's collection is never changed, and no copy is made when
     * nothing is replaced. For example, {A, B} where B maps to C becomes {A, C}. A copy is a
     * HashSet, so which type comes first, the one the range subpanel uses for its defaults, then
     * follows hash order.
     */
    public void setRecordTypes(Collection<RecordType> rectypes) {
        Collection<RecordType> copy = null;
        for (Iterator<RecordType> i = rectypes.iterator(); i.hasNext();) {
            RecordType rectype = i.next();
            RecordType realType = RecordType.getBrowsableType(rectype);
            if (realType != rectype) {
                if (copy == null) {
                    copy = new HashSet<RecordType>();
                    copy.addAll(rectypes);
                }
                copy.remove(rectype);
                if (realType != null)
                    copy.add(realType);
            }
        }


        if (copy != null)
            rectypes = copy;

        m_RangePanel.setRecordTypes(rectypes);
        m_ReviewPanel.setRecordTypes(rectypes);
        m_IndexPanel.setRecordTypes(rectypes);
        m_AVSPanel.setRecordTypes(rectypes);
    }

    public void setAllowRangeIndex(boolean bAllowRangeIndex) {
        m_bAllowRangeIndex = bAllowRangeIndex;
    }

    /**
     * Rebuilds the whole layout and can be called again. Which cards exist follows m_function,
     * mirroring the item conditions in initTogglePane.
     */
    public void pack() {
	// clean up before repacking
	removeAll();
	// Both containers are emptied so that a repeated pack does not stack duplicate components.
	m_TogglePanel.removeAll();

	// set up the border
	if (m_bSetBorder)
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,0,10,0),BorderFactory.createLineBorder(Color.black)));

	// pack each subpanel first, then add it into the main subpanel
	m_RangePanel.pack();
	m_ReviewPanel.pack();
	m_IndexPanel.pack();
	m_AVSPanel.pack();

	// hide the original and make up the current as we need it.
	// force a current setting
	if ( !Filter.existsIn(m_function,Filter.GLOBAL_UPDATE,
                 Filter.CHANGE_ESTIMATED_PRICE,Filter.DELETE_RECS) )
	    {
		// Range cards are left out for GLOBAL_UPDATE, CHANGE_ESTIMATED_PRICE and DELETE_RECS. The
		// review cards below are always added.
		m_TogglePanel.add(RANGE_PANEL, m_RangePanel);
		m_CardPanel.add(RANGE_PANEL, m_RangeStatus);
	    }
	m_TogglePanel.add(REVIEW_PANEL, m_ReviewPanel);
	m_CardPanel.add(REVIEW_PANEL, m_ReviewStatus);


	// Index and advanced cards are added together, so a Filter either gets both or neither.
	if ( m_function != Filter.FOREIGN_EXCHANGE &&
			m_function != Filter.CHANGE_ESTIMATED_PRICE &&
			m_function != Filter.CIRC_NOTICES &&
			m_function != Filter.DELETE_RECS &&
            m_function != Filter.TEXT_TO_HOLD &&
            m_function != Filter.GLOBAL_PURGE_CHARGES )
	    {
		m_TogglePanel.add(INDEX_PANEL, m_IndexPanel);
		m_CardPanel.add(INDEX_PANEL, m_IndexStatus);

		// add the AVS panel
		m_TogglePanel.add(AVS_PANEL, m_AVSPanel);
		m_CardPanel.add(AVS_PANEL, m_AVSStatus);
	    }


	// GLOBAL_UPDATE opens on the index card with empty fields, and GLOBAL_PURGE_CHARGES opens on
	// the review card. Selecting the item also runs actionPerformed, which shows the same card
	// again.
	if (m_function == Filter.GLOBAL_UPDATE){
	    m_FilterTypes.setSelectedItem(INDEX_STR);
	    m_sCurrentCard = INDEX_PANEL;
	    m_ToggleLayout.show(m_TogglePanel,m_sCurrentCard);
	    m_CardLayout.show(m_CardPanel,m_sCurrentCard);
	    m_IndexPanel.clearTextFields();
	} else if (m_function == Filter.GLOBAL_PURGE_CHARGES) {
        m_FilterTypes.setSelectedItem(REVIEW_STR);
	    m_sCurrentCard = REVIEW_PANEL;
	    m_ToggleLayout.show(m_TogglePanel,m_sCurrentCard);
	    m_CardLayout.show(m_CardPanel,m_sCurrentCard);
        }
	// ADD_ORDER relies on the action event from setSelectedItem to switch to the review cards.
	if (m_function == Filter.ADD_ORDER){
	    m_FilterTypes.setSelectedItem(REVIEW_STR);
	}


	// A CardLayout shows the first card added, so the panel starts on the input view.
	m_SwapPanel.add(VIEW_RANGE, m_TogglePanel);
	m_SwapPanel.add(VIEW_STATUS, m_CardPanel);

	// add everything and show it
	iiipanel p = new iiipanel(new GridBagLayout());
	// A single-cell GridLayout makes the one child, p, fill this panel.
	setLayout(new GridLayout());

	// TEXT_TO_HOLD puts the combo and the inputs side by side, both stretching. CIRC_NOTICES puts
	// the inputs on a second row spanning two columns. Every other Filter gives a fixed-size combo
	// beside inputs weighted 3 to 1.
	if (m_function == Filter.TEXT_TO_HOLD) {
	    p.add(m_FilterTypes, new iiigbc(0,0,1,1, 1.0,1.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));

	    p.add(m_SwapPanel, new iiigbc(1,0,1,1, 3.0,1.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));

	    p.setBorder(BorderFactory.createEmptyBorder(0,3,0,3));
	} else {
	    if (m_function != Filter.CIRC_NOTICES ) {
		p.add(m_FilterTypes, new iiigbc(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.LINE_START,
						GridBagConstraints.NONE));

		p.add(m_SwapPanel, new iiigbc(1, 0, 1, 1, 3.0, 1.0,
					      GridBagConstraints.LINE_START,
					      GridBagConstraints.HORIZONTAL));

		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
	    }
	    else {
		p.add(m_FilterTypes, new iiigbc(0, 0, 1, 1, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL));

		p.add(m_SwapPanel, new iiigbc(0, 1, 2, 1,
					      GridBagConstraints.LINE_START,
					      GridBagConstraints.HORIZONTAL));
		p.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 0));
	    }
	}

	add(p);
    }

    /**
     * Fills the combo first and then builds the layouts and all eight panels, registering this
     * panel as listener on each. The range item is left out for GLOBAL_UPDATE, RAPID_UPDATE,
     * CHANGE_ESTIMATED_PRICE and DELETE_RECS, so index 0 is then the review item. The subpanel
     * constructors run server requests and read m_function, m_context and m_FilterTypes.
     */
    public void initTogglePane(boolean showGoButton){
	if ( !Filter.existsIn(m_function, Filter.GLOBAL_UPDATE, Filter.RAPID_UPDATE,
                  Filter.CHANGE_ESTIMATED_PRICE,Filter.DELETE_RECS) )
	    m_FilterTypes.addItem(RANGE_STR);
	m_FilterTypes.addItem(REVIEW_STR);
	if ( !Filter.existsIn(m_function,
				Filter.TEXT_TO_HOLD,
				Filter.FOREIGN_EXCHANGE,
				Filter.CHANGE_ESTIMATED_PRICE,
				Filter.CIRC_NOTICES,
				Filter.DELETE_RECS,
				Filter.GLOBAL_PURGE_CHARGES) )
	    m_FilterTypes.addItem(INDEX_STR);
	// add the AVS
	if (AWS.isEnabled() == true && m_function != Filter.TEXT_TO_HOLD &&
		!Filter.existsIn(m_function, Filter.FOREIGN_EXCHANGE,
				 Filter.CHANGE_ESTIMATED_PRICE,
				 Filter.CIRC_NOTICES,
				 Filter.DELETE_RECS,
				 Filter.GLOBAL_PURGE_CHARGES)) {

	    // The advanced item also requires AWS.isEnabled(), while pack adds its card from the
	    // Filter alone.
	    m_FilterTypes.addItem(AVS_STR);
	}

	// create the toggle
	m_TogglePanel = new JPanel();
	m_ToggleLayout = new CardLayout();
	m_TogglePanel.setLayout(m_ToggleLayout);

	// create the card panel
	m_CardPanel = new JPanel();
	m_CardLayout = new CardLayout();
	m_CardPanel.setLayout(m_CardLayout);

	// create the other swap panel
	m_SwapPanel = new JPanel();
	m_SwapLayout = new CardLayout();
	m_SwapPanel.setLayout(m_SwapLayout);

	// layout the panels
	m_RangePanel = new milrangesubpanel(RANGE_PANEL, showGoButton);
	// Input subpanels send record events (start, next, previous and field changes) and iiievents
	// (field and review-file changes) to this panel.
	m_RangePanel.addRecordListener(this);
	m_RangePanel.addiiieventlistener(this);

	m_ReviewPanel = new milrangesubpanel(REVIEW_PANEL, showGoButton);
	m_ReviewPanel.addRecordListener(this);
	m_ReviewPanel.addiiieventlistener(this);

	m_IndexPanel = new milrangesubpanel(INDEX_PANEL, showGoButton);
	m_IndexPanel.addRecordListener(this);
	m_IndexPanel.addiiieventlistener(this);

	// added the AVS panel
	m_AVSPanel = new milrangesubpanel(AVS_PANEL, showGoButton);
	m_AVSPanel.addRecordListener(this);
	m_AVSPanel.addiiieventlistener(this);

	m_RangeStatus = new milrangestatuspanel(RANGE_PANEL);
	m_RangeStatus.addRecordListener(this);

	m_ReviewStatus = new milrangestatuspanel(REVIEW_PANEL);
	m_ReviewStatus.addRecordListener(this);

	m_IndexStatus = new milrangestatuspanel(INDEX_PANEL);
	m_IndexStatus.addRecordListener(this);

	m_AVSStatus = new milrangestatuspanel(AVS_PANEL);
	m_AVSStatus.addRecordListener(this);
    }

    /**
     * Identity comparisons as in actionPerformed. The advanced mode reuses rangePanelKeyAction,
     * which focuses its single start field.
     */
    private void componentKeyAction(){
        String selectedPanel = (String) m_FilterTypes.getSelectedItem();
        if( selectedPanel == milrangepanel.RANGE_STR){
            m_RangePanel.rangePanelKeyAction();
        }else if( selectedPanel == milrangepanel.REVIEW_STR){
            m_ReviewPanel.reviewPanelKeyAction();
        }else if( selectedPanel == milrangepanel.INDEX_STR){
            m_IndexPanel.indexPanelKeyAction();
        }else if( selectedPanel == milrangepanel.AVS_STR){
            m_AVSPanel.rangePanelKeyAction();
        }
    }

    /**
     * Refreshes every subpanel whenever the mode changes. Item events come both for the deselected
     * and the selected item, so a change triggers this refresh twice.
     */
    public void itemStateChanged(ItemEvent e) {
	Object source = e.getSource();

	if (source == m_FilterTypes) {
	    updateRecordTypes();
	}
    }

    /**
     * Only the toggle and card layouts switch. The swap panel keeps its current view. Choosing the
     * index mode also clears its fields.
     */
    public void actionPerformed(ActionEvent e){
	Object source = e.getSource();


	if(source == m_FilterTypes){
	    // show the cards for the selected range type
	    if( m_FilterTypes.getSelectedItem() == RANGE_STR){
		m_sCurrentCard = RANGE_PANEL;
		m_ToggleLayout.show(m_TogglePanel, m_sCurrentCard);
		m_CardLayout.show(m_CardPanel, m_sCurrentCard);
	    }else if( m_FilterTypes.getSelectedItem() == REVIEW_STR){
		m_sCurrentCard = REVIEW_PANEL;
		m_ToggleLayout.show(m_TogglePanel, m_sCurrentCard);
		m_CardLayout.show(m_CardPanel, m_sCurrentCard);
	    }else if(m_FilterTypes.getSelectedItem() == INDEX_STR ){
		m_sCurrentCard = INDEX_PANEL;
		m_ToggleLayout.show(m_TogglePanel,m_sCurrentCard);
		m_CardLayout.show(m_CardPanel,m_sCurrentCard);
		m_IndexPanel.clearTextFields();
	    } else if( m_FilterTypes.getSelectedItem() == AVS_STR){
		m_sCurrentCard = AVS_PANEL;
		m_ToggleLayout.show(m_TogglePanel, m_sCurrentCard);
		m_CardLayout.show(m_CardPanel, m_sCurrentCard);
	    }
	    // getRangeStr for the range mode validates the numbers and may show an error dialog and
	    // return "" before this event goes out.
	    fireAction(this.FILTER_CHANGED, getRangeStr());
	}
    }

    /**
     * Does nothing until a status panel has sent an event and set m_CurStatusPanel.
     */
    public void resumeScan(){
        if(m_CurStatusPanel != null)
            m_CurStatusPanel.resumeScan();
    }

    /**
     * Stores the flag so that setEnabled can combine it with the panel's own state.
     */
    private void setEnableToggle(boolean b){
	m_bEnableFilterTypes = b;
	m_FilterTypes.setEnabled(isEnabled() && m_bEnableFilterTypes);
    }

    public void doStart() {
	if(m_sCurrentCard.equals(RANGE_PANEL)){
	    m_RangePanel.doStartActn();
	} else if(m_sCurrentCard.equals(REVIEW_PANEL)) {
	    m_ReviewPanel.doStartActn();
	} else if(m_sCurrentCard.equals(INDEX_PANEL)) {
	    m_IndexPanel.doStartActn();
	} else if(m_sCurrentCard.equals(AVS_PANEL)) {
	    m_AVSPanel.doStartActn();
	}
    }

    /**
     * Re-applies the current enabled state so that every subpanel's updateGoEnabled reads the new
     * flag.
     */
    public void setGoButtonEnabled(boolean bEnabled) {
	m_bEnableGoButton = bEnabled;
	setEnabled(isEnabled());	// reset sub-panel buttons
    }
    /**
     * The range, index and advanced modes pass their start and stop text. The review mode passes
     * the selected file's record count, which is -1 when none is selected.
     */
    private void startQueryFilterUpdate(){
	// pass the startrange and stop range to the status panel
	// of the selected range type
	if(m_FilterTypes.getSelectedItem() == RANGE_STR){
	    m_RangeStatus.setRangeSpec(m_RangePanel.getRangeStart(),
				       m_RangePanel.getRangeStop());
	    m_RangeStatus.queryUpdate();
	} else if( m_FilterTypes.getSelectedItem() == REVIEW_STR){
	    m_ReviewStatus.setRangeSpec(m_ReviewPanel.getReviewTotal());
	    m_ReviewStatus.queryUpdate();
	} else if( m_FilterTypes.getSelectedItem() == INDEX_STR){
	    m_IndexStatus.setRangeSpec(m_IndexPanel.getRangeStart(),
				       m_IndexPanel.getRangeStop());
	    m_IndexStatus.queryUpdate();
	} else if (m_FilterTypes.getSelectedItem() == AVS_STR){
	    m_AVSStatus.setRangeSpec(m_AVSPanel.getRangeStart(),
		m_AVSPanel.getRangeStop());
	    m_AVSStatus.queryUpdate();
	}
    }

    /**
     * Selects index 0 and asks the range subpanel to fetch its default limits from the server
     * again.
     */
    public void defaultRange() {
	m_FilterTypes.setSelectedIndex(0);
	resetRangeStrings();
    }

    public void setRangeStr(String sRange){
	// Null or empty input leaves the selection and every field untouched.
	if( sRange == null || sRange.length() == 0) return;
	// The first character names the card: 'I' index, 'R' review, 'X' advanced. Anything else,
	// including a scoped "S..." string, is a record range and is passed whole. The card is chosen
	// by its item in m_FilterTypes, whose items depend on m_function; a record range takes the first.
	switch(sRange.charAt(0)){
	case 'I':
		m_FilterTypes.setSelectedItem(INDEX_STR);
		m_IndexPanel.setRangeStr(sRange.substring(1));
		break;
	case 'R':
		m_FilterTypes.setSelectedItem(REVIEW_STR);
		m_ReviewPanel.setRangeStr(sRange.substring(1));
		break;
	case 'X':
		m_FilterTypes.setSelectedItem(AVS_STR);
		m_AVSPanel.setRangeStr(sRange.substring(1));
		break;
	default:
		m_FilterTypes.setSelectedIndex(0);
		m_RangePanel.setRangeStr(sRange);
		break;
	}
    }

    public void resetRangeStrings(){
	m_RangePanel.getRangeStrs();
    }
    /**
     * Only fills the range subpanel when index 0 is selected, which means the range mode only when
     * the Filter offers it.
     */
    public void resetRecordRange(String sRange) {
       if( sRange == null || sRange.length() == 0) return;
       if( m_FilterTypes.getSelectedIndex() == 0) {
	    m_RangePanel.setRangeStr(sRange);
       }
    }
    /**
     * Selects by fixed index rather than by item. This matches the modes only when all four items
     * are present in the order range, review, index, advanced.
     */
    public void setRangeStr2(String sRange) {
	    if( sRange == null || sRange.length() == 0) return;
	    switch(sRange.charAt(0)){
	    case 'I':
		    m_FilterTypes.setSelectedIndex(2);
		    m_IndexPanel.setRangeStr(sRange.substring(1));
		    break;
	    case 'R':
		    m_FilterTypes.setSelectedIndex(1);

		    // Looks up the bare file name, for example "bib05" from "Rbib05". A name that is not
		    // in the list gives -1, which clears the review selection.
		    int iVectorIndex = m_ReviewPanel.get_vRFiles().indexOf((sRange.substring(1)));

		    m_ReviewPanel.setRangeStrRFile(iVectorIndex);
		    break;
	    case 'X':
		    m_FilterTypes.setSelectedIndex(3);
		    m_AVSPanel.setRangeStr(sRange.substring(1));
		    break;
	    default:
		    m_FilterTypes.setSelectedIndex(0);
		    m_RangePanel.setRangeStr(sRange);
		    break;
	    }
    }
    public int getRangeIndex() { return m_FilterTypes.getSelectedIndex(); }
    public String getRangeType() {
        return (String)m_FilterTypes.getSelectedItem();
    }

    /**
     * Returns null when the selection matches none of the four labels, so callers must check.
     */
    protected milrangesubpanel getSubPanel() {
        if( m_FilterTypes.getSelectedItem() == RANGE_STR){
            return m_RangePanel;
        } else if( m_FilterTypes.getSelectedItem() == REVIEW_STR){
            return m_ReviewPanel;
        } else if( m_FilterTypes.getSelectedItem() == INDEX_STR){
            return m_IndexPanel;
        } else if( m_FilterTypes.getSelectedItem() == AVS_STR){
                return m_AVSPanel;
        }

        return null;
    }
    /**
     * Gives "" instead of failing when no mode is selected, and so does getRangeStop.
     */
    public String getRangeStart(){
        String returnValue = "";
        milrangesubpanel subPanel = getSubPanel();
        if ( subPanel != null ) {
            returnValue = getSubPanel().getRangeStart();
        }

        return returnValue;
    }
    public String getRangeStop(){
        String returnValue = "";
        milrangesubpanel subPanel = getSubPanel();
        if ( subPanel != null ) {
            returnValue = getSubPanel().getRangeStop();
        }

        return returnValue;
    }
    public void setSorterSpec(String spec) {
        sorterSpec = spec;
    }
    public String getSorterSpec() {
        return sorterSpec;
    }
    /**
     * Each subpanel builds its own prefixed form; see the subpanel's getRangeStr for the formats.
     */
    public String getRangeStr(){
	String sRange = "";
	if(m_FilterTypes.getSelectedItem() == RANGE_STR){
	    sRange = m_RangePanel.getRangeStr();
	}else if( m_FilterTypes.getSelectedItem() == REVIEW_STR){
	    sRange = m_ReviewPanel.getRangeStr();
	}else if(m_FilterTypes.getSelectedItem() ==  INDEX_STR){
	    sRange = m_IndexPanel.getRangeStr();
	}else if(m_FilterTypes.getSelectedItem() == AVS_STR){
	    sRange = m_AVSPanel.getRangeStr();
	}
	return sRange;
    }
    /**
     * Returns null outside the index mode, while getSearchName returns "".
     */
    public String getIndexSearchTag() {
	if( m_FilterTypes.getSelectedItem() ==  INDEX_STR){
	    return m_IndexPanel.getIndexSearchTag();
	}
	return null;
    }
    public String getSearchName(){
	if(m_FilterTypes.getSelectedItem() ==  INDEX_STR){
	    return m_IndexPanel.getSearchName();
	}
	return "";
    }

    /**
     * Handles events by source. Subpanel event 7 (Start) is relayed for GLOBAL_UPDATE,
     * EXPORT_RANGE and ADD_ORDER; for other Filters it locks the combo, starts the status query
     * and shows the status view. Status events 20, 21, 0, 1 and 2 are relayed, and 4 restores the
     * input view. Events 37 to 39 are built inside the subpanels' anonymous listeners, so their
     * source is that listener object, not a milrangesubpanel, and they arrive through the last
     * branch.
     */
    public void recordAction(recordevent e) {

	// need to know from which subpanel or status panel
	Object source = e.getSource();

	if(source instanceof milrangesubpanel){
	    m_CurSubPanel = (milrangesubpanel)source;
	    if(e.getID() == 7){
                if (m_function == Filter.GLOBAL_UPDATE || m_function == Filter.EXPORT_RANGE ||
                    m_function == Filter.ADD_ORDER) {
                    fireRecordEvent(new recordevent(this, 7));
                } else {
                    setEnableToggle(false);
                    startQueryFilterUpdate();
                    m_SwapLayout.show(m_SwapPanel,VIEW_STATUS);
                }
	    } else if(m_function == Filter.ADD_ORDER) {
            // Under ADD_ORDER the other subpanel ids, such as Next (1) and Previous (2), also go
            // out.
            fireRecordEvent(new recordevent(this, e.getID()));
        }
	}else if(source instanceof milrangestatuspanel){
	    m_CurStatusPanel = (milrangestatuspanel)source;
	    if (e.getID() == 20) {
		    fireRecordEvent(new recordevent(this, 20,(WorkRec)null,e.getData()));
	    }
	    // Expects m_CurSubPanel to have been set by an earlier subpanel event.
	    if (e.getID() == 21){
		    fireRecordEvent(new recordevent(this, 21));
	    	m_CurSubPanel.setEnabledEdit(isEnabled());
	    }

	    // Ids 1 and 2 carry the record id when the status panel supplied one.
	    RecordID recID = e.getRecordID();
	    if(e.getID() == 0){
		fireRecordEvent(new recordevent(this, 0, recID));
	    } else if(e.getID() == 1) {
		if (recID != null){
		    fireRecordEvent(new recordevent(this, 1, recID));
		} else {
		    fireRecordEvent(new recordevent(this, 1));
		}
	    } else if(e.getID() == 2) {
		if (recID != null){
		    fireRecordEvent(new recordevent(this, 2, recID));
		} else {
		    fireRecordEvent(new recordevent(this, 2));
		}
	    } else if(e.getID() == 4 ) {
		// Event 4 ends a run. Editing stays locked under RAPID_UPDATE, and both current panels are
		// forgotten afterwards.
		setEnableToggle(isEnabled());
		if ( getFilter() != Filter.RAPID_UPDATE ) {
			m_CurSubPanel.setEnabledEdit(isEnabled());
		}
		m_SwapLayout.show(m_SwapPanel,VIEW_RANGE);
		fireRecordEvent(new recordevent(this, 4));
		// clear the status to null at the end
		m_CurSubPanel = null;
		m_CurStatusPanel = null;
	    }
        } else if((e.m_Id==37)||
                  (e.m_Id==38)||
                  (e.m_Id==39)) {
            fireRecordEvent(new recordevent(this,e.m_Id));
        }
    }

    public RecordType getReviewRecordType() {
	return m_ReviewPanel.getReviewRecordType();
    }

    public String getReviewFileName() {
	return m_ReviewPanel.getRangeStrRFileName();
    }

    public RecordType getRangeRecordType(){
	return m_RangePanel.getRangeRecordType();
    }

   // add a listener
    public void addiiieventlistener(iiieventlistener l)
    {
	// Separate from the subpanels' own listener lists, which this panel joins as a listener.
	m_ListenerList.add(iiieventlistener.class,l);
    }
    // remove a listener
    public void removeiiieventlistener(iiieventlistener l)
    {
	m_ListenerList.remove(iiieventlistener.class,l);
    }

    public void fireAction(int nId)
    {
        fireAction(nId, null);
    }
    public void fireAction(int nId, Object Data)
    {
        fireAction(nId, Data, null);
    }
    public void fireAction(int nId, Object Data, AWTEvent e)
    {
        iiievent event = new iiievent(this,nId, Data, e);
        fireAction(event);
    }
    /**
     * EventListenerList stores class and listener in pairs, so the loop steps by two from the end
     * and the last listener added is notified first.
     */
    public void fireAction(iiievent Action)
    {
	// Guaranteed to return a non-null array
	Object[] listeners = m_ListenerList.getListenerList();
	// Process the listeners last to first, notifying
	// those that are interested in this event
	for (int i = listeners.length-2; i>=0; i-=2) {
	    if (listeners[i]==iiieventlistener.class) {
		iiieventlistener l = (iiieventlistener)listeners[i+1];
		l.processiiievent(Action);
	    }
	}
    }
    /**
     * Renumbers 0 to 1, so a subpanel's RVFILECHANGE reaches listeners as RV_REC_TYPE_CHANGED and
     * stays apart from FILTER_CHANGED. Other ids pass through unchanged.
     */
    public void processiiievent(iiievent e)
    {
        if (e.getId() == 0) {
            fireAction(1, e.getData());
        }
        else fireAction(e.getId(), e.getData());
    }

    // the subpanels
    class milrangesubpanel extends iiipanel
	implements ItemListener, ActionListener,  java.awt.event.KeyListener,
	       JComboBox.KeySelectionManager, enableable, recordlistener
    {

        /**
         * Each milrangesubpanel serves one mode, named by m_sCurMode. The mode decides which
         * widgets pack lays out, how getRangeStr builds a range string and how setRangeStr reads
         * one. It also reads the outer panel's m_function, m_context, m_FilterTypes and flags.
         */
        public static final String STANDARD_DELIMITER ="\002";
        /**
         * Fired with the selected review file's record types as data. The outer panel re-fires it
         * as RV_REC_TYPE_CHANGED.
         */
        public static final int RVFILECHANGE = 0;
	protected JLabel m_Start;
	protected JLabel m_Stop;
	protected JLabel m_Current;
	protected JLabel m_RvName;
	protected JButton m_GoButton;
	protected JButton m_ClaimAll;
	/**
	 * m_ClaimAll is only created when the CLAIM_ALL login option is on.
	 */
	protected boolean m_bShowClaimAll = false;

	protected rangefield m_StartText; // start search range
	protected rangefield m_StopText;  // finish search range
	/**
	 * The checkbox exists only under BOOL in a scoped login, when the scope option returns "a".
	 * m_bForceScopedRange is set when it returns "y".
	 */
	private JCheckBox m_scopeRange;
	private boolean m_bForceScopedRange;

	protected JComboBox m_IndexType; // summon_searches

	/**
	 * Its items share indexes with m_vRFiles (names such as "bib05"), m_vRNumRecs (counts) and
	 * m_vRRectypes (type identifiers). reviewSetUp fills all four together.
	 */
	protected JComboBox m_RvFileName;

	protected String m_sCurMode;  // current subpanel mode

	/**
	 * Parallel lists that share indexes with the m_IndexType items, filled by fillIndexTypes.
	 */
	protected Vector m_vSearchNames;
	protected Vector m_vSearchTags;
	protected Vector<String> m_vRFiles;

	protected Vector<String> m_vRNumRecs;
	// record type identifiers, one per review file
	protected Vector<String> m_vRRectypes;


	protected Filter m_filter;  // global filter type

	// labels - indexed searches
	indexlabelinfo ili = new indexlabelinfo();

	/**
	 * Volatile because pollClaimAllThread reads it in its loop while the event thread clears it.
	 */
	private volatile boolean m_bOnprocessing = true;
	private editoptions m_opt;
	private JButton m_Next;
	private JButton m_Prev;
        /**
         * The current record types. Their first element chooses the range defaults and the record
         * type sent to the server.
         */
        private List<RecordType> m_Rectypes;
        /**
         * The last set passed to updateRecordTypes. The Go button stays disabled while it is
         * empty.
         */
        private List<RecordType> m_UpdateRectypes;

	public milrangesubpanel(String curMode) {
	    this(curMode, true);
	}

	public milrangesubpanel(String curMode, boolean showGoButton) {
        // Starts with CHECKIN, but the updateRecordTypes(BIB) call below replaces it before the
        // constructor returns.
        m_Rectypes = new Vector<RecordType>(3);
        m_Rectypes.add(RecordType.CHECKIN);
        m_UpdateRectypes = new Vector<RecordType>(3);
		m_vRFiles = new Vector<String>();
		m_vRNumRecs = new Vector<String>();
		m_sCurMode = new String(curMode);
		String startLabel = "S&tart";
		if ( m_function == Filter.GLOBAL_PURGE_CHARGES ) {
		    startLabel = "&Start";
		}
		m_Start = computil.getJLabel(startLabel);

		m_Stop = computil.getJLabel("Sto&p");
		String reviewLabel =   "Review file:";
		if ( m_function == Filter.GLOBAL_PURGE_CHARGES ) {
		    reviewLabel = "Revie&w file:";
		}
		m_RvName = computil.getJLabel(reviewLabel);

		// The review combo has three listeners. This object's itemStateChanged fires RVFILECHANGE,
		// the popup listener reloads the list before it opens, and the anonymous one fires record
		// event 39.
		m_RvFileName = new SierraJComboBox();
		m_RvFileName.addItemListener(this);
		m_RvFileName.addPopupMenuListener(m_PopListener);
		m_RvFileName.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
			fireRecordEvent(new recordevent(this, 39));
			}
		});

		m_RvName.setLabelFor(m_RvFileName);

		m_vRRectypes = new Vector<String>();
		// Only the range subpanel in the web skin uses combo fields, pre-filled with per-type
		// limits. Every other case uses 8-column text fields.
		if(AppContext.isWebSkin() && m_sCurMode.equals(RANGE_PANEL)) {
			Vector<String> mins = new Vector<String>();
			Vector<String> maxes = new Vector<String>();

                        // Each character of the option value is looked up as one record-type
                        // letter.
                        final String VALID_REC_TYPES =
			    EOFactory.getEOString("primary_recs","bocaipr");

			// getRangeStart and getRangeStop each send a server request, so n letters cost 2n
			// requests while the panel is being built.
			for (char c: VALID_REC_TYPES.toCharArray()) {
                    RecordType rectype = RecordTypeResource.Utils.getRecordType(m_context, String.valueOf(c));
			    mins.add(getRangeStart(rectype));
			    maxes.add(getRangeStop(rectype));
			}
			m_StartText = (rangefield)new rangeboxfield(mins);
			m_StopText = (rangefield)new rangeboxfield(maxes);
		}
		else {
		    m_StartText = (rangefield) new rangetextfield(8);
		    m_StopText = (rangefield)new rangetextfield(8);
		}


		 m_Start.setLabelFor(m_StartText.asComponent());
		 m_Stop.setLabelFor(m_StopText.asComponent());

		// The Go button and Claim All follow showGoButton. setFilter later shows Claim All only
		// for claim Filters.
		m_GoButton = computil.getJButton("Sta&rt", null, true);
		m_GoButton.addActionListener(this);
		m_GoButton.setVisible(showGoButton);

		loginOptions opt = optionscache.getInstance();
		if(opt.getBooleanValue(OptionKey.CLAIM_ALL)){
			m_bShowClaimAll = true;
			m_ClaimAll = computil.getJButton("C&laim All");
			m_ClaimAll.addActionListener(this);
			m_ClaimAll.setVisible(showGoButton);
		}

		m_IndexType = new SierraJComboBox();
		m_IndexType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
			fireRecordEvent(new recordevent(this, 38));
			}
		});

		// Typing a key in the index combo selects through selectionForKey below.
		m_IndexType.setKeySelectionManager(this);

		m_opt = editoptions.sharedInstance();

        // Runs the mode's setup now: the index list is built, the range defaults are fetched from
        // the server and the review list is loaded. m_filter is still null here, so the range uses
        // BIB and reviewSetUp keeps every non-empty file.
        updateRecordTypes(Collections.singleton(RecordType.BIB));
		// doing ranges
		if(AppContext.isWebSkin() && m_sCurMode.equals(RANGE_PANEL)) {
			((rangeboxfield)m_StartText).addActionListener(new ActionListener() {
				// If the start is empty or its letter has no preset, it takes the preset for the
				// stop's letter, or else the first item. The stop is then reset to the preset for
				// the start's letter when it is empty or of another type. For example, start "o"
				// with stop "b9" keeps "o" and swaps the stop to the 'o' preset. The events go out
				// only when validRecNums accepts both values.
				public void actionPerformed(ActionEvent e) {
					rangeboxfield startRB = (rangeboxfield)m_StartText;
					rangeboxfield stopRB = (rangeboxfield)m_StopText;

					String startString = m_StartText.getText();
					String stopString = m_StopText.getText();

					if ((startString.length() < 1) ||
						(startRB.getDefaultValue(startString) == null)) {
						startString = startRB.getDefaultValue(stopString);
						if (startString == null) {
							startString = (String)startRB.getItemAt(0);
						}
						startRB.setText(startString);
					}
					if ((stopString.length() < 1) ||
					(stopString.charAt(0) != startString.charAt(0))){
						stopString = stopRB.getDefaultValue(startString);
						stopRB.setText(stopString);
					}

					if (!validRecNums(startString, stopString)) {
						return;
					}

					fireRecordEvent(new recordevent(this, 37));
					fireAction(milrangepanel.START_CHANGED);
				}
			});
		}
		else {
		    ((rangetextfield)m_StartText).addKeyListener(new KeyAdapter() {
		    // Enter submits (GLOBAL_UPDATE or advanced) or moves focus to the stop field. In range
		    // mode, typing a record-type letter into an empty field fills in that type's server
		    // minimum.
		    public void keyReleased(KeyEvent e){
			updateGoEnabled();

			if (e.getKeyCode() == KeyEvent.VK_ENTER){
				if ( m_filter == Filter.GLOBAL_UPDATE ||
                                     m_sCurMode.equals(AVS_PANEL)) {
				    if (!m_bDisableSearch)
					m_GoButton.doClick();
				} else {
                    // move focus on to the stop field
                    m_StopText.selectAll();
                    m_StopText.asComponent().requestFocus();
				}
		    }

			if ( m_sCurMode.equals(RANGE_PANEL) ) {
			    int slen = 0;
			    // Any caret position past 1, or a caret at 1 whose character is not the key just
			    // typed, returns here. In range mode, START_CHANGED below is therefore reached
			    // only with the caret at 0.
			    if( (slen=m_StartText.getCaretPosition()) >= 1 ) {
				if ( (slen == 1 && m_StartText.getText().charAt(0) != e.getKeyChar()) ||
				     (slen > 1 )){
				    return;
				}

				    try {
                                        // For example, typing "b" into the empty field leaves the
                                        // caret at 1 with text "b", so the type for "b" is looked
                                        // up. The field then shows that type's minimum id with
                                        // everything after the letter selected, so the next
                                        // keystroke overwrites the number.
                                        RecordType rectype = RecordTypeResource.Utils.getRecordType(m_context, slen == 1 ? m_StartText.getText() : m_StartText.getText().substring(0,1));
					m_StartText.setText(getRangeStart(rectype));
					m_StartText.setSelectionStart( 1 );
					m_StartText.setSelectionEnd( m_StartText.getText().length() );
					// The stop field is refilled only when empty or of another record type, so a
					// matching stop the user typed is kept.
					if ( m_StopText.getText().equals("") ||
					     rectype.toString().charAt(0) != m_StopText.getText().charAt(0) ) {
					    m_StopText.setText(getRangeStop(rectype));
					    m_StopText.setSelectionStart( 1 );
					    m_StopText.setSelectionEnd( m_StopText.getText().length() );
					}

					fireRecordEvent(new recordevent(this, 37));
					return;
				    } catch (RecordType.UnknownRecordType urt) {
					// An unknown letter clears the field instead of filling it.
					m_StartText.setText("");
				    }
			    }
			}

		    if (e.getKeyCode() == KeyEvent.VK_ENTER){
				fireAction(START_CHANGED);
			}

            }
		});
		}

		if( AppContext.isWebSkin() && m_sCurMode.equals(RANGE_PANEL)) {
			((rangeboxfield)m_StopText).addActionListener(new ActionListener() {
				// Mirrors the start handler with the roles swapped: the stop is repaired first,
				// then the start is aligned to the stop's letter.
				public void actionPerformed(ActionEvent e) {
					rangeboxfield startRB = (rangeboxfield)m_StartText;
					rangeboxfield stopRB = (rangeboxfield)m_StopText;

					String startString = m_StartText.getText();
					String stopString = m_StopText.getText();

					if ((stopString.length() < 1) ||
						(stopRB.getDefaultValue(stopString) == null)) {
						stopString = stopRB.getDefaultValue(startString);
						if (stopString == null) {
							stopString = (String)stopRB.getItemAt(0);
						}
						stopRB.setText(stopString);
					}
					if ((startString.length() < 1) ||
						(stopString.charAt(0) != startString.charAt(0))){
						startString = startRB.getDefaultValue(stopString);
						startRB.setText(startString);
					}

					if (!validRecNums(startString, stopString)) {
						return;
					}

					fireRecordEvent(new recordevent(this, 37));
					fireAction(milrangepanel.STOP_CHANGED);
				}
			});
		}
		else {
		 ((rangetextfield)m_StopText).addKeyListener(new KeyAdapter() {
		    // Enter moves focus past the stop field. In range mode, typing a record-type letter at
		    // the start of the field fills in that type's server maximum.
		    public void keyReleased(KeyEvent e){
			updateGoEnabled();
			if (e.getKeyCode() == KeyEvent.VK_ENTER){
			    boolqueryeditorGainFocus();
		    }

		    if ( m_sCurMode.equals(RANGE_PANEL) ) {
			char key = e.getKeyChar();
			// Unlike the start handler, a caret past 1 does not return here, so Enter still
			// reaches STOP_CHANGED.
			if ( m_StopText.getCaretPosition() == 1 ) {
			    if ( m_StopText.getText().charAt(0) != key ) {
				return;
			    }
			    try {
                                // Looks up the whole stop text, so only a one-letter field
                                // resolves; anything longer that is not a type name clears the
                                // field.
                                RecordType rectype = RecordTypeResource.Utils.getRecordType(m_context, m_StopText.getText());
				m_StopText.setText(getRangeStop(rectype));
				m_StopText.setSelectionStart( 1 );
				m_StopText.setSelectionEnd( m_StopText.getText().length() );

				if ( m_StartText.getText().equals("") ||
				     rectype.toString().charAt(0) != m_StartText.getText().charAt(0) ) {
				     m_StartText.setText(getRangeStart(rectype));
				     m_StartText.setSelectionStart( 1 );
				     m_StartText.setSelectionEnd( m_StartText.getText().length() );
				}

				fireRecordEvent(new recordevent(this, 37));
				return;

			    } catch (RecordType.UnknownRecordType urt) {
				m_StopText.setText("");
			    }
			}
		    }

		    if (e.getKeyCode() == KeyEvent.VK_ENTER){
			    fireAction(STOP_CHANGED);
			}

		  }
		});
		}

		// Enter on the combo box buttons moves the focus on
		addKeyListenerForEachComponent(m_RvFileName);
		addKeyListenerForEachComponent(m_IndexType);

	    }

	/**
	 * Re-fires any record event it receives with this subpanel as source, keeping the id.
	 */
	public void recordAction(recordevent e){
	    fireRecordEvent(new recordevent(this, e.getID()));
	}

	public Vector<String> get_vRFiles() {
		return m_vRFiles;
	}

        /**
         * Returns null for a non-letter or an unknown type. The second case is logged to standard
         * error.
         */
        private RecordType getRecordType(char c) {
            if (!Character.isLetter(c))
                return null;

            RecordType rectype = null;
            try {
                rectype = RecordTypeResource.Utils.getRecordType(m_context, String.valueOf(c));
            }
            catch (RecordType.UnknownRecordType e) {
                System.err.println("milrangesubpanel couldn't find record type: " + e);
            }

            return rectype;
        }


    	private void addKeyListenerForEachComponent(JComboBox jcb){
    		Component[] comps = jcb.getComponents();
    		for(int i = 0; i < comps.length; i ++ ){
    			if(comps[i] instanceof JButton){
    		    	 comps[i].addKeyListener(this);
    			}
    		}

    	}

    	/**
    	 * Prints to standard output on every key release and acts only on Enter.
    	 */
    	public void keyReleased(KeyEvent e) {

                System.out.println("key released");
    		if (e.getKeyCode() == KeyEvent.VK_ENTER){
    			processKeyEvent();
    		}
        }

    	public void keyTyped(KeyEvent e){}
    	public void keyPressed(KeyEvent e){}

        /**
         * Enter on a combo's arrow button moves on: past the review combo in review mode, into the
         * start field in index mode.
         */
        private void processKeyEvent(){
        if ( m_sCurMode.compareTo(REVIEW_PANEL) == 0 )
    		{
    	    	boolqueryeditorGainFocus();

    		} else if ( m_sCurMode.compareTo(INDEX_PANEL) == 0 )
    		{
                // move focus on to the start field
                m_StartText.selectAll();
                m_StartText.asComponent().requestFocus();
    		}
        }

            /**
             * Moves focus to the component after the review combo's arrow button in review mode,
             * or after the stop field in range and index modes. Other modes do nothing.
             */
            private void boolqueryeditorGainFocus(){

    		if ( m_sCurMode.compareTo(REVIEW_PANEL) == 0 )
    		{
    			FocusManager focusManager = FocusManager.getCurrentManager();
    			Component[] comps = m_RvFileName.getComponents();
    			for(int i = 0; i < comps.length; i ++ ){
    				if(comps[i] instanceof JButton){
    					focusManager.focusNextComponent(comps[i]);
    				}
    			}
    		} else if ( m_sCurMode.compareTo(RANGE_PANEL) == 0 ||
                            m_sCurMode.compareTo(INDEX_PANEL) == 0 )
    		{
    			FocusManager focusManager = FocusManager.getCurrentManager();
    			focusManager.focusNextComponent(m_StopText.asComponent());
    		}
    	    }

	/**
	 * Passes a copy because updateRecordTypes clears m_Rectypes before adding from its argument.
	 * Passing m_Rectypes itself would leave it empty.
	 */
	public void updateRecordTypes() {
            updateRecordTypes(new Vector(m_Rectypes));
	}

        public void updateRecordTypes(Collection<RecordType> rectypes) {
            m_UpdateRectypes.clear();
            m_UpdateRectypes.addAll(rectypes);
            // In index mode, a set with CHECKIN, ITEM or ORDER but no BIB gets BIB put first, but
            // only in the list given to fillIndexTypes. For example, {ITEM} lists index types for
            // [BIB, ITEM], while m_Rectypes stays {ITEM}.
            if( m_sCurMode.compareTo(INDEX_PANEL) == 0 ) {
                if( (rectypes.contains(RecordType.CHECKIN)
                     || rectypes.contains(RecordType.ITEM)
                     || rectypes.contains(RecordType.ORDER)) && !rectypes.contains(RecordType.BIB)) {
                    Collection<RecordType> c = new Vector<RecordType>(rectypes.size()+1);
                    c.add(RecordType.BIB);
                    c.addAll(rectypes);
                    fillIndexTypes(c);
                }
                else {
                    fillIndexTypes(rectypes);
                }
            }

            // Range mode then fetches defaults for the first type, and review mode reloads its
            // file list filtered by these types.
            m_Rectypes.clear();
            m_Rectypes.addAll(rectypes);
            if ( m_sCurMode.equals(RANGE_PANEL) ) {
                // fetch the default range for the first record type
                getRangeStrs();
            }
            if ( m_sCurMode.equals(REVIEW_PANEL) ) {
                reviewSetUp();
            }

            updateGoEnabled();
	}

	/**
	 * Claim All shows only for CLAIMABLE and ACQUISITION_CLAIMABLE, and only when Go is visible.
	 * GLOBAL_UPDATE relabels Go as Search.
	 */
	public void setFilter(Filter filter) {
	    if (m_ClaimAll != null) {
		m_ClaimAll.setVisible(m_GoButton.isVisible() &&
				      Filter.existsIn(filter, Filter.CLAIMABLE,
                          Filter.ACQUISITION_CLAIMABLE));
	    }

	    if (filter == Filter.GLOBAL_UPDATE) {
		m_GoButton.setText(milstring.getInstance().getString("Search"));
		m_GoButton.setToolTipText(milstring.getInstance().getString("Search"));
		m_GoButton.setMnemonic('r');
	    }
	    // Switching to or from ADD_ORDER repacks, because pack adds or leaves out Next and
	    // Previous. m_filter is set before pack because pack reads it.
	    if (filter == Filter.ADD_ORDER || m_filter == Filter.ADD_ORDER) {
		m_filter = filter;
		pack();
	    }
	    else if (m_sCurMode.equals(RANGE_PANEL) && (filter == Filter.BOOL
                                                    || m_filter == Filter.BOOL) && login.instance().isScoped()) {
                m_filter = filter;
                if (m_filter == Filter.BOOL) {
                    // "a" offers the scope checkbox, "y" always scopes without one, and any other
                    // value does neither.
                    String scopeDuringRange =
                        EOFactory.getEO("scope_during_range", "c","n");

                    m_scopeRange =
                        scopeDuringRange.equals("a") ?
                        computil.getJCheckbox("&Use scoped range") : null;
                    m_bForceScopedRange = scopeDuringRange.equals("y");
                }
                else {
                    m_scopeRange = null;
                    m_bForceScopedRange = false;
                }
                pack();
            }
	    else {
		m_filter = filter;
	    }
	}

	public Filter getFilter() { return m_filter; }

	/**
	 * Stores the types and, in advanced mode, stops there.
	 */
	public void setRecordTypes(Collection<RecordType> rectypes) {
            m_Rectypes.clear();
            m_Rectypes.addAll(rectypes);

            if (m_sCurMode.equals(AVS_PANEL)) {
                return;
            }
            // Range mode fills both fields from the valid range of the first type.
            // updateRecordTypes, called last, then runs getRangeStrs and writes both fields again
            // from the server.
            if ((m_sCurMode.equals(RANGE_PANEL)) && m_Rectypes.size() > 0) {
                RecordType rectype = m_Rectypes.get(0);
                RecordID[] range
                    = RecordID.Utils.getValidRange(m_context, rectype);
                if( range != null ) {
                    m_StartText.setText(range[0].getName());
                    m_StopText.setText(range[1].getName());
                }
            }

            updateRecordTypes(rectypes);
        }

	public void clearTextFields() {
	    m_StartText.setText("");
	    m_StopText.setText("");
	}


	public boolean quit(){
	    return true;
	}

	/**
	    Maps a <code>Filter</code> to the range function name sent
	    to the server.
	*/
	private String filterToRangeFunciton(Filter filter) {
	    // in the default case, just use the function returned by
	    // getFilterName
	    if (Filter.existsIn(filter, Filter.BINDABLE, Filter.CLAIMABLE,
                    Filter.ACQUISITION_CLAIMABLE, Filter.RAPID_UPDATE,
                    Filter.ADD_ORDER)) {
		// For example, CLAIMABLE gives "claim" and ADD_ORDER gives its null name from this branch.
		// GLOBAL_UPDATE and a null Filter fall to the next branch and give "none".
		return filter.getFilterName();
	    } else {
		return (filter != null && filter.getFilterName() != null) ?
            filter.getFilterName() :
            "none";
	    }
	}

	/**
	 * Focus goes to the Go button, not the inputs. The outer panel's key actions focus the inputs
	 * instead.
	 */
	public void requestFocus() {
	    m_GoButton.requestFocus();
	}

	/**
	 * Advanced mode needs a start value. Index and range modes need start and stop, or start alone
	 * under GLOBAL_UPDATE. Review mode needs an enabled file combo. Every mode also needs the
	 * outer flag, this panel enabled and a non-empty m_UpdateRectypes.
	 */
	private void updateGoEnabled() {
	    boolean bUpdateGo = false;
	    if (m_sCurMode.equals(AVS_PANEL)){
		if (m_StartText.getText().length() > 0) {
		    bUpdateGo = true;
		}
	    } else if (m_sCurMode.equals(INDEX_PANEL) ||
		       m_sCurMode.equals(RANGE_PANEL))
	    {
		if (m_filter == Filter.GLOBAL_UPDATE){
		    if (m_StartText.getText().length() > 0) {
			bUpdateGo = true;
		    }
		} else if (m_StartText.getText().length() > 0 && m_StopText.getText().length() > 0) {
		    bUpdateGo = true;
		}
	    } else if (m_sCurMode.equals(REVIEW_PANEL)){
		bUpdateGo = m_RvFileName.isEnabled();
	    }
	    // For example, an index search under GLOBAL_UPDATE with start "smith" and an empty stop
	    // enables Go, provided the other conditions hold.
	    m_GoButton.setEnabled(m_bEnableGoButton && isEnabled() && bUpdateGo
                              && m_UpdateRectypes.size() > 0);

	    if (m_ClaimAll != null && m_bShowClaimAll) {
		m_ClaimAll.setEnabled(m_GoButton.isEnabled());
	    }
	}
	public void setEnabled(boolean bEnabled){
	    // call the default functionality
	    super.setEnabled(bEnabled);
	    // enable or disable the sub items as needed
	    m_StartText.setEnabled(bEnabled);
	    m_StopText.setEnabled(bEnabled);
	    if (m_scopeRange != null)
		m_scopeRange.setEnabled(bEnabled);


	    // The review combo stays disabled while it has no items, even when the panel is enabled.
	    m_RvFileName.setEnabled(bEnabled && m_RvFileName.getItemCount() > 0);
	    m_IndexType.setEnabled(bEnabled);
	    updateGoEnabled();

	}
	public void setLabelsEnabled(boolean bEnabled) {
	    if (m_Start != null)
		m_Start.setEnabled(bEnabled);
	    if (m_Stop != null)
		m_Stop.setEnabled(bEnabled);
	    if (m_RvName != null)
		m_RvName.setEnabled(bEnabled);
	}
	public void enableObject() { setEnabled(true); }
	public void disableObject() { setEnabled(false); }

	/**
	 * Takes the first letter of the identifier stored for the selected file. It returns null
	 * outside review mode or with no selection.
	 */
	public RecordType getReviewRecordType() {
	    if( m_sCurMode.equals(REVIEW_PANEL) ) {
                int nIndex = m_RvFileName.getSelectedIndex();
                if (nIndex >= 0) {
                    String s = m_vRRectypes.elementAt(nIndex);
                    return getRecordType(s.charAt(0));
                }
            }

            return null;
	}
	/**
	 * Requires non-empty start text; the record type comes from its first character.
	 */
	public RecordType getRangeRecordType(){
	    char c = m_StartText.getText().charAt(0);
	    return getRecordType(c);
	}

	/**
	 * Keeps files that hold records and are not still being built.
	 */
	private final Predicate<ReviewFile> areNonEmptyFiles = new Predicate<ReviewFile>() {
		public boolean apply(ReviewFile file) {
		return file.size() > 0 && file.status() != ReviewFile.Status.IN_PROGRESS;
		}
	    };

	/**
	 * Skips reloading while the mode combo is disabled and a list already exists; recordAction
	 * disables that combo when a run starts, so a run keeps its file list. Otherwise it clears the
	 * four parallel stores together and rebuilds them from the review file service.
	 */
	private void reviewSetUp(){
	    if (!m_FilterTypes.isEnabled()
		&& m_vRFiles != null && !m_vRFiles.isEmpty()) {
		return;
	    }

	    m_vRFiles.clear();
	    m_vRNumRecs.clear();
	    m_RvFileName.removeAllItems();
	    m_vRRectypes.removeAllElements();
	    m_RvFileName.setSelectedIndex(-1);

	    for (ReviewFile file:
		 ReviewFileServiceMethods.allFilesThat(areNonEmptyFiles)) {

		// The file's record type, or null when it has none, converted to a RecordType.
		RecordType storeType =
		    RecordBridge.convertRecord2Type(
			file.recordType().orNull());

                // Under the listed Filters, files whose type is not among m_Rectypes are skipped.
                // With a null m_filter nothing is skipped.
                if( m_filter != null && (m_filter == Filter.RAPID_UPDATE
				       || m_filter == Filter.GLOBAL_UPDATE
				       || m_filter == Filter.ADD_ORDER
                                       || m_filter == Filter.TEXT_TO_HOLD
				       || m_filter == Filter.FOREIGN_EXCHANGE
				       || m_filter == Filter.CHANGE_ESTIMATED_PRICE
				       || m_filter == Filter.VENDOR_STAT
				       || m_filter == Filter.FISCAL_CLOSE
                                       || m_filter == Filter.CIRC_NOTICES
				       || m_filter == Filter.DELETE_RECS
				       || m_filter == Filter.GLOBAL_PURGE_CHARGES)
                    && !m_Rectypes.contains(storeType)) {
                            continue;
		}

		// review file names, e.g. "bib05"
		m_vRFiles.add(String.format("bib%02d", file.id()));
		m_vRNumRecs.add(String.valueOf(file.size()));
		m_vRRectypes.add(storeType.getIdentifier());
		// Display text is id, name, count and type. For example, id 5 named "new" with 12 records
		// shows "5. new (12) (...)" with the type's display name last. The stored name is "bib05",
		// and a three-digit id gives "bib123".
		m_RvFileName.addItem(String.format("%d. %s (%d) (%s)",
						   file.id(), file.name().or(""),
						   file.size(),
                            storeType.getDisplay()));
	    }

	    // With files present, the first is selected, except under RAPID_UPDATE, GLOBAL_UPDATE and
	    // DELETE_RECS in the outer Filter, where nothing is selected. Selecting fires the combo's
	    // item listeners.
	    if( m_vRFiles.size() == 0) {
		m_RvFileName.setEnabled(false);
	    } else {
		m_RvFileName.setEnabled(isEnabled());
		m_RvFileName.setSelectedIndex((Filter.existsIn(m_function, Filter.RAPID_UPDATE,Filter.GLOBAL_UPDATE, Filter.DELETE_RECS)) ? -1 : 0);
	    }
	}

	/**
	 * Lays the mode's widgets out left to right in one GridBag row, with x counting columns. The
	 * Go button and Claim All always come last.
	 */
	public void pack(){
	    iiipanel range_p = this;

	    // make sure we are empty before we do this
	    range_p.removeAll();

	    // layout will depend on what panel we are displaying
	    int x = 0;

	    range_p.setLayout(new GridBagLayout());

	    if( m_sCurMode.compareTo(RANGE_PANEL) == 0 ){
		range_p.add(m_Start, new iiigbc(x++, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE));
		range_p.add(m_StartText.asComponent(), new iiigbc(x++, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
		range_p.add(m_Stop, new iiigbc(x++, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE));
		range_p.add(m_StopText.asComponent(), new iiigbc(x++, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
		// The scope checkbox goes on a second row, right-aligned under the four range columns.
		if (m_scopeRange != null)
		    range_p.add(m_scopeRange,
				new iiigbc(0, 1, 4, 1, 0.0, 0.0,
                        GridBagConstraints
                        .EAST,
					   GridBagConstraints.NONE));

	    } else if( m_sCurMode.compareTo(INDEX_PANEL) == 0 ){
		// Dropdown key of search
		 range_p.add(m_IndexType, new iiigbc(x++, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE));
		 range_p.add(m_StartText.asComponent(), new iiigbc(x++,0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
		if(m_filter != Filter.GLOBAL_UPDATE){ // GLOBAL_UPDATES do not have a stop value
		    range_p.add(computil.getJLabelFor("to", m_StopText.asComponent()),
				new iiigbc(x++,0, GridBagConstraints.CENTER, GridBagConstraints.BOTH));
		    range_p.add(m_StopText.asComponent(), new iiigbc(x++,0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
		}
	    } else if( m_sCurMode.compareTo(REVIEW_PANEL) == 0 ){
		 range_p.add(m_RvName, new iiigbc(x++,0,  GridBagConstraints.CENTER, GridBagConstraints.NONE));
		// A fixed preferred size, so long file descriptions do not resize the row.
		m_RvFileName.setPreferredSize(new Dimension(330,30));
                 range_p.add(m_RvFileName, new iiigbc(x++ ,0,  GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
	    } else if(m_sCurMode.compareTo(AVS_PANEL) == 0 ){
		 range_p.add(m_StartText.asComponent(), new iiigbc(x++, 0, 1, 1, 0.02, 0.0,
                        GridBagConstraints.LINE_START,
							  GridBagConstraints.HORIZONTAL));
	    }

		// Next and Previous are created once and reused on later packs, and start disabled until
		// the outer panel enables them.
		if(m_filter == Filter.ADD_ORDER ){
			if(m_Next == null) {
				m_Next = computil.getJButton("Next");
				m_Prev = computil.getJButton("Previous");
				m_Next.addActionListener(this);
				m_Prev.addActionListener(this);
			}
			range_p.add( m_Next, new iiigbc(x++,0,  GridBagConstraints.CENTER, GridBagConstraints.NONE), false );
			range_p.add( m_Prev, new iiigbc(x++,0,  GridBagConstraints.CENTER, GridBagConstraints.NONE), false );
			setNextEnabled(false);
			setPreviousEnabled(false);
		}

		range_p.add(m_GoButton, new iiigbc(x++, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE), false);
		if (m_ClaimAll != null && m_bShowClaimAll) {
		    range_p.add(m_ClaimAll, new iiigbc(x++, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE), false);
		}
	}

        /**
         * A blocking request through m_context for the type's lowest and highest record ids. The
         * acquisition types (invoice, order, checkin, license, vendor) also send the current
         * user's accounting unit.
         */
        private Response sendRangeInitRequest(RecordType rectype) {
            Request req = new Request("milstd_range_init");
            req.put("rectype", rectype.toString());

            if (rectype == RecordType.INVOICE
                || rectype == RecordType.ORDER
                || rectype == RecordType.CHECKIN
				|| rectype == RecordType.LICENSE
				|| rectype == RecordType.VENDOR) {

            req.put("acctunit", user.getCurrentUser().getAcctunit());
            }

            return m_context.sendRequest(req);
        }

        /**
         * Picks ORDER for ACQUISITION_CLAIMABLE, BIB for ADMIN_STATISTICS, and otherwise the first
         * stored type. It does nothing when none is stored.
         */
        private void getRangeStrs() {
            Response response;
            if (getFilter() == Filter.ACQUISITION_CLAIMABLE) {
                response = sendRangeInitRequest(RecordType.ORDER);
            } else if(getFilter() == Filter.ADMIN_STATISTICS) {
                response = sendRangeInitRequest(RecordType.BIB);
            } else {
                if (m_Rectypes.size() == 0) {
                    return;
                }

                RecordType rectype = m_Rectypes.get(0);
                response = sendRangeInitRequest(rectype);
            }

            // Missing keys come back as "", which createID rejects, so the start field then shows
            // the retry message.
            String start = response.getString("recmin", "");
            String stop = response.getString("recmax", "");

            RecordID rStart, rStop;
            try {
                rStart = RecordID.Utils.createID(m_context, start);
                rStop = RecordID.Utils.createID(m_context, stop);

                m_StartText.setText(rStart.getName());
                if (m_function == Filter.CIRC_NOTICES || m_function == Filter.GLOBAL_PURGE_CHARGES) {
                    // show as a generic upper limit of record numbers,
                    // taking only the rectype and discarding the number.
                    // So, if the reported highest record id = b144272a, show the
                    // range as "b*"
                    m_StopText.setText(rStop.getRecordType().toString() + "*");
                } else {
                    m_StopText.setText(rStop.getName());
                }
            }
            catch (RecordID.ParseException e) {
                m_StartText.setText("server query failed. Please retry");
            }
            catch (IllegalStateException e) {
                m_StartText.setText("server query failed. Please retry");
            }
    }

        /**
         * One server request per call. It returns "" when the reply cannot be turned into a record
         * id.
         */
        private String getRangeStart(RecordType rectype) {
            Response response = sendRangeInitRequest(rectype);

            String start = response.getString("recmin", "");

            RecordID startID;
            try {
                startID = RecordID.Utils.createID(m_context, start);
            }
            catch (RecordID.ParseException e) {
                return "";
            }
            catch (IllegalStateException e) {
                return "";
            }
            return startID.getName();
        }


        private String getRangeStop(RecordType rectype) {
            Response response = sendRangeInitRequest(rectype);

            String stop = response.getString("recmax", "");

            RecordID stopID;
            try {
                stopID = RecordID.Utils.createID(m_context, stop);
            }
            catch (RecordID.ParseException e) {
                return "";
            }
            catch (IllegalStateException e) {
                return "";
            }
            return stopID.getName();
        }


    /**
     * Rebuilds the index list from the record types and then drops unwanted tags.
     */
    private void fillIndexTypes(Collection<RecordType> rectypes){
		m_IndexType.removeAllItems();

		// fill the index type list with the record type
		m_vSearchNames = ili.rectypeToSingularName( rectypes );
		m_vSearchTags = ili.rectypeToTag( rectypes );

        // Drops tags that start with an uppercase letter, and the "." tag when range indexes are
        // not allowed. The i-- after a removal re-checks the element that moved into slot i. For
        // example, tags ["a", "B", "."] with ranges allowed become ["a", "."].
        for(int i = 0; i < m_vSearchNames.size(); ++i ){
            if( Character.isUpperCase(((String)m_vSearchTags.elementAt(i)).charAt(0))
                || (!m_bAllowRangeIndex && ((String)m_vSearchTags.elementAt(i)).charAt(0) == '.')) {
		m_vSearchTags.removeElementAt(i);
		m_vSearchNames.removeElementAt(i--);
            }
        }

		// Each item reads as the name, two spaces and the tag in parentheses, and shares its index
		// with both lists.
		for(int i = 0; i < m_vSearchNames.size(); ++i ){
			m_IndexType.addItem( (String)m_vSearchNames.elementAt(i) +
					     "  (" + (String)m_vSearchTags.elementAt(i) + ")" );
		}
	}

	/**
	 * In the web skin, the browser key is translated and lowercased first. It returns the index of
	 * the first tag whose first character equals the key, either as written or lowercased, or -1.
	 * For example, with tags ["a", "t"], 't' selects 1.
	 */
	public int selectionForKey(char aKey, ComboBoxModel aModel) {
	    // make our implementation case-insensitive
	    if (AppContext.isWebSkin()) {
	        aKey = AppContext.translateBrowserKey(aKey);
        aKey = Character.toLowerCase(aKey);
	    }
	    for( int i =0; i < m_vSearchTags.size(); i ++) {
		char code = ((String)m_vSearchTags.elementAt(i)).charAt(0);
		if ( aKey == code || aKey == ((String)m_vSearchTags.elementAt(i)).toLowerCase().charAt(0) ) {
		    return i;
		}
	    }
	    return -1;
	}

	/**
	 * s1 must be non-empty and parse as a record id. s2 may be empty; if given, it must parse and
	 * share s1's type letter. Under CIRC_NOTICES and GLOBAL_PURGE_CHARGES, both numbers must also
	 * lie inside the server's valid range for s1's type.
	 */
	protected boolean validRecNums(String s1, String s2) {

	    if (s1.length() == 0) {
		return false;
	    }

            RecordID id1 = null;
            RecordID id2 = null;
            try {
                id1 = RecordID.Utils.createID(m_context, s1, true, true);
            }
            catch (RecordID.ParseException e) {
                return false;
            }

	    // The last character is the check digit. An 'a' skips both tests. Otherwise it must equal
	    // the computed check digit, and the length minus 2 (type letter and check digit) must
	    // equal the number of digits in the record number. For example, in "b1234567x", 9 - 2 = 7
	    // matches the seven digits of 1234567.
	    char cDigit = s1.charAt(s1.length() - 1);
            if (cDigit != 'a'
                && (id1.getCheckDigit() != cDigit
                    || s1.length() - 2
                    != new Integer(id1.getRecordNumber()).toString().length())) {
                return false;
            }

	    if (s2.length() > 0) {
		if(s1.charAt(0) != s2.charAt(0)) {
		    return false;
		}
                try {
                    id2 = RecordID.Utils.createID(m_context, s2, true, true);
                }
                catch (RecordID.ParseException e) {
                    return false;
                }

                cDigit = s2.charAt(s2.length() - 1);
                if (cDigit != 'a'
                    && (id2.getCheckDigit() != cDigit
                        || s2.length() - 2
                        != new Integer(id2.getRecordNumber()).toString().length())) {
                    return false;
                }
	    }

	    if (m_filter == Filter.CIRC_NOTICES ||
            m_filter == Filter.GLOBAL_PURGE_CHARGES) {
                RecordID[] range = null;
                try {
                    range = RecordID.Utils.getValidRange(m_context, id1.getRecordType());
                }
                catch (RecordID.ParseException e){
                    return false;
                }

                RecordID startID = range[0];
                RecordID endID   = range[1];

		if( (id1.getRecordNumber() < startID.getRecordNumber()) || (id1.getRecordNumber() > endID.getRecordNumber()) ) {
		    return false;
		}

		if( id2 != null ) {
		    if( (id2.getRecordNumber() < startID.getRecordNumber()) || (id2.getRecordNumber() > endID.getRecordNumber()) ) {
			return false;
		    }
		}
	    }

	    return true;
	}
	public String getRangeStart(){
		return m_StartText.getText();
	}
	public String getRangeStop(){
		return m_StopText.getText();
	}

	/**
	 * Parses the count stored for the selected file. It returns -1 when none is selected.
	 */
	public int getReviewTotal() {
		int ind = m_RvFileName.getSelectedIndex();
		if( ind < 0 ){
			return -1;
		}
		String cnt = m_vRNumRecs.elementAt(ind);

		return Integer.parseInt(cnt);
	}

	/**
	 * Selects the start text so that typing replaces it, and so does the index field reached
	 * through processKeyEvent.
	 */
	public void rangePanelKeyAction() {
	    m_StartText.selectAll();
	    m_StartText.asComponent().requestFocus();
	}

	public void reviewPanelKeyAction() {
	    m_RvFileName.requestFocus();
	}

	public void indexPanelKeyAction() {
	    m_IndexType.requestFocus();
	}

	/**
	 *sets the next button enabled
	 */
	public void setNextEnabled(boolean bValue){
	    if(m_Next!= null)
		m_Next.setEnabled(bValue);
	}
	/**
	 *sets the previous button enabled
	 */
	public void setPreviousEnabled(boolean bValue){
	    if(m_Prev!= null)
		m_Prev.setEnabled(bValue);
	}

	/**
	 * Reads the text typed into a combo field's editor, even before it becomes the selected item.
	 * It returns null for text fields or a combo without an editor.
	 */
	private String retrieveEditedText(rangefield field) {
		String result = null;
		if (field instanceof rangeboxfield) {
			if (((rangeboxfield)field).getEditor() == null) {
				// not editing
				return result;
			}
			Component textEditor = ((rangeboxfield)field).getEditor().getEditorComponent();
			if (textEditor instanceof JTextComponent) {
				JTextComponent textEditorComponendt = (JTextComponent)textEditor;
				result = textEditorComponendt.getText();
			}
		}
		return result;
	}
	/**
	 * Builds the string that the outer setRangeStr reads back. The advanced mode gives "X" plus
	 * the lowercased start, the range mode a plain or "S"-scoped record range, the review mode "R"
	 * plus the file name, and the index mode either "I" plus tag, start, comma, tag and end, or a
	 * bare range for the "." tag.
	 */
	public String getRangeStr(){
	    String sRangeStr = "";
		String start = "";
		String end   = "";
	    if (m_sCurMode.equals(AVS_PANEL)){
		sRangeStr = "X" + m_StartText.getText().toLowerCase();
	    } else if (m_sCurMode.equals(RANGE_PANEL)) {
		if ( getFilter() == Filter.ACQUISITION_CLAIMABLE ) {
                    m_Rectypes.clear();
		    m_Rectypes.add(RecordType.ORDER);
		}
		// The web-skin branch reads raw editor text, without lowercasing or trimming.
		if(AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
			start = retrieveEditedText(m_StartText);
			end = retrieveEditedText(m_StopText);
		}
		else{
			start = m_StartText.getText().toLowerCase().trim();
			end = m_StopText.getText().toLowerCase().trim();
		}

	       // A stop of just the start's letter and "*" (such as "b*") means no upper limit and
	       // becomes empty.
	       if (end.length() == 2 && end.endsWith("*") && start.length() > 0 &&
		    end.charAt(0) == start.charAt(0)) {
		    end = "";
		}

		if (!validRecNums(start, end)) {
		    milmsgbox msg = new milmsgbox("Range Error");
		    msg.addMessage("Invalid record number(s).");
		    msg.showDialog(getParent());
		    msg = null;
		    return "";
		}


		// Drops the check digit from the start, and the type letter and check digit from the stop.
		// For example, "b1000001a" and "b1999999a" give "b1000001-1999999", and an empty stop
		// gives "b1000001-".
		start = start.substring(0, start.length() - 1);
		if (end.length() > 1) {
		    end = end.substring(1, end.length() - 1);
		}

		// only add a string if different than store search
		// AND the user really wants a scoped range
		if (!m_bForceScopedRange &&
		    (m_scopeRange == null || !m_scopeRange.isSelected())) {
		    // Scoped forms are "S", the scope menu line, "-" and then the range, such as
		    // "S3-b1000001-1999999". Without a menu it is "S" directly followed by the range.
		    // setRangeStr accepts both forms.
		    sRangeStr = start + "-" + end;
		} else {
		    ScopeMenu userScopeMenu =
		      user.getIIIUserManager().
		      getUserScopeMenu(AppContext.getAppContext().getLogin());
		    if (userScopeMenu != null) {
			sRangeStr = "S" + userScopeMenu.getLineNumber() + "-" +
			    start + "-" + end;
		    } else {
                        System.err.println("Unable to retrieve scope for '" +
                               AppContext.getAppContext().getLogin() +
                               "' - scoped search not used!");
			sRangeStr = "S" + start + "-" + end;
		    }

		}
	    } else if (m_sCurMode.equals(REVIEW_PANEL)){
			int ind = m_RvFileName.getSelectedIndex();
			if (ind >= 0) {
				// The stored name is "bib" followed by the id, so substring(3) recovers it; for
				// example, "bib05" gives 5. With no selection the result is just "R".
				int id = Integer.parseInt(m_vRFiles.get(ind).substring(3));
				ReviewFile file =
					ReviewFileServiceMethods.fileForId(id).get();
				setSorterSpec(file.sortDefinition().orNull());
				start = m_vRFiles.get(ind);
			}
			sRangeStr = "R"+start;
	    } else if (m_sCurMode.equals(INDEX_PANEL)){
                       	start = m_StartText.getText();
                        end = m_StopText.getText();

			int ind = m_IndexType.getSelectedIndex();
			if( ind < 0 ){
			    sRangeStr = "";
			    return sRangeStr;
			}
			String tag = (String)m_vSearchTags.get(ind);

			// "." strings carry no "I" prefix, so the outer setRangeStr sends them to the range
			// subpanel. Under GLOBAL_UPDATE the start text is sent whole after the dot.
			if (tag.equals(".")) {

			    if ( m_filter == Filter.GLOBAL_UPDATE ) { // GLOBAL_UPDATES have no tag nor to argument
				sRangeStr = "." + start;
			    } else {

				if (start.length() > 0) {
				    start = start.substring(0, start.length() - 1);
				}
				if (end.length() > 0) {
				    end = end.substring(1, end.length() - 1);
				}
				sRangeStr = start + "-" + end;
			    }
			} else {
			    StringBuffer buf = new StringBuffer();
			    buf.append("I");
			    buf.append(tag);

			    // Commas become spaces because setRangeStr splits start from end at the first
			    // comma. For example, tag "t", start "smith, j" and end "smyth" give "Itsmith
			    // j,tsmyth".
			    buf.append(start.
				       replaceAll(",", " "));
			    if (m_filter != Filter.GLOBAL_UPDATE){
				buf.append(",");
				buf.append(tag);

				buf.append(end.
					   replaceAll(",", " "));
			    }
			    sRangeStr = buf.toString();
			}
	    }
	    return sRangeStr;

	}		// end of getRangeStr()

	/** if this is the INDEX_PANEL, return the selected search tag
	 *  otherwise return null
	 */
	public String getIndexSearchTag() {
	    if (m_sCurMode.equals(INDEX_PANEL) &&
		m_IndexType.getSelectedIndex() >= 0) {
		return (String) m_vSearchTags.elementAt
		    (m_IndexType.getSelectedIndex());
	    } else {
		return null;
	    }
	}
	/**
	 *if this is the INDEX_PANEL, return the selected search name
	 *otherwise return an empty string
	 */
	public String getSearchName(){
	    if (m_sCurMode.equals(INDEX_PANEL)){
		int ind = m_IndexType.getSelectedIndex();
		if( ind >= 0 ){
		    return (String)m_vSearchNames.elementAt(ind);
		}
	    }
	    return "";
	}


	/**
	 * Receives the string with the outer mode prefix removed; range mode gets it whole, including
	 * any "S" scope.
	 */
	public void setRangeStr(String sRange){

	    if (m_sCurMode.equals(AVS_PANEL)){
		m_StartText.setText(sRange);

	    } else if (m_sCurMode.equals(RANGE_PANEL)) {
		boolean isScoped = false;
		String s = sRange;
		// A letter after "S" marks the form without a line number. Otherwise everything up to the
		// first "-" (the line number) is dropped. Either way the scope checkbox, when shown, is
		// ticked.
		if (s.charAt(0) == 'S') {
		    // scoped string
		    if (Character.isLetter(s.charAt(1))) {
			s = s.substring(1);
			// old-style search without menu line number
		    } else {
			// search with menu line number
			s = s.substring(s.indexOf('-') + 1);
		    }
		    isScoped = true;
		}

		if (m_scopeRange != null) {
		    m_scopeRange.setSelected(isScoped);
		}

		String sRectype = s.substring(0, 1);
		int i;
		String sStart, sEnd;
		// A "-" at position 0 or absent means no stop. The stop then shows the type letter with
		// "*", as in "b*".
		if ((i = s.indexOf("-")) <= 0) {
		    sStart = s;
		    sEnd = "";
		} else {
		    sStart = s.substring(0, i);
		    sEnd = s.substring(i + 1);
		}
		RecordID startID = null;
		RecordID endID = null;

                // The stop part lacks its type letter, so the start's letter is put back. For
                // example, "b1000001-1999999" gives start "b1000001" and stop "b1999999".
                startID = RecordID.Utils.createID(m_context, sStart);
                if (sEnd.length() > 0) {
                    endID = RecordID.Utils.createID(m_context, sRectype + sEnd);
                }
		m_StartText.setText(startID.getName());
		m_StopText.setText(endID!=null?endID.getName():sRectype + "*" );

	    } else if (m_sCurMode.equals(REVIEW_PANEL)){
		// A name that is not in the list gives -1, which clears the selection.
		m_RvFileName.setSelectedIndex(m_vRFiles.indexOf(sRange));
	    } else if (m_sCurMode.equals(INDEX_PANEL)){
		// The first character is taken as the tag, so only one-character tags are reselected. The
		// stop skips the comma and its repeated tag. For example, "tsmith  j,tsmyth" gives tag
		// "t", start "smith  j" and stop "smyth".
		String sTag = sRange.substring(0,1);
		String sEnd = "";
		String sStart;
		int i;
		if( (i=sRange.indexOf(",")) < 0){
		    sStart = sRange.substring(1);
		} else if( i == 0 ){
		    sStart = sRange.substring(2);
		}
		else {
		    sStart = sRange.substring(1,i);
		    sEnd = sRange.substring(i+2);
		}
		m_StartText.setText(sStart);
		m_StopText.setText(sEnd);

		m_IndexType.setSelectedIndex(m_vSearchTags.indexOf(sTag));

	    }
	}

	// for setting the range string of the review file
	public void setRangeStrRFile(int iIndex){
		m_RvFileName.setSelectedIndex(iIndex);
	}

	// for returning the selected review file name
	public String getRangeStrRFileName(){
		return (String)m_RvFileName.getSelectedItem();
	}

	/**
	 * Sends the chosen range to the server through milstdRangeSetState, showing a dialog and
	 * returning false when anything is rejected. Range and review modes also reset m_Rectypes from
	 * the input. Type is "." plus the first record type for record ranges, "review" for review
	 * files and "index" for index searches.
	 */
	protected boolean queryServerRange() {
	    String begin = "";
	    String end = "";
	    String type = "";
	    String mode = m_sCurMode;

	    if(m_sCurMode.compareTo(AVS_PANEL) == 0 ){
		begin = m_StartText.getText().toLowerCase();
	    }
	    if(m_sCurMode.compareTo(RANGE_PANEL) == 0){

		begin = m_StartText.getText().toLowerCase();
		end = m_StopText.getText().toLowerCase();
		// The start letter's type, or ORDER under ACQUISITION_CLAIMABLE, becomes the only stored
		// type.
		RecordType rectype = getRecordType( m_StartText.getText().charAt(0) );
		if( rectype != null ) {
                    m_Rectypes.clear();
                    m_Rectypes.add(rectype);
		}
		if ( getFilter() == Filter.ACQUISITION_CLAIMABLE ) {
                    m_Rectypes.clear();
		    m_Rectypes.add(RecordType.ORDER);
		}
		type = ".";
		if (m_Rectypes.size() > 0) {
		    type += (RecordType) m_Rectypes.get(0);
		}

		// As in getRangeStr, a bare "b*" style stop means no upper limit.
		if (end.length() == 2 && end.endsWith("*") && begin.length() > 0 &&
		    end.charAt(0) == begin.charAt(0)) {
		    end = "";
		}

		if( !validRecNums( begin, end ) ) {
		    new Exception().printStackTrace();

		    milmsgbox m = new milmsgbox("Range Error");
		    m.addMessage("Invalid record number(s).");
		    m.showDialog(getParent());
		    return false;
		}
		// Only check digits are dropped here; unlike getRangeStr, the stop keeps its type letter.
		// For example, "b1000001a" and "b1999999a" give "b1000001" and "b1999999".
		begin = begin.substring(0, begin.length() -1 );
		if( end.length() > 0 ){
		    end = end.substring(0, end.length() -1 );
		}
	    }

	    if(m_sCurMode.compareTo(REVIEW_PANEL) == 0 ){
		int ind = m_RvFileName.getSelectedIndex();
		if( ind < 0 ) {
		    milmsgbox m = new milmsgbox("No Review File Selected");
		    m.addMessage("Please select a review file.");
		    m.showDialog(getParent());
		    return false;
		}
		begin = m_vRFiles.elementAt(ind);
		type = "review";

                // Each letter of the stored identifier that resolves to a type is kept. The stored
                // types change only when at least one resolves.
                String sRectypes = m_vRRectypes.get(ind);
                List<RecordType> rectypes
                    = new Vector<RecordType>(sRectypes.length());
                int len = sRectypes.length();
                for (int i=0; i<len; i++) {
                    RecordType rectype = getRecordType(sRectypes.charAt(i));
                    if (rectype != null) {
                        rectypes.add(rectype);
                    }
                }
                if( rectypes.size() > 0 ) {
                    m_Rectypes.clear();
                    m_Rectypes.addAll(rectypes);
                }
	    }
	    if(m_sCurMode.compareTo(INDEX_PANEL) == 0 ){
		type = "index";
		int ind = m_IndexType.getSelectedIndex();
		if( ind < 0 ) {
		    milmsgbox m = new milmsgbox("Range Error");
		    m.addMessage("Invalid record range.");
		    m.showDialog(getParent());
		    return false;
		}

		// The "." tag is a record-number range inside the index mode and is validated like the
		// range mode.
		String tag = (String)m_vSearchTags.elementAt(ind);
		if( tag.compareTo(".") == 0 ) {
		    RecordType rectype = getRecordType( m_StartText.getText().charAt(0) );
		    if( rectype != null ) {
                        m_Rectypes.clear();
                        m_Rectypes.add(rectype);
		    }
		    type = ".";
		    if (m_Rectypes.size() > 0) {
			type += (RecordType) m_Rectypes.get(0);
		    }
		    tag = "";
		    begin = m_StartText.getText().toLowerCase();
		    end = m_StopText.getText().toLowerCase();
		    if( !validRecNums( begin, end ) ) {
			milmsgbox m = new milmsgbox("Range Error");
			m.addMessage("Invalid record number(s).");
			m.showDialog(getParent());
			return false;
		    }
		    begin = begin.substring(0, begin.length() -1 );
		    if( end.length() > 0 ){
			end = end.substring(0, end.length() -1 );
		    }
		}
		begin = tag + m_StartText.getText();
		end = tag + m_StopText.getText();
	    }
	    // Empty fields fail silently here, after the validation above. Review ignores both checks,
	    // and advanced mode needs no stop.
	    if (m_StartText.getText().trim().length() == 0 && m_sCurMode.compareTo(REVIEW_PANEL) != 0)
	    {
	    	return false;
	    }
	    if (m_StopText.getText().trim().length() == 0 && m_sCurMode.compareTo(REVIEW_PANEL) != 0  && m_sCurMode.compareTo(AVS_PANEL) != 0)
	    {
	    	return false;
	    }
	    // call the milstdprotocol function to set the range based on this information
	    loginOptions options = optionscache.getInstance();
            // null is sent when no record type is stored.
            RecordType rectype =
                m_Rectypes.size() > 0 ? m_Rectypes.get(0) : null;
	    // The last two arguments carry the WEAK_BINDING login option and whether this is the
	    // advanced mode.
	    Hashtable h = milstdprotocol.milstdRangeSetState(type, begin, end,
                                                         rectype,
                                                         filterToRangeFunciton(m_filter),
                                                         options.getBooleanValue(OptionKey.WEAK_BINDING, false), m_sCurMode.equals(AVS_PANEL));
	    // bring up error message if not in the correct state
	    if ( ((String)h.get("status")).compareTo("ok") == 0 ) {
	    	return true;
	    }
	    else {
            milmsgbox m = new milmsgbox("Range Error");
            String message = (String)h.get("message");
            m.addMessage("Server unable to start Find process.  ");
            if( message != null && message.length() > 0 ) {
                m.addMessage(message);
            }
            m.showDialog(getParent());
		}
		return false;
	}

	/**
	 * Range combo fields are greyed out as well, because rangeboxfield.setEditable also sets
	 * enabled.
	 */
	public void setEnabledEdit(boolean b) {
	    m_GoButton.setEnabled(b);
	    m_StartText.setEditable(b);
	    m_StopText.setEditable(b);
	    if (m_ClaimAll != null && m_bShowClaimAll) {
	    	m_ClaimAll.setEnabled(b);
	    }
	}

	/**
	 *implementation of the action listeners
	 */
	public void actionPerformed(ActionEvent e){
	    // Go starts the run, Claim All clears the status tray first, and Next and Previous become
	    // record events 1 and 2.
	    Object source = e.getSource();
	    if(source == m_GoButton){
		   doStartActn();
	    } else if (m_ClaimAll != null && source == m_ClaimAll) {
		updateStatus("");
		doClaimAll();
	    } else if(source == m_Next){ // next button pressed
		fireRecordEvent(new recordevent(this, 1));
	    } else if(source == m_Prev){ // prev button pressed
		fireRecordEvent(new recordevent(this, 2));
	    }
	}

	private void updateStatus( String somewords )
	{
		statusbar	StatusB = statusbar.getStatusBar( this );
		StatusB.setResultsTray( somewords );
	}

	/**
	 * Asks the server to look for claimable records in the current input. On success it shows a
	 * progress dialog while pollClaimAllThread waits for the result. Range mode drops the last
	 * character, the check digit, of both values. Review mode with no file returns without a
	 * request, and index mode with no tag sends a null start.
	 */
	private void	doClaimAll()
	{
        String start = null;
		String stop = "";
		String type;

		if( m_sCurMode.compareTo(RANGE_PANEL) == 0 )
		{
	    		type = "range";
			start = getRangeStart();
                        start = start.substring(0,start.length()-1);
			stop  = getRangeStop();
                        stop = stop.substring(0,stop.length()-1);
		}
		else if( m_sCurMode.compareTo(REVIEW_PANEL) == 0 )
		{
			type = "review";
			int ind = m_RvFileName.getSelectedIndex();
			if( ind < 0 )
				return;
			start = m_vRFiles.elementAt(ind);
		}
		else if( m_sCurMode.compareTo(INDEX_PANEL) == 0 )
		{
			type = "index";
			int ind = m_IndexType.getSelectedIndex();
			String	tag = "";
			if( ind >= 0 ) {
				tag = (String)m_vSearchTags.elementAt(ind);
				start = tag + m_StartText.getText().toLowerCase();
				stop = tag  + m_StopText.getText().toLowerCase();
			}
		}
        else if( m_sCurMode.compareTo(AVS_PANEL) == 0 ) {
            type = "avs";
            start = m_StartText.getText().toLowerCase();
        }
		else
		{
                    type = "none";
		}

		Hashtable	ht = milstdprotocol.milstdCheckClaimables( type, start, stop, filterToRangeFunciton(m_filter) );
		String		sStatus = (String)ht.get("status");
		Frame		frame   = getTopLevelFrame();

    	if( sStatus != null && sStatus.compareTo("ok") == 0 )
    	{
			String [] text = new String[4];
			text[0] = "";
			text[1] = "              PLEASE WAIT";
			text[2] = " range is being searched for claimable records.";
			text[3] = "";
			final DancingBearDialog dbd = new DancingBearDialog(frame, new
				ImageIcon(SierraImage.getInstance().getImage(0, "sierra_spinning.gif")), text, "Claim All in Processing", true);
			// The flag is raised before the thread starts, because the thread's loop ends as soon
			// as it reads false.
			Thread thread = new pollClaimAllThread(this, dbd);
			// Cancelling the dialog lowers the flag, which ends polling, and tells the server to
			// stop.
			m_bOnprocessing = true;
			dbd.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					if(e.getID() == DancingBearDialog.CANCEL_DANCING_BEAR &&
						e.getSource() == dbd){

						processingStopped();
						updateStatus( "Claim All Cancelled" );
						milstdprotocol.milstdstopCheckinClaimAll();
                    }
                }
            });
			thread.start();
			dbd.showDialog();
    	}
    	else
    	{
        	String		sMessage = (String)ht.get("message");

		milmsgbox	msgbox = new milmsgbox( "WARNING: Claim not posted", milmsgbox.WARNING_DIALOG);

			msgbox.addMessage( "Warning: Claim all failed" );
			if( sMessage != null && sMessage.length() > 0 )
				msgbox.addMessage( sMessage );
			msgbox.showDialog(this);
    	}
	}

	private synchronized void processingStopped()
	{
		m_bOnprocessing = false;
	}

	/**
	 * Polls the server for the claim-all result on its own thread, first after 1 second and then
	 * every 2.5 seconds, for as long as m_bOnprocessing is true.
	 */
	private class		pollClaimAllThread  extends Thread
	{
		private JComponent parent;
		private DancingBearDialog dialog;

		public pollClaimAllThread(JComponent p, DancingBearDialog d){
			parent = p; dialog = d;
		}

		public void run()
		{
			try
			{
				Thread.sleep(1000);
				while( m_bOnprocessing )
				{
					// Once the result is "done", the dialog closes and polling stops after this
					// pass. The report offers OK then Cancel, so 0 and 1 below mean those buttons.
					Hashtable  ht = milstdprotocol.milstdGetClaimallStatus();
					String 	   result = (String)ht.get( "result" );
					if( result != null && result.compareTo("done") == 0 )
					{
						dialog.closeDialog();
						processingStopped();
						String claimables = (String)ht.get( "claimables" );
						milmsgbox msgbox = new milmsgbox("Claim All Report", milmsgbox.PLAIN_DIALOG);

						msgbox.addMessage("Estimated number of claimables: " + claimables);
						msgbox.addOptButton("&OK");
						msgbox.addOptButton("&Cancel");
						msgbox.setInitFocusButton(0);


						// Claims are confirmed only with OK and a count other than "0".
						int nResult = (Integer)msgbox.showDialog(parent);
						if( nResult == 1 )
						{
							updateStatus( "Claim All Cancelled" );
						}
						else if( nResult == 0 && claimables.compareTo("0") != 0 )
						{
							milstdprotocol.milstdClaimallConfirmed();
						}
					}
					Thread.sleep(2500);
				}
			}
			catch( Exception e )
			{
				// Any failure closes the dialog and stops polling.
				System.out.println("exception e: " + e);
				dialog.closeDialog();
				processingStopped();
			}
		}
	}

	/**
	 * GLOBAL_UPDATE, EXPORT_RANGE and ADD_ORDER report Start directly. The other listed Filters do
	 * nothing here. Every remaining Filter first needs an enabled Go button and a range the server
	 * accepts, and then locks editing. setFilter must have run before, since a switch on a null
	 * enum throws NullPointerException.
	 */
	public void doStartActn() {
	    switch (m_filter) {
	       case GLOBAL_UPDATE:
	       case EXPORT_RANGE:
	       case ADD_ORDER:
		   fireRecordEvent(new recordevent(this, 7));
		   break;
		case FOREIGN_EXCHANGE:
			break;
		case CHANGE_ESTIMATED_PRICE:
		case CIRC_NOTICES:
		case GLOBAL_PURGE_CHARGES:
		case DELETE_RECS:
			break;

	       default:
		   if ( IsStartEnabled() ) {
		       if ( queryServerRange() ) {
			   fireRecordEvent(new recordevent(this, 7));
			   setEnabledEdit(false);
		       }
		   }
	    }
	}

	public boolean IsStartEnabled(){
		return(m_GoButton.isEnabled());
	}

	/**
	 * Turns the selected file's identifier letters into record types and fires RVFILECHANGE with
	 * them. The outer panel passes this on as RV_REC_TYPE_CHANGED. It runs for every item event
	 * while a file is selected.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		Collection rectypes;
		int index;
		int len;
		if (source == m_RvFileName) {
			if (m_RvFileName.getSelectedIndex() > -1) {
				index = m_RvFileName.getSelectedIndex();
				String sRectypes = m_vRRectypes.get(index);
                rectypes = new Vector<RecordType>(sRectypes.length());;
				len = sRectypes.length();
				for (int i=0; i<len; i++) {
					RecordType rectype = getRecordType(sRectypes.charAt(i));
					if( rectype != null ) {
						rectypes.add(rectype);
					}
				}

				fireAction(RVFILECHANGE, rectypes);
			}
		}
	}

	/**
	 * The subpanel's own listener list. The outer panel, registered through addiiieventlistener,
	 * is its listener.
	 */
	private EventListenerList m_ListenerList = new EventListenerList();

	// refreshes the review file list when the combo box opens
	private PopupMenuListener m_PopListener = new PopupMenuListener(){
		public void popupMenuCanceled(PopupMenuEvent e) {}
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
		// Reloads the list each time it opens, which also resets the selection as reviewSetUp
		// does, unless the mode combo is locked.
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			reviewSetUp();
		}
	};

	public void prepareForGc() {}

    // add a listener
    public void addiiieventlistener(iiieventlistener l)
    {
	m_ListenerList.add(iiieventlistener.class,l);
    }
    // remove a listener
    public void removeiiieventlistener(iiieventlistener l)
    {
	m_ListenerList.remove(iiieventlistener.class,l);
    }

    public void fireAction(int nId)
    {
        fireAction(nId, null);
    }
    public void fireAction(int nId, Object Data)
    {
	fireAction(nId, Data, null);
    }
    public void fireAction(int nId, Object Data, AWTEvent e)
    {
        iiievent event = new iiievent(this,nId, Data, e);
        fireAction(event);
    }
    /**
     * Same walk as the outer panel's: pairs from last to first, so the newest listener is notified
     * first.
     */
    public void fireAction(iiievent Action)
    {
	// Guaranteed to return a non-null array
	Object[] listeners = m_ListenerList.getListenerList();
	// Process the listeners last to first, notifying
	// those that are interested in this event
	for (int i = listeners.length-2; i>=0; i-=2) {
	    if (listeners[i]==iiieventlistener.class) {
		iiieventlistener l = (iiieventlistener)listeners[i+1];
		l.processiiievent(Action);
	    }
	}
    }
}
    /**
     * The operations the subpanel needs from a start or stop field. Through them a plain text
     * field and an editable combo can be used in the same places.
     */
    public interface rangefield {

        public Component asComponent();
        public void setText(String string);
        public String getText();
        public void selectAll();
        public void setEnabled(boolean b);
        public void setEditable(boolean b);
        public int getCaretPosition();
        public void setSelectionStart(int i);
        public void setSelectionEnd(int i);
    }
}
