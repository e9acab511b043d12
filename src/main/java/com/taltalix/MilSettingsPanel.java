/*
 * A modal, tabbed settings dialog built from a fixed set of shared static Tab slots. Each slot
 * holds either a Settings object or a Facets object. A subclass's createTab decides which slots
 * the constructor fills, and addTabs then builds the tab pane from ALL_TABS in array order. OK and
 * Save call updateOptions on every slot, passing the user's cached loginOptions, and Save also
 * persists those options. Because the slots are static, every MilSettingsPanel instance shares
 * them, and constructing a new panel reassigns them and discards their cached scroll panes.
 */
package com.taltalix;

import com.taltalix.acq.FundSettingsPanel;
import com.taltalix.acq.TempMultiSettings;
import com.taltalix.acq.apprev.ApprevOptions;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.jload.JLoadSettingsPanel;
import com.taltalix.jload.JLoadType;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.statistics.StatOptionsPanel;
import com.jtattoo.plaf.mint.MintTabbedPaneUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  A tabbed settings panel shown in a modal dialog
 *
 */
public abstract class MilSettingsPanel extends iiipanel implements ChangeListener
{
	/**
	 * Unlike Settings, these callbacks get no loginOptions argument, so a Facets object must reach
	 * its data by its own means.
	 */
	public static interface Facets {
	    public abstract String getSettingsTitle();
	    public abstract void changeSettings();
	    public abstract void updateFacets();
	    public abstract void setAuthorization();
	    public abstract ScrollableIIIPanel getSettingsPanel();
	}

	/**
	 * changeSettings and updateOptions receive the one loginOptions instance fetched from
	 * optionscache for the panel's user; updateOptions is the call that OK and Save reach.
	 */
	public static interface Settings
	{
		public abstract String getSettingsTitle();
		public abstract void changeSettings(loginOptions options);
		public abstract void updateOptions(loginOptions options);
		public abstract void setAuthorization();
		public abstract ScrollableIIIPanel getSettingsPanel();
	}


	/**
	 * A slot may hold both objects, but every dispatch method below checks im_settings first, so a
	 * Facets object is used only while im_settings is null.
	 */
	public static class Tab
	{
	    private Tab() {}
		protected Settings im_settings;

		protected Facets im_facets;
		
		private JScrollPane im_scrollPane;

		/**
		 * Returns null when neither object is set; addTabs then skips the slot, and
		 * setAuthorization does not touch its enabled state.
		 */
		private String getTitle()
		{
			if(im_settings != null) {
			    return im_settings.getSettingsTitle();
			} else if(im_facets != null) {
			    return im_facets.getSettingsTitle();
			} else {
			    return null;
			}
		}

		private void changeSettings(loginOptions options)
		{
			if(im_settings != null) {
				im_settings.changeSettings(options);
			} else if(im_facets != null) {
			    im_facets.changeSettings();
			}
		}

		protected void updateOptions(loginOptions options)
		{
			if(im_settings != null) {
				im_settings.updateOptions(options);
			} else if(im_facets != null) {
			    im_facets.updateFacets();
			}
		}

		private void setAuthorization()
		{
			if(im_settings != null) {
				im_settings.setAuthorization();
			} else if(im_facets != null) {
				im_facets.setAuthorization();
			}
		}

		/**
		 * The scroll pane is built on first call and kept until createTabs clears it, so each new
		 * MilSettingsPanel wraps the settings panel it assigned.
		 */
		private Component getPanel()
		{
			// When both objects are null, no scroll pane is built and null is returned, which also
			// keeps the slot out of the pane.
			if (im_scrollPane == null && im_settings != null) {
				ScrollableIIIPanel panel = im_settings.getSettingsPanel();
				im_scrollPane = new JScrollPane(panel);
			} else if(im_scrollPane == null && im_facets != null) {
			    ScrollableIIIPanel panel = im_facets.getSettingsPanel();
			    im_scrollPane = new JScrollPane(panel);
			}
			return im_scrollPane;
		}
	}

