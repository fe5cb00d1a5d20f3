package com.brarilio.client.api.recordlist.events;

import java.util.EventObject;

/**
 * index is the position of the changed value in the record, -1 when no single value is meant.
 */
public class RecordChangeEvent extends EventObject {
    private int index;
    private boolean stopped;

    {
        stopped = false;
    }

    /**
     * A listener calls this during a before-change callback to veto the change; the change is then
     * refused.
     */
    public void stop(){
        stopped = true;
    }

    public boolean isStopped(){
        return stopped;
    }

    public RecordChangeEvent(Object source, int index) {
        super(source);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
