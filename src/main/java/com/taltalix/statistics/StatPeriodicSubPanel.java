/*
 * Swing panel for editing the periodic settings of a StatSavedQuery: the time unit (years,
 * quarters, months or days), the number of periods, the starting period, the date field the
 * statistics group on, and fiscal versus calendar year. The constructor builds the widgets through
 * jbInit. initPanelFromSQ then binds a query and pushes its values into the widgets while
 * m_bInitialized is false, so combo-box events fired during setup are ignored. Afterwards,
 * listeners write each user change straight back into the bound query, and updateSavedQueryFromDlg
 * copies the month and day dates at save time. A query must be bound before any listener fires,
 * because the listeners dereference m_StatSavedQuery.
 */
package com.taltalix.statistics;

import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.MonthField;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.editoptions;
import com.taltalix.fixflds;
import com.taltalix.iiigbc;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWdatefield;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StatPeriodicSubPanel extends JPanel {

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPanel jPanelTimeUnits = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JRadioButton jRBYears = new JRadioButton();
    private JRadioButton jRBQuarters = new JRadioButton();
    private JRadioButton jRBDays = new JRadioButton();
    private JRadioButton jRBMonths = new JRadioButton();
    private Border border2;
    private TitledBorder titledBorder2;
    private ButtonGroup buttonGroupTimeUnits = new ButtonGroup();
    private JPanel jPanelMisc = new JPanel();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private ButtonGroup buttonGroupYrType = new ButtonGroup();
    private Border border3;
    private TitledBorder titledBorder3;
    private JRadioButton jRBUseFiscalYr = new JRadioButton();
    private JRadioButton jRBUseCalendarYr = new JRadioButton();
    private JPanel jPanelTypeYr = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private Border border4;
    private TitledBorder m_titledBorderYear;
    private Border border5;
    private TitledBorder titledBorder5;
    private JComboBox m_jComboBoxDate;
    private StatSavedQuery m_StatSavedQuery;
    /**
     * Field numbers as strings, in the same order as the combo-box items, so combo index i maps to
     * element i here.
     */
    private Vector m_vComboItems;
    /**
     * Upper bound of the periods spinner, read from the "milstat_max_period" option in jbInit.
     */
    private int m_iMaxPeriods;
    private SpinnerNumberModel m_spinNumModelPeriods;
    private JSpinner m_jSpinPeriods;
    private SpinnerNumberModel m_spinNumModelYears;
    private JSpinner m_jSpinYears;
    private SpinnerListModel m_spinListModelQuarters;
    private JSpinner m_jSpinQuarters;
    private JPanel jPanelCards = new JPanel();
    private CardLayout cardLayout1 = new CardLayout();
    private JPanel m_jPanelYearCard = new JPanel();
    private JPanel m_jPanelQuarterCard = new JPanel();
    private JPanel jPanelMonthCard = new JPanel();
    private JPanel jPanelDayCard = new JPanel();
    private SimpleDateFormat m_YearFormat = new SimpleDateFormat("yyyy");
    private SimpleDateFormat m_MoNumFormat = new SimpleDateFormat("MM");
    private SimpleDateFormat m_SQLDate = new SimpleDateFormat("yyyy-MM-dd");
    private AnyDatefield m_datefieldDay = datefield.getInstance(false);
    /**
     * The web skin uses a two-mode SWdatefield for the month; the desktop skin uses MonthField.
     */
    private AnyDatefield m_monthField = AppContext.isWebSkin() ? 
			new SWdatefield(2) : new MonthField();
    /**
     * False while initPanelFromSQ loads values; jComboBoxDate_actionPerformed checks it so that
     * programmatic selections are not treated as user edits.
     */
    private boolean m_bInitialized;
    private static milstring m_String = milstring.getInstance();

    /**
     * If jbInit throws, the trace is printed and the panel is left built only up to the failing
     * step.
     */
    public StatPeriodicSubPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is lowered around setInitialSettings so the combo selections made there do not
     * re-enter the combo handler; the other listeners do not check the flag and still write to the
     * query.
     */
    public void initPanelFromSQ(StatSavedQuery StatSavedQuery) {
        m_bInitialized = false;
        m_StatSavedQuery = StatSavedQuery;
        setInitialSettings();
        m_bInitialized = true;
    }

    private void jbInit() throws Exception {
        // The option defaults to "60". A non-numeric value throws out of jbInit to the
        // constructor's catch; a value below 1, such as "0", is replaced by 32.
        String sMax = EOFactory.getEO("milstat_max_period", "i", "60");
        m_iMaxPeriods = new Integer(sMax).intValue();
        if (m_iMaxPeriods < 1) {
            m_iMaxPeriods = 32;
        }
        border2 = BorderFactory.createEtchedBorder(Color.white, new Color(134,
                134, 134));
        titledBorder2 = new TitledBorder(border2, m_String.getString("Time Units"));
        border3 = BorderFactory.createEtchedBorder(Color.white, new Color(134,
                134, 134));
        titledBorder3 = new TitledBorder(border3, m_String.getString("Date Range"));
        border4 = BorderFactory.createEtchedBorder(Color.white, new Color(134,
                134, 134));
        m_titledBorderYear = new TitledBorder(border4, m_String.getString("Year"));
        border5 = BorderFactory.createEtchedBorder(Color.white, new Color(134,
                134, 134));
        titledBorder5 = new TitledBorder(border5, m_String.getString("Periodic Query"));
        this.setAlignmentX((float) 0.0);
        this.setAlignmentY((float) 0.0);
        this.setBorder(titledBorder5);
        this.setMinimumSize(new Dimension(476, 175));
        this.setPreferredSize(new Dimension(630, 175));
        this.setLayout(gridBagLayout1);
        jPanelTimeUnits.setLayout(gridBagLayout2);
        m_jComboBoxDate = new SierraJComboBox();
        jRBYears.setText(m_String.getString("Years"));
        jRBYears.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jRBYears_actionPerformed(e);
            }
        });
        jRBQuarters.setText(m_String.getString("Quarters"));
        jRBQuarters.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jRBQuarters_actionPerformed(e);
            }
        });
        jRBMonths.setText(m_String.getString("Months"));
        jRBMonths.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jRBMonths_actionPerformed(e);
            }
        });
        jRBDays.setText(m_String.getString("Days"));
        jRBDays.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jRBDays_actionPerformed(e);
            }
        });
        jPanelTimeUnits.setBorder(titledBorder2);
        jPanelTimeUnits.setMinimumSize(new Dimension(110, 125));
        jPanelTimeUnits.setPreferredSize(new Dimension(110, 125));
        jPanelMisc.setBorder(titledBorder3);
        jPanelMisc.setMinimumSize(new Dimension(350, 125));
        jPanelMisc.setPreferredSize(new Dimension(350, 125));
        jPanelMisc.setLayout(gridBagLayout3);
        jRBUseFiscalYr.setSelected(true);
        jRBUseFiscalYr.setText(m_String.getString("Use Fiscal Year"));
        jRBUseFiscalYr.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jRBUseFiscalYr_actionPerformed(e);
            }
        });
        jRBUseCalendarYr.setText(m_String.getString("Use Calendar Year"));
        jRBUseCalendarYr.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jRBUseCalendarYr_actionPerformed(e);
            }
        });
        jPanelTypeYr.setBorder(m_titledBorderYear);
        jPanelTypeYr.setPreferredSize(new Dimension(160, 78));
        jPanelTypeYr.setLayout(borderLayout1);
        m_jComboBoxDate.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jComboBoxDate_actionPerformed(e);
            }
        });
        // ************* Set up jSpinPeriods
        m_spinNumModelPeriods = new SpinnerNumberModel(1, 1, m_iMaxPeriods, 1);
        m_jSpinPeriods = new JSpinner(m_spinNumModelPeriods);
        m_jSpinPeriods.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                jSpinPeriodsChanged();
            }
        });
        // ************* Set up Year Spinner
        int iYear = new Integer(m_YearFormat.format(new Date())).intValue();
        // Start years are limited to 1900–2150, the same span as the quarter list built below.
        m_spinNumModelYears = new SpinnerNumberModel(iYear, 1900, 2150, 1);
        m_jSpinYears = new JSpinner(m_spinNumModelYears);
        // Remove the grouping from the display
        JSpinner.NumberEditor editor = (JSpinner.NumberEditor) m_jSpinYears.getEditor();
        editor.getFormat().setDecimalSeparatorAlwaysShown(false);
        // A grouping size of 10 keeps a four-digit year shown without a thousands separator.
        editor.getFormat().setGroupingSize(10);
        editor.getFormat().setNegativeSuffix("");
        // Changing the value to 0 and back forces a change event, so the editor redraws the year
        // with the adjusted format; the year listener is not attached yet, so nothing reaches the
        // query.
        m_jSpinYears.setValue(new Integer(0));
        m_jSpinYears.setValue(new Integer(iYear));
        // yr listener
        m_jSpinYears.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                jSpinYearsChanged();
            }
        });
        // ********** Set up Quarter Spinner
        Vector vQtrs = new Vector();
        // Builds 251 years × 4 = 1004 entries, from "1Q1900" to "4Q2150". A start quarter handed
        // to this spinner must match one of these strings exactly, since SpinnerListModel rejects
        // values not in its list.
        for (int i = 1900; i <= 2150; i++) {
            vQtrs.add(new String("1Q" + i));
            vQtrs.add(new String("2Q" + i));
            vQtrs.add(new String("3Q" + i));
            vQtrs.add(new String("4Q" + i));
        }
        m_spinListModelQuarters = new SpinnerListModel(vQtrs);
        m_jSpinQuarters = new JSpinner(m_spinListModelQuarters);
        // quarter listener
        m_jSpinQuarters.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                jSpinQuartersChanged();
            }
        });
        jPanelCards.setLayout(cardLayout1);

        // Both branches end up writing the chosen start day into the query as yyyy-MM-dd: the web
        // field through change events, the desktop field through action events.
        if ( AppContext.isWebSkin() ) {
			((SWdatefield)m_datefieldDay).addChangeListener(new ChangeListener() {
        
        	public void stateChanged(ChangeEvent e) {
        		datefieldDay_changePerformed(e);
        	}
        });
		} else {
			// The desktop day field is cast to datefield here, so datefield.getInstance(false)
			// must return that type whenever the web skin is off.
			m_datefieldDay.asComponent().setPreferredSize(new Dimension(80, 17));
			((datefield)m_datefieldDay).setManagingFocus(true);
			((datefield)m_datefieldDay).setColumns(10);
			
			((datefield)m_datefieldDay).addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					datefieldDay_actionPerformed(e);
				}
			});
		}

        // Orientation is applied first so that the left-to-right tests below see it; in
        // right-to-left layouts the west and east anchors are swapped.
        computil.applyComponentOrientation(this);
        int iGbcWest = computil.isLeftToRight(this) ? iiigbc.WEST : iiigbc.EAST;
        int iGbcEast = computil.isLeftToRight(this) ? iiigbc.EAST : iiigbc.WEST;
        int iGBCNorthWest = computil.isLeftToRight(this) ? iiigbc.NORTHWEST
				: iiigbc.NORTHEAST;
        // *********************************************** Place Time Units
        // panel*******************************
        this.add(jPanelTimeUnits, new iiigbc(0, 1, 1, 1, 0.0, 0.0, iGBCNorthWest,
                iiigbc.NONE, new Insets(0, 0, 2, 0), 0, 0));
        // Rows run top to bottom as Years (0), Quarters (1), Months (2), Days (3), so Days sits at
        // the bottom even though it is added first.
        jPanelTimeUnits.add(jRBDays, new iiigbc(0, 3, 1, 1, 0.0, 0.0, iGbcWest,
                iiigbc.NONE, new Insets(0, 2, 0, 0), 0, 0));
        jPanelTimeUnits.add(jRBMonths, new iiigbc(0, 2, 1, 1, 0.0, 0.0, iGbcWest,
                iiigbc.NONE, new Insets(0, 2, 0, 0), 0, 0));
        jPanelTimeUnits.add(jRBQuarters, new iiigbc(0, 1, 1, 1, 0.0, 0.0,
                iGbcWest, iiigbc.NONE, new Insets(0, 2, 0, 0), 0, 0));
        jPanelTimeUnits.add(jRBYears, new iiigbc(0, 0, 1, 1, 0.0, 0.0, iGbcWest,
                iiigbc.NONE, new Insets(0, 2, 0, 0), 0, 0));
        // ****************************************** Add to Buttongroup
        // **************************
        buttonGroupTimeUnits.add(jRBYears);
        // The group makes the four units mutually exclusive; programmatic setSelected calls rely
        // on it to clear the others.
        buttonGroupTimeUnits.add(jRBQuarters);
        buttonGroupTimeUnits.add(jRBMonths);
        buttonGroupTimeUnits.add(jRBDays);
        // ******************************* Place panelMisc
        // *************************************************
        jPanelMisc.add(new JLabel(m_String.getString("Choose number of periods")),
                new iiigbc(0, 0, 1, 1, 0.0, 0.0, iGbcWest, iiigbc.NONE,
                        new Insets(0, 5, 0, 8), 0, 0));
        jPanelMisc.add(m_jSpinPeriods,
				new iiigbc(1, 0, 1, 1, 0.0, 0.0, iGbcEast,
						iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The card panel spans four grid columns under the periods row, so the start input for any
        // unit has room.
        jPanelMisc.add(jPanelCards, new iiigbc(0, 2, 4, 1, 0.0, 0.0, iGbcWest,
                iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // ********************************** Add m_jComboBoxDate
        // *******************************************
        this.add(m_jComboBoxDate, new iiigbc(1, 0, 2, 1, 0.0, 0.0, iGbcWest,
                iiigbc.NONE, new Insets(0, 50, 2, 20), 0, 0));
        this.add(jPanelTypeYr, new iiigbc(3, 1, 1, 1, 0.0, 0.0,
				iiigbc.SOUTH, iiigbc.NONE, new Insets(0, 0, 2, 0), 8, 0));
        jPanelTypeYr.add(jRBUseFiscalYr, BorderLayout.CENTER);
        jPanelTypeYr.add(jRBUseCalendarYr, BorderLayout.SOUTH);
        this.add(new JLabel(m_String.getString("Choose a date field")),
				new iiigbc(0, 0, 3, 1, 0.0, 0.0, iGbcWest,
						iiigbc.NONE, new Insets(0, 5, 0, 0), 0, 0));
        this.add(jPanelMisc, new iiigbc(1, 1, 2, 1, 0.0, 0.0, iGBCNorthWest,
                iiigbc.NONE, new Insets(0, 0, 2, 5), 0, 0));
        // Fiscal and calendar year form a separate exclusive group from the time units.
        buttonGroupYrType.add(jRBUseFiscalYr);
        buttonGroupYrType.add(jRBUseCalendarYr);
        // Cards holding the starting-period inputs
        jPanelCards.add(m_jPanelYearCard, "jPanelYearCard");
        m_jPanelYearCard.add(new JLabel(m_String.getString("Starting Year")));
        m_jPanelYearCard.add(m_jSpinYears);
        jPanelCards.add(m_jPanelQuarterCard, "jPanelQuarterCard");
        m_jPanelQuarterCard.add(new JLabel(m_String.getString("Starting Quarter")));
        m_jPanelQuarterCard.add(m_jSpinQuarters);
        jPanelMonthCard.add(new JLabel(m_String.getString("Starting Month")));
		jPanelMonthCard.add(m_monthField.asComponent());
        jPanelCards.add(jPanelMonthCard, "jPanelMonthCard");
        jPanelCards.add(jPanelDayCard, "jPanelDayCard");
        jPanelDayCard.add(new JLabel(m_String.getString("Starting Day")));
        jPanelDayCard.add(m_datefieldDay.asComponent());
    }

    /**
     * Pushes the bound query's values into the widgets and fills in defaults where the query has
     * none. Each handler called here also marks the query as changed.
     */
    public void setInitialSettings() {
        // No saved value--choose defaults
        if (m_StatSavedQuery.get_iNumberOfPeriods() < 1) {
            // A stored count of 0 or below means "not saved yet" and becomes 1.
            m_StatSavedQuery.set_iNumberOfPeriods(1); 
        }
        // Check time units: 1 years, 2 quarters, 3 months, 4 days
        switch (m_StatSavedQuery.get_ePeriodicTimeUnit()) {
        // setSelected on a radio button fires no ActionEvent, so each case calls the matching
        // handler directly to switch the card and load the start value.
        case 2:
            enableYearPanel(true);
            jRBQuarters.setSelected(true);
            jRBQuarters_actionPerformed(null);
            break;
        case 3:
            enableYearPanel(false);
            jRBMonths.setSelected(true);
            jRBMonths_actionPerformed(null);
            break;
        case 4:
            enableYearPanel(false);
            jRBDays.setSelected(true);
            jRBDays_actionPerformed(null);
            break;
        // Any code other than 2, 3 or 4 falls back to years and is stored as 1.
        default:
            enableYearPanel(true);
            jRBYears.setSelected(true);
            jRBYears_actionPerformed(null);
            m_StatSavedQuery.set_ePeriodicTimeUnit(1);
            break;
        }
        // Setting the model fires jSpinPeriodsChanged, which may clamp the count against the start
        // year before storing it.
        m_spinNumModelPeriods.setValue(new Integer(m_StatSavedQuery.get_iNumberOfPeriods()));
        // Now set up the combo box on the primary statistical fields
        // initialize it to the date field we saved or to a default field
        initComboBox();
        String sMonth = m_StatSavedQuery.get_sDatePeriodicStartMonth();
        // Null or "0000-00-00" means no month has been saved, so the server's current date is
        // used.
        if (sMonth == null || sMonth.equals("0000-00-00")) {
			m_monthField.setDate(datefield.getDateFromServer());
		} else {
            // The parse result is ignored; parse fills the formatter's own calendar, which
            // getCalendar then hands to the field.
            m_SQLDate.parse(sMonth, new ParsePosition(0));
            m_monthField.setDate(m_SQLDate.getCalendar());
        }
        String sDate = m_StatSavedQuery.get_sDatePeriodicStartDay();
        if (sDate == null || sDate.equals("0000-00-00")) {
			m_datefieldDay.setDate(datefield.getDateFromServer());
		} else {
            m_SQLDate.parse(sDate, new ParsePosition(0));
            m_datefieldDay.setDate(m_SQLDate.getCalendar());
        }
        // As above, setSelected does not run the fiscal or calendar handlers, so the stored flag
        // is not rewritten here.
        if (m_StatSavedQuery.get_bPeriodicUseFiscalYr()) {
            jRBUseFiscalYr.setSelected(true);
        } else {
            jRBUseCalendarYr.setSelected(true);
        }
    }

    /**
     * Rebuilds the date-field combo for the query's record type, then selects the saved field or a
     * default.
     */
    void initComboBox() {
        m_vComboItems = new Vector();
        // If no primary record type matches the saved one, the field list for tag 'b' is used.
        char cTag = 'b';
        this.m_jComboBoxDate.removeAllItems();
        // find the record type matching the saved query's record type
        List lRecTypes = editoptions.sharedInstance().getPrimaryRecsList();
        RecordType oRT;
        for (int i = 0; i < lRecTypes.size(); i++) {
            oRT = (RecordType) lRecTypes.get(i);
            // Record types are matched by the first character of their identifier against the
            // saved single-character type.
            if ((oRT.getIdentifier().charAt(0)) == m_StatSavedQuery.get_cRecordType()) {
                cTag = oRT.getTag();
                break;
            }
        }
        List fflds = fixflds.getInstance().getEntries(cTag);
        // With no entries the method returns early, leaving both the combo and m_vComboItems empty
        // and skipping the initial selection.
        if (fflds == null) {
            System.out.println("Statistics:  Null fflds in StatPeriodicSubPanel "
                    + m_StatSavedQuery.get_cRecordType());
            return;
        }
        fixflds.Entry entry;
        String sNum;
        for (Iterator i = fflds.iterator(); i.hasNext();) {
            entry = (fixflds.Entry) i.next();
            sNum = entry.getNum();
            // Numbers are padded only for the type lookup, so "5" is looked up as "05", while the
            // unpadded getNum() value is what goes into m_vComboItems.
            if (sNum.length() == 1) {
                sNum = "0" + sNum;
            }
            switch (fixflds.getType(sNum)) {
            // '#' fields qualify only for tag '&', numbers 69 or 78, with a positive division;
            // fields of type h, d or t qualify whenever their division is positive.
            case '#':
                if (entry.getDivision() > 0
                        && cTag == '&'
						&& (sNum.equals("69") || sNum
								.equals("78"))) {
                    m_vComboItems.add(entry.getNum());
                }
                break;
            case 'h':
            case 'd':
            case 't':
                if (entry.getDivision() > 0) {
                    m_vComboItems.add(entry.getNum());
                }
                break;
            default:
                break;
            }
        }
        // Fields 83 and 84 are appended for every record type, so the list is non-empty when the
        // initial position is set.
        m_vComboItems.add("83");
        m_vComboItems.add("84");
        Iterator i = m_vComboItems.iterator();
        while (i.hasNext()) {
            sNum = (String) i.next();
            if (sNum.length() == 1) {
                sNum = "0" + sNum;
            }
            // The displayed name is looked up with the padded number, and items are added in list
            // order, which keeps combo indexes aligned with m_vComboItems.
            this.m_jComboBoxDate.addItem(fixflds.getInstance().getName(sNum));
        }
        setInitialComboBoxPosition();
    }

    /**
     * Enables the fiscal or calendar choice (years and quarters pass true; months and days pass
     * false) and recolours the "Year" border title to match.
     */
    private void enableYearPanel(boolean bEnable) {
        jRBUseFiscalYr.setEnabled(bEnable);
        jRBUseCalendarYr.setEnabled(bEnable);
        if (bEnable) {
            // A fresh JLabel's foreground gives the look-and-feel's normal text colour.
            m_titledBorderYear.setTitleColor(new JLabel().getForeground());
        } else {
            // disable grays the components, but didn't gray out the
            // TitledBorder title, so is done manually here
            if (UIManager.getDefaults().getColor("buttonDisabledText") == null) {
                m_titledBorderYear.setTitleColor(UIManager.getDefaults().
                        getColor("controlShadow"));
            } else {
                m_titledBorderYear.setTitleColor(UIManager.getDefaults().
                        getColor("buttonDisabledText"));
            }
        }
        // The border title colour lives outside the child components, so the panel is re-laid out
        // and repainted to show it.
        jPanelTypeYr.invalidate();
        jPanelTypeYr.validate();
        jPanelTypeYr.repaint();
    }

    // Copies the month and day dates into the saved query; returns false
    // if either date is invalid
    public boolean updateSavedQueryFromDlg() {
        // Any exception, such as a field returning no date, produces the warning. The month is
        // stored before the day is checked, so a false result can still leave a new month in the
        // query.
        try {
            m_StatSavedQuery.set_sDatePeriodicStartMonth(m_SQLDate.
                    format(m_monthField.getDate().getTime()));
        } catch (Exception e) {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(m_String.getString("Invalid month:  Please check the entry before saving."));
            mb.showDialog(this);
            return false;
        }
        try {
            m_StatSavedQuery.set_sDatePeriodicStartDay(m_SQLDate.
                    format(m_datefieldDay.getDate().getTime()));
        } catch (Exception e) {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(m_String.getString("Invalid date:  Please check the entry before saving."));
            mb.showDialog(this);
            return false;
        }
        return true;
    }

    void jComboBoxDate_actionPerformed(ActionEvent e) {
        // Ignore events fired while the panel is being initialized
        if (!m_bInitialized) {
            return;
        }
        // The index is -1 when nothing is selected, for example just after removeAllItems.
        int i = m_jComboBoxDate.getSelectedIndex();
        if (i < 0) {
            return;
        }
        // Converts the stored field string to its number, e.g. "83" becomes 83.
        int iFld = new Integer((String) m_vComboItems.get(i)).intValue();
        m_StatSavedQuery.set_iPeriodicDateFld(iFld);
    }

    /**
     * Selects the saved date field in the combo, or the first entry when none is saved or it is
     * not listed. It also writes the fallback into the query, because the combo handler ignores
     * selections made during initialization.
     */
    void setInitialComboBoxPosition() {
        int iFld = m_StatSavedQuery.get_iPeriodicDateFld();
        if (iFld > 0) {
            String sFldNo = new Integer(iFld).toString();
            if (sFldNo.length() == 1) {
                sFldNo = "0" + sFldNo;
            }
            // The unpadded string is tried first because m_vComboItems holds getNum() values; the
            // two-digit form is the second try. For example, a saved 84 is found as "84" at the
            // last index.
            int iIndex = m_vComboItems.indexOf(new Integer(iFld).toString());
            if (iIndex < 0) {
                iIndex = m_vComboItems.indexOf(sFldNo);
            }
            // Index 0 takes the else branch, which selects index 0 anyway and re-stores the same
            // first field.
            if (iIndex > 0) {
                m_jComboBoxDate.setSelectedIndex(iIndex);
            } else {
                m_StatSavedQuery.set_iPeriodicDateFld(new Integer((String) m_vComboItems.
                        elementAt(0)).intValue());
                m_jComboBoxDate.setSelectedIndex(0);
            }
        } else {
            iFld = new Integer((String) m_vComboItems.elementAt(0)).intValue();
            m_StatSavedQuery.set_iPeriodicDateFld(iFld);
            m_jComboBoxDate.setSelectedIndex(0);
        }
    }

    /**
     * Shows the year card. A saved start year above 0 is loaded into the spinner, which runs
     * jSpinYearsChanged and may clamp the period count; otherwise the current year is recorded.
     */
    void jRBYears_actionPerformed(ActionEvent e) {
        enableYearPanel(true);
        m_StatSavedQuery.set_ePeriodicTimeUnit(1);
        m_StatSavedQuery.m_bQueryHasChanged = true;
        ((CardLayout) jPanelCards.getLayout()).show(jPanelCards,
                "jPanelYearCard");
        String sYr = m_YearFormat.format(new Date());
        if (m_StatSavedQuery.get_iPeriodicStartYear() > 0) {
            m_jSpinYears.setValue(new Integer(m_StatSavedQuery.get_iPeriodicStartYear()));
        } else {
            m_StatSavedQuery.set_iPeriodicStartYear(new Integer(sYr).intValue());
        }
        m_StatSavedQuery.m_bQueryHasChanged = true;
    }

    /**
     * Shows the quarter card. When no start quarter is saved (null or the text "null"), the
     * quarter before the current one is stored in "nQyyyy" form.
     */
    void jRBQuarters_actionPerformed(ActionEvent e) {
        enableYearPanel(true);
        m_StatSavedQuery.set_ePeriodicTimeUnit(2);
        m_StatSavedQuery.m_bQueryHasChanged = true;
        ((CardLayout) jPanelCards.getLayout()).show(jPanelCards,
                "jPanelQuarterCard");
        String sYr = m_YearFormat.format(new Date());
        int iMo = new Integer(m_MoNumFormat.format(new Date())).intValue();
        int iQtr;
        // Month 1–3 gives quarter 1, 4–6 gives 2, 7–9 gives 3, and 10–12 gives 4. So in month 5
        // the default becomes 1Q of the same year, and in month 2 it becomes 4Q of the previous
        // year.
        if (iMo < 4) {
            iQtr = 1;
        } else if (iMo < 7) {
            iQtr = 2;
        } else if (iMo < 10) {
            iQtr = 3;
        } else {
            iQtr = 4;
        }
        if (m_StatSavedQuery.get_sPeriodicStartQuarter() == null
                || m_StatSavedQuery.get_sPeriodicStartQuarter().equals("null")) { // Change
            // to previous quarter as default
            if (iQtr > 1) {
                m_StatSavedQuery.set_sPeriodicStartQuarter((new Integer(iQtr - 1)).
                        toString()
                        + "Q" + sYr);
            } else {
                m_StatSavedQuery.set_sPeriodicStartQuarter("4Q" + ((new Integer(sYr)).
                        intValue() - 1));
            }
        }
        // Setting the spinner fires jSpinQuartersChanged, which stores the same string back.
        m_jSpinQuarters.setValue(m_StatSavedQuery.get_sPeriodicStartQuarter());
        m_StatSavedQuery.m_bQueryHasChanged = true;
    }

    /**
     * Only switches the card and disables the year choice; the month itself reaches the query
     * through updateSavedQueryFromDlg.
     */
    void jRBMonths_actionPerformed(ActionEvent e) {
        enableYearPanel(false);
        m_StatSavedQuery.set_ePeriodicTimeUnit(3);
        m_StatSavedQuery.m_bQueryHasChanged = true;
        ((CardLayout) jPanelCards.getLayout()).show(jPanelCards,
                "jPanelMonthCard");
        m_StatSavedQuery.m_bQueryHasChanged = true;
    }

    /**
     * Only switches the card; the day reaches the query through the day-field listeners or
     * updateSavedQueryFromDlg.
     */
    void jRBDays_actionPerformed(ActionEvent e) {
        enableYearPanel(false);
        m_StatSavedQuery.set_ePeriodicTimeUnit(4);
        m_StatSavedQuery.m_bQueryHasChanged = true;
        ((CardLayout) jPanelCards.getLayout()).show(jPanelCards,
                "jPanelDayCard");
        m_StatSavedQuery.m_bQueryHasChanged = true;
    }

    /**
     * Records fiscal-year counting; the radio is enabled only for years and quarters.
     */
    void jRBUseFiscalYr_actionPerformed(ActionEvent e) {
        m_StatSavedQuery.set_bPeriodicUseFiscalYr(true);
        m_StatSavedQuery.m_bQueryHasChanged = true;
    }

    void jRBUseCalendarYr_actionPerformed(ActionEvent e) {
        m_StatSavedQuery.set_bPeriodicUseFiscalYr(false);
        m_StatSavedQuery.m_bQueryHasChanged = true;
    }

    /**
     * The test uses the query's start year, while the clamp uses the spinner's year. For example,
     * with year 2150 and 8 periods: 8 + 2150 > 2155, so the count becomes 5. Setting 5 re-enters
     * this method, where 5 + 2150 passes the test and 5 is stored; the outer call then stores 5
     * again. The check runs whatever time unit is selected.
     */
    void jSpinPeriodsChanged() {
        int iPeriods = m_spinNumModelPeriods.getNumber().intValue();
        // Keep the start year plus the number of periods within 2155
        if (iPeriods + m_StatSavedQuery.get_iPeriodicStartYear() > 2155) {
            iPeriods = 2155
					- ((Integer) m_jSpinYears.getValue()).intValue();
            m_spinNumModelPeriods.setValue(new Integer(iPeriods));
        }
        m_StatSavedQuery.set_iNumberOfPeriods(iPeriods);
    }

    /**
     * Stores the new start year, then trims the period count. For example, year 2150 with 6
     * periods gives 2156, so the count becomes 5; setting the model also runs jSpinPeriodsChanged.
     */
    void jSpinYearsChanged() {
        int iYear = ((Integer) m_jSpinYears.getValue()).intValue();
        m_StatSavedQuery.set_iPeriodicStartYear(iYear);
        if (iYear + m_spinNumModelPeriods.getNumber().intValue() > 2155) {
            int iPeriods = 2155
					- ((Integer) m_jSpinYears.getValue()).intValue();
            m_spinNumModelPeriods.setValue(new Integer(iPeriods));
            m_StatSavedQuery.set_iNumberOfPeriods(iPeriods);
        }
    }

    /**
     * The spinner only offers strings from the "nQyyyy" list, so the stored value always has that
     * form.
     */
    void jSpinQuartersChanged() {
        String sQtr = (String) m_jSpinQuarters.getValue();
        m_StatSavedQuery.set_sPeriodicStartQuarter(sQtr);
    }

    /**
     * Desktop path: runs on the day field's action event and stores the date as yyyy-MM-dd.
     */
    void datefieldDay_actionPerformed(ActionEvent e) {
        Calendar calendarFromDF = m_datefieldDay.getDate();
        Date dateNew = calendarFromDF.getTime();
        m_StatSavedQuery.set_sDatePeriodicStartDay(m_SQLDate.format(dateNew));
    }

    /**
     * Web-skin path: the same conversion, driven by SWdatefield change events.
     */
    void datefieldDay_changePerformed(ChangeEvent e) {
        Calendar calendarFromDF = m_datefieldDay.getDate();
        Date dateNew = calendarFromDF.getTime();
        m_StatSavedQuery.set_sDatePeriodicStartDay(m_SQLDate.format(dateNew));

    }
}
