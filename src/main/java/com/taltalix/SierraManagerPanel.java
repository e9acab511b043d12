/*
 * Builds an editor for one loginOptions object as a tabbed pane, with one tab for each group of
 * settings. The constructor creates the tabs in a fixed order, starts each one, records it in the
 * panels list and adds it to the pane under a localized title. Some tabs are included only when
 * the site's options or the application context allow them. pack places the pane once and then
 * calls setupPanels, which has each tab copy values from the shared m_options into its controls
 * and then clears the change flag. Each tab's listeners mark both the tab and this panel as
 * changed; getOptionsFile and savePanels write back only the tabs that report changes, and exit
 * refuses to close while any tab's own exit check fails.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.NameUtils;
import com.google.common.base.Strings;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.envvariables;
import com.taltalix.enums.EnumDueSlip;
import com.taltalix.erm.ERMConsortSQLUtil;
import com.taltalix.jload.JLoadOptionsPanel;
import com.taltalix.jload.JLoadType;
import com.taltalix.print_templates.OutputType;
import com.taltalix.sierraweb.ui.NumberField;
import com.taltalix.sql.DataSourceSupplier;
import com.taltalix.suite.apps.datasource.MessageKeyConstant;
import com.taltalix.util.iiitok;
import com.jtattoo.plaf.mint.MintTabbedPaneUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * Sierra Manager panel that holds one tab for each group of login options.
 */
public class SierraManagerPanel extends miloptpanel
{
	/**
	 * Tabs in the order they were registered. setupPanels, resetPanels, isDataChanged and
	 * savePanels walk only this list, so a tab that is not in it is not loaded, reset or saved by
	 * this panel.
	 */
	private Vector<AbstractManagerTabsPanel> panels = new Vector<AbstractManagerTabsPanel>();

	/**
	 * Tabbed pane holding the option tabs.
	 */
	private ValidatingTabbedPane m_TabbedPane = null;
	private static Logger logger = org.apache.log4j.Logger.getLogger( SierraManagerPanel.class );

	/**
	 * Each tab field is assigned in getOptionsPanel. The department, distance learning, ERM and
	 * sound tabs are created only under their conditions, so their fields stay null otherwise.
	 */
	private ArticleReachPanel m_ArticleReach = null;

	private DepartmentPanel m_DepartmentPanel = null;

	/**
	 * The Distance Learning tab
	 */
	private DistanceLearningPanel distLearnPanel = null;
	private DueSlipPanel m_DueSlipPanel = null;

	private EditPanel editPanel = null;

	private ErmPanel m_ErmPanel = null;

	private HoldsPanel m_HoldsPanel = null;

	private JLoadTabPanel m_JLoadPanel = new JLoadTabPanel();

	private LoginPanel m_LoginPanel = null;

	private PatronDisplayPanel m_PatronDisplayPanel = null;

	private PrintingPanel m_PrintingPanel = null;

	private SetupPanel m_SetupPanel = null;
	/**
	 * The Sounds tab
	 */
	private SoundPanel m_SoundPanel = null;

	private TabsPanel m_TabsPanel = null;

	private WebMasterPanel m_WebMasterPanel = null;

	/**
	 * Guards pack so that the pane is added and the tabs are loaded only on the first call.
	 */
	private boolean m_bPacked = false;

	/**
	 * Shared localizer, used for tab titles, border titles and combo entries that are later
	 * matched back to stored codes.
	 */
	private static milstring m_String = milstring.getInstance();
	/**
	 * Static, so every panel that is built rewrites it; getOptionsPanel sets it from the
	 * has_ir_dlearn flag in the milcirc group.
	 */
	private static boolean m_bDistLearn;
	private static boolean m_bCircDueSlipOn;

	/**
	 * Read once when the panel is created; LoginPanel uses it to decide whether to build and show
	 * the agency chooser.
	 */
	private final boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();

	/**
	 *  Default constructor for SierraManagerPanel
	 */
	public SierraManagerPanel()
	{
		// Hands this panel to a uipropertychangelistener registered with UIManager, so
		// look-and-feel property changes reach it; the tabs are built afterwards.
		UIManager.addPropertyChangeListener(new uipropertychangelistener(this));

		// Creates and registers every tab now, but the pane is placed in this panel only when pack
		// runs.
		m_TabbedPane = getOptionsPanel();
	}

	/**
	 *  Constructor for SierraManagerPanel
	 */
	public SierraManagerPanel(loginOptions options)
	{
		// The options reach the superclass before the tabs are built. This matters because several
		// tab constructors (Holds, Printing, Sounds, Patron Display) read m_options while they are
		// being created.
		super( options );
		UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
		m_TabbedPane = getOptionsPanel();
	}

	/**
	 *  Gets the loginOptions attribute of the SierraManagerPanel object
	 *
	 *@return    The loginOptions value
	 */
	public loginOptions getOptionsFile()
	{
		// Flushes pending tab edits into m_options before returning it, so the caller sees the
		// edited values. Tabs that report no change are skipped by savePanels.
		if (isDataChanged())
		{
		  savePanels();
		}
		return m_options;
	}

	/**
	 * Starts one tab, appends it to panels and adds it to the pane, so the order of calls fixes
	 * the tab order. The pane is created here on first use because getOptionsPanel runs from the
	 * constructor, before m_TabbedPane is assigned its return value.
	 */
	private void startAndRegisterPanel(AbstractManagerTabsPanel panel)
	{
		// A null tab is skipped, so it is added to neither the list nor the pane.
		if (panel == null)
		{
			return;
		}

		// The first registration creates the pane with tabs along the top; later registrations
		// reuse it.
		if (m_TabbedPane == null)
		{
			m_TabbedPane = new ValidatingTabbedPane(JTabbedPane.TOP);
		}

		panel.startPanel();
		panels.add(panel);

		// The description of the tab's Name is passed through the localizer to produce the visible
		// tab title.
		String tabName = m_String.getString(panel.getTabName().getDescription());
		m_TabbedPane.addTab(tabName, panel);
	}

	/**
	 * Creates all of the tab panels
	 * @return tabbed pane
	 */
	private ValidatingTabbedPane getOptionsPanel()
	{
		// Tabs are registered in this fixed order, which becomes their display order. A skipped
		// conditional tab simply leaves no entry, and the later tabs move up.
		m_ArticleReach = new ArticleReachPanel();
		startAndRegisterPanel(m_ArticleReach);

		// The Departments tab is added only when the application context reports ILL.
		if (AppContext.isILL())
		{
			m_DepartmentPanel = new DepartmentPanel();
			startAndRegisterPanel(m_DepartmentPanel);
		}

		// Read from the milcirc group with false as the default. The result also decides whether
		// the Pickup Anywhere tab exists.
		m_bDistLearn = EOFactory.getEOBoolean("has_ir_dlearn", "milcirc", false);
		if (m_bDistLearn)
		{
			distLearnPanel = new DistanceLearningPanel();
			startAndRegisterPanel(distLearnPanel);
		}

		m_DueSlipPanel = new DueSlipPanel();
		startAndRegisterPanel(m_DueSlipPanel);

		editPanel = new EditPanel();
		startAndRegisterPanel(editPanel);

		// The Affiliation tab appears when either consortium flag is on; otherwise m_ErmPanel
		// stays null.
		if( EOFactory.getEOBoolean("has_ermconsort", false) || EOFactory.getEOBoolean("has_wbconsort", false))
		{
			m_ErmPanel = new ErmPanel();
			startAndRegisterPanel( m_ErmPanel );
		}

		m_HoldsPanel = new HoldsPanel();
		startAndRegisterPanel( m_HoldsPanel );

		m_JLoadPanel = new JLoadTabPanel();
		startAndRegisterPanel( m_JLoadPanel );

		m_LoginPanel = new LoginPanel();
		startAndRegisterPanel( m_LoginPanel );

		m_PatronDisplayPanel = new PatronDisplayPanel();
		startAndRegisterPanel( m_PatronDisplayPanel );

		m_PrintingPanel = new PrintingPanel();
		startAndRegisterPanel( m_PrintingPanel );

		m_SetupPanel = new SetupPanel();
		startAndRegisterPanel( m_SetupPanel );

		// Under the web skin the Sounds tab is left out, and m_SoundPanel stays null.
		if(!AppContext.isWebSkin())
		{
			m_SoundPanel = new SoundPanel();
			startAndRegisterPanel( m_SoundPanel );
		}

		m_TabsPanel = new TabsPanel();
		startAndRegisterPanel( m_TabsPanel );

		m_WebMasterPanel = new WebMasterPanel();
		startAndRegisterPanel( m_WebMasterPanel );

		// ArticleReachPanel is registered unconditionally, so the pane has been created by the
		// time it is returned.
		return m_TabbedPane;

	}

	/**
	 * Lays out the panel.
	 */
	public void pack()
	{
		// Only the first call does any work; later calls return without adding the pane again or
		// reloading the tabs.
		if ( ! m_bPacked )
		{
			m_bPacked = true;

			setLayout(new BorderLayout());
			if (m_TabbedPane != null)
			{
				add(m_TabbedPane, BorderLayout.CENTER);
			}
			// Tab values are loaded after the pane is in place. setupPanels ends by clearing the
			// change flag that the loading itself raised through the tab listeners.
			setupPanels();
			return;
		}
	}


	/**
	 * Has each tab copy values from m_options into its controls, in registration order, and then
	 * clears this panel's change flag. Setting control values fires the tabs' listeners, which
	 * mark data as changed. Each tab's setupPanel and the final setDataChanged(false) undo that,
	 * so afterwards isDataChanged reports only what the delegating tabs' inner panels report.
	 */
	public void setupPanels()
	{
		Iterator<AbstractManagerTabsPanel> iter = panels.iterator();

		while(iter.hasNext())
		{
			AbstractManagerTabsPanel panel = iter.next();
			panel.setupPanel();
		}

		setDataChanged(false);
	}

	/**
	 *  Applies the selected options to this panel and to all of its tabs.
	 *@param  options  The new value
	 */
	public void reset(loginOptions options)
	{
		// The new options go to the superclass and then, through resetPanels, to every tab;
		// resetPanels also reloads the controls.
		super.reset(options);
		resetPanels(options);
	}

	/**
	 * Resets the panels for each tab of the manager panel.
	 *
	 */
	public void resetPanels(loginOptions options)
	{
		// Gives the options to the superclass as well as to each tab, so a direct call updates
		// both.
		super.reset(options);
		Iterator<AbstractManagerTabsPanel> iter = panels.iterator();

		while(iter.hasNext())
		{
			AbstractManagerTabsPanel panel = iter.next();
			// What a tab does here varies. Holds, Printing, Sounds, Data Exchange and Web Master
			// hand the options to an inner panel; DueSlipPanel reloads its layout table from
			// m_options; the other tabs' reset bodies are empty.
			panel.reset(options);
		}

		// Reloads the controls after the reset, so the tabs show the new values and their change
		// flags end cleared.
		setupPanels();
		// Index 0 is the first registered tab, the article reach tab.
		if(m_TabbedPane != null)
			m_TabbedPane.setSelectedIndex(0);
	}

	/**
	 * Starts from the superclass flag, which the tab listeners set through setDataChanged. It then
	 * asks the tabs one at a time and stops at the first one that reports a change, so the later
	 * tabs are not queried.
	 */
	public boolean isDataChanged()
	{
		boolean dataChanged = super.isDataChanged();

		Iterator<AbstractManagerTabsPanel> iter = panels.iterator();

		while(!dataChanged && iter.hasNext())
		{
			AbstractManagerTabsPanel panel = iter.next();
			if(panel.isDataChanged())
				dataChanged = true;
		}
		return dataChanged;
	}

    /**
     * Writes each changed tab's controls into m_options. Unchanged tabs keep what m_options
     * already holds. This panel's own change flag is not cleared here.
     */
    public void savePanels()
    {
    	System.out.println("save,managerpanel,beingcalled");
    	Iterator<AbstractManagerTabsPanel> iter = panels.iterator();

		while(iter.hasNext())
		{
			AbstractManagerTabsPanel panel = iter.next();

			if(panel.isDataChanged())
				panel.save();
		}
    }

    /**
	 * Calls exit on each tab and reports whether all of them are valid.
	 */
	public boolean exit()
	{
		// The superclass check runs first; if it fails, the tabs are not asked.
		if(!super.exit())
			return false;

		if (m_TabbedPane == null)
		{
			return true;
		}
		// allTabsAreValid stops at the first tab whose exit returns false; DueSlipPanel shows a
		// warning dialog in that case.
		return m_TabbedPane.allTabsAreValid();
	}

//============ Helper Methods/Objects =================================
	private CompoundBorder makeBorder(String title)
	{
		// Titled border with 10 pixels of padding inside it, used for the grouped boxes on the
		// Setup and Tabs tabs.
		CompoundBorder cb = BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( title), BorderFactory.createEmptyBorder( 10, 10, 10, 10));
		return cb;
	}
