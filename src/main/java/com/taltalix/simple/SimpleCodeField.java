/*
 * Text field for entering a code, backed by a PopModelAutoCompleteDocument that completes input
 * from the pop model. Whenever the whole text matches an entry exactly, submitText passes that
 * entry's code to the CodeHandler, or its description when useDescForCode is set. Submission
 * happens after each completion and again when Tab or Enter is released, which also moves focus.
 * setTextUnfiltered sets text without completion.
 */
package com.taltalix.simple;

import com.taltalix.PagedNDXPopModel;
import com.taltalix.core.PopModel;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.Document;

@SuppressWarnings("serial")
class SimpleCodeField extends JTextField {
  
  private final boolean useDescForCode;
  private final CodeHandler handler;

  public SimpleCodeField(CodeHandler handler, PagedNDXPopModel popModel) {
    this(handler, popModel, false);
  }
  
  public SimpleCodeField(CodeHandler handler, PagedNDXPopModel popModel, boolean useDescForCode) {
    this.handler = handler;
    this.useDescForCode = useDescForCode;
    PopModelAutoCompleteDocument document = new PopModelAutoCompleteDocument(this, popModel);
    setDocument(document);
    // With traversal keys disabled, Tab reaches the key listener, which submits before moving
    // focus itself.
    setFocusTraversalKeysEnabled(false);
    
    addKeyListener(new SubmitAndFocusListener());
  }
  
  void submitText() {
    Document document = getDocument();
    if (document instanceof PopModelAutoCompleteDocument) {
      PopModelAutoCompleteDocument doc = (PopModelAutoCompleteDocument) document;
      PopModel.Entry selectedEntry = doc.getSelectedEntry();
      // If the text is not an exact match, the handler is not called and keeps whatever code it
      // had before.
      if (selectedEntry != null) {
        String code = useDescForCode == true ? selectedEntry.getDescription() : selectedEntry.getCode();
        handler.setCode(code);
      }
    }
  }

  public void setTextUnfiltered(String text) {
    Document document = getDocument();
    if (document instanceof PopModelAutoCompleteDocument) {
      PopModelAutoCompleteDocument doc = (PopModelAutoCompleteDocument) document;
      doc.setTextUnfiltered(text);
    }
    else {
      SysprintLogger logger = SysprintLogger.getLogger(SimpleCodeField.class);
      String debugText = (text == null) ? null : String.format("\"%s\"", text);
      String debugDocClass = (document == null) ? null : document.getClass().getSimpleName();
      String message = String.format(
        "Wrong document class in setTextUnfiltered(%s); expected %s, was %s", 
        debugText, 
        PopModelAutoCompleteDocument.class.getSimpleName(),
        debugDocClass);
      logger.error(message);
      // Fallback: the text goes through whatever filter the other document has.
      setText(text);
    }
  }
  
  private class SubmitAndFocusListener extends KeyAdapter {
    
    @Override
    public void keyReleased(KeyEvent e) {
      boolean isTab = KeyEvent.VK_TAB == e.getKeyCode();
      boolean isEnter = KeyEvent.VK_ENTER == e.getKeyCode();
      if (isTab || isEnter) {
        e.consume();
        submitText();
        
        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        boolean shiftDown = e.isShiftDown();
        // Only Shift+Tab moves backward; Enter always moves forward, even with Shift held.
        if (isTab && shiftDown) {
          focusManager.focusPreviousComponent();
        }
        else {
          focusManager.focusNextComponent();
        }
      }
    }
  }
  
  public static interface CodeHandler {
    public void setCode(String value);
  }
}
