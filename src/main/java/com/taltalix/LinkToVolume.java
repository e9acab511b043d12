/*
 * Shows the volume records linked to an item's parent record in a single-selection table and links
 * the item to the one the user picks. A LinkToVolume panel reads each listed volume record while
 * building its table model, keeps the opened records in m_volumeCache, and closes them in exit().
 * Callers call startPanel() and then read the table, so the table must exist by then. RecordAction
 * opens a modal dialog from the record editor and, on Attach, links the volume to the item and
 * copies its 'v' field. NewItem asks the same question while an item is being created and hands
 * the chosen ID back through a one-element array.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Provides a panel for linking an item record to one of the
volume records linked to its parent record. */
public class LinkToVolume extends iiipanel {
   /**
    * Built by createTable() from m_model, so it is null until pack() has run.
    */
   private JTable m_table;
   private WorkRec.Parent m_parentRec;
   private sumtablemodel m_model;
   /**
    * Maps each listed volume's RecordID to the WorkRec opened for it in createModel(); exit()
    * closes these records and empties the map.
    */
   private Map m_volumeCache;
   
   private LinkToVolume(WorkRec.Parent parentRec) {
      super(new BorderLayout());
      
      m_parentRec = parentRec;
      m_volumeCache = new Hashtable();
   }
   
   /**
    * True only when volume records are supported, rec is an item, and the item links to at most
    * one bib; for example, an item linked to two bibs gives false.
    */
   public static boolean isAvailable(WorkRec rec) {
      if (!VolumeRecord.isAvailable()) {
         return false;
      }
      
      if (rec == null) {
         return false;
      }

      return (rec.getRecordType() == RecordType.ITEM) &&
         (rec.getData().getLinks().getLinksOfType(RecordType.BIB).size() <= 1);
   }
   
   /**
    * The model is built first because createTable() reads m_model.
    */
   public void pack() {      
      m_model = createModel();
      m_table = createTable();
      add(new JScrollPane(m_table), BorderLayout.CENTER);      
   }
   
   /**
    * Walks the parent's VOLUME links, skips IDs that RecordUtils reports as new, and reads each
    * remaining record; a null parent gives an empty vector and so a table with zero rows, which
    * callers treat as "no linkable volumes".
    */
   private sumtablemodel createModel() {
      sumtablemodel model = new sumtablemodel(RecordType.VOLUME);
      
      Vector volumes = new Vector();
      if (m_parentRec != null) {
         RecordLink[] links = LinkUtils.getLinksOfType(m_parentRec,
                                                       RecordType.VOLUME);
         for (int i = 0; i < links.length; i++) {
            RecordLink link = links[i];
            RecordID volumeID = link.getRecordID();
            
            if (!RecordUtils.isNewRecord(volumeID)) {
               WorkRec hrec = WorkRec.getRecord
                  (this, volumeID, RecordOp.READ);
               
               // The ID and its opened record are stored together, so every row has a cached
               // record for exit() to close, and an empty table always means an empty cache.
               volumes.add(volumeID);
               m_volumeCache.put(volumeID, hrec);
            }
         }
      }
      
      model.setVector(volumes);
      return model;
   }
   
   private JTable createTable() {
      BasicTable table = new BasicTable(m_model);
      table.setRowHeightResizable(false);
      // Column index 1 is kept at a fixed width, so the model must supply at least two columns.
      table.getColumnModel().getColumn(1).setResizable(false);
      
      table.setDefaultRenderer(Boolean.class,
         new CheckBoxTableCellRenderer(true));
      table.setDefaultRenderer(Number.class, new NumberRenderer());
      
      table.setAutoCreateColumnsFromModel(true);
      table.getTableHeader().setReorderingAllowed(false);
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      
      return table;
   }
   
   private JTable getTable() {
      return m_table;
   }
   
   /**
    * getSelectedRow() gives -1 when no row is selected, which is mapped to null; that null
    * disables Attach and means nothing is linked.
    */
   private RecordID getSelectedID() {
      int row = getTable().getSelectedRow();
      return (row > -1) ? m_model.getRecordID(row) : null;
   }
   
   /**
    * If the superclass vetoes the exit, the cached records stay open; clearing the map afterwards
    * makes a second call close nothing again.
    */
   public boolean exit() {
      if (!super.exit()) {
         return false;
      }
      
      Iterator i = m_volumeCache.values().iterator();
      while (i.hasNext()) {
         Object obj = i.next();
         if (obj instanceof WorkRec) {
            ((WorkRec)obj).close();
         }
      }
      m_volumeCache.clear();
      
      return true;
   }
   
