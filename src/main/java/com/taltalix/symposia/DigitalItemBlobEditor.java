package com.taltalix.symposia;

import com.taltalix.BrowserLauncher;
import com.taltalix.DigiType;
import com.taltalix.FormLayout;
import com.taltalix.SelectableLabel;
import com.taltalix.security.authfunc;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.iiiaction;
import com.taltalix.iiipanel;
import com.taltalix.iiisplitpane;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordUtils;
import com.taltalix.resources.IconProxy;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *  A panel that lets the user edit a {@link DigitalItemRecord} blob. It is
 *  managed by a {@link BlobDirector}.
 */
class DigitalItemBlobEditor extends iiipanel implements DocumentListener {

   /** The JLabel that displays the blob ID. */
   private SelectableLabel im_blobIDLbl;

   /** The JLabel that displays the source file. */
   private JLabel im_sourceFileLbl;

   /** The filename field. */
   private JTextField im_filenameFld;

   /** The format chooser. */
   private FormatChooser im_formatChooser;

   private JLabel im_fileSizeLbl;

   private JLabel im_checksumLbl;


   /** The "save changes" action; we keep it around for updating its enabled
    *  state. */
   private SaveAction im_saveBlobActn;

   /** The action that views the source file. */
   private iiiaction im_viewActn;

   /** The action that lets the user export the blob to disk. */
   private iiiaction im_exportActn;

   /** The text editor for the blob. */
   private BlobTextEditor im_textEditor;



   /** The <code>BlobDirector</code> that manages one or more instances of this
    *  class. */
   private BlobDirector im_director;

   /** The current record on which we're triggering an edit. */
   private DigitalItemRecord im_record;


   /** The blob from the record the user wishes to edit. */
   private DigitalItemBlob im_blob;



   /** Used to detect changes to any field of the blob. We set it on any
    *  document or combo events, so that we can enable the "save changes"
    *  button. */
   private boolean im_bHasChanged;

   /** A helper flag. If it's <code>true</code>, we mark changes in various
    *  places, and enable the "save changes" button. You can turn this flag to
    *  <code>false</code> to update the view that displays the blob without
    *  actually enabling the "save changes" button. */
   private boolean im_bMarkChanges = true;

   /** A helper flag. Updating the text area make the method
    *  {@link #updateView updateView} quite slow. You can set this flag to
    *  false to inhibit loading and displaying the text of the blob. */
   private boolean im_bUpdateText = true;







   /** Creates a new <code>DigitalItemBlobEditor</code>. */
   DigitalItemBlobEditor(BlobDirector director) {
      super(new BorderLayout());
      im_director = director;

      im_viewActn = new ViewBlobAction(this);
      im_exportActn = new ExportBlobAction(this);

      initializeComponents();
   }


   /** Initializes all the components but does not lay them out. The method
    *  {@link #pack #pack} lays the component out. */
   private void initializeComponents() {

      im_blobIDLbl = new SelectableLabel();

      im_sourceFileLbl = new JLabel();

      im_filenameFld = new JTextField();
      // Typing in the filename field marks the blob changed through insertUpdate and removeUpdate.
      im_filenameFld.getDocument().addDocumentListener(this);

      im_formatChooser = new FormatChooser(this);


      im_fileSizeLbl = new JLabel();

      im_checksumLbl = new JLabel();

      im_textEditor = new BlobTextEditor(this);
   }


/* ---------------------------------------------------------------------
   Setup
   --------------------------------------------------------------------- */

   public void pack() {
      // pack runs once; after components exist, further calls do nothing.
      if (getComponentCount() > 0) {
         return;
      }

      JPanel p2, p;

      // The content
      p2 = new JPanel(new BorderLayout());

      // The top section with filename, size, checksum, and ID
      p = new JPanel(new FormLayout());
      p.add(createLabel("ID"));       p.add(im_blobIDLbl);
      p.add(createLabel("Source file"));   p.add(im_sourceFileLbl);
      p.add(createLabel("Filename")); p.add(im_filenameFld);
      p.add(createLabel("Format"));   p.add(im_formatChooser);
      p.add(createLabel("File size"));      p.add(im_fileSizeLbl);
      p.add(createLabel("MD5 checksum")); p.add(im_checksumLbl);

      p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      p2.add(p, BorderLayout.CENTER);

      // The buttons on the trailing side
      p = new JPanel(new BorderLayout());
      JPanel btnPanel = new JPanel();
         btnPanel.add(new JButton(im_viewActn));
         btnPanel.add(new JButton(im_exportActn));
      p.add(btnPanel, BorderLayout.AFTER_LINE_ENDS);

      p2.add(p, BorderLayout.SOUTH);

      // The split pane with the form and text
      im_textEditor.startPanel();
      iiisplitpane splitPane = new iiisplitpane(1,
         p2, im_textEditor);
      add(splitPane, BorderLayout.CENTER);

      updateView();
   }


