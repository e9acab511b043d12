/*
 * Turns a CommunityModel into one page of display data: it copies the community's title, image,
 * abstract, synopsis and notes, converts every collection and subcommunity into a CommCollKey,
 * sorts them all by title ignoring case, and keeps only the slice for the requested page.
 */
package com.taltalix.record2.symposia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommunityDisplayModel extends RecordModel {
	
	public static final int SUBCOMMUNITY = 0;
	public static final int COLLECTION = 1;
	
	private List<CommCollKey> subnodes;
		
	public CommunityDisplayModel(CommunityModel model, int curr_page, int item_per_page) {
		super(model.getRecordNumber());
		// Set commonly used values
		setTitle(model.getTitle());
		setImage(model.getImage());
		setAbstract(model.getAbstract());
		setSynopsis(model.getSynopsis());
		
		setTotalItems(model.getCollections().size() + model.getSubcommunities().size());
		
		// Set the notes
		for (int i=0; i<model.getNotes().size(); i++) {
			addNote(model.getNotes().get(i));
		}
		
		subnodes = new ArrayList<CommCollKey>();
		List<CommCollKey> tmpnodes = new ArrayList<CommCollKey>();
		//add subcollections
		for (int i=0; i<model.getCollections().size(); i++) {
			CollectionDetailKey collKey = model.getCollections().get(i);
			CommCollKey displayKey = new CommCollKey(collKey.getRecordNumber(), collKey.getTitle(), collKey.getItemCount(),
					collKey.isConfidential(), collKey.getImage(), collKey.getDescription(), COLLECTION);
			tmpnodes.add(displayKey);
		}
		 
		//add subCommunities
		for (int i=0; i<model.getSubcommunities().size(); i++) {
			CommunityKey commKey = model.getSubcommunities().get(i);
			// Subcommunities carry no item count and are always marked confidential, with nodetype
			// SUBCOMMUNITY.
			CommCollKey displayKey = new CommCollKey(commKey.getRecordNumber(), commKey.getTitle(), 0,
					true, commKey.getImage(), commKey.getDescription(), SUBCOMMUNITY);
			tmpnodes.add(displayKey);
		}
		
		//sort
		Collections.sort(tmpnodes);
		// Pages are zero-based: with 25 children and 10 per page, page 2 gives start 20 and end
		// 25, since 25 is not above 30; a start past the total leaves the page empty.
		int start = curr_page * item_per_page;
		int end;
		if (getTotalItems() > (start + item_per_page)) {
			end = start + item_per_page;
		} else {
			end = getTotalItems();
		}
		//and get the sublist
		for (int i=start; i<end; i++) {
			subnodes.add(tmpnodes.get(i));
		}
	}
	
	
	public List<CommCollKey> getSubnodes() {
		return subnodes;
	}
}
