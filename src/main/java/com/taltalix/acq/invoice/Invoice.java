/*
 * Abstract invoice model that holds a list of InvoiceLine objects and the summary amounts:
 * subtotal, tax, shipping, discount, list price, running total and the expected total, all priced
 * in one shared currency. When a line's amount changes, DefaultLineUpdateHandler calls
 * calculateSubTotals, which sums the lines and calls setSubtotal and usually setTax. Each of those
 * calls calculateRunningTotal, which fires DATA_CHANGED to registered listeners. finalizeLine
 * commits one keyed line and, through expandMultiLine, may first split a multi-fund order line
 * into several lines. Subclasses supply storage, commits and the trailing incomplete line, and
 * local-currency rounding error is pushed onto the last filled line.
 */
package com.taltalix.acq.invoice;

import com.taltalix.EOFactory;
import com.taltalix.acq.util.LocalMutableAmount;
import com.taltalix.amountdata;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.currency;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordUtils;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;

import java.awt.Component;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * Subclasses implement the abstract storage and commit methods; m_vLineItems holds InvoiceLine
 * objects and is expected to be created by getIncompleteLine, since getNumLineItem calls size() on
 * it right after that call.
 */
public abstract class Invoice
{
   /**
    * Events
    */
   public static final int DISABLE_CURRENCY_SELECTOR  = 101;
   /**
    * Within this class only DATA_CHANGED is fired, from calculateRunningTotal and setCurrency; the
    * other ids are carried by iiievent for listeners and subclasses.
    */
   public static final int DATA_CHANGED               = 102;
   public static final int NEW_ITEM_ADDED             = 103;
   public static final int ITEM_DELETED               = 104;
   public static final int CHANGE_USETAXTYPE          = 105;  
   public static final int CREATE_NEW_INVOICE         = 201;
   public static final int CANCEL_INVOICE             = 202;
   
   /**
    * Values for m_nStatus: isEditable treats only READONLY as locked, and isNew checks for NEW.
    */
   public final static int   NEW       = 0 ;
   public final static int   READONLY  = 1 ;
   public final static int   READWRITE = 2 ;
   
   /**
    * Registry walked by fireiiievent; listeners are stored under the iiieventlistener class key.
    */
   protected EventListenerList listenerList = new EventListenerList();

   protected boolean m_bSuspended = false;

   /**
    * Expected invoice total; isBalanced and getTotalDiff compare the running total against it.
    */
   protected amountdata m_TotalAmount;
   protected amountdata m_Shipping;
   protected LocalMutableAmount  m_Tax;
   protected amountdata m_Discount;
   /**
    * Unlike the plain amountdata fields, the subtotal is a LocalMutableAmount so
    * calculateRunningTotal can add a local rounding deviation to it.
    */
   protected LocalMutableAmount  m_SubTotal;
   protected amountdata m_ListPriceTotal;
   /**
    * Sum of subtotal, shipping, discount and tax, rebuilt by calculateRunningTotal.
    */
   protected amountdata m_RunningTotal;

   protected String  m_sVendor = "" ;
   protected int     m_nMaxItems = 0 ;

   protected boolean m_bUsePaidDate = false;
   /**
    * Gates whether the multi-fund expand methods split and set list prices on each generated line.
    */
   protected boolean m_bUseListPrice = false;
   protected boolean m_bUseLineTax = true;
   protected boolean m_bUseReceiveWarning = false ;
   protected boolean m_bKeyNotes = true;
   protected boolean m_bDisplaySubscriptionDates = false;
   protected boolean m_bKeySubscriptionDates = false;
   
   /**
    * List of line items for this invoice
    */
   protected Vector  m_vLineItems = null ;

   /**
    * Defaults to READONLY, so an invoice is not editable until a subclass sets another status.
    */
   protected int   m_nStatus  = READONLY ;

   /**
    * Currency shared by every amount and line; setCurrency pushes a new value to all of them.
    */
   protected currency m_Currency = new currency();

   protected InvoiceUpdateHandler m_UpdateHandler ;
   
   /**
    * Read once per instance from EOFactory with default 0; a positive value names the fixed field
    * whose content sets each expanded line's use-tax flag in expandMultiLine.
    */
   private int m_nFixfldForUsetax = EOFactory.getEOInt("fixfld_for_usetax", 0);

   /**
    * Creates empty amount holders without a currency argument; setCurrency is what assigns
    * m_Currency to them.
    */
   protected Invoice()
   {
      m_TotalAmount = new amountdata();
      m_Shipping = new amountdata();
      m_Tax = new LocalMutableAmount();
      m_Discount = new amountdata();
      m_SubTotal = new LocalMutableAmount();
      m_ListPriceTotal = new amountdata();
      m_RunningTotal = new amountdata();
   }
   