   /** A little helper that grabs a JLabel for the text and right-justifies it,
    *  wasting the space on the left-hand side. That right-hand side then
    *  contains static text elements that are aligned. */
   private JLabel createLabel(String text) {
      JLabel label = computil.getJLabel(text, 0.0);
         label.setHorizontalAlignment(SwingConstants.TRAILING);

      return label;
   }


/* ---------------------------------------------------------------------
   Basic Stuff
   --------------------------------------------------------------------- */

   /** Updates the view after setting the blob in which the user wishes to edit
    *  a property. */
   private void updateView() {
      boolean                 bTest;
      DigitalItemBlob         blob = getBlob();
      String                  sText;
      milstring               ms = milstring.getInstance();



      // Filling the fields below fires document and combo events; marking is switched off so
      // displaying a blob does not count as an edit, and it is restored in finally even if a
      // setter throws.
      bTest = im_bMarkChanges;
      try {
         im_bMarkChanges = false;

         if (blob != null) {
            if (blob.isNew()) {
               // A blob that was never saved has no ID yet, so a placeholder is shown.
               sText = new StringBuffer().append("<").
                     append(ms.getString("New Object")).append(">").toString();
               im_blobIDLbl.setText(sText);
            } else {
               im_blobIDLbl.setText(blob.getBlobID());
            }

            im_sourceFileLbl.setText(blob.getSourceFile());

            im_filenameFld.setText(blob.getFilename());

            im_formatChooser.setSelectedFormat(blob.getFormat());

            im_fileSizeLbl.setText(BlobDirector.getSizeText(blob.getFileSize()));

            im_checksumLbl.setText(blob.getChecksum());

         } else {
            im_blobIDLbl.setText("<no data>");
            im_sourceFileLbl.setText("<no data>");
            im_filenameFld.setText("");
            // A null format selects the unknown entry.
            im_formatChooser.setSelectedFormat(null);
            im_fileSizeLbl.setText("<no data>");
            im_checksumLbl.setText("<no data>");
         }

      } finally {
         im_bMarkChanges = bTest;
      }

      // The text editor keeps its own mark flag and may skip its update entirely when
      // im_bUpdateText is false.
      im_textEditor.updateView();

      boolean              bHasBlob = (blob != null);
      user        theUser = user.getCurrentUser();
      boolean              bEditOK;

      Set authFuncs = new HashSet();
      // Need special level 1 auth
      authFuncs.add(user.ONE_PASSWORD_LEVEL_REQUIRED);
      authFuncs.add(authfunc.getFunction(1225));
      authFuncs.add(authfunc.getFunction(1226));

      // =================================================================
      // Set enabled/disabled states
      // =================================================================

      bEditOK = isEditable();
      // Editing needs both a busied record and every function in authFuncs.
      bEditOK &= theUser.hasAuthorization(authFuncs);

      im_filenameFld.setEnabled(bEditOK && bHasBlob);
      im_formatChooser.setEnabled(bEditOK && bHasBlob);
      im_textEditor.setEnabled(bEditOK && bHasBlob);

      boolean bHasPassword = (getRecord() != null) && getRecord().hasPassword();

      // The extra view and export functions are checked only for password-protected records;
      // otherwise having a blob is enough.
      im_viewActn.setEnabled(bHasBlob && (!bHasPassword || theUser.hasAuthorization(authfunc.getFunction(1227))));
      im_exportActn.setEnabled(bHasBlob && (!bHasPassword || theUser.hasAuthorization(authfunc.getFunction(1228))));

      // =================================================================
      // Reset flags
      // =================================================================

      setHasChanged(false);
   }


   private DigitalItemRecord getRecord() {
      return im_record;
   }


   /** Returns the blob we're currently editing. */
   final DigitalItemBlob getBlob() {
      DigitalItemRecord       rec = getRecord();
      // Without a record no blob is reported, even if im_blob is still set.
      DigitalItemBlob         blob = (rec != null) ? im_blob : null;

      return blob;
   }


   public void setBlob(DigitalItemRecord rec, DigitalItemBlob blob) {
      im_record = rec;
      im_blob = blob;

      updateView();
      // updateView always ends by clearing the changed flag, so a new, never-saved blob is marked
      // changed afterwards to keep "save" enabled for it.
      if ((im_blob != null) && im_blob.isNew()) {
         setHasChanged(true);
      }
   }


