/*
 * Holds per-vendor acquisition statistics parsed from delimited records and renders a block of
 * summary totals, either as separate lines or as one HTML string. Callers pass records to
 * addEntry, which parses each into a StatEntry, appends it to an ordered list and adds its raw
 * counts into a running totals entry. Each StatEntry builds its display strings (averages and
 * percentages) from its counts right after parsing. The totals entry only gets those strings when
 * printTotals or appendHTMLTotals recomputes them, so rendering must follow the last addEntry;
 * clear resets both the list and the totals.
 */
package com.taltalix.acq.stat;

import com.taltalix.OptionKey;
import com.taltalix.connect.money;
import com.taltalix.loginOptions;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.util.iiitok;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

class VendStatDataModel
{
	/**
	 * Field separator inside each record: the non-printing control character with code 2, used
	 * instead of a comma or tab.
	 */
	public static String VENDSTAT_DELIMITER = "\002";

	/**
	 * Shared by all instances; getDisplayName consults it on each call rather than caching the
	 * choice per entry.
	 */
	private static loginOptions m_SettingOption = optionscache.getInstance();
	/**
	 * Entries in the order they were added, so the indexes used by getEntryAt follow the arrival
	 * order of records.
	 */
	private Vector m_EntryList = new Vector();
	/**
	 * Running sums of every entry's numeric fields. It is built with the private no-argument
	 * constructor, so no parsing happens and every count starts at zero.
	 */
	private StatEntry m_totalEntry = new StatEntry();
	
	protected VendStatDataModel()
	{
		// Gives the totals row a label in the code slot. Its vendor name stays null, so
		// getDisplayName returns null for this entry when the vendor-name option is on.
		m_totalEntry.im_sVendorCode = "Totals";
	}
	
	/**
	 * Add an entry to the end
	 * 
	 * @param sEntry delimited vendor statistics record
	 * @throws ParseException
	 *
	 */
	protected void addEntry(String sEntry)
		throws ParseException
	{
		// Parsing happens in the StatEntry constructor, so a malformed record throws before
		// anything reaches the list or the totals.
		addEntry(new StatEntry(sEntry));
	}
	
	
	/**
	 * Adds an entry and accumulates its counts into the totals.
	 */
	protected void addEntry(StatEntry Entry)
		throws ParseException
	{
		// Only raw counts and amounts are summed; the vendor address and the derived strings are
		// not. The totals' averages are recomputed later from these sums rather than by averaging
		// each vendor's averages: vendors with 3 and 1 orders and estimated totals 300 and 500
		// give 800 / 4 = 200, not the mean of 100 and 500.
		m_EntryList.add(Entry);
		
		m_totalEntry.im_nOrderCount += Entry.im_nOrderCount;
		m_totalEntry.im_nCopyOrdered += Entry.im_nCopyOrdered;
		m_totalEntry.im_nReceiptCount += Entry.im_nReceiptCount;
		m_totalEntry.im_nCopyReceived += Entry.im_nCopyReceived;
		m_totalEntry.im_nCancel += Entry.im_nCancel;
		m_totalEntry.im_nClaims += Entry.im_nClaims;
		m_totalEntry.im_nClaimOrder += Entry.im_nClaimOrder;
		m_totalEntry.im_nWeekCount += Entry.im_nWeekCount;
		m_totalEntry.im_nTwoWeeks += Entry.im_nTwoWeeks;
		m_totalEntry.im_nFourWeeks += Entry.im_nFourWeeks;
		m_totalEntry.im_nEightWeeks += Entry.im_nEightWeeks;
		m_totalEntry.im_nTwelveWeeks += Entry.im_nTwelveWeeks;
		m_totalEntry.im_nSixTeenWeeks += Entry.im_nSixTeenWeeks;
		m_totalEntry.im_nSeventeenWeeks += Entry.im_nSeventeenWeeks;
		m_totalEntry.im_nWeeks += Entry.im_nWeeks;
		m_totalEntry.im_nEprice += Entry.im_nEprice;
		m_totalEntry.im_nPaidAmt += Entry.im_nPaidAmt;
		m_totalEntry.im_nEpriceReceived += Entry.im_nEpriceReceived;
		m_totalEntry.im_nEpriceCancel += Entry.im_nEpriceCancel;
	}
	