   /**
    * Recomputes the foreign subtotal, list price and tax from every line, filled or not, and
    * reconciles local rounding before storing the totals.
    */
   protected void calculateSubTotals()
   {
      money subtotal = new money();
      money sublistprice = new money();
      money localsubtotal = new money();
      money tax = new money();

      InvoiceLine data = null ;
      InvoiceLine lastFilled = null ;
      // m_vLineItems must not be null here. A list without a filled line leaves lastFilled null,
      // which skips the rounding adjustment below.
      for (int i = 0 ; i < m_vLineItems.size() ; i++)
      {
		data = (InvoiceLine)m_vLineItems.elementAt(i);
        // Foreign paid, list price, local paid and tax are all summed in the same pass; the last
        // filled line is remembered for the rounding adjustment.
        subtotal = subtotal.add(data.getForeignPaidAmountRaw());
		sublistprice = sublistprice.add(data.getForeignListPriceRaw());
		localsubtotal = localsubtotal.add(data.getLocalPaidAmountRaw());
        tax = tax.add(data.getForeignTaxRaw());
        if (data.isFilled())
        {
            lastFilled = data;
        }
      }
            
      // If this is the last line and it is a foreign currency, then adjust it 
      // to keep exchange rate differences even on a line basis, otherwise
      // the exchange rate is off because of rounding issues.
      if (lastFilled != null && !m_Currency.isLocal())
      {
		// Converting the whole foreign subtotal at once can differ from the sum of the per-line
		// local amounts; for example, if the lines' local amounts add up to 33.33 but the
		// converted subtotal is 33.34, the 0.01 error is added to the last filled line.
		amountdata Converter = new amountdata(m_Currency, subtotal);
        money TrueLocal = Converter.getLocalAmount();
 	    
	    if (localsubtotal.valueOf() != TrueLocal.valueOf())
	    {
  		      money error = new money();
  		
		      error = error.add(TrueLocal);
		      error = error.subtract(localsubtotal);
    		
		      lastFilled.addPaidDeviation(error);
	    }
	  }
      
      // setSubtotal triggers calculateRunningTotal, and setTax does again when it runs, so
      // listeners may get DATA_CHANGED twice.
      setSubtotal(subtotal);
      setListPrice(sublistprice);
      // For US tax or a dedicated fund the summed line tax is not stored, and m_Tax keeps its
      // previous value.
      if (!isUsTax() && !isDedicatedFund())
      {
          setTax(tax);
      }
   }
   

   /**
    * Adds subtotal, shipping, discount and tax in both foreign and local terms, stores the foreign
    * sum, and reconciles the local figure against the converted running total.
    */
   protected void calculateRunningTotal()
   {
      money localTotal = new money();
      money runningTotal = new money();
      
      runningTotal.add(getSubTotal().getForeignAmount());
      localTotal.add(getSubTotal().getLocalAmount());
      
      runningTotal.add(getShipping().getForeignAmount());
      localTotal.add(getShipping().getLocalAmount());
      runningTotal.add(getDiscount().getForeignAmount());
      localTotal.add(getDiscount().getLocalAmount());
      runningTotal.add(getTax().getForeignAmount());
      localTotal.add(getTax().getLocalAmount());
      
      // Only the foreign amount is set; the local running total comes from m_RunningTotal's own
      // conversion, which is compared with the summed local parts below.
      m_RunningTotal.setForeignAmount(runningTotal);

      if (!m_Currency.isLocal())
      {
      		  money TrueLocal = m_RunningTotal.getLocalAmount();
     		  
		      if (localTotal.valueOf() != TrueLocal.valueOf())
		      {
      		      // The difference between the converted and the summed local totals is added both
      		      // to the subtotal and to the last filled line.
      		      money error = new money();
      		
     		      error = error.add(TrueLocal);
     		      error = error.subtract(localTotal);
            	
			      m_SubTotal.addDeviation(error);
               // Scanning from the end, the first filled line found is the last filled one, and
               // the break stops after adjusting just that line.
               for (int i = m_vLineItems.size() - 1; i > -1 ; i--)
               {
            	   InvoiceLine data = (InvoiceLine)m_vLineItems.elementAt(i);
            	   if (data.isFilled())
            	   {
            	       data.addPaidDeviation(error);
            	       break;
            	   }
               }
		      }
		}

	   // Fired whether or not a rounding adjustment was made, so every setter that recalculates
	   // also notifies listeners.
	   fireiiievent(new iiievent(this, DATA_CHANGED));
   }
   

   /**
    * Returns null rather than throwing when the list is missing or the index is out of range;
    * several callers rely on that null check.
    */
   public synchronized InvoiceLine getLineItemAt(int index)
   {
      if (m_vLineItems != null && index >= 0 && index < m_vLineItems.size())
      {
         return (InvoiceLine) m_vLineItems.elementAt(index);
      }
      return null;
   }
   
   public boolean isSuspended()
   {
      return m_bSuspended;
   }

