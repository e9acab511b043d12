package com.taltalix.metadata.dc;

import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.XMLEditorModel;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * {@link ListEditor} for editing the description element,
 * or an rdf:description element
 */
public class DCListEditor extends ListEditor {

  /**
   * Instantiate a {@link DCListEditor}.
   */
  public DCListEditor(Element elem, XMLEditorModel model) {
    super(elem, model);
  }

  /**
   * Create the model for this element's data.
   */
  protected ListEditor.ElementListModel createListModel() {
    DCElementListModel model = new DCElementListModel(getElement());
    return model;
  }

  protected class DCElementListModel extends ElementListModel {

    protected DCElementListModel(Element elem) {
      super(elem);
    }

    /**
     * Returns the name for the given column.
     */
    public String getColumnName(int column) {
      // Only two columns; any other index has no name.
      switch (column) {
      case 0:
        return "Element";
      case 1:
        return "Location";
      }
      return null;
    }

    /**
     * Returns the value contained at the given cell.
     */
    public Object getValueAt(int row, int column) {
      Node node = getNode(row);
      if (node == null)
        return null;
      // Rows that are not elements, and unknown columns, show nothing.
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        Element elem = (Element)node;
        switch (column) {
        case 0:
          return elem.getTagName();
        case 1:
          // Location comes from the row's rdf:about. Failing that, it comes from the about
          // attribute of the edited element itself, so every such row shows the same value. It is
          // empty when neither exists.
          Attr attr = elem.getAttributeNode("rdf:about");
          if (attr == null)
            attr = DCListEditor.this.getElement().getAttributeNode("about");
          return attr != null ? attr.getValue() : "";
        }
      }
      return null;
    }
  }
}