	protected void clear()
	{
		m_EntryList.clear();
		// A fresh StatEntry zeroes every sum, but the Totals label is not set again here, so after
		// clear the totals entry has a null vendor code.
		m_totalEntry = new StatEntry();
	}
	
	protected void printTotals(List prtData)
	{
		milstring milString = milstring.getInstance();
		money moneyFormat = new money();
		
		if (m_totalEntry == null)
		{
			return;
		}
		
		// Must run before the getters below. addEntry only sums counts, so without this call the
		// totals' average and percentage strings would still be question marks or would be stale
		// from before later additions.
		m_totalEntry.performAdditionalCal();

		// Each statistic becomes one string in prtData, in the form label, numerator, slash,
		// denominator, equals, result.
		StringBuffer buf = new StringBuffer();
		buf.append(milString.getString("Average Estimated Price per Order : "));
		// The money helper formats the summed amount. The per-order average on the same line is
		// the string that performAdditionalCal produced with integer division.
		moneyFormat.setValue(m_totalEntry.getEprice());
		buf.append(" " + moneyFormat.toString());
		buf.append(" / ");
		buf.append(String.valueOf(m_totalEntry.getOrderCount()));
		buf.append(" = ");
		buf.append(m_totalEntry.getAverageEstPrice());
		prtData.add(buf.toString());

		buf = new StringBuffer();
		buf.append(milString.getString("Average Paid Amount of Receipts   :"));
		moneyFormat.setValue(m_totalEntry.getPaidAmt());
		buf.append(" " + moneyFormat.toString());
		buf.append(" / ");
		buf.append(String.valueOf(m_totalEntry.getReceiptCount()));
		buf.append(" = ");
		buf.append(m_totalEntry.getAverageAmtPaid());
		prtData.add(buf.toString());

		buf = new StringBuffer();
		buf.append(milString.getString("Average Estimated Price for Received Orders : "));
		moneyFormat.setValue(m_totalEntry.getEpriceReceived());
		buf.append(" " + moneyFormat.toString());
		buf.append(" / ");
		// The received-order average divides by the receipt count, the same denominator as the
		// paid-amount line above.
		buf.append(String.valueOf(m_totalEntry.getReceiptCount()));
		buf.append(" = ");
		buf.append(m_totalEntry.getAverageEstPriceRecd());
		prtData.add(buf.toString());

		buf = new StringBuffer();
		buf.append(milString.getString("Average Delivery Time :"));
		// Total weeks over the number of orders that have a delivery time; for example, 30 / 8
		// gives 3.75.
		buf.append(" " + String.valueOf(m_totalEntry.getNumWeeks()));
		buf.append(" / ");
		buf.append(String.valueOf(m_totalEntry.getWeekCount()));
		buf.append(" = ");
		buf.append(m_totalEntry.getAverageDeliveryTime());
		prtData.add(buf.toString());

		buf = new StringBuffer();
		// The bucket lines use addPercentLine, which computes from the counts directly instead of
		// reading a stored string. All six use the week count as the denominator.
		addPercentLine(buf, milString.getString("% Orders Received in  2  weeks"), 
				m_totalEntry.getTwoWeeks(), m_totalEntry.getWeekCount());
		prtData.add(buf.toString());

		buf = new StringBuffer();
		addPercentLine(buf, milString.getString("% Orders Received in  4  weeks"), 
					m_totalEntry.getFourWeeks(), m_totalEntry.getWeekCount());
		prtData.add(buf.toString());

		buf = new StringBuffer();
		addPercentLine(buf, milString.getString("% Orders Received in  8  weeks"), 
					m_totalEntry.getEightWeeks(), m_totalEntry.getWeekCount());
		prtData.add(buf.toString());

		buf = new StringBuffer();
		addPercentLine(buf, milString.getString("% Orders Received in 12  weeks"), 
					m_totalEntry.getTwelveWeeks(), m_totalEntry.getWeekCount());
		prtData.add(buf.toString());

		buf = new StringBuffer();
		addPercentLine(buf, milString.getString("% Orders Received in 16  weeks"), 
					m_totalEntry.getSixteenWeeks(), m_totalEntry.getWeekCount());
		prtData.add(buf.toString());

		buf = new StringBuffer();
		addPercentLine(buf, milString.getString("% Orders Received in 17+ weeks"), 
					m_totalEntry.getSeventeenWeeks(), m_totalEntry.getWeekCount());
		prtData.add(buf.toString());

		buf = new StringBuffer();
		// The result is the string precomputed by performAdditionalCal with the order count as the
		// denominator, so it reads ? when there are no orders.
		buf.append(milString.getString( "% Cancelled :"));
		buf.append(" " + String.valueOf(m_totalEntry.getCancelCount()));
		buf.append(" / ");
		buf.append(String.valueOf(m_totalEntry.getOrderCount()));
		buf.append(" = ");
		buf.append(m_totalEntry.getPercentOrderCancelled());
		prtData.add(buf.toString());

		buf = new StringBuffer();
		buf.append(milString.getString("% Claimed :"));
		// The numerator is the number of orders that were claimed, not the number of claims. The
		// claim count appears in the two average lines that follow.
		buf.append(" " + String.valueOf(m_totalEntry.getClaimOrder()));
		buf.append(" / ");
		buf.append(String.valueOf(m_totalEntry.getOrderCount()));
		buf.append(" = ");
		buf.append(m_totalEntry.getPercentOrderClaimed());
		prtData.add(buf.toString());
		
		buf = new StringBuffer();
		// Claims per claimed order: 9 claims over 3 claimed orders gives 3.00, and zero claimed
		// orders gives ?.
		addAverageLine(buf, milString.getString("Average Claims per Claimed Order"), 
				m_totalEntry.getClaimCount(), m_totalEntry.getClaimOrder());
		prtData.add(buf.toString());
				
		buf = new StringBuffer();
		addAverageLine(buf, milString.getString("Average Claims per Order"), 
				m_totalEntry.getClaimCount(), m_totalEntry.getOrderCount());
		prtData.add(buf.toString());
	}
	
