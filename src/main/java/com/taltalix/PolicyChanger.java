/*
 * Setters through which view policy is changed: allowed and preferred parent views, summary type,
 * the show-all choice when there are no children, toolbar action masking and one-hit submit.
 */
package com.taltalix;

interface PolicyChanger {
	public void setViewAllowed(ILSModel.ParentView view, boolean isAllowed);
	public void setPreferredParentView(ILSModel.ParentView view);
	public void setPreferredSummaryType(SummaryType summaryType);
	public void setShowAllForNoChildren(boolean showAllForNoChildren);
	public void setHideToolBarAction(String actionName, boolean isMasked);
	public void setSubmitOnOneHit(boolean allow);
}
