/*
 * Holds the settings of one facet type as a plain bean implementing FacetTypeDTO, with a
 * no-argument constructor and setters for bean marshalling. An instance can be built from explicit
 * values, from another FacetTypeDTO, or from a default name alone, and update copies the editable
 * settings from another DTO. getFacetType maps the default name back to a FacetType through a
 * table built once when the class loads.
 */
package com.taltalix.facetlookup.stub;

import com.taltalix.facetlookup.FacetType;
import com.taltalix.facetlookup.FacetTypeDTO;

import java.util.HashMap;
import java.util.Map;

public class FacetTypeStub implements FacetTypeDTO {

    private String defaultName;
    private boolean displayed;
    private boolean expanded;
    private int defaultOrder;
    private int customizedOrder;
    private boolean customized;

    public FacetTypeStub() {}

    public FacetTypeStub(String defaultName, boolean displayed, boolean expanded,
            int defaultOrder, int customizedOrder, boolean customized) {
        this.defaultName = defaultName;
        this.displayed = displayed;
        this.expanded = expanded;
        this.defaultOrder = defaultOrder;
        this.customizedOrder = customizedOrder;
        this.customized = customized;
    }

    /**
     * Copies all six values from the given DTO. A null argument throws NullPointerException.
     */
    public FacetTypeStub(FacetTypeDTO facetTypeDTO) {
        this.defaultName = facetTypeDTO.getDefaultName();
        this.displayed = facetTypeDTO.isDisplayed();
        this.expanded = facetTypeDTO.isExpanded();
        this.defaultOrder = facetTypeDTO.getDefaultOrder();
        this.customizedOrder = facetTypeDTO.getCustomizedOrder();
        this.customized = facetTypeDTO.isCustomized();
    }

    /**
     * Only the name is set; the flags stay false and both orders stay 0.
     */
    public FacetTypeStub(String defaultName) {
        this.defaultName = defaultName;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getDefaultOrder() {
        return defaultOrder;
    }

    public int getCustomizedOrder() {
        return customizedOrder;
    }

    public boolean isCustomized() {
        return customized;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setDefaultOrder(int defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public void setCustomizedOrder(int customizedOrder) {
        this.customizedOrder = customizedOrder;
    }

    public void setCustomized(boolean customized) {
        this.customized = customized;
    }

    /**
     * Copies displayed, expanded, the customized order and the customized flag. defaultName and
     * defaultOrder are kept, so the stub still resolves to the same FacetType and keeps its base
     * order.
     */
    public void update(FacetTypeDTO dto) {
        this.displayed = dto.isDisplayed();
        this.expanded = dto.isExpanded();
        this.customizedOrder = dto.getCustomizedOrder();
        this.customized = dto.isCustomized();
    }

    /**
     * Maps each FacetType's default facet-id name to that type. If two types share a name, the
     * later one in values() order wins.
     */
    private static final Map<String, FacetType> allFacetTypes = new HashMap<String, FacetType>();
    static {
        for (FacetType facetType : FacetType.values()) {
            allFacetTypes.put(facetType.getFacetId().getDefaultName(), facetType);
        }
    }

    public FacetType getFacetType() {
        // Returns null when no FacetType has this default name.
        return allFacetTypes.get(getDefaultName());
    }

    @Override
    public String toString() {
        return "FacetTypeImpl [defaultName=" + defaultName + ", displayed="
                + displayed + ", expanded=" + expanded + ", defaultOrder="
                + defaultOrder + ", customizedOrder=" + customizedOrder
                + ", customized=" + customized + "]";
    }
}
