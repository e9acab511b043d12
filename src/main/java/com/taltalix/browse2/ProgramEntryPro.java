/*
 * Wraps a program record as a browse-list entry: loadAllFields pulls program details out of
 * citation fields, loadFields handles the remaining key/value map and builds the resource model,
 * and getBrowsePrintData renders table cells from what was stored. The single-valued details keep
 * the first value they are given, while locations pile up in a list. loadFields reads the
 * thumbnail URL into the model, so loadAllFields has to run before it for the icon URL to be set.
 */
package com.taltalix.browse2;

import com.taltalix.ResourceModel;
import com.taltalix.fixcodes;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.programreg.ProgRegResourceModel;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProgramEntryPro extends indexentryPro{
	
	private static Logger logger = Logger.getLogger(ProgramEntryPro.class);
	
	/**
	 * Stays null until the first location is added, and getBrowsePrintData uses null to mean there
	 * is no location suffix.
	 */
	private ArrayList<String> m_lLocations;
	private String m_sProgramType, m_sProgramCode, m_sProgramURL, m_sProgramThumbURL, m_sPublishDate, m_sUnpublishDate;
	/**
	 * Caps how many locations one browse row shows, whatever the list holds.
	 */
	private static final int MAX_LOCATIONS = 10;
	
	public ProgramEntryPro(PhraseIndexEntry phraseEntry,VarFieldData sField, Citation citation) {
		super(phraseEntry, sField, citation);
	}
	
	@Override
	public void loadAllFields(Map<String, String> hFields, Collection<Field> fields) {
		
		// A null collection leaves every program detail unset.
		if(fields==null)
			return; //nothing to do
		
		for(Field field: fields) {
			String code = field.getCode();
			String data = field.getData();
			// Codes are matched case-sensitively, but a location whose data is "multi" in any case
			// is skipped and never added to the list.
			if(code.equals("location") && !data.equalsIgnoreCase("multi")) {
				addLocation(field.getData());
			} else if(code.equals("type")) {
				setProgramType(data);
			} else if(code.equals("program_code")) {
				setProgramCode(data);
			} else if(code.equals("url")) {
				setProgramURL(data);
			} else if(code.equals("thumb_url")) {
				setProgramThumbURL(data); 
			} else if(code.equals("publication_start_date")) {
				setPublishDate(data);
			} else if(code.equals("publication_end_date")) {
				setUnpublishDate(data);
			}
		}
		
	}
	
	@Override 
	public void loadFields(Map<String, String> hFields) {
		
		PhraseIndexEntry entry = getPhraseEntry();
		if(logger.isDebugEnabled()) {
			logger.debug("Loading program "+ hFields +" entry = " + entry);
		}
		
		for (Map.Entry<String, String> field : hFields.entrySet()) {
			
			String key = field.getKey();
			String value = field.getValue();
			
			if(key.equals("name")) {
				setTitleField(value);
			}
			else if(key.equals("location") || key.equals("type")|| key.equals("program_code") || key.equals("url")
					|| key.equals("thumb_url") || key.equals("publication_start_date") || key.equals("publication_end_date")){
				//these are loaded in loadAllFields
				continue;
			}
			else if (key.equals("is_suppressed")) {
				// Boolean.parseBoolean gives true only for "true" in any case, so "yes" or "1"
				// count as not suppressed.
				setIsSuppressed(Boolean.parseBoolean(value));
			}
			else {
				addField(key,value);
			}
		}
		
		model = ResourceModel.createModel();
		((ProgRegResourceModel) model).setSmallIconURL(getProgramThumbURL());
		
		setLoaded();

	}
	
	public void setProgramType(String type) {
		// First value wins: a later field with the same code is ignored. The setters below follow
		// the same rule.
		if(m_sProgramType == null) {
			m_sProgramType = type;
		}
	}
	
	public String getProgramType(){ return m_sProgramType; }
	
	public void setProgramURL(String url) {
		if(m_sProgramURL == null) {
			m_sProgramURL = url;
		}
	}
	
	public String getProgramURL(){ return m_sProgramURL; }
	
	public void setProgramThumbURL(String url) {
		if(m_sProgramThumbURL == null) {
			m_sProgramThumbURL = url;
		}
	}
	
	public String getProgramThumbURL(){ return m_sProgramThumbURL; }
	
	
	public void addLocation(String sLocation){
		
		if(m_lLocations == null)
			m_lLocations = new ArrayList<String>();
		
		m_lLocations.add(sLocation);
	}
	
	public ArrayList<String> getLocations(){
		return m_lLocations != null? m_lLocations: null; 
	}

	public void setUnpublishDate(String unpublishDate) {
		if(m_sUnpublishDate == null) {
			m_sUnpublishDate = unpublishDate;
		}
	}
	
	public String getUnpublishDate(){ return m_sUnpublishDate; }
	
	public void setPublishDate(String publishDate) {
		if(m_sPublishDate == null) {
			m_sPublishDate = publishDate;
		}
	}
	
	public String getPublishDate(){ return m_sPublishDate; }
	
	public void setProgramCode(String programCode) {
		if(m_sProgramCode == null) {
			m_sProgramCode = programCode;
		}
	}
	
	public String getProgramCode(){ return m_sProgramCode; }
	
	
	@Override
    public String getBrowsePrintData(int row, int column) {

		StringBuilder sCombinedFields = new StringBuilder(); 
	
		if (column == 0) {
			// Column 0 is a 1-based row number, so row 0 shows "1.".
			return String.valueOf(row + 1) + ".";
		}
		else if (column == 1) {
			
			if (getTitleField() != null) {
				sCombinedFields.append(getTitleField());
			}
			if (getLocations() != null) {
			
				// The separator is added whenever a list exists, even if no location ends up with
				// a description, and it starts the cell when there is no title.
				sCombinedFields.append(" \u00b7 ");
				
				ArrayList<String> locList = getLocations();
				
				String codeDes=null;
				 
				int locationsNum = 0;
				for(String locationCode: locList) {
					
					if (locationsNum == MAX_LOCATIONS)
						break;
					
					// Each code is looked up in code table "26". Codes with no description are
					// left out but still count toward MAX_LOCATIONS.
					codeDes=  fixcodes.getInstance().getDescription("26", locationCode.trim());
				
					if (codeDes!=null && codeDes.length() > 0) {
						sCombinedFields.append(locationCode.trim() + ", ");				
						sCombinedFields.append(codeDes.trim());
					}
					
					locationsNum ++;
					
					// A separator follows only if more locations remain, the cap is not reached,
					// and this one was shown. For example, codes A (described), B (not), C
					// (described) give "A, descA, C, descC".
					if(locList.size() - locationsNum > 0 && locationsNum != MAX_LOCATIONS && codeDes != null && codeDes.length() > 0)
						sCombinedFields.append(", ");
				}
				
				// Drop a trailing comma left when no later location was shown.
				if (sCombinedFields.toString().endsWith(", "))
					sCombinedFields.setLength(sCombinedFields.length() - 2);
				
			}
			
			return sCombinedFields.toString();				
		} 
		else if (column == 3) {		
			// Column 3 is the record key's public form with a trailing space. Column 2 and any
			// other column are blank.
			return (new RecordKey(getRecnum()).toPublicString() + " ");
		} else {
			return "";
		}
		
	}
	

}
