/*
 * Builds a panel of export buttons for NR statistics and, when one is pressed, fetches a
 * statistics file for the stored location and date range on a background thread. The constructor
 * stores the range and model, then pack creates the buttons and adds only those the model
 * supports, with Excel and Word also limited by operating system name and Excel by entry count.
 * The Excel, CSV and tabbed handlers record whether Excel was chosen and call getFile with an
 * extension and delimiter. When the request returns, the path and line count are stored for the
 * getters and the parent's cancel button is clicked.
 */
package com.taltalix.nr.stat;

import com.taltalix.DancingBearDialog;
import com.taltalix.MilNRProtocol;
import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.statistics.AbstractExportModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Title:        NRExportPanel
 * Description: Statistics for NR
 */
public class NRExportPanel extends iiipanel
{
	private JButton m_jButtonOpenExcel;
	private JButton m_jButtonOpenWord;
	private JButton m_jButtonPrint2File;
	private JButton m_JButtonSaveCSV;
	private JButton m_jButtonSaveTab;
	private JButton m_jButtonCancelParent;
	/**
	 * Written by getFile's thread from the server reply; they stay null and 0 until a reply with
	 * exactly two elements arrives.
	 */
	private String m_sFilePath;
	private int m_nFileLines;
	private String m_sStart;
	private String m_sEnd;
	private String m_sLocation;
	/**
	 * True only after the Excel button; the CSV and tabbed exports reset it, so callers can tell
	 * which export produced the current path.
	 */
	private boolean m_bExcelFile = false;
	private DancingBearDialog m_DancingBear = null;
	/**
	 * Extension and delimiter are kept in fields so the export thread reads the values of the call
	 * that started it.
	 */
	private String m_Delimiter = null;
	private String m_Ext = null;
	private AbstractExportModel m_aem;
	/**
	 * Shared instance through which every label and message text is looked up by key.
	 */
	public static milstring m_String = milstring.getInstance();
	
	public NRExportPanel(AbstractExportModel aem, String sLocation, String sStart, String sEnd, int nCurrentDownloadableEntries)
	{
		m_sLocation = sLocation;
		m_sStart = sStart;
		m_sEnd = sEnd;
		m_aem = aem;

		pack(nCurrentDownloadableEntries);
	}
	
	public boolean isExcelFile()
	{
		return m_bExcelFile;
	}

	/**
	 * Must be called before any export button is pressed, because the export thread ends by
	 * clicking this button, and with none set that click throws NullPointerException.
	 */
	public void setCancelButton(JButton jButtonCancel)
	{
		m_jButtonCancelParent = jButtonCancel;
	}
	
