/*
 * Converts browse entries and browse formats to and from flat fields in a MessageBody, where each
 * key is the caller's name plus a dotted suffix. Unmarshalling reads the record id first and picks
 * the concrete entry class from its record type; marshalling picks which fields to write from the
 * entry's runtime class. Record ids and blobs are handed to the two marshallers given to the
 * constructor. Lists are stored as name.cnt plus one entry per index under name.0, name.1 and so
 * on.
 */
package com.taltalix.record2.symposia.message;

import com.taltalix.record2.BasicBrowseEntry;
import com.taltalix.record2.BrowseEntry;
import com.taltalix.record2.BrowseEntryDetail;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.message.BrowseEntryMarshaller;
import com.taltalix.record2.message.RecordMarshaller;
import com.taltalix.record2.symposia.BrowseEntryFormat;
import com.taltalix.record2.symposia.CommunityCollectionBrowseEntry;
import com.taltalix.record2.symposia.DigitalItemBlob;
import com.taltalix.record2.symposia.DigitalItemBrowseEntry;
import com.taltalix.service.message.MessageBody;

import java.util.ArrayList;
import java.util.List;

public class SymposiaBrowseEntryMarshaller implements BrowseEntryMarshaller
{
   /**
    * Reads and writes the ".id" sub-field of every entry; its result decides the entry subtype on
    * unmarshal.
    */
   private RecordMarshaller m_recordMarshaller;

   /**
    * Used only for digital item entries, under the ".blob" sub-field.
    */
   private BlobMarshaller m_blobMarshaller;
   

   public SymposiaBrowseEntryMarshaller(RecordMarshaller recordMarshaller, 
      BlobMarshaller blobMarshaller)
   {      
      m_recordMarshaller = recordMarshaller;
      m_blobMarshaller = blobMarshaller;
   }
   
   @Override
   public BrowseEntry unmarshalBrowseEntry(MessageBody body,  String name)
   {
      // A null id means no entry is stored under this name; unmarshalBrowseEntries drops such
      // slots from its result.
      RecordId recId = m_recordMarshaller.unmarshalRecordId(body, name + ".id");
      if (recId == null)
         return null;

      // The basic entry holds id and title and is then passed to the subtype constructors, so
      // those two fields are read once for every type.
      BasicBrowseEntry entry = new BasicBrowseEntry(recId);
      entry.setTitle(body.getString (name + ".title", ""));
      
      switch( recId.getRecordType() )
      {
      // COMMUNITY falls through to COLLECTION, so both types build the same entry class.
      case COMMUNITY:
      case COLLECTION:
	 CommunityCollectionBrowseEntry commCollEntry =
	    new CommunityCollectionBrowseEntry(entry);
	 // Image and abstract stay null when absent, matching marshalBrowseEntry, which writes them
	 // only when non-null.
	 commCollEntry.setImage( body.getString(name + ".image", null) );
	 commCollEntry.setAbstract(body.getString(name + ".abstract", null));
	 return commCollEntry;
      case DIGITEM:
	 DigitalItemBrowseEntry itemEntry = new DigitalItemBrowseEntry(entry);

	 List<BrowseEntryDetail> details = new ArrayList<BrowseEntryDetail>();
	 // A ".description" field, if present, becomes the first detail with tag 'r'; marshalling
	 // never writes ".description", so on a round trip it comes back through ".details" as
	 // "r:<text>".
	 String sDescription = body.getString(name + ".description", null);
	 if( sDescription != null )
	 {
	    details.add( new BrowseEntryDetail('r',sDescription) ); 
	 }
	 
	 // Each detail is encoded as "<tag>:<content>"
	 List<String> l = body.getStrings(name + ".details");
	 if( l != null )
	 {
	    for (String s : l)
	    {
	       // Only the second character must be ':'; for example "a:Title" gives tag 'a' and
	       // content "Title", "a:" gives empty content, and "a" or "ab:x" are skipped.
	       if( s != null && s.length() > 1 &&
		   s.charAt(1) == ':' )
	       {
		  details.add( new BrowseEntryDetail(s.charAt(0),
		     s.substring(2)) );   
	       }
	    }
	 }
	 itemEntry.setDetails(details);

	 // The blob is left unset when the blob marshaller finds none.
	 DigitalItemBlob blob = m_blobMarshaller.unmarshalBlob( body, name + ".blob" );
	 if( blob != null )
	    itemEntry.setBlob( blob );
	 
	 itemEntry.setHasAudio( body.getBoolean(name + ".hasAudio", false ) );
	 itemEntry.setHasVideo( body.getBoolean(name + ".hasVideo", false ) );
	 itemEntry.setHasText( body.getBoolean(name + ".hasText", false ) );
	 
	 itemEntry.setImageNum( body.getInt(name + ".imageNo",0 ) );
	 itemEntry.setAudioNum( body.getInt(name + ".audioNo",0 ) );
	 itemEntry.setVideoNum( body.getInt(name + ".videoNo",0 ) );
	 itemEntry.setDocNum( body.getInt(name + ".docNo",0 ) );
	 itemEntry.setOtherNum( body.getInt(name + ".otherNo",0 ) );
	 // Position defaults to -1 while the media counts default to 0.
	 itemEntry.setPosition( body.getInt(name + ".position",-1 ) );

	 return itemEntry;
      // Other record types keep only id and title.
      default:
	 return entry;
      }
   }
   
