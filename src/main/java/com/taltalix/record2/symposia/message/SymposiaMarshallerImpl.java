/*
 * Converts repository domain objects (communities, collections, digital items, members,
 * slideshows, whitelist entries, blob statistics, sitemap records) to and from named entries in a
 * MessageBody. Every pair of methods shares a key prefix passed as name and appends fixed
 * suffixes, so a value only survives a round trip if both sides use the same name. Key objects are
 * written as delimited strings by the private format methods and read back with the precompiled
 * patterns, and any string that fails to match or to parse as a number is silently dropped. Blobs,
 * slideshows and browse entries go to helper marshallers built with the instance, while sitemap
 * strings go to a marshaller that must be supplied through the setter first.
 */
package com.taltalix.record2.symposia.message;

import com.taltalix.record2.BrowseEntry;
import com.taltalix.record2.ExternalMetadata;
import com.taltalix.record2.message.BrowseEntryMarshaller;
import com.taltalix.record2.message.RecordMarshallerImpl;
import com.taltalix.record2.symposia.BlobStatisticsKey;
import com.taltalix.record2.symposia.CollectionDetailKey;
import com.taltalix.record2.symposia.CollectionKey;
import com.taltalix.record2.symposia.CollectionModel;
import com.taltalix.record2.symposia.CommunityCollectionNode;
import com.taltalix.record2.symposia.CommunityKey;
import com.taltalix.record2.symposia.CommunityModel;
import com.taltalix.record2.symposia.CommunityNode;
import com.taltalix.record2.symposia.DetailedSlideShowKey;
import com.taltalix.record2.symposia.DigitalItemBlob;
import com.taltalix.record2.symposia.DigitalItemBrowseEntry;
import com.taltalix.record2.symposia.DigitalItemKey;
import com.taltalix.record2.symposia.DigitalItemModel;
import com.taltalix.record2.symposia.MemberKey;
import com.taltalix.record2.symposia.PublicMemberModel;
import com.taltalix.record2.symposia.RecordModel;
import com.taltalix.record2.symposia.RepositoryTrail;
import com.taltalix.record2.symposia.SlideShowBlobBrowseEntry;
import com.taltalix.record2.symposia.SlideShowKey;
import com.taltalix.record2.symposia.SlideShowModel;
import com.taltalix.record2.symposia.WhitelistIp;
import com.taltalix.record2.symposia.WhitelistIpModel;
import com.taltalix.service.message.MessageBody;
import com.taltalix.sitemap.data.SitemapData;
import com.taltalix.sitemap.marshall.SitemapMarshaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no per-message state: the patterns and helper marshallers are created once per instance
 * and every method works only on the body it is given, so one instance can serve many messages.
 */
