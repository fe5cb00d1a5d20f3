package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.RecordChangeEvent;
import com.brarilio.client.exceptions.VetoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one row, with slot 0 of the values list reserved for the record itself, so column i is
 * stored at list index i + 1.
 */
class MutableRecord extends AbstractMutableRecord implements IMutableRecord {
    private List values;
    private IMutableColumns parentColumns;
    private IRecord readOnly = null;

    public MutableRecord() {
	this(null);
    }

    public MutableRecord(IMutableColumns parentColumns) {
	this.values = new ArrayList();
	if (parentColumns == null)
	    this.parentColumns = new MutableColumns();
	else
	    this.parentColumns = parentColumns;
    }

    public MutableRecord(IMutableColumns parentColumns, List values) {
	if (parentColumns == null)
	    this.parentColumns = new MutableColumns();
	else
	    this.parentColumns = parentColumns;
	// The given list is used as is, not copied; MutableRecordList passes its own row list here so
	// both share storage.
	this.values = values;
    }

    public MutableRecord(IMutableColumns parentColumns, Object[] values)
	    throws MutableRecordException {
	if (parentColumns == null)
	    this.parentColumns = new MutableColumns();
	else
	    this.parentColumns = parentColumns;
	this.values = new ArrayList(values.length + 1);
	// Slot 0 must hold this record before any setValue call, because setValue writes at true index
	// + 1.
	this.values.add(0, this);
	for (int v = 0; v < values.length; v++) {
	    setValue(v, values[v]);
	}
    }

    public void clear() {
	// Failures are swallowed, so a veto can leave the record partly cleared.
	try {
	    for (int i = 0; i < this.parentColumns.size(); i++) {
		setValue(i, null);
	    }
	}
	catch (Exception ex) {}
    }

    public Object clone() {
	return clone((IMutableColumns) this.parentColumns.clone());
    }

    /**
     * Orders records column by column: null sorts before non-null, Comparable values use compareTo
     * and others compare their strings; on a common prefix the record with fewer columns comes
     * first.
     */
    public int compareTo(IMutableRecord rec) {
	if (rec == this) {
	    return 0;
	}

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
			rtn = ((Comparable) value1).compareTo(value2);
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

    public int compareTo(Object obj) {
	return compareTo((IMutableRecord) obj);
    }

    public IMutableColumns getColumns() {
	return this.parentColumns;
    }

    public IRecord getRecord() {
	return super.getRecord(this);
    }

    /** The row this record reads and writes, slot 0 holding the record itself. */
    List getValues() {
	return this.values;
    }

    /**
     * Returns Object at the given column or null if the initial data is not set.
     * @param index index
     * @return Object at the given column
     */
    public Object getValue(int index) {
	// Column indexes are mapped through the columns manager and then shifted by one past the self
	// slot; the list is padded with nulls on demand, so reading beyond the stored values returns
	// null instead of throwing.
	index = ( (IMutableColumnsManager) this.parentColumns).
	    getIndexOfColumn(index);
	index++;
	while (index >= this.values.size()) {
	    this.values.add(null);
	}
	return this.values.get(index);
    }

    /**
     * Returns Object in Column 'columnName'
     * @param columnName String
     * @return Object in Column 'columnName'
     */
    public Object getValueByName(String columnName) {
	int index = getColumns().indexOf(columnName);
	if (index > -1) {
	    return getValue(index);
	}
	return null;
    }

    /**
     * Returns a hash code value for the object, by identity like equals; the values list holds
     * this record in slot 0 and changes with every setValue.
     * @return a hash code value for the object.
     */
    public int hashCode() {
	return System.identityHashCode(this);
    }

    /**
     * Sets the Object newValue at the column index.
     * If newValue is null, then the column is initialized. If the newValue
     * class type doesn't match the column type, then a
     * MutableRecordException is thrown.
     * @param index The column index in which to place newValue
     * @param newValue The Object that is to be placed in the
     * Record at column index.
     * @throws MutableRecordException
     */
    public void setValue(int index, Object newValue) throws
	    MutableRecordException {
	int trueIndex = ( (IMutableColumnsManager) this.parentColumns).
	    getIndexOfColumn(index);
	try {
	    // A null value is always accepted; any other value must be an instance of the column's
	    // type.
	    if (newValue != null &&
		!this.parentColumns.get(index)
		.getType().isInstance(newValue)) {
		throw new MutableRecordException(
		    "'newValue' class type doesn't match the column type.");
	    }
	    // Identity comparison: setting an equal but distinct object still counts as a change and
	    // fires events.
	    if (getValue(index) != newValue) {
		RecordChangeEvent evt = null;
		if (this.enableEventsMode) {
		    evt = new RecordChangeEvent(this, index);
		    // A listener can veto the change before anything is written; the VetoException is
		    // rethrown unwrapped below.
		    if (!fireBeforeChange(evt)) {
			throw new VetoException("Failed to change value.");
		    }
			}
			trueIndex++;
			while (trueIndex >= this.values.size()) {
				this.values.add(null);
			}
			this.values.set(trueIndex, newValue);
			if (this.enableEventsMode) {
				fireAfterChange(evt);
			}
			else {
				// With events off, the change is only flagged so that it can be reported later.
				this.wasValueChanged = true;
			}
		}
	}
	catch (VetoException ex) {
	    throw ex;
	}
	catch (Exception ex) {
	    // Any other failure, such as a bad column index, is rewrapped with only its text.
	    throw new MutableRecordException(ex.toString());
	}
    }

    /**
     * Sets the Object newValue at the columnName.
     * If newValue is null, then the column is initialized. If the newValue
     * class type doesn't match the column type, then a
     * MutableRecordException is thrown.
     * @param columnName The column name in which to place newValue
     * @param newValue The Object that is to be placed in the
     * Record at column columnName.
     * @throws MutableRecordException
     */
    public void setValueByName(String columnName, Object newValue) throws
	    com.brarilio.client.api.recordlist.MutableRecordException {
	int index = getColumns().indexOf(columnName);
	if (index < 0) {
	    throw new MutableRecordException("Column name doesn't found.");
	}
	setValue(index, newValue);
    }

}
