/*
 * Builds a two-column form for the child elements of a description element, with one label and one
 * property editor per child element and a separator after each run of children that share a tag
 * name. The map from element to LabelledEditor and the selectedEditor field are the shared state.
 * insertElement, removeElement and moveElement keep three things in step: the order of components
 * in the panel, that map, and the XMLEditorModel. Focus, mouse and drop events on labels and
 * editors come back into setSelected and moveElement. Each label is both a drag source and a drop
 * target, and dropping an element on a label moves it before that label's element.
 */
package com.taltalix.metadata.dc;

import com.taltalix.FormLayout;
import com.taltalix.metadata.ElementView;
import com.taltalix.metadata.XMLEditorModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * {@link JPanel} for editing the description element,
 * or an rdf:description element
 */
class DCFormPanel extends JPanel
  implements Scrollable,
             FocusListener,
             MouseListener,
             DropTargetListener {

  /**
   * Keys are DOM elements and values are their LabelledEditor. Entries are added only by
   * createEditor. setEditable walks every value, and getEditor looks entries up here.
   */
  private Map editorsByElement;
  private Element descElem;
  private XMLEditorModel model;
  private boolean editable;
  /**
   * This is the single highlighted editor, or null. stopEditing, updateView and requestFocus act
   * only on it.
   */
  private LabelledEditor selectedEditor;

  /**
   * Instantiate a {@link DCFormPanel} for the given element.
   */
  DCFormPanel(Element descElem, XMLEditorModel model) {
    super(new FormLayout(0, 0));
    editorsByElement = new HashMap();
    this.descElem = descElem;
    this.model = model;
    // The flag is set before initialize, so createEditor passes true to each new editor. Because
    // of that, the setEditable call at the end of initialize finds no change and does not loop.
    this.editable = true;
    initialize();
  }

  /**
   * Set up the layout for the editor.
   */
  private void initialize() {
    LabelledEditor editor = null;
    // Only Element children get editors. Text, comment and other node types are skipped as the
    // siblings are walked.
    Node child = getDescElement().getFirstChild();
    if (child != null) {
      while (child != null) {
        if (child instanceof Element) {
          Element elem = (Element)child;
          // A separator is added only when the tag name changes from the previous element. For
          // example, the children title, title, creator give: label, editor, label, editor,
          // Separator(title), label, editor, and then the closing Separator(creator).
          if (editor != null) {
            String tagName = editor.getElement().getTagName();
            if (!tagName.equals(elem.getTagName()))
              add(new Separator(tagName), FormLayout.SPAN);
          }
          editor = createEditor(elem);
          add(editor.getLabel());
          add(editor.getEditor());
        }
        child = child.getNextSibling();
      }
    }
    // This closes the last group. With no element children, no separator is added at all.
    if (editor != null) {
      String tagName = editor.getElement().getTagName();
      add(new Separator(tagName), FormLayout.SPAN);
    }
    setEditable(isEditable());
  }

  /**
   * Get the element being edited.
   */
  private Element getDescElement() {
    return descElem;
  }

  /**
   * Get the model for updating the element.
   */
  private XMLEditorModel getEditorModel() {
    return model;
  }

  /**
   * Create the labelled editor for the given element and register
   * this panel's listeners on it.
   */
  private LabelledEditor createEditor(Element elem) {
    LabelledEditor editor = new LabelledEditor(elem, getEditorModel());
    // The map registration is what lets getEditor find this pair. Calling this again for the same
    // element replaces the entry, which moveElement relies on.
    editorsByElement.put(elem, editor);
    editor.getLabel().addMouseListener(this);
    editor.getEditor().addFocusListener(this);
    // The DropTarget registers itself on the label and accepts only move actions. Its events
    // arrive in this panel's DropTargetListener methods.
    new DropTarget(editor.getLabel(),
                   DnDConstants.ACTION_MOVE,
                   this);
    editor.setEditable(isEditable());
    return editor;
  }

  /**
   * Get the editor used to edit the given element.
   */
  private LabelledEditor getEditor(Element elem) {
    // Returns null for an element that never got an editor. setSelected and removeElement
    // dereference the result without checking.
    return (LabelledEditor)editorsByElement.get(elem);
  }

  /**
   * Get the selected element.
   */
  Element getSelectedElement() {
    return selectedEditor != null ? selectedEditor.getElement() : null;
  }

  /**
   * Highlight the editor for the given element and ensure it is visible.
   */
  void setSelected(Element elem, boolean b) {
    LabelledEditor editor = getEditor(elem);
    // The previous editor is cleared only when a different editor is being selected. Deselecting
    // with false leaves selectedEditor pointing at the editor, which is why removeElement clears
    // it itself.
    if (b && selectedEditor != null && editor != selectedEditor) {
      selectedEditor.setSelected(false);
      selectedEditor = null;
    }
    editor.setSelected(b);
    if (b) {
      selectedEditor = editor;
      JComponent c = selectedEditor.getLabel();
      // The label's bounds are in its parent's coordinates, so the parent is asked to scroll that
      // rectangle into its enclosing viewport.
      JComponent parent = (JComponent)c.getParent();
      parent.scrollRectToVisible(c.getBounds());
      XMLEditorModel model = getEditorModel();
      // The model is told about the selection, but only when a model is present.
      if (model != null)
        model.selectNode(elem);
    }
  }

  /**
   * Update the view of the model.
   */
  void updateView() {
    // Only the selected editor is refreshed from the model. Other editors are left as they are.
    if (selectedEditor != null) {
      DCPropertyEditor editor = selectedEditor.getEditor();
      if (editor != null)
        editor.updateView();
    }
  }

  /**
   * Returns whether the editor is currently editable.
   */
  boolean isEditable() {
    return editable;
  }

  /**
   * Mark this {@link DCFormPanel} as editable or not.
   */
  void setEditable(boolean b) {
    boolean oldValue = isEditable();
    editable = b;
    // Editors are updated only when the flag actually changes.
    if (isEditable() != oldValue) {
      Iterator i = editorsByElement.values().iterator();
      while (i.hasNext()) {
        LabelledEditor editor = (LabelledEditor)i.next();
        editor.setEditable(isEditable());
      }
    }
  }

  /**
   * Make sure that current changes are applied.
   */
  boolean stopEditing() {
    // With no selection there is nothing pending, so true is returned. Otherwise the selected
    // editor's own stopEditing result is passed back to the caller.
    if (selectedEditor == null)
      return true;
    else
      return selectedEditor.getEditor().stopEditing();
  }

  /**
   * Set focus to the selected {@link DCPropertyEditor}.
   */
  public void requestFocus() {
    if (selectedEditor != null) {
      JComponent c = selectedEditor.getLabel();
      JComponent parent = (JComponent)c.getParent();
      // A label that has not been added to the panel has no parent. In that case focus falls back
      // to the panel itself.
      if (parent != null) {
        parent.scrollRectToVisible(c.getBounds());
        selectedEditor.getEditor().requestFocus();
        return;
      }
    }
    super.requestFocus();
  }

  /**
   * Insert a new element after the one specified
   * in the panel and model.
   */
  void insertElement(Element newElem, Element afterElem) {
    // The editor is created and registered first, so getEditor and setSelected can find it later
    // in this method.
    LabelledEditor newEditor = createEditor(newElem);

    // determine insertion point; try separators first
    if (afterElem == null) {
      String tagName = newElem.getTagName();
      int cnt = getComponentCount();
      // The scan starts at 1 because it reads the component before each separator. The first
      // separator matching the new tag marks the end of that tag's group, and the editor just
      // before it becomes afterElem.
      for (int i = 1; i < cnt; i++) {
        Component c = getComponent(i);
        if (c instanceof Separator) {
          Separator sep = (Separator)c;
          if (sep.getTagName().equals(tagName)) {
            // use the editor just before the separator
            c = getComponent(i-1);
            if (c instanceof DCPropertyEditor) {
              DCPropertyEditor editor = (DCPropertyEditor)c;
              afterElem = editor.getElement();
              break;
            }
          }
        }
      }
    }

    // The new pair goes straight after the afterElem editor. For example, in [L1, E1, L2, E2, Sep]
    // with E1 at index 1, the new label goes to 2 and the new editor to 3.
    if (afterElem != null) {
      // determine where to insert
      LabelledEditor editor = getEditor(afterElem);
      Component c = editor.getEditor();
      int cnt = getComponentCount();
      for (int i = 0; i < cnt; i++) {
        if (getComponent(i) == c) {
          // add after this component
          add(newEditor.getLabel(), i+1);
          add(newEditor.getEditor(), i+2);
          break;
        }
      }
    }
    else {
      // no group for this tag yet; insert a new group according to the tag order
      String tagName = newElem.getTagName();
      // Labels are scanned in order, and elem tracks the last label whose tag comes before the new
      // tag in the kit's child order. The first label that does not precede it stops the loop, and
      // the new group is inserted at that index i.
      int i = 0;
      int cnt = getComponentCount();
      Element elem = null;
      for (; i < cnt; i++) {
        Component c = getComponent(i);
        if (c instanceof FormLabel) {
          FormLabel label = (FormLabel)c;
          if (tagFollows(label.getElement().getTagName(), tagName)) {
            elem = label.getElement();
          }
          else {
            // place before this one
            afterElem = elem;
            break;
          }
        }
      }
      // This is reached when the loop ran off the end, so i equals the component count and the
      // group is appended after the last label's element.
      if (afterElem == null) {
        // place at end
        afterElem = elem;
      }
      // add components
      add(newEditor.getLabel(), i++);
      add(newEditor.getEditor(), i++);
      add(new Separator(tagName), FormLayout.SPAN, i++);
    }
    // After the layout is refreshed, the model is updated to match the view. The new element goes
    // after afterElem, or becomes the first child of the description element when no earlier
    // element was found.
    revalidate();

    // insert into model
    if (afterElem != null)
      getEditorModel().insertNodeAfter(afterElem, newElem);
    else
      getEditorModel().insertFirstChild(getDescElement(), newElem);

    // select element
    setSelected(newElem, true);
    newEditor.getEditor().requestFocus();
  }

  /**
   * Returns <code>true</code> if <code>tag2</code>
   * comes after <code>tag1</code> in the child order
   * of the description element.
   */
  private boolean tagFollows(String tag1, String tag2) {
    // The child order comes from the model's editor kit. With no model, or no order for this
    // element, the method answers false.
    String[] tagOrder = null;
    XMLEditorModel model = getEditorModel();
    if (model != null)
      tagOrder = model.getEditorKit().getChildOrder(getDescElement());
    if (tagOrder == null)
      return false;
    // A tag missing from the order keeps index -1, and a repeated tag takes its last index. For
    // example, with the order title, creator, subject: tagFollows("title", "subject") gives 0 < 2,
    // which is true. tagFollows("subject", "x") gives 2 < -1, which is false.
    int i1 = -1;
    int i2 = -1;
    for (int i = 0; i < tagOrder.length; i++) {
      String tagName = tagOrder[i];
      if (tag1.equals(tagName))
        i1 = i;
      if (tag2.equals(tagName))
        i2 = i;
    }
    return i1 < i2;
  }

  /**
   * Remove the given element from panel and model.
   */
  void removeElement(Element elem) {
    // A null element is ignored, so nothing in the view or the model changes.
    if (elem == null)
      return;
    // deselect
    setSelected(elem, false);
    // The removed editor must not stay as the selection, because setSelected(elem, false) does not
    // clear the field.
    if (selectedEditor != null && selectedEditor == getEditor(elem))
      selectedEditor = null;
    // find editor and remove from panel
    int indexRemoved = -1;
    LabelledEditor editor = getEditor(elem);
    int i = 0;
    int cnt = getComponentCount();
    for (; i < cnt; i++) {
      Component c = getComponent(i);
      // A label is always followed directly by its editor, so removing twice at the same index
      // drops both.
      if (c == editor.getLabel()) {
        // found it
        indexRemoved = i;
        // remove both components
        remove(indexRemoved);
        remove(indexRemoved);
        // Every group ends with a separator. If a separator now sits at the start of the panel or
        // right after another separator, this group is empty and its separator is removed. For
        // example, in [L1, E1, Sep(a), L2, E2, Sep(b)], removing L2 at index 3 leaves Sep(b) at 3
        // after Sep(a), so Sep(b) goes.
        if (getComponent(indexRemoved) instanceof Separator &&
            (indexRemoved == 0 ||
             (indexRemoved > 0 &&
              getComponent(indexRemoved-1) instanceof Separator))) {
          // just deleted this group; delete separator
          remove(indexRemoved);
        }
        // remove from model
        getEditorModel().removeNode(elem);
        // The model node is removed only when the label was found in the panel.
        break;
      }
    }
    if (indexRemoved > -1) {
      // determine where the focus should appear (do this before validation)
      Element nextElem = null;
      cnt = getComponentCount();
      // Selection moves down to the next label unless nothing follows the removal point, or only
      // the final separator does. Otherwise it moves up to the last editor in the panel. For
      // example, removing the last pair from [L1, E1, Sep, L2, E2, Sep] moves the selection up to
      // E1's element.
      if (indexRemoved < cnt &&
          !(indexRemoved + 1 == cnt &&
            getComponent(indexRemoved) instanceof Separator)) {
        // move down
        for (i = indexRemoved; i < cnt; i++) {
          Component c = getComponent(i);
          if (!(c instanceof Separator)) {
            if (c instanceof FormLabel) {
              FormLabel label = (FormLabel)c;
              nextElem = label.getElement();
              break;
            }
          }
        }
      }
      else {
        // move up
        for (i = cnt-1; i >= 0; i--) {
          Component c = getComponent(i);
          if (!(c instanceof Separator) &&
              (c instanceof DCPropertyEditor)) {
            DCPropertyEditor prevEditor = (DCPropertyEditor)c;
            nextElem = prevEditor.getElement();
            break;
          }
        }
      }
      // The new selection is only requested through the model here. This panel's own highlight is
      // not set directly.
      if (nextElem != null)
        getEditorModel().selectNode(nextElem);
    }
    // The panel is relaid out after the components are removed.
    revalidate();
  }

  /**
   * Move srcElem so that it is placed before beforeElem.
   */
  void moveElement(Element srcElem, Element beforeElem) {
    // The element is first taken out of both the view and the model, then reinserted. If
    // beforeElem is null, it goes to the end of its own tag group, or into a new group placed by
    // tag order through insertElement.
    removeElement(srcElem);
    if (beforeElem == null) {
      String tagName = srcElem.getTagName();
      int cnt = getComponentCount();
      for (int i = 1; i < cnt; i++) {
        Component c = getComponent(i);
        if (c instanceof Separator) {
          Separator sep = (Separator)c;
          if (sep.getTagName().equals(tagName)) {
            // insert after the last editor of this group
            c = getComponent(i-1);
            if (c instanceof DCPropertyEditor) {
              DCPropertyEditor editor = (DCPropertyEditor)c;
              Element afterElem = editor.getElement();
              insertElement(srcElem, afterElem);
              return;
            }
          }
        }
      }
      insertElement(srcElem, null);
      return;
    }
    // place new component
    LabelledEditor newEditor = createEditor(srcElem);
    LabelledEditor editor = getEditor(beforeElem);
    Component c = editor.getLabel();
    int cnt = getComponentCount();
    for (int i = 0; i < cnt; i++) {
      if (getComponent(i) == c) {
        // add before existing editor
        add(newEditor.getLabel(), i);
        add(newEditor.getEditor(), i+1);
        break;
      }
    }
    // The model insertion after this uses insertNodeBefore, so the DOM order matches the panel
    // order.
    revalidate();

    // insert into model
    getEditorModel().insertNodeBefore(beforeElem, srcElem);

    // select element
    setSelected(srcElem, true);
    newEditor.getEditor().requestFocus();
  }

  // Scrollable implementation

  public Dimension getPreferredScrollableViewportSize() {
    // The viewport is sized to the form's full preferred size.
    return getPreferredSize();
  }

  public boolean getScrollableTracksViewportHeight() {
    return false;
  }

  /**
   * The panel stretches to the viewport width, so only vertical scrolling occurs.
   */
  public boolean getScrollableTracksViewportWidth() {
    return true;
  }

  public int getScrollableBlockIncrement(Rectangle visibleRect,
                                         int orientation,
                                         int direction) {
    // Block and unit scrolling both move a fixed 10 pixels.
    return 10;
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect,
                                        int orientation,
                                        int direction) {
    return 10;
  }

  // FocusListener interface

  public void focusGained(FocusEvent e) {
    // find editor
    Object src = e.getSource();
    // Only property editors drive selection. Focus events from any other source are ignored.
    if (!(src instanceof DCPropertyEditor))
      return;
    DCPropertyEditor editor = (DCPropertyEditor)src;

    // verify this belongs to an ElementView
    boolean hasParent = false;
    // The whole ancestor chain is checked, and the element is selected only when this panel lies
    // somewhere inside an ElementView.
    for (Component c = getParent(); c != null; c = c.getParent()) {
      if (c instanceof ElementView)
        hasParent = true;
    }
    if (!hasParent) {
      return;
    }
    setSelected(editor.getElement(), true);
  }

  public void focusLost(FocusEvent e) {
    // deselect editor
    Object src = e.getSource();
    if (!(src instanceof DCPropertyEditor))
      return;
    DCPropertyEditor editor = (DCPropertyEditor)src;

    // if the focus is transferred to another editor, remove selection highlight
    if (e.getOppositeComponent() instanceof DCPropertyEditor) {
      // The highlight is removed only when focus moves to another property editor. Focus leaving
      // for any other component keeps it. In both cases the editor is then told to stop editing.
      setSelected(editor.getElement(), false);
    }

    // notify editor
    editor.stopEditing();
  }

  // MouseListener interface

  public void mouseClicked(MouseEvent e) {
    Object src = e.getSource();
    if (src instanceof FormLabel)
      selectLabel((FormLabel)src);
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  /**
   * Both press and click select the label's element, so selection happens as soon as the button
   * goes down.
   */
  public void mousePressed(MouseEvent e) {
    // change selected element
    Object src = e.getSource();
    if (src instanceof FormLabel)
      selectLabel((FormLabel)src);
  }

  public void mouseReleased(MouseEvent e) {}

  /**
   * Selects the element and then moves keyboard focus into its editor, skipping elements without
   * an editor.
   */
  private void selectLabel(FormLabel label) {
    Element elem = label.getElement();
    if (elem != null) {
      // select and set focus to the editor
      setSelected(elem, true);
      LabelledEditor editor = getEditor(elem);
      if (editor != null && editor.getEditor() != null)
        editor.getEditor().requestFocus();
    }
  }

  // DropTargetListener interface

  public void dragEnter(DropTargetDragEvent e) {
    Component c = e.getDropTargetContext().getComponent();
    if (c instanceof FormLabel) {
      FormLabel label = (FormLabel)c;
      // The accepted flavor is derived from the target label's element. The label lights up only
      // when the dragged data offers that flavor.
      DataFlavor flavor = TransferableElement.Flavor.getFlavor(label.getElement());
      if (e.isDataFlavorSupported(flavor))
        label.setDropActive(true);
    }
  }

  /**
   * Leaving the label always clears its drop highlight.
   */
  public void dragExit(DropTargetEvent e) {
    Component c = e.getDropTargetContext().getComponent();
    if (c instanceof FormLabel)
      ((FormLabel)c).setDropActive(false);
  }

  public void dragOver(DropTargetDragEvent e) {}

  public void dropActionChanged(DropTargetDragEvent e) {}

  /**
   * The drop is accepted only when four conditions hold: the flavor matches, the data was read,
   * the panel is editable, and the element is not being dropped on itself. Every other case is
   * rejected, and the highlight is cleared either way.
   */
  public void drop(DropTargetDropEvent e) {
    Component c = e.getDropTargetContext().getComponent();
    if (c instanceof FormLabel) {
      boolean accepted = false;
      FormLabel label = (FormLabel)c;
      Element droppedElem = null;

      // get before-element
      Element beforeElem = label.getElement();

      // check if flavor is supported
      DataFlavor flavor = TransferableElement.Flavor.getFlavor(beforeElem);
      Transferable trans = e.getTransferable();
      if (trans.isDataFlavorSupported(flavor)) {
        try {
          // A read failure is printed and leaves droppedElem null, which causes the drop to be
          // rejected.
          droppedElem = (Element)trans.getTransferData(flavor);
        }
        catch (IOException ioe) {
          ioe.printStackTrace();
        }
        catch (UnsupportedFlavorException ufe) {
          ufe.printStackTrace();
        }

        // insert before target
        if (isEditable() &&
            droppedElem != null &&
            droppedElem != beforeElem) {
          // The move is carried out between acceptDrop and dropComplete. It removes and reinserts
          // the element before the target's element.
          e.acceptDrop(DnDConstants.ACTION_MOVE);
          moveElement(droppedElem, beforeElem);
          e.dropComplete(true);
          accepted = true;
        }
      }

      // not accepted
      if (!accepted)
        e.rejectDrop();

      // turn off DROP_ACTIVE
      label.setDropActive(false);
    }
  }

  /**
   * Links a {@link FormLabel} with a {@link DCPropertyEditor}.
   */
  private static class LabelledEditor
    implements DragGestureListener,
               DragSourceListener {

    /**
     * The label is built from the editor, and the two always refer to the same element.
     */
    private FormLabel label;
    private DCPropertyEditor editor;

    /**
     * Instantiate a new {@link LabelledEditor}.
     */
    private LabelledEditor(Element elem, XMLEditorModel model) {
      editor = DCPropertyEditor.create(elem, model);
      label = new FormLabel(editor);

      // set up for drag and drop operations
      DragSource dragSource = DragSource.getDefaultDragSource();
      // This registers the label as a move-only drag source whose gestures come to
      // dragGestureRecognized.
      dragSource.createDefaultDragGestureRecognizer(label,
                                                    DnDConstants.ACTION_MOVE,
                                                    this);
    }

    /**
     * Get the {@link JLabel} component of this {@link LabelledEditor}.
     */
    private FormLabel getLabel() {
      return label;
    }

    /**
     * Get the {@link JComponent} component of this {@link LabelledEditor}.
     */
    private DCPropertyEditor getEditor() {
      return editor;
    }

    /**
     * Get the element being edited.
     */
    private Element getElement() {
      return getEditor().getElement();
    }

    /**
     * Set this {@link LabelledEditor} editable or uneditable.
     */
    private void setEditable(boolean b) {
      getEditor().setEditable(b);
    }

    /**
     * Set this {@link LabelledEditor} as selected or not.
     */
    private void setSelected(boolean b) {
      getLabel().setSelected(b);
    }

    // DragGestureListener interface

    public void dragGestureRecognized(DragGestureEvent e) {
      // The drag carries the element itself, wrapped in a TransferableElement.
      e.startDrag(DragSource.DefaultMoveDrop,
                  new TransferableElement(getElement()),
                  this);
    }

    // DragSourceListener interface

    public void dragDropEnd(DragSourceDropEvent e) {
    }

    /**
     * The move cursor is shown only when this editor is editable and the transferable offers the
     * element's flavor.
     */
    public void dragEnter(DragSourceDragEvent e) {
      if (!getEditor().isEditable())
        return;
      DragSourceContext dsc = e.getDragSourceContext();
      Transferable trans = dsc.getTransferable();
      DataFlavor flavor = TransferableElement.Flavor.getFlavor(getElement());
      if (trans != null &&
          trans.isDataFlavorSupported(flavor))
        dsc.setCursor(DragSource.DefaultMoveDrop);
    }

    /**
     * Leaving a target always switches to the no-drop cursor.
     */
    public void dragExit(DragSourceEvent e) {
      e.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
    }

    public void dragOver(DragSourceDragEvent e) {
    }

    public void dropActionChanged(DragSourceDragEvent e) {
    }
  }

  /**
   * {@link JLabel} with borders.
   */
  private static class FormLabel extends JLabel {

    /**
     * One border instance is shared by every label, and it uses the Button.select UI color.
     */
    private static final Border LABEL_BORDER =
      new LabelBorder(UIManager.getColor("Button.select"));

    private DCPropertyEditor editor;

    private FormLabel(DCPropertyEditor editor) {
      // The label text comes from the tag name.
      super(getName(editor));
      this.editor = editor;
      setHorizontalAlignment(JLabel.TRAILING);
      setVerticalAlignment(JLabel.TOP);
      setBackground(UIManager.getColor("Button.select"));
      setBorder(LABEL_BORDER);
    }

    /**
     * Drops any prefix up to the last colon and upper-cases the first letter. For example,
     * "dc:title" becomes "Title".
     */
    private static String getName(DCPropertyEditor editor) {
      Element elem = editor.getElement();
      String name = elem.getTagName();
      int index = name.lastIndexOf(':');
      if (index > -1)
        name = name.substring(index+1);
      StringBuffer buf = new StringBuffer(name);
      buf.setCharAt(0, Character.toUpperCase(name.charAt(0)));
      name = buf.toString();
      return name;
    }

    public Element getElement() {
      return editor.getElement();
    }

    /**
     * Set the drop border as active or not.
     */
    void setDropActive(boolean b) {
      // The drop highlight is drawn by the editor, not by the label.
      editor.setDropActive(b);
    }

    /**
     * Set this {@link DCFormPanel.FormLabel} as selected or not.
     */
    void setSelected(boolean b) {
      // Opacity is the selection state. An opaque label fills its Button.select background, and
      // LabelBorder paints its side bars only for opaque components.
      setOpaque(b);
      revalidate();
      repaint();
    }

    /**
     * Draws a two-sided simple border.
     */
    private static class LabelBorder implements Border {

      private Color color;
      private int thickness;

      private LabelBorder(Color color) {
        thickness = 5;
        this.color = color;
      }

      public void paintBorder(Component c,
                              Graphics g,
                              int x,
                              int y,
                              int width,
                              int height) {
        // Nothing is drawn for an unselected, non-opaque label.
        if (c instanceof JComponent &&
            ((JComponent)c).isOpaque()) {
          Color oldColor = g.getColor();
          g.setColor(color);
          int xPos;
          // Draws thickness vertical lines on each side. With thickness 5, these are at x to x+4
          // and at x+width-5 to x+width-1.
          for (int i = 0; i < thickness; i++) {
            xPos = x+i;
            g.drawLine(xPos, y, xPos, y + height);
            xPos = x + width - 1 - i;
            g.drawLine(xPos, y, xPos, y + height);
          }
          g.setColor(oldColor);
        }
      }

      public Insets getBorderInsets(Component c) {
        // The left and right insets match the painted bars. The top has 2 pixels of space and the
        // bottom none.
        return new Insets(2, thickness, 0, thickness);
      }

      public boolean isBorderOpaque() {
        return true;
      }
    }
  }

  /**
   * Horizontal rule to separate groups of elements with different tag names.
   */
  private static class Separator extends JLabel {

    /**
     * This tag name is what insertElement and moveElement match to find the end of a group.
     */
    private String tagName;

    private Separator(String tagName) {
      super();
      this.tagName = tagName;
      setIcon(new HorizontalRuleIcon());
    }

    private String getTagName() {
      return tagName;
    }

    /**
     * Draws a horizontal rule across the width of the component.
     */
    private static class HorizontalRuleIcon implements Icon {

      private Color highlight;
      private Color control;
      private Color shadow;

      private HorizontalRuleIcon() {
        this.highlight = UIManager.getColor("controlHighlight");
        this.control = UIManager.getColor("control");
        this.shadow = UIManager.getColor("controlShadow");
      }

      /**
       * The rule spans the component's width rather than the icon's width. It draws a highlight
       * row at y+1, a control row at y+2 and a shadow row at y+3, with short end ticks that give a
       * bevel.
       */
      public void paintIcon(Component c, Graphics g, int x, int y) {
        Color origColor = g.getColor();
        int width = c.getWidth();
        g.setColor(highlight);
        g.drawLine(x+1, y+1, x+width-1, y+1);
        g.drawLine(x+1, y+1, x+1, y+2);
        g.setColor(control);
        g.drawLine(x+2, y+2, x+width-2, y+2);
        g.setColor(shadow);
        g.drawLine(x+1, y+3, x+width-1, y+3);
        g.drawLine(x+width-2, y+2, x+width-2, y+3);
        g.setColor(origColor);
      }

      /**
       * The width is nominal, since painting uses the component width. The height of 4 covers rows
       * y to y+3.
       */
      public int getIconWidth() {
        return 20;
      }

      public int getIconHeight() {
        return 4;
      }
    }
  }
}