	/**
	 * These flags are read once, at class load, and never change; m_bIsDCB chooses which tab list
	 * ALL_TABS holds.
	 */
	private static final boolean m_bIsDCB =
			ApplicationContext.Utils.systemIsDCB();
	private static final boolean m_bIsSymposia =
		ApplicationContext.Utils.systemIsSymposia();
	private static final boolean m_bEnableWebModes =
		EOFactory.getEOBoolean("milsym_web_modes", false);

	/**
	 * Each constant is one shared slot; a slot that no instance ever fills has no title and is
	 * never shown.
	 */
	protected static final Tab NEW_RECORDS_TAB = new Tab();
	protected static final Tab RAPID_UPDATE_TAB = new Tab();
	protected static final Tab RECEIVE_TAB = new Tab();
	protected static final Tab INVOICE_TAB = new Tab();
	protected static final Tab SUGGEST_TAB = new Tab();
	protected static final Tab GLOBAL_UPDATE_TAB = new Tab();
	protected static final Tab RECORD_DISPLAY_TAB = new Tab();
	protected static final Tab TEMPLATES_TAB = new Tab();
	protected static final Tab ON_THE_FLY_TAB = new Tab();
	protected static final Tab SESSION_STATS_TAB = new Tab();
	protected static final Tab CREATE_LISTS_TAB = new Tab();
	protected static final Tab STATISTICS_TAB = new Tab();
	protected static final Tab WINDOWS_TAB = new Tab();
	protected static final Tab FUNDS_TAB = new Tab();
	protected static final Tab MULTISELECT_TAB = new Tab();
	protected static final Tab WEB_OPTIONS_TAB = new Tab();
	protected static final Tab LOAD_TAB = new Tab();
	protected static final Tab MACROS_TAB = new Tab();
	protected static final Tab REPORTS_TAB = new Tab();
	protected static final Tab APPREV_TAB = new Tab();
	protected static final Tab CLAIMING_TAB = new Tab();
	protected static final Tab EXPORT_REC_TAB = new Tab();
    protected static final Tab SEARCH_TAB = new Tab();
    protected static final Tab NR_TAB = new Tab();
	protected static final Tab PRINT_TEMPLATES_TAB = new Tab();
    protected static final Tab BRIEF_BIB_DISPLAY_TAB = new Tab();
    protected static final Tab FACETS_TAB = new Tab();


	/**
	 * Array order is the order tabs appear in and the order changeSettings, updateOptions and
	 * setAuthorization visit slots. The DCB list leaves out ON_THE_FLY_TAB and SEARCH_TAB, so on
	 * DCB systems those slots are neither shown nor updated, even when filled.
	 */
	protected static final Tab[] ALL_TABS = (m_bIsDCB? new Tab[] {
		NEW_RECORDS_TAB,
		RAPID_UPDATE_TAB,
		RECEIVE_TAB,
		INVOICE_TAB,
		APPREV_TAB,
		SUGGEST_TAB,
		GLOBAL_UPDATE_TAB,
		RECORD_DISPLAY_TAB,
		TEMPLATES_TAB,
		SESSION_STATS_TAB,
		CREATE_LISTS_TAB,
		CLAIMING_TAB,
		STATISTICS_TAB,
		WINDOWS_TAB,
		FUNDS_TAB,
		MULTISELECT_TAB,
		WEB_OPTIONS_TAB,
		LOAD_TAB,
		REPORTS_TAB,
		MACROS_TAB,
		EXPORT_REC_TAB,
        NR_TAB, 				
		PRINT_TEMPLATES_TAB,
        BRIEF_BIB_DISPLAY_TAB,
        FACETS_TAB
	} : new Tab[] {
		NEW_RECORDS_TAB,
		RAPID_UPDATE_TAB,
		RECEIVE_TAB,
		INVOICE_TAB,
		APPREV_TAB,
		SUGGEST_TAB,
		GLOBAL_UPDATE_TAB,
		RECORD_DISPLAY_TAB,
		TEMPLATES_TAB,
		ON_THE_FLY_TAB,
		SESSION_STATS_TAB,
		CREATE_LISTS_TAB,
		CLAIMING_TAB,
		STATISTICS_TAB,
		WINDOWS_TAB,
		FUNDS_TAB,
		MULTISELECT_TAB,
		WEB_OPTIONS_TAB,
		LOAD_TAB,
		REPORTS_TAB,
		MACROS_TAB,
		EXPORT_REC_TAB,
		SEARCH_TAB,
        NR_TAB, 
		PRINT_TEMPLATES_TAB,
        BRIEF_BIB_DISPLAY_TAB,
        FACETS_TAB
	});

