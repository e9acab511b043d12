/*
 * Holds the fields common to scope menu entries and implements their getters, the decoding of the
 * bitmask by scope type and a multi-line toString, leaving menu lines and display names to
 * subclasses.
 */
package com.taltalix.scope;

import java.util.ArrayList;
import java.util.List;

public abstract class ScopeMenuBase implements ScopeMenu
{
  /**
   * Protected, so subclass constructors assign them directly, as ScopeMenuStub does.
   */
  protected int             locationGroupPortNumber;
  protected boolean         publicScope;
  protected String          bitmask;
  protected String          code;
  protected int             publicOrder;
  protected int             lineNumber;
  
  
  public int getLocationGroupPortNumber() { return locationGroupPortNumber; }

  @Override
  public boolean isPublicScope() { return publicScope; }

  @Override
  public String getCode() { return code; }
  
  @Override
  public String getBitmask() { return bitmask; }
  
  @Override
  public int getPublicOrder() { return publicOrder; }
  
  @Override
  public int getLineNumber() { return lineNumber; }
  
  // Returns the 1-based positions of the '1' digits in the run of '0'/'1'
  // digits that follows the first occurrence of the given type character.
  @Override
  public int[] getScopesByType( char cScopeType )
  {
    int              nOffset = bitmask.indexOf( cScopeType );
    List<Integer>    lScopes = new ArrayList<Integer>();
    
    if( nOffset >= 0 )
    {
      // Example: bitmask 'b0101x' with type 'b' gives offset 0; positions 1 to 4 read 0, 1, 0, 1
      // and the 'x' ends the run, giving [2, 4]. A type character absent from the bitmask gives an
      // empty array, and a null bitmask throws NullPointerException.
      for( int i = nOffset+1, j = 1; i < bitmask.length(); ++i, ++j )
        if( bitmask.charAt(i) == '1' )
          lScopes.add( j );
        else if( bitmask.charAt(i) != '0' )
          break;
    }

    // Unboxes the positions into a primitive array, keeping their order.
    int[]           aScopes = new int[ lScopes.size() ];

    int             i = 0;
    
    for( int n : lScopes )
      aScopes[i++] = n;
    
    return aScopes;
  }
  
  @Override
  public String toString() 
  {
    // Writes one 'name:value' line per field, leaving out the port number; menu lines and display
    // names come from the subclass maps.
    StringBuilder sb = new StringBuilder();
    
    sb.append( "publicScope:" ).append( isPublicScope() ).append( "\n" );
    sb.append( "code:" ).append( getCode() ).append( "\n" );
    sb.append( "bitmask:" ).append( getBitmask() ).append( "\n" );
    sb.append( "publicOrder:" ).append( getPublicOrder() ).append( "\n" );
    sb.append( "lineNumber:" ).append( getLineNumber() ).append( "\n" );
    sb.append( "menuLines:" ).append( getMenuLines() ).append( "\n" );
    sb.append( "displayNames:" ).append( getDisplayNames() ).append( "\n" );
      
    return sb.toString();
  }
}