   public void setSuspended(boolean bSuspended)
   {
      m_bSuspended = bSuspended;
   }

   /**
    * Delegates to close, which by default reports success; subclasses that override close change
    * what unbusy returns.
    */
   public boolean unbusy()
   {
      return close();
   } // unbusy()

   public boolean close()
   {
      return true;
   } // close()

   // retrieve additional editors like diary and notes
   public Vector getSupplementalEditors()
   {
       // Callers must accept null, which means there are no supplemental editors.
       return null;
   } 
   
   public void setEnabledSupplementalEditors(boolean bValue)
   {
   }

   public abstract boolean suspend() ;

   public abstract boolean finish() ;

   public abstract String getInvoiceNum() ;

   public abstract void setInvoiceNum(String invoiceNum) ;

   public abstract String getVendor() ;

   public abstract void setVendor(String vendor) ;

   public abstract String getInvoiceDate();

   public abstract void setInvoiceDate(String invoiceDate) ;

   public abstract void setInitials(String initials) ;

   public abstract String getInitials() ;
   
   public abstract String getUsetaxType();

   public abstract void setUsetaxType(String usetaxType) ;
   
   public abstract String getUsetaxRate();

   public abstract void setUsetaxRate(String usetaxRate) ;
   
   public abstract boolean newVendor(String vendor) ;

   public abstract boolean processGroup(Vector lines);

   public abstract String getTaxType();

   public abstract String getDedicatedFund();

   public abstract boolean isUsTax();

   public abstract boolean isDedicatedFund();
   
   public boolean hasVendor()
   {
       return false;
   }
   
   public String getStatusString()
   {
       return "";
   }

   public String getVoucherNumber()
   {
       return "";
   }

   public void setVendorAddress( String sAddr )
   {   
   }

   /**
    * Used here to guarantee a trailing unfilled line: getNumLineItem relies on it to create
    * m_vLineItems, and the expand methods take its result as the next line to fill.
    */
   public abstract InvoiceLine getIncompleteLine() ;
   
   public abstract void finalizeLineItems(Vector lineItems);

   /**
    * Returns null on success or an error message otherwise, which finalizeLine copies into its
    * error buffer.
    */
   public abstract String commitChanges(Vector lineItems);

   /**
    * Removes the rows from begin up to, but not including, end; removeLine(int, Component) passes
    * begin plus the group's line count as end.
    */
   abstract boolean removeLine(int begin, int end, Component parent) ;

   public abstract boolean cancel(Component parent) ;

   /**
    * Never reports zero when getIncompleteLine adds a line to an empty or missing list; this also
    * means reading the count can create a line.
    */
   public synchronized int getNumLineItem()
   {
      if (m_vLineItems == null || m_vLineItems.isEmpty())
      {
          // ensure that we have one open line, even if
          // user has cleared all lines. The calling function
          // may not be adding a line though.
		  getIncompleteLine();		  
      }
      return m_vLineItems.size();
   }

   /**
    * Looks only at row 0, so it assumes filled lines come before the incomplete one.
    */
   public boolean hasCompletedLine()
   {
      // if the first item is filled, then there is one completed line.
      InvoiceLine line = getLineItemAt(0) ;
      if (line == null)
      {
         System.out.println("Invoice: hasCompletedLine: null line error") ;
         return false ;
      }
      return line.isFilled() ;
   }

    /**
     * Removes the whole multi-fund group a row belongs to; for example, with a group in rows 3 to
     * 5 and nRow 4, begin is 3, the count is 3 and removeLine(3, 6, parent) is called.
     * m_vLineItems must be non-null here.
     */
    public boolean removeLine(int nRow, Component parent)
    {
        if (nRow < 0 || nRow >= m_vLineItems.size())
        {
            return false;
        }

        int begin;

        if ((begin = getBeginRow(nRow)) < 0)
        {
            return false;
        }

        int numLines = countNumberOfLines(begin, m_vLineItems.size());

        return removeLine(begin, begin + numLines, parent);
    }

    /**
     * For a non-first member of a multi group, walks back to the group's first member; returns -1
     * if the row or any earlier row is missing or no first member is found.
     */
    private int getBeginRow(int nRow)
    {
        InvoiceLine data = getLineItemAt(nRow);

        if (data == null)
        {
            return -1;
        }

        if (data.isMulti() && !data.isFirstMemberOfMulti())
        {
            nRow--;
            for (int i = nRow; i >= 0; i--)
            {
                data = getLineItemAt(i);
                if (data == null)
                {
                    return -1;
                }
                if (data.isFirstMemberOfMulti())
                {
                    return i;
                }
            }
            return -1;
        }
        else
        {
            return nRow;
        }

    } // getBeginRow


