package com.taltalix.statistics;

import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * PagingFilePreparationTask
 * Progress dialog task that writes the export model's title lines, header row and data rows to a file.
 * The doTask method is called by the ProgressDialog's worker thread.
 */
public class PagingFilePreparationTask extends ProgressDialog.Task
{
    protected static Logger logger = Logger.getLogger(PagingFilePreparationTask.class);
    
    private JLabel mi_JLabel;
    private String mi_sDelimiter;//only for doVectorOfStringTask()
    protected File mi_File;
    private boolean mi_bMakeBOM;
    protected AbstractExportModel m_aem;

    /**
     * Must be called before doTask. A null file makes doTask write nothing.
     */
    public void setup(MessageKey titleKey, String delim, File file, AbstractExportModel aem)
    {
    	mi_JLabel = computil.getJLabel(titleKey.id());
        mi_sDelimiter = delim;
        mi_File = file;
        m_aem = aem;
    }

    public void setMakeBOM()
    {
    	// Writes a byte order mark first and switches the output encoding to UTF-16LE.
    	mi_bMakeBOM = true;
    }

    /**
     * This method is called by "ProgressDialog.java" to calculate the progress bar percent.
     * @return the row count plus 3 for the title and header
     */
    @Override
    public int getMaximumValue(){ return m_aem.getRowCount() + 3; }

	@Override
    public Component getComponent(){ return mi_JLabel; }

    protected void doVectorOfStringTask(BufferedWriter writer)
    { 	
		try
		{
			if(mi_bMakeBOM)
			{
				// Writes the character U+FEFF. Under the UTF-16LE writer from doTask this becomes
				// the bytes FF FE.
				writer.write(0xFEFF);
			}
	
			Enumeration<String> enumV = m_aem.getTitle().elements();
			while(enumV.hasMoreElements())
			{
				writer.write(enumV.nextElement());
                ExportPanel.newLineForOS(writer);
			}
			// The header comes from row 0 with the header flag set. The data loop then starts at
			// row 0 again.
			writer.write(m_aem.getRowInStringFormat(mi_sDelimiter, 0, true));
            ExportPanel.newLineForOS(writer);
			// Title lines and header count as 3 in total, whatever the title length, matching
			// getMaximumValue. With 10 rows the maximum is 13, progress is 3 after the header and
			// 13 after the last row.
			incrementValue(3);
            for (int currRowNum = 0; currRowNum < m_aem.getRowCount(); currRowNum++)
            {
	            writer.write(m_aem.getRowInStringFormat(mi_sDelimiter, currRowNum, false));
                ExportPanel.newLineForOS(writer);
	            incrementValue(1);
            }
        }
        catch (Exception e)
        {
            // Any failure stops writing and is only logged. The file keeps the lines written so
            // far, and doTask still closes the writer.
            logger.error("doVectorOfStringTask() failed, " + e);
        }
    }

    /*****************************************************************
     * Util. Functions: to prepare the BufferedWriter for writing
     *****************************************************************/
    protected static BufferedWriter getWriter(File file, String outputEncoding)
    {
    	// Returns null for a null file or any failure to open. Callers must check for null.
    	BufferedWriter writer = null;

        try
        {
            if(file != null)
            {
                writer = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(file), outputEncoding));
            }
        }
        catch(FileNotFoundException ex)
        {
            writer = null;
            logger.error("getWriter failed, " + ex.getMessage());
        }
        catch(UnsupportedEncodingException ex)
        {
            writer = null;
            logger.error("getWriter failed, " + ex.getMessage());
        }
        catch(Exception ex)
        {
            writer = null;
            logger.error("getWriter failed, " + ex.getMessage());
        }
        return writer;
    }//end of function

    /**
     * Do the Vector<String> task with a "BufferedWriter".
     * Writes the file as UTF-16LE when a BOM is requested, otherwise as UTF-8.
     */
    @Override
    public void doTask()
    { 	
        // The encoding follows the BOM flag so the mark written first matches the file's encoding.
        String outputEncoding = (mi_bMakeBOM)?"UTF-16LE":"UTF-8";
        BufferedWriter writer = getWriter(mi_File, outputEncoding);
        if(writer != null)
        {
            doVectorOfStringTask(writer);

            // Closing flushes the buffer. A close failure is only logged.
            try{writer.close();}
            catch(Exception e){logger.error("writer.close(); failed, " + e.getMessage());}
        }
        else if(mi_File != null)
        {
            // The file cannot be opened: the user is told, and the task still ends normally so
            // the progress dialog closes.
            final String sMsg = milstring.getInstance().getString("Cannot open export file") + " " + mi_File.getPath();
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
                    mb.addMessage(sMsg);
                    mb.showDialog(mi_JLabel);
                }
            });
        }
    }//end of function doTask()
}
