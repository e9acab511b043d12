/*
 * Edits a table group element as a resizable vertical split, with a list of colspec elements above
 * and editors for the head and body below. addChild overrides insertion so that new head and body
 * elements land in a fixed order relative to the last element child already present.
 */
package com.taltalix.metadata.ead;

import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TGroupEditor extends XMLElementEditorPanel
{
  private String m_subContainerName;
  
  public TGroupEditor(Element elem, XMLEditorModel model) {
    super(elem, model);
  }
  
  /**
   * Finds the last element child, skipping trailing text. A new thead goes just before a trailing
   * tbody and otherwise after the last element; a new tbody always goes after the last element.
   * With no element children, or for any other tag, the base class places it. For example, with
   * children colspec and tbody, adding thead gives colspec, thead, tbody.
   */
  protected void addChild(Element child) {
    String name = child.getTagName();
    // keep thead ahead of a trailing tbody, and tbody at the end
    // of the tgroup element
    Element parent = getElement();
    Node node = parent.getLastChild();
    while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
      node = node.getPreviousSibling();
    }
    Element lastElem = (node != null) ? (Element) node : null;
    
    if (name.equals("thead") && lastElem != null) {
      if (lastElem.getTagName().equals("tbody")) {
        getEditorModel().insertNodeBefore(lastElem, child);
      }
      else {
        getEditorModel().insertNodeAfter(lastElem, child);
      }
    }
    else if (name.equals("tbody") && lastElem != null) {
      getEditorModel().insertNodeAfter(lastElem, child);
    }
    else {
      super.addChild(child);
    }
  }
  
  public void pack() {
    removeAll();
    
    Element elem = getElement();
    XMLEditorModel model = getEditorModel();
    
    // create colspec list
    
    XMLElementEditorPanel colspecList = new ColSpecList(elem, model);
    colspecList.pack();
    
    // create editors for thead & tbody
    
    JPanel p = new JPanel(new stacklayout(5));
    p.add(new SingletonEditor("thead", "Table Heading", true));
    p.add(new SingletonEditor("tbody", "Table Body", false));
    add(p, BorderLayout.NORTH);
    
    // split the colspec list and the thead/tbody editors
    
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
      colspecList, p);
    // Extra height is shared evenly between the two panes.
    splitPane.setResizeWeight(0.5);
    add(splitPane, BorderLayout.CENTER);
  }
  
  private static class ColSpecList extends ListEditor
  {
    private static String[] CHILDREN = {"colspec"};
    
    private ColSpecList(Element elem, XMLEditorModel model) {
      super(elem, model);
    }
    
    protected Vector getChildren() {
      // Collects colspec elements at any depth under the group, in document order.
      NodeList children = getElement().getElementsByTagName("colspec");
      int len = children.getLength();
      Vector v = new Vector(len);
      for (int i = 0; i < len; i++) {
        v.add(children.item(i));
      }
      return v;
    }
    
    protected String[] getPossibleChildren() {
      return CHILDREN;
    }
  }
}
