/*
 * Holds user-interface settings (allowed views, preferred parent view and summary type,
 * show-all-when-no-children, hidden toolbar actions, cancel-holds-only, submit-on-one-hit) as one
 * all-types ParentPolicy plus per-parent-type ParentPolicy overrides keyed by RecordType. Reads go
 * through getPolicy, which falls back to the all-types policy when a type has no override.
 * Per-type writes go through getPolicyChanger, which creates an override on first write by cloning
 * the current all-types policy. Type-less setters write the all-types policy and every existing
 * override. Several setters then call setCustomRecordViewPreferences, which reapplies login-option
 * values over what the caller just set.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stores a set of user interface policies, either for all record types
 *  or for individual parent record types.
 */
public class ILSPolicy implements PolicyChanger, Cloneable
{
	/**
	 * Replaces the static provider that getDefaultPolicy asks for new policies; rejecting null
	 * keeps getDefaultPolicy from failing on a missing provider.
	 */
	public static synchronized void setDefaultProvider(Provider provider)
	{
		if (provider == null)
		{
			throw new IllegalArgumentException("provider cannot be null");
		}
		policyProvider = provider;
	}

	/// retrieves the default policy, from the Provider
	public static synchronized ILSPolicy getDefaultPolicy()
	{
		// With the built-in DefaultProvider each call returns a fresh ILSPolicy, so callers may
		// change the result without touching other callers' policies.
		return policyProvider.createDefaultPolicy();
	}

	
	private static Provider policyProvider = new DefaultProvider();

	
	
	public ILSPolicy()
	{
		m_parentPolicies = new Hashtable(5);
		m_allPolicy = new ParentPolicy();
	}

	/**
	 * Read path: RecordType.ALL maps straight to m_allPolicy, and a type with no override also
	 * gets m_allPolicy, so a read never returns null and reflects the all-types values until that
	 * type is first written.
	 */
	private ParentPolicy getPolicy(RecordType parentType)
	{
		ParentPolicy policy = null;
		if (parentType == RecordType.ALL)
		{
			policy = m_allPolicy;
		} else if (m_parentPolicies != null)
		{
			policy = (ParentPolicy) m_parentPolicies.get(parentType);
		}
		if (policy == null)
		{
			policy = m_allPolicy;
		}
		return policy;
	}

	/**
	 * Write path: for ALL the changer is this object, so a per-type setter called with ALL ends in
	 * the type-less setter and updates m_allPolicy plus every existing override. For any other
	 * type an override is created on first use by cloning m_allPolicy, so the type inherits the
	 * all-types values as they stand at that moment; later type-less setters still reach it.
	 */
	private PolicyChanger getPolicyChanger(RecordType parentType)
	{
		PolicyChanger changer = null;
		if (parentType == RecordType.ALL)
		{
			changer = this;
		} else
		{
			ParentPolicy policy = (ParentPolicy) m_parentPolicies.get(parentType);
			if (policy == null)
			{
				policy = (ParentPolicy) m_allPolicy.clone();
				m_parentPolicies.put(parentType, policy);
			}
			changer = policy;
		}
		if (changer == null)
		{
			changer = this;
		}
		return changer;
	}

	/**
	 * A view that the view itself reports as unavailable for the type is refused before any policy
	 * is consulted, so setViewAllowed(..., true) cannot enable it.
	 */
	public boolean isViewAllowed(RecordType parentType, ILSModel.ParentView view)
	{
		if (!view.isAvailable(parentType))
		{
			return false;
		}
		return getPolicy(parentType).isViewAllowed(view);
	}

	public void setViewAllowed(RecordType parentType, ILSModel.ParentView view, boolean allow)
	{
		getPolicyChanger(parentType).setViewAllowed(view, allow);
	}

