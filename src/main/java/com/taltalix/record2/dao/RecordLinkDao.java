package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.Booking;
import com.taltalix.record2.CollectionRecord;
import com.taltalix.record2.CommunityRecord;
import com.taltalix.record2.CourseLinkData;
import com.taltalix.record2.CourseRecord;
import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.LicenseRecord;
import com.taltalix.record2.LocalItemRecord;
import com.taltalix.record2.MemberRecord;
import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyAssociation;
import com.taltalix.record2.RecordKeyLink;
import com.taltalix.record2.RecordLink;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.ResourceRecord;
import com.taltalix.record2.SectionRecord;
import com.taltalix.record2.VolumeRecord;
import com.taltalix.record2.dao.link.VolumeItemKeyLink;
import com.taltalix.record2.program.SectionRegistrationSeat;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Finds, persists and deletes links between records.
 */
public interface RecordLinkDao
{
	/**
	 * Persists a link between two records.
	 */
	public void persistLink(RecordLink link);

	/**
	 * deleteLink and persistLink take the same RecordLink type, so any link that is found can be
	 * passed back here.
	 */
	public void deleteLink(RecordLink link);

    public void deleteCourseLink(CourseLinkData link);

    public void persistCourseLink(CourseLinkData link);

    /**
     * This has no public modifier, but interface methods are public all the same.
     */
    void evictLink(RecordLink link);

    public void flush();

	/**
	 * This lookup and the next return the same link type, so one link class serves lookups from
	 * either end. The bib/item, holding/item, inst/local item and resource/order pairs below
	 * follow the same pattern.
	 */
	public List<CommunityCollectionLink> findCommunitiesForCollection(CollectionRecord collection);

	public List<CommunityCollectionLink> findCollectionsForCommunity(CommunityRecord community);

	public List<CommunityRecord> findCommunitiesForMember(MemberRecord member);

	public List<BibItemLink> findItemsForBib(BibRecord bib);

	public List<BibItemLink> findBibsForItem(ItemRecord item);

	/**
	 * Batch form of findBibsForItem that takes a list of items instead of one.
	 */
	public List<BibItemLink> findBibsForItems(List<ItemRecord> itemRecords);

	public List<BibHoldingLink> findHoldingsForBib(BibRecord bib);

	public List<BibVolumeLink> findVolumesForBib(BibRecord bib);

	public List<HoldingItemLink> findItemsForHolding(HoldingRecord holding);

	public List<HoldingItemLink> findHoldingsForItem(ItemRecord item);

	public List<VolumeItemLink> findItemsForVolume(VolumeRecord volume);
	/**
	 * Takes keys rather than loaded records and returns key-based links, so no VolumeRecord or
	 * ItemRecord has to be loaded.
	 */
	public List<VolumeItemKeyLink> findVolumesForItems(Collection<RecordKey> itemKeys);

	public List<CourseItemLink> findCoursesForItem(ItemRecord item);
	public List<CourseBibLink> findCoursesForBib(BibRecord bib);

	public List<CourseItemLink> findAllItemsForCourse(final CourseRecord course);
	public List<CourseBibLink> findAllBibsForCourse(final CourseRecord course);

    public List<CourseItemLink> findItemsForCourse(CourseRecord course);

    /**
     * Overloaded: a loaded CourseRecord gives full links, while the RecordKey form gives only the
     * keys of the linked bibs.
     */
    public List<CourseBibLink> findBibsForCourse(final CourseRecord course);

    /**
     * Finds the keys of the bibs linked to the given course.
     */
    public Collection<RecordKey> findBibsForCourse(final RecordKey recordKey);

    /**
     * Return the list of RecordLinks that describe the links attached to this record.
     */
    public List<RecordLink> findAllLinks(Record r);

	public List<ResourceOrderLink> findOrdersForResource(ResourceRecord resource);
	public List<BibOrderLink> findOrdersForBib(BibRecord bib);
	public List<ResourceOrderLink> findResourcesForOrder(OrderRecord order);
	/**
	 * The related-link types here and for holdings are separate from the plain order and license
	 * link types.
	 */
	public List<ResourceOrderRelatedLink> findRelatedResourcesForOrder(OrderRecord order);
	public List<ResourceLicenseLink> findLicensesForResource(ResourceRecord resource);
	public List<ResourceLicenseLink> findResourcesForLicense(LicenseRecord order);
	public List<ResourceHoldingRelatedLink> findRelatedResourcesForHolding(HoldingRecord resource);

