/*
 * Edits a title statement, with single editors for author and sponsor at the top and two lists for
 * titleproper and subtitle elements split vertically below. The insertion overrides keep author
 * and sponsor after all other element children, with sponsor after author. New subtitles go after
 * the run of titleproper elements. All editors share the same element and editor model, so a
 * change made in any of them shows in the same tree.
 */
package com.taltalix.metadata.ead;

import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;
import com.taltalix.stacklayout;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TitleStmtEditor extends XMLElementEditorPanel
{
  public TitleStmtEditor(Element elem, XMLEditorModel model) {
    super(elem, model);
  }
  
  /**
   * A sponsor goes straight after an existing author. Otherwise an author or sponsor goes after
   * the last element that is neither, so both stay at the end. For example, with children
   * titleproper and subtitle, a new author lands after subtitle. If no such element exists, or the
   * tag is another one, the base class inserts it.
   */
  protected void addChild(Element child) {
    Element parent = getElement();
    String name = child.getTagName();
    if (name.equals("sponsor")) {
      // make sure sponsor elem comes after author elem
      Element author = XMLUtils.getChildElement(parent, "author");
      if (author != null) {
        getEditorModel().insertNodeAfter(author, child);
        return;
      }
    }
    
    if (name.equals("author") || name.equals("sponsor")) {
      // make sure that author/sponsor come after the other element children
      Element before = null;
      // Walks back from the last child, skipping text nodes and any author or sponsor, to find the
      // insertion point.
      for (Node node = parent.getLastChild(); node != null; node = node.getPreviousSibling()) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          String elemName = ((Element) node).getTagName();
          if (!elemName.equals("author") && !elemName.equals("sponsor")) {
            before = (Element) node;
            break;
          }
        }
      }
      
      if (before != null) {
        getEditorModel().insertNodeAfter(before, child);
        return;
      }
    }
    
    super.addChild(child);
  }
  
  public void pack() {
    removeAll();
    
    JPanel p = new JPanel(new stacklayout(5));
    p.add(new SingletonEditor("author", "Author", true));
    p.add(new SingletonEditor("sponsor", "Sponsor", true));
    add(p, BorderLayout.NORTH);
    
    Element elem = getElement();
    XMLEditorModel model = getEditorModel();
    
    XMLElementEditorPanel titleEditor = new TitleListEditor(elem, model);
    titleEditor.pack();
    
    XMLElementEditorPanel subtitleEditor = new SubtitleListEditor(elem, model);
    subtitleEditor.pack();
    
    // split the title and subtitle lists
    
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
      titleEditor, subtitleEditor);
    splitPane.setResizeWeight(0.5);
    add(splitPane, BorderLayout.CENTER);
  }
  
  private static class TitleListEditor extends ListEditor
  {
    private final static String[] CHILDREN = {"titleproper"};
    
    private TitleListEditor(Element elem, XMLEditorModel model) {
      super(elem, model);
    }
    
    protected Vector getChildren() {
      // Collects titleproper elements anywhere below the title statement, in document order.
      NodeList titles = getElement().getElementsByTagName("titleproper");
      int len = titles.getLength();
      Vector v = new Vector(len);
      for (int i = 0; i < len; i++) {
        Node childNode = titles.item(i); 
        if (childNode.getNodeType() == Node.ELEMENT_NODE) { 
            v.add(childNode);
        }
      }
      return v;
    }
    
    protected String[] getPossibleChildren() {
      return CHILDREN;
    }
  }
  
  private static class SubtitleListEditor extends ListEditor
  {
    /**
     * The list offers only subtitle as a child to add.
     */
    private String[] CHILDREN = {"subtitle"};
    
    private SubtitleListEditor(Element elem, XMLEditorModel model) {
      super(elem, model);
    }
    
    protected Vector getChildren() {
      NodeList subtitles = getElement().getElementsByTagName("subtitle");
      int len = subtitles.getLength();
      Vector v = new Vector(len);
      for (int i = 0; i < len; i++) {
        Node childNode =  subtitles.item(i);
        if (childNode.getNodeType() == Node.ELEMENT_NODE){
            v.add(childNode);
        }
      }
      return v;
    }
    
    protected String[] getPossibleChildren() {
      return CHILDREN;
    }
    
    /**
     * Starting at the first titleproper child, it moves forward over further titleproper elements
     * and non-element nodes. It stops at an element with another tag or at the end, then inserts
     * after the last node it reached. For example, with titleproper, text, titleproper, author,
     * the new subtitle goes just before author. With no titleproper child, the base class inserts
     * it.
     */
    protected void addFirstChild(Element child) {
      // make sure subtitle comes after title
      Element parent = getElement();
      Node title = XMLUtils.getChildElement(parent, "titleproper");
      while (title != null) {
        Node next = title.getNextSibling();
        if (next == null ||
              next.getNodeType() == Node.ELEMENT_NODE &&
              !((Element) next).getTagName().equals("titleproper")) {
          break;
        }
        title = next;
      }
      
      if (title != null) {
        getEditorModel().insertNodeAfter(title, child);
      }
      else {
        super.addFirstChild(child);
      }
    }
  }
}