	/**
	 * Produces the same statistics in the same order as printTotals, but appends them all into the
	 * caller's buffer with an HTML line break after each line, instead of adding one list element
	 * per line.
	 */
	protected void appendHTMLTotals(StringBuffer buf)
	{
		milstring milString = milstring.getInstance();
		money moneyFormat = new money();
		
		if (m_totalEntry == null)
		{
			return;
		}
		
		// Recomputed here as well, because either renderer may be called first or after more
		// entries have been added.
		m_totalEntry.performAdditionalCal();

		buf.append(milString.getString("Average Estimated Price per Order : "));
		moneyFormat.setValue(m_totalEntry.getEprice());
		buf.append(" " + moneyFormat.toString());
		buf.append(" / ");
		buf.append(String.valueOf(m_totalEntry.getOrderCount()));
		buf.append(" = ");
		buf.append(m_totalEntry.getAverageEstPrice());
		buf.append("<br>");

		buf.append(milString.getString("Average Paid Amount of Receipts   :"));
		moneyFormat.setValue(m_totalEntry.getPaidAmt());
		buf.append(" " + moneyFormat.toString());
		buf.append(" / ");
		buf.append(String.valueOf(m_totalEntry.getReceiptCount()));
		buf.append(" = ");
		buf.append(m_totalEntry.getAverageAmtPaid());
		buf.append("<br>");

		buf.append(milString.getString("Average Estimated Price for Received Orders : "));
		moneyFormat.setValue(m_totalEntry.getEpriceReceived());
		buf.append(" " + moneyFormat.toString());
		buf.append(" / ");
		buf.append(String.valueOf(m_totalEntry.getReceiptCount()));
		buf.append(" = ");
		buf.append(m_totalEntry.getAverageEstPriceRecd());
		buf.append("<br>");

		buf.append(milString.getString("Average Delivery Time :"));
		buf.append(" " + String.valueOf(m_totalEntry.getNumWeeks()));
		buf.append(" / ");
		buf.append(String.valueOf(m_totalEntry.getWeekCount()));
		buf.append(" = ");
		buf.append(m_totalEntry.getAverageDeliveryTime());
		buf.append("<br>");

		addPercentLine(buf, milString.getString("% Orders Received in  2  weeks"), 
				m_totalEntry.getTwoWeeks(), m_totalEntry.getWeekCount());
		buf.append("<br>");

		addPercentLine(buf, milString.getString("% Orders Received in  4  weeks"), 
					m_totalEntry.getFourWeeks(), m_totalEntry.getWeekCount());
		buf.append("<br>");

		addPercentLine(buf, milString.getString("% Orders Received in  8  weeks"), 
					m_totalEntry.getEightWeeks(), m_totalEntry.getWeekCount());
		buf.append("<br>");

		addPercentLine(buf, milString.getString("% Orders Received in 12  weeks"), 
					m_totalEntry.getTwelveWeeks(), m_totalEntry.getWeekCount());
		buf.append("<br>");

		addPercentLine(buf, milString.getString("% Orders Received in 16  weeks"), 
					m_totalEntry.getSixteenWeeks(), m_totalEntry.getWeekCount());
		buf.append("<br>");

		addPercentLine(buf, milString.getString("% Orders Received in 17+ weeks"), 
					m_totalEntry.getSeventeenWeeks(), m_totalEntry.getWeekCount());
		buf.append("<br>");

		buf.append(milString.getString( "% Cancelled :"));
		buf.append(" " + String.valueOf(m_totalEntry.getCancelCount()));
		buf.append(" / ");
		buf.append(String.valueOf(m_totalEntry.getOrderCount()));
		buf.append(" = ");
		buf.append(m_totalEntry.getPercentOrderCancelled());
		buf.append("<br>");

		buf.append(milString.getString("% Claimed :"));
		buf.append(" " + String.valueOf(m_totalEntry.getClaimOrder()));
		buf.append(" / ");
		buf.append(String.valueOf(m_totalEntry.getOrderCount()));
		buf.append(" = ");
		buf.append(m_totalEntry.getPercentOrderClaimed());
		buf.append("<br>");
		
		addAverageLine(buf, milString.getString("Average Claims per Claimed Order"), 
				m_totalEntry.getClaimCount(), m_totalEntry.getClaimOrder());
		buf.append("<br>");
				
		addAverageLine(buf, milString.getString("Average Claims per Order"), 
				m_totalEntry.getClaimCount(), m_totalEntry.getOrderCount());
		buf.append("<br>");
	}
	
