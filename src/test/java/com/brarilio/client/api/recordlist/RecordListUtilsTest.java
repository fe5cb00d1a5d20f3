/*
 * Exercises RecordListUtils on lists whose column names carry a group prefix before a dot, such as
 * addr.city. Group views are taken both from a MutableRecordList and from its read-only
 * getRecordList form. The tests check that these views strip the prefix, read and write through to
 * the source records, follow columns added or removed later, survive cloning and forward events,
 * including vetoes and the summary events sent after events were paused. The people and plain
 * helpers build the source lists the tests start from, and saveToFile is checked against the exact
 * tab-separated lines it writes.
 */
package com.brarilio.client.api.recordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brarilio.client.exceptions.VetoException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class RecordListUtilsTest {

    /** Columns name, addr.city, addr.zip, tel.home, with one record; display names carry the group. */
    static MutableRecordList people() throws Exception {
        MutableRecordList list = new MutableRecordList();
        IMutableColumns columns = list.getColumns();
        // Column indexes follow the order of addColumn: name 0, addr.city 1, addr.zip 2, tel.home
        // 3, which the setValue calls below and the index asserts in the tests rely on. Each
        // display name repeats the group prefix, so a test can check that the view strips it from
        // display names as well.
        columns.addColumn("name", String.class).setDisplayName("Name");
        columns.addColumn("addr.city", String.class).setDisplayName("addr.City");
        columns.addColumn("addr.zip", Integer.class).setDisplayName("addr.Zip");
        columns.addColumn("tel.home", String.class).setDisplayName("tel.Home");
        IMutableRecord r = list.addRecord();
        r.setValue(0, "ann");
        r.setValue(1, "Oslo");
        r.setValue(2, Integer.valueOf(150));
        r.setValue(3, "555");
        return list;
    }

    @Test
    public void columnGroups() throws Exception {
        MutableRecordList list = people();
        // Only names with a dot form a group, so name adds none and the count is 2. Groups are
        // numbered in column order, addr 0 and tel 1, and index 2, one past the end, is expected
        // to give null rather than throw.
        assertEquals(2, RecordListUtils.getGroupCount(list));
        assertEquals("addr", RecordListUtils.getGroupName(list, 0));
        assertEquals("tel", RecordListUtils.getGroupName(list.getRecordList(), 1));
        assertNull(RecordListUtils.getGroupName(list, 2));

        // The view keeps only the addr columns, cuts the prefix off and renumbers them from 0.
        // View index 0 (city) therefore stands for source index 1, and view index 1 (zip) for
        // source index 2.
        IMutableRecordList addr = RecordListUtils.getRecordListByGroup(list, "addr");
        assertEquals(2, addr.getColumns().size());
        assertEquals("city", addr.getColumns().get(0).getName());
        assertEquals("City", addr.getColumns().get(0).getDisplayName());
        IMutableRecord rec = (IMutableRecord) addr.iterator().next();
        assertEquals("Oslo", rec.getValue(0));
        assertEquals(Integer.valueOf(150), rec.getValueByName("zip"));
        // Writes through the view record must land in the one source record: zip 151 goes to
        // source index 2 and Bergen to index 1, while name at index 0 stays ann.
        rec.setValueByName("zip", Integer.valueOf(151));
        rec.setValue(0, "Bergen");
        IMutableRecord source = (IMutableRecord) list.iterator().next();
        assertEquals(Integer.valueOf(151), source.getValue(2));
        assertEquals("Bergen", source.getValue(1));
        assertEquals("ann", source.getValue(0));

        // Adding through the view adds a whole record to the source, so the list grows to 2. The
        // zip set there by its short name is read back from the source under addr.zip.
        addr.addRecord().setValueByName("zip", Integer.valueOf(7));
        assertEquals(2, list.size());
        Iterator it = list.iterator();
        it.next();
        assertEquals(Integer.valueOf(7), ((IMutableRecord) it.next()).getValueByName("addr.zip"));

        // The read-only view over getRecordList reads the same data, so it sees the values written
        // through the mutable view above.
        IRecordList view = RecordListUtils.getRecordListByGroup(list.getRecordList(), "addr");
        assertEquals(Arrays.asList("zip"), Arrays.asList(view.getColumns().get(1).getName()));
        IRecord first = (IRecord) view.iterator().next();
        assertEquals("Bergen", first.getValue(0));
        assertEquals(Integer.valueOf(151), first.getValueByName("zip"));

        // Columns added to the source after the views were made are expected to show up in them.
        // addr.street joins both views as their third column (index 2), while age, outside the
        // group, does not. Records fetched before the change, rec and first, read the new value
        // too.
        list.getColumns().addColumn("addr.street", String.class);
        list.getColumns().addColumn("age", Integer.class);
        source.setValueByName("addr.street", "Main");
        assertEquals(3, addr.getColumns().size());
        assertEquals(3, view.getColumns().size());
        assertEquals("Main", rec.getValueByName("street"));
        assertEquals("Main", first.getValueByName("street"));
        assertEquals("Main", first.getValue(2));

        // addr.addrNo comes after addr.street in the source, so every copy below must list street
        // at index 2 and addrNo at index 3. Clones of the view, of one of its records and of its
        // iterator all keep that order and the values.
        list.getColumns().addColumn("addr.addrNo", String.class);
        IMutableRecordList addrCopy = (IMutableRecordList) addr.clone();
        assertEquals("street", addrCopy.getColumns().get(2).getName());
        assertEquals("addrNo", addrCopy.getColumns().get(3).getName());
        assertEquals("addrNo", ((IMutableRecord) rec.clone()).getColumns().get(3).getName());
        assertEquals("Bergen", ((IMutableRecord) addr.getIterator(false).cloneIterator().next()).getValue(0));
        assertEquals("Bergen", ((IMutableRecord) addrCopy.iterator().next()).getValue(0));
        IRecordList viewCopy = (IRecordList) view.clone();
        assertEquals("Main", ((IRecord) viewCopy.iterator().next()).getValue(2));
        assertEquals(Integer.valueOf(151), ((IRecord) viewCopy.iterator().next()).getValue(1));

        // A group with no column is refused with UnsupportedOperationException, for the mutable
        // and the read-only list alike.
        try {
            RecordListUtils.getRecordListByGroup(list, "none");
            fail("an unknown group gave a view");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            RecordListUtils.getRecordListByGroup(list.getRecordList(), "none");
            fail("an unknown group gave a view");
        } catch (UnsupportedOperationException expected) {
        }

        // With stop set, the shared test listener is expected to veto. Once it is on the view,
        // both an add and a clear through the view throw VetoException, and the source keeps its 2
        // records.
        RecordListTest.Log stop = new RecordListTest.Log();
        stop.stop = true;
        addr.addRecordListChangeListener(stop);
        try {
            addr.addRecord();
            fail("a stopped add went through");
        } catch (VetoException expected) {
        }
        try {
            addr.clear();
            fail("a stopped remove went through");
        } catch (VetoException expected) {
        }
        assertEquals(2, list.size());
    }

    /** A list of the given columns, all String, with one record holding the given values. */
    static MutableRecordList plain(String[] names, String[] values) throws Exception {
        MutableRecordList list = new MutableRecordList();
        for (int i = 0; i < names.length; i++)
            list.getColumns().addColumn(names[i], String.class);
        IMutableRecord r = list.addRecord();
        // Values may be fewer than names; value i goes to column i.
        for (int i = 0; i < values.length; i++)
            r.setValue(i, values[i]);
        return list;
    }

    /**
     * Reads the named column of the view's first record by its short, unprefixed name, so the view
     * must hold at least one record.
     */
    static Object read(IRecordList view, String name) {
        return ((IRecord) view.iterator().next()).getValueByName(name);
    }

    @Test
    public void groupViewsOfPlainLists() throws Exception {
        MutableRecordList list = plain(new String[] {"g.a", "g.b"}, new String[] {"A", "B"});
        IMutableRecordList mutable = RecordListUtils.getRecordListByGroup(list, "g");
        IRecordList view = RecordListUtils.getRecordListByGroup(list.getRecordList(), "g");
        // The g columns were never given a display name, and the view is expected to report an
        // empty string for them.
        assertEquals("", mutable.getColumns().get(1).getDisplayName());
        assertEquals("b", view.getColumns().get(1).getName());
        assertEquals("B", read(view, "b"));
        // A display name with no group prefix, Amount, is kept whole in the views of grp.
        list.getColumns().addColumn("grp.amount", String.class).setDisplayName("Amount");
        assertEquals("Amount", RecordListUtils.getRecordListByGroup(list, "grp").getColumns().get(0).getDisplayName());
        assertEquals("Amount", RecordListUtils.getRecordListByGroup(list.getRecordList(), "grp").getColumns().get(0).getDisplayName());

        // Twelve columns, g.c0 to g.c11, each holding its own name as value. The lookup of c11
        // through the view's read-only list must return g.c11, whereas a wrong match on c1 would
        // give g.c1.
        String[] names = new String[12];
        for (int i = 0; i < names.length; i++)
            names[i] = "g.c" + i;
        list = plain(names, names);
        assertEquals("g.c11", read(RecordListUtils.getRecordListByGroup(list, "g").getRecordList(), "c11"));

        // Here the group sits between x and y, so view indexes are offset from source indexes: a
        // and b are source 1 and 2 but view 0 and 1.
        list = plain(new String[] {"x", "g.a", "g.b", "y"}, new String[] {"X", "A", "B", "Y"});
        mutable = RecordListUtils.getRecordListByGroup(list, "g");
        view = RecordListUtils.getRecordListByGroup(list.getRecordList(), "g");
        IMutableRecord record = (IMutableRecord) mutable.iterator().next();
        RecordListTest.Log log = new RecordListTest.Log();
        record.addRecordChangeListener(log);
        // Removing source column 0 (x) shifts every source index down by one, and the views must
        // still find a and b.
        list.getColumns().removeColumn(0);
        assertEquals("A", read(mutable.getRecordList(), "a"));
        assertEquals("B", read(view, "b"));
        // The log entries carry the view index. b is view index 1 here; after the next removal
        // drops g.a it becomes index 0, which gives the second pair. Writing y, outside the group,
        // must add nothing to the record's log.
        record.setValueByName("b", "B2");
        list.getColumns().removeColumn(0);
        record.setValueByName("b", "B");
        ((IMutableRecord) list.iterator().next()).setValueByName("y", "Y2");
        assertEquals(Arrays.asList("beforeRecordChange 1", "afterRecordChange 1", "beforeRecordChange 0", "afterRecordChange 0"), log.seen);
        // Only b is left in the group, so it is column 0 in both views, and the read-only view has
        // one column.
        assertEquals("B", ((IMutableRecord) mutable.iterator().next()).getValue(0));
        assertEquals("B", ((IRecord) view.iterator().next()).getValue(0));
        assertEquals(1, view.getColumns().size());

        // A value-change listener on the read-only view sees a write to source column 2 (g.b) as a
        // change at view index 1. A write to x, outside the group, reaches it not at all.
        list = plain(new String[] {"x", "g.a", "g.b"}, new String[] {"X", "A", "B"});
        view = RecordListUtils.getRecordListByGroup(list.getRecordList(), "g");
        log = new RecordListTest.Log();
        view.addRecordListValueChangeListener(log);
        IMutableRecord row = (IMutableRecord) list.iterator().next();
        row.setValue(2, "B2");
        row.setValue(0, "X2");
        assertEquals(Arrays.asList("beforeChange 1", "afterChange 1"), log.seen);
    }

    @Test
    public void groupViewsTakeSummaryEvents() throws Exception {
        MutableRecordList list = people();
        IMutableRecordList addr = RecordListUtils.getRecordListByGroup(list, "addr");
        IRecordList view = RecordListUtils.getRecordListByGroup(list.getRecordList(), "addr");
        RecordListTest.Log log = new RecordListTest.Log();
        addr.addRecordListChangeListener(log);
        view.addRecordListValueChangeListener(log);
        // With events paused on the source list and its columns, the value change, the added
        // record and the added column are held back. Turning events on again is expected to give
        // the views summary events instead, which the log shows with null and -1 in place of a
        // record and an index.
        list.enableMutableRecordListEvents(false);
        list.getColumns().enableMutableColumnsEvents(false);
        ((IMutableRecord) list.iterator().next()).setValue(1, "Rome");
        list.addRecord();
        list.getColumns().addColumn("addr.more", String.class);
        list.getColumns().enableMutableColumnsEvents(true);
        list.enableMutableRecordListEvents(true);
        assertEquals(Arrays.asList("afterAdd null", "afterRemove null", "afterChange -1"), log.seen);
        log.seen.clear();
        // Now the views pause their own events too. The source add reaches the log only after each
        // view is turned back on, and each view sends its own afterAdd/afterRemove pair, addr
        // first because it is enabled first.
        view.addRecordListChangeListener(log);
        addr.enableMutableRecordListEvents(false);
        view.enableRecordListEvents(false);
        list.addRecord();
        assertEquals(Arrays.asList(), log.seen);
        addr.enableMutableRecordListEvents(true);
        view.enableRecordListEvents(true);
        assertEquals(Arrays.asList("afterAdd null", "afterRemove null", "afterAdd null", "afterRemove null"), log.seen);
        // Three records: the one from people plus the two added while events were paused. The
        // change of city to Rome, made while paused, reached the view as well.
        assertEquals(3, addr.size());
        assertEquals("Rome", ((IRecord) view.iterator().next()).getValue(0));
    }

    @Test
    public void saveToFile() throws Exception {
        MutableRecordList list = people();
        list.addRecord().setValue(0, "bob");
        // deleteOnExit removes the temp file when the JVM ends.
        File f = File.createTempFile("records", ".txt");
        f.deleteOnExit();
        // saveToFile writes a header of column names, then one line per record, with tab-separated
        // fields. bob's unset fields come out empty, which gives three trailing tabs.
        assertTrue(RecordListUtils.saveToFile(list.getRecordList(), f.getPath()));
        assertEquals(Arrays.asList("name\taddr.city\taddr.zip\ttel.home", "ann\tOslo\t150\t555", "bob\t\t\t"),
                Files.readAllLines(f.toPath()));

        // Saving the addr view writes the short names city and zip, and bob's row becomes a lone
        // tab.
        assertTrue(RecordListUtils.saveToFile(RecordListUtils.getRecordListByGroup(list.getRecordList(), "addr"), f.getPath()));
        assertEquals(Arrays.asList("city\tzip", "Oslo\t150", "\t"), Files.readAllLines(f.toPath()));

        // The target path lies under f, which is a plain file, so the file cannot be made;
        // saveToFile is expected to return false rather than throw.
        assertFalse(RecordListUtils.saveToFile(list.getRecordList(), f.getPath() + File.separator + "x.txt"));
    }
}