   /** Returns <code>true</code> if edits by the user are permitted (the record
    *  to which the blob belongs is busied and the document is OK). */
   public boolean isEditable() {
      boolean                 bEditable = false;
      DigitalItemRecord       rec = getRecord();


      // Only a record in the OK_BUSIED state can be edited; any other status or a null record
      // makes the editor read-only.
      if ((rec != null) && (rec.getStatusType() == RecordStatus.OK_BUSIED)) {
         bEditable = true;
      }

      return bEditable;
   }


   /** Sets a flag that tells whether any field of the blob has been changed. */
   private void setHasChanged(boolean b) {
      boolean                 bTest = im_bHasChanged;


      im_bHasChanged = b;
      // The save action is created lazily by getSaveAction and may not exist yet; it is refreshed
      // only when the flag actually flips.
      if ((bTest != im_bHasChanged) && (im_saveBlobActn != null)) {
         im_saveBlobActn.updateEnabled();
      }
   }


   /** Sets the authorization on all sub components, and then updates the
    *  various UI elements. */
   public void setAuthorization() {
      super.setAuthorization();
      updateView();
   }


/* ---------------------------------------------------------------------
   Helper methods
   --------------------------------------------------------------------- */

   /** Opens a Java file-open or choose dialog to prompt the user for a file. */
   private File chooseFile(String sFilename, boolean bForWriting) {
      File        file = null;
      milstring   ms = milstring.getInstance();
      JFileChooser            fc = new JFileChooser();

      fc.setMultiSelectionEnabled(false);
      fc.setDialogTitle(ms.getString("Choose file"));

      if (sFilename != null) {
         File dir;

         dir = fc.getCurrentDirectory();
         // A suggested name is placed in the chooser's current directory so the dialog opens with
         // it preselected.
         file = new File(dir, sFilename);
      }
      if (file != null) {
         fc.setSelectedFile(file);
      }

      // Cancel, close or an error all yield null.
      if (fc.showDialog(this, ms.getString("Choose")) != JFileChooser.APPROVE_OPTION) {
         // User cancelled the dialog or an error occurred
         return null;
      }
      file = fc.getSelectedFile();
      if (!bForWriting && !file.canRead()) {
         milmsgbox dlg = new milmsgbox("Error");
         dlg.addMessage(ms.getString("Cannot read file."));
         dlg.addMessage(ms.getString("Please choose another file."));
         dlg.showDialog(this);
         return chooseFile(sFilename, bForWriting);
      }

      return file;
   }


   SaveAction getSaveAction() {
      // The action is created on first request and its enabled state is synced at once with the
      // current changed flag.
      if (im_saveBlobActn == null) {
         im_saveBlobActn = new SaveAction(this);
         im_saveBlobActn.updateEnabled();
      }

      return im_saveBlobActn;
   }


/*========================================================================
   Action: Save changes to blob
   ======================================================================== */

   /** The "save changes" action. This action gets enabled and disabled as
    *  needed, depending on whether a blob has changed. The action sends a
    *  "saveText" request to save the blob's text, and then runs the parent
    *  action if one is set, or updates the record otherwise. */
   static class SaveAction extends iiiaction {

      private Action im_parentActn;
      private final DigitalItemBlobEditor editor;

      /** Constructor. Creates a new save action. */
      protected SaveAction(DigitalItemBlobEditor editor) {
         super("Save", "&Save", "Save", "Save",
               IconProxy.getProxy("tbsave.gif"));
         this.editor = editor;
         putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
      }


      void setParentAction(Action action) {
         // A parent action that is this action would make actionPerformed call itself without end,
         // so that value is ignored and the previous parent is kept.
         if ( action != this ) {
            im_parentActn = action;
         }
      }


      public void updateEnabled() {
         // Enabled state of this action depends on whether a blob has changed,
         // and whether the current user is authorized to edit.

         boolean bEnable = editor.im_bHasChanged;

         // Authorization is checked only when there is a change to save; without one the action
         // stays disabled.
         if (bEnable) {
            Set authFuncs = new HashSet();

            // Need special level 1 authorization
            authFuncs.add(user.ONE_PASSWORD_LEVEL_REQUIRED);

            authFuncs.add(authfunc.getFunction(1225));
            authFuncs.add(authfunc.getFunction(1226));

            user        theUser = user.getCurrentUser();

            bEnable = theUser.hasAuthorization(authFuncs);
         }

         setEnabled(bEnable);
      }


