/*
 * Builds and caches TargetType values, each a record type plus an optional soft-link flag and tag,
 * keyed by a string ID. The ID is the record type identifier followed, for soft links, by the tag
 * or by 'S'. Lookups by ID string, by RecordType or from a RecordSpec all go through the shared
 * CACHE. A static block pre-fills CACHE with soft-link types that carry their own display strings,
 * so those labels take the place of the generated " (SOFT)" suffix. The nested Model builds a
 * read-only list of related target types for each record type or caller key, and caches it in its
 * own map.
 */
package com.taltalix.bool;

import com.taltalix.EOFactory;
import com.taltalix.bool.domain.RecordSpec;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.editoptions;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.record.VolumeRecord;
import com.taltalix.util.RecordBridge;

import java.util.Hashtable;
import java.util.Map;

public class TargetType
{
   /**
    * Tag letter written into IDs for soft links that have no tag of their own; getType(String)
    * turns it back into '\0', so a link with an explicit 'S' tag and one with no tag share one ID
    * and one instance.
    */
   private final static char SOFTLINK_TYPE               = 'S';

   /**
    * Private, so instances come only from the factory methods and the static block, and each ID
    * maps to one cached instance.
    */
   private TargetType( RecordType rectype, boolean bSoftLink, char cSoftLinkTag )
   {
      im_rectype = rectype;
      im_bSoftLink = bSoftLink;
      im_cSoftLinkTag = cSoftLinkTag;
   }

   /**
    * A present relation type makes the result a soft link, tagged when a relation tag is also
    * present; otherwise the plain type for the record is returned.
    */
   public static TargetType from( final RecordSpec recordSpec )
   {
      final RecordType rectype = RecordBridge.convertRecord2Type(recordSpec.type());
      if ( recordSpec.relationType().isPresent() )
      {
         return recordSpec.relationTag().isPresent()
               ? getSoftLink( rectype, recordSpec.relationTag().get().charValue() )
               : getSoftLink( rectype );
      }
      return getType( rectype );
   }

   /**
    * Parses an ID back into a type, building and caching it on a miss; null or empty IDs and
    * unknown record letters return null and cache nothing.
    */
   static synchronized TargetType getType( String id )
   {
      if ( id == null || id.length() == 0 )
         return null;

      TargetType type = (TargetType)CACHE.get(id);
      if ( type == null )
      {
         RecordType rectype = null;
         try
         {
            // Only the first character names the record type; an unknown one is swallowed here and
            // leaves rectype null.
            rectype = RecordType.getRecordType( id.substring( 0, 1 ) );
         }
         catch( RecordType.UnknownRecordType ignore )
         {
         }
         if ( rectype != null )
         {
            boolean bSoftLink = false;
            char cSoftLinkTag = '\0';
            // Any second character makes a soft link with that character as its tag. Characters
            // after the second are ignored, but the full id is still the cache key.
            if ( id.length() > 1 )
            {
               bSoftLink = true;
               cSoftLinkTag = id.charAt( 1 );
               if ( cSoftLinkTag == SOFTLINK_TYPE )
                  cSoftLinkTag = '\0';
            }
            type = new TargetType( rectype, bSoftLink, cSoftLinkTag );
            // A raw display of "X" becomes "X (SOFT)". This applies only to IDs not already
            // cached, so the static block's labels are never replaced.
            if ( bSoftLink )
               type.setRawDisplay( rectype.getRawDisplay() + " (SOFT)" );
            CACHE.put( id, type );
         }
      }
      return type;
   }

   /**
    * Plain types are keyed by the identifier alone, the same key a non-soft-link getID gives, so
    * later lookups hit the cache.
    */
   static synchronized TargetType getType( RecordType rectype )
   {
      final String id = generateID( rectype, false, '\0' );
      TargetType type = (TargetType)CACHE.get( id );
      if ( type == null )
      {
         type = new TargetType( rectype, false, '\0' );
         CACHE.put( type.getID(), type );
      }
      return type;
   }

   /**
    * Goes through getType(String) so that the pre-filled soft-link entries, such as the one
    * carrying "Related Holdings" for CHECKIN, are returned with their labels.
    */
   static TargetType getSoftLink(RecordType rectype)
   {
      return getType( generateID(rectype, true, '\0') );
   }

   /**
    * A tag of '\0' or 'S' gives the same result as getSoftLink(rectype): generateID writes 'S' for
    * '\0', and getType(String) maps 'S' back to '\0'.
    */
   static TargetType getSoftLink( RecordType rectype, char cSoftLinkTag )
   {
      return getType( generateID(rectype, true, cSoftLinkTag) );
   }

   public RecordType getRecordType()
   {
      return im_rectype;
   }

   public boolean isSoftLink()
   {
      return im_bSoftLink;
   }

   public char getSoftLinkTag()
   {
      return im_cSoftLinkTag;
   }

   private void setRawDisplay( String s )
   {
      im_sRawDisplay = s;
   }

   public String getRawDisplay()
   {
      // Types without their own raw display fall back to the record type's. This includes the
      // pre-filled DIGITEM and COLLECTION soft links, which therefore show no " (SOFT)" suffix.
      return ( im_sRawDisplay != null ) ? im_sRawDisplay : getRecordType().getRawDisplay();
   }

