package com.taltalix.metadata;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.NewRecordModel;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraJFileChooser;
import com.taltalix.SierraJTextField;
import com.taltalix.TemplatePanel;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.flddisp;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.metadata.dc.DCEditorKit;
import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.record.DublinBatchRecordManager;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.resources.IconProxy;
import com.taltalix.stacklayout;
import com.taltalix.statusbar;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FilteredTextField;
import com.taltalix.text.VarField;
import com.taltalix.uipropertychangelistener;
import com.taltalix.user;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.PlainDocument;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Three-step panel for loading Dublin Core RDF files: choose a file, choose a bib template, then
 * load. Choosing the file parses it once to count records; loading parses it again and creates one
 * bib record per record marker.
 */
public class dublinbatchpanel extends iiipanel implements ActionListener {
    
    private JPanel m_controlPanel;
    
    private JPanel m_TopPanel;
    private JPanel m_FileTemplatePanel;
    private JPanel m_FilePanel;
    private JPanel m_TemplatePanel;
    private JPanel m_SetParamsPanel;
    private JPanel m_ResultsPanel;
    
    private JButton m_importButton;
    private JButton m_templateButton;
    private JButton m_startButton;
    private JLabel m_FileNameLabel;
    private JLabel m_FileDateLabel;
    private JLabel m_FileSizeLabel;
    private JLabel m_TemplateLabel;
    private JLabel m_NumRecsStartLabel;
    private JLabel m_NumRecsEndLabel;
    
    private JTextField m_FileNameFld;
    private JTextField m_FileDateFld;
    private JTextField m_FileSizeFld;
    private JTextField m_TemplateFld;
    private JTextField m_NumStartingRecFld;
    private JTextField m_NumRecsFld;
    
    private JCheckBox  m_applyToAllRecsBtn;
    
    private File inFile;
    private File outFile;
    private File ignoredElementLog;
    private TemplatePanel	im_templateChooser;
    private String im_sTemplate = "";
    private miltable m_ResultsTable;
    private miltablemodel m_TableModel;
    private JScrollPane m_ResultsTableScrollPane;
    
    private boolean m_bFileLoaded; // must be true before metadata can be imported
    private boolean m_bTemplateLoaded; // must be true before metadata can be imported
    private boolean m_bErrorFileRootNodeIsClosed; // true after the root tag of the skipped records file is closed
    private boolean m_bAddedIntroToIgnoreFile; // true after writing intro for ignore elements to a file
    private boolean m_bAddedRootToOutFile; // true after writing intro for problem records to a file
    private boolean m_bWaterMarkingSet; // true after water mark set
    private boolean m_bStartedLogging; // true after updateErrorLogAndSpecialReviewFile() logged time of beg of load
    
    private iiiaction m_importFileActn;
    private iiiaction m_chooseTemplateActn;
    private iiiaction m_saveBatchActn;
    private iiiaction m_closeBatchActn;

    private MetaData metaData;

    private static FileFilter XML_FILTER;
    private static File LAST_DIR;
    private Vector m_RecordsCreated; // vector containing records created since last call to updateErrorLogAndSpecialReviewFile
    private static final int m_iMinBoolspUpdateSize = 1;
    private int m_iRecCount;
    private int m_iRecordsCreated;
    private int m_iRecordsIgnored;
    private int m_iRecordsSkipped;
    private RecordID m_MinID;
    private RecordID m_MaxID;
    private DublinBatchSaxHandler handler; // Sax handler for parsing record metadata
    private String m_sQualifiedRoot; // = "<prefix>:RDF" if namespace prefix is <prefix>
    private String m_sQualifiedElement; // for example "dc" from xmlns:dc if dc elements element uses xmlns:dc="http://purl.org/dc/elements/1.1/"
    private ParseAndCreateTask task;
    private String dcFileToUpdate; // name of file where new records are written to for Special Review
    private ProgressDialog progDialog;
    private milmsgbox bibtempFullDialog;
    private long m_lSleepAfterRecordCreation = EOFactory.getEOInt("mdb_load_wait", 500); // ms to pause between record creations
    private DublinBatchRecordManager m_RecordManager = null;
    private DCEditorKit dcKit = null;
    private Integer response;
    private Integer failureResponse;
    private XMLEditorModel model;
    private XMLEditorKit editorKit;
    private DublinBatchUpdateHandler updateHandler = null;

    public dublinbatchpanel()
    {
        super(new BorderLayout());
        pack();
    }
	
    public static milstring m_String = milstring.getInstance();
    