    /**
     * Maps a mode's OptionKey to the tab getInitialTab opens first; the map is raw, so lookups are
     * cast to Tab.
     */
    private static HashMap DEFAULT_TABS = new HashMap();
    static {
      DEFAULT_TABS.put(OptionKey.GLOBAL_UPDATE_MODE, GLOBAL_UPDATE_TAB);
      DEFAULT_TABS.put(OptionKey.HEADINGS_RPT_MODE, REPORTS_TAB);
      DEFAULT_TABS.put(OptionKey.CREATE_LISTS_MODE, CREATE_LISTS_TAB);
      DEFAULT_TABS.put(OptionKey.STATISTICS_MODE, STATISTICS_TAB);
      DEFAULT_TABS.put(OptionKey.INVOICES_MODE, INVOICE_TAB);
      DEFAULT_TABS.put(OptionKey.RAPIDUP_MODE, RAPID_UPDATE_TAB);
      DEFAULT_TABS.put(OptionKey.RECEIVE_MODE, RECEIVE_TAB);
      DEFAULT_TABS.put(OptionKey.SELECTORS_MODE, SUGGEST_TAB);
      DEFAULT_TABS.put(OptionKey.CLAIMING_MODE, CLAIMING_TAB);
    }

	/**
	 * Besides index-based calls, this pane is addressed by tab title in selectTab, setEnabledAt
	 * and getSelectedId.
	 */
	private OldTabPane m_TabPanel;
	protected String m_sUsername;

	private iiidialog m_dialog;

	private JButton m_okBtn;
	private Action m_commitActn;
	private Action m_cancelActn;
	private SaveAction m_saveActn;

	protected MilSettingsPanel(String sUsername)
	{
		// The tab pane goes in the center and the button row in the south; pack adds both.
		super(new BorderLayout());

		m_sUsername = sUsername;

		m_TabPanel = new OldTabPane();

        // Only skin 1 gets the custom tab UI; other skins keep the pane's default look.
        if(SierraGUIUtils.getSkin() == 1) {
            m_TabPanel.setUI(new MintTabbedPaneUI() {
                // Selected and rolled-over tabs draw their title in white,
                // all others in black
                protected void paintText(Graphics g, int tabPlacement,
                    Font font,
                    FontMetrics metrics,
                    int tabIndex, String title,
                    Rectangle textRect,
                    boolean isSelected) {
                    
                    // Draws the title straight at its baseline: with textRect.y 4 and ascent 12,
                    // the text sits at y 16, in white.
                    if(isSelected || rolloverIndex == tabIndex) {                
                        g.setColor(Color.WHITE);
                        int ascent = metrics.getAscent();
                        g.setFont(font);
                        g.drawString(title, textRect.x, textRect.y + ascent);            
                    } else {
                        g.setColor(Color.BLACK);
                        super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
                    }
                }
            });        
	    }

		// The actions must exist before pack, which wires them to the buttons.
		m_commitActn = new CommitAction();
		m_cancelActn = new CancelAction();
		m_saveActn = new SaveAction();

		// Fill the slots before pack, since addTabs reads each slot's title and panel.
		createTabs(sUsername);

		pack();

		m_TabPanel.addChangeListener(this);
		UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
	}

