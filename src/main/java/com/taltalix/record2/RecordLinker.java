package com.taltalix.record2;

import com.taltalix.record2.program.SectionRegistrationSeat;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/*
 * An interface for setting links between records.
 */

public interface RecordLinker {

	/**
	 * @param collectionRecord
	 * @param communityRecords
	 */
	void setCommunitiesForCollection(CollectionRecord collectionRecord, List<CommunityRecord> communityRecords);

	/**
	 * @param communityRecord
	 * @param collectionRecords
	 */
	void setCollectionsForCommunity(CommunityRecord communityRecord, List<CollectionRecord> collectionRecords);

	/**
		updateInversePointers: true -> update inverse relation, false -> don't update inverse link
	*/
	void setItemsForBib(BibRecord bibRecord, List<RecordId> itemIds, boolean updateInversePointers);
	/**
	 * The item-side setter takes loaded BibRecords and returns a RecordLinkerStatus, while the
	 * bib-side setItemsForBib takes RecordIds and returns nothing.
	 */
	RecordLinkerStatus setBibsForItem(ItemRecord itemRecord, List<BibRecord> bibRecords, boolean updateInversePointers);

	/**
	 * Same as above without the flag. This interface does not fix which inverse behaviour it uses.
	 */
	RecordLinkerStatus setBibsForItem(ItemRecord itemRecord, List<BibRecord> bibRecords);

	/* updateInversePointers: true -> update inverse relation, false -> don't update inverse link */
	void setHoldingsForBib(BibRecord bibRecord, List<RecordId> holdingIds, boolean updateInversePointers);
	/**
	 * Like the other bib-side setters, takes RecordIds rather than loaded records.
	 */
	void setVolumesForBib(BibRecord bibRecord, List<RecordId> volumeIds, boolean updateInversePointers);

	/**
	 * Holding and volume sides take loaded ItemRecords, have no inverse flag and return nothing.
	 */
	void setItemsForHolding(HoldingRecord holdingRecord, List<ItemRecord> itemRecords);
	void setItemsForVolume(VolumeRecord volumeRecord, List<ItemRecord> itemRecords);

	/**
	 * Returns a status, like setBibsForItem.
	 */
	RecordLinkerStatus setHoldingsForItem(ItemRecord itemRecord, List<HoldingRecord> holdingRecords);

	RecordLinkerStatus setHoldingsForItem(ItemRecord itemRecord, List<HoldingRecord> holdingRecords, boolean updateInversePointers);

	/**
	 * An item takes a single volume, not a list.
	 */
	void setVolumeForItem(ItemRecord itemRecord, VolumeRecord volumeRecord);

	void setVolumeForItem(ItemRecord itemRecord, VolumeRecord volumeRecord, boolean updateInversePointers);

	/**
	 * A holding takes a single bib and reports a status.
	 */
	RecordLinkerStatus setBibForHolding(HoldingRecord holdingRecord, BibRecord bibRecord);

	RecordLinkerStatus setBibForHolding(HoldingRecord holdingRecord, BibRecord bibRecord, boolean updateInversePointers);

	/**
	 * Unlike setBibForHolding, the volume form returns nothing.
	 */
	void setBibForVolume(VolumeRecord volumeRecord, BibRecord bibRecord);

	void setBibForVolume(VolumeRecord volumeRecord, BibRecord bibRecord, boolean updateInversePointers);

	/**
	 * Deprecated but still part of the interface, so implementations must keep it.
	 */
	@Deprecated
	void setCheckout(ItemRecord itemRecord, PatronRecord patronRecord);

	void setMembersForCommunity(CommunityRecord communityRecord, List<MemberRecord> members);

	/**
	 * An order takes a single bib and reports a status; setOrdersForBib covers the other direction
	 * by id.
	 */
	RecordLinkerStatus setBibForOrder(final OrderRecord orderRecord, final BibRecord bibRecord);

	RecordLinkerStatus setBibForOrder(final OrderRecord orderRecord, final BibRecord bibRecord, boolean updateInversePointers);