	public void setViewAllowed(ILSModel.ParentView view, boolean allow)
	{
		m_allPolicy.setViewAllowed(view, allow);
		for (Iterator i = m_parentPolicies.values().iterator(); i.hasNext(); )
		{
			((ParentPolicy) i.next()).setViewAllowed(view, allow);
		}
	}

	public void setAllowCancelHoldsOnly(RecordType parentType, boolean b)
	{
		// getPolicyChanger(ALL) returns this ILSPolicy, which is not a ParentPolicy, so ALL is
		// sent straight to m_allPolicy to avoid a ClassCastException. Unlike the other ALL
		// setters, this updates only the all-types policy and leaves existing overrides unchanged.
		ParentPolicy policy = (parentType == RecordType.ALL) ? m_allPolicy : (ParentPolicy) getPolicyChanger(parentType);
		policy.setAllowCancelHoldsOnly(b);
	}

	public boolean isAllowCancelHoldsOnly(RecordType parentType)
	{
		ParentPolicy policy = getPolicy(parentType);
		return policy.isAllowCancelHoldsOnly();
	}

	/**
	 * Fallback when the stored preferred view is unavailable: the six listed types open in
	 * EDIT_VIEW, every other type in SUMMARY_VIEW.
	 */
	private static ILSModel.ParentView getDefaultPreferredParentView(RecordType parentType)
	{
		if (parentType == RecordType.AUTHORITY ||
			parentType == RecordType.PATRON ||
			parentType == RecordType.CONTACT ||
			parentType == RecordType.VENDOR ||
			parentType == RecordType.INVOICE ||
			parentType == RecordType.DIGITEM)
		{
			return ILSModel.EDIT_VIEW;
		}
		return ILSModel.SUMMARY_VIEW;
	}

	public ILSModel.ParentView getPreferredParentView(RecordType parentType)
	{
		// An unset policy yields SUMMARY_VIEW; if that or the stored view is not available for the
		// type, the type's default from getDefaultPreferredParentView is returned instead.
		ILSModel.ParentView view = getPolicy(parentType).getPreferredParentView();
		if (!view.isAvailable(parentType))
		{
			view = getDefaultPreferredParentView(parentType);
		}
		return view;
	}

	public void setPreferredParentView(RecordType parentType, ILSModel.ParentView view)
	{
		setPreferredParentView(parentType, view, true);
	}

	/**
	 * With checkPreferences true the login options are reapplied afterwards, so a type that has
	 * its own login option ends with that option's view. For example, setting BIB to one view
	 * while BIB_PREF_RETRIEVAL_VIEW names another leaves BIB on the option's view.
	 */
	public void setPreferredParentView(RecordType parentType, ILSModel.ParentView view, boolean checkPreferences)
	{
		getPolicyChanger(parentType).setPreferredParentView(view);
		if (checkPreferences)
		{
			setCustomRecordViewPreferences();
		}
	}

	public void setPreferredParentView(ILSModel.ParentView view)
	{
		setPreferredParentView(view, true);
	}

	/**
	 * Sets the view on the all-types policy and on each override that already exists; types
	 * without an override pick it up through the getPolicy fallback.
	 */
	public void setPreferredParentView(ILSModel.ParentView view, boolean checkPreferences)
	{
		m_allPolicy.setPreferredParentView(view);
		for (java.util.Iterator i = m_parentPolicies.values().iterator(); i.hasNext(); )
		{
			((ParentPolicy) i.next()).setPreferredParentView(view);
		}
		
		if (checkPreferences)
		{
			setCustomRecordViewPreferences();		
		}
	}