	private void createTabs(String sUsername)
	{
		// Slots are not reset here, only their scroll panes, so when createTab returns false a
		// slot keeps any object an earlier instance stored.
		for (int i = 0; i < ALL_TABS.length; i++)
			ALL_TABS[i].im_scrollPane = null;

      if (createTab(NEW_RECORDS_TAB))
			NEW_RECORDS_TAB.im_settings = new milorderrecoptions(sUsername);

		if (createTab(RAPID_UPDATE_TAB))
			RAPID_UPDATE_TAB.im_settings = new milrapidupdateoptions(sUsername);

		if (createTab(RECEIVE_TAB))
			RECEIVE_TAB.im_settings = new milreceiveoptions(m_sUsername);

		if (createTab(INVOICE_TAB))
			INVOICE_TAB.im_settings = new milinvoiceoptions(m_sUsername);

		if (createTab(APPREV_TAB))
			APPREV_TAB.im_settings = new ApprevOptions();

		if (createTab(SUGGEST_TAB))
			SUGGEST_TAB.im_settings = new milorderrecoptions(sUsername, 1);

        if (createTab(GLOBAL_UPDATE_TAB))
			GLOBAL_UPDATE_TAB.im_settings = new globalupdateoptions(sUsername);

		if (createTab(RECORD_DISPLAY_TAB))
			RECORD_DISPLAY_TAB.im_settings = new MilBibViewOptions(sUsername);

		if (createTab(TEMPLATES_TAB))
			TEMPLATES_TAB.im_settings = new TemplateOptions(sUsername);

		if (createTab(ON_THE_FLY_TAB))
			ON_THE_FLY_TAB.im_settings = new OnTheFlyOptions(sUsername);

		if (createTab(SESSION_STATS_TAB))
			SESSION_STATS_TAB.im_settings = new MilViewStatsOption(sUsername);

		if (createTab(CREATE_LISTS_TAB))
			CREATE_LISTS_TAB.im_settings =
				new CreateListsSettingsPanel();

		// createTab runs first on every call; the has_milstat option, default false, then gates
		// the assignment.
		if (createTab(STATISTICS_TAB) && EOFactory.getEOBoolean("has_milstat", false))
			STATISTICS_TAB.im_settings = new StatOptionsPanel(sUsername);
        
		if (createTab(CLAIMING_TAB))
			CLAIMING_TAB.im_settings = new MilserClaimingOptions();

		if (createTab(WINDOWS_TAB))
			WINDOWS_TAB.im_settings = new MultiWinOptions(sUsername);

		if (createTab(FUNDS_TAB))
			FUNDS_TAB.im_settings = new FundSettingsPanel();

		if (createTab(MULTISELECT_TAB))
			MULTISELECT_TAB.im_settings = new TempMultiSettings();

		// This reduces to: not Symposia, or Symposia with milsym_web_modes on. The same test gates
		// LOAD_TAB below.
		if (createTab(WEB_OPTIONS_TAB) &&
			(! m_bIsSymposia || (m_bIsSymposia && m_bEnableWebModes)))
			WEB_OPTIONS_TAB.im_settings =
				new WebOptionsSettingsPanel(sUsername);

		// The reports panel is created only when catmaint_mil_size is positive; when that option
		// is unset, the default 1000000 passes.
		if (createTab(REPORTS_TAB) &&
			EOFactory.getEOInt("catmaint_mil_size", 1000000) > 0)
			REPORTS_TAB.im_settings = new ReportsSettingsPanel();

		if (createTab(EXPORT_REC_TAB) &&
			EOFactory.getEOBoolean("mil_export_rec", false))
			EXPORT_REC_TAB.im_settings = new ExportRecSettingsPanel(sUsername);

		if (createTab(SEARCH_TAB))
			SEARCH_TAB.im_settings = new SearchSettingsPanel();

		if (createTab(NR_TAB))
			NR_TAB.im_settings = new NonReturnablesOptions();

		if (createTab(LOAD_TAB) &&
				(! m_bIsSymposia || (m_bIsSymposia && m_bEnableWebModes)))
			LOAD_TAB.im_settings = new JLoadSettingsPanel(JLoadType.WEB_MASTER);

		if(createTab(PRINT_TEMPLATES_TAB)
			 && PrintTemplatesGuiUtils.canShowPrintTemplatesTab())
        {
			// The print templates panel is built once and reused by later instances, though it is
			// wrapped in a fresh scroll pane each time.
			if (PRINT_TEMPLATES_TAB.im_settings == null)
            {
        		PRINT_TEMPLATES_TAB.im_settings =
            		new PrintTemplatesSettingsPanel(sUsername);
            }
        }

        boolean canConfigBibDis = EOFactory.getEOBoolean("dp_configbriefb", false);

        // canConfigBibDis is tested first, so createTab is not even called for this slot when
        // dp_configbriefb is off.
        if (canConfigBibDis && createTab(BRIEF_BIB_DISPLAY_TAB))
        {
        	BRIEF_BIB_DISPLAY_TAB.im_settings = new BibDisplaySettingsPanel(sUsername);
        }

        if (createTab(FACETS_TAB)) {
            // This is the one slot filled through im_facets, so its callbacks get no options
            // object.
            FACETS_TAB.im_facets = new FacetSettingsPanel();
        }
              
        // The macros slot bypasses createTab: it is filled in every program except "myselfcheck",
        // and a subclass can hide it only through isAvailable.
        if (!AppContext.getAppContext().getProgramName().equals("myselfcheck"))
    		MACROS_TAB.im_settings = new macropanel();
    }

