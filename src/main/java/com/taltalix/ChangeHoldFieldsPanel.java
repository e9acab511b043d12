package com.taltalix;

import com.taltalix.fields.ChangeFieldsPanel;
import com.taltalix.fields.ChangeableComboField;
import com.taltalix.fields.ChangeableDateField;
import com.taltalix.fields.ChangeableField;
import com.taltalix.fields.ChangeableLocationField;
import com.taltalix.fields.ChangeableTextField;
import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Derived class that extends ChangeFieldsPanel to provide a
 * simpler interface for operations to do validation and return
 * the fields.
 */
public class ChangeHoldFieldsPanel extends ChangeFieldsPanel
{

private ChangeableField pickupLocation;
private ChangeableField limitToLocation;
private ChangeableField notBeforeDate;
private ChangeableField notAfterDate;
private ChangeableField holdNote;
private ChangeableField pickupByDate;

/** Constructor */
public ChangeHoldFieldsPanel(Calendar holdPlacedDate,
                             boolean hidePickupLocation) {
    // Hold notes are capped at 127 characters.
    final int MAX_HOLDNOTE_LEN = 127;

    // The defaults come from the server's date rather than the local clock.
    Calendar currentDate = datefield.getDateFromServer();

    // Initially, pick up by tomorrow
    Calendar tomorrow = new GregorianCalendar();
    // Tomorrow is the default for not-wanted-after and pick-up-by.
    tomorrow.setTime(currentDate.getTime());
    tomorrow.add(Calendar.DAY_OF_YEAR, 1);

    // 180 days after the hold was placed (or after the current date)
    Calendar sixMonthsAfterDatePlaced = new GregorianCalendar();

    // The limit is 180 days counted from the placed date, or from today when it is absent, not six
    // calendar months.
    if (holdPlacedDate != null)
        sixMonthsAfterDatePlaced.setTime(holdPlacedDate.getTime());
    else
        sixMonthsAfterDatePlaced.setTime(currentDate.getTime());

    sixMonthsAfterDatePlaced.add(Calendar.DAY_OF_YEAR, 180);

    // Pickup location
    boolean limitPickupToHoldshelfMap = optionscache.getInstance().
                                        getBooleanValue(OptionKey.LIMIT_PICKUP_TO_HOLDSHELFMAP) ||
                                        EOFactory.getEOBoolean("pagelist", false);

    // The choices are limited to the hold shelf map when the option or the "pagelist" EO flag is
    // set.
    if (limitPickupToHoldshelfMap) {
        combobox locationChoices = new combobox();
        Vector codeVector = new Vector();
        Vector descVector = new Vector();
        milproto.Request req = new milproto.Request("holdshelfmap");
        milproto proto = new milproto();
        Map holdshelfMap = proto.sendGet(req);

        Iterator keys = holdshelfMap.keySet().iterator();

        while (keys.hasNext()) {
            Object key = keys.next();
            Object value = holdshelfMap.get(key);

            // Each key is a description and the first list element is its code. Non-list and empty
            // entries are skipped, so the code and description vectors stay parallel.
            if(value instanceof List) {
                List optionValues = (List) value;
                if (optionValues != null && optionValues.size() > 0) {
                    descVector.add(key);
                    codeVector.add(optionValues.get(0));
                }
            }
        }
        locationChoices.setSortKey(combobox.SORT_BY_DESCRIPTION);
        locationChoices.setCodeVector(codeVector, false/*addEmptyChoice*/);
        locationChoices.setDescVector(descVector);

        // The empty choice code is five spaces.
        pickupLocation = new ChangeableComboField("Pickup Location",
            locationChoices,
            "     " /*emptyChoiceCode*/);
    } else {
        pickupLocation = new ChangeableLocationField("Pickup Location",
            RecordType.BIB,
            null /*location*/,
            false /*addEmptyChoice*/);
    }

    // Limit to location
    limitToLocation = new ChangeableLocationField("Limit To Location",
            RecordType.BIB,
            null /*location*/,
            true /*addEmptyChoice*/);

    // Not before date
    notBeforeDate = new ChangeableDateField("Not Wanted Before",
            currentDate,
            sixMonthsAfterDatePlaced);

    // Not after date
    notAfterDate = new ChangeableDateField("Not Wanted After",
            tomorrow,
            null);

    holdNote = new ChangeableTextField("Hold Note",
        20 /*numRows*/,
        MAX_HOLDNOTE_LEN,
        null /*initialValue*/);

    pickupByDate = new ChangeableDateField("Pick Up By",
            tomorrow,
            null);

    List fields = new ArrayList();

    // With hidePickupLocation the field is not shown, but getPickup still reads it.
    if (!hidePickupLocation)
        fields.add(pickupLocation);

    fields.add(notBeforeDate);
    fields.add(notAfterDate);
    fields.add(holdNote);
    setFields(fields);
}

/**
 * Validate the fields.
 *
 * @return String null if all is ok, error message if not.
 */
public String getValidationError() {
    // let parent complete the validation
    String error = super.getValidationError();
    return error;
}

/**
 * Return the pickup location field.
 */
public String getPickup() {
    return pickupLocation.getChangedValue();
}

/**
 * Return the not wanted before field.
 */
public String getNnb() {
    return notBeforeDate.getChangedValue();
}


/**
 * Return the not wanted after field.
 */
public String getNna() {
    return notAfterDate.getChangedValue();
}

/**
 * Return the pick up by date
 */
public String getPud() {
    return pickupByDate.getChangedValue();
}

/**
 * Return the limit to location value
 */
public String getLimloc() {
    return limitToLocation.getChangedValue();
}

/**
 * Return the Hold Note
 */
public String getNote() {
    return holdNote.getChangedValue();
}
}
