package com.taltalix;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A search term (node) of a search tree.
 * @see milsearchtree
 * @see parentnode
 */
public class leafnode extends treenode
{
  // ----------------------------------------------------------------
  // private data
  // ----------------------------------------------------------------
  private Object m_LeafValue;

  /**
   * Construct a leaf owning a value and the assumption of an 'A' boolean operator
   * @param value the value the node is to own
   */
  public leafnode( Object value )
  {
    // Leaves built without an operator get "A".
    this( value, "A" );
  }

  /**
   * Construct a leaf owning a value and its boolean operator
   * @param value the value the node is to own
   * @param bop the boolean operator for this node
   */
  public leafnode( Object value, String bop )
  {
    this( value, bop, null );
  }

  /**
   * Construct a leaf owning a value, its boolean operator and its parent.
   * @param value the value the node is to own
   * @param bop the boolean operator for this node
   * @param pn the parent to this node (may be <CODE>null</CODE>)
   */
  public leafnode( Object value, String bop, parentnode pn )
  {
    super( bop, pn );
    m_LeafValue = value;
    // Every leaf registers itself in m_AllLeafs, including leaves made by clone.
    m_AllLeafs.add( this );
  }

  /**
   * Get the leaf-owned value
   * @return the leaf-owned value
   */
  public Object getValue()
  {
    return m_LeafValue;
  }

  /**
   * Return a replica of this leaf node.
   * @return a replica of this leaf node
   */
  @Override
  public Object clone()
  {
    // The clone keeps the same parent and operator. Its value is copied only when getClonedValue
    // can copy it.
    leafnode cloneNode = new leafnode( getClonedValue(), getBooleanOperator(), getParentNode() );
    return cloneNode;
  }

  /**
   * Return a display string.
   * @return a display string.
   */
  @Override
	public String toString()
	{
		String result = null;
    
    // The left-most child shows only its value. Other children are indented by four spaces and
    // prefixed with their operator description.
    if (isLeftMostChild() )
    {
      result = m_LeafValue.toString();
    }
    else
    {
      result = "    " + getBooleanOperatorDesc() + " " + m_LeafValue.toString();
    }
    
		return result;
	}

  // ----------------------------------------------------------------
  // private methods
  // ----------------------------------------------------------------

  /**
   * Find and invoke a clone() method on the value. If none exists, return the actual value.
   * @return a new copy of the value (if it has a clone() method), otherwise, the actual value not copied
   */
  private Object getClonedValue()
  {
    Object cloneValue = null;

    try
    {
      int numberOfArgs = 0;
      Class[] paramType = new Class[ numberOfArgs ];
      // getDeclaredMethod finds only a clone declared by the value's own class, not an inherited
      // one. For a String value this throws NoSuchMethodException, so the same String is shared.
      Method cloneMethod = getValue().getClass().getDeclaredMethod( "clone", paramType );
      Object[] params = new Object[ numberOfArgs ];
      cloneValue = cloneMethod.invoke( getValue(), params );
    }
    catch (NoSuchMethodException e) {
      // Every fallback returns the original value itself, so the clone and this leaf share it.
      cloneValue = getValue();
    }
    catch (IllegalAccessException e) {
      cloneValue = getValue();
    }
    catch (IllegalArgumentException e) {
      cloneValue = getValue();
    }
    catch (InvocationTargetException e) {
      cloneValue = getValue();
    }
    return cloneValue;
  }
}
