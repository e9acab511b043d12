package com.taltalix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Class to make a JPanel for invoice option settings
 */

public class milinvoiceoptions
	extends iiiwizardpanel
	implements MilSettingsPanel.Settings
{

	/**
	 * An instance of this settings panel.
	 */
	private static milinvoiceoptions m_InvOpt;

	/**
	 *  Use for all strings
	 */
	private static milstring m_String = milstring.getInstance();

	/**
	 *  Object to query for foreign currency
	 */
	private combobox m_acsCombo = null;

	/**
	 * Use tax panel, present only if we have that feature
	 */
	private hasusetax m_Usetax;

	/**
	 *  Used to determine if we use list prices on the invoice screen
	 */
    private static boolean m_bDoListPriceEO = false;

	/**
	 *   The checkbox for not asking invoice questions.
	 */
	private JCheckBox m_AskInvBox;

	/**
	 *   The checkbox for give a warning if the item has not been received.
	 */
	private JCheckBox m_Warning;

	/**
	 *   The checkbox for setting the date received automatically equal to any valid paid date
	 */
	private JCheckBox m_PaidDateAsReceived;

	/**
	 *   The checkbox for keying a note for each line item.
	 */
	private JCheckBox m_KeyNotes;

	/**
	 *   The checkbox for displaying subscription start and end dates on the invoice.
	 */
	private JCheckBox m_DisplaySubscriptionDates;

	/**
	 *   The checkbox for keying subscription start and end dates on the invoice.
	 */
	private JCheckBox m_KeySubscriptionDates;

	/**
	 *   The checkbox for using list price.
	 */
	private JCheckBox m_UseListPrice;

	/**
	 *   The multi-panel panel for the settings
	 */
	private ScrollableIIIPanel m_SettingsPanel;

	/**
	 *   Name of the user
	 */
	String m_sUserName;

	/**
	 * Create the merchandise invoice options object.
	 *
	 * @param sUserName String  Name of the current user
	 */
	public milinvoiceoptions(String sUserName)
	{
		// init() must run first, because changeSettings() writes into the checkboxes that init()
		// creates.
		m_sUserName = sUserName;
		init();
		changeSettings();
	}


	/**
	 * Initialize all of the components for the panel.
	 */
	public void init()
	{
		// The use tax panel exists only when the feature is on; every later use tax call checks
		// m_Usetax for null.
		if (hasusetax.hasUseTax())
		{
			m_Usetax = new hasusetax();
		}

		if (forcurinfo.hasForeignCurrency())
		{
			m_acsCombo =
				alternatecurrencyselector.getAltCurrencyComboBox(true);
			// We force the local currency to the top.
			m_acsCombo.setSelectedIndex(0);
		}

		// Determine if we use list prices on the invoice screen
		m_bDoListPriceEO = EOFactory.getEOBoolean("wants_listprice", false);
		m_AskInvBox = computil.getJCheckbox("Don't &ask these questions");
		m_Warning = computil.getJCheckbox("&Warn if the item has not been received?");
		m_PaidDateAsReceived = computil.getJCheckbox("Use Paid &Date as Date Received?");
		// Selecting "paid date as received" disables and clears the not-received warning; clearing
		// it again re-enables the warning but leaves it unchecked.
		m_PaidDateAsReceived.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				boolean bEnabled = m_PaidDateAsReceived.isSelected();
				m_Warning.setEnabled(!bEnabled);

				if(bEnabled)
					m_Warning.setSelected(false);
			}
		});

		m_KeyNotes = computil.getJCheckbox("&Prompt for note for each line item?");
		m_DisplaySubscriptionDates = computil.getJCheckbox("Display &subscription dates on invoice?");
		// This listener reads m_KeySubscriptionDates when it fires, so nothing may change this
		// box's state before that field is assigned below. Turning display off disables and clears
		// the prompt box.
		m_DisplaySubscriptionDates.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				boolean bEnabled = m_DisplaySubscriptionDates.isSelected();
				m_KeySubscriptionDates.setEnabled(bEnabled);

				if(!bEnabled)
					m_KeySubscriptionDates.setSelected(false);
			}
		});

		m_KeySubscriptionDates = computil.getJCheckbox("Prompt &for subscription dates?");
		m_UseListPrice = computil.getJCheckbox("Are you going to be keying &list prices?");

		m_SettingsPanel = new ScrollableIIIPanel();
		m_SettingsPanel.disableVerticalScrollBar(false);

		// -- Add a property change listener --
		UIManager.addPropertyChangeListener(
			new uipropertychangelistener(m_SettingsPanel));
	}

	/**
	 * The settings dialog always shows the "Don't ask" box.
	 */
	public ScrollableIIIPanel getSettingsPanel()
	{
		return createInvoicePanel(true);
	}

	/**
	 *   Reset the settings panel on this object
	 */
	public void changeSettings()
	{
		// Values come from the cached options for the user given at construction.
		loginOptions options = optionscache.getInstance(m_sUserName);
		changeSettings(options);
	}

	public void changeSettings(loginOptions options)
	{

		//   Set the invoice-level checkbox.
		m_AskInvBox.setSelected(
			options.getBooleanValue(OptionKey.NO_INVOICE_QUESTIONS));

		//   Set the use paid date as received date checkbox.
		boolean bPaidDateReceive =
			options.getBooleanValue(OptionKey.PAID_DATE_AS_RECEIVED_DATE);
		// setSelected fires the change listener only when the state actually changes, so the
		// warning's enabled state is set here directly.
		m_PaidDateAsReceived.setSelected(bPaidDateReceive);
		m_Warning.setEnabled(!bPaidDateReceive);

		//   Set the give a warning if not received checkbox.
		m_Warning.setSelected(
			options.getBooleanValue(OptionKey.WARNING_REQUIRED));

		//   Set the prompt for a note checkbox.
		m_KeyNotes.setSelected(
			options.getBooleanValue(OptionKey.KEY_NOTES));

		//   Display the subscription start and end dates on the invoice checkbox.
		m_DisplaySubscriptionDates.setSelected(
				options.getBooleanValue(OptionKey.DISPLAY_SUBSCRIPTION_DATES_ON_INVOICE));

		// This is set directly for the same reason: the listener does not run if the display box
		// already had this state. The prompt box is loaded only while display is on, matching the
		// listener rule.
		m_KeySubscriptionDates.setEnabled(m_DisplaySubscriptionDates.isSelected());

		if(!m_DisplaySubscriptionDates.isSelected())
			m_KeySubscriptionDates.setSelected(false);
		else
			//   Set the subscription start and end dates checkbox.
			m_KeySubscriptionDates.setSelected(
			options.getBooleanValue(OptionKey.KEY_SUBSCRIPTION_DATES));

		//   Set the list price checkbox.
		m_UseListPrice.setSelected(
			options.getBooleanValue(OptionKey.KEY_LIST_PRICES));

		//   Set the currency.
		if(forcurinfo.hasForeignCurrency())
			setCurrencyCode(options.getValue(OptionKey.ALTERNATE_CURRENCY));

		//   Set the use tax rate and type.
		if(m_Usetax != null)
		{
			 // The use tax values are strings in the options store and pass to the use tax panel
			 // unchanged.
			 setUsetaxRate(options.getValue(OptionKey.USE_TAX_RATE));
			 setUsetaxType(options.getValue(OptionKey.USE_TAX_TYPE));
		}
	}

	/**
	 *   Save the invoice-level-settings to the datastore.
	 */
	public void updateOptions()
	{
		loginOptions options = optionscache.getInstance(m_sUserName);
		updateOptions(options);
	}

	public void updateOptions(loginOptions options)
	{

		//Set the use paid date as received date checkbox.
		boolean bOnOrOff = false;
		bOnOrOff = getUsePaidDateAs();

		// Booleans are stored as the strings "true" and "false".
		options.putValue(OptionKey.PAID_DATE_AS_RECEIVED_DATE, bOnOrOff ? "true" : "false");

		//Set the give a warning if not received checkbox.
		bOnOrOff = getUseReceivedWarning();
		options.putValue(OptionKey.WARNING_REQUIRED, bOnOrOff ? "true" : "false");

		//Set the currency code.
		if(forcurinfo.hasForeignCurrency())
		{
			// This is the combo's code, or "Local Currency" when there is no combo.
			String sCurrency = getForeignCurrCode();
			options.putValue(OptionKey.ALTERNATE_CURRENCY, sCurrency);
		}

		//Set the list price checkbox.
		options.putValue(OptionKey.KEY_LIST_PRICES,
			getUseListPrice() ? "true" : "false");

		//Set the subscription start and end dates checkbox.
		options.putValue(OptionKey.KEY_SUBSCRIPTION_DATES,
			getKeySubscriptionDates() ? "true" : "false");

		//Set the display the subscription start and end dates checkbox.
		options.putValue(OptionKey.DISPLAY_SUBSCRIPTION_DATES_ON_INVOICE,
			getDisplaySubscriptionDates() ? "true" : "false");

		//Set the don't ask invoice questions checkbox.
		options.putValue(OptionKey.NO_INVOICE_QUESTIONS,
			getIsOptSet() ? "true" : "false");
        
		//Set the prompt for a note checkbox.
		options.putValue(OptionKey.KEY_NOTES,
			getKeyNotes() ? "true" : "false");

		//Set the use tax options.
		if (m_Usetax != null)
		{
   		    options.putValue(OptionKey.USE_TAX_TYPE, getUsetaxType());
			options.putValue(OptionKey.USE_TAX_RATE, getUsetaxRate());
		}
	}

	/**
	 * Create a panel populated with the options.
	 *
	 * @param bShowAsk Boolean If false then the 'Don't ask invoice questions'
	 * check box will not be displayed.
	 * @return ScrollableIIIPanel
	 */
	public ScrollableIIIPanel createInvoicePanel(boolean bShowAsk)
	{
		//-- Clear the panel and start over --
		m_SettingsPanel.removeAll();
		// The panel is reused on every call, so it is emptied first. Each checkbox can have one
		// parent, so adding it to the new inner panel takes it out of the old one.
		m_SettingsPanel.setLayout(new BorderLayout());

		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gbc;
		JPanel p =
			new JPanel(new stacklayout(5));

		p.setBorder(
			new TitledBorder(
				milstring.getInstance().getString("Options For New Invoices")));

		// The order of adds below is the on-screen order, top to bottom.
		if (bShowAsk)
			p.add(m_AskInvBox);
		p.add(m_PaidDateAsReceived);
		p.add(m_Warning);
		p.add(m_KeyNotes);
		// The list price box appears only when the "wants_listprice" flag was on at init.
		if (m_bDoListPriceEO)
			p.add(m_UseListPrice);
		p.add(m_DisplaySubscriptionDates);
		p.add(m_KeySubscriptionDates);

		// The currency row is built only when init() created the combo, that is, when foreign
		// currency is available.
		if (m_acsCombo != null)
		{
			JPanel p2 = new JPanel(gridBag);
			JLabel label = computil.getJLabelFor("&Use Currency ", m_acsCombo);
			// The label goes in column 0 at its natural size, and the combo in column 1 stretched
			// across its cell. Both span two rows and share width 0.5 to 0.5.
			gbc =
				new GridBagConstraints(
					0,
					0,
					1,
					2,
					.5,
					.2,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(2, 5, 2, 10),
					0,
					0);
			gridBag.setConstraints(label, gbc);
			p2.add(label);

			gbc =
				new GridBagConstraints(
					1,
					0,
					1,
					2,
					.5,
					.2,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(2, 5, 2, 10),
					0,
					0);
			gridBag.setConstraints(m_acsCombo, gbc);
			p2.add(m_acsCombo);

			p.add(p2);
		}

		if (m_Usetax != null)
			p.add(m_Usetax);

		m_SettingsPanel.add(p, BorderLayout.NORTH);

		return m_SettingsPanel;
	}

	public String getSettingsTitle()
	{
		return m_String.getString("Invoice");
	}

	/**
	 * Get an instance of this class.
	 *
	 * @return com.taltalix.milinvoiceoptions The singleton.
	 */
	public static milinvoiceoptions getInstance()
	{
		// This is created on the first call for the user "demo"; later calls return that same
		// object and never reload for another user.
		if (m_InvOpt == null)
		{
			m_InvOpt = new milinvoiceoptions("demo");
		}
		return m_InvOpt;
	}

	/**
	 *   Return the code for the preferred currency.
	 *
	 *   @return The currency code, or "Local Currency" if there is no
	 *   foreign currency
	 */
	private String getForeignCurrCode()
	{
		// "Local Currency" is the code used when no foreign currency selector exists.
		if (m_acsCombo == null)
			return "Local Currency";
		else
			return m_acsCombo.getCode();
	}

	/**
	 * Get the current currency chosen for the invoice.
	 *
	 * @return Currency
	 */
	public currency getCurrency()
	{
		// With no selector, null is passed to ask for the currency.
		if (m_acsCombo == null)
			return forcurinfo.getInstance().getCurrency(null);
		String sCode = m_acsCombo.getCode();
		if (sCode.equals("Local Currency"))
			;
		return forcurinfo.getInstance().getCurrency(sCode);
	}

	/**
	 * Set the currency used for the invoice.  A null code selects the local
	 * currency.  Does nothing if no foreign currency is available.
	 * @param sCode
	 */
	void setCurrencyCode(String sCode)
	{
		// This is a no-op without a selector. A null code selects the "Local Currency" entry.
		if (m_acsCombo == null)
			return;  //  No foreign currency
		if (sCode == null)
			sCode = "Local Currency";
		else
		{
			int index = sCode.indexOf(" ");
			if (index < -1)
				sCode = sCode.substring(0, index);
		}
		m_acsCombo.setCode(sCode);
	}

	public boolean getUsePaidDateAs()
	{
		return m_PaidDateAsReceived.isSelected();
	}

	public void setUsePaidDateAs(boolean value)
	{
		m_PaidDateAsReceived.setSelected(value);
	}

	public boolean getKeyNotes()
	{
		return m_KeyNotes.isSelected();
	}

	public void setKeyNotes(boolean value)
	{
		m_KeyNotes.setSelected(value);
	}

	public boolean getUseListPrice()
	{
		// Without the list price flag this reports false, whatever the hidden box holds.
		return m_bDoListPriceEO ? m_UseListPrice.isSelected() : false;
	}

	public boolean getKeySubscriptionDates()
	{
		return m_KeySubscriptionDates.isSelected();
	}

	public boolean getDisplaySubscriptionDates()
	{
		return m_DisplaySubscriptionDates.isSelected();
	}

	public void setUseListPrice(boolean value)
	{
		// The call is ignored when the list price flag is off, so the box stays unchanged.
		if (!m_bDoListPriceEO)
			return;

		m_UseListPrice.setSelected(value);
	}

	public void setDisplaySubscriptionDates(boolean value)
	{
		m_DisplaySubscriptionDates.setSelected(value);
	}

	public void setKeySubscriptionDates(boolean value)
	{
		m_KeySubscriptionDates.setSelected(value);
	}

	public boolean getUseReceivedWarning()
	{
		return m_Warning.isSelected();
	}

	public void setUseReceivedWarning(boolean value)
	{
		m_Warning.setSelected(value);
	}

	/**
	* Whether the invoice questions are turned off.
	*
	* @return     The don't ask checkbox state
	*/

	public boolean getIsOptSet()
	{
		return m_AskInvBox.isSelected();
	}

	public void setIsOptSet(boolean value)
	{
		m_AskInvBox.setSelected(value);
	}

	/**
	 *   Determine if we have the usetax feature enabled
	 */
	public boolean hasUsetax()
	{
		// This is true only if the panel was built and the feature is still reported on.
		return (m_Usetax != null && hasusetax.hasUseTax());
	}

	/**
	 * Return the usetax rate.
	 *
	 * @return String
	 */
	public String getUsetaxRate()
	{
		// With no use tax panel the rate is "", but updateOptions() never writes it in that case.
		if (m_Usetax == null)
			return "";
		return m_Usetax.getUsetaxRate();
	}

	/**
	 * Set the usetax rate.
	 *
	 * @param sRate String
	 */
	public void setUsetaxRate(String sRate)
	{
		if (m_Usetax == null)
			return;
		m_Usetax.setUsetaxRate(sRate);
	}

	/**
	 * Set the usetax type.
	 *
	 * @param sType String
	 */
	public boolean setUsetaxType(String sType)
	{
		// This returns false when there is no use tax panel; otherwise it returns the panel's
		// result.
		if (m_Usetax == null)
			return false;
		return m_Usetax.setUsetaxType(sType);
	}

	/**
	 * Return the usetax type.
	 *
	 * @return String
	 */
	public String getUsetaxType()
	{
		if (m_Usetax == null)
			return "";
		return m_Usetax.getUsetaxType();
	}

	/**
	 * Get whether we should be using the list price features
	 *
	 *
	 * @return The list price state
	 */
	static public boolean doListPriceFromEO()
	{
		// The flag is static and shared. It is false until some instance runs init(), and each
		// init() sets it again.
		return m_bDoListPriceEO;
	}
}
