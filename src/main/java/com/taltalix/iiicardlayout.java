/*
 * A card-style layout manager that keeps an ordered list of named components and shows one of them
 * at a time, filling the parent inside its insets and gaps. Cards come in through
 * addLayoutComponent with a String name. The navigation methods first, next, previous and last
 * each pick a name and call show, which hides the first visible child, records the new current
 * card and makes that card visible. When the parent has an iiiactionmanager, show moves the
 * manager's actions from the outgoing iiipanel to the incoming one. Preferred and minimum sizes
 * are the largest child size plus insets and twice each gap.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Vector;

public class iiicardlayout implements LayoutManager2
{
	/**
	 * Card entries in the order they were added; next and previous wrap around this order.
	 */
	private Vector m_Cards;
	/**
	 * Card currently shown, or null; it is set by the first add, by show, and when the current
	 * card is removed.
	 */
	private Card m_CurrentCard;
	private int hgap;
	private int vgap;

	public iiicardlayout()
	{
		this(0, 0);
	}

	public iiicardlayout(int hgap, int vgap)
	{
		m_Cards = new Vector();
		m_CurrentCard = null;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public int getHgap()
	{
		return hgap;
	}

	public void setHgap(int hgap)
	{
		this.hgap = hgap;
	}

	public int getVgap()
	{
		return vgap;
	}

	public void setVgap(int vgap)
	{
		this.vgap = vgap;
	}

	public Component getCurrentCard()
	{
		if(m_CurrentCard != null)
			return m_CurrentCard.comp;
		else
			return null;
	}

	/**
	 * Returns an empty string, not null, when no card is current.
	 */
	public String getCurrentCardName()
	{
		if(m_CurrentCard != null)
			return m_CurrentCard.name;
		else
			return "";
	}

	/**
	 * Linear scan where the first match wins, so a duplicate name resolves to the earliest card;
	 * name must be non-null because equals is called on it.
	 */
	private Card getCard(String name)
	{
		for(int i = 0; i < m_Cards.size(); i++)
		{
			if(name.equals(((Card)m_Cards.elementAt(i)).name))
				return (Card)m_Cards.elementAt(i);
		}

		return null;
	}

	/**
	 * The card list belongs to this instance, so show refuses a container that uses another layout
	 * manager.
	 */
	private void checkLayout(Container parent)
	{
		if(parent.getLayout() != this)
			throw new IllegalArgumentException("wrong parent for iiicardlayout");
		else
			return;
	}

	public void first(Container parent)
	{
		if(m_Cards.size() < 1)
			throw new IllegalArgumentException("no cards");
		else
		{
			String cardName = ((Card)m_Cards.elementAt(0)).name;
			show(parent, cardName);
			return;
		}
	}

	/**
	 * When no card is current, this shows the first card. Otherwise it moves to the index after
	 * the current one and wraps; with 3 cards and index 2 current, i + 1 equals the size, so index
	 * 0 is shown.
	 */
	public void next(Container parent)
	{
		if(m_CurrentCard == null)
		{
			String cardName = ((Card)m_Cards.elementAt(0)).name;
			show(parent, cardName);
			return;
		}
		for(int i = 0; i < m_Cards.size(); i++)
		{
			String cardName = ((Card)m_Cards.elementAt(i)).name;
			if(!m_CurrentCard.name.equals(cardName))
				continue;
			cardName = ((Card)m_Cards.elementAt(i + 1 != m_Cards.size() ? i + 1 : 0)).name;
			show(parent, cardName);
			return;
		}

	}

	/**
	 * Mirrors next: with index 0 current, i - 1 is -1, so the card at size - 1 is shown.
	 */
	public void previous(Container parent)
	{
		if(m_CurrentCard == null)
		{
			String cardName = ((Card)m_Cards.elementAt(0)).name;
			show(parent, cardName);
			return;
		}
		for(int i = 0; i < m_Cards.size(); i++)
		{
			String cardName = ((Card)m_Cards.elementAt(i)).name;
			if(!m_CurrentCard.name.equals(cardName))
				continue;
			cardName = ((Card)m_Cards.elementAt(i - 1 >= 0 ? i - 1 : m_Cards.size() - 1)).name;
			show(parent, cardName);
			return;
		}

	}

	public void last(Container parent)
	{
		String cardName = ((Card)m_Cards.elementAt(m_Cards.size() - 1)).name;
		show(parent, cardName);
	}

	public void show(Container parent, String name)
	{
		iiiactionmanager mgr = null;

		// The action manager is looked up before the tree lock is taken.
		if (iiiactionmanager.hasManager(parent)) mgr = iiiactionmanager.getManager(parent);
		
		synchronized(parent.getTreeLock())
		{
			checkLayout(parent);
			Card next = getCard(name);
			if(next != null)
			{
				int ncomponents = parent.getComponentCount();
				int i = 0;
				// Only the first visible child is hidden, which is the outgoing card when just one
				// card is visible.
				do
				{
					if(i >= ncomponents)
						break;
					Component comp = parent.getComponent(i);
					if(comp.isVisible())
					{
						// The outgoing panel removes its actions before the incoming panel sets up
						// its own.
						if ( mgr != null && comp instanceof iiipanel )
						{
							((iiipanel)comp).removeActions ( mgr );
						}
						comp.setVisible(false);
						break;
					}
					i++;
				} while(true);
				// An unknown name skips this whole block, so the current card stays as it was.
				m_CurrentCard = next;
				
				if ( mgr != null && next.comp instanceof iiipanel )
				{
					((iiipanel)next.comp).setupActions ( mgr );
				}				
				
				next.comp.setVisible(true);
				// Validating the parent triggers layoutContainer, which sizes the newly visible
				// card.
				parent.validate();
			}
		}
	}

	public String toString()
	{
		return getClass().getName() + "[hgap=" + hgap + ",vgap=" + vgap + "]";
	}

	public void addLayoutComponent(Component comp, Object constraints)
	{
		synchronized(comp.getTreeLock())
		{
			// The String constraint becomes the card name.
			if(!(constraints instanceof String))
				throw new IllegalArgumentException("constraints must be a String");
			addLayoutComponent((String)constraints, comp);
		}
	}

	public void addLayoutComponent(String name, Component comp)
	{
		synchronized(comp.getTreeLock())
		{
			// The first card added is shown and becomes current (a card added again after
			// removeAll may have been hidden before); later cards start hidden.
			comp.setVisible(m_Cards.size() == 0);
			Card card = new Card(name, comp);
			m_Cards.addElement(card);
			if(m_Cards.size() == 1)
				m_CurrentCard = card;
		}
	}

	public void removeLayoutComponent(Component comp)
	{
		synchronized(comp.getTreeLock())
		{
			for(int i = 0; i < m_Cards.size(); i++)
			{
				if(comp == ((Card)m_Cards.elementAt(i)).comp)
				{
					m_Cards.removeElementAt(i);
					if(m_CurrentCard != null && m_CurrentCard.comp == comp)
					{
						// The card that moved into the removed index becomes current, or index 0
						// if the last card was removed; for example, removing index 2 of 3 leaves
						// size 2, so index 0 is shown.
						m_CurrentCard = m_Cards.size() > 0 ? (Card)m_Cards.elementAt(i < m_Cards.size() ? i : 0) : null;
						if(m_CurrentCard != null)
							m_CurrentCard.comp.setVisible(true);
					}
					break;
				}
			}

		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		Dimension dimension;
		synchronized(parent.getTreeLock())
		{
			Insets insets = parent.getInsets();
			int ncomponents = parent.getComponentCount();
			int w = 0;
			int h = 0;
			for(int i = 0; i < ncomponents; i++)
			{
				Component comp = parent.getComponent(i);
				Dimension d = comp.getPreferredSize();
				if(d.width > w)
					w = d.width;
				if(d.height > h)
					h = d.height;
			}

			// With children of 100x50 and 80x70, zero insets, hgap 5 and vgap 3, the result is
			// 110x76.
			dimension = new Dimension(insets.left + insets.right + w + hgap * 2, insets.top + insets.bottom + h + vgap * 2);
		}
		return dimension;
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		Dimension dimension;
		synchronized(parent.getTreeLock())
		{
			Insets insets = parent.getInsets();
			int ncomponents = parent.getComponentCount();
			int w = 0;
			int h = 0;
			for(int i = 0; i < ncomponents; i++)
			{
				Component comp = parent.getComponent(i);
				Dimension d = comp.getMinimumSize();
				if(d.width > w)
					w = d.width;
				if(d.height > h)
					h = d.height;
			}

			dimension = new Dimension(insets.left + insets.right + w + hgap * 2, insets.top + insets.bottom + h + vgap * 2);
		}
		return dimension;
	}

	public Dimension maximumLayoutSize(Container target)
	{
		// Integer.MAX_VALUE on both axes, so there is no upper bound.
		return new Dimension(0x7fffffff, 0x7fffffff);
	}

	public float getLayoutAlignmentX(Container parent)
	{
		return 0.5F;
	}

	public float getLayoutAlignmentY(Container parent)
	{
		return 0.5F;
	}

	/**
	 * No sizes are cached, because each size method recomputes from the children.
	 */
	public void invalidateLayout(Container target)
	{
	}

	public void layoutContainer(Container parent)
	{
		synchronized(parent.getTreeLock())
		{
			Insets insets = parent.getInsets();
			int ncomponents = parent.getComponentCount();
			for(int i = 0; i < ncomponents; i++)
			{
				Component comp = parent.getComponent(i);
				if(comp.isVisible())
				{
					Dimension size = parent.getSize();
					// A parent 200 wide with hgap 5 and zero insets gives x = 5 and width 190.
					comp.setBounds(hgap + insets.left, vgap + insets.top, size.width - (hgap * 2 + insets.left + insets.right), size.height - (vgap * 2 + insets.top + insets.bottom));
				}
			}

		}
	}
	
	/**
	 * Pairs a card name with its component.
	 */
	class Card
	{
		String name;
		Component comp;

		Card(String name, Component comp)
		{
			this.name = name;
			this.comp = comp;
		}
	}

}
