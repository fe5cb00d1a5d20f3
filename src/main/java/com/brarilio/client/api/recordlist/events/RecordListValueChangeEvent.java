/*
 * Event for a value change: the record, an int index given by the sender, and a stop flag that
 * starts false and only stop can set.
 */
package com.brarilio.client.api.recordlist.events;

import java.util.EventObject;

public class RecordListValueChangeEvent extends EventObject {
    private Object recordChanged;
    private int index;
    private boolean stopped;

    {
        stopped = false;
    }

    public void stop(){
        stopped = true;
    }

    public boolean isStopped(){
        return stopped;
    }

    public RecordListValueChangeEvent(Object source, Object recordChanged, int index) {
        super(source);
        this.recordChanged = recordChanged;
        // RecordList copies this index unchanged when relaying.
        this.index = index;
    }

    public Object getRecordChanged(){
        return recordChanged;
    }

    public int getIndex() {
        return index;
    }
}