	/* 
	 * This method should be called when the policy settings should look at login
	 * options and override any settings if the conditions are correct.
	 * 
	 */ 	
	public void setCustomRecordViewPreferences()
	{
		// On a Symposia system only the Symposia options are applied; the return skips every
		// option below.
		if (ApplicationContext.Utils.systemIsSymposia())
		{
			setCustomSymposiaRecordViewPreferences();		
			return;
		}

		// Without a login options instance nothing is overridden and the current settings stay.
		loginOptions opts = optionscache.getInstance();
		if (opts == null)
			return;

		// Fallback for the three per-type show-all options when their own value is null or empty.
		boolean default_show_all = opts.getBooleanValue(OptionKey.SHOW_ALL_IF_NO_CHILDREN);
		
		String value = opts.getValue(OptionKey.BIB_SHOW_ALL_IF_NO_CHILDREN);
		// The two tests are mutually exclusive. A non-empty value is parsed with Boolean(String),
		// so only "true" in any letter case gives true; "yes" or "1" gives false. The setters here
		// pass checkPreferences false so this method does not call itself again.
		if ((value == null) || (value.equals("")))
			setShowAllForNoChildren(RecordType.BIB, default_show_all, false);
		if ((value != null) && (!value.equals("")))
			setShowAllForNoChildren(RecordType.BIB, new Boolean(value).booleanValue(), false);
		
		value = opts.getValue(OptionKey.ERM_SHOW_ALL_IF_NO_CHILDREN);
		if ((value == null) || (value.equals("")))
			setShowAllForNoChildren(RecordType.ERM, default_show_all, false);
		if ((value != null) && (!value.equals("")))
			setShowAllForNoChildren(RecordType.ERM, new Boolean(value).booleanValue(), false);
		
		value = opts.getValue(OptionKey.PROGRAM_SHOW_ALL_IF_NO_CHILDREN);
		if ((value == null) || (value.equals("")))
			setShowAllForNoChildren(RecordType.PROGRAM, default_show_all, false);
		if ((value != null) && (!value.equals("")))
			setShowAllForNoChildren(RecordType.PROGRAM, new Boolean(value).booleanValue(), false);
				
		// A summary option that matches no SummaryType display string is ignored and the current
		// summary type stays.
		value = opts.getValue(OptionKey.BIB_PREF_SUMMARY_VIEW);
		if ((value != null) && (!value.equals("")))
		{
			SummaryType type = findMatchingSummaryType(value);
			if (type != null) setPreferredSummaryType(RecordType.BIB, type, false); 
		}
		
		value = opts.getValue(OptionKey.ERM_PREF_SUMMARY_VIEW);
		if ((value != null) && (!value.equals("")))
		{
			SummaryType type = findMatchingSummaryType(value);
			if (type != null) setPreferredSummaryType(RecordType.ERM, type, false); 
		}
		
		// The retrieval-view options are matched by exact view ID; an unknown ID leaves the type's
		// preferred view unchanged.
		value = opts.getValue(OptionKey.BIB_PREF_RETRIEVAL_VIEW);
		if ((value != null) && (!value.equals("")))
		{
			ILSModel.ParentView view = findMatchingParentView(value);
			if (view != null) setPreferredParentView(RecordType.BIB, view, false); 
		}
		
		value = opts.getValue(OptionKey.ERM_PREF_RETRIEVAL_VIEW);
		if ((value != null) && (!value.equals("")))
		{
			ILSModel.ParentView view = findMatchingParentView(value);
			if (view != null) setPreferredParentView(RecordType.ERM, view, false);
		}
		
		value = opts.getValue(OptionKey.AUTHORITY_PREF_RETRIEVAL_VIEW);
		if ((value != null) && (!value.equals("")))
		{
			ILSModel.ParentView view = findMatchingParentView(value);
			if (view != null) setPreferredParentView(RecordType.AUTHORITY, view, false);
		}
		
		value = opts.getValue(OptionKey.COURSE_PREF_RETRIEVAL_VIEW);
		if ((value != null) && (!value.equals("")))
		{
			ILSModel.ParentView view = findMatchingParentView(value);
			if (view != null) setPreferredParentView(RecordType.COURSE, view, false);
		}
		
		value = opts.getValue(OptionKey.PROGRAM_PREF_RETRIEVAL_VIEW);
		if ((value != null) && (!value.equals("")))
		{
			ILSModel.ParentView view = findMatchingParentView(value);
			if (view != null) setPreferredParentView(RecordType.PROGRAM, view, false);
		}
	}
	