	/**
	 * Returns the concrete CheckoutImpl rather than an interface.
	 */
	public CheckoutImpl findCheckoutForItem(ItemRecord item);

	/**
	 * Gives only a yes or no answer; findCheckoutForItem returns the checkout itself.
	 */
	public boolean isCheckedOut(ItemRecord item);

	public Collection<RecordKey> getCheckedOutItemsForBib(RecordKey resourceKey);

	public List<InstLocalItemLink> findLocalItemsForInst(InstRecord inst);

    /**
     * Returns the weak local items for the given institution.
     *
     * @param inst
     * @return LocalItemRecord collection
     */
    public List<LocalItemRecord> findWeakLocalItemsForInst(InstRecord inst);

	public List<InstLocalItemLink> findInstsForLocalItem(LocalItemRecord localItem);

	/**
	 * Returns the institution records directly rather than link objects.
	 */
	public List<InstRecord> findInstsForBib(BibRecord bib);

    /**
     * Both lookups return SectionRegistrationSeat, whether they start from the section or from the
     * patron.
     */
    public List<SectionRegistrationSeat> findSectionRegistrationsForSection(final SectionRecord section);

	public List<SectionRegistrationSeat> findSectionRegistrationsForPatron(final PatronRecord patron);

	/**
	 * Both lookups return Booking, whether they start from the patron or from the item.
	 */
	public List<Booking> findBookingsForPatron(PatronRecord patron);

	public List<Booking> findBookingsForItem(ItemRecord item);
	/**
	 * @return The number of items, holdings or orders related to the given bib record.
	 */
	public int getBibItemLinkCount(final int bibRecordNum);
	/**
	 * The count methods take a record number as an int rather than a RecordKey.
	 */
	public int getBibHoldingLinkCount(final int bibRecordNum);
	public int getBibOrderLinkCount(final int bibRecordNum);

    public int getHoldingItemLinkCount(final int holdingRecNum);

    /**
     * The location overloads also restrict the count by location. locationNum is boxed, so callers
     * may pass null.
     */
    public int getBibItemLinkCount(final int bibRecordNum,
								   final Integer locationNum);

    public int getBibHoldingLinkCount(final int bibRecordNum,
				    				  final Integer locationNum);

	public int getBibOrderLinkCount(final int bibRecordNum,
									final Integer locationNum);

    /**
     * Takes a program record number, not a bib number.
     */
    public int getProgramSectionLinkCount(int programRecordNum);
    /**
     * For the given record number, return the bib record number of the parent record.
     *
     * @return 	The bib record num of the parent record.
     */
	public Integer getParentBibRecordNum(final int recordNum, final String recordType);

	/**
	 *  Gets a list of lower level linked records for the given link parent record keys and the given child type.
	 */
	public List<RecordKeyLink> findRecordKeyLinks(Collection<RecordKey> parentRecKeyList,
												  RecordType parentRecType,
												  Collection<RecordType> childRecTypeList);

	/**
	 * The child types are given as java.lang.reflect.Type values, unlike findRecordKeyLinks, which
	 * takes RecordType values.
	 */
	public List<RecordKeyAssociation> findRecordKeyAssociations(Collection<RecordKey> parentRecKeyList,
																RecordType parentRecType,
																Set<Type> childRecType);

	/*
	 * Get all related Records list linked to the given list of RecordKey
	 * according to the RecordKey type.
	 */
	public List<RecordLink> findRecordKeyRelatedLinks(Collection<RecordKey> recKeyList,
														  RecordType recType);
    /**
     * The caller supplies hostType along with hostKey.
     */
    public List<RecordKey> findLinkedRecordKeys(RecordKey hostKey, RecordType hostType);

	/**
	 * Needs both keys: the answer concerns bibKey, and itemKey is passed alongside it.
	 */
	public boolean doesBibHaveOtherAvailableItem(RecordKey bibKey, RecordKey itemKey);

	/**
	 * Takes the bib as a Long id and the scope as an int, unlike the key-based lookups around it.
	 */
	public boolean doesBibHaveAvailableItemInScope(Long bibID, int scopeId);

