package com.taltalix.browse2;

import com.taltalix.BehaviorConstantResourceModel;
import com.taltalix.ResourceModel;
import com.taltalix.SimpleResourceModel;
import com.taltalix.fixcodes;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.Field;
import com.taltalix.recordprofile.ProfileUtil;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Index entry for an order record; the fields are filled from a map by loadFields.
 */
public class OrderEntryPro extends indexentryPro implements MatTypeRenderable
{

  /**
   * Used for logging.
   */
  private static Logger
      logger = Logger.getLogger(OrderEntryPro.class);

  private String
      m_sMaterialType;

  private String
      m_sOrderDate;

  private String
      m_sLocationList;

  private String
      m_sStatus;

  private String
      m_sCopies;

  private String
      m_sEstimatedPrice;

  private String
      m_sVendor;

  private String
      m_sISXN;

  private DecimalFormat
      decimalFormat;

  /**
   * Constructor.  This will construct an OrderEntryPro object.
   *
   * @param   entry    PhraseIndexEntry object that this corresponds to.
   * @param   sField   VarFieldData object with information about this.
   * @param   citation Citation object with information about this.
   */
  public OrderEntryPro(PhraseIndexEntry entry, VarFieldData sField,
                       Citation citation)
  {
    super(entry, sField, citation, true);
  }

  /**
   * loadAllFields
   * <br>
   * <br>
   * Used to load all the Fields for an Order record.
   *
   * @param hFields Map of keys and values.
   * @param fields  Collection of Field objects.
   */
  public void loadAllFields(Map<String, String> hFields, Collection<Field> fields)
  {
    // Replaces the whole contents of hFields with the joined field values.
    hFields.clear();
    hFields.putAll(ProfileUtil.fieldsToMapJoined(fields));
  }

  /**
   * loadFields
   * <br><br>
   * <br>
   * Used to load many fields from an Order record.
   *
   * @param hFields Map of keys and values of fields loaded.
   */
  public void loadFields(Map<String, String> hFields)
  {
    // Must be set before setEstimatedPrice, which formats with it; 1234.5 becomes "$1,234.50".
    decimalFormat = new DecimalFormat("$###,##0.00"); 
    logger.info("Loading order " + hFields);
    if (logger.isDebugEnabled())
      logger.debug("Loading order " + hFields);
    String title = hFields.get("title");

    if (title != null)
      setTitleField(title);

    String author = hFields.get("author");
    if (author != null)
      addField("a", author);

    if (hFields.get("location") != null)
      setLocationList(hFields.get("location"));

    if (hFields.get("mattype") != null)
      setMaterialType(hFields.get("mattype"));

    // A missing key parses as false.
    setIsSuppressed(Boolean.parseBoolean(hFields.get("is_suppressed")));
    // The status code is turned into a description through fixcode table "20".
    setStatus(fixcodes.getInstance().getDescription("20", hFields.get("status")));
    setCopies(hFields.get("copy_count"));
    setEstimatedPrice(hFields.get("estimated_price"));
    setVendor(hFields.get("vendor_code"));

    model = ResourceModel.createModel();
    String recnum = super.getRecnum();
    // With these two model types the ISXN comes from the order's own field. With any other model,
    // the first linked bib record is used.
    if (model instanceof SimpleResourceModel ||
        model instanceof BehaviorConstantResourceModel)
    {
      String isxn = hFields.get("isxn");
      if (isxn != null)
      {
        // Keeps only the leading run of digits, hyphens and spaces. "978-0-12 (pbk.)" is stored as
        // "978-0-12", and the model gets "978012".
        int i = 0;
        for (i = 0; i < isxn.length() &&
            (Character.isDigit(isxn.charAt(i)) || isxn.charAt(i) == '-' || isxn.charAt(i) == ' '); i++);
        isxn = isxn.substring(0, i).trim();
        setISXN(isxn);
        model.setISXN(isxn.replaceAll("-","").replaceAll(" ",""));
      }
    }
    else    // Use the first linked bib record
    {
      // Requires at least one linked record key. The key's first character is dropped and the rest
      // parsed as the record number, so "x123" gives 123.
      String bibKey = getLinkedRecordKeys().iterator().next();
      BibRecord bib = null;
      RecordID id = new RecordID(RecordType.BIB, Integer.parseInt(bibKey.substring(1)));

      if (id != null)
        bib = new BibRecord(this, id);
      if (bib != null)
      {
        model.setRecord(bib);
      }
    }
    setLoaded();
  }

  /**
   * {@inheritDoc}
   *
   * @return String object with the publication date.
   */
  public String getPublicationDate()
  {
    return "";
  }

  /**
   * getISXN
   * <br>
   * <br>
   * Used to get the ISXN of the current object.
   *
   * @return String representing the ISXN
   */
  public String getISXN()
  {
    return m_sISXN;
  }

