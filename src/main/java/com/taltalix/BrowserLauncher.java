package com.taltalix;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens an address (http:, file:, mailto: ...) in the user's browser or mail program.
 */
public class BrowserLauncher
{
	private BrowserLauncher() {
	}

	/**
	 * Hands the address to the desktop's browser (or mail program for mailto:). Where the
	 * desktop offers no browse action, the platform's own opener command is run.
	 *
	 * @throws IOException when the address is malformed or nothing could be started
	 */
	public static void openURL(String url) throws IOException {
		if (url == null || url.length() == 0)
			throw new IOException("No URL to open");
		URI uri;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			throw new IOException("Bad URL " + url + ": " + e.getMessage());
		}

		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			if (url.startsWith("mailto:") && desktop.isSupported(Desktop.Action.MAIL)) {
				desktop.mail(uri);
				return;
			}
			if (desktop.isSupported(Desktop.Action.BROWSE)) {
				desktop.browse(uri);
				return;
			}
		}

		String os = System.getProperty("os.name", "").toLowerCase();
		String[] cmd;
		if (os.startsWith("windows"))
			cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		else if (os.startsWith("mac"))
			cmd = new String[] { "open", url };
		else
			cmd = new String[] { "xdg-open", url };
		Runtime.getRuntime().exec(cmd);
	}
}