	/** Returns the control panel for this editor, creating it on first use.
	 * @return the control panel
	 */
	public JPanel getControlPanel()
    {
    	if( m_controlPanel == null )
    	{
            final JPanel p = new JPanel(new BorderLayout());
            m_TopPanel = new JPanel(new BorderLayout());
            m_TopPanel.setBorder( BorderFactory.createEmptyBorder( ) );
            m_FileTemplatePanel = new JPanel( new GridLayout( 1, 2 ));
            m_FilePanel = new JPanel( new GridBagLayout());
            m_FilePanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("1. Choose a File")));
            m_FileNameLabel = new JLabel(m_String.getString("Name"));
            m_FileNameFld = new SierraJTextField();
            m_FileNameFld.setMinimumSize(new Dimension(50, 24));
            m_FileNameFld.setPreferredSize(new Dimension(120, 24));
            m_FileNameFld.setEditable(false);
            m_FileNameFld.setOpaque(false);
            m_FileDateLabel = new JLabel(m_String.getString("Last Modified"));
            m_FileDateFld = new SierraJTextField();
            m_FileDateFld.setMinimumSize(new Dimension(50, 24));
            m_FileDateFld.setPreferredSize(new Dimension(120, 24));
            m_FileDateFld.setEditable(false);
            m_FileDateFld.setOpaque(false);
            m_FileSizeLabel = new JLabel(m_String.getString("Size (KB)"));
            m_FileSizeFld = new SierraJTextField();
            m_FileSizeFld.setMinimumSize(new Dimension(50, 24));
            m_FileSizeFld.setPreferredSize(new Dimension(120, 24));
            m_FileSizeFld.setEditable(false);
            m_FileSizeFld.setOpaque(false);
            m_importButton= computil.getJButton("Choose &File");
            m_importButton.addActionListener(this);
            m_FilePanel.add(m_FileNameLabel, new iiigbc(0, 0, 1, 1, 0.001, 0.001, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            m_FilePanel.add(m_FileNameFld, new iiigbc(1, 0, 1, 1, 0.001, 0.001, GridBagConstraints.NORTHEAST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            m_FilePanel.add(m_FileDateLabel, new iiigbc(0, 1, 1, 1, 0.001, 0.001, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            m_FilePanel.add(m_FileDateFld, new iiigbc(1, 1, 1, 1, 0.001, 0.001, GridBagConstraints.NORTHEAST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            m_FilePanel.add(m_FileSizeLabel, new iiigbc(0, 2, 1, 1, 0.001, 0.001, GridBagConstraints.NORTHEAST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            m_FilePanel.add(m_FileSizeFld, new iiigbc(1, 2, 1, 1, 0.001, 0.001, GridBagConstraints.NORTHEAST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            m_FilePanel.add(m_importButton, new iiigbc(0, 3, 1, 1, 0.001, 0.001, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));

            m_TemplatePanel = new JPanel( new GridBagLayout());
            m_TemplatePanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("2. Choose a Template")));
            m_TemplateLabel = new JLabel(m_String.getString("Template"));
            m_TemplateFld = new SierraJTextField();
            m_TemplateFld.setMinimumSize(new Dimension(50, 24));
            m_TemplateFld.setPreferredSize(new Dimension(120, 24));
            m_TemplateFld.setEditable(false);
            m_TemplateFld.setOpaque(false);
            m_templateButton = computil.getJButton("Choose &Template");
            m_templateButton.addActionListener(this);
            m_TemplatePanel.add(m_TemplateLabel, new iiigbc(0, 0, 1, 1, 0.001, 0.001, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            m_TemplatePanel.add(m_TemplateFld, new iiigbc(1, 0, 1, 1, 0.001, 0.001, GridBagConstraints.NORTHEAST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            m_TemplatePanel.add(m_templateButton, new iiigbc(0, 1, 1, 1, 0.001, 0.001, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 53, 0), 0, 0));

            m_SetParamsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            m_SetParamsPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("3. Load Records")));
            m_NumRecsStartLabel = new JLabel(m_String.getString("Start at record"));
            m_NumStartingRecFld = FilteredTextField.getIntegerField(1,Integer.MAX_VALUE);
            m_NumStartingRecFld.setMinimumSize(new Dimension(50, 24));
            m_NumStartingRecFld.setPreferredSize(new Dimension(120, 24));
            m_NumStartingRecFld.setEditable(false);
            m_NumStartingRecFld.setOpaque(false);
            m_NumStartingRecFld.addActionListener(this);
            m_NumRecsEndLabel = new JLabel(m_String.getString("of"));
            m_NumRecsFld = new SierraJTextField("");
            m_NumRecsFld.setEditable(false);
            m_NumRecsFld.setOpaque(false);
            m_NumRecsFld.setMinimumSize(new Dimension(50, 24));
            m_NumRecsFld.setPreferredSize(new Dimension(120, 24));
            m_startButton= computil.getJButton("&Load Records");
            m_startButton.addActionListener(this);
            m_SetParamsPanel.add(m_NumRecsStartLabel);
            m_SetParamsPanel.add(m_NumStartingRecFld);
            m_SetParamsPanel.add(m_NumRecsEndLabel);
            m_SetParamsPanel.add(m_NumRecsFld);
            m_SetParamsPanel.add(m_startButton);

            m_ResultsPanel = new JPanel( new BorderLayout());
            TitledBorder m_ResultsPanelBorder = BorderFactory.createTitledBorder( m_String.getString( "Processed Entries" ));
            m_ResultsPanelBorder.setTitleColor(Color.black);
            m_ResultsPanel.setBorder(m_ResultsPanelBorder);
            m_ResultsPanelBorder = BorderFactory.createTitledBorder(m_String.getString( "Data" ));
            m_ResultsPanelBorder.setTitleColor(Color.black);
            UIManager.addPropertyChangeListener( new uipropertychangelistener(m_ResultsPanel));
            m_ResultsTable = new miltable( );
            m_TableModel = ( miltablemodel )m_ResultsTable.getModel( );
            Vector coltypes = new Vector();
            coltypes.addElement( "row #" );
            coltypes.addElement( "title" );
            coltypes.addElement( "barcode" );
            coltypes.addElement( "rec number" );
            m_TableModel.setColumnTypes( coltypes );
            Vector names = new Vector();
            names.addElement( m_String.getString( "#" ));
            names.addElement( m_String.getString("Title" ));
            names.addElement( m_String.getString("Publisher")+"/"+m_String.getString("Date"));
            names.addElement( m_String.getString("Record No." ));
            m_TableModel.setColumnNames( names );
            m_ResultsTable.setModel( m_TableModel );
            m_ResultsTableScrollPane = new JScrollPane( m_ResultsTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
            m_ResultsTableScrollPane.setBackground(this.getBackground());

            m_ResultsPanel.add(m_ResultsTableScrollPane, BorderLayout.CENTER);

            m_FileTemplatePanel.add(m_FilePanel);
            m_FileTemplatePanel.add(m_TemplatePanel);
            m_TopPanel.add(m_FileTemplatePanel, BorderLayout.NORTH);
            m_TopPanel.add( m_SetParamsPanel, BorderLayout.CENTER );
            p.add(m_TopPanel, BorderLayout.NORTH);
            p.add(m_ResultsPanel, BorderLayout.CENTER);
            
            m_controlPanel = p;
    	}

        return m_controlPanel;
    }
    
    /** 
     * Adds the control panel to this panel.
     */
	public void pack()
    {
        final JPanel controlPanel = getControlPanel( );
        if( controlPanel != null  )
            add(controlPanel, BorderLayout.CENTER);
    }
	
    
    private void addRow( Vector row_data )
    {
        if( row_data != null )
            m_TableModel.addRow( row_data );
    }
	
    /**
     * Selects an XML file through a file chooser and checks it by parsing it.
     * @return the selected file, or null
     */
    private File chooseFile()
    {
        final JFileChooser chooser = new SierraJFileChooser(); 
        chooser.setAcceptAllFileFilterUsed(true);
        FileFilter xmlFilter = getXMLFilter();
        if (xmlFilter != null) {
            chooser.addChoosableFileFilter(xmlFilter);
        }
        chooser.setMultiSelectionEnabled( false );
        chooser.setDialogTitle( m_String.getString( "Choose File" ));
        File file = null;
        
        // Loops until a readable file is chosen or the dialog is cancelled. After an unreadable
        // choice the chooser reopens on that file; otherwise it opens on the last folder used.
        while (true) {
            if (file != null) {
                chooser.setSelectedFile(file);
            } else if (LAST_DIR != null) {
                chooser.setSelectedFile(LAST_DIR);
            }
            
            int result = chooser.showDialog(this, m_String.getString("Select"));
            if (result == JFileChooser.APPROVE_OPTION) {
                file = chooser.getSelectedFile();
                LAST_DIR = file.getParentFile();
                // Under the web skin, the part of the file name up to and including the last '_'
                // is dropped by renaming the file, so "123_books.xml" becomes "books.xml". A name
                // without '_' is kept whole. If the rename fails, the original file is used.
                if( AppContext.isWebSkin( ) && AjaxSwingManager.isAjaxSwingRunning( ))
                {
                    String filename = file.getName( );
                    int _index = filename.lastIndexOf( '_' );
                    filename = filename.substring( _index+1 );
                    File newfile = new File( LAST_DIR, filename );
                    if(file.renameTo( newfile ))
                        file = newfile;
                }
                if (file.canRead()) {
                    break;
                }

                milmsgbox dlg = new milmsgbox(m_String.getString("Error"));
                dlg.addMessage(m_String.getString(m_String.getString("Cannot read file.")));
                dlg.addMessage(m_String.getString(m_String.getString("Please choose another file.")));
                dlg.showDialog(this);
            } else {
                return null;
            }
        }
        
        if (file == null) {
            return null;
        }
        
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        // DefaultHandler ignores errors reported through error(), so validity problems do not stop
        // the parse; only fatal errors such as ill-formed markup do. resolveEntity in the handler
        // replaces every external entity with empty input.
        spf.setValidating(true);
        disableExternalEntities(spf);
        SAXParser parser = null;
        handler = null;
        
        try {
            parser = spf.newSAXParser();
            // Counting pass: it records only the number of record markers and the root name, and
            // creates nothing.
            handler = new DublinBatchSaxHandler(true);
            // A false result shows no dialog; the reason is printed to standard error only.
            if (!customizeHandler(handler)) {
                return null;
            }
            parser.parse(file, handler);
        }
         catch (SAXParseException e) {
            System.out.println("\n** Parsing error" + ", line "
                + e.getLineNumber() + ", uri " + e.getSystemId());
            System.out.println(e.getMessage());
            
            milmsgbox dlg = new milmsgbox(m_String.getString("Parsing Error"));
            String lineOne = m_String.getString("Unable to use") + " " + file.getName() + " " + m_String.getString("file.");
            String lineTwo = m_String.getString("Please resolve the problem at line") + " " + e.getLineNumber() + ".";
            StringBuffer buf = new StringBuffer();
            buf.append(lineOne + " ");
            dlg.addPrintMessage(lineOne);
            buf.append(lineTwo + "\n\n");
            dlg.addPrintMessage(lineTwo);
            buf.append(e.getMessage());
            dlg.addPrintMessage(e.getMessage());
            
            JPanel p = new JPanel(new stacklayout(5));
            JTextArea ta = new JTextArea();
            ta.setLineWrap(true);
            ta.setWrapStyleWord(true);
            ta.setText(buf.toString());
            ta.setCaretPosition(0);
            ta.setEditable(false);

            JScrollPane sp = new JScrollPane(ta);
            JViewport vp = sp.getViewport();
            Dimension d = vp.getPreferredSize();
            d.height *= 4;
            vp.setPreferredSize(d);
            p.add(sp);
            
            dlg.addObjElement(p);
            dlg.addPrintButton("&Print");
            Integer response = (Integer) dlg.showDialog(this);
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            milmsgbox dlg = new milmsgbox(m_String.getString("File Processing Error"));
            StringBuffer buf = new StringBuffer();
            String lineOne = m_String.getString("Unable to use") + " " + file.getName() + " " + m_String.getString("file.");
            buf.append(lineOne + " ");
            dlg.addPrintMessage(lineOne);
            buf.append(m_String.getString("I/O error caused by:") + " ");
            dlg.addPrintMessage(m_String.getString("I/O error caused by:"));
            Throwable cause = e.getCause();
            if (cause != null) {
                buf.append(cause);
                dlg.addPrintMessage(cause.toString());
            } else {
                buf.append(e.getMessage());
                dlg.addPrintMessage(e.getMessage());
            }
            
            JPanel p = new JPanel(new stacklayout(5));
            JTextArea ta = new JTextArea();
            ta.setLineWrap(true);
            ta.setWrapStyleWord(true);
            ta.setText(buf.toString());
            ta.setCaretPosition(0);
            ta.setEditable(false);

            JScrollPane sp = new JScrollPane(ta);
            JViewport vp = sp.getViewport();
            Dimension d = vp.getPreferredSize();
            d.height *= 4;
            vp.setPreferredSize(d);
            p.add(sp);
            
            dlg.addObjElement(p);
            dlg.addPrintButton("&Print");
            dlg.showDialog(this);
            
            e.printStackTrace();
            return null;
        } 

        // The total number of record markers in the file. It is the progress maximum and the
        // yardstick for telling whether a load stopped early.
        m_iRecCount = handler.getNumberOfRecs(); // total number when user begins to import a file
        m_bFileLoaded = true; // file is valid
        return file;
    }
    
    /**
     * Keeps parsers created by the given factory from loading external entities
     * and external DTDs; documents with a DOCTYPE are still accepted.
     * @param spf the factory to configure
     */
    private static void disableExternalEntities(SAXParserFactory spf) {
        // A feature the parser implementation does not support throws here; any features after it
        // stay unset and the factory is used as configured so far. The DTD feature applies only to
        // Apache Xerces based parsers.
        try {
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return The FileFilter for selecting XML files.
     */
    private FileFilter getXMLFilter() {
    	// Outside Windows no XML filter is offered, and the chooser lists every file.
    	if( !System.getProperty( "os.name" ).startsWith( "Windows" ))
    		return null;
    	
        // The filter is built once and shared by all panels through a static field. Its ".xml"
        // test is case-sensitive, so a name ending in ".XML" appears only under the accept-all
        // filter.
        synchronized(getClass()) {
            if (XML_FILTER == null) {
                XML_FILTER = new FileFilter() {

                    public boolean accept(File file) {
                        if (file.isDirectory()) {
                            return true;
                        }
                        return file.getName().endsWith(".xml");
                    }

                    public String getDescription() {
                        return m_String.getString("MetaData Files (*.xml)");
                    }

                };
            }
        }
        return XML_FILTER;
    }
    
    /**
     * After a load only Close stays enabled, so clearParameters must run before another batch can
     * start.
     */
    public void disableButtonsAndOptions() {
        m_importButton.setEnabled(false);
        m_templateButton.setEnabled(false);
        m_startButton.setEnabled(false);
        m_importFileActn.setEnabled(false);
        m_chooseTemplateActn.setEnabled(false);
        m_saveBatchActn.setEnabled(false);
        m_closeBatchActn.setEnabled(true);
        m_NumStartingRecFld.setEditable(false);
    }
    
    /**
     * Returns the panel to its starting state. Dropping the handler also drops the apply-to-all
     * choices kept inside it. m_iRecCount is not reset here but is reassigned when the next file
     * is chosen.
     */
    public void clearParameters() {
        handler = null;
        m_bFileLoaded = false;
        m_bTemplateLoaded = false;
        m_bErrorFileRootNodeIsClosed = false;
        m_bAddedIntroToIgnoreFile = false;
        m_bAddedRootToOutFile = false;
        m_bWaterMarkingSet = false;
        m_bStartedLogging = false;
        inFile = null;
        outFile = null;
        ignoredElementLog = null;
        m_sQualifiedRoot = null;
        m_sQualifiedElement = null;
        task = null;
        dcFileToUpdate = null;
        m_RecordManager = null;
        dcKit = null;
    	statusbar.getStatusBar( this ).setResultsTray( null );
        
        im_sTemplate = "";
        m_FileNameFld.setText("");
        m_FileDateFld.setText("");
        m_FileSizeFld.setText("");
        m_NumRecsFld.setText("");
        m_TemplateFld.setText("");
        m_NumStartingRecFld.setEditable(false);
        m_NumStartingRecFld.setText("");
        m_RecordsCreated = null;
        m_ResultsTable.clearTable();
    	
        m_iRecordsIgnored = 0;
        m_iRecordsSkipped = 0;
        m_iRecordsCreated = 0;
        final boolean bAuth = hasAuthorization( );
        m_importButton.setEnabled( bAuth );
        m_templateButton.setEnabled( bAuth );
        m_startButton.setEnabled(false);
        m_importFileActn.setEnabled(bAuth );
        m_chooseTemplateActn.setEnabled(bAuth );
        m_saveBatchActn.setEnabled(false);
        m_closeBatchActn.setEnabled(false);
    }
   
    /**
     * Close becomes available once either a file or a template is chosen; loading needs both.
     */
    private void updatePanel() {
        if (m_bFileLoaded || m_bTemplateLoaded) {
            m_closeBatchActn.setEnabled(true);
        }
        if (m_bFileLoaded && m_bTemplateLoaded) {
            m_startButton.setEnabled(true);
            m_saveBatchActn.setEnabled(true);
        }
    }
    
    /**
     * Saves the edited metadata to a record.
     * @param m_record the record to save to
     */
    private void save(WorkRec.Parent m_record) {
        // Only a record being written and locked takes the metadata; any other record is left
        // untouched.
        if (m_record.getOpcode() != RecordOp.WRITE) {
            // We put the data for saving in the record only if the record
            // is being edited.
            return;
        }
        if (!m_record.isLocked()) {
            return;
        }
        
        if (metaData == null) {
            return;
        }
        // Fields matched by the metadata's transform fields are removed before the new ones are
        // inserted, so saving twice does not duplicate them.
        FieldSpec.Var.Matcher[] matchers = metaData.getTransformFields();
        if (matchers != null) {
            FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(matchers);
            FieldUtils.removeFields(m_record, selector);
        }
        
        List fields = metaData.transformToFields();
        Iterator i = fields.iterator();
        while (i.hasNext()) {
            Object obj = i.next();
            if (obj instanceof FieldSpec.Var) {
                VarField fld = FieldUtils.insertField(m_record, (FieldSpec.Var) obj);
                if (fld != null) {
                    FieldUtils.updateSkipField(fld);
                }
            }
        }
    }
    
    private void updateRecord(WorkRec.Parent rec) {
        RecordUtils.updateRecord(rec, RecordBusyState.LEAVEBUSY, getUpdateHandler());
        fireRecordEvent(new recordevent(this, recordevent.REPLACED, rec));
    }
    
    public boolean quit()
    {
        clearParameters();
        return true;
    }

    public void chooseTemplate() {
    	NewRecordModel newRecordModel = new NewRecordModel( RecordType.BIB );
    	im_templateChooser = new TemplatePanel( RecordType.BIB, "" );
		im_templateChooser.addActionListener(
		new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
	            String command	= e.getActionCommand();
	            if( command.equals( "cancel" ))
	                im_templateChooser.quit();
	            else if( command.equals( "finish" ))
	            {
	            	im_sTemplate = im_templateChooser.getTemplate();
	                im_templateChooser.quit();
	            }
		    }
		});

		im_templateChooser.startPanel();
		im_templateChooser.showDialog( m_controlPanel );
        // The template counts as chosen once showDialog returns, even after Cancel. In that case
        // im_sTemplate keeps its earlier value, which is empty at first.
        m_bTemplateLoaded = true;
        m_TemplateFld.setText(im_sTemplate.toString());
        newRecordModel.setTemplate(im_sTemplate);
        updatePanel();
    }
    
    // Actions
    public void actionPerformed( ActionEvent e )
    {
        if (e.getSource() == m_importButton) {
            inFile = chooseFile();
            if (inFile != null) {
                updateFileInfo();
            } else {
                // A cancelled or failed file choice clears the whole batch, the chosen template
                // included.
                clearParameters(); 
            }
        } else if (e.getSource() == m_templateButton) {
            chooseTemplate();
       } else if (e.getSource() == m_startButton) {
            showProgressDialog();
        }
    }
    
    private void updateFileInfo() {
        m_FileNameFld.setText(inFile.getName());
        
        long fileTimeStamp = inFile.lastModified();
        Date fileModTime = new Date(fileTimeStamp);
        Calendar c = Calendar.getInstance();
        c.setTime(fileModTime);
        String s = datefield.format(c, true);
        m_FileDateFld.setText(s);
        
        // Size in KB at 1000 bytes each, rounded down, and any non-empty file shows at least 1:
        // 2500 bytes shows 2, 300 bytes shows 1, an empty file shows 0.
        long fileSize = inFile.length();
        if (fileSize > 0) {
            if (fileSize < 1000) {
                fileSize = 1; // at least 1 KB
            } else if (fileSize >= 1000) {
                fileSize = fileSize / 1000;
            }
        }
        m_FileSizeFld.setText(String.valueOf(fileSize));
        
        // The new document's filter keeps the start record between 1 and the record count. The
        // text is set after the swap, so "1" goes through the new filter.
        PlainDocument doc = new PlainDocument ();
        doc.setDocumentFilter(new FilteredTextField.IntegerFilter(1, handler.getNumberOfRecs()));
        m_NumStartingRecFld.setDocument(doc);
        m_NumStartingRecFld.setEditable(true);
        m_NumStartingRecFld.setText("1");
        m_NumRecsFld.setText(String.valueOf(handler.getNumberOfRecs()));
        
        updatePanel();
    }
    
    /**
     * If any qualified name contains the ':' character, the prefix up to and
     * including the ':' is stripped off
     * @param codes the String array containing elements, attributes, etc, where the
     * qualified names are to be stripped of namespace prefix
     * @return the original String array with namespaces prefixes removed in the qnames
     * when applicable
     */
    private String [] removeNameSpaces ( String [] codes)
    {
        // Changes the array in place and removes only the part through the first ':'.
        // "rdf:Description" becomes "Description"; names without ':' are left unchanged.
        for ( int i = 0; i < codes.length; i++ )
        {
            int pos = codes[i].indexOf (":");
            if (( pos  >= 0 ) && ( codes[i].length() > pos ))
            {
                codes[i] = codes[i].substring( pos+1, codes[i].length());
            }
        }
        return codes;
    }

    /**
     * @param handler An unconfigured DublinBatchSaxHandler.
     * Sets up the necessary information in the DublinBatchSaxHandler
     * that it will use to parse a DC-RDF file.
     * @return true if the handler is successfully customized.
     * @throws IOException
     */
    private boolean customizeHandler(DublinBatchSaxHandler handler) throws IOException {
    	String[] recordMarker;
    	String[] children;
    	
        // The prefixes used here come from the editor kit, not from the file. The record marker is
        // the first allowed child of RDF, and the valid elements are the allowed children of
        // Description. Both are stored without prefixes because the handler compares local names.
        if (dcKit == null) {
             dcKit = (DCEditorKit) XMLEditorKit.getEditorKitByType("DC");
        }
        
        // Initialize handler with elements that need to have namespace
        // prefix removed. Assumes that the names of the rdf and dc prefixes do not change
        // within a file.
        String rootNameSpace, childNameSpace;
        if (( rootNameSpace = dcKit.getNamespacePrefix( "http://www.w3.org/1999/02/22-rdf-syntax-ns#" )) != null )
        {
        	handler.setRootNameSpace (rootNameSpace);
        	if ((childNameSpace = dcKit.getNamespacePrefix( "http://purl.org/dc/elements/1.1/" )) != null)
        	{
        		handler.setElemNameSpace (childNameSpace);
    	        recordMarker = dcKit.getPossibleChildren (rootNameSpace + ":" + DublinBatchSaxHandler.RDF_NAME);
    	        children = dcKit.getPossibleChildren (rootNameSpace + ":" + DublinBatchSaxHandler.DEC_NAME);
    	        if ((( recordMarker.length >= 1 ) &&
    	        	( children.length >= 1 ))) 
    	        {
    	            recordMarker = removeNameSpaces ( recordMarker );
    	       		children = removeNameSpaces ( children );
    	            handler.setRecordMarker (recordMarker[0]);
    	            handler.setChildren (children);
    	        }
    	        else
    	        {
                    System.err.println("Cannot get possibleChildren for "
                            + dcKit.getSystemId());
                    return false;
    	        }
        	}
        	else
        	{
        		System.err.println("Can't get getNamespacePrefix for http://purl.org/dc/elements/1.1/");
        		return false;
        	}
        }
        else
        {
    		System.err.println("Can't get getNamespacePrefix for http://www.w3.org/1999/02/22-rdf-syntax-ns#");
    		return false;
        }
    
        return true;
    }

    /**
     * Sets the first record to process in the handler.  Set using
     * the user provided starting record number.
     */
    private void setStartingRec(){
        // Text that is not a number falls back to 1. A start of 1 or less leaves the handler at
        // its default of 1.
        int startingRec = 1;
        try {
            startingRec = Integer.parseInt(m_NumStartingRecFld.getText());	
        } catch (NumberFormatException nfe) {
			nfe.printStackTrace();
        }
        
        if (startingRec > 1) {
           handler.setStartRecNum(startingRec);
        }
    }
    
    private boolean importBatchMetaData() {
    	SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        spf.setValidating(true);
        disableExternalEntities(spf);
        handler = null;
        SAXParser parser = null;
        
        try {
            handler = new DublinBatchSaxHandler(false);
            parser = spf.newSAXParser();
            // The result is not checked here. The same editor kit already passed customizeHandler
            // when the file was chosen.
            customizeHandler(handler);
            setStartingRec();
            System.out.println("Starting parsing of " + inFile);
            parser.parse(inFile, handler);
        }  catch (SAXParseException e) {
            System.out.println("\n** Parsing error" + ", line " + e.getLineNumber()
                + ", uri " + e.getSystemId());
            System.out.println(e.getMessage());
            Exception x = e;
            if ( e.getException() != null ) {
                 x = e.getException();
            }
            x.printStackTrace();
            return false;
        } catch (SAXException e) {
            Exception x = e;
            if ( e.getException() != null ) {
                 x = e.getException();
            }
            if ( x instanceof UserCancellationException) {
            	 System.out.println("User cancelled load!");
            	 disableButtonsAndOptions();
            	 // Only an interrupted cancellation, one raised because the task was interrupted,
            	 // is cleaned up here. A stop chosen in the invalid-element prompt is cleaned up
            	 // by showProgressDialog instead, so the summary appears once either way.
            	 if (((UserCancellationException)x).getInterrupted()) {
                     doCleanUp();
            	 }
            } else if ( x instanceof RecordCreationException) {
           	 System.out.println("Cannot create new record!");
           	 disableButtonsAndOptions();
            } else {
                 x.printStackTrace();
            } 
            return false;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
      
        return true;
    }

    /**
     * Writes the records created since the last call to the special review file,
     * choosing that file first if none has been chosen yet.
     * @param force_finish  true to indicate that the whole process is finished
     * @return false if there is nothing to log, no review file was chosen or the update failed
     */
    private boolean updateErrorLogAndSpecialReviewFile (boolean force_finish) {
        // Nothing is written before the first record has been created.
        if (m_RecordsCreated == null) {
            return false;
        }

        // open the special review file (as opposed to an error file)
        if ((dcFileToUpdate == null) && (inFile != null)) {
            dcFileToUpdate = milstdprotocol.chooseDublinBatchSpecialReviewFile(inFile.getName());
            if (dcFileToUpdate == null) {
                // no review file was chosen
            	return false;
            }
        }
        
        // save to Special Review File
        if (!force_finish) {
            // With a minimum size of 1, each created record is written as soon as it is logged.
            if (m_RecordsCreated.size() < m_iMinBoolspUpdateSize) {
                return true;
            }
        }
        boolean update_successful;
        // The first write is tagged "start" even when it is also the final one. Later writes are
        // untagged, except the forced final one, which is tagged "finish".
        if (m_bStartedLogging == false) {
            update_successful = milstdprotocol.updateDublinBatchActivity(m_RecordsCreated, dcFileToUpdate, "start");
            m_bStartedLogging = true;
        } else if (force_finish) {
            update_successful = milstdprotocol.updateDublinBatchActivity(m_RecordsCreated, dcFileToUpdate, "finish");
        } else {
            update_successful = milstdprotocol.updateDublinBatchActivity(m_RecordsCreated, dcFileToUpdate, null);
        }
        // The queue is emptied whether or not the write succeeded.
        m_RecordsCreated.removeAllElements();
        return update_successful;
    }

     /**
      * Writes any remaining created records as the final review-file update, closes the
      * skipped-records root, shows the summary and leaves only Close enabled.
      */
     private void doCleanUp() {
        updateErrorLogAndSpecialReviewFile(true);
        if ((outFile != null) && (outFile.exists())) {
            closeRootTagInErrorFile();
        }
        milmsgbox mb = new milmsgbox(m_String.getString("Record Creation"), milmsgbox.PLAIN_DIALOG); 
        JPanel p = new JPanel(new stacklayout(5));
        JTextArea ta = new JTextArea();
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);
        JScrollPane sp = new JScrollPane(ta);
        JViewport vp = sp.getViewport();
        Dimension d = vp.getPreferredSize();
        d.height *= 8;
        d.width *= 4;
        vp.setPreferredSize(d);
        p.add (sp);
        mb.addObjElement(sp);
        mb.addOptButton(computil.getJButton("&OK"));
        mb.addPrintButton("&Print");
        
        StringBuffer buf = new StringBuffer();
        if (handler != null) {
        	int startingNum = handler.getStartRecNum();
        	int totalRecNum;
        	if (startingNum > 1) {
        		totalRecNum = handler.getNumberOfRecs() - startingNum;
        	} else {
        		totalRecNum = handler.getNumberOfRecs();
        	}
            // Fewer records reached than the first pass counted means the load stopped early. The
            // count reached is also the record it stopped in.
            if (handler.getNumberOfRecsProcessed() < m_iRecCount) { 
                buf.append(m_String.getString("Not all of the records in file were processed.") + "\n");
                mb.addPrintMessage(m_String.getString("Not all of the records in file were processed."));
            }
            buf.append(m_String.getString("Started at record:") + " " + 
                       startingNum + "\n");
            mb.addPrintMessage(m_String.getString("Started at record:") + " " + 
                    startingNum);
            if (handler.getNumberOfRecsProcessed() < m_iRecCount) { 
                buf.append(m_String.getString( "Stopped while processing record:") + " " + handler.getNumberOfRecsProcessed() + "\n");
                mb.addPrintMessage(m_String.getString( "Stopped while processing record:") + " " + handler.getNumberOfRecsProcessed());
            }
        }
        buf.append(m_String.getString( "Records created:" ) + " " + m_iRecordsCreated + "\n");
        mb.addPrintMessage(m_String.getString( "Records created:" ) + " " + m_iRecordsCreated);
        buf.append(m_String.getString("Records with ignored elements:" ) + " " + m_iRecordsIgnored + "\n");
        mb.addPrintMessage(m_String.getString("Records with ignored elements:" ) + " " + m_iRecordsIgnored);
        buf.append(m_String.getString("Records skipped:" ) + " " + m_iRecordsSkipped + "\n");
        mb.addPrintMessage(m_String.getString("Records skipped:" ) + " " + m_iRecordsSkipped);
        
        // name the special review file if records were created
        if ((m_iRecordsCreated > 0) &&
            (dcFileToUpdate != null)) {
            // "mdb_ld." is 7 characters long, so marker1 moves past it. The name shown is the text
            // between it and ".result": "x/mdb_ld.books.result" gives "books". If the marker is
            // missing, sits at index 0 or is not followed by ".result", the whole name is shown.
            int marker1 = dcFileToUpdate.indexOf("mdb_ld.");
            if (marker1 > 0) {
                marker1 = marker1 + 7;
            }
            int marker2 = dcFileToUpdate.lastIndexOf(".result");
            buf.append(m_String.getString("Records created are in the system generated review file:") + "\n");
            mb.addPrintMessage(m_String.getString("Records created are in the system generated review file:"));
            if ((marker1 > 0) && (marker2 > marker1)) {
                buf.append("MDB_load for " + dcFileToUpdate.substring(marker1, marker2));
                mb.addPrintMessage("MDB_load for " + dcFileToUpdate.substring(marker1, marker2));
            } else {
                buf.append(" " + dcFileToUpdate);
                mb.addPrintMessage(" " + dcFileToUpdate);
            }
        }
        ta.setText(buf.toString());
        ta.setCaretPosition(0);
        mb.showDialog(this);
        disableButtonsAndOptions();
     }
    
    private void showProgressDialog() {
        progDialog = null;
        progDialog = new ProgressDialog(getTopLevelFrame(), m_String.getString("Parsing File and Creating Records"));
        progDialog.setIndeterminate(false);
    	progDialog.getProgressBar().setStringPainted(true);
        task = new ParseAndCreateTask();
        progDialog.setTask(task);
        progDialog.pack();

        // The session timeout is suspended for the load and restored afterwards.
        AppContext.getAppContext().getMainPanel().suspendTimeout( true );
        progDialog.getValue();
        // Only a run whose task was not interrupted gets its summary here. An interrupted run was
        // already summarised from importBatchMetaData.
        if ((task != null) && !task.isInterrupted()) {
           doCleanUp();
        }
        AppContext.getAppContext().getMainPanel().suspendTimeout( false );
    }
    
    /**
     * Called on the parser thread. The dialog is shown on the event thread through invokeAndWait,
     * so parsing waits for the answer. Button 0 ignores the element, 1 skips the record, and any
     * other result, including closing the dialog, stops the load. The checkbox is kept in a field
     * so startElement can read it after the answer.
     */
    private String promptUserUnknownElement(String element, int recnum) throws SAXException {
        if ((task != null) && task.isInterrupted()) {
            UserCancellationException e = new UserCancellationException("user cancelled", true);
            throw new SAXException(e);
        }
        final milmsgbox dlg = new milmsgbox(m_String.getString("Problem Parsing Record " + recnum), milmsgbox.PLAIN_DIALOG);
        
        response = new Integer(0);
        JPanel p = new JPanel(new stacklayout(5));
        JTextArea ta = new JTextArea();
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);  
        ta.setEditable(false);
        ta.setText (m_String.getString("The following element is invalid: <") + element + ">.");
        ta.setCaretPosition(0);
        JScrollPane sp = new JScrollPane(ta);
        JViewport vp = sp.getViewport();
        Dimension d = vp.getPreferredSize();
        d.height *= 4;
        vp.setPreferredSize(d);
        p.add(sp);    
        dlg.addObjElement (p);
        dlg.addOptButton (computil.getJButton ("&Ignore invalid elements, create record"));
        dlg.addOptButton (computil.getJButton ("&Skip record, save to file"));
        dlg.addOptButton (computil.getJButton ("Stop &loading records"));
        m_applyToAllRecsBtn = computil.getJCheckbox (
                m_String.getString(
                "Apply this choice to all records with any invalid elements"));
        m_applyToAllRecsBtn.setSelected(false);
        dlg.addObjElement(m_applyToAllRecsBtn);
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    response = (Integer) dlg.showDialog(progDialog);
                }
                });
            } catch (Exception e) {
                throw new SAXException( e );
            }
        } else {
            response = (Integer) dlg.showDialog(getParent());
        }
        if (response.intValue() == 0) {
            return "ignoreElements";
        } else if (response.intValue() == 1) {
            return "skipAndSave";
        } else {
            return "cancel"; 
        }
    }

    private void setBibRange(){
        RecordID[] range = RecordID.Utils.getValidRange (null, RecordType.BIB);
        if (range != null) {
        	m_MinID = range[0];
        } else {
        	m_MinID = new RecordID (RecordType.BIB, 0);
        }
        if (range != null) {
            m_MaxID = range[1];
        } else {
        	m_MaxID = new RecordID (RecordType.BIB, 0);
        }
     }
        
    /**
     * @return A non-null UpdateHandler for creating new records.
     */
    private UpdateHandler getUpdateHandler() {
    	if (updateHandler == null) {
    		updateHandler = new DublinBatchUpdateHandler(this);
    	}
    	return updateHandler;
    }

   /**
    * Writes UTF-8, truncating the file unless append is true. Returns false for a null file, or
    * for an I/O error after showing a message.
    */
   private boolean doWrite(String data, boolean append, File file) {
       if (file != null) {
           try {
               OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, append), "utf-8");
                writer.write(data);
                writer.flush();
                writer.close();
           } catch (IOException e) {
                milmsgbox dlg = new milmsgbox("Error");
                dlg.addMessage(m_String.getString("Could not export:"));
                dlg.addMessage(e.getMessage());
                dlg.showDialog(this);
                return false;
            }
       } else {
           return false;
       }
       return true;
    }
    
    /**
     * The first write truncates the log and starts it with the input path and an intro line; every
     * later write appends. When called from the parser thread, the intro is written on the event
     * thread.
     */
    private boolean saveIgnoredElement(StringBuffer buf) throws SAXException {
        if ((task != null) && task.isInterrupted()) {
            UserCancellationException e = new UserCancellationException("user cancelled", true);
            throw new SAXException(e);
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if ((m_bAddedIntroToIgnoreFile == false) && (ignoredElementLog != null)) {
                        StringBuffer intro = new StringBuffer();
                        intro.append(inFile.getAbsolutePath() + "\n\n");
                        intro.append(m_String.getString("The following elements were ignored when the above file was loaded:"));
                        doWrite(intro.toString() + "\n\n", false, ignoredElementLog);
                        m_bAddedIntroToIgnoreFile = true;
                    }
                }
                });
            } catch (Exception e) {
                throw new SAXException( e );
            }
        } else if ((m_bAddedIntroToIgnoreFile == false) && (ignoredElementLog != null)) {
            StringBuffer intro = new StringBuffer();
            String filename = inFile.getAbsolutePath();
            String intro_begin = m_String.getString("The following elements were ignored when the");
            String intro_end = m_String.getString("file was loaded.");
            intro.append(intro_begin + " " + inFile.getAbsolutePath() + " " + intro_end);
            doWrite(intro.toString() + "\n\n", false, ignoredElementLog);
            m_bAddedIntroToIgnoreFile = true;
        }
        doWrite(buf.toString(), true, ignoredElementLog);
        return true;
    }
    
    /**
     * The first write creates the skipped-records file with an RDF root that declares the prefixes
     * seen in the input. For example, a root "rdf:RDF" and an element prefix "dc" give xmlns:rdf
     * and xmlns:dc. If either prefix is still unknown, records are appended without a root. count
     * is false for the closing tag so that it is not counted as a skipped record.
     */
    private boolean saveProblemRecord(StringBuffer buf, final boolean count) throws SAXException {
        // write the records to the error file as well
        if ((task != null) && task.isInterrupted()) {
            UserCancellationException e = new UserCancellationException("user cancelled", true);
            throw new SAXException(e);
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if ((m_bAddedRootToOutFile == false) && (outFile != null) &&
                            (m_sQualifiedRoot != null) && (m_sQualifiedElement != null) ) {
                        StringBuffer newRoot = new StringBuffer();
                        newRoot.append(DublinBatchSaxHandler.XML_DECLARATION);
                        newRoot.append("<");
                        newRoot.append(m_sQualifiedRoot + " xmlns:");
                        // A root name of "rdf:RDF" yields the prefix "rdf".
                        newRoot.append(m_sQualifiedRoot.substring(0, m_sQualifiedRoot.indexOf(":")));
                        newRoot.append("=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" ");
                        newRoot.append("xmlns:" + m_sQualifiedElement);
                        newRoot.append("=\"http://purl.org/dc/elements/1.1/\"");
                        newRoot.append(">\n");
                        doWrite(newRoot.toString(), false, outFile);
                        m_bAddedRootToOutFile = true;
                    }
                }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((m_bAddedRootToOutFile == false) && (outFile != null) &&
                (m_sQualifiedRoot != null) && (m_sQualifiedElement != null) ) {
            StringBuffer newRoot = new StringBuffer();
            newRoot.append("<");
            newRoot.append(m_sQualifiedRoot + " xmlns:");
            newRoot.append(m_sQualifiedRoot.substring(0, m_sQualifiedRoot.indexOf(":")));
            newRoot.append("=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" ");
            newRoot.append("xmlns:" + m_sQualifiedElement);
            newRoot.append("=\"http://purl.org/dc/elements/1.1/\" ");
            newRoot.append( ">\n");
            doWrite(newRoot.toString(), false, outFile);
            m_bAddedRootToOutFile = true;
        }
        
        doWrite(buf.toString(), true, outFile);
        if (count) {
            logRecordSkipped();
        }
        return true;
    }
    
    /**
     * Called from both endDocument and doCleanUp; the flag makes the second call return at once.
     * The file is marked closed even when saveProblemRecord throws, so no second attempt is made.
     */
    private boolean closeRootTagInErrorFile() {
        if (m_bErrorFileRootNodeIsClosed) {
            return true;
        }
        if ((outFile != null) && outFile.exists() && 
                (m_sQualifiedRoot != null)) { // MDB started parsing
            StringBuffer endRoot = new StringBuffer();
            endRoot.append("</");
            endRoot.append(m_sQualifiedRoot);
            endRoot.append (">");
            try {
                saveProblemRecord (endRoot, false);
            } catch (SAXException e) {
                
            }
            m_bErrorFileRootNodeIsClosed = true;
            return true;
        }
        return false;
    }
    
    /**
     * Returns null on cancel. While the XML filter is selected, ".xml" is added to names that lack
     * it. An existing file is used only after the overwrite is confirmed and the file is writable;
     * otherwise the chooser reopens.
     */
    private File chooseOutputFile(boolean ignoreElementFile) throws SAXException {
        if ((task != null) && task.isInterrupted()) {
            UserCancellationException e = new UserCancellationException("user cancelled", true);
            throw new SAXException(e);
        }
        JFileChooser chooser = new SierraJFileChooser();
        chooser.setAcceptAllFileFilterUsed(true);
        
        FileFilter xmlFilter = getXMLFilter();
        if (xmlFilter != null) {
            chooser.addChoosableFileFilter(xmlFilter);
        }
        chooser.setMultiSelectionEnabled( false );
        if (ignoreElementFile) {
            chooser.setDialogTitle( m_String.getString( "Choose File To Save Ignored Elements" ));
        } else {
            chooser.setDialogTitle( m_String.getString( "Choose File To Save Skipped Records" ));
        }
        File file = null;

        while (true) {
            int result = chooser.showSaveDialog(this);
            if (result == JFileChooser.APPROVE_OPTION) {
                file = chooser.getSelectedFile();
                LAST_DIR = file.getParentFile();
                if (xmlFilter != null && chooser.getFileFilter() == xmlFilter) {
                    if (!file.getName().endsWith(".xml")) {
                        file = new File(file.getParent(), file.getName() + ".xml");
                    }
                }
                if (file.exists()) {
                    milmsgbox dlg = new milmsgbox("Overwrite file?", milmsgbox.YESORNO_DIALOG);
                    dlg.addMessage(m_String.getString("File exists."));
                    dlg.addMessage(m_String.getString("Overwrite file?"));
                    Integer response = (Integer) dlg.showDialog(this);
                    
                    if (response.intValue() == 0) {
                        if (file.canWrite()) {
                            break;
                        }
                        dlg = new milmsgbox(m_String.getString("Error"));
                        dlg.addMessage(m_String.getString(m_String.getString("Cannot write file.")));
                        dlg.addMessage(m_String.getString(m_String.getString("Please choose another file.")));
                        dlg.showDialog(this);
                    }
                } else {
                    break;
                }
            } else {
                return null;
            }
        }

        if (file == null) {
            return null;
        }
        
        return file;
    }
   
    /**
     * Returns false on any failure, which makes endElement end the parse. The steps are: metadata
     * from the record fragment, a new record from the chosen template, the metadata saved into it,
     * the record created, then logged, listed and released.
     */
    private boolean createNewRecord(DublinBatchSaxHandler handler, 
                                                StringBuffer buf, StringBuffer ignoredBuff) throws SAXException {
        if ((task != null) && task.isInterrupted()) {
            UserCancellationException e = new UserCancellationException("user cancelled", true);
            throw new SAXException(e);
        }
        
        if (!createMetaData(buf)) {
           return false;
        }
        
        if (m_RecordManager == null) {
           m_RecordManager = (DublinBatchRecordManager)DublinBatchRecordManager.getInstance();
        }
        // Watermark checking is switched on once per batch, with the first record.
        if (m_bWaterMarkingSet == false) {
           m_RecordManager.setCheckWatermark (true);
           m_bWaterMarkingSet = true;
        }

        if (im_sTemplate != null) {
           WorkRec.Parent newRec = (WorkRec.Parent)RecordManager.Utils.openFromTemplate(
               m_RecordManager,
               this,
               RecordType.BIB,
               im_sTemplate);
            if (newRec == null) {
                System.out.println("Couldn't create bib from " + im_sTemplate + " template.");
                return false;
            }
            
            if (metaData != null && newRec != null) {
                metaData.save();
                MetaData.addMetaData(newRec, metaData);
                save(newRec);
            }    
            int create_result = RecordUtils.createRecord(newRec, getUpdateHandler());
            if (create_result != 0) {
				System.out.println("Couldn't create record " + newRec);
				return false;
            }
            System.out.println("Successfully created new record " + newRec.getRecordID().getName());
            logRecordCreation(newRec);
            // ignoredBuff is non-null only when at least one element of this record was ignored,
            // so the ignored count rises once per record, not once per element.
            if (ignoredBuff != null) {
                StringBuffer temp = new StringBuffer();
                temp.append ("Record " + newRec.getRecordID().getName() + ":" + "\n");
                temp.append (ignoredBuff.toString() + "\n");
                saveIgnoredElement (temp);
                logRecordIgnored();
            }
            
            Vector rowInfo = new Vector();
            System.out.println("m_TableModel is " + m_TableModel); 
            // Entry numbers run from 1 in the order records are created.
            String entryNum = String.valueOf(m_TableModel.getRowCount()+1);
            rowInfo.add(entryNum);
            
            // get the value of the first 't' field
            String recTitle = "";
            // The first 't' and 'p' fields fill the Title and Publisher/Date columns.
            VarField varFld = FieldUtils.getVarField(newRec, 't');
            if (varFld != null) {
                recTitle = flddisp.clean(varFld);
            }
            if (recTitle != null) {
                rowInfo.add(recTitle);
            }
            
            // get publisher/date
            String imprint = "";
            varFld = FieldUtils.getVarField(newRec, 'p');
            if (varFld != null) {
                imprint = flddisp.clean(varFld);
            }
            if (imprint != null) {
                rowInfo.add(imprint);
            }              
            rowInfo.add (newRec.getRecordID().getName());
            addRow(rowInfo);
            newRec.getData().setProperty("write_status", "");
            // Each created record is unloaded and closed before the next one is built.
            newRec.unload(RecordBusyState.LEAVEBUSY_CLEAR);
            newRec.close();
            newRec = null;
            statusbar.getStatusBar( this ).setResultsTray( m_iRecordsCreated + " " + m_String.getString("Records Created"));
            // A negative mdb_load_wait counts as 0. At the default of 500 ms, 1000 records add at
            // least 500 seconds to a load.
            m_lSleepAfterRecordCreation = (m_lSleepAfterRecordCreation < 0) ? 0 : m_lSleepAfterRecordCreation;
            try {
                Thread.sleep(m_lSleepAfterRecordCreation);
            }
            catch (Exception e){
                // can't sleep
            }
        } else {
           System.out.println("No template selected");
           return false;
        }
        
        return true;
    }

   private void logRecordCreation(WorkRec.Parent newRec) {
      if (m_RecordsCreated == null) {
         m_RecordsCreated = new Vector();
      }
      m_iRecordsCreated ++;
      m_RecordsCreated.add(newRec.getRecordID().getName());
      updateErrorLogAndSpecialReviewFile(false);
   }
   
   private void logRecordIgnored() {
      m_iRecordsIgnored ++; // an element was ignored in a record
   }
   
   private void logRecordSkipped() {
      m_iRecordsSkipped ++; // a record was skipped 
   }
    
    /**
     * metaData is cleared first so that a failed parse never leaves the previous record's metadata
     * for save(). A null buffer returns false with no message; parse errors show a dialog naming
     * the input file and return false.
     */
    private boolean createMetaData(StringBuffer buf) {
        if (buf == null) {
            return false;
        }

        StringReader reader = new StringReader(buf.toString());
        InputSource is = new InputSource(reader);
        
        metaData = null;
        try {
            metaData = MetaData.importMetaData(is, "DC", dcKit);
            return true;
        }  catch (MetaData.ParseException e) {
            milmsgbox dlg = new milmsgbox("Import Error");
            dlg.addMessage(m_String.format("Could not import %0", inFile.getName()));
            Throwable cause = e.getCause();
            if (cause != null) {
                dlg.addMessage(m_String.format("%0 caused by:", e.getMessage()));
                dlg.addMessage(cause.getMessage());
            } else {
                dlg.addMessage(e.getMessage());
            }
            dlg.showDialog(this);
            e.printStackTrace(System.out);
        }  catch (XMLEditorModel.CreateException e) {
            milmsgbox dlg = new milmsgbox("Import Error");
            dlg.addMessage(m_String.format("Could not import %0", inFile.getName()));
            Throwable cause = e.getCause();
            if (cause != null) {
                 dlg.addMessage(m_String.format("%0 caused by:", e.getMessage()));
                dlg.addMessage(cause.getMessage());
            } else {
                dlg.addMessage(e.getMessage());
            }
            dlg.showDialog(this);
            e.printStackTrace(System.out);
        } 
        return false;
    }
    
    public boolean hasAuthorization() {
        return user.getCurrentUser().hasAuthorization( 635 );
    }
    
    public void setAuthorization() 
    {
        setEnabled(hasAuthorization());
    }
	
    /**
     * Load Records and Save stay disabled whatever bEnabled is, and come back only through
     * updatePanel once both a file and a template are chosen. The null checks allow a call before
     * setupActions.
     */
    public void setEnabled( boolean bEnabled )
	{
		super.setEnabled( bEnabled );
		m_importButton.setEnabled(bEnabled);
		m_templateButton.setEnabled(bEnabled);
		m_startButton.setEnabled(false);
        if( m_importFileActn != null )
            m_importFileActn.setEnabled( bEnabled );
        if( m_chooseTemplateActn != null )
            m_chooseTemplateActn.setEnabled( bEnabled );
        if( m_saveBatchActn != null )
            m_saveBatchActn.setEnabled( false );
        if( m_closeBatchActn != null )
            m_closeBatchActn.setEnabled( false );
    }
	
    /**
     * Each action is created only once. removeActions nulls them, so a later call builds them
     * again.
     */
    public void setupActions( iiiactionmanager actionMgr )
    {
        if( m_importFileActn == null )
        {
            m_importFileActn = new iiiaction( "ImportMetaData", "&Choose File", "Choose File", "Choose File", "download.png" )
            {
            	public void actionPerformed( ActionEvent e )
            	{
            	    // Unlike the Choose File button, nothing is cleared here when no file is
            	    // returned.
            	    inFile = chooseFile();
            	    if (inFile != null) {
            	        updateFileInfo();
            	    }
            	}
            };
            actionMgr.add( iiiactionmanager.FILE_MENU, m_importFileActn, false );
            m_importFileActn.setEnabled( hasAuthorization( ));
        }
        
        if( m_chooseTemplateActn == null )
        {
            m_chooseTemplateActn = new iiiaction( "PromptInTemplate", "Choose &Template", "Template",
            "Choose a Template", IconProxy.getProxy("templateprompt.gif") )
            {
            	public void actionPerformed( ActionEvent e )
            	{
                    chooseTemplate();
            	}
            };
            actionMgr.add( iiiactionmanager.FILE_MENU, m_chooseTemplateActn, false );
            m_chooseTemplateActn.setEnabled( hasAuthorization( ));
        }

        if( m_saveBatchActn == null )
        {
            m_saveBatchActn = new iiiaction( "Save", "Load Record&s", "Load Records", "Load Records", "save_changes.png" )
            {
            	public void actionPerformed( ActionEvent e )
            	{
            	    showProgressDialog();
            	}
            };
            actionMgr.add( iiiactionmanager.FILE_MENU, m_saveBatchActn, false );
            m_saveBatchActn.setEnabled( false );
        }
        
        if( m_closeBatchActn == null )
        {
            m_closeBatchActn = new iiiaction( "CloseWindow", "&Close", "Close", "Close", "close_file.png" )
            {
            	public void actionPerformed( ActionEvent e )
            	{
            	    clearParameters();
            	}
            };
            actionMgr.add( iiiactionmanager.FILE_MENU, m_closeBatchActn, true );
            m_closeBatchActn.setEnabled( false );
        }
    }

    public void removeActions( iiiactionmanager actionMgr )
	{
        if( m_saveBatchActn != null )
        {
            actionMgr.remove( m_saveBatchActn, true );
            m_saveBatchActn = null;
        }
        if( m_importFileActn != null )
        {
            actionMgr.remove( m_importFileActn, true );
            m_importFileActn = null;
        }
        if( m_chooseTemplateActn != null )
        {
            actionMgr.remove( m_chooseTemplateActn, true );
            m_chooseTemplateActn = null;
        }
        if( m_closeBatchActn != null )
        {
            actionMgr.remove( m_closeBatchActn, true );
            m_closeBatchActn = null;
        }
	}
    
    /**
     * Runs in one of two modes. With review true it only counts record markers and notes the root
     * name. With review false it rebuilds each record as a standalone RDF document, creates a
     * record from it, and prompts on elements outside the allowed set.
     */
    private class DublinBatchSaxHandler extends DefaultHandler {
        private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        private static final String XML_ROOT = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n";
        private static final String RDF_NAME = "RDF";
        private static final String DEC_NAME = "Description";
        private String recordMarker;
        private String[] validDCElements;
        private String rootNameSpace;
        private String elemNameSpace;
        private String processUnknown;
        /**
         * Accepted content of the current record, ready for MetaData.
         */
        private StringBuffer buf;
        /**
         * Every tag and text of the current record as read, used if the record is skipped.
         */
        private StringBuffer m_invalidRecBuf;
        /**
         * Ignored elements of the current record with their line numbers; created only when the
         * first one is met.
         */
        private StringBuffer m_ignoredRecBuf;
        private boolean m_bStartNewRecord;
        private boolean m_bEndNewRecord;
        private boolean m_bAppendChars;
        private boolean m_bAddToBuf;
        private boolean m_bIgnoreElement;
        private boolean m_bSaveRecToPC;
        private boolean m_bIgnoreAllElements;
        private boolean m_bSkipAllElements;
        private boolean m_CheckWellFormedness;
        private Locator m_locator;
        private int m_iTotalNumberRecs; // number of record marker tags seen in file
        private int m_iTotalRecsProcessed = 0; // number of records actually imported
        private String errorLine;
        private int m_startRecNum = 1;

        /**
         * review true selects counting mode.
         */
        private DublinBatchSaxHandler(boolean review) {
            m_CheckWellFormedness = review;
        }

        public void setRecordMarker(String recordMarker) {
            if (recordMarker != null) {
                this.recordMarker = recordMarker;
            }
        }

        /**
         * An empty array keeps the earlier list, which stays null until first set.
         */
        public void setChildren(String[] array) { 
            if (array.length > 0) {
                validDCElements = array;
            }
        }
        
        public void setRootNameSpace(String name) {
            rootNameSpace = name;
        }
        
        public void setElemNameSpace(String name) {
            elemNameSpace = name;
        }
        
        public int getNumberOfRecs() {
            return m_iTotalNumberRecs;
        }

        public int getNumberOfRecsProcessed() {
            return m_iTotalRecsProcessed;
        }
        
        /**
         * An exact, case-sensitive comparison against the unprefixed allowed names.
         */
        public boolean isValidDCElement(String element) {
            for (int i = 0; i < validDCElements.length; i++) {
                if (validDCElements[i].compareTo(element) == 0) {
                    return true;
                }
            }
            return false;
        }
        
        // non default method to access start rec number
        public int getStartRecNum() {
           return m_startRecNum;
        }
        
        // non default method to change start rec number during import
        public void setStartRecNum(int startRecNum) {
            // Anything below 2 means start at the first record.
            if ( startRecNum > 1) {
                m_startRecNum = startRecNum;
            } else {
                m_startRecNum = 1;
            }
        }
          
        public void setDocumentLocator(Locator locator)  {
            m_locator = locator;
        }

        /**
         * Every external entity, an external DTD included, resolves to empty input, so nothing
         * outside the file is read in either pass.
         */
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }

        public void startDocument() throws SAXException  {
            
        }

        /**
         * Writes the closing root tag into the skipped-records file if one was opened.
         */
        public void endDocument() throws SAXException {
            if (outFile != null) {
               closeRootTagInErrorFile();
            }
        }

        public void ignorableWhitespace (char ch[], int start, int length) throws SAXException
        {
        
        }
        
        /**
         * Text goes into buf only inside an accepted element, always into the whole-record copy,
         * and into the ignored list while the current element is ignored. All of it is escaped.
         */
        public void characters(char[] ch, int start, int length) throws SAXException{
            if ((buf != null) && m_bAppendChars) {
                StringBuffer temp = new StringBuffer();
                temp.append(ch, start, length);
                String newChars = XMLUtils.quoteSpecialCharacters(temp.toString());
                buf.append(newChars);
            }
            if (m_invalidRecBuf != null) {
            	StringBuffer temp = new StringBuffer();
            	temp.append(ch, start, length);
            	String newChars = XMLUtils.quoteSpecialCharacters(temp.toString());
                m_invalidRecBuf.append(newChars);
            }
            if (m_bIgnoreElement && (m_ignoredRecBuf != null)) {
               	StringBuffer temp = new StringBuffer();
            	temp.append(ch, start, length);
            	String newChars = XMLUtils.quoteSpecialCharacters(temp.toString());
                m_ignoredRecBuf.append(newChars);
            }
        }

        public void startElement(String uri, String localName, String qName,
                Attributes attrs) throws SAXException {
        	// Per-element state is reset before anything else, so each unknown element is judged
        	// afresh.
        	m_bAppendChars = false;
        	m_bAddToBuf = false;
        	errorLine = null;
        	processUnknown = null;
        	m_bIgnoreElement = false;
        	if ((task != null) && task.isInterrupted()) {
                UserCancellationException e = new UserCancellationException("user cancelled", true);
                throw new SAXException(e);
        	}
        	// The root and record-marker checks come before the start-record test, so
        	// m_sQualifiedRoot and the record count are kept up to date even for records before
        	// the start.
        	if (( "http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals (uri) ))  
        	{
        		if ( localName.equals( RDF_NAME ))
        		{
        			m_sQualifiedRoot = qName; // e.g., "<prefix>:RDF" if xmlns:<prefix>="http://www.w3.org/1999/02/22-rdf-syntax-ns#"
        			return;
        		} else if (localName.equals(recordMarker)) {
        			// Counted in both passes. In the counting pass this total becomes m_iRecCount.
        			m_iTotalNumberRecs++;
        			if (m_CheckWellFormedness) {
        				return;
        			}
        			// In the creating pass this counts every record marker reached, including
        			// those before the start record. A run that reaches the end therefore finishes
        			// with it equal to m_iRecCount.
        			m_iTotalRecsProcessed++;
        			m_bStartNewRecord = true; 
        			m_bAddToBuf = true;
        			m_bIgnoreElement = false;
        			m_bSaveRecToPC = false;
        			buf = new StringBuffer();
        			m_invalidRecBuf = new StringBuffer();
        		}
        	}
            
            // Records numbered below the chosen start are passed over entirely: no buffering, no
            // prompts, no record creation. With a start of 3, records 1 and 2 produce nothing. In
            // the counting pass every element returns here once the root and marker checks are
            // done.
            if (( m_CheckWellFormedness ) || ( m_startRecNum > m_iTotalNumberRecs))
            {
            	return;
            }

            if (("http://purl.org/dc/elements/1.1/".equals (uri)) ||
            		("http://purl.org/dc/terms/".equals (uri)) ||
            		("http://www.taltalix.com/metadata/dc/terms/".equals (uri))) {
            	// The element prefix comes from the first element in one of the accepted
            	// namespaces and is reused for the skipped-records root.
            	if (m_sQualifiedElement == null) {
            		m_sQualifiedElement = qName.substring(0, qName.indexOf(":"));
            	}
            	if (isValidDCElement(localName)) {
            		m_bAddToBuf = true; 
            		m_bAppendChars = true;
            	}
            }
            
            // An element counts as unknown only when it was not accepted into buf, its record is
            // not already being skipped and the element is not already ignored. The record marker
            // sets m_bAddToBuf, so it never prompts. Once a record is marked for skipping, no
            // further prompts come up for the rest of that record.
            if (!m_bAddToBuf && !m_bSaveRecToPC && !m_bIgnoreElement) {
            	if (m_bIgnoreAllElements) {
            		processUnknown = "ignoreElements";
            	} else if (m_bSkipAllElements) {
            		processUnknown = "skipAndSave";
            	} else {
                    processUnknown = promptUserUnknownElement(qName, m_iTotalNumberRecs);
            	}
               
                // This repeats until the choice can be carried out. "ignoreElements" needs the
                // ignored-element log and "skipAndSave" needs the skipped-records file. Cancelling
                // either file chooser puts the prompt up again. "cancel" ends the parse with a
                // UserCancellationException whose interrupted flag is false.
                while (true) {
                    if (processUnknown.equals("ignoreElements")) {
                        if (ignoredElementLog == null) {
                            ignoredElementLog = chooseOutputFile(true);
                            if (ignoredElementLog == null) {
                                processUnknown = promptUserUnknownElement(qName, m_iTotalNumberRecs);
                            }
                            continue;
                        } else {
                        	m_bIgnoreElement = true;
                            errorLine = String.valueOf(m_locator.getLineNumber());
                            // The checkbox belongs to the latest prompt. Once an apply-all flag is
                            // set, it answers every later unknown element without a prompt for the
                            // rest of this parse.
                            if (m_applyToAllRecsBtn.isSelected() ) {
                                 m_bIgnoreAllElements = true;
                            }
                            break;
                        }
                    } else if (processUnknown.equals("skipAndSave")) {
                        if (outFile == null) {
                            outFile = chooseOutputFile(false);
                            if (outFile == null) {
                                processUnknown = promptUserUnknownElement(qName, m_iTotalNumberRecs);
                            } 
                            continue;
                        } else {
                            m_bSaveRecToPC = true;
                            if (m_applyToAllRecsBtn.isSelected()) {
                                m_bSkipAllElements = true;
                            }
                            break;
                        }
                    } else if (processUnknown.equals("cancel")){
                        UserCancellationException e = new UserCancellationException("user cancelled", false);
                        throw new SAXException(e);
                    }
                }
            }

            // Each record is handed to MetaData on its own, so its buffer begins as a whole
            // document: the XML declaration, then a fixed RDF root that declares the rdf and dc
            // prefixes.
            if (m_bStartNewRecord) {
                buf.append(XML_DECLARATION);
                buf.append(XML_ROOT);
            }
            
            if (m_bAddToBuf) {
                buf.append("<");
                // The record marker is written with the editor kit's RDF prefix, and endElement
                // does the same, so the start and end tags match whatever prefix the input used.
                // Every other element keeps the qName from the input.
                if (m_bStartNewRecord) {
                    buf.append(rootNameSpace + ":" + localName);
                    m_bStartNewRecord = false;
                } else {
                    buf.append(qName);
                }
                
                // A namespace-aware SAX parser with default features does not report xmlns
                // declarations as attributes, so only ordinary attributes are copied. Their values
                // are escaped.
                int length = attrs.getLength();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        String name = attrs.getQName(i);
                        String value = attrs.getValue(i);
                        if (name != null && value != null) {
                            buf.append(" " + name + "=\"" +
                                    XMLUtils.quoteSpecialCharacters(value) +
                                "\"");
                        }
                    }   
                } 

                buf.append(">");
                if (localName.compareTo(recordMarker) == 0) {
                    buf.append("\n");
                }
            }
            if (m_invalidRecBuf != null) {
            	m_invalidRecBuf.append("<");
                m_invalidRecBuf.append(qName);
                m_invalidRecBuf.append(">");
            }
                
            if (m_bIgnoreElement) {
                if (m_ignoredRecBuf == null) {
                   m_ignoredRecBuf = new StringBuffer();
                }
                // Entries read like "Line: 12 Record: 3 -  <x:y>".
                m_ignoredRecBuf.append(m_String.getString("Line: " + errorLine + " Record: " + m_iTotalNumberRecs + " - "));
                m_ignoredRecBuf.append(" <");
                m_ignoredRecBuf.append(qName);
                m_ignoredRecBuf.append(">");
            }
        }

        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            m_bAddToBuf = false;
            m_bEndNewRecord = false;
                       
            // Same cut-off as startElement, so records before the start record leave no end tags
            // in any buffer.
            if (( m_CheckWellFormedness ) || ( m_startRecNum > m_iTotalNumberRecs))
            {
            	return;
            }
                     
            if (( "http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals (uri) )) {            
            	if (localName.equals(RDF_NAME)) {   
            		return;
            	} else if (localName.equals(recordMarker)) {
            		m_bEndNewRecord = true; 
            		m_bAddToBuf = true;
            	}
            }
            
            if (("http://purl.org/dc/elements/1.1/".equals(uri)) ||
            		("http://purl.org/dc/terms/".equals (uri)) ||
            		("http://www.taltalix.com/metadata/dc/terms/".equals (uri))) {
            	if (isValidDCElement(localName)) {
            		m_bAddToBuf = true;
            	}
            }
            
            if (m_bAddToBuf) {
                buf.append("</");
                if (m_bEndNewRecord) {  // to match with startNewRecord
                    buf.append(rootNameSpace + ":" + localName);
                } else {
                    buf.append(qName);
                }
                buf.append(">\n");
            }
            if (m_invalidRecBuf != null) {
            	m_invalidRecBuf.append("</");
            	m_invalidRecBuf.append(qName);
            	m_invalidRecBuf.append (">");
            }
            
            if (m_bIgnoreElement && (m_invalidRecBuf != null)) {
            	m_ignoredRecBuf.append("</");
            	m_ignoredRecBuf.append (qName);
            	m_ignoredRecBuf.append (">\n");
            	m_bIgnoreElement = false;
            }

            // Runs once for each record at or after the start record. Progress advances for
            // created and skipped records alike: with 10 records and a start of 3, the bar ends at
            // 8 of 10.
            if (m_bEndNewRecord) { // Add the "RDF" end tag to the record
            	task.incrementValue( 1 );
                if (!m_bSaveRecToPC) {
                    buf.append("</");
                    buf.append(rootNameSpace + ":" + RDF_NAME);
                    buf.append(">\n");

                    // A failed creation ends the whole parse through RecordCreationException.
                    // importBatchMetaData then leaves only Close enabled.
                    if (!createNewRecord(this, buf, m_ignoredRecBuf)) {
                        RecordCreationException e = new RecordCreationException("Cannot create record");
                        throw new SAXException(e);
                    }
                } else if (m_invalidRecBuf != null) {
               		// A skipped record is written as it was read, every start and end tag with its
               		// text but without attributes, and it adds one to the skipped total.
               		saveProblemRecord(m_invalidRecBuf.append("\n"), true);
                }
                // Clearing the buffers keeps characters() from collecting text that lies between
                // records.
                buf = null;
                m_invalidRecBuf = null;
                m_ignoredRecBuf = null;
            }
        }
    }
    
    /**
     * interrupted is true when this is raised because the task was interrupted, and false when the
     * user chose to stop in the invalid-element prompt. importBatchMetaData runs the cleanup only
     * for the first kind.
     */
    public class UserCancellationException extends SAXException {
        private boolean interrupted;
        
       public UserCancellationException(String s, boolean interrupted) {
           super (s);
           this.interrupted = interrupted;
       }
       
       public boolean getInterrupted() {
           return interrupted;
       }
    }

    /**
     * Raised when a record cannot be built or created; it ends the load.
     */
    public class RecordCreationException extends SAXException {
       public RecordCreationException(String s) {
           super (s);
       }
   }
    
    private class ParseAndCreateTask extends ProgressDialog.Task
    {
       public ParseAndCreateTask( )
       { }
       
       public Component getComponent( )
       {
           return computil.getJLabel( "Parsing File and Creating Records" );
       }
       
       /**
        * The count from the counting pass. The creating pass adds 1 for each record at or after
        * the start.
        */
       public int getMaximumValue( )
       {
           return m_iRecCount;
       }
       
       public void doTask( )
       {
    	   importBatchMetaData( );
       }
       
       /**
        * Sets the flag that is polled at every element start and before each prompt, output-file
        * chooser, file write and record creation. A record already being created finishes first.
        */
       public synchronized void interrupt( )
       {
           interrupted = true;
       }
    }
    
    private class DublinBatchUpdateHandler extends RecordUtils.DefaultUpdateHandler {
        
        public DublinBatchUpdateHandler(Component parent) {
            super(parent);
        }
        
        /**
         * Only BIBTEMP_FULL and BIBTEMP_HILO failures offer Try again, and the method returns true
         * only when that button, option 0, is pressed. Other failures show the message and return
         * false. The dialog runs on the event thread while the calling thread waits.
         */
        protected boolean showFailure(UpdateHandler.Failure failure, String message) {
            UpdateHandler.Failure.Type type = failure.getType();
            final boolean retry = type == UpdateHandler.Failure.BIBTEMP_FULL || type == UpdateHandler.Failure.BIBTEMP_HILO;
     
            bibtempFullDialog = new milmsgbox("Error", retry ? 5 : 0);
            
            WorkRec rec = failure.getRecord();
            bibtempFullDialog.addMessage(milstring.getInstance().format(message, rec.getRecordID()));
            if (failure.getMessage() != null) {
                bibtempFullDialog.addMessage(failure.getMessage());
            }
            
            if (retry) {
                bibtempFullDialog.addOptButton("&Try again");
                bibtempFullDialog.addOptButton("&Cancel");
            }
            
            if (!SwingUtilities.isEventDispatchThread()) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        failureResponse = (Integer) bibtempFullDialog.showDialog(DublinBatchUpdateHandler.this.getParent());
                    }
                    });
                } catch (Exception e) { }
            } else {
                failureResponse = (Integer) bibtempFullDialog.showDialog(getParent());
            }
            return retry && failureResponse.intValue() == 0;
        }
    }
}
