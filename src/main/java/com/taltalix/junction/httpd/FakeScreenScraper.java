/*
 * ScreenScraper variant whose fetchLines reads lines from a local file, set through setFile,
 * instead of from the network, using the platform charset.
 */
package com.taltalix.junction.httpd;

import com.taltalix.junction.utils.NetUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FakeScreenScraper extends ScreenScraper
{
	/**
	 * Static, so all instances share one file; it must be set before fetchLines is called.
	 */
	private static File file;

	public FakeScreenScraper() throws MalformedURLException
	{
		super(NetUtils.newDummyURL("http://localhost"));
	}

	FakeScreenScraper(URL u)
	{
		super(u);
	}

	public static void setFile(File f)
	{
		FakeScreenScraper.file = f;
	}

	
	@Override
	protected List<String> fetchLines() throws IOException
	{
		return FileUtils.readLines(file);
	}
}
