package com.taltalix.transitbox;

import com.taltalix.common.Constants;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.fixcodes;
import com.taltalix.genrec.DSGenrecable;
import com.taltalix.genrecrule;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.record.RecordType;
import com.taltalix.transitbox.client.ClientTransitBoxManager;

import java.util.Iterator;
import java.util.List;

public class TransitBox implements DSGenrecable {
	
	private static String m_delimiter="\u0001";
	private String m_barcode;
	private String m_desc;
	private String m_recnum; //we'll need this for updates
	//interface to server to grab data
	private ClientTransitBoxManager m_manager;
	private DefaultPopModel m_popModel;
	
	public TransitBox() {
		//retrieve the manager
		RetrieveMillenniumWSBean beanFinder=new RetrieveMillenniumWSBean();
		ClientTransitBoxManager mgr=(ClientTransitBoxManager)beanFinder.findBeanByName("transitBoxManager");
		m_manager=mgr;
		//build pop model
		PopModel m=fixcodes.getInstance().getModel(Constants.getLocationFld(RecordType.ITEM));
		m_popModel=new DefaultPopModel(m.size());
		Iterator iter=m.iterator();
		while (iter.hasNext()) {
			PopModel.Entry entry=(PopModel.Entry)iter.next();
			m_popModel.add(entry);
		}
	}
	
	public String toGenrecString(int offset) {
		StringBuffer buf=new StringBuffer();
		List<TransitBoxInfo> allBoxes=m_manager.getAllTransitBoxInfos();
		Iterator it=allBoxes.iterator();
		while(it.hasNext()) {
			TransitBoxInfo info=(TransitBoxInfo)it.next();
			if (info!=null) {
				TransitBoxRecord record=info.getTransitBoxRecord();
				TransitBoxStatus status=info.getTransitBoxStatus();
				buf.append(record.getBarcode()); //barcode
				buf.append(m_delimiter);
				buf.append(record.getDescription()); //desc
				buf.append(m_delimiter);
				if (status!=null) {
					String locCode=status.getLocationCode(); //last known location
					//pad the location code to five characters
					if (locCode.length()<5) {
						int loclength=locCode.length();
						StringBuffer locCodeBuf=new StringBuffer(locCode);
						while (loclength<5) {
							locCodeBuf.append(" ");
							loclength++;
						}
						locCode=locCodeBuf.toString();
					}
					buf.append(m_popModel.getDescription(locCode));
				}
				buf.append(m_delimiter);
				if (status!=null)
					buf.append(status.getArrivalTimestamp()); //time of arrival is last timestamp
				buf.append(m_delimiter);
				//now we will need to put the transitbox record num here so we can deduce the object again
				buf.append(record.getRecordKey().getRecordNumber());
									
				buf.append("\n");
			}
		}
		return buf.toString();
	}

	public void toDSObject(String line, int index, boolean newEntry) {
		String[] elements=line.split(m_delimiter);
		m_barcode=elements[0];
		m_desc=elements[1];
		/*Location fld: nothing to do*/
		/*Last status date: nothing to do*/
		//the record number may be missing, e.g. for a new entry
		try {
			m_recnum=elements[4];
		} catch (ArrayIndexOutOfBoundsException e) {
			
		}
		

	}
	
	public int save(boolean newEntry, boolean force) {
		if (newEntry) {
			try {
				RecordKey key=m_manager.createTransitBoxRecord(m_barcode, m_desc);
				m_recnum=String.valueOf(key.getRecordNumber());
	
				
			} catch (Exception e) {
				System.out.println("failed to save because "+e.getMessage());
				return -1;
			}
		} else {
			try {
				RecordKeyStub key=new RecordKeyStub('y',Integer.valueOf(m_recnum));
				TransitBoxInfo info=m_manager.getTransitBoxInfo(key);
				TransitBoxRecord record=info.getTransitBoxRecord();
				record.setBarcode(m_barcode);
				record.setDescription(m_desc);
				m_manager.updateTransitBoxRecord(record);
				
			} catch (Exception e) {
				System.out.println("failed to save because "+e.getMessage());
				return -1;
			}
		}
		return 1;
	}
	
	public int delete(boolean force) {
		try {
			RecordKeyStub key=new RecordKeyStub('y',Integer.valueOf(m_recnum));
			TransitBoxInfo info=m_manager.getTransitBoxInfo(key);
			TransitBoxRecord record=info.getTransitBoxRecord();
			//need to check if it is ok to delete it
			List<TransitBoxItem> lItems=m_manager.getAssociatedItems(record.getRecordKey());
			if (lItems!=null && !lItems.isEmpty()) {
				return -2;
			}
			m_manager.deleteTransitBoxRecord(record.getRecordKey());
			
		} catch (Exception e) {
			System.out.println("failed to delete because "+e.getMessage());
			return -1;
		}		

		return 1;
	}

	public int copyEntry(int fromIndex, int toIndex) {

		return 0;
	}

	public int insertEntry(int index, boolean force) {

		return 0;
	}

	public int moveEntry(int fromIndex, int toIndex) {

		return 0;
	}

	public void redefineGenrecRules(genrecrule rule) {

		
	}

	public List<String> getChangesOnEntry() {
		return null;
	}

	public boolean mustEditCopy() {

		return false;
	}

	public boolean refreshOnOperation() {

		return true;
	}

	public int saveAllEnries() {
	
		return 1;
	}

	public boolean canSaveAllEntries() {
		
		return false;
	}

	public Boolean canSaveRowNumber() {
	
		return null;
	}

	public int getPageSize() {
		
		return 0;
	}

	public boolean isUsingPagingModel() {
	
		return false;
	}

	public boolean isStaleData() {
		return false;
	}
	
	
}
