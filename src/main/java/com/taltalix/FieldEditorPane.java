package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.sierraweb.ui.FieldEditor;
import com.taltalix.text.AddressField;
import com.taltalix.text.CellLabelView;
import com.taltalix.text.FieldDocument;
import com.taltalix.text.FieldGroupView;
import com.taltalix.text.FixFieldNumber;
import com.taltalix.text.LabelledElement;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordElement;
import com.taltalix.text.ReplaceRequest;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;
import javax.swing.text.View;

/**
 * Editor which allows entry of a single field.
 */
public class FieldEditorPane extends RecordEditorPane implements FieldEditor {

   /**********************************************************
    *
    * Constructor
    *
    **********************************************************/

   /**
    * Constructs an empty FieldEditorPane.
    */
   public FieldEditorPane() {
      // Builds the pane with an empty default document; setField with a non-null argument installs
      // a FieldDocument later.
      setEditable(true);
   }


   /**********************************************************
    *
    * Field-Related Functions
    *
    **********************************************************/

   /**
    * Obtains the currently edited <CODE>RecordElement</CODE>.
    * This is only valid if the <CODE>EditorPanel</CODE> currently
    * uses a <CODE>FieldDocument</CODE> model.
    */
   public RecordElement getField() {
      RecordElement elem = null;
      Document doc = getDocument();
      if (doc instanceof FieldDocument) {
         elem = ((FieldDocument) doc).getField();
      }
      return elem;
   }

   /**
    * Obtains the original <CODE>RecordElement</CODE> which was
    * copied into this editor.
    * This is only valid if the <CODE>EditorPanel</CODE> currently
    * uses a <CODE>FieldDocument</CODE> model.
    */
   public RecordElement getOriginalField() {
      RecordElement elem = null;
      Document doc = getDocument();
      if (doc instanceof FieldDocument) {
         elem = ((FieldDocument) doc).getOriginalField();
      }
      return elem;
   }

   /**
    * Gets the <CODE>RecordDocument</CODE> that the current
    * <CODE>FieldDocument</CODE> is associated with.
    * Returns null if there is no <CODE>FieldDocument</CODE>.
    */
   public RecordDocument getTargetDocument() {
      Document doc = getDocument();
      return (doc instanceof FieldDocument)
              ? ((FieldDocument) doc).getTargetDocument()
              : null;
   }

   /**
    * Sets an edited <CODE>RecordElement</CODE> on the current
    * <CODE>FieldDocument</CODE>, or creates a new one for it.
    */
   public void setField(RecordElement elem) {
      Document doc = getDocument();
      if (doc instanceof FieldDocument) {
         try {
            ((FieldDocument) doc).setField(elem);
         } catch (BadLocationException e) {
            System.err.println("FieldEditorPane couldn't set field: " + e);
            e.printStackTrace();
         }
      }
      else {
         // When no FieldDocument is installed, a null element leaves the current document in place
         // instead of creating an empty FieldDocument.
         if (elem != null)
            setDocument(new FieldDocument(elem));
      }
   }

   /**
    * Sets an edited <CODE>RecordElement</CODE> based on a
    * theoretical <CODE>Field</CODE> inside a given
    * <CODE>RecordDocument</CODE>.
    */
   public void setField(FieldSpec.Var spec, RecordDocument rdoc) {
      Document doc = getDocument();
      if (doc instanceof FieldDocument) {
         try {
            ((FieldDocument) doc).setField(spec, rdoc);
         } catch (BadLocationException e) {
            System.err.println("FieldEditorPane couldn't set field: " + e);
            e.printStackTrace();
         }
      }
      else {
         // As above, a null record document leaves the current document untouched.
         if (rdoc != null)
            setDocument(new FieldDocument(spec, rdoc));
      }
   }

   /**
    * Sets a special requested tag for the edited field which
    * is associated with all groups for the field.
    */
   public void setFieldGroupTag(char tag) {
      Document doc = getDocument();
      if (doc instanceof FieldDocument) {
         ((FieldDocument) doc).setFieldGroupTag(tag);
      }
   }