public class SymposiaMarshallerImpl implements SymposiaMarshaller
{
   /**
    * Repository-map community line "number;parentNumber;title", for example "3;1;Science" gives
    * community 3 under 1 titled "Science"; the title group takes the rest of the string,
    * semicolons included.
    */
   private Pattern m_commPtn = Pattern.compile("(\\d+);(\\d+);(.*)");
   /**
    * Repository-map collection line "communityNumber;collectionNumber;itemCount;title", the same
    * order that marshalCommunityNode writes.
    */
   private Pattern m_collPtn = Pattern.compile("(\\d+);(\\d+);(\\d+);(.*)");
   /**
    * Repository-map subcommunity line "parent;child,child,...". A community with no children is
    * written as "5;", which cannot match because the list group needs at least one character, so
    * that line is skipped.
    */
   private Pattern m_subcommPtn = Pattern.compile("(\\d+);((\\d|,)+)");
   /**
    * Digital item key "recnum;position;title". Position may be empty and still match, but
    * Integer.parseInt("") then throws and parseDigitalItemKey returns null for that entry.
    */
   private Pattern m_recordKeyPtn = Pattern.compile("(\\d+);(\\d*);(.*)");
   /**
    * Community key "descriptioniii;12:image:recnum:title". The image may not contain ':', while
    * the title may; the greedy description group ends at the last separator that still lets the
    * rest match.
    */
   private Pattern m_commKeyPtn = Pattern.compile(
		   "(.*)iii;12:([^:]*):(\\d+):(.*)");
   /**
    * Collection key "recnum;itemCount;y|n;title". The flag segment is optional, so "4;10;Maps"
    * also parses, with confidential false and title "Maps".
    */
   private Pattern m_collKeyPtn = Pattern.compile 
	("(\\d+);(\\d+);(?:(y|n);)?(.*)");
   /**
    * Slideshow key "id;title": the id is the leading digits up to the first ';', and everything
    * after it is the title.
    */
   private Pattern m_slideshowKeyPtn = Pattern.compile 
	("(\\d+);(.*)");
   /**
    * Collection detail key "imageiii;12:recnum:count:y|n:titleiii;12:description". For example
    * "c.jpgiii;12:7:120:n:Mapsiii;12:Old maps" gives image "c.jpg", recnum 7, count 120, not
    * confidential, title "Maps" and description "Old maps".
    */
   private Pattern m_collKeyPtn2 = Pattern.compile        
   ("(.*)iii;12:(\\d+):(\\d+):(?:(y|n):)?(.*)iii;12:(.*)");
   private Pattern m_whitelistIpPtn = Pattern.compile(
		   String.format("(.*)%s(.*)", ":-;12:"));
   /**
    * Blob statistics "mediaType;count". The media type may be empty but may only hold letters,
    * digits and underscores; any other character makes the string fail to match, and it is
    * dropped.
    */
   private Pattern m_blobStatsPtn = Pattern.compile("(\\w*);(\\d+)");
   /**
    * Shared by the blob methods here and by m_browseMarshaller below. It must be declared first,
    * because field initializers run in declaration order and a later declaration would hand null
    * to the browse marshaller.
    */
   private BlobMarshaller m_blobMarshaller = new BlobMarshallerImpl();
   private SlideShowMarshaller m_slideshowMarshaller  = new SlideShowMarshallerImpl();
   private SlideShowBlobBrowseEntryMarshaller m_slideShowBlobBrowseEntry = 
		   new SlideShowBlobBrowseEntryMarshallerImpl ();
   private BrowseEntryMarshaller m_browseMarshaller = new SymposiaBrowseEntryMarshaller(
		   new RecordMarshallerImpl(), m_blobMarshaller);
   /**
    * No default value; setSitemapMarshaller must be called before any sitemap method, since those
    * dereference this field.
    */
   private SitemapMarshaller sitemapMarshaller;
   // Blob operations
   @Override
public DigitalItemBlob unmarshalBlob(MessageBody body, String name)
   {
      // Blob layout is entirely up to the helper; the item and blob-collection methods only choose
      // the per-blob name prefix.
      return m_blobMarshaller.unmarshalBlob(body, name);
   }
   @Override
public void marshalBlob(MessageBody body, String name, DigitalItemBlob blob) 
   {      
      m_blobMarshaller.marshalBlob(body, name, blob);
   }
   public DetailedSlideShowKey unmarshalSlideShow(MessageBody body, String name)
   {
      return m_slideshowMarshaller.unmarshalSlideShow(body, name);
   }
   public void marshalSlideShow(MessageBody body, String name, DetailedSlideShowKey slideshowKey)
   {
      m_slideshowMarshaller.marshalSlideShow(body, name, slideshowKey);
   }
   @Override
public CommunityModel unmarshalCommunityModel(MessageBody body, String name) {
	      // A missing or non-positive record number stands for "no model", so the method returns
	      // null instead of an empty model; marshalRecordModel writes this key.
	      int recordNumber = body.getInt(name + ".recnum", 0);
	
	      if (recordNumber <= 0) return null;
	
	      CommunityModel model = new CommunityModel(recordNumber);
	      // Reads the shared title, image, abstract, synopsis and notes before the
	      // community-specific lists.
	      unmarshalRecordModel(body, name, model);
	       
	      // A missing list leaves the model without subcommunities. Entries that fail
	      // parseCommunityKey are skipped, so the result can hold fewer keys than were sent.
	      List<String> subcommunities = body.getStrings(name + ".subcommunities");
	      if (subcommunities != null)
	      {
	         for (String s : subcommunities)
	         {
	            CommunityKey key = parseCommunityKey(s);
	            if (key != null)
	               model.addSubcommunity(key);
	         }
	      }
	
	      List<String> collections = body.getStrings(name + ".collections");
	      if (collections != null)
	      {
	         for (String s : collections)
	         {
	            // Collections of a community use the detail format with image and description,
	            // unlike the plain collection keys of repository trails and public collections.
	            CollectionDetailKey key = parseCollectionDetailKey(s);
	            if (key != null)
	               model.addCollection(key);
	         }
	      }
	
	      return model;
   }
   @Override
public void marshalCommunityModel(MessageBody body, String name,
			                    CommunityModel model) {
	      if (model == null)
	         return;
	
	      marshalRecordModel(body, name, model);
	
	      // Lists are written only when non-empty, and unmarshalCommunityModel treats a missing
	      // list the same as an empty one.
	      List<String> subcommunities = new ArrayList<String>();
	      for (CommunityKey key : model.getSubcommunities())
	         subcommunities.add(formatCommunityKey(key));
	      if (!subcommunities.isEmpty())
	         body.setStrings(name + ".subcommunities", subcommunities);
	
	      List<String> collections = new ArrayList<String>();
	      for (CollectionDetailKey key : model.getCollections())
	          collections.add(formatCollectionDetailKey(key));
	      if (!collections.isEmpty())
	         body.setStrings(name + ".collections", collections);
   }
   @Override
public CollectionModel unmarshalCollectionModel(MessageBody body, 
   			String name)
   {
      // Same convention as communities: a record number of zero or less means there is no
      // collection and null is returned.
      int recordNumber = body.getInt(name + ".recnum", 0);
      if (recordNumber <= 0) return null;
      CollectionModel model = new CollectionModel(recordNumber);
      unmarshalRecordModel(body, name, model);      
      model.setIndexable(body.getBoolean("indexable", true));
      // The browse marshaller can return other BrowseEntry kinds; only DigitalItemBrowseEntry
      // instances are kept as collection items, the rest are ignored.
      List<BrowseEntry> entries = m_browseMarshaller.unmarshalBrowseEntries(
    		  body, name + ".items");
      for (BrowseEntry entry : entries)
      {
         if (entry instanceof DigitalItemBrowseEntry)
            model.addItem((DigitalItemBrowseEntry)entry);
      }
      	
      return model;
   }
   @Override
public void marshalCollectionModel(MessageBody body, String name, 
			                     CollectionModel model) {
	      if (model == null)
	         return;
	      marshalRecordModel(body, name, model);
	      // Items go under name + ".items", the prefix that unmarshalCollectionModel reads back.
	      m_browseMarshaller.marshalBrowseEntries(body, name + ".items", model.getItems());
	      body.setBoolean("indexable", model.isIndexable());
   }
   @Override
public void marshalCollectionModelSize(MessageBody body, String name, int size) {
	      // The size is stored apart from the model, under its own suffix; a missing value reads
	      // back as 0.
	      body.setInt(name + ".size", size);
   }
   @Override
public int unmarshalCollectionModelSize(MessageBody body, String name) {
	      return body.getInt(name + ".size", 0);
   }
   @Override
public DigitalItemModel unmarshalDigitalItemModel(MessageBody body, String name) {
	      // Digital items do not go through marshalRecordModel: the record number and title are
	      // plain keys here and are not packed into the "fields" list.
	      int recordNumber = body.getInt(name + ".recnum", 0);
	      if (recordNumber <= 0) return null;
	      DigitalItemModel model = new DigitalItemModel(recordNumber);
	      // get the title, if none set the original title
	      String title = body.getString(name + ".title", model.getTitle());
	      model.setTitle(title);
	      // Missing neighbour numbers, position and total read as -1, which keeps them apart from
	      // real values such as record number 1 or position 0.
	      int nextrecordNumber = body.getInt(name + ".nextrecnum", -1);
	      model.setNextRecordNumber(nextrecordNumber);
	      int prevrecordNumber = body.getInt(name + ".prevrecnum", -1);
	      model.setPrevRecordNumber(prevrecordNumber);
	      int position = body.getInt(name + ".position", -1);
	      model.setPosition(position);
	      int coll_item_total = body.getInt(name + ".coll_item_total", -1);
	      model.setColl_item_toal(coll_item_total);
	      
	      // get the external metadata 
	      model.setExternalMetadata(unmarshalExternalMetadata(body, name + ".metadata"));
	      // download permitted
	      boolean download = body.getBoolean(name + ".downloadPermitted", model.getDownloadPermitted());
	      model.setDownloadPermitted(download);      
	      // check if the entity is restricted/suppressed or password-protected
	      model.setRestricted(body.getBoolean(name + ".isRestricted", model.isRestricted()));      
	      model.setSuppressed(body.getBoolean(name + ".isSuppressed", model.isSuppressed()));
	      model.setPassword(body.getString(name + ".passwordProtected", model.getPassword()));
	      String nextRecBlobID = body.getString(name + ".nextrecblobid", model.getNextRecordBlobID());
	      model.setNextRecordBlobID(nextRecBlobID);
	      String prevRecBlobID = body.getString(name + ".prevrecblobid", model.getPrevRecordBlobID());
	      model.setPrevRecordBlobID(prevRecBlobID);
	      model.setIndexable(body.getBoolean(name + ".indexable", true));
	      // unmarshal blobs
	      int blobCnt = body.getInt(name + ".blob.cnt", 0);
	      for (int i = 0; i < blobCnt; i++)
	      {
	         DigitalItemBlob blob = unmarshalBlob(body, name + ".blob." + i);
	         if (blob != null)
	            model.addBlob(blob);
	      }
	      return model;
   }
   @Override
public void marshalDigitalItemModel(MessageBody body, String name,
			                      DigitalItemModel model) {
	      if (model == null)
	         return;
	      // Writes every key that unmarshalDigitalItemModel reads. The blob ids are written only
	      // when non-null, so a reader falls back to the model's defaults for them.
	      body.setInt(name + ".recnum", model.getRecordNumber());
	      body.setString(name + ".title", model.getTitle());
	      body.setInt(name + ".nextrecnum", model.getNextRecordNumber());
	      body.setInt(name + ".prevrecnum", model.getPrevRecordNumber());
	      body.setInt(name + ".position", model.getPosition());
	      body.setInt(name + ".coll_item_total", model.getColl_item_toal());
	      if (model.getNextRecordBlobID() != null)
	          body.setString(name + ".nextrecblobid", model.getNextRecordBlobID());
	      if (model.getPrevRecordBlobID() != null)
	          body.setString(name + ".prevrecblobid", model.getPrevRecordBlobID());
	      // Writes nothing when there is no metadata or no external id, and the reader then
	      // returns null metadata.
	      marshalExternalMetadata(body, name + ".metadata", model.getExternalMetadata());
	      body.setBoolean(name + ".downloadPermitted", model.getDownloadPermitted());
	      // check if the entity is restricted/suppressed or password-protected
	      body.setBoolean(name + ".isRestricted", model.isRestricted());      
	      body.setBoolean(name + ".isSuppressed", model.isSuppressed());
	      body.setString(name + ".passwordProtected", model.getPassword());
	      body.setBoolean(name + ".indexable", model.isIndexable());
	      // marshal each blob
	      List<DigitalItemBlob> blobs = model.getBlobs();
	      // The count is written before the blobs, and index i here must match the ".blob." + i
	      // names the reader builds.
	      int blobCnt = blobs.size();
	      body.setInt(name + ".blob.cnt", blobCnt);
	      for (int i = 0; i < blobCnt; i++)
	         marshalBlob(body, name + ".blob." + i, blobs.get(i));
   }
   @Override
public RepositoryTrail unmarshalRepositoryTrail(MessageBody body, 
				String name) {
	   // Only community keys that parse are collected. If none do, or the list is missing, the
	   // trail is null even if a collection key is present.
	   List<CommunityKey> communityTrail = new ArrayList();
	   List<String> communities = body.getStrings(name + ".communities");
	   if (communities != null) {
		   for (String s : communities) {
		           CommunityKey key = parseCommunityKey(s);
		           if (key != null)
		              communityTrail.add(key);
		     }
	   }
	         
	    if (communityTrail.isEmpty())
	    	return null;

	    CollectionKey collection = null;
	    // An empty default stands for "no collection"; a present but unparsable value also gives a
	    // null collection, not an error.
	    String sCollection = body.getString(name + ".collection", "");
	    if (sCollection.length() > 0)
	      collection = parseCollectionKey(sCollection);

	    return new RepositoryTrail(communityTrail, collection);
   }
   @Override
public void marshalRepositoryTrail(MessageBody body, String name, 
			                         RepositoryTrail trail) {
      if (trail == null)
         return;

      // An empty community list writes nothing at all, which mirrors the reader returning null for
      // an empty trail.
      List<String> communities = new ArrayList<String>();
      for (CommunityKey key : trail.getCommunityTrail())
         communities.add(formatCommunityKey(key));

      if (communities.isEmpty())
         return;

      body.setStrings(name + ".communities", communities);

      if (trail.getCollection() != null)
         body.setString(name + ".collection", formatCollectionKey(trail.getCollection()));
   }
   @Override
public CommunityNode unmarshalRepositoryMap(MessageBody response, 
			    String name) {
    // The root is the first community whose number equals its parent number; without one the
    // method returns null even if communities were parsed.
    CommunityNode root = null;
    // Maps community number to node so that collection and subcommunity lines can be attached by
    // number after all communities exist.
    Map<Integer, CommunityNode> communities = new HashMap();

    // All three lists are read in a fixed order: communities first, then collections and
    // subcommunities, which only link nodes already in the map.
    List<String> commList = response.getStrings(name + ".communities");

    for (String s : commList) {
      Matcher m = m_commPtn.matcher(s);
      if (m.matches()) {
        try {
          Integer num = Integer.parseInt(m.group(1));
          Integer parentNum = Integer.parseInt(m.group(2));
          // A later line with the same number replaces the map entry, but a root chosen earlier
          // keeps the first node.
          CommunityNode node = new CommunityNode(num, parentNum, m.group(3));          
          if ((root == null) && (num.equals(parentNum)))
            root = node;
          communities.put(num, node);      
        }
        catch (NumberFormatException e) {}
      }
    }
    
    List<String> collList = response.getStrings(name + ".collections");
    
    for (String s : collList) {
      Matcher m = m_collPtn.matcher(s);
      if (m.matches())
        try {
          Integer commNum = Integer.parseInt(m.group(1));
          // A collection whose community number has no node is dropped. The constructor gets group
          // 4 (title) before group 3 (item count), as the write side orders them.
          CommunityNode parent = communities.get(commNum);
          if (parent != null)
            parent.addCollection(new CommunityCollectionNode(commNum, 
            		Integer.parseInt(m.group(2)), m.group(4), 
            		Integer.parseInt(m.group(3))));
        } catch (NumberFormatException e) {}
    }
    
    List<String> subcommList = response.getStrings(name + ".subcommunities"); 
    
    for (String s : subcommList) {
        Matcher m = m_subcommPtn.matcher(s);
        if (m.matches())
          try {
            Integer num = Integer.parseInt(m.group(1));
            CommunityNode parent = communities.get(num);
            if (parent != null) {
              // Children are looked up only after every community line was read, so a child listed
              // before its own community line still resolves; unknown numbers are ignored.
              String[] tokens = m.group(2).split(",");
              for (int i = 0; i < tokens.length; i++) {
            	 // consecutive commas leave empty tokens; they still match
            	 // the group (\d|,)+ -- but there is nothing between the commas
            	 if (tokens[i].length() == 0)
            		 continue; //else we will get a NumberFormatException!
                CommunityNode child = communities.get(Integer.parseInt(tokens[i]));
                if (child != null)
                  parent.addSubcommunity(child);
              }
            }
          } catch (NumberFormatException e) {}
    }
    
    return root;
   }
   @Override
public void marshalRepositoryMap(MessageBody response, String name, 
			                       CommunityNode node) {
      List<String> communities = new ArrayList();
      List<String> collections = new ArrayList();
      List<String> subcommunities = new ArrayList();
      
      // Walks the tree from the given node, filling all three lists in one pass; the lists are
      // then written even when empty.
      marshalCommunityNode(node, communities, collections, subcommunities);
      response.setStrings(name + ".communities", communities);
	  response.setStrings(name + ".collections", collections);
	  response.setStrings(name + ".subcommunities", subcommunities);     
   }
   @Override
public PublicMemberModel unmarshalPublicMemberModel(MessageBody body, 
			String name) {
	      // Members use ".recordNumber" rather than ".recnum", and a value of zero or less means
	      // no member.
	      int recordNumber = body.getInt(name + ".recordNumber", 0);
	      if (recordNumber <= 0) return null;
	
	      PublicMemberModel model = new PublicMemberModel(new MemberKey(recordNumber));
	      model.setName(body.getString(name + ".name", null));
	      model.setUsername(body.getString(name + ".username", null));
	
	      // setCommunities is called only when the list key exists, so a missing list leaves the
	      // model's own default list in place.
	      List<String> l = body.getStrings(name + ".communities");
	      if (l != null)
	      {
	         List<CommunityKey> communities = new ArrayList<CommunityKey>();
	         for (String s : l)
	         {
	            CommunityKey community = parseCommunityKey(s);
	            if (community != null)
	               communities.add(community);
	         }
	
	         model.setCommunities(communities);
	      }
	      
	      return model;
   }
   @Override
public void marshalPublicMemberModel(MessageBody body, String name, 
			                           PublicMemberModel model) {
	      if (model == null)
	         return;
	
	      // Communities are written only when non-empty, which the reader sees as a missing list.
	      body.setInt(name + ".recordNumber", model.getMemberKey().getRecordNumber());
	      body.setString(name + ".name", model.getName());
	      if (model.getUsername() != null)
	         body.setString(name + ".username", model.getUsername());
	
	      List<CommunityKey> communities = model.getCommunities();
	      if (!communities.isEmpty())
	      {
	         List<String> l = new ArrayList<String>(communities.size());
	         for (CommunityKey community : communities)
	            l.add(formatCommunityKey(community));
	         
	         body.setStrings(name + ".communities", l);
	      }
   }
   @Override
public Collection<DigitalItemBlob> unmarshalBlobCollection(MessageBody body, 
			String name) {
	      // Count and elements use different suffixes: ".blobs.cnt" for the count and ".blob." + i
	      // for each element. A zero count returns the immutable Collections.emptyList(), so
	      // callers must not add to the result.
	      int cnt = body.getInt(name + ".blobs.cnt", 0);
	      if (cnt == 0)
	         return Collections.emptyList();
	
	      Collection<DigitalItemBlob> blobs = new ArrayList<DigitalItemBlob>(cnt);
	      for (int i = 0; i < cnt; i++)
	      {
	         DigitalItemBlob blob = unmarshalBlob(body, name + ".blob." + i);
	         if (blob != null)
	            blobs.add(blob);
	      }
	      
	      return blobs;
   }
   @Override
public void marshalBlobCollection(MessageBody body, String name, 
			                        Collection<DigitalItemBlob> blobCollection) {
	      if (blobCollection == null)
	         return;
	
	      // The post-increment gives each blob the index it had in iteration order, 0 to cnt-1,
	      // matching the reader's loop.
	      int cnt = blobCollection.size();
	      body.setInt(name + ".blobs.cnt", cnt);
	      int i = 0;
	      for (DigitalItemBlob blob : blobCollection)
	         marshalBlob(body, name + ".blob." + i++, blob);
   }
   @Override
public Collection<CollectionKey> unmarshalPublicCollections(MessageBody body, 
			String name) {
	      // Always returns a modifiable list, empty when the key is missing or no entry parses.
	      Collection<CollectionKey> collectionKeys = new ArrayList<CollectionKey>();
	      List<String> collections = body.getStrings(name + ".collections");
	      if (collections != null)
	      {
	         for (String s : collections)
	         {
	             CollectionKey key = parseCollectionKey(s);
	             if (key != null)
	                collectionKeys.add(key);
	         }
	      }
	      
	      return collectionKeys;
   }
   @Override
public void marshalPublicCollections(MessageBody body, String name, 
			                           Collection<CollectionKey> collectionKeys) {
	      List<String> collections = new ArrayList<String>();
	      // Each key becomes "recnum;count;y|n;title", the shape that parseCollectionKey reads.
	      for (CollectionKey key : collectionKeys)
	         collections.add(formatCollectionKey(key));
	
	      if (!collections.isEmpty())
	         body.setStrings(name + ".collections", collections);
   }
   @Override
public void marshalFindBlobIDForItem(MessageBody body, String name, 
			                           String blobID) {
	      // A null blob id writes nothing, and the reader then returns its null default.
	      if (blobID != null)
	          body.setString(name + ".blobid", blobID);
   }
   @Override
public String unmarshalFindBlobIDForItem(MessageBody body, String name) {
	      return body.getString(name + ".blobid", null);
   }
   @Override
   public Collection<SlideShowKey> unmarshalSlideShowCollection 
			(MessageBody body, String name){
	      Collection<SlideShowKey> slideShowCollection = new ArrayList<SlideShowKey>();
	      // Each string must look like "id;title" with a numeric id; other entries are dropped by
	      // parseSlideShowKey.
	      List<String> slideshowKeys = body.getStrings(name + ".slideshowkeys");
	      if (slideshowKeys != null)
	      {
	         for (String s : slideshowKeys)
	         {
	            SlideShowKey key = parseSlideShowKey(s);
	            if (key != null)
	           	 slideShowCollection.add(key);
	         }
	      }
	      
	      return slideShowCollection;
   }   
   @Override
   public void marshalSlideShowCollection(MessageBody body, String name, 
			  Collection<SlideShowKey> slideShowCollection){		
	      if (slideShowCollection == null)
	         return;	
	      List<String> slideshowkeyList = new ArrayList<String>();
	      for (SlideShowKey key : slideShowCollection){   		 
	    	  // Built inline in the "id;title" shape that m_slideshowKeyPtn expects; a title
	    	  // holding ';' still round-trips because the title group takes the rest of the
	    	  // string.
	    	  String formatedKey = key.getId() + ";"+ key.getTitle();
	    	  slideshowkeyList.add(formatedKey);
	      }	
	      if (!slideshowkeyList.isEmpty())
	         body.setStrings(name + ".slideshowkeys", slideshowkeyList);  
   }
   @Override
   public Collection<DetailedSlideShowKey> unmarshalDetailedSlideShowCollection(MessageBody body, String name)
   {
      // Detailed slideshows use ".slideshow.cnt" for the count and ".slideshowkey." + i for each
      // element; a zero count returns the immutable empty list.
      int cnt = body.getInt(name + ".slideshow.cnt", 0);
      if (cnt == 0)
         return Collections.emptyList();

      Collection<DetailedSlideShowKey> slideShowKeys = new ArrayList<DetailedSlideShowKey>(cnt);
      for (int i = 0; i < cnt; i++)
      {
         DetailedSlideShowKey slideshowKey = unmarshalSlideShow(body, name + ".slideshowkey." + i);
         if (slideshowKey != null)
         	 slideShowKeys.add(slideshowKey);
      }
      return slideShowKeys;
   }
   @Override
   public void marshalDetailedSlideShowCollection(MessageBody body, String name, 
                       Collection<DetailedSlideShowKey> slideShowCollection){	
      if (slideShowCollection == null)
         return;
      int cnt = slideShowCollection.size();
      // Written before the elements so that the reader knows how many ".slideshowkey." prefixes to
      // visit.
      body.setInt(name + ".slideshow.cnt", cnt);
      int i = 0;
      for (DetailedSlideShowKey slideshow : slideShowCollection)
         marshalSlideShow(body, name + ".slideshowkey." + i++, slideshow);
   }
   @Override
   public SlideShowModel unmarshalEditSlideShowModel (MessageBody body, 
			String name) {
	      // The title decides whether a model exists: an empty or missing title returns null even
	      // when an id and entries are present.
	      long slideshowID = body.getLong(name + ".slideshowid", 0L);    
	      String slideshowTitle = body.getString(name + ".title", "");
	      String slideshowDesc = body.getString(name + ".desc", "");
	      if (slideshowTitle.equals(""))
		    return null;
	      SlideShowModel model = new SlideShowModel(slideshowID, slideshowTitle,slideshowDesc);
	      // The entry count lives under ".blobbrowseentry.cnt" while the entries themselves are
	      // under ".entries." + i, as marshalEditSlideShowModel writes them.
	      int cnt = body.getInt(name + ".blobbrowseentry.cnt", 0);
	      List<SlideShowBlobBrowseEntry> blobBrowseEntries  = 
	    		  new ArrayList<SlideShowBlobBrowseEntry>(cnt);
	      for (int i = 0; i < cnt; i++) {
	         SlideShowBlobBrowseEntry blobEntry = m_slideShowBlobBrowseEntry.unmarshalSlideShowBlobBrowseEntry(
	        		 body, name  + ".entries." + i);
	         if (blobEntry != null)
	             blobBrowseEntries.add(blobEntry);
	      }
	      model.setBlobBrowseEntry(blobBrowseEntries); 
	      return model;
   }
   @Override
   public void marshalEditSlideShowModel (MessageBody body, String name, 
		   SlideShowModel model) {	       
	       if (model == null)
	           return;
	       body.setLong(name + ".slideshowid", model.getslideshow_id());
	       body.setString(name + ".title", model.getTitle());
	       body.setString(name + ".desc", model.getDesc());
	       // The count written here and the index i used below must agree with the reader's loop
	       // over ".entries." + i.
	       int cnt = model.getBlobBrowseEntry().size();
	       body.setInt(name + ".blobbrowseentry.cnt", cnt);
	       int i = 0;
	       List<SlideShowBlobBrowseEntry> blobsEntries = model.getBlobBrowseEntry();
	       for (SlideShowBlobBrowseEntry blobenrty : blobsEntries) {
	    	   m_slideShowBlobBrowseEntry.marshalSlideShowBlobBrowseEntry(body, 
	    			   					name + ".entries." + i++, blobenrty); 
	       }   
  }	  		     
  