	/**
	 * Applies only the community, collection, digital item and member retrieval-view options.
	 * Called outside Symposia it logs and changes nothing; it passes checkPreferences false for
	 * the same reason as the non-Symposia path.
	 */
	public void setCustomSymposiaRecordViewPreferences()
	{
		if (!ApplicationContext.Utils.systemIsSymposia())
		{
			iiilog.sysprint("called setCustomSymposiaRecordViewPreferences in a non-symposia environment", true);
			return;
		}
		
		loginOptions opts = optionscache.getInstance();
		if (opts == null)
			return;
		
		String value = opts.getValue(OptionKey.COMMUNITY_PREF_RETRIEVAL_VIEW);
		if ((value != null) && (!value.equals("")))
		{
			ILSModel.ParentView view = findMatchingParentView(value);
			if (view != null) setPreferredParentView(RecordType.COMMUNITY, view, false);
		}
		
		value = opts.getValue(OptionKey.COLLECTION_PREF_RETRIEVAL_VIEW);
		if ((value != null) && (!value.equals("")))
		{
			ILSModel.ParentView view = findMatchingParentView(value);
			if (view != null) setPreferredParentView(RecordType.COLLECTION, view, false);
		}
		
		value = opts.getValue(OptionKey.DIGITEM_PREF_RETRIEVAL_VIEW);
		if ((value != null) && (!value.equals("")))
		{
			ILSModel.ParentView view = findMatchingParentView(value);
			if (view != null) setPreferredParentView(RecordType.DIGITEM, view, false);
		}
		
		value = opts.getValue(OptionKey.MEMBER_PREF_RETRIEVAL_VIEW);
		if ((value != null) && (!value.equals("")))
		{
			ILSModel.ParentView view = findMatchingParentView(value);
			if (view != null) setPreferredParentView(RecordType.MEMBER, view, false);
		}
	}
	
	/* 
	 * This method examine the string passed in and returns the ParentView that matches
	 * the name
	 * 
	 */
	public ILSModel.ParentView findMatchingParentView(String view)
	{
		// Linear scan of ILSModel.PARENTVIEW_SET with a case-sensitive ID comparison; returns null
		// when nothing matches. A null argument would throw NullPointerException from equals,
		// which is why callers test the value first.
		for (int i = 0; i < ILSModel.PARENTVIEW_SET.length; i++)
		{
			if (view.equals(ILSModel.PARENTVIEW_SET[i].getID()))
				return ILSModel.PARENTVIEW_SET[i];
		}		
		return null;
	}
	
	/* 
	 * This method examine the string passed in and returns the SummaryType that matches
	 * the name
	 * 
	 */
	public SummaryType findMatchingSummaryType(String type)
	{
		// Compares, ignoring case, against the text m_String.getString returns for each type's
		// getDisplay() value, so the option must hold that display text rather than an identifier.
		// Returns the first match in getAllTypes order, or null.
		List list = SummaryType.getAllTypes();
		Iterator iter = list.listIterator();
		while (iter.hasNext())
		{		
			SummaryType cur = (SummaryType)iter.next();
			if (type.equalsIgnoreCase(m_String.getString(cur.getDisplay())))
				return cur;
		}		
		return null;
	}
	
	/* 
	 * @return true If after retrieving a parent record based on this WorkRec, 
	 * a display list of two or more tabs will be shown.
	 */
	public boolean hasTabbedDisplay(WorkRec rec)
	{
		// A null record gives a null type, which differs from all five listed types, so the method
		// returns true.
		RecordType rectype = (rec!=null)? rec.getRecordType() : null;

		return (rectype != RecordType.AUTHORITY &&
				rectype != RecordType.PATRON &&
				rectype != RecordType.CONTACT &&
				rectype != RecordType.VENDOR &&
				rectype != RecordType.INVOICE);
	}

