/*
 * Renders MonthField components, which show only a year and a month. getComponentData is replaced
 * entirely, so this widget gets no timezone, AM/PM or 24-hour data and uses the full component
 * width. getDateFormat strips 'd' from the inherited letters, turning "mdy" into "my", and
 * getDateValues sends only the parts actually present in the text.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers.datefield;

import com.creamtec.ajaxswing.core.NameUtils;
import com.taltalix.MonthField;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JComponent;

public class MonthFieldCustomRenderer extends AbstractDateFieldCustomRenderer
{
	/**
	 * A separate cache from the parent's private field; it holds the format after 'd' is removed.
	 */
	private String dateFmt;
	
	@Override
	protected Map<String, Object> getComponentData(Component component) 
	{
		MonthField monthField = (MonthField) component;
		Map<String, Object> templateData = new HashMap<>();
		templateData.put("enabled", monthField.isEnabled() && monthField.isEditable());
		templateData.put("delimiter", getDelimiter());
		templateData.put("showTime", false);
		templateData.put("showTimezone", false);
		
		// Two letters are sent, matching the year and month parts.
		char[] dateFormat = new char[] {getDateFormat().charAt(0), getDateFormat().charAt(1)};
		templateData.put("datefmt", dateFormat);
		
		templateData.put("width", component.getWidth());
		
		return templateData;
	}

	@Override
	protected boolean getShowTime(Component component)
	{
		return false;
	}
	
	@Override
	protected String getInternalEditorId(Component component)
	{
		MonthField monthField = (MonthField) component;
		return NameUtils.getComponentName(monthField.asComponentToFocus());
	}

	@Override
	protected boolean isEnabled(Component component)
	{
		MonthField monthField = (MonthField) component;
		JComponent cmonthfield = monthField.asComponentToFocus();
		
		// The enabled state comes from the focus component, while the editable state comes from
		// the MonthField itself.
		return cmonthfield.isEnabled() && monthField.isEditable();
	}
	
	@Override
	protected String getDateFormat()
	{
		if(dateFmt == null)
			dateFmt = super.getDateFormat().replace("d", "");
			
		return dateFmt;			
	}
	
	@Override
	protected Class<?> getTargetClass()
	{	
		return MonthField.class;
	}

	@Override
	protected final Map<String, Object> getDateValues(Component component)
	{
		Map<String, Object> values = new HashMap<>();
		String text = ((MonthField) component).getText(true);
		String[] data = text.split(Pattern.quote(getDelimiter()));
		
		// Only fields present in the text are passed on
		int index = getDateFormat().indexOf('y');		
		// With format "my" and text "03", data is ["03"]; the year index 1 is out of range and
		// skipped, so only the month is sent.
		if(index > -1 && index < data.length)
			values.put(EnumDateField.YEAR.toString(), data[index]);
		
		index = getDateFormat().indexOf('m');		
		if(index > -1 && index < data.length)
			values.put(EnumDateField.MONTH.toString(), data[index]);

		return values;
	}
}
