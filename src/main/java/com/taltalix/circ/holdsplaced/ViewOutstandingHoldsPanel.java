package com.taltalix.circ.holdsplaced;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.primitives.Ints;
import com.taltalix.AnyDatefield;
import com.taltalix.AnyDatefieldDateOnlyWrapper;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.ILSModel;
import com.taltalix.ModifyOneHoldTask;
import com.taltalix.OptionKey;
import com.taltalix.ProgressDialog;
import com.taltalix.ShowRecord;
import com.taltalix.SierraJLabel;
import com.taltalix.SierraJPanel;
import com.taltalix.SwingWorker;
import com.taltalix.branch.BranchManager;
import com.taltalix.branch.Location;
import com.taltalix.circ.LocationPanel;
import com.taltalix.common.Environment;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.date.DateParser;
import com.taltalix.datefield;
import com.taltalix.enableable;
import com.taltalix.fixcodes;
import com.taltalix.holdutil.HoldCounts;
import com.taltalix.holdutil.HoldId;
import com.taltalix.holdutil.HoldView;
import com.taltalix.holdutil.HoldutilManager;
import com.taltalix.holdutil.LimitCriteria;
import com.taltalix.holdutil.ProgressCounts;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipagingtablemodel;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.iiisplitpane;
import com.taltalix.iiitabbedpane;
import com.taltalix.loginOptions;
import com.taltalix.milcircmainpanel;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.outstdholdsmode;
import com.taltalix.paging.PagingPanel;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.portloca;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.RecordId;
import com.taltalix.resources.MessageKey;
import com.taltalix.security.authfunc;
import com.taltalix.service.message.MessageException;
import com.taltalix.statusbar;
import com.taltalix.tablecontainer;
import com.taltalix.tabpanel;
import com.taltalix.user;
import com.taltalix.util.DateUtil;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * View Outstanding Holds panel
 */
public class ViewOutstandingHoldsPanel extends iiipanel
                                       implements milprintable,
                                                  tablecontainer,
                                                  enableable,
                                                  ListSelectionListener,
                                                  TableModelListener,
                                                  ChangeListener,
                                                  ActionListener,
                                                  popuplistener,
                                                  PopupMenuListener