	/**
	 * Must override to define what tabs need to be created
	 */
	protected abstract boolean createTab(Tab tab);

	/**
	 * Can be called again to rebuild the tabs; the pane and button row are added only on the first
	 * call, while the panel is still empty.
	 */
	public void pack()
	{
		addTabs();

		if (getComponentCount() == 0)
		{
			add(m_TabPanel, BorderLayout.CENTER);

			JPanel p = new JPanel();
			JButton button = computil.getJButton("&Save Settings", 0.0, true);
			// setAction binds the button to m_saveActn, so the button follows the action's enabled
			// state set by updateEnabled.
			button.setAction(m_saveActn);
			p.add( button );

			// Kept in a field so showDialog can make it the default button, letting Enter trigger
			// OK.
			m_okBtn = computil.getJButton("&OK", 0.0, true);
			m_okBtn.addActionListener(m_commitActn);
			p.add(m_okBtn);
			button = computil.getJButton("&Cancel", 0.0, true);
			button.addActionListener(m_cancelActn);
			p.add(button);

			add(p, BorderLayout.SOUTH);
		}

	}

	protected final void addTabs()
	{
		// The listener is detached so removeAll and the reselection below do not fire stateChanged
		// while tabs are half rebuilt.
		m_TabPanel.removeChangeListener(this);
		m_TabPanel.removeAll();

		for(int i = 0; i < ALL_TABS.length; i++)
		{
			Tab tab = ALL_TABS[i];
            String tabID = tab.getTitle();
            
            if (tabID != null) {
    			Component panel =  tab.getPanel();
    			// A slot is shown only with a title, a panel and isAvailable true; the base
    			// isAvailable accepts every slot.
    			if (panel != null && isAvailable(tab))
    				m_TabPanel.addTab(tabID, tabID, panel);
            }
		}

		m_TabPanel.setSelectedIndex(0);
		m_TabPanel.addChangeListener(this);
	}

	/**
	 * A null mode or an unmapped key falls back to NEW_RECORDS_TAB; for example, a mode whose key
	 * is RECEIVE_MODE opens RECEIVE_TAB.
	 */
	protected Tab getInitialTab(AppMode mode) {
        if (mode != null) {
            OptionKey key = mode.getOptionKey();
            Tab tab = (Tab)DEFAULT_TABS.get(key);
            if (tab != null) {
                return tab;
            }
        }
        return NEW_RECORDS_TAB;
    }

