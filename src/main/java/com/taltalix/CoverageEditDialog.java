/*
 * Runs a modal dialog for viewing and editing one Coverage record, shown through the static
 * displayCoverageEditDialog, which reuses one shared instance. That entry point loads the
 * coverage, provider and permissions, calls build() to lay out a labelled text field per editable
 * column, and blocks in show() until the dialog hides. Field edits and the Active checkbox mark
 * the dialog dirty, which enables Save. Save, Cancel, Esc and the window close box each end in
 * saveCoverageDetails() or a discard. Values reach the Coverage through getCoverage(), which
 * copies the text fields into it and rebuilds the panel each time it is called.
 */
package com.taltalix;

import com.taltalix.connect.envvariables;
import com.taltalix.erm.Coverage;
import com.taltalix.erm.CoverageColumn;
import com.taltalix.erm.CoverageLoadSource;
import com.taltalix.erm.MatchEntryDate;
import com.taltalix.erm.Provider;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;


public class CoverageEditDialog extends iiidialog implements DocumentListener,ActionListener 
{
    static public String VERSION = "$Id: CoverageEditDialog.java 235543 2014-05-19 15:07:45Z devuser $ $Rev$ $Date$";

    private static final String ACTIVE_CHECKBOX_LABEL = "Act&ive";
    // m_bEdit flag:
    public static final boolean COVERAGE_EDIT = true;
    public static final boolean COVERAGE_INSERT = false;

    // so we don't need ".toString()" everywhere.
    private static final String ENUM_CAPTION_PREFIX = CoverageColumn.ENUM_CAPTION1.toString().substring(0, 
										       CoverageColumn.ENUM_CAPTION1.toString().length()-2);
    /**
     * Each prefix is the level-1 ENUM column name minus its last two characters, so one startsWith
     * test in build() and translateColumnForEnum() matches that column family at every level.
     */
    private static final String ENUM_START_PREFIX = CoverageColumn.ENUM_START1.toString().substring(0, 
										     CoverageColumn.ENUM_START1.toString().length()-2);
    private static final String ENUM_END_PREFIX = CoverageColumn.ENUM_END1.toString().substring(0, 
									    CoverageColumn.ENUM_END1.toString().length()-2);

    private Provider m_CurrentProvider;

    /**
     * Set from userPerms == 0 before build(); decides whether the text fields and the Active
     * checkbox are enabled.
     */
    private boolean im_bWriteable = true;
    private boolean im_bDirty = false;
    /**
     * Any nonzero value makes the document listeners ignore edits, so the dialog never turns dirty
     * from typing.
     */
    private int m_nUserPerms;
  
    /**
     * Reset at the start of cancelDetailPanel and set true after a save; displayCoverageEditDialog
     * returns it once show() comes back.
     */
    private boolean saved_changes;

    private JCheckBox im_ActiveCheckBox;
    private JPanel detailsPanel = null;
    private JPanel editPanel;
    private Long matchEntryID;
    /**
     * Column name (the CoverageColumn's toString) to its text field, filled by build(); a column
     * with no entry here is left untouched by updateCoverage.
     */
    private Map textToFieldMap;
    /**
     * Checkbox to column name, read by getSelectedFields.
     */
    private Map deleteToFieldMap;
    /**
     * Static and set only in displayCoverageEditDialog; build() and the message boxes read it, so
     * the dialog has to be opened through that method.
     */
    private static milstring m_String;
    private Coverage im_Coverage;

    private JButton Save_button;
    private JButton Cancel_button;

    /**
     * Static and overwritten on every display, so it holds the mode of the most recent call;
     * saveCoverageDetails reads it to choose update or insert.
     */
    private static boolean m_bEdit;

    /**
     * The single shared dialog, created on first display and reused afterwards.
     */
    private static CoverageEditDialog m_CoverageEditDialog = null;

    /** Creates a new instance of CoverageEditDialog */
    public CoverageEditDialog(Component parent, String title, boolean bEdit) 
    {
	super(JOptionPane.getFrameForComponent(parent),
	      title, true);
	
	iiipanel content_panel = new iiipanel(new BorderLayout());
	setWorkPanel(content_panel);
	// Closing the window does nothing by itself; the window listener below routes it to
	// handleCancel, which can keep the dialog open.
	setDefaultCloseOperation(  JDialog.DO_NOTHING_ON_CLOSE    );

	m_bEdit = bEdit;

	// use the "esc" key as a "Cancel" since it's a dialog
	InputMap inputMap = content_panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	// Esc takes the same handleCancel path as the Cancel button, from any focused component inside
	// the content panel.
	inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "Cancel");
	ActionMap actionMap = content_panel.getActionMap();
	actionMap.put( "Cancel",
		       new AbstractAction() {
			       public void actionPerformed(ActionEvent e) {
				        handleCancel();				
			       }
		       });

