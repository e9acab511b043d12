/*
 * Builds an already-loaded browse entry for a record ID whose display string joins the given parts
 * with a middle dot, e.g. ["AB", "Main"] becomes "AB · Main"; no separator follows the last part.
 */
package com.taltalix.browse2;

import com.taltalix.indexentryPro;

import java.util.List;

import org.apache.log4j.Logger;

public class RoutEntryPro extends indexentryPro
{
  private static Logger logger = Logger.getLogger(RoutEntryPro.class);

  public RoutEntryPro(String recordId, List<String> entries)
  {

    super(recordId);
    setLoaded();
    StringBuffer dataBuffer = new StringBuffer();
    for (int i=0;i<entries.size();i++)
    {
      dataBuffer.append(entries.get(i));
      if (i!=entries.size()-1){        
        dataBuffer.append(" \u00B7 ");     
      }
    }
    m_sDisplayString = dataBuffer.toString();
  }
}
