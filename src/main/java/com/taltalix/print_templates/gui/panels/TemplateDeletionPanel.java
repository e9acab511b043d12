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
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * This class prompts the user for the physical templates to delete from a
 * template family. The user can select one or more templates to delete.
 *
 */
public class TemplateDeletionPanel
    extends JPanel
{
    private static final milstring ms = milstring.getInstance();

    // layout-maintained instance data
    private OutputType outputType;
    private TemplateFamily templateFamily;

    // user-entered data
    private OutputTemplate selectedTemplate;
    /**
     * Starts true, so closing the window without pressing OK counts as a cancel.
     */
    private boolean cancelled = true;

    // data fields used internally
    private JDialog dialog;
    private TemplateFamilyPhysicalTemplateTablePanel tablePanel;

//--------------
// Constructors
//--------------
    /**
     * Constructor which sets up the dialog.
     */
    public TemplateDeletionPanel(OutputType outputType,
        TemplateFamily templateFamily)
    {
        this.outputType = outputType;
        this.templateFamily = templateFamily;
        // The table and buttons exist only after this call.
        pack(); // constructs GUI elements and attaches appropriate event
                // handlers
    }

//------------------
// Private Methods
//------------------
    private void pack()
    {
        setLayout(new java.awt.BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The table rows must be in the same order as templateFamily.getTemplates(), because
        // showDialog maps row indices straight onto that list.
        tablePanel = new TemplateFamilyPhysicalTemplateTablePanel(
            outputType, templateFamily, false);
        String instructions = ms.getString("Select template(s) to delete:");
        JButton okButton = computil.getJButton("&OK");
        JButton cancelButton = computil.getJButton("&Cancel");
        JTextArea textArea = new JTextArea();
        textArea.setFont(new Font("", Font.BOLD, textArea.getFont().getSize()));
        textArea.setOpaque(false);
        textArea.setEditable(false);
        textArea.append(instructions);
        // Two newlines leave a blank line between the instructions and the table.
        textArea.append("\n");
        textArea.append("\n");
        add(textArea, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
        // construct panel of buttons
        JPanel buttonsPanel = new JPanel(new FlowLayout());
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);
        add(buttonsPanel, BorderLayout.SOUTH);
        okButton.addActionListener(new OkButtonAction());
        cancelButton.addActionListener(new CancelButtonAction());
    }

//---------------
// Inner Classes
//---------------
    private class OkButtonAction
        implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            cancelled = false;
            closeDialog();
        }
    }

    private class CancelButtonAction
        implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            cancelled = true;
            closeDialog();
        }
    }

//---------------
// Public Methods
//---------------
    /**
     * Displays this TemplateDeletionPanel dialog in the center of the parent
     * window.
     */
    public OutputTemplate[] showDialog(Container parent)
    {
        Component window = milmsgbox.getWindowForComponent(parent);
        if (window == null)
            return null;
        // The family name fills the %0 placeholder in the title.
        String title = ms.format("Delete templates from %0 template family",
            templateFamily.getFamilyName());
        if (window instanceof Frame)
            dialog = new JDialog((Frame) window, title, true);
        else if (window instanceof Dialog)
            dialog = new JDialog((Dialog) window, title, true);
        else
            return null; // invalid state
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.add(this);
        dialog.pack();
        dialog.setSize(dialog.getPreferredSize());
        computil.centerWindow(dialog);
        // Blocks until OK or Cancel closes the dialog.
        dialog.setVisible(true); // modal dialog
        if (isCancelled())
            // return null so that calling method does not have to worry unless
            // they want to do something with whether the user cancelled or not
            return null;

        // Selected table rows are used directly as indices into the family's template list.
        int[] selectedRows = tablePanel.getTable().getSelectedRows();
        if ((selectedRows == null) || (selectedRows.length == 0))
            return null; // nothing selected
        OutputTemplate[] selectedTemplates
            = new OutputTemplate[selectedRows.length];
        List<OutputTemplate> physicalTemplates = templateFamily.getTemplates();
        for (int i = 0; i < selectedRows.length; i++)
        {
            selectedTemplates[i] = physicalTemplates.get(selectedRows[i]);
        }

        return selectedTemplates;
    }

    /**
     * Returns the stored selected template; showDialog does not set it.
     */
    public OutputTemplate getSelectedTemplate()
    {
        return selectedTemplate;
    }

    /**
     * Return true if user cancelled the dialog, false otherwise.
     */
    public boolean isCancelled()
    {
        return cancelled;
    }

    private void closeDialog()
    {
        if (dialog != null)
        {
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }
    }
}
// End of TemplateDeletionPanel class
