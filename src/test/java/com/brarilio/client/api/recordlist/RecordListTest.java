/*
 * Exercises MutableRecordList together with its columns, records, iterators and events. Helpers
 * build a list with columns name (String) and qty (Integer), collect first-column values from any
 * iterator, order records by name with nulls first, and keep records whose qty exceeds a bound.
 * Log records the name and source of each event it hears and can stop before-events. The tests
 * cover columns added and removed under existing records, plain, filtered, sorted and synchronized
 * iterators, multi-key SortComparator orders, event order, vetoes, held events, read-only views
 * that follow the mutable objects, and clone and compareTo.
 */
package com.brarilio.client.api.recordlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brarilio.client.api.recordlist.events.ColumnsChangeEvent;
import com.brarilio.client.api.recordlist.events.ColumnsChangeListener;
import com.brarilio.client.api.recordlist.events.RecordChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordChangeListener;
import com.brarilio.client.api.recordlist.events.RecordListChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordListChangeListener;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeListener;
import com.brarilio.client.api.util.ICondition;
import com.brarilio.client.exceptions.VetoException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class RecordListTest {

    /** A list with columns name (String) and qty (Integer) and one record per name. */
    static MutableRecordList list(Object... nameQty) throws Exception {
        // Arguments come in name/qty pairs; an odd count runs past the end of the array.
        MutableRecordList list = new MutableRecordList();
        list.getColumns().addColumn("name", String.class);
        list.getColumns().addColumn("qty", Integer.class);
        for (int i = 0; i < nameQty.length; i += 2) {
            IMutableRecord r = list.addRecord();
            r.setValue(0, nameQty[i]);
            r.setValue(1, nameQty[i + 1]);
        }
        return list;
    }

    static List names(Iterator i) {
        List names = new ArrayList();
        while (i.hasNext()) {
            Object r = i.next();
            // Mutable records and read-only views are reached through different interfaces, so the
            // value is read through whichever one the element implements.
            names.add(r instanceof IRecord ? ((IRecord) r).getValue(0) : ((IMutableRecord) r).getValue(0));
        }
        return names;
    }

    static final Comparator BY_NAME = new Comparator() {
        public int compare(Object a, Object b) {
            Object x = ((IRecord) a).getValue(0);
            Object y = ((IRecord) b).getValue(0);
            // A null name sorts first: (null, "a") gives -1, and two nulls are equal.
            return x == null ? (y == null ? 0 : -1) : y == null ? 1 : ((String) x).compareTo((String) y);
        }
    };

    static ICondition qtyOver(final int n) {
        return new ICondition() {
            public boolean evaluate(Object o) {
                Object q = ((IRecord) o).getValue(1);
                // A null qty never passes, and the comparison is strict, so qtyOver(4) rejects 4.
                return q != null && ((Integer) q).intValue() > n;
            }
        };
    }

    /** Records every event it hears and can stop before-events. */
    static class Log implements RecordListChangeListener, RecordListValueChangeListener, RecordChangeListener,
            ColumnsChangeListener, PropertyChangeListener {
        List<String> seen = new ArrayList<String>();
        /**
         * sources runs parallel to seen, one entry per event in the order heard.
         */
        List<Object> sources = new ArrayList<Object>();
        boolean stop;

        void hear(String what, java.util.EventObject e, boolean stoppable) {
            seen.add(what);
            sources.add(e.getSource());
            // Only calls marked stoppable are stopped. That covers list adds and removes, column
            // adds and removes, and record-level before-changes; list-level value changes are
            // never stopped.
            if (stop && e instanceof RecordListChangeEvent && stoppable) ((RecordListChangeEvent) e).stop();
            if (stop && e instanceof ColumnsChangeEvent && stoppable) ((ColumnsChangeEvent) e).stop();
            if (stop && e instanceof RecordChangeEvent && stoppable) ((RecordChangeEvent) e).stop();
        }
        public void beforeAdd(RecordListChangeEvent e) { hear("beforeAdd", e, true); }
        /**
         * After-events name the record. A catch-up event sent when events are re-enabled shows
         * null here.
         */
        public void afterAdd(RecordListChangeEvent e) { hear("afterAdd " + e.getRecordChanged(), e, false); }
        public void beforeRemove(RecordListChangeEvent e) { hear("beforeRemove", e, true); }
        public void afterRemove(RecordListChangeEvent e) { hear("afterRemove " + e.getRecordChanged(), e, false); }
        public void beforeChange(RecordListValueChangeEvent e) { hear("beforeChange " + e.getIndex(), e, false); }
        public void afterChange(RecordListValueChangeEvent e) { hear("afterChange " + e.getIndex(), e, false); }
        public void beforeChange(RecordChangeEvent e) { hear("beforeRecordChange " + e.getIndex(), e, true); }
        public void afterChange(RecordChangeEvent e) { hear("afterRecordChange " + e.getIndex(), e, false); }
        public void beforeAdd(ColumnsChangeEvent e) { hear("beforeAddColumn", e, true); }
        /**
         * Shows whether the event names a column; catch-up events give false.
         */
        public void afterAdd(ColumnsChangeEvent e) { hear("afterAddColumn " + (e.getColumnChanged() != null), e, false); }
        public void beforeRemove(ColumnsChangeEvent e) { hear("beforeRemoveColumn", e, true); }
        public void afterRemove(ColumnsChangeEvent e) { hear("afterRemoveColumn " + (e.getColumnChanged() != null), e, false); }
        public void propertyChange(PropertyChangeEvent e) { hear("property " + e.getPropertyName(), e, false); }
    }

    @Test(timeout = 10000)
    public void defineColumns() throws Exception {
        MutableRecordList list = list("a", 1, "b", 2);
        IMutableColumns columns = list.getColumns();
        // addColumn returns the new column, so its display name can be set in the same statement.
        // indexOf matches only the name, never the display name.
        columns.addColumn("price", Double.class).setDisplayName("Price");
        assertEquals(2, columns.indexOf("price"));
        assertEquals(-1, columns.indexOf("Price"));
        assertEquals("Price", columns.get(2).getDisplayName());
        // getCloumnIndices matches display names and drops any it does not find: {"Price", "none"}
        // gives {2}.
        assertArrayEquals(new int[] {2}, columns.getCloumnIndices(new String[] {"Price", "none"}));
        try {
            columns.addColumn("qty", Integer.class);
            fail("a duplicate name was added");
        } catch (MutableColumnsException expected) {
        }
        Log log = new Log();
        // A stopping listener turns the add and the remove into VetoExceptions and leaves all 3
        // columns in place.
        log.stop = true;
        columns.addColumnsChangeListener(log);
        try {
            columns.addColumn("other", String.class);
            fail("a stopped add went through");
        } catch (VetoException expected) {
        }
        try {
            columns.removeColumn(0);
            fail("a stopped remove went through");
        } catch (VetoException expected) {
        }
        assertEquals(3, columns.size());
        columns.removeColumnsChangeListener(log);

        // Gives the first record a price so the shift after removing column 0 can be seen.
        Iterator it = list.iterator();
        ((IMutableRecord) it.next()).setValue(2, Double.valueOf(9.5));
        // Removing column 0 shifts values left: qty 1 moves to index 0 and price 9.5 to index 1.
        columns.removeColumn(0);
        assertEquals(2, columns.size());
        assertEquals(0, columns.indexOf("qty"));
        assertArrayEquals(new int[] {1}, columns.getCloumnIndices(new String[] {"Price"}));
        IMutableRecord first = (IMutableRecord) list.iterator().next();
        assertEquals(Integer.valueOf(1), first.getValue(0));
        assertEquals(Double.valueOf(9.5), first.getValue(1));
        assertEquals(Integer.valueOf(1), first.getValueByName("qty"));

        // A new column starts null, and writing to it leaves the other indices alone.
        columns.addColumn("note", String.class);
        assertNull(first.getValue(2));
        first.setValue(2, "n");
        first.setValue(0, Integer.valueOf(5));
        assertEquals("n", first.getValue(2));
        assertEquals(Double.valueOf(9.5), first.getValue(1));
        assertEquals(Integer.valueOf(5), first.getValue(0));

        // A column re-added at a freed index does not show the earlier "n"; it starts null again.
        columns.removeColumn(2);
        columns.addColumn("late", String.class);
        assertNull(first.getValue(2));
        // A MutableColumns built with 0 still accepts columns.
        IMutableColumns none = new MutableColumns(0);
        none.addColumn("a", String.class);
        assertEquals(0, none.indexOf("a"));

        // The clone compares equal and keeps the value changed above.
        MutableRecordList copy = (MutableRecordList) list.clone();
        assertEquals(0, copy.compareTo(list));
        assertEquals(Integer.valueOf(5), ((IMutableRecord) copy.iterator().next()).getValue(0));
    }

    @Test
    public void iterateFindRemove() throws Exception {
        MutableRecordList list = list("a", 1, "b", 5, "c", 2, "d", 7);
        assertEquals(Arrays.asList("a", "b", "c", "d"), names(list.iterator()));
        // getIterator(false) walks in the same order as iterator().
        assertEquals(Arrays.asList("a", "b", "c", "d"), names(list.getIterator(false)));

        IRecordListIterator it = list.getIterator(true);
        assertTrue(it.isSynchronized());
        // find stops before the first match, so next returns b (qty 5), and findNext then moves to
        // d (qty 7).
        assertTrue(it.find(qtyOver(4)));
        assertEquals("b", ((IMutableRecord) it.next()).getValue(0));
        assertTrue(it.findNext());
        // The cloned iterator keeps the same position: both return d next.
        IRecordListIterator copy = it.cloneIterator();
        assertEquals("d", ((IMutableRecord) it.next()).getValue(0));
        assertEquals("d", ((IMutableRecord) copy.next()).getValue(0));
        assertFalse(it.findNext());

        Iterator rm = list.iterator();
        // remove drops the record last returned, b, and iteration goes on with c and d.
        rm.next();
        rm.next();
        rm.remove();
        assertEquals(Arrays.asList("c", "d"), names(rm));
        assertEquals(Arrays.asList("a", "c", "d"), names(list.iterator()));

        // a (qty 1) fails the filter, so the first record returned is c (qty 2), and removing it
        // through the filtered iterator leaves a and d.
        IRecordListIterator filtered = list.getFilteredIterator(qtyOver(1), false);
        filtered.next();
        filtered.remove();
        assertEquals(Arrays.asList("a", "d"), names(list.iterator()));

        // After clear the list is empty and still takes new records.
        list.clear();
        assertEquals(0, list.size());
        assertFalse(list.iterator().hasNext());
        list.addRecord().setValue(0, "e");
        assertEquals(Arrays.asList("e"), names(list.iterator()));
    }

    @Test
    public void sortAndFilter() throws Exception {
        MutableRecordList list = list("pear", 3, "apple", 5, "fig", 1, "kiwi", 5);
        assertEquals(Arrays.asList("apple", "fig", "kiwi", "pear"), names(list.getSortedIterator(BY_NAME, false)));
        // Filtering keeps insertion order; fig (qty 1) is the only one left out.
        assertEquals(Arrays.asList("pear", "apple", "kiwi"), names(list.getFilteredIterator(qtyOver(2), false)));
        // A null condition keeps every record.
        assertEquals(Arrays.asList("pear", "apple", "fig", "kiwi"), names(list.getFilteredIterator(null, false)));
        assertFalse(new MutableRecordList().getSortedIterator(BY_NAME, false).hasNext());

        // Record indexes: 0 pear 3, 1 apple 5, 2 fig 1, 3 kiwi 5.
        List rows = new ArrayList(Arrays.asList(0, 1, 2, 3));
        // qty descending, then name ascending. The 5s, apple (1) and kiwi (3), come first, then
        // pear (0) with 3 and fig (2) with 1, giving 1,3,0,2.
        Collections.sort(rows, new SortComparator(list, new int[] {1, 0},
                new byte[] {SortComparator.DESCENDING, SortComparator.ASCENDING}));
        assertEquals(Arrays.asList(1, 3, 0, 2), rows);
        // With only one direction given, the qty ties come out kiwi before apple, giving 3,1,0,2.
        Collections.sort(rows, new SortComparator(list, new int[] {1, 0}, new byte[] {SortComparator.DESCENDING}));
        assertEquals(Arrays.asList(3, 1, 0, 2), rows);
        // With no directions the names sort ascending: apple, fig, kiwi, pear, that is 1,2,3,0.
        Collections.sort(rows, new SortComparator(list, new int[] {0}, new byte[0]));
        assertEquals(Arrays.asList(1, 2, 3, 0), rows);
        // Record 4 has a null name; moved to the front of rows, it still sorts last, giving
        // 1,2,3,0,4.
        list.addRecord();
        rows.add(0, 4);
        Collections.sort(rows, new SortComparator(list, new int[] {0}, new byte[0]));
        assertEquals(Arrays.asList(1, 2, 3, 0, 4), rows);

        // With name removed, column 0 is qty, and fig (index 2, qty 1) comes first.
        list.getColumns().removeColumn(0);
        Collections.sort(rows, new SortComparator(list, new int[] {0}, new byte[] {SortComparator.ASCENDING}));
        assertEquals(Integer.valueOf(2), rows.get(0));
    }

    @Test
    public void synchronizedIteratorsSeeAddedRows() throws Exception {
        MutableRecordList list = list("b", 2, "d", 4);
        // The first, second and fourth iterators are synchronized; fixed is a sorted iterator that
        // is not.
        IRecordListIterator sorted = list.getSortedIterator(BY_NAME, true);
        IRecordListIterator filtered = list.getFilteredIterator(new ICondition() {
            public boolean evaluate(Object o) {
                return ((IRecord) o).getValue(0) == null;
            }
        }, true);
        IRecordListIterator fixed = list.getSortedIterator(BY_NAME, false);
        IRecordListIterator plain = list.getIterator(true);
        assertEquals("b", ((IMutableRecord) sorted.next()).getValue(0));
        assertEquals("b", ((IMutableRecord) plain.next()).getValue(0));

        // The record joins while its name is still null. BY_NAME places it before b, which the
        // sorted iterator has passed, so that iterator yields only d. The null-name filter accepts
        // it and later shows its name, c.
        IMutableRecord added = list.addRecord();
        added.setValue(0, "c");
        assertEquals(3, list.size());
        assertEquals(Arrays.asList("d"), names(sorted));
        assertEquals(Arrays.asList("c"), names(filtered));
        // The iterator that is not synchronized keeps its original records, b and d.
        assertEquals(Arrays.asList("b", "d"), names(fixed));
        // The plain synchronized iterator sees the new record at the end.
        assertEquals(Arrays.asList("d", "c"), names(plain));

        IRecordListIterator late = list.getSortedIterator(BY_NAME, true);
        // Added with a null name before iteration starts, the record takes first place, so the
        // sorted iterator yields a, b, c, d.
        list.addRecord().setValue(0, "a");
        assertEquals(Arrays.asList("a", "b", "c", "d"), names(late));

        IRecordListIterator all = list.getFilteredIterator(null, true);
        all.next();
        list.addRecord().setValue(0, "e");
        // remove still drops b, the record last returned, even though e was added after it.
        all.remove();
        assertEquals(Arrays.asList("d", "c", "a", "e"), names(all));
        assertEquals(Arrays.asList("d", "c", "a", "e"), names(list.iterator()));

        // These calls must leave the list usable; after clear a single new record counts as 1.
        new SortComparator(list, new int[] {0}, new byte[0]);
        list.compareTo(list.clone());
        list.clear();
        list.addRecord();
        assertEquals(1, list.size());
    }

    @Test
    public void changeEvents() throws Exception {
        MutableRecordList list = list("a", 1);
        Log log = new Log();
        list.addRecordListChangeListener(log);
        list.addRecordListValueChangeListener(log);
        IMutableRecord rec = list.addRecord();
        rec.addRecordChangeListener(log);
        rec.setValue(1, Integer.valueOf(3));
        // setValue fires the list's before-change first, then the record's, and the after-events
        // follow in the same order, all with index 1.
        assertEquals(Arrays.asList("beforeAdd", "afterAdd " + rec, "beforeChange 1", "beforeRecordChange 1",
                "afterChange 1", "afterRecordChange 1"), log.seen);
        // List-level events carry the list as their source, and record events carry the record.
        assertSame(list, log.sources.get(2));
        assertSame(rec, log.sources.get(3));

        log.seen.clear();
        // Stopping vetoes the add, the clear (through beforeRemove) and the value change (through
        // the record listener), so the value stays null and the size stays 2.
        log.stop = true;
        try {
            list.addRecord();
            fail("a stopped add went through");
        } catch (VetoException expected) {
        }
        try {
            list.clear();
            fail("a stopped remove went through");
        } catch (VetoException expected) {
        }
        try {
            rec.setValue(0, "x");
            fail("a stopped change went through");
        } catch (VetoException expected) {
        }
        assertNull(rec.getValue(0));
        assertEquals(2, list.size());
        log.stop = false;

        IRecordList view = list.getRecordList();
        IColumns columnsView = list.getColumns().getColumns();
        IMutableColumn qty = list.getColumns().get(1);
        list.getColumns().addPropertyChangeListener(log);
        columnsView.addPropertyChangeListener(log);
        columnsView.addColumnsChangeListener(log);
        log.seen.clear();
        // With events held on the list, the columns, the columns view and the record, nothing is
        // heard during these changes.
        list.enableMutableRecordListEvents(false);
        list.getColumns().enableMutableColumnsEvents(false);
        columnsView.enableColumnsEvents(false);
        rec.enableMutableRecordEvents(false);
        list.addRecord();
        rec.setValue(0, "y");
        list.getColumns().addColumn("more", String.class);
        qty.setDisplayName("Quantity");
        assertEquals(Arrays.asList(), log.seen);
        // Re-enabling sends catch-up after-events without detail: index -1, a null record, a null
        // property name and no column. They arrive in the order the sources are re-enabled.
        rec.enableMutableRecordEvents(true);
        list.enableMutableRecordListEvents(true);
        list.getColumns().enableMutableColumnsEvents(true);
        columnsView.enableColumnsEvents(true);
        assertEquals(Arrays.asList("afterRecordChange -1", "afterAdd null", "afterRemove null", "afterChange -1",
                "property null", "afterAddColumn false", "property null"), log.seen);
        assertSame(columnsView, log.sources.get(log.sources.size() - 1));
        // The view counts the record added while events were held.
        assertEquals(3, view.size());
    }

    @Test
    public void readOnlyViews() throws Exception {
        MutableRecordList list = list("a", 1);
        IRecordList view = list.getRecordList();
        // getRecordList hands back the same view object each time.
        assertSame(view, list.getRecordList());
        Log log = new Log();
        view.addRecordListChangeListener(log);
        view.addRecordListValueChangeListener(log);
        IMutableRecord rec = list.addRecord();
        IRecord recView = rec.getRecord();
        recView.addRecordChangeListener(log);
        rec.setValue(0, "b");
        assertEquals("b", recView.getValue(0));
        assertEquals("b", recView.getValueByName("name"));
        assertEquals(2, view.size());
        // Listeners on views get the view as the source: beforeAdd, beforeChange and
        // beforeRecordChange at positions 0, 2 and 3.
        assertSame(view, log.sources.get(0));
        assertSame(view, log.sources.get(2));
        assertSame(recView, log.sources.get(3));
        assertEquals(Arrays.asList("beforeAdd", "afterAdd " + recView, "beforeChange 0", "beforeRecordChange 0",
                "afterChange 0", "afterRecordChange 0"), log.seen);

        IColumns columns = view.getColumns();
        assertEquals(2, columns.size());
        assertEquals(1, columns.indexOf("qty"));
        assertEquals(Integer.class, columns.get(1).getType());
        // get returns the same column view object each time.
        assertSame(columns.get(1), columns.get(1));
        IMutableColumn qty = list.getColumns().get(1);
        IColumn qtyView = qty.getColumn();
        qtyView.addPropertyChangeListener(log);
        // A change made through the mutable column reaches the view's listener, with the view as
        // the source.
        qty.setDisplayName("Quantity");
        assertEquals("Quantity", qtyView.getDisplayName());
        assertSame(qtyView, log.sources.get(log.sources.size() - 1));

        IColumns colView = list.getColumns().getColumns();
        colView.addColumnsChangeListener(log);
        list.getColumns().addColumn("more", String.class);
        assertSame(colView, log.sources.get(log.sources.size() - 1));
        assertEquals(3, colView.size());

        Iterator it = view.iterator();
        assertEquals("a", ((IRecord) it.next()).getValue(0));
        try {
            // Read-only iterators, and their clones, refuse remove with
            // UnsupportedOperationException.
            it.remove();
            fail("a read-only iterator removed");
        } catch (UnsupportedOperationException expected) {
        }
        Iterator copy = view.getIterator(false).cloneIterator();
        assertEquals("a", ((IRecord) copy.next()).getValue(0));
        try {
            copy.remove();
            fail("a copy of a read-only iterator removed");
        } catch (UnsupportedOperationException expected) {
        }
        assertEquals(Arrays.asList("b"), names(view.getFilteredIterator(new ICondition() {
            public boolean evaluate(Object o) {
                return "b".equals(((IRecord) o).getValue(0));
            }
        }, false)));
        assertEquals(Arrays.asList("a", "b"), names(view.getSortedIterator(BY_NAME, false)));
    }

    @Test
    public void cloneAndCompare() throws Exception {
        MutableRecordList list = list("a", 1, "b", 2);
        MutableRecordList copy = (MutableRecordList) list.clone();
        assertNotSame(list, copy);
        // A fresh clone compares equal, and changing it does not touch the original; "a" before
        // "z" gives a negative result.
        assertEquals(0, list.compareTo(copy));
        ((IMutableRecord) copy.iterator().next()).setValue(0, "z");
        assertEquals("a", ((IMutableRecord) list.iterator().next()).getValue(0));
        assertTrue(list.compareTo(copy) < 0);
        assertTrue(copy.compareTo(list) > 0);
        list.addRecord();
        // The record count outweighs values: with 3 records against 2, list is now greater even
        // though its first name is lower.
        assertTrue(copy.compareTo(list) < 0);
        assertTrue(list.getRecordList().compareTo(copy.getRecordList()) > 0);

        IMutableRecord rec = (IMutableRecord) list.iterator().next();
        // Cloning a record gives an independent copy; "a" against "b" compares below.
        IMutableRecord recCopy = (IMutableRecord) rec.clone();
        assertEquals("a", recCopy.getValue(0));
        assertEquals(0, rec.compareTo(recCopy));
        recCopy.setValue(0, "b");
        assertEquals("a", rec.getValue(0));
        assertTrue(rec.compareTo(recCopy) < 0);

        IRecord recView = (IRecord) rec.getRecord().clone();
        assertEquals(Integer.valueOf(1), recView.getValue(1));
        assertEquals(0, recView.compareTo(rec.getRecord()));

        IRecordList viewCopy = (IRecordList) list.getRecordList().clone();
        assertEquals(3, viewCopy.size());
        assertEquals(0, viewCopy.compareTo(list.getRecordList()));

        // A cloned column set is independent; after the rename, "other" after "name" gives a
        // positive result.
        IMutableColumns columns = (IMutableColumns) list.getColumns().clone();
        assertEquals(0, columns.compareTo(list.getColumns()));
        columns.get(0).setName("other");
        assertEquals("name", list.getColumns().get(0).getName());
        assertTrue(columns.compareTo(list.getColumns()) > 0);
        IColumns columnsView = (IColumns) list.getColumns().getColumns().clone();
        assertEquals(0, columnsView.compareTo(list.getColumns().getColumns()));
        IMutableColumns more = new MutableColumns();
        more.addColumn("a", String.class);
        more.addColumn("b", String.class);
        more.addColumn("c", String.class);
        // Two columns against three compares less, even though "name" sorts after "a".
        assertTrue(list.getColumns().getColumns().compareTo(more.getColumns()) < 0);
        IColumn column = (IColumn) list.getColumns().get(1).getColumn().clone();
        assertEquals(0, column.compareTo(list.getColumns().get(1).getColumn()));
    }
}
