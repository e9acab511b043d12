/*
 * Handles fast-submit requests from the browser for datefield, MonthField and DateTimeField
 * components. The "action" parameter chooses between rebuilding a field's text from dateField[...]
 * parameters and opening the field's picker; both queue their Swing work with
 * SwingUtilities.invokeLater instead of running it here. The response is then either a small JSON
 * marker that tells the client to skip response processing or a fresh render of the windows. The
 * delimiter and format letters are read and cached the same way as in the date-field renderers.
 */
package com.taltalix.sierraweb.ajaxswing.fastsubmithandlers;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.FastSubmitHandler;
import com.creamtec.ajaxswing.core.HttpRequestData;
import com.creamtec.ajaxswing.rendering.html.HTMLClientAgent;
import com.taltalix.DateTimeField;
import com.taltalix.MonthField;
import com.taltalix.connect.envvariables;
import com.taltalix.datefield;
import com.taltalix.sierraweb.ajaxswing.custom_renderers.datefield.EnumDateField;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateFieldsFastSubmitHandler implements FastSubmitHandler
{
	private static final Logger LOG = LoggerFactory.getLogger(DateFieldsFastSubmitHandler.class);
	
	private String delimiter;
	private String dateFmt;
	

	@Override
	public void handle(ClientAgent clientAgent, HttpRequestData httpRequestData, String submitName)
	{
		try
		{
			boolean disableResponseProcessing = false;
			// A missing parameter leaves the flag false, and Boolean.parseBoolean also gives false
			// for any value other than "true", ignoring case.
			if(httpRequestData.getParams().containsKey("disableResponseProcessing"))
				disableResponseProcessing = Boolean.parseBoolean((String) httpRequestData.getParams().get("disableResponseProcessing"));
			
			String componentId = (String) httpRequestData.getParams().get("id");
			String action = (String) httpRequestData.getParams().get("action");
						
			// Component changes are queued through SwingUtilities.invokeLater rather than applied
			// on this thread.
			processRequest(action, componentId, httpRequestData);

			if(disableResponseProcessing)
			{
				clientAgent.getResponseData().setHtmlPage("{\"disableResponseProcessing\":true}");			
			} else
			{
				// When a page exists it is reset before renderWindowsOrRedirect builds the
				// response, and appended JavaScript is cleared after rendering.
				if (clientAgent.getHTMLPage()!=null)
					clientAgent.getHTMLPage().reset(false);
								
				((HTMLClientAgent)clientAgent).renderWindowsOrRedirect(httpRequestData);
				clientAgent.clearAppendJavaScript();
			}
		}
		catch (Exception ex)
		{
			// Any exception, including a failed cast of the client agent or of a parameter, is
			// logged and swallowed, and no error response is set here.
			LOG.error("Exception during setting new value for a datefield", ex);
		}
	}

	private void processRequest(String action, String componentId, HttpRequestData httpRequestData)
	{
		// A missing or unknown action does nothing, but the response below is still produced.
		if("updateDateFieldValues".equals(action))
		{
			updateDateFieldValues(httpRequestData, componentId);
		}
		else if("showDateDialog".equals(action))
		{
			showDateDialog(componentId);
		}
	}
	
	private void showDateDialog(String componentId)
	{
		Component dateField = lookupComponent(componentId);
		
		if(dateField != null)
		{
			// Each type opens its picker through its own method; DateTimeField uses useCalendar.
			if(dateField instanceof datefield)
				SwingUtilities.invokeLater(((datefield) dateField)::showDateDialog);
			else if(dateField instanceof MonthField)
				SwingUtilities.invokeLater(((MonthField) dateField)::showDateDialog);
			else if(dateField instanceof DateTimeField)
				SwingUtilities.invokeLater(((DateTimeField) dateField)::useCalendar);
			else 
				LOG.error("\"showDateDialog\" cannot be applied to the component " + componentId);
		}
	}
	
	private void updateDateFieldValues(HttpRequestData httpRequestData, String componentID)
	{
		// The parameters are read on the request thread, so the queued lambda captures a finished
		// map.
		Map<EnumDateField, String> newValues = extractDateFieldsValues(httpRequestData);
		SwingUtilities.invokeLater(() -> setNewDateFieldValues(componentID, newValues));
	}
		
	private Map<EnumDateField, String> extractDateFieldsValues(HttpRequestData httpRequestData)
	{
		Map<EnumDateField, String> newValues = new HashMap<>();
		for(EnumDateField field : EnumDateField.values())
		{
			// The parameter name uses the enum's string key: "dateField[hours]" fills HOUR. Parts
			// that are not sent are left out of the map.
			String text = (String) httpRequestData.getParams().get("dateField[" + field + "]");
			if(text != null)
				newValues.put(field, text);
		}
		
		return newValues;
	}
	
	private void setNewDateFieldValues(String componentId, Map<EnumDateField, String> newValues)
	{
		Component component = lookupComponent(componentId);
		
		if(component != null)
		{
			if(component instanceof datefield)
			{
				updateDatefieldValue((datefield) component, newValues);
			}
			else if(component instanceof MonthField)
			{
				updateMonthFieldValue((MonthField) component, newValues);
			}
			else if(component instanceof DateTimeField)
				updateDateTimeFieldValue((DateTimeField) component, newValues);
			
			else
				LOG.error("\"updateDateFieldValues\" cannot be applied to the component " + componentId);
		}
	}
	
	/**
	 * With format "dmy", delimiter "." and day 15, month 03, year 2024, the text becomes
	 * "15.03.2024"; a part missing from the map is written as "null" by String.format.
	 */
	private void updateDatefieldValue(datefield dateField, Map<EnumDateField, String> newValues)
	{
		// Update text
		dateField.getCDateField().setText(String.format("%s%s%s%s%s",
				newValues.get(charToEnumDateField(getDateFormat().charAt(0))), getDelimiter(),
				newValues.get(charToEnumDateField(getDateFormat().charAt(1))), getDelimiter(),
				newValues.get(charToEnumDateField(getDateFormat().charAt(2)))));
		
		// Update time if needed.		
		if(dateField.isTimeDisplayOptionSet())
		{
			// A missing or non-numeric hour or minute makes parseInt throw; this runs later on the
			// event thread, outside handle's try block.
			int hours = Integer.parseInt(newValues.get(EnumDateField.HOUR));
			int minutes = Integer.parseInt(newValues.get(EnumDateField.MINUTE));	
				
			dateField.setTime(hours, minutes);
		}
	}
	
	private void updateMonthFieldValue(MonthField monthField, Map<EnumDateField, String> newValues)
	{
		// "mdy" becomes "my", the same reduction MonthFieldCustomRenderer.getDateFormat uses, so
		// the text gets two parts such as "03/2024".
		String monthFmt = getDateFormat().replace("d", "");
		
		monthField.setText(String.format("%s%s%s", newValues.get(charToEnumDateField(monthFmt.charAt(0))), getDelimiter(), newValues.get(charToEnumDateField(monthFmt.charAt(1)))));
	}
	
	private void updateDateTimeFieldValue(DateTimeField dateTimeField, Map<EnumDateField, String> newValues)
	{
		// This produces the layout that DateTimeFieldCustomRenderer reads at fixed positions, for
		// example "03/15/2024 09:30 PM".
		dateTimeField.setText(String.format("%s%s%s%s%s %s:%s %s",
				newValues.get(charToEnumDateField(getDateFormat().charAt(0))), getDelimiter(),
				newValues.get(charToEnumDateField(getDateFormat().charAt(1))), getDelimiter(),
				newValues.get(charToEnumDateField(getDateFormat().charAt(2))), newValues.get(EnumDateField.HOUR),
				newValues.get(EnumDateField.MINUTE), newValues.get(EnumDateField.AMPM)));
	}
	
	private Component lookupComponent(String componentId)
	{
		ClientAgent clientAgent = ClientAgent.getCurrentInstance();				
		Component component = clientAgent.lookupComponentWithId(componentId);
		
		// A missing component is logged and null is returned, so both callers skip it.
		if(component == null)
			LOG.error("Component with id = " + componentId + " has not been found!");
		
		return component;
	}
	
	private String getDelimiter()
	{
		if(delimiter == null)
		{
			envvariables envVariables = new envvariables();
			delimiter = envVariables.getDelimeter();
		}
		
		return delimiter;
	}
	
	private String getDateFormat()
	{
		if(dateFmt == null)
		{
			envvariables envVariables = new envvariables();
			// substring(0, 3) throws if the configured format is shorter than three characters.
			dateFmt = envVariables.getDateFmt().substring(0, 3);
		}
		return dateFmt;
	}
	
	private EnumDateField charToEnumDateField(char c)
	{
		switch(c)
		{
			case 'm':
				return EnumDateField.MONTH;
			case 'y':
				return EnumDateField.YEAR;
			case 'd':
				return EnumDateField.DAY;
		}
		
		// Any other letter gives null; HashMap.get(null) then returns null, and that part is
		// written as "null".
		return null;
	}
}
