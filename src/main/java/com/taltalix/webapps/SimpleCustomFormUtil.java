/*
 * Converts a custom form, given as text, into JSP text by replacing token lines with markup taken
 * from a token definition map. convertFile loads that map from the definition file under
 * targetPath, then passes it and the form's lines to transform. transform copies ordinary lines
 * through unchanged and emits the definition for each matched token. It uses a stack to pair if,
 * else and xif tokens so that each opened tag is closed later. Taglib imports are placed at the
 * top and page imports are inserted after the head tag.
 */
package com.taltalix.webapps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

public class SimpleCustomFormUtil extends CustomFormUtil {
	
	/**
	 * Definition file name, resolved against targetPath each time convertFile runs.
	 */
	private String m_tokenDefFilename;
	
	public SimpleCustomFormUtil(String serverName, int serverPort,
								ServletContext context, String target_path, String tokenDefFilename) {
		
		super(serverName, serverPort, context, target_path);
		m_tokenDefFilename = tokenDefFilename;
		
	}

	public SimpleCustomFormUtil(String serverName, int serverPort,
								ServletContext context, String target_path, String tokenDefFilename, boolean bDeleteIfJsp) {

		super(serverName, serverPort, context, target_path, bDeleteIfJsp);
		m_tokenDefFilename = tokenDefFilename;
		
	}

	private static String getTag(String startTag) {

		// Letters, digits and colons count as the tag name, so "<c:if test=x>" gives "c:if" and
		// "<h1>" gives "h1".
		String tagPattern = "<([a-zA-Z:][a-zA-Z0-9:]*) *.*";
		Pattern pattern = Pattern.compile(tagPattern);
		if (startTag == null) {
			startTag = null;
		}
		Matcher lineMatcher = pattern.matcher(startTag);
		String tag = null;
		// Only the first match is used, so "<div><span>" yields "div".
		if (lineMatcher.find()) {
			tag = lineMatcher.group(1);
		}
		return tag;
	}
	
	private static void transform(Map defMap, BufferedReader bufReader, StringBuffer buffer) throws IOException { 
		String line;
		// Each entry is a pair {token, definition} for an open if or else block; the definition
		// supplies the tag name that a later else or xif closes.
		Stack stack = new Stack();
		String[] keyValue = null;
		String key = null;

		Object taglibimports = defMap.get("taglibimports");
		if ( taglibimports != null ) {
			buffer.append( taglibimports ).append('\n');
		}
		
		while ((line = bufReader.readLine()) != null) {
			Matcher beginLineMatcher = mCompiledBeginTokenPattern.matcher(line);
			if (beginLineMatcher.find()) {
				String token = beginLineMatcher.group(1);
				// A token with its own definition takes precedence, so the else and xif branches
				// below are reached only when the map has no entry under those names.
				String tokenDef = (( defMap.get(token) == null) ? null : ((StringBuffer) defMap.get(token)).toString());
				if (tokenDef != null) {
					// Only tokens beginning with "if" open a block; other defined tokens are
					// emitted without being tracked.
					if (token.startsWith("if")) {
						// start of if construct
						buffer.append(tokenDef).append('\n');
						stack.push(new String[] { token, tokenDef });
					} else {
						buffer.append(tokenDef).append('\n');
					}
				} else if (token.equals("else")) {
					// An else with no open block is dropped and produces no output.
					if (stack.size() == 0) {
						continue;
					} else {
						// start of else construct
						keyValue = (String[]) stack.pop();
						// With the open block {"if-member", "<c:if test=...>"}, this looks up
						// "if-member-else"; if it is defined, "</c:if>" closes the if markup and
						// the else definition follows.
						key = keyValue[0] + "-else";
						tokenDef = ((defMap.get(key) == null) ? null : ((StringBuffer) defMap
							.get(key)).toString());
						String lastTokenDef = keyValue[1];
						if (tokenDef != null && token != null) { // if-else construct found: replace start tag with else def
							buffer.append("</").append(getTag(lastTokenDef)).append(">\n")
									.append(tokenDef).append("\n");
											
							// The else entry replaces the if entry, so a later xif closes the else
							// tag instead of the if tag.
							stack.push(new String[] { token, tokenDef });
						} else {
							// Without an else definition the if block stays open and the else line
							// is dropped.
							stack.push(keyValue);
						}
					}
				} else if (token.equals("xif")) {
					// An xif with nothing open is dropped as well.
					if (stack.size() == 0) {
						continue;
					} else {
						keyValue = (String[]) stack.pop();
						buffer.append("</").append(getTag(keyValue[1])).append(">\n");
					}

				} else {
					// The marker is written into the output so the page shows which token had no
					// definition.
					buffer.append("***un-supported token: ").append(token).append("****\n");
				}
			} else {
				buffer.append(line).append('\n');
			}
		}
		// add any additional imports for this page
		Object pageimports = defMap.get("pageimports");
		if ( pageimports != null ) {
			// Page imports go right after the first "<head>", which can only be found once the
			// whole page is in the buffer; a page without it gets a warning line at the very top
			// instead.
			int insertLocation = buffer.indexOf("<head>");
			if ( insertLocation == -1 ) {
				buffer.insert(0, "****<head> tag missing from the page ****\n");
			} else {
				insertLocation = insertLocation + "<head>".length();
				buffer.insert(insertLocation, pageimports);
			}
		}
	}
	
	@Override
	protected String convertFile(String customFile) {
		
		FileReader defReader;
		try {
			// Every failure to open, load or transform is logged and returns an empty string, so
			// the result alone does not separate failure from an empty form.
			defReader = new FileReader(targetPath + "/" + m_tokenDefFilename);
		} catch (FileNotFoundException e) {
			log.error("Could not open token definition file");
			return "";
		}
		Map defMap;
		try {
			defMap = loadTokensStack(defReader);
		} catch (IOException e) {
			try { defReader.close(); } catch (IOException ignored) {}
			log.error("IOException loading token definitions");
			return "";
		}
		
		StringReader customReader = new StringReader(customFile);
		BufferedReader bufReader = new BufferedReader(customReader);
		StringBuffer buffer = new StringBuffer();

		try {
			transform(defMap, bufReader, buffer);
		} catch (IOException e) {
			customReader.close();
			log.error("IOException transforming custom form to jsp");
			return "";
		}
		if (log.isDebugEnabled()) {
			log.debug("transform :\n" + buffer.toString());
		}
		customReader.close();
		return buffer.toString();
	}

	private static boolean transform(String defFormPath,
			String customFormPath, String outputPath) throws IOException { 
		Map defMap = loadTokensStack(defFormPath);
		File inputCustomForm = new File(customFormPath);
		if (!inputCustomForm.exists()) {
			if (log.isDebugEnabled()) {
				log.debug("customFormPath " + customFormPath + " doesn't exist");
			}
			// A missing input returns false before any output file is created.
			return false;
		}
		FileReader reader = new FileReader(inputCustomForm);
		BufferedReader bufReader = new BufferedReader(reader);
		FileWriter writer = new FileWriter(outputPath);
		
		StringBuffer buffer = new StringBuffer();
		transform(defMap, bufReader, buffer);
		String temp = buffer.toString();
		if (log.isDebugEnabled()) {
			log.debug("transform :\n" + temp);
		}
		writer.write(buffer.toString());
		reader.close();
		writer.close();
		return true;
	}

	public static void main(String[] args) throws IOException {
	}
}