   public String getDisplay()
   {
      // Computed once and kept. A type's own raw display goes through milstring, while otherwise
      // the record type's display is used as it is.
      if ( im_sDisplay == null )
      {
         im_sDisplay = ( im_sRawDisplay != null )
                       ? milstring.getInstance().getString( im_sRawDisplay )
                       : getRecordType().getDisplay();
      }
      return im_sDisplay;
   }

   /**
    * Rebuilt from the fields on each call rather than stored, so it always matches the key used by
    * CACHE.
    */
   public String getID()
   {
      return generateID( getRecordType(), isSoftLink(), getSoftLinkTag() );
   }

   /**
    * Two types are equal when their IDs match, so a soft link with tag '\0' equals one built from
    * the 'S' ID.
    */
   public boolean equals( Object obj )
   {
      return ( obj instanceof TargetType )
             ? this.getID().equals( ((TargetType)obj).getID() )
             : false;
   }

   /**
    * For a record identifier "X": plain gives "X", soft link without tag gives "XS", soft link
    * with tag t gives "Xt".
    */
   private static String generateID( RecordType rectype, boolean bSoftLink, char cSoftLinkTag )
   {
      StringBuffer buf = new StringBuffer();
      buf.append( rectype.getIdentifier() );
      if ( bSoftLink )
         buf.append( ( cSoftLinkTag != '\0' ) ? cSoftLinkTag : SOFTLINK_TYPE );
      return buf.toString();
   }

   /**
    * List entry whose key is the type's ID and whose label is its display string, keeping the
    * TargetType for callers.
    */
   public static class Entry extends DefaultPopModel.Entry
   {
      private final TargetType type;

      private Entry( final TargetType type )
      {
         super(type.getID(), type.getDisplay());
         this.type = type;
      }

      private Entry( final TargetType type, final String viewCode )
      {
         // The view code is passed for two of the parent's arguments.
         super(type.getID(), type.getDisplay(), viewCode, viewCode);
         this.type = type;
      }

      public TargetType getType()
      {
         return type;
      }
   }

   /**
    * Read-only pop-up model of target types related to one or more record types, built once per
    * cache key.
    */
   public static class Model extends DefaultPopModel
   {
      public static synchronized Model getModel(final RecordType rectype)
      {
         Model model = (Model)CACHE.get(rectype);
         if (model == null)
         {
            model = new Model();
            // RecordType.ALL expands to every browsable type, each adding its own related entries.
            if (rectype == RecordType.ALL)
            {
               final RecordType[] allTypes = RecordType.getBrowsableTypes();
               for (final RecordType allType2 : allTypes)
               {
                  addEntries(model, allType2);
               }
            }
            else
            {
               addEntries(model, rectype);
            }

            // Locked before caching because the same instance is handed to every later caller.
            model.setCanModify(false);
            CACHE.put(rectype, model);
         }
         return model;
      }

      /**
       * Cached by sKey alone; the array is not part of the key, so a second call with the same key
       * but different types gets the first model.
       */
      public static synchronized Model getModel( final RecordType[] rectypes, final String sKey )
      {
         Model model = (Model)CACHE.get(sKey);
         if (model == null)
         {
            model = new Model();
            for (final RecordType rectype2 : rectypes)
            {
               RecordType rectype = rectype2;
               if (rectype == RecordType.ALL)
               {
                  final RecordType[] allTypes = RecordType.getBrowsableTypes();
                  for (final RecordType allType2 : allTypes)
                  {
                     addEntries(model, allType2);
                  }
               }
               else
               {
                  addEntries(model, rectype);
               }
            }

            model.setCanModify(false);
            CACHE.put( sKey, model );
         }
         return model;
      }