   public static class RecordAction extends editrec.RecordAction
      implements javax.swing.event.ListSelectionListener
   {
      private iiidialog m_dialog;
      private LinkToVolume m_linkToVolume;
      private ActionListener m_buttonHandler;
      private JButton m_attachBtn;
      private JButton m_cancelBtn;
      
      public RecordAction(editrec editor) {
         super(editor, "add_to_volume", "Lin&k to Volume Record");
      }
      
      public boolean isAvailable(WorkRec rec) {
         return LinkToVolume.isAvailable(rec);
      }
      
      /**
       * Enabled only for an item whose parent exists, that links to at most one bib, whose parent
       * has at least one volume link, and that has no volume yet; for example, one bib link, three
       * parent volumes and a null getVolumeID() gives enabled.
       */
      public void updateEnabled() {
         boolean enabled = false;
         
         WorkRec rec = getRecord();
         if (rec instanceof ItemRecord) {
            ItemRecord irec = (ItemRecord)rec;
         
            WorkRec brec = getParentRecord();
            if (brec != null) {
               int bibCnt = LinkUtils.getLinkCount(irec, RecordType.BIB);
               int volumeCnt = LinkUtils.getLinkCount(brec, RecordType.VOLUME);
            
               enabled = (bibCnt <= 1) && (volumeCnt > 0) &&
                         (irec.getVolumeID() == null);
            }
         }
         
         setEnabled(enabled);
      }
      
      public void actionPerformed(ActionEvent e) {
         editrec editor = getEditor();
         iiipanel panel = new iiipanel(new BorderLayout());
         
         m_linkToVolume = new LinkToVolume(getParentRecord());         
         m_linkToVolume.startPanel();
         JTable table = m_linkToVolume.getTable();
         
         // Returning here needs no exit(), since zero rows means nothing was cached.
         if (table.getRowCount() == 0) {
            milmsgbox dlg = new milmsgbox("No Linkable Volumes");
            dlg.addMessage
              (milstring.getInstance().getString("No linkable volumes exist for the current bib."));
            dlg.showDialog(editor);
            return;
         }
         
         table.getSelectionModel().addListSelectionListener(this);
         
         panel.add(m_linkToVolume, BorderLayout.CENTER);
         
         JPanel buttonPanel = new JPanel();
         
         m_buttonHandler = new ButtonHandler();

         m_attachBtn = computil.getJButton("&Attach");
         m_attachBtn.addActionListener(m_buttonHandler);
         // Attach starts disabled when no row is selected, and valueChanged() keeps it in step
         // afterwards.
         m_attachBtn.setEnabled(m_linkToVolume.getSelectedID() != null);
         buttonPanel.add(m_attachBtn);

         m_cancelBtn = computil.getJButton("&Don't Attach");
         m_cancelBtn.addActionListener(m_buttonHandler);
         buttonPanel.add(m_cancelBtn);

         panel.add(buttonPanel, BorderLayout.SOUTH);
         
         m_dialog = iiidialog.createDialog
            (panel, editor, "Link To Volume", true);
         registerEscape(panel);
         
         m_dialog.pack();
         m_dialog.show();
         // show() on the modal dialog returns once it is hidden; the buttons already call exit(),
         // which empties the cache, so this check only closes the records when Escape hid the
         // dialog.
         if (!m_linkToVolume.m_volumeCache.isEmpty()) {
            m_linkToVolume.exit();
         }
      }
      
      /**
       * Binds Escape to hide the dialog both window-wide on the panel and in the table's own
       * focused map, so Escape still works while the table has focus.
       */
      private void registerEscape(JComponent panel) {
         Action actn = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
               if (m_dialog != null) {
                  m_dialog.setVisible(false);
               }
            }
         };
         
         InputMap im = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
         if (im != null) {
            ActionMap am = panel.getActionMap();
            if (am != null) {
               im.put(KeyStroke.getKeyStroke("pressed ESCAPE"), actn);
               // The action object serves as its own key in the action map.
               am.put(actn, actn);
            }
         }
         