	/**
	 * ERM falls back to LICENSE, PROGRAM to SECTION, every other type to CHECKIN.
	 */
	private static SummaryType getDefaultPreferredSummaryType(RecordType parentType)
	{
		if (parentType == RecordType.ERM)
		{
			return SummaryType.LICENSE;
		} else if (parentType == RecordType.PROGRAM)
		{
			return SummaryType.SECTION;
		} else
		{
			return SummaryType.CHECKIN;
		}
	}

	public SummaryType getPreferredSummaryType(RecordType parentType)
	{
		SummaryType summary = getPolicy(parentType).getPreferredSummaryType();
			
		// For ALL there is no concrete type to test availability against, so the stored value, or
		// CHECKIN when unset, is returned as is.
		if (parentType != RecordType.ALL && !summary.isAvailable(parentType))
		{
			summary = getDefaultPreferredSummaryType(parentType);
		}

		return summary;
	}

	public void setPreferredSummaryType(RecordType parentType, SummaryType summary)
	{
		setPreferredSummaryType(parentType, summary, true);
	}

	public void setPreferredSummaryType(RecordType parentType, SummaryType summary, boolean checkPreferences)
	{
		getPolicyChanger(parentType).setPreferredSummaryType(summary);
		if (checkPreferences)
		{
			setCustomRecordViewPreferences();
		}
	}

	public void setPreferredSummaryType(SummaryType summary)
	{
		setPreferredSummaryType(summary, true);
	}

	/**
	 * Same fan-out as the type-less setPreferredParentView: all-types policy and existing
	 * overrides, then an optional reapply of login options.
	 */
	public void setPreferredSummaryType(SummaryType summary, boolean checkPreferences)
	{
		m_allPolicy.setPreferredSummaryType(summary);
		for (java.util.Iterator i = m_parentPolicies.values().iterator(); i.hasNext(); )
		{
			((ParentPolicy) i.next()).setPreferredSummaryType(summary);
		}
		
		if (checkPreferences)
		{
			setCustomRecordViewPreferences();		
		}
	}

	public boolean isShowAllForNoChildren(RecordType parentType)
	{
		ParentPolicy policy = getPolicy(parentType);
		return policy.isShowAllForNoChildren();
	}

	public void setShowAllForNoChildren(RecordType parentType, boolean b)
	{
		setShowAllForNoChildren(parentType, b, true);
	}

	/**
	 * Login options are reapplied when checkPreferences is true. That can replace the value just
	 * set for BIB, ERM or PROGRAM, because each of those receives either its own option or the
	 * SHOW_ALL_IF_NO_CHILDREN default.
	 */
	public void setShowAllForNoChildren(RecordType parentType, boolean b, boolean checkPreferences)
	{
		getPolicyChanger(parentType).setShowAllForNoChildren(b);
		if (checkPreferences)
		{
			setCustomRecordViewPreferences();
		}
	}

	public void setShowAllForNoChildren(boolean b)
	{
		setShowAllForNoChildren(b, true);
	}

	public void setShowAllForNoChildren(boolean b, boolean checkPreferences)
	{
		m_allPolicy.setShowAllForNoChildren(b);
		for (java.util.Iterator i = m_parentPolicies.values().iterator(); i.hasNext(); )
		{
			((ParentPolicy) i.next()).setShowAllForNoChildren(b);
		}
		
		if (checkPreferences)
		{
			setCustomRecordViewPreferences();		
		}
	}

	
	public boolean isHideToolBarAction(RecordType parentType, String sAction)
	{
		ParentPolicy policy = getPolicy(parentType);
		return policy.isHideToolBarAction(sAction);
	}

	/**
	 * Action names are matched as exact strings. With ALL this reaches the type-less setter and so
	 * hides or shows the action for every existing override too.
	 */
	public void setHideToolBarAction(RecordType parentType, String sAction, boolean b)
	{
		getPolicyChanger(parentType).setHideToolBarAction(sAction, b);
	}

