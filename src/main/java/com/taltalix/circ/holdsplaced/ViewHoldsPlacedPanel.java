/*
 * Builds a Swing panel that lists outstanding holds placed before a chosen date, optionally
 * limited by pickup location and by text matched against one chosen field. pack() assembles a
 * parameters area, a summary header and a paged table, creating the table first because the
 * limit-text combo reads its column names. The view button copies the limits into shared fields
 * (m_sBeforeDate, m_sLimitLoc, m_sLimitText, m_sLimitTextFieldName), and the inner paging model
 * passes them to ViewHoldsPlacedUtil for both the row query and the count. loadTable reloads the
 * model and relies on getExpectedSize having set m_nHoldCnt, then fills the summary counts.
 * Right-clicking a paired column header swaps the column, a popup menu opens read-only record
 * views after an authorization check, and addPrintData flattens the header and rows for printing.
 */
package com.taltalix.circ.holdsplaced;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.EOFactory;
import com.taltalix.ILSModel;
import com.taltalix.LocationEditor;
import com.taltalix.MySQLConnect;
import com.taltalix.NumberRenderer;
import com.taltalix.OptionKey;
import com.taltalix.ShowRecord;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJEditorPane;
import com.taltalix.SortablePagingTableModel;
import com.taltalix.ToggleRenderer;
import com.taltalix.circ.LocationPanel;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.datefield;
import com.taltalix.enableable;
import com.taltalix.fixflds;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiicardlayout;
import com.taltalix.iiidialog;
import com.taltalix.iiigbc;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipagingtablemodel;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.iiisplitpane;
import com.taltalix.iiitextfield;
import com.taltalix.loginOptions;
import com.taltalix.milcircmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.portloca;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.statusbar;
import com.taltalix.tablecontainer;
import com.taltalix.tabpanel;
import com.taltalix.user;
import com.taltalix.varflds;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Panel that acts as listener for its own button, date field, table model, row selection and popup
 * menu, so most behavior is reached through these callbacks rather than direct calls. Nothing
 * visible is built in the constructor; pack() must run before the panel is used, and setupActions
 * must have created the print and close actions before the table model reports any change.
 */
public class ViewHoldsPlacedPanel extends iiipanel 
                                  implements ActionListener, 
                                             ChangeListener,
                                             enableable,
                                             TableModelListener, 
                                             ListSelectionListener,
                                             tablecontainer,
                                             popuplistener,
                                             milprintable,
                                             PopupMenuListener

