/*
 * An action labelled "Print Spine Label" that, when fired, builds label data from its provider and
 * prints it against its container, but only if SpiffySpineUtils.usesSpiffySpine() returns true.
 */
package com.taltalix.cat.spinelabel;

import com.taltalix.iiiaction;
import com.taltalix.milstring;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.List;

/**
* PrintSpiffySpineLabelAction
*/
public class PrintSpiffySpineLabelAction extends iiiaction {

    private SpiffySpineLabelDataProvider provider;
    private Container container;
    
    public PrintSpiffySpineLabelAction(SpiffySpineLabelDataProvider provider, Container container) {
        // The first argument is the action id and the second is the display text looked up through
        // milstring.
        super("PrintSpiffySpineLabel", milstring.getInstance().getString("Print Spine Label"));
        this.provider = provider;
        this.container = container;
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.iiiaction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        
        if(!SpiffySpineUtils.usesSpiffySpine()) {
            return;
        }
        
        List dataList = SpiffySpineUtils.createDataList(provider);
        SpiffySpineUtils.print(dataList, container);
    }

}
