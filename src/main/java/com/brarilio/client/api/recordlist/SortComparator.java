/*
 * Orders row numbers, given as Integer, by the values of the records at those rows, comparing the
 * chosen columns in turn until one differs. Records are copied into a list when the comparator is
 * built, so row numbers refer to positions at that moment. Each column has a direction, ASCENDING
 * or DESCENDING, that multiplies the comparison result.
 */
package com.brarilio.client.api.recordlist;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SortComparator implements Comparator {
    private int[] indexes;
    private List records;
    private byte[] sortDirections;
    private IMutableColumns columns;
    public static final byte ASCENDING = 1;
    public static final byte DESCENDING = -1;

    public SortComparator(IMutableRecordList source, int[] indexes, byte[] sortDirections) {
        this.indexes = indexes;
        this.records = new ArrayList(source.size());

        for (Iterator i = source.getFilteredIterator(null, true); i.hasNext(); ) {
            records.add(i.next());
        }

        this.columns = source.getColumns();

        // An array of the right length is stored as given. Otherwise a new one is filled, so for
        // three indexes {1, -1} becomes {1, -1, -1}, and directions past the index count are
        // ignored.
        if (sortDirections.length == indexes.length) {
            this.sortDirections = sortDirections;
        } else {
            // missing directions repeat the last given one, ascending if none given
            byte defaultVal = ASCENDING;
            int sortDirectionsLength = sortDirections.length;
            this.sortDirections = new byte[indexes.length];
            for (int i = 0; i < indexes.length; i++) {
                if (i < sortDirectionsLength) {
                    defaultVal = sortDirections[i];
                }
                this.sortDirections[i] = defaultVal;
            }
        }
    }

    public int compare(Object o, Object o1) {
        int ret = 0;
        int nRow = ((Integer) o).intValue();
        int nRow1 = ((Integer) o1).intValue();
        IMutableRecord rec = (IMutableRecord) records.get(nRow);
        IMutableRecord rec1 = (IMutableRecord) records.get(nRow1);

        for (int i = 0; i < indexes.length; i++) {
            // A null record sorts after a present one, and because the loop breaks before the
            // direction multiply, descending does not reverse this. With no indexes this check
            // never runs and the result is 0.
            if (rec == null || rec1 == null) {
                ret = rec1 == null ? (rec == null ? 0 : -1) : 1;
                break;
            }

            // indexes hold visible column positions; the record maps them to storage positions
            // through the columns manager.
            Object value = rec.getValue(indexes[i]);
            Object other = rec1.getValue(indexes[i]);
            if (value == null || other == null) {
                // A null value sorts after any other value, before the direction is applied.
                ret = value == other ? 0 : (value == null ? 1 : -1);
            } else if (value instanceof Comparable) {
                ret = ((Comparable) value).compareTo(other);
            } else {
                ret = value.toString().compareTo((String) other);
            }
            if (ret == 0) {
                continue;
            }
            // Example: values 3 and 7 give a negative result, which DESCENDING turns positive, so
            // 7 comes first.
            ret *= sortDirections[i];
            break;
        }

        return ret;
    }


    /**
     * Equal only to itself, as in Object.
     */
    public boolean equals(Object obj) {
        return super.equals(obj);
    }


}
