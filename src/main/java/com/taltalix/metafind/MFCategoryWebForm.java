/*
 * Rewrites one line of a web form for a single category, taking the line, category, value, target,
 * language and account from an MFAssortedData. processLine matches the inherited token pattern
 * against the line and looks up the token named by the first group. It first tries the common
 * replacement, then fills in the category itself. Whenever no token is found, no replacement is
 * made, or the category is skipped, the line is returned unchanged.
 */
package com.taltalix.metafind;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class MFCategoryWebForm extends MFBaseWebForm
{
	private static Logger mLog = Logger.getLogger(MFCategoryWebForm.class.getName());
	private static MFSearchMap mSearchMap = null;

	protected MFCategoryWebForm(String fileName)
	{
		super(fileName);
	}

	protected MFCategoryWebForm()
	{
		super();
	}

	public static String getVersion()
	{
		return "320.9";
	}

	public void createTokenList()
	{
		// Registers the "mfcategory" token with the type action "checkbox"; processLine compares
		// against both of these strings, so changing either here changes which branch it takes.
		addToken("mfcategory", "formelement", "checkbox");
	}

	public String processLine(MFAssortedData assortedData)
	{
		StringBuffer sbLine = new StringBuffer();
		Matcher lineMatcher = mCompiledTokenPattern.matcher(assortedData.getWebFormLine());

		if (lineMatcher.find())
		{
			String sToken = lineMatcher.group(1);
			if (sToken != null)
			{
				MFToken token = getToken(sToken);
				if (token != null)
				{
					MFCategory mfcategory = assortedData.getCategory();
					String categoryName = assortedData.getValue();

					String targetName = assortedData.getTarget();
					// With no explicit target, the category value doubles as the target name
					// passed to the checkbox.
					if(targetName == null)
						targetName = categoryName;
				
					String sLanguage = assortedData.getLanguage();
					String sAccountID = assortedData.getAccountID();
					//try the common token replacement first
					String sReplace = matchAndReplace(lineMatcher, token, sLanguage, sAccountID);

				   // sbLine is still empty here, so the delete is a no-op and the result is just
				   // the common replacement.
				   if (sReplace != null)
				   {
						sbLine.delete(0,sbLine.length());
						sbLine.append(sReplace);
				   }
					else
					{
						//Ensure that the default category has resources.  If it has not got
						//resources attached to it, do not display the default category.
						boolean mfdefault = false;
						if(mfcategory != null)
							mfdefault = mfcategory.isDefault();

						// Skips only a Default category that has no resources. A null category
						// leaves mfdefault false, so it still renders; a non-default category
						// renders even when it is empty.
						if (token.getName().equals("mfcategory") && ((mfcategory != null && mfcategory.isDefaultHasResources()) || !mfdefault))
						{
							if (token.getTypeAction().equals("checkbox"))
								sReplace = replace(lineMatcher, token.getName(), getCategoryCheckBox(targetName, categoryName, assortedData.getAttribute(), mfdefault));
							else
								sReplace = replace(lineMatcher, token.getName(), categoryName);

							if (sReplace != null)
							{
								sbLine.delete(0,sbLine.length());
								sbLine.append(sReplace);
							}
							else
								sbLine.append(assortedData.getWebFormLine());
						}
						else
						{
							sbLine.append(assortedData.getWebFormLine());
						}
					}
				}
				else
					sbLine.append(assortedData.getWebFormLine());
			}
			else
				sbLine.append(assortedData.getWebFormLine());
		}
		else
			sbLine.append(assortedData.getWebFormLine());

		return sbLine.toString();

	}

}