  @Override
public void marshallWhitelistIpList(MessageBody body, String name,
				                      Collection<WhitelistIp> wliCollection) {
      if (wliCollection == null)
         return;
      List<String> wliStringList = new ArrayList<String>();
      for (WhitelistIp wli : wliCollection) {
      	// Joins ip and description with the same ":-;12:" separator that m_whitelistIpPtn splits
      	// on.
      	String wliString = String.format("%s%s%s", wli.getIpInst(), 
  				":-;12:", wli.getDesc());
      	wliStringList.add(wliString);
      }
      if (!wliStringList.isEmpty())
         body.setStrings(name, wliStringList);    

 }   
  
 @Override
public List<WhitelistIp> unmarshallWhitelistIpList(MessageBody body, String name) {
       List<WhitelistIp> wliList = new ArrayList<WhitelistIp>();
       // Entries without the separator fail parseWhitelistIp and are dropped; the result is an
       // empty list when the key is missing.
       List<String> wliStringList = body.getStrings(name);
       if (wliStringList != null) {
             for(String swli : wliStringList) {
                    WhitelistIp wli = parseWhitelistIp(swli);
                    if (wli != null) {
                           wliList.add(wli);
                    }
             }
       }
       return wliList;
 }
 
 private WhitelistIp parseWhitelistIp(String swli) {
       WhitelistIp wli = null;
       Matcher m = m_whitelistIpPtn.matcher(swli);
       if (m.matches()) {
    	    	   // Builds a WhitelistIpModel from the two groups, ip first and description
    	    	   // second.
    	    	   wli = new WhitelistIpModel(m.group(1), m.group(2));
       }
       return wli;
 }
  
