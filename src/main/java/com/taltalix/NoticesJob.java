/*
 * Holds the settings of one notices job and fills them from the key-value table returned by
 * milnoticesprotocol.doNoticesShowJobDetail. loadFromServer checks the protocol version, asks for
 * the job by key and checks the reply status. It then reads each field in a fixed order, turning
 * "1"/other integer flags into booleans, numeric strings into ints, date strings into
 * MilDenseTimestamp and amounts into money. It stops with false at the first missing or unparsable
 * required field, so fields read before that point keep their new values and later ones keep their
 * old ones. The getters and setters store and return the fields without checks.
 */
package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.util.MilDenseTimestamp;

import java.util.Hashtable;

//Define structure to hold notices job
public class NoticesJob {
	private String m_sJobName;
	private String m_sNoticeType;
	/**
	 * After a successful load this is padded with trailing spaces to at least 5 characters.
	 */
	private String m_sLoc;
	/**
	 * Parsed from the reply only when the location equals "current"; otherwise loadFromServer sets
	 * it to 0.
	 */
	private int m_nPortloca;
	/**
	 * After loading this is "all", "recall" or the level number as a string, such as "3".
	 */
	private String m_sOdueLevel;
	/**
	 * After a parse succeeds this is "only_miss_claim", "no_miss_claim" or "all_odue", not the raw
	 * number.
	 */
	private String m_sOdue2ndLevel;
	private String m_sSort;
	private boolean m_bPrintTel;
	private boolean m_bIncludeTotal;
	private boolean m_bUseJapanese;
	private boolean m_bUseOrganization;
	private String m_sAddressOneRange;
	private String m_sAddressTwoRange;
	private String m_sFirmAddressRange;
	private boolean m_bAutoNoticesOn;
	private boolean m_bAll2Print;
	private boolean m_bSendViaFTP;
	private String m_sFTPData;
	private String m_sPrinterId;
	private String m_sOutputFile;
	private String m_sFTPCustomCommands;
	private String m_sSchedule;
	private int m_nEOGroup;
	private String m_sPatronRangeType;
	private String m_sPatronRange;
	private String m_sPatronPtypeLimit;
	private MilDenseTimestamp m_ChargeAfterDate;
	private MilDenseTimestamp m_ChargeBeforeDate;
	private MilDenseTimestamp m_TransferAfterDate;
	private MilDenseTimestamp m_TransferBeforeDate;
	private money m_ChargeAmountMin;
	private money m_ChargeAmountMax;
	private String m_sCheckoutLimit;
	private int m_nCheckoutCircText;
	private int m_nEmailSubjectText;
	private String m_sTemplateFamilyName;
	
	public NoticesJob()
		{
		}
	
