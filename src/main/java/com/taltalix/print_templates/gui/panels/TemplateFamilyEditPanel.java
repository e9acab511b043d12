/*
 * Builds a modal dialog for managing the templates of one template family: a table lists each
 * template by language, delivery method and paper size, with buttons to preview, edit attributes,
 * delete, import and export. The constructor lays out the components, then showDialog wraps the
 * panel in a modal JDialog held in m_EditPanel, which the actions use as the owner of their
 * message boxes and which closeDialog disposes. Each action reads the selected table rows as
 * indices into templateFamily.getTemplates(), changes the template on the server and in that list,
 * then calls updateTableModel so rows stay aligned with the list. Which buttons are enabled
 * depends on both the row selection and the current user's authorizations.
 */
package com.taltalix.print_templates.gui.panels;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.SierraJFileChooser;
import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.ErrorResponse;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesErrorMessage;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.datasource.DataSourceFactory;
import com.taltalix.print_templates.gui.OutputTemplateUploader;
import com.taltalix.print_templates.gui.OutputTemplateViewerFactory;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.print_templates.queue.QueuedPrintJob;
import com.taltalix.print_templates.template.OutputTemplate;
import com.taltalix.print_templates.template.OutputTemplateFactory;
import com.taltalix.print_templates.template.TemplateAttributes;
import com.taltalix.sierraweb.util.SWBatchDownloader;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 *
 * @exclude
 */

public class TemplateFamilyEditPanel extends JPanel {

    /**
     * Both string helpers come from milstring.getInstance(); ms supplies labels and titles for the
     * layout, while m_String formats the messages shown by the button actions.
     */
    private static final milstring ms = milstring.getInstance();
    private static milstring m_String = milstring.getInstance();
    /**
     * Decides which columns the table shows and is passed to every template lookup and upload, so
     * all of them work on the same output type.
     */
    private OutputType outputType;
    /**
     * The order of this family's template list is the table's row order, and the actions change
     * this list in place.
     */
    private TemplateFamily templateFamily;
    
    
    /** Indicates whether this template family is in any saved notice jobs.
     */
    private boolean savedForNoticeJob = false;

    /**
     * The modal dialog created by showDialog; it stays null before that call and after
     * closeDialog, and every action uses it as the owner of its message boxes and choosers.
     */
    private JDialog m_EditPanel;
    /**
     * Built in pack; the buttons are kept in fields so the table's selection listener can enable
     * and disable them later.
     */
    private TemplateFamilyTablePanel tablePanel;
    private JButton m_PreviewButton;
    private JButton m_EditButton;
    private JButton m_DeleteButton;
    private JButton m_ImportButton;
    private JButton m_ExportButton;
    private JButton m_ExitButton;
    /** The directory last imported from/exported to. */
    private String m_sLastDir = null;

    /**
     * Constructor
     */
    public TemplateFamilyEditPanel(OutputType outputType, TemplateFamily templateFamily, 
                       boolean savedForNoticeJob) {

        // These fields must be set before pack runs, because the table model reads outputType and
        // templateFamily and the warning text depends on savedForNoticeJob.
        this.outputType       = outputType;
        this.templateFamily   = templateFamily;
        this.savedForNoticeJob   = savedForNoticeJob;

        pack();
    }

