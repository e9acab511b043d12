/*
 * Extends amountdata with a running deviation added on top of the converted local amount, so the
 * local figure can be adjusted without changing the foreign amount or currency. Setting the
 * foreign or local amount, including through setAmountData, clears the deviation first.
 */
package com.taltalix.acq.util;

import com.taltalix.amountdata;
import com.taltalix.connect.money;
import com.taltalix.currency;

public class LocalMutableAmount extends amountdata
{

  private money m_Deviation;

  public LocalMutableAmount()
  {
    super();
    m_Deviation = new money(0L);
  }

  public LocalMutableAmount(currency cur,money ForeignValue)
  {
    super(cur,ForeignValue);
    m_Deviation = new money(0L);
  }

  public void setAmountData(amountdata data)
  {
    if(data == null)
    {
      m_Currency = new currency();
      setForeignAmount(new money());
    }
    else
    {
      m_Currency = data.getCurrency();
      setForeignAmount(data.getForeignAmount());
    }
  }

  public void addDeviation(money Dev)
  {
    m_Deviation = m_Deviation.add(Dev);
  }

  public void setForeignAmount(money amt)
  {
    m_Deviation = new money(0L);
    super.setForeignAmount(amt);
  }

  public void setLocalAmount(money amt)
  {
    m_Deviation = new money(0L);
    super.setLocalAmount(amt);
  }

  /**
   * Example: a converted local amount of 10.00 after addDeviation of 0.05 twice reads as 10.10
   * until the next set call.
   */
  public money getLocalAmount()
  {
    money value = super.getLocalAmount();
    return value.add(m_Deviation);
  }

  public String toLocalString()
  {
    return getLocalAmount().toString();
  }


}
