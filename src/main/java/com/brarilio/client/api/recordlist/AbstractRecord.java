package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.RecordChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordChangeListener;

import java.util.Vector;

/**
 * Title: Abstract base class for a record.
 */

public abstract class AbstractRecord implements RecordChangeListener {

  /**
   * Copy-on-write listener list; null until the first listener is added.
   */
  private transient Vector recordValueChangeListeners;

  protected boolean recordEvents = true; // Events mode indicator.
  protected boolean wasValueChanged = false;

  /**
   * The base returns null, so every getValueAs method throws unless a subclass overrides this.
   */
  public Object getValue(int index) {
    return null;
  }

  /**
   * Enables/disables change notifications.
   * @param recordEvents If TRUE - to enable the events mode; FALSE - to disable.
   */
  public void enableRecordEvents(boolean recordEvents) {
    // Only a real mode change acts; a pending change is replayed as one event with index -1 when
    // events are turned back on.
    if (this.recordEvents != recordEvents) {
      if (recordEvents && wasValueChanged) {
        fireAfterChange(new RecordChangeEvent(this, -1));
      }
      // The mark is cleared on both transitions, so a change seen before disabling is not reported
      // after a later re-enable.
      wasValueChanged = false;
      this.recordEvents = recordEvents;
    }
  }

  /**
   * Get a boolean value for a certain column.
   * @param index Column index.
   * @return Returns the boolean value.
   */
  public boolean getValueAsBoolean(int index) {
    Object value = getValue(index);
    // A null value fails instanceof and then throws NullPointerException from value.getClass(),
    // not ClassCastException.
    if (!(value instanceof Boolean))
      throw new ClassCastException("Cann't convert " + value.getClass().getName() + " to boolean.");
    return ( (Boolean) value).booleanValue();
  }

  /**
   * Get a byte value for a certain column.
   * @param index Column index.
   * @return Returns the byte value.
   */
  public byte getValueAsByte(int index) {
    Object value = getValue(index);
    // Only an exact Byte is accepted; other Number types are not widened or narrowed.
    if (!(value instanceof Byte))
      throw new ClassCastException("Cann't convert " + value.getClass().getName() + " to byte.");
    return ( (Byte) value).byteValue();
  }

  /**
   * Get a double value for a certain column.
   * @param index Column index.
   * @return Returns the double value.
   */
  public double getValueAsDouble(int index) {
    Object value = getValue(index);
    // An Integer or Float is rejected here; no numeric conversion is done.
    if (!(value instanceof Double))
      throw new ClassCastException("Cann't convert " + value.getClass().getName() + " to double.");
    return ( (Double) value).doubleValue();
  }

  /**
   * Get a float value for a certain column.
   * @param index Column index.
   * @return Returns the float value.
   */
  public float getValueAsFloat(int index) {
    Object value = getValue(index);
    if (!(value instanceof Float))
      throw new ClassCastException("Cann't convert " + value.getClass().getName() + " to float.");
    return ( (Float) value).floatValue();
  }

  /**
   * Get an int value for a certain column.
   * @param index Column index.
   * @return Returns the int value.
   */
  public int getValueAsInt(int index) {
    Object value = getValue(index);
    // A Long or Short is rejected; the stored wrapper must be an Integer.
    if (!(value instanceof Integer))
      throw new ClassCastException("Cann't convert " + value.getClass().getName() + " to int.");
    return ( (Integer) value).intValue();
  }

  /**
   * Get a long value for a certain column.
   * @param index Column index.
   * @return Returns the long value.
   */
  public long getValueAsLong(int index) {
    Object value = getValue(index);
    if (!(value instanceof Long))
      throw new ClassCastException("Cann't convert " + value.getClass().getName() + " to long.");
    return ( (Long) value).longValue();
  }

  /**
   * Get a short value for a certain column.
   * @param index Column index.
   * @return Returns the short value.
   */
  public short getValueAsShort(int index) {
    Object value = getValue(index);
    if (!(value instanceof Short))
      throw new ClassCastException("Cann't convert " + value.getClass().getName() + " to short.");
    return ( (Short) value).shortValue();
  }

  /**
   * Removes the specified record changed listener.
   * @param listener RecordChangeListener
   */
  public synchronized void removeRecordChangeListener(RecordChangeListener listener) {
    if (recordValueChangeListeners == null || !recordValueChangeListeners.contains(listener)) {
      return;
    }
    // Copy-on-write so an ongoing fire loop keeps walking the old Vector.
    Vector channelsTemp = (Vector) recordValueChangeListeners.clone();
    channelsTemp.removeElement(listener);
    recordValueChangeListeners = channelsTemp;
  }

  /**
   * Adds the specified record changed listener to receive events.
   * @param listener RecordChangeListener
   */
  public synchronized void addRecordChangeListener(RecordChangeListener listener) {
    Vector channelsTemp = (recordValueChangeListeners == null) ? new Vector(2) : (Vector) recordValueChangeListeners.clone();
    if (!channelsTemp.contains(listener)) {
      channelsTemp.addElement(listener);
      recordValueChangeListeners = channelsTemp;
    }
  }

  /**
   * Fires the event after the record was changed.
   * @param event RecordChangeEvent
   */
  protected void fireAfterChange(RecordChangeEvent event) {
    if (recordValueChangeListeners != null) {
      // Local snapshot of the field; listeners changed during firing take effect on the next
      // event.
      Vector listenerList = recordValueChangeListeners;
      int size = listenerList.size();
      for (int i = 0; i < size; i++) {
        ((RecordChangeListener) listenerList.elementAt(i)).afterChange(event);
      }
    }
  }

  /**
   * Fires the event before the record was changed.
   * @param event RecordChangeEvent
   * @return Returns TRUE - to execute the value changing operation;
   * FALSE - to stop the event processing and interrupts the value changing operation.
   */
  protected boolean fireBeforeChange(RecordChangeEvent event) {
    if (recordValueChangeListeners != null) {
      Vector listenerList = recordValueChangeListeners;
      int size = listenerList.size();
      for (int i = 0; i < size; i++) {
        ((RecordChangeListener) listenerList.elementAt(i)).beforeChange(event);
        // The first listener that stops the event vetoes the change and the rest are skipped.
        if (event.isStopped())
          return false;
      }
    }
    return true;
  }

  /**
   * Changes forwarded from a nested source are re-sourced to this record; with events off they are
   * only marked.
   */
  public void afterChange(RecordChangeEvent event) {
    if (recordEvents)
      fireAfterChange(new RecordChangeEvent(this, event.getIndex()));
    else
      wasValueChanged = true;
  }

  public void beforeChange(RecordChangeEvent event) {
    // Before-change events are neither forwarded nor replayed while events are off, and any veto
    // result is ignored here.
    if (recordEvents)
      fireBeforeChange(new RecordChangeEvent(this, event.getIndex()));
  }
}
