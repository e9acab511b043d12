/*
 * Shows one XML element as a header row and an editor area below it, using the editor that the
 * model builds for the element. setModel and setElement store their value, then refresh the header
 * text and button states, then swap the editor in the centre of the border layout. The two header
 * buttons share lazily created actions that read the current element and model back from this
 * view. pack must be called once to build the header row. Editing calls (focus, stop, cancel) are
 * forwarded to whichever editor is currently installed.
 */
package com.taltalix.metadata;

import com.taltalix.BrowserLauncher;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.resources.IconProxy;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;

//--------------------------------------------------------------------------

public class ElementView extends iiipanel
{
   //--------------------------------------------------------------------------

   private JLabel         m_headerLbl;
   /**
    * Editor currently installed in the centre; starts as the shared placeholder so pack has
    * something to add before any element is set.
    */
   private XMLElementEditorPanel   m_editor;
   /**
    * Placeholder shown whenever there is no model or no element.
    */
   private XMLElementEditorPanel   m_emptyEditor;
   private XMLEditorModel   m_model;
   private Element      m_elem;
   private Action         m_tagHelpActn;
   private Action         m_editAttrsActn;

   //--------------------------------------------------------------------------

   public ElementView()
   {
      super( new BorderLayout() );
      m_headerLbl = new JLabel( "Element:" );
      // Both fields point at one placeholder, so a later updateView can fall back to it without
      // building a new one.
      m_editor = m_emptyEditor = new EmptyEditor();
   }

   //--------------------------------------------------------------------------

   public ElementView( XMLEditorModel model )
   {
      this();
      setModel( model );
   }

   //--------------------------------------------------------------------------

   public void setModel( XMLEditorModel model )
   {
      m_model = model;
      // The model is assigned first because updateHeader reads it through isEditable to decide
      // whether attribute editing is enabled.
      updateHeader();
      updateView();
      revalidate();
   }

   //--------------------------------------------------------------------------

   protected boolean isEditable()
   {
      return m_model != null && m_model.isEditable();
   }

   //--------------------------------------------------------------------------

   protected Element getElement()
   {
      return m_elem;
   }

   //--------------------------------------------------------------------------

   public void setElement( Element elem )
   {
      m_elem = elem;
      updateHeader();
      updateView();
      revalidate();
   }

   //--------------------------------------------------------------------------

   public final void pack()
   {
      JPanel      p;
      JPanel      p1;
      JButton   btn;

      // The label fills the centre of the header row and the two buttons sit to its right, so a
      // long tag name does not push the buttons away.
      p = new JPanel( new BorderLayout() );

      p.add( m_headerLbl, BorderLayout.CENTER );

      p1 = new JPanel();

      btn = new JButton( getTagHelpAction() );
      btn.setMargin( new Insets( 2, 2, 2, 2 ) );
      // Not focusable, so clicking a header button leaves keyboard focus in the editor.
      btn.setFocusable( false );
      p1.add( btn );

      btn = new JButton( getEditAttributesAction() );
      btn.setMargin( new Insets( 2, 2, 2, 2 ) );
      btn.setFocusable( false );
      p1.add( btn );

      p.add( p1, BorderLayout.EAST );

      p.setBorder(
                  BorderFactory.createCompoundBorder(
      BorderFactory.createEtchedBorder(),
      BorderFactory.createEmptyBorder( 0, 5, 0, 0 ) ) );

      add( p, BorderLayout.NORTH );

      add( m_editor, BorderLayout.CENTER );
   }

   //--------------------------------------------------------------------------

   protected void updateHeader()
   {
      Element         elem;
      Action         tagHelpActn;
      Action         editAttrsActn;

      elem = getElement();
      tagHelpActn = getTagHelpAction();
      editAttrsActn = getEditAttributesAction();

      if( elem != null )
      {
         m_headerLbl.setText( "Element: <" + elem.getTagName() + ">" );

         tagHelpActn.setEnabled( true );
         // Tag help only needs an element, but attribute editing also needs an editable model;
         // with a null model it stays disabled.
         editAttrsActn.setEnabled( isEditable() );
      }
      else
      {
         m_headerLbl.setText( "Element:" );

         tagHelpActn.setEnabled( false );
         editAttrsActn.setEnabled( false );
      }
   }
   //--------------------------------------------------------------------------

