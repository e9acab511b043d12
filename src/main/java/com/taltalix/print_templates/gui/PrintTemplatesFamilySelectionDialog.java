/*
 * A modal dialog lets the user pick one template family for an output type, and static entry
 * points decide whether the dialog is needed at all. getTemplateFamily asks for preferred families
 * first and falls back to available ones only when there are none. With one family and no forced
 * display it returns that family directly; with none it returns null; otherwise it shows the
 * dialog. The dialog fills a table whose third column holds each family object and reads the
 * chosen family back once the modal setVisible call returns.
 */
package com.taltalix.print_templates.gui;

import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.template.OutputTemplate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class PrintTemplatesFamilySelectionDialog extends JDialog
implements ListSelectionListener
{
	private static final milstring ms = milstring.getInstance();

	private JButton selectButton;
	
	private miltable templateTable;
	private miltablemodel tableModel;
	private List<TemplateFamily> templateFamilyList;
	
	/**
	 * Stays null unless Select is pressed, and Cancel resets it to null, so a null result means no
	 * choice was made.
	 */
	private TemplateFamily selectedTemplateFamily = null;
	
	/**
	 * May be null; it is compared with family names only to choose the row selected when the
	 * dialog opens.
	 */
	private String selectedTemplate;

	public static milstring m_String = milstring.getInstance();

	/**
	 * The dialog is modal, and setSize after pack replaces the packed size with a fixed 320 by
	 * 240.
	 */
	private PrintTemplatesFamilySelectionDialog(Frame parent, OutputType outputType, List<TemplateFamily> templateFamilyList, String selectedTemplate)
	{
		super(parent, ms.format("Select Output Template"), true);

		this.templateFamilyList = templateFamilyList;
		this.selectedTemplate = selectedTemplate;
		initUI();
		pack();
		setSize(320,240);

		setResizable(false);
		computil.centerWindow(this);
	}
	
	/**
	 * Same setup as the Frame constructor, but owned by a dialog.
	 */
	private PrintTemplatesFamilySelectionDialog(Dialog parent, OutputType outputType, List<TemplateFamily> templateFamilyList, String selectedTemplate)
	{
		super(parent, ms.format("Select Output Template"), true);

		this.templateFamilyList = templateFamilyList;
		this.selectedTemplate = selectedTemplate;
		initUI();
		pack();
		setSize(320,240);

		setResizable(false);
		computil.centerWindow(this);
	}
	
	private void initUI()
	{
		// Sorts the caller's list in place, so row indexes below follow the sorted order.
		Collections.sort(templateFamilyList);
		
		JPanel templateListPanel = new JPanel(new BorderLayout());
		getContentPane().add(templateListPanel);
		templateListPanel.setBorder(computil.createTitledBorder(""));

		templateTable = new miltable();
		tableModel = (miltablemodel)templateTable.getModel();
		
		// Build up template table.
		Vector<String> coltypes = new Vector<String>();
		coltypes.addElement("Name");
		coltypes.addElement("Description");
		// The third column stores the TemplateFamily object itself, so the Select action can fetch
		// it by column name.
		coltypes.addElement("_OutputTemplate");
		tableModel.setColumnTypes(coltypes);

		Vector<String> names = new Vector<String>();
		names.addElement(m_String.getString("Name"));
		names.addElement(m_String.getString("Description"));
		names.addElement("_OutputTemplate");
		tableModel.setColumnNames(names);

		int i = 0;
		int rowSelected = 0;
		boolean rowFound = false;
		for (TemplateFamily family : templateFamilyList)
		{
			Vector<Object> rowInfo = new Vector<Object>();
			rowInfo.add(family.getFamilyName());
			// The description comes from the family's first template, so each family must hold at
			// least one template.
			rowInfo.add(family.getTemplates().get(0).getDescription());
			rowInfo.add(family);
			tableModel.addRow(rowInfo);

			// Only the first match is used; for sorted names A, B, C and a selected template of
			// "B", rowSelected becomes 1.
			if (!rowFound && selectedTemplate != null && selectedTemplate.equals(family.getFamilyName()))
			{
				rowFound = true;
				rowSelected = i;
			}
			
			i++;
		}

		// Update table model.
		templateTable.setModel(tableModel);
		
		// Create table scroll pane.
		JScrollPane sp = new JScrollPane(templateTable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// Set the row selection mode.
		templateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Select previously selected template.
		if (rowFound)
		{
			ListSelectionModel selectionModel = templateTable.getSelectionModel();
			// The listener is only added at the end of initUI, so this preselection never reaches
			// valueChanged.
			selectionModel.setSelectionInterval(rowSelected, rowSelected);
		}

		// Add the scroll pane to the template list panel.
		templateListPanel.add(sp, BorderLayout.CENTER);

		// Add the Select and Cancel buttons to the template list panel.
		JPanel buttonsPanel = new JPanel(new FlowLayout());
		selectButton = computil.getJButton("Se&lect");
		// Because of that, the initial enabled state is set from rowFound here rather than by
		// valueChanged.
		selectButton.setEnabled(rowFound);
		JButton cancelButton = computil.getJButton("&Cancel");
		buttonsPanel.add(selectButton);
		buttonsPanel.add(cancelButton);
		templateListPanel.add(buttonsPanel, BorderLayout.SOUTH);

		// Add actions to the Select and Cancel buttons.
		selectButton.addActionListener(new SelectButtonAction());
		cancelButton.addActionListener(new CancelButtonAction());
		
		// Add the table selection listener.
		templateTable.getSelectionModel().addListSelectionListener(this);
	}
	
	private class SelectButtonAction implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Select is enabled only while a row is selected, so row is a valid index here.
			int row = templateTable.getSelectedRow();
			selectedTemplateFamily = (TemplateFamily)tableModel.getValueAt(row, "_OutputTemplate");
			
			// Hiding the dialog makes the blocking setVisible(true) in
			// displayTemplateFamiliesSelectionDialog return.
			PrintTemplatesFamilySelectionDialog.this.setVisible(false);
			dispose();
		}
	}
	
	private class CancelButtonAction implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			selectedTemplateFamily = null;
			PrintTemplatesFamilySelectionDialog.this.setVisible(false);
			dispose();
		}
	}
	
	public TemplateFamily getSelectedTemplateFamily()
	{
		return selectedTemplateFamily;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips the intermediate events fired while a selection is still changing, so only the
		// settled selection toggles Select.
		if (e.getValueIsAdjusting())
		{
			return;
		}

		int selectedRow = templateTable.getSelectedRow();
		selectButton.setEnabled(selectedRow >= 0);
	}

	private static TemplateFamily displayTemplateFamiliesSelectionDialog(Container parent, OutputType outputType, List<TemplateFamily> templateFamilyList, String selectedTemplate)
	{
		// The owner window's type picks which constructor runs; any other owner falls back to the
		// frame that holds the parent.
		Component window = milmsgbox.getWindowForComponent(parent);
		PrintTemplatesFamilySelectionDialog dialog;
		if (window instanceof JFrame)
		{
			dialog = new PrintTemplatesFamilySelectionDialog((JFrame)window, outputType, templateFamilyList, selectedTemplate);
		}
		else if (window instanceof JDialog)
		{
			dialog = new PrintTemplatesFamilySelectionDialog((JDialog)window, outputType, templateFamilyList, selectedTemplate);
		}
		else
		{
			dialog = new PrintTemplatesFamilySelectionDialog(JOptionPane.getFrameForComponent(parent), outputType, templateFamilyList, selectedTemplate);
		}
		
		// Blocks until a button hides the dialog; closing the window any other way leaves the
		// selection null.
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.getSelectedTemplateFamily();
	}
	
	public static TemplateFamily getTemplateFamily(Container parent, OutputType outputType)
	{
		return getTemplateFamily(parent, outputType, false, null);
	}
	
	/**
	 * For example, one preferred family with forceShowDialog false returns it without a dialog,
	 * while no preferred families and three available ones shows the dialog with those three.
	 * forceShowDialog only matters when exactly one family exists.
	 */
	public static TemplateFamily getTemplateFamily(Container parent, OutputType outputType, boolean forceShowDialog, String selectedTemplate)
	{
		List<TemplateFamily> preferredFamilies = PrintTemplatesGuiUtils.getPreferredTemplateFamilies(outputType);
	
		if (preferredFamilies.size() != 0)
		{
			if (preferredFamilies.size() == 1 && !forceShowDialog)
			{
				return preferredFamilies.get(0);
			}
			else
			{
				return displayTemplateFamiliesSelectionDialog(parent, outputType, preferredFamilies, selectedTemplate);
			}
		}
		else
		{
			List<TemplateFamily> availableFamilies = PrintTemplatesGuiUtils.getAvailableTemplateFamilies(outputType);
			
			if (availableFamilies.size() == 0)
			{
				return null;
			}
			else if (availableFamilies.size() == 1 && !forceShowDialog)
			{
				return availableFamilies.get(0);
			}
			else
			{
				return displayTemplateFamiliesSelectionDialog(parent, outputType, availableFamilies, selectedTemplate);
			}
		}
	}
}
