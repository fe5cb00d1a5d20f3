/*
 * Event carrying the column that changed plus a stop flag; the flag starts false, stop sets it,
 * and nothing here clears it again.
 */
package com.brarilio.client.api.recordlist.events;

import java.util.EventObject;

public class ColumnsChangeEvent extends EventObject {
    private Object columnChanged;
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

    public ColumnsChangeEvent(Object source, Object columnChanged) {
        super(source);
        this.columnChanged = columnChanged;
    }

    public Object getColumnChanged(){
        return columnChanged;
    }    
}
