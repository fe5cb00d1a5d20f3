/*
 * Hands out one shared factory that builds a mutable record by creating a fresh record list, with
 * the given columns or default ones, and adding a record to it.
 */
package com.brarilio.client.api.recordlist;

public final class RecordsFactory {
    private static RecordsFactory recordsFactory = null;

    private RecordsFactory() {
    }

    public IMutableRecord createMutableRecord() {
        return createMutableRecord(null);
    }

    public IMutableRecord createMutableRecord(IMutableColumns columns) {
        IMutableRecordList recordList = null;
        if (columns == null) {
            recordList = new MutableRecordList();
        } else {
            recordList = new MutableRecordList(columns);
        }
        return recordList.addRecord();
    }

    public static RecordsFactory getInstance() {
        // Created on the first call and reused afterwards.
        if (recordsFactory == null) {
            recordsFactory = new RecordsFactory();
        }
        return recordsFactory;
    }
}
