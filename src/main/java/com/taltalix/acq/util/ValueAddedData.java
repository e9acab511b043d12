/*
 * Loads value-added rules from the "valadd" definition into a lazily created singleton table keyed
 * by vendor and material, but only when the has_valadd setting is on. getValueAdded reads the
 * vendor from fix field 22 and the material from fix field 11 of a document, finds a matching rule
 * and returns either a fixed amount or a percentage of the given amount. Missing data, a zero
 * amount or no matching rule give zero money.
 */
package com.taltalix.acq.util;

import com.taltalix.EOFactory;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.defxparser;
import com.taltalix.genrecdata;
import com.taltalix.genrecnode;
import com.taltalix.genrecrow;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.RecordDocument;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ValueAddedData
{
  /**
   * Read once from the has_valadd setting; when false, no data is loaded and getValueAdded returns
   * zero.
   */
  private static boolean m_bHasValueAdded;

  private static ValueAddedData m_ValueAddedInstance;

  /**
   * Stays null when value added is off; getValueAdded returns before reaching getEntry in that
   * case.
   */
  private Hashtable m_Dataset;

  static
  {
    m_bHasValueAdded = EOFactory.getEOBoolean("has_valadd", false);
    m_ValueAddedInstance = null;
  }

  private ValueAddedData()
  {
    initializeData();
  }

  /**
   * Builds the singleton on first use, loading the table once; synchronized so concurrent first
   * calls create one instance.
   */
  public static synchronized ValueAddedData getInstance()
  {
    if (m_ValueAddedInstance == null)
    {
      m_ValueAddedInstance = new ValueAddedData();
    }

    return m_ValueAddedInstance;
  }

  public static money getValueAdded(RecordDocument doc, money amount)
  {
    if (hasValueAdded() == false || 
        doc == null ||
        amount == null ||
        amount.valueOf() == 0)
    {
      return new money(0L);
    }

    FixField vendorField = FieldUtils.getFixField(doc, FieldSpecFactory.getFix("22"));
    FixField formField = FieldUtils.getFixField(doc, FieldSpecFactory.getFix("11"));

    // The vendor is trimmed to match the trimmed first key column in Entry, while the material is
    // used as read.
    String vendor = vendorField.getContent();
    if (vendor != null)
    {
      vendor = vendor.trim();
    }

    String material = formField.getContent();

    ValueAddedData.Entry entry = 
      ValueAddedData.getInstance().getEntry(new ValueAddedData.Key(vendor, material));

    if (entry == null)
    {
      return new money(0L);
    }

    return entry.getValueAdded(amount);
  }

  public static boolean hasValueAdded()
  {
    return m_bHasValueAdded;
  }

  private synchronized void initializeData()
  {
    if (hasValueAdded() == false)
    {
      return;
    }

    m_Dataset = new Hashtable();

    genrecdata data = null;
    // A parse failure is swallowed, leaving an empty table so lookups find nothing.
    try
    {
      data = new defxparser("valadd", false).getGenrecdata();
    }
    catch (Exception e) 
    { 
      // no-op
    }

    if (data == null)
    {
      return;
    }

    List rows = data.getRootNode().getGenrecRows();
    if (rows == null)
    {
      return;
    }

    int cnt = rows.size();
    for (int i = 0; i < cnt; i++)
    {
      genrecrow row = (genrecrow)rows.get(i);
      if (row != null)
      {
        addEntry(row);
      }
    }
  }

  private synchronized void addEntry(genrecrow row)
  {
    ValueAddedData.Entry entry = new ValueAddedData.Entry(row);
    m_Dataset.put(entry.getKey(), entry);
  }

  protected synchronized ValueAddedData.Entry getEntry(ValueAddedData.Key key)
  {
    // Keys are compared one by one with Key.equals instead of a hash lookup, because a stored
    // second part of "*" matches any material for the same vendor; when several keys match, the
    // first in Hashtable iteration order wins.
    Set keySet = m_Dataset.keySet();
    Iterator iter = keySet.iterator();
    while (iter.hasNext())
    {
      ValueAddedData.Key storeKey = (ValueAddedData.Key)iter.next();
      if (storeKey.equals(key))
      {
        return (ValueAddedData.Entry)m_Dataset.get(storeKey);
      }
    }

    return null;
  }


  protected static class Key
  {
    private static final String WILD_CARD = "*";

    private String m_sKey1;

    private String m_sKey2;

    Key(String value1, String value2)
    {
      if (value1 == null)
      {
        m_sKey1 = "";
      }
      else
      {
        m_sKey1 = value1;
      }

      if (value2 == null)
      {
        m_sKey2 = "";
      }
      else
      {
        m_sKey2 = value2;
      }
    }

    public boolean equals(Object obj)
    {
      if (obj == null)
      {
        return false;
      }

      ValueAddedData.Key key = (ValueAddedData.Key)obj;

      // A "*" second part on either side reduces the match to the first part. Example: (v1, *)
      // equals (v1, book), but (v1, book) and (v1, film) do not match.
      if (m_sKey2.equals(WILD_CARD) || key.m_sKey2.equals(WILD_CARD))
      {
        return (m_sKey1.equals(key.m_sKey1)); 
      }

      return (m_sKey1.equals(key.m_sKey1) && m_sKey2.equals(key.m_sKey2));
    }

    public String toString()
    {
      return "(" + m_sKey1 + ", " + m_sKey2 + ")";
    }
  }

  private static class Entry
  {
    private ValueAddedData.Key m_Key;

    private boolean m_bPercentage;

    private Double m_Value;

    private Entry(genrecrow row)
    {
      // Columns are read by position: vendor key, material key, value type, value.
      genrecnode node = row.getGenrecnode(0);
      String sKey1 = node.getLeafString();
      if (sKey1 != null)
      {
        sKey1 = sKey1.trim();
      }

      node = row.getGenrecnode(1);
      String sKey2 = node.getLeafString();

      node = row.getGenrecnode(2);
      String valueType = node.getLeafString();

      node = row.getGenrecnode(3);
      String sValue = node.getLeafString();

      initialize(sKey1, sKey2, valueType, sValue);
    }

    private void initialize(String key1, String key2, String valueType, String sValue)
    {
      m_Key = new ValueAddedData.Key(key1, key2);

      if (valueType != null)
      {
        // Only a type of exactly "%" marks a percentage; any other type, or none, means a fixed
        // amount.
        m_bPercentage = valueType.equals("%");
      }

      try
      {
        m_Value = Double.valueOf(sValue);
      }
      catch (Exception e)
      {
        // An unparsable value becomes null, and getValueAdded then returns zero.
        m_Value = null;
      }
    }

    protected ValueAddedData.Key getKey()
    {
      return m_Key;
    }

    protected money getValueAdded(money amount)
    {
      if (amount == null ||
          amount.valueOf() == 0 ||
          m_Value == null)
      {
        return new money(0L);
      }

      if (m_bPercentage == false)
      {
        // A fixed value is multiplied by 100 and truncated to a long for money's long constructor,
        // e.g. 2.5 gives 250, regardless of amount.
        return new money((long)(m_Value.doubleValue() * 100));
      }

      // Example: a value of 10 with type "%" gives 0.1, so an amount of 50.00 yields 5.00.
      double percent = m_Value.doubleValue() / 100;

      money newAmount = new money(amount);
      newAmount.multiply(percent);

      return newAmount;
    }
  }
}
