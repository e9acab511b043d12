package com.taltalix.metafind;

import org.apache.log4j.Logger;

/**
 * Class that defines a resource.
 */
public class MFResource
{
  private static Logger mLog = Logger.getLogger(MFResource.class.getName());

  static public String getVersion( ) { return "320.9"; }

  private String mTargetName = null;

  private String mLongDisplayName = "";

  private String mShortDisplayName = "";

  private String mModule = null;

  private String mConfigFile = null;

  private String mDescription = null;

  /**
   * Starts at HIGH_WATER_SORT_ORDER so that a resource with no configured order sorts after every
   * configured one.
   */
  private int mSortOrder = HIGH_WATER_SORT_ORDER;

  private boolean mDefault = false;

  private boolean mFromDisk = false;

  private boolean mReadConfig = true;

  /** 
   * Our connector
   */
  private MFConnectorMap mConnectorMap = null;

  /**
   * Default sort order value (= 999999).
   *
   */
  public static final int HIGH_WATER_SORT_ORDER = 999999;

  /**
   * Constructor with the target name only
   * 
   * @param target Target name
   */
  public MFResource( String target )
  {
    this( target, false );
  }

  /**
   * Constructor with the target name and the from-disk flag
   *  
   * @param target Target name
   * @param fromDisk True if this resource is created from disk
   * 
   */
  public MFResource( String target, boolean fromDisk  )
  {
    // A null target leaves mTargetName null. Otherwise surrounding blanks are dropped, so " abc "
    // is stored as "abc".
    if ( target != null )
    {
      mTargetName = target.trim();
    }

    // Every constructor comes through here, so a resource is never the default until setDefault is
    // called.
    mDefault = false;
    mFromDisk = fromDisk;
  }

  /**
   * Constructor with more parameters
   *
   * @param target The target name.
   * @param module The java module name for this resource.
   * @param configFile The configuration file for this resource.
   * 
   */
  public MFResource( String target, String module, String configFile )
  {
    // Goes through the one-argument constructor, so a resource built this way always has the
    // from-disk flag false.
    this( target );
    mModule = module;
    mConfigFile = configFile;
  }

  /**
   * Constructor with more parameters
   *
   * @param target The target name.
   * @param displayName The displayName of the resource from the xml config file.
   * @param module The java module name for this resource.
   * @param configFile The configuration file for this resource.
   * 
   */
  public MFResource( String target, String displayName, String module, String configFile )
  {
    this( target, module, configFile );

    // With a null display name both names stay "", so the display-name getters fall back to the
    // target name.
    if ( displayName != null )
    {
      mLongDisplayName = displayName.trim();
      mShortDisplayName = displayName.trim();
    }
  }

  /**
   * Constructor with more parameters
   *
   * @param target The target name.
   * @param longDisplayName The long displayName of the resource from the xml config file.
   * @param shortDisplayName The short displayName of the resource from the xml config file.
   * @param module The java module name for this resource.
   * @param configFile The configuration file for this resource.
   * 
   */
  public MFResource( String target, String longDisplayName, String shortDisplayName, String module, String configFile )
  {
    this( target, module, configFile );

    if ( longDisplayName != null )
    {
      mLongDisplayName = longDisplayName.trim();
    }

    if ( shortDisplayName != null )
    {
      mShortDisplayName = shortDisplayName.trim();
    }
  }

  /**
   * Constructor with more parameters
   *
   * @param target The target name.
   * @param longDisplayName The long display Name of the resource from the xml config file.
   * @param shortDisplayName The short display Name of the resource from the xml config file.
   * @param module The java module name for this resource.
   * @param configFile The configuration file for this resource.
   * @param fDefault True if resource is the default
   * 
   */
  public MFResource( String target, String longDisplayName, String shortDisplayName, String module, String configFile, boolean fDefault )
  {
    this( target, longDisplayName, shortDisplayName, module, configFile );
    setDefault( fDefault );
  }