   /**
    * Updates the data contents of the edited field.
    */
   public void update() {
      Document doc = getDocument();
      if (doc instanceof FieldDocument) {
         try {
            ((FieldDocument) doc).update();
         } catch (BadLocationException e) {
            System.err.println("FieldEditorPane couldn't update field: " + e);
            e.printStackTrace();
         }
      }
   }

   /**
    * Resets the edited field.
    */
   public void reset() {
      Document doc = getDocument();
      if (doc instanceof FieldDocument) {
         try {
            ((FieldDocument) doc).reset();
         } catch (BadLocationException e) {
            System.err.println("FieldEditorPane couldn't reset field: " + e);
            e.printStackTrace();
         }
      }
   }

   /**
    * Assigns the object used for money formatting/parsing
    * to the current <CODE>FieldDocument</CODE>.
    */
   public void setMoneyFormatter(MoneyFormatter formatter) {
      Document doc = getDocument();
      if (doc instanceof FieldDocument) {
         ((FieldDocument) doc).setMoneyFormatter(formatter);
      }
   }


   /**********************************************************
    *
    * Internal Utilities
    *
    **********************************************************/

   /**
    * Handles edit field actions.
    * A <CODE>FieldEditorPane</CODE> has none, so null is returned.
    */
   protected NamedAction getEditFieldAction() {
      return null;
   }

   /**
    * Moves a removal which starts before the field start so that
    * it begins at the field start.
    */
   protected boolean adjustRemoval(ReplaceRequest req)
           throws BadLocationException {
      // Clips only the part of a removal that lies before the field start. For example, offset 3,
      // length 4 and field start 5 become offset 5, length 2. A removal ending at or before the
      // field start shrinks to length 0.
      int offs = req.offset;
      int fieldStart = getFieldStart(offs);

      if (offs < fieldStart) {
         req.offset = fieldStart;
         req.length = Math.max(req.length - (fieldStart - offs), 0);
         req.adjusted = true;
      }
      // Always false; any change is reported through req.adjusted and the rewritten offset and
      // length.
      return false;
   }

   /**
    * Causes field group and fixed-length field views to
    * reserve space for a logical column for computed label
    * sizes.  Otherwise, passes the request up to the superclass.
    * @param elem the new element
    */
   public View create(Element elem) {
      View view = null;
      String name = elem.getName();
      if (name != null) {
         // Elements are matched by name first, so an element named "field_group" gets a
         // FieldGroupView even if it is also a LabelledElement.
         if (name.equals("field_group")) {
            view = new FieldGroupView(elem, false);
         }
         else if (elem instanceof LabelledElement) {
            LabelledElement.Type type = ((LabelledElement) elem).getType();
            if (type == LabelledElement.Type.FIXFLD) {
               // Relies on every FIXFLD-typed LabelledElement being a FixFieldNumber; any other
               // class throws ClassCastException here.
               String label = ((FixFieldNumber) elem).getLabel();
               view = new CellLabelView(elem, label, false);
            }
         }
      }
      // Unnamed elements and elements matching neither case fall back to the superclass views.
      if (view == null)
         view = super.create(elem);
      return view;
   }


   /**********************************************************
    *
    * Keymap / Action Inner Class
    *
    **********************************************************/