   protected void updateView()
   {
      XMLElementEditorPanel   newEditor;

      Element               elem;

      newEditor = null;

      elem = getElement();

      // Without a model no editor can be created, so the element is treated as unset and the
      // placeholder is shown.
      if( m_model == null )
         elem = null;

      if( elem != null )
         newEditor = (XMLElementEditorPanel) m_model.createEditor( elem );

      // If the model hands back the editor already shown, nothing is removed or re-added, so its
      // state and layout are kept.
      if( m_editor != null && m_editor == newEditor )
         return;

      if( m_editor != null )
      {
         // The old editor is removed explicitly because adding a new component to CENTER does not
         // take the previous one out of the container.
         remove( m_editor );
         m_editor = null;
      }

      if( elem != null )
      {
         m_editor = newEditor;
         // The border is set on every editor taken from the model; the placeholder keeps its own.
         m_editor.setBorder( BorderFactory.createEmptyBorder( 10, 5, 2, 2 ) );
      }

      if( m_editor == null )
         m_editor = m_emptyEditor;

      // pack is called on every editor that is installed, including the placeholder, where it does
      // nothing.
      m_editor.pack();

      add( m_editor, BorderLayout.CENTER );

      // Relayout is only forced while on screen; otherwise the next display lays the new editor
      // out.
      if( isShowing() )
      {
         revalidate();
         repaint();
      }
   }

   //--------------------------------------------------------------------------

   public void requestFocus()
   {
      if( m_editor != null )
         m_editor.requestFocus();
      else
         super.requestFocus();
   }

   //--------------------------------------------------------------------------

   public boolean stopEditing()
   {
      // With no editor there is nothing pending, so stopping counts as successful.
      return m_editor != null ? m_editor.stopEditing() : true;
   }

   //--------------------------------------------------------------------------

   public void cancelEditing()
   {
      if( m_editor != null )
         m_editor.cancelEditing();
   }

   //--------------------------------------------------------------------------

   protected Action getTagHelpAction()
   {
      // Created on first use and reused, so the header button and updateHeader enable and disable
      // the same action instance.
      if( m_tagHelpActn == null )
         m_tagHelpActn = new TagHelpAction( this );

      return m_tagHelpActn;
   }

   //--------------------------------------------------------------------------

   protected static class TagHelpAction extends iiiaction
   {
      private final ElementView   elementView;

      public TagHelpAction( ElementView elementView )
      {
         super( "TagHelp", "Help", "Show tag description", IconProxy.getProxy( "mdtaghelp.gif" ) );
         this.elementView = elementView;
      }

      public void actionPerformed( ActionEvent e )
      {
         Element      elem;
         String      sHelpURL;

         elem = elementView.getElement();

         // A click does nothing when no model or element is set, or when the editor kit has no
         // help URL for this tag.
         if( elementView.m_model ==null || elem == null )
            return;

         sHelpURL = elementView.m_model.getEditorKit().getTagHelpURL( elem );
         if( sHelpURL == null )
            return;

         try
            {
               // An IOException from the launcher is caught and dropped, so a failed browser
               // launch has no visible effect.
               BrowserLauncher.openURL( sHelpURL );
            }
            catch( IOException exc )
         {
         }
      }
   }

   //--------------------------------------------------------------------------

   protected Action getEditAttributesAction()
   {
      if( m_editAttrsActn == null )
         m_editAttrsActn = new EditAttributesAction( this );

      return m_editAttrsActn;
   }

   //--------------------------------------------------------------------------

   protected static class EditAttributesAction extends iiiaction
   {
      private final ElementView   elementView;

      public EditAttributesAction( ElementView elementView )
      {
         super( "EditAttributes", "Attr", "Edit attributes", IconProxy.getProxy( "mdeditattr.gif" ) );
         this.elementView = elementView;
      }

      public void actionPerformed( ActionEvent e )
      {
         AttributeEditor      editor;
         iiidialog             dlg;
         Element               elem;
         String[]            attrNames;

         elem = elementView.getElement();

         if( elem == null )
            return;

         // The model supplies the attribute names offered for this element, and they are passed
         // with the element to the editor shown in the dialog.
         attrNames = elementView.m_model.getPossibleAttrNames( elem );

         editor = new AttributeEditor( elem, attrNames );
         computil.registerEscape( editor );

         dlg = iiidialog.createDialog( editor, elementView, "Edit Attributes", true );
         dlg.pack();
         dlg.show();
      }
   }

   //--------------------------------------------------------------------------

   private static class EmptyEditor extends XMLElementEditorPanel
   {
      /**
       * Built with null arguments and only a centred label, it stands in for a real editor when
       * nothing is selected.
       */
      private EmptyEditor()
      {
         super( null, null );

         JLabel      emptyLbl;

         emptyLbl = new JLabel( "No element selected." );
         emptyLbl.setHorizontalAlignment( SwingConstants.CENTER );
         add( emptyLbl, BorderLayout.CENTER );
      }

      /**
       * Does nothing, so updateView can call pack on the placeholder just as on a real editor.
       */
      public void pack()
      {
      }
   }

   //--------------------------------------------------------------------------
}
