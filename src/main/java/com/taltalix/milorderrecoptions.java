/*
 * Builds a settings panel of options for new records and keeps its checkboxes and template
 * choosers in step with a user's stored login options. Construction creates the controls and the
 * template choosers. changeSettings copies stored values into the controls, updateOptions writes
 * the controls back as "true"/"false" strings, and getSettingsPanel lays everything out. A mode
 * chosen at construction, default or suggestions, decides which option keys are read and written
 * and which groups are shown. A static DCB flag stops most order-related controls from being
 * created, leaving those fields null, so most uses of them sit behind the same check.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.VolumeRecord;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class milorderrecoptions extends iiiwizardpanel implements
		MilSettingsPanel.Settings {
	/**
	 * Values for m_nMode. Any mode other than DEFAULT_MODE makes the template choosers use their
	 * alternate models and views.
	 */
	public static final int DEFAULT_MODE = 0;
	public static final int SUGGESTIONS_MODE = 1;

	private static milstring m_String = milstring.getInstance();
	/**
	 * Cached instance handed out by getInstance.
	 */
	private static milorderrecoptions m_OrderOpt;

	private ScrollableIIIPanel m_templatesPanel;
	/**
	 * Holds one chooser per builder whose record type passes isPrimaryRec(type, true), in builder
	 * order. loadTemplates fills it during init, and every later method loops over it.
	 */
	private template.Chooser[] m_templateChoosers;

	private editoptions m_opt = editoptions.sharedInstance();
	/**
	 * Read once when the class loads, so the DCB choice is fixed for the class's lifetime. When it
	 * is true, the date, purchase order, ask, section prompt, selector, order, card and selection
	 * list boxes are never created and stay null.
	 */
	private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

	private int m_nMode;

	private JCheckBox m_AskNewRecBox;
	private JLabel m_Attachlabel;
	private JCheckBox m_Checkinbox;
	private JCheckBox m_Itembox;
	private JCheckBox m_Orderbox;
	private JCheckBox m_volumeBox;
	private JCheckBox m_MultiItemsBox;
	private JCheckBox m_MultiItemsNoPrintBox;
	private JCheckBox m_createCardCb;
	private JCheckBox m_SectionPromptBox;
    private JCheckBox m_TodayAsOrderDate;
    private JCheckBox m_TodayAsReceiveDate;
    private JCheckBox m_PrintPOs;
	private JCheckBox m_SelectorVarfldCb;
	private JCheckBox m_ShowSelectionList;
	String m_sUserName;

	public milorderrecoptions(String sUserName) {
		this(sUserName,DEFAULT_MODE);
	}

	/**
	 * Runs init at once, so the controls and choosers exist before changeSettings, updateOptions
	 * or getSettingsPanel is called.
	 */
	public milorderrecoptions(String sUserName, int nMode) {
		m_sUserName = sUserName;
		m_nMode=nMode;
		init();
	}

	public void init() {
		if (!m_bIsDCB) {
			m_TodayAsOrderDate = computil.getJCheckbox("Use &Today's Date as Order Date?");
			m_TodayAsReceiveDate = computil.getJCheckbox("Use Today's Date as &Received Date?");
			m_PrintPOs = computil.getJCheckbox("&Queue Purchase Orders for records?");
		    m_AskNewRecBox = computil.getJCheckbox(
						"Don't &ask these questions when creating new order records");
		}
		// Created in every configuration, unlike the DCB-guarded boxes above.
		m_Attachlabel = computil
				.getJLabel("Records to attach to new bibliographic records:");
		if(!m_bIsDCB)
		   {
		   m_SectionPromptBox = computil.getJCheckbox(
				"When creating a program record, automatically prompt for section record?");
		   m_SelectorVarfldCb = computil.getJCheckbox("A&dd Selector field to new orders?");
		   }
		m_Checkinbox = computil
				.getJCheckbox(RecordType.CHECKIN.getTitleDisplay());
		m_Itembox = computil.getJCheckbox(RecordType.ITEM.getTitleDisplay());
		if(!m_bIsDCB)
		   {
		   m_Orderbox = computil.getJCheckbox(RecordType.ORDER
				.getTitleDisplay());
		   }
		// When volume records are unavailable, m_volumeBox stays null, and changeSettings,
		// updateOptions and the attach panel skip it by testing for null.
		if (VolumeRecord.isAvailable()) {
			m_volumeBox = computil.getJCheckbox(RecordType.VOLUME
					.getTitleDisplay());
		}
		m_MultiItemsBox = computil.getJCheckbox("Pro&mpt for Multiple Items");
		if(!m_bIsDCB)
		   {
		   m_createCardCb = computil.getJCheckbox("Create checkin card when creating holdings record");
 		   m_ShowSelectionList = computil.getJCheckbox("Show Se&lection List");
		   }
		m_MultiItemsNoPrintBox = computil
				.getJCheckbox("Set login default to NOT print labels when creating Multiple Items");
		// Builds the template choosers before the scrolling panel exists; createTemplatesPanel
		// later fills that panel on each call.
		loadTemplates();
		m_templatesPanel = new ScrollableIIIPanel();
		m_templatesPanel.disableVerticalScrollBar(false);

		// Hands the templates panel to a listener that is called on every UIManager property
		// change.
		UIManager.addPropertyChangeListener(new uipropertychangelistener(
				m_templatesPanel));
	}

	private void loadTemplates() {
		Vector v = new Vector();
		TemplateChooserBuilder builders[] = TemplateChooserBuilder
				.getAllBuilders();
		for (int i = 0; i < builders.length; i++) {
			// Passing true to isPrimaryRec is the same filter addComboBox applies, so the chooser
			// count here equals the number of boxes laid out in default mode.
			boolean primaryRecsOnly = true;
			if (m_opt.isPrimaryRec(builders[i].getRecordType(),
					primaryRecsOnly))
				v.add(builders[i].createChooser());
		}
		m_templateChoosers = new template.Chooser[v.size()];
		v.copyInto(m_templateChoosers);
		// Gives each new chooser its model for the current mode before anything is shown.
		updateTemplates();
	}

	private template.Chooser getTemplateChooser(RecordType rectype) {
		// Linear search by identity. It returns null for a type that isPrimaryRec filtered out,
		// but addComboBox only asks after that same check passes.
		for (int i = 0; i < m_templateChoosers.length; i++) {
			if (m_templateChoosers[i].getRecordType() == rectype)
				return m_templateChoosers[i];
		}
		return null;

	}
	
	public void updateTemplates(Map models) {
		// Passes the same map to every chooser, whatever the mode.
		for (int i = 0; i < m_templateChoosers.length; i++) {
			m_templateChoosers[i].updateModel(models);
		}
	}

    public void updateTemplates() {
		// Any mode other than DEFAULT_MODE selects the alternate model, matching changeSettings
		// and createTemplatesPanel.
		boolean useAlt = m_nMode != DEFAULT_MODE;
        for (int i = 0; i < m_templateChoosers.length; i++) {
            m_templateChoosers[i].updateModel(useAlt);
        }
    }
    
	public void changeSettings() {
		// Fetches the named user's options from optionscache and copies them into the controls.
		loginOptions options = optionscache.getInstance(m_sUserName);
		changeSettings(options);
	}

	public void changeSettings(loginOptions options) {
		boolean useAlt = m_nMode != DEFAULT_MODE;
		for (int i = 0; i < m_templateChoosers.length; i++) {
			// Refreshes each chooser's view for the current mode before the checkboxes are set.
			m_templateChoosers[i].updateView(useAlt);
		}
		m_Checkinbox.setSelected(options
				.getBooleanValue(OptionKey.ATTACH_CHECKIN));
		m_Itembox.setSelected(options.getBooleanValue(OptionKey.ATTACH_ITEM));
		if(!m_bIsDCB)
		   {
		   m_Orderbox.setSelected(options
				.getBooleanValue(OptionKey.ATTACH_ORDER));
		   }
		if (m_volumeBox != null)
			m_volumeBox.setSelected(options
					.getBooleanValue(OptionKey.ATTACH_VOLUME));
		m_MultiItemsBox.setSelected(options
				.getBooleanValue(OptionKey.MULTI_ITEMS));
		m_MultiItemsNoPrintBox.setSelected(options
				.getBooleanValue(OptionKey.MULTI_ITEMS_NO_PRINT));
		if(!m_bIsDCB)
		   {
		   m_createCardCb.setSelected(options
				.getBooleanValue(OptionKey.CREATE_CARD));
		   }
		if(!m_bIsDCB)
		   {
		   // Both modes drive the same four boxes but read different keys, so suggestions settings
		   // never overwrite the default ones on screen.
		   if (m_nMode == SUGGESTIONS_MODE) {
				m_AskNewRecBox.setSelected(options.getBooleanValue(OptionKey.SUGGESTIONS_NO_NEWREC_QUESTIONS));
				m_TodayAsOrderDate.setSelected(options.getBooleanValue(OptionKey.SUGGESTIONS_TODAYS_DATE_AS_ORDER_DATE));
				m_TodayAsReceiveDate.setSelected(options.getBooleanValue(OptionKey.SUGGESTIONS_TODAYS_DATE_AS_RECEIVED_DATE));
				m_PrintPOs.setSelected(options.getBooleanValue(OptionKey.SUGGESTIONS_PRINT_PURCHASE_ORDERS));
		   } else {
				m_AskNewRecBox.setSelected(options.getBooleanValue(OptionKey.NO_NEWREC_QUESTIONS));
				m_TodayAsOrderDate.setSelected(options.getBooleanValue(OptionKey.TODAYS_DATE_AS_ORDER_DATE));
				m_TodayAsReceiveDate.setSelected(options.getBooleanValue(OptionKey.TODAYS_DATE_AS_RECEIVED_DATE));
				m_PrintPOs.setSelected(options.getBooleanValue(OptionKey.PRINT_PURCHASE_ORDERS));
		   }
		   
		   // These three are read in both modes, although updateOptions writes the selector key
		   // only in suggestions mode and the other two only in default mode.
		   m_SelectorVarfldCb.setSelected(options.getBooleanValue(OptionKey.ADD_SELECTOR_VARFIELD));
		   m_ShowSelectionList.setSelected(options.getBooleanValue(OptionKey.SHOW_SELECTION_LIST));
		   m_SectionPromptBox.setSelected(options.getBooleanValue(OptionKey.PR_PROMPT_SECTION_REC));
		   }
	}

	public void updateOptions() {
		// Mirrors changeSettings(): loads the user's cached options and writes the controls back
		// into them.
		loginOptions options = optionscache.getInstance(m_sUserName);
		updateOptions(options);
	}

	public void updateOptions(loginOptions options) {

	// Default mode writes the standard keys plus the attach, multi-item, card and section keys.
	// Suggestions mode writes only the SUGGESTIONS_ keys and the selector key.
	if (m_nMode == DEFAULT_MODE) {
		if(!m_bIsDCB)
		   {
		   options.putValue(OptionKey.TODAYS_DATE_AS_ORDER_DATE, getUseTodayAsOrderDate() ? "true"
				: "false");
           options.putValue(OptionKey.TODAYS_DATE_AS_RECEIVED_DATE, getUseTodayAsRecvDate() ? "true"
               : "false");
           options.putValue(OptionKey.PRINT_PURCHASE_ORDERS, getPrintPurchaseOrders() ? "true" : "false");
		   }

		// Under DCB these getters return false, so the keys are still written, as "false".
		options.putValue(OptionKey.NO_NEWREC_QUESTIONS, getIsOptionSet() ? "true" : "false");
		options.putValue(OptionKey.SHOW_SELECTION_LIST, getShowSelectionList() ? "true" : "false");
		options.putValue(OptionKey.ATTACH_CHECKIN, m_Checkinbox.isSelected() ? "true"
				: "false");
		options.putValue(OptionKey.ATTACH_ITEM, m_Itembox.isSelected() ? "true"
				: "false");
		if(!m_bIsDCB)
		   {
		   options.putValue(OptionKey.ATTACH_ORDER,
				m_Orderbox.isSelected() ? "true" : "false");
		   }
		// The volume key is written only when the volume box was created, so an existing stored
		// value is left as it is otherwise.
		if (m_volumeBox != null)
			options.putValue(OptionKey.ATTACH_VOLUME, m_volumeBox.isSelected() ? "true"
					: "false");
		options
				.putValue(OptionKey.MULTI_ITEMS, m_MultiItemsBox.isSelected() ? "true"
						: "false");
		options.putValue(OptionKey.MULTI_ITEMS_NO_PRINT,
				m_MultiItemsNoPrintBox.isSelected() ? "true" : "false");
		if(!m_bIsDCB)
		   {
		   options.putValue(OptionKey.CREATE_CARD, m_createCardCb.isSelected() ? "true"
				: "false");
		   options.putValue(OptionKey.PR_PROMPT_SECTION_REC,
				m_SectionPromptBox.isSelected() ? "true" : "false");
		   }

		// Each chooser writes its own template choice into the same options object.
		for (int i = 0; i < m_templateChoosers.length; i++) {
			m_templateChoosers[i].updateOptions(options);
		}
	} else if (m_nMode == SUGGESTIONS_MODE && !m_bIsDCB){
		options.putValue(OptionKey.SUGGESTIONS_TODAYS_DATE_AS_ORDER_DATE, getUseTodayAsOrderDate() ? "true"
				: "false");
        options.putValue(OptionKey.SUGGESTIONS_TODAYS_DATE_AS_RECEIVED_DATE, getUseTodayAsRecvDate() ? "true"
            : "false");
        options.putValue(OptionKey.SUGGESTIONS_PRINT_PURCHASE_ORDERS, getPrintPurchaseOrders() ? "true"
			: "false");

		options.putValue(OptionKey.SUGGESTIONS_NO_NEWREC_QUESTIONS, getIsOptionSet() ? "true" : "false");
		options.putValue(OptionKey.ADD_SELECTOR_VARFIELD, m_SelectorVarfldCb.isSelected() ? "true"
				: "false");
		for (int i = 0; i < m_templateChoosers.length; i++) {
			// The extra true argument marks this as the suggestions write, the counterpart of
			// updateView(true) in changeSettings.
			m_templateChoosers[i].updateOptions(options, true);
		}
	}
		
	}

	/**
	 * Adds a label and chooser row for a primary record type and returns true; otherwise it adds
	 * nothing and returns false, so callers advance i only on success. The first row gets a
	 * 15-pixel top inset and the last a 10-pixel bottom inset. With total 1, index 0 is also the
	 * last, so the later check wins: top 0, bottom 10.
	 */
	private boolean addComboBox(RecordType rectype, int i,
			int totalBoxesBeingAdded, GridBagLayout gridBag,
			iiipanel templatepanel) {
		if (m_opt.isPrimaryRec(rectype, true)) {
			Insets labelInsets = new Insets(0, 5, 2, 10);
			if (i == 0)
				labelInsets = new Insets(15, 5, 2, 10);
			if (i == (totalBoxesBeingAdded - 1))
				labelInsets = new Insets(0, 5, 10, 10);
			Insets chooserInsets = new Insets(0, 0, 2, 10);
			if (i == 0)
				chooserInsets = new Insets(15, 0, 2, 10);
			if (i == (totalBoxesBeingAdded - 1))
				chooserInsets = new Insets(0, 0, 10, 10);
			// Each row takes grid rows i*2 and i*2+1 (height 2). The label sits in column 0 and
			// the chooser fills column 1 horizontally.
			GridBagConstraints gbc = new GridBagConstraints(
					0, i * 2, 1, 2, 0.5, 0.2,
					GridBagConstraints.LINE_START, GridBagConstraints.NONE,
					labelInsets, 0, 0);
			JLabel label = new JLabel(rectype.getTitleDisplay() + ":");
			gridBag.setConstraints(label, gbc);
			templatepanel.add(label);
 
			gbc = new GridBagConstraints(1, i * 2, 1, 2,
					0.5, 0.2, GridBagConstraints.LINE_START,
					GridBagConstraints.HORIZONTAL, chooserInsets, 0, 0);
			template.Chooser templChooser = getTemplateChooser(rectype);
			gridBag.setConstraints(templChooser, gbc);
			templatepanel.add(templChooser);
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the whole settings view on each call. It refreshes the controls from stored options
	 * first, then clears and refills m_templatesPanel, so repeated calls do not stack duplicate
	 * groups.
	 */
	private ScrollableIIIPanel createTemplatesPanel() {
	
	changeSettings();
    m_templatesPanel.removeAll();
	// Suggestions mode builds the stack layout with 2, default mode with 4.
	m_templatesPanel.setLayout(new stacklayout(m_nMode == SUGGESTIONS_MODE ? 2 : 4));
		  
      iiipanel templatepanel = new iiipanel(true);
    if( m_nMode == DEFAULT_MODE) {
      GridBagLayout gridBag = new GridBagLayout();
    templatepanel.setLayout(gridBag);
    templatepanel.setBorder(BorderFactory
				.createTitledBorder(m_String
						.getString("New Record Templates")));

	int i = 0;
    TemplateChooserBuilder builders[] = TemplateChooserBuilder.getAllBuilders();
		for (int j = 0; j < builders.length; j++) {
			TemplateChooserBuilder b = builders[j];
			// Passing m_templateChoosers.length as the total works because addComboBox succeeds
			// for exactly the builders loadTemplates kept, so the last successful row receives the
			// bottom inset.
			if (addComboBox(b.getRecordType(), i, m_templateChoosers.length, gridBag,
					templatepanel))
				i++;
		}
    }
	else {
      GridBagLayout gridBag = new GridBagLayout();
	  templatepanel.setLayout(gridBag);
	  templatepanel.setBorder(BorderFactory.createTitledBorder(m_String
						.getString("New Record Templates")));
 	  int i = 0;
	  // Counts the types tried below (BIB, ORDER unless DCB, PATRON). Their rows get the edge
	  // insets only if each passes isPrimaryRec.
	  int total = !m_bIsDCB ? 3 : 2;
	  if (addComboBox(RecordType.BIB, i, total, gridBag,
					templatepanel))
				i++;
	  if(!m_bIsDCB)
		{
		if (addComboBox(RecordType.ORDER, i, total, gridBag,
					templatepanel))
				i++;
		}
	  if (addComboBox(RecordType.PATRON, i, total, gridBag,
					templatepanel))
				i++;
		}
	
		// On Symposia systems only the template choosers are shown, and every option group below
		// is skipped.
		if (ApplicationContext.Utils.systemIsSymposia()) {
			m_templatesPanel.add(templatepanel);
			return m_templatesPanel;
		}

		JPanel m_ordersoptionspanel = null;

		if(!m_bIsDCB)
		   {
		   m_ordersoptionspanel = new JPanel(new stacklayout(2));
		   m_ordersoptionspanel.setBorder(BorderFactory
				.createTitledBorder(m_String
						.getString("Options For New Order Records")));

		   m_ordersoptionspanel.add(m_AskNewRecBox);

		   // getOrderSettings calls changeSettings again, so the controls get reloaded a second
		   // time here.
		   iiipanel orderOptions = this.getOrderSettings();
		   m_ordersoptionspanel.add(orderOptions);
		   } 

		JPanel itemsOptionsPanel = new JPanel(new GridBagLayout());
		itemsOptionsPanel.setBorder(BorderFactory
				.createTitledBorder(m_String
						.getString("Options For New Item Records")));
		GridBagConstraints mibc = new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		itemsOptionsPanel.add(m_MultiItemsBox, mibc);
		// Places the no-print box on the row under the multiple-items box, indented by a 20-pixel
		// left inset.
		GridBagConstraints minpbc = new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(
						0, 20, 0, 0), 0, 0);
		itemsOptionsPanel.add(m_MultiItemsNoPrintBox, minpbc);
        JPanel checkinOptionsPanel = null;
	if(!m_bIsDCB)
	   {
	   checkinOptionsPanel = new JPanel(new stacklayout(1));
       checkinOptionsPanel.setBorder(BorderFactory.createTitledBorder(m_String
				.format("Options For New %0 Records", RecordType.CHECKIN
						.getTitleDisplay())));
	   checkinOptionsPanel.add(m_createCardCb);
	   }

	// Order view, program view, item and checkin groups appear only in default mode. Suggestions
	// mode shows just the order options and the templates.
	if(m_nMode == DEFAULT_MODE) {
	if(!m_bIsDCB)
	   {
	   JPanel orderView = new JPanel(new stacklayout(1));
	   orderView.setBorder(BorderFactory.createTitledBorder(m_String.getString("Options for Order View")));
	   orderView.add(m_ShowSelectionList);
	   m_templatesPanel.add(orderView);
	   JPanel programView = new JPanel(new stacklayout(1));
	   programView.setBorder(BorderFactory.createTitledBorder(m_String.getString("Options for New Program Records")));
	   programView.add(m_SectionPromptBox);
	   m_templatesPanel.add(programView);
	   }

        m_templatesPanel.add(itemsOptionsPanel);
	     if(!m_bIsDCB) m_templatesPanel.add(checkinOptionsPanel);
	}
	if(!m_bIsDCB)
	   {
	   m_templatesPanel.add(m_ordersoptionspanel);
	   }
	// The template group is added after the option groups in both modes, and the attach row comes
	// last in default mode.
	m_templatesPanel.add(templatepanel);
	// order attach options
	if(m_nMode == DEFAULT_MODE) {
		iiipanel attachpanel = new iiipanel();
		attachpanel.add(m_Attachlabel);
		attachpanel.add(m_Itembox);

		// When mono holdings are supported, the checkin box comes before the order box; otherwise
		// the order box comes first.
		if (CheckinRecord.supportsMonoHoldings()) {
			attachpanel.add(m_Checkinbox);
			if(!m_bIsDCB) attachpanel.add(m_Orderbox);
		} else {
			if(!m_bIsDCB) attachpanel.add(m_Orderbox);
			attachpanel.add(m_Checkinbox);
		}
		if (m_volumeBox != null)
			attachpanel.add(m_volumeBox);
		m_templatesPanel.add(attachpanel);
	}
		return m_templatesPanel;
	}

	public boolean getDoAskNewRec() {
		// Under DCB the ask box was never created, so this returns false without touching it.
		return(m_bIsDCB) ? false : m_AskNewRecBox.isSelected();
	}

	public void setDoAskNewRec(boolean value) {
		// Calls the ask box directly, so it relies on the box having been created.
		m_AskNewRecBox.setSelected(value);
	}

	public boolean getIsOptionSet() {
		// Same test as getDoAskNewRec; updateOptions stores this value under the
		// no-new-record-questions key for the current mode.
		return(m_bIsDCB) ? false : m_AskNewRecBox.isSelected();
	}

	public void setIsOptionSet(boolean bVal) {
		m_AskNewRecBox.setSelected(bVal);
	}

	public void setUseTodayAsOrderDate(boolean bValue) {
		m_TodayAsOrderDate.setSelected(bValue);

	}

	public boolean getUseTodayAsOrderDate() {
		return(m_bIsDCB) ? false : m_TodayAsOrderDate.isSelected();
	}

	public boolean getUseTodayAsRecvDate() {
		return(m_bIsDCB) ? false : m_TodayAsReceiveDate.isSelected();
	}

	public void setUseTodayAsRecvDate(boolean value) {
		m_TodayAsReceiveDate.setSelected(value);
	}

	public boolean getPrintPurchaseOrders() {
		return(m_bIsDCB) ? false : m_PrintPOs.isSelected();
	}

	public void setPrintPurchaseOrders(boolean value) {
		m_PrintPOs.setSelected(value);
	}

	public boolean getShowSelectionList() {
		return(m_bIsDCB) ? false : m_ShowSelectionList.isSelected();
	}

	public Dimension getPreferredSize() {
		// Fixed preferred size, whatever the panel's contents.
		return new Dimension(500, 100);
	}

	public ScrollableIIIPanel getSettingsPanel() {
		// Builds a fresh layout each time, via createTemplatesPanel.
		return createTemplatesPanel();
	}
	
	// Layout of the order options panel

	public iiipanel getOrderSettings() {
		// Reloads the controls from stored options, then stacks the order checkboxes one per grid
		// row. createTemplatesPanel calls it only when DCB is off, which is when these boxes
		// exist.
		changeSettings();
		Collection oComponentCollection = new ArrayList();
		oComponentCollection.add(m_TodayAsOrderDate);
		oComponentCollection.add(m_TodayAsReceiveDate);
		oComponentCollection.add(m_PrintPOs);
		// The selector box is shown only in suggestions mode, matching updateOptions, which writes
		// its key only in that mode.
		if(m_nMode == SUGGESTIONS_MODE) oComponentCollection.add(m_SelectorVarfldCb);
		
		iiipanel oSettingsPanel = new iiipanel();
		GridBagLayout oGridBagLayout = new GridBagLayout();
		GridBagConstraints oGridBagConstraints = new GridBagConstraints();

		oSettingsPanel.setLayout(oGridBagLayout);

		oGridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		oGridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
		
		Object[] aComponents = oComponentCollection.toArray();
		
		for (int i = 0; i < aComponents.length; i++) {

			// One constraints object is reused for every row. GridBagLayout.setConstraints stores
			// a copy, so changing gridy afterwards does not move the rows already added.
			oGridBagConstraints.gridy = i;
			oGridBagLayout.setConstraints((Component) aComponents[i], oGridBagConstraints);
			oSettingsPanel.add((Component) aComponents[i]);
		}
		return oSettingsPanel;
	}
	
	public String getSettingsTitle(){
		// The title follows the mode: suggestions mode gets the recommendations title, any other
		// mode the new records title.
		if(m_nMode == SUGGESTIONS_MODE) return m_String.getString("Recommendations");
		else return m_String.getString("New Records");
	}

	public static milorderrecoptions getInstance() {
		// Lazily creates one shared instance in default mode for a fixed user name and returns it
		// on every later call.
		if (m_OrderOpt == null)
			m_OrderOpt = new milorderrecoptions("testuser");
		return m_OrderOpt;
	}

	public int getMode() {
		return m_nMode;
	}

	/**
	 * Pairs a record type with the option key for its template and an optional alternate key,
	 * which is null when none is given. createChooser makes a new chooser from these on each call.
	 */
	private static class TemplateChooserBuilder {
		private static TemplateChooserBuilder[] ALL_BUILDERS;
		private RecordType im_rectype;
		private OptionKey im_optKey;
		private OptionKey im_altOptKey;

		private TemplateChooserBuilder(RecordType rectype, OptionKey optKey) {
			this(rectype, optKey, null);
		}

		private TemplateChooserBuilder(RecordType rectype, OptionKey optKey,
				OptionKey altOptKey) {
			im_rectype = rectype;
			im_optKey = optKey;
			im_altOptKey = altOptKey;
		}

		public RecordType getRecordType() {
			return im_rectype;
		}

		public template.Chooser createChooser() {
			return new template.Chooser(im_rectype, im_optKey,im_altOptKey);
		}

		/**
		 * Builds the builder list once and caches it for every later call. Because of this, the
		 * Symposia check and the extra setting test run only on the first call.
		 */
		private synchronized static TemplateChooserBuilder[] getAllBuilders() {
			if (ALL_BUILDERS != null)
				return ALL_BUILDERS;

			Vector v = new Vector();
			if(ApplicationContext.Utils.systemIsSymposia())
			   {
			   // The community builder is added only when the looked-up setting, defaulting to
			   // "content_pro", holds some other value.
			   if ( !EOFactory.getEOString("content_pro_style","content_pro").equals("content_pro") ) v.add(new TemplateChooserBuilder(
					RecordType.COMMUNITY, OptionKey.NEW_COMMUNITY_TEMPLATE));
			   v.add(new TemplateChooserBuilder(RecordType.COLLECTION,
					OptionKey.NEW_COLLECTION_TEMPLATE));
			   v.add(new TemplateChooserBuilder(RecordType.MEMBER,
					OptionKey.NEW_MEMBER_TEMPLATE));
			} else {
				// Only the bib, order and patron builders carry alternate keys; the rest get null
				// from the two-argument constructor.
				v.add(new TemplateChooserBuilder(RecordType.BIB,
						OptionKey.NEW_BIB_TEMPLATE,
						OptionKey.NEW_APPROVE_ACQUIRE_BIB_TEMPLATE));
				v.add(new TemplateChooserBuilder(RecordType.ORDER,
						OptionKey.NEW_ORDER_TEMPLATE,
						OptionKey.NEW_APPROVE_ACQUIRE_ORDER_TEMPLATE));
				v.add(new TemplateChooserBuilder(RecordType.CHECKIN,
						OptionKey.NEW_CHECKIN_TEMPLATE));
				v.add(new TemplateChooserBuilder(RecordType.AUTHORITY,
						OptionKey.NEW_AUTHORITY_TEMPLATE));
				v.add(new TemplateChooserBuilder(RecordType.ITEM,
						OptionKey.NEW_ITEM_TEMPLATE));
				v.add(new TemplateChooserBuilder(RecordType.PATRON,
						OptionKey.NEW_PATRON_TEMPLATE,OptionKey.NEW_SELECTORS_PATRON_TEMPLATE));
				v.add(new TemplateChooserBuilder(RecordType.COURSE, OptionKey.NEW_COURSE_TEMPLATE));
				v.add(new TemplateChooserBuilder(RecordType.ERM,
						OptionKey.NEW_RESOURCE_TEMPLATE));
				v.add(new TemplateChooserBuilder(RecordType.LICENSE,
						OptionKey.NEW_LICENSE_TEMPLATE));
				v.add(new TemplateChooserBuilder(RecordType.CONTACT,
						OptionKey.NEW_CONTACT_TEMPLATE));
				v.add(new TemplateChooserBuilder(RecordType.VENDOR,
						OptionKey.NEW_VENDOR_TEMPLATE));
				v.add(new TemplateChooserBuilder(RecordType.PROGRAM,OptionKey.NEW_PROGRAM_TEMPLATE));
				v.add(new TemplateChooserBuilder(RecordType.SECTION,OptionKey.NEW_SECTION_TEMPLATE));
			}
			ALL_BUILDERS = new TemplateChooserBuilder[v.size()];
			v.copyInto(ALL_BUILDERS);
			return ALL_BUILDERS;
		}
	}
}