 @Override
public List<BlobStatisticsKey> unmarshallBlobStatistics(MessageBody body, String name) {
	    List<BlobStatisticsKey> blobStats = 
	      new ArrayList<BlobStatisticsKey>();
	    // Each entry is "mediaType;count"; the result is an empty list when the key is missing.
	    List<String> sBlobStats = body.getStrings(name + ".blobStatKeys");
	    if (sBlobStats != null)
	    {
	      for (String s : sBlobStats)
	      {
	        BlobStatisticsKey key = parseBlobStatisticsKey(s);
	        if (key != null)
	          blobStats.add(key);
	      }
	    }
	    
	    return blobStats;    
 }
	
 @Override
public void marshallBlobStatistics(MessageBody body, String name, 
		   Collection<BlobStatisticsKey> blobKeys) {
       List<String> statsList = new ArrayList<String>();
       for (BlobStatisticsKey key : blobKeys) {
           // Written in iteration order, and the whole key is omitted when the collection is
           // empty.
           statsList.add(formatBlobStatisticsKey(key));
       }
       if (!statsList.isEmpty())
          body.setStrings(name + ".blobStatKeys", statsList);
 }
  
  @Override
public Collection<DigitalItemKey> unmarshalDigitalItemKeyCollection(
			MessageBody body, String name) {
	      Collection<DigitalItemKey> keys = new ArrayList<DigitalItemKey>();
	      // Entries whose position is empty or not numeric are dropped by parseDigitalItemKey.
	      List<String> dikList = body.getStrings(name + ".diks");      
	      if (dikList != null)
	      {
	         for (String sKey : dikList)
	         {
	            DigitalItemKey key = parseDigitalItemKey(sKey);
	            if (key != null)
	            	keys.add(key);
	         }
	      }	     
	      return keys;
 }
  
