/*
 * Declares the marshal and unmarshal operations that Symposia services use to move models, keys,
 * blobs, whitelist entries and sitemap data into and out of a MessageBody. Most operations come in
 * pairs, and each takes a prefix that namespaces the fields it writes, so a value written under
 * one prefix must be read back under the same prefix by the matching method. Method names use both
 * "marshal" and "marshall" spellings, so callers must match them exactly.
 */
package com.taltalix.record2.symposia.message;

import com.taltalix.record2.symposia.BlobStatisticsKey;
import com.taltalix.record2.symposia.CollectionKey;
import com.taltalix.record2.symposia.CollectionModel;
import com.taltalix.record2.symposia.CommunityModel;
import com.taltalix.record2.symposia.CommunityNode;
import com.taltalix.record2.symposia.DetailedSlideShowKey;
import com.taltalix.record2.symposia.DigitalItemBlob;
import com.taltalix.record2.symposia.DigitalItemKey;
import com.taltalix.record2.symposia.DigitalItemModel;
import com.taltalix.record2.symposia.PublicMemberModel;
import com.taltalix.record2.symposia.RepositoryTrail;
import com.taltalix.record2.symposia.SlideShowKey;
import com.taltalix.record2.symposia.SlideShowModel;
import com.taltalix.record2.symposia.WhitelistIp;
import com.taltalix.service.message.MessageBody;
import com.taltalix.sitemap.data.SitemapData;

import java.util.Collection;
import java.util.List;

/**
 * Marshall for Symposia records to a message body.
 *
 * This interface declares a couple of standard marshall hooks
 * for use with Symposia services.
 * 
 */
public interface SymposiaMarshaller {
	
	/** Generic separator for whitelist ip & mask.  See marshallWhitelistIpList. */
	public static final String WHITELIST_IP_FIELD_SEP = ":-;12:";
	
   //
   // Record passing
   //
	public DigitalItemBlob unmarshalBlob (MessageBody body, String prefix);
	/**
	 * Inverse of unmarshalBlob; both use the prefix passed in to place the blob's fields.
	 */
	public void marshalBlob (MessageBody body, String prefix, DigitalItemBlob blob);
   
   public CommunityModel unmarshalCommunityModel (MessageBody body, String prefix);
   /**
    * Inverse of unmarshalCommunityModel.
    */
   public void marshalCommunityModel (MessageBody body, String prefix, CommunityModel model);

   public CollectionModel unmarshalCollectionModel (MessageBody body, String prefix);
   /**
    * The collection size has its own pair of methods, separate from the model itself, and is read
    * back with unmarshalCollectionModelSize under the same prefix.
    */
   public void marshalCollectionModelSize(MessageBody body, String prefix, int size);
   public int unmarshalCollectionModelSize(MessageBody body, String prefix);
   public void marshalCollectionModel (MessageBody body, String prefix, CollectionModel model);

   public DigitalItemModel unmarshalDigitalItemModel (MessageBody body, String prefix);
   /**
    * Inverse of unmarshalDigitalItemModel.
    */
   public void marshalDigitalItemModel (MessageBody body, String prefix, DigitalItemModel model);

   public RepositoryTrail unmarshalRepositoryTrail (MessageBody body, String prefix);
   /**
    * Inverse of unmarshalRepositoryTrail.
    */
   public void marshalRepositoryTrail (MessageBody body, String prefix, RepositoryTrail model);

   public CommunityNode unmarshalRepositoryMap (MessageBody body, String prefix);
   /**
    * The repository map is carried as a CommunityNode rather than a separate model type.
    */
   public void marshalRepositoryMap (MessageBody body, String prefix, CommunityNode model);
   
   public PublicMemberModel unmarshalPublicMemberModel (MessageBody body, String prefix);
   /**
    * Inverse of unmarshalPublicMemberModel.
    */
   public void marshalPublicMemberModel (MessageBody body, String prefix, PublicMemberModel model);
   
   public Collection<DigitalItemBlob> unmarshalBlobCollection (MessageBody body, String prefix);
   /**
    * Carries a collection of blobs, unlike marshalBlob, which carries one.
    */
   public void marshalBlobCollection (MessageBody body, String prefix, Collection<DigitalItemBlob> blobs);

   public Collection<CollectionKey> unmarshalPublicCollections (MessageBody body, String prefix);
   /**
    * Carries collection keys; the parameter is named blobs but holds CollectionKey values.
    */
   public void marshalPublicCollections (MessageBody body, String prefix, Collection<CollectionKey> blobs);

   public String unmarshalFindBlobIDForItem (MessageBody body, String prefix);
   /**
    * Carries a single blob id string under the prefix.
    */
   public void marshalFindBlobIDForItem (MessageBody body, String prefix, String blobID);
   
   public Collection<SlideShowKey> unmarshalSlideShowCollection (MessageBody body, String prefix);
   /**
    * Plain slide show keys; detailed keys use the next pair of methods.
    */
   public void marshalSlideShowCollection (MessageBody body, String prefix, Collection<SlideShowKey> model);

   public Collection<DetailedSlideShowKey> unmarshalDetailedSlideShowCollection (MessageBody body, String prefix);
   public void marshalDetailedSlideShowCollection (MessageBody body, String prefix, Collection<DetailedSlideShowKey> model); 

   public SlideShowModel unmarshalEditSlideShowModel (MessageBody body, String prefix);
   /**
    * Inverse of unmarshalEditSlideShowModel.
    */
   public void marshalEditSlideShowModel (MessageBody body, String prefix, SlideShowModel model);

   /**
    * Unmarshall a list of whitelist IP entries.
    */
   public List<WhitelistIp> unmarshallWhitelistIpList(MessageBody body,
                                                      String prefix);

	/**
    * Inverse op for {@link #unmarshallWhitelistIpList}.
    */
   public void marshallWhitelistIpList(MessageBody body,
                                       String prefix, 
                                       Collection<WhitelistIp> ipList);
   /**
    * Returns digital item keys read under the prefix; marshalDigitalItemKeyCollection writes them.
    */
   public Collection<DigitalItemKey> unmarshalDigitalItemKeyCollection(MessageBody body,
											  String prefix);
   public void marshalDigitalItemKeyCollection(MessageBody body, 
		  String prefix, Collection<DigitalItemKey> collection);
   /**
    * Returns a List, while its inverse marshallBlobStatistics accepts any Collection.
    */
   public List<BlobStatisticsKey> unmarshallBlobStatistics(MessageBody body, String prefix);
   

   public void marshallBlobStatistics(MessageBody body, String prefix, 
         Collection<BlobStatisticsKey> stats);

   /**
    * Read side of marshallSitemapRecords.
    */
   public List<SitemapData> unmarshallSitemapRecords(MessageBody body, String prefix);

   public void marshallSitemapRecords(MessageBody body,
                                      String prefix,
                                      List<SitemapData> imageRecords);

   /**
    * Returns SitemapData like unmarshallSitemapRecords, read under its own prefix.
    */
   public List<SitemapData> unmarshallSitemapImages(MessageBody body, String prefix);

   /**
    * Writes a single int under the prefix; unmarshallInt reads it back.
    */
   public void marshallInt(MessageBody body, String prefix, int record);

   public int unmarshallInt(MessageBody body, String prefix);
   
   /**
    * Returns SitemapData like unmarshallSitemapImages, read under its own prefix.
    */
   public List<SitemapData> unmarshallSitemapVideos(MessageBody body, String prefix);

}