	/**
	 * Appends "sBegin : val1 / val2 = average", or "?" when val2 is zero.
	 */
	private void addAverageLine(StringBuffer buf, String sBegin, int val1, int val2)
	{
		// A new formatter is built on each call and fixed to exactly two decimals in the default
		// locale.
		NumberFormat numFormat = NumberFormat.getNumberInstance();
		numFormat.setMinimumFractionDigits(2);
		numFormat.setMaximumFractionDigits(2);
		
		buf.append(sBegin);
		buf.append(" : ");
		buf.append(String.valueOf(val1));
		buf.append(" / ");
		buf.append(String.valueOf(val2));
		buf.append(" = ");
		// The zero check comes before the division because a double divided by zero gives infinity
		// or NaN instead of failing. For example, 7 / 2 prints 3.50.
		buf.append( (val2 == 0) ? "?" : numFormat.format((double)val1/val2) );
	}
	
	/**
	 * Appends "sBegin : val1 / val2 = percentage", or "?" when val2 is zero.
	 */
	private void addPercentLine(StringBuffer buf, String sBegin, int val1, int val2)
	{
		// The percent formatter multiplies by 100, so 3 / 8 = 0.375 prints as 37.50% in an English
		// locale.
		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(2);
		percentFormat.setMaximumFractionDigits(2);
		
		buf.append(sBegin);
		buf.append(" : ");
		buf.append(String.valueOf(val1));
		buf.append(" / ");
		buf.append(String.valueOf(val2));
		buf.append(" = ");
		buf.append( (val2 == 0) ? "?" : percentFormat.format((double)val1/val2) );
	}