	protected boolean isAvailable(Tab tab) {
		return true;
	}

	public void selectTab(Tab tab)
	{
		// A null tab, or one without a title, passes the empty string to the title lookup.
		String sTitle = (tab != null && tab.getTitle() != null ? tab.getTitle() : "");
		m_TabPanel.setSelectedIndex(sTitle);
	}

	public void selectTab(AppMode mode) {
        Tab tab = getInitialTab(mode);
        String sTitle = (tab != null && tab.getTitle() != null ? tab.getTitle() : "");
        m_TabPanel.setSelectedIndex(sTitle);
    }

	/**
	 * Each slot gets the same cached options object; slots holding neither object do nothing.
	 */
	public void changeSettings()
	{
		loginOptions options = optionscache.getInstance(m_sUsername);

		for(int i = 0; i < ALL_TABS.length; i++)
			ALL_TABS[i].changeSettings(options);
	}

	/**
	 * Always returns true as written; CommitAction still checks the result, so an override
	 * returning false keeps the dialog open.
	 */
	public boolean updateOptions()
	{
		loginOptions options = optionscache.getInstance(m_sUsername);

		for(int i = 0; i < ALL_TABS.length; i++)
			ALL_TABS[i].updateOptions(options);

		return true;
	}

	public void setAuthorization()
	{
		for(int i = 0; i < ALL_TABS.length; i++)
		{
			String title = ALL_TABS[i].getTitle();
			// setAuthorization is forwarded to every slot, but the enabled state is set only for
			// slots that have a title, using isAvailable.
			ALL_TABS[i].setAuthorization();
			if(m_TabPanel != null && title != null)
				m_TabPanel.setEnabledAt(title, isAvailable(ALL_TABS[i]));
		}
	}

	/**
	 * A panel with no tabs shows a security error instead of opening the dialog.
	 */
	public void showDialog(iiiframe parent)
	{
		milstring ms = milstring.getInstance();

		//If no tabs exist, do not display the panel and show an error.
		if(m_TabPanel.getTabCount() <= 0)
		{
			milmsgbox dlg = new milmsgbox(ms.getString("Security Error"));
			dlg.addMessage(ms.getString("You do not have the necessary login options to perform this operation."));
			dlg.showDialog(parent);
			return;
		}

		// Binds the keys and refreshes Save's enabled state for the current user before each
		// showing.
		installActions();

		m_dialog = new iiidialog(parent, "", true);
		m_dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		m_dialog.setTitle(ms.getString("Settings"));
		m_dialog.setWorkPanel(this);
		m_dialog.pack();
		m_dialog.getRootPane().setDefaultButton(m_okBtn);
		// The dialog is modal, so show returns only after it closes; clearing m_dialog afterwards
		// makes a later diposeDialog a no-op.
		m_dialog.show();
		m_dialog.clear();
		m_dialog = null;
	}

	/**
	 * Same flow as the iiiframe version; only the iiidialog constructor differs.
	 */
	public void showDialog(JDialog parent)
	{
		milstring ms = milstring.getInstance();

		//If no tabs exist, do not display the panel and show an error.
		if(m_TabPanel.getTabCount() <= 0)
		{
			milmsgbox dlg = new milmsgbox(ms.getString("Security Error"));
			dlg.addMessage(ms.getString("You do not have the necessary login options to perform this operation."));
			dlg.showDialog(parent);
			return;
		}

		installActions();

		m_dialog = new iiidialog("", parent, true);
		m_dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		m_dialog.setTitle(ms.getString("Settings"));
		m_dialog.setWorkPanel(this);
		m_dialog.pack();
		m_dialog.getRootPane().setDefaultButton(m_okBtn);
		m_dialog.show();
		m_dialog.clear();
		m_dialog = null;
	}

