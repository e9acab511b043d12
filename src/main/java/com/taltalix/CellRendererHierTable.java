package com.taltalix;

import javax.swing.table.TableCellRenderer;

//++
// File:        CellRendererHierTable.java
// Description: Cell renderer table for hier panel
// Modules:     CellRendererHierTable
//--

//*******************************************************************************
// CellRendererHierTable
// Class overrides the hiertable to make it use the new cell renderer
// (instead of the default in javax.swing.)
//*******************************************************************************
class CellRendererHierTable extends hiertable
{
   CellRendererHierTable(hierpanel owner, hiertablemodel model, hiertablecellrenderer cellRenderer)
   {
      super(model);
      this.owner = owner;
      this.cellRenderer = cellRenderer;
   } // constructor()

   @Override
   public TableCellRenderer getCellRenderer(int row, int column)
   {
      // Every row and column gets this one renderer, so it must handle all columns itself. The
      // table's per-column renderers are never consulted.
      return cellRenderer;
   } // getCellRenderer

   private final hiertablecellrenderer cellRenderer;
   private final hierpanel owner;

} // class CellRendererHierTable
