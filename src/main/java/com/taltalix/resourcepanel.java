/*
 * Maps an integer resource type to the rows, preview choices and save routine used for it: all
 * image types use imageresource, the GIF list and saveImageResource, while SOUND uses
 * soundresource, the AU clip list and saveAudioResource. The constructor and reset run
 * initializeOptions, which builds the row list from the options, then initialize, which loads
 * every resource and creates or refreshes the customizer. Import runs when the customizer forwards
 * "import": a file chooser loops until the user cancels or a file is processed, and a saved file
 * becomes a new choice in the previewer. hasDataChanged records successful imports and image
 * saves.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * Wraps a resourcecustomizer for one resource type. It builds that type's resource list from
 * its options (loginOptions or an iiioptfile) and handles "import" by saving a chosen file and adding it to the previewer.
 */
public class resourcepanel extends iiipanel implements ActionListener {

  /**
   * Type codes checked in every switch below; any other value is logged and yields no resource.
   */
  public static final int IMAGE = 0;
  public static final int SOUND = 1;
  public static final int MILSERIMAGE = 2;
  public static final int MILMMIMAGE = 3;
  public static final int MILPAYIMAGE = 4;
  public static final int MILILLIMAGE = 5;
  public static final int MILCATIMAGE = 6;
  public static final int MILADMINIMAGE = 7;
  public static final int MILERMIMAGE = 8;
  public static final int MILDCBIMAGE = 9;
  public static final int SYMPOSIA_IMAGE = 10;
  public static final int MILPROGIMAGE = 11;
  public static final int SCHEDULER_IMAGE = 12;
  public static final int MILNR = 13;
  public static milstring m_String = milstring.getInstance();
  private boolean hasDataChanged = false;
  private Vector m_Colnames = null, m_ResourceOptions = null;
  private int m_nResourceType = -1;
  public resourcecustomizer m_Panel = null;
  private resourcepreview m_Previewer = null;
  private Options m_options;
  // Used for jfilechooser filters
  private FileFilter m_Filter = null;
  private boolean m_bIsPacked = false;
  /**
   * Read once when the class loads and shared by all instances; it adds the six "Pickup Anywhere"
   * rows to the MILDCBIMAGE type.
   */
  private static boolean m_bDistLearn = EOFactory.getEOBoolean("has_ir_dlearn", "milcirc", false);

  /**
   * initializeOptions must run before initialize, which iterates m_ResourceOptions.
   */
  public resourcepanel(int nResourceType, Options options) {
    // Initialize our tablemodel
    m_nResourceType = nResourceType;
    m_options = options;
    initializeOptions();
    initialize();
  }

  public void pack() {
    if (m_bIsPacked) {
      return;
    }
    m_bIsPacked = true;

    setLayout(new BorderLayout());
    add(m_Panel, BorderLayout.CENTER);

  }

  /**
   * Enabling and disabling are delegated to the customizer, which holds the real state.
   */
  public void setEnabled(boolean bEnabled) {
    m_Panel.setEnabled(bEnabled);
  }

  public boolean isEnabled() {
    return m_Panel.isEnabled();
  }

  /**
   * Every resource is loaded before being shown. The first call builds the previewer from the
   * type's available files and the customizer, and registers for its "import" events; later calls
   * only reload the table and options, leaving the previewer as it was.
   */
  public void initialize() {
    Enumeration elements = m_ResourceOptions.elements();
    resource res = null;
    while (elements.hasMoreElements()) {
      res = (resource) elements.nextElement();
      res.loadResource();
    }

    if (m_Panel == null) {
      m_Previewer = new resourcepreview(getAvailableResources());
      m_Panel = new resourcecustomizer(m_ResourceOptions, m_options);
      m_Panel.setColnames(getColnames());
      m_Panel.setPreviewer(m_Previewer);
      m_Panel.startPanel();
      m_Panel.addActionListener(this);
    } else {
      m_Panel.setTableModel(m_ResourceOptions);
      m_Panel.setOptions(m_options);
    }
  }

  /**
   * Rebuilds rows from a new options object while keeping the existing customizer and previewer.
   */
  public void reset(Options options) {
    m_options = options;
    initializeOptions();
    initialize();
  }