   /**
    * Returns -1 if the start row is missing, 1 for a single line, and otherwise the size of the
    * multi group that starts at nBegin.
    */
   protected synchronized int countNumberOfLines(int nBegin, int nEnd)
   {
      int count = 0 ;

      InvoiceLine data = getLineItemAt(nBegin) ;
      if (data == null)
        return -1;

      if (!data.isMulti())
            return 1;

      // Tracing a group flagged first, middle, last: the count reaches 1, then 2, then 3 on the
      // last member and breaks. A non-multi line, or a second first member met before any last
      // member, is counted and then taken back.
      for (int i = nBegin ; i < nEnd ; i++)
      {
         data = getLineItemAt(i) ;
         count++  ;

         if (data.isLastMemberOfMulti())
            break ;
         if (! data.isMulti())
         {
            count-- ;
            break ;
         }

         // count > 1 because we need to skip the first line of code "&"
         if (count > 1 && data.isFirstMemberOfMulti())
         {
            count-- ;
            break ;
         }
      }

      return count ;
   }

    /**
     * Unfilled lines are ignored, so a list that holds only the incomplete line returns true.
     */
    public boolean hasOnlyYRecs()
    {
        if (getNumLineItem() == 0)
            return false;

        for (int i = 0; i < getNumLineItem(); i++)
        {
            InvoiceLine line = getLineItemAt(i);
            if (line.isFilled() && !line.isYRecord())
            {
                return false;
            }
        }

        return true;
    }

    public boolean isEditable()
    {
        return m_nStatus != READONLY;
    }

    /**
     * The currency can change only while the invoice is editable and before its first line is
     * filled.
     */
    public boolean allowCurrencyChange()
    {
        return isEditable() && !hasCompletedLine();
    }

    public boolean isNew()
    {
        return m_nStatus == NEW;
    }

    /**
     * Compares only the foreign running total with the expected total and requires an exact match
     * of valueOf.
     */
    public boolean isBalanced()
    {
        money diff = new money(m_RunningTotal.getForeignAmount());
        diff.subtract(getTotal().getForeignAmount());

        return diff.valueOf() == 0;
    }


   // Functions to display numbers on the summary section
   public amountdata getTotal()
   {
      return m_TotalAmount;
   }

   /**
    * Only the foreign amount of the argument is kept and null becomes a new money(); unlike
    * shipping, tax, discount and subtotal, setting the total does not recalculate the running
    * total.
    */
   public void setTotal(amountdata value)
   {
      if (value == null)
      {
         setTotal(new money());
      }
      else
      {
         setTotal(value.getForeignAmount());
      }
   }

   public void setTotal(money value)
   {
      if (value == null)
      {
         m_TotalAmount.setForeignAmount(new money());
      }
      else
      {
         m_TotalAmount.setForeignAmount(value);
      }
   }

   public amountdata getShipping()
   {
      return m_Shipping;
   }

   public void setShipping(amountdata value)
   {
      if (value == null)
      {
         setShipping(new money());
      }
      else
      {
         setShipping(value.getForeignAmount());
      }
   }

   /**
    * Recalculates the running total, which also fires DATA_CHANGED.
    */
   public void setShipping(money value)
   {
      if (value == null)
      {
         m_Shipping.setForeignAmount(new money());
      }
      else
      {
         m_Shipping.setForeignAmount(value);
      }
      calculateRunningTotal() ;
   }

   public amountdata getTax()
   {
      return m_Tax;
   }

   public void setTax(amountdata value)
   {
      if (value == null)
      {
         setTax(new money());
      }
      else
      {
         setTax(value.getForeignAmount());
      }
   }

   /**
    * Also reached from calculateSubTotals, and the running total is recalculated here.
    */
   public void setTax(money value)
   {
      if (value == null)
      {
         m_Tax.setForeignAmount(new money());
      }
      else
      {
         m_Tax.setForeignAmount(value);
      }
      calculateRunningTotal()  ;
   }

   public amountdata getDiscount()
   {
      return m_Discount;
   }

   public void setDiscount(amountdata value)
   {
      if (value == null)
      {
         setDiscount(new money());
      }
      else
      {
         setDiscount(value.getForeignAmount());
      }
   }

   public void setDiscount(money value)
   {
      if (value == null)
      {
         m_Discount.setForeignAmount(new money());
      }
      else
      {
         m_Discount.setForeignAmount(value);
      }
      calculateRunningTotal()  ;
   }
   
   public amountdata getSubTotal()
   {
      return m_SubTotal;
   }
   
   public void setSubtotal(amountdata value)
   {
       if (value == null)
       {
           setSubtotal(new money());
       }
       else
       {
       	    setSubtotal(value.getForeignAmount());
       }
   }
       
   /**
    * Recalculates the running total after storing the foreign subtotal.
    */
   public void setSubtotal(money value)
   {
      if (value == null)
      {
          m_SubTotal.setForeignAmount(new money());
      }
      else
      {
          m_SubTotal.setForeignAmount(value) ;
      }
      
      calculateRunningTotal() ;
   }
   
