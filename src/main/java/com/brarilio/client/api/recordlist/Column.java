package com.brarilio.client.api.recordlist;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Read-only view of a mutable column; it listens to the column and re-fires its property changes
 * with itself as the source.
 */
class Column implements IColumn, PropertyChangeListener {

  public Object clone() {
    // Cloning clones the underlying column too, so the copy does not share it with this view.
    return new Column((IMutableColumn)mutableColumn.clone());
  }
  
  IMutableColumn mutableColumn;
  
  public Column(IMutableColumn mutableColumn) {
    this.mutableColumn = mutableColumn;
    // Registering here makes the wrapped column hold a reference to this view for as long as it
    // lives.
    this.mutableColumn.addPropertyChangeListener(this);
  }
  
  public int compareTo(Object obj) {
    // Compares the wrapped columns; obj must be a Column, otherwise a ClassCastException is
    // thrown.
    return mutableColumn.compareTo(((Column)obj).getParent());
  }

  public String getDisplayName() {
    return mutableColumn.getDisplayName();
  }

  public String getName() {
    return mutableColumn.getName();
  }

  public Class getType() {
    return mutableColumn.getType();
  }
  
  private IMutableColumn getParent() {
    return mutableColumn;
  }

  // event handling
  private transient Vector propertyChangeListeners;

  /**
   * Removes the specified property changed listener.
   *
   * @param listener PropertyChangeListener
   */
  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    if (propertyChangeListeners == null || !propertyChangeListeners.contains(listener)) {
      return;
    }
    Vector channelsTemp = (Vector) propertyChangeListeners.clone();
    channelsTemp.removeElement(listener);
    propertyChangeListeners = channelsTemp;
  }

  /**
   * Adds the specified property changed listener to receive events.
   *
   * @param listener PropertyChangeListener
   */
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    // Copy-on-write with duplicate suppression, matching the other listener lists in this package.
    Vector channelsTemp = (propertyChangeListeners == null) ? new Vector(2) : (Vector)propertyChangeListeners.clone();
    if (!channelsTemp.contains(listener)) {
      channelsTemp.addElement(listener);
      propertyChangeListeners = channelsTemp;
    }
  }

  /**
   * Fires the event to notify all listener that the column's property was changed.
   *
   * @param event PropertyChangeEvent
   */
  protected void firePropertyChange(PropertyChangeEvent event) {
    if (propertyChangeListeners != null) {
      // The local snapshot keeps dispatch stable if listeners are added or removed during the
      // loop.
      Vector listenerList = propertyChangeListeners;
      int size = listenerList.size();
      for (int i = 0; i < size; i++) {
        ((PropertyChangeListener) listenerList.elementAt(i)).propertyChange(event);
      }
    }
  }

  /**
   * Notifies all listener that the columns's property was changed.
   *
   * @param event PropertyChangeEvent
   */
  public void propertyChange(PropertyChangeEvent event) {
    // Only the source changes; property name and old and new values pass through unchanged.
    firePropertyChange(new PropertyChangeEvent(this, event.getPropertyName(), event.getOldValue(), event.getNewValue()));
  }  
}
