/*
 * A Swing-X table over a RecordChangeTableModel, with striped rows and a default renderer for Date
 * cells. Its helpers map view rows, which may be reordered by sorting, back to the Change entries
 * in the model.
 */
package com.taltalix.record.history.ui;

import com.taltalix.record.history.Change;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValue;

public class RecordChangeTable extends JXTable {


  public RecordChangeTable() {
    super(new RecordChangeTableModel());
    addHighlighter(HighlighterFactory.createSimpleStriping());

    // set some useful defaults for the renderer
    renderDateAs("yyyy-MM-dd hh:mm:ssaa");
  } 
  
  // VIEW AND VALUE HELPERS ================================
  
  RecordChangeTableModel changeModel() {
    return (RecordChangeTableModel) getModel();
  }

  Change changeAt(int viewRow) {
    // Needed because once the view is sorted a view row differs from its model row.
    return changeModel().entryAt(convertRowIndexToModel(viewRow));
  }

  Change selectedChange() {
    int row = getSelectedRow();
    // getSelectedRow gives -1 when nothing is selected, so that case returns null.
    return row > -1 ? changeAt(row) : null;
  }
  
  // DATA RENDERER HELPERS ================================
  
  public void renderDateAs(String formatAsString) {
    renderUsingFormat(Date.class, new SimpleDateFormat(formatAsString));
  }
  
  public void renderUsingFormat(Class columnClass, final Format format) {
    
    // Registered per column class, replacing any earlier renderer for that class. Null cells
    // render as an empty string instead of being passed to the format.
    setDefaultRenderer(columnClass, new DefaultTableRenderer(new StringValue() {
      @Override
      public String getString(Object value) {
        return (value != null) ? format.format(value) : "";
      }

    }));
    
  }
  
}
