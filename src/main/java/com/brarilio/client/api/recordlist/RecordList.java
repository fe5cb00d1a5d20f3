/*
 * Presents a read-only view over a mutable record list: each query and iterator call is delegated
 * to the parent, and records handed out are converted from their mutable form with getRecord. The
 * constructor registers this view as both a list-change and a value-change listener on the parent.
 * Each parent event is then re-fired with this view as source and a read-only record. While
 * recordListEvents is false, after events are only noted in the inherited flags, and before events
 * are dropped.
 */
package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.RecordListChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordListChangeListener;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeListener;
import com.brarilio.client.api.util.ICondition;

import java.util.Comparator;
import java.util.Iterator;

public class RecordList extends AbstractRecordList implements IRecordList, RecordListChangeListener, RecordListValueChangeListener {
    private IMutableRecordList parent;

    public RecordList(IMutableRecordList parent) {
        this.parent = parent;
        this.parent.addRecordListValueChangeListener(this);
        this.parent.addRecordListChangeListener(this);
    }

    /**
     * Clones the parent and wraps the copy, so the new view listens to the copy's events, not to
     * this parent's.
     */
    public Object clone() {
        return new RecordList((IMutableRecordList) parent.clone());
    }

    /**
     * Two views order as their parents do; the same view gives 0 without consulting the parent.
     */
    public int compareTo(Object o) {
        if (o == this) {
            return 0;
        }
        return parent.compareTo(((RecordList) o).getParent());
    }

    public IColumns getColumns() {
        // The parent's own read-only columns, the same object on every call.
        return parent.getColumns().getColumns();
    }

    public IRecordListIterator getFilteredIterator(ICondition condition, boolean synchronize) {
        return new RecordListIterator(parent.getFilteredIterator(condition, synchronize));
    }

    public IRecordListIterator getIterator(boolean synchronize) {
        return new RecordListIterator(parent.getIterator(synchronize));
    }

    /**
     * Plain iteration asks the parent for a synchronized iterator.
     */
    public Iterator iterator() {
        return getIterator(true);
    }

    public IRecordListIterator getSortedIterator(Comparator comparator, boolean synchronize) {
        return new RecordListIterator(parent.getSortedIterator(comparator, synchronize));
    }

    public int size() {
        return parent.size();
    }

    /**
     * Forwards positioning calls to the parent's iterator but unwraps each record in next and
     * refuses remove, so no removal reaches the parent through it.
     */
    private class RecordListIterator implements IRecordListIterator {
        private IRecordListIterator iterator;

        public RecordListIterator(IRecordListIterator iterator) {
            this.iterator = iterator;
        }

        public IRecordListIterator cloneIterator() {
            // The clone is wrapped too, so it also hands out read-only records and refuses removal.
            return new RecordListIterator(iterator.cloneIterator());
        }

        public boolean find(ICondition condition) {
            return iterator.find(condition);
        }

        public boolean findNext() {
            return iterator.findNext();
        }

        public boolean isSynchronized() {
            return iterator.isSynchronized();
        }

        public boolean hasNext() {
            return iterator.hasNext();
        }

        public Object next() {
            // The parent's iterator yields mutable records; only their read-only form is returned.
            return ((IMutableRecord) iterator.next()).getRecord();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private IMutableRecordList getParent() {
        return this.parent;
    }

    /** The read-only record of a mutable one; null, as in a summary event, stays null. */
    private IRecord readOnly(Object record) {
        return record == null ? null : ((IMutableRecord) record).getRecord();
    }

    /***************************************************************************************************************************
     *                                           RecordListChangeListener implementation                                       *
     ***************************************************************************************************************************/
    public void afterAdd(RecordListChangeEvent event) {
        // With events on, a null event is passed on unchanged; otherwise a new event is built with
        // this view as source.
        if (recordListEvents) {
            if (event == null) {
                fireAfterAdd(event);
            } else {
                fireAfterAdd(new RecordListChangeEvent(this, readOnly(event.getRecordChanged())));
            }
        } else {
            // With events off nothing is fired; the flag only records that the list changed.
            wasRecordChanged = true;
        }
    }

    public void afterRemove(RecordListChangeEvent event) {
        if (recordListEvents) {
            if (event == null) {
                fireAfterRemove(event);
            } else {
                fireAfterRemove(new RecordListChangeEvent(this, readOnly(event.getRecordChanged())));
            }
        } else {
            wasRecordChanged = true;
        }
    }

    public void beforeAdd(RecordListChangeEvent event) {
        // Before events have no flag to set when events are off: they are simply skipped.
        if (recordListEvents) {
            fireBeforeAdd(new RecordListChangeEvent(this, ((IMutableRecord) event.getRecordChanged()).getRecord()));
        }
    }

    public void beforeRemove(RecordListChangeEvent event) {
        if (recordListEvents) {
            fireBeforeRemove(new RecordListChangeEvent(this, ((IMutableRecord) event.getRecordChanged()).getRecord()));
        }
    }

    /***************************************************************************************************************************
     *                               RecordListValueChangeListener implementation                                              *
     ***************************************************************************************************************************/
    public void afterChange(RecordListValueChangeEvent event) {
        if (recordListEvents) {
            // The index is copied unchanged from the parent's event.
            fireAfterChange(new RecordListValueChangeEvent(this, readOnly(event.getRecordChanged()), event.getIndex()));
        } else {
            // Value changes are noted in a flag separate from wasRecordChanged.
            wasRecordValueChanged = true;
        }
    }

    public void beforeChange(RecordListValueChangeEvent event) {
        if (recordListEvents) {
            fireBeforeChange(new RecordListValueChangeEvent(this, ((IMutableRecord) event.getRecordChanged()).getRecord(), event.getIndex()));
        }
    }
}
