package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.RecordChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordChangeListener;
import com.brarilio.client.api.recordlist.events.RecordListChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordListChangeListener;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeListener;

import java.util.Iterator;
import java.util.Vector;

/**
 * Title: Abstract base class for a mutable record list.
 */

abstract class AbstractMutableRecordList implements RecordChangeListener {

  protected boolean enableEventsMode = true; // Events mode indicator.
  protected boolean wasRecordChanged = false; // Add/Remove operation mark.
  protected boolean wasRecordValueChanged = false; // Record's value was changed mark.

  /**
   * Creates a new record list with cloned columns and copies every
   * record's values into it.
   * @param recordList IMutableRecordList
   * @return Object, or null if copying fails
   */
  protected Object clone(IMutableRecordList recordList) {
    // The copy gets cloned columns, so later column edits on either list do not reach the other.
    IMutableRecordList retRecordList = new MutableRecordList((IMutableColumns)recordList.getColumns().clone());
    // The true flag is passed on to getIterator unchanged; what it selects is decided by the list
    // implementation.
    Iterator it = recordList.getIterator(true);
    // Column count is read once from the source; every copied record is filled for exactly these
    // indices.
    int columnCount = recordList.getColumns().size();
  try {
    // An empty source yields an empty list with cloned columns, not null.
    while (it.hasNext()) {
      // The target record is added before the source record is read, so if next() or a value copy
      // throws, the partly filled list is dropped.
      IMutableRecord retRecord = retRecordList.addRecord();
      IMutableRecord record = (IMutableRecord)it.next();
      for (int i = 0; i < columnCount; i++) {
        retRecord.setValue(i, record.getValue(i));
      }
    }
    return retRecordList;
  } catch (Exception ex) {
    return null;
  }
  }

  /**
   * Enables/disables change notifications.
   * @param enableEventsMode If TRUE - to enable the events mode; FALSE - to disable.
   */
  public void enableMutableRecordListEvents(boolean enableEventsMode)
  {
    // Only a real change of mode resets the pending marks; calling with the current mode does
    // nothing besides the assignment below.
    if (this.enableEventsMode != enableEventsMode)
    {
      // Re-enabling replays suppressed changes as one summary event each, with a null record;
      // disabling only clears the marks.
      if (enableEventsMode)
      {
        if (wasRecordChanged)
        {
          fireAfterAdd(new RecordListChangeEvent(this,null));
          fireAfterRemove(new RecordListChangeEvent(this,null));
        }
        if (wasRecordValueChanged)
          fireAfterChange(new RecordListValueChangeEvent(this, null, -1));
      }
      // Marks are cleared on both transitions, so nothing recorded before disabling carries over
      // into the next period with events off.
      wasRecordChanged = false;
      wasRecordValueChanged = false;
    }
    this.enableEventsMode = enableEventsMode;
  }

  /** Event handling. */

  private transient Vector recordListChangeListeners;

  /**
   * Removes the specified record changed listener.
   * @param listener RecordListChangeListener
   */
  public synchronized void removeRecordListChangeListener(RecordListChangeListener listener) {
    // Removing an absent listener, or removing when none were ever added, leaves the list
    // untouched.
    if (recordListChangeListeners == null || !recordListChangeListeners.contains(listener)) {
      return;
    }
    // Copy-on-write: a new Vector is built and swapped in, so a fire loop already iterating the
    // old Vector is unaffected.
    Vector channelsTemp = (Vector) recordListChangeListeners.clone();
    channelsTemp.removeElement(listener);
    recordListChangeListeners = channelsTemp;
  }

  /**
   * Adds the specified record changed listener to receive events.
   * @param listener RecordListChangeListener
   */
  public synchronized void addRecordListChangeListener(RecordListChangeListener listener) {
    // Copy-on-write with duplicate suppression; the field is replaced only when the listener is
    // new.
    Vector channelsTemp = (recordListChangeListeners == null) ? new Vector(2) : (Vector) recordListChangeListeners.clone();
    if (!channelsTemp.contains(listener)) {
      channelsTemp.addElement(listener);
      recordListChangeListeners = channelsTemp;
    }
  }

  /**
   * Fires the event after the record was added.
   * @param event RecordListChangeEvent
   */
  protected void fireAfterAdd(RecordListChangeEvent event) {
    if (recordListChangeListeners != null) {
      // The field is read into a local once, so a concurrent add or remove swaps the field but not
      // the Vector being walked.
      Vector listenerList = recordListChangeListeners;
      int size = listenerList.size();
      for (int i = 0; i < size; i++) {
        ((RecordListChangeListener) listenerList.elementAt(i)).afterAdd(event);
      }
    }
  }

  /**
   * Fires the event after the record was removed.
   * @param event RecordListChangeEvent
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
   * @param event RecordListChangeEvent
   * @return Returns the TRUE - to allow adding the record, or FALSE
   * - do prevent adding the record.
   */
  protected boolean fireBeforeAdd(RecordListChangeEvent event) {
    if (recordListChangeListeners != null) {
      Vector listenerList = recordListChangeListeners;
      int size = listenerList.size();
      for (int i = 0; i < size; i++) {
        ((RecordListChangeListener) listenerList.elementAt(i)).beforeAdd(event);
        // The first listener that stops the event vetoes it; later listeners are not called.
        if (event.isStopped())
          return false;
      }
    }
    // With no listeners, or with none stopping the event, the operation is allowed.
    return true;
  }

  /**
   * Fires the event before the record was removed.
   * @param event RecordListChangeEvent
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
    return true;
  }

  /**
   * Called when the value of a specific field of the record is changed.
   * @param event RecordChangeEvent
   */
  public void afterChange(RecordChangeEvent event) {
    // While events are off the change is only marked, to be reported as one event when they are
    // re-enabled.
    if (enableEventsMode)
      fireAfterChange(new RecordListValueChangeEvent(this, event.getSource(), event.getIndex()));
    else
      wasRecordValueChanged = true;
  }

  /**
   * Called before value of a specific field of the record is changed.
   * @param event RecordChangeEvent
   */
  public void beforeChange(RecordChangeEvent event) {
    // Before-change events are dropped entirely while events are off and are never replayed.
    if (enableEventsMode)
      fireBeforeChange(new RecordListValueChangeEvent(this, event.getSource(), event.getIndex()));
  }

  /**
   * Value-change listeners live in their own copy-on-write Vector, separate from the add/remove
   * listeners.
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
