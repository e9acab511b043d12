/*
 * Panel for viewing and editing a mobile collection's common settings: its name, start date,
 * expected completion date, and route completion options held in the inner EndInfoPanel. pack must
 * run first, since it creates the fields and end panel that init then fills from the map returned
 * by MobileCollectionProtocol.getCollection. After loading, init enables controls by collection
 * status and takes an OrigninalCommonInfo snapshot that isDataModified compares against. save
 * sends the current values back through MobileCollectionProtocol.putCollection and re-snapshots.
 * Name and start-date changes are passed to listeners through fireIIIEvent, and close resets the
 * panel for reuse.
 */
package com.taltalix.mobilecollection;

import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.LocationEditor;
import com.taltalix.cdatefield;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.iiiflowlayout;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MobileCollectionCommonInfoPanel extends iiipanel 
		implements ChangeListener, ActionListener, MobileCollectionInfoIntf, FocusListener
{
	 static private final milstring m_String = milstring.getInstance();

	 /**
	  * Passed to the name field's setMaxLength.
	  */
	 private static final int MAX_NAME_LENGTH = 30;

	 private JLabel m_CollectionNameLabel;
	 private JLabel m_StartDateLabel;
	 private JLabel m_ExpectedOnLabel;
	 private JLabel m_ExpectedDate;
	 /**
	  * Copy of the date shown in m_ExpectedDate, null while the label shows the empty date string;
	  * set only through updateExpectedDate.
	  */
	 private Calendar m_ExpectedDateCal = null;
	 private iiitextfield m_CollectionNameField; // name of collection
	 private AnyDatefield m_StartDateField;	// start date

	 private EndInfoPanel m_EndPanel;

	 private String m_CollectionID = null;	   // request ID of collection

	 private MobileCollectionStatus m_Status;

	 //------ data members needed to check if data has been modified
	 private OrigninalCommonInfo m_OriginalInfo;


	 public MobileCollectionCommonInfoPanel()
	 {
		setName("mobile collection common infopanel");
	 }

	/**
	 * Returns false and builds nothing when the server lookup fails the collection ID check. The
	 * snapshot is taken last so that freshly loaded values do not count as edits.
	 */
	public boolean init(String collectionID)
	{
		if (!initData(collectionID))
			return false;

		initPanel(collectionID);

		m_OriginalInfo = new OrigninalCommonInfo(this);

		return true;
	}

	boolean initData(String collectionID)
	{
		this.setCollectionID(collectionID);

		return getDataFromServer();
	}


	 private void initPanel(String collectionID)
	 {
	 	setupComponents();
	 	fireUpdateCollectionNameEvent();
	 }

	 private void setupComponents()
	 {
	 	// Name and start date are editable only while the collection is INACTIVE, while the end
	 	// options stay editable for any status except COMPLETED and UNKNOWN.
	 	m_StartDateField.setEnabled(getStatus() == MobileCollectionStatus.INACTIVE);
	 	m_CollectionNameField.setEnabled(getStatus() == MobileCollectionStatus.INACTIVE);
	 	m_EndPanel.setEnabled(getStatus() != MobileCollectionStatus.COMPLETED &&
	 						  getStatus() != MobileCollectionStatus.UNKNOWN);
	 }


	 private boolean getDataFromServer()
	 {
        // Every value in the map is read as a String; flags are true only when the value is
        // exactly "true", so a missing key reads as false.
        Map map = MobileCollectionProtocol.getCollection(getCollectionID());
        if (!MobileCollectionUtil.checkCollectionID(this, map))
            return false;

        // collection name
        String name = (String)map.get("sCollectionName");
        m_CollectionNameField.setText(name == null ? "" : name);

        // bOriginalLoc
        boolean bOriginalLoc = (map.get("bOriginalLoc") != null) &&
         map.get("bOriginalLoc").equals("true");

        // sEndLoc
        String end_loc = (String)map.get("sEndLoc");
        // Selecting the radio button here fires no action event, so the location editor's enabled
        // state is set later by setupComponents through m_EndPanel.setEnabled.
        m_EndPanel.initPanel(bOriginalLoc, end_loc);

        // Start date
        String startDate = (String)map.get("StartDate");
        if (startDate != null)
        {
            MilDenseTimestamp stamp = new MilDenseTimestamp(startDate);
            m_StartDateField.setDate(stamp.toCalendar());
        }
        else
            m_StartDateField.setDate(null);

        // bClearEoVarflds
        boolean bClearEoVarflds = (map.get("bClearEoVarflds") != null) &&
         	map.get("bClearEoVarflds").equals("true");
        // The outer class reaches the end panel's private check box directly, which the
        // inner-class access rules allow.
        m_EndPanel.m_RemoveIDCheckBox.setSelected(bClearEoVarflds);

        String status = (String)map.get("eStatus");
        try
		{
           // Integer.parseInt(null) also throws NumberFormatException, so a missing eStatus ends
           // in UNKNOWN just like a malformed one.
           int i = Integer.parseInt(status);
           setStatus(MobileCollectionStatus.parseInt(i));
		}
        catch (NumberFormatException e)
        {
			System.out.println("error parsing collection status: " + status);
			setStatus(MobileCollectionStatus.UNKNOWN);
        }
		return true;
	 }


     /**
      * Builds the components and layout; it must run before init, or the loading code would write
      * into null fields.
      */
     public void pack()
     {
		initializeComponents();

		Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
		Border innerBorder = BorderFactory.createEtchedBorder();
		setBorder(BorderFactory.createCompoundBorder(
						innerBorder, emptyBorder));

		m_EndPanel = new EndInfoPanel();
		m_EndPanel.startPanel();

		// name panel
   		JPanel namePanel = new JPanel(new iiiflowlayout(FlowLayout.LEADING));
   		namePanel.add(m_CollectionNameLabel);
   		namePanel.add(m_CollectionNameField);

		JPanel startDatePanel = new JPanel(new iiiflowlayout(FlowLayout.LEADING));
		startDatePanel.add(m_StartDateLabel);
		startDatePanel.add(m_StartDateField.asComponent());

		JPanel expectedDatePanel = new JPanel(new iiiflowlayout(FlowLayout.LEADING));
		expectedDatePanel.add(m_ExpectedOnLabel);
		expectedDatePanel.add(m_ExpectedDate);

		// this
		setLayout(new GridBagLayout());


		JPanel leftPanel = new JPanel(new GridBagLayout());
		leftPanel.add(namePanel, new iiigbc(0, 0));
		leftPanel.add(startDatePanel, new iiigbc(0, 1));
		leftPanel.add(expectedDatePanel, new iiigbc(0, 2));

		if (AppContext.isWebSkin())
			add(leftPanel, new iiigbc(0, 0, 2, 2, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 500, 0));
		else
			add(leftPanel, new iiigbc(0, 0, 2, 2, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

		add(m_EndPanel, new iiigbc(2, 0, 2, 2, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
     }

	 //-------------------- data interfaces

	 boolean isDataModified()
	 {
		return m_OriginalInfo.isModified(this);
	 }



	 public void save()
	 {
		// The first "|" is stripped before sending, so the stored name and the field agree.
		validateCollectionName();
		MobileCollectionProtocol.putCollection(getCollectionID(),
		 									   getCollectionName(),
		 									   getStartDate(),
		 									   isUseOriLocAsFinalLoc(),
		 									   getEndLocation(),
		 									   isRemoveIDWhenCompleted());
		// Re-snapshotting makes the saved values the new baseline, so isDataModified reports false
		// until the next edit.
		m_OriginalInfo.clear();
        m_OriginalInfo = new OrigninalCommonInfo(this);
	 }

	 private void initializeComponents()
	 {
     	m_CollectionNameLabel = computil.getJLabel("Name");
     	m_StartDateLabel = computil.getJLabel("Start Date");

		m_CollectionNameField = new iiitextfield(15);
		m_CollectionNameField.setMaxLength(MAX_NAME_LENGTH);
		m_CollectionNameField.addActionListener(this);
		m_CollectionNameField.addFocusListener(this);
		m_CollectionNameLabel.setLabelFor(m_CollectionNameField);

		m_StartDateField = datefield.getInstance();
		Calendar currentDate = datefield.getDateFromServer();
		// Passes the date read from the server as the lower bound and null as the upper bound of
		// the allowed range.
		m_StartDateField.setDateRange(currentDate, null);
		m_StartDateField.addChangeListener(this);
		// SWdatefield updates its value immediately, while a plain datefield instead reports Enter
		// through actionPerformed; either way, changes also arrive through stateChanged.
		if (m_StartDateField instanceof SWdatefield)
			((SWdatefield)m_StartDateField).setUpdateValueNow(true);
		else if (m_StartDateField instanceof datefield)
		{
			((datefield)m_StartDateField).addActionListener(this);
			((datefield)m_StartDateField).setEnterKeyFiringEnabled(true);
		}
		m_StartDateField.asComponent().setDoubleBuffered(false);
		m_StartDateLabel.setLabelFor(m_StartDateField.asComponent());

		m_ExpectedOnLabel = computil.getJLabel("Completion Expected on:");
		m_ExpectedDate = new JLabel(MobileCollectionUtil.getEmptyDateString());
	 }

	 public String getCollectionName()
	 {
		return m_CollectionNameField.getText();
	 }

	 public Calendar getStartDate()
	 {
		Calendar cal = m_StartDateField.getDate();
		// Returns a clone, or null when no date is set.
		return (cal == null) ? null : (Calendar)cal.clone();
	 }

	 public boolean isUseOriLocAsFinalLoc()
	 {
		return m_EndPanel.m_OriLocRButton.isSelected();
	 }

	 public boolean isRemoveIDWhenCompleted()
	 {
		return m_EndPanel.m_RemoveIDCheckBox.isSelected();
	 }

	 public String getEndLocation()
	 {
 		// Returns a code only when "Select Location" is chosen and MobileCollectionUtil.isValidLoc
 		// accepts it; otherwise the result is an empty string, never null.
 		if (m_EndPanel.m_SelectLocationRButton.isSelected())
 		{
	 		String loc = m_EndPanel.m_LocationField.getLocationCode();
			return (MobileCollectionUtil.isValidLoc(loc) ? loc : "");
		}
		else
			return "";
	 }

	 public MobileCollectionStatus getStatus()
	 {
	 	return m_Status;
	 }

	 public String getCollectionID()
	 {
	 	return m_CollectionID;
	 }

	//----------- change listener interface
	public void stateChanged(ChangeEvent e)
	{
		Object source = e.getSource();
		if (source == m_StartDateField)
			fireUpdateStartDateEvent();
	}

	private void fireUpdateStartDateEvent()
	{
	 	Calendar cal = m_StartDateField.getDate();
        // Event code 0 carries the field's Calendar, which may be null.
        this.fireIIIEvent(0, cal);
	}

	private void fireUpdateCollectionNameEvent()
	{
        // Event code 3 carries the current name text.
        this.fireIIIEvent(3, getCollectionName());
	}

	//----------- action listener interface
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Enter in either kind of date editor is treated like a date change; Enter in the name
		// field cleans and re-announces the name.
		if (source instanceof cdatefield ||
			source instanceof SWdatefield.DateFieldEditor)
		{
			fireUpdateStartDateEvent();
		}
		else if (source == m_CollectionNameField)
		{
		    validateCollectionName();
			fireUpdateCollectionNameEvent();
		}
	}

	// removes the first "|" from the collection name
	private void validateCollectionName()
	{
		String name = getCollectionName();
		if (name == null)
			return;

		// Only the first occurrence goes: "A|B|C" has index 1, the delete removes positions 1 to
		// 2, giving "AB|C".
		int index = name.indexOf("|");
		if (index < 0)
			return;

		StringBuffer nameBuf = new StringBuffer(name);
		nameBuf.delete(index, index + "|".length());
		setCollectionName(nameBuf.toString());
	}

	//---------------- end options panel components
 	private class EndInfoPanel extends iiipanel implements ActionListener
 	{
 		private JLabel m_EndingLocLabel;
 		private JCheckBox m_RemoveIDCheckBox; //the check box to clear id info
 		private JRadioButton m_SelectLocationRButton;
 		private JRadioButton m_OriLocRButton;
        private LocationEditor m_LocationField;
        private boolean im_bPacked = false;
        private ButtonGroup locBG = new ButtonGroup();

        public EndInfoPanel()
        {
			setName("EndInfoPanel");
        }

        /**
         * When enabling, the location editor follows the "Select Location" button's state, so it
         * stays off while "Original Location" is chosen; disabling turns every control off.
         */
        public void setEnabled(boolean enable)
        {
			m_RemoveIDCheckBox.setEnabled(enable);
			if (enable)
			{
				m_OriLocRButton.setEnabled(enable);
				m_SelectLocationRButton.setEnabled(enable);
			    this.setLocEditEnabled(m_SelectLocationRButton.isSelected());
			}
			else
			{
				m_OriLocRButton.setEnabled(enable);
				m_SelectLocationRButton.setEnabled(enable);
				m_LocationField.setEnabled(enable);
			}
        }

		// return true if user select the "select A location" but not input a location
		boolean needEndLoc()
		{
			// A null location code or one of five spaces counts as no location entered.
			if (m_OriLocRButton.isSelected())
				return false;
			else
			{
				String code = m_LocationField.getLocationCode();
				return (code != null && !code.equals("     ") ? false : true);
			}
		}

		void close()
		{
		    m_LocationField.setLocationCode("");
		}

		private void initializeComponents()
		{
        	m_EndingLocLabel = computil.getJLabel("&Ending Location:");
        	m_EndingLocLabel.setLabelFor(this);

			String remve_msg = m_String.format("Remove %0 information field from Items",
											   MobileCollectionProtocol.getMobileFieldName());
        	m_RemoveIDCheckBox = computil.getJCheckbox(remve_msg);

		    m_OriLocRButton = computil.getJRadioButton("Original Location");
		    m_OriLocRButton.addActionListener(this);
		    m_SelectLocationRButton = computil.getJRadioButton("Select Location");
		    m_SelectLocationRButton.addActionListener(this);
            m_LocationField = new LocationEditor(false);
		}

		public void pack()
		{
			// Guards against building and adding the components twice.
			if (im_bPacked)
				return;

			im_bPacked = true;

        	initializeComponents();
        	m_LocationField.startPanel();

        	// The button group keeps exactly one of the two location choices selected.
        	locBG.add(m_SelectLocationRButton);
        	locBG.add(m_OriLocRButton);

		    // this
		   	setLayout(new GridBagLayout());
		   	add(getEndLocSelectionPanel(), new iiigbc(0, 0));
		   	add(m_RemoveIDCheckBox, new iiigbc(0, 1));

		   	setBorder(BorderFactory.createTitledBorder(
                  m_String.getString("Route Completion Options")));
		}

		private JPanel getEndLocSelectionPanel()
		{

			JPanel locationEditorPanel = new JPanel(new GridBagLayout());
			locationEditorPanel.add(this.m_SelectLocationRButton, new iiigbc(
					0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE));
			locationEditorPanel.add(this.m_LocationField, new iiigbc(
					1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE));
			if (AppContext.isWebSkin())// extra spacing on the web skin
				locationEditorPanel.add(new JLabel("     "), new iiigbc(
						2, 0, 0, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE)); 
			

			JPanel locationSelectionPanel = new JPanel(new GridBagLayout());
			locationSelectionPanel.add(this.m_EndingLocLabel, new iiigbc(0, 0));
			locationSelectionPanel.add(this.m_OriLocRButton, new iiigbc(0, 1));
			locationSelectionPanel.add(locationEditorPanel, new iiigbc(0, 2));

			return locationSelectionPanel;
		}

		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			if (source == m_OriLocRButton)
			{
				// Clicks on a disabled button are ignored, so a completed collection's editor
				// state is left alone.
				if (m_OriLocRButton.isEnabled())
					setLocEditEnabled(false);
			}
			else if (source == m_SelectLocationRButton)
			{
				if (m_SelectLocationRButton.isEnabled())
				{
				    setLocEditEnabled(true);
				    m_LocationField.requestFocus();
				}
			}
		}

		private JComboBox getLocationEditor()
		{
		    return((JComboBox)m_LocationField.getEditor());
		}

		private void setLocEditEnabled(boolean enabled)
		{
		    // Clearing the selection on disable means a hidden choice cannot linger in the combo
		    // box.
		    if (!enabled)
		        getLocationEditor().setSelectedIndex(-1);
            // The web skin leaves the combo's editable flag untouched and only toggles enabled.
            if( !AppContext.isWebSkin() )
		        getLocationEditor().setEditable(enabled);
	        getLocationEditor().setEnabled(enabled);
		}

		private void initPanel(boolean originalSelected, String end_loc)
		{
			if (originalSelected)
			{
				locBG.setSelected(m_OriLocRButton.getModel(), true);
			}
			else
			{
				locBG.setSelected(m_SelectLocationRButton.getModel(), true);
			}

			m_LocationField.setLocationCode(end_loc);
		}

		public void requestFocus()
		{
			// Focus goes to the control matching the selected choice, and nowhere if that control
			// is disabled.
			if (m_OriLocRButton.isEnabled() && m_OriLocRButton.isSelected())
				m_OriLocRButton.requestFocusInWindow();
			else if (m_SelectLocationRButton.isEnabled() && m_SelectLocationRButton.isSelected())
				m_LocationField.requestFocus();
		}



	} // end EndInfoPanel

	private void setCollectionID(String collectionID)
	{
		m_CollectionID = collectionID;
	}

 	void close()
 	{
 		// Clears the ID, name, expected date, status and end location, then drops the snapshot's
 		// references so the panel can be reused with init.
 		setCollectionID(null);
        m_CollectionNameField.setText("");
        updateExpectedDate(null);
        setStatus(null);
        m_EndPanel.close();

        if (m_OriginalInfo != null)
            m_OriginalInfo.clear();
	}

	 private void setStatus(MobileCollectionStatus status)
	 {
	 	m_Status = status;
	 }

	 /**
	  * Inner class containing original start date & name for new start date & collection name,
	  * used in checking if data have been modified
	  */
	 private class OrigninalCommonInfo
	 {
	 	private String name = null;
	 	private boolean useOriginal;
	 	private boolean removeID;
		private Calendar startDate = null;
        private String endLoc = null;

        OrigninalCommonInfo(MobileCollectionInfoIntf info)
        {
			name = info.getCollectionName();
			useOriginal = info.isUseOriLocAsFinalLoc();
			removeID = info.isRemoveIDWhenCompleted();
			startDate = info.getStartDate();
			endLoc = info.getEndLocation();
        }

        // clear all the references
        void clear()
        {
			name = null;
			startDate = null;
			endLoc = null;
        }

        // check if the info has been modified
        boolean isModified(MobileCollectionInfoIntf info)
        {
        	try
        	{
	        	// A null stored name throws here; the catch logs both names and reports a
	        	// modification.
	        	if (!name.equals(info.getCollectionName()))
    	    		return true;
			}
			catch (Exception ex)
			{
				System.out.println("original name " + name + " new name" + info.getCollectionName());
				return true;
			}

            Calendar newStartDate = info.getStartDate();
            // One date present and the other absent counts as a change.
            if ((startDate == null && newStartDate != null) ||
                 (startDate != null && newStartDate == null))
            {
				return true;
			}

            // After the previous check, both dates are non-null whenever this condition is
            // reached, so equals is not called on null.
            if ((startDate != null || newStartDate != null) &&
                !startDate.equals(newStartDate))
            {
				return true;
			}

			// The remaining fields are compared in order, and the first difference returns true.
			if (XOR(useOriginal, info.isUseOriLocAsFinalLoc()))
				return true;
			else if (XOR(removeID, info.isRemoveIDWhenCompleted()))
				return true;
			else if (!endLoc.equals(info.getEndLocation()))
				return true;

			return false;
        }

		 private boolean XOR(boolean boo1, boolean boo2)
		 {
	 		// True exactly when the two values differ, e.g. (true, false) gives true and (false,
	 		// false) gives false.
	 		return (boo1 && !boo2) || (!boo1 && boo2);
	 	 }
	 }

	//----------- focus listener
	public void focusGained(FocusEvent e)
	{

	}

	public void focusLost(FocusEvent e)
	{
		Object source = e.getSource();
		// Leaving the name field has the same effect as pressing Enter in it.
		if (source == m_CollectionNameField)
		{
		    validateCollectionName();
			fireUpdateCollectionNameEvent();
		}
	}

	private void setCollectionName(String name)
	{
	    m_CollectionNameField.setText(name);
	}

	 public Calendar getExpectedDate()
	 {
	 	return m_ExpectedDateCal;
	 }

	 void updateExpectedDate(Calendar expectedDate)
	 {
	 	// Null shows the empty date string; otherwise a clone is kept and its formatted date is
	 	// shown.
	 	if (expectedDate == null)
	 	{
	 		m_ExpectedDate.setText(MobileCollectionUtil.getEmptyDateString());
	 		m_ExpectedDateCal = null;
	 	}
	 	else
	 	{
	 		m_ExpectedDateCal = (Calendar)expectedDate.clone();
	 		m_ExpectedDate.setText(MobileCollectionUtil.getCalDateString(m_ExpectedDateCal));
	 	}
	 }

	boolean meetCloseCondition()
	{
		// Fails only when "Select Location" is chosen without a code, and warns the user before
		// returning false.
		boolean meet = !m_EndPanel.needEndLoc();
		if (!meet)
			milmsgbox.doWarning(this, m_String.getString("Warning"), "A valid end location must be selected.");

		return meet;
	}

	public void requestFocus()
	{
	    // Focus requests for the whole panel are routed to the name field.
	    m_CollectionNameField.requestFocus();
	}

}
