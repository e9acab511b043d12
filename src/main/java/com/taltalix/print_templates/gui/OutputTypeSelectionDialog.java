package com.taltalix.print_templates.gui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.disposition.beans.ExportFormat;
import com.taltalix.print_templates.disposition.beans.PageProperties;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that prompts the user to select an OutputType as well as the post-print disposition
 * to use when printing a document of that output type.
 */
@SuppressWarnings("serial")
public class OutputTypeSelectionDialog extends JDialog {

    private static final milstring ms = milstring.getInstance();
    
    private JComboBox outputTypeList;
    private JComboBox exportFormatList;
    
    /**
     * Starts as true so that closing the window without pressing OK or Cancel still counts as a
     * cancel.
     */
    private boolean cancelled = true;
    
    /**
     * Constructor to use when parent window is a JFrame.
     * @param parent A JFrame.
     */
    private OutputTypeSelectionDialog(JFrame parent) {
        super(parent, ms.getString("Select Print Templates"), true);
        init();
    }
    
    /**
     * Constructor to use when parent window is a JDialog.
     * @param parent A JDialog.
     */
    private OutputTypeSelectionDialog(JDialog parent) {
        super(parent, ms.getString("Select Print Templates"), true);
        init();
    }
    
    private void init() {
        OutputType[] ots = PrintTemplatesGuiUtils.getAllApplicableOutputTypesAsArray(true);
        outputTypeList = new SierraJComboBox(ots);
        outputTypeList.addActionListener(new OutputTypeComboBoxAction());
        
        ExportFormat[] exportFormats = ExportFormat.getExportFormatsAsArray();
        exportFormatList = new SierraJComboBox(exportFormats);
        // This must run after exportFormatList is created because it writes into that combo box.
        // It makes the initial print method match the saved properties of the first selected
        // output type.
        updateExportFormatComboBox();
        
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        computil.applyComponentOrientation(panel);
        getContentPane().add(panel);
        
        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        computil.applyComponentOrientation(centerPanel);
        panel.add(centerPanel, BorderLayout.CENTER);
        
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTH;
        // RELATIVE makes each label the next-to-last cell in its row. The combo box added with
        // REMAINDER then ends the row.
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.gridheight = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 10, 5, 10);
        