	/**
	 * @return Returns the numEntries.
	 */
	protected int getNumEntries()
	{
		return m_EntryList.size();
	}

	/**
	 * Returns StatEntry whose index is "index".
	 * @param index from 0 to numEntries - 1
	 * @return the selected StatEntry
	 */
	protected StatEntry getEntryAt(int index)
	{
		// An index outside 0 to size minus 1 makes Vector.elementAt throw
		// ArrayIndexOutOfBoundsException.
		return (StatEntry)m_EntryList.elementAt(index);
	}
	
	/**
	 * inner class to store single vendor statistic info
	 * 
	 */
	protected class StatEntry
	{
		private static final int NUM_ELEMENTS = 21;
	
		/**
		 * Raw fields, declared in the same order as the tokens of a record. The amounts are whole
		 * ints that are passed to the money formatter for display.
		 */
		private String	im_sVendorCode;
		private String	im_sVendorName;
		private int	im_nVendorAddress;
		private int	im_nOrderCount;
		private int	im_nCopyOrdered;
		private int	im_nReceiptCount;
		private int	im_nCopyReceived;
		private int	im_nCancel;
		private	int	im_nClaims;
		private	int	im_nClaimOrder;
		private int	im_nWeekCount;
		private int	im_nTwoWeeks;
		private int	im_nFourWeeks;
		private int	im_nEightWeeks;
		private int	im_nTwelveWeeks;
		private int	im_nSixTeenWeeks;
		private int	im_nSeventeenWeeks;
		private int	im_nWeeks;
		private int	im_nEprice;
		private int	im_nPaidAmt;
		private int	im_nEpriceReceived;
		private int	im_nEpriceCancel;

		/**
		 * Derived display strings start as ?, so every ratio reads as undefined until it is
		 * calculated with a nonzero denominator.
		 */
		private String	im_sAverageDeliveryTime = "?";
		private String	im_sAverageEstPrice = "?";
		private String	im_sAveragePriceRecd = "?";
		private String	im_sAverageAmtPaid = "?";
		private String	im_sPercentOrderRecd = "?";
		private String	im_sPercentOrderCancelled = "?";
		private String	im_sPercentOrderClaimed = "?";
		
		/**
		 * Used only for the totals entry, which starts with all counts at zero and skips parsing.
		 */
		private StatEntry() {}
		
		protected StatEntry(String sData)
			throws ParseException
		{
			parseData(sData);
		}
		
		/**
		 * Parses a delimited record: vendor code, vendor name, then the numeric fields.
		 * @param sData delimited vendor statistics record
		 * @throws ParseException if the vendor code is missing or a field is invalid
		 */
		private void parseData(String sData)
			throws ParseException
		{
			// tokenCount holds how many tokens were read before the failing one and becomes the
			// ParseException error offset. If the order count token (the fourth) fails, the offset
			// is 3.
			int tokenCount = 0;
			iiitok tokens = new iiitok(sData, VENDSTAT_DELIMITER);
			
			try 
			{
				im_sVendorCode = tokens.nextToken();
				// An empty or null code is rejected. Because this throw is inside the try, the
				// catch below replaces it, so callers see Invalid Data at offset 0.
				if (im_sVendorCode == null || im_sVendorCode.length() < 1)
				{
					throw new ParseException("Invalid Vendor code", 0);
				}
				
				++tokenCount;
				// The name is stored without any check.
				im_sVendorName = tokens.nextToken();

				++tokenCount;
				// From here on each field must be an integer. A missing token or non-numeric text
				// makes the tokenizer or parseInt throw, and the catch turns that into a
				// ParseException.
				im_nVendorAddress = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nOrderCount = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nCopyOrdered = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nReceiptCount = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nCopyReceived = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nCancel = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nClaims = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nClaimOrder = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nWeekCount = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nTwoWeeks = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nFourWeeks = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nEightWeeks = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nTwelveWeeks = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nSixTeenWeeks = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nSeventeenWeeks = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nWeeks = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nEprice = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nPaidAmt = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nEpriceReceived = Integer.parseInt(tokens.nextToken());

				++tokenCount;
				im_nEpriceCancel = Integer.parseInt(tokens.nextToken());
			}
			catch (Exception e)
			{
				throw new ParseException("Invalid Data", tokenCount);
			}
			
			// Runs only after all fields parsed, so an entry that throws never gets derived
			// strings and is never added by addEntry.
			performAdditionalCal();
		}
		
