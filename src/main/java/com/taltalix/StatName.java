/*
 * Loads the "statname" definition through defxparser into a PopModel of statistics groups, each
 * keyed by its group number and carrying a description and a locations string. getInstance asks
 * the ResourceManager to load through PROXY, whose download calls the private constructor, and it
 * keeps the result in a static field. Description and location lookups then go to the model by
 * group key.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.resources.Resource;
import com.taltalix.resources.ResourceManager;

import java.io.FileNotFoundException;
import java.util.Iterator;

public class StatName implements Resource
{
    /**
     * Names the resource "statname" both logically and locally, and builds a new StatName when
     * downloaded.
     */
    public static Resource.Proxy PROXY = new StatNameProxy();
    private static StatName m_instance = null;

    /**
     * The first call loads the resource and later calls return the same object. If the load
     * returns null, the next call tries again.
     */
    public static StatName getInstance()
    {
        if (m_instance == null)
            m_instance = (StatName)ResourceManager.getInstance().load(PROXY);
        return m_instance;
    }

    private PopModel m_Model;

    private StatName()
    {
        // The file is parsed eagerly, so a built instance already holds its model.
        loadStatName();
    }

    // Resource stuff
    private static class StatNameProxy extends Resource.Proxy
    {
        public String getLogicalName()
        { return "statname"; }

        public String getLocalName()
        { return "statname"; }

        public Resource download()
        {
            return new StatName();
        }
    }

    // A class that exists to store locations with the description and group
    public static class Entry extends DefaultPopModel.Entry
    {
        String im_sLocations;

        public Entry(String sGroup, String sDescription, String sLocations)
        {
            super(sGroup, sDescription);
            im_sLocations = sLocations;
        }

        public String getLocations()
        { return im_sLocations; }
    }

    private void loadStatName()
    {
        // The model is created before parsing, so a missing or invalid file still leaves a
        // non-null model holding whatever rows were added before the failure.
        m_Model = new DefaultPopModel();

        try
        {
            defxparser statnameParser = new defxparser("statname", true);

            genrecdata data = statnameParser.getGenrecdata();

            for (Iterator iter = data.getRootNode().getGenrecRows().iterator(); iter.hasNext();)
            {
                String sGroupNum, sLocations, sDescription;
                // Each of the three values defaults to an empty string when its node is missing or
                // is not a leaf.
                sGroupNum = sLocations = sDescription = "";

                genrecrow row = (genrecrow)iter.next();
                if (row == null)
                    continue;

                // Column 0 holds the group number, column 1 the description and column 2 the
                // locations.
                genrecnode node = row.getGenrecnode(0);
                if ((node != null) && (node.getLeaf() == true))
                    sGroupNum = node.getLeafString();

                node = row.getGenrecnode(1);
                if ((node != null) && (node.getLeaf() == true))
                    sDescription = node.getLeafString();

                node = row.getGenrecnode(2);
                if ((node != null) && (node.getLeaf() == true))
                    sLocations = node.getLeafString();

                // A row is dropped only when the group leaf's string is null. A missing or
                // non-leaf group node still adds a row under an empty key.
                if (sGroupNum == null)
                    continue;

                Entry entry = new Entry(sGroupNum, sDescription, sLocations);
                m_Model.add(entry);
            }
        }
        catch (FileNotFoundException fnfe)
        {
            // Both failures only print a message, and the instance is still created.
            System.out.println("statname file not found");
        }
        catch (parsefailedexception pfe) 
        {
            System.out.println("statname file is invalid");
        }
    }

    public boolean allowsCaching()
    { return true; }

    public PopModel getModel()
    { return m_Model; }

    public String getDescription(String sGroup)
    { return m_Model.getDescription(sGroup); }

    public String getLocations(String sGroup)
    {
        // The cast holds because loadStatName adds only StatName entries. An unknown group gives
        // null.
        Entry entry = (Entry)m_Model.getEntry(sGroup);
        return (entry == null) ? null : entry.getLocations();
    }

    public static void main(String[] args)
    { }
}
