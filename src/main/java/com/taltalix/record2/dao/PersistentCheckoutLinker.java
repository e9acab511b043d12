/*
 * Keeps the persisted checkout and request links between patrons and items in step with a desired
 * state supplied from either the item side or the patron side. Item-side entry points look up the
 * item's existing checkout or requests and pass each pairing through saveCheckout or saveRequest,
 * which update an equal existing link in place, replace a differing one, or delete it when no
 * patron is given. Patron-side entry points act only on virtual items, match existing links by
 * item through invert, and hand the unmatched links to saveLinkPositions, which deletes those on
 * virtual items and repositions the rest. Creating or deleting a checkout on an available,
 * unsuppressed item triggers a bib availability update through BibAnalyzer. The three DAOs are
 * injected through setters and must be set before any linker method runs.
 */
package com.taltalix.record2.dao;

import com.google.common.base.Objects;
import com.taltalix.record2.Checkout;
import com.taltalix.record2.CheckoutLinker;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.PatronItemLink;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordLink;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.Request;
import com.taltalix.util.Lists;
import com.taltalix.util.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class PersistentCheckoutLinker implements CheckoutLinker
{
	/**
	 * Collaborators injected by the setters below; the linker holds no other state between calls.
	 */
	private RecordLinkDao linkDao;
	private ItemAvailability itemAvailability;
	private CheckoutDao checkoutDao;
	
	protected static Logger logger = Logger.getLogger(PersistentCheckoutLinker.class);

	public void setRecordLinkDao(RecordLinkDao dao)
	{
		linkDao = dao;
	}

	public void setItemAvailability(ItemAvailability ia)
	{
		itemAvailability = ia;
	}
	
	public void setCheckoutDao(CheckoutDao dao)
	{
		checkoutDao = dao;
	}

	@Override
	public void setCheckoutFromItemAuthority(PatronRecord patron, ItemRecord item)
	{
		// The item's current checkout, if any, is passed along so saveCheckout can reuse, replace
		// or delete it.
		CheckoutImpl existingCheckout = linkDao.findCheckoutForItem(item);
		saveCheckout(patron, item, null, existingCheckout);
	}
	
	/**
	 * Decides among four outcomes: delete the existing checkout when patron or item is null,
	 * update it in place when it equals the new one, replace it when it differs, or create a fresh
	 * one, possibly converting a pending request.
	 */
	private CheckoutImpl saveCheckout(PatronRecord patron, ItemRecord item, Integer itemsPosition,
			CheckoutImpl checkout)
	{
		// Allow for nuke operation
		if (patron == null || item == null) 
		{
			// With nothing to delete this branch just returns null; after a delete the bib is
			// marked available if the item's status is available and it is not suppressed.
			if (checkout != null)
			{
				boolean wasItemAvailable = false;
				linkDao.deleteLink(checkout);
				boolean isItemAvailable = itemAvailability.isStatusAvailable(item) && (item != null) && !item.isSuppressed();
				if (isItemAvailable)
				{
					BibAnalyzer.setBibIsAvailable(item);
				}
			}
				
			return null;	
		}
		
		CheckoutImpl newCheckout = new CheckoutImpl(patron, (ItemRecordImpl) item);
		if (itemsPosition != null)
			newCheckout.setPositionInParent(itemsPosition);
		
		// Equality is decided by CheckoutImpl.equals; on a match the existing persisted object
		// keeps its identity and only its fields are refreshed, including the position.
		if (newCheckout.equals(checkout))
		{
			checkout.update(patron, (ItemRecordImpl) item, itemsPosition);
			linkDao.persistLink(checkout);
			linkDao.flush();
			return checkout;
		}
		
		// An existing checkout means the item was already out, so wasItemAvailable below is forced
		// to false and no bib availability change follows.
		boolean wasCheckedOut = (checkout != null);
		if (checkout != null)
		{
			// copy carries the old link's values into the new one, then update applies the current
			// patron and item on top of them.
			newCheckout.copy(checkout);
			newCheckout.update(patron, (ItemRecordImpl) item, null);
			if (onlyDueDateDiffers(checkout, newCheckout))
			{	// Only the due date changed; copy old virtual patron info over
				VirtualPatronInfoImpl src = checkout.getVirtualPatronInfo();
				newCheckout.getVirtualPatronInfo().copyFrom(src);
			}

			logger.debug("Removing old checkout " + checkout);
			linkDao.deleteLink(checkout);
			// When the replacement is for the same item, flushing here makes the delete reach the
			// store before the new link for that item is persisted.
			if (checkout.getItem().equals(newCheckout.getItem()))
			{
				linkDao.flush();	// Same item again: flush the delete first
			}
		}
		else if (patron.getRecordId().isVirtual() || item.getRecordId().isVirtual())
		{ // Preserve Virtual Patron info which may be assigned to a pending (unconverted) request
			RequestImpl request = (RequestImpl)checkoutDao.findRequest(patron, item);
			if (request != null)
			{
				VirtualPatronInfoImpl src = request.getVirtualPatronInfo();
				newCheckout.getVirtualPatronInfo().copyFrom(src);
				linkDao.deleteLink(request);
			}
		}

		logger.debug("Adding new checkout " + newCheckout);
		// Example: no previous checkout, item status available and not suppressed, so this is true
		// and, after the flush, the bib's availability is recalculated now that the item is out.
		boolean wasItemAvailable = wasCheckedOut? false : (itemAvailability.isStatusAvailable(item) && !item.isSuppressed());
		linkDao.persistLink(newCheckout);

		linkDao.flush();
		if (wasItemAvailable) // Item now checked out
			BibAnalyzer.setBibAvailability(item);

		return newCheckout;
	}
	
	/**
	 * True when patron and item match but due dates differ; Objects.equal treats two null dates as
	 * equal, so null to null is not a change.
	 */
	private boolean onlyDueDateDiffers(Checkout previous, Checkout current)
	{
		return current.getPatron().equals(previous.getPatron()) &&
				current.getItem().equals(previous.getItem()) &&
				!Objects.equal(previous.getDueDate(), current.getDueDate());
	}

	@Override
	public CheckoutImpl setCheckout(PatronRecord patron, ItemRecord item)
	{
		return saveCheckout(patron, item, null, null);
	}

	@Override
	public RequestImpl setRequest(PatronRecord patron, ItemRecord item)
	{
		// Exactly one side must be virtual; two virtual or two real records fail the assertion.
		boolean oneVirtual = patron.getRecordId().isVirtual() ^ item.getRecordId().isVirtual();
		Assert.isTrue(oneVirtual);

		// Stale requests are kept here (deleteStales false); the single patron gets position 0 and
		// the request built for it is returned, or null if the list is empty.
		List<RequestImpl> newRequests = callSaveRequests(Lists.newArrayList(patron), item, false);
		return newRequests.isEmpty()? null : newRequests.get(0);
	}
	
	@Override
	public void setRequestsFromItemAuthority(Collection<PatronRecord> patrons, ItemRecord item)
	{
		// When the item is virtual, only update the patrons' positions in the existing requests
		if (item.getRecordId().isVirtual())
		{
			// Position is the patron's index in the collection, so the first patron gets 0.
			Map<RecordId,Integer> posMap = buildPositionMap(patrons);
			List<Request> requests = checkoutDao.findRequestsForItem(item);
			for (Request request : requests)
			{
				RecordId patronId = request.getParent().getRecordId();
				Integer patronsPos = posMap.get(patronId);

				// Requests whose patron is not in the collection keep their current position.
				if (patronsPos != null)
				{
					((RequestImpl)request).setPositionInChild(patronsPos);
				}
			}
		}
		else
			callSaveRequests(patrons, item, true);
	}
	
	/**
	 * Example: patrons [A, B] with existing requests for B and C gives A a new request at position
	 * 0, reuses B's at position 1, and leaves C in the map as stale, deleted only when
	 * deleteStales is true.
	 */
	private List<RequestImpl> callSaveRequests(Collection<PatronRecord> patrons, ItemRecord item, boolean deleteStales)
	{
		List<Request> requests = checkoutDao.findRequestsForItem(item);
		List<RequestImpl> newRequests = Lists.newArrayList();
		// Keyed by patron; remove below lets each existing request be matched at most once, so
		// whatever remains afterwards belongs to patrons no longer listed.
		Map<PatronRecord, RequestImpl> requestMap = Maps.newLinkedHashMap();
		for (Request r : requests)
			requestMap.put(r.getParent(), (RequestImpl) r);
		int index = 0;
		if (patrons != null)
		{
			for (PatronRecord patron : patrons)
			{
				RequestImpl request = requestMap.remove(patron);
				RequestImpl newRequest = saveRequest(patron, item, index++, null, request);
				newRequests.add(newRequest);
			}
		}

		if (deleteStales)
			for (RequestImpl staleRequest : requestMap.values())
			{
				saveRequest(null, item, null, null, staleRequest);
			}
		
		linkDao.flush();
		return newRequests;
	}

	private RequestImpl saveRequest(PatronRecord patron, ItemRecord item, Integer patronsPos,
			Integer itemsPos, RequestImpl request)
	{
		// A null patron means delete: the existing request, if any, is removed and null returned.
		if (patron == null)
		{
			if (request != null)
				linkDao.deleteLink(request);
			return null;
		}
			
		RequestImpl newRequest = new RequestImpl(patron, item);
		if (itemsPos != null)
			newRequest.setPositionInParent(itemsPos);
		if (patronsPos != null)
			newRequest.setPositionInChild(patronsPos);

		if (newRequest.equals(request))
		{
			request.update(patron, item, patronsPos, itemsPos);
			linkDao.persistLink(request);
		}
		
		// If the existing request has the same child as the new one, the existing object is kept
		// with the new ptype and persisted instead of the new object.
		if (request != null && request.getChild().equals(newRequest.getChild()))
		{	// Update ptype
			request.setPtype(newRequest.getPtype());
			newRequest = request;
		}
		logger.debug("Adding new request " + newRequest);
		linkDao.persistLink(newRequest);

		return newRequest;
	}
	
	/**
	 * Positions are looked up by the item id from getRecordId; links whose item is absent from the
	 * map are left untouched, and with deleteVirtualItems set, links to virtual items are deleted
	 * instead.
	 */
	private void saveLinkPositions(Collection<? extends PatronItemLink> links, Map<RecordId,Integer> positions,
				boolean deleteVirtualItems)
	{
		for (OrderedChildLink<PatronRecord, ItemRecord> link : links)
		{
			ItemRecord item = link.getChild();
			RecordId itemId = getRecordId(item);

			if (deleteVirtualItems && itemId.isVirtual())
			{
				linkDao.deleteLink(link);
				continue;
			}
			
			Integer position = positions.get(itemId);
			if (position != null)
			{ // Update position of this link in parent Patron
				link.setPositionInParent(position);
				linkDao.persistLink(link);
			}
		}
	}
	
	private RecordId getRecordId(ItemRecord item)
	{	// Translate Virtual Item to Real Item
		// A database id that is present and not a virtual hash is turned into a record id through
		// RecordKey; otherwise the item's own record id is used.
		Long itemDbId = item.getId();
		RecordId itemId = null;
		if (itemDbId != null && !RecordKey.isVirtualHash(itemDbId))
			itemId = new RecordKey(itemDbId).asId();
		else
			itemId = item.getRecordId();
		
		return itemId;
	}

	/**
	 * Assigns 0-based positions in iteration order; for a repeated id the last index wins.
	 */
	private Map<RecordId,Integer> buildPositionMap(Collection<? extends Record> records)
	{
		Map<RecordId,Integer> positions = Maps.newHashMap(records.size());
		int index = 0;
		for (Record record : records)
			positions.put(record.getRecordId(), index++);
		return positions;
	}
	
	@Override
	public void setCheckoutsFromPatronAuthority(PatronRecord patron, Collection<ItemRecord> items,
			Map<RecordId, Integer> positions)
	{
		// Without explicit positions the order of items defines them.
		if (positions == null)
			positions = buildPositionMap(items);

		// Get the Patron's existing Checkouts (so we know what to delete or update)
		List<Checkout> existingCheckouts = checkoutDao.findCheckoutsForPatron(patron);
		// Checkouts left in this map after the loop are the ones the patron no longer lists, or
		// those on real items, which the loop skips.
		Map<ItemRecord, Checkout> checkouts = invert(existingCheckouts);
		
		for (ItemRecord item : items)
		{
			// Real items are skipped, so their checkouts stay in the map and are only repositioned
			// below, while leftover virtual-item checkouts are deleted.
			if (!item.getRecordId().isVirtual())
				continue;	// Never checkout a primary record in this edit case
				
			CheckoutImpl checkout = (CheckoutImpl) checkouts.remove(item);
			Integer itemsPosition = positions.get(item.getRecordId());
			saveCheckout(patron, item, itemsPosition, checkout);
		}
		
		// Patron relinquished virt checkouts or real checkouts
		saveLinkPositions(checkouts.values(), positions, true);
	}

	@Override
	public List<PatronItemLink> setPositionsForPatron(PatronRecord patron,
			Map<RecordId, Integer> positions)
	{
		// An empty map returns a new empty list without loading any links.
		if (positions.isEmpty())
			return Lists.newArrayList();
		
		// Get the Patron's existing Checkouts (so we know what to delete or update)
		List<Checkout> existingCheckouts = checkoutDao.findCheckoutsForPatron(patron);
		List<Request> existingRequests = checkoutDao.findRequestsForPatron(patron);
		
		saveLinkPositions(existingCheckouts, positions, false);
		saveLinkPositions(existingRequests, positions, false);
		
		// The returned list is the loaded checkout list itself, viewed through a raw cast, with
		// the requests appended; every link in it already carries any updated position.
		List<PatronItemLink> links = (List<PatronItemLink>)(List)existingCheckouts;
		links.addAll(existingRequests);
		return links;
	}

	@Override
	public void updatePatronPtype(PatronRecord patron, Collection<? extends PatronItemLink> links)
	{
		Assert.isTrue(!patron.getRecordId().isVirtual());
		// With no links given, only the patron's checkouts are loaded; a ptype is filled in only
		// where it is null or zero, and non-checkout links are ignored.
		if (links == null)
		{
			links = checkoutDao.findCheckoutsForPatron(patron);
		}
		for (PatronItemLink link : links)
		{
			if (link instanceof CheckoutImpl)
			{
				CheckoutImpl checkout = (CheckoutImpl) link;
				Short ptype = checkout.getPtype();
				if (ptype == null || ptype == 0)
					checkout.setPtype(patron.getPtype());
			}
		}
	}

	@Override
	public void setRequestsFromPatronAuthority(PatronRecord patron, Collection<ItemRecord> items,
			Map<RecordId, Integer> positions)
	{
		if (positions == null)
			positions = buildPositionMap(items);

		// Get the Patron's existing Requests (so we know what to delete or update)
		List<Request> currentRequests = checkoutDao.findRequestsForPatron(patron);
		// Mirrors setCheckoutsFromPatronAuthority for requests; the item's position is applied as
		// the request's position in parent.
		Map<ItemRecord, Request> requests = invert(currentRequests);
		
		for (ItemRecord item : items)
		{
			if (!item.getRecordId().isVirtual())
				continue;	// Only virtual items are handled from the patron side
				
			RequestImpl request = (RequestImpl) requests.remove(item);
			Integer itemsPos = positions.get(item.getRecordId());
			saveRequest(patron, item, null, itemsPos, request);
		}
		
		// Patron relinquished some virt requests
		saveLinkPositions(requests.values(), positions, true);
	}

	private <L extends RecordLink<PatronRecord, ItemRecord>> Map<ItemRecord, L> invert(List<L> currentLinks)
	{
		// Empty input gives an immutable empty map; otherwise links are keyed by child, and a
		// later link with the same child replaces an earlier one.
		if (currentLinks.size() == 0)
			return Collections.emptyMap();
		
		Map<ItemRecord, L> map = Maps.newHashMap();
		for (L link : currentLinks)
			map.put(link.getChild(), link);
		return map;
	}

	@Override
	public void updateCheckoutItemProperties(ItemRecord item)
	{
		// Refreshes the item-derived fields of the item's current checkout, passing null for
		// patron and position; an item with no checkout is ignored.
		CheckoutImpl checkout = checkoutDao.findCheckoutForItem(item);
		if (checkout != null)
		{
				checkout.update(null, (ItemRecordImpl) item, null);
				linkDao.persistLink(checkout);
				linkDao.flush();
		}
	}

	@Override
	public void updateVirtualPatronProperties(PatronRecord patron)
	{
		// Real patrons are ignored; for a virtual patron every checkout and request copies the
		// patron's data into its virtual info, then one flush writes them.
		if (!patron.getRecordId().isVirtual())
			return;
		List<Checkout> checkouts = checkoutDao.findCheckoutsForPatron(patron);
		List<Request> requests = checkoutDao.findRequestsForPatron(patron);
		updateVirtualPatronProps(patron, checkouts, requests);
	}

	private void updateVirtualPatronProps(PatronRecord patron, List<Checkout> checkouts,
			List<Request> requests)
	{
		for (Checkout co : checkouts)
		{
			CheckoutImpl coImpl = (CheckoutImpl) co;
			coImpl.updateVirtualInfo(patron);
		}
		for (Request rq : requests)
		{
			RequestImpl rqImpl = (RequestImpl)rq;
			rqImpl.updateVirtualInfo(patron);
		}
		linkDao.flush();
	}

	@Override
	public boolean isRecIdAuthoritative(RecordId recId)
	{
		// Returns true for any non-virtual id, whatever its record type.
		RecordType recType = recId.getRecordType();

		if (recType == RecordType.ITEM)
			return !recId.isVirtual();
		
		return !recId.isVirtual();
	}
}
