package com.taltalix.record2.symposia.dao;

import com.taltalix.record2.CollectionRecord;
import com.taltalix.record2.DigitalItemRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.symposia.BlobStatisticsKey;
import com.taltalix.record2.symposia.CollectionImage;
import com.taltalix.record2.symposia.CollectionKey;
import com.taltalix.record2.symposia.CommunityCollectionNode;
import com.taltalix.record2.symposia.CommunityKey;
import com.taltalix.record2.symposia.CommunityNode;
import com.taltalix.record2.symposia.DigitalItemBlob;
import com.taltalix.record2.symposia.DigitalItemCreationInfo;
import com.taltalix.record2.symposia.DigitalItemKey;
import com.taltalix.record2.symposia.MemberKey;
import com.taltalix.record2.symposia.SlideShow;
import com.taltalix.record2.symposia.SlideShowDigitalItemBlob;
import com.taltalix.record2.symposia.WhitelistIp;

import java.util.Collection;
import java.util.List;

/**
 * Data access for the community, collection and digital item hierarchy, for slideshows and their
 * blob links, for whitelisted IP addresses and for blob statistics.
 */
public interface SymposiaDao
{
  /**
   * Sort direction literals. As interface fields they are implicitly public, static and final.
   */
  String ASC = "asc";
  String DESC = "desc";

  /**
   * Returns the top level communities.
   * @return the top level communities
   */
  public List<CommunityNode> findCommunityNodes();

  /**
   * Returns the top level community collections.
   * @return the top level community collections.
   */
  public List<CommunityCollectionNode> findCommunityCollectionNodes();

  /**
   * Finds all sub-communities within the specified community.
   * @param community The parent community.
   * @return The list of sub-communities.
   */
  public List<CommunityKey> findSubcommunities(CommunityKey community);
  
  public List<CommunityKey> findAllSubcommunities(CommunityKey community);

  /**
   * Finds all collections within the specified community.
   * @param community The parent community.
   * @return The list of collections.
   */
  public List<CollectionKey> findCollections(CommunityKey community);
  
  public List<CollectionKey> findAllCollections(CommunityKey community);

  /**
   * Finds all collection images within the specified community.
   * @param community The parent community.
   * @return The list of collection images.
   */
  public List<CollectionImage> findCollectionImages(CommunityKey community);
  
  public List<CollectionImage> findAllCollectionImages(CommunityKey community);

  /**
   * Finds all confidential collections within the specified community.
   * @param community The parent community.
   * @param member The reader to which the confidential collections apply.
   * @return The list of confidential collections.
   */
  public List<CollectionKey> findConfidentialCollectionsForMember(CommunityKey community, MemberKey member);

  /**
   * Finds all confidential collection images within the specified community.
   * @param community The parent community.
   * @param member The reader to which the confidential collection images apply.
   * @return The list of confidential collection images.
   */
  public List<CollectionImage> findConfidentialCollectionImagesForMember(CommunityKey community, MemberKey member);
  
  /**
   * Finds all DigitalItems in the specified collection.
   * @param collection The collection.
   * @param ascending Create date ascending
   * @return The list of DigitalItems, sorted by creation date 
   */
  public List<DigitalItemKey> findItems(CollectionKey collection, boolean ascending);

  /**
   * Finds all DigitalItems in the specified collection.
   * @param collection The collection.
   * @param offset Offset
   * @param limit Return how many
   * @param ascending Create date ascending
   * @return The list of DigitalItems, sorted by creation date
   */
  public List<DigitalItemKey> findItemsSubset(CollectionKey collection, boolean ascending, int offset, int limit);

  /**
   * Finds all DigitalItems in the specified collection.
   * @param collection The collection.
   * @param ascending sort ascending
   * @param sortField the field to sort by
   * @return The list of DigitalItems, sorted by specified order and field
   */
  public List<DigitalItemKey> findItemsSorted(CollectionKey collection, boolean ascending, int sortField);

  /**
   * Finds recently-created DigitalItems from the specified collection.
   * @param collection The collection.
   * @param limit Max number of records to return
   * @return The list of recently-created DigitalItems
   */
  public List<DigitalItemCreationInfo> findRecentItems(CollectionKey collection, int limit);

  /**
   * Finds all DigitalItems in the given collection, sorted by the given field.
   * @param collection the collection
   * @param ascending ascending
   * @param sort sort type
   * @param offset offset
   * @param limit limit
   * @return sorted items
   */
  public List<DigitalItemKey> findItemsSortedSubset(CollectionKey collection, boolean ascending, int sort, int offset, int limit);

  /**
   * Unlike the finders above, this takes a CollectionRecord rather than a CollectionKey.
   */
  public List<DigitalItemKey> findItemsByPosition(CollectionRecord collection, boolean ascending, int position, int leftItems, int rightItems);


  /**
   * @return number of items for a collection
   */
  public int findNumberOfItems(CollectionKey collection, boolean ascending);

  /**
   * Takes a CollectionRecord, while findNumberOfItems takes a CollectionKey.
   */
  public int findNumberOfIndexedItems(CollectionRecord collection, boolean ascending);
  /**
   * Returns flag indicating the given member has reading permission
   * for the specified collection.
   * @param member The member.
   * @param collection The collection.
   * @return TRUE if the member has reading permission
   */
  public boolean isReaderForCollection(MemberKey member, CollectionKey collection);

  /**
   * Finds the community that contains the specified subcommunity.
   * @param community The community contained in the parent.
   * @return The containing community.
   */
  public CommunityKey findParentCommunity(CommunityKey community);

  /**
   * Finds the communities that contain a collection.
   * @param collection The collection contained in the parent communities.
   * @return The list of parent communities.
   */
  public List<CommunityKey> findParentCommunities(CollectionKey collection);

