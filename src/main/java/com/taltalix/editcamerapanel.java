/*
 * Builds a Swing form for editing one camera: a name, a six-part hardware address, a four-part IP
 * address, URL parameters and a table of stations. The constructor creates the components, and
 * pack then lays them out. Button clicks go through actionPerformed to the setup request, the
 * station dialogs or validation. Adding or deleting a station changes the held camera at once,
 * while the four fields are copied into it only when getCamera is called. OK and Cancel reach
 * registered listeners as action events from this panel, with commands "ok" and "cancel"; "ok" is
 * sent only after every field passes validation.
 */
package com.taltalix;

import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * This panel provides UI components for editing a camera.
 */

public class editcamerapanel extends iiipanel implements ActionListener {

  //
  // Private data
  //

  private camera m_Camera;
  /**
   * The four input fields are filled from the camera when the panel is built and read back only by
   * getCamera and validateProperties.
   */
  private iiitextfield nameFld;
  private HardwareAddressField hwAddrFld;
  private IPAddressField ipAddrFld;
  private iiitextfield urlParamsField;
  private JTable stationTable;
  private JButton setupBtn;
  private JButton addStationBtn;
  private JButton deleteStationBtn;
  private JButton okBtn, cancelBtn;

  //
  // Constructor
  //

  public editcamerapanel(camera aCamera) {
    // Components are created here but not added to the panel, so pack must be called before the
    // panel is shown. A null camera is replaced by an empty one so that every later getter and
    // setter has an object to work on.
    super(new BorderLayout());

    // Save a reference to the camera object
    m_Camera = (aCamera != null) ? aCamera : new camera(null, null, null, null, null);

    // Initialize components
    initializeComponents();
  }

  //
  // Private methods
  //

  private void initializeComponents() {
    nameFld = new iiitextfield();
    nameFld.setText(m_Camera.getName());

    hwAddrFld = new HardwareAddressField();
    hwAddrFld.setHardwareAddress(m_Camera.getHardwareAddress());

    ipAddrFld = new IPAddressField();
    ipAddrFld.setIPAddress(m_Camera.getIPAddress());

    urlParamsField = new iiitextfield();
    urlParamsField.setText(m_Camera.getUrlParameters());

    setupBtn = computil.getJButton("Set Up Camera");
    setupBtn.addActionListener(this);

    addStationBtn = computil.getJButton("Add Station");
    addStationBtn.addActionListener(this);

    deleteStationBtn = computil.getJButton("Delete Station");
    // Starts disabled because no table row is selected yet; the table's selection listener turns
    // it on and off after that.
    deleteStationBtn.setEnabled(false);
    deleteStationBtn.addActionListener(this);

    okBtn = computil.getJButton("&OK");
    okBtn.addActionListener(this);

    cancelBtn = computil.getJButton("&Cancel");
    cancelBtn.addActionListener(this);
  }

  /**
   * Clears the panel before adding the three sections, so a repeated call does not add the
   * sections twice. Each call also builds a new station table and model and replaces the
   * stationTable field.
   */
  public void pack() {
    removeAll();
    add(getInfoPanel(), BorderLayout.NORTH);
    add(getTableScrollPane(), BorderLayout.CENTER);
    add(getButtonPanel(), BorderLayout.SOUTH);
  }

  private iiipanel getInfoPanel() {
    milstring mStrings = milstring.getInstance();

    iiipanel p = new iiipanel(new GridBagLayout());
    iiigbc gbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1,
                            0.0, 1.0, GridBagConstraints.NORTHWEST,
                            GridBagConstraints.NONE);

    JLabel nameLbl = computil.getJLabelFor(
                                  mStrings.getString("Camera Name"), nameFld);
    JLabel hwAddrLbl = computil.getJLabelFor(
                          mStrings.getString("Hardware Address"), hwAddrFld);
    JLabel IPAddrLbl = computil.getJLabelFor(
                              mStrings.getString("IP Address"), ipAddrFld);
    JLabel urlParamsLabel = computil.getJLabelFor(
                           mStrings.getString("URL Parameters"), urlParamsField);
    p.add(nameLbl, gbc);
    p.add(hwAddrLbl, gbc);
    p.add(IPAddrLbl, gbc);
    p.add(urlParamsLabel, gbc);

