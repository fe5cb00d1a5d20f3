/*
 * Keeps a table of rows and hands out iterators that stay in step as rows are added. Each row is a
 * List whose slot 0 holds its MutableRecord and whose later slots hold the column values;
 * getRecordFromValues creates that record on first use and registers this list as its change
 * listener. addRecord appends to the master list and pushes the new record to every registered
 * filtered or sorted snapshot, whose RecordListIterator then repositions itself. Adds and removes
 * pass through before and after listener events, and value changes from records are rewrapped as
 * list value events; with events disabled, only flags are kept until events are re-enabled.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class MutableRecordList implements IMutableRecordList, RecordChangeListener {
	/**
	 * Master rows in insertion order; each element is a row List, not a record.
	 */
	private List records = new LinkedList();
	private IMutableColumns columns;
	/**
	 * Read-only view that getRecordList builds once and reuses.
	 */
	private IRecordList readOnly = null;
	/** list of all iterators that needs to synchronize with this
	 * MutableRecordList
	 */
	private List synchronizedIterators = new LinkedList();
	private transient Vector recordListChangeListeners;
	/**
	 * While this is false, changes set the two was-flags below instead of firing events, and
	 * enableMutableRecordListEvents replays them.
	 */
	protected boolean enableEventsMode = true;
	protected boolean wasRecordChanged = false;
	protected boolean wasRecordValueChanged = false;
	private transient Vector recordListValueChangeListeners;
	/**
	 * constructs MutableRecordList with no columns specified for the recordList
	 * and no records (rows) added to the recordList
	 */
	public MutableRecordList() {
		this.columns = new MutableColumns();
	}

	protected MutableRecordList(IMutableColumns cs) {
		if (this.columns != cs) {
			this.columns = cs;
		}
	}

	/**
	 * add empty record (row) to the recordList
	 * @return newly added record (row) to the recordList
	 */
	public IMutableRecord addRecord() throws VetoException {
		// The capacity leaves room for slot 0, which getRecordFromValues fills with the new record
		// before any value is set.
		List newElements = new ArrayList(this.columns.size() + 1);
		IMutableRecord rec = this.getRecordFromValues(newElements);
		RecordListChangeEvent evt = new RecordListChangeEvent(this, rec);
		if (this.enableEventsMode) {
			// A veto throws before the row reaches the master list, so the only trace is the new
			// record object.
			if (!fireBeforeAdd(evt)) {
				throw new VetoException("Failed to add record.");
			}
		}
		if (this.records.add(newElements)) {
			// Registered filtered and sorted snapshots receive the row too, each by its own rule:
			// append if it passes the condition, or insert in sort order.
			Iterator i = this.synchronizedIterators.iterator();
			while (i.hasNext()) {
				( (AddToList) i.next()).add(rec);
			}
			if (this.enableEventsMode) {
				fireAfterAdd(evt);
			}
			else {
				this.wasRecordChanged = true;
			}
			return rec;
		}
		return null;
	}

	/**
	 * remove all records from the recordList
	 */
	public void clear() throws VetoException {
		// Walks a copy of all rows and drops each one from both the copy and the master list; each
		// remove fires the remove events, so a veto stops the loop midway and the earlier removals
		// stay done.
		Iterator i = this.getFilteredIterator(null, true);
		while (i.hasNext()) {
			i.next();
			i.remove();
		}
	}

	public Object clone() {
		return super_clone(this);
	}

	public int compareTo(IMutableRecordList list) {
		// As IMutableRecordList documents: the number of records first, then the columns.
		if (this.size() != list.size()) {
			return this.size() < list.size() ? -1 : 1;
		}
		// Reached only with equal sizes; a nonzero column comparison decides the result.
		int rtn = getColumns().compareTo(list.getColumns());
		if (rtn == 0) {
			int len1 = this.size();
			int len2 = list.size();
			// Both lists have the same columns and sizes at this point, so records are compared
			// pairwise in iteration order.
			Iterator i1 = this.getFilteredIterator(null, true);
			Iterator i2 = list.getFilteredIterator(null, true);
			while (i1.hasNext() && i2.hasNext()) {
				// Records compare by their column values in turn, with nulls first, using
				// Comparable or else the toString values.
				rtn = ( (IMutableRecord) i1.next()).compareTo(i2.next());
				if (rtn != 0) {
					return rtn;
				}
			}

			if (len1 < len2) {
				return -1;
			}
			else if (len1 == len2) {
				return 0;
			}
			else {
				return 1;
			}
		}
		return rtn;
	}

	public int compareTo(Object obj) {
		return compareTo((IMutableRecordList) obj);
	}

	/**
	 * @return IMutableColumns
	 */
	public IMutableColumns getColumns() {
		return this.columns;
	}

	/**
	 * returns iterator of records (rows), implementing the ICondition
	 * @param condition ICondition
	 * @return iterator of records (rows), implementing the ICondition
	 */
	public IRecordListIterator getFilteredIterator(ICondition condition,
	    boolean synchronize) {
		// The snapshot is taken now; registering it lets later addRecord calls grow it, and the
		// returned iterator walks that same list object.
		FilteredIterator i = new FilteredIterator(condition);
		if (synchronize) {
			this.synchronizedIterators.add(i);
		}
		return new RecordListIterator(i.getList(), i.getLastReturned(),
		    synchronize);
	}

	/**
	 * get the record list that is read only
	 * @return IRecordList
	 */
	public IRecordList getRecordList() {
		if (this.readOnly == null) {
			this.readOnly = new RecordList(this);
		}
		return this.readOnly;
	}

	/**
	 * returns iterator of records (rows)
	 * @return iterator of records (rows)
	 */
	public IRecordListIterator getIterator(boolean synchronize) {
		// Unlike the filtered and sorted forms, this walks the live master list, and synchronize
		// is only stored for isSynchronized.
		if (this.records.size() < 1) {
			return new RecordListIterator(this.records, null,
			    synchronize);
		}
		else {
			return new RecordListIterator(this.records,
			    this.records.get(0), synchronize);
		}
	}

	/**
	 * returns iterator of records (rows)
	 * @return iterator
	 */
	public Iterator iterator() {
		return this.getIterator(true);
	}

	/**
	 * returns sorted iterator of records (rows), implementing the Comparator
	 * @param comparator Comparator
	 * @return sorted iterator of records (rows), implementing the Comparator
	 */
	public IRecordListIterator getSortedIterator(Comparator comparator,
	    boolean synchronize) {
		// Rows are copied and sorted once here; when the snapshot is registered, later rows are
		// inserted in sort order.
		SortIterator i = new SortIterator(comparator);
		if (synchronize) {
			this.synchronizedIterators.add(i);
		}
		return new RecordListIterator(i.getList(), i.getLastReturned(),
		    synchronize);
	}

	/**
	 * returns the number of records (rows) that are currently in the recordList
	 * @return the number of records (rows) that are currently in the recordList
	 */
	public int size() {
		// Counts every master row, whatever filter an iterator applies.
		return this.records.size();
	}

	/**
	 * Walks a row list and returns the record in slot 0 of each row; it keeps the list size it
	 * last saw, so rows inserted into the list elsewhere do not shift its cursor.
	 */
	private class RecordListIterator implements IRecordListIterator {
		private ListIterator i;
		/**
		 * Starts as the first row, or null, as the caller passes it.
		 */
		private Object lastReturned;
		private List list;
		private boolean synchronize = false;
		private ICondition condition = null;
		/** the row just before the cursor, null at the start, and the list size last seen */
		private Object before = null;
		private int size;

		public RecordListIterator(List list, Object lastReturned,
		    boolean synchronize) {
			super();
			this.lastReturned = lastReturned;
			this.list = list;
			this.synchronize = synchronize;
			this.i = list.listIterator();
			this.size = list.size();
		}

		private RecordListIterator(List list, int index, Object lastReturned,
		    boolean synchronize) {
			super();
			this.lastReturned = lastReturned;
			this.list = list;
			this.synchronize = synchronize;
			this.i = list.listIterator(index);
			this.size = list.size();
			// A clone that starts mid-list needs the row before its start so it can reposition
			// itself later.
			this.before = index > 0 ? list.get(index - 1) : null;
		}

		/**
		 * When rows were added to the list from outside (by a synchronizing list), goes on after
		 * the row that was before the cursor, wherever that row now stands.
		 */
		private ListIterator rows() {
			// Example: over [A, B, C] with the cursor after A, a sorted insert of X at the front
			// gives [X, A, B, C]; the stored size 3 differs from 4, so the cursor is rebuilt at
			// indexOf(A) + 1 = 2 and next still returns B.
			if (this.size != list.size()) {
				this.i = list.listIterator(before == null ? 0 : list.indexOf(before) + 1);
				this.size = list.size();
			}
			return this.i;
		}

		private Object rowBefore() {
			// Peeks at the element before the cursor; previous followed by next leaves the cursor
			// where it was.
			if (!i.hasPrevious()) {
				return null;
			}
			Object row = i.previous();
			i.next();
			return row;
		}

		public IRecordListIterator cloneIterator() {
			// The clone shares the list and starts at this cursor, but moves independently.
			return new RecordListIterator(this.list, rows().nextIndex(),
			    this.lastReturned, this.synchronize);
		}

		public boolean find(ICondition condition) {
			this.condition = condition;
			while (this.hasNext()) {
				IRecord rec = ( (IMutableRecord) this.next()).
				    getRecord();
				// Stepping back puts the match next in line. findNext starts from that same
				// cursor, so it stops on that row again unless next is called in between; with no
				// match the cursor ends at the list's end.
				if (condition.evaluate(rec)) {
					this.previous();
					return true;
				}
			}
			return false;
		}

		public boolean findNext() {
			return this.find(this.condition);
		}

		public boolean hasNext() {
			return rows().hasNext();
		}

		public boolean isSynchronized() {
			return this.synchronize;
		}

		public Object next() {
			List nextRow = (List) rows().next();
			// Both fields move together: remove relies on lastReturned, and rows() repositions
			// after before.
			this.lastReturned = nextRow;
			this.before = nextRow;
			return MutableRecordList.this.getRecordFromValues(nextRow);
		}

		public void remove() {
			List row = (List) this.lastReturned;
			IMutableRecord rec = MutableRecordList.this.getRecordFromValues(
			    row);
			RecordListChangeEvent evt = new RecordListChangeEvent(
			    MutableRecordList.this, rec);
			if (enableEventsMode) {
				// A veto throws before any list is touched.
				if (!fireBeforeRemove(evt)) {
					throw new VetoException(
					    "Failed to remove record.");
				}
			}

			if (this.size != list.size()) {
				// rows were added since: step onto the row last returned again
				this.i = list.listIterator(list.indexOf(lastReturned));
				this.i.next();
			}
			i.remove();
			this.size = list.size();
			// The cursor now sits where the removed row was, so the new before is the row that
			// precedes that spot.
			this.before = rowBefore();
			// The iterator's list may be a snapshot, so the row is also dropped from the master
			// list.
			records.remove(lastReturned);
			if (enableEventsMode) {
				fireAfterRemove(evt);
			}
			else {
				wasRecordChanged = true;
			}
		}

		private Object previous() {
			// Only find calls this, to back up onto a match.
			List row = (List) rows().previous();
			this.before = rowBefore();
			return MutableRecordList.this.getRecordFromValues(row);
		}
	}

	private IMutableRecord getRecordFromValues(List listRecord) {
		IMutableRecord rec = null;
		// An empty row, or a row with null in slot 0, has no record yet.
		if (listRecord.size() > 0) {
			rec = (IMutableRecord) listRecord.get(0);
		}
		if (rec == null) {
			// The record reads and writes this same row list, and is stored in slot 0 (set when
			// the slot exists, added when the row is empty), so each row maps to one record.
			rec = new MutableRecord(columns, listRecord);
			// Lets value changes in the record reach this list's value listeners through
			// beforeChange and afterChange.
			rec.addRecordChangeListener(this);
			if (listRecord.size() > 0) {
				listRecord.set(0, rec);
			}
			else {
				listRecord.add(rec);
			}

		}
		return rec;
	}

	/**
	 * A sorted snapshot of rows that also serves as its own Comparator over those rows.
	 */
	private class SortIterator implements Comparator, AddToList {
		private int[] indexes;
		private List siRecords = null;
		private Comparator comparator = null;

		public SortIterator(Comparator comparator) {
			super();
			this.siRecords = new ArrayList(records.size());
			Iterator original = records.iterator();
			int j = 0;
			while (original.hasNext()) {
				siRecords.add(j++, (List) original.next());
			}
			this.comparator = comparator;
			// Collections.sort is stable, so rows the comparator ties keep their master order.
			Collections.sort(siRecords, this);
		}

		public List getList() {
			return this.siRecords;
		}

		public ListIterator listIterator() {
			return this.siRecords.listIterator();
		}

		public Object getLastReturned() {
			if (this.siRecords.size() < 1) {
				return null;
			}
			return this.siRecords.get(0);
		}

		public void add(IMutableRecord record) {
			List row = ( (MutableRecord) record).getValues();
			ListIterator i = siRecords.listIterator();
			while (i.hasNext()) {
				int nextIndex = i.nextIndex();
				int comp = compare(i.next(), row);
				// The row goes in before the first row that sorts strictly after it, so it lands
				// after any equal rows; for example, values [1, 3, 3, 5] with a new 3 first
				// compare positive at index 3, giving [1, 3, 3, 3, 5].
				if (comp > 0) {
					siRecords.listIterator(nextIndex).add(row);
					return;
				}
			}
			// No row sorted after it, so it goes at the end.
			i.add(row);
			System.out.println("\n\n!@#== SortedIterator" + record + "\n\n");
		}

		public int compare(Object o1, Object o2) {
			// Comparing gives a record to any row that has none yet.
			IMutableRecord r1 = getRecordFromValues((List) o1);
			IMutableRecord r2 = getRecordFromValues((List) o2);
			return this.comparator.compare(r1.getRecord(), r2.getRecord());
		}

		public boolean equals(Object obj) {
			// Equality defers to the wrapped comparator.
			return this.comparator.equals(obj);
		}
	}

	/**
	 * A filtered snapshot of rows; new rows that pass are appended at the end, not placed by
	 * master order.
	 */
	private class FilteredIterator implements AddToList {
		private int[] indexes;
		private List siRecords = null;
		private ICondition condition = null;

		/**
		 * Builds a snapshot of the rows that pass the condition; a null condition passes every row.
		 */
		public FilteredIterator(ICondition condition) {
			super();
			this.condition = condition;
			if (condition != null) {
				this.siRecords = new ArrayList(records.size());
				Iterator original = records.iterator();
				while (original.hasNext()) {
					List next = (List) original.next();
					// Evaluating gives each tested row a record in slot 0 if it had none.
					if (condition.evaluate(getRecordFromValues(next).
					    getRecord())) {
						siRecords.add(next);
					}
				}
			}
			else {
				// A copy, so removing through an iterator over it leaves the master list to
				// records.remove.
				this.siRecords = new ArrayList(records);
			}
		}

		public List getList() {
			return this.siRecords;
		}

		public ListIterator listIterator() {
			if (this.condition == null) {
				// With no condition, this walks the master rows rather than the copy.
				return records.listIterator();
			}
			else {
				return this.siRecords.listIterator();
			}
		}

		public Object getLastReturned() {
			// The first row, or null, becomes the iterator's initial lastReturned.
			if (this.siRecords.size() < 1) {
				return null;
			}
			return this.siRecords.get(0);
		}

		public void add(IMutableRecord record) {
			if (this.condition == null || this.condition.evaluate(record.getRecord())) {
				siRecords.add(( (MutableRecord) record).getValues());
				System.out.println("\n\n!@#== FilteredIterator" + record +
				    "\n\n");
			}
		}

	}

	protected Object super_clone(IMutableRecordList recList) {
		// The copy gets cloned columns and fresh rows; setValue stores each source value by
		// reference, one index at a time, up to the source's column count.
		MutableRecordList rl = new MutableRecordList( (IMutableColumns)
		    recList.getColumns().clone());
		Iterator i = recList.getIterator(true);

		int origLen = recList.getColumns().size();

		try {

			while (i.hasNext()) {
				IMutableRecord tmpRec = rl.addRecord();
				IMutableRecord origRec = (IMutableRecord) i.next();
				for (int j = 0; j < origLen; j++) {
					tmpRec.setValue(j, origRec.getValue(j));
				}
			}

			return rl;
		}
		catch (Exception e) {}

		// Any exception while copying, such as a type mismatch from setValue, yields null instead
		// of the list.
		return null;
	}

	public void enableMutableRecordListEvents(boolean mode) {
		// Only a real switch touches the flags; turning events off also clears them, so only
		// changes made while events are off get replayed.
		if (this.enableEventsMode != mode) {
			if (mode) {
				if (this.wasRecordChanged) {
					// The replay carries no record: one add event and one remove event stand for
					// all row changes made while off, whichever kind happened.
					fireAfterAdd(new RecordListChangeEvent(this, null));
					fireAfterRemove(new RecordListChangeEvent(this, null));
				}
				if (this.wasRecordValueChanged) {
					// One value event with a null source and index -1 stands for all value changes
					// made while events were off.
					fireAfterChange(new RecordListValueChangeEvent(this, null,
					    -1));
				}
			}
			this.wasRecordChanged = false;
			this.wasRecordValueChanged = false;
		}
		this.enableEventsMode = mode;
	}

	public synchronized void removeRecordListChangeListener(
	    RecordListChangeListener rl) {
		// Copy-on-write: each fire method loops over the Vector it read, so a listener added or
		// removed during firing takes effect from the next event.
		if ( ( (this.recordListChangeListeners != null) &&
		      (this.recordListChangeListeners.contains(rl)))) {
			Vector v = (Vector) this.recordListChangeListeners.clone();
			v.removeElement(rl);
			this.recordListChangeListeners = v;
		}
	}

	public synchronized void addRecordListChangeListener(
	    RecordListChangeListener rl) {
		// Adding a listener that is already present does nothing.
		Vector v = this.recordListChangeListeners == null ?
		    new Vector(2) :
		    (Vector) this.recordListChangeListeners.clone();
		if (!v.contains(rl)) {
			v.addElement(rl);
			this.recordListChangeListeners = v;
		}
	}

	protected void fireAfterAdd(RecordListChangeEvent rlcEvent) {
		if (this.recordListChangeListeners != null) {
			Vector listeners = this.recordListChangeListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				( (RecordListChangeListener) listeners.elementAt(i)).
				    afterAdd(rlcEvent);
			}
		}
	}

	protected void fireAfterRemove(RecordListChangeEvent rlcEvent) {
		if (this.recordListChangeListeners != null) {
			Vector listeners = this.recordListChangeListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				( (RecordListChangeListener) listeners.elementAt(i)).
				    afterRemove(rlcEvent);
			}
		}
	}

	protected boolean fireBeforeAdd(RecordListChangeEvent rlcEvent) {
		if (this.recordListChangeListeners != null) {
			Vector listeners = this.recordListChangeListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				( (RecordListChangeListener) listeners.elementAt(i)).
				    beforeAdd(rlcEvent);
				// The first listener that stops the event ends the loop; later listeners are not
				// called, and the caller throws VetoException.
				if (rlcEvent.isStopped()) {
					return false;
				}
			}
		}
		return true;
	}

	protected boolean fireBeforeRemove(RecordListChangeEvent rlcEvent) {
		if (this.recordListChangeListeners != null) {
			Vector listeners = this.recordListChangeListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				( (RecordListChangeListener) listeners.elementAt(i)).
				    beforeRemove(rlcEvent);
				if (rlcEvent.isStopped()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * implementation of recordValueChangeListener
	 * @param rcEvent RecordChangeEvent
	 */
	public void afterChange(RecordChangeEvent rcEvent) {
		// Records registered in getRecordFromValues call this; the event is rewrapped with the
		// list as source, keeping the record and the column index.
		if (this.enableEventsMode) {
			fireAfterChange(new RecordListValueChangeEvent(this,
			    rcEvent.getSource(), rcEvent.getIndex()));
		}
		else {
			this.wasRecordValueChanged = true;
		}
	}

	public void beforeChange(RecordChangeEvent rcEvent) {
		// When events are off nothing is flagged here, since afterChange records the change once
		// it has happened.
		if (this.enableEventsMode) {
			fireBeforeChange(new RecordListValueChangeEvent(this,
			    rcEvent.getSource(), rcEvent.getIndex()));
		}
	}

	public synchronized void removeRecordListValueChangeListener(
	    RecordListValueChangeListener rl) {
		if ( ( (this.recordListValueChangeListeners != null) &&
		      (this.recordListValueChangeListeners.contains(rl)))) {
			Vector v = (Vector) this.recordListValueChangeListeners.
			    clone();
			v.removeElement(rl);
			this.recordListValueChangeListeners = v;
		}
	}

	public synchronized void addRecordListValueChangeListener(
	    RecordListValueChangeListener rl) {
		Vector v = this.recordListValueChangeListeners == null ?
		    new Vector(2) :
		    (Vector) this.recordListValueChangeListeners.clone();
		if (!v.contains(rl)) {
			v.addElement(rl);
			this.recordListValueChangeListeners = v;
		}
	}

	protected void fireAfterChange(RecordListValueChangeEvent rlvcEvent) {
		if (this.recordListValueChangeListeners != null) {
			Vector listeners = this.recordListValueChangeListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				( (RecordListValueChangeListener) listeners.
				 elementAt(i)).
				    afterChange(rlvcEvent);
			}
		}
	}

	protected void fireBeforeChange(RecordListValueChangeEvent rlvcEvent) {
		if (this.recordListValueChangeListeners != null) {
			Vector listeners = this.recordListValueChangeListeners;
			int count = listeners.size();
			// Unlike the add and remove hooks, this checks no stop flag, so every listener is
			// called.
			for (int i = 0; i < count; i++) {
				( (RecordListValueChangeListener) listeners.
				 elementAt(i)).
				    beforeChange(rlvcEvent);
			}
		}
	}

}
