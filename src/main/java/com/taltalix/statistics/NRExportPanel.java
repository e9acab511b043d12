/*
 * Builds a Swing panel of export buttons for an AbstractExportModel and runs the export the user
 * picks. Detail exports ask MilNRProtocol for a statistics file on a background thread while a
 * progress dialog is shown. The other export types take delimited rows from the model and write
 * them to a file the user chooses, to a temp file kept for a web-skin download, or to a temp file
 * that an operating-system helper application then opens. The save and Excel paths end by clicking
 * the parent's cancel button, so setCancelButton must be called before any of those buttons is
 * pressed. The resulting path is kept in m_sFilePath, and the download callbacks pass the last
 * extension, delimiter and temp file to an SWDownloadHandler.
 */
package com.taltalix.statistics;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.DancingBearDialog;
import com.taltalix.MilNRProtocol;
import com.taltalix.SierraImage;
import com.taltalix.SierraJFileChooser;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.sierraweb.ui.SWDownloadHandler;
import com.taltalix.transferfiles.PCDownload;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Export AbstractExportModel information to a file and optionally spawn a helper application
 * to open the file.
 *
 */

public final class NRExportPanel extends iiipanel
{
    /** JButton for 'Open in Excel'. */
	private transient JButton m_jButtonOpenExcel;

    /** JButton for 'Open in Word'. */
	private transient JButton m_jButtonOpenWord;

	/**
	 * Cancel button of the enclosing container, clicked to close the panel after an export. It
	 * stays null until setCancelButton is called, and the export paths dereference it.
	 */
	private transient JButton m_jButtonCancelParent;

    /**
     * Progress dialog for getFile. The worker thread reads it through getDancingBear, and it is
     * set to null once showDialog returns.
     */
    private transient DancingBearDialog m_DancingBear;

    /**
     * Only the detail constructor sets start, end and location. The other constructor leaves them
     * null, and getFile passes them to MilNRProtocol.
     */
    private transient String m_sStart;
    private transient String m_sEnd;
    private transient String m_sLocation;
    /**
     * Result path. writeAnExportFile sets it only on success, and getFile's worker sets it when
     * the protocol returns two elements.
     */
    private transient String m_sFilePath;
    /**
     * Last extension and delimiter chosen, read by getFile's worker and by downloadStarted.
     */
    private transient String m_Ext;
    private transient String m_Delimiter;

    /**
     * NREXP_DETAIL routes exports through getFile and the server. The other two types use the
     * model's delimited output, and NREXP_JTITLE also picks the "JTitle-" file name prefix where
     * the others use "BandL".
     */
    public enum EXPORT_TYPE
    {
    NREXP_DETAIL, NREXP_B_AND_L, NREXP_JTITLE
    } ;

    private final transient AbstractExportModel m_aem;
    private final transient EXPORT_TYPE m_eExportType;

    /**
     * Translator for the user-visible constants below, which are resolved once at class load.
     */
    private static final milstring m_String       = milstring.getInstance();