 @Override
public void marshalDigitalItemKeyCollection(MessageBody body, String name,
				  Collection<DigitalItemKey> dikCollection) {
	       List<String> dikList = new ArrayList<String>();
	       for (DigitalItemKey key: dikCollection)
	       {
	           // Writes "recnum;position;title", the shape m_recordKeyPtn reads back.
	           dikList.add(formatDigitalItemKey (key));
	       }
	       if (!dikList.isEmpty())
	           body.setStrings(name + ".diks", dikList); 
  }
  
  @Override
public void marshallSitemapRecords(MessageBody body, String name,
			                         List<SitemapData> sitemapRecords) {
      List<String> list = new ArrayList<String>();
      for (SitemapData record : sitemapRecords) {
          // Each record formats itself through sitemapMarshaller, so that field must be set
          // beforehand.
          list.add(record.marshall(sitemapMarshaller));
      }
      if (!list.isEmpty())
         body.setStrings(name, list);
  }  
  
  @Override
public List<SitemapData> unmarshallSitemapRecords(MessageBody body, String name) {
      List<SitemapData> records = new ArrayList<SitemapData>();
      List<String> recordStrs = body.getStrings(name);
      if (recordStrs != null)
      for (String recordStr : recordStrs) {
          // Each stored string is turned back into a record by sitemapMarshaller; the images and
          // videos methods below do the same with their own parse calls.
          records.add(sitemapMarshaller.unmarshallRecord(recordStr));
      }
      return records;
  }
  