   protected static Keymap m_SharedKeymap;
   protected static final String m_KeymapName = "FieldEditorMap";
   protected static final String cancelAction = "field-cancel";
   protected static final String invalidAction = "field-invalid";
   protected static final Action[] m_DefaultActions = {
      new NotifyAction(), new CancelAction(), new InvalidAction()
   };
   /**
    * The ENTER target is a literal that must stay equal to the name given in the NotifyAction
    * constructor, or Enter binds to nothing.
    */
   protected static JTextComponent.KeyBinding[] m_Bindings = {
      new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ENTER"),
                                    "notify-field-accept"),
      new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ESCAPE"),
                                    cancelAction),
      new JTextComponent.KeyBinding(KeyStroke.getKeyStroke("ctrl D"),
                                    invalidAction)
   };

   /**
    * Overrides the <CODE>JTextComponent</CODE> keymap by merging with
    * a essentially static-root duplicate of the default keymap.
    */
   public void setKeymap(Keymap map) {
      // A null map clears the shared static keymap too, so the next non-null call rebuilds it from
      // whatever map is current then.
      if (map == null) {
         super.setKeymap(null);
         m_SharedKeymap = null;
      }
      else {
         // The shared keymap is built only once per class. Its resolving parent is the keymap
         // installed by the first pane that gets here, and later panes reuse it. On this path the
         // map passed in is replaced by the shared one.
         if (getKeymap() == null) {
            super.setKeymap(map);
            if (m_SharedKeymap == null) {
               map = getKeymap();
               // Drops any keymap already registered under the same name so addKeymap starts from
               // an empty named map.
               removeKeymap(m_KeymapName);
               m_SharedKeymap = addKeymap(m_KeymapName, map);
               loadKeymap(m_SharedKeymap, m_Bindings, m_DefaultActions);
            }
            map = m_SharedKeymap;
         }
         // A pane that already has a keymap installs the given map directly, without merging the
         // field bindings.
         super.setKeymap(map);
      }
   }

   /**
    * Notifies listeners that the field is confirmed
    * and ready for additional processing.
    */
   public static class NotifyAction extends TextAction {
      public NotifyAction() {
         super("notify-field-accept");
      }

      /**
       * Enter on an address line that is not the last moves the caret to that line's end offset,
       * the start of the following line, instead of submitting. Only the last line, or any other
       * element, fires "submit".
       */
      public void actionPerformed(ActionEvent e) {
         JTextComponent target = getFocusedComponent();
         if (target instanceof FieldEditorPane) {
            FieldEditorPane editor = (FieldEditorPane) target;
            int pos = editor.getCaretPosition();
            RecordElement elem = editor.getRecordElement(pos);
            if (elem instanceof AddressField.Line) {
               AddressField.Line line = (AddressField.Line) elem;
               if (!line.isLastLine()) {
                  int nextPos = elem.getEndOffset();
                  editor.setCaretPosition(nextPos);
                  return;
               }
            }
            editor.fireActionPerformed("submit");
         }
      }

      /**
       * Also verifies that there is a listener.
       */
      public boolean isEnabled() {
         // While no ActionListener is registered the action reports itself disabled, so Swing does
         // not consume the keystroke and it can reach other bindings.
         JTextComponent target = getFocusedComponent();
         if (target instanceof FieldEditorPane) {
            return ((FieldEditorPane) target).hasActionListener();
         }
         else {
            return false;
         }
      }
   }

   /**
    * Notifies listeners that field editing has been cancelled.
    */
   public static class CancelAction extends TextAction {
      public CancelAction() {
         super(cancelAction);
      }

      public void actionPerformed(ActionEvent e) {
         JTextComponent target = getFocusedComponent();
         if (target instanceof FieldEditorPane) {
            FieldEditorPane editor = (FieldEditorPane) target;
            editor.fireActionPerformed("cancel");
         }
      }

      /**
       * Also verifies that there is a listener.
       */
      public boolean isEnabled() {
         JTextComponent target = getFocusedComponent();
         if (target instanceof FieldEditorPane) {
            return ((FieldEditorPane) target).hasActionListener();
         }
         else {
            return false;
         }
      }
   }

   /**
    * Attempts to beep the speaker.
    */
   public static class InvalidAction extends TextAction {
      public InvalidAction() {
         super(invalidAction);
      }

      public void actionPerformed(ActionEvent e) {
         JTextComponent target = getFocusedComponent();
         // Beeps for any focused text component, not only a FieldEditorPane.
         if (target != null) {
            target.getToolkit().beep();
         }
      }
   }

   /**
    * Handles paste actions.
    * The string is read from the clipboard, control characters
    * are replaced by spaces in a <CODE>StringBuffer</CODE>, and
    * the result is passed to <CODE>replaceSelection</CODE>.
    * If the text cannot be read, we beep at the user and
    * do nothing.
    */
   public void paste() {
      // Does nothing silently when the pane is read-only or disabled, or when there is no system
      // clipboard. It beeps when the clipboard is empty or its contents cannot be read as a
      // string.
      if (isEditable() && isEnabled()) {
         Clipboard clipboard = getToolkit().getSystemClipboard();
         if (clipboard != null) {
            Transferable content = clipboard.getContents(this);
            if (content != null) {
               try {
                  String dstData = (String) content.
                          getTransferData(DataFlavor.stringFlavor);

                  // remove control characters
                  StringBuffer buf = new StringBuffer(dstData);
                  // Every character below a space, including tab, CR and LF, becomes one space, so
                  // the length is kept and multi-line text is pasted as a single line. For example
                  // "a\tb\n" becomes "a b ".
                  for (int i = buf.length() - 1; i >= 0; --i) {
                     if (buf.charAt(i) < ' ')
                        buf.setCharAt(i, ' ');
                  }
                  replaceSelection(buf.toString());
               } catch (Exception e) {
                  getToolkit().beep();
               }
            }
            else {
               getToolkit().beep();
            }
         }
      }
   }

   /**********************************************************
    *
    * Action Listener Functions
    *
    **********************************************************/

   /**
    * Adds an <code>ActionListener</code> to the editor.
    * The listener will receive an action event when a "submit"
    * or "cancel" action is performed.  The command string of the
    * action can be examined by the <code>ActionListener</code>
    * to determine the kind of action.
    */
   public synchronized void addActionListener(ActionListener l) {
      // Listeners go into the JComponent listenerList shared with other listener types, keyed by
      // ActionListener.class.
      listenerList.add(ActionListener.class, l);
   }

   /**
    * Removes an <code>ActionListener</code> from the component.
    */
   public synchronized void removeActionListener(ActionListener l) {
      listenerList.remove(ActionListener.class, l);
   }

   /**
    * Notifies all listeners that have registered interest for
    * notification on this event type.
    * The source of the action event is the text component
    * rather than the action, since the action is shared.
    * The event listener list is processed last to first.
    * @see EventListenerList
    */
   protected void fireActionPerformed() {
      // Listeners receive a null action command.
      fireActionPerformed(null);
   }

   /**
    * Notifies all listeners that have registered interest for
    * notification on this event type.
    * The source of the action event is the text component
    * rather than the action, since the action is shared.
    * The change is given the specified command-string.
    * The event listener list is processed last to first.
    * @param command the command string
    * @see EventListenerList
    */
   protected void fireActionPerformed(String command) {
      Object[] listeners = listenerList.getListenerList();
      ActionEvent e = new ActionEvent(this,
                                      ActionEvent.ACTION_FIRST,
                                      command);
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == ActionListener.class) {
            ((ActionListener) listeners[i+1]).actionPerformed(e);
         }
      }
   }

   /**
    * Determines whether there is an action listener.
    */
   private boolean hasActionListener() {
      Object[] listeners = listenerList.getListenerList();
      // Same pair layout as in fireActionPerformed; any ActionListener entry is enough.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == ActionListener.class) {
            return true;
         }
      }
      return false;
   }

   public void selectAllForOverwrite() {
      int pos = getVisibleStart();
      // A visible start of -1 means there is nothing to select, and the caret is left alone.
      if (pos > -1) {
         boolean overwrite = forcesOverwrite(pos);
         setOverwriting(overwrite, false);
         // Without forced overwrite, the mark goes to the visible end and the caret to the visible
         // start, so the visible text is selected for replacement. If the end is -1, the selection
         // runs from the current caret back to the start.
         if (!overwrite) {
            int endPos = getVisibleEnd();
            if (endPos > -1)
               setCaretPosition(endPos);

            moveCaretPosition(pos);
         } else {
            // In forced-overwrite mode the caret sits at the start with no selection, and typing
            // overwrites in place.
            setCaretPosition(pos);
         }
      }
   }
}