  /**
   * Always starts from a new vector; the order of addResource calls is the table's row order.
   */
  public void initializeOptions() {
    m_ResourceOptions = new Vector();
    switch (m_nResourceType) {
      case IMAGE : // Add the image options here
        // Nothing if IMAGE case
        break;
      case SOUND :
        // Add the sound options here
        // Patron found sound
        addResource(OptionKey.WARN_PATRON_SND);
        // Good patron sound
        addResource(OptionKey.GOOD_PATRON_SND);
        addResource(OptionKey.GOOD_PATRON_CHECKIN_SND);
        // Item deferred sound
        addResource(OptionKey.WARN_ITEM_SND);
        // Item sound
        addResource(OptionKey.GOOD_ITEM_SND);
        addResource(OptionKey.GOOD_ITEM_CHECKIN_SND);
        // Hold Found Sound
        addResource(OptionKeyUtil.getHoldsSndKey());
        // Fines sound
        addResource(OptionKey.FINES_SND);
        // Error sound
        addResource(OptionKey.ERROR_SND);
        addResource(OptionKey.SELFCHECK_PATRON_CLOSE_SND);
        break;
      case MILSERIMAGE :
        break;
      case MILMMIMAGE :
        break;
      case MILPAYIMAGE :
        break;
      case MILILLIMAGE :
        break;
      case MILCATIMAGE :
        break;
      case MILADMINIMAGE :
        break;
      case MILERMIMAGE :
        break;
      case MILDCBIMAGE :
        addResource(OptionKey.DCB_INST_CHECKOUT_IMG, "Library Check-Out");
        addResource(OptionKey.DCB_TOO_LONG_REPORTS_IMG, "Too Long Reports");

        // When the flag is set, the MILDCBIMAGE type shows eight rows before the book jacket row
        // instead of two.
        if (m_bDistLearn) {
          addResource(OptionKey.CIRC_DISTLEARN_IMG, "Pickup Anywhere");
          addResource(OptionKey.CIRC_DISTLEARN_CHECKOUT_IMG, "Pickup Anywhere Checkout");
          addResource(OptionKey.CIRC_DISTLEARN_RECEIVE_IMG, "Pickup Anywhere Receive");
          addResource(OptionKey.CIRC_DISTLEARN_RETURN_IMG, "Pickup Anywhere Return");
          addResource(OptionKey.CIRC_DISTLEARN_HOLDSHELF_IMG, "Pickup Anywhere Holdshelf");
          addResource(OptionKey.CIRC_DISTLEARN_STAT_IMG, "Pickup Anywhere Statistics");
        }

        break;
      case SYMPOSIA_IMAGE :
        addResource(OptionKey.SYM_ADMIN_IMG, "Admin");
        addResource(OptionKey.SYM_MEMBER_ADMIN_IMG, "Member Admin");

        if (EOFactory.getEOBoolean("has_urlcheck", false)) {
          addResource(OptionKey.SYM_URLCHECK_IMG, "URL Checker");
        }

        if (EOFactory.getEOBoolean("milsym_web_modes", false)) {
          addResource(OptionKey.SYM_WEB_MASTER_IMG, "Web Master");
          addResource(OptionKey.SYM_WEB_OPTIONS_IMG, "Web Options");
        }

        if (EOFactory.getEOBoolean("has_symweblog", false)) {
          addResource(OptionKey.SYM_STATISTICS_IMG, "Web Statistics");
        }

        addResource(OptionKey.SYM_DATA_EXCHANGE_IMG, "Data Exchange");

        // Returning here skips the book jacket row appended below.
        return;
      case MILPROGIMAGE :
        // Nothing described here
        break;

      case SCHEDULER_IMAGE :
        // No rows at all for SCHEDULER_IMAGE, not even the book jacket.
        return;

      case MILNR :
        // Nothing described here
        break;

      default :
        iiilog.sysprint("resourcepanel.java: Could not get options, resource type "
            + m_nResourceType + " unknown");
    }
    // Example: IMAGE adds nothing in the switch and ends with only the "Default Book Jacket" row;
    // SOUND keeps its ten rows without it.
    if (m_nResourceType != SOUND && m_nResourceType != MILPROGIMAGE
        && m_nResourceType != MILNR) {
      // Book jacket option for every remaining type except sound, prog and NR
      addResource(OptionKey.BOOKJACKET_IMG, "Default Book Jacket");
    }
  }

