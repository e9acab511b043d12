package com.taltalix;

import com.taltalix.util.iiitok;

/**
 * WebOptionsItem
 *
 * This class represents one WWWOPTION line.
 */
public class WebOptionsItem
{
	private	String	mGroup;
	private	String	mKeyword;
	private String	mValue;
	private String	mComment;
	private	boolean	mDelete;
	private	boolean	mActive;
	private boolean mBlank;
	private boolean	mDisplayed;
	
	public WebOptionsItem()
	{
		// initialize all the values in this object
		setDelete( false );
		setActive();
		mBlank = false;
		mDisplayed = false;
		mKeyword = null;
		mComment = null;
		// An empty value lets dump take its length when a keyword has no value.
		mValue = "";
		mGroup = "iiiTomasoAlbinoni";
	}

	/**
	 * This method is the workhorse.  Given a line from
	 * the wwwoptions file, parse it and create the object.
	 * @param	line of text to parse
	 */
	public WebOptionsItem(String line)
	{
		this();
		iiitok tokens = new iiitok(line, "=");
		// count how many tokens there are to help weed out some formats
		int countTokens = tokens.countTokens();
		// get the position of the first pound sign in the line
		int indx = line.indexOf('#');
		// If the pound is a character beginning in the first two
		// markers and there's only one token, then the user already
		// commented this out, otherwise, it could be someone's
		// csh script or other stuff they put in it.
		if (indx > -1 && indx < 2 && countTokens == 1)
		{
			this.mComment = line;
			setInActive();
		}
		// otherwise, seperate the keyword from the value
		// and assign the Unfiled WWWOPTIONs group
		else if(tokens.hasMoreTokens())
		{
			// Every parsed option starts in this group. It is changed later only through setGroup.
			mGroup = "Unfiled WWWOPTIONs";
			mKeyword = tokens.nextToken().trim();
			// check for the pound sign if the pound sign is
			// the first entry in the string.  This means that
			// this item has been commented out.
			if (indx > -1 && indx < 2)
			{
				this.setInActive();
				mKeyword = mKeyword.substring(mKeyword.indexOf('#')+1).trim();
			}
			else
				setActive();
			if ( tokens.hasMoreTokens() ) {
				mValue = tokens.nextToken();
				// The '=' separators are put back between the remaining tokens, so a value that
				// itself contains '=' is kept whole.
				while( tokens.hasMoreTokens() ) {
					mValue += "=";
					mValue += tokens.nextToken();
				}
			}
		}
		else
		{
			// With no tokens at all, the line is treated as blank and inactive.
			this.mBlank = true;
			setInActive();
		}
	}
	
	public String getKeyword()
	{
		return mKeyword;
	}
		
	public void setKeyword( String kw )
	{
		mKeyword = kw;
	}
	
	public String getValue()
	{
		return( mValue );
	}
	
	public void setValue( String value )
	{
		mValue = value;
	}
	
	public String getGroup()
	{
		return( mGroup );
	}
	
	public void setGroup( String grp )
	{
		mGroup = grp;
	}
	
	/**
	 * this isn't really very useful for encapsulation, but in this
	 * case I don't think it's worth the effort.
	 */
	public String getComment()
	{
		return( mComment );
	}
	
	/**
	 * mark or unmark this item for deletion
	 */
	public void setDelete( boolean flag )
	{
		mDelete = flag;
	}
	
	public void	setActive()
	{
		mActive = true;
	}

	public void setInActive()
	{
		mActive = false;
	}
	
	public boolean isBlank()
	{
		return( mBlank );
	}
	
	public boolean isDelete()
	{
		return( mDelete );
	}
	
	public boolean isActive()
	{
		return( mActive );
	}
	
	public boolean isComment()
	{
		// This is true only for lines the constructor kept whole as comments.
		return( mComment != null );
	}
		
	/**
	 * returns if this WWWOPTION has been placed on a panel before
	 */
	public boolean	getDisplayed()
	{
		return( mDisplayed );
	}
	
	/**
	 * lets set a flag informing the application if this
	 * WWWOPTION has been placed on the original group panel.
	 * @param d
	 */
	public void	setDisplayed(boolean d)
	{
		mDisplayed = d;
	}
    
    public void dump()
	{
		if (this.mBlank)
		{
			System.out.println("<< a blank line >>");
			return; 
		}
		if (this.isComment())
		{
			System.out.println("<< comment " + this.mComment);
		}
		if (this.mKeyword != null)
		{
			// show at most the first 20 characters of the value
			int len = this.mValue.length();
			// At most 20 characters are printed. A 35 character value shows its first 20.
			if (len > 20)
				len = 20;
			System.out.print(" keyword '" + this.mKeyword + "'" +
			" value '" + this.mValue.substring(0, len) + "'" +
			" group " +
			( this.mGroup == null ? " none" : this.mGroup ));
		}		 
		// Comment and option lines both end here with their flags. Blank lines returned earlier.
		System.out.println(" active " + this.mActive +
			" delete " + this.mDelete + " >>");
	}    
}
