package com.taltalix.vendor;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 
 * A manager for vendors. Vendors can sell materials/goods to clients.
 *
 */
public interface VendorManager {
    /**
     * Represents the unable to get vendor dimensions error.
     */
    public static final int UNABLE_TO_GET_VENDOR_DIMENSIONS = 0;
    
    /**
     * Represents the unable to get timestamp error.
     */
    public static final int UNABLE_TO_GET_TIMESTAMP = 1;
    
    /**
     * Gets vendor dimensions from the Database between two dates. These
     * dates can be null in order to remove boundaries. The returned list
     * is limited by a token number and a limit.
     * 
     * @param startDate (Optional) Gets vendor dimensions without a start time
     * if null, else gets vendor dimensions after this date.
     * @param endDate (Optional) Gets vendor dimensions without an end date if
     * null, else gets vendor dimensions before this date.
     * @param tokenNumber (Optional) Gets vendor dimensions without a token
     * number if <= 0, else gets vendor dimensions with a token number greater
     * than this
     * @param limit (Optional) Gets vendor dimensions with no limit if <= 0,
     * else gets up to that many number of vendor dimensions
     * @return A collection of VendorDimension objects that match the specified
     * information.
     */
    Collection<VendorDimension> getVendorDimensionData(Date startDate,
            Date endDate, long tokenNumber, int limit);
    
    /**
     * Gets the current timestamp at this time.
     * 
     * @return Timestamp, the current timestamp
     */
    Date getCurrentTimestamp();

    /**
     * Gets vendor information for vendor records whose code starts with the
     * given prefix.
     * 
     * @param prefix The code prefix to search for
     * @param acctUnit Accounting unit 
     * @param limit Maximum number of records to be returned
     * @return Collection of vendor information
     */
    public Collection<VendorInfo> getVendorCodesStartingWith(String prefix,
            int acctUnit, int limit);
    
    /**
     * Searches for a vendor with an exact code match.
     * 
     * @param recordType RecordType of the database
     * @param acctUnit Accounting unit 
     * @param code The code to search for
     * @return VendorInfo that matches the code
     */
    public VendorInfo searchCodeExact(RecordType recordType, int acctUnit,
            String code);
    
    /**
     * Searches for vendors using a code match.
     * 
     * @param recordType RecordType of the database (bibliographic, item,
     * etc.)
     * @param acctUnit The unit accounting code to search with
     * @param code The code search term
     * @return A list of resulting VendorInfo objects
     */
    public List<VendorInfo> searchCode(RecordType recordType, int acctUnit,
            String code);
    
    /**
     * Searches for vendors using a description match.
     * 
     * @param recordType RecordType of the database (bibliographic, item,
     * etc.)
     * @param acctUnit The unit accounting code to search with
     * @param description The description search term
     * @return A list of resulting VendorInfo objects
     */
    public List<VendorInfo> searchDescription(RecordType recordType,
            int acctUnit, String description);
    
    /**
     * Gets the vendor's description given a record key and accounting unit.
     * 
     * @param recordKey RecordKey of the bib database
     * @param acctUnit Accounting unit 
     * @return Description of the vendor
     */
    public String getDescription(RecordKey recordKey, int acctUnit);
    
    /**
     * Gets the vendor's code given a record key and accounting unit.
     * 
     * @param recordKey RecordKey of the bib database
     * @param acctUnit Accounting unit 
     * @return Code of the vendor
     */
    public String getCode(RecordKey recordKey, int acctUnit);
    
    /**
     * Searches for vendors by code, with more options than the simple search.
     * 
     * @param s The search term to use
     * @return The list of resulting vendor data
     */
    public List<VendorInfo> searchCodeExtended(VendorCodeSearch s);
    
    /**
     * Searches for vendors by description, with more options than the simple
     * search.
     * 
     * @param s The search term to use
     * @return The list of resulting vendor data
     */
    public List<VendorInfo>  searchDescriptionExtended(VendorDescSearch s);
    
    /**
     * Gets a list of invoice ids using a given vendor code (number).
     * 
     * @param vendorNumber The vendor number to be searched on
     * @return A list of invoice ids corresponding to the vendor number provided
     */
    public List<Long> getInvoiceIdsByVendorNumber(String vendorNumber);
    
    /**
     * Gets a list of invoice data using a given vendor code (number).
     * 
     * @param vendorNumber The vendor number to search with
     * @param limit The number of invoices to return at most
     * @return A list of invoice data corresponding to the vendor provided
     */
    public List<String> getInvoiceDataList(String vendorNumber, int limit);

    /**
     * Retrieves a list of all vendors' WSDL data.
     *  
     * @return Collection of Vendwsdl
     */
    public Collection<? extends Vendwsdl> getVendwsdlTable();
    
    /**
     * Saves a collection of Vendwsdl to the persistent store.
     * 
     * @param wsdlTable the collection of Vendwsdl to store
     */
    public void putVendwsdlTable(Collection<? extends Vendwsdl> wsdlTable);

    /**
     * Finds the code-to-priority mapping stored for a vendor.
     *
     * @param vendorCode the code of the vendor
     * @return the vendor's priority map, or null if none is stored
     */
    public VendorPriorityMap findVendorPriorityMapping(String vendorCode);

    /**
     * Stores the priority map for the vendor it names, replacing any stored before.
     *
     * @param priorityMap the priority map to store
     */
    public void updateVendorPriorityMapping(VendorPriorityMap priorityMap);

}
