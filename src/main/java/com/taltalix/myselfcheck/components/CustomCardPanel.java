package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.cards.abstractions.Card;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;

import javax.swing.JPanel;

/**
 * Holds Card components in a CardLayout, using each card's name as its layout key. A card is
 * created from its class name the first time it is shown.
 */
public class CustomCardPanel extends JPanel {
	private static final String CARDS_PACKAGE = "com.taltalix.myselfcheck.cards";
	private static final String MANUAL_ECOM_CARDS_PACKAGE = "com.taltalix.myselfcheck.cards.ecom.manual";
	private static final String CARDSWIPE_ECOM_CARDS_PACKAGE = "com.taltalix.myselfcheck.cards.ecom.cardswipe";
	private static final String DEFAULT_ECOM_CARDS_PACKAGE = "com.taltalix.myselfcheck.cards.ecom";
	
	public CustomCardPanel()
	{
		super(new CardLayout());
	}
	
	private Card add(Card card)
	{
		if(card == null) return null;
		// The card's name is the layout constraint, so layout.show(this, name) finds the card only
		// if name equals card.getName().
		add(card, card.getName());
		return card;
	}
	
	/**
	 * Use this method to locate the displayed component(object).
	 * @param name The name of the component
	 * @return the card with the given name, or null if there is none
	 */
	public Card findComponent(String name)
	{
		for(Component c : getComponents())
		{
			// Every child needs a non-null name and must be a Card. A nameless child throws here,
			// and a non-Card match fails the cast.
			if(c.getName().equals(name))
			{
				return (Card)c;
			}
		}
		return null;
	}
	
	private Card getVisibleCard()
	{
		for(Component c : getComponents())
		{
			// CardLayout keeps only one child visible, so the first visible child is the current
			// card.
			if(c.isVisible()) return (Card)c;
		}
		return null;
	}
	
	@Override
	public boolean requestFocusInWindow() {
		
		boolean result;
		Component card = getVisibleCard();
		if(card == null)
		{
			result = super.requestFocusInWindow();
		}
		else
		{
			result = card.requestFocusInWindow();
		}
		
		return result;
	}
	
	private Card instantiateCard(String pkg, String className)
	{
		try
		{
			Class<?> clazz = Class.forName(pkg + '.' + className);
			return (Card)clazz.newInstance();
		}
		catch(ClassNotFoundException e)
		{
			return null;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Packages are tried in this order, and the first class found wins. A name that exists in two
	 * packages always resolves to the earlier one.
	 */
	private Card instantiateCard(String name)
	{
		try
		{
			Card card;
			// Try instantiating the card from the generic cards package.
			card = instantiateCard(CARDS_PACKAGE, name);
			if(card != null) return card;
			else
			{
				// Try instantiating the card from the generic ecom cards package.
				card = instantiateCard(DEFAULT_ECOM_CARDS_PACKAGE, name);
				if(card != null) return card;
				else
				{
					// Try instantiating the card from the manual ecom cards package.
					card = instantiateCard(MANUAL_ECOM_CARDS_PACKAGE, name);
					if(card != null) return card;
					else
					{
						// Try instantiating the card from the cardswipe ecom cards package.
						card = instantiateCard(CARDSWIPE_ECOM_CARDS_PACKAGE, name);
						return card;
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns null when the panel is not inside a Window yet. restoreCursor then finds no window
	 * either.
	 */
	private Cursor setWaitCursor()
	{
		Cursor savedCursor = null;
		
		// Find the window that contains this panel.
		for(Container c = this; c != null; c = c.getParent())
		{
			if(c instanceof Window)
			{
				savedCursor = c.getCursor();
				c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				break;
			}
		}
		
		return savedCursor;
	}
	
	private void restoreCursor(Cursor savedCursor)
	{
		// Find the window that contains this panel.
		for(Container c = this; c != null; c = c.getParent())
		{
			if(c instanceof Window)
			{
				c.setCursor(savedCursor);
				break;
			}
		}
	}
	
	public boolean showCard(String name)
	{
		if(name == null) return false;
		
		CardLayout layout = (CardLayout)getLayout();
		
		Card nextCard = findComponent(name);
		if(nextCard == null)
		{
			nextCard = instantiateCard(name);
			// No package holds the class, so nothing is added and the current card stays.
			if(nextCard == null) return false;
			
			// The new card is added before exit() and enter() run, and it stays added even if
			// either refuses.
			add(nextCard);
		}
		
		// The wait cursor is restored in the finally block, so a refused exit or enter still
		// resets it.
		Cursor savedCursor = setWaitCursor();
		
		try
		{
			Card currentCard = getVisibleCard();
			
			// Showing the card that is already current skips exit(), but enter() still runs.
			if(currentCard != null && currentCard != nextCard)
			{
				if(!currentCard.exit()) return false; // This card does not want to exit (to go to the next card).
			}
			
			if(!nextCard.enter()) return false; // This card does not want to enter (be current card).
			
			layout.show(this, name);
			
			// Routes through the override below, so focus goes to the card that was just shown.
			requestFocusInWindow();
		}
		finally
		{
			restoreCursor(savedCursor);
		}
		
		return true;
	}
}
