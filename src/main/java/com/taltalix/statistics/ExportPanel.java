/*
 * Shows a column of export buttons for an AbstractExportModel: open in Excel or Word, print to an
 * aligned text file, and save as comma or tab separated text. Each button either pulls the model's
 * whole delimited output at once and writes it, or, for paging models, runs a
 * PagingFilePreparationTask under a ProgressDialog that reads the model row by row. Under the web
 * skin with AjaxSwing running, output goes to temporary files handed to the download machinery
 * instead of a chosen or locally opened file. setCancelButton must be called before any button is
 * used, because every handler clicks that button.
 */
package com.taltalix.statistics;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraJFileChooser;
import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.sierraweb.ui.Downloader;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Which buttons exist is fixed when the panel is built, from the OS name and from the model's
 * isOutputMethodSupported answers.
 */
public class ExportPanel   extends iiipanel
{
      private static Logger logger = Logger.getLogger( ExportPanel.class );

      private JButton m_jButtonOpenExcel;
      private JButton m_jButtonOpenWord;
      private JButton m_jButtonPrint2File;
      private JButton m_JButtonSaveCSV;
      private JButton m_jButtonSaveTab;
      private JButton m_jButtonCancelParent;
      /**
       * Written as the first character only when a BOM is requested; those writers always use
       * UTF-16LE, so it becomes the bytes FF FE at the start of the file.
       */
      private final char BOM = '\ufeff'; 

      private AbstractExportModel m_aem;
      /**
       * Every user-visible text in this panel is looked up through this shared instance's
       * getString, keyed by the English text.
       */
      public static milstring m_String = milstring.getInstance();

      /**
       * Excel output is written natively (xlsx) unless the panel is made with that turned off,
       * in which case it is the model's delimited text under the model's Excel extension.
       */
      private boolean m_bUseNativeExcelExport = true;

      /**
       * Builds and lays out the buttons at once, so the model must already answer getExcelName,
       * getWordName and isOutputMethodSupported.
       */
      public ExportPanel( AbstractExportModel aem )
      {
         this.m_aem = aem;
         pack();
      }

      /**
       * Same as the one-argument constructor, but chooses between native xlsx output and delimited
       * text for the Excel button; the flag is set before pack so it is in place before any button
       * can fire.
       */
      public ExportPanel( AbstractExportModel aem, boolean useNativeExcelExport )
      {
         this.m_aem = aem;
         this.m_bUseNativeExcelExport = useNativeExcelExport;
         pack();
      }
      /**
       * The given button is clicked by every export handler to close the surrounding dialog.
       */
      public void setCancelButton( JButton jButtonCancel )
      {
         m_jButtonCancelParent = jButtonCancel;
      }

