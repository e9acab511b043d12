/*
 * Builds the help page template, either from a web file or from built-in markup, and turns its
 * <!--{name}--> placeholders into content. Both factories register the same token set through
 * createTokenList. processLine handles one template line at a time and renders for the language
 * and account carried in its MFAssortedData. It looks up the line's first placeholder among the
 * registered tokens and replaces it with the result of matchAndReplace when that yields text.
 * Otherwise, for button tokens, it uses a link around the icon option for that language and
 * account. Lines with no placeholder, or whose placeholder cannot be resolved, come back
 * unchanged.
 */
package com.taltalix.metafind;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class MFHelpWebForm extends MFBaseWebForm
{
	private static Logger mLog = Logger.getLogger(MFHelpWebForm.class.getName());

	private MFHelpWebForm()
		{
			super();
		}

	private MFHelpWebForm(String fileName)
		{
			super(fileName);
		}
		
	/**
	 * Returns null when processWebFile rejects the file, so callers must check the result.
	 */
	public static MFHelpWebForm create(String fileName)
		{
			MFHelpWebForm webForm = null;

			if (processWebFile(fileName) == true)
				{
					webForm = new MFHelpWebForm(fileName);
					if ( webForm != null )
						{
							webForm.createTokenList();
							webForm.addNameComment();
						}
				}
			return (webForm); 
		}

	/**
	 * Fallback template with no file behind it. It uses the logo, error message, simple search and
	 * advanced search placeholders, and each of these must be among the registered tokens to be
	 * replaced.
	 */
	public static MFHelpWebForm createDefault()
		{
			MFHelpWebForm webForm = new MFHelpWebForm();
			webForm.setDefaultFormName("MFHelp");

			webForm.addToWebForm("<!--{mftoplogo}-->");

			webForm.addToWebForm("<!--{mferrmsg}--> <br />");

			webForm.addToWebForm("<div class=\"appNavArea\">");
			
			webForm.addToWebForm("<!--{mfsimplesearchlink}-->");
			webForm.addToWebForm("<!--{mfadvsearchlink}-->");

			webForm.addToWebForm("<div class=\"appContentArea\">");
				webForm.addToWebForm("<h1>Research Pro Help</h1>");
				webForm.addToWebForm("Please contact your librarian.");
			webForm.addToWebForm("</div>");

			webForm.addToWebForm("<!--{mfbotlogo}-->");

			webForm.createTokenList();
			return(webForm);
		}

	/**
	 * Each token maps a placeholder name to a type, an action and an option key. The three links
	 * that the default markup does not use are still registered, so templates read from file can
	 * use them.
	 */
	public void createTokenList()
		{
			addToken("mftoplogo","wwwoption","MF_TOPLOGO");
			addToken("mfbotlogo","wwwoption","MF_BOTLOGO");
			addToken("mfadvsearchlink","formelement","button","MF_ICON_ADVANCED_SEARCH");
			addToken("mfsimplesearchlink","formelement","button","MF_ICON_SIMPLE_SEARCH");
			addToken("mftabbedsearchlink","formelement","button","MF_ICON_TABBED_SEARCH");
			addToken("mfret2cat","formelement","button","MF_ICON_RET2CAT");
			addToken("mfrethome","formelement","button","MF_ICON_RETHOME");
		}
		
	public String processLine(MFAssortedData assortedData)
		{
			String sReplace = null;

			if ( (assortedData != null) &&
				 (assortedData.getWebFormLine() != null) )
				{
					Matcher lineMatcher = mCompiledTokenPattern.matcher(assortedData.getWebFormLine());
					StringBuffer result = new StringBuffer();

					// find() is called only once, so only the first placeholder on a line is
					// examined.
					if ((lineMatcher != null) && lineMatcher.find())
						{
							String sLanguage  = assortedData.getLanguage();
							String sAccountID = assortedData.getAccountID();

							String sToken = lineMatcher.group(1);
							if (sToken != null)
								{
									MFToken token = getToken(sToken);
									if (token != null)
										{
										 sReplace = matchAndReplace(lineMatcher,token,sLanguage,sAccountID);
										 if (sReplace != null)
												return(sReplace);
											
										 // Only button form elements get the link handling below.
										 // Any other token that matchAndReplace could not resolve
										 // leaves the line unchanged.
										 if ( token.getType().equals("formelement") && 
											  token.getTypeAction().equals("button") )
											{
												String iconOption = getTokenOption(token.getActionOption(),
																				   sLanguage,
																				   sAccountID);
												if (iconOption != null)
													{
														if ( token.getName().equals("mftabbedsearchlink") )
															{
																sReplace = "<html:link action=\"loadSearchPage.do?searchpage=tabbed\">"+iconOption+"</html:link>";
																return (replace(lineMatcher,token.getName(),sReplace));
															}

														if ( token.getName().equals("mfadvsearchlink") )
															{
																sReplace = getAdvSearchLink(iconOption);
																return (replace(lineMatcher,token.getName(),sReplace));
															}

														if ( token.getName().equals("mfsimplesearchlink") )
															{
																sReplace = getSimpleSearchLink(iconOption);
																return (replace(lineMatcher,token.getName(),sReplace));
															}

														if ( token.getName().equals("mfrethome") )
															{
																sReplace = getRetToHome(iconOption);
																return (replace(lineMatcher,token.getName(),sReplace));
															}

														if ( token.getName().equals("mfret2cat") )
															{
																sReplace = getRet2Cat(iconOption,sLanguage);
																return (replace(lineMatcher,token.getName(),sReplace));
															}

														// A button name without its own link wrapper is
														// replaced by the bare icon option.
														return (replace(lineMatcher,token.getName(),iconOption));
													}
											}
								 	}
								}
						}
					else
						{
							return(assortedData.getWebFormLine());
						}
				}
			else
				{
					return( null);
				}

			return(assortedData.getWebFormLine());
		}
	
	public static String getVersion() { return("320.12"); }
}
