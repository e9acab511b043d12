package com.taltalix.plaf.basic;

import com.taltalix.ListEditorPane;
import com.taltalix.text.ListDocument;
import com.taltalix.text.ListEditorKit;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicEditorPaneUI;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * <p>The special custom look and feel for our <tt>ListEditorPane</tt>.</p>
 */
public class BasicListUI extends BasicEditorPaneUI {

  /** Standard version variable. */
  public static final String VERSION = "150%A% %G% %U%";

  //---------------------------------------------------------------------------

  /** The default <tt>EditorKit</tt> for everybody. */
  private static final EditorKit myEditorKit =
      new ListEditorKit();

  //---------------------------------------------------------------------------
  //  <tt>BasicEditorPaneUI</tt> Overrides
  //---------------------------------------------------------------------------


  public EditorKit getEditorKit(JTextComponent c) {
    // One static kit serves every pane, so any state the kit holds is shared across all components
    // using this UI.
    return myEditorKit;
  }

  //end getEditorKit


  //---------------------------------------------------------------------------


  public static ComponentUI createUI(JComponent c) {
    // Each component gets its own UI, but all of them still share the one editor kit.
    return new BasicListUI();
  }

  //end createUI


  //---------------------------------------------------------------------------


  public void installUI(JComponent c) {
    // Fails before super.installUI runs, because the caret later casts the component to
    // ListEditorPane.
    if (!(c instanceof ListEditorPane)) {
      throw new Error("BasicListUI needs ListEditorPane");
    }
    super.installUI(c);
  } // end installUI


  //---------------------------------------------------------------------------


  protected String getPropertyPrefix() {
    // Reuses the EditorPane prefix, so UIManager defaults keyed as "EditorPane.*" apply to this
    // pane.
    return "EditorPane";
  }

  //end getPropertyPrefix


  //---------------------------------------------------------------------------


  protected Caret createCaret() {
    // Each pane gets its own caret, unlike the shared editor kit.
    return new BasicListCaret();
  }

  //end createCaret


  //---------------------------------------------------------------------------
  //  <tt>BasicListUI</tt> Inner Class
  //---------------------------------------------------------------------------