	/**
	 * Same flow again, for a JFrame parent.
	 */
	public void showDialog(JFrame parent)
	{
		milstring ms = milstring.getInstance();

		//If no tabs exist, do not display the panel and show an error.
		if(m_TabPanel.getTabCount() <= 0)
		{
			milmsgbox dlg = new milmsgbox(ms.getString("Security Error"));
			dlg.addMessage(ms.getString("You do not have the necessary login options to perform this operation."));
			dlg.showDialog(parent);
			return;
		}

		installActions();

		m_dialog = new iiidialog(parent, "", true);
		m_dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		m_dialog.setTitle(ms.getString("Settings"));
		m_dialog.setWorkPanel(this);
		m_dialog.pack();
		m_dialog.getRootPane().setDefaultButton(m_okBtn);
		m_dialog.show();
		m_dialog.clear();
		m_dialog = null;
	}

	/**
	 * Closes the dialog only while one is showing; OK and Cancel both end here.
	 */
	public void diposeDialog()
	{
		if(m_dialog != null)
		{
			m_dialog.dispose();
		}
	}

	/**
	 * While TemplateOptions reports a change, switching to the New Records, Suggest, Receive or
	 * On-the-Fly tab pushes its current templates into that tab and clears the flag. Switching to
	 * any other tab leaves the flag set: edit templates, go to Windows (no effect), then to
	 * Receive, and Receive is updated and the flag cleared.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if(m_TabPanel.getTabCount() <= 0)
			return;

		TemplateOptions templOpts;
		templOpts = getTemplateOptions();
		if((templOpts != null) && templOpts.isTemplateChanged())
		{
			String sTabID = m_TabPanel.getSelectedId();
			// Without a selected title there is nothing to compare against, so the change stays
			// pending.
			if(sTabID == null)
				return;

			if(sTabID.equals(NEW_RECORDS_TAB.getTitle()))
			{
				milorderrecoptions newRecordOpts = getNewRecordOptions();
				if(newRecordOpts != null)
				{
					newRecordOpts.updateTemplates(templOpts.getCurrentSettings());
				}

				templOpts.setTemplateChanged(false);
			}
            else if (sTabID.equals(SUGGEST_TAB.getTitle()))
            {
				milorderrecoptions suggestOpts = getSuggestOptions();
				if(suggestOpts != null)
				{
					suggestOpts.updateTemplates(templOpts.getCurrentSettings());
				}

				templOpts.setTemplateChanged(false);
			}
			else if(sTabID.equals(RECEIVE_TAB.getTitle()))
			{
				milreceiveoptions receiveOpts = getReceiveOptions();
				if(receiveOpts != null)
				{
					receiveOpts.updateTemplates(templOpts.getCurrentSettings());
				}

				templOpts.setTemplateChanged(false);
			}
			// This is a separate if rather than part of the else-if chain, so it is still tested
			// after an earlier branch has run.
			if(sTabID.equals(ON_THE_FLY_TAB.getTitle()))
			{
				OnTheFlyOptions onFlyOpts = getOnTheFlyOptions();
				if(onFlyOpts != null)
				{
					onFlyOpts.updateTemplates(templOpts.getCurrentSettings());
				}

				templOpts.setTemplateChanged(false);
			}
		}
	}

	/**
	 * Yields null both when the slot is empty and when it holds some other type; the getters below
	 * behave the same way.
	 */
	private TemplateOptions getTemplateOptions() {
		Settings settings = TEMPLATES_TAB.im_settings;
		return (settings instanceof TemplateOptions)
				? (TemplateOptions)settings
				: null;
    }

    private milorderrecoptions getNewRecordOptions()
    {
		Settings settings = NEW_RECORDS_TAB.im_settings;
		return (settings instanceof milorderrecoptions)
			? (milorderrecoptions)settings
			: null;
	}

