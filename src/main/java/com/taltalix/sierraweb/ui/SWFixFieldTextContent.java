/*
 * Base for text-field contents of fixed fields, working in one of two modes. In direct mode the
 * field is editable and losing focus saves its text through the subclass's save. In editor mode
 * the field is read-only and typing common keys calls the subclass's edit instead. Editor mode is
 * required when the element is a CopiesField in a record document that contains multi. That
 * requirement is recomputed by refresh, which reloadElement calls. In brief view asComponent
 * builds a new label from the element content.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.SelectableLabel;
import com.taltalix.SierraGUIUtils;
import com.taltalix.acq.util.FinanceUtil;
import com.taltalix.connect.money;
import com.taltalix.optionscache;
import com.taltalix.text.AbstractRecordDocument;
import com.taltalix.text.CopiesField;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.RecordElement;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

public abstract class SWFixFieldTextContent extends SWFixFieldContent {
  private SWRecordEditorFixField fixfld;
  /**
   * True while editor mode is active; kept in step with calculateRequiresEditor by refresh.
   */
  private boolean requiresEditor;
  private boolean briefView;
  /**
   * The focus listener currently installed for the active mode, so switching modes can remove it.
   */
  private FocusListener focusListener;
  private JTextField component;

  public abstract void save(FixField element, String value) throws BadLocationException;

  public abstract void edit();

  public SWFixFieldTextContent(final SWRecordEditorFixField fixfld, boolean briefView, boolean editable) {
    boolean editableField = false;
    if(fixfld != null && fixfld.getElement() != null) {
      editableField = fixfld.getElement().isEditable();
    }
    // The component is created before fixfld is stored, but fixfld must be set before
    // calculateRequiresEditor runs.
    component = new SWAutoSelectTextField(editableField);
    this.fixfld = fixfld;
    this.briefView = briefView;

    requiresEditor = calculateRequiresEditor();

    if (!briefView) {
      component.setEnabled(editable);
    }

    // Editable colours are applied when the field is enabled or when its element is editable, even
    // if disabled.
    if (editable || ((SWAutoSelectTextField)component).isEditableField()) {
      component.setForeground(optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_COLOR));
      component.setBackground(optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_BGCOLOR));

      AppContext.colorizeBackground(component);
    }

    // Mode setup precedes setText so the field is editable or read-only before it receives
    // content.
    setupEditorMode();
    setText(getElement().getContent());
  }

  @Override
  public void reloadElement(FixField element) {
    // Brief view shows a label built on demand, so only the text field needs new content.
    if (!briefView) {
      String elementContent = element.getContent();
      setText(elementContent);
    }
    refresh();
  }

  @Override
  public void validateChanges() {
    // In editor mode changes go through edit, so nothing is saved from the field text here.
    if (!requiresEditor) {
      final FixField element = fixfld.getElement();
      String value = component.getText();
      if (element != null) {
        try {
          // The original content is captured before save because updateXField compares it with the
          // new value.
          String origContent = element.getContent();
          save(element, value);
          
          // Only field number "10" with an edit label passes the change on to the related amount.
          if (element.getFixnumStr().equals("10") && fixfld.hasEditLable()) {
            updateXField(element, origContent, value);
          }
        } catch (BadLocationException e1) {
          // If saving fails, restore the field text from the element content
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              if (element != null)
                setText(element.getContent());
            }
          });
        }
      }
    }
  }

  public void setText(String text) {
    component.setText(text);
  }

  public String getText() {
    return component.getText();
  }

  @Override
  public void selectAll() {
    // When AjaxSwing is running, selection is delegated to AppContext.selectAllOnFocus instead of
    // selecting directly.
    if (!AjaxSwingManager.isAjaxSwingRunning()) {
      component.selectAll();
    } else {
      AppContext.selectAllOnFocus(component);
    }
  }

  public JComponent asComponent() {
    if (briefView)
      return makeBriefLabel();
    return component;
  }

  private SelectableLabel makeBriefLabel() {
    // A new label is made on each call, reading the element content at that moment.
    SelectableLabel noneditValue = new SelectableLabel(getElement().getContent());
    noneditValue.setFont(SierraGUIUtils.getBriefPanelLabelFont());
    if (SierraGUIUtils.getSkin() == 1) {
      noneditValue.setForeground(Color.white);
    }
    return noneditValue;
  }

  protected RecordElement getElement() {
    return fixfld.getElement();
  }

  public void refresh() {
    boolean newRequiresEditor = calculateRequiresEditor();
    // The mode is rebuilt only when the requirement changes, avoiding needless listener and key
    // map churn.
    if (newRequiresEditor != requiresEditor) {
      requiresEditor = newRequiresEditor;
      setupEditorMode();
    }
  }

  private boolean calculateRequiresEditor() {
    boolean newRequiresEditor = false;
    // Only a CopiesField in a document containing multi needs the editor; every other element
    // edits directly.
    FixField element = fixfld.getElement();
    if (element instanceof CopiesField) {
      if (FieldUtils.containsMulti(element.getRecordDocument())) {
        newRequiresEditor = true;
      }
    }
    return newRequiresEditor;
  }

  public boolean fieldRequiresEditor() {
    return requiresEditor;
  }

  private void setupEditorMode() {
    if (requiresEditor) {
      setupUseEditorMode();
    } else {
      setupNoEditorMode();
    }
  }

  private void setupNoEditorMode() {
    component.setEditable(true);
    // The previous mode's listener is removed first so only one focus listener is active at a
    // time.
    if (focusListener != null)
      component.removeFocusListener(focusListener);
    focusListener = new FocusListener() {
      public void focusLost(FocusEvent e) {
        validateChanges();
      }

      public void focusGained(FocusEvent e) {
      }
    };
    component.addFocusListener(focusListener);
    // Remove the special inputMap
    component.getInputMap().clear();
  }

  private void setupUseEditorMode() {
    component.setEditable(false);
    if (focusListener != null)
      component.removeFocusListener(focusListener);
    // In editor mode focus only changes the background: selection colour on gain, white on loss.
    focusListener = new FocusListener() {
      public void focusGained(FocusEvent e) {
        component.setBackground(UIManager.getColor("TextField.selectionBackground"));
      }

      public void focusLost(FocusEvent e) {
        component.setBackground(Color.white);
      }
    };
    component.addFocusListener(focusListener);
    String actionName = "ShowEditor";
    AbstractAction showEditor = new AbstractAction(actionName) {
      public void actionPerformed(ActionEvent ae) { 
        edit();
      }
    };

    // Make delete, backspace and space show the editor
    component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), actionName);
    component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), actionName);
    component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), actionName);

    // Make the keys 0-9 show the editor
    for (int numbers = KeyEvent.VK_0; numbers <= KeyEvent.VK_9; numbers++) {
      component.getInputMap().put(KeyStroke.getKeyStroke(numbers, 0), actionName);
    }

    // Make the keys a-z show the editor
    for (int letters = KeyEvent.VK_A; letters <= KeyEvent.VK_Z; letters++) {
      component.getInputMap().put(KeyStroke.getKeyStroke(letters, 0), actionName);
    }

    // Add the action to the component
    component.getActionMap().put(actionName, showEditor);
  }

  // Passes a changed price on to FinanceUtil to update the related amount
  private void updateXField(FixField fld, String origContent, String newContent) {
    
    // There is nothing to do, because the content did not change
    if (origContent.equals(newContent)) {
      return;
    } 
    
    // Both contents are parsed as money, and FinanceUtil receives the field component together
    // with the document.
    AbstractRecordDocument doc = (AbstractRecordDocument) fld.getRecordDocument();
    money newValue = new money(newContent);
    money oldValue = new money(origContent);
     
    FinanceUtil.changeEpriceWithLocalAmount(component, doc, newValue, oldValue);
  }
  
  @Override
  public void setDisabledTextColor(Color c) {
    if (!briefView)
      component.setDisabledTextColor(c);
  }

  @Override
  public int getClickedOffset(int mouseX) {
    return 0;
  }
}
