package com.taltalix.circ.holdsplaced;

import com.taltalix.SortablePagingTableModel;
import com.taltalix.fixflds;
import com.taltalix.iiipagingtablemodel;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.tabpanel;
import com.taltalix.varflds;

import java.util.Calendar;
import java.util.List;

/**
 * A paging TableModel for the outstanding holds view whose elements can be
 * sorted by column.
 */
public abstract class AbstractViewOutstandingHoldsPagingTableModel
   extends SortablePagingTableModel
{
   /**
    * the size of a page for this table
    */
   public static final int PAGE_SZ = 100;

   /**
    * One shared string lookup serves every table model of this kind.
    */
   private static milstring m_String = milstring.getInstance();

   /**
    * Constructor
    */
   public AbstractViewOutstandingHoldsPagingTableModel()
   {
      super( PAGE_SZ );
      // Called from the constructor, so an override runs before the subclass's own field
      // initializers have run.
      setColumnNames();
   }

   protected void setColumnNames()
   {
      // One name for each of the 14 model columns, in every mode, so each name stays over its
      // own column.
      this.addColumnName( m_String.getString("All") );
      this.addColumnName( m_String.getString("#") );
      this.addColumnName( m_String.getString("Date Placed") );
      this.addColumnName( m_String.getString("Pickup Date") );
      this.addColumnName( m_String.getString("Not Needed After") );
      this.addColumnName( m_String.getString("Not Needed Before") );
      this.addColumnName( m_String.getString("Patron Info") );
      this.addColumnName( varflds.getName(RecordType.BIB, 't') );
      this.addColumnName( varflds.getName(RecordType.ITEM, 'c') );
      this.addColumnName( varflds.getName(RecordType.ITEM, 'b') );
      this.addColumnName( fixflds.getName("79") );
      this.addColumnName( m_String.getString("Pickup Location") );
      this.addColumnName( m_String.getString("Hold Status") );
      this.addColumnName( fixflds.getName("88") );
   }

   /**
    * gets the number of columns to display for this table
    * @return  the number of columns
    */
   @Override
   public int getColumnCount()
   {
      // Fixed at 14, the size of the name list; the weights and column classes below index the
      // same 14 positions.
      return 14;
   }

   /**
    * Provide a unique object that identifies this class used for looking up
    * column widths. <br>
    *
    * @return  The unique Object indicating a set of column widths to be saved as
    *          a class. Do not return null.
    * @see #getDefaultColumnWeights
    */
   @Override
   public Object getColumnWeightKey()
   {
      // Saved column widths are keyed by this tab constant, so every subclass shares one set of
      // saved widths.
      return tabpanel.VIEW_OUTSTD_HOLDS;
   }

   /**
    * Get the weights of the columns to use if the weights have never been
    * saved. <br>
    * The length of the array should be the same as the number of columns in
    * the table. <br>
    *
    * @return  float[] the weights of the columns Return null if you wish to
    *          use the default behavior -- to compute weights by maximizing
    *          the sum of maximum character width for each column.
    */
   @Override
   public float[] getDefaultColumnWeights()
   {
      // The weights add up to 1.78, not 1: 0.03 + 0.03 + 0.125 + six defaults of 0.15 + 0.17 + 0.2
      // + 0.1 + 0.125 + 0.1.
      int numCols = 14;
      float[] values = new float[numCols];

      for (int i = 0; i < numCols; i++)
      {
         // The cases are not in index order; columns 3, 4, 5, 9, 10 and 11 fall to the 0.15
         // default.
         switch (i)
         {
         case 1 :
            values[i] = (float) .03;
            break;
         case 0 :
            values[i] = (float) .03;
            break;
         case 2 :
            values[i] = (float) .125;
            break;
         case 8 :
            values[i] = (float) .1;
            break;
         case 12 :
            values[i] = (float) .125;
            break;
         case 13 :
            values[i] = (float) .1;
            break;
         case 6 :
            values[i] = (float) .17;
            break;
         case 7 :
            values[i] = (float) .2;
            break;
         default :
            values[i] = (float) .15;
            break;
         }
      }
      return values;
   }
   
   /**
    * for getting the call number and volume info
    * @param obj - the row data
    * @return the call number and volume info, null by default
    */
   protected String getCallNumAndVolInfo( Object obj )
   {
      // Returns null unless overridden, as do the other row accessors below.
      return null;
   }

   /**
    * Patron Information
    * @param obj - the row data
    * @return the patron information to be displayed, null by default
    */
   protected String getPatronInfo( Object obj )
   {
      return null;
   }

   /**
    * HoldStatus
    * @param obj - the row data
    * @return the hold status information to be displayed, null by default
    */
   protected String getHoldStatus( Object obj )
   {
      return null;
   }
   
   /**
    * for getting the item status
    * @param obj - the row data
    * @return the item status, null by default
    */
   protected String getItemStatus( Object obj )
   {
      return null;
   }

   /**
    * Gets a list of Objects representing all the holds that are currently
    * outstanding.
    *
    * @param  int nStartRow   the initial row
    * @param  int nSize       the number of rows being retrieved
    *
    * @return  List a list of outstanding holds
    */
   protected List getData( int nStartRow, int nSize )
   {
      // Returns null unless overridden; PAGE_SZ (100) is the page size given to the superclass.
      return null;
   }


   /**
    * NOT USED
    */
   protected void setData( Object Olist, iiipagingtablemodel.Page page, int nStartRow )
   {

   }

   /**
    * Get the expected size of the table -- rows that it will display.
    *
    * @return  The number of rows in the table.
    */
   protected int getExpectedSize()
   {
      // Zero unless overridden, which makes the table empty.
      return 0;
   }

   /**
    * for getting the value that needs to be displayed in a cell.
    *
    * @param   row  the row index
    * @param   col  the col index
    * @param   obj  the obj to be displayed.
    * @return  The object that should be displayed instead of obj; null by
    *          default.
    */
   public Object getDisplayElementAt(int row, int col, Object obj)
   {
      return null;
   }

   /**
    * Determines if a column can be sorted. This
    * is true if the column is not the order column. <br>
    *
    * @param   tableModelColumn     The column in the table model which is
    *                               being tested.
    * @return  True if the column can be sorted. False otherwise.
    */
   public boolean canSortColumn(int tableModelColumn)
   {
      // Column 1 is the only column that cannot be sorted; getColumnClass reports it as Number.
      return tableModelColumn != 1;
   }

   public Class getColumnClass(int col)
   {
      // 0 is Boolean (check box), 1 is Number, 2 to 5 are Calendar and every other index is
      // String. In the manage-holds layout, 2 to 5 are Date Placed, Pickup Date, Not Needed After
      // and Not Needed Before.
      if (col == 1)
      {
         return Number.class;
      }
      else if (col == 2 ||
               col == 3 ||
               col == 4 ||
               col == 5)
      {
         return Calendar.class;
      }
      else if (col == 0) // checkbox
      {
         return Boolean.class;
      }
      else // strings
      {
         return String.class;
      }
   }

}
