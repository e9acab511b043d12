/*
 * Builds a scrollable JTable with one row per template of a family. Each column is an attribute
 * the output type supports, and a default marker column always comes last. The table is built
 * once, in the constructor. Callers reach it through getTable to read the selection, and
 * TemplateExportPanel, for example, uses the selected row as an index into the family's template
 * list.
 */
package com.taltalix.print_templates.gui.panels;

import com.taltalix.milstring;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.print_templates.template.OutputTemplate;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class TemplateFamilyPhysicalTemplateTablePanel extends JPanel
{
    private static final milstring ms = milstring.getInstance();

    private OutputType outputType;
    private TemplateFamily templateFamily;
    /**
     * When true, the table allows only one selected row; when false, the JTable's own selection
     * mode stays in place.
     */
    private boolean requireSingleSelection;
    private JTable table;

    public TemplateFamilyPhysicalTemplateTablePanel(
            OutputType outputType,
            TemplateFamily templateFamily,
            boolean requireSingleSelection)
    {
        this.outputType = outputType;
        this.templateFamily = templateFamily;
        this.requireSingleSelection = requireSingleSelection;
        pack();
    }

    /**
     * Columns are added only for attributes the output type supports, in this order: language,
     * delivery method, paper size; a default column always follows them. Every array has
     * templates.size() entries, so all columns hold
     * one cell per template.
     */
    private TableModel createTableModel()
    {
        DefaultTableModel tableModel = new DefaultTableModel();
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
            if (templates.get(i).isDefaultAttributeTemplate())
            {
                // The default template shows the "Yes" text from ms, and every other row shows a
                // single space.
                array[i] = ms.getString("Yes");
            }
            else
            {
                array[i] = " ";
            }
        }
        tableModel.addColumn(ms.getString("Default"), array);
        return tableModel;
    }

    //========================================================== pack ==

    private void pack()
    {
        // The model is filled once here from the family's templates as they are at construction.
        table = new JTable(createTableModel());
        if (requireSingleSelection)
        {
            // Without this call, more than one row could be selected, but getSelectedRow would
            // still report just one of them.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        // Preselects the first row, so a caller reading the selection gets row 0 until the user
        // picks another.
        table.getSelectionModel().setSelectionInterval(0, 0);
        JScrollPane sp = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(sp);
        Border emptyBorder = BorderFactory.createEmptyBorder(5, 0, 5, 0);
        // The line border takes the table's foreground colour and sits inside a 5-pixel gap above
        // and below.
        Border lineBorder = BorderFactory.createLineBorder(table.getForeground(), 1);
        sp.setBorder(BorderFactory.createCompoundBorder(emptyBorder, lineBorder));
    }

    /**
     * Returns the panel's live table; its row i is template i of the family, so callers can map a
     * selected row straight to getTemplates().
     */
    public JTable getTable()
    {
        return table;
    }
}
