/*
 * Builds the orders-statistics panel where a user picks a time resolution (yearly, quarterly,
 * monthly or day range), a comparison option on the matching CardLayout card, fiscal or calendar
 * year, and whether orders are based on paid or invoice dates. Radio buttons, spinners and focus
 * listeners write each choice straight into the StatSavedQuery in m_StatSavedQuery, most of them
 * as small integer codes. setNewSavedQuery must run before enableAllObjects or any control fires,
 * because those paths dereference that query. updateSavedQueryFromDlg then copies spinners and all
 * date fields back and returns false at the first empty date.
 */
package com.taltalix.statistics;

import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.MonthField;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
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

/**
 * Keeps no copy of the settings: each handler mutates m_StatSavedQuery in place, so the caller
 * sees every change as it happens.
 */
public class StatOrdersSubPanel extends JPanel {
  /**
   * Panel holding the four time-resolution buttons under the Time Resolution title.
   */
  private transient iiipanel m_jPanelTimeRes;
  private transient JRadioButton m_jRButtonYearly;
  private transient JRadioButton m_jRButtonQuarterly;
  private transient JRadioButton m_jRButtonMonthly;
  private transient JRadioButton m_jRButtonDayRng;
  private transient TitledBorder m_titledBorderTimeRange;
  /**
   * Holds the four option cards under the names jPanelDayRangeCard, jPanelMonthCard,
   * jPanelQuarterCard and iiipanelYearCard; the time-resolution handlers show cards by those exact
   * strings, so renaming a card means changing both places.
   */
  private final transient JPanel m_jPanelCards = new JPanel();
  private transient TitledBorder m_titledBorderTimeRes;
  private final transient iiipanel m_iiipanelYearCard = new iiipanel();
  private transient JRadioButton m_JRButtonLastYrVsBefore;
  private transient JRadioButton m_jRButtonLastMoVsMoBfr;
  private transient JRadioButton m_jRButtonLastMovsLstYr;
  private transient JRadioButton m_JRButtonOneYear;
  private transient JRadioButton m_JRButtonTwoYears;
  /**
   * Year spinners whose Integer values are copied into iYear1, iYear2a and iYear2b of the query by
   * jSpinOneYearChanged, jSpinTwoYearAChanged and jSpinTwoYearBChanged.
   */
  private transient JSpinner m_jSpinOneYear;
  private transient JSpinner m_jSpinTwoYearA;
  private transient JSpinner m_jSpinTwoYearB;
  private final transient JPanel m_jPanelQuarterCard = new JPanel();
  private transient JRadioButton m_jRButtonLastQvsLstYr;
  private transient JRadioButton m_jRButtonLastQvsQBfr;
  private transient JRadioButton m_jRButtonOneQ;
  private transient JRadioButton m_jRButtonTwoQ;
  /**
   * Quarter spinners whose values are strings such as 1Q followed by a four-digit year, taken from
   * the list built in jbInit and stored unparsed in the query.
   */
  private transient JSpinner m_jSpinOneQtr;
  private transient JSpinner m_jSpinTwoQtrA;
  private transient JSpinner m_jSpinTwoQtrB;
  private final transient JPanel m_jPanelMonthCard = new JPanel();
  private transient JRadioButton m_jRButtonOneMonth;
  private transient JRadioButton m_jRButtonTwoMonths;
  /**
   * Month pickers for the one-month and two-month comparisons, read and written only through the
   * AnyDatefield calls getDate, setDate and setEnabled.
   */
  private final transient AnyDatefield m_monthFieldOneMonth = MonthField.getInstance();
  private final transient AnyDatefield m_monthFieldTwoMoA = MonthField.getInstance();
  private final transient AnyDatefield m_monthFieldTwoMoB = MonthField.getInstance();
  private final transient JPanel m_jPanelDayRangeCard = new JPanel();
  private transient JRadioButton m_jRButtonOneDayRng;
  private transient JRadioButton m_jRButtonTwoDayRng;
  /**
   * Start and end fields for the single range (One) and the two compared ranges (Two, 1 and 2);
   * all six must hold a date for updateSavedQueryFromDlg to succeed, whichever day-range option is
   * selected.
   */
  private final transient AnyDatefield m_cdfOneEndRng = datefield.getInstance();
  private final transient AnyDatefield m_cdfOneStRng = datefield.getInstance();
  private final transient AnyDatefield m_cdfTwoEndRng1 = datefield.getInstance();
  private final transient AnyDatefield m_cdfTwoEndRng2 = datefield.getInstance();
  private final transient AnyDatefield m_cdfTwoStRng1 = datefield.getInstance();
  private final transient AnyDatefield m_cdfTwoStRng2 = datefield.getInstance();
  /**
   * Each ButtonGroup keeps at most one of its buttons selected; buttonGroupYearType groups the
   * four time-resolution buttons, and buttonGroupFiscalYr groups fiscal and calendar.
   */
  private final transient ButtonGroup buttonGroupYearType = new ButtonGroup();
  private final transient ButtonGroup buttonGroupYear = new ButtonGroup();
  private final transient ButtonGroup buttonGroupQuarter = new ButtonGroup();
  private final transient ButtonGroup buttonGroupDay = new ButtonGroup();
  private final transient ButtonGroup buttonGroupMonth = new ButtonGroup();
  private final transient ButtonGroup buttonGroupFiscalYr = new ButtonGroup();
  private final transient ButtonGroup buttonGroupPaidDates = new ButtonGroup();

  private transient JLabel m_jLabelBase;
  private transient JLabel m_jLabelFrom2;
  private transient JLabel m_jLabelFrom3;
  private transient JLabel m_jLabelFrom;
  private transient JLabel m_jLabelThrough2;
  private transient JLabel m_jLabelThrough3;
  private transient JLabel m_jLabelThrough;
  /**
   * Basis choice stored in the query as the bBaseOnPaidDates flag by the two handlers.
   */
  private transient JRadioButton m_jRButtonPaid;
  private transient JRadioButton m_jRButtonInvoice;

  /**
   * Panel bordered by m_TitledBorderYearType that holds the fiscal and calendar buttons;
   * enableYearTypeBox greys it for monthly and day-range resolution.
   */
  private final transient JPanel m_jPanelFiscal = new JPanel();
  private transient  JRadioButton m_jRBCalendar;
  private transient JRadioButton m_jRBFiscal;

  private transient TitledBorder  m_TitledBorderYearType;
  /**
   * Title colors captured once by saveColors and applied to the titled borders so their titles dim
   * along with the controls.
   */
  private transient Color m_ColorEnabled;
  private transient Color m_ColorDisabled;

  /**
   * The query being edited; null until setNewSavedQuery assigns it, so enableAllObjects and every
   * handler must not run before then.
   */
  private transient StatSavedQuery m_StatSavedQuery;

  /**
   * Converts between the query's date strings and field dates; setInitialSettings parses with it
   * and reads its calendar, updateSavedQueryFromDlg formats with it.
   */
  private final transient SimpleDateFormat m_SQLDate = new SimpleDateFormat("yyyy-MM-dd");
  /**
   * Yields the local clock's four-digit year, which jbInit parses for the spinner bounds and the
   * quarter list.
   */
  private final transient SimpleDateFormat m_YearFormat = new SimpleDateFormat("yyyy");
  /**
   * Lookup for displayed text; each caption and warning message in this panel passes through
   * getString.
   */
  public static milstring m_String = milstring.getInstance();
  /**
   * Saved date strings equal to this are treated like null and replaced by the server's date when
   * the panel loads.
   */
  private static final String EMPTY_DATE = "0000-00-00";
  /**
   * Resolved once when the class loads and reused for the three through labels on the day-range
   * card.
   */
  private static final String THROUGH_MSTR = m_String.getString("through");

  /**
   * Crosstab options, shown and given the query only when the query type is 3 (see
   * enableAllObjects).
   */
  private final transient StatXTabSubPanel m_jPanelXTab = new StatXTabSubPanel();

  //Construct the panels
    public StatOrdersSubPanel() {
    // jbInit must run before saveColors, because saveColors reads the foreground of m_jLabelFrom,
    // which jbInit creates.
    try {
      jbInit();
      saveColors();
    } catch (Exception e) {
      // A failure is only printed and construction continues, so the panel can be left with just
      // the controls built before the failure.
      e.printStackTrace();
    }
  }