  @Override
public List<SitemapData> unmarshallSitemapImages(MessageBody body, String name) {
      List<SitemapData> records = new ArrayList<SitemapData>();
      List<String> imageStrs = body.getStrings(name);
      if (imageStrs != null)
      for (String imageStr : imageStrs) {
          records.add(sitemapMarshaller.unmarshallImage(imageStr));
      }
      return records;
  }
  
  @Override
public void marshallInt(MessageBody body, String name, int toMarshall) {
      body.setInt(name, toMarshall);
  }
  
  @Override
public int unmarshallInt(MessageBody body, String name) {
      // A missing value reads as 0.
      return body.getInt(name, 0);
  }
  
  @Override
public List<SitemapData> unmarshallSitemapVideos(MessageBody body, String name) {
      List<SitemapData> records = new ArrayList<SitemapData>();
      List<String> videoStrs = body.getStrings(name);
      if (videoStrs != null)
      for (String imageStr : videoStrs) {
          records.add(sitemapMarshaller.unmarshallVideo(imageStr));
      }
      return records;  
 }
  
  
  	private void marshalCommunityNode(CommunityNode community, List<String> commList, 
				List<String> collList, List<String> subcommList) {
         // Writes the node as "number;parent;title", the line m_commPtn reads, before any of its
         // descendants (pre-order).
         StringBuffer buf = 
        			new StringBuffer().append(community.getCommunityNumber()).
        			  append(';').append(community.getParentCommunityNumber()).
        			  append(';').append(community.getCommunityTitle());
         commList.add(buf.toString()); 
         // The same buffer is reused: cleared, then filled with "number;" to start this node's
         // subcommunity line.
         buf.setLength(0);
         buf.append(community.getCommunityNumber()).append(';');
         List<CommunityNode> subcommunities = community.getSubcommunities();
         int cnt = subcommunities.size();
         for (int i = 0; i < cnt; i++)
         {
        	 CommunityNode subcommunity = subcommunities.get(i);
             // A child whose number equals this node's number is not visited, which keeps a
             // self-parented root listed among its own children from recursing forever.
             if (!subcommunity.getCommunityNumber().equals(community.getCommunityNumber()))
             {
                marshalCommunityNode(subcommunity, commList, collList, subcommList);
                // The comma depends on the list index, not on how many numbers were already
                // written, so skipping index 0 gives a line such as "5;,7"; the reader skips the
                // empty token.
                if (i > 0) 
                   buf.append(',');
                buf.append(subcommunity.getCommunityNumber());
             }
          }
          // Exactly one subcommunity line is added per node, even with no children, in which case
          // it is "n;" and the reader ignores it.
          subcommList.add(buf.toString());         
          for (CommunityCollectionNode node : community.getCollections())
          {
        	  buf.setLength(0);
        	  // Writes "community;collection;itemCount;title", the order that m_collPtn and the
        	  // reader's constructor call expect.
        	  buf.append(node.getCommunityNumber()).append(';').
        	  	  append(node.getCollectionNumber()).append(';').
        	  	  append(node.getItemCount()).append(';').
        	  	  append(node.getCollectionTitle());
        	  collList.add(buf.toString());
          }
  	}
  
