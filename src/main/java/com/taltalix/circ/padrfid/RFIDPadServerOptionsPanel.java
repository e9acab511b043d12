/*
 * Lets staff view, add, edit, copy, remove and toggle RFID pad server entries in a table, then
 * sends the whole list back as pipe-joined lines when Done is pressed. A private constructor
 * builds the panel and loads rows with a "load" request, so dialogs come only from createDialog,
 * which also sets the shared static dialog. Add and Edit open a modal ServerInfoPanel dialog whose
 * OK action writes into the table model. Each row has seven columns: local IP, server IP, port,
 * HTTP context, timeout, interval and a Boolean active flag in column 6.
 */
package com.taltalix.circ.padrfid;

import com.taltalix.AppContext;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.numberdocument;
import com.taltalix.sierraweb.ui.SWTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class RFIDPadServerOptionsPanel extends iiipanel
{
	private static final milstring ms = milstring.getInstance();
	/**
	 * Static, so each createDialog call replaces it; Done and Cancel close whichever dialog it
	 * holds, and the add/edit dialogs use it as their parent.
	 */
	private static JDialog dialog;
	private JTable table;
    private JButton addButton;
    private JButton editButton;
    private JButton copyButton;
    private JButton removeButton;
    private JButton doneButton;
	private JButton cancelButton;
    /**
     * Holds the most recently opened add or edit dialog; the OK actions and CancelAddAction close
     * it through this shared field.
     */
    private JDialog addServerDialog;

	/**
	 * Runs pack, which builds the components and loads the table, so a request reaches the server
	 * as soon as the panel is constructed.
	 */
	private RFIDPadServerOptionsPanel()
	{
		pack();
	}

	@Override
	public void pack()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The web skin gets an SWTable; otherwise OptionsTable supplies the Boolean checkbox
		// editor and makes only column 6 editable.
		if(AppContext.isWebSkin())
			table = new SWTable(new int[] {6});
		else
			table = new OptionsTable();
		JScrollPane sp = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		addButton = computil.getJButton("&Add");
		editButton = computil.getJButton("&Edit");
		// Edit, Copy and Remove start disabled because nothing is selected yet;
		// CustomSelectionListener enables them later.
		editButton.setEnabled(false);
		copyButton = computil.getJButton("C&opy");
		copyButton.setEnabled(false);
		removeButton = computil.getJButton("&Remove");
		removeButton.setEnabled(false);
		doneButton = computil.getJButton("&Done");
		cancelButton = computil.getJButton("&Cancel");
		Box buttonsPanel = Box.createHorizontalBox();
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		buttonsPanel.add(addButton);
		buttonsPanel.add(Box.createHorizontalStrut(10));
		buttonsPanel.add(editButton);
		buttonsPanel.add(Box.createHorizontalStrut(10));
		buttonsPanel.add(copyButton);
		buttonsPanel.add(Box.createHorizontalStrut(10));
		buttonsPanel.add(removeButton);
		buttonsPanel.add(Box.createHorizontalGlue());
		buttonsPanel.add(doneButton);
		buttonsPanel.add(Box.createHorizontalStrut(10));
		buttonsPanel.add(cancelButton);

		add(sp, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);
		// Listeners are attached before loadTable so the selection listener already exists when
		// the model is replaced.
		table.getSelectionModel().addListSelectionListener(new CustomSelectionListener());
		addButton.addActionListener(new AddAction());
		editButton.addActionListener(new EditAction());
        copyButton.addActionListener(new CopyAction());
		removeButton.addActionListener(new RemoveAction());
		doneButton.addActionListener(new DoneAction());
		cancelButton.addActionListener(new CancelAction());
		loadTable();
	}

	private void loadTable()
	{
		// Sends a "load" GET; the reply map carries "status", an optional "message" and the row
		// data, including a "names" entry.
		milproto mp = new milproto(1);
		milproto.Request req = new milproto.Request("rfidpadserversettings");
		req.put("method", "load");
		Map<String, String> ht = mp.sendGet(req);
		// A null reply means no usable answer came back, so a generic warning is shown and the
		// table keeps whatever model it had.
		if(ht == null)
		{
			milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
			mb.addMessage("Internal error.  Call III.");
			mb.showDialog(this);
			return;
		}
		Object status = ht.get("status");
		Object message = ht.get("message");
		if(status != null && status.equals("ok"))
		{
			try //translate names decription
			{
				// "names" is a pipe-separated list; each part is passed through ms.getString and
				// the parts are re-joined with "|" in the same order, so "a|b" becomes the
				// translations of a and b joined by one pipe.
				String names = ht.get("names");
				List<String> lNames = Arrays.asList(names.split("\\|"));// asList - list not modifiable!!!
				StringBuffer transNames = new StringBuffer();
				for(int i=0; i<lNames.size(); i++) //iterate through names
				{
					String name = lNames.get(i);
					transNames.append(ms.getString(name));
					if(i < lNames.size()-1)
						transNames.append("|");
				}

				ht.put("names", transNames.toString());
			}
			catch(Exception e) {};

			// The whole reply map, with the translated names, becomes the table model, replacing
			// any earlier one.
			miltablemodel tm = new miltablemodel((Hashtable)ht);
			table.setModel(tm);
			tm.fireTableDataChanged();
			return;
		}

		// Reached when status is missing or not "ok"; the server's message is shown if it sent
		// one.
		milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
		if(message != null)
			mb.addMessage(message.toString());
		else
			mb.addMessage("Internal error.  Call III.");
		mb.showDialog(this);
	}

	private void saveTable()
	{
		// An open cell edit, such as a checkbox being toggled, is stopped first so its value is
		// stored in the model before the rows are read.
		int editingRow = table.getEditingRow();
		int editingColumn = table.getEditingColumn();
		if(editingRow >= 0 && editingColumn >= 0)
		{
			table.getCellEditor(editingRow, editingColumn).stopCellEditing();
		}
		TableModel tm = table.getModel();
		int rows = tm.getRowCount();
		Vector list = new Vector(rows);

		for(int row=0; row<rows; row++)
		{
			list.add(tm.getValueAt(row, 0)+"|"+
					 tm.getValueAt(row, 1)+"|"+
					 tm.getValueAt(row, 2)+"|"+
					 tm.getValueAt(row, 3)+"|"+
					 tm.getValueAt(row, 4)+"|"+
					 tm.getValueAt(row, 5)+"|"+
					 tm.getValueAt(row, 6));
		}
		// Lines are sorted by their leading local IP address before being sent; see
		// CustomComparator.
		Collections.sort(list, new CustomComparator());

		milproto mp = new milproto(1);
		milproto.Request req = new milproto.Request("rfidpadserversettings");
		req.put("method", "save");
		req.put("data", list);
		// The sorted list goes as "data" in a POST; success returns silently, and failures show
		// the same warnings as loading.
		Map ht = mp.sendPost(req);
		if(ht == null)
		{
			milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
			mb.addMessage("Internal error.  Call III.");
			mb.showDialog(this);
			return;
		}
		Object status = ht.get("status");
		Object message = ht.get("message");
		if(status != null && status.equals("ok"))
			return;

		milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
		if(message != null)
			mb.addMessage(message.toString());
		else
			mb.addMessage("Internal error.  Call III.");
		mb.showDialog(this);
	}

    private void addServerOption()
    {
        ServerInfoPanel panel = new ServerInfoPanel();
        panel.setOkAction(new OkToAddAction(panel));
        addServerDialog = new iiidialog(dialog, panel, ms.getString("Add RFID Server"), true);
        addServerDialog.pack();
        // The modal dialog is sized 30 pixels wider and 50 taller than the panel's preferred size,
        // e.g. 300x200 becomes 330x250; show blocks until OK or Cancel disposes it.
        Dimension size = panel.getPreferredSize();
        size.width += 30;
        size.height += 50;
        addServerDialog.setSize(size);
        addServerDialog.show();
    }

	private void editServerOption()
	{
		// Nothing happens without a selected row; the selection listener only enables Edit when
		// exactly one row is selected.
		int row = table.getSelectedRow();
		if(row < 0)
			return;
		TableModel tm = table.getModel();
		String localIPAddress = tm.getValueAt(row, 0).toString();
		String remoteIPAddress = tm.getValueAt(row, 1).toString();
		String portNbr = tm.getValueAt(row, 2).toString();
		String context = tm.getValueAt(row, 3).toString();
		String timeout = tm.getValueAt(row, 4).toString();
		String interval = tm.getValueAt(row, 5).toString();
		// Columns 0 to 5 are copied into the form as text; the active flag in column 6 is not
		// shown and is left as it is.
		ServerInfoPanel panel = new ServerInfoPanel(localIPAddress, remoteIPAddress, portNbr, context, timeout, interval);
		panel.setOkAction(new OkToEditAction(panel));
		addServerDialog = new iiidialog(dialog, panel, ms.getString("Edit RFID Server"), true);
		addServerDialog.pack();
		Dimension size = panel.getPreferredSize();
		size.width += 30;
		size.height += 50;
		addServerDialog.setSize(size);
		addServerDialog.show();
	}

    private void copyEntryOption()
    {
        int row = table.getSelectedRow();
        if (row < 0)
            return;
        // The model is cast to miltablemodel for addRow, so this relies on the table holding that
        // model type.
        miltablemodel tm = (miltablemodel)table.getModel();

        Object localIPAddress = tm.getValueAt(row, 0);
        Object remoteIPAddress = tm.getValueAt(row, 1);
        Object portNbr = tm.getValueAt(row, 2);
        Object context = tm.getValueAt(row, 3);
        Object timeout = tm.getValueAt(row, 4);
        Object interval = tm.getValueAt(row, 5);
        // All seven values, including the active flag, are copied by reference into a new row.
        Object active = tm.getValueAt(row, 6);

        Vector rowData = new Vector(7);
        rowData.add(localIPAddress);
        rowData.add(remoteIPAddress);
        rowData.add(portNbr);
        rowData.add(context);
        rowData.add(timeout);
        rowData.add(interval);
        rowData.add(active);

        tm.addRow(rowData);
        // The new copy is the last row; selecting it moves the selection there and fires the
        // selection listener.
        table.setRowSelectionInterval(tm.getRowCount() - 1, tm.getRowCount() - 1);
    }

	private void addRowToTable(String localIPAddress, String remoteIPAddress, String port, String context,
			String timeout, String interval)
	{
		miltablemodel tm = (miltablemodel)table.getModel();
		Vector row = new Vector(6);
		row.add(localIPAddress);
		row.add(remoteIPAddress);
		row.add(port);
		row.add(context);
		row.add(timeout);
		row.add(interval);
		// Rows added through the form always start active; the user can clear the checkbox
		// afterwards.
		row.add(Boolean.TRUE);
		tm.addRow(row);
	}

	private void updateSelectedRow(String localIPAddress, String remoteIPAddress, String portNbr,
                                String httpContext, String timeout, String interval)
	{
		// Writes into the row selected when OK is pressed; with the edit dialog modal, that is the
		// row that was edited.
		int row = table.getSelectedRow();
		if(row < 0)
			return;
		miltablemodel tm = (miltablemodel)table.getModel();
		tm.setValueAt(localIPAddress, row, 0);
		tm.setValueAt(remoteIPAddress, row, 1);
		tm.setValueAt(portNbr, row, 2);
		tm.setValueAt(httpContext, row, 3);
		tm.setValueAt(timeout, row, 4);
		tm.setValueAt(interval, row, 5);
	}

	public static JDialog createDialog(Frame parent)
	{
		RFIDPadServerOptionsPanel panel = new RFIDPadServerOptionsPanel();
		// The panel is built, and its data loaded, before the dialog exists; the dialog is stored
		// statically for the action classes.
		dialog = new iiidialog(panel, parent, ms.getString("RFID Pad Server Settings"), true);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setSize(640, 480);
		return dialog;
	}

    private class CustomSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // Intermediate events while the selection is still changing are ignored so buttons
            // update once per finished selection.
            if (e.getValueIsAdjusting()) return;
            boolean selected = table.getSelectedRow() >= 0;
            removeButton.setEnabled(selected);
            int[] selectedRows = table.getSelectedRows();
            // Remove works on any selection, but Edit and Copy need exactly one row because they
            // read a single row's values.
            selected = (selectedRows != null && selectedRows.length == 1);
            editButton.setEnabled(selected);
            copyButton.setEnabled(selected);
        }
    }

    private class AddAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            addServerOption();
        }
    }
	private class EditAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			editServerOption();
		}
	}

    private class CopyAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            copyEntryOption();
        }
    }

	private class RemoveAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			miltablemodel tm = (miltablemodel)table.getModel();
			// After each removal the lowest selected index is read again, so rows are removed one
			// by one while any selected row remains.
			for(int row=table.getSelectedRow(); row>=0; row=table.getSelectedRow())
				tm.removeRow(row);
		}
	}

	private class DoneAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Saves before closing; a failed save shows its warning, and the dialog then closes
			// anyway.
			saveTable();
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	private class CancelAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Closes without sending anything, so all changes made in the table since loading are
			// discarded.
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	private class OkToAddAction implements ActionListener
	{
		private ServerInfoPanel panel;

		public OkToAddAction(ServerInfoPanel serverPanel)
		{
			panel = serverPanel;
		}

		public void actionPerformed(ActionEvent e)
		{
			// The getters return raw field text, so empty fields become empty strings in the new
			// row.
			addRowToTable(panel.getLocalIPAddress(), panel.getRemoteIPAddress(),
					panel.getPortNbr(), panel.getHTTPContext(), panel.getTimeout(), panel.getInterval());
			addServerDialog.setVisible(false);
            addServerDialog.dispose();
		}
	}

	private class OkToEditAction implements ActionListener
	{
		private ServerInfoPanel panel;

		public OkToEditAction(ServerInfoPanel serverPanel)
		{
			panel = serverPanel;
		}

		public void actionPerformed(ActionEvent e)
		{
			updateSelectedRow(panel.getLocalIPAddress(), panel.getRemoteIPAddress(),
					panel.getPortNbr(), panel.getHTTPContext(), panel.getTimeout(), panel.getInterval());
			addServerDialog.setVisible(false);
			addServerDialog.dispose();
		}
	}

	private class ServerInfoPanel extends iiipanel
	{
		private JTextField localIPAddressField;
		private JTextField remoteIPAddressField;
		private JTextField portNbrField;
		private JTextField contextField;
		private JTextField timeoutField;
		private JTextField intervalField;
		private JButton okButton;

		public ServerInfoPanel()
		{
			// Builds every field in pack; the six-argument constructor calls this first so the
			// fields exist before their text is set.
			super(new GridBagLayout());
			pack();
		}

		public ServerInfoPanel(String localIPAddress, String remoteIPAddress, String portNbr, String context,
				String timeout, String interval)
		{
			this();
			localIPAddressField.setText(localIPAddress);
			remoteIPAddressField.setText(remoteIPAddress);
			portNbrField.setText(portNbr);
			contextField.setText(context);
			timeoutField.setText(timeout);
			intervalField.setText(interval);
		}

		/**
		 * The OK button does nothing until an action is attached here; add and edit attach
		 * different actions to the same panel type.
		 */
		public void setOkAction(ActionListener action)
		{
			okButton.addActionListener(action);
		}

		public String getLocalIPAddress()
		{
			return localIPAddressField.getText();
		}

		public String getRemoteIPAddress()
		{
			return remoteIPAddressField.getText();
		}

		public String getPortNbr()
		{
			return portNbrField.getText();
		}

		public String getHTTPContext()
		{
			return contextField.getText();
		}

		public String getTimeout()
		{
			return timeoutField.getText();
		}

        public String getInterval()
		{
			return intervalField.getText();
		}

		public void pack()
		{
			GridBagConstraints c = new GridBagConstraints();
			JLabel localIPAddressLabel;
			JLabel remoteIPAddressLabel;
			JLabel portNbrLabel;
			JLabel contextLabel;
			JLabel timeoutLabel;
			JLabel intervalLabel;

			localIPAddressField = new SierraJTextField(16);
			localIPAddressLabel = computil.getJLabelFor("&Local IP address", localIPAddressField);
			remoteIPAddressField = new SierraJTextField(16);
			remoteIPAddressLabel = computil.getJLabelFor("&RFID server IP address", remoteIPAddressField);
			portNbrField = new SierraJTextField(4);
			portNbrLabel = computil.getJLabelFor("Server &port", portNbrField);
			// The port, timeout and interval fields use a numberdocument, so their input is
			// limited by that document rather than by checks in this class.
			portNbrField.setDocument(new numberdocument(false, 65535L, 5));
			contextField = new SierraJTextField(16);
			contextLabel = computil.getJLabelFor("HTTP &context", contextField);
			timeoutField = new SierraJTextField(4);
			timeoutField.setDocument(new numberdocument(false, 60L, 2));
			timeoutLabel = computil.getJLabelFor("&Timeout", timeoutField);
			intervalField = new SierraJTextField(4);
            intervalField.setDocument(new numberdocument(false, 5L, 2));
			intervalLabel = computil.getJLabelFor("&Interval", intervalField);
			okButton = computil.getJButton("&OK");
			JButton cancelButton = computil.getJButton("&Cancel");
			JPanel buttonsPanel = new JPanel(new FlowLayout());
			buttonsPanel.add(okButton);
			buttonsPanel.add(cancelButton);

			// One GridBagConstraints object is reused for every component, so each inset and width
			// change carries forward, which is why left and right insets are reset for every label
			// and field.
			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.gridheight = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets.top = 10;
			c.insets.left = 10;
			c.insets.right = 5;
			c.insets.bottom = 0;
			add(localIPAddressLabel, c);
			// A RELATIVE label followed by a REMAINDER field places each label and field on one
			// row; the first row has a top inset of 10, later rows 5.
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets.left = 0;
			c.insets.right = 10;
			add(localIPAddressField, c);
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.insets.top = 5;
			c.insets.left = 10;
			c.insets.right = 5;
			c.insets.bottom = 0;
			add(remoteIPAddressLabel, c);
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets.left = 0;
			c.insets.right = 10;
			add(remoteIPAddressField, c);
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.insets.top = 5;
			c.insets.left = 10;
			c.insets.right = 5;
			add(portNbrLabel, c);
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets.left = 0;
			c.insets.right = 10;
			add(portNbrField, c);
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.insets.left = 10;
			c.insets.right = 5;
			add(contextLabel, c);
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets.left = 0;
			c.insets.right = 10;
			add(contextField, c);
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.insets.left = 10;
			c.insets.right = 5;
			add(timeoutLabel, c);
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets.left = 0;
			c.insets.right = 10;
			add(timeoutField, c);
			c.gridwidth = GridBagConstraints.RELATIVE;
			// The interval row gets gridheight RELATIVE and the button row REMAINDER, which puts
			// the buttons in the last row, 20 pixels below the fields.
			c.gridheight = GridBagConstraints.RELATIVE;
			c.insets.left = 10;
			c.insets.right = 5;
			add(intervalLabel, c);
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets.left = 0;
			c.insets.right = 10;
			add(intervalField, c);
			c.gridheight = GridBagConstraints.REMAINDER;
			c.insets.top = 20;
			c.insets.left = 10;
			c.insets.bottom = 10;
			add(buttonsPanel, c);
			// Cancel closes addServerDialog without touching the table, leaving the add or edit
			// without effect.
			cancelButton.addActionListener(new CancelAddAction());
		}
	}

	private class CancelAddAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			addServerDialog.setVisible(false);
			addServerDialog.dispose();
		}
	}

    private class OptionsTable extends miltable
    {
        public OptionsTable()
        {
            // Boolean cells, the active column, are edited with the custom checkbox editor, and
            // clicks select whole rows, not single cells.
            setDefaultEditor(Boolean.class, new CheckBoxCellEditor());
            setCellSelectionEnabled(false);
            setRowSelectionAllowed(true);
        }

        public boolean syncCheckBoxSelection()
        {
            return false;
        }

        /**
         * Only column 6, the active flag, can be edited in place; other columns change only
         * through the edit form.
         */
        public boolean isCellEditable(int row, int col)
        {
            return (col == 6 ? true : false);
        }
    }

    private class CheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        private JCheckBox	checkBox;

        public CheckBoxCellEditor()
        {
            super();
            // One checkbox is reused for every edited cell; its preferred width is fixed at 15
            // while the height stays the checkbox's own.
            checkBox = new SierraJCheckBox()
            {
	            public Dimension getPreferredSize()
                {
                    Dimension d = super.getPreferredSize();
                    d.width = 15;
                    return d;
                }
          	};
        	computil.installHeaderCellBorder(checkBox);
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		}

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int row, int column)
        {
            JPanel panel = new JPanel(new BorderLayout());
            // The wrapping panel and checkbox take the table's selection colours or normal colours
            // so the edited cell matches its row.
            if (isSelected)
            {
                panel.setForeground(table.getSelectionForeground());
                panel.setBackground(table.getSelectionBackground());
                checkBox.setForeground(table.getSelectionForeground());
                checkBox.setBackground(table.getSelectionBackground());
            }
            else
            {
                panel.setForeground(table.getForeground());
                panel.setBackground(table.getBackground());
                checkBox.setForeground(table.getForeground());
                checkBox.setBackground(table.getBackground());
            }
            // The cell value must be a Boolean; the cast fails for any other type, and unboxing
            // fails on null.
            Boolean b = (Boolean)value;
            checkBox.setSelected(b.booleanValue());
            panel.add(checkBox, BorderLayout.CENTER);
            return panel;
        }

        public Object getCellEditorValue()
        {
            // The edited value is read from the checkbox state when editing stops, such as in
            // saveTable.
            return new Boolean(checkBox.isSelected());
        }
    }

	private class CustomComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			String line1 = o1.toString();
			String line2 = o2.toString();
			// Both lines are split on '.' and '|', so the first four tokens are the four parts of
			// a dotted local IP address; each line needs at least four tokens, or nextToken throws
			// NoSuchElementException.
			StringTokenizer tokens1 = new StringTokenizer(line1, ".|");
			StringTokenizer tokens2 = new StringTokenizer(line2, ".|");
			long addr1 = 0;
			long addr2 = 0;
			String addr1Str = null;
			String addr2Str = null;
			int value = 0;

			for(int i=0; i<4; i++)
			{
				String token = tokens1.nextToken();
				if(addr1Str == null)
				{
					try
					{
						value = Integer.parseInt(token);
					}
					catch(NumberFormatException e)
					{
						// The first non-numeric token, such as "localhost", is kept as text, and
						// no later token of that line is packed.
						addr1Str = token;
						value = 0;
					}
					addr1 = (addr1 << 8) | value;
				}
				token = tokens2.nextToken();
				if(addr2Str == null)
				{
					try
					{
						value = Integer.parseInt(token);
					}
					catch(NumberFormatException e)
					{
						addr2Str = token;
						value = 0;
					}
					addr2 = (addr2 << 8) | value;
				}
			}

			// Lines with a non-numeric part sort after all purely numeric addresses, and two such
			// lines are ordered by that token's string comparison.
			if(addr1Str != null && addr2Str == null)
				return 1;
			else if(addr1Str == null && addr2Str != null)
				return -1;
			else if(addr1Str != null && addr2Str != null)
				return addr1Str.compareTo(addr2Str);

			if(addr1 > addr2)
				return 1;
			else if(addr1 < addr2)
				return -1;
			return 0;
		}

		/**
		 * Delegates to Object.equals, so a comparator equals only itself.
		 */
		public boolean equals(Object obj)
		{
			return super.equals(obj);
		}
	}


}