      public void actionPerformed(ActionEvent e) {
         DigitalItemRecord       rec = editor.getRecord();
         DigitalItemBlob         blob;


         if (rec == null) {
            return;
         }

         blob = editor.getBlob();
         if (blob != null) {
            // Saving a new blob comes first so that the ID check below can see an ID it may have
            // received; a blob still without an ID gets no filename, format or text update.
            if (blob.isNew()) {
               editor.im_director.saveNewBlob(blob);
            }

            if (blob.getBlobID() != null) {
               blob.setFilename(editor.im_filenameFld.getText());
               blob.setFormat(editor.im_formatChooser.getSelectedFormat());

               Request req = new Request("blob");
               req.put("action", "saveText");
               req.put("id", blob.getBlobID());
               req.put("text", editor.im_textEditor.getContent());

               ApplicationContext context = ApplicationContext.Registry.lookup();
               Response response = context.sendRequest(req);
               // hasText mirrors the outcome of the saveText request, so a failed request leaves
               // the blob marked as having no text.
               if ( response.statusOK() ) {
                  blob.setHasText(true);
               }
               else {
                  blob.setHasText(false);
               }
            }
         }

         // With a parent action the record update is left to it; otherwise the record is written
         // here and stays busied for further edits.
         if (im_parentActn != null) {
            im_parentActn.actionPerformed(e);
         } else {
            // If we don't have a parent action, update the record and leave
            // it busy.
            RecordUtils.updateRecord(editor.getRecord(),
                  RecordBusyState.LEAVEBUSY,
                  editor);
         }

         editor.setHasChanged(false);

         // Something might have changed while the parent action did its work,
         // so update the whole UI. We don't want to take up time loading the
         // text of the blob, though, so turn that off.

         boolean bTest = editor.im_bUpdateText;
         // Reloading the text would replace what the user just saved with a fresh server copy,
         // which is slow, so only the form and enabled states are refreshed; the flag is restored
         // even if updateView throws.
         try {
            editor.im_bUpdateText = false;
            editor.updateView();

         } finally {
            editor.im_bUpdateText = bTest;
         }
      }
   }



/*========================================================================
   Action: Launch a viewer for the blob
   ======================================================================== */

   private static class ViewBlobAction extends iiiaction {

      private final DigitalItemBlobEditor editor;
      
      /** Constructor. Creates a new view action to launch a viewer for the
       * blob. */
      protected ViewBlobAction(DigitalItemBlobEditor editor) {
         super("ViewBlob", "Lau&nch", "Launch", "Launch", (IconProxy) null);
         this.editor = editor;
      }


      /** Carries out the action. */
      public void actionPerformed(ActionEvent e) {
         try {
            editor.viewBlob();

         } catch (IOException exc) {
            // Failures are only printed to standard output; the user sees no dialog.
            System.out.println(exc);
            exc.printStackTrace(System.out);
         }
      }
   }


   private void viewBlob()
         throws IOException {
      DigitalItemBlob         blob = getBlob();
      DigiType                type;
      File                    file;
      String                  sExt = null;


      if (blob == null) {
         return;
      }

      ApplicationContext context = ApplicationContext.Registry.lookup();
      // The viewer type is looked up by format first, then by the edited filename, then by the
      // source file name; the first match wins.
      type = DigiType.getTypeByType(context, blob.getFormat());
      if (type == null) {
         type = DigiType.getTypeByFilename(context, blob.getFilename());
         if (type == null) {
            type = DigiType.getTypeByFilename(context, blob.getSourceFile());
         }
      }


      if (type != null) {
         sExt = type.getExtension(0);
      }
      if ((sExt == null) || (sExt.length() == 0)) {
         int         len, ndx;
         String      tmp;

         tmp = blob.getSourceFile();
         if (tmp != null) {
            len = tmp.length();

            ndx = tmp.lastIndexOf('.');
            // len - ndx counts the dot plus the characters after it, so at most four may follow:
            // "scan.tiff" has len 9, ndx 4, 9 - 4 = 5 and yields ".tiff"; "a.jpeg2" gives 6 and is
            // rejected. The dot is kept because createTempFile uses the suffix as given.
            if ((ndx > -1) && ((len - ndx) <= 5)) {
               // There's a period and at most 4 characters after it; looks
               // like an extension.
               sExt = tmp.substring(ndx);
            }
         }

         if ((sExt == null) || (sExt.length() == 0)) {
            // Without any usable extension the temp file is named as HTML for the browser.
            sExt = ".html";
         }
      }


      // Create a temporary file that's to be deleted upon exit and place blob
      //  data into that file.
      file = File.createTempFile("blob", sExt);
      if (file == null) {
         return;
      }

      // The temp file is removed when the JVM exits, not when the viewer closes, so it stays
      // readable for the launched viewer.
      file.deleteOnExit();
      // The blob data is written into the temp file before the viewer is pointed at it.
      ExportBlob       exporter = new ExportBlob(this, blob, file);
      exporter.export();

      // Now open url to file to launch viewer.
      BrowserLauncher.openURL(file.toURL().toString());

   }



/*========================================================================
   Action: Export blob contents to file
   ======================================================================== */

