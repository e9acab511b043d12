/*
 * Holds a named saved sort: its name, boolsort, record type and template flag. Every constructor
 * reaches the four-argument one, which sets the record type through setRecordType, so a new
 * instance gets RecordType.BIB when none is given and only clearRecordType leaves it null. The
 * constructors that take a template flag set it after that call.
 */
package com.taltalix.bool;

import com.taltalix.record.RecordType;

public class boolsortinfo
{
   private String       	m_sName;   
   private boolsort     	m_Sort;
   private RecordType   	m_rectype;
   private boolean      	m_bTemplate = false;
    
   public boolsortinfo(String sName) 
   {
      this(sName, null, null, null);
   }
   
   public boolsortinfo(String sName, boolsort sort) 
   {
      this(sName, sort, null, null);
   }
    
   public boolsortinfo(String sName, boolsort sort, boolean bTemplate) 
   {
      this(sName, sort, null, null);
      m_bTemplate = bTemplate;
   }
   
   public boolsortinfo(String sName, boolean bTemplate) 
   {
      this(sName, null, null, null);
      m_bTemplate = bTemplate;
   }
   
   public boolsortinfo(String sName, boolsort sort,  String sRange, RecordType rectype) 
   {		               
      m_sName = sName;      
      m_Sort = sort;      
      setRecordType(rectype);
   }
   
   public String getName() 
   {
      return m_sName;
   }
   public void setName(String sName) 
   {
      m_sName = sName;
   }
   
   public boolsort getSort() 
   {
      return m_Sort;
   }
   
   public void setSort(boolsort sort) 
   {
      m_Sort = sort;
   }
   
   public RecordType getRecordType() 
   {
      return m_rectype;
   }
   
   public void clearRecordType()
   {
      m_rectype = null;
   }
   
   
   
   public void setRecordType(RecordType rectype) 
   {
      m_rectype = rectype != null ? rectype : RecordType.BIB;
   }

   
    
   public boolean isTemplate() 
   {
      return m_bTemplate;
   }
    
   public void setTemplate(boolean b) 
   {      
      if (isTemplate() != b) {
         m_bTemplate = b;
      }
   }

   public String toString()
   {
      return m_sName + ", sort: " + m_Sort.getFieldSpec() 
                     + ", template: " + m_bTemplate; 
   }
   public Object clone()
   {
        boolsortinfo BS = new boolsortinfo(   getName(),                                             
                                             (boolsort)getSort().clone());
		// Copied directly rather than through setRecordType, so a cleared, null record type stays
		// null in the clone.
		BS.m_rectype = m_rectype;
        
		BS.m_bTemplate = m_bTemplate;
		BS.m_Sort = m_Sort;
        return BS;
   }	
   
    public static boolsortinfo newInstance(boolsortinfo sort)
    {
		// The copy holds the same boolsort object. Its record type passes through setRecordType
		// again, so a source with a null type gives a copy with BIB.
		boolsortinfo BS = new boolsortinfo(sort.getName(), 
											sort.getSort(), 
											"", 
											sort.getRecordType());
		BS.setTemplate(sort.isTemplate());
        return BS;
    }
    
}