    /**
     * Lays out the panel with the warning text at the top, the template table in the center and
     * the button row at the bottom.
     */
    private void pack() {
        setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // The table panel selects row 0 as it is built, so it has to exist before the enabled
        // checks below read its selection count.
        tablePanel = new TemplateFamilyTablePanel();
        m_PreviewButton = computil.getJButton("&Preview");
        m_PreviewButton.addActionListener(new PreviewButtonAction());
        // Preview, Edit, Delete and Export start from the preselected row and the user's
        // authorization. The selection listener updates them once the selection changes.
        m_PreviewButton.setEnabled(tablePanel.getTable().getSelectedRowCount() == 1 && canView());
        m_EditButton = computil.getJButton("&Edit Attributes");
        m_EditButton.addActionListener(new EditButtonAction());
        m_EditButton.setEnabled(tablePanel.getTable().getSelectedRowCount() == 1 && canUpdate());
        m_DeleteButton = computil.getJButton("&Delete");
        m_DeleteButton.addActionListener(new DeleteButtonAction());
        // Delete is the only action allowed on several rows at once, so it needs one or more
        // selected rows rather than exactly one.
        m_DeleteButton.setEnabled(tablePanel.getTable().getSelectedRowCount() > 0 && canDelete());
        m_ImportButton = computil.getJButton("&Import");
        m_ImportButton.addActionListener(new ImportButtonAction());
        // Import adds a new template and so needs no selection, only the authorization checked by
        // canSetPreferences.
        m_ImportButton.setEnabled(canSetPreferences());
        m_ExportButton = computil.getJButton("Ex&port");
        m_ExportButton.addActionListener(new ExportButtonAction());
        // Export follows the same rule as Preview, requiring one selected row and the view
        // authorization.
        m_ExportButton.setEnabled(tablePanel.getTable().getSelectedRowCount() == 1 && canView());
        // Exit is never disabled, so the user can always close the dialog.
        m_ExitButton  = computil.getJButton("E&xit");
        m_ExitButton.addActionListener(new ExitButtonAction());

        // The text area acts as a read-only label: bold at the default font size and transparent
        // so the panel background shows through. When savedForNoticeJob is false it is still added
        // but left empty.
        JTextArea textArea = new JTextArea();
        textArea.setFont(new Font("", Font.BOLD, textArea.getFont().getSize()));
        textArea.setOpaque(false);
        textArea.setEditable(false);
        if(savedForNoticeJob) {
            String warning = ms.getString("NOTE: This template family is associated with at least one saved notice job.");
            textArea.append(warning);
        }

        add(textArea, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
        JPanel buttonsPanel = new JPanel(new FlowLayout());
        buttonsPanel.add(m_PreviewButton);
        buttonsPanel.add(m_EditButton);
        buttonsPanel.add(m_DeleteButton);
        buttonsPanel.add(m_ImportButton);
        buttonsPanel.add(m_ExportButton);
        buttonsPanel.add(m_ExitButton);

        add(buttonsPanel, BorderLayout.SOUTH);
    }

    /** Displays an "Edit Template" dialog box.
     *
     * @param parent
     * @return always null
     * @exclude
     */
    public OutputTemplate[] showDialog (Container parent) {
        // Finds the window that contains the parent component; if there is none, no dialog is
        // shown.
        Component window = milmsgbox.getWindowForComponent(
                                       parent);
        if (window == null) return null;

        String title = ms.format("Edit Template(s) in %0 Template Family",
                                 templateFamily.getFamilyName());

        // A JDialog needs a Frame or a Dialog as its owner, so any other kind of window ends the
        // call without showing anything.
        if (window instanceof Frame) {
            // The dialog is modal, so setVisible(true) below blocks until it is closed, and only
            // then does this method return.
            m_EditPanel = new JDialog ((Frame)window,
                                          title, true);
        }
        else if (window instanceof Dialog) {
            m_EditPanel = new JDialog ((Dialog)window,
                                                 title, true);
        }
        else {
            return null;
        }

        // Closing through the window's close button disposes the dialog directly rather than going
        // through closeDialog.
        m_EditPanel.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        m_EditPanel.add(this);
        m_EditPanel.pack();
        // After packing, the size is set to the preferred size computed from the panel's contents.
        m_EditPanel.setSize(m_EditPanel.getPreferredSize());
        computil.centerWindow(m_EditPanel);
        m_EditPanel.setVisible(true);
        return null;
    }

    /**
     * "Edit" button click action.
     *
     */
    private class EditButtonAction implements ActionListener {

        /**
         * Opens TemplateModifyAttributes for the one selected template and applies the new
         * attributes with template.modify. If the server reports that a template with those
         * attributes already exists, the user is asked whether to replace it and the call is
         * repeated with overwrite set. On success the modified template is looked up again and put
         * back into the family list.
         */
        public void actionPerformed (ActionEvent e) {
            OutputTemplateFactory otf = OutputTemplateFactory.getImplementation();
            boolean overwrite = false;

            int[] selectedRows = tablePanel.getTable().getSelectedRows();
            // The Edit button is only enabled for exactly one selected row, so a larger selection
            // simply returns.
            if(selectedRows.length > 1) return; //shouldn't happen
            OutputTemplate template = templateFamily.getTemplates().get(selectedRows[0]);

            TemplateModifyAttributes attributesPanel =
                    new TemplateModifyAttributes(outputType, template);
            TemplateAttributes attributes = attributesPanel.showDialog(m_EditPanel);

            if(attributes == null) return;

            // The first attempt does not overwrite, so that a clash with an existing template
            // comes back as an error the user can decide on.
            boolean ok = template.modify(attributes, overwrite);
            if(ok == false) {
                // ErrorResponse is read statically right after the failed call, so it holds the
                // error of that call.
                if(ErrorResponse.getErrorNum() == PrintTemplatesErrorMessage.TEMPLATE_EXISTED.getErrorNumber()) {
                    milmsgbox mb = new milmsgbox("Message", milmsgbox.YESORNO_DIALOG);
                    mb.addMessage(m_String.format("A template with these attributes " +
                                                      "already exists in template family. "));
                    mb.addMessage("\n");
                    mb.addMessage(m_String.format("Would you like to replace the " +
                                                      "existing template? "));
                    // The box's answer comes back as an Object that is cast to Integer; any answer
                    // other than yes abandons the edit and leaves the family unchanged.
                    int response = (Integer) mb.showDialog(m_EditPanel);
                    if(response != milmsgbox.YES_INT) return;

                    overwrite = true;
                    ok = template.modify(attributes, overwrite);
                }

                // Reached when the first error was something other than TEMPLATE_EXISTED, or when
                // the retry with overwrite also failed.
                if(ok == false) {
                    milmsgbox mb = new milmsgbox("Error",
                                                        milmsgbox.WARNING_DIALOG);
                    mb.addMessage(m_String.format("Error modifying template: %0",
                                                      ErrorResponse.getMessage()));
                    mb.showDialog(m_EditPanel);

                    return;
                }
            }

            // Family name, language, delivery method and paper size together identify the template
            // after the change, so it is looked up with the new attribute values.
            OutputTemplate newTemplate = otf.lookupTemplate(outputType,
                                                            template.getTemplateFamilyName(),
                                                            attributes.getLanguage(),
                                                            attributes.getDispositionType(),
                                                            attributes.getPaperSize());

            if(newTemplate != null) {
                // removeTemplateIndex returns the old position, so the new template takes the same
                // row; for example, one edited at row 2 is reinserted at index 2. With overwrite
                // the edited entry is only removed and newTemplate is not inserted.
                int index = templateFamily.removeTemplateIndex(template);
                if(overwrite == false) templateFamily.addTemplateIndex(index, newTemplate);

                // If the lookup returns null, both the family list and the table stay as they
                // were.
                tablePanel.updateTableModel();
            }
        }
    }

    private class PreviewButtonAction implements ActionListener {

        /**
         * Previews the template by printing it with an empty data source and showing the resulting
         * QueuedPrintJob in a viewer owned by the edit dialog.
         */
        public void actionPerformed (ActionEvent e) {

            int[] selectedRows = tablePanel.getTable().getSelectedRows();
            if(selectedRows.length > 1) return; //shouldn't happen
            OutputTemplate template = templateFamily.getTemplates().get(selectedRows[0]);

            DataSourceFactory dsf = DataSourceFactory.getImplementation();
            DataSource dataSource = dsf.getEmptyDataSource(null);
            // The print call sits outside the try block, so only failures that happen while the
            // viewer is created or shown lead to the preview error message.
            QueuedPrintJob QueuedPrintJob = template.print(dataSource);
            try {
                // A null viewer means no viewer could be made for this job, and the user gets a
                // warning instead.
                JDialog viewer = OutputTemplateViewerFactory.getViewer(m_EditPanel, templateFamily, QueuedPrintJob);
                if(viewer != null) {
                    viewer.setVisible(true);
                }
                else {
                    milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
                    mb.addMessage("Could not view selected template.");
                    mb.showDialog(m_EditPanel);
                }
            }
            catch(Exception excption) {
                milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
                mb.addMessage(m_String.format("Failed to preview template: %0, %1, %2", 
                                        template.getTemplateFamilyName(),
                                        template.getLanguage(), template.getDispositionType()));
                mb.showDialog(m_EditPanel);

            }
        }
    }

    /**
     * "Delete" button click action.
     *
    */
    private class DeleteButtonAction implements ActionListener {

        /**
         * Deletes every selected template on the server and from the family list, then either
         * refreshes the table or closes the dialog when no templates are left.
         */
        public void actionPerformed (ActionEvent e) {

            int[] selectedRows = tablePanel.getTable().getSelectedRows();
            // An empty or null selection leaves everything untouched.
            if(selectedRows == null || selectedRows.length == 0) return; //shouldn't

            OutputTemplate[] selectedTemplates = new OutputTemplate[selectedRows.length];
            List<OutputTemplate> physicalTemplates = templateFamily.getTemplates();
            
            // collect the selection first, since deleting changes the row indices
            for(int i = 0; i < selectedRows.length; ++i) {
                // For example, with rows 0 and 2 selected, removing row 0 first would move the
                // template at row 2 to row 1, so the template objects are collected before
                // anything is removed.
                selectedTemplates[i] = physicalTemplates.get(selectedRows[i]);
            }
            
            // A declined confirmation skips only that template. A failed delete shows the error
            // and stops the loop, so templates deleted earlier in the loop stay deleted and the
            // table is still refreshed.
            for(OutputTemplate template: selectedTemplates) {
                // When the family is used by a saved notice job, each template needs its own
                // confirmation.
                if(savedForNoticeJob) {
                    milmsgbox mb = new milmsgbox("Warning",
                                        milmsgbox.YESORNO_DIALOG);
                    mb.addMessage(m_String.format("This template is associated " +
                                                          "with a saved notice job. Do you really want to delete it? ",
                                                      template.getTemplateFamilyName()));

                    int result = (Integer) mb.showDialog(m_EditPanel);
                    if(result != milmsgbox.YES_INT) continue;
                }

                // A template is removed from the in-memory list only after the server delete
                // succeeds, so the list never drops a template that still exists.
                boolean ok = template.delete();
                if(!ok) {
                    milmsgbox mb = new milmsgbox("Error",
                                                        milmsgbox.WARNING_DIALOG);
                    mb.addMessage(m_String.format("Error deleting template: " +
                                                      "%0", ErrorResponse.getMessage()));
                    mb.showDialog(m_EditPanel);

                    break;
                }

                templateFamily.removeTemplate(template);
            }

            // Deleting the last remaining template closes the dialog instead of showing an empty
            // table.
            if(templateFamily.getTemplates().size() == 0) closeDialog();
            else tablePanel.updateTableModel();
        }
    }

    /**
     * "Import" button click action.
     *
     */
    private class ImportButtonAction implements ActionListener {

        /**
         * Gathers the files and attributes, chooses the super report, zips the files, uploads the
         * zip, and on a TEMPLATE_EXISTED error asks whether to replace the existing template and
         * uploads again with overwrite. A template that was newly added is looked up and appended
         * to the family list, and the temporary zip is deleted on every path after it is created.
         */
        public void actionPerformed (ActionEvent e) {
            OutputTemplateFactory otf = OutputTemplateFactory.getImplementation();
            boolean overwrite = false;

            

            // ask the user for the files and their attributes

            if(m_sLastDir == null) {
                // The first import starts browsing from the working directory; later imports start
                // where the previous one left off.
                m_sLastDir = System.getProperty("user.dir");
            }

            File[] files = null;
            File superReport = null;
            TemplateAttributes attributes = null;

            TemplateAttributesPanel attributesPanel =
                    new TemplateAttributesPanel (m_sLastDir, outputType,
                                                 templateFamily);
            // A null result from the attributes dialog ends the import before any files are
            // touched.
            attributes = attributesPanel.showDialog(m_EditPanel);

            if(attributes == null) return; //shouldn't happen

            //remember the directory the user picked from
            m_sLastDir = attributesPanel.getLastDir();

            /*
             * If we get here, then the attributes have all the information
             * we need except for the super report, which is picked out of
             * the report files among the selected files.
             */

            if(files == null) {
                // The physical template files chosen in the attributes dialog supply both the zip
                // contents and the candidates for the super report.
                files = attributes.getPhysicalTemplateFiles();
                superReport = getSuperReport(files);
                // Without a report file among the chosen files there is nothing to name the
                // template after, so the import stops before any zip is created.
                if(superReport == null) {
                    milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
                    mb.addMessage(m_String.getString("No super report"));
                    mb.showDialog(m_EditPanel);

                    return;
                }
            }

            //the super report names the physical template
            attributes.setPhysicalTemplateName(superReport.getName());

            // The current user's initials are passed along when the zip file is created.
            String initials = (user.getCurrentUser()).getInitials();
            //turn the files into a zip file
            File zipFile = otf.createPhysicalTemplateZipFile(outputType, files,
                                                             superReport, initials);

            // The first upload does not overwrite, so an existing template with the same
            // attributes comes back as a TEMPLATE_EXISTED error.
            boolean ok = OutputTemplateUploader.uploadTemplateToServer(m_EditPanel,
                                                                       zipFile,
                                                                       outputType,
                                                                       attributes.getTemplateFamilyName(),
                                                                       attributes.getDescription(),
                                                                       attributes.getLanguage(),
                                                                       attributes.getDispositionType(),
                                                                       attributes.getPaperSize(),
                                                                       attributes.getPhysicalTemplateName(),
                                                                       attributes.isDefault(),
                                                                       overwrite);
            // Only this error leads to the replace question; any other failure skips straight to
            // the warning further down.
            if(ok == false && ErrorResponse.getErrorNum() ==
               PrintTemplatesErrorMessage.TEMPLATE_EXISTED.getErrorNumber()) {
                milmsgbox mb = new milmsgbox("Message", milmsgbox.YESORNO_DIALOG);
                mb.addMessage(m_String.format("A template with these " +
                                              "attributes already exists in template family."));
                mb.addMessage("\n");
                mb.addMessage(m_String.format("Would you like to " +
                                                  "replace the existing template? "));

                int response = (Integer) mb.showDialog(m_EditPanel);
                if(response == milmsgbox.YES_INT) {
                    overwrite = true;
                    ok = OutputTemplateUploader.uploadTemplateToServer(m_EditPanel, zipFile,
                                                                       outputType,
                                                                       attributes.getTemplateFamilyName(),
                                                                       attributes.getDescription(),
                                                                       attributes.getLanguage(),
                                                                       attributes.getDispositionType(),
                                                                       attributes.getPaperSize(),
                                                                       attributes.getPhysicalTemplateName(),
                                                                       attributes.isDefault(),
                                                                       overwrite);
                }
                else {
                    // Declining the replacement deletes the temporary zip before returning,
                    // because this path never reaches the delete at the end.
                    zipFile.delete();
                    return;
                }
            }
            // A new row is added only when no overwrite took place; after a successful overwrite
            // the family list and table are left as they were.
            if(ok && overwrite == false) {
                OutputTemplate newTemplate = otf.lookupTemplate(outputType,
                                                                attributes.getTemplateFamilyName(),
                                                                attributes.getLanguage(),
                                                                attributes.getDispositionType(),
                                                                attributes.getPaperSize());

                if(newTemplate != null) {
                    templateFamily.addTemplate(newTemplate);
                    tablePanel.updateTableModel();
                }
            }
            else if(ok == false) {
                milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
                // When ErrorResponse has no message, a generic upload error text is shown instead.
                String mesg = ErrorResponse.getMessage ();
                if (mesg == null)
                   mesg = m_String.getString
                       ("Unknown error occurred while uploading template files to server");
                mb.addMessage(mesg);
                mb.showDialog(m_EditPanel);
            }

            // Runs after success and after failure alike, so the temporary zip never remains once
            // the import finishes.
            zipFile.delete();
        }
    }

    /**
     * Prompts the user to select the super report, if there are more than
     * one report file in the given array of files.
     *
     * @param files the files to search for report files
     * @return the super report, or null if there is none
     */
    private File getSuperReport(File[] files) {
        // Returns the only report file directly, or asks the user to pick one when there are
        // several. For example, 5 files with 2 report files give j = 2, the array is trimmed to
        // those 2, and the chooser opens with the first one preselected; 5 files with no report
        // file give null.
        int j = 0;
        if(files == null) return null;
        File[] reportFiles = new File[files.length];
        OutputTemplateFactory otf = OutputTemplateFactory.getImplementation();

        // The array is sized for the worst case in which every file is a report file, and j counts
        // how many actually are.
        for(File file: files) if(otf.isReportFile(file)) reportFiles[j++] = file;
        if(j == 0) return null;
        else if (j == 1) return reportFiles[0];
        reportFiles = Arrays.copyOf(reportFiles, j);

        // The dialog returns the chosen File, or null if the user cancels, and the caller treats
        // null the same as finding no super report.
        return (File)JOptionPane.showInputDialog (
                       JOptionPane.getFrameForComponent(m_EditPanel),
                       m_String.getString("Select the super report"), //message
                       m_String.getString("Super Report"),           //title
                       JOptionPane.PLAIN_MESSAGE,      //message type
                       null,                           //icon
                       reportFiles,                        //array of values
                       reportFiles[0]);                    //initial value
    }


    /**
     * "Export" button click action.
     */
    private class ExportButtonAction implements ActionListener {

    	/**
    	 * In the web skin the template is exported into the batch downloader's directory, and
    	 * finishDownload is only called after a successful export.
    	 */
    	private void exportSelectedTemplateSW( OutputTemplate selectedTemplate ) {
    		SWBatchDownloader bdl = new SWBatchDownloader (selectedTemplate.getTemplateFileName());
    		try {
                boolean ok = selectedTemplate.export (bdl.getDir());
                if(ok == false) {
                    milmsgbox mb = new milmsgbox("Could not export template", milmsgbox.WARNING_DIALOG);
                    mb.addMessage (m_String.getString ("Export of selected template failed."));
                    mb.showDialog(m_EditPanel);
                    return;
                }
                bdl.finishDownload();
    		} catch (Exception exception) {
                milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
                mb.addMessage(m_String.format("Failed to export template: %0, %1, %2",
                                        selectedTemplate.getTemplateFamilyName(),
                                        selectedTemplate.getLanguage(), selectedTemplate.getDispositionType()));
                mb.showDialog(m_EditPanel);
            }
    	}
        /**
         * Exports the single selected template, either through the batch downloader in the web
         * skin or into a directory the user picks.
         */
        public void actionPerformed (ActionEvent e) {

            int[] selectedRows = tablePanel.getTable().getSelectedRows();
            // Export needs exactly one selected row; any other count returns without doing
            // anything.
            if((selectedRows == null) || (selectedRows.length != 1)) return; //shouldn't

            List<OutputTemplate> physicalTemplates = templateFamily.getTemplates();
            OutputTemplate selectedTemplate = physicalTemplates.get(selectedRows[0]);

            // in the SierraWeb skin the export goes through the batch downloader
        	if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
        		exportSelectedTemplateSW(selectedTemplate);
        		return;
        	}
        	
            // The chooser starts in the last import or export directory, falling back to the
            // working directory, and only lets the user pick directories.
            JFileChooser fileChooser = new SierraJFileChooser (
                    m_sLastDir != null ? m_sLastDir : System.getProperty ("user.dir"));
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            String sChoose = m_String.getString ("Choose a directory");
            int response = fileChooser.showDialog(m_EditPanel,sChoose);

            if(response != JFileChooser.APPROVE_OPTION) return;

            File exportDir = fileChooser.getSelectedFile();

            // The chooser's current directory is remembered, not the directory that was selected,
            // and is used as the starting point of the next import or export.
            m_sLastDir = fileChooser.getCurrentDirectory().getAbsolutePath();
            if(!exportDir.exists()) {
                // A directory that does not exist yet is created before the template is exported
                // into it.
                exportDir.mkdir();
            }
            try {
                // A false result and an exception lead to different messages; the exception
                // message names the template's family, language and delivery method.
                boolean ok = selectedTemplate.export(exportDir);

                if(ok == false) {
                    milmsgbox mb = new milmsgbox("Could not export template", milmsgbox.WARNING_DIALOG);
                    mb.addMessage (m_String.getString ("Export of selected template failed."));
                    mb.showDialog(m_EditPanel);
                }
            }
            catch (Exception exception) {
                milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
                mb.addMessage(m_String.format("Failed to export template: %0, %1, %2",
                                        selectedTemplate.getTemplateFamilyName(),
                                        selectedTemplate.getLanguage(), selectedTemplate.getDispositionType()));
                mb.showDialog(m_EditPanel);
            }
        }
    }