   // Functions to display numbers on the summary section
   public amountdata getListPrice()
   {
      return m_ListPriceTotal;
   }

   public void setListPrice(amountdata value)
   {
      if (value == null)
      {
         setListPrice(new money());
      }
      else
      {
         setListPrice(value.getForeignAmount());
      }
   }

   /**
    * Stores the list-price total without recalculating or firing an event.
    */
   public void setListPrice(money value)
   {
      if (value == null)
      {
         m_ListPriceTotal.setForeignAmount(new money());
      }
      else
      {
         m_ListPriceTotal.setForeignAmount(value);
      }
   }

   public amountdata getRunningTotal()
   {
      return m_RunningTotal;
   }

   /**
    * Running total minus expected total in foreign terms; for example, a running total of 105.00
    * against a total of 100.00 gives 5.00, wrapped in the invoice currency.
    */
   public amountdata getTotalDiff()
   {
      money diff = new money(m_RunningTotal.getForeignAmount());
      diff.subtract(m_TotalAmount.getForeignAmount());
      return new amountdata(m_Currency, diff);
   }
   
   public int getMaxItems()
   {
      return m_nMaxItems;
   }

   public boolean UsePaidDate()
   {
       return m_bUsePaidDate;
   }
   
   public void setUsePaidDate(boolean bValue)
   {
       m_bUsePaidDate = bValue;
   }

   public boolean UseListPrice()
   {
      return m_bUseListPrice ;
   }

   public boolean KeyNotes()
   {
      return m_bKeyNotes;
   }

   // whether to display subscription from to and to date
   public boolean DisplaySubscriptionDates()
   {
       return m_bDisplaySubscriptionDates;
   }
   
   // whether the user can edit subscription from to and to date
   public boolean KeySubscriptionDates()
   {
       return m_bKeySubscriptionDates;
   }

   public boolean UseReceiveWarning()
   {
      return m_bUseReceiveWarning ;
   }
   
   public boolean useForeignCurrency()
   {
      return !m_Currency.isLocal();
   }
   
   public currency getCurrency()
   { 
      return m_Currency;
   } 
   
   /**
    * A null currency is replaced by a new currency(); all seven summary amounts and every line are
    * switched. Totals are not recomputed here, but listeners are told with DATA_CHANGED.
    */
   public void setCurrency(currency Curr)
   {
       if (Curr != null)
          m_Currency = Curr;
       else 
          m_Currency = new currency();
       
       m_Shipping.setCurrency(m_Currency);
       m_Tax.setCurrency(m_Currency);
       m_Discount.setCurrency(m_Currency);
       m_SubTotal.setCurrency(m_Currency);
       m_ListPriceTotal.setCurrency(m_Currency);
       m_RunningTotal.setCurrency(m_Currency);
       m_TotalAmount.setCurrency(m_Currency);
       
       if (m_vLineItems != null)
       for (int i = 0; i < m_vLineItems.size(); i++)
       {
           InvoiceLine data = (InvoiceLine)m_vLineItems.elementAt(i);
           data.setCurrency(m_Currency);
       }
       fireiiievent(new iiievent(this, DATA_CHANGED));       

   }
   

   /**
    * Returns how many lines were committed, or 0 with a message in ErrorBuf. An already filled
    * line is recommitted alone, a multi line is split by expandMultiLine, and a plain line is
    * marked filled and finalized before the commit.
    */
   public int finalizeLine(int nLine, int nPaidCopies,
                           StringBuffer ErrorBuf, Component parent)
   {
      InvoiceLine data = getLineItemAt(nLine);

      if (data == null)
      {
         ErrorBuf.append("Invalid row specified");
         return 0;
      }

      Vector vItems ;
      if (data.isFilled())
      {
          vItems = new Vector(1);
          vItems.add(data);

          String sErrMessage;

          if ((sErrMessage = commitChanges(vItems)) != null)
          {
             ErrorBuf.append(sErrMessage);
             return 0;
          }
             
          return 1;
      }
      else if (data.isMulti())
      {
          // A null result means the line was filled, was not the last row, or had a missing or
          // corrupt multi-fund field; the source line is then cancelled and a default message is
          // added if none was given.
          vItems = expandMultiLine(data, nPaidCopies, ErrorBuf);
          if (vItems == null)
          {
              data.cancel(parent);
              if (ErrorBuf.length() == 0)
                  ErrorBuf.append ("Data mismatch.");
              return 0;
          }

          finalizeLineItems(vItems);
      }
      else
      {
          vItems = new Vector(1);
          vItems.add(data);
          data.setFilled(true);
          finalizeLineItems(vItems);
      }

      String sErrMessage;

      // On a failed commit every line in vItems is cancelled, including lines created by the
      // split; the already-filled branch above returns without cancelling.
      if ((sErrMessage = commitChanges(vItems)) != null)
      {
         for (int i = 0;  i < vItems.size(); i++)
         {
            data = (InvoiceLine) vItems.get(i);
            data.cancel(parent);
         }
         ErrorBuf.append(sErrMessage);
         return 0;
      }

      return vItems.size ();

   } // finalizeLine()


