/*
 * Renders DateTimeField components, always with time shown. Their text is parsed at fixed
 * positions into year, month, day, hour, minute and AM/PM strings, and the allowed range comes
 * from the field's minimum and maximum timestamps.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers.datefield;

import com.taltalix.DateTimeField;

import java.awt.Component;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class DateTimeFieldCustomRenderer extends AbstractDateFieldCustomRenderer
{
	@Override
	protected boolean getShowTime(Component component)
	{
		return true;
	}
	
	@Override
	protected boolean isEnabled(Component component)
	{
		DateTimeField field = (DateTimeField) component;
		// The browser widget is enabled only when the field is both enabled and editable.
		return field.isEnabled() && field.isEditable();
	}

	@Override
	protected Class<?> getTargetClass()
	{
		return DateTimeField.class;
	}
	
	@Override
	protected final Map<String, Object> getDateValues(Component component)
	{
		DateTimeField dateField = (DateTimeField) component;
		Map<String, Object> values = new HashMap<>();
		
		// structure of returned string is
		// 00/00/0000 00:00 AM
		String data = dateField.getText();
		
		// The first ten characters are split on the quoted delimiter and indexed by format letter;
		// with format "mdy" and text "03/15/2024 09:30 PM", date is ["03","15","2024"], so the
		// year is date[2].
		String[] date = data.substring(0, 10).split(Pattern.quote(getDelimiter()));
		// Characters 11 to 18 give "09:30 PM", so the hour is "09", the minute "30" and the AM/PM
		// part "PM"; text shorter than 19 characters makes substring throw.
		String time = data.substring(11, 19);
		
		values.put(EnumDateField.YEAR.toString(), date[getDateFormat().indexOf('y')]);
		values.put(EnumDateField.MONTH.toString(), date[getDateFormat().indexOf('m')]);
		values.put(EnumDateField.DAY.toString(), date[getDateFormat().indexOf('d')]);
		values.put(EnumDateField.HOUR.toString(), time.substring(0, 2));
		values.put(EnumDateField.MINUTE.toString(), time.substring(3, 5));
		values.put(EnumDateField.AMPM.toString(), time.substring(6, 8));
		
		return values;
	}
	@Override
	protected Calendar getRangeAfter(Component component)
	{
		return ((DateTimeField) component).getMinimumTimestamp();
	}
	@Override
	protected Calendar getRangeBefore(Component component)
	{
		return ((DateTimeField) component).getMaximumTimestamp();
	}
}
