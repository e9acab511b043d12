/*
 * Renders datefield components, whose date text lives in an inner cdatefield editor. The enabled
 * state, the date text and the editor id all come from that inner editor. Time is shown in 24-hour
 * form and only when the field's time display option is set. The allowed range comes from the
 * field's after and before dates.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers.datefield;

import com.creamtec.ajaxswing.core.NameUtils;
import com.taltalix.cdatefield;
import com.taltalix.datefield;

import java.awt.Component;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class DatefieldCustomRenderer extends AbstractDateFieldCustomRenderer
{
	@Override
	protected Class<?> getTargetClass()
	{
		return datefield.class;
	}
	@Override
	protected boolean getShowTime(Component component)
	{
		datefield field = (datefield) component;
		return field.isTimeDisplayOptionSet();
	}
	@Override
	protected boolean isEnabled(Component component)
	{
		datefield field = (datefield) component;
		cdatefield dateField = field.getCDateField();
		// Both enabled and editable are read from the inner editor, not from the outer datefield.
		return dateField.isEnabled() && dateField.isEditable();
	}
	@Override
	protected String getInternalEditorId(Component component)
	{		
		datefield field = (datefield) component;
		cdatefield editor = field.getCDateField();
	
		// The inner editor's component name becomes internalEditorId in the template data, so the
		// template can refer to that editor.
		return NameUtils.getComponentName(editor);
	}
	
	@Override
	protected boolean is24hFormat()
	{
		return true;
	}
	
	@Override
	protected final Map<String, Object> getDateValues(Component component)
	{
		datefield dateField = (datefield) component;
		Map<String, Object> values = new HashMap<>();
		
		// structure of returned string is
		// 00/00/0000
		cdatefield textField = dateField.getCDateField();
		// Pattern.quote makes a delimiter such as "." match literally; with format "dmy",
		// "15.03.2024" splits into ["15","03","2024"], giving the day at index 0.
		String[] data = textField.getText().split(Pattern.quote(getDelimiter()));
		
		values.put(EnumDateField.YEAR.toString(), data[getDateFormat().indexOf('y')]);
		values.put(EnumDateField.MONTH.toString(), data[getDateFormat().indexOf('m')]);
		values.put(EnumDateField.DAY.toString(), data[getDateFormat().indexOf('d')]);
		
		// Hour and minute keys are added only with the time option, so without it the JSON sent to
		// the browser has only year, month and day.
		if(dateField.isTimeDisplayOptionSet())
		{
			// structure of returned string is
			// 00:00
			String[] time = dateField.getTime().split(":");
			
			values.put(EnumDateField.HOUR.toString(), time[0]);
			values.put(EnumDateField.MINUTE.toString(), time[1]);
		}
		
		return values;  
	}
	
	@Override
	protected Calendar getRangeAfter(Component component)
	{
		return ((datefield) component).getAfterDate();
	}
	
	@Override
	protected Calendar getRangeBefore(Component component)
	{
		return ((datefield) component).getBeforeDate();
	}
}
