package com.taltalix.print_templates.gui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.AppContext;
import com.taltalix.SierraJFileChooser;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.print_templates.disposition.beans.ExportFormat;
import com.taltalix.print_templates.disposition.beans.PageProperties;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
* This class handles the GUI for dialog box which prompts the user to enter
* the file path to which to export a common printer template.
*
*/
public class OutputExportPathSelectionDialog {
    /**
     * One shared instance supplies the localized dialog title, button text and any other UI
     * strings.
     */
    private final static milstring ms = milstring.getInstance();
    /**
     * Only the static getPath methods are used, so the class is never instantiated.
     */
    private OutputExportPathSelectionDialog() {}

    /**
    * Prompt the user for the file path to which to export a template.
    *
    * @param parent the component to use as the parent
    * @param pageProperties the PageProperties object containing the page
    * layout and other template properties (this is used to determine the
    * file type and the current output export path setting)
    * @param exportFormat the <code>ExportFormat</code> to use
    * @return the <code>File</code> object containing the selected path (this
    * may be <code>null</code> if the user cancelled the dialog box)
    */
    public static File
    getPath(Container            parent,
            PageProperties       pageProperties,
            ExportFormat         exportFormat)
    {
        // A null title makes the four-argument overload fall back to the localized "Print to file"
        // title.
        return getPath(parent, pageProperties, exportFormat, null);
    }

    /**
    * Prompt the user for the file path to which to export a template.
    *
    * @param parent the component to use as the parent
    * @param pageProperties the PageProperties object containing the page
    * layout and other template properties (this is used to determine the
    * file type and the current output export path setting)
    * @param exportFormat the <code>ExportFormat</code> to use
    * @param sDialogTitle Sets the locale specific dialog title.
    *                     Default: "Print to file"
    * @return the <code>File</code> object containing the selected path (this
    * may be <code>null</code> if the user cancelled the dialog box)
    */
    public static File
    getPath(Container            parent,
            PageProperties       pageProperties,
            ExportFormat         exportFormat,
            String               sDialogTitle)
    {
        /* If we are running under AjaxSwing, do not prompt for the final
           path. We will use the default temp directory. */

        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
           {
            // Under the web skin with AjaxSwing running, no chooser is shown. The client's temp
            // directory path is returned as is, and no extension is appended to it.
            return new File(ClientAgent.getCurrentInstance().getInitData().getTempDirPath());
           }

        /* Get a reference to the main window of the application. We will
           need this to display modal dialog boxes. */

        Component window;
        window = milmsgbox.getWindowForComponent(parent);
        if (window == null)
           {
            // If no enclosing window is found, the parent itself becomes the owner of the modal
            // chooser.
            window = parent;
           }

        /* Get a reference to the current working directory, which will
           be the default location of the output file. */

        String userDir = System.getProperty("user.dir");
        File currentDirectory = new File(userDir);

        /* Get a reference to the output file path stored in the template
           properties to use as the default file path. */

        File path = pageProperties.getOutputExportPath();

        /* Construct a file save dialog box. */

        JFileChooser chooser = new SierraJFileChooser();

        chooser.setDialogType(JFileChooser.SAVE_DIALOG);

        if ( sDialogTitle == null )
           {
            chooser.setDialogTitle(ms.getString("Print to file"));
           }
        else
           {
            chooser.setDialogTitle(sDialogTitle);
           }

        if (path != null)
            {
            // The stored export path is preselected, and the chooser opens in that path's
            // directory.
            chooser.setSelectedFile(path);
            chooser.setCurrentDirectory(path.getParentFile());
            }
        else
            {
            // Without a stored path, the chooser opens in the JVM working directory ("user.dir").
            chooser.setCurrentDirectory(currentDirectory);
            }
        chooser.setApproveButtonText(ms.getString("Save"));

        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The filter lists directories, so the user can navigate, and files with this format's
        // extension.
        chooser.setFileFilter(new CurrentExportFormatFileFilter(exportFormat));

        /* Present the dialog box to the user. */

        int result = chooser.showSaveDialog(window);

        // A cancelled dialog yields null.
        if (result == JFileChooser.CANCEL_OPTION)
            {
            return null;
            }

        /* Verify the file name extension and append it if necessary. */

        File selectedFile = chooser.getSelectedFile();
        String selectedPath = selectedFile.getAbsolutePath();
        // Example: if getFileExtension() returns "pdf", "C:\out\report" becomes
        // "C:\out\report.pdf", while "C:\out\report.pdf" is kept. The test is case-sensitive, so
        // "report.PDF" becomes "report.PDF.pdf".
        String extension = '.' + exportFormat.getFileExtension();

        if (!selectedPath.endsWith(extension))
            {
            selectedPath = selectedPath + extension;
            selectedFile = new File(selectedPath);
            }

        return selectedFile;
    }

    /**
    * Prompt the user for the file path to which to export a template.
    *
    * @param parent the component to use as the parent
    * @param pageProperties the PageProperties object containing the page
    * layout and other template properties (this is used to determine the
    * file type and the current output export path setting)
    * @return the <code>File</code> object containing the selected path (this
    * may be <code>null</code> if the user cancelled the dialog box)
    */
    public static File
    getPath(Container            parent,
            PageProperties       pageProperties)
    {
        return getPath(parent, pageProperties,
            pageProperties.getExportFormat());
    }

    /**
    * A file name extension filter for the current export format.
    */

    private static class CurrentExportFormatFileFilter extends FileFilter {
        private ExportFormat exportFormat;

        public CurrentExportFormatFileFilter(ExportFormat exportFormat) {
            this.exportFormat = exportFormat;
        }

        /** returns true for directories, and for files with the export format's extension */
        public boolean accept(File file) {
            // Directories are always accepted so that they stay browsable in the chooser.
            if (file.isDirectory())
               {
                return true;
               }

            String path = file.getName();
            int pos = path.lastIndexOf('.');

            // This rejects names without a dot ("report") and names whose only dot is the first
            // character (".pdf"). It also rejects names ending in a dot ("report."), which would
            // otherwise leave an empty extension.
            if (pos <= 0 || pos == path.length() - 1)
               {
                return false;
               }

            // Only the file's extension is lowercased, so "a.PDF" matches only if
            // getFileExtension() returns "pdf" in lowercase.
            String extension = path.substring(pos+1).toLowerCase();
            return extension.equals(exportFormat.getFileExtension());
        }

        /** gets text describing this file filter */
        public String getDescription() {
            // The chooser shows the export format's name as this filter's label.
            return exportFormat.getName();
        }
    }
}