      /**
       * Creates the buttons and their listeners, then adds only the supported ones. The Excel and
       * Word buttons are created only when the lower-cased OS name contains "windows", "nt", "mac
       * os" or "linux"; "nt" matches any name with those two letters in a row.
       */
      public void pack()
      {
         boolean bWindows = false;
         String sOsName = System.getProperty("os.name").toLowerCase();
         if ( sOsName.indexOf( "windows" ) > -1 || sOsName.indexOf( "nt" ) > -1 ||
              sOsName.indexOf( "mac os") > -1 || sOsName.indexOf("linux") > -1 )
         { 
        	 bWindows = true;
        	 String sOpt = m_String.getString( "Open in" ) + " " + m_aem.getExcelName();
        	 m_jButtonOpenExcel = computil.getJButton( sOpt );
        	 m_jButtonOpenExcel.addActionListener( new ActionListener()
        	 {
        		 public void actionPerformed( ActionEvent e )
        		 {
        			 jButtonOpenExcel_actionPerformed( e );
        		 }
        	 });
        	 sOpt = m_String.getString( "Open in" ) + " " + m_aem.getWordName();
        	 m_jButtonOpenWord = computil.getJButton( sOpt );
        	 m_jButtonOpenWord.addActionListener( new ActionListener()
        	 {
        		 public void actionPerformed( ActionEvent e )
        		 {
        			 jButtonOpenWord_actionPerformed( e );
        		 }
        	 });
         }
         m_jButtonPrint2File = computil.getJButton( m_String.getString( "Print to a file" ));
         m_jButtonPrint2File.addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               jButtonPrint2File_actionPerformed( e );
            }
         });
         m_JButtonSaveCSV = computil.getJButton( m_String.getString( "Save as comma separated values (csv) text" ));
         m_JButtonSaveCSV.addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               JButtonSaveCSV_actionPerformed( e );
            }
         });
         m_jButtonSaveTab = computil.getJButton( m_String.getString( "Save as tabbed text" ));
         m_jButtonSaveTab.addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               jButtonSaveTab_actionPerformed( e );
            }
         });


         // Rows are handed out in order with no gaps: if Excel is unsupported but Word is, the
         // Word button takes row 0 and the first-row insets.
         setLayout( new GridBagLayout());
         int buttonCount = 0;
         if ( bWindows && m_aem.isOutputMethodSupported( "Excel" ))
            add( m_jButtonOpenExcel, getButtonConstraints( buttonCount++ ) );
         if ( bWindows && m_aem.isOutputMethodSupported( "Word" ))
            add( m_jButtonOpenWord, getButtonConstraints( buttonCount++ ) );
         if ( m_aem.isOutputMethodSupported( "PrintFile" ))
            add( m_jButtonPrint2File, getButtonConstraints( buttonCount++ ) );
         if ( m_aem.isOutputMethodSupported( "CSVFile" ))
             add( m_JButtonSaveCSV, getButtonConstraints( buttonCount++ ) );
         if ( m_aem.isOutputMethodSupported( "TabbedFile" ))
             add( m_jButtonSaveTab, getButtonConstraints( buttonCount++ ) );
      }

      /**
       * Row 0 gets a top inset of 10 and horizontal weight 1. Later rows get a top inset of 0 and
       * weight 0 and sit at gridy equal to buttonCount. All buttons share column 0 and fill
       * horizontally.
       */
      private GridBagConstraints getButtonConstraints( int buttonCount )
      {
          Insets firstButtonInsets = new Insets( 10, 5, 5, 5 );
          Insets otherButtonInsets = new Insets( 0, 5, 5, 5 );

          GridBagConstraints firstButtonConstraints =
            new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                    firstButtonInsets, 0, 0 );
          if ( buttonCount == 0 )
              return firstButtonConstraints;
          return new GridBagConstraints( 0, buttonCount, 1, 1, 0, 0, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL, otherButtonInsets, 0, 0 );
      }
      /**
       * Does nothing under the web skin. On a Mac the path goes to "open" as a separate argument.
       * Windows 98, 95 and ME get "start" with the quoted path and /e, Linux gets "soffice"
       * followed by the path, and every other OS gets "cmd /C" with the quoted path, leaving the
       * shell to open the file. Any failure is logged and shown as a warning naming the file.
       */
      private void openFileLocally( String sFile )
      {
         if(AppContext.isWebSkin())
            return;

         try
         {
            String finalExecCmd;
            String sOsName = System.getProperty("os.name");
            if ( sOsName.contains("Mac OS"))
            {
               Runtime.getRuntime().exec( new String[]{"open", sFile});
               logger.info("Statistics Export("+sOsName+"): "+sFile);
            }
            else 
            {
               finalExecCmd = "cmd /C \"" + sFile + "\"" ;
               if (sOsName.equals("Windows 98") || sOsName.equals("Windows95") ||
            		               sOsName.equals("Windows ME")) 
               {
                  finalExecCmd = "start " + "\"" + sFile + "\"  /e";
               }
               else if ( sOsName.contains("Linux")) 
               {
                  finalExecCmd = "soffice " + sFile;
               }
               
               Runtime.getRuntime().exec( finalExecCmd );
               logger.info("Statistics Export("+sOsName+"): "+finalExecCmd);
            }
         }
         catch ( Exception e2 )
         {
           logger.error( "The Operating System was unable to open: "+sFile, e2 );
           milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
           mb.addMessage( m_String.getString( "The Operating System was unable to open" ) + " " + sFile );
           mb.showDialog( this );
         }
      }
      /**
       * The message depends on the skin, and under the web skin the finish button reads
       * "Download". The task is attached here but not run; callers start it by calling getValue on
       * the returned dialog.
       */
      private ProgressDialog createProgressDialog( PagingFilePreparationTask task )
      {
         final ProgressDialog dialog
                             = new ProgressDialog( JOptionPane.getFrameForComponent( this ),
                                                   m_String.getString( (AppContext.isWebSkin()?"Preparing file for download ... ":"Assembling output file ... ")),
                                                   false, true /*interruptable*/,AppContext.isWebSkin());
         if(AppContext.isWebSkin())
            dialog.setFinishText("Download"); 
            dialog.setSize( 400, 80 );
            dialog.setTask( task );
         return dialog;
      }
      /**
       * Returns the canonical path of the written file, or null when no temporary file could be
       * made or writing failed. Paging models write the file through a task, which is the Excel
       * task when isExcel is set. Other models write the whole delimited output through
       * writeATempFile, and isExcel has no effect for them.
       */
      private String exportAsWordOrExcelFile( String sDelimiter, String sExt,String sTempFilename,
    		                                  String sTaskTitle,boolean bMakeBOM,boolean isExcel)
      {
         String resultFile = null;

         if ( m_aem.isPagingExportModel())
         {
             File file = getTempFile( sTempFilename, "." + sExt);
             if( file != null){
           	     try
                  {
                     // The path is taken before the task writes the file; under the web skin
                     // finishWithFile may then move the file, but openFileLocally returns at once
                     // in that skin.
                     resultFile = file.getCanonicalPath();
                  }
                  catch ( IOException exception )
                  {
                     logger.error( "unexpected error: file.getCanonicalPath() failure, ex=" + exception);
                  }
                  PagingFilePreparationTask task;
                  if(isExcel) task = new ExcelPreparationTask( sTaskTitle, sDelimiter, file );
                  else  task = new PagingFilePreparationTask( sTaskTitle, sDelimiter, file );
                  ProgressDialog dialog = createProgressDialog( task );
                  // Must come before getValue below, since that call runs the task and the BOM
                  // flag is read when writing starts.
                  if( bMakeBOM )
                     task.setMakeBOM();

                  dialog.getValue();  // call op
                  finishWithFile( file, "." + sExt );
             }
         }
         else
         {
            Vector vOut = m_aem.getDelimitedOutput( JOptionPane.getFrameForComponent( this ), false, sDelimiter, sTaskTitle );
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
               AppContext.getDownloadHandler().setDefaultDelimiter( sDelimiter ).setDefaultTitle(sTaskTitle);
            }
            File tmpFile = getTempFile( sTempFilename, "." + sExt );
            resultFile = writeATempFile( tmpFile, vOut, sExt,  bMakeBOM);	
         }
         return resultFile;
           
      }   

      /**
       * The extension is ".txt" except under the web skin with a comma delimiter, where it is
       * ".csv". Paging models write through a task and finishWithFile. Other models write the
       * gathered lines through writeAnExportFile.
       */
      private void exportAsSeparatedValuesFile( String sDelimiter, String sTaskTitle )
      {
    	 String sExt = ".txt";
      	 if(AppContext.isWebSkin()  && sDelimiter.equals(",")){
    		sExt  = ".csv";
      	 }
        // This branch does not set the download handler's defaults; under the web skin
        // finishWithFile moves the finished file to the download location instead.
        if ( m_aem.isPagingExportModel())
        {
           File file = chooseFile( sExt );
           if ( file != null )
           {
              PagingFilePreparationTask task =
                                new PagingFilePreparationTask( sTaskTitle, sDelimiter, file );
              ProgressDialog dialog = createProgressDialog( task );
              dialog.getValue();  // call op
              finishWithFile( file, sExt); 
           }
        }
        else
        {
           Vector vOut = m_aem.getDelimitedOutput( JOptionPane.getFrameForComponent( this ), false, sDelimiter, sTaskTitle );
           if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
              AppContext.getDownloadHandler().setDefaultDelimiter( sDelimiter ).setDefaultTitle(sTaskTitle);
           }
           // When the chooser is cancelled this is null, and writeAnExportFile then writes nothing
           // and shows no message.
           File file = chooseFile( this, sExt );
           writeAnExportFile( file, vOut, sExt );
           
        }        
      }
      /**
       * Closes the parent dialog first, then defers the export with invokeLater so it runs after
       * that click's events are processed. The output is space-delimited and column-aligned.
       * Paging models use the task's vector-of-vector mode, and other models get their rows as
       * vectors and pass them through PrintPageSplitter.
       */
      private void jButtonPrint2File_actionPerformed( ActionEvent e )
      {
         m_jButtonCancelParent.doClick();
         // Inside the Runnable, this names the Runnable, so the panel is captured here to parent
         // the file chooser.
         final Component dialogParent = this;
         SwingUtilities.invokeLater(new Runnable(){public void run() {

         final String sExt = ".txt";
         String sTaskTitle = "Export to file";
         if ( m_aem.isPagingExportModel())
         {            
            File file = chooseFile( sExt );
            if ( file != null )
            {
               PagingFilePreparationTask task =
                                new PagingFilePreparationTask( sTaskTitle, " ", file );
               ProgressDialog dialog = createProgressDialog( task );
               task.setUseVectorOfVectorTask();
               dialog.getValue();  // call op
               finishWithFile( file, sExt ); 
            }
         }
         else
         {
             Vector vOfV = m_aem.getDelimitedOutput( JOptionPane.getFrameForComponent( ExportPanel.this ),
                                                     true, " ", sTaskTitle );
             int iTitleRows = m_aem.getNumberOfTitleRows();
             // The column count comes from the first row, so the model must return at least one
             // row and each element must be a Vector.
             int iCols = ((Vector)vOfV.elementAt(0)).size();
             // The widths from getVectorOfDataColWidths are passed to justifier together with the
             // column and title-row counts; its result is the list of lines written to the file.
             Vector<Integer> vWide  = PrintPageSplitter.getVectorOfDataColWidths( vOfV, iTitleRows, false, 0 );
             Vector vOut = PrintPageSplitter.justifier( vOfV, vWide, iCols, 0, 1, iTitleRows, false );
             if ( AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning() )
             {
                AppContext.getDownloadHandler().setDefaultDelimiter(" ").setDefaultTitle(sTaskTitle);
             }
             File file = chooseFile( dialogParent, sExt );
             writeAnExportFile( file, vOut, sExt );
             
         }

         }
         });
      }
      /**
       * Uses the model's Word delimiter name and extension, with no BOM and no native workbook.
       */
      private void jButtonOpenWord_actionPerformed( ActionEvent e )
      {
         String delimiter     = m_aem.getWordDelimiter();
         String fileExtension = m_aem.getWordExtension();
         openWordOrExcel(delimiter, fileExtension,"Export to Word",false,false);
      }
     
      /**
       * Excel output always asks for a BOM. With native export on, paging models write an xlsx
       * workbook and non-paging models write BOM-marked text under the xlsx extension.
       */
      private void jButtonOpenExcel_actionPerformed( ActionEvent e )
      {
         String delimiter = m_aem.getExcelDelimiter();
         String fileExtension = m_aem.getExcelExtension();
         // Excel export always uses xlsx, whatever the model's extension is.
         boolean ipadWorkaround = true;
         // ipadWorkaround is always true, so the extension becomes xlsx exactly when native export
         // is on; otherwise the model's Excel extension is kept.
         if (ipadWorkaround && m_bUseNativeExcelExport)
            fileExtension = "xlsx";
         
         openWordOrExcel(delimiter, fileExtension,"Export to Excel",true,m_bUseNativeExcelExport);
         
      }
      
      /**
       * Turns the model's delimiter name into a character: "Tab" becomes a tab, "Comma" becomes a
       * comma, and anything else a space. The file is written and then opened, and only afterwards
       * is the parent dialog closed, unlike the save handlers, which close it first.
       */
      private void openWordOrExcel( String sOpt, String extension,
    		                        String taskTitle, boolean isMakeBOM,boolean isExcel )
      {
         String tempFile = m_aem.getTempFilename();
         String sDelimiter = " ";
         if ( sOpt.equals("Tab"))
            sDelimiter = "\t";
         else if ( sOpt.equals("Comma"))
            sDelimiter = ",";
         // Everything up to and including the first dot is dropped: ".xls" becomes "xls", "xlsx"
         // is unchanged, and "a.b.c" becomes "b.c". The dot is added back when the temporary file
         // is named.
         int i = extension.indexOf(".");
         if ( i >= 0 )
            extension = extension.substring( i+1 );
         String sFile = exportAsWordOrExcelFile( sDelimiter,extension,tempFile,taskTitle,isMakeBOM,isExcel);
         openFileLocally( sFile );
         m_jButtonCancelParent.doClick();
      }
      /**
       * Closes the parent dialog and refreshes the page before deferring the export, so the export
       * dialogs open after the parent is gone.
       */
      private void JButtonSaveCSV_actionPerformed( ActionEvent e )
      {
         m_jButtonCancelParent.doClick();
         AppContext.updatePage();
         SwingUtilities.invokeLater(new Runnable() {
        	 public void run() {
                 exportAsSeparatedValuesFile( ",", "Export to comma separated values file" );
              }
  		});	  
      }
      /**
       * Same flow as the CSV handler but with a tab delimiter, and without the page refresh.
       */
      private void jButtonSaveTab_actionPerformed( ActionEvent e )
      {
         m_jButtonCancelParent.doClick();
         SwingUtilities.invokeLater(new Runnable() {
        	 public void run() {
                 exportAsSeparatedValuesFile( "\t", "Export to tab separated values file" );
              }
  		});
      }

      /**
       * Acts only under the web skin with AjaxSwing running; otherwise the file is already where
       * the user chose. The download target is the model's temp filename plus sExtension, which
       * already carries its dot, as prepared by Downloader. A rename is tried only if deleting the
       * prepared file succeeds, because of the short-circuit and. If either step fails, the file
       * is copied there and the original deleted.
       */
      private void finishWithFile( File f, String sExtension )
      {
          if(AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
             AppContext.updatePageLater(2);
             File downloadFile = new File( m_aem.getTempFilename() + sExtension );
             File newDownloadFile = new Downloader().prepareToDownload( downloadFile );
             if ( newDownloadFile != null )
             {
                try
                {
                   boolean success = newDownloadFile.delete() && f.renameTo( newDownloadFile );
                   if ( !success )
                   {
                      FileUtils.copyFile( f, newDownloadFile );
                      f.delete();
                   }
                }
                catch ( IOException e )
                {
                    logger.error( "finishWithFile failure, ex=" + e);
                    e.printStackTrace();
                }
             }

          }
      }
      /**
       * Under the web skin with AjaxSwing running, no dialog is shown and a fresh temporary file
       * named "export" plus the extension is returned, or null if one cannot be made. Otherwise a
       * single-selection chooser is shown, and the result is null on any answer but approve.
       */
      private static File chooseFile( Component dialogParent, String sExtension )
      {
    	  if ( AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning() )
          {
        	try{
        		return File.createTempFile( "export",  sExtension );
            }catch(IOException exception){
           	    logger.error( "chooseFile() failure, ex=" + exception);    	  
           	    return null;
            }
          }
          JFileChooser jFC = new SierraJFileChooser();
          jFC.setMultiSelectionEnabled(false);
          jFC.setDialogTitle( m_String.getString( "Enter or select the export output file" ));
          int retVal = jFC.showDialog(dialogParent,m_String.getString("Export"));
          if ( retVal != JFileChooser.APPROVE_OPTION )
        	  return null;
          
          File file = jFC.getSelectedFile();
          try
          {
             // The canonical path is computed only to test that the chosen path can be resolved;
             // on failure the user is warned and nothing is exported.
             file.getCanonicalPath();
          }
          catch( Exception e3)
          {
             milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
              mb.addMessage( m_String.getString("Unable to open selected file, export did not occur")+'!');
              mb.showDialog(dialogParent);
              return null;
          }
          return file;
      }
      
      private File chooseFile( String sExtension )
      {
          return chooseFile( this, sExtension );
      }

      /**
       * The web skin always writes CRLF so downloaded files have the same line ends whatever the
       * server OS. Otherwise BufferedWriter.newLine uses the platform line separator.
       */
      static void newLineForOS( BufferedWriter wr ) throws IOException
      {
          if ( AppContext.isWebSkin() )
              wr.write("\r\n");
          else
              wr.newLine();
      }

      /**
       * File.createTempFile rejects prefixes shorter than three characters with an
       * IllegalArgumentException; that, like an IOException, is caught here and turned into a null
       * return.
       */
      private static File getTempFile(String filename, String sExt)
      {
    	   try
    	   {
    		   File tmpfile = File.createTempFile( filename,  sExt);
    		   return tmpfile;
    	   }catch(Exception exception){
    		   logger.error( "File.createTempFile failure, filename=" + filename+", ext="+ sExt+" exception=" + exception);
    		   return null;
    	   }
      }
      
      /**
       * A null file means the user cancelled, so no warning is shown for it; only a failed write
       * to a real file triggers one.
       */
      private void writeAnExportFile( File file, Vector vOut, String sExtension)
      {
         // A file that cannot be written is told to the user, as the paging tasks tell it.
         if ( writeATempFile(file,vOut,sExtension,false) == null && file != null )
            tellFileNotOpened( file );
      }

      /** Tells the user that the chosen export file cannot be opened. */
      private void tellFileNotOpened( File file )
      {
         milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
         mb.addMessage( m_String.getString( "Cannot open export file" ) + " " + file.getPath() );
         mb.showDialog( this );
      }

      /**
       * Writes each element of vOut as one line, with a line end after every line including the
       * last, in UTF-8, or in UTF-16LE led by the BOM when bMakeBOM is set. Returns the canonical
       * path, or null for a null file or an IOException. Elements must be Strings, because the
       * cast below throws ClassCastException, which the catch does not handle. Under the web skin
       * with AjaxSwing the user is then prompted to download the file.
       */
      private String writeATempFile( File file, Vector vOut, String sExtension,boolean bMakeBOM)
      {
    	  if ( file != null )
          {
        	 try{
                  String filePath = null;
	              String sFileOutputFmt = "UTF-8";
	              if( bMakeBOM  ){
	            	 sFileOutputFmt = "UTF-16LE";
	              }
	              BufferedWriter writer = new BufferedWriter(
	                        new OutputStreamWriter(new FileOutputStream(file), sFileOutputFmt));
	              if( bMakeBOM ){
	                writer.write(BOM);    
	              }
	            
	              Enumeration enumV = vOut.elements();
	              while ( enumV.hasMoreElements() )
	              {
	                 writer.write( (String)(enumV.nextElement()));
	                 newLineForOS(writer);
	              }
	              writer.close();
	              filePath = file.getCanonicalPath();
	              if ( AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning() ){
	                AppContext.getDownloadHandler().promptToDownload( this, null, m_aem.getTempFilename(), sExtension, null, file );
	              }
	              return filePath;
        	 }catch(IOException e){
        		 logger.error( "writeATempFile() failed, "+e);
        		 return null;
        	 }
          }
    	  return null;
      }        

      public static void cleanUpTempFiles()
      {
    	  int iNumDeleted = 0;
    	  try
    	  {
       	     // A probe temporary file is created only to find the temp directory; it contains
       	     // "statistics" in its name, so the loop below deletes it and counts it too.
       	     File tmpDir = File.createTempFile("statistics", ".xls").getParentFile();
       	     File [] aFiles = tmpDir.listFiles();
       	     if ( aFiles != null )
       	     {
                  for ( File tmpFile : aFiles )
                  {
                     if ( tmpFile.getName().contains("statistics")){
                        tmpFile.delete();
                        iNumDeleted++;
                     }
                  }
                  // The count includes the probe and counts every attempted delete. Totals of 1 or
                  // 2 print nothing; otherwise the probe is subtracted before printing, so 5
                  // deletions print 4.
                  switch ( iNumDeleted-1 )
                  {
                     case 0:
                     case 1: 
                        break;
                     default: 
                        iNumDeleted--;
                        System.out.println( "Statistics: " + iNumDeleted + " " +
                                            m_String.getString("temporary export files have been deleted."));
                  }
       	     }
        	  
    	  }catch(IOException e){
    		   logger.error( "cleanUpTempFiles() failure, ex=" +e);
    	  }
      }
      
      /**
       * Produces a file for paging models one row at a time while the ProgressDialog tracks
       * progress. doTask picks aligned text when setUseVectorOfVectorTask was called, and
       * delimited text otherwise. Progress rises by 3 once the titles and header are written, then
       * by 1 per data row.
       */
      private class PagingFilePreparationTask  extends ProgressDialog.Task
      {
         private JLabel mi_JLabel;
         private String mi_sDelimiter;
         protected File mi_File;
         private boolean mi_bUseVectorOfVectorTask;
         private boolean mi_bMakeBOM; 
         
         /**
          * Becomes true the first time waitForValue is called and never goes back to false.
          */
         public boolean isLargeTask = false;

         public PagingFilePreparationTask( String sTitle, String delim, File file )
         {
            mi_JLabel = computil.getJLabel( sTitle );
            mi_sDelimiter = delim;
            mi_File = file;
         } 
         public synchronized int waitForValue()
         {
        	isLargeTask = true;
        	return super.waitForValue();
         }
         public void setMakeBOM(){
           mi_bMakeBOM = true;
         }
         public void setUseVectorOfVectorTask()
         {
            mi_bUseVectorOfVectorTask = true;
         }
         public int getMaximumValue()
         {
            // Matches the increments in the writers: 3 for the header block plus one per row, so
            // 10 rows give a maximum of 13.
            return m_aem.getRowCount()+3;
         }
         public Component getComponent() 
         {
             return this.mi_JLabel;
         }
         /**
          * The chosen file cannot be opened: the user is told, and the task still ends normally so
          * the progress dialog closes.
          */
         protected void reportFileNotOpened( FileNotFoundException e )
         {
            logger.error( "export file cannot be opened, " + e );
            // Copied to a final local so the Runnable can use it; the message is posted with
            // invokeLater rather than shown from inside the task.
            final File file = mi_File;
            SwingUtilities.invokeLater( new Runnable()
            {
               public void run()
               {
                  tellFileNotOpened( file );
               }
            } );
         }
         /**
          * Writes the model's title lines, then row 0 in column-name form, then every data row
          * joined with the delimiter, in UTF-8 or in UTF-16LE with a BOM. A missing file leaves
          * nothing written and progress unchanged. An open failure goes to reportFileNotOpened,
          * and other errors are only logged.
          */
         protected void doVectorOfStringTask()
         {
           try{
              String sFileOutputFmt = "UTF-8";
              if( mi_bMakeBOM  ){
            	 sFileOutputFmt = "UTF-16LE";
              }

	          if ( mi_File != null )
	          {
	             BufferedWriter writer = new BufferedWriter(
	                       new OutputStreamWriter(new FileOutputStream(mi_File), sFileOutputFmt));
	             if( mi_bMakeBOM  ){
	               writer.write(BOM);    
	             }
	             Vector<String> titleLines = new Vector<String>();
	             m_aem.getTitle(titleLines);
	             Enumeration<String> enumV = titleLines.elements();
	             while ( enumV.hasMoreElements() ){
	                writer.write( (enumV.nextElement()));
	                newLineForOS(writer); 
	             } 
	                 
	             // Row 0 is fetched twice, once here in column-name form and again as the first
	             // data row in the loop below.
	             writer.write(m_aem.getRowInStringFormat( mi_sDelimiter, 0, true));  //true = column names
	             newLineForOS(writer);
	             incrementValue(3);
	             for ( int currRowNum=0; currRowNum < m_aem.getRowCount(); currRowNum++ ) {
	                  writer.write(m_aem.getRowInStringFormat( mi_sDelimiter, currRowNum, false ));  //false = not column names
	                  newLineForOS(writer);
	                  incrementValue(1);
	             }				                
	             writer.close();
	          }
           }catch(FileNotFoundException e){
	    	   reportFileNotOpened( e );
           }catch(Exception e){
	    	   logger.error( "doVectorOfStringTask() failed, "+ e);
	       }
         }
           
         /**
          * Reads every row once to build the column widths, then reads them all again to write
          * each row padded to those widths. The file is always UTF-8, and setMakeBOM has no effect
          * in this mode.
          */
         private void doVectorOfVectorTask()
         {
            // createVectorOfDataColWidths fills this vector in place with each call, so the header
            // and every data row each add to the widths before anything is written.
            Vector<Integer> vWidths = new Vector();
            PrintPageSplitter.createVectorOfDataColWidths( m_aem.getRowInVectorFormat( 0, true ), 
                                                           vWidths );
            for ( int currRowNum=0; currRowNum < m_aem.getRowCount(); currRowNum++ ) {
                 PrintPageSplitter.createVectorOfDataColWidths( m_aem.getRowInVectorFormat( currRowNum, false ), 
                                                                vWidths );  
            }
            try
            {
               if ( mi_File != null )
               {
                  BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(mi_File),"utf-8"));
                  Vector v = new Vector();
                  m_aem.getTitle(v);
                  Enumeration enumV = v.elements();
                  while ( enumV.hasMoreElements() )
                  {
                     writer.write( (String)(enumV.nextElement()));
                     newLineForOS(writer);
                  }
                  Vector<String> vExportNames = m_aem.getRowInVectorFormat(0,true);
                  String sRow = PrintPageSplitter.rowJustifier( vExportNames, 
                                                                vWidths, 
                                                                false, 
                                                                1, 
                                                                false );
                  writer.write( sRow );
                  newLineForOS(writer);
                  incrementValue(3);
                  for ( int i=0; i < m_aem.getRowCount(); i++ )
                  {
                     sRow = PrintPageSplitter.rowJustifier( m_aem.getRowInVectorFormat(i,false), 
                                                            vWidths, 
                                                            true, 
                                                            1, 
                                                            false );
                     writer.write( sRow );
                     newLineForOS(writer);
                     incrementValue(1);
                  }
                  writer.close();
               }
               
            }
            catch( FileNotFoundException e )
            {
                reportFileNotOpened( e );
            }
            catch( Exception e2)
            {
                e2.printStackTrace();
            }
         }

         /**
          * The mode flag is read only here, so setUseVectorOfVectorTask must be called before the
          * dialog runs the task.
          */
         public void doTask()
         {
            if ( mi_bUseVectorOfVectorTask )
               doVectorOfVectorTask();
            else
               doVectorOfStringTask();
         }
      }
	//Excel Paging Outputstream
	private class ExcelPreparationTask  extends PagingFilePreparationTask 
	{
	
		/**
		 * Writes the same content as an xlsx workbook instead of delimited text; the delimiter
		 * passed in is kept but unused by this task.
		 */
		ExcelPreparationTask( String sTitle, String delim, File file ){
			super(sTitle,delim,file);		
		}
		
	    /**
	     * Builds the whole sheet in memory first. It writes title lines one per row in column A,
	     * then a row of cell titles when the model gives any, then one row per data row from
	     * getCells, with each value stored as a string. Only then is the workbook written to the
	     * file.
	     */
	    protected void doVectorOfStringTask(){
	           try{
	              //******************************** start xls ***************************
	              XSSFWorkbook workbook = new XSSFWorkbook(); 
	              XSSFSheet sheet = workbook.createSheet("Sheet 1");
	              // read from vector of rows for the statics.
	              int currRowNum = 0;
	    		  Vector<String> titleLines = new Vector<String>();
	              m_aem.getTitle(titleLines);
	              for( String titleLine:titleLines){
           	       Row currentRow = sheet.createRow(currRowNum++);
           	       Cell cell = currentRow.createCell(0);
           	       cell.setCellValue(titleLine);
	              }
	              // When the model has no cell titles, no header row is made and data starts right
	              // after the titles, yet progress still rises by 3 below.
	              Vector<String> cellTitles = m_aem.getCellTitles();
	              if( cellTitles != null && cellTitles.size() > 0 ){
                     Row currentRow = sheet.createRow(currRowNum++);
	                 int cellCount = 0;
	                 for(String currCellTitle : cellTitles){
	                    Cell cell = currentRow.createCell(cellCount++);
	                    cell.setCellValue(currCellTitle); 
	                 }
	              }
	              this.incrementValue(3);
	              int bodyRowCount = m_aem.getRowCount();
	              for(int i = 0; i< bodyRowCount; i++ ){
	            	 Vector<String> rowCells = m_aem.getCells(i);
	            	 Row currentRow = sheet.createRow(currRowNum++);
	            	 int cellCount = 0;
	            	 for(String currCell : rowCells){
	                    Cell cell = currentRow.createCell(cellCount++);
	                    cell.setCellValue(currCell);
	            	 }
	            	 this.incrementValue(1);
	              }
	              // The workbook is built even when the file is null; in that case it is only
	              // logged. The stream is closed in finally so a failed write does not leave it
	              // open.
	              if ( this.mi_File != null ){
	                  FileOutputStream fileOutputStream = new FileOutputStream(mi_File);
	                  try{
	                     workbook.write(fileOutputStream);
	                  }finally{
	                     fileOutputStream.close();
	                  }
	              }else{
	                  logger.error( "vstext xls fatal file null");
	              }
	           }catch(FileNotFoundException e){
	    	     reportFileNotOpened( e );
	           }catch(Exception ex){
	    	     logger.error( "xlsx creation error, msg=" + ex);
	         }	           
	    }
	}	
   
}