		/**
		 * Turns the raw counts into display strings. Each string goes back to ? when its
		 * denominator is zero, so a recalculation never keeps an old value. Called after parsing
		 * and again on the totals before rendering.
		 */
		private void performAdditionalCal()
		{
			NumberFormat numFormat = NumberFormat.getNumberInstance();
			NumberFormat percentFormat = NumberFormat.getPercentInstance();
			money moneyFormat = new money();
	
			numFormat.setMinimumFractionDigits(2);
			numFormat.setMaximumFractionDigits(2);
			percentFormat.setMinimumFractionDigits(2);
			percentFormat.setMaximumFractionDigits(2);
	
			if (im_nWeekCount > 0)
			{
				double value = (double)im_nWeeks/im_nWeekCount;
				im_sAverageDeliveryTime = numFormat.format(value);
			}
			else
			{
				im_sAverageDeliveryTime = "?";
			}
	
			if (im_nOrderCount > 0)
			{
				// The cast applies to the amount alone, so this is long integer division that
				// truncates: 1000 over 3 orders gives 333 before money formatting.
				moneyFormat.setValue((long)im_nEprice/im_nOrderCount);
				im_sAverageEstPrice = moneyFormat.toString();
	
				// Orders received over orders placed; 6 of 8 prints 75.00% in an English locale.
				double value = (double)im_nReceiptCount/im_nOrderCount;
				im_sPercentOrderRecd = percentFormat.format(value);
	
				value = (double)im_nCancel/im_nOrderCount;
				im_sPercentOrderCancelled = percentFormat.format(value);
	
				value = (double)im_nClaimOrder/im_nOrderCount;
				im_sPercentOrderClaimed = percentFormat.format(value);
			}
			else
			{
				im_sAverageEstPrice = "?";
				im_sPercentOrderRecd = "?";
				im_sPercentOrderCancelled = "?";
				im_sPercentOrderClaimed = "?";
			}
	
			if (im_nReceiptCount > 0)
			{
				// Both receipt-based averages divide by the receipt count and truncate in the same
				// way as the per-order average.
				moneyFormat.setValue((long)im_nEpriceReceived/im_nReceiptCount);
				im_sAveragePriceRecd = moneyFormat.toString();
	
				moneyFormat.setValue((long)im_nPaidAmt/im_nReceiptCount);
				im_sAverageAmtPaid = moneyFormat.toString();
			}
			else
			{
				im_sAveragePriceRecd = "?";
				im_sAverageAmtPaid = "?";
			}
		}

		/**
		 * @return Returns the vendor code.
		 */
		protected String getVendorCode()
		{
			return im_sVendorCode;
		}

		/**
		 * @return Returns the vendor name.
		 */
		protected String getVendorName()
		{
			return im_sVendorName;
		}

		protected String getDisplayName()
		{
			String name = null;
			// Chooses between name and code according to the shared option at the moment of the
			// call.
			if (m_SettingOption.getBooleanValue(OptionKey.USE_VENDOR_NAME))
			{
				name = getVendorName();
			}
			else
			{
				name = getVendorCode();
			}
			
			return name;
		}
		
		/**
		 * @return Returns the vendor address.
		 */
		protected int getVendorAddress()
		{
			return im_nVendorAddress;
		}

		/**
		 * @return Returns the order count.
		 */
		protected int getOrderCount()
		{
			return im_nOrderCount;
		}

		/**
		 * @return Returns the copies ordered.
		 */
		protected int getCopyOrdered()
		{
			return im_nCopyOrdered;
		}

		/**
		 * @return Returns the receipt count.
		 */
		protected int getReceiptCount()
		{
			return im_nReceiptCount;
		}