	public void pack(int nCurrentDownloadableEntries)
	{
		boolean bWindows = false;
		String  sOpt;
		// The name is lowercased, so "Windows 10" matches "windows" and "Mac OS X" matches "mac
		// os"; any name containing "nt" also passes.
		String sOsName = System.getProperty("os.name").toLowerCase();
		if ((sOsName.indexOf("windows") > -1) || (sOsName.indexOf("nt") > -1) || (sOsName.indexOf("mac os") > -1) || (sOsName.indexOf("linux") > -1))
	 	{
	  	bWindows = true;
	    
	  	// The Excel and Word buttons are created only in this branch, so elsewhere their fields
	  	// stay null and the placement checks below test bWindows before adding them.
	  	sOpt = new StringBuffer().append(m_String.getString("Open in")).append(" ").append(m_aem.getExcelName()).toString();
	  	m_jButtonOpenExcel = computil.getJButton(sOpt);
	  	m_jButtonOpenExcel.addActionListener( new ActionListener()
	  	{
	  		public void actionPerformed(ActionEvent e)
	  		{
	  			jButtonOpenExcel_actionPerformed(e);
	  		}
	  	});
	  	
	  	sOpt = new StringBuffer().append(m_String.getString("Open in")).append(" ").append(m_aem.getWordName()).toString();
	  	m_jButtonOpenWord = computil.getJButton(sOpt);
	  	m_jButtonOpenWord.addActionListener( new ActionListener()
	  	{
	  		public void actionPerformed(ActionEvent e)
	  		{
	  			jButtonOpenWord_actionPerformed(e);
	  		}
	  	});
    }

		m_jButtonPrint2File = computil.getJButton(m_String.getString("Print to a file"));
		m_jButtonPrint2File.addActionListener( new ActionListener()
	  {
	  	public void actionPerformed(ActionEvent e)
	  	{
	  		jButtonPrint2File_actionPerformed(e);
	  	}
	  });

		m_JButtonSaveCSV = computil.getJButton(m_String.getString("Save as comma separated values (csv) text"));
	  m_JButtonSaveCSV.addActionListener( new ActionListener()
	  {
	  	public void actionPerformed(ActionEvent e)
	  	{
	  		JButtonSaveCSV_actionPerformed(e);
	  	}
	  });

		m_jButtonSaveTab = computil.getJButton(m_String.getString("Save as tabbed text"));
		m_jButtonSaveTab.addActionListener(new ActionListener()
	  {
	  	public void actionPerformed(ActionEvent e)
	  	{
	  		jButtonSaveTab_actionPerformed(e);
	  	}
	  });
	  
	  setLayout(new GridBagLayout());
	  
	  // With 4094 entries the Excel button appears; with 4095 or more it is left out even when
	  // Excel output is supported.
	  if (bWindows && nCurrentDownloadableEntries < 4095 && m_aem.isOutputMethodSupported("Excel"))
	  {
			// Each button has a fixed row from 0 to 4, so leaving one out leaves its row empty
			// instead of shifting the rest; only the Excel row has horizontal weight.
			add(m_jButtonOpenExcel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
          ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
    }
    
    if (bWindows && m_aem.isOutputMethodSupported("Word"))
		{
  		add(m_jButtonOpenWord, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
          ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
          new Insets(0, 5, 5, 5), 0, 0));
    }
    
    if (m_aem.isOutputMethodSupported("PrintFile"))
		{
			add(m_jButtonPrint2File, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
          ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
          new Insets(0, 5, 5, 5), 0, 0));
    }
    