  /**
   * setISXN
   * <br>
   * <br>
   * Used to set the ISXN for the current object.
   *
   * @param isxn String object representing the ISXN.
   */
  public void setISXN(String isxn)
  {
    m_sISXN = isxn;
  }

  /**
   * getCopies
   * <br>
   * <br>
   * Used to get the number of copies availible.
   *
   * @return String object representing the number of copies.
   */
  public String getCopies()
  {
    return m_sCopies;
  }

  /**
   * setVendor
   * <br>
   * <br>
   * Used to set the string that represents the Vendor.
   *
   * @param vendor String object representing the Vendor.
   */
  public void setVendor(String vendor)
  {
    // A null vendor is stored as "none".
    if (vendor == null)
      m_sVendor = "none";
    else
      m_sVendor = vendor;
  }

  /**
   * getVendor
   * <br>
   * <br>
   * Used to get the String that represents the Vendor.
   *
   * @return String representing the Vendor.
   */
  public String getVendor()
  {
    return m_sVendor;
  }

  /**
   * setCopies
   * <br>
   * <br>
   * Used to set how many Copies are availible.
   *
   * @param copies String representing how many copies are availible.
   */
  public void setCopies(String copies)
  {
    // Keeps the text before the first comma: "3,1" gives "3" and null gives "". A comma in
    // position 0 keeps the whole string.
    copies = (copies == null ? "" : copies);
            
        int nDelim = copies.indexOf(',');
        if (nDelim > 0)
          m_sCopies = copies.substring(0, nDelim);
        else
          m_sCopies = copies;
  }

  /**
   * getRecordKeyString
   * <br>
   * <br>
   * Used to get a RecordKey String representation.
   *
   * @return String representation of a RecordKey.
   */
  public String getRecordKeyString()
  {
    return new RecordKey(getRecnum()).toPublicString();
  }

  /**
   * getEstimatedPrice
   * <br>
   * <br>
   * Used to get the estimated price.
   *
   * @return String representation of the Price.
   */
  public String getEstimatedPrice()
  {
    return m_sEstimatedPrice;
  }

  /**
   * setEstimatedPrice
   * <br>
   * <br>
   * Used to set the estimated price.
   *
   * @param estimatedPrice String representing the estimated price.
   */
  public void setEstimatedPrice(String estimatedPrice)
  {
    // A missing price shows as "$0.00". Text that is not a number throws NumberFormatException.
    // decimalFormat must already exist, which loadFields ensures.
    estimatedPrice = (estimatedPrice == null ? "0.0" : estimatedPrice);
    Double eprice = Double.parseDouble(estimatedPrice);

    m_sEstimatedPrice = decimalFormat.format(eprice);
  }

  /**
   * getStatus
   * <br>
   * <br>
   * Used to get the status.
   *
   * @return String object representing the status.
   */
  public String getStatus()
  {
    return m_sStatus;
  }

  /**
   * setStatus
   * <br>
   * <br>
   * Used to set the Status.
   *
   * @param status String representing the status.
   */
  public void setStatus(String status)
  {
    m_sStatus = status;
  }

  /**
   * getMaterialType
   * <br>
   * <br>
   * Used to get the material type.
   *
   * @return String representing the Material type.
   */
  public String getMaterialType()
  {
    return m_sMaterialType;
  }

  /**
   * setMaterialType
   * <br>
   * <br>
   * Used to set the Material type.
   *
   * @param matType String representing the Material type.
   */
  public void setMaterialType(String matType)
  {
    m_sMaterialType = matType;
  }

  /**
   * getOrderDate
   * <br>
   * <br>
   * Used to get the Order date.
   *
   * @return String representing the order date.
   */
  public String getOrderDate()
  {
    return m_sOrderDate;
  }

  /**
   * setOrderDate
   * <br>
   * <br>
   * Used to set the order date.
   *
   * @param date String object representing the Order date.
   */
  public void setOrderDate(String date)
  {
    m_sOrderDate = date;
  }

  /**
   * getLocationList
   * <br>
   * <br>
   * Used to get the Location list.
   *
   * @return String object containing the location list.
   */
  public String getLocationList()
  {
    return m_sLocationList;
  }

  /**
   * setLocationList
   * <br>
   * <br>
   * Used to set the Location list.
   *
   * @param locations String representation of the Location list.
   */
  public void setLocationList(String locations)
  {
    // Entries exactly equal to "multi" are skipped and the rest are trimmed. At most six locations
    // are listed, so "a,b,c,d,e,f,g" gives "a, b, c, d, e, f, ...".
    locations = (locations == null ? "" : locations);
    String[] aLocations = locations.split(",");
    int i = 0;
    m_sLocationList = "";
    for (String location : aLocations)
    {
      if (location.equals("multi"))
        continue;
      if (i > 5)
      {
        m_sLocationList += ", ...";
        return;
      }
      if (i != 0)
        m_sLocationList += ", ";
      m_sLocationList += location.trim();
      i++;
    }
  }
}
