/*
 * Keeps a volume record's text in step with its linked item records. After each load, unless
 * switched off for tests, it strips earlier item fields and inserts one generated field per linked
 * item; the editor path drops system fields and then adds the item fields. Whether volume records
 * are available is read once from a configuration boolean and cached in a static until reset.
 */
package com.taltalix.record;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.taltalix.EOFactory;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordLoader;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VolumeItemField;

import java.util.List;

public class VolumeRecord extends WorkRec.Child
{
    
    /**
     * Static, so turning it off affects every volume record loaded afterwards, not just one
     * instance.
     */
    private static boolean canGenerateItemInfo = true;
    
    /**
     * Used to turn off item information for unit tests.
     */
    @VisibleForTesting
    public static void shouldGenerateItemInformation(boolean should)
    {
    	canGenerateItemInfo = should;
    }
    
    public VolumeRecord(Object creator, RecordID id)
	{
		super(creator, id);
	}
	
	public static boolean isAvailable()
	{
        // Looked up lazily on the first call, with false as the default when the setting is
        // absent; resetAvailable forces a fresh lookup.
        if (Available == null)
        {
            Available = EOFactory.getEOBoolean("has_volume_records", false);
        }
        return Available.booleanValue();
	}


    private boolean generatingItemInfo;
    
    @Override
    public synchronized RecordStatus load(RecordLoader loader, boolean forceLoad)
    {
        RecordStatus rv = super.load(loader, forceLoad);
        // The base load's status is returned as is; item fields are rebuilt afterwards whenever
        // the flag is on.
        if (canGenerateItemInfo)
        {
        	generateItemInfo();
        }
        return rv;
    }
    
    
    private void generateItemInfo()
    {
        // Guards against re-entry while a regeneration is already running on this record; the flag
        // is cleared in finally so a failure does not block later runs.
        if (generatingItemInfo) return;
        
        suspendChanges();
        generatingItemInfo = true;

        try
        {
            // Removal comes first so repeated loads do not stack duplicate item fields.
            removeItemInformation();
            addItemInformation();
        }
        finally
        {
            generatingItemInfo = false;
            resumeChanges();
        }
    }

    
    @Override
    public void prepareForEditor()
    {
    	// System fields are removed and item fields are added in two separate suspend/resume
    	// blocks; unlike generateItemInfo, earlier item fields are not removed here.
    	suspendChanges();
        FieldUtils.removeFields(this, FieldSelector.getSystemFields());
    	resumeChanges();
    	
    	suspendChanges();
    	addItemInformation();
    	resumeChanges();
    }


    private void removeItemInformation()
    {
        // remove any previous item language ;
        FieldUtils.removeFields(this, FieldSelector.getVarFields(';')); 
    }


    private void addItemInformation()
    {
        // Cycle through each item and generate language defining where that item is located
        RecordLink[] items = LinkUtils.getLinksOfType(this, RecordType.ITEM);
        if (items.length > 0)
        {
            List<FieldSpec.Var> specs = Lists.newArrayList();
            // Each item record is opened read-only just long enough to build its field and is then
            // closed; the fields are collected and inserted in one call, in link order.
            for (int i = 0; i < items.length; i++)
            {
                RecordID itemID = items[i].getRecordID();
                ItemRecord irec = (ItemRecord)RecordManager.Utils.openRecord(getManager(), this,
                                itemID, RecordOp.READ);
                specs.add(VolumeItemField.createField(irec));
                irec.close();
            }
            // Add the items to the text
            suspendChanges();
            FieldUtils.insertFields(this, specs);
            resumeChanges();
        }
    }
    
    
    public RecordID[] getItems()
    {
    	RecordLink[] links = LinkUtils.getLinksOfType(this, RecordType.ITEM);
    	RecordID[] items = new RecordID[links.length];
    	for (int i = 0; i < links.length; i++)
    	{
    		items[i] = links[i].getRecordID();
    	}
    	return items;
    }

    private static Boolean Available;
    
    @VisibleForTesting
    public static void resetAvailable()
    {
        Available = null;
    }
    
}
