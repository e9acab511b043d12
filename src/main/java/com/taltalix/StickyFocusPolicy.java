/*
 * installFor either wraps the window's current policy or, when the window already has a sticky
 * policy, only retargets it, so wrappers never stack. getInitialComponent hands back the sticky
 * component while it is showing in the asking window. Once that fails, it clears the component for
 * good and defers to the wrapped policy until installFor is called again. Every other traversal
 * query goes straight to the wrapped policy.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Makes a chosen component the initial focus of its window while it is showing;
 * everything else is delegated to the window's previous policy.
 */
class StickyFocusPolicy extends FocusTraversalPolicy
{
	/**
	 * Held in a final AtomicReference so installFor can retarget an existing policy and
	 * getInitialComponent can clear it.
	 */
	private final AtomicReference<Component> stickyComponent;
	private final FocusTraversalPolicy delegate;

	/**
	 * Nothing is installed when the component has no window or the window has no current policy.
	 */
	static void installFor(Component component)
	{
		Window window = SwingUtilities.windowForComponent(component);
		if (window == null)
			return;

		FocusTraversalPolicy focusPolicy = window.getFocusTraversalPolicy();
		if (focusPolicy instanceof StickyFocusPolicy)
		{
			((StickyFocusPolicy)focusPolicy).stickyComponent.set(component);
			window.setFocusTraversalPolicy(focusPolicy);
		}
		else if (focusPolicy != null)
			window.setFocusTraversalPolicy(new StickyFocusPolicy(component, focusPolicy));
	}

	private StickyFocusPolicy(Component stickyComponent, FocusTraversalPolicy delegate)
	{
		this.stickyComponent = new AtomicReference<Component>(stickyComponent);
		this.delegate = delegate;
	}

	@Override public Component getInitialComponent(Window window)
	{
		Component componentToReturn = stickyComponent.get();
		if (componentToReturn != null)
		{
			// For example, if the component was removed or moved to another window, it is dropped
			// here and is not restored when it shows again.
			if (componentToReturn.isShowing() && (SwingUtilities.windowForComponent(componentToReturn) == window))
				return componentToReturn;
			else
				stickyComponent.set(null);
		}
		return delegate.getInitialComponent(window);
	}

	@Override public Component getDefaultComponent(Container aContainer)
	{ return delegate.getDefaultComponent(aContainer); }

	@Override public Component getFirstComponent(Container aContainer)
	{ return delegate.getFirstComponent(aContainer); }

	@Override public Component getLastComponent(Container aContainer)
	{ return delegate.getLastComponent(aContainer); }

	@Override public Component getComponentAfter(Container aContainer, Component aComponent)
	{ return delegate.getComponentAfter(aContainer, aComponent); }

	@Override public Component getComponentBefore(Container aContainer, Component aComponent)
	{ return delegate.getComponentBefore(aContainer, aComponent); }
}
