package com.taltalix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * milcameraoptpanel presents a user interface for the camera options.
 *
 * Fires an actionPerformed with action command 'ok'.
 * When the cancel button is pressed an action command 'cancel' is sent instead.
 *
*/
public class milcameraoptpanel extends iiipanel implements ActionListener {

    /**
     * The camera option object for this customer.
    */
    private milcameraopt options;

    /**
     * The table that displays the list of cameras.
    */
    private JTable cameraTable;

    /**
     * The add a new camera button.
    */
    private JButton addCameraBtn ;

    /**
     * The delete camera button.
    */
    private JButton deleteCameraBtn ;

    /**
     * The edit camera button.
    */
    private JButton editCameraBtn ;

    /**
     * The ok button.
    */
    private JButton okBtn;

    /**
     * The cancel button.
    */
    private JButton cancelBtn;

    /**
     * The edit camera object.
    */
    private editcamerapanel editCameraPanel;

    /**
     * The dialog in which the edit camera panel is display.
    */
    private iiidialog cameraDlg;

    /**
     * Main constructor.
     * @param options the camera option object for this dialog.
    */
    public milcameraoptpanel(milcameraopt options) {

        // Initialize members.
        super(new BorderLayout());
        // The panel keeps this object by reference. Add, edit and delete change its camera list
        // immediately, and sending "cancel" does not undo them.
        this.options = options;

        // Create the interface components.
        initializeComponents();
    }

    /**
     * Initialize all interface components.
    */
    private void initializeComponents() {

        // Add a camera button.
        addCameraBtn = computil.getJButton("Add") ;
        addCameraBtn.addActionListener(this) ;

        // Delete a camera button.
        deleteCameraBtn = computil.getJButton("Delete") ;
        deleteCameraBtn.addActionListener(this) ;
        // Edit and Delete stay disabled until the table reports a selection change.
        deleteCameraBtn.setEnabled(false) ;

        // Edit a camera button.
        editCameraBtn = computil.getJButton("Edit") ;
        editCameraBtn.addActionListener(this) ;
        editCameraBtn.setEnabled(false) ;

        // The OK button.
        okBtn = computil.getJButton("Done");
        okBtn.addActionListener(this);

        // Cancel button.
        cancelBtn = computil.getJButton("Cancel");
        cancelBtn.addActionListener(this);
    }

    /**
     * Display all the interface components.
    */
    public void pack() {

        // Add the table.
        add(getTableScrollPane(), BorderLayout.CENTER);

        // Add the button panel.
        add(getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Wrap the camera table object in a scroll pane object.
     * @return the camera table scroll pane object.
    */
    private JScrollPane getTableScrollPane() {

        // Create and configure the table.
        CameraTableModel tableModel = new CameraTableModel(options.getCameras());
        // The model wraps the live list from options, so after options changes the list, a call to
        // tableChanged(null) is enough to refresh the view.
        cameraTable = new JTable(tableModel);
        cameraTable.createDefaultColumnsFromModel() ;
        cameraTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // Selection listener for the table.
        ListSelectionModel rowSM = cameraTable.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events while a selection is being dragged are ignored.
                if (e.getValueIsAdjusting())
                    return;
                // The buttons follow the actual selection, so a deselection disables them.
                boolean b = ((cameraTable.getSelectedRow() > -1) && (cameraTable.getSelectedRow() < cameraTable.getRowCount()));
                editCameraBtn.setEnabled(b);
                deleteCameraBtn.setEnabled(b);
            }
        });