	//Load up notices job and return status
	public boolean loadFromServer(String sKey, int nMaxOverdueLevel, String[] sArrayToReturnError)
		{
		//Make sure we have the version to handle Notices job
		if (milnoticesprotocol.getVersion() < 1)
			return false;
		
		String sData;
		
		//Ask for job data
		Hashtable h;
		// A null table means no reply, and it also returns false without an error message.
		h = milnoticesprotocol.doNoticesShowJobDetail(sKey);
		
		//Check for failure
		if (h == null)
			return false;
		
		//Make sure it worked
		sData = (String)h.get("status");
		// Only the exact string "ok" counts as success. On any other status, error_mesg is copied
		// into element 0, so the caller must pass an array with at least one slot; the copied
		// message may itself be null.
		if (sData == null || sData.compareTo("ok") != 0)
        {
			//Return failure message
			sArrayToReturnError[0] = (String) h.get("error_mesg");
			return false;
        }

		//Get job name
		sData = (String)h.get("sJobName");
		m_sJobName = sData;
		
		//Get template family name
		sData = (String)h.get("sSpiffyTemplateName");
		// The template name is the one field stored without a null check, so it may be null after
		// a successful load.
		m_sTemplateFamilyName = sData;

		//Get notice type
		sData = (String)h.get("eNoticeType");
		m_sNoticeType = sData;
		// The raw value is stored before the null check, so a failed load can leave the field
		// null.
		if (sData == null)
			return false;
		
		//Get location
		sData = (String)h.get("sLocation");
		m_sLoc = sData;
		if (sData == null)
			return false;

		//Pad location to 5 characters
		if (sData.length() < 5)
			{
			StringBuffer sb;
			sb = new StringBuffer(sData);
			
			while (sb.length() < 5)
				{
				sb.append(" ");
				}
			
			sData = sb.toString();
			}

		m_sLoc = sData;
		
		//Get portloca if location is "current", otherwise 0
		int nPortloca;
		nPortloca = 0;

		// The padded value is compared, and "current" is already seven characters, so padding
		// never changes this match.
		if (m_sLoc.compareTo("current") == 0)
			{
			sData = (String)h.get("nPortloca");
			try
				{
				// Integer.parseInt throws NumberFormatException on null as well as on bad text, so
				// a missing nPortloca also ends the load with false.
				nPortloca = Integer.parseInt(sData);
				}
			catch (NumberFormatException ex)
				{
				//Return failure
				return false;
				}
			}

		m_nPortloca = nPortloca;
	
		//Get overdue level
		sData = (String)h.get("nOdueLimit");
		String sOdue2ndLevel;
		sOdue2ndLevel = (String)h.get("odue2ndLimit");

		// Both raw strings are stored before the null check and the conversions below. A failure
		// partway through can leave them unconverted or half converted.
		m_sOdueLevel = sData;
		m_sOdue2ndLevel = sOdue2ndLevel;
		
		if (sData == null || sOdue2ndLevel == null)
			return false;

		int nOdueLevel;

		//Get nOdueLevel as int
		try
			{
			// m_sNoticeType is known to be non-null here because of the earlier check. Example:
			// "0" gives "all". "-1" gives "recall" only when the notice type is "odue"; for other
			// types it stays "-1".
			nOdueLevel = Integer.parseInt(sData);
			
			//Watch for "all levels"
			if (nOdueLevel == 0)
				{
				m_sOdueLevel = "all";
				}

			//Watch for "recall" overdue level
			if (m_sNoticeType.compareTo("odue") == 0 && nOdueLevel == -1)
				{
				m_sOdueLevel = "recall";
				}
			
			int nOdue2ndLevel;
			
			//Get nOdue2ndLevel as int
			nOdue2ndLevel = Integer.parseInt(sOdue2ndLevel);

			// Any value other than 1 or 2 falls through to "all_odue". For example, "7" gives
			// "all_odue", as "0" does.
			switch (nOdue2ndLevel)
				{
				//Only miss claim
				case 1:
					m_sOdue2ndLevel = "only_miss_claim";
					break;
				//No miss claim
				case 2:
					m_sOdue2ndLevel = "no_miss_claim";
					break;
				//All overdues
				case 0:
				default:
					m_sOdue2ndLevel = "all_odue";
					break;
				}
			}
		catch (NumberFormatException ex)
			{
			//Return failure
			return false;
			}
		
		//Get sort
		sData = (String)h.get("sSort");
		m_sSort = sData;
		
		if (sData == null)
			return false;
		
		//Get printing of record tel
		String sPrintTel;
		String sIncludeTotal;
		sPrintTel = (String)h.get("bPrintTel");
		sIncludeTotal = (String)h.get("bIncludeTotal");
		
		if (sPrintTel == null || sIncludeTotal == null)
			return false;
		
		int nTrans;
		// Both flags are reset before parsing, so a failure on the second leaves the first set and
		// the second false. Only exactly 1 gives true: "2" gives false, and "true" makes the
		// method return false.
		m_bPrintTel = false;
		m_bIncludeTotal = false;

		try
			{
			nTrans = Integer.parseInt(sPrintTel);
			m_bPrintTel = (nTrans == 1);

			nTrans = Integer.parseInt(sIncludeTotal);
			m_bIncludeTotal = (nTrans == 1);
			}
		catch (NumberFormatException ex)
			{
			//Return failure
			return false;
			}
			
		//Get use japanese format
		String sUseJapanese;
		String sUseOrganization;
		sUseJapanese = (String)h.get("bUseJapaneseFormat");
		sUseOrganization = (String)h.get("bUseOrgAddress");
		
		if (sUseJapanese == null || sUseOrganization == null)
			return false;

		// Same rule as the flags above: the integer 1 gives true, other integers give false, and
		// non-numeric text ends the load.
		m_bUseJapanese = false;
		m_bUseOrganization = false;

		try
			{
			nTrans = Integer.parseInt(sUseJapanese);
			m_bUseJapanese = (nTrans == 1);

			nTrans = Integer.parseInt(sUseOrganization);
			m_bUseOrganization = (nTrans == 1);
			}
		catch (NumberFormatException ex)
			{
			//Return failure
			return false;
			}
			
		
		//Get address range stuff
		String sAddressOneRange;
		String sAddressTwoRange;
		String sFirmAddressRange;
		
		sAddressOneRange = (String)h.get("sAddress1");
		sAddressTwoRange = (String)h.get("sAddress2");
		sFirmAddressRange = (String)h.get("sFirmAddress");
		
		m_sAddressOneRange = sAddressOneRange;
		m_sAddressTwoRange = sAddressTwoRange;
		m_sFirmAddressRange = sFirmAddressRange;
		
		// The three address strings are stored before this check, so a missing one still
		// overwrites the fields read so far.
		if (sAddressOneRange == null || sAddressTwoRange == null || sFirmAddressRange == null)
			return false;
		
		//Version 2 stuff
		if (milnoticesprotocol.getVersion() >= 2)
			{
			//Get auto notices, all to printer, send via ftp
			String sAutoNotices;
			String sAll2Print;
			String sSendViaFTP;
			sAutoNotices = (String)h.get("bAutoNotice");
			sAll2Print = (String)h.get("bAllToPrint");
			sSendViaFTP = (String)h.get("bFtp");
		
			if (sAutoNotices == null || sAll2Print == null || sSendViaFTP == null)
				return false;

			m_bAutoNoticesOn = false;
			m_bAll2Print = false;
			m_bSendViaFTP = false;

			try
				{
				nTrans = Integer.parseInt(sAutoNotices);
				m_bAutoNoticesOn = (nTrans == 1);

				nTrans = Integer.parseInt(sAll2Print);
				m_bAll2Print = (nTrans == 1);

				nTrans = Integer.parseInt(sSendViaFTP);
				m_bSendViaFTP = (nTrans == 1);
				}
			catch (NumberFormatException ex)
				{
				//Return failure
				return false;
				}
				
			//Get ftp data
			sData = (String)h.get("sFtpSite");
			m_sFTPData = sData;
			
			if (sData == null)
				return false;
			
			//Get ftp custom commands
			sData = (String)h.get("sFtpCustomCommand");
			
			// Custom commands and schedule are optional. A missing value becomes an empty string
			// instead of failing the load, unlike sFtpSite above.
			if (sData == null)
				sData = "";
			
			m_sFTPCustomCommands = sData;
			
			//Get schedule
			sData = (String)h.get("sSchedule");
			
			if (sData == null)
				sData = "";
			
			m_sSchedule = sData;
			}
			
		//Get printer id and file name
		m_sPrinterId = (String)h.get("sPrinterName");
		m_sOutputFile = (String)h.get("sOutputFile");
		// Printer name and output file are both required, even when FTP or auto notices are on.
		if (m_sPrinterId == null || m_sOutputFile == null)
			return false;
			
		//Get EO group
		sData = (String)h.get("nEOGroup");
		if (sData == null)
			return false;
			
		int nEOGroup;

		try
			{
			// The field is assigned only after a successful parse, so on failure it keeps its
			// previous value.
			nEOGroup = Integer.parseInt(sData);
			m_nEOGroup = nEOGroup;
			}
		catch (NumberFormatException ex)
			{
			//Return failure
			return false;
			}

		//Get the patron range type, patron range and ptype limit range
		m_sPatronRangeType = (String)h.get("ePatronRangeType");
		m_sPatronRange = (String)h.get("sPatronRange");
		m_sPatronPtypeLimit = (String)h.get("sPatronPtypeLimit");
		// All three patron strings are stored before the check, so a partial reply overwrites the
		// fields that were present.
		if (m_sPatronRangeType == null || m_sPatronRange == null || m_sPatronPtypeLimit == null)
			return false;
		
		//Get charge/transfer dates
		String sChargeAfterDate;
		String sChargeBeforeDate;
		String sTransferAfterDate;
		String sTransferBeforeDate;
		sChargeAfterDate = (String)h.get("timestampChargeAfterDate");
		sChargeBeforeDate = (String)h.get("timestampChargeBeforeDate");
		sTransferAfterDate = (String)h.get("timestampTransferAfterDate");
		sTransferBeforeDate = (String)h.get("timestampTransferBeforeDate");

		// All four date strings must be present before any timestamp object is built, so the date
		// fields change together or not at all.
		if (sChargeAfterDate == null || sChargeBeforeDate == null || sTransferAfterDate == null || sTransferBeforeDate == null)
			return false;
			
		// The timestamps are built straight from the reply strings; this method adds no checks of
		// its own on them.
		m_ChargeAfterDate = new MilDenseTimestamp(sChargeAfterDate);
		m_ChargeBeforeDate = new MilDenseTimestamp(sChargeBeforeDate);
		m_TransferAfterDate = new MilDenseTimestamp(sTransferAfterDate);
		m_TransferBeforeDate = new MilDenseTimestamp(sTransferBeforeDate);

		//Get charge amounts
		String sChargeAmountMin;
		String sChargeAmountMax;
		sChargeAmountMin = (String)h.get("nChargeAmountMin");
		sChargeAmountMax = (String)h.get("nChargeAmountMax");

		// Both amounts must be present before either money object replaces the old one.
		if (sChargeAmountMin == null || sChargeAmountMax == null)
			return false;
		
		m_ChargeAmountMin = new money(sChargeAmountMin);
		m_ChargeAmountMax = new money(sChargeAmountMax);

		//Get checkout limit
		sData = (String)h.get("checkoutLimit");
		m_sCheckoutLimit = sData;
		if (sData == null)
			return false;

		//Get checkout circ text
		sData = (String)h.get("nCheckoutCircText");
		if (sData == null)
			return false;
			
		int nCheckoutCircText;

		try
			{
			// Like nEOGroup, the field changes only after the integer parses.
			nCheckoutCircText = Integer.parseInt(sData);
			m_nCheckoutCircText = nCheckoutCircText;
			}
		catch (NumberFormatException ex)
			{
			//Return failure
			return false;
			}

		//Get email subject text
		sData = (String)h.get("nEmailSubjectText");
		if (sData == null)
			return false;
			
		int nEmailSubjectText;

		try
			{
			// This is the last required field; reaching the return below means every required
			// check passed.
			nEmailSubjectText = Integer.parseInt(sData);
			m_nEmailSubjectText = nEmailSubjectText;
			}
		catch (NumberFormatException ex)
			{
			//Return failure
			return false;
			}
			
					
		//Return OK
		return true;
		}
	