  public static class BasicListCaret extends DefaultCaret
  implements UIResource, DocumentListener, InvocationHandler {


    /** The Caret's owning JTextComponent. */
    ListEditorPane m_Component;

    /** Moves the document listener when the component's document is replaced. */
    private final PropertyChangeListener m_DocumentWatcher = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getOldValue() instanceof Document) {
          ((Document) evt.getOldValue()).removeDocumentListener(BasicListCaret.this);
        }
        if (evt.getNewValue() instanceof Document) {
          ((Document) evt.getNewValue()).addDocumentListener(BasicListCaret.this);
        }
      }
    };


    //---------------------------------------------------------------------------


    public void install(JTextComponent c) {

      super.install(c);

      // This cast cannot fail under BasicListUI, whose installUI rejects other components.
      // Installed on another component, it throws ClassCastException.
      m_Component= (ListEditorPane) c;

      Document doc= c.getDocument();
      // A component without a document gets no document listener. Deinstall checks for a document
      // the same way.
      if (doc != null) {
        doc.addDocumentListener(this);
      }
      c.addPropertyChangeListener("document", m_DocumentWatcher);

    } // end install


    //---------------------------------------------------------------------------


    public void deinstall(JTextComponent c) {

      // Mirrors install by removing the same mouse, motion and document listeners.
      super.deinstall(c);

      c.removeMouseListener(this);
      c.removeMouseMotionListener(this);
      c.removePropertyChangeListener("document", m_DocumentWatcher);

      Document doc= c.getDocument();
      if (doc != null) {
        doc.removeDocumentListener(this);
      }

    } // end deinstall


    //---------------------------------------------------------------------------
    //  Mouse Listener Methods
    //---------------------------------------------------------------------------


    public void mouseClicked(MouseEvent e) {

      // A click already consumed by another listener never opens the popup. A right click consumes
      // the event, so later listeners skip it.
      if (e.isConsumed()) return;

      Point p= new Point(e.getX(), e.getY());
      if (SwingUtilities.isRightMouseButton(e)) {
        m_Component.showPopupMenu(p);
        e.consume();
      }

    } // end mouseClicked


    //---------------------------------------------------------------------------


    protected void positionCaret(MouseEvent e) {

      Point p= new Point(e.getX(), e.getY());
      Position.Bias[] biasRet= new Position.Bias[1];
      // The bias that viewToModel reports is not used; setDot(int) always applies Forward.
      int pos= m_Component.getUI().viewToModel(m_Component, p, biasRet);
      setDot(pos);

    } // end positionCaret


    //---------------------------------------------------------------------------
    //  DefaultCaret Overrides
    //---------------------------------------------------------------------------


    public void setDot(int dot) {
      // Routes every one-argument setDot through the list-aware overload below.
      setDot(dot, Position.Bias.Forward);
    }

    //end setDot


    //---------------------------------------------------------------------------


    public void setDot(int dot, Position.Bias dotBias) {

      ListDocument doc= (ListDocument) m_Component.getDocument();

      // At or past the end of the document the bias becomes Backward, so the caret binds to the
      // preceding content.
      if (dot >= doc.getLength()) {
        dotBias= Position.Bias.Backward;
      }

      // If the element ends after dot, the mark goes to the element end and the dot goes back to
      // the requested offset. Example: for an element ending at 25 and dot 14, the mark is 25, the
      // dot is 14, and offsets 14 to 25 are selected.
      Element elem= doc.getListElement(dot);
      int end= elem.getEndOffset();
      if (end > dot) {
        super.setDot(end, dotBias);
        super.moveDot(dot, dotBias);
      } else {
        super.setDot(dot, dotBias);
      }

    } // end setDot


    //---------------------------------------------------------------------------
    //  DocumentListener Methods
    //---------------------------------------------------------------------------


    /**
     * Gives notification that there was an insert into the document.  The
     * range given by the DocumentEvent bounds the freshly inserted region.
     *
     * @param  e The {@code DocumentEvent}.
     */
    public void insertUpdate(DocumentEvent e) {
    }


    //---------------------------------------------------------------------------


    /**
     * Gives notification that a portion of the document has been
     * removed.  The range is given in terms of what the view last
     * saw (that is, before updating sticky positions).
     *
     * @param  e The {@code DocumentEvent}.
     */
    public void removeUpdate(DocumentEvent e) {
    }


    //---------------------------------------------------------------------------


    /**
     * Gives notification that an attribute or set of attributes changed.
     *
     * @param  e The {@code DocumentEvent}.
     */
    public void changedUpdate(DocumentEvent e) {
    }


    //---------------------------------------------------------------------------
    //  InvocationHandler Methods
    //---------------------------------------------------------------------------


    /**
     * Processes a method invocation on a Proxy Instance.
     *
     * @param  proxy    The proxy instance that the method was invoked on.
     * @param  method   The {@code Method} instance corresponding to the
     *                  interface method invoked on the Proxy Instance.
     *
     * @param  args     An array of objects containing the values of the
     *                  arguments passed in the method invocation on the Proxy
     *                  instance, or {@code null} if interface method takes no
     *                  arguments.  Arguments of primitive types are wrapped in
     *                  instances of the appropriate primitive wrapper class,
     *                  such as {@code java.lang.Integer} or {@code
     *                  java.lang.Boolean}.
     *
     * @return  The value to return from the method invocation on the proxy
     *          object instance.  If the declared return type of the interface
     *          method is a primitive type, then the value returned by this
     *          method must be an instance of the corresponding primitive
     *          wrapper class; otherwise, it must be an instance of the return
     *          type declaring class, or of a subtype of that class.  If the
     *          value returned by this method is {@code null} and the interface
     *          method's return type is primitive, a {@code
     *          NullPointerException} will be thrown by the method invocation.
     *          Otherwise, {@code null} may be returned, in which case the
     *          return behavior is implementation-defined.
     *
     * @throws  Throwable An exception to be thrown from the method invocation
     *                    on the proxy object instance.  If the exception is a
     *                    checked exception that is not assignable from any of
     *                    the exception types declared in the throws clause of
     *                    the interface method, then an {@code
     *                    UndeclaredThrowableException} will be thrown by the
     *                    method invocation on the proxy object instance.
     */
    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
      // Calls the public method of this caret's runtime class with the same name and parameter
      // types. getMethod finds only public methods, so a method not public here throws
      // NoSuchMethodException. An exception thrown by the target reaches the caller wrapped in
      // InvocationTargetException.
      Method myMethod = getClass().getMethod(method.getName(),
          method.getParameterTypes());
      return myMethod.invoke(this, args);
    }
  } // end class BasicListCaret

}
