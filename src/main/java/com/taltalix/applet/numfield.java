package com.taltalix.applet;

import java.awt.Event;

/**
 * A text field that takes only digits, plus a leading '-' when the minimum is negative. It refuses
 * digits that would leave the value out of range.
 */
public class numfield extends awtfilterfield 
{
  private boolean allow_mistype = false, allow_spaces = false;
  private int min_val, max_val, max_len, min_len;
  private String always_accept;
  private String prefix;
  private String dflt;
  private int dflt_begin, dflt_end;
  public numfield(String init_string, 
          int len, 
          int p_min_val,
          int p_max_val ) 
  {
    super (len);
    // determine prefix
    if(p_min_val < 0) 
      prefix = "-";
    else
      prefix = "";

    always_accept = "\b\n";
  
    // Actually set field up
    setText(init_string);
    setAccept(always_accept + "0-9\b"+prefix);
    dflt = init_string;
    dflt_begin = 0;
    dflt_end = dflt.length();
    min_val = p_min_val;
    max_val = p_max_val;
    // Lengths count characters, including any minus sign. For example, 255 gives 3 and -50 gives
    // 3.
    max_len = String.valueOf(max_val).length();
    min_len = String.valueOf(min_val).length();
    setMaxLen(max_len);
  }
  
  public void setDefaultString(String s) 
  {
    dflt = s;
  }
  
  public void setDefaultSelection(int begin, int end) 
  {
    dflt_begin=begin; dflt_end=end;
  }
  
  /**
   * Reports whether one more digit could still yield a legal value. With max 255, "25" can grow to
   * 250, so the answer is true; "30" would become 300, so it is false.
   */
  private boolean canAcceptMoreInput(String s) 
  {
    int value;
    
    //exception catching - can't accept if its string is not a number
    try 
    {
      value = Integer.parseInt(s);
    }
    catch(Exception e) 
    {
      return false;
    }
    
    //set length maximum for positive and negative nums
    if((prefix.length() == 1) && s.startsWith(prefix)) 
    {
      //if no room for more input
      if(s.length()==min_len+1)
        return false;
      //if more input would go below min_val
      else if((value*10)<min_val)
        return false;
      //else is possible to accept more input that will keep value legal
    }
    else 
    {
      //if no room for more input
      if(s.length()==max_len)
        return false;
      //if more input would exceed max_val
      else if((value*10)>max_val)
        return false;
      //else is possible to accept more input that will keep value legal
    }
    
    return true;
  }
  
  public void setAllowMistype() 
  {
    allow_mistype = true;
  }
  
  public void setAllowSpaces() 
  {
    setAlsoAccept(" ");
    always_accept += " ";
    allow_spaces = true;
  }
  
  public boolean canAcceptMoreInput() 
  {
    return canAcceptMoreInput(getText());
  }
  
  public boolean isValueValid(String s) 
  {
    //remove spaces
    if(allow_spaces) 
    {
      while(s.startsWith(" "))
        s = s.substring(1);
      while(s.endsWith(" "))
        s = s.substring(0, s.length()-1);
    }
    
    //exception catching - invalid if string is not a number
    int value;
    try 
    {
      value = Integer.parseInt(s);
    }
    catch(Exception e) 
    {
      return false;
    }
    
    // Out of range or incomplete and can't accept more valid input
   if(value > max_val || (value < min_val && !canAcceptMoreInput(s)))
      return false;
    else
      return true;
  }
  
  public void setMax(int n) 
  {
    max_val = n;
    max_len = String.valueOf(max_val).length();
    setMaxLen(max_len);
  }
  
  public void showDefault() 
  {
    setText(dflt);
    select(dflt_begin, dflt_end);
  }
  
  public void setMin(int n) 
  {
    min_val = n;
  }
  
  public boolean keyDown(Event evt, int nKey) 
  {
    int value;
    
    //Disallow numeric input that will make string either an illegal value or
    //too long.
    if(!allow_mistype)
      if(Character.isDigit((char)nKey)) 
      {
        //assume character will be inserted at insertion point and
        //string is otherwise unchanged
        String s = getText().substring(0, getSelectionStart()) + ((char)nKey) +
        getText().substring(getSelectionEnd());
        try 
        {
          value = Integer.parseInt(s.trim());
        }
        catch(NumberFormatException e) 
        {
          return true;
        }
        // A zero-valued string is allowed only while more digits could still follow it.
        if(!isValueValid(s) && value != 0 || value == 0 && !canAcceptMoreInput(s))
          return true;
      }
    
    // super's keyDown() is ok
    return super.keyDown(evt, nKey);
  }
  
  public boolean keyUp(Event evt, int nKey) 
  {
    // the set of accepted keys can change dynamically.
    if(getText().length()>0) 
    {
      setAccept(always_accept+"0-9");
    }
    else 
    {
      setAccept(always_accept+"0-9"+prefix);
    } 
    //the maximum length may also change
    if((prefix.length() == 1) && getText().startsWith(prefix))
      setMaxLen(min_len+1);
    else
      setMaxLen(max_len);
    // An action event is posted after every key so listeners see each change.
    if(postEvent(new Event(this, Event.ACTION_EVENT, null)))
      return true;
    else
      return super.keyUp(evt, nKey);
  }
}
