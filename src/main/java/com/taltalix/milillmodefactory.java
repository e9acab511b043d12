/*
 * Turns an integer type code and a non-null panel into a mode object, built by the matching mode
 * class's getInstance call, and rejects a null panel or an unmatched code with
 * IllegalArgumentException.
 */
package com.taltalix;

public class milillmodefactory 
{
	/**
	 * Accepted codes are 1, 3, 4, 18, 19 and 22 to 28; for example, type 3 returns
	 * checkinmode.getInstance(mainPanel).
	 */
	public static mode createMode(milcircpanel mainPanel, int type)
	{
	
		if (mainPanel == null)
			throw new IllegalArgumentException("main panel cannot be null");


		mode mode = null;


		switch(type)
		{
			case 22:
				mode = milillpatronmode.getInstance(mainPanel);
				break;


			case 23:
				mode = milillnewmode.getInstance(mainPanel);
				break;


			case 24:
				mode = milillartemailmode.getInstance(mainPanel);
				break;


			case 25:
				mode = milillpendingmode.getInstance(mainPanel);
				break;


			case 26:
				mode = milillcanceledmode.getInstance(mainPanel);
				break;


			case 27:
				mode = milillreturnedmode.getInstance(mainPanel);
				break;


			case 28:
				mode = milillfilledmode.getInstance(mainPanel);
				break;


			case 1:
				mode = checkoutmode.getInstance(mainPanel);
				break;


			case 3:
				mode = checkinmode.getInstance(mainPanel);
				break;


			case 4:
				mode = patroncheckinmode.getInstance(mainPanel);
				break;
				

			case 18:
				mode = CreateListsMode.getInstance(mainPanel);
				break;
				
			case 19:
				mode = CreateStatisticsMode.getInstance(mainPanel);
				break;
		}


		// Codes with no case, such as 2 or 5, leave mode null and fail here.
		if (mode == null)
			throw new IllegalArgumentException("invalid mode type = "+type);
		return mode;


	}
	

}
