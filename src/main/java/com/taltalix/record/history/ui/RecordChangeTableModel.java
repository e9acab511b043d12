/*
 * A table model whose rows are Change objects and whose columns are the Column enum constants in
 * declaration order. Each cell is computed by the column's evaluate on that row's change.
 * setEntries replaces the rows and fires a full data-changed event. sortDimensionFor maps a column
 * index to the query dimension used for sorting, or to null where sorting is not passed on.
 */
package com.taltalix.record.history.ui;

import com.google.common.collect.Lists;
import com.taltalix.record.history.Change;
import com.taltalix.record.history.LocationChange;
import com.taltalix.record.history.PropertiesChange;
import com.taltalix.record.history.RecordHistoryDimension;
import com.taltalix.record.history.VarFieldChange;

import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class RecordChangeTableModel extends AbstractTableModel {

  /**
   * The column index is the enum ordinal, so reordering the constants reorders the table columns.
   */
  private final Column[] columns = Column.values();
  private final List<Change> entries = Lists.newArrayList();

  Change entryAt(int row) {
    return entries.get(row);
  }

  void setEntries(List<? extends Change> changes) {
    // The elements are copied into the model's own list, so later additions to or removals from
    // the caller's list do not change the rows.
    entries.clear();
    entries.addAll(changes);
    fireTableDataChanged();
  }

  RecordHistoryDimension sortDimensionFor(int column) {
    // -1 (no column) gives null. Column 0, ACTION, gives TYPE, while the value, field and MARC
    // columns give null.
    if (column > -1) {
      RecordHistoryDimension dimension = columns[column].sortDimension();
      if (dimension == RecordHistoryDimension.AFTER ||
        dimension == RecordHistoryDimension.BEFORE ||
        dimension == RecordHistoryDimension.FIELD ||
        dimension == RecordHistoryDimension.MARC
        ) {
        dimension = null;
      }
      return dimension;
    }
    return null;
  }

  @Override
  public int getRowCount() {
    return entries.size();
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public String getColumnName(int column) {
    return columns[column].getName();
  }

  @Override
  public Class getColumnClass(int column) {
    return columns[column].getValueClass();
  }

  @Override
  public Object getValueAt(int row, int column) {
    return columns[column].evaluate(entryAt(row));
  }

  // COLUMN DEFINITION ===================================

  public enum Column {

    ACTION("Action", String.class, RecordHistoryDimension.TYPE) {
      protected String evaluate(Change<?> change) {
        // A null action leaves the cell null. The default branch covers any constant other than
        // the three named ones.
        Change.Action changeAction = change.action();
        String action = null;
        if (changeAction != null) {
          switch (changeAction) {
            case INSERT:
              action = "Created";
              break;
            case UPDATE:
              action = "Updated";
              break;
            case DELETE:
              action = "Deleted";
              break;
            default:
              action = "Changed";
              break;
          }
        }
        return action;
      }
    },
    FIELD("Field", String.class, RecordHistoryDimension.FIELD) {
      protected String evaluate(Change<?> change) {
        if (change instanceof VarFieldChange) {
          // The char tag is turned into a one-character string. Location and properties changes
          // report field() instead, and other types give null.
          return Character.toString(((VarFieldChange) change).tag());
        } else if (change instanceof LocationChange) {
          return ((LocationChange) change).field();
        } else if (change instanceof PropertiesChange) {
          return ((PropertiesChange) change).field();
        } else {
          return null;
        }
      }
    },
    MARC("MARC", String.class, RecordHistoryDimension.MARC) {
      protected String evaluate(Change<?> change) {
        return (change instanceof VarFieldChange) ? ((VarFieldChange) change).marc() : null;
      }
    },
    AFTER("After value", String.class, RecordHistoryDimension.AFTER) {
      protected String evaluate(Change<?> change) {
        if (change instanceof VarFieldChange) {
          return ((VarFieldChange) change).afterValue();
        } else if (change instanceof LocationChange) {
          return ((LocationChange) change).afterValue();
        } else if (change instanceof PropertiesChange) {
          return ((PropertiesChange) change).afterValue();
        } else {
          return null;
        }
      }
    },
    BEFORE("Before value", String.class, RecordHistoryDimension.BEFORE) {
      protected String evaluate(Change<?> change) {
        if (change instanceof VarFieldChange) {
          return ((VarFieldChange) change).beforeValue();
        } else if (change instanceof LocationChange) {
          return ((LocationChange) change).beforeValue();
        } else if (change instanceof PropertiesChange) {
          return ((PropertiesChange) change).beforeValue();
        } else {
          return null;
        }
      }
    },
    LOGIN("Login", String.class, RecordHistoryDimension.USER) {
      protected String evaluate(Change<?> change) {
        // An absent user shows as "<unknown>", and the three columns below do the same for their
        // values.
        return change.user().or("<unknown>");
      }
    },
    STATGROUP("Stat Group", String.class, RecordHistoryDimension.STATGROUP) {
      protected String evaluate(Change<?> change) {
        return change.statGroup().or("<unknown>");
      }
    },
    FUNCTION("Function", String.class, RecordHistoryDimension.FUNCTION) {
      protected String evaluate(Change<?> change) {
        return change.app().or("<unknown>");
      }
    },
    PROGRAM("Program", String.class, RecordHistoryDimension.PROCESS) {
      protected String evaluate(Change<?> change) {
        return change.process().or("<unknown>");
      }
    },
    /**
     * Declared as Date.class so RecordChangeTable's Date renderer formats this column.
     */
    OCCURRED("Timestamp", Date.class, RecordHistoryDimension.OCCURRED) {
      protected Date evaluate(Change<?> change) {
        return change.occurredAt();
      }
    };

    private final String name;
    private final Class valueClass;
    private final RecordHistoryDimension sortDimension;

    /**
     * valueClass is what getColumnClass returns, which decides the renderer the table picks for
     * the column.
     */
    Column(String name, Class valueClass, RecordHistoryDimension sortDimension) {
      this.name = name;
      this.valueClass = valueClass;
      this.sortDimension = sortDimension;
    }

    String getName() {
      return name;
    }

    Class getValueClass() {
      return valueClass;
    }
    
    RecordHistoryDimension sortDimension() {
      return sortDimension;
    }

    /**
     * Each constant above overrides this; the base version gives null.
     */
    protected Object evaluate(final Change<?> change) {
      return null;
    }

  }

}
