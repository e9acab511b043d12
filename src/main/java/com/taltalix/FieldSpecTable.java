package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.core.PopFieldCellEditor;
import com.taltalix.core.PopFieldCellRenderer;
import com.taltalix.record.RecordType;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/** FieldSpecTable

 Stand-alone standardized FieldSpec/RecordType table.

 Implemented behavior:
 - Provide access to rectype and field number info in table.
 - Use custom renderer and editor for in-cell field select.

 **/

public class FieldSpecTable extends editable {

   /** constructor **/
   public FieldSpecTable(FieldSpecTableModel model, int mode) {
      // Uses the context returned by the application registry.
      this(ApplicationContext.Registry.lookup(), model, mode);
   }

   public FieldSpecTable(ApplicationContext context, FieldSpecTableModel model, int mode) {
      super(model);
      m_context = context;

      m_fieldSpecTableModel = model;
      // Column reordering is disabled because getCellRenderer and getCellEditor switch on the view
      // column index. A moved column would get another column's renderer or editor.
      setTableHeader(new CustomTableHeader(getColumnModel()));
      // Must run after m_context and m_fieldSpecTableModel are assigned, since it uses both.
      setRecordType(model.getRecordType());

      // Renderer and editor get separate models. The renderer's model is re-pointed to each
      // painted row's record type, and sharing it would change the choices of a cell being edited.
      m_RendererFldSpecPopModel = new fldspecpopmodel(m_context, mode);
      m_EditorFldSpecPopModel = new fldspecpopmodel(m_context, mode);
      m_PopFieldCellRenderer = new PopFieldCellRenderer();
      m_NumberColumnRenderer = new ToggleButtonCellRenderer();
      m_PopFieldCellEditor = new PopFieldCellEditor();
      // Column 1 of row 0 is the first record type cell, the one the focus listener below starts
      // editing.
      gotoCell(0, 1);

      // start editing the first rectype cell when focus arrives on it
      addFocusListener(new FocusAdapter() {
         public void focusGained(FocusEvent e) {
            int row = getSelectedRow();
            int column = getSelectedColumn();
            // Editing starts only when that exact cell is selected when focus arrives.
            if (row == 0 && column == 1) {
               editCellAt(0, 1);
            }
         }
      } );
   }

   /**
    * Rebuilds the record type popup models from the primary record
    * types and passes the record type on to the table model.
    */
   public void setRecordType(RecordType rectype) {
      // Both popup models are rebuilt on every call, which discards any restriction made by
      // hidePatronRecordType.
      String rectypesAsString = getAllRecordTypes();
      m_EditorRectypePopModel = new rectypepopmodel(m_context, rectypesAsString);
      m_RendererRectypePopModel = new rectypepopmodel(m_context, rectypesAsString);
      m_fieldSpecTableModel.setRecordType(rectype);
   }

   private static String getAllRecordTypes() {
      Iterable<RecordType> rectypes = editoptions.sharedInstance().getPrimaryRecsList();
      StringBuilder buf = new StringBuilder();
      for (RecordType rectype : rectypes) {
         buf.append(rectype.getIdentifier());
      }
      return buf.toString();
   }

   /**
    * hidePatronRecordType()
    * restricts the popup record type lists to the minimal
    * item record type list
    */
   public void hidePatronRecordType() {
      // This restriction holds only until the next setRecordType call.
      m_EditorRectypePopModel.setRecTypes(
         rectypepopmodel.ITEM_RECTYPE_LIST_MIN);
      m_RendererRectypePopModel.setRecTypes(
         rectypepopmodel.ITEM_RECTYPE_LIST_MIN);
   }

   public void addRow() {
      m_fieldSpecTableModel.addRow();
   }

   public void insertRow(int row) {
      m_fieldSpecTableModel.insertRow(row);
   }

   public void deleteRow(int row) {
      m_fieldSpecTableModel.deleteRow(row);
   }

   public PopFieldCellEditor getPopFieldCellEditor() {
      return m_PopFieldCellEditor;
   }

   /**
    * getCellRenderer(int, int)
    *
    * Returns specialized renderers for the counter, rectype and field columns.
    * We re-hang the model on the shared renderer since all specific fields
    * depend on specific record type, which may be different for each row.
    **/
   public TableCellRenderer getCellRenderer(int row, int col) {
      switch (col) {
         case 0: /* the counter column */
            return m_NumberColumnRenderer;

         case 1: /* the rectype column */
            // One renderer instance serves every cell, and its model is swapped on each call, so a
            // returned renderer is valid only for the cell being painted.
            m_PopFieldCellRenderer.setModel(m_RendererRectypePopModel);
            return m_PopFieldCellRenderer;

         case 2: /* the field column */
            // Field choices depend on the record type stored in column 1 of the same row.
            String sRectype = (String) m_fieldSpecTableModel.getValueAt(row, 1);
            m_RendererFldSpecPopModel.setRectype(sRectype);
            m_PopFieldCellRenderer.setModel(m_RendererFldSpecPopModel);
            return m_PopFieldCellRenderer;

         default:
            return super.getCellRenderer(row, col);
      }
   }

   /**
    * getCellEditor( row, col )
    *
    * Returns the shared popup editor for the rectype and field columns,
    * with the model for that column hung on it.
    **/
   public TableCellEditor getCellEditor(int row, int col) {
      switch (col) {
         case 1: /* the record type column */
            m_PopFieldCellEditor.setModel(m_EditorRectypePopModel);
            return m_PopFieldCellEditor;

         case 2: /* the field column */
            // As with the renderer, the editor's field model follows the record type of the row
            // being edited.
            String sRectype = (String) m_fieldSpecTableModel.getValueAt(row, 1);
            m_EditorFldSpecPopModel.setRectype(sRectype);
            m_PopFieldCellEditor.setModel(m_EditorFldSpecPopModel);
            return m_PopFieldCellEditor;

         default:
            return super.getCellEditor(row, col);
      }
   }

   /** members **/

   private ApplicationContext m_context;
   private FieldSpecTableModel m_fieldSpecTableModel;

   /**
    * these are the cell renderer and cell editor for in-cell
    * rendering and editing at field specification time.
    **/
   private PopFieldCellEditor m_PopFieldCellEditor;
   private PopFieldCellRenderer m_PopFieldCellRenderer;

   /**
    * These are the Field and Record popup models. Separate models
    * are kept for cell rendering and cell editing.
    **/
   private fldspecpopmodel m_RendererFldSpecPopModel;
   private fldspecpopmodel m_EditorFldSpecPopModel;
   private rectypepopmodel m_RendererRectypePopModel;
   private rectypepopmodel m_EditorRectypePopModel;

   /**
    * Renderer for the counter column.
    */
   private TableCellRenderer m_NumberColumnRenderer;

   public static class CustomTableHeader extends JTableHeader {
      public CustomTableHeader(TableColumnModel tcm) {
         super(tcm);
         setReorderingAllowed(false);
      }

      /**
       * Keeps the header out of focus traversal so keyboard focus moves only between cells and
       * other components.
       */
      public boolean isFocusTraversable() {
         return false;
      }
   }

}
