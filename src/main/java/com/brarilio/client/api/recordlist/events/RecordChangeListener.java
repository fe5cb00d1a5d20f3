/*
 * Callbacks before and after a change, each given a RecordChangeEvent.
 */
package com.brarilio.client.api.recordlist.events;

import java.util.EventListener;

public interface RecordChangeListener extends EventListener {
    void afterChange(RecordChangeEvent event);

    void beforeChange(RecordChangeEvent event);
}
