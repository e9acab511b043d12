package com.taltalix.record2.symposia;

import com.taltalix.record2.BrowseEntry;
import com.taltalix.record2.RecordId;
import com.taltalix.sitemap.data.SitemapData;
import com.taltalix.sitemap.data.SitemapType;

import java.util.Collection;
import java.util.List;

/**
 * A SymposiaManager is a model access adapter to the symposia system.
 */
public interface SymposiaManager {
  /**
   * Has a symposia store been configured?
   * @return boolean - true if configured.
   */
  public boolean isEnabled();
  
  /**
   * Creates a CommunityNode for each published community.
   * @return CommunityNode The top node of this tree.
   */
  public CommunityNode createRepositoryMap();

  /**
   * Find the full community model of this community, for the public
   * @param recNo int
   * @param doItems whether this CommunityModel should contain the key, filename, title of each digital item in collections
   * @return CommunityModel
   */
  public CommunityModel createCommunityModel(int recNo, boolean doItems);
  
  /**
   * Find the simple community model of this community, for a member
   * @param recNo int
   * @param memberKey MemberKey 
   * @return CommunityModel
   */
  public CommunityModel createSimpleCommunityModel(int recNo, MemberKey memberKey);

  /**
   * Find the simple community model of this community, for a member
   * @param communityKey CommunityKey 
   * @param memberKey MemberKey
   * @param doItems whether this CommunityModel should contain keys for each digital item in collections
   * @return CommunityModel
   */
  public CommunityModel createCommunityModelForMember(CommunityKey communityKey, MemberKey memberKey, boolean doItems);
  
  /**
   * Create a full collection model, for the public
   * @param recNo int
   * @return CollectionModel for this collection.
   */
  public CollectionModel createCollectionModel(int recNo);

  /**
   * Find the simple model of this collection, for a member
   * @param recNo int
   * @param memberKey MemberKey
   * @return CollectionModel
   */
  public CollectionModel createSimpleCollectionModel(int recNo, MemberKey memberKey);

  /**
   * Create a collection model for a subset of the digital items.
   * @param collectionRecNo int
   * @param start, int position the first digital item's position in relation to the complete set of digital items in the collection
   * @param count, int maximum number of digital items for which to create browse entries.
   * @param format, BrowseEntryFormat the format of the output browse items, eg ROUND_THUMBNAIL, SQUARE_THUMBNAIL, LIST
   * @param doItems whether this CommunityModel should contain keys for each digital item in the table
   * @return CollectionModel for this collection.
   */
  public CollectionModel createCollectionModelSubset(int collectionRecNo, int start, int count, BrowseEntryFormat format, boolean doItems);

  /**
   * This is the sorted counterpart of createCollectionModelSubset. The start, count, format and
   * doItems parameters mean the same as there. The sort argument is a plain int rather than a
   * SymposiaSortOrder, so the signature itself enforces no range. SymposiaSortOrder.getByCode maps
   * only the codes 0 to 4 and returns null for any other value.
   */
  public CollectionModel createCollectionModelSortedSubset(int collectionRecNo, int start, int count, BrowseEntryFormat format, boolean doItems, int sort);
  
  /**
   * Find the simple collection model, for a member
   * @param collectionKey CollectionKey
   * @param memberKey MemberKey
   * @return CollectionModel for this collection.
   */
  public CollectionModel createCollectionModelForMember(CollectionKey collectionKey, MemberKey memberKey);

  /**
   * Create a collection model for a subset of the digital items, for a member
   * @param collectionKey CollectionKey
   * @param memberKey MemberKey
   * @param start, int position the first digital item's position in relation to the complete set of digital items in the collection
   * @param count, int maximum number of digital items for which to create browse entries.
   * @param format, BrowseEntryFormat the format of the output browse items, eg ROUND_THUMBNAIL, SQUARE_THUMBNAIL, LIST
   * @param doItems whether this CommunityModel should contain keys for each digital item in the table
   * @return CollectionModel for this collection.
   */
  public CollectionModel createCollectionModelForMemberSubset(CollectionKey collectionKey, MemberKey memberKey, int start, int count, BrowseEntryFormat format, boolean doItems);

  /**
   * This is the member counterpart of createCollectionModelSortedSubset. It takes a CollectionKey
   * and a MemberKey instead of a record number. The paging arguments are the same, and so is the
   * plain int sort code.
   */
  public CollectionModel createCollectionModelForMemberSortedSubset(CollectionKey collectionKey, MemberKey memberKey, int start, int count, BrowseEntryFormat format, boolean doItems, int sort);
  
  /**
   * Retrieve a count for the whole collection model, whether items included or not.
   * @param collectionKey CollectionKey
   * @param doItems whether this CommunityModel should contain keys for each digital item in the collection
   * @return length of collection model, howsoever calculated.
   */
  public int getCollectionModelSize(CollectionKey collectionKey, boolean doItems);