    if (m_aem.isOutputMethodSupported("CSVFile"))
		{
			add(m_JButtonSaveCSV, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
	      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			  new Insets(0, 5, 5, 5), 0, 0));
    }
    
    if (m_aem.isOutputMethodSupported("TabbedFile"))
		{
			add(m_jButtonSaveTab, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
	      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
	      ,new Insets(0, 5, 10, 5), 0, 0));
    }
  }

	public String getStatFilePath()
	{
		return m_sFilePath;
	}

	public int getStatFileLines()
	{
		return m_nFileLines;
	}

	/**
	 * Builds a quoted single-string form of the command, which execCommand only prints to standard
	 * error. For example, on "Mac OS X" with /tmp/s.xls it gives open "/tmp/s.xls".
	 */
	private String getCommandLine(String sFile)
	{
		String sOsName = System.getProperty("os.name");

    if (sOsName.equals("Windows 98") || sOsName.equals("Windows 95") || sOsName.equals("Windows ME"))
      return new StringBuffer().append("start \"").append(sFile).append("\"  /e").toString();
    else if (sOsName.indexOf("Mac OS") > -1)
      return new StringBuffer().append("open \"").append(sFile).append("\"").toString();
    else if (sOsName.indexOf("Linux") > -1)
      return new StringBuffer().append("soffice \"").append(sFile).append("\"").toString();
    else
      return new StringBuffer().append("cmd /C \"").append(sFile).append("\"").toString();
  }

	/**
	 * Chooses the same program as getCommandLine, with each part as its own array element so paths
	 * with spaces need no quotes. Windows 95, 98 and ME match exactly; any other Windows name,
	 * such as "Windows 10", falls through to cmd /C with the path.
	 */
	private String[] getCommandArray(String sFile)
	{
		String sOsName = System.getProperty("os.name");

    if (sOsName.equals("Windows 98") || sOsName.equals("Windows 95") || sOsName.equals("Windows ME"))
      return new String[] { "start", sFile, "/e" };
    else if (sOsName.indexOf("Mac OS") > -1)
      return new String[] { "open", sFile };
    else if (sOsName.indexOf("Linux") > -1)
      return new String[] { "soffice", sFile };
    else
      return new String[] { "cmd", "/C", sFile };
  }

  /**
   * Any exception from starting the process, such as a missing program, is caught and shown as a
   * warning naming the file; the log line prints only after a successful start.
   */
  public void execCommand(String sFile)
  {
  	String sExec = getCommandLine(sFile);
  	try
		{
			// On Linux the path goes as its own argument, without the quotes of sExec.
			if (System.getProperty("os.name").indexOf("Linux") > -1)
				Runtime.getRuntime().exec(new String[] { "soffice", sFile });
			else
				Runtime.getRuntime().exec(getCommandArray(sFile));
	  	System.err.println(new StringBuffer().append(m_String.getString("Statistics Export")).append(": ").append(sExec).toString());
    }
		catch(Exception e2)
    {
        milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
        mb.addMessage(new StringBuffer().append(m_String.getString("The Operating System was unable to open")).append(" ").append(sFile).toString());
        mb.showDialog(this);
    }
  }

	private void getFile(String sExt, String sDelimiter)
	{
		m_Delimiter = sDelimiter;
		m_Ext = sExt;
	  	
		String [] sText = new String[] { m_String.getString("In progress") };
	
		m_DancingBear = new DancingBearDialog(this
		                                     ,DancingBearDialog.getDefaultImageVector()
		                                     ,sText
		                                     ,m_String.getString("Creating statistics file")
		                                     ,false);
		// The thread starts before showDialog, so the request may finish before the dialog is up.
		// For that reason run() closes the dialog through the event queue, which reaches it only
		// after showDialog has put it up.
		final DancingBearDialog dlg = m_DancingBear;
		Thread thread = new Thread(new Runnable()
		{
			public void run()
   		{
				// Runs the request with the stored range and location plus the extension and
				// delimiter set at the top of getFile.
				List<Object> v = MilNRProtocol.getStatisticsFile(m_sStart, m_sEnd, m_sLocation, m_Ext, m_Delimiter);
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if(dlg != null && dlg.isInitialized())
							dlg.closeDialog();
					}
				});
	
				// The reply must be a path followed by a line count. Any other reply, including
				// null, keeps the previous values, so after a failed request the getters may still
				// report an earlier export's file.
				if(v != null && v.size() == 2)
				{
			 		m_sFilePath  = (String)v.get(0);
			 		m_nFileLines = ((Integer)v.get(1)).intValue();
		    }
    
        // The click happens whether or not the request succeeded, so callers should check
        // getStatFilePath instead of assuming a file was made.
        m_jButtonCancelParent.doClick();
    	}
    	}
    , "NR Statistics: Create stat file"
    );
    thread.start();
    m_DancingBear.showDialog();
    // The thread holds its own reference in dlg, so clearing this field once showDialog returns
    // does not stop it from closing the dialog.
    m_DancingBear = null;
	}   
  
	void jButtonOpenExcel_actionPerformed(ActionEvent e)
  {
		// The flag is set before the request starts, so isExcelFile is already true when the
		// cancel click reaches the parent.
		m_bExcelFile = true;
  	getFile("xls", ",");
  }

  void jButtonOpenWord_actionPerformed(ActionEvent e)
  {
  }

  void jButtonPrint2File_actionPerformed(ActionEvent e)
  {
  }

  void JButtonSaveCSV_actionPerformed(ActionEvent e)
  {
  	m_bExcelFile = false;
  	getFile("txt", ",");
  }

  void jButtonSaveTab_actionPerformed(ActionEvent e)
  {
  	m_bExcelFile = false;
  	// The delimiter is passed as the word "tab" rather than a tab character.
  	getFile("txt", "tab");
  }
}
