/*
 * Gives the display name and editable facet text for one material property id in one language
 * code.
 */
package com.taltalix.recordproperty;

public interface MaterialPropertyName 
{
    Long getMaterialPropertyId();
    String getLangCode();
    String getDisplayName();
    String getFacetText();
    void setFacetText(String in_sDisplayName);
}
