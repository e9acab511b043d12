/*
 * Browse row entry whose constructor passes the phrase entry, field data and citation to
 * indexentryPro. loadFields builds its fields from the supplied map, and loadBookJacketIcon
 * supplies no icon.
 */
package com.taltalix.browse2;

import com.taltalix.ResourceModel;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;

import java.util.Map;

import javax.swing.Icon;

import org.apache.log4j.Logger;

public class BrowseEntryPro extends indexentryPro {

  private static Logger logger =
      Logger.getLogger(BrowseEntryPro.class);

  /**
   * Constructor
   *
   * @param  phraseEntry       the phrase index entry
   * @param  sField            the variable field data
   * @param  citation          the record citation
   */
  public BrowseEntryPro( PhraseIndexEntry phraseEntry, VarFieldData sField,
                         Citation citation ) {
    super( phraseEntry, sField, citation );
  }

  @Override
  public void loadFields( Map<String, String> hFields ) {

    if ( logger.isDebugEnabled() ) {
    }

    for ( Map.Entry<String, String> field : hFields.entrySet() ) {
      String key = field.getKey();
      String value = field.getValue();
      addField( key, value );
    }

    model = ResourceModel.createModel(  );

    setLoaded(  );
  }

  @Override
  public Icon loadBookJacketIcon(  ) {
    return null;
  }

}
