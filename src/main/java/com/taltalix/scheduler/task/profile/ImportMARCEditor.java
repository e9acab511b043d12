/*
 * Edits the "importMARC" element of a task profile through Swing combo boxes and checkboxes. Each
 * table or filter selector is bound to one attribute of that element. updateView first rebuilds
 * every list: load tables and filters come from server requests, and source types come from a
 * resource string. It then selects the stored values, and stopEditing writes the selections back.
 * A stored value that no list contains is shown as a "<value>" entry at the top of its list, so
 * the value survives a save unchanged. Every widget reports item changes to itemStateChanged,
 * which ties the review-file checkbox to the test-mode checkbox and forwards each change through
 * fireStateChanged.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.FormLayout;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.iiipanel;
import com.taltalix.resources.EOResource;
import com.taltalix.resources.StringsResource;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.jdom.Element;

/**
 * ImportMARCEditor - Editor panel for editing the parameters 
 * associated with a <i>Load MARC</i> task.
 * 
 * @see LoadRecordProfileEditor
 * 
 */

class ImportMARCEditor extends TaskProfileEditor
                            implements ItemListener {
  /**
   * Built lazily by getEditorComponent and reused afterwards.
   */
  private iiipanel m_panel;
  /**
   * One selector per table definition row, each tied to its own attribute of the element.
   */
  private TableSelector[] m_tableSelectors;
  private FilterSelector[] m_filterSelectors;
  private JComboBox m_typeSelector;
  private JCheckBox m_testMode;
  private JCheckBox m_createReviewFile;
  /**
   * Defaults to false. It controls whether createReviewFile is laid out, read, written and
   * disabled by test mode, and each of those reads the flag when it runs.
   */
  private boolean m_isShowCreateReviewFile;
  
  /**
   * Constructs a new ImportMARCEditor
   */
  public ImportMARCEditor() {
    // By default there is one table selector stored in "suffix" and one filter selector stored in
    // "filter".
    this(new String[][] { { "Load Table", "suffix" } },
    		new String[][] { { "Filter", "filter" } });
  }

  /**
   * Constructs a new ImportMARCEditor.
   * 
   * @param tableDefs the table selector definitions, where each definition
   *        is an array with the label for the selector's label and the name 
   *        to use for the corresponding node's attribute value.
   *        
   * @param filterDefs the import filter definitions, where each definition
   *        is an array with the label for the selector's label and the name 
   *        to use for the corresponding node's attribute value.
   *        
   */
  public ImportMARCEditor(String[][] tableDefs,
		                      String[][] filterDefs) {
    // Each definition row is {label, attribute name}, so every row needs at least two entries. An
    // empty array creates no selectors of that kind.
    m_tableSelectors = new TableSelector[tableDefs.length];
    for (int i = 0; i < tableDefs.length; i++) {
      m_tableSelectors[i] 
          = new TableSelector(tableDefs[i][0], tableDefs[i][1]);
      // Registering here means selections made in code, such as those in updateView, also reach
      // itemStateChanged and fire a state change.
      m_tableSelectors[i].addItemListener(this);
    }
    m_filterSelectors = new FilterSelector[filterDefs.length];
    for (int i = 0; i < filterDefs.length; i++) {
      m_filterSelectors[i]
          = new FilterSelector(filterDefs[i][0], filterDefs[i][1]);
      m_filterSelectors[i].addItemListener(this);
    }
    m_typeSelector = new SierraJComboBox(); 
    m_typeSelector.setEditable(false);
    m_typeSelector.addItemListener(this);
    // The meaning is inverted: a checked box is saved as updateDatabase="false".
    m_testMode = computil.getJCheckbox("Don't update database.");
    m_testMode.addItemListener(this);
    
    m_createReviewFile = computil.getJCheckbox("Create Review File.");
    m_createReviewFile.addItemListener(this);
  }
  
  /**
   * Models are replaced before selecting because the selectors search their current items.
   * Replacing a model also drops any "<value>" placeholders inserted earlier. Each selector makes
   * its own server request, so two table selectors mean two requests.
   */
  protected void updateView() {
    for (int i = 0; i < m_tableSelectors.length; i++) {
      m_tableSelectors[i].setModel(createTableModel(getApplicationContext()));
    }
    for (int i = 0; i < m_filterSelectors.length; i++) {
      ComboBoxModel model = createFilterModel(getApplicationContext());
      m_filterSelectors[i].setModel(model);
      // An empty filter model has no named filters, so the row is hidden rather than showing an
      // empty list.
      m_filterSelectors[i].setVisible(model.getSize() > 0);
    }
    m_typeSelector.setModel(createTypeModel(getApplicationContext()));
    
    TaskProfile profile = getProfile();
    if (profile != null) {
      // The lookup passes true here, whereas stopEditing uses the one-argument lookup and writes
      // nothing when that returns null.
      Element elem = profile.getElement("importMARC", true);
      for (int i = 0; i < m_tableSelectors.length; i++) {
        m_tableSelectors[i].updateView(elem);
      }
      for (int i = 0; i < m_filterSelectors.length; i++) {
        m_filterSelectors[i].updateView(elem);
      }
      // A missing attribute gives "". Unless some source type has an empty flag, setSourceType
      // then inserts and selects a "<>" placeholder.
      setSourceType(TaskProfile.Utils.getAttributeValue(elem, "sourceType", ""));
      String updateDatabase =  TaskProfile.Utils.getAttributeValue(elem, "updateDatabase", ""); 
      // Only the exact string "false" checks the box, so a missing attribute or "true" leaves test
      // mode off.
      m_testMode.setSelected(updateDatabase.equals("false"));
      
      // When the review option is hidden, the checkbox keeps whatever state it had.
      if(m_isShowCreateReviewFile) {
      	String creview = TaskProfile.Utils.getAttributeValue(elem, "createReviewFile", "");
      	m_createReviewFile.setSelected(creview.equals("true"));
      }
    }
    else {
      for (int i = 0; i < m_tableSelectors.length; i++) {
        m_tableSelectors[i].updateView(null);
      }
      for (int i = 0; i < m_filterSelectors.length; i++) {
        m_filterSelectors[i].updateView(null);
      }
      setSourceType("");
      m_testMode.setSelected(false);
      
      if(m_isShowCreateReviewFile) {
        m_createReviewFile.setSelected(false);
      }
    }
  }
  
  /**
   * The review-file checkbox is enabled only when editable and not cleared by the test-mode
   * checkbox, as in itemStateChanged.
   */
  public void setEditable(boolean editable) {
    for (int i = 0; i < m_tableSelectors.length; i++) {
      m_tableSelectors[i].setEnabled(editable);
    }
    for (int i = 0; i < m_filterSelectors.length; i++) {
      m_filterSelectors[i].setEnabled(editable);
    }
    m_typeSelector.setEnabled(editable);
    m_testMode.setEnabled(editable);
    m_createReviewFile.setEnabled(editable && !(m_testMode.isSelected() && m_isShowCreateReviewFile));
  }
  
  public void setIsShowCreateReviewFile(boolean show) {
  	m_isShowCreateReviewFile = show;
  	if(show) {
  		m_createReviewFile.setVisible(true);
  	}
  	else {
  		m_createReviewFile.setVisible(false);
  	}
  }

  /**
   * The first call builds the panel, so setIsShowCreateReviewFile must be called before then for
   * the review checkbox to be laid out.
   */
  public Component getEditorComponent() {
    if (m_panel == null) {
      buildPanel();
    }
    return m_panel;
  }

  /**
   * This rechecks the panel under the lock. If a panel already exists, it is cleared and refilled
   * instead of replaced.
   */
  private synchronized void buildPanel() {
    if (m_panel == null) {
      m_panel = new iiipanel(new FormLayout());
    }
    else {
      m_panel.removeAll();
    }
    addToForm(m_panel);
  }
  
  /**
   * Each selector adds a label and its combo box as two cells. The checkboxes use SPAN to take a
   * whole row.
   */
  public void addToForm(Container form) {
    for (int i = 0; i < m_tableSelectors.length; i++) {
      TableSelector tableSelector = m_tableSelectors[i];
      form.add(computil.getJLabel(tableSelector.getLabel()));
      form.add(tableSelector);
    }
    for (int i = 0; i < m_filterSelectors.length; i++) {
      FilterSelector filterSelector = m_filterSelectors[i];
      form.add(computil.getJLabel(filterSelector.getLabel()));
      form.add(filterSelector);
    }
    // The item count is read at layout time, so the row depends on whether updateView has filled
    // the model yet. The default resource value "o:OCLC" yields one entry, which hides the row.
    if (m_typeSelector.getItemCount() > 1) {
      form.add(computil.getJLabel("Load Type"));
      form.add(m_typeSelector);
    }
    form.add(m_testMode, FormLayout.SPAN);
    
    if(m_isShowCreateReviewFile) {
    	form.add(m_createReviewFile, FormLayout.SPAN);
    }
  }
  
  /**
   * This always returns true. With no profile, or no "importMARC" element, nothing is written.
   */
  public boolean stopEditing() {
    TaskProfile profile = getProfile();
    if (profile == null) {
      return true;
    }
    Element elem = profile.getElement("importMARC");
    if (elem != null) {
      for (int i = 0; i < m_tableSelectors.length; i++) {
        m_tableSelectors[i].updateModel(elem);
      }
      for (int i = 0; i < m_filterSelectors.length; i++) {
        m_filterSelectors[i].updateModel(elem);
      }
      // An empty string is written when no source type is selected.
      TaskProfile.Utils.setAttribute(elem, "sourceType", getSourceType());
      TaskProfile.Utils.setAttribute(elem, "updateDatabase",
                                           m_testMode.isSelected() ? "false" : "true"); 
      
    	// This is written only when the review-file option is shown.
    	if(m_isShowCreateReviewFile) {
    	TaskProfile.Utils.setAttribute(elem, "createReviewFile",
    	                                     m_createReviewFile.isSelected() ? "true" : "false");
    	}
    }
    return true;
  }
  
  /**
   * This assumes the model holds only SourceType proxies, which is true of both createTypeModel
   * and setSourceType.
   */
  public String getSourceType() {
    SourceType.NameProxy proxy 
    		= (SourceType.NameProxy) m_typeSelector.getSelectedItem();
    return (proxy != null) ? proxy.getFlag() : "";
  }
  
  /**
   * An unknown flag, for example "x", gets a "<x>" entry at index 0 that is then selected, so
   * getSourceType still returns "x". A later call with "x" finds that entry and inserts no
   * duplicate. The model must be a DefaultComboBoxModel, as createTypeModel builds.
   */
  public void setSourceType(String sourceType) {
    if (sourceType == null) {
      m_typeSelector.setSelectedItem(null);
      return;
    }
    int index = -1;
    int cnt = m_typeSelector.getItemCount();
    for (int i = 0; i < cnt; i++) {
      SourceType.NameProxy proxy 
          = (SourceType.NameProxy) m_typeSelector.getItemAt(i);
      if (sourceType.equals(proxy.getFlag())) {
        index = i;
        break;
      }
    }
    if (index > -1) {
      m_typeSelector.setSelectedIndex(index);
    }
    else {
      SourceType dummyType 
          = new SourceType(sourceType, "<" + sourceType + ">");
      DefaultComboBoxModel model 
          = (DefaultComboBoxModel) m_typeSelector.getModel();
      model.insertElementAt(dummyType.createNameProxy(), 0);
      m_typeSelector.setSelectedIndex(0);
    }
  }
  
  /**
   * Every item event from any widget is forwarded. A combo box emits separate deselect and select
   * events, so one choice there notifies listeners twice.
   */
  public void itemStateChanged(ItemEvent event) {
  	if(event.getSource() == this.m_testMode) {
  		if(this.m_testMode.isSelected() && m_isShowCreateReviewFile) {
  			// Clearing the review box raises its own item event, which skips this branch and only
  			// fires another state change.
  			m_createReviewFile.setSelected(false);
  			m_createReviewFile.setEnabled(false);
  		}
  		else {
  			// When test mode is off, or the review option is hidden, the review box follows the
  			// test-mode box's enabled state.
  			m_createReviewFile.setEnabled(m_testMode.isEnabled());
  		}
  	}
  	
    fireStateChanged();
  }

  /**
   * The server returns parallel "filenames" and "names" lists, and a missing name counts as "".
   * For example, "m2btab" becomes suffix "" with its name, or the translated "<default>" when the
   * name is empty. "m2btab.abc" with name "Foo" becomes suffix "abc", labelled by formatting "%0
   * (%1)" with "Foo" and "abc". A null context gives an empty model without any request.
   */
  private static ComboBoxModel createTableModel(ApplicationContext context) {
    if (context == null) {
      return new DefaultComboBoxModel();
    }
    Vector entries = new Vector();
    Request req = new Request("m2b_getfilenames");
    Response response = context.sendRequest(req);
    // The response is dereferenced directly, so sendRequest must return a non-null response.
    List filenames = response.getList("filenames");
    List names = response.getList("names");
    if (filenames != null) {
      int cnt = filenames.size();
      for (int i = 0; i < cnt; i++) {
        String filename = (String) filenames.get(i);
        String suffix = "";
        String name = (names != null && i < names.size())
                          ? (String) names.get(i)
                          : "";
        if (filename.equals("m2btab")) {
          if (name.length() == 0) {
          	name = StringsResource.Utils.translate(context, "<default>");
          }
        }
        else {
          // Any file other than "m2btab" that has no dot is left out. The suffix is everything
          // after the first dot, so "m2btab.a.b" gives "a.b".
          int index = filename.indexOf(".");
          if (index < 0) {
            continue;
          }
          suffix = filename.substring(index + 1);
          if (name.length() > 0) {
            name = StringsResource.Utils.format(context, "%0 (%1)", 
                                                new Object[] { name, suffix });
          }
          else {
            name = suffix;
          }
        }
        LoadTable table = new LoadTable(suffix, name);
        entries.add(table.createNameProxy());
      }
    }
    return new DefaultComboBoxModel(entries);
  }

  /**
   * Filenames and names are paired only up to the shorter list, and entries with a null or empty
   * name are skipped. For example, three filenames and two names give at most two filters.
   */
  private static ComboBoxModel createFilterModel(ApplicationContext context) {
    if (context == null) {
      return new DefaultComboBoxModel();
    }
    Vector entries = new Vector();
    Request req = new Request("m2bfilter_getfilenames");
    Response response = context.sendRequest(req);
    List filenames = response.getList("filenames");
    List names = response.getList("names");
    if (filenames != null && names != null) {
      int cnt = Math.min(filenames.size(), names.size());
      for (int i = 0; i < cnt; i++) {
        String filename = (String) filenames.get(i);
        String name = (String) names.get(i);
        if (name == null || name.length() == 0) {
          continue;
        }
        ImportFilter filter = new ImportFilter(filename, name);
        entries.add(filter.createNameProxy());
      }
    }
    if (entries.size() > 0) {
      ImportFilter filter = new ImportFilter("", "<none>");
      entries.add(0, filter.createNameProxy());
    }
    return new DefaultComboBoxModel(entries);
  }
  
  /**
   * The resource holds comma-separated "flag:label" tokens split at the first colon, so "o:OCLC:x"
   * gives flag "o" and label "OCLC:x". Tokens without a colon are dropped. Nothing is trimmed, so
   * in "o:OCLC, p:Foo" the second flag is " p".
   */
  private static ComboBoxModel createTypeModel(ApplicationContext context) {
    if (context == null) {
      return new DefaultComboBoxModel();
    }
    Vector entries = new Vector();
    EOResource eos = context.getResourceLookup().getEOResource();
    String types = eos.getString("m2b_sourcetypes", "o:OCLC");
    String[] tokens = types.split(",");
    for (int i = 0; i < tokens.length; i++) {
      String token = tokens[i];
      int index = token.indexOf(':');
      if (index > -1) {
        String flag = token.substring(0, index);
        String label = token.substring(index + 1);
        entries.add(new SourceType(flag, label).createNameProxy());
      }
    }
    return new DefaultComboBoxModel(entries);
  }
  
  /**
   * The name is the suffix saved in the profile, and the label is what the list displays.
   */
  public static class LoadTable {
    private String im_sName;
    private String im_sLabel;
    
    private LoadTable(String name, String label) {
      im_sName = name;
      im_sLabel = label;
    }
    
    public String getName() {
      return im_sName;
    }
    
    public String getLabel() {
      return im_sLabel;
    }
    
    private NameProxy createNameProxy() {
      return new NameProxy(this);
    }
    
    /**
     * toString supplies the displayed label. Proxies compare by identity, so lookups compare
     * getName values instead.
     */
    public static class NameProxy {
      private LoadTable im_table;

      private NameProxy(LoadTable table) {
        im_table = table;
      }

      public String getName() {
        return im_table.getName();
      }
      
      public String toString() {
        return im_table.getLabel();
      }
    }
  }
  
  public static class ImportFilter {
    private String im_sName;
    private String im_sLabel;
    
    private ImportFilter(String name, String label) {
      im_sName = name;
      im_sLabel = label;
    }
    
    public String getName() {
      return im_sName;
    }
    
    public String getLabel() {
      return im_sLabel;
    }
    
    private NameProxy createNameProxy() {
      return new NameProxy(this);
    }
    
    public static class NameProxy {
      private ImportFilter im_filter;

      private NameProxy(ImportFilter filter) {
        im_filter = filter;
      }

      public String getName() {
        return im_filter.getName();
      }
      
      public String toString() {
        return im_filter.getLabel();
      }
    }
  }
  
  /**
   * getName overrides Component.getName and returns the attribute this selector reads and writes.
   */
  private static class TableSelector extends JComboBox {
    private String im_sLabel;
    private String im_sName;

    private TableSelector(String label, String name) {
      im_sLabel = label;
      im_sName = name;
      setEditable(false);
    }

    public String getLabel() {
      return im_sLabel;
    }

    public String getName() {
      return im_sName;
    }

    /**
     * Matching ignores case, so a stored "ABC" selects an item named "abc", and a later save
     * writes "abc". Any unmatched value, even "", is inserted at index 0 as "<value>" and
     * selected.
     */
    public void updateView(Element elem) {
      String tableName = (elem != null) 
                             ? TaskProfile.Utils.getAttributeValue(elem, getName(), "") 
                             : "";
      int index = -1;
      int cnt = getItemCount();
      for (int i = 0; i < cnt; i++) {
        LoadTable.NameProxy proxy = (LoadTable.NameProxy) getItemAt(i);
        if (tableName.equalsIgnoreCase(proxy.getName())) {
          index = i;
          break;
        }
      }
      if (index > -1) {
        setSelectedIndex(index);
      }
      else {
        LoadTable dummyTable = new LoadTable(tableName, 
                                                  "<" + tableName + ">");
        DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();
        model.insertElementAt(dummyTable.createNameProxy(), 0);
        setSelectedIndex(0);
      }
    }

    /**
     * This writes "" when nothing is selected. A placeholder writes back the original stored
     * value.
     */
    public void updateModel(Element elem) {
      String value = "";
      LoadTable.NameProxy proxy = (LoadTable.NameProxy) getSelectedItem();
      if (proxy != null) {
        value = proxy.getName();
      }
      TaskProfile.Utils.setAttribute(elem, getName(), value);
    }
  }
  
  private static class FilterSelector extends JComboBox {
    private String im_sLabel;
    private String im_sName;

    private FilterSelector(String label, String name) {
      im_sLabel = label;
      im_sName = name;
      setEditable(false);
    }

    public String getLabel() {
      return im_sLabel;
    }

    public String getName() {
      return im_sName;
    }

    /**
     * Unlike TableSelector, an unmatched empty value inserts no placeholder, so the selection is
     * left as the newly set model has it.
     */
    public void updateView(Element elem) {
      String filterName = (elem != null) 
                             ? TaskProfile.Utils.getAttributeValue(elem, getName(), "") 
                             : "";
      int index = -1;
      int cnt = getItemCount();
      for (int i = 0; i < cnt; i++) {
        ImportFilter.NameProxy proxy = (ImportFilter.NameProxy) getItemAt(i);
        if (filterName.equalsIgnoreCase(proxy.getName())) {
          index = i;
          break;
        }
      }
      if (index > -1) {
        setSelectedIndex(index);
      }
      else if (filterName.length() > 0) {
        ImportFilter dummyFilter = new ImportFilter(filterName, 
                                                    "<" + filterName + ">");
        DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();
        model.insertElementAt(dummyFilter.createNameProxy(), 0);
        setSelectedIndex(0);
      }
    }

    public void updateModel(Element elem) {
      String value = "";
      ImportFilter.NameProxy proxy = (ImportFilter.NameProxy) getSelectedItem();
      if (proxy != null) {
        value = proxy.getName();
      }
      TaskProfile.Utils.setAttribute(elem, getName(), value);
    }
  }
  
  /**
   * The flag is the value saved in "sourceType", and the label is what the list displays.
   */
  public static class SourceType {
    private String im_sFlag;
    private String im_sLabel;
    
    private SourceType(String flag, String label) {
      im_sFlag = flag;
      im_sLabel = label;
    }
    
    public String getFlag() {
      return im_sFlag;
    }
    
    public String getLabel() {
      return im_sLabel;
    }
    
    private NameProxy createNameProxy() {
      return new NameProxy(this);
    }
    
    public static class NameProxy {
      private SourceType im_type;

      private NameProxy(SourceType type) {
        im_type = type;
      }

      public String getFlag() {
        return im_type.getFlag();
      }
      
      public String toString() {
        return im_type.getLabel();
      }
    }
  }
}