  /**
   * Finds the non-suppressed community that contains the specified subcommunity.
   * @param community The community contained in the parent.
   * @return The containing community.
   */
  public CommunityKey findNonSuppressedParentCommunity(CommunityKey community);


  /**
   * Finds the non-suppressed parent communities for a collection.
   * @param collection The collection contained in the parent communities.
   * @return The list of parent communities.
   */
  public List<CommunityKey> findNonSuppressedParentCommunity(CollectionKey collection);

  /**
   * Finds the non-public parent communities for a collection.
   * @param collection The collection contained in the parent communities.
   * @return The list of parent communities.
   */
  public List<CommunityKey> findNonPublicParentCommunities(CollectionKey collection);

  /**
   * Finds the collection that contains the specified DigitalItem.
   * @param item The DigitalItem contained in the parent.
   * @return The collection that directly contains the DigitalItem.
   */
  public CollectionKey findParentCollection(DigitalItemKey item);

  /**
   * Finds the collection that contains the specified DigitalItem.
   * @param item The DigitalItem contained in the parent.
   * @return The collection that directly contains the DigitalItem.
   */
  public CollectionKey findParentCollection2(DigitalItemKey item);

  /**
   * Finds the DigitalItem that contains the specified blob id.
   * @param blobId The blob id.
   * @return The DigitalItem that directly contains the blob id.
   */
  public DigitalItemRecord findItemByBlobId(String blobId);

  /**
   * Finds the descendants of the specified record.
   * @param id The record id.
   * @return The ids of the descendant records.
   */
  public Collection<RecordId> findDescendantsByRecordId(RecordId id);

  /**
   * Finds the communities of the specified member.
   * @param member the member
   * @return the member's communities
   */
  public Collection<CommunityKey> findCommunitiesByMember(MemberKey member);

  /**
   * @return The list of viewable collections
   */
  public List<CollectionKey> findAllPublicCollection();

//slideshow methods
  /**
   * Finds all slideshows.
   *
   * @return The list of slideshows.
   */
 public List<SlideShow> findAllSlideShows();

 /**
  *
  *Get a sub set of available slide shows at offset to retrieve only a subset
  *@param offset
  *@param limit
  *@return list of slide shows
  */
 public List<SlideShow> findSlideShowsSubSet(int offset, int limit);

 /**
  *Find a single slideshow.
  *@param id
  *@return slideshow
  */
 public SlideShow findSlideShow(Long id);

 /**
  *Find a slide show by the name provided
  *@param name
  *@return slideshow
  */
 public SlideShow findSlideShowByName(String name);

 /**
  *
  *find the slideshow blob info
  *@param id
  *@return slideshow
  */
 public SlideShowDigitalItemBlob findSlideShowDigitalItemBlob(Long id);

 /**
  *find slide show item by slide show
  *@param slideShow
  *@return SlideShow item
  */
 public List<SlideShowDigitalItemBlob> findSlideShowItemBlobBySlideShow(SlideShow slideShow);

 /*
  *@param slideShow
  *@param digitalitemBlob
  *@return slideshow item blob
  */
 public SlideShowDigitalItemBlob findSlideShowItemBlobBySlideShow(SlideShow slideShow, DigitalItemBlob digitalitemBlob);
 /**
  *This is specifically for slide show as the some columns in digitalitemblob table can be null which causes errors with
  *Symposia getBlob() method
  *@param blobId
  *@return digitalitemBlob
  */
 public DigitalItemBlob findSimpleDigitalItemBlob(String blobId);


 /*
  * Insert a new slide show
  * @param slideShow
  * @return boolean
  */
  public boolean addSlideShow(SlideShow slideShow);

  /*
   * Update a slide show
   * @param slideShow
   * @return boolean
   */
  public boolean updateSlideShow(SlideShow slideShow);

  /*
   * delete a slide show
   * @param slideShow
   * @return boolean
   */
  public boolean deleteSlideShow(SlideShow slideShow);

  /*
   * insert a slideshow_itemblob link
   * @param itemBlob
   * @return boolean
   */

  public boolean addSlideShowDigitalItemBlobLink(SlideShowDigitalItemBlob itemBlob);

  /*
   * update a slideshow_itemblob link
   * @param itemBlob
   * @return boolean
   */
  public boolean updateSlideShowDigitalItemBlobLink(SlideShowDigitalItemBlob itemBlob);

  /*
   * delete a slide show link to blob
   * @param itemBlob
   * @return boolean
   */
  public boolean deleteSlideShowBlobLink(SlideShowDigitalItemBlob itemBlob);

  /*
   * Get number of blobs linked to a slide show
   * @param slideShow object
   * @return integer value
   */
  public int findNumberOfBlobsInSlideShow(SlideShow slideShow);

  /*
   * Get number of slide shows
   * @return integer
   */
  public int findNumberOfSlideShow();

  /*
   * get max number for orderby of given slideshow
   *@param slideShow object
   *@return integer
   */
  public int getMaxOrderNumBySlideShow(SlideShow slideShow);
//end slideshow methods

  public List<WhitelistIp> getAllWhitelistIps();
  /**
   * Takes the addresses to update together with those removed in one call, and returns a boolean
   * like the other mutators.
   */
  public boolean updateWhitelistIps(Collection<WhitelistIp> ips, Collection<WhitelistIp> removed);
  /**
   * Single-address counterparts of updateWhitelistIps, each returning a boolean.
   */
  public boolean deleteAddressIP(WhitelistIp ip);
  public boolean saveAddressIP(WhitelistIp ip);
  public List<BlobStatisticsKey> getBlobStatistics();
}