  public resourcecustomizer getCustomizer() {
    return m_Panel;
  }

  /**
   * UIManager defaults are global, so these labels apply to every file chooser created afterwards,
   * not only this one.
   */
  public void internationalizeChooserStrings() {
    UIManager.put("FileChooser.lookInLabelText", m_String.getString("Look in"));
    UIManager.put("FileChooser.fileNameLabelText", m_String.getString("File name"));
    UIManager.put("FileChooser.filesOfTypeLabelText",
        m_String.getString("Files of type"));
    UIManager.put("FileChooser.upFolderToolTipText",
        m_String.getString("Up One Level"));
    UIManager.put("FileChooser.homeFolderToolTipText", m_String.getString("Home"));
    UIManager.put("FileChooser.newFolderToolTipText",
        m_String.getString("Create New Folder"));
    UIManager.put("FileChooser.listViewButtonToolTipText", m_String.getString("List"));
    UIManager.put("FileChooser.detailsViewButtonToolTipText",
        m_String.getString("Details"));
    UIManager.put("FileChooser.cancelButtonText", m_String.getString("Cancel"));
    UIManager.put("FileChooser.cancelButtonToolTipText",
        m_String.getString("Abort file chooser dialog"));
  }

  /**
   * Keeps reshowing the chooser until the user cancels or a regular file is handled; wildcard
   * names and directories cause another pass.
   */
  private void importResource() {
    internationalizeChooserStrings();
    JFileChooser fc = new SierraJFileChooser(m_String.getString("Select"));

    fc.setDialogTitle(m_String.getString("Select"));
    boolean bSuccess = false;

    if (m_Filter != null) {
      fc.setFileFilter(m_Filter);
    }

    while (!bSuccess) {
      // Show file chooser and get selected file
      int returnVal = fc.showDialog(this, m_String.getString("Select"));
      File aFile = fc.getSelectedFile();

      // Typing "*.*" switches to the accept-all filter and shows the chooser again.
      if ((returnVal == JFileChooser.APPROVE_OPTION)
          && aFile.getName().equals("*.*")) {

        // "*.*" entered as the file name switches to the accept-all filter
        fc.setFileFilter(fc.getAcceptAllFileFilter());
      } else if ((returnVal == JFileChooser.APPROVE_OPTION)
          && aFile.getName().indexOf("*") > -1) {

        // other wildcard patterns are not supported
        milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
        mb.addMessage(m_String.getString("Unable to do this wildcard search."));
        mb.showDialog(this);
      } else if (returnVal != JFileChooser.APPROVE_OPTION) {
        // Cancel or close ends the loop without importing.
        bSuccess = true;
      } else if (aFile != null && !aFile.isDirectory()) {

        // Read the image in as a byte and save
        resourceutil util = resourceutil.getInstance();
        // The checks short-circuit, so the file is validated only after it was read and saved only
        // after it validated; any failure shows one message.
        byte[] bytes = util.getResourceInBytes(aFile);
        if (bytes == null || (!util.isValidResource(aFile, m_nResourceType))
            || (!saveResource(aFile.getName(), bytes))) {
          milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
          mb.addMessage(m_String.getString("Unable to save this resource file. It may be missing, corrupt, or too large."));
          mb.showDialog(this);
          iiilog.sysprint("resourcepanel.java: Error saving resource file: " + aFile);
        } else {
          // Add the resource to the list
          resource r = getResource(aFile.getName(), null, null);
          m_Previewer.addResource(r);
          hasDataChanged = true;
        }
        // Reached on both success and failure; approving a directory skips this branch and the
        // chooser reopens.
        bSuccess = true;
      }
    }
  }

  public boolean isDataChanged() {
    return hasDataChanged;
  }