   private static class ExportBlobAction extends iiiaction {

      private final DigitalItemBlobEditor editor;
      
      protected ExportBlobAction(DigitalItemBlobEditor editor) {
         super("ExportBlob", "E&xport", "Export", "Export", (IconProxy) null);
         this.editor = editor;
      }


      public void actionPerformed(ActionEvent e) {
         try {
            editor.exportBlob();

         } catch (IOException exc) {
            System.out.println(exc);
            exc.printStackTrace(System.out);
         }
      }
   }


   private void exportBlob()
         throws IOException {
      DigitalItemBlob         blob = getBlob();
      File                    file;


      if (blob == null) {
         return;
      }

      // The blob's filename is offered as the default, and no readability check applies because
      // the file is being written.
      file = chooseFile(blob.getFilename(), true);
      if (file == null) {
         return;
      }

      ExportBlob       exporter = new ExportBlob(this, blob, file);
      exporter.export();
   }




/*========================================================================
   DocumentListener methods
   ======================================================================== */

   public void insertUpdate(DocumentEvent e) {
      if (im_bMarkChanges) {
         setHasChanged(true);
      }
   }

   public void removeUpdate(DocumentEvent e) {
      if (im_bMarkChanges) {
         setHasChanged(true);
      }
   }

   /**
    * Attribute changes are not edits to the filename and do not mark changes.
    */
   public void changedUpdate(DocumentEvent e) {
   }






/* ---------------------------------------------------------------------
   Helper Classes
   --------------------------------------------------------------------- */



/*========================================================================
   Helper class: FormatChooser
   ======================================================================== */

/** This little helper class wraps a {@link javax.swing.JComboBox} drop-down
 *  list with the ability to represent unknown file formats by the MIME type as
 *  found in the {@link DigitalItemBlob#setFormat blob's "format" field}.
 */
   private static class FormatChooser extends iiipanel implements ActionListener {

      private final DigitalItemBlobEditor editor;

      /** The combo with the various, known formats. The last item in the list
       *  is the entry that represents unknown formats. */
      private JComboBox im_combo;

      /** The label that shows the MIME type of the selected known format, or
       *  the raw format text for an unknown format. */
      private JLabel im_mimeLbl;

      /** This entry represents unknown formats; when it is selected, the
       *  format is taken from the text of <code>im_mimeLbl</code>. */
      private TypeEntry im_unknownEntry;

      /** A helper flag to suppress certain functions. We set this to
       *  <code>false</code> when we update the combo's selection without
       *  marking changes. */
      private boolean im_bMarkChanges;


      private FormatChooser(DigitalItemBlobEditor editor) {
         super(new BorderLayout());
         this.editor = editor;

         TypeEntry               entry;
         List<DigiType>          types;
         DigiType                type;
         int                     i, typeCnt;

         im_bMarkChanges = true;

         // Set up a combo box with the various, known file types.
         types = DigiType.getTypes();
         typeCnt = types.size();

         // One extra slot holds the unknown entry, which must stay last.
         TypeEntry[]       items = new TypeEntry[typeCnt + 1];
         for (i = 0; i < typeCnt; i++) {
            type = types.get(i);
            items[i] = new TypeEntry(type);
         }

         // Add one final entry for "unknown"
         im_unknownEntry = new TypeEntry(null);
         items[typeCnt] = im_unknownEntry;

         im_combo = new JComboBox(items);
         // The listener is added after construction, so the combo's initial selection does not
         // reach actionPerformed.
         im_combo.addActionListener(this);

         im_mimeLbl = new JLabel("");

         add(im_combo, BorderLayout.BEFORE_LINE_BEGINS);
         add(im_mimeLbl, BorderLayout.CENTER);
      }


      public void setEnabled(boolean bEnabled) {
         super.setEnabled(bEnabled);
         im_combo.setEnabled(bEnabled);
      }


      /** Returns the format of the selected entry (which is the MIME type of
       *  the file). */
      private String getSelectedFormat() {
         String                  sFormat;
         TypeEntry               sel = (TypeEntry)im_combo.getSelectedItem();


         if (sel == null) {
            return "";
         }
         // Known entries report their type string; the unknown entry reports whatever raw format
         // the label holds, which is "" after the user picks it by hand.
         sFormat = sel.getType() != null ? sel.getType().getType() : im_mimeLbl.getText();

         return sFormat;
      }


