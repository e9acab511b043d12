/*
 * Turns one patron's flat field map into a browse-list entry. loadFields sorts each key into typed
 * properties, extra display fields or address parts. It then builds the title from the name parts
 * and a single address line, and marks the entry loaded. getBrowsePrintData reads the properties
 * that loadFields set to render the columns of a printed browse list, and patrons have no jacket
 * icon.
 */
package com.taltalix.browse2;

import com.google.common.base.Joiner;
import com.taltalix.ResourceModel;
import com.taltalix.fixcodes;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.PatronName;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.PatronProfileUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class PatronEntryPro extends indexentryPro
{
	private static Logger logger = Logger.getLogger(PatronEntryPro.class);

	private int m_nPatronType;
	private String m_sHomeLib;
	private String m_sPatronMessage;

	private String m_sBarcode;
	private String m_sAddress;
	private String m_sTelephone;

	public PatronEntryPro(PhraseIndexEntry phraseEntry, VarFieldData sField, Citation citation)
	{
		super(phraseEntry, sField, citation);
	}



	/**
	 * Name keys and checkout_count are skipped in the loop, because the title is built from the
	 * whole map after it. A ptype value that is not an integer makes Integer.parseInt throw
	 * NumberFormatException, which ends the load before setLoaded. Barcode and telephone are
	 * stored and also added as display fields, and any key not handled here goes to addField
	 * unchanged.
	 */
	@Override
	public void loadFields(Map<String, String> hFields)
	{
		PhraseIndexEntry entry = getPhraseEntry();

		if (logger.isDebugEnabled())
			logger.debug("Loading patron " + hFields + " entry = " + entry);

		// The address parts are held in locals and combined only after the loop, so the map's
		// iteration order does not change the result.
		String street = null;
		String line2 = null;
		String city = null;
		String region = null;
		String postal = null;
		String country = null;
		String rawAddress = null;

		for (Map.Entry<String, String> field : hFields.entrySet())
		{
			String key = field.getKey();
			String value = field.getValue();

			if (isPatronNameField(key))
				continue;
			if (key.equals("checkout_count"))
				continue;
			else if (key.equals("ptype"))
				setPatronType(Integer.parseInt(value));
			else if (key.equals("home_library"))
				setHomeLibrary(value);
			else if (key.equals("message"))
				setPatronMessage(value);
			else if (key.equals("is_suppressed"))
				setIsSuppressed(Boolean.parseBoolean(value));
			else if (key.equals("barcode"))
			{
				setBarcode(value);
				addField(key, value);
			}
			else if (key.equals("address_street"))
				street = value;
			else if (key.equals("address_line2"))
				line2 = value;
			else if (key.equals("address_city"))
				city = value;
			else if (key.equals("address_region"))
				region = value;
			else if (key.equals("address_postal"))
				postal = value;
			else if (key.equals("address_country"))
				country = value;
			else if (key.equals("telephone"))
			{
				setTelephone(value);
				addField(key, value);
			}
			else if (key.equals("raw_address"))
			{
				// Dollar signs become spaces, so "12 Main St$Springfield" is stored as "12 Main St
				// Springfield".
				if (value != null)
					rawAddress = value.replace('$', ' ');
			}
			else
				addField(key, value);
		}

		PatronName patronName = PatronProfileUtil.patronNameForFields(hFields);

		// stripToNull turns blank parts into null and skipNulls drops them, so first "Ann", middle
		// "  " and last "Lee" give "Ann Lee". If all three are blank, the title is an empty
		// string.
		String fullName = Joiner.on(" ").skipNulls().join(StringUtils.stripToNull(patronName.getFirstName()),
				StringUtils.stripToNull(patronName.getMiddleName()),
				StringUtils.stripToNull(patronName.getLastName()));
		setTitleField(fullName);

		StringBuilder addr = new StringBuilder();
		// A usable raw address wins outright. Otherwise each valid part is appended with a
		// trailing space, except the country: street "1 Elm", city "Oslo" and no country give "1
		// Elm Oslo ". If nothing is valid, the address is an empty string.
		if (_validString(rawAddress))
			addr.append(rawAddress);
		else
		{
			addr.append(_validString(street) ? street + " " : "");
			addr.append(_validString(line2) ? line2 + " " : "");
			addr.append(_validString(city) ? city + " " : "");
			addr.append(_validString(region) ? region + " " : "");
			addr.append(_validString(postal) ? postal + " " : "");
			addr.append(_validString(country) ? country : "");
		}

		setAddress(addr.toString());

		// Replaces the inherited model with a newly created one before the entry is flagged as
		// loaded.
		model = ResourceModel.createModel();

		// Comes last, so the entry is flagged loaded only after every property, the title and the
		// address are set.
		setLoaded();
	}

	/**
	 * The match is exact and case-sensitive, and the list is rebuilt on each call.
	 */
	private boolean isPatronNameField(String name)
	{
		List<String> fieldNames = Arrays.asList("lastname", "firstname", "middlename");
		return fieldNames.contains(name);
	}

	/**
	 * Rejects null, whitespace-only text and the literal text "null".
	 */
	private boolean _validString(String str)
	{
		return (str != null && str.trim().length() > 0 && !str.equals("null"));
	}

	public void setAddress(String addr)
	{
		m_sAddress = addr;
	}

	public String getAddress()
	{
		return m_sAddress;
	}

	public void setTelephone(String phone)
	{
		m_sTelephone = phone;
	}

	public String getTelephone()
	{
		return m_sTelephone;
	}

	public void setBarcode(String barcode)
	{
		m_sBarcode = barcode;
	}

	public String getBarcode()
	{
		return m_sBarcode;
	}

	public void setPatronType(int nPatronType)
	{
		m_nPatronType = nPatronType;
	}

	public int getPatronType()
	{
		return m_nPatronType;
	}

	public void setHomeLibrary(String sHomeLib)
	{
		m_sHomeLib = sHomeLib;
	}

	public String getHomeLibrary()
	{
		return m_sHomeLib;
	}

	public void setPatronMessage(String sPatronMessage)
	{
		m_sPatronMessage = sPatronMessage;
	}

	public String getPatronMessage()
	{
		return m_sPatronMessage;
	}

	@Override
	public Icon loadBookJacketIcon()
	{
		return null;// no jacket for a patron!!
	}

	/**
	 * Column 0 is the 1-based row number with a dot, so row 4 gives "5.". Column 3 is the public
	 * record key followed by a space, and columns 2 and above 3 give an empty string.
	 */
	@Override
	public String getBrowsePrintData(int row, int column)
	{
		StringBuilder returnValue = new StringBuilder();

		switch (column)
		{
			case 0:
				{
					returnValue.append(String.valueOf(row + 1));
					returnValue.append(".");
				}
				break;
			case 1:
				{
					String fullHomeLibrary = null;
					if ((m_sHomeLib != null) && (!m_sHomeLib.isEmpty()))
					{
						// Looks up a description for the home library code and falls back to the
						// raw code when none is found. It stays null when the code is null or
						// empty.
						fullHomeLibrary = fixcodes.getInstance().getDescription("26",
								m_sHomeLib);
						if (fullHomeLibrary == null)
							fullHomeLibrary = m_sHomeLib;
					}
					// Joins the name, address, telephone, barcode and home library with a middle
					// dot between them.
					appendPrintData(returnValue, " \u00B7 ", m_sTitle, m_sAddress, m_sTelephone, m_sBarcode,
							fullHomeLibrary);
				}
				break;
			case 2:
				// not needed for patron
				break;
			case 3:

				// record number
				returnValue.append(new RecordKey(getRecnum()).toPublicString() + " ");
				break;
			default:
				break;
		}

		return returnValue.toString();
	}

}