  	private void unmarshalRecordModel(MessageBody body, String name, RecordModel model) {
  	    // Each field is a one-letter code, a colon and the content; for example "t:Maps" sets the
  	    // title to "Maps". Strings shorter than two characters or without ':' in position 1 are
  	    // ignored.
  	    List<String> fields = body.getStrings(name + ".fields");
  	    // only unmarshal the first 
    	// (and for some things (e.g. image, abstract), the only) occurrence of the title, image, abstract, and synopsis
    	if (fields != null) {
            for (String sField : fields) {
               if ((sField.length() >= 2) && (sField.charAt(1) == ':')) {
                    String content = sField.substring(2);
                    switch (sField.charAt(0))
                    {
                    case 't':
                       // The null check keeps the first title seen and ignores later ones,
                       // assuming the freshly built model starts with a null title; image,
                       // abstract and synopsis work the same way.
                       if (model.getTitle() == null)
                          model.setTitle(content);
                       break;
                    case 'i':
                       if (model.getImage() == null)
                          model.setImage(content);
                       break;
                    case 'a':
                       if (model.getAbstract() == null)
                          model.setAbstract(content);
                       break;
                    case 's':
                       if (model.getSynopsis() == null)
                          model.setSynopsis(content);
                       break;
                    // some fields may occur multiple times, e.g. internal notes for collections, items, ...
                    case 'x':
                       // Notes are not checked for null: every 'x' entry is added, in list order.
                       model.addNote(content);
                       break;
                    default:
                       break;
                    }
               }
            }
  	    }
    }
  
    private void marshalRecordModel(MessageBody body, String name, RecordModel model) {
    	// The record number is always written, even if no field is set, so the reader can build
    	// the model.
    	body.setInt(name + ".recnum", model.getRecordNumber());
    	List<String> fields = new ArrayList<String>();
    	// Only non-null values are written, each with the one-letter code that
    	// unmarshalRecordModel switches on.
    	if (model.getTitle() != null)
    		fields.add("t:" + model.getTitle());
    	if (model.getImage() != null)
    		fields.add("i:" + model.getImage());
    	if (model.getAbstract() != null)
    		fields.add("a:" + model.getAbstract());
    	if (model.getSynopsis() != null)
    		fields.add("s:" + model.getSynopsis());
    	// some fields may occur multiple times, e.g. internal notes for collections, items, ...
    	for (String s : model.getNotes())
    		fields.add("x:" + s);
    	
    	if (!fields.isEmpty())
    		body.setStrings(name + ".fields", fields);
    }
  
    // external metadata
    private ExternalMetadata unmarshalExternalMetadata(MessageBody body, String name) { 
    	 // Holds "name." and is cut back to that length before each suffix, so every lookup key is
    	 // name + "." + suffix.
    	 StringBuffer buf = new StringBuffer();
    	 buf.append(name).append('.');
    	 int nameLen = buf.length();
    	 buf.setLength(nameLen);
    	 String externalId = body.getString(buf.append("id").toString(), "");
    	 // An empty or missing id means the item has no external metadata, and the remaining keys
    	 // are not read.
    	 if (externalId.length() == 0) return null;
    	 // get the metadata of the external item
    	 ExternalMetadata metadata = new ExternalMetadata();
    	 metadata.setExternalId(externalId);
    	 buf.setLength(nameLen);
    	 String type = body.getString(buf.append("type").toString(), "");
    	 if (type.length() > 0)
    		 metadata.setType(type);
    	 buf.setLength(nameLen);
    	 // Zero and negative sizes are treated as absent, just as marshalExternalMetadata never
    	 // writes them; empty strings are treated as absent for type and checksums.
    	 Long size = body.getLong(buf.append("size").toString(), 0L);
    	 if (size > 0L)
    		 metadata.setSize(size);
    	 buf.setLength(nameLen);
    	 String checksum = body.getString(buf.append("checksum").toString(), "");
    	 if (checksum.length() > 0)
    		 metadata.setChecksum(checksum);
    	 buf.setLength(nameLen);
    	 Long comprSize = body.getLong(buf.append("comprSize").toString(), 0L);
    	 if (comprSize > 0L)
    		 metadata.setCompressedSize(comprSize);
    	 buf.setLength(nameLen);
    	 String comprChecksum = body.getString(buf.append("comprChecksum").toString(), "");
    	 if (comprChecksum.length() > 0)
    		 metadata.setCompressedChecksum(comprChecksum);
    	 
    	 return metadata;    	  	  	             
    }
  
    private void marshalExternalMetadata(MessageBody body, String name, ExternalMetadata metadata) {
    	// Metadata without an id is not written at all, because the reader uses the id alone to
    	// decide whether metadata exists.
    	if (metadata == null || metadata.getExternalId() == null)
    		   return;         
    	   
    	 StringBuffer buf = new StringBuffer();
    	 buf.append(name).append('.');
    	 int nameLen = buf.length();    	 
    	 
         buf.setLength(nameLen);
    	 body.setString(buf.append("id").toString(), metadata.getExternalId());
    	 // Each optional value is assigned inside its if condition, so it is fetched once and
    	 // written only when non-null or, for sizes, positive.
    	 String s; long l;
    	 if ((s = metadata.getType()) != null) {
    		 buf.setLength(nameLen);
    		 body.setString(buf.append("type").toString(), s);
    	 }
    	 if ((l = metadata.getSize()) > 0L) {
    		 buf.setLength(nameLen);
    		 body.setLong(buf.append("size").toString(), l);
    	 }
    	 if ((s = metadata.getChecksum()) != null) {
    		 buf.setLength(nameLen);
    		 body.setString(buf.append("checksum").toString(), s);
    	 }
    	 if ((l = metadata.getCompressedSize()) > 0L) {
    		 buf.setLength(nameLen);
    		 body.setLong(buf.append("comprSize").toString(), l);
    	 }
    	 if ((s = metadata.getCompressedChecksum()) != null) {
    		 buf.setLength(nameLen);
    		 body.setString(buf.append("comprChecksum").toString(), s);
    	 }
    } 

  
  	private CommunityKey parseCommunityKey(String s)
  	{
  		CommunityKey key = null;
  		Matcher m = m_commKeyPtn.matcher(s);
  		if (m.matches())
  		{
  		    try {
  		          // Only the record number needs parsing; a value too large for int throws
  		          // NumberFormatException, which is caught, and the method returns null.
  		          Integer recnum = Integer.parseInt(m.group(3));
  		          // Groups are passed as record number, title (group 4), image (group 2) and
  		          // description (group 1), the reverse of the order formatCommunityKey writes
  		          // them.
  		          key = new CommunityKey(recnum, m.group(4), m.group(2), m.group(1));
  		    } catch (NumberFormatException e) {}
  		 }
  		
  		 return key;
  	}       
  
