package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.envvariables;
import com.taltalix.core.MultiSelectDropDownList;
import com.taltalix.erm.CoverageColumn;
import com.taltalix.erm.CoverageLoadSource;
import com.taltalix.erm.ERMConsortSQLUtil;
import com.taltalix.erm.ElectronicHoldingsDocument;
import com.taltalix.erm.MatchDataProxy;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PagingPanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordType;
import com.taltalix.sql.DataSourceSupplier;
import com.taltalix.util.HexInputStream;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sql.DataSource;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Tab panel that is its own ActionListener for buttons, checkboxes and toolbar actions, and its
 * own PropertyChangeListener for the provider selector. Most widget fields stay null until
 * initializeViews runs. The coverage widgets are created only when m_bDoCoverage is set, and the
 * catalog widgets only when m_bDoCatalog is set.
 */
public class ElectronicHoldings extends tabpanel
        implements ActionListener, iiieventlistener, PropertyChangeListener {
    private static Logger logger = Logger.getLogger(ElectronicHoldings.class);
    private static final milstring ms = milstring.getInstance();

    public static final String MODE_NAME = "Coverage Load";

    private final boolean debug = false;

    // Widget Strings
    private final static String ISSN = "ISSN";
    private final static String EISSN = "EISSN";
    private final static String ISBN = "ISBN";
    private final static String NONE = "none";
    private final static String RANGE = "Range";
    private final static String REVIEW = "Review";
    private final static String TITLE = "Title";

    // EO's
    private final static String PUB_DISP_PORTS = "pub_disp_ports";
    private final static String WEBBRIDGE_MANAGEMENT_PORT = "webbridge management";

    private final static String WB_DBNAME = "WBDBNAME";
    private final static String HAS_WEBBRIDGE = "has_webbridge";
    private final static String HAS_TEXTTOHOLD = "has_text2hold";
    private final static String MATCH_ON_RESOURCEID = "match_on_resourceid";
    private final static String HAS_ERMCONSORT = "has_ermconsort";
    private final static String HAS_WBCONSORT = "has_wbconsort";
    private final static String HAS_CASE_COVERAGE = "has_case_coverage";
    private final static String HAS_AUTOCASE = "has_autocase";
    private final static String HAS_MULTI_SERIALS = "has_multi_serials";
    private final static String HAS_ERM = "has_erm";
    private final static String TXT = "txt";
    private final static String DEFAULT_REPORT_PATH = "report.txt";
    private final static String BUCKET = "BUCKET";

    private final static String ALTLOOK_TAG = "altlook_tag";
    private final static String COVERAGE_CODEPAGE = "coverage_codepage";

    // EO naming the location of the ERM DTD
    private final static String ERM_DTD_LOCATION = "erm_dtd_location";

    // PROCESSING MODES
    public static final int WEBBRIDGE_TEXTTOHOLD_MODE = 1;
    public static final int WEBBRIDGE_ONLY_MODE = 2;
    public static final int TEXTTOHOLD_ONLY_MODE = 3;
    public static final int WEBBRIDGE_TEXTTOHOLD_ERM_MODE = 4;
    public static final int TEXTTOHOLD_ERM_MODE = 5;
    /**
     * Assigned by the constructor when the EO flags match none of the five supported combinations;
     * setAuthorization then refuses every load, and requestFocus shows a configuration warning.
     */
    public static final int ILLEGAL_CONFIGURATION_MODE = 6;

    // Tab Types
    private static final int READ_ONLY = 0;
    private static final int READ_WRITE = 1;

    // File Types
    private static final int LOAD = 0;
    private static final int UPDATE = 1;

    private static final int MAX_TAB_LABEL_LENGTH = 12;

    private static final int CATALOG_PANEL_HEIGHT = 89;
    private static final int COVERAGE_PANEL_HEIGHT = 55;
    private static final int MIDDLE_CONTROL_PANEL_HEIGHT = 130;
    /**
     * Initial capacity of the StringBuffers that build one pipe-delimited line; a longer line
     * still works, because a StringBuffer grows as needed.
     */
    private static final int MAX_TEXT_LINE_LEN = 10269;
    /**
     * Upper bound on the rows sent in one send_erm_input_data request; a provider with more
     * converted rows is split into requests of exactly this many rows, plus one remainder request.
     */
    private static final int MAX_PROTO_DATA_CHUNK_SIZE = 4000;

    /**
     * Index of the row-number column that the table model inserts as column 0; setColumnParams
     * narrows this column.
     */
    private static final int NUMBER_COLUMN = 0;
    private static final int STATUS_COLUMNS = 1;

    /**
     * These localized strings are filled once by init_statics, guarded by COVERAGE_STRING still
     * being null, so every later instance reuses the first lookup.
     */
    private static String COVERAGE_STRING = null;
    private static String ACTIVE_CHECKBOX = null;
    private static String COVERAGE_CHECKBOX = null;
    private static String CATALOG_CHECKBOX = null;
    private static String FILE_TOO_BIG_TO_LOAD_MESSAGE = null;
    private static String PROVIDER_TOO_BIG_TO_PREPROCESS_MESSAGE = null;
    private static String FILE_TOO_BIG_TO_EDIT_MESSAGE = null;
    private static String FILE_TOO_BIG_TO_SAVE_AS_XML_MESSAGE = null;
    private static String IO_EXCEPTION_READING_FILE_MESSAGE = null;
    private static String ERROR_WRITING_FILE_MESSAGE = null;
    private static String ERROR_OPENING_FILE_MESSAGE = null;
    private static String ERROR_CREATING_TEMP_FILENAME = null;
    private static String ERROR = null;
    private static String CONFIG_ERROR = null;
    private static String INVALID_EO_MESSAGE = null;
    private static String UPDATE_STRING = null;
    private static String LOAD_STRING = null;
    private static String PROVIDER = null;
    private static String SUPPLIER = null;
    /**
     * The static initializer sets these public headers and status texts when the class loads; the
     * processTable worker maps the header texts back to fixed match-point tokens.
     */
    public static String STATUS_COLUMN = null;
    public static String TITLE_COLUMN_HEADER = null;
    public static String ISSN_COLUMN_HEADER = null;
    public static String EISSN_COLUMN_HEADER = null;
    public static String ISBN_COLUMN_HEADER = null;
    public static String HOLDINGS_COLUMN_HEADER = null;
    public static String NONE_STRING = null;
    public static String RANGE_STRING = null;
    public static String UPDATE_SUCCESSFUL = null;
    public static String UPDATE_UNSUCCESSFUL = null;
    public static String INSERT_SUCCESSFUL = null;
    public static String INSERT_UNSUCCESSFUL = null;
    public static String JOB_SUBMITTED = null;
    public static String DATA_SENT = null;
    public static String IN_PROGRESS = null;
    public static String ALL = null;
    public static String RESOURCE_SKIPPED = null;

    /**
     * Set by every constructor call, so it refers to the most recently built panel, not
     * necessarily the one currently shown.
     */
    private static ElectronicHoldings latest_electronic_holdings = null;
    public static ElectronicHoldings getLatestElectronicHoldings() {
        return latest_electronic_holdings;
    }

    private static milstring m_String = milstring.getInstance();

    static {
        // Column headers and status strings
        STATUS_COLUMN = m_String.getString("STATUS");
        TITLE_COLUMN_HEADER = m_String.getString("Title");
        ISSN_COLUMN_HEADER = m_String.getString("ISSN");
        EISSN_COLUMN_HEADER = m_String.getString("EISSN");
        ISBN_COLUMN_HEADER = m_String.getString("ISBN");
        HOLDINGS_COLUMN_HEADER = m_String.getString("Holdings");
        NONE_STRING = m_String.getString("none");
        RANGE_STRING = m_String.getString("Range");
        UPDATE_SUCCESSFUL = m_String.getString("Update Successful");
        UPDATE_UNSUCCESSFUL = m_String.getString("Update Not Successful");
        INSERT_SUCCESSFUL = m_String.getString("Insert Successful");
        INSERT_UNSUCCESSFUL = m_String.getString("Insert Not Successful");
        JOB_SUBMITTED = m_String.getString("Your job has been submitted for processing on the server. Please check the results tab of this panel later.");
        DATA_SENT = m_String.getString("Please wait while the data is transferred to the server for processing");
        IN_PROGRESS = m_String.getString("In Progress");
        ALL = m_String.getString("All");
    }

    /**
     * Feature and authorization flags: the m_bHas flags come from EOs in the constructor, while
     * the two Auth flags are recomputed by setAuthorization, which requestFocus calls each time
     * the tab gains focus.
     */
    boolean m_bCatalogLoadAuth=false;
    boolean m_bCoverageLoadAuth=false;
    boolean m_bHasTextToHold=false;
    boolean m_bHasWebbridge=false;
    boolean m_bMatchOnResourceID=false;
    boolean m_bHasErmConsort=false;
    boolean m_bHasWbConsort=false;
    /**
     * Set by setupMatchDataProxy and setAuthorization when the ERM_DB login option names a
     * consortium database; the CASE requests then use the affiliation default.
     */
    boolean m_bIsConsortiumDB=false;
    /**
     * True in every mode except WEBBRIDGE_ONLY_MODE and TEXTTOHOLD_ONLY_MODE; without checkboxes,
     * the mode implies the only possible load, and a plain label is shown instead.
     */
    boolean m_bShowCheckboxes=false;
    /**
     * m_bDoCoverage is false only in TEXTTOHOLD_ONLY_MODE, and m_bDoCatalog is false only in
     * WEBBRIDGE_ONLY_MODE; each flag decides whether its sub-panel and widgets are built at all,
     * so code that touches those widgets checks the flag first.
     */
    boolean m_bDoCoverage=false;
    boolean m_bDoCatalog=false;
    boolean m_bHasCASECoverage =false;
    /**
     * Raw has_autocase EO text, which hasAutoCASE parses once per affiliation.
     */
    String m_sHasAutoCASEEOValue;
    boolean m_bHasAutoCASE;
    boolean m_bHasERM = false;
    boolean m_bHasMultiSerials = false;
    /**
     * Written by the submit dialog's cancel listener on the event thread and by the processTable
     * worker when it runs out of memory; once set, the worker skips sending data and never calls
     * invokeServerProcess.
     */
    private boolean m_bInterrupted = false;

    int m_MatchDataUserPerms = 0;

    private milrangepanel m_RangePanel;
    private milprinter m_Printer;
    private iiiactionmanager m_ActionManager;

    /**
     * Document parsed from the current file; it is null when nothing is loaded, after doClear, and
     * after a failed or cancelled load. loadTable(Map) reads the columns and supplier from this
     * field, not from its argument.
     */
    private ElectronicHoldingsDocument m_EHoldingsDoc;
    private MatchDataProxy m_MatchDataProxy;
    /**
     * Metadata of the current document, captured in buildDocument and cleared by doClear.
     */
    private Map m_mMetaData;

    /**
     * The preview table and its model are rebuilt from scratch on each load or provider-selection
     * change, and clearTable sets both to null.
     */
    private ElectronicHoldingsTable m_Table;
    private ElectronicHoldingsTableModel m_TableModel;
    /**
     * Created only in the web skin, where the model is paged; pack adds this panel below the
     * table.
     */
    private PagingPanel pagingPanel;

    // Main Attributes
    private JPanel m_DataArea;
    private JScrollPane m_TableScrollPane;

    private JLabel m_SupplierValueLabel;
    private JLabel m_SupplierLabel;

    private JLabel m_VendorValueLabel;
    private JLabel m_DatabaseValueLabel;
    private JLabel m_EntriesValueLabel;
    private JButton m_BrowseButton;
    /**
     * Updated from the chooser's directory-change events, so the next browse starts in the same
     * folder.
     */
    private String m_DirectoryLastBrowsed;
    private JButton m_SubmitButton;
    private JTextField m_FileNameField;
    private JButton m_GetCaseButton;
    private JButton m_InfoBtn;
    private JPanel m_CasePanel;
    private JCheckBox m_CatalogCheckbox;
    private JCheckBox m_CoverageCheckbox;
    private JCheckBox m_ActiveCheckbox;
    private JLabel m_MatchPointLabel;
    private JComboBox m_SecondaryMatchPointList;
    private JComboBox m_PrimaryMatchPointList;

    private JLabel m_AltlookLabel;
    private JLabel m_CASEIDLabel;
    private JLabel m_LimitProviderTo;

    /**
     * Sorted provider names of the loaded document, filled by the table model's
     * addProvidersToList; printing and sending use this list when the selector's only selection is
     * ALL.
     */
    private List<String> m_ResourceList;
    private MultiSelectDropDownList m_ResourceSelector;

    // Actions
    private NamedAction m_CloseAction;
    private NamedAction m_SaveAsXMLAction;
    private NamedAction m_EditAction;
    private NamedAction m_PrintAction;
    private NamedAction m_WebbridgeEditAction;

    /**
     * True once a model is installed. reallyLoadDocument also sets it early as a success flag that
     * its worker clears on failure. Submit is enabled only while this flag is true.
     */
    private boolean m_bTableIsLoaded;

    /**
     * One of the mode constants, fixed once in the constructor.
     */
    private int m_nProcessingMode;

    // Application State
    private iiitoolbar m_Toolbar;
    /**
     * Toolbar order as it was before setupActions replaced it; removeActions restores it.
     */
    private List m_OriginalToolbarOrder;
    private List m_ToolbarOrder;
    /**
     * ELoadToBib instance fetched by the submit worker; it supplies the templates and the create
     * flags for catalog loads.
     */
    private ELoadToBib m_ELoadToBib = null;
    /**
     * Server-side file names returned by send_erm_input_parms and start_erm_input_data.
     * invokeServerProcess sends both back in process_erm_update, so the current submit must set
     * them before that call.
     */
    private String m_sServerParamsFileName;
    private String m_sServerInputFileName; // will be received back from the
    // server
    private MySQLConnect m_oConnect;
    private Connection m_Conn;
    private String m_sAltlookTagEO;
    private String m_sErmDTDLocation;
    private String m_sCoverageCodePage;
    /**
     * Vendor, or vendor:database, as typed into ProviderDialog; when set, it is appended as an
     * extra provider column to the header and to every data row sent.
     */
    private String m_sPromptedProvider;
    /**
     * Web skin only: maps a document's absolute path to the display name produced by
     * parseFileName.
     */
    private Hashtable<String, String> m_DisplayFileNames = new Hashtable<String, String>();

    // Special Authorization - EOs
    private static final String EO_HAS_WBLR = "has_wblr";
    /**
     * Set only when the EO value is exactly true, unlike the has_ flags that the constructor reads
     * with a not-false test.
     */
    private boolean m_bEoHasWblr = false;
    private static final String EO_HAS_PPRO = "has_ppro";
    private boolean m_bEoHasPpro = false;
    private static final String EO_ADMINAPP_HOST = "adminapp_host";
    /**
     * Host used in the admin URL that launchBrowser opens when has_wblr or has_ppro is on.
     */
    private String m_sAdminAppHost = "";

    /**
     * Affiliation for the CASE export; loadCASEFile sets it to default for a consortium database.
     */
    private String im_sAffiliation;


    /**
     * Order matters here. The EO flags must be read before hasAutoCASE, because getAffiliation
     * consults the two consortium flags. initializeViews must run before setAuthorization, which
     * touches the widgets that initializeViews creates.
     */
    public ElectronicHoldings() {
        latest_electronic_holdings = this;

        // The localized message strings must exist before any widget or dialog below uses them.
        this.init_statics();

        // Grab the EOs
        m_bHasTextToHold = !EOFactory.getEO(HAS_TEXTTOHOLD, "b", "false").equals("false");
        m_bHasWebbridge = !EOFactory.getEO(HAS_WEBBRIDGE, "b", "false").equals("false");
        m_bMatchOnResourceID = !EOFactory.getEO(MATCH_ON_RESOURCEID, "b", "false").equals("false");
        m_bHasERM = !EOFactory.getEO(HAS_ERM, "b", "false").equals("false");
        m_bHasErmConsort = EOFactory.getEOBoolean(HAS_ERMCONSORT, false);
        m_bHasCASECoverage = EOFactory.getEOBoolean(HAS_CASE_COVERAGE, false);
        m_sHasAutoCASEEOValue = EOFactory.getEOString(HAS_AUTOCASE, "");
        m_bHasWbConsort = EOFactory.getEOBoolean(HAS_WBCONSORT, false);
        m_bHasMultiSerials = EOFactory.getEOBoolean(HAS_MULTI_SERIALS, false);
        m_sAltlookTagEO = EOFactory.getEOString(ALTLOOK_TAG, "");
        m_bHasAutoCASE = this.hasAutoCASE(getAffiliation());
        m_sErmDTDLocation = EOFactory.getEOString(ERM_DTD_LOCATION, "80:dtd");
        m_sCoverageCodePage = EOFactory.getEOString(COVERAGE_CODEPAGE, "ISO-8859-1");
        m_bEoHasWblr = EOFactory.getEO(EO_HAS_WBLR, "b", "false").equals("true");
        m_bEoHasPpro = EOFactory.getEO(EO_HAS_PPRO, "b", "false").equals("true");
        m_sAdminAppHost = EOFactory.getEO(EO_ADMINAPP_HOST, "s", "");

        // Let W mean any of has_webbridge, has_ppro or has_wblr, T mean has_text2hold and E mean
        // has_erm. W, T and E give mode 4; W and T without E give mode 1; W alone gives mode 2; T
        // alone gives mode 3; T and E without W give mode 5. Any other combination falls to
        // ILLEGAL_CONFIGURATION_MODE, for example W and E without T, or neither W nor T.
        if (((m_bHasWebbridge || m_bEoHasPpro || m_bEoHasWblr) && m_bHasTextToHold && m_bHasERM)) {
            m_nProcessingMode = WEBBRIDGE_TEXTTOHOLD_ERM_MODE;
        } else if (((m_bHasWebbridge || m_bEoHasPpro || m_bEoHasWblr) && m_bHasTextToHold && !m_bHasERM)) {
            m_nProcessingMode = WEBBRIDGE_TEXTTOHOLD_MODE;
        } else if (((m_bHasWebbridge || m_bEoHasPpro || m_bEoHasWblr) && !m_bHasTextToHold && !m_bHasERM)) {
            m_nProcessingMode = WEBBRIDGE_ONLY_MODE;
        } else if ((!m_bHasWebbridge && !m_bEoHasPpro && !m_bEoHasWblr && m_bHasTextToHold && !m_bHasERM)) {
            m_nProcessingMode = TEXTTOHOLD_ONLY_MODE;
        } else if ((!m_bHasWebbridge && !m_bEoHasPpro && !m_bEoHasWblr && m_bHasTextToHold && m_bHasERM)) {
            m_nProcessingMode = TEXTTOHOLD_ERM_MODE;
        } else {
            m_nProcessingMode = ILLEGAL_CONFIGURATION_MODE;
        }

        // Checkboxes appear when both kinds of load are possible, and also in the illegal mode,
        // where they are created disabled.
        if (m_nProcessingMode == WEBBRIDGE_TEXTTOHOLD_ERM_MODE
                || m_nProcessingMode == WEBBRIDGE_TEXTTOHOLD_MODE
                || m_nProcessingMode == TEXTTOHOLD_ERM_MODE
                || m_nProcessingMode == ILLEGAL_CONFIGURATION_MODE) {
            m_bShowCheckboxes = true;
        }

        if (m_nProcessingMode != TEXTTOHOLD_ONLY_MODE) {
            m_bDoCoverage = true;
        }

        if (m_nProcessingMode != WEBBRIDGE_ONLY_MODE) {
            m_bDoCatalog = true;
        }

        // Built before the views, so that m_bIsConsortiumDB can be set before createCasePanel
        // picks the affiliation; the proxy may stay null, in which case createCasePanel and
        // requestFocus retry.
        if (m_MatchDataProxy == null) {
            m_MatchDataProxy = setupMatchDataProxy();
        }
        initializeViews();

        setAuthorization();

        if (!m_bDoCatalog && m_CatalogCheckbox != null) {
            m_CatalogCheckbox.setEnabled(false);
        }
    }


    /**
     * Called by loadTable(Map) after each model is installed; the paging panel is added only when
     * the model has paging, which loadTable turns on in the web skin.
     */
    public void pack() {
        super.pack();
        if (m_TableModel.isPagingEnabled()) {
            this.add(pagingPanel, BorderLayout.SOUTH);
        }
    }

    private void init_statics() {
        // Localized strings are only looked up once.
        if (COVERAGE_STRING == null) {

            COVERAGE_STRING = m_String.getString("Coverage");
            ACTIVE_CHECKBOX = m_String.getString("Mark loaded records 'Act&ive'");
            COVERAGE_CHECKBOX = m_String.getString("Load Cove&rage");
            CATALOG_CHECKBOX = m_String.getString("Load Catalo&g");
            FILE_TOO_BIG_TO_LOAD_MESSAGE = m_String.getString("File is too big to load.  Please increase JVM heap size or break file into smaller pieces.");
            PROVIDER_TOO_BIG_TO_PREPROCESS_MESSAGE = m_String.getString("One of the providers has too many entries to preprocess for uploading to the server.  Please increase JVM heap size or break this provider's data into multiple files.");
            FILE_TOO_BIG_TO_EDIT_MESSAGE = m_String.getString("File is too big to edit. Please use another editor.");
            FILE_TOO_BIG_TO_SAVE_AS_XML_MESSAGE = m_String.getString("File is too big to save as XML.  Please increase JVM heap size or break file into smaller pieces.");
            ERROR = m_String.getString("Error");
            CONFIG_ERROR = m_String.getString("ERM EO Setup error, contact Innovative");
            INVALID_EO_MESSAGE = m_String.getString("ElectronicHoldings: Invalid MySQL connection eo");
            UPDATE_STRING = m_String.getString("Update");
            LOAD_STRING = m_String.getString("Load");
            PROVIDER = m_String.getString("PROVIDER");
            SUPPLIER = m_String.getString("Supplier: ");
            IO_EXCEPTION_READING_FILE_MESSAGE = m_String.getString("IOException reading");
            ERROR_WRITING_FILE_MESSAGE = m_String.getString("Problem writing file to server:");
            ERROR_OPENING_FILE_MESSAGE = m_String.getString("Cannot open file");
            ERROR_CREATING_TEMP_FILENAME = m_String.getString("IOException creating temp file name");
            RESOURCE_SKIPPED = m_String.getString("Resource Skipped");
        }
    }

    public Map getTableData() {
        return m_EHoldingsDoc.getData();
    }

    public List getTableColumns() {
        return m_EHoldingsDoc.getColumns();
    }

    /**
     * Asks the server for the supplier ids that SupplierDialog offers. On an error status, missing
     * data or an empty vector, it returns a one-element array holding an empty string, so the
     * combo box is never built from an empty array.
     */
    private String[] getSuppliersArray() {
        milproto m = milproto.getPermanentConnection();
        milproto.Request req = new milproto.Request("milser_get_text2holdids_file");
        req.putAcctunit();
        Map response = m.sendPost(req);

        String sStatus = (String) response.get("status");
        if (sStatus == null || sStatus.equals("error")) {
            String[] junk = new String[1];
            junk[0] = "";
            return junk;
        }

        Vector v = (Vector) response.get("data");
        if (v == null || v.size() < 1) {
            String[] junk = new String[1];
            junk[0] = "";
            return junk;
        }

        String[] result = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            result[i] = (String) v.elementAt(i);
        }
        return result;
    }

    public List<Object> getSelectedProviders() {
        return m_ResourceSelector.getSelected();
    }

    /**
     * The one provider selected, or ALL when "All" or more than one provider is selected.
     */
    public String getSelectedProvider() {
        List selected = m_ResourceSelector.getSelected();
        if (selected.size() == 1) {
            return (String) selected.get(0);
        }
        return ALL;
    }

    /**
     * Display names of the coverage columns usable as match points: null names and the title
     * column are dropped, and the order of the rest is kept.
     */
    private List getMatchPoints() {
        List lColumns = CoverageColumn.getColumnDisplayNames();
        List lMatchPoints = new ArrayList(lColumns.size());

        Iterator iter = lColumns.iterator();
        String sMatch;
        while (iter.hasNext()) {
            sMatch = (String) iter.next();
            if (sMatch == null) {
                continue;
            }

            if (sMatch.equals(CoverageColumn.DISPLAY_TITLE.getDisplay())) {
                continue;
            }
            lMatchPoints.add(sMatch);
        }

        return lMatchPoints;
    }

    /**
     * Chooses the coverage database name and opens a MatchDataProxy on it. Without the consortium
     * EOs, the environment-variable name is used as is. With them, a consortium ERM_DB keeps that
     * name; none returns null without a dialog; any other value gives the uppercased base name, an
     * underscore and the db, so base cov and db lib2 give COV_lib2. A failure is shown in a dialog
     * and yields null; on success the proxy is also stored in m_MatchDataProxy.
     */
    private MatchDataProxy setupMatchDataProxy() {

        String coverageEnvVarValue = new envvariables().getCovDBName();
        DataSource dataSource = DataSourceSupplier.get().dataSourceFor(coverageEnvVarValue);

        String coverageDBName = coverageEnvVarValue;
        if (m_bHasErmConsort || m_bHasWbConsort) {

            String db = optionscache.getInstance().getValue(OptionKey.ERM_DB);
            if (ERMConsortSQLUtil.isConsortiumDB(db, dataSource)) {
                m_bIsConsortiumDB = true;
                coverageDBName = coverageEnvVarValue;
            } else if (db.equals("none")) { // not associated w/ any db
                return null;
            } else {
                coverageDBName = coverageEnvVarValue.toUpperCase() + "_" + db;
            }
        }

        try {
            m_MatchDataProxy = new MatchDataProxy(coverageDBName, m_sAltlookTagEO, dataSource);
        } catch (Exception e) {
            milmsgbox m = new milmsgbox(ERROR);
            String errMsg = e.toString();
            System.err.println(errMsg);
            m.addMessage(errMsg);
            m.showDialog(this);

            return null;
        }

        return m_MatchDataProxy;
    }

    /**
     * Creates the five toolbar and menu actions (four when none of the three edit EOs is on), all
     * disabled until a table loads, then puts them first on the toolbar of the host frame or
     * dialog and adds them to the menus. Each anonymous action sets itself as the event source, so
     * this panel's actionPerformed can match it by identity.
     */
    public void setupActions(iiiactionmanager actionMgr) {
        m_ActionManager = actionMgr;
        if (m_bHasWebbridge || m_bEoHasPpro || m_bEoHasWblr) {

            String sName;
            String sShortName;
            String sDesc;
            // Label variants: both PPro and WBLR, PPro only, WBLR only, and otherwise the plain
            // edit label.
            if (m_bEoHasPpro && m_bEoHasWblr) {
                sName = "PathPro/&WBLR Edit";
                sShortName = "PP/WB Edit";
                sDesc = "PathPro/WBLR Edit";
            } else if (m_bEoHasPpro) {
                sName = "&PathfinderPro Edit";
                sShortName = "PPro Edit";
                sDesc = "PathfinderPro Edit";
            } else if (m_bEoHasWblr) {
                sName = "&Webbridge LR Edit";
                sShortName = "WBLR Edit";
                sDesc = "WebBridge LR Edit";
            } else {
                sName = "&Webbridge Edit";
                sShortName = "WB Edit";
                sDesc = "WebBridge Edit";
            }

            m_WebbridgeEditAction = new iiiaction("WB Edit", sName,
                    sShortName, sDesc, "pathfinder.png") {
                public void actionPerformed(ActionEvent e) {
                    e.setSource(this);
                    ((ElectronicHoldings) getPanel()).actionPerformed(e);
                }
            };
        }

        // Print does not go through actionPerformed; it calls printTable directly.
        m_PrintAction = new iiiaction("PrintTable", "&Print", "Print",
                "Print", "print.png") {
            public void actionPerformed(ActionEvent e) {
                e.setSource(this);
                printTable();
            }
        };
        m_PrintAction.setEnabled(false);

        m_EditAction = new iiiaction("EditRecord", "&Edit", "Edit", "Edit",
                "edit.png") {
            public void actionPerformed(ActionEvent e) {
                e.setSource(this);
                ((ElectronicHoldings) getPanel()).actionPerformed(e);
            }
        };
        m_EditAction.setEnabled(false);

        m_SaveAsXMLAction = new iiiaction("Save", "&Save as XML", "Save XML",
                "Save as XML", "save_changes.png") {
            public void actionPerformed(ActionEvent e) {
                e.setSource(this);
                ((ElectronicHoldings) getPanel()).actionPerformed(e);
            }
        };
        m_SaveAsXMLAction.setEnabled(false);

        m_CloseAction = new iiiaction("CloseRecord", "&Close", "Close",
                "Close", "close_file.png") {
            public void actionPerformed(ActionEvent e) {
                e.setSource(this);
                ((ElectronicHoldings) getPanel()).actionPerformed(e);
            }
        };
        m_CloseAction.setEnabled(false);

        // The toolbar is looked up on the enclosing iiiframe, and otherwise on an enclosing
        // iiidialog; with neither, the actions still go into the menus, but the toolbar order is
        // left untouched.
        Dialog dialog;
        Frame frame = getTopLevelFrame();
        if (frame != null && frame instanceof iiiframe) {
            m_Toolbar = ((iiiframe) frame).getToolbar();
        } else if ((dialog = getTopLevelDialog()) != null
                && dialog instanceof iiidialog) {
            m_Toolbar = ((iiidialog) dialog).getToolbar();
        }
        if (m_Toolbar != null) {
            // Saved so that removeActions can put the toolbar back when the tab is left.
            m_OriginalToolbarOrder = m_Toolbar.getOrder();
            m_ToolbarOrder = new ArrayList();
            if (m_bHasWebbridge || m_bEoHasPpro || m_bEoHasWblr) {
                m_ToolbarOrder.add(m_WebbridgeEditAction.getID());
            }
            m_ToolbarOrder.add(m_EditAction.getID());
            m_ToolbarOrder.add(m_SaveAsXMLAction.getID());
            m_ToolbarOrder.add(m_PrintAction.getID());
            m_ToolbarOrder.add(m_CloseAction.getID());

            m_Toolbar.setOrder(m_ToolbarOrder);
        } else {
            System.err.println("Error: unable to get iiitoolbar");
        }

        if (m_bHasWebbridge || m_bEoHasPpro || m_bEoHasWblr) {
            m_ActionManager.add("&Admin", m_WebbridgeEditAction, true);
        }

        m_ActionManager.add(iiiactionmanager.FILE_MENU, m_SaveAsXMLAction, true);
        m_ActionManager.add(iiiactionmanager.FILE_MENU, m_EditAction, true);
        m_ActionManager.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
        m_ActionManager.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);
    }

    /**
     * Undoes setupActions using the same EO test, so the actions removed are the ones that were
     * added. It must follow setupActions on the same panel, because the action fields are used
     * without null checks.
     */
    public void removeActions(iiiactionmanager actionMgr) {
        if (m_bHasWebbridge || m_bEoHasPpro || m_bEoHasWblr) {
            actionMgr.remove(m_WebbridgeEditAction);
        }
        actionMgr.remove(m_PrintAction);
        actionMgr.remove(m_EditAction);
        actionMgr.remove(m_SaveAsXMLAction);
        actionMgr.remove(m_CloseAction);

        if (m_OriginalToolbarOrder != null) {
            iiitoolbar toolbar = m_Toolbar;
            toolbar.setOrder(m_OriginalToolbarOrder);
        }

        actionMgr.enableMenu("&Tools", true);

    }


    /**
     * Recomputes the two load authorizations from the user's rights, the mode and the consortium
     * options, then syncs every dependent widget. Consortium override: an ERM_DB of none denies
     * both loads; a consortium database with has_multi_serials, or a login with has_wbconsort but
     * not has_ermconsort, grants coverage and denies catalog whatever the user's rights. Browse,
     * the file field and CASE download are enabled when either load is allowed; Submit is only
     * ever disabled here, and loadTableAndSetWidgits enables it.
     */
    public void setAuthorization() {
        user currentUser = user.getCurrentUser();

        // Catalog loading also needs the has_text2hold EO.
        m_bCatalogLoadAuth = currentUser.hasAuthorization(491) && m_bHasTextToHold; //load catalog authorization
        m_bCoverageLoadAuth = user.getCurrentUser().hasAuthorization(556);//coverage load authorization

        if (m_nProcessingMode == ILLEGAL_CONFIGURATION_MODE) {
            m_bCatalogLoadAuth = false;
            m_bCoverageLoadAuth = false;
        }

        // Overrides as Consortium db Administrator?
        if (m_bHasErmConsort || m_bHasWbConsort) {
            String db = optionscache.getInstance().getValue(OptionKey.ERM_DB);

            String sCovDBName = new envvariables().getCovDBName();
            m_bIsConsortiumDB = ERMConsortSQLUtil.isConsortiumDB(db, DataSourceSupplier.get().dataSourceFor(sCovDBName));

            if (db.equals("none")) { // not associated w/ any db
                m_bCatalogLoadAuth = false;
                m_bCoverageLoadAuth = false;
            } else if ((m_bHasMultiSerials && m_bIsConsortiumDB)
                    || !m_bHasErmConsort) {
                // Consortium mode processing
                m_bCatalogLoadAuth = false;
                m_bCoverageLoadAuth = true;
            }
        }

        // setupCatalogWidgits and adjustWebbridgeWidgits use their sub-panels' widgets, so they
        // run only under m_bDoCatalog and m_bDoCoverage respectively.
        if (m_bDoCatalog) {
            if (m_CatalogCheckbox != null) {
                m_CatalogCheckbox.setEnabled(m_bCatalogLoadAuth);
                m_CatalogCheckbox.setSelected(m_bCatalogLoadAuth);
            }
            setupCatalogWidgits();
        }
        if (m_bDoCoverage) {
            if (m_CoverageCheckbox != null) {
                m_CoverageCheckbox.setEnabled(m_bCoverageLoadAuth);
                m_CoverageCheckbox.setSelected(m_bCoverageLoadAuth);
            }
            adjustWebbridgeWidgits();
        }

        if (!m_bCatalogLoadAuth && !m_bCoverageLoadAuth) {
            if (m_SubmitButton != null) {
                m_SubmitButton.setEnabled(false);
            }
            if (m_BrowseButton != null) {
                m_BrowseButton.setEnabled(false);
            }
            if (m_FileNameField != null) {
                m_FileNameField.setEnabled(false);
            }
            if (m_GetCaseButton != null) {
                m_GetCaseButton.setEnabled(false);
            }
        } else {
            if (m_BrowseButton != null) {
                m_BrowseButton.setEnabled(true);
            }
            if (m_FileNameField != null) {
                m_FileNameField.setEnabled(true);
            }
            if (m_GetCaseButton != null) {
                m_GetCaseButton.setEnabled(true);
            }
        }

        // In the web skin the file field is read-only, so files can only come from the chooser or
        // the CASE download; this line has no null check and needs createProcessButtonPanel to
        // have run.
        if (AppContext.isWebSkin()) {
            m_FileNameField.setEditable(false);
        }
    }

    /**
     * Shows the lock message, then disables every coverage control and Submit. It uses the
     * coverage widgets without null checks, so it only fits modes where m_bDoCoverage is true.
     */
    private void handleLockError() {
        milmsgbox m = new milmsgbox(ERROR);
        String errorMessage = m_String.getString("Coverage data locked by another application.");
        System.err.println(errorMessage);
        m.addMessage(errorMessage);
        m.showDialog(this);
        m_MatchDataUserPerms = 0;
        m_CoverageCheckbox.setSelected(false);
        m_CoverageCheckbox.setEnabled(false);
        m_ActiveCheckbox.setEnabled(false);
        m_SubmitButton.setEnabled(false);
        m_PrimaryMatchPointList.setEnabled(false);
        m_AltlookLabel.setEnabled(false);
        m_ResourceSelector.setEnabled(false);
        m_SecondaryMatchPointList.setEnabled(false);
    }

    /**
     * Wraps a panel in a scroll pane with a preferred size of 300 by height pixels, held in a
     * BorderLayout container.
     */
    private JPanel surroundWithScroll(JPanel panel, int height) {
        JPanel area;
        JScrollPane top_scroll_pane = new JScrollPane(panel);

        area = new JPanel();
        area.setLayout(new BorderLayout());
        area.add(top_scroll_pane, BorderLayout.CENTER);

        top_scroll_pane.setPreferredSize(new Dimension(300, height));

        return area;
    }

    /**
     * Builds the whole layout: an optional CASE download strip at the top, then the load controls,
     * then the preview. The CASE strip appears only when has_case_coverage is on and hasAutoCASE
     * is false for the current affiliation. Every widget field that doClear and setAuthorization
     * use later is created here, directly or through the create helpers.
     */
    private void initializeViews() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        JPanel lowerMainPanel = new JPanel();
        lowerMainPanel.setLayout(new BorderLayout());

        JPanel middleControlPanel = new JPanel();
        middleControlPanel.setLayout(new BorderLayout());

        if (m_bHasCASECoverage && !hasAutoCASE(getAffiliation())) {
            m_CasePanel = createCasePanel();
            mainPanel.add(m_CasePanel, BorderLayout.NORTH);
        }

        mainPanel.add(lowerMainPanel, BorderLayout.CENTER);

        // Replaces the empty panel made above with the real control panel.
        middleControlPanel = createLoadCoveragePanel();

        m_SupplierLabel = new JLabel("");
        m_SupplierValueLabel = new JLabel("");

        lowerMainPanel.add(middleControlPanel, BorderLayout.NORTH);
        m_DataArea = createPreviewPanel();

        lowerMainPanel.add(m_DataArea, BorderLayout.CENTER);


        // Different line style for sections
        Border line = BorderFactory.createLineBorder(Color.black);
        Border empty = BorderFactory.createEmptyBorder(3, 3, 3, 3);

        lowerMainPanel.setBorder(BorderFactory.createCompoundBorder(empty,
                line));

        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);

    }

    /**
     * Returns the panel to its no-file state: empties the field, the status trays, the provider
     * selector and the table; disables the file actions and Submit; re-applies the stored
     * authorization to the checkboxes; resets the range panel; and drops the document. It uses
     * m_bCatalogLoadAuth and m_bCoverageLoadAuth as last computed, without recomputing them.
     * Called before every browse or CASE download, on Close, on tab exit and from requestFocus.
     */
    private void doClear() {
        // Reset the interrupted-load state
        m_bInterrupted = false;

        m_FileNameField.setText("");
        setSupplier(null);

        clearResourceSelector();

        // Get a handle on the status bar
        statusbar statusBar = statusbar.getStatusBar(this);
        statusBar.setMessageTray("");
        statusBar.setResultsTray("");
        statusBar.setStateTray("");

        // The table is released before the viewport is emptied; clearTable also resets
        // m_bTableIsLoaded, which the Submit logic reads.
        clearTable();
        m_TableScrollPane.setViewportView(null);

        if (m_SaveAsXMLAction != null) {
            m_SaveAsXMLAction.setEnabled(false);
        }

        if (m_PrintAction != null) {
            m_PrintAction.setEnabled(false);
        }

        if (m_EditAction != null) {
            m_EditAction.setEnabled(false);
        }

        if (m_CloseAction != null) {
            m_CloseAction.setEnabled(false);
        }

        if (m_CatalogCheckbox != null) {
            m_CatalogCheckbox.setEnabled(m_bCatalogLoadAuth);
            adjustCatalogWidgits();
            m_RangePanel.defaultRange();
        }

        // Undoes the CASE layout set by setWidgetsForCASE: the match-point lists and alt-lookup
        // label are shown again, and the CASE ID label is hidden.
        if (m_CoverageCheckbox != null) {
            m_CoverageCheckbox.setEnabled(m_bCoverageLoadAuth);
            m_PrimaryMatchPointList.setVisible(true);
            m_SecondaryMatchPointList.setVisible(true);
            m_AltlookLabel.setVisible(true);
            m_CASEIDLabel.setVisible(false);
            adjustWebbridgeWidgits();
        }

        m_LimitProviderTo.setEnabled(m_nProcessingMode != ILLEGAL_CONFIGURATION_MODE);
        m_EHoldingsDoc = null;
        m_mMetaData = null;

        m_SubmitButton.setEnabled(false);

        m_BrowseButton.requestFocus();
    }

    /**
     * Empties and disables the provider selector. The next table model depends on this, because
     * addProvidersToList only rebuilds the provider list when the selector holds at most one
     * entry.
     */
    void clearResourceSelector() {
        if (m_ResourceSelector != null) {
            m_ResourceSelector.clear();
            m_ResourceSelector.setEnabled(false);
        }
    }

    /**
     * Empties the model's data and lets the table release its resources before both references are
     * dropped. It is safe to call when no table exists, and it always leaves m_bTableIsLoaded
     * false.
     */
    private void clearTable() {
        if (m_Table != null) {
            m_TableModel.clearData();
            m_TableModel = null;

            m_Table.prepareForGc();

            m_Table.clearTable();
            m_Table = null;
        }
        m_bTableIsLoaded = false;
    }

    /**
     * Rebuilds the preview from the document still held in m_EHoldingsDoc, so a new provider
     * selection takes effect without reparsing the file.
     */
    private void reloadTable() {
        clearTable();
        loadTableAndSetWidgits();
    }

    /**
     * Counts rows through the model's getDataRowCount, which builds a copy of the whole table, and
     * shows 1 Entry or n Entries in the results tray; requires m_Table to be non-null.
     */
    private void updateNumEntriesInStatusBar() {
        // Get a handle on the status bar
        statusbar s = statusbar.getStatusBar(this);

        int num_entries = ((ElectronicHoldingsTableModel) m_Table.getTableModel()).getDataRowCount();

        if (num_entries == 1) {
            s.setResultsTray("  1 " + m_String.getString("Entry"));
        } else {
            s.setResultsTray("  " + num_entries + " " + m_String.getString("Entries"));
        }
    }

    /**
     * Same tray and wording for a count the caller already has; only 1 takes the singular, so 0
     * shows 0 Entries.
     */
    protected void setEntryCount(int nEntryCount) {
        statusbar s = statusbar.getStatusBar(this);
        String sEntries = nEntryCount == 1 ? "Entry" : "Entries";
        s.setResultsTray("  " + nEntryCount + " " + m_String.getString(sEntries));
    }

    /**
     * Same pattern for resources: 1 shows Resource, and any other count shows Resources.
     */
    protected void setResourceCount(int nResourceCount) {
        statusbar s = statusbar.getStatusBar(this);
        String sResources = nResourceCount == 1 ? "Resource" : "Resources";
        s.setResultsTray("  " + nResourceCount + " " + m_String.getString(sResources));
    }

    /**
     * Builds the CASE download strip. It asks the server for fileInfo with loaded=false and shows
     * the formatted requested date, or None when the response or the date is missing. The
     * affiliation sent is default for a consortium database and getAffiliation otherwise. It
     * creates m_GetCaseButton and m_InfoBtn, both handled in actionPerformed.
     */
    private JPanel createCasePanel() {

        JPanel casePanel = new JPanel();

        casePanel.setLayout(new BoxLayout(casePanel, BoxLayout.PAGE_AXIS));

        JLabel downloadLabel = computil.getJLabel("Download CASE file");
        downloadLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        downloadLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttonPanel.add(computil.getJLabel("Available file requested date:"));
        Request req = new Request("case");

        SelectableLabel requestLbl = null;
        String reqDate = "";
        // Retries when the constructor's attempt returned null; the call can also set
        // m_bIsConsortiumDB, which the affiliation choice below reads.
        if (m_MatchDataProxy == null) {
            m_MatchDataProxy = setupMatchDataProxy();
        }

        String sAffiliation = getAffiliation();
       if (m_bIsConsortiumDB) {
           sAffiliation = "default";
       }
        
        req.put("action", "fileInfo");
        req.put("affiliation", sAffiliation);
        req.put("loaded", "false");
        ApplicationContext context = ApplicationContext.Registry.lookup();
        Response response = context.sendRequest(req);

        // getCASEDate returns an empty string for a missing or short value, so None is shown in
        // that case.
        reqDate = getCASEDate(response, "requested");


        if (response != null && reqDate != null && reqDate.length() > 0) {
            requestLbl = new SelectableLabel(reqDate);
            buttonPanel.add(requestLbl);
        } else {
            requestLbl = null;
            buttonPanel.add(computil.getJLabel("None"));
        }
        m_GetCaseButton = computil.getJButton("Download file");
        m_GetCaseButton.addActionListener(this);
        buttonPanel.add(m_GetCaseButton);

        m_InfoBtn = computil.getJButton("CASE &Info");
        m_InfoBtn.addActionListener(this);
        buttonPanel.add(m_InfoBtn);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
        buttonPanel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        casePanel.add(downloadLabel);
        casePanel.add(buttonPanel);

        // Different line style for sections
        Border line = BorderFactory.createLineBorder(Color.black);
        Border empty = BorderFactory.createEmptyBorder(3, 3, 0, 3);

        casePanel.setBorder(BorderFactory.createCompoundBorder(empty, line));


        return casePanel;
    }

    /**
     * Creates the browse button, the file-name field and Submit, all routed to actionPerformed;
     * pressing Enter in the field loads the typed path through loadFile. Submit stays disabled
     * until a table is loaded.
     */
    private JPanel createProcessButtonPanel() {
        JPanel fileSelectPanel = new JPanel();
        fileSelectPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

        // Browse Button / File Selection
        m_BrowseButton = computil.getJButton("&Select File");
        m_BrowseButton.addActionListener(this);

        // The field is wider in the web skin, where it shows a display name and setAuthorization
        // makes it read-only.
        if (AppContext.isWebSkin()) {
            m_FileNameField = new SierraJTextField(20);

        } else {
            m_FileNameField = new SierraJTextField(15);
        }
        m_FileNameField.addActionListener(this);

        // Submit Button
        m_SubmitButton = computil.getJButton("S&ubmit");
        m_SubmitButton.addActionListener(this);
        m_SubmitButton.setEnabled(false);

        fileSelectPanel.add(m_BrowseButton);
        fileSelectPanel.add(m_FileNameField);
        fileSelectPanel.add(m_SubmitButton);

        return fileSelectPanel;
    }

    /**
     * Creates the multi-select provider filter with an All option. Its selection-changed events
     * reach propertyChange, which rebuilds the table. The filter stays disabled until a table
     * model enables it.
     */
    private JPanel createProviderPanel() {
        JPanel providerPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

        m_LimitProviderTo = computil.getJLabel("&Limit to provider(s)");
        if (m_nProcessingMode == ILLEGAL_CONFIGURATION_MODE)
            m_LimitProviderTo.setEnabled(false);
        providerPanel.add(m_LimitProviderTo);

        // Limit to provider control for "active" resources.
        m_ResourceSelector = new MultiSelectDropDownList(getTopLevelFrame());
        m_ResourceSelector.setAllOpt(ALL);
        m_ResourceSelector.addPropertyChangeListener(m_ResourceSelector.SELECTION_CHANGED, this);
        m_ResourceSelector.setEnabled(false);

        m_LimitProviderTo.setLabelFor(m_ResourceSelector);
        providerPanel.add(m_ResourceSelector);

        return providerPanel;
    }

    /**
     * Creates the catalog half of the controls: a checkbox when both loads are possible and a
     * plain label otherwise, plus a range panel limited to checkin and bib records. The range
     * panel starts disabled; setupCatalogWidgits and adjustCatalogWidgits enable it later.
     */
    private JPanel createCatalogLoadPanel() {

        JPanel catalogPanel = new JPanel(new BorderLayout());

        if (m_bShowCheckboxes) {
            m_CatalogCheckbox = computil.getJCheckbox(CATALOG_CHECKBOX);
            m_CatalogCheckbox.addActionListener(this);
            if (m_nProcessingMode == ILLEGAL_CONFIGURATION_MODE)
                m_CatalogCheckbox.setEnabled(false);
            catalogPanel.add(m_CatalogCheckbox, BorderLayout.LINE_START);
        } else {
            JLabel label = computil.getJLabel(CATALOG_CHECKBOX);
            catalogPanel.add(label, BorderLayout.LINE_START);
        }

        m_RangePanel = new milrangepanel(milrangepanel.Filter.TEXT_TO_HOLD,
                false, false);
        Vector m_vTypes = new Vector(2);
        m_vTypes.add(RecordType.CHECKIN);
        m_vTypes.add(RecordType.BIB);

        m_RangePanel.setRecordTypes(m_vTypes);
        m_RangePanel.setFilter(milrangepanel.Filter.TEXT_TO_HOLD);
        m_RangePanel.startPanel();
        m_RangePanel.setEnabled(false);
        m_RangePanel.setLabelsEnabled(false);

        catalogPanel.add(m_RangePanel, BorderLayout.CENTER);
        return catalogPanel;

    }

    /**
     * Creates the coverage half of the controls: a checkbox or label, the two match-point lists,
     * the alt-lookup and CASE ID labels, and the active checkbox. The primary list starts on ISSN
     * and the secondary list on Title because those are their first entries; picking an item
     * re-sorts the preview through actionPerformed.
     */
    private JPanel createCoverageLoadPanel() {
        JPanel coveragePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

        if (m_bShowCheckboxes) {
            m_CoverageCheckbox = computil.getJCheckbox(COVERAGE_CHECKBOX);
            m_CoverageCheckbox.addActionListener(this);
            if (m_nProcessingMode == ILLEGAL_CONFIGURATION_MODE)
                m_CoverageCheckbox.setEnabled(false);
            coveragePanel.add(m_CoverageCheckbox);
        } else {
            JLabel label = computil.getJLabel(COVERAGE_STRING);
            coveragePanel.add(label);
        }

        JPanel matchPointPanel = new JPanel();
        matchPointPanel.setLayout(new BoxLayout(matchPointPanel,
                BoxLayout.PAGE_AXIS));


        Vector update = new Vector();
        update.add(m_String.getString(LOAD_STRING));
        update.add(m_String.getString(UPDATE_STRING));


        Vector primaryMatchPoints = new Vector(5);
        primaryMatchPoints.add(ISSN_COLUMN_HEADER);
        primaryMatchPoints.add(TITLE_COLUMN_HEADER);
        primaryMatchPoints.add(EISSN_COLUMN_HEADER);
        primaryMatchPoints.add(ISBN_COLUMN_HEADER);
        primaryMatchPoints.add(NONE_STRING);
        m_PrimaryMatchPointList = new SierraJComboBox(primaryMatchPoints);

        m_PrimaryMatchPointList.setEnabled(false);
        m_PrimaryMatchPointList.addActionListener(this);

        Vector secondaryMatchPoints = new Vector(5);
        secondaryMatchPoints.add(TITLE_COLUMN_HEADER);
        secondaryMatchPoints.add(ISSN_COLUMN_HEADER);
        secondaryMatchPoints.add(EISSN_COLUMN_HEADER);
        secondaryMatchPoints.add(ISBN_COLUMN_HEADER);
        secondaryMatchPoints.add(NONE_STRING);
        m_SecondaryMatchPointList = new SierraJComboBox(secondaryMatchPoints);

        m_SecondaryMatchPointList.setEnabled(false);
        m_SecondaryMatchPointList.addActionListener(this);

        m_MatchPointLabel = new JLabel(m_String.getString("Match on:"));

        // The label is always created, even when it is not shown, because adjustMatchPointLists
        // and the CASE toggles call methods on it without null checks.
        m_AltlookLabel = computil.getJLabel("Alt lookup");

        JPanel listPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

        listPanel.add(m_MatchPointLabel);

        listPanel.add(m_PrimaryMatchPointList);
        listPanel.add(m_SecondaryMatchPointList);
        // Shown only when the altlook_tag EO is non-empty.
        if (!EOFactory.getEOString(ALTLOOK_TAG, "").equals("")) {
            listPanel.add(m_AltlookLabel);
            m_AltlookLabel.setEnabled(false);
        }

        // Takes the place of the match-point lists while a CASE file is loaded; see
        // setWidgetsForCASE.
        m_CASEIDLabel = computil.getJLabel("CASE ID");
        listPanel.add(m_CASEIDLabel);
        m_CASEIDLabel.setVisible(false);

        listPanel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        matchPointPanel.add(listPanel);

        // Selected by default; its state is sent as markRowsActive in the submit parameters.
        m_ActiveCheckbox = computil.getJCheckbox(ACTIVE_CHECKBOX);
        m_ActiveCheckbox.setSelected(true);
        m_ActiveCheckbox.setEnabled(false);
        m_ActiveCheckbox.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        matchPointPanel.add(m_ActiveCheckbox);

        coveragePanel.add(matchPointPanel);
        return coveragePanel;
    }

    /**
     * Stacks the title, the file row, the options label, the provider filter and the catalog and
     * coverage sub-panels vertically. The sub-panels are built only under m_bDoCatalog and
     * m_bDoCoverage, so in the single-purpose modes the other half's widget fields stay null.
     */
    private JPanel createLoadCoveragePanel() {

        JPanel loadPanel = new JPanel();
        loadPanel.setLayout(new BoxLayout(loadPanel, BoxLayout.PAGE_AXIS));

        JLabel downloadLabel = computil.getJLabel("Load Coverage Data");
        downloadLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        downloadLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        loadPanel.add(downloadLabel);

        JPanel processButtonPanel = createProcessButtonPanel();
        processButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
        processButtonPanel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        loadPanel.add(processButtonPanel);

        // Option label
        JLabel optionsLabel = computil.getJLabel("Options:");
        optionsLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        optionsLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        loadPanel.add(optionsLabel);

        // Panel for provider selection
        JPanel providerPanel = createProviderPanel();
        providerPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
        providerPanel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        loadPanel.add(providerPanel);

        // Panel for Catalog loading
        if (m_bDoCatalog) {
            JPanel catalogLoadPanel = createCatalogLoadPanel();
            catalogLoadPanel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
            Border line = BorderFactory.createLineBorder(Color.black);
            Border empty = BorderFactory.createEmptyBorder(0, 12, 3, 3);

            catalogLoadPanel.setBorder(BorderFactory.createCompoundBorder(empty,
                    line));
            loadPanel.add(catalogLoadPanel);
        }

        // Panel for Coverage loading
        if (m_bDoCoverage) {
            JPanel coverageLoadPanel = createCoverageLoadPanel();
            coverageLoadPanel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

            Border line = BorderFactory.createLineBorder(Color.black);
            Border empty = BorderFactory.createEmptyBorder(0, 12, 3, 3);

            coverageLoadPanel.setBorder(BorderFactory.createCompoundBorder(empty,
                    line));
            loadPanel.add(coverageLoadPanel);
        }

        return loadPanel;
    }

    /**
     * Creates the scroll pane that later receives each new ElectronicHoldingsTable; doClear
     * empties its viewport.
     */
    private JPanel createPreviewPanel() {
        m_TableScrollPane = new JScrollPane();

        // Different line style for sections
        Border line = BorderFactory.createLineBorder(Color.black);
        Border empty = BorderFactory.createEmptyBorder(0, 12, 3, 3);

        m_TableScrollPane.setBorder(BorderFactory.createCompoundBorder(empty,
                line));

        JLabel previewLabel = computil.getJLabel("Preview:");
        previewLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        previewLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));

        JPanel previewPanel = new JPanel();
        previewPanel.setLayout(new BorderLayout());

        previewPanel.add(previewLabel, BorderLayout.NORTH);
        previewPanel.add(m_TableScrollPane, BorderLayout.CENTER);

        return previewPanel;
    }

    /**
     * Creates a fresh table with all selection turned off and fills it through loadTable(Map) with
     * the document's data. It returns false for a null document or missing columns, and the
     * viewport is replaced only on success. The declared OutOfMemoryError tells callers such as
     * loadTableAndSetWidgits to expect that error on very large files.
     */
    private boolean loadTable(ElectronicHoldingsDocument doc)
            throws OutOfMemoryError {
        if (doc == null) {
            return false;
        }

        m_Table = new ElectronicHoldingsTable();
        m_Table.setRowSelectionAllowed(false);
        m_Table.setColumnSelectionAllowed(false);
        m_Table.setCellSelectionEnabled(false);
        m_Table.enableThisTooltips(true);

        Map data = doc.getData();

        if (!loadTable(data)) {
            return false;
        }

        m_TableScrollPane.setViewportView(m_Table);
        return true;
    }

    private void setSupplier(String supplier) {
        if (supplier == null || supplier.length() <= 0) {
            m_SupplierValueLabel.setText("");
            m_SupplierLabel.setText("");
        } else {
            m_SupplierValueLabel.setText(supplier);
            m_SupplierLabel.setText(SUPPLIER);
        }
    }

    /**
     * Installs a new ElectronicHoldingsTableModel built from the data, the document's supplier and
     * a copy of its columns. The columns and supplier come from m_EHoldingsDoc, so callers must
     * pass data from that same document. In the web skin, paging is turned on and a PagingPanel is
     * created before pack adds it.
     */
    private boolean loadTable(Map data) {

        if (m_EHoldingsDoc == null) {
            return false;
        }

        List columns = m_EHoldingsDoc.getColumns();
        if (columns == null) {
            return false;
        }
        // A copy, so the # column that the model constructor inserts goes into this vector rather
        // than into the list that m_EHoldingsDoc returned.
        Vector vColumns = new Vector(columns);
        String sSupplier = m_EHoldingsDoc.getSupplier();

        m_TableModel = new ElectronicHoldingsTableModel(data, sSupplier, vColumns);
        m_Table.setModel(m_TableModel);
        // toggleProcessButton, loadTableAndSetWidgits and processTable all read this flag before
        // enabling or running a submit.
        m_bTableIsLoaded = true;
        m_Table.setColumnParams();
        if (AppContext.isWebSkin()) {
            m_TableModel.enablePaging();
            pagingPanel = new PagingPanel(m_TableModel);
        }

        pack();
        return true;
    }

    /**
     * Shows a single-selection open dialog filtered to directories and .txt, .xml and .csv names,
     * starting in the last browsed folder. It returns the chosen file only when the user approves,
     * and null otherwise; the filter and the listener are detached before returning.
     */
    private File browseForDocument() {
        JFileChooser dialog;
        if (m_DirectoryLastBrowsed != null) {
            dialog = new SierraJFileChooser(m_DirectoryLastBrowsed);
        } else {
            dialog = new SierraJFileChooser();
        }
        dialog.setMultiSelectionEnabled(false);

        FileFilter fileFilter = new FileFilter() {
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                }

                String fileName = file.getName();
                // The extension is the text after the last dot, lowercased, so DATA.CSV matches
                // csv; a name without a dot is compared whole, because lastIndexOf returns -1 and
                // the substring then starts at 0.
                String fileExtension = fileName.substring(
                        fileName.lastIndexOf('.') + 1).toLowerCase();

                return (fileExtension.equals(TXT)
                        || fileExtension.equals("xml") || fileExtension.equals("csv"));
            }

            public String getDescription() {

                return m_String.getString("XML/Text Files/Comma delimited (.csv)");
            }
        };

        dialog.addChoosableFileFilter(fileFilter);

        PropertyChangeListener fileDialogListener;
        fileDialogListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                m_DirectoryLastBrowsed = ((JFileChooser) e.getSource()).
                        getCurrentDirectory().getPath();
            }
        };

        dialog.addPropertyChangeListener(JFileChooser.DIRECTORY_CHANGED_PROPERTY,
                fileDialogListener);

        int ret = dialog.showOpenDialog(getTopLevelAncestor());
        File chosenFile = dialog.getSelectedFile();

        dialog.removeChoosableFileFilter(fileFilter);
        dialog.removePropertyChangeListener(fileDialogListener);
        dialog = null;

        return (ret == JFileChooser.APPROVE_OPTION ? chosenFile : null);
    }

    /**
     * Runs on the reallyLoadDocument worker thread. It rejects an empty file, suspends the session
     * timeout (the worker's finally block resumes it) and first checks the user-defined-field
     * limit. The prompt's answer is signalled through InterruptedException: Edit carries the
     * message launch editor, which the worker matches to open the editor; Cancel has no message;
     * Continue, or closing the dialog, falls through to a full parse.
     */
    private void buildDocument(File file) throws Throwable {
        if (file.length() <= 0) {
            throw new Exception(m_String.getString("File size is 0"));
        }
        AppContext appContext = AppContext.getAppContext();
        String sHostnameIP = appContext.getServerIP();
        AppContext.getAppContext().getMainPanel().suspendTimeout(true);

        // Throwaway document used only for the limit check; the parsed document below replaces it.
        m_EHoldingsDoc = new ElectronicHoldingsDocument();
        if (m_EHoldingsDoc.exceedsUserDefinedFieldsLimit(file)) {
            switch (promptContinueLoad()) {
                case ContinueLoadDialog.EDIT:
                    m_EHoldingsDoc = null;
                    throw new InterruptedException("launch editor");

                case ContinueLoadDialog.CANCEL:
                    m_EHoldingsDoc = null;
                    throw new InterruptedException();

                default:
                    // Continue loading
                    break;
            }
        }

        // Parses the file with the server address, the DTD-location EO and the configured code
        // page, which defaults to ISO-8859-1.
        m_EHoldingsDoc = new ElectronicHoldingsDocument(file, sHostnameIP,
                m_sErmDTDLocation, m_sCoverageCodePage);
        m_mMetaData = m_EHoldingsDoc.getMetaData();

        // In the web skin, the document path is mapped to a display name made by parseFileName;
        // the status bar, the file field and the inputFileName parameter use that name later.
        if (AppContext.isWebSkin()) {
            if (file.getName() != null
                    && m_EHoldingsDoc.getFilePath() != null) {
                mapFileName(m_EHoldingsDoc.getFilePath(), file.getName());
            }
        }
    }

    private void mapFileName(String absolutePath, String fileName) {
        m_DisplayFileNames.put(absolutePath, parseFileName(fileName));
    }

    /**
     * Drops everything up to and including the second underscore, so a_b_report.txt becomes
     * report.txt. A name with fewer than two underscores, or with nothing after the second one as
     * in a_b_, comes back unchanged.
     */
    public static String parseFileName(String fileName) {
        int i = fileName.indexOf('_');
        if (i > -1) {
            i = fileName.indexOf('_', i + 1);
        }

        if (i > -1 && i + 1 < fileName.length()) {
            return fileName.substring(i + 1);
        } else {
            return fileName;
        }

    }

    /**
     * Returns an empty string rather than null for a null or unmapped path, so callers can put the
     * result straight into a text field.
     */
    private String getDisplayFileName(String absolutePath) {
        if (absolutePath == null) {
            return "";
        }
        String fileName = m_DisplayFileNames.get(absolutePath);
        if (fileName == null) {
            return "";
        } else {
            return fileName;
        }
    }

    /**
     * Opens the editor without positioning the caret, because -1 fails the cursorPos > 1 test
     * below.
     */
    private void launchTextEditor(String filename, String displayFilename) {

        launchTextEditor(filename, -1, displayFilename);
    }

    /**
     * Opens a modal TextEditor on the file and waits for it to close. cursorPos is a 1-based line
     * number; a value of 1 or less leaves the editor on its default first line. An Error thrown
     * while building or showing the editor, such as running out of memory on a huge file, is
     * reported as the file being too big to edit.
     */
    private void launchTextEditor(String filename, int cursorPos, String displayFilename) {

        if (filename == null || filename.length() <= 0) {
            return;
        }

        TextEditor editor = new TextEditor(JOptionPane.getFrameForComponent(this), filename, displayFilename);

        if (cursorPos > 1) {
            editor.setCursorPos(cursorPos);
        }
        editor.setLocation(new Point(200, 100));
        editor.setSize(600, 600);
        editor.setModal(true);

        try {
            editor.pack();
            editor.show();
        } catch (Error err) {
            System.err.println(err);
            milmsgbox m = new milmsgbox(ERROR);
            m.addMessage(m_String.getString(FILE_TOO_BIG_TO_EDIT_MESSAGE));
            m.showDialog(this);
        }
        editor = null;
    }

    /**
     * Offers a save dialog prefilled with the XML form of the document's path (of the parsed
     * display name in the web skin), writes the document as UTF-8, then points the document and
     * the file field at the written file. It returns false only when writing fails; cancelling the
     * dialog still returns true.
     */
    private boolean saveAsXML() {

        String filePath = m_EHoldingsDoc.getFilePath();

        String newFilePath = "";
        if (AppContext.isWebSkin()) {
            newFilePath = ElectronicHoldingsDocument.convertFilePathToXML(parseFileName(filePath));
        } else {
            newFilePath = ElectronicHoldingsDocument.convertFilePathToXML(filePath);
        }
        File xmlFile = new File(newFilePath);

        JFileChooser chooser = new SierraJFileChooser(xmlFile);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(m_String.getString("Save file as XML"));
        chooser.setSelectedFile(xmlFile);

        int ret = chooser.showSaveDialog(getTopLevelAncestor());

        if (ret == JFileChooser.APPROVE_OPTION) {
            xmlFile = chooser.getSelectedFile();

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(xmlFile);
                OutputStreamWriter oWriter = new OutputStreamWriter(out, "UTF-8");
                m_EHoldingsDoc.toXML(oWriter);
                oWriter.flush();
                oWriter.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                System.err.println(m_String.getString("unable to save ") + xmlFile.getPath() + " " + e);
                milmsgbox m = new milmsgbox(ERROR);
                m.addMessage(m_String.getString("unable to save ") + " " + xmlFile.getPath());
                m.showDialog(this);
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // Use the file actually written as the document's path.
            m_EHoldingsDoc.setFilePath(xmlFile.getAbsolutePath());
            if (AppContext.isWebSkin()) {
                m_FileNameField.setText(xmlFile.getName());
            } else {
                m_FileNameField.setText(m_EHoldingsDoc.getFilePath());
            }

            // On the desktop, Save as XML is disabled after a successful save; in the web skin it
            // stays enabled.
            if (!AppContext.isWebSkin()) {
                m_SaveAsXMLAction.setEnabled(false);
            }
        }
        return true;
    }

    public JPanel getPanel() {
        return this;
    }

    /**
     * iiieventlistener interface.
     */
    public void processiiievent(iiievent e) {
    }

    /**
     * actionPerformed Method.
     */
    public void actionPerformed(ActionEvent e) {
        // Two separate if-chains dispatch on the event source: the first handles the toolbar
        // actions, browse and CASE download; the second handles the info button, the file field,
        // Submit, the checkboxes, Close and the match-point lists. Each source is a different
        // object, so at most one branch runs per event.
        Object source = e.getSource();
        if (source == null) {
            return;
        }

        if (source == this.m_SaveAsXMLAction) {
            saveAsXML();
        } else if (source == this.m_EditAction) {
            // In the web skin the field holds only a display name, so the editor opens the real
            // document path and shows the field text as its title.
            if (AppContext.isWebSkin()) {
                launchTextEditor(m_EHoldingsDoc.getFilePath(), m_FileNameField.getText());
            } else {
                launchTextEditor(m_FileNameField.getText(), m_FileNameField.getText());
            }
        } else if (source == this.m_WebbridgeEditAction) {
            launchBrowser();
        } else if (source == this.m_BrowseButton) {
            // The panel is cleared first, so a cancelled browse also leaves it empty.
            doClear();
            browseDocuments();
        } else if (source == this.m_GetCaseButton) {
            doClear();
            // download & load CASE File
            loadCASEFile(this.getAffiliation(), m_bIsConsortiumDB);
        }
        if (e.getSource() == m_InfoBtn) {
            milmsgbox dlg = new milmsgbox("CASE information", milmsgbox.PLAIN_DIALOG);
            dlg.addObjElement(new CASEInfoPanel(getAffiliation(), m_bIsConsortiumDB));
            dlg.addOptButton("&OK");
            dlg.showDialog(this);
        } else if (source == m_FileNameField) {
            loadFile();
        } else if (source == m_SubmitButton) {
            processTable();
        } else if (source == m_CoverageCheckbox) {
            adjustWebbridgeWidgits();
        } else if (source == m_CatalogCheckbox) {
            adjustCatalogWidgits();
        } else if (source == m_CloseAction) {
            // Clear the screen
            doClear();
        } else if (source == m_PrimaryMatchPointList &&
                m_Table != null) {
            // Re-sorts the preview on the column that matches the newly chosen match point.
            m_Table.sortByMatchPoints1();
        } else if (source == m_SecondaryMatchPointList &&
                m_Table != null) {
            m_Table.sortByMatchPoints2();
        }
    }

    /**
     * Only the provider selector's SELECTION_CHANGED events are registered here; each one rebuilds
     * the preview with the new filter.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        if (source == this.m_ResourceSelector) {
            reloadTable();
        }
    }

    /**
     * loadDocument returns false both on failure and when it has handed a delimited file to the
     * preprocessing dialog; in the second case, the dialog's own callback calls
     * finishBrowseDocuments.
     */
    private void browseDocuments() {
        File file = browseForDocument();
        if (file == null) {
            return;
        }

        if (!loadDocument(file)) {
            return;
        }

        finishBrowseDocuments();
    }

    /**
     * Clearing the selector first lets the new model fill the provider list from the new document.
     */
    private void finishBrowseDocuments() {
        clearResourceSelector();
        loadTableAndSetWidgits();
    }


    /**
     * Loads the path typed into the file field; a missing file only sets the state tray. Unlike
     * browsing, this does not clear the provider selector first.
     */
    private void loadFile() {
        File file = new File(m_FileNameField.getText());
        if (!file.exists()) {
            statusbar s = statusbar.getStatusBar(this);
            s.clearAll();
            s.setStateTray(m_String.getString("Unable to locate file"));
            return;
        }

        if (!loadDocument(file)) {
            return;
        }

        loadTableAndSetWidgits();
    }

    /**
     * Syncs Submit, the active checkbox and the match-point lists with the coverage checkbox. The
     * active checkbox is enabled when coverage is done and either no checkbox exists, as in
     * WEBBRIDGE_ONLY_MODE, or the checkbox is selected; the illegal mode always disables it.
     */
    private void adjustWebbridgeWidgits() {
        boolean bActive = m_bDoCoverage && (m_CoverageCheckbox == null || coverageCheckboxSelected());

        toggleProcessButton(m_CoverageCheckbox);

        if (m_nProcessingMode == ILLEGAL_CONFIGURATION_MODE) {
            m_ActiveCheckbox.setEnabled(false);
        } else {
            m_ActiveCheckbox.setEnabled(bActive);
        }
        adjustMatchPointLists();
    }

    /**
     * Delegates to the ELoadToBib instance, and treats failure to obtain it as no permission to
     * create records.
     */
    private boolean mayCreateRecords() {
        ELoadToBib eLoadToBib = null;
        try {
            eLoadToBib = ELoadToBib.getInstance();
        } catch (ELoadToBib.ELoadToBibException e) {
            System.out.println("mayCreateRecords: unable to create ELoadToBib"
                    + e);
            return false;
        }

        return eLoadToBib.mayCreateRecords();
    }

    /**
     * With catalog authorization, the range panel follows the checkbox, or is enabled when no
     * checkbox exists; the range text itself stays disabled in both cases. Without authorization
     * the panel is fully disabled.
     */
    private void setupCatalogWidgits() {
        if (m_bDoCatalog) {
            if (m_bCatalogLoadAuth) {
                boolean bSelected = true;
                if (m_CatalogCheckbox != null) {
                    bSelected = m_CatalogCheckbox.isSelected();
                }
                m_RangePanel.setEnabled(bSelected);
                m_RangePanel.setLabelsEnabled(bSelected);
                m_RangePanel.setRangeEnabled(false);
            } else {
                m_RangePanel.setEnabled(false);
                m_RangePanel.setLabelsEnabled(false);
            }
        }
    }

    /**
     * Driven by the mode: in TEXTTOHOLD_ONLY_MODE, which has no checkbox, the range panel follows
     * the catalog authorization; in other modes it follows the checkbox. When a checkbox exists,
     * Submit is updated first.
     */
    private void adjustCatalogWidgits() {
        if (m_CatalogCheckbox != null) {
            toggleProcessButton(m_CatalogCheckbox);
        }

        if (m_bDoCatalog) {
            if (m_nProcessingMode == TEXTTOHOLD_ONLY_MODE) {
                boolean enabled = m_bCatalogLoadAuth;
                m_RangePanel.setEnabled(enabled);
                m_RangePanel.setLabelsEnabled(enabled);
                m_RangePanel.setRangeEnabled(false);
            } else if (m_CatalogCheckbox != null) {

                boolean enabled = m_CatalogCheckbox.isSelected();
                m_RangePanel.setEnabled(enabled);
                m_RangePanel.setLabelsEnabled(enabled);
                m_RangePanel.setRangeEnabled(false);
            }
        }
    }

    private boolean coverageCheckboxSelected() {
        return m_CoverageCheckbox != null && m_CoverageCheckbox.isSelected();
    }

    private boolean textToHoldCheckboxSelected() {
        return m_CatalogCheckbox != null && m_CatalogCheckbox.isSelected();
    }

    /**
     * Enables Submit when the given checkbox is selected and a table is loaded. Otherwise Submit
     * is disabled only if the other checkbox is also clear, and left as it was if not, so
     * unchecking coverage while catalog stays checked keeps Submit enabled. Any other source is
     * ignored.
     */
    private void toggleProcessButton(Object source) {
        if (source == m_CoverageCheckbox) {
            if (coverageCheckboxSelected() && m_bTableIsLoaded) {
                m_SubmitButton.setEnabled(true);
            } else if (!textToHoldCheckboxSelected()) {
                m_SubmitButton.setEnabled(false);
            }
        } else if (source == m_CatalogCheckbox) {
            if (textToHoldCheckboxSelected() && m_bTableIsLoaded) {
                m_SubmitButton.setEnabled(true);
            } else if (!coverageCheckboxSelected()) {
                m_SubmitButton.setEnabled(false);
            }
        }
    }

    /**
     * The lists are usable when coverage is checked, or in WEBBRIDGE_ONLY_MODE where coverage is
     * implied, and only when the coverage widgets exist.
     */
    private void adjustMatchPointLists() {

        boolean bMatchPointsEnabled = (coverageCheckboxSelected() ||
                m_nProcessingMode == WEBBRIDGE_ONLY_MODE) && m_bDoCoverage;

        m_MatchPointLabel.setEnabled(bMatchPointsEnabled);
        m_PrimaryMatchPointList.setEnabled(bMatchPointsEnabled);
        m_SecondaryMatchPointList.setEnabled(bMatchPointsEnabled);
        m_AltlookLabel.setEnabled(bMatchPointsEnabled);
    }

    /**
     * Opens the edit page in the system browser. Without has_wblr and has_ppro, the URL is http,
     * the server address and the port taken from the pub_disp_ports EO. With either of them, it is
     * the admin host on the data port, switched to https and the secure port when one is
     * configured, followed by the admin path. Both forms end with the same edit path, and a launch
     * failure is only logged.
     */
    private void launchBrowser() {
        StringBuffer buf = new StringBuffer();

        AppContext appContext = AppContext.getAppContext();

        if (!m_bEoHasWblr && !m_bEoHasPpro) {
            buf.append("http://");
            buf.append(AppContext.getAppContext().getServerIP());

            String pubDispPorts = EOFactory.getEOString(PUB_DISP_PORTS, "");
            if (pubDispPorts != null) {
                // pub_disp_ports is a comma-separated list of port:name entries. For the entry
                // whose name ends with WEBBRIDGE_MANAGEMENT_PORT, the part before its first colon
                // is appended, so an entry of 8080, a colon and that text gives :8080.
                StringTokenizer st = new StringTokenizer(pubDispPorts, ",");
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    if (token.toLowerCase().endsWith(
                            WEBBRIDGE_MANAGEMENT_PORT)) {
                        StringTokenizer st2 = new StringTokenizer(token, ":");
                        String port = st2.nextToken();
                        if (port != null) {
                            buf.append(":");
                            buf.append(port);
                        }

                    }
                }
            }
        } else {
            String protocol = "http";
            int port = appContext.getDataPort();
            if (appContext.getSecureDataPort().isPresent()) {
                protocol = "https";
                port = appContext.getSecureDataPort().get();
            }
            buf.append(protocol + "://");
            buf.append(m_sAdminAppHost);
            buf.append(":" + port);
            buf.append("/sierra/admin");
        }
        buf.append("/webbridge/edit/");

        try {
            BrowserLauncher.openURL(buf.toString());
        } catch (IOException exc) {
            System.err.println(exc.toString());
        }
    }

    /**
     * Shows the loaded document: builds the table, puts the path or display name in the state tray
     * and the file field, enables the file actions and possibly Submit, and shows the entry count.
     * Save as XML is enabled only for file type 0, the text case. Submit is enabled when a
     * checkbox is selected, or always in the checkbox-free modes.
     */
    private void loadTableAndSetWidgits() {
        try {
            if (!loadTable(m_EHoldingsDoc)) {
                return;
            }
        } catch (OutOfMemoryError e) {
            milmsgbox m = new milmsgbox(ERROR);
            m.addMessage(m_String.getString(FILE_TOO_BIG_TO_LOAD_MESSAGE));
            m.showDialog(this);
        }

        // Get a handle on the status bar
        statusbar statusBar = statusbar.getStatusBar(this);

        if (AppContext.isWebSkin()) {
            statusBar.setStateTray(getDisplayFileName(m_EHoldingsDoc.getFilePath()));
        } else {
            statusBar.setStateTray(m_EHoldingsDoc.getFilePath());
        }

        if (AppContext.isWebSkin()) {
            m_FileNameField.setText(getDisplayFileName(m_EHoldingsDoc.getFilePath()));
        } else {
            m_FileNameField.setText(m_EHoldingsDoc.getFilePath());
        }

        // Only text files can be saved as XML
        if (m_EHoldingsDoc.getFileType() == 0) {
            m_SaveAsXMLAction.setEnabled(true);
        }

        m_PrintAction.setEnabled(true);

        m_CloseAction.setEnabled(true);

        m_EditAction.setEnabled(true);

        if (m_bShowCheckboxes) {
            if (coverageCheckboxSelected() || textToHoldCheckboxSelected()) {
                m_SubmitButton.setEnabled(true);
            }
        } else {
            if (m_nProcessingMode == TEXTTOHOLD_ONLY_MODE ||
                    m_nProcessingMode == WEBBRIDGE_ONLY_MODE) {
                m_SubmitButton.setEnabled(true);
            }
        }

        updateNumEntriesInStatusBar();
    }

    /**
     * Locks the form into the CASE layout: both loads are forced on and disabled, the catalog
     * range is set to the full checkin range, the provider filter is disabled, and the CASE ID
     * label replaces the match-point lists. It assumes that the catalog and coverage widgets exist
     * whenever the matching m_bDo flag is set.
     */
    private void setWidgetsForCASE() {
        m_ResourceSelector.setEnabled(false);
        m_LimitProviderTo.setEnabled(false);

        if (m_bDoCatalog) {
            m_CatalogCheckbox.setSelected(true);
            m_CatalogCheckbox.setEnabled(false);
            // Get the checkin record range start and stop numbers.
            milproto m = milproto.getPermanentConnection();
            milproto.Request req = new milproto.Request("milstd_range_init");
            req.put("rectype", "c");
            req.put("acctunit", "1");
            Map response = m.sendPost(req);
            String start = (String) response.get("recmin");
            String stop = (String) response.get("recmax");
            m_RangePanel.setRangeStr(start + "-" + stop.substring(1));
            m_RangePanel.setEnabled(false);
            m_RangePanel.setLabelsEnabled(false);
        }

        if (m_bDoCoverage) {
            m_CoverageCheckbox.setSelected(true);
            m_CoverageCheckbox.setEnabled(false);

            m_PrimaryMatchPointList.setVisible(false);
            m_SecondaryMatchPointList.setVisible(false);

            m_AltlookLabel.setVisible(false);
            m_CASEIDLabel.setVisible(true);
            m_CASEIDLabel.setEnabled(false);

            m_ActiveCheckbox.setSelected(true);
            m_ActiveCheckbox.setEnabled(false);
            m_MatchPointLabel.setEnabled(false);
        }
    }

    /**
     * Reverses setWidgetsForCASE: the checkboxes go back to the stored authorization, the lists
     * become visible, the range is reset, and the dependent widgets are re-derived through the
     * adjust methods.
     */
    private void setWidgetsForNonCASE() {
        if (m_bDoCoverage) {
            if (m_CoverageCheckbox != null) {
                m_CoverageCheckbox.setEnabled(m_bCoverageLoadAuth);
            }
            m_PrimaryMatchPointList.setVisible(true);
            m_SecondaryMatchPointList.setVisible(true);
            m_AltlookLabel.setVisible(true);
            m_CASEIDLabel.setVisible(false);

            adjustWebbridgeWidgits();
        }

        if (m_bDoCatalog) {
            if (m_CatalogCheckbox != null) {
                m_CatalogCheckbox.setEnabled(m_bCatalogLoadAuth);
            }
            m_RangePanel.defaultRange();
            adjustCatalogWidgits();
        }
        m_LimitProviderTo.setEnabled(m_nProcessingMode != ILLEGAL_CONFIGURATION_MODE);
    }

    /**
     * Creates the printer once and prints through a callback, so the print lines are built from
     * the current table only when the printer asks for them.
     */
    private void printTable() {
        if (m_Printer == null) {
            m_Printer = new milprinter();
        }

        milprintable mp = new milprintable() {
            public void addPrintData(List prtData) {
                loadTableForPrinting(m_Table, prtData);
            }
        };

        m_Printer.print(new PrintDoc(mp), true);
    }

    /**
     * When the only selection is All, every provider in m_ResourceList is printed in sorted order;
     * otherwise only the selected providers that have data are printed. Rows come from the model's
     * per-provider map, not from the rows currently displayed.
     */
    private void loadTableForPrinting(
            ElectronicHoldingsTable table, List prtData) {
        ElectronicHoldingsTableModel model = (ElectronicHoldingsTableModel) table.getTableModel();
        String sProvider;
        List vData;
        Vector vColumns = model.getColumnNames();

        List selected = m_ResourceSelector.getSelected();
        if (selected.size() == 1 && selected.get(0).equals(ALL)) {
            for (int i = 0; i < m_ResourceList.size(); i++) {
                sProvider = m_ResourceList.get(i);
                vData = model.getTableDataFor(sProvider);
                loadResourceForPrinting(sProvider, vColumns, vData, prtData);
            }
        } else {
            for (int i = 0; i < selected.size(); i++) {
                sProvider = (String) selected.get(i);
                vData = model.getTableDataFor(sProvider);
                if (vData != null) {
                    loadResourceForPrinting(sProvider, vColumns, vData, prtData);
                }
            }
        }
    }

    /**
     * Adds one provider block: the current time and its underline, the provider name and its
     * underline, the column names and their underlines, each row vector, then a blank line. A
     * provider named ABC gets the underline ---.
     */
    public void loadResourceForPrinting(String sProvider,
                                        Vector vColumns,
                                        List vData,
                                        List prtData) {
        StringBuffer header = new StringBuffer();
        Date date = new Date();
        header.append(date.toString());
        prtData.add(header.toString());
        StringBuffer underline = new StringBuffer();
        for (int i = 0; i < header.length(); i++) {
            underline.append("-");
        }
        prtData.add(underline.toString());
        prtData.add(sProvider);
        underline = new StringBuffer();
        for (int i = 0; i < sProvider.length(); i++) {
            underline.append("-");
        }
        prtData.add(underline.toString());
        prtData.add(vColumns);
        prtData.add(buildColumnUnderlineList(vColumns));
        ListIterator iter2 = vData.listIterator();
        Vector vector;
        while (iter2.hasNext()) {
            vector = (Vector) iter2.next();
            prtData.add(vector);
        }

        prtData.add(" "); // extra line between entries
    }

    /**
     * Builds one dash string per column, as long as the column name, so the header Title gets
     * -----; every entry must be a non-null String.
     */
    public static Vector buildColumnUnderlineList(List columns) {
        Vector underlineList = new Vector(columns.size());
        ListIterator iter = columns.listIterator();
        String columnName;
        int length;
        while (iter.hasNext()) {
            columnName = (String) iter.next();
            length = columnName.length();
            StringBuffer underscores = new StringBuffer(length);
            for (int i = 0; i < length; i++) {
                underscores.append("-");
            }
            underlineList.add(underscores.toString());
            underscores = null;
        }
        return underlineList;

    }

    public static String buildStringUnderline(String sHeader) {
        StringBuffer underline = new StringBuffer();
        for (int i = 0; i < sHeader.length(); i++) {
            underline.append("-");
        }
        return underline.toString();
    }

    /**
     * Validates the form, then sends the load to the server on a worker thread while a spinner
     * dialog is shown. It needs a loaded table, at least one checked load when checkboxes are
     * shown, and a non-empty range; catalog loads also get a template check. The dialog's cancel
     * button interrupts the worker and sets m_bInterrupted.
     */
    private void processTable() {
        String sRangeStr;

        if (this.m_bShowCheckboxes) {
            if (!coverageCheckboxSelected() && !textToHoldCheckboxSelected()) {
                return;
            }
        }

        String affiliation = getAffiliation();

        if (!m_bTableIsLoaded) {
            return;
        }

        // Determine the range to process.

        if (m_RangePanel != null) {
            // A range of type RANGE_STR is reset to the panel default before its text is read; an
            // empty range string refreshes the record types and aborts the submit.
            if (m_RangePanel.getRangeType().equals(milrangepanel.RANGE_STR)) {
                m_RangePanel.defaultRange();
            }
            sRangeStr = m_RangePanel.getRangeStr();
            if (sRangeStr.equals("")) {
                m_RangePanel.updateRecordTypes();
                return;
            }
        }

        if (textToHoldCheckboxSelected()) {
            TextToHold textToHold = new TextToHold(this);

            // Check for valid templates
            if (m_bHasERM && m_bMatchOnResourceID && !textToHold.checkTemplates()) {
                return;
            }
            // CASE Checks
            if (m_bHasAutoCASE && m_bMatchOnResourceID &&
                    m_EHoldingsDoc != null && m_EHoldingsDoc.isCASEFile()) {
                if (!textToHold.checkCASETemplates()) {
                    return;
                }
            }
        }

        // Display some info while we wait.
        final String text[] = {DATA_SENT};

        String title = IN_PROGRESS;
        final DancingBearDialog dancingBear = new DancingBearDialog(this,
                new ImageIcon(SierraImage.getInstance().getImage(0, "sierra_spinning.gif")),
                text, title, true);

        // The worker's three flags belong to this submit alone; bDataSent is set only after the
        // server accepts every provider's rows, and it gates the final process call in the finally
        // block.
        final Thread thread = new Thread(new Runnable() {
            boolean bProcessCatalog = false;
            boolean bProcessCoverage = false;
            boolean bDataSent = false;

            public void run() {
                try {

                    // Which ones are we doing?
                    switch (m_nProcessingMode) {
                        case WEBBRIDGE_TEXTTOHOLD_ERM_MODE:
                        case WEBBRIDGE_TEXTTOHOLD_MODE:
                        case TEXTTOHOLD_ERM_MODE:
                            if (textToHoldCheckboxSelected()) {
                                bProcessCatalog = true;
                            }
                            if (coverageCheckboxSelected()) {
                                bProcessCoverage = true;
                            }
                            break;
                        case WEBBRIDGE_ONLY_MODE:
                            bProcessCoverage = true;
                            break;
                        case TEXTTOHOLD_ONLY_MODE:
                            bProcessCatalog = true;
                            break;
                    }

                    RecordType recType = null;
                    // Set up for catalog record creation
                    boolean bStatusOK = false;
                    String sTemplateBib = " "; // To satisfy milproto
                    // send.
                    String sTemplateHoldings = " ";

                    // Reads the model through m_Table; the m_TableModel field used further down
                    // holds the same model, set by loadTable(Map).
                    ElectronicHoldingsTableModel model = (ElectronicHoldingsTableModel) m_Table.getTableModel();

                    List vColumns;

                    String sSupplier = model.getSupplier();
                    String sMatchpoint1;

                    String sMatchpoint2;

                    if (sSupplier == null) {
                        sSupplier = " "; // milproto can't handle null
                        // values
                    }

                    // A null list, as in TEXTTOHOLD_ONLY_MODE, counts as none. The localized
                    // header texts are then mapped back to the fixed tokens the server expects, so
                    // the ISSN header text becomes ISSN.
                    sMatchpoint1 = m_PrimaryMatchPointList != null
                            ? (String) m_PrimaryMatchPointList.getSelectedItem() : NONE_STRING;
                    sMatchpoint2 = m_SecondaryMatchPointList != null
                            ? (String) m_SecondaryMatchPointList.getSelectedItem() : NONE_STRING;

                    if (sMatchpoint1.equals(NONE_STRING)) {
                        sMatchpoint1 = NONE;
                    } else if (sMatchpoint1.equals(TITLE_COLUMN_HEADER)) {
                        sMatchpoint1 = TITLE;
                    } else if (sMatchpoint1.equals(ISSN_COLUMN_HEADER)) {
                        sMatchpoint1 = ISSN;
                    } else if (sMatchpoint1.equals(EISSN_COLUMN_HEADER)) {
                        sMatchpoint1 = EISSN;
                    } else if (sMatchpoint1.equals(ISBN_COLUMN_HEADER)) {
                        sMatchpoint1 = ISBN;
                    }

                    if (sMatchpoint2.equals(NONE_STRING)) {
                        sMatchpoint2 = NONE;
                    } else if (sMatchpoint2.equals(TITLE_COLUMN_HEADER)) {
                        sMatchpoint2 = TITLE;
                    } else if (sMatchpoint2.equals(ISSN_COLUMN_HEADER)) {
                        sMatchpoint2 = ISSN;
                    } else if (sMatchpoint2.equals(EISSN_COLUMN_HEADER)) {
                        sMatchpoint2 = EISSN;
                    } else if (sMatchpoint2.equals(ISBN_COLUMN_HEADER)) {
                        sMatchpoint2 = ISBN;
                    }

                    // A CASE document uses the CASE SQL value as its source; every other document
                    // uses NON_CASE.
                    String sSource =
                            (m_EHoldingsDoc != null && m_EHoldingsDoc.isCASEFile())
                                    ? CoverageLoadSource.CASE.getSQLValue()
                                    : CoverageLoadSource.NON_CASE.getSQLValue();

                    if (bProcessCatalog) {
                        // The record type comes from the review part or the range part of the
                        // panel, whichever type is active.
                        if (m_RangePanel.getRangeType().equals(milrangepanel.REVIEW_STR)) {
                            recType = m_RangePanel.getReviewRecordType();
                        } else {
                            recType = m_RangePanel.getRangeRecordType();
                        }

                        try {
                            // On failure the worker returns with bDataSent false, so the finally
                            // block only closes the dialog.
                            m_ELoadToBib = ELoadToBib.getInstance();
                        } catch (ELoadToBib.ELoadToBibException e) {
                            System.err.println("Unable to create ELoadToBib");
                            return;
                        }

                        // With has_autocase, a CASE source uses the CASE templates; otherwise the
                        // normal templates are used.
                        if (m_bHasAutoCASE) {
                            sTemplateBib = sSource.equalsIgnoreCase(CoverageLoadSource.CASE.toString())
                                    ? m_ELoadToBib.getCASETemplateBib() : m_ELoadToBib.getTemplateBib();
                            sTemplateHoldings =
                                    (sSource.equalsIgnoreCase(CoverageLoadSource.CASE.toString())
                                    ? m_ELoadToBib.getCASETemplateHoldings()
                                    : m_ELoadToBib.getTemplateHoldings());
                        } else {
                            sTemplateBib = m_ELoadToBib.getTemplateBib();
                            sTemplateHoldings = m_ELoadToBib.getTemplateHoldings();
                        }
                    }

                    // Notify the server that a Coverage Load will be sent,
                    // then send each provider's data
                    milproto m = milproto.getPermanentConnection();
                    milproto.Request req = new milproto.Request("send_erm_input_parms");
                    req.putAcctunit();
                    req.put("source", sSource);
                    req.put("affiliation", getAffiliation());
                    req.put("markRowsActive", m_ActiveCheckbox != null && m_ActiveCheckbox.isSelected());
                    req.put("processCoverage", bProcessCoverage);
                    req.put("processCatalog", bProcessCatalog);
                    if (AppContext.isWebSkin()) {
                        req.put("inputFileName", getDisplayFileName(m_EHoldingsDoc.getFilePath()).replace('\\', '/'));
                    } else {
                        req.put("inputFileName", m_EHoldingsDoc.getFilePath().replace('\\', '/'));
                    }
                    req.put("matchpoint1", sMatchpoint1);
                    req.put("matchpoint2", sMatchpoint2);
                    req.put("supplier", sSupplier);
                    // The local host description is sent as clientIP; if it cannot be resolved,
                    // null is sent instead.
                    String sClientIP = null;
                    try {
                        sClientIP = InetAddress.getLocalHost().toString();
                    } catch (UnknownHostException e) {
                    }
                    req.put("clientIP", sClientIP);

                    String sLoginName = login.instance().getUsername();
                    req.put("loginName", sLoginName);

                    // Catalog parameters accompany only catalog loads; otherwise blank
                    // placeholders and false are sent.
                    if (bProcessCatalog) {
                        if (m_RangePanel.getRangeType().equals(RANGE_STRING)) {
                            req.put("rangeType", "Range");
                        } else {
                            req.put("rangeType", "Review");
                        }
                        req.put("rangeString", m_RangePanel.getRangeStr());
                        req.put("rangeRectype", recType.toString());
                        req.put("bibTemplate", sTemplateBib);
                        req.put("holdingsTemplate", sTemplateHoldings);
                        req.put("createBib", m_ELoadToBib.getCreateBib());
                        req.put("createHoldings", m_ELoadToBib.getCreateHoldings());

                    } else {
                        req.put("rangeType", " ");
                        req.put("rangeString", " ");
                        req.put("rangeRectype", " ");
                        req.put("bibTemplate", " ");
                        req.put("holdingsTemplate", " ");
                        req.put("createBib", "false");
                        req.put("createHoldings", "false");
                    }

                    ApplicationContext context = ApplicationContext.Registry.lookup();
                    Response response = context.sendRequest(req);

                    bStatusOK = response.statusOK();
                    if (!bStatusOK) {
                        return;
                    }

                    //get file name back from the server
                    m_sServerParamsFileName = response.getString("parameters_file_name", "");

                    // The same All-or-selection rule as printing decides whose rows are uploaded.
                    List listToUse;
                    List selected = m_ResourceSelector.getSelected();
                    if (selected.size() == 1 && selected.get(0).equals(ALL)) {
                        listToUse = m_ResourceList;
                    } else {
                        listToUse = selected;
                    }

                    // The header columns come from the model, so they include the # row-number
                    // column and match the row layout produced below.
                    vColumns = new ArrayList(m_TableModel.getColumnNames());

                    // Now send the column headers
                    m = milproto.getPermanentConnection();
                    // Step two sends the single header line; the reply names the server input file
                    // that every later data request adds to.
                    req = new milproto.Request("start_erm_input_data");

                    ArrayList vTemp = convertColumnsToPipeDelimited(vColumns);

                    req.put("input_data", vTemp);
                    context = ApplicationContext.Registry.lookup();
                    response = context.sendRequest(req);

                    // get file name back from the server
                    m_sServerInputFileName = response.getString("erm_input_file_name", "");

                    bStatusOK = response.statusOK();
                    vTemp = null;
                    vColumns = null;

                    // Step three, skipped when cancelled: each provider's rows are converted and
                    // sent, stopping at the first failed status.
                    if (bStatusOK && !m_bInterrupted) {

                        for (int i = 0; i < listToUse.size() && bStatusOK; i++) {
                            String sProvider = (String) listToUse.get(i);
                            List vData = new ArrayList(m_TableModel.getTableDataFor(sProvider));
                            System.err.println("Formatting data for provider " + sProvider);
                            vTemp = convertDataToPipeDelimited(vData);
                            // A provider with more rows than MAX_PROTO_DATA_CHUNK_SIZE is sent in
                            // chunks: 9500 rows go as 4000, 4000 and a remainder of 1500, while
                            // exactly 8000 rows need no remainder request.
                            if (vTemp.size() > MAX_PROTO_DATA_CHUNK_SIZE) {
                                System.out.println("sProvider " + sProvider + " vTemp.size() = " + vTemp.size());
                                ArrayList vTemp2 = new ArrayList(MAX_PROTO_DATA_CHUNK_SIZE);
                                String sTempRow;
                                int iChunk = 0;
                                for (iChunk = 0; iChunk < vTemp.size() && bStatusOK; iChunk++) {
                                    sTempRow = new String();
                                    sTempRow = (String) vTemp.get(iChunk);
                                    vTemp2.add(sTempRow);
                                    sTempRow = null;
                                    if (vTemp2.size() == MAX_PROTO_DATA_CHUNK_SIZE) {
                                        System.out.println("About to send input vTemp2.size() = " + vTemp2.size());
                                        req = new milproto.Request("send_erm_input_data");
                                        req.put("input_data", vTemp2);
                                        req.put("file_name", m_sServerInputFileName);
                                        context = ApplicationContext.Registry.lookup();
                                        response = context.sendRequest(req);
                                        bStatusOK = response.statusOK();
                                        vTemp2.clear();
                                    }

                                }
                                if (bStatusOK && vTemp2.size() > 0) { // send remainder
                                    req = new milproto.Request("send_erm_input_data");
                                    req.put("file_name", m_sServerInputFileName);
                                    req.put("input_data", vTemp2);
                                    context = ApplicationContext.Registry.lookup();
                                    response = context.sendRequest(req);
                                    bStatusOK = response.statusOK();
                                }
                                vTemp2 = null;
                            } else {
                                req = new milproto.Request("send_erm_input_data");
                                req.put("input_data", vTemp);
                                req.put("file_name", m_sServerInputFileName);
                                context = ApplicationContext.Registry.lookup();
                                response = context.sendRequest(req);
                                bStatusOK = response.statusOK();
                                if (!bStatusOK) {
                                    System.out.println("Error with provider " + sProvider);
                                }
                            }
                            vTemp = null;
                            vData = null;
                        } // end for-loop
                    }
                    // This return still runs the finally block, which is where server processing
                    // is started.
                    if (bStatusOK) {
                        bDataSent = true;
                        return;
                    } else {
                        System.out.println("Error sending input data down to server!");
                    }
                } catch (OutOfMemoryError ome) {
                    System.err.println("OutOfMemory Error occcurred while formatting data to send to the server!");
                    System.err.println("Error: " + ome.toString());
                    ome.printStackTrace();
                    m_bInterrupted = true;
                    AppContext.getAppContext().getMainPanel().suspendTimeout(false);
                    milmsgbox m = new milmsgbox(milmsgbox.WARNING_DIALOG);
                    m.addMessage(PROVIDER_TOO_BIG_TO_PREPROCESS_MESSAGE);
                    Integer i = (Integer) m.showDialog((ElectronicHoldings) getPanel());
                    Thread runner = Thread.currentThread();
                    runner.interrupt();
                } finally {
                    AppContext.getAppContext().getMainPanel().suspendTimeout(false);
                    closeDancingBear(dancingBear);

                    // Server processing is requested only when the upload completed and was not
                    // cancelled; for coverage loads, the proxy is rebuilt first if it was lost.
                    if (!m_bInterrupted && bDataSent) {
                        // Make sure the match data proxy is available
                        if (bProcessCoverage && m_MatchDataProxy == null) {
                            setupMatchDataProxy();
                        }
                        try {
                            invokeServerProcess(bProcessCatalog, bProcessCoverage);
                        } catch (Exception e) {
                            return;
                        }
                        AppContext.getAppContext().getMainPanel().suspendTimeout(false);
                        milmsgbox m = new milmsgbox(milmsgbox.WARNING_DIALOG);
                        m.addMessage(JOB_SUBMITTED);
                        Integer i = (Integer) m.showDialog((ElectronicHoldings) getPanel());
                    }
                }
            }

        }, "ElectronicHoldings-processTable");

        // The timeout is suspended before the worker starts; the worker or the cancel listener
        // resumes it.
        AppContext.getAppContext().getMainPanel().suspendTimeout(true);
        thread.start();

        ActionListener aListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                thread.interrupt();
                m_bInterrupted = true;
                AppContext.getAppContext().getMainPanel().suspendTimeout(false);
            }
        };

        dancingBear.addActionListener(aListener);
        // The worker's finally block closes the spinner; after showDialog returns, the cancel
        // listener is removed so that it cannot act on a later submit.
        dancingBear.showDialog();
        dancingBear.removeActionListener(aListener);
    }

    /**
     * Resets ELoadToBib, then refreshes the checkbox-driven catalog widgets and the range panel's
     * record types and disabled state.
     */
    public void updateAfterEloadBibChange() {
        ELoadToBib.clear();
        // Update the catalog widgits as well
        adjustCatalogWidgits();
        m_RangePanel.updateRecordTypes();
        m_RangePanel.actOnDisabledState();
    }

    /**
     * Step four of the upload asks the server to run process_erm_update on the two files named in
     * the earlier replies, with the same load flags. It returns the response status; exceptions
     * are logged or swallowed and give false.
     */
    private boolean invokeServerProcess(boolean bProcessCatalog, boolean bProcessCoverage) throws Exception {

        // set up call to send filename of input file to the server
        milproto m = milproto.getPermanentConnection();

        milproto.Request req;
        boolean bReturnOK = false;

        ApplicationContext context;
        Response response;

        try {
            req = new milproto.Request("process_erm_update");

        } catch (Exception ioe) {
            System.out.println("ElectronicHoldings.invokeServerProcess had an Exception instantiating milproto.Request(\"process_erm_update\");: " + ioe);
            return false;
        }

        try {
            try {

                context = ApplicationContext.Registry.lookup();
                req.put("inputFileName", m_sServerInputFileName);
                req.put("parametersFileName", m_sServerParamsFileName);
                req.put("processCatalog", bProcessCatalog);
                req.put("processCoverage", bProcessCoverage);


                response = context.sendRequest(req);
                bReturnOK = response.statusOK();
                return bReturnOK;
            } catch (Exception ep) {
                System.out.println("ElectronicHoldings.invokeServerProcess had an Exception putting params for \"process_erm_update\");: " + ep);
                return bReturnOK;
            }
        } catch (Throwable e) {
            return bReturnOK;
        }
    }

    /**
     * Result slot for the ContinueLoadDialog and ContinueProcessDialog prompts: written on the
     * event thread inside invokeAndWait, then read by the calling thread after invokeAndWait
     * returns.
     */
    int m_nUserContinueSelection;

    /**
     * Prints each message to standard output, prefixed with its index starting at [0].
     */
    private void printMessages(List messages) {
        ListIterator iter = messages.listIterator();
        String message;
        int i = 0;
        while (iter.hasNext()) {
            message = (String) iter.next();

            System.out.println("[" + i + "] " + message);
            i++;
        }
    }

    /**
     * Answer from promptInvalidUserDefinedFields; keeps its previous value if the prompt fails.
     */
    boolean m_bUserContinue;

    /**
     * Must be called off the event thread, because SwingUtilities.invokeAndWait throws when called
     * on it. Builds a message listing the invalid fields, then returns false when the dialog
     * result is -1 and true for any other result.
     */
    private boolean promptInvalidUserDefinedFields(final String sProvider,
                                                   final List vUserFields) {
        try {
            SwingUtilities.invokeAndWait(
                    new Runnable() {
                        public void run() {
                            StringBuffer sMessage = new StringBuffer(m_String.getString("Invalid user-defined fields for"));
                            sMessage.append(" " + sProvider + ": ");
                            ListIterator iter = vUserFields.listIterator();
                            String sUserField;
                            while (iter.hasNext()) {
                                sUserField = (String) iter.next();
                                sMessage.append(" " + sUserField);
                            }
                            sMessage.append("\n" + m_String.getString("Skip?"));
                            milmsgbox m = new milmsgbox(milmsgbox.OKORCANCEL_DIALOG);
                            m.addMessage(sMessage.toString());
                            Integer i = (Integer) m.showDialog((ElectronicHoldings) getPanel());
                            if (i.intValue() == -1) {
                                m_bUserContinue = false;
                            }

                            else {
                                m_bUserContinue = true;
                            }
                        }
                    });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return m_bUserContinue;

    }

    /**
     * Called from buildDocument on the loader thread; shows ContinueLoadDialog on the event thread
     * and waits for it. Returns CONTINUE, EDIT or CANCEL, or -1 when the dialog is closed without
     * a button, which buildDocument treats as continue.
     */
    private int promptContinueLoad() {
        try {
            SwingUtilities.invokeAndWait(
                    new Runnable() {

                        public void run() {

                            ContinueLoadDialog dialog = new ContinueLoadDialog(
                                    JOptionPane.getFrameForComponent(getPanel()));
                            dialog.setSize(400, 150);
                            dialog.pack();
                            dialog.show();
                            m_nUserContinueSelection = dialog.getSelection();
                        }
                    }
            );

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return m_nUserContinueSelection;

    }

    /**
     * Same pattern with ContinueProcessDialog, returning OK, OKTOALL, SKIP or CANCEL, or -1 when
     * the dialog is closed without a button.
     */
    private int promptUserContinue(final String provider,
                                   final String[] sMessages) {
        try {
            SwingUtilities.invokeAndWait(
                    new Runnable() {

                        public void run() {

                            ContinueProcessDialog dialog = new ContinueProcessDialog(
                                    JOptionPane.getFrameForComponent(getPanel()),
                                    provider, sMessages);

                            dialog.setSize(400, 150);
                            dialog.pack();
                            dialog.show();
                            m_nUserContinueSelection = dialog.getSelection();
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_nUserContinueSelection;

    }

    /**
     * The dialog shows the first message followed by the provider name, with the second message
     * beneath it.
     */
    private int promptProviderProtected(String provider) {

        String[] sMessages = new String[2];
        sMessages[0] = m_String.getString("Protected entries for");
        sMessages[1] = m_String.getString("To load data anyway, click OK.");
        return promptUserContinue(provider, sMessages);
    }

    private int promptProviderExists(String provider) {

        String[] sMessages = new String[2];
        sMessages[0] = m_String.getString("Entries already exist for");
        sMessages[1] = m_String.getString("To load data anyway, click OK.");
        return promptUserContinue(provider, sMessages);
    }


    /**
     * Completes a text-file document with a supplier and a provider when the file did not name
     * them. The supplier is asked for only in TEXTTOHOLD_ONLY_MODE, or in
     * WEBBRIDGE_TEXTTOHOLD_MODE with catalog checked; the provider is asked for whenever it is
     * missing. An empty answer returns false, which abandons the load. The provider is stored as
     * vendor or vendor:database, so V1 and D2 give V1:D2.
     */
    private boolean promptForMoreInfo() {

        String supplier = null;

        // m_CatalogCheckbox is non-null in WEBBRIDGE_TEXTTOHOLD_MODE, because that mode builds
        // both the checkboxes and the catalog panel.
        if ((m_nProcessingMode == TEXTTOHOLD_ONLY_MODE
                || (m_nProcessingMode == WEBBRIDGE_TEXTTOHOLD_MODE && m_CatalogCheckbox.isSelected())) &&
                !m_EHoldingsDoc.hasSupplier()) {
            supplier = promptForSupplier();
            if (supplier == null || supplier.length() <= 0) {
                return false;
            }
            m_EHoldingsDoc.setSupplier(supplier);
        }
        if (!m_EHoldingsDoc.hasProvider()) {
            String[] providerInfo = promptForProvider();
            if (providerInfo == null || providerInfo.length <= 0) {
                return false;
            }
            m_EHoldingsDoc.setProvider(providerInfo);
            StringBuffer sBuf = new StringBuffer();
            if (providerInfo[0] != null &&
                    providerInfo[0].length() > 0) {
                sBuf.append(providerInfo[0]);
            }
            if (providerInfo.length > 1 &&
                    providerInfo[1].length() > 0) {
                sBuf.append(":");
                sBuf.append(providerInfo[1]);
            }
            m_sPromptedProvider = sBuf.toString();
            sBuf = null;
        }
        return true;
    }

    /**
     * Error box whose first button becomes Edit, with Cancel added after it. Edit puts the file
     * name in the field (the display form in the web skin) and opens the editor at the error line
     * when one is known; Cancel clears the panel. Either button then hides the box.
     */
    private milmsgbox buildEditCancelDialog(final int iLineNumber,
                                            final String sFilePath,
                                            final String sFileName) {
        JButton edit = computil.getJButton("Edit");
        JButton cancel = computil.getJButton("Cancel");
        milmsgbox m = new milmsgbox(ERROR) {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == edit) {
                    String fileName = "";
                    if (AppContext.isWebSkin()) {
                        fileName = parseFileName(sFileName);
                    } else {
                        fileName = sFilePath;
                    }
                    m_FileNameField.setText(fileName);
                    if (iLineNumber > 0) {
                        launchTextEditor(sFilePath, iLineNumber, fileName);
                    } else {
                        launchTextEditor(sFilePath, fileName);
                    }
                } else if (e.getSource() == cancel) {
                    doClear();
                }
                setVisible(false);
            }
        };
        m.changeOptButton(edit, 0);
        m.addOptButton(cancel);
        return m;
    }

    /**
     * Hands a comma-, tab- or pipe-delimited file to AZToEHoldingsDialog on the event thread; the
     * caller has already returned false by the time it runs. If the dialog reports an error with a
     * line number, the user can edit the original file; otherwise the dialog's output file is
     * loaded and shown, and the Edit action is disabled for that converted document.
     */
    private void preprocessWithAZ2Format(final File file,
            final String delimiter) {
        String fileName = "";
        if (AppContext.isWebSkin()) {
            if (file.getName() != null) {
                fileName = parseFileName(file.getName());
            }
        }
        final String fname = fileName;

        // Run the preprocessing dialog on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                AZToEHoldingsDialog preprocessor_dialog =
                        new AZToEHoldingsDialog(getTopLevelFrame(),
                        milstring.getInstance().getString("AZ to Holdings Preprocessing"), true,
                        file, delimiter, fname);

                preprocessor_dialog.setVisible(true);

                // Get the output file, if any, from the dialog and dispose of the dialog
                if (!preprocessor_dialog.isCancelled()) {
                    File output_file = preprocessor_dialog.getOutputFile();

                    int lineNum = preprocessor_dialog.getErrorLineNum();
                    String errMsg = preprocessor_dialog.getErrorMsg();

                    if (lineNum > 0 && errMsg.length() > 0) {
                        //Bring up message box
                        milmsgbox m = buildEditCancelDialog(lineNum, file.getAbsolutePath(), file.getName());
                        m.addMessage(errMsg);
                        m.showDialog((ElectronicHoldings) getPanel());
                    } else if (output_file != null) {
                        if (reallyLoadDocument(output_file)) {
                            finishBrowseDocuments();
                            m_EditAction.setEnabled(false);
                        }
                    }
                }

                preprocessor_dialog.clear();
                preprocessor_dialog.dispose();
                preprocessor_dialog = null;
            }
        }
        );
    }

    /**
     * Decides how to load a file. It reads the first line, or the second when the first starts
     * with SUPPLIER, and looks for tabs and pipes. A .csv path always goes to preprocessing with
     * commas. A line with tabs but no pipe goes as tab-delimited, and one with pipes but no tab as
     * pipe-delimited; a line with both or neither, as in XML, is loaded directly. Preprocessed
     * files return false here and finish asynchronously.
     */
    private boolean loadDocument(final File incoming_file) {
        final String sFilePath = incoming_file.getAbsolutePath();

        boolean bReturnValue = false;

        boolean tab_delimited_txt_file = false;
        boolean pipe_delimited_txt_file = false;

        String line;
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader(incoming_file);
            br = new BufferedReader(fr);
            line = br.readLine();
            if (line != null) {
                if (line.startsWith("SUPPLIER")) {
                    // Skip a leading supplier line
                    line = br.readLine();
                }
            }
            br.close();
            fr.close();
        } catch (IOException ioe) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            displayError(
                    JOptionPane.getFrameForComponent(
                    SwingUtilities.getWindowAncestor(m_DataArea)),
                    milstring.getInstance().getString("IO Error"),
                    milstring.getInstance().getString("IO Exception using file") + ": " + incoming_file.getName());
            return false;
        }

        // Happens when the file holds only a supplier line or is empty
        if (line == null) {
            return false;
        }

        int tab_loc = line.indexOf('\t');
        int pipe_loc = line.indexOf('|');

        if (pipe_loc < 0 &&
                tab_loc >= 0) {
            tab_delimited_txt_file = true;
        } else if (pipe_loc >= 0 &&
                tab_loc < 0) {
            pipe_delimited_txt_file = true;
        }

        // The suffix test is case-sensitive, so a path ending in .CSV falls through to the
        // delimiter check.
        if (sFilePath.endsWith(".csv")) {
            preprocessWithAZ2Format(incoming_file, ",");
            return false;
        }

        if (tab_delimited_txt_file) {
            preprocessWithAZ2Format(incoming_file, "\t");
            return false;

        } else if (pipe_delimited_txt_file) {
            preprocessWithAZ2Format(incoming_file, "|");
            return false;
        }

        return reallyLoadDocument(incoming_file);
    }

    /**
     * Parses the has_autocase EO as colon-separated affiliation=value entries and returns the
     * value of the first entry whose affiliation matches, ignoring case. With
     * main=true:branch=false, the affiliation BRANCH gives false, and any unlisted affiliation
     * also gives false. Values go through Boolean.valueOf, so anything other than true, in any
     * case, means false; entries without a value are skipped.
     */
    private boolean hasAutoCASE(String sAffiliation) {

        //Note: en_CU=true:tb_XX=false:gb_CI=true:my_YY=false
        boolean bHasAutoCASE = false;

        // Search the EO value for an entry matching the affiliation
        if (m_sHasAutoCASEEOValue == null ||
                m_sHasAutoCASEEOValue.equals(" ")) {
            return bHasAutoCASE;
        }
        // Tokenize by :
        StringTokenizer st = new StringTokenizer(m_sHasAutoCASEEOValue, ":");
        if (st.countTokens() < 1) {
            return bHasAutoCASE;
        }

        String nextToken;
        String sNextAffiliate;
        StringTokenizer st2;
        int i = 0;
        while (st.hasMoreTokens()) {
            nextToken = st.nextToken(); // get token
            nextToken = nextToken.trim(); // remove extra spaces in configured eo value
            st2 = new StringTokenizer(nextToken, "="); // break it into affiliation and true/false values

            if (st2.countTokens() >= 2) { // possibly a valid entry
                sNextAffiliate = st2.nextToken();
                if (sAffiliation.equalsIgnoreCase(sNextAffiliate)) {
                    String sValue = st2.nextToken();
                    Boolean bValue = Boolean.valueOf(sValue);
                    bHasAutoCASE = bValue.booleanValue();
                    return bHasAutoCASE;
                }
            }
            i++;
        }

        return bHasAutoCASE;
    }

    //gets the login affiliation from the login options data
    private String getAffiliation() {
        if (!m_bHasErmConsort && !m_bHasWbConsort) {
            return "default";
        }
        loginOptions managerOpts = optionscache.getInstance();
        String db = managerOpts.getValue(OptionKey.ERM_DB);
        return db;
    }

    /**
     * Turns each row into one line with a pipe before every value. Null or empty values become a
     * single space, and literal pipes become %7C, so the pipe split is not disturbed. A prompted
     * provider is appended as a final field. For example, the row A, empty, x|y gives |A| |x%7Cy.
     */
    private ArrayList convertDataToPipeDelimited(List vData) {
        ArrayList vConvertedData = new ArrayList(vData.size() + 1);
        List vRow;
        String sDataValue;

        StringBuffer sBuffer = new StringBuffer(MAX_TEXT_LINE_LEN);

        // Build one pipe-delimited line per row
        for (int j = 0; j < vData.size(); j++) {
            vRow = (List) vData.get(j);

            for (int k = 0; k < vRow.size(); k++) {
                sBuffer.append("|");
                sDataValue = (String) vRow.get(k);
                if (sDataValue == null || sDataValue.equals("")) {
                    sDataValue = " ";
                }
                sDataValue = sDataValue.replaceAll("[|]", "%7C");
                sBuffer.append(sDataValue);
            }
            if (m_sPromptedProvider != null &&
                    m_sPromptedProvider.length() > 0) {
                sBuffer.append("|");
                sBuffer.append(m_sPromptedProvider);
            }
            vConvertedData.add(sBuffer.toString());
            sBuffer.delete(0, sBuffer.length());
            vRow = null;
        }

        return vConvertedData;
    }

    /**
     * Builds the single header line: a caret, then a pipe and the standardized name for each
     * column, plus a provider column when a prompted provider will be appended to every row. The
     * result is a one-element list, so it can be sent the same way as data.
     */
    private ArrayList convertColumnsToPipeDelimited(List vColumns) {
        ArrayList vConvertedColumns = new ArrayList(vColumns.size() + 1);
        String sColumnName;

        // add an init character ("^") so we can distinguish later if this
        // is indeed a column header
        StringBuffer sBuffer = new StringBuffer(MAX_TEXT_LINE_LEN);
        sBuffer.append("^");

        for (int i = 0; i < vColumns.size(); i++) {
            sBuffer.append("|");
            sColumnName = (String) vColumns.get(i);
            sColumnName = standardizeColumnNameForServer(sColumnName);
            sBuffer.append(sColumnName);
        }
        if (m_sPromptedProvider != null &&
                m_sPromptedProvider.length() > 0) {
            sBuffer.append("|");
            sColumnName = this.standardizeColumnNameForServer("provider");
            sBuffer.append(sColumnName);
        }
        vConvertedColumns.add(sBuffer.toString());

        return vConvertedColumns;
    }

    // Map column names to the standard names the server expects
    private String standardizeColumnNameForServer(String sColumnName) {
        String sStandardizedColumnName = new String();
        sStandardizedColumnName = sColumnName;

        // Matching ignores case, and the four names are distinct, so at most one mapping applies;
        // any other name passes through unchanged.
        if (sColumnName.equalsIgnoreCase("provider")) {
            sStandardizedColumnName = CoverageColumn.PROVIDER.getDisplay();
        }
        if (sColumnName.equalsIgnoreCase("issn")) {
            sStandardizedColumnName = CoverageColumn.ISSN.getDisplay();
        }
        if (sColumnName.equalsIgnoreCase("title")) {
            sStandardizedColumnName = CoverageColumn.TITLE.getDisplay();
        }
        if (sColumnName.equalsIgnoreCase("altlookup")) {
            sStandardizedColumnName = CoverageColumn.ALT_LOOKUP.getDisplay();
        }

        return sStandardizedColumnName;
    }

    /**
     * Does nothing for a null or not-yet-initialized dialog; otherwise closes it on the event
     * thread, posting the close when called from a worker. It can run more than once per load, for
     * example from a catch block and again from finally.
     */
    private void closeDancingBear(final DancingBearDialog d) {
        if (d == null || !d.isInitialized()) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            d.closeDialog();
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    d.closeDialog();
                }
            }
            );
        }
    }

    /**
     * Parses the file on a worker thread behind a spinner and reports whether a document is ready.
     * m_bTableIsLoaded is set to true first and acts as the success flag, which every failure path
     * in the worker clears. After the dialog, text documents still go through promptForMoreInfo;
     * XML documents need nothing more.
     */
    private boolean reallyLoadDocument(final File file) {
        clearResourceSelector();
        clearTable();
        m_bTableIsLoaded = true;

        final String sFilePath = file.getAbsolutePath();

        String text[] = {m_String.getString("Please wait while the data is loaded") + "    "};
        String title = m_String.getString("Loading Table");
        final DancingBearDialog dancingBear = new DancingBearDialog(this, new ImageIcon(
            SierraImage.getInstance().getImage(0, "sierra_spinning.gif")), text, title, true);

        final Thread thread = new Thread(new Runnable() {

            public void run() {
                try {

                    buildDocument(file);

                } catch (InterruptedException e) {
                    System.err.println("load interrupted");
                    System.err.flush();
                    m_bTableIsLoaded = false;
                    m_EHoldingsDoc = null;
                    String s = e.getMessage();
                    if (s != null && s.equals("launch editor")) {
                        closeDancingBear(dancingBear);
                        AppContext.getAppContext().getMainPanel().suspendTimeout(false);
                        launchTextEditor(file.getAbsolutePath(), file.getAbsolutePath());

                    } else {
                        m_FileNameField.setText("");
                    }

                    return;
                } catch (OutOfMemoryError e) {
                    m_bTableIsLoaded = false;
                    m_EHoldingsDoc = null;
                    closeDancingBear(dancingBear);

                    milmsgbox m = new milmsgbox(ERROR);
                    m.addMessage(m_String.getString(FILE_TOO_BIG_TO_LOAD_MESSAGE));
                    System.err.println(FILE_TOO_BIG_TO_LOAD_MESSAGE);
                    m.showDialog((ElectronicHoldings) getPanel());

                    return;
                } catch (Throwable th) {
                    m_bTableIsLoaded = false;
                    closeDancingBear(dancingBear);

                    int lineNumber = 0;
                    if (th instanceof ElectronicHoldingsDocument.ElectronicHoldingsDocumentException) {
                        lineNumber =
                                ((ElectronicHoldingsDocument.ElectronicHoldingsDocumentException) th).getErrorLineNumber();
                    }
                    milmsgbox m = buildEditCancelDialog(lineNumber, sFilePath, file.getName());
                    String errMsg = th.getMessage();
                    errMsg = errMsg != null ? errMsg : th.toString();
                    th.printStackTrace(System.err);
                    m.addMessage(th.toString());

                    m.showDialog((ElectronicHoldings) getPanel());

                    return;
                } finally {
                    closeDancingBear(dancingBear);
                    AppContext.getAppContext().getMainPanel().suspendTimeout(false);
                }
            }

        }, "ElectronicHoldings-reallyLoadDocument");
        // The timeout is suspended here, and resumed by the worker's finally block or by the
        // cancel listener.
        AppContext.getAppContext().getMainPanel().suspendTimeout(true);
        final ActionListener dancingbearActionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                thread.interrupt();
                AppContext.getAppContext().getMainPanel().suspendTimeout(false);
            }
        };
        dancingBear.addActionListener(dancingbearActionListener);
        thread.start();
        dancingBear.showDialog();
        dancingBear.removeActionListener(dancingbearActionListener);

        // Checked after the spinner closes; a worker failure has cleared the flag, the document,
        // or both.
        if (!m_bTableIsLoaded || m_EHoldingsDoc == null) {
            return false;
        }

        if (m_EHoldingsDoc.getFileType() == 0) {
            // When Loading TXT files, Ask for Supplier/Provider if necessary
            return promptForMoreInfo();
        }

        // Nothing more to do for XML files
        return true;
    }

    /**
     * Returns true only for result 0, the Yes answer.
     */
    private boolean promptSaveAsXML() {
        String message = m_String.getString("Save file as XML?");
        milmsgbox m = new milmsgbox(message, milmsgbox.YESORNO_DIALOG);
        m.addMessage(message);

        Integer result = (Integer) m.showDialog(this);

        return (result.intValue() == 0);
    }

    /**
     * Shows the supplier dialog and returns the combo's text, which may be typed since the combo
     * is editable; the caller treats null or empty as cancelled.
     */
    private String promptForSupplier() {
        SupplierDialog dialog = new SupplierDialog(JOptionPane.getFrameForComponent(this));
        dialog.setSize(300, 100);
        dialog.pack();
        dialog.show();
        return dialog.getSelection();
    }

    /**
     * Returns the vendor alone, the vendor and the database, or null when no vendor was entered.
     */
    private String[] promptForProvider() {
        ProviderDialog dialog = new ProviderDialog(JOptionPane.getFrameForComponent(this));
        dialog.setSize(400, 200);
        dialog.pack();
        dialog.show();
        return dialog.getSelection();
    }

    /**
     * Closes the coverage database proxy and clears the panel; when there is no proxy, it returns
     * before clearing.
     */
    public void quit() {
        if (m_MatchDataProxy == null) {
            return;
        }

        try {
            m_MatchDataProxy.close();
        } catch (SQLException e) {

            e.printStackTrace();
        }
        m_MatchDataProxy = null;

        doClear();
    }

    /**
     * Runs when the tab gains focus and re-checks everything. A consortium login without an ERM_DB
     * is refused, with every load disabled. The proxy is created if needed, and every mode except
     * text-only and illegal stops if the proxy has no valid connection. Otherwise the panel is
     * cleared and the authorization recomputed; an illegal configuration is then reported together
     * with the three EO flags.
     */
    public void requestFocus() {
        
        if (m_bHasErmConsort || m_bHasWbConsort) {

           loginOptions managerOpts = optionscache.getInstance();
           String db = managerOpts.getValue(OptionKey.ERM_DB);

            if (db.equals("none")) {
                String errMsg = "There is no institution associated with this login";
                milmsgbox m = new milmsgbox(ERROR);
                System.err.println(errMsg);
                m.addMessage(errMsg);
                m.showDialog(this);
                setAuthorization();//force all widgets to disable
                return;
            }
        }
         if ((m_bDoCoverage || m_bDoCatalog) && (m_nProcessingMode != ILLEGAL_CONFIGURATION_MODE)) {
            if (m_MatchDataProxy == null) {
                m_MatchDataProxy = setupMatchDataProxy();
            }
        }
        if (m_nProcessingMode != TEXTTOHOLD_ONLY_MODE
                && m_nProcessingMode != ILLEGAL_CONFIGURATION_MODE
                && (m_MatchDataProxy == null || !m_MatchDataProxy.isConnectionValid())) {
            String errMsg = "Unable to connect to database server";
            milmsgbox m = new milmsgbox(ERROR);
            System.err.println(errMsg);
            m.addMessage(errMsg);
            m.showDialog(this);
            return;
        }
        if (m_RangePanel != null) {
            m_RangePanel.requestFocus();
        }
        doClear();
        setAuthorization();//force all widgets to disable unless user has correct authorization
              
        if (m_nProcessingMode == ILLEGAL_CONFIGURATION_MODE) {
            String message = CONFIG_ERROR + ": has_webbridge=" + m_bHasWebbridge
                    + ", has_text2hold=" + m_bHasTextToHold
                    + ", has_erm=" + m_bHasERM;
            iiilog.sysprint(message);
            milmsgbox.doWarning(this, ERROR, message);
            return;
        }

    }

    /**
     * Returns a vector holding count empty strings.
     */
    private Vector getInitializedVector(int count) {
        Vector vector = new Vector(count);
        for (int i = 0; i < count; i++) {
            vector.add("");
        }
        return vector;
    }

    /**
     * Column type list for the table model: count for the # column and string for each other
     * column, so size 4 gives count, string, string, string.
     */
    public static Vector getTypeVector(int size) {
        Vector vType = new Vector();
        vType.add("count");
        for (int i = 1; i < size; i++) {
            vType.add("string");
        }
        return vType;
    }

    public MatchDataProxy getMatchDataProxy() {
        return m_MatchDataProxy;
    }

    /**
     * Logs to standard error, then shows a warning box.
     */
    private void displayError(Component parent, String title, String message) {
        System.err.println(title + ": " + message);
        milmsgbox.doWarning(parent, title, message);
    }

    public boolean enter() {
        return true;
    }

    /**
     * Leaving the tab always clears it, and returning true lets the switch go ahead.
     */
    public boolean exit() {
        doClear();

        return true;
    }

    public Name getTabName() {
        return COVERAGE_LOAD;
    }

    /**
     * Table model over a map from provider name to a Vector of row Vectors. The constructor fills
     * the provider selector, puts a running number in front of each row, and shows either the
     * selected providers or all of them. Row vectors are changed in place, so the document's data
     * keeps the numbers between rebuilds.
     */
    private class ElectronicHoldingsTableModel extends miltablemodel {

        private String supplier;
        private boolean bNewIncomingData = true;
        /**
         * Next row number; it starts at 1 in each model, so numbering restarts with every rebuild.
         */
        private int im_iColumnCount = 1;
        // A map containing a map of all resources with data
        private Map m_data;

        private void reload() {
            this.setDataVector((Hashtable) m_data);
        }

        public String getSupplier() {
            return supplier;
        }

        /**
         * Size of the full copy that getDataVector builds.
         */
        public int getDataRowCount() {
            return this.getDataVector().size();
        }

        /**
         * Rows of one provider taken straight from the source map, including the row-number
         * prefix; null for an unknown provider.
         */
        public Vector getTableDataFor(String sProvider) {
            return (Vector) m_data.get(sProvider);
        }

        public void clearData() {
            this.setDataVector(null);
            m_data = null;
        }

        private ElectronicHoldingsTableModel(Map data,
                                             String supplier,
                                             Vector columns) {
            super();

            m_data = data;
            this.supplier = supplier;

            Vector table_data;
            Vector v;
            Vector existing_resource_IDs = startConstructor();

            // Enabled before the data is examined, so even an empty document leaves the selector
            // usable.
            ElectronicHoldings.this.m_ResourceSelector.setEnabled(true);

            ElectronicHoldings.this.setSupplier(supplier);
            // An empty map leaves the model with no columns and no rows.
            if (m_data.isEmpty()) {
                return;
            }
            table_data = new Vector();
            Set providers = m_data.keySet();
            Iterator iter = providers.iterator();
            String sProvider;
            addProvidersToList(providers);
            // Inserted into the caller's vector, which loadTable(Map) created as a copy.
            columns.add(0, "#");
            // Show only the selected providers unless "All" is selected
            List selected = ElectronicHoldings.this.m_ResourceSelector.getSelected();
            // A selection that is empty or only All shows every provider in map order; any other
            // selection shows only those providers, in selection order.
            if (selected.size() > 0 &&
                    (selected.size() != 1 || !selected.get(0).equals(ALL))) {
                for (int i = 0; i < selected.size(); i++) {
                    sProvider = (String) selected.get(i);
                    v = (Vector) m_data.get(sProvider);
                    addLineNumbers(v, columns.size());
                    table_data.addAll(v);
                }
            } else {
                while (iter.hasNext()) {
                    sProvider = (String) iter.next();
                    v = (Vector) m_data.get(sProvider);
                    addLineNumbers(v, columns.size());
                    table_data.addAll(v);
                }
            }
            Vector types = getTypeVector(columns.size());
            setDataVector(table_data, columns, types);
        }

        /**
         * Records whether the selector was enabled before the constructor enables it.
         */
        private Vector startConstructor() {
            Vector existing_resource_IDs = null;
            bNewIncomingData = ElectronicHoldings.this.m_ResourceSelector.isEnabled();
            if (!bNewIncomingData) {
                existing_resource_IDs = new Vector();
            }

            return existing_resource_IDs;
        }

        /**
         * Fills m_ResourceList and the selector with the providers sorted in natural string order,
         * unless the selector already lists more than one entry, so the user's choices survive a
         * reload. clearResourceSelector empties the list to force a refill for a new document.
         */
        private void addProvidersToList(Set providers) {
            // Keep a provider list that is already filled
            if (ElectronicHoldings.this.m_ResourceSelector.getListData() != null &&
                    ElectronicHoldings.this.m_ResourceSelector.getListData().length > 1) {
                return;
            }
            String s;
            Object[] sortedProviders = new Object[providers.size()];
            sortedProviders = providers.toArray();
            Arrays.sort(sortedProviders);
            if (ElectronicHoldings.this.m_ResourceList == null) {
                ElectronicHoldings.this.m_ResourceList = new ArrayList();
            } else {
                ElectronicHoldings.this.m_ResourceList.clear();
            }
            for (int i = 0; i < providers.size(); i++) {
                s = (String) sortedProviders[i];
                ElectronicHoldings.this.m_ResourceList.add(s);
            }
            ElectronicHoldings.this.m_ResourceSelector.setListData(sortedProviders);

            sortedProviders = null;
        }

        /**
         * Puts the next number in front of each row. A row whose length already equals the column
         * count, # included, carries a number from an earlier build, and that number is removed
         * first. For example, two providers with 2 and 3 rows shown together are numbered 1 to 5.
         */
        private void addLineNumbers(Vector vVectorOfVectors, int size) {
            ListIterator iter = vVectorOfVectors.listIterator();
            List vVectorOfStrings;
            while (iter.hasNext()) {
                vVectorOfStrings = (List) iter.next();
                if (vVectorOfStrings.size() == size) {
                    vVectorOfStrings.remove(0); //get rid of the number column
                }
                vVectorOfStrings.add(0, new String("" + im_iColumnCount));
                im_iColumnCount++;
            }
        }

        /**
         * Inserts the named column right after # and a blank cell into every row, once per name;
         * the type list is rebuilt for the new width.
         */
        public void addStatusColumn(String name) {
            Vector columns = getColumnNames();
            if (columns.indexOf(name) >= 0) { // only add status column once
                return;
            }

            // Add the new column.
            columns.add(1, name);

            // Add the new output to the existing rows.
            Vector data = (Vector) getDataVector();
            Vector row;
            ListIterator iter = data.listIterator();
            while (iter.hasNext()) {
                row = (Vector) iter.next();
                row.add(1, "");
            }
            Vector vType = getTypeVector(columns.size());
            setDataVector(data, columns, vType);
        }

        /**
         * Builds a copy of all cell values, row by row; changing the returned rows has no effect
         * on the model until setDataVector is called with them, as addStatusColumn does.
         */
        private List getDataVector() {
            Vector v = new Vector(getRowCount());
            Vector v2 = null;
            for (int i = 0; i < getRowCount(); i++) {

                v2 = new Vector(getColumnCount());

                for (int j = 0; j < getColumnCount(); j++) {
                    v2.add(getValueAt(i, j));
                }

                v.add(v2);
            }
            return v;
        }
    }

    /**
     * Preview table with a fixed column order, a narrow # column and a separate renderer for the
     * line-number column.
     */
    private class ElectronicHoldingsTable extends miltable {

        private ToggleButtonCellRenderer toggleRenderer;
        private SierraDefaultTableCellRenderer redRenderer;

        public ElectronicHoldingsTable() {
            super();
            setColumnParams();
        }

        /**
         * Sorts on the column whose header equals the primary list's selected text; a choice with
         * no matching column, such as none, leaves the order unchanged.
         */
        public void sortByMatchPoints1() {
            ElectronicHoldingsTableModel model = (ElectronicHoldingsTableModel) getModel();
            if (model == null) {
                return;
            }
            List vColumns = model.getColumnNames();
            int iColumn1 = vColumns.indexOf(m_PrimaryMatchPointList.getSelectedItem());
            if (iColumn1 >= 0) {
                model.sortModel(iColumn1,ElectronicHoldingsTableModel.SORT_DESCENDING);
           }
        }

        public void sortByMatchPoints2() {
            ElectronicHoldingsTableModel model = (ElectronicHoldingsTableModel) getModel();
            if (model == null) {
                return;
            }
            List vColumns = model.getColumnNames();
            int iColumn2 = vColumns.indexOf(m_SecondaryMatchPointList.getSelectedItem());
            if (iColumn2 >= 0) {
                 model.sortModel(iColumn2,ElectronicHoldingsTableModel.SORT_DESCENDING);
            }
        }


        protected JTableHeader createDefaultTableHeader() {
            JTableHeader header = new JTableHeader(this.getColumnModel());
            return header;
        }

        /**
         * Called by the constructor, when no columns exist yet, and again by loadTable(Map) once
         * the model is set; only the second call sizes the # column to between 20 and 50 pixels.
         */
        private void setColumnParams() {
            JTableHeader tableHeader = this.getTableHeader();
            tableHeader.setReorderingAllowed(false);

            TableColumnModel tcm = this.getColumnModel();

            if (tcm.getColumnCount() > 0) {
                TableColumn tc = tcm.getColumn(NUMBER_COLUMN);
                tc.setMaxWidth(50);
                tc.setMinWidth(20);
                this.sizeColumnsToFit(AUTO_RESIZE_LAST_COLUMN);
            }

            this.toggleRenderer = new ToggleButtonCellRenderer();
            this.redRenderer = new SierraDefaultTableCellRenderer();
            redRenderer.setForeground(Color.red);
        }

        /**
         * Columns named like CoverageColumn.LINE_NUMBER get the toggle renderer; all others get
         * the default renderer.
         */
        public TableCellRenderer getCellRenderer(int row, int column) {
            String columnName = this.getColumnName(column);
            if (CoverageColumn.LINE_NUMBER.toString().equals(columnName)) {
                return toggleRenderer;
            }
            return super.getCellRenderer(row, column);
        }
    }

    /**
     * Modal plain-text editor for a load file. Its content is built in pack rather than in the
     * constructor, so pack must run before show. Saving writes the file back and loads it again as
     * if it had been browsed.
     */
    private class TextEditor extends iiidialog {

        private String filename;
        private JTextPane pane;
        /**
         * 1-based line on which the caret is placed when the editor opens.
         */
        private int cursorPos = 1;

        public void setCursorPos(int cursorPos) {
            this.cursorPos = cursorPos;
        }

        public TextEditor(Frame parent, String filename, String displayFilename) {
            super(parent, displayFilename, true);
            this.filename = filename;
        }

        public void pack() {
            iiipanel panel = new iiipanel();
            panel.setLayout(new BorderLayout());
            setWorkPanel(panel);

            pane = new JTextPane();
            pane.setEditable(true);

            // Type 0 is text; any other file type gets the text/xml content type, and both are
            // read through a DefaultEditorKit.
            int fileType = ElectronicHoldingsDocument.getFileType(filename);
            String contentType = null;
            if (fileType != 0) {
                contentType = "text/xml";
            } else {
                contentType = "text/plain";
            }

            EditorKit defaultEditorKit = new DefaultEditorKit();
            pane.setEditorKitForContentType(contentType, defaultEditorKit);

            FileReader reader = null;
            try {
                reader = new FileReader(filename);
                // On failure the error is shown, and pack returns without adding the actions or
                // the layout.
                defaultEditorKit.read(reader, pane.getDocument(), 0);
                reader.close();
            } catch (Exception e) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
                String mess = m_String.getString("Couldn't open URL") + ": " + filename + ": " + e.getMessage();
                displayError(this, m_String.getString("Error"), mess);
                return;
            }

            iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

            NamedAction closeAction = new iiiaction("CloseRecord", "&Cancel",
                    "Cancel", "Cancel",
                    "close_file.png") {
                public void actionPerformed(ActionEvent e) {
                    // Cancelling an editor that was opened after a failed load also empties the
                    // file field.
                    if (!m_bTableIsLoaded) {
                        m_FileNameField.setText("");
                    }
                    TextEditor.this.dispose();
                }
            };
            actionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);


            NamedAction saveAction = new iiiaction("Save", "&Save", "Save",
                    "Save", "save_changes.png") {
                public void actionPerformed(ActionEvent e) {
                    // Writes the whole pane to the file, closes the editor and reloads the file;
                    // in the web skin, a copy is also offered to the browser as a download.
                    String text = pane.getText();
                    FileWriter writer = null;
                    try {
                        writer = new FileWriter(filename);
                        writer.write(text);
                        writer.flush();
                        writer.close();

                        TextEditor.this.dispose();

                        // Now read back in the new file just saved, as if
                        // the file were being browsed to.
                        File file = new File(filename);

                        if (AppContext.isWebSkin()) {

                            File tempFile = AppContext.getDownloadHandler().createTempFile(getClass().toString(), "sw");
                            FileUtils.copyFile(file, tempFile);
                            AppContext.getDownloadHandler().browserDownload(tempFile, filename, "", "|");
                        }

                        if (!loadDocument(file)) {
                            return;
                        }

                        loadTableAndSetWidgits();
                    } catch (IOException ex) {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException ignored) {
                            }
                        }
                        displayError(TextEditor.this, m_String.getString("Error"), ex.getMessage());
                    }
                }
            };
            actionMgr.add(iiiactionmanager.FILE_MENU, saveAction, true);

            JLabel lineCountLabel = computil.getJLabel("line: ");
            final JLabel lineCountValue = new JLabel("1");

            // Add a Goto Line Option
            JButton gotoButton = computil.getJButton("Go to line:");

            final JTextField gotoTextField = new SierraJTextField(4);

            final JTextField SWLineCountValue = new SierraJTextField(4);



            // In the web skin with AjaxSwing running, AppContext handlers drive the line display
            // and the go-to field instead of the listeners below.
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                AppContext.registerCaret2LineHandler(pane, SWLineCountValue);

                AppContext.registerLine2CaretHandler(gotoButton, pane, gotoTextField, SWLineCountValue);


                AppContext.makeTextReadOnly(SWLineCountValue);
            }

            gotoButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (AppContext.isWebSkin()) {
                        // Do nothing, other handler used instead of this action
                        // listener
                        return;
                    }
                    // Non-numeric input is ignored, and the field is cleared in every case.
                    String linePosString = gotoTextField.getText();

                    if (linePosString == null) {
                        return;
                    }

                    if (linePosString.length() <= 0) {
                        return;
                    }

                    try {
                        int linePos = Integer.parseInt(linePosString);
                        setNewCursorPosition(linePos);
                    } catch (NumberFormatException ex) {
                        return;
                    } catch (BadLocationException ex) {
                        return;
                    } finally {
                        gotoTextField.setText("");
                    }

                }
            });

            if (!AppContext.isWebSkin()) {
                pane.addCaretListener(new CaretListener() {

                    public void caretUpdate(CaretEvent e) {
                        Document doc = pane.getDocument();

                        int caretLoc = pane.getCaretPosition();
                        String text = null;
                        try {
                            text = doc.getText(0, caretLoc);
                        } catch (BadLocationException ex) {
                            System.err.println(ex);
                            return;
                        }

                        // Finds the caret's line. Each newline found adds one; when indexOf finds
                        // none it returns -1, the increment makes fromIndex 0, and the loop ends
                        // after counting the last line. For the text a, newline, b with the caret
                        // at the end, the result is 2.
                        int linenumber = 0;
                        int fromIndex = -1;

                        // Count lines up to the caret; stops once no further newline is found
                        while (fromIndex != 0) {
                            fromIndex = text.indexOf('\n', fromIndex);
                            linenumber++;
                            fromIndex++;
                        }

                        lineCountValue.setText(Integer.toString(linenumber));
                    }
                });
            }

            if (AppContext.isWebSkin()) {
                // In the web skin, a left click clears the go-to field.
                pane.addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        if (e.getButton() == MouseEvent.BUTTON1) {
                            gotoTextField.setText("");
                        }
                    }
                });
            }

            JPanel controlPanel = new JPanel();
            controlPanel.setLayout(new BorderLayout());
            JPanel lineCountPanel = new JPanel(new FlowLayout());
            lineCountPanel.add(lineCountLabel);
            if (AppContext.isWebSkin()) {
                lineCountPanel.add(SWLineCountValue);
            } else {
                lineCountPanel.add(lineCountValue);
            }

            JPanel gotoPanel = new JPanel(new FlowLayout());

            gotoPanel.add(gotoButton);
            gotoPanel.add(gotoTextField);


            controlPanel.add(gotoPanel, BorderLayout.WEST);
            controlPanel.add(lineCountPanel, BorderLayout.EAST);

            panel.add(new JScrollPane(pane), BorderLayout.CENTER);
            panel.add(controlPanel, BorderLayout.SOUTH);

            // On the desktop the caret is positioned directly; the web skin passes the line to
            // AppContext instead.
            if (!AppContext.isWebSkin()) {
                try {
                    setNewCursorPosition(cursorPos);
                } catch (BadLocationException ex) {
                    System.err.println("Bad cursor position: " + cursorPos);
                }
            } else {
                SWLineCountValue.setText(Integer.toString(cursorPos));
                AppContext.setInitialCaretPosition(pane, SWLineCountValue.getText());
            }
        }

        private void setNewCursorPosition(int cursorPos) throws BadLocationException {
            Document doc = pane.getDocument();

            String text = doc.getText(0, doc.getLength());
            if (cursorPos <= 0) {
                return;
            } else if (cursorPos == 1) {
                pane.setCaretPosition(0);
                Caret caret = pane.getCaret();
                caret.setVisible(true);
                return;
            }

            int i = 0;
            int lineFeedCount = 0;
            lineFeedCount = 1;
            while (i < text.length()) {
                if (text.charAt(i) == '\n') {
                    lineFeedCount++;
                }
                if (lineFeedCount == cursorPos) {
                    i++;
                    break;
                }
                i++;
            }

            pane.setCaretPosition(i);
            Caret caret = pane.getCaret();
            caret.setVisible(true);

        }
    }

    /**
     * Modal supplier picker with an editable combo filled from the server's list. OK only closes
     * the dialog, and getSelection reads the combo afterwards, so closing the window also returns
     * the current item.
     */
    private class SupplierDialog extends iiidialog {

        private JComboBox suppliers;

        public SupplierDialog(Frame parent) {
            super(parent, "Suppliers", true);
        }

        public void pack() {
            iiipanel mainPanel = new iiipanel();
            mainPanel.setLayout(new BorderLayout());
            setWorkPanel(mainPanel);

            String title = milstring.getInstance().getString("Suppliers");
            setTitle(title);

            JLabel prompt = computil.getJLabel("Please select Supplier: ");

            // Grab an array of suppliers from the server.
            String[] suppliersArray = getSuppliersArray();

            suppliers = new SierraJComboBox(suppliersArray);
            suppliers.setEditable(true);

            JPanel topPanel = new JPanel();
            topPanel.add(prompt);
            topPanel.add(suppliers);

            JButton btnOK = computil.getJButton("&OK");
            btnOK.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });

            JPanel bottomPanel = new JPanel();
            bottomPanel.add(btnOK);

            mainPanel.add(topPanel, BorderLayout.NORTH);
            mainPanel.add(bottomPanel, BorderLayout.CENTER);

            this.setSize(new Dimension(350, 125));
        }

        public String getSelection() {
            return (String) suppliers.getSelectedItem();
        }
    }

    /**
     * Three-button prompt for a file with too many user fields; the selection stays -1 when the
     * dialog is closed without a button.
     */
    private static class ContinueLoadDialog extends iiidialog {

        public static final int CONTINUE = 0;
        public static final int EDIT = 1;
        public static final int CANCEL = 2;
        int im_nSelection = -1;

        public ContinueLoadDialog(Frame parent) {
            super(parent, "Continue load", true);
        }

        public void pack() {
            iiipanel mainPanel = new iiipanel();
            mainPanel.setLayout(new FlowLayout());
            setWorkPanel(mainPanel);

            String title = milstring.getInstance().getString("File load warning");
            setTitle(title);

            String message = "More than 4 user fields. Only loading the first 4";

            JLabel lMessage = computil.getJLabel(message);

            JPanel topPanel = new JPanel(new BorderLayout());
            topPanel.add(lMessage, BorderLayout.CENTER);
            mainPanel.add(topPanel);

            JPanel bottomPanel = new JPanel(new FlowLayout());

            JButton btnContinue = computil.getJButton("&Continue");
            btnContinue.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    im_nSelection = CONTINUE;
                    dispose();
                }
            });

            JButton btnEdit = computil.getJButton("&Edit");
            btnEdit.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    im_nSelection = EDIT;
                    dispose();
                }
            });

            JButton btnCancel = computil.getJButton("&Cancel");
            btnCancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    im_nSelection = CANCEL;
                    dispose();
                }
            });

            bottomPanel.add(btnContinue);
            bottomPanel.add(btnEdit);
            bottomPanel.add(btnCancel);

            mainPanel.add(bottomPanel);
        }

        public int getSelection() {
            return im_nSelection;
        }
    }

    /**
     * Four-button prompt for a provider whose entries already exist or are protected; the
     * selection stays -1 when the dialog is closed without a button.
     */
    private static class ContinueProcessDialog extends iiidialog {

        String[] im_sMessages = null;
        String im_sResource = null;
        public static final int OK = 0;
        public static final int OKTOALL = 1;
        public static final int SKIP = 2;
        public static final int CANCEL = 3;
        int im_nSelection = -1;

        public ContinueProcessDialog(Frame parent,
                                     String sResource,
                                     String[] sMessages) {
            super(parent, "Continue Processing", true);
            im_sResource = sResource;
            im_sMessages = sMessages;
        }

        public void pack() {
            iiipanel mainPanel = new iiipanel();
            mainPanel.setLayout(new FlowLayout());
            setWorkPanel(mainPanel);

            String title = milstring.getInstance().getString("Coverage load warning");
            setTitle(title);

            String message1 = im_sMessages[0];
            String message2 = im_sMessages[1];
            JLabel lMessage1 = computil.getJLabel(message1 + " " + im_sResource);
            JLabel lMessage2 = computil.getJLabel(message2);

            JPanel topPanel = new JPanel(new BorderLayout());
            topPanel.add(lMessage1, BorderLayout.NORTH);
            topPanel.add(lMessage2, BorderLayout.CENTER);
            mainPanel.add(topPanel);

            JPanel bottomPanel = new JPanel(new FlowLayout());

            JButton btnOK = computil.getJButton("&OK");
            btnOK.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    im_nSelection = OK;
                    dispose();
                }
            });

            JButton btnOKToAll = computil.getJButton("OK To &All");
            btnOKToAll.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    im_nSelection = OKTOALL;
                    dispose();
                }
            });

            JButton btnSkip = computil.getJButton("&Skip this Resource");
            btnSkip.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    im_nSelection = SKIP;
                    dispose();
                }
            });

            JButton btnCancel = computil.getJButton("&Cancel");
            btnCancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    im_nSelection = CANCEL;
                    dispose();
                }
            });

            bottomPanel.add(btnOK);
            bottomPanel.add(btnOKToAll);
            bottomPanel.add(btnSkip);
            bottomPanel.add(btnCancel);

            mainPanel.add(bottomPanel);
        }

        public int getSelection() {
            return im_nSelection;
        }
    }

    /**
     * Asks for a vendor id and an optional database id. OK closes the dialog only when a vendor is
     * typed; Cancel blanks both fields, so getSelection then returns null.
     */
    private static class ProviderDialog extends iiidialog {

        private JTextField vendorTextField;
        private JTextField databaseTextField;

        public ProviderDialog(Frame parent) {
            super(parent, "Provider", true);
        }

        public void pack() {
            iiipanel mainPanel = new iiipanel();
            mainPanel.setLayout(new BorderLayout());
            setWorkPanel(mainPanel);

            String title = milstring.getInstance().getString("Vendor and Database Info");
            setTitle(title);

            // Vendor ID Panel

            JPanel vendorIDPanel = new JPanel();
            JLabel vendorIDPrompt = computil.getJLabel("Please Enter Vendor ID: ");
            vendorIDPanel.add(vendorIDPrompt);
            vendorTextField = new SierraJTextField(15);
            vendorIDPanel.add(vendorTextField);
            mainPanel.add(vendorIDPanel, BorderLayout.NORTH);

            JPanel databaseIDPanel = new JPanel();
            JLabel databaseIDPrompt = computil.getJLabel("Please Enter Database ID: ");
            databaseIDPanel.add(databaseIDPrompt);
            databaseTextField = new SierraJTextField(15);
            databaseIDPanel.add(databaseTextField);
            mainPanel.add(databaseIDPanel, BorderLayout.CENTER);

            // Button Controls.

            JPanel buttonPanel = new JPanel();

            JButton btnOK = computil.getJButton("&OK");
            btnOK.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (ProviderDialog.this.vendorTextField.getText().length() > 0) {
                        dispose();
                    }
                }
            });
            buttonPanel.add(btnOK);

            JButton btnCancel = computil.getJButton("&Cancel");
            btnCancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    vendorTextField.setText("");
                    databaseTextField.setText("");
                    dispose();
                }
            });
            buttonPanel.add(btnCancel);

            // Assembly.

            mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        }

        public String[] getSelection() {
            String[] providerInfo = null;
            String vendorID = vendorTextField.getText();
            String databaseID = databaseTextField.getText();

            if (vendorID == null || vendorID.length() <= 0) {
                return null;
            }

            // With no database id the result holds only the vendor; with one, it holds the vendor
            // and then the database.
            if (databaseID == null || databaseID.length() <= 0) {
                providerInfo = new String[1];
                providerInfo[0] = vendorID;
            } else {
                providerInfo = new String[2];
                providerInfo[0] = vendorID;
                providerInfo[1] = databaseID;
            }

            return providerInfo;
        }
    }

    /**
     * Downloads the server's CASE file for the affiliation into an XML file chosen by the user,
     * then loads it like a browsed file. The affiliation is default for a consortium database. A
     * read failure is reported, and nothing is loaded.
     */
    private void loadCASEFile(String sAffiliation, boolean bIsConsortiumDB) {

        if (bIsConsortiumDB) {
            im_sAffiliation = "default";
        } else {
            im_sAffiliation = sAffiliation;
        }

        File file = chooseFileForWriting();
        if (file == null) {
            return;
        }

        try {
            ExportCASEFile exporter = new ExportCASEFile(this, getCASEAffiliation(), file, bIsConsortiumDB);
            exporter.export();
        } catch (IOException e) {
            milmsgbox dlg = new milmsgbox("Error");
            dlg.addMessage(milstring.getInstance().getString("Failed to read CASE file:"));
            dlg.addMessage(e.getMessage());
            dlg.showDialog(this);
            return;
        }

        if (!loadDocument(file)) {
            return;
        }
        clearResourceSelector(); // remove selected resources from previous load file
        loadTableAndSetWidgits();
    }

    /**
     * Loops until a usable target is chosen. Cancelling returns null, a missing .xml suffix is
     * added (holdings becomes holdings.xml), and a new file is accepted. An existing file needs a
     * yes to Overwrite and write permission; answering no, or lacking permission, shows the
     * chooser again.
     */
    private File chooseFileForWriting() {

        milstring ms = milstring.getInstance();
        JFileChooser chooser = new SierraJFileChooser();
        chooser.setMultiSelectionEnabled(false);

        chooser.setDialogTitle(ms.getString("Save CASE File As..."));

        FileFilter filter = new FileFilter() {

            // Shows directories and names ending in xml, ignoring case.
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                }
                String filename = file.getName().toLowerCase();
                return filename.endsWith("xml");
            }

            public String getDescription() {
                return milstring.getInstance().getString("XML (*.xml)");
            }
        };
        chooser.setFileFilter(filter);

        File file = null;
        do {

            if (chooser.showDialog(this, ms.getString("Save")) != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            file = chooser.getSelectedFile();

            if (!file.getName().toLowerCase().endsWith(".xml")) {
                file = new File(file.getParentFile(), file.getName() + ".xml");
            }

            if (!file.exists()) {
                break;
            }

            milmsgbox dlg = new milmsgbox("Overwrite file?", milmsgbox.YESORNO_DIALOG);
            dlg.addMessage(ms.getString("File exists."));
            dlg.addMessage(ms.getString("Overwrite file?"));
            Integer response = (Integer) dlg.showDialog(this);
            if (response.intValue() != 0) {
                continue;
            }

            if (file.canWrite()) {
                break;
            }

            dlg = new milmsgbox("Error");
            dlg.addMessage(ms.getString("Cannot write to file."));
            dlg.addMessage(ms.getString("Please choose another file."));
            dlg.showDialog(this);
        } while (true);

        return file;
    }

    private String getCASEAffiliation() {

        return im_sAffiliation;
    }

    /**
     * Reformats a server value laid out as a four-digit year, a separator, a two-digit month, a
     * separator and a two-digit day into the day, a three-letter month and the year. A value
     * shorter than 10 characters gives an empty string, and a month outside 1 to 12 gives ???. A
     * non-numeric month returns the value unchanged, because the exception skips the reassignment.
     */
    private static String getCASEDate(Response response, String name) {

        String s = response.getString(name, "");
        if (s.length() < 10) {
            return "";
        }

        try {
            StringBuilder buf = new StringBuilder();
            buf.append(s.substring(8, 10));
            buf.append(' ');
            switch (Integer.parseInt(s.substring(5, 7))) {
                case 1:
                    buf.append("Jan");
                    break;
                case 2:
                    buf.append("Feb");
                    break;
                case 3:
                    buf.append("Mar");
                    break;
                case 4:
                    buf.append("Apr");
                    break;
                case 5:
                    buf.append("May");
                    break;
                case 6:
                    buf.append("Jun");
                    break;
                case 7:
                    buf.append("Jul");
                    break;
                case 8:
                    buf.append("Aug");
                    break;
                case 9:
                    buf.append("Sep");
                    break;
                case 10:
                    buf.append("Oct");
                    break;
                case 11:
                    buf.append("Nov");
                    break;
                case 12:
                    buf.append("Dec");
                    break;
                default:
                    buf.append("???");
                    break;
            }

            buf.append(' ');
            buf.append(s.substring(0, 4));
            s = buf.toString();
        } catch (NumberFormatException ignored) {
            // do nothing
        }
        return s;
    }

    /**
     * Five-by-three grid of CASE file dates: a header row, then the release, profile, request and
     * create dates, each with a current and a last-loaded value.
     */
    private static class CASEInfoPanel extends iiipanel {

        private SelectableLabel im_releaseLbl;
        private SelectableLabel im_profileLbl;
        private SelectableLabel im_createdLbl;
        private SelectableLabel im_requestLbl;
        private SelectableLabel im_lastReleaseLbl;
        private SelectableLabel im_lastProfileLbl;
        private SelectableLabel im_lastCreatedLbl;
        private SelectableLabel im_lastRequestLbl;
        private String im_sAffiliation;

        private CASEInfoPanel(String sAffiliation, boolean bIsConsortiumDB) {
            super(new GridLayout(5, 3));

            if (bIsConsortiumDB) {
                im_sAffiliation = "default";
            } else {
                im_sAffiliation = sAffiliation;
            }


            im_releaseLbl = new SelectableLabel();
            im_profileLbl = new SelectableLabel();
            im_createdLbl = new SelectableLabel();
            im_requestLbl = new SelectableLabel();
            im_lastReleaseLbl = new SelectableLabel();
            im_lastProfileLbl = new SelectableLabel();
            im_lastCreatedLbl = new SelectableLabel();
            im_lastRequestLbl = new SelectableLabel();

            add(new JLabel());
            add(computil.getJLabel("Current"));
            add(computil.getJLabel("Last Loaded"));
            add(computil.getJLabel("Release date:"));
            add(im_releaseLbl);
            add(im_lastReleaseLbl);
            add(computil.getJLabel("Profile date:"));
            add(im_profileLbl);
            add(im_lastProfileLbl);
            add(computil.getJLabel("Request date:"));
            add(im_requestLbl);
            add(im_lastRequestLbl);
            add(computil.getJLabel("Create date:"));
            add(im_createdLbl);
            add(im_lastCreatedLbl);

            updateView();
        }

        private String getCASEAffiliation() {

            return im_sAffiliation;
        }

        /**
         * Makes two fileInfo requests: loaded=false fills the Current column, and loaded=true
         * fills the Last Loaded column.
         */
        public void updateView() {
            Request req;
            Response response;

            req = new Request("case");
            req.put("action", "fileInfo");
            req.put("affiliation", getCASEAffiliation());
            req.put("loaded", "false");

            ApplicationContext context = ApplicationContext.Registry.lookup();
            response = context.sendRequest(req);
            im_releaseLbl.setText(getCASEDate(response, "release"));
            im_profileLbl.setText(getCASEDate(response, "profile"));
            im_createdLbl.setText(getCASEDate(response, "created"));
            im_requestLbl.setText(getCASEDate(response, "requested"));

            req = new Request("case");
            req.put("action", "fileInfo");
            req.put("affiliation", getCASEAffiliation());
            req.put("loaded", "true");

            response = context.sendRequest(req);
            im_lastReleaseLbl.setText(getCASEDate(response, "release"));
            im_lastProfileLbl.setText(getCASEDate(response, "profile"));
            im_lastCreatedLbl.setText(getCASEDate(response, "created"));
            im_lastRequestLbl.setText(getCASEDate(response, "requested"));
        }
    }

    /**
     * Copies the server's CASE file to a local file page by page through the case request.
     */
    private static class ExportCASEFile {

        /**
         * Bytes requested per page; also the size of the local buffer each page is read into.
         */
        private static final int PAGE_SIZE = 16384;
        private Component im_parent;
        private String im_sAffiliation;
        private File im_file;
        private ApplicationContext im_context;

        private ExportCASEFile(Component parent, String affil, File file, boolean bIsConsortiumDB) {
            im_parent = parent;
            if (bIsConsortiumDB) {
                im_sAffiliation = "default";
            } else {
                im_sAffiliation = affil;
            }
            im_file = file;
            im_context = ApplicationContext.Registry.lookup();
        }

        private Component getParent() {

            return im_parent;
        }

        private String getCASEAffiliation() {

            return im_sAffiliation;
        }

        private File getFile() {

            return im_file;
        }

        /**
         * An initial get at start 0 returns the server file name and the total size. Pages are
         * then requested from pos until pos reaches the total, and each answer's data text is read
         * through a HexInputStream into the buffer and written out. A total of 40000 means
         * requests at 0, 16384 and 32768. However the loop ends, the output is closed and a final
         * get with start -1 is sent.
         */
        void export() throws IOException {

            Request req;
            Response response;

            // initialize server file access
            req = new Request("case");
            req.put("action", "get");
            req.put("affiliation", getCASEAffiliation());
            req.put("start", 0);
            req.put("cnt", 1);
            response = im_context.sendRequest(req);
            if (!response.statusOK()) {
                throw new IOException("cannot export: " + response.getString("message", "<unknown>"));
            }

            long pos = 0;
            long total = 0;

            String filename = response.getString("filename", "");
            try {
                // A missing or non-numeric total leaves 0, so no page is requested and an empty
                // file is written.
                total = Long.parseLong(response.getString("total", "0"));
            } catch (NumberFormatException ignored) {
                // do nothing, bad file
            }

            FileOutputStream out = null;
            try {
            out = new FileOutputStream(getFile());
            byte[] bytes = new byte[PAGE_SIZE];
            while (pos < total) {

                // read data from server
                req = new Request("case");
                req.put("action", "get");
                req.put("filename", filename);
                req.put("start", String.valueOf(pos));
                req.put("cnt", PAGE_SIZE);
                response = im_context.sendRequest(req);
                if (!response.statusOK()) {
                    throw new IOException("couldn't read: " + response.getString("message", "<unknown>"));
                }

                // convert data to file
                String data = response.getString("data", "");
                if (data.length() == 0) {
                    throw new IOException("couldn't read: no data");
                }
                final InputStream hexIn = new HexInputStream(data);
                int bytesRead = hexIn.read(bytes, 0, bytes.length);
                out.write(bytes, 0, bytesRead);

                // clean up
                hexIn.close();
                pos += PAGE_SIZE;
            }
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } finally {
                    // clean up
                    req = new Request("case");
                    req.put("action", "get");
                    req.put("filename", filename);
                    req.put("start", -1);
                    im_context.sendRequest(req);
                }
            }
        }
    }
}