  /**
   * Method to display the resource name
   * 
   * @return Returns the real name of the resource that has the following 
   * priority: the long descriptive name, the short descriptive name, target name
   * 
   */
  public String getDisplayName( )
  {
    String retVal = null;

    // The branches are empty because the assignment inside each condition already holds the
    // result. A null or empty name falls through to the next choice, and the target name is the
    // last resort, which may itself be null.
    if ( ( retVal = getLongDisplayName() ) != null && retVal.length() > 0 )
    {
    }
    else if ( ( retVal = getShortDisplayName() ) != null && retVal.length() > 0 )
    {
    }
    else
    {
      retVal = getTargetName();
    }

    return retVal;
  }


  /**
   * Used to get the short display name, possibly complete w/ target name.
   * 
   *    Returns one of the following is this priority:
   *      - The short Display Name
   *      - The Target Name
   */
  public String getShortDisplayNameCompletion( )
  {
    String retVal = null;

    // The branch is empty because retVal already holds the non-empty short name. A null or empty
    // short name gives the target name.
    if ( ( retVal = getShortDisplayName() ) != null && retVal.length() > 0 )
    {
    }
    else
    {
      retVal = getTargetName();
    }

    return retVal;
  }

  /**
   * Used to get the long display name, but if it's not populated we will get the short
   * and if it's not we'll go for the target.
   * 
   *    Returns one of the following is this priority:
   *      - The long Display Name
   *      - The short Display Name
   *      - The Target Name
   */
  public String getLongDisplayNameCompletion( )
  {
    String retVal = null;

    if ( ( retVal = getLongDisplayName() ) != null && retVal.length() > 0 )
    {
    }
    else
    {
      // Delegating keeps the order long, then short, then target.
      retVal = getShortDisplayNameCompletion();
    }

    return retVal;
  }


  /**
   * @return The formal '<i>id</i>'  for this resource.
   * 
   */
  public String getTargetName()
  {
    return ( mTargetName );
  }

  /**
   * @return The informal longer '<i>name</i>' for this resource.
   * 
   */
  public String getLongDisplayName()
  {
    return ( mLongDisplayName );
  }

  /**
   * @param name Display name of a resource.
   * 
   */
  public void setLongDisplayName( String name )
  {
    // Unlike the constructors, the setters store the value untrimmed and accept null. The
    // display-name getters treat null like an empty string.
    mLongDisplayName = name;
  }

  /**
   * @return The informal shorter '<i>name</i>' for this resource.
   * 
   */
  public String getShortDisplayName()
  {
    return ( mShortDisplayName );
  }

  /**
   * @param name Short Display name of a resource.
   * 
   */
  public void setShortDisplayName( String name )
  {
    mShortDisplayName = name;
  }

  /**
   * @return The java module name for this resource.
   */
  public String getModule()
  {
    return ( mModule );
  }

  /**
   * @param module The java module name for this resource.
   */
  public void setModule( String module )
  {
    mModule = module;
  }

  /**
   * @return Description of this resource.
   */
  public String getDescription()
  {
    return ( mDescription );
  }
  /**
   * Set description of resource.
   * @param desc User's description of resource.
   * 
   */
  public void setDescription( String desc )
  {
    mDescription = desc;
  }

  /**
   * @param fDefault
   *          Indicates that a resource is the default.
   */
  public void setDefault( boolean fDefault )
  {
    mDefault = fDefault;
  }

  /**
   * @return Indicates whether or not resource is the default.
   */
  public boolean getDefault()
  {
    return ( mDefault );
  }

