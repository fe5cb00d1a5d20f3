/*
 * Callbacks around adding and removing records; RecordList implements it to re-fire each event
 * from itself.
 */
package com.brarilio.client.api.recordlist.events;

import java.util.EventListener;

public interface RecordListChangeListener extends EventListener {
    public void beforeAdd(RecordListChangeEvent event);
    public void afterAdd(RecordListChangeEvent event);
    public void beforeRemove(RecordListChangeEvent event);
    public void afterRemove(RecordListChangeEvent event);
}
