/*
 * Edits a revision description element in one of two exclusive forms: a single list child, or a
 * table of change children. pack builds two radio buttons and picks the form by whether a list
 * child already exists, then shows the matching sub-editor in the centre. Choosing the other
 * button runs actionPerformed, which deletes every element child of the revision element through
 * the editor model before building the other sub-editor. As a result the two forms never coexist
 * in the document. Both sub-editors work on the same element and model as the outer panel.
 */
package com.taltalix.metadata.ead;

import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RevisionDescEditor extends XMLElementEditorPanel implements ActionListener
{
  private JRadioButton m_listBtn;
  private JRadioButton m_changesBtn;
  
  /**
   * The sub-editor now shown in the centre; its class, SingleList or ChangeList, is how
   * actionPerformed tells which form is active. It is null until pack runs.
   */
  private XMLElementEditorPanel m_editor;
  
  public RevisionDescEditor(Element elem, XMLEditorModel model) {
    super(elem, model);
  }
  
  public void pack() {
    // Clears earlier components so that packing again does not stack a second set of buttons and
    // editors.
    removeAll();
    
    // create radio buttons for selecting between single list (revisiondesc/list) or
    // change list (revisiondesc/change/*)
    
    ButtonGroup btnGroup = new ButtonGroup();
    m_listBtn = new JRadioButton("List");
    btnGroup.add(m_listBtn);
    m_changesBtn = new JRadioButton("Changes");
    btnGroup.add(m_changesBtn);
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(m_listBtn);
    buttonPanel.add(m_changesBtn);
    add(buttonPanel, BorderLayout.NORTH);
    
    // select which radio button based on current content
    
    Element elem = getElement();
    XMLEditorModel model = getEditorModel();
    // Any list child selects list mode; otherwise, including for an empty element, change mode is
    // chosen.
    Element list = XMLUtils.getChildElement(getElement(), "list");
    if (list != null) {
      m_listBtn.setSelected(true);
      m_editor = new SingleList(elem, model);
      m_editor.pack();
      add(m_editor, BorderLayout.CENTER);
    }
    else {
      m_changesBtn.setSelected(true);
      m_editor = new ChangeList(elem, model);
      m_editor.pack();
      add(m_editor, BorderLayout.CENTER);
    }
    
    // listen for changes in selected mode
    
    m_listBtn.addActionListener(this);
    m_changesBtn.addActionListener(this);
  }
  
  public void actionPerformed(ActionEvent e) {
    // Clicking the button of the form already shown does nothing, so the existing children are not
    // wiped.
    if ((e.getSource() == m_listBtn && m_editor instanceof SingleList)
        || (e.getSource() == m_changesBtn && m_editor instanceof ChangeList)) {
      return;
    }
    Element parent = getElement();
    XMLEditorModel model = getEditorModel();
    
    if (m_editor != null) {
      remove(m_editor);
      // Element children are copied out first because the child NodeList is live and would shift
      // while nodes are removed. They are then removed through the model in reverse order, while
      // text and comment nodes stay in place.
      NodeList children = parent.getChildNodes();
      int len = children.getLength();
      Vector v = new Vector(len);
      for (int i = 0; i < len; i++) {
        Node childNode = children.item(i);
        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
          v.add(childNode);
        }
      }
      for (int i = v.size()-1; i >= 0; i--) {
        model.removeNode((Node) v.get(i));
      }
      m_editor = null;
    }
    
    XMLElementEditorPanel editor = null;
    Object source = e.getSource();
    // If the event came from neither button, no new editor is made and the centre is left empty.
    if (source == m_listBtn) {
      editor = new SingleList(parent, model);
    }
    else if (source == m_changesBtn) {
      editor = new ChangeList(parent, model);
    }
    if (editor != null) {
      editor.pack();
      m_editor = editor;
      add(m_editor, BorderLayout.CENTER);
    }
    // Lays out again so the swapped centre component is shown.
    revalidate();
  }
  
  private static class SingleList extends XMLElementEditorPanel
  {
    private SingleList(Element elem, XMLEditorModel model) {
      super(elem, model);
    }
    
    public void pack() {
      // Shows one editor for the list child at the top of the panel.
      add(new SingletonEditor("list", "List"), BorderLayout.NORTH);
    }
  }
  
  private static class ChangeList extends ListEditor
  {
    private final static String[] CHILDREN = {"change"};
    
    private ChangeList(Element elem, XMLEditorModel model) {
      super(elem, model);
    }
    
    protected ListEditor.ElementListModel createListModel() {
      return new ChangeListModel(getElement());
    }
    
    protected Vector getChildren() {
      // getElementsByTagName searches all descendants, not just direct children, and returns
      // change elements in document order.
      NodeList children = getElement().getElementsByTagName("change");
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
    
    private class ChangeListModel extends ListEditor.ElementListModel
    {
      private ChangeListModel(Element elem) {
        super(elem);
      }
      
      /**
       * Column 0 holds the date and column 1 the items; any other index has no name.
       */
      public String getColumnName(int column) {
        switch (column) {
          case 0:
            return "Date";
          case 1:
            return "Item(s)";
        }
        return null;
      }
      
      public Object getValueAt(int row, int column) {
        // Each row is one node; a cell gets text only when that node is a change element and has
        // the date child (column 0) or the item child (column 1). Otherwise it gets null.
        Node node = getNode(row);
        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
          Element elem = (Element) node;
          if (elem.getTagName().equals("change")) {
            Element child = null;
            switch (column) {
              case 0:
                child = XMLUtils.getChildElement(elem, "date");
                break;
              case 1:
                child = XMLUtils.getChildElement(elem, "item");
                break;
            }
            if (child != null) {
              // The inherited buffer is reused for every cell, so it is cleared before filling and
              // copied into a new String before it is returned.
              im_sharedBuf.setLength(0);
              XMLUtils.getText(child, im_sharedBuf, 128);
              return im_sharedBuf.toString();
            }
          }
        }
        return null;
      }
    }
  }
}
