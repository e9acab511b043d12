package com.taltalix.bool.editor;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.taltalix.AppContext;
import com.taltalix.bool.TargetType;
import com.taltalix.bool.domain.FieldSpec;
import com.taltalix.bool.domain.PartialQueryVisitable;
import com.taltalix.bool.domain.PartialQueryVisitor;
import com.taltalix.bool.domain.RecordSpec;
import com.taltalix.bool.domain.ReviewFileDefinitionReader;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.computil;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.fldspecpopmodel;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWPopField;
import com.taltalix.sierraweb.ui.SierraPopField;
import com.taltalix.util.RecordBridge;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Based on an input record type and discriminator {@link Supplier supplier}, 
 * determines a target - the record type of the bibliographic entity to 
 * which a partial query is to be applied, and the discriminator used to 
 * combine the results of passing sub-queries through the relation indicated
 * by the record type.
 * <p/>
 * The record type interface may include the selection of special target
 * types which are not of the same record type as that to which the query
 * is to be applied (i.e. bibliographic or authority); that interface 
 * determines additionally a relation type (regular or soft), and sometimes
 * a <em>soft link tag</em> character, in order to identify the records from
 * among which the specific target is to be identified.
 * <p/>
 * The discriminator interface displays choices based on the bibliographic
 * or authority record type; corresponding to a given record type are not
 * only one choice for each normal record content tag, but also choices for 
 * the generalized "record id" (bids for bibliographic records, aids for 
 * authority records), and choices corresponding to record attributes. The
 * discriminator interface may also include a special choice corresponding 
 * to a query on MARC data in which the query should apply to the same MARC 
 * field.
 */
