package com.taltalix.genrec.colagency;

import com.taltalix.collectionagency.ColagencyCriteria;
import com.taltalix.collectionagency.ColagencyCriteriaHomeLibrary;
import com.taltalix.collectionagency.ColagencyCriteriaPtype;
import com.taltalix.collectionagency.client.ClientCollectionAgencyManager;
import com.taltalix.collectionagency.stub.ColagencyCriteriaHomeLibraryStub;
import com.taltalix.collectionagency.stub.ColagencyCriteriaPtypeStub;
import com.taltalix.collectionagency.stub.ColagencyCriteriaStub;
import com.taltalix.connect.money;
import com.taltalix.genrec.DSGenrecable;
import com.taltalix.genrecrule;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.util.MilDenseTimestamp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CriteriaGenrecable implements DSGenrecable
{

	private static final int m_maxEntries = 500;	// maximum number of entries allowed in DS
	private static final String m_delimiter = "|"; // entry attribute (chunk) delimiter within DS line
	private static final String m_locDelimiter = "\u0002";
	private static final String m_ptypeDelimiter = ",";
	private static final String m_ptypeRangeDelimiter = "-";
	private static boolean init = false;
	private static ClientCollectionAgencyManager m_criteriaManager;



	private IndexedClientCriteria m_criteria;
	private static ArrayList<ColagencyCriteriaStub> m_criteriaList;
	private static StringBuffer m_genrecBuf;


	public CriteriaGenrecable() {
		if (!init) {
			RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();

			m_criteriaManager = (ClientCollectionAgencyManager) beanFinder.findBeanByName("collectionAgencyManager");

			if (m_criteriaManager != null)
				init = true;
		}
	}

	public boolean mustEditCopy() {
		return true;
	}

	public boolean refreshOnOperation(){
		return false;
	}

	public int copyEntry(int fromIndex, int toIndex) {
		return 0;
	}

	public int moveEntry(int fromIndex, int toIndex) {
		return 0;
	}

	public void redefineGenrecRules(genrecrule rule) {
	}

	public int delete(boolean force) {
		if (m_criteria == null)
			return 0;
		ColagencyCriteriaStub ccStub = m_criteria.getColagencyCriteriaStub();
		try{
			boolean deleted = m_criteriaManager.deleteCriteria(ccStub.getId());
			if (!deleted)
				return -6;

			m_criteriaList.remove(m_criteria.getIndex());
			return 1;
		}
		catch(Exception e){
			return 0;
		}


	}

	private ColagencyCriteria getLatestCriteria(String name) {
		Collection<ColagencyCriteria> criteriaList = m_criteriaManager.getAllCriteria();
		for (ColagencyCriteria criteria : criteriaList) {
			if (criteria.getName().equals(name))
				return criteria;
		}
		return null;

	}

	public int save(boolean newEntry, boolean force) {
		if (m_criteria == null)
			return 0;

		int index = m_criteria.getIndex();
		int maxValidIndex = m_criteriaList.size() - 1;
		if (newEntry)
			maxValidIndex++;

		if (maxValidIndex > (m_maxEntries - 1))
			maxValidIndex = m_maxEntries - 1;

		if (index > maxValidIndex)
			return 0;

		ColagencyCriteriaStub ccStub = m_criteria.getColagencyCriteriaStub();
		System.out.println("updating id = " + ccStub.getId());
		System.out.println("auto new sub = " + ccStub.getAutoNewSubmission());
		try{
			m_criteriaManager.updateCriteria(ccStub);
			if (ccStub.getId() == null) {
				ColagencyCriteria criteria = getLatestCriteria(ccStub.getName());
				if (criteria != null)
					ccStub = new ColagencyCriteriaStub(criteria);
			}
		}
		catch(Exception e){
			System.err.println("Failed to save entry: " + e.getMessage());
			return 0;
		}



		if (index < m_criteriaList.size()) {
			m_criteriaList.remove(index);
			m_criteriaList.add(index, ccStub);
		}
		else if (newEntry && (index == m_criteriaList.size() && index < m_maxEntries))
			m_criteriaList.add(index, ccStub);

		return 1;
	}

	public void toDSObject(String line, int index, boolean newEntry) {
		boolean lineEndsWithDelimiter = line.endsWith(m_delimiter);
		String elements[] = line.split("\\" + m_delimiter);

		if (lineEndsWithDelimiter) {
			ArrayList<String> elementList = new ArrayList<String>(Arrays.asList(elements));
			int fieldCnt = line.split("\\" + m_delimiter, -1).length;
			while (elementList.size() < fieldCnt)
				elementList.add("");
			elements = elementList.toArray(elements);
		}

		// 16 elements for the plain format, 19 when the relative date fields are present
		int elementCnt = elements.length;
		if (elementCnt != 16 && elementCnt != 19){
			System.out.println("Invalid entry in collection agency settings.\n" + line);
			return;
		}

		for (String ele : elements)
			System.out.println("delimited to: " + ele);

		try {
			boolean relativeDatesExist = (elementCnt == 19);
			ColagencyCriteriaStub ccStub;
			if (index >= m_criteriaList.size() || newEntry)
				ccStub = new ColagencyCriteriaStub();
			else
				ccStub = m_criteriaList.get(index);

			ccStub.setName(elements[0]);

			String locs[] = elements[1].split(m_locDelimiter);
			Set<ColagencyCriteriaHomeLibrary> homeLibs = new HashSet<ColagencyCriteriaHomeLibrary>(locs.length);
			for (String lo : locs) {
				ColagencyCriteriaHomeLibrary cchl = new ColagencyCriteriaHomeLibraryStub(lo);
				homeLibs.add(cchl);
			}
			ccStub.setHomeLibrary(homeLibs);

			Set<ColagencyCriteriaPtype> ptypes = null;
			if (!elements[2].equals("")) {
				String types[] = elements[2].split(m_ptypeDelimiter);
				ptypes = new HashSet<ColagencyCriteriaPtype>(types.length);
				for (String typ : types) {
					int indexOfDash = typ.indexOf(m_ptypeRangeDelimiter);
					if (indexOfDash > -1) {
						int len = typ.length();
						short start = Short.parseShort(typ.substring(0, indexOfDash));
						short end = Short.parseShort(typ.substring(indexOfDash + 1, len));

						for (short i = start; i <= end; i++) {
							ColagencyCriteriaPtype ccp = new ColagencyCriteriaPtypeStub(new Short(i));
							ptypes.add(ccp);
						}
					}
					else {
						ColagencyCriteriaPtype ccp = new ColagencyCriteriaPtypeStub(new Short(typ));
						ptypes.add(ccp);
					}
				}
			}
			if (ptypes != null)
				ccStub.setPtypes(ptypes);
			else
				ccStub.setPtypes(new HashSet<ColagencyCriteriaPtype>());


			ccStub.setMinimumOwedAmt(money.toBigDecimal(elements[3]));

			if (!relativeDatesExist) {
				MilDenseTimestamp tstmp = new MilDenseTimestamp(elements[4]);
				if (tstmp.isValid())
					ccStub.setStartDate(tstmp.toCalendar().getTime());
				else
					ccStub.setStartDate(null);

				tstmp = new MilDenseTimestamp(elements[5]);
				if (tstmp.isValid())
					ccStub.setEndDate(tstmp.toCalendar().getTime());
				else
					ccStub.setEndDate(null);

				if (elements[6].length() > 0)
					ccStub.setGracePeriod(Integer.parseInt(elements[6]));
				else
					ccStub.setGracePeriod(0);

				if (elements[7].length() > 0) {
					if (elements[7].equalsIgnoreCase("y"))
						ccStub.setRequireBill(true);
					else
						ccStub.setRequireBill(false);
				}

				if (elements[8].length() > 0)
					ccStub.setRemoveIfLessThanAmt(money.toBigDecimal(elements[8]));
				else
					ccStub.setRemoveIfLessThanAmt(new BigDecimal(0));

				if (elements[9].length() > 0)
					ccStub.setAgencyFeeAmt(money.toBigDecimal(elements[9]));
				else
					ccStub.setAgencyFeeAmt(new BigDecimal(0));

				ccStub.setEmailSource(elements[10]);
				ccStub.setEmailTo(elements[11]);
				ccStub.setEmailCc(elements[12]);
				ccStub.setEmailSubject(elements[13]);

				if (elements.length > 14 && elements[14].length() > 0) {
					if (elements[14].equalsIgnoreCase("y"))
						ccStub.setAutoNewSubmission(true);
					else
						ccStub.setAutoNewSubmission(false);
				}

				ccStub.setAutoUpdateSubmission(elements[15]);
			}
			else {
				if (elements[4].length() > 0) {
					if (elements[4].equalsIgnoreCase("y"))
						ccStub.setUseRelativeDate(true);
					else
						ccStub.setUseRelativeDate(false);
				}
				else {
					ccStub.setUseRelativeDate(false);
				}

				ccStub.setRelativeStartDate(elements[5]);
				ccStub.setRelativeEndDate(elements[6]);

				MilDenseTimestamp tstmp = new MilDenseTimestamp(elements[7]);
				if (tstmp.isValid())
					ccStub.setStartDate(tstmp.toCalendar().getTime());
				else
					ccStub.setStartDate(null);

				tstmp = new MilDenseTimestamp(elements[8]);
				if (tstmp.isValid())
					ccStub.setEndDate(tstmp.toCalendar().getTime());
				else
					ccStub.setEndDate(null);

				if (elements[9].length() > 0)
					ccStub.setGracePeriod(Integer.parseInt(elements[9]));
				else
					ccStub.setGracePeriod(0);

				if (elements[10].length() > 0) {
					if (elements[10].equalsIgnoreCase("y"))
						ccStub.setRequireBill(true);
					else
						ccStub.setRequireBill(false);
				}

				if (elements[11].length() > 0)
					ccStub.setRemoveIfLessThanAmt(money.toBigDecimal(elements[11]));
				else
					ccStub.setRemoveIfLessThanAmt(new BigDecimal(0));

				if (elements[12].length() > 0)
					ccStub.setAgencyFeeAmt(money.toBigDecimal(elements[12]));
				else
					ccStub.setAgencyFeeAmt(new BigDecimal(0));

				ccStub.setEmailSource(elements[13]);
				ccStub.setEmailTo(elements[14]);
				ccStub.setEmailCc(elements[15]);
				ccStub.setEmailSubject(elements[16]);

				if (elements[17].length() > 0) {
					if (elements[17].equalsIgnoreCase("y"))
						ccStub.setAutoNewSubmission(true);
					else
						ccStub.setAutoNewSubmission(false);
				}
				else {
					ccStub.setAutoNewSubmission(false);
				}
				ccStub.setAutoUpdateSubmission(elements[18]);
			}

			m_criteria = new IndexedClientCriteria(ccStub, index);
		}
		catch (Exception e) {
			System.out.println("criteria string conversion to dsobject failed");
			m_criteria = null;
			e.printStackTrace();
		}
	}

	private class IndexedClientCriteria {
		private ColagencyCriteriaStub im_crit;
		private int im_index;

		public IndexedClientCriteria (ColagencyCriteriaStub crit, int index) {
			im_crit = crit;
			im_index = index;
		}

		public ColagencyCriteriaStub getColagencyCriteriaStub() {
			return im_crit;
		}

		public int getIndex () {
			return im_index;
		}

		public void setColagencyCriteriaStub(ColagencyCriteriaStub crit) {
			im_crit = crit;
		}

		public void setIndex(int index) {
			im_index = index;
		}
	}


	public String toGenrecString(int offset){
		Collection<ColagencyCriteria> criteria = null;
		m_genrecBuf = new StringBuffer();
		m_criteriaList = new ArrayList<ColagencyCriteriaStub>();


		if (criteria == null)
			criteria = m_criteriaManager.getAllCriteria();

		System.out.println(" toGenrecString     criteria.size = " + criteria.size());

		Iterator it = criteria.iterator();
		while (it.hasNext()) {
			ColagencyCriteria crit = (ColagencyCriteria) it.next();
			m_criteriaList.add(new ColagencyCriteriaStub(crit));
		}

		Collections.sort(m_criteriaList);


		try {
			int index = 0;
			for (ColagencyCriteriaStub ccStub : m_criteriaList) {
				if (++index > m_maxEntries)
					break;

				String criteriaName = ccStub.getName();
				Set<ColagencyCriteriaHomeLibrary> libs = ccStub.getHomeLibrary();
				Set<ColagencyCriteriaPtype> ptypes = ccStub.getPtypes();
				BigDecimal minOwed = ccStub.getMinimumOwedAmt();

				boolean relativeDatesExist = ccStub.relativeDatesExist();
				boolean useRelativeDate = false;
				String relativeStartDate = null;
				String relativeEndDate = null;
				if (relativeDatesExist){
					useRelativeDate = ccStub.getUseRelativeDate();
					relativeStartDate = ccStub.getRelativeStartDate();
					relativeEndDate = ccStub.getRelativeEndDate();
				}

				Date startDate = ccStub.getStartDate();
				Date endDate = ccStub.getEndDate();
				int gracePeriod = ccStub.getGracePeriod();
				boolean requireBill = ccStub.getRequireBill();
				BigDecimal removeIfLessThan = ccStub.getRemoveIfLessThanAmt();
				BigDecimal agencyFee = ccStub.getAgencyFeeAmt();
				String emailSource = ccStub.getEmailSource();
				String emailTo = ccStub.getEmailTo();
				String ccEmail = ccStub.getEmailCc();
				String emailSubject = ccStub.getEmailSubject();
				boolean newSub = ccStub.getAutoNewSubmission();
				String updateSub = ccStub.getAutoUpdateSubmission();


				m_genrecBuf.append(criteriaName);
				m_genrecBuf.append(m_delimiter);

				if (libs != null && !libs.isEmpty()) {
					it = libs.iterator();
					while (it.hasNext()) {
						String loc = ((ColagencyCriteriaHomeLibrary) it.next()).getHomeLibrary();
						m_genrecBuf.append(loc);
						if (it.hasNext())
							m_genrecBuf.append(m_locDelimiter);
					}
				}
				m_genrecBuf.append(m_delimiter);

				if (ptypes!= null && !ptypes.isEmpty()) {
					PtypeComp ptypesComp = new PtypeComp();
					TreeSet sortedPtypes = new TreeSet(ptypesComp);
					sortedPtypes.addAll(ptypes);

					// consecutive ptypes are collapsed into ranges such as "1-3"
					it = sortedPtypes.iterator();
					Short rangeStart = null;
					Short lastPtype = -2;
					while (it.hasNext()) {
						Short ptype = ((ColagencyCriteriaPtype) it.next()).getPtype();

						if (ptype - lastPtype == 1) {
							if (rangeStart == null)
								rangeStart = lastPtype;

							lastPtype = ptype;
							continue;
						}

						if (rangeStart != null) {
							m_genrecBuf.append(m_ptypeRangeDelimiter);
							m_genrecBuf.append(lastPtype);
							rangeStart = null;
						}

						if (lastPtype != -2)
							m_genrecBuf.append(m_ptypeDelimiter);
						lastPtype = ptype;
						m_genrecBuf.append(ptype);
					}
					if (rangeStart != null) {
						m_genrecBuf.append(m_ptypeRangeDelimiter);
						m_genrecBuf.append(lastPtype);
					}
				}
				m_genrecBuf.append(m_delimiter);


				m_genrecBuf.append(new money(minOwed).toString());
				m_genrecBuf.append(m_delimiter);

				if (relativeDatesExist){
					m_genrecBuf.append((useRelativeDate?"y":"n"));
					m_genrecBuf.append(m_delimiter);

					if (relativeStartDate != null)
						m_genrecBuf.append(relativeStartDate);
					m_genrecBuf.append(m_delimiter);

					if (relativeEndDate != null)
						m_genrecBuf.append(relativeEndDate);
					m_genrecBuf.append(m_delimiter);
				}

				Calendar cal = Calendar.getInstance();
				if (startDate != null) {
					cal.setTime(startDate);
					m_genrecBuf.append(new MilDenseTimestamp(cal).toString());
				}
				m_genrecBuf.append(m_delimiter);

				if (endDate != null) {
					cal.setTime(endDate);
					m_genrecBuf.append(new MilDenseTimestamp(cal).toString());
				}
				m_genrecBuf.append(m_delimiter);

				m_genrecBuf.append(gracePeriod);
				m_genrecBuf.append(m_delimiter);

				if (requireBill)
					m_genrecBuf.append("y");
				else
					m_genrecBuf.append("n");
				m_genrecBuf.append(m_delimiter);

				m_genrecBuf.append(new money(removeIfLessThan).toString());
				m_genrecBuf.append(m_delimiter);

				m_genrecBuf.append(new money(agencyFee).toString());
				m_genrecBuf.append(m_delimiter);

				m_genrecBuf.append(emailSource);
				m_genrecBuf.append(m_delimiter);

				m_genrecBuf.append(emailTo);
				m_genrecBuf.append(m_delimiter);

				m_genrecBuf.append(ccEmail);
				m_genrecBuf.append(m_delimiter);

				m_genrecBuf.append(emailSubject);
				m_genrecBuf.append(m_delimiter);

				if (newSub)
					m_genrecBuf.append("y");
				else
					m_genrecBuf.append("n");
				m_genrecBuf.append(m_delimiter);
				m_genrecBuf.append(updateSub);
				m_genrecBuf.append("\n");

			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return m_genrecBuf.toString();
	}



	public int insertEntry(int index, boolean force)
	{
		if (m_criteria == null)
			return 0;

		int expectedIndex = m_criteria.getIndex();
		if (index != expectedIndex || m_criteriaList.size() >= m_maxEntries)
			return 0;

		ColagencyCriteriaStub ccStub = m_criteria.getColagencyCriteriaStub();

		m_criteriaManager.updateCriteria(ccStub);
		if (ccStub.getId() == null) {
			ColagencyCriteria criteria = getLatestCriteria(ccStub.getName());
			if (criteria != null)
				ccStub = new ColagencyCriteriaStub(criteria);
		}

		m_criteriaList.add(index, ccStub);
		return 1;
	}

	public int saveAllEnries() {
		return 0;
	}

	public boolean canSaveAllEntries() {
		return false;
	}

	public Boolean canSaveRowNumber() {
		return Boolean.valueOf(false);
	}

	private static class PtypeComp implements Comparator<ColagencyCriteriaPtype> {
		public int compare(ColagencyCriteriaPtype o1, ColagencyCriteriaPtype o2) {
			Short aPtype = o1.getPtype();
			Short bPtype = o2.getPtype();
			return aPtype.compareTo(bPtype);
		}
	}

	public boolean isUsingPagingModel() {
		return false;
	}

	public int getPageSize() {
		return 0;
	}

	public boolean isStaleData() {
		return false;
	}

	public List<String> getChangesOnEntry() {
		return null;
	}
}