//========================================
//========================================

	private class ValidatingTabbedPane
		extends JTabbedPane
	{
		/**
		 * @param tabPlacement Specifies where the tabs are placed.
		 */
		public ValidatingTabbedPane(int tabPlacement)
		{
			// The preferred size of 600 by 700 sets the size the enclosing container starts from.
			super(tabPlacement);
			setPreferredSize( new Dimension(600,700) );

			// Skin 1 gets a MintTabbedPaneUI whose tab text is drawn white on the selected or
			// hovered tab and black on the others.
			if (SierraGUIUtils.getSkin() == 1)
			{
				this.setUI( new MintTabbedPaneUI()
				{
					@Override
					protected void paintText(Graphics g,
											  int tabPlacement,
											  Font font,
											  FontMetrics metrics,
											  int tabIndex,
											  String title,
											  Rectangle textRect,
											  boolean isSelected)
					{
						// rolloverIndex is the tab under the mouse, so both the selected tab and
						// the hovered tab take the white branch.
						if (isSelected || rolloverIndex == tabIndex)
						{
							// set the tabs font to white
							g.setColor( Color.WHITE );
							// The text is drawn at the top of textRect plus the font ascent, which
							// puts the baseline inside the text rectangle.
							final int ascent = metrics.getAscent();
							g.setFont( font );
							g.drawString( title, textRect.x, textRect.y + ascent );
						}
						else
						{
							// The other tabs set black and then let the Mint UI draw the text
							// itself.
							g.setColor( Color.BLACK );
							super.paintText( g,
											  tabPlacement,
											  font,
											  metrics,
											  tabIndex,
											  title,
											  textRect,
											  isSelected );
						}
					}

				} );
			}
		}

		/**
		 * Verifies that all of the tabs within this tabbed pane is valid.
		 * @return true if all are valid, otherwise false.
		 */
		public final boolean allTabsAreValid()
		{
			// Checks the tabs by index in display order and returns false at the first one whose
			// exit fails, so later tabs are not checked. Every tab component is cast to iiipanel,
			// so each tab added to this pane must be one.
			int nbrTabs = this.getTabCount();
			iiipanel c;
			for (int i = 0; i < nbrTabs ; i++)
			{
				c = (iiipanel) this.getComponentAt(i);
				if ( ! c.exit() )
				{
					return false;
				}
			}
			return true;
		}

		public void paint( final Graphics g )
		{
			super.paint( g );
			// After normal painting, when the web skin is active and AjaxSwing is running, asks
			// the browser side to run completeTabDrawing with this component's generated name.
			if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
			{
				AppContext.jsExec( "completeTabDrawing(" +NameUtils.getComponentName( this ) + ")" );
			}
		}
	}

	/**
	 * Tab for article request settings: the fiscal-year start, paging list refresh, check-in
	 * delivery, and the central and agency choices, all stored in m_options under NR_ keys. The
	 * constructor fetches the central and agency lists from the server and lays out the tab, so
	 * pack has nothing left to do. Agency combos exist only when the server reports an institution
	 * type.
	 */
	private class ArticleReachPanel
			extends AbstractManagerTabsPanel
			implements ActionListener, ItemListener, DocumentListener
	{
		private final tabpanel.Name name = new tabpanel.Name( m_String.getString( "ArticleReach" ) );
		/**
		 * Set by every listener below and cleared by setupPanel and save; isDataChanged returns
		 * it.
		 */
		private transient boolean hasDataChanged = false;

		private transient JCheckBox m_NotifyPatron, m_AutoRefreshCheckBox;
		private transient JComboBox m_Central, m_DeliveryMethod, m_ItemInst, m_PatronInst;
		private transient JLabel m_AutoRefreshLabel, m_DeliveryTextLabel;

		private transient iiinumberfield m_AutoRefreshInterval;
		private transient iiitextfield m_DeliveryText;

		/**
		 * Item institution code last read from or written to the options. setupPanel also uses it
		 * as the fallback when no patron agency is stored.
		 */
		private transient String m_sItemInst;
		private transient boolean m_bPacked;
		private transient JComboBox m_Day = null;
		private transient JComboBox m_Month = null;

		/**
		 * 1999 is not a leap year, so getMonthDays gives 28 for February and the February day list
		 * stops at 28.
		 */
		private static final int BASE_YEAR = 1999;
		private static final String AS_SUPPLYING = "As:  Supplying Agency";
		private final String BFALSE = Boolean.toString( false );
		private final String BTRUE = Boolean.toString( true );
		private final String CHECKIN_BORDER = m_String.getString( "CHECKIN" );
		private final String CONNECT_BORDER = m_String.getString( "CONNECTING" );
		private final String DAY = "Day";
		private final String DELIVERY = m_String.getString( "Delivery" );
		private final String DELIVERY_METHOD = "Delivery Method";
		private final String DELIVERY_TEXT = "Delivery Text";
		private final String ELECTRONIC = m_String.getString( "Electronic" );
		private final String EMAIL = m_String.getString( "Email" );
		private final String FISCAL_YEAR_START = "Fiscal Year Start";
		private final String FIVE = "5";
		private final String ITEM_TYPE = "item_type";
		private final String MINUTES = "min.";
		private final String MONTH = "Month";
		private final String NOTIFY_PATRON_OF_DELIVERY = "Notify Patron of Article Delivery";
		private final String OTHER = m_String.getString( "Other" );
		private final String PAGED_BORDER = m_String.getString( "PAGED REQUESTS" );
		private final String PATRON_TYPE = "patron_type";
		private final String PICKUP = m_String.getString( "Pickup" );
		private final String REFRESH_PAGELIST_EVERY = "Refresh paging list every ";
		private final String REQUESTING_AGENCY = "Requesting Agency";
		/**
		 * The stacklayout row counts are derived from it: 7 for the tab, 3 for the connection and
		 * check-in boxes, and 1 for the paging and statistics boxes.
		 */
		private final int SIX = 6;
		private final String STATS_BORDER = m_String.getString( "STATISTICS" );
		private final String TO_CENTRAL = "To:  Central";

		public ArticleReachPanel()
		{
			setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
			setLayout( new stacklayout( 1 + SIX ) );
			computil.applyComponentOrientation( this );

			// The day and month combos must exist before addMonths and addDays fill them.
			m_Day = new SierraJComboBox();
			m_Month = new SierraJComboBox();

			JPanel ConnectPanel = new JPanel();
			Border lBorder = BorderFactory.createLineBorder( Color.BLACK, 1 );
			ConnectPanel.setBorder( BorderFactory.createTitledBorder( lBorder, CONNECT_BORDER ) );
			ConnectPanel.setLayout( new stacklayout( SIX / 2 ) ); //3

			JPanel PagedRequestPanel = new JPanel();
			PagedRequestPanel.setBorder( BorderFactory.createTitledBorder( lBorder, PAGED_BORDER ) );
			PagedRequestPanel.setLayout( new stacklayout( SIX / SIX ) ); //1

			JPanel CheckinPanel = new JPanel();
			CheckinPanel.setBorder( BorderFactory.createTitledBorder( lBorder, CHECKIN_BORDER ) );
			CheckinPanel.setLayout( new stacklayout( SIX / 2 ) ); //3

			JPanel StatisticsPanel = new JPanel();
			StatisticsPanel.setBorder( BorderFactory.createTitledBorder( lBorder, STATS_BORDER ) );
			StatisticsPanel.setLayout( new stacklayout( SIX / SIX ) ); //1

			//Start StatsPanel elements
			Box bFiscalYearStart = new Box( BoxLayout.X_AXIS );
			// Months 1 to 12 as strings; setupPanel and save use these same strings as option
			// values.
			addMonths();
			JLabel monthLabel = computil.getJLabelFor( MONTH, m_Month );
			// The listener is added only after the months are in, so filling the list does not
			// trigger a day rebuild.
			m_Month.addActionListener( this );
			String sFiscalYearMonth = SierraManagerPanel.this.m_options.getValue( OptionKey.NR_FISCAL_YEAR_MONTH );
			// The saved fiscal month decides how many days the day combo lists at first.
			// Integer.parseInt inside addDays throws NumberFormatException if the stored month is
			// not a number.
			addDays( sFiscalYearMonth );
			JLabel dayLabel = computil.getJLabelFor( DAY, m_Day );
			m_Day.addActionListener( this );
			bFiscalYearStart.add( Box.createHorizontalStrut( 4 ) );
			bFiscalYearStart.add( monthLabel );
			bFiscalYearStart.add( Box.createHorizontalStrut( 4 ) );
			bFiscalYearStart.add( m_Month );
			bFiscalYearStart.add( Box.createHorizontalStrut( 6 ) );
			bFiscalYearStart.add( dayLabel );
			bFiscalYearStart.add( Box.createHorizontalStrut( 4 ) );
			bFiscalYearStart.add( m_Day );
			bFiscalYearStart.add( Box.createHorizontalGlue() );  //end FiscalYearStart

			//Paged Requests Tab
			m_AutoRefreshCheckBox = computil.getJCheckbox( REFRESH_PAGELIST_EVERY );
			m_AutoRefreshCheckBox.addActionListener( this );

			// The interval field raises values below 5 when it loses focus (see
			// GetRefreshInterval). It starts disabled and read-only until setupPanel or the
			// checkbox turns it on.
			m_AutoRefreshInterval = new GetRefreshInterval();
			m_AutoRefreshInterval.setEnabled( false );
			m_AutoRefreshInterval.setEditable( false );
			m_AutoRefreshInterval.setAutoSelectAll( true );
			m_AutoRefreshInterval.setDisabledTextColor( Color.GRAY );
			m_AutoRefreshInterval.setBackground( Color.WHITE );
			m_AutoRefreshInterval.setBorder( BorderFactory.createEmptyBorder() );
			// Any typing in the field marks the tab as changed through insertUpdate and
			// removeUpdate.
			m_AutoRefreshInterval.getDocument().addDocumentListener( this );

			//Checkin Delivery
			m_DeliveryMethod = new SierraJComboBox();
			// The delivery method entries are localized. setupPanel and save match stored values
			// against these display strings, and only OTHER enables the free text field.
			m_DeliveryMethod.addItem( PICKUP );
			m_DeliveryMethod.addItem( DELIVERY );
			m_DeliveryMethod.addItem( EMAIL );
			m_DeliveryMethod.addItem( ELECTRONIC );
			m_DeliveryMethod.addItem( OTHER );
			m_DeliveryMethod.addActionListener( this );

			// Free text for the OTHER delivery method, at most 128 characters, stored under
			// NR_DELIVERY_METHOD_TEXT.
			m_DeliveryText = new iiitextfield( 25 );
			m_DeliveryText.setMaxLength( 128 );
			m_DeliveryText.setInsertMode( true );
			m_DeliveryText.setAutoSelectAll( true );
			m_DeliveryText.setEnabled( false );
			m_DeliveryText.setDisabledTextColor( Color.GRAY );
			m_DeliveryText.getDocument().addDocumentListener( this );

			m_NotifyPatron = computil.getJCheckbox( NOTIFY_PATRON_OF_DELIVERY );
			m_NotifyPatron.addActionListener( this );

			//Agency stuff
			addCentrals();
			addAgencies();


			//create panels for one element each in tab
			JPanel articlePanel1 = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
			JPanel articlePanel2 = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
			JPanel articlePanel3 = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
			JPanel articlePanel4 = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
			JPanel articlePanel5 = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
			JPanel articlePanel6 = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
			JPanel articlePanel7 = new JPanel( new FlowLayout( FlowLayout.LEADING ) );

			//add elements to panels
			articlePanel1.add( computil.getJLabelFor( FISCAL_YEAR_START, bFiscalYearStart ) );
			articlePanel1.add( bFiscalYearStart );

			articlePanel2.add( computil.getJLabelFor( DELIVERY_METHOD, m_DeliveryMethod ) );
			articlePanel2.add( m_DeliveryMethod );

			articlePanel3.add( m_DeliveryTextLabel = computil.getJLabelFor( DELIVERY_TEXT, m_DeliveryText ) );
			articlePanel3.add( m_DeliveryText );

			articlePanel4.add( computil.getJLabelFor( TO_CENTRAL, m_Central ) );
			articlePanel4.add( m_Central );

	        // The agency rows are filled only for combos that addAgencies created.
	        if( m_ItemInst != null )
	        {
	          articlePanel5.add( computil.getJLabelFor( AS_SUPPLYING, m_ItemInst ) );
	          articlePanel5.add( m_ItemInst );
	        }

	        if( m_PatronInst != null )
	        {
	          articlePanel6.add( Box.createHorizontalStrut( 10 ) );
	          articlePanel6.add( computil.getJLabelFor( REQUESTING_AGENCY, m_PatronInst ) );
	          articlePanel6.add( m_PatronInst );
	        }

	        articlePanel7.add(m_AutoRefreshCheckBox);
	    	articlePanel7.add(m_AutoRefreshInterval);
	    	m_AutoRefreshLabel = computil.getJLabelFor(MINUTES, m_AutoRefreshInterval);
	    	articlePanel7.add(m_AutoRefreshLabel);

	    	//add one item panels to sub sub panels in stacklayout
	    	PagedRequestPanel.add( articlePanel7 );
	    	CheckinPanel.add( articlePanel2 );
	    	CheckinPanel.add( articlePanel3 );
	    	CheckinPanel.add( m_NotifyPatron );
	    	StatisticsPanel.add( articlePanel1 );

	    	//add panels into master panel for tab
	    	if (m_Central.getItemCount() > 1 )
		    {
		    	ConnectPanel.add(articlePanel4);
		    	// Item listeners are attached only to the combos that are shown; selecting a new
		    	// entry marks the tab as changed.
		    	m_Central.addItemListener(this);
		    }
		    if( m_ItemInst != null )
		    {
		    	ConnectPanel.add(articlePanel5);
		    	m_ItemInst.addItemListener(this);
		    }
		    if( m_PatronInst != null )
		    {
		    	ConnectPanel.add(articlePanel6);
		    	m_PatronInst.addItemListener(this);
		    }
		    // The connection box is added only if at least one of its rows was placed in it.
		    if(ConnectPanel.getComponentCount() > 0)
				add(ConnectPanel);
		    add(PagedRequestPanel);
	    	add(CheckinPanel);
	    	add(StatisticsPanel);
		}

		public void pack()
		{
			/**
			 * nothing to do here
			 */
		}

		public tabpanel.Name getTabName()
		{
			return name;
		}

		/**
		 * Loads every control from m_options and then clears hasDataChanged, because setting the
		 * controls fires the same listeners that set the flag.
		 */
		public void setupPanel()
	    {
	      String sFiscalYearMonth = SierraManagerPanel.this.m_options.getValue( OptionKey.NR_FISCAL_YEAR_MONTH );
	      // Selecting the month fires actionPerformed, which rebuilds the day list and selects day
	      // 1. The lines below rebuild the list again and select the saved day.
	      m_Month.setSelectedItem( sFiscalYearMonth );
	      String sFiscalYearDay = SierraManagerPanel.this.m_options.getValue( OptionKey.NR_FISCAL_YEAR_DAY );

	      // Both the stored month and the stored day are parsed as integers, so a non-numeric
	      // value makes setupPanel throw.
	      int nDays = getMonthDays( Integer.parseInt( sFiscalYearMonth ) );
	      m_Day.removeAllItems();
	      for( int i = 1; i <= nDays; ++i )
	      {
	        m_Day.addItem( Integer.toString( i ) );
	      }
	      int nCurrentDay = Integer.parseInt( sFiscalYearDay );
	      // A saved day beyond the month's length is clamped to the last day; for example, month 2
	      // with day 30 selects 28.
	      m_Day.setSelectedItem( Integer.toString( nCurrentDay > nDays ? nDays : nCurrentDay ) );

	      final String sAutoRefreshOptionValue = SierraManagerPanel.this.m_options.getValue( OptionKey.NR_AUTOREFRESH_PAGE );
	      // The refresh option has the form flag:minutes, for example y:15. substring(2) drops the
	      // flag and the colon, leaving 15, and charAt(0) == 'y' turns refresh on.
	      final String sInterval = sAutoRefreshOptionValue.substring( 2 );
	      int nInterval = -1;
	      try
	      {
	        nInterval = Integer.parseInt( sInterval );
	      }
	      catch( NumberFormatException e )
	      {
	        e.printStackTrace();
	      }

	      // An unparsable interval falls back to 5. For example, n:abc prints the stack trace and
	      // shows 5 with the checkbox cleared.
	      m_AutoRefreshInterval.setText( nInterval == -1 ? FIVE : sInterval );
	      m_AutoRefreshCheckBox.setSelected( ( sAutoRefreshOptionValue.charAt( 0 ) == 'y' ? true : false ) );
	      // The interval field and its label follow the checkbox: editable and enabled only when
	      // refresh is on.
	      final boolean bIsSelected = m_AutoRefreshCheckBox.isSelected();
	      m_AutoRefreshInterval.setEnabled( bIsSelected );
	      m_AutoRefreshInterval.setEditable( bIsSelected );
	      m_AutoRefreshLabel.setEnabled( bIsSelected );

	      //Delivery Method SetSelected
	      final String sDeliveryMethod = SierraManagerPanel.this.m_options.getValue( OptionKey.NR_DELIVERY_METHOD );
	      // setSelectedItem fires actionPerformed, which enables or disables the text field and
	      // label according to whether OTHER is selected.
	      m_DeliveryMethod.setSelectedItem( sDeliveryMethod );

	      if( OTHER.equals(sDeliveryMethod) )
	      {
	        m_DeliveryText.setEnabled( true );
	        m_DeliveryTextLabel.setEnabled( true );
	      }

	      final String sDeliveryMethodText = SierraManagerPanel.this.m_options.getValue( OptionKey.NR_DELIVERY_METHOD_TEXT );
	      m_DeliveryText.setText( sDeliveryMethodText );

	      // A missing notify option reads as false.
	      m_NotifyPatron.setSelected( SierraManagerPanel.this.m_options.getBooleanValue( OptionKey.NR_NOTIFY_PATRON, false ) );

	      //Central SetSelected
	      m_Central.setSelectedItem( SierraManagerPanel.this.m_options.getValue( OptionKey.NR_CENTRAL ) );

	      // Institution codes are matched against the five characters before each entry's final
	      // parenthesis; see selectInstitution.
	      m_sItemInst = SierraManagerPanel.this.m_options.getValue( OptionKey.NR_ITEM_INST );
	      if (m_ItemInst != null )
	      {
	          selectInstitution( m_ItemInst, m_sItemInst );
	      }

	      String sPatronInst = SierraManagerPanel.this.m_options.getValue( OptionKey.NR_PATRON_INST );
	      // An empty patron agency falls back to the item agency code, so both combos start on the
	      // same institution.
	      if( sPatronInst.length() == 0 )
	      {
	        sPatronInst = m_sItemInst;
	      }

	      if (m_PatronInst != null && sPatronInst != null)
	      {
	          selectInstitution( m_PatronInst, sPatronInst );
	      }

	      hasDataChanged = false;
	    }

		public boolean isDataChanged()
		{
			return hasDataChanged;
		}

		/**
		 * Copies every control into m_options and clears hasDataChanged. When no item agency combo
		 * exists, it also asks the server for the campus name.
		 */
		public void save()
		{
			//Notify patron checkbox
			SierraManagerPanel.this.m_options.putValue( OptionKey.NR_NOTIFY_PATRON, (m_NotifyPatron.isSelected() ? BTRUE : BFALSE ) );

			//Fiscal year start
			SierraManagerPanel.this.m_options.putValue( OptionKey.NR_FISCAL_YEAR_DAY, m_Day.getSelectedItem().toString() );
			// The day and month are stored as the combo strings; for example, a July 1 start
			// stores 1 as the day and 7 as the month.
			SierraManagerPanel.this.m_options.putValue( OptionKey.NR_FISCAL_YEAR_MONTH, m_Month.getSelectedItem().toString() );

			// Stored as flag:minutes, for example y:15 when the box is checked and the field holds
			// 15, which is the format setupPanel parses.
			SierraManagerPanel.this.m_options.putValue( OptionKey.NR_AUTOREFRESH_PAGE,
			            ( ( m_AutoRefreshCheckBox.isSelected() ? "y" : "n" ) + ":" + m_AutoRefreshInterval.getText() ) );

			//Delivery
			SierraManagerPanel.this.m_options.putValue( OptionKey.NR_DELIVERY_METHOD, m_DeliveryMethod.getSelectedItem().toString() );
			SierraManagerPanel.this.m_options.putValue( OptionKey.NR_DELIVERY_METHOD_TEXT, m_DeliveryText.getText() );

			//Central
			if (m_Central.getSelectedItem() != null)
			{
				SierraManagerPanel.this.m_options.putValue( OptionKey.NR_CENTRAL, m_Central.getSelectedItem().toString() );
			}

			//InstLists
			if( m_ItemInst == null )
			{
				// Without agency combos, both the item and the patron agency are set to the value
				// returned by the getcampusname request.
				milproto proto = milproto.getDataConnection();
				milproto.Request request = new milproto.Request( "getcampusname" );
				Map response = proto.sendGet( request );
				m_sItemInst = (String)response.get( "value" );
				SierraManagerPanel.this.m_options.putValue( OptionKey.NR_ITEM_INST, m_sItemInst );
				SierraManagerPanel.this.m_options.putValue( OptionKey.NR_PATRON_INST, m_sItemInst );
			}
			else
			{
				if( m_ItemInst.getSelectedItem() != null )
				{
					// Writes the code cut from the item combo's entry. When there is no patron
					// combo, the same code is used for the patron agency.
					String sInstCode = setSelectedInst( m_ItemInst, OptionKey.NR_ITEM_INST );
					if (m_PatronInst == null)
					{
						SierraManagerPanel.this.m_options.putValue( OptionKey.NR_PATRON_INST, sInstCode );
					}
					else
					{
						setSelectedInst( m_PatronInst, OptionKey.NR_PATRON_INST );
					}
				}
			}
			hasDataChanged = false;
		}

		public void reset(loginOptions options)
		{
		}

		public void itemStateChanged(ItemEvent e)
		{
			// Only the SELECTED half of a selection change counts, so switching between entries
			// marks the tab once rather than twice.
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				hasDataChanged = true;
				SierraManagerPanel.this.setDataChanged(true);
			}
		}


		/**
		 * Handles the delivery method combo, the month combo and the refresh checkbox. It then
		 * marks the tab as changed for any action source, including the notify checkbox.
		 */
		public void actionPerformed(ActionEvent e)
		{
		    Object source = e.getSource();
		    if (source.equals(m_DeliveryMethod))
			{
				// The text field and its label are enabled only for OTHER; focus is requested for
				// the field either way.
				final boolean bIsEnabled = m_DeliveryMethod.getSelectedItem().toString().equals(OTHER);
				m_DeliveryText.setEnabled(bIsEnabled);
				m_DeliveryTextLabel.setEnabled(bIsEnabled);
				m_DeliveryText.requestFocus();
			}
			else if (source.equals(m_Month))
			{
		       // Rebuilds the day list for the chosen month and selects day 1, so a day the new
		       // month lacks cannot stay selected.
		       addDays(m_Month.getSelectedItem().toString());
		       m_Day.setSelectedItem(Integer.toString(1));
		       m_Day.requestFocus();
			}
			else if(source.equals(m_AutoRefreshCheckBox))
			{
				boolean bIsSelected = m_AutoRefreshCheckBox.isSelected();
				m_AutoRefreshInterval.setEnabled(bIsSelected);
				m_AutoRefreshInterval.setEditable(bIsSelected);
				m_AutoRefreshLabel.setEnabled(bIsSelected);
			}

			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}

		/**
		 * Sends a getillcentral request and splits the returned value on colons, one combo entry
		 * per piece; for example, a value of a:b gives two entries and shows the central row. A
		 * null or empty value leaves the combo empty.
		 */
		private void addCentrals()
	    {
	      final milproto m = milproto.getDataConnection();
	      final milproto.Request req = new milproto.Request( "getillcentral" );
	      final Map response = m.sendGet(req);
	      final String sCentralEnv = (String)response.get("value");

	      m_Central = new SierraJComboBox();

	      if (sCentralEnv != null && !sCentralEnv.isEmpty())
	      {
	    	  iiitok tokens = new iiitok(sCentralEnv,":");
	          while( tokens.hasMoreTokens() )
	          {
	            m_Central.addItem( tokens.nextToken() );
	          }
	      }
	    }

		/**
		 * An institution type of null or none leaves both agency combos null. Any other type
		 * builds the item combo from the item agency list, and the type both also builds the
		 * patron combo from the patron list.
		 */
		private void addAgencies()
	    {
			String sType = MilNRProtocol.milnrGetInstType();
			if ( sType == null || "none".equals( sType ) )
			{
				return; // no list needed
			}

			m_ItemInst = new SierraJComboBox();
			List<String> itemAgencies = MilNRProtocol.getAgencyList( ITEM_TYPE );
			for (String sAgency : itemAgencies)
			{
				m_ItemInst.addItem( sAgency );
			}

			if ("both".equals( sType ))
			{
				m_PatronInst = new SierraJComboBox();
				List<String> patronAgencies = MilNRProtocol.getAgencyList( PATRON_TYPE );
				for (String sAgency : patronAgencies)
				{
					m_PatronInst.addItem( sAgency );
				}
			}
	    }

		private void addMonths()
		{
			for( int i = 1; i <= 12; ++i )
			{
				m_Month.addItem( Integer.toString( i ));
			}
		}

		/**
		 * Fills the day list with 1 to n for the month; for example, month 4 gives 30 entries and
		 * month 2 gives 28. The month string must parse as an integer.
		 */
		private void addDays(final String sMonth)
		{
			final int nDays = getMonthDays( Integer.parseInt( sMonth ) );
			m_Day.removeAllItems();
			for( int i = 1; i <= nDays; ++i )
			{
			  m_Day.addItem( Integer.toString( i ) );
			}
		}

	    /**
	     * The month argument is 1-based while GregorianCalendar months are 0-based, hence nMonth -
	     * 1. The actual maximum DATE is the month's length in BASE_YEAR.
	     */
	    private int getMonthDays( final int nMonth )
	    {
	      final Calendar cal = new GregorianCalendar( BASE_YEAR, nMonth - 1, 1 );
	      return cal.getActualMaximum( Calendar.DATE );
	    }

	    /**
	     * Takes the five characters just before the final character of the selected entry as the
	     * institution code, stores it under the given key and returns it. For example, an entry
	     * ending in (abcde) yields abcde.
	     */
	    private String setSelectedInst(final JComboBox jcb, final OptionKey ok)
	    {
	    	final String s = jcb.getSelectedItem().toString();
	        final int slen = s.length();
	        final String ss = s.substring(slen - 6,slen - 1);
	        SierraManagerPanel.this.m_options.putValue(ok, ss);
	        return ss;
	     }

	    /**
	     * Selects the first entry whose code, cut as in setSelectedInst, equals sCode. Entries
	     * whose last closing parenthesis sits at index 6 or lower are skipped, and if nothing
	     * matches the selection is left as it was.
	     */
	    private void selectInstitution(final JComboBox jcb, final String sCode)
	      {
	    	final int nCount = jcb.getItemCount();

	        for (int i = 0; i < nCount; i++)
	        {
	            /* Entries end with the five-character institution code
	             * in parentheses, e.g.:
	             *
	             * CODE - Institution Name (code)
	             */
	          final String s = jcb.getItemAt( i ).toString();

	          final int slen = s.length();
	          if (s.lastIndexOf(')') > 6)
	          {
	                String ss = s.substring(slen - 6,slen - 1);
	                if (ss.equals(sCode))
	                {
	                    jcb.setSelectedIndex(i);
	                    return;
	                }
	           }
	        }
	      }

		/**
		 * Lets the nested GetRefreshInterval compare the focus event source with this tab's
		 * interval field.
		 */
		protected iiinumberfield getAutoRefreshInterval()
		{
			return m_AutoRefreshInterval;
		}

		/**
		 * Number field for the refresh interval, three characters long with a maximum of 999. On
		 * losing focus it raises values below 5 to 5 and shows a warning.
		 */
		private class GetRefreshInterval extends iiinumberfield
		{
		    private final transient milstring ms = milstring.getInstance();
		    private final transient String NRWARNING = ms.getString("WARNING!");
		    private final transient String REFRESH_ERROR =
		    		String.format(ms.getString("The automatic refresh interval has been reset to its minimum allowed value of %d minutes."),MINIMUM);

		    /**
		     * MAXIMUM and LENGTH go to the superclass constructor; MINIMUM is the lowest interval
		     * focusLost accepts and also fills the warning text.
		     */
		    private static final int MAXIMUM = 999, MINIMUM = 5, LENGTH = 3;

		    GetRefreshInterval()
		    {
		    	super(false, MAXIMUM, "", LENGTH);
		    }

			/**
			 * Resets auto refresh intervals below the minimum back to the
			 * minimum and warns the user.
			 */
			public void focusLost(final FocusEvent e)
			{
				// Only focus loss from the interval field itself is checked; any other source goes
				// to the inherited handler.
				if (e.getSource().equals(getAutoRefreshInterval()))
				{
					final String sInterval = getAutoRefreshInterval().getText();
					try
					{
						// For example, 3 becomes 5, a warning is shown and focus returns to the
						// field. Empty or non-numeric text only logs the parse message and keeps
						// the text.
						if (Integer.parseInt(sInterval) < MINIMUM)
						{
							getAutoRefreshInterval().setText(Integer.toString(MINIMUM));
							milmsgbox.doWarning( SierraManagerPanel.this, NRWARNING, REFRESH_ERROR );
							getAutoRefreshInterval().requestFocus();
						}
					}
					catch (final NumberFormatException x)
					{
						iiilog.sysprint(x.getMessage());
					}
				}
				else
				{
					// Otherwise, let the original event handler deal with it...
					super.focusLost(e);
				}
			}
		}

		@Override
		public void changedUpdate(DocumentEvent e)
		{
			/**
			 * Not used, required by interface
			 */
		}

		@Override
		public void insertUpdate(DocumentEvent e)
		{
			// Any insertion or removal, including setText during setupPanel, marks the tab as
			// changed; setupPanel clears the flag afterwards.
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}

		@Override
		public void removeUpdate(DocumentEvent e)
		{
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}
 	}

	/**
	 * Tab that picks one department, or all departments, for the login. Highlighting a department
	 * in the list only shows its campuses. The Select and All buttons commit the choice, update
	 * the label and notify ChangeListeners.
	 */
	public class DepartmentPanel
			extends AbstractManagerTabsPanel
			implements ActionListener, ListSelectionListener
	{
		private tabpanel.Name name = new tabpanel.Name(milstring.getInstance().getString("Departments"));
	    private boolean hasDataChanged = false;
	    private JList m_Departments;
	    private JList m_Campuses;
	    private JButton m_SelectBtn;
	    private JButton m_AllBtn;
	    private JLabel m_SelectedDepartmentLabel = new JLabel("");
	    /**
	     * The committed choice. Null means all departments and is saved as an empty string.
	     */
	    private mililldepartment m_SelectedDepartment;
	    /**
	     * Empty model shown in the campus list while no department is highlighted.
	     */
	    private DefaultListModel m_BlankListModel;

	    public DepartmentPanel()
	    {
	    	// The label reads the still-null selection, so it starts as All Departments.
	    	setSelectedDepartmentLabel();

	        mililloptions m = mililloptions.getInstance();
	        Vector departments = new Vector(m.getAllDepartments());
	        m_Departments = new JList(departments);
	        m_Departments.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	        m_Departments.addListSelectionListener(this);

	        m_Campuses = new JList();
	        m_Campuses.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	        m_BlankListModel = new DefaultListModel();

	        m_SelectBtn = computil.getJButton("Select");
	        m_SelectBtn.addActionListener(this);

	        m_AllBtn = computil.getJButton("All");
	        m_AllBtn.addActionListener(this);
	    }

	    /**
	     * Grid layout: a full-width selection label, a row with the two headings, the two scrolled
	     * lists side by side taking the spare space, then a right-aligned box with the two
	     * buttons.
	     */
	    public void pack()
	    {
	    	setLayout(new GridBagLayout());
	        GridBagConstraints c = new GridBagConstraints();

	        c.anchor = GridBagConstraints.NORTHWEST;
	        c.gridwidth = GridBagConstraints.REMAINDER;
	        c.gridheight = 1;
	        c.fill = GridBagConstraints.HORIZONTAL;
	        c.insets.top = 5;
	        c.insets.left = 5;
	        c.insets.bottom = 0;
	        c.insets.right = 5;
	        add(m_SelectedDepartmentLabel, c);

	        // RELATIVE makes this the next-to-last cell in its row, and REMAINDER on the next
	        // component ends the row.
	        c.gridwidth = GridBagConstraints.RELATIVE; // next to last
	        c.insets.right = 10;
	        JLabel deptLabel = computil.getJLabel("Departments", 0.0);
	        add(deptLabel, c);

	        c.gridwidth = GridBagConstraints.REMAINDER; // last
	        c.insets.right = 5;
	        JLabel campusLabel = computil.getJLabel("Campuses");
	        add(campusLabel, c);

	        c.gridwidth = GridBagConstraints.RELATIVE; // next to last
	        c.insets.top = 0;
	        c.insets.right = 10;
	        c.fill = GridBagConstraints.BOTH;
	        c.weightx = 1.0;
	        c.weighty = 1.0;
	        JScrollPane sp1 = new JScrollPane(m_Departments);
	        sp1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	        add(sp1, c);

	        c.gridwidth = GridBagConstraints.REMAINDER; // last
	        c.gridheight = GridBagConstraints.RELATIVE;
	        c.insets.right = 5;
	        JScrollPane sp2 = new JScrollPane(m_Campuses);
	        sp2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	        add(sp2, c);

	        c.gridwidth = GridBagConstraints.REMAINDER; // last
	        c.gridheight = GridBagConstraints.REMAINDER; // last
	        c.fill = GridBagConstraints.HORIZONTAL;
	        c.weightx = 0.0;
	        c.weighty = 0.0;
	        c.insets.top = 5;
	        c.insets.bottom = 5;

	        Box btnBox = Box.createHorizontalBox();
	        btnBox.add(Box.createHorizontalGlue());
	        btnBox.add(m_AllBtn);
	        btnBox.add(m_SelectBtn);
	        add(btnBox, c);
	    }

	    /**
	     * Highlights and scrolls to the department, clearing the campus selection, only when it
	     * differs from the current highlight; null clears both lists. Either way it updates the
	     * committed value and the label, without notifying listeners or marking a change.
	     */
	    public void setSelectedDepartment(mililldepartment department)
	    {
	        if (department != null)
	        {
	            if (!department.equals(m_Departments.getSelectedValue()))
	            {
	                m_Departments.setSelectedValue(department,true);
	                m_Campuses.getSelectionModel().clearSelection();
	            }
	        }
	        else
	        {
	            m_Departments.getSelectionModel().clearSelection();
	            m_Campuses.getSelectionModel().clearSelection();
	        }

	        m_SelectedDepartment = department;
	        setSelectedDepartmentLabel();
	    }

	    public mililldepartment getSelectedDepartment()
	    {
	        return m_SelectedDepartment;
	    }

	    /**
	     * Fills the format text's %0 with the department's toString, or with the localized All
	     * Departments when nothing is committed.
	     */
	    private void setSelectedDepartmentLabel()
	    {
	        Object[] params = { "" };

	        if(m_SelectedDepartment != null)
	        {
	            params[0] = m_SelectedDepartment.toString();
	        }
	        else
	        {
	            params[0] = milstring.getInstance().getString("All Departments");
	        }

	        m_SelectedDepartmentLabel.setText(milstring.getInstance().format("Current selection:  %0",params));
	    }

	    /**
	     * Listeners are kept in the inherited listenerList; a null listener is ignored, here and
	     * in removeChangeListener.
	     */
	    public void addChangeListener(ChangeListener listener)
	    {
	        if (listener != null)
	        {
	            listenerList.add(ChangeListener.class,listener);
	        }
	    }

	    public void removeChangeListener(ChangeListener listener)
	    {
	        if (listener != null)
	        {
	            listenerList.remove(ChangeListener.class,listener);
	        }
	    }

	    private void fireChange()
	    {
	        ChangeEvent e = new ChangeEvent(this);
	        Object[] listeners = listenerList.getListenerList();
	        // The listener list stores class and listener in pairs, so the loop steps back by two
	        // from the end and notifies only ChangeListeners, most recently added first.
	        for (int i = listeners.length - 2; i >= 0; i -= 2)
	        {
	            if (listeners[i] == ChangeListener.class)
	            {
	                ChangeListener c = (ChangeListener)listeners[i + 1];
	                c.stateChanged(e);
	            }
	        }

	        // Committing a choice is what marks this tab and the manager as changed; the list
	        // highlight alone does not.
	        SierraManagerPanel.this.setDataChanged(true);
	        hasDataChanged = true;
	    }

	    public tabpanel.Name getTabName()
	    {
	    	return name;
	    }

		public void valueChanged(ListSelectionEvent e)
		{
			// Events that arrive while the selection is still adjusting are skipped, so the campus
			// list is rebuilt once per finished change.
			if (e.getValueIsAdjusting())
	        {
	            return;
	        }

	        mililldepartment d = (mililldepartment)m_Departments.getSelectedValue();
	        if (d != null)
	        {
	            // The highlighted department object is used directly as the campus list's model.
	            m_Campuses.setModel(d);
	        }
	        else
	        {
	            m_Campuses.setModel(m_BlankListModel);
	        }
		}

		public void actionPerformed(ActionEvent e)
		{
			 if (e.getSource() == m_SelectBtn)
		        {
		            // Select commits whatever is highlighted; with nothing highlighted this is
		            // null, which means all departments.
		            m_SelectedDepartment = (mililldepartment)m_Departments.getSelectedValue();
		            setSelectedDepartmentLabel();
		            fireChange();
		        }
		        else if (e.getSource() == m_AllBtn)
		        {
		            m_SelectedDepartment = null;
		            m_Departments.getSelectionModel().clearSelection();
		            m_Campuses.getSelectionModel().clearSelection();
		            setSelectedDepartmentLabel();
		            fireChange();
		        }
		}

		public void setupPanel()
		{
			mililloptions m = mililloptions.getInstance();
            // Looks up the department stored under DEPARTMENT, with empty as the default, and
            // applies it through setSelectedDepartment, which does not mark a change.
            SierraManagerPanel.this.m_DepartmentPanel.setSelectedDepartment(m.getDepartment(SierraManagerPanel.this.m_options.getValue(OptionKey.DEPARTMENT, "")));
            hasDataChanged = false;
		}

		public boolean isDataChanged()
		{
			return hasDataChanged;
		}

		public void save()
		{
		    // Stores the committed department's toString, or an empty string for all departments.
		    SierraManagerPanel.this.m_options.putValue(OptionKey.DEPARTMENT,
		    		(SierraManagerPanel.this.m_DepartmentPanel.getSelectedDepartment() == null ? "" : SierraManagerPanel.this.m_DepartmentPanel.getSelectedDepartment().toString()));
		    hasDataChanged = false;
		}

		public void reset(loginOptions options)
		{
		}
	}

	/**
	 * Panel used in the Admin panel to obtain any of the data that is associated with
	 * distance learning.
	 */
	private class DistanceLearningPanel
		extends AbstractManagerTabsPanel
		implements CaretListener, ItemListener
	{
		private final tabpanel.Name name = new tabpanel.Name("Pickup Anywhere");
		/**
		 * Passed to the desktop number field as its maximum value.
		 */
		private static final int MAX_PICKUP_LOC = 18000;
		private boolean hasDataChanged = false;
		private JTextField m_DLPickupLoc;
		private JComboBox m_DLCentral;

		/**
		 * Default constructor for the pickup anywhere tab
		 *
		 */
		public DistanceLearningPanel()
		{
			// The desktop skin uses an iiinumberfield bounded by MAX_PICKUP_LOC; the web skin uses
			// a NumberField.
			if (!AppContext.isWebSkin())
			{
				m_DLPickupLoc = new iiinumberfield(false,MAX_PICKUP_LOC,"",6);
			}
			else
			{
				m_DLPickupLoc = new NumberField( 5 );
			}
			// Every caret update, not only edits, marks the tab as changed; setupPanel clears the
			// flag after filling the field.
			m_DLPickupLoc.addCaretListener( this );
			m_DLCentral = new SierraJComboBox();
			m_DLCentral.addItemListener( this );

			milproto m = new milproto();
			milproto.Request req = new milproto.Request("getillcentral");
			Map response = m.sendGet(req);
			String sCentralEnv = (String)response.get("value");
			// The centrals come from getillcentral as a colon-separated list, one combo entry
			// each; a null or empty reply leaves the combo empty.
			if (sCentralEnv != null && !sCentralEnv.equals(""))
			{
				iiitok tokens = new iiitok( sCentralEnv, ":" );
				while( tokens.hasMoreTokens() )
				{
					m_DLCentral.addItem( tokens.nextToken() );
				}
			}
		}

		/**
		 * Creates the panel layout.
		 */
		public void pack()
		{
			// Two-column grid of labels and controls. The central is shown as a combo only when
			// there are two or more centrals; otherwise a plain label shows the single central, or
			// nothing.
			setLayout(new GridBagLayout());
			iiigbc glueGbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
			add(computil.getJLabel("INN-Reach Pickup Location to associate with login"), new iiigbc(0, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.NONE));
			add(m_DLPickupLoc, new iiigbc(1, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			milproto m = new milproto();
			milproto.Request req = new milproto.Request("getillcentral");
			m.sendGet(req);
			add(computil.getJLabel("INN-Reach Central machine"), new iiigbc(0, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.NONE));
			if (m_DLCentral.getItemCount() > 1)
			{
				add(m_DLCentral, new iiigbc(1, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			}
			else
			{
				String label = "";
				if (m_DLCentral.getItemCount() == 1)
				{
					label = (String)m_DLCentral.getItemAt(0);
				}
				add(new JLabel(label), new iiigbc(1, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			}
			// The glue takes up the leftover space so that the rows stay at the top.
			add(Box.createGlue(),glueGbc);
		}

		public tabpanel.Name getTabName()
		{
			return name;
		}

		public void setupPanel()
		{
			// Both values default to empty. Setting the text fires caretUpdate, so the flag is
			// cleared after the controls are filled.
			m_DLPickupLoc.setText(SierraManagerPanel.this.m_options.getValue(OptionKey.DISTLEARN_PICKUP_LOCATION,""));
			m_DLCentral.setSelectedItem(SierraManagerPanel.this.m_options.getValue( OptionKey.DISTLEARN_CENTRAL,""));
			hasDataChanged = false;
		}

		public boolean isDataChanged()
		{
			return hasDataChanged;
		}

		public void save()
		{
			SierraManagerPanel.this.m_options.putValue(OptionKey.DISTLEARN_PICKUP_LOCATION,m_DLPickupLoc.getText());
			// The central is written only when the combo was shown; with one or no central, the
			// stored value is left as it is.
			if (m_DLCentral.getItemCount() > 1)
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.DISTLEARN_CENTRAL,m_DLCentral.getSelectedItem().toString());
			}
			hasDataChanged = false;
		}

		public void reset(loginOptions options)
		{
		}

		public void caretUpdate(CaretEvent e)
		{
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}

		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				hasDataChanged = true;
				SierraManagerPanel.this.setDataChanged(true);
			}
		}
	}

	/**
	 * Tab for due slip delivery, print timing, two message lines, the patron name or barcode
	 * choice, and the field layout table. Its exit refuses to leave while the table holds invalid
	 * cells.
	 */
	private class DueSlipPanel
		extends AbstractManagerTabsPanel
		implements ActionListener, DocumentListener, TableModelListener
	{
		private final tabpanel.Name name = new tabpanel.Name("Due Slip");
		/**
		 * Warning that reset shows when the login uses print templates for due slips; pack gives
		 * it the warning color.
		 */
		private final JLabel dueslipInUse = computil.getJLabel("Login uses print templates for due slips.");
		private boolean hasDataChanged = false;

		private DueSlipTable m_DueSlipTable;
		private JCheckBox printCheckbox;
		private JCheckBox emailCheckbox;
		/**
		 * Lists No slip plus each checked delivery method; it is disabled while neither box is
		 * checked.
		 */
		private SierraJComboBox defaultDeliveryMethods;
		/**
		 * Holds the at-end-of-checkout entry, plus the two immediate options only when print is
		 * checked and email is not.
		 */
		private SierraJComboBox printingOptions;

		private iiitextfield m_LibraryMessage1 = null;
		private JLabel m_LibraryMessage1Label = null;
		private iiitextfield m_LibraryMessage2 = null;
		private JLabel m_LibraryMessage2Label = null;
		private JRadioButton m_UseNameOnDueSlip = null;
		private JRadioButton m_UseBarcodeOnDueSlip = null;
		private JRadioButton m_UseNeitherOnDueSlip = null;

		private JButton m_TestSlipButton;
		private JButton m_UseDefaultsButton;
		private JButton m_RevertButton;

		public DueSlipPanel()
		{
			printCheckbox = computil.getJCheckbox(EnumDueSlip.PRINT.toString(), 0.0);
			printCheckbox.addActionListener(this);

			emailCheckbox = computil.getJCheckbox(EnumDueSlip.EMAIL.toString(), 0.0);
			emailCheckbox.addActionListener(this);

			defaultDeliveryMethods = new SierraJComboBox();
			defaultDeliveryMethods.setEnabled(false);
			defaultDeliveryMethods.addActionListener(this);

			printingOptions = new SierraJComboBox();
			printingOptions.setEnabled(false);
			printingOptions.addActionListener(this);

			// Two message lines of at most 40 characters each; typing in either one marks the tab
			// as changed.
			m_LibraryMessage1 = new iiitextfield(32);
			m_LibraryMessage1.setMaxLength(40);
			m_LibraryMessage1.getDocument().addDocumentListener(this);
			m_LibraryMessage1Label = computil.getJLabelFor("Line 1",m_LibraryMessage1);

			m_LibraryMessage2 = new iiitextfield(32);
			m_LibraryMessage2.setMaxLength(40);
			m_LibraryMessage2.getDocument().addDocumentListener(this);
			m_LibraryMessage2Label = computil.getJLabelFor("Line 2",m_LibraryMessage2);

			m_UseNameOnDueSlip = computil.getJRadioButton("Name");
			m_UseNameOnDueSlip.addActionListener(this);
			m_UseBarcodeOnDueSlip = computil.getJRadioButton("Barcode");
			m_UseBarcodeOnDueSlip.addActionListener(this);
			m_UseNeitherOnDueSlip = computil.getJRadioButton("Neither");
			m_UseNeitherOnDueSlip.addActionListener(this);
			ButtonGroup group = new ButtonGroup();

		    group.add(m_UseNameOnDueSlip);
		    group.add(m_UseBarcodeOnDueSlip);
		    group.add(m_UseNeitherOnDueSlip);

			m_UseDefaultsButton = computil.getJButton("&Use Defaults");
			m_RevertButton = computil.getJButton("&Reset To Previous Settings");
			m_TestSlipButton = computil.getJButton("&Print Test Slip");

			// The tab listens to the table model, so any cell change marks the tab as changed.
			DueSlipTableModel tableModel = new DueSlipTableModel();
			tableModel.addTableModelListener( this );

			m_DueSlipTable = new DueSlipTable(tableModel);
			TableColumnModel tcm = m_DueSlipTable.getColumnModel();
			// Column 0 is drawn as a button-like row header; columns 1 and 2 share one renderer
			// style and a number-field editor.
			tcm.getColumn(0).setCellRenderer(new VerticalHeaderRenderer());
			tcm.getColumn(1).setCellRenderer(new CellRenderer());
			tcm.getColumn(1).setCellEditor(new CellEditor());
			tcm.getColumn(2).setCellRenderer(new CellRenderer());
			tcm.getColumn(2).setCellEditor(new CellEditor());

			m_UseDefaultsButton.addActionListener(this);
			m_RevertButton.addActionListener(this);
			m_TestSlipButton.addActionListener(this);
		}

		/**
		 * Stacks the delivery box, the print-template warning, the messages box and the layout
		 * table in one GridBag column, then glue to push them up.
		 */
		public void pack()
		{
			setLayout(new GridBagLayout());

			iiigbc gbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0);
			iiigbc glueGbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
			// Each copy gets its own Insets, so changes to it leave gbc's insets as they are.
			iiigbc newGbc = (iiigbc)gbc.clone();
			newGbc.insets = (Insets)gbc.insets.clone();
			newGbc.insets.top = 15;

			JPanel boxDelivery = new JPanel(new GridBagLayout());
			boxDelivery.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( m_String.getString("Due Slip Delivery")), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
			boxDelivery.add(computil.getJLabel(MessageKeyConstant.DESKTOP_OPTION_DUESLIPDELIVERYMETHODS.getDefaultValue() + ":", 0.0), newGbc);
			newGbc = (iiigbc)gbc.clone();
			newGbc.insets = (Insets)gbc.insets.clone();
			newGbc.insets.left = 10;

			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			panel.add(printCheckbox);
			panel.add(printingOptions);
			boxDelivery.add(panel, newGbc);

			panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			panel.add(emailCheckbox);
			boxDelivery.add(panel, newGbc);

			panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			panel.add(computil.getJLabel(MessageKeyConstant.DESKTOP_OPTION_DUESLIPDEFAULTDELIVERYMETHODS.getDefaultValue() + ":", 0.0));
			panel.add(defaultDeliveryMethods);
			// The bottom inset is raised after the first two rows were added. GridBagLayout copies
			// the constraints on add, so only the default-method row gets the extra space.
			newGbc.insets.bottom = 10;

			boxDelivery.add(panel, newGbc);

			add(boxDelivery, gbc);

			dueslipInUse.setForeground(optionscache.getInstance().getColor(OptionKey.TAB_WARNING_COLOR));
			add(dueslipInUse,gbc);

			JPanel boxPanel = new JPanel(new GridBagLayout());
			boxPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(m_String.getString("Messages")), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
			newGbc = (iiigbc)gbc.clone();
			newGbc.insets = (Insets)gbc.insets.clone();
			newGbc.insets.left = 10;

			boxPanel.add(computil.getJLabel("Message to print on due slip:"), newGbc);

			panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			panel.add(m_LibraryMessage1Label);
			panel.add(m_LibraryMessage1);
			boxPanel.add(panel, newGbc);

			panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			panel.add(m_LibraryMessage2Label);
			panel.add(m_LibraryMessage2);
			boxPanel.add(panel, newGbc);

			JPanel nbnPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			JLabel nbnLabel = computil.getJLabel("Patron information on due slip:");
			nbnPanel.add(nbnLabel);

			nbnPanel.add(m_UseNameOnDueSlip);
			nbnPanel.add(m_UseBarcodeOnDueSlip);
			nbnPanel.add(m_UseNeitherOnDueSlip);

			boxPanel.add(nbnPanel, gbc);
			add(boxPanel, gbc);

			JPanel tablePanel = new JPanel(new GridBagLayout());
			tablePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( m_String.getString("Due Slip Layout")), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
			JPanel buttonsPanel = new JPanel(new FlowLayout());

			buttonsPanel.add(m_UseDefaultsButton);
			buttonsPanel.add(m_RevertButton);
			buttonsPanel.add(m_TestSlipButton);

			tablePanel.add(buttonsPanel, gbc);

			newGbc = (iiigbc)gbc.clone();
			newGbc.insets = new Insets(0,0,0,0);
			// The table header is added by hand because the table is placed directly rather than
			// inside a scroll pane.
			tablePanel.add(m_DueSlipTable.getTableHeader(), newGbc);

			newGbc.insets.bottom = 10;
			tablePanel.add(m_DueSlipTable, newGbc);
			add(tablePanel, gbc);

			add( Box.createGlue(), glueGbc );
		}

		public tabpanel.Name getTabName()
		{
			return name;
		}

		/**
		 * Rebuilds the default delivery list from No slip alone, checks the boxes from the
		 * pipe-separated stored methods, adds the checked methods back to the default list, and
		 * then selects the stored default and printing option.
		 */
		public void setupPanel()
		{
			initDefaultDeliveryMethods();
			// For example, a value with the email and print codes joined by | checks both boxes;
			// an empty value checks neither.
			List<String> deliveryMethods = Arrays.asList(SierraManagerPanel.this.m_options.getValue(OptionKey.DUESLIP_DELIVERY_METHODS, "").split("\\|"));
			emailCheckbox.setSelected(deliveryMethods.contains(EnumDueSlip.EMAIL.getCode()));
			printCheckbox.setSelected(deliveryMethods.contains(EnumDueSlip.PRINT.getCode()));
			// onChooseDeliveryMethod adds the localized method to the default list when it is
			// selected, removes it otherwise, and refreshes the printing options.
			onChooseDeliveryMethod(EnumDueSlip.EMAIL.getCode(), deliveryMethods.contains(EnumDueSlip.EMAIL.getCode()));
			onChooseDeliveryMethod(EnumDueSlip.PRINT.toString(), deliveryMethods.contains(EnumDueSlip.PRINT.getCode()));
			String defaultDeliveryMethod = SierraManagerPanel.this.m_options.getValue(OptionKey.DUESLIP_DEFAULT_DELIVERY_METHODS);
			// An empty stored default selects the localized No slip entry.
			defaultDeliveryMethods.setSelectedItem(m_String.getString(Strings.isNullOrEmpty(defaultDeliveryMethod) ? EnumDueSlip.NO_SLIP.getCode() : defaultDeliveryMethod));

			String printingOption = SierraManagerPanel.this.m_options.getValue(OptionKey.DUESLIP_PRINTING_OPTIONS);
			// An empty printing option selects the at-end-of-checkout entry.
			printingOptions.setSelectedItem(m_String.getString(Strings.isNullOrEmpty(printingOption) ? EnumDueSlip.AT_END_OF_CHECKOUT_RENEWAL.getCode() : printingOption));

			m_LibraryMessage1.setText(SierraManagerPanel.this.m_options.getValue(OptionKey.LIBRARY_DUESLIP_MESSAGE_1,""));
			m_LibraryMessage2.setText(SierraManagerPanel.this.m_options.getValue(OptionKey.LIBRARY_DUESLIP_MESSAGE_2,""));

			// A stored value of name or barcode picks the matching radio button, and any other
			// value picks Neither; a missing value reads as name.
			String printNameBarcodeOnDueSlip = SierraManagerPanel.this.m_options.getValue(OptionKey.PRINT_NAME_BARCODE_ON_DUESLIP, "name");
			if(printNameBarcodeOnDueSlip.equals("name"))
				m_UseNameOnDueSlip.setSelected(true);
			else if(printNameBarcodeOnDueSlip.equals("barcode"))
			    m_UseBarcodeOnDueSlip.setSelected(true);
			else
				m_UseNeitherOnDueSlip.setSelected(true);

			hasDataChanged = false;
		}

		public boolean isDataChanged()
		{
			return hasDataChanged;
		}

		/**
		 * Tells the manager panel that this tab has changed.
		 */
		public void setTabDataChanged()
		{
			// mark the manager panel as changed.
			SierraManagerPanel.this.setDataChanged(true);
			// set the local data flag to true.
			hasDataChanged = true;
		}

		public void save()
		{
			// Builds the method list in email-then-print order joined by |. Both checked gives the
			// email code, a bar and the print code; none checked stores an empty string.
			String deliveryMethods = "";
			if(emailCheckbox.isSelected())
				deliveryMethods += EnumDueSlip.EMAIL.getCode();
			if(printCheckbox.isSelected())
				deliveryMethods += (!deliveryMethods.isEmpty() ? "|" : "") + EnumDueSlip.PRINT.getCode();
			SierraManagerPanel.this.m_options.putValue(OptionKey.DUESLIP_DELIVERY_METHODS, deliveryMethods);

			// The localized combo text is mapped back to a code. No slip is stored as an empty
			// string, which setupPanel reads back as No slip.
			if(m_String.getString(EnumDueSlip.NO_SLIP.getCode()).equals(defaultDeliveryMethods.getSelectedItem()))
				SierraManagerPanel.this.m_options.putValue(OptionKey.DUESLIP_DEFAULT_DELIVERY_METHODS, "");
			else if(m_String.getString(EnumDueSlip.PRINT.getCode()).equals(defaultDeliveryMethods.getSelectedItem()))
				SierraManagerPanel.this.m_options.putValue(OptionKey.DUESLIP_DEFAULT_DELIVERY_METHODS, EnumDueSlip.PRINT.getCode());
			else if(m_String.getString(EnumDueSlip.EMAIL.getCode()).equals(defaultDeliveryMethods.getSelectedItem()))
				SierraManagerPanel.this.m_options.putValue(OptionKey.DUESLIP_DEFAULT_DELIVERY_METHODS, EnumDueSlip.EMAIL.getCode());

			// The at-end-of-checkout entry is likewise stored as an empty string, matching
			// setupPanel's default.
			if(m_String.getString(EnumDueSlip.AT_END_OF_CHECKOUT_RENEWAL.getCode()).equals(printingOptions.getSelectedItem()))
				SierraManagerPanel.this.m_options.putValue(OptionKey.DUESLIP_PRINTING_OPTIONS, "");
			else if(m_String.getString(EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_ITEM.getCode()).equals(printingOptions.getSelectedItem()))
				SierraManagerPanel.this.m_options.putValue(OptionKey.DUESLIP_PRINTING_OPTIONS, EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_ITEM.getCode());
			else if(m_String.getString(EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON.getCode()).equals(printingOptions.getSelectedItem()))
				SierraManagerPanel.this.m_options.putValue(OptionKey.DUESLIP_PRINTING_OPTIONS, EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON.getCode());


			SierraManagerPanel.this.m_options.putValue(OptionKey.LIBRARY_DUESLIP_MESSAGE_1, m_LibraryMessage1.getText());
			SierraManagerPanel.this.m_options.putValue(OptionKey.LIBRARY_DUESLIP_MESSAGE_2, m_LibraryMessage2.getText());

			String printNameBarcodeOnDueSlip = null;
			if(m_UseNameOnDueSlip.isSelected())
				printNameBarcodeOnDueSlip = "name";
			else if(m_UseBarcodeOnDueSlip.isSelected())
				printNameBarcodeOnDueSlip = "barcode";
			else
				printNameBarcodeOnDueSlip = "neither";

			SierraManagerPanel.this.m_options.putValue(OptionKey.PRINT_NAME_BARCODE_ON_DUESLIP, printNameBarcodeOnDueSlip);

			DueSlipTableModel tm =(DueSlipTableModel)m_DueSlipTable.getModel();
			// Commits any cell edit in progress to the model before the field strings are read
			// from it.
			if (m_DueSlipTable.isEditing())
			{
				m_DueSlipTable.updateCellBeingEdited();
			}
			SierraManagerPanel.this.m_options.putValue(OptionKey.DUESLIP_FIXFLDS_TO_DISPLAY, tm.getFixflds());
			SierraManagerPanel.this.m_options.putValue(OptionKey.DUESLIP_VARFLDS_TO_DISPLAY, tm.getVarflds());
			hasDataChanged = false;
		}

		public void reset(loginOptions options)
		{
			// Ignores its argument and reloads the layout table from m_options, falling back to
			// the loginOptions default field lists.
			String dueslipFixfldsToDisplay = SierraManagerPanel.this.m_options.getValue(OptionKey.DUESLIP_FIXFLDS_TO_DISPLAY, loginOptions.getDefaultDueSlipFixflds());
			String dueslipVarfldsToDisplay = SierraManagerPanel.this.m_options.getValue(OptionKey.DUESLIP_VARFLDS_TO_DISPLAY, loginOptions.getDefaultDueSlipVarflds());

			DueSlipTableModel tm =(DueSlipTableModel)m_DueSlipTable.getModel();
			tm.load(dueslipFixfldsToDisplay, dueslipVarfldsToDisplay);

			boolean enableTestSlipButton = false;
			String currentUser = login.instance().getUsername();
			// Print Test Slip is enabled only when both user names are present and the logged-in
			// user is exactly the login being edited.
			if (currentUser != null && SierraManagerPanel.this.m_options.getUserName() != null)
			{
				String selectedUser = SierraManagerPanel.this.m_options.getUserName();	 //Careful: userName and loginName barely differ!
				enableTestSlipButton = currentUser.equals(selectedUser);
			}
			m_TestSlipButton.setEnabled(enableTestSlipButton);

			loginOptions options_cache = optionscache.getInstance(SierraManagerPanel.this.m_options.getUserName());
			// The warning is shown when the cached options of the edited login turn on print
			// templates for due slips.
			boolean usePT = options_cache.getBooleanValue( OptionKeyUtil.getOutputTypeUseSpiffyPrintKey( OutputType.DUE_SLIP ));
			dueslipInUse.setVisible( usePT );
		}

		/**
		 * Checks to see if the cells within the table are valid and correct any editing cells.
		 */
		public boolean exit()
		{
			// Commits and closes any cell editor, then validates the whole table. On invalid
			// contents it shows the model's error message in a warning dialog and returns false,
			// which stops the manager's exit.
			if (m_DueSlipTable.isEditing())
			{
				m_DueSlipTable.updateCellBeingEdited();
				m_DueSlipTable.removeEditor();
			}

			DueSlipTableModel tm = (DueSlipTableModel)m_DueSlipTable.getModel();
			if (tm.areCellContentsValid())
			{
				return true;
			}

			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(tm.getErrorMessage());
			mb.showDialog(this);
			return false;
		}

		public void changedUpdate(DocumentEvent e)
		{
			//not used
		}
		public void insertUpdate(DocumentEvent e)
		{
			setTabDataChanged();
		}
		public void removeUpdate(DocumentEvent e)
		{
			setTabDataChanged();
		}

		/**
		 * <p>Called when the user presses the "Use Defaults" button.</p>
		 *
		 * <p>Reverts the table to display the default values. Does not store the
		 * default values in preferences until the tab is saved.</p>
		 */
		private void onUseDefaultsButton()
		{
			// Stop editing (Without saving changes from the cell being edited)
			m_DueSlipTable.removeEditor();

			// setDefaults replaces the table values; marking the tab as changed makes the next
			// save store them.
			DueSlipTableModel tm = (DueSlipTableModel)m_DueSlipTable.getModel();
			tm.setDefaults();
			setTabDataChanged();
		}
		/**
		 * <p>Called when the user presses the "Reset To Previous Settings" button.</p>
		 *
		 * <p>Restores the table to the previous values from preferences.</p>
		 */
		private void onRevertButton()
		{
			// Stop editing (Without saving changes from the cell being edited)
			m_DueSlipTable.removeEditor();
			// reset ignores its argument, so null is accepted. It reloads the table from
			// m_options, which still holds the values from before these edits, and does not mark
			// the tab as changed.
			reset(null);
		}
		/**
		 * <p>Called when the user presses the "Print Test Slip" button.</p>
		 */
		private void onPrintTestDueSlipButton()
		{
			// A pending cell edit is committed first so that the test slip reflects it.
			if (m_DueSlipTable.isEditing())
			{
				m_DueSlipTable.updateCellBeingEdited();
				m_DueSlipTable.removeEditor();
			}

			boolean dueslipGraphical = EOFactory.getEOBoolean("dueslip_graphical", false);

			// The test slip uses the one-slip-per-item mode, with the dueslip_graphical flag
			// passed through.
			DueSlip dueSlip = DueSlip.getInstance(EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_ITEM, dueslipGraphical);

			DueSlipTableModel tm = (DueSlipTableModel)m_DueSlipTable.getModel();
			// Prints one slip whose fields are empty apart from the patron name Test Patron and
			// the table's current printing data, then clears the slip data.
			dueSlip.addDueslipData("","","","","","","Test Patron",null,tm.getDueSlipPrintingData());
			dueSlip.printDueSlipForOneItem();
			dueSlip.clearDueslipData();
		}

		/**
		 * The default list is enabled whenever at least one method box is checked. The printing
		 * options are rebuilt on every call.
		 */
		private void onChooseDeliveryMethod(String name, boolean isSelected)
		{
			if(isSelected)
				defaultDeliveryMethods.addItem(m_String.getString(name));
			else
				defaultDeliveryMethods.removeItem(m_String.getString(name));

			if(!printCheckbox.isSelected() && !emailCheckbox.isSelected())
				defaultDeliveryMethods.setEnabled(false);
			else
				defaultDeliveryMethods.setEnabled(true);
			enablePrintingOptions();
		}

		/**
		 * Print alone unlocks the two immediate options. With email checked, alone or together
		 * with print, only the at-end entry remains and the combo stays disabled.
		 */
		private void enablePrintingOptions()
		{
			initPrintingOptions();
			if(printCheckbox.isSelected() && !emailCheckbox.isSelected())
			{
				printingOptions.addItem(m_String.getString(EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_ITEM.getCode()));
				printingOptions.addItem(m_String.getString(EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON.getCode()));
				printingOptions.setEnabled(true);
			}
		}

		/**
		 * Resets the list to the single at-end entry and disables it; enablePrintingOptions adds
		 * to it afterwards.
		 */
		private void initPrintingOptions()
		{
			printingOptions.removeAllItems();
			printingOptions.addItem(m_String.getString(EnumDueSlip.AT_END_OF_CHECKOUT_RENEWAL.getCode()));
			printingOptions.setEnabled(false);
		}

		/**
		 * Resets the list to No slip and disables it; onChooseDeliveryMethod adds the checked
		 * methods afterwards.
		 */
		private void initDefaultDeliveryMethods()
		{
			defaultDeliveryMethods.removeAllItems();
			defaultDeliveryMethods.addItem(m_String.getString(EnumDueSlip.NO_SLIP.getCode()));
			defaultDeliveryMethods.setEnabled(false);
		}

		/**
		 * A checkbox click first updates the dependent combos using the checkbox text. It then
		 * reaches the final else and marks the tab as changed. The three buttons run their
		 * handlers instead, and any other source, such as the radios or combos, marks a change.
		 */
		public void actionPerformed(ActionEvent e)
    	{
    		Object source = e.getSource();
    		if(source == printCheckbox || source == emailCheckbox)
    		{
    			JCheckBox checkBox = (JCheckBox)source;
    			onChooseDeliveryMethod(checkBox.getText(), checkBox.isSelected());
    		}
    		if (source == m_UseDefaultsButton)
    		{
    			onUseDefaultsButton();
    		}
    		else if (source == m_RevertButton)
    		{
    			onRevertButton();
    		}
    		else if (source == m_TestSlipButton)
    		{
    			onPrintTestDueSlipButton();
    		}
    		else
    		{
    			setTabDataChanged();
    		}
    	}

		public void tableChanged(TableModelEvent e)
		{
			setTabDataChanged();
		}

		/**
		 * BasicTable whose model recomputes itself on every change event before the table handles
		 * that event.
		 */
		private class DueSlipTable
			extends BasicTable
		{
			public DueSlipTable(DueSlipTableModel model)
			{
				super(model);
			}
			/**
			 * Recomputes the table model before passing the event on to the
			 * superclass.
			 */
			public void tableChanged(TableModelEvent e)
			{
				// The model is recomputed before the superclass updates the view, so the view
				// reads the recomputed values.
				recomputeTable();
				super.tableChanged(e);
			}
			/**
			 * Writes the editor field's text into the cell being edited. The editor component is
			 * cast to iiinumberfield, which matches CellEditor; with no editor there is nothing to
			 * commit.
			 */
			public void updateCellBeingEdited()
			{
				// Get the self-validating text field and save the contents.
				iiinumberfield comp = (iiinumberfield)getEditorComponent();
				if (comp == null)
				{
					return;
				}
				setValueAt(comp.getText(), getEditingRow(), getEditingColumn());
			}
			private void recomputeTable()
			{
				DueSlipTableModel tm = (DueSlipTableModel)getModel();
				tm.recomputeTable();
				revalidate();
				repaint();
			}
			/**
			 * <p>Invoked when a column is moved.</p>
			 *
			 * <p>Saves the contents of the cell being edited before the
			 * superclass implementation runs.</p>
			 */
			public void columnMoved(final TableColumnModelEvent e)
			{
				// The edit is committed before the column moves, while the editing row and column
				// still point at the right cell.
				updateCellBeingEdited();
				super.columnMoved(e);
			}
		}
		/**
		 * Number-field editor with a maximum of 99. Losing focus marks the manager as changed and
		 * fires a full data-changed event, which recomputes the table and, through the tab's
		 * tableChanged, marks the tab as changed.
		 */
		private class CellEditor
			extends DefaultCellEditor implements FocusListener
		{
			public CellEditor()
			{
				super(new iiinumberfield(false,99));
				getComponent().addFocusListener(this);
			}
			public void focusGained(FocusEvent e)
			{
			}
			public void focusLost(FocusEvent e)
			{
				SierraManagerPanel.this.setDataChanged(true);
				BasicTableModel tm = (BasicTableModel)m_DueSlipTable.getModel();
				tm.fireTableDataChanged();
			}
		}
		private class VerticalHeaderRenderer
			extends SierraJToggleButton
			implements TableCellRenderer
		{

			/**
			 * Renders the row header cell, using a bold font for row 8.
			 * @see		javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, Object, boolean, boolean, int, int)
			 */
			public Component getTableCellRendererComponent(
							JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int col)
			{

				// The font is read from the current look and feel on every call, so a theme change
				// shows up on the next repaint.
				UIDefaults uid = UIManager.getLookAndFeel().getDefaults();
				Font font = uid.getFont("Button.font");

				if (row == 8)
				{
					setFont(new Font(font.getName(), Font.BOLD, font.getSize() ));
				}
				else
				{
					setFont(font);
				}

				setText((value != null) ? value.toString() : "");

				return this;

			}
		}
		private class CellRenderer
			extends SierraDefaultTableCellRenderer
		{
			public Component getTableCellRendererComponent(JTable table, Object value,
						boolean isSelected, boolean hasFocus, int row, int col)
			{

				UIDefaults uid = UIManager.getLookAndFeel().getDefaults();
				Font font = uid.getFont("Label.font");

				// Row 8 is bold in every column except 0, matching the header renderer.
				if (row == 8 && col != 0)
				{
					setFont(new Font(font.getName(), Font.BOLD, font.getSize() ));
				}
				else
				{
					setFont(font);
				}

				Color color;

				// Non-editable cells of column 1 above row 8 are shown greyed.
				if (row < 8 && col == 1
						&& ! table.getModel().isCellEditable(row,col))
				{
					color = uid.getColor("Label.disabledShadow");
				}
				else
				{
					color = uid.getColor("Label.foreground");
				}

				// If the look and feel lacks the color key, the previous foreground is kept.
				if (color != null)
				{
					setForeground(color);
				}


				setText((value != null) ? value.toString() : "");

				return this;
			}
		}
	}

	/**
	 * Tab for the new-record wizard, the fixed-length field display mode, which box note a
	 * check-in card shows, and the selection list display mode.
	 */
	private class EditPanel
	extends AbstractManagerTabsPanel
	implements ActionListener, ItemListener
	{

		private final tabpanel.Name name = new tabpanel.Name(m_String.getString("Edit"));
		private boolean hasDataChanged = false;

		private JCheckBox m_UseNewRecWizard = null;
		private JRadioButton m_SortByCode;
	    private JRadioButton m_SortByLongName;
	    private JRadioButton m_FixFldDisplayCode = null;
		private JRadioButton m_FixFldDisplayDesc = null;
		private JRadioButton m_FixFldDisplayAll = null;
		private ButtonGroup m_FixFldDisplayBtnGroup = null;
		private ButtonGroup m_BoxDisplayNoteGroup = null;
		private ButtonGroup m_SelectionBtnGroup = null;
	    private JRadioButton m_BoxDisplayStaffNote = null;
	    private JRadioButton m_BoxDisplayPublicNote = null;
	    private JRadioButton m_SelectionLineDisplay = null;
	    private JRadioButton m_SelectionBoxDisplay = null;

		public EditPanel()
		{
			m_UseNewRecWizard = computil.getJCheckbox("Use wizard to create new records");
			m_UseNewRecWizard.addItemListener(this);
		    m_SortByCode = computil.getJRadioButton("Code", 4.0);
		    m_SortByCode.addActionListener(this);
		    m_SortByLongName = computil.getJRadioButton("Description", 4.0);
		    m_SortByLongName.addActionListener(this);
		    m_FixFldDisplayCode = computil.getJRadioButton("Show codes only", 2.5);
		    m_FixFldDisplayDesc = computil.getJRadioButton("Show descriptions only", 2.5);
		    m_FixFldDisplayAll = computil.getJRadioButton("Show both codes and descriptions", 2.0);
		    m_FixFldDisplayCode.addActionListener(this);
		    m_FixFldDisplayDesc.addActionListener(this);
		    m_FixFldDisplayAll.addActionListener(this);
		    m_SelectionLineDisplay = computil.getJRadioButton("Line");
		    m_SelectionBoxDisplay = computil.getJRadioButton("Box");
		    m_SelectionLineDisplay.addActionListener(this);
		    m_SelectionBoxDisplay.addActionListener(this);
		}

		@Override
		public void pack()
		{
			iiigbc gbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0);
			iiigbc glueGbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);

			setLayout(new GridBagLayout());

			JPanel ffDisplayPanel = new JPanel(new stacklayout(5));
			ffDisplayPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Fixed-Length Field Display Mode")));
			ffDisplayPanel.add(m_FixFldDisplayCode);
			ffDisplayPanel.add(m_FixFldDisplayDesc);
			ffDisplayPanel.add(m_FixFldDisplayAll);

			JPanel boxDisplayPanel = new JPanel(new GridBagLayout());
			boxDisplayPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Display which box note on checkin card")));
			// These two radios are created in pack rather than in the constructor, so setupPanel
			// and save depend on pack having run first.
			m_BoxDisplayStaffNote = computil.getJRadioButton("Staff note");
			m_BoxDisplayPublicNote = computil.getJRadioButton("Public note");
			m_BoxDisplayStaffNote.addActionListener(this);
			m_BoxDisplayPublicNote.addActionListener(this);

			int x = 0, y = 0;
			// y++ puts the staff note in row 0 and the public note in row 1.
			boxDisplayPanel.add(m_BoxDisplayStaffNote, new iiigbc(x, y++, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH));
			boxDisplayPanel.add(m_BoxDisplayPublicNote, new iiigbc(x, y, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH));

			JPanel SelectionDisplayPanel = new JPanel(new stacklayout(5));
			SelectionDisplayPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Selection List Display Mode")));
			SelectionDisplayPanel.add(m_SelectionLineDisplay);
			SelectionDisplayPanel.add(m_SelectionBoxDisplay);

			add(m_UseNewRecWizard, gbc);
			add(ffDisplayPanel, gbc);
			add(boxDisplayPanel, gbc);
			add(SelectionDisplayPanel, gbc);

			add( Box.createGlue(), glueGbc );
		}

		public tabpanel.Name getTabName()
		{
			return name;
		}

		/**
		 * Any radio click marks the tab as changed; the stored values are read from the groups
		 * only in save.
		 */
		public void actionPerformed(ActionEvent e)
		{
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}

		public void itemStateChanged(ItemEvent e)
		{
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}

		/**
		 * The button groups are built here on each call. The display mode defaults to code_desc,
		 * and any unknown value also selects both codes and descriptions.
		 */
		public void setupPanel()
		{
			m_UseNewRecWizard.setSelected( SierraManagerPanel.this.m_options.getBooleanValue( OptionKey.USE_NEWREC_WIZARD, true ) );
			m_FixFldDisplayBtnGroup = new ButtonGroup();
			m_FixFldDisplayBtnGroup.add(m_FixFldDisplayCode);
			m_FixFldDisplayBtnGroup.add(m_FixFldDisplayDesc);
			m_FixFldDisplayBtnGroup.add(m_FixFldDisplayAll);
			String sDisplayMode = SierraManagerPanel.this.m_options.getValue( OptionKey.FIXFLD_DISPLAY_MODE, "code_desc" );
			if ( sDisplayMode.equals( "code" ) )
			{
				m_FixFldDisplayBtnGroup.setSelected( m_FixFldDisplayCode.getModel(), true );
			}
			else if ( sDisplayMode.equals( "desc" ) )
			{
				m_FixFldDisplayBtnGroup.setSelected( m_FixFldDisplayDesc.getModel(), true );
			}
			else if ( sDisplayMode.equals( "code_desc" ) )
			{
				m_FixFldDisplayBtnGroup.setSelected( m_FixFldDisplayAll.getModel(), true );
			}
			else
			{
				m_FixFldDisplayBtnGroup.setSelected( m_FixFldDisplayAll.getModel(), true );
			}

			m_BoxDisplayNoteGroup = new ButtonGroup();
			m_BoxDisplayNoteGroup.add(m_BoxDisplayStaffNote);
			m_BoxDisplayNoteGroup.add(m_BoxDisplayPublicNote);
			// staff picks the staff note; anything else, including the default public, picks the
			// public note.
			String sDisplayNote = SierraManagerPanel.this.m_options.getValue( OptionKey.BOX_DISPLAY_NOTE, "public" );
			if ( sDisplayNote.equals( "staff" ) )
			{
				m_BoxDisplayNoteGroup.setSelected( m_BoxDisplayStaffNote.getModel(), true );
			}
			else if ( sDisplayNote.equals( "public" ) )
			{
				m_BoxDisplayNoteGroup.setSelected( m_BoxDisplayPublicNote.getModel(), true );
			}
			else
			{
				m_BoxDisplayNoteGroup.setSelected( m_BoxDisplayPublicNote.getModel(), true );
			}

			m_SelectionBtnGroup = new ButtonGroup();
			m_SelectionBtnGroup.add(m_SelectionLineDisplay);
			m_SelectionBtnGroup.add(m_SelectionBoxDisplay);
			// line picks Line; any other value picks Box.
			String sSelectionDisplay = SierraManagerPanel.this.m_options.getValue( OptionKey.SELECTION_DISPLAY_MODE, "line" );
			if ( sSelectionDisplay.equals( "line" ) )
			{
				m_SelectionBtnGroup.setSelected( m_SelectionLineDisplay.getModel(), true );
			}
			else
			{
				m_SelectionBtnGroup.setSelected( m_SelectionBoxDisplay.getModel(), true );
			}

			hasDataChanged = false;
		}

		public boolean isDataChanged()
		{

			return hasDataChanged;
		}

		/**
		 * Writes the group selections back as code, desc or code_desc, staff or public, and line
		 * or box.
		 */
		public void save()
		{
			SierraManagerPanel.this.m_options.putValue( OptionKey.USE_NEWREC_WIZARD, m_UseNewRecWizard.isSelected() ? "true" : "false");
			ButtonModel model = m_FixFldDisplayBtnGroup.getSelection();
			if( model == m_FixFldDisplayCode.getModel() )
			{
				SierraManagerPanel.this.m_options.putValue( OptionKey.FIXFLD_DISPLAY_MODE, "code" );
			}
			else if( model == m_FixFldDisplayDesc.getModel() )
			{
				SierraManagerPanel.this.m_options.putValue( OptionKey.FIXFLD_DISPLAY_MODE, "desc" );
			}
			else if( model == m_FixFldDisplayAll.getModel() )
			{
				SierraManagerPanel.this.m_options.putValue( OptionKey.FIXFLD_DISPLAY_MODE, "code_desc" );
			}
			model = m_BoxDisplayNoteGroup.getSelection();
			if( model == m_BoxDisplayStaffNote.getModel() )
			{
				SierraManagerPanel.this.m_options.putValue( OptionKey.BOX_DISPLAY_NOTE, "staff" );
			}
			else if( model == m_BoxDisplayPublicNote.getModel() )
			{
				SierraManagerPanel.this.m_options.putValue( OptionKey.BOX_DISPLAY_NOTE, "public" );
			}
			// Any selection other than Line is stored as box.
			model = m_SelectionBtnGroup.getSelection();
			if( model == m_SelectionLineDisplay.getModel() )
			{
				SierraManagerPanel.this.m_options.putValue( OptionKey.SELECTION_DISPLAY_MODE, "line" );
			}
			else
			{
				SierraManagerPanel.this.m_options.putValue( OptionKey.SELECTION_DISPLAY_MODE, "box" );
			}
			hasDataChanged = false;
		}

		public void reset(loginOptions options)
		{
		}

	}
	/**
	 *  Tab used to choose the coverage database associated with the login.
	 */
	private class ErmPanel
		extends AbstractManagerTabsPanel
		implements ActionListener
	{
		private final tabpanel.Name name = new tabpanel.Name("Affiliation");
		private boolean hasDataChanged = false;
		private JComboBox m_CovDB = null;

		/**
		 * Creates the panel layout.
		 */
		public void pack()
		{
			// The combo is built in pack, not in the constructor: it queries the coverage database
			// nodes through the data source named by the environment and puts none first.
			String sCovDBName = new envvariables().getCovDBName();
			Vector covDBNames = ERMConsortSQLUtil.getCoverageDBNodes(DataSourceSupplier.get().dataSourceFor(sCovDBName));
			covDBNames.insertElementAt("none", 0);
			m_CovDB = new SierraJComboBox(covDBNames);

		    setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		    JLabel covDBLabel = computil.getJLabelFor("Coverage DB to associate with login",m_CovDB);
		    m_CovDB.addActionListener( this );
		    add(covDBLabel);
		    add( m_CovDB );
		}

		/**
		 * Adds the Affiliation tab name to the tab pane
		 * @return tab name
		 */
		public tabpanel.Name getTabName()
		{
			return name;
		}

		/**
		 * Marks the tab as changed.
		 */
		public void actionPerformed(ActionEvent e)
		{
	        e.getSource();
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}

		public void setupPanel()
		{
			// ERM_DB defaults to none, which is the first combo entry.
			String db = SierraManagerPanel.this.m_options.getValue(OptionKey.ERM_DB, "none");
			m_CovDB.setSelectedItem(db);
			hasDataChanged = false;
		}

		public void reset(loginOptions options)
		{
		}

		public boolean isDataChanged()
		{
			return hasDataChanged;
		}

		public void save()
		{
			// A combo that was never built is saved as none.
			SierraManagerPanel.this.m_options.putValue(OptionKey.ERM_DB, m_CovDB==null?"none":(String)m_CovDB.getSelectedItem());
			hasDataChanged = false;
		}
	}

	/**
	 * Holds tab of the manager panel.
	 */
	private class HoldsPanel
		extends AbstractManagerTabsPanel
	{
		private final tabpanel.Name name = new tabpanel.Name("Holds");
		private mgroptholdspanel holdsPanel;

		/**
		 * Default constructor for the Holds tab
		 *
		 */
		public HoldsPanel()
		{
			super();
			// The holds editor receives m_options when it is constructed and does its own loading,
			// saving and change tracking; this tab only delegates to it.
			holdsPanel = new mgroptholdspanel(SierraManagerPanel.this.m_options);
		}

		/**
		 * Creates the panel layout.
		 */
		public void pack()
		{
			setLayout(new BorderLayout());
			add(holdsPanel, BorderLayout.NORTH);
			// The inner panel is started after it has been added to this tab.
			holdsPanel.startPanel();
		}

		/**
		 * Adds the holds tab name to the tab pane
		 * @return tab name
		 */
		public tabpanel.Name getTabName()
		{
			return name;
		}

		public void reset(loginOptions options)
		{
			holdsPanel.reset(options);
		}

		public void setupPanel()
		{

		}

		public void save()
		{
			holdsPanel.save();
		}

		public boolean isDataChanged()
		{
			return holdsPanel.isDataChanged();
		}
	}

	/**
	 * Tab that is used to load images.
	 *
	 */
	private class ImagePanel
		extends AbstractManagerTabsPanel
	{
		private final tabpanel.Name name = new tabpanel.Name("Images");
		private resourcepanel imagePanel;

		public ImagePanel()
		{
			super();
			milcircmainpanel App = (milcircmainpanel)getMainPanel();
			// The resourcepanel is given 6 and m_options; the Sounds tab gives its resourcepanel
			// 1.
			imagePanel = new resourcepanel(6,SierraManagerPanel.this.m_options);
		}

		public void pack()
		{
			setLayout(new BorderLayout());
			// Limits the image chooser to gif, jpg and jpeg files before the inner panel starts.
			String[] imageExtensions = {"gif", "jpg", "jpeg"};
			imagePanel.setFileFilter(imageExtensions);
			imagePanel.startPanel();
			add(imagePanel,BorderLayout.CENTER);
		}

		public tabpanel.Name getTabName()
		{
			return name;
		}

		public void reset(loginOptions options)
		{
			imagePanel.reset(options);
		}

		public void setupPanel()
		{
		}

		public boolean isDataChanged()
		{
			return imagePanel.isDataChanged();
		}

		public void save()
		{
			// Do nothing
		}
	}

	private class JLoadTabPanel
	extends AbstractManagerTabsPanel
	{

		private final tabpanel.Name name = new tabpanel.Name("Data Exchange");
		private JLoadOptionsPanel m_JLoadOptionsPanel = null;

		public JLoadTabPanel()
		{
			super();
		}

		/**
		 * The inner options panel is created only in pack, so save, reset and isDataChanged check
		 * for null and do nothing before that.
		 */
		public void pack()
		{
			m_JLoadOptionsPanel = new JLoadOptionsPanel(SierraManagerPanel.this.m_options);
			setLayout(new BorderLayout());
			m_JLoadOptionsPanel.pack();
			add(m_JLoadOptionsPanel, BorderLayout.CENTER);
		}

		public tabpanel.Name getTabName()
		{
			return name;
		}

		public void setupPanel()
		{

		}

		public void save()
		{
			if (m_JLoadOptionsPanel != null)
			{
				m_JLoadOptionsPanel.save();
			}
		}

		public void reset(loginOptions options)
		{
			if (m_JLoadOptionsPanel != null)
			{
				m_JLoadOptionsPanel.reset(options);
			}
		}

		public boolean isDataChanged()
		{
			if (m_JLoadOptionsPanel != null)
			{
				return m_JLoadOptionsPanel.isDataChanged();
			}
			return false;
		}

	}

	/**
	 * Login options tab.
	 *
	 */
	private class LoginPanel
		extends AbstractManagerTabsPanel
		implements ActionListener, ItemListener
	{
		private final tabpanel.Name name = new tabpanel.Name("Login");
		private boolean hasDataChanged = false;
		// Options Panel

		private JCheckBox m_ClearInitials = null;
		private JCheckBox m_ExitOnTimeout = null;

		private JCheckBox m_SamSierraDesktop = null;
		private JCheckBox m_SamSierraWeb = null;

		private combobox m_Agency = null;
		private Vector m_CampusCodes, m_CampusNames;
		private String m_sInitials = null;
	    private String m_sAgency = null;
		/**
		 * Default constructor for the LoginPanel tab
		 *
		 */
		public LoginPanel()
		{

			// Both timeout checkboxes mark the tab as changed through itemStateChanged.
			m_ClearInitials = computil.getJCheckbox("Clear permissions on keyboard timeout", 2.0);
			m_ClearInitials.addItemListener(this);

			m_ExitOnTimeout = computil.getJCheckbox("E&xit application on keyboard timeout");
			m_ExitOnTimeout.addItemListener(this);

			// The agency codes and names come from the DCB agencies table held by the shared
			// protocol object.
			milcircprotocol protocol = milcircmainpanel.m_Protocol;
			Hashtable ht = protocol.getDCBAgencies();
			m_CampusCodes = (Vector)ht.get("local_agency_codes");
			m_CampusNames = (Vector)ht.get("local_agency_names");

		    // The agency chooser is built only in DCB mode; elsewhere m_Agency stays null, and
		    // AGENCY is neither shown nor saved.
		    if (m_bDCBMode)
		    {
				m_Agency = new combobox();
				m_Agency.setCodeVector(m_CampusCodes, true);
				m_Agency.setDescVector(m_CampusNames);
				m_Agency.addItemListener(this);
		    }

			m_SamSierraDesktop = computil.getJCheckbox("Sierra Desktop");
			m_SamSierraDesktop.addItemListener( this );
			m_SamSierraWeb = computil.getJCheckbox("Sierra Web");
			m_SamSierraWeb.addItemListener( this );
		}

		/**
		 * Creates the panel layout.
		 */
		public void pack()
		{
			setLayout(new stacklayout(6));
			setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

			JPanel assocPanel = new JPanel(new FlowLayout());
			((FlowLayout)assocPanel.getLayout()).setAlignment(FlowLayout.LEADING);

			JPanel agencyPanel = null;
		    if (m_bDCBMode)
		    {
		    	agencyPanel = new JPanel(new FlowLayout());
		    	((FlowLayout)agencyPanel.getLayout()).setAlignment(FlowLayout.LEADING);
		    	JLabel agencyLabel =  computil.getJLabelFor("Agency", m_Agency, 2.0);
		    	agencyPanel.add(agencyLabel);
		    	agencyPanel.add( Box.createHorizontalStrut( 120 ) );//Used to properly align login field
		    	agencyPanel.add(m_Agency);
		    }

			add(m_ClearInitials);
			add(m_ExitOnTimeout);
			if (agencyPanel != null)
			{
				add(agencyPanel);
			}


			JPanel samPanel = new JPanel(new stacklayout(6));
			samPanel.setBorder( BorderFactory.createTitledBorder(m_String.getString("Sierra Access Method")));
			samPanel.add(m_SamSierraDesktop);
			samPanel.add(m_SamSierraWeb);
			add(samPanel);
		}

		/**
		 * Adds the Login tab name to the tab pane
		 * @return tab name
		 */
		public tabpanel.Name getTabName()
		{
			return name;
		}

		public void actionPerformed(ActionEvent e)
		{
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}

		public void itemStateChanged(ItemEvent e)
		{
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}


		/**
		 * Displays the login options specified within the login options file.
		 */
		public void setupPanel()
		{
			boolean bSaveInitPass = !(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.INITIALS_UP_FRONT, true) );

			m_ClearInitials.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, false));
			m_ExitOnTimeout.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.EXIT_ON_TIMEOUT, false));


			m_sInitials = SierraManagerPanel.this.m_options.getValue(OptionKey.INITIALS, "");
			// The combo is positioned by agency code rather than by display text.
			m_sAgency = SierraManagerPanel.this.m_options.getValue( OptionKey.AGENCY, "" );
			if(m_Agency != null)
			{
				m_Agency.setCode( m_sAgency );
			}
			// Both access methods default to checked when no value is stored.
			m_SamSierraDesktop.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SAM_SIERRA_DESKTOP, true));
			m_SamSierraWeb.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SAM_SIERRA_WEB, true));

			hasDataChanged = false;
		}

		public void save()
		{
			if(m_Agency != null)
			{
				SierraManagerPanel.this.m_options.putValue( OptionKey.AGENCY, m_Agency.getCode() );
			}

			SierraManagerPanel.this.m_options.putValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, (m_ClearInitials.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.EXIT_ON_TIMEOUT, (m_ExitOnTimeout.isSelected()?"true":"false"));

			SierraManagerPanel.this.m_options.putValue(OptionKey.SAM_SIERRA_DESKTOP, (m_SamSierraDesktop.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SAM_SIERRA_WEB, (m_SamSierraWeb.isSelected()?"true":"false"));

			hasDataChanged = false;
		}

		public void reset(loginOptions options)
		{
		}

		public boolean isDataChanged()
		{
			return hasDataChanged;
		}

		/**
		 * This tab places no condition on closing the manager.
		 */
		public boolean exit()
		{

			return true;
		}

	}

	/**
	 * Tab used to change the way the patron data is displayed to the user, this is limited to the circulation
	 * desk tab in the main panel of the application
	 *
	 */
	private class PatronDisplayPanel
		extends AbstractManagerTabsPanel
		implements ActionListener, ItemListener
	{

		/**
		 * Tab for how patron data is displayed: brief, brief with address, or custom, the optional
		 * photo and signature boxes, the custom display settings, and the expiry alerts.
		 */
		private final tabpanel.Name name = new tabpanel.Name ( "Patron Display" );
		private boolean hasDataChanged = false;
		// Options Panel

		private JRadioButton m_Brief = null;
		private JRadioButton m_BriefAddress = null;
		private JRadioButton m_Full = null;
		private JCheckBox m_ShowPhoto = null;
		private JCheckBox m_ShowSignature = null;
		private JLabel m_PhotoLabel = null;
		private boolean m_bPatronImages = false;
		private boolean m_bHasSignature = false;
		private ImageIcon m_iconOn = null;
		private ImageIcon m_iconOff = null;

		private PatronDisplaySettingsPanel m_PatronDisplaySettingsPanel;
		private PatronDisplayAlertsPanel m_PatronDisplayAlertsPanel;

		/**
		 * Default constructor for the Patron Display tab
		 *
		 */
		public PatronDisplayPanel()
		{
			// determine if the patron images tag is enabled
			String strPurchasedPatronImagesOption = EOFactory.getEOString("patron_images","n");
			// Patron images count as enabled when the patron_images option is e, i or b; the
			// default n leaves them off.
			if (strPurchasedPatronImagesOption != null && (strPurchasedPatronImagesOption.compareTo("e") == 0 ||
				strPurchasedPatronImagesOption.compareTo("i") == 0 ||
				strPurchasedPatronImagesOption.compareTo("b") == 0))
			{
				m_bPatronImages = true;
			}
			// Is the signature option enabled?
			if (EOFactory.getEOString("has_signature", "").compareTo("") != 0)
			{
				// Reached for any non-empty has_signature value.
				m_bHasSignature = true;
			}

			// Both preview icons are loaded only when patron images are enabled; otherwise they
			// stay null.
			if (m_bPatronImages)
			{
				if (m_iconOn == null)
				{
			        m_iconOn = loadPatronImage("pimage1.jpg", m_String.getString("Show Patron Photo"));
			    }
			    if (m_iconOff == null)
			    {
			    	m_iconOff = loadPatronImage("pimage2.jpg", m_String.getString("Disable Patron Photo"));
			    }
			}

			m_Brief = computil.getJRadioButton("Brief display", 3.0);
			m_Brief.setActionCommand( "Brief" );
			m_Brief.addActionListener(this);

			m_BriefAddress = computil.getJRadioButton("Brief display w/address", 2.5);
			m_BriefAddress.setActionCommand( "BriefAddress" );
			m_BriefAddress.addActionListener(this);

			m_Full = computil.getJRadioButton("Custom display", 5.0);
			m_Full.setActionCommand( "Full" );
			m_Full.addActionListener(this);

			ButtonGroup patronViewGroup = new ButtonGroup();
			patronViewGroup.add(m_Brief);
			patronViewGroup.add(m_BriefAddress);
			patronViewGroup.add(m_Full);

			m_PhotoLabel = new JLabel();

			m_ShowPhoto = computil.getJCheckbox("Show patron photo",3.0);
			m_ShowPhoto.addItemListener(this);

			m_ShowSignature = computil.getJCheckbox("Show patron signature",3.0);
			m_ShowSignature.addItemListener(this);

			// The custom display settings are built for the edited login's user name.
			m_PatronDisplaySettingsPanel = new PatronDisplaySettingsPanel(SierraManagerPanel.this.m_options.getUserName());
			m_PatronDisplayAlertsPanel = new PatronDisplayAlertsPanel();
		}

		/**
		 * Creates the panel layout.
		 */
		public void pack()
		{
			// Stacks the view radios, the photo and signature rows when those options are on, the
			// custom settings and the expiry alerts, all inside a scroll pane.
			setLayout(new BorderLayout());

			// start of panel #1 (holds all panels below)
			JPanel mainPanel = new JPanel(new stacklayout(7));
			mainPanel.add(m_Brief);
			mainPanel.add(m_BriefAddress);
			mainPanel.add(m_Full);
			// start of panel #2 (holds photo only)
			JPanel photoOptionsPanel = new JPanel(new BorderLayout());
			photoOptionsPanel.add(m_PhotoLabel,BorderLayout.CENTER);
			photoOptionsPanel.add(m_ShowPhoto,BorderLayout.BEFORE_LINE_BEGINS);
			// start of panel #3 (holds signature only)
			JPanel signatureOptionsPanel = new JPanel(new BorderLayout());
			signatureOptionsPanel.add(m_ShowSignature,BorderLayout.BEFORE_LINE_BEGINS);

			if (m_bPatronImages)
			{
				mainPanel.add(photoOptionsPanel);
			}

			if (m_bHasSignature)
			{
				mainPanel.add(signatureOptionsPanel);
			}
			m_PatronDisplaySettingsPanel.pack();
			JPanel settingsPanel = new JPanel(new BorderLayout());
			settingsPanel.add(m_PatronDisplaySettingsPanel, BorderLayout.CENTER);
			mainPanel.add(settingsPanel);

			m_PatronDisplayAlertsPanel.pack();
			mainPanel.add(m_PatronDisplayAlertsPanel);

			JScrollPane scrollPane = new JScrollPane(mainPanel);

			add(scrollPane,BorderLayout.CENTER);
		}

		/**
		 * Adds the Patron Display tab name to the tab pane
		 * @return tab name
		 */
		public tabpanel.Name getTabName()
		{
			return name;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Custom display enables the settings panel; Brief and Brief with address disable it.
			if (e.getSource() == m_Full)
			{
				m_PatronDisplaySettingsPanel.setEnabled(true);
			}
			else
			{
				m_PatronDisplaySettingsPanel.setEnabled(false);
			}
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}

		public void itemStateChanged(ItemEvent e)
		{
			Object item = e.getItem();

			// The photo checkbox swaps the preview icon, showing the on image only when images are
			// enabled.
			if (item == m_ShowPhoto)
			{
				if (m_ShowPhoto.isSelected() && m_bPatronImages)
				{
					m_PhotoLabel.setIcon(m_iconOn);
				}
				else
				{
					m_PhotoLabel.setIcon(m_iconOff);
				}
			}
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}


		/**
		 * Displays the patron display options specified within the login options file.
		 */
		public void setupPanel()
		{

			 // PATRON_VIEW defaults to BriefAddress. An unknown value selects Brief with address
			 // without touching the settings panel's enabled state.
			 String sPView = SierraManagerPanel.this.m_options.getValue(OptionKey.PATRON_VIEW, "BriefAddress");
			 m_PatronDisplaySettingsPanel.setOptionKey(SierraManagerPanel.this.m_options.getValue( OptionKey.CUSTOM_PATRON_VIEW ));
			// Expiry alert days default to 0, and the popup defaults to false.
			m_PatronDisplayAlertsPanel.init(SierraManagerPanel.this.m_options.getIntValue(OptionKey.EXPIRY_ALERT_DAYS,0),
											SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.EXPIRY_ALERT_POPUP,false));
			if(sPView.equals("Full"))
			{
				m_Full.setSelected(true);
				m_PatronDisplaySettingsPanel.setEnabled(true);
			}
			else if(sPView.equals("Brief"))
			{
				m_Brief.setSelected(true);
				m_PatronDisplaySettingsPanel.setEnabled(false);
			}
			else if(sPView.equals("BriefAddress"))
			{
				m_BriefAddress.setSelected(true);
				m_PatronDisplaySettingsPanel.setEnabled(false);
			}
			else
			{
				m_BriefAddress.setSelected(true);
			}

			if (m_bPatronImages)
			{
				m_ShowPhoto.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.PATRON_PHOTO, false));
				if (m_ShowPhoto.isSelected())
				{
					m_PhotoLabel.setIcon(m_iconOn);
				}
				else
				{
					m_PhotoLabel.setIcon(m_iconOff);
				}
			}
			if (m_bHasSignature)
			{
				m_ShowSignature.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.PATRON_SIGNATURE, false));
			}

			hasDataChanged = false;
			m_PatronDisplaySettingsPanel.setDataChanged(false);
		}

		public boolean isDataChanged()
		{
			// Once either inner panel reports a change, hasDataChanged is latched true and stays
			// so until setupPanel or save clears it.
			if (!hasDataChanged)
			{
				hasDataChanged = m_PatronDisplaySettingsPanel.isDataChanged();
			}
			if (!hasDataChanged)
			{
				hasDataChanged = m_PatronDisplayAlertsPanel.isDataChanged();
			}

			return hasDataChanged;
		}

		public void save()
		{

			// With no radio selected, PATRON_VIEW keeps its stored value.
			if (m_Full.isSelected())
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.PATRON_VIEW, "Full");
			}

			else if(m_Brief.isSelected())
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.PATRON_VIEW, "Brief");
			}

			else if(m_BriefAddress.isSelected())
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.PATRON_VIEW, "BriefAddress");
			}
			SierraManagerPanel.this.m_options.putValue(OptionKey.CUSTOM_PATRON_VIEW, m_PatronDisplaySettingsPanel.getOptionKey());
			SierraManagerPanel.this.m_options.putValue(OptionKey.EXPIRY_ALERT_DAYS, String.valueOf(m_PatronDisplayAlertsPanel.getNumDaysBeforeExpiration()));
			SierraManagerPanel.this.m_options.putValue(OptionKey.EXPIRY_ALERT_POPUP, String.valueOf(m_PatronDisplayAlertsPanel.getShowPopup()));

			// The photo and signature values are written only when those options are enabled, so
			// the stored values stay as they were otherwise.
			if (m_bPatronImages)
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.PATRON_PHOTO, (m_ShowPhoto.isSelected()?"true":"false"));
			}
			if (m_bHasSignature)
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.PATRON_SIGNATURE, (m_ShowSignature.isSelected()?"true":"false"));
			}
			hasDataChanged = false;
			m_PatronDisplaySettingsPanel.setDataChanged(false);
			m_PatronDisplayAlertsPanel.setDataChanged(false);
		}


		public void reset(loginOptions options)
		{
		}

		/**
		 * Loads and scales the patron images that are seen
		 * within the patron display tab of the Admin panel.
		 */
		private ImageIcon loadPatronImage(String filename, String description)
		{

			URL url;
			try {
				// The image URL is built through AppContext.deriveUrl; a malformed URL gives a
				// null icon.
				url = AppContext.deriveUrl("/target=http&value=circpix/" + filename );
			}
			catch (MalformedURLException ex ) {
				return null;
			}
			 ImageIcon imageIcon = new ImageIcon(url, description);
			 imageIcon.setImage(scaleImage(imageIcon.getImage()));
		     return imageIcon;
		}

		private Image scaleImage(Image image)
		{
			// Scales to 100 by 100 pixels, ignoring the original aspect ratio.
			return image.getScaledInstance(100, 100, Image.SCALE_DEFAULT);
		}
	}

	/**
	 * Printing options tab.
	 *
	 */
	private class PrintingPanel
		extends AbstractManagerTabsPanel
		implements ItemListener
	{

		private final tabpanel.Name name = new tabpanel.Name( m_String.getString( "Printing" ) );
		private final milmgrprintingtabpanel printingTabPanel;
		private JCheckBox m_PrintCheckinReceipts = null;

		// indicates whether the tabs data has been modified
		private boolean hasDataChanged = false;

		/**
		 * Default constructor for the Printing tab
		 *
		 */
		public PrintingPanel()
		{
			// The inner printing panel gets m_options at construction and keeps its own change
			// state; this tab adds the check-in receipts checkbox.
			printingTabPanel = new milmgrprintingtabpanel(SierraManagerPanel.this.m_options);
			m_PrintCheckinReceipts = computil.getJCheckbox("Print receipts for checked-in items");
			m_PrintCheckinReceipts.addItemListener(this);
		}

		/**
		 * Creates the panel layout.
		 */
		public void pack()
		{
			setLayout(new stacklayout(6));
			add(m_PrintCheckinReceipts);
			add(printingTabPanel);

			add( Box.createGlue() );

		    // The inner panel is started after it has been added to this tab.
		    printingTabPanel.startPanel();
		}

		/**
		 * Adds the Printing tab name to the tab pane
		 * @return tab name
		 */
		public tabpanel.Name getTabName()
		{
			return name;
		}


		public void reset(loginOptions optFile)
		{
			printingTabPanel.reset(optFile);
		}

		public void save()
		{
			SierraManagerPanel.this.m_options.putValue(OptionKey.PRINT_CHECKIN_RECEIPTS,	m_PrintCheckinReceipts.isSelected() ? "true" : "false");
			printingTabPanel.save();
			hasDataChanged = false;
		}

		public void itemStateChanged(ItemEvent e)
		{
			SierraManagerPanel.this.setDataChanged(true);
			hasDataChanged = true;
		}

		public void setupPanel()
		{
			m_PrintCheckinReceipts.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.PRINT_CHECKIN_RECEIPTS, false));
			hasDataChanged = false;
		}

		public boolean isDataChanged()
		{

			// The tab's own flag is checked first, then the inner panel's.
			if (hasDataChanged)
			{
				return true;
			}
			if (printingTabPanel != null)
			{
				return printingTabPanel.isDataChanged();
			}
			return false;
		}
	}

	/**
	 * Tab used to display the various options that can be modified or changed within the login options
	 * file.
	 *
	 */
	private class SetupPanel
		extends AbstractManagerTabsPanel
		implements ActionListener, ItemListener, CaretListener
	{
		private final tabpanel.Name name = new tabpanel.Name("Setup");
		private boolean hasDataChanged = false;

		private JCheckBox m_CanEditPrefs = null;
		private JCheckBox m_DemoMode = null;
		private JCheckBox m_ShowFineAmount = null;
		private JCheckBox m_RemoveClretNotes = null;
		private JCheckBox m_MultiPatronCollectFines = null;
		private JCheckBox m_AddCheckoutmsg = null;
		private JCheckBox m_DisableBarcodeValidation = null;
		private JCheckBox m_ShowCheckinDialog = null;
		private JCheckBox m_EnableItemCreation = null;
		private JCheckBox m_LocationFromCheckin = null;
		private JCheckBox m_CheckinBoundUseCheckinLoc = null;
		private JCheckBox m_PromptClaim = null;
		private JCheckBox m_Supplement = null;
		private JCheckBox m_WeakBinding = null;
		private JCheckBox m_AutoPrintPull = null;
		private JCheckBox m_ClaimAll = null;
		private JCheckBox m_ShowCheckinDialogForSici = null;
		private JCheckBox m_Use1stOrderWhenClaiming = null;
		private JCheckBox m_PostPreview = null;
		private JCheckBox m_HideBib = null;
		private JCheckBox m_UseFundName = null;
		private JCheckBox m_UseVendorName = null;
		private JCheckBox m_DefaultRDate = null;
		private JCheckBox m_ReceiveByPortloca = null;
		private JCheckBox m_DefaultCopyEPrice = null;
		private ButtonGroup m_AttendanceTrackBtnGroup;
	    private JRadioButton m_AttendanceTrack_Track;
	    private JRadioButton m_AttendanceTrack_Count;
	    private JRadioButton m_AttendanceTrack_Choose;


		private JTextField m_RecentPatronCount = null;
		private JTextField m_RecentSearchCount = null;
		private JTextField m_RecentCheckinsCount = null;
		private JTextField m_RecentRecordCount = null;

		private String m_sRecentPatronCount = null;
		private String m_sRecentSearchCount = null;
		private String m_sRecentCheckinsCount = null;
		private String m_sRecentRecordCount = null;

		/**
 	 	* Default constructor for the Setup tab
 	 	* Sets up all of the check boxes, text boxes
 	 	*/
		public SetupPanel()
		{
			m_CanEditPrefs = computil.getJCheckbox("Login can edit preferences", 2.0);
			m_CanEditPrefs.addItemListener(this);

			m_DemoMode = computil.getJCheckbox("Show record number in brief record display", 2.0);
			m_DemoMode.addItemListener(this);

			m_ShowFineAmount = computil.getJCheckbox("Show amount owed in fines tab", 2.0);
			m_ShowFineAmount.addItemListener( this );

			m_RemoveClretNotes = computil.getJCheckbox("Remove claims returned notes for checked-in items", 1.7);
			m_RemoveClretNotes.addItemListener( this );

			m_MultiPatronCollectFines = computil.getJCheckbox("Collect money for multiple patrons", 2.0);
			m_MultiPatronCollectFines.addItemListener( this );

			m_AddCheckoutmsg = computil.getJCheckbox("Add message at checkout", 2.0);
			m_AddCheckoutmsg.addItemListener( this );

			// The barcode validation checkbox exists only with ILL or INN-Reach and when
			// barcode_checksum is on. Elsewhere it stays null, and its option is neither shown nor
			// saved.
			if ((AppContext.isILL() || AppContext.isINNReachable())
					&& EOFactory.getEOBoolean("barcode_checksum", true, true, "true") )
			{
				m_DisableBarcodeValidation = computil.getJCheckbox("Turn off validity checking for barcodes", 2.0);
				m_DisableBarcodeValidation.addItemListener(this);
			}

			// The desktop skin uses number fields with a maximum of 26; the web skin uses
			// two-column NumberFields.
			if (!AppContext.isWebSkin())
			{
				m_RecentPatronCount = new iiinumberfield(false,26);
				m_RecentSearchCount = new iiinumberfield(false,26);
				m_RecentCheckinsCount = new iiinumberfield(false,26);
				m_RecentRecordCount = new iiinumberfield(false,26);
				}
			else
			{
				m_RecentPatronCount = new NumberField(2);
				m_RecentSearchCount = new NumberField(2);
				m_RecentCheckinsCount = new NumberField(2);
				m_RecentRecordCount = new NumberField(2);
			}

			// Any caret update in the four count fields marks the tab as changed; setupPanel
			// clears the flag after filling them.
			m_RecentPatronCount.addCaretListener(this);
			m_RecentSearchCount.addCaretListener(this);
			m_RecentCheckinsCount.addCaretListener(this);
			m_RecentRecordCount.addCaretListener(this);

		    m_AttendanceTrack_Track = computil.getJRadioButton("Record details for each attendee for a session", 2.5);
		    m_AttendanceTrack_Count = computil.getJRadioButton("Enter the number attending the session only", 2.5);
		    m_AttendanceTrack_Choose = computil.getJRadioButton("Choose on a session by session basis", 2.0);
		    m_AttendanceTrack_Track.addActionListener(this);
		    m_AttendanceTrack_Count.addActionListener(this);
		    m_AttendanceTrack_Choose.addActionListener(this);

		    m_ShowCheckinDialog = computil.getJCheckbox("Always show check-in &dialog");
		    m_ShowCheckinDialog.addItemListener(this);

		    m_EnableItemCreation = computil.getJCheckbox("Allow &item creation");
		    m_EnableItemCreation.addItemListener(this);

		    m_LocationFromCheckin = computil.getJCheckbox("Take item location from checkin record");
		    m_LocationFromCheckin.addItemListener(this);

			m_CheckinBoundUseCheckinLoc = computil.getJCheckbox("For checkin bound, get item location from checkin");
			m_CheckinBoundUseCheckinLoc.addItemListener(this);

			m_PromptClaim = computil.getJCheckbox("&Prompt to generate claims during check-in");
		    m_PromptClaim.addItemListener(this);

		    m_Supplement = computil.getJCheckbox("&Add supplements and indexes");
		    m_Supplement.addItemListener(this);

		    m_WeakBinding = computil.getJCheckbox("&Enable Weak Binding");
		    m_WeakBinding.addItemListener(this);

		    m_AutoPrintPull = computil.getJCheckbox("Show Pop&up for Print Pull Slip");
		    m_AutoPrintPull.addItemListener(this);

		    m_ClaimAll = computil.getJCheckbox("Show '&Claim All' button in Claiming mode");
			m_ClaimAll.addItemListener(this);

			m_Use1stOrderWhenClaiming = computil.getJCheckbox("Use 1st order record when claiming");
			m_Use1stOrderWhenClaiming.addItemListener(this);

			m_ShowCheckinDialogForSici = computil.getJCheckbox("Alway&s show check-in dialog during SISAC checkin.");
	    	m_ShowCheckinDialogForSici.addItemListener(this);

			m_PostPreview = computil.getJCheckbox("Show pre&view of posting printouts" );
			m_PostPreview.addItemListener( this );

			m_HideBib = computil.getJCheckbox("&Hide the bibliographic record in the invoice display" );
			m_HideBib.addItemListener( this );

			m_UseFundName = computil.getJCheckbox("Use the &fund name instead of code in the fund hierarchy display" );
			m_UseFundName.addItemListener( this );

			m_UseVendorName = computil.getJCheckbox("Use the &vendor name instead of code in the vendor hierarchy display" );
			m_UseVendorName.addItemListener( this );

			m_DefaultRDate= computil.getJCheckbox("Default receive date to &today's date");
			m_DefaultRDate.addItemListener(this);

			m_ReceiveByPortloca = computil.getJCheckbox("Restrict Receive and Create Items to locations served");
			m_ReceiveByPortloca.addItemListener(this);

			m_DefaultCopyEPrice = computil.getJCheckbox("Default \"Cop&y EPRICE to item\"");
			m_DefaultCopyEPrice.addItemListener(this);

		}

		/**
		 * Creates the panel layout.
		 */
		public void pack()
		{
			setLayout(new BorderLayout());

			// start of panel to hold all components
			JPanel mainPanel = new JPanel(new stacklayout(6));

			JPanel prefixPanel = new JPanel(new GridBagLayout());
			JLabel recentPatronCount = computil.getJLabelFor("Recent patron history:",m_RecentPatronCount,2.0);

			JLabel recentSearchCount = computil.getJLabelFor("Recent Search history:",m_RecentSearchCount,2.0);

			prefixPanel.add(recentPatronCount,new iiigbc(0,GridBagConstraints.RELATIVE,GridBagConstraints.WEST,GridBagConstraints.NONE));
			prefixPanel.add(m_RecentPatronCount,new iiigbc(1, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			prefixPanel.add(recentSearchCount,new iiigbc(0,GridBagConstraints.RELATIVE,GridBagConstraints.WEST,GridBagConstraints.NONE));
			prefixPanel.add(m_RecentSearchCount,new iiigbc(1, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

			JLabel recentCheckinsCount = computil.getJLabelFor("Recent check-in history:",m_RecentCheckinsCount,2.0);
			prefixPanel.add(recentCheckinsCount,new iiigbc(0,GridBagConstraints.RELATIVE,GridBagConstraints.WEST,GridBagConstraints.NONE));
			prefixPanel.add(m_RecentCheckinsCount,new iiigbc(1, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

			JLabel recentRecordCount = computil.getJLabelFor("Recent record history:",m_RecentRecordCount,2.0);
			prefixPanel.add(recentRecordCount,new iiigbc(0,GridBagConstraints.RELATIVE,GridBagConstraints.WEST,GridBagConstraints.NONE));
			prefixPanel.add(m_RecentRecordCount,new iiigbc(1, GridBagConstraints.RELATIVE, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

			// main panel
			mainPanel.add(m_CanEditPrefs);
			mainPanel.add(m_DemoMode);
			mainPanel.add(m_ShowFineAmount);
			mainPanel.add(m_RemoveClretNotes);
			mainPanel.add(m_MultiPatronCollectFines);
			mainPanel.add(m_AddCheckoutmsg);
			if (m_DisableBarcodeValidation != null)
			{
				mainPanel.add(m_DisableBarcodeValidation);
			}
			mainPanel.add(m_ShowCheckinDialog);
			mainPanel.add(m_ShowCheckinDialogForSici);
			mainPanel.add(m_EnableItemCreation);
			mainPanel.add(m_LocationFromCheckin);
			mainPanel.add(m_CheckinBoundUseCheckinLoc);

			// The claim prompt row is shown unless the has_ser_claim option is false; setupPanel
			// and save handle the checkbox either way.
			if (!EOFactory.getEO("has_ser_claim", "b", "true").equals("false"))
			{
				mainPanel.add(m_PromptClaim);
			}

			mainPanel.add(m_Supplement);
			mainPanel.add(m_WeakBinding);
			mainPanel.add(m_AutoPrintPull);
			mainPanel.add(m_ClaimAll);
			mainPanel.add(m_Use1stOrderWhenClaiming);
			mainPanel.add(m_PostPreview);
			mainPanel.add(m_HideBib);
			mainPanel.add(m_UseFundName);
			mainPanel.add(m_UseVendorName);
			mainPanel.add(m_DefaultRDate);
			mainPanel.add(m_ReceiveByPortloca);
			mainPanel.add(m_DefaultCopyEPrice);
			mainPanel.add(prefixPanel);

			// The attendance options are shown only with dp2009_prattendance; their group is still
			// loaded and saved.
			if ( EOFactory.getEOBoolean( "dp2009_prattendance", false ) )
	    	{
		        JPanel attendTackPanel = new JPanel(new stacklayout(5));
		        attendTackPanel.setBorder( makeBorder(m_String.getString("Attendance Management Options")));
		        attendTackPanel.add(m_AttendanceTrack_Track);
		        attendTackPanel.add(m_AttendanceTrack_Count);
		        attendTackPanel.add(m_AttendanceTrack_Choose);
	    		mainPanel.add( attendTackPanel );
	    	}

			JScrollPane scrollPane = new JScrollPane(mainPanel);

			add(scrollPane,BorderLayout.CENTER);
		}

		/**
		 * Adds the setup tab name to the tab pane
		 * @return tab name
		 */
		public tabpanel.Name getTabName()
		{
			return name;
		}

		/**
		 * Sets the Login options file values within the check boxes on the Admin panel
		 *
		 */
		public void setupPanel()
		{
			m_CanEditPrefs.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.CAN_EDIT_PREFS, false));
			m_DemoMode.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.DEMO_MODE, true));
			m_RemoveClretNotes.setSelected( SierraManagerPanel.this.m_options.getBooleanValue( OptionKey.REMOVE_CLRET_NOTES, true ) );
			m_ShowFineAmount.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_FINE_AMOUNT, true));
			m_MultiPatronCollectFines.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.MULTI_PATRON_COLLECT_FINES, false));
			m_AddCheckoutmsg.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.ADD_CHECKOUTMSG, false));

			if (m_DisableBarcodeValidation != null)
			{
				m_DisableBarcodeValidation.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.DISABLE_BARCODE_VALIDATION, false));
			}

			// Each count is kept both as the loaded string and as the field text; the counts
			// default to empty.
			m_sRecentPatronCount = SierraManagerPanel.this.m_options.getValue( OptionKey.RECENT_PATRON_COUNT, "" );
			m_RecentPatronCount.setText( m_sRecentPatronCount );
			m_sRecentSearchCount = SierraManagerPanel.this.m_options.getValue( OptionKey.RECENT_SEARCH_COUNT, "" );
			m_RecentSearchCount.setText( m_sRecentSearchCount );
			m_sRecentCheckinsCount = SierraManagerPanel.this.m_options.getValue( OptionKey.RECENT_CHECKINS_COUNT, "" );
			m_RecentCheckinsCount.setText( m_sRecentCheckinsCount );
			m_sRecentRecordCount = SierraManagerPanel.this.m_options.getValue( OptionKey.RECENT_RECORD_COUNT, "" );
			m_RecentRecordCount.setText( m_sRecentRecordCount );

			m_AttendanceTrackBtnGroup = new ButtonGroup();
			m_AttendanceTrackBtnGroup.add(m_AttendanceTrack_Track);
			m_AttendanceTrackBtnGroup.add(m_AttendanceTrack_Count);
			m_AttendanceTrackBtnGroup.add(m_AttendanceTrack_Choose);
			// Compared ignoring case, so the lowercase values written by save match. An unknown or
			// missing value selects choose.
			String attendanceTrackingOpt = SierraManagerPanel.this.m_options.getValue(OptionKey.PR_ATTENDANCE_TRACK, "choose");
			if (attendanceTrackingOpt.equalsIgnoreCase("Track"))
			{
				m_AttendanceTrackBtnGroup.setSelected( m_AttendanceTrack_Track.getModel(), true );
			}
			else if (attendanceTrackingOpt.equalsIgnoreCase("Count"))
			{
				m_AttendanceTrackBtnGroup.setSelected( m_AttendanceTrack_Count.getModel(), true );
			}
			else
			{
				m_AttendanceTrackBtnGroup.setSelected( m_AttendanceTrack_Choose.getModel(), true );
			}

			m_WeakBinding.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.WEAK_BINDING, true));
			m_AutoPrintPull.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.AUTO_PRINT_PULL, false));
			m_ClaimAll.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.CLAIM_ALL, true));
			m_Use1stOrderWhenClaiming.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.USE_FIRST_ORDER, true));

			m_ShowCheckinDialogForSici.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_CHECKIN_DIALOG_DURING_SICI, false));
			// The SISAC checkbox is visible and enabled only when sici_tag is non-empty; its value
			// is loaded and saved either way.
			String sSici = EOFactory.getEO("sici_tag", "c", "");
			if(sSici.length()>0)
			{
				m_ShowCheckinDialogForSici.setEnabled(true);
				m_ShowCheckinDialogForSici.setVisible(true);
			}
			else
			{
				m_ShowCheckinDialogForSici.setEnabled(false);
				m_ShowCheckinDialogForSici.setVisible(false);
			}

			m_ShowCheckinDialog.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_CHECKIN_DIALOG, false));
			m_EnableItemCreation.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.ENABLE_ITEM_CREATION, true));
			m_LocationFromCheckin.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.LOCATION_FROM_CHECKIN, true));
			m_CheckinBoundUseCheckinLoc.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.CHECKIN_BOUND_USE_CHECKIN_LOC, false));
			m_PromptClaim.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.PROMPT_CLAIM, true));
			m_Supplement.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SUPPLEMENT_INDEX, true));
			m_PostPreview.setSelected( SierraManagerPanel.this.m_options.getBooleanValue( OptionKey.POSTPREVIEW, true ) );
			m_HideBib.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.HIDE_BIB, false));
			m_UseFundName.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.USE_FUND_NAME, true));
			m_UseVendorName.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.USE_VENDOR_NAME, true));
			m_DefaultRDate.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.DEFAULT_RDATE, false));
			m_ReceiveByPortloca.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.RECEIVE_BY_PORTLOCA, false));
			m_DefaultCopyEPrice.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.DEFAULT_COPY_EPRICE, false));

			hasDataChanged = false;
		}

		/**
		 * does nothing.
		 */
		public void reset(loginOptions options)
		{
		}

		/**
		 * Checks to see whether this panel has any changes
		 * @return true if the data is changed otherwise false.
		 */
		public boolean isDataChanged()
		{
			return hasDataChanged;
		}

		/**
		 * Saves the check box settings to the login options file
		 *
		 */
		public void save()
		{
			// Every checkbox is stored as the string true or false.
			SierraManagerPanel.this.m_options.putValue(OptionKey.CAN_EDIT_PREFS, m_CanEditPrefs.isSelected()?"true":"false");
			SierraManagerPanel.this.m_options.putValue(OptionKey.DEMO_MODE, (m_DemoMode.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_FINE_AMOUNT, (m_ShowFineAmount.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.REMOVE_CLRET_NOTES, (m_RemoveClretNotes.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.MULTI_PATRON_COLLECT_FINES, (m_MultiPatronCollectFines.isSelected() ? "true" : "false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.ADD_CHECKOUTMSG, (m_AddCheckoutmsg.isSelected() ? "true" : "false"));
			if (m_DisableBarcodeValidation != null)
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.DISABLE_BARCODE_VALIDATION, (m_DisableBarcodeValidation.isSelected() ? "true" : "false"));
			}

			SierraManagerPanel.this.m_options.putValue(OptionKey.RECENT_PATRON_COUNT, m_RecentPatronCount.getText());
			SierraManagerPanel.this.m_options.putValue(OptionKey.RECENT_SEARCH_COUNT, m_RecentSearchCount.getText());
			SierraManagerPanel.this.m_options.putValue(OptionKey.RECENT_CHECKINS_COUNT, m_RecentCheckinsCount.getText());
			SierraManagerPanel.this.m_options.putValue(OptionKey.RECENT_RECORD_COUNT, m_RecentRecordCount.getText());

			// The attendance mode is written in lowercase: track, count or choose.
			ButtonModel attendTrackModel = m_AttendanceTrackBtnGroup.getSelection();
			if ( attendTrackModel == m_AttendanceTrack_Track.getModel() )
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.PR_ATTENDANCE_TRACK, "track" );
			}
			else if ( attendTrackModel == m_AttendanceTrack_Count.getModel() )
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.PR_ATTENDANCE_TRACK, "count" );
			}
			else if ( attendTrackModel == m_AttendanceTrack_Choose.getModel() )
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.PR_ATTENDANCE_TRACK, "choose" );
			}

			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_CHECKIN_DIALOG, (m_ShowCheckinDialog.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.ENABLE_ITEM_CREATION, (m_EnableItemCreation.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.LOCATION_FROM_CHECKIN, (m_LocationFromCheckin.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.CHECKIN_BOUND_USE_CHECKIN_LOC, (m_CheckinBoundUseCheckinLoc.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.PROMPT_CLAIM, (m_PromptClaim.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SUPPLEMENT_INDEX, (m_Supplement.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.WEAK_BINDING, (m_WeakBinding.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.AUTO_PRINT_PULL, (m_AutoPrintPull.isSelected() ? "true" : "false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.CLAIM_ALL, (m_ClaimAll.isSelected() ? "true" : "false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.USE_FIRST_ORDER, (m_Use1stOrderWhenClaiming.isSelected() ? "true" : "false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_CHECKIN_DIALOG_DURING_SICI, (m_ShowCheckinDialogForSici.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.POSTPREVIEW, (m_PostPreview.isSelected()?"true":"false") );
			SierraManagerPanel.this.m_options.putValue(OptionKey.HIDE_BIB, (m_HideBib.isSelected()?"true":"false") );
			SierraManagerPanel.this.m_options.putValue(OptionKey.USE_FUND_NAME, (m_UseFundName.isSelected()?"true":"false") );
			SierraManagerPanel.this.m_options.putValue(OptionKey.USE_VENDOR_NAME, (m_UseVendorName.isSelected()?"true":"false") );
			SierraManagerPanel.this.m_options.putValue(OptionKey.DEFAULT_RDATE, (m_DefaultRDate.isSelected()?"true":"false") );
			SierraManagerPanel.this.m_options.putValue(OptionKey.RECEIVE_BY_PORTLOCA, (m_ReceiveByPortloca.isSelected()?"true":"false") );
			SierraManagerPanel.this.m_options.putValue(OptionKey.DEFAULT_COPY_EPRICE, (m_DefaultCopyEPrice.isSelected()?"true":"false") );
			hasDataChanged = false;
		}

		/**
		 * Marks the tab as changed.
		 */
		public void actionPerformed(ActionEvent e)
		{
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);

		}

		public void itemStateChanged(ItemEvent e)
		{
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}

		public void caretUpdate(CaretEvent e)
		{
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}
	}

	/**
	 * Tab that chooses between no sounds, the default beep and customized sounds, with a
	 * resourcepanel for the customized sound files.
	 */
	private class SoundPanel
	extends AbstractManagerTabsPanel
	implements ActionListener
	{
		private final tabpanel.Name name = new tabpanel.Name("Sounds");
		private final resourcepanel soundPanel;
		private boolean hasDataChanged = false;
		private JRadioButton m_DisableSoundRBtn;
		private JRadioButton m_DefaultBeepRBtn;
		private JRadioButton m_CustomSoundRBtn;

		public SoundPanel()
		{
			super();
			// The sound resourcepanel receives m_options at construction and tracks its own
			// changes.
			soundPanel = new resourcepanel(1,SierraManagerPanel.this.m_options);
			m_DisableSoundRBtn = computil.getJRadioButton("Disable sounds");
		    m_DefaultBeepRBtn = computil.getJRadioButton("Use default beep");
		    m_CustomSoundRBtn = computil.getJRadioButton("Use customized sounds");

		    // The action commands let actionPerformed tell the three radios apart.
		    m_DisableSoundRBtn.setActionCommand("sound_disable");
		    m_DefaultBeepRBtn.setActionCommand("sound_default");
		    m_CustomSoundRBtn.setActionCommand("sound_customized");

		    m_DisableSoundRBtn.addActionListener(this);
		    m_DefaultBeepRBtn.addActionListener(this);
		    m_CustomSoundRBtn.addActionListener(this);

		    ButtonGroup soundChoiceManger = new ButtonGroup();
		    soundChoiceManger.add(m_DisableSoundRBtn);
		    soundChoiceManger.add(m_DefaultBeepRBtn);
		    soundChoiceManger.add(m_CustomSoundRBtn);
		}

		public void pack()
		{
			setLayout(new BorderLayout());
			String[] audioExtensions = {"au"};
			// Limits the sound chooser to au files.
			soundPanel.setFileFilter(audioExtensions);
			soundPanel.startPanel();

			iiipanel soundChoicePanel = new iiipanel(new GridBagLayout());
			soundChoicePanel.add(m_DisableSoundRBtn,new iiigbc(0,0,1,1,100,100,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));
			soundChoicePanel.add(m_DefaultBeepRBtn,new iiigbc(1,0,1,1,100,100,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));
			soundChoicePanel.add(m_CustomSoundRBtn,new iiigbc(2,0,1,1,100,100,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));

			add(soundChoicePanel, BorderLayout.NORTH);

			add(soundPanel,BorderLayout.CENTER);
			soundPanel.startPanel();
		}

		public tabpanel.Name getTabName()
		{
			return name;
		}

		public void reset(loginOptions options)
		{
			soundPanel.reset(options);
		}

		/**
		 * Enabling or disabling this tab toggles only the inner sound panel, leaving the radios
		 * usable.
		 */
		public void setEnabled(boolean b)
		{
			soundPanel.setEnabled(b);
		}

		public boolean isEnabled()
		{
			return soundPanel.isEnabled();
		}

		public void actionPerformed(ActionEvent e)
		{
			// Disable and default beep turn the custom sound panel off; customized turns it on.
			if(e.getActionCommand().equals("sound_disable") || e.getActionCommand().equals("sound_default"))
			{
				SierraManagerPanel.this.m_SoundPanel.setEnabled(false);
			}
			else if(e.getActionCommand().equals("sound_customized"))
			{
				SierraManagerPanel.this.m_SoundPanel.setEnabled(true);
			}

			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}

		/**
		 * doClick runs actionPerformed, so the inner panel's enabled state follows the stored
		 * mode. A missing or unknown value picks disabled, and the flag set by the click is
		 * cleared afterwards.
		 */
		public void setupPanel()
		{
			String sSystemSounds = SierraManagerPanel.this.m_options.getValue(OptionKey.SYSTEM_SOUNDS, "disabled");
			if(sSystemSounds.equals("system_default"))
			{
				m_DefaultBeepRBtn.doClick();
			}
			else if(sSystemSounds.equals("customized"))
			{
				m_CustomSoundRBtn.doClick();
			}
			else
			{
				m_DisableSoundRBtn.doClick();
			}

			hasDataChanged = false;
		}
		public boolean isDataChanged()
		{
			// The inner panel's own change state is checked first, then this tab's radio flag.
			boolean changed = soundPanel.isDataChanged();

			if(!changed)
			{
				changed = hasDataChanged;
			}
			return changed;
		}

		public void save()
		{
			// Stores disabled, system_default or customized, the same strings setupPanel reads.
			if(m_DisableSoundRBtn.isSelected())
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.SYSTEM_SOUNDS, "disabled");
			}
			else if(m_DefaultBeepRBtn.isSelected())
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.SYSTEM_SOUNDS, "system_default");
			}
			else
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.SYSTEM_SOUNDS, "customized");
			}

			hasDataChanged = false;
		}
	}


	/**
	 * Tab used to change which tabs are displayed in the main panel of the application.
	 *
	 */
	private class TabsPanel
		extends AbstractManagerTabsPanel
		implements ItemListener
	{
		/**
		 * Tab that chooses which circulation desk tabs and serials tabs the main application
		 * shows.
		 */
		private final tabpanel.Name name = new tabpanel.Name("Tabs");
		private boolean hasDataChanged = false;

		private Vector m_CircDeskTabs = null;
		private JCheckBox m_cbCheckedOutItemsTab = null;
		private JCheckBox m_cbCheckInTab = null;
		private JCheckBox m_cbHoldsTab = null;
		private JCheckBox m_cbFinesTab = null;
		private JCheckBox m_cbBookingsTab = null;
		private JCheckBox m_cbILLTab = null;
		private JCheckBox m_cbDCBTab = null;
		private JCheckBox m_cbLinkedPatronsTab = null;
		private JCheckBox m_cbInnReachTab = null;
		private JCheckBox m_ShowRecordTab = null;
		private JCheckBox m_ShowCardTab = null;
		private JCheckBox m_ShowHoldingsTab = null;
		private JCheckBox m_ShowRoutingTab = null;
		private JCheckBox m_ShowHoldsTab = null;

		/**
		 * Creates a tabs panel
		 */
		public TabsPanel()
		{
			m_CircDeskTabs = new Vector();
            m_cbCheckedOutItemsTab = computil.getJCheckbox("Checked-Out Ite&ms",2.0);
            m_cbCheckedOutItemsTab.addItemListener(this);
            m_CircDeskTabs.add(m_cbCheckedOutItemsTab);

            m_cbCheckInTab = computil.getJCheckbox("Check &In",2.5);
   		 	m_cbCheckInTab.addItemListener(this);
   		 	m_CircDeskTabs.add(m_cbCheckInTab);

   		 	m_cbHoldsTab = computil.getJCheckbox("&Holds",2.5);
   		 	m_cbHoldsTab.addItemListener(this);
   		 	m_CircDeskTabs.add(m_cbHoldsTab);

   		 	m_cbFinesTab = computil.getJCheckbox("&Fines",2.5);
   		 	m_cbFinesTab.addItemListener(this);
   		 	m_CircDeskTabs.add(m_cbFinesTab);

   		 	m_cbBookingsTab = computil.getJCheckbox("&Bookings",2.5);
   		 	m_cbBookingsTab.addItemListener(this);
   		 	m_CircDeskTabs.add(m_cbBookingsTab);

   		 	m_cbILLTab = computil.getJCheckbox("Inter-Librar&y Loans",2.5);
   		 	m_cbILLTab.addItemListener(this);
   		 	m_CircDeskTabs.add(m_cbILLTab);

   		 	// The linked patrons checkbox is created only when the protocol reports family
   		 	// records.
   		 	milcircprotocol protocol = milcircmainpanel.m_Protocol;
   		 	if (protocol.hasFamilyRecords() )
   		 	{
	   		 	m_cbLinkedPatronsTab = computil.getJCheckbox("Lin&ked Patrons", 2.5);
	   		 	m_cbLinkedPatronsTab.addItemListener(this);
	   		 	m_CircDeskTabs.add(m_cbLinkedPatronsTab);
   		 	}
   		 	m_cbInnReachTab = computil.getJCheckbox("I&NN-Reach", 2.5);
   		 	m_cbInnReachTab.addItemListener(this);
   		 	m_CircDeskTabs.add(m_cbInnReachTab);

            m_ShowRecordTab = computil.getJCheckbox("Record");
            m_ShowRecordTab.addItemListener(this);

            m_ShowCardTab = computil.getJCheckbox("Card");
            m_ShowCardTab.addItemListener(this);

            m_ShowHoldingsTab = computil.getJCheckbox("Holdings");
            m_ShowHoldingsTab.addItemListener(this);

            m_ShowRoutingTab = computil.getJCheckbox("Routing");
            m_ShowRoutingTab.addItemListener(this);

            m_ShowHoldsTab = computil.getJCheckbox("Holds");
            m_ShowHoldsTab.addItemListener(this);
		}

		public void pack()
		{
		    // Bookings appear only with has_mil_booking, INN-Reach only when it is reachable, and
		    // routing only with has_ser_rout (default true). Hidden boxes are still loaded and
		    // saved.
		    setLayout(new stacklayout(6));
            JPanel circTabs = new JPanel(new stacklayout(6));
            circTabs.setBorder( makeBorder(SierraManagerPanel.m_String.getString("Circulation desk tabs to display")) );
            circTabs.add(m_cbCheckedOutItemsTab);
            circTabs.add(m_cbCheckInTab);
            circTabs.add(m_cbHoldsTab);
            circTabs.add(m_cbFinesTab);
            if (EOFactory.getEOBoolean("has_mil_booking", false))
            {
                circTabs.add(m_cbBookingsTab);
            }
            circTabs.add(m_cbILLTab);
            if (m_cbDCBTab != null)
            {
            	circTabs.add(m_cbDCBTab);
            }
            if (m_cbLinkedPatronsTab != null)
            {
            	circTabs.add(m_cbLinkedPatronsTab);
            }
            if (AppContext.isINNReachable())
            {
                circTabs.add(m_cbInnReachTab);
            }

            JPanel serialTabs = new JPanel(new stacklayout(6));
            serialTabs.setBorder( makeBorder(SierraManagerPanel.m_String.getString("Serials tabs to display")) );
            serialTabs.add(m_ShowRecordTab);
            serialTabs.add(m_ShowCardTab);
            serialTabs.add(m_ShowHoldingsTab);
            if(EOFactory.getEOBoolean("has_ser_rout", true))
            	serialTabs.add(m_ShowRoutingTab);
            serialTabs.add(m_ShowHoldsTab);

            add(circTabs);
            add(serialTabs);
		}

		public tabpanel.Name getTabName()
		{
			return name;
		}


		/**
		 * Displays the check boxes with the tabs settings within the login options file.
		 */
		public void setupPanel()
		{
			// Most tabs default to shown; bookings and ILL default to hidden.
			m_cbCheckedOutItemsTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_CHECKOUT_TAB, true));
			m_cbCheckInTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_CHECKIN_TAB, true));
			m_cbHoldsTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_HOLDS_TAB, true));
			m_cbFinesTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_FINES_TAB, true));
			m_cbBookingsTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_BOOKING_TAB, false));
			m_cbILLTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_ILL_TAB, false));
			if (m_cbDCBTab != null)
			{
				m_cbDCBTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue( OptionKey.SHOW_DCB_TAB, true));
			}
			if (m_cbLinkedPatronsTab != null)
			{
				m_cbLinkedPatronsTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue( OptionKey.SHOW_FAMRECS_TAB, true));
			}
			// When no value is stored, the INN-Reach box defaults to shown when INN-Reach is
			// reachable and hidden otherwise.
			if (AppContext.isINNReachable())
			{
				m_cbInnReachTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue( OptionKey.SHOW_INNREACH_TAB, true));
			}
			else
			{
				m_cbInnReachTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue( OptionKey.SHOW_INNREACH_TAB, false));
			}
			m_ShowRecordTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_RECORD_TAB, true));
			m_ShowCardTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_CARD_TAB, true));
			m_ShowHoldingsTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_HOLDINGS_TAB, true));
			m_ShowRoutingTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_ROUTING_TAB, true));
			m_ShowHoldsTab.setSelected(SierraManagerPanel.this.m_options.getBooleanValue(OptionKey.SHOW_MILSER_HOLDS_TAB, true));
			hasDataChanged = false;

		}

		/**
		 * Determines whether the check boxes have been modified
		 * @return true if they have been modified otherwise false
		 */
		public boolean isDataChanged()
		{
			return hasDataChanged;
		}


		public void reset(loginOptions options)
		{
		}

		/**
		 * Changes the settings using the tabs panel and saves them to the login options file
		 *
		 */
		public void save()
		{
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_CHECKOUT_TAB, (m_cbCheckedOutItemsTab.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_CHECKIN_TAB, (m_cbCheckInTab.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_HOLDS_TAB, (m_cbHoldsTab.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_FINES_TAB, (m_cbFinesTab.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_BOOKING_TAB, (m_cbBookingsTab.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_ILL_TAB, (m_cbILLTab.isSelected()?"true":"false"));
			// When the DCB checkbox is null, SHOW_DCB_TAB is stored as false.
			if (m_cbDCBTab != null)
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_DCB_TAB, (m_cbDCBTab.isSelected()?"true":"false"));
			}
			else
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_DCB_TAB, (false?"true":"false"));
			}
			// The linked patrons value is left unchanged when its checkbox does not exist.
			if (m_cbLinkedPatronsTab != null)
			{
				SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_FAMRECS_TAB, (m_cbLinkedPatronsTab.isSelected()?"true":"false"));
			}
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_INNREACH_TAB, (m_cbInnReachTab.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_RECORD_TAB, (m_ShowRecordTab.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_CARD_TAB, (m_ShowCardTab.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_HOLDINGS_TAB, (m_ShowHoldingsTab.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_ROUTING_TAB, (m_ShowRoutingTab.isSelected()?"true":"false"));
			SierraManagerPanel.this.m_options.putValue(OptionKey.SHOW_MILSER_HOLDS_TAB, (m_ShowHoldsTab.isSelected()?"true":"false"));
			hasDataChanged = false;
		}

		/**
		 * Marks the tab as changed.
		 */
		public void itemStateChanged(ItemEvent e)
		{
			hasDataChanged = true;
			SierraManagerPanel.this.setDataChanged(true);
		}
	}

	/**
	 *  Web Master tab of the manager panel.
	 */
	private class WebMasterPanel
	extends AbstractManagerTabsPanel
	{
		/**
		 * Tab showing the web master variant of the options panel.
		 */
		private final tabpanel.Name name = new tabpanel.Name("Web Master");
		private JLoadOptionsPanel m_JLoadOptionsPanel = null;

		/**
		 * Default constructor for the Web Master tab
		 *
		 */
		public WebMasterPanel()
		{
			super();
		}

		/**
		 * Creates the panel layout.
		 */
		public void pack()
		{
			// The same JLoadOptionsPanel as Data Exchange, but of type WEB_MASTER and created only
			// in pack; before that, save, reset and isDataChanged do nothing.
			m_JLoadOptionsPanel = new JLoadOptionsPanel(SierraManagerPanel.this.m_options,JLoadType.WEB_MASTER);
			setLayout(new BorderLayout());
			m_JLoadOptionsPanel.pack();
			add(m_JLoadOptionsPanel, BorderLayout.CENTER);
		}

		/**
		 * Adds the Web Master tab name to the tab pane
		 * @return tab name
		 */
		public tabpanel.Name getTabName()
		{
			return name;
		}

		public void setupPanel()
		{
		}

		public void save()
		{
			if (m_JLoadOptionsPanel != null)
			{
				m_JLoadOptionsPanel.save();
			}
		}
		/**
		 * Resets the options panel, if it has been created.
		 * @param options the login options
		 */
		public void reset(loginOptions options)
		{
			if (m_JLoadOptionsPanel != null)
			{
				m_JLoadOptionsPanel.reset(options);
			}
		}

		public boolean isDataChanged()
		{
			// Reports no change until pack has created the inner panel.
			if (m_JLoadOptionsPanel != null)
			{
				return m_JLoadOptionsPanel.isDataChanged();
			}
			return false;
		}
	 }
}