         JComponent c = m_linkToVolume.getTable();
         im = c.getInputMap();
         if (im != null) {
            ActionMap am = c.getActionMap();
            if (am != null) {
               im.put(KeyStroke.getKeyStroke("pressed ESCAPE"), actn);
               am.put(actn, actn);
            }
         }
      }
      
      /**
       * Opens a separate handle on the chosen volume and suspends its changes while the link is
       * made. It then replaces the item's 'v' fields with a non-editable copy of the volume's 'v'
       * content, and resumes and closes the volume. The editor is refreshed only if saving the
       * item succeeds.
       */
      private void attachSelectedVolume() {
         WorkRec irec = getRecord();
         
         RecordID volumeID = m_linkToVolume.getSelectedID();
         if (volumeID != null) {
            WorkRec vrec = WorkRec.getRecord
               (this, volumeID, RecordOp.READ);
            vrec.suspendChanges();
         
            LinkUtils.linkRecords(vrec, irec);
            
            // Removing every 'v' field first leaves the item with at most one 'v' field: the
            // volume's, or none if the volume has no 'v' content.
            FieldUtils.removeFields
               (irec, FieldSelector.getVarFields('v'));
            
            VarField vFld = FieldUtils.getVarField(vrec, 'v');
            if ( (vFld != null) && (vFld.getContent() != null) ) {
               FieldSpec.Var newfld =
                  FieldSpecFactory.getVarNonEditable('v');
               FieldUtils.insertField(irec, newfld);
               FieldUtils.setContent(irec, newfld.getTag(), vFld.getContent());
            }
         
            vrec.resumeChanges();
            vrec.close();
            
            if (RecordUtils.updateRecord(irec, getEditor())) {
               getEditor().enableActions(true);
               getEditor().addTransferAndLinkActions(iiiactionmanager.getManager(getEditor()));
               getEditor().updateAdditionalLinkPanel();
            }
         }
      }
      
      /**
       * Both buttons hide the dialog and call exit(); only Attach links the volume first.
       */
      private class ButtonHandler implements ActionListener {
         public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            
            if (source == m_attachBtn) {
               attachSelectedVolume();
            }
             
            if (m_dialog != null) {
               m_dialog.setVisible(false);
            }

            m_linkToVolume.exit();
         }
      }
      
      /**
       * Intermediate events fired while the selection is still changing are ignored, so the button
       * is updated once per final selection.
       */
      public void valueChanged(ListSelectionEvent e) {
         if (e.getValueIsAdjusting()) {
            return;
         }
         
         m_attachBtn.setEnabled(m_linkToVolume.getSelectedID() != null);
      }
   }
   
   /**
    * Offers, during item creation, a choice between linking to one of the parent's volumes and
    * using no volume.
    */
   public static class NewItem extends iiipanel {
      private JRadioButton m_dontLinkRb;
      private JRadioButton m_linkRb;
      private LinkToVolume m_linkToVolume;
      private WorkRec.Parent m_parentRec;
      
      public NewItem(WorkRec.Parent parentRec) {
         super(new BorderLayout());         
         m_parentRec = parentRec;
      }
      
      /**
       * Returns true to go on and false when the user cancels. aVolumeID must have at least one
       * slot, and aVolumeID[0] is written only when the user confirms with "Select a volume
       * record" chosen; otherwise it is left as it was.
       */
      public boolean chooseVolume
         (RecordID[] aVolumeID, Component parent)
      {
         m_linkToVolume = new LinkToVolume(m_parentRec);
         m_linkToVolume.startPanel();
         JTable table = m_linkToVolume.getTable();

         if (table.getRowCount() <= 0) {
            // if no linkable volumes, don't alarm user,
            // continue instead of simply returning false
            return true;
         }
         
         ButtonGroup group = new ButtonGroup();
         
         m_dontLinkRb = computil.getJRadioButton("Don't use a volume record");
         group.add(m_dontLinkRb);
         
         m_linkRb = computil.getJRadioButton("Select a volume record");
         group.add(m_linkRb);
         m_linkRb.setSelected(true);
         
         JPanel p = new JPanel(new stacklayout(5));
         p.add(m_dontLinkRb);
         p.add(m_linkRb);
         
         add(p, BorderLayout.NORTH);
         add(m_linkToVolume, BorderLayout.CENTER);
         
         // The first row is preselected to match the default radio choice, so pressing OK at once
         // links to the first listed volume.
         table.setRowSelectionInterval(0,0);
         
         milmsgbox dlg = new milmsgbox("Link To Volume", milmsgbox.PLAIN_DIALOG);
         dlg.addObjElement(this);
         dlg.addOptButton("&OK");
         dlg.addOptButton("&Cancel");
         
         // A response of 0 is the first option button added, "&OK"; "&Cancel" is 1.
         Integer response = (Integer)dlg.showDialog(parent);
         
         if (response.intValue() == 0) {
            if (m_linkRb.isSelected()) {
               aVolumeID[0] = m_linkToVolume.getSelectedID();
            }
            
            // The cached volume records are closed whether the user confirms or cancels.
            m_linkToVolume.exit();
            return true;
         }
         
         m_linkToVolume.exit();
         return false;
      }
   }
}