  /**
   * @param sortOrder
   *          The order value to sort this resource against.
   */
  public void setSortOrder( String sortOrder )
  {
    // A null, zero, negative or unparseable value gives 999999. For example "5" gives 5, "0" or
    // "-3" gives 999999, and "abc" logs an error and gives 999999. Integer.parseInt does not trim,
    // so " 5" also counts as unparseable.
    int iSort = HIGH_WATER_SORT_ORDER; // assign a default  high # to be sorted last

    if ( sortOrder != null )
    {
      try
      {
        iSort = Integer.parseInt( sortOrder, 10 );
        if ( iSort <= 0 ) iSort = HIGH_WATER_SORT_ORDER;

      }
      catch ( NumberFormatException nfe )
      {
        mLog.error( "sortOrder of '" + sortOrder + "' is not valid for " + mTargetName );
      }
    }

    setSortOrder( iSort );
  }

  /**
   * @param sortOrder
   *          The order value to sort this resource against.
   */
  public void setSortOrder( int sortOrder )
  {
    // Stores any value as given, with none of the checks the String overload applies.
    mSortOrder = sortOrder;
  }

  /**
   * @return The order value to sort this resource against.
   */
  public int getSortOrder()
  {
    return ( mSortOrder );
  }

  /**
  * @param  fromDisk 
  *          indicates if resource is from disk
  */
  public void setFromDisk( boolean fromDisk )
  {
    mFromDisk = fromDisk;
  }
  
  /**
   * @return fromDisk flag : if resource is from disk
   */
  public boolean getFromDisk( )
  {
    return mFromDisk;
  }
  
  /**
   * @param readConfig flag whether the config file should be read
   */
  public void setReadConfig(boolean readConfig)
  {
    mReadConfig = readConfig;

  }
  /**
   * @return name of the config file
   */
  public String getConfig()
  {
    return ( mConfigFile );
  }

  /**
   * Sets the config file and loads its connector.
   *
   * @param config name of the config file
   * @return true if the connector config was found
   */
  public boolean setConfig( String config )
  {
    boolean rtn = false;
    // A null config leaves the config file and connector as they were and returns false.
    if ( config != null )
    {
      // The name is kept even when its connector cannot be found.
      mConfigFile = config;

      // The connector is built with the from-disk flag as it is now, so setFromDisk must come
      // before setConfig to affect the load.
      mConnectorMap = new MFConnectorMap( mConfigFile, mFromDisk );
      if ( mConnectorMap != null && mConnectorMap.exists() )
      {
        rtn = true;
      }
      else
      {
        mLog.error( "Could not find " + mConfigFile );
      }
    }

    return rtn;
  }


  /**
   * @return connector
   */
  public MFConnectorMap getConnector()
  {
    return ( mConnectorMap );
  }

  /**
   * @return read timeout for connector config
   */
  public String getConnectorTimeout()
  {
    String sTimeout = "";

    // Returns "" when setConfig has not loaded a connector.
    if ( mConnectorMap != null )
    {
      sTimeout = mConnectorMap.getReadTimeOut();
    }
    return sTimeout;
  }

  /**
   * isDisplayable
   * <p>
   * Determines if the resource is displayable based on the given category.
   *
   * @param category MFCategory object.
   * @return True if the resource is included in a displayable category
   */
  public boolean isDisplayable( MFCategory category )
  {
    // The result depends only on the category; nothing about this resource is consulted.
    boolean rtn = false;

    if ( category != null )
    {
      rtn = category.isDisplayable();
    }

    return rtn;
  }

  /**
   * Equality operator
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals( Object resource )
  {
    if ( resource == this )
    {
      return true;
    }
    if ( resource == null )
    {
      return false;
    }
    if ( getClass() != resource.getClass() )
    {
      return false;
    }
    MFResource mfResource = ( MFResource ) resource;
    // Equality depends only on the target name. Two resources with different display names,
    // modules or config files are equal if their targets match.
    if ( mTargetName == null ? mfResource.getTargetName() == null : mTargetName.equals( mfResource.getTargetName() ) )
    {
      return true;
    }
    return false;
  }

  /**
   * Hash code consistent with equals, based on the target name only.
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    return ( mTargetName == null ? 0 : mTargetName.hashCode() );
  }

}
