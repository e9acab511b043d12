package com.taltalix;

import com.taltalix.facetlookup.ApplicationType;
import com.taltalix.facetlookup.FacetLookupManager;
import com.taltalix.facetlookup.FacetTypeDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The facet display settings of the client (application SDA), read from and saved to the facet
 * lookup service: which facets are shown, in which order, and which start expanded.
 */
public class SierraFacetsManager
{
    private FacetLookupManager m_FacetLookupManager;

    public SierraFacetsManager()
    {
    }

    private FacetLookupManager getFacetLookupManager()
    {
        if (m_FacetLookupManager == null)
        {
            m_FacetLookupManager = (FacetLookupManager)
                AppContext.getAppContext().getBeanFinder().findBeanByName("facetLookupManager");
        }
        return m_FacetLookupManager;
    }

    /**
     * Every facet type, in default order.
     */
    public List<FacetTypeDTO> getFacets()
    {
        List<FacetTypeDTO> facets = new ArrayList<FacetTypeDTO>(getFacetLookupManager().getAllFacetTypes(ApplicationType.SDA));
        Collections.sort(facets, new Comparator<FacetTypeDTO>() {
            public int compare(FacetTypeDTO f1, FacetTypeDTO f2) {
                return f1.getDefaultOrder() - f2.getDefaultOrder();
            }
        });
        return facets;
    }

    /**
     * True when the facets have been customized.
     */
    public boolean isCustom()
    {
        return isCustom(getFacets());
    }

    /**
     * The facets that are displayed, in their customized order when customized, else in default
     * order.
     */
    public List<FacetTypeDTO> getDisplayedFacets()
    {
        List<FacetTypeDTO> all = getFacets();
        final boolean custom = isCustom(all);
        List<FacetTypeDTO> displayed = new ArrayList<FacetTypeDTO>();
        for (FacetTypeDTO facet : all)
        {
            if (facet.isDisplayed())
                displayed.add(facet);
        }
        if (custom)
        {
            Collections.sort(displayed, new Comparator<FacetTypeDTO>() {
                public int compare(FacetTypeDTO f1, FacetTypeDTO f2) {
                    return f1.getCustomizedOrder() - f2.getCustomizedOrder();
                }
            });
        }
        return displayed;
    }

    /**
     * The facets that start expanded, in default order.
     */
    public List<FacetTypeDTO> getExpandedFacets()
    {
        List<FacetTypeDTO> expanded = new ArrayList<FacetTypeDTO>();
        for (FacetTypeDTO facet : getFacets())
        {
            if (facet.isExpanded())
                expanded.add(facet);
        }
        return expanded;
    }

    /**
     * Saves the settings of the given facets.
     */
    public void save(List<FacetTypeDTO> facets)
    {
        getFacetLookupManager().updateFacetTypes(facets);
    }

    private static boolean isCustom(List<FacetTypeDTO> facets)
    {
        for (FacetTypeDTO facet : facets)
        {
            if (facet.isCustomized())
                return true;
        }
        return false;
    }
}
