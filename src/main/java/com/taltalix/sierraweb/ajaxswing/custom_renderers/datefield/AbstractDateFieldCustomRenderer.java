/*
 * Builds the template data and follow-up browser script for date-like Swing components that share
 * one date-field template. getComponentData fills the template map from subclass hooks (enabled
 * state, time display, inner editor id, 24-hour flag) and from client settings such as the
 * timezone name and the AM/PM labels. doAfter then queues JavaScript that sends the field's
 * current parts and its allowed date range to the browser. Subclasses parse their own text in
 * getDateValues and may supply range bounds. The delimiter and the date-format letters are read
 * from environment settings on first use and cached per renderer instance.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers.datefield;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.connect.envvariables;
import com.taltalix.sierraweb.ajaxswing.custom_renderers.AbstractTemplateRenderer;
import com.taltalix.text.DateFormatter;

import java.awt.Component;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public abstract class AbstractDateFieldCustomRenderer extends AbstractTemplateRenderer
{
	private final static String TEMPLATE_NAME = "date-field.ftl";

	private String delimiter;
	/**
	 * Holds the first three format letters; the position of each of 'y', 'm' and 'd' in it is used
	 * as the index of that part in the split date text.
	 */
	private String dateFmt;		
	protected final Gson gson = new Gson();
	
	
	@Override
	protected Map<String, Object> getComponentData(Component component)
	{		
		Map<String, Object> templateData = new HashMap<>();		
		templateData.put("enabled", isEnabled(component));
		templateData.put("showTime", getShowTime(component));
		templateData.put("showTimezone", EOFactory.getEOBoolean("show_timezone", false));
		templateData.put("timezone", AppContext.getAppContext().getClientTimeZone().getDisplayName(false, TimeZone.SHORT));
		templateData.put("delimiter", getDelimiter());
		templateData.put("is24hFormat", is24hFormat());
		templateData.put("translatedAm", DateFormatter.m_AM);
		templateData.put("translatedPm", DateFormatter.m_PM);
		
		// The format must have at least three characters here or charAt throws;
		// MonthFieldCustomRenderer replaces this whole method, so its shorter format never reaches
		// this line.
		char[] dateFormat = new char[] {getDateFormat().charAt(0), getDateFormat().charAt(1), getDateFormat().charAt(2)};
		templateData.put("datefmt", dateFormat);
		
		String internalEditorId = getInternalEditorId(component);		
		
		templateData.put("width", component.getWidth() - 2);
		
		// When no inner editor exists the key is left out of the map entirely rather than stored
		// as null.
		if(internalEditorId != null)
			templateData.put("internalEditorId", internalEditorId);
				
		return templateData;
	}
	
	protected abstract boolean isEnabled(Component component);
	protected abstract boolean getShowTime(Component component);
	protected String getInternalEditorId(Component component) {return null;}
	protected boolean is24hFormat() { return false; }
	
	@Override
	protected String getTemplateName()
	{
		return TEMPLATE_NAME;
	}
	
	protected final String getDelimiter()
	{
		// A new envvariables is created only on the first call; later calls reuse the cached
		// delimiter.
		if(delimiter == null)
		{
			envvariables envVariables = new envvariables();
			delimiter = envVariables.getDelimeter();
		}
		
		return delimiter;
	}
	
	protected String getDateFormat()
	{
		if(dateFmt == null)
		{
			envvariables envVariables = new envvariables();
			// substring(0, 3) throws if the configured format is shorter than three characters.
			dateFmt = envVariables.getDateFmt().substring(0, 3);
		}
		return dateFmt;
	}

	@Override
	protected void doAfter(String compId, Component component)
	{
		ClientAgent clientAgent = ClientAgent.getCurrentInstance();
		
		// Update date fields values

		String jsonValues = getDateValueAsJsonString(component);
		// The values JSON is inserted unquoted as a JavaScript object literal, while the component
		// id is quoted as a string; values are sent before the range.
		clientAgent.appendJavaScript(String.format("updateDateFieldValue(\"%s\", %s);", compId, jsonValues));

		// Update disabled date ranges
		String jsonRange = getRangeAsJsonString(component);
		clientAgent.appendJavaScript(String.format("updateDateRange(\"%s\",%s);", compId, jsonRange));
	}
	
	private String getDateValueAsJsonString(Component component)
	{
		return gson.toJson(getDateValues(component));
	}
	protected abstract Map<String, Object> getDateValues(Component component);
	
	private String getRangeAsJsonString(Component component)
	{
		Calendar startDate = getRangeAfter(component);
		// Missing bounds fall back to 1900-01-01 and 2049-12-31, because GregorianCalendar months
		// count from 0, so (2049, 11, 31) is December 31.
		if(startDate == null)
			startDate = new GregorianCalendar(1900, 0, 1);
			
		Calendar endDate = getRangeBefore(component);
		if(endDate == null)
			endDate = new GregorianCalendar(2049, 11, 31);
		
		return rangeToJsonString(startDate, endDate);
	}
	protected Calendar getRangeBefore(Component component) 
	{
		return null;
	}
	protected Calendar getRangeAfter(Component component)
	{
		return null;
	}
	
	/**
	 * For the default range this yields
	 * {"start":{"year":1900,"month":0,"day":1},"end":{"year":2049,"month":11,"day":31}}.
	 */
	private String rangeToJsonString (Calendar startDate, Calendar endDate)
	{
		JsonObject range = new JsonObject();
		range.add("start", calendarToJson(startDate));
		range.add("end", calendarToJson(endDate));
		return range.toString();
	}
	
	private JsonObject calendarToJson(Calendar date)
	{
		// note: dayOfMonth == amount of the month day. 1 == first, 2 == second, etc.
		// month == starting from 0 (First) to 11 (last)
		
		JsonObject jsonDate = new JsonObject();
		jsonDate.addProperty("year", date.get(Calendar.YEAR));
		jsonDate.addProperty("month", date.get(Calendar.MONTH));
		jsonDate.addProperty("day", date.get(Calendar.DAY_OF_MONTH));				
		return jsonDate;
	}
}
