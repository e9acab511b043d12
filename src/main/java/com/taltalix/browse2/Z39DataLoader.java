/*
 * Fills a browse table model from Z39 search results held by a milz39 object, which must be given
 * through setMilZ39 before any load call. loadCount is the only method here that starts a search;
 * it records the group and entry totals. loadEntries reads group records and then each group's
 * entry records, and builds one Z39EntryPro per entry. For a compact model, entries are collected
 * into Z39GroupPro groups added at increasing page offsets; otherwise they go straight into the
 * model. When no entry is found, a single no-hit entry is added.
 */
package com.taltalix.browse2;

import com.taltalix.SierraJSplitPane;
import com.taltalix.milz39;

import java.util.List;

import org.apache.log4j.Logger;

public class Z39DataLoader extends DataLoader {
	private final static Logger logger = Logger.getLogger(Z39DataLoader.class);
	private milz39 m_milz39;

	public Z39DataLoader() {
		super();
	}

	public void setMilZ39(milz39 milz39) {
		m_milz39 = milz39;
	}

	public void loadEntries(BasicBrowseTableModel btm) {
		String info, sDbName, sServerName, sMatType;
		int i, j, k, l, nCount, updateType;
		boolean useLine1Title;
		Z39GroupPro z39Group = null;
		boolean isCompactTableModel = (btm instanceof CompactBrowseTableModel);
		boolean bEntryFound = false;

		List<String> z39ExtGrpInfo = m_milz39.getExtendedGroupInfo();
		List<String> z39ExtEntryInfo = null;
		logger.info("extgroups = "+z39ExtGrpInfo);

		// The first character of the search term selects the index; an empty term throws
		// StringIndexOutOfBoundsException.
		char cCurrIndex = btm.getSearchTerm().charAt(0);
		int groupPageOffset = 0;

		// Set Column Names.
		if (btm instanceof CompactBrowseTableModel) {
			((CompactBrowseTableModel)btm).setColumnNames(CompactBrowseTableModel.Z39_COLUMN_NAMES, true);
		}

		// Group info is a flat list of five strings per group: display info, entry count, a
		// number, server and database. Integer division drops a partial trailing record, so 11
		// strings give 2 groups.
		for (i = 0; i < (z39ExtGrpInfo.size() / 5); i++) {
			j = i * 5;
			info = z39ExtGrpInfo.get(j);
			nCount = Integer.parseInt(z39ExtGrpInfo.get(j + 1));
			if (nCount > 1) {
				// For groups with more than one entry, info is cut at the first slash, so
				// "smith/jones" becomes "smith".
				int nDiv = info.indexOf('/');
				if (nDiv != -1) {
					info = info.substring(0, nDiv);
				}
			}

			Integer.parseInt(z39ExtGrpInfo.get(j + 2));
			sServerName = z39ExtGrpInfo.get(j + 3);
			sDbName = z39ExtGrpInfo.get(j + 4);
			if (isCompactTableModel) {
				z39Group = new Z39GroupPro(info, nCount, sServerName, sDbName);
				z39Group.setPageNum(0);
				z39Group.setPageOffset(groupPageOffset);
			}
			z39ExtEntryInfo = m_milz39.getExtendedEntryInfo(i);
			for (k = 0; k < nCount; k++) {
				// Each entry takes six strings: line2, record number, update type, server,
				// database and line1. For example, entry k=2 reads indices 12 to 17.
				l = k * 6;
				useLine1Title = (cCurrIndex == 't') || (cCurrIndex == 'w');
				String line2 = z39ExtEntryInfo.get(l);
				sServerName = z39ExtEntryInfo.get(l+3);
				sDbName = z39ExtEntryInfo.get(l+4);
				String line1 = z39ExtEntryInfo.get(l+5);

				sMatType = ""; //$NON-NLS-1$
				int nMatType;
				// A marker found at index 0 is ignored. Otherwise, "Title|\B,xa" finds the marker
				// at 5 and takes the character at 10, 'a', as the material type, and line2 becomes
				// "Title".
				if ((nMatType = line2.indexOf("|\\B,")) > 0) { //$NON-NLS-1$
					if (nMatType + 5 < line2.length()) {
						sMatType = String.valueOf(line2.charAt(nMatType + 5));
					}
					line2 = line2.substring(0, nMatType);
				}
				updateType = Integer.parseInt(z39ExtEntryInfo.get(l+2));
				
				Z39EntryPro entry = EntryProFactory.getZ39Entry();
				if ((line1 != null) && (!line1.equals(""))) {
					line1 = line1.trim();
				}
				if ((line2 != null) && (!line2.equals(""))) {
					line2 = line2.trim();
				}
				// For 't' and 'w' indexes, line1 is the title and line2 goes in field "a";
				// otherwise line2 is the title and line1 goes in a field tagged with the index
				// character.
				entry.setTitleField(useLine1Title ? line1 : line2);
				entry.addField(useLine1Title ? "a" : cCurrIndex + "", useLine1Title ? line2 : line1); //$NON-NLS-1$ //$NON-NLS-2$
				entry.setDbName(sDbName);
				entry.setServerName(sServerName);
				entry.setMaterialType(sMatType);
				entry.setUpdateTypeOCLC(updateType == 1);
				entry.setIndexInfo(info);
				entry.setRecnum("B" + z39ExtEntryInfo.get(l+1)); //$NON-NLS-1$
				if (isCompactTableModel && (z39Group != null)) {
					entry.setPageNum(z39Group.getPageNum());
					entry.setCompactGroup(z39Group);
					z39Group.addEntry(entry);
					// Each entry overwrites the group's flag, so the group ends with the last
					// entry's value.
					z39Group.setUpdateTypeOCLC(entry.isUpdateTypeOCLC());
				} else {
					btm.add(entry);
				}
				bEntryFound = true;
			}

			// Groups get page offsets 0, 1, 2 in the order they are read.
			if (isCompactTableModel) {
				((CompactBrowseTableModel)btm).addZ39Group(z39Group, groupPageOffset++);
			} else {
				btm.setColumnNames(BrowseTableModel.Z39_COLUMN_NAMES);
			}
		} // End of outer for loop

		if (!bEntryFound) {
			// This covers both zero groups and groups whose counts were all zero.
			btm.add(EntryProFactory.getNoHitEntry(btm.getSearchTerm(), false));
		} else {
			if (isCompactTableModel) {
				btm.setColumnNames(CompactBrowseTableModel.Z39_COLUMN_NAMES);
				btm.fireTableRowsUpdated(0, btm.getRowCount());
			} else {
				btm.fireTableRowsInserted(0, btm.getRowCount() - 1);
			}
		}
	}

	public void loadCount(BasicBrowseTableModel rtm) {
		m_milz39.setProBrowse(true);
		m_milz39.search(rtm.getSearchTerm());
		rtm.setTotalGroups(m_milz39.getNumGroups());
		rtm.setTotalEntries(m_milz39.getNumEntries());
	}

	public void loadFacets(BasicBrowseTableModel rtm, FacetPanel facetPanel, SierraJSplitPane splitpane) {
		// This source has no facets; the lists are cleared and the panel and split pane are left
		// untouched.
		rtm.setFacetLists(null);
		return;
	}

	public void loadEntries(BasicBrowseTableModel btm, boolean backFromOneHit) {
		// The backFromOneHit flag makes no difference for this source.
		loadEntries(btm);
	}
}