  /**
   * Retrieve a count for the whole collection model, whether items included or not.
   * @param collectionKey CollectionKey
   * @param memberKey MemberKey 
   * @param doItems whether this CommunityModel should contain keys for each digital item in the collection
   * @return length of collection model, howsoever calculated.
   */
  public int getCollectionModelSizeForMember(CollectionKey collectionKey, MemberKey memberKey, boolean doItems);

  /**
   * Create a digital item model, for the public
   * @param recNo int
   * @param doBlobs whether this DigitalItemModel should contain the key, filename, title of each digital item in collections
   * @return DigitalItemModel
   */
  public DigitalItemModel createItemModel(int recNo, boolean doBlobs);
  
  /**
   * Create a digital item model, for a member
   * @param digitalItemKey DigitalItemKey
   * @param memberKey MemberKey
   * @return DigitalItemModel
   */
  public DigitalItemModel createItemModelForMember(DigitalItemKey digitalItemKey, MemberKey memberKey, boolean doBlobs);
  
  /**
   * Create a digital item model, for the public
   * @param recNo int
   * @param doBlobs whether this DigitalItemModel should contain the key, filename, title of each digital item in collections
   * @return DigitalItemModel
   */
  public DigitalItemModel createSortedItemModel(int recNo, boolean doBlobs, int sort);

  /**
   * Create a digital item model, sorted according to the sort parameter
   * @param digitalItemKey DigitalItemKey
   * @param memberKey MemberKey
   * @return DigitalItemModel
   */
  public DigitalItemModel createSortedItemModelForMember(DigitalItemKey digitalItemKey, MemberKey memberKey, boolean doBlobs, int sort);
  
  /**
   * Find all digital items in a collection between certain given positions.  
   * The position is passed in within the sort order given.
   * @param collectionKey CollectionKey to find the collection of digital items by.
   * @param memberKey 
   * @param start, int position the first digital item's position in relation to the complete set of digital items in the collection
   * @param count, int maximum number of digital items for which to create browse entries.
   * @param format, BrowseEntryFormat the format of the output browse items, eg ROUND_THUMBNAIL, SQUARE_THUMBNAIL, LIST
   * @param sort the sort order of the entries
   * @return Collection of DigitalItemKey, sorted by position
   */
  public Collection<DigitalItemKey> findDigitalItemsByPosition(CollectionKey collectionKey, MemberKey memberKey, int start, int count, BrowseEntryFormat format, boolean doItems, int sort);
  
  /**
   * Retrieve the trail of repository locations for a blob in terms of the community, collection and item keys. This is to be used for the "view repository path" link.
   * @param communityKey CommunityKey - the community the trail should be rooted at.
   * @param collectionKey CollectionKey
   * @param digitalItemKey DigitalItemKey
   * @return RepositoryTrail
   */
  public RepositoryTrail findRepositoryTrail(CommunityKey communityKey, CollectionKey collectionKey, DigitalItemKey digitalItemKey);
  
  /**
   * Retrieve a blob key, format, filename, mimetype, digital item details and collection title and mime type.
   * This does the right thing: if the blob is in the public domain, it returns the blob, with the collection name,
   * digital item and the file type. if the blob belongs to a member, then returns null
   */
  public DigitalItemBlob findBlobById(String blobId);
  
  /**
   * Retrieve a medium sized blob key, format, filename, mimetype, digital item details and collection title and mime type.
   */
  public DigitalItemBlob findMediumBlobById(String blobId);
  
  /**
   * retrieves a blob for a member.  a member can see the thumbnail of items that do not belong to them.  this
   * is a difference between private and public retrieval of blobs.
   * 
   * @param blobId - blob to retrieve
   * @param memberKey - member retrieving
   * @param thumbnail - a boolean flag to indicate if thumbnail is requested.  if not, the blob inputstream will be null.
   * @param medium - a boolean flag to indicate if 'medium' sized image is requested.  else just send the thumbnail / icon.
   */
  public DigitalItemBlob findBlobByIdForMember(String blobId, MemberKey memberKey, boolean thumbnail, boolean medium);
  
  /**
   * Parse all of the parts of a SymposiaItem and return them as blob models. 
   */
  public Collection<DigitalItemBlob> findBlobsForItem(DigitalItemKey digitalItemKey);
  
  /**
   * Parse the parts of a SymposiaItem and return the first blob that is suitable as a thumbnail, or if
   * none, then the blob that can with least distortion be converted to a thumbnail.
   * 
   * @param digitalItemKey the digital item.
   */
  public String findBlobIDForItem(DigitalItemKey digitalItemKey);

  /**
   * Loads all browse entries for the given record ids
   */
  public List<BrowseEntry> loadBrowseEntries(List<RecordId> list, BrowseEntryFormat format);
  