    // The second column holds the input fields. Because gridy is RELATIVE, each field lands in the
    // same row as the label added in the same position above, and weightx with horizontal fill
    // lets the fields take the extra width.
    gbc.gridx = 1;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0, 10, 5, 0);

    hwAddrFld.startPanel();
    ipAddrFld.startPanel();

    p.add(nameFld, gbc);
    p.add(hwAddrFld, gbc);
    p.add(ipAddrFld, gbc);
    p.add(urlParamsField, gbc);
    p.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
    return p;
  }

  private JScrollPane getTableScrollPane() {
    StationTableModel tableModel = new StationTableModel(m_Camera.getStations());
    stationTable = new JTable(tableModel);
    stationTable.createDefaultColumnsFromModel();
    stationTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    stationTable.getSelectionModel().addListSelectionListener(
                            new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Ignores the interim events fired while a selection drag is still under way, so the
        // button state is set once for the final selection.
        if (e.getValueIsAdjusting()) {
          return;
        }

        // Make sure a station is actually selected
        boolean b = stationTable.getSelectedRow() > -1 &&
                    stationTable.getSelectedRow() < stationTable.getRowCount();

        deleteStationBtn.setEnabled(b);
      }
    });

    return new JScrollPane(stationTable);
  }

  private iiipanel getButtonPanel() {
    iiipanel p = new iiipanel();
    p.add(setupBtn);
    p.add(addStationBtn);
    p.add(deleteStationBtn);
    p.add(okBtn);
    p.add(cancelBtn);
    return p;
  }

  /**
   * Copies the field contents into the held camera and returns that same object, not a new one.
   * Stations are not copied here because addStation and deleteStation have already changed the
   * camera.
   */
  public camera getCamera() {
    m_Camera.setName(nameFld.getText());
    m_Camera.setHardwareAddress(hwAddrFld.getHardwareAddress());
    m_Camera.setIPAddress(ipAddrFld.getIPAddress());
    m_Camera.setUrlParameters(urlParamsField.getText());
    return m_Camera;
  }

  /**
   * Checks run in a fixed order, and each check after the first is guarded by isValid, so only the
   * first failure is reported. For example, with an empty name and a blank IP part, only the name
   * message appears and focus moves to the name field.
   */
  private boolean validateProperties() {
    milstring mStrings = milstring.getInstance();
    String msg = null;
    Component field = null;
    boolean isValid = true;

    // Verify that the user entered a name for the camera
    if (isValid && nameFld.getText().length() == 0) {
      msg = "You must enter a name for the camera.";
      field = nameFld;
      isValid = false;
    }

    // Verify that a valid hardware address was provided
    if (isValid) {
      // contentIsValid only rejects empty parts, so an address whose parts are all filled passes
      // this check.
      isValid = hwAddrFld.contentIsValid();

      if (!isValid) {
        msg = "Invalid hardware address.";
        field = hwAddrFld;
      }
    }

    // Verify that a valid IP address was provided
    if (isValid) {
      isValid = ipAddrFld.contentIsValid();

      if (!isValid) {
        msg = "Invalid IP address.";
        field = ipAddrFld;
      }
    }

    // Whitespace-only parameters fail here. No field is recorded for this case, so the error
    // dialog leaves the focus where it was.
    if (isValid && urlParamsField.getText().trim().length() <= 0) {
      msg = "You must enter URL parameters.";
      isValid = false;
    }

    if (!isValid) {
      milmsgbox errorDlg = new milmsgbox("Error");
      if (msg != null) {
        // The English message is passed to getString as the key for the displayed text.
        errorDlg.addMessage(mStrings.getString(msg));
      }
      errorDlg.showDialog(this);
      if (field != null) {
        field.requestFocus();
      }
      return false;
    }

    return true;
  }

  private void setupCamera() {
    milstring mStrings = milstring.getInstance();
    String hardwareAddress = hwAddrFld.getHardwareAddress();
    String IPAddress = ipAddrFld.getIPAddress();

    // Checks only for empty parts. These fields are not run through validateProperties first.
    if (!hwAddrFld.contentIsValid() || !ipAddrFld.contentIsValid()) {
      milmsgbox errorDlg = new milmsgbox("Error");
      errorDlg.addMessage(mStrings.getString("Invalid hardware address or IP address"));
      errorDlg.showDialog(this);
      return;
    }

    milproto mp = new milproto();

    // Send the request to the server
    milproto.Request req = new milproto.Request("setcameraip");
    req.put("hardwareaddr", hardwareAddress);
    req.put("ip", IPAddress);
    // The request carries the address as it is shown in the fields, not as it is stored in the
    // camera, so unsaved edits are the ones sent.
    Map response = mp.sendGet(req);

    // Check the outcome of the command
    String status = (String)response.get("status");

    // Any response other than a status of exactly "ok", including one with no status entry, is
    // reported as a failed initialization.
    if (status != null && status.equals("ok")) {
      milmsgbox dlg = new milmsgbox("Camera Initialized");
      dlg.addMessage(mStrings.getString("The camera was set up and initialized."));
      dlg.showDialog(this);
    }
    else {
      milmsgbox errorDlg = new milmsgbox("Error");
      errorDlg.addMessage(mStrings.getString("An error occurred during camera initialization."));
      errorDlg.showDialog(this);
    }
  }

  private void addStation() {
    milstring.getInstance();

    JRadioButton ipBtn = computil.getJRadioButton("IP");
    JRadioButton loginBtn = computil.getJRadioButton("LOGIN");
    iiitextfield dataFld = new iiitextfield();

    // Create a button group so that only one button can be selected
    ButtonGroup group = new ButtonGroup();
    group.add(ipBtn);
    group.add(loginBtn);

    // Select the first button so that it is selected by default
    ipBtn.setSelected(true);

    JPanel p = new JPanel(new GridBagLayout());
    iiigbc gbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1,
                            1.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL);
    p.add(ipBtn, gbc);
    p.add(loginBtn, gbc);
    p.add(dataFld, gbc);

    milmsgbox addStationDlg = new milmsgbox("New Station", milmsgbox.PLAIN_DIALOG);
    addStationDlg.addObjElement(p);
    addStationDlg.addOptButton("&OK");
    addStationDlg.addOptButton("&Cancel");
    // The result is the index of the chosen option button, in the order the buttons were added, so
    // 0 means OK. Cancel, or anything other than 0, leaves the camera unchanged.
    Integer response = (Integer)addStationDlg.showDialog(this);

    // The codes 1 and 2 set here must match the ones StationTableModel.getValueAt turns back into
    // "IP" and "LOGIN".
    if (response.intValue() == 0) {
      // Get the type of station (1 = IP, 2 = LOGIN)
      int type = ipBtn.isSelected() ? 1 : 2;
      // Get the data
      String data = dataFld.getText();
      // Create the Station object
      m_Camera.addStation(new camera.Station(type, data));

      // Update the table
      stationTable.tableChanged(null);
      // A width of -1 passed to sizeColumnsToFit spreads the column widths again after the row
      // count changes.
      stationTable.sizeColumnsToFit(-1);
    }
  }

  private void deleteStation() {
    // Gets a row only when one is selected, because the delete button is enabled only then;
    // getStationAt returns null for any row outside the table.
    int row = stationTable.getSelectedRow();
    StationTableModel model = (StationTableModel)stationTable.getModel();

    // Remove the station from our internal list
    if (m_Camera.removeStation(model.getStationAt(row))) {
      // Update the table
      stationTable.tableChanged(null);
      stationTable.sizeColumnsToFit(-1);
    }
  }

  //
  // ActionListener methods
  //

  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }

  private void fireActionPerformed(ActionEvent e) {
    Object[] listeners = listenerList.getListenerList();

    // The array holds pairs of a listener class and a listener, so the loop steps by two and calls
    // the listeners from the last one registered back to the first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ActionListener.class) {
        ((ActionListener)listeners[i + 1]).actionPerformed(e);
      }
    }
  }

  /**
   * The event source tells which button was pressed. OK sends "ok" only when validateProperties
   * succeeds; otherwise the panel stays open with the error shown.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == setupBtn) {
      setupCamera();
    }
    else if (e.getSource() == addStationBtn) {
      addStation();
    }
    else if (e.getSource() == deleteStationBtn) {
      deleteStation();
    }
    else if (e.getSource() == okBtn) {
      // Validate the properties entered by the user
      if (validateProperties()) {
        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ok"));
      }
    }
    else if (e.getSource() == cancelBtn) {
      fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "cancel"));
    }
  }

  //
  // StationTableModel class
  //

  public static class StationTableModel extends AbstractTableModel {
    public static final int TYPE_COLUMN = 0;
    public static final int DATA_COLUMN = 1;
    /**
     * Number of columns reported to the table; it stays one past the last column index.
     */
    public static final int MAX_COLUMN = 2;

    private List stations;

    public StationTableModel(List stations) {
      this.stations = stations;
    }

    public int getRowCount() {
      return stations.size();
    }

    public int getColumnCount() {
      return MAX_COLUMN;
    }

    public String getColumnName(int column) {
      switch (column) {
        case TYPE_COLUMN: return "Station Type";
        case DATA_COLUMN: return "Station";
      }

      // Columns outside the two known indexes get an empty header.
      return "";
    }

    public Object getValueAt(int row, int column) {
      camera.Station station = getStationAt(row);
      if (station == null) {
        return "";
      }

      // Station type is in column zero, station data in column one
      switch (column) {
        case TYPE_COLUMN:
          if (station.getType() == 1) {
            return "IP";
          }
          else if (station.getType() == 2) {
            return "LOGIN";
          }
          // A type code other than 1 or 2 falls through to the empty string at the end.
          break;

        case DATA_COLUMN:
          return station.getData();
      }

      return "";
    }

    /**
     * Returns null rather than throwing for a negative or too-large row, such as the -1 from
     * getSelectedRow when nothing is selected.
     */
    public camera.Station getStationAt(int row) {
      if (row < 0 || row >= getRowCount()) {
        return null;
      }

      return (camera.Station)stations.get(row);
    }
  }

  //
  // IPAddressField class
  //

  public static class IPAddressField extends iiipanel {
    private iiinumberfield[] im_Fields;

    public IPAddressField() {
      super(new GridBagLayout());

      // Create the number field components
      im_Fields = new iiinumberfield[4];
      for (int i = 0; i < im_Fields.length; i++) {
        im_Fields[i] = new iiinumberfield(true, (long)255, "0", 3);

        // Size the field to fit three digits, then clear it
        im_Fields[i].setText("255");
        // The width is measured while the field holds "255", the widest three-digit value, and
        // then widened by 3 pixels. Setting the same minimum size keeps GridBagLayout from
        // shrinking the empty fields below that width.
        Dimension d = im_Fields[i].getPreferredSize();
        d.width += 3;
        im_Fields[i].setPreferredSize(d);
        im_Fields[i].setMinimumSize(d);
        im_Fields[i].setText("");
      }
    }

    public void requestFocus() {
      im_Fields[0].requestFocus();
    }

    /**
     * Lays out the four number fields with dot labels between them. The trailing glue takes all
     * the extra width, so the fields stay packed to the left.
     */
    public void pack() {
      iiigbc gbc = new iiigbc(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                              new Insets(0, 1, 0, 1), 0, 0);

      add(im_Fields[0], gbc);
      add(new JLabel("."), gbc);
      add(im_Fields[1], gbc);
      add(new JLabel("."), gbc);
      add(im_Fields[2], gbc);
      add(new JLabel("."), gbc);
      add(im_Fields[3], gbc);
      gbc.weightx = 1.0;
      gbc.fill = gbc.HORIZONTAL;
      add(Box.createGlue(), gbc);
    }

    public void setIPAddress(String sAddress) {
      if (sAddress == null) {
        return;
      }

      // Grab the elements of the address
      Vector fields = iiitok.split(sAddress, ".");
      // Input that does not split into exactly four parts is ignored, and the fields keep their
      // previous text.
      if (fields != null && fields.size() == im_Fields.length) {
        for (int i = 0; i < im_Fields.length; i++) {
          im_Fields[i].setText(fields.elementAt(i).toString());
        }
      }
    }

    public String getIPAddress() {
      StringBuffer sb = new StringBuffer(12);

      for (int i = 0; i < im_Fields.length; i++) {
        // Remove any leading zeros
        String s = im_Fields[i].getText();
        while (s.startsWith("0")) {
          s = s.substring(1);
        }

        if (s.length() == 0) {
          s = "0";
        }
        sb.append(s);
        if (i < im_Fields.length - 1) {
          sb.append(".");
        }
      }

      return sb.toString();
    }

    /**
     * Checks only that no part is empty; this is the test used both by setupCamera and by
     * validateProperties.
     */
    public boolean contentIsValid() {
      for (int i = 0; i < im_Fields.length; i++) {
        if (im_Fields[i].getText().length() == 0) {
          return false;
        }
      }

      return true;
    }
  }

  //
  // HardwareAddressField class
  //

  public static class HardwareAddressField extends iiipanel {
    private iiinumberfield[] im_Fields;

    public HardwareAddressField() {
      super(new GridBagLayout());

      // Create the number field components
      im_Fields = new iiinumberfield[6];
      for (int i = 0; i < im_Fields.length; i++) {
        im_Fields[i] = new iiinumberfield(true, 0xFFL, "00", 2, 16);
      }
    }

    public void requestFocus() {
      im_Fields[0].requestFocus();
    }

    public void pack() {
      iiigbc gbc = new iiigbc(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                              new Insets(0, 1, 0, 1), 0, 0);

      add(im_Fields[0], gbc);
      add(new JLabel(":"), gbc);
      add(im_Fields[1], gbc);
      add(new JLabel(":"), gbc);
      add(im_Fields[2], gbc);
      add(new JLabel(":"), gbc);
      add(im_Fields[3], gbc);
      add(new JLabel(":"), gbc);
      add(im_Fields[4], gbc);
      add(new JLabel(":"), gbc);
      add(im_Fields[5], gbc);
      gbc.weightx = 1.0;
      gbc.fill = gbc.HORIZONTAL;
      add(Box.createGlue(), gbc);
    }

    public void setHardwareAddress(String sAddress) {
      if (sAddress == null) {
        return;
      }

      // Grab the elements of the hardware address
      Vector fields = iiitok.split(sAddress, ":");
      // As with the IP field, any input that does not split into exactly six colon-separated parts
      // leaves the fields as they were.
      if (fields != null && fields.size() == im_Fields.length) {
        for (int i = 0; i < im_Fields.length; i++) {
          im_Fields[i].setText(fields.elementAt(i).toString());
        }
      }
    }

    public String getHardwareAddress() {
      StringBuffer sb = new StringBuffer(17);

      for (int i = 0; i < im_Fields.length; i++) {
        String s = im_Fields[i].getText();
        // Pads each part to two characters and does not strip zeros. An empty part becomes "00"
        // and a single character gets a leading zero, so the parts A, 1B, empty, 3, 44 and 5 give
        // "0A:1B:00:03:44:05".
        if (s.length() == 0) {
          s = "00";
        }
        else if (s.length() == 1) {
          s = "0" + s;
        }
        sb.append(s);
        if (i < im_Fields.length - 1) {
          sb.append(":");
        }
      }

      return sb.toString();
    }

    public boolean contentIsValid() {
      for (int i = 0; i < im_Fields.length; i++) {
        if (im_Fields[i].getText().length() == 0) {
          return false;
        }
      }

      return true;
    }
  }
}
