package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.RecordChangeListener;

/**
 * Read-only view that forwards reads to the wrapped mutable record and listens for its changes.
 */
class Record extends AbstractRecord implements IRecord, RecordChangeListener {
    private IMutableRecord parent;
    public Record(IMutableRecord rec) {
	parent = rec;
	parent.addRecordChangeListener(this);
    }

    /** Creates a copy of this object. */
    public Object clone() {
	// The clone wraps a copy of the parent record, so it no longer follows the original.
	IMutableRecord rec = (IMutableRecord) parent.clone();
	return new Record(rec);
    }

    /**
     * Same ordering as MutableRecord: nulls first, Comparable or string comparison per column,
     * then the shorter record first.
     */
    public int compareTo(Object obj) {
	if (obj == this) {
	    return 0;
	}

	IRecord rec = (IRecord) obj;

	int len1 = getColumns().size();
	int len2 = rec.getColumns().size();
	int len = len1 < len2 ? len1 : len2;
	for (int i = 0; i < len; i++) {
	    Object value1 = getValue(i);
	    Object value2 = rec.getValue(i);
	    if (value1 != value2) {
		if (value1 == null) {
		    return -1;
		}
		 else if (value2 == null) {
		    return 1;
		}
		 else {
		    int rtn;
		    if (value1 instanceof Comparable) {
			rtn = ( (Comparable) value1).compareTo(value2);
		    }
		     else {
			rtn = value1.toString().compareTo(value2.toString());
		    }

		    if (rtn != 0) {
			return rtn;
		    }
		}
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

    public IColumns getColumns() {
	return getParent().getColumns().getColumns();
    }

    /**
     * get the value reference for the column we are interested in
     * note that this is read only
     * @param columnNumber int
     * @return the value reference for the column we are interested in
     */
    public Object getValue(int columnNumber) {
	return getParent().getValue(columnNumber);
    }

    /**
     * get the value reference by column name
     * note that this is read only
     * @param columnName String
     * @return the value reference by column name
     */
    public Object getValueByName(String columnName) {
	return getParent().getValueByName(columnName);
    }

    private IMutableRecord getParent() {
	return parent;
    }

}