  //========================================================================
  // this method is in charge of making all objects disabled or enabled
  // based on whether bEnable is true or not
  //========================================================================
  public void enableAllObjects(boolean bEnable) {

     // Needs m_StatSavedQuery set, since it reads both the time resolution and the query type; it
     // toggles each listed control, recolors the border titles and shows or hides the crosstab
     // panel.
     m_jPanelTimeRes.setEnabled( bEnable );
     m_jPanelCards.setEnabled( bEnable );
     m_jRButtonYearly.setEnabled( bEnable );
     m_jRButtonQuarterly.setEnabled( bEnable );
     m_jRButtonMonthly.setEnabled( bEnable );
     m_jRButtonDayRng.setEnabled( bEnable );
     m_iiipanelYearCard.setEnabled( bEnable );
     m_JRButtonLastYrVsBefore.setEnabled( bEnable );
     m_JRButtonOneYear.setEnabled( bEnable );
     m_JRButtonTwoYears.setEnabled( bEnable );
     m_jRButtonLastMovsLstYr.setEnabled( bEnable );

     // the year type box only applies to yearly and quarterly resolution
     switch (m_StatSavedQuery.get_eTimeResolution()) {
        // Yearly (1) and quarterly (2) let the fiscal/calendar choice follow bEnable.
        case 1:
        case 2:
            enableYearTypeBox(bEnable);
            break;
        // Monthly (3) and day range (4) keep the year-type box disabled even when bEnable is true.
        case 3:
        case 4:
            enableYearTypeBox(false);
            break;
        // Any other resolution code leaves the year-type box as it was.
        default:
            break;
     }

     // change the colors of the titled borders depending on which mode we are in
     if( bEnable == true ) {
        m_titledBorderTimeRes.setTitleColor( m_ColorEnabled );
        m_titledBorderTimeRange.setTitleColor( m_ColorEnabled );
     } else {
        m_titledBorderTimeRes.setTitleColor( m_ColorDisabled );
        m_titledBorderTimeRange.setTitleColor( m_ColorDisabled );
     }

     // Month and date fields are toggled through AnyDatefield, so no cast to a concrete type is
     // needed here.
     m_monthFieldOneMonth.setEnabled( bEnable );
     m_monthFieldTwoMoA.setEnabled( bEnable );
     m_monthFieldTwoMoB.setEnabled( bEnable );
     m_cdfOneStRng.setEnabled( bEnable );
     m_cdfOneEndRng.setEnabled( bEnable );
     m_cdfTwoStRng1.setEnabled( bEnable );
     m_cdfTwoEndRng1.setEnabled( bEnable );
     m_cdfTwoStRng2.setEnabled( bEnable );
     m_cdfTwoEndRng2.setEnabled( bEnable );
     m_jLabelFrom.setEnabled( bEnable );
     m_jLabelThrough.setEnabled( bEnable );
     m_jLabelFrom2.setEnabled( bEnable );
     m_jLabelThrough2.setEnabled( bEnable );
     m_jLabelFrom3.setEnabled( bEnable );
     m_jLabelThrough3.setEnabled( bEnable );

     // base the order report on

     m_jLabelBase.setEnabled( bEnable );
     m_jRButtonPaid.setEnabled( bEnable );
     m_jRButtonInvoice.setEnabled( bEnable );

     // enable/disable the card panels and their objects
     m_jPanelQuarterCard.setEnabled( bEnable );
     m_jRButtonTwoDayRng.setEnabled( bEnable );
     m_jRButtonOneDayRng.setEnabled( bEnable );
     m_jPanelDayRangeCard.setEnabled( bEnable );
     m_jRButtonLastMoVsMoBfr.setEnabled( bEnable );
     m_jRButtonOneMonth.setEnabled( bEnable );
     m_jRButtonTwoMonths.setEnabled( bEnable );
     m_jPanelMonthCard.setEnabled( bEnable );
     m_jRButtonLastQvsLstYr.setEnabled( bEnable );
     m_jRButtonLastQvsQBfr.setEnabled( bEnable );
     m_jRButtonOneQ.setEnabled( bEnable );
     m_jRButtonTwoQ.setEnabled( bEnable );
     m_jSpinOneYear.setEnabled( bEnable );
     m_jSpinTwoYearA.setEnabled( bEnable );
     m_jSpinTwoYearB.setEnabled( bEnable );
     m_jSpinOneQtr.setEnabled( bEnable );
     m_jSpinTwoQtrA.setEnabled( bEnable );
     m_jSpinTwoQtrB.setEnabled( bEnable );

     // if the query is a crosstab then we have to set up the jPanelXTab
     if( m_StatSavedQuery.get_eQueryType() == 3 ) {
        // For a crosstab query (type 3) the crosstab panel is shown and handed the same query
        // through setInitialSetup, and this panel drops its etched border.
        m_jPanelXTab.setVisible( true );
        m_jPanelXTab.setInitialSetup( m_StatSavedQuery );
        setBorder( null );
     } else {
        m_jPanelXTab.setVisible( false );
        // Any other query type hides the crosstab panel and restores an etched border like the one
        // set in jbInit.
        setBorder(BorderFactory.createEtchedBorder());
     }
  } // end of enableAllObjects() method


  //========================================================================
  // get the m_jRButtonOneMonth radio button
  //========================================================================
  public JRadioButton getM_jRButtonOneMonth() {
    // Used by the one-month field's focus listener to select this button.
    return m_jRButtonOneMonth;
  }


  //========================================================================
  // get the m_jRButtonTwoDayRng
  //========================================================================
  public JRadioButton getM_jRButtonTwoDayRng() {
    // Used by the focus listener on m_cdfTwoStRng1 to select the two-range option.
    return m_jRButtonTwoDayRng;
  }


  //========================================================================
  // get the saved query object
  //========================================================================
  public StatSavedQuery getM_StatSavedQuery() {
    // Returns the live query object held in the field, so callers see each change the handlers
    // make.
    return m_StatSavedQuery;
  }


  //========================================================================
  // use the passed in saved query and show its settings in the dialog
  //========================================================================
  public void setNewSavedQuery(StatSavedQuery statSavedQuery) {
     // The query is stored before loading, because setInitialSettings and the spinner listeners it
     // triggers all write through m_StatSavedQuery.
     m_StatSavedQuery = statSavedQuery;
     setInitialSettings();
  }


  //========================================================================
  // this method updates the m_StatSavedQuery object to the data in the dialog
  //========================================================================
  public boolean updateSavedQueryFromDlg() {
     // Spinner values are copied first, before any date check, so on a false return the year and
     // quarter values and any dates written before the failing field are already in the query.
     updateQuarterlyData();
     // validateMonthField returns true when the field is invalid, so true here aborts the save.
     if (validateMonthField(m_monthFieldOneMonth)) {
        return false;
     }
     // The field's date is formatted as four-digit year, two-digit month and two-digit day joined
     // by hyphens, the same form setInitialSettings parses back.
     m_StatSavedQuery.set_sDateMonth1(m_SQLDate.format(m_monthFieldOneMonth.getDate().getTime()));
     if (validateMonthField(m_monthFieldTwoMoA)) {
        return false;
     }
     m_StatSavedQuery.set_sDateMonth2a(m_SQLDate.format(m_monthFieldTwoMoA.getDate().getTime()));
     if (validateMonthField(m_monthFieldTwoMoB)) {
        return false;
     }
     m_StatSavedQuery.set_sDateMonth2b(m_SQLDate.format(m_monthFieldTwoMoB.getDate().getTime()));
     // Day-range fields are checked in order: single start, single end, then start and end of each
     // compared range; the first empty one ends the save after its warning.
     if (validateDateField(m_cdfOneStRng)) {
        return false;
     }
     m_StatSavedQuery.set_sDateDay1Start(m_SQLDate.format(m_cdfOneStRng.getDate().getTime()));
     if (validateDateField(m_cdfOneEndRng)) {
        return false;
     }
     m_StatSavedQuery.set_sDateDay1End(m_SQLDate.format(m_cdfOneEndRng.getDate().getTime()));
     if (validateDateField(m_cdfTwoStRng1)) {
        return false;
     }
     m_StatSavedQuery.set_sDateDay2aStart(m_SQLDate.format(m_cdfTwoStRng1.getDate().getTime()));
     if (validateDateField(m_cdfTwoEndRng1)) {
        return false;
     }
     m_StatSavedQuery.set_sDateDay2aEnd(m_SQLDate.format(m_cdfTwoEndRng1.getDate().getTime()));
     if (validateDateField(m_cdfTwoStRng2)) {
        return false;
     }
     m_StatSavedQuery.set_sDateDay2bStart(m_SQLDate.format(m_cdfTwoStRng2.getDate().getTime()));
     if (validateDateField(m_cdfTwoEndRng2)) {
         return false;
     }
     m_StatSavedQuery.set_sDateDay2bEnd(m_SQLDate.format(m_cdfTwoEndRng2.getDate().getTime()));
     // Reached only when all nine month and date fields held a date.
     return true;
  }


