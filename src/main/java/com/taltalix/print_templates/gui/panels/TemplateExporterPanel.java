/*
 * Lets the user pick one template of a family for export in a modal dialog, building its own table
 * rather than using a shared table panel. The constructor first fills a DefaultTableModel with one
 * row per template. Columns appear only for attributes the output type supports, plus a default
 * column, and then the table, label and buttons are laid out. showDialog hosts the panel in a
 * modal JDialog. When the dialog closes, it turns the cancelled flag and the selected row into the
 * returned template, which getSelectedTemplate also keeps afterwards.
 */
package com.taltalix.print_templates.gui.panels;

import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.print_templates.DispositionType;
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
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;

public class TemplateExporterPanel extends JPanel
{
    private static final milstring ms = milstring.getInstance();

    private OutputType outputType;
    private TemplateFamily templateFamily;
    private OutputTemplate selectedTemplate;

    /**
     * True until OK is pressed, so Cancel and the window close button both lead showDialog to
     * return null.
     */
    private boolean cancelled = true;
    private JDialog dialog;
    private JTable table;
    /**
     * Shared between createTableModel, which fills it, and pack, which builds the JTable from it.
     */
    private DefaultTableModel tableModel;

    public TemplateExporterPanel(OutputType outputType, TemplateFamily templateFamily)
    {
        this.outputType = outputType;
        this.templateFamily = templateFamily;
        // Must run before pack, because pack creates the JTable from tableModel and would
        // otherwise not get this model.
        createTableModel();
        pack();
    }

    /**
     * Every column array has templates.size() entries, so row i always describes templates.get(i).
     * Example: an output type that supports only paper sizes, with three templates, gives a 3-row
     * table with two columns, Paper Size and DEFAULT.
     */
    private void createTableModel()
    {
        tableModel = new DefaultTableModel();
        List<OutputTemplate> templates = templateFamily.getTemplates();
        if (outputType.canHaveAssociatedLanguages())
        {
            String[] array = new String[templates.size()];
            for (int i = 0; i < array.length; i++)
            {
                array[i] = templates.get(i).getLanguage();
            }
            tableModel.addColumn(ms.getString("Language"), array);
        }
        if (outputType.canHaveAssociatedDispositionTypes())
        {
            DispositionType[] array = new DispositionType[templates.size()];
            for (int i = 0; i < array.length; i++)
            {
                array[i] = templates.get(i).getDispositionType();
            }
            tableModel.addColumn(ms.getString("Delivery Method"), array);
        }
        if (outputType.canHaveAssociatedPaperSizes())
        {
            String[] array = new String[templates.size()];
            for (int i = 0; i < array.length; i++)
            {
                array[i] = templates.get(i).getPaperSize();
            }
            tableModel.addColumn(ms.getString("Paper Size"), array);
        }
        String[] array = new String[templates.size()];
        for (int i = 0; i < array.length; i++)
        {
            // The default template shows the "Yes" text from ms; every other template shows a
            // single space.
            if (templates.get(i).isDefaultAttributeTemplate())
            {
                array[i] = ms.getString("Yes");
            }
            else
            {
                array[i] = " ";
            }
        }
        tableModel.addColumn("DEFAULT", array);
    }

    //========================================================== pack ==

    private void pack()
    {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        table = new JTable(tableModel);
        // Single selection keeps the selection to at most one row, which showDialog maps to one
        // template.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Preselects the first row when one exists, so pressing OK at once returns the first
        // template; with zero rows nothing is selected and showDialog returns null.
        if (tableModel.getRowCount() > 0)
        {
            table.getSelectionModel().setSelectionInterval(0, 0);
        }

        // ---------------------------
        // Create all child components
        // ---------------------------
        JLabel instructionsLabel = computil.getJLabelFor("Select template to export:", table);
        JButton okButton = computil.getJButton("&OK");
        JButton cancelButton = computil.getJButton("&Cancel");

        // ----------------------------
        // Layout all child components
        // ----------------------------
        add(instructionsLabel, BorderLayout.NORTH);
        JScrollPane sp = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        Border emptyBorder = BorderFactory.createEmptyBorder(5, 0, 5, 0);
        // The line border takes the table's foreground colour and sits inside a 5-pixel gap above
        // and below.
        Border lineBorder = BorderFactory.createLineBorder(table.getForeground(), 1);
        sp.setBorder(BorderFactory.createCompoundBorder(emptyBorder, lineBorder));
        add(sp, BorderLayout.CENTER);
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
        Component window = milmsgbox.getWindowForComponent(parent);
        // With no owning window, nothing is shown and null is returned.
        if (window == null) return null;

        String title = String.format("Export %s template", templateFamily.getFamilyName());
        // Only Frame and Dialog owners are handled; any other window kind returns null without
        // showing the dialog.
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
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.add(this);
        dialog.pack();
        dialog.setSize(dialog.getPreferredSize());
        computil.centerWindow(dialog);
        // The dialog is modal, so this call blocks until OK, Cancel or the close button hides it.
        dialog.setVisible(true);

        // The close button runs neither listener, so cancelled stays true and null is returned.
        if (isCancelled()) return null;

        int selectedRow = table.getSelectedRow();
        // If no row is selected, OK still yields null.
        if (selectedRow < 0) return null;
        // The row index maps straight into getTemplates(), because createTableModel built the rows
        // in that list's order.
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
        // Clearing the field after dispose makes any later call do nothing.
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
            // Set before closing, since showDialog resumes as soon as the dialog is hidden and
            // reads the flag.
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
