package com.taltalix;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The TreeSearchMatcher is a helper class that searches the rows of a tree
 * for a pattern.
 */
public class TreeSearchMatcher
{

  // case sensitivity
  private boolean  m_IgnoreCase;

  // direction of search
  private boolean  m_ReverseSearch;

  // pattern to find
  private String   m_Pattern;

  /**
   * Construct a new tree search helper.
   * 
   * @param pattern  string to find in the tree
   * @param isIgnoreCase  true to compare without regard to case
   * @param isReverseSearch  true to search towards the first row
   */
  public TreeSearchMatcher( String pattern, boolean isIgnoreCase,
      boolean isReverseSearch )
  {
    m_Pattern = pattern;
    m_IgnoreCase = isIgnoreCase;
    m_ReverseSearch = isReverseSearch;
  }

  /**
   * Returns whether the search will be performed in a reverse direction from
   * the start index.
   * 
   * @return the reverse search flag, true for reverse, false for forward.
   */
  public boolean isReverseSearch()
  {
    return m_ReverseSearch;
  }

  /**
   * Get a path that represents the next match in the tree on JTree tree.
   * 
   * @param tree  the JTree to match the pattern against
   * @param startIndex   row after which the search begins
   * @param isWrapSearch  wraps the search if necessary
   * @param isMatchWholeWordsOnly  searches for words in the tree, not partials
   * @return the path of the next matching row, or null if there is none
   */
  public TreePath getNextMatch( JTree tree, int startIndex, boolean isWrapSearch,
      boolean isMatchWholeWordsOnly )
  {
    // An empty tree returns null before any row is read.
    int modelSize = tree.getRowCount();
    if( modelSize == 0 )
    {
      return null;
    }
    int increment = 1;
    if (isReverseSearch() )
    {
      increment = -1;
    }
    // The search begins one row past startIndex, so a forward search with startIndex -1 starts at
    // row 0.
    int row = startIndex + increment;
    
    // row at which the search stops, so we know when
    // we've been around the list
    int innerCompare = row;
    // Without wrap, innerCompare is one step past the end: with 5 rows, forward from 2 checks rows
    // 3 and 4 and stops at 5, and reverse from 3 checks 2, 1 and 0 and stops at -1. With wrap,
    // innerCompare is the first row checked: forward from 2 visits 3, 4, 0, 1 and 2.
    if( isReverseSearch() )
    {
      if( !isWrapSearch )
      {
        innerCompare = -1;
        if( row <= innerCompare )
        {
          return null;
        }
      }
      else
      {
        if( row < 0 )
        {
          row = modelSize - 1;
        }
        innerCompare = row;
      }
    }
    else
    {
      if( !isWrapSearch )
      {
        innerCompare = modelSize;
        if( row >= innerCompare )
        {
          return null;
        }
      }
      else
      {
        if( row > ( modelSize - 1 ) )
        {
          row = 0;
        }
        innerCompare = row;
      }
    }

    TreePath path = null;
    int idx = 0;

    // Search for pattern
    do
    {
      // get the path for this row
      path = tree.getPathForRow( row );
      
      // derive the string to be compared against
      // by converting the node into the text shown
      // by the tree ( selected, expanded, etc. )
      String text = tree.convertValueToText( path.getLastPathComponent(), 
                                             tree.isRowSelected( row ), 
                                             tree.isExpanded( row ), 
                                             true, row, false );
      
      // perform search, ignoring case if necessary: both sides are then upper-cased
      String hay = m_IgnoreCase ? text.toUpperCase() : text;
      String pat = m_IgnoreCase ? m_Pattern.toUpperCase() : m_Pattern;
      idx = hay.indexOf( pat );

      // if we got something
      if( idx >= 0 )
      {
        // we found a match
        if( !isMatchWholeWordsOnly )
        {
          return path;
        }
        else
        {
          while( idx >= 0 )
          {
            if( isAWord( text, idx, idx + m_Pattern.length() - 1 ) )
            {
              // word - no need to check again
              return path;
            }
            idx = ( idx < hay.length() ) ? hay.indexOf( pat, idx + 1 ) : -1;
          }
        }
      }
      
      // move to the next spot in the tree, accounting
      // for whether the search wraps or not
      row += increment;
      if( isWrapSearch )
      {
        if( isReverseSearch() )
        {
          if( row < 0 )
          {
            // reverse search, go back through the list from
            // the last row
            row = modelSize - 1;
          }
        }
        // moduloing will reset the row to 0 to "catch" the first items
        // that were "skipped" by the initial search start position
        row = row % modelSize;
      }
    }
    while( ( row != innerCompare ) );

    return null;
  }

  /**
   * Determines whether the String text is a word, contained by
   * the two indices.  If the word is surrounded by letters, then it isn't
   * a word and this method returns false.  Otherwise, it returns true.
   * 
   * @param text - the String containing the inquiry
   * @param begin  index of the first character of the match
   * @param end  index of the last character of the match
   * 
   * @return true if the text between the indices is a word, otherwise false.
   */
  private boolean isAWord( String text, int begin, int end )
  {
    // is there a letter before this word?
    boolean before = begin != 0 && 
                     Character.isLetter( text.charAt( begin - 1 ) );
    // is there a letter after this word?
    boolean after = ( end != ( text.length() - 1 ) ) && 
                    Character.isLetter( text.charAt( end + 1 ) );
    // Only letters count as word characters: "cat" fails inside "cats" but passes in "cat2" or
    // "cat-like". The end index is inclusive, matching idx + length - 1 from the caller.
    return !before && !after;
  }
}
