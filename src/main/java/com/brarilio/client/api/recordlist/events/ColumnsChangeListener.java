/*
 * Callbacks before and after adding or removing a column, each given a ColumnsChangeEvent.
 */
package com.brarilio.client.api.recordlist.events;

import java.util.EventListener;

public interface ColumnsChangeListener extends EventListener {
    public void beforeAdd(ColumnsChangeEvent event);
    public void afterAdd(ColumnsChangeEvent event);
    public void beforeRemove(ColumnsChangeEvent event);
    public void afterRemove(ColumnsChangeEvent event);
}