class TargetEditor extends JPanel implements PartialQueryVisitable
   {
   /**
    * Discriminator models are shared by all target editors and kept per record type, up to 20
    * record types. A model is built on first use for that type.
    */
   private static final LoadingCache<RecordType, fldspecpopmodel> discriminatorModelCache = CacheBuilder.newBuilder()
         .maximumSize(20).build(new CacheLoader<RecordType, fldspecpopmodel>()
            {
            @Override
            public fldspecpopmodel load(RecordType rectype) throws Exception
               {
               fldspecpopmodel model = new fldspecpopmodel(0);
               model.setRectype(rectype.getIdentifier());
               return model;
               }
            });
   private final EditorFactory editorFactory;
   private final ConditionEditor conditionEditor;
   private final SierraPopField recordTypeEditor;
   private final JPanel discriminatorPanel;
   private final SierraPopField discriminatorEditor;
   private final JLabel discriminatorLabel, marcLabel;
   /**
    * Lets the nested panel and labels paint with this editor's background, which follows the
    * condition editor.
    */
   private final Supplier<Color> backgroundSupplier = new Supplier<Color>()
      {
         @Override
         public Color get()
            {
            return getBackground();
            }
      };
   private final EventListenerList listenerList = new EventListenerList();
   /**
    * The type and value shown in the discriminator label when the displayed code is not in the
    * current model.
    */
   private TargetSpec.Type labelType;
   private Object labelDiscriminator;

   TargetEditor(EditorFactory editorFactory, ConditionEditor conditionEditor, PopModel rectypeModel)
      {
      super(new FlowLayout(FlowLayout.LEFT, 3, 0));
      setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
      this.editorFactory = editorFactory;
      this.conditionEditor = conditionEditor;

      if (AppContext.isWebSkin())
         {
         recordTypeEditor = new SWPopField().setFocusProcessing().setShowDesc();
         }
      else
         {
         recordTypeEditor = new SkinnyPopField();
         }
      recordTypeEditor.setWatermark(milstring.getInstance().getString("select type"));
      recordTypeEditor.setModel(rectypeModel);
      // Only FULL mode allows choosing a record type.
      recordTypeEditor.asComponent().setEnabled(editorFactory.editorMode() == EditorMode.FULL);
      // Starts with nothing selected, so targetType() is null and recordType() falls back to BIB.
      recordTypeEditor.setSelectedIndex(-1);

      discriminatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0))
         {
         @Override
         public Color getBackground()
            {
            return backgroundSupplier.get();
            }
         };
      if (AppContext.isWebSkin())
         {
         discriminatorEditor = new SWPopField(discriminatorModel()).setFocusProcessing().setShowDesc();
         }
      else
         {
         discriminatorEditor = new SkinnyPopField(discriminatorModel());
         }
      // Stays disabled until a record type is chosen; recordTypeChanged() re-evaluates this.
      discriminatorEditor.asComponent().setEnabled(false);
      discriminatorLabel = new JLabel()
         {
         @Override
         public Color getBackground()
            {
            return backgroundSupplier.get();
            }
         };
      marcLabel = new JLabel()
         {
         @Override
         public Color getBackground()
            {
            return backgroundSupplier.get();
            }
         };

      add(recordTypeEditor.asComponent());
      discriminatorPanel.add(discriminatorEditor.asComponent());
      discriminatorPanel.add(marcLabel);
      add(discriminatorPanel);

      recordTypeEditor.addiiieventlistener(new iiieventlistener()
         {
            @Override
            public void processiiievent(iiievent e)
               {
               if (e.getId() == 1)
                  {
                  recordTypeChanged();
                  discriminatorEditor.asComponent().requestFocus();
                  }
               }
         });
      discriminatorEditor.addiiieventlistener(new iiieventlistener()
         {
            @Override
            public void processiiievent(iiievent e)
               {
               if (e.getId() == 1)
                  {
                  // The MARC prompt runs before the change is fired, so listeners see the updated
                  // MARC label that accept() reads.
                  promptForMarcIfNecessary();
                  discriminatorChanged();
                  conditionEditor.editFirstTerm();
                  }
               }
         });

      // In the web skin, the non-FULL modes also block editing on both pop fields.
      if (AppContext.isWebSkin() && (editorFactory.editorMode() != EditorMode.FULL))
         {
         recordTypeEditor.setAllowEdit(false);
         discriminatorEditor.setAllowEdit(false);
         }

      // Loads the discriminator model for the initial record type. No change listener is
      // registered yet, so the fired change reaches no one.
      recordTypeChanged();
      }

   @Override
   public Color getBackground()
      {
      // conditionEditor is still unassigned while the JPanel constructor runs, so the panel's own
      // background is used then.
      return conditionEditor != null ? conditionEditor.getBackground() : super.getBackground();
      }

   EditorMode editorMode()
      {
      return editorFactory.editorMode();
      }

   TargetType targetType()
      {
      TargetType.Entry recordTypeEntry = (TargetType.Entry) recordTypeEditor.getSelectedEntry();
      return recordTypeEntry != null ? recordTypeEntry.getType() : null;
      }

   RecordType recordType()
      {
      TargetType targetType = targetType();
      // With no target selected, the record type defaults to BIB.
      return targetType != null ? targetType.getRecordType() : RecordType.BIB;
      }

   String discriminator()
      {
      return discriminatorEditor.getSelectedCode();
      }

   /**
    * An optional minus sign followed by digits only. Values beyond int range still match, and
    * parseInt then rejects them.
    */
   private static final Pattern NUMERIC_PATTERN = Pattern.compile("-?\\d+");

   /**
    * Maps the selected code to a target. A single character is a field tag, and "!" means the MARC
    * field held in the MARC label. An "@" prefix is a special field whose id follows the first two
    * characters. All digits is an ID, for example "07" gives 7. Anything else is a CODE string.
    * With no code selected, only the record part can be present, unless an unmatched code is
    * shown in the discriminator label, whose type and value are then used.
    */
   @Override
   public void accept(PartialQueryVisitor<?> visitor)
      {
      RecordSpec record = null;
      TargetSpec.Type type = null;
      Object discriminator = null;

      TargetType targetType = targetType();
      if (targetType != null)
         {
         com.taltalix.record2.RecordType rectype = RecordBridge.convertRecordType(targetType.getRecordType());
         if (targetType.isSoftLink())
            {
            // A '\0' soft link tag means any soft-related record, not one with a particular tag.
            if (targetType.getSoftLinkTag() != '\0')
               {
               record = RecordSpec.matchingRecordsRelatedUsingTag(rectype, targetType.getSoftLinkTag());
               }
            else
               {
               record = RecordSpec.matchingRelatedRecords(rectype, RecordSpec.RelationType.SOFT);
               }
            }
         else
            {
            record = RecordSpec.matchingRecordsOfType(rectype);
            }
         }

      String discriminatorStr = discriminatorEditor.getSelectedCode();
      if (discriminatorLabel.getParent() == discriminatorPanel)
         {
         type = labelType;
         discriminator = labelDiscriminator;
         }
      else if (discriminatorStr != null)
         {
         if (discriminatorStr.length() == 1)
            {
            type = TargetSpec.Type.FIELD;
            if (discriminatorStr.equals("!"))
               discriminator = ReviewFileDefinitionReader.Utils.marcFieldFrom(marcLabel.getText());
            else
               discriminator = FieldSpec.builder().forTag(discriminatorStr.charAt(0)).build();
            }
         else if (discriminatorStr.charAt(0) == '@')
            {
            type = TargetSpec.Type.SPECIAL_FIELD;
            // "@ 12" yields "12". A code of two characters or fewer yields "", which fails the
            // pattern and leaves the discriminator absent.
            String idAsString = discriminatorStr.length() > 2 ? discriminatorStr.substring(2) : ""; //$NON-NLS-1$
            if (NUMERIC_PATTERN.matcher(idAsString).matches())
               {
               try
                  {
                  discriminator = Integer.parseInt(idAsString);
                  }
               catch (NumberFormatException e)
                  {
                  // Out of int range: leave the discriminator unset
                  }
               }
            }
         else if (NUMERIC_PATTERN.matcher(discriminatorStr).matches())
            {
            type = TargetSpec.Type.ID;
            try
               {
               discriminator = Integer.parseInt(discriminatorStr);
               }
            catch (NumberFormatException e)
               {
               // Out of int range: leave the discriminator unset
               }
            }
         else
            {
            type = TargetSpec.Type.CODE;
            discriminator = discriminatorStr;
            }
         }
      visitor.targetVisited(Optional.fromNullable(record), Optional.fromNullable(type),
            Optional.fromNullable(discriminator));
      }

   private fldspecpopmodel discriminatorModel()
      {
      // The discriminator model always follows recordType(), so BIB is used while no target is
      // selected.
      return discriminatorModelCache.getUnchecked(recordType());
      }

   private void recordTypeChanged()
      {
      // The discriminator model is swapped before the change fires, so listeners see codes for the
      // new record type.
      discriminatorEditor.setModel(discriminatorModel());
      if (targetType() != null)
         discriminatorEditor.setWatermark(milstring.getInstance().getString("select field"));
      // Enabled only when a target is chosen and the editor is in FULL mode.
      discriminatorEditor.asComponent().setEnabled(targetType() != null && editorFactory.editorMode() == EditorMode.FULL);
      fireChange();
      }

   private void discriminatorChanged()
      {
      fireChange();
      }

   void startEditing()
      {
      recordTypeEditor.asComponent().requestFocus();
      }

   /**
    * The record is shown first because that switches the discriminator model, and the
    * discriminator code is then looked up in that model. A discriminator is shown only when both
    * its type and value are present.
    */
   void display(Optional<RecordSpec> ifRecord, Optional<TargetSpec.Type> ifType, Optional<Object> ifDiscriminator)
      {
      if (ifRecord.isPresent())
         displayRecord(ifRecord.get());
      if (ifType.isPresent() && ifDiscriminator.isPresent())
         displayDiscriminator(ifType.get(), ifDiscriminator.get());
      }

   /**
    * Every entry of the record type model is treated as a TargetType.Entry. With no matching
    * entry, index -1 clears the selection.
    */
   private void displayRecord(RecordSpec record)
      {
      TargetType targetType = TargetType.from(record);
      PopModel recordTypeModel = recordTypeEditor.getModel();
      int indexToSelect = -1;
      int cnt = recordTypeModel.size();
      for (int i = 0; i < cnt; i++)
         {
         TargetType.Entry entry = (TargetType.Entry) recordTypeModel.getEntry(i);
         if (entry.getType() == targetType)
            {
            indexToSelect = i;
            break;
            }
         }
      recordTypeEditor.setSelectedIndex(indexToSelect);
      recordTypeChanged();
      }

   private void displayDiscriminator(TargetSpec.Type type, Object discriminator)
      {
      String codeToSelect = null;
      switch (type)
         {
         case ID:
            // IDs are padded to two digits to match model codes, for example 7 becomes "07".
            if (discriminator instanceof Number)
               codeToSelect = String.format("%02d", (Number) discriminator); //$NON-NLS-1$
            break;
         case CODE:
            codeToSelect = discriminator.toString();
            break;
         case FIELD:
            if (discriminator instanceof FieldSpec)
               {
               FieldSpec field = (FieldSpec) discriminator;
               if (field.marcTag().isPresent())
                  {
                  codeToSelect = "!"; //$NON-NLS-1$
                  // Builds tag, indicators and optional subfields, for example "245", "1", "0" and
                  // "ab" give "24510|ab".
                  StringBuilder buf = new StringBuilder().append(field.marcTag().get())
                        .append(emptyIfAbsent(field.indicator1())).append(emptyIfAbsent(field.indicator2()));
                  if (field.subfields().isPresent())
                     {
                     buf.append('|').append(field.subfields().get());
                     }
                  displayMarc(buf.toString());
                  }
               else if (field.tag().isPresent())
                  {
                  codeToSelect = String.valueOf(field.tag().get());
                  }
               }
            break;
         case SPECIAL_FIELD:
            if (discriminator instanceof Number)
               codeToSelect = String.format("@ %d", (Number) discriminator); //$NON-NLS-1$
            break;
         }
      // A code not found in the current model replaces the pop field with a read-only label such
      // as "CODE:x".
      int discriminatorIndex = codeToSelect != null ? discriminatorModel().getIndexOf(codeToSelect) : -1;
      if (discriminatorIndex > -1)
         {
         discriminatorEditor.setSelectedIndex(discriminatorIndex);
         }
      else
         {
         labelType = type;
         labelDiscriminator = discriminator;
         discriminatorLabel.setText(String.format("%s:%s", type.name(), discriminator)); //$NON-NLS-1$
         discriminatorPanel.remove(discriminatorEditor.asComponent());
         discriminatorPanel.add(discriminatorLabel);
         }
      // Any discriminator other than a MARC field clears the MARC label.
      if (!"!".equals(codeToSelect)) //$NON-NLS-1$
         {
         displayMarc(""); //$NON-NLS-1$
         }
      discriminatorChanged();
      }

   private void displayMarc(String s)
      {
      // Skips the relayout when the text is unchanged.
      if (marcLabel.getText().equals(s))
         return;
      marcLabel.setText(s);
      Components.layoutChanged(this);
      }

   /**
    * Based on the selected discriminator (MARC TAG), prompts the user to
    * input an indication of the relevant field and subfields
    */
   private void promptForMarcIfNecessary()
      {
      PopModel.Entry discriminator = discriminatorEditor.getSelectedEntry();
      // Only MARC tag entries are prompted for. Any other choice clears the MARC label.
      if (!(discriminator instanceof fldspecpopmodel.MARCTagEntry))
         {
         displayMarc(""); //$NON-NLS-1$
         return;
         }
      boolean isDone = false;
      // Repeats until the user cancels, or enters text that is valid and not the template.
      // Submitting the unchanged "tttii|sssss" template prompts again.
      while (!isDone)
         {
         milmsgbox marcDialog = new milmsgbox(milstring.getInstance().getString("MARC FIELD"), 5);
         String oldMarcInfo = marcLabel.getText();
         // With no previous MARC text, the template is shown as a format hint.
         if (oldMarcInfo.isEmpty())
            oldMarcInfo = "tttii|sssss"; //$NON-NLS-1$
         iiitextfield marcEditor = new iiitextfield();
         marcEditor.setText(oldMarcInfo);
         marcDialog.addObjElement(marcEditor);
         JButton btnOK = computil.getJButton("&OK", true); //$NON-NLS-1$
         marcDialog.addOptButton(btnOK);
         marcDialog.assocOKButtonToTextField(btnOK, marcEditor);
         JButton btnCancel = computil.getJButton("&Cancel", true); //$NON-NLS-1$
         marcDialog.addOptButton(btnCancel);
         marcDialog.assocCancelButtonToTextField(btnCancel, marcEditor);

         Integer response = (Integer) marcDialog.showDialog(this);

         // If the user selects OK validate that it
         // is a valid marc field
         if (response.intValue() == 0)
            {
            String editorContent = marcEditor.getText();
            if (editorContent.equals("tttii|sssss")) //$NON-NLS-1$
               {
               // User didn't change default string, so
               // just reprompt
               }
            else
               {
               try
                  {
                  String newMarcInfo = fldspecpopmodel.setMarcFieldFromText(editorContent);
                  // The label keeps the field text without the leading "!".
                  if (newMarcInfo.startsWith("!")) //$NON-NLS-1$
                     newMarcInfo = newMarcInfo.substring(1);
                  displayMarc(newMarcInfo);
                  }
               catch (Exception exc)
                  {
                  milmsgbox errorDialog = new milmsgbox("WARNING", milmsgbox.WARNING_DIALOG);
                  errorDialog.addMessage("Invalid MARC FIELD!");
                  errorDialog.showDialog(marcDialog.getDialog());
                  continue;
                  }
               isDone = true;
               }
            }
         else
            {
            // Any response other than 0 ends the prompt and leaves the MARC label unchanged.
            isDone = true;
            }
         }
      }

   private static String emptyIfAbsent(Optional<? extends Object> ifValue)
      {
      return ifValue.isPresent() ? ifValue.get().toString() : ""; //$NON-NLS-1$
      }

   void addChangeListener(ChangeListener l)
      {
      listenerList.add(ChangeListener.class, l);
      }

   void removeChangeListener(ChangeListener l)
      {
      listenerList.remove(ChangeListener.class, l);
      }

   private void fireChange()
      {
      ChangeEvent e = new ChangeEvent(this);
      // getListeners returns an array, so a listener added or removed during notification does not
      // disturb this loop.
      for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
         l.stateChanged(e);
      }

   }
