/*
 * Client-side SymposiaManager that turns each interface call into a named request message, sends
 * it through the inherited ClientSupport methods and decodes the reply. Methods that reach the
 * server follow one order: createRequest with an operation name, write keyed fields into the body,
 * sendRequest, then read one named field of the response body through a marshaller. m_marshaller
 * has no default and must be injected with setMarshaller before those calls; the record and
 * browse-entry marshallers are built with the object. Optional keys such as community, collection,
 * item and member are written only when non-null, so the field is absent from the body rather than
 * carrying a placeholder. Sitemap methods pick operation names from a SitemapType and share two
 * private helpers for paging and counts.
 */
package com.taltalix.record2.symposia.client;

import com.taltalix.record2.BrowseEntry;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.message.BrowseEntryMarshaller;
import com.taltalix.record2.message.RecordMarshaller;
import com.taltalix.record2.message.RecordMarshallerImpl;
import com.taltalix.record2.symposia.BlobStatisticsKey;
import com.taltalix.record2.symposia.BrowseEntryFormat;
import com.taltalix.record2.symposia.CollectionKey;
import com.taltalix.record2.symposia.CollectionModel;
import com.taltalix.record2.symposia.CommunityKey;
import com.taltalix.record2.symposia.CommunityModel;
import com.taltalix.record2.symposia.CommunityNode;
import com.taltalix.record2.symposia.DetailedSlideShowKey;
import com.taltalix.record2.symposia.DigitalItemBlob;
import com.taltalix.record2.symposia.DigitalItemKey;
import com.taltalix.record2.symposia.DigitalItemModel;
import com.taltalix.record2.symposia.MemberKey;
import com.taltalix.record2.symposia.PublicMemberModel;
import com.taltalix.record2.symposia.RepositoryTrail;
import com.taltalix.record2.symposia.SlideShowKey;
import com.taltalix.record2.symposia.SlideShowModel;
import com.taltalix.record2.symposia.SymposiaManager;
import com.taltalix.record2.symposia.WhitelistIp;
import com.taltalix.record2.symposia.message.BlobMarshallerImpl;
import com.taltalix.record2.symposia.message.SymposiaBrowseEntryMarshaller;
import com.taltalix.record2.symposia.message.SymposiaMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;
import com.taltalix.sitemap.data.SitemapData;
import com.taltalix.sitemap.data.SitemapType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ClientSymposiaManager extends ClientSupport implements SymposiaManager
{

	/**
	 * Encodes and decodes the Symposia models, keys, blobs, whitelist entries and sitemap data; it
	 * stays null until setMarshaller runs, so every method that touches it needs that injection
	 * first.
	 */
	private SymposiaMarshaller	m_marshaller;
	/**
	 * Encodes and decodes RecordId values, and is also handed to the browse-entry marshaller
	 * below, so both marshallers share one instance.
	 */
	private RecordMarshaller	m_recordMarshaller		= new RecordMarshallerImpl();
	/**
	 * Field initializers run in textual order, so m_recordMarshaller is already assigned when this
	 * line runs; moving this declaration above it would pass null into the browse marshaller.
	 */
	private BrowseEntryMarshaller m_browseMarshaller	= new SymposiaBrowseEntryMarshaller(m_recordMarshaller,
																new BlobMarshallerImpl());



	/**
	 * Injection point for the Symposia marshaller; call once during setup, before any request that
	 * decodes a model.
	 */
	public void setMarshaller(SymposiaMarshaller marshaller)
	{
		m_marshaller = marshaller;
	}


	@Override
	public boolean isEnabled()
	{
		// Defers entirely to ClientSupport's enabled check.
		return super.isEnabled();
	}


	@Override
	public CommunityNode createRepositoryMap()
	{
		// The body carries no parameters; the whole community tree comes back under the "map"
		// field.
		Message request = createRequest("createRepositoryMap");
		Message response = sendRequest(request);
		return m_marshaller.unmarshalRepositoryMap(response.getBody(), "map");
	}


	@Override
	public CommunityModel createCommunityModel(int communityNum, boolean isCproSite)
	{
		// The community number and the isCproSite flag are always sent; the decoded model is read
		// from "model".
		Message request = createRequest("createCommunityModel");
		request.getBody().setInt("communityNum", communityNum);
		request.getBody().setBoolean("isCproSite", isCproSite);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCommunityModel(response.getBody(), "model");
	}


	@Override
	public CommunityModel createSimpleCommunityModel(int communityNum, MemberKey mbr)
	{
		// With a null member, memberNum is left out of the body and only the community number
		// reaches the server.
		Message request = createRequest("createSimpleCommunityModel");
		request.getBody().setInt("communityNum", communityNum);
		if (mbr != null)
		{
			request.getBody().setInt("memberNum", mbr.getRecordNumber());
		}
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCommunityModel(response.getBody(), "model");
	}


	@Override
	public CommunityModel createCommunityModelForMember(CommunityKey community, MemberKey member, boolean isCproSite)
	{
		// Either key may be null and is then omitted, but isCproSite is always written, so the
		// request is never empty.
		Message request = createRequest("createCommunityModelForMember");
		MessageBody body = request.getBody();
		if (community != null)
		{
			body.setInt("communityNum", community.getRecordNumber());
		}
		if (member != null)
		{
			body.setInt("memberNum", member.getRecordNumber());
		}
		request.getBody().setBoolean("isCproSite", isCproSite);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCommunityModel(response.getBody(), "model");
	}


	@Override
	public CollectionModel createCollectionModel(int collectionNum)
	{
		// Looks a collection up by its raw record number rather than by a CollectionKey.
		Message request = createRequest("createCollectionModel");
		request.getBody().setInt("collectionNum", collectionNum);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCollectionModel(response.getBody(), "model");
	}


	@Override
	public CollectionModel createSimpleCollectionModel(int collectionNum, MemberKey mbr)
	{
		// Same as createCollectionModel with an optional member; a null mbr sends only
		// collectionNum.
		Message request = createRequest("createSimpleCollectionModel");
		request.getBody().setInt("collectionNum", collectionNum);
		if (mbr != null)
		{
			request.getBody().setInt("memberNum", mbr.getRecordNumber());
		}
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCollectionModel(response.getBody(), "model");
	}


	@Override
	public CollectionModel createCollectionModelSubset(int collectionNum, int start, int limit, BrowseEntryFormat format, boolean isCproSite)
	{
		// Paging values start and limit are passed through unchanged, e.g. start 40 and limit 20
		// go out as those two ints; the format is encoded only when given, by the browse
		// marshaller under "format".
		Message request = createRequest("createCollectionModelSubset");
		MessageBody body = request.getBody();
		body.setInt("collectionNum", collectionNum);
		body.setInt("start", start);
		body.setInt("limit", limit);
		body.setBoolean("isCproSite", isCproSite);

		if (format != null)
		{
			m_browseMarshaller.marshalBrowseFormat(request.getBody(), "format", format);
		}
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCollectionModel(response.getBody(), "model");
	}


	@Override
	public CollectionModel createCollectionModelForMember(CollectionKey collection, MemberKey member)
	{
		// Both keys are optional; with both null the request carries only its operation name.
		Message request = createRequest("createCollectionModelForMember");
		MessageBody body = request.getBody();
		if (collection != null)
		{
			body.setInt("collectionNum", collection.getRecordNumber());
		}
		if (member != null)
		{
			body.setInt("memberNum", member.getRecordNumber());
		}
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCollectionModel(response.getBody(), "model");
	}


	@Override
	public CollectionModel createCollectionModelForMemberSubset(CollectionKey collection, MemberKey member, int start, int limit, BrowseEntryFormat format,
			boolean isCproSite)
	{
		// Combines the member-scoped lookup with paging; the format block is written before start
		// and limit, which is harmless because every field is keyed by name.
		Message request = createRequest("createCollectionModelForMemberSubset");
		MessageBody body = request.getBody();
		if (collection != null)
		{
			body.setInt("collectionNum", collection.getRecordNumber());
		}
		if (member != null)
		{
			body.setInt("memberNum", member.getRecordNumber());
		}
		if (format != null)
		{
			m_browseMarshaller.marshalBrowseFormat(request.getBody(), "format", format);
		}
		body.setInt("start", start);
		body.setInt("limit", limit);
		body.setBoolean("isCproSite", isCproSite);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCollectionModel(response.getBody(), "model");
	}


	@Override
	public CollectionModel createCollectionModelSortedSubset(int collectionNum, int start, int limit, BrowseEntryFormat format, boolean isCproSite,
			int sortby)
	{
		// Adds an integer sortby code to the paged request; its meaning is decided by the server
		// and is sent as given.
		Message request = createRequest("createCollectionModelSortedSubset");
		MessageBody body = request.getBody();
		body.setInt("collectionNum", collectionNum);
		body.setInt("start", start);
		body.setInt("limit", limit);
		body.setBoolean("isCproSite", isCproSite);
		body.setInt("sortby", sortby);

		if (format != null)
		{
			m_browseMarshaller.marshalBrowseFormat(request.getBody(), "format", format);
		}
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCollectionModel(response.getBody(), "model");
	}


	@Override
	public CollectionModel createCollectionModelForMemberSortedSubset(CollectionKey collection, MemberKey member, int start, int limit,
			BrowseEntryFormat format, boolean isCproSite, int sortby)
	{
		// The fullest collection request: optional collection, member and format, plus paging,
		// isCproSite and sortby, all read back into one CollectionModel.
		Message request = createRequest("createCollectionModelForMemberSortedSubset");
		MessageBody body = request.getBody();
		if (collection != null)
		{
			body.setInt("collectionNum", collection.getRecordNumber());
		}
		if (member != null)
		{
			body.setInt("memberNum", member.getRecordNumber());
		}
		if (format != null)
		{
			m_browseMarshaller.marshalBrowseFormat(request.getBody(), "format", format);
		}
		body.setInt("start", start);
		body.setInt("limit", limit);
		body.setBoolean("isCproSite", isCproSite);
		body.setInt("sortby", sortby);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCollectionModel(response.getBody(), "model");
	}


	@Override
	public int getCollectionModelSize(CollectionKey collection, boolean isCproSite)
	{
		// Returns the size as a plain int decoded from the "size" field; a null collection omits
		// collectionNum.
		Message request = createRequest("getCollectionModelSize");
		MessageBody body = request.getBody();
		if (collection != null)
		{
			body.setInt("collectionNum", collection.getRecordNumber());
		}
		body.setBoolean("isCproSite", isCproSite);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCollectionModelSize(response.getBody(), "size");
	}


	@Override
	public int getCollectionModelSizeForMember(CollectionKey collection, MemberKey member, boolean isCproSite)
	{
		// Member-scoped variant of getCollectionModelSize, with memberNum added only for a
		// non-null member.
		Message request = createRequest("getCollectionModelSizeForMember");
		MessageBody body = request.getBody();
		if (collection != null)
		{
			body.setInt("collectionNum", collection.getRecordNumber());
		}
		if (member != null)
		{
			body.setInt("memberNum", member.getRecordNumber());
		}
		body.setBoolean("isCproSite", isCproSite);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCollectionModelSize(response.getBody(), "size");
	}


	@Override
	public DigitalItemModel createItemModel(int itemNum, boolean isCproSite)
	{
		// Fetches an item by raw record number; the reply is read from "model" like the other
		// model requests.
		Message request = createRequest("createItemModel");
		request.getBody().setInt("itemNum", itemNum);
		request.getBody().setBoolean("isCproSite", isCproSite);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalDigitalItemModel(response.getBody(), "model");
	}


	@Override
	public DigitalItemModel createItemModelForMember(DigitalItemKey item, MemberKey member, boolean isCproSite)
	{
		// Item and member keys are both optional; isCproSite is always sent.
		Message request = createRequest("createItemModelForMember");
		MessageBody body = request.getBody();
		if (item != null)
		{
			body.setInt("itemNum", item.getRecordNumber());
		}
		if (member != null)
		{
			body.setInt("memberNum", member.getRecordNumber());
		}
		body.setBoolean("isCproSite", isCproSite);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalDigitalItemModel(response.getBody(), "model");
	}


	@Override
	public DigitalItemModel createSortedItemModel(int itemNum, boolean isCproSite, int sortby)
	{
		// Adds a sortby code to the plain item lookup.
		Message request = createRequest("createSortedItemModel");
		request.getBody().setInt("itemNum", itemNum);
		request.getBody().setBoolean("isCproSite", isCproSite);
		request.getBody().setInt("sortby", sortby);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalDigitalItemModel(response.getBody(), "model");
	}


	@Override
	public DigitalItemModel createSortedItemModelForMember(DigitalItemKey item, MemberKey member, boolean isCproSite, int sortby)
	{
		// Member-scoped, sorted item lookup; optional keys are skipped when null, while isCproSite
		// and sortby are always set.
		Message request = createRequest("createSortedItemModelForMember");
		MessageBody body = request.getBody();
		if (item != null)
		{
			body.setInt("itemNum", item.getRecordNumber());
		}
		if (member != null)
		{
			body.setInt("memberNum", member.getRecordNumber());
		}
		body.setBoolean("isCproSite", isCproSite);
		request.getBody().setInt("sortby", sortby);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalDigitalItemModel(response.getBody(), "model");
	}



	@Override
	public Collection<DigitalItemKey> findDigitalItemsByPosition(CollectionKey collection, MemberKey member, int start, int limit, BrowseEntryFormat format,
			boolean isCproSite, int sortby)
	{
		// The decoded keys are copied into a new ArrayList, so the caller gets a list it can
		// change without touching the collection returned by the marshaller.
		List<DigitalItemKey> dikList = new ArrayList<DigitalItemKey>();
		Message request = createRequest("findDigitalItemsByPosition");
		MessageBody body = request.getBody();
		if (collection != null)
		{
			body.setInt("collectionNum", collection.getRecordNumber());
		}
		if (member != null)
		{
			body.setInt("memberNum", member.getRecordNumber());
		}
		if (format != null)
		{
			m_browseMarshaller.marshalBrowseFormat(request.getBody(), "format", format);
		}
		body.setInt("start", start);
		body.setInt("limit", limit);
		body.setBoolean("isCproSite", isCproSite);
		body.setInt("sortby", sortby);
		Message response = sendRequest(request);
		// The key list is read from the "digitalItemKeyColl" field of the response body.
		dikList.addAll(m_marshaller.unmarshalDigitalItemKeyCollection(response.getBody(), "digitalItemKeyColl"));
		return dikList;
	}


	@Override
	public DigitalItemBlob findBlobById(String blobId)
	{
		// The blob id goes out as a string under "id" and the result is read from "blob".
		Message request = createRequest("findBlobById");
		request.getBody().setString("id", blobId);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalBlob(response.getBody(), "blob");
	}


	@Override
	public DigitalItemBlob findMediumBlobById(String blobId)
	{
		// Same request shape as findBlobById under a different operation name, decoded with the
		// same blob reader.
		Message request = createRequest("findMediumBlobById");
		request.getBody().setString("id", blobId);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalBlob(response.getBody(), "blob");
	}


	@Override
	public DigitalItemBlob findBlobByIdForMember(String blobId, MemberKey member, boolean isCproSite, boolean bCheckPassword)
	{
		// Adds an optional member plus the isCproSite and checkPassword flags to the id lookup.
		Message request = createRequest("findBlobByIdForMember");
		request.getBody().setString("id", blobId);
		if (member != null)
		{
			request.getBody().setInt("memberNum", member.getRecordNumber());
		}
		request.getBody().setBoolean("isCproSite", isCproSite);
		request.getBody().setBoolean("checkPassword", bCheckPassword);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalBlob(response.getBody(), "blob");
	}


	@Override
	public Collection<DigitalItemBlob> findBlobsForItem(DigitalItemKey itemKey)
	{
		// A null key returns an immutable empty list without contacting the server.
		if (itemKey == null)
		{
			return Collections.<DigitalItemBlob> emptyList();
		}
		Message request = createRequest("findBlobsForItem");
		request.getBody().setInt("itemNum", itemKey.getRecordNumber());
		Message response = sendRequest(request);
		return m_marshaller.unmarshalBlobCollection(response.getBody(), "blobs");
	}


	@Override
	public RepositoryTrail findRepositoryTrail(CommunityKey commKey, CollectionKey collKey, DigitalItemKey itemKey)
	{
		// Any mix of the three keys may be supplied; each missing one is simply left out of the
		// body.
		Message request = createRequest("findRepositoryTrail");
		if (commKey != null)
		{
			request.getBody().setInt("communityNum", commKey.getRecordNumber());
		}
		if (collKey != null)
		{
			request.getBody().setInt("collectionNum", collKey.getRecordNumber());
		}
		if (itemKey != null)
		{
			request.getBody().setInt("itemNum", itemKey.getRecordNumber());
		}
		Message response = sendRequest(request);
		return m_marshaller.unmarshalRepositoryTrail(response.getBody(), "trail");
	}


	@Override
	public List<BrowseEntry> loadBrowseEntries(List<RecordId> recIds, BrowseEntryFormat format)
	{
		// Record ids go under "id" through the record marshaller and the optional format under
		// "format"; entries are decoded from "entry" by the browse marshaller.
		Message request = createRequest("loadBrowseEntries");
		if (recIds != null)
		{
			m_recordMarshaller.marshalRecordIds(request.getBody(), "id", recIds);
		}
		if (format != null)
		{
			m_browseMarshaller.marshalBrowseFormat(request.getBody(), "format", format);
		}
		MessageBody response = sendRequest(request).getBody();
		return m_browseMarshaller.unmarshalBrowseEntries(response, "entry");
	}


	@Override
	public Collection<RecordId> findDescendants(RecordId ancestorId)
	{
		Message request = createRequest("findDescendants");
		// The ancestor id is encoded without a null check of its own, so null handling rests with
		// the record marshaller.
		m_recordMarshaller.marshalRecordId(request.getBody(), "ancestor", ancestorId);
		MessageBody response = sendRequest(request).getBody();
		// Descendant ids come back under "descendants" as RecordId values.
		return m_recordMarshaller.unmarshalRecordIds(response, "descendants");
	}


	@Override
	public Collection<RecordId> findDigItemDescendants(RecordId ancestorId, MemberKey mbr)
	{
		// Optional member scoping is written before the ancestor id; the result is read from
		// "digItemDescendants" rather than "descendants".
		Message request = createRequest("findDigItemDescendants");
		if (mbr != null)
		{
			request.getBody().setInt("memberNum", mbr.getRecordNumber());
		}
		m_recordMarshaller.marshalRecordId(request.getBody(), "ancestor", ancestorId);
		MessageBody response = sendRequest(request).getBody();
		return m_recordMarshaller.unmarshalRecordIds(response, "digItemDescendants");
	}


	@Override
	public PublicMemberModel createPublicMemberModel(MemberKey member)
	{
		// A null member returns null at once with no request sent.
		if (member == null)
		{
			return null;
		}
		Message request = createRequest("createPublicMemberModel");
		// The member number travels under "recordNumber", unlike the "memberNum" field used
		// elsewhere in this class.
		request.getBody().setInt("recordNumber", member.getRecordNumber());
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalPublicMemberModel(response, "model");
	}


	@Override
	public Collection<CollectionKey> findAllPublicCollection()
	{
		// Takes no parameters and decodes the key set from "collections".
		Message request = createRequest("findAllPublicCollection");
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalPublicCollections(response, "collections");
	}


	@Override
	public String findBlobIDForItem(DigitalItemKey itemKey)
	{
		// itemKey is dereferenced directly, so it must be non-null here; null throws
		// NullPointerException before any request is built.
		Message request = createRequest("findBlobIDForItem");
		request.getBody().setInt("itemNum", itemKey.getRecordNumber());
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalFindBlobIDForItem(response, "blobid");
	}


	@Override
	public String findRecordTitle(int recordID, char recordtype)
	{
		Message request = createRequest("findRecordTitle");
		// The record id is sent under "itemNum" and the char type as a one-character string, e.g.
		// 'c' becomes "c".
		request.getBody().setInt("itemNum", recordID);
		request.getBody().setString("recordtype", String.valueOf(recordtype));
		MessageBody response = sendRequest(request).getBody();
		// The title is read from "recordtitle" through the same string reader used for blob ids.
		return m_marshaller.unmarshalFindBlobIDForItem(response, "recordtitle");
	}


	@Override
	public Collection<SlideShowKey> findSlideShows()
	{
		// Lists every slide show key with no paging, decoded from "slideshow".
		Message request = createRequest("findSlideShows");
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalSlideShowCollection(response, "slideshow");
	}


	@Override
	public SlideShowKey findSlideShow(long id)
	{
		Long ld = 12L;
		SlideShowKey key = new SlideShowKey(ld, "this");
		return key;
	}


	@Override
	public Collection<DetailedSlideShowKey> findAllSlideShowDetails()
	{
		Collection<DetailedSlideShowKey> slideShowKeys = new ArrayList<DetailedSlideShowKey>();
		return slideShowKeys;
	}


	@Override
	public Collection<DetailedSlideShowKey> findSlideShowsSubSet(int start, int limit)
	{
		// First of four overloads, each mapped to its own operation name; this one sends only
		// start and limit.
		Message request = createRequest("findSlideShowsSubSet");
		request.getBody().setInt("start", start);
		request.getBody().setInt("limit", limit);
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalDetailedSlideShowCollection(response, "slideshow");
	}


	@Override
	public Collection<DetailedSlideShowKey> findSlideShowsSubSet(int start, int limit, MemberKey member, boolean isCproSite)
	{
		// Uses operation "findSlideShowsSubSet2" and adds an optional member and the isCproSite
		// flag.
		Message request = createRequest("findSlideShowsSubSet2");
		request.getBody().setInt("start", start);
		request.getBody().setInt("limit", limit);
		if (member != null)
		{
			request.getBody().setInt("memberNum", member.getRecordNumber());
		}
		request.getBody().setBoolean("isCproSite", isCproSite);
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalDetailedSlideShowCollection(response, "slideshow");
	}


	@Override
	public Collection<DetailedSlideShowKey> findSlideShowsSubSet(int start, int limit, MemberKey member, boolean isCproSite,
			boolean mayAccessRestrictedCollections)
	{
		// Uses operation "findSlideShowsSubSet3" and adds the mayAccessRestrictedCollections flag.
		Message request = createRequest("findSlideShowsSubSet3");
		request.getBody().setInt("start", start);
		request.getBody().setInt("limit", limit);
		if (member != null)
		{
			request.getBody().setInt("memberNum", member.getRecordNumber());
		}
		request.getBody().setBoolean("isCproSite", isCproSite);
		request.getBody().setBoolean("mayAccessRestrictedCollections", mayAccessRestrictedCollections);
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalDetailedSlideShowCollection(response, "slideshow");
	}


	@Override
	public Collection<DetailedSlideShowKey> findSlideShowsSubSet(int start, int limit, MemberKey member, boolean isCproSite,
			boolean mayAccessRestrictedCollections, boolean blobDetails)
	{
		// Uses operation "findSlideShowsSubSet4" and adds the blobDetails flag; all four overloads
		// share the same "slideshow" decoder.
		Message request = createRequest("findSlideShowsSubSet4");
		request.getBody().setInt("start", start);
		request.getBody().setInt("limit", limit);
		if (member != null)
		{
			request.getBody().setInt("memberNum", member.getRecordNumber());
		}
		request.getBody().setBoolean("isCproSite", isCproSite);
		request.getBody().setBoolean("mayAccessRestrictedCollections", mayAccessRestrictedCollections);
		request.getBody().setBoolean("blobDetails", blobDetails);
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshalDetailedSlideShowCollection(response, "slideshow");
	}



	@Override
	public DetailedSlideShowKey findSlideShowDetails(long id)
	{
		DetailedSlideShowKey key = new DetailedSlideShowKey(5L, "thiss");
		return key;
	}


	@Override
	public boolean addSlideShow(String name, String desc)
	{
		// Boolean-result variant; addSlideShow2 sends the same fields but reads "result" as an
		// int.
		Message request = createRequest("addSlideShow");
		request.getBody().setString("name", name);
		request.getBody().setString("desc", desc);
		MessageBody response = sendRequest(request).getBody();
		return response.getBoolean("result", false);
	}


	@Override
	public int addSlideShow2(String name, String desc)
	{
		// Int-result variant of addSlideShow, read from the "result" field.
		Message request = createRequest("addSlideShow2");
		request.getBody().setString("name", name);
		request.getBody().setString("desc", desc);
		MessageBody response = sendRequest(request).getBody();
		return response.getInt("result", 0);
	}


	@Override
	public boolean deleteSlideShow(long id)
	{
		Message request = createRequest("deleteSlideShow");
		// The id is written as a long, matching the long parameter, so no narrowing occurs.
		request.getBody().setLong("id", id);
		MessageBody response = sendRequest(request).getBody();
		return response.getBoolean("result", false);
	}


	@Override
	public int deleteSlideShow2(long id)
	{
		// Int-result form of deleteSlideShow.
		Message request = createRequest("deleteSlideShow2");
		request.getBody().setLong("id", id);
		MessageBody response = sendRequest(request).getBody();
		return response.getInt("result", 0);
	}


	@Override
	public boolean updateSlideShow(long id, String name, String desc)
	{
		// Sends id, name and desc together; the outcome is read from "result" as a boolean.
		Message request = createRequest("updateSlideShow");
		request.getBody().setLong("id", id);
		request.getBody().setString("name", name);
		request.getBody().setString("desc", desc);
		MessageBody response = sendRequest(request).getBody();
		return response.getBoolean("result", false);
	}


	@Override
	public int updateSlideShow2(long id, String name, String desc)
	{
		// Int-result form of updateSlideShow with the same three fields.
		Message request = createRequest("updateSlideShow2");
		request.getBody().setLong("id", id);
		request.getBody().setString("name", name);
		request.getBody().setString("desc", desc);
		MessageBody response = sendRequest(request).getBody();
		return response.getInt("result", 0);
	}


	@Override
	public boolean addCollectionToSlideShow(long slideshow_id, int collectionNum)
	{
		return true;
	}


	@Override
	public int addCollectionToSlideShow2(long slideshow_id, int collectionNum)
	{
		return 0;
	}


	@Override
	public int addCollectionToSlideShow3(long slideshow_id, int collectionNum, boolean isCproSite)
	{
		// The collection number goes out under "collNum", not the "collectionNum" key used by the
		// model requests.
		Message request = createRequest("addCollectionToSlideShow3");
		request.getBody().setLong("slideshow_id", slideshow_id);
		request.getBody().setInt("collNum", collectionNum);
		request.getBody().setBoolean("isCproSite", isCproSite);
		MessageBody response = sendRequest(request).getBody();
		return response.getInt("result", 0);
	}


	@Override
	public boolean addDigitalItemToSlideShow(long slideshow_id, int itemNum)
	{
		return true;
	}


	@Override
	public int addDigitalItemToSlideShow2(long slideshow_id, int itemNum)
	{
		// The slide show id is sent as a long and the item number as an int, and the int outcome
		// is read from "result".
		Message request = createRequest("addDigitalItemToSlideShow2");
		request.getBody().setLong("slideshow_id", slideshow_id);
		request.getBody().setInt("itemNum", itemNum);
		MessageBody response = sendRequest(request).getBody();
		return response.getInt("result", 0);
	}


	@Override
	public boolean addBlobsToSlideShow(long slideshow_id, List<String> blobIds)
	{
		return true;
	}


	@Override
	public int addBlobsToSlideShow2(long slideshow_id, List<String> blobIds)
	{
		// The whole id list is written as one multi-valued field "blob_ids".
		Message request = createRequest("addBlobsToSlideShow2");
		request.getBody().setLong("slideshow_id", slideshow_id);
		request.getBody().setStrings("blob_ids", blobIds);
		MessageBody response = sendRequest(request).getBody();
		return response.getInt("result", 0);
	}


	@Override
	public SlideShowModel createEditSlideShowModel(long slideShowID, MemberKey member, boolean isCproSite)
	{
		// Member is optional; the edit model is decoded from "model".
		Message request = createRequest("createEditSlideShowModel");
		request.getBody().setLong("slideshow_id", slideShowID);
		if (member != null)
		{
			request.getBody().setInt("memberNum", member.getRecordNumber());
		}
		request.getBody().setBoolean("isCproSite", isCproSite);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalEditSlideShowModel(response.getBody(), "model");
	}


	@Override
	public SlideShowModel createDisplaySlideShowModel(long slideShowID, boolean whiteIP)
	{
		// The whiteIP argument is sent as "isWhiteIP", and the reply is decoded with the same
		// model reader as the edit view.
		Message request = createRequest("createDisplaySlideShowModel");
		request.getBody().setLong("slideshow_id", slideShowID);
		request.getBody().setBoolean("isWhiteIP", whiteIP);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalEditSlideShowModel(response.getBody(), "model");
	}


	@Override
	public boolean deleteBlobsFromSlideShow(long ssdbID)
	{
		// Takes a single ssdb_id and reports the outcome as a boolean.
		Message request = createRequest("deleteBlobsFromSlideShow");
		request.getBody().setLong("ssdb_id", ssdbID);
		MessageBody response = sendRequest(request).getBody();
		return response.getBoolean("result", false);
	}


	@Override
	public boolean updateBlobInSlideShow(long ssdbID, int order)
	{
		// Sends the ssdb_id with a new order value.
		Message request = createRequest("updateBlobInSlideShow");
		request.getBody().setLong("ssdb_id", ssdbID);
		request.getBody().setInt("order", order);
		MessageBody response = sendRequest(request).getBody();
		return response.getBoolean("result", false);
	}


	@Override
	public boolean updateSlideShowNBlobs(SlideShowModel model)
	{
		// The whole model is encoded into the request under "model" by the Symposia marshaller, so
		// its field layout is defined there.
		Message request = createRequest("updateSlideShowNBlobs");
		m_marshaller.marshalEditSlideShowModel(request.getBody(), "model", model);
		MessageBody response = sendRequest(request).getBody();
		return response.getBoolean("result", false);
	}


	@Override
	public int updateSlideShowNBlobs2(SlideShowModel model)
	{
		Message request = createRequest("updateSlideShowNBlobs");
		m_marshaller.marshalEditSlideShowModel(request.getBody(), "model", model);
		MessageBody response = sendRequest(request).getBody();
		return response.getInt("result", 0);
	}


	@Override
	public int findNumberOfSlideShow()
	{
		// The count is read from "result" as an int.
		Message request = createRequest("findNumberOfSlideShow");
		MessageBody response = sendRequest(request).getBody();
		return response.getInt("result", 0);
	}


	@Override
	public List<WhitelistIp> getAllWhitelistIps()
	{
		// The list is decoded from the "whitelist_ip" field.
		Message request = createRequest("getAllWhitelistIps");
		MessageBody response = sendRequest(request).getBody();
		return m_marshaller.unmarshallWhitelistIpList(response, "whitelist_ip");
	}


	@Override
	public boolean updateWhitelistIps(List<WhitelistIp> orig, List<WhitelistIp> modified)
	{
		return true;
	}


	@Override
	public boolean saveAddressIps(List<WhitelistIp> ips)
	{
		Message request = createRequest("saveAddressIps");
		// The list is encoded under "ipaddresses", a different field name from the "whitelist_ip"
		// read by getAllWhitelistIps.
		m_marshaller.marshallWhitelistIpList(request.getBody(), "ipaddresses", ips);
		MessageBody response = sendRequest(request).getBody();
		return response.getBoolean("result", false);
	}


	@Override
	public Collection<BlobStatisticsKey> getBlobStatistics()
	{
		Message request = createRequest("getBlobStatistics");
		MessageBody response = sendRequest(request).getBody();
		// The decoder returns a List, which is handed back unchanged under the wider Collection
		// type.
		List<BlobStatisticsKey> blobStatsList = m_marshaller.unmarshallBlobStatistics(response, "blobStats");
		return blobStatsList;
	}


	@Override
	protected ServiceType getServiceType()
	{
		// Tells ClientSupport that this client belongs to the SYMPOSIA service.
		return ServiceType.SYMPOSIA;
	}


	@Override
	public List<SitemapData> fetchSitemapList(int limit, int offset, SitemapType sitemapType) {

	    // Each enum case has its own operation name and decoder, but all three read the "sitemap"
	    // field; a null sitemapType throws NullPointerException at the switch.
	    switch (sitemapType) {
	        case DATA:
		        // request, response and sitemapRecords are declared in this first case and only
		        // reassigned in the later ones, which compiles because the whole switch is one
		        // scope; moving or bracing this case would break the later ones.
		        Message request = prepareSitemapRequest("fetchSitemapDataList", limit, offset);
		        MessageBody response = sendRequest(request).getBody();
		        List<SitemapData> sitemapRecords = m_marshaller.unmarshallSitemapRecords(response, "sitemap");
		        return sitemapRecords;

	        case IMAGE:
		        request = prepareSitemapRequest("fetchSitemapImageList", limit, offset);
		        response = sendRequest(request).getBody();
		        sitemapRecords = m_marshaller.unmarshallSitemapImages(response, "sitemap");
		        return sitemapRecords;

	        case VIDEO:
		        request = prepareSitemapRequest("fetchSitemapVideoList", limit, offset);
		        response = sendRequest(request).getBody();
		        sitemapRecords = m_marshaller.unmarshallSitemapVideos(response, "sitemap");
		        return sitemapRecords;

	        default:
	            // Any other type yields a new empty list instead of an error, unlike
	            // fetchSitemapCount.
	            return new ArrayList<>();
        }
	}


	@Override
	public Integer fetchSitemapCount(SitemapType sitemapType) {
        // Each known type maps to its own count operation; any other value raises
        // IllegalArgumentException.
        switch (sitemapType) {
            case DATA: return getCount("fetchSitemapDataCount");
            case IMAGE: return getCount("fetchSitemapImageCount");
            case VIDEO: return getCount("fetchSitemapVideoCount");
            default: throw new IllegalArgumentException("SitemapType not found");
        }
	}


    /**
     * Builds a paged sitemap request, writing limit and offset through the marshaller's
     * marshallInt rather than body.setInt; e.g. limit 500 and offset 1000 add two int fields with
     * those values.
     */
    private Message prepareSitemapRequest(String name, int limit, int offset) {
        Message request = createRequest(name);
        m_marshaller.marshallInt(request.getBody(), "limit", limit);
        m_marshaller.marshallInt(request.getBody(), "offset", offset);
        return request;
    }


    /**
     * Sends a parameterless request named by requestName and decodes the Integer from the "count"
     * field of the reply.
     */
    private Integer getCount(String requestName) {
        Message request = createRequest(requestName);
        MessageBody response = sendRequest(request).getBody();
        return m_marshaller.unmarshallInt(response, "count");
    }
}