    private static final String AR_STATS_CREATE   = "AR Statistics: Create stat file";
    private static final String COMMA             = "Comma";
    private static final String CREATING_STATS_FILE = m_String.getString("Creating statistics file");
    /**
     * Untranslated keys such as CSV_FILE, TABBED_FILE, EXCEL and WORD are the names passed to
     * isOutputMethodSupported.
     */
    private static final String CSV_FILE          = "CSVFile";
    private static final String EXCEL             = "Excel";
    private static final String EXPORT            = m_String.getString("Export");
    private static final String EXPORT_TO_COMMA_SEPERATED_FILE = "Export to comma separated values file";
    private static final String EXPORT_TO_EXCEL   = "Export to Excel";
    private static final String EXPORT_TO_TAB_SEPERATED_FILE =  "Export to tab separated values file";
    private static final String IN_PROGRESS       = m_String.getString("In progress");
    private static final String OPEN              = "open";
    private static final String OPEN_IN           = m_String.getString("Open in");
    private static final String OS_LINUX          = "Linux";
    private static final String OS_MAC            = "Mac OS";
    private static final String OS_NAME           = "os.name";
    private static final String OS_WIN95          = "Windows95";
    private static final String OS_WIN98          = "Windows 98";
    private static final String OS_WINME          = "Windows ME";
    private static final String EXPORT_FILE       = m_String.getString("Export File");
    private static final String PRINT_FILE        = m_String.getString("PrintFile");
    private static final String PRINT_TO_FILE     = m_String.getString("Print to a file");
    private static final String SAVE_AS_CSV       = m_String.getString("Save as comma separated values (csv) text");
    private static final String SAVE_AS_TABBED    = m_String.getString("Save as tabbed text");
    private static final String SELECT_FILE       = m_String.getString("Enter or select the export output file");
    /**
     * Format templates whose %s receives the command line for the log message.
     */
    private static final String STATS_EXPORT      = m_String.getString("Statistics Export: %s");
    private static final String STATS_EXPORT_MAC  = m_String.getString("Statistics Export (Mac): %s");
    private static final String TAB               = "Tab";
    private static final String TABBED_FILE       = "TabbedFile";
    private static final String UNABLE_TO_EXPORT  = m_String.getString("Unable to write selected file, export did not occur!");
    private static final String UNABLE_TO_OPEN    = m_String.getString("The Operating System was unable to open %s");
    private static final String UNABLE_TO_OPEN_FILE = m_String.getString("Unable to open selected file, export did not occur!");
    private static final String UTF8              = "utf-8";
    private static final String WORD              = "Word";

    /**
     * Read once at class load. pack lowercases it before matching, while getCommandLine and
     * execCommand match it case-sensitively.
     */
    private static final String m_sOSName         = System.getProperty(OS_NAME);

    // Controls for web skin
    private File exportFileToDownload;
    /**
     * Temp file from the last web-skin export, passed on to the download handler in
     * downloadStarted.
     */
    private JLabel exportFileMsg;
    private JButton exportFileButton;

    /**
     * Detail export constructor; the query range and location are stored for getFile.
     */
    public NRExportPanel(AbstractExportModel aem, String sLocation, String sStart, String sEnd, int nCurrentDownloadableEntries)
    {
        m_sLocation = sLocation;
        m_sStart = sStart;
        m_sEnd = sEnd;
        m_aem = aem;
        m_eExportType = EXPORT_TYPE.NREXP_DETAIL;
        pack(nCurrentDownloadableEntries);
    }

    /**
     * Constructor for non-detail exports with no start, end or location.
     */
    public NRExportPanel(AbstractExportModel aem, int nCurrentDownloadableEntries, EXPORT_TYPE eExportType)
    {
        m_eExportType = eExportType;
        m_aem = aem;
        pack(nCurrentDownloadableEntries);
    }

    /**
     * Must be called before any export button is used, because the export paths call doClick on
     * this button.
     */
    public void setCancelButton(JButton jButtonCancel)
    {
        m_jButtonCancelParent = jButtonCancel;
    }

