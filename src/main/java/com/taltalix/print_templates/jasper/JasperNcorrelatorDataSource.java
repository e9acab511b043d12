package com.taltalix.print_templates.jasper;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

/**
 * Rewindable, so the engine can call moveFirst and iterate the records again.
 */
public class JasperNcorrelatorDataSource implements JRRewindableDataSource{
	
	/**
	 * -1 means before the first record; next() advances the index before any field is read.
	 */
	private int index = -1;
	private List<Map<String, byte[]>> data = null;
	private Map<String, byte[]> commonFlds = null;
	private String commonFieldPrefix = null; 

	
	/**
	 * Main constructor, gets data to embed in the report and 
	 * a Map of custom fields to be included and the prefix
	 * that indicates that is a common field.
	 * @param data source data
	 * @param commonFlds Map of custom fields
	 * @param commonFieldPrefix the prefix to indicate that a field is common field
	 */
	public JasperNcorrelatorDataSource (List<Map<String, byte[]>> data, 
										Map<String, byte[]> commonFlds,
										String commonFieldPrefix){
		this.data = data;
		// When the common map is null the prefix stays null as well, which turns off all
		// common-field lookups.
		if (commonFlds != null){
			this.commonFlds = commonFlds;
			this.commonFieldPrefix = commonFieldPrefix;
		}
	}


	/**
	 * Simple constructor, receives only the source
	 * data for the report
	 * @param data source data
	 */
	public JasperNcorrelatorDataSource (List<Map<String, byte[]>> data){
		this(data, null, null);
	}
	
	
	/**
	 * Method that moves the index of this data source 
	 * to the next record.
	 * @return boolean value indicating if it moved to the next record
	 */
	public boolean next() throws JRException {
		
		index++;
		if(data != null) {
			// An empty list still produces one record when common fields exist, so a document with
			// only common data is printed. The next call returns false because index 1 is not
			// below size 0.
			if(index == 0 && data.size() == 0) {
				// The first time checks if there are common fields
				// to print into the document
				return (commonFlds != null && !commonFlds.isEmpty()); 
			}
			// For example, with 3 records next() returns true at indexes 0, 1 and 2, and false at
			// 3.
			return (index<data.size()); 
		}
		return false;
	}

	
	/**
	 * Method that gets the value of any given field of the currently 
	 * "pointed" record. If the field is common the value comes from
	 * the common fields map.
	 * @param field A Jasper field containing field name and other metdata
	 */
	public Object getFieldValue(JRField field) throws JRException {
	
		Object value = null;
		String key =  field.getDescription();

		if(data != null || commonFlds != null) {
			// Uses a 1-based position: index 0 gives "1".
			if(key.equals("@id")) {
				// The id field is not given by the developer
				// so it is created here from the record position
				return (index+1)+"";
			}
			
			// Keys with the prefix are looked up only in the common map, never in the record.
			// Record fields read past the end of the list give null. Bytes are decoded with the
			// platform default charset.
			byte[] obj = null;
			
			// First checks if it's required the common fields or the bulk records
			if(commonFieldPrefix != null && commonFlds != null && key.startsWith(commonFieldPrefix)) {
				// Only get the value if the key starts with the indicated prefix
				obj = commonFlds.get(key);
			}else if(data != null && index < data.size()) {
				// If the field is not common then get the value from the bulk records
				obj = data.get(index).get(key);
			}
			
			// If the obj is null it must return null not an empty string
			if(obj != null) { value = new String(obj);}
		}
		
		// Null when there is neither record data nor a common map.
		return value;
	}


	/**
	 * Rewinds the datasource so the next call to next() moves to the first record.
	 */
	public void moveFirst() throws JRException {
		// Restores the state set at construction.
		index = -1;

	}
}