  /**
   * Find all descendants of this record.
   * @param recordId
   */
  public Collection<RecordId> findDescendants(RecordId recordId);
  
  /**
   * This is a counterpart of findDescendants that also receives a MemberKey along with the record
   * id.
   */
  public Collection<RecordId> findDigItemDescendants(RecordId recordId, MemberKey memberKey);
  
  /**
   * Finds the member information and returns that as a PublicMemberModel
   *
   * @param memberKey MemberKey to get access to the member's details.
   * @return PublicMemberModel with all of the (public) details.
   */
  public PublicMemberModel createPublicMemberModel(MemberKey memberKey); 
  
  /**
   * find all public collections, organized in sort order.
   */
  public Collection<CollectionKey> findAllPublicCollection();

  /**
   * Returns the collection title for the given collection
   * 
   * @param collectionId the record number of the collection
   * @param type the type
   * @return String
   */
  public String findRecordTitle(int collectionId, char type);

  /**
   * Find all existing slide shows
   *
   * @return Collection<SlideShowKey>
   */
  public Collection<SlideShowKey> findSlideShows();

  /**
   * Find all existing slide shows details
   *
   * @return Collection<DetailedSlideShowKey>
   */
  public Collection<DetailedSlideShowKey> findAllSlideShowDetails();

  /**
   * Find a subset of slide shows according to start position and number of entries
   * 
   * @param start int start position
   * @param count int number of entries
   * @return Collection<DetailedSlideShowKey>
   */
  public Collection<DetailedSlideShowKey> findSlideShowsSubSet(int start, int count);
  
  /**
   * <p>Find a subset of slideshows summary information viewable by the given member, according to start position and number of entries
   * @param start int start position
   * @param count int number of entries
   * @param memberKey  Per-request member principal record.
   * @param adminFlag
   * @return Collection<DetailedSlideShowKey>
   */ 
  public Collection<DetailedSlideShowKey> findSlideShowsSubSet(int start, int count, MemberKey memberKey, boolean adminFlag);

  /**
   * <p>Find a subset of slideshows summary information viewable by the given member, according to start position and number of entries
   * @param start int start position
   * @param count int number of entries
   * @param memberKey  Per-request member principal record.
   * @param adminFlag
   * @param memberAdmin
   * @return Collection<DetailedSlideShowKey>
   */ 
  public Collection<DetailedSlideShowKey> findSlideShowsSubSet(int start, int count, MemberKey memberKey, boolean adminFlag, boolean memberAdmin);

  /**
   * <p>This method changes the search strategy for slide shows depending on whether or not the requester is a member and the 
   * type of action which is being requested.
   * @param start int start position
   * @param count int number of entries
   * @param memberKey  Per-request member principal record.
   * @param adminFlag 
   * @param viewOrEdit if true, then it returns only editable slideshows, otherwise, returns public or public plus private items depending on who the requester is.
   * @return Collection<DetailedSlideShowKey>
   */ 
  public Collection<DetailedSlideShowKey> findSlideShowsSubSet(int start, int count, MemberKey memberKey, boolean adminFlag, boolean memberAdmin, boolean viewOrEdit);

  /**
   * Get the SlideShowKey for a given slide show id
   * 
   * @param slideShowId long
   * @return SlideShowKey
   */
  public SlideShowKey findSlideShow(long slideShowId);

  /**
   * Get the DetailedSlideShowKey for a given slide show id
   * 
   * @param slideShowId long
   * @return DetailedSlideShowKey
   */
  public DetailedSlideShowKey findSlideShowDetails(long slideShowId);

  /**
   * Get the SlideShowModel for a given slide show id, to be edited by members.
   * 
   * @param slideShowId long
   * @param adminFlag boolean true if member is admin
   * @return SlideShowModel
   */
  public SlideShowModel createEditSlideShowModel(long slideShowId, MemberKey memberKey, boolean adminFlag);

  /**
   * Get the SlideShowModel for a given slide show id, and make a SlideShowModel. For use by the public.
   * 
   * @param slideShowId long
   * @param adminFlag boolean true if member is admin
   * @return SlideShowModel
   */
  public SlideShowModel createDisplaySlideShowModel(long slideShowId, boolean adminFlag);

  /**
   * Add a slide show to the database 
   * @param title String
   * @param description String
   * @return boolean true if successful
   */
  public boolean addSlideShow(String title, String description);

  /**
   * Add a slide show to the database 
   * @param title String
   * @param description String
   * @return int id of new slide show, or -1 if not successful
   */
  public int addSlideShow2(String title, String description);
  
  /**
   * Delete a slide show from the database 
   * @param id long
   * @return boolean true if successful
   */
  public boolean deleteSlideShow(long id);

