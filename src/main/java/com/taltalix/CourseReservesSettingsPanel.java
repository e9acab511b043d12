package com.taltalix;

import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWPopField;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.sierraweb.ui.SierraPopField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CourseReservesSettingsPanel extends iiipanel
	implements ChangeListener, MouseListener, ItemListener
{
	public static final Mode ACTIVATE_ONLY = new CourseReservesSettingsPanel.Mode(1);
	public static final Mode INACTIVATE_ONLY = new CourseReservesSettingsPanel.Mode(2);
	public static final Mode ACTIVATE_OR_INACTIVATE = new CourseReservesSettingsPanel.Mode(3);

	//{{{ GUI Elements
	private LocationEditor im_LocationCombo;
	private SierraPopField im_ITypeCombo;
	private JCheckBox im_cbChangeCallnum;
	private JCheckBox im_cbChangeLocation;
	private AnyDatefield im_ActiveUntilDate;
	private AnyDatefield im_InactiveUntilDate;

	private JRadioButton im_PrescribedBtn;
	private JRadioButton im_RecommendedBtn;
	private ButtonGroup im_RONGroup;

	private JRadioButton im_ActiveBtn;
	private JRadioButton im_InactiveBtn;
	private ButtonGroup im_itemStatusGroup;

	private JRadioButton im_ActiveUntilEndBtn;
	private JRadioButton im_ActiveUntilDateBtn;
	private JRadioButton im_InactiveUntilEndBtn;
	private JRadioButton im_InactiveUntilDateBtn;//use date
	private JRadioButton im_InactiveUseCurrentUntilDateBtn; //keep the date currently set
	private JRadioButton im_ActiveUseCurrentUntilDateBtn;//use the date currently set
	//}}}
	//{{{ Data Members
	private Calendar im_DfUntilDate;
	private Boolean im_enablePRPanel = false;
	private Mode activationType;
	private boolean im_NeverEnable=false;
	private JLabel im_LocationLabel;
	private JLabel im_ItemTypeLabel;
	//}}}

	public CourseReservesSettingsPanel(Calendar until,RecordID recID)
	{
		im_DfUntilDate = until;
		activationType = CourseReservesSettingsPanel.ACTIVATE_OR_INACTIVATE;
		uipropertychangelistener uiListen = new uipropertychangelistener(this);
		javax.swing.UIManager.addPropertyChangeListener(uiListen);

		// With this constructor the Prescribed/Recommended panel appears only for bib records; the
		// Mode constructor needs only the EO.
		if (recID.getRecordType() == RecordType.BIB && hasResordNumEO()) {
			im_enablePRPanel = true;
		}

		// pack() builds every component from scratch and reads activationType and im_DfUntilDate,
		// so both must be assigned before this call.
		pack();
	}

	public CourseReservesSettingsPanel(Mode mode) {
		activationType = mode;

		if (hasResordNumEO()) {
			im_enablePRPanel = true;
		}

		uipropertychangelistener uiListen = new uipropertychangelistener(this);
		javax.swing.UIManager.addPropertyChangeListener(uiListen);

		// im_DfUntilDate stays null with this constructor, so both date fields start without a
		// preset date.
		pack();
	}

	//{{{ Methods

	public void setNeverEnable(boolean b)
	{
		 // This takes effect on the next setEnabled call to the combos and checkbox; it does not
		 // change their current state.
		 im_NeverEnable=b;
	}

	/**
	 * If the "reserve_nolocchange" EO is set, the location combo box is enabled
	 * only while the "Change location" checkbox is selected. Otherwise the
	 * combo box is enabled according to b.
	 *
	 * @param b
	 */
	public void setLocEnabled(boolean b)
	{
		if (isNoLocChange()) {
			// No null check is needed here: under reserve_nolocchange createComponents has always
			// built the checkbox.
			if (im_cbChangeLocation.isSelected()){
				im_LocationCombo.setEnabled(true);
			}else{
				im_LocationCombo.setEnabled(false);
			}
		} else {
			im_LocationCombo.setEnabled(b);
		}
	}

	public void enableCallNumberCheckBox(boolean b)
	{
		im_cbChangeCallnum.setEnabled(b);
	}

	/**
	 * facility to enable or disable the item type combo box
	 * @param b
	 */
	public void setITypeComboEnabled(boolean b)
	{
		im_ITypeCombo.asComponent().setEnabled(b);
	}

	public void setItemLoc(String location)
    {
    	im_LocationCombo.setLocationCode(location);
    }

    public String getItemLoc()
    {
    	return im_LocationCombo.getLocationCode();
    }

    public void setIType(String type)
    {
    	PopModel model = im_ITypeCombo.getModel();
    	PopModel.Entry entry = model.getEntry(type);
    	if(entry!=null)
    		im_ITypeCombo.setSelectedCode(entry.getCode());
    }

    public String getIType()
    {
    	Object o = im_ITypeCombo.getSelectedCode();
    	if (o == null)
    	{
    		return null;
    	}
    	return o.toString();
    }

	/**
	 * whether the course name should be displayed as call number
	 * @return
	 */
	public boolean changeCallNum()
	{
		return im_cbChangeCallnum.isSelected();
	}

	/**
	 * If the "reserve_nolocchange" EO is set, returns whether the
	 * "Change location" checkbox is selected; otherwise
	 * always returns true.
	 *
	 * @return
	 */
	public boolean changeLocation()
	{
		if (isNoLocChange()) {
			return im_cbChangeLocation != null && im_cbChangeLocation.isSelected();
		} else {
			return true;
		}
	}

	public String getStatus()
	{
		//return status : a or i
		if(im_ActiveBtn.isSelected())
			return "a";
		else
			return "i";
	}

	private boolean hasResordNumEO()
	{
		//If missing EO then hide the RoN panel
		String tag = null;
		tag=EOFactory.getEOString("resord_num_tag","");
		// A missing or empty resord_num_tag is treated as the EO being absent.
		if (tag.isEmpty()) {
			return false;
		}
		return true;
	}

	/*
	 * EO set only for Gaelic sites
	 */
	private boolean isGaelicSite()
	{
		Boolean enable = false;
		enable = EOFactory.getEOBoolean("clone_resv_rec",false);
		return enable;
	}

	private boolean isNoLocChange()
	{
		//this option displays a checkbox "Change location" in the panel.
		Boolean enable;
		enable=EOFactory.getEOBoolean("reserve_nolocchange",false);
		return enable;
	}

	public String getPRStatus()
	{

		//if EO is not present return "" so that we can hide RoN panel
		if (!hasResordNumEO()) return "";

		//if prescribed radio button selected
		//return 'p'(P-Prescribed) else 'r'(R-Recommended)
		if( im_PrescribedBtn.isSelected())
			return "p";
		else
			return "r";
	}

	public boolean isEndDateSelected()
	{
		//checks if End date has been checked in reserve panel
		//and returns boolean
		boolean selected;
		// In the combined mode the answer follows the selected status; single modes read only
		// their own group.
		if(activationType == CourseReservesSettingsPanel.ACTIVATE_OR_INACTIVATE)
		{
			if(getStatus().equals("a"))
				selected = im_ActiveUntilEndBtn.isSelected();
			else
				selected = im_InactiveUntilEndBtn.isSelected();
		}else if(activationType == CourseReservesSettingsPanel.ACTIVATE_ONLY)
			selected = im_ActiveUntilEndBtn.isSelected();
		else
			selected = im_InactiveUntilEndBtn.isSelected();

		return selected;
	}

	/**
	 * Returns true if the "use current until date" button is selected, otherwise false. Note
	 * that this method does not check the currently selected status. Callers should use this
	 * method in conjunction with getStatus().
	 * If the mode is ACTIVATE_OR_INACTIVATE, this method always returns false.
	 */
	public boolean useCurrentUntilDate()
	{
		// In this mode neither "use date currently set" button is laid out, and both are
		// deselected in createComponents.
		if (activationType == ACTIVATE_OR_INACTIVATE)
			return false;

		// This OR works because each single mode lays out and preselects only its own "use date
		// currently set" button. The button for the other mode is never shown, so it stays
		// unselected.
		return im_InactiveUseCurrentUntilDateBtn.isSelected() || im_ActiveUseCurrentUntilDateBtn.isSelected();
	}

	public Calendar getUntilDate()
	{
		Calendar date;
		//the date is returned depending upon the mode of panel(activation & deactivation?)
		if( activationType == CourseReservesSettingsPanel.ACTIVATE_OR_INACTIVATE )
		{
			//select the active date field if item status is active
			if(getStatus().equals("a"))
				date = im_ActiveUntilDate.getDate();
			else //select the inactive date
				date = im_InactiveUntilDate.getDate();
		}
		else if(activationType == CourseReservesSettingsPanel.ACTIVATE_ONLY)
			date = im_ActiveUntilDate.getDate();//active date
		else
			date = im_InactiveUntilDate.getDate();//inactive date

		return date;
	}

	private void createComponents()
	{
		im_LocationCombo = new CustomLocationEditor();
		im_LocationCombo.startPanel();

		if (AppContext.isWebSkin())
			im_ITypeCombo = new SWPopField(false);
		else {
			im_ITypeCombo = new CustomPopField();
			((CustomPopField) im_ITypeCombo).setAllowEmptyField(false);
		}
		im_ITypeCombo.setModel(fixcodes.getInstance().getModel("61"));

		// Preselect the first item type so the field never starts empty; with an empty model the
		// selection is left unset and getIType() returns null.
		if(im_ITypeCombo.getModel().size() > 0)
		{
			PopModel.Entry entry = im_ITypeCombo.getModel().getEntry(0);
			im_ITypeCombo.setSelectedCode(entry.getCode());
		}
		im_cbChangeCallnum = computil.getJCheckbox("Display course name as call number");
		if (isNoLocChange()) {
			// This checkbox exists only when reserve_nolocchange is set and stays null otherwise,
			// which is why other methods check for null or for the EO before using it.
			im_cbChangeLocation = computil.getJCheckbox("Change location");
			im_cbChangeLocation.addChangeListener(this);
		}

		//Prescribed/Recommended radio buttons
		im_PrescribedBtn = computil.getJRadioButton("Prescribed");
		// On Gaelic sites Recommended is the default; clear() applies the same rule.
		if (isGaelicSite())
			im_PrescribedBtn.setSelected(false);
		else
			im_PrescribedBtn.setSelected(true);
		im_PrescribedBtn.addItemListener(this);
		im_RecommendedBtn = computil.getJRadioButton("Recommended");
		if (isGaelicSite())
			im_RecommendedBtn.setSelected(true);
		else
			im_RecommendedBtn.setSelected(false);
		im_RecommendedBtn.addItemListener(this);

		im_RONGroup = new ButtonGroup();
		im_RONGroup.add(im_PrescribedBtn);
		im_RONGroup.add(im_RecommendedBtn);

		//Active/Inactive radio buttons
		im_ActiveBtn = computil.getJRadioButton("Active");
		// The default selection is made before the item listener is added, so no itemStateChanged
		// fires here; setElements would otherwise run while the until buttons and date fields are
		// still null.
		im_ActiveBtn.setSelected(true);
		im_ActiveBtn.addItemListener(this);

		im_InactiveBtn = computil.getJRadioButton("Inactive");
		im_InactiveBtn.setSelected(false);
		im_InactiveBtn.addItemListener(this);

		im_itemStatusGroup = new ButtonGroup();
		im_itemStatusGroup.add(im_ActiveBtn);
		im_itemStatusGroup.add(im_InactiveBtn);

		im_InactiveUseCurrentUntilDateBtn = computil.getJRadioButton("Use date currently set");
		im_InactiveUseCurrentUntilDateBtn.addChangeListener(this);
		im_ActiveUseCurrentUntilDateBtn = computil.getJRadioButton("Use date currently set");
		im_ActiveUseCurrentUntilDateBtn.addChangeListener(this);
		im_ActiveUntilEndBtn = computil.getJRadioButton("until end of the course");
		im_ActiveUntilEndBtn.addChangeListener(this);
		im_ActiveUntilDateBtn = computil.getJRadioButton("until");
		im_ActiveUntilDateBtn.addChangeListener(this);
		im_ActiveUntilDate = datefield.getInstance();
		if(im_DfUntilDate != null)
			im_ActiveUntilDate.setDate(im_DfUntilDate);
		im_ActiveUntilDate.addMouseListener(this);
		ButtonGroup activeUntilButtonGroup = new ButtonGroup();
		activeUntilButtonGroup.add(im_ActiveUntilEndBtn);
		activeUntilButtonGroup.add(im_ActiveUntilDateBtn);
		activeUntilButtonGroup.add(im_ActiveUseCurrentUntilDateBtn);

		im_InactiveUntilEndBtn = computil.getJRadioButton("until end of the course");
		im_InactiveUntilEndBtn.addChangeListener(this);
		im_InactiveUntilDateBtn = computil.getJRadioButton("until");
		im_InactiveUntilDateBtn.addChangeListener(this);
		im_InactiveUntilDate = datefield.getInstance();
		if(im_DfUntilDate != null)
			im_InactiveUntilDate.setDate(im_DfUntilDate);
		im_InactiveUntilDate.addMouseListener(this);
		ButtonGroup inactiveUntilButtonGroup = new ButtonGroup();
		inactiveUntilButtonGroup.add(im_InactiveUntilEndBtn);
		inactiveUntilButtonGroup.add(im_InactiveUntilDateBtn);
		inactiveUntilButtonGroup.add(im_InactiveUseCurrentUntilDateBtn);

		//This is for the panel which displays both active and inactive elements
		if(activationType == CourseReservesSettingsPanel.ACTIVATE_OR_INACTIVATE)
		{
			// The combined mode defaults both groups to "until end of the course", because it
			// shows no "use date currently set" buttons.
			im_InactiveUntilEndBtn.setSelected(true);
			im_ActiveUntilEndBtn.setSelected(true);
			im_InactiveUseCurrentUntilDateBtn.setSelected(false);
			im_ActiveUseCurrentUntilDateBtn.setSelected(false);
		}
		else if(activationType == CourseReservesSettingsPanel.ACTIVATE_ONLY)
		{
			//"use date currently set" is selected by default
			im_ActiveUntilEndBtn.setSelected(false);
			// In ACTIVATE_ONLY this selection fires stateChanged, which clears the active date
			// field, so that mode opens with an empty date.
			im_ActiveUseCurrentUntilDateBtn.setSelected(true);
		}else
		{
			//"use date currently set" is selected by default
			im_InactiveUntilEndBtn.setSelected(false);
			im_InactiveUseCurrentUntilDateBtn.setSelected(true);
		}
	}

	private JPanel layoutActivationComponents()
	{

		JPanel panel = new JPanel(new GridBagLayout());


		GridBagConstraints c = new GridBagConstraints();
		//area where component will be aligned/fixed.
		c.anchor = GridBagConstraints.NORTHWEST;
		//number of cells spanned by a component
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		//How component is extended in case of extra space
		c.fill = GridBagConstraints.HORIZONTAL;
		//External padding for the components in each cells.
		c.insets = new Insets(0,5,5,5);
		im_LocationLabel = computil.getJLabel("Location:");
		panel.add(im_LocationLabel, c);
		panel.add(im_LocationCombo,c);
		c.insets = new Insets(10,5,5,5);
		im_ItemTypeLabel = computil.getJLabel("Item type:");
		panel.add(im_ItemTypeLabel,c);
		c.insets = new Insets(0,5,5,5);
		panel.add(im_ITypeCombo.asComponent(),c);
		c.gridheight = GridBagConstraints.RELATIVE;
		c.insets = new Insets(10,5,5,5);
		panel.add(im_cbChangeCallnum,c);

		if (isNoLocChange()) {
			panel.add(im_cbChangeLocation, c);
		}

		return panel;
	}

	private JPanel layoutPRComponents()
	{
		JPanel panel = new JPanel(new GridBagLayout());

		panel.setBorder(
				 BorderFactory.createEmptyBorder(10,0,10,0)
				 );
		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		panel.add(im_PrescribedBtn,c);

		c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 0;
        panel.add(im_RecommendedBtn,c);

        return panel;
	}

	private JPanel layoutActiveAndInactiveComponents()
	{
		JPanel panel = new JPanel(new GridBagLayout());

		panel.setBorder(
				BorderFactory.createTitledBorder(
						milstring.getInstance().getString("Item status")
						)
						);
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.insets = new Insets(5,5,0,5);//top = 5
		panel.add(im_ActiveBtn,c);//active Radio button
		//indent the until options
		c.insets = new Insets(0,80,0,5);
		//Until End/Until (text field) for active item
		panel.add(im_ActiveUntilEndBtn,c);

		// RELATIVE followed by REMAINDER puts the "until" button and its date field on the same
		// row.
		c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last component in its row
		panel.add(im_ActiveUntilDateBtn,c);
		c.insets = new Insets(0,5,0,5);
		c.gridwidth = GridBagConstraints.REMAINDER;//end of a row

		panel.add(im_ActiveUntilDate instanceof SWdatefield ? (SWdatefield) im_ActiveUntilDate
				: (datefield) im_ActiveUntilDate, c);

		c.insets = new Insets(5,5,0,5);
		panel.add(im_InactiveBtn,c);
		c.gridheight = GridBagConstraints.RELATIVE;
		c.insets = new Insets(0,80,0,5);
		//Until End/Until (text field) for inactive item
		panel.add(im_InactiveUntilEndBtn, c);
		//inactive until date
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.gridheight = GridBagConstraints.REMAINDER;
		panel.add(im_InactiveUntilDateBtn,c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0,5,0,5);
		panel.add(im_InactiveUntilDate instanceof SWdatefield ? (SWdatefield) im_InactiveUntilDate
				: (datefield) im_InactiveUntilDate, c);

		return panel;
	}

	//design for activation panel
	private JPanel layoutActiveOnlyComponents()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(
				milstring.getInstance().getString("Active")
				));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.insets = new Insets(5,5,5,5); //top,left,bottom,right
		panel.add(im_ActiveUseCurrentUntilDateBtn,c);

		c.gridheight = GridBagConstraints.RELATIVE;
		panel.add(im_ActiveUntilEndBtn,c); //Until End of the course for active item

		c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last component in its row
		c.gridheight = GridBagConstraints.REMAINDER;

		panel.add(im_ActiveUntilDateBtn, c); //active until date button

		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets.left = 5;
		panel.add(im_ActiveUntilDate instanceof SWdatefield ? (SWdatefield) im_ActiveUntilDate
				: (datefield) im_ActiveUntilDate, c); //For Text field

		return panel;
	}
	//design for deactivation panel
	private JPanel layoutInactiveOnlyComponents()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(
				milstring.getInstance().getString("Inactive")
				));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.insets = new Insets(5,5,5,5); //top,left,bottom,right
		panel.add(im_InactiveUseCurrentUntilDateBtn,c);

		c.gridheight = GridBagConstraints.RELATIVE;
		panel.add(im_InactiveUntilEndBtn,c); //Until End of the course for inactive item

		c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last component in its row
		c.gridheight = GridBagConstraints.REMAINDER;

		panel.add(im_InactiveUntilDateBtn, c); //inactive until date button

		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets.left = 5;
		panel.add(im_InactiveUntilDate instanceof SWdatefield ? (SWdatefield) im_InactiveUntilDate
				: (datefield) im_InactiveUntilDate, c); //For Text field

		return panel;
	}

	/*** enables the elements for an active (b true) or inactive (b false) item
	 *
	 * @param b
	 */
	public void setElements(boolean b)
	{
		im_PrescribedBtn.setEnabled(b);
		im_RecommendedBtn.setEnabled(b);

		// Under reserve_nolocchange the location combo follows the checkbox rather than b.
		// CustomLocationEditor can still force it off on Gaelic sites or when NeverEnable is set.
		if (isNoLocChange()) {
			if (im_cbChangeLocation != null && im_cbChangeLocation.isSelected()){
				im_LocationCombo.setEnabled(true);
			}else{
				im_LocationCombo.setEnabled(false);
			}
		} else {
			im_LocationCombo.setEnabled(b);
		}

		im_ITypeCombo.asComponent().setEnabled(b);

		// The call-number checkbox has no NeverEnable-aware subclass, so the flag is applied here.
		im_cbChangeCallnum.setEnabled(b && !im_NeverEnable);

		if (im_cbChangeLocation != null){
			im_cbChangeLocation.setEnabled(b);
		}

		im_ActiveUntilEndBtn.setEnabled(b);
		im_ActiveUntilDateBtn.setEnabled(b);
		im_ActiveUntilDate.setEnabled(b);

		// The inactive-side until controls always take the opposite of b, so only the side that
		// matches the chosen status can be edited.
		im_InactiveUntilEndBtn.setEnabled(!b);
		im_InactiveUntilDateBtn.setEnabled(!b );
		im_InactiveUntilDate.setEnabled(!b);
	}

	public void setStatus(boolean v)
	{
		if(v)
		{
			// Selecting through the button group fires itemStateChanged, so setStatus also updates
			// which controls are enabled.
			im_ActiveBtn.setSelected(true);
		}
		else
		{
			im_InactiveBtn.setSelected(true);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		im_PrescribedBtn.setEnabled(enabled);
		im_RecommendedBtn.setEnabled(enabled);
		im_ActiveBtn.setEnabled(enabled);
		im_InactiveBtn.setEnabled(enabled);
		im_LocationCombo.setEnabled(enabled);
		im_ITypeCombo.asComponent().setEnabled(enabled);
		im_cbChangeCallnum.setEnabled(enabled);
		if (isNoLocChange() && im_cbChangeLocation != null){
			im_cbChangeLocation.setEnabled(enabled);
		}
		im_ActiveUntilEndBtn.setEnabled(enabled);
		im_ActiveUntilDateBtn.setEnabled(enabled);
		im_ActiveUntilDate.setEnabled(enabled);

		im_InactiveUntilEndBtn.setEnabled(enabled);
		im_InactiveUntilDateBtn.setEnabled(enabled);
		im_InactiveUntilDate.setEnabled(enabled);
		if (im_LocationLabel != null && im_ItemTypeLabel != null) {
			im_LocationLabel.setEnabled(enabled);
			im_ItemTypeLabel.setEnabled(enabled);
		}

		// After everything has been switched on, this reapplies the status rule so that only the
		// side matching the chosen status stays enabled. Disabling skips this step, since
		// everything is already off.
		if (enabled && activationType == ACTIVATE_OR_INACTIVATE)
		{
			setElements(im_ActiveBtn.isSelected());
		}
	}

	public void clear()
	{
		setItemLoc("");
		// The entry is selected only if the model has code "0"; otherwise the current item type
		// stays as it is.
		setIType("0");

		im_PrescribedBtn.setSelected(!isGaelicSite());
		im_RecommendedBtn.setSelected(isGaelicSite());
		// The group deselects Inactive. Only the active until group is reset; the inactive until
		// group keeps its choice.
		im_ActiveBtn.setSelected(true);
		im_ActiveUntilEndBtn.setSelected(true);
		im_cbChangeCallnum.setSelected(false);
		if (isNoLocChange())
			im_cbChangeLocation.setSelected(false);

		if (im_ActiveUntilDate instanceof datefield){
			((datefield) im_ActiveUntilDate).clearDate();
		}
		if (im_InactiveUntilDate instanceof datefield){
			((datefield) im_InactiveUntilDate).clearDate();
		}
	}

	@Override
	public void pack()
	{
		createComponents();

		setLayout(new BorderLayout());

		if(activationType == CourseReservesSettingsPanel.ACTIVATE_OR_INACTIVATE )
		{
			if (im_enablePRPanel) {
				add(layoutPRComponents(), BorderLayout.NORTH);
			}
			add(layoutActivationComponents(), BorderLayout.CENTER);
			add(layoutActiveAndInactiveComponents(), BorderLayout.SOUTH);
		}
		else if(activationType == CourseReservesSettingsPanel.ACTIVATE_ONLY)
		{
			if (im_enablePRPanel) {
				add(layoutPRComponents(), BorderLayout.NORTH);
			}
			add(layoutActivationComponents(), BorderLayout.CENTER);
			add(layoutActiveOnlyComponents(), BorderLayout.SOUTH);
		}
		else
		{
			// INACTIVATE_ONLY lays out neither the Prescribed/Recommended panel nor the location
			// and item type controls, and it never calls layoutActivationComponents.
			add(layoutInactiveOnlyComponents(), BorderLayout.CENTER);
		}

		if(activationType == CourseReservesSettingsPanel.ACTIVATE_OR_INACTIVATE)
		{
			// The panel opens in Active status, so the active side starts enabled.
			setElements(true);
		}
		else
		{
			//irrespective of the fact item has active item or inactive one
			//the buttons have to be enabled on deactivation or activation
			//a process
			im_PrescribedBtn.setEnabled(true);
			im_RecommendedBtn.setEnabled(true);
			im_LocationCombo.setEnabled(true);
			im_ITypeCombo.asComponent().setEnabled(true);
			im_cbChangeCallnum.setEnabled(true);
			if (isNoLocChange())
				im_cbChangeLocation.setEnabled(true);
			im_ActiveUntilEndBtn.setEnabled(true);
			im_ActiveUntilDateBtn.setEnabled(true);
			im_ActiveUntilDate.setEnabled(true);
			im_InactiveUntilEndBtn.setEnabled(true);
			im_InactiveUntilDateBtn.setEnabled(true);
			im_InactiveUntilDate.setEnabled(true);
		}
	}
	//}}}
	//{{{ Listeners
	@Override
	public void stateChanged(ChangeEvent e)
	{
		// A ChangeListener also fires on rollover, press and arm, not only on selection, so each
		// branch checks isSelected() rather than assuming the source was just chosen.
		Object src = e.getSource();

		/* In activation mode, selecting "use date currently set" or "until end of the course"
		 * clears the active date field. */
		if ((src == im_ActiveUntilEndBtn || src == im_ActiveUseCurrentUntilDateBtn)
				&& activationType == CourseReservesSettingsPanel.ACTIVATE_ONLY)
		{
			// Switching away from "until" drops any typed date, but only for datefield instances;
			// other AnyDatefield types keep their text.
			if (im_ActiveUseCurrentUntilDateBtn.isSelected() || im_ActiveUntilEndBtn.isSelected())
			{
				//cleaning the text in field
				if (im_ActiveUntilDate instanceof datefield){
					((datefield) im_ActiveUntilDate).clearDate();
				}
			}
		}
		else if ((src == im_InactiveUntilEndBtn || src == im_InactiveUseCurrentUntilDateBtn)
				&& activationType == CourseReservesSettingsPanel.INACTIVATE_ONLY
				&& (im_InactiveUseCurrentUntilDateBtn.isSelected() || im_InactiveUntilEndBtn.isSelected())
				&& im_InactiveUntilDate instanceof datefield)
		{
			((datefield) im_InactiveUntilDate).clearDate();
		}
		/* If the location change checkbox changes, then if the checkbox is now selected, enable the location
		 * combo box, otherwise disable it. */
		else if (src == im_cbChangeLocation) {
			// This branch only runs when reserve_nolocchange is set, because im_cbChangeLocation
			// is only created and given this listener in that case.
			if (im_cbChangeLocation.isSelected()) {
				im_LocationCombo.setEnabled(true);
			} else {
				im_LocationCombo.setEnabled(false);
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		//pressing the mouse on a date field selects its "until" button
		if(activationType == CourseReservesSettingsPanel.ACTIVATE_OR_INACTIVATE)
		{
			// In the combined mode the date field's "until" button is chosen from the status that
			// is currently selected.
			if(im_ActiveBtn.isSelected())
				im_ActiveUntilDateBtn.setSelected(true);
			else
				im_InactiveUntilDateBtn.setSelected(true);
		}
		else if(activationType == CourseReservesSettingsPanel.ACTIVATE_ONLY)
			im_ActiveUntilDateBtn.setSelected(true);
		else
			im_InactiveUntilDateBtn.setSelected(true);
	}
	//Following methods are of no use
	@Override
	public void mouseReleased(MouseEvent e){}
    @Override
    public void mouseClicked(MouseEvent e) {}
    @Override
    public void mouseEntered(MouseEvent e) {}
    @Override
    public void mouseExited(MouseEvent e) {}

	/**
	 * The constructor is private, so the three constants are the only instances and comparing them
	 * with == is enough. toString maps 1, 2 and 3 to "ACTIVE_ONLY", "INACTIVE_ONLY" and
	 * "ACTIVE_AND_INACTIVE".
	 */
	public static class Mode {
		private int mode;
		private Mode(int mode) {
			this.mode = mode;
		}
		@Override
		public String toString() {
			switch (mode) {
			case 1:
				return "ACTIVE_ONLY";
			case 2:
				return "INACTIVE_ONLY";
			case 3:
				return "ACTIVE_AND_INACTIVE";
			default:
				return "Unknown";
			}
		}
	}

	//location editor that stays disabled on Gaelic sites and honours NeverEnable
	private class CustomLocationEditor extends LocationEditor {

		public CustomLocationEditor() {
			super(true);
		}

		@Override
        public void setEnabled(boolean b) {
			//on Gaelic sites the location is never editable here
			if (isGaelicSite()) {
				// On Gaelic sites the location cannot be edited from this panel, whatever b,
				// NeverEnable or the change-location checkbox say.
				super.setEnabled(false);
			} else {
				super.setEnabled(b  && !im_NeverEnable);
			}
        }
	}

	/**
	 * a subclass override to make sure it is NeverEnable
	 *
	 */
	public class CustomPopField extends PopField {

		@Override
		public void setEnabled(boolean b) {
			// NeverEnable overrides any request to enable, so callers cannot switch the field back
			// on while the flag is set.
			super.setEnabled(b && !im_NeverEnable);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		//active - Inactive radio button mode change event for changing
		//state of all other elements in panel
		if (e.getStateChange() == ItemEvent.SELECTED) {
			Object src = e.getItem();
			if ((src == im_ActiveBtn) || (src == im_InactiveBtn)) {
				// Only SELECTED events get here, so the deselect event from the other button in
				// the group does not cause a second setElements call. The Prescribed and
				// Recommended buttons share this listener but are ignored.
				setElements(im_ActiveBtn.isSelected()); //will set to active if an Active btn selected, else to inactive
			}
		}
	}
	//}}}
}