{
   /**
    * Shared lookup for translated strings; its format method fills %0, %1 style placeholders,
    * which the header title and hold status text both depend on.
    */
   private static milstring m_String = milstring.getInstance ();

   /**
    * Action command name given to the Close action created in setupActions.
    */
   public static final String CLOSE = "VIEWHOLDS_CLOSE";
   private final static String PARAM_PANEL = "parameters";
   private final static String SUMMARY_PANEL = "summary";
   private final static String PORTLOCA = "portloca";
   /**
    * Border used by the string renderer whenever a cell does not have focus, so focused and
    * unfocused cells keep the same insets.
    */
   private static final Border noFocusBorder = new EmptyBorder( 1, 1, 1, 1 );

   private JProgressBar m_ProgressBar;
   private iiidialog m_ProgressDlg;
   private iiipanel m_ProgressPanel;

   private JPanel m_ParamPanel;
   private JPanel m_SummaryPanel;  // holds results info..
   private JPanel m_OptionPanel;

   /**
    * Supplies the limit text and the name of the field it applies to; both are read only when the
    * view button is pressed.
    */
   private LimitTextPanel m_LimitTextPanel;
   /**
    * Its text becomes m_sBeforeDate on each view request; stateChanged puts m_Today back into it
    * if it is emptied.
    */
   private AnyDatefield m_EndingDateFld;
   private JButton m_ViewReportBtn;
   private JButton m_StopButton;
   private JCheckBox m_ItemStatusCB;
   private LocationPanel m_LocationPanel;  // pickup location
   private String m_sCurrentPortlocaName;  // name of the portloca to process
   private String m_sWhereLocsInPortloca;  // comma-separated locations
                                           // of the current portloca
   private boolean m_bCurrentPortlocaIsInvalidType;
   /**
    * Null means no location limit; otherwise a quoted single code or the portloca list built in
    * onViewReportButton.
    */
   private String m_sLimitLoc; // from location panel
   /**
    * Raw text of the date field, captured per request and formatted only for the header title.
    */
   private String m_sBeforeDate = "";
   /**
    * Limit text already escaped and wrapped in single quotes by LimitTextPanel.getMySQLText.
    */
   private String m_sSearchStr = "";
   private String m_sLimitText = "";
   /**
    * Protostring of the selected combo entry, naming the field the limit text is matched against.
    */
   private String m_sLimitTextFieldName = "";
   /**
    * Total count of matching holds; zero means not counted yet, which makes getExpectedSize query
    * again. doClearTable resets it and the Close action only clears when it is above zero.
    */
   int m_nHoldCnt = 0;
   private int m_nMax = 0;

   /**
    * Server date captured when the parameters panel is built, restored into the date field
    * whenever the field is emptied.
    */
   private Calendar m_Today;

   /**
    * Both actions are created once in setupActions and enabled only while the table has rows.
    */
   private iiiaction m_PrintActn;
   private iiiaction m_ClearActn;

   /**
    * Package-visible so the header mouse listener and toggle logic can reach it.
    */
   BasicTable m_Table;

   /**
    * Same object as the table's model, held through the iiipagingtablemodel type for listener
    * registration, row counts and column names.
    */
   private iiipagingtablemodel m_TableModel;

   /**
    * Filled lazily by setupToggleHeaderRenderer and reused by the header listener to map a clicked
    * view index to its column.
    */
   TableColumnModel m_TableColModel;

   private JScrollPane m_ScrollPane;

   /**
    * Only one column of this pair is in the column model at a time; the other is kept here so it
    * can be swapped back in.
    */
   TableColumn m_NNADateCol, 
                       m_NNBDateCol;

   /**
    * True while the Not Needed Before column is the one shown, so doClearTable knows to swap the
    * After column back.
    */
   boolean m_bNNBDateShowing;

   /**
    * Hold status is shown by default; item status replaces it on a right-click of its header.
    */
   TableColumn m_HoldStatusCol,
                       m_ItemStatusCol;

   /**
    * True while item status is shown in place of hold status.
    */
   boolean m_bItemStatusShowing;

   /**
    * Call number is shown by default; barcode replaces it on a right-click of its header.
    */
   TableColumn m_CallNumCol,
                       m_BarcodeCol;

   /**
    * True while barcode is shown in place of call number.
    */
   boolean m_bBarcodeShowing;

   /**
    * Header labels; the data labels are rewritten by resetSummaryPanel and loadTable and read back
    * by addPrintData.
    */
   private JLabel m_HeaderTitle,
                  m_HeaderDate,
                  m_OutstandingLabel,
                  m_OutstandingData,
                  m_BibLevelLabel,
                  m_BibLevelData,
                  m_OnHoldshelfLabel,
                  m_OnHoldshelfData,
                  m_ItemLevelLabel,
                  m_ItemLevelData,
                  m_VolumeLevelLabel,
                  m_VolumeLevelData;

   /**
    * The volume item stays null when VolumeRecord is not available, and every use checks for that.
    */
   private iiimenuitem m_ViewPatronMenuItem,
                       m_ViewItemMenuItem,
                       m_ViewVolMenuItem,
                       m_ViewBibMenuItem,
                       m_PrintTableMenuItem;

   private boolean m_bContinue;


   /**
    * Attached to the table in initializePopupMenu; this panel receives both its item actions and
    * its visibility events.
    */
   protected iiipopupmenu m_PopupMenu;

   /**
    * Set by getExpectedSize when the count query returns -1, and read by loadTable to choose the
    * warning text shown for an empty result.
    */
   private boolean m_bMySQLConnectionProblem = false;

   /**
      Set to true in pack().
      When true, prevents pack() from executing again.
   */
   private boolean m_bPacked = false;

    /**
     * When true, hasVolumeRecords reports false without reading the option.
     */
    private boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();


    /**
     * Cached answer of hasVolumeRecords(); null until the first call computes it.
     */
    private Boolean  hasVolumeRecords;

    private static final String NOT_AUTHORIZED =
        "User is not authorized to perform this action!";
    private static final String NOT_AUTHORIZED_TITLE = "Authorization";

   /**
    * Only the layout and the panel name are set here; every child component is created later in
    * pack().
    */
   public ViewHoldsPlacedPanel ()
   {
      super( new BorderLayout());
      m_sPanelName = "OSHoldsPanel";
   }

   /**
    * Both actions need a non-empty model; this dereferences them unchecked, so setupActions must
    * already have run.
    */
   private void enableToolbarActions ()
   {
      m_PrintActn.setEnabled ( m_TableModel.getRowCount () != 0 );
      m_ClearActn.setEnabled ( m_TableModel.getRowCount () != 0 );
   }

   /**
    * Registered on the model in setupReportTable, so every model change re-evaluates whether
    * printing and closing make sense.
    */
   public void tableChanged ( TableModelEvent e )
   {
      enableToolbarActions ();
   }


   /**
    * bClearLimitText is true when called from clearTable; loadTable passes false so the user's
    * limit text survives a rerun of the report.
    */
   private void doClearTable ( boolean bClearLimitText )
   {
      // invoke clearSelection() to turn off any selections
      // in the table, so that contents can be cleared up without error:
      m_Table.getSelectionModel ().removeListSelectionListener ( this );
      m_Table.clearSelection ();
      m_Table.getSelectionModel ().addListSelectionListener ( this );

      // Paged rows are reset on the model itself; removeAll below only removes child components
      // the table may hold.
      MilHoldOutStdPagingTableModel tableModel =
         (MilHoldOutStdPagingTableModel) m_Table.getModel ();
      tableModel.resetPages ();
      m_Table.removeAll ();

      enableToolbarActions ();
      // Zeroing the count makes the next getExpectedSize call query the database again instead of
      // reusing the old total.
      m_nHoldCnt = 0;

      // set viewport to default:
      m_ScrollPane.getViewport().setViewPosition(new Point(0,0));

      // Swaps each pair back to its default column. With the three alternate columns hidden, the
      // visible order is #, Date Placed, NNA, Patron, Title, Call Number, Item Location, Pickup,
      // Hold Status, which puts the defaults at view positions 2, 5 and 8.
      if ( m_bNNBDateShowing )
      {
         toggleColumn ( m_NNBDateCol, m_NNADateCol, 2 );
         m_bNNBDateShowing = false;
      }

      if ( m_bBarcodeShowing )
      {
         toggleColumn ( m_BarcodeCol, m_CallNumCol, 5 );
         m_bBarcodeShowing = false;
      }

      if ( m_bItemStatusShowing )
      {
         toggleColumn ( m_ItemStatusCol, m_HoldStatusCol, 8 );
         m_bItemStatusShowing = false;
      }

      // Removes any hold note left in the message tray by a previous selection.
      statusbar.getStatusBar( this ).setMessageTray ( null );
      resetSummaryPanel ();
      if ( bClearLimitText )
         m_LimitTextPanel.clearText ();
   }

   /**
    * Built once; every call, including the first, resets the date field to the server's date and
    * records it as m_Today.
    */
   private JPanel getParametersPanel()
   {
      if ( m_ParamPanel == null )
      {
         portloca portLoca;
         // portloca supplies the description, list type and location list of the current location
         // set.
         portLoca = new portloca ( milcircmainpanel.getMilcircProto() );
         m_sCurrentPortlocaName = portLoca.getDesc();
         m_bCurrentPortlocaIsInvalidType =
            portLoca.getListType().equals("i");

         m_LocationPanel = new LocationPanel ( m_sCurrentPortlocaName, 0 );
         m_LocationPanel.setBorderText ( "Pickup Location" );
         m_LocationPanel.pack ();

         // Joins the location list with commas, e.g. entries a, b, c give "a,b,c";
         // onViewReportButton adds the quotes later if needed.
         StringBuffer sb = new StringBuffer(512);
         Vector v = portLoca.getList();
         int nSize = v.size ();
         for ( int i = 0; i < nSize; i++ )
         {
            sb.append( v.get(i).toString());
            if ( ( i + 1 ) < nSize )
               sb.append ( "," );
         }
         m_sWhereLocsInPortloca = sb.toString();

         // This panel listens to the date field so stateChanged can refill it when it is emptied.
         m_EndingDateFld = datefield.getInstance ();
         m_EndingDateFld.addChangeListener ( this );
         JLabel endingDateLabel =
            computil.getJLabelFor ( "Holds placed before",
                                 m_EndingDateFld.asComponent (), 1.4 );
         m_ViewReportBtn = computil.getJButton ("View Outstanding Holds", 2.0 );
         m_ViewReportBtn.addActionListener ( this );

         // laying out the "limit display to" portion:
         JPanel limitPanel = new JPanel ( new GridBagLayout () );

         // Date label and field share one row of the limit panel; the limit-text panel sits below
         // it at grid row 1.
         JPanel datePanel = new JPanel ( new BorderLayout () );
         // adjust the spacing around the date label:
         endingDateLabel.setBorder ( BorderFactory.createEmptyBorder ( 1,3,1,3 ) );

         datePanel.add ( endingDateLabel, BorderLayout.WEST);
         datePanel.add ( m_EndingDateFld.asComponent(), BorderLayout.CENTER );
         limitPanel.add ( datePanel, new iiigbc ( 0,0 ));

         m_LimitTextPanel = new LimitTextPanel ();
         m_LimitTextPanel.startPanel ();
         limitPanel.add ( m_LimitTextPanel, new iiigbc ( 0,1 ));

         limitPanel.setBorder (
            BorderFactory.createCompoundBorder 
            ( BorderFactory.createTitledBorder ( m_String.getString (
                        "Limit Display To:" ) ), 
              BorderFactory.createEmptyBorder ( 5,5,5,5 )));
         // Row 0 holds the limit and location panels side by side at equal widths, row 1 the view
         // button at its natural size.
         m_ParamPanel = new JPanel ( new GridBagLayout());

         JPanel topPanel = new JPanel ( new GridLayout ( 1, 2 ));
         topPanel.add ( limitPanel );
         topPanel.add ( m_LocationPanel  );
         m_ParamPanel.add ( topPanel, 
                            new iiigbc ( 0, 0, 1, 1, 1.0, 0.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.BOTH ));
         m_ParamPanel.add ( m_ViewReportBtn, 
                            new iiigbc ( 0, 1, 1, 1, 0.0, 0.0,
                         GridBagConstraints.CENTER,
                         GridBagConstraints.NONE, new Insets ( 5, 5, 5, 5 ), 0, 0 ));
      }
      // Runs on every call, so calling this again discards any date the user typed.
      m_EndingDateFld.setDate ( datefield.getDateFromServer() );
      m_Today = m_EndingDateFld.getDate ();
      return m_ParamPanel;
   }


   /**
    * Lazily computes whether volume records are in use: false for DCB systems, otherwise the
    * "has_volume_records" option with false as default. The answer is cached for the life of the
    * panel, so later option changes are not seen.
    */
   protected boolean hasVolumeRecords ()
    {
        if ( hasVolumeRecords != null )
            return hasVolumeRecords;

        if ( m_bIsDCB )
        {
            hasVolumeRecords = false;
        }
        else
            hasVolumeRecords =
                EOFactory.getEOBoolean ( "has_volume_records", false );
        return hasVolumeRecords;
    }


   /**
    * Puts the header back to its empty state: a placeholder date in the title and zero in every
    * count. Reading direction picks whether the date placeholder goes after or before the title
    * words.
    */
   private void resetSummaryPanel ()
   {
      String headerTitleText = ( computil.getDefaultComponentOrientation()
                                         .isLeftToRight()
                                         ? "Outstanding Holds Placed Before %0"
                                         : "%0 Outstanding Holds Placed Before" );

      m_HeaderTitle.setText
         (  m_String.format ( headerTitleText, "  -  -  " ));

      m_HeaderDate.setText ( " " );
      m_OutstandingData.setText ( "0" );
      m_OnHoldshelfData.setText ( "0" );
      m_BibLevelData.setText ( "0" );
      // Volume data is zeroed only when volume records exist, matching the layout that actually
      // shows it.
      if ( hasVolumeRecords () )
         m_VolumeLevelData.setText ( "0" );

      m_ItemLevelData.setText ( "0" );
   }

    /** returns my summary panel, the "report header": 
      @return my summary panel, the "report header"
      */
   private JPanel getHeaderPanel ()
   {
      // Built once. Without volume records a GridBag layout shows title, date,
      // outstanding/on-holdshelf and bib/item rows; with them a Box layout adds the volume count
      // to the third row.
      if ( m_SummaryPanel == null )
      {
         if ( !hasVolumeRecords () )
         {
            Font font = new Font ( "dialog", Font.BOLD, 12 );

            m_SummaryPanel = new JPanel ( new GridBagLayout () );
            m_SummaryPanel.setBackground (
               UIManager.getColor( "TextArea.background" ));

            // One constraints object is reused for every add; GridBagLayout keeps its own copy per
            // component, so changing fields between adds only affects later components.
            GridBagConstraints c = new GridBagConstraints ();
            c.anchor = GridBagConstraints.NORTHWEST;
            // REMAINDER width makes the title and date each take a full row of their own.
            c.gridwidth = GridBagConstraints.REMAINDER; 
            c.gridheight = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 0;
            c.weighty = 1.0;
            c.insets.top = 5;

            m_HeaderTitle =  new JLabel ();
            m_HeaderTitle.setHorizontalAlignment ( SwingConstants.CENTER );
            m_HeaderTitle.setFont ( font );
            m_SummaryPanel.add ( m_HeaderTitle, c );

            c.weighty = 2.0;
            c.insets.top = 0;
            m_HeaderDate = new JLabel ();
            m_HeaderDate.setHorizontalAlignment ( SwingConstants.CENTER );
            m_HeaderDate.setFont ( font );
            m_SummaryPanel.add ( m_HeaderDate, c );

            // Label-value pairs follow: 10 pixels between a label and its value, 50 between pairs.
            c.gridwidth = 1;
            c.gridheight = GridBagConstraints.RELATIVE;
            c.insets.right = 10;
            m_OutstandingLabel = new JLabel ( m_String.getString( "OUTSTANDING" ) + ":");
            m_OutstandingLabel.setFont ( font );
            m_SummaryPanel.add ( m_OutstandingLabel, c );

            c.insets.right = 50;
            m_OutstandingData = new JLabel ();
            m_OutstandingData.setFont ( font );
            m_SummaryPanel.add ( m_OutstandingData, c );

            // RELATIVE width marks the on-holdshelf label as next-to-last in its row, so its value
            // ends the row.
            c.gridwidth = GridBagConstraints.RELATIVE;
            c.insets.right = 10;
            m_OnHoldshelfLabel = new JLabel ( m_String.getString( "ON HOLDSHELF" ) + ":" );
            m_OnHoldshelfLabel.setFont ( font );
            m_SummaryPanel.add ( m_OnHoldshelfLabel, c );

            c.gridwidth = GridBagConstraints.REMAINDER;
            c.insets.right = 0;
            m_OnHoldshelfData = new JLabel ();
            m_OnHoldshelfData.setFont ( font );
            m_SummaryPanel.add ( m_OnHoldshelfData, c );


            c.gridwidth = 1;
            // REMAINDER height places the bib and item pairs on the last row.
            c.gridheight = GridBagConstraints.REMAINDER;
            c.insets.right = 10;
            m_BibLevelLabel = new JLabel ( m_String.getString("BIB LEVEL") + ":");
            m_BibLevelLabel.setFont ( font );
            m_SummaryPanel.add ( m_BibLevelLabel, c );

            m_BibLevelData = new JLabel ();
            c.insets.right = 50;
            m_BibLevelData.setFont (font);
            m_SummaryPanel.add ( m_BibLevelData, c );

            // volume labels are created but not shown in this layout:
            m_VolumeLevelLabel =  new JLabel ( m_String.getString("VOLUME LEVEL") + ":");
            m_VolumeLevelLabel.setFont ( font );
            m_VolumeLevelData =  new JLabel ();
            m_VolumeLevelData.setFont ( font );

            c.gridwidth = GridBagConstraints.RELATIVE;
            c.insets.right = 10;

            m_ItemLevelLabel = new JLabel ( m_String.getString("ITEM LEVEL") + ":");
            m_ItemLevelLabel.setFont ( font );
            m_SummaryPanel.add ( m_ItemLevelLabel, c );

            c.gridwidth = GridBagConstraints.REMAINDER;
            c.insets.right = 0;
            m_ItemLevelData = new JLabel ();
            m_ItemLevelData.setFont ( font );
            m_SummaryPanel.add ( m_ItemLevelData, c );

         }
         else
         {
            // Volume layout: a vertical box stacks four rows, each centered by horizontal glue on
            // both sides, with vertical glue spreading the rows apart.
            Font font = new Font ( "dialog", Font.BOLD, 12 );

            m_SummaryPanel = new JPanel (  new BorderLayout () );
            m_SummaryPanel.setBackground (
               UIManager.getColor( "TextArea.background" ));

            m_HeaderTitle =  new JLabel ();
            m_HeaderTitle.setHorizontalAlignment ( SwingConstants.CENTER );
            m_HeaderTitle.setFont ( font );


            m_HeaderDate = new JLabel ();
            m_HeaderDate.setHorizontalAlignment ( SwingConstants.CENTER );
            m_HeaderDate.setFont ( font );

            Box pBox = Box.createVerticalBox(),
                 hBox = Box.createHorizontalBox(),
                 box  = Box.createHorizontalBox();

            box.add ( m_HeaderTitle );
            hBox.add ( Box.createHorizontalGlue() );
            hBox.add ( box );
            hBox.add ( Box.createHorizontalGlue() );
            pBox.add ( hBox );


            hBox = Box.createHorizontalBox();
            hBox.add ( Box.createHorizontalGlue() );
            hBox.add ( m_HeaderDate );
            hBox.add ( Box.createHorizontalGlue() );
            pBox.add ( Box.createVerticalGlue() );
            pBox.add ( hBox );

            m_OutstandingLabel = new JLabel ( m_String.getString( "OUTSTANDING" ) + ":");
            m_OutstandingLabel.setFont ( font );
            m_OutstandingData = new JLabel ();
            m_OutstandingData.setFont ( font );
            m_OnHoldshelfLabel = new JLabel ( m_String.getString( "ON HOLDSHELF" ) + ":" );
            m_OnHoldshelfLabel.setFont ( font );
            m_OnHoldshelfData = new JLabel ();
            m_OnHoldshelfData.setFont ( font );

            hBox = Box.createHorizontalBox();

            box  = Box.createHorizontalBox();

            box.add ( m_OutstandingLabel );
            box.add ( Box.createHorizontalStrut(10) );
            box.add ( m_OutstandingData );
            box.add ( Box.createHorizontalStrut(50) );
            box.add ( m_OnHoldshelfLabel );
            box.add ( Box.createHorizontalStrut(10) );
            box.add ( m_OnHoldshelfData );
            hBox.add ( Box.createHorizontalGlue() );
            hBox.add ( box );
            hBox.add ( Box.createHorizontalGlue() );
            pBox.add ( Box.createVerticalGlue() );
            pBox.add ( hBox );


            m_BibLevelLabel = new JLabel ( m_String.getString("BIB LEVEL") + ":");
            m_BibLevelLabel.setFont ( font );

            m_BibLevelData = new JLabel ();
            m_BibLevelData.setFont (font);

            m_VolumeLevelLabel =  new JLabel ( m_String.getString("VOLUME LEVEL") + ":");
            m_VolumeLevelLabel.setFont ( font );

            m_VolumeLevelData =  new JLabel ();
            m_VolumeLevelData.setFont ( font );

            m_ItemLevelLabel = new JLabel ( m_String.getString("ITEM LEVEL") + ":");
            m_ItemLevelLabel.setFont ( font );
            m_ItemLevelData = new JLabel ();
            m_ItemLevelData.setFont ( font );

            hBox = Box.createHorizontalBox();

            box  = Box.createHorizontalBox();
            box.add ( m_BibLevelLabel );
            box.add ( Box.createHorizontalStrut(10) );
            box.add ( m_BibLevelData );
            box.add ( Box.createHorizontalStrut(50) );
            // Volume pair sits between the bib and item pairs, separated by the same 50-pixel
            // struts.
            box.add ( m_VolumeLevelLabel );
            box.add ( Box.createHorizontalStrut(10) );
            box.add ( m_VolumeLevelData );
            box.add ( Box.createHorizontalStrut(50) );
            box.add ( m_ItemLevelLabel );
            box.add ( Box.createHorizontalStrut(10) );
            box.add ( m_ItemLevelData );
            hBox.add ( Box.createHorizontalGlue() );
            hBox.add ( box );
            hBox.add ( Box.createHorizontalGlue() );
            pBox.add ( Box.createVerticalGlue() );
            pBox.add ( hBox );

            m_SummaryPanel.add ( pBox, BorderLayout.CENTER );

         }
      }
      // Runs on every call, so the header always starts with placeholder text and zero counts.
      resetSummaryPanel ();
      return m_SummaryPanel;
   }

   /**
    * col is a column model index at the time of the call; setupToggleColumns calls this before
    * removing any column, so here it equals the model index.
    */
   private void setupToggleHeaderRenderer ( int col )
   {
      if ( m_TableColModel == null )
         m_TableColModel = m_Table.getColumnModel ();
      TableColumn toggleCol = m_TableColModel.getColumn ( col );
      toggleCol.setHeaderRenderer ( new ToggleRenderer() );
   }

   /** Replaces the column  startCol with the column toggleCol in the table's column
     model. 
     @param startCol TableColumn to replace
     @param toggleCol TableColumn to toggle in
     @param selCol (left-to-right) position of toggleCol 
     */
   void toggleColumn ( TableColumn startCol,
                               TableColumn toggleCol,
                               int selCol )
   {
      // A null pair member means the clicked header has no partner, so nothing changes. Otherwise
      // startCol is removed, toggleCol appended at the end and moved to selCol; e.g. with NNA at
      // view index 2, NNB ends up at index 2.
      if ( ( startCol == null ) || ( toggleCol == null ) )
         return;
      TableColumnModel tcm = m_Table.getColumnModel();
      tcm.removeColumn ( startCol );
      tcm.addColumn (  toggleCol );
      tcm.moveColumn ( tcm.getColumnCount()-1, selCol );
      // Redistributes widths over all columns after the swap.
      m_Table.sizeColumnsToFit ( -1 );
   }

   // "toggle" header renderers for the NNA/NNB date, call number/barcode
   // and hold status/item status column pairs.
   private void setupToggleColumns ()
   {
      // set up toggle columns:
      setupToggleHeaderRenderer ( 2 );
      setupToggleHeaderRenderer ( 3 );
      setupToggleHeaderRenderer ( 6 );
      setupToggleHeaderRenderer ( 7 );
      setupToggleHeaderRenderer ( 11 );
      setupToggleHeaderRenderer ( 10 );

      // Columns are captured before any removal, since removing a column shifts the indexes of
      // those after it.
      m_NNADateCol = m_TableColModel.getColumn ( 2 );
      m_NNBDateCol = m_TableColModel.getColumn ( 3 );
      m_CallNumCol = m_TableColModel.getColumn ( 6 );
      m_BarcodeCol = m_TableColModel.getColumn ( 7 );
      m_ItemStatusCol = m_TableColModel.getColumn ( 11 );
      m_HoldStatusCol = m_TableColModel.getColumn ( 10 );

      // hide NNBDate, barcode and item status columns:
      m_TableColModel.removeColumn ( m_NNBDateCol );
      m_TableColModel.removeColumn ( m_BarcodeCol );
      m_TableColModel.removeColumn ( m_ItemStatusCol );
      m_Table.sizeColumnsToFit ( -1 );

      // Right-clicking a paired header swaps it for its partner; the flags set here let
      // doClearTable restore the defaults later.
      m_Table.getTableHeader().addMouseListener ( new MouseAdapter()
      {
         public void mouseReleased ( MouseEvent e )
         {
            // only the right mouse button toggles a column:
            if ( ( e.getModifiers() & InputEvent.BUTTON3_MASK) == 0 )
               return;

            // Swapping is refused on an empty table.
            if ( m_Table.getRowCount () == 0 )
               return;
            JTableHeader th = m_Table.getTableHeader ();
            if ( th == null )
               return;

            // columnAtPoint gives a view index, which is also the index into the column model used
            // next.
            int selCol = th.columnAtPoint ( e.getPoint() );
            if ( selCol < 0 )
               return;

            TableColumn selectedCol =
               m_TableColModel.getColumn ( selCol );
            TableColumn toggleCol = null;

            // Each branch names the partner to swap in and records which member of the pair is now
            // showing.
            if ( selectedCol.equals ( m_NNADateCol ) )
            {
               toggleCol = m_NNBDateCol;
               m_bNNBDateShowing = true;
            }
            else
               if ( selectedCol.equals ( m_NNBDateCol ) )
               {
                  toggleCol = m_NNADateCol;
                  m_bNNBDateShowing = false;
               }
               else
                  if ( selectedCol.equals ( m_CallNumCol ) )
                  {
                     toggleCol = m_BarcodeCol;
                     m_bBarcodeShowing = true;
                  }
                  else
                     if ( selectedCol.equals ( m_BarcodeCol ) )
                     {
                        toggleCol = m_CallNumCol;
                        m_bBarcodeShowing = false;
                     }
                     else
                        if ( selectedCol.equals ( m_HoldStatusCol ) )
                        {
                           toggleCol = m_ItemStatusCol;
                           m_bItemStatusShowing = true;
                        }
                        else
                           if ( selectedCol.equals ( m_ItemStatusCol ) )
                           {
                              toggleCol = m_HoldStatusCol;
                              m_bItemStatusShowing = false;
                           }

            // For a header outside the three pairs toggleCol is still null, and toggleColumn
            // returns without change.
            toggleColumn ( selectedCol, toggleCol,  selCol );

         }
      });
   }

   /**
    * Creates the table over a new paging model, registers this panel for model and selection
    * changes, sets renderers and row height, and hides the alternate columns.
    */
   private void setupReportTable ()
   {
      m_Table =
         new BasicTable ( new MilHoldOutStdPagingTableModel() );
      m_TableModel = (iiipagingtablemodel) m_Table.getModel();
      m_TableModel.addTableModelListener ( this );

      // Renderers are chosen by getColumnClass: Number for the # column, Calendar for the three
      // date columns, String for all others.
      m_Table.setDefaultRenderer ( Number.class, new NumberRenderer() );

      m_Table.setDefaultRenderer ( String.class, new StringCellRenderer() );

      m_Table.setDefaultRenderer ( Calendar.class, new DateCellRenderer() );

      m_Table.getSelectionModel ().addListSelectionListener ( this );
      // determine row height:
      Font font = UIManager.getLookAndFeel().getDefaults().getFont("Label.font");
      FontMetrics fm = Toolkit.getDefaultToolkit ().getFontMetrics ( font );
      int height = ( fm.getMaxAscent () + fm.getMaxDescent() ) * 4;
      m_Table.setRowHeight ( height );

      // selection features:
      m_Table.setCellSelectionEnabled ( true );
      // With column selection turned off after cell selection, clicking selects a single whole
      // row.
      m_Table.setSelectionMode ( ListSelectionModel.SINGLE_SELECTION );
      m_Table.setColumnSelectionAllowed ( false );

      setupToggleColumns ();

   }

   /**
    * Runs once. The table must exist before getParametersPanel, because LimitTextPanel fills its
    * combo only when m_TableModel is already set.
    */
   public void pack () 
   {
      if ( m_bPacked )
         return;
      m_bPacked = true;

      setupReportTable ();

      // packing parameters panel:
      add ( getParametersPanel(), BorderLayout.NORTH );

      // packing the table part:
      JPanel bottomPanel =  new JPanel ( new BorderLayout() );
      // The scroll pane is kept so doClearTable can scroll back to the top.
      m_ScrollPane = new JScrollPane( m_Table );
      if ( AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning() ) 
      {
	   m_ScrollPane.getVerticalScrollBar().addAdjustmentListener( 
                                            new AdjustmentListener()
	   { // no-op listener for the AjaxSwing web client
               public void adjustmentValueChanged ( AdjustmentEvent e ) {}
           });
      }      
      bottomPanel.add ( m_ScrollPane, BorderLayout.CENTER );
      // hold summary panel, with scroller:
      iiisplitpane splitPane = new iiisplitpane ( JSplitPane.VERTICAL_SPLIT,
                                                 false,
                                                 getHeaderPanel(),
                                                 bottomPanel );
      // A resize weight of 0.1 gives the summary header a tenth of any extra height and the table
      // the rest.
      splitPane.setOneTouchExpandable ( false );
      splitPane.setResizeWeight ( 0.1 );

      add ( splitPane, BorderLayout.CENTER);

      splitPane.resetToPreferredSizes();

      // The popup attaches to m_Table, so it has to follow the table's creation.
      initializePopupMenu ();
   }

   //-------------------------------------
   // setupActions(): setup iiiaction's for the file menu
   //
   public void setupActions ( iiiactionmanager actionMgr )
   {
      milcircmainpanel app = (milcircmainpanel) getMainPanel();

      // Actions are created only on the first call; later calls add the same objects again and
      // disable them until the table has rows.
      if ( m_PrintActn == null )
      {
         m_PrintActn = new iiiaction (
            "PrintTable",
            "&Print Report (Standard Printer)",
            "Print",
            "Print Report (Standard Printer)",
            "print.png") {
               public void actionPerformed (ActionEvent e)
               {
                  doPrint();
               }
            };

        // keyboard shortcut for print action
        m_PrintActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
      }

      actionMgr.add ( iiiactionmanager.FILE_MENU, m_PrintActn, true );
      m_PrintActn.setEnabled ( false );

      if ( m_ClearActn == null )
      {
         m_ClearActn =
            new iiiaction ( CLOSE, "&Close",
                    "Close",
                    "Close",
                    "close_file.png")
         {
            public void  actionPerformed ( ActionEvent e )
            {
                // Closing clears the table only when a report has rows.
                if ( m_nHoldCnt > 0 )
                    clearTable ();
            }
         };

         // keyboard shortcut for close action
         m_ClearActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));
      }

      actionMgr.add ( iiiactionmanager.FILE_MENU, m_ClearActn, true );
      m_ClearActn.setEnabled ( false );
   }

   /**
    * Removes only the actions that were created, so it is harmless before setupActions.
    */
   public void removeActions ( iiiactionmanager actionMgr )
   {
      if ( m_PrintActn != null )
         actionMgr.remove ( m_PrintActn );
      if ( m_ClearActn != null )
         actionMgr.remove ( m_ClearActn );
   }

   /**
    * Focus goes to the view button rather than the panel itself.
    */
   public void requestFocus ()
   {
      m_ViewReportBtn.requestFocus ();
   }


   /**
    * The standard printer calls back into addPrintData for the content.
    */
   void doPrint ()
   {
      milprinter.getStandardPrinter().print ( this );
   }


   //----------------- Create and fill the Popup menu with items.
   //
   private void initializePopupMenu ()
   {
      // Builds the popup on the table. The volume item gets event id 72 and exists only when
      // VolumeRecord is available; popupAction handles that id with the item and bib views.
      m_PopupMenu = new iiipopupmenu ();
      m_PopupMenu.addPopupComponent ( m_Table );
      m_PopupMenu.addPopupListener ( this );

      m_ViewPatronMenuItem = 
         new iiimenuitem ( m_String.getString (  "View Patron" ), popupevent.VIEW_PATRON );
      m_ViewItemMenuItem =
         new iiimenuitem ( m_String.getString (  "View Item" ), popupevent.VIEW_ITEM );
      m_ViewBibMenuItem =
         new iiimenuitem ( m_String.getString (  "View Bib" ), popupevent.VIEW_BIB );
      if ( VolumeRecord.isAvailable() )
         m_ViewVolMenuItem =
            new iiimenuitem ( m_String.getString (  "View Volume" ), 72 );
      // The print item's label includes the standard printer's description.
      m_PrintTableMenuItem = 
         new iiimenuitem ( m_String.getString (  "Print Report (" + 
                         milprinter.getStandardPrinter().getDescription() + ")" ), popupevent.PRINT_TABLE );

      m_PopupMenu.addPopupMenuListener ( this );
      addItemsToPopupMenu ();
   }

   // Add all the various (some conditional) menu items to popup menu:
   private void addItemsToPopupMenu ()
   {
      // Called from initializePopupMenu, so the menu normally exists; the null check rebuilds it
      // otherwise.
      if ( m_PopupMenu == null )
         initializePopupMenu ();
      m_PopupMenu.addMenuItem ( m_ViewPatronMenuItem );
      m_PopupMenu.addMenuItem ( m_ViewItemMenuItem );
      if ( m_ViewVolMenuItem != null )
         m_PopupMenu.addMenuItem ( m_ViewVolMenuItem );
      m_PopupMenu.addMenuItem ( m_ViewBibMenuItem);
      m_PopupMenu.addSeparator();
      m_PopupMenu.addMenuItem ( m_PrintTableMenuItem );
   }

    /**
     * Opens a read-only view of the hold's record, whose number is in hidden column 13, with hold
     * as the primary link. A load error is shown in a dialog; the record is closed on both paths.
     * isItem only picks the dialog title.
     */
    private void showRecord ( boolean isItem )
    {
        int row = m_Table.getSelectedRow ();
        if ( row == -1 ) return;
        String sRecnum = (String)m_Table.getModel ().getValueAt ( row, 13 );

        ShowRecord showRecord = new ShowRecord (); 
        showRecord.setSelectMode ( false );
        showRecord.getILSModel().enableAllowBrowse ( false );
        showRecord.getILSModel().enableAllowEdit ( false );
        showRecord.setViewOnlyHolds ( true );
        showRecord.setSummaryHideButtons ( true );

        showRecord.setPrimaryLinkType ( RecordType.HOLD );
        showRecord.getILSModel ().setAllowCreateRectype
            ( RecordType.COURSE, false );
        showRecord.getILSModel ().enableAutoFire ( true );

        // The record number string from the model is turned into the id used to read the record.
        RecordID recID = RecordID.getRecordID(sRecnum);

        WorkRec rec = WorkRec.getRecord ( this, recID, RecordOp.READ );

        RecordStatus status = rec.load ();
        if ( status.isError () )
        {
            milmsgbox errorDlg = new milmsgbox ( "Error" );
            errorDlg.addMessage ( status.getMessage () );
            errorDlg.showDialog ( this );
            rec.close ();
            return;
        }

        if ( isItem )
        {
            showRecord.getILSModel ().setDefaultTab ( RecordType.ITEM, tabpanel.EDIT_RECORD );
            showRecord.showDialog ( this, rec, m_String.getString ( "View Item" ));
        }
        else
        {
          showRecord.getILSModel ().setDefaultTab ( RecordType.ITEM, tabpanel.EDIT_RECORD );
          showRecord.showDialog ( this, rec, m_String.getString ( "View Bib" ));
        }
        rec.close ();
    }

    /**
     * Opens a read-only view of the patron whose record number is in hidden column 14, with
     * editing, summary, browsing and media and resource views turned off.
     */
    private void showPatronRecord ()
    {
        int row = m_Table.getSelectedRow ();
        if ( row == -1 ) return;
        String sRecnum = (String)m_Table.getModel ().getValueAt ( row, 14 );

        ShowRecord showRecord = new ShowRecord ();

        showRecord.getILSModel().enableAllowEdit ( false );
        showRecord.getILSModel().enableAllowSummary ( false );
        showRecord.getILSModel().enableAllowBrowse ( false );
        showRecord.getILSModel().getPolicy ().setViewAllowed
            ( RecordType.ALL, ILSModel.MEDIA_VIEW, false );
        showRecord.getILSModel().getPolicy ().setViewAllowed
            ( RecordType.ALL, ILSModel.RESOURCE_VIEW, false );

        showRecord.setSelectMode ( false );

        showRecord.getILSModel().enableAllowEdit ( false );

        showRecord.setViewOnlyHolds ( true );

        showRecord.setSummaryHideButtons ( true );

        RecordID recID = RecordID.getRecordID(sRecnum);
        WorkRec rec = WorkRec.getRecord ( this, recID, RecordOp.READ );
        RecordStatus status = rec.load ();
        if ( status.isError () )
        {
            milmsgbox errorDlg = new milmsgbox ( "Error" );
            errorDlg.addMessage ( status.getMessage () );
            errorDlg.showDialog ( this );
            rec.close ();
            return;
        }
        showRecord.showDialog ( this, rec, m_String.getString ( "View Patron" ));
        rec.close ();
    }

    // part of implementation of popuplistener, this is invoked when user chooses
    // one of the popup menu selections:
    public void popupAction ( popupevent e )
    {
        // Routes popup choices: print, patron view, and the item, bib and volume views, each view
        // first checked against the user's authorizations.
        switch ( e.getID () )
        {
            case popupevent.PRINT_TABLE : // print table
                printTable (); break;
            case popupevent.VIEW_PATRON : // view patron
            {
                // The patron view is checked against a single function.
                HashSet<authfunc> authset = new HashSet<authfunc> ( 1);
                authset.add( authfunc.getFunction ( 161 ) );

                if ( user.getCurrentUser().hasAuthorization (authset) )
                    showPatronRecord ();
                else
                    showNoAuthorization ();
            }
            break;
            case popupevent.VIEW_ITEM :  // view item
            case popupevent.VIEW_BIB : // view bib
            case 72 : // view volume
            {
                // Item, bib and volume views share one set; the third function joins it only when
                // volume records are in use.
                HashSet<authfunc> authset = new HashSet<authfunc> ( 3);
                authset.add
                    ( authfunc.getFunction ( 101 ) );
                authset.add
                    ( authfunc.getFunction ( 121 ) );
                if ( hasVolumeRecords() )
                    authset.add
                        ( authfunc.getFunction ( 781 ) );

                if ( user.getCurrentUser().hasAuthorization (authset) )
                    showRecord ( e.getID () == 1 );
                else
                    showNoAuthorization ();
            }
            break;
        }
    }

    /**
    Displays that the user has no permission to access the selected functionality.
    */
    private void showNoAuthorization ()
    {
        // Prefers the status bar, in the user's tab warning color or red when no options are
        // available, and falls back to a warning dialog when the panel has no status bar.
        statusbar statBar = statusbar.getStatusBar ( this );
        if ( statBar != null )
        {
            Color errColor = Color.RED;
            loginOptions userOpt = optionscache.getInstance ();
            if ( userOpt != null )
                errColor= userOpt.getColor ( OptionKey.TAB_WARNING_COLOR, Color.RED );
            statBar.setMessageTray ( m_String.getString ( NOT_AUTHORIZED ), errColor );
        }
        else
        {
            milmsgbox msgBox = new milmsgbox (
                                    m_String.getString ( NOT_AUTHORIZED_TITLE ),
                                    milmsgbox.WARNING_DIALOG);

            msgBox.addMessage ( m_String.getString ( NOT_AUTHORIZED ) );
            msgBox.showDialog ( this );
        }
    }

    public void popupMenuCanceled ( PopupMenuEvent e ) {}
    public void popupMenuWillBecomeInvisible ( PopupMenuEvent e ) {}

    /**
     * Enables exactly one record view by the first letter of the hidden record number: 'b' bib,
     * 'i' item, 'j' volume; e.g. "i1234" enables only View Item. Any other letter leaves all three
     * disabled, and nothing changes when no row is selected.
     */
    public void popupMenuWillBecomeVisible ( PopupMenuEvent e )
    {
        if ( m_ViewItemMenuItem == null || m_ViewBibMenuItem == null ) return;
        int row = m_Table.getSelectedRow ();
        if ( row == -1 ) return;
        char recType =
            ((String)m_Table.getModel ().getValueAt ( row, 13 )).charAt ( 0 );
        m_ViewItemMenuItem.setEnabled ( false );
        if ( m_ViewVolMenuItem != null  )
            m_ViewVolMenuItem.setEnabled ( false );
        m_ViewBibMenuItem.setEnabled ( false );

        switch ( recType )
        {
        case 'b' :
            m_ViewBibMenuItem.setEnabled ( true );
            break;
        case 'i' :
            m_ViewItemMenuItem.setEnabled ( true );
            break;
        case 'j' :
            if ( m_ViewVolMenuItem != null ) m_ViewVolMenuItem.setEnabled ( true );
            break;
        }
    }

    //------------------------------------------
    // checkLocation():
    //     check to make sure a location is selected
    // before display.
    //     returns true if OK, false if not
    public boolean checkLocation ()
    {
        // A null proto string means no location was chosen; the user is warned and focus returns
        // to the location selector.
        if ( m_LocationPanel.getProtoString () == null ) // nothing selected
        {
            milmsgbox msgbox = new milmsgbox ( "Select Location Missing", milmsgbox.WARNING_DIALOG );
            msgbox.addMessage ( m_String.getString( "Please select a location." ));
            msgbox.showDialog ( this );
            m_LocationPanel.requestSelectLocationFocus ();
            return false;
        }
        return true;
    }

    /**
     * Collects every limit into the shared fields, then runs the report. Location: "alllocs" gives
     * null, "current" gives the joined portloca list, e.g. "'a,b'" or just "a,b" for an "i" list
     * type, and a single code x gives "'x'".
     */
    private void onViewReportButton ()
    {
        if ( checkLocation () == false )
            return;

        m_sLimitLoc = null;
        String s = m_LocationPanel.getProtoString ();
        if ( s.equals("alllocs") ) // all locs selected
        {
            m_sLimitLoc = null;
        }
        else
            if ( s.equals ( "current" ) ) // current selections
            {
                StringBuffer sb = new StringBuffer(512);
                if ( !m_bCurrentPortlocaIsInvalidType )
                    sb.append("'");

                sb.append ( m_sWhereLocsInPortloca );

                if ( !m_bCurrentPortlocaIsInvalidType )
                    sb.append("'");
                m_sLimitLoc = sb.toString();
            }
            else // individual loc
            {
                m_sLimitLoc = "'" + s + "'";
        }
        // Stored as typed; loadTable formats it only for display.
        m_sBeforeDate = m_EndingDateFld.getText ();

        // Limit text arrives escaped and quoted; the field name comes from the selected combo
        // entry.
        m_sLimitText = m_LimitTextPanel.getMySQLText ();
        m_sLimitTextFieldName = m_LimitTextPanel.getLimitFieldName ();

        loadTable();
    }

    /**
     * Only the view button is handled here; the date field reports through stateChanged.
     */
    public void actionPerformed ( ActionEvent e )
    {
        Object src = e.getSource ();
        if ( src == m_ViewReportBtn )
            onViewReportButton ();
    }

    /**
    Part of interface milprintable.<P>
    Adds print data to <code>List data</code>. 
    */
    public void addPrintData ( java.util.List data )
    {
        // Adds four header strings, then for each row one [name, value] pair per model column
        // (12), a hold note pair and a blank pair; e.g. 2 rows give 4 + 2 * 14 = 32 entries. Model
        // indexes are used, so both members of every swapped pair are printed.
        data.add ( m_HeaderTitle.getText () );
        data.add ( m_HeaderDate.getText () );
        data.add ( m_OutstandingLabel.getText () + "  " +
                   m_OutstandingData.getText () + "  " +
                    m_OnHoldshelfLabel.getText() + "  " + 
                    m_OnHoldshelfData.getText());
        // The bib/item line includes the volume pair only when volume records are in use, matching
        // the summary layout.
        if ( hasVolumeRecords () )
            data.add ( ( m_BibLevelLabel.getText() + "  " +
                    m_BibLevelData.getText () + "  " +
                    m_VolumeLevelLabel.getText() + "  " + 
                    m_VolumeLevelData.getText ()+  "  " +
                    m_ItemLevelLabel.getText() + "  " +
                    m_ItemLevelData.getText()));
        else
            data.add ( ( m_BibLevelLabel.getText() + "  " +
                    m_BibLevelData.getText () + "  " +
                    m_ItemLevelLabel.getText() + "  " +
                    m_ItemLevelData.getText()));

        Vector v = null;

        int colCnt = m_Table.getModel().getColumnCount();
        int nbrRows = m_Table.getRowCount();
        Object obj = null;
        for ( int row = 0; row < nbrRows; row++ )
        {
            for ( int col = 0; col < colCnt; col++ )
            {
                v = new Vector(2);
                v.add ( m_TableModel.getColumnName ( col ));
                obj = m_TableModel.getValueAt ( row, col );
                // A Calendar at zero milliseconds stands for an empty date and prints as the
                // placeholder.
                if ( obj instanceof Calendar )
                {
                    // if all 0's, it's blank:
                    boolean isBlank = ((Calendar)obj).getTimeInMillis() == 0D;
                    if ( isBlank )
                        v.add ( "  -  -  " );
                    else
                        v.add ( datefield.calendarToFmtString(
                                 (Calendar) obj ));
                }
                else
                    v.add ( obj.toString());
                data.add ( v );
            }
            v = new Vector(2);
            v.add( m_String.getString ( "Hold Note") );
            v.add (  m_TableModel.getValueAt ( row, 12 ) );
            data.add ( v );
            v = new Vector(2);
            v.add("");
            v.add("");
            data.add ( v );
        }

    }

    /**
       This is called when a row of the table is selected.
       When a row is selected, displays the hold's note
       in status bar.
     */
    public void valueChanged ( ListSelectionEvent e )
    {

         // Acts only on the final selection event, showing the selected row's hold note (hidden
         // column 12) or clearing the tray when nothing is selected.
         if ( !e.getValueIsAdjusting() ) 
        {
            int row ;
            row =  m_Table.getSelectedRow ();

            if ( ( m_Table.getModel().getRowCount() > 0 ) && ( row >= 0) )
            {
                String s = (String)m_Table.getModel().getValueAt ( row, 12 );
                statusbar.getStatusBar(this).setMessageTray ( s );
            }
            else
                statusbar.getStatusBar(this).setMessageTray ( null );
        }
    }

    /**
     * An emptied date field is refilled with the server date captured in getParametersPanel.
     */
    public void stateChanged ( ChangeEvent e )
    {
        Object source = e.getSource();
        if ( source == m_EndingDateFld )
        {
            Calendar cal = m_EndingDateFld.getDate ();
            if  ( cal == null )
                m_EndingDateFld.setDate ( m_Today );
        }
    }

    /**
     * Only the table is toggled; the parameter controls stay usable.
     */
    public void disableObject()
    {
        if ( m_Table != null )
            m_Table.setEnabled(false);
    }

    public void enableObject()
    {
        if ( m_Table != null )
            m_Table.setEnabled(true);
    }

    /**
       Part of the interface tablecontainer.
     */
    public JTable getTable () { return m_Table; }

    /**
     Part of the interface tablecontainer.
     */
    public void clearTable () { doClearTable ( true ); }

    public void clearStatusBar()
    {
        statusbar.getStatusBar(this).setResultsTray(null);
    }

    /**
     * Patterns of four or more E or M letters give full day and month names, so the split yields
     * [day, month, dd, hh:mma]. Day and month are translated; e.g. "Monday March 05 02:30PM" gives
     * the translated day and month plus "05 02:30PM".
     */
    public String getTodaysDate ()
    {
        Date d = new Date ();
        SimpleDateFormat sdf = new SimpleDateFormat ( "EEEEEEEEEEEEEEEEEEEE MMMMMMMMMMMMMMMMMMM dd hh:mma" );
        String [] sSA = sdf.format ( d ).split ( " " );
        return m_String.getString(sSA[0]) + " " + m_String.getString(sSA[1]) + " " + sSA[2] + " " + sSA[3];
    }

    /**
     * Clears earlier results while keeping the limit text, reloads the model, then fills the
     * header. A zero count after reload means no rows or a failed connection, and the warning text
     * is chosen by m_bMySQLConnectionProblem.
     */
    public void loadTable()
    {
        if ( m_nHoldCnt > 0 )
            doClearTable ( false );

        MilHoldOutStdPagingTableModel tablemodel =
            (MilHoldOutStdPagingTableModel) m_Table.getModel ();
        // m_nHoldCnt is set only by getExpectedSize, so the count checked next depends on the
        // reload having asked the model for its size.
        tablemodel.reload ();

        if ( m_nHoldCnt == 0 )
        {
            // Clearing again resets the header and columns before the warning is shown.
            doClearTable ( false );
            milmsgbox mb = new milmsgbox ( m_String.getString ( "Outstanding Holds" ),
                                           milmsgbox.WARNING_DIALOG );
            if ( m_bMySQLConnectionProblem )
                mb.addMessage ( m_String.getString ( "Cannot connect to database server") );
            else
                mb.addMessage ( m_String.getString ( "There are no outstanding holds to view."));
            mb.showDialog ( this );

        }
        else
        {
            String thisDate;
            if ( m_sBeforeDate == null )
                thisDate = "  -  -  ";
            else
            {
                thisDate = datefield.format ( m_sBeforeDate, false );
            }

            String headerTitleText = ( computil.getDefaultComponentOrientation()
                                               .isLeftToRight()
                                               ? "Outstanding Holds Placed Before %0"
                                               : "%0 Outstanding Holds Placed Before" );

            m_HeaderTitle.setText
               (  m_String.format ( headerTitleText, thisDate ));
            // The second header line shows when the report was run.
            m_HeaderDate.setText ( getTodaysDate() );

            m_OutstandingData.setText ( Integer.toString ( m_nHoldCnt ));

            int nItemCnt = 0,
                nVolCnt = 0;

            // 1 = item level holds
            nItemCnt = ViewHoldsPlacedUtil.getViewHoldsCount ( m_sBeforeDate, m_sLimitLoc, m_sLimitText,
                    m_sLimitTextFieldName, 1 );

            // 2 = volume level holds
            if ( hasVolumeRecords() )
                nVolCnt = ViewHoldsPlacedUtil.getViewHoldsCount ( m_sBeforeDate, m_sLimitLoc, m_sLimitText,
                    m_sLimitTextFieldName, 2 );

            // Bib-level holds are whatever the total leaves over, e.g. 50 total, 20 item, 5 volume
            // gives 25 bib; without volume records the volume count stays 0.
            int nBibCnt = m_nHoldCnt - nItemCnt - nVolCnt;

            int nShelfCnt = 0;
            // The holdshelf count is a separate query over the same limits.
            nShelfCnt = ViewHoldsPlacedUtil.getViewHoldsShelfCount ( m_sBeforeDate, m_sLimitLoc, m_sLimitText,
                    m_sLimitTextFieldName );
            m_OnHoldshelfData.setText ( Integer.toString ( nShelfCnt ));

            m_BibLevelData.setText ( Integer.toString ( nBibCnt ));
            if ( hasVolumeRecords() )
                m_VolumeLevelData.setText ( Integer.toString ( nVolCnt ));
            m_ItemLevelData.setText ( Integer.toString ( nItemCnt ));
        }
    }

    /**
     Part of interface tablecontainer.
     */
    public void printTable () { doPrint(); }


    /** MilHoldOutStdPagingTableModel: */
    private class  MilHoldOutStdPagingTableModel extends SortablePagingTableModel
    {
        /**
         * Rows are fetched from ViewHoldsPlacedUtil in pages of this size and rendered from
         * HoldsPlacedSQLRec objects. Fifteen logical columns exist: twelve shown and three hidden
         * ones read by index for the note and record numbers.
         */
        public static final int PAGE_SZ = 100;
        public static final int INDEX = 0;
        public static final int DATE = 1;
        public static final int NNA_DATE = 2;
        public static final int NNB_DATE = 3;
        public static final int PATRON_INFO = 4;
        public static final int TITLE = 5;
        public static final int CALL_NUM = 6;
        public static final int BARCODE = 7;
        public static final int ITEM_LOCATION = 8;
        public static final int PICKUP_LOCATION = 9;
        public static final int HOLD_STATUS = 10;
        public static final int ITEM_STATUS = 11;
        // plus three hidden columns (note, record num and patron record num)
        public static final int HIDDEN_NOTE = 12;
        public static final int HIDDEN_RECNUM = 13;
        public static final int HIDDEN_PRECNUM = 14;

        public static final int MAX_COLUMN = 15;

        public MilHoldOutStdPagingTableModel() {
            super( PAGE_SZ );
            setColumnNames();
        }

        /**
         * Twelve names in column order; the hidden columns get none. LimitTextPanel reuses these
         * names for its combo entries.
         */
        private void setColumnNames()
        {
            addColumnName ( m_String.getString( "#" ));
            addColumnName ( m_String.getString( "Date Placed" ));
            addColumnName ( m_String.getString( "Not Needed After" ));
            addColumnName ( m_String.getString( "Not Needed Before" ));
            addColumnName ( m_String.getString( "Patron Info" ));
            addColumnName ( varflds.getName( RecordType.BIB, 't' ));
            addColumnName ( varflds.getName( RecordType.ITEM, 'c' ));
            addColumnName ( varflds.getName( RecordType.ITEM, 'b' ));
            addColumnName ( fixflds.getName( "79" ));
            addColumnName ( m_String.getString( "Pickup Location" ));
            addColumnName (  m_String.getString( "Hold Status" ));
            addColumnName ( fixflds.getName( "88" ));
        }

        // only the visible columns; the hidden ones follow them
        public int getColumnCount()
        {
            return 12;
        }

        /**
         * Key under which the column weights are stored for this view.
         */
        public Object getColumnWeightKey ()
        {
            return tabpanel.VIEW_OUTSTD_HOLDS;
        }

        /**
         * Relative width per visible column: 0.03 for #, 0.125 for date placed and hold status,
         * 0.17 patron info, 0.2 title, 0.1 call number and item status, 0.15 for the rest.
         */
        public float [] getDefaultColumnWeights ()
        {
            float [] weights = new float [ 12 ];

            for ( int i = 0; i < 12; i++ )
            {
                switch ( i )
                {
                    case INDEX:
                        weights [i] = (float) 0.03;
                        break;
                    case DATE:
                    case HOLD_STATUS:
                        weights [i] = (float) 0.125;
                        break;
                    case PATRON_INFO:
                        weights [i] = (float) 0.17;
                        break;
                    case TITLE:
                        weights [i] = (float) 0.2;
                        break;
                    case CALL_NUM:
                    case ITEM_STATUS:
                        weights [i] = (float) 0.1;
                        break;
                    default:
                        weights [i] = (float) 0.15;
                }
            }
            return weights;
        }


        /**
         * Joins call number and volume info with two spaces, leaving out an empty part; e.g.
         * "QA76" and "v.2" give "QA76  v.2", and "" with "v.2" gives "v.2".
         */
        private String getCallNumAndVolInfo ( HoldsPlacedSQLRec hpRec )
        {
            String callNum = hpRec.getCallNum();
            String volInfo = hpRec.getVolInfo();

            if ( callNum.equals( "" ) )
            {
                if ( volInfo.equals( "" ) )
                    return( "" );
                else
                    return( volInfo );
            }
            else
            {
                if ( volInfo.equals( "" ) )
                    return( callNum );
                else
                    return( callNum + "  " + volInfo );
            }
        }

        /**
         * data is the row's HoldsPlacedSQLRec; each column index maps to one field, formatted for
         * display.
         */
        public Object getDisplayElementAt ( int row, int col, Object data )
        {
            HoldsPlacedSQLRec hpRec = (HoldsPlacedSQLRec)data;

            String str;
            switch ( col )
            {
                case INDEX :
                    // Row numbers start at 1: row 0 shows "1".
                    return row+1 + "";
                case DATE :
                    return hpRec.getDatePlaced ();
                case NNA_DATE :
                    return hpRec.getNNADate ();
                case NNB_DATE :
                    return hpRec.getNNBDate ();
                case PATRON_INFO :
                    // \001 separators become line breaks in StringCellRenderer, giving name,
                    // patron record number, email and phone on four lines.
                    String s =
                        hpRec.getPatronName ()   + "\001" +
                        hpRec.getPatronRecnum() + "\001" +
                        hpRec.getPatronEmail () + "\001" +
                        hpRec.getPatronPhone ();
                    return s;
                case TITLE:
                    return hpRec.getTitle();
                case CALL_NUM:
                    return getCallNumAndVolInfo ( hpRec );
                case BARCODE:
                    return hpRec.getItemBarcode();
                case ITEM_LOCATION:
                    return hpRec.getItemLoc();
                case PICKUP_LOCATION:
                    return hpRec.getPickupLoc();
                case HOLD_STATUS:
                    // Statuses with one of the three prefixes have their numbers replaced by %0,
                    // %1, %2 so the pattern can be translated, then refilled by format; e.g. "Item
                    // hold with 12 ahead" becomes "Item hold with %0 ahead" with "12". A "1 "
                    // right after "Bib hold, " or "Volume hold, " stays literal text.
                    str = hpRec.getHoldStatus ();
                    Object[] obj = new Object[3];
                    int i, j, n; 
                    String tempStr = new String( "" );
                    n = 0;
                    // Order is important below! Be sure that the 10 appears before the 15:
                    if ( str.startsWith( "Bib hold, " ) || 
                            str.startsWith ( "Item hold with " ) || 
                            str.startsWith( "Volume hold, " ) )
                    {
                        // replace the numbers with %0, %1, ... so the status can be translated:
                        for ( i = 0; i < str.length(); i++ )
                        {
                            j = i;
                            if ( Character.isDigit( str.charAt ( j ) ) &&
                                    !( ( ( str.substring ( 0, j ).equals ( "Bib hold, " ) || str.substring ( 0, j ).equals( "Volume hold, " ) ) && 
                                        str.substring ( j, j+2 ).equals( "1 " ) ) ) )
                            {
                                while ( Character.isDigit( str.charAt ( j ) )  ) { j++; }
                                // 48 + n gives the digit character for n, so the placeholders run
                                // %0, %1, %2.
                                tempStr += ( "%" + (char)( 48+n ) );
                                obj[n] = str.substring ( i, j );
                                // Setting i to the last digit lets the loop's increment land on
                                // the first character after the number.
                                i = j - 1;
                                n++;
                            }
                            else
                                tempStr += str.substring ( i, i+1 );
                        }
                        str = tempStr;
                        tempStr = null;

                        return ( m_String.format ( str, obj ) );
                    }
                    else
                        return hpRec.getHoldStatus();
                case ITEM_STATUS:
                    // Item status is translated as a whole string.
                    return m_String.getString( hpRec.getItemStatus() );
                case HIDDEN_NOTE:
                    return hpRec.getHoldNote();
                case HIDDEN_RECNUM:
                    return hpRec.getHoldRecnum ();
                case HIDDEN_PRECNUM:
                    return hpRec.getPatronRecnum ();
                default: return "";
            }
        }

        /**
         * Maps a column to the SQL field it sorts by; the index, barcode and hidden columns get
         * null, which getData passes on unchanged.
         */
        private String getSortSQLNameFromColumn ( int col )

        {
            switch ( col )
            {
                case DATE:
                    return "timestampDatePlaced";
                case NNA_DATE:
                    return "timestampNNADate";
                case NNB_DATE:
                    return "timestampNNBDate";
                case PATRON_INFO:
                    return "sNormPatronName";
                case TITLE:
                    return "sNormTitle";
                case CALL_NUM:
                    return "sCallNum";
                case ITEM_LOCATION:
                    return "sItemLocation";
                case PICKUP_LOCATION:
                    return "sPickupLocation";
                case HOLD_STATUS:
                    return "sNormHoldStatus";
                case ITEM_STATUS:
                    return "sItemStatus";
                default:
                    return null;
            }
        }

        /**
         when sorting, 'startRow' starts with row 0:
         */
        public List getData ( int nStartRow, int size )
        {
            // Fetches one page starting at nStartRow using the model's current sort column and
            // direction and the panel's current limits.
            return ViewHoldsPlacedUtil.getViewHoldsData ( nStartRow,
                                                          size,
                                                          getSortSQLNameFromColumn ( m_SortByColumn ),
                                                          m_SortByAscending,
                                                          m_sBeforeDate,
                                                          m_sLimitLoc,
                                                          m_sLimitText,
                                                          m_sLimitTextFieldName );
        }

        /**
         * Each row slot holds the raw record; formatting happens later in getDisplayElementAt.
         */
        public void setData ( Object rowData, Page page, int row )
        {
            HoldsPlacedSQLRec hpRec = (HoldsPlacedSQLRec)rowData;
            page.setDataElementAt ( hpRec, row );
        }

        /**
         Overridden method to return false because the user doesn't
         need to sort the # column:
         */
        public boolean canSortColumn ( int tableModelColumn )
        {
            return( tableModelColumn != INDEX );
        }

        /**
         * Queries only while m_nHoldCnt is zero, so later calls during paging reuse the total.
         * Volume systems use the size query, others the count query with mode 3. A result of -1
         * becomes 0 with the connection-problem flag set and a message in the results tray.
         */
        public int getExpectedSize ()
        {
            if ( m_nHoldCnt == 0 )
            {
                statusbar.getStatusBar(ViewHoldsPlacedPanel.this).setResultsTray(null);
                if ( hasVolumeRecords () )
                    m_nHoldCnt = ViewHoldsPlacedUtil.getViewHoldsSize( m_sBeforeDate,
                            m_sLimitLoc,
                            m_sLimitText,
                            m_sLimitTextFieldName );
                else
                    m_nHoldCnt = ViewHoldsPlacedUtil.getViewHoldsCount ( m_sBeforeDate, m_sLimitLoc, m_sLimitText,
                            m_sLimitTextFieldName, 3 );



                if ( m_nHoldCnt == -1 )
                {
                    m_nHoldCnt = 0;
                    m_bMySQLConnectionProblem = true;
                    System.out.println ( "ViewHoldsPlaced: Unable to open the holds MySQL database" );
                    statusbar.getStatusBar(ViewHoldsPlacedPanel.this).setResultsTray( m_String.getString("Cannot connect to database server") );
                }
                else
                    m_bMySQLConnectionProblem = false;
            }
            return m_nHoldCnt;
        }

        /**
         * These classes select the renderers installed in setupReportTable.
         */
        public Class getColumnClass ( int columnIndex )
        {
            if ( columnIndex == INDEX )
                return Number.class;
            if ( columnIndex == DATE ||
                    columnIndex == NNA_DATE ||
                    columnIndex == NNB_DATE )
                return java.util.Calendar.class;
            return String.class;
        }

    }


    // Renders cell text as HTML; \001 separates lines.
    private class StringCellRenderer extends SierraJEditorPane
        implements TableCellRenderer
    {
        /**
         * Colors set on the renderer are remembered so unselected cells use them, with the table's
         * colors as fallback when they are null.
         */
        private Color unselectedForeground;
        private Color unselectedBackground;

        /**
         * Creates a default table cell renderer.
         */
        public StringCellRenderer() {
            super();
            setOpaque(true);
            setBorder(noFocusBorder);
            setEditorKit(new HTMLEditorKit());
        }

        /**
         * Overridden to record the unselected foreground color of the cell
         * if it has been specified in the table.
         *
         * @param c the color of the foreground
         */
        public void setForeground(Color c) {
            super.setForeground(c);
            unselectedForeground = c;
        }

        /**
         * Overridden to record the unselected background color of the cell
         * if it has been specified in the table.
         *
         * @param c the color of the background
         */
        public void setBackground(Color c) {
            super.setBackground(c);
            unselectedBackground = c;
        }

        /**
         * Overrides <code>JComponent.updateUI</code> to reset the
         * <code>UI</code> property to a value from the current look and feel.
         */
        public void updateUI() {
            // Clearing both colors after a look-and-feel change makes cells fall back to the
            // table's colors.
            super.updateUI();

            setForeground(null);
            setBackground(null);
        }

        /**
         * Wraps text in an html span carrying the font family, size, style and weight, turns \001
         * into a line break and replaces <, > and & with entities; e.g. "Ann\001p12" becomes
         * "Ann<br>p12" inside the span.
         */
        private String text2html ( String text, Font font, Color foreground )
        {
            String htmlBodyTag;
            if ( font != null)
            {
                String fontFamily = font.getFamily();
                int fontSize = font.getSize();
                int styleBits = font.getStyle();
                boolean isBold = ( ( styleBits & Font.BOLD ) != 0 );
                boolean isItalic = ( ( styleBits & Font.ITALIC ) != 0 );
                String red = Integer.toHexString(foreground.getRed());
                if (red.length() == 1) {
                    red = '0' + red;
                }
                String green = Integer.toHexString(foreground.getGreen());
                if (green.length() == 1) {
                    green = '0' + green;
                }
                String blue = Integer.toHexString(foreground.getBlue());
                if (blue.length() == 1) {
                    blue = '0' + blue;
                }
                htmlBodyTag = "<span style=\"font-family: " + fontFamily +
                        "; font-size: " + fontSize +
                        "pt; font-style: " + (isItalic ? "italic" : "normal") +
                        "; font-weight: " + (isBold ? "bold" : "normal") +
                    "\">";
            } else {
                htmlBodyTag = "<span>";
            }

            char [] array = new char[ text.length () ];
            text.getChars ( 0, text.length(), array, 0 );
            StringBuffer buf = new StringBuffer ( "<html>" + htmlBodyTag );

            for ( int i = 0; i < array.length; i++ )
            {
                switch ( array[i] )
                {
                    case '\001':
                        buf.append ( "<br>" );
                        break;
                    case '<':
                        buf.append ( "&lt" );
                        break;
                    case '>':
                        buf.append ( "&gt" );
                        break;
                    case '&':
                        buf.append ( "&amp" );
                        break;
                    default:
                        buf.append(array[i]);
                }
            }
            buf.append ( "</span></html>" );
            return buf.toString();
        }

        /**
         * Returns the default table cell renderer.
         *
         * @param table  the <code>JTable</code>.
         * @param value  the value to assign to the cell at
         *			<code>[row, column]</code>
         * @param isSelected true if cell is selected.
         * @param hasFocus true if cell has focus.
         * @param row  the row of the cell to render.
         * @param column the column of the cell to render.
         * @return the default table cell renderer.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // When unselected, the remembered colors or the table's colors are applied; the font
            // always follows the table.
            if (!isSelected) {
                super.setForeground((unselectedForeground != null) ?
                        unselectedForeground
                        : table.getForeground());
                super.setBackground((unselectedBackground != null) ?
                        unselectedBackground
                        : table.getBackground());
            }

            setFont(table.getFont());

            // The focused cell gets the look and feel's focus border, others the empty border.
            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(noFocusBorder);
            }
            String tiptext;

            if (value == null) {
                setText("");
            } else {
                // With the web skin a new HTML label is returned per cell, with its tooltip set to
                // the plain text and \001 replaced by spaces.
                if ( AppContext.isWebSkin() )
                {
                    String s = text2html ( value.toString(), table.getFont(), getForeground () );
                    JLabel l = new JLabel ( s );
                    l.setToolTipText ( value.toString().replace ( '\001', ' ' ) );
                    l.setVerticalAlignment(SwingConstants.TOP);
                    if (hasFocus) 
                        l.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                     else 
                        l.setBorder(noFocusBorder);
                    
                    return l;
                }
                else
                {
                    // On the desktop the editor pane itself shows the HTML and is returned below.
                    setContentType("text/html");
                    text2html ( value.toString(), table.getFont(), getForeground () );
                    setText(text2html ( value.toString(), table.getFont(), getForeground() ));

                }
            }
            // The renderer paints its own background only when it differs from an opaque table's
            // background.
            Color back = getBackground();
            boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
            setOpaque(!colorMatch);

            // The tooltip carries the pane's current text.
            tiptext = getText();
            setToolTipText(tiptext);

            return this;

        }

      /**
       * Empty overrides keep the shared renderer component from triggering layout or repaint each
       * time it is painted into a cell.
       */
      public void validate() {}
      public void revalidate() {}
      public void repaint(long tm, int x, int y, int width, int height) {}
      public void repaint(Rectangle r) { }

      public String getToolTipText()
      {
          return getText();
      }

    }

    /**
     * Shows a zero-millisecond Calendar as the empty date placeholder and any other Calendar in
     * the datefield format; other values go through toString, all then rendered as HTML text.
     */
    private class DateCellRenderer extends StringCellRenderer
    {
        private DateCellRenderer () { super(); }

        public Component getTableCellRendererComponent ( JTable table,
                                                         Object value,
                                                          boolean isSelected,
                                                          boolean hasFocus,
                                                          int row,
                                                          int column )
        {
            if ( value instanceof Calendar ) 
            { 
                // if all 0's, it's blank:
                boolean isBlank = ((Calendar)value).getTimeInMillis() == 0D;
                return super.getTableCellRendererComponent ( table, 
                                                             isBlank 
                                                              ? "  -  -  "
                                                              : datefield.calendarToFmtString (
                                                                  (Calendar)value ),
                                                             isSelected, hasFocus, row, column );
            }
            return super.getTableCellRendererComponent ( table, value.toString(),
                                                              isSelected, hasFocus, row, column );
        }
    }

    /**
     * Combo entry pairing a translated display name with the protostring naming the database field
     * to match.
     */
    private class GenericElement
    {
        public String fullname;
        public String protostring;

        public GenericElement ( String fullname, String protostring )
        {
            this.fullname = m_String.getString( fullname );
            this.protostring = protostring;
        }

        public String getProtoString () { return protostring; }

        public String toString() { return fullname; }


    }

    /** LimitTextPanel: class that extends iiipanel and has a text field or loc-edit,
      depending on which item is selected in the combo. 
      */

    private class LimitTextPanel extends iiipanel implements ActionListener 
    {

        // names for cards in  card layout:
        private static final String TEXTFIELD = "textfield";
        /**
         * Card names; getText and actionPerformed compare the current card against them.
         */
        private static final String LOCATIONEDITOR = "locationeditor";

        /**
         * Guards pack so the cards are added only once.
         */
        private boolean im_bPacked ;

        private JComboBox im_ComboBox;
        private LocationEditor im_LocationEditor;
        private JPanel im_CardPanel;
        private iiitextfield im_TextField;

        public LimitTextPanel ()
        {
            init ();
        }

        /**
         * The combo gets its seven entries only when m_TableModel already exists, which is why
         * ViewHoldsPlacedPanel.pack builds the table first. The location editor is created here
         * but added in pack.
         */
        private void init ()
        {
            im_ComboBox = new SierraJComboBox ();
            im_ComboBox.setEditable ( false );
            if ( m_TableModel != null )
            {
                im_ComboBox.addItem 
                    ( new GenericElement ( varflds.getName( RecordType.PATRON, 'n'), "sPatronName" ) );
                im_ComboBox.addItem 
                    ( new GenericElement ( m_TableModel.getColumnName ( MilHoldOutStdPagingTableModel.TITLE ) , "sTitle" ) );
                im_ComboBox.addItem 
                    ( new GenericElement ( m_TableModel.getColumnName ( MilHoldOutStdPagingTableModel.CALL_NUM ), "sCallNum" ) );
                im_ComboBox.addItem 
                    ( new GenericElement ( m_TableModel.getColumnName ( MilHoldOutStdPagingTableModel.BARCODE ), "sItemBarcode") );
                im_ComboBox.addItem 
                    ( new GenericElement ( m_TableModel.getColumnName ( MilHoldOutStdPagingTableModel.ITEM_STATUS ),"sItemStatus") );
                im_ComboBox.addItem 
                    ( new GenericElement ( m_String.getString( "Item Location" ), "sItemLocation" ) );
                im_ComboBox.addItem 
                    ( new GenericElement ( m_TableModel.getColumnName ( MilHoldOutStdPagingTableModel.HOLD_STATUS ), "sHoldStatus") );
            }
            im_LocationEditor = new LocationEditor ( RecordType.PATRON,
                    false,
                    false );
        }

        /**
         * Cards are a 40-character text field and the location editor; the combo listener is added
         * last since actionPerformed reads the card layout.
         */
        public void pack () 
        {
            if ( im_bPacked )
                return;
            im_bPacked = true;

            this.setLayout ( new BorderLayout() );

            im_CardPanel = new JPanel ();
            im_CardPanel.setLayout ( new iiicardlayout() );
            im_TextField = new iiitextfield(  40 );
            im_TextField.setMaxLength ( 40 );
            im_TextField.setName ( TEXTFIELD );
            im_LocationEditor.setName ( LOCATIONEDITOR );
            im_LocationEditor.pack ();
            im_CardPanel.add ( im_TextField, TEXTFIELD ); 
            im_CardPanel.add ( im_LocationEditor, LOCATIONEDITOR ); 

            add ( im_ComboBox, BorderLayout.WEST );
            add ( im_CardPanel, BorderLayout.CENTER);
            im_ComboBox.addActionListener ( this );
        }

        /**
         * Choosing the item location entry shows the location editor, any other entry the text
         * field; focus then moves to the shown card.
         */
        public void actionPerformed ( ActionEvent e )
        {
            String sCardName = "";
            if ( ((GenericElement)im_ComboBox.getSelectedItem()).
                    getProtoString ().equals ( "sItemLocation" ) )
                sCardName = LOCATIONEDITOR;
            else
                sCardName = TEXTFIELD;
            iiicardlayout cl = (iiicardlayout)im_CardPanel.getLayout();
            if ( !cl.getCurrentCardName().equals ( sCardName ) )
            {
                cl.show(im_CardPanel,sCardName);
            }
            cl.getCurrentCard().requestFocus ();
        }

        /**
         * Only the text field is cleared; the location editor keeps its value.
         */
        public void clearText() { im_TextField.setText(""); }

        /**
           @return text part of panel
         */
        public String getText ()
        {
            // Returns whichever input is on the visible card: the typed text or the chosen
            // location code.
            iiicardlayout cl = (iiicardlayout)im_CardPanel.getLayout();
            if ( cl.getCurrentCardName().equals ( TEXTFIELD ) )
                return im_TextField.getText ();
            // get loc editor text:
            return im_LocationEditor.getLocationCode();
        }

        /**
           @return text part of panel, properly escaped and with single quotes around it
         */
        public String getMySQLText ()
        {
            // Escapes the current text with MySQLConnect.mysqlEscapeString and wraps it in single
            // quotes, so an empty field gives a pair of quotes with nothing between.
            String escapedString =
                MySQLConnect.mysqlEscapeString ( getText() );
            return "'" + escapedString + "'";
        }


        /**
         * Returns the selected entry's protostring, e.g. "sTitle" for the title entry; this names
         * the field the limit text is matched against.
         */
        public String getLimitFieldName () 
        {
            GenericElement ge = (GenericElement)im_ComboBox.getSelectedItem ();
            return ge.getProtoString();
        }
    }
}
