/*
 * Holds a review file's name, hidden record type, count and file name as strings; toString gives
 * "name (count)", e.g. "Weekly (12)".
 */
package com.taltalix;

class ReviewFileData {
	public String name = null;
	public String hiddenRectype = null;
	public String count = null;
	public String filename = null;

	public ReviewFileData(String name, String hiddenRectype, String count, String filename) {
		this.name = name;
		this.hiddenRectype = hiddenRectype;
		this.count = count;
		this.filename = filename;
	}

	public String getName() {
		return this.name;
	}
	public String getHiddenRectype() {
		return this.hiddenRectype;
	}
	public String getCount() {
		return this.count;
	}
	public String getFilename() {
		return this.filename;
	}

	public String toString() {
		return this.name + " (" + this.count + ")";
	}
}
