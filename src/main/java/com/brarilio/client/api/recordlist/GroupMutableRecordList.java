/*
 * Presents every record of a source list through only the columns of one group, with the group
 * prefix stripped from names. Columns come from a GroupMutableColumns built over the source's
 * columns, and each source record is wrapped once in a GroupMutableRecord, cached in wrs and
 * reused by iterators, addRecord and events. Source list and value events are re-raised with this
 * list as source, wrapped records and view indices, and value events for columns outside the group
 * are dropped.
 */
package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.RecordChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordChangeListener;
import com.brarilio.client.api.recordlist.events.RecordListChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordListChangeListener;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeListener;
import com.brarilio.client.api.util.ICondition;
import com.brarilio.client.exceptions.VetoException;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Wrapper class that can be used for implemented a list of such types.
 *
 * @see IMutableRecordList
 */
public class GroupMutableRecordList implements IMutableRecordList, RecordListChangeListener,
    RecordListValueChangeListener, RecordChangeListener {
//possible leak
  private IMutableRecordList source;
  /**
   * The group's column view: wrappers translate view indices to source indices through it, and
   * source event indices are looked up in it.
   */
  private IMutableColumns columns;
  /**
   * Built on the first getRecordList call and reused afterwards.
   */
  private IRecordList readOnly = null;
  /**
   * Maps each source record to its wrapper, so repeated lookups for one record give the same
   * wrapper while the entry lasts; entries leave only in afterRemove.
   */
  private Hashtable wrs = new Hashtable();
  private String group = "";
  /**
   * Listener vectors are replaced, never edited in place: add and remove work on a clone under the
   * object lock, so a fire method holding the old vector walks an unchanged snapshot.
   */
  private transient Vector recordListChangeListeners;
  /**
   * While false, after-events are not fired but noted in the two flags below, and before-events
   * are dropped; turning events back on reports what was noted.
   */
  protected boolean enableEventsMode=true;
  protected boolean wasRecordChanged=false;
  protected boolean wasRecordValueChanged=false;
  private transient Vector recordListValueChangeListeners;

  /** Construct instance for custom record implementation. */
  public GroupMutableRecordList(IMutableRecordList mrl, String group) {
    this.group = group;
    source = mrl;
    // Throws if the group is absent, before the list listeners are added to the source.
    columns = new GroupMutableColumns(source.getColumns(), group);
    source.addRecordListValueChangeListener(this);
    source.addRecordListChangeListener(this);
  }

  /**
   * Builds a list over ready-made columns: the group stays empty and nothing is registered on the
   * source, so this instance forwards no source events.
   */
  private GroupMutableRecordList(IMutableRecordList mrl, IMutableColumns cols) {
    source = mrl;
    columns = cols;
  }
  /**
   * The new source record goes through the wrapper cache, so the caller gets the same wrapper
   * getRecordFromWR gives for that record elsewhere.
   */
  public IMutableRecord addRecord() throws VetoException {
    return getRecordFromWR(source.addRecord());
  }

  public void clear() throws VetoException {
    source.clear();
  }

  public Object clone()
  {
    // Deep-copies the wrapped view into a plain MutableRecordList, which then gets its column
    // names trimmed; a failed copy is null, as from super_clone.
    IMutableRecordList lst = (IMutableRecordList)super_clone(this);
    // A blank group, as the private constructor leaves, skips the renaming; for group "addr" the
    // substring starts at 5, turning "addr.city" into "city".
    int strt = group.trim().length();
    if (strt != 0 && lst != null) {
      //fix columns
      IMutableColumns cls = lst.getColumns();
      int count = cls.size();
      for (int i = 0; i < count; ++i){
        IMutableColumn cl = cls.get(i);
        String nm = cl.getName();
        if (nm.startsWith(group + ".")) {
          // Only a name that still carries the group and its dot loses them; the view's own
          // names, such as "addrLine" in group "addr", stay as they are.
          nm = nm.substring(group.length() + 1);
          cl.setName(nm);
        }
      }
    }
    return lst;
  }

  protected IMutableRecordList getSource() {
    return source;
  }

  /**
   * Two views compare through their sources, whatever their groups.
   */
  public int compareTo(Object obj)   {
    if (obj instanceof GroupMutableRecordList)  {
      return source.compareTo(((GroupMutableRecordList)obj).getSource());
    }
    else   {
      return source.compareTo(obj);
    }
  }

  public IMutableColumns getColumns() {
    return columns;
  }

  /**
   * The condition goes to the source iterator, so it is tested on source records; only what the
   * iterator returns is wrapped.
   */
  public IRecordListIterator getFilteredIterator (ICondition condition, boolean synchronize)
  {
    return new GroupMutableRecordList.RecordListIterator(source.getFilteredIterator(condition, synchronize));
  }

  public IRecordList getRecordList() {
    if (readOnly == null) {
      readOnly = new RecordList(this);
    }
    return readOnly;
  }

  /**
   * Order, synchronization and position come from the source iterator; only the returned records
   * are swapped for wrappers.
   */
  public IRecordListIterator getIterator(boolean synchronize) {
    return new GroupMutableRecordList.RecordListIterator(source.getIterator(synchronize));
  }

  public java.util.Iterator iterator() {
    return getIterator(true);
  }

  /**
   * Sorting happens in the source iterator, so the comparator receives source records, not
   * wrappers.
   */
  public IRecordListIterator getSortedIterator(final java.util.Comparator comparator, boolean synchronize) {
    return new GroupMutableRecordList.RecordListIterator(source.getSortedIterator(comparator, synchronize));
  }

  /**
   * Counts every source record, since the group narrows only the columns.
   */
  public int size() {
    return source.size();
  }

  public void afterAdd(final RecordListChangeEvent recordListChangeEvent) {
    // Source events are re-raised with this list as the source and the record in its wrapped form;
    // with events off they are only marked.
    if (enableEventsMode)
    fireAfterAdd(new RecordListChangeEvent(GroupMutableRecordList.this,getRecordFromWR((IMutableRecord)recordListChangeEvent.getRecordChanged())));
    else
      wasRecordChanged = true;
  }
  public void afterRemove(final RecordListChangeEvent recordListChangeEvent) {
    // The wrapper is fetched before its cache entry is dropped, so listeners get the same object
    // they saw while the record was in the list.
    if (enableEventsMode)
    fireAfterRemove(new RecordListChangeEvent(GroupMutableRecordList.this, getRecordFromWR((IMutableRecord)recordListChangeEvent.getRecordChanged())));
    else
      wasRecordChanged = true;
    // The removed record's wrapper is released; a summary event carries no record.
    if (recordListChangeEvent.getRecordChanged() != null) wrs.remove(recordListChangeEvent.getRecordChanged());
  }
  /**
   * A stop by a listener of this list stops the source's event too, so the source vetoes it;
   * with events off before-events are dropped, as the source list does.
   */
  public void beforeAdd(final RecordListChangeEvent recordListChangeEvent) {
    if (enableEventsMode && !fireBeforeAdd(new RecordListChangeEvent(GroupMutableRecordList.this, getRecordFromWR((IMutableRecord)recordListChangeEvent.getRecordChanged()))))
      recordListChangeEvent.stop();
  }
  public void beforeRemove(final RecordListChangeEvent recordListChangeEvent) {
    if (enableEventsMode && !fireBeforeRemove(new RecordListChangeEvent(GroupMutableRecordList.this, getRecordFromWR((IMutableRecord)recordListChangeEvent.getRecordChanged()))))
      recordListChangeEvent.stop();
  }
  /**
   * Returns the wrapper cached for a source record, creating and caching it on first sight;
   * an entry is removed when its record leaves the source.
   */
  private IMutableRecord getRecordFromWR(IMutableRecord rec) {
    IMutableRecord res = null;
    // A summary event carries no record, and none is wrapped.
    if (rec == null) return null;
    res = (IMutableRecord)wrs.get (rec);
    if (res == null)   {
      // A new wrapper shares this list's column view and group, so all wrappers translate indices
      // alike; the list then listens to it for record-level changes.
      res = new GroupMutableRecord(rec, columns, group);
      res.addRecordChangeListener(GroupMutableRecordList.this);
      wrs.put (rec, res);
    }
    return res;
  }
  public void afterChange(final RecordListValueChangeEvent mutableRecordListValueChangeEvent) {
    if (enableEventsMode) {
      // The source position is looked up in the view's table; -1, a change to the whole record,
      // stays -1, and a column outside the group is not forwarded.
      final int index = mutableRecordListValueChangeEvent.getIndex() == -1 ? -1 : ((IMutableColumnsManager)columns).getTrueIndexOfColumn(mutableRecordListValueChangeEvent.getIndex());
      if (index > -1 || mutableRecordListValueChangeEvent.getIndex() == -1)
      fireAfterChange(new RecordListValueChangeEvent(GroupMutableRecordList.this, getRecordFromWR((IMutableRecord)mutableRecordListValueChangeEvent.getRecordChanged()), index));
    }
    else
      wasRecordValueChanged = true;
  }
  /**
   * Unlike afterChange, nothing is noted while events are off.
   */
  public void beforeChange(final RecordListValueChangeEvent mutableRecordListValueChangeEvent) {
      if (enableEventsMode) {
      final int index = mutableRecordListValueChangeEvent.getIndex() == -1 ? -1 : ((IMutableColumnsManager)columns).getTrueIndexOfColumn(mutableRecordListValueChangeEvent.getIndex());
      if (index > -1 || mutableRecordListValueChangeEvent.getIndex() == -1)
      fireBeforeChange(new RecordListValueChangeEvent(GroupMutableRecordList.this, getRecordFromWR((IMutableRecord)mutableRecordListValueChangeEvent.getRecordChanged()), index));
    }
  }
  /**
   * Copies row by row into a new MutableRecordList whose columns are a clone of the given list's
   * columns, which for this view carry the stripped names. Values are copied by view index, so
   * each read on a wrapped record fetches the mapped source column. Any exception discards the
   * partial copy and returns null.
   */
  protected Object super_clone(IMutableRecordList recordList)
  {
    IMutableRecordList rl = new MutableRecordList(
            ((IMutableColumns) recordList.getColumns().clone()));
    Iterator it = recordList.getIterator(true);
    int i = 0;
    // Read once from the view, so every row copies the same number of values.
    int cols = recordList.getColumns().size();
    try {
      while (it.hasNext()) {
        IMutableRecord np = rl.addRecord();
        IMutableRecord op = (IMutableRecord)it.next();
        for (i = 0; i < cols; ++i) {
          np.setValue(i, op.getValue(i));
        }
      }
      return rl;
    }
    catch (Exception e) {
      return null;
    }
  }
  /**
   * After a silent period, a noted record change fires both afterAdd and afterRemove with a null
   * record, as the flag does not say which happened, and a noted value change fires afterChange
   * with a null record and index -1. Any real switch clears both flags; a call with the current
   * value keeps them.
   */
  public void enableMutableRecordListEvents(boolean enable)    {
    if (enableEventsMode != enable)   {
      if (enable)   {
        if (wasRecordChanged) {
          fireAfterAdd(new RecordListChangeEvent(this, null));
          fireAfterRemove(new RecordListChangeEvent(this, null));
        }
        if (wasRecordValueChanged) {
          fireAfterChange(new RecordListValueChangeEvent(this, null, -1));
        }
      }
      wasRecordChanged=false;
      wasRecordValueChanged=false;
    }
    enableEventsMode = enable;
  }
  /**
   * Removing stores a new copy only when the listener is present; adding skips a listener already
   * listed, so each listener is called once per event.
   */
  public synchronized void removeRecordListChangeListener(RecordListChangeListener listener) {
    if (recordListChangeListeners != null && recordListChangeListeners.contains(listener)) {
      Vector v = (Vector) recordListChangeListeners.clone();
      v.removeElement(listener);
      recordListChangeListeners = v;
    }
  }
  public synchronized void addRecordListChangeListener(RecordListChangeListener listener) {
    Vector v = recordListChangeListeners == null ? new Vector(2) : (Vector) recordListChangeListeners.clone();
    if (!v.contains(listener)) {
      v.addElement(listener);
      recordListChangeListeners = v;
    }
  }
  protected void fireAfterAdd(RecordListChangeEvent recordListChangeEvent) {
    if (recordListChangeListeners != null)    {
      Vector listeners = recordListChangeListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((RecordListChangeListener) listeners.elementAt(i)).afterAdd(recordListChangeEvent);
      }
    }
  }
  protected void fireAfterRemove(RecordListChangeEvent recordListChangeEvent) {
    if (recordListChangeListeners != null)    {
      Vector listeners = recordListChangeListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((RecordListChangeListener) listeners.elementAt(i)).afterRemove(recordListChangeEvent);
      }
    }
  }
  /**
   * Stops at the first listener that stops the event: later listeners are not called and false is
   * returned; with no listeners the result is true.
   */
  protected boolean fireBeforeAdd(RecordListChangeEvent recordListChangeEvent) {
    if (recordListChangeListeners != null)    {
      Vector listeners = recordListChangeListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((RecordListChangeListener) listeners.elementAt(i)).beforeAdd(recordListChangeEvent);
        if (recordListChangeEvent.isStopped()) {
          return false;
        }
      }
    }
    return true;
  }
  protected boolean fireBeforeRemove(RecordListChangeEvent recordListChangeEvent) {
    if (recordListChangeListeners != null)    {
      Vector listeners = recordListChangeListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((RecordListChangeListener) listeners.elementAt(i)).beforeRemove(recordListChangeEvent);
        if (recordListChangeEvent.isStopped()) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Events from this list's wrappers; the wrapper has already turned the source index into a view
   * index, so it is passed on unchanged with the wrapper as record.
   */
  public void afterChange(RecordChangeEvent mutableRecordChangeEvent)
  {
    if (enableEventsMode) {
      Object rec = mutableRecordChangeEvent.getSource();
      fireAfterChange(new RecordListValueChangeEvent(GroupMutableRecordList.this,
          rec, mutableRecordChangeEvent.getIndex()));
    }
    else
      wasRecordValueChanged = true;
  }
  public void beforeChange(RecordChangeEvent mutableRecordChangeEvent)
  {
    if (enableEventsMode) {
      Object rec = mutableRecordChangeEvent.getSource();
      fireBeforeChange(new RecordListValueChangeEvent(GroupMutableRecordList.this,
          rec, mutableRecordChangeEvent.getIndex()));
    }
  }
  public synchronized void removeRecordListValueChangeListener(RecordListValueChangeListener listener) {
    if (recordListValueChangeListeners != null && recordListValueChangeListeners.contains(listener)) {
      Vector v = (Vector) recordListValueChangeListeners.clone();
      v.removeElement(listener);
      recordListValueChangeListeners = v;
    }
  }
  public synchronized void addRecordListValueChangeListener(RecordListValueChangeListener listener) {
    Vector v = recordListValueChangeListeners == null ? new Vector(2) : (Vector) recordListValueChangeListeners.clone();
    if (!v.contains(listener)) {
      v.addElement(listener);
      recordListValueChangeListeners = v;
    }
  }
  /**
   * Listeners run in registration order on the snapshot read at entry; one added during the loop
   * waits for the next event.
   */
  protected void fireAfterChange(RecordListValueChangeEvent recordListChangeEvent) {
    if (recordListValueChangeListeners != null) {
      Vector listeners = recordListValueChangeListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((RecordListValueChangeListener) listeners.elementAt(i)).afterChange(recordListChangeEvent);
      }
    }
  }
  protected void fireBeforeChange(RecordListValueChangeEvent recordListChangeEvent) {
    if (recordListValueChangeListeners != null)    {
      Vector listeners = recordListValueChangeListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((RecordListValueChangeListener) listeners.elementAt(i)).beforeChange(recordListChangeEvent);
      }
    }
  }

  /**
   * next wraps each record through the shared cache; remove acts on the source, and the wrapper's
   * cache entry is released only in afterRemove.
   */
  private class RecordListIterator implements IRecordListIterator
  {
    IRecordListIterator iterator;
    public RecordListIterator(final IRecordListIterator iterator) {
      this.iterator = iterator;
    }

    public IRecordListIterator cloneIterator() {
      // Wraps the source iterator's clone, so it too yields the wrapped records.
      return new GroupMutableRecordList.RecordListIterator(iterator.cloneIterator());
    }

    public boolean find(final ICondition iCondition) {
      return iterator.find(iCondition);
    }

    public boolean findNext() {
      return iterator.findNext();
    }

    public boolean hasNext() {
      return iterator.hasNext();
    }

    public boolean isSynchronized() {
      return iterator.isSynchronized();
    }

    public Object next() {
      IMutableRecord rec = (IMutableRecord)iterator.next();
      return getRecordFromWR(rec);
    }

    public void remove() {
      iterator.remove();
    }
  }
}
