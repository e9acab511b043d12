/*
 * Shows a modal dialog that lists the templates of one family and returns the template the user
 * picks for export. The constructor builds the layout at once and hands the table to
 * TemplateFamilyPhysicalTemplateTablePanel with single selection required. showDialog places this
 * panel in a modal JDialog owned by the parent's window. The OK and Cancel listeners only set the
 * cancelled flag and close the dialog; showDialog reads that flag and the table's selected row
 * once the modal call returns.
 */
package com.taltalix.print_templates.gui.panels;

import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.print_templates.template.OutputTemplate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TemplateExportPanel extends JPanel
{
    private static final milstring ms = milstring.getInstance();

    private OutputType outputType;
    private TemplateFamily templateFamily;
    private OutputTemplate selectedTemplate;

    /**
     * Starts true, so closing the window by its close button, which runs neither listener, is
     * reported as a cancel.
     */
    private boolean cancelled = true;
    private JDialog dialog;
    private TemplateFamilyPhysicalTemplateTablePanel tablePanel;

    public TemplateExportPanel(OutputType outputType, TemplateFamily templateFamily)
    {
        this.outputType = outputType;
        this.templateFamily = templateFamily;
        pack();
    }

    //========================================================== pack ==

    private void pack()
    {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // The true argument requires single selection, so the selected row stands for exactly one
        // template.
        tablePanel = new TemplateFamilyPhysicalTemplateTablePanel(outputType, templateFamily, true);

        // ---------------------------
        // Create all child components
        // ---------------------------
        JLabel instructionsLabel = computil.getJLabelFor("Select template to export:", tablePanel);
        JButton okButton = computil.getJButton("&OK");
        JButton cancelButton = computil.getJButton("&Cancel");

        // ----------------------------
        // Layout all child components
        // ----------------------------
        add(instructionsLabel, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
        JPanel buttonsPanel = new JPanel(new FlowLayout());
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);
        add(buttonsPanel, BorderLayout.SOUTH);

        // ---------------------------
        // Initialize event handlers
        // ---------------------------
        okButton.addActionListener(new OkButtonAction());
        cancelButton.addActionListener(new CancelButtonAction());
    }

    public OutputTemplate showDialog(Container parent)
    {
        // Finds the window that will own the dialog; when there is none, nothing is shown and null
        // is returned.
        Component window = milmsgbox.getWindowForComponent(parent);
        if (window == null) return null;

        String title = ms.format("Export %0 template", templateFamily.getFamilyName());
        // Only Frame and Dialog owners are handled; any other kind of window returns null with
        // nothing shown.
        if (window instanceof Frame)
        {
            dialog = new JDialog((Frame)window, title, true);
        }
        else if (window instanceof Dialog)
        {
            dialog = new JDialog((Dialog)window, title, true);
        }
        else
        {
            return null;
        }
        dialog.add(this);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.pack();
        // After pack, the size is set to the preferred size, so the dialog opens just large enough
        // for the table, label and buttons.
        dialog.setSize(dialog.getPreferredSize());
        computil.centerWindow(dialog);
        // The dialog is modal, so this call returns only after OK, Cancel or the window close button has closed it.
        dialog.setVisible(true);

        // Covers both the Cancel button and the window close button, since only OK clears the
        // flag.
        if (isCancelled()) return null;

        int selectedRow = tablePanel.getTable().getSelectedRow();
        // With no selected row, the result is null even after OK.
        if (selectedRow < 0) return null;
        // The row index is used directly as a list index, which relies on the table panel building
        // one row per template in getTemplates() order.
        selectedTemplate = templateFamily.getTemplates().get(selectedRow);
        return selectedTemplate;
    }

    public OutputTemplate getSelectedTemplate()
    {
        return selectedTemplate;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    private void closeDialog()
    {
        // The null check and the reset to null make a second call do nothing.
        if (dialog != null)
        {
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }
    }

    // Action Listeners

    private class OkButtonAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The flag is set before closing because showDialog resumes as soon as the dialog is
            // hidden and reads it straight away.
            cancelled = false;
            closeDialog();
        }
    }

    private class CancelButtonAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            cancelled = true;
            closeDialog();
        }
    }
}