    /**
     * "Exit" button click action.
     *
     */
    private class ExitButtonAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            closeDialog();
        }
    }

    /**
     * The null check makes repeated calls harmless; for example, Exit after the last delete has
     * already closed the dialog does nothing.
     */
    private void closeDialog() {
        if(m_EditPanel != null) {
            m_EditPanel.setVisible(false);
            m_EditPanel.dispose();
            m_EditPanel = null;
        }
    }
    /**
     * A read-only table whose rows mirror templateFamily.getTemplates() in order, with one column
     * for each attribute the output type supports.
     */
    private class TemplateFamilyTablePanel extends JPanel {

        private JTable table;
        private DefaultTableModel tableModel;

        /**
         * Returning false for every cell stops in-place editing, so attributes can only be changed
         * through the Edit Attributes dialog.
         */
        private class MyTableModel extends DefaultTableModel {

            public MyTableModel() {
                super();
            }
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        }

        /**
         * Constructor
         */
        public TemplateFamilyTablePanel() {
            pack ();
        }

        /**
         * Builds one column array per supported attribute, each filled in template-list order. For
         * example, an output type that supports languages and paper sizes but not delivery methods
         * gives two columns, Language and Paper Size.
         */
        private TableModel createTableModel() {
            String[] array;
            // The model is kept in a field so updateTableModel can refill it later without
            // building a new table.
            tableModel = new MyTableModel();

            List<OutputTemplate> templates = templateFamily.getTemplates();

            if(outputType.canHaveAssociatedLanguages()) {
                array = new String[templates.size()];
                for(int i = 0; i < array.length; ++i) {
                    array[i] = (templates.get(i)).getLanguage();
                }
                tableModel.addColumn(ms.getString("Language"), array);
            }

            if(outputType.canHaveAssociatedDispositionTypes()) {
                DispositionType[] scArray = new DispositionType[templates.size()];
                for(int i = 0; i < scArray.length; ++i) {
                    scArray[i] = (templates.get(i)).getDispositionType();
                }
                tableModel.addColumn(ms.getString("Delivery Method"), scArray);
            }

            if(outputType.canHaveAssociatedPaperSizes()) {
                array = new String[templates.size()];
                for(int i = 0; i < array.length; ++i) {
                    array[i] = (templates.get(i)).getPaperSize();
                }
                tableModel.addColumn(ms.getString("Paper Size"), array);
            }

            return tableModel;
        }

        private void pack() {
            table = new JTable(createTableModel());
            // Row 0 is selected at the start so that a single-row action can be used right away.
            table.getSelectionModel().setSelectionInterval(0,0);
            // The listener is added after the initial selection, so that selection fires no event;
            // the outer pack sets the buttons' starting state instead.
            table.getSelectionModel().addListSelectionListener(new TemplateListListener());
            JScrollPane sp = new JScrollPane(table,
                                             ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            add(sp);
            Border emptyBorder = BorderFactory.createEmptyBorder(5, 0, 5, 0);
            // The line border takes the table's foreground color.
            Border lineBorder = BorderFactory.createLineBorder(table.getForeground(), 1);
            sp.setBorder(BorderFactory.createCompoundBorder(emptyBorder, lineBorder));
        }

        public JTable getTable() {
            return table;
        }

        private class TemplateListListener implements ListSelectionListener {

            /**
             * Events that are still adjusting, such as during a drag, are skipped, so the buttons
             * update only once the selection settles.
             */
            public void valueChanged(ListSelectionEvent e) {
                if(e.getValueIsAdjusting()) return;

                m_PreviewButton.setEnabled(table.getSelectedRowCount() == 1 && canView());
                m_EditButton.setEnabled(table.getSelectedRowCount() == 1 && canUpdate());
                m_DeleteButton.setEnabled(table.getSelectedRowCount() > 0 && canDelete());
                m_ExportButton.setEnabled (table.getSelectedRowCount() == 1 && canView()); //export is also view privilege
            }
        }

        /**
         * Rebuilds the column names and rows with the same rules as createTableModel, reading the
         * family's current template list. Every action that changes the list calls it, because the
         * actions use row indices as positions in that list.
         */
        public void updateTableModel() {
            // The model's own data vector is cleared and refilled, then passed back to
            // setDataVector together with the rebuilt column names.
            Vector vec = tableModel.getDataVector();
            vec.clear();
            Vector colVec = new Vector();

            List<OutputTemplate> templates = templateFamily.getTemplates();

            if(TemplateFamilyEditPanel.this.outputType.canHaveAssociatedLanguages()) {
                colVec.add(ms.getString("Language"));
            }
            if(TemplateFamilyEditPanel.this.outputType.canHaveAssociatedDispositionTypes()) {
                colVec.add(ms.getString("Delivery Method"));
            }
            if(TemplateFamilyEditPanel.this.outputType.canHaveAssociatedPaperSizes()) {
                colVec.add(ms.getString("Paper Size"));
            }

            for(int i = 0; i < templates.size(); i++) {
                Vector array = new Vector();

                if(TemplateFamilyEditPanel.this.outputType.canHaveAssociatedLanguages()) {
                    array.add((templates.get(i)).getLanguage());
                }
                if(TemplateFamilyEditPanel.this.outputType.canHaveAssociatedDispositionTypes()) {
                    array.add((templates.get(i)).getDispositionType());
                }
                if(TemplateFamilyEditPanel.this.outputType.canHaveAssociatedPaperSizes()) {
                    array.add((templates.get(i)).getPaperSize());
                }
                vec.add(array);
            }
            // setDataVector replaces both the data and the columns and notifies the table, and
            // fireTableDataChanged follows it.
            tableModel.setDataVector(vec, colVec);
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Authorization is asked of the current user on each call rather than stored, so every
     * selection change checks it again.
     */
    private boolean canUpdate () {
        return (user.getCurrentUser()).hasAuthorization (284);
    }

    private boolean canDelete () {
        return (user.getCurrentUser()).hasAuthorization (285);
    }

    private boolean canSetPreferences () {
        return (user.getCurrentUser()).hasAuthorization(283);
    }

    /**
     * Viewing is allowed with authorization 282 or with the update authorization that canUpdate
     * checks.
     */
    private boolean canView () {
        return((user.getCurrentUser()).hasAuthorization(282) ||
               canUpdate ());
    }
}