   @Override
   public void marshalBrowseEntry( MessageBody body,  String name, BrowseEntry entry )
   {
      // A null entry writes nothing, so its slot in a list has no id and is dropped on unmarshal
      // even though ".cnt" still counts it.
      if( entry == null )
	 return;

      m_recordMarshaller.marshalRecordId(body, name + ".id", entry.getRecordId());
      body.setString( name + ".title", entry.getTitle() );

      if( entry instanceof CommunityCollectionBrowseEntry )
      {
	 CommunityCollectionBrowseEntry commCollEntry =
	    (CommunityCollectionBrowseEntry) entry;
	 String s;
	 if( (s = commCollEntry.getImage()) != null )
	    body.setString(name+".image", s);
	 if( (s = commCollEntry.getAbstract()) != null )
	    body.setString(name+".abstract", s);
      }
      else if( entry instanceof DigitalItemBrowseEntry )
      {
	 DigitalItemBrowseEntry itemEntry = (DigitalItemBrowseEntry) entry;

	 List<BrowseEntryDetail> details = itemEntry.getDetails();
	 // getDetails must not return null; an empty list writes no ".details" key, which unmarshal
	 // reads back as an empty detail list.
	 if( !details.isEmpty() )
	 {
	    List l = new ArrayList();
	    for (BrowseEntryDetail detail : details)
	    {
	       // Content may itself contain ':', since unmarshal only checks index 1 and keeps
	       // everything after it.
	       l.add( String.valueOf(detail.getTag()) + ':' + detail.getContent() );
	    }
	    body.setStrings(name + ".details", l);
	 }

	 DigitalItemBlob blob =  itemEntry.getBlob();
	 if( blob != null )
	    m_blobMarshaller.marshalBlob( body, name + ".blob",  blob );

	 body.setBoolean(name + ".hasVideo", itemEntry.getHasVideo());
	 body.setBoolean(name + ".hasAudio", itemEntry.getHasAudio());
	 body.setBoolean(name + ".hasText", itemEntry.getHasText());
	 
	 body.setInt( name + ".imageNo", itemEntry.getImageNum() ); 
	 body.setInt( name + ".audioNo", itemEntry.getAudioNum() );
	 body.setInt( name + ".videoNo", itemEntry.getVideoNum() );
	 body.setInt( name + ".docNo", itemEntry.getDocNum() );
	 body.setInt( name + ".otherNo", itemEntry.getOtherNum() );

	 body.setInt( name + ".position", itemEntry.getPosition() );
      }
   }
   
   @Override
   public List<BrowseEntry> unmarshalBrowseEntries( MessageBody body, String name )
   {
      // A missing count yields an empty list; a negative stored count makes the ArrayList
      // constructor throw IllegalArgumentException.
      int cnt = body.getInt(name + ".cnt", 0);
      List<BrowseEntry> entries = new ArrayList<BrowseEntry>( cnt );
      
      for( int i = 0; i < cnt; ++i )
      {
	 BrowseEntry entry = unmarshalBrowseEntry( body, name + "." + i );
	 if( entry != null )
	    entries.add( entry );
      }
      return entries;
   }
   
   @Override
   public void marshalBrowseEntries( MessageBody body, String name,
      List<? extends BrowseEntry> entries )
   {
      // The list must not be null; entries are written at indices 0 to size-1, the same keys
      // unmarshalBrowseEntries reads.
      int cnt = entries.size();
      body.setInt(name+".cnt", cnt);
      
      for( int i = 0; i < cnt; ++i )
      {
	 marshalBrowseEntry( body, name + "." + i, entries.get(i) );
      }
      
   }

   @Override
   public void marshalBrowseFormat( MessageBody body, String name,
	 BrowseEntryFormat format )
   {	 
      // A null format writes nothing; unmarshalBrowseFormat then builds a format with "" for all
      // three types.
      if( format == null )
	 return;

      String requested_digital_flds = format.getFieldsForType( RecordType.DIGITEM );
      String requested_collection_flds = format.getFieldsForType( RecordType.COLLECTION );
      String requested_community_flds = format.getFieldsForType( RecordType.COMMUNITY );
      
      // The field lists go under ".d", ".k" and ".u" for digital items, collections and
      // communities; unmarshalBrowseFormat reads the same three keys.
      body.setString(name + ".d", requested_digital_flds);
      body.setString(name + ".k", requested_collection_flds);
      body.setString(name + ".u", requested_community_flds);
   }
   
   @Override
   public BrowseEntryFormat unmarshalBrowseFormat( MessageBody body, String name )
   {
      // Missing keys become "", so this method never returns null and always sets all three types.
      String requested_digital_flds =  body.getString(name + ".d", "");
      String requested_collection_flds = body.getString(name + ".k", "");
      String requested_community_flds = body.getString(name + ".u", "");
		    
      BrowseEntryFormat format = new BrowseEntryFormat();
      format.setFieldListForType(RecordType.DIGITEM,  requested_digital_flds);
      format.setFieldListForType(RecordType.COLLECTION, requested_collection_flds);
      format.setFieldListForType(RecordType.COMMUNITY, requested_community_flds);

      return format;
   }
   

}