	textToFieldMap = new HashMap();
	deleteToFieldMap = new HashMap();

	JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	im_ActiveCheckBox = computil.getJCheckbox(ACTIVE_CHECKBOX_LABEL);
	topPanel.add(im_ActiveCheckBox);
	content_panel.add(topPanel, BorderLayout.NORTH);

	editPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	content_panel.add(new JScrollPane(editPanel), BorderLayout.CENTER);

	JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

	Cancel_button = computil.getJButton("&Cancel");
	Cancel_button.addActionListener(this);
	Save_button = computil.getJButton("&Save");
	Save_button.addActionListener(this);
	// Stays disabled until setDirty(true).
	Save_button.setEnabled(false);
	
	bottomPanel.add(Save_button);
	bottomPanel.add(Cancel_button);
	content_panel.add(bottomPanel, BorderLayout.SOUTH);
	
	addWindowListener( new WindowAdapter() {
		public void windowClosing(WindowEvent we) {
			handleCancel();
		}
	    });
	
    }

    /**
     * cancelDetailPanel returns -2 when the dialog has to stay open, after a save was refused for
     * a missing title. Any other result clears the fields, hides the dialog and drops the details
     * panel.
     */
    private void handleCancel() 
    {		    
	int result = cancelDetailPanel();
	if(-2 != result) {
	    clear();
	    hide();
	    editPanel.remove(detailsPanel);
	    detailsPanel = null;
	}
    }
    public boolean isDirty() 
    {
	return im_bDirty;
    }

    /**
     * Keeps the Save button and the Coverage's own dirty flag in step with the dialog;
     * saveCoverageDetails writes only when the Coverage reports dirty.
     */
    public void setDirty(boolean dirty) 
    {
	im_bDirty = dirty;
	Save_button.setEnabled(dirty);
	if(im_Coverage != null) {
	    im_Coverage.setDirty(im_bDirty);
	}
    }
    
    public void setWriteable(boolean writeable) {
	im_bWriteable = writeable;
    }
    
    public Long getMatchEntryID()
    {
	return matchEntryID;
    }
    
    /**
     * Snapshot of the current text of every built field, keyed by column name; empty text stays an
     * empty string here and becomes null in updateCoverage.
     */
    public Map getDetails()
    {
	Map detailMap = new HashMap();
	Set keySet = textToFieldMap.keySet();
	Iterator iter = keySet.iterator();
	while(iter.hasNext()) {
	    String field = (String)iter.next();
	    JTextField textField = (JTextField)textToFieldMap.get(field);
	    String value = textField.getText();
	    detailMap.put(field, value);
	}
	return detailMap;
    }
    
    /**
     * Same keys as getDetails, lowercased, without their values.
     */
    public Set getDetailSet()
    {
	Set detailSet = new HashSet();
	Map detailMap = new HashMap();
	Set keySet = textToFieldMap.keySet();
	Iterator iter = keySet.iterator();
	while(iter.hasNext()) {
	    String field = (String)iter.next();
	    JTextField textField = (JTextField)textToFieldMap.get(field);
	    detailSet.add(field.toLowerCase());
	}
	return detailSet;
    }
    
    /*
     * get all of the selected delete checkboxes;
     * blank out the field in the coverage record
     */
    
    public int deleteSelectedFields() 
    {	
 	List selectedFields = getSelectedFields();	
	// Stays 0 and nothing changes when no checkbox is checked.
	int nDeleted = 0;
	
	if(selectedFields.size() <= 0) {
	    return nDeleted;
	}
	ListIterator iter = selectedFields.listIterator();
 	while(iter.hasNext()) {
 	    String field = (String) iter.next(); // FIELD
 	    // getSelectedFields has already unchecked these boxes, so a second call blanks nothing.
 	    CoverageColumn column = CoverageColumn.getColumn(field);
 	    im_Coverage.addValue(column, "");
 	    nDeleted++;
 	}
	return nDeleted;
    }
    
    public void setActive(boolean active)
    {
	im_ActiveCheckBox.setSelected(active);
	im_ActiveCheckBox.setEnabled(im_bWriteable);
	// Removing before adding keeps exactly one registration, since the shared dialog calls
	// setActive on every display.
	im_ActiveCheckBox.removeActionListener(this);
	im_ActiveCheckBox.addActionListener(this);
    }
    
    public boolean getActive()
    {
	return im_ActiveCheckBox.isSelected();
    }
    
    public void setMatchEntryID(Long matchEntryID) 
    {
	this.matchEntryID = matchEntryID;
    }
    
    public void rebuild() 
    {
	build();
    }
    
    public void setCoverage(Coverage coverage)
    {
	im_Coverage = coverage;
    }

    /**
     * Only start_date and end_date (any case) go to MatchEntryDate.normalizeDate, with 0 for the
     * start and 1 for the end; other fields, and a null field or value, come back unchanged.
     */
    private String normalizeDate(String sField, String sValue) 
    {
	String sNormValue = sValue;
	if(null == sValue || null == sField) {
	    return sValue;
	}
	MatchEntryDate matchEntryDate = MatchEntryDate.getInstance();
	// normalize the start and end dates
	if(sField.equalsIgnoreCase("start_date")) { 
	    sNormValue = matchEntryDate.normalizeDate(sValue, 0);
	} 
	else if(sField.equalsIgnoreCase("end_date")) { 
	    sNormValue = matchEntryDate.normalizeDate(sValue, 1);
	}
	return sNormValue;
    }
    /**
     * Walks every CoverageColumn and writes the text of each one that has a field: empty text
     * becomes null, dates are normalized, and display_title also yields the standardized TITLE.
     * Columns build() skipped keep their values. ACTIVE is then taken from the checkbox, and
     * rebuild() replaces every text field in textToFieldMap.
     */
    private Coverage updateCoverage(Coverage coverage) 
    {
	Map mDetails = getDetails();
	// iterate over the std fields and look for the corresponding det fields
	for(int i = 0; i < CoverageColumn.VALUES.length; i++) { 
	    String sField = CoverageColumn.VALUES[i].toString();
	    String sValue = null;
	    if((sValue = (String)mDetails.get(sField)) != null) { 
		// empty vals...
		sValue = (sValue.length() > 0 ? sValue : null);
		if(sField.equalsIgnoreCase("start_date") ||
		   sField.equalsIgnoreCase("end_date")) { 
		    sValue = normalizeDate(sField, sValue);
		}
		// if DISPLAY_TITLE gets edited, both the DISPLAY_TITLE and the TITLE value
		// will need to be updated from this. Only the coverage object is
		// updated here, not the database
		if(sField.equalsIgnoreCase("display_title")) { 
		    coverage.addValue(CoverageColumn.DISPLAY_TITLE, sValue);
		    System.out.println("CoverageEdit display_title = " + sValue);
		    sValue = milstdprotocol.standardizeString("t" + sValue); // fake type
		    System.out.println("CoverageEdit normalized title = " + sValue);
		    coverage.addValue(CoverageColumn.TITLE, sValue);	
		} else {
		    coverage.addValue(CoverageColumn.VALUES[i], sValue);
		}
	    }
	}
	coverage.addValue(CoverageColumn.ACTIVE, getActive());

	// rebuild the detail fields from the updated coverage
	rebuild();
	return coverage;
    }
    /**
     * Each call copies the fields into the Coverage and rebuilds the panel; the Save handler calls
     * it twice for the title check and saveCoverageDetails calls it again.
     */
    public Coverage getCoverage() 
    {
	return updateCoverage(im_Coverage);
    }

    /**
     * The last character of the name is the level, so a caption column ending in 2 becomes
     * "Caption Lvl 2"; a name matching none of the prefixes gives an empty string.
     */
    private String translateColumnForEnum(String sColumnName) 
    {
	String sLastDigit = sColumnName.substring(sColumnName.length()-1);
	if(sColumnName.startsWith(ENUM_CAPTION_PREFIX)) {
	    return "Caption Lvl " + sLastDigit;
	} else if(sColumnName.startsWith(ENUM_START_PREFIX)) {
	    return "Start Lvl " + sLastDigit;
	} else if(sColumnName.startsWith(ENUM_END_PREFIX)) {
	    return "End Lvl " + sLastDigit;
	}
	return "";
    }

    /**
     * Lays out one grid row per shown column: lock icon in column 0, label in 1, text field in 2,
     * spacer in 3. Reads m_CurrentProvider and m_String, which displayCoverageEditDialog sets
     * before calling it.
     */
    public void build() 
    {
	if(null == im_Coverage) {
	    return; // nothing to build
	}
	// Clear previous display if updating
	if(detailsPanel != null) {
	    editPanel.remove(detailsPanel);
	    detailsPanel = null;
	}
	    
	detailsPanel = new JPanel();
	computil.applyComponentOrientation(detailsPanel);

	GridBagLayout gbl = new GridBagLayout();
	detailsPanel.setLayout(gbl);
	
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.weightx = 1;
	gbc.weighty = 0;
	gbc.ipadx = 6;
	gbc.ipady = 1;
	
	JTextField textField;
	JLabel label;
	JLabel spacer = new JLabel("                   ");
	int i;
	
	String sField = null;
	String sValue = null;
	// column, value pairs
	int nRowCount = 1; // grid row of the current field
	// create our lock image if we need it
	resourceutil util = resourceutil.getInstance();
	ImageIcon lockIcon = new ImageIcon(util.getImage("tblock.png"));
	// provide entire list of protected fields in the map
	Map protectionData = m_CurrentProvider.getFieldProtectionData();
	
	// nRowCount advances in the loop header, so skipped internal columns leave empty grid rows,
	// which GridBagLayout gives no height.
	for(i = 0; i < CoverageColumn.VALUES.length; i++, nRowCount++) {
	    if(CoverageColumn.VALUES[i] == CoverageColumn.PROVIDER ||
	       CoverageColumn.VALUES[i] == CoverageColumn.UPDATE_TIME ||
	       CoverageColumn.VALUES[i] == CoverageColumn.ACTIVE ||
	       CoverageColumn.VALUES[i] == CoverageColumn.MATCH_ENTRY_ID ||
	       CoverageColumn.VALUES[i] == CoverageColumn.INPUT_SOURCE) {
		continue;
	    }
	    // get user mapped field name when a user column is encountered.
	    if(CoverageColumn.VALUES[i] == CoverageColumn.USER1 ||
	       CoverageColumn.VALUES[i] == CoverageColumn.USER2 ||
	       CoverageColumn.VALUES[i] == CoverageColumn.USER3 ||
	       CoverageColumn.VALUES[i] == CoverageColumn.USER4) {
		
		// User columns are labelled with the provider's name for them; a null name hides the
		// column, so updateCoverage never writes it back.
		Provider provider = im_Coverage.getParentProvider();
		sField = provider.mapUserField(CoverageColumn.VALUES[i]);
		if(null == sField) {
		    // This user field has no name so don't bother displaying it on the details panel
		    // decrement the row counter since we skipped this field
		    nRowCount--;
		    continue;
		}
	    }
	    else {
		sField = CoverageColumn.VALUES[i].toString();
	    }
	    
	    sValue = im_Coverage.getValue(CoverageColumn.VALUES[i]);	    
	    // Every field gets the same enabled state; protection only adds the lock icon and does not
	    // disable the field.
	    boolean bWriteOnly = im_bWriteable;
	 
	    // title is not shown; the display title is edited in its place
	    if(sField.equals(CoverageColumn.TITLE.toString())) { 
		continue;
	    }
	    if(sField.equals(CoverageColumn.DISPLAY_TITLE.toString())) {
		 // protection data looks for "title", not "display_title" of course
		sField = CoverageColumn.TITLE.toString();
	    }

	    // A column missing from the protection map counts as unprotected.
	    Boolean isProtected = (Boolean)protectionData.get(sField);
	    // show readable labels for the indexed ENUM_* columns
	    if(sField.startsWith(ENUM_CAPTION_PREFIX) ||
	       sField.startsWith(ENUM_START_PREFIX) ||
	       sField.startsWith(ENUM_END_PREFIX)) { 
		sField = translateColumnForEnum(sField);
	    }

	    label = new JLabel(sField + ":");
	    
	    // set up the label
	    if( isProtected != null && isProtected.booleanValue() ) { 
		// add the lock image to the coverage label panel
		JLabel lock = new JLabel(lockIcon);
		MatchEditPanel.addUsingGridBagLayout(detailsPanel,  lock, gbc, 0, nRowCount, 1, 1);
	    }
	    MatchEditPanel.addUsingGridBagLayout(detailsPanel,  label, gbc, 1, nRowCount, 1, 1);
	    
	    textField = new SierraJTextField(sValue, 25);
	    textField.setEnabled(bWriteOnly);
	    // The listener is attached after the text is set, so filling the field does not mark the
	    // dialog dirty.
	    textField.getDocument().addDocumentListener(this);
	    textField.setCaretPosition( 0 );
	    // Keyed by the real column name, not the shown label, so getDetails and updateCoverage
	    // find DISPLAY_TITLE and user columns under their own names.
	    textToFieldMap.put(CoverageColumn.VALUES[i].toString(), textField);
	    MatchEditPanel.addUsingGridBagLayout(detailsPanel,  textField, gbc, 2, nRowCount, 1, 1);
	    MatchEditPanel.addUsingGridBagLayout(detailsPanel,  spacer, gbc, 3, nRowCount, 1, 1);
	}

	// After the loop nRowCount is one past the last field row; a spacer, the last-load time in the
	// environment's date format, and the lock legend one row lower follow.
	MatchEditPanel.addUsingGridBagLayout(detailsPanel,  spacer, gbc, 1, nRowCount++, 1, 1);		
	MilDenseTimestamp mdt = new MilDenseTimestamp("" + im_Coverage.getUpdateTime());
	envvariables envvar = new envvariables();
        String format = envvar.getDateFmt();
	String sUpdateTime  = mdt.toIIIFormat(format);


	label = new JLabel("<html><i>" + m_String.getString("Last coverage load:") + " " + sUpdateTime + "</i></html>");
	MatchEditPanel.addUsingGridBagLayout(detailsPanel,  label, gbc, 2, nRowCount++, 1, 1);
	
	// put the lock legend below the last field
	JLabel legend = new JLabel(m_String.getString("Protected field"), lockIcon, SwingConstants.LEFT);
	MatchEditPanel.addUsingGridBagLayout(detailsPanel,  legend, gbc, 2, nRowCount+1, 1, 1);
	editPanel.add(detailsPanel);	   
    }
    
    /**
     * Also clears dirty, which disables Save. The details panel stays; build() or handleCancel
     * removes it.
     */
    public void clear()
    {
	matchEntryID = null;
	textToFieldMap.clear();
	deleteToFieldMap.clear();
	im_ActiveCheckBox.setSelected(false);
	setDirty( false );
    }
    
    /**
     * Edits count only when the permission value is 0, the same test that makes the fields
     * writable.
     */
    public void changedUpdate(DocumentEvent e) 
    {
	if(m_nUserPerms != 0) {
	    return;
	}
	setDirty(true);
    }
    
    /**
     * Same rule as changedUpdate.
     */
    public void insertUpdate(DocumentEvent e) 
    {
	if(m_nUserPerms != 0) {
	    return;
	}
	setDirty(true);
    }

    /**
     * Same rule as changedUpdate.
     */
    public void removeUpdate(DocumentEvent e) 
    {
	if(m_nUserPerms != 0) {
	    return;
	}
	setDirty(true);
    }

    
    /**
     * Save refuses a blank display title and leaves the dialog open after the warning; otherwise
     * it saves, records the change, hides and clears, leaving the old panel for the next build()
     * to remove.
     */
    public void actionPerformed(ActionEvent e) 
    {    
	if(e.getSource() == im_ActiveCheckBox) {
	    setDirty(true);
	}
	else if(e.getSource() == Cancel_button) {
	    handleCancel();
	}
	else if(e.getSource() == Save_button) {
	    if(getCoverage().getDisplayTitle() == null || getCoverage().getDisplayTitle().length() == 0) {
		// Can't save a Record without a title. Message user and let them correct it.
		titleRequiredDialog();
	    }
	    else {
		saveCoverageDetails();
		saved_changes = true;
		hide();
		clear();
	    }
	}
	else {
	    System.err.println("Unhandled Action in CoverageEditDialog");
	}    
    }
    
    /**
     * The relayout after the warning picks up the details panel that the preceding getCoverage
     * call rebuilt.
     */
    private void titleRequiredDialog()
    {
	milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
	mb.addMessage(m_String.getString("\"title\" is a required field.  This Coverage was not saved."));
	mb.showDialog(this);
	invalidate();
	validate();
	repaint();
    }
    
    private boolean getChanges()
    {
	return saved_changes;
    }
    
    /* Returns the fields whose delete checkbox is checked,
     * and unchecks those checkboxes.
     */
    public List getSelectedFields()
    {
	
	List selectedFields = new ArrayList();
	Set keys = deleteToFieldMap.keySet();
	Iterator iter = keys.iterator();
	while(iter.hasNext()) {
	    JCheckBox checkBox = (JCheckBox)iter.next();
	    if(checkBox.isSelected()) {
		String field = (String)deleteToFieldMap.get( checkBox );
		selectedFields.add( field );
		checkBox.setSelected(false);
	    }
	}
	return selectedFields;
    }
    
    /** 
     *  Asks whether unsaved changes should be saved; returns -2 when the dialog has to stay open.
     */
    private int cancelDetailPanel() 
    {
	// Codes: -2 keeps the dialog open, 0 saves, -1 clears; any other value from the message box is
	// returned as is and still lets handleCancel close. A clean dialog is cleared and gives -1
	// without asking. saved_changes is reset first, so only a save in this call is reported.
	int result = -2;
	saved_changes = false;
	if( isDirty() ) {
	    milmsgbox dialog = new milmsgbox(  milmsgbox.YESNOCL_DIALOG);
	    dialog.setTitle( m_String.getString( "Warning!" ));
	    dialog.addMessage( m_String.getString( "All unsaved changes will be lost.  Save changes?" ) );
	    Integer resultInteger = (Integer)dialog.showDialog( this );
	    result = resultInteger.intValue();
	    
	    if(result == 0) {
		if(getCoverage().getDisplayTitle() == null || getCoverage().getDisplayTitle().length() == 0) {
		    // Can't save a Record without a title. Message user and let them correct
		    // the problem.
		    titleRequiredDialog();
		    
		    return -2; // send back an error code
		}
		else {
		    saveCoverageDetails();   
		    saved_changes = true;
		    clear();
		}
	    } 
	    else if(result == -1) {
		clear();
	    }
	} // !isDirty
	else {
	    clear();
	    result = -1;
	}
	return result;		    
    }
    
    /**
     * Writes only when the Coverage is dirty, after setIgnoreProtection(true) on the provider: an
     * update in edit mode, an insert otherwise. The dirty flag is cleared and true is returned in
     * every case.
     */
    private boolean saveCoverageDetails() 
    {
	Long matchEntryID = getMatchEntryID();	  
	boolean active = getActive();
	Coverage coverage = getCoverage();
	if(coverage.isDirty()) {
	    m_CurrentProvider.setIgnoreProtection(true);
	    if(m_bEdit) { 
		m_CurrentProvider.updateCoverage(CoverageLoadSource.COVERAGE_EDIT, coverage);
	    } else {
		m_CurrentProvider.insertCoverage(CoverageLoadSource.COVERAGE_EDIT, coverage);
	    }
	}
	setDirty( false );
	return true;
    } 

    void setUserPerms(int userPerms)
    {
	m_nUserPerms = userPerms;
    }

    void setCurrentProvider(Provider currentProvider)
    {
	m_CurrentProvider = currentProvider;
    }

    /**
     * Creates the shared dialog on first use, loading m_String, or else clears and retitles it. It
     * then loads permissions, provider and coverage, lays them out, and blocks in the modal
     * show(). Returns whether a save happened during that display.
     */
    public static boolean displayCoverageEditDialog(Coverage coverage, Component parent, Provider currentProvider, int userPerms, boolean bEdit)
    {
	if(m_CoverageEditDialog == null) {	    
	    m_String = milstring.getInstance();
	    m_CoverageEditDialog = new CoverageEditDialog(parent, bEdit ? m_String.getString("Coverage Edit") : m_String.getString("New Coverage"), bEdit);
	}
	else {
	    m_CoverageEditDialog.clear();
	    m_CoverageEditDialog.setTitle(bEdit ? m_String.getString("Coverage Edit") : m_String.getString("New Coverage"));
	    m_bEdit = bEdit;
	}
	
	m_CoverageEditDialog.setUserPerms(userPerms);
	m_CoverageEditDialog.setCurrentProvider(currentProvider);

	Boolean bBool = new Boolean(coverage.isActive());
	
	m_CoverageEditDialog.clear();
	    
	boolean bWriteable = (userPerms == 0);
	    
	m_CoverageEditDialog.setWriteable(bWriteable);
	m_CoverageEditDialog.setCoverage(coverage);
	// build() has to follow setCoverage and setCurrentProvider, since it reads both.
	m_CoverageEditDialog.build();
	// Runs after setWriteable, so the checkbox's enabled state matches the text fields.
	m_CoverageEditDialog.setActive(coverage.isActive());
	
	m_CoverageEditDialog.pack();
	
	// Modal, so this returns only after handleCancel or the Save handler hides the dialog.
	m_CoverageEditDialog.show();
	
	return m_CoverageEditDialog.getChanges();
    }
}
