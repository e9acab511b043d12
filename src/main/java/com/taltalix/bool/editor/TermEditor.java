/*
 * Edits one query term: an operator pop-field, an operands editor and, in FULL mode,
 * add/group/delete buttons, all driven by the target editor that the enclosing TermGroupEditor
 * supplies. Each change to that target rebuilds the operator model from the target's record type
 * and discriminator, and picking an operator rearranges the operands editor and moves focus to it.
 * Target and operator changes are passed on to this editor's own change listeners. accept()
 * reports the chosen operator, which may be absent, together with the current operands to a query
 * visitor.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.taltalix.AppContext;
import com.taltalix.bool.Operator;
import com.taltalix.bool.Operators;
import com.taltalix.bool.domain.PartialQueryVisitable;
import com.taltalix.bool.domain.PartialQueryVisitor;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWPopField;
import com.taltalix.sierraweb.ui.SierraPopField;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Combines a {@link TargetEditor target editor} and an
 * {@link OperandsEditor operands editor}, with an accompanying pop-field for
 * input of an appropriate {@link Operators operator}, and controls for adding
 * and removing terms (and term groups).
 */
class TermEditor extends JPanel implements GroupAssignable<TermEditor>, PartialQueryVisitable
   {
   private GroupEditor<TermEditor> groupEditor;
   private final TargetEditor targetEditor;
   private final SierraPopField operatorEditor;
   private final OperandsEditor operandsEditor;
   private Action beginGroupAction, endGroupAction;
   private JButton groupButton;
   /**
    * Lets child panels and the controls strip follow this term's background, which comes from the
    * group editor, instead of each holding its own color.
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
    * Kept in a field so that removeTerm can detach exactly this listener from the target editor.
    */
   private final ChangeListener targetListener;

   TermEditor(TermGroupEditor groupEditor)
      {
      super(new BorderLayout());

      this.groupEditor = groupEditor;
      this.targetEditor = groupEditor.targetEditor();
      // In the web skin, the operator field is also made read-only outside FULL mode; it starts
      // disabled in both skins until targetChanged enables it.
      if (AppContext.isWebSkin())
         {
         operatorEditor = new SWPopField().setFocusProcessing().setShowDesc();
         if (targetEditor.editorMode() != EditorMode.FULL)
            {
            operatorEditor.setAllowEdit(false);
            }
         }
      else
         {
         operatorEditor = new SkinnyPopField();
         }
      if (AlternateUi.isAvailable())
         {
         operatorEditor.asComponent().setBackground(AlternateUi.termBackground());
         }
      operatorEditor.asComponent().setEnabled(false);
      operandsEditor = new OperandsEditor(this, targetEditor.editorMode());

      JPanel operatorPanel = new JPanel(new BorderLayout())
         {
         @Override
         public Color getBackground()
            {
            return backgroundSupplier.get();
            }
         };
      operatorPanel.add(operatorEditor.asComponent(), BorderLayout.PAGE_START);
      operatorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
      add(operatorPanel, BorderLayout.LINE_START);

      add(operandsEditor, BorderLayout.CENTER);

      // The group button and its two actions exist only in FULL mode; in other modes groupButton,
      // beginGroupAction and endGroupAction stay null.
      if (targetEditor.editorMode() == EditorMode.FULL)
         {
         beginGroupAction = Actions.createFor(Actions.Def.BEGIN_CONDITION_GROUP, new Runnable()
            {
            @Override
            public void run()
               {
               beginGroup();
               }
            });
         endGroupAction = Actions.createFor(Actions.Def.END_GROUP, new Runnable()
            {
            @Override
            public void run()
               {
               endGroup();
               }
            });
         groupButton = Controls.createButtonFor(beginGroupAction);
         ImmutableList<Object> controls = ImmutableList.of(Actions.createFor(Actions.Def.ADD_TERM, new Runnable()
            {
            @Override
            public void run()
               {
               addTerm();
               }
            }), groupButton, Actions.createFor(Actions.Def.DELETE, new Runnable()
            {
            @Override
            public void run()
               {
               removeTerm();
               }
            }));

         add(Controls.createFor(backgroundSupplier, AlternateUi.isAvailable() ? AlternateUi.termBackground() : null, controls),
               BorderLayout.LINE_END);
         }

      targetListener = new ChangeListener()
         {
            @Override
            public void stateChanged(ChangeEvent e)
               {
               targetChanged();
               }
         };
      targetEditor.addChangeListener(targetListener);

      // Event id 1 is handled as an operator selection: the layout is adjusted first, then focus
      // moves to the operands.
      operatorEditor.addiiieventlistener(new iiieventlistener()
         {
            @Override
            public void processiiievent(iiievent e)
               {
               if (e.getId() == 1)
                  {
                  operatorChanged();
                  operandsEditor.startEditing();
                  }
               }
         });

      // Runs once at the end of construction so the operator model and enabled state already match
      // whatever target is selected.
      targetChanged();
      }

   @Override
   public Color getBackground()
      {
      // groupEditor is still null while the JPanel superclass constructor runs and may already ask
      // for the background, so the superclass color is used until then.
      return groupEditor != null ? groupEditor.getBackground() : super.getBackground();
      }

   RecordType recordType()
      {
      return targetEditor.recordType();
      }

   String discriminator()
      {
      return targetEditor.discriminator();
      }

   Operator operator()
      {
      Operators.ModelEntry operatorEntry = (Operators.ModelEntry) operatorEditor.getSelectedEntry();
      return operatorEntry != null ? operatorEntry.operator() : null;
      }

   /**
    * A term counts as empty only when no operator has been chosen; its operands are not checked.
    */
   boolean isEmpty()
      {
      return operator() == null;
      }

   @Override
   public void assignToGroup(GroupEditor<TermEditor> groupEditor)
      {
      this.groupEditor = groupEditor;
      }

   /**
    * Selection state lives only in the group button: while it holds the end-group action the term
    * is in a group selection, and clearSelection puts back the begin-group action.
    */
   @Override
   public void makeSelectable()
      {
      groupButton.setAction(endGroupAction);
      }

   @Override
   public boolean inSelection()
      {
      return groupButton.getAction() == endGroupAction;
      }

   @Override
   public void clearSelection()
      {
      groupButton.setAction(beginGroupAction);
      }

   @Override
   public void accept(PartialQueryVisitor<?> visitor)
      {
      Operator operator = operator();
      // The operands are always reported as present, even when no operator is selected.
      visitor.termVisited(Optional.fromNullable(operator), Optional.of(operandsEditor.operands()));
      }

   void startEditing()
      {
      operatorEditor.asComponent().requestFocus();
      }

   void display(Optional<Operator> ifOperator, Optional<Iterable<String>> ifOperands)
      {
      if (ifOperator.isPresent())
         displayOperator(ifOperator.get());
      if (ifOperands.isPresent())
         displayOperands(ifOperands.get());
      }

   private void displayOperator(Operator operator)
      {
      operatorEditor.setSelectedCode(Operators.codeFor(operator));
      // Runs the same layout update and change notification that a user's pick triggers through
      // the event listener.
      operatorChanged();
      }

   private void displayOperands(Iterable<String> operands)
      {
      operandsEditor.display(operands);
      }

   private void addTerm()
      {
      TermEditor newTermEditor = groupEditor.addEditorAfter(this);
      // The new term is inserted directly after this one, and focus goes to its operator field.
      newTermEditor.startEditing();
      }

   private void beginGroup()
      {
      groupEditor.beginGroupSelection(this);
      }

   private void endGroup()
      {
      groupEditor.makeGroup(this);
      }

   private void removeTerm()
      {
      // Detaching the target listener stops a removed term from rebuilding its operator model on
      // later target changes. If the root group is left with no terms, a fresh term is added so
      // the root always keeps one.
      removeFromParent();
      targetEditor.removeChangeListener(targetListener);
      if (groupEditor.isEmpty() && groupEditor.isRoot())
         {
         // Ensure the root group is never empty
         addTerm();
         }
      }

   void removeFromParent()
      {
      groupEditor.removeElement(this);
      }

   private void targetChanged()
      {
      // The operator choices depend on both the record type and the discriminator, so any target
      // change replaces the whole model; the field is enabled only when a target type is chosen
      // and the mode is FULL.
      PopModel operatorModel = Operators.modelFor(recordType(), discriminator());
      operatorEditor.setModel(operatorModel);
      if (targetEditor.targetType() != null)
         operatorEditor.setWatermark(milstring.getInstance().getString("select operator"));
      operatorEditor.asComponent().setEnabled(targetEditor.targetType() != null && targetEditor.editorMode() == EditorMode.FULL);
      fireChange();
      }

   private void operatorChanged()
      {
      // Operators with more than two operands move the operands editor below the operator under a
      // 20-pixel left indent. For example, cardinality 3 gives PAGE_END, while cardinality 2 keeps
      // it at CENTER with no border. Nothing is moved when the position is already right.
      Object currentConstraints = ((BorderLayout) getLayout()).getConstraints(operandsEditor);
      Object neededConstraints = Operators.cardinalityOf(operator()) > 2 ? BorderLayout.PAGE_END : BorderLayout.CENTER;
      if (!Objects.equal(currentConstraints, neededConstraints))
         {
         operandsEditor
               .setBorder(neededConstraints == BorderLayout.CENTER ? BorderFactory.createEmptyBorder() : BorderFactory
                     .createEmptyBorder(0, 20, 0, 0));
         remove(operandsEditor);
         add(operandsEditor, neededConstraints);
         Components.layoutChanged(this);
         }
      fireChange();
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
      // One event with this editor as its source is delivered to every registered listener;
      // listeners are kept in the order in which they were added.
      ChangeEvent e = new ChangeEvent(this);
      for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
         l.stateChanged(e);
      }

   }
