/*
 * Imports item location, locations-served or item type blocks from a text file the user picks; the
 * mode chooses both the dialog wording and the keyword sent to the server. chooseFile shows a
 * chooser limited to txt, text and csv files. processFile asks milcircprotocol to import the
 * uploaded server file and keeps the import count, error count and error lines. doIfFinished shows
 * those stored results and then runs the optional callback, so processFile must run first or the
 * counts stay at zero.
 */
package com.taltalix.circ;

import com.taltalix.SierraJFileChooser;
import com.taltalix.computil;
import com.taltalix.core.upload.UploadAndProcessFile;
import com.taltalix.milcircprotocol;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

public class ImportBlocks extends UploadAndProcessFile
                          {
// Modes for importing Item Locations served, Item Locations and Item Types
    public static final int ITEMLOC_MODE = 0;
    public static final int ITEMPORTLOCA_MODE = 1;
    public static final int ITEMTYPE_MODE = 2;
    

    private int m_nMode;                 // One of the above modes
    private JLabel m_TaskLabel;
    private milcircprotocol m_MilcircProto;
    /**
     * Written by processFile and read by doIfFinished; both counts start at 0.
     */
    private int m_nImportCnt = 0;
    private int m_nErrCnt = 0;
    private List m_Errors;
    private Runnable m_OnFinished;       // Runs after the results are shown (may be null)

    public ImportBlocks (Component parent, int nMode)
    {
        super (parent);
        m_nMode = nMode;
        m_MilcircProto = new milcircprotocol();
    }

    /**
     * Imports blocks of the given type; onFinished runs once the results have been shown.
     */
    public ImportBlocks (Component parent, ItemBlock.Type type, Runnable onFinished)
    {
        // Maps the block type to a mode: ITEM_LOC gives 0, ITEM_PORTLOCA gives 1, and any other
        // type, null included, gives ITEMTYPE_MODE.
        this (parent, type == ItemBlock.Type.ITEM_LOC ? ITEMLOC_MODE
                      : type == ItemBlock.Type.ITEM_PORTLOCA ? ITEMPORTLOCA_MODE : ITEMTYPE_MODE);
        m_OnFinished = onFinished;
    }

    /**
     * Localized name used in dialog titles; any mode other than 0 or 1 is shown as Item Types.
     */
    public String modeToString()
    {
        milstring ms = milstring.getInstance();

        if (m_nMode == ITEMPORTLOCA_MODE)
            return ms.getString ("Item Locations Served");

        if (m_nMode == ITEMLOC_MODE)
            return ms.getString ("Item Locations");

        return ms.getString ("Item Types");
    }

    /**
     * Keyword passed to importBlocksFile: mode 1 sends "itemportloca", mode 0 sends "itemloc", and
     * any other mode sends "itemtype".
     */
    private String modeToProtoString()
    {
        if (m_nMode == ITEMPORTLOCA_MODE)
            return "itemportloca";

        if (m_nMode == ITEMLOC_MODE)
            return "itemloc";

        return "itemtype";
    }

    /**
     * Returns null only when the dialog is not approved; an unreadable file is reported to the
     * user but still returned.
     */
    public File chooseFile()
    {
        File file = null;
        milstring ms = milstring.getInstance();
        JFileChooser chooser = new SierraJFileChooser();

        chooser.setMultiSelectionEnabled (false);
        chooser.setAcceptAllFileFilterUsed (false);
        chooser.setFileFilter (new TextOnlyFileFilter());
        chooser.setDialogTitle (ms.format ("Choose %0 file", modeToString()));

        if (file != null)
            chooser.setSelectedFile (file);

        if (chooser.showDialog (getParent(), ms.getString("Choose"))
                                                != JFileChooser.APPROVE_OPTION)
            return null;

        file = chooser.getSelectedFile();

        if (!file.canRead())        // Warn if the file can't be read
        {
            milmsgbox dlg = new milmsgbox ("Error");
            dlg.addMessage (ms.getString ("Cannot read file."));
            dlg.addMessage (ms.getString ("Please choose another file."));
            dlg.showDialog (getParent());
        }

        return file;
    }

    /**
     * Returns true whenever the server status is "ok", even when a count fails to parse.
     */
    public boolean processFile()
    {
        System.out.println ("Processing the blocks file...");

        Map map = m_MilcircProto.importBlocksFile (modeToProtoString(),
                                                   getServerFile());

        if (((String)map.get ("status")).equals ("ok"))
        {
            try
            {
                // The values are read in order, and a NumberFormatException stops at the first bad
                // one: import_cnt "12" with err_cnt "x" sets the import count to 12 but leaves the
                // error count and error list as they were.
                m_nImportCnt = Integer.parseInt ((String)map.get ("import_cnt"));
                m_nErrCnt = Integer.parseInt ((String)map.get ("err_cnt"));
                m_Errors = (List)map.get ("errors");
            }
            catch (NumberFormatException e) {}

            return true;
        }

        return false;
    }

    public boolean doIfFinished()
    {
        milstring ms = milstring.getInstance();
        milmsgbox dlg = null;

        // With nothing imported and nothing rejected, the result is reported as an unreadable file
        // rather than as empty results.
        if (m_nImportCnt == 0 && m_nErrCnt == 0)
        {
            dlg = new milmsgbox ("Error");
            dlg.addMessage (ms.getString ("Cannot read file."));
            dlg.addMessage (ms.getString ("Please choose another file."));
            dlg.showDialog (getParent());
        }

        else
        {
            dlg = new milmsgbox (ms.getString ("Import Results"),
                                 milmsgbox.PLAIN_DIALOG);
            dlg.addMessage (ms.format ("%0 lines were successfully imported.",
                                       new Integer (m_nImportCnt)));
            dlg.addMessage (ms.format ("%0 lines were not imported.",
                                       new Integer (m_nErrCnt)));
    
            // Each error entry is cast to String and written on its own line in a read-only
            // monospaced area of 15 rows by 65 columns, scrolled back to the top.
            if (m_Errors != null)
            {
                JPanel panel = new JPanel();
                JTextArea jta = new JTextArea();
                jta.setEditable (false);
                jta.setFont (new Font ("monospaced", Font.PLAIN, 12));
                jta.setRows (15);
                jta.setColumns (65);
                int nRows = m_Errors.size();
                for (int i = 0; i < nRows; i++)
                {
                    jta.append ((String)m_Errors.get (i));
                    jta.append ("\n");
                }
                jta.setCaretPosition (0);
                JScrollPane jsp = new JScrollPane (jta);
                panel.add (jsp, BorderLayout.CENTER);
                dlg.addObjElement (panel);
            }    
            dlg.addOptButton ("&OK");
            Object output = dlg.showDialog (getParent());

            switch (((Integer)output).intValue())
            {
                default : break;
            }
        }

        dlg = null;

        // Runs after whichever dialog was shown, so the callback fires whether or not any lines
        // were imported.
        if (m_OnFinished != null)
            m_OnFinished.run();

        return true;
    }

    public boolean doIfCancelled()
    {
        return true;
    }

    /**
     * Created on the first request; the same label is returned afterwards.
     */
    public java.awt.Component getTaskLabel()
    {
        if (m_TaskLabel == null)
            m_TaskLabel = computil.getJLabel ("Importing and updating blocks");

        return m_TaskLabel;
    }

    public String getTaskTitle()
    {
        return "Import Blocks";
    }

    public int getPageByteLen()
    {
        return 10000;
    }

    /**
     * Directories are always accepted so the user can browse; other files pass only with a txt,
     * text or csv extension, compared in lower case.
     */
    private class TextOnlyFileFilter extends FileFilter 
    {
        /**
         * Takes the text after the last dot, lowercased, and returns null when the dot is missing,
         * first or last: "Blocks.CSV" gives "csv", while ".txt" and "data." give null and are
         * rejected.
         */
        private String getExtension (File f) 
        {
            String ext = null;
            String name = f.getName();
            int i = name.lastIndexOf ('.');

            if (i > 0 &&  i < name.length() - 1)
                ext = name.substring (i + 1).toLowerCase();

            return ext;
        }

        public boolean accept (File f) 
        {
            if (f.isDirectory())
                return true;

            String extension = getExtension (f);

            if (extension != null)
            {
                if (extension.equals ("text") ||
                    extension.equals ("txt") || 
                    extension.equals ("csv"))
                {
                    return true;
                }

                else
                    return false;
            }

            return false;
        }

        public String getDescription() 
        {
            milstring ms = milstring.getInstance();
            return ms.getString ("Text files");
        }
    }
}