        // Wrap the table in a scroll pane.
        return new JScrollPane(cameraTable);
    }

    /**
     * Return the button panel object.
     * @return the dialog button panel.
    */
    private iiipanel getButtonPanel() {
        iiipanel p = new iiipanel(new GridBagLayout());
        // RELATIVE x on row 0 places the buttons left to right in the order they are added.
        iiigbc gbc = new iiigbc(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, //
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 3, 5, 3), 0, 0);
        p.add(addCameraBtn, gbc) ;
        p.add(editCameraBtn, gbc) ;
        p.add(deleteCameraBtn, gbc) ;
        p.add(okBtn, gbc);
        p.add(cancelBtn, gbc);
        return p;
    }

    /**
     * Return the camera options object.
     * @return the camera options object.
    */
    public milcameraopt getOptions() {
        return options;
    }

    /**
     * Trigger a dialog to add a camera to the current set of configuration options.
    */
    private void addCamera() {

        // Create the add camera panel.
        editCameraPanel = new editcamerapanel(null);
        // A null camera means the panel starts empty for a new entry.
        editCameraPanel.startPanel();

        // Create a dialog to display the add a camera panel.
        cameraDlg = new iiidialog(new JDialog(getTopLevelDialog()), //
                editCameraPanel, //
                milstring.getInstance().getString("Add a Camera"), //
                true);
        cameraDlg.pack();

        // Register a listener for OK/Cancel events.
        ActionListener listener = new ActionListener() {
            // The listener removes itself first, so a second event from the same panel cannot add
            // the camera twice.
            public void actionPerformed(ActionEvent e) {

                // Stop listening to events from the camera panel.
                editCameraPanel.removeActionListener(this);

                // Handle ok button.
                String command = e.getActionCommand();
                if (command != null && command.equals("ok")) {

                    // Add the camera to the options list.
                    options.addCamera(editCameraPanel.getCamera());

                    // Refresh the camera table.
                    cameraTable.tableChanged(null);
                    // JTable treats a null event as a whole-table change. That rebuilds the
                    // columns and clears the selection.
                    cameraTable.sizeColumnsToFit(-1);
                }

                // Hide and release the camera dialog.
                cameraDlg.setVisible(false);
                cameraDlg.dispose();
                cameraDlg = null;
            }
        };
        editCameraPanel.addActionListener(listener);

        // Display the camera dialog.
        cameraDlg.show() ;
    }

    /**
     * Trigger a dialog to edit the currently selected camera.
    */
    private void editCamera() {

        // Get the currently selected camera.
        int row = cameraTable.getSelectedRow();
        CameraTableModel model = (CameraTableModel) cameraTable.getModel();
        // The panel edits a clone, so Cancel leaves the listed camera untouched. Only OK stores
        // the copy back at the same row.
        final camera aCamera = model.getCameraAt(row);
        // With no selection, row is -1 and getCameraAt returns null.
        if (aCamera == null)
            return;

        // Create the edit panel.
        editCameraPanel = new editcamerapanel((camera) aCamera.clone());
        editCameraPanel.startPanel();

        // Create a dialog to display the edit camera panel.
        cameraDlg = new iiidialog(new JDialog(getTopLevelDialog()), //
                editCameraPanel, //
                milstring.getInstance().getString("Edit a Camera"), //
                true);
        cameraDlg.pack();

        // Register a listener for OK/Cancel events.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Stop listeneing to events from the dialog.
                editCameraPanel.removeActionListener(this);

                // Handle the ok event.
                String command = e.getActionCommand();
                if (command != null && command.equals("ok")) {

                    // Get the edited camera object.
                    final camera cam = editCameraPanel.getCamera();

                    // Update the options object.
                    options.setCameraAt(cam, row);

                    // Refresh the camera table.
                    cameraTable.tableChanged(null);
                    // The table is refreshed the same way as after an add. A null event rebuilds
                    // the columns and clears the selection.
                    cameraTable.sizeColumnsToFit(-1);
                }

                // Wrap up.
                cameraDlg.setVisible(false);
                cameraDlg.dispose();
            }
        };
        editCameraPanel.addActionListener(listener);

        // Display the camera dialog.
        cameraDlg.show();
    }

    /**
     * Delete the currently selected camera.
    */
    private void deleteCamera() {

        // Get the currently selected camera.
        int row = cameraTable.getSelectedRow();
        CameraTableModel model = (CameraTableModel) cameraTable.getModel();
        model.getCameraAt(row);

        // Filter invalid camera selections.
        if (options.removeCamera(model.getCameraAt(row))) {

            // Update the camera table.
            cameraTable.tableChanged(null);
            // Runs only when the camera was found and removed, so a missing selection changes
            // nothing.
            cameraTable.sizeColumnsToFit(-1);
        }
    }

    /**
     * Adds an ActionListener.
     * @param listener the <code>ActionListener</code> to be added
    */
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    /**
     * Removes an ActionListener.
     * @param listener the <code>ActionListener</code> to be removed
    */
    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    /**
     * Send the action event.
     * @param e the basic event object.
    */
    private void fireActionPerformed(ActionEvent e) {
        // The array holds class and listener pairs, which is why the loop steps by two and reads
        // the listener at i + 1.
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying those that are interested in the event.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class)
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
        }
    }

    /**
     * Method for ActionListener interface.
     * @param e the basic event object.
    */
    public void actionPerformed(ActionEvent e) {
        // Events are routed by source. Only the OK and Cancel buttons produce events for this
        // panel's own listeners.
        if (e.getSource() == addCameraBtn)
            addCamera() ;
        else if (e.getSource() == editCameraBtn)
            editCamera();
        else if (e.getSource() == deleteCameraBtn)
            deleteCamera();
        else if (e.getSource() == okBtn)
            fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ok"));
        else if (e.getSource() == cancelBtn)
            fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "cancel"));
        else if (e.getSource() == editCameraPanel && e.getActionCommand().equals("ok")) {
            editCameraPanel.getCamera();
        }
    }

    /**
     * The CameraTableModel class is the table model for the camera options table.
    */
    public static class CameraTableModel extends AbstractTableModel {

        /**
         * The name column index.
        */
        public static final int NAME_COLUMN = 0;

        /**
         * The hardware address column index.
        */
        public static final int HW_ADDR_COLUMN = 1;

        /**
         * The IP address column index.
        */
        public static final int IP_ADDR_COLUMN = 2;

        /**
         * The stations column index.
        */
        public static final int STATION_COLUMN = 3;

        /**
         * The HTTP parameters column index.
        */
        public static final int URL_PARAMS_COLUMN = 4;

        /**
         * The column delimiting value.
        */
        public static final int MAX_COLUMN = 5;

        /**
         * List of cameras in the table.
        */
        private List cameras;

        /**
         * Main constructor.
         * @param cameras camera list backing this table model.
        */
        public CameraTableModel(List cameras) {
            // The list is shared, not copied, so row indexes match positions in the options camera
            // list.
            this.cameras = cameras;
        }

        /**
         * Returns the number of rows in the model.
         *
         * @return the number of rows in the model
        */
        public int getRowCount() {
            return cameras.size();
        }

        /**
         * Returns the number of columns in the model. A JTable uses this method to determine how many columns it
         * should create and display by default.
         *
         * @return the number of columns in the model
        */
        public int getColumnCount() {
            return MAX_COLUMN;
        }

        /**
         * Returns the name of the column.
         * @param column the column index
         * @return the name of the indexed column
        */
        public String getColumnName(int column) {
            milstring mStrings = milstring.getInstance();
            switch (column) {
            case NAME_COLUMN:
                return mStrings.getString("Camera Name") ;
            case HW_ADDR_COLUMN:
                return mStrings.getString("Hardware Address") ;
            case IP_ADDR_COLUMN:
                return mStrings.getString("IP Address") ;
            case STATION_COLUMN:
                return mStrings.getString("Station Count") ;
            case URL_PARAMS_COLUMN:
                return mStrings.getString("URL Parameters") ;
            default:
                return "";
            }
        }

        /**
         * Returns the value for the cell at <i>column</i> and <i>row</i>.
         * @param row the row whose value is to be queried
         * @param column the column whose value is to be queried
         * @return the value Object at the specified cell
        */
        public Object getValueAt(int row, int column) {
            camera aCamera = (camera) cameras.get(row);
            switch (column) {
            case NAME_COLUMN:
                return aCamera.getName();
            case HW_ADDR_COLUMN:
                return aCamera.getHardwareAddress();
            case IP_ADDR_COLUMN:
                return aCamera.getIPAddress();
            case STATION_COLUMN:
                // The station column shows a count as text, not the stations themselves.
                return (aCamera.getStations().size() + "");
            case URL_PARAMS_COLUMN:
                return aCamera.getUrlParameters();
            default:
                return "";
            }
        }

        /**
         * Return the camera object at the given row index.
         * @param row the table row index.
         * @return the requested camera object.
        */
        public camera getCameraAt(int row) {
            // Any out-of-range row, including -1 for no selection, gives null instead of an
            // exception.
            if ((row >= 0) && (row < cameras.size()))
                return (camera) cameras.get(row);
            return null;
        }

    }

}
