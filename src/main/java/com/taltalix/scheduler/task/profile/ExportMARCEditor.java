/*
 * Edits the "exportMARC" element of a task profile with an export-table combo box, a label-file
 * checkbox and two ID fields. updateView reloads the combo's entries from the server through a
 * "b2m_getfilenames" request, then fills the widgets from the element's attributes. stopEditing
 * checks that both ID fields are filled when the checkbox is set, then writes four attributes
 * back. Combo entries are NameProxy objects: each shows a table's label but returns its suffix,
 * and the suffix is what gets stored. Edits in the fields, checkbox or combo all raise
 * fireStateChanged.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.StringsResource;

import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

class ExportMARCEditor
    extends TaskProfileEditor
    implements DocumentListener,
               java.awt.event.ItemListener,
               java.awt.event.ActionListener
{
  public ExportMARCEditor()
  {
    // Not editable, so only listed tables, or one inserted by setSuffix, can be chosen.
    m_selector = new SierraJComboBox();
    m_selector.setEditable(false);
    m_selector.addItemListener(this);

    m_createMarcLabelFile = new SierraJCheckBox();
    m_createMarcLabelFile.addActionListener(this);

    m_systemIDFld = new SierraJTextField(20);
    m_systemIDFld.getDocument().addDocumentListener(this);
    m_projectIDFld = new SierraJTextField(20);
    m_projectIDFld.getDocument().addDocumentListener(this);
  }

  protected void updateView()
  {
    // The model is rebuilt before setSuffix runs, so the saved suffix is looked up among fresh
    // entries.
    m_selector.setModel(createModel(this.getApplicationContext()));

    TaskProfile profile = getProfile();
    if (profile != null)
    {
      org.jdom.Element elem = profile.getElement("exportMARC", true);
      setSuffix(TaskProfile.Utils.getAttributeValue(elem, "suffix", ""));
      String sCreateMarcLabelFile = TaskProfile.Utils.getAttributeValue(elem, "createMarcLabelFile", "");
	  // Only the exact text "true" sets the box, and a missing attribute reads as "". The ID
	  // fields are loaded and enabled only when the box is set; otherwise they are cleared and
	  // disabled, as actionPerformed does.
	  m_createMarcLabelFile.setSelected(sCreateMarcLabelFile.equals("true"));
      if (sCreateMarcLabelFile.equals("true"))
      {
        m_systemIDFld.setEnabled(true);
        m_systemIDFld.setText(TaskProfile.Utils.getAttributeValue(elem, "systemID", ""));
        m_projectIDFld.setEnabled(true);
        m_projectIDFld.setText(TaskProfile.Utils.getAttributeValue(elem, "projectID", ""));
      }
      else
      {
        m_systemIDFld.setText("");
        m_systemIDFld.setEnabled(false);
        m_projectIDFld.setText("");
        m_projectIDFld.setEnabled(false);
      }
    }
    else
    {
      // With no profile the widgets are reset, but the fields' enabled state is left unchanged.
      setSuffix("");
      m_createMarcLabelFile.setSelected(false);
      m_systemIDFld.setText("");
      m_projectIDFld.setText("");
    }
  }

  public void setEditable(boolean bln)
  {
    m_selector.setEnabled(bln);
    m_createMarcLabelFile.setEnabled(bln);
    m_systemIDFld.setEditable(bln);
    m_projectIDFld.setEditable(bln);
  }

  public java.awt.Component getEditorComponent()
  {
    if (m_panel == null)
      buildPanel();
    return m_panel;
  }

  public boolean stopEditing()
  {
    TaskProfile profile = getProfile();
    if (profile == null)
      return true;

    JTextField errFld = null;
    // The system ID is checked before the project ID, so when both are empty only the system ID is
    // reported and focused.
    if (m_createMarcLabelFile.isSelected())
    {
      if (m_systemIDFld.getText().length() == 0)
        errFld = m_systemIDFld;
      else if (m_projectIDFld.getText().length() == 0)
        errFld = m_projectIDFld;
    }
    if (errFld != null)
    {
      milstring ms = milstring.getInstance();
      milmsgbox dlg = new milmsgbox("Profile Incomplete");
      dlg.addMessage(ms.getString("Profile is incomplete:"));
      dlg.addMessage(ms.getString(errFld == m_systemIDFld ? "System ID field is empty." :
                                  "Project ID field is empty."));
      dlg.showDialog(errFld);
      errFld.requestFocus();
      return false;
    }

    // If there is no element, nothing is written but true is still returned. Both IDs are written
    // even when the box is clear; they are then empty, because unchecking clears them.
    org.jdom.Element elem = profile.getElement("exportMARC");
    if (elem != null)
    {
      TaskProfile.Utils.setAttribute(elem, "suffix", getSuffix());
      TaskProfile.Utils.setAttribute(elem, "createMarcLabelFile", m_createMarcLabelFile.isSelected() ? "true" : "false");
      TaskProfile.Utils.setAttribute(elem, "systemID", m_systemIDFld.getText());
      TaskProfile.Utils.setAttribute(elem, "projectID", m_projectIDFld.getText());
    }

    return true;
  }

  /**
   * Returns "" when nothing is selected.
   */
  public String getSuffix()
  {
    ExportMARCTable.NameProxy proxy = (ExportMARCTable.NameProxy)m_selector.getSelectedItem();
    return proxy != null ? proxy.getName() : "";
  }
  /**
   * null clears the selection. Otherwise names are matched without regard to case, so "MRC"
   * selects an entry named "mrc". An unmatched suffix gets a placeholder entry labelled "<MRC>" at
   * index 0, so a value missing from the server list is kept on save.
   */
  public void setSuffix(String sSuffix)
  {
    if (sSuffix == null)
    {
      m_selector.setSelectedItem(null);
      return;
    }

    int idx = -1;
    for (int i = 0, cnt = m_selector.getItemCount(); i < cnt; i++)
    {
      ExportMARCTable.NameProxy proxy = (ExportMARCTable.NameProxy)m_selector.getItemAt(i);
      if (sSuffix.equalsIgnoreCase(proxy.getName()))
      {
        idx = i;
        break;
      }
    }

    if (idx > -1)
      m_selector.setSelectedIndex(idx); // move to existing
    else
    {
      ExportMARCTable dummyTable = new ExportMARCTable(sSuffix, "<" + sSuffix + ">");

      // The cast holds because createModel always returns a DefaultComboBoxModel.
      DefaultComboBoxModel model = (DefaultComboBoxModel)m_selector.getModel();
      model.insertElementAt(dummyTable.createNameProxy(), 0); // put it at the beginning
      m_selector.setSelectedIndex(0);
    }
  }

  java.awt.Component getTableSelector()
  {
    return m_selector;
  }
  java.awt.Component getCreateMarcLabelFileEditor()
  {
    return m_createMarcLabelFile;
  }
  java.awt.Component getSystemIDEditor()
  {
    return m_systemIDFld;
  }
  java.awt.Component getProjectIDEditor()
  {
    return m_projectIDFld;
  }

  /**
   * Builds the panel if needed, or empties it first so a rebuild does not add duplicates; then
   * adds label and field pairs in form order.
   */
  private synchronized void buildPanel()
  {
    if (m_panel == null)
      m_panel = new com.taltalix.iiipanel(new com.taltalix.FormLayout());
    else
      m_panel.removeAll();

    m_panel.add(computil.getJLabel("Export Table"));
    m_panel.add(m_selector);
    m_panel.add(computil.getJLabel("Create MARC Label File for OCLC?"));
    m_panel.add(m_createMarcLabelFile);
    m_panel.add(computil.getJLabel("Originating System ID"));
    m_panel.add(m_systemIDFld);
    m_panel.add(computil.getJLabel("Project Identification"));
    m_panel.add(m_projectIDFld);
  }

  public void insertUpdate(javax.swing.event.DocumentEvent e)
  {
    if (m_bMarkChanges)
      fireStateChanged();
  }

  public void removeUpdate(javax.swing.event.DocumentEvent e)
  {
    if (m_bMarkChanges)
      fireStateChanged();
  }

  public void changedUpdate(javax.swing.event.DocumentEvent e)
  {
  }

  /**
   * Unlike the document events, this is not gated by m_bMarkChanges, so selection changes made by
   * updateView also fire.
   */
  public void itemStateChanged(java.awt.event.ItemEvent e)
  {
    fireStateChanged();
  }

  /**
   * Clearing the box empties both ID fields, and the setText calls raise document events of their
   * own.
   */
  public void actionPerformed(java.awt.event.ActionEvent e)
  {
    if (m_createMarcLabelFile.isSelected())
    {
      m_systemIDFld.setEnabled(true);
      m_projectIDFld.setEnabled(true);
    }
    else
    {
      m_systemIDFld.setText("");
      m_systemIDFld.setEnabled(false);
      m_projectIDFld.setText("");
      m_projectIDFld.setEnabled(false);
    }
    fireStateChanged();
  }

  /**
   * Without a context the model is empty. Names are matched to filenames by index, and a missing
   * name becomes "". "b2mtab" gets suffix "", with its name or a translated "<default>". Any other
   * filename needs a dot: "b2mtab.mrc" named "Music" gives suffix "mrc" and a label built from "%0
   * (%1)". Filenames without a dot are skipped.
   */
  private static ComboBoxModel createModel(ApplicationContext context)
  {
    if (context == null)
      return new DefaultComboBoxModel();

    Vector list = new Vector();
    Request req = new Request("b2m_getfilenames");
    Response response = context.sendRequest(req);
    List filenames = response.getList("filenames"),
         names = response.getList("names");
    if (filenames != null)
      for (int i = 0, cnt = filenames.size(); i < cnt; i++)
      {
        String filename = (String)filenames.get(i),
               name = "",
               suffix = "";
        if (names != null && i < names.size())
          name = (String)names.get(i);
        if (filename.equals("b2mtab"))
        {
          if (name.length() == 0)
            name = StringsResource.Utils.translate(context,"<default>");
        }
        else
        {
          int idx = filename.indexOf(".");
          if (idx < 0)  continue;
          suffix = filename.substring(idx+1);
          if (name.length() > 0)
            name = StringsResource.Utils.format(context,"%0 (%1)", new Object[] { name, suffix });
          else
            name = suffix;
        }
        ExportMARCTable table = new ExportMARCTable(suffix, name);
        list.add(table.createNameProxy());
      }
    return new DefaultComboBoxModel(list);
  }

  /**
   * The instance initializer sets this to true.
   */
  private boolean m_bMarkChanges;
  {
    m_bMarkChanges = true;
  }
  private JComboBox m_selector;
  private JCheckBox m_createMarcLabelFile;
  private JTextField m_systemIDFld;
  private JTextField m_projectIDFld;
  private com.taltalix.iiipanel m_panel;

  /**
   * Pairs the suffix stored in the profile, as name, with the text shown in the combo, as label.
   */
  static public class ExportMARCTable
  {
    private ExportMARCTable(String name, String label)
    {
      im_sName = name;
      im_sLabel = label;
    }

    public String getName()  {  return im_sName;  }
    public String getLabel() {  return im_sLabel; }

    private NameProxy createNameProxy()
    {
      return new NameProxy(this);
    }

    /**
     * toString returns the label, so the combo shows the label while getName still gives the
     * suffix.
     */
    static public class NameProxy
    {
      private NameProxy(ExportMARCTable table)
      {
        im_table = table;
      }

      public String getName()   {  return im_table.getName(); }
      public String toString()  {  return im_table.getLabel(); }

      private ExportMARCTable im_table;
    }

    private String im_sName;
    private String im_sLabel;
  }
}