    /**
     * Copies the descriptive fields of the source line onto a split line; for the first split line
     * data is sourceData itself, so those copies are no-ops.
     */
    private void propagateData(InvoiceLine data, InvoiceLine sourceData)
    {
        data.setOrderNumber(sourceData.getOrderNumber());
        data.setTitle(sourceData.getTitle());
        data.setNotes(sourceData.getNotes());
        data.setVendor(sourceData.getVendor());    
        data.setSubFrom(sourceData.getSubFrom());    
        data.setSubTo(sourceData.getSubTo());    
    }

   /**
    * Splits the paid amount, and the list price when used, by each fund's percentage. Every share
    * but the last is figured from the original amount and subtracted from a remainder, and the
    * last fund gets that remainder so the parts add up exactly: if the first two shares are 33.33
    * each of 100.00, the third gets 33.34. Tax is not split here.
    */
   private Vector expandMultiPercentage(MultiField multiFundField,
         InvoiceLine sourceData)
   {
      Vector rList = new Vector() ;
      money listPricePerFund = null ;
      money listRemainder = null ;
      money amountRemainder = null ;

      // build the list for % fund
      int nNumPercentFunds = multiFundField.getCodeCount();

      // dole out to multiple funds according to the
      // percent designated.
      InvoiceLine data = sourceData;

      money listPrice = null;
      money amountPaid = null;
      money amountPerFund = null ;

      listPrice = data.getListPriceAmount().getForeignAmount();
      listRemainder = new money(listPrice);

      amountPaid = data.getPaidAmount().getForeignAmount();
      amountRemainder = new money(amountPaid) ;

      for (int i = 0 ; i < nNumPercentFunds; i++)
      {
         rList.add(data) ;

         propagateData(data, sourceData);

         // Only the first line keeps a copy count of 1, so the copies are not counted again on the
         // other fund lines.
         if (i == 0)
            data.setCopies(1);
         else
            data.setCopies(0);

         // With a single fund the first branch wins, so that line is flagged '!' even though it
         // also takes the remainder.
         if (i == 0)
            data.setMultiFlag('!') ;
         else if (i == nNumPercentFunds - 1)
            data.setMultiFlag('1') ;
         else
            data.setMultiFlag('*') ;

         if (i == nNumPercentFunds - 1)
         {
            amountPerFund = new money(amountRemainder) ;
            if (UseListPrice())
            {
                data.setListPrice(new amountdata(getCurrency(), listRemainder));
            }
         }
         else
         {
            double dPercent = multiFundField.getCopiesCount(i).doubleValue() ;
            amountPerFund = new money(amountPaid.valueOf()) ;
            amountPerFund.multiply(dPercent) ;

            amountRemainder.subtract(amountPerFund) ;
            if (UseListPrice())
            {
               listPricePerFund = new money(listPrice.valueOf());
               listPricePerFund.multiply(dPercent) ;
               listRemainder.subtract(listPricePerFund) ;
               data.setListPrice(new amountdata(getCurrency(),
                                                listPricePerFund));
            }
         }

         data.setPaidAmount(new amountdata(getCurrency(), amountPerFund));

         data.setFund(multiFundField.getCode(i)) ;
         data.setFilled(true) ;

         // getIncompleteLine supplies the line for the next fund; it is also called after the last
         // fund has been filled.
         data = getIncompleteLine() ;
      }
       
      return rList ;
   }

   
   /**
    * Spreads nTotalNumCopiesPaid copies over consecutive funds starting at nFundSubfldNum, with
    * each line paying the smaller of the fund's unpaid copies and the copies still remaining. For
    * example, with 5 copies costing 50.00, a first fund with 2 unpaid copies and a next fund with
    * 4, line one gets 2 copies and 20.00 flagged '!', and line two gets 3 copies and the 30.00
    * remainder, flagged '1'.
    */
   private Vector expandMultiFundMultiCopy(InvoiceLine sourceData,
                                InvoiceUtil.ValidFundField multiFundField,
                                int nUnpaidCopiesForFund,
                                int nTotalNumCopiesPaid,
                                int nFundSubfldNum)
   {
      Vector rList = new Vector() ;
      int nStartingSubfld = nFundSubfldNum ;

      money listPrice = null;
      money listPricePerCopy = null;
      money listRemainder = null;
      money amountRemainder = null;

      money tax = null ;
      money taxPerCopy = null ;
      money taxRemainder = null ;

      int nNumLinesAdded = 0;

      money amount = sourceData.getPaidAmount().getForeignAmount();
      // The per-copy amount divides the whole line amount by the copies paid; middle lines get
      // per-copy times copies, and the final line gets whatever remains, so rounding ends up
      // there.
      money amountPerCopy = new money(amount.valueOf() / nTotalNumCopiesPaid);
      amountRemainder = new money(amount);

      if (!isUsTax() && !isDedicatedFund())
      {
          tax = sourceData.getTax().getForeignAmount();
          taxPerCopy = new money(tax.valueOf() / nTotalNumCopiesPaid);
          taxRemainder = new money(tax);
      }
      
      if (UseListPrice())
      {
         listPrice = sourceData.getListPriceAmount().getForeignAmount();
         listPricePerCopy = new money(listPrice.valueOf() / nTotalNumCopiesPaid);
         listRemainder = new money(listPrice);
      }
 
      InvoiceLine data = sourceData;
      int nNumCopiesRemaining = nTotalNumCopiesPaid;

      while (nNumCopiesRemaining > 0)
      {
         // The fund code for the current subfield; nFundSubfldNum advances by one per generated
         // line.
         String sFund = multiFundField.getCode(nFundSubfldNum) ;

         // after the first line, the number of available copies
         // has already been updated.
         if (nNumLinesAdded > 0)
         {
            // The first pass uses the unpaid count supplied by the caller, and later passes read
            // each fund's count from the field. The loop also ends when a fund reports fewer than
            // one unpaid copy.
            nUnpaidCopiesForFund = multiFundField.getCopiesCount(nFundSubfldNum);
         }

         if (nUnpaidCopiesForFund < 1) break ;

         rList.add(data) ;
         propagateData(data, sourceData);

         if (nFundSubfldNum == nStartingSubfld)
            data.setMultiFlag('!') ;
         else
            data.setMultiFlag('*');

         // each line pays the smaller of the unpaid and the remaining copies
         int nCopiesToBePaid;

         if (nUnpaidCopiesForFund > nNumCopiesRemaining)
            nCopiesToBePaid = nNumCopiesRemaining;
         else
            nCopiesToBePaid = nUnpaidCopiesForFund;

         data.setCopies(nCopiesToBePaid);
         nNumCopiesRemaining -= nCopiesToBePaid;

         if (UseListPrice())
         {
            if (nNumCopiesRemaining < 1)
            {
                listPrice = new money(listRemainder);
            }
            else
            {
                listPrice = new money(listPricePerCopy);
                listPrice.multiply(nCopiesToBePaid);
                listRemainder.subtract(listPrice);
            }   
            data.setListPrice(new amountdata(getCurrency(), listPrice));
         }

         // When no copies remain, this is the last line: it takes the amount and tax remainders
         // and, below, its flag is changed to '1'.
         if (nNumCopiesRemaining < 1)
         {                  
            amount = new money(amountRemainder);
            if (!isUsTax() && !isDedicatedFund())
            {
                tax = new money(taxRemainder);
            }
         }
         else
         {
            amount = new money(amountPerCopy);
            amount.multiply(nCopiesToBePaid);
            amountRemainder.subtract(amount) ;
            if (!isUsTax() && !isDedicatedFund())
            {
                tax = new money(taxPerCopy);
                tax.multiply(nCopiesToBePaid);
                taxRemainder.subtract(tax); 
            }
         }

         data.setPaidAmount(new amountdata(getCurrency(), amount));

         data.setTax(new amountdata(getCurrency(), tax));
         data.setFund(sFund) ;
         nFundSubfldNum++ ;

         if (nNumCopiesRemaining < 1)
            data.setMultiFlag('1');

         data.setFilled(true);

         data = getIncompleteLine ();
         nNumLinesAdded++;
      }

      return rList;

   } // expandMultiFundMultiCopy


