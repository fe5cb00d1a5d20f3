/*
 * Callbacks before and after a value change in a record list; RecordList relays both.
 */
package com.brarilio.client.api.recordlist.events;

import java.util.EventListener;

public interface RecordListValueChangeListener extends EventListener {
    public void beforeChange(RecordListValueChangeEvent event);
    public void afterChange(RecordListValueChangeEvent event);
}