	public void setHideToolBarAction(String sAction, boolean b)
	{
		m_allPolicy.setHideToolBarAction(sAction, b);

		for (java.util.Iterator i = m_parentPolicies.values().iterator(); i.hasNext(); )
		{
			((ParentPolicy) i.next()).setHideToolBarAction(sAction, b);
		}
	}

	public void setSubmitOnOneHit(boolean bSubmitOnOneHit)
	{
		// Submit-on-one-hit is read and written only on the all-types policy; the copies that
		// overrides inherit through cloning are never consulted.
		getPolicy(RecordType.ALL).setSubmitOnOneHit(bSubmitOnOneHit);
	}

	public boolean isSubmitOnOneHit()
	{
		return getPolicy(RecordType.ALL).isSubmitOnOneHit();
	}


	
	
	// -------------------------------------------------------------------------------------------
	// object stuff
	
	public interface Provider
	{
	   ILSPolicy createDefaultPolicy();
	}
	
	/**
	 * Deep copy: the override map and each ParentPolicy are cloned, and m_allPolicy is cloned too,
	 * so later set calls on the copy do not change the original. Keys and the view, summary and
	 * action objects held inside are shared.
	 */
	public Object clone()
	{
		try
		{
			ILSPolicy copy = (ILSPolicy) super.clone();
			{
				Map map = copy.m_parentPolicies;
				Map copyMap = new Hashtable(5);
				for (Iterator i = map.keySet().iterator(); i.hasNext(); )
				{
					Object key = i.next();
					ParentPolicy value = (ParentPolicy) map.get(key);
					copyMap.put(key, value.clone());
				}
				copy.m_parentPolicies = copyMap;
			}
			copy.m_allPolicy = (ParentPolicy) copy.m_allPolicy.clone();
			return copy;
		} catch (CloneNotSupportedException e)
		{
			System.err.println("couldn't clone ILSPolicy(?!)");
			e.printStackTrace();
			return null;
		}
	}

	
	// -------------------------------------------------------------------------------------------
	// implementation guts

	
	private static class DefaultProvider implements Provider
	{
		public ILSPolicy createDefaultPolicy()
		{
			return new ILSPolicy();
		}
	}

	/**
	 * RecordType to ParentPolicy overrides; entries are only added, by getPolicyChanger, and never
	 * removed.
	 */
	private Map m_parentPolicies;
	private ParentPolicy m_allPolicy;
	private static milstring m_String  = milstring.getInstance();
	
	/**
	 * One set of settings. Null fields mean "not set" and are given defaults when read:
	 * SUMMARY_VIEW, CHECKIN, or the SHOW_ALL_IF_NO_CHILDREN login option.
	 */
	private static class ParentPolicy implements PolicyChanger, Cloneable
	{
		public boolean isViewAllowed(ILSModel.ParentView view)
		{
			// Despite its name, m_allowedViews holds the disallowed views, so a view is allowed
			// when the set is null or does not contain it.
			return (m_allowedViews == null ? true : !m_allowedViews.contains(view));
		}

		public void setViewAllowed(ILSModel.ParentView view, boolean allow)
		{
			// Allowing removes the view from the disallowed set, and an emptied set is dropped
			// back to null so "null means every view allowed" stays true.
			if (allow)
			{
				if (m_allowedViews != null)
				{
					m_allowedViews.remove(view);
					if (m_allowedViews.isEmpty())
					{
						m_allowedViews = null;
					}
				}
			} else
			{
				if (m_allowedViews == null)
				{
					m_allowedViews = new java.util.HashSet(5);
				}
				m_allowedViews.add(view);
			}
		}

		public ILSModel.ParentView getPreferredParentView()
		{
			return (m_preferredView == null ? ILSModel.SUMMARY_VIEW : m_preferredView);
		}
		
