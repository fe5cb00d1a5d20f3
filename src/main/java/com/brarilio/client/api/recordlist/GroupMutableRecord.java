package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.RecordChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordChangeListener;

/**
 * Wrapper class that can work with real columns of record or list.
 *
 * @see com.brarilio.client.api.recordlist.IMutableColumns,
 * @see com.brarilio.client.api.recordlist.IRecord,
 * @see com.brarilio.client.api.recordlist.IRecordList
 */
class GroupMutableRecord extends AbstractMutableRecord implements IMutableRecord, RecordChangeListener {
  private IMutableColumns columns;
  private IMutableRecord source;
  private IRecord readOnly = null;
  private String group = "";

  /** Construct instance for custom record implementation. */
  public GroupMutableRecord(IMutableRecord source, IMutableColumns columns, String group) {
    this.source = source;
    this.columns = columns;
    this.group = group;
    source.addRecordChangeListener(this);
  }

  public void clear()   {
    source.clear();
  }

  /**
   * Copies the columns, stripping the group and its dot from names and display names where
   * present, then clones through that copy.
   */
  public Object clone()   {
    int count = columns.size();
    IMutableColumns cols = new MutableColumns(columns.size());
    int i = 0;
    try {
      IMutableColumn col;
      String colName;
      IMutableColumn destCol;
      String destColName;
      for (i = 0; i < count; ++i) {
        col = columns.get(i);
        colName = col.getName();
        if (colName.startsWith(group + ".")) {
          colName = colName.substring(group.length() + 1);
        }
        destCol = cols.addColumn(colName, col.getType());
        destColName = col.getDisplayName();
        if (destColName.startsWith(group + ".")) {
          destColName = destColName.substring(group.length() + 1);
        }
        destCol.setDisplayName(destColName);
      }
      return clone(cols);
    }
    catch (Exception e)   {
      // Any failure yields null instead of an exception.
      return null;
    }
  }

  protected IMutableRecord getSource() {
    return source;
  }

  public int compareTo(Object obj)   {
    if (obj instanceof GroupMutableRecord)  {
      return source.compareTo(((GroupMutableRecord)obj).getSource());
    }
    else   {
      return source.compareTo(obj);
    }
  }

  public IMutableColumns getColumns() {
    return columns;
  }

  public IRecord getRecord() {
    return super.getRecord(this);
  }

  public Object getValue(int index)   {
    // A view index is translated to the source index before reading.
    return source.getValue(((IMutableColumnsManager)columns).getIndexOfColumn(index));
  }
  public Object getValueByName(String columnName) {
    // Goes through getValue, so the name's view index is translated to a source index.
    return getValue(columns.indexOf(columnName));
  }
  public void setValue(int index, Object value) throws MutableRecordException {
    source.setValue(((IMutableColumnsManager)columns).getIndexOfColumn(index), value);
  }
  public void setValueByName(String columnName, Object value) throws MutableRecordException {
    // Goes through setValue, so the name's view index is translated to a source index.
    setValue(columns.indexOf(columnName),value);
  }
  /**
   * Forwards source changes using this record as the source; with events off it only sets
   * wasValueChanged.
   */
  public void afterChange(RecordChangeEvent mutableRecordChangeEvent) {
    if (enableEventsMode) {
      // Index -1 marks a change to the whole record and is passed on as is.
      if (mutableRecordChangeEvent.getIndex() == -1) {
        fireAfterChange(new RecordChangeEvent(this,-1));
      }
      else {
        // The event's source position is looked up in the view's table; a column outside the group
        // maps to a negative index and is not forwarded.
        final int index = ((IMutableColumnsManager)columns).getTrueIndexOfColumn(mutableRecordChangeEvent.getIndex());
        if (index > -1) {
          fireAfterChange(new RecordChangeEvent(this,index));
        }
        }
    }
    else
      wasValueChanged = true;
  }
  public void beforeChange(RecordChangeEvent mutableRecordChangeEvent) {
    if (enableEventsMode) {
      if (mutableRecordChangeEvent.getIndex() == -1) {
        fireBeforeChange(new RecordChangeEvent(this,-1));
      }
      else {
        final int index = ((IMutableColumnsManager)columns).getTrueIndexOfColumn(mutableRecordChangeEvent.getIndex());
        if (index > -1) {
          fireBeforeChange(new RecordChangeEvent(this,index));
        }
        }
    }
    else
      wasValueChanged = true;
  }

}