      private void setSelectedFormat(String sFormat) {
         int                     i, cnt;
         TypeEntry               item;
         DigiType                type;

         cnt = im_combo.getItemCount();
         for (i = 0; i < cnt; i++) {
            item = (TypeEntry)im_combo.getItemAt(i);
            type = item.getType();
            // A null or unmatched format matches no entry and falls through to the unknown entry.
            if ((type != null) && (type.getType().equals(sFormat))) {
               selectEntry(item);
               return;
            }
         }

         // Couldn't find format, use the "unknown" entry
         selectEntry(im_unknownEntry);
         // This must follow selectEntry: selecting the entry fires actionPerformed, which sets the
         // label to "" for the unknown entry, so the raw format would otherwise be lost.
         im_mimeLbl.setText(sFormat);
      }


      private void selectEntry(TypeEntry entry) {
         // setSelectedItem calls actionPerformed synchronously, and that handler calls
         // editor.setHasChanged directly without checking the editor's own flag, so this chooser
         // needs its own flag to keep programmatic selections from enabling "save".
         boolean                 bTest = im_bMarkChanges;
         im_bMarkChanges = false;
         im_combo.setSelectedItem(entry);

         im_bMarkChanges = bTest;
      }


      /** Handles selection changes in the combo. */
      public void actionPerformed(ActionEvent e) {
         String                  sText = "";
         TypeEntry               item = (TypeEntry)im_combo.getSelectedItem();


         if (item != null) {
            DigiType                type = item.getType();

            if (type != null) {
               sText = new StringBuffer().append("(").
                     append(type.getMimeType()).append(")").toString();
            }
         }
         im_mimeLbl.setText(sText);

         if (im_bMarkChanges) {
            editor.setHasChanged(true);
         }
      }



/*========================================================================
   Helper class: TypeEntry
   ======================================================================== */

      /** The entries in the format-chooser combo. */
      private class TypeEntry {

         /** The <code>DigiType</code> object that represents the current
          *  entry. */
         private DigiType im_type;


         /** Creates a wrapper for a <code>DigiType</code> entry. The type can
          *  be <code>null</code>: This represents "unknown" file type. */
         private TypeEntry(DigiType type) {
            im_type = type;
         }


         /** Returns the <code>DigiType</code> object that represents the
          *  current entry. */
         private DigiType getType() {
            return im_type;
         }


         /** Returns the text that represents the current format-chooser
          *  entry. */
         public String toString() {
            DigiType                type = getType();
            return type != null ? type.getDisplay() : "<unknown>";
         }
      }
   }



/*========================================================================
   Helper class: BlobTextEditor -- Edit a blob's text
   ======================================================================== */

/** A simple editor to edit a blob's text. This text gets stored separately
 *  from the blob. */
   static class BlobTextEditor extends iiipanel implements DocumentListener {

      /** The text area that holds the blob's text, which we save separately
       *  from the blob. */
      JTextArea im_text;

      /** A secondary action that lets the user extract the blob's text. Not
       *  all systems support extracting text. */
      private iiiaction im_extractActn;

      /** A secondary action that lets the user load a text from a file. The
       *  text will not automatically overwrite the content of the blob's text.
       *  The user will still have to save the changes. */
      private iiiaction im_loadActn;

      /** Another secondary action that clears the current blob's text. */
      private iiiaction im_clearActn;

      /** Helper flag to suppress certain actions; set to <code>false</code>
       *   wherever appropriate. */
      boolean im_bMarkChanges;

      final DigitalItemBlobEditor editor;
      private BlobTextEditor(DigitalItemBlobEditor editor) {
         super(new BorderLayout());
         this.editor = editor;

         im_bMarkChanges = true;

         im_text = new JTextArea();
         im_text.setLineWrap(true);
         im_text.setWrapStyleWord(true);
         im_text.getDocument().addDocumentListener(this);

         ApplicationContext context = ApplicationContext.Registry.lookup();
         // The extract action exists only where extraction is available; pack and updateView check
         // it for null.
         if (BlobUtils.isExtractTextAvailable(context)) {
            im_extractActn = new ExtractAction(this);
         }
         im_loadActn = new LoadAction(this);
         im_clearActn = new ClearAction(this);
      }

      public void pack() {
         // Same guard as the editor's pack: later calls do nothing.
         if (getComponentCount() > 0) {
            return;
         }

         add(new JScrollPane(im_text), BorderLayout.CENTER);

         JPanel btnPanel = new JPanel();
            if (im_extractActn != null) {
               btnPanel.add(new JButton(im_extractActn));
            }
            btnPanel.add(new JButton(im_loadActn));
            btnPanel.add(new JButton(im_clearActn));
         JPanel p = new JPanel(new BorderLayout());
            p.add(btnPanel, BorderLayout.AFTER_LINE_ENDS);
         add(p, BorderLayout.SOUTH);

         setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Associated text")));
      }