	private milorderrecoptions getSuggestOptions()
	{
		Settings settings = SUGGEST_TAB.im_settings;
		return (settings instanceof milorderrecoptions)
			? (milorderrecoptions)settings
			: null;
	}

	private milreceiveoptions getReceiveOptions() {
		Settings settings = RECEIVE_TAB.im_settings;
		return (settings instanceof milreceiveoptions)
			? (milreceiveoptions)settings
			: null;
	}

	private OnTheFlyOptions getOnTheFlyOptions() {
		Settings settings = ON_THE_FLY_TAB.im_settings;
		return (settings instanceof OnTheFlyOptions) ?
				(OnTheFlyOptions)settings :
				null;
	}

    /**
     * The one public getter of this kind; it returns null when the rapid update slot was not
     * filled with that type.
     */
    public milrapidupdateoptions getRapidUpdateOpt() {
		Settings settings = RAPID_UPDATE_TAB.im_settings;
		return (settings instanceof milrapidupdateoptions) ?
				(milrapidupdateoptions)settings :
				null;
    }

	//Install the tab navigation and ESCAPE actions.
	protected void installActions()
	{
		// This input map works while focus is anywhere inside the panel, not only on the panel
		// itself.
		InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = getActionMap();

		//CTRL-T will switch to the next tab choice
		inputMap.put(KeyStroke.getKeyStroke("control T"), "NavForward");
		actionMap.put("NavForward", new NavigationAction(1));

		//CTRL-SHIFT-T will switch to the previous tab choice
		inputMap.put(KeyStroke.getKeyStroke("control shift T"), "NavBackward");
		actionMap.put("NavBackward", new NavigationAction(-1));

		//ESCAPE will cause Cancel action
		inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "Cancel");
		actionMap.put("Cancel", m_cancelActn);

        // Checked on each showing, so a change of user or rights is picked up the next time the
        // dialog opens.
        m_saveActn.updateEnabled();
	}

	protected class CommitAction extends iiiaction
	{
		protected CommitAction()
		{
			super("settings_commit", "&OK");
		}

        public void actionPerformed(ActionEvent e)
	{
	        // The dialog closes only after updateOptions reports success.
	        if(!updateOptions())
			return;

		diposeDialog();
	}
    }

	protected class CancelAction extends iiiaction
	{
		protected CancelAction()
		{
			super("settings_cancel", "&Cancel");
		}

        public void actionPerformed(ActionEvent e)
		{
			diposeDialog();
		}
	}

	protected class SaveAction extends iiiaction
	{
		protected SaveAction() {
			super("settings_save", "&Save Settings");
		}

		protected void updateEnabled() {
            user theUser = user.getCurrentUser();
			// Enabled only when the current user has authorization 176.
			setEnabled(theUser.hasAuthorization(176));
		}

        public void actionPerformed(ActionEvent e)
		{
		    // Values are pushed into the cached options first, so save writes what the panels
		    // currently show; the dialog stays open.
		    MilSettingsPanel.this.updateOptions();
            loginOptions userOpts =
                    optionscache.getInstance(MilSettingsPanel.this.m_sUsername);
		    // A failed save is only printed to standard output; the user sees no message.
		    if(!userOpts.save())
			System.out.println("...failed to update data...");
		}
	}

	/**
	 * Wraps around at both ends: with 5 tabs, index 4 plus 1 gives 5, which is not below 5, so tab
	 * 0 is selected; 0 minus 1 gives tab 4.
	 */
	protected class NavigationAction extends iiiaction
	{
		private int im_nDirection;

		protected NavigationAction(int direction)
		{
			super("settings_navigate", "");
			im_nDirection = direction;
		}

        public void actionPerformed(ActionEvent e)
		{
			int index = m_TabPanel.getSelectedIndex() + im_nDirection;
			int tabCnt = m_TabPanel.getTabCount();

			if(index < 0)
				index = tabCnt - 1;
			else if(index >= tabCnt)
				index = 0;

			m_TabPanel.setSelectedIndex(index);
		}
	}
}