	//Accessor functions
	public String getJobName()       { return m_sJobName;          }
	public void setJobName(String sJobName)
		{
		m_sJobName = sJobName;
		}
		
	public String getNoticeType() { return m_sNoticeType; }
	public void setNoticeType(String sNoticeType)
		{
		m_sNoticeType = sNoticeType;
		}
	
	public String getLocation() { return m_sLoc;          }
	/**
	 * No padding is done here, unlike loadFromServer, so a value set this way may be shorter than
	 * five characters.
	 */
	public void setLocation(String sLocation)
		{
		m_sLoc = sLocation;
		}
	
	public int getPortloca() { return m_nPortloca;        }
	public void setPortloca(int nPortloca)
		{
		m_nPortloca = nPortloca;
		}
		
	public String getOdueLevel() { return m_sOdueLevel;   }
	/**
	 * Any string is accepted. loadFromServer produces only "all", "recall" or a number string, and
	 * the setters do not enforce that.
	 */
	public void setOdueLevel(String sOdueLevel)
		{
		m_sOdueLevel = sOdueLevel;
		}
	
	public String getOdue2ndLevel() { return m_sOdue2ndLevel;   }
	/**
	 * No mapping is done here; callers must supply the same words loadFromServer produces if they
	 * expect them.
	 */
	public void setOdue2ndLevel(String sOdue2ndLevel)
		{
		m_sOdue2ndLevel = sOdue2ndLevel;
		}
	