{
    private static milstring m_String = milstring.getInstance();

    // Actions
    private iiiaction m_ExportActn;
    private iiiaction m_PrintActn;
    private iiiaction m_ClearActn;
    private iiiaction m_RefreshActn;
    private iiiaction m_UpdateActn; // Special "Update" action on Results panel

    private boolean enableChangePickupDate;

    // Results Panel
    private ViewOutstandingHoldsTable<ViewOutstandingHoldsTableModel> m_Table;
    private ViewOutstandingHoldsTableModel m_TableModel;
    private JScrollPane m_ScrollPane;
    private HoldutilManager m_HoldutilManager;
    private String m_HoldReportId;

    // TabbedPane
    private iiitabbedpane m_TabbedPane;

    // Limits Panel
    private SierraJPanel m_LimitsPanel;
    private String m_sCurrentPortlocaName;
    private LocationPanel m_PickupLocationPanel;
    private LocationPanel m_ItemLocationPanel;
    private AnyDatefield m_EndDateFld;
    private AnyDatefield m_StartDateFld;
    private AnyDatefield m_PickupEndDateFld;
    private AnyDatefield m_PickupStartDateFld;

    private JCheckBox m_OnHoldActiveCB;
    private JCheckBox m_FrozenInactiveCB;
    private JCheckBox m_InTransitCB;
    private JCheckBox m_OnHoldshelfCB;

    private JRadioButton m_NoneRadio;
    private JRadioButton m_EligibleForPagingRadio;
    private JRadioButton m_NoActiveItemsRadio;
    private JRadioButton m_OrdersButNoItemsRadio;

    private JButton m_ViewReportBtn;

    // Summary Panel
    private SierraJPanel m_SummaryPanel;
    private SierraJLabel m_HeaderTitle;
    private SierraJLabel m_HeaderDate;
    private SierraJLabel m_OutstandingLabel;
    private SierraJLabel m_OutstandingData;
    private SierraJLabel m_BibLevelLabel;
    private SierraJLabel m_BibLevelData;
    private SierraJLabel m_OnHoldshelfLabel;
    private SierraJLabel m_OnHoldshelfData;
    private SierraJLabel m_ItemLevelLabel;
    private SierraJLabel m_ItemLevelData;
    private SierraJLabel m_VolumeLevelLabel;
    private SierraJLabel m_VolumeLevelData;

    private SierraJPanel m_ResultsPanel;

    private HoldCounts m_HoldCounts;

    private ShowRecordMenuItem m_ShowPatronMenuItem;
    private ShowRecordMenuItem m_ShowItemMenuItem;
    private ShowRecordMenuItem m_ShowVolumeMenuItem;
    private ShowRecordMenuItem m_ShowBibMenuItem;
    private iiimenuitem m_ModifyHoldMenuItem;
    private iiimenuitem m_PrintTableMenuItem;
    private iiimenuitem changePickupDateMenuItem;

    protected iiipopupmenu m_PopupMenu;

    // onHoldshelfStatuses - Set containing the status values identified as "onHoldshelf".
    // Only bib, item, and volume status values are added
    private final Set<String> onHoldshelfStatuses;

    private boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();
    private Boolean hasVolumeRecords = null;

    private boolean m_bPacked;

    public final static String CLOSE = "VIEWOUTSTANDINGHOLDS_CLOSE";
    public final static String REFRESH = "VIEWOUTSTANDINGHOLDS_REFRESH";

    public final static String LIMITS_TAB_NAME = "Limit";
    public final static String RESULTS_TABL_NAME = "Results";

    private final static String NOT_AUTHORIZED = "User is not authorized to perform this action!";
    private final static String NOT_AUTHORIZED_TITLE = "Authorization";

    private static final Supplier<DateParser> defaultDateParserSupplier = Suppliers.memoize(new Supplier<DateParser>() {
        @Override
        public DateParser get() {
            return new DateParser();
        }
    });
    private static Supplier<DateParser> dateParserSupplier = defaultDateParserSupplier;
    
    private ProgressDialog progress;

    /**
     * Default constructor
     */
    public ViewOutstandingHoldsPanel() {
        super(new BorderLayout());
        m_sPanelName = "ViewOutstandingHoldsPanel";
        m_HoldutilManager = BeanLoader.getHoldutilManager();
        onHoldshelfStatuses = getOnHoldshelfStatuses();
    }

    private void setEnabledToolbarActions()
    {
        boolean enabled = m_TabbedPane.getSelectedTab().equals(tabpanel.VIEW_OUTSTD_HOLDS_RESULTS) &&
                          m_HoldReportId != null;
        m_ExportActn.setEnabled(enabled);
        m_PrintActn.setEnabled(enabled);
        m_ClearActn.setEnabled(enabled);
        m_RefreshActn.setEnabled(enabled);
    }

    private SierraJPanel padPanel(JComponent comp)
    {
        SierraJPanel sjp = new SierraJPanel();
        sjp.setBorder(new EmptyBorder(1,1,1,1));
        sjp.add(comp);
        return sjp;
    }

    private void setupLimitsPanel()
    {
        if (m_LimitsPanel == null) {

            Date oldestHoldDate = m_HoldutilManager.oldestHoldPlacedDate();
            portloca portLoca = new portloca(milcircmainpanel.getMilcircProto());
            m_sCurrentPortlocaName = portLoca.getDesc();

            boolean topLevelIsFrame = getTopLevelDialog() == null;

            m_PickupLocationPanel = new LocationPanel(m_sCurrentPortlocaName, 0, true, topLevelIsFrame, null);
            m_PickupLocationPanel.setBorderText(new MessageKey("Pickup Location:"));
            if (AppContext.isWebSkin()) {
                m_PickupLocationPanel.setPreferredWidth(300);
            }
            m_PickupLocationPanel.pack();

            m_ItemLocationPanel = new LocationPanel(m_sCurrentPortlocaName, 0, true, topLevelIsFrame, null);
            m_ItemLocationPanel.setBorderText(new MessageKey("Item Location:"));
            if (AppContext.isWebSkin()) {
                m_ItemLocationPanel.setPreferredWidth(300);
            }
            m_ItemLocationPanel.pack();

            Calendar today = datefield.getDateFromServer();

            m_StartDateFld = datefield.getInstance();
            if (AppContext.isWebSkin()) {
                widen(m_StartDateFld.asComponent(), 1.25);
            }
            if (oldestHoldDate != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(oldestHoldDate);
                m_StartDateFld.setDate(c);
            }
            else {
                m_StartDateFld.setDate(today);
            }
            m_StartDateFld.addChangeListener(this);

            m_EndDateFld = datefield.getInstance();
            if (AppContext.isWebSkin()) {
                widen(m_EndDateFld.asComponent(), 1.25);
            }
            m_EndDateFld.setDate(today);
            m_EndDateFld.addChangeListener(this);

            JLabel startDateLabel = computil.getJLabelFor("Holds placed between", m_StartDateFld.asComponent());
            startDateLabel.setBorder(new EmptyBorder(2,0,0,03));
            JLabel endDateLabel = computil.getJLabelFor("and", m_EndDateFld.asComponent());
            endDateLabel.setBorder(new EmptyBorder(2,02,0,03));

            m_PickupStartDateFld = datefield.getInstance();
            if (AppContext.isWebSkin()) {
                widen(m_PickupStartDateFld.asComponent(), 1.25);
            }
            m_PickupStartDateFld.addChangeListener(this);

            m_PickupEndDateFld = datefield.getInstance();
            if (AppContext.isWebSkin()) {
                widen(m_PickupEndDateFld.asComponent(), 1.25);
            }
            m_PickupEndDateFld.addChangeListener(this);

            JLabel pickupStartDateLabel = computil.getJLabelFor("Pickup date between", m_PickupStartDateFld.asComponent());
            pickupStartDateLabel.setBorder(new EmptyBorder(2,0,0,03));
            JLabel pickupEndDateLabel = computil.getJLabelFor("and", m_PickupEndDateFld.asComponent());
            pickupEndDateLabel.setBorder(new EmptyBorder(2,02,0,03));

            SierraJPanel rangePanel = new SierraJPanel(new GridBagLayout());
            rangePanel.setBorder(new EmptyBorder(5,5,5,5));
            rangePanel.add(startDateLabel,                   new iiigbc(0, 0, 4, 1, 1.0, 0.0, 10, 2));
            rangePanel.add(padPanel(m_StartDateFld.asComponent()), new iiigbc(4, 0, 3, 1, 1.0, 0.0, 10, 2));
            rangePanel.add(endDateLabel,                     new iiigbc(7, 0, 1, 1, 1.0, 0.0, 10, 2));
            rangePanel.add(padPanel(m_EndDateFld.asComponent()),   new iiigbc(8, 0, 3, 1, 1.0, 0.0, 10, 2));

            rangePanel.add(pickupStartDateLabel,                   new iiigbc(0, 1, 4, 1, 1.0, 0.0, 10, 2));
            rangePanel.add(padPanel(m_PickupStartDateFld.asComponent()), new iiigbc(4, 1, 3, 1, 1.0, 0.0, 10, 2));
            rangePanel.add(pickupEndDateLabel,                     new iiigbc(7, 1, 1, 1, 1.0, 0.0, 10, 2));
            rangePanel.add(padPanel(m_PickupEndDateFld.asComponent()),   new iiigbc(8, 1, 3, 1, 1.0, 0.0, 10, 2));

            JLabel holdStatusLabel = computil.getJLabel("Hold Status:");
            m_OnHoldActiveCB = computil.getJCheckbox("On Hold");
            m_OnHoldActiveCB.setSelected(true);
            m_FrozenInactiveCB = computil.getJCheckbox("Frozen/Inactive");
            m_FrozenInactiveCB.setSelected(true);
            m_InTransitCB = computil.getJCheckbox("In Transit");
            m_InTransitCB.setSelected(true);
            m_OnHoldshelfCB = computil.getJCheckbox("On Holdshelf");
            m_OnHoldshelfCB.setSelected(true);

            Box leftBox = Box.createVerticalBox();
            leftBox.add(holdStatusLabel);
            //spacing
            leftBox.add(Box.createVerticalGlue());
            leftBox.add(m_OnHoldActiveCB);
            //spacing
            leftBox.add(Box.createVerticalGlue());
            leftBox.add(m_FrozenInactiveCB);
            //spacing
            leftBox.add(Box.createVerticalGlue());
            leftBox.add(m_InTransitCB);
            //spacing
            leftBox.add(Box.createVerticalGlue());
            leftBox.add(m_OnHoldshelfCB);
            leftBox.setBorder(new EmptyBorder(5,5,5,25));

            JLabel specialLimitsLabel = computil.getJLabel("Special Limits:");
            m_NoneRadio = computil.getJRadioButton("None");
            m_EligibleForPagingRadio = computil.getJRadioButton("Eligible for paging");
            m_NoActiveItemsRadio = computil.getJRadioButton("No active items or orders");
            m_OrdersButNoItemsRadio = computil.getJRadioButton("Orders but no items");

            ButtonGroup bGrp = new ButtonGroup();
            bGrp.add(m_NoneRadio);
            bGrp.add(m_EligibleForPagingRadio);
            bGrp.add(m_NoActiveItemsRadio);
            bGrp.add(m_OrdersButNoItemsRadio);

            m_NoneRadio.setSelected(true);
            m_NoneRadio.addActionListener(this);
            m_EligibleForPagingRadio.addActionListener(this);
            m_NoActiveItemsRadio.addActionListener(this);
            m_OrdersButNoItemsRadio.addActionListener(this);

            Box rightBox = Box.createVerticalBox();
            rightBox.add(specialLimitsLabel);
            //spacing
            rightBox.add(Box.createVerticalGlue());
            rightBox.add(m_NoneRadio);
            //spacing
            rightBox.add(Box.createVerticalGlue());
            rightBox.add(m_EligibleForPagingRadio);
            //spacing
            rightBox.add(Box.createVerticalGlue());
            rightBox.add(m_NoActiveItemsRadio);
            //spacing
            rightBox.add(Box.createVerticalGlue());
            rightBox.add(m_OrdersButNoItemsRadio);
            rightBox.setBorder(new EmptyBorder(5,5,5,25));

            Box locBox = Box.createVerticalBox();
            locBox.add(m_PickupLocationPanel);
            //spacing
            locBox.add(Box.createVerticalGlue());
            locBox.add(m_ItemLocationPanel);

            m_ViewReportBtn = computil.getJButton("View Outstanding Holds", 2.0);
            m_ViewReportBtn.addActionListener(this);
            SierraJPanel buttonPanel = new SierraJPanel();
            buttonPanel.setBorder(new EmptyBorder(25,5,5,5));
            buttonPanel.add(m_ViewReportBtn);

            SierraJPanel gb = new SierraJPanel(new GridBagLayout());

            gb.add(rangePanel,   new iiigbc(0, 0, 5, 2, 1.0, 0.0, 10, 1));

            gb.add(leftBox,   new iiigbc(0, 2, 2, 5, 1.0, 0.0, 10, 2)); // hold status
            gb.add(rightBox, new iiigbc(2, 2, 2, 5, 1.0, 0.0, 10, 2)); // special limits
            gb.add(locBox,    new iiigbc(5, 0, 3, 8, 1.0, 0.0, 10, -1));

            gb.add(buttonPanel, new iiigbc(0, 9, 6, 1, 10, 0));

            m_LimitsPanel = new SierraJPanel();
            m_LimitsPanel.setAlignmentY(0.0f);
            m_LimitsPanel.add(gb);
        }
    }

    private void widen(JComponent comp, double factor)
    {
        Dimension d = comp.getPreferredSize();
        d.height = (int)(d.height * factor);
        comp.setPreferredSize(d);
    }

    protected boolean hasVolumeRecords()
    {
        if(hasVolumeRecords != null) {
            return hasVolumeRecords;
        }
        if(m_bIsDCB) {
            hasVolumeRecords = false;
        }
        else {
            hasVolumeRecords = EOFactory.getEOBoolean("has_volume_records", false);
        }
        return hasVolumeRecords;
    }

    private String getBlankDateString()
    {
        return defaultDateParserSupplier.get().getBlankDateDisp();
    }

    /**
     * Returns the blank date display if the AnyDatefield is null or contains no date, otherwise returns the actual date
     * in the max length display representation (ex "12/21/2010").
     *
     * @param df the AnyDatefield to stringify
     * @return String - the representation of the date
     */
    private String getDateString(AnyDatefield df)
    {
        if (df == null || df.isDateBlank()) {
            return getBlankDateString();
        }
        return datefield.format(df.getText(), false);
    }

    /**
     * Updates the contents of the Summary Panel with the new results.
     * Does nothing if the summary panel has not been built.
     */
    private void updateSummaryPanel()
    {
        if (m_SummaryPanel == null) return;
        m_HeaderTitle.setText(m_String.format("Outstanding Holds Placed Between %0 and %1", getDateString(m_StartDateFld), getDateString(m_EndDateFld)));
        m_HeaderDate.setText(getTodaysDate());

        m_OutstandingData.setText(Integer.toString(m_HoldCounts.total()));
        m_OnHoldshelfData.setText(Integer.toString(m_HoldCounts.onHoldshelf()));
        m_BibLevelData.setText(Integer.toString(m_HoldCounts.bibs()));
        if (hasVolumeRecords()) {
            m_VolumeLevelData.setText(Integer.toString(m_HoldCounts.volumes()));
        }
        m_ItemLevelData.setText(Integer.toString(m_HoldCounts.items()));
    }

    /**
     * Resets the contents of the Summary Panel to the template form.
     * Does nothing if the summary panel has not been built
     */
    private void resetSummaryPanel()
    {
        if (m_SummaryPanel == null) return;
        m_HeaderTitle.setText(m_String.format("Outstanding Holds Placed Between %0 and %1", getBlankDateString(), getBlankDateString()));
        m_HeaderDate.setText(" ");

        m_OutstandingData.setText("0");
        m_OnHoldshelfData.setText("0");
        m_BibLevelData.setText("0");
        if (hasVolumeRecords()) {
            m_VolumeLevelData.setText("0");
        }
        m_ItemLevelData.setText("0");
    }

    /**
     * setupSummaryPanel method
     */
    private void setupSummaryPanel()
    {
        if (m_SummaryPanel == null) {
            Font font = new Font("dialog", Font.BOLD, 12);
            m_SummaryPanel = new SierraJPanel(new BorderLayout());
            m_SummaryPanel.setBackground(UIManager.getColor("TextArea.background"));

            m_HeaderTitle = new SierraJLabel();
            m_HeaderTitle.setHorizontalAlignment(SwingConstants.CENTER);
            m_HeaderTitle.setFont(font);
            m_HeaderDate = new SierraJLabel();
            m_HeaderDate.setHorizontalAlignment(SwingConstants.CENTER);
            m_HeaderDate.setFont(font);

            Box pBox = Box.createVerticalBox();

            Box hBox = Box.createHorizontalBox();
            Box box = Box.createHorizontalBox();
            box.add(m_HeaderTitle);
            hBox.add(Box.createHorizontalGlue());
            hBox.add(box);
            hBox.add(Box.createHorizontalGlue());
            pBox.add(hBox);

            hBox = Box.createHorizontalBox();
            hBox.add(Box.createHorizontalGlue());
            hBox.add(m_HeaderDate);
            hBox.add(Box.createHorizontalGlue());
            pBox.add(Box.createVerticalGlue());
            pBox.add(hBox);

            m_OutstandingLabel = new SierraJLabel(m_String.getString("OUTSTANDING") + ":");
            m_OutstandingLabel.setFont(font);
            m_OutstandingData = new SierraJLabel();
            m_OutstandingData.setFont(font);

            m_OnHoldshelfLabel = new SierraJLabel(m_String.getString("ON HOLDSHELF") + ":");
            m_OnHoldshelfLabel.setFont(font);
            m_OnHoldshelfData = new SierraJLabel();
            m_OnHoldshelfData.setFont(font);

            hBox = Box.createHorizontalBox();

            if (computil.getDefaultComponentOrientation().isLeftToRight()) {
                hBox.setComponentOrientation(computil.getDefaultComponentOrientation());
            }
            else {
                hBox.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            }

            box = Box.createHorizontalBox();
            box.add(m_OutstandingLabel);
            box.add(Box.createHorizontalStrut(10));
            box.add(m_OutstandingData);
            box.add(Box.createHorizontalStrut(50));
            box.add(m_OnHoldshelfLabel);
            box.add(Box.createHorizontalStrut(10));
            box.add(m_OnHoldshelfData);
            hBox.add(Box.createHorizontalGlue());
            hBox.add(box);
            hBox.add(Box.createHorizontalGlue());
            pBox.add(Box.createVerticalGlue());
            pBox.add(hBox);

            m_BibLevelLabel = new SierraJLabel(m_String.getString("BIB LEVEL") + ":");
            m_BibLevelLabel.setFont(font);
            m_BibLevelData = new SierraJLabel();
            m_BibLevelData.setFont(font);

            m_VolumeLevelLabel = new SierraJLabel(m_String.getString("VOLUME LEVEL") + ":");
            m_VolumeLevelLabel.setFont(font);
            m_VolumeLevelData = new SierraJLabel();
            m_VolumeLevelData.setFont(font);

            m_ItemLevelLabel = new SierraJLabel(m_String.getString("ITEM LEVEL") + ":");
            m_ItemLevelLabel.setFont(font);
            m_ItemLevelData = new SierraJLabel();
            m_ItemLevelData.setFont(font);

            hBox = Box.createHorizontalBox();

            if (computil.getDefaultComponentOrientation().isLeftToRight()) {
                hBox.setComponentOrientation(computil.getDefaultComponentOrientation());
            }
            else {
                hBox.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            }

            box = Box.createHorizontalBox();
            box.add(m_BibLevelLabel);
            box.add(Box.createHorizontalStrut(10));
            box.add(m_BibLevelData);
            if (hasVolumeRecords()) {
                box.add(Box.createHorizontalStrut(50));
                box.add(m_VolumeLevelLabel);
                box.add(Box.createHorizontalStrut(10));
                box.add(m_VolumeLevelData);
            }
            box.add(Box.createHorizontalStrut(50));
            box.add(m_ItemLevelLabel);
            box.add(Box.createHorizontalStrut(10));
            box.add(m_ItemLevelData);
            hBox.add(Box.createHorizontalGlue());
            hBox.add(box);
            hBox.add(Box.createHorizontalGlue());
            pBox.add(Box.createVerticalGlue());
            pBox.add(hBox);

            m_SummaryPanel.add(pBox, BorderLayout.NORTH);
        }
        resetSummaryPanel();
    }

    /**
     * setupResultsTable
     */
    private void setupResultsTable()
    {
        setupSummaryPanel();

        if (outstdholdsmode.manageHolds()) {
            m_Table = new ViewOutstandingHoldsTable<ViewOutstandingHoldsTableModel>(new ViewOutstandingHoldsTableModel()) {
                public String getUIClassID() {
                    return "IIIBasicTableUI";
                }
            };
        }
        else {
            m_Table = new ViewOutstandingHoldsTable<ViewOutstandingHoldsTableModel>(new ViewOutstandingHoldsTableModel());
        }
        m_TableModel = m_Table.getModel();
        m_TableModel.addTableModelListener(this);
        m_Table.getSelectionModel().addListSelectionListener(this);

        // listen for column pickerselection changes to enable/disable the Update button
        m_Table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {
                setEnabledUpdateActn();
            }
            public void columnRemoved(TableColumnModelEvent e) {
                setEnabledUpdateActn();
            }
            public void columnMoved(TableColumnModelEvent e) {}
            public void columnMarginChanged(ChangeEvent e) {}
            public void columnSelectionChanged(ListSelectionEvent e) {}
        });

        JPanel bottomPanel = new JPanel(new BorderLayout());
        m_ScrollPane = new JScrollPane(m_Table);
        bottomPanel.add(m_ScrollPane, BorderLayout.CENTER);
        // paging panel is used on the web
        if (AppContext.isWebSkin()) {
            PagingPanel pagingPanel = new PagingPanel(m_TableModel);
            bottomPanel.add(pagingPanel, BorderLayout.SOUTH);
        }
        iiisplitpane splitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, false, m_SummaryPanel, bottomPanel);
        splitPane.setOneTouchExpandable(false);
        splitPane.setResizeWeight(0.1);

        m_ResultsPanel = new SierraJPanel(new BorderLayout());
        m_ResultsPanel.add(splitPane, BorderLayout.CENTER);
        splitPane.resetToPreferredSizes();
    }

    /**
     * @see com.taltalix.iiipanel#pack
     */
    public void pack()
    {
        if (m_bPacked) {
            return;
        }
        m_bPacked = true;

        setupLimitsPanel();
        setupResultsTable();

        m_TabbedPane = new iiitabbedpane();

        // Default Tab (Limits Tab)
        tabpanel limitsTab = new tabpanel () {

            public boolean enter()
            {
                return true;
            }

            public boolean exit()
            {
                return true;
            }

            public Name getTabName()
            {
                return tabpanel.VIEW_OUTSTD_HOLDS_LIMITS;
            }
        };

        // Add default "Limits" tab 
        limitsTab.setLayout(new BorderLayout());
        limitsTab.add(m_LimitsPanel, BorderLayout.NORTH);
        m_TabbedPane.addTab(m_String.getString("Limits"), limitsTab);

        // Add default search result table 
        tabpanel resultsTab = new tabpanel () {

            public boolean enter()
            {
                return true;
            }

            public boolean exit()
            {
                return true;
            }

            public Name getTabName()
            {
                return tabpanel.VIEW_OUTSTD_HOLDS_RESULTS;
            }
        };

        resultsTab.setLayout(new BorderLayout());
        resultsTab.add(m_ResultsPanel, BorderLayout.CENTER);
        m_TabbedPane.addTab(m_String.getString("Results"), resultsTab);

        // Add tabbed pane
        m_TabbedPane.setSelectedTab(tabpanel.VIEW_OUTSTD_HOLDS_LIMITS);
        m_TabbedPane.addChangeListener(this);

        setLayout(new BorderLayout());
        this.add(m_TabbedPane, BorderLayout.CENTER);

        // initialize the popup menu
        initializePopupMenu();
    }

    /**
     * @see com.taltalix.iiipanel#setupActions
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        milcircmainpanel app = (milcircmainpanel) getMainPanel();

        /* EXPORT */
        if (m_ExportActn == null) {
            m_ExportActn = new iiiaction("Export", new MessageKey("&Export"), new MessageKey("Export"), "export.png")
            {
                public void actionPerformed(ActionEvent e)
                {
                    exportTable();
                }
            };
            m_ExportActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
        }
        actionMgr.add(iiiactionmanager.FILE_MENU, m_ExportActn, true);
        m_ExportActn.setEnabled(false);

        if (m_UpdateActn == null) {
            m_UpdateActn = new iiiaction("UpdateHolds", new MessageKey("&Update"), new MessageKey("Update"), "update_requests.png") {
                public void actionPerformed(ActionEvent e)
                {
                    updateHolds();
                }
            };
            m_UpdateActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
        }
        actionMgr.add(iiiactionmanager.FILE_MENU, m_UpdateActn, true);
        m_UpdateActn.setEnabled(false);

        if (m_RefreshActn == null) {
            m_RefreshActn = new iiiaction(REFRESH, new MessageKey("&Refresh"), new MessageKey("Refresh"), "refresh.png")
            {
                public void actionPerformed(ActionEvent e)
                {
                    loadTable();
                }
            };
        }
        actionMgr.add(iiiactionmanager.FILE_MENU, m_RefreshActn, true);
        m_RefreshActn.setEnabled(false);

        /* PRINT */
        if (m_PrintActn == null) {
            m_PrintActn = new iiiaction("PrintTable", new MessageKey("&Print Report (Standard Printer)"), iiiaction.PRINT_NO_MNEMONIC, new MessageKey("Print Report (Standard Printer)"), "print.png")
            {
                public void actionPerformed(ActionEvent e)
                {
                    printTable();
                }
            };
            m_PrintActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        }
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
        m_PrintActn.setEnabled(false);

        /* CLOSE */
        if (m_ClearActn == null) {
            m_ClearActn = new iiiaction(CLOSE, iiiaction.CLOSE, iiiaction.CLOSE_NO_MNEMONIC, "close_file.png")
            {
                public void actionPerformed(ActionEvent e)
                {                
                    ViewOutstandingHoldsPanel.this.clear();
                }
            };
            m_ClearActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK));
        }
        actionMgr.add(iiiactionmanager.FILE_MENU, m_ClearActn, true);
        m_ClearActn.setEnabled(false);
    }

    /**
     * @see com.taltalix.iiipanel#removeActions
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        if (m_ExportActn != null) {
            actionMgr.remove(m_ExportActn);
        }
        if (m_PrintActn != null) {
            actionMgr.remove(m_PrintActn);
        }
        if (m_ClearActn != null) {
            actionMgr.remove(m_ClearActn);
        }
        if (m_RefreshActn != null) {
            actionMgr.remove(m_RefreshActn);
        }
        if (m_UpdateActn != null) {
            actionMgr.remove(m_UpdateActn);
        }
    }

    /**
     * @see com.taltalix.iiipanel#requestFocus
     */
    public void requestFocus()
    {
        if (m_LimitsPanel.isVisible()) {
            m_StartDateFld.asComponent().requestFocus();
        }
        else {
            m_Table.requestFocus();
        }
    }

    public void clear()
    {
    	clearTable();
    	clearStatusBar();
        m_TabbedPane.setSelectedTab(tabpanel.VIEW_OUTSTD_HOLDS_LIMITS);
    }

    public void clearStatusBar()
    {
        statusbar.getStatusBar(this).clearAll();
    }

    public String getTodaysDate()
    {
        // Creates a translated version of today's date.
        // Example:  Wednesday December 08 10:46AM
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEEEEEEEEEEEEEEEEEE MMMMMMMMMMMMMMMMMMM dd hh:mma");
        String[] sSA = sdf.format(d).split(" ");
        return (m_String.getString(sSA[0]) + " " + m_String.getString(sSA[1]) + " " + sSA[2] + " " + sSA[3]);
    }

    public LimitCriteria getLimits()
    {
        // ---------------------------------------------------------------------
        // PICKUP LOCATION
        // ---------------------------------------------------------------------
        String rawPickupProtoStr = m_PickupLocationPanel.getProtoString();
        String pickupProtoStr =
            rawPickupProtoStr.equals("current") ? m_PickupLocationPanel.getPortloca() + ":served" : rawPickupProtoStr;

        // ---------------------------------------------------------------------
        // ITEM LOCATION
        // ---------------------------------------------------------------------
        String rawItemProtoStr = m_ItemLocationPanel.getProtoString();
        String itemProtoStr =
            rawItemProtoStr.equals("current") ? m_ItemLocationPanel.getPortloca() + ":served" : rawItemProtoStr;

        // ---------------------------------------------------------------------
        // LIMIT CRITERIA
        // ---------------------------------------------------------------------
        LimitCriteria.Builder b = LimitCriteria.builder();
        b.withStartDate(m_StartDateFld.getDate() == null ? null : m_StartDateFld.getDate().getTime()).
          withEndDate(m_EndDateFld.getDate() == null ? null : m_EndDateFld.getDate().getTime()).
          withHoldStatusOnHold(m_OnHoldActiveCB.isSelected()).
          withHoldStatusFrozen(m_FrozenInactiveCB.isSelected()).
          withHoldStatusInTransit(m_InTransitCB.isSelected()).
          withHoldStatusOnHoldshelf(m_OnHoldshelfCB.isSelected()).
          withPickupLocationProtoString(pickupProtoStr).
          withItemLocationProtoString(itemProtoStr).
          withIncludeVolumes(hasVolumeRecords()).
          withPickupStartDate(m_PickupStartDateFld.getDate() == null ? null : m_PickupStartDateFld.getDate().getTime()).
          withPickupEndDate(m_PickupEndDateFld.getDate() == null ? null : m_PickupEndDateFld.getDate().getTime());

        // special limits
        if (m_EligibleForPagingRadio.isSelected()) {
            b.withSpecialLimitEligibleForPaging(true);
        }
        else if (m_NoActiveItemsRadio.isSelected()) {
            b.withSpecialLimitNoActiveItemsOrOrders(true);
        }
        else if (m_OrdersButNoItemsRadio.isSelected()) {
            b.withSpecialLimitOrderButNoItems(true);
        }
        return b.build();
    }

    protected void updateHolds()
    {
        if (enableChangePickupDate) {
            changePickupDate(); // change hold pickup date
        }
    }

    /**
     * Shows the result of the Change Pickup Date operation when it completes
     * 
     * @param updated Count of holds updated
     * @param selected Count of holds selected
     * @param errorOccurred Whether an error occurred
     */
    protected void showChangePickupDateResults(final int updated, final int selected, final boolean errorOccurred)
    {
        SwingUtilities.invokeLater(() -> {
            // Display an error message if errorOccurred
            if (errorOccurred) {
                milmsgbox.doWarning(
                        ViewOutstandingHoldsPanel.this,
                        milmsgbox.Titles.ERROR,
                        m_String.getString("An error occurred performing updates.  Please contact Innovative."));
            }
            else {
                milmsgbox dialog = new milmsgbox(new MessageKey("Change Pickup Dates Results"), milmsgbox.PLAIN_DIALOG);

                String i18nText = m_String.format("%0 of %1 selected holds were updated.", updated, selected);
                JLabel msgLabel = computil.getJLabelNoI18N(i18nText);

                dialog.addObjElement(msgLabel);
                JButton ok = dialog.addOptButton(milmsgbox.Buttons.OK);
                dialog.setInitFocusElement(ok);
                dialog.showDialog(ViewOutstandingHoldsPanel.this);
            }
        });
    }

    protected void changePickupDate()
    {
        Calendar today = datefield.getDateFromServer();

        AnyDatefield df = AnyDatefieldDateOnlyWrapper.wrap(datefield.getInstance());
        if (AppContext.isWebSkin()) {
            widen(df.asComponent(), 1.25);
        }

        int selectedCnt = m_Table.getSelectedRowCount();
        String i18nText = null;
        if (selectedCnt > 1) {
            i18nText = m_String.format("Update the selected holds (%0)", selectedCnt);
        }
        else {
            i18nText = m_String.getString("Update the selected hold");
        }
        JLabel msgLabel = computil.getJLabelNoI18N(i18nText);
        JLabel label = computil.getJLabelFor("New Pickup Date", df.asComponent());

        SierraJPanel sjp = new SierraJPanel(new GridBagLayout());
        sjp.setBorder(new EmptyBorder(5, 5, 5, 5));
        sjp.add(msgLabel, new iiigbc(0, 0, 2, 1, 1.0, 0.0, 10, 2));
        sjp.add(label, new iiigbc(0, 1, 1, 1, 1.0, 0.0, 10, 2));
        sjp.add(padPanel(df.asComponent()), new iiigbc(1, 1, 1, 1, 1.0, 0.0, 10, 2));

        milmsgbox dialog = new milmsgbox(new MessageKey("Change Pickup Dates"), milmsgbox.PLAIN_DIALOG);
        dialog.addObjElement(sjp);
        JButton ok = dialog.addOptButton(milmsgbox.Buttons.OK);
        ok.setEnabled(false);
        df.addDateChangedActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                ok.setEnabled((df.getDate() != null && !df.isDateBlank()) && (datefield.compareCalendars(df.getDate(), today) > 0));
            }
        });
        dialog.addOptButton(milmsgbox.Buttons.CANCEL);
        dialog.setInitFocusElement(sjp);

        if (!milmsgbox.OK_INT.equals(dialog.showDialog(ViewOutstandingHoldsPanel.this))) {
            return;
        }

        // Show a status dialog using the progress bar to indicate that something is happening...
        FontMetrics fm = this.getFontMetrics(this.getFont());

        String sTitle = "Updating Pickup Dates";
        int widest = fm.stringWidth(m_String.getString(sTitle));
        progress = ProgressDialog.forWindow(SwingUtilities.getWindowAncestor(this), sTitle);
        progress.setPreferredSize(new Dimension(widest * 2, fm.getHeight() * 6));

        // Create the task in order to use retrieve information afterwards
        UpdateHoldsTask task = new UpdateHoldsTask(df.getDate().getTime(), m_HoldutilManager::changePickupDate);
        progress.setTask(task);
        progress.pack();

        // Go!
        progress.getValue();

        // Display results
        showChangePickupDateResults(task.holdsUpdatedCount(), task.getModel().getMaximum(), task.errorOccurred());
    }

    protected void setEnabledUpdateActn()
    {
        // enable if PickupDate column selected && in onHoldshelfStatuses && pickupDate != null 
        int[] rows = m_Table.getSelectedRows();
        user theUser = user.getCurrentUser();
        boolean bEnabled = (m_Table.isPickupDateColumnVisible() && rows.length > 0 && theUser.hasAuthorization(788));
        for (int i = 0; bEnabled && i < rows.length; i++) {
            Object obj = m_TableModel.getRowAt(rows[i]);
            if (obj != null && (obj instanceof HoldView)) {
                final HoldView hv = (HoldView)obj;
                if (!onHoldshelfStatuses.contains(hv.status()) || hv.pickupDate() == null) {
                    bEnabled = false;
                }
            }
        }
        enableChangePickupDate = bEnabled;
        m_UpdateActn.setEnabled(enableChangePickupDate);
    }

    // Menu code - used to display the popup menu and any logic required to handle interactions with the GUI (selecting a menu item, etc)
    /*
     * initialiazePopupMenu and addItemstoPopupMenu initialize and add the various menu items to the popup menu
     */
    private void initializePopupMenu()
    {
        m_PopupMenu = new iiipopupmenu();
        m_PopupMenu.addPopupComponent(m_Table);
        m_PopupMenu.addPopupListener(this);

        m_ShowPatronMenuItem = new ShowRecordMenuItem(RecordType.PATRON, popupevent.VIEW_PATRON, new MessageKey("View Patron"), new MessageKey("Edit Patron"));
        m_ShowItemMenuItem = new ShowRecordMenuItem(RecordType.ITEM, popupevent.VIEW_ITEM, new MessageKey("View Item"), new MessageKey("Edit Item"));
        m_ShowBibMenuItem = new ShowRecordMenuItem(RecordType.BIB, popupevent.VIEW_BIB, new MessageKey("View Bib"), new MessageKey("Edit Bib"));
        if (VolumeRecord.isAvailable()) {
	        m_ShowVolumeMenuItem = new ShowRecordMenuItem(RecordType.VOLUME, 72, new MessageKey("View Volume"), new MessageKey("Edit Volume"));
        }
        m_ModifyHoldMenuItem = new iiimenuitem(m_String.getString("Modify Hold"), popupevent.MODIFY_HOLD);
        m_PrintTableMenuItem = new iiimenuitem(m_String.getString("Print Report (" + milprinter.getStandardPrinter().getDescription() + ")"), popupevent.PRINT_TABLE);
        m_PopupMenu.addPopupMenuListener(this);
        addItemsToPopupMenu();
    }

    private void addItemsToPopupMenu()
    {
        if (m_PopupMenu == null) {
            initializePopupMenu();
        }
        m_ShowPatronMenuItem.addTo(m_PopupMenu);
        m_ShowItemMenuItem.addTo(m_PopupMenu);
        if (m_ShowVolumeMenuItem != null) {
            m_ShowVolumeMenuItem.addTo(m_PopupMenu);
        }
        m_ShowBibMenuItem.addTo(m_PopupMenu);

        m_PopupMenu.addMenuItem(m_ModifyHoldMenuItem);
        m_PopupMenu.addSeparator();
        m_PopupMenu.addMenuItem(m_PrintTableMenuItem);
    }

    /*
     * Invokes the dialog used to display the selected hold's bib, item or volume record
     */
    private void showRecord(MessageKey titleKey, boolean editable)
    {
        int row = m_Table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // This is because the table is sorted by one of the columns, so the user's view
        // of the table row is translated to a relative position for the TableModel
        row = m_Table.getModel().getRelativeRow(row);
        String sRecnum = (String)m_Table.getModel().getValueAt(row, 15);
        ShowRecord showRecord = new ShowRecord();
        showRecord.setSelectMode(false);
        showRecord.getILSModel().enableAllowBrowse(false);
        showRecord.getILSModel().enableAllowEdit(editable);
        showRecord.setViewOnlyHolds(!editable);
        showRecord.setSummaryHideButtons(true);
        showRecord.setPrimaryLinkType (RecordType.HOLD);
        showRecord.getILSModel().setAllowCreateRectype(RecordType.COURSE, false);
        showRecord.getILSModel().enableAutoFire(true);
        RecordID recID = RecordID.getRecordID(sRecnum);
        WorkRec rec = WorkRec.getRecord(this, recID, RecordOp.READ);
        RecordStatus status = rec.load();
        if (status.isError()) {
            milmsgbox errorDlg = new milmsgbox(milmsgbox.Titles.ERROR);
            errorDlg.addMessageRaw(status.getMessage());
            errorDlg.showDialog(this);
            rec.close();
            return;
        }
        showRecord.getILSModel().setDefaultTab(RecordType.ITEM, tabpanel.EDIT_RECORD);
        showRecord.showDialog(this, rec, m_String.getMessage(titleKey).value());
        rec.close();
    }

    /*
     * Invokes the dialog used to display a single Patron item
     */
    private void showPatronRecord(MessageKey titleKey, boolean editable)
    {
        int row = m_Table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // This is because the table is sorted by one of the columns, so the user's view
        // of the table row is translated to a relative position for the TableModel
        row = m_Table.getModel().getRelativeRow(row);
        String sRecnum = (String)m_Table.getModel().getValueAt(row, 16);
        ShowRecord showRecord = new ShowRecord();
        // We only really care about viewing/editing patron records, so perform
        // these enable/disable calls to avoid creating more tabs than we need
        showRecord.getILSModel().enableAllowSummary(false);
        showRecord.getILSModel().enableAllowBrowse(false);
        showRecord.getILSModel().getPolicy().setViewAllowed(RecordType.ALL,
                ILSModel.MEDIA_VIEW, false);
        showRecord.getILSModel().getPolicy().setViewAllowed(RecordType.ALL,
                ILSModel.RESOURCE_VIEW, false);
        
        showRecord.setSelectMode(false);
        showRecord.getILSModel().enableAllowEdit(editable);
        showRecord.setViewOnlyHolds(!editable);
        showRecord.setSummaryHideButtons(true);
        RecordID recID = RecordID.getRecordID(sRecnum);
        WorkRec rec = WorkRec.getRecord(this, recID, RecordOp.READ);
        RecordStatus status = rec.load();
        if (status.isError()) {
            milmsgbox errorDlg = new milmsgbox(milmsgbox.Titles.ERROR);
            errorDlg.addMessageRaw(status.getMessage());
            errorDlg.showDialog(this);
            rec.close();
            return;
        }
        showRecord.showDialog(this, rec, m_String.getMessage(titleKey).value());
        rec.close();
    }

    public void popupAction(popupevent e) {
        switch (e.getID()) {
            case popupevent.VIEW_ITEM:
                m_ShowItemMenuItem.display();
                break;
            case popupevent.PRINT_TABLE:
                printTable();
                break;
            case popupevent.MODIFY_HOLD:
                modifyHold();
                break;
            case popupevent.VIEW_PATRON:
                m_ShowPatronMenuItem.display();
                break;
            case popupevent.VIEW_BIB:
                m_ShowBibMenuItem.display();
                break;
            case 72:
                m_ShowVolumeMenuItem.display();
                break;
        }
    }

    /** Opens the Modify Hold dialog for the first selected row */
    public void modifyHold() {
       // Authorization 45 is the only one applied.
       user u = user.getCurrentUser().getAuthorization(45, this);
       if (u == null) {
          milmsgbox msgbox = new milmsgbox(new MessageKey("WARNING"), milmsgbox.WARNING_DIALOG);
          msgbox.addMessage(new MessageKey("You are not authorized to modify holds"));
          msgbox.showDialog(this);
          return;
       }

       ViewOutstandingHoldsTableModel tm = m_Table.getModel();
       ModifyOutstandingHoldsTaskRunner taskRunner = new ModifyOutstandingHoldsTaskRunner(this, m_Table, 1);
       int row = m_Table.getSelectedRows()[0];
       // translate the view row to the relative position for the TableModel
       int relativeRow = tm.getRelativeRow(row);

       HoldView hv = (HoldView)m_TableModel.getRowAt(row);
       String datePlaced = transformDate(hv.placed());
       String limloc = hv.itemLoc();
       String pickup = transformLoc(hv.pickupLoc());
       String nnb = transformDate(hv.nnb());
       String nna = transformDate(hv.nna());
       String dpu = transformDate(hv.pickupDate());
       String note = hv.note();
       String patron = (String)tm.getValueAt(relativeRow, 16);

       RecordID hrecid = RecordID.Utils.createID(null, (String)tm.getValueAt(relativeRow, 15));
       ModifyOneHoldTask oneHoldTask = new ModifyOneHoldTask(
             row,
             hrecid,
             this,   /* component */
             patron,
             pickup,
             datePlaced,
             nnb,
             nna,
             dpu,
             limloc,
             note,
             false/*bSequence*/,
             false/*bCurrent*/,
             true/*isMilprotoSendSaved*/,
             true/*uselockfile*/);

       taskRunner.runWithStatusDialog(this, "modifying hold", oneHoldTask);
    }

    /**
     * transformLoc
     * transform places and padding to get something of the format "aaaEL"
     *
     * @param loc String
     * @return String
     */
    private static String transformLoc(String loc)
    {
        int locLength = 5; // location code length constant
        return String.format("%-" + locLength + "s", loc);
    }

    /**
     * transformDate
     * transform the date into a MilDenseTimestamp string
     *
     * @param d Date -
     * @return String -
     */
    private static String transformDate(Object d)
    {
        if (d instanceof Date) {
            Date date = (Date)d;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return MilDenseTimestamp.calendarToMilDenseTimestamp(calendar);
        }
        return "";
    }

    /*
     * Shows a message indicating that the user is not authorized to view a particular record.
     */
    private void showNoAuthorization()
    {
        statusbar statBar = statusbar.getStatusBar(this);
        if (statBar != null) {
            Color errColor = Color.RED;
            loginOptions userOpt = optionscache.getInstance();
            if (userOpt != null) {
                errColor = userOpt.getColor(OptionKey.TAB_WARNING_COLOR, errColor);
            }
            statBar.setMessageTray(m_String.getString(NOT_AUTHORIZED), errColor);
        }
        else {
            milmsgbox msgBox = new milmsgbox(new MessageKey(NOT_AUTHORIZED_TITLE));
            msgBox.addMessageRaw(m_String.getString(NOT_AUTHORIZED));
            msgBox.showDialog(this);
        }
    }

    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        int[] rows = m_Table.getSelectedRows();
        if (m_ShowItemMenuItem == null || m_ShowBibMenuItem == null || rows.length < 1) {
            return;
        }

        // This is because the table is sorted by one of the columns, so the user's view
        // of the table row is translated to a relative position for the TableModel
        int firstSelectedRow = m_Table.getModel().getRelativeRow(rows[0]);
        String recnum = (String)m_Table.getModel().getValueAt(firstSelectedRow, 15);
        RecordType rectype = RecordType.getRecordType(recnum.substring(0,1));
        
        boolean bEnabled = (rows.length == 1);
        m_ShowPatronMenuItem.refreshFor(RecordType.PATRON, bEnabled);
        m_ShowBibMenuItem.refreshFor(rectype, bEnabled);
        m_ShowItemMenuItem.refreshFor(rectype, bEnabled);
        if (m_ShowVolumeMenuItem != null) {
            m_ShowVolumeMenuItem.refreshFor(rectype, bEnabled);
        }
    }

    // milprintable
    public void addPrintData(List data)
    {
        data.add(m_HeaderTitle.getText());
        data.add(m_HeaderDate.getText());
        data.add(m_OutstandingLabel.getText() + "  " + m_OutstandingData.getText() + "  " + m_OnHoldshelfLabel.getText() + "  " + m_OnHoldshelfData.getText());
        if (hasVolumeRecords()) {
            data.add(m_BibLevelLabel.getText() + "  " + m_BibLevelData.getText() + "  " + m_VolumeLevelLabel.getText() + "  " + m_VolumeLevelData.getText() + "  " + m_ItemLevelLabel.getText() + "  " +  m_ItemLevelData.getText());
        }
        else {
            data.add(m_BibLevelLabel.getText() + "  " + m_BibLevelData.getText() + "  " + m_ItemLevelLabel.getText() + "  " +  m_ItemLevelData.getText());
        }
        Vector v = null;
        int colCnt = m_Table.getModel().getColumnCount();
        int nbrRows = m_Table.getRowCount();
        Object obj = null;
        Date d = null;
        for (int row=0;row < nbrRows;row++) {
            for (int col=1;col < colCnt;col++) {
                v = new Vector(2);
                v.add(m_TableModel.getColumnName(col));
                obj = m_TableModel.getValueAt(row, col);
                if (obj instanceof Calendar || obj instanceof Date) {
                    if (obj instanceof Date) {
                        d = (Date)obj;
                    }
                    else {
                        d = ((Calendar)obj).getTime();
                    }
                    if (d.getTime() == 0) {
                        v.add("  -  -  ");
                    }
                    else {
                        v.add(DateUtil.dateToFmtString(d));
                    }
                }
                else {
                    v.add(obj == null ? "" : obj.toString());
                }
                data.add(v);
            }
            v = new Vector(2);
            v.add(m_String.getString("Hold Note"));
            v.add(m_TableModel.getValueAt(row, 14));
            data.add(v);
            v = new Vector(2);
            v.add(""); v.add("");
            data.add(v);
        }
    }

    // ListSelectionListener
    public void valueChanged(ListSelectionEvent e)
    {
        if (!e.getValueIsAdjusting()) {
            int[] rows = m_Table.getSelectedRows();
            if (m_Table.getModel().getRowCount() > 0 && rows.length == 1) {
                int firstSelectedRow = m_Table.getModel().getRelativeRow(rows[0]);
                String s = (String)m_Table.getModel().getValueAt(firstSelectedRow, 14);
                statusbar.getStatusBar(this).setMessageTray(s);
            }
            else {
                clearStatusBar();
            }
            setEnabledUpdateActn();
        }
    }

    // enableable - used to enable/disable the workspace during lengthy
    // operations
    public void disableObject()
    {
        if (m_Table != null) {
            m_Table.setEnabled(false);
        }
    }
    public void enableObject()
    {
        if (m_Table != null) {
            m_Table.setEnabled(true);
        }
    }

    /**
     * Clears out the table
     */
    public void clearTable()
    {
        // Clear the selection without notifying the ListSelectionListener,
        // which would otherwise read row data while the table is being reset.
        m_Table.getSelectionModel().removeListSelectionListener(this);
        m_Table.clearSelection();
        m_Table.getSelectionModel().addListSelectionListener(this);

        m_TableModel.resetPages();
        m_Table.removeAll();
        setEnabledToolbarActions();
        if ( m_HoldReportId != null ) {
            m_HoldutilManager.deleteReport(m_HoldReportId);
            m_HoldReportId = null;
        }

        m_HoldCounts = HoldCounts.builder().withBibs(0).
                withItems(0).
                withVolumes(0).
                withOnHoldshelf(0).
                build();

        // reset the scrollbar to the top when new data is loaded
        m_ScrollPane.getViewport().setViewPosition(new Point(0,0));

        m_Table.resetToggleColumns();
        clearStatusBar();
        resetSummaryPanel();


    } // clearTable


    /**
     * Get the JTable for the workspace, typically displaying the search
     * results

     * @return JTable
     */
    public JTable getTable()
    {
        return m_Table;
    }

    /**
     * Exports the search results table to a file
     */
    public void exportTable()
    {
        m_Table.exportTableAsCSV(m_TableModel);
    }

    /**
     * Calls milprinter printing for this document without the dialog
     */
    public void printTable()
    {
        milprinter.getStandardPrinter().print(this);
    }

    /**
     * Loads the table with the entire set of outstanding holds
     * with the supplied selection limits.
     */
    public void loadTable()
    {
        clearTable();
        FontMetrics fm = this.getFontMetrics(this.getFont());
        MessageKey titleKey = new MessageKey("Retrieving Hold Information");
        int widest = fm.stringWidth(m_String.getMessage(titleKey).value());

        progress = new ProgressDialog(this.getTopLevelFrame(), titleKey.english(), true, true);
        progress.setPreferredSize(new Dimension(widest * 2, fm.getHeight() * 6));
        ReportTask task = new ReportTask();
        progress.setTask(task);
        progress.pack();
        progress.setIndeterminate(true);
        progress.getValue();

        if (task.getPopulationErrorOccurred()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    milmsgbox.doWarning(ViewOutstandingHoldsPanel.this, milmsgbox.Titles.ERROR,
                                        m_String.getString("Unable to load hold data.  Please contact Innovative."));
                }
            });
        }
    }

    public void showErrorDialog()
    {
        milmsgbox err = new milmsgbox(milmsgbox.Titles.ERROR);
        err.addMessage(new MessageKey("An error has occurred retrieving hold information.  Please try again."));
        err.showDialog(this);
    }
    
    public Set<String> getOnHoldshelfStatuses()
    {
        Set<String> s = new HashSet<String>();

        // Only bib, item, and (when present) volume identifiers are used
        s.add(RecordType.BIB.getIdentifier());
        s.add(RecordType.ITEM.getIdentifier());
        if(hasVolumeRecords()) {
            s.add(RecordType.VOLUME.getIdentifier());
        }
        return s;
    }

    public void tableChanged(TableModelEvent e)
    {
        setEnabledToolbarActions();
    }

    public void stateChanged(ChangeEvent e)
    {
        Object source = e.getSource();
        if (source instanceof AnyDatefield) {
            AnyDatefield adf = (AnyDatefield)source;
            Calendar cal = adf.getDate();
            if(cal == null){
                adf.setDate(null);
            }
        }
        if (source == m_TabbedPane) {
            setEnabledToolbarActions();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source instanceof JRadioButton) {
        }
        if (source == m_ViewReportBtn) {
            m_TabbedPane.setSelectedTab(tabpanel.VIEW_OUTSTD_HOLDS_RESULTS);
            loadTable();
            AppContext.getAppContext().getMainPanel().requestFocusInWindow();

        }
    }

    public class ViewOutstandingHoldsTableModel
        extends AbstractViewOutstandingHoldsPagingTableModel 
    {
        private final boolean transit_for_hold;
        private final boolean checkin_show_names;
        private final Map<String, String> holdshelfCodeToLocNameMap = new HashMap<String, String>();

        public ViewOutstandingHoldsTableModel() {
            transit_for_hold = EOFactory.getEOBoolean("transit_for_hold", false);
            checkin_show_names = EOFactory.getEOBoolean("checkin_show_names", true);
        }

        public List getData(int nStartRow, int size)
        {
            ViewOutstandingHoldsPanel.this.getLimits();
            Collection<HoldView> c = m_HoldutilManager.rowsForReport(m_HoldReportId,
                                                                     nStartRow,
                                                                     size,
                                                                     getSortedColumn(),
                                                                     isSortAscending());
            return c instanceof List ? (List)c : new ArrayList<HoldView>(c);
        }

        public void setData(Object rowData, iiipagingtablemodel.Page page, int row) {
            HoldView hv = (HoldView)rowData;
            page.setDataElementAt(hv, row);
        }
        
        public int getExpectedSize()
        {
            return m_HoldCounts.total();
        }

        /**
         * Returns a string containing callNum, copyNum, and vol
         *
         * @param obj The HoldView to get callNum, copyNum, and vol data from.
         * @return The string containing the callNum, copyNum, and vol data.
         */
        protected String getCallNumAndVolInfo(Object obj)
        {
            HoldView hv = (HoldView)obj;
            StringBuilder sb = new StringBuilder();
            if (hv.callNum() != null) {
                sb.append(hv.callNum());
            }
            if (sb.length() > 0) {
                if (hv.copy() > 1) {
                    sb.append(" c.").append(hv.copy());
                }
            }
            if (hv.volume() != null) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(hv.volume());
            }
            return sb.toString();
        }

        /**
         * Returns the patron name, record number, email and phone, each followed by a separator character.
         *
         * @param obj The HoldView to get data from.
         * @return The string containing the patron data.
         */
        protected String getPatronInfo(Object obj)
        {
            HoldView hv = (HoldView)obj;
            StringBuilder sb = new StringBuilder();
            sb.append(hv.patronName()).append("\u0001");
            sb.append(hv.precid().toDisplayString());
            if (hv.precid().getCampusCode().equals("")) {
                sb.append(RecordId.getCheckDigit(hv.precid().getRecordNumber()));
            }
            sb.append("\u0001");
            sb.append(hv.patronEmail()).append("\u0001");
            sb.append(hv.patronPhone()).append("\u0001");
            return sb.toString();
        }

        protected String getHoldStatus(Object obj)
        {
            HoldView hv = (HoldView)obj;
            RecordId recid = hv.recid();
            int position = hv.position() + 1;
            StringBuilder sb = new StringBuilder();
            switch (recid.getRecordType()) {
                case BIB: {
                    if (hv.items() == 0) {
                        sb.append(m_String.format("Bib hold, no attached items with %0 of %1 holds", position, hv.holds()));
                    }
                    else if (hv.items() == 1) {
                        sb.append(m_String.format("Bib hold, 1 attached item with %0 of %1 holds", position, hv.holds()));
                    }
                    else if (hv.items() > 1) {
                        sb.append(m_String.format("Bib hold, %0 attached items with %1 of %2 holds", hv.items(), position, hv.holds()));
                    }
                    break;
                }
                case VOLUME: {
                    if (hv.items() == 0) {
                        sb.append(m_String.format("Volume hold, no attached items with %0 of %1 holds", position, hv.holds()));
                    }
                    else if (hv.items() == 1) {
                        sb.append(m_String.format("Volume hold, 1 attached item with %0 of %1 holds", position, hv.holds()));
                    }
                    else if (hv.items() > 1) {
                        sb.append(m_String.format("Volume hold, %0 attached items with %1 of %2 holds", hv.items(), position, hv.holds()));
                    }
                    break;
                }
                case ITEM: {
                    if (hv.inTransit()) {
                        sb.append(m_String.getString("Item hold in transit"));
                    }
                    else if (onHoldshelfStatuses.contains(hv.status())) {
                        sb.append(m_String.getString("Item hold on holdshelf"));
                    }
                    else {
                        sb.append(m_String.format("Item hold with %0 of %1 holds", position, hv.holds()));
                    }
                    break;
                }
            }
            return sb.toString();
        }

        protected String formatDate(Date date, boolean showHours)
        {
            if (date == null) {
                return "";
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return datefield.format(c, showHours);
        }

        protected String getItemStatus(Object obj)
        {
            HoldView hv = (HoldView)obj;
            if (hv.recid().getRecordType() != com.taltalix.record2.RecordType.ITEM) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            String istat = hv.itemStat().trim();
            if (hv.duedate() != null) {
                sb.append(m_String.format("DUE: %0 %1", formatDate(hv.duedate(), false),
                                                        (!istat.equals("-") ? fixcodes.getInstance().getDescription("88", istat) : "")));
            }
            else {
                sb.append("( " + istat + " )").append("\u0001");
                sb.append(fixcodes.getInstance().getDescription("88", istat));
            }
            return sb.toString();
        }

        protected String getPatronNameForHoldNote(HoldView hv)
        {
            StringBuilder sb = new StringBuilder();
            if (checkin_show_names) {
                sb.append(hv.checkoutPatronName());
            } else {
                sb.append(hv.checkoutPatronBarcode());
            }
            if (sb.length() == 0) {
                sb.append(hv.checkoutPrecid().toDisplayString());
            }
            return sb.toString();
        }

        protected String getHoldNote(HoldView hv)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("." + hv.recid().asKey().toPublicString());
            if (hv.recid().getRecordType() == com.taltalix.record2.RecordType.ITEM) {
                sb.append(" ");
                if (hv.duedate() != null) {
                    if (hv.checkoutPrecid().isVirtual()) {
                        sb.append(m_String.format("Checked out on %0 to %1 at %2 due on %3",
                                                   formatDate(hv.checkedOut(), true),
                                                   getPatronNameForHoldNote(hv),
                                                   hv.checkoutPrecid().getCampusCode(), formatDate(hv.duedate(), hv.hourly())));
                    } else {
                        sb.append(m_String.format("Checked out on %0 to %1 due on %2",
                                                   formatDate(hv.checkedOut(), true),
                                                   getPatronNameForHoldNote(hv),
                                                   formatDate(hv.duedate(), hv.hourly())));
                    }
                    if (hv.renewals() > 0 && hv.odLevel() > 0) {
                        sb.append("\u0001").append(m_String.format("%0 renewals %1 overdue(s), last on %2", hv.renewals(), hv.odLevel(), formatDate(hv.odDate(), false)));
                    }
                    else if (hv.renewals() > 0 && hv.odLevel() == 0) {
                        sb.append("\u0001").append(m_String.format("%0 renewals", hv.renewals()));
                    }
                    else if (hv.renewals() == 0 && hv.odLevel() > 0) {
                        sb.append("\u0001").append(m_String.format("%0 overdue(s), last on %1", hv.odLevel(), formatDate(hv.odDate(), false)));
                    }
                }
                else {
                    String istat = hv.itemStat().trim();
                    if (transit_for_hold && "t".equals(istat) && hv.inTransit()) {
                        sb.append(m_String.getString("Not checked out and IN TRANSIT (HOLD)"));
                    }
                    else if ("!".equals(istat) && onHoldshelfStatuses.contains(hv.status())) {
                        if (hv.pickupDate() != null && hv.onHoldshelfDate() != null) {
                                sb.append(m_String.format("Not checked out and %0 %1 since %2 until %3",
                                                          fixcodes.getInstance().getDescription("88", istat),
                                                          getLocationPart(hv.pickupLoc()),
                                                          formatDate(hv.onHoldshelfDate(), true),
                                                          formatDate(hv.pickupDate(), false)));
                        } else {
                                sb.append(m_String.format("Not checked out and %0 %1",
                                                          fixcodes.getInstance().getDescription("88", istat),
                                                          getLocationPart(hv.pickupLoc())));
                        }
                    }
                    else {
                        sb.append(m_String.format("Not checked out and %0", fixcodes.getInstance().getDescription("88", istat)));
                    }
                }
            }
            if (hv.note() != null) {
                sb.append(" ");
                sb.append(hv.note());
            }
            return sb.toString();
        }
        
        // Returns " at <location name>" for the pickup location code, or an empty
        // string if no name can be found
        private String getLocationPart(String pickupLocCode)
        {
            String code = pickupLocCode.trim();
            String locationName = getLocationNameFromHoldshelfMap(code);
            if (locationName == null || locationName.trim().isEmpty()) {
                locationName = getLocationNameFromBranches(code);
            }
            return locationName != null && !locationName.trim().isEmpty() ? m_String.format(" at %0", locationName) : "";
        }
        
        // this will sendGet() a "holdshelfmap" command and turn 
        // the results into a location code to a location map. Note, this method 
        // populates the Map holdshelfCodeToLocNameMap and returns the objects 
        // from that map -- caching all the results
        private String getLocationNameFromHoldshelfMap(String code) 
        {
            if (holdshelfCodeToLocNameMap.isEmpty()) {
                Map<String, Object> holdshelfmap = new milproto().sendGet(new milproto.Request("holdshelfmap"));
                Set<String> duplicatedCodes = new HashSet<String>();
                for (Map.Entry<String, Object> entry : holdshelfmap.entrySet()) {
                    if (entry.getValue() instanceof List) {
                        for (String locationCode : (List<String>)entry.getValue()) {
                            String trimmedCode = locationCode.trim();
                            if (holdshelfCodeToLocNameMap.containsKey(trimmedCode)){
                                duplicatedCodes.add(trimmedCode);
                            }
                            else{
                                holdshelfCodeToLocNameMap.put(trimmedCode, entry.getKey());
                            }
                        }
                    }
                }
                
                // If a location is ambiguous, then don't use it.
                // Example: Map is APIN->[BIKE], ADUQ->[BIKE]
                for (String dupCode : duplicatedCodes){
                    holdshelfCodeToLocNameMap.remove(dupCode);
                }
            }
            return holdshelfCodeToLocNameMap.get(code);
        }

        private String getLocationNameFromBranches(String code)
        {
            BranchManager manager = user.getBranchManager();
            Location loc = manager.findLocationByCode(code);
            String lang = AppContext.getAppContext().getLanguage() != null ? AppContext.getAppContext().getLanguage() : "eng";
            Map<String, String> locNames = loc.getNames();
            String locationName = locNames.get(lang);
            if ((locationName == null || locationName.trim().isEmpty()) && !lang.equals("eng")){
                locationName = locNames.get("eng");
            }
            return locationName;
        }

        public Object getDisplayElementAt(int row, int col, Object data)
        {
            HoldView hv = (HoldView)data;
            switch (col) {
                case 0: {
                    return m_Table.getSelectionModel().isSelectedIndex(row);
                }
                case 1: {
                    return (row + 1) + "";
                }
                case 2: { // placed
                    return (hv.placed() == null) ? "" : hv.placed();
                }
                case 3: { // pickup date
                    return (hv.pickupDate() == null) ? "" : hv.pickupDate();
                }
                case 4: { // NOT NEEDED after date
                    return (hv.nna() == null) ? "" : hv.nna();
                }
                case 5: { // NOT NEEDED before date
                    return (hv.nnb() == null) ? "" : hv.nnb();
                }
                case 6: { // PATRON Name, Bar code and Phone
                    return getPatronInfo(hv);
                }
                case 7: { // BIB Title
                    return hv.title();
                }
                case 8: { // BIB call num, copy, volume
                    return getCallNumAndVolInfo(hv);
                }
                case 9: { // ITEM
                    return hv.barcode();
                }
                case 10: { // ITEM LOCATION
                    return hv.itemLoc();
                }
                case 11: { // PICKUP LOCATION
                    return hv.pickupLoc();
                }
                case 12: { // HOLDS STATUS
                    return getHoldStatus(hv);
                }
                case 13: { // ITEM STATUS
                    return getItemStatus(hv);
                }
                case 14: { // HOLD NOTE
                    return getHoldNote(hv);
                }
                case 15: { // RECORD ID NUMBER (ILS)
                    return hv.recid().toDisplayString();
                }
                case 16: { // RECORD ID NUMBER (PATRON)
                    return hv.precid().toDisplayString();
                }
                default: {
                    return "";
                }
            }
        }

    } // class ViewOutstandingHoldsTableModel

    private class ShowRecordMenuItem {
        private final RecordType rectype;
        private final iiimenuitem menuItem;
        private final MessageKey viewKey;
        private final MessageKey editKey;

        private ShowRecordMenuItem(RecordType rectype, int eventId, MessageKey viewKey, MessageKey editKey) {
            this.rectype = rectype;
            this.menuItem = new iiimenuitem("", eventId);
            this.viewKey = viewKey;
            this.editKey = editKey;
        }

        private void addTo(iiipopupmenu popupMenu) {
            popupMenu.addMenuItem(menuItem);
        }

        private java.util.Optional<Boolean> userCanEdit() {
            Boolean editable = null;
            user theUser = user.getCurrentUser();
            if (theUser.hasAuthorization(authfunc.buildEditRecordAuthorizationsList(this.rectype))) {
                editable = true;
            } else if (theUser.hasAuthorization(authfunc.buildViewRecordAuthorizationsList(this.rectype))) {
                editable = false;
            }
            return java.util.Optional.ofNullable(editable);
        }

        private void refreshFor(RecordType rectype, boolean bEnabled)
        {
            java.util.Optional<Boolean> ifEditable = userCanEdit();
            MessageKey key = ifEditable.orElse(false) ? editKey : viewKey;
            menuItem.setLabel(m_String.getMessage(key).value());
            menuItem.setEnabled(bEnabled && ifEditable.isPresent() && this.rectype == rectype);
        }

        private void display() {
            java.util.Optional<Boolean> ifEditable = userCanEdit();
            if (ifEditable.isPresent()) {
                boolean editable = ifEditable.get();
                MessageKey titleKey = editable ? editKey : viewKey;
                if (this.rectype == RecordType.PATRON) {
                    showPatronRecord(titleKey, editable);
                } else {
                    showRecord(titleKey, editable);
                }
            } else {
                showNoAuthorization();
            }
        }

        private iiimenuitem getMenuItem()
        {
            return menuItem;
        }
    }

    // ReportTask
    protected class ReportTask extends ProgressDialog.Task
    {
        JLabel label = computil.getJLabel("Processing....");
        int maxValue = 0;
        SwingWorker worker = null;
        boolean finished;
        boolean populationErrorOccurred;

        public Component getComponent()
        {
            return label;
        }

        public int getMaximumValue()
        {
            return maxValue;
        }
        
        public void incrementValue(int inc)
        {
            setValue(inc);
        }

        public synchronized void interrupt()
        {
            super.interrupt();
            if (worker != null) {
                worker.interrupt();
            }
            ViewOutstandingHoldsPanel.this.clear();
        }

        /**
         * Brings the progress model up to the current maximum value and returns it.
         */
        BoundedRangeModel updateModel()
        {
            getModel().setMaximum(maxValue);
            return getModel();
        }

        public void setFinished(boolean b)
        {
            finished = b;
        }

        public void setPopulationErrorOccurred(boolean b)
        {
            populationErrorOccurred = b;
        }

        public boolean getPopulationErrorOccurred()
        {
            return populationErrorOccurred;
        }

        public void doTask()
        {
            m_HoldReportId = m_HoldutilManager.startReport(ViewOutstandingHoldsPanel.this.getLimits());
            ProgressCounts counts = null;
            while (!isInterrupted()) {
                if (worker == null) {
                    worker = new PopulationSwingWorker(this);
                    worker.start();
                }
                counts = m_HoldutilManager.progressReport(m_HoldReportId);
                label.setText(m_String.format("Processing %0 of %1", counts.processed(), counts.total()));
                if (counts.processed() != 0 && counts.total() != maxValue) {
                    maxValue = counts.total();
                    JProgressBar p = ViewOutstandingHoldsPanel.this.progress.getProgressBar();
                    p.setModel(updateModel());
                    if (p.isIndeterminate()) {
                        p.setIndeterminate(false);
                    }
                }
                setValue(counts.processed());

                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                if (counts.processed() == counts.total() ||
                    finished) {
                    break;
                }
            }
        }

        public void finishTask()
        {
            if (populationErrorOccurred) {
                ViewOutstandingHoldsPanel.this.clear();
                ViewOutstandingHoldsPanel.this.progress.setVisible(false);
                return;
            }
            m_HoldCounts = m_HoldutilManager.countsForReport(m_HoldReportId);
            if (m_HoldCounts != null && m_HoldCounts.total() >= 0) {
                maxValue = m_HoldCounts.total();

                // Reload the table and summary on the AWT thread
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        m_TableModel.reload();
                        updateSummaryPanel();
                    }
                });
            }
        }
    }

    // PopulationSwingWorker construct() populates the report in batches.
    // If no batch size is entered as an environment variable, the default of 1000 is used.  The limit and offset are then used 
    // to limit the number of results processed per iteration.
    protected class PopulationSwingWorker extends SwingWorker
    {
        ReportTask parent = null;
        private final int DEFAULT_BATCH_SIZE = 1000;
        private int limit = DEFAULT_BATCH_SIZE;
        private int offset = 0;

        public PopulationSwingWorker(ReportTask parent)
        {
            this.parent = parent;
            String batchEnv = Environment.DEFAULT.value("com.taltalix.voh.populate.batchsize").or("1000");
            Integer batchSize = Optional.fromNullable(Ints.tryParse(batchEnv)).or(DEFAULT_BATCH_SIZE);
            this.limit = batchSize;
        }

        // called once when worker is started
        public Object construct()
        {
            try {
                int total = DEFAULT_BATCH_SIZE;
                // run the populateReport in batches of size limit from the offset position until the total is reached 
                for (int i = offset; i < total ; i += limit) {
                    total = m_HoldutilManager.populateReport(m_HoldReportId, Optional.of(limit), Optional.of(i));
                }
                return new Object();
            }
            catch (MessageException me) {
                parent.setPopulationErrorOccurred(true);
                return null;
            }
            finally {
                finished();
            }
        }

        public void finished()
        {
            parent.setFinished(true);
        }
    }

    protected class UpdateHoldsTask extends ProgressDialog.Task {

        JLabel label = computil.getJLabel("Processing....");
        int [] rowsToUpdate;
        int holdsUpdatedCnt;
        int pageSize = 100;
        boolean errorOccurred;

        Date updateDate;

        public UpdateOneHoldAttributeFunction<String, Collection<HoldId>, Date, Integer> updateDateFunc;

        public UpdateHoldsTask(Date val, UpdateOneHoldAttributeFunction<String, Collection<HoldId>, Date, Integer> func) {
            updateDate = val;
            updateDateFunc = func;
            rowsToUpdate = m_Table.getSelectedRows();
        }

        public Component getComponent() {
            return label;
        }

        public int getMaximumValue() {
            return rowsToUpdate.length;
        }

        public void updateHolds(Collection<HoldId> ids) {
            try {
                if (ids.size() == 0) {
                    return;
                }
                if (updateDate != null && updateDateFunc != null) {
                    holdsUpdatedCnt += updateDateFunc.apply(m_HoldReportId, ids, updateDate);
                }
            }
            catch (Exception e) {
                errorOccurred = true;
            }
            incrementValue(ids.size());
        }

        public int holdsUpdatedCount() {
            return holdsUpdatedCnt;
        }

        public boolean errorOccurred() {
            return errorOccurred;
        }

        public void doTask() {
            List<HoldId> ids = new ArrayList<HoldId>(pageSize);
            for (int i = 0; i < rowsToUpdate.length && !isInterrupted(); i++) {
                if (i % pageSize == 0) {
                    // close enough...should end with i == rowsToUpdate.length if !isInterrupted()
                    updateHolds(ids);
                    // start a new update list
                    ids.clear();
                    if (errorOccurred) {
                        // Something went wrong on the server side; stop and return
                        break;
                    }
                }
                Object obj = m_TableModel.getRowAt(rowsToUpdate[i]);
                if (obj != null && (obj instanceof HoldView)) {
                    ids.add(HoldId.builder().from((HoldView)obj).build());
                }
            }
            // If there are still ids left, add another update.  This will be contingent on !isInterrupted()...
            if (!isInterrupted()) {
                updateHolds(ids);            
            }
        }

        public void finishTask() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m_TableModel.reload();
                }
            });
        }
    }

    @FunctionalInterface
    static interface UpdateOneHoldAttributeFunction<ReportId, HoldIds, UpdateValue, Count> {
        Count apply(ReportId reportId, HoldIds ids, UpdateValue value);
    }
}
