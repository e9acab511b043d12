/*
 * Table UI that binds Tab, Shift-Tab, Right and Left to direction commands sent to the table
 * itself, and that starts editing the anchor cell when a plain character is typed that no key
 * binding claims. installUI stores the component as Table before registering the keys, and
 * uninstallUI clears it again.
 */
package com.taltalix.plaf.basic;

import com.taltalix.editable;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.plaf.ComponentUI;

public class BasicEditableTableUI extends BasicTableUI {

  /**
   * The component this UI is installed on; set in installUI and null after uninstallUI.
   */
  protected editable Table;

  protected KeyListener createKeyListener() {
    return new specialKeyHandler();
  }


  public class specialKeyHandler implements KeyListener {

    public void keyPressed(KeyEvent e) {
    }
    

    public void keyReleased(KeyEvent e) {
    }


    public void keyTyped(KeyEvent e) {
      // A control character or Space is looked up as the key that types it (Enter, Escape, Tab),
      // any other character as typed, so that ' or ( is not taken for an arrow key.
      char c = e.getKeyChar();
      KeyStroke keyStroke = (c <= ' ' || c == KeyEvent.VK_DELETE)
          ? KeyStroke.getKeyStroke(c, e.getModifiers())
          : KeyStroke.getKeyStroke(Character.valueOf(c), e.getModifiers());

    
      // A keystroke that the table already has an action for is left to that action.
      ActionListener action = Table.getActionForKeyStroke(keyStroke);
      if (action != null) return;
    
      
      // Enter and any key with modifiers, Shift included, do not start editing.
      if (e.getKeyChar() == '\r' || e.getModifiers() > 0) return;
      
      int anchorRow = Table.getSelectionModel().getAnchorSelectionIndex();
      int anchorColumn = Table.getColumnModel().getSelectionModel().
                         getAnchorSelectionIndex();
      // A value of -1 means no anchor cell is selected in that direction.
      if (anchorRow == -1 || anchorColumn == -1) return;
      
      // Starts editing at the anchor cell unless the table is already editing.
      if (!Table.isEditing() &&
          !Table.editCellAt(anchorRow, anchorColumn)) return;
      
    }

  };


  /**
   * Returns a new instance for each component, since each instance keeps its own Table reference.
   */
  public static ComponentUI createUI(JComponent c) {
    return new BasicEditableTableUI();
  }

  public void installUI(JComponent c) {
    Table= (editable) c;
    super.installUI(c);
    installNavigationKeys();
  }

  public void uninstallUI(JComponent c) {
    Table= null;
    super.uninstallUI(c);
  }



  protected void installNavigationKeys() {
    makeAction(KeyEvent.VK_TAB, 0, "Right");
    makeAction(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK, "Left");
    makeAction(KeyEvent.VK_RIGHT, 0, "Right");
    makeAction(KeyEvent.VK_LEFT, 0, "Left");
  }

  /**
   * The table serves as its own ActionListener: the keystroke fires its actionPerformed with
   * sDirection as the command while focus is anywhere inside the table.
   */
  protected void makeAction(int key, int mod, String sDirection) {
    Table.registerKeyboardAction(Table, sDirection,
                KeyStroke.getKeyStroke(key, mod),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

}