		/**
		 * @return Returns the copies received.
		 */
		protected int getCopyReceived()
		{
			return im_nCopyReceived;
		}

		/**
		 * @return Returns the cancel count.
		 */
		protected int getCancelCount()
		{
			return im_nCancel;
		}

		/**
		 * @return Returns the claim count.
		 */
		protected int getClaimCount()
		{
			return im_nClaims;
		}
		
		/**
		 * @return Returns the outstanding.
		 */
		protected int getOutstanding()
		{
			// Orders neither received nor cancelled, computed from the counts: 10 orders with 6
			// received and 1 cancelled gives 3.
			return im_nOrderCount - im_nReceiptCount - im_nCancel;
		}

		/**
		 * @return Returns the order claimed.
		 */
		protected int getClaimOrder()
		{
			return im_nClaimOrder;
		}

		/**
		 * @return Returns the week count.
		 */
		protected int getWeekCount()
		{
			return im_nWeekCount;
		}

		/**
		 * @return Returns the two weeks order count.
		 */
		protected int getTwoWeeks()
		{
			return im_nTwoWeeks;
		}

		/**
		 * @return Returns the four weeks order count.
		 */
		protected int getFourWeeks()
		{
			return im_nFourWeeks;
		}

		/**
		 * @return Returns the eight weeks order count.
		 */
		protected int getEightWeeks()
		{
			return im_nEightWeeks;
		}

		/**
		 * @return Returns the twelve weeks order count.
		 */
		protected int getTwelveWeeks()
		{
			return im_nTwelveWeeks;
		}

		/**
		 * @return Returns the sixteen weeks order count.
		 */
		protected int getSixteenWeeks()
		{
			return im_nSixTeenWeeks;
		}

		/**
		 * @return Returns the seventeen or more weeks order count.
		 */
		protected int getSeventeenWeeks()
		{
			return im_nSeventeenWeeks;
		}

		/**
		 * @return Returns the number of weeks.
		 */
		protected int getNumWeeks()
		{
			return im_nWeeks;
		}

		/**
		 * @return Returns the estimated price.
		 */
		protected int getEprice()
		{
			return im_nEprice;
		}

		/**
		 * @return Returns the amount paid.
		 */
		protected int getPaidAmt()
		{
			return im_nPaidAmt;
		}

		/**
		 * @return Returns the estimated price of received order.
		 */
		protected int getEpriceReceived()
		{
			return im_nEpriceReceived;
		}

		/**
		 * @return Returns the estimated price of cancelled order.
		 */
		protected int getEpriceCancel()
		{
			return im_nEpriceCancel;
		}
				
		/**
		 * @return Returns the estimated price neither received nor cancelled.
		 */
		protected int getOutstandingAmount()
		{
			// The same subtraction applied to estimated amounts: 1000 - 600 received - 100
			// cancelled leaves 300 outstanding.
			return im_nEprice - im_nEpriceReceived - im_nEpriceCancel;
		}
		
		/**
		 * @return Returns the average delivery time.
		 */
		protected String getAverageDeliveryTime()
		{
			return im_sAverageDeliveryTime;
		}
		
		/**
		 * @return Returns the average estimated price.
		 */
		protected String getAverageEstPrice()
		{
			return im_sAverageEstPrice;
		}
		
		/**
		 * @return Returns the average price received.
		 */
		protected String getAverageEstPriceRecd()
		{
			return im_sAveragePriceRecd;
		}

		/**
		 * @return Returns the average amount paid.
		 */
		protected String getAverageAmtPaid()
		{
			return im_sAverageAmtPaid;
		}
		
		/**
		 * @return Returns the percentage of orders received.
		 */
		protected String getPercentOrderRecd()
		{
			return im_sPercentOrderRecd;
		}
		
		/**
		 * @return Returns the percentage of orders cancelled.
		 */
		protected String getPercentOrderCancelled()
		{
			return im_sPercentOrderCancelled;
		}
		
		/**
		 * @return Returns the percentage of orders claimed.
		 */
		protected String getPercentOrderClaimed()
		{
			return im_sPercentOrderClaimed;
		}
	}
}
