/*
 * An item browse row. loadFields maps known keys to item properties, sends call-number keys
 * through a priority rule and adds any other key as a generic field. getBrowsePrintData renders
 * the printed columns, with line number, combined item details and public record number.
 */
package com.taltalix.browse2;

import com.taltalix.ResourceModel;
import com.taltalix.fixcodes;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;

import java.util.Map;

import org.apache.log4j.Logger;

public class ItemEntryPro extends indexentryPro implements MatTypeRenderable {

    private static Logger logger = Logger.getLogger(ItemEntryPro.class);

    private String itemStatus;
    private String itemAuthor;
    private String itemLocation;
    private String itemCallNum;
    private String itemBarcode;
    /**
     * Source of the current call number: a space before any call number is seen, otherwise 'i',
     * 'b' or 'c'.
     */
    private Character itemCallNumTag;
    private String matType;
    private String pubDate;

    public ItemEntryPro(PhraseIndexEntry entry, VarFieldData sField, Citation citation,boolean useBrief) {
        super(entry, sField, citation,true,useBrief);
    }

    @Override
    public void loadFields(Map<String, String> hFields) {
        for (Map.Entry<String, String> field : hFields.entrySet()) {
            String key = field.getKey();
            String value = field.getValue();
            if (key.equals("title")) {
                setTitleField(value);
            } else if (key.equals("status")) {
                setItemStatus(value);
            } else if (key.equals("author")) {
                setItemAuthor(value);
            } else if (key.equals("location")) {
                setItemLocation(value);
            } else if (key.equals("mattype")) {
                setMaterialType(value);
            } else if (key.equals("pubyear")) {
                setPublicationDate(value);
            } else if (key.equals("loantype")) {
            	//do nothing
            } else if (key.equals("is_suppressed")) {
            	// Only "true", in any case, gives true; null gives false.
            	setIsSuppressed(Boolean.parseBoolean(value));
            } else if (key.equals("barcode")) {
            	setBarcode(value);
            } else if (key.startsWith("callnum")) {
                setCallNum(key, value);
            } else {
                addField(key, value);
            }
        }
        model = ResourceModel.createModel();
        setLoaded();
    }

    /**
     * Priority is i over b over c, whatever order the map yields. For example, c then b then i
     * stores c, then replaces it with b, then replaces that with i. An i value always overwrites,
     * b replaces only nothing or c, and c fills only an empty slot.
     */
    public void setCallNum(String key, String callnum) {
        if (itemCallNumTag == null) {
            itemCallNumTag = ' ';
        }
        if (key.equalsIgnoreCase("callnum_i")) {
            itemCallNum = callnum;
            itemCallNumTag = 'i';
        } else if (key.equalsIgnoreCase("callnum_b")) {
            if ((itemCallNum == null) || (itemCallNumTag == 'c')) {
                itemCallNum = callnum;
                itemCallNumTag = 'b';
            }
        } else if (key.equalsIgnoreCase("callnum_c")) {
            if (itemCallNum == null) {
                itemCallNum = callnum;
                itemCallNumTag = 'c';
            }
        }
    }
    
    public String getBarcode() {
    	return this.itemBarcode;
    }
    
    public void setBarcode(String value) {
    	this.itemBarcode = value;
    }

    public String getCallNum() {
        return itemCallNum;
    }

    public void setItemStatus(String status) {
        itemStatus = status;
    }

    public String getItemStatus() {
        return itemStatus;
    }

    public void setItemAuthor(String author) {
        itemAuthor = author;
    }

    public String getItemAuthor() {
        return itemAuthor;
    }

    public void setItemLocation(String location) {
        itemLocation = location;
    }

    public String getItemLocation() {
        return itemLocation;
    }

    public void setMaterialType(String type) {
        matType = type;
    }

    @Override
    public String getMaterialType() {
        return matType;
    }

    public void setPublicationDate(String date) {
        pubDate = date;
    }

    @Override
    public String getPublicationDate() {
        return pubDate;
    }
    
    @Override
    public String getBrowsePrintData(int row, int column) {
        StringBuilder returnValue = new StringBuilder();
        // Only columns 0, 1 and 3 produce text; any other column returns an empty string.
        switch (column) {
            case 0: {
                // line number
                returnValue.append(String.valueOf(row + 1));
                returnValue.append(".");
                break;
            }
            case 1: {
                // title, author, call number, barcode, location
                String fullLocation = null;
                if ((itemLocation != null) && (itemLocation.isEmpty() == false)) {
                    // The location code is looked up in fixcode table "26", falling back to the
                    // raw code when no description exists.
                    fullLocation = fixcodes.getInstance().getDescription("26", itemLocation);
                    if (fullLocation == null) {
                        fullLocation = itemLocation;
                    }
                }
                // The parts are joined with a middle-dot separator.
                appendPrintData(returnValue, " \u00b7 ", m_sTitle, itemAuthor, itemCallNum, itemBarcode, fullLocation);
                break;
            }
            case 3 :{
            	 // record number in public form
                returnValue.append(new RecordKey(getRecnum()).toPublicString() + " ");
                break;
            }
        }
        return returnValue.toString();
    }
}
