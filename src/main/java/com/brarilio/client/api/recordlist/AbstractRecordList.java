package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.RecordListChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordListChangeListener;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeListener;

import java.util.Vector;

/**
 * Title: Abstract base class for a record list.
 */

abstract class AbstractRecordList {

  protected boolean recordListEvents = true; // Events mode indicator.
  protected boolean wasRecordChanged = false; // Add/Remove operation mark.
  protected boolean wasRecordValueChanged = false; // Record's value was changed mark.

  /**
   * Enables/disables change notifications.
   * @param recordListEvents If TRUE - to enable the events mode; FALSE - to disable.
   */
  public void enableRecordListEvents(boolean recordListEvents)
  {
    // Only a real mode change acts, so repeated calls with the same mode cannot replay events
    // twice.
    if (this.recordListEvents != recordListEvents)
    {
      if (recordListEvents)
      {
        // One shared mark covers adds and removes, so both summary events fire with a null record
        // after any structural change.
        if (wasRecordChanged)
        {
          fireAfterAdd(new RecordListChangeEvent(this,null));
          fireAfterRemove(new RecordListChangeEvent(this,null));
        }
        if (wasRecordValueChanged)
          fireAfterChange(new RecordListValueChangeEvent(this, null, -1));
      }
      // Marks are cleared whether events are being enabled or disabled.
      wasRecordChanged = false;
      wasRecordValueChanged = false;
    }
    this.recordListEvents = recordListEvents;
  }

  /** Event handling. */

  private transient Vector recordListChangeListeners;

  /**
   * Adds the specified record changed listener to receive events.
   * @param listener
   */
  public synchronized void addRecordListChangeListener(RecordListChangeListener listener) {
    // Copy-on-write: iteration in the fire methods never sees a Vector being modified.
    Vector channelsTemp = (recordListChangeListeners == null) ? new Vector(2) : (Vector) recordListChangeListeners.clone();
    if (!channelsTemp.contains(listener)) {
      channelsTemp.addElement(listener);
      recordListChangeListeners = channelsTemp;
    }
  }

  /**
   * Removes the specified record changed listener.
   * @param listener
   */
  public synchronized void removeRecordListChangeListener(RecordListChangeListener listener) {
    // Removing an absent listener is a no-op and allocates nothing.
    if (recordListChangeListeners == null || !recordListChangeListeners.contains(listener)) {
      return;
    }
    Vector channelsTemp = (Vector) recordListChangeListeners.clone();
    channelsTemp.removeElement(listener);
    recordListChangeListeners = channelsTemp;
  }

  /**
   * Fires the event after the record was added.
   * @param event
   */
  protected void fireAfterAdd(RecordListChangeEvent event) {
    if (recordListChangeListeners != null) {
      // The Vector is read once; a swap during dispatch does not affect this loop.
      Vector listenerList = recordListChangeListeners;
      int size = listenerList.size();
      for (int i = 0; i < size; i++) {
        ((RecordListChangeListener) listenerList.elementAt(i)).afterAdd(event);
      }
    }
  }

  /**
   * Fires the event after the record was removed.
   * @param event
   */
  protected void fireAfterRemove(RecordListChangeEvent event) {
    if (recordListChangeListeners != null) {
      Vector listenerList = recordListChangeListeners;
      int size = listenerList.size();
      for (int i = 0; i < size; i++) {
        ((RecordListChangeListener) listenerList.elementAt(i)).afterRemove(event);
      }
    }
  }

  /**
   * Fires the event before the record was added.
   * @param event
   * @return Returns the TRUE - to allow adding the record, or FALSE
   * - do prevent adding the record.
   */
  protected boolean fireBeforeAdd(RecordListChangeEvent event) {
    if (recordListChangeListeners != null) {
      Vector listenerList = recordListChangeListeners;
      int size = listenerList.size();
      for (int i = 0; i < size; i++) {
        ((RecordListChangeListener) listenerList.elementAt(i)).beforeAdd(event);
        // A stop from any listener vetoes the add; listeners after it are not notified.
        if (event.isStopped())
          return false;
      }
    }
    return true;
  }

  /**
   * Fires the event before the record was removed.
   * @param event
   * @return Returns the TRUE - to allow removing the record, or FALSE
   * - do prevent removing the record.
   */
  protected boolean fireBeforeRemove(RecordListChangeEvent event) {
    if (recordListChangeListeners != null) {
      Vector listenerList = recordListChangeListeners;
      int size = listenerList.size();
      for (int i = 0; i < size; i++) {
        ((RecordListChangeListener) listenerList.elementAt(i)).beforeRemove(event);
        if (event.isStopped())
          return false;
      }
    }
    // With no listeners the removal is always allowed.
    return true;
  }

  /**
   * Separate copy-on-write list for value changes, null until the first listener is added.
   */
  private transient Vector recordListValueChangeListeners;

  /**
   * Removes the specified record changed listener.
   * @param listener RecordListValueChangeListener
   */
  public synchronized void removeRecordListValueChangeListener(RecordListValueChangeListener listener) {
    if (recordListValueChangeListeners == null || !recordListValueChangeListeners.contains(listener)) {
      return;
    }
    Vector channelsTemp = (Vector) recordListValueChangeListeners.clone();
    channelsTemp.removeElement(listener);
    recordListValueChangeListeners = channelsTemp;
  }

  /**
   * Adds the specified record changed listener to receive events.
   * @param listener RecordListValueChangeListener
   */
  public synchronized void addRecordListValueChangeListener(RecordListValueChangeListener listener) {
    Vector channelsTemp = (recordListValueChangeListeners == null) ? new Vector(2) : (Vector) recordListValueChangeListeners.clone();
    if (!channelsTemp.contains(listener)) {
      channelsTemp.addElement(listener);
      recordListValueChangeListeners = channelsTemp;
    }
  }

  /**
   * Fires the event after the record was changed.
   * @param event RecordListValueChangeEvent
   */
  protected void fireAfterChange(RecordListValueChangeEvent event) {
    if (recordListValueChangeListeners != null) {
      Vector listenerList = recordListValueChangeListeners;
      int size = listenerList.size();
      for (int i = 0; i < size; i++) {
        ((RecordListValueChangeListener) listenerList.elementAt(i)).afterChange(event);
      }
    }
  }

  /**
   * Fires the event before the record was changed.
   * @param event RecordListValueChangeEvent
   */
  protected void fireBeforeChange(RecordListValueChangeEvent event) {
    if (recordListValueChangeListeners != null) {
      Vector listenerList = recordListValueChangeListeners;
      int size = listenerList.size();
      for (int i = 0; i < size; i++) {
        ((RecordListValueChangeListener) listenerList.elementAt(i)).beforeChange(event);
      }
    }
  }
}