	public String getSort() { return m_sSort;             }
	public void setSort(String sSort)
		{
		m_sSort = sSort;
		}
	
	public boolean getPrintTel() { return m_bPrintTel;    }
	public void setPrintTel(boolean bPrintTel)
		{
		m_bPrintTel = bPrintTel;
		}
		
	public boolean getIncludeTotal() { return m_bIncludeTotal;    }
	public void setIncludeTotal(boolean bIncludeTotal)
		{
		m_bIncludeTotal = bIncludeTotal;
		}
		
	public boolean getUseJapanese() { return m_bUseJapanese;    }
	public void setUseJapanese(boolean bUseJapanese)
		{
		m_bUseJapanese = bUseJapanese;
		}
		
	public boolean getUseOrganization() { return m_bUseOrganization;    }
	public void setUseOrganization(boolean bUseOrganization)
		{
		m_bUseOrganization = bUseOrganization;
		}
	
	public String getAddressOne() { return m_sAddressOneRange;             }
	public void setAddressOne(String sAddressOne)
		{
		m_sAddressOneRange = sAddressOne;
		}
	
	public String getAddressTwo() { return m_sAddressTwoRange;             }
	public void setAddressTwo(String sAddressTwo)
		{
		m_sAddressTwoRange = sAddressTwo;
		}
		
