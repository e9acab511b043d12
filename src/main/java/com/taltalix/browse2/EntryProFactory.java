/*
 * Creates browse-table entries. getEntry switches on the citation's record type to build the
 * matching entry class, and falls back to a generic browse entry for any other type. The instance
 * methods satisfy the indexentryPro factory interface by delegating to the static methods. Other
 * static helpers build no-hit, facet-node, InnView and Z39 entries directly from their arguments.
 */
package com.taltalix.browse2;

import com.taltalix.facetlookup.FacetEntry;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * A factory that creates indexentryPro instances via newEntry().
 * 
 */
public class EntryProFactory implements indexentryPro.Factory
{
   /* (non-Javadoc)
    * @see indexentryPro.Factory#newEntry(com.taltalix.phraseindex.PhraseIndexEntry, com.taltalix.record2.VarFieldData, com.taltalix.record2.VarFieldData, com.taltalix.recordprofile.Citation, boolean)
    */
   @Override
   public indexentryPro newEntry( com.taltalix.phraseindex.PhraseIndexEntry phraseEntry, 
         com.taltalix.record2.VarFieldData sField, com.taltalix.record2.VarFieldData tField, 
         com.taltalix.recordprofile.Citation citation, boolean useBrief )
   {
      // Delegates to the static getEntry, so both paths build the same entry class for a given
      // record type.
      return getEntry( phraseEntry, sField, tField, citation, useBrief );
   }
   

    /* (non-Javadoc)
     * @see indexentryPro.Factory#newNoHitEntry(java.lang.String)
     */
    @Override
    public NoHitEntryPro newNoHitEntry( String sSearch )
    {
       // Uses the one-argument no-hit form, so the other-entries flag is left to the NoHitEntryPro
       // constructor.
       return getNoHitEntry( sSearch );
    }

    private static Logger logger = Logger.getLogger( com.taltalix.browse2.EntryProFactory.class );

   /**
    * Get an indexentryPro instance according to the citation's record type
    * 
    * @param phraseEntry
    * @param sField
    * @param tField
    * @param citation
    * @param useBrief true if Brief record required, otherwise false
    * @return indexentryPro
    */
   public static indexentryPro getEntry( PhraseIndexEntry phraseEntry, 
       VarFieldData sField, VarFieldData tField, Citation citation, boolean useBrief )
   {
      // The citation and its record key must be non-null, since the type is read before any branch
      // runs.
      RecordType recordType = citation.getRecordKey().getRecordType();
      
      logger.info("Getting entry for " + citation.getRecordKey());
      
      // Only bib entries receive the second field tField. Only bib, item and authority entries
      // receive useBrief, and all other types ignore both. A record type with no branch of its own
      // yields a BrowseEntryPro.
      if ( recordType == RecordType.BIB )
         return new BibEntryPro( phraseEntry, sField, tField, citation, useBrief );
      else if ( recordType == RecordType.ITEM )
         return new ItemEntryPro( phraseEntry, sField, citation, useBrief );
      else if ( recordType == RecordType.AUTHORITY )
         return new AuthorityEntryPro( phraseEntry, sField, citation, useBrief );
      else if ( recordType == RecordType.PATRON )
         return new PatronEntryPro( phraseEntry, sField, citation );
      else if ( recordType ==  RecordType.PROGRAM )
         return new ProgramEntryPro( phraseEntry, sField, citation );
      else if ( recordType == RecordType.RESOURCE )
         return new ResourceEntryPro( phraseEntry, sField, citation );
      else if ( recordType == RecordType.CONTACT )
         return new ContactEntryPro( phraseEntry, sField, citation );
      else if ( recordType == RecordType.COURSE )
         return new CourseEntryPro( phraseEntry, sField, citation ); 
      else if ( recordType == RecordType.INVOICE )
         return new InvoiceEntryPro( phraseEntry, sField, citation );
      else if ( recordType == RecordType.HOLDING )
         return new HoldingEntryPro( phraseEntry, sField, citation );  
      else if ( recordType == RecordType.ORDER ) 
         return new OrderEntryPro( phraseEntry, sField, citation );
      else if ( recordType == RecordType.VENDOR)
         return new VendorEntryPro( phraseEntry, sField, citation );
      else 
         return new BrowseEntryPro( phraseEntry, sField, citation );
  }
   
   /**
    * Get an indexentryPro instance for the facet node that contains nested phrases (children) 
    * @param entry the source facet node entry
    */
   public static PhraseGroupPro getPhraseNodeEntryPro(FacetEntry entry) {
       // The facet entry is wrapped as a group node, which the compact table model later adds as a
       // parent of its phrase rows.
       return new PhraseGroupPro(entry);
   }

   
   public static NoHitEntryPro getNoHitEntry( String sSearch )
   {
      return new NoHitEntryPro( sSearch );
   }
   
   /**
    * The flag is passed straight to the constructor, alongside the search text.
    */
   public static NoHitEntryPro getNoHitEntry( String sSearch, boolean bHasOtherEntries )
   {  
      return new NoHitEntryPro( sSearch, bHasOtherEntries );
   }
   
   public static indexentryPro getEntry( Citation citation ) {
      // The phrase entry and both fields are passed as null and brief mode is off, so the result
      // rests on the citation alone.
      return getEntry( null, null, null, citation, false );
   }
   
   public static InnViewEntryPro getInnViewEntry( String recordId, List<String> data, int index, int pagenum ) {
      // The index and page number are stored in the entry; the loader later reads them to place
      // the row in a compact model.
      return new InnViewEntryPro( recordId, data, index, pagenum );
   }

   public static Z39EntryPro getZ39Entry()
   {
      return new Z39EntryPro();
   }  
}
