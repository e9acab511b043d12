/*
 * An action that appends the provider's label data to one of the shared queues kept by
 * SpiffySpineLabelQueues and reports the count in the container's status bar. The constructor
 * builds the action id and text from the queue number, registers the given listener with the
 * shared queues object, and binds Ctrl+Shift plus the queue's digit as the accelerator. The target
 * queue is fetched on the first non-empty add and kept in a field for later adds.
 */
package com.taltalix.cat.spinelabel;

import com.taltalix.event.iiieventlistener;
import com.taltalix.iiiaction;
import com.taltalix.milstring;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
* QueueSpiffySpineLabelAction
*/
public class QueueSpiffySpineLabelAction extends iiiaction {

    protected QueueNumber qNum;
    protected SpiffySpineLabelDataProvider dataProvider; 
    protected Container container;
    protected SpiffySpineLabelQueue queue;
    
    public QueueSpiffySpineLabelAction(SpiffySpineLabelDataProvider dataProvider, QueueNumber queueNum, Container container, iiieventlistener eventListener) {
        // For Q3 the id is QueueSpiffySpineLabel3 and the text key is "Queue &3"; createActionId
        // is static because it runs inside the super call, before any field is set.
        super(createActionId(queueNum), 
              milstring.getInstance().getString("Queue &" + queueNum.getInt()));
        this.dataProvider = dataProvider;
        this.qNum = queueNum;
        this.container = container;
        // Each new action makes this call, so one listener passed to nine actions is handed to the
        // shared object nine times.
        SpiffySpineLabelQueues.getInstance().addIiiEventListener(eventListener); 
        // getKeyEvent reads qNum, so qNum must be assigned before this line runs.
        super.putValue(Action.ACCELERATOR_KEY, 
                       KeyStroke.getKeyStroke(getKeyEvent(), KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK));
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.iiiaction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        queueLabels();
    }
    
    protected int getKeyEvent() {
        int keyEvent = KeyEvent.VK_1;
        
        // Numbers 1 to 9 map to VK_1 through VK_9; any other value falls to default and keeps
        // VK_1.
        switch(qNum.getInt()) {
        case 1: 
    		keyEvent = KeyEvent.VK_1; 
    		break;
        case 2: 
        	keyEvent = KeyEvent.VK_2; 
        	break;
        case 3: 
            keyEvent = KeyEvent.VK_3; 
            break;
        case 4: 
            keyEvent = KeyEvent.VK_4; 
            break;
        case 5: 
            keyEvent = KeyEvent.VK_5; 
            break;
        case 6: 
            keyEvent = KeyEvent.VK_6; 
            break;
        case 7: 
            keyEvent = KeyEvent.VK_7; 
            break;
        case 8: 
            keyEvent = KeyEvent.VK_8; 
            break;
        case 9: 
            keyEvent = KeyEvent.VK_9; 
            break;  
        default: break;
        }
        
        return keyEvent;
    }

    protected static String createActionId(QueueNumber qnum) {
        StringBuffer buf = new StringBuffer("QueueSpiffySpineLabel");
        return buf.append(qnum.getNumString()).toString();
    }
    
    protected QueueNumber getQueueNumber() {
        return this.qNum;
    }
    
    protected int getInt() {
        return qNum.getInt() + 1;
    }
    
    protected void queueLabels() {
        
        if (!SpiffySpineUtils.usesSpiffySpine())
            return;
		
        List dataList = SpiffySpineUtils.createDataList(dataProvider); 
        // With a null or empty list nothing is queued and no status message is shown.
        if (dataList != null && dataList.size() > 0) {
        	int num = dataList.size();
    		if (queue == null) {
    			// it's null, so get the reference
    			SpiffySpineLabelQueues queues = SpiffySpineLabelQueues.getInstance();
    			queue = (SpiffySpineLabelQueue)queues.get(getQueueNumber());
    		}
    		queue.addAll(dataList);
        
            String msg = null;
    		// With 3 labels for Q2, %0 becomes "3" and %1 becomes "2".
    		if (num > 1) {
    			msg = milstring.getInstance().format("%0 Spine labels added to Queue %1", 
    												Integer.toString(num), 
                    								this.getQueueNumber().getNumString());
            } else {
    			msg = milstring.getInstance().format("1 Spine label added to Queue %0", 
            									this.getQueueNumber().getNumString());
            }
    		SpiffySpineUtils.setStatusBarText(container, msg);
        }
    }
}
