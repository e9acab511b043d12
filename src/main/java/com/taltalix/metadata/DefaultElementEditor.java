/*
 * Lets the user edit an XML element's child content as raw text in a Swing text area and writes
 * the result back into the element's owning DOM. pack builds the text area, its change listener
 * and a Reset button, and must run before updateView or setEditable. The listener flags edits, and
 * the model is notified when the flag first turns on. stopEditing wraps the text in the element's
 * own start and end tags and parses it with updateModel, with a ParseResult collecting the errors.
 * On success the parsed children replace the element's children; on errors a dialog lets the user
 * discard the edits, accept them unvalidated, or go back to the error.
 */
package com.taltalix.metadata;

import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Default editor element component.  Creates a text area on which
 * the user may edit raw XML text to be associated with the element.
 */
public class DefaultElementEditor extends XMLElementEditorPanel
{
   /**
    * The text area holding the element's raw XML text.  The text
    * does not include the start and end elements.
    */
   private JTextArea m_textarea;
   /**
    * Its counter tells user edits apart from the text updateView sets itself.
    */
   private ModifyListener m_modifyListener;

   /**
    * Set to <b>true</b> to indicate that user has modified the
    * text area.  In which case, the element's value needs to be
    * updated before stopping editing.
    */
   private boolean m_bModified;
   /**
    * Enabled only while the editor is editable; reloads the text from the element, throwing away
    * unsaved edits.
    */
   private Action m_resetActn = new ResetAction(this);

   public DefaultElementEditor(Element elem, XMLEditorModel model) {
      super(elem, model);
   }