	public String getFirmAddress() { return m_sFirmAddressRange;             }
	public void setFirmAddress(String sFirmAddress)
		{
		m_sFirmAddressRange = sFirmAddress;
		}
	
	public boolean getAutoNoticesOn() { return m_bAutoNoticesOn;    }
	public void setAutoNoticesOn(boolean bAutoNoticesOn)
		{
		m_bAutoNoticesOn = bAutoNoticesOn;
		}
	
	public boolean getAll2Print() { return m_bAll2Print;    }
	public void setAll2Print(boolean bAll2Print)
		{
		m_bAll2Print = bAll2Print;
		}
		
	public boolean getSendViaFTP() { return m_bSendViaFTP;    }
	public void setSendViaFTP(boolean bSendViaFTP)
		{
		m_bSendViaFTP = bSendViaFTP;
		}
	
	public String getFTPData() { return m_sFTPData;             }
	public void setFTPData(String sFTPData)
		{
		m_sFTPData = sFTPData;
		}
		
	public String getFTPCustomCommands() { return m_sFTPCustomCommands;             }
	public void setFTPCustomCommands(String sFTPCustomCommands)
		{
		m_sFTPCustomCommands = sFTPCustomCommands;
		}
	
	public String getSchedule() { return m_sSchedule;             }
	public void setSchedule(String sSchedule)
		{
		m_sSchedule = sSchedule;
		}
		
	public String getPrinterId() { return m_sPrinterId;             }
	public void setPrinterId(String sPrinterId)
		{
		m_sPrinterId = sPrinterId;
		}
	