		public void setPreferredParentView(ILSModel.ParentView view)
		{
			m_preferredView = view;
		}
		
		public SummaryType getPreferredSummaryType()
		{
			return (m_preferredSummary == null ?
							SummaryType.CHECKIN :
							m_preferredSummary);
		}

		public void setPreferredSummaryType(SummaryType summary)
		{
			m_preferredSummary = summary;
		}

		public boolean isShowAllForNoChildren()
		{
			// Resolved lazily from the login options, defaulting to true, and cached on first
			// read. When no options instance exists, true is returned without caching, so a later
			// call tries the options again.
			if (m_showAllForNoChildren == null)
			{
				loginOptions opts = optionscache.getInstance();
				if (opts == null)
					return true;
				boolean b = opts.getBooleanValue(OptionKey.SHOW_ALL_IF_NO_CHILDREN, true);
				m_showAllForNoChildren = b
								? Boolean.TRUE
								: Boolean.FALSE;
			}

			return m_showAllForNoChildren.booleanValue();
		}

		public void setShowAllForNoChildren(boolean b)
		{
			m_showAllForNoChildren = b
							? Boolean.TRUE
							: Boolean.FALSE;
		}

		public void setAllowCancelHoldsOnly(boolean b)
		{
			m_allowCancelHoldsOnly = b;
		}

		public boolean isAllowCancelHoldsOnly()
		{
			return m_allowCancelHoldsOnly;
		}

		public void setHideToolBarAction(String sAction, boolean b)
		{
			// Showing an action removes it and drops an emptied set to null; hiding creates the
			// set on demand. isHideToolBarAction treats null as "nothing hidden".
			if (b == false)
			{
				if (m_hiddenToolbarActions != null)
				{
					m_hiddenToolbarActions.remove(sAction);
					if (m_hiddenToolbarActions.isEmpty())
					{
						m_hiddenToolbarActions = null;
					}
				}
			} else
			{
				if (m_hiddenToolbarActions == null)
				{
					m_hiddenToolbarActions = new java.util.HashSet();
				}
				m_hiddenToolbarActions.add(sAction);
			}
		}

		public boolean isHideToolBarAction( String sAction )
		{
			return m_hiddenToolbarActions != null && m_hiddenToolbarActions.contains(sAction);
		}

		public void setSubmitOnOneHit(boolean b)
		{
			m_bSubmitOnOneHit = b;
		}

		public boolean isSubmitOnOneHit()
		{
			return m_bSubmitOnOneHit;
		}

		public Object clone()
		{
			try
			{
				// super.clone copies field references, so both sets are replaced with new
				// HashSets; otherwise an override cloned from the all-types policy would share,
				// and change, the same collections.
				ParentPolicy copy = (ParentPolicy) super.clone();
				if (copy.m_allowedViews != null)
				{
					Set copySet = new java.util.HashSet(5);
					copySet.addAll(copy.m_allowedViews);
					copy.m_allowedViews = copySet;
				}
				if (copy.m_hiddenToolbarActions != null)
				{
					Set copySet = new java.util.HashSet();
					copySet.addAll(copy.m_hiddenToolbarActions);
					copy.m_hiddenToolbarActions = copySet;
				}
				
				return copy;
			} catch (CloneNotSupportedException e)
			{
				System.err.println("couldn't clone ParentPolicy(?!)");
				e.printStackTrace();
				return null;
			}
		}
		
		// views that have been disallowed; null when every view is allowed
		private Set m_allowedViews;
		private ILSModel.ParentView m_preferredView;
		private SummaryType m_preferredSummary;
		private Boolean m_showAllForNoChildren;
		/**
		 * Defaults when never set: cancel-holds-only off, submit-on-one-hit on.
		 */
		private boolean m_allowCancelHoldsOnly = false;
		private Set m_hiddenToolbarActions;
		private boolean m_bSubmitOnOneHit = true;
	}
}