   public void pack()
   {
      // pack may run more than once, so old children are removed and a fresh text area and
      // listener are built each time.
      removeAll();

      m_textarea = new JTextArea();
      m_textarea.setLineWrap(true);
      m_textarea.setWrapStyleWord(true);

      m_textarea.setFont(new Font("Monospaced", Font.PLAIN, 12));
      m_textarea.setEditable(isEditable());

      m_modifyListener = new ModifyListener();
      // The listener is attached before updateView, so the first setText goes through the suspend
      // logic and leaves the modified flag false.
      m_textarea.getDocument().addDocumentListener(m_modifyListener);
      updateView();
      add(new JScrollPane(m_textarea,
          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
          BorderLayout.CENTER);
      JPanel p = new JPanel();
      p.add(new JButton(m_resetActn));
      add(p, BorderLayout.SOUTH);
   }

   protected void setEditable(boolean b) {
      // m_textarea is created only in pack, so this must be called after pack.
      m_textarea.setEditable(b);
   }

   private void setModified(boolean b)
   {
      boolean oldValue = m_bModified;
      m_bModified = b;
      // The model is told only on a false-to-true change: later keystrokes do not notify it again,
      // and clearing the flag never does.
      if (m_bModified && m_bModified != oldValue) {
         XMLEditorModel model = getEditorModel();
         if (model != null)
            model.elementUpdated(getElement());
      }
   }

   public boolean isModified() {
      return(m_bModified);
   }

   /**
    * Overrides base class implementation to cause the
    * element's text to be updated into the element's
    * value.
    */
   public boolean stopEditing()
   {
      // A veto from the base class wins, and unmodified text needs no parse, so editing can simply
      // stop.
      if (!super.stopEditing())
         return(false);

      if (!isModified())
         return(true);

      // A validating parse is tried first. A fatal exception shows an error, restores the text and
      // keeps editing open; a parse error opens the Yes/No/Cancel dialog below.
      ParseResult result = updateModel(true);
      if (!result.isSuccessful()) {
         Exception e = result.getFatalException();
         if (e != null) {
            milmsgbox dlg = new milmsgbox("Error");
            dlg.addMessage(milstring.getInstance().getString("Could not update document:"));
            dlg.addMessage(e.toString());
            dlg.showDialog(this);
            updateView();
            return(false);
         }

         SAXParseException spe = result.getFirstError();
         if (spe != null) {
            milmsgbox dlg = new milmsgbox("Error", milmsgbox.PLAIN_DIALOG);
            JPanel p = new JPanel(new stacklayout(5));
            p.add(computil.getJLabel("Encountered error:"));
            JTextArea ta = new JTextArea();
            ta.setLineWrap(true);
            ta.setWrapStyleWord(true);
            ta.setText(spe.getMessage());
            ta.setCaretPosition(0);
            JScrollPane sp = new JScrollPane(ta);
            JViewport vp = sp.getViewport();
            Dimension d = vp.getPreferredSize();
            // The viewport is made four times its preferred height so a long parser message shows
            // over several lines.
            d.height *= 4;
            vp.setPreferredSize(d);
            p.add(sp);
            p.add(computil.getJLabel("Ignore changes?"));
            dlg.addObjElement(p);
            dlg.addOptButton("&Yes");
            dlg.addOptButton("&No");
            dlg.addOptButton("&Cancel");

            // The response is the index of the pressed button in the order added: 0 Yes, 1 No, 2
            // Cancel.
            Integer response = (Integer)dlg.showDialog(this);
            if (response.intValue() == 0) {
               // Yes discards the edits by reloading the text from the element, and editing stops.
               updateView();
               return(true);
            }
            else if (response.intValue() == 1) {
               // No accepts the text without validation; this still fails if it is not well-formed
               // XML.
               ParseResult result2 = updateModel(false);
               if (!result2.isSuccessful()) {
                  milmsgbox dlg2 = new milmsgbox("Error");
                  dlg2.addMessage(milstring.getInstance().getString("Could not update document."));
                  dlg2.showDialog(this);
                  updateView();
                  return(false);
               }
               else {
                  return(true);
               }
            }
            else {
               // Cancel keeps editing and moves the caret to where the parser reported the error.
               int lineNum = spe.getLineNumber();
               int colNum = spe.getColumnNumber();
               positionCaret(lineNum, colNum);
               m_textarea.requestFocus();
            }
         }

         // Reached after Cancel, so editing continues.
         return(false);
      }
      else {
         return(true);
      }
   }

   private void positionCaret(int lineNum, int colNum)
   {
      int curPos = -1;
      try {
         curPos = m_textarea.getLineStartOffset(lineNum - 1);
      } catch(BadLocationException e) {}

      if (colNum > 0) {
         curPos += colNum;
      }

      // The caret moves only if the computed offset falls inside the text; otherwise it stays
      // where it was.
      if (curPos >= 0 && curPos < m_textarea.getText().length()) {
         m_textarea.setCaretPosition(curPos);
      }
   }

   /**
    * Overrides the base class to make sure the text area is
    * restored to the proper value.
    */
   public void cancelEditing()
   {
      // The text is restored before the base class cancels, so discarded edits do not stay on
      // screen, and the modified flag is cleared.
      updateView();
      super.cancelEditing();
   }

   private static class ResetAction extends iiiaction
   {
      private final DefaultElementEditor editor;
      private ResetAction(DefaultElementEditor editor){
         // The first argument is the action's identifier and the second its label.
         super("_reset", "&Reset");
         this.editor = editor;
      }

      public boolean isEnabled() {
         // Asked each time, so the button follows the editor's current editability.
         return(editor.isEditable());
      }

      public void actionPerformed(ActionEvent e
      ) { editor.updateView(); }
   }

   private static final char[] PADDING = new char[256];
   static {
      // The buffer holds a newline followed by 255 spaces.
      PADDING[0] = '\n';
      int len = PADDING.length;
      for (int i = 1; i < len; i++)
         PADDING[i] = ' ';
   }

   private class ModifyListener implements DocumentListener
   {
      /**
       * Starts at 0. suspendChanges lowers it and resumeChanges raises it, so nested suspends
       * stack, and events count as edits only while it is zero or more.
       */
      private int im_nIgnoreChanges;

      private void suspendChanges() {
         im_nIgnoreChanges--;
      }

      private void resumeChanges() {
         im_nIgnoreChanges++;
      }

      public void changedUpdate(DocumentEvent e )
      {
         if (im_nIgnoreChanges >= 0)
            setModified(true);
      }

      public void insertUpdate(DocumentEvent e )
      {
         if (im_nIgnoreChanges >= 0)
            setModified(true);
      }

      public void removeUpdate(DocumentEvent e )
      {
         if (im_nIgnoreChanges >= 0)
            setModified(true);
      }
   }

   /**
    * Sets the text area's text to the xml of this element's
    * text associated with the element.
    */
   public void updateView()
   {
      StringWriter writer = new StringWriter();
      writeElement(writer);
      try {
         // The finally block always resumes counting, even if setText throws; otherwise the
         // counter would stay negative and later user edits would be ignored.
         m_modifyListener.suspendChanges();
         m_textarea.setText(writer.toString());
         m_textarea.setCaretPosition(0);
      }
      finally {
         m_modifyListener.resumeChanges();
      }
      // Cleared after the reload, so the model is not notified.
      setModified(false);
   }

   protected void writeElement(Writer writer)
   {
      // Export this element's subtree (minus the enclosing element)
      // to the writer in XML format.
      Element elem = getElement();
      // With no element nothing is written, and the text area ends up empty.
      if (elem != null) {
         try {
            getEditorKit().write(elem.getChildNodes(), 1, writer);
         }
         catch(IOException e) {
            // On an IOException, whatever was written before the failure becomes the text area's
            // content.
            System.err.println("Couldn't create document fragment:" + e.getMessage());
         }
      }
   }

   protected void writeElement(String text, Writer writer) throws IOException
   {
      Element elem = getElement();
      writer.write('<');
      // For example, tag "item" and text "<a/>" give "<item" plus its attributes, then ">", "<a/>"
      // and "</item>". The text goes in unescaped, so it must be markup.
      writer.write(elem.getTagName());
      getEditorKit().writeAttributes(elem, writer);
      writer.write('>');

      writer.write(text);

      writer.write("</");
      writer.write(elem.getTagName());
      writer.write('>');
   }

   /**
    * Given the root node of a a document, replaces
    * this element's content with that of the root node.
    * The old value of this element is discarded.
    */
   protected void replaceElement(Node newDocNode)
   {
      Element elem = getElement();

      // Replace existing content with content based on root of new document
      NodeList children = elem.getChildNodes();
      // Children are removed from the end because the child list is live and shrinks with each
      // removal.
      for (int i = children.getLength() - 1; i >= 0; i--)
         elem.removeChild(children.item(i));

      // Copy the nodes out first, since the live child list shrinks
      // as each node is moved to this element
      children = newDocNode.getChildNodes();
      int len = children.getLength();
      Node[] nodes = new Node[len];
      for (int i = 0; i < len; i++)
         nodes[i] = children.item(i);

      for (int i = 0; i < nodes.length; i++)
         elem.appendChild(nodes[i]);
   }

   public ParseResult updateModel(boolean validate)
   {
      // The validate flag decides whether recoverable parse errors count as failures.
      ParseResult result = new ParseResult(validate);

      Element elem = getElement();
      Document doc = elem.getOwnerDocument();
      // If the element belongs to no document, nothing changes, and the empty result counts as
      // successful.
      if (doc == null)
         return(result);

      StringWriter writer = new StringWriter();
      if (validate) {
         // The doctype comes first only when validating, so the validating parser has a document
         // type to check against.
         String sDoctype = getEditorKit().getDocumentType();
         if (sDoctype != null)
            writer.write(sDoctype);
      }

      try {
         writeElement(m_textarea.getText(), writer);
      }
      catch(IOException e) {
         result.setFatalException(e);
         return(result);
      }

      Reader reader = new StringReader(writer.toString());
      InputSource is = new InputSource(reader);

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Whitespace-only text between elements is dropped, and CDATA is merged into adjacent text,
      // so the new children stay compact.
      factory.setIgnoringElementContentWhitespace(true);
      factory.setCoalescing(true);
      factory.setValidating(validate);

      DocumentBuilder builder = null;
      try {
         builder = factory.newDocumentBuilder();
      }
      catch(ParserConfigurationException e) {
         result.setFatalException(e);
         return(result);
      }
      // Errors reported during parsing go to the result rather than being thrown.
      builder.setErrorHandler(result);

      Document docFragment = null;
      try {
         docFragment = builder.parse(is);
      }
      catch(IOException e) {
         result.setFatalException(e);
      }
      catch(SAXException e) {
         // A thrown parse exception is recorded as a fatal error, so its line and column can still
         // place the caret.
         if (e instanceof SAXParseException)
            result.fatalError((SAXParseException)e);
         else
            result.setFatalException(e);
      }

      // Without validation, only fatal problems stop the update; collected recoverable errors do
      // not.
      if (!result.isSuccessful())
         return(result);

      // The parsed root is the wrapper written by writeElement, so only its children are taken.
      Element newRoot = docFragment.getDocumentElement();
      XMLUtils.removeEmptyChildren(newRoot);

      // importNode makes a deep copy owned by the target document, since nodes from the scratch
      // parse cannot be appended there directly.
      replaceElement(doc.importNode(newRoot, true));
      setModified(false);

      // Notify parent model that the element tree has changed
      // at this node.
      getEditorModel().reloadNode(elem);

      return(result);
   }

   /**
    * Acts as the parser's ErrorHandler and decides success. A non-null fatal exception or fatal
    * error always fails; other errors fail only when strong validation was requested.
    */
   protected static class ParseResult implements ErrorHandler
   {
      private Exception m_fatalException;
      private List m_errors;
      private boolean m_strongValidation;
      private boolean m_hasFatalError;

      private ParseResult(boolean validate) {
         m_strongValidation = validate;
      }

      private boolean isSuccessful() {
         if (getFatalException() != null)
            return(false);

         // a fatal parse error leaves no document, even without validation
         if (m_hasFatalError)
            return(false);

         return(m_strongValidation ? getFirstError() == null : true);
      }

      private Exception getFatalException() {
         return(m_fatalException);
      }

      private void setFatalException(Exception e) {
         m_fatalException = e;
      }

      private SAXParseException getFirstError() {
         // The list is created on the first error, so a non-null list always has an element 0.
         return(m_errors != null ?
                ( SAXParseException )m_errors.get( 0 ) :
                null);
      }

      private void addError(SAXParseException e)
      {
         if (m_errors == null)
            m_errors = new ArrayList();

         m_errors.add(e);
      }

      public void warning(SAXParseException e
      ) { /*ignore*/ }

      public void error(SAXParseException e)
      {
         String sMessage = e.getMessage();
         // Errors with no message are not recorded.
         if (sMessage == null)
            return;

         // The wrapper root usually differs from the root named in the doctype, so that mismatch
         // is expected and ignored.
         if (sMessage.startsWith("Root element type is")) {
            /*
               Ignore exceptions relating to wrong root node (not an error
               since we're just editing a fragment of the document, not a
               complete document).
            */
            return;
         }

         addError(e);
      }

      public void fatalError(SAXParseException e
      ) { m_hasFatalError = true; addError(e); }
   }
}