    /**
     * Determine items that can be linked to a Volume
     *
     * @param bibKey Bib RecordKey
     * @return Collection of keys of linkable items
     */
    public Collection<RecordKey> getVolumeLinkableItems(RecordKey bibKey);

    /**
     * Find all volumes attached to bib and determine which can
     * be requested.
     *
     * @param bibKey Bib RecordKey
     * @param includeUnavailable true add unavailable volumes
     * @return Collection of keys of requestable volumes
     */
    public Collection<RecordKey> getRequestableVolumes(RecordKey bibKey,
                                                       boolean includeUnavailable);

    /**
	 * Get the hashes of the records linked to the given parent record within the given scope.
	 * @param parentKey key of the parent Record
	 * @param parentType RecordType corresponding to parentKey
	 * @param scopeNum scope number
	 * @return a list of the linked hashes
	 */
    public List<BigInteger> findUnsuppressedLinkedRecordHashesInScope(RecordKey parentKey, RecordType parentType,
                                                                      Integer scopeNum);

    /**
     * Like {@link #findUnsuppressedLinkedRecordHashesInScope}, but returns the RecordKeys.
     */
    List<RecordKey> findUnsuppressedLinkedRecordKeysInScope(
            RecordKey parentKey, RecordType parentType, Integer scopeNum);

    /**
     * Determine if there is a one item within a collection of item record numbers that
     * is available.
     *
     * @param itemRecordNums Collection of the item record numbers
     * @param scopeId  The accounting unit code of the locations that is being filtered.
     * @return true if at least one item is available, false if none available.
     */
    public boolean hasOneLocalAvailableItem(List<BigInteger> itemRecordNums, int scopeId);

    /**
     * Determine if there is a one item within a collection of item record numbers is available
     * and attached to a volume.
     *
     * @param itemRecordNums list of candidate item record numbers
     * @return true if there is at least one such item
     */
	public boolean hasOneAvailableItemWithVolume(List<BigInteger> itemRecordNums);
	/**
     * Obtain the subcollection of the given list of record numbers that are available.
     *
     * @param itemRecordNums Collection of the item record numbers.
	 */
    public List<BigInteger> filterAvailableItemRecordIds(List<BigInteger> itemRecordNums);

    /**
     * Finds the ids of the displayable orders linked to the given bib.
     */
    public List<BigInteger> findDisplayableLinkedOrderRecordIds(RecordKey bibRecKey, String scope);

	/**
	 * Get the number of item records linked to the given
	 * volume record.
	 *
	 * Note that this count does not necessarily represent the number
	 * of items that have "available" status.  To check for that,
	 * use {@link #getAvailableItemsCount(RecordKey, String)}.
	 *
	 * @param volumeRecordNum Record number of parent volume record
	 * @return Number of linked item records
	 */
	public int getVolumeItemLinkCount(final int volumeRecordNum);

    /**
     * Counts the number of items linked to the specified BIB that are available and that
     * are in the specified scope.
     *
     * @param bibRecordKey Key of the parent BIB record
     * @param scope AccountingUnitCode scope
     * @return Number of item records
     * @see #hasOneLocalAvailableItem(List, int)
     */
	public int getAvailableItemsCount(final RecordKey bibRecordKey,
									  final String scope);

    /**
     * Collect the location codes for the items linked to
     * a BIB record that are also in a specified scope.
     *
     * @param bibRecordKey Key for the BIB
     * @param scope AccountingUnitCode of the scope
     * @return A set containing location codes
     * @see #hasOneLocalAvailableItem(List, int)
     */
	public Set<String> getScopedLocationsForBib(RecordKey bibRecordKey,
                                                final String scope);

    /**
     * Return the number of items linked to Holdings
     */
	public int countItemsLinkedToHoldings(List<Long> itemHashes,List<Long> holdingsHash);

    /**
     * Find the count of central holding institutions for a BIB.
     *
     * @param biRecordKey key for the BIB Record
     * @return int Number of distinct institutions
     */
    public int getCentralHoldingsInstitutionCount(final RecordKey biRecordKey);

    /**
     * Find the central holding institution codes for a BIB.
     *
     * @param biRecordKey key for the BIB Record
     */
    public Collection<String> getCentralHoldingsInstitutionCodes(final RecordKey biRecordKey);
}
