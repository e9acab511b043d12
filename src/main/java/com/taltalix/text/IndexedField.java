/*
 * Holds one indexed value of a record field (tag, occurrence number, one-character index code and
 * content) plus optional link data. getActionDisplayString builds a menu label by matching the
 * index code against a shared, lazily loaded list of index tags. getDisplayContent and getTooltip
 * split long content between a short label and a full tooltip.
 */
package com.taltalix.text;

import com.taltalix.IndexTagModel;
import com.taltalix.LocalSearchConnection;
import com.taltalix.computil;

import java.util.List;

public class IndexedField {
	private Character tag;
	private int occurence;
	private Character index;
	private String content;
	/**
	 * Loaded from the local search connection on the first label request and shared by every
	 * instance.
	 */
	private static List<IndexTagModel.Entry> indextagList = null;
	private String displayString;
	private boolean linkParent;
	private int linkNum;
	private boolean hasLink = false;

	public IndexedField( Character tag, int occurence, Character index, String content ) {
		this.tag = tag;
		this.occurence = occurence;
		this.index = index;
		this.content = content;
	}

	/**
	 * Only this constructor marks the field as linked; the four-argument one leaves hasLink false.
	 */
	public IndexedField( Character tag, int occurence, Character index, String content, boolean linkParent, int linkNum ) {
		this.tag = tag;
		this.occurence = occurence;
		this.index = index;
		this.content = content;
		this.linkParent = linkParent;
		this.linkNum = linkNum;
		this.hasLink = true;
	}

	public String getActionDisplayString() {
		if (indextagList == null)
			indextagList = LocalSearchConnection.getInstance().getIndexTags();
		
		// The label is built once and cached. If no tag entry's first character equals the index
		// code, it stays null and the lookup repeats on the next call.
		if (displayString == null) {
			for (IndexTagModel.Entry entry : indextagList) {
				String entryTag = entry.getTag();
				if (entryTag != null && entryTag.charAt(0) == index) {
					displayString = entry.getSingular() + " (" + index + ")";
					// In right-to-left layouts a right-to-left mark follows the parenthesised
					// code, so the comma and content that come after it keep their place.
					if ( !computil.getDefaultComponentOrientation().isLeftToRight() )
						displayString += '\u200f';
					displayString += ", " + getDisplayContent();
					break;
				}
			}
		}
		return displayString;
	}

	public String getDisplayContent() {

		if(this.content == null || this.content.trim().length() == 0) {
			return "";
		}
		
		// Trimmed content over 50 characters is cut to its first 49 plus "...", so a 60-character
		// value shows as 52 characters. getTooltip returns the full text under the same length
		// test.
		return this.content.trim().length() > 50 ? content.trim().substring(0, 49) + "..." : this.content.trim();
	}
	
	public String getTooltip() {
		return (this.content != null && this.content.trim().length() > 50) ? this.content : null;
	}

	public Character getTag() {
		return tag;
	}

	public void setTag( Character tag ) {
		this.tag = tag;
	}

	public int getOccurence() {
		return occurence;
	}

	public void setOccurence( int occurence ) {
		this.occurence = occurence;
	}

	public Character getIndex() {
		return index;
	}

	public void setIndex( Character index ) {
		this.index = index;
	}

	public String getContent() {
		return content;
	}

	public void setContent( String content ) {
		this.content = content;
	}

	public boolean hasLink() {
		return this.hasLink;
	}

	public boolean isLinkParent() {
		return this.linkParent;
	}
	
	public int getLinkNum() {
		return this.linkNum;
	}
}