  // Returns true if the resource file was saved successfully
  private boolean saveResource(String sFilename, byte[] bytes) {
    resourceutil util = resourceutil.getInstance();
    switch (m_nResourceType) {
      case IMAGE :
      case MILSERIMAGE :
      case MILMMIMAGE :
      case MILPAYIMAGE :
      case MILILLIMAGE :
      case MILCATIMAGE :
      case MILADMINIMAGE :
      case MILERMIMAGE :
      case MILDCBIMAGE :
      case SYMPOSIA_IMAGE :
      case MILPROGIMAGE :
      case SCHEDULER_IMAGE :
      case MILNR :
        boolean bSaved = util.saveImageResource(sFilename, bytes);
        hasDataChanged = hasDataChanged || bSaved;
        return bSaved;

      case SOUND :
        return util.saveAudioResource(sFilename, bytes);

      default :
        iiilog.
            sysprint("resourcepanel.java: Could not get resource, resource type "
                + m_nResourceType + " unknown");
        return false;

    }
  }

  private void addResource(OptionKey key) {
    addResource(key, null);
  }

  private void addResource(OptionKey key, String description) {
    // Reads the current filename for the key from the options, so m_options must be set first.
    m_ResourceOptions.add(getResource(m_options.getValue(key), description, key));
  }

  private resource getResource(String sFilename, String sDesc, OptionKey key) {
    switch (m_nResourceType) {
      case IMAGE :
      case MILSERIMAGE :
      case MILMMIMAGE :
      case MILPAYIMAGE :
      case MILILLIMAGE :
      case MILCATIMAGE :
      case MILADMINIMAGE :
      case MILERMIMAGE :
      case MILDCBIMAGE :
      case SYMPOSIA_IMAGE :
      case MILPROGIMAGE :
      case SCHEDULER_IMAGE :
      case MILNR :
        return new imageresource(sFilename, sDesc, key);

      case SOUND :
        return new soundresource(sFilename, sDesc, key);

      default :
        iiilog.
            sysprint("resourcepanel.java: Could not get resource, resource type "
                + m_nResourceType + " unknown");
        return null;

    }
  }

  /**
   * Supplies the previewer's choices: GIF images for all image types, AU clips for SOUND, and an
   * empty vector for unknown types.
   */
  private Vector getAvailableResources() {
    resourceutil util = resourceutil.getInstance();

    switch (m_nResourceType) {
      case IMAGE :
      case MILSERIMAGE :
      case MILMMIMAGE :
      case MILPAYIMAGE :
      case MILILLIMAGE :
      case MILCATIMAGE :
      case MILADMINIMAGE :
      case MILERMIMAGE :
      case MILDCBIMAGE :
      case SYMPOSIA_IMAGE :
      case MILPROGIMAGE :
      case SCHEDULER_IMAGE :
      case MILNR :
        return util.getGIFImages();

      case SOUND :
        return util.getAUAudioClips();

      default :
        iiilog.
            sysprint("resourcepanel.java: Could not get resources, resource type "
                + m_nResourceType + " unknown");
        return new Vector();

    }
  }

  public Vector getColnames() {
    // Builds the three localized default headers on first use.
    if (m_Colnames == null) {
      m_Colnames = new Vector();
      m_Colnames.addElement(m_String.getString("Component"));
      m_Colnames.addElement(m_String.getString("Filename"));
      m_Colnames.addElement(m_String.getString("Resource"));
    }
    return m_Colnames;
  }

  public void setColnames(Vector colnames) {
    m_Colnames = colnames;
  }

  /**
   * Wraps a single file type code in an array for the array overload.
   */
  public iiifilefilter getFileFilter(String fileType) {
    String[] filetypes = {fileType};

    return getFileFilter(filetypes);
  }

  /**
   * returns a file filter using an array of file type group codes.  See
   * iiifilefilter.java for group code list.
   * @param fileTypes	An array of file type group codes
   * @return		An iiifilefilter with filtering not applied to
   *			the panel
   */
  public iiifilefilter getFileFilter(String[] fileTypes) {
    return new iiifilefilter(fileTypes);
  }

  /**
   * Sets the file types offered by the import file chooser.
   * Ignored when fileTypes is null or empty.
   * @param fileTypes  well defined file types.  See iiifilefilter for
   *			defined file type groupings
   */
  public void setFileFilter(String[] fileTypes) {
    // A null or empty array keeps whatever filter was set before.
    if (fileTypes != null && fileTypes.length > 0) {
      m_Filter = new iiifilefilter(fileTypes);
    }
  }

  /**
   * Only "import" is handled; other commands from the customizer are ignored.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("import")) {
      importResource();
    }
  }

  public void prepareForGc() {
  }
}