	public String getOutputFile() { return m_sOutputFile;             }
	public void setOutputFile(String sOutputFile)
		{
		m_sOutputFile = sOutputFile;
		}

	public int getEOGroup() { return m_nEOGroup;          }
	public void setEOGroup(int nEOGroup)
		{
		m_nEOGroup = nEOGroup;
		}
	
	//Patron range type
	public String getPatronRangeType() { return m_sPatronRangeType;        }
	public void setPatronRangeType(String sPatronRangeType)
		{
		m_sPatronRangeType = sPatronRangeType;
		}
		
	//Patron range
	public String getPatronRange() { return m_sPatronRange;        }
	public void setPatronRange(String sPatronRange)
		{
		m_sPatronRange = sPatronRange;
		}
	
	//Patron ptype range
	public String getPatronPtypeLimit() { return m_sPatronPtypeLimit;        }
	public void setPatronPtypeLimit(String sPatronPtypeLimit)
		{
		m_sPatronPtypeLimit = sPatronPtypeLimit;
		}
	
	//Charge after date
	public MilDenseTimestamp getChargeAfterDate() { return m_ChargeAfterDate;        }
	/**
	 * The passed object is stored by reference, as are the other timestamp and money setters
	 * below.
	 */
	public void setChargeAfterDate(MilDenseTimestamp ChargeAfterDate)
		{
		m_ChargeAfterDate = ChargeAfterDate;
		}
	
	//Charge before date
	public MilDenseTimestamp getChargeBeforeDate() { return m_ChargeBeforeDate;        }
	public void setChargeBeforeDate(MilDenseTimestamp ChargeBeforeDate)
		{
		m_ChargeBeforeDate = ChargeBeforeDate;
		}
	
	//Transfer after date
	public MilDenseTimestamp getTransferAfterDate() { return m_TransferAfterDate;        }
	public void setTransferAfterDate(MilDenseTimestamp TransferAfterDate)
		{
		m_TransferAfterDate = TransferAfterDate;
		}
	
	//Transfer before date
	public MilDenseTimestamp getTransferBeforeDate() { return m_TransferBeforeDate;        }
	public void setTransferBeforeDate(MilDenseTimestamp TransferBeforeDate)
		{
		m_TransferBeforeDate = TransferBeforeDate;
		}
	
	//Charge amount min
	public money getChargeAmountMin() { return m_ChargeAmountMin;        }
	public void setChargeAmountMin(money ChargeAmountMin)
		{
		m_ChargeAmountMin = ChargeAmountMin;
		}
	
	//Charge amount max
	public money getChargeAmountMax() { return m_ChargeAmountMax;        }
	public void setChargeAmountMax(money ChargeAmountMax)
		{
		m_ChargeAmountMax = ChargeAmountMax;
		}
	
	//Checkout limit
	public String getCheckoutLimit() { return m_sCheckoutLimit;        }
	/**
	 * The checkout limit is kept as the reply's string and never parsed, unlike the integer fields
	 * next to it.
	 */
	public void setCheckoutLimit(String CheckoutLimit)
		{
		m_sCheckoutLimit = CheckoutLimit;
		}
		
	//Checkout Circ Text
	public int getCheckoutCircText() { return m_nCheckoutCircText;        }
	public void setCheckoutCircText(int nCheckoutCircText)
		{
		m_nCheckoutCircText = nCheckoutCircText;
		}
		
	//Email subject text
	public int getEmailSubjectText() { return m_nEmailSubjectText;        }
	public void setEmailSubjectText(int nEmailSubjectText)
		{
		m_nEmailSubjectText = nEmailSubjectText;
		}
		
	//Template family name
	public String getTemplateFamilyName() { return m_sTemplateFamilyName; }
	public void setTemplateFamilyName(String sTemplateFamilyName)
		{
		m_sTemplateFamilyName = sTemplateFamilyName;
		}
	}