      private void updateView() {
         // When text updates are suppressed, enabled states of the text area and its actions are
         // left untouched too.
         if ( !editor.im_bUpdateText ) return;

         DigitalItemBlob         blob = editor.getBlob();
         boolean                 bBlob = (blob != null), bText;
         user        theUser;

         bText = bBlob && blob.hasText();

         boolean                 bEditOK, bAuth;


         bEditOK = editor.isEditable();

         theUser = user.getCurrentUser();
         // The panel's own enabled state, set by the editor from its edit rights, is part of the
         // text authorization.
         bAuth = isEnabled() && theUser.hasAuthorization(1230);


         im_text.setEnabled(bEditOK && bBlob  && bAuth);

         boolean                 bTest;

         bTest = im_bMarkChanges;
         try {
            im_bMarkChanges = false;

            // Text is fetched only for blobs that have stored text and an ID; otherwise the area
            // is cleared.
            if (bText && (blob.getBlobID() != null)) {
               updateText(blob);

            } else {
               im_text.setText("");
            }

         } finally {
            im_bMarkChanges = bTest;
         }


         if (im_extractActn != null) {
            im_extractActn.setEnabled(bEditOK && bBlob  && bAuth &&
                  BlobUtils.canExtractText(editor.getBlob()));
         }


         im_loadActn.setEnabled(bEditOK && bBlob && bAuth);
         im_clearActn.setEnabled(bEditOK && bBlob && bAuth);
      }


      public void setEnabled(boolean bEnabled) {
         // Re-running updateView applies the new enabled state to the text area and its actions.
         super.setEnabled(bEnabled);
         updateView();
      }



   /*========================================================================
      Method to retrieve the text we extracted
      ======================================================================== */

      /** Returns the blob text as a <code>List</code> of String objects, so
       *  that the "save changes" action can retrieve the blob's text that's
       *  to be saved. */
      private java.util.List getContent() {
         // Leading and trailing whitespace is dropped before splitting, e.g. "a\nb\n\n" gives
         // ["a", "b"]; an empty area gives a one-element list holding "".
         String[] text = im_text.getText().trim().split("\\n");
         
         return Arrays.asList(text);
      }


   /*========================================================================
      Updating the text.
      ======================================================================== */

      private void updateText(DigitalItemBlob blob) {
         // The enabled state is captured before disabling the area for loading, so TextLoader can
         // restore it once the text arrives.
         boolean                 bEnabled = im_text.isEnabled();

         im_text.setText("Loading text...");
         im_text.setCaretPosition(0);
         im_text.setEnabled(false);

         new Thread(new TextLoader(blob.getBlobID(), bEnabled)).start();
      }


   /* ---------------------------------------------------------------------
      DocumentListener
      --------------------------------------------------------------------- */

      public void insertUpdate(DocumentEvent e) {
         if (im_bMarkChanges) {
            editor.setHasChanged(true);
         }
      }

      public void removeUpdate(DocumentEvent e) {
         if (im_bMarkChanges) {
            editor.setHasChanged(true);
         }
      }

      public void changedUpdate(DocumentEvent e) {
      }




   /*========================================================================
      Helper runnable: TextLoader -- Retrieves the text associated with a
            blob, replaces the current text with it
      ======================================================================== */

      class TextLoader implements Runnable {


         /** The ID of the blob whose text we shall load. */
         String im_blobID;

         /** A flag that tells whether to change the text-area's enabled state
          *  to <code>true</code> or <code>false</code> after overwriting the
          *  text contained in the current blob's text-area. */
         boolean im_bEnable;


         private TextLoader(String blobID, boolean enable) {
            im_blobID = blobID;
            im_bEnable = enable;
         }


         public void run() {
            StringBuffer      buf = new StringBuffer();

            Request req = new Request("blob");
            req.put("action", "getText");
            req.put("id", im_blobID);

            ApplicationContext context = ApplicationContext.Registry.lookup();
            Response response = context.sendRequest(req);
            if (response.statusOK()) {
               List text = response.getList("text");
               if  (text != null ){
                  int cnt = text.size();
                  for (int i = 0; i < cnt; i++) {
                     // Each line gets a trailing "\n", so the loaded text always ends with a
                     // newline; getContent trims it off again on save.
                     buf.append((String)(text.get(i)));
                     buf.append("\n");
                  }
               }

            } else {
               // On failure buf stays empty, so a still-current blob's text area is cleared and
               // re-enabled rather than left showing "Loading text...".
               System.out.println(response.getString("message", "<no error message>"));
            }

            try {
               // Swing components must be touched on the event thread; invokeAndWait hands the
               // result over and blocks this loader until it is applied.
               SwingUtilities.invokeAndWait(new Runnable() {
                  public void run() {
                     DigitalItemBlob         newBlob = editor.getBlob();


                     // Only show the text if the blob is still the one we loaded it for
                     if ((newBlob != null) && im_blobID.equals(newBlob.getBlobID())) {
                        boolean                 bTest;
                        bTest = im_bMarkChanges;
                        try {
                           im_bMarkChanges = false;

                           im_text.setText(buf.toString());
                           im_text.setCaretPosition(0);
                           im_text.setEnabled(im_bEnable);

                        } finally {
                           im_bMarkChanges = bTest;
                        }
                     }
                  }
               });

            } catch (Exception e) {
               // Ignored; the text area is left as it is.
            }
         }
      }