        JLabel label = computil.getJLabel("Select output &type");
        centerPanel.add(label, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        centerPanel.add(outputTypeList, c);
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        // REMAINDER height makes the print method row the last row of the grid.
        c.gridheight = GridBagConstraints.REMAINDER;
        label = computil.getJLabel("Select &print method");
        centerPanel.add(label, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        centerPanel.add(exportFormatList, c);
        
        Box buttonsBox = new Box(BoxLayout.LINE_AXIS);
        buttonsBox.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        computil.applyComponentOrientation(buttonsBox);
        panel.add(buttonsBox, BorderLayout.SOUTH);
        
        JButton okButton = computil.getJButton("&OK");
        JButton cancelButton = computil.getJButton("&Cancel");

        buttonsBox.add(Box.createHorizontalGlue(), c);
        buttonsBox.add(okButton, c);
        buttonsBox.add(Box.createHorizontalStrut(10), c);
        buttonsBox.add(cancelButton, c);
        buttonsBox.add(Box.createHorizontalGlue(), c);

        okButton.addActionListener(new OkAction());
        cancelButton.addActionListener(new CancelAction());

        // Packing before centering gives the window its final size, so the centering uses the real
        // dimensions.
        pack();
        
        checkAuthorizations();
        
        com.taltalix.computil.centerWindow(this);
        setResizable(false);
    }

    /**
     * Enables the export format combo box (print method selection) only if the current
     * user has the required authorization.
     */
    private void checkAuthorizations() {
        this.exportFormatList.setEnabled(user.getCurrentUser().hasAuthorization(283));
    }

    /**
     * Returns true if the user cancelled the prompt dialog.
     * @return A {@code boolean}.
     */
    public boolean isCancelled() {
        return cancelled;
    }
    
    /**
     * Need to do this as the user selects an OutputType from the combo box (selects a current
     * ExportFormat for that OutputType).
     */
    private void updateExportFormatComboBox() {
        // Runs on every output type selection. It replaces any print method the user picked with
        // the one saved for the newly chosen output type.
        OutputType outputType = (OutputType)outputTypeList.getSelectedItem();
        PageProperties pageProperties = PagePropertiesManager.loadProperties(outputType);
        
        ExportFormat format = pageProperties.getExportFormat();
        exportFormatList.setSelectedItem(format);
    }
    
    /**
     * Listener for when the user selects an output type.
     */
    private class OutputTypeComboBoxAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            updateExportFormatComboBox();
        }
    }
    
    /**
     * Listener for when the OK button is clicked.
     */
    private class OkAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            OutputType outputType = (OutputType)outputTypeList.getSelectedItem();
            ExportFormat format = (ExportFormat)exportFormatList.getSelectedItem();
            PageProperties pageProperties = null;
            
            if (format == ExportFormat.PRINTER) {
                // Under the web skin with AjaxSwing running, the printer settings dialog is
                // skipped. Page properties are built directly for the output type instead.
                if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                    pageProperties = new PageProperties(outputType, null);
                } else {
                    pageProperties = PrinterSettingsDialog.getPageProperties(OutputTypeSelectionDialog.this, outputType, 
                            false);
                }
                
                if (pageProperties != null) {
                    // Printing and exporting are exclusive. Choosing a printer clears any stored
                    // export path, and choosing a file clears the stored printer.
                    pageProperties.setOutputExportPath(null);
                    pageProperties.setExportFormat(format);
                    PagePropertiesManager.save(pageProperties);
                }
            } else {
                pageProperties = PagePropertiesManager.loadProperties(outputType);
                String sDialogTitle = ms.getString("Enter the default file name");
                File file = OutputExportPathSelectionDialog.getPath(OutputTypeSelectionDialog.this, pageProperties, format,
                        sDialogTitle);
                // A null file leaves the stored properties unchanged.
                if (file != null) {
                    pageProperties.setOutputExportPath(file);
                    pageProperties.setPrinter(null);
                    pageProperties.setExportFormat(format);
                    PagePropertiesManager.save(pageProperties);
                } else {
                    pageProperties = null;
                }
            }
            
            // A null from the printer settings dialog or from the file name prompt marks the
            // dialog as cancelled.
            cancelled = (pageProperties == null);
            dispose();
        }
    }
    
    /**
     * Listener for when the Cancel button is clicked.
     */
    private class CancelAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            cancelled = true;
            dispose();
        }
    }
    
    /**
     * Called from another class to display this dialog as a modal one.  This method takes as a 
     * single parameter a component from the parent container.
     * @param parent A component within the parent container.
     * @return boolean True if the user cancelled the dialog.  False otherwise.
     */
    public static boolean displayDialog(Component parent) {
        // A non-Container parent, or one with no enclosing window, returns false without showing
        // any dialog. Callers then see "not cancelled" even though the user was never asked.
        if (!(parent instanceof Container)) {
            return false;
        }
        Component frame = milmsgbox.getWindowForComponent((Container)parent);
        if (frame == null) {
            return false;
        }
        OutputTypeSelectionDialog dialog = null;
        if (frame instanceof JFrame) {
            dialog = new OutputTypeSelectionDialog((JFrame)frame);
        } else if (frame instanceof JDialog) {
            dialog = new OutputTypeSelectionDialog((JDialog)frame);
        }
        if (dialog == null) {
            return false;
        }
        // The dialog is modal, so this call blocks until OK or Cancel disposes it. Only after that
        // is the cancelled flag read.
        dialog.setVisible(true);
        
        return dialog.isCancelled();
    }
    
}
