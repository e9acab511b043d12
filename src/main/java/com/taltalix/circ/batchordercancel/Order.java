/*
 * Holds the display values of one order row, as built by DebugTableDataProvider. It turns
 * order-type and status codes into descriptions using code models that are fetched once per class.
 */
package com.taltalix.circ.batchordercancel;

import com.taltalix.connect.money;
import com.taltalix.core.PopModel;
import com.taltalix.fixcodes;

import java.util.Date;

/**
 * Data object holding the values of one order record.
 */
class Order {

    /**
     * Both models are fetched when the class is initialised, and every Order shares them.
     */
    private final static PopModel orderStatusDictionary = fixcodes.getInstance().getModel("20");
    private final static PopModel orderTypeDictionary = fixcodes.getInstance().getModel("15");

    
	final static String ORDER_CANCELLED_CODE = "z";
    final static String ORDER_ONHOLD_CODE = "1";
    final static String ORDER_REJECTED_CODE = "2";
    
    
    final String orderRecId;
    final String title;
    final Date date;
    final String orderType;
    final String vendorCode;
    final String fund;
    final String estimatedPrice;
    final money estimatedMoneyPrice;
    final String copies;
    final int copiesCount;
    final String volumes;
    /**
     * Unlike the other fields, statusCode and isAlmostCancelled are not final, so they can be
     * changed after construction.
     */
    String statusCode;
    boolean isAlmostCancelled;
    
    /**
     * Creates a new instance of Order object.
     */
    Order(String orderRecId, String title, Date date, String orderTypeCode, String vendorCode, String fund, String estimatedPrice, money estimatedMoneyPrice
    		, int copiesCount, String volumes, String statusCode, boolean isAlmostCancelled) {
        this.orderRecId = orderRecId;
        this.title = title;
        this.date = date;
        this.vendorCode = vendorCode;
        this.fund = fund;
        this.estimatedPrice = estimatedPrice;
        this.copiesCount = copiesCount;
        // The copies text is derived from the count, so an unparsable value upstream shows as "0".
        this.copies = Integer.toString(copiesCount);
        this.volumes = volumes;
        this.statusCode = statusCode;
        this.estimatedMoneyPrice = estimatedMoneyPrice;
        this.isAlmostCancelled = isAlmostCancelled;
        
        // The order type is stored as its description when the code is known, and otherwise as the
        // raw code; an unknown code "x" is stored as "x".
        final PopModel.Entry entry = Order.orderTypeDictionary.getEntry(orderTypeCode);
        this.orderType = (entry != null)?entry.getDescription(): orderTypeCode;
    }
    
	/**
	 * Uses the same fallback as the order type: the description if the code is known, otherwise
	 * the code itself.
	 */
	static String getStatus(String statusCode){
		PopModel.Entry entry = Order.orderStatusDictionary.getEntry(statusCode);
		return (entry != null)? entry.getDescription(): statusCode;
    }
}