   /*========================================================================
      Action: Extract text from a blob
      ======================================================================== */

      private static class ExtractAction extends iiiaction {

      private final BlobTextEditor textEditor;         
         
         /** Creates a new action that lets the user extract a blob's text from
          *  a blob. */
         protected ExtractAction(BlobTextEditor textEditor) {
            super("ExtractText", "Ext&ract", "Extract", "Extract", (IconProxy) null);
            this.textEditor = textEditor;            
            AVAILABLE = null;
         }


         /** An availability flag; it is <code>null</code> initially. */
         private Boolean AVAILABLE;


         /** Performs the action. Attempts to extract the text from the blob,
          *  and places the results in the text-area.*/
         public void actionPerformed(ActionEvent e) {
            StringBuffer      buf = new StringBuffer();

            try {
               extractText(buf);
            } catch (IOException exc) {
               System.out.println(new StringBuffer().append("Caught ").
                     append(exc).toString());
               exc.printStackTrace(System.out);
            }

            // The text area's listener is marking changes here, so extracted text enables "save";
            // a null stream clears the area, and after an IOException the partial text is shown.
            textEditor.im_text.setText(buf.toString());
            textEditor.im_text.setCaretPosition(0);
         }


         /** Extracts the text from a blob. */
         private void extractText(StringBuffer buf)
               throws IOException {
            InputStream         in;
            BufferedInputStream         bIn;
            int                     read;
            Reader                  reader;
            String                  sChunk;
            char[]                  chunk = new char[256];

            in = BlobUtils.extractTextStream(textEditor.editor.getBlob(), textEditor);
            if (in == null) {
               return;
            }

            bIn = new BufferedInputStream(in, 1024);
            reader = new InputStreamReader(bIn, "UTF8");
            // Characters are decoded as UTF-8; read returns -1 at end of stream, which ends the
            // loop.
            while ((read = reader.read(chunk, 0, chunk.length)) > 0) {
               sChunk = new String(chunk, 0, read);
               buf.append(sChunk);
            }

            reader.close();
         }
      }



   /*========================================================================
      Action: Load text for a blob from a text file.
      ======================================================================== */
      private static class LoadAction extends iiiaction {

      private final BlobTextEditor textEditor;         
         protected LoadAction(BlobTextEditor textEditor) {
            super("LoadText", "&Load", "Load", "Load", (IconProxy) null);
            this.textEditor = textEditor;            
         }


         public void actionPerformed(ActionEvent e) {
            File                    file = null;
            StringBuffer            buf = new StringBuffer();

            file = textEditor.editor.chooseFile(null, false);
            if (file == null) {
               // User hit "cancel"
               return;
            }

            try {
               // FileReader uses the platform default charset; readLine strips line terminators,
               // which are rewritten as "\n".
               BufferedReader br = new BufferedReader(new FileReader(file));
               String s;
               while ((s = br.readLine()) != null) {
                  buf.append(s);
                  buf.append("\n");
               }
               br.close();

            } catch (IOException exc) {
               System.out.println(new StringBuffer().append(">>> couldn't read: ").
                     append(exc).toString());
            }

            // Marking is on, so loading fills the area and enables "save" without writing the
            // blob; on a read error the partial text is still shown.
            textEditor.im_text.setText(buf.toString());
            textEditor.im_text.setCaretPosition(0);
         }
      }



   /*========================================================================
      Action: Clear text of the blob
      ======================================================================== */

      private static class ClearAction extends iiiaction {

      private final BlobTextEditor textEditor;         
         protected ClearAction(BlobTextEditor textEditor) {
            super("ClearText", "&Clear", "Clear", "Clear", (IconProxy) null);
            this.textEditor = textEditor;            
         }


         public void actionPerformed(ActionEvent e) {
            // Clearing non-empty text fires removeUpdate and so marks the blob changed; clearing
            // an empty area fires nothing.
            textEditor.im_text.setText("");
            textEditor.im_text.setCaretPosition(0);
         }
      }


   }   // END Helper class: BlobTextEditor.
}