  	private String formatCommunityKey(CommunityKey key)
  	{
  	    // Produces "descriptioniii;12:image:recnum:title", the shape m_commKeyPtn parses.
  	    return new StringBuffer().append(key.getDescription())
  	    .append("iii;12:").append(key.getImage())
  	    .append(':').append(key.getRecordNumber())
  	    .append(':').append(key.getTitle())
  	    .toString();
  	}
  
  	private CollectionKey parseCollectionKey(String s)
  	{
  		 CollectionKey key = null;
  		 Matcher m = m_collKeyPtn.matcher(s);
  		 if (m.matches())
  		   {
  		      try 
  		      {
  		        Integer recnum = Integer.parseInt(m.group(1)); 
  		        Integer itemCnt = Integer.parseInt(m.group(2));
  		        // Anything but an explicit "y", including an absent flag, gives a non-confidential
  		        // key.
  		        boolean confidential = "y".equals(m.group(3));
  		        key = new CollectionKey(recnum, m.group(4), itemCnt, confidential);
  		      }
  		     catch (NumberFormatException e) {}
  		   }		
  		 return key;
  	}
  
  	private CollectionDetailKey parseCollectionDetailKey (String s)
  	{
  		 CollectionDetailKey key = null;
  		 Matcher m = m_collKeyPtn2.matcher(s);
  		 if (m.matches())
  		   {
  		      try 
  		      {
  		        Integer recnum = Integer.parseInt(m.group(2)); 
  		        Integer itemCnt = Integer.parseInt(m.group(3));
  		        boolean confidential = "y".equals(m.group(4));
  		        // Group 1 is the image and group 6 the description, matching
  		        // formatCollectionDetailKey; as in parseCollectionKey, only "y" means
  		        // confidential.
  		        key = new CollectionDetailKey(recnum, m.group(5), itemCnt, confidential, m.group(1), m.group(6));
  		      }
  		      catch (NumberFormatException e) {}
  		   }		
  		 return key;
  	}
    
    private String formatCollectionKey(CollectionKey key)
    {
       // Always writes the confidential flag, so parseCollectionKey never needs its optional-flag
       // branch for keys produced here.
       return new StringBuffer().append(key.getRecordNumber())
          .append(';').append(key.getItemCount()).append(';')
          .append(key.isConfidential() ? "y" : "n").append(';')
          .append(key.getTitle())
          .toString();
    }
    
    private String formatCollectionDetailKey(CollectionDetailKey key)
    {
       // Image and description wrap the core fields with "iii;12:" on both sides, as m_collKeyPtn2
       // expects.
       String buff = new StringBuffer()
       .append(key.getImage()).append("iii;12:")
       .append(key.getRecordNumber()).append(':')
       .append(key.getItemCount()).append(':')
       .append(key.isConfidential() ? "y" : "n").append(':')
       .append(key.getTitle()).append("iii;12:")
       .append(key.getDescription())
       .toString();
       return buff;
    }
    
    private DigitalItemKey parseDigitalItemKey(String s)
    {
    	DigitalItemKey key = null;
    	Matcher m = m_recordKeyPtn.matcher(s);
    	if (m.matches())
        {
  		    try 
  		      {
  		        Integer recnum = Integer.parseInt(m.group(1));		        
  		        // An empty or out-of-range position throws here, and the catch turns that into a
  		        // null key.
  		        Integer position = Integer.parseInt(m.group(2));
  		        String title = String.valueOf(m.group(3));
  		        key = new DigitalItemKey(recnum, position, title);
  		      }
  		      catch (NumberFormatException e) {}
        }
    	return key;
    }
    
    private String formatDigitalItemKey(DigitalItemKey key)
    {
       return new StringBuffer().append(key.getRecordNumber())
          .append(';').append(key.getPosition()).append(';')
          .append(key.getTitle())
          .toString();
    }
    
    private SlideShowKey parseSlideShowKey(String s){
    	SlideShowKey key = null;
    	Matcher m = m_slideshowKeyPtn.matcher(s);
    	if (m.matches()){
  		    try {
  		        // Parsed as long, so ids above the int range are accepted; a numeric string too
  		        // long even for long is caught and gives null.
  		        long id = Long.parseLong(m.group(1));		        
  		        String name = m.group(2);
  		        key = new SlideShowKey(Long.valueOf(id), name);
  		    }catch (NumberFormatException e) {}
    	}
    	return key;
    }

    private String formatBlobStatisticsKey(BlobStatisticsKey key) {
        StringBuffer bskBuf = new StringBuffer();
        bskBuf.append(key.getMediaType());
        bskBuf.append(";");
        bskBuf.append(key.getCount());
        return bskBuf.toString();
    }
    
    private BlobStatisticsKey parseBlobStatisticsKey(String s) {
        BlobStatisticsKey key = null;
        Matcher m = m_blobStatsPtn.matcher(s);
        if (m.matches()) {
            // Unlike the other parsers this has no catch around parseInt, so a count too large for
            // int throws out of the unmarshal call.
            String mediaType = String.valueOf(m.group(1));		        
            Integer count = Integer.parseInt(m.group(2));
            key = new BlobStatisticsKey(mediaType, count);
        }
        return key;
    }
    
    public SitemapMarshaller getSitemapMarshaller() {
        return sitemapMarshaller;
    }

    /**
     * Supplies the marshaller that every sitemap method uses; call this before any sitemap marshal
     * or unmarshal.
     */
    public void setSitemapMarshaller(SitemapMarshaller sitemapHelper) {
        this.sitemapMarshaller = sitemapHelper;
    }

  }
