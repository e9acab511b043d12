/*
 * Copies a user's edited hold data into a new hold record, taking the pickup location from the
 * patron's default when the queue reports home pickup. The constructor reads that default and flag
 * from the queue before building the copy, which getHoldData returns.
 */
package com.taltalix;

import com.taltalix.record.RecordID;

public class HoldItemPickupLocation {

    private final RecordID holdRecID;
    private final Boolean isHomePickup;
    private final String pickupLocation;
    private final editholdpanel holdData;
    
    public HoldItemPickupLocation(RecordID holdRecID, RecordID patronRecID, milholdqueue queue, 
            editholdpanel holdDataEnteredByUser, int[] maxHolds){
        this.holdRecID = holdRecID;
        pickupLocation = queue.getDefaultPickup(patronRecID);   
        isHomePickup = queue.isHomePickup();   
        // Must run after the two fields above are assigned, since the builder reads both.
        holdData = createHoldDataFromEnteredByUserData(holdDataEnteredByUser, queue, maxHolds);
    }

    private editholdpanel createHoldDataFromEnteredByUserData(editholdpanel dataFromUser, 
                                   milholdqueue queue, int[] maxHolds) {
        
        // With home pickup, the user's entered location is ignored in favour of the patron's
        // default.
        editholdpanel holdData = new editholdpanel(isHomePickup ? pickupLocation
            : dataFromUser.getPickupLocation(),
            dataFromUser.getHoldPlacedDate(),
            dataFromUser.getNotBeforeDate(),
            dataFromUser.getNotAfterDate(),
            dataFromUser.getPickUpDate(),
            dataFromUser.getHoldNote(), getLimitLocation(dataFromUser),
            queue.getHoldTypeByHoldRecID(holdRecID), 1,
            isHomePickup, queue.getHomePickupOnlyItemLocs());
        // These values are set after construction, copied from the user's data and the maxHolds
        // argument.
        holdData.setHoldNumber(dataFromUser.getHoldNumber());
        holdData.setMaxHolds(maxHolds);
        holdData.setSelectedLocations(dataFromUser.getSelectedLocations());
        return holdData;
    }

    private String getLimitLocation(editholdpanel dataFromUser) {
        try {
            return dataFromUser.getLimitLocation();
        } catch (NoSuchFieldException e) {
            return "";
        }
    }

    public editholdpanel getHoldData() {
        return holdData;
    }
}