  /**
   * Delete a slide show from the database 
   * @param id long
   * @return int
   */
  public int deleteSlideShow2(long id);

  /**
   * Update a slide show record in the database 
   * @param id long
   * @param title String
   * @param description String
   * @return boolean true if successful
   */
  public boolean updateSlideShow(long id, String title, String description);
  
  /**
   * Update a slide show record in the database 
   * @param id long
   * @param title String
   * @param description String
   * @return int
   */
  public int updateSlideShow2(long id, String title, String description);

  /**
   * Add all of the items in a collection to a slide show.
   * @param slideShowId long
   * @param collectionRecNo int
   * @return boolean true if successful
   */
  public boolean addCollectionToSlideShow(long slideShowId, int collectionRecNo);

  /**
   * Add all of the items in a collection to a slide show.
   * @param slideShowId long
   * @param collectionRecNo int
   * @return id of the slide show if successful, -1 if not successful or no digital items in the collection
   */
  public int addCollectionToSlideShow2(long slideShowId, int collectionRecNo);

  /**
   * Add all of the items in a collection to a slide show.
   * @param slideShowId long
   * @param collectionRecNo int
   * @param adminFlag boolean true if member is admin
   * @return id of the slide show if successful, -1 if not successful or no digital items in the collection
   */
  public int addCollectionToSlideShow3(long slideShowId, int collectionRecNo, boolean adminFlag);

  /**
   * Add an item to a slide show.
   * @param slideShowId long
   * @param digitalItemRecNo int
   * @return boolean true if successful
   */
  public boolean addDigitalItemToSlideShow(long slideShowId, int digitalItemRecNo);

  /**
   * Add an item to a slide show.
   * @param slideShowId long
   * @param digitalItemRecNo int
   * @return id of the slide show if successful, -1 if not successful or no digital items in the collection
   */
  public int addDigitalItemToSlideShow2(long slideShowId, int digitalItemRecNo);

  /**
   * Add a list of blobs to a slideshow.
   * @param slideShowId long id of the slide show
   * @param blobIds List<String> list of the blobs to be added to the slide show
   * @return boolean about success of the method
   */
  public boolean addBlobsToSlideShow(long slideShowId, List<String> blobIds);

  /**
   * Add a list of blobs to a slideshow.
   * @param slideShowId long id of the slide show
   * @param blobIds List<String> list of the blobs to be added to the slide show
   * @return int id of the slide show if successful, -1 if not successful or no blobs in the collection
   */
  public int addBlobsToSlideShow2(long slideShowId, List<String> blobIds);

  /**
   * Delete blobs from a slide show
   * @param slideShowId long
   * @return boolean true if successful
   */
  public boolean deleteBlobsFromSlideShow(long slideShowId);

  /**
   * Update a slide show with the new order of the digital items
   * @param id long id of slide show
   * @param order int of the order of the digital items in the slide show
   * @return boolean true if successful
   */
  public boolean updateBlobInSlideShow(long id, int order);

  /**
   * Update the title and description field and update the blobs to a slide show
   * @param model SlideShowModel
   * @return boolean true if successful
   */
  public boolean updateSlideShowNBlobs(SlideShowModel model);

  /**
   * Update the title and description field and update the blobs to a slide show
   * @param model SlideShowModel
   * @return 0=no problem -1=problem with base update -2=problem with blob update
   */
  public int updateSlideShowNBlobs2(SlideShowModel model);

  /**
   * Finds the number of slide shows and returns that as a int
   * 
   * @return int number of slide shows
   */
  public int findNumberOfSlideShow();

  /**
   * Retrieve all IP range instances available
   * 
   * @return Collection<WhitelistIp>
   */
  public Collection<WhitelistIp> getAllWhitelistIps();
    
  /**
   * Store new ip instances.
   * 
   * @param ips List<WhitelistIp> new ip instances
   * @return boolean true if successful
   */
  public boolean saveAddressIps(List<WhitelistIp> ips);

  /**
   * Update the current ip records in the list
   * @param old List<WhitelistIp> original
   * @param neww List<WhitelistIp> new list
   * @return boolean true if successful
   */
  public boolean updateWhitelistIps(List<WhitelistIp> old, List<WhitelistIp> neww);

  /**
   * This takes no arguments, so it covers every blob rather than one collection, item or member.
   */
  public Collection<BlobStatisticsKey> getBlobStatistics();

  /**
   * Paged fetch of sitemap rows for one SitemapType, with start and mapRow bounding the page.
   * fetchSitemapCount takes the same type, so it can supply the total needed to step through all
   * pages.
   */
  public List<SitemapData> fetchSitemapList(int start, int mapRow, SitemapType mapType);
  
  /**
   * This returns a boxed Integer. Assigning it directly to an int throws NullPointerException if
   * null is returned.
   */
  public Integer fetchSitemapCount(SitemapType mapType);  
}
