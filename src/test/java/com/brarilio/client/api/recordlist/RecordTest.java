/*
 * Fills one record of a three-column MutableRecordList through index, name and typed setters and
 * reads it back. It then checks the errors for a wrong type or an unknown name, clears the record,
 * and builds a free record from RecordsFactory on the same columns.
 */
package com.brarilio.client.api.recordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RecordTest {

    @Test
    public void fillAndReadRecords() throws Exception {
        MutableRecordList list = new MutableRecordList();
        list.getColumns().addColumn("name", String.class);
        list.getColumns().addColumn("age", Integer.class);
        list.getColumns().addColumn("score", Double.class);

        IMutableRecord rec = list.addRecord();
        rec.setValue(0, "ann");
        // setValueAsInt stores into the Integer column, and getValueAsInt reads it back as 41.
        rec.setValueAsInt(1, 41);
        rec.setValueByName("score", new Double(2.5));
        assertEquals(1, list.size());
        assertEquals("ann", rec.getValue(0));
        assertEquals("ann", rec.getValueByName("name"));
        assertEquals(41, rec.getValueAsInt(1));
        assertEquals(2.5, rec.getValueAsDouble(2), 0.0);
        assertEquals("ann", rec.getRecord().getValueByName("name"));

        // The typed getters do not convert: an Integer column read as double is expected to throw
        // ClassCastException.
        try {
            rec.getValueAsDouble(1);
            fail("an int read as double");
        } catch (ClassCastException expected) {
        }
        try {
            rec.setValue(1, "not a number");
            fail("a String stored in an Integer column");
        } catch (MutableRecordException expected) {
        }
        try {
            rec.setValueByName("nothing", null);
            fail("unknown column name");
        } catch (MutableRecordException expected) {
        }

        // clear empties every value in place, and the list still holds this same record object, as
        // assertSame shows.
        rec.clear();
        for (int i = 0; i < 3; i++) {
            assertNull(rec.getValue(i));
        }
        rec.setValue(0, "bob");
        assertSame(rec, list.iterator().next());
        assertEquals("bob", ((IMutableRecord) list.iterator().next()).getValue(0));

        // The factory record is built on the list's own columns object, not on a copy.
        IMutableRecord made = RecordsFactory.getInstance().createMutableRecord(list.getColumns());
        made.setValueAsInt(1, 7);
        assertEquals(7, made.getValueAsInt(1));
        assertSame(list.getColumns(), made.getColumns());
    }
}
