/*
 * Builds the form for a review file task: description field, record type chooser, range panel,
 * store-boxes checkbox and initials selector, all bound to one BoolFileModel. The constructor
 * fills the chooser from the "milbool" edit options, loads initials through a milpassword_open and
 * milpassword_close request pair, and ends with updateView to show the model's current values.
 * Chooser, checkbox and initials choices go into the model at once, while the range reaches the
 * model only when stopEditing accepts it; range panel events just fire a "range" event. pack
 * places the widgets in nested BorderLayout and FormLayout panels.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.FormLayout;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;
import com.taltalix.editoptions;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiipanel;
import com.taltalix.milrangepanel;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class BoolFilePanel extends iiipanel
    implements ActionListener, ItemListener,
               iiieventlistener, recordlistener
{
    /**
     * Code of the extra chooser entry for the checkin type with card search; updateView selects it
     * when the model holds checkin with card search on.
     */
    private static final String CHECKIN_CARD_CODE = "cc";
    private PopComboBox    m_rectypeSelector;
    private JCheckBox m_storeBoxes;
    private milrangepanel m_rangePanel;
    private JTextField m_contentEditor;
    private JComboBox m_initialsSelector;
    private BoolFileModel m_model;
    /**
     * Set to true in the constructor and not changed elsewhere in this class; it is ANDed into the
     * chooser's enabled state.
     */
    private boolean m_bCanChangeRectype;
    private PopModel m_rectypeModel;

    public BoolFilePanel(BoolFileModel model)
    {
	super(new BorderLayout());
	m_bCanChangeRectype = true;
	m_model = model;
	m_rangePanel = new milrangepanel(model.getApplicationContext(),
					 milrangepanel.Filter.NONE, false, false);
        m_rangePanel.setFilter(milrangepanel.Filter.BOOL);
        m_rangePanel.setRecordType(m_model.getRecordType());
	m_rangePanel.enableObject();
	m_rangePanel.startPanel();
	// Removes the border of the range panel's first child; the count check skips this when the
	// panel has no children.
	if (m_rangePanel.getComponentCount() > 0) {
	    ((JComponent) m_rangePanel.getComponent(0)).
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	}
        m_rangePanel.addiiieventlistener(this);
        m_rangePanel.addRecordListener(this);
	editoptions editOpts =
	    editoptions.getOptions(m_model.getApplicationContext(),
				   "milbool");
        List rectypes = editOpts.getPrimaryRecsList();
        DefaultPopModel m = new DefaultPopModel();
        int size = rectypes.size();
        // Example: options [BIB, CHECKIN] give three entries: BIB, CHECKIN, and a second CHECKIN
        // entry with code "cc" and a description built from the pattern "%0 AND CARD" and the
        // checkin display name.
        for (int i = 0; i < size; i++) {
	    RecordType rectype = (RecordType) rectypes.get(i);
	    m.add(new RectypeEntry(rectype));
	    if (rectype == RecordType.CHECKIN) {
		m.add(new RectypeEntry(rectype, CHECKIN_CARD_CODE,
				       milstring.getInstance().format("%0 AND CARD", rectype.getDisplay())));
	    }
	}
	m_rectypeModel = m;
	m_rectypeSelector = new PopComboBox();
	m_rectypeSelector.setEditable(false);
	m_rectypeSelector.setDisplayMode(PopModelField.DESC);
	m_rectypeSelector.setPopModel(m_rectypeModel, 0);
	m_rectypeSelector.setEnabled(m_bCanChangeRectype);
	m_rectypeSelector.addActionListener(this);
	m_storeBoxes = computil.getJCheckbox("Retain each &box separately in review file");
	m_storeBoxes.setHorizontalAlignment(SwingConstants.CENTER);
	// Hidden until a card-search entry is chosen or loaded by updateView.
	m_storeBoxes.setVisible(false);
	m_storeBoxes.addItemListener(this);
	/*
	 * Editing area for the description text.
	 */
        m_contentEditor = new SierraJTextField
	    (m_model.getContentDocument(), m_model.getContent(), 20);
	/*
	 * Load Initials listed for the Acctunit of this context
	 */
	ComboBoxModel initialsModel = createInitialsModel(m_model);
	m_initialsSelector = new SierraJComboBox(initialsModel);
 	m_initialsSelector.setEditable(false);
	m_initialsSelector.addActionListener(this);
	// Runs last, since it touches every widget created above.
	updateView();
    }

    /**
     * Pairs the two parallel reply lists index by index and keeps the initials whose acctunit
     * string equals the context's; cnt stops at the shorter list. Example: initials [AB, CD, EF],
     * acctunits ["2","3","2"], acctunit 2 gives [AB, EF]. The model's initials, if set and not
     * listed, go first so the selector can still show them. The close request is sent even when
     * either list is missing.
     */
    private ComboBoxModel createInitialsModel(BoolFileModel model)
    {
	ApplicationContext context = model.getApplicationContext();
	// figure out the Acctunit to use for defaulting
	// choices from milpassword_open
	Request req = new Request("milpassword_open");
	Response response = context.sendRequest(req);
	List initialsList = new ArrayList();
	List allInitials = response.getList("initials");
	List allAcctunits = response.getList("acctunits");
	if (allInitials != null && allAcctunits != null) {
	    String sAcctunit = String.valueOf(context.getAcctunit());
	    int cnt = Math.min(allInitials.size(), allAcctunits.size());
	    for (int i = 0; i < cnt; i++) {
		if (sAcctunit.equals(allAcctunits.get(i))) {
		    initialsList.add(allInitials.get(i));
		}
	    }
	}
	Vector v = new Vector(initialsList.size() + 1);
	String sInitials = model.getInitials();
	if (sInitials != null && !initialsList.contains(sInitials)) {
	    v.add(sInitials);
	}
	v.addAll(initialsList);
	// since we're done, send milpassword_close
	req = new Request("milpassword_close");
	context.sendRequest(req);
	return new DefaultComboBoxModel(v);
    }


    static String getInitialsForContext(ApplicationContext context)
    { // ask the application context for current set of initials
	Request req = new Request("get_initials");
	Response response = context.sendRequest(req);
	// null marks a failed request; on success the initials entry is read with "" as the default
	// value.
	return (response.statusOK() ? response.getString("initials", "") : null);
    }

    public void pack()
    {
        JPanel p = new JPanel(new FormLayout());
        p.add(computil.getJLabelFor("Description:", m_contentEditor));
	p.add(m_contentEditor);
        p.add(computil.getJLabelFor("Store Record Type:", m_rectypeSelector));
        p.add(m_rectypeSelector);
	JPanel rectypePanel = new JPanel(new BorderLayout());
	rectypePanel.add(p, BorderLayout.NORTH);
	rectypePanel.add(m_storeBoxes, BorderLayout.SOUTH);
	rectypePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	JPanel rectypeRangePanel = new JPanel(new BorderLayout());
	rectypeRangePanel.add(rectypePanel, BorderLayout.NORTH);
	rectypeRangePanel.add(m_rangePanel, BorderLayout.CENTER);
	add(rectypeRangePanel, BorderLayout.CENTER);
	p = new JPanel(new BorderLayout());
	p.add(computil.getJLabelFor("Initials:", m_initialsSelector), BorderLayout.BEFORE_LINE_BEGINS);
	p.add(m_initialsSelector, BorderLayout.CENTER);
	add(p, BorderLayout.SOUTH);
    }

    public BoolFileModel getModel()
    {
	return m_model;
    }

    Component getContentComponent()
    {
	return m_contentEditor;
    }

    Component getRecordTypeComponent()
    {
	return m_rectypeSelector;
    }

    Component getRangeComponent()
    {
	return m_rangePanel;
    }

    Component getInitialsComponent()
    {
	return m_initialsSelector;
    }

    /**
     * The chooser also needs m_bCanChangeRectype; the checkbox follows the flag even while hidden.
     */
    public void setEditable(boolean b)
    {
	m_contentEditor.setEditable(b);
	m_rectypeSelector.setEnabled(b && m_bCanChangeRectype);
	if (b) {
	    m_rangePanel.enableObject();
	}
	else {
	    m_rangePanel.disableObject();
	}
	m_initialsSelector.setEnabled(b);
	m_storeBoxes.setEnabled(b);
    }

    /**
     * Checkin with card search maps to the "cc" entry and shows the checkbox; any other type uses
     * its own identifier and hides it.
     */
    private void updateView()
    {
	RecordType rectype = getModel().getRecordType();
	if (rectype != null) {
	    String sCode = rectype.getIdentifier();
	    if (rectype == RecordType.CHECKIN && getModel().isCardSearch()) {
		sCode = CHECKIN_CARD_CODE;
		m_storeBoxes.setVisible(true);
		m_storeBoxes.setSelected(getModel().isStoreBoxes());
	    }
	    else {
		m_storeBoxes.setVisible(false);
	    }
	    PopModel.Entry entry = m_rectypeModel.getEntry(sCode);
	    // With no matching entry, the chooser selection, the range panel's record types and its
	    // range text are all left as they were.
	    if (entry != null) {
		m_rectypeSelector.setSelectedItem(entry);
		m_rangePanel.updateRecordTypes(Collections.singleton(rectype));
		m_rangePanel.setRangeStr2(getModel().getRange());
	    }
	}
	// Runs even when the record type is null.
	m_initialsSelector.setSelectedItem(getModel().getInitials());
    }

    /**
     * The chooser's choice is copied into the model before the range is checked, so record type
     * and card search are stored even when false is returned. The range must be non-empty and not
     * "-"; initials are stored only when it passes.
     */
    public boolean stopEditing()
    {
	PopModel.Entry entry = m_rectypeSelector.getSelectedEntry();
	if (entry instanceof RectypeEntry) {
	    RectypeEntry re = (RectypeEntry) entry;
	    getModel().setRecordType(re.im_rectype);
	    getModel().setCardSearch(re.im_bAllowsCardSearch);
	}
	String sRange = m_rangePanel.getRangeStr();
	// if field is empty, return false
	if (sRange == null || sRange.length() == 0) {
	    return false;
	}
	// if field is '-', return false
	else if (sRange.equals("-")) {
	    return false;
	}
	// otherwise return true and update the model
	else {
	    getModel().setRange(sRange);

	    Object item = m_initialsSelector.getSelectedItem();
	
	    getModel().setInitials(item != null ? item.toString() : null);
	    return true;
	}
    }

    /**
     * Example: choosing the "cc" entry sets checkin with card search on and shows the checkbox;
     * choosing any other entry hides it. Either way the store boxes flag is taken from the
     * checkbox's current state, even when it is hidden.
     */
    public void actionPerformed(ActionEvent e)
    {
	Object src = e.getSource();
	if (src == m_rectypeSelector) {
	    PopModel.Entry entry = m_rectypeSelector.getSelectedEntry();
	    if (entry instanceof RectypeEntry) {
		RectypeEntry re = (RectypeEntry) entry;
		m_storeBoxes.setVisible(re.im_bAllowsCardSearch);
		RecordType rectype = re.im_rectype;
		m_model.setRecordType(rectype);
		m_model.setCardSearch(re.im_bAllowsCardSearch);
		m_model.setStoreBoxes(m_storeBoxes.isSelected());
		m_rangePanel.setRecordType(rectype);
	    }
	}
	else if (src == m_initialsSelector) {
	    Object item = m_initialsSelector.getSelectedItem();
	    m_model.setInitials(item != null ? item.toString() : null);
	}
    }

    public void itemStateChanged(ItemEvent e)
    {
	// Also runs for selection changes made by updateView, and stores the value whether or not the
	// checkbox is visible.
	m_model.setStoreBoxes(e.getStateChange() == ItemEvent.SELECTED);
    }

    public void processiiievent(iiievent e)
    {
	// Range edits are not stored here; a null old value makes sure the "range" event always
	// reaches listeners, and the range itself is stored by stopEditing.
	m_model.firePropertyChange("range", null, "");
    }

    public void recordAction(recordevent e)
    {
	// Same as above, for record events from the range panel.
	m_model.firePropertyChange("range", null, "");
    }

    /**
     * Chooser entry that carries a record type and a card-search flag; the one-argument
     * constructor uses the type's own identifier and display with the flag false, the
     * three-argument one a given code and description with the flag true.
     */
    private static class RectypeEntry
	extends DefaultPopModel.Entry
    {
	private RecordType im_rectype;
	private boolean im_bAllowsCardSearch;

	private RectypeEntry(RecordType rectype)
	{
	    super(rectype.getIdentifier(), rectype.getDisplay());
	    im_rectype = rectype;
	}

	private RectypeEntry(RecordType rectype, String code, String desc)
	{
	    super(code, desc);
	    im_rectype = rectype;
	    im_bAllowsCardSearch = true;
	}
    }

}