	/* updateInversePointers: true -> update inverse relation, false -> don't update inverse link */
	void setOrdersForBib(BibRecord bibRecord, List<RecordId> orderIds, boolean updateInversePointers);

	void setOrdersForResource(ResourceRecord resourceRecord, List<OrderRecord> orderRecords);

	/**
	 * Resources and related resources of an order are set through separate methods.
	 */
	void setResourcesForOrder(OrderRecord orderRecord, List<ResourceRecord> resourceRecords);

	void setRelatedResourcesForOrder(OrderRecord orderRecord, List<ResourceRecord> resourceRecords);

	void setLicensesForResource(ResourceRecord resourceRecord, List<LicenseRecord> licenseRecords);

	void setResourcesForLicense(LicenseRecord licenseRecord, List<ResourceRecord> resourceRecords);

	/**
	 * This overload names its inverse flag shouldSetInverseLink.
	 */
	void setResourcesForLicense(LicenseRecord licenseRecord, List<ResourceRecord> resourceRecords, boolean shouldSetInverseLink);

	void setRelatedResourcesForHolding(HoldingRecord holdingRecord, List<ResourceRecord> resourceRecords);

	void setInstsForBib(BibRecord bibRecord, List<InstRecord> instRecords);

	/**
	 * Course links can be added or removed one at a time, each by its link data, or set as whole
	 * lists with setItemsForCourse and setBibsForCourse.
	 */
	Long addItemForCourse(CourseRecord courseRecord, CourseLinkData<ItemRecord> itemLinkData);

	void removeItemFromCourse(CourseRecord courseRecord, CourseLinkData<ItemRecord> itemLinkData);

	Long addBibForCourse(CourseRecord courseRecord, CourseLinkData<BibRecord> courseBibLinkData);

	void removeBibFromCourse(CourseRecord courseRecord, CourseLinkData<BibRecord> courseBibLinkData);

	/**
	 * The item side of course links uses the same CourseLinkData type as the course side.
	 */
	void setCoursesForItem(ItemRecord itemRecord, List<CourseLinkData<ItemRecord>> courseLinkData);

	void setItemsForCourse(CourseRecord courseRecord, List<CourseLinkData<ItemRecord>> courseLinkData);

	/**
	 * Bibs can be set for a course only from the course side; no bib-side setter exists here.
	 */
	void setBibsForCourse(CourseRecord courseRecord, List<CourseLinkData<BibRecord>> courseBibLinkData);

	/**
	 * Set the Local items for the Inst record
	 * @param instRecord
	 * @param localItemRecords
	 */
	void setLocalItemsForInst(InstRecord instRecord, List<LocalItemRecord> localItemRecords);
	/**
	 * Version that also takes scores keyed by the matched local bib ids.
	 *
	 * @param instRecord
	 * @param localItemRecords
	 * @param scoresByMatchedLocalBibId
	 */
	void setLocalItemsForInst(final InstRecord instRecord, final List<LocalItemRecord> localItemRecords,
			final Map<RecordId, Integer> scoresByMatchedLocalBibId);

	/**
	 * Set the Local Orders for this Inst Record
	 * @param instRecord
	 * @param localOrderRecords
	 */
	void setLocalOrdersForInst(InstRecord instRecord, List<LocalOrderRecord> localOrderRecords);

	/**
	 * Set the LocalHoldings for the Inst Record
	 * @param instRecord
	 * @param localHoldingRecords
	 */
	void setLocalHoldingsForInst(InstRecord instRecord, List<LocalHoldingRecord> localHoldingRecords);
	
	/**
	 * Set openSeats and waitSeats for section
	 */
	void setSectionRegistrationSeatsForSection(
			SectionRecord section, 
			SortedSet<SectionRegistrationSeat> openSeats, 
			SortedSet<SectionRegistrationSeat> waitSeats);

	/**
	 * Set bookings for an item
	 */
	void setBookingsForItem(
			ItemRecord item, 
			List<Booking> bookings);
}