      /**
       * Adds the record type itself first, then the types related to it. Some additions depend on
       * settings: VolumeRecord availability, the ERM primary-record option, and the
       * has_mono_holdings and has_milprog flags.
       */
      private static void addEntries(final Model model, final RecordType rectype)
      {
         model.addType(TargetType.getType(rectype));
         if (rectype == RecordType.BIB)
         {
            model.addType(TargetType.getType(RecordType.ORDER));
            model.addType(TargetType.getType(RecordType.CHECKIN));
            model.addType(TargetType.getType(RecordType.ITEM));
            if (VolumeRecord.isAvailable())
            {
               model.addType(TargetType.getType(RecordType.VOLUME));
            }
         }
         else if (rectype == RecordType.ORDER)
         {
            model.addType(TargetType.getType(RecordType.BIB));
            if (editoptions.sharedInstance().isPrimaryRec(RecordType.ERM, true))
            {
               model.addType(TargetType.getType(RecordType.ERM));
               model.addType(TargetType.getSoftLink(RecordType.ERM));
            }
         }
         else if (rectype == RecordType.CHECKIN)
         {
            if (EOFactory.getEOBoolean("has_mono_holdings", false))
            {
               model.addType(TargetType.getType(RecordType.ITEM));
            }
            model.addType(TargetType.getType(RecordType.BIB));
            if (editoptions.sharedInstance().isPrimaryRec(RecordType.ERM, true))
            {
               model.addType(TargetType.getSoftLink(RecordType.ERM));
            }
         }
         else if (rectype == RecordType.ITEM)
         {
            if (EOFactory.getEOBoolean("has_mono_holdings", false))
            {
               model.addType(TargetType.getType(RecordType.CHECKIN));
            }
            model.addType(TargetType.getType(RecordType.BIB));
            model.addType(TargetType.getType(RecordType.PATRON));
            if (VolumeRecord.isAvailable())
            {
               model.addType(TargetType.getType(RecordType.VOLUME));
            }
         }
         else if (rectype == RecordType.PATRON)
         {
            model.addType(TargetType.getType(RecordType.ITEM));
            if (EOFactory.getEOBoolean("has_milprog", false))
            {
               // Two tagged SECTION soft links with view codes "1" and "2"; their display strings
               // come from the static block's pre-filled entries.
               model.addType(TargetType.getSoftLink(RecordType.SECTION, '\063'), "1");
               model.addType(TargetType.getSoftLink(RecordType.SECTION, '\064'), "2");
            }
         }
         else if (rectype == RecordType.ERM)
         {
            model.addType(TargetType.getType(RecordType.LICENSE));
            model.addType(TargetType.getType(RecordType.ORDER));
            // Explicit view codes keep these soft links apart; without them each would default to
            // its record type identifier.
            model.addType(TargetType.getSoftLink(RecordType.CHECKIN), "1");
            model.addType(TargetType.getSoftLink(RecordType.ORDER), "2");
         }
         else if (rectype == RecordType.LICENSE)
         {
            model.addType(TargetType.getType(RecordType.ERM));
         }
         else if (rectype == RecordType.PROGRAM)
         {
            model.addType(TargetType.getType(RecordType.SECTION));
         }
         else if (rectype == RecordType.SECTION)
         {
            model.addType(TargetType.getType(RecordType.PROGRAM));
            model.addType(TargetType.getSoftLink(RecordType.PATRON, '\063'), "1");
            model.addType(TargetType.getSoftLink(RecordType.PATRON, '\064'), "2");
         }
         else if (rectype == RecordType.COLLECTION)
         {
            model.addType(TargetType.getSoftLink(RecordType.DIGITEM));
         }
         else if (rectype == RecordType.DIGITEM)
         {
            model.addType(TargetType.getSoftLink(RecordType.COLLECTION));
         }
      }

      private void addType( final TargetType type )
      {
         addType( type, null );
      }

      private void addType( final TargetType type, String viewCode )
      {
         // Null is skipped because getType(String) returns null for an unknown record letter.
         if (type != null)
         {
            if (type.isSoftLink())
            {
               // Soft links need a view code, so the record type identifier stands in when the
               // caller gives none.
               if ( viewCode == null )
                  viewCode = type.getRecordType().getIdentifier();
               add( new TargetType.Entry( type, viewCode ) );
            }
            else
            {
               add(new TargetType.Entry(type));
            }
         }
      }

      /**
       * Holds models under RecordType keys from getModel(RecordType) and under String keys from
       * the array form, both in this one map.
       */
      private static final Map CACHE = new Hashtable();
   }

   /**
    * Declared before the static block below, so Java's textual order of static initialization
    * creates it before the block fills it.
    */
   private static final Map        CACHE        = new Hashtable();

   private RecordType im_rectype;
   private boolean    im_bSoftLink;
   private char       im_cSoftLinkTag;
   private String     im_sRawDisplay;
   private String     im_sDisplay;
   /**
    * Pre-fills soft-link types before any lookup, so the getSoftLink and getType(String) cache
    * checks find these instances and their display strings rather than building " (SOFT)"
    * versions.
    */
   static
   {
      TargetType type;
      type = new TargetType( RecordType.CHECKIN, true, '\0' );
      type.setRawDisplay("Related Holdings");
      CACHE.put( type.getID(), type );
      type = new TargetType( RecordType.ORDER, true, '\0' );
      type.setRawDisplay("Related Orders");
      CACHE.put( type.getID(), type );
      type = new TargetType( RecordType.ERM, true, '\0' );
      type.setRawDisplay("Related Resource");
      CACHE.put( type.getID(), type );
      type = new TargetType( RecordType.PATRON, true, '\063' );
      type.setRawDisplay("Registered");
      CACHE.put( type.getID(), type );
      type = new TargetType( RecordType.PATRON, true, '\064' );
      type.setRawDisplay("Wait Listed");
      CACHE.put( type.getID(), type );
      type = new TargetType( RecordType.SECTION, true, '\063' );
      type.setRawDisplay("Registered");
      CACHE.put( type.getID(), type );
      type = new TargetType( RecordType.SECTION, true, '\064' );
      type.setRawDisplay("Wait Listed");
      CACHE.put( type.getID(), type );

      type = new TargetType( RecordType.DIGITEM, true, '\0' );
      CACHE.put( type.getID(), type );

      type = new TargetType( RecordType.COLLECTION, true, '\0' );
      CACHE.put( type.getID(), type );
   }
}
