/*
 * Returns cached option values to the browser: each name in the optionKeys[] parameter is looked
 * up in OptionKey's registry, its value is read from optionscache, and the result goes back as
 * JSON with disableResponseProcessing set to true. Names with a null value are left out, and a
 * request without keys returns an empty options object.
 */
package com.taltalix.sierraweb.ajaxswing.fastsubmithandlers;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.FastSubmitHandler;
import com.creamtec.ajaxswing.core.HttpRequestData;
import com.google.gson.Gson;
import com.taltalix.OptionKey;
import com.taltalix.optionscache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class OptionsCacheFastSubmitHandler implements FastSubmitHandler
{
	private final Logger LOG = Logger.getLogger(OptionsCacheFastSubmitHandler.class);
	private final Gson GSON = new Gson();
	
	@Override
	public void handle(ClientAgent clientAgent, HttpRequestData httpRequestData, String submitName)
	{
		try
		{			
			LOG.debug(String.format("Options has been requested: %s", submitName));
			// The "[]" suffix means the parameter arrives as an array of key names rather than a
			// single string.
			String[] optionKeyNames = (String[]) httpRequestData.getParams().get("optionKeys[]");
			Map<String, String> options = getOptionValues(optionKeyNames);
			
			String optionsAsJson = GSON.toJson(options);
			LOG.debug(String.format("Options to be returned: %s", optionsAsJson));
			
			// With one key "a" valued "1", the body is {"disableResponseProcessing":true,
			// "options":{"a":"1"}}.
			String responseData = String.format("{\"disableResponseProcessing\":true, \"options\":%s}", optionsAsJson);
			clientAgent.getResponseData().setHtmlPage(responseData);			
		}
		catch(Exception ex)
		{
			// Any failure is only logged, and no response body is set here.
			LOG.error("Exception in options cache fast submit processing", ex);
		}
	}
	
	private Map<String, String> getOptionValues(String[] keys)
	{
		if(keys != null)
		{
			Map<String, String> options = new HashMap<>();
			Map<String, OptionKey> allOptionKeys = OptionKey.getAllOptionKeys();
			
			for(String key : keys)
			{
				OptionKey optionKey = allOptionKeys.get(key);
				String value = optionscache.getInstance().getValue(optionKey);
				
				if(value != null)
					options.put(key, value);
			}
			
			return options;			
		} 
		else
			return Collections.emptyMap();
	}
}
