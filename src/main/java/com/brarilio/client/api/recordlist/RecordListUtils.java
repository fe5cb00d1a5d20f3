/*
 * Helpers over record lists: wrapping a list as a view of one column group, writing a list to a
 * tab-separated text file, and counting or naming groups. A group is the part of a column name
 * before its first dot, so "a.x" and "a.y" share group "a", while "id" belongs to none. The
 * mutable and read-only overloads both reduce to read-only columns and share the private helpers.
 */
package com.brarilio.client.api.recordlist;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;

public class RecordListUtils {
    public static IRecordList getRecordListByGroup(IRecordList source, String groupName) {
        return new GroupRecordList(source, groupName);
    }

    /**
     * Chosen instead of the read-only overload when the source's static type is mutable, giving a
     * mutable group view.
     */
    public static IMutableRecordList getRecordListByGroup(IMutableRecordList source, String groupName) {
        return new GroupMutableRecordList(source, groupName);
    }

    /**
     * Writes a line of column names, then a line for each record, values separated by tabs and
     * null written as nothing. Returns false when the file can't be written.
     */
    public static boolean saveToFile(IRecordList recordList, String filename) {
        IColumns columns = recordList.getColumns();
        try {
            // Opening the file is where the IOException can arise; PrintWriter itself hides write
            // errors, which checkError reports after close.
            PrintWriter out = new PrintWriter(new FileWriter(filename));
            for (int i = 0; i < columns.size(); i++) {
                out.print((i > 0 ? "\t" : "") + columns.get(i).getName());
            }
            out.println();
            for (Iterator records = recordList.iterator(); records.hasNext(); ) {
                IRecord record = (IRecord) records.next();
                for (int i = 0; i < columns.size(); i++) {
                    // Values are read by the same position as the header column, so each line
                    // lines up with the header.
                    Object value = record.getValue(i);
                    out.print((i > 0 ? "\t" : "") + (value == null ? "" : value.toString()));
                }
                out.println();
            }
            out.close();
            return !out.checkError();
        } catch (IOException e) {
            return false;
        }
    }

    public static int getGroupCount(IMutableRecordList source) {
        return getGroupCount(source.getColumns().getColumns());
    }

    public static int getGroupCount(IRecordList source) {
        return getGroupCount(source.getColumns());
    }

    public static String getGroupName(IMutableRecordList source, int index) {
        return getGroupName(source.getColumns().getColumns(), index);
    }

    public static String getGroupName(IRecordList source, int index) {
        return getGroupName(source.getColumns(), index);
    }

    /**
     * Counts distinct prefixes: columns "a.x", "b.y", "a.z", "id" give 2, and a name like "a.b.c"
     * counts under "a".
     */
    private static int getGroupCount(IColumns columns) {
        int n = columns.size();
        IColumn column;
        HashSet<String> groups = new HashSet<String>(n);
        for (int i = 0; i < n; i++) {
            column = columns.get(i);
            String columnName = column.getName();
            int index = columnName.indexOf(".");

            if (index > -1) {
                String group = columnName.substring(0, index);
                if (!groups.contains(group)) {
                    groups.add(group);
                }
            }
        }
        return groups.size();
    }

    /**
     * Groups are numbered in order of first appearance: with "a.x", "b.y", "a.z", index 0 gives
     * "a" and 1 gives "b", while 2 or any negative index returns null.
     */
    private static String getGroupName(IColumns columns, int groupIndex) {
        int n = columns.size();
        IColumn column;
        HashSet groups = new HashSet(n);
        int index;
        int savedIndex = 0;
        String columnName;
        for (int i = 0; i < n; i++) {
            column = columns.get(i);
            columnName = column.getName();
            index = columnName.indexOf(".");

            if (index > -1) {
                String group = columnName.substring(0, index);
                if (!groups.contains(group)) {
                    groups.add(group);
                    // savedIndex counts new groups only, so a repeated prefix does not advance it.
                    if (savedIndex == groupIndex) {
                        return group;
                    } else {
                        savedIndex += 1;
                    }
                }
            }
        }

        return null;
    }
}