    /**
     * Creates the buttons and adds only those the model supports, each in a fixed grid row from 0
     * to 4. The Excel and Word buttons are created only when the lowercased OS name contains
     * "windows", "nt", "mac os" or "linux". For example, "Linux" becomes "linux" and matches. On a
     * non-matching name both stay null and are never added.
     */
    private void pack(int nCurrentDownloadableEntries)
    {
        boolean bWindows = false;
        String sOsName = m_sOSName.toLowerCase();
        if (sOsName.indexOf("windows") > -1 || sOsName.indexOf("nt") > -1 || sOsName.indexOf("mac os") > -1 || sOsName.indexOf("linux") > -1)
        {
            bWindows = true;

            String sOpt = OPEN_IN + " " + m_aem.getExcelName();
            m_jButtonOpenExcel = computil.getJButton(sOpt);
            m_jButtonOpenExcel.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                	// Open In Excel button
                    jButtonOpenExcelActionPerformed();
                }
            });

            sOpt = OPEN_IN + " " + m_aem.getWordName();
            m_jButtonOpenWord = computil.getJButton(sOpt);
            m_jButtonOpenWord.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    jButtonOpenWordActionPerformed();
                }
            });
        }

        JButton jButtonPrint2File = computil.getJButton(PRINT_TO_FILE);
        jButtonPrint2File.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// Print to file button
                jButtonPrint2FileActionPerformed();
            }
        });

        JButton jButtonSaveCSV = computil.getJButton(SAVE_AS_CSV);
        jButtonSaveCSV.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// Save As Comma
                jButtonSaveCSVActionPerformed();
            }
        });

        JButton jButtonSaveTab = computil.getJButton(SAVE_AS_TABBED);
        jButtonSaveTab.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// Save As Tab
                jButtonSaveTabActionPerformed();
            }
        });

        setLayout(new GridBagLayout());

        // Checking bWindows first keeps the null Excel and Word buttons from being passed to add.
        if (bWindows && m_aem.isOutputMethodSupported(EXCEL))
        {
            add(m_jButtonOpenExcel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0)); // row 0 col 0

        }
        if (bWindows && m_aem.isOutputMethodSupported(WORD))
        {
            add(m_jButtonOpenWord, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0)); // row 1 col 0
        }
        if (m_aem.isOutputMethodSupported(PRINT_FILE))
        {
            add(jButtonPrint2File, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0)); // row 2 col 0
        }
        if (m_aem.isOutputMethodSupported(CSV_FILE))
        {
            add(jButtonSaveCSV, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0)); // row 3 col 0

        }
        if (m_aem.isOutputMethodSupported(TABBED_FILE))
        {
            add(jButtonSaveTab, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 10, 5), 0, 0)); // row 4 col 0
        }

        // XL Excel limit of 64K rows
        if (m_jButtonOpenExcel != null)
        {
            m_jButtonOpenExcel.setEnabled(nCurrentDownloadableEntries < 65535);
        }
    }

    /** Get the absolute file path of the generated stat file.
     *
     * @return absolute file path of the generated stat file.
     */
    public String getStatFilePath()
    {
        // Returns null before any successful export, and also after a cancelled or failed
        // writeAnExportFile, because that method clears the path first.
        return getFilePath();
    }

    /**
     * Windows 95, 98 and ME need an exact match of the name. Mac and Linux are found by substring,
     * and every other OS falls through to cmd. For example, "Windows 10" with C:\x.xls gives cmd
     * /C "C:\x.xls". The path is always wrapped in double quotes.
     */
    private String getCommandLine(String sFile)
    {
        if (m_sOSName.equals(OS_WIN98) || m_sOSName.equals(OS_WIN95) || m_sOSName.equals(OS_WINME))
        {
            return String.format("start \"%s\" /e", sFile);
        }
        else
        {
            if (m_sOSName.indexOf(OS_MAC) > -1)
            {
                return String.format("open \"%s\"", sFile);
            }
            else
            {
                if (m_sOSName.indexOf(OS_LINUX) > -1)
                {
                    return String.format("soffice \"%s\"", sFile);
                }
            }
        }
        return String.format("cmd /C \"%s\"", sFile);
    }

    /** Open a file with the operating system's helper application.
     *
     * @param sFile file to open
     */
    public void execCommand(String sFile)
    {
        // The string is built on every OS so it can be logged, even where an argument array is
        // executed instead.
        String sExec = getCommandLine(sFile);
        try
        {
            // On Mac OS and Linux the file is passed as its own array element, so a path containing
            // spaces stays a single argument. sExec is then only used for the log line.
            if (m_sOSName.indexOf(OS_MAC) > -1)
            {
                String[] saMac =
                { OPEN, sFile };
                Runtime.getRuntime().exec(saMac); // Mac OS we pass file name as arg
                System.err.println(String.format(STATS_EXPORT_MAC, sExec));
            }
            else
            {
                // Linux also uses the array form, so soffice gets the path as a single argument.
                if (m_sOSName.indexOf(OS_LINUX) > -1)
                    Runtime.getRuntime().exec(new String[] { "soffice", sFile });
                else
                    Runtime.getRuntime().exec(sExec);
                System.err.println(String.format(STATS_EXPORT, sExec));
            }
        }
        catch (IOException e)
        {
            // A launch failure only shows a warning naming the file. The exception is not
            // rethrown.
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(String.format(UNABLE_TO_OPEN, sFile));
            mb.showDialog(this);
        }
    }

    /**
     * Stores the extension and delimiter in fields before starting the worker, because the worker
     * reads them through the getters.
     */
    private void getFile(String sExt, String sDelimiter)
    {
        m_Delimiter = sDelimiter;
        m_Ext = sExt;

        //  Just some eye-candy
        final String[] sText =
        { IN_PROGRESS };
        m_DancingBear = new DancingBearDialog(this, new ImageIcon(SierraImage.getInstance().getImage(
                0, "sierra_spinning.gif")), sText, CREATING_STATS_FILE, false);

        // The worker fetches the file, closes the progress dialog if it was initialized, and keeps
        // element 0 as the path only when exactly two elements come back. Otherwise m_sFilePath is
        // left unchanged.
        Thread thread = new Thread(new Runnable()
            {
                public void run()
                {
                    List<Object> v = MilNRProtocol.getStatisticsFile(getStart(), getEnd(), getsLocation(), getExt(), getDelimiter());
                    if (getDancingBear() != null && getDancingBear().isInitialized())
                    {
                        getDancingBear().closeDialog();
                    }
                    if (v != null && v.size() == 2)
                    {
                        setFilePath((String)v.get(0));
                    }
                    // Runs on the worker thread whatever the protocol returned.
                    getjButtonCancelParent().doClick(); // essentially close
                                                        // panel(
                                                        // self-destruction )
                }
            }, AR_STATS_CREATE);
        thread.start();
        // Shown only after the worker has started.
        getDancingBear().showDialog();
        m_DancingBear = null; // Cleanup
    }

    /**
     * Detail exports go to the server as "xls" with a comma. The other types map the model's
     * delimiter option: "Tab" gives a tab and "Comma" gives ",", while any other value, including
     * null, gives a space.
     */
    protected void jButtonOpenExcelActionPerformed()
    {
        if (m_eExportType == EXPORT_TYPE.NREXP_DETAIL)
        {
            getFile("xls", ",");
        }
        else
        {
            // Write a temp file, then have the operating system open it
            String sTempFilename = m_aem.getTempFilename();
            String sDelimiter;
            String sOpt = m_aem.getExcelDelimiter();
            if (TAB.equals(sOpt))
            {
                sDelimiter = "\t";
            }
            else
                if (COMMA.equals(sOpt))
                {
                    sDelimiter = ",";
                }
                else
                {
                    // fall back
                    sDelimiter = " ";
                }

            Frame jf = JOptionPane.getFrameForComponent(NRExportPanel.this);
            Vector<String> vOut = m_aem.getDelimitedOutput(jf, false, sDelimiter, EXPORT_TO_EXCEL);

            // Keeps only the text after the first dot, then prepends a dot again. For example,
            // ".xls" becomes "xls" and then ".xls"; "csv" has no dot and becomes ".csv".
            sOpt = m_aem.getExcelExtension();
            int i = sOpt.indexOf(".");
            if (i >= 0)
            {
                sOpt = sOpt.substring(i + 1);
            }

            String sFile = writeATempFile(vOut, sTempFilename, "." + sOpt);
            String sExec = getCommandLine(sFile);
            try
            {
                // Only Mac uses the argument array on this path. Every other OS, Linux included,
                // runs the single command string, and the message is logged to stdout.
                if (m_sOSName.indexOf(OS_MAC) > -1)
                {
                    String[] saMac =
                    { OPEN, sFile };
                    Runtime.getRuntime().exec(saMac); // Mac OS we pass file
                                                      // name as arg
                    System.out.println(String.format(STATS_EXPORT_MAC, sExec));
                }
                else
                {
                    Runtime.getRuntime().exec(sExec);
                    System.out.println(String.format(STATS_EXPORT, sExec));
                }
            }
            catch (IOException e)
            {
                milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
                mb.addMessage(String.format(UNABLE_TO_OPEN, sFile));
                mb.showDialog(this);
            }

            // Closes the panel even when the launch failed.
            getjButtonCancelParent().doClick();
        }
    }

    protected void jButtonOpenWordActionPerformed()
    {}

    protected void jButtonPrint2FileActionPerformed()
    {}

    /** Called from 'Save as comma separated values text'.
     *
     */
    protected void jButtonSaveCSVActionPerformed()
    {
        if (m_eExportType == EXPORT_TYPE.NREXP_DETAIL)
        {
            getFile("txt", ",");
        }
        else
        {
            writeFile(",", EXPORT_TO_COMMA_SEPERATED_FILE);
        }
    }

    /** Called from 'Save as tab separated values text'.
     *
     */
    protected void jButtonSaveTabActionPerformed()
    {
        // Detail passes the word "tab" to the server, while local exports use the actual tab
        // character.
        if (m_eExportType == EXPORT_TYPE.NREXP_DETAIL)
        {
            getFile("txt", "tab");
        }
        else
        {
            writeFile("\t", EXPORT_TO_TAB_SEPERATED_FILE);
        }
    }

    /**
     * Under the web skin, the close is deferred with invokeLater so it runs after the current
     * event finishes. The panel closes whether or not the write succeeded.
     */
    private void writeFile(String sDelim, String sDescription)
    {
        m_Delimiter = sDelim;

        Frame jf = JOptionPane.getFrameForComponent(NRExportPanel.this);
        Vector<String> v = m_aem.getDelimitedOutput(jf, false, sDelim, sDescription);

        writeAnExportFile(v);
        if (AppContext.isWebSkin())
        {
        	SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
		        	getjButtonCancelParent().doClick();
				}
        	});
        }
        else
        {
        	getjButtonCancelParent().doClick();
        }
    }

    /** Exports File with Comma &quot;,&quot; or Tab, &quot;\t&quot; delimiters.
     *
     */
    private boolean writeAnExportFile(Vector<String> v)
    {
        File f;
        boolean webSkinActive = AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning();

        m_sFilePath = null;
        if (webSkinActive)
        {
            try
            {
                f = File.createTempFile("export", "tmp");
                exportFileToDownload = f;
            }
            catch (IOException e)
            {
                milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
                mb.addMessage(UNABLE_TO_OPEN_FILE);
                mb.showDialog(this);
                return false;
            }
        }
        else
        {
            JFileChooser jFC = new SierraJFileChooser();
            jFC.setMultiSelectionEnabled(false);

            String sFileDate = new MilDenseTimestamp(datefield.getDateFromServer()).toString();
            String sFilePrefix = m_eExportType == EXPORT_TYPE.NREXP_JTITLE ? "JTitle-" : "BandL";
            jFC.setSelectedFile(new File(sFilePrefix + sFileDate + ".txt"));
            jFC.setDialogTitle(SELECT_FILE);

            int retVal = jFC.showDialog(this, EXPORT);
            if (retVal != JFileChooser.APPROVE_OPTION)
            {
                return false;
            }
            f = jFC.getSelectedFile();
        }
        try
        {
            // The result is discarded. The call only checks that the path can be resolved before
            // anything is written.
            f.getCanonicalPath();
        }
        catch (IOException e)
        {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(UNABLE_TO_OPEN_FILE);
            mb.showDialog(this);
            return false;
        }

        try
        {
            // If the file already exists, FileOutputStream truncates it, so its contents are
            // replaced. Each row is written as UTF-8 followed by the platform line separator.
            f.createNewFile();
            OutputStreamWriter opw = new OutputStreamWriter(new FileOutputStream(f), UTF8);
            BufferedWriter writer = new BufferedWriter(opw);
            for (String s : v)
            {
                writer.write(s);
                writer.newLine();
            }
            writer.close();
        }
        catch (IOException e)
        {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(UNABLE_TO_EXPORT);
            mb.showDialog(this);
            return false;
        }

        // Set only after every row has been written and the writer closed.
        m_sFilePath = f.getAbsolutePath();
        return true;
    }

    /** Write a Vector as a temp file, use for invoking an external program for launching the file.
     *
     * @param v        the Vector to write as a temp file
     * @param filename a simple file name prefix
     * @param sExt     file extension MUST include the dot ('.')
     * @return unique canonical path of the file.
     */
    private String writeATempFile(Vector<String> v, String filename, String sExt)
    {
        // File.createTempFile needs a prefix of at least three characters. The canonical path is
        // taken before closing, and null is returned on any IOException.
        try
        {
            File f = File.createTempFile(filename, sExt);
            if (f == null)
            {
                return null;
            }

            OutputStreamWriter opw = new OutputStreamWriter(new FileOutputStream(f), UTF8);
            BufferedWriter writer = new BufferedWriter(opw);
            for (String s : v)
            {
                writer.write(s);
                writer.newLine();
            }

            // getCanonicalPath can throw an exception
            String sRet = f.getCanonicalPath();

            // Flushing and then closing pushes buffered rows to disk before the path is handed to
            // an external program.
            writer.flush();
            writer.close();

            return sRet;
        }
        catch (IOException e)
        {
            // createTempFile or writing failed
            return null;
        }
    }

    protected String getStart()
    {
        return m_sStart;
    }

    protected String getEnd()
    {
        return m_sEnd;
    }

    protected String getsLocation()
    {
        return m_sLocation;
    }

    /**
     * May be null, both before getFile runs and after its showDialog has returned.
     */
    protected DancingBearDialog getDancingBear()
    {
        return m_DancingBear;
    }

    protected void setFilePath(String sFilePath)
    {
        m_sFilePath = sFilePath;
    }

    protected String getFilePath()
    {
        return m_sFilePath;
    }

    protected String getExt()
    {
        return m_Ext;
    }

    protected String getDelimiter()
    {
        return m_Delimiter;
    }

    protected JButton getjButtonCancelParent()
    {
        return m_jButtonCancelParent;
    }

    /**
     * One handler per panel, shared by downloadStarted and downloadCompleted.
     */
    private SWDownloadHandler downloadHandler = new SWDownloadHandler();

    /**
     * Does nothing unless the web skin and AjaxSwing are both active. With no download object, the
     * base name is the prefix plus the server timestamp, matching the chooser default. With one,
     * it is the model's temp filename. exportFileToDownload may be null if no web-skin file was
     * written.
     */
    public void downloadStarted(JComponent parentPanel, PCDownload download)
    {
        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
        {
            String baseName = null;
            if (download == null)
                baseName = String.format("%s%s", (m_eExportType == EXPORT_TYPE.NREXP_JTITLE ? "JTitle-": "BandL"),
                        new MilDenseTimestamp(datefield.getDateFromServer()).toString());
            else
                baseName = m_aem.getTempFilename();

            downloadHandler.downloadStarted(parentPanel, download, EXPORT_FILE, baseName,
                    getExt(), getDelimiter(), exportFileToDownload);
        }
    }

    /**
     * Uses the same web-skin and AjaxSwing check as downloadStarted, so it only signals completion
     * to a handler that could have been started.
     */
    public void downloadCompleted()
    {
        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
            downloadHandler.preparationCompleted();
    }
}