   /**
    * Works only on an unfilled line that is the last row. It reads the order record's multi-fund
    * field and splits the line by percentage or by copies, or keeps it as a single line flagged
    * '&'. The record is closed on each path once it has been read.
    */
   private Vector expandMultiLine(InvoiceLine data, int nPaidCopies,
                                  StringBuffer errorBuf)
   {
      if (!data.isFilled() && data.getIndex() == getNumLineItem() - 1)
      {
         int [] unpaidCopiesForFund = new int [1];
         int rVal = 1 ;
         Vector rLines ;

         OrderRecord orec = InvoiceUtil.getOrderRecord(this, data, true);

         MultiField multiFundFld = orec.getMultiFundField();
         if (multiFundFld == null)
         {
            errorBuf.append("Multi Fund Field does not exist");
            orec.close();
            return null;
         }

         if (multiFundFld.hasPercentValue())
         {
            rLines = expandMultiPercentage(multiFundFld, data);
         }
         else
         {
            // index to the fund subfield number
            int nFundSubfldNum;
            InvoiceUtil.ValidFundField fundField;
            fundField = new InvoiceUtil.ValidFundField(multiFundFld);

            if (fundField.getTotalFunds() < 1)
            {
               errorBuf.append("Possible corrupted multi fund field");
               orec.close();
               return null;
            }

            nFundSubfldNum = InvoiceUtil.getFirstUnpaidFund(fundField,
                                           unpaidCopiesForFund, nPaidCopies);

            int nUnpaidCopiesForFund = unpaidCopiesForFund[0];
            int nTotalNumCopiesPaid = data.getCopies();
            // For example, a line for 3 copies whose first unpaid fund still has 5 unpaid copies
            // stays one line with that fund; only when the fund has fewer unpaid copies than the
            // line pays for is it split.
            if (nUnpaidCopiesForFund < nTotalNumCopiesPaid)
            {
               rLines = expandMultiFundMultiCopy(data, fundField,
                                                 nUnpaidCopiesForFund,
                                                 nTotalNumCopiesPaid,
                                                 nFundSubfldNum);
            }
            else
            {
               // the first unpaid fund covers all copies, no need
               // to expand multi fund
               String sFund = fundField.getCode(nFundSubfldNum) ;
               data.setFund(sFund);
               data.setMultiFlag('&') ;
               data.setFilled(true);
               rLines = new Vector(1);
               rLines.add(data);
            } // else
         } // else
         
         // Each result line is cast to InvRecLine and gets its use-tax flag from the configured
         // fixed field of the order record, set when that field's content equals "y".
         if (m_nFixfldForUsetax > 0)
         {
            for (int i=0;i<rLines.size();i++)
            {
                InvRecLine line = (InvRecLine)rLines.get(i);
                FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix(m_nFixfldForUsetax));
                line.setUsetax(fld.getContent().equals("y"));
            }
         }
         
         orec.close();

         return rLines;
      } //  if
      else
      {
         return null;
      }

   } // expandMultiLine

   /**
    * Identity equality and hash code, kept consistent with each other.
    */
   public boolean equals(Object o)
   {
       return super.equals(o);
   }
   
   public int hashCode()
   {
       return super.hashCode();
   }
   
   public void addiiieventlistener(iiieventlistener l)
   {
      listenerList.add(iiieventlistener.class, l);
   }

   public void removeiiieventlistener(iiieventlistener l)
   {
      listenerList.remove(iiieventlistener.class, l);
   }

   protected void fireiiievent(iiievent cEvent)
   {
      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();
      // Notify listeners from the most recently added to the first
      for (int i = listeners.length - 2; i>=0; i-=2) {
          // The listener array holds class and listener pairs, so the loop steps by two and checks
          // the class at the even index.
          if (listeners[i]==iiieventlistener.class) {
              ((iiieventlistener)listeners[i+1]).processiiievent(cEvent);
          }
      }
   }
   
   
   public void setUpdateHandler(InvoiceUpdateHandler handler)
   {
       m_UpdateHandler = handler;
   }

   /**
    * Line callbacks: a completed line asks for a fresh incomplete line, and an amount change
    * recomputes subtotals, which in turn rebuilds the running total and fires DATA_CHANGED.
    */
   protected class DefaultLineUpdateHandler implements InvoiceLine.LineUpdateHandler
   {
       public void notifyCompleted(InvoiceLine line)
       {
           getIncompleteLine();
       }
       
       public void updateAmount(InvoiceLine line)
       {
           calculateSubTotals();
       }
       
       public void updateVarious(InvoiceLine Line)
       {
       }
       
       public void notifyRemoved(InvoiceLine line)
       {
       }

       
   }   
   
   /**
    * Builds a handler bound to this invoice and parent but does not store it; use setUpdateHandler
    * for that.
    */
   public InvoiceUpdateHandler createDefaultUpdateHandler(Component parent)
   {
       return new InvoiceUpdateHandler(this, parent);
   }  
   
   /**
    * Shows warning dialogs over the parent component for an invalid user or a busy record; the
    * busy message includes the invoice's string form.
    */
   public static class InvoiceUpdateHandler extends RecordUtils.DefaultUpdateHandler
   {
       Component im_myparent;
       Invoice   im_Inv;
              
       
       public InvoiceUpdateHandler(Invoice inv, Component parent)
       {
           super(parent);
           im_Inv = inv;
           im_myparent = parent;
       }
            
      public void InvalidUser()
      {
          showMessage(milstring.getInstance().getString("Current user is not permitted to resume this Invoice."));
      }
   
      public void busyFailed()
      {
         showMessage(milstring.getInstance().getString("Record") + " " + im_Inv + " " 
                    + milstring.getInstance().getString("is in use by the system."));
      }
      
      public void showMessage(String message)
      {
          milmsgbox dlg = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
          dlg.addMessage(message);
          dlg.showDialog(im_myparent);
      }
      
   }
   
   
   
   
}
