/*
 * Offers a money value for export as a Double scaled down by the local decimal precision, or as
 * its raw unformatted string.
 */
package com.taltalix.statistics;

import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;

import org.apache.log4j.Logger;

public class MoneyCell extends ExportableCell<money>
{

    private static final Logger logger = Logger.getLogger(MoneyCell.class);

    public MoneyCell(money _data)
    {
        super(_data);
    }

    Double getDoubleValueForExcel()
    {
        money amount = getData();
        Double dValue = null;
        try
        {
            if (amount != null) {
                dValue = Double.parseDouble(amount.toUnformattedString());

                // Divider is 10 to the precision: with precision 2, "12345" parses to 12345.0 and
                // divides to 123.45.
                int divider = 1;
                for (int k = 0; k < moneyfmt.getLocalFormat().getPrecision(); k++) {
                    divider *= 10;
                }
                dValue = dValue / divider;
            }
        }
        catch(NumberFormatException e)
        {
            // On failure dValue stays null, the same result as a null amount.
            logger.error(" Double.parseDouble failed to parse "+ amount.toUnformattedString());
        }
        return dValue;
    }

    String getUnformattedValue()
    {
        money amount = getData();
        if (amount != null)
        {
            return amount.toUnformattedString();
        }
        // A null amount yields the text "null", not a null reference.
        return "null";
    }
}