  //========================================================================
  // enable the Year type (year/FY) based on whether the time resolution allows it
  //========================================================================
  private void enableYearTypeBox(boolean bEnable) {

     // Called by enableAllObjects, setInitialSettings and the four time-resolution handlers, with
     // true only for yearly or quarterly resolution.
     m_jRBFiscal.setEnabled( bEnable );
     m_jRBCalendar.setEnabled( bEnable );
     if( bEnable == true ) {
        m_TitledBorderYearType.setTitleColor( m_ColorEnabled );
     } else {
        m_TitledBorderYearType.setTitleColor( m_ColorDisabled );
     }
     // Refresh the panel so the new title color on its border is drawn at once.
     m_jPanelFiscal.invalidate();
     m_jPanelFiscal.validate();
     m_jPanelFiscal.repaint();
  }


  //========================================================================
  // jbInit - the method to generate most all of the GUI
  //========================================================================
  private void jbInit() throws Exception {

	// Orientation is applied first; componentOrientation below then decides the order and anchors
	// of several rows so a right-to-left layout is mirrored.
	computil.applyComponentOrientation(this);

	Border borderYearType = BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134));

	boolean componentOrientation = computil.getDefaultComponentOrientation().isLeftToRight();

    // Border of m_jPanelFiscal; enableYearTypeBox recolors its title.
    m_TitledBorderYearType = new TitledBorder(borderYearType,m_String.getString("Year"));

    m_jRButtonYearly = computil.getJRadioButton(m_String.getString("Yearly"));
    // Yearly starts selected, but the shown card and the query's resolution only change when a
    // handler runs, as setInitialSettings does.
    m_jRButtonYearly.setSelected( true );
    // Each time-resolution button switches the card and records a resolution code; setSelected
    // alone does not fire these listeners.
    m_jRButtonYearly.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          jRButtonYearly_actionPerformed(e);
       }
    });

    m_jRButtonQuarterly = computil.getJRadioButton(m_String.getString("Quarterly"));
    m_jRButtonQuarterly.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          jRButtonQuarterly_actionPerformed(e);
       }
    });

    m_jRButtonMonthly = computil.getJRadioButton(m_String.getString("Monthly"));
    m_jRButtonMonthly.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          jRButtonMonthly_actionPerformed(e);
       }
    });

    m_jRButtonDayRng = computil.getJRadioButton(m_String.getString("Day Range"));
    m_jRButtonDayRng.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          jRButtonDayRng_actionPerformed(e);
       }
    });


    // the focus listener is only added outside the web skin
    if (!AppContext.isWebSkin()) {
      ((MonthField)m_monthFieldOneMonth).addFocusListener(new FocusAdapter(){
       // Focusing the one-month field selects its radio button and stores month type 3 directly,
       // since setSelected does not fire that button's action listener.
       public void focusGained(FocusEvent e){
          getM_jRButtonOneMonth().setSelected( true );
          getM_StatSavedQuery().set_eMonthType( 3 );
       }
      });
    }


    // the focus listener is only added outside the web skin
    if (!AppContext.isWebSkin()) {
       ((datefield)m_cdfTwoStRng1).addFocusListener( new FocusAdapter() {
        public void focusGained(FocusEvent e) {
           // setSelected fires no ActionEvent, so jRButtonTwoDayRng_actionPerformed does not run.
           // eDayRangeType is set to 4 here so the query matches the newly selected button.
           getM_jRButtonTwoDayRng().setSelected( true );
           getM_StatSavedQuery().set_eDayRangeType( 4 );
        }
       });
    }

    Border borderTimeRange = BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134));
    m_titledBorderTimeRange = new TitledBorder(borderTimeRange,m_String.getString("Date Range"));

    // Five-pixel horizontal gap between the card and the card area's edges; the layout is
    // installed on m_jPanelCards before any card is added.
    CardLayout cardLayout = new CardLayout();
    cardLayout.setHgap(5);

	m_jLabelFrom = computil.getJLabel(m_String.getString("From"));

    m_jLabelThrough = computil.getJLabel(THROUGH_MSTR);
    m_jLabelFrom2 = computil.getJLabel(m_String.getString("From"));
    m_jLabelThrough2 = computil.getJLabel(THROUGH_MSTR);
    m_jLabelFrom3 = computil.getJLabel(m_String.getString("From"));
    m_jLabelThrough3 = computil.getJLabel(THROUGH_MSTR);

    // The basis label and its two buttons share one row placed above the rest of the panel in
    // jPanelInnerLeft.
    m_jLabelBase = computil.getJLabel(m_String.getString("Base the orders report on"));
    m_jRButtonPaid = computil.getJRadioButton(m_String.getString("Paid dates"));
    m_jRButtonPaid.setActionCommand( "jRButtonPaid" );
    // Paid dates is the initial basis; setInitialSettings overrides it from the query.
    m_jRButtonPaid.setSelected( true );
    m_jRButtonPaid.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          m_jRButtonPaid_actionPerformed(e);
       }
    });


    m_jRButtonInvoice = computil.getJRadioButton(m_String.getString("Invoice dates"));
    m_jRButtonInvoice.setActionCommand( "jRButtonInvoice" );
    m_jRButtonInvoice.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          m_jRButtonInvoice_actionPerformed(e);
       }
    });


    iiipanel iiipanelBase = new iiipanel();
    iiipanelBase.setLayout( new BoxLayout( iiipanelBase, BoxLayout.X_AXIS));

	// Left-to-right adds a small indent, the label, then Paid and Invoice; right-to-left adds them
	// in reverse behind glue so the row sits at the right edge.
	if (componentOrientation) {
	  iiipanelBase.add(Box.createHorizontalStrut(10));
	  iiipanelBase.add(m_jLabelBase);
	  iiipanelBase.add(m_jRButtonPaid);
	  iiipanelBase.add(m_jRButtonInvoice);
	} else {
	  iiipanelBase.add(Box.createHorizontalGlue());
	  iiipanelBase.add(m_jRButtonInvoice);
	  iiipanelBase.add(m_jRButtonPaid);
	  iiipanelBase.add(m_jLabelBase);
	}

    m_jRBCalendar = computil.getJRadioButton(m_String.getString("Use Calendar Year"));
    m_jRBCalendar.addActionListener( new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          m_jRBCalendar_actionPerformed(e);
       }
    });

    m_jRBFiscal = computil.getJRadioButton(m_String.getString("Use Fiscal Year"));
    m_jRBFiscal.setActionCommand( "m_jRBFiscal" );
    // Fiscal year starts selected; setInitialSettings later sets it from the query's
    // bFieldUseFiscalYear.
    m_jRBFiscal.setSelected( true );
    m_jRBFiscal.addActionListener( new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          m_jRBFiscal_actionPerformed(e);
       }
    });


    m_jPanelFiscal.setLayout(new GridBagLayout());
    m_jPanelFiscal.setBorder(m_TitledBorderYearType);
    m_jPanelFiscal.setMinimumSize(new Dimension(170, 90));
    m_jPanelFiscal.setPreferredSize(new Dimension(170, 90));

    // Local-clock year used for spinner maxima and the quarter list, while setInitialSettings
    // takes its default years from the server date.
    int iYear = Integer.parseInt(m_YearFormat.format(new Date()));
    // Allowed years run from 1980 to one past the current year in steps of 1; the two-year
    // spinners below repeat the same bounds.
    SpinnerNumberModel spinNumModelOneYear = new SpinnerNumberModel(iYear, 1980, iYear+1, 1);
        m_jSpinOneYear = new JSpinner( spinNumModelOneYear );
        JSpinner.NumberEditor editor = (JSpinner.NumberEditor) m_jSpinOneYear.getEditor();
        editor.getFormat().setDecimalSeparatorAlwaysShown(false);
        editor.getFormat().setGroupingSize(10);  // ensure no comma in the year
        editor.getFormat().setNegativeSuffix(""); // ensure no minus sign possible for year
        m_jSpinOneYear.setValue(0);
        // The listener is attached after the value is set, so this setup writes nothing to the
        // query, which is still null during construction.
        m_jSpinOneYear.addChangeListener(new ChangeListener(){
           public void stateChanged(ChangeEvent e) {
              jSpinOneYearChanged();
           }
        });

    SpinnerNumberModel spinNumModelTwoYearA = new SpinnerNumberModel(iYear, 1980, iYear+1, 1);
        m_jSpinTwoYearA = new JSpinner( spinNumModelTwoYearA );
        editor = (JSpinner.NumberEditor) m_jSpinTwoYearA.getEditor();
        editor.getFormat().setDecimalSeparatorAlwaysShown(false);
        editor.getFormat().setGroupingSize(10); // ensure no comma in the year
        editor.getFormat().setNegativeSuffix(""); // ensure no minus sign possible for year
        m_jSpinTwoYearA.setValue(0);
        m_jSpinTwoYearA.addChangeListener(new ChangeListener(){
           public void stateChanged(ChangeEvent e) {
              jSpinTwoYearAChanged();
           }
        });

    SpinnerNumberModel spinNumModelTwoYearB = new SpinnerNumberModel(iYear, 1980, iYear+1, 1);
        m_jSpinTwoYearB = new JSpinner( spinNumModelTwoYearB );
        editor = (JSpinner.NumberEditor) m_jSpinTwoYearB.getEditor();
        editor.getFormat().setDecimalSeparatorAlwaysShown(false);
        editor.getFormat().setGroupingSize(10);
        editor.getFormat().setNegativeSuffix(""); // ensure no minus sign possible for year
        m_jSpinTwoYearB.setValue(0);
        m_jSpinTwoYearB.addChangeListener(new ChangeListener(){
           public void stateChanged(ChangeEvent e) {
              jSpinTwoYearBChanged();
           }
        });

    // One list backs all three quarter spinners: for each year from 1980 through the current year
    // it holds four entries 1Q to 4Q, so with 1980 as the current year it holds 1Q1980, 2Q1980,
    // 3Q1980 and 4Q1980.
    Vector<String> vQtrs = new Vector<String>();
        for(int i = 1980; i < iYear+1; i++) {
           vQtrs.add("1Q" + i);
           vQtrs.add("2Q" + i);
           vQtrs.add("3Q" + i);
           vQtrs.add("4Q" + i);
        }

    // A SpinnerListModel accepts only values in its list, so any quarter string set later must
    // match an entry exactly; all three models are built from the same Vector.
    SpinnerListModel spinListModelOneQtr = new SpinnerListModel(vQtrs);
        m_jSpinOneQtr = new JSpinner( spinListModelOneQtr );
        m_jSpinOneQtr.addChangeListener(new ChangeListener(){
           public void stateChanged(ChangeEvent e) {
              jSpinOneQtrChanged();
           }
        });

    SpinnerListModel spinListModelTwoQtrA = new SpinnerListModel(vQtrs);
        m_jSpinTwoQtrA = new JSpinner( spinListModelTwoQtrA );
        m_jSpinTwoQtrA.addChangeListener(new ChangeListener(){
           public void stateChanged(ChangeEvent e) {
              jSpinTwoQtrAChanged();
           }
        });

    SpinnerListModel spinListModelTwoQtrB = new SpinnerListModel(vQtrs);
        m_jSpinTwoQtrB = new JSpinner( spinListModelTwoQtrB );
        m_jSpinTwoQtrB.addChangeListener(new ChangeListener(){
           public void stateChanged(ChangeEvent e) {
              jSpinTwoQtrBChanged();
           }
        });

    // The year comparisons map to year type codes 1, 3 and 4 in their handlers; no button sets 2.
    m_JRButtonLastYrVsBefore = computil.getJRadioButton(m_String.getString("Last Year vs. the Year Before"));
    m_JRButtonLastYrVsBefore.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          m_JRButtonLastYrVsBefore_actionPerformed(e);
       }
    });

    m_JRButtonOneYear = computil.getJRadioButton(m_String.getString("Select One Year"));
    m_JRButtonOneYear.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          m_JRButtonOneYear_actionPerformed(e);
       }
    });

    m_JRButtonTwoYears = computil.getJRadioButton(m_String.getString("Select Two Years"));
    m_JRButtonTwoYears.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          m_JRButtonTwoYears_actionPerformed(e);
       }
    });

    m_jRButtonLastMoVsMoBfr = computil.getJRadioButton(m_String.getString("Last Month vs.the Month before"));
    m_jRButtonLastMoVsMoBfr.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          m_jRButtonLastMoVsMoBfr_actionPerformed(e);
       }
    });

    m_jRButtonLastMovsLstYr = computil.getJRadioButton(m_String.getString("Last Month vs. the Same Month Last Year"));
    // Last month vs. the same month last year starts selected, though setInitialSettings reselects
    // from the query.
    m_jRButtonLastMovsLstYr.setSelected( true );
    m_jRButtonLastMovsLstYr.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          jRButtonLastMovsLstYr_actionPerformed(e);
       }
    });

    m_jRButtonOneMonth = computil.getJRadioButton(m_String.getString("Select one Month"));
    m_jRButtonOneMonth.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          m_jRButtonOneMonth_actionPerformed(e);
       }
    });

    m_jRButtonTwoMonths = computil.getJRadioButton(m_String.getString("Compare Two Months"));
    m_jRButtonTwoMonths.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          m_jRButtonTwoMonths_actionPerformed(e);
       }
    });

    m_jRButtonOneDayRng = computil.getJRadioButton(m_String.getString("Select one Date Range"));
    m_jRButtonOneDayRng.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          jRButtonOneDayRng_actionPerformed(e);
       }
    });

    m_jRButtonTwoDayRng = computil.getJRadioButton(m_String.getString("Compare Two Date Ranges"));
    m_jRButtonTwoDayRng.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          jRButtonTwoDayRng_actionPerformed(e);
       }
    });

    m_jRButtonLastQvsQBfr = computil.getJRadioButton(m_String.getString("Last Quarter vs. the Quarter before"));
    // Last quarter vs. the quarter before starts selected, though setInitialSettings reselects
    // from the query.
    m_jRButtonLastQvsQBfr.setSelected( true );
    m_jRButtonLastQvsQBfr.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          jRButtonLastQvsQBfr_actionPerformed(e);
       }
    });

    m_jRButtonLastQvsLstYr = computil.getJRadioButton(m_String.getString("Last Quarter vs. the Same Quarter Last Year"));
    m_jRButtonLastQvsLstYr.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          jRButtonLastQvsLstYr_actionPerformed(e);
       }
    });

    m_jRButtonOneQ = computil.getJRadioButton(m_String.getString("Select one quarter"));
    m_jRButtonOneQ.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          jRButtonOneQ_actionPerformed(e);
       }
    });

    m_jRButtonTwoQ = computil.getJRadioButton(m_String.getString("Compare Two Quarters"));
    m_jRButtonTwoQ.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e) {
          jRButtonTwoQ_actionPerformed(e);
       }
    });


    Border borderTimeRes = BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134));
    m_titledBorderTimeRes = new TitledBorder(borderTimeRes,m_String.getString("Time Resolution"));
    // The card area carries the Date Range title, while m_jPanelTimeRes gets the Time Resolution
    // title.
    m_jPanelCards.setBorder(m_titledBorderTimeRange);

    Dimension d_340_114 = new Dimension(340, 114);
    Dimension d_340_300 = new Dimension(340, 300);
    m_jPanelCards.setMinimumSize(d_340_300);
    m_jPanelCards.setPreferredSize(d_340_300);

    m_jPanelMonthCard.setMinimumSize(d_340_114);
    m_jPanelMonthCard.setPreferredSize(d_340_114);

    m_jPanelQuarterCard.setMinimumSize(d_340_114);
    m_jPanelQuarterCard.setPreferredSize(d_340_114);

    m_jPanelDayRangeCard.setMinimumSize(d_340_114);
    m_jPanelDayRangeCard.setPreferredSize(d_340_114);


    m_jPanelCards.setLayout(cardLayout);
    m_iiipanelYearCard.setLayout(new GridBagLayout());
    m_jPanelQuarterCard.setLayout(new GridBagLayout());
    m_jPanelMonthCard.setLayout(new GridBagLayout());
    m_jPanelDayRangeCard.setLayout(new GridBagLayout());

    // Outside the web skin the six date fields are cast to datefield and get
    // setManagingFocus(true) and ten columns; these casts and those in the focus listeners rely on
    // getInstance returning that type in this skin.
    if (!AppContext.isWebSkin()) {
      ((datefield)m_cdfOneStRng).setManagingFocus(true);
      ((datefield)m_cdfOneStRng).setColumns(10);
      ((datefield)m_cdfOneEndRng).setManagingFocus(true);
      ((datefield)m_cdfOneEndRng).setColumns(10);
      ((datefield)m_cdfTwoStRng1).setManagingFocus(true);
      ((datefield)m_cdfTwoStRng1).setColumns(10);
      ((datefield)m_cdfTwoEndRng1).setManagingFocus(true);
      ((datefield)m_cdfTwoEndRng1).setColumns(10);
      ((datefield)m_cdfTwoStRng2).setManagingFocus(true);
      ((datefield)m_cdfTwoStRng2).setColumns(10);
      ((datefield)m_cdfTwoEndRng2).setManagingFocus(true);
      ((datefield)m_cdfTwoEndRng2).setColumns(10);
    }

    // Anchor for leading-edge alignment: WEST for left-to-right, EAST otherwise.
    int iGbcWest = componentOrientation ? iiigbc.WEST : iiigbc.EAST;

	// One date range is the initial day-range choice; setInitialSettings also falls back to it for
	// any saved type other than 4.
	m_jRButtonOneDayRng.setSelected(true);
    m_jPanelDayRangeCard.add( m_jRButtonOneDayRng, new iiigbc(0,0,4,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,0,0,0),0,0));
    m_jPanelDayRangeCard.add( m_cdfOneStRng.asComponent(), new iiigbc(1,1,1,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,5,3,5),70,0));
    m_jPanelDayRangeCard.add( m_cdfOneEndRng.asComponent(), new iiigbc(3,1,1,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,5,3,0),70,0));

    m_jPanelDayRangeCard.add( m_jRButtonTwoDayRng, new iiigbc(0,2,4,1,0,0,iGbcWest,iiigbc.NONE,new Insets(-4,0,0,0),0,0));
    m_jPanelDayRangeCard.add( m_cdfTwoStRng1.asComponent(), new iiigbc(1,3,1,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,5,3,5),70,0));
    m_jPanelDayRangeCard.add( m_cdfTwoEndRng1.asComponent(), new iiigbc(3,3,1,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,5,3,0),70,0));
    m_jPanelDayRangeCard.add( m_cdfTwoStRng2.asComponent(), new iiigbc(1,4,3,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,5,3,5),70,0));
    m_jPanelDayRangeCard.add( m_cdfTwoEndRng2.asComponent(), new iiigbc(3,4,4,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,5,3,0),70,0));

    m_jPanelDayRangeCard.add( m_jLabelFrom , new iiigbc(0,1,1,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,10,0,0),0,0));
    m_jPanelDayRangeCard.add( m_jLabelThrough , new iiigbc(2,1,1,1,0,0,iiigbc.CENTER,iiigbc.NONE,new Insets(0,0,0,0),0,0));
    m_jPanelDayRangeCard.add( m_jLabelFrom2 , new iiigbc(0,3,2,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,10,0,0),0,0));
    m_jPanelDayRangeCard.add( m_jLabelThrough2 , new iiigbc(2,3,1,1,0,0,iiigbc.CENTER,iiigbc.NONE,new Insets(0,0,0,0),0,0));
    m_jPanelDayRangeCard.add( m_jLabelFrom3 , new iiigbc(0,4,1,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,10,0,0),0,0));
    m_jPanelDayRangeCard.add( m_jLabelThrough3 , new iiigbc(2,4,1,1,0,0,iiigbc.CENTER,iiigbc.NONE,new Insets(0,0,0,0),0,0));

    // Added first, so CardLayout shows the day-range card until a time-resolution handler switches
    // it.
    m_jPanelCards.add( m_jPanelDayRangeCard, "jPanelDayRangeCard" );


    // JPANEL: m_jPanelMonthCard - stores the Month options
    m_jPanelMonthCard.add( m_jRButtonLastMoVsMoBfr, new iiigbc( 0, 0, 2, 1, 0, 0, iGbcWest,iiigbc.BOTH,new Insets(0,0,0,0),0,0));
    m_jPanelMonthCard.add( m_jRButtonLastMovsLstYr, new iiigbc( 0, 1, 3, 1, 0, 0, iGbcWest,iiigbc.NONE,new Insets(0,0,0,0),0,0));
    m_jPanelMonthCard.add( m_jRButtonOneMonth, new iiigbc( 0, 2, 1, 1, 0, 0, iGbcWest,iiigbc.NONE,new Insets(0,0,0,0),0,0));
    m_jPanelMonthCard.add( m_jRButtonTwoMonths, new iiigbc( 0, 3, 1, 1, 0, 0, iGbcWest,iiigbc.NONE,new Insets(5,0,0,0),0,0));
    m_jPanelMonthCard.add( m_monthFieldOneMonth.asComponent(), new iiigbc( 1, 2, 1, 1, 0, 0, iGbcWest,iiigbc.BOTH,new Insets(0,0,0,5),60,0));
    m_jPanelMonthCard.add( m_monthFieldTwoMoA.asComponent(), new iiigbc( 1, 3, 1, 1, 0, 0, iGbcWest,iiigbc.BOTH,new Insets(5,0,0,5),60,0));
    m_jPanelMonthCard.add( m_monthFieldTwoMoB.asComponent(), new iiigbc( 2, 3, 1, 1, 0, 0, iGbcWest,iiigbc.BOTH,new Insets(5,0,0,0),60,0));

    // This name is the one jRButtonMonthly_actionPerformed passes to show.
    m_jPanelCards.add( m_jPanelMonthCard, "jPanelMonthCard" );

    // m_jPanelQuarterCard
    m_jPanelQuarterCard.add( m_jRButtonLastQvsQBfr, new iiigbc(0,0,4,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,0,0,0),0,0));
    m_jPanelQuarterCard.add( m_jRButtonLastQvsLstYr, new iiigbc(0,1,4,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,0,0,0),0,0));
    m_jPanelQuarterCard.add( m_jRButtonOneQ, new iiigbc(0,2,1,1,0,0,iGbcWest,iiigbc.NONE,new Insets(-1,0,1,0),0,0));
    m_jPanelQuarterCard.add( m_jRButtonTwoQ, new iiigbc(0,3,1,1,0,0,iGbcWest,iiigbc.NONE,new Insets(0,0,0,0),0,0));
    m_jPanelQuarterCard.add( m_jSpinOneQtr, new iiigbc(2,2,1,1,0,0,iiigbc.CENTER,iiigbc.NONE,new Insets(0,0,0,0),0,0));
    m_jPanelQuarterCard.add( m_jSpinTwoQtrA, new iiigbc(2,3,1,1,0,0,iiigbc.CENTER,iiigbc.NONE,new Insets(0,0,0,0),0,0));
    m_jPanelQuarterCard.add( m_jSpinTwoQtrB, new iiigbc(3,3,1,1,0,0,iiigbc.CENTER,iiigbc.NONE,new Insets(0,5,0,0),0,0));

    // This name is the one jRButtonQuarterly_actionPerformed passes to show.
    m_jPanelCards.add( m_jPanelQuarterCard, "jPanelQuarterCard" );


    //  OK we have the cards now build the other necessary sections of the page layout

    m_jPanelTimeRes = new iiipanel();
    m_jPanelTimeRes.setBorder(m_titledBorderTimeRes);
    m_jPanelTimeRes.setLayout(new GridBagLayout());
    m_jPanelTimeRes.setAlignmentY(TOP_ALIGNMENT);
    m_jRButtonYearly.setAlignmentY(TOP_ALIGNMENT);
    m_jPanelTimeRes.setMinimumSize(new Dimension(110, 150));
    m_jPanelTimeRes.setPreferredSize(new Dimension(110, 150));

    m_jRButtonQuarterly.setAlignmentY(TOP_ALIGNMENT);
    m_jRButtonMonthly.setAlignmentY(TOP_ALIGNMENT);
    m_jRButtonDayRng.setAlignmentY(TOP_ALIGNMENT);

    m_jPanelTimeRes.add( this.m_jRButtonYearly,  new iiigbc(0, 0, 1, 1, 0.0, 0.0, iiigbc.WEST, iiigbc.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    m_jPanelTimeRes.add( this.m_jRButtonQuarterly,  new iiigbc(0, 1, 1, 1, 0.0, 0.0, iiigbc.WEST, iiigbc.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    m_jPanelTimeRes.add( this.m_jRButtonMonthly,  new iiigbc(0, 2, 1, 1, 0.0, 0.0, iiigbc.WEST, iiigbc.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    m_jPanelTimeRes.add( this.m_jRButtonDayRng,  new iiigbc(0, 3, 1, 1, 0.0, 0.0, iiigbc.WEST, iiigbc.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

    m_iiipanelYearCard.add( m_JRButtonLastYrVsBefore, new iiigbc( 0, 0, 3, 1, 0.0, 0.0, iGbcWest,  iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // The two-year button is centered for left-to-right and anchored east otherwise, unlike the
    // rows that use iGbcWest.
    m_iiipanelYearCard.add( m_JRButtonTwoYears, new iiigbc( 0, 2, 1, 1, 0.0, 0.0, componentOrientation ? iiigbc.CENTER : iiigbc.EAST,  iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
    m_iiipanelYearCard.add( m_JRButtonOneYear, new iiigbc( 0, 1, 1, 1, 0.0, 0.0, iGbcWest,  iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
    m_iiipanelYearCard.add( m_jSpinOneYear, new iiigbc( 1, 1, 1, 1, 0.0, 0.0, iiigbc.CENTER, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // This name is the one jRButtonYearly_actionPerformed passes to show.
    m_jPanelCards.add( m_iiipanelYearCard, "iiipanelYearCard" );

    m_jPanelFiscal.add( m_jRBFiscal,  new iiigbc(0, 0, 1, 1, 0.0, 0.0, iGbcWest, iiigbc.NONE, new Insets(0, 5, 0, 0), 18, 0));
    m_jPanelFiscal.add( m_jRBCalendar,  new iiigbc(0, 1, 1, 1, 0.0, 0.0, iGbcWest, iiigbc.NONE, new Insets(0, 5, 0, 0), 0, 0));

    m_iiipanelYearCard.add( m_jSpinTwoYearA, new iiigbc( 1, 2, 1, 1, 0.0, 0.0, iiigbc.CENTER, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
    m_iiipanelYearCard.add( m_jSpinTwoYearB, new iiigbc( 2, 2, 1, 1, 0.0, 0.0, iiigbc.CENTER, iiigbc.NONE, new Insets(0, 5, 0, 0), 0, 0));


    // add all the buttons to the proper groups
    buttonGroupYear.add(m_JRButtonLastYrVsBefore);
    // Each card's options form their own group, so a choice on one card never clears the choice
    // kept on another.
    buttonGroupYear.add(m_JRButtonOneYear);
    buttonGroupYear.add(m_JRButtonTwoYears);


    buttonGroupQuarter.add(m_jRButtonLastQvsQBfr);
    buttonGroupQuarter.add(m_jRButtonLastQvsLstYr);
    buttonGroupQuarter.add(m_jRButtonOneQ);
    buttonGroupQuarter.add(m_jRButtonTwoQ);


    buttonGroupDay.add(m_jRButtonOneDayRng);
    buttonGroupDay.add(m_jRButtonTwoDayRng);


    buttonGroupMonth.add(m_jRButtonLastMoVsMoBfr);
    buttonGroupMonth.add(m_jRButtonLastMovsLstYr);
    buttonGroupMonth.add(m_jRButtonOneMonth);
    buttonGroupMonth.add(m_jRButtonTwoMonths);


    // The four time-resolution buttons form a separate group from the card options.
    buttonGroupYearType.add( m_jRButtonYearly );
    buttonGroupYearType.add( m_jRButtonQuarterly );
    buttonGroupYearType.add( m_jRButtonMonthly );
    buttonGroupYearType.add( m_jRButtonDayRng );

    buttonGroupFiscalYr.add( m_jRBFiscal );
    buttonGroupFiscalYr.add( m_jRBCalendar );

    buttonGroupPaidDates.add( m_jRButtonPaid );
    buttonGroupPaidDates.add( m_jRButtonInvoice );

    // Fixed panel size; the left block holds basis, resolution and cards, the right block the
    // crosstab and year-type panels.
    this.setPreferredSize(new Dimension(670, 175));
    this.setMinimumSize(new Dimension(670, 175));

    // Etched border by default; enableAllObjects removes it for crosstab queries and sets one
    // again otherwise.
    this.setBorder(BorderFactory.createEtchedBorder());

    // this panel sets the entire layout of the dialog. put the sub panels onto this panel.
    this.setLayout(new BorderLayout());

    // Left block: basis row on top, resolution buttons and card area side by side, swapped for
    // right-to-left.
    JPanel jPanelInnerLeft = new JPanel(new BorderLayout());
    jPanelInnerLeft.setAlignmentX(LEFT_ALIGNMENT); // left align
    jPanelInnerLeft.add( iiipanelBase, BorderLayout.NORTH );
    if (componentOrientation) {
      jPanelInnerLeft.add(m_jPanelTimeRes, BorderLayout.WEST);
	  jPanelInnerLeft.add(m_jPanelCards, BorderLayout.EAST);
	} else {
	  jPanelInnerLeft.add(m_jPanelTimeRes, BorderLayout.EAST);
	  jPanelInnerLeft.add(m_jPanelCards, BorderLayout.WEST);
	}

    // Right block: crosstab panel above the year-type panel, aligned to the leading edge.
    JPanel jPanelInnerRight = new JPanel(new BorderLayout());
    jPanelInnerRight.setAlignmentX(componentOrientation ? 0.0F : 1.0f);
    jPanelInnerRight.setMinimumSize(new Dimension(210,110));
    jPanelInnerRight.setPreferredSize(new Dimension(210,110));
    jPanelInnerRight.add( m_jPanelXTab, BorderLayout.NORTH );
    jPanelInnerRight.add( m_jPanelFiscal, BorderLayout.SOUTH );

    // The two blocks swap sides for right-to-left orientation.
    if (componentOrientation) {
      this.add(jPanelInnerLeft, BorderLayout.WEST);
      this.add(jPanelInnerRight, BorderLayout.EAST);
	} else {
      this.add(jPanelInnerLeft, BorderLayout.EAST);
      this.add(jPanelInnerRight, BorderLayout.WEST);
	}

  } // end of jbInit() method


  //========================================================================
  // save the color of a sample swing control when we are either enabled or disabled
  // so that we can then use this code when we need to grey out some objects
  //========================================================================
    private void saveColors() {
      // The enabled color is the label's foreground, read right after jbInit created it and before
      // anything changed it.
      m_ColorEnabled = m_jLabelFrom.getForeground();
      // The disabled color comes from the UIManager key buttonDisabledText, or controlShadow when
      // the look and feel lacks the first; it stays null if neither is defined.
      m_ColorDisabled = UIManager.getDefaults().getColor("buttonDisabledText");
         if (m_ColorDisabled == null) {
            m_ColorDisabled = UIManager.getDefaults().getColor("controlShadow");
        }
    }


    //========================================================================
    // show the proper values as previously saved for each control in the dialog
    //========================================================================
    private void setInitialSettings() {
        // Codes 1 to 4 select yearly, quarterly, monthly or day range; the handler is called
        // directly because setSelected fires no ActionEvent, and the handler is what shows the
        // card and records the code.
        switch (m_StatSavedQuery.get_eTimeResolution()) {
            case 1:
                m_jRButtonYearly.setSelected(true);
                // The handlers never read their event, so null is passed.
                jRButtonYearly_actionPerformed(null);
                enableYearTypeBox(true);
                break;
            case 2:
                m_jRButtonQuarterly.setSelected(true);
                jRButtonQuarterly_actionPerformed(null);
                enableYearTypeBox(true);
                break;
            case 3:
                m_jRButtonMonthly.setSelected(true);
                jRButtonMonthly_actionPerformed(null);
                enableYearTypeBox(false);
                break;
            case 4:
                m_jRButtonDayRng.setSelected(true);
                jRButtonDayRng_actionPerformed(null);
                enableYearTypeBox(false);
                break;
            // Any other code leaves the card and year-type box as they were.
            default: break;
        }

        // Year types 3 and 4 choose one or two years; any other value, including 2, is written
        // back as 1 and shown as last year vs. the year before.
        switch (m_StatSavedQuery.get_eYearType()) {
            case 3:
                m_JRButtonOneYear.setSelected(true);
                break;
            case 4:
                m_JRButtonTwoYears.setSelected(true);
                break;
            default:
                m_StatSavedQuery.set_eYearType(1);
                m_JRButtonLastYrVsBefore.setSelected(true);
                break;
        }

        // Quarter types 2 to 4 map to their buttons; any other value is written back as 1.
        switch (m_StatSavedQuery.get_eQuarterType()) {
            case 2:
                m_jRButtonLastQvsLstYr.setSelected(true);
                break;
            case 3:
                m_jRButtonOneQ.setSelected(true);
                break;
            case 4:
                m_jRButtonTwoQ.setSelected(true);
                break;
            default:
                m_StatSavedQuery.set_eQuarterType(1);
                m_jRButtonLastQvsQBfr.setSelected(true);
                break;
        }

        // Month types 2 to 4 map to their buttons; any other value is written back as 1.
        switch (m_StatSavedQuery.get_eMonthType()) {
            case 2:
                m_jRButtonLastMovsLstYr.setSelected(true);
                break;
            case 3:
                m_jRButtonOneMonth.setSelected(true);
                break;
            case 4:
                m_jRButtonTwoMonths.setSelected(true);
                break;
            default:
                m_StatSavedQuery.set_eMonthType(1);
                m_jRButtonLastMoVsMoBfr.setSelected(true);
                break;
        }

        // Only type 4 (two ranges) is kept; any other saved value is written back as 3 and shows
        // one range.
        switch (m_StatSavedQuery.get_eDayRangeType()) {
            case 4:
                m_jRButtonTwoDayRng.setSelected(true);
                break;
            default:
                m_StatSavedQuery.set_eDayRangeType(3);
                m_jRButtonOneDayRng.setSelected(true);
            break;
        }

        // Defaults come from the server's date, not the local clock used for the spinner bounds.
        Calendar c = datefield.getDateFromServer();
        int iYear = c.get(Calendar.YEAR);

        // A positive saved year is shown as is; 0 or below falls back relative to the server year
        // Y, giving Y-1 for one year and Y-2 and Y-1 for the pair; a value change fires the
        // spinner listener, which writes the shown year back into the query.
        if (m_StatSavedQuery.get_iYear1() > 0) {
            m_jSpinOneYear.setValue(m_StatSavedQuery.get_iYear1());
        } else {
            m_jSpinOneYear.setValue(iYear-1);
        }

        if (m_StatSavedQuery.get_iYear2a() > 0) {
            m_jSpinTwoYearA.setValue(m_StatSavedQuery.get_iYear2a());
        } else {
            m_jSpinTwoYearA.setValue(iYear-2);
        }

        if (m_StatSavedQuery.get_iYear2b() > 0) {
            m_jSpinTwoYearB.setValue(m_StatSavedQuery.get_iYear2b());
        } else {
            m_jSpinTwoYearB.setValue(iYear-1);
        }

        // A saved quarter is used only if non-null, non-empty and free of the text null; otherwise
        // 1Q of the year before the server's year is shown, and either value must exist in the
        // spinner's list.
        if( m_StatSavedQuery.get_sQuarter1() != null &&
            m_StatSavedQuery.get_sQuarter1().length() > 0 &&
            m_StatSavedQuery.get_sQuarter1().indexOf("null") < 0 ) {
                m_jSpinOneQtr.setValue(m_StatSavedQuery.get_sQuarter1());
        } else {
            m_jSpinOneQtr.setValue("1Q" + (Integer) (iYear-1));
        }

        if( m_StatSavedQuery.get_sQuarter2a() != null &&
            m_StatSavedQuery.get_sQuarter2a().length() > 0 &&
            m_StatSavedQuery.get_sQuarter2a().indexOf("null") < 0 ) {
                m_jSpinTwoQtrA.setValue(m_StatSavedQuery.get_sQuarter2a());
        } else {
            m_jSpinTwoQtrA.setValue("1Q" + (Integer) (iYear-1));
        }

        if( m_StatSavedQuery.get_sQuarter2b() != null &&
            m_StatSavedQuery.get_sQuarter2b().length() > 0 &&
            m_StatSavedQuery.get_sQuarter2b().indexOf("null") < 0 ) {
                m_jSpinTwoQtrB.setValue(m_StatSavedQuery.get_sQuarter2b());
        } else {
            m_jSpinTwoQtrB.setValue("1Q" + (Integer) (iYear-1));
        }

        // A string that is non-null and not EMPTY_DATE is parsed from position 0 with m_SQLDate
        // and the field is set from that formatter's calendar rather than the returned Date; this
        // form of parse throws no ParseException; otherwise the server's date is used.
        if (m_StatSavedQuery.get_sDateMonth1() != null && ! m_StatSavedQuery.get_sDateMonth1().equals(EMPTY_DATE)) {
            m_SQLDate.parse(m_StatSavedQuery.get_sDateMonth1(), new ParsePosition(0));
            m_monthFieldOneMonth.setDate(m_SQLDate.getCalendar());
        } else {
            m_monthFieldOneMonth.setDate(datefield.getDateFromServer());
        }

        if (m_StatSavedQuery.get_sDateMonth2a() != null && ! m_StatSavedQuery.get_sDateMonth2a().equals(EMPTY_DATE)) {
            m_SQLDate.parse(m_StatSavedQuery.get_sDateMonth2a(), new ParsePosition(0));
            m_monthFieldTwoMoA.setDate(m_SQLDate.getCalendar());
        } else {
            m_monthFieldTwoMoA.setDate(datefield.getDateFromServer());
        }

        if (m_StatSavedQuery.get_sDateMonth2b() != null && ! m_StatSavedQuery.get_sDateMonth2b().equals(EMPTY_DATE)) {
            m_SQLDate.parse(m_StatSavedQuery.get_sDateMonth2b(), new ParsePosition(0));
            m_monthFieldTwoMoB.setDate(m_SQLDate.getCalendar());
        } else {
            m_monthFieldTwoMoB.setDate(datefield.getDateFromServer());
        }

        // The six day-range fields follow the same parse-or-server-date rule as the month fields.
        if (m_StatSavedQuery.get_sDateDay1Start() != null && ! m_StatSavedQuery.get_sDateDay1Start().equals(EMPTY_DATE)) {
            m_SQLDate.parse(m_StatSavedQuery.get_sDateDay1Start(), new ParsePosition(0));
            m_cdfOneStRng.setDate(m_SQLDate.getCalendar());
        } else {
            m_cdfOneStRng.setDate(datefield.getDateFromServer());
        }

        if (m_StatSavedQuery.get_sDateDay1End() != null && ! m_StatSavedQuery.get_sDateDay1End().equals(EMPTY_DATE)) {
            m_SQLDate.parse(m_StatSavedQuery.get_sDateDay1End(), new ParsePosition(0));
            m_cdfOneEndRng.setDate(m_SQLDate.getCalendar());
        } else {
            m_cdfOneEndRng.setDate(datefield.getDateFromServer());
        }

        if (m_StatSavedQuery.get_sDateDay2aStart() != null && ! m_StatSavedQuery.get_sDateDay2aStart().equals(EMPTY_DATE)) {
            m_SQLDate.parse(m_StatSavedQuery.get_sDateDay2aStart(), new ParsePosition(0));
            m_cdfTwoStRng1.setDate(m_SQLDate.getCalendar());
        } else {
            m_cdfTwoStRng1.setDate(datefield.getDateFromServer());
        }

        if (m_StatSavedQuery.get_sDateDay2aEnd() != null && ! m_StatSavedQuery.get_sDateDay2aEnd().equals(EMPTY_DATE)) {
            m_SQLDate.parse(m_StatSavedQuery.get_sDateDay2aEnd(), new ParsePosition(0));
            m_cdfTwoEndRng1.setDate(m_SQLDate.getCalendar());
        } else {
            m_cdfTwoEndRng1.setDate(datefield.getDateFromServer());
        }

        if (m_StatSavedQuery.get_sDateDay2bStart() != null && ! m_StatSavedQuery.get_sDateDay2bStart().equals(EMPTY_DATE)) {
            m_SQLDate.parse(m_StatSavedQuery.get_sDateDay2bStart(), new ParsePosition(0));
            m_cdfTwoStRng2.setDate(m_SQLDate.getCalendar());
        } else {
            m_cdfTwoStRng2.setDate(datefield.getDateFromServer());
        }

        if (m_StatSavedQuery.get_sDateDay2bEnd() != null && ! m_StatSavedQuery.get_sDateDay2bEnd().equals(EMPTY_DATE)) {
            m_SQLDate.parse(m_StatSavedQuery.get_sDateDay2bEnd(), new ParsePosition(0));
            m_cdfTwoEndRng2.setDate(m_SQLDate.getCalendar());
        } else {
            m_cdfTwoEndRng2.setDate(datefield.getDateFromServer());
        }

        // Year type and basis buttons are set with setSelected, which runs no handler, so the
        // query flags are left as they were.
        if (m_StatSavedQuery.get_bFieldUseFiscalYear()) {
            m_jRBFiscal.setSelected( true );
        } else {
            m_jRBCalendar.setSelected( true );
        }

        if (m_StatSavedQuery.get_bBaseOnPaidDates()) {
            m_jRButtonPaid.setSelected( true );
        } else {
            m_jRButtonInvoice.setSelected( true );
        }

    }


    //========================================================================
    // this method updates the year and quarter data from the spinners
    //========================================================================
    private boolean updateQuarterlyData() {
        // Calls each spinner handler so the query holds the spinners' current values even where no
        // change event fired.
        jSpinOneYearChanged();
        jSpinTwoYearAChanged();
        jSpinTwoYearBChanged();
        jSpinOneQtrChanged();
        jSpinTwoQtrAChanged();
        jSpinTwoQtrBChanged();
        // Always true; updateSavedQueryFromDlg ignores the result.
        return true;
    }


    //========================================================================
    // validate the date field
    //========================================================================
    private boolean validateDateField(AnyDatefield df) {
        // Returns true, after showing a warning dialog over this panel, when the field has no
        // date; false means the field can be formatted.
        if(df.getDate() == null) {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(m_String.getString("Save did not occur, invalid date field entry."));
            mb.showDialog(this);
            return true;
        }
       return false;
    }


    //========================================================================
    // validate the month field
    //========================================================================
    private boolean validateMonthField(AnyDatefield monthField) {
        // Same contract as validateDateField, with a month-specific message.
        if(monthField.getDate() == null) {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(m_String.getString("Save did not occur, invalid Month date field entry."));
            mb.showDialog(this);
            return true;
        }
        return false;
    }


  //========================================================================
  // Control actions for the year and quarter spinners
  //========================================================================
    protected void jSpinOneQtrChanged() {
        // The list model holds the Strings from vQtrs, so the cast matches its entries.
        String sQtr = (String)m_jSpinOneQtr.getValue();
        m_StatSavedQuery.set_sQuarter1( sQtr );
    }


    protected void jSpinOneYearChanged() {
        // The number model was built from int arguments, so its values are Integers.
        int iYear = ((Integer)m_jSpinOneYear.getValue()).intValue();
        m_StatSavedQuery.set_iYear1( iYear );

    }


    protected void jSpinTwoQtrAChanged() {
        String sQtr = (String)m_jSpinTwoQtrA.getValue();
        m_StatSavedQuery.set_sQuarter2a( sQtr );
    }


    protected void jSpinTwoQtrBChanged() {
        String sQtr = (String)m_jSpinTwoQtrB.getValue();
        m_StatSavedQuery.set_sQuarter2b( sQtr );
    }


    protected void jSpinTwoYearAChanged() {
        int iYear = ((Integer)m_jSpinTwoYearA.getValue()).intValue();
        m_StatSavedQuery.set_iYear2a( iYear );
    }


    protected void jSpinTwoYearBChanged() {
        int iYear = ((Integer)m_jSpinTwoYearB.getValue()).intValue();
        m_StatSavedQuery.set_iYear2b( iYear );
    }


  //========================================================================
  // Control action for the day range time resolution radio button
  //========================================================================
    protected void jRButtonDayRng_actionPerformed(ActionEvent e) {
       ( (CardLayout)this.m_jPanelCards.getLayout() ).show( this.m_jPanelCards, "jPanelDayRangeCard" );

       // disable the fiscal/calendar year radio buttons in the Year type panel for day range
       m_jRBFiscal.setEnabled( false );
       m_jRBCalendar.setEnabled( false );
       enableYearTypeBox(false);

       // Day range is resolution code 4, the code setInitialSettings maps back to this handler.
       m_StatSavedQuery.set_eTimeResolution( 4 );
    }


  //========================================================================
  // Control actions for the month compare radio buttons
  //========================================================================

    protected void jRButtonLastMovsLstYr_actionPerformed(ActionEvent e) {
       // Month type 2 is last month vs. the same month last year, matching case 2 in
       // setInitialSettings.
       m_StatSavedQuery.set_eMonthType( 2 );
    }

  //========================================================================
  // Control actions for the quarterly compare radio buttons
  //========================================================================
    protected void jRButtonLastQvsLstYr_actionPerformed(ActionEvent e) {
        // Quarter type 2 is last quarter vs. the same quarter last year.
        m_StatSavedQuery.set_eQuarterType( 2 );
    }


    /**
     * Quarter type 1 is also what setInitialSettings stores for an unknown saved code.
     */
    protected void jRButtonLastQvsQBfr_actionPerformed(ActionEvent e) {
        m_StatSavedQuery.set_eQuarterType( 1 );
    }


  //========================================================================
  // Control actions for the time resolution and compare radio buttons
  //========================================================================
    protected void jRButtonMonthly_actionPerformed(ActionEvent e) {
       ( (CardLayout)this.m_jPanelCards.getLayout() ).show( this.m_jPanelCards, "jPanelMonthCard" );

       // disable the fiscal/calendar year radio buttons in the Year type panel for monthly
       m_jRBFiscal.setEnabled( false );
       m_jRBCalendar.setEnabled( false );
       enableYearTypeBox(false);


       // Monthly is resolution code 3, which keeps the year-type box disabled.
       m_StatSavedQuery.set_eTimeResolution( 3 );
    }


    protected void jRButtonOneDayRng_actionPerformed(ActionEvent e) {
       // Day-range type 3 is also the fallback setInitialSettings stores for anything but 4.
       m_StatSavedQuery.set_eDayRangeType( 3 );
    }


    protected void jRButtonOneQ_actionPerformed(ActionEvent e) {
       // Quarter type 3 tells the query to use the single quarter from m_jSpinOneQtr.
       m_StatSavedQuery.set_eQuarterType( 3 );
    }


    protected void jRButtonQuarterly_actionPerformed(ActionEvent e) {
       ( (CardLayout)this.m_jPanelCards.getLayout() ).show( this.m_jPanelCards, "jPanelQuarterCard" );

       // enable the fiscal/calendar year radio buttons in the Year type panel for quarterly
       m_jRBFiscal.setEnabled( true );
       m_jRBCalendar.setEnabled( true );
       enableYearTypeBox(true);


       // Quarterly is resolution code 2, which enables the year-type box.
       m_StatSavedQuery.set_eTimeResolution( 2 );
    }


    protected void jRButtonTwoDayRng_actionPerformed(ActionEvent e) {
       // Day-range type 4, also set when m_cdfTwoStRng1 gains focus outside the web skin.
       m_StatSavedQuery.set_eDayRangeType( 4 );
    }


    protected void jRButtonTwoQ_actionPerformed(ActionEvent e) {
       // Quarter type 4 pairs the values of m_jSpinTwoQtrA and m_jSpinTwoQtrB.
       m_StatSavedQuery.set_eQuarterType( 4 );
    }


    protected void jRButtonYearly_actionPerformed(ActionEvent e) {
       ( (CardLayout)this.m_jPanelCards.getLayout() ).show( this.m_jPanelCards, "iiipanelYearCard" );

       // enable the fiscal/calendar year radio buttons in the Year type panel for yearly
       m_jRBFiscal.setEnabled( true );
       m_jRBCalendar.setEnabled( true );
       enableYearTypeBox(true);


       // Yearly is resolution code 1, which enables the year-type box.
       m_StatSavedQuery.set_eTimeResolution( 1 );
    }


    /**
     * Calendar clears bFieldUseFiscalYear, and the fiscal handler below sets it.
     */
    protected void m_jRBCalendar_actionPerformed(ActionEvent e) {
       // save the fiscal year flag to the object
       m_StatSavedQuery.set_bFieldUseFiscalYear( false );
    }


    protected void m_jRBFiscal_actionPerformed(ActionEvent e) {
       // save the fiscal year flag to the object
       m_StatSavedQuery.set_bFieldUseFiscalYear( true );
    }


    /**
     * Invoice clears bBaseOnPaidDates, and the paid handler below sets it.
     */
    protected void m_jRButtonInvoice_actionPerformed(ActionEvent e) {
       m_StatSavedQuery.set_bBaseOnPaidDates( false );
    }


    /**
     * Month type 1 is also what setInitialSettings stores for an unknown saved code.
     */
    protected void m_jRButtonLastMoVsMoBfr_actionPerformed(ActionEvent e) {
       m_StatSavedQuery.set_eMonthType( 1 );
    }


    /**
     * Year type 1 is also what setInitialSettings stores for an unknown saved code.
     */
    protected void m_JRButtonLastYrVsBefore_actionPerformed(ActionEvent e) {
       m_StatSavedQuery.set_eYearType( 1 );
    }


    /**
     * Month type 3, also set when the one-month field gains focus outside the web skin.
     */
    protected void m_jRButtonOneMonth_actionPerformed(ActionEvent e) {
       m_StatSavedQuery.set_eMonthType( 3 );
    }


    /**
     * Year type 3 uses the single year from m_jSpinOneYear.
     */
    protected void m_JRButtonOneYear_actionPerformed(ActionEvent e) {
       m_StatSavedQuery.set_eYearType( 3 );
    }


    protected void m_jRButtonPaid_actionPerformed(ActionEvent e) {
       m_StatSavedQuery.set_bBaseOnPaidDates( true );
    }


    /**
     * Month type 4 pairs the dates in m_monthFieldTwoMoA and m_monthFieldTwoMoB.
     */
    protected void m_jRButtonTwoMonths_actionPerformed(ActionEvent e) {
       m_StatSavedQuery.set_eMonthType( 4 );
    }


    /**
     * Year type 4 pairs the values of m_jSpinTwoYearA and m_jSpinTwoYearB.
     */
    protected void m_JRButtonTwoYears_actionPerformed(ActionEvent e) {
       m_StatSavedQuery.set_eYearType( 4 );
    }
} // end of StatOrdersSubPanel class
