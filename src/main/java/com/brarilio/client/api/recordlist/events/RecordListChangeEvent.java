/*
 * Event carrying the record added or removed plus a stop flag that starts false and only stop
 * sets; RecordList builds these with itself as source.
 */
package com.brarilio.client.api.recordlist.events;

import java.util.EventObject;

public class RecordListChangeEvent extends EventObject {
    private Object recordChanged;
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

    public RecordListChangeEvent(Object source, Object recordChanged) {
        super(source);
        this.recordChanged = recordChanged;
    }

    public Object getRecordChanged(){
        return recordChanged;
    }
}
